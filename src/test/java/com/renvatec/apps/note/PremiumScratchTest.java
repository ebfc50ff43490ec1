package com.renvatec.apps.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.renvatec.apps.module.note.widget.GridViewNoteWidget;
import com.renvatec.apps.module.note.widget.NoteWidget;
import com.renvatec.apps.module.note.widget.TitleViewNoteWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PremiumScratchTest {
    @Test
    public void scratch() throws Exception {
        AppTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[] {NoteWidget.class, GridViewNoteWidget.class, TitleViewNoteWidget.class}) {
            Intent i = new Intent(app, c).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {5});
            app.sendBroadcast(i);
            try { ShadowLooper.idleMainLooper(); System.out.println("DBG ok " + c); } catch (Throwable t) { System.out.println("DBG fail " + c + " " + t); }
        }
    }
}
