/*
 * Wraps a file path as a script value that can append one line, overwrite the file with an array
 * of lines, or read all lines back. The static block registers the alias "textfile" with the base
 * method table and adds no entries. make on any instance creates a new object for the named path.
 * Each call opens and closes its own stream, so no handle stays open between calls.
 */
package o3;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public class OxTextFile extends OxObject{
  static final private long serialVersionUID = -3159918520559946397L;
  Properties map;
  String fname;
  String pname;

  static{
    try{
      HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
      methstab.put("OxTextFile",m);
      CmdAlias.set(OxTextFile.class,"textfile",m);
    }
    catch(Exception ex){UI.printErr(ex.toString());};
  }

  /** コンストラクタ */
  public OxTextFile(String _fname){
		// The argument is stored as fname, which every read and write uses. The no-argument
		// constructor leaves it unset.
		cname = "OxTextFile";
		setSelfProp();
		fname = _fname;
  }
  /** コンストラクタ2  (ファイル名なし) */
  public OxTextFile(){
    cname = "OxTextFile";
    setSelfProp();
  }

  /** 名前を文字列で返す */
  public String getTypeName(){return "file";}
	/** 中身を文字列で返す */
  public String getValueStr(){return "";}
  /** 印刷用文字列 */
  public String toString(){return "[file]";}

  /** makeのオーバーライド */
  public OxObject make(OxObject ctx,OxObject[] args){
    if (args.length>=1){
      // make(name) returns a new file object for that path; with no argument it returns undef.
      return new OxTextFile(args[0].toString());
    }
    return OxUndef.getUndef();
  }

  /** ファイルの末尾に追記 */
  public OxObject write(OxObject ctx,OxObject[] args){
    if (args.length>=1){
      String str = args[0].toString();
      // The second argument true opens the file in append mode, creating it if absent. The
      // platform line separator is added after each string. A failure gives undef.
      try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fname,true)))){
        bw.write(str + System.getProperty("line.separator"));
      } catch(Exception e){
        e.printStackTrace();
        return OxUndef.getUndef();
      }
    }
    return this;
  }
  /** ファイル書き込み */
  public OxObject writeAll(OxObject ctx,OxObject[] args){
    // Only acts when the first argument is an OxArray; the false flag truncates the file before
    // writing. A failure gives undef.
    if (args.length>=1 && args[0] instanceof OxArray){
    try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fname,false)))){
      for(int i=0 ; i<((OxArray)args[0]).getValue().size() ; ++i){
        // Writes each element's toString on its own line, in array order.
        bw.write(((OxArray)args[0]).getValue().get(i).toString() + System.getProperty("line.separator"));
      }
    } catch(Exception e){
      e.printStackTrace();
      return OxUndef.getUndef();
    }}
    return this;
  }
  /** ファイルから1行ずつ読み込み,配列にして返す */
  public OxObject readAll(OxObject ctx,OxObject[] args){
    Vector<OxObject> buf = new Vector<OxObject>();
    try(FileInputStream fin = new FileInputStream(fname)){
      BufferedReader in;
      if(args.length>=1)
        in = new BufferedReader(new InputStreamReader(fin,args[0].toString()));
      else
        in = new BufferedReader(new InputStreamReader(fin));
      String line;
      while((line=in.readLine()) != null){
        buf.addElement(new OxString(line));
      }
    } catch(Exception e){return OxUndef.getUndef();}
    return new OxArray(buf);
  }
}
