/*
 * Builds and shows a scrollable text table of circuit results, with one row per known circuit type
 * that has an entry in DesignRepo.statsMap, grouped into four titled sections. Each row gives the
 * NAND count from DesignRepo and the friend and global top scores from ScoreUtil. step() asks
 * ScoreUtil to refresh every 10 seconds, rebuilds the row lines when ScoreUtil flags new data or
 * on the first step after activation, and moves the scroll offset on key presses. draw() paints
 * the fixed header, the window of rows starting at offset, and a scroll bar. The static instance
 * lets setActive reach the most recently constructed panel.
 */
package controller.ui;

import controller.data.DesignRepo;

import engine.GameObject;
import engine.GraphicsSystem;
import engine.InputSystem;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import utils.ScoreUtil;

public class Statistics extends UIController implements GameObject {

	/**
	 * Set by the constructor, so a Statistics must be constructed before setActive is called.
	 */
	private static Statistics instance;
	/**
	 * List order fixes row order within a section; names missing from DesignRepo.statsMap are
	 * skipped when rows are built.
	 */
	private static List<String> logicCircuits   = Arrays.asList("NAND", "NAND4B", "NAND16B", "NOT", "NOT4B", "NOT16B", "AND", "AND4B", "AND16B", "OR", "OR4B", "OR16B", "OR4W", "OR16W", "XOR", "XOR4B", "XOR16B");
	private static List<String> advancedCircuits= Arrays.asList("MUX", "MUX4B", "MUX16B", "MUX4W16B", "DEMUX", "DEMUX4W", "HALFADDER", "FULLADDER", "ADDER4B", "ADDER16B", "ALU4B", "ALU16B");
	private static List<String> memoryCircuits  = Arrays.asList("DFF", "REGISTER", "REGISTER4B", "REGISTER16B", "RAM4W16B", "RAM64KW16B", "COUNTER4B", "COUNTER16B");
	private static List<String> cpuCircuits     = Arrays.asList("DECODER", "CPU");
	
	/**
	 * Index of the first content line shown; the key handling keeps it at or above 0.
	 */
	private int offset = 0;
	/**
	 * Stays null until the first rebuild, and draw skips the table body while it is null.
	 */
	private String[] content = null;
	/**
	 * Number of visible content rows, two less than the panel height (h=20 gives 18).
	 */
	int height;

	
	private String header;
	
	// Initialization
	// ---

	public Statistics(int x, int y, int w, int h) {
		super(x , y, w, h);
		
		instance = this;
		height = h-2;
		
		StringBuilder sb = new StringBuilder();
		
		// The 20 and 20-wide column headers end in the same columns as the right-aligned values of
		// buildStatLine, because rows are drawn one column to the right: 18+15 ends at 33, shifted
		// to 34, which matches 20 plus the 14-character header.
		append(sb, ' ', 20).append("Your Top Score");
		sb.append("  Top Score (Friend)");
		sb.append("  Top Score (Global)").append("\n");
		
		append(sb, ' ', 20).append("--------------");
		sb.append("  ------------------");
		sb.append("  ------------------").append("\n\n");
		
		header = sb.toString();
	}
	
	public static void setActive(boolean isActive){
		Statistics.instance.active = isActive;
	}
	
	/**
	 * Forces a rebuild on the first active step even when ScoreUtil has not flagged an update.
	 */
	private boolean firstRun = true;
	
	// Engine
	// ----
	
	@Override
	public boolean step(float td) {
		// Resetting firstRun here means each reactivation rebuilds the rows.
		if(!active) {firstRun = true; return false;}
		
		boolean draw = false;
		
		if(ScoreUtil.updateAvailable) {
			// The flag is cleared on read, so one update causes one rebuild.
			ScoreUtil.updateAvailable = false;
			draw = true;
		}
		
		// lastUpdate starts at 0, so the first active step requests scores at once; after that,
		// requests go out at most every 10000 ms.
		if(System.currentTimeMillis() - lastUpdate > 10000) {
			lastUpdate = System.currentTimeMillis();
			ScoreUtil.updateAllScores();
		}
		
		if(draw || firstRun) {
			firstRun = false;
			
			StringBuilder sb = new StringBuilder();
			sb = buildSection("Logic Circuits", logicCircuits, sb);
			sb = buildSection("Advanced Circuits", advancedCircuits, sb);
			sb = buildSection("Memory Circuits", memoryCircuits, sb);
			sb = buildSection("CPU Circuits", cpuCircuits, sb);
			
			content = sb.toString().split("\n");
		}

		// Keys are handled only when no dialog is open and the workspace is active.
		if(GlobalUIController.dialogs.isEmpty() && Workspace.isActive()) {
			for(KeyEvent e : InputSystem.eventQueue){
				// getKeyChar is compared with VK_TAB because both equal the tab character, 9.
				if(e.getKeyChar() == KeyEvent.VK_TAB && !e.isShiftDown() && !e.isControlDown()) {
					nextTab();
					draw = true;
				}else if(e.getKeyCode() == KeyEvent.VK_UP) {
					offset = offset == 0? 0 : offset-1;
					draw = true;
				}else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
					if(content == null) continue;
					// Scrolls down only while a row lies beyond the visible window.
					if(offset+height < content.length)
						offset+=1;
					draw = true;
				}else if(e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
					offset = offset <= height ? 0 : offset-height;
					draw = true;
				}else if(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
					if(content == null) continue;
					// Jumps a full page if another full page follows, otherwise to the last page:
					// length 50, height 18, offset 20 gives 20+36=56, not below 50, so offset
					// becomes 32.
					if(offset+height*2 < content.length)
						offset+= height;
					else
						offset = content.length - height;
					// Content shorter than height would make offset negative, so it is clamped to
					// 0.
					if(offset<0) offset=0;
					draw = true;
				}
			}
		}
		// True asks the engine to redraw.
		return draw;
	}
	
	private long lastUpdate = 0;
	
	@Override
	public void draw(Graphics2D g) {
		if(!super.active) return;
		g.setColor(GraphicsSystem.BRIGHT);
		
		String[] headerLines = header.split("\n");
		// split drops trailing empty strings, so the header's blank line is not counted and
		// headerSize is 2.
		int headerSize = headerLines.length;
		drawStringWithLineBreaks(g, header, x, y);
		
		if(content != null) {
			StringBuilder sb = new StringBuilder();
			for(int i=offset; i<offset+height && i<content.length;i++)
				sb.append(content[i]).append('\n');
			
			drawStringWithLineBreaks(g, sb.toString(), x+1, y+headerSize);
			
			if(content.length>height) {
				// Scales offset and height to the viewport: height 18, offset 9, 54 lines gives
				// offset 3 and a bar of 18*18/54+1=7 rows.
				int scrollBarOffset = height * offset / content.length;
				int scrollBarHeight = height*height / content.length + 1;
				
				String scrollBar = "";
				// Stops the bar at the bottom of the viewport.
				for(int i=0; i<scrollBarHeight && (scrollBarOffset+i)<height; i++)
					scrollBar += "|\n";
				
				drawStringWithLineBreaks(g, scrollBar, x+w-2, y+headerSize+scrollBarOffset);
			}
		}	
		
	}
	
	// Internal
	// ----
	
	private StringBuilder buildSection(String title, List<String> circuits, StringBuilder sb) {
		boolean sectionEmpty = true;
		
		for(String s : circuits)
			if(DesignRepo.statsMap.containsKey(s)){
				sectionEmpty = false;
				break;
			}
		// A section where none of the names has an entry adds no title.
		if(sectionEmpty) return sb;
		
		// The title is underlined with as many dashes as it has characters.
		append(sb.append(title+"\n"), '-', title.length()).append('\n');
		
		for(String s : circuits) {
			if(DesignRepo.statsMap.containsKey(s))
				sb = buildStatLine(sb,s);				
		}
		
		sb.append('\n');
		
		return sb;
	}

	private StringBuilder buildStatLine(StringBuilder sb, String deviceType) {
		// Pads the indented name to 18 columns; a longer name gets no padding because the loop
		// runs zero times.
		append(sb.append("  "+deviceType), ' ', 18-("  "+deviceType).length());//2 chars
		
		//nand count
		String count = DesignRepo.getNandCount(deviceType)+"";
		// Right-aligns the NAND count in 15 columns.
		append(sb, ' ', 15 - count.length()).append(count);
		
		//read friend top score
		ScoreUtil.Score score = ScoreUtil.getScore(deviceType, true);
		count = score.getScore();
		String name = score.getName();
		if(!name.isEmpty()) {
			// Truncates the name so that "(name) " plus the score fits in 18 characters; a score
			// of "120" allows up to 12 name characters.
			name = "("+name.substring(0, Math.min(name.length(), 18-count.length() - 3))+") ";
		}
		String composed = name + count;
		// Right-aligns in 20 columns, which leaves at least two spaces before the column.
		append(sb, ' ', 20 - composed.length()).append(composed);

		//read global top score
		score = ScoreUtil.getScore(deviceType, false);
		count = score.getScore();
		name = score.getName();
		if(!name.isEmpty()) {
			name = "("+name.substring(0, Math.min(name.length(), 18-count.length() - 3))+") ";
		}
		composed = name + count;
		// Global score uses the same layout and ends the row.
		append(sb, ' ', 20 - composed.length()).append(composed).append("\n");
		
		return sb;
	}
}
