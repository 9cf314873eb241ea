/*
 * A string of the script language. add concatenates, and the comparisons compare the texts.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OxString extends OxObject {
  private static final long serialVersionUID = 2546358436532591763L;
  String value;

  static {
    try {
      // Clones OxObject's method table, so OxString answers every method OxObject has, while
      // entries later added to its own map stay out of OxObject's. HashMap's clone is shallow, so
      // both maps share the same Method objects.
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
      methstab.put("OxString", m);
      CmdAlias.set(OxString.class, "string", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  public OxString(String s) {
    cname = "OxString";
    value = s;
  }

  public String getTypeName() { return UI.getMsg("StringObjName"); }
  public String getValueStr() { return value; }
  public String toString() { return value; }

  /** Compares the text with the argument's printed form; no argument compares as greater. */
  int cmp(OxObject[] args) {
    // String.valueOf turns a null value into "null" instead of throwing, and any arguments after
    // the first are ignored. Example: "b" against "a" gives 1, so gt answers true and le false.
    return args.length >= 1 ? String.valueOf(value).compareTo(args[0].toString()) : 1;
  }

  public OxObject add(OxObject ctx, OxObject[] args) {
    StringBuilder b = new StringBuilder(value);
    // Each argument's printed form is appended in order, so "a" + 1 yields "a1". With no arguments
    // the result is a new string equal to this one.
    for (OxObject a : args) b.append(a.toString());
    return new OxString(b.toString());
  }
  public OxObject gt(OxObject ctx, OxObject[] args) { return new OxBoolean(cmp(args) > 0); }
  public OxObject lt(OxObject ctx, OxObject[] args) { return new OxBoolean(cmp(args) < 0); }
  public OxObject ge(OxObject ctx, OxObject[] args) { return new OxBoolean(cmp(args) >= 0); }
  public OxObject le(OxObject ctx, OxObject[] args) { return new OxBoolean(cmp(args) <= 0); }
  public OxObject eq(OxObject ctx, OxObject[] args) { return new OxBoolean(cmp(args) == 0); }
}
