/*
 * A melody written as note letters (alias "melody"): melody! "cdefg" make. c d e f g a b are the
 * notes of octave 4 (c = 60), # raises the note before it a semitone, r is a rest, > and < move
 * the following notes an octave up or down. Each note or rest is a quarter note; other characters
 * are skipped.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.sound.midi.Sequencer;

public class OxMelody extends OxMelodyCommon {
  private static final long serialVersionUID = -2186343753330284599L;
  /** Semitones above c of the letters c d e f g a b; a blank is never a note. */
  static final String LETTERS = "c d ef g a b";

  static{
    try{
      HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
      methstab.put("OxMelody",m);
      CmdAlias.set(OxMelody.class,"melody",m);
    }
    catch(Exception ex){UI.printErr(ex.toString());};
  }

  /** コンストラクタ (空のメロディ) */
  public OxMelody(){
    cname = "OxMelody";
    setSelfProp();
  }

  /**
   * Resets the melody state shared between runs: the sequencer's current sequence. A melody still
   * sounding from the previous run is stopped, so a new run starts silent.
   */
  public static void init(){
    Sequencer s = Synth.getSequencer();
    // A stopped sequence sends no end of track.
    if (s != null && s.isOpen() && s.isRunning()) { s.stop(); Synth.ended = true; }
  }

  /** 名前を文字列で返す */
  public String getTypeName(){return UI.getMsg("MelodyObjName");}
  /** 中身を文字列で返す */
  public String getValueStr(){return "";}
  /** 印刷用文字列 */
  public String toString(){return "[melody]";}

  /** 文字列からメロディを作る */
  public OxObject make(OxObject ctx,OxObject[] args){
    if (args.length<1) return OxUndef.getUndef();
    OxMelody m = new OxMelody();
    m.parent = this;
    int octave = 0;
    for (char c : args[0].toString().toCharArray()){
      int k = c==' ' ? -1 : LETTERS.indexOf(c);
      if (k>=0) m.addNote(60 + 12*octave + k);
      else if (c=='r') m.addNote(REST);
      else if (c=='>') octave++;
      else if (c=='<') octave--;
      else if (c=='#' && m.notes.size()>0){
        int[] last = m.notes.get(m.notes.size()-1);
        if (last[0]!=REST) last[0]++;
      }
    }
    return m;
  }
}
