/*
 * Tests the push-notification plugin end to end against a local PushServer fake. It covers
 * registering with GCM, registering the id with the server together with the engine's client id,
 * re-registering when that id changes, and the notifications shown for pushes. Before each test,
 * the engine is told to answer the server address and client id, the app is started, and the
 * plugin instance is taken from the activity's private plugin list. GCM's replies arrive as
 * started services, which only run when StartedServices.run() is called. SENDER_ID and SERVER_URL
 * are static and shared, so tests that change them restore them.
 */
package com.meldefen.googleplaygcmplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.NativeMethods;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rush.host.EngineShadow;
import rush.host.PushServer;
import rush.host.StartedServices;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGCMPluginTest {
	ActivityController<AppActivity> controller;
	AppActivity activity;
	GooglePlayGCMPlugin plugin;

	@Before
	public void start() throws Exception {
		EngineShadow.answer("g_apnServer", PushServer.start());
		EngineShadow.answer("GCM:getAPNClientID", "client-1");
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		GooglePlayGCMPlugin.SENDER_ID = "123456789012";
		Field plugins = IGameActivity.class.getDeclaredField("m_plugins");
		plugins.setAccessible(true);
		// If no plugin in the list is a GooglePlayGCMPlugin, the field stays null and later tests
		// fail on it.
		for (Object p : (List<?>) plugins.get(activity))
			if (p instanceof GooglePlayGCMPlugin)
				plugin = (GooglePlayGCMPlugin) p;
	}

	@After
	public void stop() {
		PushServer.stop();
		// The fake Play services status is static, so it is reset here for the next test.
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
	}

	/** The engine's register command, then GCM's answer run as Android runs the started service. */
	String registerAndDeliver() throws Exception {
		// The command asks GCM for an id, running the started services delivers it, and the plugin
		// then registers it with the server.
		command();
		StartedServices.run();
		return GCMRegistrar.getRegistrationId(activity);
	}

	void command() {
		NativeMethods.executeCommandJava("PUSHNOTIFICATION_REGISTER", "");
	}

	void awaitRegisterTask() throws Exception {
		// This blocks for at most 10 seconds on the plugin's background task, then runs any
		// services the task started.
		plugin.mRegisterTask.get(10, TimeUnit.SECONDS);
		StartedServices.run();
	}

	@Test
	public void registersWithGcmThenWithTheServer() throws Exception {
		String regId = registerAndDeliver();
		assertNotEquals("", regId);
		// The server maps the registration id to the client id, and the client id is also saved
		// under REGISTERED_CLIENTID in the "GCM" preferences.
		assertEquals("client-1", PushServer.registered.get(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(activity));
		assertEquals("client-1", activity.getSharedPreferences("GCM", 0).getString("REGISTERED_CLIENTID", ""));
	}

	@Test
	public void changedClientIdRegistersAgainOnlyOnce() throws Exception {
		String regId = registerAndDeliver();
		EngineShadow.answer("GCM:getAPNClientID", "client-2");
		command();
		// The new client id makes the command start a task that registers the same id again with
		// client-2. The task clears its field when done, and a repeated command with an unchanged
		// id starts none.
		awaitRegisterTask();
		assertEquals("client-2", PushServer.registered.get(regId));
		assertNull(plugin.mRegisterTask);
		command();
		assertNull(plugin.mRegisterTask);
	}

	@Test
	public void refusingServerMakesThePluginUnregisterFromGcm() throws Exception {
		PushServer.refuse = true;
		assertNotEquals("", registerAndDeliver());
		// GCM gave an id, but the refusing server leaves it unregistered on the server.
		assertFalse(GCMRegistrar.isRegisteredOnServer(activity));
		command();
		// The next command's task unregisters from GCM, which empties the id. Once the server
		// accepts again, a fresh registration maps to client-1.
		awaitRegisterTask();
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
		PushServer.refuse = false;
		String regId = registerAndDeliver();
		assertEquals("client-1", PushServer.registered.get(regId));
	}

	@Test
	public void answersFalseWithoutPlayServicesServerUrlOrSenderId() throws Exception {
		String url = GooglePlayGCMPlugin.SERVER_URL;
		GooglePlayGCMPlugin.SERVER_URL = "";
		assertEquals("False", plugin.executeCommand("PUSHNOTIFICATION_REGISTER", ""));
		GooglePlayGCMPlugin.SERVER_URL = url;
		GooglePlayGCMPlugin.SENDER_ID = "";
		assertEquals("False", plugin.executeCommand("PUSHNOTIFICATION_REGISTER", ""));
		GooglePlayGCMPlugin.SENDER_ID = "123456789012";
		// The status is set before a new plugin's init, so this plugin meets missing Play services
		// from the start.
		GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
		GooglePlayGCMPlugin missing = new GooglePlayGCMPlugin();
		missing.init(activity);
		assertEquals("False", missing.executeCommand("PUSHNOTIFICATION_REGISTER", ""));
		// None of these refusals started a GCM service, registered a receiver or reached the
		// server.
		assertEquals(0, StartedServices.run());
		assertFalse(plugin.bRecieverRegistred || missing.bRecieverRegistred);
		assertTrue(PushServer.registered.isEmpty());
	}

	@Test
	public void pushMessageShowsNotificationThatOpensTheGame() throws Exception {
		String regId = registerAndDeliver();
		Bundle data = new Bundle();
		data.putString("message", "Your lives are full again!");
		assertTrue(GCMRegistrar.send(activity, regId, data));
		assertEquals(1, StartedServices.run());
		NotificationManager manager = (NotificationManager) activity.getSystemService(NotificationManager.class);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Your lives are full again!", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		// A push with no "message" shows the gcm_message string instead. It still leaves one
		// notification, so it replaces the first.
		assertTrue(GCMRegistrar.send(activity, regId, new Bundle()));
		assertEquals(1, StartedServices.run());
		shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(activity.getString(R.string.gcm_message), shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		PendingIntent open = shown.get(0).contentIntent;
		assertTrue(shadowOf(open).isActivityIntent());
		Intent intent = shadowOf(open).getSavedIntent();
		assertEquals(GooglePlayGCMPlugin.RUN_APP_ACTION, intent.getAction());
		assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void onDestroyCancelsPendingRegistrationAndUnregistersReceiver() throws Exception {
		String regId = registerAndDeliver();
		List<Runnable> held = new ArrayList<>();
		// The executor only collects tasks here, so the re-registration task is held unrun while
		// the activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		EngineShadow.answer("GCM:getAPNClientID", "client-2");
		command();
		assertTrue(receivers() > 0);
		controller.pause().stop().destroy();
		assertTrue(plugin.mRegisterTask.isCancelled());
		assertEquals(0, receivers());
		// The held task runs after destroy cancelled it, and the server still maps the id to
		// client-1.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("client-1", PushServer.registered.get(regId));
	}

	int receivers() {
		int n = 0;
		// Only receivers listening for RUN_APP_ACTION are counted, so that other receivers of the
		// app don't affect the count.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.getIntentFilter().hasAction(GooglePlayGCMPlugin.RUN_APP_ACTION))
				n++;
		return n;
	}
}
