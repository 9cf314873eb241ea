/*
 * Stand-in for the Kinect sensor support, which this program does not have. ThreadTable.stopAll
 * calls stop when a run is stopped; with no sensor there is nothing to stop.
 */
package o3;

public class OxKinex {
  public static void stop() {
  }
}
