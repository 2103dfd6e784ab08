/*
 * Plays a timed boot screen. Each step rebuilds the shown text from the elapsed time: a RAM
 * counter after 2.5 s, a DOS banner after 7.8 s and a boot line after 11.3 s. After 14 s it
 * switches the game state to Shell. The draw method renders the text built by the last step, plus
 * a blinking underscore cursor whose timer runs in step. Escape skips ahead only when a save state
 * exists.
 */
package intro;

import controller.data.MemorySystem;
import controller.ui.UIController;

import engine.AudioEngineSystem;
import engine.GameObject;
import engine.GameState;
import engine.InputSystem;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import utils.TestCache;

public class Intro extends UIController implements GameObject {

	/**
	 * Seconds since the intro began, summed from each step's td; every text threshold is checked
	 * against it.
	 */
	float absoluteTimer = 0;
	float cursorTimer = 0;
	boolean cursorVisible = false;
	int cursorX;
	int cursorY;
	StringBuilder sb = new StringBuilder();

	public Intro(int x, int y, int w, int h) {
		super(x, y, w, h);
		
		if(MemorySystem.saveStateExists())
			MemorySystem.loadColorOnly();
		
		cursorX = 0;
		cursorY = 0;

		AudioEngineSystem.playBootSound();

		new Thread(new Runnable() {
			public void run() {
				TestCache.get("bla");
			}
		}).start();

	}

	@Override
	public boolean step(float td) {
		// Rebuilt on every step, so the text shows only what the current elapsed time allows; draw
		// reads whatever the last step left here.
		sb = new StringBuilder();
		cursorTimer += td;

		absoluteTimer += td;
		if (absoluteTimer > 2.5f) {
			// RAM Test
			sb.append(addRam());
		}
		if (absoluteTimer > 7.8f) {
			sb.append("\n\n\nFunghisoft(R) FS-DOS(R) Version 0.1\n              (C) Funghisoft Corp 1983-1985");
			cursorY = 5;
		}
		// Runs after the banner branch, so its cursor position overrides the one set there.
		if (absoluteTimer > 11.3f) {
			sb.append("\n\n\nBooting Microhard Development Environment...");
			cursorY = 7;
			// Puts the cursor one column past the end of the boot line.
			cursorX = "Booting Microhard Development Environment...".length() + 1;
		}

		if (absoluteTimer > 14f) {
			// GOTO MAIN SHELL
			AudioEngineSystem.loopSound("noise");
			GameState.setGameState(GameState.State.Shell);
		}

		for (int i = 0; i < InputSystem.eventQueue.size(); i++) {
			KeyEvent e = InputSystem.eventQueue.get(i);
			// The boot sound is stopped first so it does not play over the looped noise once the
			// shell starts.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE && MemorySystem.saveStateExists()) {
				AudioEngineSystem.stopBootSound();
				AudioEngineSystem.loopSound("noise");
				GameState.setGameState(GameState.State.Shell);
			}

		}

		// The cursor flips visibility each time more than 0.2 s has built up.
		if (cursorTimer > .2f) {
			cursorTimer = 0;
			cursorVisible = !cursorVisible;
			return true;
		}
		return true;
	}

	private String addRam() {
		float startTime = 2.5f;
		float duration = 4.5f;
		int stepSize = 16;
		int max = 512;

		// 4.5 / (512 / 16) = 0.140625 s per step; at absoluteTimer 3.0, time is 0.5, giving
		// (int)(0.5 / 0.140625) = 3 steps, so "48 KB OK".
		float timePerStep = duration / (max / stepSize);
		float time = absoluteTimer - startTime;

		int checked = (int) (time / timePerStep);

		checked = checked * stepSize;
		// From about 7 s on, the count would pass 512 (for example 592 at 7.8 s), so it is held at
		// 512.
		if (checked > max)
			checked = max;

		return checked + " KB OK";
	}

	@Override
	public void draw(Graphics2D g) {

		drawStringWithLineBreaks(g, sb.toString(), x, y);

		if (cursorVisible) {
			drawStringWithLineBreaks(g, "_", x + cursorX, y + cursorY);
		}

	}

}
