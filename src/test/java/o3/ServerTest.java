/*
 * Checks the object sharing server through programs and directly: storing, listing and removing
 * named objects, moving timers, figures, buttons, areas, sliders and menus through it, and running
 * messages on a shared object that are passed to listening clients. startServer starts the
 * editor's server once on a free loopback port, so every test shares it, and most tests clear it
 * with deleteAll first. The last two tests cover a store that was never connected and a connect to
 * a port where nothing listens.
 */
package o3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ServerTest {

  /**
   * Binds port 0 on loopback to get a free number and closes the socket again, so the port is only
   * likely to stay free.
   */
  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return s.getLocalPort();
    }
  }

  /** Starts the sharing server once, as the editor's server box does, on a free port. */
  @BeforeAll
  static void startServer() throws Exception {
    OxRun.start();
    // The server is started only if none runs yet, and its port must be set before startServer.
    if (UI.defaultmain.rss == null) {
      OxSystem.getSystem().serverPortNo = freePort();
      UI.defaultmain.startServer();
    }
  }

  @Test
  void scriptStoresListsAndRemovesObjects() throws Exception {
    UI.defaultmain.rss.deleteAll();
    String out = OxRun.run(String.join("\n",
        "sv = server! connect.",
        "sv! \"x\" 42 put.",
        "sv! \"a\" (array! 1 2 make) put.",
        "console! (sv! \"x\" get) (sv! \"a\" get) puts.",
        "console! (sv! names) (sv! port?) puts.",
        "sv! \"x\" remove.",
        "console! (sv! \"x\" get) puts."));
    int port = OxSystem.getSystem().getServerPortNo();
    // names lists a and x, port? gives the port set in startServer, and a removed name gives
    // undef.
    assertEquals("42[ 1 2 ]\n[ a x ]" + port + "\n[undef]\n", out);
    assertEquals("", OxRun.lastErr);
    // Lets queued Swing updates finish before the editor's object list is read.
    SwingUtilities.invokeAndWait(() -> { });
    // After x is removed only the array a is listed, with its type label.
    assertEquals("a (" + UI.getMsg("ArrayObjName") + ")\n", UI.defaultmain.editorPanel.svObjArea.getText());
  }

  @Test
  void usedTimersClickedButtonsAndFiguresTravel() throws Exception {
    UI.defaultmain.rss.deleteAll();
    OxRun.run(String.join("\n",
        "sv = server! connect.",
        "t = timer! 0.01 interval 2 times make.",
        "t! [x = 1] execute.",
        "t! wait.",
        "g = figure! 0 0 9 0 9 9 make.",
        "b = guiButton! \"B\" make.",
        "b:click = [r = \"\" + (sv! \"t\" t put) + (sv! \"g\" g put) + (sv! \"b\" b put)]."));
    // Clicking runs the block, which stores the used timer, the figure and the button; each put
    // yields [store], so r becomes the three joined.
    SwingUtilities.invokeAndWait(() -> ((OxButton) OxRoot.getRoot().getProp("b")).jbtn.doClick());
    // Waits up to 5 s for the click block to set r.
    OxRun.await(() -> OxRoot.getRoot().getProp("r") instanceof OxString);
    assertEquals("[store][store][store]", OxRoot.getRoot().getProp("r").toString());
    String out = OxRun.run(String.join("\n",
        "sv = server! connect.",
        "t = sv! \"t\" get.",
        "t! [|n| console! \"tick\" n puts] execute.",
        "t! wait.",
        "g = sv! \"g\" get.",
        "b = sv! \"b\" get."));
    // The fetched timer still runs its two ticks.
    assertEquals("tick1\ntick2\n", out);
    assertEquals("", OxRun.lastErr);
    // The fetched figure is put on the canvas.
    assertTrue(UI.tcanvas.contents.contains(OxRoot.getRoot().getProp("g")));
    SwingUtilities.invokeAndWait(() -> ((OxButton) OxRoot.getRoot().getProp("b")).jbtn.doClick());
    OxRun.await(() -> OxRoot.getRoot().getProp("r") instanceof OxString);
    // The fetched button keeps its click block, which stores all three again.
    assertEquals("[store][store][store]", OxRoot.getRoot().getProp("r").toString());
  }

  @Test
  void fetchedAreasSlidersAndMenusShowAndAnswer() throws Exception {
    UI.defaultmain.rss.deleteAll();
    OxRun.run(String.join("\n",
        "sv = server! connect.",
        "sv! \"a\" (guiArea! \"first\" make) put.",
        "sv! \"s\" (guiSlider! make 10 setMinimum 20 setMaximum) put.",
        "sv! \"m\" (guiMenu! \"x\" \"y\" make) put.",
        "a = sv! \"a\" get.",
        "a! \"second\" setText.",
        "s = sv! \"s\" get.",
        "s:click = [|v| console! \"slider \" v puts].",
        "m = sv! \"m\" get.",
        "m:click = [|t i| console! \"menu \" t i puts]."));
    assertEquals("", OxRun.lastErr);
    OxTxtArea a = (OxTxtArea) OxRoot.getRoot().getProp("a");
    // The fetched area's text component must be the view of its scroll pane.
    assertSame(a.jarea, a.spn.getViewport().getView());
    OxSlider s = (OxSlider) OxRoot.getRoot().getProp("s");
    // The fetched slider between 10 and 20 stands at 15.
    assertEquals(15, s.jsld.getValue());
    assertEquals("slider 18\n", CanvasTest.act(() -> s.jsld.setValue(18), "\n"));
    OxCmbBox m = (OxCmbBox) OxRoot.getRoot().getProp("m");
    // Choosing Swing index 1 passes text y and index 2 to the click block.
    assertEquals("menu y2\n", CanvasTest.act(() -> m.jbox.setSelectedIndex(1), "\n"));
  }

  /** A client listener that records the messages it is passed, or refuses them. */
  static class Listener implements RemoteCallback {
    final List<String> got = new ArrayList<>();
    final boolean broken;

    /**
     * A broken listener throws RemoteException on every send.
     */
    Listener(boolean broken) { this.broken = broken; }

    public void send(String n, OxObject[] a) throws RemoteException {
      if (broken) throw new RemoteException("client gone");
      // Records the message name and the count of its arguments.
      got.add(n + " " + a.length);
    }
  }

  @Test
  void sharedObjectRunsMessagesAndPassesThemOn() throws Exception {
    OxArray arr = new OxArray(new OxObject[]{new OxNumber(1)});
    Listener ok = new Listener(false), gone = new Listener(true);
    Vector<RemoteCallback> cbs = new Vector<>(List.of(gone, ok));
    RemoteObjectServer ros = new RemoteObjectServer(arr, cbs);
    try {
      // send runs add on the array with 2 and 3 and passes the message on to the listeners.
      RemoteObject r1 = ros.send("add", new OxObject[]{new OxNumber(2), new OxNumber(3)});
      assertEquals("[ 1 2 3 ]", arr.toString());
      assertEquals(List.of("add 2"), ok.got);
      // a listener that fails is dropped, the others stay
      assertEquals(List.of(ok), cbs);
      // the result is shared once: a second message on it gives the same shared object
      RemoteObject r2 = ros.send("add", new OxObject[]{new OxNumber(4)});
      assertSame(r1, r2);
      assertSame(r1, RemoteStoreServer.getInstance().getSharemap(arr));
      assertEquals(List.of("add 2", "add 1"), ok.got);
    } finally {
      // Unexports the server and drops the array from the static share map, so later tests do not
      // see it.
      UnicastRemoteObject.unexportObject(ros, true);
      RemoteStoreServer.sharemap.remove(arr);
    }
  }

  @Test
  void storeWithoutConnectionOrValueGivesUndef() throws Exception {
    String out = OxRun.run(String.join("\n",
        "sv = server.",
        "console! (sv! \"x\" 1 put) (sv! \"x\" get) (sv! \"x\" remove) ((sv! names)! getSize) puts.",
        "sv = server! connect.",
        "console! (sv! \"nosuch\" get) (sv! 1 2 put) puts."));
    // Without connect every store message gives undef and names is empty; after connect a missing
    // name and a non-string name also give undef, and nothing is reported.
    assertEquals("[undef][undef][undef]0\n[undef][undef]\n", out);
    assertEquals("", OxRun.lastErr);
  }

  @Test
  void connectWithoutServerReportsAndGivesUndef() throws Exception {
    int port = OxSystem.getSystem().serverPortNo;
    try {
      String out = OxRun.run(String.join("\n",
          "system! " + freePort() + " setServerPortNo.",
          "sv = server! connect.",
          "console! sv puts."));
      assertEquals("[undef]\n", out);
      // The error names the server object, localhost and the connect message.
      assertTrue(OxRun.lastErr.contains(UI.getMsg("ServerObjName") + " localhost" + UI.getMsg("ConnectMsg")),
          OxRun.lastErr);
    } finally {
      // Puts back the port number that the program set to the free port.
      OxSystem.getSystem().serverPortNo = port;
    }
  }
}
