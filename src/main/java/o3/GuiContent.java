/*
 * A GUI widget placed on the turtle canvas. The canvas lists only visible widgets and, when its
 * size changes, asks each widget to put its component back at its own turtle position.
 */
package o3;

public interface GuiContent {
  boolean isVisible();

  void resetXY();
}
