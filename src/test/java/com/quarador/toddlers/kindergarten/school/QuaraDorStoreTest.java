/*
 * Drives QuaraDor's billing code against the stub BillingClient, which answers through tasks
 * posted to the main looper, so each test calls idle() before checking what arrived. The tests
 * cover the price, both buy entry points, buying before the client is ready, each kind of purchase
 * update and the restore on every connection. Results are read through isInappUnlocked and through
 * log lines under the BillingClient and CC2D tags. Purchases come only from update(), which calls
 * the app's listener directly.
 */
package com.quarador.toddlers.kindergarten.school;

import static com.quarador.toddlers.kindergarten.school.QuaraDorStartTest.build;
import static com.quarador.toddlers.kindergarten.school.QuaraDorStartTest.launch;
import static com.quarador.toddlers.kindergarten.school.QuaraDorStartTest.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuaraDorStoreTest {

	/**
	 * Matches the line the stub's launchBillingFlow logs for the one catalogue product.
	 */
	private static final String FLOW = "billing flow for unlock_edumath2: no payment taken";

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the app's purchase listener what the store would report: test code alone makes a purchase. */
	private static void update(QuaraDor activity, int responseCode, Purchase... purchases) {
		// A null varargs array becomes a null list, as the stub's cancelled flow sends; idle()
		// then runs the acknowledgement answer the stub posts.
		activity.onPurchasesUpdated(new BillingResult(responseCode), purchases == null ? null : Arrays.asList(purchases));
		idle();
	}

	@Test
	public void priceIsTheStoresOnceConnected() {
		// create() alone leaves the stub's answers queued, so the price stays null until idle()
		// runs them and yields the catalogue's $2.99.
		build().create();
		assertNull(QuaraDor.getPrice1());
		idle();
		assertEquals("$2.99", QuaraDor.getPrice1());
	}

	@Test
	public void buyLaunchesTheFlowForTheUnlockAndACancelledFlowLeavesItLocked() {
		launch();
		QuaraDor.buyInappPurchaseJNI();
		idle();
		assertEquals(Arrays.asList("connected", FLOW), messages("BillingClient"));
		// The stub answers every flow with USER_CANCELED, so the unlock stays "0".
		assertEquals("0", QuaraDor.isInappUnlocked());
	}

	@Test
	public void secondBuyEntryBuysTheSameUnlock() {
		launch();
		QuaraDor.buyInappPurchaseJNI2();
		idle();
		assertEquals(Arrays.asList("connected", FLOW), messages("BillingClient"));
		assertEquals("0", QuaraDor.isInappUnlocked());
	}

	@Test
	public void buyBeforeTheClientIsReadyRestartsItAndBuysAfterThePrice() {
		build().create();
		QuaraDor.buyInappPurchaseJNI();
		// While the first connection is still queued, nothing is logged; after idle() a second
		// "connected" line, from the restarted client, comes before the flow.
		assertEquals(0, messages("BillingClient").size());
		idle();
		assertEquals(Arrays.asList("connected", "connected", FLOW), messages("BillingClient"));
	}

	@Test
	public void completedPurchaseUnlocksAndIsAcknowledgedOnce() {
		QuaraDor activity = launch();
		update(activity, BillingResponseCode.OK, new Purchase(PurchaseState.PURCHASED, "token", false));
		assertEquals("1", QuaraDor.isInappUnlocked());
		assertEquals(1, Collections.frequency(messages("CC2D"), "Purchase acknowledged"));

		// The same token arriving already acknowledged still leaves a single acknowledgement, so
		// an acknowledged purchase is not sent again.
		update(activity, BillingResponseCode.OK, new Purchase(PurchaseState.PURCHASED, "token", true));
		assertEquals(1, Collections.frequency(messages("CC2D"), "Purchase acknowledged"));
	}

	@Test
	public void pendingCancelledFailedAndEmptyUpdatesLeaveItLocked() {
		QuaraDor activity = launch();
		Purchase purchased = new Purchase(PurchaseState.PURCHASED, "token", false);
		update(activity, BillingResponseCode.OK, new Purchase(PurchaseState.PENDING, "token", false));
		update(activity, BillingResponseCode.USER_CANCELED, purchased);
		// The stub defines no constant for this code, so it is passed as a plain int.
		int error = 6;
		update(activity, error, purchased);
		update(activity, BillingResponseCode.OK, (Purchase[]) null);
		assertEquals("0", QuaraDor.isInappUnlocked());
		assertEquals(0, Collections.frequency(messages("CC2D"), "Purchase acknowledged"));
	}

	@Test
	public void eachConnectionRestoresOwnedPurchasesOfWhichTheStoreHasNone() {
		QuaraDor activity = launch();
		activity.restartBillingClient();
		idle();
		// Launch and the restart each connect, and the stub's purchase query returns an empty list
		// each time, so the empty message is logged twice.
		assertEquals(2, Collections.frequency(messages("CC2D"), "PURCHASES IS EMPTY"));
		assertEquals("0", QuaraDor.isInappUnlocked());
	}

	@Test
	public void undergroundOrPurchaseUnlocks() {
		launch();
		assertEquals("0", QuaraDor.isInappUnlocked());
		// Either static flag alone gives "1"; build() resets both, so later tests start locked.
		QuaraDor.is_underground = true;
		assertEquals("1", QuaraDor.isInappUnlocked());
		QuaraDor.is_underground = false;
		QuaraDor.isUnlockedAdsGooglePlay = true;
		assertEquals("1", QuaraDor.isInappUnlocked());
	}
}
