/*
 * Tests the billing plugin through the text commands the engine sends (INAPP:, INAPPRESTORE:,
 * INAPPISALLOWED:). The Play Store fake comes from PlayStore.install(). The checks cover what
 * reaches the engine through EngineShadow.sent, the alert dialogs shown, and the store screen
 * started for a result. Setup and inventory run in the helper's background and post back to the
 * main looper, so await polls and idles the looper until purchases are allowed. The last test runs
 * IabHelper directly with a key pair of its own, to check signature verification.
 */
package com.meldefen.googleplaybillingplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayStoreService;
import com.meldefen.gamelib.IGameActivityPlugin;
import com.meldefen.gamelib.NativeMethods;
import com.meldefen.googleplaybillingplugin.util.IabHelper;
import com.meldefen.googleplaybillingplugin.util.IabResult;
import com.meldefen.googleplaybillingplugin.util.Purchase;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import rush.host.EngineShadow;
import rush.host.PlayStore;
import ua.com.solrinor.rush.AppActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingPluginTest {
	static final String SKU = "YOUR_SKU_1";

	@Before
	public void newEngine() {
		EngineShadow.reset();
	}

	static String cmd(String command) {
		return NativeMethods.executeCommandJava(command, null);
	}

	static List<String> sent(String prefix) {
		return EngineShadow.sent(prefix);
	}

	/** Runs the helper's background work and what it posts to the main looper until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// This gives up to 500 rounds of 10 ms, about five seconds. The assertion after the loop
		// fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static void online(boolean on) throws Exception {
		// Going offline makes Robolectric report a disconnected wifi; going online leaves the
		// network info as it is.
		if (!on)
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		// Either way, NativeMethods' private static flag is set by reflection to match on.
		Field found = NativeMethods.class.getDeclaredField("bIsDNSReccordFound");
		found.setAccessible(true);
		found.setBoolean(null, on);
	}

	/** How many alerts with this message have been shown. */
	static int alerts(String message) {
		// The count covers every dialog shown so far in the test, so repeated commands raise it:
		// 1, then 2. String.valueOf turns a null message into "null" rather than throwing.
		return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
	}

	/** The store screen the activity started for a result (its request code is the result's). */
	static ShadowActivity.IntentSenderRequest storeScreen(Activity activity) {
		return shadowOf(activity).getLastIntentSenderRequest();
	}

	static Intent screenIntent(Activity activity) {
		// The RoboIntentSender is unwrapped to its PendingIntent and the saved Intent is read.
		// This throws if no store screen was started.
		return shadowOf(((RoboIntentSender) storeScreen(activity).intentSender).getPendingIntent()).getSavedIntent();
	}

	static String purchaseJson(String sku) {
		// For SKU this gives productId YOUR_SKU_1 and purchaseToken token-YOUR_SKU_1. The
		// "facebookpayload" payload matches the one the helper test launches with.
		return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"facebookpayload\",\"purchaseToken\":\"token-" + sku + "\"}";
	}

	/** Starts the app with the Play Store installed; in-app purchases become allowed once the inventory is in. */
	static AppActivity startWithStore() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Ready means INAPPISALLOWED answers lowercase "true"; the refusals elsewhere answer
		// "False".
		await(() -> cmd("INAPPISALLOWED:").equals("true"));
		online(true);
		return activity;
	}

	@Test
	public void job1_setupAsksPriceIdsAndQueriesInventory() throws Exception {
		PlayStore.install();
		startWithStore();
		// Setup asks the engine for price ids exactly once. With no owned purchase, no __inapp_
		// message is sent.
		assertEquals(1, sent("SHOP:GETPRICE_IDS").size());
		assertTrue(sent("__inapp_").isEmpty());
	}

	@Test
	public void jobs1to3_withoutStoreSetupFailsAndPurchasesAreRefused() throws Exception {
		// No store is installed, so setup fails and sends "__inapp_failed:all" once, and purchases
		// stay refused.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		online(true);
		assertEquals(List.of("__inapp_failed:all"), sent("__inapp_"));
		assertEquals("False", cmd("INAPPISALLOWED:"));
		String problem = activity.getString(R.string.i_inappproblem);
		cmd("INAPP:" + SKU);
		assertEquals(1, alerts(problem));
		assertEquals(List.of("__inapp_failed:all", "__inapp_failed:" + SKU), sent("__inapp_"));
		// A restore shows the problem alert again but sends the engine nothing more, so the count
		// stays at 2.
		cmd("INAPPRESTORE:" + SKU);
		assertEquals(2, alerts(problem));
		assertEquals(2, sent("__inapp_").size());
	}

	@Test
	public void jobs2and3_offlineShowsNetworkAlert() throws Exception {
		// The network is off before startup, yet setup still completes and allows purchases. Only
		// the purchase and restore commands meet the network alert.
		online(false);
		PlayStore.install();
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		await(() -> cmd("INAPPISALLOWED:").equals("true"));
		String offline = activity.getString(com.meldefen.gamelib.R.string.q_NetworkNotAvailable);
		cmd("INAPP:" + SKU);
		assertEquals(1, alerts(offline));
		assertEquals(List.of("__inapp_failed:" + SKU), sent("__inapp_"));
		cmd("INAPPRESTORE:" + SKU);
		assertEquals(2, alerts(offline));
		// As with the missing store, a refused restore sends no failure message, and no store
		// screen is ever started.
		assertEquals(1, sent("__inapp_").size());
		assertEquals(null, storeScreen(activity));
	}

	@Test
	public void jobs2and4_purchaseScreenCancelAndUncheckedPurchase() throws Exception {
		PlayStore.install();
		AppActivity activity = startWithStore();
		List<String> toActivity = new ArrayList<>();
		// This plugin records every command the activity hands to its plugins, so the GPBP command
		// sent after a purchase can be found below.
		activity.RegisterPlugin(new IGameActivityPlugin() {
			@Override
			public String executeCommand(String command, String responcehandle) {
				toActivity.add(command);
				return "false";
			}
		});
		cmd("INAPP:" + SKU);
		Intent screen = screenIntent(activity);
		assertEquals(PlayStoreService.PACKAGE, screen.getPackage());
		assertEquals(SKU, screen.getStringExtra("sku"));
		// The screen's request code is sent back in onActivityResult so that the helper takes the
		// result as its own.
		int requestCode = storeScreen(activity).requestCode;
		// A cancel sends nothing to the engine and allows purchases again.
		activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("true", cmd("INAPPISALLOWED:"));
		assertTrue(sent("__inapp_").isEmpty());

		// The user buys, but the purchase fails the check against the app's placeholder key.
		cmd("INAPP:" + SKU);
		String json = purchaseJson(SKU);
		activity.onActivityResult(requestCode, Activity.RESULT_OK, PlayStoreService.givePurchase(json, "c2lnbmF0dXJl"));
		assertEquals(List.of("__inapp_failed:" + SKU), sent("__inapp_"));
		assertEquals("true", cmd("INAPPISALLOWED:"));

		// Job 4: the activity got GPBP with the SKU's details, the purchase and its signature.
		String[] gpbp = toActivity.stream().filter(c -> c.startsWith("GPBP: ")).findFirst().get().split(" ");
		assertEquals(4, gpbp.length);
		assertEquals(SKU, new JSONObject(new String(Base64.decode(gpbp[1], 0))).getString("productId"));
		assertEquals(json, new String(Base64.decode(gpbp[2], 0)));
		assertEquals("c2lnbmF0dXJl", new String(Base64.decode(gpbp[3], 0)));
	}

	@Test
	public void job3_restoreOpensScreenAndBlocksPurchasesUntilAnswered() throws Exception {
		PlayStore.install();
		AppActivity activity = startWithStore();
		cmd("INAPPRESTORE:" + SKU);
		assertEquals(SKU, screenIntent(activity).getStringExtra("sku"));
		// As the code stands, a restore that opens the screen also tells the engine it failed.
		assertEquals(List.of("__inapp_failed:" + SKU), sent("__inapp_"));
		// Purchases stay refused while the restore's store screen is open, until its result
		// arrives.
		assertEquals("False", cmd("INAPPISALLOWED:"));
		activity.onActivityResult(storeScreen(activity).requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("true", cmd("INAPPISALLOWED:"));
	}

	@Test
	public void job5_ownedPurchaseFailingTheCheckIsNotRestored() throws Exception {
		PlayStore.install();
		// The store holds this purchase before startup, so the inventory query finds it. It fails
		// the key check, so nothing restored reaches the engine.
		PlayStoreService.givePurchase(purchaseJson(SKU), "c2lnbmF0dXJl");
		startWithStore();
		assertTrue(sent("__inapp_").isEmpty());
	}

	@Test
	public void job6_onDestroyDisposesHelper() throws Exception {
		PlayStore.install();
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		await(() -> cmd("INAPPISALLOWED:").equals("true"));
		// This picks the binding whose connection class is IabHelper or is nested in it, before
		// the activity is destroyed.
		ServiceConnection billing = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
				.filter(c -> c.getClass().getName().startsWith(IabHelper.class.getName())).findFirst().get();
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(billing));
	}

	static String sign(KeyPair keys, String data) throws Exception {
		// The purchase data is signed with SHA1withRSA, and the signature is Base64 without line
		// breaks.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes());
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	/** The check itself, on a helper the test makes with a key pair of its own (not the app's key). */
	@Test
	public void helperPassesOnlyPurchasesSignedForItsKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The 1024-bit key's public half goes to the helper in Base64 with default flags.
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		PlayStore.install();
		String good = purchaseJson("good");
		Intent goodResult = PlayStoreService.givePurchase(good, sign(keys, good));
		// The bad result carries the signature made over the good JSON, so its data and signature
		// don't match.
		Intent badResult = PlayStoreService.givePurchase(purchaseJson("bad"), sign(keys, good));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IabHelper helper = new IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
		List<IabResult> results = new ArrayList<>();
		List<Purchase> purchases = new ArrayList<>();
		helper.startSetup(result -> results.add(result));
		await(() -> results.size() == 1);
		helper.queryInventoryAsync(true, List.of("good"), (result, inventory) -> {
			results.add(result);
			purchases.addAll(inventory.getAllPurchases());
		});
		await(() -> results.size() == 2);
		// Request code 7 must be the same as in handleActivityResult, or the helper would not
		// claim the result.
		helper.launchPurchaseFlow(activity, "good", 7, (result, purchase) -> {
			results.add(result);
			purchases.add(purchase);
		}, "facebookpayload");
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, goodResult));
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, badResult));
		// The expected results are setup, inventory, the good purchase, then the failed bad one.
		// The inventory holds "good", and the flow listener gets both purchases, the bad one
		// together with its failure.
		assertEquals(List.of(true, true, true, false), results.stream().map(IabResult::isSuccess).toList());
		assertEquals(List.of("good", "good", "bad"), purchases.stream().map(Purchase::getSku).toList());
	}
}
