/*
 * Runs script blocks repeatedly on a background thread at a set interval, for either a number of
 * runs or a total span. interval, span and times are kept consistent: the active mode (use_times)
 * decides which of span or times is recomputed. execute pushes the block and a snapshot of the
 * settings onto four parallel queues and starts a TimerExec thread if none is alive. That thread
 * drains the queues in order, one block after another. stop and skip set volatile flags that the
 * thread checks around each sleep.
 */
package o3;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;

//**********************************************
//* タイマーオブジェクト
//**********************************************
public class OxTimer extends OxObject{
  static final private long serialVersionUID = -3901716859279118843L;
  /**
   * Set by any constructor whose parent is the root, which includes copy() through the no-argument
   * constructor.
   */
  static OxTimer prototype;
  int interval;
  int span;       // スパン(ミリ秒)
  int times;      // 回数
  /**
   * Lower bound for interval, in milliseconds.
   */
  int minInterval=1;
  boolean use_times;

  /**
   * The four queues are index-aligned: entry n of each belongs to the same execute call, and run
   * removes one from each together.
   */
  LinkedList<OxObject> blockQueue;
  LinkedList<Integer> intervalQueue;
  LinkedList<Integer> timesQueue;
  LinkedList<Boolean> useTimesQueue;

  transient Thread th;
  volatile boolean stopflag=false,skipflag=false;

  static{
    try{
      HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
      methstab.put("OxTimer",m);
      CmdAlias.set(OxTimer.class,"timer",m);
    }
    catch(Exception ex){UI.printErr(ex.toString());};
  }

  /** コンストラクタ */
  public OxTimer(OxObject p){
		parent = p;
		if (parent == OxRoot.getRoot()) prototype = this;
		cname = "OxTimer";
		setSelfProp();
		// Defaults: 100 ms interval, 100 runs, so span is 10000 ms.
		interval  = 100;  //0.1 Second
		times     = 100;
		span      = times*interval;
		use_times = true;  //回数で実行
    blockQueue    = new LinkedList<OxObject>();
    intervalQueue = new LinkedList<Integer>();
    timesQueue    = new LinkedList<Integer>();
    useTimesQueue = new LinkedList<Boolean>();
  }
  /** コンストラクタ2  (Rootの子オブジェクトとして作成) */
  public OxTimer(){
    this(OxRoot.getRoot());
  }

  /** 名前を文字列で返す */
  public String getTypeName(){return UI.getMsg("TimerObjName");}
	/** 中身を文字列で返す */
  public String getValueStr(){return "";}
  /** 印刷用文字列 */
  public String toString(){return "[timer]";}

  /** 待機 */
  public OxObject wait(OxObject ctx,OxObject[] args){
    // Blocks the caller until the timer thread ends; an interrupt ends the wait early and is
    // ignored. th is read once, as the timer thread clears it when its queues run empty.
    Thread t = th;
    if (t!=null && t.isAlive()){
      try{
        t.join();
      }catch(InterruptedException e){}
    }
    return this;
  }

  /** インターバル時間設定（秒） */
  public OxObject interval(OxObject ctx,OxObject[] args){
    if (args.length==1 && isToNumber(args[0])){
      // Seconds become whole milliseconds, at least 1. Example: 0.5 gives 500 ms; in count mode
      // with 100 runs, span becomes 50000.
      interval = (int)(1000*toDouble(args[0]));
      if (interval < minInterval) interval = minInterval;
      if (use_times)
        span = times*interval;
      else
        times = span/interval;
      return this;
    }
    return OxUndef.getUndef();
  }
  /** 実行時間設定（秒） */
  public OxObject span(OxObject ctx,OxObject[] args){
    if (args.length==1 && isToNumber(args[0])){
      span = (int)(1000*toDouble(args[0]));
      use_times = false;
        // Switches to span mode; with span 3 s and a 100 ms interval, times becomes 3000/100 = 30.
        times = span/interval;
      return this;
    }
    return OxUndef.getUndef();
  }
  /** 実行回数設定 */
  public OxObject times(OxObject ctx,OxObject[] args){
    if (args.length==1 && isToNumber(args[0])){
      // Fractional counts are truncated; switches to count mode and recomputes span.
      times = (int)toDouble(args[0]);
      use_times = true;
      span = times*interval;
      return this;
    }
    return OxUndef.getUndef();
  }
  /** 新しく作る (既存の設定を子に継承) */
  public OxObject make(OxObject ctx,OxObject[] args){
    // The new timer gets this timer as parent and a copy of its settings. copy() below gives the
    // same settings with the root as parent.
    OxTimer nt = new OxTimer(this);
    nt.setStatus(interval,span,times,use_times);
    return nt;
  }
  /** 同じ設定のタイマーコピー */
  public OxObject copy(OxObject ctx,OxObject[] args){
    OxTimer nt = new OxTimer();
    nt.setStatus(interval,span,times,use_times);
    return nt;
  }
  /** 現在のループを飛ばして次へ */
  public void skip(OxObject ctx,OxObject[] args){
    // Ends only the block now running; the thread moves on to the next queued block. A flag set
    // while no thread is running stays set until a later run sees it.
    skipflag = true;
  }
  /** 実行停止 */
  public void stop(OxObject ctx,OxObject[] args){
    stopflag = true;
  }
  public void stop(){stopflag = true;}

  // コピーのためセッター
  public void setStatus(int i,int s,int t,boolean u){
    interval  = i;
    span      = s;
    times     = t;
    use_times = u;
  }

  /** タイマーの実行 */
  public synchronized OxObject execute(OxObject ctx,OxObject[] args){
    TimerExec ex = null;
    // Arguments that are not a block are ignored. The settings are copied into the queues now, so
    // later changes do not affect blocks already queued.
    if (args.length>=1 && args[0] instanceof OxBlock){
      OxBlock obj = (OxBlock)args[0];
      blockQueue.add(obj);
      intervalQueue.add(interval);
      // 回数が指定されたら、それが優先
      if (args.length>1 && isToNumber(args[1])){
        // A numeric second argument overrides the count and forces count mode for this block only.
        timesQueue.add(toInt(args[1]));
        useTimesQueue.add(true);
      }
      else{
        timesQueue.add(times);
        useTimesQueue.add(use_times);
      }
      // スレッド起動
      if (ex==null)  ex = new TimerExec(this);
      // A running thread will pick up the new entry from the queue, so a second thread is started
      // only when none is alive.
      if (th==null || !th.isAlive()){
        th = new Thread(ex);
        UI.thtbl.add(this);
        th.start();
      }
    }
    return this;
  }
  /** タイマー実行用スレッド */
  class TimerExec implements Runnable{
    OxTimer parent;
    long stime = 0,etime = 0;

    TimerExec(OxTimer p){
      parent = p;
    }
    public void run(){
      while(true){
        OxBlock obj;  int interval, times;  boolean use_times;
        // The queues are read under the lock that execute holds, and the thread gives up th there
        // when they are empty, so a block queued meanwhile starts a new thread.
        synchronized(parent){
          if (blockQueue.size() == 0){th = null; return;}
          obj = (OxBlock)blockQueue.removeFirst();
          interval = intervalQueue.removeFirst().intValue();
          times    = timesQueue.removeFirst().intValue();
          use_times = useTimesQueue.removeFirst().booleanValue();
        }
        long skip = 0;
        long wtime = interval;
        // Each run first sleeps, so the first call to the block comes one interval after it
        // starts. The block receives the run number, from 1.
        for(int i=1 ; i<=times ; ++i){
          // A stop ends the thread at once; blocks still queued remain in the queues for the next
          // thread.
          if (stopflag){stopflag=false;return;}
          if (skipflag){skipflag=false;break;}
          if (skip > 0){skip--; continue;}
          try{
            Thread.sleep(wtime);
          }catch(InterruptedException e){}
          if (stopflag){stopflag=false;return;}
          if (skipflag){skipflag=false;break;}
          stime = System.currentTimeMillis();
          obj.execute(null,new OxObject[]{new OxNumber(i)});
          etime = System.currentTimeMillis();
          if (use_times){
            skip = 0;
            // Count mode subtracts the block's run time from the next wait, keeping at least 1 ms.
            // Example: a 100 ms interval and a 30 ms run give a 70 ms wait.
            wtime = interval - (etime-stime);
            if (wtime<=0) wtime=1;
          }
          else{
            // 経過時間がインターバルを越えていたら調整
            skip = (etime-stime)/interval;
            wtime = interval - (etime-stime)%interval;
          }
        }
      }
    }
  }
  //remote
  public RemoteStatus getRemoteStatus(){
    // Only interval, span and times are transferred; the mode flag use_times is neither sent nor
    // restored.
    TimerStatus ret = new TimerStatus();
    ret.interval = interval;
    ret.span     = span;
    ret.times    = times;
    return ret;
  }
  public void setRemoteStatus(RemoteStatus rs){
    TimerStatus s = (TimerStatus)rs;
    interval = s.interval;
    span     = s.span;
    times    = s.times;
  }
}
