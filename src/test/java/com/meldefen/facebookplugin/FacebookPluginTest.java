/*
 * Robolectric tests that drive the Facebook plug-in the way the engine does, by sending text
 * commands through NativeMethods.executeCommandJava with a reply handle, then checking what
 * reached the engine through EngineShadow.sent. Values the plug-in asks the engine for, such as
 * the app id or the Graph URL, are set with EngineShadow.answer before the activity is built.
 * Login screens are answered by feeding an activity result to the shadow activity, and dialogs are
 * completed through WebDialog.shown and WebDialog.complete. Each command is followed by an idle of
 * the main looper, because replies are posted there and the checks only see them afterwards.
 */
package com.meldefen.facebookplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.meldefen.gamelib.NativeMethods;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest {
	/**
	 * The reply a Login handle gets once a session for user 42 with token T1 and expiry 5000 is
	 * open; tests put it after CMDRESPONSESTR#<handle>#, and the same fields also go out as a
	 * Result.Login:Success event.
	 */
	static final String OK = "FacebookPlugin.LoginSuccess:42:T1:5000:QW5u\n";
	AppActivity a;

	@Before
	public void newEngine() {
		// Clears sent calls and set answers from the previous test, so that counts such as
		// sent(...) == 1 cover only this test.
		EngineShadow.reset();
	}

	void start(String appId) {
		// Set before the activity is built, so the plug-in finds its app id while setup() runs the
		// lifecycle; the login screen's intent later carries this value.
		EngineShadow.answer("FacebookPlugin.AppID", appId);
		a = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Drains whatever setup() posted to the main looper, including work the plug-in starts at
		// layout.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String cmd(String command, String handle) {
		String r = NativeMethods.executeCommandJava(command, handle);
		// The plug-in answers some commands later on the main thread, so the looper is drained
		// before the caller checks what was sent.
		idle();
		return r;
	}

	static int sent(String call) {
		// Counts sent calls that begin with the given text: handles 3 and 4 in cacheProfilePicture
		// are counted by prefix alone, although their full replies carry a file path.
		return EngineShadow.sent(call).size();
	}

	// The next login screen started for a result, skipping other screens (Google's sign-in).
	Intent nextLogin() {
		ShadowActivity.IntentForResult r;
		// Each call removes one intent from the queue, so screens that are skipped are used up,
		// and a later call only sees screens started after this one.
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null)
			if (String.valueOf(r.intent.getComponent()).contains(Session.LOGIN_ACTIVITY))
				return r.intent;
		// Null means no login screen was started; tests use this to show that an open session is
		// reused.
		return null;
	}

	// The user answers the login screen that is up: a token with OK, an error with OK, or cancel.
	Intent answerLogin(int result, String token) {
		Intent login = nextLogin();
		// The error extra is always present. Without a token, even RESULT_OK counts as a failed
		// login, which the test checks for handle 10.
		Intent data = new Intent().putExtra(Session.EXTRA_ERROR, "bad");
		if (token != null)
			data.putExtra(Session.EXTRA_TOKEN, token).putExtra(Session.EXTRA_EXPIRES, 5000L)
					.putExtra(Session.EXTRA_USER_ID, "42").putExtra(Session.EXTRA_FIRST_NAME, "Ann");
		shadowOf(a).receiveResult(login, result, data);
		idle();
		return login;
	}

	static String b64(String s) {
		// NO_WRAP keeps line breaks out of the encoded value, so text with colons or non-ASCII
		// letters fits into one colon-separated command field.
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	@Test
	public void loginOpensThroughLoginScreenAndRebuildsClosedSession() {
		start("app1");
		// "True" only means the request was accepted; the login result arrives later under handle
		// 7.
		assertEquals("True", cmd("FacebookPlugin.Login", "7"));
		assertEquals("app1", answerLogin(Activity.RESULT_OK, "T1").getStringExtra(Session.EXTRA_APP_ID));
		assertEquals(1, sent("CMDRESPONSESTR#7#" + OK));
		assertEquals(1, sent("CMDSTR#FacebookPlugin.Result.Login:Success:42:T1:5000:QW5u\n"));
		// A second Login with the session still open replies at once, with no new login screen.
		cmd("FacebookPlugin.Login", "8");
		assertNull(nextLogin());
		assertEquals(1, sent("CMDRESPONSESTR#8#" + OK));
		cmd("FacebookPlugin.Logoff", null);
		// After Logoff the closed session is rebuilt with the same app id, so a new login screen
		// appears and a cancel gives LoginFailed.
		cmd("FacebookPlugin.Login", "9");
		assertEquals("app1", answerLogin(Activity.RESULT_CANCELED, null).getStringExtra(Session.EXTRA_APP_ID));
		assertEquals(1, sent("CMDRESPONSESTR#9#FacebookPlugin.LoginFailed"));
		cmd("FacebookPlugin.Login", "10");
		answerLogin(Activity.RESULT_OK, null);
		assertEquals(1, sent("CMDRESPONSESTR#10#FacebookPlugin.LoginFailed"));
		assertEquals("True", cmd("FacebookPlugin.isEnabled", null));
	}

	@Test
	public void logoffEnabledLoggedTokenAndRenewal() {
		// With an empty app id the plug-in reports itself disabled, yet the login below still
		// works.
		start("");
		assertEquals("False", cmd("FacebookPlugin.isEnabled", null));
		assertEquals("False", cmd("FacebookPlugin.isLogged", null));
		assertEquals("", cmd("FacebookPlugin.GetToken", null));
		cmd("FacebookPlugin.Login", "7");
		answerLogin(Activity.RESULT_OK, "T1");
		assertEquals("True", cmd("FacebookPlugin.isLogged", null));
		assertEquals("T1", cmd("FacebookPlugin.GetToken", null));
		// Renewal replies with an empty string, reports fb_etin_ok and stores a non-zero LASTETIN
		// time.
		assertEquals("", cmd("FacebookPlugin.extendAccessTokenIfNeeded", null));
		assertEquals(1, sent("CMDSTR#ANALYTICS_EVENT:fb_etin_ok"));
		assertNotEquals("0", a.getSharedPreferences("FacebookPlugin", 0).getString("FacebookPlugin.LASTETIN", "0"));
		// With a negative interval the next call renews again, whatever the stored time, which
		// makes the count 2.
		EngineShadow.answer("FacebookPlugin.ETIN_interval", "-1");
		cmd("FacebookPlugin.extendAccessTokenIfNeeded", null);
		assertEquals(2, sent("CMDSTR#ANALYTICS_EVENT:fb_etin_ok"));
		assertEquals("True", cmd("FacebookPlugin.Logoff", null));
		assertEquals("False", cmd("FacebookPlugin.isLogged", null));
		assertEquals("", cmd("FacebookPlugin.GetToken", null));
		// Logoff also empties the token cache, so the next start does not reopen the session.
		assertTrue(a.getSharedPreferences(Session.TOKEN_CACHE, 0).getAll().isEmpty());
	}

	@Test
	public void cachedTokenOpensAtLayout() {
		// The token cache is filled before the activity exists. The plug-in then opens the session
		// at layout, reports fb_etin_ok and answers Login without a login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences(Session.TOKEN_CACHE, 0).edit()
				.putString(Session.EXTRA_TOKEN, "T1").putLong(Session.EXTRA_EXPIRES, 5000L)
				.putString(Session.EXTRA_USER_ID, "42").putString(Session.EXTRA_FIRST_NAME, "Ann").commit();
		start("app1");
		assertEquals(1, sent("CMDSTR#ANALYTICS_EVENT:fb_etin_ok"));
		assertEquals("True", cmd("FacebookPlugin.isLogged", null));
		cmd("FacebookPlugin.Login", "7");
		assertNull(nextLogin());
		assertEquals(1, sent("CMDRESPONSESTR#7#" + OK));
	}

	// Completes the dialog showing with the user's answer and returns it.
	static WebDialog answer(String action, Bundle values, FacebookException error) {
		// The dialog that is up now; the assertion catches a command that opened the wrong dialog,
		// or none.
		WebDialog d = WebDialog.shown;
		assertEquals(action, d.action);
		WebDialog.complete(values, error);
		idle();
		return d;
	}

	static Bundle values(String... kv) {
		Bundle b = new Bundle();
		// Pairs are read as key, value; with an odd count, the last key has no value and the index
		// goes out of range.
		for (int i = 0; i < kv.length; i += 2)
			b.putString(kv[i], kv[i + 1]);
		return b;
	}

	@Test
	public void postFeedDialog() {
		start("app1");
		// Posting while logged out is refused at once, with no dialog.
		assertEquals("False", cmd("FacebookPlugin.Post:name:" + b64("Hi"), "5"));
		cmd("FacebookPlugin.Login", "7");
		answerLogin(Activity.RESULT_OK, "T1");
		// The command is a run of name:value pairs, each value base64 text; the dialog's
		// parameters must come back decoded.
		String post = "FacebookPlugin.Post:name:" + b64("Hi") + ":link:" + b64("http://x.y/z") + ":caption:" + b64("C")
				+ ":description:" + b64("D \u00e9") + ":picture:" + b64("http://x.y/p.png");
		assertEquals("True", cmd(post, "5"));
		Bundle p = answer("feed", values("post_id", "p1"), null).parameters;
		assertEquals("Hi|http://x.y/z|C|D \u00e9|http://x.y/p.png", p.getString("name") + "|" + p.getString("link") + "|"
				+ p.getString("caption") + "|" + p.getString("description") + "|" + p.getString("picture"));
		assertEquals(1, sent("CMDRESPONSESTR#5#FACEBOOK_POST_TRUE"));
		assertEquals(1, sent("CMDSTR#FacebookPlugin.Post:Success:p1"));
		assertEquals(1, sent("CMDSTR#ANALYTICS_EVENT:fb_post_ok"));
		cmd(post, "5");
		// A completion without a post_id counts as a cancel, like the cancel exception below,
		// which is why the counts of FACEBOOK_POST_FALSE and Canceled reach 2.
		answer("feed", new Bundle(), null);
		cmd(post, "5");
		answer("feed", null, new FacebookOperationCanceledException("x"));
		assertEquals(2, sent("CMDRESPONSESTR#5#FACEBOOK_POST_FALSE"));
		assertEquals(2, sent("CMDSTR#FacebookPlugin.Post:Canceled"));
		assertEquals(2, sent("CMDSTR#ANALYTICS_EVENT:fb_post_canceled"));
		cmd(post, "5");
		// Any other exception is a failure, and it still replies FACEBOOK_POST_FALSE to the
		// handle.
		answer("feed", null, new FacebookException("network"));
		assertEquals(3, sent("CMDRESPONSESTR#5#FACEBOOK_POST_FALSE"));
		assertEquals(1, sent("CMDSTR#FacebookPlugin.Post:Failed"));
		assertEquals(1, sent("CMDSTR#ANALYTICS_EVENT:fb_post_failed"));
		cmd("FacebookPlugin.Logoff", null);
		// With autologin and no session, no dialog opens until the login screen is answered; then
		// the feed dialog follows for the same handle.
		cmd(post + ":autologin true", "6");
		assertNull(WebDialog.shown);
		answerLogin(Activity.RESULT_OK, "T1");
		answer("feed", values("post_id", "p2"), null);
		assertEquals(1, sent("CMDRESPONSESTR#6#FACEBOOK_POST_TRUE"));
		// the last field's value is empty
		cmd("FacebookPlugin.Post:name:" + b64("Hi") + ":caption:", "6");
		// The trailing empty field becomes an empty caption and is not dropped.
		assertEquals("", answer("feed", values("post_id", "p3"), null).parameters.getString("caption"));
	}

	@Test
	public void inviteRequestsDialog() {
		start("app1");
		assertEquals("False", cmd("FacebookPlugin.InviteFriends:Join", "5"));
		cmd("FacebookPlugin.Login", "7");
		answerLogin(Activity.RESULT_OK, "T1");
		// The fields are message, title, then the friend ids to leave out; the ids are passed on
		// in brackets, here as [1,2].
		assertEquals("True", cmd("FacebookPlugin.InviteFriends:Join me:Title:1,2", "5"));
		Bundle p = answer("apprequests", values("to[0]", "11", "to[1]", "22"), null).parameters;
		assertEquals("Join me|Title|[1,2]", p.getString("message") + "|" + p.getString("title") + "|" + p.getString("exclude_ids"));
		// Recipients come from the to[i] keys in order and are joined with commas.
		assertEquals(1, sent("CMDSTR#FacebookPlugin.Result.InviteFriends:Success:11,22"));
		assertEquals(1, sent("CMDSTR#ANALYTICS_EVENT:fb_invite_ok"));
		cmd("FacebookPlugin.InviteFriends:Join me", "5");
		answer("apprequests", null, new FacebookOperationCanceledException("x"));
		assertEquals(1, sent("CMDSTR#FacebookPlugin.Result.InviteFriends:Canceled"));
		assertEquals(1, sent("CMDSTR#ANALYTICS_EVENT:fb_invite_canceled"));
		cmd("FacebookPlugin.InviteFriends:Join me", "5");
		answer("apprequests", null, new FacebookException("network"));
		assertEquals(1, sent("CMDSTR#FacebookPlugin.Result.InviteFriends:Error"));
		assertEquals(1, sent("CMDSTR#ANALYTICS_EVENT:fb_invite_error"));
		cmd("FacebookPlugin.Logoff", null);
		// A title of "null" leaves both title and exclude_ids out of the parameters.
		cmd("FacebookPlugin.InviteFriends:Hi:null:autologin true", "6");
		answerLogin(Activity.RESULT_OK, "T1");
		p = answer("apprequests", values("to[0]", "33"), null).parameters;
		assertEquals("Hi", p.getString("message"));
		assertFalse(p.containsKey("title") || p.containsKey("exclude_ids"));
		assertEquals(1, sent("CMDSTR#FacebookPlugin.Result.InviteFriends:Success:33"));
	}

	@Test
	public void cacheProfilePicture() throws Exception {
		// Port 0 lets the system pick a free port. Only /v2.2/42/picture answers 200 with a body;
		// every other path gets 404 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> asked = new CopyOnWriteArrayList<>();
		server.createContext("/", ex -> {
			asked.add(ex.getRequestURI().toString());
			byte[] body = "PIC".getBytes();
			boolean found = ex.getRequestURI().getPath().equals("/v2.2/42/picture");
			ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// Points the plug-in's Graph requests at the local server; this is set before start,
			// like the app id.
			EngineShadow.answer("FacebookPlugin.GraphURL", "http://127.0.0.1:" + server.getAddress().getPort());
			start("app1");
			// This form has one field fewer than the two below. It is accepted, but it sends no
			// request and no reply: handle 2 never appears, and the server sees only two requests.
			assertEquals("True", cmd("FacebookPlugin.CacheProfilePicture:42:100:50", "2"));
			cmd("FacebookPlugin.CacheProfilePicture:42:x:100:50", "3");
			cmd("FacebookPlugin.CacheProfilePicture:43:x:100:50", "4");
			// Downloads run off the main thread, so this polls for up to 500 × 10 ms = 5 s, idling
			// each time to deliver replies posted to the main looper.
			for (int i = 0; i < 500 && sent("CMDRESPONSESTR#3#") + sent("CMDRESPONSESTR#4#") < 2; i++) {
				Thread.sleep(10);
				idle();
			}
			// The cache file is named fb_<id>_<width>x<height>.jpg in the files directory.
			File file = new File(a.getFilesDir(), "fb_42_100x50.jpg");
			assertEquals(1, sent("CMDRESPONSESTR#3#FacebookPlugin.CacheProfilePictureSuccess:42:" + file.getAbsolutePath()));
			assertEquals("PIC", new String(Files.readAllBytes(file.toPath())));
			assertEquals(1, sent("CMDRESPONSESTR#4#FacebookPlugin.CacheProfilePictureFailed:43"));
			assertEquals(0, sent("CMDRESPONSESTR#2#"));
			assertEquals(2, asked.size());
			// Width and height are sent as query parameters on the picture path.
			assertTrue(asked.contains("/v2.2/42/picture?width=100&height=50"));
		} finally {
			server.stop(0);
		}
	}
}
