// Stand-in for DownloaderService of the Google Play APK expansion downloader library: the download service an app extends. It asks the licence server
// stand-in where the expansion file is; that server always refuses, so the service reports STATE_FAILED_UNLICENSED and downloads nothing.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.licensing.LicenseServer;

public abstract class DownloaderService extends Service implements IDownloaderService
{
	public int mState = IDownloaderClient.STATE_IDLE;	// what the service last told its client
	public int mFlags;									// the flags the client set
	private Messenger mClient;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				requestPauseDownload();
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				requestContinueDownload();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				setDownloadFlags(msg.arg1);
				break;
			case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
				onClientUpdated(msg.replyTo);
				break;
			}
		}
	});

	/** The app's licence key (base64 public key), sent with the request to the licence server. */
	public abstract String getPublicKey();

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		download();
		return START_NOT_STICKY;
	}

	private void download()
	{
		int versionCode = 0;
		try
		{
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (!LicenseServer.allowAccess(getPackageName(), versionCode, getPublicKey()))
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state)
	{
		mState = state;
		if (mClient == null)
			return;
		try
		{
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void requestPauseDownload()
	{
		// Only reports the paused state; no transfer is running to stop.
		setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
	}

	@Override
	public void requestContinueDownload()
	{
		download();
	}

	@Override
	public void setDownloadFlags(int flags)
	{
		// Only stored; in the library these flags decide whether the download may use cellular
		// data.
		mFlags = flags;
	}

	@Override
	public void onClientUpdated(Messenger clientMessenger)
	{
		mClient = clientMessenger;
		setState(mState);
	}
}
