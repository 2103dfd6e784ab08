/*
 * Starts the program and runs its loop. main sends standard output and error to log streams,
 * starts the Steam API and achievements, opens the window and requests the Init state. It then
 * loops forever: step the game, repaint when asked or when the window size changed, wait, and run
 * Steam callbacks. The constants are fixed build switches.
 */
package engine;

import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamException;

import utils.AchievementUtil;
import utils.Logger;
import utils.Resources;
import utils.StopWatch;

/**
 * Main class of the game
 */
public class Main  {

    public static final String VERSION = "0.5h";
    public static final boolean RELEASE = true;
    public static final boolean STEAM_BUILD = true;
    public static final boolean SKIP_INTRO = false;
    public static final boolean DEVELOPER_MODE = false;
    public static final boolean LOAD_SOLUTIONS = false;
    public static final boolean VERIFICATION_ALWAYS_SUCCESS = false;

    /**
     * entry point: sets up logging, Steam and graphics, then runs the game loop
     */
    public static void main( String[] args ) {
        //////////////// PRE-INIT ////////////////

        // stream redirect
        try {
            System.setOut(Resources.getGameLog());
            System.setErr(Resources.getErrorLog());
        } catch (Exception e) {
            // If redirecting fails, the trace goes to the unchanged error stream.
            e.printStackTrace();
        }

        try {
            // A Steam failure is only logged; achievements are set up only after a successful
            // init.
            if(!SteamAPI.init()) {
                Logger.log("SteamWorks API couldn't be initialized");
            } else {
                AchievementUtil.init();
            }
        } catch (SteamException e) {
            Logger.log(e);
        }

        //////////////// INITS ////////////////

        GraphicsSystem.init();
        GameState.setGameState(GameState.State.Init);

        //////////////// RUN ////////////////

        StopWatch t = new StopWatch();
        t.start();
        while(true) {
            boolean repaint = calc(t.newLap());
            // A size change forces a repaint even if no object asked for one, so the next paint
            // re-measures the font.
            if(repaint || GraphicsSystem.hasDimensionChanged())
                GraphicsSystem.repaint();
            t.waitUntil(33);
            if(SteamAPI.isSteamRunning()) SteamAPI.runCallbacks();
        }
    }

    /**
     * stepping the calculations
     * @return true if a repaint is needed
     */
    private static boolean calc(float td) {
        boolean repaint = false;
        // Main.class is the same lock that draw and the resize path in GraphicsSystem take, so
        // painting never sees the list mid-change.
        synchronized(Main.class) {
            synchronized (InputSystem.eventQueue) {
                try {
                    repaint = GameState.step(td);
                } catch (Exception e) {
                    Logger.log(e);
                }
                // Cleared after every step, even one that threw, so each event is offered for one
                // tick only.
                InputSystem.eventQueue.clear();
            }
        }

        return repaint;
    }
}
