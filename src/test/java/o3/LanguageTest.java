/*
 * Runs small programs through OxRun, the same path the editor's Run button takes, and compares all
 * they print with fixed text. The tests cover arithmetic and control blocks, arrays, console
 * input, text files, external commands, timers, an HTTP client against a local server, loading an
 * ini file, and an unknown message ending a run. The expected output is the main check on what
 * each message returns.
 */
package o3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageTest {

  @Test
  void programOfTheEditorRuns() throws Exception {
    String out = OxRun.run(String.join("\n",
        "x = 3.",
        "y = x * 4 + 1.",
        "console! \"y=\" y puts.",
        "(y > 10)! [console! \"big\" puts] then [console! \"small\" puts] else.",
        "(y < 10)! [console! \"big\" puts] then [console! \"small\" puts] else.",
        "(y == 13)! [console! \"eq\" puts] execute.",
        "(y < 13)! [console! \"lt\" puts] execute.",
        "i = 0.",
        "[i < 3]! while [i = i + 1. console! \"i\" i puts] execute.",
        "1! 4 upto [|k| console! \"k\" k puts] exec.",
        "5! 2 -1 upto [|k| console! k puts] exec.",
        "console! (zz == undef) puts."));
    // y is 3 * 4 + 1 = 13, so only the true branches print and the (y < 13) block prints nothing;
    // upto stops before its end value, giving k1 to k3 and, with step -1, 5, 4, 3; the
    // never-assigned zz equals undef.
    assertEquals("y=13\nbig\nsmall\neq\ni1\ni2\ni3\nk1\nk2\nk3\n5\n4\n3\ntrue\n", out);
  }

  @Test
  void arraysConsoleFilesSystemTimerAndWeb() throws Exception {
    // Port 0 lets the system pick a free port, which the program reads back through getAddress;
    // /two.txt answers with two lines and every other path with hello web.
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", ex -> {
      byte[] b = (ex.getRequestURI().getPath().equals("/two.txt") ? "one\ntwo\n" : "hello web")
          .getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    http.start();
    java.io.File tmp = java.io.File.createTempFile("oxfile", ".txt");
    java.io.File noisy = java.io.File.createTempFile("oxnoisy", ".sh");
    // The script writes 200000 bytes to standard error before one line to standard output; the
    // expected output still shows out and return code 0 for that command.
    Files.writeString(noisy.toPath(), "yes error | head -c 200000 >&2\necho out\n");
    java.io.InputStream in = System.in;
    // Feeds console gets one line ending in CRLF; the expected [日本語] shows the line end removed.
    System.setIn(new java.io.ByteArrayInputStream(
        "日本語\r\n".getBytes(java.nio.charset.Charset.defaultCharset())));
    try {
      String out = OxRun.run(String.join("\n",
          "a = array! 3 1 2 make.",
          "a! 4 add.",
          "a! 9 removePos.",
          "b = array! 2.5 2.9 2.1 make.",
          "console! (a! 0 get) (a! 5 get) (b! 最大) (b! 最小) puts.",
          "console! \"[\" (console! gets) \"]\" puts.",
          "console! (a! \",\" join) (a! getSize) puts.",
          "console! (a! [|v| v > 1] grep) puts.",
          "a! [|v| v * 10] 加工.",
          "console! a (a! 最大) puts.",
          "f = textfile! \"" + tmp.getPath() + "\" make.",
          "f! (array! \"one\" \"two\" make) writeAll.",
          "f! \"three\" write.",
          "console! (f! readAll) puts.",
          "console! (system! \"echo hi\" exec) puts.",
          "e = system! \"sh " + noisy.getPath() + "\" exec.",
          "console! e (e:retcode) puts.",
          "t = timer! 0.1 interval 3 times make.",
          "t! [|n| console! \"tick\" n puts] execute.",
          "t! wait.",
          "r = webClient! \"http://127.0.0.1/hello.txt\" " + http.getAddress().getPort() + " get.",
          "console! (r:retcode) r puts.",
          "console! (webClient! \"http://127.0.0.1:" + http.getAddress().getPort() + "/two.txt\" get)"
              + " puts."));
      // Index 0 and index 5 of the four-element array both give undef, removePos 9 leaves it
      // unchanged, grep keeps values above 1, 加工 rewrites a in place, write adds a line after
      // writeAll, and gets prints its prompt before puts writes the bracket.
      assertEquals("[undef][undef]2.92.1\ngets> [日本語]\n3,1,2,44\n[ 3 2 4 ]\n[ 30 10 20 40 ]40\n"
          + "[ one two three ]\nhi\n\nout\n0\ntick1\ntick2\ntick3\n200hello web\none\ntwo\n\n", out);
    } finally {
      System.setIn(in);
      http.stop(0);
      tmp.delete();
      noisy.delete();
    }
  }

  @Test
  void loadIniFileRunsTheLoadedProgramAndNothingWhenLoadingFails(@TempDir Path dir) throws Exception {
    // The path loses its backslashes so none end up inside a quoted string of the program.
    String log = dir.resolve("log.txt").toString().replace("\\", "/");
    Files.writeString(dir.resolve("setup.ini"), "(textfile! \"" + log + "\" make)! \"ini\" write.");
    String prog = "(textfile! \"" + log + "\" make)! \"run\" write.\nsystem! \"%s\" loadIniFile.";
    OxRun.run(String.format(prog, dir.resolve("none").toString().replace("\\", "/")));
    // The missing file is reported with .ini added to the given name.
    assertTrue(OxRun.lastErr.contains("none.ini"), OxRun.lastErr);
    // Gives any loaded program time to write; after the failed load only the run line may be
    // there.
    Thread.sleep(300);
    assertEquals(List.of("run"), Files.readAllLines(Path.of(log)));
    OxRun.run(String.format(prog, dir.resolve("setup").toString().replace("\\", "/")));
    // The two run lines with their newlines take 8 bytes, so a longer file means the ini program
    // has written its line.
    OxRun.await(() -> new java.io.File(log).length() > 8);
    assertEquals(List.of("run", "run", "ini"), Files.readAllLines(Path.of(log)));
  }

  @Test
  void misspeltMessageStopsTheRunAndNamesIt() throws Exception {
    String out = OxRun.run("a = array! make.\nconsole! \"before\" puts.\na! nosuch.\nconsole! \"after\" puts.");
    assertEquals("before\n", out);
    assertTrue(OxRun.lastErr.contains("line 3: nosuch: no such method for"), OxRun.lastErr);
  }
}
