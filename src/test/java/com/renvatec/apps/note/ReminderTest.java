package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.activity.QuickActivity;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.service.DialogService;
import com.renvatec.apps.module.setting.activity.SettingActivity;
import com.renvatec.apps.module.setting.data.ItemsMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Action carried by the alarm's PendingIntent; the tests assert it on the armed alarm and also
     * send it themselves to act as a fired alarm.
     */
    private static final String SHOW = "com.renvatec.apps.action.ACTION_SHOW_NOTE_NOTIFICATION";

    /**
     * Fixtures rebuilt by setUp before each test: the application plus the category and note most
     * tests act on.
     */
    private Application app;
    private TableCategory work;
    private TableNote plan;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        work = AppTestSupport.category("Work");
        // The note is read back by the hash key of the created note, so later calls use the stored
        // record and its note_id.
        plan = TableNote.find(AppTestSupport.note("Plan", work.getCategory_id()).getHash_key());
    }

    /**
     * Shadow of the system alarm service; its scheduled-alarm list is what the reminder tests
     * count and inspect.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Shadow of the notification service, so tests can read back posted notifications by id.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Zeroing seconds and milliseconds makes two calls with the same hour and minute return equal
     * times, so tomorrowAt(18, 30) here matches the 18:30 set in the time picker.
     */
    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Test
    public void editorSetsAReminderThatArmsTheAlarmAndClearCancelsIt() {
        // The stored reminder carries ring tone 2 and weekly repeat; the later asserts check that
        // picking a new time keeps both.
        Calendar stored = tomorrowAt(9, 0);
        plan.setReminder_date(stored.getTimeInMillis());
        plan.setRing_tone(2);
        plan.setIs_repeats_weekly(1);
        plan.save();
        NoteEditorActivity editor = AppTestSupport.openEditor(plan.getNote_id(), plan.getCategory_id()).get();

        editor.findViewById(R.id.ane_reminder_button).performClick();
        // Idling the main looper lets posted work run so the reminder dialog exists before it is
        // fetched as the latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.rsv_time_button).performClick();
        // The time picker opens over the reminder dialog and becomes the latest dialog; the
        // reminder dialog stays reachable through picker.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        long chosen = tomorrowAt(18, 30).getTimeInMillis();
        TableNote saved = TableNote.find(plan.getNote_id());
        assertEquals(chosen, saved.getReminder_date());
        assertEquals(2, saved.getRing_tone());
        assertEquals(1, saved.getIs_repeats_weekly());
        // Calendar.DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
        // 0-based day the note stores, e.g. Wednesday 4 gives "3".
        assertEquals(String.valueOf(stored.get(Calendar.DAY_OF_WEEK) - 1), saved.getDay_list());

        // Exactly one alarm must exist after saving, with its trigger at the chosen 18:30
        // tomorrow.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(chosen, alarm.triggerAtTime);
        ShadowPendingIntent pending = shadowOf(alarm.operation);
        assertTrue(pending.isBroadcastIntent());
        // The request code equals the note id, which is what lets one note's alarm be replaced or
        // cancelled without touching another's.
        assertEquals(plan.getNote_id(), pending.getRequestCode());
        Intent fired = pending.getSavedIntent();
        assertEquals(SHOW, fired.getAction());
        // The extras carry both ids, so the receiver can find the note and its category.
        assertEquals(plan.getNote_id(), fired.getIntExtra("note_id", -1));
        assertEquals(work.getCategory_id(), fired.getIntExtra("category_id", -1));

        editor.findViewById(R.id.ane_reminder_button).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button clears the reminder: reminder_date returns to 0 and no alarm stays
        // scheduled.
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, TableNote.find(plan.getNote_id()).getReminder_date());
        assertNull(alarms().getNextScheduledAlarm());
    }

    /**
     * Builds the same intent the alarm would deliver, so a test can act as the alarm firing.
     */
    private Intent fire(TableNote note) {
        return new Intent(SHOW).putExtra("note_id", note.getNote_id()).putExtra("category_id", note.getCategory_id());
    }

    @Test
    public void firedReminderPostsTheNoteAndWithPopupOnStartsThePopup() {
        // With "popup" set to "on", firing the reminder must also start the popup screen.
        CacheData.addKey(app, "popup", "on");
        app.sendBroadcast(fire(plan));
        ShadowLooper.idleMainLooper();

        // The notification is looked up with the note id as its notification id.
        Notification shown = notifications().getNotification(plan.getNote_id());
        assertNotNull(shown);
        assertEquals("Plan", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Plan text"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogService.class.getName(), popup.getComponent().getClassName());
        // The popup receives the note id under the "kni" extra.
        assertEquals(plan.getNote_id(), popup.getIntExtra("kni", 0));
    }

    @Test
    public void notificationTapAndPopupMoreOpenTheNoteInTheEditor() throws Exception {
        CacheData.addKey(app, "popup", "on");
        app.sendBroadcast(fire(plan));
        ShadowLooper.idleMainLooper();
        Intent popup = shadowOf(app).getNextStartedActivity();

        // Sending the notification's content intent records the activity it starts on the
        // application, where getNextStartedActivity finds it.
        notifications().getNotification(plan.getNote_id()).contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), open.getComponent().getClassName());
        // Building the editor from the captured intent shows that the intent alone is enough to
        // load the note's title.
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, open).setup().get();
        assertEquals("Plan", ((EditText) editor.findViewById(R.id.ane_title_edittext)).getText().toString());

        DialogService dialog = Robolectric.buildActivity(DialogService.class, popup).setup().get();
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The "more" action is started from the popup activity, so it is read from that activity's
        // shadow, not the application's.
        Intent more = shadowOf(dialog).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(plan.getNote_id(), more.getIntExtra("kni", 0));
        // Pressing the positive button also finishes the popup.
        assertTrue(dialog.isFinishing());
    }

    /**
     * Linear scan of the adapter for the first note with this title; returns -1 when no row has
     * it, which tests use to assert a row is gone.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((TableNote) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clicks the row holding the title, passing its index as both position and id, then idles so
     * the click's work completes.
     */
    private static void tap(ListView list, String title) {
        int i = row(list, title);
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void todoTapTicksADueReminderAndMovesAWeeklyOneToItsNextDay() {
        long due = System.currentTimeMillis() - 60 * 1000;
        plan.setReminder_date(due);
        plan.save();
        TableNote gym = TableNote.find(AppTestSupport.note("Gym", work.getCategory_id()).getHash_key());
        // Date.getDay gives 0 for Sunday through 6 for Saturday.
        int day = new Date(due).getDay();
        // Second repeat day two days later, wrapping over the week: day 6 (Saturday) gives 1
        // (Monday).
        int next = (day + 2) % 7;
        gym.setReminder_date(due);
        // Days are written in ascending order, e.g. day 6 and next 1 give "1,6".
        gym.setDay_list(Math.min(day, next) + "," + Math.max(day, next));
        gym.setIs_repeats_weekly(1);
        gym.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        AppTestSupport.tapDrawer(main, main.getString(R.string.item_todo_list));
        ListView todo = (ListView) main.findViewById(R.id.tlv_listview);

        tap(todo, "Plan");
        assertEquals(1, TableNote.find(plan.getNote_id()).getChecked());
        assertEquals(-1, row(todo, "Plan"));
        tap(todo, "Gym");
        TableNote moved = TableNote.find(gym.getNote_id());
        // The weekly note moves to its next listed day, exactly two days later: due plus
        // 172,800,000 ms.
        assertEquals(due + 2 * 24 * 60 * 60 * 1000L, moved.getReminder_date());
        assertEquals(0, moved.getChecked());
        // The moved note stays unticked and still appears in the list, below the first row.
        assertTrue(row(todo, "Gym") > 0);
    }

    @Test
    public void quickNoteSwitchShowsTheNotificationWhoseNoteTheListThenShows() {
        // The main screen is opened first, so the check near the end shows an already open list
        // picking up the new note.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Opens the settings row group and then switches the quick-note setting on.
        AppTestSupport.tapSetting(settings, ItemsMgr.ID_PANE_MORE);
        AppTestSupport.tapSetting(settings, ItemsMgr.ID_QUICK_NOTE);

        // The quick note uses the fixed notification id 10000.
        Notification quick = notifications().getNotification(10000);
        assertNotNull(quick);
        // The ongoing flag keeps the quick-note notification from being swiped away.
        assertTrue((quick.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(quick.contentIntent).getSavedIntent();
        assertEquals(QuickActivity.class.getName(), tap.getComponent().getClassName());

        QuickActivity activity = Robolectric.buildActivity(QuickActivity.class, tap).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.aq_title_edittext)).setText("Milk");
        ((EditText) dialog.findViewById(R.id.aq_content_edittext)).setText("two litres");
        // Saving through the positive button finishes the quick activity and stores a new note.
        AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // The note read by findLatest must be the one just typed.
        TableNote saved = TableNote.findLatest();
        assertEquals("Milk", saved.getTitle());
        assertTrue(saved.getContent().contains("two litres"));
        assertTrue(LaunchApp.texts(main.findViewById(R.id.am_content_layout)).contains("Milk"));

        // Toggling the setting again removes notification 10000.
        AppTestSupport.tapSetting(settings, ItemsMgr.ID_QUICK_NOTE);
        assertNull(notifications().getNotification(10000));
    }

    @Test
    public void quickNoteClosesItsDialogAndKeepsTheTypedTextOnRotation() {
        // setup() shows the quick-note dialog right away; the test then types a title into it.
        ActivityController<QuickActivity> controller = Robolectric.buildActivity(QuickActivity.class).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.aq_title_edittext)).setText("Milk");
        // Recreate simulates a rotation: the old dialog must close, and the new one must show the
        // typed title.
        controller.recreate();
        assertFalse(first.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("Milk", ((EditText) again.findViewById(R.id.aq_title_edittext)).getText().toString());
    }

    @Test
    public void reminderOfATrashedOrMissingNoteShowsNothingAndPopupOffGivesOnlyTheNotification() {
        // A note marked deleted and an id with no note (9999) must both fire without posting
        // anything.
        TableNote trashed = TableNote.find(AppTestSupport.note("Old", work.getCategory_id()).getHash_key());
        trashed.setDeleted(1);
        trashed.save();
        app.sendBroadcast(fire(trashed));
        app.sendBroadcast(new Intent(SHOW).putExtra("note_id", 9999).putExtra("category_id", work.getCategory_id()));
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().getAllNotifications().size());

        // No "popup" key is set in this test, so a valid reminder posts one notification and
        // starts no activity.
        app.sendBroadcast(fire(plan));
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications().getAllNotifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Opens the reminder dialog and answers with the given button without changing the time, so a
     * positive answer saves the reminder the note already holds.
     */
    private void pickerAnswers(NoteEditorActivity editor, int button) {
        editor.findViewById(R.id.ane_reminder_button).performClick();
        ShadowLooper.idleMainLooper();
        AppTestSupport.pressDialogButton(button);
    }

    @Test
    public void eachNoteHasOneAlarmThatCancelArmsNothingAndClearRemovesOnlyItsOwn() {
        TableNote gym = TableNote.find(AppTestSupport.note("Gym", work.getCategory_id()).getHash_key());
        plan.setReminder_date(tomorrowAt(9, 0).getTimeInMillis());
        plan.save();
        NoteEditorActivity editor = AppTestSupport.openEditor(plan.getNote_id(), plan.getCategory_id()).get();
        // The neutral answer arms no alarm.
        pickerAnswers(editor, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, alarms().getScheduledAlarms().size());

        pickerAnswers(editor, DialogInterface.BUTTON_POSITIVE);
        // Saving the same note twice must still leave one alarm for it; the count of 2 below, not
        // 3, depends on that.
        pickerAnswers(editor, DialogInterface.BUTTON_POSITIVE);
        gym.setReminder_date(tomorrowAt(10, 0).getTimeInMillis());
        gym.save();
        pickerAnswers(AppTestSupport.openEditor(gym.getNote_id(), gym.getCategory_id()).get(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Clearing Plan removes only its alarm; the one left is Gym's 10:00 alarm.
        pickerAnswers(editor, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(tomorrowAt(10, 0).getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void bootBringsTheQuickNoteBackOnlyWhenItsSwitchIsOn() {
        // With "quick_note" off, a boot broadcast must not post the quick-note notification;
        // turning it on makes the next boot post it.
        CacheData.addKey(app, "quick_note", "off");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(notifications().getNotification(10000));

        CacheData.addKey(app, "quick_note", "on");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNotNull(notifications().getNotification(10000));
    }
}
