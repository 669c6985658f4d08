/*
 * Robolectric tests of the ingredient list screen, opened from the launcher by tapping an effect
 * or through the drawer's All Ingredients item. Rows are read by creating and binding view holders
 * straight from the RecyclerView's adapter, so the checks do not depend on layout or scrolling.
 * The tests cover the filtered and full lists, the marked effect, the shared banner, up navigation
 * and name search. They also cover the database lookups themselves.
 */
package uk.co.dravenix.alchemyforskyrim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dravenix.alchemyforskyrim.TestSupport.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.AdManager;

@RunWith(RobolectricTestRunner.class)
public class IngredientListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Fresh database singleton for this test's application.
        resetDatabase();
    }

    /**
     * Builds a detached row for position by asking the adapter for a new holder and binding it;
     * view type 0 is passed for every position.
     */
    private static View row(IngredientListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.ingredient_recycler_view);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Collects every item's ingredient_name text in adapter order, so ordering and filtering can
     * be compared as whole lists.
     */
    private static List<String> names(IngredientListActivity activity) {
        List<String> names = new ArrayList<>();
        int count = ((RecyclerView) activity.findViewById(R.id.ingredient_recycler_view)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++)
            names.add(text(row(activity, i), R.id.ingredient_name));
        return names;
    }

    private static IngredientListActivity openFromDrawer() {
        MainActivity main = launchMain().get();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_all_ingredients, 0);
        return startNext(main, IngredientListActivity.class);
    }

    @Test
    public void effectOpensItsIngredientsWithTheEffectMarked() {
        MainActivity main = launchMain().get();
        ((ListView) main.findViewById(R.id.effect_list)).performItemClick(null, 0, 0);
        IngredientListActivity list = startNext(main, IngredientListActivity.class);
        assertEquals("Restore Health Ingredients", list.getTitle().toString());
        // Only the four ingredients that have that effect, in name order.
        assertEquals(Arrays.asList("Blisterwort", "Blue Mountain Flower", "Imp Stool", "Wheat"), names(list));
        View blisterwort = row(list, 0);
        assertEquals("12", text(blisterwort, R.id.ingredient_cost_text_view));
        assertEquals("0.2", text(blisterwort, R.id.ingredient_weight_text_view));
        assertEquals("Damage Stamina", text(blisterwort, R.id.first_effect_text_view));
        // The asterisk marks the effect the list was opened for; the same field reads plain
        // Restore Health in the unfiltered list below.
        assertEquals("Restore Health*", text(blisterwort, R.id.third_effect_text_view));
        assertEquals("Fortify Smithing", text(blisterwort, R.id.fourth_effect_text_view));
        // The ad layout's first child is the very banner AdManager holds, not a new one.
        assertSame(AdManager.getAdView(), ((LinearLayout) list.findViewById(R.id.layad)).getChildAt(0));
    }

    @Test
    public void allIngredientsAreSortedWithPicturesAndUpLeadsToLauncher() {
        IngredientListActivity list = openFromDrawer();
        assertEquals("All Ingredients", list.getTitle().toString());
        List<String> names = names(list);
        // The sample data holds 16 ingredients.
        assertEquals(16, names.size());
        List<String> sorted = new ArrayList<>(names);
        // sort(null) uses natural String order, so the shown list must already be in
        // case-sensitive alphabetical order.
        sorted.sort(null);
        assertEquals(sorted, names);
        assertEquals("Restore Health", text(row(list, 0), R.id.third_effect_text_view));
        // getIdentifier returns 0 when no drawable has that name, so each image field must name a
        // bundled drawable; the image name is the failure message.
        for (Ingredient ingredient : IngredientDatabase.getInstance(list).getAllIngredients())
            assertNotEquals(ingredient.getImage(), 0,
                    list.getResources().getIdentifier(ingredient.getImage(), "drawable", list.getPackageName()));

        // Bit test on the display options: home-as-up must be switched on.
        assertTrue((list.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up goes to the launcher because the parent intent names MainActivity.
        assertEquals(MainActivity.class.getName(), list.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void searchFiltersByNameAndAnEmptyQueryRestores() {
        IngredientListActivity list = openFromDrawer();
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search).getActionView();
        // Matching ignores case: MOUNTAIN finds the three Mountain Flower names without the query
        // being submitted.
        search.setQuery("MOUNTAIN", false);
        assertEquals(Arrays.asList("Blue Mountain Flower", "Purple Mountain Flower", "Red Mountain Flower"), names(list));
        // A submitted query with no match empties the list.
        search.setQuery("zzz", true);
        assertTrue(names(list).isEmpty());
        // Clearing the text brings back all 16.
        search.setQuery("", false);
        assertEquals(16, names(list).size());
    }

    @Test
    public void databaseLooksUpIngredientsAndEffects() {
        // The database is used directly; launching the main screen only supplies a context.
        IngredientDatabase database = IngredientDatabase.getInstance(launchMain().get());
        Ingredient wheat = database.getIngredientByName("Wheat");
        // A row's effect fields hold ids, which getEffectByDbId resolves to names.
        assertEquals("Restore Health", database.getEffectByDbId(wheat.getFirstEffect()).getName());
        assertEquals("Lingering Damage Magicka", database.getEffectByDbId(wheat.getFourthEffect()).getName());
        assertEquals("Imp Stool", database.getIngredientsByEffect("Paralysis").get(0).getName());
        // An unknown effect gives an empty list, not null.
        assertTrue(database.getIngredientsByEffect("No Such Effect").isEmpty());
    }
}
