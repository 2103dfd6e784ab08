/*
 * Per-tick object: step returns true when a repaint is needed; draw paints it.
 */
package engine;

import java.awt.Graphics2D;

public interface GameObject {
    boolean step(float td);
    void draw(Graphics2D g);
}
