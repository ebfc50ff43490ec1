/*
 * Activity that shows a reminder dialog for one note, started from NoteReceiver with the note id
 * in the kni extra. It loads the note and shows its title and display text. The user can open the
 * note in NoteEditorActivity or dismiss the dialog, and dismissing also stops the shared ringtone
 * through NoteReceiver.stopRingTone. The activity finishes after either button, or right away if
 * the dialog cannot be shown.
 */
package com.renvatec.apps.module.note.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Constant;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.receiver.NoteReceiver;
import com.renvatec.apps.note.R;

public class DialogService extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, which is then looked up like any other id.
        final int noteId = getIntent().getIntExtra("kni", 0);
        // The builder is made non-cancelable below, so back presses and outside touches leave the
        // dialog open; the user must pick one of the two buttons, and each one finishes this
        // activity.
        AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(this);
        TableNote tableNote = TableNote.find(noteId);
        String message = Utility.getDisplayContentFromNoteContent(tableNote.getContent());
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setTitle(tableNote.getTitle())
                .setMessage(message)
                .setIcon(R.drawable.jingles_alarm)
                .setPositiveButton(R.string.dialog_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, open the note editor and close
                        // current activity
                        dialog.cancel();
                        Intent intent = new Intent(getApplicationContext(), NoteEditorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("kni", noteId);
                        // The editor gets the fixed Constant.ID_NOTES category in kci, not the
                        // note's own stored category.
                        intent.putExtra("kci", Constant.ID_NOTES);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NoteReceiver.stopRingTone();
                        // if this button is clicked, stop the ringtone, close
                        // the dialog box and current activity
                        dialog.cancel();
                        finish();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        Window window = alertDialog.getWindow();
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it, and
        // clearing FLAG_DIM_BEHIND leaves them undimmed, so the popup does not block what lies
        // underneath.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        // show it
        try {
            // If showing fails, the error is printed and the activity finishes rather than staying
            // open with no dialog.
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }
}
