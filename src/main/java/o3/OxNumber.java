/*
 * A number of the script language, held as a double. It prints in plain decimal, whole numbers
 * without a decimal point.
 * The arithmetic and comparison operators of the language arrive here as messages (add, sub, ...),
 * and upto makes a range for counting loops.
 */
package o3;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;

public class OxNumber extends OxObject {
  private static final long serialVersionUID = -1788215309415170416L;
  double value;

  static {
    try {
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
      methstab.put("OxNumber", m);
      CmdAlias.set(OxNumber.class, "number", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  public OxNumber(double v) {
    cname = "OxNumber";
    value = v;
  }
  public OxNumber(int v) { this((double) v); }
  public OxNumber(long v) { this((double) v); }
  public OxNumber(String s) { this(Double.parseDouble(toHalfNumStr(s))); }

  public int intValue() { return (int) value; }
  public double doubleValue() { return value; }

  public String getTypeName() { return UI.getMsg("NumberObjName"); }
  public String getValueStr() { return toString(); }
  public String toString() {
    if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
    return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
  }

  /** The argument as a number, or null when it is missing or not numeric. */
  static Double arg(OxObject[] args) {
    return args.length >= 1 && isToNumber(args[0]) ? toDouble(args[0]) : null;
  }

  public OxObject add(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return a == null ? OxUndef.getUndef() : new OxNumber(value + a);
  }
  public OxObject sub(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return a == null ? OxUndef.getUndef() : new OxNumber(value - a);
  }
  public OxObject mul(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return a == null ? OxUndef.getUndef() : new OxNumber(value * a);
  }
  public OxObject div(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return a == null ? OxUndef.getUndef() : new OxNumber(value / a);
  }
  public OxObject mod(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return a == null ? OxUndef.getUndef() : new OxNumber(value % a);
  }
  public OxObject gt(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return new OxBoolean(a != null && value > a);
  }
  public OxObject lt(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return new OxBoolean(a != null && value < a);
  }
  public OxObject ge(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return new OxBoolean(a != null && value >= a);
  }
  public OxObject le(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return new OxBoolean(a != null && value <= a);
  }
  public OxObject eq(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    return new OxBoolean(a != null && value == a);
  }

  /** "from! to upto" or "from! to step upto": a range for exec. */
  public OxObject upto(OxObject ctx, OxObject[] args) {
    Double a = arg(args);
    if (a == null) return OxUndef.getUndef();
    double step = args.length >= 2 && isToNumber(args[1]) ? toDouble(args[1]) : 1;
    return new OxUpto(value, a, step);
  }
}
