/*
 * Checks that a new game reaches the Shell state with NOT first under Tasks, NAND first under
 * Completed and Welcome first among the briefings.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import controller.data.FileSystemRoot;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void newGameReachesTheShellWithTaskNotAndPartNand() {
        Game.startShell();
        assertEquals(GameState.State.Shell, GameState.getGameState());
        // Only the first file of each folder is checked, so others may follow it.
        assertEquals("NOT", FileSystemRoot.getOrCreateFolder("Tasks\\/").files.get(0).getName());
        assertEquals("NAND", FileSystemRoot.getOrCreateFolder("Completed\\/").files.get(0).getName());
        assertTrue(FileSystemRoot.getOrCreateFolder("Documents\\/Briefings\\/").files.get(0).getName().equals("Welcome"));
    }
}
