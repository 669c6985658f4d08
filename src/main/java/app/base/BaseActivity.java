/*
 * Shows banner and interstitial ads to users who have not bought ad removal, and decides from the
 * stored and freshly fetched EU consent status whether those ads are personalized. When the app
 * was installed by the Play Store installer package, a billing connection sells a one-time
 * "remove_ads" product, and a successful purchase flips `isPremium` and hides the ads. `onCreate`
 * reads preferences, starts the install referrer connection, picks the purchase platform and
 * builds the ads; `onResume` rechecks consent, reconnects billing and reattaches the banner that
 * `onPause` detaches. `isPremium`, `personalizedAds`, `savedConsentStatus` and `adLoaded` are
 * shared between the lifecycle methods and the async ad, consent and billing callbacks. A launch
 * counter also schedules a one-time happy/sad feedback dialog.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.base.iap.billing.BillingManager;
import app.base.util.AdLogger;
import app.base.util.AppPrefs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Currency;
import java.util.List;

import lib.toast.styled.Toasty;

public abstract class BaseActivity extends AppCompatActivity implements InstallReferrerStateListener {

	protected AppPrefs preferences;
	/**
	 * Set to 1 by `setupIapPlatform` only when the installer check passes, and `billingManager` is
	 * created only in that case, so every billing call elsewhere is guarded by this value.
	 */
	protected int iapPlatform = 0;//default 0=web
	/**
	 * Loaded from preferences in `onCreate` and set by the purchase callback; every ad path checks
	 * it first.
	 */
	protected boolean isPremium;
	/**
	 * Chooses which request the banner and interstitial builders send; it turns false only for a
	 * saved non-personalized status or a non-personalized answer from a user located in the EEA or
	 * an unknown location.
	 */
	private boolean personalizedAds = true;
	/**
	 * In-memory copy of the stored consent value: 1 after a non-personalized answer and 2 after a
	 * personalized one, so `checkEuConsent` can skip reloading the banner when nothing changed.
	 */
	private int savedConsentStatus;
	private ConsentForm consentForm;
	private InstallReferrerClient installReferrerClient;
	/**
	 * Created only when the feedback dialog is scheduled; `onDestroy` clears its pending callbacks
	 * so the dialog cannot be posted after the activity is gone.
	 */
	private Handler handler;
	private MaterialDialog feedbackDialog;
	private BillingManager billingManager;
	protected ActionBarDrawerToggle drawerToggle;
	protected DrawerLayout drawerLayout;
	protected NavigationView navigationView;
	protected InterstitialAd interstitialAd;
	protected AdView adView;
	/**
	 * Counts consecutive interstitial load failures and is reset to 0 on a successful load.
	 */
	private int interstitialRetryCount = 0;
	/**
	 * Subclasses can set this to false before `buildAllAds` runs to stop any interstitial from
	 * being created or requested.
	 */
	protected boolean interstitialEnabled = true;
	/**
	 * Assigned by subclasses; the banner is only ever added to this container.
	 */
	protected LinearLayout adViewHolder;
	/**
	 * Set by the banner listener; `onResume` uses it to reattach a banner that `onPause` removed.
	 */
	private boolean adLoaded = false;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// `drawerToggle` exists only after a subclass calls `setupDrawer`, so activities without a
		// drawer skip the sync.
		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The drawer callbacks call `invalidateOptionsMenu`, which runs this again, so the item
		// disappears once a purchase has set `isPremium`. Returning true keeps the rest of the
		// menu visible.
		if (isPremium)
			menu.removeItem(R.id.remove_ads);
		return true;
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the first chance so the home button opens and closes the drawer before
		// menu ids are checked.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
			return true;

		if (item.getItemId() == R.id.remove_ads) {
			purchaseRemoveAds();
			Answers.getInstance()
					.logCustom(new CustomEvent("Navigation")
							.putCustomAttribute("Activity/Fragment", "Menu Remove Ads"));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requires `drawerLayout` to be assigned first; the toggle is registered as a listener so the
	 * indicator follows the drawer state.
	 */
	protected void setupDrawer() {
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}
		};
		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.addDrawerListener(drawerToggle);
	}

	private void setupIapPlatform() {
		// Only a store install gets the billing client; any other installer leaves purchasing
		// unavailable and the menu action shows an error toast.
		if (getInstallSource() == 1) {
			iapPlatform = 1;
			initBilling();
			Answers.getInstance()
					.logCustom(new CustomEvent("IAP Platform").putCustomAttribute("Platform", 1));

		} else {
			iapPlatform = 0;
			Answers.getInstance()
					.logCustom(new CustomEvent("IAP Platform").putCustomAttribute("Platform", 0));
		}
	}

	/**
	 * On store installs the purchase starts through the billing manager. Any exception thrown by
	 * that call is reported and shown to the user with the same "unavailable" toast used on other
	 * installs.
	 */
	protected void purchaseRemoveAds() {
		if (iapPlatform == 1)
			try {
				billingManager.purchase("remove_ads", "inapp", this);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
				Toasty.error
						(this, getString(R.string.in_app_purchasing_unavailable)
								, Toast.LENGTH_SHORT, true)
						.show();
			}
		else
			Toasty.error
					(this, getString(R.string.in_app_purchasing_unavailable),
							Toast.LENGTH_SHORT, true)
					.show();
	}

	private void initBilling() {
		AdLogger.log("IAP: Getting Billing Instance");
		billingManager = new BillingManager(this, new PurchaseListener());
	}

	protected void buildAllAds() {
		// Premium users never get ad objects; interstitial building is further gated by
		// `interstitialEnabled`.
		if (!isPremium) {
			AdLogger.log("Build All Ads");
			if (interstitialEnabled)
				buildInterstitialAd();
			buildAdView();
		}
	}

	private void buildAdView() {
		AdLogger.log("BaseActivity: buildAdView called");
		// The view and its listener are created only once; later calls only reconfigure it and
		// send a new request.
		if (adView == null) {
			AdLogger.log("BaseActivity: adview null, building new adview");

			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getString(R.string.admob_smart_banner_id));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			adView.setLayoutParams(params);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Answers.getInstance()
							.logCustom(new CustomEvent("Banner Ad Failed To Load")
									.putCustomAttribute("Error Code", errorCode));

					// Clearing the flag stops `onResume` from reattaching a banner that has no ad
					// to show.
					adLoaded = false;

					// ad request error codes
					switch (errorCode) {
						// The numeric codes are logged by the names given in these labels; any
						// other code is only recorded in the analytics event above.
						case 0:
							AdLogger.log("Banner AdListener: failedToLoad: Internal Error");
							break;
						case 1:
							AdLogger.log("Banner AdListener: failedToLoad: Invalid Request");
							break;
						case 2:
							AdLogger.log("Banner AdListener: failedToLoad: Network Error");
							break;
						case 3:
							AdLogger.log("Banner AdListener: failedToLoad: No Fill");
							break;
						default:
							break;

					}
				}

				@Override
				public void onAdLoaded() {
					AdLogger.log("AdListener: Ad loaded successfully");
					adLoaded = true;
					// Attaching on load covers a holder that was assigned after the view was
					// built.
					attachAdView();
				}

				@Override
				public void onAdOpened() {
					Answers.getInstance()
							.logCustom(new CustomEvent("Banner Ad Clicked"));
					AdLogger.log("AdListener: Ad clicked");
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdLeftApplication() {
				}
			});

			// When a holder already exists the empty view is added now, and the slide animation
			// runs as it enters the layout.
			if (adViewHolder != null) {
				AdLogger.logger.log("BaseActivity", "mAdviewHolder not null. ataching view");
				attachAdView();
			} else
				AdLogger.logger.log("BaseActivity", "mAdviewHolder not null. ataching view");
		}

		if (adView != null) {
			AdViewConfigurer.configure(adView);
			// A load failure that surfaces as an `IllegalStateException` is reported instead of
			// crashing activity creation.
			try {
				AdLogger.log("BaseActivity: starting new ad request");
				loadBannerAd();

			} catch (IllegalStateException e) {
				Crashlytics.logException(e);
			}
		}
	}

	private void buildInterstitialAd() {
		// The view and its listener are created once; the request below still runs on every call
		// and does nothing if an ad is already loaded or loading.
		if (interstitialAd == null && interstitialEnabled) {
			AdLogger.log("Build Interstitial: null, building new Ad");
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					// Closing, opening or leaving the app through an ad all request a fresh
					// interstitial so one is ready for the next showing.
					requestInterstitialAd();
					AdLogger.log("Build Interstitial: Ad Closed");
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					requestInterstitialAd();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					interstitialRetryCount = 0;
					AdLogger.log("Build Interstitial: Ad Loaded");
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					requestInterstitialAd();
					AdLogger.log("Build Interstitial: Ad Open");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					AdLogger.log("Build Interstitial: Ad Failed To Load: " + errorCode);
					// Allows two retries per failure run: failures with the count at 0 and 1
					// retry, raising it to 2, and the third failure in a row stops requesting
					// until a later call or a successful load resets the count.
					if (interstitialRetryCount < 2) {
						interstitialRetryCount++;
						requestInterstitialAd();
					}
				}
			});
		}
		requestInterstitialAd();
	}

	private void attachAdView() {
		// `getParent() == null` prevents adding the same view twice, which a `ViewGroup` rejects
		// with an exception; this matters because both `onAdLoaded` and `onResume` call here.
		if (!isPremium && adViewHolder != null) {
			if (adView != null && adView.getParent() == null) {
				// Create the transition.
				Transition transition = new Slide(Gravity.BOTTOM);
				transition.setDuration(700L);

				// Animate the ad view into the holder.
				TransitionManager.beginDelayedTransition(adViewHolder, transition);

				adViewHolder.addView(adView);
			} else
				AdLogger.log("attachAdView: mAdview already has a parent");
		} else
			AdLogger.log("attachAdView: mAdViewHolder was null or premium");

	}

	/**
	 * Called on first build and again whenever consent changes, so the banner is requested again
	 * with the current personalization setting.
	 */
	private void loadBannerAd() {
		AdRequest adRequest;

		if (personalizedAds) {
			AdLogger.log("Building personal ad");
			adRequest = new AdRequest.Builder()
					.addTestDevice(getString(R.string.admob_test_device_id_mobile))
					.addTestDevice(getString(R.string.admob_test_device_id_tab_7))
					.addTestDevice(getString(R.string.admob_test_device_id_tab_10))
					.build();
		} else {
			AdLogger.log("Building non personal ad");
			Bundle extras = new Bundle();
			// Passing "npa" = "1" in the AdMob adapter extras asks for non-personalized ads.
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder()
					.addTestDevice(getString(R.string.admob_test_device_id_mobile))
					.addTestDevice(getString(R.string.admob_test_device_id_tab_7))
					.addTestDevice(getString(R.string.admob_test_device_id_tab_10))
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}

		// Consent callbacks can arrive before or without a banner, so the request is only sent
		// when a view exists.
		if (adView != null)
			adView.loadAd(adRequest);
	}

	private void requestInterstitialAd() {
		AdRequest adRequest;

		AdLogger.log("Request New Interstitial: ");
		if (interstitialAd != null && interstitialEnabled) {
			// A request is skipped while an ad is already loaded or loading, so the listener
			// callbacks cannot pile up duplicate requests.
			if (!interstitialAd.isLoaded() && !interstitialAd.isLoading()) {
				if (!personalizedAds) {
					AdLogger.log("Building non personal interstitial ad");
					Bundle extras = new Bundle();
					extras.putString("npa", "1");
					adRequest = new AdRequest.Builder()
							.addTestDevice(getString(R.string.admob_test_device_id_mobile))
							.addTestDevice(getString(R.string.admob_test_device_id_tab_7))
							.addTestDevice(getString(R.string.admob_test_device_id_tab_10))
							.addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.build();

				} else {
					AdLogger.log("Building personal interstitial ad");
					adRequest = new AdRequest.Builder()
							.addTestDevice(getString(R.string.admob_test_device_id_mobile))
							.addTestDevice(getString(R.string.admob_test_device_id_tab_7))
							.addTestDevice(getString(R.string.admob_test_device_id_tab_10))
							.build();
				}
				AdLogger.log("Request New Interstitial: loading adRequest");
				interstitialAd.loadAd(adRequest);
			}
			AdLogger.log("Request New Interstitial: loaded or isLoading");
		}
	}

	@SuppressLint("PackageManagerGetInstallerPackageName")
	private int getInstallSource() {
		// Returns 1 only when the installer package reported for this app is the Play Store
		// package; a null or any other installer gives 0.
		if ("com.android.vending".equals(
				getPackageManager().getInstallerPackageName(getPackageName())))
			return 1;
		return 0;
	}

	private void checkEuConsent() {
		AdLogger.log("EU Consent: checking status");
		final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		consentInformation.addTestDevice(getString(R.string.consent_sdk_test_device));
		String[] publisherIds = {getString(R.string.admob_publisher_id)};
		// The update is asynchronous; the listener runs later and can change `personalizedAds`
		// after ads were first requested.
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				switch (consentStatus) {
					case PERSONALIZED:
						AdLogger.log("EU Consent: granted");
						personalizedAds = true;

						// Reloads and saves only when the status changed; for example a saved 0
						// with PERSONALIZED reloads the banner and stores 2, and the next resume
						// sees 2 and skips both.
						if (savedConsentStatus != 2) {
							AdLogger.log("SavedConsentStatus = " + savedConsentStatus);
							AdLogger.log("consentStatus.ordinal = " + consentStatus.ordinal());
							loadBannerAd();
							preferences.setConsentStatus(BaseActivity.this, 2);
							savedConsentStatus = 2;
						}
						break;

					case NON_PERSONALIZED:
						// A non-personalized status restricts ads only inside the EEA or an
						// unknown location; elsewhere personalized ads continue.
						boolean userInEu = ConsentInformation.getInstance(BaseActivity.this).isRequestLocationInEeaOrUnknown();
						if (userInEu) {
							personalizedAds = false;
							AdLogger.log("EU Consent: not granted & user IN eu");
						} else {
							AdLogger.log("EU Consent: not granted & user NOT IN eu");
							personalizedAds = true;
						}
						if (savedConsentStatus != 1) {
							AdLogger.log("SavedConsentStatus = " + savedConsentStatus);
							AdLogger.log("consentStatus.ordinal = " + consentStatus.ordinal());
							loadBannerAd();
							preferences.setConsentStatus(BaseActivity.this, 1);
							savedConsentStatus = 1;
						}
						break;

					// Any other status, such as unknown, leads to asking the user through the
					// consent form.
					default:
						AdLogger.log("EU Consent: unknown. showing consent form");
						showConsentForm();
						break;
				}

				AdLogger.log("EU Consent: status- " + consentStatus);
				Answers.getInstance()
						.logCustom(new CustomEvent("Initial EU Consent")
								.putCustomAttribute("Consent Status", consentStatus.name()));
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// On failure the earlier `personalizedAds` value stays in effect.
				AdLogger.log("EU Consent: error getting info- " + errorDescription);
			}
		});
	}

	private void showConsentForm() {
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(getString(R.string.privacy_policy_url));
		} catch (MalformedURLException e) {
			Crashlytics.logException(e);
		}
		// A malformed policy URL is reported and no form is built, so the consent status stays
		// unchanged.
		if (privacyUrl != null) {
			consentForm = new ConsentForm.Builder(this, privacyUrl)
					.withListener(new ConsentFormCallback())
					.withPersonalizedAdsOption()
					.withNonPersonalizedAdsOption()
					.withAdFreeOption()
					.build();
			try {
				// Loading is asynchronous; the form is shown from `onConsentFormLoaded`.
				consentForm.load();
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The billing manager exists only on store installs, which is what this check relies on.
		if (iapPlatform == 1)
			billingManager.dispose();

		if (adView != null)
			adView.destroy();

		if (handler != null)
			handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onInstallReferrerSetupFinished(int result) {
		// install referrer response codes
		switch (result) {
			// Only the OK case reads the referrer and ends the connection; the other codes are
			// just logged.
			case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				AdLogger.log("Unable to connect to the service");
				break;

			case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				AdLogger.log("InstallReferrer not supported");
				break;

			case InstallReferrerClient.InstallReferrerResponse.OK:
				try {
					AdLogger.log("InstallReferrer connected");
					// The referrer string is sent to analytics, then the connection is ended
					// because it is needed only once.
					ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();
					Answers.getInstance()
							.logCustom(new CustomEvent("Install Referrer Service")
									.putCustomAttribute("Install Referrer", referrerDetails.getInstallReferrer()));

					installReferrerClient.endConnection();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				break;
			default:
				AdLogger.log("responseCode not found.");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//shared prefs
		preferences = AppPrefs.getInstance();
		// The premium flag and saved consent are read before anything else so the first ad
		// requests already respect them.
		isPremium = preferences.isPremium(this);
		savedConsentStatus = preferences.getConsentStatus(this);
		AdLogger.logger.log("btest");
		AdLogger.log("SavedConsentStatus = " + savedConsentStatus);
		AdLogger.log("SavedIsPremium = " + isPremium);
		// A saved non-personalized answer applies from the first request, before the async consent
		// update returns.
		if (savedConsentStatus == 1)
			personalizedAds = false;

		try {
			installReferrerClient = InstallReferrerClient.newBuilder(this).build();
			installReferrerClient.startConnection(this);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		// Premium users skip both billing setup and ads, so `iapPlatform` stays 0 for them.
		if (!isPremium) {
			setupIapPlatform();
			buildAllAds();
		}

		int timesLaunched = preferences.getLaunchCount(this);
		// The counter rises only while below 4; starting from a stored 0, the fifth launch reads 4
		// and schedules the dialog, and it does so on each later launch until the feedback state
		// is saved as 10.
		if (timesLaunched == 4 && preferences.getFeedbackState(this) != 10) // show the feedback dialog once the launch count reaches 4, until it is answered
		{
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// After 15 seconds the dialog is shown only if this window still has focus, so
					// it does not appear over another screen.
					if (hasWindowFocus())
						showHappyDialog();
				}
			}, 15000);

		} else if (timesLaunched < 4)
			preferences.setLaunchCount(timesLaunched + 1);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isPremium) {
			// Runs on every resume so a change in consent made elsewhere is picked up; the saved
			// status check avoids repeated banner reloads.
			checkEuConsent();

			// restart the billing connection when it is disconnected
			if (iapPlatform == 1)
				if (billingManager != null && billingManager.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
					billingManager.startConnection();
				}

			// Restores the banner that `onPause` removed, but only if an ad was actually loaded.
			if (adLoaded) {
				attachAdView();
			}

		} else {
			// A purchase made during this session leaves `isPremium` true, so the next resume
			// fully tears down the banner and drops the interstitial.
			if (adView != null) {
				adView.pause();
				adView.setVisibility(View.GONE);
				if (adView.getParent() != null)
					((ViewGroup) (adView.getParent())).removeView(adView);
				adView.destroy();
				adView = null;
			}

			if (interstitialAd != null)
				interstitialAd = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Detaching here pairs with the reattachment in `onResume`.
		if (adView != null && adView.getParent() != null)
			((ViewGroup) (adView.getParent())).removeView(adView);
	}

	private void showHappyDialog() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(R.string.how_we_do);
		// The custom layout holds the happy and sad choices, which lead to `happyClick` and
		// `sadClick`.
		builder.customView(R.layout.dialog_happy_sad, false);
		feedbackDialog = builder.show();
	}

	@SuppressWarnings("unused")
	public void sadClick(View view) {
		Answers.getInstance()
				.logCustom(new CustomEvent("Happy Sad Dialog")
						.putCustomAttribute("happy", "No"));

		AdLogger.log("Sad Click :(");
		if (feedbackDialog != null && feedbackDialog.isShowing())
			feedbackDialog.hide();
		final String packageName = getPackageName();
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(R.string.suggestions)
				.content(R.string.email_feedback)
				.positiveText(R.string.ok).negativeText(R.string.not_right_now)
				.neutralText(R.string.no)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						preferences.setFeedbackState(BaseActivity.this, 10);
						// Opens a chooser for email apps (type message/rfc822) with the package
						// name in the subject.
						ShareCompat.IntentBuilder.from(BaseActivity.this)
								.setType("message/rfc822")
								.addEmailTo("support@feedback.example")
								.setSubject("RE: " + packageName)
								.startChooser();
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						preferences.setFeedbackState(BaseActivity.this, 10);
					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						AdLogger.log("OnCanceled");
						preferences.setFeedbackState(BaseActivity.this, 10);
					}
				})
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						preferences.setFeedbackState(BaseActivity.this, 10);
					}
				})
				.show();
	}

	/**
	 * Same flow as `sadClick`, but the positive choice opens the app's store page; every exit
	 * stores feedback state 10.
	 */
	public void happyClick(View view) {
		Answers.getInstance()
				.logCustom(new CustomEvent("Happy Sad Dialog")
						.putCustomAttribute("happy", "Yes"));
		AdLogger.log("Happy Click!");
		if (feedbackDialog != null && feedbackDialog.isShowing())
			feedbackDialog.hide();
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.title(R.string.leave_feedback)
				.content(R.string.leave_feedback_message)
				.positiveText(R.string.ok).negativeText(R.string.not_right_now)
				.neutralText(R.string.no)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						preferences.setFeedbackState(BaseActivity.this, 10);
						final String packageName = getPackageName();
						try {
							// The market scheme opens the store app; if no activity handles it,
							// the web store page with the same package id is opened instead.
							Intent marketRateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
							startActivity(marketRateIntent);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
							Crashlytics.logException(e);
						}
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						preferences.setFeedbackState(BaseActivity.this, 10);
					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						AdLogger.log("OnCanceled");
						preferences.setFeedbackState(BaseActivity.this, 10);
					}
				})
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						preferences.setFeedbackState(BaseActivity.this, 10);
					}
				})
				.show();
	}

	@Override
	public void onInstallReferrerServiceDisconnected() {
	}

	/**
	 * Receives billing results from `BillingManager`; purchases arrive as a list and each is
	 * checked for the remove-ads product.
	 */
	private class PurchaseListener implements BillingManager.BillingCallback {

		@Override
		public void onBillingSetupFinished() {
			AdLogger.log("IAP: ClientSetupFinished!");
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchases) {
			for (Purchase purchase : purchases) {
				if (purchase.getSkus().contains("remove_ads")) {

					// The success toast and purchase event are sent only on the transition to
					// premium, so a purchase that is reported again while already premium does not
					// repeat them.
					if (!isPremium) {
						String message = getString(R.string.in_app_purchasing_success);
						Toasty.success(BaseActivity.this, message, Toast.LENGTH_SHORT, true).show();
						Answers.getInstance()
								.logPurchase(new PurchaseEvent()
										.putItemPrice(BigDecimal.valueOf(2.4))
										.putCurrency(Currency.getInstance("GBP"))
										.putItemName("Remove Ads")
										.putItemId("remove_ads")
										.putSuccess(true));
					}

					isPremium = true;
					preferences.setPremium(BaseActivity.this, true);
					AdLogger.log("IAP: We Got Premium!");
					// The banner is only paused and hidden here; `onResume` destroys it on the
					// next resume.
					if (adView != null) {
						adView.pause();
						adView.setVisibility(View.GONE);
					}
				} else {
					isPremium = false;
					preferences.setPremium(BaseActivity.this, false);
				}
			}
		}
	}

	private class ConsentFormCallback extends ConsentFormListener {
		ConsentFormCallback() {
		}

		@Override
		public void onConsentFormLoaded() {
			// The form is shown only while the activity is not finishing, and any exception from
			// showing it is caught so a late callback cannot crash the app.
			try {
				if (!isFinishing())
					consentForm.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AdLogger.log("Consent Form: loaded");
		}

		@Override
		public void onConsentFormOpened() {
			AdLogger.log("Consent Form: displayed");
		}

		@Override
		public void onConsentFormError(String reason) {
			AdLogger.log("Consent Form: error- " + reason);
			Answers.getInstance()
					.logCustom(new CustomEvent("EU Consent Form Error")
							.putCustomAttribute("Error Cause", reason));
		}

		@Override
		public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
			AdLogger.log("Consent Form: closed");

			if (!userPrefersAdFree) {
				// The chosen status is given to the consent SDK and mirrored to preferences (1 for
				// non-personalized, 2 otherwise), and the banner is requested again with the new
				// setting.
				ConsentInformation.getInstance(BaseActivity.this).setConsentStatus(consentStatus);
				boolean userInEu = ConsentInformation.getInstance(BaseActivity.this).isRequestLocationInEeaOrUnknown();
				switch (consentStatus) {
					case NON_PERSONALIZED:
						if (userInEu) {
							personalizedAds = false;
							AdLogger.log("EU Form: not granted & user IN eu");
						} else {
							personalizedAds = true;
							AdLogger.log("EU Form: not granted & user NOT IN eu");
						}
						loadBannerAd();
						preferences.setConsentStatus(BaseActivity.this, 1);
						break;

					// Any status other than non-personalized, including unknown, is treated as
					// consent to personalized ads.
					default:
						personalizedAds = true;
						AdLogger.log("EU Form: granted or unknown");
						loadBannerAd();
						preferences.setConsentStatus(BaseActivity.this, 2);
						break;
				}

				Answers.getInstance()
						.logCustom(new CustomEvent("EU Consent Form Closed")
								.putCustomAttribute("Consent Status", consentStatus.name())
								.putCustomAttribute("User in EU", userInEu ? 1 : 0));
			} else
				purchaseRemoveAds();
		}
	}
}
