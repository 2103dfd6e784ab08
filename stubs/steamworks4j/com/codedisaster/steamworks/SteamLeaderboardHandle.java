// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

public class SteamLeaderboardHandle {

	final String name;

	SteamLeaderboardHandle(String name) {
		this.name = name;
	}
}
