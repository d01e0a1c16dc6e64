/* Stand-in for part of the Play Billing library, which no registry here serves; see BillingClient. */
package com.android.billingclient.api;

public final class Purchase {

	public static final class PurchaseState {
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	private final int purchaseState;
	private final String purchaseToken;
	private final boolean acknowledged;

	/**
	 * This stub sets the fields directly, while the library's Purchase parses the store's JSON and
	 * signature.
	 */
	public Purchase(int purchaseState, String purchaseToken, boolean acknowledged) {
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
		this.acknowledged = acknowledged;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}
