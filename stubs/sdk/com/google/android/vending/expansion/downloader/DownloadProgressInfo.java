// Stand-in for DownloadProgressInfo of the Google Play APK expansion downloader library: how far a download has come.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
	public long mOverallTotal;		// bytes
	public long mOverallProgress;	// bytes
	public long mTimeRemaining;		// milliseconds
	public float mCurrentSpeed;		// bytes per millisecond
}
