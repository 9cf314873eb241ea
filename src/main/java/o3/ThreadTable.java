/*
 * Tracks script timers and threads so they can all be halted together. stopAll stops each timer,
 * then each thread, empties both lists, and finally calls OxKinex.stop.
 */
package o3;

import java.util.Vector;

public class ThreadTable {
  Vector<OxTimer> timerTable = new Vector<OxTimer> ();
  Vector<Thread> thTable = new Vector<Thread> ();
  
  public void add (OxTimer t) {
    timerTable.addElement (t);
  }
  
  public void add (Thread t) {
    thTable.addElement (t);
  }
  
  public void del (OxTimer t) {
    timerTable.remove (t);
  }
  
  public void del (Thread t) {
    thTable.remove (t);
  }
  
  public void stopAll () {
    for (int i = 0; i < timerTable.size (); i ++) {
      timerTable.elementAt (i).stop ();
    }
    timerTable.clear ();
    for (int i = 0; i < thTable.size (); i ++) {
      thTable.elementAt (i).stop ();
    }
    thTable.clear ();
    OxKinex.stop ();
  }
}
