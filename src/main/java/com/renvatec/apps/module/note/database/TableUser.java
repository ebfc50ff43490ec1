/*
 * Maps one row of the SQLite table TableUser to a plain object and back, getting its database from
 * the shared DatabaseHelper instance on each call. onCreate makes the table. find reads a row into
 * a new object, and save writes the fields back. save picks insert or update only by whether
 * user_id is above zero, so the id that find reads or insert writes back is what ties an object to
 * its row.
 */
package com.renvatec.apps.module.note.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableUser {
    /**
     * user_id is the only typed column; the other six are TEXT, so birthday and the URLs are
     * stored as plain strings whose format the table does not check.
     */
    private static final String QUERY_CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS TableUser(" +
            "user_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "user_name TEXT," +
            "birthday TEXT," +
            "email TEXT," +
            "address TEXT," +
            "avatar_url TEXT," +
            "real_avatar_url TEXT)";
    SQLiteDatabase sqLiteDatabase;
    /**
     * Zero, the default, marks an object not yet stored: save inserts while this is zero or below
     * and updates once it is positive.
     */
    int user_id;
    String user_name;
    String birthday;
    String email;
    String address;
    String avatar_url;
    String real_avatar_url;


    /**
     * IF NOT EXISTS leaves an existing table and its rows untouched, so calling this on a database
     * that already has the table does nothing.
     */
    protected static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(QUERY_CREATE_TABLE_USER);
    }

    /**
     * user_id is left out so AUTOINCREMENT assigns it. The new id is written back, so calling
     * save() again on the same object updates that row.
     */
    private void insert() {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_name", this.user_name);
        contentValues.put("birthday", this.birthday);
        contentValues.put("email", this.email);
        contentValues.put("address", this.address);
        contentValues.put("avatar_url", this.avatar_url);
        contentValues.put("real_avatar_url", this.real_avatar_url);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; after a failed insert
        // the id is -1, so the next save tries an insert again.
        this.user_id = (int) sqLiteDatabase.insert("TableUser", null, contentValues);
    }

    private void update() {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_name", this.user_name);
        contentValues.put("birthday", this.birthday);
        contentValues.put("email", this.email);
        contentValues.put("address", this.address);
        contentValues.put("avatar_url", this.avatar_url);
        contentValues.put("real_avatar_url", this.real_avatar_url);
        // Every column but user_id is rewritten, so a field left null clears that column; if no
        // row has this id, nothing changes and no row is added.
        sqLiteDatabase.update("TableUser", contentValues, "user_id = ?", new String[]{String.valueOf(this.user_id)});
    }

    public void save() {
        // Example: a new object has id 0 and inserts, getting say 7; a second save sees 7 > 0 and
        // updates row 7. An object from find(email) that matched nothing also has id 0, so saving
        // it adds a row.
        if (this.user_id > 0) {
            this.update();
        } else {
            this.insert();
        }
    }

    /**
     * The email is bound as a parameter. The column is not unique, so when several rows match,
     * only the first row the cursor returns is read.
     */
    public static TableUser find(String email) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getReadableDatabase();
        String query = "SELECT * FROM TableUser WHERE email = ?";
        Cursor c = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(email)});
        if (c != null) {
            c.moveToFirst();
        }
        TableUser tableUser = new TableUser();
        try {
            // With no matching row, moveToFirst leaves the cursor before any row and this first
            // read throws, so no field is set and user_id stays 0.
            tableUser.setUser_id(c.getInt(c.getColumnIndex("user_id")));
            tableUser.setUser_name(c.getString(c.getColumnIndex("user_name")));
            tableUser.setBirthday(c.getString(c.getColumnIndex("birthday")));
            tableUser.setEmail(c.getString(c.getColumnIndex("email")));
            tableUser.setAddress(c.getString(c.getColumnIndex("address")));
            tableUser.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
            tableUser.setReal_avatar_url(c.getString(c.getColumnIndex("real_avatar_url")));
        } catch (Exception ignored) {
            // no matching row: return an empty user
        }

        c.close();
        return tableUser;
    }

    /**
     * There is no catch here: an id with no row throws from the first cursor read instead of
     * returning an empty user. The cursor is closed either way.
     */
    public static TableUser find(int user_id) {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getReadableDatabase();
        // The id is an int, so the concatenation puts only a plain number into the SQL text.
        String query = "SELECT * FROM TableUser WHERE user_id = " + user_id;
        Cursor c = sqLiteDatabase.rawQuery(query, null);
        if (c != null) {
            c.moveToFirst();
        }
        TableUser tableUser = new TableUser();
        try {
            tableUser.setUser_id(c.getInt(c.getColumnIndex("user_id")));
            tableUser.setUser_name(c.getString(c.getColumnIndex("user_name")));
            tableUser.setBirthday(c.getString(c.getColumnIndex("birthday")));
            tableUser.setEmail(c.getString(c.getColumnIndex("email")));
            tableUser.setAddress(c.getString(c.getColumnIndex("address")));
            tableUser.setAvatar_url(c.getString(c.getColumnIndex("avatar_url")));
            tableUser.setReal_avatar_url(c.getString(c.getColumnIndex("real_avatar_url")));
        } finally {
            c.close();
        }
        return tableUser;
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * The id set here decides whether save updates that row or inserts a new one.
     */
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getReal_avatar_url() {
        return real_avatar_url;
    }

    public void setReal_avatar_url(String real_avatar_url) {
        this.real_avatar_url = real_avatar_url;
    }
}
