/*
 * Writes static configuration fields on the activity base class and the GCM plugin class as plain
 * assignments when the application object is constructed.
 */
package ua.com.solrinor.rush;

import com.meldefen.gamelib.IGameActivity;
import com.meldefen.gamelib.IGameApplication;
import com.meldefen.googleplaygcmplugin.GooglePlayGCMPlugin;

public class AppApplication extends IGameApplication {
	public AppApplication() {
		// These fields are static, so the values apply to any code that reads them after this
		// constructor runs.
		IGameActivity.g_Immersive = false;
		IGameActivity.bAsyncEvents = false;
		
		IGameActivity.androidMarketDefine = "GOOGLEPLAY";
		
		IGameActivity.g_downloadExpansion = false;			
		
		IGameActivity.expansionKey = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
		
		//================================================
		// GCM Plugin Config
		//================================================		
		GooglePlayGCMPlugin.SENDER_ID = "YOUR_GCM_SENDER_ID";
	}
}
