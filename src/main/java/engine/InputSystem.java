package engine;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Key listener of the frame. Pressed keys are queued for the game loop, which steps and clears the
 * queue every frame while holding its lock.
 */
public class InputSystem implements KeyListener {

    public static final List<KeyEvent> eventQueue = new ArrayList<>();
    private static InputSystem instance;

    public static InputSystem getInstance() {
        if (instance == null)
            instance = new InputSystem();
        return instance;
    }

    /**
     * Only pressed events are queued: they carry both the key code and the key char, so one key
     * press is handled once.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        synchronized (eventQueue) {
            eventQueue.add(e);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }
}
