/*
 * Wraps a Swing JComboBox as a script-visible drop-down menu backed by a DefaultComboBoxModel of
 * strings. Scripts append items, read them back by 1-based index, style the box and clone it. A
 * selection runs the handler property on a new thread, which passes the chosen text and its
 * 1-based position. The remote-status pair saves and restores geometry, colours and font, but not
 * the items.
 */
package o3;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class OxCmbBox extends OxGUI {
	private static final long serialVersionUID = -7440537648535204283L;
	JComboBox<String> jbox;
	DefaultComboBoxModel<String> vec;
	OxCmbBox cmb;
	String eventStr;
	transient Thread th;

	static {
		try{
			HashMap<String,Method> m = (HashMap<String,Method>)methstab.get("OxObject").clone();
			methstab.put("OxCmbBox",m);
			m.put("show?",OxCmbBox.class.getMethod("showp",margs)); 
			CmdAlias.set(OxCmbBox.class,"guiMenu",m);
		}catch(Exception ex){
			UI.printErr(ex.toString());
		}
	}
	
	
	/**
	 * Sets only default geometry and the panel; unlike the other constructor it creates neither
	 * the model nor the JComboBox.
	 */
	public OxCmbBox(TurtleCanvas pnl){
		super();
		cmb = this;
		cname = "OxCmbBox";
		x = x_org;
		y = y_org;
		w = w_org;
		h = h_org;
		panel = pnl;
		guiparts = jbox;
	}

	/**
	 * The model is created before the JComboBox so the box displays it; the position comes from
	 * setPosition, not xx/yy.
	 */
	public OxCmbBox(OxObject p, int xx, int yy, int ww, int hh,TurtleCanvas pnl){
		super();
		cmb = this;
		parent = p;
		cname = "OxCmbBox";
		setSelfProp();
		panel = pnl;
		vec = new DefaultComboBoxModel<String>();
		jbox = new JComboBox<String>(vec);
		setPosition();
		w = ww;
		h = hh;
		setXY(jbox);
		jbox.setSize(w,h);
		jbox.setFont(new Font(UI.getFontName(),Font.PLAIN,24));
		if(UI.useColoredButton()) jbox.setBackground(new Color(128,192,255));
		jbox.addActionListener(new MyAction());
		setPreferredSize(jbox,w,h);
		guiparts = jbox;
	}

	public OxObject hide(OxObject ctx,OxObject[] args){
		super.setVisible(false);
		jbox.setVisible(false);
		panel.repaint();
		return this;
	}

	public OxObject show(OxObject ctx,OxObject[] args){
		super.setVisible(true);
		jbox.setVisible(true);
		return this;
	}
	
	public void guiShow(){
		super.setVisible(true);
		panel.add(jbox);
		panel.addGuiContent(this);
		panel.repaint();
	}

	public String getTypeName(){
		return UI.getMsg("CmbBoxObjName");
	}

	public String getValueStr(){
		return "";
	}

	public String toString(){
		return "["+UI.getMsg("CmbBoxObjName")+"]";
	}

	public OxObject setPos(OxObject ctx,OxObject[] args){
		return setLocation(jbox,ctx,args);
	}

	public OxObject move(OxObject ctx,OxObject[] args){
		return move(jbox,ctx,args);
	}

	public OxObject moveRight(OxObject ctx,OxObject[] args){
		return moveRight(jbox,ctx,args);
	}

	public OxObject moveDown(OxObject ctx,OxObject[] args){
		return moveDown(jbox,ctx,args);
	}
	public OxObject setSize(OxObject ctx,OxObject[] args){
		return setSize(jbox,ctx,args);
	}

	public OxObject setFontSize(OxObject ctx,OxObject[] args){
		if(args.length==1&&isToNumber(args[0])){
			jbox.setFont(new Font(UI.getFontName(),Font.PLAIN,toInt(args[0])));
			setPreferredSize(jbox,w,h);
		}
		return this;
	}

	public OxObject fill(OxObject ctx,OxObject[] args){
		// Same three colour forms as the button: OxColor, RGB numbers, or a colour-name string;
		// other input is ignored.
		if(args.length==1&&args[0] instanceof OxColor)
			jbox.setBackground(((OxColor)args[0]).getColor());
		else if(args.length==3&&isToNumber(args[0])&&isToNumber(args[1])&&isToNumber(args[2]))	
			jbox.setBackground(new Color(toInt(args[0]),toInt(args[1]),toInt(args[2])));
		else if(args.length==1 && args[0] instanceof OxString)
			jbox.setBackground(new OxColor(args[0].toString()).getColor());
		return this;
	}

	public OxObject setStrColor(OxObject ctx,OxObject[] args){
		if(args.length==1&&args[0] instanceof OxColor)
			jbox.setForeground(((OxColor)args[0]).getColor());
		else if(args.length==3&&isToNumber(args[0])&&isToNumber(args[1])&&isToNumber(args[2]))	
			jbox.setForeground(new Color(toInt(args[0]),toInt(args[1]),toInt(args[2])));
		else if(args.length==1 && args[0] instanceof OxString)
			jbox.setForeground(new OxColor(args[0].toString()).getColor());
		return this;
	}

	// Indices are 1-based for scripts
	public OxObject getIndex(OxObject ctx,OxObject[] args){
		// With no selection Swing returns -1, so this yields 0.
		return new OxNumber(jbox.getSelectedIndex()+1);	
	}

	public OxObject getText(OxObject ctx,OxObject[] args){
		// With items a, b, c, an argument of 2 gives "b"; 0, 4 or a missing argument give an empty
		// string.
		if(args.length==1&&isToNumber(args[0])){
					int i = toInt(args[0])-1;
					if(i>=0&&i<vec.getSize())
							return new OxString(vec.getElementAt(i));					
		}
		return new OxString("");
	}

	
	public OxObject setText(OxObject ctx,OxObject[] args){
		// Appends every argument as a new item; existing items are never replaced or removed.
		for(int i=0;i<args.length;i++){
			vec.addElement(args[i].toString());
			setPreferredSize(jbox,w,h);
		}
		return this;
	}
	
	public OxObject make(OxObject ctx,OxObject[] args){
		// The new box's parent is this object; only the arguments become its items, so this box's
		// items are not carried over.
		OxCmbBox nb = new OxCmbBox(this,x,y,w,h,panel);
		for(int i=0;i<args.length;i++){
			nb.vec.addElement(args[i].toString());
		}
		nb.setPreferredSize(nb.jbox,w,h);
		nb.guiShow();
		return nb;
	}

	public OxObject copy(OxObject ctx,OxObject[] args){
		// Parented to the root and shown only if this box is visible, with the arguments as its
		// only items.
		OxCmbBox nb = new OxCmbBox(OxRoot.getRoot(),x,y,w,h,panel);
		for(int i=0;i<args.length;i++){
			nb.vec.addElement(args[i].toString());
		}
		nb.setPreferredSize(nb.jbox,w,h);
		if(isVisible())
			nb.guiShow();
		return nb;
	}


	 class MyAction implements ActionListener
  {
		/**
		 * Held per listener instance, so each MyAction reuses its own runnable while starting a
		 * new thread per event.
		 */
		CmbExec ex=null;
    public void actionPerformed(ActionEvent evt) {
			// The handler runs only when the property named by getClickMethod is an OxBlock.
			eventStr = getClickMethod(cmb);
			OxObject b = getProp(eventStr);
			if(b instanceof OxBlock){
				if(ex==null) ex = new CmbExec(cmb);
				th = new Thread( ex );
				UI.thtbl.add(th);
				th.start();
			}
    }
	}
	
	class CmbExec implements Runnable{
		OxCmbBox parent;
		CmbExec(OxCmbBox p){
			parent=p;
		}
		public void run(){
			int i = jbox.getSelectedIndex();
			// The handler receives the item text and a 1-based index, e.g. "b" and 2 for the
			// second item.
			send(eventStr,new OxObject[]{new OxString(vec.getElementAt(i)),new OxNumber(i+1)});
		}
	}
	
	
	public void resetXY(){
		setXY(jbox);
	}

	/**
	 * The items in the model are not part of this snapshot.
	 */
	public RemoteStatus getRemoteStatus(){
		GuiStatus ret = new GuiStatus();
		ret.x = x;
		ret.y = y;
		ret.w = w;
		ret.h = h;
		ret.visible = visible;
		ret.fclr = jbox.getForeground();
		ret.bclr = jbox.getBackground();
		ret.font = jbox.getFont();
		return ret;
	}
	public void setRemoteStatus(RemoteStatus rs){
		GuiStatus s = (GuiStatus)rs;
		x = s.x;
		y = s.y;
		w = s.w;
		h = s.h;
		visible = s.visible;
		setXY(jbox);
		jbox.setForeground(s.fclr);
		jbox.setBackground(s.bclr);
		jbox.setFont(s.font);
		setPreferredSize(jbox,w,h);
	}
	
  /**
   * Takes the panel from the given UI, re-adds the box to it and attaches a new selection listener.
   */
  public void afterGetcopy(UI f){
	    panel= f.getPanel();
	    guiShow();
	    jbox.addActionListener(new MyAction());
    }
	
}
