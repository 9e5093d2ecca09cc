/*
 * Connects the game's native string-command channel to the Chartboost SDK so the game can show
 * interstitial ads and track rewarded-video availability. Settings come from game cvars read
 * through NativeMethods.executeCommand. init() can be called many times but starts the SDK once,
 * on the UI thread, and only after an activity is attached and an app ID is configured. The game
 * polls commands: isLoaded starts caching and reports availability, Show displays the ad, and
 * isRouteFinished tells the game when to move on. Delegate callbacks set the shared flags and
 * timestamps that isRouteFinished reads, and activity lifecycle events reach the SDK only after
 * initialization.
 */
package com.meldefen.chartboostplugin;

import android.content.Intent;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.IGameActivityPlugin;
import com.meldefen.gamelib.NativeMethods;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostPlugin extends IGameActivityPlugin {

    private static final String TAG = "ChartboostPlugin";
    protected String appID = "";
    protected String appSignature = "";
    /**
     * Set on the calling thread as soon as the SDK start is posted, so it can read true before the
     * UI-thread runnable has run.
     */
    boolean bInitialozed = false;
    IGameActivity m_activity = null;
    /**
     * App ID that init last went past the activity check with; an equal value, ignoring case,
     * makes init return early.
     */
    protected String initilized_id = "";
    /**
     * Last custom ID passed to Chartboost; null until the first one, and compared so the same ID
     * is not set twice.
     */
    String userIDSetted;
    /**
     * Set by Show or by a failed interstitial load; the next FSADS isRouteFinished poll consumes
     * it and reports True.
     */
    boolean bNextRouteInterstitial = false;
    boolean bNextRouteVideoADS = false;

    /**
     * A route times out once more than 60000 ms pass after the matching timestamp, which is
     * refreshed whenever an ad is seen as available.
     */
    long lastAvailableTimeFSADS = System.currentTimeMillis();
    long lastAvailableTimeVideo = System.currentTimeMillis();

    /**
     * Makes isLoaded request a cache only once per route; Show and a finished or timed-out route
     * clear it so the next isLoaded caches again.
     */
    boolean bCacheStartedFSADS = false;

    public void init() {

        appID = NativeMethods.executeCommand("getCVar g_chartboostAppID", null);

        // An empty app ID means Chartboost is not configured, so nothing else is done.
        if (appID.length() == 0)
            return;

        String idToSet = NativeMethods.executeCommand("getCVar g_chartboostUserIDType", null);

        // This runs before the activity check, so the custom ID can be applied even when the SDK
        // is not started yet.
        if (idToSet.compareToIgnoreCase("getAPNClientID") == 0) {
            String apnID = NativeMethods.executeCommand("GCM:getAPNClientID", null);
            if (userIDSetted == null || userIDSetted.compareTo(apnID) != 0) {
                Chartboost.setCustomId(apnID);
                userIDSetted = apnID;
            }
        }

        // Returning before initilized_id is written lets a later init(activity) retry with the
        // same app ID.
        if (m_activity == null)
            return;

        if (initilized_id.compareToIgnoreCase(appID) == 0)
            return;


        appSignature = NativeMethods.executeCommand("getCVar g_chartboostAppSig", null);
        initilized_id = appID;
        // A changed app ID after the first start updates initilized_id and the signature but does
        // not restart the SDK.
        if (!bInitialozed) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        // The delegate is set right after start and before onCreate and onStart,
                        // so callbacks reach this plugin's fields.
                        Chartboost.startWithAppId(m_activity, appID, appSignature);
                        Chartboost.setDelegate(delegate);
                        Chartboost.setImpressionsUseActivities(true);
                        Chartboost.onCreate(m_activity);
                        Chartboost.onStart(m_activity);
                }
            });
            bInitialozed = true;
        }

    }


    @Override
    public void init(IGameActivity activity) {
        m_activity = activity;

        init();
    }

    @Override
    public String executeCommand(String command, String responcehandle) {

        // Reloaded online config may bring a new app ID, so init is retried here.
        if (command.compareToIgnoreCase("OnOnlineConfigExecuted") == 0) {
            init();
            return "false";
        }

        // startsWith accepts any suffix. The route flag is set whether or not an ad is shown, so
        // the next isRouteFinished poll ends the route either way.
        if (command.startsWith("CHARTBOOST_FSADS:Show")) {
            init();
            bNextRouteInterstitial = true;

            bCacheStartedFSADS = false;

            if (Chartboost.hasInterstitial("Default")) {

                Chartboost.showInterstitial("Default");

                return "True";
            }
            return "False";
        }

        // Example: the first call at t=0 requests a cache, sets the timestamp to 0 and clears the
        // route flag; later calls only ask hasInterstitial, and each True pushes the timeout
        // window forward.
        if (command.startsWith("CHARTBOOST_FSADS:isLoaded")) {
            init();

            if (!bCacheStartedFSADS)
            {
                bCacheStartedFSADS = true;
                lastAvailableTimeFSADS = System.currentTimeMillis();
                bNextRouteInterstitial = false;

                Chartboost.cacheInterstitial("Default");
            }

            if (Chartboost.hasInterstitial("Default"))
            {
                lastAvailableTimeFSADS = System.currentTimeMillis();
                return "True";
            }

            return "False";
        }

        // Both isEnabled commands report the same flag; there is no separate check for video ads.
        if (command.compareToIgnoreCase("CHARTBOOST_FSADS:isEnabled") == 0) {
            init();
            return bInitialozed ? "True" : "False";
        }

        if (command.compareToIgnoreCase("CHARTBOOST_VIDEOADS:isEnabled") == 0) {
            init();
            return bInitialozed ? "True" : "False";
        }

        // Example: if lastAvailableTimeVideo is 10000 and a poll comes at 70001, the route times
        // out, an analytics event is sent and the timestamp is reset to the current time.
        if (command.compareToIgnoreCase("CHARTBOOST_VIDEOADS:isRouteFinished") == 0) {
            if(bNextRouteVideoADS)
            {
                bNextRouteVideoADS = false;
                return "True";
            }

            // Give up on the route after a minute without a video becoming available
            if(System.currentTimeMillis() > lastAvailableTimeVideo + 60000)
            {
                NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:chartboost_video_timeout", null);
                lastAvailableTimeVideo = System.currentTimeMillis();
                bNextRouteVideoADS = false;
                return "True";
            }

            return "False";
        }


        // Works like the video route check but also clears the cache flag, so the next isLoaded
        // starts a fresh cache.
        if (command.compareToIgnoreCase("CHARTBOOST_FSADS:isRouteFinished") == 0) {

            if(bNextRouteInterstitial)
            {
                bCacheStartedFSADS = false;
                bNextRouteInterstitial = false;
                return "True";
            }

            // Give up on the route after a minute without an interstitial becoming available
            if(System.currentTimeMillis() > lastAvailableTimeFSADS + 60000)
            {
                NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:chartboost_fsads_timeout", null);
                lastAvailableTimeFSADS = System.currentTimeMillis();
                bNextRouteInterstitial = false;
                bCacheStartedFSADS = false;
                return "True";
            }
            return "False";
        }

        // Unknown commands answer lowercase "false".
        return "false";
    }

    @Override
    public void onDestroy() {
        // Each lifecycle hook forwards to the SDK only after init has started it with an activity.
        if (bInitialozed && m_activity != null)
            Chartboost.onDestroy(m_activity);
    }

    @Override
    public void onResume() {
        if (bInitialozed && m_activity != null)
            Chartboost.onResume(m_activity);
    }

    @Override
    public void onPause() {
        if (bInitialozed && m_activity != null)
            Chartboost.onPause(m_activity);
    }

    @Override
    public void onStart() {
        if (bInitialozed && m_activity != null)
            Chartboost.onStart(m_activity);
    }

    @Override
    public void onStop() {
        if (bInitialozed && m_activity != null)
            Chartboost.onStop(m_activity);
    }

    @Override
    public void onActivityResult(IGameActivity activity, int requestCode, int responseCode, Intent intent) {

    }


    @Override
    public boolean onBackPressed() {
        // Returns the SDK's answer so the back press can be handled by an open ad.
        if (bInitialozed && m_activity != null)
            return Chartboost.onBackPressed();
        return false;
    }






    /**
     * Callbacks run inside the SDK and only write fields that executeCommand reads.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {

        // ************* PRE-CACHE *************

        @Override
        public boolean shouldRequestInterstitial(String location) {
            return true;
        }
        // A cached interstitial refreshes the timestamp, so the FSADS route does not time out
        // while an ad is ready.
        @Override
        public void didCacheInterstitial(String location) {
            // Track data about the cache.
            lastAvailableTimeFSADS = System.currentTimeMillis();
        }
        // A load failure makes the next FSADS isRouteFinished poll end the route at once.
        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            bNextRouteInterstitial = true;
        }

        // ************* INTERSTITIAL *************
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            return true;
        }
        @Override
        public void didDismissInterstitial(String location) {

        }
        // Close and click are the interstitial events sent to analytics through the native command
        // channel.
        @Override
        public void didCloseInterstitial(String location) {
            // The interstitial has been closed.
            NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:CBFS_close", null);
        }
        @Override
        public void didClickInterstitial(String location) {
            // You can track the click through your analytics provider.
            NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:CBFS_click", null);
        }
        @Override
        public void didDisplayInterstitial(String location) {
            // The interstitial has been shown.
        }

        // ************* MORE APPS *************
        @Override
        public boolean shouldRequestMoreApps(String location) {
            return true;
        }
        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return true;
        }
        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
        }
        @Override
        public void didCacheMoreApps(String location) {
        }
        @Override
        public void didDismissMoreApps(String location) {
        }
        @Override
        public void didCloseMoreApps(String location) {
        }
        @Override
        public void didClickMoreApps(String location) {
        }
        @Override
        public void didDisplayMoreApps(String location) {
        }

        // ************* MISC *************
        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
        }

        // ************* REWARDED VIDEO *************
        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return true;
        }
        // Moves the video timeout window forward whenever a rewarded video is cached.
        @Override
        public void didCacheRewardedVideo(String location) {
            lastAvailableTimeVideo = System.currentTimeMillis();
        }
        // A failed video load ends the video route on the next isRouteFinished poll.
        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            bNextRouteVideoADS = true;
        }
        @Override
        public void didDismissRewardedVideo(String location) {
        }
        @Override
        public void didCloseRewardedVideo(String location) {
        }
        @Override
        public void didClickRewardedVideo(String location) {
        }
        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
        }
        @Override
        public void didDisplayRewardedVideo(String location) {
        }

        @Override
        public void willDisplayVideo(String location) {
        }

    };
}
