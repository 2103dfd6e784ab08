/*
 * Holds a text selection whose start is fixed where the cursor was at start() and whose end
 * follows the cursor on each update; it ends when the two meet or update is told to clear.
 */
package controller.ui;

public class Selection {
	
	Cursor cur; //reference to cursor to retrieve position
	int startX, startY, endX, endY;
	public boolean active = false;
	
	public Selection(Cursor textCursor) {
		cur = textCursor;
	}

	public void update(boolean clear) {
		endX = cur.x;
		endY = cur.y;
		if((endX == startX && endY == startY) || clear)
			active = false;
	}

	/**
	 * Does nothing while active, so the anchor is kept.
	 */
	public void start() {
		if(active)
			return;
		active = true;
		startX = endX = cur.x;
		startY = endY = cur.y;		
	}

	public boolean isEmpty() {
		return !active;
	}

	public void clear() {
		active = false;
	}
	
	/**
	 * Returns a copy ordered by row, then column: start (5,2) and end (1,0) as (x,y) become start
	 * (1,0), end (5,2). The copy has no cursor, so update and start must not be called on it.
	 */
	public Selection normalize() {
		Selection s = new Selection(null);
		s.startX = startX;
		s.endX = endX;
		s.startY = startY;
		s.endY = endY;
		if(s.startY > s.endY) {
			s.startY = s.endY;
			s.endY = startY;
			s.startX = s.endX;
			s.endX = startX;
		}else if(s.startY == s.endY && s.startX > s.endX) {
			s.startX = s.endX;
			s.endX = startX;
		}
		return s;
	}
	
}
