/*
 * Checks the launch path from end to end. Notes are seeded in two categories, and the splash
 * screen must hand off to MainActivity. The main screen built from that very intent must then list
 * both categories in its drawer and all three notes in its content area.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renvatec.apps.module.note.database.TableCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void launcherOpensMainScreenWithCategoriesAndNotes() {
        TableCategory work = AppTestSupport.category("Work");
        TableCategory home = AppTestSupport.category("Home");
        AppTestSupport.note("Plan", work.getCategory_id());
        AppTestSupport.note("Report", work.getCategory_id());
        AppTestSupport.note("Shopping", home.getCategory_id());

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the intent the splash screen started, so any extras it
        // carries reach the screen under test. Idling the main looper runs work posted during
        // setup before any view is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        String drawer = LaunchApp.texts(main.findViewById(R.id.am_category_layout));
        // The collected text doubles as the failure message, so a failing run prints what the
        // drawer actually showed.
        assertTrue(drawer, drawer.contains("Work") && drawer.contains("Home"));
        String list = LaunchApp.texts(main.findViewById(R.id.am_content_layout));
        assertTrue(list, list.contains("Plan") && list.contains("Report") && list.contains("Shopping"));
    }
}
