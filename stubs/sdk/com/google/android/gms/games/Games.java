// Stand-in for Google Play games services' com.google.android.gms.games.Games: leaderboard scores and achievement steps, kept here.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
	public static final Object API = new Object();
	public static final Object SCOPE_GAMES = new Object();

	/** Submitted scores and achievement steps by leaderboard / achievement id. */
	public static final Map<String, Long> scores = new HashMap<String, Long>();
	public static final Map<String, Integer> steps = new HashMap<String, Integer>();

	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Achievements Achievements = new Achievements();

	public static class Leaderboards {
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Keeps the last score, even a worse one; the service keeps each player's best.
			scores.put(leaderboardId, score);
		}

		/** Opens the leaderboards screen of Play games. */
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").setPackage("com.google.android.gms");
		}
	}

	public static class Achievements {
		/** An incremental achievement never goes back: a smaller count leaves it as it is. */
		public void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
			Integer current = steps.get(achievementId);
			if (current == null || current < numSteps)
				steps.put(achievementId, numSteps);
		}
	}
}
