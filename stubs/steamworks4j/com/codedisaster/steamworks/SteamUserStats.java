// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.Logger;

/**
 * Achievements and leaderboards live in memory for the run. Calls may come from any thread; the
 * answers wait for SteamAPI.runCallbacks.
 */
public class SteamUserStats {

	public enum LeaderboardDataRequest {
		Global, Friends
	}

	public enum LeaderboardUploadScoreMethod {
		ForceUpdate
	}

	private static final Set<String> achievements = new LinkedHashSet<String>();
	private static final Set<String> unstored = new LinkedHashSet<String>();
	/** board name -> user -> score */
	private static final Map<String, Map<SteamID, Integer>> boards = new HashMap<String, Map<SteamID, Integer>>();

	private final SteamUserStatsCallback callback;

	public SteamUserStats(SteamUserStatsCallback callback) {
		this.callback = callback;
	}

	public boolean requestCurrentStats() {
		return true;
	}

	public boolean setAchievement(String name) {
		synchronized (achievements) {
			if (achievements.add(name))
				unstored.add(name);
		}
		return true;
	}

	/**
	 * Logs each achievement set since the last call, one line each.
	 */
	public boolean storeStats() {
		synchronized (achievements) {
			for (String name : unstored)
				Logger.log("Achievement unlocked: " + name);
			unstored.clear();
		}
		return true;
	}

	public void findLeaderboard(String name) {
		synchronized (boards) {
			if (!boards.containsKey(name))
				boards.put(name, new HashMap<SteamID, Integer>());
		}
		final SteamLeaderboardHandle leaderboard = new SteamLeaderboardHandle(name);
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onLeaderboardFindResult(leaderboard, true);
			}
		});
	}

	/**
	 * Stores the local user's score, replacing the one before.
	 */
	public void uploadLeaderboardScore(SteamLeaderboardHandle leaderboard, LeaderboardUploadScoreMethod method,
			int score, int[] scoreDetails) {
		synchronized (boards) {
			boards.get(leaderboard.name).put(SteamID.LOCAL_USER, score);
		}
	}

	/**
	 * Answers with the entries ranked rangeStart to rangeEnd (from 1, inclusive), lowest score
	 * first. The local user is the only user, so Friends lists the same entries as Global.
	 */
	public void downloadLeaderboardEntries(final SteamLeaderboardHandle leaderboard, LeaderboardDataRequest request,
			int rangeStart, int rangeEnd) {
		List<SteamLeaderboardEntry> ranked = new ArrayList<SteamLeaderboardEntry>();
		synchronized (boards) {
			for (Map.Entry<SteamID, Integer> e : boards.get(leaderboard.name).entrySet()) {
				SteamLeaderboardEntry entry = new SteamLeaderboardEntry();
				entry.steamIDUser = e.getKey();
				entry.score = e.getValue();
				ranked.add(entry);
			}
		}
		ranked.sort((a, b) -> Integer.compare(a.score, b.score));
		int from = Math.min(Math.max(rangeStart, 1) - 1, ranked.size());
		int to = Math.max(from, Math.min(rangeEnd, ranked.size()));
		final SteamLeaderboardEntriesHandle entries = new SteamLeaderboardEntriesHandle(ranked.subList(from, to));
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onLeaderboardScoresDownloaded(leaderboard, entries, entries.entries.size());
			}
		});
	}

	/**
	 * Fills the entry at index of a download.
	 * @return false, leaving the entry as it was, for an index out of range
	 */
	public boolean getDownloadedLeaderboardEntry(SteamLeaderboardEntriesHandle entries, int index,
			SteamLeaderboardEntry entry, int[] details) {
		if (index < 0 || index >= entries.entries.size())
			return false;
		entry.steamIDUser = entries.entries.get(index).steamIDUser;
		entry.score = entries.entries.get(index).score;
		return true;
	}
}
