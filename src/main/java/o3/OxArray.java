/*
 * Script array type backed by a Vector of OxObject, exposing 1-based positions to scripts. The
 * static block copies OxObject's method table, adds aliases and registers it as array. The
 * no-argument constructor creates the shared prototype that the array-only constructors use as
 * parent, so it must run before those are used. Methods either change value in place and return
 * this (add, insert, set, clear, the remove family, replace) or build a new OxArray (make, copy,
 * append, grep).
 */
package o3;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class OxArray extends OxObject{
  private static final long serialVersionUID = -8273314679780976448L;

  /**
   * Elements in order; this can hold undefined placeholders after set extends the array.
   */
  Vector<OxObject> value = new Vector<OxObject>();

  static OxArray prototype = null;

  static{
    try{
      HashMap m = (HashMap)methstab.get("OxObject").clone();
      methstab.put("OxArray",m);
      // Japanese aliases for array methods
      m.put("加工",OxArray.class.getMethod("replace",margs));
      m.put("最大",OxArray.class.getMethod("getMax",margs));
      m.put("最小",OxArray.class.getMethod("getMin",margs));
      m.put("連結",OxArray.class.getMethod("append",margs));
      CmdAlias.set(OxArray.class,"array",m);
    } catch(Exception ex) {UI.printErr(ex.toString());}
  }

  public OxArray(OxObject p, OxObject[] elms){
    parent=p;    cname="OxArray";    setSelfProp();
    for(int i=0;i<elms.length;i++)
      value.add(i, elms[i]);
  }
  public OxArray(OxObject p, Vector<OxObject> vec){
    parent=p;    cname="OxArray";    setSelfProp();
    // The vector is adopted, not copied, so later changes through either reference affect both;
    // null becomes an empty vector.
    value = vec;
    if(value==null) value=new Vector<OxObject>();
  }
  public OxArray(OxObject[] elms){ this(prototype, elms); }
  public OxArray(Vector<OxObject> vec){ this(prototype, vec); }
  public OxArray(OxObject p){  this(p, new OxObject[]{});  }

  public OxArray(){  cname="OxArray";    setSelfProp();
    // Every no-argument construction replaces the shared prototype.
    prototype=this;
    parent=OxRoot.getRoot();
  }

  public String getTypeName(){   return UI.getMsg("ArrayObjName");   }

  public String getValueStr(){ return "";  }
  public String getValuePropStr(){
    // Two elements give an opening bracket, a tab, the first, a tab, the second, a tab, then a
    // closing bracket.
    String s="[\t";
    Iterator<OxObject> i = value.iterator();
    while(i.hasNext()){
      s+=i.next().getValuePropStr();
      if(i.hasNext()) s+= "\t";
    }
    s+= "\t]";
    return s;
  }
  public String toString(){
    String s="[ ";
    Iterator<OxObject> i = value.iterator();
    while(i.hasNext()){
      s+=i.next().toString();
      if(i.hasNext()) s+=" ";
    }
    s+=" ]";
    return s;
  }
  public Object[] toStrAry(){ return value.toArray();  }

  /**
   * make gives the new array this as parent and copy gives the root. With arguments the new array
   * holds exactly those; otherwise it holds a shallow clone of this array's elements.
   */
  public OxObject make(OxObject ctx, OxObject[] args){ return mkNewArray(this, args); }
  public OxObject copy(OxObject ctx, OxObject[] args){ return mkNewArray(OxRoot.getRoot(), args); }
  OxObject mkNewArray(OxObject p, OxObject[] args){
    Vector<OxObject> nv;
    if(args.length>0) {
      nv = new Vector<OxObject>();
      for(int i=0;i<args.length;i++)  nv.add(args[i]);
    } else
      nv = (Vector) value.clone();
    return new OxArray(p, nv);
  }

  public OxObject append(OxObject p, OxObject[] args){
    // Works on a clone, so this array is unchanged, and the result's parent is the first
    // parameter. Array arguments are flattened one level, and undefined values are dropped at
    // either level: appending [1 2] and 3 to [0] gives [0 1 2 3].
    Vector<OxObject> nv = (Vector<OxObject>) value.clone();
    if(args.length>0) {
      for(int i=0;i<args.length;i++) {
        if(args[i] instanceof OxArray) {
          Vector<OxObject> v = ((OxArray)args[i]).value;
          for(int j=0;j<v.size();j++){
            if(!(v.get(j) instanceof OxUndef))  nv.add(v.get(j));
          }
        } else if(!(args[i] instanceof OxUndef))
          nv.add(args[i]);
      }
    }
    return new OxArray(p, nv);
  }

  public OxObject add(OxObject ctx, OxObject[] args){
    for(int i=0;i<args.length;i++)
      value.add(args[i]);
    return this;
  }
  // Positions are 1-based
  public OxObject insert(OxObject ctx, OxObject[] args){
    if(args.length>=2 && isToNumber(args[0])) {
      int pos = toInt(args[0]);
      // pos may be one past the end, which appends. Each further argument goes at index pos-2+i,
      // keeping their order: inserting x and y at 2 into [a b] gives [a x y b]. An out-of-range
      // pos changes nothing.
      if(pos>0 && pos<=value.size()+1) {
        for(int i=1;i<args.length;i++) {
          value.add(pos+i-2, args[i]);
        }
      }
    }
    return this;
  }
  public OxObject set(OxObject ctx, OxObject[] args){
    if(args.length==2 && isToNumber(args[0])) {
      int pos = toInt(args[0]);
      int size = value.size();
      // Past the end, the array grows with undefined placeholders: setting position 5 on a
      // 3-element array stores undefined at positions 4 and 5, then overwrites position 5 with the
      // value. A position below 1 changes nothing.
      if(pos>size){
        value.setSize(pos);
        for(int i=size;i<pos;i++)
          value.set(i,OxUndef.getUndef());
      }
      if(pos>0) value.set(pos-1, args[1]);
    }
    return this;
  }
  public OxObject clear(OxObject ctx, OxObject[] args){
    value.clear();
    return this;
  }

  public OxObject removePos(OxObject ctx, OxObject[] args){
    for(int i=0;i<args.length;i++) {
      // Each numeric argument is a 1-based position applied in turn, so earlier removals shift
      // later positions: removing 1 then 1 drops the first two elements. Non-numeric arguments are
      // ignored, and so are positions outside 1..size.
      if(args[i] instanceof OxNumber) {
        int pos = toInt(args[i]);
        if(pos>0 && pos<=value.size()) value.remove(pos-1);
      }
    }
    return this;
  }
  public OxObject remove(OxObject ctx, OxObject[] args){
    return remove_sub(ctx, args, false);
  }
  public OxObject removeAll(OxObject ctx, OxObject[] args){
    return remove_sub(ctx, args, true);
  }
  // Matches by identity, by equal value, or numerically between numbers and numeric strings
  public OxObject remove_sub(OxObject ctx, OxObject[] args, boolean all){
    OxObject obj;
    for(int j=0;j<args.length;j++) {
      // Scans from the end so removals do not disturb indices still to be visited. Without all,
      // the scan for each argument stops after its first match from the end. A numeric string such
      // as "3" matches the number 3.
      for(int i=value.size()-1;i>=0;i--) {
        obj=value.elementAt(i);
        if(args[j]==obj
            || (obj instanceof OxNumber && args[j] instanceof OxNumber
                && ((OxNumber)args[j]).doubleValue()==((OxNumber)obj).doubleValue())
            || (obj instanceof OxBoolean && args[j] instanceof OxBoolean
                && ((OxBoolean)args[j]).booleanValue()==((OxBoolean)obj).booleanValue())
            || (obj instanceof OxString && args[j] instanceof OxString
                && args[j].toString().equals(obj.toString()))
            || (((obj instanceof OxString && args[j] instanceof OxNumber)
                || (obj instanceof OxNumber && args[j] instanceof OxString))
                && isToNumber(args[j]) && isToNumber(obj)
                && toDouble(args[j]) == toDouble(obj)) ) {
          value.remove(obj);
          if(!all) break;
        }
      }
    }
    return this;
  }
  public OxObject foreach(OxObject ctx, OxObject[] args){
    OxObject ret = OxUndef.getUndef();
    // The block receives the element, its 1-based index and this array, with one argument array
    // reused across calls. The result is the last block value, or undefined when there is no block
    // or the array is empty.
    if(args.length>=1 && args[0] instanceof OxBlock) {
      OxBlock blk = (OxBlock)args[0];
      OxObject obj;
      OxObject[] newargs = new OxObject[3];
      for(int i=0;i<value.size();i++) {
        obj = value.get(i);
        newargs[0] = obj;  newargs[1] = new OxNumber(i+1);  newargs[2]=this;
        ret = blk.execute(null, newargs);
      }
      return ret;
    } else
      return ret;
  }
  public OxObject grep(OxObject ctx, OxObject[] args){
    Vector<OxObject> ret = new Vector<OxObject>();
    if(args.length>=1 && args[0] instanceof OxBlock) {
      OxBlock blk = (OxBlock)args[0];
      OxObject obj, v;
      OxObject[] newargs = new OxObject[3];
      for(int i=0;i<value.size();i++) {
        obj = value.get(i);
        newargs[0] = obj;  newargs[1] = new OxNumber(i+1);  newargs[2]=this;
        v = blk.execute(null, newargs);
        // Only an OxBoolean true keeps the element; any other result drops it. Without a block the
        // result is empty, and its parent is this array.
        if(v instanceof OxBoolean && ((OxBoolean)v).booleanValue())
          ret.add(obj);
      }
    }
    return new OxArray(this, ret);
  }
  public OxObject replace(OxObject ctx, OxObject[] args){
    Vector<OxObject> ret = new Vector<OxObject>();
    if(args.length>=1 && args[0] instanceof OxBlock) {
      OxBlock blk = (OxBlock)args[0];
      OxObject obj, v;
      OxObject[] newargs = new OxObject[3];
      for(int i=0;i<value.size();i++) {
        obj = value.get(i);
        newargs[0] = obj;  newargs[1] = new OxNumber(i+1);  newargs[2]=this;
        v = blk.execute(null, newargs);
        ret.add(v);
      }
    }
    // The contents are replaced in place by the block results; without a block the array becomes
    // empty.
    value = ret;
    return this;
  }
  public OxObject getMax(OxObject ctx, OxObject[] args){
    if(value.size()<1)   return OxUndef.getUndef();
    OxObject obj, ret = value.get(0);
    for(int i=1;i<value.size();i++) {
      obj=value.get(i);
      // Numbers compare by value; on a tie the earlier one is kept. Otherwise string order is
      // used, so mixed elements are compared either way depending on the current best.
      if(isToNumber(obj) && isToNumber(ret)) {
        if(toDouble(obj) > toDouble(ret)) ret=obj;
      } else {
        if(obj.toString().compareTo(ret.toString())>0) ret=obj;
      }
    }
    return ret;
  }
  public OxObject getMin(OxObject ctx, OxObject[] args){
    if(value.size()<1) return OxUndef.getUndef();
    OxObject obj, ret = value.get(0);
    for(int i=1;i<value.size();i++) {
      obj=value.get(i);
      // Same rules as getMax, keeping the smaller value.
      if(isToNumber(obj) && isToNumber(ret)) {
        if(toDouble(obj) < toDouble(ret)) ret=obj;
      } else {
        if(obj.toString().compareTo(ret.toString())<0) ret=obj;
      }
    }
    return ret;
  }
  public OxObject join(OxObject ctx, OxObject[] args){
    StringBuffer buf = new StringBuffer();
    String sep = null;
    // A separator is used only when the first argument is a string. With separator s, n elements
    // get n-1 copies of s between them; otherwise the elements are simply concatenated.
    if(args.length>=1 && args[0] instanceof OxString)
      sep = args[0].toString();
    for(int i=0;i<value.size();i++) {
      if(i>0 && sep!=null)
        buf.append(sep);
      buf.append(value.get(i).toString());
    }
    return new OxString(buf.toString());
  }

  public OxObject get(OxObject ctx, OxObject[] args){
    // Fractional positions are truncated by toInt before 1 is subtracted. A position
    // outside 1..size gives undefined.
    if(args.length==1 && isToNumber(args[0])) {
      int pos = toInt(args[0]);
      if(pos>0 && pos<=value.size()) return value.get(pos-1);
    }
    return OxUndef.getUndef();
  }
  public OxObject getSize(OxObject ctx, OxObject[] args){
    return new OxNumber(value.size());
  }

  public OxString toStr(OxObject ctx, OxObject[] args){
     String str="";
     Enumeration e = value.elements();
     // Every element is followed by a space, so the result has a trailing space; an empty array
     // gives an empty string.
     while(e.hasMoreElements()) {
       str = str + e.nextElement().toString() + " ";
     }
     return new OxString(str);
   }

   /**
    * Returns the live vector, not a copy.
    */
   public Vector<OxObject> getValue(){  return value;    }
}
