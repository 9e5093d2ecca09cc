// Stand-in for DownloaderClientMarshaller of the Google Play APK expansion downloader library: starts the download service and connects the download screen to it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller
{
	static final int MSG_ONDOWNLOADSTATE_CHANGED = 1;

	/** Starts the download service when the app's main expansion file is not there. */
	public static void startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		File file = new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, versionCode)));
		// Only checks that the main file exists and returns nothing; the library returns whether a
		// download is needed.
		if (!file.exists())
			context.startService(new Intent(context, serviceClass));
	}

	/** The client's end: binds to the service and hands the client what the service tells it, on the main looper. */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService)
	{
		return new IStub()
		{
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					// Only state changes reach the client; the library also passes progress to
					// onDownloadProgress.
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
						client.onDownloadStateChanged(msg.arg1);
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					client.onServiceConnected(new Messenger(service));
				}

				@Override
				public void onServiceDisconnected(ComponentName name)
				{
				}
			};

			@Override
			public Messenger getMessenger()
			{
				return mMessenger;
			}

			private boolean mBound;

			@Override
			public void connect(Context c)
			{
				mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c)
			{
				if (mBound)
					c.unbindService(mConnection);
				mBound = false;
			}
		};
	}
}
