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
    assertEquals("y=13\nbig\nsmall\neq\ni1\ni2\ni3\nk1\nk2\nk3\n5\n4\n3\ntrue\n", out);
  }

  @Test
  void arraysFilesSystemTimerAndWeb() throws Exception {
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/hello.txt", ex -> {
      byte[] b = "hello web".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    http.start();
    java.io.File tmp = java.io.File.createTempFile("oxfile", ".txt");
    try {
      String out = OxRun.run(String.join("\n",
          "a = array! 3 1 2 make.",
          "a! 4 add.",
          "console! (a! \",\" join) (a! getSize) puts.",
          "console! (a! [|v| v > 1] grep) puts.",
          "a! [|v| v * 10] 加工.",
          "console! a (a! 最大) puts.",
          "f = textfile! \"" + tmp.getPath() + "\" make.",
          "f! (array! \"one\" \"two\" make) writeAll.",
          "f! \"three\" write.",
          "console! (f! readAll) puts.",
          "console! (system! \"echo hi\" exec) puts.",
          "t = timer! 0.1 interval 3 times make.",
          "t! [|n| console! \"tick\" n puts] execute.",
          "t! wait.",
          "r = webClient! \"http://127.0.0.1/hello.txt\" " + http.getAddress().getPort() + " get.",
          "console! (r:retcode) r puts."));
      assertEquals("3,1,2,44\n[ 3 2 4 ]\n[ 30 10 20 40 ]40\n[ one two three ]\nhi\n\n"
          + "tick1\ntick2\ntick3\n200hello web\n", out);
    } finally {
      http.stop(0);
      tmp.delete();
    }
  }

  @Test
  void loadIniFileRunsTheLoadedProgramAndNothingWhenLoadingFails(@TempDir Path dir) throws Exception {
    String log = dir.resolve("log.txt").toString().replace("\\", "/");
    Files.writeString(dir.resolve("setup.ini"), "(textfile! \"" + log + "\" make)! \"ini\" write.");
    String prog = "(textfile! \"" + log + "\" make)! \"run\" write.\nsystem! \"%s\" loadIniFile.";
    OxRun.run(String.format(prog, dir.resolve("none").toString().replace("\\", "/")));
    assertTrue(OxRun.lastErr.contains("none.ini"), OxRun.lastErr);
    Thread.sleep(300);
    assertEquals(List.of("run"), Files.readAllLines(Path.of(log)));
    OxRun.run(String.format(prog, dir.resolve("setup").toString().replace("\\", "/")));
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
