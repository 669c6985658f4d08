/*
 * Runs as a test only to print the launcher's title, drawer items and effect names to standard
 * output. It asserts nothing, so it passes whenever the launch succeeds.
 */
package uk.co.dravenix.alchemyforskyrim;

import android.view.Menu;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher activity and prints its screen: mvn -B test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = TestSupport.launchMain().get();
        System.out.println("== " + activity.getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++)
            System.out.println("drawer: " + drawer.getItem(i).getTitle());
        ListView effects = activity.findViewById(R.id.effect_list);
        // Reads through the ListView's adapter, so every effect is printed, not just the rows on
        // screen.
        for (int i = 0; i < effects.getCount(); i++)
            System.out.println("effect: " + effects.getItemAtPosition(i));
    }
}
