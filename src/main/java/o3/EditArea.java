/*
 * The program editor's text area. It remembers whether its text has been saved: any edit of the
 * document clears the flag, and loading or saving sets it again through setSaved(true). It can
 * also print the program through JTextComponent.print.
 */
package o3;

import java.awt.print.PrinterException;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class EditArea extends JTextArea {
	private static final long serialVersionUID = 4718925305261380733L;
	/** True while the text matches the last load or save; a fresh area counts as saved. */
	private boolean saved = true;

	public EditArea() {
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				saved = false;
			}

			public void removeUpdate(DocumentEvent e) {
				saved = false;
			}

			public void changedUpdate(DocumentEvent e) {
				// attribute changes only; the text is unchanged
			}
		});
	}

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean t) {
		saved = t;
	}

	/** Opens the print dialog and prints the text; a printer failure is reported, not thrown. */
	public void printProgram() {
		try {
			print();
		} catch (PrinterException e) {
			UI.printErr(e.toString());
		}
	}
}
