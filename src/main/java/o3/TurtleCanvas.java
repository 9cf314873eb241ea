/*
 * A Swing panel that draws turtle items and hosts GUI components, with (0,0) at the panel centre
 * for drawing. It also passes mouse clicks and overlaps on to the items and can print itself or
 * render itself into an image. Items are painted in list order, so later items cover earlier ones,
 * and clicks search the list backwards so the topmost item wins. Component removals requested
 * through removeAfter are queued and applied during the next paint, and most mutators call update
 * to repaint the run frame's layered pane.
 */
package o3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

//TurtleGraphics プログラム
public class TurtleCanvas extends JPanel {
  private static final long serialVersionUID = -7471959105072259043L;
  Vector<TurtleContent> contents;
  Vector<GuiContent> guicontents;
  Vector<Component> guiremoved;
  Color bgColor = Color.white;
  Color gridColor;
  boolean mwin = false;
  int mx, my;

  /**
   * The null layout leaves GUI children wherever they place themselves; the constructor also binds
   * a window-wide T shortcut that switches to the editor tab.
   */
  public TurtleCanvas(JComponent p) {
    super();
    contents = new Vector<TurtleContent>();
    guicontents = new Vector<GuiContent>();
    guiremoved = new Vector<Component>();
    setLayout(null);
    update();
    MouseCheck mouse = new MouseCheck();
    addMouseListener(mouse);
    MouseMotionCheck mouseM = new MouseMotionCheck();
    addMouseMotionListener(mouseM);
    InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap actionMap = this.getActionMap();
    Action action = new KeyAction();
    // The modifier is chosen from the OS string: Meta on a name containing "mac", Ctrl otherwise.
    if (UI.getOS().indexOf("mac") >= 0) {
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.META_MASK), action);
    } else {
      inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK), action);
    }
    // The action object serves as its own action-map key, linking the input-map entry to it.
    actionMap.put(action, action);
  }

  OxButton.ButtonExec ex = null;

  class KeyAction extends AbstractAction {
    private static final long serialVersionUID = 3382729755622583747L;

    public void actionPerformed(ActionEvent e) {
      UI.defaultmain.tab.selectEditorTab(); // アクティブ化
    }
  }

  public void addContent(TurtleContent t) {
    contents.addElement(t);
  }

  public void removeContent(TurtleContent t) {
    contents.removeElement(t);
  }

  /**
   * Returns only visible items, in drawing order, wrapped in an OxArray; the cast requires every
   * TurtleContent to also be an OxObject.
   */
  public OxObject getTurtleContents() {
    Vector<OxObject> v = new Vector<OxObject>();
    for (int i = 0; i < contents.size(); i++) {
      TurtleContent tc = contents.elementAt(i);
      if (tc.isVisible()) {
        v.add((OxObject) tc);
      }
    }

    return (new OxArray(v));
  }

  public OxObject getGuiContents() {
    Vector<OxObject> v = new Vector<OxObject>();
    for (int i = 0; i < guicontents.size(); i++) {
      GuiContent gc = guicontents.elementAt(i);
      if (gc.isVisible()) {
        v.add((OxObject) gc);
      }
    }
    return (new OxArray(v));
  }

  /**
   * The grid is green if either the default or the run button panel has grid checked; otherwise a
   * null grid colour makes paintComponent skip drawGrid.
   */
  public void clearContent() {
    contents.clear();
    clearGuiContent();
    bgColor = Color.white;
    if (UI.defaultmain.btnPanel.isGridChecked()) {
      gridColor = Color.green;
    } else {
      if (UI.runmain != null && UI.runmain.btnPanel.isGridChecked()) {
        gridColor = Color.green;
      } else {
        gridColor = null;
      }
    }
  }

  boolean midiAnime = false;

  public void setAnime(boolean f) {
    midiAnime = f;
  }

  boolean midiPaint = false;
  String s_mt1, s_mt2;

  /**
   * Sets a one-shot flag that the next paint consumes; the coloured flash appears only when
   * setAnime(true) was also called.
   */
  public void midiPaint() {
    midiPaint = true;
    repaint();
    update();
  }

  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    int w = getWidth();
    int h = getHeight();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (bgColor != null) {
      g2.setPaint(bgColor);
      g2.fill(new Rectangle2D.Double(0, 0, w, h));
    }
    if (midiAnime && midiPaint) {
      // Each colour component is 0 to 249; clearing the flag afterwards limits the flash to one
      // paint.
      g2.setPaint(new Color((int) (Math.random() * 250), (int) (Math.random() * 250),
          (int) (Math.random() * 250)));
      g2.fill(new Rectangle2D.Double(0, 0, w, h));
      midiPaint = false;
    }
    // The saved transform is restored after the centred drawing so that child components paint in
    // normal pixel coordinates.
    AffineTransform af0 = g2.getTransform();
    g2.translate(w / 2, h / 2);
    if (gridColor != null) {
      drawGrid(g2, w, h);
    }
    if (OxBackground.background != null) {
      OxBackground.background.draw(g2);
    }
    for (int i = 0; i < contents.size(); i++) {
      TurtleContent tc = contents.elementAt(i);
      tc.draw(g2);
    }

    g2.setTransform(af0);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    // Queued removals run before paintChildren so a removed component is not painted again.
    removeGuiContents();
    paintChildren(g);
  }

  void drawGrid(Graphics2D g2, int w, int h) {
    g2.setColor(gridColor);
    // Lines are spaced 10 pixels apart, and every tenth line is drawn with a wider stroke. For
    // example, h=400 gives i from -20 to 20, so horizontal lines run from y=-200 to 200, with the
    // thick ones at 0, ±100 and ±200.
    for (int i = h / -20; i < 1 + h / 20; i++) {
      if (i % 10 == 0) {
        g2.setStroke(new BasicStroke(2));
      } else {
        g2.setStroke(new BasicStroke(1));
      }
      g2.draw(new Line2D.Double(w / -2, i * 10, w / 2, i * 10));
    }
    for (int i = w / -20; i < 1 + w / 20; i++) {
      if (i % 10 == 0) {
        g2.setStroke(new BasicStroke(2));
      } else {
        g2.setStroke(new BasicStroke(1));
      }
      g2.draw(new Line2D.Double(i * 10, h / -2, i * 10, h / 2));
    }
    // The axes are drawn last at width 3 so they lie over the grid lines.
    g2.setStroke(new BasicStroke(3));
    g2.draw(new Line2D.Double(w / -2, 0, w / 2, 0));
    g2.draw(new Line2D.Double(0, h / -2, 0, h / 2));

  }

  /**
   * Checks tt against every other visible item that has bounds. A zero bound on either side counts
   * as a hit whatever the rectangles are. check_collision is called on the other item only if at
   * least one of the two has a collision method name.
   */
  public void moved(OxGraphics tt) {
    if (!tt.isVisible() || tt.getBounds() == null) {
      return;
    }
    for (int i = 0; i < contents.size(); i++) {
      TurtleContent tc = contents.elementAt(i);
      if (tc != tt && tc.isVisible() && tc.getBounds() != null) {
        if (tt.isBoundZero() || ((OxGraphics) tc).isBoundZero() || tt.getBounds().intersects(tc.getBounds())) {
          s_mt1 = tt.getCollisionMethod(tt);
          s_mt2 = ((OxObject) tc).getCollisionMethod((OxObject) tc);
          if (s_mt1 != null || s_mt2 != null) {
            tc.check_collision(tt, s_mt1, s_mt2);
          }
        }
      }
    }
  }

  public void setBgColor(Color c) {
    bgColor = c;
  }

  public void setGrid(Color c) {
    gridColor = c;
    update();
  }

  /**
   * Removing and re-appending puts the item last, so it is painted on top and hit-tested first.
   */
  public void moveToFront(TurtleContent tc) {
    contents.removeElement(tc);
    contents.addElement(tc);
    update();
  }

  public void addGuiContent(GuiContent c) {
    guicontents.addElement(c);
    update();
  }

  public void removeGuiContent(GuiContent c) {
    guicontents.removeElement(c);
    update();
  }

  public void clearGuiContent() {
    removeAll();
    guicontents.clear();
    update();
  }

  /**
   * Synchronized with removeGuiContents because the queue is filled outside painting and emptied
   * during paint.
   */
  public synchronized void removeAfter(Component c) {
    guiremoved.add(c);
  }

  public synchronized void removeGuiContents() {
    if (guiremoved.size() == 0) {
      return;
    }
    // Null entries are skipped; the queue is emptied only after every component is removed.
    for (int ii = guiremoved.size() - 1; ii >= 0; ii--) {
      if (guiremoved.elementAt(ii) != null) {
        remove(guiremoved.elementAt(ii));
      }
    }

    guiremoved.clear();
  }

  public void resetGuiXY() {
    for (int ii = 0; ii < guicontents.size(); ii++) {
      GuiContent go = guicontents.elementAt(ii);
      go.resetXY();
    }

  }

  /**
   * Repaints the run frame's whole layered pane, not just this panel.
   */
  public void update() {
    UI.runframe.getLayeredPane().repaint();
  }

  class MouseMotionCheck extends MouseMotionAdapter {
    public void mouseMoved(MouseEvent me) {
      mx = me.getX();
      my = me.getY();
    }
  }

  public int getMouseX() {
    return (mx);
  }

  public int getMouseY() {
    return (my);
  }
  //----------------------------
  // マウスクリックに対する処理
  //----------------------------
  class MouseCheck extends MouseAdapter {
    String eventStr;
    OxGraphics obj;

    public void mouseEntered(MouseEvent me) {
      mwin = true;
    }

    public void mouseExited(MouseEvent me) {
      mwin = false;
    }

    public void mousePressed(MouseEvent me) {
      double rx, ry;
      // Converts the click into the centred drawing coordinates. For example, on a 600x400 panel a
      // click at (350,150) becomes (50,-50).
      rx = me.getX() - getWidth() / 2;
      ry = me.getY() - getHeight() / 2;
      // Searches from the last item down, so only the topmost item containing the point gets the
      // click.
      for (int i = contents.size() - 1; i >= 0; i--) {
        TurtleContent tc = contents.get(i);
        if (tc.getArea().contains(rx, ry)) {
          obj = (OxGraphics) tc;
          mouseAction();
          break;
        }
      }
    }

    void mouseAction() {
      GraphicsExec ex = null;
      eventStr = obj.getClickMethod(obj);
      OxObject mtd = obj.getProp(eventStr);
      // The handler runs only when the property named by the click method is an OxBlock. It runs
      // on a new thread, registered in UI.thtbl, so the event thread is not blocked.
      if (mtd instanceof OxBlock) {
        if (ex == null) {
          ex = new GraphicsExec(obj);
        }
        Thread th = new Thread(ex);
        UI.thtbl.add(th);
        th.start();
      }
    }

    class GraphicsExec implements Runnable {
      OxGraphics parent;

      GraphicsExec(OxGraphics o) {
        parent = o;
      }

      public void run() {
        // Sends the click message with no arguments to the clicked object.
        parent.send(eventStr, new OxObject[]{});
      }
    }
  }

  public BufferedImage getBufferedImage() {
    // Paints the whole panel, children included, into an opaque RGB image of the same size.
    BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
    paint(image.getGraphics());
    return image;
  }

  /**
   * A4 page size in points; the imageable area has a 15-point margin on each side horizontally and
   * none vertically.
   */
  private static final double A4W = 595.275590551181;
  private static final double A4H = 841.8897637795276;
  private static final double A4IX = 15;
  private static final double A4IY = 0;
  private static final double A4IW = 565.275590551181;
  private static final double A4IH = 841.8897637795276;

  // 以下プリント

  public void printScreen() {
    try {
      PrinterJob pjob = PrinterJob.getPrinterJob();
      PageFormat pfl = pjob.defaultPage();
      pjob.setJobName("Dolittle");
      pjob.setCopies(1);

      Paper paper = pfl.getPaper();
      paper.setSize(A4W, A4H);
      paper.setImageableArea(A4IX, A4IY, A4IW, A4IH);
      pfl.setPaper(paper);

      pjob.setPrintable(new Printable() {
        @Override
        public int print(Graphics pg, PageFormat pf, int pageNum) {
          // The output is always exactly one page.
          if (pageNum > 0) {
            return Printable.NO_SUCH_PAGE;
          }
          // Scales the panel width to 94% of the A4 width. For example, a 600-pixel-wide panel
          // gives 595.28/600*0.94 ≈ 0.933.
          double magnif = A4W / getWidth() * 0.94;

          pg.translate((int) pf.getImageableX(), (int) pf.getImageableY());
          ((Graphics2D) pg).transform(AffineTransform.getScaleInstance(magnif, magnif));
          // The clip, the blue frame and the file name are all drawn in the translated and scaled
          // space.
          pg.setClip(0, 0, getWidth() - 1, getHeight() - 1);
          paint(pg);
          pg.setColor(Color.blue);
          pg.drawRect(0, 20, getWidth() - 2, getHeight() - 22);
          int x = (int) pf.getImageableX();
          int y = (int) pf.getImageableY() + pg.getFontMetrics().getAscent();
          pg.drawString(UI.defaultmain.getFileName(), x, y);
          return (Printable.PAGE_EXISTS);
        }

      }, pfl);
      // Cancelling the dialog returns without printing; printer failures are shown in an error
      // dialog.
      if (!pjob.printDialog()) {
        return;
      }
      pjob.print();
    } catch (PrinterException pe) {
      UI.defaultmain.myShowMessageDialog("Printer error" + pe, "Printer error",
          JOptionPane.ERROR_MESSAGE);
    }
  }

}
