/*
 * Builds a modal message box sized to its title, text lines and button row, centred on the
 * character grid, and lets the user pick a button with Left and Right and confirm it with Enter.
 * Only the dialog that GlobalUIController reports as topmost reads keys. On Enter the dialog is
 * closed there, its listener gets the chosen button index, and the dialog is removed from
 * GameState. Drawing fills a black box, then draws the frame, content and buttons in BRIGHT.
 */
package controller.ui;

import engine.GameObject;
import engine.GameState;
import engine.GraphicsSystem;
import engine.InputSystem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.List;

/**
 * Very simple dialog class with buttons and content text.
 */

public class Dialog extends UIController implements GameObject {
    String[] content;
    protected List<String> buttons;
    public int buttonIndex;
    private int buttonWidth;
    protected OnDialogListener onDialogListener;
    protected boolean drawOnce = true;

    private String title;

    public Dialog(String title, String contentText, List<String> buttonCaptions, OnDialogListener onDialogListener) {
        super(0, 0, 0, 0);
        this.title = title;
        this.onDialogListener = onDialogListener;
        content = contentText.split("\n");
        buttons = buttonCaptions;
        determineDimensions();
    }

    void determineDimensions() {
        // The width is the largest of the title plus 4, the button row, and the longest content
        // line plus 4.
        int maxWidth = title.length() + 4;
        // xOffset and yOffset are the empty cells to the left and above when the charMaxX by
        // charMaxY grid is centred on the screen.
        int xOffset = (GraphicsSystem.getScreenWidth()-GraphicsSystem.charMaxX*GraphicsSystem.charW)/2/GraphicsSystem.charW;
        int yOffset = (GraphicsSystem.getScreenHeight()-GraphicsSystem.charMaxY*GraphicsSystem.charH)/2/GraphicsSystem.charH;

        // Each button is drawn len + 4 wide with one cell between buttons, so buttonWidth adds one
        // margin cell on each side: "OK" and "Cancel" give 6*2 - 1 + 8 = 19 against a drawn row of
        // 17.
        buttonWidth = 6 * buttons.size() - (buttons.size()-1);
        for (String s : buttons) buttonWidth += s.length();
        maxWidth = Math.max(maxWidth, buttonWidth);
        int contentWidth = 0;
        for (String s : content)
            contentWidth = Math.max(s.length(), contentWidth);
        contentWidth += 4;
        maxWidth = Math.max(maxWidth, contentWidth);
        // Nine fixed rows beyond the text leave room above the content, which starts at row y + 5,
        // and for the three-row button block that starts at h - 4.
        int height = content.length + 9;
        x = xOffset + (GraphicsSystem.charMaxX - maxWidth)/2;
        y = yOffset + (GraphicsSystem.charMaxY - height)/2;
        w = maxWidth;
        h = height;
    }

    @Override
    public boolean step(float td) {
        // Every dialog locks Dialog.class here, so only one thread at a time runs this block for
        // any dialog.
        synchronized (Dialog.class) {
            // A dialog that is not topmost returns false, so it neither reads keys nor asks to be
            // redrawn.
            if (GlobalUIController.getTopDialog() == null) GameState.deleteGameObject(this);
            else if (GlobalUIController.getTopDialog() != this) return false;
            // drawOnce makes the first step after creation request a redraw even without input.
            boolean draw = drawOnce;
            if (drawOnce) drawOnce = false;
            for (KeyEvent e : InputSystem.eventQueue) {
                if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // The choice wraps: with three buttons, Left from 0 goes to 2 and Right from 2
                    // goes to 0.
                    buttonIndex = buttonIndex == 0 ? buttons.size() - 1 : buttonIndex - 1;
                    draw = true;
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    buttonIndex = (buttonIndex + 1) % buttons.size();
                    draw = true;
                } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // The dialog is closed before the listener runs and removed afterwards; break
                    // ignores any keys left in this step's queue.
                    GlobalUIController.closeDialog(this);
                    if (onDialogListener != null) onDialogListener.onFinish(buttonIndex);
                    GameState.deleteGameObject(this);
                    draw = true;
                    break;
                }
            }
            return draw;
        }
    }

    @Override
    public void draw(Graphics2D g) {
        g.setColor(Color.BLACK);
        g.fillRect(x*GraphicsSystem.charW, y*GraphicsSystem.charH + GraphicsSystem.charOff, w*GraphicsSystem.charW, h*GraphicsSystem.charH);
        g.setColor(GraphicsSystem.BRIGHT);
        drawFrame(true, title, g);
        drawContent(g);
        drawButtons(g);
    }

    private void drawButtons(Graphics2D g) {
        // draw buttons
        int i = 0;
        // Starting one cell inside the centred buttonWidth lines the drawn row up with its
        // margins.
        int x = this.x + (w - buttonWidth)/2 + 1;
        int y = this.y + h - 4;
        for (String s : buttons) {
            StringBuilder sb = new StringBuilder();
            append(sb, '-', s.length()+4).append("\n| ").append(s).append(" |\n");
            append(sb, '-', s.length() + 4);
            drawStringWithLineBreaks(g, sb.toString(), x, y);
            // The chosen button's caption row is filled in BRIGHT and its caption redrawn in
            // black, then BRIGHT is restored for the next button.
            if (i == buttonIndex) {
                g.fillRect((x+1)*GraphicsSystem.charW, (y+1)*GraphicsSystem.charH + GraphicsSystem.charOff, GraphicsSystem.charW*(s.length()+2), GraphicsSystem.charH);
                g.setColor(Color.BLACK);
                g.drawString(s, (x+2)*GraphicsSystem.charW, (y+2)*GraphicsSystem.charH);
                g.setColor(GraphicsSystem.BRIGHT);
            }
            i++;
            // Advance by the box width len + 4 plus a one-cell gap.
            x += s.length() + 5;
        }
    }

    void drawContent(Graphics2D g) {
        // draw content
        int y = this.y + 5;
        for (String s : content) {
            int x = this.x + 2;
            g.drawString(s, x*GraphicsSystem.charW, GraphicsSystem.charH*y++);
        }
    }

    /**
     * Receives the index in buttons of the button confirmed with Enter.
     */
    public interface OnDialogListener {
        void onFinish(int index);
    }
}
