/*
 * Holds a half-open numeric range from init toward limit, moving by step, and runs a script block
 * once for each value in it. exec passes each value to the block as an OxNumber and returns the
 * block's last result, or the undefined value when nothing ran.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OxUpto extends OxObject {
	private static final long serialVersionUID = -4112175588980869132L;
	double init, limit, step;
	/**
	 * OxUptoの静的なメンバを定義するイニシャライザ
	 */
	static {
		try {
			methstab.put("OxUpto", (HashMap<String,Method>)methstab.get("OxObject").clone());
			HashMap<String,Method> m = methstab.get("OxUpto");
			CmdAlias.set(OxUpto.class, "upto", m);
		} catch (Exception ex) { UI.printErr(ex.toString()); }
	}

	/**
	 * 初期値、終了値、刻み幅で表される区間のオブジェクトのコンストラクタ。<br>
	 * @param initValue 初期値
	 * @param limitValue 終了値(この値そのものは含まれない)
	 * @param stepValue 刻み幅
	 */
	public OxUpto(double initValue, double limitValue, double stepValue) {
		super();
		cname = "OxUpto";
		setSelfProp();
		init = initValue;
		limit = limitValue;
		step = stepValue;
	}

	/**
	 * タイプ名( 「Upto」 ) を返す。
	 * @return タイプ名
	 */
	public String getTypeName() { return "Upto"; }
	/**
	 * 値を表す文字列(空文字列) を返す。
	 * @return 空文字列
	 */
	public String getValueStr() { return ""; }
	
	/**
	 * 内容を表す文字列を返す。
	 * @return 内容を表す文字列
	 */
	public String toString() { return "[upto]"; }

	/**
	 * 初期値から刻み幅ずつ変化させた各値を引数として、ブロックを繰り返し実行する。
	 * @param ctx Oxコンテキスト
	 * @param args 引数の配列([b]) b:実行するブロック
	 * @return 最後に実行したブロックの結果
	 */
	public OxObject exec (OxObject ctx, OxObject[] args ) {
		OxObject ret = OxUndef.getUndef();
		if ( args.length >= 1 && args[0] instanceof OxBlock ) {
			double i = init;
			// With a positive step it counts up while below limit, so 1, 4, 1 gives 1, 2 and 3.
			// With a negative step it counts down while above limit, so 5, 2, -1 gives 5, 4 and 3.
			// A step of 0 runs nothing. Values are summed as doubles, so fractional steps can
			// drift.
			if ( step > 0 ) {
				while (i < limit) {
					// The block runs with a null context and gets the current value as its only
					// argument.
					ret = ((OxBlock)args[0]).execute(null, new OxObject[] { new OxNumber(i)});
					i += step;
				}
			} else if ( step < 0 ) {
				while (i > limit) {
					ret = ((OxBlock)args[0]).execute(null, new OxObject[] { new OxNumber(i)});
					i += step;
				}
			}
			return ret;
		} else
			return OxUndef.getUndef();
	}
}
