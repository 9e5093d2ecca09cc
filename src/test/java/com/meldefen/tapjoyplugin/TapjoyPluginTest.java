/*
 * Robolectric tests that drive the Tapjoy plugin only through NativeMethods.executeCommandJava,
 * using TAPJOY_VIDEOADS: and TAPJOY_FSADS: commands as the engine would. They check what the Java
 * side sends back through EngineShadow's call log and through the fields of the Tapjoy and
 * TJPlacement classes. Each test starts AppActivity, then idles the main looper so that posted
 * work, such as loads and dismiss callbacks, runs before the next assertion. Statics outlive a
 * test under Robolectric, so freshProcess resets the engine log, the SDK's balance, purchases and
 * showing placement, and the plugin's request and spending flags before every test.
 */
package com.meldefen.tapjoyplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.meldefen.gamelib.NativeMethods;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class TapjoyPluginTest {
    /**
     * The two command prefixes; a command is the prefix plus an action name, e.g. VIDEO +
     * "PlayADS" gives TAPJOY_VIDEOADS:PlayADS.
     */
    static final String VIDEO = "TAPJOY_VIDEOADS:", FS = "TAPJOY_FSADS:";

    @Before
    public void freshProcess() {
        EngineShadow.reset();
        Tapjoy.balance = 0;
        Tapjoy.purchases.clear();
        TJPlacement.showing = null;
        // The plugin's static request and spending flags carry over between tests like the SDK's,
        // so each is cleared here; the tests below assume that no request has been made yet.
        TapjoyPlugin.placementVideoADSReqested = false;
        TapjoyPlugin.placementFSADSReqested = false;
        TapjoyPlugin.bInSpending = false;
    }

    /**
     * Sends a command the way the engine does and returns the plugin's text answer; the handle
     * argument is null throughout these tests.
     */
    static String cmd(String command) {
        return NativeMethods.executeCommandJava(command, null);
    }

    /**
     * Runs every task queued on the main looper without moving the clock; the tests rely on it to
     * let posted callbacks reach the plugin before they check the result.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle afterwards runs
     * what those steps posted, so the test at once expects Tapjoy connected.
     */
    static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return app;
    }

    @Test
    public void placementsAreLoadedShownAndDismissed() {
        start();
        assertTrue(Tapjoy.isConnected());
        assertEquals("YOUR_TAPJOY_SDK_KEY", Tapjoy.sdkKey);
        assertEquals("YOUR_GCM_SENDER_ID", Tapjoy.gcmSender);
        assertEquals("YOUR_APN_CLIENT_ID", Tapjoy.userID);
        assertEquals("True", cmd(VIDEO + "isEnabled"));
        assertEquals("10", cmd(VIDEO + "getRewardAmount"));

        // The first availability query only starts the load and answers False; the content comes
        // in on the next idle, so the same query then answers True.
        assertEquals("False", cmd(VIDEO + "isCachedAdAvailable"));
        // the video is not ready yet: nothing shows and the game is not paused
        cmd(VIDEO + "PlayADS");
        assertEquals(asList(), EngineShadow.sent("PauseAll"));
        idle();
        assertEquals("True", cmd(VIDEO + "isCachedAdAvailable"));
        cmd(VIDEO + "PlayADS");
        idle();
        // TJPlacement.showing holds the placement on screen; the video one is expected only after
        // the cached ad is played, together with one PauseAll:True.
        assertEquals("YOUR_TAPJOY_VIDEO_PLACEMENT", TJPlacement.showing.getName());
        assertEquals(asList("PauseAll:True"), EngineShadow.sent("PauseAll"));
        // isRouteFinished answers True once per finished route and False after that, so asking
        // twice gives True and then False.
        assertEquals("True", cmd(VIDEO + "isRouteFinished"));
        assertEquals("False", cmd(VIDEO + "isRouteFinished"));
        // The dismiss callback finds a balance of 7, which the test expects spent in full as
        // SHOP:spend coins -7, reported as TapJoy_Reward_7 and brought back to 0.
        Tapjoy.balance = 7;
        TJPlacement.dismiss();
        idle();
        assertEquals(asList("PauseAll:True", "PauseAll:False"), EngineShadow.sent("PauseAll"));
        // The analytics events in order: the placement's load, the play, the dismiss, then the
        // reward with the amount taken from the balance.
        assertEquals(asList("CMDSTR#ANALYTICS_EVENT:TapJoy_Pt_YOUR_TAPJOY_VIDEO_PLACEMENT_loaded_a",
                "CMDSTR#ANALYTICS_EVENT:TapJoy_PlayVideoADS", "CMDSTR#ANALYTICS_EVENT:TapJoy_Pt_YOUR_TAPJOY_VIDEO_PLACEMENT_dismiss",
                "CMDSTR#ANALYTICS_EVENT:TapJoy_Reward_7"), EngineShadow.sent("CMDSTR#ANALYTICS_EVENT:TapJoy"));
        assertEquals(asList("SHOP:spend coins -7"), EngineShadow.sent("SHOP:"));
        assertEquals(0, Tapjoy.balance);

        assertEquals("True", cmd(FS + "isEnabled"));
        assertEquals("False", cmd(FS + "isLoaded"));
        idle();
        assertEquals("True", cmd(FS + "isLoaded"));
        cmd(FS + "Show");
        assertEquals("True", cmd(FS + "isRouteFinished"));
        assertEquals("False", cmd(FS + "isRouteFinished"));
        Tapjoy.balance = 2;
        TJPlacement.dismiss();
        idle();
        // The -7 from the video route is still logged, because calls is cleared only in
        // freshProcess; the new spend of 2 follows it.
        assertEquals(asList("SHOP:spend coins -7", "SHOP:spend coins -2"), EngineShadow.sent("SHOP:"));
        assertEquals(asList("CMDSTR#ANALYTICS_EVENT:TapJoy_PlayFSADS"), EngineShadow.sent("CMDSTR#ANALYTICS_EVENT:TapJoy_PlayFS"));
        // Only the video route's two PauseAll calls are logged, so the test expects showing and
        // dismissing the fullscreen placement not to pause the game.
        assertEquals(2, EngineShadow.sent("PauseAll").size());
    }

    @Test
    public void earnedCurrencyIsSpentOnce() {
        ActivityController<AppActivity> app = start();
        cmd(VIDEO + "isCachedAdAvailable");
        idle();
        cmd(VIDEO + "PlayADS");
        // the dismiss's balance check and the earned currency both try to spend the same 5
        TJPlacement.dismiss();
        // There is no idle between the dismiss and the earn, so both are handled in the one idle
        // that follows, and a double spend would show there.
        Tapjoy.earn(5);
        idle();
        assertEquals(asList("SHOP:spend coins -5"), EngineShadow.sent("SHOP:"));
        // The earned amount is also expected to go to the engine as TAPJOY:earned with the amount,
        // exactly once.
        assertEquals(asList("CMDSTR#TAPJOY:earned5"), EngineShadow.sent("CMDSTR#TAPJOY:"));
        assertEquals(0, Tapjoy.balance);

        Tapjoy.balance = 3;
        // A balance that shows up later is expected to be spent when the activity resumes, which
        // gives a second spend of 3 after the earlier 5.
        app.pause().resume();
        idle();
        assertEquals(asList("SHOP:spend coins -5", "SHOP:spend coins -3"), EngineShadow.sent("SHOP:"));
    }

    @Test
    public void requestsGiveUpAfterAMinute() {
        start();
        // Both queries start requests, but the looper is never idled, so neither load completes.
        cmd(VIDEO + "isCachedAdAvailable");
        cmd(FS + "isLoaded");
        // the content is still on its way a minute later
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertEquals("False", cmd(VIDEO + "isCachedAdAvailable"));
        assertEquals("False", cmd(FS + "isLoaded"));
        assertEquals("True", cmd(VIDEO + "isRouteFinished"));
        assertEquals("True", cmd(FS + "isRouteFinished"));
        assertEquals("False", cmd(VIDEO + "isRouteFinished"));
        assertEquals("False", cmd(FS + "isRouteFinished"));
    }

    @Test
    public void purchaseIsTracked() {
        start();
        // The three purchase fields are each Base64-encoded without line breaks and follow GPBP:,
        // each with a space in front.
        String[] purchase = {"{\"productId\":\"sku1\"}", "{\"orderId\":\"1\"}", "c2ln"};
        StringBuilder command = new StringBuilder("GPBP:");
        for (String field : purchase)
            command.append(' ').append(Base64.encodeToString(field.getBytes(), Base64.NO_WRAP));
        cmd(command.toString());
        // The plugin is expected to pass the three decoded fields to Tapjoy in order, with null as
        // the fourth value; purchases keeps one array per tracked purchase.
        assertArrayEquals(new String[] {purchase[0], purchase[1], purchase[2], null}, Tapjoy.purchases.get(0));
    }

    @Test
    public void failedConnectEndsBothRoutes() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connect at start fails, and the test expects the video route
        // disabled and both routes finished once, with no command that starts them.
        shadowOf(network).setActiveNetworkInfo(null);
        start();
        assertEquals("False", cmd(VIDEO + "isEnabled"));
        assertEquals("True", cmd(VIDEO + "isRouteFinished"));
        assertEquals("True", cmd(FS + "isRouteFinished"));
        assertEquals("False", cmd(VIDEO + "isRouteFinished"));
        assertEquals("False", cmd(FS + "isRouteFinished"));
    }
}
