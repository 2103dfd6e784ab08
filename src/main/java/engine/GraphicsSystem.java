/*
 * Creates the window and a single JComponent that paints a text grid of 120 by 45 character cells.
 * The cell size comes from determineFontSize, which fits the grid to the inner window size; while
 * the game is in Init, the first paint only measures the font and requests Intro. Every later
 * paint checks for a size change, then re-measures and re-centres the panels under the Main.class
 * lock, fills the screen black and draws each game object in list order. Options.dispMode selects
 * exclusive fullscreen, borderless screen-sized or a window, and setColorMode picks the colour
 * triple that drawing code reads.
 */
package engine;

import com.codedisaster.steamworks.SteamAPI;

import controller.data.MemorySystem;
import controller.ui.CodeEditor;
import controller.ui.FileExplorer;
import controller.ui.Options;
import controller.ui.QuickHelp;
import controller.ui.Statistics;
import controller.ui.Workspace;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

import utils.Resources;

/**
 * class of graphics engine based on java.awt.graphics
 */
public class GraphicsSystem {

    /**
     * Palette triples; setColorMode copies one of them into BRIGHT, DARK and MEDIUM.
     */
    private static Color WHITE_BRIGHT = Color.WHITE;
    private static Color WHITE_DARK = Color.GRAY;
    private static Color WHITE_MEDIUM = Color.LIGHT_GRAY;
    private static Color GREEN_BRIGHT = new Color(0, 255, 0);
    private static Color GREEN_DARK = new Color(0, 128, 0);
    private static Color GREEN_MEDIUM = new Color(0, 192, 0);
    private static Color AMBER_BRIGHT = new Color(255, 191, 0);
    private static Color AMBER_DARK = new Color(128, 86, 0);
    private static Color AMBER_MEDIUM = new Color(192, 143, 0);

    /**
     * Colours read by drawing code; they start as the white triple.
     */
    public static Color BRIGHT = Color.WHITE;
    public static Color DARK = Color.GRAY;
    public static Color MEDIUM = Color.LIGHT_GRAY;
    private static JComponent pc = null;
    private static long ts = 0;

    static Font font;
    public static Font fontBackup;

    /**
     * Set from Options.dispMode: 0 means fullScreen only, 1 means both, and 2 means borderless
     * only, which the window path treats as a decorated window.
     */
    public static boolean borderless = false, fullScreen = true;
    private static Frame frame;
    private static GraphicsDevice gs;
    /**
     * charW and charH are one cell's size in pixels, windowW and windowH are the whole grid's
     * size, and charOff is a baseline offset, all set by determineFontSize.
     */
    public static int charH, charW, windowW, windowH, charOff;
    public static final int charMaxY = 45;
    public static final int charMaxX = 120;
    /**
     * Size at the last re-measure; both start at 0, so hasDimensionChanged reports a change until
     * the first paint after Init records the size.
     */
    private static int lastDrawW, lastDrawH = 0;


    /**
     * Initializes the Graphics Engine: creates the window, applies the saved display mode and hides the mouse cursor
     */
    public static void init() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        gs = ge.getDefaultScreenDevice();
        frame = new JFrame("MHRD", gs.getDefaultConfiguration());
        frame.setIconImage(Resources.getIcon());
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Saves only when a save was loaded, and shuts Steam down before exiting.
                if(MemorySystem.isLoaded()) MemorySystem.save();
                if(SteamAPI.isSteamRunning()) SteamAPI.shutdown();
                System.exit(0);
            }
        });

        pc = new JComponent() {
            private boolean initialized = false;

            @Override
            public void paintComponent(Graphics graphics) {
                // determineFontSize needs a Graphics, so the first paint in Init only measures;
                // changeState then uses charW and charH for the Intro layout. The flag stops
                // repeat requests while the state is still Init, because the switch happens on the
                // next step.
                if (GameState.getGameState() == GameState.State.Init) {
                    if(initialized) return; // just paint once.
                    determineFontSize(graphics);
                    GameState.setGameState(GameState.State.Intro);
                    initialized = true;
                    return;
                }

                Graphics2D g = (Graphics2D) graphics;
                graphics.setFont(GraphicsSystem.font);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                // Records the new size first, so the check stays false until the next resize.
                if (hasDimensionChanged()) {
                    lastDrawH = getScreenHeight();
                    lastDrawW = getScreenWidth();
                    determineFontSize(graphics);
                    // Under the lock that Main.calc holds while game objects are added or removed.
                    synchronized (Main.class) {
                        determineGuiOffsets();
                    }
                }
                clear(g);
                draw(g);
            }
        };

        pc.setDoubleBuffered(true);
        frame.add(pc);
        // Stops Swing from consuming Tab as a focus move, so Tab also reaches the key listener.
        frame.setFocusTraversalKeysEnabled(false);

        // Only the display mode is read here, so the window opens in the saved mode.
        if(MemorySystem.saveStateExists())
            MemorySystem.loadDispModeOnly();

        // Any other value keeps the current flags, which start as in mode 0.
        if(Options.dispMode == 0) {
            fullScreen = true;
            borderless = false;
        } else if(Options.dispMode == 1) {
            fullScreen = true;
            borderless = true;
        } else if(Options.dispMode == 2) {
            fullScreen = false;
            borderless = true;
        }

        if(fullScreen) {
            frame.setUndecorated(true);
            frame.setSize(gs.getDisplayMode().getWidth(), gs.getDisplayMode().getHeight());
            frame.setVisible(true);
            // Borderless mode keeps a screen-sized undecorated frame without exclusive fullscreen.
            gs.setFullScreenWindow(borderless ? null : frame);
        } else {
            // Window size is 75% of the screen height, rounded down to a multiple of 10, minus 10,
            // with the width 1.6 times that; for example, 1080 gives 810, then 800, then 790, and
            // a width of 1264.
            int h = (int) (gs.getDisplayMode().getHeight() * 0.75);
            h -= h % 10;
            h -= 10;
            final int w = (int) (h * 1.6);
            frame.setUndecorated(false);
            frame.setSize(w, h);
            frame.setLocation((gs.getDisplayMode().getWidth() - w) / 2, (gs.getDisplayMode().getHeight() - h) / 2);
            frame.setResizable(false);
            frame.setVisible(true);
            // Once visible, the frame knows its decorations, so outer minus inner size is the
            // border; adding it makes the inner area exactly w by h.
            frame.setSize(w + frame.getWidth() - getScreenWidth(), h + frame.getHeight() - getScreenHeight());
        }

        frame.addKeyListener(InputSystem.getInstance());

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Point hotSpot = new Point(0, 0);
        // A blank 1×1 image used as the cursor hides the pointer over the component.
        BufferedImage cursorImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
        Cursor invisibleCursor = toolkit.createCustomCursor(cursorImage, hotSpot, "InvisibleCursor");
        pc.setCursor(invisibleCursor);
    }

    public static boolean hasDimensionChanged() {
        return !(lastDrawH == getScreenHeight() && lastDrawW == getScreenWidth());
    }

    private static void determineFontSize(Graphics graphics) {
        // A grid of 120 cells with a 3:5 ratio against 45 rows is exactly 1.6 wide, so a narrower
        // screen is limited by width (charW = width / 120, charH = floor(charW × 5 / 3)) and a
        // wider one by height (charH = height / 45). For example, 1280 by 1024 gives charW 10 and
        // charH 16, while 1920 by 1080 gives charH 24. charW is then re-measured as the rendered
        // width of "a".
        if(getScreenRatio() < 1.6) {
            charW = getScreenWidth() / charMaxX;
            charH = (int) Math.floor(charW * 5 / 3.0);
            fontBackup = new Font(Font.MONOSPACED, Font.BOLD, charH);
            font = Resources.getFont("SourceCodePro-Regular").deriveFont((float) charH);
            graphics.setFont(font);
            charW = graphics.getFontMetrics().stringWidth("a");
        } else {
            charH = getScreenHeight() / charMaxY;
            fontBackup = new Font(Font.MONOSPACED, Font.BOLD, charH);
            font = Resources.getFont("SourceCodePro-Regular").deriveFont((float) charH);
            graphics.setFont(font);
            charW = graphics.getFontMetrics().stringWidth("a");
        }
        final float asc = graphics.getFontMetrics().getAscent();
        final float desc = graphics.getFontMetrics().getDescent();
        // Descent scaled by the ascent's share of the line: ascent 18 and descent 6 give 18 / 24 ×
        // 6 = 4.5, cut to 4.
        charOff = (int) (asc / (asc + desc) * desc);

        // Pixel size of the full grid, the same charMaxX × charW product used to centre the
        // panels.
        windowW = charW * charMaxX;
        windowH = charH * charMaxY;
    }

    private static double getScreenRatio() {
        return (double) getScreenWidth() / getScreenHeight();
    }


    /**
     * initiates the repaint process
     */
    public static void repaint() {
        // pc is null until init, and Swing's repaint only queues the paint.
        if (pc != null) pc.repaint();
    }

    /**
     * draw all game objects via an awt graphics object
     *
     * @param g Graphics object
     */
    private static void draw(Graphics2D g) {
        // Same lock as Main.calc, so the list is not changed while it is drawn; BRIGHT is set
        // once, before the first object.
        synchronized (Main.class) {
            g.setColor(BRIGHT);
            for(GameObject o : GameState.gameObjects) {
                o.draw(g);
            }
        }
    }

    private static void drawFps(Graphics2D g) {
        g.setColor(BRIGHT);
        g.setFont(font);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        float fps = 1000.0f / (System.currentTimeMillis() - ts);
        g.drawString("fps: " + fps, pc.getWidth() - 200, 24);
        ts = System.currentTimeMillis();
    }

    /**
     * fill the whole screen with black
     *
     * @param g Graphics object
     */
    private static void clear(Graphics2D g) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
    }


    /**
     * @return height of the screen
     */
    public static int getScreenHeight() {
        // For a JFrame, component 0 is its root pane, so this is the inner size without
        // decorations.
        return frame.getComponent(0).getHeight();
    }

    /**
     * @return width of the screen
     */
    public static int getScreenWidth() {
        return frame.getComponent(0).getWidth();
    }

    /**
     * Any other value leaves the colours as they are.
     */
    public static void setColorMode(int i) {
        if(i == 0) {
            BRIGHT = WHITE_BRIGHT;
            DARK = WHITE_DARK;
            MEDIUM = WHITE_MEDIUM;
        } else if(i == 1) {
            BRIGHT = GREEN_BRIGHT;
            DARK = GREEN_DARK;
            MEDIUM = GREEN_MEDIUM;
        } else if(i == 2) {
            BRIGHT = AMBER_BRIGHT;
            DARK = AMBER_DARK;
            MEDIUM = AMBER_MEDIUM;
        }
    }

    private static void determineGuiOffsets() {
        // Same centring as GameState.changeState; the positions below must match the layout built
        // there, and objects of other types keep their places.
        int xOffset = ((getScreenWidth() - charMaxX * charW) / 2) / charW;
        int yOffset = ((getScreenHeight() - charMaxY * charH) / 2) / charH;

        for(GameObject go : GameState.gameObjects) {
            if(go instanceof FileExplorer) {
                ((FileExplorer) go).x = xOffset;
                ((FileExplorer) go).y = yOffset;
            } else if(go instanceof QuickHelp) {
                ((QuickHelp) go).x = xOffset;
                ((QuickHelp) go).y = yOffset + 33;
            } else if(go instanceof Workspace) {
                ((Workspace) go).x = xOffset + 40 - 4 + 1;
                ((Workspace) go).y = yOffset;
            } else if(go instanceof CodeEditor) {
                ((CodeEditor) go).x = xOffset + 41 - 4 + 1;
                ((CodeEditor) go).y = yOffset + 5;
                ((CodeEditor) go).textCursor.xOff = ((CodeEditor) go).x;
                ((CodeEditor) go).textCursor.yOff = ((CodeEditor) go).y;
            } else if(go instanceof Options) {
                ((Options) go).x = xOffset + 41 + 1;
                ((Options) go).y = yOffset + 5;
            } else if(go instanceof Statistics) {
                ((Statistics) go).x = xOffset + 41 - 4 + 1;
                ((Statistics) go).y = yOffset + 5;
            }
        }
    }

    public static void switchToWindow() {
        Options.dispMode = 2;
        fullScreen = false;
        // Leaves exclusive fullscreen before the frame is rebuilt.
        gs.setFullScreenWindow(null);
        int h = (int) (gs.getDisplayMode().getHeight() * 0.75);
        h -= h % 10;
        h -= 10;
        final int w = (int) (h * 1.6);
        // dispose makes the frame non-displayable, which setUndecorated requires; the sizing below
        // repeats the window path of init.
        frame.dispose();
        frame.setUndecorated(false);
        frame.setSize(w, h);
        frame.setLocation((gs.getDisplayMode().getWidth() - w) / 2, (gs.getDisplayMode().getHeight() - h) / 2);
        frame.setResizable(false);
        frame.setVisible(true);
        frame.setSize(w + frame.getWidth() - getScreenWidth(), h + frame.getHeight() - getScreenHeight());
    }

    public static void switchToFullscreen() {
        Options.dispMode = 0;
        fullScreen = true;
        borderless = false;
        frame.dispose();
        int w = gs.getDisplayMode().getWidth();
        int h = gs.getDisplayMode().getHeight();
        frame.setUndecorated(true);
        frame.setSize(w, h);
        frame.setLocation(0, 0);
        gs.setFullScreenWindow(frame);
    }

    public static void switchToBorderless() {
        Options.dispMode = 1;
        fullScreen = true;
        borderless = true;
        // Rebuilt as an undecorated screen-sized frame at the origin, without exclusive
        // fullscreen.
        frame.dispose();

        int w = gs.getDisplayMode().getWidth();
        int h = gs.getDisplayMode().getHeight();
        frame.setUndecorated(true);
        frame.setSize(w, h);
        frame.setLocation(0, 0);

        frame.setVisible(true);
    }
}
