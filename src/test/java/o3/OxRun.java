package o3;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

/** Starts the window once and runs programs through its editor and Run, capturing the output. */
class OxRun {
  static String lastErr;

  static synchronized void start() throws Exception {
    if (UI.defaultmain == null) UI.main(new String[0]);
  }

  /** Runs the program as the Run button does and returns what it printed once its thread ends. */
  static String run(String program) throws Exception {
    return run(program, 20000);
  }

  /** As run, waiting at most the given milliseconds for the run's thread. */
  static synchronized String run(String program, long wait) throws Exception {
    start();
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream bo = new ByteArrayOutputStream(), be = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bo, true, "UTF-8"));
    System.setErr(new PrintStream(be, true, "UTF-8"));
    try {
      SwingUtilities.invokeAndWait(() -> {
        UI.defaultmain.editorPanel.loaded(program);
        UI.defaultmain.runProgram();
      });
      Thread th = UI.thtbl.thTable.lastElement();
      th.join(wait);
      SwingUtilities.invokeAndWait(() -> { });
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    lastErr = be.toString(StandardCharsets.UTF_8);
    return bo.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
  }

  /** Waits until the output stream holds the text or the time is up. */
  static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
    for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) Thread.sleep(50);
  }
}
