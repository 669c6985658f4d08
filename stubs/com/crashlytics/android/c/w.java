// Stand-in for the Answers purchase event under the short name BaseActivity calls.
package com.crashlytics.android.c;

import com.crashlytics.android.answers.PurchaseEvent;

import java.math.BigDecimal;
import java.util.Currency;

public class w extends PurchaseEvent {

	public w b(BigDecimal price) {
		putItemPrice(price);
		return this;
	}

	public w a(Currency currency) {
		putCurrency(currency);
		return this;
	}

	public w b(String itemName) {
		putItemName(itemName);
		return this;
	}

	public w a(String itemId) {
		putItemId(itemId);
		return this;
	}

	public w a(boolean success) {
		putSuccess(success);
		return this;
	}
}
