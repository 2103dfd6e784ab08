/*
 * Holds the current game state and the list of objects that are stepped and drawn each frame. step
 * calls every object's step, then applies any state change requested with setGameState, then
 * merges the objects queued by addGameObject and deleteGameObject, so the list is never changed
 * while it is iterated. A state change empties the list and builds the objects for the new state.
 */
package engine;

import controller.data.MemorySystem;
import controller.ui.CodeEditor;
import controller.ui.FileExplorer;
import controller.ui.GlobalUIController;
import controller.ui.Options;
import controller.ui.QuickHelp;
import controller.ui.Statistics;
import controller.ui.Workspace;

import intro.Intro;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class GameState {
    public enum State {
        Init, Intro, Boot, Shell
    }

    private static State gameState = null;
    private static State newState = null;
    public static List<GameObject> gameObjects = new ArrayList<>();
    private static List<GameObject> newGameObjects = new ArrayList<>();
    private static List<GameObject> removeGameObjects = new ArrayList<>();


    public static boolean step(float td) {
        boolean repaint = false;

        for(GameObject o : gameObjects) {
            // Uses |= rather than || so every object is stepped even after one has asked for a
            // repaint.
            repaint |= o.step(td);
        }

        // Done after the loop because changeState clears gameObjects.
        if(newState != null)
            changeState();

        // Queued objects are merged after any state change, so objects queued during this step
        // survive the switch.
        gameObjects.addAll(newGameObjects);
        gameObjects.removeAll(removeGameObjects);
        removeGameObjects.clear();
        newGameObjects.clear();

        return repaint;
    }

    private static void changeState() {
        gameState = newState;
        newState = null;
        gameObjects.clear();

        switch (gameState) {
            case Init:
                // Its step always returns true, so Main keeps repainting while in Init;
                // paintComponent then measures the font and requests Intro.
                gameObjects.add(new GameObject() {
                    @Override
                    public boolean step(float td) {
                        return true;
                    }

                    @Override
                    public void draw(Graphics2D g) {
                    }
                });
                break;
            case Intro:
                // Cells needed to centre the 120×45 grid: for example, width 1920 with charW 15
                // gives (1920 − 1800) / 2 = 60 px, and 60 / 15 = 4 cells.
                int xOffset = ((GraphicsSystem.getScreenWidth() - GraphicsSystem.charMaxX * GraphicsSystem.charW) / 2) / GraphicsSystem.charW;
                int yOffset = ((GraphicsSystem.getScreenHeight() - GraphicsSystem.charMaxY * GraphicsSystem.charH) / 2) / GraphicsSystem.charH;
                gameObjects.add(new Intro(xOffset, yOffset, GraphicsSystem.charMaxX, GraphicsSystem.charMaxY));
                break;
            case Boot:
            case Shell:
                gameObjects.clear();

                xOffset = ((GraphicsSystem.getScreenWidth() - GraphicsSystem.charMaxX * GraphicsSystem.charW) / 2) / GraphicsSystem.charW;
                yOffset = ((GraphicsSystem.getScreenHeight() - GraphicsSystem.charMaxY * GraphicsSystem.charH) / 2) / GraphicsSystem.charH;
                // These positions match determineGuiOffsets in GraphicsSystem, which reapplies
                // them after a resize; the left column is 33 + 12 = 45 rows tall, and the
                // workspace spans columns 37 to 120.
                FileExplorer fe = new FileExplorer(xOffset + 0, yOffset + 0, 37, 33);
                QuickHelp qh = new QuickHelp(xOffset + 0, yOffset + 33, 37, 12);
                Workspace ws = new Workspace(xOffset + 40 - 4 + 1, yOffset + 0, 83, 45);
                CodeEditor editor = new CodeEditor(xOffset + 41 - 4 + 1, yOffset + 5, 81, 39);
                Options options = new Options(xOffset + 41 + 1, yOffset + 5, 77, 39);
                Statistics statistics = new Statistics(xOffset + 41 - 4 + 1, yOffset + 5, 81, 39);
                GlobalUIController guiController = new GlobalUIController();
                // Drawing follows list order, so the workspace is drawn first and the quick help
                // last.
                gameObjects.add(ws);
                gameObjects.add(fe);
                gameObjects.add(editor);
                gameObjects.add(options);
                gameObjects.add(statistics);
                gameObjects.add(guiController);
                gameObjects.add(qh);

                MemorySystem.load();

                QuickHelp.addShortcut("ENTER", "Activate Workspace");
                QuickHelp.addShortcut("ESC", "Exit Program");

                FileExplorer.previewInWorkspace();
                break;
        }

    }

    public static State getGameState() {
        return gameState;
    }

    public static void setGameState(State s) {
        newState = s;
    }

    public static void addGameObject(GameObject go) {
        newGameObjects.add(go);
    }

    public static void deleteGameObject(GameObject go) {
        removeGameObjects.add(go);
    }
}
