/*
 * Holds one row of TableCategory and moves it between SQLite, JSON/Base64 text and a sync server.
 * save picks insert or update from category_id, and both write through the DatabaseHelper
 * singleton, closing the database afterwards. sync hands this object to UrlDownloadContentHelper,
 * which calls getNameValuePair to build the request and downloadSuccess with the response. A fetch
 * response is parsed into the fields and then stored as insert or update according to isInsert.
 * getNoteList runs a joined, filtered and sorted note query for this category and caches the rows
 * it finds.
 */
package com.renvatec.apps.module.note.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Base64;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.network.http.IUrlDownload;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.note.define.Constant;
import com.renvatec.apps.module.note.define.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TableCategory implements IUrlDownload {

    /**
     * Only the base columns; hash_key, created_at and updated_at are added by DatabaseHelper's
     * ALTER statements.
     */
    private static final String QUERY_CREATE_TABLE_CATEGORY = "CREATE TABLE IF NOT EXISTS TableCategory("
            + "category_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "name TEXT,"
            + "description TEXT,"
            + "color INTEGER,"
            + "deleted INTEGER)";

    /**
     * Values stored in the deleted column.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DELETED = 1;

    /**
     * A category id for which getNoteList lists all non-deleted notes with no category filter.
     */
    public static final int TYPE_GENERAL = -1;

    /**
     * Zero means not yet stored, so save will insert with an autoincremented id.
     */
    int category_id = 0;
    String name = null;
    String description = null;
    long created_at = 0;
    long updated_at = 0;
    int color = 0;
    int deleted = 0;
    String hash_key = null;

    /**
     * Cache filled by getNoteList; setNoteList can replace it.
     */
    List<TableNote> noteList;
    /**
     * Only filled when the row comes from a query that selects a column named count.
     */
    int count;

    public TableCategory() {

    }

    public TableCategory(int category_id, long updated_at) {
        this.category_id = category_id;
        this.updated_at = updated_at;
    }

    protected static void onCreate(SQLiteDatabase db) {
        db.execSQL(QUERY_CREATE_TABLE_CATEGORY);
    }

    private static final String PUT_CATEGORY_URL = "https://sync.example/sync/put_one_category";
    private static final String GET_CATEGORY_URL = "https://sync.example/sync/get_one_category?id=";

    /**
     * Picks the URL here; the helper then calls back getNameValuePair and downloadSuccess or
     * downloadFail.
     */
    public void sync(Activity activity) {

        // without a name the category is fetched from the server, otherwise it is uploaded
        if (this.name == null || this.name.isEmpty())
            UrlDownloadContentHelper.download(activity, this, GET_CATEGORY_URL + category_id);
        else
            UrlDownloadContentHelper.download(activity, this, PUT_CATEGORY_URL);
    }

    /**
     * Tells downloadSuccess whether to insert or update the fetched row. It starts true, so
     * callers set it false to update an existing row.
     */
    public boolean isInsert = true;

    /**
     * Fills zero timestamps with the current time and creates a hash_key if none exists, so an
     * inserted row always has both.
     */
    private void insert() {

        Debug.d(TableCategory.class.getName(), "insert category >>> " + category_id);

        if (created_at == 0) {
            created_at = System.currentTimeMillis();
        }

        if (updated_at == 0) {
            updated_at = System.currentTimeMillis();
        }

        SQLiteDatabase wDb = DatabaseHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        // A positive id is written explicitly, for example one received from the server. Otherwise
        // AUTOINCREMENT assigns it, and this object's category_id stays 0.
        if (category_id > 0)
            values.put("category_id", category_id);
        values.put("name", name);
        values.put("description", description);
        values.put("color", color);
        values.put("deleted", deleted);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);

        // A generated key looks like the current millis, then "_", then the
        // Utility.getApplicationIMEI value.
        if (CheckValidate.isEmpty(hash_key)) {
            hash_key = System.currentTimeMillis() + "_" + Utility.getApplicationIMEI(DatabaseHelper.context);
        }
        values.put("hash_key", hash_key);

        wDb.insert("TableCategory", null, values);
        // Closing here means each save opens the database again through getWritableDatabase.
        wDb.close();

        Debug.d(TableCategory.class.getName(), this.toString());
    }

    /**
     * created_at is not written, so the stored creation time is kept.
     */
    private void update() {

        Debug.d(TableCategory.class.getName(), "update category >>> " + category_id);

        // A nonzero updated_at is written as it stands, so callers bump it with updateAt or
        // setName first.
        if (updated_at == 0) {
            updated_at = System.currentTimeMillis();
        }

        SQLiteDatabase wDb = DatabaseHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        values.put("color", color);
        values.put("deleted", deleted);
        values.put("updated_at", updated_at);

        if (CheckValidate.isEmpty(hash_key)) {
            hash_key = System.currentTimeMillis() + "_" + Utility.getApplicationIMEI(DatabaseHelper.context);
        }
        values.put("hash_key", hash_key);

        // Matches on category_id only; no row changes if that id is not in the table.
        wDb.update("TableCategory", values,
                "category_id = ?",
                new String[] {String.valueOf(category_id)});

        wDb.close();
    }

    /**
     * Sets the time update writes, since update keeps any nonzero value it finds.
     */
    public void updateAt() {
        updated_at = System.currentTimeMillis();
    }

    /**
     * Any positive id is treated as an existing row, even if that row was never stored.
     */
    public void save() {
        if (category_id > 0)
            update();
        else
            insert();
    }

    /**
     * When no row matches, moveToFirst leaves the cursor before the first row, readTableCategory's
     * first read throws, and an empty TableCategory with category_id 0 comes back instead of null.
     */
    public static TableCategory find(int id) {
        TableCategory tableCategory = null;
        try {
            SQLiteDatabase rDb = DatabaseHelper.getInstance().getReadableDatabase();

            String selectQuery = "SELECT * FROM TableCategory WHERE category_id = " + id;
            Cursor c = rDb.rawQuery(selectQuery, null);

            if (c != null)
                c.moveToFirst();

            tableCategory = readTableCategory(c);

            c.close();
            rDb.close();

        } catch (Exception ex) {
            tableCategory = null;
        }
        return tableCategory;
    }

    /**
     * The key is a bound argument. A null key becomes the text "null" through String.valueOf and
     * matches only rows holding that text.
     */
    public static TableCategory find(String hash_key) {
        TableCategory tableCategory = null;
        try {
            SQLiteDatabase rDb = DatabaseHelper.getInstance().getReadableDatabase();

            String selectQuery = "SELECT * FROM TableCategory WHERE hash_key = ?";
            Cursor c = rDb.rawQuery(selectQuery, new String[] {String.valueOf(hash_key)});

            if (c != null)
                c.moveToFirst();

            tableCategory = readTableCategory(c);

            c.close();
            rDb.close();

        } catch (Exception ex) {
            tableCategory = null;
        }
        return tableCategory;
    }

    /**
     * Expects the cursor on a row. Any failure in the main columns returns a fresh empty object
     * instead of a partly filled one.
     */
    public static TableCategory readTableCategory(Cursor c) {
        TableCategory tableCategory = new TableCategory();

        try {
            tableCategory.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
            tableCategory.setName(c.getString(c.getColumnIndex("name")));
            tableCategory.setDescription(c.getString(c.getColumnIndex("description")));
            tableCategory.setColor(c.getInt(c.getColumnIndex("color")));
            tableCategory.setDeleted(c.getInt(c.getColumnIndex("deleted")));
            tableCategory.setHash_key(c.getString(c.getColumnIndex("hash_key")));
            // The timestamps are set after setName, so the stored updated_at replaces the time
            // setName wrote.
            tableCategory.setCreated_at(c.getLong(c.getColumnIndex("created_at")));
            tableCategory.setUpdated_at(c.getLong(c.getColumnIndex("updated_at")));
        } catch (Exception ex) {
            tableCategory = new TableCategory();
            return tableCategory;
        }

        // getColumnIndex gives -1 when the query has no count column, the read throws, and count
        // stays 0.
        try {
            tableCategory.setCount(c.getInt(c.getColumnIndex("count")));
        } catch (Exception ex) {

        }

        return tableCategory;
    }

    /**
     * Builds the upload body. Color is sent as six hex digits with alpha dropped, and an empty
     * string is returned on any error.
     */
    public String getJson() {

        String json = "";

        try {
            // Color 0xFF3366CC masks to 0x3366CC and formats as "#3366CC".
            String colorHex = String.format("#%06X", (0xFFFFFF & color));

            JSONObject obj = new JSONObject();
            obj.put("category_id", category_id);
            obj.put("name", name);
            obj.put("description", description);
            obj.put("color", colorHex);
            obj.put("deleted", deleted);
            obj.put("hash_key", hash_key);
            obj.put("created_at", created_at);
            obj.put("updated_at", updated_at);

            json = obj.toString();
            Debug.d(TableCategory.class.getName(), "put : " + json);
        } catch (Exception ex) {
            json = "";
        }

        return json;
    }

    /**
     * Unlike getJson this keeps color as the raw int, which is the form
     * convertBase64ToTableCategory reads back.
     */
    public String getCategoryBase64() {
        String result = "";

        try {
            JSONObject obj = new JSONObject();
            obj.put("category_id", category_id);
            obj.put("name", name);
            obj.put("description", description);
            obj.put("color", color);
            obj.put("deleted", deleted);
            obj.put("hash_key", hash_key);
            obj.put("created_at", created_at);
            obj.put("updated_at", updated_at);

            result = Base64.encodeToString(obj.toString().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception ex) {
            result = "";
        }

        return result;
    }

    /**
     * Every key must be present with a fitting type, or a JSONException makes the method return
     * null.
     */
    public static TableCategory convertBase64ToTableCategory(String base64) {
        TableCategory result = null;

        try {
            JSONObject obj = null;

            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            Debug.d("Base64", text);

            obj = new JSONObject(text);

            result = new TableCategory();
            result.setName(obj.getString("name"));
            result.setDescription(obj.getString("description"));
            // Reads an int, so it accepts getCategoryBase64 output but not the hex string made by
            // getJson.
            result.setColor(obj.getInt("color"));
            result.setDeleted(obj.getInt("deleted"));
            result.setCategory_id(obj.getInt("category_id"));
            result.setHash_key(obj.getString("hash_key"));
            result.setCreated_at(obj.getLong("created_at"));
            result.setUpdated_at(obj.getLong("updated_at"));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * The query only runs while the cached list is empty. Once rows are cached, later calls return
     * them and ignore a new textFilter, while a search that found nothing is run again next time.
     */
    public List<TableNote> getNoteList(String textFilter) {
        if (noteList == null)
            noteList = new ArrayList<TableNote>();

        if (noteList.isEmpty()) {
            String selectQuery = "SELECT TableNote.*, " +
                    "TableCategory.color, " +
                    "TableCategory.name as category_name FROM TableNote LEFT JOIN TableCategory" +
                    " ON TableCategory.category_id = TableNote.category_id";
            selectQuery += " WHERE ";

            if (textFilter != null && !textFilter.isEmpty()) {
                // Strips single quotes, double quotes and backslashes because the text is spliced
                // directly into the LIKE patterns.
                String newText = textFilter.replace("'", "").replace("\\", "").replace("\"", "");

                // With filter "abc" and category 5 the clause becomes WHERE (title LIKE '%abc%' OR
                // content LIKE '%abc%') AND deleted = 0 AND category_id = 5.
                selectQuery += " (TableNote.title LIKE '%" + newText + "%'" +
                        " OR TableNote.content LIKE '%" + newText + "%')" +
                        " AND";
                Debug.d(TableCategory.class.getName(), selectQuery);
            }

            // -100: all notes not deleted, -101: deleted notes only
            if (category_id == Constant.ID_NOTES) {

                selectQuery += " TableNote.deleted = 0";
            } else if (category_id == Constant.ID_TRASH) {
                selectQuery += " TableNote.deleted = 1";
            } else if (category_id != TableCategory.TYPE_GENERAL) {
                selectQuery += " TableNote.deleted = 0";
                selectQuery += " AND TableNote.category_id = " + category_id;
            } else {
                selectQuery += " TableNote.deleted = 0";
            }

            // The stored sort key is compared with three fixed strings. Any other value, null
            // included, sorts by category name.
            String key_sort = CacheData.getValuesByKey(DatabaseHelper.context, "KEY_SORT_BY");

            if ("vsbu".equals(key_sort)) {
                selectQuery += " ORDER BY TableNote.updated_date DESC";
            } else if ("vsbc".equals(key_sort)) {
                selectQuery += " ORDER BY TableNote.created_date DESC";
            } else if ("vsbt".equals(key_sort)) {
                selectQuery += " ORDER BY TableNote.title ASC";
            } else {
                // category_name is the alias of the joined TableCategory.name, so notes without a
                // matching category get a null name.
                selectQuery += " ORDER BY " + "category_name" + " ASC";
            }

            SQLiteDatabase rDb = DatabaseHelper.getInstance().getReadableDatabase();

            Cursor c = rDb.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {

                    TableNote tableNote = TableNote.readTableNote(c);
                    noteList.add(tableNote);

                } while (c.moveToNext());
            }
            c.close();
            rDb.close();
        }

        return noteList;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    /**
     * Also stamps updated_at with the current time, so code that loads rows must set updated_at
     * after the name.
     */
    public void setName(String name) {
        updated_at = System.currentTimeMillis();
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setNoteList(List<TableNote> noteList) {
        this.noteList = noteList;
    }

    public String getHash_key() {
        return hash_key;
    }

    public void setHash_key(String hash_key) {
        this.hash_key = hash_key;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Every callback reaches this method, but only non-upload URLs change the object.
     */
    @Override
    public void downloadSuccess(String url, String content) {

        // An upload response is only logged; the local row is left as it is.
        if (!url.equalsIgnoreCase(PUT_CATEGORY_URL)) {
            try {
                JSONObject obj = new JSONObject(content);

                this.name = obj.getString("name");
                this.description = obj.getString("description");
                try {
                    String color = obj.getString("color");
                    // Pads and cuts to "#" plus six characters: "#ABC" becomes "#ABC000", and a
                    // value that is not valid hex falls to the catch and sets color 0.
                    color = (color + "000000").substring(0, 7);
                    Debug.d(TableCategory.class.getName(), "color : " + color);
                    this.color = Color.parseColor(color);
                } catch (Exception ex) {
                    this.color = 0;
                }
                this.deleted = obj.getInt("deleted");
                this.hash_key = obj.getString("hash_key");
                this.created_at = obj.getLong("created_at");
                this.updated_at = obj.getLong("updated_at");

                // category_id is not read from the response, so the stored row uses the id given
                // when the object was built.
                if (isInsert) {
                    insert();
                } else {
                    update();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        Debug.d(TableCategory.class.getName(), content);
        Debug.d(TableCategory.class.getName(), "sync completely!!! - category_id : " + category_id);
    }

    /**
     * On failure nothing changes in the object or the table.
     */
    @Override
    public void downloadFail(String url) {

    }

    /**
     * Returns false for every URL.
     */
    @Override
    public boolean allowCache() {
        return false;
    }

    @Override
    public String toString() {
        return "TableCategory{" +
                "category_id=" + category_id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", color=" + color +
                ", deleted=" + deleted +
                ", hash_key='" + hash_key + '\'' +
                ", count=" + count +
                '}';
    }

    /**
     * An upload sends the category JSON as the single form field "content". A fetch sends no
     * fields, because the id is already in the query string.
     */
    @Override
    public List<NameValuePair> getNameValuePair(String url) {
        List<NameValuePair> params;

        if (url.equalsIgnoreCase(PUT_CATEGORY_URL)) {

            String jsonData = getJson();
            params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("content", jsonData));
        } else {
            params = new ArrayList<NameValuePair>();
        }

        return params;
    }
}
