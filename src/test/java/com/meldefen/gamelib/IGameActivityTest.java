package com.meldefen.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rush.host.EngineShadow.calls;
import static rush.host.EngineShadow.sent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class IGameActivityTest {
	/** A plug-in that records the hooks it gets, handles back when told and answers commands with answer. */
	static class Rec extends IGameActivityPlugin {
		final List<String> got = new ArrayList<>();
		boolean back = false;
		String answer = "false";
		public void init(IGameActivity a) { got.add("init"); }
		public void OnCreateLayout(IGameActivity a) { got.add("OnCreateLayout"); }
		public void OnContentViewSetted(IGameActivity a) { got.add("OnContentViewSetted"); }
		public boolean onBackPressed() { got.add("onBackPressed"); return back; }
		public void onStart() { got.add("onStart"); }
		public void onResume() { got.add("onResume"); }
		public void onPause() { got.add("onPause"); }
		public void onStop() { got.add("onStop"); }
		public void onDestroy() { got.add("onDestroy"); }
		public void onActivityResult(IGameActivity a, int req, int res, Intent data) { got.add("onActivityResult " + req); }
		public void onSaveInstanceState(Bundle out) { got.add("onSaveInstanceState"); }
		public String executeCommand(String command, String handle) { got.add(command); return answer; }
	}

	Rec rec = new Rec();
	ActivityController<AppActivity> c;

	@Before
	public void clearStandIns() {
		EngineShadow.reset();
		FlurryAgent.events.clear();
		FlurryAgent.sessions.clear();
		InterstitialAd.showing = null;
	}

	/** Starts the app with rec as the first plug-in. */
	IGameActivity start() {
		c = Robolectric.buildActivity(AppActivity.class);
		c.get().RegisterPlugin(rec);
		AppActivity a = c.setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> hits(Tracker t) {
		List<String> found = new ArrayList<>();
		for (Map<String, String> hit : t.hits)
			found.add(hit.get("&ea") + "/" + hit.get("&ec") + "/" + hit.get("&el"));
		return found;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void startWiresPluginsAnalyticsBannerAndRaterOnceForTheEngine() {
		IGameActivity a = start();
		assertTrue(a.frame.getChildAt(0) instanceof GLView);
		assertEquals(Arrays.asList("init", "OnCreateLayout", "OnContentViewSetted", "onStart", "onResume"), rec.got);
		assertEquals("setGlobalVariable deviceuid2 " + a.getPreferences(0).getString("assist_id2", null),
				sent("setGlobalVariable deviceuid2").get(0));
		assertTrue(shadowOf(a.getSystemService(android.hardware.SensorManager.class)).hasListener(a));
		assertEquals(Arrays.asList("s/ua.com.solrinor.rush/null", "f/ua.com.solrinor.rush/null"), hits(a.googleAnalyticsTracker));
		assertEquals(Arrays.asList("s", "f"), FlurryAgent.events);
		assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.apiKey);
		assertTrue(FlurryAgent.sessions.contains(a));
		assertTrue(a.adView.getParent().getParent() == a.frame);
		assertEquals(1, sent("ADLoaded").size());
		assertEquals(1, a.getSharedPreferences(GooglePlayAppRater.PREFS_NAME, 0).getLong("launch_count", 0));

		c.recreate();
		assertEquals(1, sent("do_main_header").size());
		assertEquals(1, sent("setGlobalVariable isNativeActivated").size());
		assertEquals(3, sent("setGlobalVariable deviceuid").size());
	}

	@Test
	public void lifecycleReachesEngineAndEveryPlugin() {
		IGameActivity a = start();
		rec.got.clear();
		calls.clear();
		c.pause().resume().saveInstanceState(new Bundle());
		a.onActivityResult(7, 0, null);
		IGameActivity.onDestroyClearNative = true;
		c.pause().stop().destroy();
		assertEquals(Arrays.asList("onPause", "onResume", "onSaveInstanceState", "onActivityResult 7",
				"onPause", "onStop", "onDestroy"), rec.got);
		assertEquals(Arrays.asList("do_onActivate 0", "do_onActivate 1", "do_onActivate 0"), sent("do_onActivate"));
		assertTrue(calls.contains("setGlobalVariable isNativeActivated 0"));
		assertEquals(1, sent("do_main_footer").size());
		assertFalse(FlurryAgent.sessions.contains(a));
		assertFalse(shadowOf(a.getSystemService(android.hardware.SensorManager.class)).hasListener(a));
	}

	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		int[] ids = new int[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = 3 * i + 1;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, ids, coords, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAndAccelerometerReachTheEngine() {
		IGameActivity a = start();
		GLView v = (GLView) a.frame.getChildAt(0);
		a.onTouch(v, touch(MotionEvent.ACTION_DOWN, 10, 20));
		a.onTouch(v, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		a.onTouch(v, touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		a.onTouch(v, touch(MotionEvent.ACTION_POINTER_UP, 12, 22, 32, 42));
		assertEquals(Arrays.asList("do_onTouchBegin 1 10 20", "do_onTouchBegin 4 30 40", "do_onTouchMoved 1 11 21",
				"do_onTouchMoved 4 31 41", "do_onTouchEnded 1 12 22"), sent("do_onTouch"));

		a.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {0, 3, 4}).build());
		assertTrue(sent("do_onDeviceAccelerometer").isEmpty());
		v.renderer.onSurfaceCreated(null, null);
		v.renderer.onSurfaceChanged(null, 800, 480);
		v.renderer.onDrawFrame(null);
		v.renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("do_onDeviceCreated", "do_setWindowSize 800 480", "do_main_game_init",
				"do_onDeviceAccelerometer 0.0 0.6 0.8", "do_render 0", "do_render 0"),
				calls.subList(calls.indexOf("do_onDeviceCreated"), calls.size()));
		// the GL thread lets the device go once, on pause and as the surface goes; the game is not initialised again
		int frames = calls.size();
		v.surfaceCreated(v.getHolder());
		v.onPause();
		v.surfaceDestroyed(v.getHolder());
		v.renderer.onSurfaceCreated(null, null);
		v.renderer.onSurfaceChanged(null, 480, 800);
		v.renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("do_onDeviceDeleting", "do_onDeviceCreated", "do_setWindowSize 480 800", "do_render 0"),
				calls.subList(frames, calls.size()));
		IGameActivity.bAsyncEvents = true;
		a.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {0, 0, -2}).build());
		assertEquals("do_onDeviceAccelerometer 0.0 0.0 -1.0", calls.get(calls.size() - 1));
	}

	@Test
	public void backGoesToPluginsThenAsksOrTellsTheEngine() {
		IGameActivity a = start();
		rec.back = true;
		a.onBackPressed();
		assertTrue(sent("ANDROID:CAN_APP_EXIT_ON_BUTTONBACK").isEmpty());
		rec.back = false;
		a.onBackPressed();
		assertEquals("Are you sure you want to quit?", shadowOf(dialog()).getMessage());
		assertEquals("Yes", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog().isShowing());
		assertTrue(sent("KEYS:BACK_BUTTON").isEmpty());
		EngineShadow.answer("ANDROID:CAN_APP_EXIT_ON_BUTTONBACK", "NO");
		a.onBackPressed();
		assertEquals(1, sent("KEYS:BACK_BUTTON").size());
	}

	@Test
	public void executeCommandAnswersItsCommandsAndHandsTheRestToPlugins() {
		EngineShadow.answer("g_googleAnalyticsIgnoreEvents", "[skip]");
		IGameActivity a = start();
		shadowOf(a).clearNextStartedActivities();
		Tracker t = a.googleAnalyticsTracker;
		t.hits.clear();
		FlurryAgent.events.clear();
		assertEquals("True", a.executeCommand("gl_present", null));
		a.executeCommand("AlertNetworkStatus", null);
		assertEquals(a.getString(R.string.q_NetworkNotAvailable), shadowOf(dialog()).getMessage());
		assertEquals("True", a.executeCommand("GA_TRACKER:won,level,boss", null));
		assertEquals("True", a.executeCommand("FLURRYANALYTICS:flurry_only", null));
		a.executeCommand("ANALYTICS_EVENT:skip", null);
		a.executeCommand("ANALYTICS_EVENT:shop,menu,coins", null);
		assertEquals(Arrays.asList("flurry_only", "skip", "shop"), FlurryAgent.events);
		assertEquals(Arrays.asList("won/level/boss", "shop/menu/coins"), hits(t));

		assertEquals("True", a.executeCommand("OPENLINK: http://example.com/x promo", null));
		assertEquals(1, sent("CMDSTR#ANALYTICS_EVENT:OPENLINK_promo").size());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/x", view.getDataString());
		a.executeCommand("MAIL_TO:me@example.com:Hello", null);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getScheme());
		assertEquals("me@example.com", mail.getData().getSchemeSpecificPart());
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("True", a.executeCommand("idleTimerDisabled", null));
		int keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(keepScreenOn, a.getWindow().getAttributes().flags & keepScreenOn);
		assertEquals("True", a.executeCommand("idleTimerEnabled", null));
		assertEquals(0, a.getWindow().getAttributes().flags & keepScreenOn);

		assertEquals("False", a.executeCommand("NOSUCH:cmd", null));
		rec.answer = "Mine";
		assertEquals("Mine", a.executeCommand("NOSUCH:cmd", null));
		assertEquals(2, rec.got.stream().filter("NOSUCH:cmd"::equals).count());
	}

	@Test
	public void playVideoShowsARawVideoOverTheGameUntilItEnds() {
		IGameActivity a = start();
		assertEquals("False", a.executeCommand("playvideo nosuch", null));
		assertEquals("True", a.executeCommand("playvideo DATA000:loop", null));
		int id = a.getResources().getIdentifier("data000", "raw", a.getPackageName());
		assertEquals("android.resource://ua.com.solrinor.rush/" + id, shadowOf(a.videoView).getVideoURIString());
		assertTrue(a.videoLayout.getParent() == a.frame);
		shadowOf(a.videoView).getOnCompletionListener().onCompletion(null);
		assertNull(a.videoLayout.getParent());
		a.executeCommand("playvideo data000", null);
		shadowOf(a.videoView).getOnErrorListener().onError(null, 1, 0);
		assertNull(a.videoLayout.getParent());
		assertEquals(2, sent("video_finished").size());
	}

	@Test
	public void fetchURLContentSendsTheBodyToTheEngine() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/news", x -> {
			byte[] body = "hello\nworld".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			PausedExecutorService background = new PausedExecutorService();
			ShadowPausedAsyncTask.overrideExecutor(background);
			IGameActivity a = start();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
			assertEquals("True", a.executeCommand("FetchURLContent:" + url, null));
			background.runAll();
			idle();
			assertEquals(Arrays.asList("CMDSTR#FetchURLContentData:hello\nworld\n"), sent("CMDSTR#FetchURLContentData"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void interstitialsLoadShowAndEndWithEngineEvents() {
		IGameActivity a = start();
		assertEquals("True", a.executeCommand("FSADS:isEnabled", null));
		assertEquals("False", a.executeCommand("FSADS:isLoaded:unit1:lvl", null));
		idle();
		assertEquals("True", a.executeCommand("FSADS:isLoaded:unit1:lvl", null));
		assertEquals("True", a.executeCommand("FSADS:Show:lvl", null));
		assertEquals("True", a.executeCommand("FSADS:isRouteFinished", null));
		assertEquals("False", a.executeCommand("FSADS:isRouteFinished", null));
		InterstitialAd.viewerCloses();
		idle();
		a.executeCommand("FSADS:isLoaded:unit1:lvl", null);
		idle();
		a.executeCommand("FSADS:Show:lvl", null);
		InterstitialAd.viewerLeaves();
		idle();
		a.executeCommand("FSADS:isLoaded::bad", null);
		idle();
		assertEquals(Arrays.asList("CMDSTR#FSADS:OnRecieve:lvl", "CMDSTR#FSADS:OnDidDismissScreen:lvl",
				"CMDSTR#ANALYTICS_EVENT:FSADS_dis_lvl", "CMDSTR#FSADS:OnRecieve:lvl", "CMDSTR#FSADS:OnWillLeaveApp:lvl",
				"CMDSTR#ANALYTICS_EVENT:FSADS_clk_lvl", "CMDSTR#FSADS:OnError:bad"), sent("CMDSTR#"));
		assertEquals("True", a.executeCommand("FSADS:isRouteFinished", null));
		assertFalse(a.m_fsads.containsKey("bad"));
	}

	@Test
	public void bannersLoadShowHideReportAndEnd() {
		IGameActivity a = start();
		assertEquals("False", a.executeCommand("BSADS:isLoaded:top:unit2:0.5:0.25", null));
		idle();
		assertEquals("True", a.executeCommand("BSADS:isLoaded:top:unit2:0.5:0.25", null));
		IGameActivity.BSADS top = a.m_bsads.get("top");
		assertTrue(top.adlayout.getParent() == a.frame);
		assertEquals(a.frame.getWidth() / 2, ((RelativeLayout.LayoutParams) top.adview.getLayoutParams()).leftMargin);
		a.executeCommand("BSADS:Hide:top", null);
		assertEquals("False", a.executeCommand("BSADS:IsVisible:top", null));
		a.executeCommand("BSADS:Show:top", null);
		assertEquals("True", a.executeCommand("BSADS:IsVisible:top", null));
		float d = a.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(320 * d) + " " + Math.round(50 * d), a.executeCommand("BSADS:GetSize", null));
		top.onAdLeftApplication();
		idle();
		assertNull(top.adlayout.getParent());
		a.executeCommand("BSADS:isLoaded:bad::0:0", null);
		idle();
		assertEquals(Arrays.asList("CMDSTR#BSADS:OnRecieve:top", "CMDSTR#BSADS:OnWillLeaveApp:top",
				"CMDSTR#ANALYTICS_EVENT:BSADS_clk_top", "CMDSTR#BSADS:OnError:bad"), sent("CMDSTR#"));
		assertTrue(a.m_bsads.isEmpty());

		EngineShadow.answer("getADState", "visible");
		a.handler.sendEmptyMessage(0);
		idle();
		assertEquals(0, ((RelativeLayout.LayoutParams) a.adView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals("ADS_SIZE:0 0 " + a.adView.getWidth() + " " + a.adView.getHeight(), sent("ADS_SIZE").get(0));
		EngineShadow.answer("getADState", "visible:b");
		a.handler.sendEmptyMessage(0);
		idle();
		assertTrue(((RelativeLayout.LayoutParams) a.adView.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
		EngineShadow.answer("getADState", "hidden");
		a.handler.sendEmptyMessage(0);
		idle();
		assertEquals(View.GONE, a.adView.getVisibility());
		assertEquals(2, sent("ADS_SIZE").size());
	}

	@Test
	public void dialogsAnswerTheEngineWithTheirHandle() {
		IGameActivity a = start();
		a.executeCommand("TextInput:Bob\u0001Your name?", "5");
		AlertDialog input = dialog();
		assertEquals("Your name?", shadowOf(input).getMessage());
		EditText edit = (EditText) shadowOf(input).getView();
		assertEquals("Bob", edit.getText().toString());
		edit.setText("Ann");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		a.executeCommand("TextInput:Name?", "6");
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog().isShowing());

		a.executeCommand("TextInputInplace:Add:0.1,0.1,0.5,0.1 0 10", "7");
		a.executeCommand("TextInputInplace:SetText:abcdefghijkl", null);
		assertEquals("abcdefghij", IGameActivity.editBox.getText().toString());
		a.executeCommand("TextInputInplace:SetText:abc", null);
		IGameActivity.editBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		a.executeCommand("TextInputInplace:Hide", null);
		assertEquals(View.INVISIBLE, IGameActivity.m_textinplaceLayout.getVisibility());
		a.executeCommand("TextInputInplace:Destroy", null);
		assertNull(IGameActivity.editBox);
		assertNull(IGameActivity.m_textinplaceLayout.getParent());

		EngineShadow.answer("t1", "Quit?");
		a.executeCommand("MessageBox:t1:m1:b1:b2", "8");
		assertEquals("m1", shadowOf(dialog()).getMessage());
		assertEquals("Quit?", shadowOf(dialog()).getTitle());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Arrays.asList("CMDRESPONSESTR#5#TextInput:Ann", "CMDRESPONSESTR#7#TextInputInplace:abc",
				"CMDRESPONSESTR#8#MessageBox:t1:b2"), sent("CMDRESPONSESTR#"));
	}

	@Test
	public void testPipeShowsTheEnginesJson() {
		IGameActivity a = start();
		EngineShadow.answer("APPIUM:GetJSON", "{\"level\":3}");
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_8));
		TextView pipe = (TextView) a.frame.findViewWithTag("AppiumPipe");
		assertEquals("TestActivated", pipe.getText().toString());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_9));
		assertEquals("{\"level\":3}", pipe.getText().toString());
	}
}
