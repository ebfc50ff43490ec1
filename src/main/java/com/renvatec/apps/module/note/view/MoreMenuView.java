/*
 * Builds and animates a popup list of note-editor actions in one of two sets: content tools for
 * TYPE_MAIN_FEATURE or actions on the current note for TYPE_OTHER_FEATURE. loadView refills the
 * shared item list from the type and the note given to setTableNote, sizes the ListView to fit,
 * then calls show. For TYPE_OTHER_FEATURE, setTableNote must come before loadView, because
 * loadView and show both read the note. A tap sends the item id to the listener from setListener,
 * closes the menu when hosted by NoteEditorActivity, and relabels the record row in place.
 */
package com.renvatec.apps.module.note.view;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.views.BaseGUI;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.listener.OnEditorItemClickListener;
import com.renvatec.apps.module.setting.adapter.MenuAdapter;
import com.renvatec.apps.module.setting.data.MenuData;
import com.renvatec.apps.note.R;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuView extends BaseGUI {
	/**
	 * These ids are what the listener receives. The record pair (0/1) and the lock pair (8/9) are
	 * swapped on the same MenuData, so one row can change its meaning without rebuilding the list.
	 */
	public static final int ID_SHOW_RECORD = 0;
	public static final int ID_HIDE_RECORD = 1;
	public static final int ID_PHOTO = 2;
	public static final int ID_CAMERA = 3;
	public static final int ID_PAINT = 4;
	public static final int ID_CHECKBOX = 5;
	public static final int ID_GOOGLE_MAP = 6;
	public static final int ID_CATEGORY = 7;
	public static final int ID_LOCK = 8;
	public static final int ID_UNLOCK = 9;
	public static final int ID_SHORTCUT = 10;
	public static final int ID_EXPORT = 11;
	public static final int ID_RESTORE = 12;
	public static final int ID_DELETE = 13;
	public static final int ID_TRASH = 14;
	public static final int ID_SHARE = 15;
	public static final int ID_SAVE = 16;
	public static final int ID_PHONE_BOOK = 17;
	public static final int ID_CACULATOR = 18;
	public static final int ID_CLONE = 19;
	public static final int ID_VOICE_NOTE = 20;
	public static final int ID_ATTACHMENT = 21;
	public static final int ID_COPY_TO_CLIPBOARD = 22;
	public static final int ID_SHARE_WITH = 23;

	/**
	 * The type picks the item set that loadView builds; any other value leaves the list empty.
	 */
	public static final int TYPE_MAIN_FEATURE = 0;
	public static final int TYPE_OTHER_FEATURE = 1;
	private int type = TYPE_MAIN_FEATURE;

	private boolean isShow = false;
	private ListView mListView;
	private MenuAdapter mMenuAdapter;
	/**
	 * The same list object is cleared, refilled and handed to the adapter on every loadView, and
	 * click positions index into it, so its order must match the adapter's rows.
	 */
	private List<MenuData> dataList = new ArrayList<>();
	private OnEditorItemClickListener listener;
	private TableNote tableNote;

	public MoreMenuView(Activity activity, int type) {
		super(activity, R.layout.more_menu_view);
		this.type = type;
		mListView = (ListView) findViewById(R.id.mv_listview);
		mMenuAdapter = new MenuAdapter(mActivity);
		mMenuAdapter.setCurentPosition(-1);
		mListView.setAdapter(mMenuAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only a NoteEditorActivity host closes the menu on a tap; the isShow check keeps
				// an already hidden menu from replaying the slide-out animation.
				if (mActivity instanceof NoteEditorActivity) {
					if (isShow)
						hide();
					((NoteEditorActivity) mActivity).changeButtonControlColor();
				}

				MenuData d = dataList.get(position);

				// The listener gets the id before the switch below relabels the row, so tapping
				// "show record" reports ID_SHOW_RECORD and only then turns the row into
				// ID_HIDE_RECORD.
				if (listener != null) {
					listener.onEditorItemClickListener(d.getId());
				}

				// Toggle the record item between show and hide
				switch (d.getId()) {
				case ID_SHOW_RECORD:
					d.setId(ID_HIDE_RECORD);
					d.setStrId(R.string.menu_hide_record);
					mMenuAdapter.notifyDataSetChanged();
					break;
				case ID_HIDE_RECORD:
					d.setId(ID_SHOW_RECORD);
					d.setStrId(R.string.menu_show_record);
					mMenuAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});

		changeTheme();
	}

	/**
	 * A nonzero cached "icon_color" gives a flat background colour; zero counts as unset and falls
	 * back to a shadow drawable chosen by the dark or light theme.
	 */
	public void changeTheme() {
		int color = CacheData.getValuesIntByKey(mActivity, "icon_color");

		if (color != 0) {

			if (color != 0)
				findViewById(R.id.mmv_background).setBackgroundColor(color);

		} else {

			int theme = ThemeUtil.getCurrentTheme(mActivity);
			if (theme == ThemeUtil.THEME_DARK) {
				findViewById(R.id.mmv_background).setBackgroundResource(R.drawable.custom_border_grey_shadow);
			} else
				findViewById(R.id.mmv_background).setBackgroundResource(R.drawable.custom_border_shadow_light);

		}

		mMenuAdapter.notifyDataSetChanged();
	}

	public int getCount() {
		return dataList.size();
	}

	/**
	 * Any failure of bringToFront is ignored. For TYPE_OTHER_FEATURE, the lock row is matched to
	 * the note's state: a locked note shows Unlock (id 9), any other shows Lock (id 8).
	 * getMenuData returns null when no row has the id being replaced, so each branch only changes
	 * a row that is in the opposite state. tableNote must be set for this type.
	 */
	public void show() {
		try {
			getRoot().bringToFront();
		} catch (Exception e) {
		}

		if (type == TYPE_OTHER_FEATURE) {
			if (tableNote.getLocked() == TableNote.STATUS_LOCK) {
				MenuData data = getMenuData(ID_LOCK);
				if (data != null) {
					data.setId(ID_UNLOCK);
					data.setStrId(R.string.menu_note_unlock);
					data.setResId(R.drawable.ic_unlock);
					mMenuAdapter.notifyDataSetChanged();
				}
			} else {
				MenuData data = getMenuData(ID_UNLOCK);
				if (data != null) {
					data.setId(ID_LOCK);
					data.setStrId(R.string.menu_note_lock);
					data.setResId(R.drawable.ic_lock);
					mMenuAdapter.notifyDataSetChanged();
				}
			}
		}

		// The flag is set before the animation starts, so taps during the slide-in already treat
		// the menu as shown.
		isShow = true;

		if (mActivity instanceof NoteEditorActivity) {
			((NoteEditorActivity) mActivity).unfocus();
		}

		// hide can leave the parent GONE after its slide-out, so the parent is made visible again
		// before the slide-in plays.
		if (getParent().getVisibility() != View.VISIBLE)
			getParent().setVisibility(View.VISIBLE);

		Animation animFadein = AnimationUtils.loadAnimation(mActivity, R.anim.slider_bottom_in);
		animFadein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		getRoot().startAnimation(animFadein);

	}

	/**
	 * isShow is cleared at once, but the parent is set GONE only when the slide-out ends and only
	 * for a NoteEditorActivity host. Other hosts keep the parent visible.
	 */
	public void hide() {
		isShow = false;

		Animation animFadein = AnimationUtils.loadAnimation(mActivity, R.anim.slider_bottom_out);
		animFadein.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mActivity instanceof NoteEditorActivity) {
					getParent().setVisibility(View.GONE);
				}
			}
		});
		getRoot().startAnimation(animFadein);
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Rows appear in the order they are added here. Any rows from a previous call are dropped
	 * first.
	 */
	public void loadView() {
		dataList.clear();

		if (type == TYPE_MAIN_FEATURE) {

			MenuData data = new MenuData();
			data.setId(ID_CACULATOR);
			data.setStrId(R.string.item_calculator);
			data.setResId(R.drawable.calculating);
			dataList.add(data);

			data = new MenuData();
			data.setId(ID_PHONE_BOOK);
			data.setStrId(R.string.item_phone_book);
			data.setResId(R.drawable.phone_book);
			dataList.add(data);

			data = new MenuData();
			data.setId(ID_VOICE_NOTE);
			data.setStrId(R.string.item_voice);
			data.setResId(R.drawable.voice_note);
			dataList.add(data);

			data = new MenuData();
			data.setId(ID_SHOW_RECORD);
			data.setStrId(R.string.menu_show_record);
			data.setResId(R.drawable.record);
			dataList.add(data);

			data = new MenuData();
			data.setId(ID_PAINT);
			data.setStrId(R.string.menu_note_sketch);
			data.setResId(R.drawable.paint);
			dataList.add(data);

			data = new MenuData();
			data.setId(ID_GOOGLE_MAP);
			data.setStrId(R.string.menu_note_google_map);
			data.setResId(R.drawable.ic_gps);
			dataList.add(data);

			data = new MenuData();
			data.setId(ID_ATTACHMENT);
			data.setStrId(R.string.dialog_more);
			data.setResId(R.drawable.attachment);
			dataList.add(data);
		} else if (type == TYPE_OTHER_FEATURE) {

			// Change category and clone are offered only for notes that are not in the trash.
			if (tableNote.getDeleted() == TableNote.DELETED_NONE) {
				MenuData data = new MenuData();
				data.setId(ID_CATEGORY);
				data.setStrId(R.string.item_change_category);
				data.setResId(R.drawable.note_folder_item);
				dataList.add(data);

				data = new MenuData();
				data.setId(ID_CLONE);
				data.setStrId(R.string.option_copy_photo);
				data.setResId(R.drawable.copy);
				dataList.add(data);
			}

			MenuData data = new MenuData();
			data.setId(ID_COPY_TO_CLIPBOARD);
			data.setStrId(R.string.option_copy_to_clipboard);
			data.setResId(R.drawable.copy);
			dataList.add(data);

			// The lock row always starts as ID_LOCK; show(), called at the end, swaps it to unlock
			// when the note is locked.
			data = new MenuData();
			data.setId(ID_LOCK);
			data.setStrId(R.string.menu_note_lock);
			data.setResId(R.drawable.ic_lock);
			dataList.add(data);

			// A note with a positive id gets Trash, or Delete plus Restore if it is already
			// deleted. A note id of zero or less gets only Trash. For example, a deleted saved
			// note on Android 8.0 or later ends up with 7 rows: clipboard, lock, delete, restore,
			// export, share and share with.
			if (tableNote.getNote_id() > 0) {
				if (tableNote.getDeleted() == TableNote.DELETED_NONE) {
					data = new MenuData();
					data.setId(ID_TRASH);
					data.setStrId(R.string.menu_note_trash);
					data.setResId(R.drawable.trash);
					dataList.add(data);
				} else {
					data = new MenuData();
					data.setId(ID_DELETE);
					data.setStrId(R.string.menu_note_delete);
					data.setResId(R.drawable.ic_delete);
					dataList.add(data);

					data = new MenuData();
					data.setId(ID_RESTORE);
					data.setStrId(R.string.menu_note_restore);
					data.setResId(R.drawable.ic_restore);
					dataList.add(data);
				}
			} else {
				data = new MenuData();
				data.setId(ID_TRASH);
				data.setStrId(R.string.menu_note_trash);
				data.setResId(R.drawable.trash);
				dataList.add(data);
			}

			// The shortcut row is added only below Android 8.0 (API 26).
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				data = new MenuData();
				data.setId(ID_SHORTCUT);
				data.setStrId(R.string.menu_note_shortcut);
				data.setResId(R.drawable.ic_shortcut);
				dataList.add(data);
			}

			data = new MenuData();
			data.setId(ID_EXPORT);
			data.setStrId(R.string.item_export_note);
			data.setResId(R.drawable.ic_export);
			dataList.add(data);

			data = new MenuData();
			data.setId(ID_SHARE);
			data.setStrId(R.string.menu_share);
			data.setResId(R.drawable.ic_share);
			dataList.add(data);

			data = new MenuData();
			data.setId(ID_SHARE_WITH);
			data.setStrId(R.string.menu_share_with);
			data.setResId(R.drawable.ic_share);
			dataList.add(data);

		}

		mMenuAdapter.setDataList(dataList);
		mMenuAdapter.notifyDataSetChanged();

		// Size the list to 45dp per item plus a small padding
		try {
			float dpi = mActivity.getResources().getDisplayMetrics().densityDpi;
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mListView.getLayoutParams();
			// Density pixels become pixels by multiplying by densityDpi/160. For example, 7 rows
			// at 480 dpi give (7*45+5)*480/160 = 960 px. Any exception, such as params that are
			// not LinearLayout ones, is swallowed and the height stays as it was.
			p.height = (int) (((dataList.size() * 45) + 5) * dpi / DisplayMetrics.DENSITY_DEFAULT);
		} catch (Exception e) {
		}

		// loadView ends by showing the menu, so callers do not call show separately.
		show();
	}

	public void setListener(OnEditorItemClickListener listener) {
		this.listener = listener;
	}

	public void setTableNote(TableNote tableNote) {
		this.tableNote = tableNote;
	}

	/**
	 * Linear search that returns the first row with the id, or null when none matches.
	 */
	private MenuData getMenuData(int id) {
		MenuData d = null;
		for (MenuData data : dataList) {
			if (data.getId() == id) {
				d = data;
				break;
			}
		}
		return d;
	}

	public ListView getListView() {
		return mListView;
	}
}
