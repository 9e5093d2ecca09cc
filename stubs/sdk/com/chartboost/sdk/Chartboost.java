// Stand-in for the Chartboost SDK's Chartboost class: caches and shows interstitials per location
// as the delegate allows; the viewer's close() or click() ends the one on screen; the delegate
// hears the events on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    /** Null until startWithAppId. */
    public static String appId;
    public static String appSignature;
    public static String customId;
    public static boolean impressionsUseActivities;
    /** The last lifecycle call the SDK got ("onCreate", "onPause", ...). */
    public static String lifecycle;
    /** Locations with a cached interstitial. */
    public static final Set<String> cached = new HashSet<String>();
    /** Location of the interstitial on screen, null when none is. */
    public static String showing;
    static ChartboostDelegate delegate;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        appSignature = signature;
        cached.clear();
        showing = null;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
        impressionsUseActivities = useActivities;
    }

    public static void setCustomId(String id) {
        customId = id;
    }

    public static void cacheInterstitial(final String location) {
        if (appId == null)
            return;
        // Every request the delegate allows is cached on the next main-looper turn, and
        // didFailToLoadInterstitial is never called, whereas the real SDK reports failed loads
        // through it.
        post(new Runnable() {
            @Override
            public void run() {
                if (!delegate.shouldRequestInterstitial(location))
                    return;
                cached.add(location);
                delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!cached.contains(location) || !delegate.shouldDisplayInterstitial(location))
            return;
        cached.remove(location);
        showing = location;
        post(new Runnable() {
            @Override
            public void run() {
                delegate.didDisplayInterstitial(location);
            }
        });
    }

    /** The viewer closes the interstitial on screen, or clicks it when clicked is true. */
    static void end(final boolean clicked) {
        final String location = showing;
        if (location == null)
            return;
        showing = null;
        post(new Runnable() {
            @Override
            public void run() {
                delegate.didDismissInterstitial(location);
                if (clicked)
                    delegate.didClickInterstitial(location);
                else
                    delegate.didCloseInterstitial(location);
            }
        });
    }

    /** The viewer closes the interstitial on screen. */
    public static void close() {
        end(false);
    }

    /** The viewer clicks the interstitial on screen. */
    public static void click() {
        end(true);
    }

    public static boolean onBackPressed() {
        if (showing == null)
            return false;
        close();
        return true;
    }

    public static void onCreate(Activity activity) {
        lifecycle = "onCreate";
    }

    public static void onStart(Activity activity) {
        lifecycle = "onStart";
    }

    public static void onResume(Activity activity) {
        lifecycle = "onResume";
    }

    public static void onPause(Activity activity) {
        lifecycle = "onPause";
    }

    public static void onStop(Activity activity) {
        lifecycle = "onStop";
    }

    public static void onDestroy(Activity activity) {
        lifecycle = "onDestroy";
    }
}
