/*
 * Each test runs a script through OxRun and compares the console output with the expected text, or
 * checks OxRun.lastErr for errors. Together they cover arithmetic and comparisons, closures,
 * inheritance, dispatch to global blocks, copies, syntax and run-time errors, and stopping.
 */
package o3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The parser's and the dispatcher's rules, and their error paths. */
class InterpreterTest {

  @Test
  void numbersMinusSignsOperatorsAndComments() throws Exception {
    String out = OxRun.run(String.join("\n",
        "a = 5. // a comment",
        "console! (a - 1) (a-1) (1 + 2 * 3) ((1 + 2) * 3) (7 % 4) (1.5 * 2) puts.",
        "console! (2 * \"3\") (\"a\" + 1) (１２ + 1) puts.",
        "console! (a < 3) (\"b\" > \"a\") (a != 5) puts.",
        "3! -5 -1 upto [|k| console! k puts] exec."));
    // The first line reads 4, 4, 7 (* binds before +), 9, 3, 3. In "6a113", "3" counts as the
    // number 3, "a" + 1 joins, and the full-width digits read as 12. upto counts 3 down to -4,
    // stopping before -5.
    assertEquals("447933\n6a113\nfalsetruefalse\n3\n2\n1\n0\n-1\n-2\n-3\n-4\n", out);
  }

  @Test
  void blocksAreClosuresWithParametersAndGlobals() throws Exception {
    String out = OxRun.run(String.join("\n",
        "n = 1.",
        "mk = [|x| [|y| x + y]].",
        "add5 = mk! 5 execute.",
        "set = [|n| n = 100. g = n].",
        "set! 7 execute.",
        "console! (add5! 2 execute) n g puts.",
        "console! ([|p q| q] ! 1 execute) ([|p| p] ! 1 2 execute) ([] ! execute) puts."));
    // add5 keeps x = 5, giving 7. The parameter n shadows the global n, which stays 1, while g is
    // not a parameter and becomes the global 100. A missing argument is undef, an extra one is
    // dropped, and an empty block gives undef.
    assertEquals("71100\n[undef]1[undef]\n", out);
  }

  @Test
  void propertiesInheritanceAndBlocksAsMethods() throws Exception {
    String out = OxRun.run(String.join("\n",
        "a = array! 1 2 make.",
        "a:size? = [self! getSize].",
        "b = a! make.",
        "b! 3 add.",
        "b:getSize = [99].",
        "console! (a! size?) (b! size?) (a! getSize) puts.",
        "console! (a:nothing == undef) puts.",
        "t = timer! make.",
        "console! (t! stop) puts."));
    // b inherits size? from a, and self there is b, so b's getSize override answers 99; a still
    // answers 2. stop gives back the timer itself.
    assertEquals("2992\ntrue\n[timer]\n", out);
  }

  @Test
  void globalBlocksAreArgumentsOfOtherObjectsAndMessagesOfTheRoot() throws Exception {
    String out = OxRun.run(String.join("\n",
        "dbl = [|v| v * 2].",
        "console! ((array! 1 2 make)! dbl 加工) puts.",
        "tick = [|n| console! \"tick \" n puts].",
        "t = timer! 0.05 interval 2 times make.",
        "t! tick execute.",
        "t! wait.",
        "add = [|x| console! \"global \" x puts].",
        "c = array! 1 make.",
        "c! 5 add.",
        "console! c puts.",
        "self! 7 add."));
    // The global block dbl serves as the argument to 加工, and the timer runs tick twice. c! 5 add
    // uses the array's add, but self! 7 add at top level goes to the root, which runs the global
    // add.
    assertEquals("[ 2 4 ]\ntick 1\ntick 2\n[ 1 5 ]\nglobal 7\n", out);
  }

  @Test
  void madeAndCopiedObjectsKeepTheirClassAndEveryObjectCompares() throws Exception {
    java.io.File tmp = java.io.File.createTempFile("oxcopy", ".txt");
    java.nio.file.Files.writeString(tmp.toPath(), "one\n");
    String out = OxRun.run(String.join("\n",
        "c = console! make.",
        "c! \"x\" puts.",
        "f = (textfile! \"" + tmp.getPath().replace("\\", "/") + "\" make)! copy.",
        "console! (f! readAll) puts.",
        "r = array! 1 make.",
        "console! (r == undef) (r != undef) (r == r) (c == console) puts.",
        "console! ((1 < 2) == true) ((1 < 2) != true) (true == 1) puts.",
        "console! 1797569856.665 puts."));
    tmp.delete();
    // A made console differs from console, and a comparison result equals true but not 1. The
    // large number prints in full, without an exponent.
    assertEquals("x\n[ one ]\nfalsetruetruefalse\ntruefalsefalse\n1797569856.665\n", out);
  }

  @Test
  void syntaxErrorsStopTheRunBeforeItStarts() throws Exception {
    String out = OxRun.run("console! \"first\" puts.\nx = (1 + 2.\n");
    // Nothing prints even though the first statement is valid, because the whole program is parsed
    // before any of it runs.
    assertEquals("", out);
    assertTrue(OxRun.lastErr.contains("line 2: syntax error"), OxRun.lastErr);
    OxRun.run("console! \"open puts.");
    assertTrue(OxRun.lastErr.contains("line 1: syntax error: unterminated string"), OxRun.lastErr);
    OxRun.run("x = 1 $ 2.");
    assertTrue(OxRun.lastErr.contains("unexpected character $"), OxRun.lastErr);
  }

  @Test
  void runTimeErrorsNameTheirLine() throws Exception {
    String out = OxRun.run("console! \"a\" puts.\n3! 4.\nconsole! \"b\" puts.");
    // The run stops at the failing statement, so "b" is never printed.
    assertEquals("a\n", out);
    assertTrue(OxRun.lastErr.contains("line 2: arguments left over"), OxRun.lastErr);
    OxRun.run("f = [|x| x! nosuch].\n\nf! 1 execute.");
    // The error names the line where the block was written, not the line where it was called.
    assertTrue(OxRun.lastErr.contains("line 1: nosuch: no such method for"), OxRun.lastErr);
  }

  @Test
  void stopEndsTheRunAndItsTimers() throws Exception {
    OxRun.run(String.join("\n",
        "t = timer! 0.05 interval 1000 times make.",
        "t! [console! \"tick\" puts] execute.",
        "[true]! while [x = 1] execute."), 300);
    // The newest entry in thtbl is this run's thread, which the endless while loop keeps alive.
    Thread run = UI.thtbl.thTable.lastElement();
    OxTimer t = (OxTimer) OxRoot.getRoot().getProp("t");
    assertTrue(run.isAlive() && t.th.isAlive());
    javax.swing.SwingUtilities.invokeAndWait(() -> {
      for (java.awt.Component c : UI.defaultmain.btnPanel.getComponents()) {
        // Finds the Stop button by its label and clicks it, as a user would; both threads must
        // then end within 2 seconds.
        if (c instanceof javax.swing.JButton && ((javax.swing.JButton) c).getText().equals(UI.getMsg("StopBtn"))) {
          ((javax.swing.JButton) c).doClick();
        }
      }
    });
    run.join(2000);
    t.th.join(2000);
    assertFalse(run.isAlive() || t.th.isAlive());
  }
}
