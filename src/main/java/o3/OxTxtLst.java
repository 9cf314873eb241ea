/*
 * Wraps a Swing list inside a scroll pane as an Ox script object that shows lines of text. The
 * lines live in the DefaultListModel vec, which the JList jlst displays. The scroll pane spn is
 * the component placed on the panel, and it is the one that is moved, sized and shown. Script
 * methods append lines, read one line by a 1-based index, clear the list and restyle it, returning
 * this for chaining. make and copy both go through make_sub to build a new list with the same
 * size, and status snapshots carry geometry, visibility, colours and font but not the lines.
 */
package o3;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * 行テキスト一覧表示GUIを提供するためのクラス
 * このクラスを利用して、生成されたオブジェクトはOxで操作できるようになる。
 */
	public class OxTxtLst extends OxGUI {
	
	private static final long serialVersionUID = 4581258524442348994L;
	/**
	 * jlst displays the lines, while spn is the component added to the panel and passed to the
	 * position and size helpers.
	 */
	JList jlst;
	JScrollPane spn;
	/**
	 * Model holding the lines, strings or an array's elements; toString and getText read each
	 * element's toString.
	 */
	DefaultListModel vec;
	/**
	 * OxTxtLstの静的なメンバを定義するイニシャライザ
	 */
	static {
		try {
			methstab.put("OxTxtLst", (HashMap<String,Method>)methstab.get("OxObject").clone());
			HashMap<String,Method> m = methstab.get("OxTxtLst");
			CmdAlias.set(OxTxtLst.class, "guiList", m);
		} catch (Exception ex) { UI.printErr(ex.toString()); }
	}
	/**
	 * 行テキスト一覧GUIを生成する。
	 * @param pnl このGUIが属するGUIパネル
	 */
	public OxTxtLst(TurtleCanvas pnl) {
		super();
		cname = "OxTxtLst";
		setSelfProp();
		//行テキスト一覧GUIを生成
		panel = pnl;
		vec = new DefaultListModel<String>();
		jlst = new JList<String>(vec);
		spn = new JScrollPane(jlst);
		x = x_org; y = y_org;
		// Default height is twice the base height, so a few lines are visible.
		w = w_org; h = h_org * 2;
		setXY(spn);
		spn.setSize(w, h);
		guiparts = spn;
	}
	/**
	 * Oxのオブジェクトで行テキスト一覧GUIを生成する。
	 * @param p このGUIの親
	 * @param xx X座標
	 * @param yy Y座標
	 * @param ww 幅
	 * @param hh 高さ
	 * @param pnl このGUIが属するGUIパネル
	 */
	public OxTxtLst(OxObject p, int xx, int yy, int ww, int hh, TurtleCanvas pnl) {
		super();
		parent = p;
		cname = "OxTxtLst";
		setSelfProp();
		panel = pnl;
		vec = new DefaultListModel<String>();
		jlst = new JList<String>(vec);
		spn = new JScrollPane(jlst);
		setPosition();
		w = ww; h = hh;
		setXY(spn); spn.setSize(w, h);
		guiparts = spn;
	}
	//GUI共通メソッド
	/**
	 * このGUIを非表示にする。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このオブジェクト
	 */
	public OxObject hide(OxObject ctx, OxObject[] args) {
		setVisible(false);
		spn.setVisible(false);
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
		spn.setVisible(true);
		return this;
	}
	/**
	 * GUIを表示する。
	 */
	public void guiShow() {
		setVisible(true); panel.add(spn);
		panel.addGuiContent(this);
		panel.repaint();
	}
	/**
	 * タイプ名( 「リスト」 ) を返す。
	 * @return タイプ名
	 */
	public String getTypeName() { return UI.getMsg("ListObjName"); }
	/**
	 * 値を表す文字列(テキスト一覧を表す文字列) を返す。
	 * @return テキスト一覧を表す文字列
	 */
	public String getValueStr() { return toString(); }

	//OxTxtLst専用のメソッド
	/**
	 * テキスト一覧を表す文字列を返す。
	 * @return テキスト一覧を表す文字列
	 */
	public String toString() {
		// Joins the lines with single spaces, so ["a", "b"] becomes "a b", and an empty list gives
		// "".
		String r = "";
		for (int i = 0; i < vec.size(); i++) {
			if (i > 0) r = r.concat(" ");
			r = r.concat(vec.get(i).toString());
		}
		return r;
	}
	/**
	 * 行テキスト一覧の位置を移動させる。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject setPos (OxObject ctx, OxObject[] args) {	return setLocation (spn, ctx, args ); }
	/**
	 * 行テキスト一覧の位置を移動させる。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject move(OxObject ctx, OxObject[] args){ return move (spn, ctx, args ); }
	/**
	 * 行テキスト一覧の位置を右に移動させる。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject moveRight(OxObject ctx, OxObject[] args) { return moveRight (spn, ctx, args); }
	/**
	 * 行テキスト一覧の位置を下に移動させる。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject moveDown(OxObject ctx, OxObject[] args) { return moveDown (spn, ctx, args); }
	/**
	 * 行テキスト一覧のサイズを指定する。
	 * @param ctx Oxコンテキスト
	 * @param args v1:幅, v2:高さ
	 * @return このGUI
	 */
	public OxObject setSize(OxObject ctx, OxObject[] args) { return setSize (spn, ctx, args); }
	/**
	 * 行テキスト一覧のフォントサイズを設定する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject setFontSize(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && isToNumber (args[0])) {
			// Changes only the font of the JList; unlike the text field, no font is cached for
			// copies.
			jlst.setFont (new Font( UI.getFontName(), Font.PLAIN, toInt(args[0])));
		}
		return this;
	}
	/**
	 * 行テキスト一覧の背景色を設定する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject fill(OxObject ctx, OxObject[] args) {
		// Colours the scroll pane rather than the list itself; the argument forms match the text
		// field's fill.
		if (args.length == 1 && args[0] instanceof OxColor)
			spn.setBackground(((OxColor)args[0]).getColor());
		else if (args.length == 3 && isToNumber (args[0]) && isToNumber (args[1]) && isToNumber (args[2]))
			spn.setBackground(new Color(toInt(args[0]), toInt(args[1]), toInt(args[2])));
		else if (args.length == 1 && args[0] instanceof OxString)
			spn.setBackground(new OxColor(args[0].toString()).getColor());
		return this;
	}
	/**
	 * 行テキスト一覧の文字色を設定する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject setStrColor(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && args[0] instanceof OxColor)
			spn.setForeground(((OxColor)args[0]).getColor());
		else if (args.length == 3 && isToNumber (args[0]) && isToNumber (args[1]) && isToNumber (args[2]))
			spn.setForeground(new Color(toInt(args[0]), toInt(args[1]), toInt(args[2])));
		else if (args.length == 1 && args[0] instanceof OxString)
			spn.setForeground(new OxColor(args[0].toString()).getColor());
		return this;
	}
	/**
	 * 行テキスト一覧の任意の行の内容をOxStringとして返す。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列 ([n]  n:行番号)
	 * @return 行テキスト一覧の内容
	 */
	public OxObject getText(OxObject ctx, OxObject[] args) {
		// Line numbers start at 1, so n = 1 reads vec.get(0); a number out of range, a non-number
		// or the wrong argument count gives an empty OxString rather than an error.
		if (args.length == 1 && isToNumber (args[0])) {
			int i = toInt(args[0]) - 1;
			if ( i >= 0 && i < vec.size() ) return new OxString (vec.get (i).toString());
		}
		return new OxString("");
	}
	/**
	 * テキスト一覧に文字列を追加する。<br>
	 * 複数の引数を渡すと、引数の個数だけ行が追加される
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列([v1, ... vN]) v1..vN:テキスト一覧に追加される文字列
	 * @return このGUI
	 */
	public OxObject setText (OxObject ctx, OxObject[] args) {
		// Appends and never replaces. An OxArray argument is flattened one level, with its
		// elements added as they are, while other arguments are added as their toString. After
		// each argument the list scrolls to its last line.
		for (int i = 0; i < args.length; i++ ) {
			if (args[i] instanceof OxArray) {
				OxArray ary = (OxArray)args[i];
				for (int j = 0 ; j < ary.value.size(); j++)
					vec.addElement(ary.value.elementAt(j));
			} else
				vec.addElement (args[i].toString());
			jlst.ensureIndexIsVisible (vec.getSize() - 1);
		}
		return this;
	}
	/**
	 * テキスト一覧を空にする。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return このGUI
	 */
	public OxObject clear (OxObject ctx, OxObject[] args) {
		vec.clear();
		// Scrolls back to the top after the model is emptied.
		jlst.ensureIndexIsVisible (0);
		return this;
	}
	//コピー用メソッド
	/**
	 * 行テキスト一覧を生成する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列([v1, ... vN]) v1..vN:追加される文字列
	 * @return 生成した行テキスト一覧
	 */
	public OxObject make(OxObject ctx, OxObject[] args) { return make_sub(this, ctx, args); }
	/**
	 * 行テキスト一覧をコピーして生成する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列([v1, ... vN]) v1..vN:追加される文字列
	 * @return 生成した行テキスト一覧
	 */
	public OxObject copy(OxObject ctx, OxObject[] args) { return make_sub(OxRoot.getRoot(), ctx, args); }
	/**
	 * The parent argument decides both ownership and display: make passes this, so the new list is
	 * always shown, while copy passes the root object and shows the new list only when this one is
	 * visible. The lines come from args, not from this list.
	 */
	OxObject make_sub (OxObject parent, OxObject ctx, OxObject[] args ) {
		OxTxtLst nb = new OxTxtLst(parent, x, y, w, h, panel);
		for (int i = 0; i < args.length; i++ ) {
			if (args[i] instanceof OxArray) {
				OxArray ary = (OxArray)args[i];
				for (int j = 0 ; j < ary.value.size(); j++)
					nb.vec.addElement(ary.value.elementAt(j));
			} else
				nb.vec.addElement (args[i].toString());
			nb.jlst.ensureIndexIsVisible (nb.vec.getSize() - 1); 
		}
		if (parent == this || isVisible()) nb.guiShow();
		return nb;
	}
	/**
	 * 行テキスト一覧のXY座標をx, y変数の値に合わせる。
	 */
	public void resetXY() { setXY(spn); }
	//copy用メソッド
	/**
	 * 行テキスト一覧の状態を保存する。
	 * @return テキスト一覧の状態
	 */
	public RemoteStatus getRemoteStatus() {
		// Only geometry, visibility and style are captured; the lines themselves are not part of
		// the snapshot.
		GuiStatus ret = new GuiStatus();
		ret.x = x; ret.y = y;
		ret.w = w; ret.h = h;
		ret.visible = visible;
		ret.fclr = jlst.getForeground();
		ret.bclr = jlst.getBackground();
		ret.font = jlst.getFont();
		return ret;
	}
	/**
	 * 行テキスト一覧の状態を復元する。
	 * @param rs テキスト一覧の状態
	 */
	public void setRemoteStatus(RemoteStatus rs) {
		GuiStatus s = (GuiStatus)rs;
		x = s.x; y = s.y; w = s.w; h = s.h;
		visible = s.visible;
		setXY(spn); spn.setSize(w, h);
		jlst.setForeground(s.fclr);
		jlst.setBackground(s.bclr);
		jlst.setFont(s.font);
	}
	/**
	 * コピー後にGUIを表示する。
	 * @param f 表示するフレーム
	 */
	public void afterGetcopy(UI f) {
		// Re-attaches the existing scroll pane to the panel of the receiving frame.
		panel = f.getPanel();
		guiShow();
	}
}
