/*
 * Handles three broadcasts for notes. A reminder broadcast loads the note and, if it still exists,
 * posts a notification through CommonModule, may open the DialogService popup, and plays a
 * ringtone that a handler stops after 30 seconds. The notification carries the start-note action,
 * whose branch opens NoteEditorActivity for the stored ids. After boot the quick note is shown
 * when the cached quick_note setting is on. The playing tone lives in one static field that
 * stopRingTone, also called by DialogService, clears.
 */
package com.renvatec.apps.module.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.common.CommonModule;
import com.renvatec.apps.module.common.model.AlarmModel;
import com.renvatec.apps.module.common.model.NotificationModel;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.service.DialogService;
import com.renvatec.apps.note.R;

import java.util.HashMap;

public class NoteReceiver extends BroadcastReceiver {
    /**
     * Static so that separate receiver instances and the static stopRingTone all reach the same
     * tone; null when no tone is held.
     */
    private static Ringtone ringtone = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.renvatec.apps.action.ACTION_SHOW_NOTE_NOTIFICATION".equals(action)) {
            int note_id = intent.getIntExtra("note_id", -1);
            int category_id = intent.getIntExtra("category_id", -1);
            Debug.d(NoteReceiver.class.getName(), "note_id = " + note_id);
            Debug.d(NoteReceiver.class.getName(), "category_id = " + category_id);
            TableNote tableNote = TableNote.find(note_id);
            // Unknown ids (find answers a note with id 0) and deleted notes (deleted != 0) raise no
            // notification, popup or sound.
            if (tableNote != null && tableNote.getNote_id() > 0 && tableNote.getDeleted() == TableNote.DELETED_NONE) {
                String message = Utility.getDisplayContentFromNoteContent(tableNote.getContent());

                NotificationModel notificationModel = new NotificationModel(context);
                notificationModel.setTitle(tableNote.getTitle());
                notificationModel.setPickerTitle(tableNote.getTitle());
                notificationModel.setMessage(message);
                notificationModel.setResId(R.drawable.jingles_alarm);
                // This action is the one the second branch below handles, and the extra map holds
                // both ids as strings, matching the string extras that branch reads and parses.
                notificationModel.setAction("com.renvatec.apps.action.ACTION_START_NOTE_ACTIVITY");
                notificationModel.setRequestCode(AlarmModel.ACTION_SEND_BROADCAST);
                // The note id doubles as the notification id, so reminders for the same note share
                // one id.
                notificationModel.setId(note_id);
                HashMap<String, String> object = new HashMap<>();
                object.put("note_id", String.valueOf(tableNote.getNote_id()));
                object.put("category_id", String.valueOf(tableNote.getCategory_id()));
                notificationModel.setExtraObject(object);
                ModMgr.getInstance().startModule(null, CommonModule.class, notificationModel);

                boolean isPlay = true;
                // Show popup for Note
                if (isOnPopupReminder(context)) {
                    Intent i = new Intent(context, DialogService.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The popup reads the note id from the kni extra. FLAG_ACTIVITY_NEW_TASK is
                    // needed because a receiver's Context is not an Activity.
                    i.putExtra("kni", tableNote.getNote_id());
                    context.startActivity(i);
                    isPlay = true;
                }

                if (isPlay) {
                    // Playing ringtone with tone of note
                    playRingTone(context, tableNote.getRing_tone());
                }
            }

        } else if ("com.renvatec.apps.action.ACTION_START_NOTE_ACTIVITY".equals(action)) {
            // Both ids must arrive as numeric strings; a null or non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            String note_id = intent.getStringExtra("note_id");
            String category_id = intent.getStringExtra("category_id");
            Intent i = new Intent(context, NoteEditorActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("kni", Integer.parseInt(note_id));
            i.putExtra("kci", Integer.parseInt(category_id));
            context.startActivity(i);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Only the exact value on shows the quick note; null, empty or any other value does
            // nothing.
            String quickNote = CacheData.getValuesByKey(context, "quick_note");
            if (CheckValidate.isNotEmpty(quickNote) && quickNote.equals("on")) {
                CommonModule.showQuickNote(context);
            }
        }
    }

    private boolean isOnNotification(Context context) {
        String notification = CacheData.getValuesByKey(context, "notification");
        if (notification != null && !notification.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any non-null, non-empty cached popup value turns the popup on; the stored text itself is
     * never compared.
     */
    private boolean isOnPopupReminder(Context context) {
        String popup = CacheData.getValuesByKey(context, "popup");
        if (popup != null && !popup.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    private void playRingTone(final Context context, int ringTone) {
        int tone;
        // Maps the note's stored tone: 0 is notification, 1 ringtone, 2 alarm; any other value,
        // such as -1, falls back to the notification sound.
        switch (ringTone) {
            case 0:
                tone = RingtoneManager.TYPE_NOTIFICATION;
                break;
            case 1:
                tone = RingtoneManager.TYPE_RINGTONE;
                break;
            case 2:
                tone = RingtoneManager.TYPE_ALARM;
                break;
            default:
                tone = RingtoneManager.TYPE_NOTIFICATION;
        }

        try {
            // Plays the device's default sound of the chosen type. Any exception during lookup or
            // playback is printed, and the note then gets no sound.
            Uri notification = RingtoneManager.getDefaultUri(tone);
            // An earlier tone still playing is stopped before the static reference is replaced,
            // so stopRingTone always reaches the tone that plays.
            stopRingTone();
            ringtone = RingtoneManager.getRingtone(context, notification);
            ringtone.play();
            final Ringtone started = ringtone;
            // The Handler binds to the calling thread's looper, which is the main thread inside
            // onReceive. Each timer stops only its own tone.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: tone A starts at 0 s and tone B at 10 s; A's timer at 30 s finds B
                    // held and leaves it, and B's timer stops B at 40 s.
                    if (ringtone == started) {
                        stopRingTone();
                    }

                }
            }, 30000); // stop the ringtone after 30 seconds
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the held tone if it is still playing and drops the reference either way, so later
     * calls do nothing until a new tone is stored.
     */
    public static void stopRingTone() {
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
            ringtone = null;

        }

    }
}
