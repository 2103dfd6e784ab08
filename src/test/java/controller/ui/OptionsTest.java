/*
 * Walks the Options rows with the arrow keys: Up and Down move between rows, and Right and Left
 * change the selected row's value. Enter on the reset row opens a yes or no dialog. NOT is
 * completed first, so declining leaves it completed and accepting shows the reset: NOT not
 * completed, AND gone and colour mode back to 0.
 */
package controller.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import controller.data.DesignRepo;
import controller.data.MissionControl;
import engine.Game;
import engine.GraphicsSystem;

/** The Options tab of Settings: rows sound, colour, display, reset. */
class OptionsTest {

    @Test
    void soundTogglesColourModesCycleAndResetAsksYesOrNo() {
        Game.startShell();
        MissionControl.completeMission("NOT");
        Game.closeDialogs();
        FileExplorer.selectDesign("Settings");
        // Enter on Settings opens the Options tab on the sound row, which the next Right toggles.
        Game.press(KeyEvent.VK_ENTER);

        Game.press(KeyEvent.VK_RIGHT);
        assertTrue(Options.soundMute);
        Game.press(KeyEvent.VK_LEFT);
        assertFalse(Options.soundMute);

        Game.press(KeyEvent.VK_DOWN);
        // Each Right steps the colour mode, which the bright colour follows: green, then amber,
        // then white; Left then steps back to mode 2.
        Game.press(KeyEvent.VK_RIGHT);
        assertEquals(new Color(0, 255, 0), GraphicsSystem.BRIGHT);
        Game.press(KeyEvent.VK_RIGHT);
        assertEquals(new Color(255, 191, 0), GraphicsSystem.BRIGHT);
        Game.press(KeyEvent.VK_RIGHT);
        assertEquals(Color.WHITE, GraphicsSystem.BRIGHT);
        Game.press(KeyEvent.VK_LEFT);
        assertEquals(2, Options.colorMode);

        // Two Ups from the colour row reach the reset row, whose Enter opens the dialog.
        Game.press(KeyEvent.VK_UP);
        Game.press(KeyEvent.VK_UP);
        Game.press(KeyEvent.VK_ENTER);
        assertEquals(1, GlobalUIController.getTopDialog().buttonIndex, "NO is preselected");
        // Enter on the preselected NO closes the dialog and leaves progress and colour mode alone.
        Game.press(KeyEvent.VK_ENTER);
        assertTrue(GlobalUIController.dialogs.isEmpty());
        assertTrue(DesignRepo.designMap.get("NOT").completed);
        assertEquals(2, Options.colorMode);

        // Reopens the dialog, Left moves to YES and Enter confirms the reset.
        Game.press(KeyEvent.VK_ENTER);
        Game.press(KeyEvent.VK_LEFT);
        Game.press(KeyEvent.VK_ENTER);
        assertFalse(DesignRepo.designMap.get("NOT").completed, "a new game");
        assertNull(DesignRepo.designMap.get("AND"));
        assertEquals(0, Options.colorMode);
        // Mode 0 shows white as its bright colour, the same as before any change.
        assertEquals(Color.WHITE, GraphicsSystem.BRIGHT);
        assertTrue(FileExplorer.isActive());
        assertEquals(1, GlobalUIController.dialogs.size(), "the game has been reset");
    }
}
