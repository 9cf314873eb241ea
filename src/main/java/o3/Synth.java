/*
 * Drives MIDI playback through static state shared by every instance: one sequencer, an optional
 * software synthesizer or external output device, the current sequence, and the lists of
 * registered instruments and melodies. setSynth connects the sequencer either to the external
 * device chosen in the editor panel or to the default synthesizer loaded with a soundbank file,
 * and clears canUse if that fails. The play methods build a fresh sequence with one track per
 * melody or instrument, wait for a previous run to finish ending, and start the sequencer at the
 * given or default tempo. playWait then blocks until playback stops, getSynth creates the shared
 * instance lazily, and term closes the devices.
 */
package o3;

import java.io.File;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;

public class Synth {
  /**
   * Ticks per quarter note, used as the sequence resolution.
   */
  static final int quot = 384;
  static final int oct = 192;
  static float defaultBPM = 176f;
  static Synth defaultSynth = null;
  static Sequencer seqr = null;
  static Synthesizer synth = null;
  static Sequence seq = null;
  static MidiDevice dev = null;
  /**
   * Cleared by a failed setup and reported by checkSynth; nothing in this class sets it back to
   * true.
   */
  static boolean canUse = true;
  static Vector instList = new Vector ();
  static Vector melodyList = new Vector ();
  static final int playWait = 0;
  /** False from a start until the sequencer has finished ending the sequence or was stopped. */
  static volatile boolean ended = true;

  public Synth () {
    setSynth ();
  }

  public static Sequencer getSequencer () {
    return seqr;
  }

  public static void setSynth () {
    ended = true;
    try {
      // Closing the previous device first lets a new selection replace it when setup runs again.
      if (dev != null) dev.close ();
      dev = getMidi ();
      if (dev != null) { // MIDI-OUT機器がある場合
        dev.open ();
        // The sequencer is requested without its default synthesizer attached, so notes go only to
        // the external device.
        seqr = MidiSystem.getSequencer (false);
        seqr.open ();
        // Meta event type 47 is MIDI end of track; it marks the sequence as fully ended for
        // waitEnded.
        seqr.addMetaEventListener (m -> { if (m.getType () == 47) ended = true; });
        seqr.getTransmitter ().setReceiver (dev.getReceiver ());
      }
      else { // MIDI-OUT機器がない場合
        seqr = MidiSystem.getSequencer ();
        seqr.open ();
        seqr.addMetaEventListener (m -> { if (m.getType () == 47) ended = true; });
        synth = MidiSystem.getSynthesizer ();
        synth.open ();
        seqr.getTransmitter ().setReceiver (synth.getReceiver ());
        synth.unloadAllInstruments (synth.getDefaultSoundbank ());
        // The default soundbank's instruments are unloaded before the soundbank from
        // lib/FluidR3_GM.sf2 is loaded; if that load throws, canUse is cleared.
        synth.loadAllInstruments (MidiSystem.getSoundbank (new File ("lib/FluidR3_GM.sf2")));
      }
    }
    catch (Exception e) {
      canUse = false;
    }
  }

  static MidiDevice getMidi () {
    MidiDevice dev = null;
    MidiDevice.Info[] info = MidiSystem.getMidiDeviceInfo ();
    int midinum = UI.defaultmain.getEditorPanel ().getSelectedMidi ();
    try {
      // Synthesezerがついているsequencer(Gervillなど)か
      // InputがついていてOutputのないデバイスを判断する
      if (midinum == 0) return dev;
      int cnt = 0;
      for (int i = 0; i < info.length; i ++) {
        dev = MidiSystem.getMidiDevice (info[i]);
        if (isExternal (dev)) {
          cnt ++;
          // Selection numbers count external devices from 1, matching getMIDIlist where index 0 is
          // the placeholder; selection 2 is the second external device in the system's order.
          if (cnt == midinum) {
            return dev;
          }
        }
      }
    }
    catch (Exception e) {
    }
    return null;
  }

  static Vector<String> getMIDIlist () {
    MidiDevice.Info[] info = MidiSystem.getMidiDeviceInfo ();
    MidiDevice dev = null;
    Vector<String> v = new Vector<String> ();
    v.add ("----------");
    try {
      for (int i = 0; i < info.length; i ++) {
        dev = MidiSystem.getMidiDevice (info[i]);
        if (isExternal (dev)) {
          v.add (info[i].getName () + " (" + info[i].getDescription () + " / " + info[i].getVendor () + ")");
        }
      }
      return v;
    }
    catch (Exception e) {
    }
    return v;
  }
  
  static int countMIDI () {
    MidiDevice.Info[] info = MidiSystem.getMidiDeviceInfo ();
    MidiDevice dev = null;
    int cnt = 0;
    try {
      for (int i = 0; i < info.length; i ++) {
        dev = MidiSystem.getMidiDevice (info[i]);
        if (isExternal (dev)) {
          cnt ++;
        }
      }
      return cnt;
    }
    catch (Exception e) {
    }
    return cnt;
  }

  static boolean isExternal (MidiDevice dev) {
    try {
      if (dev instanceof Sequencer || dev instanceof Synthesizer) {
        return false;
      }
      // An external output must accept receivers (a maximum of -1 means unlimited) and offer no
      // transmitters; a device whose checks throw counts as external.
      if (dev.getMaxReceivers () == 0 || dev.getMaxTransmitters () != 0) {
        return false;
      }
    }
    catch (Exception e) {
    }
    return true;
  }

  public boolean getCanUse () {
    return canUse;
  }

  public void play (OxObject ctx, OxObject[] args) {
    try {
      seq = new Sequence (Sequence.PPQ, quot);
      // Melody演奏のときはArgs[0]がメロディオブジェクト, Drum演奏はドラムインストオブジェクトが渡される
      if (args.length == 1 && args[0] instanceof OxDrumMelody) {
        OxDrumMelody d = (OxDrumMelody)args[0];
        Track trk = seq.createTrack ();
        OxDrumInstrument dinst = d.getDrumInstrumentObj ();
        dinst.setProgram (trk);
	if (d != null) d.setTrackMelody (trk, dinst.getChannel (), dinst.getProgram ());
      }
      else if (args.length == 1 && args[0] instanceof OxDrumInstrument) {
        OxDrumInstrument dinst = (OxDrumInstrument)args[0];
        Track trk = seq.createTrack ();
        dinst.setProgram (trk);
	OxDrumMelody d = dinst.getDrumMelodyObj ();
        if (d != null) d.setTrackMelody (trk, dinst.getChannel (), dinst.getProgram ());
      }
      else if (args.length == 1 && args[0] instanceof OxMelodyCommon) {
        OxMelodyCommon m = (OxMelodyCommon)args[0];
        Track trk = seq.createTrack ();
        OxMelodyInstrument inst = m.getInstrumentObj ();
	inst.setProgram (trk);
	if (m != null) m.setTrackMelody (trk, inst.getChannel (), inst.getProgram ());
      }
      else if (args.length == 1 && args[0] instanceof OxMelodyInstrument) {
        OxMelodyInstrument inst = (OxMelodyInstrument)args[0];
        Track trk = seq.createTrack ();
	inst.setProgram (trk);
	OxMelodyCommon m = inst.getMelodyObj ();
	if (m != null) m.setTrackMelody (trk, inst.getChannel (), inst.getProgram ());
      }
      // The sequence is set only after waitEnded returns, and ended is cleared just before start
      // so that the end-of-track listener can set it again.
      waitEnded ();
      seqr.setSequence (seq);
      seqr.setTempoInBPM (defaultBPM);
      ended = false;
      seqr.start ();
    }
    catch (Exception e) {
      UI.printErr (UI.getMsg ("ErrorPlay"));
    }
  }

  public void play () {
    // Plays all registered instruments with no extra melodies; a tempo of 0 selects the default.
    play (instList, new Vector (), 0);
  }

  public void play (Vector iList, Vector mList, float tempo) {
    try {
      seq = new Sequence (Sequence.PPQ, quot);
      for (int i = 0; i < iList.size (); i ++) {
        OxInstrumentCommon inst = (OxInstrumentCommon)iList.get (i);
	Track trk = seq.createTrack ();
	inst.setTrackPlayMelody (inst, trk);
      }
      for (int i = 0; i < mList.size (); i ++) {
        OxMelodyCommon melody = (OxMelodyCommon)mList.get (i);
	Track trk = seq.createTrack ();
	melody.setTrackPlayMelody (melody, trk);
      }
      // Non-positive tempos fall back to defaultBPM, which is 176.
      if (tempo <= 0) tempo = defaultBPM;
      waitEnded ();
      seqr.setSequence (seq);
      seqr.setTempoInBPM (tempo);
      ended = false;
      seqr.start ();
    }
    catch (Exception e) {
      UI.printErr (UI.getMsg ("ErrorPlay"));
    }
  }

  /**
   * Waits while the sequencer is still ending a sequence that ran out: it sends end of track once
   * it has put that sequence's end as the position, which would otherwise become a new one's.
   */
  static void waitEnded () {
    // The wait ends as soon as the end-of-track event arrives or the sequencer is running again;
    // it polls every millisecond.
    while (! ended && ! seqr.isRunning ()) {
      try {
        Thread.sleep (1);
      }
      catch (Exception e) {
      }
    }
  }

  public void playWait () {
    // Blocks the caller until the sequencer stops, and returns at once if nothing is playing.
    while (seqr.isRunning ()) {
      try {
        Thread.sleep (20); // 20 ms ごと
      }
      catch (Exception e) {
      }
    }
  }

  public void addMelodyInst (OxMelodyInstrument inst) {
    instList.add (inst);
  }

  public void delMelodyInst (OxMelodyInstrument inst) {
    instList.remove (inst);
  }

  public void delAllMelodyInst () {
    // Drum instruments share instList, so only melody instruments are removed here.
    instList.removeIf (i -> i instanceof OxMelodyInstrument);
  }

  public void addDrumInst (OxDrumInstrument inst) {
    instList.add (inst);
  }

  public void delDrumInst (OxDrumInstrument inst) {
    instList.remove (inst);
  }

  public void delAllDrumInst () {
    instList.removeIf (i -> i instanceof OxDrumInstrument);
  }

  public static int getQuot () {
    return quot;
  }

  public static void checkSynth () {
    if (! canUse) UI.printErr (UI.getMsg ("ErrorSynthInit"));
  }

  public static Synth getSynth () {
    if (defaultSynth == null) {
      defaultSynth = new Synth ();
      checkSynth ();
    }
    return defaultSynth;
  }

  public static void init () {
    instList.clear ();
    melodyList.clear ();
    // Also resets the instrument channel assignments and the melody state kept in those classes.
    OxInstrumentCommon.clearChannel ();
    OxMelody.init ();
  }

  public static void term () {
    try {
      if (dev != null) dev.close ();
      if (synth != null) {
        synth.getReceiver ().close ();
        synth.close ();
      }
      if (seqr != null) {
        seqr.getTransmitter ().close ();
        seqr.close ();
      }
    }
    catch (Exception e) {
    }
    // Clearing the instance makes the next getSynth build a new one, which sets the devices up
    // again.
    defaultSynth = null;
  }
}
