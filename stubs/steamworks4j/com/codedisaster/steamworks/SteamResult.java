// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

/**
 * Only a parameter type of callbacks the stand-in never makes.
 */
public enum SteamResult {
}
