/*
 * Settings panel with four rows, sound, color mode, display mode and game reset, moved through
 * with up and down and changed with left and right. It reacts only while it and the workspace are
 * both active and no dialog is open. The settings are static and are pushed to AudioEngineSystem
 * or GraphicsSystem as they change, and draw shows each row as boxed buttons with the current
 * choice lit.
 */
package controller.ui;

import controller.data.MemorySystem;

import engine.AudioEngineSystem;
import engine.GameObject;
import engine.GraphicsSystem;
import engine.InputSystem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.Arrays;

public class Options extends UIController implements GameObject{

	/**
	 * Current settings read back when drawing; colorMode and dispMode take values 0 to 2.
	 */
	public static boolean soundMute = false;
	public static int colorMode = 0;
	public static int dispMode = 0;
	private static Options instance;
	/**
	 * Focused row: 0 sound, 1 color, 2 display, 3 reset.
	 */
	private static int selectionY = 0;
	
	public Options(int x, int y, int w, int h) {
		super(x,y,w,h);
		instance = this;
	}
	
	public static void setActive(boolean b) {
		instance.active = b;
	}

	@Override
	public boolean step(float td) {
		if(!active || !Workspace.isActive())
			return false;
		if(!GlobalUIController.dialogs.isEmpty())
			return false;
		boolean draw = false;
		for(KeyEvent e : InputSystem.eventQueue) {
			if(e.getKeyCode() == KeyEvent.VK_LEFT) {
				// Left steps the value back with wrap-around, so colorMode 0 becomes 2; on the
				// sound row either arrow just toggles, and on the reset row nothing changes.
				if(selectionY == 0)
					toggleSoundMute();
				else
					if(selectionY == 1)
						setColorMode((colorMode == 0) ? 2 : colorMode - 1);
					else
						if(selectionY == 2)
							setDispMode((dispMode == 0) ? 2 : dispMode - 1);
				draw = true;
			}else if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
				// Right steps forward modulo 3, so 2 wraps to 0.
				if(selectionY == 0) 
					toggleSoundMute();
				else
					if(selectionY == 1)
						setColorMode((colorMode + 1) % 3);
					else
						if(selectionY == 2)
							setDispMode((dispMode + 1) % 3);
				draw = true;
			}else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
				// Four rows, so down from 3 returns to 0 and up from 0 goes to 3.
				selectionY = (selectionY + 1) % 4;
				draw = true;
			}else if(e.getKeyCode() == KeyEvent.VK_UP) {
				selectionY = (selectionY == 0) ? 3 : selectionY - 1;
				draw = true;
			}else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
				if(selectionY == 3) {
					// NO is preselected; YES resets the stored progress, puts the cursor back on
					// the sound row, refreshes the explorer preview, returns focus to the explorer
					// and then shows a confirmation.
					Dialog d = new Dialog("RESET GAME", "Are you sure you want to reset the game? All progress will be lost!", Arrays.asList("YES","NO"), new Dialog.OnDialogListener() {
						@Override
						public void onFinish(int buttonIndex) {
							if(buttonIndex == 0) {
								selectionY = 0;
								MemorySystem.reset();
								FileExplorer.previewInWorkspace();
								GlobalUIController.switchToExplorer();
								GlobalUIController.createDialog("RESET GAME", "The game has been reset!");
							}
						}
					});
					d.buttonIndex = 1;
					GlobalUIController.createDialog(d);
				}
				draw = true;
			}
		}
		return draw;
	}

	
	/**
	 * Asks GraphicsSystem for the mode, then sets dispMode from its fullScreen and borderless
	 * flags, so the stored value matches the real window state even if a switch does not happen or
	 * the argument is outside 0 to 2.
	 */
	public static void setDispMode(int dispMode) {
		if(dispMode == 0)
			GraphicsSystem.switchToFullscreen();
		else
			if(dispMode == 1)
				GraphicsSystem.switchToBorderless();
			else
				if(dispMode == 2)
					GraphicsSystem.switchToWindow();
		if(GraphicsSystem.fullScreen && !GraphicsSystem.borderless)
			Options.dispMode = 0;
		else if(GraphicsSystem.fullScreen && GraphicsSystem.borderless)
			Options.dispMode = 1;
		else if(!GraphicsSystem.fullScreen)
			Options.dispMode = 2;
	}

	public static void setColorMode(int colorMode) {
		Options.colorMode = colorMode;
		GraphicsSystem.setColorMode(colorMode);
	}
	
	private void toggleSoundMute() {
		soundMute = !soundMute;
		AudioEngineSystem.setMute(soundMute);
	}

	@Override
	public void draw(Graphics2D g) {
		if(!active)
			return;
		// Rows sit four text rows apart; each label is drawn one row lower to line up with the
		// middle line of the three-line buttons.
		int ix = x+1, iy = y+1;
		g.setColor(GraphicsSystem.BRIGHT);
		drawStringWithLineBreaks(g, "Sound: ", ix, iy+1);
		drawButton(g, "ON",           ix+12,         iy, !soundMute, selectionY == 0);
		drawButton(g, "OFF",          ix+12+7,       iy,  soundMute, selectionY == 0);
		iy += 4;
		drawStringWithLineBreaks(g, "Color: ", ix, iy+1);
		drawButton(g, "OFF",          ix+12,         iy, colorMode == 0, selectionY == 1);
		drawButton(g, "MODE 1",       ix+12+8,       iy, colorMode == 1, selectionY == 1);
		drawButton(g, "MODE 2",       ix+12+8+11,    iy, colorMode == 2, selectionY == 1);
		iy += 4;
		drawStringWithLineBreaks(g, "Display: ", ix,  iy+1);
		drawButton(g, "FULLSCREEN",   ix+12,         iy, GraphicsSystem.fullScreen && !GraphicsSystem.borderless, selectionY == 2);
		drawButton(g, "BORDERLESS",   ix+12+8+7,     iy, GraphicsSystem.fullScreen && GraphicsSystem.borderless, selectionY == 2);
		drawButton(g, "WINDOW",       ix+12+8+7+11+4,iy,!GraphicsSystem.fullScreen, selectionY == 2);
		iy += 4;
		drawStringWithLineBreaks(g, "Reset: ", ix, iy+1);
		drawButton(g, "PRESS ENTER",  ix+12,             iy, true, selectionY == 3);
		iy += 4;
	}
	
	/**
	 * Draws a three-line box s.length()+4 dashes wide with s on the middle line. The active
	 * argument is the button's own chosen state: the chosen button on the focused row gets a
	 * bright bar with black text while the workspace is active, and unchosen buttons have their
	 * middle line blacked out and the text drawn dark.
	 */
	private void drawButton(Graphics2D g, String s, int x, int y, boolean active, boolean highlight) {
		StringBuilder sb = new StringBuilder();
		append(sb, '-', s.length() + 4).append("\n")
		.append("| ").append(s).append(" |").append("\n");
		append(sb, '-', s.length() + 4);
		drawStringWithLineBreaks(g, sb.toString(), x, y);
		if(highlight && active && Workspace.isActive()) {
			// The fill uses the current color, which draw and both branches leave as BRIGHT.
			g.fillRect((x+1)*GraphicsSystem.charW, (y+1)*GraphicsSystem.charH + GraphicsSystem.charOff, GraphicsSystem.charW*(s.length()+2), GraphicsSystem.charH);
			g.setColor(Color.BLACK);
			g.drawString(s, (x + 2) * GraphicsSystem.charW, (y + 2) * GraphicsSystem.charH);
			g.setColor(GraphicsSystem.BRIGHT);
		}
		if(!active) {
			g.setColor(Color.BLACK);
			g.fillRect((x+1)*GraphicsSystem.charW, (y+1)*GraphicsSystem.charH + GraphicsSystem.charOff, GraphicsSystem.charW*(s.length()+2), GraphicsSystem.charH);
			g.setColor(GraphicsSystem.DARK);
			g.drawString(s, (x + 2) * GraphicsSystem.charW, (y + 2) * GraphicsSystem.charH);
			g.setColor(GraphicsSystem.BRIGHT);
		}
	}

	/**
	 * Sets the mute state directly, unlike the private toggle used by the arrow keys.
	 */
	public static void setSoundMute(boolean s) {
		soundMute = s;
		AudioEngineSystem.setMute(s);
	}
	
}
