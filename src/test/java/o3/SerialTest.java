/*
 * Drives the language's serial port object over a pair of linked pseudo-terminals made by socat,
 * and checks its settings parser and the byte queue that holds received data. pair starts socat
 * once, waits for both links and limits the gnu.io port scan to one end; programs open that end
 * while a thread in the test acts as the device at the other. unpair closes every port the runs
 * left open before stopping socat and deleting its files. The make helper calls OxSerialIO.make
 * directly to check how each argument maps to a gnu.io constant.
 */
package o3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gnu.io.SerialPort;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SerialTest {
  static Path dir;
  static Process socat;
  /**
   * v0 is the end programs open; v1 is read and written by the test's peer thread.
   */
  static String v0, v1;

  @BeforeAll
  static void pair() throws Exception {
    dir = Files.createTempDirectory("oxserial");
    v0 = dir.resolve("ttyV0").toString();
    v1 = dir.resolve("ttyV1").toString();
    socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + v0,
        "pty,raw,echo=0,link=" + v1).redirectErrorStream(true)
        .redirectOutput(dir.resolve("socat.log").toFile()).start();
    // Waits up to 100 times 50 ms, 5 s in all, for socat to create both links.
    for (int i = 0; i < 100 && !(Files.exists(Path.of(v0)) && Files.exists(Path.of(v1))); i++) {
      Thread.sleep(50);
    }
    // gnu.io reads this on each port scan (CommPortIdentifier.getPortIdentifiers).
    System.setProperty("gnu.io.rxtx.SerialPorts", v0);
  }

  @AfterAll
  static void unpair() throws Exception {
    OxSerialIO.closeAll();
    socat.destroy();
    socat.waitFor();
    // The empty name resolves to the directory itself, deleted last once its files are gone.
    for (String f : new String[] {"socat.log", "ttyV0", "ttyV1", ""}) {
      Files.deleteIfExists(dir.resolve(f));
    }
  }

  @Test
  void programTalksThroughThePort() throws Exception {
    StringBuilder got = new StringBuilder();
    Thread peer = new Thread(() -> {
      try (FileInputStream in = new FileInputStream(v1);
          FileOutputStream out = new FileOutputStream(v1)) {
        while (got.indexOf("hello") < 0) got.append((char) in.read());
        Thread.sleep(500);
        out.write("abcd".getBytes());
      } catch (Exception e) {
        // A failure is appended to got, so the hello assertion shows it.
        got.append(e);
      }
    });
    // As a daemon the thread cannot keep the test JVM alive if hello never arrives.
    peer.setDaemon(true);
    peer.start();
    String out = OxRun.run(String.join("\n",
        "s = serial! 64 9600 make.",
        "console! (s! portlist) puts.",
        "s! \"" + v0 + "\" openPort.",
        "s! \"hello\" outputData.",
        "s! 2 wait.",
        "console! (s! getSize) (s! 3 readBytes) (s! dataExist) puts.",
        "s! closePort."));
    // portlist shows only v0 because of the scan property; after the wait four bytes are queued,
    // readBytes 3 takes abc and d is left for dataExist.
    assertEquals("[ " + v0 + " ]\n4abctrue\n", out, OxRun.lastErr);
    assertEquals("hello", got.toString());
  }

  @Test
  void missingPortIsReportedAndTheRunGoesOn() throws Exception {
    String out = OxRun.run(String.join("\n",
        "s = serial! make.",
        "s! \"" + dir.resolve("nosuch") + "\" openPort.",
        "console! \"after\" puts."));
    assertEquals("after\n", out);
    // The failed open goes to standard error and to the status bar, and the run continues.
    assertTrue(OxRun.lastErr.contains(UI.getMsg("ErrorOpenPort")), OxRun.lastErr);
    assertEquals(UI.getMsg("ErrorOpenPort"), UI.defaultmain.status.getText());
  }

  @Test
  void nextRunClosesThePortsOfTheLastOne() throws Exception {
    String open = "s = serial! make.\ns! \"" + v0 + "\" openPort.\nconsole! \"open\" puts.";
    assertEquals("open\n", OxRun.run(open), OxRun.lastErr);
    assertNotNull(OxSerialIO.serialPorts);
    assertEquals("", OxRun.run("x = 1."));
    // Starting another run closes the ports of the last one, leaving no list at all.
    assertNull(OxSerialIO.serialPorts);
    assertEquals("open\n", OxRun.run(open));
    assertEquals("", OxRun.lastErr);
    // The port opens again without error, so the earlier close released it.
    assertEquals(1, OxSerialIO.serialPorts.size());
  }

  static OxSerialIO make(Object... a) {
    OxObject[] args = new OxObject[a.length];
    for (int i = 0; i < a.length; i++) {
      // Strings become OxString and every other argument must be a Number, passed as an OxNumber.
      args[i] = a[i] instanceof String ? new OxString((String) a[i]) : new OxNumber(((Number) a[i]).doubleValue());
    }
    // Returns what make builds from the arguments, taken in the order queue size, baud rate, data
    // bits, stop bits, parity and flow control.
    return (OxSerialIO) new OxSerialIO(null).make(null, args);
  }

  @Test
  void makeMapsEachSettingAndKeepsDefaultsOtherwise() {
    int[] bits = {SerialPort.DATABITS_5, SerialPort.DATABITS_6, SerialPort.DATABITS_7, SerialPort.DATABITS_8};
    for (int b = 5; b <= 8; b++) assertEquals(bits[b - 5], make(1, 1, b).dataBits);
    assertEquals(SerialPort.STOPBITS_1, make(1, 1, 5, 1).stopBits);
    assertEquals(SerialPort.STOPBITS_1_5, make(1, 1, 5, 1.5).stopBits);
    assertEquals(SerialPort.STOPBITS_2, make(1, 1, 5, 2).stopBits);
    // Parity names are matched regardless of case.
    String[] pn = {"NONE", "Even", "odd", "mArk", "SPACE"};
    int[] pv = {SerialPort.PARITY_NONE, SerialPort.PARITY_EVEN, SerialPort.PARITY_ODD,
        SerialPort.PARITY_MARK, SerialPort.PARITY_SPACE};
    for (int i = 0; i < pn.length; i++) assertEquals(pv[i], make(1, 1, 8, 1, pn[i]).parity);
    assertEquals(SerialPort.FLOWCONTROL_NONE, make(1, 1, 8, 1, "none", "None").flowControl);
    assertEquals(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT,
        make(1, 1, 8, 1, "none", "RtsCts").flowControl);
    assertEquals(SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT,
        make(1, 1, 8, 1, "none", "XONXOFF").flowControl);
    assertEquals(19200, make(1, 19200).baudRate);
    // The first argument is the queue size: a queue of 2 keeps two of three bytes.
    ByteQueue q = make(2).queue;
    for (int b = 1; b <= 3; b++) q.enqueue((byte) b);
    assertEquals(2, q.getSize());

    // 9 data bits, 3 stop bits and unknown names fall back to 8, 1, none and none.
    OxSerialIO d = make(1, 1, 9, 3, "odd2", "xon");
    // Strings where numbers are expected and numbers where names are expected are not taken
    // either: data bits "7" and stop bits "2" still yield the defaults.
    OxSerialIO t = make("64", "9600", "7", "2", 2, 1);
    for (OxSerialIO x : new OxSerialIO[] {d, t}) {
      assertEquals(SerialPort.DATABITS_8, x.dataBits);
      assertEquals(SerialPort.STOPBITS_1, x.stopBits);
      assertEquals(SerialPort.PARITY_NONE, x.parity);
      assertEquals(SerialPort.FLOWCONTROL_NONE, x.flowControl);
    }
    assertEquals(9600, t.baudRate);
  }

  @Test
  void byteQueueIsAFifoThatDropsWhenFull() {
    ByteQueue q = new ByteQueue(3);
    assertTrue(q.isEmpty());
    assertEquals(0, q.getSize());
    // An empty queue dequeues 0 instead of failing.
    assertEquals(0, q.dequeue());
    for (int b = 1; b <= 4; b++) q.enqueue((byte) b);
    // A full queue of 3 drops the fourth byte rather than overwriting the oldest.
    assertEquals(3, q.getSize());
    assertEquals(1, q.dequeue());
    q.enqueue((byte) 5);
    q.enqueue((byte) 6);
    // After one dequeue 5 fits and 6 is dropped, so the order is 2, 3, 5.
    assertEquals(2, q.dequeue());
    assertEquals(3, q.dequeue());
    assertEquals(5, q.dequeue());
    assertTrue(q.isEmpty());
    assertEquals(0, q.dequeue());
    q.enqueue((byte) -7);
    q.enqueue((byte) 8);
    q.clear();
    assertTrue(q.isEmpty());
    // clear empties the queue, here holding a negative byte.
    assertEquals(0, q.dequeue());
    q.enqueue((byte) 9);
    assertFalse(q.isEmpty());
    assertEquals(9, q.dequeue());
  }
}
