/*
 * Opens alchemy.db at schema version 1. When the file is first created, onCreate runs the bundled
 * SQL script one statement at a time.
 */
package uk.co.dravenix.alchemyforskyrim.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Scanner;

import uk.co.dravenix.alchemyforskyrim.R;

/**
 * Creates the ingredient and effect tables and fills them from res/raw/alchemy.sql.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, "alchemy.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Splits at a semicolon followed by optional whitespace and a newline, so each statement
        // must end its line with a semicolon; one inside a line does not split.
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.alchemy), "UTF-8").useDelimiter(";\\s*\n");
        // execSQL runs a single statement per call, which is why the script is split first.
        while (scanner.hasNext())
            db.execSQL(scanner.next());
        scanner.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
