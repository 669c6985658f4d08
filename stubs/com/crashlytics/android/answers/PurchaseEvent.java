// Stand-in for the Crashlytics Answers purchase event (not served).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Holds purchase fields set through chained putters; toString prints them all, with null for unset
 * fields.
 */
public class PurchaseEvent {

	private BigDecimal price;
	private Currency currency;
	private String itemName;
	private String itemId;
	private boolean success;

	public PurchaseEvent putItemPrice(BigDecimal price) {
		this.price = price;
		return this;
	}

	public PurchaseEvent putCurrency(Currency currency) {
		this.currency = currency;
		return this;
	}

	public PurchaseEvent putItemName(String itemName) {
		this.itemName = itemName;
		return this;
	}

	public PurchaseEvent putItemId(String itemId) {
		this.itemId = itemId;
		return this;
	}

	public PurchaseEvent putSuccess(boolean success) {
		this.success = success;
		return this;
	}

	@Override
	public String toString() {
		return "Purchase " + itemId + " (" + itemName + ") " + price + " " + currency + " success=" + success;
	}
}
