/*
 * A figure on the turtle canvas, drawn from a PathArray whose points are in turtle coordinates:
 * origin at the canvas centre and y pointing up, as for the widgets. px and py shift the points;
 * setPos puts that shift and move adds to it. The drawn shape, the area that takes clicks and the
 * bounds used for overlaps are all in the canvas's drawing coordinates, where y points down, so
 * turtle point (x, y) is drawn at (px + x, -(py + y)). The figure's colour is kept as a Color so
 * that fill can take RGB as well as a named colour; fill also makes the figure filled. After a
 * move the canvas checks overlaps, and check_collision runs the collision blocks directly on the
 * moving script's thread.
 */
package o3;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.lang.reflect.Method;
import java.util.HashMap;

public class OxGraphics extends OxObject implements TurtleContent {
  private static final long serialVersionUID = -2618735490271436815L;
  PathArray pa;
  Color color;
  double px, py;
  volatile boolean visible = false;

  static {
    try {
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
      methstab.put("OxGraphics", m);
      CmdAlias.set(OxGraphics.class, "figure", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  /** The prototype: no points, black, not filled, not on the canvas. */
  public OxGraphics() {
    cname = "OxGraphics";
    setSelfProp();
    pa = new PathArray();
    color = pa.c.getColor();
  }

  OxGraphics(OxObject p, PathArray a, Color c) {
    parent = p;
    cname = "OxGraphics";
    setSelfProp();
    pa = a;
    color = c;
    visible = true;
  }

  public String getTypeName() {
    return UI.getMsg("FigureObjName");
  }

  /**
   * Takes x y pairs, closes the path, and puts the new figure, which inherits from this one and
   * takes its colour and filling, on the canvas. Without pairs, with an odd count or with a
   * non-number, it makes nothing and gives undef.
   */
  public OxObject make(OxObject ctx, OxObject[] args) {
    if (args.length == 0 || args.length % 2 != 0) return OxUndef.getUndef();
    for (int i = 0; i < args.length; i++) {
      if (!isToNumber(args[i])) return OxUndef.getUndef();
    }
    PathArray np = new PathArray();
    for (int i = 0; i < args.length; i += 2) {
      np.add((float) toDouble(args[i]), (float) toDouble(args[i + 1]));
    }
    np.close();
    OxGraphics ng;
    synchronized (this) {
      np.fillp = pa.fillp;
      ng = new OxGraphics(this, np, color);
    }
    UI.tcanvas.addContent(ng);
    UI.tcanvas.repaint();
    UI.tcanvas.moved(ng);
    return ng;
  }

  /** Puts the shift of the points; anything but two numbers changes nothing. */
  public OxObject setPos(OxObject ctx, OxObject[] args) {
    if (args.length == 2 && isToNumber(args[0]) && isToNumber(args[1])) {
      synchronized (this) {
        px = toDouble(args[0]);
        py = toDouble(args[1]);
      }
      UI.tcanvas.repaint();
    }
    return this;
  }

  /** Shifts by dx dy (y up) and then lets the canvas check overlaps with the other figures. */
  public OxObject move(OxObject ctx, OxObject[] args) {
    if (args.length == 2 && isToNumber(args[0]) && isToNumber(args[1])) {
      synchronized (this) {
        px += toDouble(args[0]);
        py += toDouble(args[1]);
      }
      UI.tcanvas.repaint();
      UI.tcanvas.moved(this);
    }
    return this;
  }

  /**
   * Takes an OxColor, three numbers as RGB, or a colour-name string, as the widgets do, and fills
   * the figure with it; any other form changes nothing.
   */
  public OxObject fill(OxObject ctx, OxObject[] args) {
    Color c = null;
    if (args.length == 1 && args[0] instanceof OxColor)
      c = ((OxColor) args[0]).getColor();
    else if (args.length == 3 && isToNumber(args[0]) && isToNumber(args[1]) && isToNumber(args[2]))
      c = new Color(toInt(args[0]), toInt(args[1]), toInt(args[2]));
    else if (args.length == 1 && args[0] instanceof OxString)
      c = new OxColor(args[0].toString()).getColor();
    if (c != null) {
      synchronized (this) {
        color = c;
        pa.fillp = true;
      }
      UI.tcanvas.repaint();
    }
    return this;
  }

  public OxObject hide(OxObject ctx, OxObject[] args) {
    visible = false;
    UI.tcanvas.repaint();
    return this;
  }

  public OxObject show(OxObject ctx, OxObject[] args) {
    visible = true;
    UI.tcanvas.repaint();
    return this;
  }

  public boolean isVisible() {
    return visible;
  }

  /** A copy fetched from the server goes on the receiving canvas. */
  public void afterGetcopy(UI f) {
    f.getCanvas().addContent(this);
    f.getCanvas().repaint();
  }

  /** The points in drawing coordinates: y turned down and shifted by the position. */
  synchronized Shape getShape() {
    AffineTransform at = new AffineTransform(1, 0, 0, -1, px, -py);
    return at.createTransformedShape(pa.mkPath());
  }

  public void draw(Graphics2D g) {
    Shape s;
    Color c;
    boolean f;
    synchronized (this) {
      if (!visible || pa.n == 0) return;
      s = getShape();
      c = color;
      f = pa.fillp;
    }
    // The grid may have left a wide stroke behind.
    g.setStroke(new BasicStroke(1));
    g.setColor(c);
    if (f) g.fill(s);
    g.draw(s);
  }

  /** A hidden figure has an empty area, so that it takes no clicks. */
  public synchronized Shape getArea() {
    if (!visible) return new GeneralPath();
    return getShape();
  }

  /** Null for a figure without points, which then never meets another. */
  public synchronized Rectangle getBounds() {
    if (pa.n == 0) return null;
    return getShape().getBounds();
  }

  public boolean isBoundZero() {
    Rectangle r = getBounds();
    return r != null && r.width == 0 && r.height == 0;
  }

  /**
   * other has moved onto this figure: this one's collision block (m2) gets other, then other's
   * (m1) gets this one. The blocks run on the calling thread.
   */
  public void check_collision(OxGraphics other, String m1, String m2) {
    if (m2 != null) send(m2, new OxObject[]{other});
    if (m1 != null) other.send(m1, new OxObject[]{this});
  }
}
