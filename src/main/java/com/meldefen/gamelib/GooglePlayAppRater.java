/*
 * appLaunched counts each launch and stores the first-launch time in the apprater preferences,
 * then calls showRateDialog once both thresholds are met. The dialog's buttons decide what later
 * launches do: rate and no-thanks set dontshowagain, which makes appLaunched return at once, while
 * remind-later resets both counters.
 */
package com.meldefen.gamelib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the game's launches in its own preferences and, once there were enough of them over
 * enough days, asks the player to rate the game on its store page.
 */
public class GooglePlayAppRater
{
	final static String PREFS_NAME = "apprater";
	final static int LAUNCHES_UNTIL_PROMPT = 7;
	final static long DAYS_UNTIL_PROMPT = 3;

	public static void appLaunched(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once this is set, launches are no longer counted either.
		if(prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch is stored yet, so the first call records the current time.
		if(firstLaunch == 0)
		{
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// Committed before the check, so the count is kept even if the dialog is dismissed without
		// a button.
		editor.commit();

		// Example: on the seventh launch, with the first launch at least 259,200,000 ms (three
		// days) earlier, the dialog shows, and it keeps showing on each later launch until a
		// button is pressed.
		if(launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT*24*60*60*1000)
			showRateDialog(context, prefs);
	}

	static void showRateDialog(final Context context, final SharedPreferences prefs)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.id_rate));
		builder.setMessage(context.getString(R.string.id_ratetext1)+"\n"+context.getString(R.string.id_ratetext2));
		builder.setPositiveButton(context.getString(R.string.id_rate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				prefs.edit().putBoolean("dontshowagain", true).commit();
				// Builds the store URI from the running package name, so the same code serves any
				// game that uses it.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getPackageName())));
			}
		});
		builder.setNeutralButton(context.getString(R.string.id_remindmelater), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// counting starts again: asked after as many launches and days once more
				prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
			}
		});
		builder.setNegativeButton(context.getString(R.string.id_nothanks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				prefs.edit().putBoolean("dontshowagain", true).commit();
			}
		});
		builder.show();
	}
}
