// Stand-in for the Play Store being installed on the phone: puts the billing service stand-in
// (com.android.vending.billing.PlayStoreService) into Robolectric's package manager and service binding.
package rush.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.PlayStoreService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class PlayStore {
    /**
     * Makes the store's billing service resolvable for its BIND intent and lets bindService reach
     * it. Call before the app starts; the store starts with nothing owned (give purchases after).
     */
    public static PlayStoreService install() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName(PlayStoreService.PACKAGE, PlayStoreService.class.getName());
        Intent bind = new Intent(PlayStoreService.ACTION_BIND).setPackage(PlayStoreService.PACKAGE);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(store);
        pm.addIntentFilterForService(store, new IntentFilter(PlayStoreService.ACTION_BIND));
        PlayStoreService.owned.clear();
        PlayStoreService service = Robolectric.setupService(PlayStoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store, service.onBind(bind));
        return service;
    }
}
