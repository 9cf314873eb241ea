/*
 * Represents the undefined value of Ox scripts, which is used for things such as unknown names.
 * getUndef() hands out a shared instance, while getUndef(name) builds a fresh one that remembers
 * which name was not found. The comparison methods registered here let scripts compare an
 * undefined value without failing: ordering comparisons are always false, and equality holds only
 * between undefined values.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 未定義オブジェクトを表す。<br>
 * 未定義変数にアクセスした際などに使われる。
 */
	public class OxUndef extends OxObject {
	private static final long serialVersionUID = 1262192813683649881L;
	/**
	 * Shared instance returned by getUndef(); getNewUndef swaps in a fresh one, and holders of the
	 * old one keep it.
	 */
	static OxUndef undef = new OxUndef ();
	String notFoundName;
	/**
	 * OxUndefの静的なメンバを定義するイニシャライザ
	 */
	static {
		try {
			methstab.put("OxUndef", (HashMap<String,Method>)methstab.get("OxObject").clone());
			HashMap<String,Method> m = methstab.get("OxUndef");
			m.put("gt", OxUndef.class.getMethod("gt", margs));
			m.put("lt", OxUndef.class.getMethod("lt", margs));
			m.put("ge", OxUndef.class.getMethod("ge", margs));
			m.put("le", OxUndef.class.getMethod("le", margs));
			m.put("eq", OxUndef.class.getMethod("eq", margs));
			m.put("ne", OxUndef.class.getMethod("ne", margs));
			CmdAlias.set(OxUndef.class, "undef", m);
		} catch (Exception ex) { UI.printErr(ex.toString()); }
	}
	/**
	 * OxUndefのコンストラクタ
	 */
	private OxUndef () {
		// The shared and no-argument instances have a null notFoundName.
		this (null);
	}
	private OxUndef (String name) {
		super();
		cname = "OxUndef";
		setSelfProp();
		notFoundName = name;
	}
	/**
	 * 見つからなかった名前を持つOxUndefのインスタンスを生成して返す。
	 * @param name 見つからなかった名前
	 * @return 生成したOxUndefインスタンス
	 */
	public static OxUndef getUndef (String name) { return new OxUndef (name); }
	public static OxUndef getUndef () { return undef; }
	public static OxUndef getNewUndef () { undef = new OxUndef (); return undef; }
	public static boolean isUndef(OxObject o) { return o instanceof OxUndef; }
	/**
	 * タイプ名( 「未定義」 ) を返す。
	 * @return タイプ名
	 */
	public String getTypeName() { return UI.msgRsc.getString("UndefObjName"); }
	/**
	 * 値を表す文字列(空文字列) を返す。
	 * @return 空文字列
	 */
	public String getValueStr() { return ""; }
	/**
	 * 内容を表す文字列を返す。
	 * @return 内容を表す文字列
	 */
	public String toString() { return "[undef]"; }
	
	//OxUndefに対して処理できるメソッド
	/**
	 * 常に false
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return 比較結果
	 */
	public OxObject gt(OxObject ctx, OxObject[] args) { return new OxBoolean( false ); }
	/**
	 * 常に false
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return 比較結果
	 */
	public OxObject lt(OxObject ctx, OxObject[] args) { return new OxBoolean( false ); }
	/**
	 * 常に false
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return 比較結果
	 */
	public OxObject ge(OxObject ctx, OxObject[] args) { return new OxBoolean( false ); }
	/**
	 * 常に false
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return 比較結果
	 */
	public OxObject le(OxObject ctx, OxObject[] args) { return new OxBoolean( false ); }
	/**
	 * OxUndef同士は true
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return 比較結果
	 */
	public OxObject eq(OxObject ctx, OxObject[] args) {
		// True only for exactly one argument that is itself undefined; no arguments or several
		// arguments give false.
		if ( args.length == 1 && args[0] instanceof OxUndef )
			return new OxBoolean( true );
		else
			return new OxBoolean (false );
	}
	/**
	 * OxUndef同士は false
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列
	 * @return 比較結果
	 */
	public OxObject ne(OxObject ctx, OxObject[] args) {
		// True only for exactly one argument that is defined; with zero or several arguments it is
		// false, just like eq, so ne is not always the negation of eq.
		if ( args.length == 1 && !(args[0] instanceof OxUndef ))
			return new OxBoolean( true );
		else
			return new OxBoolean ( false );
	}
	/**
	 * Returns null for the shared instance and for instances from getNewUndef.
	 */
	public String getNotFoundName() {
		return notFoundName;
	}
}
