/*
 * Gives scripts a console object. puts writes its arguments to standard output, and gets reads one
 * line from standard input. The method table is built by cloning OxObject's table and adding these
 * two entries.
 */
package o3;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

public class OxStream extends OxObject {
	private static final long serialVersionUID = -7700751005523022882L;
	static {
		try {
			HashMap<String, Method> m = methstab.get("OxObject");
			m = (HashMap<String, Method>)m.clone();
			methstab.put("OxStream", m);
			m.put("gets", OxStream.class.getMethod("gets", margs)
						);
			m.put("puts", OxStream.class.getMethod("puts", margs)
						);
		} catch (Exception e) {
			UI.printErr(e.toString());
		}
	}

	public OxStream() { 
		cname = "OxStream";
		setSelfProp();
	}
	@Override
	public String getTypeName() {
		return UI.getMsg("ConsoleObjName");
	}
	@Override
	public String getValueStr() {
		return "";
	}
	@Override
	public String toString() {
		return "[stream]";
	}
	//
	// "con.puts" arg0 arg1 arg2 ... 
	//  output to console.(OxStream)
	//
	public OxObject puts(OxObject ctx, OxObject[] args) {
		// Arguments are joined with no separator, and a call with no arguments prints only a blank
		// line.
		for (int i=0; i<args.length; i++) {
			System.out.print(args[i].toString());
		}
		System.out.println();
		return this;
	}
	// reads one line from standard input
	public OxObject gets(OxObject ctx, OxObject[] args) {
		System.out.print("gets> ");
		int ch;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// Reads one byte at a time and decodes the line in the platform charset, so multibyte
			// input keeps its characters, and a trailing '\r' is dropped. At end of input it returns
			// what was read, possibly an empty string. It returns undef only when reading throws.
			while ((ch = System.in.read()) != -1) {
				if (ch == '\n') {break;}
				buf.write(ch);
			}
			String line = buf.toString();
			return new OxString(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
		} catch (Exception e) {
			return OxUndef.getUndef();
		}
	}
}
