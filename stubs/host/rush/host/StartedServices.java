// Host helper standing in for Android's service start-up: Robolectric only records startService, so this runs
// each recorded started service (e.g. GCM's delivery to the app's GCMIntentService) the way Android would.
package rush.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class StartedServices {
    /**
     * Idles the main looper, then creates, starts and destroys each service the app started, waiting for an
     * IntentService's worker to finish its intent; repeats until none is left. Returns how many ran. Main thread only.
     */
    public static int run() throws Exception {
        int count = 0;
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null)
                continue; // Robolectric records bindService's implicit intents here too: the binding serves them
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            if (controller.get() instanceof IntentService) {
                Field field = IntentService.class.getDeclaredField("mServiceLooper");
                field.setAccessible(true);
                shadowOf((Looper) field.get(controller.get())).idle();
            }
            controller.destroy();
            count++;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count;
    }
}
