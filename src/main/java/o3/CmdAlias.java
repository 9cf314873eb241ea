/*
 * Fills a class's method table: every public script method (context, arguments) goes in under its
 * Java name, with a leading do_ dropped, unless the table already holds that name. The alias under
 * which scripts know the class is recorded too.
 */
package o3;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class CmdAlias {
  static HashMap<String, Class<?>> aliases = new HashMap<String, Class<?>>();

  public static void set(Class<?> cls, String alias, HashMap<String, Method> m) {
    for (Method mt : cls.getMethods()) {
      if (!Arrays.equals(mt.getParameterTypes(), OxObject.margs)) continue;
      String n = mt.getName();
      if (n.startsWith("do_")) n = n.substring(3);
      m.putIfAbsent(n, mt);
    }
    aliases.put(alias, cls);
  }
}
