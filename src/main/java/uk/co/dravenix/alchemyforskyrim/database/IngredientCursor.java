/*
 * Wraps an ingredient query cursor. getIngredient builds an Ingredient from the current row,
 * passing the effect columns e1 to e4 in that order.
 */
package uk.co.dravenix.alchemyforskyrim.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import uk.co.dravenix.alchemyforskyrim.Ingredient;

public class IngredientCursor extends CursorWrapper {

    public IngredientCursor(Cursor cursor) {
        super(cursor);
    }

    public Ingredient getIngredient() {
        return new Ingredient(text("name"), text("image"), text("price"), text("weight"),
                text("e1"), text("e2"), text("e3"), text("e4"));
    }

    /**
     * Finds the column by name on each call, so the column order in the query does not matter.
     */
    private String text(String column) {
        return getString(getColumnIndex(column));
    }
}
