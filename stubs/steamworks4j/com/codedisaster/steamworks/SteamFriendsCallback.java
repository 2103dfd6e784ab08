// Stand-in for the Steam client, as the game sees it through steamworks4j: built with the Maven
// profile steam-stub instead of the real library.
package com.codedisaster.steamworks;

public interface SteamFriendsCallback {

	void onSetPersonaNameResponse(boolean success, boolean localSuccess, SteamResult result);

	void onPersonaStateChange(SteamID steamID, SteamFriends.PersonaChange change);

	void onGameOverlayActivated(boolean active);

	void onGameLobbyJoinRequested(SteamID steamIDLobby, SteamID steamIDFriend);

	void onAvatarImageLoaded(SteamID steamID, int image, int width, int height);

	void onFriendRichPresenceUpdate(SteamID steamIDFriend, int appID);

	void onGameRichPresenceJoinRequested(SteamID steamIDFriend, String connect);

	void onGameServerChangeRequested(String server, String password);
}
