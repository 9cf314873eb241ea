/*
 * A colour given by name, as the widgets and figures take it. Unknown names give black.
 */
package o3;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Turns a colour name into an AWT Color through a fixed table that the static block fills once,
 * and registers the class's method table under the alias "color". The constructor looks its name
 * up in that table, and getColor hands the result on, for example to a figure's fill.
 */
public class OxColor extends OxObject {
  private static final long serialVersionUID = -4406771361093581565L;
  static final HashMap<String, Color> names = new HashMap<String, Color>();
  Color color;

  static {
    // The two arrays are parallel: name i maps to colour i, so both must keep the same length and
    // order.
    String[] n = {"黒", "白", "赤", "青", "緑", "黄"};
    Color[] c = {Color.black, Color.white, Color.red, Color.blue, Color.green, Color.yellow};
    for (int i = 0; i < n.length; i++) names.put(n[i], c[i]);
    try {
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
      methstab.put("OxColor", m);
      CmdAlias.set(OxColor.class, "color", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  public OxColor(String name) {
    cname = "OxColor";
    setSelfProp();
    // Any name missing from the table, null included, falls back to black.
    color = names.getOrDefault(name, Color.black);
  }

  public Color getColor() { return color; }

  public String getTypeName() { return UI.getMsg("ColorObjName"); }
  public String toString() { return "[" + getTypeName() + "]"; }
}
