/*
 * Runs as an AsyncTask: onPreExecute reads the Graph base address on the UI thread, doInBackground
 * streams the first URL into the target file on a worker thread, and onPostExecute reports the
 * resulting path or null back to the engine. The tokens and the response handle come in through
 * the constructor and are only read; tokens[1] is the id, and tokens[3] and tokens[4] are the
 * size.
 */
package com.meldefen.facebookplugin;

import android.os.AsyncTask;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.NativeMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Downloads a profile picture off the main thread into the app's files as
// fb_<id>_<width>x<height>.jpg and answers the engine on the response handle with
// FacebookPlugin.CacheProfilePictureSuccess:<id>:<path> or FacebookPlugin.CacheProfilePictureFailed:<id>.
public class ImageDownloaderTask extends AsyncTask<String, Void, String> {
	/**
	 * Indices 1, 3 and 4 are read when the file name is built, which happens outside the try
	 * block.
	 */
	String[] tokens;
	String responce;
	String graphURL;
	
	public ImageDownloaderTask(String[] tokens, String responce) {
		this.tokens = tokens;
		this.responce = responce;
	}
	
	@Override
	protected void onPreExecute() {
		// The cvar can point the Graph address at another server, e.g. a local one.
		graphURL = NativeMethods.executeCommand("getCVar FacebookPlugin.GraphURL https://graph.facebook.com", null);
	}
	
	@Override
	protected String doInBackground(String... urls) {
		File file = new File(IGameActivity.s_activity.getFilesDir(), "fb_" + tokens[1] + "_" + tokens[3] + "x" + tokens[4] + ".jpg");
		try {
			// Only the Graph host prefix is swapped, so a URL on any other host is fetched as
			// given.
			InputStream in = new URL(urls[0].replace("https://graph.facebook.com", graphURL)).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file, so a failed download leaves no truncated picture
			// under the cached name.
			file.delete();
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(String path) {
		if (path != null)
			NativeMethods.executeCommand("CMDRESPONSESTR#"+responce+"#FacebookPlugin.CacheProfilePictureSuccess:"+tokens[1]+":"+path, null);
		else
			NativeMethods.executeCommand("CMDRESPONSESTR#"+responce+"#FacebookPlugin.CacheProfilePictureFailed:"+tokens[1], null);
	}
}
