/*
 * Runs scripts through OxRun and then works the run tab's canvas directly: it clicks, types and
 * selects on the widgets the scripts made, moves figures into each other, resizes the frame,
 * restores widget status, and sets the grid box and the background image. Each run replaces the
 * root, so g reads the globals of the latest run, while UI.tcanvas is the one canvas every run
 * draws on. act captures System.out around a Swing action and waits for the expected text, because
 * the handlers' output can arrive after the action returns.
 */
package o3;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CanvasTest {

  /** Does the user's action on the event thread and gives what the handlers print up to want. */
  static String act(Runnable r, String want) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    // Autoflush is on, so each line a handler prints reaches the buffer right away.
    System.setOut(new PrintStream(bo, true, "UTF-8"));
    try {
      SwingUtilities.invokeAndWait(r);
      OxRun.await(() -> bo.toString(UTF_8).contains(want));
    } finally {
      // Restored in finally, so a failed wait does not leave standard output captured for later
      // tests.
      System.setOut(old);
    }
    // Windows line ends become \n so the expected strings hold on every platform.
    return bo.toString(UTF_8).replace("\r\n", "\n");
  }

  static OxObject g(String name) { return OxRoot.getRoot().getProp(name); }

  @Test
  void widgetsAndFiguresRespondToTheUser() throws Exception {
    // Only "hit" is printed. h's x range of 100..150 shifts by -80 to 20..70, which overlaps g's
    // square at 0..50, so h's collision block runs. The click blocks wait for the actions below.
    assertEquals("hit\n", OxRun.run("""
        b = guiButton! "OK" make.
        f = guiField! "start" make.
        b:click = [console! "clicked" puts. f! "hello" setText].
        f:click = [|s| console! "field " s puts].
        l = guiList! "a" "b" make.
        ar = guiArea! "line1" make.
        s = guiSlider! make.
        s:click = [|v| console! "slider " v puts].
        m = guiMenu! "red" "green" make.
        m:click = [|t i| console! "menu " t i puts].
        g = figure! 0 0 50 0 50 50 0 50 make.
        g! "赤" fill.
        g:click = [console! "figure" puts].
        h = figure! 100 0 150 0 150 50 make.
        h:collision = [|o| console! "hit" puts].
        h! -80 0 move.
        """));
    TurtleCanvas c = UI.tcanvas;
    Component[] cs = c.getComponents();
    // Six components, one each for b, f, l, ar, s and m; the two figures are drawn content, not
    // components.
    assertEquals(6, cs.length);
    // The widgets form one row: each x is greater than the one before, and all share the first
    // widget's y.
    for (int i = 1; i < 6; i++) {
      assertTrue(cs[i].getX() > cs[i - 1].getX(), "x of " + i);
      assertEquals(cs[0].getY(), cs[i].getY(), "y of " + i);
    }
    OxTxtFld f = (OxTxtFld) g("f");
    assertEquals("clicked\n", act(() -> ((OxButton) g("b")).jbtn.doClick(), "clicked\n"));
    // The button's block sets f's text, which can land after act has already seen "clicked".
    OxRun.await(() -> f.jfld.getText().equals("hello"));
    assertEquals("hello", f.jfld.getText());
    assertEquals("field hello\n", act(() -> f.jfld.processKeyEvent(new KeyEvent(f.jfld,
        KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')), "\n"));
    assertEquals("slider 30\n", act(() -> ((OxSlider) g("s")).jsld.setValue(30), "\n"));
    // Index 1 selects "green", and the block receives 2 for it.
    assertEquals("menu green2\n", act(() -> ((OxCmbBox) g("m")).jbox.setSelectedIndex(1), "\n"));
    // The press is 25 pixels right of and 25 above the canvas centre, where g's 50-pixel square
    // must catch it.
    assertEquals("figure\n", act(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
        0, 0, c.getWidth() / 2 + 25, c.getHeight() / 2 - 25, 1, false)), "\n"));
  }

  @Test
  void listsOfArraysCountingButtonsMoveDownAndResizing() throws Exception {
    // The button labelled "7" increments to 8, then decrements by 3 to 5.
    assertEquals("x y 3 44\n8\n5\n", OxRun.run("""
        l = guiList! (array! "x" "y" make) make.
        l! (array! 3 4 make) setText.
        console! l (l! 4 getText) puts.
        b = guiButton! "7" make.
        b! increment.
        console! (b! getText) puts.
        b! 3 decrement.
        console! (b! getText) puts.
        b! 30 moveDown.
        """));
    OxTxtLst l = (OxTxtLst) g("l");
    OxButton b = (OxButton) g("b");
    // Script y grows upward, so moving down 30 lowers y by 30 and raises the Swing y by 30.
    assertEquals(l.y - 30, b.y);
    assertEquals(l.spn.getY() + 30, b.jbtn.getY());
    TurtleCanvas c = UI.tcanvas;
    java.awt.Dimension size = UI.defaultframe.getSize();
    try {
      int w0 = c.getWidth();
      SwingUtilities.invokeAndWait(() -> UI.defaultframe.setSize(size.width + 100, size.height + 60));
      // The centre moves by half of 100, so the button's x must become w0/2 + 50 + b.x. Waiting on
      // this shows that the resize handler has moved the widgets.
      OxRun.await(() -> c.getWidth() == w0 + 100 && b.jbtn.getX() == w0 / 2 + 50 + b.x);
      assertEquals(w0 + 100, c.getWidth());
      for (OxGUI w : new OxGUI[]{l, b}) {
        // Each widget sits at the canvas's width/2 + x and height/2 - y.
        assertEquals(new java.awt.Point(c.getWidth() / 2 + w.x, c.getHeight() / 2 - w.y), w.guiparts.getLocation());
      }
      assertEquals(new java.awt.Point(0, 0), l.jlst.getLocation());
    } finally {
      // The frame size is put back so later tests see the original canvas.
      SwingUtilities.invokeAndWait(() -> UI.defaultframe.setSize(size));
    }
  }

  @Test
  void madeAndCopiedMenusTakeTheirOwnWidth() throws Exception {
    OxRun.run("""
        m = guiMenu! "a" make.
        n = m! "a much longer item than the box is wide" make.
        o = m! "another item that is wider than the box" copy.
        """);
    for (String v : new String[]{"m", "n", "o"}) {
      OxCmbBox b = (OxCmbBox) g(v);
      // Made, derived and copied menus all keep w equal to the box's real width.
      assertEquals(b.jbox.getWidth(), b.w, v);
    }
    assertTrue(((OxCmbBox) g("n")).w > ((OxCmbBox) g("m")).w);
  }

  @Test
  void restoredStatusPlacesAndSizesTheWidget() throws Exception {
    OxRun.run("l = guiList! \"a\" make.\nf = guiField! \"f\" make.\nar = guiArea! \"t\" make.\ns = guiSlider! make.");
    TurtleCanvas c = UI.tcanvas;
    for (String v : new String[]{"l", "f", "ar", "s"}) {
      OxGUI w = (OxGUI) g(v);
      GuiStatus st = (GuiStatus) w.getRemoteStatus();
      // x -100 and y -50 place the widget 100 pixels left of and 50 below the centre, at width 200
      // and height 90.
      st.x = -100; st.y = -50; st.w = 200; st.h = 90;
      SwingUtilities.invokeAndWait(() -> w.setRemoteStatus(st));
      assertEquals(new java.awt.Point(c.getWidth() / 2 - 100, c.getHeight() / 2 + 50), w.guiparts.getLocation(), v);
      assertEquals(new java.awt.Dimension(200, 90), w.guiparts.getSize(), v);
    }
  }

  @Test
  void clearDisplayEmptiesTheCanvas() throws Exception {
    OxRun.run("guiButton! \"x\" make.\nfigure! 0 0 9 0 9 9 make.\nsystem! clearDisplay.");
    assertEquals(0, UI.tcanvas.getComponentCount());
    assertTrue(UI.tcanvas.contents.isEmpty());
    assertTrue(UI.tcanvas.guicontents.isEmpty());
  }

  @Test
  void gridCheckboxDecidesTheNextRunsGrid() throws Exception {
    javax.swing.JCheckBox grid = UI.defaultmain.btnPanel.cGrid;
    try {
      // The box is read when a run starts, so it is set before the run and cleared in finally; the
      // next run then has no grid.
      SwingUtilities.invokeAndWait(() -> grid.setSelected(true));
      OxRun.run("");
      assertNotNull(UI.tcanvas.gridColor);
    } finally {
      SwingUtilities.invokeAndWait(() -> grid.setSelected(false));
    }
    OxRun.run("");
    assertNull(UI.tcanvas.gridColor);
  }

  @Test
  void backgroundIsShownClearedAndNotKeptByTheNextRun(@TempDir Path dir) throws Exception {
    File png = dir.resolve("bg.png").toFile();
    BufferedImage red = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
    // Colours all 400 pixels: i % 20 is the column and i / 20 the row.
    for (int i = 0; i < 400; i++) red.setRGB(i % 20, i / 20, 0xff0000);
    ImageIO.write(red, "png", png);
    String make = "background! \"" + png.getPath().replace("\\", "/") + "\" make.";
    OxRun.run(make);
    assertNotNull(OxBackground.background);
    TurtleCanvas c = UI.tcanvas;
    BufferedImage[] shot = new BufferedImage[1];
    SwingUtilities.invokeAndWait(() -> shot[0] = c.getBufferedImage());
    // The pixel 9 left of and 9 below the centre must show the image's red.
    assertEquals(0xff0000, shot[0].getRGB(c.getWidth() / 2 - 9, c.getHeight() / 2 + 9) & 0xffffff);
    // A missing file leaves no background, and the error names the file.
    OxRun.run("background! \"" + dir.resolve("none.png") + "\" make.");
    assertNull(OxBackground.background);
    assertTrue(OxRun.lastErr.contains("none.png"), OxRun.lastErr);
    OxRun.run(make + "\nbackground! clear.");
    assertNull(OxBackground.background);
  }

  @Test
  void widgetsWrapAtHalfTheWidthAndMoveToTheNextLine() throws Exception {
    OxRun.start();
    int w = UI.tcanvas.getWidth(), h = UI.tcanvas.getHeight();
    // Java division truncates toward zero, so both values are rounded to tens toward the centre.
    // For w 800, (5 - 400) / 10 * 10 = -390; for h 600, (300 - 5) / 10 * 10 = 290.
    int left = (5 - w / 2) / 10 * 10, top = (h / 2 - 5) / 10 * 10;
    // Each row holds a name, a width and a height.
    String[] rows = {"a 10 70", "b " + (w / 2 - 21 - left) + " 30", "c 1 40",
        "d " + (w / 2 - 5 - left) + " 40", "e 10 40"};
    StringBuilder p = new StringBuilder();
    for (String r : rows) {
      String[] v = r.split(" ");
      p.append(v[0]).append(" = guiButton! make.\n").append(v[0]).append("! ").append(v[1])
          .append(" ").append(v[2]).append(" setSize.\n");
    }
    OxRun.run(p + "e! 25 moveNextLine.\nz = guiButton! make.");
    OxGUI a = (OxGUI) g("a"), b = (OxGUI) g("b"), c = (OxGUI) g("c"), d = (OxGUI) g("d"),
        e = (OxGUI) g("e"), z = (OxGUI) g("z");
    assertEquals(left, a.x);
    assertEquals(top, a.y);
    // c is only 1 wide, so it still fits on the first row, at w/2 - 1.
    assertEquals(w / 2 - 1, c.x);
    assertEquals(top, c.y);
    // d is too wide for the space left, so it wraps to left. The new row starts 70 lower, which is
    // a's height.
    assertEquals(left, d.x);
    assertEquals(top - 70, d.y);
    assertEquals(left, e.x);
    // e follows d's 40-pixel row, and moveNextLine adds 25: 70 + 40 + 25 = 135.
    assertEquals(top - 135, e.y);
    assertEquals(new java.awt.Point(w / 2 + left, h / 2 - top + 135), e.guiparts.getLocation());
    // z continues e's row, 15 to the right of left, at e's y.
    assertEquals(left + 15, z.x);
    assertEquals(e.y, z.y);
  }

  @Test
  void ctrlTSwitchesBetweenTheTabs() throws Exception {
    OxRun.start();
    UI ui = UI.defaultmain;
    SwingUtilities.invokeAndWait(() -> {
      ui.tab.selectEditorTab();
      // From the edit area, Ctrl+T shows the run tab; from the canvas, it shows the editor tab.
      SwingUtilities.processKeyBindings(ctrlT(ui.editorPanel.editArea));
      assertEquals(1, ui.tab.getSelectedIndex());
      SwingUtilities.processKeyBindings(ctrlT(UI.tcanvas));
      assertEquals(0, ui.tab.getSelectedIndex());
    });
  }

  static KeyEvent ctrlT(Component c) {
    // A KEY_PRESSED event carries no character, so the key code alone identifies T.
    return new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_T,
        KeyEvent.CHAR_UNDEFINED);
  }
}
