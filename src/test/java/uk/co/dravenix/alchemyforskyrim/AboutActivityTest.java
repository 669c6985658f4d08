/*
 * Robolectric tests of the about screen, reached as a user would: the launcher starts, its
 * drawer's About item is tapped, and the started intent builds the next activity. One test checks
 * the shown texts and that each link click starts a view or mailto intent. The other test follows
 * the remove-ads link through a failed store lookup and a simulated store purchase.
 */
package uk.co.dravenix.alchemyforskyrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dravenix.alchemyforskyrim.TestSupport.*;

import android.content.Intent;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.base.util.AppPrefs;
import uk.co.dravenix.base.about.AboutActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the database singleton so this test opens it against its own application.
        resetDatabase();
    }

    /**
     * Returns the about layout's root view rather than the activity, since the tests only search
     * its texts.
     */
    private static View openFromDrawer() {
        MainActivity main = launchMain().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        return startNext(main, AboutActivity.class).findViewById(R.id.about);
    }

    @Test
    public void aboutPageShowsTheMakerAndAppWithWorkingLinks() {
        View page = openFromDrawer();
        // Each text doubles as the assertion message, so a failure names the missing line.
        for (String text : new String[]{"Dravenix", "Android Developer", "Alchemy for Skyrim", "Version 1.0", "\u00a9 Dravenix"})
            assertNotNull(text, findText(page, text));

        // getNextStartedActivity takes the oldest started intent, so each check reads the intent
        // of the click just before it.
        findText(page, "https://www.example.com").performClick();
        Intent website = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://www.example.com", website.getDataString());
        findText(page, "developer@example.com").performClick();
        assertEquals("mailto:developer@example.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        findText(page, "https://www.example.com/privacy").performClick();
        assertEquals("https://www.example.com/privacy", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void removeAdsLinkBuysThroughBillingAndIsGoneOncePremium() {
        View page = openFromDrawer();
        findText(page, "Remove ads").performClick();
        // The product lookup answers later, and idling the main looper lets its callback run and
        // log.
        idle();
        // With no store the lookup finds no product, which BillingManager logs under the Logger
        // tag.
        assertTrue(logged("Logger", "IAP: remove_ads unavailable"));

        // The purchase arrives through the store's broadcast, since no purchase screen was
        // launched.
        reportPurchase("remove_ads");
        assertTrue(AppPrefs.getInstance().isPremium(RuntimeEnvironment.getApplication()));
        assertEquals("Ads removed. Thank you!", ShadowToast.getTextOfLatestToast());
        // A fresh about page built after the purchase no longer offers the link.
        assertNull(findText(openFromDrawer(), "Remove ads"));
    }
}
