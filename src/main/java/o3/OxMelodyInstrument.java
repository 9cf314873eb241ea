/*
 * A melody instrument (alias "instrument"): instrument! 41 make takes a GM program number (kept
 * as given, between 1 and 127) and the next free MIDI channel, skipping the drum channel 9, and
 * registers itself with the Synth. The prototype keeps program 0, so its play plays every
 * instrument made; a made instrument plays only itself. set gives it its melody.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.sound.midi.Track;

public class OxMelodyInstrument extends OxInstrumentCommon {
  private static final long serialVersionUID = -2673727483778590501L;
  OxMelodyCommon melody;

  static{
    try{
      HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
      methstab.put("OxMelodyInstrument",m);
      CmdAlias.set(OxMelodyInstrument.class,"instrument",m);
    }
    catch(Exception ex){UI.printErr(ex.toString());};
  }

  /** コンストラクタ (プロトタイプ: プログラム0, 登録しない) */
  public OxMelodyInstrument(){
    cname = "OxMelodyInstrument";
    setSelfProp();
  }

  /** 名前を文字列で返す */
  public String getTypeName(){return UI.getMsg("InstrumentObjName");}
  /** 中身を文字列で返す */
  public String getValueStr(){return "";}
  /** 印刷用文字列 */
  public String toString(){return "[instrument]";}

  /** 楽器を作る */
  public OxObject make(OxObject ctx,OxObject[] args){
    OxMelodyInstrument p = new OxMelodyInstrument();
    p.parent = this;
    p.prog = args.length>=1 && isToNumber(args[0]) ? Math.max(1, Math.min(127, toInt(args[0]))) : 1;
    // Channels are handed out from 0 in order, skipping 9; past 15 they share channel 15.
    if (last_chan==9) last_chan++;
    p.chan = Math.min(last_chan++, 15);
    Synth.getSynth().addMelodyInst(p);
    return p;
  }

  /** メロディを設定 */
  public OxObject set(OxObject ctx,OxObject[] args){
    if (args.length>=1 && args[0] instanceof OxMelodyCommon){
      melody = (OxMelodyCommon)args[0];
      melody.inst = this;
      return this;
    }
    return OxUndef.getUndef();
  }

  public OxMelodyCommon getMelodyObj(){
    return melody;
  }

  void setTrackPlayMelody(OxInstrumentCommon instrument, Track track){
    setProgram(track);
    if (melody!=null) melody.setTrackMelody(track, chan, prog);
  }
}
