/*
 * Keeps a blinking text cursor, and a selection tied to it, over a grid of fixed-width character
 * rows that it shares with a CodeEditor, and applies that editor's caret moves and text edits
 * directly to the grid. A 0 character ends the text of a row, so cells from the first 0 onward
 * count as empty. Each move calls selection.start() before changing x and y and
 * selection.update(!shiftDown) after, so moves with Shift held pass false and all others pass
 * true. The editing methods are built from the moves. write, newLine, backspace and delete each
 * remove an active selection first, and removing a selection is itself a series of
 * single-character deletes.
 */
package controller.ui;

import engine.GameObject;
import engine.GraphicsSystem;

import java.awt.Color;
import java.awt.Graphics2D;

public class Cursor implements GameObject {
    /**
     * Visibility flips each time timer, the sum of the step deltas, exceeds blinkTime; both use
     * the units of td.
     */
    float blinkTime = 0.5f;
    float timer = 0;
    boolean visible = false;
    public int x, y;
    /**
     * The outer array is the editor's own, so rows that newLine and backspace replace or shift
     * here are seen by the editor too.
     */
    public char[][] displayBuffer;
    public Selection selection = new Selection(this);
    /**
     * Cell offsets that are added to x and y only when drawing; movement and editing work in
     * buffer coordinates.
     */
    public int xOff = 0;
    public int yOff = 0;

    public Cursor(int x, int y, CodeEditor editor) {
        this.displayBuffer = editor.displayBuffer;
        this.x = x; this.y = y;
    }
    public Cursor(int x, int y, int xOffset, int yOffset, CodeEditor editor) {
        this(x, y, editor);
        xOff = xOffset;
        yOff = yOffset;
    }

    private boolean redrawOnce;
    /**
     * Toggles cursor visibility once the blink time has elapsed.
     *
     * @param td time delta
     * @return true (redraw) if visibility has toggled or a single redraw was requested, else false.
     */
    @Override
    public boolean step(float td) {
        // With blinkTime 0.5 and steps of 0.2, the timer reads 0.2, 0.4 and then 0.6, so
        // visibility flips on the third step and the timer restarts at 0.
        timer+=td;
        if (timer > blinkTime) {
            visible = !visible;
            timer = 0;
            return true;
        }
        // A pending redraw from setActive is only reported on a step with no blink, since a blink
        // already returns true.
        if (redrawOnce) {
            redrawOnce = false;
            return true;
        }
        return false;
    }

    @Override
    public void draw(Graphics2D g) {
        // drawString places text on its baseline, so row y uses the edge y + 1, while the
        // highlight rectangles below start at the row's top plus charOff.
        if (visible) g.drawString("_", (x + xOff)*GraphicsSystem.charW, (y + yOff + 1)*GraphicsSystem.charH);
        // draw selection
        if (selection.active) {
            Color oldColor = g.getColor();
            g.setColor(GraphicsSystem.BRIGHT);
            // The drawing treats the normalized selection as running from row startY down to row
            // endY.
            Selection s = selection.normalize();
            // On a one-row selection the highlight spans startX to endX; otherwise it runs from
            // startX to the end of that row's text.
            g.fillRect((s.startX + xOff)*GraphicsSystem.charW,
                    GraphicsSystem.charOff + (yOff + s.startY)*GraphicsSystem.charH,
                    s.endY == s.startY? (s.endX-s.startX)*GraphicsSystem.charW:(length(displayBuffer[s.startY])-s.startX)*GraphicsSystem.charW,
                    GraphicsSystem.charH);
            g.setColor(Color.BLACK);
            g.drawString(new String(displayBuffer[s.startY]).substring(s.startX, s.endY == s.startY? s.endX:length(displayBuffer[s.startY])), (xOff + s.startX)*GraphicsSystem.charW, (s.startY + yOff + 1)*GraphicsSystem.charH);
            // Rows strictly between the first and last exist only when the selection spans three
            // or more rows.
            if (s.endY - s.startY > 1) {
                // fully selected rows in between
                for (int i = s.startY + 1; i < s.endY; i++) {
                    g.setColor(GraphicsSystem.BRIGHT);
                    g.fillRect(xOff*GraphicsSystem.charW,
                            GraphicsSystem.charOff + (i+yOff)*GraphicsSystem.charH,
                            length(displayBuffer[i])*GraphicsSystem.charW, GraphicsSystem.charH);
                    g.setColor(Color.BLACK);
                    g.drawString(bufferToString(displayBuffer[i]), xOff*GraphicsSystem.charW, (i + yOff + 1)*GraphicsSystem.charH);
                }
            }
            // For a multi-row selection the last row is highlighted from column 0 up to endX.
            if (s.endY > s.startY) {
                g.setColor(GraphicsSystem.BRIGHT);
                g.fillRect(xOff*GraphicsSystem.charW, GraphicsSystem.charOff + (yOff + s.endY)*GraphicsSystem.charH, s.endX*GraphicsSystem.charW, GraphicsSystem.charH);
                g.setColor(Color.BLACK);
                g.drawString(new String(displayBuffer[s.endY]).substring(0, s.endX), xOff*GraphicsSystem.charW, (yOff + s.endY + 1)*GraphicsSystem.charH);
            }
            g.setColor(oldColor);
        }
    }

    public String bufferToString(char[] cs) {
        return new String(cs).substring(0, length(cs));
    }
    /**
     *
     * @param cs
     * @return the length of the string buffered in the character array, i.e. ignoring \0 values.
     */
    int length(char[] cs) {
        // For {'a','b',0,'c'} this returns 2: text after the first 0 is ignored.
        for (int i = 0; i < cs.length; i++)
            if (cs[i] == 0) return i;
        return cs.length;
    }

    public boolean up(boolean shiftDown) {
        boolean moved = false;
        selection.start();
        if (y > 0) {
            y--;
            int i;
            // Clamps the column: the loop stops at the old x or at the first empty cell, so x
            // becomes the smaller of the old column and the new row's text length, e.g. x 7 moving
            // onto row "abc" gives 3.
            for (i = 0; i < displayBuffer[y].length; i++) {
                if (displayBuffer[y][i] == 0 || i >= x) break;
            }
            x = i;
            setVisible();
            moved = true;
        }
        selection.update(!shiftDown);
        return moved;
    }
    public boolean down(boolean shiftDown) {
        boolean moved = false;
        selection.start();
        if (y < displayBuffer.length-1) {
            y++;
            int i;
            // Same column clamp as in up().
            for (i = 0; i < displayBuffer[y].length; i++) {
                if (displayBuffer[y][i] == 0 || i >= x) break;
            }
            x = i;
            setVisible();
            moved = true;
        }
        selection.update(!shiftDown);
        return moved;
    }
    public boolean left(boolean shiftDown, boolean ctrlDown) {
        boolean moved = false;
        selection.start();
        if (x > 0){
            x--;
            // With Ctrl, after the first step, skip spaces, then the word, then step forward onto
            // the word's first letter; from the end of "foo bar" (x 7) the loops stop at x 3 and
            // the last line makes it 4.
            while (ctrlDown && (x > 0 && Character.isWhitespace(displayBuffer[y][x])))
                x--;
            while (ctrlDown && (x > 0 && !Character.isWhitespace(displayBuffer[y][x])))
                x--;
            if (ctrlDown && Character.isWhitespace(displayBuffer[y][x])) x++;
            setVisible();
            moved = true;
        } else {
            // At column 0 the cursor wraps to the end of the previous row, and moved then takes
            // whatever end() reports.
            if (up(shiftDown))
                moved |= end(shiftDown);
        }
        selection.update(!shiftDown);
        return moved;
    }
    public boolean right(boolean shiftDown, boolean ctrlDown) {
        boolean moved = false;
        selection.start();
        // Moving is allowed while the cursor is not in the last cell and either it or the next
        // cell holds text, so the cursor can stop just after the last character but not beyond it.
        if (x < displayBuffer[y].length - 1 &&
                (displayBuffer[y][x] != 0 || displayBuffer[y][x+1] != 0)) {
            x++;
            // With Ctrl, skip the rest of the word and then the spaces after it, landing on the
            // next word or the end of the text; empty cells stop both loops.
            while (ctrlDown && x < displayBuffer[y].length-1 &&
                    !Character.isWhitespace(displayBuffer[y][x]) && displayBuffer[y][x] != 0)
                x++;
            while (ctrlDown && x < displayBuffer[y].length-1 &&
                    Character.isWhitespace(displayBuffer[y][x]) && displayBuffer[y][x] != 0)
                x++;
            setVisible();
            moved = true;
        } else {
            moved |= down(shiftDown);
            // Wraps home only when there is a next row, as left() ends the row above.
            if (moved) home(shiftDown);
        }
        selection.update(!shiftDown);
        return moved;
    }
    private void setVisible() {
        // Restarting the blink timer shows the cursor at once after every move and keeps it
        // visible for a full blink period.
        visible = true;
        timer = 0;
    }

    public boolean write(char c) {
        // The typed character replaces the selection, since delete(selection) leaves the cursor at
        // the selection's start.
        if (selection.active) delete(selection);
        // if there is no space
        if (displayBuffer[y][displayBuffer[y].length-1] != 0) return false;
        // shift right
        for (int ix = displayBuffer[y].length-1; ix > x; ix--) {
            // from end rightdown to x
            displayBuffer[y][ix] = displayBuffer[y][ix-1];
        }
        // By now cells from x onward have moved one place right, and the dropped last cell was
        // checked to be empty, so storing c here inserts it: row "ab" with x 1 and 'X' becomes
        // "aXb".
        displayBuffer[y][x] = c;
        right(false, false);
        return true;
    }

    public boolean end(boolean shiftDown) {
        selection.start();
        int i;
        // The loop stops one short of the row's end, so on a full row the cursor lands on the last
        // cell and never goes past the array.
        for (i = 0; i < displayBuffer[y].length-1; i++)
            if (displayBuffer[y][i] == 0) break;
        // When the cursor is already at the end, nothing moves and false is returned, which left()
        // passes on as its own result.
        if (x == i) {
            selection.update(!shiftDown);
            return false;
        }
        x = i;
        setVisible();
        selection.update(!shiftDown);
        return true;
    }

    public boolean home(boolean shiftDown) {
        selection.start();
        if (x == 0) {
            selection.update(!shiftDown);
            return false;
        }
        x = 0; setVisible();
        selection.update(!shiftDown);
        return true;
    }

    public boolean newLine() {
        if (selection.active) delete(selection);
        // Refused on the last row, or when the last row holds text, because shifting rows down
        // would drop that row.
        if (y == displayBuffer.length - 1 ||                                        // last row
                displayBuffer[displayBuffer.length-1][0] != 0) return false;    // not empty row
        // shift everything after y down one.
        for (int iy = displayBuffer.length-1; iy > y+1; iy--) {
            // Row references move, not characters; the bottom reference, whose text was checked to
            // be empty, is discarded.
            displayBuffer[iy] = displayBuffer[iy-1];
        }
        displayBuffer[y+1] = new char[displayBuffer[0].length];
        // Moves the tail from the cursor onward to the start of the new row and clears it from the
        // old one; splitting "abcd" at x 2 leaves "ab" and "cd".
        for (int ix = x; ix < displayBuffer[0].length; ix++) {
            displayBuffer[y+1][ix-x] = displayBuffer[y][ix];
            displayBuffer[y][ix] = 0;
        }
        // down() only clamps x to the new row's text, so home() is needed to land at column 0.
        down(false);
        home(false);
        return true;
    }

    public boolean backspace(boolean ctrlDown) {
        if (selection.active) {
            delete(selection);
            return true;
        }
        if (x == 0 && y == 0) return false;
        if (x > 0) {
            int oldX = x;
            // left() with Ctrl moves to the start of the word, so the loop below deletes oldX - x
            // characters with one left shift each; without Ctrl that is exactly one.
            left(false, ctrlDown);
            for (int i = 0; i < oldX - x; i++) {
                for (int ix = x; ix < displayBuffer[y].length; ix++) {
                    if (ix == displayBuffer[y].length-1)
                        displayBuffer[y][ix] = 0;
                    else
                        displayBuffer[y][ix] = displayBuffer[y][ix+1];
                }
            }
        } else {
            // merge this row with the above and delete this row
            int prevLength = length(displayBuffer[y-1]);
            int curLength = length(displayBuffer[y]);
            // check if there is enough space for a merge
            if (prevLength + curLength > displayBuffer[y-1].length) return false;
            // Appends this row's text after the previous row's text; the check above lets the
            // merged text fill the row exactly with no 0 left, which length() treats as full
            // width.
            for (int ix = prevLength, ix2 = 0; ix2 < curLength; ix++, ix2++) {
                displayBuffer[y-1][ix] = displayBuffer[y][ix2];
            }
            // up() keeps x at 0 here, so x is set to the join point afterwards; y now names the
            // merged row.
            up(false);
            x = prevLength;
            // Rows below the merged one move up a place, overwriting the row that was just merged,
            // and a fresh empty row refills the bottom.
            for (int iy = y+1; iy < displayBuffer.length-1; iy++) {
                displayBuffer[iy] = displayBuffer[iy+1];
            }
            displayBuffer[displayBuffer.length-1] = new char[displayBuffer[0].length];
        }
        return true;
    }

    public boolean delete(boolean ctrlDown) {
        if (selection.active) {
            delete(selection);
            return true;
        }
        int oldX = x, oldY = y;
        // try to shift characters at the right of the cursor locally to the right.
        if (displayBuffer[y][x] != 0) {
            // if not last character
            if (x != displayBuffer[0].length-1) {
                // With a character under the cursor, move right (a whole word with Ctrl) and
                // backspace over the skipped characters; each backspace steps one place left.
                right(false, ctrlDown);
                int xDif = x - oldX;
                for (int i = 0; i < xDif; i++) backspace(false);
                // move to (oldy, oldx)
                x = oldX;
            } else {
                // else just remove the last character from buffer
                displayBuffer[y][x] = 0;
            }
        } else {
            // free space to the right of cursor, backspace with cursor on next line; the last
            // row has none.
            if (y == displayBuffer.length-1) return false;
            // At the end of a row's text, deleting joins the next row onto this one by backspacing
            // from the next row's column 0; if the merge fails because the text is too long, the
            // cursor is restored.
            y++; x = 0;
            if (!backspace(ctrlDown)) {
                y = oldY; x = oldX; // restore y
                return false;
            } else {
                // move back x
                x = oldX;
            }
        }
        return true;
    }

    private void delete(Selection selection) {
        // active must be false before the delete(false) calls below, or each of them would go back
        // into deleting the selection.
        selection.active = false;
        Selection s = selection.normalize();
        selection.active = false;
        x = s.startX;
        y = s.startY;
        // For a one-row selection, endX - startX deletes at the start remove exactly the selected
        // characters.
        if (s.endY == s.startY) {
            int deletes = s.endX - s.startX;
            for (int i = 0; i < deletes; i++)
                delete(false);
        } else {
            // For a multi-row selection, first clear the first row's text from startX, then drop
            // the middle rows by shifting the rows below up once per middle row, adding an empty
            // bottom row each time.
            int deletes = length(displayBuffer[s.startY]) - s.startX;
            for (int i = 0; i < deletes; i++)
                delete(false);
            for (int i = s.startY+1; i < s.endY; i++) {
                for (int j = s.startY+1; j < displayBuffer.length-1; j++) {
                    displayBuffer[j] = displayBuffer[j+1];
                }
                displayBuffer[displayBuffer.length-1] = new char[displayBuffer[0].length];
            }
            // The selection's last row now sits directly below the first; deleting endX characters
            // from its start removes its selected part.
            y = s.startY+1;
            x = 0;
            for (int i = 0; i < s.endX; i++)
                delete(false);
            y = s.startY;
            x = 0;
            // At the end of the first row's text, delete(false) finds an empty cell and joins the
            // rest of the next row onto it.
            end(false);
            delete(false); // merge lines
        }
    }

    public boolean write(String string) {
        boolean redraw = false;
        // Newlines split the row and other characters are inserted; a character that fails is
        // skipped and the rest are still written, and the result is true if any of them changed
        // the buffer.
        for (char c : string.toCharArray()) {
            if (c == '\n')
                redraw = newLine() || redraw;
            else
                redraw = write(c) || redraw;
        }
        return redraw;
    }

    /**
     * copies the selected string.
     * @return the selected string.
     */
    public String copy() {
        StringBuilder sb = new StringBuilder();
        // Rows are joined with '\n', and each row contributes only its text up to the first 0, the
        // same shape that write(String) reads back.
        Selection s = selection.normalize();
        if (s.startY == s.endY) {
            for (int i = s.startX; i < s.endX; i++)
                sb.append(displayBuffer[s.startY][i]);
        } else {
            for (int i = s.startX; i < length(displayBuffer[s.startY]); i++)
                sb.append(displayBuffer[s.startY][i]);
            sb.append('\n');
            for (int j = s.startY+1; j < s.endY; j++) {
                for (int i = 0; i < length(displayBuffer[j]); i++)
                    sb.append(displayBuffer[j][i]);
                sb.append('\n');
            }
            for (int i = 0; i < s.endX; i++)
                sb.append(displayBuffer[s.endY][i]);
        }
        return sb.toString();
    }


    public boolean selectAll() {
        // From the top-left, move down with Shift to the last row, then right to the end of that
        // row's text, with Shift held for every move.
        x = 0; y = 0;
        while (down(true)) ;
        while (right(true, false)) ;
        return true;
    }



    public void setActive(boolean b) {
        visible = b;
        timer = 0;
        // Requests one redraw through step(), so activating or deactivating is drawn even when no
        // blink falls due.
        redrawOnce = true;
    }

    /**
     *
     * @return the token before the cursor
     */
    public String getCurrentToken() {
        StringBuffer sb = new StringBuffer();
        // Scans left from the cell before the cursor until a space, '>', ',' or the row start,
        // collecting characters backward; with "a, foo" and x 6 the result is "foo".
        for (int i = x-1; i >= 0; i--) {
            if (displayBuffer[y][i] != ' ' && displayBuffer[y][i] != '>' && displayBuffer[y][i] != ',')
                sb.append(displayBuffer[y][i]);
            else
                break;
        }
        return sb.reverse().toString();
    }
}
