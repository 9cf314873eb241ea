/*
 * The sharing server as its clients see it over RMI: named objects are put there by copy, listed,
 * fetched as copies and removed.
 */
package o3;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteStore extends Remote {
  /** One line per stored object: name, type and, when it has one, its value. */
  String getNameValueStr() throws RemoteException;

  void put(String n, OxObject o) throws RemoteException;

  OxObject remove(String n) throws RemoteException;

  OxObject getCopy(String n) throws RemoteException;
}
