/*
 * Connects a rewarded video SDK to the game's native string command channel. The host calls init
 * with the activity, which reads the app id from a console variable; after that, commands arrive
 * through executeCommand and get "True"/"False" strings or the reward amount back. SDK setup is
 * posted to the UI thread. The SDK listener and the command handler share the playability and
 * route flags, and the game polls isRouteFinished until the listener, a play, or a one-minute
 * timeout ends the wait. Pause and resume are passed on to the SDK.
 */
package com.meldefen.vungleplugin;

import android.content.Intent;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.IGameActivityPlugin;
import com.meldefen.gamelib.NativeMethods;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VunglePlugin extends IGameActivityPlugin {
    protected String id = "";
    protected String reward = "";
    protected String rewardAmount = "";
    /**
     * Holds the app id the SDK was last set up with. The comparison ignores case, so a repeat call
     * with the same id skips setup.
     */
    protected String initilized_id = "";
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Start of the one-minute wait in the isRouteFinished poll, in milliseconds. It is reset on
     * setup, on a positive availability check and on timeout.
     */
    long lastAvailableTime;
    /**
     * Set when an ad is played or reported unavailable. The next isRouteFinished poll returns
     * "True" once and clears it.
     */
    boolean bNextRoute = false;
    boolean bInitialozed = false;
    IGameActivity m_activity = null;

    /**
     * Last playability value reported by the SDK listener. It is read by the isCachedAdAvailable
     * command.
     */
    boolean _isADPlayable = false;
    private final EventListener vungleListener = new EventListener() {
        @Override
        public void onAdEnd(boolean wasCallToActionClicked) {
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            _isADPlayable = isAdPlayable;
        }

        @Override
        public void onAdStart() {
        }

        @Override
        public void onAdUnavailable(String reason) {
            bNextRoute = true;
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            // Unpauses the game that PlayADS paused, whether or not the view was completed.
            NativeMethods.executeCommand("PauseAll:False", null);
            if (isCompletedView) {
                if (reward.length() != 0) {
                    // Grants the reward through a shop command with a negative amount. For
                    // example, reward "gems" and amount "5" give "SHOP:spend gems -5".
                    String cmd = "SHOP:spend " + reward + " -" + rewardAmount;
                    NativeMethods.executeCommand(cmd, null);
                }

                NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:vungle_completed", null);
                if (reward.length() != 0)
                    NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:vungle_reward_" + rewardAmount, null);
                NativeMethods.executeCommand("CMDSTR#VUNGLERESULT:completed", null);
            } else {
                NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:vungle_notcompleted", null);
                NativeMethods.executeCommand("CMDSTR#VUNGLERESULT:notcompleted", null);
            }
        }
    };

    /**
     * Rereads the reward variables on every call, so values loaded after the online config run are
     * picked up. With no app id, nothing happens.
     */
    void initVungle() {
            if (id.length() == 0)
                return;
            reward = NativeMethods.executeCommand("getCVar g_VungleReward", null);
            rewardAmount = NativeMethods.executeCommand("getCVar g_VungleRewardAmount", null);

            // Initialize the SDK only once per app id
            if (m_activity != null && (initilized_id.compareToIgnoreCase(id) != 0)) {
                initilized_id = id;
                lastAvailableTime = System.currentTimeMillis();
                // Setup is posted to the UI thread, so the SDK may not be ready yet when this
                // method returns.
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vunglePub.init(m_activity, id);
                        vunglePub.setEventListeners(vungleListener);
                    }
                });
            }
    }

    @Override
    public void init(IGameActivity activity) {
        m_activity = activity;
        // An empty app id disables the plugin, and every command is then answered with "false".
        id = NativeMethods.executeCommand("getCVar g_VungleAppID", null);
        if (id.length() == 0)
            return;
        initVungle();
    }


    @Override
    public void onActivityResult(IGameActivity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String executeCommand(String command, String responcehandle) {
        if (id.length() == 0)
            return "false";
        if (command.compareToIgnoreCase("OnOnlineConfigExecuted") == 0) {
            initVungle();
            return "false";
        }
        if (command.compareToIgnoreCase("VUNGLE:PlayADS") == 0) {
            initVungle();
            // Asks the SDK directly rather than the cached flag. If nothing is playable, the
            // command only refreshes settings.
            if (vunglePub.isAdPlayable()) {
                final AdConfig overrideConfig = new AdConfig();
                overrideConfig.setIncentivized(true);
                // The incentivized user id is taken from the push client id query.
                overrideConfig.setIncentivizedUserId(NativeMethods.executeCommand("GCM:getAPNClientID", null));
                vunglePub.playAd(overrideConfig);
                NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:vungle_playads", null);
                bNextRoute = true;
                NativeMethods.executeCommand("PauseAll:True", null);
            }
            return "false";
        }
        if (command.compareToIgnoreCase("VUNGLE:isCachedAdAvailable") == 0) {
            initVungle();
            if (_isADPlayable)
                lastAvailableTime = System.currentTimeMillis();
            return _isADPlayable?"True":"False";
        }
        if (command.compareToIgnoreCase("VUNGLE:isEnabled") == 0) {
            initVungle();
            return "True";
        }
        if (command.compareToIgnoreCase("VUNGLE:getRewardAmount") == 0) {
            initVungle();
            return rewardAmount;
        }
        if (command.compareToIgnoreCase("VUNGLE:isRouteFinished") == 0) {
            if (bNextRoute) {
                bNextRoute = false;
                return "True";
            }

            // Give up waiting after one minute
            if (System.currentTimeMillis() > (lastAvailableTime + 1000 * 60)) {
                // For example, if lastAvailableTime is 10,000, a poll after 70,000 reports
                // finished, logs a timeout and restarts the clock.
                NativeMethods.executeCommand("CMDSTR#ANALYTICS_EVENT:vungle_timeout", null);
                lastAvailableTime = System.currentTimeMillis();
                bNextRoute = false;
                return "True";
            }
            return "False";
        }
        // Unknown commands are answered with lowercase "false".
        return "false";
    }

    @Override
    public void onPause() {
        super.onPause();
        vunglePub.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        vunglePub.onResume();
    }
}
