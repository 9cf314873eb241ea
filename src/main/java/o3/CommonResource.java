/*
 * Settings shared by every language: the program version and the class-path locations of the
 * editor's button icons.
 */
package o3;

import java.util.ListResourceBundle;

public class CommonResource extends ListResourceBundle {
	private static final Object[][] contents = {
			{ "ProgVersion", "3.0" },
			{ "CutIcon", "icons/cut.png" },
			{ "CopyIcon", "icons/copy.png" },
			{ "PasteIcon", "icons/paste.png" },
			{ "UndoIcon", "icons/undo.png" },
			{ "RedoIcon", "icons/redo.png" },
			{ "ClearIcon", "icons/clear.png" },
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
