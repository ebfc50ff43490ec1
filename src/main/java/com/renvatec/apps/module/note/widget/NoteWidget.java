/*
 * Builds the RemoteViews for one note and also acts as the provider for the normal note widget.
 * getNoteAppWidget is shared by GridViewNoteWidget, ListNoteRemoteViewsFactory and this class's
 * updateAppWidget. It fills in the title, date and thumbnail, hides the three content rows, then
 * shows up to two text or checklist items. Last, it wires the tap either as a list fill-in intent
 * or as a PendingIntent that opens NoteEditorActivity. Each widget's note id lives in CacheData
 * under "appwidget_" plus the widget id; the configure activity writes it and onDeleted removes
 * it.
 */
package com.renvatec.apps.module.note.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FormatUtil;
import com.renvatec.apps.framework.utility.PicassoUtil;
import com.renvatec.apps.framework.utility.TabletHelper;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.note.R;

import java.util.List;

import org.json.JSONObject;

public class NoteWidget extends AppWidgetProvider {
	/**
	 * ID_LAYOUT_NORMAL selects note_widget. Any other value, including ID_LAYOUT_GRIDVIEW, selects
	 * gridview_note_widget.
	 */
	public final static int ID_LAYOUT_NORMAL = 0;
	public final static int ID_LAYOUT_GRIDVIEW = 1;
	
	/**
	 * Being static synchronized, calls from the providers and the list factory build their views
	 * one at a time, locking on NoteWidget.class.
	 */
	protected synchronized static RemoteViews getNoteAppWidget(Context context, int idLayout, TableNote tableNote,
															   int appWidgetId, boolean isRowOfListView) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
			idLayout == ID_LAYOUT_NORMAL ? R.layout.note_widget : R.layout.gridview_note_widget);
		views.setTextViewText(R.id.nw_title_text_view, tableNote.getTitle());
		views.setTextViewText(R.id.nw_screated_date_text_view, FormatUtil
			.convertLongTimeToString(tableNote.getUpdated_date()));
		if (CheckValidate.isNotEmpty(tableNote.getThumbnail())) {
			// The thumbnail is resized and center-cropped to a square 100 dp on each side,
			// converted to pixels for this device.
			int sizePx = TabletHelper.getInstance().convertFromDpToPixel(context, 100);
			try {
				// Picasso's get() loads synchronously and throws when called on the main thread.
				// It works on the list factory's thread; provider callbacks on the main thread
				// fall into the catch below.
				Bitmap bitmap = PicassoUtil.picasso(context, tableNote.getThumbnail()).resize(sizePx, sizePx)
					.centerCrop().get();
				views.setImageViewBitmap(R.id.nw_thumbnail, bitmap);
			} catch (Exception e) {
				try {
					// The fallback loads asynchronously and pushes the bitmap into this widget
					// id's views when ready, since the RemoteViews has already been returned by
					// then.
					PicassoUtil.picasso(context, tableNote.getThumbnail()).resize(sizePx, sizePx)
						.centerCrop().into(views, R.id.nw_thumbnail, new int[] { appWidgetId });
				} catch (Exception e1) {
				}
			}
			views.setViewVisibility(R.id.nw_thumbnail, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.nw_thumbnail, View.GONE);
		}
		// All rows are reset before filling, so a note with fewer items leaves the extra rows
		// hidden.
		hideAllViews(views);
		// In the grid layout, a note with a thumbnail shows only the picture and no text rows.
		if (!(idLayout == ID_LAYOUT_GRIDVIEW && CheckValidate.isNotEmpty(tableNote.getThumbnail()))) {
			if (tableNote.getLocked() == TableNote.STATUS_UNLOCK) {
				// The note content is a JSON string parsed into a list of elements.
				List<NoteElement> datalist = Utility.getObjectsFromJsonString(tableNote.getContent());
				int viewCounter = 0;
				for (int i = 0; i < datalist.size(); i++) {
					if (CheckValidate.isNotEmpty(tableNote.getContent())) {
						// Only "txt" and "checklist" elements take a row; elements of other types
						// are skipped without using a row number.
						if (datalist.get(i).getType().equals("txt")) {
							viewCounter++;
							setElementLayout(views, viewCounter, datalist.get(i).getOriginalContent(), false, false);
						} else if (datalist.get(i).getType().equals("checklist")) {
							viewCounter++;
							try {
								// A checklist element's content is itself JSON holding "checked"
								// and "content". The row number is counted before parsing, so a
								// bad element leaves its row hidden. Example: a bad checklist
								// followed by a txt element puts the text in row 2 and leaves row
								// 1 empty.
								JSONObject object = new JSONObject(datalist.get(i).getOriginalContent());
								boolean isChecked = object.getBoolean("checked");
								String originalContent = object.getString("content");
								setElementLayout(views, viewCounter, originalContent, true, isChecked);
							} catch (Exception e) {
							}
						}
					}
					// At most two items are shown, so this loop never fills row 3. Example: txt,
					// checklist, txt fills rows 1 and 2 and stops.
					if (viewCounter >= 2) {
						break;
					}
				}
			} else {
				// A locked note shows one line with the locked message instead of its content.
				setElementLayout(views, 1, context.getResources()
					.getString(R.string.msg_locked), false, false);
			}
		}
		if (isRowOfListView) {
			// intent to be combined with the PendingIntent in the widget template to determine the final fillIntent
			Intent notesIntent = new Intent();
			notesIntent.putExtra("kni", tableNote.getNote_id());
			notesIntent.putExtra("kci", tableNote.getCategory_id());
			// setOnClickFillInIntent needs HONEYCOMB; on older versions list rows get no tap
			// action.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				views.setOnClickFillInIntent(R.id.nw_main_layout, notesIntent);
			}
		} else {
			Intent notesIntent = new Intent(context, NoteEditorActivity.class);
			notesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notesIntent.putExtra("kni", tableNote.getNote_id());
			notesIntent.putExtra("kci", tableNote.getCategory_id());
			// Using appWidgetId as the request code keeps each widget's PendingIntent distinct.
			// FLAG_UPDATE_CURRENT then replaces only this widget's extras, since extras alone do
			// not make PendingIntents different.
			PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, notesIntent, PendingIntent
				.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.nw_main_layout, pi);
		}
		return views;
	}
	
	/**
	 * Hides the container, text and checkbox of all three rows. setElementLayout then shows only
	 * the parts it fills.
	 */
	private static void hideAllViews(RemoteViews views) {
		views.setViewVisibility(R.id.nw_item1_layout, View.GONE);
		views.setViewVisibility(R.id.nw_text_view_1, View.GONE);
		views.setViewVisibility(R.id.nw_checkbox_1, View.GONE);
		views.setViewVisibility(R.id.nw_item2_layout, View.GONE);
		views.setViewVisibility(R.id.nw_text_view_2, View.GONE);
		views.setViewVisibility(R.id.nw_checkbox_2, View.GONE);
		views.setViewVisibility(R.id.nw_item3_layout, View.GONE);
		views.setViewVisibility(R.id.nw_text_view_3, View.GONE);
		views.setViewVisibility(R.id.nw_checkbox_3, View.GONE);
	}
	
	/**
	 * viewCounter 1 to 3 selects the row; any other value changes nothing. The checkbox image is
	 * set for text items too, but it stays hidden because only checklist items make it visible.
	 */
	private static void setElementLayout(RemoteViews views, int viewCounter, String originalContent, boolean isChecklist,
										 boolean isChecked) {
		switch (viewCounter) {
			case 1:
				views.setViewVisibility(R.id.nw_item1_layout, View.VISIBLE);
				views.setViewVisibility(R.id.nw_text_view_1, View.VISIBLE);
				if (isChecklist) {
					views.setViewVisibility(R.id.nw_checkbox_1, View.VISIBLE);
				}
				views.setTextViewText(R.id.nw_text_view_1, originalContent);
				// Example: a checklist item with checked false gets the unchecked drawable.
				if (!isChecked) {
					views.setImageViewResource(R.id.nw_checkbox_1, R.drawable.unchecked);
				} else {
					views.setImageViewResource(R.id.nw_checkbox_1, R.drawable.checked);
				}
			break;
			case 2:
				views.setViewVisibility(R.id.nw_item2_layout, View.VISIBLE);
				views.setViewVisibility(R.id.nw_text_view_2, View.VISIBLE);
				if (isChecklist) {
					views.setViewVisibility(R.id.nw_checkbox_2, View.VISIBLE);
				}
				views.setTextViewText(R.id.nw_text_view_2, originalContent);
				if (!isChecked) {
					views.setImageViewResource(R.id.nw_checkbox_2, R.drawable.unchecked);
				} else {
					views.setImageViewResource(R.id.nw_checkbox_2, R.drawable.checked);
				}
			break;
			case 3:
				views.setViewVisibility(R.id.nw_item3_layout, View.VISIBLE);
				views.setViewVisibility(R.id.nw_text_view_3, View.VISIBLE);
				if (isChecklist) {
					views.setViewVisibility(R.id.nw_checkbox_3, View.VISIBLE);
				}
				views.setTextViewText(R.id.nw_text_view_3, originalContent);
				if (!isChecked) {
					views.setImageViewResource(R.id.nw_checkbox_3, R.drawable.unchecked);
				} else {
					views.setImageViewResource(R.id.nw_checkbox_3, R.drawable.checked);
				}
			break;
		}
	}
	
	/**
	 * Same as the grid provider's update, except it uses the normal layout.
	 */
	protected static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		CharSequence value = CacheData.getValuesByKey(context, "appwidget_" + appWidgetId);
		if (value != null && !CheckValidate.isEmpty(value.toString())) {
			int note_id = Integer.valueOf(value.toString());
			TableNote tableNote = TableNote.find(note_id);
			if (tableNote.getLocked() == TableNote.STATUS_LOCK) {
				Toast.makeText(context, R.string.note_error_select_locked_note, Toast.LENGTH_SHORT).show();
			} else {
				// false gives the widget a PendingIntent keyed by its own id rather than a list
				// fill-in intent.
				RemoteViews views = getNoteAppWidget(context, ID_LAYOUT_NORMAL, tableNote, appWidgetId, false);
				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// When the user deletes the widget, delete the cached note id associated with it.
		for (int appWidgetId : appWidgetIds) {
			// The key must match the one the configure activity writes, so the entry for a removed
			// widget does not linger.
			CacheData.deleteKey(context, "appwidget_" + appWidgetId);
		}
	}
	
	@Override
	public void onEnabled(Context context) {
	}
	
	@Override
	public void onDisabled(Context context) {
	}
	
}
