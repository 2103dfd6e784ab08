/*
 * Checks explorer navigation by reading FileExplorer.selectionY after each key, against the row
 * layout in the class comment. Each test resets to a new game with startShell, selects NOT by name
 * and then moves with arrows and Enter.
 */
package controller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import controller.data.DesignRepo;
import controller.data.FileSystemRoot;
import engine.Game;
import model.Design;

/**
 * A new game's explorer rows: 0 Documents, 1 Briefings, 2 Welcome, 3 blank, 4 Manual, 5 blank,
 * 6 Tasks, 7 NOT, 8 blank, 9 Completed, 10 NAND, 11 blank, 12 Settings. A collapsed folder has no
 * blank row after it.
 */
class FileExplorerTest {

    /**
     * Returns the selected row after the step the press triggered.
     */
    static int press(int keyCode) {
        Game.press(keyCode);
        return FileExplorer.selectionY;
    }

    @Test
    void arrowsSkipTheBlankRows() {
        Game.startShell();
        FileExplorer.selectDesign("NOT");
        assertEquals(7, FileExplorer.selectionY);
        assertEquals(6, press(KeyEvent.VK_UP));
        // Up from Tasks skips blank row 5 and lands on Manual at row 4.
        assertEquals(4, press(KeyEvent.VK_UP));
        assertEquals(6, press(KeyEvent.VK_DOWN));
        assertEquals(7, press(KeyEvent.VK_DOWN));
        // Moving onto a design row makes it the workspace's current design even without Enter.
        assertEquals(DesignRepo.designMap.get("NOT"), Workspace.getCurrentDesign());
    }

    @Test
    void enterCollapsesAndExpandsAFolderAndActivatesTheWorkspaceOnADesign() {
        Game.startShell();
        FileExplorer.selectDesign("NOT");
        press(KeyEvent.VK_UP);
        // Enter on Tasks collapses it; NOT is hidden and no blank row follows, so Completed moves
        // up to row 7.
        press(KeyEvent.VK_ENTER);
        assertTrue(FileSystemRoot.getOrCreateFolder("Tasks\\").collapsed);
        assertEquals(7, press(KeyEvent.VK_DOWN), "Completed follows the collapsed Tasks");
        // A folder row leaves no current design.
        assertNull(Workspace.getCurrentDesign());
        press(KeyEvent.VK_UP);
        press(KeyEvent.VK_ENTER);
        assertFalse(FileSystemRoot.getOrCreateFolder("Tasks\\").collapsed);

        Design not = DesignRepo.designMap.get("NOT");
        assertEquals(7, press(KeyEvent.VK_DOWN));
        press(KeyEvent.VK_ENTER);
        assertTrue(Workspace.isActive());
        assertFalse(FileExplorer.isActive());
        assertEquals(not, Workspace.getCurrentDesign());
    }
}
