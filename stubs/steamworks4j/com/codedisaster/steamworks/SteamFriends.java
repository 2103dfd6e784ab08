// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

public class SteamFriends {

	public enum PersonaChange {
		Name
	}

	/**
	 * The local user's name: the system property steam.user, or else the OS user name.
	 */
	static final String LOCAL_NAME = System.getProperty("steam.user", System.getProperty("user.name"));

	private final SteamFriendsCallback callback;

	public SteamFriends(SteamFriendsCallback callback) {
		this.callback = callback;
	}

	/**
	 * @return the user's name, empty for an unknown user
	 */
	public String getFriendPersonaName(SteamID steamIDFriend) {
		return steamIDFriend == SteamID.LOCAL_USER ? LOCAL_NAME : "";
	}

	/**
	 * Queues the name of a known user as a persona change.
	 * @return false for an unknown user
	 */
	public boolean requestUserInformation(final SteamID steamIDUser, boolean requireNameOnly) {
		if (steamIDUser != SteamID.LOCAL_USER)
			return false;
		SteamAPI.queue(new Runnable() {
			public void run() {
				callback.onPersonaStateChange(steamIDUser, PersonaChange.Name);
			}
		});
		return true;
	}
}
