/*
 * Robolectric tests of the launcher and the start-up work it triggers. They cover the effect list
 * and drawer, the shared banner, premium state, ad consent and the remove-ads purchase. They also
 * cover install-referrer logging and the feedback dialogs on the fourth launch. State carries
 * between launches through AppPrefs, the consent library's saved status and the shadow log, so
 * several tests launch twice and check what the second launch does differently. Results are read
 * from views, toasts, dialogs and logged messages.
 */
package uk.co.dravenix.alchemyforskyrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dravenix.alchemyforskyrim.TestSupport.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.base.AdManager;
import app.base.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same AppPrefs singleton the app uses, so values written by a launch are visible here and
     * to later launches in the test.
     */
    private final AppPrefs prefs = AppPrefs.getInstance();

    @Before
    public void setUp() throws Exception {
        // Fresh database singleton for this test's application.
        resetDatabase();
    }

    /**
     * Null when the holder is empty, which is how a launch without a banner shows up.
     */
    private static AdView banner(MainActivity activity) {
        LinearLayout holder = activity.findViewById(R.id.ad_view_holder);
        return holder.getChildCount() == 0 ? null : (AdView) holder.getChildAt(0);
    }

    private static ListView effects(MainActivity activity) {
        return activity.findViewById(R.id.effect_list);
    }

    @Test
    public void startShowsEffectsDrawerAndSharedBanner() {
        MainActivity activity = launchMain().get();
        assertEquals("All Effects", activity.getTitle().toString());
        // 36 effects in all.
        assertEquals(36, effects(activity).getCount());
        assertEquals("Restore Health", effects(activity).getItemAtPosition(0));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Five drawer items: three effect types, All Ingredients and About.
        assertEquals(5, drawer.size());
        assertEquals("All Ingredients", drawer.findItem(R.id.nav_all_ingredients).getTitle().toString());
        AdView banner = banner(activity);
        assertNotNull(banner);
        // The banner in the layout is the very object AdManager shares with other screens.
        assertSame(banner, AdManager.getAdView());
        // The banner's text begins with the kind of ad requested, personalised here.
        assertTrue(banner.getText().toString().startsWith("Ad (personalised)"));
        // An interstitial also loads at start, seen only through the AdLogger tag.
        assertTrue(logged("AdLogger", "Build Interstitial: Ad Loaded"));
    }

    @Test
    public void drawerPicksEffectTypeAndBackClosesItFirst() {
        MainActivity activity = launchMain().get();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item as a tap would, through onNavigationItemSelected.
        navigation.getMenu().performIdentifierAction(R.id.nav_harmful_effects, 0);
        assertEquals("Harmful Effects", activity.getTitle().toString());
        // 14 harmful effects, Damage Health first.
        assertEquals(14, effects(activity).getCount());
        assertEquals("Damage Health", effects(activity).getItemAtPosition(0));
        navigation.getMenu().performIdentifierAction(R.id.nav_all_effects, 0);
        assertEquals(36, effects(activity).getCount());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it and the activity keeps running.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, back finishes the launcher.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumUserGetsNoAdsAndNoRemoveAdsItem() {
        // A hand-made menu lets the test call the menu callbacks directly and look at the result.
        Menu menu = new RoboMenu(app);
        MainActivity free = launchMain().get();
        free.onCreateOptionsMenu(menu);
        free.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.remove_ads));

        // Saving premium before the next launch is enough for that launch to act on it.
        prefs.setPremium(app, true);
        MainActivity premium = launchMain().get();
        // The same menu, prepared again by the premium launch, loses its remove-ads item.
        premium.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.remove_ads));
        assertNull(banner(premium));
        // The launch logs the premium flag it read.
        assertTrue(logged("AdLogger", "SavedIsPremium = true"));
    }

    @Test
    public void savedConsentIsKeptAndChoosesTheKindOfAd() {
        // Consent saved in the consent library before launch is copied into AppPrefs:
        // NON_PERSONALIZED becomes 1 and PERSONALIZED becomes 2.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MainActivity activity = launchMain().get();
        assertEquals(1, prefs.getConsentStatus(app));
        assertTrue(banner(activity).getText().toString().startsWith("Ad (non-personalised)"));
        // With consent already known, no form is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        activity = launchMain().get();
        assertEquals(2, prefs.getConsentStatus(app));
        assertTrue(banner(activity).getText().toString().startsWith("Ad (personalised)"));
    }

    @Test
    public void unknownConsentShowsFormAndSavesTheChoice() {
        // With no saved consent, the launch shows a form with three choices.
        launchMain();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, form.getListView().getCount());
        // Item 1 is the non-personalised choice, saved as 1 once the main looper has idled.
        shadowOf(form).clickOnItem(1);
        idle();
        assertEquals(1, prefs.getConsentStatus(app));

        launchMain();
        // The second launch adds no form: the latest dialog is still the first one.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adFreeChoiceStartsRemoveAdsPurchase() {
        launchMain();
        // Item 2, the ad-free choice, starts a purchase. Outside the store that ends in a toast,
        // and consent stays at its default 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("In-app purchasing unavailable", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getConsentStatus(app));
    }

    @Test
    public void removeAdsOutsideTheStoreIsUnavailable() {
        MainActivity activity = launchMain().get();
        // Outside the store the menu item only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.remove_ads);
        assertEquals("In-app purchasing unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePurchaseOfRemoveAdsMakesUserPremium() {
        // Naming the store as installer makes the app behave as installed from it, so the purchase
        // is attempted.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        ActivityController<MainActivity> controller = launchMain();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.remove_ads);
        idle();
        // No toast: the purchase went ahead instead of failing at once.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isPremium(app));

        // The store's broadcast completes the purchase.
        reportPurchase("remove_ads");
        assertTrue(prefs.isPremium(app));
        assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast());
        // The current banner is hidden at once.
        assertEquals(View.GONE, banner(activity).getVisibility());
        // The purchase is also logged under the Answers tag.
        assertTrue(logged("Answers", "Purchase remove_ads"));
        // After pause and resume, the banner is gone from the holder altogether.
        controller.pause().resume();
        assertNull(banner(activity));

        // A report whose list lacks remove_ads sets premium back to false.
        reportPurchase("another_item");
        assertFalse(prefs.isPremium(app));
    }

    @Test
    public void installReferrerResultIsLogged() {
        launchMain();
        // The launch asks for the install referrer and logs that the service is not supported
        // here.
        assertTrue(logged("AdLogger", "InstallReferrer not supported"));
    }

    @Test
    public void launchCountIsSavedBeforeTheFourthLaunch() {
        launchMain();
        // The first launch counts as 1, so the count saved afterwards is 2.
        assertEquals(2, prefs.getLaunchCount(app));
        // Fifteen seconds of main-looper time pass without a feedback dialog, as this is only the
        // first launch.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    /**
     * Prepares a launch whose count is 4 with consent already given, then gives the window focus
     * and lets 15 seconds pass so the feedback dialog appears.
     */
    private MainActivity fourthLaunch() {
        // Called first because setLaunchCount writes through the preferences that the last
        // context-taking call opened.
        prefs.getLaunchCount(app);
        prefs.setLaunchCount(4);
        // Known consent keeps the consent form from becoming the latest dialog.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
        ActivityController<MainActivity> controller = launchMain();
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        return controller.get();
    }

    private int feedbackState() {
        // Reads the stored value directly: mode 0 is MODE_PRIVATE, and the file and key match
        // AppPrefs.
        return app.getSharedPreferences("app_prefs", 0).getInt("feedback_state", 0);
    }

    @Test
    public void happyAnswerAtFourthLaunchLeadsToStorePage() {
        MainActivity activity = fourthLaunch();
        MaterialDialog happySad = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The first dialog asks happy or sad; happy leads to a rating dialog whose positive button
        // opens the app's store page.
        happySad.findViewById(R.id.happy_button).performClick();
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=uk.co.dravenix.alchemyforskyrim",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // After the rating button, the feedback state is saved as 10.
        assertEquals(10, feedbackState());
        fourthLaunch();
        // Another fourth launch shows nothing new: the latest dialog is still the rating one, so
        // the saved state keeps the dialogs away.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sadAnswerOffersFeedbackEmail() {
        MainActivity activity = fourthLaunch();
        ShadowDialog.getLatestDialog().findViewById(R.id.sad_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent sits inside the chooser as EXTRA_INTENT, and its first recipient is
        // checked.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@feedback.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(10, feedbackState());
    }
}
