/*
 * Robolectric tests for the expansion-file path of the game activity: a hand-built
 * main.<version>.<package>.obb is either validated so the game starts, or rejected so the
 * downloader dashboard shows with a cancel that exits. When the file is missing, the activity
 * starts the downloader service. The licence server's record of requests shows each check the
 * service makes, and the pause, resume and cellular buttons are driven against it. The static
 * g_downloadExpansion flag and the request list are shared across tests, so they are reset around
 * each one.
 */
package com.meldefen.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.licensing.LicenseServer;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class ExpansionTest {
    @Before
    public void newProcess() {
        // The engine record and the licence requests are static, so without this, counts such as
        // requests.get(0) would include earlier tests.
        EngineShadow.reset();
        LicenseServer.requests.clear();
    }

    @After
    public void tearDown() {
        // The flag is static; leaving it set would send other test classes' activities down the
        // expansion path.
        IGameActivity.g_downloadExpansion = false;
    }

    /** Starts the app with g_downloadExpansion set, as a game that ships an expansion file does. */
    private static IGameActivity start() {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class);
        // Set after the activity object is built but before setup(), which runs onCreate, where
        // the expansion check is made.
        IGameActivity.g_downloadExpansion = true;
        return c.setup().get();
    }

    /** Writes main.<version>.<package>.obb: data, then a 12-byte trailer (8 bytes and their CRC32), xor 0xAA. */
    private static File writeExpansion(boolean rightCrc) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        int version = app.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main." + version + "." + pkg + ".obb");
        file.getParentFile().mkdirs();
        byte[] data = "game data...RUSHPACK????".getBytes("US-ASCII");
        // For this 24-byte buffer t is 12: bytes 12 to 19 are the 8 checked bytes, and bytes 20 to
        // 23 receive the CRC.
        int t = data.length - 12;
        CRC32 crc = new CRC32();
        crc.update(data, t, 8);
        // Adding 1 gives a trailer whose CRC does not match, which validation must reject.
        long value = crc.getValue() + (rightCrc ? 0 : 1);
        for (int n = 0; n < 4; n++)
            data[t + 8 + n] = (byte) (value >> (8 * n));
        for (int n = t; n < data.length; n++)
            data[n] ^= 0xAA;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Runs the main looper until the validation task has reported. */
    private static void awaitValidation(IGameActivity a) throws InterruptedException {
        // A count above zero means validation is still pending; this polls for up to 500 × 10 ms =
        // 5 s, idling so that results posted to the main looper are handled.
        for (int i = 0; i < 500 && a.iValidationCount > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, a.iValidationCount);
    }

    private static String text(IGameActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rightTrailerStartsTheGame() throws Exception {
        File file = writeExpansion(true);
        IGameActivity a = start();
        awaitValidation(a);

        assertTrue(a.bGameLayoutCreated);
        // The downloader's pause button is absent when the game layout replaces the dashboard.
        assertNull(a.findViewById(R.id.pauseButton));
        // the engine looks for the pack in the folder the file was found in
        assertEquals(1, EngineShadow.sent("setGlobalVariable appDefines ANDROID_EXPANSION_FOLDER=" + file.getParent() + " ").size());
    }

    @Test
    public void wrongTrailerShowsValidationFailedAndCancelEndsTheApp() throws Exception {
        writeExpansion(false);
        IGameActivity a = start();
        awaitValidation(a);

        assertFalse(a.bGameLayoutCreated);
        assertEquals(a.getString(R.string.text_validation_failed), text(a, R.id.statusText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloaderDashboard).getVisibility());
        Button cancel = a.findViewById(R.id.pauseButton);
        assertEquals(a.getString(android.R.string.cancel), cancel.getText().toString());

        // Every permission check passes; only System.exit is turned into an exception, so the JVM
        // running the tests keeps going.
        SecurityManager exitTrap = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        exitTrap.checkPermission(null); // Robolectric links this instrumented method now, not from inside the check
        System.setSecurityManager(exitTrap);
        try {
            cancel.performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later tests can exit and check permissions normally.
            System.setSecurityManager(null);
        }
        assertTrue(a.isFinishing());
        // Cancel also asks for native state to be cleared when the activity is destroyed.
        assertTrue(IGameActivity.onDestroyClearNative);
    }

    @Test
    public void missingFileOpensTheDownloadScreenWhichTheLicenceServerRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created by hand and its binder registered, so the activity's bindService
        // connects to this very instance; mFlags can then be read from it.
        ServiceController<SampleDownloaderService> service = Robolectric.buildService(SampleDownloaderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleDownloaderService.class), service.get().onBind(null));
        IGameActivity a = start();

        // Android runs the service that the activity started
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The first licence request holds the package name, versionCode and expansionKey,
        // separated by spaces.
        assertEquals(app.getPackageName() + " " + version + " " + IGameActivity.expansionKey, LicenseServer.requests.get(0));
        String unlicensed = a.getString(R.string.state_failed_unlicensed);
        assertEquals(unlicensed, text(a, R.id.statusText));
        Button pause = a.findViewById(R.id.pauseButton);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(a.getString(R.string.text_button_resume), pause.getText().toString());
        assertFalse(a.bGameLayoutCreated);

        // resume asks the licence server again; pause, pressed before the answer, pauses
        pause.performClick();
        assertEquals(a.getString(R.string.text_button_pause), pause.getText().toString());
        pause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, LicenseServer.requests.size());
        assertEquals(a.getString(R.string.state_paused_by_request), text(a, R.id.statusText));
        assertEquals(a.getString(R.string.text_button_resume), pause.getText().toString());

        // Resuming over cellular sets FLAGS_DOWNLOAD_OVER_CELLULAR on the service and asks the
        // licence server a third time, which again ends unlicensed.
        a.findViewById(R.id.resumeOverCellular).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, service.get().mFlags);
        assertEquals(3, LicenseServer.requests.size());
        assertEquals(unlicensed, text(a, R.id.statusText));

        a.findViewById(R.id.wifiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
