/*
 * The program's window: an editor tab, where a program is written, and a run tab, where it runs on
 * a TurtleCanvas under a row of buttons, with a status line for errors. main builds the one frame;
 * the statics point at it for the script objects.
 */
package o3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class UI extends JPanel {
  private static final long serialVersionUID = -3168927009616347713L;
  /**
   * Both point at the single frame that main builds; dialogs and the window title use
   * defaultframe.
   */
  static JFrame defaultframe, runframe;
  static UI defaultmain, runmain;
  static TurtleCanvas tcanvas;
  /**
   * Holds the running program's threads so that stopProgram can end them all at once.
   */
  static ThreadTable thtbl = new ThreadTable();
  static Font fixedFont;
  /**
   * Loaded once, when the class is initialised; getMsg throws MissingResourceException for a key
   * the bundle lacks.
   */
  static ResourceBundle msgRsc = ResourceBundle.getBundle("Message");

  EditorPanel editorPanel;
  Tab tab;
  BtnPanel btnPanel;
  RemoteStoreServer rss;
  JLabel status = new JLabel(" ");
  /**
   * Empty means the editor's text has no file yet, and the title then shows just "o3".
   */
  String fileName = "";

  public static void main(String[] args) throws Exception {
    // ThreadDeath is passed over. Any other uncaught error goes to printErr as its message, or as
    // its class and text when it has no message.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      if (!(e instanceof ThreadDeath)) printErr(e.getMessage() == null ? e.toString() : e.getMessage());
    });
    SwingUtilities.invokeAndWait(() -> {
      JFrame f = new JFrame("o3");
      defaultframe = runframe = f;
      // Closing is left to windowClosing, so confirmExit can keep the window open when the user
      // declines.
      f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      f.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          defaultmain.confirmExit();
        }
      });
      // The UI constructor sets defaultmain, which the loadFile call below and the close handler
      // depend on.
      f.setContentPane(new UI());
      f.setSize(1000, 700);
      f.setVisible(true);
      if (args.length > 0) defaultmain.loadFile(args[0]);
    });
  }

  public UI() {
    super(new BorderLayout());
    defaultmain = this;
    editorPanel = new EditorPanel(false, true, false);
    btnPanel = new BtnPanel();
    tcanvas = new TurtleCanvas(this);
    tcanvas.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        // Widgets are placed relative to the canvas centre, so a resize has to move them to the
        // new centre.
        tcanvas.resetGuiXY();
      }
    });
    JPanel run = new JPanel(new BorderLayout());
    run.add(btnPanel, BorderLayout.NORTH);
    run.add(tcanvas, BorderLayout.CENTER);
    status.setForeground(Color.red);
    run.add(status, BorderLayout.SOUTH);
    tab = new Tab();
    tab.addTab(getMsg("EditorTab"), editorPanel);
    tab.addTab(getMsg("RunTab"), run);
    add(tab, BorderLayout.CENTER);
  }

  /** The tabs, with the switches that the key bindings call. */
  class Tab extends JTabbedPane {
    private static final long serialVersionUID = 5007355524208101470L;

    void selectEditorTab() {
      // Index 0 is the editor and index 1 the run tab, in the order the constructor adds them.
      setSelectedIndex(0);
      editorPanel.setEditFocus();
    }

    void selectRunTab() {
      setSelectedIndex(1);
      tcanvas.requestFocusInWindow();
    }
  }

  /** The run tab's buttons. */
  class BtnPanel extends JPanel {
    private static final long serialVersionUID = -1706542497954580390L;
    JCheckBox cGrid = new JCheckBox(getMsg("GridCheck"));

    BtnPanel() {
      addButton("LoadBtn", () -> loadAction());
      addButton("SaveBtn", () -> saveAction());
      addButton("RunBtn", () -> runProgram());
      addButton("StopBtn", () -> stopProgram());
      addButton("PrintProgramBtn", () -> editorPanel.printProgram());
      addButton("PrintScreenBtn", () -> tcanvas.printScreen());
      // A checked box gives a green grid; null turns the grid off.
      cGrid.addItemListener(e -> tcanvas.setGrid(isGridChecked() ? Color.green : null));
      add(cGrid);
    }

    void addButton(String key, Runnable r) {
      JButton b = new JButton(getMsg(key));
      b.addActionListener(e -> r.run());
      add(b);
    }

    boolean isGridChecked() {
      return cGrid.isSelected();
    }
  }

  /** Writes the message to standard error and to the run tab's status line. */
  public static void printErr(String s) {
    System.err.println(s);
    // Script threads call this, so the label is changed later on the event thread. Before the UI
    // exists, the message goes to standard error only.
    if (defaultmain != null) SwingUtilities.invokeLater(() -> defaultmain.status.setText(s));
  }

  public static String getMsg(String key) { return msgRsc.getString(key); }
  public static String getFontName() { return Font.DIALOG; }
  public static boolean useColoredButton() { return true; }
  public static String getOS() { return System.getProperty("os.name").toLowerCase(); }
  public static boolean isMac() { return getOS().indexOf("mac") >= 0; }
  public static double getVersion() {
    return Double.parseDouble((String) ((CommonResource) ResourceBundle.getBundle("o3.CommonResource")).handleGetObject("ProgVersion"));
  }

  public TurtleCanvas getCanvas() { return tcanvas; }
  public TurtleCanvas getPanel() { return tcanvas; }
  public EditorPanel getEditorPanel() { return editorPanel; }
  public String getFileName() { return fileName; }
  public void setFileName(String s) {
    fileName = s;
    defaultframe.setTitle(s.isEmpty() ? "o3" : "o3 - " + s);
  }

  /** Stops what runs, clears the canvas and runs the editor's program with fresh globals. */
  public void runProgram() {
    // When called from any other thread, the call is re-posted to the event thread and returns at
    // once, so the run starts later.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(this::runProgram);
      return;
    }
    // The old run's threads are stopped before the canvas, background, widgets and globals are
    // reset.
    stopProgram();
    tcanvas.clearContent();
    OxBackground.background = null;
    OxGUI.init();
    // Each run gets a new root, so the previous run's globals are gone.
    OxRoot.init();
    status.setText(" ");
    String src = editorPanel.getText();
    // Parsing happens on the run thread before anything executes. A syntax error therefore prints
    // only its message and runs nothing.
    Thread th = new Thread(() -> {
      try {
        OxBlock.parse(src).execute(null, new OxObject[0]);
      } catch (OxBlock.OxError e) {
        printErr(e.getMessage());
      }
    });
    // The thread is registered before start, so a Stop pressed at once still finds it.
    thtbl.add(th);
    th.start();
    tab.selectRunTab();
  }

  void stopProgram() {
    thtbl.stopAll();
    OxSerialIO.closeAll();
    Synth.init();
  }

  public void startServer() {
    try {
      rss = new RemoteStoreServer(this);
    } catch (Exception e) {
      printErr(e.toString());
    }
  }

  /** Loads the file into the editor; false, with the error reported, when it cannot be read. */
  public boolean loadFile(String name) {
    try {
      // Reads the whole file as UTF-8. On any failure, the editor text, the saved flag and the
      // file name are left unchanged.
      editorPanel.loaded(new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8));
      // Marked saved after loading, so the loaded text does not count as an unsaved change.
      editorPanel.setSaved(true);
      setFileName(name);
      return true;
    } catch (Exception e) {
      printErr(e.toString());
      return false;
    }
  }

  /** A file chooser in the working directory, at the program's file when it has one. */
  JFileChooser chooser() {
    JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));
    // getAbsoluteFile resolves a relative name against the working directory, so the chooser opens
    // at that file.
    if (!fileName.isEmpty()) fc.setSelectedFile(new File(fileName).getAbsoluteFile());
    return fc;
  }

  public void loadAction() {
    JFileChooser fc = chooser();
    if (fc.showOpenDialog(defaultframe) == JFileChooser.APPROVE_OPTION) {
      loadFile(fc.getSelectedFile().getPath());
    }
  }

  public void saveAction() {
    JFileChooser fc = chooser();
    if (fc.showSaveDialog(defaultframe) != JFileChooser.APPROVE_OPTION) return;
    try {
      // Files.write creates the file or truncates it. On failure, the saved flag and the file name
      // stay as they were.
      Files.write(fc.getSelectedFile().toPath(), editorPanel.getText().getBytes(StandardCharsets.UTF_8));
      editorPanel.setSaved(true);
      setFileName(fc.getSelectedFile().getPath());
    } catch (Exception e) {
      printErr(e.toString());
    }
  }

  /** Ends the program, asking first when the editor holds unsaved changes. */
  public void confirmExit() {
    // The dialog appears only when there are unsaved changes. Answering No, or closing the dialog,
    // leaves the program running.
    if (editorPanel.isSaved()
        || myShowConfirmDialog(getMsg("ExitConfirmMsg"), getMsg("ConfirmMsg"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      System.exit(0);
    }
  }

  public void myShowMessageDialog(Object msg, String title, int type) {
    JOptionPane.showMessageDialog(defaultframe, msg, title, type);
  }

  public int myShowConfirmDialog(Object msg, String title, int option) {
    return JOptionPane.showConfirmDialog(defaultframe, msg, title, option);
  }
}
