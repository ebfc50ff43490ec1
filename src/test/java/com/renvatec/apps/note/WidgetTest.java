/*
 * Drives the app's home-screen widgets through Robolectric. For each widget, the shadow
 * AppWidgetManager creates it, its configure activity is opened with the widget id, and a tap on a
 * note row binds that note. Tests then check the "appwidget_<id>" cache entry, the text the widget
 * shows and the intent a click starts. Each test begins after AppTestSupport.reset(), with
 * KEY_VIEW cached and one note "Plan" in category "Work". deliverWidgetUpdates routes update
 * broadcasts to the provider they name, so one title edit can be checked on all three widget
 * kinds.
 */
package com.renvatec.apps.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.listener.InterfaceAdapter;
import com.renvatec.apps.module.note.widget.GridViewNoteWidget;
import com.renvatec.apps.module.note.widget.GridViewNoteWidgetConfigureActivity;
import com.renvatec.apps.module.note.widget.ListNoteWidgetProvider;
import com.renvatec.apps.module.note.widget.ListNoteWidgetService;
import com.renvatec.apps.module.note.widget.NoteWidget;
import com.renvatec.apps.module.note.widget.NoteWidgetConfigureActivity;
import com.renvatec.apps.module.note.widget.TitleNoteWidgetConfigureActivity;
import com.renvatec.apps.module.note.widget.TitleViewNoteWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    /**
     * Creates widgets and returns the view each widget was last updated with, which is what the
     * assertions read.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * The note that most tests bind; setUp creates it again before every test.
     */
    private TableNote plan;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Stored before any screen is built, so every activity opened in a test reads this cached
        // value.
        CacheData.addKey(app, "KEY_VIEW", "vlv");
        TableCategory work = AppTestSupport.category("Work");
        plan = AppTestSupport.note("Plan", work.getCategory_id());
    }

    /** Places a widget of this kind and opens its configure activity, as the launcher does. */
    private Activity configure(Class<? extends AppWidgetProvider> provider, int layout,
            Class<? extends Activity> configureActivity, int[] id) {
        // The id goes back through a one-slot array because the helper already returns the
        // activity. The configure screen reads the id from EXTRA_APPWIDGET_ID, as it would from a
        // launcher.
        id[0] = widgets.createWidget(provider, layout);
        Intent intent = new Intent(app, configureActivity).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id[0]);
        Activity activity = Robolectric.buildActivity(configureActivity, intent).setup().get();
        // Lets work the activity posted during setup, such as filling its note list, run before
        // the caller taps a row.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void tap(Activity configure, TableNote note) {
        // The list is looked up inside the configure layout. Rows are matched by note id, not
        // position, so the order in which the adapter sorts notes does not matter.
        ListView list = (ListView) configure.findViewById(R.id.nwc_main_layout).findViewById(R.id.noteListView);
        InterfaceAdapter adapter = (InterfaceAdapter) list.getAdapter();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (adapter.getTableNote(i).getNote_id() == note.getNote_id()) {
                // The click carries a null row view, so the handler gets only the position and id.
                // Idling afterwards lets it show a toast or finish before the caller checks.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A note missing from the list fails here with its title, rather than later as a widget
        // that was never bound.
        throw new AssertionError("no row " + note.getTitle());
    }

    private String text(int widgetId, int viewId) {
        // Reads one TextView from the widget's last applied views. A layout without that id gives
        // a NullPointerException, because getText runs on null.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Configures one widget of each kind for the note; returns the ids: note, grid, title. */
    private int[] placeAll(TableNote note) {
        // Each kind gets its own slot because configure writes the new id through it.
        int[] normal = new int[1];
        int[] grid = new int[1];
        int[] title = new int[1];
        tap(configure(NoteWidget.class, R.layout.note_widget, NoteWidgetConfigureActivity.class, normal), note);
        tap(configure(GridViewNoteWidget.class, R.layout.gridview_note_widget,
                GridViewNoteWidgetConfigureActivity.class, grid), note);
        tap(configure(TitleViewNoteWidget.class, R.layout.title_note_widget,
                TitleNoteWidgetConfigureActivity.class, title), note);
        return new int[] { normal[0], grid[0], title[0] };
    }

    @Test
    public void configuringEachKindStoresTheNoteAndTheWidgetShowsAndOpensIt() {
        int[] id = new int[1];
        Activity configure = configure(NoteWidget.class, R.layout.note_widget, NoteWidgetConfigureActivity.class, id);
        tap(configure, plan);
        // A successful pick must finish with RESULT_OK and return the same widget id; the launcher
        // keeps the widget only on that result.
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id[0], shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The binding is the note id as decimal text under "appwidget_" plus the widget id. For
        // example, widget 3 bound to note 7 stores "7" under "appwidget_3".
        assertEquals(String.valueOf(plan.getNote_id()), CacheData.getValuesByKey(app, "appwidget_" + id[0]));
        assertEquals("Plan", text(id[0], R.id.nw_title_text_view));
        // The body checked here is the title followed by " text", which is how AppTestSupport.note
        // creates the note.
        assertEquals("Plan text", text(id[0], R.id.nw_text_view_1));

        // Clicking the widget's root view must start the editor with the note id under "kni". The
        // default of 0 would show up as a missing extra.
        widgets.getViewFor(id[0]).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(plan.getNote_id(), open.getIntExtra("kni", 0));

        // Three more widgets are bound to the same note next to the first one. The title kind is
        // read from its own view id, tnw_title_text_view.
        int[] ids = placeAll(plan);
        assertEquals("Plan", text(ids[1], R.id.nw_title_text_view));
        assertEquals("Plan", text(ids[2], R.id.tnw_title_text_view));
        assertEquals(String.valueOf(plan.getNote_id()), CacheData.getValuesByKey(app, "appwidget_" + ids[2]));
    }

    @Test
    public void aLockedNoteIsRefusedAndCancellingStoresNothing() {
        plan.setLocked(TableNote.STATUS_LOCK);
        plan.save();
        int[] id = new int[1];
        Activity configure = configure(GridViewNoteWidget.class, R.layout.gridview_note_widget,
                GridViewNoteWidgetConfigureActivity.class, id);
        // Tapping a locked note must show the locked-note toast and keep the screen open, so
        // another note can still be picked.
        tap(configure, plan);
        assertEquals(app.getString(R.string.note_error_select_locked_note), ShadowToast.getTextOfLatestToast());
        assertFalse(configure.isFinishing());

        // Backing out must finish with RESULT_CANCELED and store nothing for the widget; the
        // getter returns "" for a key that was never written.
        configure.onBackPressed();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        assertEquals("", CacheData.getValuesByKey(app, "appwidget_" + id[0]));
    }

    @Test
    public void aCancelledSetupDoesNotTakeTheNextScreensPick() {
        // A first setup for another widget is abandoned and fully torn down, through back, pause,
        // stop and destroy, before the next one opens.
        int old = widgets.createWidget(NoteWidget.class, R.layout.note_widget);
        ActivityController<NoteWidgetConfigureActivity> cancelled = Robolectric.buildActivity(NoteWidgetConfigureActivity.class,
                new Intent(app, NoteWidgetConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, old)).setup();
        cancelled.get().onBackPressed();
        cancelled.pause().stop().destroy();
        int[] id = new int[1];
        Activity configure = configure(NoteWidget.class, R.layout.note_widget, NoteWidgetConfigureActivity.class, id);
        tap(configure, plan);
        assertTrue(configure.isFinishing());
        assertEquals(String.valueOf(plan.getNote_id()), CacheData.getValuesByKey(app, "appwidget_" + id[0]));
        // The new pick must be stored only under the new widget's id and never under the abandoned
        // one.
        assertEquals("", CacheData.getValuesByKey(app, "appwidget_" + old));
    }

    @Test
    public void theMainScreenShowsItsNotesAgainAfterASetupMadeWhileItWasInTheBackground() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // The main screen is stopped while a configure screen is opened and cancelled, then
        // restarted. Its note list must still show "Plan" after it resumes.
        main.pause().stop();
        configure(NoteWidget.class, R.layout.note_widget, NoteWidgetConfigureActivity.class, new int[1]).onBackPressed();
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(LaunchApp.texts(main.get().findViewById(R.id.am_content_layout)).contains("Plan"));
    }

    @Test
    public void theListWidgetHasOneRowPerLiveNoteThatOpensIt() {
        // The trashed note shares the category of "Plan", so only its deleted state can keep it
        // out of the widget.
        TableNote trashed = AppTestSupport.note("Old", plan.getCategory_id());
        trashed.setDeleted(TableNote.DELETED_TRASH);
        trashed.save();
        int id = widgets.createWidget(ListNoteWidgetProvider.class, R.layout.list_note_widget_provider);

        // The factory is requested with the widget id in the intent, and onCreate runs before
        // getCount, the order in which a host calls them.
        Intent service = new Intent(app, ListNoteWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(ListNoteWidgetService.class)
                .onGetViewFactory(service);
        factory.onCreate();
        // Exactly one row is expected: "Plan" is shown, and the trashed "Old" is left out.
        assertEquals(1, factory.getCount());
        RemoteViews row = factory.getViewAt(0);
        // The host marks the rows it gets from the factory as collection items (a hidden flag).
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                ReflectionHelpers.<Integer>getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
        ListView list = (ListView) widgets.getViewFor(id).findViewById(R.id.lnwp_list_view);
        // The row is applied with the widget's own ListView as parent, as the host would inflate
        // it.
        final View view = row.apply(app, list);
        assertEquals("Plan", ((TextView) view.findViewById(R.id.nw_title_text_view)).getText().toString());

        // Stands in for the host's adapter, which shows the factory's rows in the collection.
        list.setAdapter(new ArrayAdapter<String>(app, 0, new String[] { "" }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every position gets the same applied row; one entry is enough because the
                // factory reported one row.
                return view;
            }
        });
        // A ListView creates its child views only during layout. Measuring and laying out at
        // 1080x1920 gives it child 0, so the click below carries the real row view instead of
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The item click must start the editor with the note id under "kni" and its category id
        // under "kci".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(plan.getNote_id(), open.getIntExtra("kni", 0));
        assertEquals(plan.getCategory_id(), open.getIntExtra("kci", 0));
    }

    /**
     * Runs the change, then hands each widget update broadcast it sent to the provider that the
     * broadcast names, as Android does (Robolectric would hand it to every receiver whose filter
     * has the update action, so each kind would draw the other kinds' widgets).
     */
    private void deliverWidgetUpdates(Runnable change) throws Exception {
        // The list is copied first so receivers can be unregistered while looping. Only
        // AppWidgetProvider receivers are removed; other receivers still get broadcasts as usual.
        for (ShadowApplication.Wrapper receiver : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (receiver.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // Only broadcasts recorded after this count come from the change, so earlier ones are not
        // delivered again.
        int before = shadowOf(app).getBroadcastIntents().size();
        change.run();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent.subList(before, sent.size())) {
            // Each update is handled by a new instance of the provider class named in its
            // component, which needs a public no-argument constructor. An update broadcast without
            // a component would throw a NullPointerException here.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                ((AppWidgetProvider) Class.forName(intent.getComponent().getClassName()).newInstance())
                        .onReceive(app, intent);
            }
        }
    }

    @Test
    public void editingTheTitleInTheEditorRefreshesEveryPlacedWidget() throws Exception {
        int[] ids = placeAll(plan);
        // The editor opens with the same note and category extras the widgets send.
        Intent intent = new Intent(app, NoteEditorActivity.class)
                .putExtra("kni", plan.getNote_id()).putExtra("kci", plan.getCategory_id());
        final ActivityController<NoteEditorActivity> editor = Robolectric.buildActivity(NoteEditorActivity.class, intent).setup();
        deliverWidgetUpdates(new Runnable() {
            @Override
            public void run() {
                ((EditText) editor.get().findViewById(R.id.ane_title_edittext)).setText("Plan B");
                // No save is triggered directly, so the test relies on pausing the editor to store
                // the new title and send the widget updates. Idling then runs anything posted.
                editor.pause();
                ShadowLooper.idleMainLooper();
            }
        });

        // All three widget kinds must show the edited title, each read from its own title view.
        assertEquals("Plan B", text(ids[0], R.id.nw_title_text_view));
        assertEquals("Plan B", text(ids[1], R.id.nw_title_text_view));
        assertEquals("Plan B", text(ids[2], R.id.tnw_title_text_view));
    }
}
