/*
 * Exposes one OxObject over RMI so that other processes can read and write its properties and send
 * it messages. A message is first relayed to every registered callback, and any callback whose
 * call throws is dropped. The message then runs on the local object, and the result is returned
 * wrapped in a server taken from, or added to, RemoteStoreServer's share map. This way each result
 * object gets a single remote wrapper.
 */
package o3;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;
import java.util.Vector;

/**
 * 共有オブジェクトのインスタンス.
 */
public class RemoteObjectServer extends UnicastRemoteObject implements RemoteObject {
  private static final long serialVersionUID = 3471220227039964839L;
  OxObject obj;
  Vector<RemoteCallback> callbacks = new Vector<RemoteCallback> ();

  public RemoteObjectServer (OxObject o, Vector<RemoteCallback> v) throws RemoteException {
    obj = o;
    // The given vector replaces the initial one, so the caller and this server work on the same
    // list.
    callbacks = v;
  }

  public void putProp (String n, OxObject o) {
    obj.putProp (n, o);
  }

  public OxObject getProp (String n) {
    return obj.getProp (n);
  }

  public int getBlockHashCode (String n) {
    OxObject prop = obj.getProp (n);
    if (prop instanceof OxBlock) {
      return prop.hashCode ();
    }
    // A return of -1 means the property is not a block.
    return -1;
  }

  public RemoteObject send (String n, OxObject[] a) {
    Vector toDelete = null;
    // The loop walks a copy, so dropping failed callbacks, or callbacks added meanwhile, cannot
    // disturb the iteration.
    Vector<RemoteCallback> callbacksForLoop = new Vector<RemoteCallback> (callbacks);
    for (Iterator<RemoteCallback> i = callbacksForLoop.iterator (); i.hasNext (); ) {
      RemoteCallback c = i.next ();
      try {
        c.send (n, a);
      }
      catch (Exception e) {
        if (toDelete == null) {
          toDelete = new Vector ();
        }
        toDelete.addElement (c);
      }
    }
    if (toDelete != null) {
      for (Iterator i = toDelete.iterator (); i.hasNext (); ) {
        callbacks.removeElement (i.next ());
      }
    }
    OxObject ret = obj.send (n, a);
    if (ret == null) {
      return null;
    } else {
      // Looking up and storing under the share map's lock keeps two concurrent sends from creating
      // two wrappers for the same result.
      synchronized (RemoteStoreServer.sharemap) {
        RemoteObjectServer share = RemoteStoreServer.getInstance ().getSharemap (ret);
        if (share == null) {
          try {
            share = new RemoteObjectServer (ret, new Vector<RemoteCallback> ());
          }
          catch (Exception ex) {
            UI.printErr (ex.toString ());
          }
          RemoteStoreServer.getInstance ().putSharemap (ret, share);
        }
        return share;
      }
    }
  }

  public Class getClassObj () {
    return obj.getClass ();
  }
  
  public String getClassName () {
    return obj.getClass ().getName ();
  }

  public RemoteStatus getRemoteStatus (RemoteCallback c) {
    // Once registered here, the caller also receives later sends; beforePut runs before the status
    // is read.
    callbacks.addElement (c);
    obj.beforePut ();
    return obj.getRemoteStatus ();
  }

  public void removeCallback (RemoteCallback c) {
    callbacks.removeElement (c);
  }
}
