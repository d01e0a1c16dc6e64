/*
 * Stand-in for the Play Billing library's client and the store behind it, which no registry here serves.
 * It holds the members QuaraDor calls and answers unpaid: the store sells the catalogue below, owns nothing
 * for this user, and its billing flow takes no payment. Answers come through the main looper, as the
 * service's answers come a moment after each call.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

	private static final String TAG = "BillingClient";

	/** The store's catalogue: the one product the app sells. */
	private static final List<SkuDetails> CATALOGUE = Collections.singletonList(
			new SkuDetails("unlock_edumath2", SkuType.INAPP, "$2.99", 2990000L));

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Setup always succeeds here and onBillingServiceDisconnected is never called, while the
	 * library's connection to the Play service can fail or drop.
	 */
	public void startConnection(final BillingClientStateListener stateListener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				Log.i(TAG, "connected");
				stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		final List<SkuDetails> found = new ArrayList<SkuDetails>();
		for (SkuDetails details : CATALOGUE) {
			if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
				found.add(details);
			}
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
			}
		});
	}

	public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
			}
		});
	}

	/**
	 * No purchase screen is shown here: every flow reports USER_CANCELED with a null list,
	 * whatever the activity, while the library reports the user's actual choice.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		Log.i(TAG, "billing flow for " + params.getSkuDetails().getSku() + ": no payment taken");
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
			}
		});
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
