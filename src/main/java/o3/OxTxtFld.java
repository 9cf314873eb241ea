/*
 * Wraps a Swing single-line text field as an Ox script object. A static block builds the class's
 * method table, the constructors make the field either from defaults or from another field's
 * size, colours and font, and each script method acts on the inner field jfld and returns this
 * so calls can chain. Pressing Enter looks up the field's click script and, when it is a block,
 * runs it on a new thread with the current text as its argument. For copying, beforePut saves the
 * text into text, and afterGetcopy rebuilds the transient jfld on the target panel from the saved
 * text, colours and font.
 */
package o3;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * 1行テキスト入力GUIを提供するためのクラス
 * このクラスを利用して、生成されたオブジェクトはOxで操作できるようになる。
 */
	public class OxTxtFld extends OxGUI {
	private static final long serialVersionUID = 5288580812411460436L;
	/**
	 * Marked transient, so it is not serialized and stays null until afterGetcopy builds a new
	 * one; toString falls back to text in that state.
	 */
	transient MyJTextField jfld;
	/**
	 * Holds the saved contents: beforePut and setRemoteStatus write it, and afterGetcopy and
	 * toString read it.
	 */
	String text;
	/**
	 * Cached colours and font that make, copy and afterGetcopy reapply; fill, setStrColor,
	 * setFontSize and setRemoteStatus keep them in step with jfld.
	 */
	Color fclr, bclr;
	Font fnt;
	/**
	 * Self reference for the inner classes, where this would mean the Swing field or the runnable
	 * rather than this object.
	 */
	OxTxtFld fld = this;
	/**
	 * Name of the click-script property found at the last Enter press; it is written on the event
	 * thread and read by FieldExec on the worker thread.
	 */
	String eventStr;
	/**
	 * Latest worker thread; each Enter press that finds a block replaces it.
	 */
	transient Thread th;
	/**
	 * OxTxtFldの静的なメンバを定義するイニシャライザ
	 */
	static {
		try {
			// The table starts as a clone of OxObject's so the base script methods are inherited
			// before entries are added; if OxObject's table is not yet registered, the resulting
			// exception is only printed.
			methstab.put("OxTxtFld", (HashMap<String,Method>)methstab.get("OxObject").clone());
			HashMap<String,Method> m = methstab.get("OxTxtFld");
			// margs is the shared parameter-type list, so getMethod finds the (ctx, args) forms
			// that scripts call.
			m.put("show?",   OxTxtFld.class.getMethod("showp", margs));
			m.put("focus",   OxTxtFld.class.getMethod("setFocus", margs));
			// Registers the guiField alias against this class and its method table.
			CmdAlias.set(OxTxtFld.class, "guiField", m);
		} catch (Exception ex) { UI.printErr(ex.toString()); }
	}
	/**
	 * 1行テキスト入力GUIを生成する。
	 * @param pnl このGUIが属するGUIパネル
	 */
	public OxTxtFld(TurtleCanvas pnl) {
		super();
		cname = "OxTxtFld";			//クラス名
		setSelfProp();
		//テキスト入力GUIを生成
		panel = pnl;
		jfld = new MyJTextField();
		x = x_org; y = y_org;
		w = w_org; h = h_org;
		jfld.setText ("");
		setXY (jfld);
		jfld.setSize (w, h);
		//テキスト入力欄の色を設定する
		fclr = Color.black;
		jfld.setForeground(fclr);
		// The background is pale yellow when coloured buttons are enabled and white otherwise; the
		// text colour is always black.
		if (UI.useColoredButton()) {
			bclr = new Color(255, 255, 128);
		} else {
			bclr = Color.white;
		}
		jfld.setBackground(bclr);
		//入力欄のフォントを設定する
		fnt = new Font(UI.getFontName(), Font.PLAIN, 24);
		jfld.setFont (fnt);
		// Setting guiparts to jfld makes the inherited GUI helpers act on this component.
		setPreferredSize (jfld, w, h);
		guiparts = jfld;
	}
	/**
	 * Oxのオブジェクトで1行テキスト入力GUIを生成する。
	 * @param owner このGUIの親
	 * @param label 1行テキストのデフォルトの内容
	 * @param posX X座標
	 * @param posY Y座標
	 * @param width 幅
	 * @param height 高さ
	 * @param fontColor 文字色
	 * @param bgColor 背景色
	 * @param font フォント
	 * @param pnl このGUIが属するGUIパネル
	 */
	public OxTxtFld(OxObject owner, String label, int posX, int posY, int width, int height, Color fontColor, Color bgColor, Font font, TurtleCanvas pnl) {
		super();
		parent = owner;
		cname = "OxTxtFld";			//クラス名
		setSelfProp();
		//1行テキスト入力GUIを生成
		panel = pnl;
		jfld = new MyJTextField ();
		setPosition (); w = width; h = height;
		fclr = fontColor; bclr = bgColor; fnt = font;
		jfld.setText(label);
		setXY (jfld); jfld.setSize (w, h);
		jfld.setForeground (fclr); jfld.setBackground (bclr);
		jfld.setFont (fnt);
		setPreferredSize (jfld, w, h);
		guiparts = jfld;
	}
	//GUI共通メソッド
	/**
	 * このGUIを非表示にする。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject hide(OxObject ctx, OxObject[] args) {
		// Clears both the object's visible flag and the Swing component, then repaints so the
		// panel stops drawing the field; show sets both flags but does not repaint.
		setVisible(false);
		jfld.setVisible(false);
		panel.repaint();
		return this;
	}
	/**
	 * このGUIを表示する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject show(OxObject ctx, OxObject[] args) {
		setVisible(true);
		jfld.setVisible(true);
		return this;
	}
	/**
	 * GUIを表示する。
	 */
	public void guiShow() {
		setVisible(true);
		// Adds the field to the panel and records this object as panel content; make calls it on
		// every new field, and copy calls it only when the source is visible.
		panel.add(jfld);
		panel.addGuiContent(this);
		panel.repaint();
	}
	/**
	 * タイプ名( 「フィールド」 ) を返す。
	 * @return タイプ名
	 */
	public String getTypeName() {	return UI.getMsg("FieldObjName"); }
	/**
	 * 値を表す文字列(入力欄の文字列) を返す。
	 * @return 入力欄の文字列
	 */
	public String getValueStr() { return toString(); }

	//OxTxtFld専用のメソッド
	/**
	 * 1行テキスト入力欄の文字列を返す。
	 * @return 1行テキスト入力欄の文字列
	 */
	public String toString() {
		// jfld is null after deserialization until afterGetcopy runs, so the saved text is
		// returned instead.
		if (jfld == null) return text;
		else return jfld.getText();
	}
	/**
	 * 1行テキスト入力欄の位置を移動させる。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject setPos (OxObject ctx, OxObject[] args) {	return setLocation (jfld, ctx, args ); }
	/**
	 * 1行テキスト入力欄の位置を移動させる。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject move(OxObject ctx, OxObject[] args){ return move (jfld, ctx, args ); }
	/**
	 * 1行テキスト入力欄の位置を右に移動させる。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject moveRight(OxObject ctx, OxObject[] args) { return moveRight (jfld, ctx, args); }
	/**
	 * 1行テキスト入力欄の位置を下に移動させる。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject moveDown(OxObject ctx, OxObject[] args) { return moveDown (jfld, ctx, args); }
	/**
	 * 1行テキスト入力欄のサイズを指定する。
	 * @param ctx Oxコンテキスト
	 * @param args v1:幅, v2:高さ
	 * @return このGUI
	 */
	public OxObject setSize(OxObject ctx, OxObject[] args) { return setSize (jfld, ctx, args); }
	/**
	 * 1行テキスト入力欄のフォントサイズを設定する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject setFontSize(OxObject ctx, OxObject[] args) {
		// Acts only on exactly one numeric argument and does nothing otherwise; the font is stored
		// in fnt so later copies keep the new size.
		if (args.length == 1 && isToNumber (args[0])) {
			fnt = new Font( UI.getFontName(), Font.PLAIN, toInt(args[0]));
			jfld.setFont (fnt);
			setPreferredSize (jfld, w, h);
		}
		return this;
	}
	/**
	 * 1行テキスト入力欄の背景色を設定する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject fill(OxObject ctx, OxObject[] args) {
		// Accepts an OxColor, three numbers read as RGB (255, 0, 0 gives red), or a colour-name
		// string converted through OxColor; any other argument shape leaves bclr unchanged, though
		// it is still reapplied.
		if (args.length == 1 && args[0] instanceof OxColor)
			bclr = ((OxColor)args[0]).getColor();
		else if (args.length == 3 && isToNumber (args[0]) && isToNumber (args[1]) && isToNumber (args[2]))
			bclr = new Color(toInt(args[0]), toInt(args[1]), toInt(args[2]));
		else if (args.length == 1 && args[0] instanceof OxString)
			bclr = new OxColor(args[0].toString()).getColor();;
		jfld.setBackground(bclr);
		return this;
	}
	/**
	 * 1行テキスト入力欄の文字色を設定する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject setStrColor(OxObject ctx, OxObject[] args) {
		// Follows the same three argument forms as fill, but for the text colour fclr.
		if (args.length == 1 && args[0] instanceof OxColor)
			fclr = ((OxColor)args[0]).getColor();
		else if (args.length == 3 && isToNumber (args[0]) && isToNumber (args[1]) && isToNumber (args[2]))
			fclr = new Color(toInt(args[0]), toInt(args[1]), toInt(args[2]));
		else if (args.length == 1 && args[0] instanceof OxString)
			fclr = new OxColor(args[0].toString()).getColor();;
		jfld.setForeground(fclr);
		return this;
	}
	/**
	 * 1行テキスト入力欄の内容をOxStringとして返す。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return 1行テキスト入力欄の内容
	 */
	public OxObject getText(OxObject ctx, OxObject[] args) { return new OxString (jfld.getText()); }
	/**
	 * 1行テキスト入力欄に文字列を設定する。<br>
	 * 引数がちょうど1個のときだけ設定される。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列([v]) v:1行テキスト入力欄に設定される文字列
	 * @return このGUI
	 */
	public OxObject setText(OxObject ctx, OxObject[] args) {
		// Any single argument is turned into text through its toString; zero or several arguments
		// are ignored.
		if ( args.length == 1 ) {
			jfld.setText (args[0].toString());
			setPreferredSize(jfld, w, h);
		}
		return this;
	}
	/**
	 * 1行テキスト入力欄の内容を空に設定する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject clear(OxObject ctx, OxObject[] args) {
		jfld.setText("");
		setPreferredSize(jfld, w, h);
		return this;
	}
	/**
	 * 1行テキスト入力欄の枠にラベルを設定する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject setLabel(OxObject ctx, OxObject[] args) {
		if (args.length == 1) {
			// Wraps the field in a titled border that shows the argument's string as its label.
			jfld.setBorder(new TitledBorder(args[0].toString()));
			setPreferredSize(jfld, w, h);
		}
		return this;
	}
	/**
	 * 1行テキスト欄の内容が数値の場合はその値をインクリメントする。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject increment(OxObject ctx, OxObject[] args) {
		// Empty text counts as 0, so the field becomes "1"; "5" with argument 3 becomes "8";
		// non-empty text that is not a number, such as "abc", is left as it is. A missing or
		// non-numeric argument means a step of 1.
		int current = 0; int amount = 1;
		if (isToNumber(new OxString(jfld.getText())))
			current = Integer.parseInt(jfld.getText());
		else if (!jfld.getText().equals(""))
			return this;
		if (args.length > 0 && isToNumber(args[0])) amount = toInt(args[0]);
		jfld.setText(Integer.toString(current + amount));
		return this;
	}
	/**
	 * 1行テキスト欄の内容が数値の場合はその値をデクリメントする。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject decrement(OxObject ctx, OxObject[] args) {
		// Mirrors increment with subtraction: empty text becomes "-1", and "5" with argument 2
		// becomes "3".
		int current = 0; int amount = 1;
		if (isToNumber(new OxString(jfld.getText())))
			current = Integer.parseInt(jfld.getText());
		else if (!jfld.getText().equals(""))
			return this;
		if (args.length > 0 && isToNumber(args[0])) amount = toInt(args[0]);
		jfld.setText(Integer.toString(current - amount));
		return this;
	}
	/**
	 * 1行テキスト入力欄に入力フォーカスを移す。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject setFocus(OxObject ctx, OxObject[] args) {
		jfld.requestFocusInWindow();
		return this;
	}
	//コピー用メソッド
	/**
	 * 1行テキスト入力欄を生成する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列([n]) n:デフォルトの文字列
	 * @return 生成した1行テキスト入力欄
	 */
	public OxObject make(OxObject ctx, OxObject[] args) {
		OxTxtFld nb;
		// The new field gets this object as its parent and the same size, colours and font;
		// its text is the argument, or the current text when there is no argument or the argument
		// is OxUndef. It is always shown.
		if (args.length >= 1 && !(args[0] instanceof OxUndef)) {
			nb = new OxTxtFld( this, args[0].toString(), x, y, w, h, fclr, bclr, fnt, panel);
		} else 
			nb = new OxTxtFld(this, jfld.getText(), x, y, w, h, fclr, bclr, fnt, panel);
		nb.guiShow();
		return nb;
	}
	/**
	 * 1行テキスト入力欄をコピーして生成する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列([n]) n:デフォルトの文字列
	 * @return 生成した1行テキスト入力欄
	 */
	public OxObject copy(OxObject ctx, OxObject[] args) {
		OxTxtFld nb;
		// Unlike make, the copy shares this field's parent instead of being its child, and is
		// shown only when this field is visible.
		if (args.length >= 1 && !(args[0] instanceof OxUndef)) {
			nb = new OxTxtFld( parent, args[0].toString(), x, y, w, h, fclr, bclr, fnt, panel);
		} else
			nb = new OxTxtFld(parent, jfld.getText(), x, y, w, h, fclr, bclr, fnt, panel);
		if (isVisible()) nb.guiShow();
		return nb;
	}
	/**
	 * 1行テキスト入力欄のXY座標をx, y変数の値に合わせる。
	 */
	public void resetXY() { setXY(jfld); }
	//copy用メソッド
	/**
	 * 1行テキスト欄の状態を保存する。
	 * @return テキスト欄の状態
	 */
	public RemoteStatus getRemoteStatus() {
		// Colours and font are read back from jfld rather than from the cached fields.
		GuiStatus ret = new GuiStatus();
		ret.x = x; ret.y = y;
		ret.w = w; ret.h = h;
		ret.visible = visible;
		ret.label = jfld.getText();
		ret.fclr = jfld.getForeground();
		ret.bclr = jfld.getBackground();
		ret.font = jfld.getFont();
		return ret;
	}
	/**
	 * 1行テキスト欄の状態を復元する。
	 * @param rs テキスト欄の状態
	 */
	public void setRemoteStatus(RemoteStatus rs) {
		GuiStatus s = (GuiStatus)rs;
		x = s.x; y = s.y; w = s.w; h = s.h;
		visible = s.visible;
		// The text is also kept in text, so a following afterGetcopy rebuilds the field with it.
		text = s.label;
		fclr = s.fclr; bclr = s.bclr; fnt = s.font;
		jfld.setText(text);
		setXY(jfld);
		jfld.setForeground(s.fclr);
		jfld.setBackground(s.bclr);
		jfld.setFont(s.font);
		setPreferredSize(jfld, w, h);
	}
	/**
	 * コピー前にテキストを保存する。
	 */
	public void beforePut() { text = jfld.getText(); }
	/**
	 * コピー後にGUIを表示する。
	 * @param f 表示するフレーム
	 */
	public void afterGetcopy(UI f) {
		// A new MyJTextField is needed because jfld is transient. guiShow adds it to the panel
		// first, and then position, size, colours and font are applied.
		panel = f.getPanel();
		jfld = new MyJTextField();
		jfld.setText(text);
		guiShow();
		setXY(jfld);
		jfld.setSize(w, h);
		jfld.setForeground(fclr);
		jfld.setBackground(bclr);
		jfld.setFont(fnt);
		setPreferredSize(jfld, w, h);
	}
	/**
	 * Inner class, so its key handler can reach the outer object's properties and thread fields.
	 */
	class MyJTextField extends JTextField {
		private static final long serialVersionUID = -697115032459197305L;
		transient FieldExec ex = null;
		public MyJTextField() {
			super();
			// Enabling key events means processKeyEvent receives them even when no KeyListener is
			// registered.
			enableEvents(AWTEvent.KEY_EVENT_MASK);
		}
		/**
		 * テキストフィールド内で発生したキーイベントを処理する。<BR>
		 * Enterキーが押されたとき、クリック用のスクリプトが記述されていれば、それを別スレッドで実行する。
		 * @param e 処理対象のキーイベント
		 */
		protected void processKeyEvent(KeyEvent  e) {
			// Acts only on KEY_PRESSED. On Enter, the click property is fetched, and only an
			// OxBlock starts a thread; that thread is recorded in UI.thtbl. One FieldExec is made
			// lazily and reused by every thread, and super.processKeyEvent always runs afterwards
			// so normal editing still works.
			if ( e.getID () == KeyEvent.KEY_PRESSED) { // キーが押されたとき
				int code = e.getKeyCode ();
				switch (code) {
				case KeyEvent.VK_ENTER :
					eventStr = getClickMethod(fld);
					OxObject b = getProp (eventStr);
					if (b instanceof OxBlock) {
						if(ex == null) ex = new FieldExec (fld);
						th = new Thread (ex);
						UI.thtbl.add (th);
						th.start ();
					}
				default:
					break;
				}
			}
			super.processKeyEvent(e);
		}
	}

	/**
	 * Runs off the event thread and sends the stored event name with the field's current text,
	 * wrapped as one OxString, as its only argument.
	 */
	class FieldExec implements Runnable {
		OxTxtFld parent;
		FieldExec (OxTxtFld owner) { parent = owner; }
		public void run() {
			send (eventStr, new OxObject[] {new OxString( jfld.getText() ) } );
		}
	}
}
