/*
 * Exposes the host system to scripts as one shared object that reports machine facts and opens
 * dialogs. The static block copies the base OxObject method table, adds script names for the
 * dialog, source and command methods, and registers the result under the alias "system". The
 * constructor takes a one-time snapshot of version, Java, OS, network, screen, memory and user
 * details into properties, and clears the HTTP proxy settings. The remaining methods take the
 * (ctx, args) form used for script calls and return either this or a new Ox value. Dialogs are
 * centred on UI.runframe, and exit, restart and source access go through UI.defaultmain.
 */
package o3;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class OxSystem extends OxObject{
  static final private long serialVersionUID = -1353801487946408152L;
  /**
   * Created when the class initialises, so the property snapshot is taken once unless getNewSystem
   * builds a replacement.
   */
  static OxSystem system = new  OxSystem();
  int serverPortNo = 2020;
  String serverPortName = "d0";

  static{
    try{
      // The base table is cloned rather than shared, so the entries added below apply only to
      // OxSystem.
      HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
      methstab.put("OxSystem",m);
      // Each script name maps to a public method with the margs parameter types; a name with no
      // matching method makes getMethod throw, and the exception is only printed.
      m.put("messagedialog",OxSystem.class.getMethod("messageDialog",margs));
      m.put("confirmdialog",OxSystem.class.getMethod("confirmDialog",margs));
      m.put("selectdialog",OxSystem.class.getMethod("selectDialog",margs));
      m.put("inputdialog",OxSystem.class.getMethod("inputDialog",margs));
      m.put("program",OxSystem.class.getMethod("getSourceCode",margs));
      m.put("exec",OxSystem.class.getMethod("execCmd",margs));
      CmdAlias.set(OxSystem.class,"system",m);
    }
    catch(Exception ex){UI.printErr(ex.toString());};
  }

  /** システムオブジェクトを返す (singleton pattern) */
  public static OxSystem getSystem(){return system;}

  /** システムオブジェクトを返す (faking singleton pattern) */
  public static OxSystem getNewSystem(){
    // Replaces the shared instance, so later getSystem calls see a fresh snapshot. Each
    // construction also clears the proxy properties again.
    system = new OxSystem();
    return system;
  }

  /** コンストラクタ */
  private OxSystem(){
		cname = "OxSystem";
		setSelfProp();
    // The version string comes from the o3.CommonResource bundle. The numeric version comes from
    // UI.getVersion.
    CommonResource cmnRsc = (CommonResource)ResourceBundle.getBundle("o3.CommonResource");
    putProp("versionstr",new OxString((String)cmnRsc.handleGetObject("ProgVersion")));
    putProp("version",new OxNumber(UI.getVersion()));
    putProp("javavendor",new OxString(System.getProperty("java.vendor")));
    putProp("javaversion",new OxString(System.getProperty("java.version")));
    putProp("osname",new OxString(System.getProperty("os.name")));
    putProp("osversion",new OxString(System.getProperty("os.version")));
    // These values are read once here; a change of address, screen or working directory after
    // construction is not reflected.
    putProp("ipaddress",new OxString(getIP()));
    putProp("hostname",new OxString(getHostName()));
    Dimension display = Toolkit.getDefaultToolkit().getScreenSize();
    putProp("displaywidth",new OxNumber(display.getWidth()));
    putProp("displayheight",new OxNumber(display.getHeight()));
    Runtime runtime = Runtime.getRuntime();
    // Bytes in use at construction: total heap minus free heap.
    putProp("memory",new OxNumber(runtime.totalMemory()-runtime.freeMemory()));
    putProp("cwd",new OxString(System.getProperty("user.dir")));
    putProp("jar",new OxString(System.getProperty("java.class.path")));
    putProp("user",new OxString(System.getProperty("user.name")));
    putProp("lang",new OxString(System.getProperty("user.language")));
    // プロキシサーバのリセット
    try{
      // Starts every system object with no HTTP proxy, so setProxy is the only way one takes
      // effect afterwards.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
    catch(Exception e){}
  }

  /** 名前を文字列で返す */
  public String getTypeName(){return UI.getMsg("SystemObjName");}
	/** 中身を文字列で返す */
  public String getValueStr(){return "";}
  /** 印刷用文字列 */
  public String toString(){return "[" + UI.getMsg("SystemObjName") +"]";}

  /**
   * IPアドレスの取得
   */
  public String getIP(){
    String ret = ""; 
    try {            
      Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();          
      while(interfaces.hasMoreElements()) {
        NetworkInterface network = interfaces.nextElement();
        Enumeration<InetAddress> addresses = network.getInetAddresses();
        while(addresses.hasMoreElements()){ 
          String address = addresses.nextElement().getHostAddress();
          // ループバックアドレス/未設定だった場合は次。
          if("127.0.0.1".equals(address) || "0.0.0.0".equals(address))
            continue;
          // 「.」がある場合のみ有効とする。
          Pattern p = Pattern.compile("\\.");
          Matcher m = p.matcher(address);
          if(m.find())
            return address;
        }
      }              
    } catch (Exception e) {            
    }
    return ret; 
  }
  /**
   * ホスト名の取得
   */
  public String getHostName(){
    String ret = ""; 
    try {            
      // Any lookup failure is swallowed and leaves the result "".
      InetAddress IPHost = InetAddress.getLocalHost();
      ret = IPHost.getHostName(); 

    } catch (Exception e) {            
    }
    return ret; 
  }
  /** サーバのポート番号取得 */
  public int getServerPortNo(){return serverPortNo;}
  /** サーバのポート番号設定 */
  public OxObject setServerPortNo(OxObject ctx,OxObject[] args){
    // A non-numeric or missing argument leaves the port unchanged (default 2020); returns this for
    // chaining.
    if (args.length>=1 && isToNumber(args[0])){
      serverPortNo = toInt(args[0]);
    }
    return this;
  }
  /** サーバのポート名取得 */
  public String getServerPortName(){return serverPortName;}

  /** 日時取得 */
  public OxObject getDateTime(OxObject ctx,OxObject[] args){
    return new OxString(new Date().toString());
  }
  /** 曜日取得 */
  public OxObject getDayOfWeek(OxObject ctx,OxObject[] args){
    // "E" gives the short weekday name in the default locale.
    return new OxString((new SimpleDateFormat("E")).format(new Date()));
  }
  /** 年月日取得 */
  public OxObject getYMD(OxObject ctx,OxObject[] args){
    return new OxString((new SimpleDateFormat("yyyy-MM-dd")).format(new Date()));
  }
  /** 年取得 */
  public OxObject getYear(OxObject ctx,OxObject[] args){
    return new OxString((new SimpleDateFormat("yyyy")).format(new Date()));
  }
  /** 月取得 */
  public OxObject getMonth(OxObject ctx,OxObject[] args){
    // Unpadded month and day, e.g. March 5 gives "3" and "5". getYMD and getHMS pad to two digits.
    return new OxString((new SimpleDateFormat("M")).format(new Date()));
  }
  /** 日取得 */
  public OxObject getDay(OxObject ctx,OxObject[] args){
    return new OxString((new SimpleDateFormat("d")).format(new Date()));
  }
  /** 時分秒取得 */
  public OxObject getHMS(OxObject ctx,OxObject[] args){
    return new OxString((new SimpleDateFormat("HH:mm:ss")).format(new Date()));
  }
  /** 時間取得 */
  public OxObject getHour(OxObject ctx,OxObject[] args){
    return new OxString((new SimpleDateFormat("H")).format(new Date()));
  }
  /** 分取得 */
  public OxObject getMinute(OxObject ctx,OxObject[] args){
    return new OxString((new SimpleDateFormat("m")).format(new Date()));
  }
  /** 秒取得 */
  public OxObject getSecond(OxObject ctx,OxObject[] args){
    return new OxString((new SimpleDateFormat("s")).format(new Date()));
  }
  /** UTCの時刻を1970年からの秒数で取得 */
  public OxObject getSystemTime(OxObject ctx,OxObject[] args){
    // Milliseconds divided by 1000 as a double, so fractional seconds are kept: 1500 ms gives 1.5.
    return new OxNumber(((double)new Date().getTime())/1000);
	}

  /** プログラム終了 */
  public OxObject exit(OxObject ctx,OxObject[] args){
    // Only exactly one OxBoolean true argument exits at once with status 0. Any other call asks
    // the user through confirmExit.
    if (args.length==1 && args[0] instanceof OxBoolean && ((OxBoolean)args[0]).booleanValue()){
      System.exit(0);
    }
    else{
      UI.defaultmain.confirmExit();
    }
    return this;
  }
  /** 画面クリア */
  public OxObject clearDisplay(OxObject ctx,OxObject[] args){
    // Removes both the widgets and the figures from the canvas.
    UI.tcanvas.clearGuiContent();
    UI.tcanvas.clearContent();
    return this;
  }
  /** プログラムの再実行 */
  public OxObject restart(OxObject ctx,OxObject[] args){
    UI.defaultmain.runProgram();
    return this;
  }
  /** iniファイルを読み込んで実行 */
  public OxObject loadIniFile(OxObject ctx,OxObject[] args){
    if (args.length<1) return this;
    // ".ini" is always appended, so the argument "setup" loads "setup.ini".
    if (UI.defaultmain.loadFile(args[0].toString().concat(".ini"))) UI.defaultmain.runProgram();
    return this;
  }
  /** メッセージダイアログ表示 */
  public OxObject messageDialog(OxObject ctx,OxObject[] args){
    // With two arguments the first is the title and the second the message. With one it is the
    // message, with an empty title; with none no dialog appears.
    if (args.length>=2){
      JOptionPane.showMessageDialog(UI.runframe.getContentPane(), args[1], args[0].toString(), JOptionPane.INFORMATION_MESSAGE);
    }
    else if (args.length>=1){
      JOptionPane.showMessageDialog(UI.runframe.getContentPane(), args[0], "", JOptionPane.INFORMATION_MESSAGE);
    }
    return this;
  }
  /** 確認ダイアログ表示 */
  public OxObject confirmDialog(OxObject ctx,OxObject[] args){
    String msg = "";
    String title = "";
    if (args.length == 1){msg = args[0].toString();}
    // The order is the reverse of messageDialog: the first argument is the message and the second
    // the title. Extra arguments are ignored.
    if (args.length  > 1){msg = args[0].toString();title = args[1].toString();}
    int ret = JOptionPane.showConfirmDialog(UI.runframe.getContentPane(),msg,title,JOptionPane.YES_NO_OPTION);
    // Yes gives true; No or closing the dialog gives false.
    return ret==JOptionPane.YES_OPTION  ? new OxBoolean(true) : new OxBoolean(false);
  }
  /** 入力ダイアログ表示 */
  public OxObject inputDialog(OxObject ctx,OxObject[] args){
    // Cancelling gives null from JOptionPane, which is wrapped into an OxString as is.
    String ret = JOptionPane.showInputDialog(UI.runframe.getContentPane(),args.length>0 ? args[0] : "");
    return new OxString(ret);
  }
  /** 入力ダイアログ表示2  (選択リスト選択) */
  public OxObject selectDialog(OxObject ctx,OxObject[] args){
    OxArray items = null;
    String msg = "";
    String defaultStr = "";
    Object defaultItem = null;
    // Accepted forms are (items), (message, items) and (message, default, items); any other shape
    // returns "" without showing a dialog.
    if (args.length==1 && args[0] instanceof OxArray)
      items = (OxArray)args[0];
    else if (args.length==2 && args[1] instanceof OxArray){
      msg = args[0].toString();
      items = (OxArray)args[1];
    }
    else if (args.length>=3 && args[2] instanceof OxArray){
      msg = args[0].toString();
      defaultStr = args[1].toString();
      items = (OxArray)args[2];
    } else
      return new OxString("");
    Object[] ary = items.toStrAry();
    // The default is the last item whose string equals the default text. With no match,
    // defaultItem stays null and the dialog preselects nothing.
    for(int i=0 ; i<ary.length ; ++i){
      if (ary[i].toString().equals(defaultStr))
        defaultItem = ary[i];
    }
    OxObject ret = (OxObject)JOptionPane.showInputDialog(UI.runframe.getContentPane(),msg,"",JOptionPane.INFORMATION_MESSAGE,null,ary,defaultItem);
    // Cancelling returns "" rather than null.
    return ret==null ? new OxString("") : ret;
  }
  /** プロキシの設定 */
  public OxObject setProxy(OxObject ctx,OxObject[] args){
    // Takes one or two arguments: host, plus an optional port; otherwise returns undef without
    // changing anything.
    if (args.length<1 || args.length>2) return OxUndef.getUndef();
    int port = 8080;
    // The port falls back to 8080 when missing or not numeric.
    if (args.length==2 && isToNumber(args[1])){
      port = toInt(args[1]);
    }
    System.setProperty("http.proxyHost", args[0].toString());
    System.setProperty("http.proxyPort", Integer.toString(port));
    return this;
  }
  /** 編集中のソースコードを配列で返す */
  public OxObject getSourceCode(OxObject ctx,OxObject[] args){
    // Splits the editor text on "\n" into an OxArray of lines. split drops trailing empty strings,
    // so blank lines at the end are lost.
    String[] strs = UI.defaultmain.editorPanel.getText().split("\n");
    Vector<OxObject> nv = new Vector<OxObject>();
    for(int i=0 ; i<strs.length ; ++i)
      nv.add(new OxString(strs[i]));
    return new OxArray(nv);
  }
  
  /** 外部コマンドを実行し, 標準出力を文字列で返す (stderr, retcode をプロパティに設定) */
  public OxObject execCmd(OxObject ctx,OxObject[] args){
    if (args.length<1)
      return this;
    String cmd = args[0].toString();
    OxObject ret = OxUndef.getUndef();
    try{
      final String linesep = System.getProperty("line.separator");
      final Runtime r = Runtime.getRuntime();
      // The command string goes to Runtime.exec, which splits it on whitespace and does not run a
      // shell.
      final Process p = r.exec(cmd);
      InputStream in = null;
      BufferedReader br = null;
      try {
        // 標準エラーがあれば読む: on its own thread while standard output is read, so that a full
        // error pipe cannot block the command before its standard output ends.
        final StringBuffer err = new StringBuffer(); // 標準エラー保存用
        final BufferedReader ebr = new BufferedReader(new InputStreamReader(p.getErrorStream())); // 標準エラー
        Thread errReader = new Thread(() -> {
          try (ebr) {
            String eline;
            while ((eline = ebr.readLine()) != null) {
                err.append(eline + linesep);
            }
          } catch (Exception e) {}
        });
        errReader.start();
        in = p.getInputStream(); // 標準出力
        final StringBuffer out = new StringBuffer(); // 標準出力保存用
        br = new BufferedReader(new InputStreamReader(in));
        String line = null;
        // Standard output is read to the end first, and each line is rejoined with the platform
        // line separator.
        while ((line = br.readLine()) != null) {
            out.append(line + linesep);
        }
        ret = new OxString(out.toString());
        br.close();
        in.close();
        errReader.join();
        // Standard error and the exit code are attached as properties of the returned string.
        // waitFor blocks until the process ends.
        ret.putProp("stderr",new OxString(err.toString()));
        ret.putProp("retcode",new OxNumber(p.waitFor()));
      } finally {
        // Closes standard output if it is still open, even when reading fails; the error reader
        // closes standard error.
        if (br != null)
          br.close();
        if (in != null)
          in.close();
      }
    } catch(Exception e){}
    // Any failure, including one from exec itself, returns undef or a string missing some of its
    // properties; it does not throw.
    return ret;
  }
}
