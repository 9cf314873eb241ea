/*
 * The editor's search field. Pressing Enter selects the next occurrence of the field's text in the
 * edit area, starting after the current selection (or the caret) and wrapping around to the start
 * of the text; when there is no occurrence the selection stays as it was and a beep sounds.
 */
package o3;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class SearchField extends JTextField {
	private static final long serialVersionUID = -3190518422570284655L;
	EditArea area;

	public SearchField(EditArea a) {
		area = a;
		// The title is drawn around the field's own border, so the field keeps its look.
		setBorder(BorderFactory.createTitledBorder(getBorder(), EditorPanel.getMsg("SearchLabel")));
		// A text field fires its action listeners when Enter is pressed.
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		});
	}

	/** Selects the next match after the selection end, wrapping to the start of the text. */
	void findNext() {
		String key = getText();
		if (key.isEmpty())
			return;
		String text = area.getText();
		int from = Math.min(area.getSelectionEnd(), text.length());
		int pos = text.indexOf(key, from);
		if (pos < 0)
			pos = text.indexOf(key);
		if (pos < 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		area.select(pos, pos + key.length());
		// Focus stays here for the next Enter, so the selection must be shown without it.
		area.getCaret().setSelectionVisible(true);
	}
}
