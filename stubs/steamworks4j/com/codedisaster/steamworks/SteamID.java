// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

/**
 * A user; the local user is the only one.
 */
public class SteamID {

	static final SteamID LOCAL_USER = new SteamID();
}
