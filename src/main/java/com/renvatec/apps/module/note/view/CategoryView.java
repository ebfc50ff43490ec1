/*
 * Builds the navigation list by putting fixed entries around the stored categories: all notes,
 * to-do and the category manager first, then trash, settings and premium last. Taps are routed by
 * category id to screens, dialogs or modules. Ordinary categories are sent as a CategoryModel to
 * the NoteModule instance and become the marked row. The sync button shows a progress bar and
 * starts GoogleModule with this view as receiver. onReceiver later hides the bar and refreshes the
 * last-sync label when a finish-sync result arrives. Choosing a different theme stores it in the
 * cache and restarts the app.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renvatec.apps.common.listener.OnItemClickListener;
import com.renvatec.apps.common.utils.DialogUtils;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FormatUtil;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.activity.CategoryActivity;
import com.renvatec.apps.module.note.activity.PremiumActivity;
import com.renvatec.apps.module.note.adapter.CategoryAdapter;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.define.Constant;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.model.CategoryModel;
import com.renvatec.apps.module.setting.SettingModule;
import com.renvatec.apps.module.setting.model.SettingModel;
import com.renvatec.apps.note.R;
import com.renvatec.apps.note.SplashActivity;

import java.util.List;

public class CategoryView extends BaseGUI implements OnReceiverListener {

    private ListView mCategoryListView;
    private CategoryAdapter categoryAdapter;
    private ProgressBar syncProgressBar;
    private Button syncButton;
    private boolean isShowDialog = false;

    public CategoryView(Activity activity) {
        super(activity, R.layout.category_view);

        Debug.d(CategoryView.class.getName(), "step 0 - 1");
        syncProgressBar = (ProgressBar)findViewById(R.id.sync_progress_bar);
        syncProgressBar.setVisibility(View.GONE);

        syncButton      = (Button)findViewById(R.id.cv_sync_button);
        Debug.d(CategoryView.class.getName(), "step 0 - 2");
        updateSyncText();

        Debug.d(CategoryView.class.getName(), "step 0 - 2 - 0");
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar's visibility doubles as the "sync running" flag. A second tap
                // while the bar is visible does nothing until onReceiver hides it again.
                if(syncProgressBar.getVisibility() != View.VISIBLE) {
                    syncProgressBar.setVisibility(View.VISIBLE);
                    syncButton.setText(R.string.item_sync_ing);

                    GoogleModel googleModel = new GoogleModel(mActivity,null);
                    googleModel.setRequestCode(GoogleModel.REQUEST_SYNC);
                    // Passing this view as the receiver is what routes the finish-sync result back
                    // to onReceiver.
                    ModMgr.getInstance().startModule(CategoryView.this, GoogleModule.class, googleModel);
                }
            }
        });

        Debug.d(CategoryView.class.getName(), "step 0 - 2 - 1");
        mCategoryListView = (ListView) findViewById(R.id.lvd_listview);
        Debug.d(CategoryView.class.getName(), "step 0 - 3");
        categoryAdapter   = new CategoryAdapter(mActivity);

        mCategoryListView.setAdapter(categoryAdapter);
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {
                // Rows react only while isShowDialog is false.
                if(!isShowDialog){
                    TableCategory tableCategory = categoryAdapter.getTableCategory(position);

                    // Fixed entries are matched by their reserved ids. Any other id falls to
                    // default and is treated as a user category.
                    switch(tableCategory.getCategory_id()){
                    	case Constant.ID_PREMIUM:
                    		showPremiumScreen();
                    		break;
                        case Constant.ID_SYNC:
                            GoogleModel googleModel = new GoogleModel(mActivity,null);
                            googleModel.setRequestCode(GoogleModel.REQUEST_SYNC);
                            // Unlike the sync button, this row starts a sync without showing the
                            // progress bar or the "syncing" text. The finish result still reaches
                            // onReceiver.
                            ModMgr.getInstance().startModule(CategoryView.this, GoogleModule.class, googleModel);
                            break;
                        case Constant.ID_TITLE_GENERAL:
                            // Header rows are not actions, so tapping them does nothing.
                            break;
                        case Constant.ID_SETTING:
                            showSetting();
                            break;
                        case Constant.ID_THEME:
                            showThemeDialog();
                            break;
                        case Constant.ID_IMPORT_EXPORT:
                            DialogUtils.showDialog(mActivity,new OnItemClickListener() {
								@Override
								public void onItemClick(int position) {
	                                // Only non-negative positions start the settings module.
	                                // Positions 0 to 3 map to Drive export, Drive import, local
	                                // export and local import. A position above 3 keeps
	                                // requestCode 0 and still starts the module with it.
	                                if(position >= 0){
	                                	int requestCode = 0;
	                                	if(position == 0){
	                                		requestCode = SettingModel.REQUEST_EXPORT_GOOGLE_DRIVER;
	                                	}else if(position == 1){
	                                		requestCode = SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER;
	                                	}else if(position == 2){
	                                		requestCode = SettingModel.REQUEST_EXPORT_MEMORY;
	                                	}else if(position == 3){
	                                		requestCode = SettingModel.REQUEST_IMPORT_MEMORY;
	                                	}

	        	                		SettingModel settingModel = new SettingModel(mActivity,null);
	        	                		settingModel.setRequestCode(requestCode);
	        	                		// A null receiver means no result from the settings module
	        	                		// comes back to this view.
	        	                		ModMgr.getInstance().startModule(null, SettingModule.class, settingModel);
	                                }
								}
							}, DialogUtils.TYPE_IMPORT_EXPORT);
                            break;
                        case Constant.ID_TITLE_CATEGORY:
                            break;
                        case Constant.ID_CATEGORY:
                            Intent intent = new Intent(mActivity, CategoryActivity.class);
                            mActivity.startActivity(intent);
                            break;
                        default:
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategoryId(tableCategory.getCategory_id());
                            categoryModel.setCategoryName(tableCategory.getName());
                            categoryModel.setCategoryDescription(tableCategory.getDescription());
                            NoteModule noteModule = (NoteModule)ModMgr.getInstance().getModule(NoteModule.class);
                            
                            // If NoteModule is not found, the tap only moves the mark and no note
                            // list is updated.
                            if(noteModule != null){
                                noteModule.uniqueCast(categoryModel);
                            }
                            
                            // Only ordinary categories move the mark, so opening settings, trash
                            // dialogs and other fixed entries leaves the current selection as it
                            // was.
                            categoryAdapter.setCurrPosition(position);
                            categoryAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        });

        Debug.d(CategoryView.class.getName(), "step 0 - 4");
        // The list is filled before changeTheme runs. changeTheme touches only the sync button and
        // the separator, not the rows.
        initializeCategories();
        changeTheme();
    }
    
    private void showPremiumScreen(){
    	Intent intent = new Intent(mActivity, PremiumActivity.class);
        mActivity.startActivity(intent);
    }

    private void changeTheme(){
        int theme = ThemeUtil.getCurrentTheme(mActivity);
        // Only the dark theme changes anything here. Under the light theme the layout's own
        // colours stay.
        if(theme == ThemeUtil.THEME_DARK){
            syncButton.setTextColor(Color.WHITE);
            findViewById(R.id.cv_seperator).setBackgroundResource(R.color.color_black_1);
        }
    }

    public void resetDefault(){
        if(categoryAdapter != null){
            categoryAdapter.resetDefault();
        }
    }

    private void showThemeDialog(){
        DialogUtils.showDialog(mActivity,new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
	        	int currentTheme = ThemeUtil.getCurrentTheme(mActivity);
	        	// The dialog position is compared directly with the current theme id, so positions
	        	// must equal the theme constants. Choosing the theme already in use does nothing.
	        	if(position >= 0 && currentTheme != position){
	        		// The choice is stored as text under "KEY_THEME".
	        		CacheData.addKey(mActivity, "KEY_THEME", String.valueOf(position));
	                Intent intent = new Intent(mActivity.getApplicationContext(), SplashActivity.class);
	                mActivity.finish();
	                // The splash screen is started before the process is killed, so the app comes
	                // back up and rebuilds every screen under the new theme.
	                mActivity.startActivity(intent);

	                //Android PID
	                android.os.Process.killProcess(android.os.Process.myPid());
	        	}
			}
		}, DialogUtils.TYPE_THEME);
    }

    private void showSetting(){
		SettingModel settingModel = new SettingModel(mActivity,null);
		settingModel.setRequestCode(SettingModel.REQUEST_SHOW_SETTING);
		ModMgr.getInstance().startModule(null, SettingModule.class, settingModel);
    }

    /**
     * Rebuilds the whole list from a fresh category list on each call. For example, with 3 stored
     * categories the list has 9 rows: all notes at 0, to-do at 1, category manager at 2, the
     * stored categories at 3 to 5, then trash at 6, settings at 7 and premium at 8.
     */
    public void initializeCategories(){
        Debug.d(CategoryView.class.getName(),"step 1");
        List<TableCategory> dataList = Utility.getCategoryList();
        Debug.d(CategoryView.class.getName(),"step 2 = "+dataList.size());

        //ALL Note
        TableCategory tableCategory = new TableCategory();
        tableCategory.setCategory_id(Constant.ID_NOTES);
        tableCategory.setName(mActivity.getResources().getString(R.string.item_all_notes));
        dataList.add(0,tableCategory);

        //ToDoList
        TableCategory todoCategory = new TableCategory();
        todoCategory.setCategory_id(Constant.ID_TODO);
        todoCategory.setName(mActivity.getResources().getString(R.string.item_todo_list));
        dataList.add(1,todoCategory);
        
        //My Category
        TableCategory titleCategory = new TableCategory();
        titleCategory.setCategory_id(Constant.ID_CATEGORY);
        titleCategory.setName(mActivity.getResources().getString(R.string.note_category_text));
        dataList.add(2,titleCategory);
        
        //Trash
        TableCategory trashCategory = new TableCategory();
        trashCategory.setCategory_id(Constant.ID_TRASH);
        trashCategory.setName(mActivity.getResources().getString(R.string.item_trash));
        dataList.add(trashCategory);

        //Settings
        TableCategory settingCategory = new TableCategory();
        settingCategory.setCategory_id(Constant.ID_SETTING);
        settingCategory.setName(mActivity.getResources().getString(R.string.item_setting));
        dataList.add(settingCategory);
        
        TableCategory premiumCategory = new TableCategory();
        premiumCategory.setCategory_id(Constant.ID_PREMIUM);
        premiumCategory.setName(mActivity.getResources().getString(R.string.title_upgrade_premium));
        dataList.add(premiumCategory);

        Debug.d(CategoryView.class.getName(),"step 3");

        categoryAdapter.setDataList(dataList);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * After initializeCategories, row 0 is the all-notes entry, so this yields that entry's id and
     * name. Its description was never set.
     */
    public CategoryModel getCategoryModelFirst(){
        TableCategory tableCategory = categoryAdapter.getTableCategory(0);
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.setCategoryId(tableCategory.getCategory_id());
        categoryModel.setCategoryName(tableCategory.getName());
        categoryModel.setCategoryDescription(tableCategory.getDescription());
        return categoryModel;
    }

    @Override
    public void onReceiver(String modName, final BaseModel baseModel) {
        if (baseModel instanceof GoogleModel) {
            // The callback may come from another thread, so the views are changed only inside
            // runOnUiThread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int requestCode = ((GoogleModel)baseModel).getRequestCode();
                    // Other GoogleModel request codes are ignored. Here updateSyncText also
                    // replaces the "syncing" text set by the button.
                    if(requestCode == GoogleModel.REQUEST_FINISH_SYNC){
                        syncProgressBar.setVisibility(View.GONE);
                        updateSyncText();
                    }
                }
            });
        }
    }

    /**
     * The label reads "<item_sync> : N/A" until a sync date is cached. After that, the cached long
     * is formatted by FormatUtil. The value is read through DatabaseHelper.context rather than
     * mActivity.
     */
    private void updateSyncText(){
        String txt = mActivity.getString(R.string.item_sync);
        String syncDateStr = CacheData.getValuesByKey(DatabaseHelper.context, "KEY_SYNC_DATE");
        if(CheckValidate.isEmpty(syncDateStr)){
            syncButton.setText(txt + " : N/A");
        }else{
            long datetime = Long.parseLong(syncDateStr);
            syncButton.setText(txt + " : " + FormatUtil.convertLongTimeToString(datetime));
        }
    }
}
