/*
 * Provides a slider object for the script system by wrapping a Swing JSlider placed on a
 * TurtleCanvas. A static block registers the command table, and the constructors build and style
 * the JSlider and attach a change listener. When the value changes, MyAction stores it and, if the
 * object has a block under its click method name, sends that block the new value. make and copy
 * can also bind two keys on the panel that step the value down and up. getRemoteStatus,
 * setRemoteStatus and afterGetcopy move state in and out; afterGetcopy rebuilds the transient
 * JSlider.
 */
package o3;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** OxObject拡張: スライダクラス  */
public class OxSlider extends OxGUI {
	private static final long serialVersionUID = -8519435450605039047L;
	/** JSliderです。 */
    transient JSlider jsld;
    /** JSliderの表示テキストです。 */
    String text;
    /** JSliderの前景色です。 */
    Color fclr;
    /** JSliderの背景色です。 */
    Color bclr;
    /** JSliderのフォントです。 */
    Font  fnt;
    /** JSlider自信です。 */
    OxSlider sld = this;
    /** JSliderの値です。 */
    int value = 50;
    /** JSliderの最小値です。 */
    int min = 0;
    /** JSliderの最大値です。 */
    int max = 100;

	/** コマンドをpropertyに追加します。 */
	static {
		// Copies the OxObject method table, adds the "show?" command and registers the result
		// under the alias "guiSlider"; any exception is only printed.
		try {
	        // メソッドステーブルを取得(HashMap)し、複製して次の親とする
	        @SuppressWarnings("unchecked")
			HashMap<String, Method> methods =
	            (HashMap<String, Method>) methstab.get("OxObject").clone();
	        methstab.put("OxSlider", methods);
            methods.put("show?", OxSlider.class.getMethod("showp", margs));
	        CmdAlias.set(OxSlider.class, "guiSlider", methods);
	    } catch(Exception ex) {
	        UI.printErr(ex.toString());
	    }
	}

	/** このクラスのコンストラクタです。 */
    public OxSlider(TurtleCanvas pnl) {
		// No parent is set here. The slider starts at x_org, y_org, is 300 wide and h_org high,
		// and keeps JSlider's default range of 0 to 100 with value 50.
		cname = "OxSlider";
		setSelfProp();
		panel = pnl;
        jsld = new JSlider();
        x = x_org;
        y = y_org;
        w = 300;
        h = h_org;
        setXY(jsld);
        jsld.setSize(w, h);
        fclr = Color.black;
        jsld.setForeground(fclr);
        // bclr gets a colour only when coloured buttons are enabled; otherwise the field is still
        // null when passed to setBackground.
        if (UI.useColoredButton())
        	bclr = new Color(255, 192, 192);
        jsld.setBackground(bclr);
        fnt = new Font(UI.getFontName(), Font.PLAIN, 24);
        jsld.setFont(fnt);
		jsld.setMajorTickSpacing(10);
		jsld.setMinorTickSpacing(5);
		jsld.setPaintTicks(true);
		jsld.setPaintLabels(false);
		jsld.setValue(value);
    	jsld.addChangeListener(new MyAction());
		// guiparts holds the component for the shared OxGUI code.
		guiparts = jsld;
	}

	/**
	 * Builds a slider from a template's size, value, range and style, as make and copy pass them;
	 * setPosition places it.
	 */
	public OxSlider(OxObject parent,
		int xx, int yy, int ww, int hh, int v,
		int mi, int ma, Color fc, Color bc, Font font,
		TurtleCanvas pnl) {
		this.parent = parent;
		cname = "OxSlider";
		setSelfProp();
		panel = pnl;
        jsld = new JSlider();
        setPosition();
        w = ww;
        h = hh;
        value = v;
        min = mi;
        jsld.setMinimum(min);
        max = ma;
        jsld.setMaximum(max);
        fclr = fc;
        bclr = bc;
        fnt = font;
        setXY(jsld);
        jsld.setSize(w, h);
        jsld.setForeground(fclr);
        jsld.setBackground(bclr);
        jsld.setFont(fnt);
		jsld.setMajorTickSpacing(10);
		jsld.setMinorTickSpacing(5);
		jsld.setPaintTicks(true);
		jsld.setPaintLabels(false);
        // The value is applied only after the range, because JSlider clamps to its current range.
        // With a range of 200 to 300 and a value of 250, setting the value first would clamp it
        // against 0 to 100.
        jsld.setValue(value);
    	jsld.addChangeListener(new MyAction());
		guiparts = jsld;
	}

	/**
	 * guiオブジェクトを見えない状態にします。
	 * @param ctx このセグメントのコンテキスト
	 * @param args なし
	 */
	public OxObject hide(OxObject ctx, OxObject[] args) {
		// Hiding repaints the panel so the area is cleared; show relies on the slider repainting
		// itself.
		this.setVisible(false);
        jsld.setVisible(false);
        panel.repaint();
		return this;
	}

	/**
	 * guiオブジェクトを見える状態にします。
	 * @param ctx このセグメントのコンテキスト
	 * @param args なし
	 */
	public OxObject show(OxObject ctx, OxObject[] args) {
		this.setVisible(true);
        jsld.setVisible(true);
		return this;
	}

	/** guiオブジェクトをpanel上に持ちます。
	 *
	 */
	public void guiShow() {
		// Adds the JSlider to the panel and registers this object with it. make always calls this,
		// while copy calls it only when the source is visible.
		this.setVisible(true);
        panel.add(jsld);
        panel.addGuiContent(this);
        panel.repaint();
	}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#getTypeName()
	 */
	public String getTypeName() {return UI.getMsg("SliderObjName");}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#getValueStr()
	 */
	public String getValueStr() {return toString();}

	/* (　非 Javadoc)
	 * @see
	 * o3.OxObject#toString()
	 */
	public String toString() {return "[" +
			UI.getMsg("SliderObjName")+ "]";}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#setPos(o3.OxObject, o3.OxObject[])
	 */
	public OxObject setPos(OxObject ctx, OxObject[] args) {
		// This and the next movement and size commands pass the JSlider to the inherited helpers
		// so that they act on the Swing component.
		return setLocation(jsld, ctx, args);
	}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#move(o3.OxObject, o3.OxObject[])
	 */
	public OxObject move(OxObject ctx, OxObject[] args) {
		return move(jsld, ctx, args);
	}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#moveRight(o3.OxObject, o3.OxObject[])
	 */
	public OxObject moveRight(OxObject ctx, OxObject[] args) {
		return moveRight(jsld, ctx, args);
	}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#moveDown(o3.OxObject, o3.OxObject[])
	 */
	public OxObject moveDown(OxObject ctx, OxObject[] args) {
		return moveDown(jsld, ctx, args);
	}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#setSize(o3.OxObject, o3.OxObject[])
	 */
	public OxObject setSize(OxObject ctx, OxObject[] args) {
		return setSize(jsld, ctx, args);
	}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#fill(o3.OxObject, o3.OxObject[])
	 */
	public OxObject fill(OxObject ctx, OxObject[] args) {
		// Accepts a colour object, three RGB numbers or a colour name; any other arguments just
		// reapply the current bclr.
		if (args.length == 1 && args[0] instanceof OxColor) {
			bclr = ((OxColor)args[0]).getColor();
		} else if (args.length == 3 && isToNumber(args[0]) && isToNumber(args[1]) && isToNumber(args[2])) {
			bclr = new Color(toInt(args[0]), toInt(args[1]), toInt(args[2]));
		} else if (args.length == 1 && args[0] instanceof OxString) {
			bclr = new OxColor(args[0].toString()).getColor();
        }
		jsld.setBackground(bclr);
		return this;
	}

	/* (非 Javadoc)
	 * @see
	 * o3.OxObject#setStrColor(o3.OxObject, o3.OxObject[])
	 */
	public OxObject setStrColor(OxObject ctx, OxObject[] args) {
		// Uses the same three argument forms as fill, but for the foreground colour.
		if (args.length == 1 && args[0] instanceof OxColor) {
			fclr = ((OxColor)args[0]).getColor();
		} else if (args.length == 3 && isToNumber(args[0]) && isToNumber(args[1]) && isToNumber(args[2])) {
			fclr = new Color(toInt(args[0]), toInt(args[1]), toInt(args[2]));
		} else if (args.length == 1 && args[0] instanceof OxString) {
			fclr = new OxColor(args[0].toString()).getColor();
        }
		jsld.setForeground(fclr);
        return this;
	}

	/**
	 * guiオブジェクトの枠ラベルを設定します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args ラベル
	 */
	public OxObject setLabel(OxObject ctx, OxObject[] args) {
		// Any single argument's string form becomes the title of a border drawn around the slider.
		if (args.length == 1) {
	    	jsld.setBorder(new TitledBorder(args[0].toString()));
		}
		return this;
	}

	/**
	 * guiオブジェクトの値を返します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args なし
	 */
	public OxObject getValue(OxObject ctx, OxObject[] args) {
		// Returns the cached field, which MyAction and setValue keep updated, rather than reading
		// the JSlider.
		return new OxNumber(value);
	}

	/**
	 * guiオブジェクトの値を設定します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args 数値(int)
	 */
	public OxObject setValue(OxObject ctx, OxObject[] args) {
		if (args.length == 1 && isToNumber(args[0])) {
			value = toInt(args[0]);
			// JSlider clamps the value to its range, and a real change fires MyAction, which
			// stores the clamped value and may run the click block; a clamp that changes nothing
			// fires nothing, so the field is read back from the JSlider.
			jsld.setValue(value);
			value = jsld.getValue();
		}
		return this;
	}

	/** 値を最小値と最大値の中央に設定します。 */
	void setValue() {
		// Integer division truncates toward zero: 0 and 101 give 50, and -3 and 0 give -1.
		value = (max + min) / 2;
		jsld.setValue(value);
	}

	/**
	 * guiオブジェクトを水平に表示します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args なし
	 */
	public OxObject setHorizontal(OxObject ctx, OxObject[] args) {
		jsld.setSize(w, h);
		jsld.setOrientation(JSlider.HORIZONTAL);
        return this;
	}

	/**
	 * guiオブジェクトを垂直に表示します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args nil
	 */
	public OxObject setVertical(OxObject ctx, OxObject[] args) {
		// Width and height are swapped, so a 300 by h horizontal slider becomes h wide and 300
		// tall.
		jsld.setSize(h, w);
		jsld.setOrientation(JSlider.VERTICAL);
        return this;
	}

	/**
	 * guiオブジェクトにラベルを表示します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args nil
	 */
	public OxObject showLabel(OxObject ctx, OxObject[] args) {
		jsld.setPaintLabels(true);
		return this;
	}

	/**
	 * guiオブジェクトのラベルを隠します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args nil
	 */
	public OxObject hideLabel(OxObject ctx, OxObject[] args) {
		jsld.setPaintLabels(false);
		return this;
	}

	/**
	 * guiオブジェクトの最小値を設定します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args 数値
	 */
	public OxObject setMinimum(OxObject ctx, OxObject[] args) {
		// Changing the minimum recentres the value, discarding the previous position; extra
		// arguments are ignored.
		if (args.length >= 1 && isToNumber(args[0])) {
			min = toInt(args[0]);
			jsld.setMinimum(min);
			setValue();
		}
		return this;
	}

	/**
	 * guiオブジェクトの最大値を設定します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args 数値
	 */
	public OxObject setMaximum(OxObject ctx, OxObject[] args) {
		// Changing the maximum also recentres the value through setValue().
		if (args.length >= 1 && isToNumber(args[0])) {
			max = toInt(args[0]);
			jsld.setMaximum(max);
			setValue();
		}
		return this;
	}

	/**
	 * このオブジェクトを親としてguiオブジェクトのインスタンスを生成します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args キー1, キー2, 増分(省略可)
	 */
	public OxObject make(OxObject ctx, OxObject[] args) {
		// The new slider is a child of this one and copies its size, range and style. Keys are
		// bound only when two key strings are given. The step defaults to 1, and the optional
		// third argument gives it.
		OxSlider nb = new OxSlider(this,
		    x, y, w, h, value, min, max, fclr, bclr, fnt, panel);
		//キー文字列が指定されたときのみkeyEvent作成
	    if (args.length >= 2 && args[0] instanceof OxString && args[1] instanceof OxString) {
	    	int d = 1;
	    	if (args.length >= 3 && isToNumber(args[2]))
	    		d = toInt(args[2]);
	    	nb.setKeyEvent(args[0].toString(), args[1].toString(), d);
	    }
		nb.guiShow();
		return nb;
	}

	/**
	 * 親をコピーしてguiオブジェクトのインスタンスを生成します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args キー1, キー2, 増分(省略可)
	 */
	public OxObject copy(OxObject ctx, OxObject[] args) {
		// Uses this object's parent, and shows the new slider only when this one is visible.
		OxSlider nb = new OxSlider(parent,
		    x, y, w, h, value, min, max, fclr, bclr, fnt, panel);
		//キー文字列が指定されたときのみkeyEvent作成
	    if (args.length >= 2 && args[0] instanceof OxString && args[1] instanceof OxString) {
	    	int d = 1;
	    	if (args.length >= 3 && isToNumber(args[2]))
	    		d = toInt(args[2]);
	    	nb.setKeyEvent(args[0].toString(), args[1].toString(), d);
	    }
		if (isVisible())
			nb.guiShow();
		return nb;
	}

	/**
	 * guiオブジェクトのフォントサイズを設定します。
	 * @param ctx このセグメントのコンテキスト
	 * @param args 文字サイズ(int)
	 */
	public OxObject setFontSize(OxObject ctx, OxObject[] args) {
		return this;
	}

	void setKeyEvent(String key1, String key2, int d) {
		// Bindings go on the panel's WHEN_IN_FOCUSED_WINDOW map, so the keys work whenever the
		// window has focus. key1 steps by -d and key2 by +d, and each Action object is also its
		// own action-map key.
		InputMap inputMap = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = panel.getActionMap();
		Action action1 = new KeyAction(-d);
		Action action2 = new KeyAction(d);
		//"control A"
		inputMap.put(KeyStroke.getKeyStroke(key1), action1);
		actionMap.put(action1, action1);
		//"control UP"
		inputMap.put(KeyStroke.getKeyStroke(key2), action2);
		actionMap.put(action2, action2);
	}

	/**
	 * Moves the slider by d from its current value and ignores any step that would leave min..max.
	 * With max 100, value 98 and d 5, the slider stays at 98 rather than stopping at 100.
	 */
	class KeyAction extends AbstractAction {
		private static final long serialVersionUID = 8578717407402845006L;

		int d;
		KeyAction(int v) {
			d = v;
		}
		public void actionPerformed(ActionEvent e) {
			int newValue = jsld.getValue() + d;
			if(newValue >= min && newValue <= max) {
				jsld.setValue(newValue);
			}
		}
	}

	@Override
	/** 座標設定です。 */
	public void resetXY() {
        setXY(jsld);
	}

	@Override
	/** guiオブジェクトの状態を返します。 */
	public RemoteStatus getRemoteStatus() {
		// Colours and font are read from the JSlider, not from the fields, and the label is left
		// unset.
		GuiStatus ret = new GuiStatus();
		ret.x = x;
		ret.y = y;
		ret.w = w;
		ret.h = h;
		ret.visible = visible;
		ret.fclr = jsld.getForeground();
		ret.bclr = jsld.getBackground();
		ret.font = jsld.getFont();
		return ret;
	}

	@Override
	/** guiオブジェクトを設定します。 */
	public void setRemoteStatus(RemoteStatus rs) {
		// The JSlider is moved and sized to the restored geometry; colours and font go to the
		// JSlider and to fclr, bclr and fnt, which make, copy and afterGetcopy reapply.
		GuiStatus status = (GuiStatus)rs;
		x = status.x;
		y = status.y;
		w = status.w;
		h = status.h;
		visible = status.visible;
		text = status.label;
		fclr = status.fclr;
		bclr = status.bclr;
		fnt = status.font;
		setXY(jsld);
		jsld.setSize(w, h);
		jsld.setForeground(status.fclr);
		jsld.setBackground(status.bclr);
		jsld.setFont(status.font);
	}

	@Override
	/** 何もしません。 */
	public void beforePut() {
	}

	@Override
	/** guiオブジェクトを設定します。 */
	public void afterGetcopy(UI ui) {
		// jsld is transient, so a restored object needs a new JSlider, which is then added to the
		// panel and given the stored geometry, style, range and value, and a change listener.
		panel = ui.getPanel();
        jsld = new JSlider();
        guiShow();
        setXY(jsld);
        jsld.setSize(w, h);
        jsld.setForeground(fclr);
        jsld.setBackground(bclr);
        jsld.setFont(fnt);
        jsld.setMinimum(min);
        jsld.setMaximum(max);
        jsld.setValue(value);
    	jsld.addChangeListener(new MyAction());
	}

	/** JSliderのイベントに対するアクションです。 */
    class MyAction implements ChangeListener {
		/**
		 * Runs on every value change, including programmatic ones from setValue, setMinimum,
		 * setMaximum and KeyAction. sld stands for the outer object, because inside this class
		 * "this" is the listener.
		 */
		public void stateChanged(ChangeEvent evt) {
			JSlider slider = (JSlider)evt.getSource();
			value = slider.getValue();
			String clickMethod = getClickMethod(sld);
			OxObject prop = getProp(clickMethod);
			if (prop instanceof OxBlock) {
				send(clickMethod, new OxObject[] {new OxNumber(value)});
			}
		}
    }
}
