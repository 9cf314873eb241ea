/*
 * Wraps a Swing JButton as a script-visible OxGUI object, so scripts can place, style, relabel,
 * count with, clone and key-bind a button. The static block registers the script method table, and
 * the constructors build and position the JButton. A click, or a bound key, looks up the handler
 * property and runs it on a fresh thread through ButtonExec. The eventStr field is written on the
 * event thread and read by that worker thread. The remote-status pair snapshots and restores
 * geometry, label, font and background.
 */
package o3;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class OxButton extends OxGUI {
	private static final long serialVersionUID = 3626255958984231020L;
	JButton jbtn;
	String label;
	OxButton btn;
	String eventStr;
	transient Thread th;


	static {
		// Starts from a clone of the OxObject method table, so button entries never alter the
		// shared base table. It adds "show?" to that clone, and any failure here is only printed.
		try{
			HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
			methstab.put("OxButton",m);
			m.put("show?",OxButton.class.getMethod("showp",margs)); 
			CmdAlias.set(OxButton.class,"guiButton",m);
		}catch(Exception ex){
			UI.printErr(ex.toString());
		}
	}

	/**
	 * Default button with an empty label and the x_org/y_org/w_org/h_org geometry; it is not added
	 * to the panel until guiShow runs.
	 */
	public OxButton(TurtleCanvas pnl){
		super();
		btn = this;
		cname = "OxButton";
		setSelfProp();
		panel = pnl;
		label = "";
		jbtn = new JButton(label);
		x = x_org;
		y = y_org;
		w = w_org;
		h = h_org;
		setXY(jbtn);
		jbtn.setSize(w,h);
		setPreferredSize(jbtn,w,h);
		guiparts = jbtn;
		if(UI.useColoredButton()) jbtn.setBackground(new Color(0,255,128));
		jbtn.addActionListener(new MyAction());
	}

	/**
	 * Position comes from setPosition rather than xx/yy, while ww/hh set the size; the font is
	 * fixed at 24 point.
	 */
	public OxButton(OxObject p,String l, int xx, int yy, int ww, int hh,Color cc,TurtleCanvas pnl){
		super();
		btn = this;
		parent = p;
		cname = "OxButton";
		setSelfProp();
		label = l;
		setPosition();
		w = ww;
		h = hh;
		panel = pnl;
		jbtn = new JButton(label);
		setXY(jbtn);
		jbtn.setSize(w,h);
		jbtn.addActionListener(new MyAction());
		jbtn.setFont(new Font(UI.getFontName(),Font.PLAIN,24));
		jbtn.setBackground(cc);
		guiparts = jbtn;
	}

	public OxObject hide(OxObject ctx,OxObject[] args){
		super.setVisible(false);
		jbtn.setVisible(false);
		// The repaint clears the hidden button's area from the canvas; show relies on the
		// component becoming visible again.
		panel.repaint();
		return this;
	}

	public OxObject show(OxObject ctx,OxObject[] args){
		super.setVisible(true);
		jbtn.setVisible(true);
		return this;
	}
	
	/**
	 * Adds the JButton to the panel and records this object as panel GUI content, so it should run
	 * once per button.
	 */
	public void guiShow(){
		super.setVisible(true);
		panel.add(jbtn);
		panel.addGuiContent(this);
		panel.repaint();
	}

	public String getTypeName(){
		return UI.getMsg("ButtonObjName");
	}

	public String getValueStr(){
		return label;
	}

	public String toString(){
		return "["+UI.getMsg("ButtonObjName")+"("+label+")]";
	}

	public OxObject setPos(OxObject ctx,OxObject[] args){
		return setLocation(jbtn,ctx,args);
	}

	public OxObject move(OxObject ctx,OxObject[] args){
		return move(jbtn,ctx,args);
	}

	public OxObject moveRight(OxObject ctx,OxObject[] args){
		return moveRight(jbtn,ctx,args);
	}

	public OxObject moveDown(OxObject ctx,OxObject[] args){
		return moveDown(jbtn,ctx,args);
	}
	public OxObject setSize(OxObject ctx,OxObject[] args){
		return setSize(jbtn,ctx,args);
	}

	public OxObject setFontSize(OxObject ctx,OxObject[] args){
		// Other argument shapes leave the font unchanged; preferred size is recomputed so layout
		// follows the new font.
		if(args.length==1&&isToNumber(args[0])){
			jbtn.setFont(new Font(UI.getFontName(),Font.PLAIN,toInt(args[0])));
			setPreferredSize(jbtn,w,h);
		}
		return this;
	}

	public OxObject fill(OxObject ctx,OxObject[] args){
		// Accepts an OxColor, three numbers as RGB (e.g. 255,0,0 gives red), or a colour-name
		// string; any other form changes nothing.
		if(args.length==1&&args[0] instanceof OxColor)
			jbtn.setBackground(((OxColor)args[0]).getColor());
		else if(args.length==3&&isToNumber(args[0])&&isToNumber(args[1])&&isToNumber(args[2]))	
			jbtn.setBackground(new Color(toInt(args[0]),toInt(args[1]),toInt(args[2])));
		else if(args.length==1&&args[0] instanceof OxString)
			jbtn.setBackground(new OxColor(args[0].toString()).getColor());
		return this;
	}

	public OxObject setStrColor(OxObject ctx,OxObject[] args){
		if(args.length==1&&args[0] instanceof OxColor)
			jbtn.setForeground(((OxColor)args[0]).getColor());
		else if(args.length==3&&isToNumber(args[0])&&isToNumber(args[1])&&isToNumber(args[2]))	
			jbtn.setForeground(new Color(toInt(args[0]),toInt(args[1]),toInt(args[2])));
		else if(args.length==1&&args[0] instanceof OxString)
			jbtn.setForeground(new OxColor(args[0].toString()).getColor());
		return this;
	}

	public OxObject getText(OxObject ctx,OxObject[] args){
		return new OxString(label);
	}
	
	
	public OxObject setText(OxObject ctx,OxObject[] args){
		// Only the first argument is used, and calling with no arguments keeps the label.
		if(1<=args.length){
			label = args[0].toString();
			jbtn.setText(label);
			setPreferredSize(jbtn,w,h);
		}
		return this;
	}

	// Non-numeric, non-empty labels are left unchanged
	public OxObject increment(OxObject ctx,OxObject[] args){
		// An empty text counts as 0, so increment on a blank button shows "1"; "5" with argument 3
		// shows "8".
		int current = 0,amount = 1;
		if(isToNumber(new OxString(jbtn.getText())))
			current = Integer.parseInt(jbtn.getText());
		else if(!jbtn.getText().equals(""))
			return this;
		if(args.length>0&&isToNumber(args[0]))
			amount = toInt(args[0]);
		jbtn.setText(label = Integer.toString(current+amount));	
		return this;
	}

	public OxObject decrement(OxObject ctx,OxObject[] args){
		int current = 0,amount = 1;
		// Mirrors increment: blank text minus the default step 1 shows "-1".
		if(isToNumber(new OxString(jbtn.getText())))
			current = Integer.parseInt(jbtn.getText());
		else if(!jbtn.getText().equals(""))
			return this;
		if(args.length>0&&isToNumber(args[0]))
			amount = toInt(args[0]);
		jbtn.setText(label = Integer.toString(current-amount));	
		return this;
	}

	/**
	 * The new button's parent is this object, and it is always shown; size and background
	 * colour are taken from this button.
	 */
	public OxObject make(OxObject ctx,OxObject[] args){
		Color cc = jbtn.getBackground();
		OxButton nb;
		if(args.length>=1&&args[0] instanceof OxString)
			nb = new OxButton(this,args[0].toString(),x,y,w,h,cc,panel);
		else
			nb = new OxButton(this,label,x,y,w,h,cc,panel);
		if(args.length>=2&&args[1] instanceof OxString)
			nb.setKeyEvent(args[1].toString());
		nb.guiShow();
		return nb;
	}

	/**
	 * Unlike make, the copy's parent is the root, and it appears only if this button is visible.
	 */
	public OxObject copy(OxObject ctx,OxObject[] args){
		Color cc = jbtn.getBackground();
		OxButton nb;
		if(args.length>=1&&args[0] instanceof OxString)
			nb = new OxButton(OxRoot.getRoot(),args[0].toString(),x,y,w,h,cc,panel);
		else
			nb = new OxButton(OxRoot.getRoot(),label,x,y,w,h,cc,panel);
		if(args.length>=2&&args[1] instanceof OxString)
			nb.setKeyEvent(args[1].toString());
		if(isVisible())
			nb.guiShow();
		return nb;
	}
	
	// Binds a key stroke on the panel to the button's click handler
	void setKeyEvent(String keyStr){
		// WHEN_IN_FOCUSED_WINDOW makes the key fire while any component in the window has focus;
		// the action object doubles as its own ActionMap key.
		InputMap inputMap = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    ActionMap actionMap = panel.getActionMap();
		Action action = new KeyAction();
		inputMap.put(KeyStroke.getKeyStroke(keyStr), action);
		actionMap.put(action,action);
	}
	
	class KeyAction extends AbstractAction{
		private static final long serialVersionUID = 7111066856489498854L;

		public void actionPerformed(ActionEvent e){
			// Same dispatch as a mouse click: the handler named by getClickMethod runs only if
			// that property holds an OxBlock.
			eventStr = getClickMethod(btn);
			OxObject b = getProp(eventStr);
			if(b instanceof OxBlock){
				// One ButtonExec is reused, but each event starts a new thread registered in
				// UI.thtbl.
				if(ex==null) ex = new ButtonExec(btn);
				th = new Thread(ex);
				UI.thtbl.add(th);
				th.start();
			}
		}
	}
	
	public void resetXY(){
		setXY(jbtn);
	}

	/**
	 * Created lazily by the first click or key event and shared by both paths.
	 */
	transient ButtonExec ex=null;
	
	
	public RemoteStatus getRemoteStatus(){
		// Captures x, y, w, h, visibility, label, font and background, but not the foreground
		// colour.
		GuiStatus ret = new GuiStatus();
		ret.x = x;
		ret.y = y;
		ret.w = w;
		ret.h = h;
		ret.visible = visible;
		ret.label = label;
		ret.font = jbtn.getFont();
		ret.bclr = jbtn.getBackground();
		return ret;
	}
	public void setRemoteStatus(RemoteStatus rs){
		GuiStatus s = (GuiStatus)rs;
		x = s.x;
		y = s.y;
		w = s.w;
		h = s.h;
		visible = s.visible;
		label = s.label;
		jbtn.setText(label);
		jbtn.setFont(s.font);
		jbtn.setBackground(s.bclr);
		// Geometry is applied after the fields are restored, so setXY and setPreferredSize see the
		// new values.
		setXY(jbtn);
		setPreferredSize(jbtn,w,h);
	}

	
	
	
	class MyAction implements ActionListener
  {
    public void actionPerformed(ActionEvent evt) {
			eventStr = getClickMethod(btn);
			OxObject b = getProp(eventStr);
			if(b instanceof OxBlock){
				if(ex==null) ex = new ButtonExec(btn);
				th = new Thread( ex );
				UI.thtbl.add(th);
				th.start();
			}
    }
	}
	
	class ButtonExec implements Runnable{
		OxButton parent;
		ButtonExec(OxButton p){
			parent=p;
		}
		public void run(){
			// Reads eventStr at run time, so a later event that changes it before this thread runs
			// decides which handler is sent.
			send(eventStr,new OxObject[]{});
		}
	}

    /**
     * Takes the panel from the given UI, shows the button there and attaches a new click listener.
     */
    public void afterGetcopy(UI f){
	    panel= f.getPanel();
	    guiShow();
	    jbtn.addActionListener(new MyAction());
    }
	
}
