// Stand-in for Helpers of the Google Play APK expansion downloader library: expansion file names and the download screen's texts.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	/** main.<version>.<package>.obb, or patch.<version>.<package>.obb. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The file's path in the external storage's Android/obb/<package>/. */
	public static String generateSaveFileName(Context c, String fileName)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
	}

	/** Kilobytes per second from bytes per millisecond. */
	public static String getSpeedString(float bytesPerMillisecond)
	{
		return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/** h:mm:ss, or m:ss under an hour. */
	public static String getTimeRemaining(long durationInMilliseconds)
	{
		long seconds = durationInMilliseconds / 1000;
		if (seconds >= 3600)
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/** "x MB / y MB". */
	public static String getDownloadProgressString(long overallProgress, long overallTotal)
	{
		return String.format("%.2f MB / %.2f MB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	/** The id of the state's state_ string, as the app's R classes give it (this library cannot see them). */
	public static int getDownloaderStringResourceIDFromState(int state)
	{
		// Returns fixed ids, where the library returns its own R.string entries, so these must
		// match the app's generated ids.
		switch (state)
		{
		case IDownloaderClient.STATE_IDLE:
			return 0x7f050060;	// state_idle
		case IDownloaderClient.STATE_FETCHING_URL:
			return 0x7f05005f;	// state_fetching_url
		case IDownloaderClient.STATE_CONNECTING:
			return 0x7f050058;	// state_connecting
		case IDownloaderClient.STATE_DOWNLOADING:
			return 0x7f050059;	// state_downloading
		case IDownloaderClient.STATE_COMPLETED:
			return 0x7f050057;	// state_completed
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			return 0x7f050061;	// state_paused_by_request
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			return 0x7f050067;	// state_paused_wifi_unavailable
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			return 0x7f050066;	// state_paused_wifi_disabled
		case IDownloaderClient.STATE_PAUSED_ROAMING:
			return 0x7f050064;	// state_paused_roaming
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			return 0x7f050065;	// state_paused_sdcard_unavailable
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			return 0x7f05005e;	// state_failed_unlicensed
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			return 0x7f05005c;	// state_failed_fetching_url
		case IDownloaderClient.STATE_FAILED_CANCELED:
			return 0x7f05005b;	// state_failed_cancelled
		case IDownloaderClient.STATE_FAILED:
			return 0x7f05005a;	// state_failed
		default:
			return 0x7f050068;	// state_unknown
		}
	}
}
