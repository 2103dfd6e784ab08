package engine;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import controller.data.MemorySystem;
import controller.data.MissionControl;
import controller.ui.Dialog;
import controller.ui.FileExplorer;
import controller.ui.GlobalUIController;
import model.Design;

/**
 * Test helper: starts the game's shell once under the test display, and feeds key presses through
 * InputSystem.eventQueue into one game-loop step, as Main.calc does.
 */
public class Game {

    private static boolean started = false;
    private static final Component SOURCE = new java.awt.Label();

    /** The shell as Main joins it, on a new game. */
    public static void startShell() {
        if (!started) {
            deleteTree(new File("userdata"));
            GraphicsSystem.init();
            // As in Main: the first paint measures the font and moves on to Intro.
            GameState.setGameState(GameState.State.Init);
            for (int i = 0; i < 300 && GameState.getGameState() != GameState.State.Intro; i++) {
                step();
                GraphicsSystem.repaint();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
            GameState.setGameState(GameState.State.Shell);
            step();
            started = true;
        } else {
            synchronized (Main.class) {
                closeDialogs();
                MemorySystem.reset();
                GlobalUIController.switchToExplorer();
            }
            step();
        }
    }

    /** Closes every open dialog without answering it. */
    public static void closeDialogs() {
        for (Dialog d : new ArrayList<>(GlobalUIController.dialogs)) {
            GlobalUIController.closeDialog(d);
            GameState.deleteGameObject(d);
        }
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                deleteTree(c);
        f.delete();
    }

    public static boolean step() {
        synchronized (Main.class) {
            synchronized (InputSystem.eventQueue) {
                boolean repaint = GameState.step(0.033f);
                InputSystem.eventQueue.clear();
                return repaint;
            }
        }
    }

    /** One key press with its key char and modifiers (KeyEvent.CTRL_DOWN_MASK, ...), then a step. */
    public static boolean press(int keyCode, char keyChar, int modifiers) {
        InputSystem.getInstance().keyPressed(new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), modifiers, keyCode, keyChar));
        return step();
    }

    public static boolean press(int keyCode) {
        return press(keyCode, KeyEvent.CHAR_UNDEFINED, 0);
    }

    /** Types text key by key, '\n' as Enter. */
    public static void type(String text) {
        for (char c : text.toCharArray())
            press(c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c), c, 0);
    }

    /** Ctrl+letter, whose key char arrives as a control code (Ctrl+A is 1). */
    public static boolean ctrl(char letter) {
        return press(KeyEvent.getExtendedKeyCodeForChar(letter), (char) (letter - 'A' + 1), KeyEvent.CTRL_DOWN_MASK);
    }

    /** Adds a task as MissionControl does and opens it from the explorer with Enter. */
    public static Design openTask(String name, String iface, String tests, String code) {
        Design d = new Design();
        d.name = name;
        d.iface = iface;
        d.tests = tests;
        d.code = code;
        return openTask(d);
    }

    /** Adds a loaded task as MissionControl does and opens it from the explorer with Enter. */
    public static Design openTask(Design d) {
        MissionControl.addTask(d);
        closeDialogs();
        FileExplorer.selectDesign(d.name);
        press(KeyEvent.VK_ENTER);
        return d;
    }
}
