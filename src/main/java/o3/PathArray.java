/*
 * Holds a polyline as parallel x and y lists with a point count, plus a color and a fill flag. It
 * turns the points into Java2D shapes: either one connected path, or one two-point path or
 * PathArray per segment.
 */
package o3;

import java.awt.geom.GeneralPath;
import java.io.Serializable;
import java.util.Vector;

public class PathArray implements Serializable{
  private static final long serialVersionUID = 1847337521324116157L;
  Vector<Float> xa = new Vector<Float>();
  Vector<Float> ya = new Vector<Float>();
  /**
   * Kept equal to the size of xa and ya; every method that adds points also increments it.
   */
  int n = 0;
  OxColor c = new OxColor ("黒");
  boolean fillp = false;
  double direction;

  public void add (float x, float y) {
    xa.add (x);
    ya.add (y);
    n ++;
  }

  public PathArray copy () {
    PathArray np = new PathArray ();
    np.xa.addAll (xa);
    np.ya.addAll (ya);
    np.n = n;
    // The color object is shared with the copy, not duplicated.
    np.c = c;
    np.fillp = fillp;
    return np;
  }
  
  public void clear () {
    xa.clear ();
    ya.clear ();
    n = 0;
    c = new OxColor ("黒");
    fillp = false;
  }

  public void close () {
    if (n > 0) {
      // Repeats the first point at the end, so three points become four with the last equal to the
      // first; an empty path is left alone.
      xa.add (xa.elementAt (0));
      ya.add (ya.elementAt (0));
      n ++;
    }
  }

  public float getX (int i) {
    return xa.elementAt (i).floatValue ();
  }

  public float getY (int i) {
    return ya.elementAt (i).floatValue ();
  }

  public GeneralPath mkPath () {
    GeneralPath p = new GeneralPath ();
    // The first point starts the path and each later one adds a line to it; with no points the
    // path is empty.
    for (int i = 0; i < n; i ++) {
      if (i == 0) {
        p.moveTo (xa.elementAt (i).floatValue (), ya.elementAt (i).floatValue ());
      }
      else {
        p.lineTo (xa.elementAt (i).floatValue (), ya.elementAt (i).floatValue ());
      }
    }
    return p;
  }

  public Vector<GeneralPath> mkLinePath () {
    Vector<GeneralPath> ret = new Vector<GeneralPath> ();
    // Yields n-1 segments, so four points give three; zero or one point gives an empty vector.
    for (int i = 0; i < n-1; i ++) {
      GeneralPath p = new GeneralPath ();
      p.moveTo (xa.elementAt (i).floatValue (), ya.elementAt (i).floatValue ());
      p.lineTo (xa.elementAt (i+1).floatValue (), ya.elementAt (i+1).floatValue ());
      ret.add (p);
    }
    return ret;
  }

  public Vector<PathArray> mkLinePA () {
    Vector<PathArray> ret = new Vector<PathArray> ();
    for (int i = 0; i < n-1; i ++) {
      // Each segment is a new PathArray, so it has the default color and no fill.
      PathArray pa = new PathArray ();
      pa.add (xa.elementAt (i).floatValue (), ya.elementAt (i).floatValue ());
      pa.add (xa.elementAt (i+1).floatValue (), ya.elementAt (i+1).floatValue ());
      ret.add (pa);
    }
    return ret;
  }
}
