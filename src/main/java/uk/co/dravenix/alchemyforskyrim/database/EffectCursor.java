/*
 * Wraps a cursor over effects and turns the current row into an Effect from its name column.
 */
package uk.co.dravenix.alchemyforskyrim.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import uk.co.dravenix.alchemyforskyrim.Effect;

public class EffectCursor extends CursorWrapper {

    public EffectCursor(Cursor cursor) {
        super(cursor);
    }

    public Effect getEffect() {
        return new Effect(getString(getColumnIndex("name")));
    }
}
