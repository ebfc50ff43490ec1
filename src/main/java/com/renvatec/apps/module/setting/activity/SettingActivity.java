/*
 * Builds and drives the settings screen: a list of setting rows whose taps either flip a stored
 * flag, open a sub-list, or send a request model to a feature module through ModMgr. Each module
 * answers asynchronously through onReceiver, which uses the model's type and request code to
 * update the matching row, the stored values in CacheData and the progress overlay. The field
 * selectedId carries the tapped row across that round trip, so a reply can be matched to the
 * action that caused it. Long work such as export, import and clean-up is started on worker
 * threads, and every view change is posted back to the main thread.
 */
package com.renvatec.apps.module.setting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatec.apps.common.listener.OnItemClickListener;
import com.renvatec.apps.common.utils.DialogUtils;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.activity.BaseAppCompatActivity;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.framework.utility.FormatUtil;
import com.renvatec.apps.module.ads.AdsModule;
import com.renvatec.apps.module.ads.model.AdsModel;
import com.renvatec.apps.module.billing.BillingModule;
import com.renvatec.apps.module.billing.model.BillingModel;
import com.renvatec.apps.module.common.CommonModule;
import com.renvatec.apps.module.common.model.CommonModel;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.media.MediaModule;
import com.renvatec.apps.module.media.model.MediaModel;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.activity.PremiumActivity;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.module.patternlock.PatternLockModule;
import com.renvatec.apps.module.patternlock.model.PatternLockModel;
import com.renvatec.apps.module.profile.ProfileModule;
import com.renvatec.apps.module.profile.model.ProfileModel;
import com.renvatec.apps.module.setting.SettingModule;
import com.renvatec.apps.module.setting.adapter.SettingAdapter;
import com.renvatec.apps.module.setting.data.ItemsMgr;
import com.renvatec.apps.module.setting.data.SettingData;
import com.renvatec.apps.module.setting.define.SettingUtils;
import com.renvatec.apps.module.setting.model.SettingModel;
import com.renvatec.apps.note.R;
import com.renvatec.apps.note.SplashActivity;

import java.io.File;
import java.util.List;

/**
 * The Setting Activity
 */
public class SettingActivity extends BaseAppCompatActivity implements OnReceiverListener {

    /**
     * Fetched on every toggle of the receive-notes row, before the stored flag is read and
     * flipped.
     */
    private static final String URL_ALLOW_RECEIVE_NOTE = "https://notes.example/sync/allow_receive_notes";

    /**
     * Log tag used when printing zip and media paths that come back from modules.
     */
    private static final String TAG = SettingActivity.class.getName();

    private ListView mMenuListView;

    /**
     * Overlay that covers the list during long tasks; while it is visible, row taps are ignored.
     */
    private FrameLayout progressBar;

    /**
     * Holds the row list currently shown, either the top level or one sub-list, and getSettingData
     * searches only this list.
     */
    private SettingAdapter settingAdapter;

    /**
     * Id of the last row acted on, kept so onReceiver can tell which action a module reply belongs
     * to; -1 means nothing has been chosen yet.
     */
    private int selectedId = -1;

    /**
     * Starts true and is replaced by the billing reply in onReceiver. While false, the four backup
     * and restore actions show the locked-feature dialog instead of running.
     */
    private boolean isRemoveAds = true;

    /**
     * True while a sub-list is shown, so back and home return to the top-level list instead of
     * closing the screen.
     */
    private boolean isSubMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read before super.onCreate and setContentView because setTheme only affects
        // views inflated after it is called.
        int theme = ThemeUtil.getCurrentTheme(this);
        // Dark theme
        if (theme == ThemeUtil.THEME_DARK) {
            setTheme(R.style.AppThemeDark);
        }
        // Drops any NoteModule listeners left registered for this class before the new screen
        // starts getting replies.
        NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
        if (noteModule != null) {
            noteModule.clearListenerByClassName(this);
        }
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.setting_activity);
        // Asks the billing module for purchase state as soon as the screen opens; its answer
        // arrives later as a BillingModel in onReceiver and sets isRemoveAds.
        BillingModel billingModel = new BillingModel(this, null);
        billingModel.setRequestCode(4);
        ModMgr.getInstance().startModule(this, BillingModule.class, billingModel);
        // Set Toolbar title
        ActionBar actionBar = getSupportActionBar();
        // Assumes the layout's theme supplies an action bar, since the result of
        // getSupportActionBar is used without a null check.
        actionBar.setTitle(R.string.item_setting);
        // Set action bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Get control
        mMenuListView = findViewById(R.id.otherListView);
        progressBar = findViewById(R.id.ov_progress_bar);
        settingAdapter = new SettingAdapter(this);
        mMenuListView.setAdapter(settingAdapter);
        // Listener on ListView Item Click
        mMenuListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            /** {@inheritDoc} */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's id, not its position, chooses the action, so the handler keeps
                // working when the adapter swaps between the top-level list and a sub-list.
                onOptionsItemSelected(position, settingAdapter.getSettingData(position).getId());
            }
        });
        // Initialize data
        initializeCategories();
        // Set background
        if (theme == ThemeUtil.THEME_DARK) {
            // Only the dark theme overrides the background; other themes keep the layout's own
            // color.
            findViewById(R.id.ov_background).setBackgroundColor(getResources().getColor(R.color.color_black_2));
        }
    }

    /**
     * Picks the first list to show from the "requestCode" intent extra and, for the four backup
     * and restore codes, also starts that action at once. With no extra, -1 falls to the default
     * branch and the top-level list is shown.
     */
    private void initializeCategories() {
        int requestCode = getIntent().getIntExtra("requestCode", -1);
        List<SettingData> datas;
        switch (requestCode) {
            case SettingModel.REQUEST_EXPORT_GOOGLE_DRIVER:
            case SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER:
            case SettingModel.REQUEST_EXPORT_MEMORY:
            case SettingModel.REQUEST_IMPORT_MEMORY:
                // Open the backup & restore sub menu
                selectedId = ItemsMgr.ID_PANE_IMPORT_EXPORT;
                datas = ItemsMgr.getDataList(this, selectedId);
                getSupportActionBar().setTitle(R.string.item_backup_restore);
                break;
            default:
                datas = ItemsMgr.getDataList(this);
                break;
        }
        // The list must be in the adapter before the second switch, because the actions it starts
        // look rows up with getSettingData.
        settingAdapter.setDataList(datas);
        settingAdapter.notifyDataSetChanged();
        switch (requestCode) {
            case SettingModel.REQUEST_EXPORT_GOOGLE_DRIVER:
                // Position 0 is passed only to fill the parameter; for these ids the handler uses
                // just the id.
                onOptionsItemSelected(0, ItemsMgr.ID_EXPORT_GOOGLE_DRIVER);
                break;
            case SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER:
                onOptionsItemSelected(0, ItemsMgr.ID_IMPORT_GOOGLE_DRIVER);
                break;
            case SettingModel.REQUEST_EXPORT_MEMORY:
                onOptionsItemSelected(0, ItemsMgr.ID_EXPORT_MEMORY);
                break;
            case SettingModel.REQUEST_IMPORT_MEMORY:
                onOptionsItemSelected(0, ItemsMgr.ID_IMPORT_MEMORY);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Logs the last selected row id on every back press.
        Debug.d(SettingActivity.class.getName(), "id = " + selectedId);
        // Back from a sub-list rebuilds the top-level list and title instead of leaving the
        // screen.
        if (isSubMenu) {
            isSubMenu = false;
            getSupportActionBar().setTitle(R.string.item_setting);
            settingAdapter.setDataList(ItemsMgr.getDataList(this));
            settingAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The modules outlive this screen: a lock asked for by another screen must not reach it.
        ModMgr.getInstance().removeReceiverListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow follows the same rule as back: leave a sub-list first, close the
        // screen only from the top level.
        if (item.getItemId() == android.R.id.home) {
            if (isSubMenu) {
                isSubMenu = false;
                getSupportActionBar().setTitle(R.string.item_setting);
                settingAdapter.setDataList(ItemsMgr.getDataList(this));
                settingAdapter.notifyDataSetChanged();
                getSupportActionBar().setTitle(R.string.item_setting);
            } else {
                finish();
            }
        }
        // The superclass is still called for every item, including home, so its own handling runs
        // afterward.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Central dispatcher for row taps, for the request codes from the launching intent, and for
     * the resume after a drive login. Rows that flip a flag write CacheData and update the row's
     * switch at once; rows that need a module send a request model and finish their update when
     * onReceiver gets the reply. The early returns skip the adapter refresh at the end, since
     * nothing on screen changed in those branches.
     */
    private void onOptionsItemSelected(int position, int id) {
        // Ignores taps while a long task shows the overlay, so a second export, import or clean-up
        // cannot start over a running one.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        // Recorded before the switch, so even branches that return early leave selectedId set to
        // the tapped row.
        selectedId = id;
        switch (id) {
            // App
            case ItemsMgr.ID_VERSION:
                CommonModel app = new CommonModel(this, null);
                app.setRequestCode(CommonModel.REQUEST_APP_ON_GOOGLE_PLAY);
                // These module requests pass a null activity, unlike the ones whose result comes
                // back to this screen.
                ModMgr.getInstance().startModule(null, CommonModule.class, app);
                break;
            // Help
            case ItemsMgr.ID_EMAIL:
            case ItemsMgr.ID_FEED_BACK:
                SettingUtils.sendMail(this);
                break;
            // Fan page
            case ItemsMgr.ID_AUTHOR:
                CommonModel fanpage = new CommonModel(this, null);
                fanpage.setRequestCode(CommonModel.REQUEST_FANPAGE);
                ModMgr.getInstance().startModule(null, CommonModule.class, fanpage);
                break;
            // Protect app
            case ItemsMgr.ID_SCREEN_LOCK:
                // The boot lock can only be toggled when a pattern or a password is already
                // stored; with neither stored, the tap does nothing.
                String valuePwd = CacheData.getValuesByKey(this, "saved_pwd");
                String valuePattern = CacheData.getValuesByKey(this, "saved_pattern");
                if ((valuePattern != null && !valuePattern.isEmpty())
                        || (valuePwd != null && !valuePwd.isEmpty())) {
                    // Starts the setting module; its SettingModel reply with status 0 flips the
                    // boot-lock flag in onReceiver, checked against selectedId.
                    SettingModel settingModel = new SettingModel(this, null);
                    settingModel.setRequestCode(3);
                    ModMgr.getInstance().startModule(this, SettingModule.class, settingModel);
                } else {
                    return;
                }
                break;
            // Select security
            case ItemsMgr.ID_SELECTED_SECURITY:
                // Devices below API level 14 get a toast and no action for the security choice and
                // for the pattern setup.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Toast.makeText(this, R.string.msg_disable, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Sends the same request as the boot-lock row; onReceiver tells the two apart
                    // only through selectedId and, for this row, then shows the choice between
                    // pattern and password.
                    SettingModel settingModel = new SettingModel(this, null);
                    settingModel.setRequestCode(3);
                    ModMgr.getInstance().startModule(this, SettingModule.class, settingModel);
                }
                break;
            // Set up pattern lock
            case ItemsMgr.ID_PATTERN:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Toast.makeText(this, R.string.msg_disable, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // No stored pattern sends request code 0 to the pattern module, and an
                    // existing one sends 1. The reply's status decides in onReceiver whether
                    // "saved_pattern" is written.
                    String pattern = CacheData.getValuesByKey(this, "saved_pattern");
                    if (pattern == null || pattern.isEmpty()) {
                        PatternLockModel model = new PatternLockModel(this, null);
                        model.setRequestCode(0);
                        ModMgr.getInstance().startModule(this, PatternLockModule.class, model);
                    } else {
                        PatternLockModel model = new PatternLockModel(this, null);
                        model.setRequestCode(1);
                        ModMgr.getInstance().startModule(this, PatternLockModule.class, model);
                    }
                }
                break;
            // Set up password
            case ItemsMgr.ID_PASSWORD:
                // Chooses between a new-password and a change-password request from whether
                // "saved_pwd" is empty; a success reply stores "on" under that key.
                String pwd = CacheData.getValuesByKey(this, "saved_pwd");
                ProfileModel profileModel = new ProfileModel(this, null);
                if (pwd == null || pwd.isEmpty()) {
                    profileModel.setRequestCode(ProfileModel.REQUEST_NEW_PASSWORD);
                } else {
                    profileModel.setRequestCode(ProfileModel.REQUEST_CHANGE_PASSWORD);
                }
                ModMgr.getInstance().startModule(this, ProfileModule.class, profileModel);
                break;
            // Background color
            case ItemsMgr.ID_BACKGROUND_COLOR:
                // Flips the "bgcolor" flag: only an exact "on" turns it off, and anything else,
                // including a missing value, turns it on.
                SettingData item = getSettingData(ItemsMgr.ID_BACKGROUND_COLOR);
                String bgValue = CacheData.getValuesByKey(this, "bgcolor");
                if(CheckValidate.isNotEmpty(bgValue) && bgValue.equals("on")){
                    CacheData.addKey(this, "bgcolor", "off");
                    item.setOnSwitch(false);
                }else{
                    CacheData.addKey(this, "bgcolor", "on");
                    item.setOnSwitch(true);
                }
                // After the background flag changes, NoteModule is sent REQUEST_RELOAD_MODULE, the same
                // request reloadNoteModule sends.
                NoteModel noteModel = new NoteModel(null, null);
                noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
                ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
                break;
            // Show quick note
            case ItemsMgr.ID_QUICK_NOTE:
                SettingData quickNoteData = getSettingData(ItemsMgr.ID_QUICK_NOTE);
                String value = CacheData.getValuesByKey(this, "quick_note");
                // Same toggle rule as the background flag, but the quick note is also shown or
                // hidden through CommonModule before the row's switch is updated.
                if (CheckValidate.isNotEmpty(value) && value.equals("on")) {
                    CacheData.addKey(this, "quick_note", "off");
                    hideQuickNote();
                    quickNoteData.setOnSwitch(false);
                } else {
                    CacheData.addKey(this, "quick_note", "on");
                    showQuickNote();
                    quickNoteData.setOnSwitch(true);
                }
                break;
            // Allow sort checklist
            case ItemsMgr.ID_ALLOW_AUTO_SORT:
                SettingData autoSortData = getSettingData(ItemsMgr.ID_ALLOW_AUTO_SORT);
                String statusSort = CacheData.getValuesByKey(this, "is_sort_checklist");
                // The inverse rule: a non-empty value other than "on" stores "on", while an empty
                // value or "on" stores "off". For example, "" becomes "off" and "off" becomes
                // "on".
                if(!"".equals(statusSort) && !statusSort.equalsIgnoreCase("on")) {
                    CacheData.addKey(this, "is_sort_checklist", "on");
                    autoSortData.setOnSwitch(true);
                } else {
                    CacheData.addKey(this, "is_sort_checklist", "off");
                    autoSortData.setOnSwitch(false);
                }
                break;
            // Allow receive notes
            case ItemsMgr.ID_ALLOW_RECEIVE_NOTE:
                SettingData allowReceiveNotesData = getSettingData(ItemsMgr.ID_ALLOW_RECEIVE_NOTE);

                UrlDownloadContentHelper.download(this, null, URL_ALLOW_RECEIVE_NOTE);

                String status = CacheData.getValuesByKey(this, "allow_receive_notes");
                // This flag is removed instead of being set to "off", so any value other than "on"
                // counts as off and the next tap turns it on.
                if (status != null && status.equalsIgnoreCase("on")) {
                    CacheData.deleteKey(this, "allow_receive_notes");
                    allowReceiveNotesData.setOnSwitch(false);
                } else {
                    CacheData.addKey(this, "allow_receive_notes", "on");
                    allowReceiveNotesData.setOnSwitch(true);
                }
                break;
            // Select theme
            case ItemsMgr.ID_THEME:
                showThemeDialog();
                break;
            // Popup reminder
            case ItemsMgr.ID_POPUP_REMINDER:
                // The switch is read back from ItemsMgr after the write, so it shows the stored
                // state rather than an assumed one. The row is found by tap position here, not by
                // id.
                if (ItemsMgr.isOnPopupReminder()) {
                    CacheData.deleteKey(this, "popup");
                } else {
                    CacheData.addKey(this, "popup", "on");
                }
                settingAdapter.getSettingData(position).setOnSwitch(ItemsMgr.isOnPopupReminder());
                break;
            // Auto sync
            case ItemsMgr.ID_SYNC_AUTO:
                SettingData autoSyncData = getSettingData(ItemsMgr.ID_SYNC_AUTO);
                // The old value is read once and used both for the write and for the switch, so
                // the switch shows the negation of what was stored before the tap.
                boolean isAutoSync = ItemsMgr.isAutoSync();
                if (isAutoSync) {
                    CacheData.addKey(this, "KEY_AUTO_SYNC", "off");
                } else {
                    CacheData.addKey(this, "KEY_AUTO_SYNC", "on");
                }
                autoSyncData.setOnSwitch(!isAutoSync);
                break;
            // Import backup data from local storage
            case 16:
                // Starts the media module with request 3 to pick a file; the picked path comes
                // back as a MediaModel in onReceiver, which then asks for the import type.
                if (isRemoveAds) {
                    MediaModel mediaModel = new MediaModel(this, null);
                    mediaModel.setRequestCode(3);
                    ModMgr.getInstance().startModule(this, MediaModule.class, mediaModel);
                } else {
                    showFeatureLockDialog();
                    return;
                }
                break;
            // Export backup data
            case 15:
                if (isRemoveAds) {
                    // The overlay is shown first, so further taps are blocked while the worker
                    // thread runs the export.
                    showProgressBar(R.string.msg_export);
                    Thread thread = new Thread(new Runnable() {

                        /** {@inheritDoc} */
                        @Override
                        public void run() {
                            // Runs on a worker thread, and the note module's reply with request
                            // code 8 is handled in onReceiver, which records the path and date and
                            // hides the overlay.
                            NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
                            if (noteModule != null) {
                                noteModule.clearListenerByClassName(SettingActivity.this);
                            }
                            NoteModel noteModel = new NoteModel(SettingActivity.this, null);
                            noteModel.setRequestCode(8);
                            ModMgr.getInstance().startModule(SettingActivity.this, NoteModule.class, noteModel);
                        }
                    });
                    thread.start();
                } else {
                    showFeatureLockDialog();
                    return;
                }
                break;
            // Connect google driver
            case ItemsMgr.ID_GOOGLE_ACCOUNT:
                // A connected account gets a confirmation dialog before logout; otherwise a login
                // request starts and its reply updates the account row.
                if (ItemsMgr.isConnectedGoogleDriver()) {
                    showDisconnectGoogleDriverDialog();
                } else {
                    GoogleModel googleModel = new GoogleModel(this, null);
                    googleModel.setRequestCode(GoogleModel.REQUEST_LOGIN);
                    ModMgr.getInstance().startModule(this, GoogleModule.class, googleModel);
                }
                break;
            // Select sync folder
            case ItemsMgr.ID_SYNC_PICK_UP_FOLDER:
                // The chosen entry only acts as a go signal: any non-negative position sends
                // request 0 marked as a sync-folder selection, and the reply then refreshes the
                // folder name.
                DialogUtils.showDialog(this, new OnItemClickListener() {

                    /** {@inheritDoc} */
                    @Override
                    public void onItemClick(int position) {
                        // A negative position means the dialog was left without a choice, so no
                        // request is sent.
                        if (position >= 0) {
                            GoogleModel model =  new GoogleModel(SettingActivity.this, null);
                            model.setRequestCode(0);
                            model.setSelectSyncFolderDriveId(true);
                            ModMgr.getInstance().startModule(SettingActivity.this, GoogleModule.class, model);
                        }
                    }
                }, DialogUtils.TYPE_SELECT_SYNC_FOLDER);
                break;
            // Export backup data to drive
            case 13:
                if (isRemoveAds) {
                    // When connected, the drive export is sent directly with request 0. Otherwise
                    // request 2 goes to the drive module, and selectedId, already set to this row,
                    // lets the login reply call back here to resume.
                    if (ItemsMgr.isConnectedGoogleDriver()) {
                        GoogleModel model = new GoogleModel(this, null);
                        model.setRequestCode(0);
                        ModMgr.getInstance().startModule(this, GoogleModule.class, model);
                    } else {
                        GoogleModel model = new GoogleModel(this, null);
                        model.setRequestCode(2);
                        ModMgr.getInstance().startModule(this, GoogleModule.class, model);
                    }
                } else {
                    showFeatureLockDialog();
                    return;
                }
                break;
            // Import backup data from drive
            case 14:
                if (isRemoveAds) {
                    // Mirrors the export branch, with request 1 when connected and request 2
                    // otherwise.
                    if (ItemsMgr.isConnectedGoogleDriver()) {
                        GoogleModel model = new GoogleModel(this, null);
                        model.setRequestCode(1);
                        ModMgr.getInstance().startModule(this, GoogleModule.class, model);
                    } else {
                        GoogleModel model = new GoogleModel(this, null);
                        model.setRequestCode(2);
                        ModMgr.getInstance().startModule(this, GoogleModule.class, model);
                    }
                } else {
                    showFeatureLockDialog();
                    return;
                }
                break;
            // Memory clean-up shows the overlay and runs on a worker thread; the overlay is hidden
            // only by the note module's reply in onReceiver.
            case ItemsMgr.ID_CLEAR_UP_MEMORY:
                showProgressBar(R.string.msg_clear_up);
                Thread clearupThread = new Thread(new Runnable() {

                    /** {@inheritDoc} */
                    @Override
                    public void run() {
                        NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
                        if (noteModule != null) {
                            noteModule.clearListenerByClassName(SettingActivity.this);
                        }
                        NoteModel noteModel = new NoteModel(SettingActivity.this, null);
                        noteModel.setRequestCode(NoteModel.REQUEST_CLEAR_UP_MEMORY);
                        ModMgr.getInstance().startModule(SettingActivity.this, NoteModule.class, noteModel);
                    }
                });
                clearupThread.start();
                break;
            // Database clean-up follows the same pattern; its reply also stores the clean-up date
            // and shows it on the row.
            case ItemsMgr.ID_CLEAR_UP_DATABASE:
                showProgressBar(R.string.msg_clear_up);
                Thread clearUpDatabaseThread = new Thread(new Runnable() {

                    /** {@inheritDoc} */
                    @Override
                    public void run() {
                        NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
                        if (noteModule != null) {
                            noteModule.clearListenerByClassName(SettingActivity.this);
                        }
                        NoteModel noteModel = new NoteModel(SettingActivity.this, null);
                        noteModel.setRequestCode(NoteModel.REQUEST_CLEAR_UP_DATABASE);
                        ModMgr.getInstance().startModule(SettingActivity.this, NoteModule.class, noteModel);
                    }
                });
                clearUpDatabaseThread.start();
                break;
            // Font
            case ItemsMgr.ID_FONT:
                // The font index picked in the dialog is stored as text under "font", and the
                // row's description is then recomputed from ItemsMgr.
                DialogUtils.showDialog(this, new OnItemClickListener() {

                    /** {@inheritDoc} */
                    @Override
                    public void onItemClick(int position) {
                        if (position >= 0) {
                            CacheData.addKey(SettingActivity.this, "font", String.valueOf(position));
                            SettingData item = getSettingData(ItemsMgr.ID_FONT);
                            item.setDescriptionId(ItemsMgr.getFontId());
                            settingAdapter.notifyDataSetChanged();
                        }
                    }
                }, DialogUtils.TYPE_FONT);
                break;
            // Open a sub menu
            case ItemsMgr.ID_PANE_ACCOUNT:
            case ItemsMgr.ID_PANE_IMPORT_EXPORT:
            case ItemsMgr.ID_PANE_SECURITY:
            case ItemsMgr.ID_PANE_REMINDER:
            case ItemsMgr.ID_PANE_MORE:
            case ItemsMgr.ID_PANE_ABOUT:
                // The pane row is looked up before the list is replaced, because afterward
                // getSettingData would search the sub-list, where the pane row is not present.
                SettingData data = getSettingData(id);
                getSupportActionBar().setTitle(data.getTitleId());
                // From here on, back and home return to the top-level list.
                isSubMenu = true;
                settingAdapter.setDataList(ItemsMgr.getDataList(this, id));
                settingAdapter.notifyDataSetChanged();
                break;
            // Website
            case ItemsMgr.ID_WEBSITE:
                CommonModel website = new CommonModel(this, null);
                website.setRequestCode(CommonModel.REQUEST_WEBSITE);
                ModMgr.getInstance().startModule(null, CommonModule.class, website);
                break;
        }
        // Notify adapter
        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Asks CommonModule to show the quick note after its flag is set to "on".
     */
    private void showQuickNote() {
        CommonModel commonModel = new CommonModel(SettingActivity.this, null);
        commonModel.setRequestCode(CommonModel.REQUEST_SHOW_QUICK_NOTE);
        ModMgr.getInstance().startModule(null, CommonModule.class, commonModel);
    }

    /**
     * Asks CommonModule to hide the quick note after its flag is set to "off".
     */
    private void hideQuickNote() {
        CommonModel commonModel = new CommonModel(SettingActivity.this, null);
        commonModel.setRequestCode(CommonModel.REQUEST_HIDE_QUICK_NOTE);
        ModMgr.getInstance().startModule(null, CommonModule.class, commonModel);
    }

    /**
     * Stores the chosen theme index under "KEY_THEME" and restarts the app from the splash screen,
     * then ends the process so every screen is built again with the new theme. Picking the current
     * theme does nothing; for example, choosing 1 while theme 1 is active changes nothing.
     */
    private void showThemeDialog() {
        DialogUtils.showDialog(this, new OnItemClickListener() {

            /** {@inheritDoc} */
            @Override
            public void onItemClick(int position) {
                int theme = ThemeUtil.getCurrentTheme(SettingActivity.this);
                if (position >= 0 && theme != position) {
                    CacheData.addKey(SettingActivity.this, "KEY_THEME", String.valueOf(position));
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    finish();
                    startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }, DialogUtils.TYPE_THEME);
    }

    /**
     * Confirms before logging out of the drive account; the logout reply resets the account row to
     * its not-connected text.
     */
    private void showDisconnectGoogleDriverDialog() {
        AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(this);

        alertDialogBuilder.setMessage(R.string.msg_disconnect_google_driver).setPositiveButton(R.string.dialog_disconnect,
                new android.content.DialogInterface.OnClickListener() {

                    /** {@inheritDoc} */
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        GoogleModel googleModel = new GoogleModel(SettingActivity.this, null);
                        googleModel.setRequestCode(GoogleModel.REQUEST_LOGOUT);
                        ModMgr.getInstance().startModule(SettingActivity.this, GoogleModule.class, googleModel);
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.dialog_cancel, new android.content.DialogInterface.OnClickListener() {

            /** {@inheritDoc} */
            @Override
            public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Any exception from show() is swallowed, so the dialog is simply not shown.
        try {
            alertDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Shown when a backup or restore action is tapped while isRemoveAds is false; OK opens the
     * premium screen.
     */
    private void showFeatureLockDialog() {
        AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(this);
        alertDialogBuilder.setCancelable(true).setTitle(R.string.title_lock_func)
                .setMessage(R.string.msg_lock_func).setPositiveButton(R.string.dialog_ok,
                        new android.content.DialogInterface.OnClickListener() {

                            /** {@inheritDoc} */
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(SettingActivity.this, PremiumActivity.class);
                                startActivity(intent);
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Receive a result from a module
     */
    @Override
    public void onReceiver(String modName, BaseModel baseModel) {
        // Routes each module reply by the model's class and then by its request code or status.
        // Some requests are started from worker threads, so this code does not assume it runs on
        // the main thread: every visible change goes through runOnUiThread, including the final
        // list refresh. Rows are found with getSettingData, which only searches the list currently
        // shown.
        if (baseModel instanceof PatternLockModel) {
            PatternLockModel model = (PatternLockModel) baseModel;
            // Status 0 marks a pattern as saved; the title is refreshed in either case so the row
            // shows the stored state.
            if (model.getStatus() == 0) {
                CacheData.addKey(this, "saved_pattern", "on");
            }
            SettingData data = getSettingData(ItemsMgr.ID_PATTERN);
            data.setTitleId(ItemsMgr.getPatternTitle());
        } else if (baseModel instanceof BillingModel) {
            // The billing reply sets the gate for the backup and restore actions.
            isRemoveAds = ((BillingModel) baseModel).isPurchased();
            if (!isRemoveAds) {
                // Without a purchase, two ad requests are sent: one with a screen id, and one that
                // gets the layout's ad container to fill.
                AdsModel adsModel = new AdsModel(this, null);
                adsModel.setRequestCode(2);
                adsModel.setScreenId(1);
                ModMgr.getInstance().startModule(null, AdsModule.class, adsModel);
                AdsModel adModels = new AdsModel(this, (ViewGroup) findViewById(R.id.ov_ads_layout));
                adModels.setRequestCode(1);
                ModMgr.getInstance().startModule(null, AdsModule.class, adModels);
            } else {
                // With a purchase and request code 3, the app restarts through the splash screen
                // and the process is ended.
                int requestCode = ((BillingModel) baseModel).getRequestCode();
                if (requestCode == 3) {
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    startActivity(intent);
                }
            }
        } else if (baseModel instanceof ProfileModel) {
            ProfileModel model = (ProfileModel) baseModel;
            // Only a successful profile reply stores the password flag; the row title is
            // recomputed either way.
            if (model.getStatus() == ProfileModel.STATUS_SUCCESS) {
                CacheData.addKey(this, "saved_pwd", "on");
            }
            SettingData data = getSettingData(ItemsMgr.ID_PASSWORD);
            data.setTitleId(ItemsMgr.getPasswordTitle());
        } else if (baseModel instanceof NoteModel) {
            int reqCode = ((NoteModel) baseModel).getRequestCode();
            String zipFilePath = ((NoteModel) baseModel).getZipFilePath();
            // One timestamp, taken when the reply arrives, is shared by all the note replies
            // below.
            String formattedDate = FormatUtil.convertLongTimeToStringDate(System.currentTimeMillis());
            Debug.d(TAG, "zipFilePath = " + zipFilePath);
            // Code 8 is the reply to the export request sent from the export row. An empty zip
            // path leaves the row and the stored text unchanged, but the overlay is still hidden.
            if (reqCode == 8) {
                if (CheckValidate.isNotEmpty(zipFilePath)) {
                    File file = new File(zipFilePath);
                    // The description is the date, a line break, then the backup folder and the
                    // file name. Clearing the description id lets the text itself be shown.
                    String outDetail = formattedDate + "\n" + FileLocalUtil.getDisplayFolderBackupPath() + file.getName();
                    CacheData.addKey(this, "kemd", outDetail);
                    SettingData data = getSettingData(ItemsMgr.ID_EXPORT_MEMORY);
                    data.setDescriptionId(0);
                    data.setDescription(outDetail);
                    showToast(R.string.msg_export_success);
                }
                dismissProgressBar();
            } else if (reqCode == 10) {
                // A failed import comes back without a zip path and records no date.
                if (CheckValidate.isNotEmpty(zipFilePath)) {
                    CacheData.addKey(this, "kimd", formattedDate);
                    SettingData data = getSettingData(ItemsMgr.ID_IMPORT_MEMORY);
                    data.setDescription(formattedDate);
                }
                // After an import, NoteModule is reloaded whether or not a path came back.
                reloadNoteModule();
                dismissProgressBar();
            } else if (reqCode == 6) {
                showToast(R.string.msg_clear_up_success);
                dismissProgressBar();
            } else if (reqCode == 7) {
                // Code 7 records the clean-up date both on the row and under
                // "KEY_CLEAR_UP_DATABASE".
                SettingData data = getSettingData(ItemsMgr.ID_CLEAR_UP_DATABASE);
                data.setDescription(formattedDate);
                CacheData.addKey(this, "KEY_CLEAR_UP_DATABASE", formattedDate);
                showToast(R.string.msg_clear_up_success);
                dismissProgressBar();
            }
        } else if (baseModel instanceof MediaModel) {
            MediaModel mediaModel = (MediaModel) baseModel;
            // Only paths that contain the database file name or ".zip" lead to an import; any
            // other picked file is ignored.
            final String photoPath = mediaModel.getPhotoPath();
            if (photoPath.contains("note_everything.db") || photoPath.contains(".zip")) {
                Debug.d(TAG, "photoPath = " + photoPath);
                DialogUtils.showDialog(this, new OnItemClickListener() {

                    /** {@inheritDoc} */
                    @Override
                    public void onItemClick(final int position) {
                        // The dialog position is passed as the import type, and a negative
                        // position cancels the import.
                        if (position >= 0) {
                            showProgressBar(R.string.msg_import);
                            // The import runs on a worker thread, and its note reply reloads
                            // NoteModule and hides the overlay.
                            Thread thread = new Thread(new Runnable() {

                                /** {@inheritDoc} */
                                @Override
                                public void run() {
                                    NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
                                    if (noteModule != null) {
                                        noteModule.clearListenerByClassName(SettingActivity.this);
                                    }
                                    NoteModel noteModel = new NoteModel(SettingActivity.this, null);
                                    noteModel.setRequestCode(NoteModel.REQUEST_IMPORT_MEMORY);
                                    noteModel.setZipFilePath(photoPath);
                                    noteModel.setImportedType(position);
                                    ModMgr.getInstance().startModule(SettingActivity.this, NoteModule.class, noteModel);
                                }
                            });
                            thread.start();
                        }
                    }
                }, DialogUtils.TYPE_IMPORT_DATABASE);
            }
        } else if (baseModel instanceof GoogleModel) {
            GoogleModel googleModel = (GoogleModel) baseModel;
            String formattedDate = FormatUtil.convertLongTimeToStringDate(System.currentTimeMillis());
            SettingData data;
            // Request 0 is used for both folder selection and drive export, so the reply's
            // sync-folder flag decides which row is updated.
            if (googleModel.getRequestCode() == 0) {
                if (googleModel.isSelectSyncFolderDriveId()) {
                    data = getSettingData(ItemsMgr.ID_SYNC_PICK_UP_FOLDER);
                    data.setDescription(ItemsMgr.getSyncFolderName());
                } else {
                    data = getSettingData(ItemsMgr.ID_EXPORT_GOOGLE_DRIVER);
                    data.setDescription(formattedDate);

                    CacheData.addKey(this, "kegdd", formattedDate);
                    showToast(R.string.msg_export_success);
                }
            } else if (googleModel.getRequestCode() == GoogleModel.REQUEST_IMPORT_DATABASE_FROM_GOOGLE_DRIVER) {
                // A successful drive import stores its date under "kigdd" and shows it on the
                // import row.
                CacheData.addKey(this, "kigdd", formattedDate);
                data = getSettingData(ItemsMgr.ID_IMPORT_GOOGLE_DRIVER);
                data.setDescription(formattedDate);
                showToast(R.string.msg_import_success);
            } else if (googleModel.getRequestCode() == GoogleModel.REQUEST_LOGIN) {
                // Continue the pending drive backup after login
                if (selectedId == ItemsMgr.ID_IMPORT_GOOGLE_DRIVER || selectedId == ItemsMgr.ID_EXPORT_GOOGLE_DRIVER) {
                    // After a login started from a drive backup row, the same action runs again;
                    // now that the account is connected, the request goes straight to the export
                    // or import.
                    onOptionsItemSelected(0, selectedId);
                } else {
                    data = getSettingData(ItemsMgr.ID_GOOGLE_ACCOUNT);
                    // Any other login reply refreshes the account row from the connection state
                    // ItemsMgr now reports, so a failed login shows the not-connected text.
                    if (ItemsMgr.isConnectedGoogleDriver()) {
                        data.setDescription(ItemsMgr.getGoogleDriverUserName());
                        data.setDescriptionId(0);
                        data.setTitleId(R.string.item_connected_google_driver);
                    } else {
                        data.setDescription(null);
                        data.setDescriptionId(R.string.item_google_account_detail);
                        data.setTitleId(R.string.item_connect_google_driver);
                    }
                }
            } else if (googleModel.getRequestCode() == GoogleModel.REQUEST_LOGOUT) {
                // After logout, the account row goes back to the not-connected title and help
                // text.
                data = getSettingData(ItemsMgr.ID_GOOGLE_ACCOUNT);
                data.setDescription(null);
                data.setDescriptionId(R.string.item_google_account_detail);
                data.setTitleId(R.string.item_connect_google_driver);
            }
        } else if (baseModel instanceof SettingModel) {
            SettingModel model = (SettingModel) baseModel;
            // Only status 0 acts, and selectedId decides whether the boot lock is toggled or the
            // security choice is offered.
            if (model.getStatus() == 0) {
                if (selectedId == ItemsMgr.ID_SCREEN_LOCK) {
                    if (ItemsMgr.isOnBootupLock()) {
                        // The boot-lock flag is removed or set to "on", and the switch is then
                        // read back from ItemsMgr.
                        CacheData.deleteKey(this, "key_bootup_pattern");
                    } else {
                        CacheData.addKey(this, "key_bootup_pattern", "on");
                    }
                    SettingData data = getSettingData(ItemsMgr.ID_SCREEN_LOCK);
                    data.setOnSwitch(ItemsMgr.isOnBootupLock());
                } else if (selectedId == ItemsMgr.ID_SELECTED_SECURITY) {
                    DialogUtils.showDialog(this, new OnItemClickListener() {

                        /** {@inheritDoc} */
                        @Override
                        public void onItemClick(int position) {
                            // Position 0 stores "pattern" and 1 stores "pwd"; any other position
                            // changes nothing but still refreshes the row.
                            if (position == 0) {
                                CacheData.addKey(SettingActivity.this, "KEY_SELECTED_SECURITY", "pattern");
                            } else if (position == 1) {
                                CacheData.addKey(SettingActivity.this, "KEY_SELECTED_SECURITY", "pwd");
                            }
                            SettingData data = getSettingData(ItemsMgr.ID_SELECTED_SECURITY);
                            data.setDescriptionId(ItemsMgr.getSelectedSecurity());
                            settingAdapter.notifyDataSetChanged();
                        }
                    }, DialogUtils.TYPE_SCREEN_SECURITY);
                }
            }
        }
        // Runs for every reply, after any row changes above, so the list shows them.
        runOnUiThread(new Runnable() {
            public void run() {
                settingAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts the toast to the main thread, so it can be called from module replies on any thread.
     */
    private void showToast(final int msgResId) {
        runOnUiThread(new Runnable() {

            /** {@inheritDoc} */
            @Override
            public void run() {
                Toast.makeText(SettingActivity.this, msgResId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Show progress bar
     *
     * @param title
     */
    @Override
    protected void showProgressBar(final String title) {
        // The title text and the overlay are set on the main thread; the overlay then blocks row
        // taps until it is hidden.
        runOnUiThread(new Runnable() {

            /** {@inheritDoc} */
            public void run() {
                ((TextView) findViewById(R.id.ov_textview)).setText(title);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Dismiss progress bar */
    @Override
    protected void dismissProgressBar() {
        runOnUiThread(new Runnable() {

            /** {@inheritDoc} */
            public void run() {
                // Hiding the overlay allows row taps again.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Get setting data
     *
     * @param id
     * @return SettingData
     */
    private SettingData getSettingData(int id) {
        // Linear search of the rows currently shown. It returns null when the id is not in this
        // list, for example a top-level row looked up while a sub-list is open.
        List<SettingData> datas = settingAdapter.getDataList();
        for (SettingData data : datas) {
            if (data.getId() == id) {
                return data;
            }
        }
        return null;
    }

    /**
     * Sends NoteModule a reload request on the main thread after an import.
     */
    private void reloadNoteModule() {
        runOnUiThread(new Runnable() {

            /** {@inheritDoc} */
            public void run() {
                NoteModel noteModel = new NoteModel(SettingActivity.this, null);
                noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
                ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
            }
        });
    }
}
