/*
 * Mutable request object for the note module: a request code from the REQUEST_ constants plus the
 * arguments a request may need, such as category and note ids, search text, a zip file path, an
 * import type and two flags. Callers fill it through setters before handing it on. Nothing here
 * checks that the fields set match the chosen code.
 */
package com.renvatec.apps.module.note.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class NoteModel extends BaseModel {
    /**
     * Request codes run from 1 to 22 with no gaps and 0 is none of them, so a fresh model's
     * requestCode of 0 matches no request until setRequestCode is called.
     */
    public final static int REQUEST_SHOW_CATEGORIES = 1;
    public final static int REQUEST_SHOW_NOTE_LIST = 2;
    public final static int REQUEST_ADD_NEW_NOTE = 3;
    public final static int REQUEST_MODIFIED_NOTE = 4;
    public final static int REQUEST_SHOW_OTHER = 5;
    public final static int REQUEST_CLEAR_UP_MEMORY = 6;
    public final static int REQUEST_CLEAR_UP_DATABASE = 7;
    public final static int REQUEST_EXPORT_MEMORY = 8;
    public final static int REQUEST_EXPORT_GOOGLE_DRIVER = 9;
    public final static int REQUEST_IMPORT_MEMORY = 10;
    public final static int REQUEST_IMPORT_GOOGLE_DRIVER = 11;
    public final static int REQUEST_RELOAD_MODULE = 12;
    public final static int REQUEST_DELETE_NOTES = 13;
    public final static int REQUEST_RELOAD_CATEGORY = 14;
    public final static int REQUEST_RESET_LONG_PRESS_ITEMS = 15;
    public final static int REQUEST_CLEAR_ALL = 16;
    public final static int REQUEST_EXPORT_SYNC = 17;
    public final static int REQUEST_IMPORT_SYNC = 18;
    public final static int REQUEST_MERGE_NOTE = 19;
    public final static int REQUEST_ORIENTATION_CHANGED = 20;
    public final static int REQUEST_SHOW_NOTES = 21;
    public final static int REQUEST_SELECT_ALL = 22;
    private int requestCode;
    /**
     * Both ids start at -1 and keep that value until their setter runs.
     */
    private int categoryId = -1;
    private int noteId = -1;
    private String searchText;
    private String zipFilePath;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isInvokedByWidget = false;
    private boolean isDeleteNotesAfterMerge = false;

    /**
     * Defaults to 1, TYPE_IMPORT_LATEST_UPDATED_RECORD. The forward reference compiles because the
     * constants below are compile-time constants. The four TYPE_IMPORT_ codes span 0 to 3, but
     * setImportedType stores any int unchanged.
     */
    private int importedType = TYPE_IMPORT_LATEST_UPDATED_RECORD;
    public final static int TYPE_IMPORT_JOIN = 0;
    public final static int TYPE_IMPORT_LATEST_UPDATED_RECORD = 1;
    public final static int TYPE_IMPORT_FROM_IMPORTED_FILE = 2;
    public final static int TYPE_IMPORT_CURRENT_RECORD = 3;

    public NoteModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public boolean isInvokedByWidget() {
        return isInvokedByWidget;
    }

    public void setInvokedByWidget(boolean invokedByWidget) {
        isInvokedByWidget = invokedByWidget;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public int getImportedType() {
        return importedType;
    }

    public void setImportedType(int importedType) {
        this.importedType = importedType;
    }

    public boolean isDeleteNotesAfterMerge() {
        return isDeleteNotesAfterMerge;
    }

    public void setDeleteNotesAfterMerge(boolean deleteNotesAfterMerge) {
        isDeleteNotesAfterMerge = deleteNotesAfterMerge;
    }
}
