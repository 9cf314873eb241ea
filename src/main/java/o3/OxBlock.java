/*
 * A block of the script language: a closure over the parameters of the blocks around it. parse
 * reads a whole program into a block; run binds the arguments and evaluates the statements in turn,
 * the value of the last one being the block's value. Names are looked up in the enclosing blocks'
 * parameters, then among the root's globals, and an assignment to a name that is no parameter sets
 * a global. In "receiver! t1 t2 ... tn" a bare name that the current receiver answers is a message,
 * sent with the arguments gathered since the last one; its result receives what follows.
 */
package o3;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scripts get a block in two ways: parse builds one for a whole program, and evaluating a BlockLit
 * builds one for a block literal. Running a block builds a fresh Env frame on top of env, so each
 * call has its own parameters while still seeing the frames it was created in.
 */
public class OxBlock extends OxObject {
  private static final long serialVersionUID = -2960331808813212437L;
  /**
   * Parameter names, bound in order by run: missing arguments get OxUndef.getUndef(name), and
   * extra arguments are ignored.
   */
  String[] params;
  Node[] body;
  /**
   * The frame that was current when the block literal was evaluated; null for a parsed program, so
   * its lookups fall through to the root.
   */
  Env env;

  static {
    try {
      // Cloning OxObject's table keeps block-only entries such as then and while out of the shared
      // OxObject table.
      HashMap<String, Method> m = (HashMap<String, Method>) methstab.get("OxObject").clone();
      methstab.put("OxBlock", m);
      CmdAlias.set(OxBlock.class, "block", m);
    } catch (Exception ex) {
      UI.printErr(ex.toString());
    }
  }

  OxBlock(String[] p, Node[] b, Env e) {
    cname = "OxBlock";
    setSelfProp();
    params = p;
    body = b;
    env = e;
  }

  /** Reads a whole program; a syntax error is thrown as an OxError with its line. */
  public static OxBlock parse(String src) {
    // statements("EOF") stops at the end token without consuming it. The empty parameter list and
    // null env make the whole program a block with no outer frames.
    return new OxBlock(new String[0], new Parser(src).statements("EOF"), null);
  }

  public String getTypeName() { return UI.getMsg("BlockObjName"); }
  public String toString() { return "[block]"; }

  public OxObject execute(OxObject ctx, OxObject[] args) {
    // ctx is ignored and no self is given, so "self" inside the block resolves through the
    // enclosing frames and ends at the root.
    return run(null, args);
  }

  /** Runs the block for a then whose condition held. */
  public OxObject do_then(OxObject ctx, OxObject[] args) {
    return new OxDone(execute(ctx, args));
  }

  /** "[cond]! while [body] execute": this block becomes the loop's condition. */
  public OxObject do_while(OxObject ctx, OxObject[] args) {
    return new OxWhile(this);
  }

  /** Runs the statements with the parameters bound; self is the receiver when run as a method. */
  OxObject run(OxObject self, OxObject[] args) {
    // The new frame's parent is the captured env, so a parameter shadows any outer name it shares.
    Env e = new Env(env, self);
    for (int i = 0; i < params.length; i++) {
      // With params [a b] and args [1], a is bound to 1 and b to an undefined value.
      e.vars.put(params[i], i < args.length ? args[i] : OxUndef.getUndef(params[i]));
    }
    // An empty body yields undefined.
    OxObject ret = OxUndef.getUndef();
    for (Node n : body) {
      try {
        ret = n.eval(e);
      } catch (OxError x) {
        // An error thrown without a line gets the line of the statement now running; nested blocks
        // run first, so the innermost statement's line wins.
        if (x.line == 0) x.line = n.line;
        throw x;
      } catch (RuntimeException x) {
        // Any other runtime exception is wrapped as an OxError carrying this statement's line.
        throw new OxError(x.toString(), n.line);
      }
    }
    return ret;
  }

  /** Whether a name is a message for the receiver: a method of its class or a block it holds. */
  static boolean answers(OxObject r, String n) {
    // A receiver whose cname has no method table can still answer a name through a block it holds.
    HashMap<String, Method> t = methstab.get(r.cname);
    return (t != null && t.containsKey(n)) || r.getMethodBlock(n) != null;
  }

  /** An error of a script: it stops the run, and is reported with its line where known. */
  public static class OxError extends RuntimeException {
    private static final long serialVersionUID = -5718466401326497271L;
    /**
     * 0 means the line is unknown; getMessage then adds no line prefix.
     */
    int line;

    public OxError(String msg) { super(msg); }
    public OxError(String msg, int l) { super(msg); line = l; }

    public String getMessage() {
      return (line > 0 ? "line " + line + ": " : "") + super.getMessage();
    }
  }

  /** The parameters of one running block, with the enclosing blocks' frames above it. */
  static class Env implements Serializable {
    private static final long serialVersionUID = 7436390473367785474L;
    HashMap<String, OxObject> vars = new HashMap<String, OxObject>();
    Env up;
    OxObject self;

    Env(Env u, OxObject s) { up = u; self = s; }

    OxObject get(String n) {
      // Each frame's own variables are checked before its self, so a parameter named self hides
      // the receiver. If no frame matches, self means the root and any other name is read as a
      // root property.
      for (Env e = this; e != null; e = e.up) {
        if (e.vars.containsKey(n)) return e.vars.get(n);
        if (e.self != null && n.equals("self")) return e.self;
      }
      return n.equals("self") ? OxRoot.getRoot() : OxRoot.getRoot().getProp(n);
    }

    void set(String n, OxObject v) {
      // Assignment only rebinds a name that already exists in the nearest frame holding it and
      // never creates a local. In [|x| x = 1. y = 2], x is the parameter and y becomes a root
      // property.
      for (Env e = this; e != null; e = e.up) {
        if (e.vars.containsKey(n)) {
          e.vars.put(n, v);
          return;
        }
      }
      OxRoot.getRoot().putProp(n, v);
    }
  }

  abstract static class Node implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Set by Parser.at; a node built without it keeps 0.
     */
    int line;
    abstract OxObject eval(Env e);
  }

  static class Num extends Node {
    private static final long serialVersionUID = 1L;
    double v;
    Num(double d) { v = d; }
    OxObject eval(Env e) { return new OxNumber(v); }
  }

  static class Str extends Node {
    private static final long serialVersionUID = 1L;
    String s;
    Str(String t) { s = t; }
    OxObject eval(Env e) { return new OxString(s); }
  }

  static class Var extends Node {
    private static final long serialVersionUID = 1L;
    String name;
    Var(String n) { name = n; }
    OxObject eval(Env e) { return e.get(name); }
  }

  /** A parenthesized expression: in a send it is always an argument. */
  static class Group extends Node {
    /**
     * Because a Group is not a Var, Send never treats it as a message: (foo) passes foo's value as
     * an argument even when the receiver answers foo.
     */
    private static final long serialVersionUID = 1L;
    Node inner;
    Group(Node n) { inner = n; }
    OxObject eval(Env e) { return inner.eval(e); }
  }

  static class Prop extends Node {
    private static final long serialVersionUID = 1L;
    Node target;
    String name;
    Prop(Node t, String n) { target = t; name = n; }
    OxObject eval(Env e) { return target.eval(e).getProp(name); }
  }

  static class Assign extends Node {
    private static final long serialVersionUID = 1L;
    Node target;
    Node value;
    Assign(Node t, Node v) { target = t; value = v; }
    OxObject eval(Env e) {
      // For a property target, the object is evaluated before the value. Either way the assigned
      // value becomes the statement's value.
      if (target instanceof Prop) {
        OxObject t = ((Prop) target).target.eval(e);
        OxObject v = value.eval(e);
        t.putProp(((Prop) target).name, v);
        return v;
      }
      OxObject v = value.eval(e);
      e.set(((Var) target).name, v);
      return v;
    }
  }

  /** A binary operator, sent as a message to its left side. */
  static class Op extends Node {
    private static final long serialVersionUID = 1L;
    Node left, right;
    String msg;
    Op(Node l, String m, Node r) { left = l; msg = m; right = r; }
    OxObject eval(Env e) {
      // The left side is evaluated before the right. The parser maps each symbol to a message
      // name, such as + to add and <= to le, and the receiver decides what it means.
      OxObject l = left.eval(e);
      return l.send(msg, new OxObject[]{right.eval(e)});
    }
  }

  static class Send extends Node {
    private static final long serialVersionUID = 1L;
    Node recv;
    Node[] terms;
    Send(Node r, Node[] t) { recv = r; terms = t; }
    /**
     * Trace of a! 1 2 foo bar, when a answers foo: foo is sent to a with [1 2], the argument list
     * empties, and bar is then tried on that result with no arguments.
     */
    OxObject eval(Env e) {
      OxObject r = recv.eval(e);
      List<OxObject> args = new ArrayList<OxObject>();
      for (Node t : terms) {
        if (t instanceof Var && answers(r, ((Var) t).name)) {
          r = r.send(((Var) t).name, args.toArray(new OxObject[0]));
          args.clear();
        } else {
          args.add(t.eval(e));
        }
      }
      // Leftover arguments ending in a name mean that name was no message for the final receiver.
      // Otherwise arguments followed no message at all, as in x! 3.
      if (!args.isEmpty() && terms[terms.length - 1] instanceof Var) {
        throw new OxError(((Var) terms[terms.length - 1]).name + ": no such method for " + r.getTypeName());
      }
      if (!args.isEmpty()) throw new OxError("arguments left over for " + r.getTypeName() + ": " + args);
      return r;
    }
  }

  static class BlockLit extends Node {
    private static final long serialVersionUID = 1L;
    String[] params;
    Node[] body;
    BlockLit(String[] p, Node[] b) { params = p; body = b; }
    /**
     * Evaluating a BlockLit captures the current frame, making a closure. Each evaluation yields a
     * new OxBlock that shares params and body.
     */
    OxObject eval(Env e) { return new OxBlock(params, body, e); }
  }

  /** Reads the tokens of a program and builds its nodes. */
  static class Parser {
    /**
     * CMP and CMPMSG are parallel: the symbol at index i is sent as the message at index i.
     */
    static final String[] CMP = {"==", "!=", "<", "<=", ">", ">="};
    static final String[] CMPMSG = {"eq", "ne", "lt", "le", "gt", "ge"};
    /**
     * toks and lines are parallel, with one entry per token.
     */
    List<String[]> toks = new ArrayList<String[]>(); // kind, text
    List<Integer> lines = new ArrayList<Integer>();
    int pos = 0;

    /**
     * The whole source is split into tokens at once, ending with one EOF token.
     */
    Parser(String src) {
      int i = 0, line = 1, n = src.length();
      while (true) {
        boolean space = false;
        while (i < n) {
          char c = src.charAt(i);
          // A // comment runs to the end of the line. The newline is left in place so the next
          // pass counts it.
          if (c == '/' && i + 1 < n && src.charAt(i + 1) == '/') {
            while (i < n && src.charAt(i) != '\n') i++;
          } else if (Character.isWhitespace(c) || c == '\u3000') {
            if (c == '\n') line++;
            i++;
          } else {
            break;
          }
          // Records whether whitespace or a comment came before this token; the minus rule below
          // uses it.
          space = true;
        }
        if (i >= n) {
          add("EOF", "", line);
          return;
        }
        char c = src.charAt(i);
        int start = i;
        String[] prev = toks.isEmpty() ? null : toks.get(toks.size() - 1);
        // A minus joins a number only when a digit follows it and either whitespace came before it
        // or the previous token does not end a term. So "a -1" holds the number -1, while "a-1",
        // "a - 1" and "(x)-1" are subtractions, and "3 * -1" holds the number -1.
        boolean endsTerm = prev != null && (!prev[0].equals("SYM") || prev[1].equals(")") || prev[1].equals("]"));
        if (isDigit(c) || (c == '-' && i + 1 < n && isDigit(src.charAt(i + 1)) && (space || !endsTerm))) {
          i++;
          while (i < n && isDigit(src.charAt(i))) i++;
          // A decimal point, ASCII or full-width, must be followed by a digit. So "3." gives the
          // number 3 and then a statement separator.
          if (i + 1 < n && (src.charAt(i) == '.' || src.charAt(i) == '．') && isDigit(src.charAt(i + 1))) {
            i++;
            while (i < n && isDigit(src.charAt(i))) i++;
          }
          add("NUM", toHalfNumStr(src.substring(start, i)), line);
        } else if (Character.isLetter(c) || c == '_') {
          while (i < n && (Character.isLetterOrDigit(src.charAt(i)) || src.charAt(i) == '_')) i++;
          // A name may end in one question mark.
          if (i < n && src.charAt(i) == '?') i++;
          add("NAME", src.substring(start, i), line);
        } else if (c == '"') {
          // Strings have no escapes and end at the next quote. They may span lines, and their
          // newlines are counted so later tokens keep correct lines.
          int j = src.indexOf('"', i + 1);
          if (j < 0) throw new OxError("syntax error: unterminated string", line);
          add("STR", src.substring(i + 1, j), line);
          for (int k = i; k < j; k++) if (src.charAt(k) == '\n') line++;
          i = j + 1;
        } else if (i + 1 < n && "== != <= >=".contains(src.substring(i, i + 2))
            && src.charAt(i + 1) == '=') {
          add("SYM", src.substring(i, i + 2), line);
          i += 2;
        } else if ("=!:[]|().+-*/%<>".indexOf(c) >= 0) {
          add("SYM", String.valueOf(c), line);
          i++;
        } else {
          throw new OxError("syntax error: unexpected character " + c, line);
        }
      }
    }

    static boolean isDigit(char c) {
      return (c >= '0' && c <= '9') || (c >= '０' && c <= '９');
    }

    void add(String kind, String text, int line) {
      toks.add(new String[]{kind, text});
      lines.add(line);
    }

    boolean is(String sym) {
      String[] t = toks.get(pos);
      return t[0].equals("SYM") && t[1].equals(sym);
    }

    boolean atEnd(String end) {
      // A non-EOF end also stops at EOF, so an unclosed block does not run past the tokens;
      // statements then reports the missing end.
      return end.equals("EOF") ? toks.get(pos)[0].equals("EOF") : is(end) || toks.get(pos)[0].equals("EOF");
    }

    int line() {
      return lines.get(pos);
    }

    OxError error(String what) {
      String[] t = toks.get(pos);
      return new OxError("syntax error: " + what + " at " + (t[0].equals("EOF") ? "end" : "'" + t[1] + "'"), line());
    }

    void expect(String sym) {
      if (!is(sym)) throw error("'" + sym + "' expected");
      pos++;
    }

    <T extends Node> T at(T node, int line) {
      node.line = line;
      return node;
    }

    /** statements separated by '.', up to the end symbol (not consumed). */
    Node[] statements(String end) {
      List<Node> l = new ArrayList<Node>();
      while (true) {
        while (is(".")) pos++;
        if (atEnd(end)) break;
        l.add(statement());
        if (!is(".") && !atEnd(end)) throw error("'.' expected");
      }
      // Reaching EOF inside a block raises "']' expected". The end symbol itself is left for the
      // caller to consume.
      if (!end.equals("EOF") && !is(end)) throw error("'" + end + "' expected");
      return l.toArray(new Node[0]);
    }

    Node statement() {
      int ln = line();
      Node e = expr();
      if (is("=")) {
        // The right side is parsed by expr, so an assignment cannot appear inside another
        // assignment.
        if (!(e instanceof Var || e instanceof Prop)) throw error("cannot assign");
        pos++;
        return at(new Assign(e, expr()), ln);
      }
      return e;
    }

    Node expr() {
      int ln = line();
      Node l = sum();
      // At most one comparison per expression: in a < b < c the second < is left over and
      // statements reports "'.' expected".
      for (int i = 0; i < CMP.length; i++) {
        if (is(CMP[i])) {
          pos++;
          return at(new Op(l, CMPMSG[i], sum()), ln);
        }
      }
      return l;
    }

    Node sum() {
      int ln = line();
      Node l = product();
      // Operators are left-associative: 1 - 2 - 3 becomes (1 sub 2) sub 3. Sends bind tighter than
      // arithmetic, so x + y! foo sends foo to y.
      while (is("+") || is("-")) {
        String m = is("+") ? "add" : "sub";
        pos++;
        l = at(new Op(l, m, product()), ln);
      }
      return l;
    }

    Node product() {
      int ln = line();
      Node l = send();
      while (is("*") || is("/") || is("%")) {
        String m = is("*") ? "mul" : is("/") ? "div" : "mod";
        pos++;
        l = at(new Op(l, m, send()), ln);
      }
      return l;
    }

    boolean startsTerm() {
      String k = toks.get(pos)[0];
      return k.equals("NUM") || k.equals("STR") || k.equals("NAME") || is("(") || is("[");
    }

    Node send() {
      int ln = line();
      Node t = term();
      if (!is("!")) return t;
      pos++;
      List<Node> l = new ArrayList<Node>();
      // At least one term must follow the '!'. Terms go on while the next token can start one, so
      // an operator, '.', ')' or ']' ends the send; terms come from term, so an operator inside
      // one needs parentheses.
      do {
        l.add(term());
      } while (startsTerm());
      return at(new Send(t, l.toArray(new Node[0])), ln);
    }

    Node term() {
      int ln = line();
      Node p = primary();
      // Property reads chain left to right: a:b:c reads c from the value of a:b.
      while (is(":")) {
        pos++;
        if (!toks.get(pos)[0].equals("NAME")) throw error("name expected");
        p = at(new Prop(p, toks.get(pos++)[1]), ln);
      }
      return p;
    }

    Node primary() {
      int ln = line();
      String[] t = toks.get(pos);
      if (t[0].equals("NUM")) {
        pos++;
        return at(new Num(Double.parseDouble(t[1])), ln);
      }
      if (t[0].equals("STR")) {
        pos++;
        return at(new Str(t[1]), ln);
      }
      if (t[0].equals("NAME")) {
        pos++;
        return at(new Var(t[1]), ln);
      }
      if (is("(")) {
        pos++;
        Node e = expr();
        expect(")");
        return at(new Group(e), ln);
      }
      if (is("[")) {
        pos++;
        List<String> ps = new ArrayList<String>();
        // An optional parameter list sits between bars, as in [|x y| x + y].
        if (is("|")) {
          pos++;
          while (toks.get(pos)[0].equals("NAME")) ps.add(toks.get(pos++)[1]);
          expect("|");
        }
        Node[] b = statements("]");
        // Consumes the ']' that statements checked but left in place.
        pos++;
        return at(new BlockLit(ps.toArray(new String[0]), b), ln);
      }
      throw error("term expected");
    }
  }
}
