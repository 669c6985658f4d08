/*
 * Screen listing ingredients, either all of them or only those having one effect, chosen by the
 * effect name in the launching intent. onCreate reads the extras, loads the list from the
 * IngredientDatabase singleton and hands it to IngredientAdapter. The search box in the options
 * menu later calls filter on that adapter, which empties and refills the same list from fresh
 * database queries. Rows showing the chosen effect get a trailing asterisk. Unless the premium
 * flag is set, an ad view from AdManager is moved into this layout in onCreate and detached again
 * in onPause.
 */
package uk.co.dravenix.alchemyforskyrim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.base.AdManager;
import app.base.util.Logger;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class IngredientListActivity extends AppCompatActivity {

    /**
     * Created in onCreate; the search listener calls into it, so the search box depends on
     * onCreate having run first.
     */
    private IngredientAdapter adapter;
    private AdView adView;
    private boolean isPremium = false;

    /**
     * Null or empty means all ingredients; otherwise this effect is used both for the query and
     * for the asterisk marking. The inner adapter reads it in filter and highlightEffect.
     */
    private String effectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ingredient_list_layout);

        // getSupportActionBar returns null when the theme has no action bar, and the catch logs
        // this instead of letting the screen crash.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ex) {
            Logger.log("Unable to set toolbar back button");
        }

        Bundle extras = getIntent().getExtras();

        effectName = "";

        if (extras != null) {
            // getString returns null when the key is absent, so effectName can be null as well as
            // empty; the checks below treat both as "no effect".
            effectName = extras.getString("bundle_key_effect");
            isPremium = extras.getBoolean("bundle_key_is_premium");
        }

        RecyclerView recyclerView = findViewById(R.id.ingredient_recycler_view);
        recyclerView.setHasFixedSize(true);

        List<Ingredient> ingredients;

        if (effectName == null || effectName.equals("")) {
            setTitle("All Ingredients");
            ingredients = IngredientDatabase.getInstance(this).getAllIngredients();
        } else {
            setTitle(effectName + " Ingredients");
            ingredients = IngredientDatabase.getInstance(this).getIngredientsByEffect(effectName);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new IngredientAdapter(ingredients);
        recyclerView.setAdapter(adapter);

        LinearLayout linAd = findViewById(R.id.layad);

        if (!isPremium) {

            adView = AdManager.getAdView();

            // The view from AdManager may still be attached to another layout. Android throws when
            // a view that already has a parent is added again, so it is detached first.
            if (adView != null) if (adView.getParent() != null) {

                ViewGroup parent = (ViewGroup) adView.getParent();

                Logger.log("IngredientListActivity: onCreate: removeView");

                parent.removeView(adView);
            }

            if (linAd != null) {
                try {
                    // beginDelayedTransition must run before addView so that the recorded change
                    // is animated: the ad slides in from the bottom over 1000 ms.
                    Transition slideTransition = new Slide(Gravity.BOTTOM);
                    slideTransition.setDuration(1000L);
                    TransitionManager.beginDelayedTransition(linAd, slideTransition);

                    Logger.log("IngredientListActivity: onCreate: addView");
                    linAd.addView(adView);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);

        if (menuItem != null) {
            SearchView searchView = (SearchView) menuItem.getActionView();

            if (searchView != null) {
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // Both submitting and typing call filter, so the list updates on every
                        // keystroke.
                        adapter.filter(query);

                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        adapter.filter(newText);

                        return true;
                    }
                });
            } else
                Logger.log("searchView is null. Search will be broken");
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.log("IngredientListActivity: onPause");

        // Detaching on pause leaves the view without a parent, so it can be added again later
        // without the add failing.
        if (adView != null)
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
    }

    /**
     * Builds the intent whose extras onCreate reads back under the same two keys; a null or empty
     * effect opens the full list.
     */
    public static Intent createIntent(Context context, String effect, boolean isPremium) {

        Intent intent = new Intent(context, IngredientListActivity.class);
        intent.putExtra("bundle_key_effect", effect);
        intent.putExtra("bundle_key_is_premium", isPremium);

        return intent;
    }

    class IngredientAdapter extends RecyclerView.Adapter<IngredientAdapter.IngredientViewHolder> {

        private final List<Ingredient> ingredients;

        IngredientAdapter(List<Ingredient> ingredients) {
            this.ingredients = ingredients;
        }

        /**
         * Clears and refills, in place, the same list that onCreate passed in, so the adapter
         * never holds a separate copy. Each call queries the database again rather than narrowing
         * the current rows, so deleting characters widens the results. Matching is a
         * case-insensitive substring test: the query "ROOT" becomes "root" and matches a name such
         * as "Nirnroot". Empty text restores the unfiltered set.
         */
        void filter(String text) {
            ingredients.clear();

            if (text.isEmpty()) {
                if (effectName == null || effectName.equals("")) {
                    ingredients.addAll(IngredientDatabase.getInstance(IngredientListActivity.this).getAllIngredients());
                } else {
                    ingredients.addAll(IngredientDatabase.getInstance(IngredientListActivity.this).getIngredientsByEffect(effectName));
                }
            } else {
                text = text.toLowerCase();

                if (effectName == null || effectName.equals("")) {
                    for (Ingredient ingredient : IngredientDatabase.getInstance(IngredientListActivity.this).getAllIngredients())
                        if (ingredient.getName().toLowerCase().contains(text)) {
                            ingredients.add(ingredient);
                        }
                } else {
                    for (Ingredient ingredient : IngredientDatabase.getInstance(IngredientListActivity.this).getIngredientsByEffect(effectName)) {
                        if (ingredient.getName().toLowerCase().contains(text)) {
                            ingredients.add(ingredient);
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public IngredientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.ingredient_detail_recycler_view, parent, false);
            return new IngredientViewHolder(view);
        }

        @Override
        public void onBindViewHolder(IngredientViewHolder holder, int position) {
            // The ingredient's image text is looked up as a drawable resource name in this
            // package, and the resulting resource id is turned into a URI for the drawee view.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(getResources().getIdentifier(ingredients.get(position).getImage(), "drawable", getPackageName())).build();
            holder.image.setImageURI(imageRequest.getSourceUri());

            holder.name.setText(ingredients.get(position).getName());
            holder.cost.setText(ingredients.get(position).getPrice());
            holder.weight.setText(ingredients.get(position).getWeight());

            // setText must come before highlightEffect because the asterisk is appended to the
            // current text. Resetting the text on each bind also stops a recycled row from
            // collecting extra asterisks.
            holder.effect1.setText(ingredients.get(position).getFirstEffect());
            highlightEffect(holder.effect1, ingredients.get(position).getFirstEffect());

            holder.effect2.setText(ingredients.get(position).getSecondEffect());
            highlightEffect(holder.effect2, ingredients.get(position).getSecondEffect());

            holder.effect3.setText(ingredients.get(position).getThirdEffect());
            highlightEffect(holder.effect3, ingredients.get(position).getThirdEffect());

            holder.effect4.setText(ingredients.get(position).getFourthEffect());
            highlightEffect(holder.effect4, ingredients.get(position).getFourthEffect());
        }

        // Marks the effect the list was opened for with a trailing "*"
        private void highlightEffect(TextView textView, String effect) {
            // equals is case-sensitive, so only an exact spelling match with effectName gets the
            // asterisk.
            if(effect == null)
                return;

            if(effectName == null)
                return;

            if(effect.equals(effectName)) {
                textView.append("*");
            }
        }

        @Override
        public int getItemCount() {
            // Counts the current, possibly filtered, list, which filter changes before calling
            // notifyDataSetChanged.
            return ingredients.size();
        }

        class IngredientViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView image;
            TextView name;
            TextView cost;
            TextView weight;
            TextView effect1;
            TextView effect2;
            TextView effect3;
            TextView effect4;

            /**
             * Looks up each row's views once per holder, so onBindViewHolder only has to set
             * values.
             */
            IngredientViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.ingredient_image_view);
                ImageView coinImageView = itemView.findViewById(R.id.coin_image_view);
                ImageView featherImageView = itemView.findViewById(R.id.feather_image_view);
                name = itemView.findViewById(R.id.ingredient_name);
                cost = itemView.findViewById(R.id.ingredient_cost_text_view);
                weight = itemView.findViewById(R.id.ingredient_weight_text_view);
                effect1 = itemView.findViewById(R.id.first_effect_text_view);
                effect2 = itemView.findViewById(R.id.second_effect_text_view);
                effect3 = itemView.findViewById(R.id.third_effect_text_view);
                effect4 = itemView.findViewById(R.id.fourth_effect_text_view);
            }
        }
    }
}
