/*
 * Works the editor's own buttons and search field on the event thread against a temporary file,
 * and reads the results from the editor panel's fields. The file is deleted afterwards.
 */
package o3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The editor tab: loading, the saved flag, undo and redo, search and the line/column title. */
class EditorTest {

  @Test
  void loadEditUndoRedoAndSearch() throws Exception {
    OxRun.start();
    Path f = Files.createTempFile("oxprog", ".txt");
    Files.write(f, "ab\nxab\n".getBytes(StandardCharsets.UTF_8));
    SwingUtilities.invokeAndWait(() -> {
      UI ui = UI.defaultmain;
      EditorPanel ep = ui.editorPanel;
      ui.loadFile(f.toString());
      assertEquals("ab\nxab\n", ep.getText());
      assertTrue(ep.isSaved());
      assertEquals(f.toString(), ui.getFileName());
      // Loading leaves nothing to undo.
      assertFalse(ep.bUndo.isEnabled());

      ep.editArea.insert("Z", 0);
      // Any edit clears the saved flag.
      assertFalse(ep.isSaved());
      ep.bUndo.doClick();
      assertEquals("ab\nxab\n", ep.getText());
      ep.bRedo.doClick();
      assertEquals("Zab\nxab\n", ep.getText());

      // In "Zab\nxab\n", "ab" starts at offsets 1 and 5. From caret 0 the searches find 1, then 5,
      // then wrap back to 1.
      ep.editArea.setCaretPosition(0);
      ep.fSearch.setText("ab");
      ep.fSearch.postActionEvent();
      assertEquals(1, ep.editArea.getSelectionStart());
      ep.fSearch.postActionEvent();
      assertEquals(5, ep.editArea.getSelectionStart());
      ep.fSearch.postActionEvent();
      assertEquals(1, ep.editArea.getSelectionStart());
      // The selection ends at offset 3 on the first line, which the title shows as column 4.
      assertTrue(ep.editorTitle.getTitle().contains("[1/4]"), ep.editorTitle.getTitle());
    });
    Files.delete(f);
  }

  @Test
  void runWindowPanelIsBuiltWithoutTheEditor() throws Exception {
    // A first argument of true builds the run window's panel, which has no edit area.
    SwingUtilities.invokeAndWait(() -> assertNull(new EditorPanel(true, true, false).getEditArea()));
  }
}
