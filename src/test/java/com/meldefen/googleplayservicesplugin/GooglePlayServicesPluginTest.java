/*
 * Tests the Play Games sign-in plugin through engine commands sent with the response handle "h7".
 * Each answer to the engine arrives twice, as CMDRESPONSESTR#h7#... for the asking command and as
 * a CMDSTR broadcast. Before each test, the static fakes are reset: Play services status,
 * signed-in account, recorded scores and steps, and the skip flag. The flag is saved as
 * "GPS.Skipped" in "GPSOptions", which skipped() reads as -1 when it was never written. Each
 * start() builds a new activity and drains the main looper, so the plugin reads the current fake
 * state at startup.
 */
package com.meldefen.googleplayservicesplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.meldefen.gamelib.NativeMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesPluginTest {
	static final String MAIL = "ann@example.com";
	ActivityController<AppActivity> app;

	@Before
	public void device() {
		EngineShadow.reset();
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		GoogleApiClient.accountName = null;
		Games.scores.clear();
		Games.steps.clear();
		GooglePlayServicesPlugin.GPS_Skipped = 0;
	}

	void start() {
		app = Robolectric.buildActivity(AppActivity.class).setup();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String cmd(String command) {
		// The main looper is drained after every command so that posted callbacks and the replies
		// to the engine are in place before checks.
		String answer = NativeMethods.executeCommandJava(command, "h7");
		idle();
		return answer;
	}

	IntentForResult started() {
		return shadowOf(app.get()).getNextStartedActivityForResult();
	}

	int skipped() {
		return app.get().getSharedPreferences("GPSOptions", Context.MODE_PRIVATE).getInt("GPS.Skipped", -1);
	}

	@Test
	public void enabledOnlyWithCvarOneAndPlayServices() {
		GoogleApiClient.signIn(MAIL, "Ann");
		start();
		assertEquals("True", cmd("GPS:isEnabled"));
		// An update-required status still counts as enabled; only a missing service turns the
		// plugin off.
		GooglePlayServicesUtil.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
		start();
		assertEquals("True", cmd("GPS:isEnabled"));
		GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
		start();
		assertEquals("False", cmd("GPS:isEnabled"));
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		// With the engine answering "true" for GPSEnabled, every GPS command answers "False",
		// sends nothing to the engine and records no score.
		EngineShadow.answer("GPSEnabled", "true");
		start();
		EngineShadow.calls.clear();
		for (String c : new String[] {"GPS:isEnabled", "GPS:Login", "GPS:IsLogged", "GPS:reportScoreboard:b:5"})
			assertEquals(c, "False", cmd(c));
		assertTrue(EngineShadow.sent("CMD").isEmpty());
		assertTrue(Games.scores.isEmpty());
	}

	@Test
	public void loginClearsSkipAndReportsSuccess() throws Exception {
		GoogleApiClient.signIn(MAIL, "Ann");
		// The skip flag, set before startup, keeps the signed-in user from being logged in on
		// start. An explicit Login connects, replies to h7 and broadcasts, and saves the flag as
		// 0.
		GooglePlayServicesPlugin.GPS_Skipped = 1;
		start();
		assertEquals("False", cmd("GPS:IsLogged"));
		EngineShadow.calls.clear();
		cmd("GPS:Login");
		assertEquals(Arrays.asList("CMDRESPONSESTR#h7#GPS.LoginSuccess:", "CMDSTR#GPS.LoginSuccess:"), EngineShadow.sent("CMD"));
		assertEquals("True", cmd("GPS:IsLogged"));
		assertEquals(0, skipped());

		// With user info: id, token, Base64 email and name (the AsyncTask run inline).
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app.stop();
		GooglePlayServicesPlugin.bLoadUserInfo = true;
		EngineShadow.calls.clear();
		app.restart();
		idle();
		// The success message is id, token, then the Base64 email and name joined by colons. With
		// DEFAULT flags each Base64 part ends in a newline.
		String info = "GPS.LoginSuccess:" + GoogleAuthUtil.getAccountId(null, MAIL) + ":"
				+ GoogleAuthUtil.getToken(null, MAIL, "oauth2:https://www.googleapis.com/auth/plus.login") + ":"
				+ Base64.encodeToString(MAIL.getBytes(), Base64.DEFAULT) + ":" + Base64.encodeToString("Ann".getBytes(), Base64.DEFAULT);
		assertEquals(Arrays.asList("CMDRESPONSESTR#h7#" + info, "CMDSTR#" + info), EngineShadow.sent("CMD"));
	}

	@Test
	public void signInResolutionOkCancelAndFailure() throws Exception {
		start();
		EngineShadow.calls.clear();
		// Without an account, startup opens the add-account screen for a result. A TryLogin while
		// that screen is open starts no second one.
		IntentForResult screen = started();
		assertEquals(Settings.ACTION_ADD_ACCOUNT, screen.intent.getAction());
		cmd("GPS:TryLogin");
		assertNull(started());

		shadowOf(app.get()).callOnActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("CMDRESPONSESTR#h7#GPS.LoginCanceled", "CMDSTR#GPS.LoginCanceled",
				"CMDSTR#ANALYTICS_EVENT:GPS_Login_Canceled"), EngineShadow.sent("CMD"));
		assertEquals(1, skipped());
		// After a cancel the flag is 1, so neither TryLogin nor a restart opens the screen again;
		// only an explicit Login does.
		cmd("GPS:TryLogin");
		app.stop().restart();
		idle();
		assertNull(started());

		cmd("GPS:Login");
		screen = started();
		GoogleApiClient.signIn(MAIL, "Ann");
		shadowOf(app.get()).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, null);
		idle();
		assertEquals("True", cmd("GPS:IsLogged"));
		assertEquals(0, skipped());

		app.stop();
		GoogleApiClient.accountName = null;
		EngineShadow.calls.clear();
		app.restart();
		idle();
		// With no account and the flag at 0, the restart opens the screen again. A result code
		// other than OK or CANCELED counts as a failure and sets the flag back to 1.
		shadowOf(app.get()).callOnActivityResult(started().requestCode, Activity.RESULT_FIRST_USER, null);
		assertEquals(Arrays.asList("CMDRESPONSESTR#h7#GPS.LoginFailed", "CMDSTR#GPS.LoginFailed",
				"CMDSTR#ANALYTICS_EVENT:GPS_Login_Failed"), EngineShadow.sent("CMD"));
		assertEquals(1, skipped());
	}

	@Test
	public void dashboardScoresAndAchievements() {
		start();
		started(); // the sign-in screen
		// While not logged in, the dashboard opens nothing and the score is not recorded.
		assertEquals("False", cmd("GPS:IsLogged"));
		cmd("GPS:ShowDashboard");
		cmd("GPS:reportScoreboard:board1:1500");
		assertNull(started());
		assertTrue(Games.scores.isEmpty());

		GoogleApiClient.signIn(MAIL, "Ann");
		app.stop();
		start();
		assertEquals("True", cmd("GPS:IsLogged"));
		cmd("GPS:ShowDashboard");
		IntentForResult board = started();
		assertEquals(Games.Leaderboards.getAllLeaderboardsIntent(null).getAction(), board.intent.getAction());
		cmd("GPS:reportScoreboard:board1:1500");
		// The achievement value 2.9 becomes 2 steps, while the score is kept as the long 1500.
		cmd("GPS:reportAchievement:ach1:2.9");
		assertEquals(Long.valueOf(1500), Games.scores.get("board1"));
		assertEquals(Integer.valueOf(2), Games.steps.get("ach1"));
	}

	@Test
	public void resolvingStateSurvivesRecreation() {
		start();
		IntentForResult screen = started();
		app.recreate();
		idle();
		// The recreated activity opens no second sign-in screen, and the original request code
		// still reaches it.
		assertNull(started());
		GoogleApiClient.signIn(MAIL, "Ann");
		EngineShadow.calls.clear();
		shadowOf(app.get()).callOnActivityResult(screen.requestCode, Activity.RESULT_OK, null);
		idle();
		// No command with a response handle came before this login, so only the CMDSTR broadcast
		// is sent.
		assertEquals(Arrays.asList("CMDSTR#GPS.LoginSuccess:"), EngineShadow.sent("CMD"));
	}
}
