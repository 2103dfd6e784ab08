// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

import java.util.ArrayList;
import java.util.List;

public class SteamAPI {

	private static volatile boolean running = false;
	private static final List<Runnable> callbacks = new ArrayList<Runnable>();

	public static boolean init() throws SteamException {
		running = true;
		return true;
	}

	public static boolean isSteamRunning() {
		return running;
	}

	/**
	 * Delivers, in order, the callbacks queued before this call; those queued meanwhile wait for
	 * the next call.
	 */
	public static void runCallbacks() {
		List<Runnable> due;
		synchronized (callbacks) {
			due = new ArrayList<Runnable>(callbacks);
			callbacks.clear();
		}
		for (Runnable r : due)
			r.run();
	}

	public static void shutdown() {
		running = false;
	}

	static void queue(Runnable callback) {
		synchronized (callbacks) {
			callbacks.add(callback);
		}
	}
}
