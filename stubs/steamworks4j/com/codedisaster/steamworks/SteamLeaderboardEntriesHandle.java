// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

import java.util.List;

/**
 * The entries of one download, best first.
 */
public class SteamLeaderboardEntriesHandle {

	final List<SteamLeaderboardEntry> entries;

	SteamLeaderboardEntriesHandle(List<SteamLeaderboardEntry> entries) {
		this.entries = entries;
	}
}
