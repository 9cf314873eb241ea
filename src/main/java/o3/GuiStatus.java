/*
 * The state of a GUI widget on the sharing server: position and size in turtle coordinates,
 * visibility, the text shown, the foreground and background colours and the font. Each widget
 * fills in the fields it has and leaves the others unset.
 */
package o3;

import java.awt.Color;
import java.awt.Font;

public class GuiStatus implements RemoteStatus {
  private static final long serialVersionUID = 5276218344075129034L;
  int x, y, w, h;
  boolean visible;
  String label;
  Color fclr, bclr;
  Font font;
}
