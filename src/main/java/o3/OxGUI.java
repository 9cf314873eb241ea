/*
 * Base for script GUI widgets placed on the turtle canvas. Each widget keeps its own x, y, w and h
 * in centred turtle coordinates, and setXY converts them to Swing positions. Widgets are laid out
 * automatically, left to right in rows, through shared static state: lastGui1 is the most recently
 * placed widget, lastGui2 the one before it, and maxH the tallest height seen in the current row.
 * init must reset that state before a new layout, and setPosition must run once per new widget, in
 * creation order.
 */
package o3;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;

public abstract class OxGUI extends OxObject implements GuiContent {
  private static final long serialVersionUID = 1562482349790951468L;
  transient TurtleCanvas panel;

  /**
   * h_org is the fallback row height when no earlier widget has a positive height.
   */
  static int x_org, y_org, w_org, h_org, maxH;
  static OxGUI lastGui1, lastGui2;

  int x, y, w, h;
  boolean visible = false;

  JComponent guiparts;

  public static void init(){
	w_org = 150;   h_org = 45;
    lastGui1 = null;   lastGui2 = null;
    maxH = 0;
  }

  public boolean isVisible(){ return visible; }
  
  public void setVisible(boolean t){ visible = t; }

  public OxObject showp(OxObject ctx, OxObject[] args){
    return new OxBoolean(isVisible());
  }

  // Turtle coordinates are centred on the canvas with y pointing up
  public void setXY(JComponent parts){
    // With a 400x300 canvas, turtle point (-190, 140) becomes Swing point (10, 10); panel must
    // already be set, since it is repainted.
    parts.setLocation(UI.defaultmain.getCanvas().getWidth()/2 + x, UI.defaultmain.getCanvas().getHeight()/2 - y);
    panel.repaint();
  }

  public void setPosition(){
    // The first widget after init starts at the upper left corner. Later ones go 5 pixels right of
    // the previous widget on its row, and wrap to a new row once x reaches the right edge of the
    // canvas.
    if(lastGui1==null){
      x = getLeftX();
      y = getUpY();
    } else {
      x = nextX();
      y = lastGui1.getY();
      int dispW = UI.defaultmain.getCanvas().getWidth();
      if(x>=dispW/2){
        moveNextLine();
      }
    }
    // Shift the history and fold the previous widget's height into maxH before recording this
    // widget as the newest.
    lastGui2=lastGui1;
    if(lastGui2!=null && lastGui2.h>maxH)
      maxH=lastGui2.h;
    lastGui1=this;
  }

  int getLeftX(){
    // Integer division then multiplying by 10 snaps to a multiple of 10 toward zero: for width
    // 400, (5-200)/10 is -19, giving -190.
    int x=(5-UI.defaultmain.getCanvas().getWidth()/2)/10;
    x*=10;
    return x;
  }

  int getUpY(){
    // For height 300, (-5+150)/10 is 14, giving 140.
    int y=(-5+UI.defaultmain.getCanvas().getHeight()/2)/10;
    y*=10;
    return y;
  }

  public OxObject moveNextLine(OxObject ctx, OxObject[] args){
    int newX, newY;
    newX = getLeftX();
    // The row step is chosen in rising priority: h_org, lastGui1's height, lastGui2's height, then
    // maxH if taller than lastGui2; a numeric argument overrides all of them.
    newY = h_org;
    if(lastGui1!=null && lastGui1.h>0)
      newY = lastGui1.h;
    if(lastGui2!=null){
      if(lastGui2.h>0)
        newY = lastGui2.h;
      if(maxH>lastGui2.h)
        newY=maxH;
    }
    if(args.length>=1 && isToNumber(args[0])){
      newY = toInt(args[0]);
    }
    // The target is the left edge, newY below this widget's own y; clearing maxH and lastGui2
    // afterwards starts a fresh row.
    setPos(ctx, new OxObject[]{new OxNumber(newX), new OxNumber(y-newY)});
    maxH=0;
    lastGui2=null;
    return this;
  }

  /**
   * Same row-step choice as the scripted form, without the argument override.
   */
  void moveNextLine(){
    int newY;
    newY = h_org;
    if(lastGui1!=null && lastGui1.h>0)
      newY = lastGui1.h;
    if(lastGui2!=null){
      if(lastGui2.h>0)
        newY = lastGui2.h;
      if(maxH>lastGui2.h)
        newY=maxH;
    }
    moveNextLine(newY);
  }

  /**
   * Starts a new row: changes the stored x and y and forgets the row's height and previous
   * widget, without touching any Swing component.
   */
  void moveNextLine(int yh){
    x = getLeftX();
    y = y-yh;
    maxH=0;
    lastGui2=null;
  }

  public OxObject setLocation(JComponent parts, OxObject ctx, OxObject[] args){
    // Ignored unless given exactly two numeric arguments.
    if(args.length==2 && isToNumber(args[0]) && isToNumber(args[1])){
      x=toInt(args[0]);
      y=toInt(args[1]);
      setXY(parts);
    }
    return this;
  }

  public OxObject move(JComponent parts, OxObject ctx, OxObject[] args){
    if(args.length==2 && isToNumber(args[0]) && isToNumber(args[1])){
      x+=toInt(args[0]);
      y+=toInt(args[1]);
      setXY(parts);
    }
    return this;
  }
  
  public OxObject moveRight(JComponent parts, OxObject ctx, OxObject[] args){
    if(args.length==1 && isToNumber(args[0])){
      x+=toInt(args[0]);
      setXY(parts);
    }
    return this;
  }
  
  public OxObject moveDown(JComponent parts, OxObject ctx, OxObject[] args){
    if(args.length==1 && isToNumber(args[0])){
      y-=toInt(args[0]);
      setXY(parts);
    }
    return this;
  }
  
  public OxObject setSize(JComponent parts, int ww, int hh){
    w = ww;
    h = hh;
    parts.setSize(w, h);
    panel.repaint();
    return this;
  }

  public OxObject setSize(JComponent parts, OxObject ctx, OxObject[] args){
    if(args.length==2 && isToNumber(args[0]) && isToNumber(args[1])){
      setSize(parts, toInt(args[0]), toInt(args[1]));
    }
    return this;
  }

  // Uses the preferred size if it exceeds the minimum in either direction
  void setPreferredSize(JComponent p, int minW, int minH) {
		// With minimum 100x30 and preferred 80x40, the height exceeds its minimum, so the whole
		// preferred 80x40 is used even though the width is below its minimum. When the minimum
		// branch is taken, w and h are left unchanged.
		Dimension d = p.getPreferredSize();
		if (d.getWidth()>minW || d.getHeight()>minH) {
			p.setSize(p.getPreferredSize());
			w = (int) d.getWidth();
			h = (int) d.getHeight();
		} else {
			p.setSize(minW, minH);
		}
  }
  
  public OxObject getWidth(OxObject ctx, OxObject[] args) {
	return new OxNumber(w);
  }
  public OxObject getHeight(OxObject ctx, OxObject[] args) {
	return new OxNumber(h);
  }
  
  /**
   * getW and getH read the live component size, which can differ from the w and h fields; nextX
   * relies on them.
   */
  public int getW(){  return guiparts.getWidth(); }

  public int getH(){ return guiparts.getHeight(); }

  public int getX(){ return x; }

  public int getY(){ return y; }

  /**
   * Requires lastGui1 to be non-null; 5 is the gap between neighbouring widgets.
   */
  public int nextX(){ return lastGui1.getX()+lastGui1.getW()+5; }

  public abstract OxObject setPos(OxObject ctx, OxObject[] args);

  public java.awt.Rectangle getBounds(){  return new java.awt.Rectangle(0,0,w,h);    }
}
