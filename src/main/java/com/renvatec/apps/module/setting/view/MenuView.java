/*
 * Builds a fixed five-row menu list and turns a row tap into a SettingModule start. The
 * constructor wires the adapter and click listener, then loadView fills the rows, so the rows and
 * their ids are set once at construction.
 */
package com.renvatec.apps.module.setting.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.module.setting.SettingModule;
import com.renvatec.apps.module.setting.adapter.MenuAdapter;
import com.renvatec.apps.module.setting.data.MenuData;
import com.renvatec.apps.module.setting.model.SettingModel;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings menu: the settings screen and its four backup items. A row's id is the SettingModule
 * request code that opens SettingActivity at that entry.
 */
public class MenuView extends BaseGUI {
	private ListView mListView;
	private MenuAdapter mMenuAdapter;
	private List<MenuData> dataList = new ArrayList<>();

	public MenuView(Activity activity) {
		super(activity, R.layout.menu_view);
		mListView = (ListView) findViewById(R.id.mnv_listview);
		mMenuAdapter = new MenuAdapter(mActivity);
		// No row is highlighted
		mMenuAdapter.setCurentPosition(-1);
		mListView.setAdapter(mMenuAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null row is ignored, so a tap on it starts nothing.
				MenuData data = mMenuAdapter.getMenuData(position);
				if (data != null) {
					// The model carries only the row id as its request code and no container, so
					// SettingModule gets no view to draw into for these requests.
					SettingModel settingModel = new SettingModel(mActivity, null);
					settingModel.setRequestCode(data.getId());
					ModMgr.getInstance().startModule(null, SettingModule.class, settingModel);
				}
			}
		});

		loadView();
	}

	private void loadView() {
		// Clearing first keeps a repeated loadView from doubling the rows.
		dataList.clear();
		// Rows appear in the order added: settings first, then the two drive items, then export
		// and import to memory.
		addMenuData(SettingModel.REQUEST_SHOW_SETTING, R.string.item_setting, R.drawable.ic_setting_light);
		addMenuData(SettingModel.REQUEST_EXPORT_GOOGLE_DRIVER, R.string.item_export_google_driver, R.drawable.ic_google_driver);
		addMenuData(SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER, R.string.item_import_google_driver, R.drawable.ic_google_driver);
		addMenuData(SettingModel.REQUEST_EXPORT_MEMORY, R.string.item_export_memory, R.drawable.ic_export);
		addMenuData(SettingModel.REQUEST_IMPORT_MEMORY, R.string.item_import_memory, R.drawable.import_export);
		// The adapter gets the list and is told to redraw, so all five rows show at once.
		mMenuAdapter.setDataList(dataList);
		mMenuAdapter.notifyDataSetChanged();
	}

	private void addMenuData(int id, int strId, int resId) {
		MenuData data = new MenuData();
		data.setId(id);
		data.setStrId(strId);
		data.setResId(resId);
		dataList.add(data);
	}
}
