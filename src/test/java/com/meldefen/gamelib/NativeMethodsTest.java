/*
 * Tests NativeMethods' static entry points under Robolectric: reads over a window of a shared data
 * pack channel, the online answer kept by a background probe thread, and how executeCommandJava
 * answers and reports exceptions to the analytics tracker. NativeMethods keeps this state in
 * static fields that every test shares. So each test first resets the engine shadow, and the probe
 * tests stop any probe thread before and after they run.
 */
package com.meldefen.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import rush.host.EngineShadow;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class NativeMethodsTest {
	@Before
	public void newEngine() {
		EngineShadow.reset();
	}

	@Test
	public void dataPackCallsAreRelativeToTheOffset() throws Exception {
		File pack = File.createTempFile("pack", ".bin");
		// The window at offset 4 with size 10 is "0123456789". Seek 3 from the start gives 3, then
		// +2 from the current position gives 5. Then -4 from the end gives 10-4=6, so reading 3
		// bytes yields "678" and leaves the position at 9.
		Files.write(pack.toPath(), "HEAD0123456789TAIL".getBytes());
		NativeMethods.dataPackChannel = new FileInputStream(pack).getChannel();
		NativeMethods.dataPackOffset = 4;
		NativeMethods.dataPackSize = 10;
		NativeMethods.fopenDataPack();
		assertEquals(0, NativeMethods.ftellDataPack());
		assertEquals(0, NativeMethods.fseekDataPack(3, 0));
		assertEquals(0, NativeMethods.fseekDataPack(2, 1));
		assertEquals(5, NativeMethods.ftellDataPack());
		assertEquals(0, NativeMethods.fseekDataPack(-4, 2));
		// freadDataPack returns the byte count and leaves the bytes in the shared
		// NativeMethods.byteBuffer, which is read just below.
		assertEquals(3, NativeMethods.freadDataPack(3));
		byte[] read = new byte[3];
		NativeMethods.byteBuffer.get(read);
		assertEquals("678", new String(read));
		assertEquals(9, NativeMethods.ftellDataPack());
		// past the end of the file nothing is read
		assertEquals(0, NativeMethods.freadDataPack(10));
		// Only one byte of the window is left at 9, yet the 10-byte request returns 0 and does not
		// move the position.
		assertEquals(9, NativeMethods.ftellDataPack());
		NativeMethods.fcloseDataPack();
		// Once the pack is closed, a seek answers -1 instead of moving.
		assertEquals(-1, NativeMethods.fseekDataPack(0, 0));
	}

	/** Waits for the probe thread to be asleep, i.e. done probing. */
	static void probed() throws InterruptedException {
		// The probe field is read without a null check, so this may only be called after an
		// activity has started a probe. The loop also ends if the thread dies, and it has no
		// timeout.
		Thread probe = NativeMethods.testthread;
		while (probe.isAlive() && probe.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(1);
	}

	/**
	 * The probe is interrupted and joined so that no earlier probe can overwrite the next probe's
	 * result.
	 */
	static void stopProbe() throws InterruptedException {
		Thread probe = NativeMethods.testthread;
		if (probe != null) {
			probe.interrupt();
			probe.join();
		}
	}

	@Test
	public void isConnectedAnswersTheLastProbeAndFollowsTheNetwork() throws Exception {
		// With no probe running, is_online_android reads the current network directly.
		// Robolectric's default network answers 1.
		stopProbe();
		assertEquals(1, NativeMethods.is_online_android());
		// Setting up the activity starts a probe, and probed() waits until it is done.
		IGameActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		probed();
		assertTrue(NativeMethods.isConnected(a));
		assertEquals("True", a.executeCommand("NETSTATUS:isOnline", null));
		stopProbe();
		// The network becomes a disconnected wifi. is_online_android sees this at once, but
		// isConnected still holds the previous probe's answer.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, NativeMethods.is_online_android());
		// Its result is ignored because it reflects the old probe; the call starts a new probe,
		// which probed() waits for.
		NativeMethods.isConnected(a);
		probed();
		assertEquals("False", a.executeCommand("NETSTATUS:isOnline", null));
		stopProbe();
	}

	@Test
	public void executeCommandJavaAnswersFalseAndReportsWhatThrows() {
		// With no activity yet, the command answers "False".
		assertEquals("False", NativeMethods.executeCommandJava("idleTimerDisabled", null));
		IGameActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
		Tracker t = a.googleAnalyticsTracker;
		// The hits are cleared so that the only hit counted is the one from the failing command.
		t.hits.clear();
		assertEquals("True", NativeMethods.executeCommandJava("idleTimerDisabled", null));
		// The exception thrown inside IGameActivity is caught, answered as "False" and sent as a
		// single non-fatal ("&exf" 0) exception hit. Its description has the exception class, the
		// location and the thread name in braces.
		assertEquals("False", NativeMethods.executeCommandJava("BSADS:Show", null));
		Map<String, String> hit = t.hits.get(0);
		assertEquals("0", hit.get("&exf"));
		assertTrue(hit.get("&exd").startsWith("ArrayIndexOutOfBoundsException (@com.meldefen.gamelib.IGameActivity:"));
		assertTrue(hit.get("&exd").endsWith("{" + Thread.currentThread().getName() + "} catched"));
		assertEquals(1, t.hits.size());
	}
}
