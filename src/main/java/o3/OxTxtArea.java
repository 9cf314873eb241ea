/*
 * A scriptable multi-line text area, wrapped in a scroll pane and placed on a TurtleCanvas. A
 * static block copies the OxObject method table, adds "show?" and "focus", and registers the table
 * under the alias "guiArea". Script-facing methods take (ctx, args) and return this or a new area;
 * they append to, replace or read the JTextArea's text, then refresh the preferred size. Because
 * jarea is transient, beforePut snapshots its text into text and afterGetcopy rebuilds the widget
 * from that field, while getRemoteStatus and setRemoteStatus move position, size, text, colours
 * and font through a GuiStatus.
 */
package o3;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class OxTxtArea extends OxGUI {
	private static final long serialVersionUID = 5288580812411460436L;
	static {
		try {
			// The table is cloned, so the entries added below stay local to this class and the
			// shared OxObject table is left unchanged.
			HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
			methstab.put("OxTxtArea", m);
			m.put("show?", OxTxtArea.class.getMethod("showp", margs));
			m.put("focus", OxTxtArea.class.getMethod("setFocus", margs));
			CmdAlias.set(OxTxtArea.class, "guiArea", m);
		} catch (Exception ex) {
			UI.printErr(ex.toString());
		}
	}
	transient JTextArea jarea;
	JScrollPane spn;
	String text;
	Color fclr, bclr;
	Font fnt;
	OxTxtArea area = this;
	String eventStr;
	/**
	 * In list mode the area is read-only and every appended item ends with a newline; auto_nl
	 * decides whether setText adds a newline after non-array arguments.
	 */
	boolean isList,auto_nl;
	public OxTxtArea(TurtleCanvas pnl, boolean list) {
		cname = "OxTxtArea";
		setSelfProp();
		panel = pnl;
		jarea = new JTextArea();
		spn = new JScrollPane(jarea);
		x = x_org; y = y_org; w = w_org; h = h_org;
		jarea.setText("");
		setXY(spn); spn.setSize(w, h);
		fclr = Color.black;
		jarea.setForeground(fclr);
		// Script-made text areas get a pale yellow background when coloured buttons are enabled,
		// while list areas always start white.
		if (UI.useColoredButton() && ! list) {
			bclr = new Color(0xF5,0xF5,0xA0);
		} else {
			bclr = Color.white;
		}
		jarea.setBackground(bclr);
		fnt = new Font(Font.MONOSPACED, Font.PLAIN, 14);
		jarea.setFont(fnt);
		setPreferredSize(spn, w, h);
		guiparts = spn;
		auto_nl = false;
		isList = list;
		if (list) {
			autoNewLine(true);
			readOnly();
		}
	}
	/**
	 * Used by make and copy; setPosition places the area, and ww and hh give its size. The
	 * displayed font is the shared UI.fixedFont, and f is only kept in fnt, which is passed on to
	 * later copies and restored by afterGetcopy.
	 */
	public OxTxtArea(OxObject p, String t, int xx, int yy, int ww, int hh,
			Color fc, Color bc, Font f, boolean nl, boolean list, TurtleCanvas pnl) {
		parent = p;
		cname = "OxTxtArea";
		setSelfProp();
		panel = pnl;
		jarea = new JTextArea();
		spn = new JScrollPane(jarea);
		setPosition();
		w = ww; h = hh;
		fclr = fc;
		bclr = bc;
		fnt = f;
		jarea.setText(t);
		setXY(spn); spn.setSize(w, h);
		jarea.setForeground(fclr);
		jarea.setBackground(bclr);
		// The caret is moved to the end so that the last line of the initial text is the one in
		// view.
		jarea.setCaretPosition(jarea.getDocument().getLength());
		setPreferredSize(spn, w, h);
		guiparts = spn;
		auto_nl = nl;
		isList = list;
		// The fixed font is created once and shared by every area; on macOS a bundled TrueType
		// file is loaded from the classpath and registered, so that the family name "MigMix 1M"
		// resolves.
		if (UI.fixedFont == null) {
			if (UI.isMac()) {
				Font fixed = null;
				try {
					InputStream is = this.getClass().getClassLoader().getResourceAsStream("lib/migmix-1m-regular.ttf");
					fixed  = Font.createFont(Font.TRUETYPE_FONT, is);
					is.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				ge.registerFont(fixed);
				UI.fixedFont = new Font("MigMix 1M", Font.PLAIN, 14);
			} else {
				UI.fixedFont = new Font(Font.MONOSPACED, Font.PLAIN, 14);
			}
		}
		jarea.setFont(UI.fixedFont);
		if (list) {
			autoNewLine(true);
			readOnly();
		}
	}
	/**
	 * Both this component and the scroll pane that actually sits on the panel are hidden, and the
	 * repaint clears the area's old pixels.
	 */
	public OxObject hide(OxObject ctx, OxObject[] args) {
		setVisible(false);
		spn.setVisible(false);
		panel.repaint();;
		return this;
	}
	public OxObject show(OxObject ctx, OxObject[] args) {
		setVisible(true);
		spn.setVisible(true);
		return this;
	}
	/**
	 * Adds the scroll pane, not the bare text area, to the panel and registers this object as GUI
	 * content; make and copy call it once after construction.
	 */
	public void guiShow() {
		setVisible(true);
		panel.add(spn);
		panel.addGuiContent(this);
		panel.repaint();
	}
	public String getTypeName() {
		return UI.getMsg("AreaObjName");
	}
	public String getValueStr() {
		return this.toString();
	}
	/**
	 * jarea is null after deserialization until afterGetcopy runs, so the snapshot in text is
	 * returned instead.
	 */
	public String toString() {
		if (jarea == null)
			return text;
		return jarea.getText();
	}
	public OxObject setPos(OxObject ctx, OxObject[] args) {
		return setLocation(spn, ctx, args);
	}
	public OxObject move(OxObject ctx, OxObject[] args) {
		return move(spn, ctx, args);
	}
	public OxObject moveRight(OxObject ctx, OxObject[] args) {
		return moveRight(spn, ctx, args);
	}
	public OxObject moveDown(OxObject ctx, OxObject[] args) {
		return moveDown(spn, ctx, args);
	}
	public OxObject setSize(OxObject ctx, OxObject[] args) {
		return setSize(spn, ctx, args);
	}
	/**
	 * Ignored unless there is exactly one numeric argument; it uses UI.getFontName() rather than
	 * the shared fixed font.
	 */
	public OxObject setFontSize(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && isToNumber(args[0])) {
			fnt = new Font(UI.getFontName(), Font.PLAIN, toInt(args[0]));
			jarea.setFont(fnt);
			setPreferredSize(jarea, w, h);
		}
		return this;
	}
	/**
	 * Accepts an OxColor, three RGB numbers or a colour name string; with any other arguments the
	 * current background is simply reapplied.
	 */
	public OxObject fill(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && (args[0] instanceof OxColor)) {
			bclr = ((OxColor)args[0]).getColor();
		} else if (args.length == 3 && isToNumber(args[0]) && isToNumber(args[1]) && isToNumber(args[2])) {
			bclr = new Color(toInt(args[0]), toInt(args[1]), toInt(args[2]));
		} else if (args.length == 1 && (args[0] instanceof OxString)) {
			bclr =  new OxColor(args[0].toString()).getColor();
		}
		jarea.setBackground(bclr);
		return this;
	}
	public OxObject setStrColor(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && (args[0] instanceof OxColor)) {
			fclr = ((OxColor)args[0]).getColor();
		} else if (args.length == 3 && isToNumber(args[0]) && isToNumber(args[1]) && isToNumber(args[2])) {
			fclr = new Color(toInt(args[0]), toInt(args[1]), toInt(args[2]));
		} else if (args.length == 1 && (args[0] instanceof OxString)) {
			fclr =  new OxColor(args[0].toString()).getColor();
		}
		jarea.setForeground(fclr);
		return this;
	}
	/**
	 * Line numbers start at 1; for the text "a\nb", argument 2 returns "b", while 0 or 3 returns
	 * the whole text. Trailing empty lines are not counted, because split drops them.
	 */
	public OxObject getText(OxObject ctx, OxObject[] args) {
		if (args.length > 0 && isToNumber(args[0])) {
			String[] s = jarea.getText().split("\n");
			int line = toInt(args[0]);
			if (line > 0 && line <= s.length)
				return new OxString(s[line-1]);
		}
		return new OxString(jarea.getText());
	}
	/**
	 * Appends to the existing text. Array elements always end in a newline, other arguments only
	 * when auto_nl is set: with text "x" and arguments "a","b" the result is "xab", or "xa\nb\n"
	 * with auto_nl. OxUndef values are skipped.
	 */
	public OxObject setText(OxObject ctx, OxObject[] args) {
		String s = jarea.getText();
		for (int i = 0; i < args.length; i ++) {
			if (args[i] instanceof OxUndef)
				continue;
			if (args[i] instanceof OxArray) {
				Vector<OxObject> v = ((OxArray)args[i]).value;
				for (int j = 0; j < v.size(); j ++) {
					if (v.get(j) instanceof OxUndef)
						continue;
					s += v.get(j).toString();
					s += "\n";
				}
			} else {
				s += args[i].toString();
				if (auto_nl) s += "\n";
			}
		}
		jarea.setText(s);
		jarea.setCaretPosition(jarea.getDocument().getLength());
		setPreferredSize(jarea, w, h);
		return this;
	}
	/**
	 * Replaces the text, and every item ends in a newline whatever auto_nl is; called with no
	 * arguments, it leaves the area empty.
	 */
	public OxObject overWrite(OxObject ctx, OxObject[] args) {
		String s = "";
		for (int i = 0; i < args.length; i ++) {
			if (args[i] instanceof OxUndef)
				continue;
			if (args[i] instanceof OxArray) {
				Vector<OxObject> v = ((OxArray)args[i]).value;
				for (int j = 0; j < v.size(); j ++) {
					if (v.get(j) instanceof OxUndef)
						continue;
					s += v.get(j).toString();
					s += "\n";
				}
			} else {
				s += args[i].toString();
				s += "\n";
			}
		}
		jarea.setText(s);
		jarea.setCaretPosition(jarea.getDocument().getLength());
		setPreferredSize(jarea, w, h);
		return this;
	}
	public OxObject newLine(OxObject ctx, OxObject[] args) {
		jarea.setText(jarea.getText()+"\n");
		jarea.setCaretPosition(jarea.getDocument().getLength());
		setPreferredSize(jarea, w, h);
		return this;
	}
	public OxObject clear(OxObject ctx, OxObject[] args) {
		jarea.setText("");
		setPreferredSize(jarea, w, h);
		return this;
	}
	public OxObject readOnly(OxObject ctx, OxObject[] args) {
		readOnly();
		return this;
	}
	void readOnly() {
		jarea.setEditable(false);
		setPreferredSize(jarea, w, h);
	}
	public OxObject readWrite(OxObject ctx, OxObject[] args) {
		readWrite();
		return this;
	}
	void readWrite() {
		jarea.setEditable(true);
		setPreferredSize(jarea, w, h);
	}
	/**
	 * No argument, or any argument other than a false OxBoolean, turns automatic newlines on.
	 */
	public OxObject autoNewLine(OxObject ctx, OxObject[] args) {
		boolean nl = true;
		if (args.length > 0 && (args[0] instanceof OxBoolean) && ! ((OxBoolean)args[0]).booleanValue()) {
			nl = false;
		} 
		autoNewLine(nl);
		return this;
	}
	void autoNewLine(boolean  nl) {
		auto_nl = nl;
	}
	/**
	 * The titled border goes on the text area inside the scroll pane, so the title scrolls with
	 * the content.
	 */
	public OxObject setLabel(OxObject ctx, OxObject[] args) {
		if (args.length == 1) {
			jarea.setBorder(new TitledBorder(args[0].toString()));
			setPreferredSize(jarea, w, h);
		}
		return this;
	}
	public OxObject setFocus(OxObject ctx, OxObject[] args) {
		jarea.requestFocusInWindow();
		return this;
	}
	/**
	 * With no arguments the new area copies the current text; with any argument it starts empty
	 * and is built the way overWrite builds it. Its parent is this area, and it is always shown at
	 * once.
	 */
	public OxObject make(OxObject ctx, OxObject[] args) {
		String s = jarea.getText();
		if (args.length >= 1)
			s = "";
		for (int i = 0; i < args.length; i ++) {
			if (args[i] instanceof OxUndef)
				continue;
			if (args[i] instanceof OxArray) {
				Vector<OxObject> v = ((OxArray)args[i]).value;
				for (int j = 0; j < v.size(); j ++) {
					if (v.get(j) instanceof OxUndef)
						continue;
					s += v.get(j).toString();
					s += "\n";
				}
			} else {
				s += args[i].toString();
				s += "\n";
			}
		}
		OxTxtArea nb = new OxTxtArea(this, s, x, y, w, h,
				fclr, bclr, fnt, auto_nl, isList, panel);
		nb.guiShow();	
		return nb;
	}
	/**
	 * Builds text the same way as make, but the new area takes this object's parent and is shown
	 * only when this one is visible.
	 */
	public OxObject copy(OxObject ctx, OxObject[] args) {
		String s = jarea.getText();
		if (args.length >= 1)
			s = "";
		for (int i = 0; i < args.length; i ++) {
			if (args[i] instanceof OxUndef)
				continue;
			if (args[i] instanceof OxArray) {
				Vector<OxObject> v = ((OxArray)args[i]).value;
				for (int j = 0; j < v.size(); j ++) {
					if (v.get(j) instanceof OxUndef)
						continue;
					s += v.get(j).toString();
					s += "\n";
				}
			} else {
				s += args[i].toString();
				s += "\n";
			}
		}
		OxTxtArea nb = new OxTxtArea(parent, s, x, y, w, h,
				fclr, bclr, fnt, auto_nl, isList, panel);
		if (isVisible())
			nb.guiShow();
		return nb;
	}
	public void resetXY() {
		setXY(spn);
	}
	/**
	 * The label field carries the area's full text rather than a caption.
	 */
	public RemoteStatus getRemoteStatus(){
		GuiStatus ret = new GuiStatus();
		ret.x = x;
		ret.y = y;
		ret.w = w;
		ret.h = h;
		ret.visible = visible;
		ret.label = jarea.getText();
		ret.fclr = jarea.getForeground();
		ret.bclr = jarea.getBackground();
		ret.font = jarea.getFont();
		return ret;
	}
	/**
	 * The restored text is also stored in text, so toString and later copies agree with what the
	 * widget shows.
	 */
	public void setRemoteStatus(RemoteStatus rs) {
		GuiStatus s = (GuiStatus)rs;
		x = s.x;
		y = s.y;
		w = s.w;
		h = s.h;
		visible = s.visible;
		text = s.label;
		fclr = s.fclr;
		bclr = s.bclr;
		fnt = s.font;
		jarea.setText(text);
		setXY(spn); spn.setSize(w, h);
		jarea.setForeground(s.fclr);
		jarea.setBackground(s.bclr);
		jarea.setFont(s.font);	
		setPreferredSize(jarea, w, h);
	}
	/**
	 * jarea is transient and not serialized, so its current text must be kept in text before the
	 * object is sent.
	 */
	public void beforePut(){
		text = jarea.getText();
	}
	/**
	 * Rebuilds the transient text area on the receiving UI's panel; the text is set before
	 * guiShow, then position, size, colours and font are reapplied.
	 */
	public void afterGetcopy(UI f){
		panel = f.getPanel();
		jarea = new JTextArea();
		jarea.setText(text);
		spn.setViewportView(jarea);
		this.guiShow();
		setXY(spn);
		spn.setSize(w, h);
		jarea.setForeground(fclr);
		jarea.setBackground(bclr);
		jarea.setFont(fnt);
		setPreferredSize(jarea, w, h);
	}

}
