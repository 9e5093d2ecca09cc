/*
 * Robolectric builds the real activity, runs it through its lifecycle and sends plugin commands
 * through NativeMethods.executeCommandJava. The Chartboost fields the tests read and reset show
 * what the plugin passed to the SDK, and EngineShadow lists the commands sent to the engine under
 * a given prefix. idle advances the main looper's clock, which is how the plugin's posted work and
 * timeouts get to run.
 */
package com.meldefen.chartboostplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.meldefen.gamelib.NativeMethods;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class ChartboostPluginTest {
    static final String FS = "CHARTBOOST_FSADS:";

    @Before
    public void freshSdk() {
        // Static state outlives a single test in the same JVM, so it is cleared before each one.
        EngineShadow.reset();
        Chartboost.appId = null;
        Chartboost.lifecycle = null;
        Chartboost.cached.clear();
    }

    static String cmd(String command) {
        return NativeMethods.executeCommandJava(command, null);
    }

    static void idle(int seconds) {
        // idleFor runs every main-looper task due within the given time; idle(0) runs only the
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void interstitialIsCachedShownAndClicked() {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs the startup work posted during setup, after which the SDK must hold the ids the
        // engine supplied.
        idle(0);
        assertEquals("YOUR_CHARTBOOST_APP_ID", Chartboost.appId);
        assertEquals("YOUR_CHARTBOOST_APP_SIGNATURE", Chartboost.appSignature);
        assertEquals("YOUR_APN_CLIENT_ID", Chartboost.customId);
        assertTrue(Chartboost.impressionsUseActivities);
        // Lifecycle callbacks are forwarded: after setup the last one is onResume, and after pause
        // it is onPause.
        assertEquals("onResume", Chartboost.lifecycle);
        app.pause();
        assertEquals("onPause", Chartboost.lifecycle);
        assertEquals("True", cmd(FS + "isEnabled"));

        // The first isLoaded only asks for a cache and answers False; after the looper runs, the
        // same query answers True.
        assertEquals("False", cmd(FS + "isLoaded"));
        idle(0);
        assertEquals("True", cmd(FS + "isLoaded"));
        assertEquals("False", cmd(FS + "isRouteFinished"));
        assertEquals("True", cmd(FS + "Show"));
        idle(0);
        assertEquals("Default", Chartboost.showing);
        // isRouteFinished reports a finished show once and then resets, so the very next call
        // answers False.
        assertEquals("True", cmd(FS + "isRouteFinished"));
        assertEquals("False", cmd(FS + "isRouteFinished"));
        Chartboost.click();
        idle(0);
        // The click reaches the engine as one analytics event with the click suffix.
        assertEquals(asList("CMDSTR#ANALYTICS_EVENT:CBFS_click"), EngineShadow.sent("CMDSTR#ANALYTICS_EVENT:CBFS"));
        // nothing cached any more: no show, yet the route ends
        assertEquals("False", cmd(FS + "Show"));
        assertEquals("True", cmd(FS + "isRouteFinished"));
    }

    @Test
    public void backPressClosesAShowingInterstitial() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        cmd(FS + "isLoaded");
        idle(0);
        cmd(FS + "Show");
        // The first back press closes the showing ad and goes no further, so the engine is not
        // asked whether the app may exit.
        activity.onBackPressed();
        idle(0);
        assertNull(Chartboost.showing);
        assertEquals(asList("CMDSTR#ANALYTICS_EVENT:CBFS_close"), EngineShadow.sent("CMDSTR#ANALYTICS_EVENT:CBFS"));
        assertEquals(asList(), EngineShadow.sent("ANDROID:CAN_APP_EXIT_ON_BUTTONBACK"));
        // With no ad showing, the back press reaches the engine's exit query, exactly once.
        activity.onBackPressed();
        idle(0);
        assertEquals(1, EngineShadow.sent("ANDROID:CAN_APP_EXIT_ON_BUTTONBACK").size());
    }

    @Test
    public void routesTimeOutAndWithoutAppIdTheSdkIsNeverCalled() {
        // An empty app id from the engine disables the plugin: no lifecycle forwarding, no SDK
        // start and no ad that ever loads.
        EngineShadow.answer("g_chartboostAppID", "");
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        app.pause().stop();
        assertNull(Chartboost.lifecycle);
        assertEquals("False", cmd(FS + "isEnabled"));
        assertEquals("False", cmd(FS + "isLoaded"));
        idle(0);
        assertEquals("False", cmd(FS + "isLoaded"));
        assertNull(Chartboost.appId);

        // Traced timeout: after 59 seconds the video route is still open, and at 59 + 2 = 61
        // seconds it has ended. It reports this once and sends a single timeout event.
        idle(59);
        assertEquals("False", cmd("CHARTBOOST_VIDEOADS:isRouteFinished"));
        idle(2);
        assertEquals("True", cmd("CHARTBOOST_VIDEOADS:isRouteFinished"));
        assertEquals("False", cmd("CHARTBOOST_VIDEOADS:isRouteFinished"));
        assertEquals(asList("CMDSTR#ANALYTICS_EVENT:chartboost_video_timeout"),
                EngineShadow.sent("CMDSTR#ANALYTICS_EVENT:chartboost"));
    }
}
