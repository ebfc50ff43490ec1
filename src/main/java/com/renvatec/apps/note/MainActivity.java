/*
 * Runs the home screen by starting modules through ModMgr and reacting to what they send back.
 * onCreate starts the lock, profile, drawer, settings menu, rating and sync modules; after that,
 * each search edit, category pick, view or sort choice, and restart with an empty list sends a new
 * list request through showNotes. Two fields carry state between callbacks: categoryId, copied
 * into every note request and read when the menu is built, and selectedNotes, which switches the
 * options menu between selection and normal actions. onReceiver applies module replies on the UI
 * thread, and onDestroy ends the modules holding this screen's views.
 */
package com.renvatec.apps.note;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvatec.apps.common.define.DefineParam;
import com.renvatec.apps.common.listener.OnItemClickListener;
import com.renvatec.apps.common.utils.DialogUtils;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.module.base.IModule;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.activity.BaseAppCompatActivity;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.common.CommonModule;
import com.renvatec.apps.module.common.model.CommonModel;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.define.Constant;
import com.renvatec.apps.module.note.listener.OnSelectedNoteListener;
import com.renvatec.apps.module.note.model.CategoryModel;
import com.renvatec.apps.module.note.model.NoteCount;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.module.profile.ProfileModule;
import com.renvatec.apps.module.profile.model.ProfileModel;
import com.renvatec.apps.module.setting.SettingModule;
import com.renvatec.apps.module.setting.model.SettingModel;

/**
 * The home screen: the category drawer (NoteModule 1), the note list of the picked category
 * (NoteModule 2), search, view mode, sort and the actions on selected notes.
 */
public class MainActivity extends BaseAppCompatActivity implements OnReceiverListener, OnSelectedNoteListener {

    /**
     * Indexed by the row the view dialog returns: row 3, for example, stores VALUE_GRID_VIEW under
     * KEY_VIEW, so this order must match the dialog's rows.
     */
    private static final String[] VIEW_VALUES = {DefineParam.VALUE_LIST_VIEW, DefineParam.VALUE_REDUCED_VIEW,
            DefineParam.VALUE_EXPANDED_VIEW, DefineParam.VALUE_GRID_VIEW};
    /**
     * Same rule for the sort dialog: row 0 stores VALUE_SORT_BY_UPDATED, row 2
     * VALUE_SORT_BY_TITLE.
     */
    private static final String[] SORT_VALUES = {DefineParam.VALUE_SORT_BY_UPDATED, DefineParam.VALUE_SORT_BY_CREATED,
            DefineParam.VALUE_SORT_BY_TITLE, DefineParam.VALUE_SORT_BY_CATEGORY};

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ViewGroup contentLayout;
    private EditText searchEditText;
    /**
     * Starts at ID_NOTES and changes only when a CategoryModel arrives; trash and to-do hide the
     * add action, and to-do also skips the note count subtitle.
     */
    private int categoryId = Constant.ID_NOTES;
    /**
     * Number of selected notes; any value above 0 puts the options menu in selection mode.
     */
    private int selectedNotes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark style is set before super.onCreate and setContentView, so the views inflated
        // below take it.
        if (ThemeUtil.getCurrentTheme(this) == ThemeUtil.THEME_DARK) {
            setTheme(R.style.AppThemeDark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.am_drawer_layout);
        contentLayout = (ViewGroup) findViewById(R.id.am_content_layout);
        searchEditText = (EditText) findViewById(R.id.am_search_edit_text);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Calling syncState after the listener is added makes the home icon match the drawer's
        // current open or closed state.
        drawerToggle.syncState();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reloads the list with the whole current text, so typing three letters
                // sends three list requests.
                showNotes();
            }
        });

        // The boot lock acts only when the user turned it on.
        SettingModel settingModel = new SettingModel(this, null);
        settingModel.setRequestCode(2);
        ModMgr.getInstance().startModule(this, SettingModule.class, settingModel);

        // The profile module draws into the drawer's user area.
        ProfileModel profileModel = new ProfileModel(this, (ViewGroup) findViewById(R.id.am_user_layout));
        profileModel.setRequestCode(ProfileModel.REQUEST_SHOW_PROFILE);
        ModMgr.getInstance().startModule(this, ProfileModule.class, profileModel);

        // Both requests copy categoryId, still ID_NOTES at this point.
        startNoteModule(NoteModel.REQUEST_SHOW_CATEGORIES, (ViewGroup) findViewById(R.id.am_category_layout));
        startNoteModule(NoteModel.REQUEST_SHOW_OTHER, (ViewGroup) findViewById(R.id.am_other_layout));

        SettingModel menuModel = new SettingModel(this, (ViewGroup) findViewById(R.id.am_menu_layout));
        menuModel.setRequestCode(0); // the settings menu: Settings and the backups
        ModMgr.getInstance().startModule(this, SettingModule.class, menuModel);

        // The rating prompt decides itself whether it is due; a re-created screen does not ask.
        if (savedInstanceState == null) {
            startCommonModule(CommonModel.REQUEST_RATING);
        }

        // Automatic sync acts only when it is on and the user is signed in.
        GoogleModel googleModel = new GoogleModel(this, null);
        googleModel.setRequestCode(GoogleModel.REQUEST_AUTO_SYNC);
        ModMgr.getInstance().startModule(this, GoogleModule.class, googleModel);
    }

    /**
     * Requests that act on the list already shown pass a null container; the model copies
     * categoryId as it is at call time.
     */
    private void startNoteModule(int requestCode, ViewGroup container) {
        NoteModel noteModel = new NoteModel(this, container);
        noteModel.setRequestCode(requestCode);
        noteModel.setCategoryId(categoryId);
        ModMgr.getInstance().startModule(this, NoteModule.class, noteModel);
    }

    private void startCommonModule(int requestCode) {
        CommonModel commonModel = new CommonModel(this, null);
        commonModel.setRequestCode(requestCode);
        ModMgr.getInstance().startModule(this, CommonModule.class, commonModel);
    }

    /**
     * Draws the note list into contentLayout for the current category and search text;
     * chooseSetting stores its CacheData key before calling this.
     */
    private void showNotes() {
        NoteModel noteModel = new NoteModel(this, contentLayout);
        noteModel.setRequestCode(NoteModel.REQUEST_SHOW_NOTE_LIST);
        noteModel.setCategoryId(categoryId);
        noteModel.setSearchText(searchEditText.getText().toString());
        ModMgr.getInstance().startModule(this, NoteModule.class, noteModel);
    }

    @Override
    public void onReceiver(String modName, final BaseModel baseModel) {
        // Replies go through runOnUiThread, so the title, subtitle, menu and drawer change on the
        // UI thread whichever thread calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (baseModel instanceof CategoryModel) {
                    CategoryModel categoryModel = (CategoryModel) baseModel;
                    // categoryId is set first because the menu rebuild and showNotes both read it;
                    // the old count subtitle is cleared and the selection reset to 0 before the
                    // new list loads.
                    categoryId = categoryModel.getCategoryId();
                    setTitle(categoryModel.getCategoryName());
                    getSupportActionBar().setSubtitle(null);
                    onNotifyNoteNumber(0);
                    showNotes();
                    // Closing the drawer last leaves the new list visible under it.
                    drawerLayout.closeDrawers();
                } else if (baseModel instanceof NoteCount && categoryId != Constant.ID_TODO) {
                    // The to-do list has no count; a reload of the hidden note list sends one.
                    getSupportActionBar().setSubtitle(getResources().getQuantityString(R.plurals.main_note_count,
                            ((NoteCount) baseModel).getCount(), ((NoteCount) baseModel).getCount()));
                }
            }
        });
    }

    @Override
    public void onNotifyNoteNumber(int numOfNote) {
        // Storing the count and invalidating the menu makes onCreateOptionsMenu rebuild it from
        // the new value.
        selectedNotes = numOfNote;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With notes selected only the four selection actions are added, ordered 0 to 3; with
        // none, add shows except in trash and to-do. For example, 0 selected in trash gives view,
        // sort, share and more apps, with no add.
        if (selectedNotes > 0) {
            menu.add(0, R.id.am_menu_select_all, 0, R.string.main_select_all);
            menu.add(0, R.id.am_menu_delete, 1, R.string.main_delete);
            menu.add(0, R.id.am_menu_merge, 2, R.string.main_merge);
            menu.add(0, R.id.am_menu_cancel, 3, R.string.dialog_cancel);
        } else if (categoryId != Constant.ID_TRASH && categoryId != Constant.ID_TODO) {
            menu.add(0, R.id.am_menu_add, 0, R.string.main_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (selectedNotes == 0) {
            menu.add(0, R.id.am_menu_view, 1, R.string.main_view);
            menu.add(0, R.id.am_menu_sort, 2, R.string.main_sort);
            menu.add(0, R.id.am_menu_share, 3, R.string.main_share_app);
            menu.add(0, R.id.am_menu_more_apps, 4, R.string.main_more_apps);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first, so that tap opens or closes the drawer
        // instead of reaching the checks below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.am_menu_add) {
            // The request carries no container, only the current categoryId.
            startNoteModule(NoteModel.REQUEST_ADD_NEW_NOTE, null);
        } else if (id == R.id.am_menu_view) {
            chooseSetting(DialogUtils.TYPE_VIEW, DefineParam.KEY_VIEW, VIEW_VALUES);
        } else if (id == R.id.am_menu_sort) {
            chooseSetting(DialogUtils.TYPE_SORT_BY, DefineParam.KEY_SORT_BY, SORT_VALUES);
        } else if (id == R.id.am_menu_share) {
            startCommonModule(CommonModel.REQUEST_SHARE_APPLICATION);
        } else if (id == R.id.am_menu_more_apps) {
            startCommonModule(CommonModel.REQUEST_SHOW_APPLICATION_LIST);
        } else if (id == R.id.am_menu_select_all) {
            startNoteModule(NoteModel.REQUEST_SELECT_ALL, null);
        } else if (id == R.id.am_menu_delete) {
            // The count is reset right after the delete request so the menu leaves selection mode
            // without waiting for a reply.
            startNoteModule(NoteModel.REQUEST_DELETE_NOTES, null);
            onNotifyNoteNumber(0);
        } else if (id == R.id.am_menu_merge) {
            askMerge();
        } else if (id == R.id.am_menu_cancel) {
            // Cancel clears the long-press selection and resets the count the same way.
            startNoteModule(NoteModel.REQUEST_RESET_LONG_PRESS_ITEMS, null);
            onNotifyNoteNumber(0);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows a list dialog of the given type and stores values[position] under key before
     * reloading; a position outside the array stores nothing and reloads nothing.
     */
    private void chooseSetting(int type, final String key, final String[] values) {
        DialogUtils.showDialog(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position >= 0 && position < values.length) {
                    CacheData.addKey(MainActivity.this, key, values[position]);
                    showNotes();
                }
            }
        }, type);
    }

    /**
     * Yes and Keep share one listener: Yes sets deleteNotesAfterMerge to true, Keep to false.
     * Cancelling the dialog without a button calls neither, so no merge request is sent.
     */
    private void askMerge() {
        AlertDialog.Builder builder = ThemeUtil.getAlertDialog(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NoteModel noteModel = new NoteModel(MainActivity.this, null);
                noteModel.setRequestCode(NoteModel.REQUEST_MERGE_NOTE);
                noteModel.setDeleteNotesAfterMerge(which == DialogInterface.BUTTON_POSITIVE);
                ModMgr.getInstance().startModule(MainActivity.this, NoteModule.class, noteModel);
                // The selection count is reset after either button, as with delete.
                onNotifyNoteNumber(0);
            }
        };
        builder.setMessage(R.string.main_merge_delete_question)
                .setPositiveButton(R.string.dialog_yes, listener)
                .setNegativeButton(R.string.main_keep, listener)
                .show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        // After the toggle catches up, NoteModule gets its own orientation request with no
        // container.
        startNoteModule(NoteModel.REQUEST_ORIENTATION_CHANGED, null);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer and stays on this screen; only with the drawer shut does it
        // leave.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A home-screen widget's set-up screen takes the note list into its own container.
        if (contentLayout.getChildCount() == 0) {
            // Only an empty container is redrawn; with children present nothing reloads.
            showNotes();
        }
    }

    @Override
    protected void onDestroy() {
        // The modules hold views of this screen: end them so a new main screen builds its own.
        Class<?>[] hosted = {NoteModule.class, ProfileModule.class, SettingModule.class};
        // getModule gives null for a class never started, so those are skipped; the modules end
        // before super.onDestroy, while this screen's views still exist.
        for (Class<?> cls : hosted) {
            IModule module = ModMgr.getInstance().getModule(cls);
            if (module != null) {
                module.onFinish();
            }
        }
        super.onDestroy();
    }
}
