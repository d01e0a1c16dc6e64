/* Stand-in for part of the Play Billing library, which no registry here serves; see BillingClient. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

	private AcknowledgePurchaseParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		/**
		 * This stub drops the token, while the library keeps it in the built params.
		 */
		public Builder setPurchaseToken(String purchaseToken) {
			return this;
		}

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams();
		}
	}
}
