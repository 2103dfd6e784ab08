/*
 * Draws the file tree from FileSystemRoot.root in a framed panel and lets the keyboard move a row
 * cursor, expand or collapse folders and open designs. The cursor is the static selectionY, a row
 * index into the drawn tree. count and fileAtRow translate between rows and File objects by the
 * same row rules, in which a separator row follows each expanded folder that is not last in its
 * list. Each cursor move calls previewInWorkspace, which shows the selected design in Workspace
 * and updates the ENTER hint in QuickHelp. The static methods go through instance, so a
 * FileExplorer must be constructed before any of them is used.
 */
package controller.ui;

import controller.data.FileSystemRoot;

import engine.GameObject;
import engine.GraphicsSystem;
import engine.InputSystem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import model.Design;
import model.File;
import model.Folder;

public class FileExplorer extends UIController implements GameObject{

	/**
	 * Row index of the cursor, counted over every visible row including separator rows; it is kept
	 * across draws.
	 */
	static int selectionY = 0;
	/**
	 * count reads fakeList.get(i) at nesting depth i, so these seven entries let the counting
	 * walks descend at most seven list levels.
	 */
	private static List<File> fakeList = Arrays.asList(
			new Folder("<"), //path.get(i).equals(f) == false, so whole subtrees get counted
			new Folder("<"),
			new Folder("<"),
			new Folder("<"),
			new Folder("<"),
			new Folder("<"),
			new Folder("<")
	);
	/**
	 * Last constructed explorer; the static methods read and write its state.
	 */
	static FileExplorer instance;
	/**
	 * Index of the first text line shown when the tree is taller than the panel; drawFiles shifts
	 * it so the cursor row stays visible.
	 */
	private int offset;

	public FileExplorer(int x, int y, int w, int h) {
		super(x,y,w,h);
		instance = this;
	}

	/**
	 * Reads every queued key each frame and returns whether the panel needs redrawing; input is
	 * ignored while any dialog is open or the panel is inactive.
	 */
	@Override
	public boolean step(float td) {
		if(!GlobalUIController.dialogs.isEmpty())
			return false;
		if(!active)
			return false;
		
		boolean redraw = false;
		for (int i = 0; i < InputSystem.eventQueue.size(); i++) {//read events
			KeyEvent e = InputSystem.eventQueue.get(i);
			if(e.getKeyCode() == KeyEvent.VK_UP) {
				// Moving up from row 0 wraps to the last row, fileTreeHeight()-1.
				if(selectionY > 0)
					selectionY --;
				else
					selectionY = fileTreeHeight()-1;
				// Separator rows map to null in fileAtRow(root, i), so the cursor steps once more
				// past them in the same direction.
				if(!(instance.getSelection() instanceof Folder) && !(instance.getSelection() instanceof Design))
					selectionY -= 1;
				previewInWorkspace();
				redraw = true;
			}else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
				// Moving down from the last row wraps back to row 0.
				if(selectionY < fileTreeHeight()-1)
					selectionY ++;
				else
					selectionY = 0;
				if(!(instance.getSelection() instanceof Folder) && !(instance.getSelection() instanceof Design))
					selectionY += 1;
				previewInWorkspace();
				redraw = true;
			}else if(e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_PLUS) {
				redraw = true;
				File f = getSelection();
				if(f instanceof Folder) {
					((Folder)f).collapsed = false;
					previewInWorkspace();
				}
			}else if(e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_MINUS) {
				redraw = true;
				File f = getSelection();
				if(f instanceof Folder) {
					((Folder)f).collapsed = true;
					previewInWorkspace();
				}
			}else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				redraw = true;
				File f = getSelection();
				if(f instanceof Folder) {
					((Folder)f).collapsed = !((Folder)f).collapsed;
					previewInWorkspace();
				}else if(f instanceof Design) {
					Workspace.setCurrentDesign((Design) f);
					GlobalUIController.switchToWorkspace();
				}
			}
		}
		return redraw;
	}
	
	@Override
	public void draw(Graphics2D g) {
		drawFrame(active, "EXPLORER", g);
		drawFiles(FileSystemRoot.root, g, y+4, x+2);
	}
	
	/**
	 * Each top-level entry's toString(isLast) may span several lines, and the joined text is split
	 * into lines whose index is compared with selectionY, so the highlight lands on the right
	 * entry only if those lines follow the same row rules as count.
	 */
	private void drawFiles(List<File> root, Graphics2D g, int iy, int ix) {
		StringBuilder sb = new StringBuilder();
		g.setColor(GraphicsSystem.MEDIUM);
		for (int i = 0; i < root.size(); i++) {
			sb.append(root.get(i).toString(i == root.size()-1));
		}
		String[] lines = sb.toString().split("\n");
		int height = h-4;
		// When the tree is taller than the h-4 text rows, offset moves just enough to keep the
		// cursor in view, a scroll bar is drawn and the lines are cut to the visible window; when
		// it fits, offset returns to 0.
		if(lines.length > height){
			if(offset+height <= selectionY)
				offset = selectionY-height+1;
			if(selectionY < offset)
				offset = selectionY;
			// Bar start and length scale with the visible share: for height 10, 25 lines and
			// offset 15 it starts 150/25 = 6 rows down and is 100/25+1 = 5 rows long, which the
			// loop clips to the 4 rows left.
			int scrollBarOffset = (height * offset) / (lines.length);
			int scrollBarHeight = ((height * height) / (lines.length))+1;
			g.setColor(active?GraphicsSystem.BRIGHT:GraphicsSystem.MEDIUM);
			String scrollBar = "";
			for (int i = 0; i < scrollBarHeight && scrollBarOffset + i < height; i++) {
				scrollBar += "|\n";
			}
			drawStringWithLineBreaks(g, scrollBar, x+w-2, y+3+scrollBarOffset);
			g.setColor(GraphicsSystem.MEDIUM);
			lines = Arrays.copyOfRange(lines, offset, offset + ((lines.length-offset > height)?height:lines.length-offset));
		}else {
			offset = 0;
		}
		for (String s : lines) {
			// Lines start at row y+4, so the line at index selectionY-offset is the cursor's; when
			// active it gets a filled bright bar with black text, otherwise only bright text.
			if(iy == selectionY-offset+y+1+3) {
				if(isActive()) {
					g.setColor(GraphicsSystem.BRIGHT);
					g.fillRect((x+1) * GraphicsSystem.charW, (iy-1) * GraphicsSystem.charH + GraphicsSystem.charOff, (w-2) * GraphicsSystem.charW, GraphicsSystem.charH);
					g.setColor(Color.BLACK);
					g.drawString(s, ix * GraphicsSystem.charW, (iy++) * GraphicsSystem.charH);
					g.setColor(GraphicsSystem.MEDIUM);
				}else {
					g.setColor(GraphicsSystem.BRIGHT);
					g.drawString(s, ix * GraphicsSystem.charW, (iy++) * GraphicsSystem.charH);
					g.setColor(GraphicsSystem.MEDIUM);
				}
			}else {
				g.drawString(s, ix * GraphicsSystem.charW, (iy++) * GraphicsSystem.charH);
			}
		}
	}
	
	/**
	 * searchFile compares only getName(), so a new Design carrying the name is enough to find the
	 * real entry.
	 */
	public static void selectDesign(String name) {
		Design d = new Design();
		d.name = name;
		selectDesign(d);
	}
	
	/**
	 * Expands every folder on the path to the design with that name and moves the cursor onto it;
	 * it does not call previewInWorkspace.
	 */
	public static void selectDesign(Design d) {
		List<File> path = new ArrayList<>();
		for(File f : FileSystemRoot.root) {
			path.add(f);
			if(searchFile(path, d))
				break;
			path.remove(f);
		}
		// Expanding the ancestors makes the design actually drawn at the row that count computes
		// for it.
		for(File f : path) {
			if(f instanceof Folder) {
				((Folder)f).collapsed = false;
			}
		}
		// count with the real path adds every row above the target: for root [expanded folder A
		// holding two designs, design B], A takes 1+2 rows plus a separator, so B lands on row 4.
		selectionY = count(FileSystemRoot.root, path, 0);
	}
	
	/**
	 * Depth-first search whose current node is the last element of path; a match returns true with
	 * path left as the chain to it, otherwise each child is removed again before the next is
	 * tried.
	 */
	private static boolean searchFile(List<File> path, Design d) {
		File f = path.get(path.size()-1);
		if(f instanceof Design) {
			if(f.getName().equals(d.getName()))
				return true;
		}else if(f instanceof Folder) {
			for(File dir : ((Folder)f).files){
				path.add(dir);
				if(searchFile(path, d))
					return true;
				path.remove(dir);
			}
		}
		return false;
	}
	
	/**
	 * Counts rows in root above the entry equal to path.get(i), adding a header row and a
	 * recursive count when that entry is a folder; with fakeList nothing matches, so the whole
	 * list is counted. A collapsed folder or a design is one row; an expanded folder is its
	 * header, its contents and a separator unless it is the list's last entry.
	 */
	private static int count(List<File> root, List<File> path, int i) {
		int count = 0;
		for (File f : root) {
			if (f.equals(path.get(i))) {
				if (f instanceof Design)
					break;
				count++;
				count += count(((Folder) f).files, path, i + 1);
				break;
			} else
				if (f instanceof Folder && ((Folder) f).collapsed)
					count++;
				else
					if (f instanceof Design)
						count++;
					else {
						// Here f is an expanded folder: its contents plus the header row.
						count += count(((Folder) f).files, fakeList, i + 1) + 1;
						if(!root.get(root.size() - 1).equals(f)) {
							count++;
						}
					}
		}
		return count;
	}
	
	/**
	 * Walks the same row rules as count and returns the entry on row i, descending when i falls
	 * inside an expanded folder's span. Separator rows and rows past the end give null; in the
	 * example above, row 3 is A's separator.
	 */
	private static File fileAtRow(List<File> root, int i) { //like search file
				int count = 0;
				for (File f : root) {
					if (count == i) {
						return f;
					} else
						if (f instanceof Folder && ((Folder) f).collapsed)
							count++;
						else
							if (f instanceof Design)
								count++;
							else {
								int folderRows = count(((Folder) f).files, fakeList, 0)+1;
								// The folder spans folderRows rows including its header; i-count-1
								// skips the header.
								if(folderRows > i-count)
									return fileAtRow(((Folder) f).files, i-count-1);
								// Past this folder; the separator row after a non-last folder is
								// counted but never returned.
								count += folderRows;
								if(!root.get(root.size() - 1).equals(f))
									count++;
							}
				}
				return null;
			}
	
	/**
	 * May be null when the cursor is on a separator row.
	 */
	private File getSelection() {
		return fileAtRow(FileSystemRoot.root, selectionY);
	}
	
	private int fileTreeHeight() {
		return count(FileSystemRoot.root, fakeList, 0);
	}
	
	public static boolean isActive() {
		return instance.active;
	}
	/**
	 * Activating adds the ESC hint and refreshes the preview and ENTER hint; deactivating leaves
	 * QuickHelp unchanged.
	 */
	public static void toggleActive() {
		instance.active = !instance.active;
		if(isActive()) {
			QuickHelp.addShortcut("ESC", "Exit Program");
			previewInWorkspace();
		}
	}

	/**
	 * Collapses each folder three list levels down, inside a folder inside a top-level folder;
	 * designs at these levels are skipped and every other entry is cast to Folder.
	 */
	public static void collapseLevel3() {
		List<File> files = FileSystemRoot.root;
		for(File f : files) {
			if(f instanceof Design) {
				continue;
			}
			for(File f1 : ((Folder)f).files) {
				if(f1 instanceof Design) {
					continue;
				}
				for(File f2 : ((Folder)f1).files) {
					if(f2 instanceof Design) {
						continue;
					}
					((Folder)f2).collapsed = true;
				}
			}
		}		
	}

	/**
	 * A design is shown in the workspace and anything else clears it; the ENTER hint names what
	 * Enter would do, and a null selection removes it.
	 */
	public static void previewInWorkspace() {
		File f = instance.getSelection();
		if(f instanceof Design) {
			Workspace.setCurrentDesign((Design) f);
		}else {
			Workspace.clear();
		}
		if(f instanceof Folder && ((Folder)f).collapsed) {
			QuickHelp.addShortcut("ENTER", "Expand Folder");
		}else if(f instanceof Folder && !((Folder)f).collapsed) {
			QuickHelp.addShortcut("ENTER", "Collapse Folder");
		}else if(f instanceof File) {
			QuickHelp.addShortcut("ENTER", "Activate Workspace");
		}else{
			QuickHelp.removeShortcut("ENTER");
		}
	}

	/**
	 * Toggles only on a real change, so toggleActive's side effects run once per activation.
	 */
	public static void setActive(boolean b) {
		if(isActive() != b)
			toggleActive();
	}

}
