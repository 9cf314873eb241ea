/*
 * The drums (alias "drum"): always on MIDI channel 9. drum! make makes a drum set with program 1
 * and registers it with the Synth; the prototype keeps program 0, so its play plays every
 * instrument made. set gives it its drum pattern.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.sound.midi.Track;

public class OxDrumInstrument extends OxInstrumentCommon {
  private static final long serialVersionUID = 7879425977762057015L;
  OxDrumMelody melody;

  static{
    try{
      HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
      methstab.put("OxDrumInstrument",m);
      CmdAlias.set(OxDrumInstrument.class,"drum",m);
    }
    catch(Exception ex){UI.printErr(ex.toString());};
  }

  /** コンストラクタ (プロトタイプ: プログラム0, 登録しない) */
  public OxDrumInstrument(){
    cname = "OxDrumInstrument";
    setSelfProp();
    chan = 9;
  }

  /** 名前を文字列で返す */
  public String getTypeName(){return UI.getMsg("DrumObjName");}
  /** 中身を文字列で返す */
  public String getValueStr(){return "";}
  /** 印刷用文字列 */
  public String toString(){return "[drum]";}

  /** ドラムを作る */
  public OxObject make(OxObject ctx,OxObject[] args){
    OxDrumInstrument d = new OxDrumInstrument();
    d.parent = this;
    d.prog = 1;
    Synth.getSynth().addDrumInst(d);
    return d;
  }

  /** ドラムパターンを設定 */
  public OxObject set(OxObject ctx,OxObject[] args){
    if (args.length>=1 && args[0] instanceof OxDrumMelody){
      melody = (OxDrumMelody)args[0];
      melody.inst = this;
      return this;
    }
    return OxUndef.getUndef();
  }

  public OxDrumMelody getDrumMelodyObj(){
    return melody;
  }

  void setTrackPlayMelody(OxInstrumentCommon instrument, Track track){
    setProgram(track);
    if (melody!=null) melody.setTrackMelody(track, chan, prog);
  }
}
