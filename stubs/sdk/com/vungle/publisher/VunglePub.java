// Stand-in for the Vungle Publisher SDK's VunglePub: init fetches an ad, playAd shows it, and the
// viewer's watch() ends it; events reach the listener on the main looper.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    static final VunglePub instance = new VunglePub();
    static EventListener listener;
    /** Length of the video of each fetched ad. */
    public static int videoDurationMillis = 30000;
    public static String appId;
    /** How many times init was called. */
    public static int inits;
    public static boolean playable;
    public static boolean paused;
    /** The config of the ad on screen, null when none is. */
    public static AdConfig playing;

    public static VunglePub getInstance() {
        return instance;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // The ad arrives later, as a download would.
    static void fetch() {
        // The fetch here never fails, unlike a download from the network.
        post(new Runnable() {
            @Override
            public void run() {
                playable = true;
                listener.onAdPlayableChanged(true);
            }
        });
    }

    public void init(Context context, String appId) {
        VunglePub.appId = appId;
        inits++;
        playable = false;
        playing = null;
        fetch();
    }

    public void setEventListeners(EventListener eventListener) {
        listener = eventListener;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd(AdConfig config) {
        if (!playable) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdUnavailable("No ad playable");
                }
            });
            return;
        }
        playable = false;
        playing = config;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPlayableChanged(false);
                listener.onAdStart();
            }
        });
    }

    /** The viewer watched the ad on screen for watchedMillis and clicked its call to action or not; then the next ad is fetched. */
    public static void watch(int watchedMillis, final boolean clicked) {
        if (playing == null)
            return;
        playing = null;
        final boolean completed = watchedMillis >= videoDurationMillis;
        final int watched = Math.min(watchedMillis, videoDurationMillis);
        final int duration = videoDurationMillis;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoView(completed, watched, duration);
                listener.onAdEnd(clicked);
            }
        });
        fetch();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
