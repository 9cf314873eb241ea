/*
 * Implements a while loop whose condition block is fixed at construction and whose body block is
 * passed in at each execution. The class takes a copy of the base method table and passes it to
 * CmdAlias.set with the name "while".
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OxWhile extends OxObject {
  private static final long serialVersionUID = 7010319294346276021L;
  OxBlock cond;

  static {
    try {
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get ("OxObject").clone ();
      methstab.put ("OxWhile", m);
      CmdAlias.set (OxWhile.class, "while", m);
    }
    catch (Exception ex) {
      UI.printErr (ex.toString ());
    }
  }

  public OxWhile (OxBlock c) {
    cname = "OxWhile";
    setSelfProp ();
    cond = c;
  }

  public OxObject execute (OxObject ctx, OxObject[] args) {
    OxObject ret = OxUndef.getUndef ();
    if (args.length >= 1 && args[0] instanceof OxBlock) {
      while (true) {
        // The condition runs before every pass, and both blocks run with no context and no
        // arguments. Any result other than a true boolean ends the loop, so the value returned is
        // the last body result, or undefined if the body never ran.
        OxObject c = cond.execute (null, new OxObject[]{});
        if (! (c instanceof OxBoolean)) {
          break;
        }
        if (! ( (OxBoolean) c).booleanValue ()) {
          break;
        }
        ret = ( (OxBlock) args[0]).execute (null, new OxObject[]{});
      }
      return ret;
    }
    else {
      return OxUndef.getUndef ();
    }
  }

  public String getTypeName () {
    return "While";
  }

  public String getValueStr () {
    return "";
  }

  public String toString () {
    return "[" + cond + "]" + "!while";
  }
}
