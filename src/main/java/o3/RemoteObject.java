/*
 * An object shared on the server, as its clients see it over RMI. A message sent to it is first
 * passed on to every registered callback and then run on the object itself.
 */
package o3;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteObject extends Remote {
  void putProp(String n, OxObject o) throws RemoteException;

  OxObject getProp(String n) throws RemoteException;

  /** The hash code of the block held under the name, or -1 when no block is held there. */
  int getBlockHashCode(String n) throws RemoteException;

  /** Runs the message and gives the shared object for its result. */
  RemoteObject send(String n, OxObject[] a) throws RemoteException;

  Class<?> getClassObj() throws RemoteException;

  String getClassName() throws RemoteException;

  /** Registers the callback and gives the object's state. */
  RemoteStatus getRemoteStatus(RemoteCallback c) throws RemoteException;

  void removeCallback(RemoteCallback c) throws RemoteException;
}
