/*
 * Acts as the script's true value: the methods on it decide whether a given block runs. The static
 * block registers the alias "true" with the base method table. Each method runs its block with no
 * arguments when the first argument is an OxBlock, and returns undef otherwise.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OxTrue extends OxObject{
  static final private long serialVersionUID = -4059279513745436356L;

  static{
    try{
      HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
      methstab.put("OxTrue",m);
      CmdAlias.set(OxTrue.class,"true",m);
    }
    catch(Exception ex){UI.printErr(ex.toString());};
  }
  /** コンストラクタ */
  public OxTrue(){
		cname = "OxTrue";
		setSelfProp();
  }
  /** 名前を文字列で返す */
  public String getTypeName(){return "True";}
	/** 中身を文字列で返す */
  public String getValueStr(){return "";}
  /** 印刷用文字列 */
  public String toString(){return "*true*";}

  /** trueのときの実行ブロックを実行 */
  public OxObject execute(OxObject ctx,OxObject[] args){
    if (args.length >= 1 && args[0] instanceof OxBlock)
      return ((OxBlock)args[0]).execute(null,new OxObject[0]);
    else
      return OxUndef.getUndef();
  }
  /** 前のif文がfalseだったときのみ実行されるブロック */
  public OxObject do_else(OxObject ctx,OxObject[] args){
    if (args.length >= 1 && args[0] instanceof OxBlock)
      return new OxDone(((OxBlock)args[0]).execute(null,new OxObject[0]));
    else
      return OxUndef.getUndef();
  }
  /** 前のif文がtrueだったときのみ実行されるブロック */
  public OxObject do_then(OxObject ctx,OxObject[] args){
    if (args.length >= 1 && args[0] instanceof OxBlock)
      return ((OxBlock)args[0]).do_then(ctx,new OxObject[0]);
    else
      return OxUndef.getUndef();
  }
}
