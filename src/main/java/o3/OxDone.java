/*
 * The result of a then whose block has run: it holds the block's value, and answers else with
 * itself, so that the else block is skipped.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OxDone extends OxObject {
  private static final long serialVersionUID = 3043186337466305092L;
  OxObject result;

  static {
    try {
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
      methstab.put("OxDone", m);
      CmdAlias.set(OxDone.class, "done", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  public OxDone(OxObject r) {
    cname = "OxDone";
    setSelfProp();
    result = r;
  }

  public String getTypeName() { return "Done"; }
  public String toString() { return String.valueOf(result); }

  public OxObject do_else(OxObject ctx, OxObject[] args) {
    return this;
  }
}
