/*
 * A truth value of the script language, the result of the comparisons. execute and then are
 * handed to OxTrue or OxFalse, which decide whether the given block runs.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OxBoolean extends OxObject {
  private static final long serialVersionUID = -6935001263262360722L;
  boolean value;

  static {
    try {
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
      methstab.put("OxBoolean", m);
      CmdAlias.set(OxBoolean.class, "boolean", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  public OxBoolean(boolean b) {
    cname = "OxBoolean";
    value = b;
  }

  public boolean booleanValue() { return value; }

  public String getTypeName() { return UI.getMsg("BooleanObjName"); }
  public String getValueStr() { return toString(); }
  public String toString() { return value ? "true" : "false"; }
  public OxObject eq(OxObject ctx, OxObject[] args) {
    return new OxBoolean(args.length == 1 && args[0] instanceof OxBoolean
        && ((OxBoolean) args[0]).value == value);
  }

  public OxObject execute(OxObject ctx, OxObject[] args) {
    return value ? new OxTrue().execute(ctx, args) : new OxFalse().execute(ctx, args);
  }
  public OxObject do_then(OxObject ctx, OxObject[] args) {
    return value ? new OxTrue().do_then(ctx, args) : new OxFalse().do_then(ctx, args);
  }
}
