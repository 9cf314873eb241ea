/*
 * Serves a name-to-object store over RMI and keeps the share map that pairs local objects with
 * their remote wrappers. The constructor records itself as the instance that getInstance returns,
 * creates an RMI registry on the system's server port, and binds itself there under the server
 * name. A failure is printed and the object stays usable locally. put, remove and deleteAll
 * refresh the editor panel's server object view after each change.
 */
package o3;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteStoreServer extends UnicastRemoteObject implements RemoteStore {
  private static final long serialVersionUID = 8955275540568732478L;
  /**
   * Set by the constructor, so getInstance returns the latest server, or null before one exists.
   */
  private static RemoteStoreServer rss;
  static Map<String, OxObject> map = Collections.synchronizedMap (new HashMap<String, OxObject> ());
  static Map<OxObject, RemoteObject> sharemap = Collections.synchronizedMap (new HashMap<OxObject, RemoteObject> ());
  UI frame;
  Registry rgst;

  public static RemoteStoreServer getInstance () {
    return rss;
  }
  
  public RemoteStoreServer (UI f) throws RemoteException {
    rss = this;
    frame = f;
    // ネーミングサービス登録
    try {
      rgst = LocateRegistry.createRegistry (OxSystem.getSystem ().getServerPortNo ());
      rgst.bind (OxSystem.getSystem ().getServerPortName (), this);
    }
    catch (Exception ex) {
      UI.printErr (ex.toString ());
    }
  }

  public void deleteAll () {
    map.clear ();
    sharemap.clear ();
    UI.defaultmain.editorPanel.refreshSvObj ();
  }

  public OxObject getCopy (String n) {
    return map.get (n);
  }

  public String getNameValueStr () {
    return nameValueStr ();
  }

  public RemoteObjectServer getSharemap (OxObject o) {
    return (RemoteObjectServer) sharemap.get (o);
  }

  public String nameValueStr () {
    String ret = "";
    // Iterating a synchronized map's key set requires holding the map's lock, as done here.
    synchronized (map) {
      for (Iterator<String> i = map.keySet ().iterator (); i.hasNext (); ) {
        String k = i.next ();
        OxObject o = map.get (k);
        // Each entry gives a line such as "name (type) : value", with the value part left out when
        // getValueStr returns an empty string.
        ret += k + " (" + o.getTypeName () + ")";
        String v = o.getValueStr ();
        if (! v.equals ("")) {
          ret += " : " + v;
        }
        ret += "\n";
      }
    }
    return ret;
  }

  public void put (String n, OxObject o) {
    if (o instanceof OxNumber) {
      // Numbers are stored with their property map replaced by an empty one.
      o.props = new HashMap ();
    }
    map.put (n.intern (), o);
    UI.defaultmain.editorPanel.refreshSvObj ();
  }

  public void putSharemap (OxObject o, RemoteObject sv) {
    sharemap.put (o, sv);
  }

  public OxObject remove (String n) {
    OxObject o = map.remove (n.intern ());
    UI.defaultmain.editorPanel.refreshSvObj ();
    return o;
  }
}
