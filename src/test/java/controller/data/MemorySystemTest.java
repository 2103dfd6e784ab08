/*
 * Checks that one save, followed by the loading a restart does, brings back mission progress,
 * folder state and options. The test changes that state through the game's own controllers and
 * saves it. It keeps the savestate bytes, resets to a new game and writes those bytes back over
 * the file. It then loads the display mode alone and steps into the shell before asserting.
 */
package controller.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import controller.ui.Options;
import engine.Game;
import engine.GameState;
import utils.Resources;

class MemorySystemTest {

    /**
     * True when a direct child of the named top folder has exactly this display name; nested
     * folders are not searched.
     */
    static boolean holds(String folder, String name) {
        return FileSystemRoot.getOrCreateFolder(folder).files.stream().anyMatch(f -> f.getName().equals(name));
    }

    @Test
    void progressFoldersOptionsAndDisplayModeComeBackAfterARestart() throws Exception {
        Game.startShell();
        // One NAND with both inputs tied to in, which is an inverter.
        DesignRepo.designMap.get("NOT").code =
                "Inputs: in; Outputs: out; Parts: n NAND; Wires: in->n.in1, in->n.in2, n.out->out;";
        MissionControl.completeMission("NOT");
        // Closes the dialogs left by completing the mission, so none is open when the state is
        // saved.
        Game.closeDialogs();
        MissionControl.introducedTed = true;
        MissionControl.counterCompleted = true;
        FileSystemRoot.getOrCreateFolder("Documents\\").collapsed = true;
        Options.setColorMode(1);
        Options.setSoundMute(true);
        Options.setDispMode(2);
        MemorySystem.save();
        Path savestate = Path.of(Resources.getUserHome() + "savestate");
        byte[] saved = Files.readAllBytes(savestate);

        // a new game in memory (which saves itself), the disk as the session left it, then the
        // loading a restart does: GraphicsSystem.init, then the shell
        MemorySystem.reset();
        // The reset saved the new game over the file, so the kept bytes are written back.
        Files.write(savestate, saved);
        // Cleared first, so reading 2 afterwards shows it came from the file and not from memory.
        Options.dispMode = 0;
        MemorySystem.loadDispModeOnly();
        assertEquals(2, Options.dispMode);
        GameState.setGameState(GameState.State.Shell);
        Game.step();

        // Completing NOT moved it from Tasks to Completed and opened AND, and that layout must
        // survive the reload.
        assertTrue(DesignRepo.designMap.get("NOT").completed);
        assertTrue(holds("Completed\\", "NOT"));
        assertTrue(holds("Tasks\\", "AND"));
        assertFalse(holds("Tasks\\", "NOT"));
        assertTrue(MissionControl.introducedTed);
        assertTrue(MissionControl.counterCompleted);
        assertTrue(FileSystemRoot.getOrCreateFolder("Documents\\").collapsed);
        assertEquals(1, Options.colorMode);
        assertTrue(Options.soundMute);
        assertEquals(2, Options.dispMode);
    }
}
