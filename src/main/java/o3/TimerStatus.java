/*
 * The settings of a timer on the sharing server: interval and span in milliseconds, and the number
 * of runs.
 */
package o3;

public class TimerStatus implements RemoteStatus {
  private static final long serialVersionUID = -6813040526938152127L;
  int interval;
  int span;
  int times;
}
