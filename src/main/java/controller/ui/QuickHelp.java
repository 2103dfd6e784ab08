/*
 * Panel listing key hints that other controllers add, replace and remove through static methods on
 * the single instance; the TreeMap keeps keys sorted with one description per key.
 */
package controller.ui;

import engine.GameObject;
import engine.GraphicsSystem;

import java.awt.Graphics2D;
import java.util.Map;
import java.util.TreeMap;

public class QuickHelp extends UIController implements GameObject{

	Map<String, String> shortcuts = new TreeMap<>();
	private static QuickHelp instance;
	
	public QuickHelp(int x, int y, int w, int h) {
		super(x,y,w,h);
		instance = this;
	}

	@Override
	public boolean step(float td) {
		return false;
	}

	@Override
	public void draw(Graphics2D g) {
		drawFrame(false, "QUICK HELP", g);
		int ix = x+2, iy = y+4;
		// Descriptions start at a fixed column as wide as the text CTRL + SPACE, and continuation
		// lines are indented three spaces to sit under the text after the dash.
		for(Map.Entry<String, String> e : instance.shortcuts.entrySet()) {
			String key = e.getKey();
			g.drawString(key, GraphicsSystem.charW*(ix), iy*GraphicsSystem.charH);
			drawStringWithLineBreaks(g, (" - "+ e.getValue()).replaceAll("\n", "\n   "), ix + "CTRL + SPACE".length(), iy - 1);
			iy += (e.getValue().contains("\n")) ? 2 : 1;//multi-line descriptions take two rows
		}
	}

	public static void addShortcut(String key, String value) {
		instance.shortcuts.put(key, value);
	}
	
	public static void removeShortcut(String key) {
		instance.shortcuts.remove(key);
	}

	public static void clear() {
		instance.shortcuts.clear();
	}

}
