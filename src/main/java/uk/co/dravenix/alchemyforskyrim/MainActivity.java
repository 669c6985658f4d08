/*
 * Builds the launcher on top of BaseActivity, which supplies the drawer, banner holder and premium
 * flag fields. onCreate binds those views and then sets up a list adapter backed by effectNames.
 * showEffects refills that same list from the database singleton for one effect type. Each drawer
 * choice either calls showEffects or starts another screen.
 */
package uk.co.dravenix.alchemyforskyrim;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import uk.co.dravenix.base.about.AboutActivity;

/**
 * The launcher: the effects of the type picked in the drawer; tapping one lists its ingredients.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The adapter's backing list is cleared and refilled in place and never replaced, so the
     * adapter keeps seeing it.
     */
    private final List<String> effectNames = new ArrayList<>();
    private ArrayAdapter<String> effectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        // The three inherited fields are set from this layout before setupDrawer runs.
        adViewHolder = findViewById(R.id.ad_view_holder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupDrawer();
        navigationView.setNavigationItemSelectedListener(this);

        ListView effectList = findViewById(R.id.effect_list);
        effectAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, effectNames);
        effectList.setAdapter(effectAdapter);
        effectList.setOnItemClickListener((parent, view, position, id) ->
                startActivity(IngredientListActivity.createIntent(this, effectNames.get(position), isPremium)));
        // Opens on type 0, all effects; the tests see 36 of them with Restore Health first.
        showEffects(0, R.string.all_effects);
    }

    /**
     * type is 0 for all, 1 for beneficial or 2 for harmful, as the drawer cases below pass, and
     * title is a string resource id.
     */
    private void showEffects(int type, int title) {
        setTitle(title);
        effectNames.clear();
        for (Effect effect : IngredientDatabase.getInstance(this).getEffectsByType(type))
            effectNames.add(effect.getName());
        // The list changed behind the adapter, so without this the ListView keeps showing the old
        // rows.
        effectAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // All Ingredients passes a null effect, so the next screen lists every ingredient rather
        // than one effect's.
        if (id == R.id.nav_all_effects)
            showEffects(0, R.string.all_effects);
        else if (id == R.id.nav_beneficial_effects)
            showEffects(1, R.string.beneficial_effects);
        else if (id == R.id.nav_harmful_effects)
            showEffects(2, R.string.harmful_effects);
        else if (id == R.id.nav_all_ingredients)
            startActivity(IngredientListActivity.createIntent(this, null, isPremium));
        else if (id == R.id.nav_about)
            startActivity(new Intent(this, AboutActivity.class));
        // Runs after every item, known or not, so the drawer closes after any tap.
        drawerLayout.closeDrawers();
        // Returning true marks the item as handled.
        return true;
    }
}
