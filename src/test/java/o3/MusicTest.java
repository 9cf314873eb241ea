/*
 * Plays melodies and drum patterns from programs through the console MIDI stub and checks the note
 * lines it prints, along with how note letters become keys and how instruments get channels and
 * programs. Before all tests the stub is selected in the editor's MIDI device list and applied
 * with Synth.setSynth; afterwards the earlier selection is restored and applied again. notesOn
 * turns printed lines into per-channel key lists, and keys reads a melody variable's stored notes
 * straight from the root object.
 */
package o3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MusicTest {
  /**
   * The editor's MIDI list and its selection before the tests, put back by restoreChoice; null
   * means no list existed.
   */
  static JList<String> oldList;
  static int oldIndex;

  /** Chooses the console MIDI device as the MIDI dialog and its OK button do. */
  @BeforeAll
  static void chooseStub() throws Exception {
    OxRun.start();
    SwingUtilities.invokeAndWait(() -> {
      EditorPanel ep = UI.defaultmain.editorPanel;
      oldList = ep.lstMidi;
      oldIndex = oldList == null ? -1 : oldList.getSelectedIndex();
      // Without an existing list one is built from Synth.getMIDIlist.
      JList<String> l = oldList != null ? oldList : new JList<String>(Synth.getMIDIlist());
      ep.lstMidi = l;
      for (int i = 0; i < l.getModel().getSize(); i++)
        if (l.getModel().getElementAt(i).startsWith("Console MIDI Out")) l.setSelectedIndex(i);
      // The stub must be found, and at an index above 0.
      assertTrue(l.getSelectedIndex() > 0, "stub device listed");
      // Applies the selection to Synth, the step the dialog's OK button takes.
      Synth.setSynth();
    });
  }

  @AfterAll
  static void restoreChoice() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // A list built here is dropped again, leaving the editor without one as before.
      if (oldList == null) UI.defaultmain.editorPanel.lstMidi = null;
      else oldList.setSelectedIndex(oldIndex);
      Synth.setSynth();
    });
  }

  /** The keys switched on per channel, in order, from the stub's lines. */
  static List<List<Integer>> notesOn(String out) {
    List<List<Integer>> ch = new ArrayList<>();
    for (int i = 0; i < 16; i++) ch.add(new ArrayList<>());
    // Only on lines count; the stub prints a note-on with velocity 0 as off, so those are left out
    // as well.
    Matcher m = Pattern.compile("midi ch(\\d+) on (\\d+)").matcher(out);
    while (m.find()) ch.get(Integer.parseInt(m.group(1))).add(Integer.parseInt(m.group(2)));
    return ch;
  }

  static List<Integer> keys(String var) {
    List<Integer> k = new ArrayList<>();
    // Each stored note is a pair of key and length, and every note in these tests must have the
    // default length Synth.quot.
    for (int[] n : ((OxMelodyCommon) OxRoot.getRoot().getProp(var)).notes) {
      assertEquals(Synth.quot, n[1]);
      k.add(n[0]);
    }
    return k;
  }

  @Test
  void instrumentsAndDrumsPlayThroughTheChosenDevice() throws Exception {
    String[] parts = OxRun.run(String.join("\n",
        "p = instrument! 1 make.",
        "p! (melody! \"cdefg\" make) set.",
        "p! play.",
        "p! playWait.",
        "console! \"--\" puts.",
        "d = drum! make.",
        "d! (drumMelody! \"b-s-\" make) set.",
        "d! play.",
        "d! playWait.",
        "console! \"--\" puts.",
        "instrument! play.",
        "instrument! playWait.")).split("--\n");
    // The two -- lines split the output into the instrument, drum and class-wide play parts.
    assertEquals(3, parts.length, String.join("|", parts));
    assertTrue(parts[0].contains("midi ch0 program 1\nmidi ch0 on 60\n"), parts[0]);
    // cdefg gives keys 60, 62, 64, 65, 67 on channel 0, the first made instrument.
    assertEquals(List.of(60, 62, 64, 65, 67), notesOn(parts[0]).get(0));
    assertTrue(parts[0].contains("midi ch0 off 67"), parts[0]);
    assertTrue(parts[1].contains("midi ch9 program 1\n"), parts[1]);
    // In b-s- the dashes give no note-ons, leaving 36 and 38 on drum channel 9.
    assertEquals(List.of(36, 38), notesOn(parts[1]).get(9));
    assertEquals(List.of(), notesOn(parts[1]).get(0));
    // Sent to the class, play and playWait play every made instrument, so both channels sound
    // again.
    List<List<Integer>> all = notesOn(parts[2]);
    assertEquals(List.of(60, 62, 64, 65, 67), all.get(0));
    assertEquals(List.of(36, 38), all.get(9));
    assertEquals("", OxRun.lastErr);
  }

  @Test
  void melodiesPlayThemselvesAndStopEndsTheMusic() throws Exception {
    String[] parts = OxRun.run(String.join("\n",
        "p = instrument! 1 make.",
        "m = melody! \"ceg\" make.",
        "p! m set.",
        "m! play.",
        "m! playWait.",
        "console! \"--\" puts.",
        "d = drum! make.",
        "dm = drumMelody! \"bs\" make.",
        "d! dm set.",
        "dm! play.",
        "dm! playWait.",
        "console! \"--\" puts.",
        "(melody! \"c\" make)! play.",
        "console! \"on\" puts.")).split("--\n");
    assertTrue(parts[0].contains("midi ch0 program 1\nmidi ch0 on 60\n"), parts[0]);
    assertEquals(List.of(60, 64, 67), notesOn(parts[0]).get(0));
    assertEquals(List.of(36, 38), notesOn(parts[1]).get(9));
    // A melody set on no instrument cannot play: the error is reported but the run goes on to
    // print on.
    assertTrue(("\n" + parts[2]).contains("\non\n"), parts[2]);
    assertTrue(OxRun.lastErr.contains(UI.getMsg("ErrorPlay")), OxRun.lastErr);
    // Waits only 300 ms, so the run returns while the long melody still plays; stopProgram must
    // then stop the sequencer.
    OxRun.run("p = instrument! 1 make.\np! (melody! \"cdefgabcdefgab\" make) set.\np! play.\np! playWait.", 300);
    assertTrue(Synth.seqr.isRunning());
    SwingUtilities.invokeAndWait(() -> UI.defaultmain.stopProgram());
    assertFalse(Synth.seqr.isRunning());
  }

  @Test
  void noteLettersMakeKeys() throws Exception {
    OxRun.run(String.join("\n",
        "m = melody! \"c#r>c<<b\" make.",
        "s = melody! \"#c r#x e#C\" make.",
        "u = melody! make.",
        "d = drumMelody! \"bsh-x b\" make.",
        "v = drumMelody! make."));
    int r = OxMelodyCommon.REST;
    // c# is 61, > raises the octave so c is 72, and << lowers it twice from there so b is 48 + 11
    // = 59.
    assertEquals(List.of(61, r, 72, 59), keys("m"));
    // a leading # and a # after a rest change nothing; blanks and other letters are skipped
    assertEquals(List.of(60, r, 65), keys("s"));
    // b, s and h give 36, 38 and 42, - gives a rest, and x and the blank are skipped.
    assertEquals(List.of(36, 38, 42, r, 36), keys("d"));
    // A melody made with no letters is undef rather than an empty melody.
    assertTrue(OxRoot.getRoot().getProp("u") instanceof OxUndef);
    assertTrue(OxRoot.getRoot().getProp("v") instanceof OxUndef);
  }

  @Test
  void madeInstrumentsTakeChannelsAndProgramsInRange() throws Exception {
    String prog = String.join("\n",
        "a = array! make.",
        "1! 18 upto [|k| a! (instrument! (k * 10) make) add] exec.",
        "d = drum! make.",
        "e = instrument! 0 make.",
        "f = instrument! \"x\" make.");
    OxRun.run(prog);
    List<Integer> chans = new ArrayList<>(), progs = new ArrayList<>();
    for (OxObject o : ((OxArray) OxRoot.getRoot().getProp("a")).value) {
      chans.add(((OxInstrumentCommon) o).chan);
      progs.add(((OxInstrumentCommon) o).prog);
    }
    // 1 upto 18 makes 17 instruments: channels run 0 to 8, skip drum channel 9, go 10 to 15 and
    // then stay at 15.
    assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 15, 15), chans);
    // Programs are k * 10: k = 12 gives 120 and k = 13's 130 is held at 127.
    assertEquals(120, progs.get(11));
    assertEquals(127, progs.get(12));
    assertEquals(9, ((OxInstrumentCommon) OxRoot.getRoot().getProp("d")).chan);
    // Program 0 and a string both give program 1.
    assertEquals(1, ((OxInstrumentCommon) OxRoot.getRoot().getProp("e")).prog);
    assertEquals(1, ((OxInstrumentCommon) OxRoot.getRoot().getProp("f")).prog);
    // Running the same program again starts channel numbering over at 0.
    OxRun.run(prog);
    assertEquals(0, ((OxInstrumentCommon) ((OxArray) OxRoot.getRoot().getProp("a")).value.get(0)).chan);
  }
}
