/*
 * Base of every script object. props holds the object's own properties and parent the object it
 * inherits from; getProp walks up that chain. Script methods are public methods taking (context,
 * arguments) and are found by name in methstab under the class name cname; send dispatches a
 * message first to a block held in a property, then to that table.
 */
package o3;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class OxObject implements Serializable, Cloneable {
  private static final long serialVersionUID = 4210317450628310331L;
  /** Parameter types of every script method: (context, arguments). */
  static Class<?>[] margs = {OxObject.class, OxObject[].class};
  /** Method tables by class name; each class clones OxObject's table and adds its own. */
  static HashMap<String, HashMap<String, Method>> methstab = new HashMap<String, HashMap<String, Method>>();

  String cname = "OxObject";
  OxObject parent;
  HashMap<String, OxObject> props;
  /** The parent set aside by flatten while a copy goes to the server. */
  transient OxObject savedParent;

  static {
    try {
      HashMap<String, Method> m = new HashMap<String, Method>();
      methstab.put("OxObject", m);
      CmdAlias.set(OxObject.class, "object", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  public void setSelfProp() {
    putProp("self", this);
  }

  public void putProp(String n, OxObject o) {
    if (props == null) props = new HashMap<String, OxObject>();
    props.put(n, o);
  }

  /** Looks in this object, then up the parent chain; undefined when nothing holds the name. */
  public OxObject getProp(String n) {
    for (OxObject o = this; o != null; o = o.parent) {
      if (o.props != null && o.props.get(n) != null) return o.props.get(n);
    }
    return OxUndef.getUndef(n);
  }

  /**
   * The block that this object or a parent below the root holds under the name, or null; the root's
   * globals are no methods of other objects, but the root answers its own blocks.
   */
  OxBlock getMethodBlock(String n) {
    for (OxObject o = this; o != null && (o == this || !(o instanceof OxRoot)); o = o.parent) {
      if (o.props != null && o.props.get(n) != null) {
        return o.props.get(n) instanceof OxBlock ? (OxBlock) o.props.get(n) : null;
      }
    }
    return null;
  }

  /** Runs a block held under the name with self bound to this object, or else the named method. */
  public OxObject send(String n, OxObject[] args) {
    OxBlock b = getMethodBlock(n);
    if (b != null) return b.run(this, args);
    HashMap<String, Method> tbl = methstab.get(cname);
    Method m = tbl == null ? null : tbl.get(n);
    if (m == null) throw new OxBlock.OxError(n + ": no such method for " + getTypeName());
    try {
      Object ret = m.invoke(this, OxRoot.getRoot(), args);
      return ret == null ? this : (OxObject) ret;
    } catch (InvocationTargetException e) {
      Throwable c = e.getCause();
      if (c instanceof RuntimeException) throw (RuntimeException) c;
      if (c instanceof Error) throw (Error) c;
      throw new OxBlock.OxError(c.toString());
    } catch (IllegalAccessException e) {
      throw new OxBlock.OxError(e.toString());
    }
  }

  public static boolean isToNumber(OxObject o) {
    if (o instanceof OxNumber) return true;
    if (!(o instanceof OxString)) return false;
    try {
      Double.parseDouble(toHalfNumStr(o.toString().trim()));
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static double toDouble(OxObject o) {
    if (o instanceof OxNumber) return ((OxNumber) o).doubleValue();
    return Double.parseDouble(toHalfNumStr(o.toString().trim()));
  }

  public static int toInt(OxObject o) {
    return (int) toDouble(o);
  }

  /** Turns full-width digits and full-width dots into ASCII ones. */
  public static String toHalfNumStr(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      if (c >= '０' && c <= '９') b.append((char) (c - '０' + '0'));
      else if (c == '．') b.append('.');
      else b.append(c);
    }
    return b.toString();
  }

  public String getClickMethod(OxObject o) {
    return "click";
  }

  public String getCollisionMethod(OxObject o) {
    return o.getProp("collision") instanceof OxBlock ? "collision" : null;
  }

  // Hooks for the sharing server; widgets override them.
  public void beforePut() {}
  public void afterGetcopy(UI f) {}
  public RemoteStatus getRemoteStatus() { return null; }
  public void setRemoteStatus(RemoteStatus rs) {}

  /** Copies inherited properties (below the root) into props and sets the parent aside. */
  public void flatten() {
    setSelfProp();
    for (OxObject o = parent; o != null && o != OxRoot.getRoot(); o = o.parent) {
      if (o.props == null) continue;
      for (Map.Entry<String, OxObject> e : o.props.entrySet()) {
        if (!e.getKey().equals("self")) props.putIfAbsent(e.getKey(), e.getValue());
      }
    }
    savedParent = parent;
    parent = null;
  }

  public void afterPut() {
    parent = savedParent;
  }

  public void setParent(OxObject p) {
    parent = p;
  }

  public String getTypeName() { return "Object"; }
  public String getValueStr() { return ""; }
  public String getValuePropStr() { return getValueStr(); }
  public String toString() { return "[" + getTypeName() + "]"; }

  /** By identity; numbers, strings, booleans and undef compare their values. */
  public OxObject eq(OxObject ctx, OxObject[] args) {
    return new OxBoolean(args.length == 1 && args[0] == this);
  }

  public OxObject ne(OxObject ctx, OxObject[] args) {
    return new OxBoolean(!((OxBoolean) eq(ctx, args)).booleanValue());
  }

  /** A new object of this one's class and fields, without its properties, under the parent p. */
  OxObject newOfClass(OxObject p) {
    try {
      OxObject o = (OxObject) clone();
      o.props = null;
      o.parent = p;
      o.setSelfProp();
      return o;
    } catch (CloneNotSupportedException e) {
      throw new OxBlock.OxError(e.toString());
    }
  }

  /** A new object of this one's class that inherits from this one. */
  public OxObject make(OxObject ctx, OxObject[] args) {
    return newOfClass(this);
  }

  /** A new object of this one's class with this one's own properties and the same parent. */
  public OxObject copy(OxObject ctx, OxObject[] args) {
    OxObject o = newOfClass(parent);
    if (props != null) {
      for (Map.Entry<String, OxObject> e : props.entrySet()) {
        if (!e.getKey().equals("self")) o.props.put(e.getKey(), e.getValue());
      }
    }
    return o;
  }
}
