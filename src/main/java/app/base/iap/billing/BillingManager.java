/*
 * Wraps a billing client that reports purchases back to this object. The constructor builds the
 * client and connects at once. purchase looks up one product's details and only then launches the
 * purchase screen, and the client sends every result to onPurchasesUpdated. That method
 * acknowledges new purchases and then passes the list on to the callback.
 */
package app.base.iap.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

import app.base.util.Logger;

/**
 * In-app purchases through the store's billing client. Purchases the store reports go to the
 * callback; without a store every request fails and nothing is bought.
 */
public class BillingManager implements PurchasesUpdatedListener {

	/**
	 * Implemented by the owning screen, which hears of a ready connection and of changed purchase
	 * lists.
	 */
	public interface BillingCallback {
		void onBillingSetupFinished();

		void onPurchasesUpdated(List<Purchase> purchases);
	}

	private final BillingClient billingClient;
	private final BillingCallback callback;

	public BillingManager(Activity activity, BillingCallback callback) {
		this.callback = callback;
		// setListener(this) routes every purchase result to onPurchasesUpdated below.
		billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
		// Connecting here means callers need no separate call, and startConnection stays public so
		// a screen can connect again.
		startConnection();
	}

	public void startConnection() {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				Logger.log("IAP: setup finished: " + result.getResponseCode());
				// Only an OK setup reaches the callback; any other code is just logged, so the
				// owner never hears of a failed setup.
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
					callback.onBillingSetupFinished();
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Nothing reconnects here; the connection returns only if startConnection is
				// called again.
				Logger.log("IAP: service disconnected");
			}
		});
	}

	public int getConnectionState() {
		return billingClient.getConnectionState();
	}

	/**
	 * Two asynchronous steps: the product details are queried first, and the purchase screen opens
	 * on the given activity only when they arrive.
	 */
	public void purchase(String sku, String skuType, final Activity activity) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(Collections.singletonList(sku)).setType(skuType).build();
		billingClient.querySkuDetailsAsync(params, (result, details) -> {
			// A non-OK code, a null list or an empty list all end in the log line below, e.g.
			// "IAP: remove_ads unavailable" outside the store, and the caller gets no error.
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
				// Only one sku was asked for, so the first entry is that product.
				SkuDetails skuDetails = details.get(0);
				billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
			} else
				Logger.log("IAP: " + sku + " unavailable: " + result.getResponseCode());
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		Logger.log("IAP: purchases updated: " + result.getResponseCode());
		// A failed or null report stops here, so the callback hears only of successful updates.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
			return;
		// Only bought purchases that are not yet acknowledged are acknowledged; the result of that
		// call is only logged.
		for (Purchase purchase : purchases)
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
				billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken()).build(), r -> Logger.log("IAP: acknowledged: " + r.getResponseCode()));
		// The whole list is passed on, pending and already acknowledged entries included, so the
		// owner must check each product and state itself.
		callback.onPurchasesUpdated(purchases);
	}

	public void dispose() {
		billingClient.endConnection();
	}
}
