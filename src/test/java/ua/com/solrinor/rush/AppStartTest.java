/*
 * Robolectric test that the app starts as it would from the launcher: it checks the manifest's
 * application and launcher activity, the missing action bar, the label, and the engine set-up
 * calls the Java side makes, read from EngineShadow's log. It then asks through executeCommand for
 * a cvar and the shop's price ids, which the test expects to be answered from the data pack read
 * during do_main_header.
 */
package ua.com.solrinor.rush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.meldefen.gamelib.NativeMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import rush.host.EngineShadow;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Before
	public void newProcess() {
		EngineShadow.reset();
	}

	@Test
	public void startsFromTheManifestAndInitialisesTheEngine() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof AppApplication);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		assertNull(activity.getActionBar());
		assertEquals("Rush", context.getApplicationInfo().loadLabel(context.getPackageManager()));

		// The first two engine calls must be the isNativeActivated read and then its setting to 1;
		// later calls are checked only for presence or count, e.g. exactly three deviceuid
		// settings and one expansion-folder define.
		assertEquals(Arrays.asList("getGlobalVariable isNativeActivated", "setGlobalVariable isNativeActivated 1"),
				EngineShadow.calls.subList(0, 2));
		assertEquals(3, EngineShadow.sent("setGlobalVariable deviceuid").size());
		assertTrue(EngineShadow.calls.contains("setGlobalVariable forcelocale ENG"));
		assertEquals(1, EngineShadow.sent("setGlobalVariable appDefines ANDROID_EXPANSION_FOLDER=").size());
		assertTrue(EngineShadow.calls.contains("setGlobalVariable AppVersion 1.0"));
		assertTrue(EngineShadow.calls.contains("do_main_header " + context.getFilesDir().getAbsolutePath() + "/"));
		// the engine read the data pack through the data-pack calls
		assertEquals("YOUR_GOOGLE_ANALYTICS_ID", NativeMethods.executeCommand("getCVar g_googleAnalyticsID", null));
		assertEquals("YOUR_SKU_1 YOUR_SKU_2", NativeMethods.executeCommand("SHOP:GETPRICE_IDS", null));
	}
}
