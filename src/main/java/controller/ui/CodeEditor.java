package controller.ui;

import controller.data.DesignRepo;
import controller.data.MissionControl;

import engine.GameObject;
import engine.GraphicsSystem;
import engine.InputSystem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.Design;

import simulator.Parser;

import utils.ScoreUtil;

/**
 * Multi-line text editor that reads key events from InputSystem.eventQueue each frame and edits a
 * fixed grid of characters through its Cursor. It keeps an undo/redo ring of snapshots, offers
 * parser-based auto-complete suggestions, and sends the code to a verification dialog on
 * Ctrl+Enter. Static methods act on the single most recently constructed instance.
 */
public class CodeEditor extends UIController implements GameObject{
	/**
	 * Set through setActive; isActive() also requires the workspace to be active.
	 */
	public static boolean active = false;
	
	/**
	 * Every static method dereferences this, so one editor must have been constructed before any
	 * of them is called.
	 */
	static CodeEditor instance;
	/**
	 * Set by setActive so that the first step afterwards only requests a redraw and does not
	 * process that frame's events.
	 */
	private static boolean firstActiveFrame;
	
	private List<String> autoCompleteSuggestions;
	
	public static boolean autoCompleteActive = false;
	private static boolean editable = true;
	private int autoCompleteSelection = 0;
	private int autoCompleteMaxSize = 10;
	private int autoCompleteOffset;
	private boolean autoCompleteAtCursor = false;
	/**
	 * When Ctrl is held with a letter, the key char is that letter's position in the alphabet (A=1
	 * ... Z=26), so these constants match Ctrl shortcuts by getKeyChar().
	 */
	private static final int CTRL_X = 24;
	private static final int CTRL_C = 3;
	private static final int CTRL_V = 22;
	private static final int CTRL_A = 1;
	private static final int CTRL_Z = 26;
	private static final int CTRL_Y = 25;
	
	private String clipboard = "";
	
	public Cursor textCursor;
	
	public CodeEditor(int x, int y, int w, int h) {
		super(x, y, w, h);
		instance = this;
		
		// The cursor must exist before reset(), because reset writes its position, clears its
		// selection and repoints its buffer.
		this.textCursor = new Cursor(0, 0, this.x, this.y, this);
		this.reset();
	}
	
	@Override
	public boolean step(float td) {
		boolean draw = false;
		if(!GlobalUIController.dialogs.isEmpty())
			return draw;
		// Returns without deactivating the cursor when only the workspace is inactive; the cursor
		// is switched off at the end of the method only when the editor itself is inactive or
		// read-only.
		if(active && !isActive())
			return false;
		if(isActive() && editable) {
			if(firstActiveFrame) {
				firstActiveFrame = false;
				return true;
			}
			boolean history = false;
			// Every queued event is handled in order within one frame, and draw holds the result
			// of the last branch that assigned it.
			for(KeyEvent e : InputSystem.eventQueue) {
				if(!autoCompleteActive) {
					if(e.getKeyCode() == KeyEvent.VK_UP)
						draw = textCursor.up(e.isShiftDown());
					else if(e.getKeyCode() == KeyEvent.VK_SPACE && e.isControlDown()) {
						// Ctrl+Space enters auto-complete mode only when there is at least one
						// suggestion; the Escape exit is handled outside this class.
						if(autoCompleteSuggestions != null && !autoCompleteSuggestions.isEmpty()) {
                            toggleAutoCompleteActive();
                            draw = true;
                        }
					}

					else if(e.getKeyCode() == KeyEvent.VK_DOWN)
						draw = textCursor.down(e.isShiftDown());
					else if(e.getKeyCode() == KeyEvent.VK_LEFT)
						draw = textCursor.left(e.isShiftDown(), e.isControlDown());
					else if(e.getKeyCode() == KeyEvent.VK_RIGHT)
						draw = textCursor.right(e.isShiftDown(), e.isControlDown());
					else if(e.getKeyCode() == KeyEvent.VK_END)
						draw = textCursor.end(e.isShiftDown());
					else if(e.getKeyCode() == KeyEvent.VK_HOME)
						draw = textCursor.home(e.isShiftDown());
					else if(e.getKeyCode() == KeyEvent.VK_DELETE)
						draw = textCursor.delete(e.isControlDown());
					else if(e.getKeyChar() >= ' ' && e.getKeyChar() <= '~' && 
							!(e.getKeyChar() >= 'a' && e.getKeyChar() <= 'z' && e.isControlDown()))
						draw = textCursor.write(e.getKeyChar());
					else if(e.getKeyChar() == '\n' && !e.isControlDown()) {
						draw = textCursor.newLine();
						if(draw) {
							// After newLine the cursor is on the new row, so row y-1 is the line
							// just ended. If it ends in ':' or ',' the new line is indented by two
							// spaces.
							String lastLine = textCursor.bufferToString(displayBuffer[textCursor.y-1]).trim();
							if(!lastLine.isEmpty() && 
									(lastLine.charAt(lastLine.length()-1) == ':' || lastLine.charAt(lastLine.length()-1) == ','))
								textCursor.write("  ");
						}
					}
					else if(e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown()) {

						Workspace.setCurrentDesignCode(getCode());
						final Design currentDesign = Workspace.getCurrentDesign();
						// A completed design is verified with the code from DesignRepo.getAltImpl
						// instead of its stored code.
						final String designCode = currentDesign.completed ? DesignRepo.getAltImpl(currentDesign.name) : currentDesign.code;
						Dialog verificationDialog = new VerificationDialog(designCode, new Dialog.OnDialogListener() {
							
							@Override
							public void onFinish(int buttonIndex) {
								if(buttonIndex == 1) {
									// A first completion records stats, uploads the NAND count and
									// completes the mission. For a completed design the new code
									// replaces the old only if its NAND count is not higher: with
									// a stored count of 40, a count of 35 or 40 replaces it and 45
									// does not.
									if(!currentDesign.completed) {
										DesignRepo.calcStatsAndDependencies(currentDesign);
										ScoreUtil.uploadScore(currentDesign.name, DesignRepo.getNandCount(currentDesign.name));
										MissionControl.completeMission(currentDesign.name);
									}else {
										int newNandCount = DesignRepo.calcStats(designCode);
										if(DesignRepo.getNandCount(currentDesign.name) >= newNandCount) {
											currentDesign.code = designCode;
											DesignRepo.calcStatsAndDependencies(currentDesign);
											GlobalUIController.createDialog("DESIGN UPDATED", 
													"Your solution for " + currentDesign.name + " has been updated!");
											// After an update, the score of every completed design
											// is uploaded again, not only the changed one.
											for(Design d : DesignRepo.designMap.values()) {
												if(d.completed)
													ScoreUtil.uploadScore(d.name, DesignRepo.getNandCount(d.name));
											}
										}
									}
								}
							}
						});
						GlobalUIController.createDialog(verificationDialog);
						
						
					}
					else if(e.getKeyChar() == '\b')
						draw = textCursor.backspace(e.isControlDown());
					
					else if(e.getKeyChar() == CTRL_X && textCursor.selection.active) {
						// Cut copies the selection first, then deletes it; reversing the order
						// would copy an empty selection.
						clipboard = textCursor.copy();
						draw = textCursor.delete(false);
					}
					else if(e.getKeyChar() == CTRL_C && textCursor.selection.active) {
						clipboard = textCursor.copy();
					}
					else if(e.getKeyChar() == CTRL_V) {
						draw = textCursor.write(clipboard);
					}
					else if(e.getKeyChar() == CTRL_A) {
						draw = textCursor.selectAll();
					}
					else if(e.getKeyChar() == CTRL_Z) {
						draw = undo();
						// Undo and redo set history so this frame's changes are not saved as a new
						// snapshot, which would drop the redo entries.
						history = true;
					}
					else if(e.getKeyChar() == CTRL_Y) {
						draw = redo();
						history = true;
					}
				}
				//auto-complete active
				else {
					// In auto-complete mode every event requests a redraw, and only Up, Down and
					// Enter change anything.
					draw = true;
					if(e.getKeyCode() == KeyEvent.VK_UP) {
						// Selection wraps around: with 3 suggestions, Up from 0 goes to 2, and
						// Down from 2 goes back to 0.
						autoCompleteSelection = autoCompleteSelection > 0 ? autoCompleteSelection - 1 : autoCompleteSuggestions.size() - 1;
					}else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
						autoCompleteSelection = autoCompleteSelection < autoCompleteSuggestions.size()-1 ? autoCompleteSelection + 1 : 0;
					}
					else if(e.getKeyChar() == '\n') {
						String suggestion = autoCompleteSuggestions.get(autoCompleteSelection);
						String token = textCursor.getCurrentToken();
						// Only the part not yet typed is inserted. With the token "ou" and the
						// suggestion "out", "t" is written.
						suggestion = suggestion.replaceFirst(token, "");
						textCursor.write(suggestion);
						toggleAutoCompleteActive();
					}
				}
			}
			// A snapshot is taken after every frame that changed something, except frames with
			// undo or redo. saveState itself ignores frames whose buffer is unchanged.
			if(draw && !history)
				saveState();
			if(draw) {
				StringBuilder sb = new StringBuilder();
				
				// Builds the text before the cursor (every full row above it, then the current row
				// up to the cursor column) as the input for Parser.autoComplete.
				for(int i = 0; i < h && i < textCursor.y; i++) {
					sb.append(textCursor.bufferToString(displayBuffer[i])).append("\n");
				}
				for(int i = 0; i < textCursor.x; i++)
					sb.append(displayBuffer[textCursor.y][i]);

				autoCompleteSuggestions = removeDuplicates(Parser.autoComplete(sb.toString()));
				if(autoCompleteSuggestions != null) {
					Collections.sort(autoCompleteSuggestions);
				}
			}
			// The non-short-circuit | makes textCursor.step run every frame, even when draw is
			// already true.
			return draw | textCursor.step(td);
		}
		textCursor.setActive(false);
		return draw;
	}
	
	/**
	 * Keeps the first occurrence of each string in its original order and passes null through; the
	 * contains check makes this quadratic.
	 */
	private List<String> removeDuplicates(List<String> autoComplete) {
		if(autoComplete == null)
			return null;
		List<String> newList = new ArrayList<>();
		for(String s : autoComplete) {
			if(!newList.contains(s))
				newList.add(s);
		}
		return newList;
	}

	/**
	 * Resets the selection to 0 in both directions and swaps the quick-help entries between
	 * editing shortcuts and the Escape exit.
	 */
	public static void toggleAutoCompleteActive() {
		autoCompleteActive = !autoCompleteActive;
		if(autoCompleteActive) {
			instance.autoCompleteSelection = 0;
			QuickHelp.addShortcut("ESC", "Quit Auto Complete");
			removeQH();
		}
			
		else {
			addQH();
			instance.autoCompleteSelection = 0;
			QuickHelp.removeShortcut("ESC");
		}
			
		
	}
	
	/**
	 * Joins all h rows with a newline after each one, so the result always has h lines, including
	 * trailing empty rows.
	 */
	public static String bufferToString() {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < instance.h; i++)
			sb.append(instance.textCursor.bufferToString(instance.displayBuffer[i])).append("\n");
		return sb.toString();
	}

	
	@Override
	public void draw(java.awt.Graphics2D g) {
		if(!active)
			return;
		g.setColor(GraphicsSystem.BRIGHT);

		for(int i = 0; i < this.displayBuffer.length; i++) {
			String s = this.textCursor.bufferToString(this.displayBuffer[i]);
			// Everything from the first "//" on a row is drawn in the dark colour, offset by
			// cStart character widths.
			int cStart = s.indexOf("//");
			if(cStart >= 0) {
				g.drawString(s.substring(0, cStart), this.x*GraphicsSystem.charW, (i+this.y+1)*GraphicsSystem.charH);
				g.setColor(GraphicsSystem.DARK);
				g.drawString(s.substring(cStart), (this.x + cStart)*GraphicsSystem.charW, (i+this.y+1)*GraphicsSystem.charH);
				g.setColor(GraphicsSystem.BRIGHT);
			}
			else
				g.drawString(s, this.x*GraphicsSystem.charW, (i+this.y+1)*GraphicsSystem.charH);
		}
		this.textCursor.draw(g);

		if(this.autoCompleteSuggestions != null && !this.autoCompleteSuggestions.isEmpty()) {
			// Scrolls the visible window so it contains the selection. With a window of 10 and the
			// selection at 12, the offset moves from 0 to 3 and rows 3 to 12 are shown.
			if(autoCompleteSelection < autoCompleteOffset)
				autoCompleteOffset = autoCompleteSelection;
			else if(autoCompleteSelection >= autoCompleteOffset + autoCompleteMaxSize)
				autoCompleteOffset = autoCompleteSelection - autoCompleteMaxSize + 1;

			// From here on this local holds only the visible slice, while
			// this.autoCompleteSuggestions still holds the full list for sizing and the scroll-bar
			// check.
			List<String> autoCompleteSuggestions = this.autoCompleteSuggestions;
			if(autoCompleteSuggestions.size() > autoCompleteMaxSize) {
				if(autoCompleteOffset + autoCompleteMaxSize > autoCompleteSuggestions.size())
					autoCompleteOffset = autoCompleteSuggestions.size() - autoCompleteMaxSize;
				autoCompleteSuggestions = autoCompleteSuggestions.subList(	autoCompleteOffset, 
																			autoCompleteOffset + autoCompleteMaxSize);
			}
			if(isActive() && !autoCompleteActive)
				QuickHelp.addShortcut("CTRL + SPACE", "Auto-Complete");
			else
				QuickHelp.removeShortcut("CTRL + SPACE");
			int width = "AUTO COMPLETE SUGGESTIONS".length();
			// Frame position in character cells, just below the cursor row and two columns to its
			// left; used only when autoCompleteAtCursor is set.
			int acx = 1 + this.x + this.textCursor.x - 2;
			int acy = 1 + this.y + this.textCursor.y;
			if(this.autoCompleteAtCursor) {
				int maxW = 0;
				for(String s : this.autoCompleteSuggestions)
					maxW = s.length() > maxW ? s.length() : maxW;
				// The slim frame width comes from the longest suggestion in the full list, not
				// only the visible slice.
				maxW++;
				drawSlimFrame(this.autoCompleteActive, g,   acx, acy,
															maxW+2, autoCompleteSuggestions.size()+4);
				if(this.autoCompleteSuggestions.size() > autoCompleteMaxSize)
					drawAutoCompleteScrollBar(g, acx + maxW, acy + 1);
			} else {
				drawFrame(this.autoCompleteActive, "AUTO COMPLETE SUGGESTIONS", g,   
						this.x + this.w - width - 2, this.y + this.h - 4 - autoCompleteSuggestions.size(),
						width+2, autoCompleteSuggestions.size()+4);
				if(this.autoCompleteSuggestions.size() > autoCompleteMaxSize)
					drawAutoCompleteScrollBar(g, this.x + this.w - 2, this.y + this.h - 1 - autoCompleteSuggestions.size());
			}
			g.setColor(GraphicsSystem.MEDIUM);
			// Suggestion text is drawn in the bottom rows of the editor; j indexes the visible
			// slice, so the highlighted row is the selection minus the offset.
			for(int i = this.y + this.h - autoCompleteSuggestions.size(), j = 0; i < this.y + this.h; i++, j++) {
				if(j == autoCompleteSelection - autoCompleteOffset && this.autoCompleteActive) {
					g.setColor(GraphicsSystem.BRIGHT);
					g.fillRect((this.x + this.w - width - 1)*GraphicsSystem.charW, (((i-1)*GraphicsSystem.charH) + GraphicsSystem.charOff), (width - 1)*GraphicsSystem.charW, GraphicsSystem.charH);
					g.setColor(Color.BLACK);
					g.drawString(autoCompleteSuggestions.get(j), (this.x + this.w - width) * GraphicsSystem.charW, i * GraphicsSystem.charH);
					g.setColor(GraphicsSystem.MEDIUM);
				}else
					g.drawString(autoCompleteSuggestions.get(j), (this.x + this.w - width) * GraphicsSystem.charW, i * GraphicsSystem.charH);
			}
		} else
			QuickHelp.removeShortcut("CTRL + SPACE");

	}
	
	
	private void drawAutoCompleteScrollBar(Graphics2D g, int x, int y) {
		// Bar position and length scale the window to the list. With 20 suggestions, a window of
		// 10 and an offset of 5, the bar starts 2 rows down and is 6 rows long. The loop cuts it
		// off at the window's bottom.
		int scrollBarOffset = this.autoCompleteMaxSize * this.autoCompleteOffset / this.autoCompleteSuggestions.size();
        int scrollBarHeight = this.autoCompleteMaxSize * this.autoCompleteMaxSize / this.autoCompleteSuggestions.size() + 1;
        String scrollBar = "";
        for(int i = 0; i < scrollBarHeight && scrollBarOffset + i < this.autoCompleteMaxSize; i++)
            scrollBar += "|\n";
        drawStringWithLineBreaks(g, scrollBar, x, y + scrollBarOffset);
		
	}


	private void drawSlimFrame(boolean highlight, Graphics2D g, int x, int y, int w, int h) {
		if(active)
			g.setColor(GraphicsSystem.BRIGHT);
		else
			g.setColor(GraphicsSystem.MEDIUM);
		StringBuilder sb = new StringBuilder();
		// Draws h-2 text rows: a top border, h-4 blank interior rows and a bottom border. With w=5
		// and h=6, that is "+---+", two "|   |" rows and "+---+".
		append(sb.append('+'), '-', w-2).append("+\n");
		for(int i = 0; i < h-4; i++)
			append(sb.append('|'), ' ', w-2).append("|\n");
		append(sb.append('+'), '-', w-2).append("+\n");
		Color c = g.getColor();
		g.setColor(Color.BLACK);
		// Fills the frame area black before drawing the border so the code underneath does not
		// show through.
		g.fillRect(x*GraphicsSystem.charW, y*GraphicsSystem.charH + GraphicsSystem.charOff, w*GraphicsSystem.charW, (h-2)*GraphicsSystem.charH);
		g.setColor(c);
		drawStringWithLineBreaks(g, sb.toString(), x, y);
	}


	public static boolean isActive() {
		return active && Workspace.isActive();
	}
	
	public static void setActive(boolean value) {
		active = value;
		instance.textCursor.setActive(value);
		// Set on activation and deactivation alike; it only matters when the next step runs with
		// the editor active.
		firstActiveFrame = true;
		if(value)
			addQH();
		else
			removeQH();
	}

	private static void removeQH() {
		QuickHelp.removeShortcut("HOLD SHIFT");
		QuickHelp.removeShortcut("HOLD CTRL");
		QuickHelp.removeShortcut("CTRL + ENTER");
		QuickHelp.removeShortcut("CTRL + Z/Y");
		QuickHelp.removeShortcut("CTRL + C/V");
	}
	
	private static void addQH() {
		QuickHelp.addShortcut("HOLD SHIFT", "Create Selection");
		QuickHelp.addShortcut("HOLD CTRL", "Navigate Words");
		QuickHelp.addShortcut("CTRL + ENTER", "Run Simulation");
		QuickHelp.addShortcut("CTRL + Z/Y", "Undo / Redo");
		QuickHelp.addShortcut("CTRL + C/V", "Copy / Paste");
	}


	/**
	 * Ring of historySize slots: oldState holds buffer copies and oldCursor holds {y, x}. Undo
	 * walks back to minHistory and redo walks forward to maxHistory.
	 */
	int historySize = 100;
	
	// ring buffer of editor snapshots and their cursor positions
	char[][][] oldState;
	int[][] oldCursor;
	int historyIndex = 1;
	int minHistory = 2;
	// actual newest edit entry
	int maxHistory = 1;
	public char[][] displayBuffer;
	/**
	 * Compares the buffer with the current slot and stores a new snapshot only if some character
	 * differs.
	 */
	private void saveState() {
		boolean changed = false;
		outer: for(int y = 0; y < this.displayBuffer.length; y++)
			for(int x = 0; x < this.displayBuffer[0].length; x++)
				if(this.oldState[this.historyIndex][y][x] != this.displayBuffer[y][x]) {
					changed = true;
					break outer;
				}
		if(changed) {
			this.historyIndex = (this.historyIndex + 1) % this.historySize;
			for(int y = 0; y < this.displayBuffer.length; y++)
				for(int x = 0; x < this.displayBuffer[0].length; x++)
					this.oldState[this.historyIndex][y][x] = this.displayBuffer[y][x];
			this.oldCursor[this.historyIndex][0] = this.textCursor.y;
			this.oldCursor[this.historyIndex][1] = this.textCursor.x;
			// A new edit makes this slot the newest, so any redo entries beyond it are discarded.
			this.maxHistory = this.historyIndex;
			// When the ring wraps onto the oldest entry, that entry is dropped. With minHistory 5,
			// saving from slot 4 lands on 5 and moves minHistory to 6.
			if(this.minHistory == this.historyIndex)
				this.minHistory = (this.minHistory + 1) % this.historySize;
		}
	}
	
	private boolean redo() {
		if(this.historyIndex != this.maxHistory) {
			this.historyIndex = (this.historyIndex + 1) % this.historySize;
			for(int y = 0; y < this.displayBuffer.length; y++)
				for(int x = 0; x < this.displayBuffer[0].length; x++)
					this.displayBuffer[y][x] = this.oldState[this.historyIndex][y][x];
			this.textCursor.y = this.oldCursor[this.historyIndex][0];
			this.textCursor.x = this.oldCursor[this.historyIndex][1];
			return true;
		}
		return false;
	}

	private boolean undo() {
		if(this.historyIndex != this.minHistory) {
			// Adding historySize before the modulo keeps the index non-negative when stepping back
			// from slot 0.
			this.historyIndex = (this.historyIndex - 1 + this.historySize) % this.historySize;
			for(int y = 0; y < this.displayBuffer.length; y++)
				for(int x = 0; x < this.displayBuffer[0].length; x++)
					this.displayBuffer[y][x] = this.oldState[this.historyIndex][y][x];
			this.textCursor.y = this.oldCursor[this.historyIndex][0];
			this.textCursor.x = this.oldCursor[this.historyIndex][1];
			return true;
		}
		else
			return false;
	}
	
	public void reset() {
		// Allocates a new buffer, which is why the cursor's reference is repointed at the end;
		// otherwise the cursor would keep editing the discarded array.
		this.displayBuffer = new char[this.h][this.w];
		this.oldState = new char[this.historySize][this.h][this.w];
		this.historyIndex = 1;
		this.minHistory = 2;
		this.maxHistory = 1;
		// The new buffer and history are both all zero, so this call finds no change and leaves
		// historyIndex at 1.
		this.saveState();
		this.minHistory = 2;
		this.textCursor.y = 0;
		this.textCursor.x = 0;
		this.textCursor.selection.clear();
		this.oldCursor = new int[this.historySize][2];
		this.textCursor.displayBuffer = this.displayBuffer;
	}
	
	public static void setCode(String code) {
		instance.reset();
		for(int iy = 0; iy < instance.h; iy++)
			for(int ix = 0; ix < instance.w; ix++)
				instance.displayBuffer[iy][ix] = 0;
		// Lines longer than w are truncated, and lines beyond h rows are dropped.
		String[] ss = code.split("\n");
		for(int y = 0; y < ss.length && y < instance.h; y++)
			for(int x = 0; x < ss[y].length() && x < instance.w; x++) {
				instance.displayBuffer[y][x] = ss[y].charAt(x);
			}
		instance.textCursor.x = 0;
		instance.textCursor.y = 0;
		// Clears the previous code's suggestions so they are not shown before the next edit
		// recomputes them.
		instance.autoCompleteSuggestions = null;
		instance.saveState();
		// Pins the undo floor to the slot holding the loaded code, so undo cannot go back past it.
		// When the code is non-empty, saveState has just moved historyIndex to 2; empty code stays at 1.
		instance.minHistory = instance.historyIndex;
	}
	
	/**
	 * Same text as bufferToString, with a newline after every one of the h rows.
	 */
	public static String getCode() {
		return bufferToString();
	}
	

	public static void disableTextCursor() {
		instance.textCursor.setActive(false);
	}

	/**
	 * While false, step ignores input and deactivates the text cursor each frame.
	 */
	public static void setEditable(boolean value) {
		editable = value;
	}
}
