/*
 * Opens the app's SQLite database through one shared SQLiteOpenHelper and keeps its schema at
 * VERSION 6. A fresh install creates the tables, then applies every column addition in one pass.
 * An existing install runs only the steps newer than its stored version, each guarded by an
 * oldVersion check. The static context must be set through setContext before getInstance is first
 * called, and again before an upgrade needs it to build hash keys.
 */
package com.renvatec.apps.module.note.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.module.note.define.Utility;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Lazily built shared helper, so every table class opens the same database file.
     */
    private static DatabaseHelper instance;
    /**
     * Read by getInstance to build the helper and by the hash-key code, so it has to be non-null
     * before either runs.
     */
    public static Context context;

    public static final String DATABASE_NAME = "Motel";

    /**
     * Synchronized, so concurrent first calls build only one helper. Later setContext calls do not
     * change a helper that already exists.
     */
    public synchronized static DatabaseHelper getInstance() {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }

        return instance;
    }

    public static void setContext(Context context){
        DatabaseHelper.context = context;
    }

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     */
    public static final int VERSION = 6;

    private DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The category CREATE statement has no hash_key, created_at or updated_at, so the ALTERs
        // below are what bring a new database up to the version-6 layout. The tables are empty
        // here, so no backfill of keys or timestamps is needed.
        TableCategory.onCreate(db);
        TableNote.onCreate(db);
        TableUser.onCreate(db);

        // update table version 2
        db.execSQL("ALTER TABLE TableNote ADD is_checked INTEGER");
        // update table version 3
        db.execSQL("ALTER TABLE TableNote ADD records TEXT");
        // update table version 4
        db.execSQL("ALTER TABLE TableNote ADD hash_key TEXT");
        db.execSQL("ALTER TABLE TableCategory ADD hash_key TEXT");
        // update table version 5
        db.execSQL("ALTER TABLE TableNote ADD day_list TEXT");
        db.execSQL("ALTER TABLE TableNote ADD is_repeats_weekly INTEGER");
        db.execSQL("ALTER TABLE TableNote ADD ring_tone INTEGER");
        db.execSQL("ALTER TABLE TableNote ADD background_color INTEGER");
        db.execSQL("ALTER TABLE TableNote ADD text_color INTEGER");
        db.execSQL("ALTER TABLE TableNote ADD icon_color INTEGER");
        // update table version 6
        db.execSQL("ALTER TABLE TableCategory ADD created_at INTEGER");
        db.execSQL("ALTER TABLE TableCategory ADD updated_at INTEGER");
    }

    /**
     * Steps run in ascending order and each is gated by oldVersion < n. An install at version 3,
     * for example, runs steps 4, 5 and 6 but not 2 or 3.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Debug.d(DatabaseHelper.class.getName(), "oldVersion = " + oldVersion + "; newVersion = " + newVersion);

        // update table version 2
        if (oldVersion < 2)
            db.execSQL("ALTER TABLE TableNote ADD is_checked INTEGER");

        // update table version 3
        if (oldVersion < 3)
            db.execSQL("ALTER TABLE TableNote ADD records TEXT");

        // update table version 4
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE TableNote ADD hash_key TEXT");
            db.execSQL("ALTER TABLE TableCategory ADD hash_key TEXT");
            // Must come after the two ALTERs above, because it writes into the hash_key columns
            // they create.
            onUpgradeVersion4(db);
        }

        // update table version 5
        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE TableNote ADD day_list TEXT");
            db.execSQL("ALTER TABLE TableNote ADD is_repeats_weekly INTEGER");
            db.execSQL("ALTER TABLE TableNote ADD ring_tone INTEGER");
            db.execSQL("ALTER TABLE TableNote ADD background_color INTEGER");
            db.execSQL("ALTER TABLE TableNote ADD text_color INTEGER");
            db.execSQL("ALTER TABLE TableNote ADD icon_color INTEGER");
        }

        // update table version 6
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE TableCategory ADD created_at INTEGER");
            db.execSQL("ALTER TABLE TableCategory ADD updated_at INTEGER");
            // Needs the created_at and updated_at columns added just above.
            onUpgradeVersion6(db);
        }
    }

    /**
     * Gives every existing category a timestamp. All ids are read and the cursor is closed before
     * any UPDATE is issued.
     */
    private void onUpgradeVersion6(SQLiteDatabase db) {
        List<Integer> categories = new ArrayList<Integer>();

        String selectQuery = "SELECT * FROM TableCategory";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("category_id"));

                categories.add(id);
            } while (c.moveToNext());
        }
        c.close();

        // Read once, so every category gets the same values. The two calls may differ by a
        // millisecond.
        long created_at = System.currentTimeMillis();
        long updated_at = System.currentTimeMillis();

        for(int i = 0; i < categories.size(); i++) {
            // The numbers are written as quoted text, but SQLite's INTEGER column affinity stores
            // them as integers.
            String query = "UPDATE TableCategory SET " +
                    "created_at = '" + created_at + "'," +
                    " updated_at = '" + updated_at + "'" +
                    " WHERE category_id = " + String.valueOf(categories.get(i));

            db.execSQL(query);
        }
    }

    /**
     * Gives each existing category and note a hash_key built from its row id. It uses the static
     * context, which therefore has to be set before the upgrade runs.
     */
    private void onUpgradeVersion4(SQLiteDatabase db) {

        List<Integer> categories = new ArrayList<Integer>();

        String selectQuery = "SELECT * FROM TableCategory";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("category_id"));

                categories.add(id);
            } while (c.moveToNext());
        }
        c.close();

        for(int i = 0; i < categories.size(); i++) {

            // For category id 7 the key is "7_" followed by whatever Utility.getApplicationIMEI
            // returns for the context.
            String hash_key = String.valueOf(categories.get(i)) + "_" + Utility.getApplicationIMEI(context);
            String query = "UPDATE TableCategory SET hash_key = '" + hash_key + "' WHERE category_id = " + String.valueOf(categories.get(i));

            db.execSQL(query);
        }

        List<Integer> notes = new ArrayList<Integer>();

        // Reuses the same pattern for notes, keyed by note_id.
        selectQuery = "SELECT * FROM TableNote";
        c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("note_id"));

                notes.add(id);
            } while (c.moveToNext());
        }
        c.close();

        for(int i = 0; i < notes.size(); i++) {

            String hash_key = String.valueOf(notes.get(i)) + "_" + Utility.getApplicationIMEI(context);
            String query = "UPDATE TableNote SET hash_key = '" + hash_key + "' WHERE note_id = " + String.valueOf(notes.get(i));

            db.execSQL(query);
        }
    }
}
