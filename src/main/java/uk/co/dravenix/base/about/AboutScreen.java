/*
 * Builds the about page into an activity's about frame and offers a remove-ads in-app purchase
 * when the stored premium flag is unset. buildAboutView reads that flag, creates a BillingManager
 * with the inner PurchaseListener, configures an AboutPageBuilder and adds its view to the frame.
 * Purchase updates come back through PurchaseListener, which shares the activity, the flag and
 * AppPrefs with the outer class and records the premium state in preferences.
 */
package uk.co.dravenix.base.about;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;

import app.base.R;
import app.base.iap.billing.BillingManager;
import app.base.util.Logger;
import app.base.util.AppPrefs;

import lib.about.page.builder.AboutPageBuilder;

import lib.toast.styled.Toasty;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

public class AboutScreen implements View.OnClickListener {

	private Activity activity;

	// Billing fields
	private BillingManager billing;

	/**
	 * Read from preferences once in buildAboutView; it decides whether the remove-ads handler is
	 * attached and whether a purchase update shows the success toast.
	 */
	private boolean adsRemoved;

	private AppPrefs preferences = AppPrefs.getInstance();

	private AboutScreen(final Activity activity) {
		this.activity = activity;
	}

	public static AboutScreen create(final Activity activity) {
		return new AboutScreen(activity);
	}

	public void buildAboutView() {
		FrameLayout aboutFrame = activity.findViewById(R.id.about);

		adsRemoved = preferences.isPremium(activity);

		// Created before the page is built so the remove-ads click handler can reach it; results
		// arrive through PurchaseListener.
		billing = new BillingManager(activity, new PurchaseListener());

		AboutPageBuilder aboutPageBuilder = AboutPageBuilder.of(activity);

		aboutPageBuilder.setName(activity.getString(R.string.dravenix));
		aboutPageBuilder.setImage(R.drawable.dravenix_512);
		aboutPageBuilder.setDescription(activity.getString(R.string.android_developer));
		aboutPageBuilder.setVersion("");
		aboutPageBuilder.setAppIcon(R.drawable.app_icon_512);
		aboutPageBuilder.setAppName(R.string.app_name);
		aboutPageBuilder.setBackgroundImage(R.drawable.dravenix_small_bg);

		aboutPageBuilder.setEmail(activity.getString(R.string.email_address));
		aboutPageBuilder.setWebsite(activity.getString(R.string.website_url));
		aboutPageBuilder.setStoreLink(activity.getString(R.string.play_store_link));
		aboutPageBuilder.setTwitter(activity.getString(R.string.twitter_link));
		aboutPageBuilder.setCopyright(activity.getString(R.string.dravenix));
		aboutPageBuilder.setCentered(true);

		aboutPageBuilder.setShowVersion(true);

		aboutPageBuilder.addItems();

		aboutPageBuilder.setShowDivider(true);

		aboutPageBuilder.addGroup();

		aboutPageBuilder.setTitle(R.string.app_name);
		aboutPageBuilder.setPrivacyPolicy(activity.getString(R.string.privacy_policy_url));

		// When the flag is already set no listener is passed, so the page gets no remove-ads
		// handler.
		if (!adsRemoved) {
			aboutPageBuilder.setRemoveAdsClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The "remove_ads" SKU here must match the one PurchaseListener looks for in
					// onPurchasesUpdated.
					billing.purchase("remove_ads", BillingClient.SkuType.INAPP, activity);

					Answers.getInstance().logCustom(new CustomEvent("Navigation").putCustomAttribute("Activity/Fragment", "About Activity Remove Ads"));
				}
			});
		}

		// Added last, after every setting above has been given to the builder.
		aboutFrame.addView(aboutPageBuilder.create());
	}

	@Override
	public void onClick(View view) {
	}

	private class PurchaseListener implements BillingManager.BillingCallback {
		@Override
		public void onBillingSetupFinished() {
			Logger.log("IAP: ClientSetupFinished!");
		}

		@Override
		public void onPurchasesUpdated(final List<Purchase> purchases) {

			// Only purchases whose SKUs include remove_ads count, and only while adsRemoved still
			// holds the false value read when the page was built.
			for (Purchase purchase : purchases) {
				if (purchase.getSkus().contains("remove_ads")) {
					if (!adsRemoved) {
						String successMessage = activity.getString(R.string.in_app_purchasing_success);
						Toasty.success(activity, successMessage, Toast.LENGTH_SHORT, true).show();
						// Logs a fixed 2.4 GBP price and the remove_ads id as a successful
						// purchase.
						Answers.getInstance().logPurchase(
								new PurchaseEvent()
										.putItemPrice(BigDecimal.valueOf(2.4))
										.putCurrency(Currency.getInstance("GBP"))
										.putItemName("Remove Ads")
										.putItemId("remove_ads")
										.putSuccess(true)
						);
						// Persists premium so the next buildAboutView reads adsRemoved as true and
						// leaves out the remove-ads handler.
						preferences.setPremium(activity, true);
					}
				}
			}
		}
	}
}
