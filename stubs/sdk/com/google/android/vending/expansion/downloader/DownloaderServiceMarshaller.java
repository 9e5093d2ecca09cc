// Stand-in for DownloaderServiceMarshaller of the Google Play APK expansion downloader library: carries the download screen's requests to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller
{
	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	static final int MSG_CLIENT_UPDATED = 4;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		// Has no requestAbortDownload or requestDownloadStatus, both of which the library's proxy
		// carries.
		return new IDownloaderService()
		{
			private void send(int what, int arg1, Messenger replyTo)
			{
				Message msg = Message.obtain(null, what, arg1, 0);
				msg.replyTo = replyTo;
				try
				{
					service.send(msg);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void requestPauseDownload()
			{
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			@Override
			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			@Override
			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_CLIENT_UPDATED, 0, clientMessenger);
			}
		};
	}
}
