/*
 * Represents the script's false value. Its method table is a copy of OxObject's, registered under
 * the alias false, and do_then and do_else return marker objects rather than running the block
 * they are given: do_then hands back a true value so that a following else runs its block.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;


public class OxFalse extends OxObject{
  private static final long serialVersionUID = 6077220884687191240L;
  
  static{

    try{
      HashMap m = (HashMap)methstab.get("OxObject").clone();
      methstab.put("OxFalse", m);
      CmdAlias.set(OxFalse.class,"false",m);
    } catch(Exception ex) {UI.printErr(ex.toString());}
  }

  public OxFalse(){ cname = "OxFalse"; setSelfProp(); }

  public String getTypeName(){   return "False";   }

  public String getValueStr(){ return "";  }
  public String toString(){  return "*false*"; }

  public OxObject execute(OxObject ctx, OxObject[] args){
    return OxUndef.getUndef();
  }

  /**
   * A block argument yields a new OxTrue, so that the following else runs its block; any other
   * argument, or none, yields undefined.
   */
  public OxObject do_then(OxObject ctx, OxObject[] args){
    if(args.length>=1 && args[0] instanceof OxBlock)
      return new OxTrue();
    else
      return OxUndef.getUndef();
  }

  /**
   * Returns this same false object when given a block, otherwise undefined; the block itself is
   * not executed here.
   */
  public OxObject do_else(OxObject ctx, OxObject[] args){
    if(args.length>=1 && args[0] instanceof OxBlock)
      return this;
    else
      return OxUndef.getUndef();
  }
}
