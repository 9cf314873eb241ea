/*
 * A client's listener on a shared object: the server passes on each message sent to the object.
 */
package o3;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteCallback extends Remote {
  void send(String n, OxObject[] a) throws RemoteException;
}
