/*
 * Base for panels laid out on a character grid, holding position and size in cells, an active flag
 * and a tab list with a selected index. Drawing helpers turn cell coordinates into pixels through
 * GraphicsSystem.charW and charH. drawFrame paints a bordered box with a centred title, and
 * drawTabRow paints the tab strip on row y+4 with an underline on row y+5. Each tab change updates
 * the selected index and then switches the CodeEditor, Options and Statistics panes to match the
 * selected tab's name.
 */
package controller.ui;

import engine.GraphicsSystem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class UIController {

	/**
	 * Package-private so subclasses and their static setActive methods can toggle it.
	 */
	boolean active = false;
	
	/**
	 * Measured in character cells, not pixels.
	 */
	public int x;
	public int y;
	public int w;
	public int h;
	
	public List<String> tabs = new ArrayList<String>();
	int activeTabElement = 0;
	
	
	public UIController(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
	
	public void drawFrame(boolean active, String title, Graphics2D g) {
		drawFrame(active, title,g,x,y,w,h);
	}
	
	protected void drawFrame(boolean active, String title, Graphics2D g, int x, int y, int w, int h) {
		
		if(active) g.setColor(GraphicsSystem.BRIGHT);
		else g.setColor(GraphicsSystem.MEDIUM);
		
		
		StringBuilder sb = new StringBuilder();
		// Rows are top border, title row, separator, h-4 blank rows and bottom border, h rows in
		// all.
		append(sb.append('+'), '-', w-2).append("+\n");
		append(sb.append('|'), ' ', w-2).append("|\n");
		append(sb.append('+'), '-', w-2).append("+\n");
		
		for(int i=0; i<h-4; i++)
			append(sb.append('|'), ' ', w-2).append("|\n");
		
		append(sb.append('+'), '-', w-2).append("+\n");
		drawStringWithLineBreaks(g, sb.toString(), x, y);
			
		g.drawString(title, (x+ (w/2) - (title.length()/2) ) * GraphicsSystem.charW, (y+2) * GraphicsSystem.charH);
		
	}
	
	public static void drawStringWithLineBreaks(Graphics2D g, String string, int x, int y) {
		String[] lines = string.split("\n");
		for(int i=0; i<lines.length;i++)
			g.drawString(lines[i], x * GraphicsSystem.charW, (y+1 + i) * GraphicsSystem.charH);
	}
	
	protected StringBuilder append(StringBuilder sb, char c, int n) {
		// A zero or negative n appends nothing.
		for(int i=0;i<n; i++)
			sb.append(c);
		return sb;
	}	
		
	public void drawTabRow(Graphics2D g) {
		g.setColor(GraphicsSystem.MEDIUM);
		int ix = x+1;
		int activeXStart = 0;
		int activeXEnd = 0;
		
		//draw the tabs
		for(int i=0; i<tabs.size(); i++) {
			String s;
			
			// The tab just before the active one drops its trailing backslash so that the active
			// tab's "/" forms the shared border: tabs A, B, C with B active give " A ", "/ B \"
			// and " C \".
			if(activeTabElement == i && i == 0)
				s = " " + tabs.get(i) + " \\";
			else if(activeTabElement == i && i > 0)
				s = "/ " + tabs.get(i) + " \\";
			else if(activeTabElement == i+1)
				s = " " + tabs.get(i) + " ";
			else
				s = " " + tabs.get(i) + " \\";
			
			if(activeTabElement == i) {
				activeXStart = ix;
				// Records the active tab's columns so the underline can leave a gap under it.
				activeXEnd = ix+s.length();
				if(active) {//highlight the tab
					g.setColor(GraphicsSystem.BRIGHT);
					
					// Fills the label cells on the row above the text row, leaving out the border
					// characters.
					g.fillRect(
						(activeXStart+1+(i==0?0:1)) * GraphicsSystem.charW, 
						(y+3) * GraphicsSystem.charH + GraphicsSystem.charOff, 
						(s.length()-3 - (i==0?0:1)) * GraphicsSystem.charW, 
						GraphicsSystem.charH
					);
					//left border
					g.drawString(s.substring(0, 1), (ix) * GraphicsSystem.charW, (y+4) * GraphicsSystem.charH);
					g.drawString("\\", (ix+s.length()-1) * GraphicsSystem.charW, (y+4) * GraphicsSystem.charH);
					
					//text
					g.setColor(Color.BLACK);
					g.drawString(s.substring(1, s.length()-2), (ix+1) * GraphicsSystem.charW, (y+4) * GraphicsSystem.charH);
					
					g.setColor(GraphicsSystem.MEDIUM);
				}else{//tab not active, but currently viewed
					g.setColor(GraphicsSystem.BRIGHT);
					g.drawString(s, ix * GraphicsSystem.charW, (y+4) * GraphicsSystem.charH);
					g.setColor(GraphicsSystem.MEDIUM);
				}
			}else //not viewed nor active
				g.drawString(s, ix * GraphicsSystem.charW, (y+4) * GraphicsSystem.charH);
			
			ix += s.length();
		}
		g.setColor(GraphicsSystem.BRIGHT);
		
		StringBuilder sb = new StringBuilder();
		// Dashes before the active tab, spaces beneath it and dashes after it, w-2 characters in
		// all.
		append(sb, '-', activeXStart-(x+1));
		append(sb, ' ', activeXEnd-activeXStart);
		append(sb, '-', x+1+w-2-activeXEnd);
		g.drawString(sb.toString(), (x+1) * GraphicsSystem.charW, (y+5) * GraphicsSystem.charH);
	}
	
	public void prevTab() {
		// Wraps from the first tab to the last.
		activeTabElement = activeTabElement-1 < 0 ? tabs.size()-1 : activeTabElement-1;
		updateTabPaneStatus();
	}
	
	public void nextTab() {
		if(tabs.size()>0) {
			// Wraps from the last tab to the first; an empty list leaves everything unchanged.
			activeTabElement = (activeTabElement+1) % tabs.size();
			updateTabPaneStatus();
		}
	}
	
	public String getActiveTab() {
		return tabs.size() > 0 ? tabs.get(activeTabElement) : "";
	}
	
	public void setActiveTab(String string) {
		// An unknown name leaves the selection as it is and does not update the panes.
		for(int i=0; i<tabs.size(); i++)
			if(tabs.get(i).equals(string)) {
				activeTabElement = i;
				updateTabPaneStatus();
				return;
			}
	}
	
	private void updateTabPaneStatus() {
		// Closes autocomplete and restores the ESC hint before switching panes.
		if(CodeEditor.autoCompleteActive) {
			CodeEditor.toggleAutoCompleteActive();
			QuickHelp.addShortcut("ESC", "Activate Explorer");
		}
		// Both "Design" and "Working Design" activate the editor; each pane is active only while
		// its tab is selected.
		CodeEditor.setActive(getActiveTab().equals("Design") || getActiveTab().equals("Working Design"));
		Options.setActive(getActiveTab().equals("Options"));
		Statistics.setActive(getActiveTab().equals("Statistics"));
	}
}
