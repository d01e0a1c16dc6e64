/* Stand-in for part of the Play Billing library, which no registry here serves; see BillingClient. */
package com.android.billingclient.api;

public final class BillingResult {
	private final int responseCode;

	public BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
