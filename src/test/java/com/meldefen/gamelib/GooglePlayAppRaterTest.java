/*
 * Robolectric test for GooglePlayAppRater.appLaunched. It counts launches and days in its own
 * preferences and shows a rating dialog once both are high enough. The three buttons then decide
 * whether the dialog comes back: the middle one puts it off, and rating or declining stops it.
 * Days pass by idling the main looper's clock, and a dialog that is not new shows up as the same
 * latest dialog.
 */
package com.meldefen.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayAppRaterTest {
	static AlertDialog launchAfterDays(Activity a, int days) {
		// Moving the looper's clock is how elapsed days are simulated before the launch is
		// counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(days));
		GooglePlayAppRater.appLaunched(a);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void asksAfterEnoughLaunchesAndDaysUntilRatedOrDeclined() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = a.getSharedPreferences(GooglePlayAppRater.PREFS_NAME, 0);
		for (int n = 1; n < GooglePlayAppRater.LAUNCHES_UNTIL_PROMPT; n++)
			GooglePlayAppRater.appLaunched(a);
		// This launch reaches LAUNCHES_UNTIL_PROMPT after 2 days, and no dialog appears; one day
		// later, the next launch shows it.
		assertNull(launchAfterDays(a, 2));
		AlertDialog d = launchAfterDays(a, 1);
		assertEquals(a.getString(R.string.id_ratetext1) + "\n" + a.getString(R.string.id_ratetext2), shadowOf(d).getMessage());
		click(d, DialogInterface.BUTTON_NEUTRAL);
		// The same dialog means no new one was shown three days after the middle button.
		assertSame(d, launchAfterDays(a, 3));
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			// Resetting the count and the flag lets each of the last two buttons be tried on a
			// fresh dialog.
			prefs.edit().putLong("launch_count", 10).putBoolean("dontshowagain", false).commit();
			d = launchAfterDays(a, 0);
			click(d, button);
			assertSame(d, launchAfterDays(a, 9));
		}
		assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
		// Only the positive button opened the market page; declining started nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
