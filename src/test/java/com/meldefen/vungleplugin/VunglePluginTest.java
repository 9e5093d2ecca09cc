/*
 * Robolectric tests of the Vungle plugin, driven by VUNGLE: commands through
 * NativeMethods.executeCommandJava, that check the answers, the VunglePub fields and the calls
 * logged by EngineShadow. freshSdk clears the engine log and VunglePub's init count, which survive
 * between tests. idle(seconds) runs the main looper while it moves the clock on by that many
 * seconds, so delayed tasks such as the one-minute timeout can fire; idle(0) runs only what is due
 * now.
 */
package com.meldefen.vungleplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldefen.gamelib.NativeMethods;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class VunglePluginTest {
    @Before
    public void freshSdk() {
        EngineShadow.reset();
        VunglePub.inits = 0;
    }

    static String cmd(String command) {
        return NativeMethods.executeCommandJava(command, null);
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void withoutAppIdEveryCommandAnswersFalse() {
        // An empty g_VungleAppID set before the start stands over the data pack's value; the test
        // expects the plugin then to stay off: every command answers False, the SDK is never
        // initialised and nothing pauses the game, even after 61 seconds.
        EngineShadow.answer("g_VungleAppID", "");
        Robolectric.buildActivity(AppActivity.class).setup();
        idle(61);
        for (String command : new String[] {"VUNGLE:isEnabled", "VUNGLE:isCachedAdAvailable", "VUNGLE:getRewardAmount",
                "VUNGLE:PlayADS", "VUNGLE:isRouteFinished"})
            assertEquals(command, "False", cmd(command));
        assertEquals(0, VunglePub.inits);
        assertEquals(asList(), EngineShadow.sent("PauseAll"));
    }

    @Test
    public void playedAdRewardsOnlyACompletedView() {
        Robolectric.buildActivity(AppActivity.class).setup();
        idle(0);
        assertEquals("True", cmd("VUNGLE:isEnabled"));
        // The SDK is expected to be initialised only after OnOnlineConfigExecuted, which brings
        // inits to 1 and passes the app id.
        cmd("OnOnlineConfigExecuted");
        assertEquals(1, VunglePub.inits);
        assertEquals("YOUR_VUNGLE_APP_ID", VunglePub.appId);
        assertEquals("10", cmd("VUNGLE:getRewardAmount"));
        assertEquals("True", cmd("VUNGLE:isCachedAdAvailable"));
        assertEquals("False", cmd("VUNGLE:isRouteFinished"));

        // Clearing the log here leaves only the calls made by the play for the assertions below.
        EngineShadow.calls.clear();
        cmd("VUNGLE:PlayADS");
        idle(0);
        // The ad plays with the incentivised user id set, and while it is on screen no other ad
        // counts as cached.
        assertEquals("YOUR_APN_CLIENT_ID", VunglePub.playing.incentivizedUserId);
        assertEquals("False", cmd("VUNGLE:isCachedAdAvailable"));
        assertEquals(asList("PauseAll:True"), EngineShadow.sent("PauseAll"));
        assertEquals("True", cmd("VUNGLE:isRouteFinished"));
        assertEquals("False", cmd("VUNGLE:isRouteFinished"));
        // Watching the full duration without an early close counts as completed: the test expects
        // a spend of 10, the completed and reward events, the completed result for the engine, and
        // then the game unpaused.
        VunglePub.watch(VunglePub.videoDurationMillis, false);
        idle(0);
        assertEquals(asList("SHOP:spend coins -10"), EngineShadow.sent("SHOP:"));
        assertEquals(asList("CMDSTR#ANALYTICS_EVENT:vungle_playads", "CMDSTR#ANALYTICS_EVENT:vungle_completed",
                "CMDSTR#ANALYTICS_EVENT:vungle_reward_10", "CMDSTR#VUNGLERESULT:completed"), EngineShadow.sent("CMDSTR#"));
        assertEquals(asList("PauseAll:True", "PauseAll:False"), EngineShadow.sent("PauseAll"));

        EngineShadow.calls.clear();
        assertEquals("True", cmd("VUNGLE:isCachedAdAvailable"));
        cmd("VUNGLE:PlayADS");
        idle(0);
        // Five seconds with an early close counts as not completed: the test expects no spend and
        // no reward event, a notcompleted result, and the game still unpaused.
        VunglePub.watch(5000, true);
        idle(0);
        assertEquals(asList(), EngineShadow.sent("SHOP:"));
        assertEquals(asList("CMDSTR#ANALYTICS_EVENT:vungle_playads", "CMDSTR#ANALYTICS_EVENT:vungle_notcompleted",
                "CMDSTR#VUNGLERESULT:notcompleted"), EngineShadow.sent("CMDSTR#"));
        assertEquals(asList("PauseAll:True", "PauseAll:False"), EngineShadow.sent("PauseAll"));
    }

    @Test
    public void routeFinishesOnceOnAnUnavailableAdAndAfterAMinuteWithoutAnAd() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The test expects the minute to count from the availability query at 50 s: at 100 s
        // nothing has timed out, and the idle(11) below reaches 111 s, past 110 s, where the route
        // finishes and vungle_timeout is logged.
        idle(50);
        assertEquals("True", cmd("VUNGLE:isCachedAdAvailable"));
        idle(50);
        assertEquals("False", cmd("VUNGLE:isRouteFinished"));
        cmd("VUNGLE:PlayADS");
        // Its answer is not checked; the call only takes any finish already pending, so the True
        // below comes from the refused play.
        cmd("VUNGLE:isRouteFinished");
        // the SDK refuses a play while its only ad is on screen
        VunglePub.getInstance().playAd(new AdConfig());
        idle(0);
        assertEquals("True", cmd("VUNGLE:isRouteFinished"));
        assertEquals("False", cmd("VUNGLE:isRouteFinished"));

        idle(11);
        assertEquals("True", cmd("VUNGLE:isRouteFinished"));
        assertEquals("False", cmd("VUNGLE:isRouteFinished"));
        assertEquals(asList("CMDSTR#ANALYTICS_EVENT:vungle_timeout"), EngineShadow.sent("CMDSTR#ANALYTICS_EVENT:vungle_timeout"));
    }
}
