/*
 * A snapshot of the state that an object keeps outside its properties (a widget's geometry, a
 * timer's settings), carried to and from the sharing server.
 */
package o3;

import java.io.Serializable;

public interface RemoteStatus extends Serializable {
}
