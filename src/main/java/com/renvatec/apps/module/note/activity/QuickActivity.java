/*
 * Shows only a dialog for jotting a quick note, with title and content fields plus Save and
 * Cancel. Save stores a TableNote whose content is a one-element JSON array, then asks NoteModule
 * to reload. Both buttons end in finish. The typed text is carried across recreation through the
 * saved state, and onDestroy dismisses the dialog.
 */
package com.renvatec.apps.module.note.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.note.R;

import org.json.JSONArray;

public class QuickActivity extends AppCompatActivity{

    /**
     * saveNote declares a local named title that shadows this field, so it reads the field through
     * this.title.
     */
    private EditText title;
    private EditText description;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.d(QuickActivity.class.getName(),"start quick note");

        View promptsView = LayoutInflater.from(this).inflate(R.layout.activity_quick, null);

        int theme = ThemeUtil.getCurrentTheme(this);
        title = (EditText) promptsView.findViewById(R.id.aq_title_edittext);
        description = (EditText) promptsView.findViewById(R.id.aq_content_edittext);
        //Apply color
        if(theme == ThemeUtil.THEME_DARK){
            title.setTextColor(Color.WHITE);
            description.setTextColor(Color.WHITE);
        }

        // The builder comes from ThemeUtil. The setCancelable(false) call below means back or an
        // outside touch cannot close the dialog, which leaves Save and Cancel as the only ways
        // out.
        AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(this);

        // set the layout to the alert dialog builder
        alertDialogBuilder.setView(promptsView);

        // set dialog buttons
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.menu_save,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The dialog is dismissed first; saveNote then finishes the
                                // activity whether or not anything was stored.
                                dialog.dismiss();
                                saveNote();
                            }
                        })
                .setNegativeButton(R.string.menu_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // After a rotation the typed text comes back from the saved state.
        if (savedInstanceState != null) {
            // Restored after the dialog is created but before it is shown, into the same EditText
            // objects the dialog holds.
            title.setText(savedInstanceState.getString("title"));
            description.setText(savedInstanceState.getString("description"));
        }

        // show it
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both fields are set in onCreate, so they are non-null by the time state is saved.
        outState.putString("title", title.getText().toString());
        outState.putString("description", description.getText().toString());
    }

    @Override
    protected void onDestroy() {
        // The dialog's window belongs to this activity, so it goes with it.
        alertDialog.dismiss();
        // alertDialog is assigned unconditionally in onCreate, so it is available here.
        super.onDestroy();
    }

    private void saveNote(){
        String title = this.title.getText().toString();
        String content = this.description.getText().toString();
        //save content to database
        if (CheckValidate.isNotEmpty(title)||CheckValidate.isNotEmpty(content)) {
            TableNote note = new TableNote();
            // The created and updated times share one millisecond timestamp.
            note.setCreated_date(System.currentTimeMillis());
            note.setUpdated_date(note.getCreated_date());
            note.setTitle(title);

            //add data to jsonArrayObject for content.
            NoteElement noteElement = new NoteElement(null, content, "txt");
            JSONArray jSONArrayForNoteTable = new JSONArray();
            jSONArrayForNoteTable.put(noteElement.getJsonObject());

            //set json array string to note table
            note.setContent(jSONArrayForNoteTable.toString(), false);

            note.save();

            // notify the note module of the saved note
            NoteModel noteModel = new NoteModel(null, null);
            noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
            ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);

            Toast.makeText(this, R.string.msg_save, Toast.LENGTH_SHORT).show();

        }
        // Runs on every path, so the activity never outlives the dialog.
        finish();
    }
}
