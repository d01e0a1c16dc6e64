/* Stand-in for part of the Play Billing library, which no registry here serves; see BillingClient. */
package com.android.billingclient.api;

public final class SkuDetails {
	private final String sku;
	private final String type;
	private final String price;
	private final long priceAmountMicros;

	/**
	 * This stub sets the fields directly, while the library's SkuDetails parses the store's JSON.
	 */
	SkuDetails(String sku, String type, String price, long priceAmountMicros) {
		this.sku = sku;
		this.type = type;
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
	}

	public String getSku() {
		return sku;
	}

	String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}
}
