/*
 * Handles the keys that work in every mode, Escape and Alt+Enter, and owns the dialog list and the
 * focus switch between the file explorer and the workspace. While any dialog is listed, step
 * ignores input, as FileExplorer and Options do, so the dialogs get the keys alone. New dialogs go
 * both into the list and into GameState as game objects.
 */
package controller.ui;

import com.codedisaster.steamworks.SteamAPI;

import controller.data.MemorySystem;

import engine.GameObject;
import engine.GameState;
import engine.GraphicsSystem;
import engine.InputSystem;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobalUIController implements GameObject{

	public static List<Dialog> dialogs = new ArrayList<>();

	/**
	 * Starts with the explorer focused; FileExplorer and QuickHelp must already exist, since
	 * toggleActive uses their instances.
	 */
	public GlobalUIController() {
		FileExplorer.toggleActive();
	}

	@Override
	public boolean step(float td) {
		//dialog catch events
		if(!dialogs.isEmpty())
			return false;
		boolean redraw = false;
		for (int i = 0; i < InputSystem.eventQueue.size(); i++) {//read events
			KeyEvent e = InputSystem.eventQueue.get(i);
			// In the workspace, Escape first closes an open code-editor autocomplete and only then
			// returns to the explorer; in the explorer it asks whether to quit.
			if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				redraw = true;
				if(Workspace.isActive()) {
					if(CodeEditor.isActive() && CodeEditor.autoCompleteActive) {
						CodeEditor.toggleAutoCompleteActive();
					}else
						switchToExplorer();
				}else {
					Dialog d = new Dialog("EXIT MICROHARD DEVELOPMENT ENVIRONMENT", "Are you sure you want to quit Microhard Development Environment?", Arrays.asList("YES","NO"), new Dialog.OnDialogListener() {
						@Override
						public void onFinish(int buttonIndex) {
							if(buttonIndex == 0) {
								MemorySystem.save();
								if(SteamAPI.isSteamRunning())
									SteamAPI.shutdown();
								System.exit(0);								
							}
						}
					});
					// Index 1 is NO, so the quit dialog opens with NO selected.
					d.buttonIndex = 1;
					createDialog(d);
				}
			}else if(e.getKeyCode() == KeyEvent.VK_ENTER && e.isAltDown()) {
				if(GraphicsSystem.fullScreen)
					GraphicsSystem.switchToWindow();
				else
					if(GraphicsSystem.borderless)
						GraphicsSystem.switchToBorderless();
					else
						GraphicsSystem.switchToFullscreen();
				redraw = true;
			}
		}
		return redraw;
	}
	
	/**
	 * Toggles rather than sets, so it expects the explorer active and the workspace inactive when
	 * called.
	 */
	public static void switchToWorkspace() {
		QuickHelp.clear();
		Workspace.toggleActive();
		FileExplorer.toggleActive();
	}
	
	public static void switchToExplorer() {
		QuickHelp.clear();
		Workspace.setActive(false);
		FileExplorer.setActive(true);
	}

	@Override
	public void draw(Graphics2D g) {
		
	}
	
	public static void createDialog(Dialog dialog) {
		dialogs.add(dialog);
		GameState.addGameObject(dialog);
	}
	
	/**
	 * Once the list is empty again, the panels resume reading input.
	 */
	public static synchronized void closeDialog(Dialog dialog) {
		dialogs.remove(dialog);
	}

	public static void createDialog(String title, String content) { //simple "ok" dialog
		Dialog d = new Dialog(title, content, Arrays.asList("OK"), null);
		dialogs.add(d);
		GameState.addGameObject(d);
	}
	
	/**
	 * The most recently added dialog is the top one; null when none is open.
	 */
	public static Dialog getTopDialog() {
		if(dialogs.size() > 0)
			return dialogs.get(dialogs.size()-1);
		return null;
	}

}
