/*
 * Maps one note row of the SQLite table TableNote to an object and back. readTableNote builds a
 * note from a cursor, while save() picks update() or insert() from whether note_id is positive.
 * Most setters raise the isChange flag, and readTableNote clears it after loading, so it marks
 * edits made since the load. merge, join, latestUpdatedDate and clone combine two copies of a
 * note. getJson, getNoteBase64 and convertBase64ToTableNote convert to and from JSON, and sync
 * with the IUrlDownload callbacks uploads a note or fetches one and then stores it.
 */
package com.renvatec.apps.module.note.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.network.http.IUrlDownload;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.model.NoteModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TableNote implements IUrlDownload {
    /**
     * Run by onCreate. Because note_id is AUTOINCREMENT, insert() can leave that column out and
     * let SQLite assign the id.
     */
    private static final String QUERY_CREATE_TABLE_NOTE =
            "CREATE TABLE IF NOT EXISTS TableNote" +
                    "(" +
                    "note_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "category_id INTEGER," +
                    "title TEXT," +
                    "created_date INTEGER," +
                    "updated_date INTEGER," +
                    "reminder_date INTEGER," +
                    "deleted INTEGER," +
                    "locked INTEGER," +
                    "content TEXT," +
                    "thumbnail TEXT" +
                    ")";

    /**
     * Values stored in the locked field and column.
     */
    public static final int STATUS_LOCK = 1;
    public static final int STATUS_UNLOCK = 0;
    /**
     * sync() appends note_id to this URL to fetch a single note. The put URL instead carries the
     * note as a form parameter.
     */
    private static final String GET_NOTE_URL = "https://sync-host.example/sync/get_one_note?id=";
    private static final String PUT_NOTE_URL = "https://sync-host.example/sync/put_one_note";
    /**
     * Values of the deleted field: deleteAllNote moves rows from DELETED_TRASH (1) to
     * DELETED_PERMANENT (2) and keeps the rows in the table.
     */
    public static final int DELETED_NONE = 0;
    public static final int DELETED_TRASH = 1;
    public static final int DELETED_PERMANENT = 2;

    /**
     * Values stored in the checked field, which is written to the is_checked column.
     */
    public static final int CHECKED = 1;
    public static final int NONE_CHECKED = 0;

    /**
     * Values of is_repeats_weekly.
     */
    public static final int REPEAT_WEEKLY = 1;
    public static final int NONE_REPEAT_WEEKLY = 0;



    /**
     * A value of 0 or less means the note has no stored row yet, so save() calls insert() instead
     * of update().
     */
    int note_id = 0;
    int category_id;
    String title = "";
    long created_date = 0;
    long updated_date = 0;
    long reminder_date = 0;
    int deleted = 0;
    int locked = 0;
    String content = "";
    String thumbnail = "";
    int checked = 0;
    /**
     * Most setters set this flag, and readTableNote resets it to false after filling a note.
     * setNote_id, setCreated_date, setUpdated_date, setThumbnail, setHash_key, setColor and
     * setLongPressed leave it alone.
     */
    boolean isChange = false;
    String records = "";
    /**
     * Stays null until set or generated. insert() and update() fill it once as created_date, an
     * underscore and the device id from Utility. For example, created_date 1000 gives "1000_"
     * followed by that id. The value is then kept in the field.
     */
    String hash_key;


    String day_list = "";
    int is_repeats_weekly = 0;
    int ring_tone = 0;

    int background_color = 0;
    int text_color = 0;
    int icon_color = 0;


    private static final int TYPE_RINGTONE = 0;
    private static final int TYPE_NOTIFICATION = 1;
    private static final int TYPE_ALARM = 2;

    /**
     * Read only from an optional "color" column in readTableNote. insert() and update() do not
     * write it.
     */
    int color = 0;
    boolean isLongPressed = false;

    /**
     * Chooses between insert() and update() when downloadSuccess stores a fetched note. It
     * defaults to true.
     */
    public boolean isInsert = true;
    /**
     * Filled only when the cursor has a category_name column. A null value becomes "", and the
     * field is never written back to the table.
     */
    public String category_name = "";

    public TableNote()
    {
    }
    /**
     * These constructors assign the fields directly rather than through setters, so isChange stays
     * false.
     */
    public TableNote(int id, String title)
    {
        this.note_id = id;
        this.title = title;
    }

    public TableNote(int id, long updated_date)
    {
        this.note_id = id;
        this.updated_date = updated_date;
    }

    /**
     * Because of IF NOT EXISTS, calling this again leaves an existing table and its rows
     * untouched.
     */
    protected static void onCreate(SQLiteDatabase db)
    {
        db.execSQL(QUERY_CREATE_TABLE_NOTE);
    }

    /**
     * note_id goes into the row only when it is positive; otherwise SQLite assigns one. The row id
     * returned by db.insert is not kept, so note_id is the same after the call as before.
     */
    private void insert()
    {
        Debug.d(TableNote.class.getName(), "insert note >>> " + note_id);

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        if(note_id > 0) {
            values.put("note_id", note_id);
        }
        values.put("category_id", category_id);
        values.put("title", title);
        values.put("created_date", created_date);
        values.put("updated_date", updated_date);
        values.put("reminder_date", reminder_date);
        values.put("deleted", deleted);
        values.put("locked", locked);
        values.put("content", content);
        values.put("thumbnail", thumbnail);
        values.put("is_checked", checked);
        values.put("records", records);
        values.put("day_list", day_list);
        values.put("is_repeats_weekly", is_repeats_weekly);
        values.put("ring_tone", ring_tone);

        values.put("background_color", background_color);
        values.put("text_color", text_color);
        values.put("icon_color", icon_color);

        // The generated key is stored in the field, so later saves of the same object reuse it
        // rather than building a new one.
        if(CheckValidate.isEmpty(hash_key)) {
            hash_key = created_date + "_" + Utility.getApplicationIMEI(DatabaseHelper.context);
        }
        values.put("hash_key", hash_key);

        // insert into db
        db.insert("TableNote", null, values);
        // The database is closed after each write, so each call fetches it again from
        // DatabaseHelper.
        db.close();
        Debug.d(TableNote.class.getName(), values.toString());
    }

    /**
     * Combines another note into this one. The other note's elements come first, then this note's.
     * Each non-empty title becomes a leading text element with a separator line. For example, if
     * the other note has a title and 2 elements, its list holds 3 entries, and this note's
     * elements are re-indexed from 3 up. The title field itself is not changed.
     */
    public void merge(TableNote note)
    {
        List<NoteElement> arrNoteElements = Utility.getObjectsFromJsonString(note.getContent());
        if (CheckValidate.isNotEmpty(note.getTitle())) {
            arrNoteElements.add(0, new NoteElement(null, "---------------------------\n" +note.getTitle() + "\n", "txt"));
        }
        List<NoteElement> arrNoteElementsIn = Utility.getObjectsFromJsonString(content);
        if (CheckValidate.isNotEmpty(title)) {
            arrNoteElementsIn.add(0, new NoteElement(null, "---------------------------\n" +title + "\n", "txt"));
        }
        int index = 0;
        // If any element fails to convert to JSON, the catch leaves content as it was. Records and
        // dates are still combined below.
        try {
            JSONArray arrJson = new JSONArray();
            for (int i = 0; i < arrNoteElements.size(); i++) {
                arrJson.put(arrNoteElements.get(i).getJsonObject());
            }
            index = arrNoteElements.size();
            for (int i = 0; i < arrNoteElementsIn.size(); i++) {
                NoteElement element = arrNoteElementsIn.get(i);
                element.setIndex(index++);
                arrJson.put(arrNoteElementsIn.get(i).getJsonObject());
            }

            content = arrJson.toString();
        } catch (Exception e) {
        }

        // The ";" separator is added only when both records strings are non-empty, before
        // Utility.concat joins them.
        if (CheckValidate.isNotEmpty(records) && CheckValidate.isNotEmpty(note.getRecords())) {
            records += ";";
        }
        records = Utility.concat(records, note.getRecords());
        // Metadata comes from whichever note has the strictly later updated_date; on a tie this
        // note keeps its own. The thumbnail is replaced only by a non-empty one. Content and
        // records are combined whatever the dates.
        if (updated_date < note.getUpdated_date()) {
            updated_date = note.getUpdated_date();
            reminder_date = note.getReminder_date();
            deleted = note.getDeleted();
            locked = note.getLocked();
            checked = note.getChecked();
            if (CheckValidate.isNotEmpty(note.getThumbnail())) {
                thumbnail = note.getThumbnail();
            }
        }
    }



    /**
     * Same combining as merge, except the two titles are joined through Utility.concat into the
     * title field instead of being placed into the content. The other note's elements still come
     * first and this note's are re-indexed after them.
     */
    public void join(TableNote note) {
        Debug.d(NoteModule.class.getName(), "join");
        title = Utility.concat(title, note.getTitle());
        Debug.d(NoteModule.class.getName(), "title = " + title);
        List<NoteElement> arrNoteElements = Utility.getObjectsFromJsonString(note.getContent());
        List<NoteElement> arrNoteElementsIn = Utility.getObjectsFromJsonString(content);
        int index = 0;
        try {
            JSONArray arrJson = new JSONArray();
            for (int i = 0; i < arrNoteElements.size(); i++) {
                arrJson.put(arrNoteElements.get(i).getJsonObject());
            }
            index = arrNoteElements.size();
            for (int i = 0; i < arrNoteElementsIn.size(); i++) {
                NoteElement element = arrNoteElementsIn.get(i);
                element.setIndex(index++);
                arrJson.put(arrNoteElementsIn.get(i).getJsonObject());
            }

            content = arrJson.toString();
        } catch (Exception e) {
        }

        if (CheckValidate.isNotEmpty(records) && CheckValidate.isNotEmpty(note.getRecords())) {
            records += ";";
        }
        records = Utility.concat(records, note.getRecords());
        if (updated_date < note.getUpdated_date()) {
            updated_date = note.getUpdated_date();
            reminder_date = note.getReminder_date();
            deleted = note.getDeleted();
            locked = note.getLocked();
            checked = note.getChecked();
            if (CheckValidate.isNotEmpty(note.getThumbnail())) {
                thumbnail = note.getThumbnail();
            }
        }
    }

    /**
     * Copies the other note over this one only when the other is strictly newer. Equal timestamps
     * keep this note.
     */
    public void latestUpdatedDate(TableNote note) {

        Debug.d(NoteModule.class.getName(), "latestUpdatedDate");
        if (updated_date < note.getUpdated_date()) {

            Debug.d(NoteModule.class.getName(), "updated_date = ");
            clone(note);
        }
    }

    /**
     * Copies only the editable fields. note_id, category_id, created_date, hash_key, the colors
     * and the reminder repeat settings are kept. It assigns the fields directly, so isChange is
     * not touched.
     */
    public void clone(TableNote note) {
        Debug.d(NoteModule.class.getName(), "clone");
        title = note.getTitle();
        content = note.getContent();
        records = note.getRecords();
        updated_date = note.getUpdated_date();
        reminder_date = note.getReminder_date();
        deleted = note.getDeleted();
        locked = note.getLocked();
        checked = note.getChecked();
        thumbnail = note.getThumbnail();
    }

    /**
     * Rewrites every listed column of the row whose note_id matches, created_date included. If no
     * row has that id, nothing is written.
     */
    private void update()
    {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("category_id", category_id);
        values.put("title", title);
        values.put("created_date", created_date);
        values.put("updated_date", updated_date);
        values.put("reminder_date", reminder_date);
        values.put("deleted", deleted);
        values.put("locked", locked);
        values.put("content", content);
        values.put("thumbnail", thumbnail);
        values.put("is_checked", checked);
        values.put("records", records);
        values.put("day_list", day_list);
        values.put("is_repeats_weekly", is_repeats_weekly);
        values.put("ring_tone", ring_tone);

        values.put("background_color", background_color);
        values.put("text_color", text_color);
        values.put("icon_color", icon_color);

        // Same one-time key generation as in insert(), so a row saved before it had a key gets one
        // here.
        if(CheckValidate.isEmpty(hash_key)) {
            hash_key = created_date + "_" + Utility.getApplicationIMEI(DatabaseHelper.context);
        }
        values.put("hash_key", hash_key);

        // update into db
        db.update("TableNote", values, "note_id = ?", new String[] {String.valueOf(note_id)});
        db.close();
    }

    /**
     * Builds the upload format sent by getNameValuePair. It uses the created_at and updated_at
     * keys, includes note_id and a fixed sync_count of 1. On a JSON error the result is an empty
     * string.
     */
    public String getJson()
    {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("note_id", note_id);
            jsonObject.put("category_id", category_id);
            jsonObject.put("title", title);
            jsonObject.put("created_at", created_date);
            jsonObject.put("updated_at", updated_date);
            jsonObject.put("reminder_date", reminder_date);
            jsonObject.put("deleted", deleted);
            jsonObject.put("locked", locked);
            jsonObject.put("content", content);
            jsonObject.put("thumbnail", thumbnail);
            jsonObject.put("is_checked", checked);
            jsonObject.put("records", records);
            jsonObject.put("hash_key", hash_key);

            jsonObject.put("day_list", day_list);
            jsonObject.put("is_repeats_weekly", is_repeats_weekly);
            jsonObject.put("ring_tone", ring_tone);

            jsonObject.put("background_color", background_color);
            jsonObject.put("text_color", text_color);
            jsonObject.put("icon_color", icon_color);

            jsonObject.put("sync_count", 1);
            result = jsonObject.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Unlike getJson, this leaves out note_id and uses the created_date and updated_date keys,
     * which are the keys convertBase64ToTableNote reads. Base64.DEFAULT output contains line
     * breaks, and decoding with the same flag accepts them. The result is "" if encoding fails.
     */
    public String getNoteBase64()
    {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("category_id", category_id);
            jsonObject.put("title", title);
            jsonObject.put("created_date", created_date);
            jsonObject.put("updated_date", updated_date);
            jsonObject.put("reminder_date", reminder_date);
            jsonObject.put("deleted", deleted);
            jsonObject.put("locked", locked);
            jsonObject.put("content", content);
            jsonObject.put("thumbnail", thumbnail);
            jsonObject.put("is_checked", checked);
            jsonObject.put("records", records);
            jsonObject.put("hash_key", hash_key);
            jsonObject.put("day_list", day_list);
            jsonObject.put("is_repeats_weekly", is_repeats_weekly);
            jsonObject.put("ring_tone", ring_tone);

            jsonObject.put("background_color", background_color);
            jsonObject.put("text_color", text_color);
            jsonObject.put("icon_color", icon_color);
            result = Base64.encodeToString(jsonObject.toString().getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reverses getNoteBase64. The returned note has note_id 0, so save() on it inserts a new row,
     * and the setters leave isChange true.
     */
    public static TableNote convertBase64ToTableNote(String base64)
    {
        JSONObject jsonObject;
        TableNote tableNote;

        // If any key of this first group is missing or has the wrong type, or the text is not
        // valid Base64 or JSON, the outer catch returns null.
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            Debug.d("Base64", text);
            jsonObject  = new JSONObject(text);

            tableNote = new TableNote();
            tableNote.setCategory_id(jsonObject.getInt("category_id"));
            tableNote.setTitle(jsonObject.getString("title"));
            tableNote.setCreated_date(jsonObject.getLong("created_date"));
            tableNote.setUpdated_date(jsonObject.getLong("updated_date"));
            tableNote.setReminder_date(jsonObject.getLong("reminder_date"));
            tableNote.setDeleted(jsonObject.getInt("deleted"));
            tableNote.setLocked(jsonObject.getInt("locked"));
            tableNote.setContent(jsonObject.getString("content"), false);
            tableNote.setThumbnail(jsonObject.getString("thumbnail"));
            tableNote.setChecked(jsonObject.getInt("is_checked"));
            tableNote.setRecords(jsonObject.getString("records"));
            tableNote.setHash_key(jsonObject.getString("hash_key"));
            // Optional keys: the first missing one ends this block, and it and the remaining
            // fields keep their defaults. The note is still returned.
            try {
                tableNote.setDay_list(jsonObject.getString("day_list"));
                tableNote.setIs_repeats_weekly(jsonObject.getInt("is_repeats_weekly"));
                tableNote.setRing_tone(jsonObject.getInt("ring_tone"));
                tableNote.setBackground_color(jsonObject.getInt("background_color"));
                tableNote.setText_color(jsonObject.getInt("text_color"));
                tableNote.setIcon_color(jsonObject.getInt("icon_color"));
            }
            catch (Exception e)
            {}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }


        return tableNote;
    }

    /**
     * Marks every trashed note as permanently deleted and stamps each with the current time. Notes
     * that are not in the trash are left as they are.
     */
    public static void deleteAllNote() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("deleted", DELETED_PERMANENT);
        values.put("updated_date", System.currentTimeMillis());

        db.update("TableNote", values, "deleted = ?", new String[] {String.valueOf(DELETED_TRASH)});
        db.close();
    }

    public void save()
    {
        if(note_id > 0) {
            update();
        }
        else {
            insert();
        }
    }

    /**
     * If no row matches, moveToFirst finds nothing, the first getter in readTableNote throws
     * inside its own try, and a blank note with note_id 0 comes back rather than null. Null is
     * returned only when an exception escapes readTableNote, for example when opening the database
     * fails.
     */
    public static TableNote find(int note_id)
    {
        TableNote note = null;

        try {
            String query;
            Cursor c;
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

            query = "SELECT * FROM TableNote WHERE note_id = " + note_id;

            c = db.rawQuery(query, null);
            if(c != null) {
                c.moveToFirst();
            }

            note = readTableNote(c);
            c.close();
            db.close();
        }
        catch (Exception e)
        {
            note = null;
        }

        return note;
    }


    /**
     * Same as the id lookup, but the key is passed as a bound argument. If several rows share the
     * key, the first row the cursor returns is used.
     */
    public static TableNote find(String hash_key)
    {
        TableNote note = null;

        try {
            String query;
            Cursor c;
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

            query = "SELECT * FROM TableNote WHERE hash_key = ?";

            c = db.rawQuery(query, new String[] {String.valueOf(hash_key)});
            if(c != null) {
                c.moveToFirst();
            }

            note = readTableNote(c);
            c.close();
            db.close();
        }
        catch (Exception e)
        {
            note = null;
        }

        return note;
    }

    /**
     * Returns the note with the highest note_id. WHERE 1 matches every row, and LIMIT 0, 1 takes
     * one row from offset 0. There is no try here, so database errors reach the caller. An empty
     * table gives a blank note.
     */
    public static TableNote findLatest()
    {
        TableNote note = null;
        String query;
        Cursor c;
        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

        query = "SELECT * FROM TableNote WHERE 1 ORDER BY note_id DESC LIMIT 0, 1";

        c = db.rawQuery(query, null);
        if(c != null) {
            c.moveToFirst();
        }

        note = readTableNote(c);
        c.close();
        db.close();

        return note;
    }

    /**
     * Expects a cursor already moved to a row. A missing column or an empty cursor makes a getter
     * throw. The first block is required: if it fails, the partly filled note is returned at once,
     * without the isChange reset and without reading color or category_name.
     */
    public static TableNote readTableNote(Cursor c)
    {
        TableNote tableNote = new TableNote();

        try {
            tableNote.setNote_id(c.getInt(c.getColumnIndex("note_id")));
            tableNote.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
            tableNote.setTitle(c.getString(c.getColumnIndex("title")));
            tableNote.setCreated_date(c.getLong(c.getColumnIndex("created_date")));
            tableNote.setUpdated_date(c.getLong(c.getColumnIndex("updated_date")));
            tableNote.setReminder_date(c.getLong(c.getColumnIndex("reminder_date")));
            tableNote.setDeleted(c.getInt(c.getColumnIndex("deleted")));
            tableNote.setLocked(c.getInt(c.getColumnIndex("locked")));
            tableNote.setContent(c.getString(c.getColumnIndex("content")), false);
            tableNote.setThumbnail(c.getString(c.getColumnIndex("thumbnail")));
            tableNote.setChecked(c.getInt(c.getColumnIndex("is_checked")));
            tableNote.setRecords(c.getString(c.getColumnIndex("records")));
            tableNote.setHash_key(c.getString(c.getColumnIndex("hash_key")));
            // Optional columns: the first one that fails ends this block, and the rest keep their
            // defaults.
            try {
                tableNote.setDay_list(c.getString(c.getColumnIndex("day_list")));
                tableNote.setIs_repeats_weekly(c.getInt(c.getColumnIndex("is_repeats_weekly")));
                tableNote.setRing_tone(c.getInt(c.getColumnIndex("ring_tone")));
                tableNote.setBackground_color(c.getInt(c.getColumnIndex("background_color")));
                tableNote.setText_color(c.getInt(c.getColumnIndex("text_color")));
                tableNote.setIcon_color(c.getInt(c.getColumnIndex("icon_color")));
            }
            catch (Exception e)
            {}
            // The setters above raised isChange, so it is cleared here to mark a freshly loaded
            // note as unedited.
            tableNote.setChange(false);
        }
        catch(Exception e)
        {
            return tableNote;
        }

        // color and category_name are read only when the query supplies such columns. Otherwise
        // they are silently skipped.
        try {
            tableNote.setColor(c.getInt(c.getColumnIndex("color")));
        }
        catch (Exception e)
        {
        }

        try {
            tableNote.category_name = c.getString(c.getColumnIndex("category_name"));
            if (tableNote.category_name == null) tableNote.category_name = "";
        }
        catch(Exception e) {}

        return tableNote;
    }

    public int getChecked() {
        return checked;
    }

    /**
     * Marks the note changed even when the value is the same. The same holds for the records,
     * category, day list, repeat, ring tone and color setters.
     */
    public void setChecked(int checked) {
        this.isChange = true;
        this.checked = checked;
    }

    public String getRecords() {
        return records;
    }

    public void setRecords(String records) {
        this.isChange = true;
        this.records = records;
    }

    public int getNote_id() {
        return note_id;
    }

    public void setNote_id(int note_id) {
        this.note_id = note_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.isChange = true;
        this.category_id = category_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * No change is recorded when both the old and new titles are empty, or when the new title
     * equals the old one. Any other value, null included, replaces the title and sets isChange.
     */
    public void setTitle(String title) {
        if(CheckValidate.isEmpty(this.title) && CheckValidate.isEmpty(title))
        {
            return;
        }
        if(title != null && title.equals(this.title))
        {
            return;
        }
        Debug.d(TableNote.class.getName(), "setTitle()");
        this.isChange = true;
        this.title = title;
    }

    public long getCreated_date() {
        return created_date;
    }

    public void setCreated_date(long created_date) {
        this.created_date = created_date;
    }

    public int getDeleted() {
        return deleted;
    }

    /**
     * Only a different value sets isChange. setLocked and setReminder_date follow the same rule.
     */
    public void setDeleted(int deleted) {
        if(deleted == this.deleted)
        {
            return;
        }
        Debug.d(TableNote.class.getName(), "setDeleted()");
        this.isChange = true;
        this.deleted = deleted;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        if(locked == this.locked)
        {
            return;
        }
        Debug.d(TableNote.class.getName(), "setLocked()");
        this.isChange = true;
        this.locked = locked;
    }

    public String getContent() {
        return content;
    }

    /**
     * The first two checks skip updates that keep the content unchanged. When isEmpty is true and
     * the current content is empty, the new content is ignored. For example, a note with content
     * "" given "[...]" with isEmpty true keeps "". readTableNote and convertBase64ToTableNote pass
     * false, so they always load the value.
     */
    public void setContent(String content, boolean isEmpty) {
        if(CheckValidate.isEmpty(this.content) && CheckValidate.isEmpty(content))
        {
            return;
        }
        if(content != null && content.equals(this.content))
        {
            return;
        }
        if(CheckValidate.isEmpty(this.content) && isEmpty)
        {
            return;
        }
        Debug.d(TableNote.class.getName(), "setContent()");
        this.isChange = true;
        this.content = content;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(long updated_date) {
        this.updated_date = updated_date;
    }

    public long getReminder_date() {
        return reminder_date;
    }

    public void setReminder_date(long reminder_date) {
        if(reminder_date == this.reminder_date) {
            return;
        }
        Debug.d(TableNote.class.getName(), "setReminder_date()");
        this.isChange = true;
        this.reminder_date = reminder_date;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    /**
     * True only when both the title and the content are empty by CheckValidate's test.
     */
    public boolean isEmpty()
    {
        if(CheckValidate.isEmpty(title) && CheckValidate.isEmpty(content)) {
            return true;
        }
        return false;
    }

    public String getHash_key() {
        return hash_key;
    }

    public void setHash_key(String hash_key) {
        this.hash_key = hash_key;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isLongPressed() {
        return isLongPressed;
    }

    public void setLongPressed(boolean longPressed) {
        isLongPressed = longPressed;
    }

    public String getDay_list() {
        return day_list;
    }

    public void setDay_list(String day_list) {
        this.isChange = true;
        this.day_list = day_list;
    }

    public int getIs_repeats_weekly() {
        return is_repeats_weekly;
    }

    public void setIs_repeats_weekly(int is_repeats_weekly) {
        this.isChange = true;
        this.is_repeats_weekly = is_repeats_weekly;
    }

    public int getRing_tone() {
        return ring_tone;
    }

    public void setRing_tone(int ring_tone) {
        this.isChange = true;
        this.ring_tone = ring_tone;
    }

    public int getBackground_color() {
        return background_color;
    }

    public void setBackground_color(int background_color) {
        this.isChange = true;
        this.background_color = background_color;
    }

    public int getText_color() {
        return text_color;
    }

    public void setText_color(int text_color) {
        this.isChange = true;
        this.text_color = text_color;
    }

    public int getIcon_color() {
        return icon_color;
    }

    public void setIcon_color(int icon_color) {
        this.isChange = true;
        this.icon_color = icon_color;
    }

    // Sync
    public void sync(Activity activity)
    {
        // A note with a title is uploaded in full to the put URL, with its body built by
        // getNameValuePair. A note without one is requested from the server by its note_id.
        if(this.title != null && !this.title.isEmpty()) {
            UrlDownloadContentHelper.download(activity, this, PUT_NOTE_URL);
        }
        else {
            UrlDownloadContentHelper.download(activity, this, GET_NOTE_URL + this.note_id);
        }
    }

    @Override
    public void downloadSuccess(String url, String content) {
        // Replies to the put URL only reach the log lines below. Any other URL is treated as the
        // reply to a single-note fetch and stored.
        if(!url.equalsIgnoreCase(TableNote.PUT_NOTE_URL)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // category_id and reminder_date fall back to 0 when absent. Any other missing key
                // throws to the outer catch, so nothing is stored, but the fields assigned before
                // it keep their new values in this object.
                try {
                    category_id = jsonObject.getInt("category_id");
                }
                catch (Exception e)
                {
                    category_id = 0;
                }

                title = jsonObject.getString("title");
                created_date = jsonObject.getLong("created_at");
                updated_date = jsonObject.getLong("updated_at");
                try {
                    reminder_date = jsonObject.getLong("reminder_date");
                }
                catch (Exception e)
                {
                    reminder_date = 0;
                }
                deleted = jsonObject.getInt("deleted");
                locked = jsonObject.getInt("locked");
                this.content = jsonObject.getString("content");
                thumbnail = jsonObject.getString("thumbnail");
                checked = jsonObject.getInt("is_checked");
                records = jsonObject.getString("records");
                hash_key = jsonObject.getString("hash_key");

                day_list = jsonObject.getString("day_list");
                is_repeats_weekly = jsonObject.getInt("is_repeats_weekly");
                ring_tone = jsonObject.getInt("ring_tone");

                background_color = jsonObject.getInt("background_color");
                text_color = jsonObject.getInt("text_color");
                icon_color = jsonObject.getInt("icon_color");

                // note_id is not read from the reply. An insert therefore reuses the id the note
                // was fetched with, since insert() writes any positive id.
                if (isInsert) {
                    insert();
                } else {
                    update();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reload request is sent even when parsing or storing failed above.
            NoteModel model = new NoteModel(null, null);
            model.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
            ModMgr.getInstance().startModule(null, NoteModule.class, model);
        }
        // Here content is the method parameter, the raw response body, and not the note's content
        // field.
        Debug.d(TableNote.class.getName(), "content : " + content);
        Debug.d(TableNote.class.getName(), "sync completely!!! - note_id : " + note_id);
    }

    /**
     * Failures are not handled: the note and the database stay as they were.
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

    /**
     * Only the put URL gets a body: a single "content" parameter holding getJson(). Other URLs get
     * an empty list, because the note id already travels in their query string.
     */
    @Override
    public List<NameValuePair> getNameValuePair(String url) {
        List<NameValuePair> nameValuePairs;
        if(url.equalsIgnoreCase(PUT_NOTE_URL))
        {
            String content = getJson();
            Debug.d(TableNote.class.getName(), "put note >> " + content);
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("content", content));
        }
        else {
            nameValuePairs = new ArrayList<NameValuePair>();
        }
        return nameValuePairs;
    }

    /**
     * Lists only the checked flag and the reminder fields, not the full note.
     */
    @Override
    public String toString() {
        return "TableNote{" +
                "checked=" + checked +
                ", reminder_date=" + reminder_date +
                ", day_list='" + day_list + '\'' +
                ", is_repeats_weekly=" + is_repeats_weekly +
                ", ring_tone=" + ring_tone +
                '}';
    }
}
