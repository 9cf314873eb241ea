/*
 * Shared base for melodies: a list of notes, each a MIDI key (or a rest) and a length in ticks,
 * where Synth.quot ticks make a quarter note. inst is the instrument the melody was last set on;
 * it supplies the channel, program and velocity when the melody is played for it.
 */
package o3;

import java.util.ArrayList;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public abstract class OxMelodyCommon extends OxObject {
  private static final long serialVersionUID = -7437681982504119876L;
  /** Key of a rest. */
  static final int REST = -1;

  /** The notes in order, each {key, length in ticks}. */
  ArrayList<int[]> notes = new ArrayList<int[]>();
  /** The instrument this melody was last set on, or null. */
  OxInstrumentCommon inst;

  /** Appends a quarter note (or a quarter rest when key is REST). */
  void addNote(int key) {
    notes.add(new int[]{key, Synth.quot});
  }

  /** Plays this melody on the instrument it was set on, as an instrument plays itself. */
  public OxObject play(OxObject ctx, OxObject[] args) {
    Synth.getSynth().play(this, new OxObject[]{this});
    return this;
  }

  public OxObject playWait(OxObject ctx, OxObject[] args) {
    Synth.getSynth().playWait();
    return this;
  }

  public OxMelodyInstrument getInstrumentObj() {
    return inst instanceof OxMelodyInstrument ? (OxMelodyInstrument)inst : null;
  }

  /** Writes the notes as NOTE_ON/NOTE_OFF pairs on channel chan, from tick 0. */
  public void setTrackMelody(Track trk, int chan, int prog) {
    int vel = inst == null ? 95 : inst.velocity;
    long tick = 0;
    try {
      for (int[] n : notes) {
        if (n[0] != REST) {
          trk.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, chan, n[0], vel), tick));
          trk.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, chan, n[0], 0), tick + n[1]));
        }
        tick += n[1];
      }
      // The track ends after the last note's length, so a trailing rest still takes its time.
      trk.add(new MidiEvent(new MetaMessage(0x2F, new byte[0], 0), tick));
    } catch(Exception e) {
      UI.printErr(UI.getMsg("ErrorPlay"));
    }
  }

  /** Writes the program change and the notes of melody for the instrument it was set on. */
  public void setTrackPlayMelody(OxMelodyCommon melody, Track trk) {
    OxInstrumentCommon i = melody.inst;
    if (i == null) return;
    i.setProgram(trk);
    melody.setTrackMelody(trk, i.getChannel(), i.getProgram());
  }
}
