package utils;

import com.codedisaster.steamworks.SteamAPI;
import com.codedisaster.steamworks.SteamFriends;
import com.codedisaster.steamworks.SteamFriendsCallback;
import com.codedisaster.steamworks.SteamID;
import com.codedisaster.steamworks.SteamLeaderboardEntriesHandle;
import com.codedisaster.steamworks.SteamLeaderboardEntry;
import com.codedisaster.steamworks.SteamLeaderboardHandle;
import com.codedisaster.steamworks.SteamResult;
import com.codedisaster.steamworks.SteamUserStats;
import com.codedisaster.steamworks.SteamUserStatsCallback;

import controller.data.DesignRepo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows the top Steam leaderboard score per device type, among friends and globally, and uploads
 * the player's scores. Each device type gets two LeaderBoard objects that look up the same
 * "<type>_leaderboard" board and differ only in downloading friend or global entries. Lookups and
 * downloads are asynchronous: the handle and the Score fields are filled in later by Steam
 * callbacks, which set updateAvailable. The public methods do nothing, or return an empty Score,
 * when Steam is not running.
 */
public class ScoreUtil {
	public static class Score {
		private int score;
		private SteamID steamId;

		/**
		 * The name is blank when no single leader is known (steamId null after a tie or before any
		 * download) or the score is Integer.MAX_VALUE.
		 */
		public String getName() {
			if (steamId == null || score == Integer.MAX_VALUE)
				return "";
			return steamFriends.getFriendPersonaName(steamId);
		}

		/**
		 * A score of 0, the default before any download, or Integer.MAX_VALUE shows as a dash.
		 */
		public String getScore() {
			if (score == 0 || score == Integer.MAX_VALUE)
				return "-";
			return score + "";
		}
	}
	
	/**
	 * Set by the download and persona-name callbacks; nothing in this class clears it.
	 */
	public static boolean updateAvailable = false;
	// Read by the delayed upload thread as well.
	static Map<String, LeaderBoard> friendLeaderBoard = new ConcurrentHashMap<String, LeaderBoard>();
	static Map<String, LeaderBoard> globalLeaderBoard = new ConcurrentHashMap<String, LeaderBoard>();
	
	private static class LeaderBoard implements SteamUserStatsCallback {
		String name;
		private SteamUserStats userStats;
		private volatile SteamLeaderboardHandle lbHandle;
		boolean friendLB;
		/**
		 * The constructor only starts the lookup; lbHandle stays null until
		 * onLeaderboardFindResult runs, and download and upload do nothing until then.
		 */
		public LeaderBoard(boolean friend, String deviceType) {
			name = deviceType;
			userStats = new SteamUserStats(this);
			userStats.findLeaderboard(deviceType.toLowerCase() + "_leaderboard");
			friendLB = friend;
		}
		Score score = new Score();
		
		public void onUserStatsReceived(long gameId, SteamID steamIDUser, SteamResult result) {
		}

		public void onUserStatsStored(long gameId, SteamResult result) {
		}

		public void onUserStatsUnloaded(SteamID steamIDUser) {
		}

		public void onUserAchievementStored(long gameId,	boolean isGroupAchievement, String achievementName,
				int curProgress, int maxProgress) {
		}

		public void onGlobalStatsReceived(long gameId, SteamResult result) {
		}

		@Override
		public void onLeaderboardFindResult(SteamLeaderboardHandle leaderboard, boolean found) {
			this.lbHandle = leaderboard;
		}

		@Override
		public void onLeaderboardScoresDownloaded(SteamLeaderboardHandle leaderboard,
				SteamLeaderboardEntriesHandle entries, int numEntries) {
			// An empty board, e.g. no friend has a score yet, keeps the score as it is.
			if(numEntries == 0)
				return;
			SteamLeaderboardEntry entry = new SteamLeaderboardEntry();
			// Entry 0 is the leader, since download asks only for the first two ranks.
			userStats.getDownloadedLeaderboardEntry(entries, 0, entry, null);
			score.score = entry.getScore();
			score.steamId = entry.getSteamIDUser();
			if(!friendLB)
				steamFriends.requestUserInformation(score.steamId, true);
			// Example: entries scored 120 and 120 clear steamId, so getName gives "" while
			// getScore still gives "120"; entries of 120 and 95 keep the leader's id.
			if(numEntries > 1) {
				userStats.getDownloadedLeaderboardEntry(entries, 1, entry, null);
				// a tie for first place shows no name
				if(entry.getScore() == score.score) {
					score.steamId = null;
				}
			}
			
			updateAvailable = true;
		}
		
		@Override
		public void onLeaderboardScoreUploaded(boolean success, SteamLeaderboardHandle leaderboard, int score,
				boolean scoreChanged, int globalRankNew, int globalRankPrevious) {
		}
		
		public void download() {
			if(lbHandle == null)
				return;
			if(!friendLB)
				userStats.downloadLeaderboardEntries(lbHandle, SteamUserStats.LeaderboardDataRequest.Global, 0, 2);
			else
				userStats.downloadLeaderboardEntries(lbHandle, SteamUserStats.LeaderboardDataRequest.Friends, 0, 2);			
		}
		
		public void upload(int score) {
			if(lbHandle == null)
				return;
			// ForceUpdate replaces the stored score even when the new one is lower.
			userStats.uploadLeaderboardScore(lbHandle, SteamUserStats.LeaderboardUploadScoreMethod.ForceUpdate, score , null);
		}
	}

	private static SteamFriends steamFriends = null;

	/**
	 * Creates the shared SteamFriends once, and only while Steam is running.
	 */
	private static void init() {
		if (!SteamAPI.isSteamRunning())
			return;
		if (steamFriends != null)
			return;

		steamFriends = new SteamFriends(new SteamFriendsCallback() {
			@Override
			public void onPersonaStateChange(SteamID steamID, SteamFriends.PersonaChange change) {
				if(change == SteamFriends.PersonaChange.Name)
					updateAvailable = true;
			}

			@Override
			public void onGameOverlayActivated(boolean active) {
			}

			@Override
			public void onGameLobbyJoinRequested(SteamID steamIDLobby, SteamID steamIDFriend) {
			}

			@Override
			public void onAvatarImageLoaded(SteamID steamID, int image, int width, int height) {
			}

			@Override
			public void onSetPersonaNameResponse(boolean success, boolean localSuccess, SteamResult result) {
			}

			@Override
			public void onFriendRichPresenceUpdate(SteamID steamIDFriend, int appID) {
			}

			@Override
			public void onGameRichPresenceJoinRequested(SteamID steamIDFriend, String connect) {
			}

			@Override
			public void onGameServerChangeRequested(String server, String password) {
			}
		});
	}

	public static void updateAllScores() {
		init();
		for(String s : DesignRepo.statsMap.keySet()) {
			updateScores(s);
		}
	}
	public static void updateScores(final String deviceType) {
		init();
		if (!SteamAPI.isSteamRunning())
			return;
		
		// Boards are created lazily per device type; a download right after creation does nothing
		// while the lookup is pending, so data appears after a later call.
		if (!friendLeaderBoard.containsKey(deviceType))
			friendLeaderBoard.put(deviceType, new LeaderBoard(true, deviceType));
		friendLeaderBoard.get(deviceType).download();
		
		if (!globalLeaderBoard.containsKey(deviceType))
			globalLeaderBoard.put(deviceType, new LeaderBoard(false, deviceType));
		globalLeaderBoard.get(deviceType).download();
	}
	
	public static void uploadScore(final String deviceType, final int score) {
		if (score <= 0)
			return;
		init();
		if (!SteamAPI.isSteamRunning())
			return;
		
		// Only the friend board is used for upload; both boards name the same Steam leaderboard,
		// so one upload serves both views.
		if (!friendLeaderBoard.containsKey(deviceType))
			updateScores(deviceType);
		
		if (friendLeaderBoard.get(deviceType) == null || friendLeaderBoard.get(deviceType).lbHandle == null) {
			// leaderboard not found yet, retry once after a delay
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// After five seconds the upload is tried once; if the handle is still
						// null, upload returns and the score is not sent.
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
					}
					friendLeaderBoard.get(deviceType).upload(score);
				}
			}.start();
		}
		else
			friendLeaderBoard.get(deviceType).upload(score);
	}

	public static Score getScore(String deviceType, boolean friend) {
		if (!SteamAPI.isSteamRunning())
			return new Score();
		
		// Creating the boards here also fills globalLeaderBoard, so both gets below find an entry;
		// the returned Score is the live object that later callbacks update.
		if (!friendLeaderBoard.containsKey(deviceType)) {
			updateScores(deviceType);
		}
		if(friend)
			return friendLeaderBoard.get(deviceType).score;
		else
			return globalLeaderBoard.get(deviceType).score;
	}
}
