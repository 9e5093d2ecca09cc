/*
 * The key is read from IGameActivity's static field on every call, so it must be set before the
 * library starts this service.
 */
package com.meldefen.gamelib;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's download service for the expansion file, handed to the downloader library; it gives
 * the library the app's licence key.
 */
public class SampleDownloaderService extends DownloaderService
{
	@Override
	public String getPublicKey()
	{
		return IGameActivity.expansionKey;
	}
}
