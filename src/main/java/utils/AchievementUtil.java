/*
 * Names the game's achievements as string constants and reports them through the Steamworks
 * user-stats interface. init builds the one SteamUserStats object with a callback that ignores
 * every result, then asks for the player's current stats. complete sets one achievement and stores
 * the stats at once. The static userStats links the two, so complete does nothing until init has
 * run.
 */
package utils;

import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamLeaderboardEntriesHandle;
import com.codedisaster.steamworks.SteamLeaderboardHandle;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUserStats;
import com.codedisaster.steamworks.SteamUserStatsCallback;

/**
 * Sets Steam achievements at the game's milestones; does nothing while Steam is not running.
 */
public class AchievementUtil {

	/**
	 * Each constant is passed to complete as an achievement name, and its value equals its field
	 * name.
	 */
	public static final String FIRST_DESIGN = "FIRST_DESIGN";
	public static final String TED = "TED";
	public static final String BASIC_LOGIC = "BASIC_LOGIC";
	public static final String ADVANCED_LOGIC = "ADVANCED_LOGIC";
	public static final String ALU = "ALU";
	public static final String MEMORY = "MEMORY";
	public static final String CPU = "CPU";

	/**
	 * Stays null until init runs, and complete checks it, so calls made before init are dropped.
	 */
	private static SteamUserStats userStats = null;

	/**
	 * Called once Steam is initialized; the stats must be requested before achievements can be set.
	 */
	public static void init() {
		// Every handler below is empty, so no request or store result is checked.
		userStats = new SteamUserStats(new SteamUserStatsCallback() {
			public void onUserStatsReceived(long gameId, SteamID steamIDUser, SteamResult result) {
			}

			public void onUserStatsStored(long gameId, SteamResult result) {
			}

			public void onUserStatsUnloaded(SteamID steamIDUser) {
			}

			public void onUserAchievementStored(long gameId, boolean isGroupAchievement, String achievementName,
					int curProgress, int maxProgress) {
			}

			public void onGlobalStatsReceived(long gameId, SteamResult result) {
			}

			@Override
			public void onLeaderboardFindResult(SteamLeaderboardHandle leaderboard, boolean found) {
			}

			@Override
			public void onLeaderboardScoresDownloaded(SteamLeaderboardHandle leaderboard,
					SteamLeaderboardEntriesHandle entries, int numEntries) {
			}

			@Override
			public void onLeaderboardScoreUploaded(boolean success, SteamLeaderboardHandle leaderboard, int score,
					boolean scoreChanged, int globalRankNew, int globalRankPrevious) {
			}
		});
		userStats.requestCurrentStats();
	}

	public static void complete(String achievement) {
		// Both guards must pass: init has run and Steam is still running at the moment of the
		// call.
		if (userStats == null || !SteamAPI.isSteamRunning())
			return;
		userStats.setAchievement(achievement);
		// Stored on every call, so each achievement is committed by itself rather than batched
		// with later ones.
		userStats.storeStats();
	}
}
