/*
 * Issues HTTP GET requests for scripts and returns the reply as a string object. The class takes a
 * copy of the base method table and passes it to CmdAlias.set with the name "webClient". make
 * yields a fresh instance, and get does the work: it inserts a port into the URL, sends the
 * request with an Accept-Language built from the root object's language code, and returns the body
 * with the header lines, status code and status message attached as properties. A wrong argument
 * count or any failure gives undefined.
 */
package o3;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OxWebClient extends OxObject {
  private static final long serialVersionUID = -5381468645365211627L;
  static OxWebClient system = new OxWebClient();
  int defaultPortNo = 80;
  static {
    try {
      // The clone is shallow but gives this class its own map, so entries later put under
      // "OxWebClient" do not show up in the OxObject table.
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get ("OxObject").clone ();
      methstab.put ("OxWebClient", m);
      CmdAlias.set (OxWebClient.class, "webClient", m);
    }
    catch (Exception ex) {
      UI.printErr (ex.toString ());
    }
  }

  public OxWebClient () {
    cname = "OxWebClient";
    setSelfProp ();
  }

  public String getTypeName () {
    return UI.getMsg ("WebClientObjName");
  }

  public String getValueStr () {
    return "";
  }

  public String toString () {
    return "[" + UI.getMsg ("WebClientObjName") + "]";
  }

  public OxObject make (OxObject ctx, OxObject[] args) {
    return new OxWebClient ();
  }

  public OxObject get (OxObject ctx, OxObject[] args) {
    // Takes a URL and an optional port; a second argument that is not numeric leaves the default
    // 80.
    if (args.length < 1 || args.length > 2) return OxUndef.getUndef ();
    int port = defaultPortNo;
    if (args.length == 2 && isToNumber (args[1])) {
      port = toInt (args[1]);
    }
    String urlpath = args[0].toString ();
    try {
      // The port goes after the host only when the URL names none; the path may be absent.
      Matcher m = Pattern.compile ("(http://[^/:?#]+)(/.*|)$").matcher (args[0].toString ());
      if (m.find ())
        urlpath = m.group (1) + ":" + port + m.group (2);
    }
    catch (Exception e) {
    }
    OxObject ret;
    try {
      URL url = new URL (urlpath);
      HttpURLConnection urlconn = (HttpURLConnection) url.openConnection ();
      urlconn.setRequestMethod ("GET");
      // Redirects are not followed, so a 3xx reply comes back as is with its own code.
      urlconn.setInstanceFollowRedirects (false);
      String lang = OxRoot.getRoot ().getProp ("_langcode").toString ();
      // An empty language code falls back to "ja", giving the header "ja;q=0.7,en;q=0.3".
      if (lang == null || lang.equals ("")) {
        lang = "ja";
      }
      urlconn.setRequestProperty ("Accept-Language", lang + ";q=0.7,en;q=0.3");
      urlconn.connect ();
      Vector<OxObject> header = new Vector<OxObject> ();
      Map<String, List<String>> headers = urlconn.getHeaderFields ();
      Iterator<String> it = headers.keySet().iterator();
      while (it.hasNext ()) {
        String key = it.next();
        // Each entry becomes "name=[value, ...]", using the value list's string form.
        header.add(new OxString (key + "=" + headers.get (key)));
      }
      int code = urlconn.getResponseCode();
      String msg = urlconn.getResponseMessage();
      StringBuilder body = new StringBuilder ();
      int ch;
      BufferedReader reader =
          new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
      try {
        while ((ch = reader.read()) != -1) {
          body.append((char) ch);
        }
      } finally {
        reader.close();
        urlconn.disconnect();
      }
      ret = new OxString (body.toString ());
      ret.putProp ("header", new OxArray (header));
      ret.putProp ("retcode", new OxString (Integer.toString(code)));
      ret.putProp ("retmsg", new OxString (msg));
    }
    catch (Exception e) {
      ret = OxUndef.getUndef ();
    }
    return ret;
  }
}
