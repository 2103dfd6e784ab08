// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

public class SteamLeaderboardEntry {

	SteamID steamIDUser;
	int score;

	public SteamID getSteamIDUser() {
		return steamIDUser;
	}

	public int getScore() {
		return score;
	}
}
