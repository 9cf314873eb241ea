/*
 * Gives scripts a "server" object that talks over RMI to a RemoteStore, where it can store, fetch,
 * remove and list named objects. connect looks up the store and keeps it in the store field. Until
 * that succeeds, put, get, remove and names return undef or an empty list. The static maps are
 * shared by all instances and pair remote objects with local objects and registered callbacks, and
 * clearAll tears them down together.
 */
package o3;

import java.lang.reflect.Method;
import java.rmi.Naming;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class OxStore extends OxObject {
	private static final long serialVersionUID = -3159918520559946397L;
	RemoteStore store = null;
	static HashMap<RemoteObject, OxObject> servermap = new HashMap<RemoteObject, OxObject>();
	static HashMap<RemoteObject, RemoteCallback> callbacks =
		new HashMap<RemoteObject, RemoteCallback>();
	static {
		try {
			// Clones the OxObject method table so the entries added below reach only OxStore. It
			// also registers the "server" alias for the same table.
			HashMap<String, Method> m = methstab.get("OxObject");
			m = (HashMap<String, Method>)m.clone();
			methstab.put("OxStore", m);
			m.put("names", OxStore.class.getMethod("getNames", margs)
						);
			m.put("remove", OxStore.class.getMethod("remove", margs)
						);
			m.put("port?", OxStore.class.getMethod("getPort", margs)
						);
			CmdAlias.set(OxStore.class, "server", m);
		} catch (Exception e) {
			UI.printErr(e.toString());
		}
	}

	public OxStore() { 
		cname = "OxStore";
		setSelfProp();
	}
	@Override
	public String getTypeName() {
		return UI.getMsg("ServerObjName");
 	}
	@Override
	public String getValueStr() {
		return "";
	}
	@Override
	public String toString() {
		return "[store]";
	}
	// "sv.port?"
	//	=> Integer(port)
	public OxObject getPort(OxObject ctx, OxObject[] args) {
		return new OxNumber(
			OxSystem.getSystem().getServerPortNo());
	}
	
	/**
	 * Returns "" when not connected or when the remote call fails, so the caller never receives
	 * null.
	 */
	public String getNames() {
		if (store != null) {
			try {
				return store.getNameValueStr();
			} catch (Exception e) {UI.printErr(e.toString());}
		}
		return "";
	}
	// "sv.names"
	// => array of String, [ "name1", "name2", ...]
	public OxObject getNames(OxObject ctx, OxObject[] args) {
		String s = getNames();
		// "".split("\n") would yield a single empty element, so an unconnected or empty store
		// gives no lines.
		String[] sa = s.equals("") ? new String[0] : s.split("\n");
		Vector<OxObject> v = new Vector<OxObject>();
		for (int i = 0; i < sa.length; i++) {
			// Keeps only the text before the first space, e.g. "key1 something" becomes "key1".
			String name = Pattern.compile(" .*").matcher(sa[i]).replaceAll("");
				// " .*" ==> ""
			v.add(new OxString(name));
		}
		return new OxArray(v);
	}
	// "sv.connect"	
	// "sv.connect" "hostname"
	// → RMI接続 localhost または指定ホスト
	public OxObject connect(OxObject ctx, OxObject[] args) {
		String host = "localhost";
		if (args.length >= 1 && args[0] instanceof OxString) {
			host = args[0].toString();
			// Matches a dotted quad whose digits or dots may be full-width, such as "１２７．０．０．１".
			// Only such hosts go through toHalfNumStr, and other host names are left untouched.
			String zenkakuIP = "^([0-9０-９]{1,3})[.．]([0-9０-９]{1,3})[.．]([0-9０-９]{1,3})[.．]([0-9０-９]{1,3})$";
			if (host.matches(zenkakuIP)) {
				host = toHalfNumStr(host);
			}
		}
		String uri = "rmi://" + host + ":" + OxSystem.getSystem().getServerPortNo() +
						"/" + OxSystem.getSystem().getServerPortName();
		try {
			// If the lookup throws, store keeps whatever it held before.
			store = (RemoteStore)Naming.lookup(uri);
		} catch (Exception e) {
			UI.printErr(UI.getMsg("ServerObjName")+" "+ host + UI.getMsg("ConnectMsg"));
			return OxUndef.getUndef();
		}
		return this;
	}

	public OxObject put(OxObject ctx, OxObject[] args) {
		if (args.length == 2 && args[0] instanceof OxString &&
			store != null) {
			try {
				// Locks the value so that beforePut, flatten, the remote put and afterPut run as
				// one unit, on the event thread for a widget, whose Swing parts are painted there.
				// If store.put throws, afterPut is skipped.
				FutureTask<Object> unit = new FutureTask<Object>(() -> {
					synchronized (args[1]) {
						args[1].beforePut();
						args[1].flatten();
						store.put(args[0].toString(), args[1]);
						args[1].afterPut();
					}
					return null;
				});
				if (args[1] instanceof OxGUI) SwingUtilities.invokeAndWait(unit);
				else unit.run();
				unit.get();
			} catch (Exception e) {
				Throwable c = e instanceof ExecutionException ? e.getCause() : e;
				System.out.println(c.toString());
				UI.printErr(c.toString());
				return OxUndef.getUndef();				
			}
			return this;
		}
		return OxUndef.getUndef();
	}
// "sv.remove" "key1"
// → key1 のオブジェクトを削除
	public OxObject remove(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && args[0] instanceof OxString &&
				store != null) {
			try {
				store.remove(args[0].toString());
			} catch (Exception e) {
				System.out.println(e.toString());
				UI.printErr(e.toString());
				return OxUndef.getUndef();				
			}
			return this;
		}
		return OxUndef.getUndef();
	}

	public OxObject get(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && args[0] instanceof OxString &&
			store != null) {
			try {
				// A null result means the key is absent. Otherwise the copy is prepared for local
				// use with afterGetcopy and then attached under the root.
				OxObject ret =
					store.getCopy(args[0].toString());
				if (ret == null) {
					return OxUndef.getUndef();
				}
				ret.afterGetcopy(UI.defaultmain);
				ret.setParent(OxRoot.getRoot());
				return ret;
			} catch (Exception e) {
				UI.printErr(e.toString());
				return OxUndef.getUndef();				
			}
		}
		return OxUndef.getUndef();
	}
	public static void putServermap(RemoteObject sv, OxObject o) {
		servermap.put(sv, o);
	}
	public static OxObject getServermap(RemoteObject sv) {
		return servermap.get(sv);
	}
	public static void putCallbacks(RemoteObject sv, RemoteCallback callback) {
		callbacks.put(sv, callback);
	}
	/**
	 * Empties servermap, then asks each remote object to drop its callback. Failures are ignored
	 * so every entry gets tried before the map is cleared.
	 */
	public static void clearAll() {
		servermap.clear();
		if (callbacks == null) {return;}
		Iterator<RemoteObject> it = callbacks.keySet().iterator();
		while (it.hasNext()) {
			RemoteObject sv = it.next();
			try {
				sv.removeCallback(callbacks.get(sv));
			} catch (Exception e) {
			}
		}
		callbacks.clear();
	}
}
