/*
 * Robolectric tests for pattern lock, password, lock at start, locked notes and the reset of
 * forgotten locks. A pattern is stored as the pattern library's SHA-1 string and a password as the
 * decimal text of String.hashCode, both in CacheData under the keys asserted here. Screens talk
 * through startActivityForResult. In each round trip, next() takes the caller's pending request,
 * open() builds the requested activity from that intent, and answer() returns that activity's
 * result code and data to the caller. Patterns are entered by calling the PatternView listener
 * directly through reflection, not through touch events.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.patternlock.define.Constant;
import com.renvatec.apps.module.patternlock.view.ConfirmPatternActivity;
import com.renvatec.apps.module.patternlock.view.SetPatternActivity;
import com.renvatec.apps.module.profile.activity.LoginActivity;
import com.renvatec.apps.module.profile.activity.ResetLoginActivity;
import com.renvatec.apps.module.setting.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * Issue 9: pattern lock, password and the lock at start, driven through the Security pane, the
 * lock screens and the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * Cell indexes on a 3x3 grid numbered row by row: A is the top row then the middle-right cell,
     * and B is the bottom row then the same cell.
     */
    private static final int[] A = {0, 1, 2, 5};
    private static final int[] B = {6, 7, 8, 5};

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void patternDrawnTwiceIsStoredAndRowOffersChange() throws Exception {
        // security() opens settings, and row 3 then starts as the pattern setup entry.
        SettingActivity settings = security();
        assertEquals(R.string.item_setup_pattern, AppTestSupport.settingRow(settings, 3).getTitleId());
        AppTestSupport.tapSetting(settings, 3);
        IntentForResult request = next(settings);
        SetPatternActivity set = open(SetPatternActivity.class, request);
        setPattern(set, A);
        // A pattern entered twice finishes the setup screen; answer then hands its result to
        // settings.
        assertTrue(set.isFinishing());
        answer(settings, request, set);
        // The stored value must equal the SHA-1 string of A computed here in the same way.
        assertEquals(sha1(A), value(Constant.KEY_PATTERN_LOCK));
        assertEquals(R.string.item_change_pattern, AppTestSupport.settingRow(settings, 3).getTitleId());
    }

    @Test
    public void changeNeedsTheOldPatternThenSetsTheNewOne() throws Exception {
        savePattern(A);
        SettingActivity settings = security();
        AppTestSupport.tapSetting(settings, 3);
        IntentForResult request = next(settings);
        ConfirmPatternActivity confirm = open(ConfirmPatternActivity.class, request);
        // With a pattern saved, changing it first asks for the old one; the wrong pattern B keeps
        // the confirm screen open.
        draw(confirm, B);
        assertFalse(confirm.isFinishing());
        draw(confirm, A);
        answer(settings, request, confirm);
        // After the confirm result arrives, settings makes a second request, this time for the
        // setup screen.
        request = next(settings);
        SetPatternActivity set = open(SetPatternActivity.class, request);
        setPattern(set, B);
        answer(settings, request, set);
        assertEquals(sha1(B), value(Constant.KEY_PATTERN_LOCK));
    }

    @Test
    public void passwordSetAndChangedOnlyWithMatchingEntries() throws Exception {
        SettingActivity settings = security();
        AppTestSupport.tapSetting(settings, 4);
        IntentForResult request = next(settings);
        // The password request carries REQUEST_LOCK 5, the same value checked again after a reset
        // below.
        assertEquals(5, request.intent.getIntExtra(LoginActivity.REQUEST_LOCK, -1));
        LoginActivity login = open(LoginActivity.class, request);
        enter(login, "", "1234", "1235");
        assertToast(R.string.profile_msg_not_match_password);
        // A mismatched confirmation shows a toast and stores no password.
        assertEquals("", value(LoginActivity.KEY_PASSWORD));
        enter(login, "", "Aa", "Aa");
        answer(settings, request, login);
        assertEquals(R.string.item_change_password, AppTestSupport.settingRow(settings, 4).getTitleId());

        AppTestSupport.tapSetting(settings, 4);
        request = next(settings);
        login = open(LoginActivity.class, request);
        // "BB" has the same String hash code as "Aa"
        enter(login, "BB", "5678", "5678");
        // With a password set, a new one is accepted only after the right old password.
        assertToast(R.string.profile_msg_wrong_old_password);
        enter(login, "Aa", "5678", "5678");
        assertTrue(login.isFinishing());
        assertToast(R.string.profile_msg_change_password);
    }

    @Test
    public void chooseLockAfterVerifyingThePattern() throws Exception {
        savePattern(A);
        SettingActivity settings = security();
        AppTestSupport.tapSetting(settings, 2);
        IntentForResult request = next(settings);
        ConfirmPatternActivity confirm = open(ConfirmPatternActivity.class, request);
        draw(confirm, A);
        answer(settings, request, confirm);
        // Once the pattern is confirmed, a list dialog offers the lock types; item 1 picks the
        // password.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lvd_listview);
        choices.performItemClick(null, 1, 1);
        assertEquals("pwd", value("KEY_SELECTED_SECURITY"));
        assertEquals(R.string.item_password, AppTestSupport.settingRow(settings, 2).getDescriptionId());
    }

    @Test
    public void lockAtStartAsksForPasswordBeforeNotes() throws Exception {
        savePassword("1234");
        CacheData.addKey(RuntimeEnvironment.getApplication(), "KEY_SELECTED_SECURITY", "pwd");
        SettingActivity settings = security();
        // Turning on lock at start first asks for the saved password through the login screen.
        AppTestSupport.tapSetting(settings, 1);
        IntentForResult request = next(settings);
        LoginActivity login = open(LoginActivity.class, request);
        enter(login, "1234", "", "");
        answer(settings, request, login);
        // The switch only shows as on after the right password is entered.
        assertTrue(AppTestSupport.settingRow(settings, 1).isOnSwitch());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With lock at start on, the main screen at once starts the login screen for a result.
        request = next(main);
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        login = open(LoginActivity.class, request);
        enter(login, "0000", "", "");
        assertToast(R.string.profile_login_failed);
        assertFalse(login.isFinishing());
        // The left button leaves the login screen; its result must finish the main screen, so
        // notes stay hidden.
        login.findViewById(R.id.al_left_button).performClick();
        answer(main, request, login);
        assertTrue(main.isFinishing());
    }

    @Test
    public void lockAtStartLetsTheRightPatternIn() throws Exception {
        savePattern(A);
        // "key_bootup_pattern" turns on lock at start with the pattern.
        CacheData.addKey(RuntimeEnvironment.getApplication(), "key_bootup_pattern", "on");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult request = next(main);
        ConfirmPatternActivity confirm = open(ConfirmPatternActivity.class, request);
        draw(confirm, A);
        answer(main, request, confirm);
        // The right pattern lets the main screen stay open.
        assertFalse(main.isFinishing());
    }

    @Test
    public void lockedNoteFromTheListShowsOnlyAfterTheSavedPassword() throws Exception {
        savePassword("1234");
        CacheData.addKey(RuntimeEnvironment.getApplication(), "KEY_SELECTED_SECURITY", "pwd");
        TableNote note = AppTestSupport.note("Secret", AppTestSupport.category("Private").getCategory_id());
        note.setLocked(TableNote.STATUS_LOCK);
        note.save();
        // "KEY_VIEW" is set before the main screen is built so the note list is the view found
        // below.
        CacheData.addKey(RuntimeEnvironment.getApplication(), "KEY_VIEW", "vlv");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.tapDrawer(main, "Private");
        ((ListView) main.findViewById(R.id.noteListView)).performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();

        ActivityController<NoteEditorActivity> controller = AppTestSupport.openEditor(open);
        NoteEditorActivity editor = controller.get();
        IntentForResult request = next(editor);
        // The editor hides the title until the lock is answered.
        assertFalse(editor.findViewById(R.id.ane_title_edittext).isShown());
        LoginActivity login = open(LoginActivity.class, request);
        enter(login, "0000", "", "");
        assertFalse(login.isFinishing());
        login.findViewById(R.id.al_left_button).performClick();
        answer(editor, request, login);
        assertTrue(editor.isFinishing());
        // Running pause, stop and destroy lets any lifecycle save run before the updated date is
        // compared; an unchanged date shows closing the locked note wrote nothing.
        controller.pause().stop().destroy();
        assertEquals(note.getUpdated_date(), TableNote.find(note.getNote_id()).getUpdated_date());

        // Opening the same intent again gives a fresh editor that asks for the password again.
        editor = AppTestSupport.openEditor(open).get();
        request = next(editor);
        login = open(LoginActivity.class, request);
        enter(login, "1234", "", "");
        answer(editor, request, login);
        assertTrue(editor.findViewById(R.id.ane_title_edittext).isShown());
    }

    @Test
    public void forgotLeadsToResetWhichLetsNewLocksBeSet() throws Exception {
        savePassword("1234");
        savePattern(A);
        SettingActivity settings = security();
        AppTestSupport.tapSetting(settings, 4);
        LoginActivity login = open(LoginActivity.class, next(settings));
        // The reset link on the login screen starts the reset screen for a result, while the
        // pattern screen's right button starts it with a plain start.
        login.findViewById(R.id.al_reset_pwd).performClick();
        assertEquals(ResetLoginActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        AppTestSupport.tapSetting(settings, 3);
        ConfirmPatternActivity confirm = open(ConfirmPatternActivity.class, next(settings));
        confirm.findViewById(R.id.pl_right_button).performClick();
        assertEquals(ResetLoginActivity.class.getName(),
                shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        CacheData.addKey(RuntimeEnvironment.getApplication(), "kgde", "ann@example.org");
        // The verify code stored here matches the text typed into the reset password field below,
        // which lets the reset succeed.
        CacheData.addKey(RuntimeEnvironment.getApplication(), "code_verify", "abc");
        ResetLoginActivity reset = Robolectric.buildActivity(ResetLoginActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.arl_email)).setText("ann@example.org");
        ((CheckBox) reset.findViewById(R.id.arl_show_reset_pwd)).setChecked(true);
        ((EditText) reset.findViewById(R.id.arl_password)).setText("abc");
        reset.findViewById(R.id.arl_reset).performClick();
        assertTrue(reset.isFinishing());

        settings = security();
        // A fresh settings screen after the reset shows the pattern row back at setup.
        assertEquals(R.string.item_setup_pattern, AppTestSupport.settingRow(settings, 3).getTitleId());
        AppTestSupport.tapSetting(settings, 4);
        // The password row again asks for a new password, and the pattern row goes straight to
        // setup without confirming an old pattern.
        assertEquals(5, next(settings).intent.getIntExtra(LoginActivity.REQUEST_LOCK, -1));
        AppTestSupport.tapSetting(settings, 3);
        assertEquals(SetPatternActivity.class.getName(), next(settings).intent.getComponent().getClassName());
    }

    // Stores a lock as the Settings rows do after a successful set.
    private static void savePattern(int[] cells) {
        CacheData.addKey(RuntimeEnvironment.getApplication(), Constant.KEY_PATTERN_LOCK, sha1(cells));
        // The flag is stored along with the hash, so screens read both as set.
        CacheData.addKey(RuntimeEnvironment.getApplication(), "saved_pattern", "on");
    }

    private static void savePassword(String password) {
        // Stores the decimal text of String.hashCode, e.g. "1234" becomes "1509442".
        CacheData.addKey(RuntimeEnvironment.getApplication(), LoginActivity.KEY_PASSWORD, String.valueOf(password.hashCode()));
        CacheData.addKey(RuntimeEnvironment.getApplication(), "saved_pwd", "on");
    }

    /**
     * Reads a CacheData value through the test application.
     */
    private static String value(String key) {
        return CacheData.getValuesByKey(RuntimeEnvironment.getApplication(), key);
    }

    /**
     * Builds a new SettingActivity and taps row 23; the tests then use rows 1 to 4 by number, and
     * a new call rebuilds the rows from stored state.
     */
    private static SettingActivity security() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AppTestSupport.tapSetting(settings, 23);
        return settings;
    }

    /**
     * Takes the caller's next pending for-result start; each call uses it up, so calls in a row
     * return requests in the order they were made.
     */
    private static IntentForResult next(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Checks that the request targets the expected class, then builds it from the same intent so
     * extras such as REQUEST_LOCK reach it.
     */
    private static <T extends Activity> T open(Class<T> cls, IntentForResult request) {
        assertEquals(cls.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, request.intent).setup().get();
    }

    /**
     * Passes the finished activity's result code and data back to the caller with the request's
     * intent, then idles so work posted by the result handler runs.
     */
    private static void answer(Activity from, IntentForResult request, Activity done) {
        shadowOf(from).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    // Cells of a 3x3 grid numbered row by row; the view's own cells when drawn on it.
    private static List<PatternView.Cell> cells(PatternView view, int[] indexes) {
        List<PatternView.Cell> cells = new ArrayList<>();
        for (int i : indexes) {
            // i / 3 is the row and i % 3 the column: index 5 gives row 1, column 2. Without a
            // view, Cell.of builds the cell so a hash can be made with no screen.
            cells.add(view == null ? PatternView.Cell.of(i / 3, i % 3) : view.getCellAt(i / 3, i % 3));
        }
        return cells;
    }

    private static String sha1(int[] indexes) {
        // Uses the pattern library's own SHA-1 conversion, so the result can be compared with the
        // stored value.
        return PatternUtils.patternToSha1String(cells(null, indexes));
    }

    private static void draw(Activity activity, int[] indexes) throws Exception {
        // Reads the view's private listener by reflection and reports the pattern as detected,
        // skipping touch input; the looper is idled afterwards so posted work runs.
        Field field = PatternView.class.getDeclaredField("mOnPatternListener");
        field.setAccessible(true);
        PatternView view = activity.findViewById(R.id.pl_pattern);
        ((PatternView.OnPatternListener) field.get(view)).onPatternDetected(cells(view, indexes));
        ShadowLooper.idleMainLooper();
    }

    // Draws the pattern, continues, draws it again and confirms.
    private static void setPattern(SetPatternActivity set, int[] indexes) throws Exception {
        draw(set, indexes);
        set.findViewById(R.id.pl_right_button).performClick();
        draw(set, indexes);
        set.findViewById(R.id.pl_right_button).performClick();
    }

    /**
     * Fills the old, new and confirm fields, then presses the right button; lock checks pass only
     * the old password and leave the other two empty.
     */
    private static void enter(LoginActivity login, String old, String password, String confirm) {
        ((EditText) login.findViewById(R.id.al_password_edittext)).setText(old);
        ((EditText) login.findViewById(R.id.al_new_password_edittext)).setText(password);
        ((EditText) login.findViewById(R.id.al_confirm_new_password_edittext)).setText(confirm);
        login.findViewById(R.id.al_right_button).performClick();
    }

    /**
     * Compares the latest toast with the text of the given string resource.
     */
    private static void assertToast(int resId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
    }
}
