/*
 * Checks what the paid state changes: the premium purchase screen, the backup export opened from
 * settings, and the banner in the category list. setUp resets shared state through AppTestSupport
 * and adds a note "Plan" in a category "Work". Tests switch the BillingClientStandIn paid flag
 * before building the screen they check, and tearDown switches it off again.
 * categoriesShowThePlaceholderBannerOnlyWhenUnpaid builds one screen before changing the flag and
 * another after it.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.framework.utility.Utility;
import com.renvatec.apps.module.note.activity.CategoryActivity;
import com.renvatec.apps.module.note.activity.PremiumActivity;
import com.renvatec.apps.module.setting.activity.SettingActivity;
import com.renvatec.stubs.ads.BannerAdStandIn;
import com.renvatec.stubs.billing.BillingClientStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FilenameFilter;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.note("Plan", AppTestSupport.category("Work").getCategory_id());
    }

    @After
    public void tearDown() {
        // Clearing the flag in @After also runs when a test fails, so no test starts paid.
        BillingClientStandIn.setPaidForTests(false);
    }

    private static PremiumActivity premium() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens Settings as the drawer's backup dialog does for "export" (request 6, item 15). */
    private SettingActivity export() {
        Intent intent = new Intent(app, SettingActivity.class).putExtra("requestCode", 6);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * Lists the .zip files in the backup folder. listFiles returns null when the folder is missing
     * or unreadable, and that case becomes an empty array, so a length of 0 means no backup
     * exists.
     */
    private static File[] zips() {
        File[] zips = new File(FileLocalUtil.getBaseFolderBackupPath()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".zip");
            }
        });
        return zips == null ? new File[0] : zips;
    }

    @Test
    public void buyingWithTheStoreUnpaidUnlocksNothingAndTheScreenStays() {
        PremiumActivity activity = premium();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cp_text_1).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.cp_text_3)).getText().length() > 0);

        // Buying while unpaid must leave the screen open with the buy button still shown and the
        // done button gone.
        activity.findViewById(R.id.donate01).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.donate01).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cp_done_button).getVisibility());
        // The stored "premium" and "remove_ads" values read "false", and isPremium reports unpaid.
        assertEquals("false", CacheData.getValuesByKey(app, "premium"));
        assertEquals("false", CacheData.getValuesByKey(app, "remove_ads"));
        assertFalse(Utility.isPremium(app, true));
    }

    @Test
    public void storedPremiumShowsTheDoneButtonWhichClosesTheScreen() {
        BillingClientStandIn.setPaidForTests(true);
        PremiumActivity activity = premium();
        assertTrue(Utility.isPremium(app, true));
        // When paid, the stored "note_everything_premium" and "remove_ads" values read "true" once
        // the screen is built.
        assertEquals("true", CacheData.getValuesByKey(app, "note_everything_premium"));
        assertEquals("true", CacheData.getValuesByKey(app, "remove_ads"));
        assertEquals(View.GONE, activity.findViewById(R.id.donate01).getVisibility());
        View done = activity.findViewById(R.id.cp_done_button);
        assertEquals(View.VISIBLE, done.getVisibility());

        done.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exportShowsTheLockDialogWhenUnpaid() {
        SettingActivity settings = export();
        // Opening export while unpaid shows the lock message dialog, and no zip is written.
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        assertEquals(app.getString(R.string.msg_lock_func),
                ((TextView) lock.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, zips().length);

        // The dialog's positive button leads to the premium screen.
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void exportWritesTheZipWhenPaid() throws Exception {
        BillingClientStandIn.setPaidForTests(true);
        export();
        // The zip appears asynchronously, so this polls up to 100 times at 100 ms intervals, about
        // 10 seconds. Each round idles the looper so posted work runs, and polling stops as soon
        // as a zip exists.
        for (int i = 0; i < 100 && zips().length == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one non-empty zip must result.
        assertEquals(1, zips().length);
        assertTrue(zips()[0].length() > 0);
    }

    @Test
    public void categoriesShowThePlaceholderBannerOnlyWhenUnpaid() {
        CategoryActivity unpaid = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ViewGroup ads = (ViewGroup) unpaid.findViewById(R.id.ac_ads_view);
        // Unpaid, the ads container holds exactly one child, a BannerAdStandIn; a category screen
        // built after the flag is switched on has none.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof BannerAdStandIn);

        BillingClientStandIn.setPaidForTests(true);
        CategoryActivity paid = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) paid.findViewById(R.id.ac_ads_view)).getChildCount());
    }
}
