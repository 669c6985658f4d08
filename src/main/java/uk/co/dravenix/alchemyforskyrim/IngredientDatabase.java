/*
 * Single shared access point to the app's SQLite data. The first getInstance call opens a writable
 * database through DatabaseHelper, and every later call returns that same object. Private query
 * methods run SQL and wrap the raw Cursor in an IngredientCursor or EffectCursor. The public
 * methods move that cursor to its first row, copy rows into Ingredient or Effect objects until it
 * is past the last row, then close it. Ingredient rows store effect ids in columns e1 to e4, and
 * the list queries turn these into effect names with one subquery per slot.
 */
package uk.co.dravenix.alchemyforskyrim;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import uk.co.dravenix.alchemyforskyrim.database.DatabaseHelper;
import uk.co.dravenix.alchemyforskyrim.database.EffectCursor;
import uk.co.dravenix.alchemyforskyrim.database.IngredientCursor;

public class IngredientDatabase {

    /**
     * Opened once in the constructor and kept open for the life of the singleton; no method here
     * closes it.
     */
    private SQLiteDatabase database;
    private static IngredientDatabase instance;

    private IngredientDatabase(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        database = databaseHelper.getWritableDatabase();
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * instance.
     */
    public static IngredientDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new IngredientDatabase(context);
        }

        return  instance;
    }

    private IngredientCursor queryAllIngredients() {

        // Each correlated subquery replaces an effect id with that effect's name, so the cursor
        // sees names in e1 to e4, and rows come back sorted by ingredient name. For slot e1, the
        // ORDER BY and LIMIT keep only the alphabetically first name if more than one effect row
        // shares the id.
        Cursor cursor = database.rawQuery("--Full list of ingredients with effects\nSELECT a.ingredientdbid\n     , a.name\n\t , a.details\n\t , a.image\n\t , a.price\n\t , a.weight\n\t , a.type\n     , (SELECT b1.name FROM effect b1\n         WHERE b1.effectdbid = a.e1 \n         ORDER BY b1.name LIMIT 0,1\n       ) AS e1\n     , (SELECT b2.name FROM effect b2\n         WHERE b2.effectdbid = a.e2\n       ) AS e2\n     , (SELECT b3.name FROM effect b3\n         WHERE b3.effectdbid = a.e3\n       ) AS e3\n\t  , (SELECT b4.name FROM effect b4\n         WHERE b4.effectdbid = a.e4\n       ) AS e4\n  FROM ingredient a\n ORDER BY a.name  ", null);

        return new IngredientCursor(cursor);
    }

    private IngredientCursor queryIngredientsByEffect(String effectName) {
        Cursor cursor = null;

        try {
            // Pairs every ingredient with every effect and keeps the pairs where the effect has
            // the requested name and its id sits in any of the four slots. An ingredient holding
            // that effect in slot 3, for example, matches through the third OR branch.
            String queryString = "SELECT a.ingredientdbid\n     , a.name\n\t , a.details\n\t , a.image\n\t , a.price\n\t , a.weight\n\t , a.type\n     , (SELECT b1.name FROM effect b1\n         WHERE b1.effectdbid = a.e1 \n         ORDER BY b1.name LIMIT 0,1\n       ) AS e1\n     , (SELECT b2.name FROM effect b2\n         WHERE b2.effectdbid = a.e2\n       ) AS e2\n     , (SELECT b3.name FROM effect b3\n         WHERE b3.effectdbid = a.e3\n       ) AS e3\n\t  , (SELECT b4.name FROM effect b4\n         WHERE b4.effectdbid = a.e4\n       ) AS e4\n  FROM ingredient a, effect b\n  WHERE (b.name=? AND a.e1=b.effectdbid)\n  OR (b.name=? AND a.e2=b.effectdbid) \n  OR (b.name=? AND a.e3=b.effectdbid)\n  OR (b.name=? AND a.e4=b.effectdbid)\n ORDER BY a.name";

            // The effect name is bound once for each of the four effect slots
            String effectArg = String.valueOf(effectName);

            // String.valueOf turns a null name into the text "null", so none of the four bound
            // arguments is ever null.
            cursor = database.rawQuery(queryString, new String[]{effectArg, effectArg, effectArg, effectArg});
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return new IngredientCursor(cursor);
    }

    public List<Ingredient> getIngredientsByEffect(String effect) {
        List<Ingredient> ingredients = new ArrayList<>();

        IngredientCursor ingredientCursor = queryIngredientsByEffect(effect);
        ingredientCursor.moveToFirst();

        while(!ingredientCursor.isAfterLast()) {
            ingredients.add(ingredientCursor.getIngredient());
            ingredientCursor.moveToNext();
        }

        ingredientCursor.close();

        return ingredients;
    }

    private IngredientCursor queryIngredients(String whereClause, String[] whereArgs) {
        Cursor cursor = null;

        try {
            // Passing null for the columns selects every column of the ingredient table as stored,
            // so e1 to e4 hold effect ids here rather than the names the other two queries
            // produce.
            cursor = database.query("ingredient", null, whereClause, whereArgs, null, null, null);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        return new IngredientCursor(cursor);
    }

    public List<Ingredient> getAllIngredients() {
        List<Ingredient> ingredients = new ArrayList<>();

        IngredientCursor ingredientCursor = queryAllIngredients();
        ingredientCursor.moveToFirst();

        while(!ingredientCursor.isAfterLast()) {
            ingredients.add(ingredientCursor.getIngredient());
            ingredientCursor.moveToNext();
        }

        ingredientCursor.close();

        return ingredients;
    }

    public Ingredient getIngredientByName(String name) {
        // Returns the first row matching the exact name.
        IngredientCursor ingredientCursor = queryIngredients("name = ?", new String[]{name});
        ingredientCursor.moveToFirst();

        Ingredient ingredient = ingredientCursor.getIngredient();
        ingredientCursor.close();

        return ingredient;
    }

    List<Effect> getEffectsByType(int effectType) {
        List<Effect> effects = new ArrayList<>();

        EffectCursor effectCursor;

        // Zero means no filter, and the null where clause returns every effect. Any other value is
        // written into the clause directly, so 2 gives "type = 2".
        if (effectType == 0)
            effectCursor = queryEffects(null, null);
        else
            effectCursor = queryEffects("type = " + effectType, null);

        effectCursor.moveToFirst();

        while(!effectCursor.isAfterLast()) {
            effects.add(effectCursor.getEffect());
            effectCursor.moveToNext();
        }

        effectCursor.close();

        return effects;
    }

    /**
     * The value is matched against effectdbid. A null is logged first so that the bind failure
     * which follows can be traced in crash reports.
     */
    public Effect getEffectByDbId(String effectDbId) {

        if (effectDbId == null) {
            Crashlytics.log("EFFECT STRING WAS NULL - bind value at index 1 is null STARTS HERE");
        }

        EffectCursor effectCursor = queryEffects("effectdbid = ?", new String[]{effectDbId});
        effectCursor.moveToFirst();

        // Reads whichever row the cursor sits on after moveToFirst, which is the first effect with
        // that id.
        Effect effect = effectCursor.getEffect();
        effectCursor.close();

        return effect;
    }


    private EffectCursor queryEffects(String whereClause, String[] whereArgs) {

        Cursor cursor = database.query("effect", null, whereClause, whereArgs, null, null, null);

        return new EffectCursor(cursor);
    }
}
