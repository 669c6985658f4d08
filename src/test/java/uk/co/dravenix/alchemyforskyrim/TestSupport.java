/*
 * Static helpers shared by the Robolectric tests. launchMain and startNext build activities
 * through their full lifecycle and then drain the main looper, so posted work has run before a
 * test looks. findText walks the view tree depth first, logged searches the shadow log, and
 * reportPurchase imitates the store's broadcast. Tests call resetDatabase before each run so the
 * database singleton is rebuilt for that test's application.
 */
package uk.co.dravenix.alchemyforskyrim;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** Starts screens the way a user does and looks at what they show. */
final class TestSupport {

    /** IngredientDatabase is a process-wide singleton; each test has a fresh application. */
    static void resetDatabase() throws Exception {
        // Reflection reaches the private static field and sets it to null.
        Field instance = IngredientDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the tasks queued on the main looper that are due now; delayed ones wait.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> launchMain() {
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // before the idle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    static <T extends android.app.Activity> T startNext(android.app.Activity from, Class<T> type) {
        // Takes the oldest intent started from from, so the step before must have started exactly
        // the wanted screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The first view under root whose text is exactly text, or null. */
    static TextView findText(View root, String text) {
        // Matches the whole text exactly, and children are searched in index order, so the first
        // match in depth-first order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Matches by substring, so "IAP: remove_ads unavailable" finds a line that goes on with a
     * response code.
     */
    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(message))
                return true;
        return false;
    }

    /** Reports a purchase the way the store does, to the billing client's receiver. */
    static void reportPurchase(String sku) {
        // A minimal purchase record whose token is derived from the sku, e.g. token-remove_ads.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\"}";
        // Sent with response code 0, the billing OK code, so the billing client's receiver passes
        // the list to its listener.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0)
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(json)))
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("signature"))));
        // Idling lets the receiver and the listener's work finish before the test checks.
        idle();
    }
}
