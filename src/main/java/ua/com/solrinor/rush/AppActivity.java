/*
 * Sets up the game's main activity by registering seven plugin instances, then handing off to the
 * base class's own creation step.
 */
package ua.com.solrinor.rush;

import android.os.Bundle;

import com.meldefen.chartboostplugin.ChartboostPlugin;
import com.meldefen.facebookplugin.FacebookPlugin;
import com.meldefen.gamelib.IGameActivity;
import com.meldefen.googleplaybillingplugin.GooglePlayBillingPlugin;
import com.meldefen.googleplaygcmplugin.GooglePlayGCMPlugin;
import com.meldefen.googleplayservicesplugin.GooglePlayServicesPlugin;
import com.meldefen.tapjoyplugin.TapjoyPlugin;
import com.meldefen.vungleplugin.VunglePlugin;

public class AppActivity extends IGameActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		RegisterPlugin(new GooglePlayBillingPlugin());
		RegisterPlugin(new FacebookPlugin());
		RegisterPlugin(new GooglePlayGCMPlugin());
		RegisterPlugin(new VunglePlugin());
		RegisterPlugin(new TapjoyPlugin());
		RegisterPlugin(new ChartboostPlugin());
		
		// Set before the Google Play Services plugin is constructed and registered, so the flag
		// already reads false when that instance is created.
		GooglePlayServicesPlugin.bLoadUserInfo = false;
		
		RegisterPlugin(new GooglePlayServicesPlugin());
		
        // Runs only after every registration above, so all plugins are already registered when the
        // base onCreate executes.
        super.onCreate(savedInstanceState);
    }
}
