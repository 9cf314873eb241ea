/*
 * Shared base for script instruments that play through the Synth singleton, using MIDI channel
 * chan, program prog and velocity. Subclasses supply the type strings and setTrackPlayMelody.
 */
package o3;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public abstract class OxInstrumentCommon extends OxObject {
  private static final long serialVersionUID = -2203301478391898676L;

  String progStr;
  int prog, velocity=95, chan=0;
  static int last_chan = 0;

  public abstract String getTypeName();
  public abstract String getValueStr();
  public abstract String toString();
  abstract void setTrackPlayMelody(OxInstrumentCommon instrument, Track track);

  public OxObject play(OxObject ctx, OxObject[] args){
    // Program 0 plays the synth's current content; any other program passes this instrument as the
    // argument.
    if(prog==0)
      Synth.getSynth().play();
    else
      Synth.getSynth().play(this, new OxObject[]{this});
    return this;
  }

  public OxObject playWait(OxObject ctx, OxObject[] args){
    Synth.getSynth().playWait();
    return this;
  }
  
  public void setProgram(Track trk) {
    ShortMessage msg=new ShortMessage();
    try {
      // The program change sits at tick 0, so the instrument is selected before any notes. If
      // setMessage fails, the error is reported and no event is added.
      msg.setMessage(ShortMessage.PROGRAM_CHANGE,  chan,  prog, 0);
    } catch(Exception e) {
      UI.printErr(UI.getMsg("ErrorPlay"));
      return;
    }
    trk.add(new MidiEvent(msg,0L));
  }
  
  public int getProgram() {
    return prog;
  }
  
  public int getChannel() {
    return chan;
  }
  
  public static void clearChannel() {
    last_chan = 0;
  }
}
