/*
 * An item drawn on the turtle canvas. The canvas paints it with the origin at the canvas centre
 * and y growing downward; getArea and getBounds are in those same coordinates, so that clicks and
 * overlaps can be tested against them.
 */
package o3;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

public interface TurtleContent {
  void draw(Graphics2D g);

  boolean isVisible();

  Rectangle getBounds();

  Shape getArea();

  /**
   * Called on this item when other has moved onto it: m1 is other's collision method name and m2
   * this item's, either of which may be null.
   */
  void check_collision(OxGraphics other, String m1, String m2);
}
