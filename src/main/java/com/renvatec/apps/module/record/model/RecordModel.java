package com.renvatec.apps.module.record.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class RecordModel extends BaseModel {
    /**
     * Request code handled by RecordModule: 0 shows the records, 1 hides them, 2 closes the
     * module, 3 changes the theme.
     */
    private int requestCode;
    /**
     * Id of the note the records belong to.
     */
    private int id;
    /**
     * Record file names joined by RecordView.SEPARATE_FILE.
     */
    private String records = "";
    /**
     * The record file picked to play, "" when none.
     */
    private String selectedFile = "";

    public RecordModel(Activity activity, ViewGroup containerLayout) {
        super(activity, containerLayout);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecords() {
        return records;
    }

    public void setRecords(String records) {
        this.records = records;
    }

    public String getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(String selectedFile) {
        this.selectedFile = selectedFile;
    }
}
