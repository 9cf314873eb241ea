/*
 * Builds the program-editing panel: a scrollable text area with line numbers in the centre, and on
 * the east side a vertical column of edit buttons, a search field, an optional MIDI button and a
 * server checkbox. The constructor wires everything in a fixed order, because the caret listener,
 * the undo handler and the key bindings all call back into fields it has already created. Every
 * document edit flows through UndoHandler into the shared UndoManager, which then refreshes the
 * enabled state and label of the undo and redo actions. Keyboard shortcuts are bound by name in
 * the text area's input map to actions in its action map, with modifier keys chosen per operating
 * system.
 */
package o3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class EditorPanel extends JPanel implements ItemListener {

	private static final long serialVersionUID = -5244693646612540904L;
	/**
	 * When true, the constructor skips building the editor, its buttons and all key bindings.
	 */
	boolean run_window;
	boolean color;
	/**
	 * Gates creation and listener wiring of the MIDI button; getSelectedMidi also returns 0 while
	 * it is false.
	 */
	boolean midibtn=true;
	JPanel editBtnPanel;
	EditArea editArea;
	JScrollPane editor,svObjPane;
	TitledBorder editorTitle;
	JButton bCut,bCopy,bPaste,bUndo,bRedo,bClear,bServer,bNwSave,bNwLoad,bMidi;
	SearchField fSearch;
	JCheckBox cServer;
	JLabel lIp;
	JList<String> lstMidi;
	JTextArea svObjArea;
	private UndoAction undoAction;
	private RedoAction redoAction;
	/**
	 * Shared by all instances and reassigned by every constructor call; getMsg and getRsc read
	 * these, so they only work after a constructor has run.
	 */
	static ResourceBundle msgRsc;
	static CommonResource cmnRsc;
	/**
	 * Records each undoable document edit into undo; loaded detaches it while replacing the whole
	 * text.
	 */
	UndoableEditListener undoHandler = new UndoHandler();
	UndoManager undo = new UndoManager();

	/**
	 * Size restored by the reset-font shortcut; fontSize is the current size, moved one point per
	 * plus or minus shortcut press.
	 */
	int fontSizeOrg = 16;
	int fontSize = fontSizeOrg;
	boolean proportional = false;

	public EditorPanel(boolean isRunWindow, boolean coloredButton, boolean _proportional) {
		super(new BorderLayout());
		run_window = isRunWindow;
		color = coloredButton;
		// Bundles must load before the first getMsg call below, including the one inside
		// setEditorTitle.
		msgRsc = ResourceBundle.getBundle("Message");
		cmnRsc = (CommonResource) ResourceBundle.getBundle("o3.CommonResource");

		editBtnPanel = new JPanel();

		if (!isRunWindow) {
			editArea = new EditArea();
			editor = new JScrollPane(editArea);
			editor.setRowHeaderView(new LineNumberView(editArea));
			// Creates the titled border on this first call; later calls from the caret listener
			// only rewrite its text.
			setEditorTitle();
			bCut = new JButton(getMsg("CutBtn"));
			bCopy = new JButton(getMsg("CopyBtn"));
			bPaste = new JButton(getMsg("PasteBtn"));
			bUndo = new JButton(getMsg("UndoBtn"));
			bRedo = new JButton(getMsg("RedoBtn"));
			bClear = new JButton(getMsg("ClearBtn"));
			fSearch = new SearchField(editArea);
			if (midibtn) {
				bMidi = new JButton("MIDI");
			}
			bServer = new JButton(getMsg("ServerBtn"));
			cServer = new JCheckBox("server", false);
			cServer.addItemListener(this);
			svObjArea = new JTextArea();
			svObjPane = new JScrollPane(svObjArea);

			editBtnPanel.setLayout(new BoxLayout(editBtnPanel, BoxLayout.Y_AXIS));

			// add buttons
			int editBtnHeight = 40;
			// A Y-axis BoxLayout stretches each child up to its maximum size, so capping the
			// height at 40 keeps the buttons from growing tall while their width stays free.
			bCut.setIcon(loadImageIcon(getRsc("CutIcon")));
			bCut.setMaximumSize(new Dimension(bCut.getMaximumSize().width, editBtnHeight));
			editBtnPanel.add(bCut);
			bCopy.setIcon(loadImageIcon(getRsc("CopyIcon")));
			bCopy.setMaximumSize(new Dimension(bCopy.getMaximumSize().width, editBtnHeight));
			editBtnPanel.add(bCopy);
			bPaste.setIcon(loadImageIcon(getRsc("PasteIcon")));
			bPaste.setMaximumSize(new Dimension(bPaste.getMaximumSize().width, editBtnHeight));
			editBtnPanel.add(bPaste);

			bUndo.setIcon(loadImageIcon(getRsc("UndoIcon")));
			bUndo.setMaximumSize(new Dimension(bUndo.getMaximumSize().width, editBtnHeight));
			editBtnPanel.add(bUndo);
			bRedo.setIcon(loadImageIcon(getRsc("RedoIcon")));
			bRedo.setMaximumSize(new Dimension(bRedo.getMaximumSize().width, editBtnHeight));
			editBtnPanel.add(bRedo);
			bClear.setIcon(loadImageIcon(getRsc("ClearIcon")));
			bClear.setMaximumSize(new Dimension(bClear.getMaximumSize().width, editBtnHeight));
			editBtnPanel.add(bClear);

			fSearch.setMaximumSize(new Dimension(fSearch.getMaximumSize().width, 50));
			
			editBtnPanel.add(fSearch);

			// The button is created whenever midibtn is set but only shown when at least one MIDI
			// device is counted; setEditAction still attaches its listener.
			if (midibtn && Synth.countMIDI() > 0) {
				bMidi.setMaximumSize(new Dimension(bMidi.getMaximumSize().width, editBtnHeight));
				editBtnPanel.add(bMidi);
			}
			editBtnPanel.add(cServer);
			
			lIp = new JLabel(OxSystem.getSystem().getIP());
			editBtnPanel.add(lIp);
			svObjArea.setEditable(false);
			svObjArea.setOpaque(false);
			svObjArea.setFont(new Font(Font.SERIF, Font.PLAIN, 11));
			svObjPane.setPreferredSize(new Dimension(50, 100));
			editBtnPanel.add(svObjPane);

			// The address label and the server-object list stay hidden until the server checkbox
			// is ticked in itemStateChanged.
			lIp.setVisible(false);
			svObjPane.setVisible(false);

			if(coloredButton){
				bCut.setBackground(new Color(255,255,128));
				bCopy.setBackground(new Color(255,128,128));
				bPaste.setBackground(new Color(0,255,128));
				bUndo.setBackground(new Color(255,255,160));
				bRedo.setBackground(new Color(128,192,255));
				bClear.setBackground(Color.white);
			}
			editArea.setBackground(new Color(245,255,255));

			// Must run after all buttons exist, since it attaches listeners to each of them.
			setEditAction();

			editArea.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					setEditorTitle();

				}
			});
			// The handler calls update on undoAction and redoAction, so both must be assigned
			// (next two lines) before the first document edit happens.
			editArea.getDocument().addUndoableEditListener(undoHandler);
			undoAction = new UndoAction();
			redoAction = new RedoAction();
			bUndo.addActionListener(undoAction);
			bRedo.addActionListener(redoAction);

			// The names put into this map are the strings the input-map bindings below refer to; a
			// binding whose name has no entry here does nothing.
			ActionMap actionMap = editArea.getActionMap();
			Action fileSaveAction = new AbstractAction(){
				private static final long serialVersionUID = 8073059187976372265L;

				@Override
				public void actionPerformed(ActionEvent e) {
					UI.defaultmain.saveAction();
				}
			};
			actionMap.put("saveFile", fileSaveAction);
			
			Action fileLoadAction = new AbstractAction(){
				private static final long serialVersionUID = 1055289343717499808L;

				@Override
				public void actionPerformed(ActionEvent e) {
					UI.defaultmain.loadAction();
				}
			};
			actionMap.put("loadFile", fileLoadAction);
			
			Action runAction = new AbstractAction(){
				private static final long serialVersionUID = -8714483252915253395L;

				@Override
				public void actionPerformed(ActionEvent e) {
					UI.defaultmain.runProgram();
				}
			};
			actionMap.put("runProgram", runAction);
			
			Action runTabAction = new AbstractAction(){
				private static final long serialVersionUID = -9081580793903445540L;

				@Override
				public void actionPerformed(ActionEvent e) {
					UI.defaultmain.tab.selectRunTab();
				}
			};
			actionMap.put("runTab", runTabAction);

			Action fontSizeZeroAction = new AbstractAction(){
				private static final long serialVersionUID = -2399865193019225336L;

				@Override
				public void actionPerformed(ActionEvent e) {
					fontSize = fontSizeOrg;
					setFontSize();
					saveFontSize();
				}
			};
			actionMap.put("fontSizeZero", fontSizeZeroAction);

			Action fontSizePlusAction = new AbstractAction(){
				private static final long serialVersionUID = -59497949481550844L;

				@Override
				public void actionPerformed(ActionEvent e) {
					fontSize += 1;
					setFontSize();
					saveFontSize();
				}
			};
			actionMap.put("fontSizePlus", fontSizePlusAction);

			Action fontSizeMinusAction = new AbstractAction(){
				private static final long serialVersionUID = 8654464832401981401L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// font size never drops below 10
					if (fontSize >= 11) {
						fontSize -= 1;
						setFontSize();
						saveFontSize();
					}
				}
			};
			actionMap.put("fontSizeMinus", fontSizeMinusAction);

			InputMap inputMap = editArea.getInputMap();

			// When the OS string contains "mac", the Command key carries most shortcuts and Ctrl-A
			// moves to line start; otherwise Ctrl carries them, Ctrl-A selects all and Alt-A moves
			// to line start.
			if (UI.getOS().indexOf("mac") >= 0 ) {
				KeyStroke undoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.META_DOWN_MASK);
				KeyStroke redoKey = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.META_DOWN_MASK);
				inputMap.put(undoKey, undoAction);
				inputMap.put(redoKey, redoAction);

				KeyStroke aKey = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(aKey, "caret-begin-line");

				KeyStroke sKey = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.META_DOWN_MASK);
				inputMap.put(sKey, "saveFile");

				KeyStroke oKey = KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.META_DOWN_MASK);
				inputMap.put(oKey, "loadFile");
				
				KeyStroke gKey = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.META_DOWN_MASK);
				inputMap.put(gKey, "runProgram");

				KeyStroke tKey = KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.META_DOWN_MASK);
				inputMap.put(tKey, "runTab");
				
				KeyStroke zeroKey = KeyStroke.getKeyStroke(KeyEvent.VK_0, KeyEvent.META_DOWN_MASK);
				inputMap.put(zeroKey, "fontSizeZero");
				KeyStroke zeroKeyN = KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, KeyEvent.META_DOWN_MASK);
				inputMap.put(zeroKeyN, "fontSizeZero");
				
				KeyStroke plusKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.META_DOWN_MASK);
				inputMap.put(plusKey, "fontSizePlus");

				KeyStroke minusKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.META_DOWN_MASK);
				inputMap.put(minusKey, "fontSizeMinus");

			} else {
				KeyStroke aKey = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK);
					inputMap.put(aKey, "select-all");
					aKey = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK);
					inputMap.put(aKey, "caret-begin-line");

				KeyStroke redoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(redoKey, redoAction);

				KeyStroke sKey = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(sKey, "saveFile");

				KeyStroke oKey = KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(oKey, "loadFile");
				
				KeyStroke gKey = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(gKey, "runProgram");

				KeyStroke tKey = KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(tKey, "runTab");
				
				KeyStroke zeroKey = KeyStroke.getKeyStroke(KeyEvent.VK_0, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(zeroKey, "fontSizeZero");
				KeyStroke zeroKeyN = KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(zeroKeyN, "fontSizeZero");
				
				KeyStroke plusKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(plusKey, "fontSizePlus");

				KeyStroke minusKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK);
				inputMap.put(minusKey, "fontSizeMinus");
			}
			// These Ctrl bindings apply on every platform after the branch, so on non-mac systems
			// both Ctrl-Y and Ctrl-R are bound to redo.
			KeyStroke undoKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
			KeyStroke redoKey = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(undoKey, undoAction);
			inputMap.put(redoKey, redoAction);

			// Emacs-style caret and delete keys, mapped to the standard text action names of
			// Swing's default editor kit.
			KeyStroke bKey = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(bKey, "caret-backward");

			KeyStroke fKey = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(fKey, "caret-forward");

			KeyStroke pKey = KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(pKey, "caret-up");

			KeyStroke nKey = KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(nKey, "caret-down");

			KeyStroke eKey = KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(eKey, "caret-end-line");

			KeyStroke dKey = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(dKey, "delete-next");

			KeyStroke hKey = KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(hKey, "delete-previous");

			// Ctrl-K selects from the caret to the line end rather than deleting that text.
			KeyStroke kKey = KeyStroke.getKeyStroke(KeyEvent.VK_K, KeyEvent.CTRL_DOWN_MASK);
			inputMap.put(kKey, "selection-end-line");

		}

		proportional = _proportional;
		// Applies the initial 16-point size; the face is always monospaced, whatever proportional
		// holds. A run-window panel has no text area and no scroll pane.
		if (!isRunWindow) setFontSize();

		if (!isRunWindow) add(editor, BorderLayout.CENTER);
		add(editBtnPanel, BorderLayout.EAST);
	}

	/**
	 * Replaces the text area's font with a plain monospaced one at fontSize; the font-size actions
	 * call it after each change.
	 */
	private void setFontSize() {
		editArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, fontSize));
	}

	private void saveFontSize() {
	}

	/**
	 * The title shows line and column, both 1-based, for example "[3/5]" with the caret before the
	 * fifth character of the third line; repaint is needed because changing a border's title does
	 * not redraw it by itself.
	 */
	private void setEditorTitle() {
		if (editorTitle == null) {
			editorTitle = new TitledBorder("");
			editor.setBorder(editorTitle);
		}
		editorTitle.setTitle(
				getMsg("ProgramBorder") + " [" + getLineAtCaret(editArea) + "/" + getColumnAtCaret(editArea) + "] ");
		repaint();
	}

	/**
	 * Column is the caret offset minus the start offset of its line, plus one: for text "ab\ncd"
	 * with the caret at offset 4, the line starts at 3, giving column 2.
	 */
	public static int getColumnAtCaret(JTextComponent component) {
		int caretPosition = component.getCaretPosition();
		Element root = component.getDocument().getDefaultRootElement();
		int line = root.getElementIndex(caretPosition);
		int lineStart = root.getElement(line).getStartOffset();
		return caretPosition - lineStart + 1;
	}

	public static int getLineAtCaret(JTextComponent component) {
		int caretPosition = component.getCaretPosition();
		Element root = component.getDocument().getDefaultRootElement();
		return root.getElementIndex(caretPosition) + 1;
	}

	public EditArea getEditArea() {
		return editArea;
	}

	/**
	 * Resolves f on the class path through this class's loader; the path strings come from getRsc.
	 */
	public ImageIcon loadImageIcon(String f) {
		ClassLoader loader = getClass().getClassLoader();
		return new ImageIcon(loader.getResource(f));
	}

	public static String getMsg(String m) {
		return msgRsc.getString(m);
	}

	/**
	 * Calls handleGetObject directly, so the lookup does not fall back to parent bundles; the
	 * result is cast to String.
	 */
	public static String getRsc(String m) {
		return (String) cmnRsc.handleGetObject(m);
	}

	/**
	 * Acts only when the box becomes selected: it starts the server, reveals the address label and
	 * object list, and disables the box so it cannot be unticked; the deselect fired by
	 * setEnableCserver passes through here with no effect.
	 */
	public void itemStateChanged(ItemEvent e) {
		if(this.cServer.isSelected()){
			UI.defaultmain.startServer();			
			this.lIp.setVisible(true);
			this.svObjPane.setVisible(true);
			this.cServer.setEnabled(false);
		}
	}

	/**
	 * Overwrites the read-only object list with the current name/value string taken from rss.
	 */
	public void refreshSvObj(){
		this.svObjArea.setText(UI.defaultmain.rss.getNameValueStr());
	}

	public void setEditFocus() {
		editArea.requestFocusInWindow();
	}

	public String getText() {
		return editArea.getText();
	}

	/**
	 * The only path that lets the server box be ticked again after itemStateChanged disabled it.
	 */
	public void setEnableCserver(){
		this.cServer.setEnabled(true);
		this.cServer.setSelected(false);
	}

	public boolean isCserverSelected(){
		return this.cServer.isSelected();
	}

	public boolean isSaved() {
		return editArea.isSaved();
	}

	public void setSaved(boolean t) {
		editArea.setSaved(t);
	}

	/**
	 * Detaches the undo handler while replacing the text, so the load itself never becomes an
	 * undoable step, then clears the history and reattaches the handler; the caret goes back to
	 * the start.
	 */
	public void loaded(String s) {
		editArea.getDocument().removeUndoableEditListener(undoHandler);
		editArea.setText(s);
		editArea.setCaretPosition(0);
		resetUndoManager();
		editArea.getDocument().addUndoableEditListener(undoHandler);
	}

	public void printProgram() {
		editArea.printProgram();
	}

	private void setEditAction() {
		if (!run_window) {
			bCut.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					editArea.cut();
				}
			});
			bCopy.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					editArea.copy();
				}
			});
			bPaste.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					editArea.paste();
				}
			});
			// Clear asks for confirmation; returnVal starts at NO_OPTION, so nothing changes
			// unless YES comes back. The undo handler stays attached, so a clear can be undone,
			// and the file name is reset to empty.
			bClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					int returnVal = JOptionPane.NO_OPTION;
					try {
						returnVal = UI.defaultmain.myShowConfirmDialog(getMsg("ClearConfirmMsg"), getMsg("ConfirmMsg"),
								JOptionPane.YES_NO_OPTION);
						if (returnVal == JOptionPane.YES_OPTION) {
							editArea.setText("");
							UI.defaultmain.setFileName("");
						}
					} catch (Exception e) {
					}
				}
			});

			if (midibtn) {
				bMidi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// The device list is fetched on every press, but the JList is built once
						// from the first non-empty list and reused, so a choice persists between
						// dialogs; Cancel restores the index held before the dialog opened, which
						// is -1 if nothing was chosen.
						Vector<String> midiDevices = Synth.getMIDIlist();
						if (midiDevices.size() > 0) {
							if (lstMidi == null) {
								lstMidi = new JList<String>(midiDevices);
							}
							int idxorg = lstMidi.getSelectedIndex();
							try {
								JScrollPane ls = new JScrollPane(lstMidi);
								Object[] obj = new Object[] { ls };
								int ret = JOptionPane.showConfirmDialog(UI.defaultframe.getContentPane(), obj,
										"MIDI Devices", JOptionPane.OK_CANCEL_OPTION);
								if (ret == JOptionPane.OK_OPTION) {
									Synth.setSynth();
								} else {
									lstMidi.setSelectedIndex(idxorg);
								}

							} catch (Exception e) {
								UI.printErr(e.toString());
							}

						}
					}
				});
			}
		}
	}

	/**
	 * Returns 0 until the MIDI dialog has built the list; afterwards it returns the list's
	 * selected index, which is -1 when nothing is selected.
	 */
	public int getSelectedMidi() {
		if (lstMidi != null && midibtn)
			return lstMidi.getSelectedIndex();
		else
			return 0;
	}

	// create Undo/Redo
	class UndoHandler implements UndoableEditListener {
		/**
		 * Each edit is appended to the shared manager, then both actions refresh so button states
		 * and labels follow the new history.
		 */
		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			undo.addEdit(e.getEdit());
			undoAction.update();
			redoAction.update();
		}
	}

	/**
	 * Drops all history and disables both buttons through their update calls; loaded calls it
	 * after replacing the text.
	 */
	protected void resetUndoManager() {
		undo.discardAllEdits();
		undoAction.update();
		redoAction.update();
	}

	/**
	 * Its constructor disables bUndo, so bUndo must exist before this action is created; update
	 * later keeps the button in step with the manager.
	 */
	class UndoAction extends AbstractAction {
		private static final long serialVersionUID = 8109904793147751240L;
		public UndoAction() {
			super("Undo");
			bUndo.setEnabled(false);
		}

		/**
		 * A failed undo is ignored and both states are refreshed anyway; after an undo, redo
		 * becomes possible, so redoAction must update too.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				undo.undo();
			} catch (CannotUndoException ex) {
			}
			update();
			redoAction.update();
		}

		/**
		 * While something can be undone, the action name becomes the manager's presentation name
		 * for the next undo; otherwise it falls back to "Undo" and the button is disabled.
		 */
		protected void update() {
			if (undo.canUndo()) {
				bUndo.setEnabled(true);
				putValue(Action.NAME, undo.getUndoPresentationName());
			} else {
				bUndo.setEnabled(false);
				putValue(Action.NAME, "Undo");
			}
		}
	}

	/**
	 * Mirror of UndoAction: its constructor disables bRedo, so bRedo must exist first.
	 */
	class RedoAction extends AbstractAction {
		private static final long serialVersionUID = -2651109679909747363L;
		public RedoAction() {
			super("Redo");
			bRedo.setEnabled(false);
		}

		/**
		 * After a redo, undo is possible again, so undoAction is refreshed together with this
		 * action.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				undo.redo();
			} catch (CannotRedoException ex) {
			}
			update();
			undoAction.update();
		}

		/**
		 * The action name follows the manager's redo presentation name while redo is possible;
		 * otherwise it falls back to "Redo" and the button is disabled.
		 */
		protected void update() {
			if (undo.canRedo()) {
				bRedo.setEnabled(true);
				putValue(Action.NAME, undo.getRedoPresentationName());
			} else {
				bRedo.setEnabled(false);
				putValue(Action.NAME, "Redo");
			}
		}
	}
}
