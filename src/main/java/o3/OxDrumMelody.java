/*
 * A drum pattern written as letters (alias "drumMelody"): drumMelody! "b-s-" make. b is the bass
 * drum (36), s the snare (38), h the closed hi-hat (42) and - a rest; each is a quarter note and
 * other characters are skipped. It plays on the drum instrument it was set on.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

public class OxDrumMelody extends OxMelodyCommon {
  private static final long serialVersionUID = 1604733518604137699L;

  static{
    try{
      HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
      methstab.put("OxDrumMelody",m);
      CmdAlias.set(OxDrumMelody.class,"drumMelody",m);
    }
    catch(Exception ex){UI.printErr(ex.toString());};
  }

  /** コンストラクタ (空のパターン) */
  public OxDrumMelody(){
    cname = "OxDrumMelody";
    setSelfProp();
  }

  /** 名前を文字列で返す */
  public String getTypeName(){return UI.getMsg("DrumMelodyObjName");}
  /** 中身を文字列で返す */
  public String getValueStr(){return "";}
  /** 印刷用文字列 */
  public String toString(){return "[drumMelody]";}

  public OxDrumInstrument getDrumInstrumentObj(){
    return inst instanceof OxDrumInstrument ? (OxDrumInstrument)inst : null;
  }

  /** 文字列からドラムパターンを作る */
  public OxObject make(OxObject ctx,OxObject[] args){
    if (args.length<1) return OxUndef.getUndef();
    OxDrumMelody m = new OxDrumMelody();
    m.parent = this;
    for (char c : args[0].toString().toCharArray()){
      if (c=='b') m.addNote(36);
      else if (c=='s') m.addNote(38);
      else if (c=='h') m.addNote(42);
      else if (c=='-') m.addNote(REST);
    }
    return m;
  }
}
