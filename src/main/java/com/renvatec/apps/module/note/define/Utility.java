/*
 * Static helpers for the note module: SQLite queries over TableNote and TableCategory, parsing of
 * a note's JSON content into ordered elements, home-screen widget refreshes, a generated install
 * id, and zip packing and unpacking of note files. Each query method gets a database from the
 * DatabaseHelper singleton, turns every row into a table object with TableNote.readTableNote or
 * TableCategory.readTableCategory, then closes the cursor and the database before returning a new
 * list. The deleted column splits the rows: most listings keep deleted = 0, getAvailableNoteList
 * also keeps 1, and 2 is counted and purged. The KEY_FORCE_SYNC cache entry links
 * removeAllDeletedNotes to isSyncExportDatabase, which consumes it once. getFilesFromNote gathers
 * paths in the form zipFiles accepts.
 */
package com.renvatec.apps.module.note.define;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.format.DateUtils;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.adapter.NoteAdapter;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.widget.GridViewNoteWidget;
import com.renvatec.apps.module.note.widget.ListNoteWidgetProvider;
import com.renvatec.apps.module.note.widget.NoteWidget;
import com.renvatec.apps.module.note.widget.TitleViewNoteWidget;
import com.renvatec.apps.note.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Utility {

	/**
	 * Cache key for the generated id kept by getApplicationIMEI; reads and writes must use the
	 * same key, or a new id is made.
	 */
	private final static String KEY_APPLICATION_IMEI = "KAIMEI";
	
	/**
	 * Purges only categories flagged deleted = 1, and sets no sync flag, unlike the note purge
	 * below.
	 */
	public static void removeAllDeletedCategories() {
		String queryString = "DELETE FROM TableCategory WHERE deleted = 1";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    	db.execSQL(queryString);
    	db.close();
	}
	
	public static void removeAllDeletedNotes() {
		// The flag is set before the rows go, because afterwards the purged notes leave no
		// updated_date that isSyncExportDatabase could count, and the next sync check would miss
		// the deletion.
		if (countPermanentlyDeletedNotes() > 0) {
			CacheData.addKey(DatabaseHelper.context, "KEY_FORCE_SYNC", "yes");
		}
		
		String queryString = "DELETE FROM TableNote WHERE deleted = 2";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
    	db.execSQL(queryString);
    	db.close();
	}
	
	/**
	 * The correlated subquery adds a column named count to each category: the number of its notes
	 * with deleted = 0. Only categories with deleted = 0 are returned.
	 */
	public static List<TableCategory> getCategoryList() {
		List<TableCategory> categoryList = new ArrayList<TableCategory>();
		
		String queryString = "SELECT "
			+"TableCategory.*, "
			+"(SELECT COUNT(TableNote.note_id) as count FROM "
			+"TableNote WHERE TableNote.category_id == "
			+"TableCategory.category_id AND TableNote.deleted = 0"
			+") as count FROM TableCategory WHERE TableCategory.deleted = 0";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	try {
        	if (c.moveToFirst()) {
            	do {
            		TableCategory tableCategory = TableCategory.readTableCategory(c);
            		categoryList.add(tableCategory);
            	} while (c.moveToNext());
            }
        } catch(Exception e){
        }

    	c.close();
    	db.close();

		return categoryList;
    }
	
	/**
	 * Returns every category row whatever its deleted flag, unlike getCategoryList, and adds no
	 * count column.
	 */
	public static List<TableCategory> getAllCategories() {
		List<TableCategory> categoryList = new ArrayList<TableCategory>();
		
		String queryString = "SELECT * FROM TableCategory";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	if (c.moveToFirst()) {
        	do {
        		TableCategory tableCategory = TableCategory.readTableCategory(c);
        		categoryList.add(tableCategory);
        	} while (c.moveToNext());
        }

    	c.close();
    	db.close();

		return categoryList;
	}
	
	/**
	 * Only notes with deleted = 0, newest updated_date first.
	 */
	public static List<TableNote> getNoteList() {
		List<TableNote> noteList = new ArrayList<TableNote>();
		
		String queryString = "SELECT * FROM TableNote WHERE deleted = 0";
		queryString += " ORDER BY updated_date DESC";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	if (c.moveToFirst()) {
        	do {
        		TableNote tableNote = TableNote.readTableNote(c);
        		noteList.add(tableNote);
        	} while (c.moveToNext());
        }

    	c.close();
    	db.close();

		return noteList;
    }
	
	/**
	 * Returns true at once, and clears the flag, when KEY_FORCE_SYNC is set; otherwise true only
	 * when at least one note of any deleted value has updated_date after fromDateTime. Example:
	 * fromDateTime 1000 and one note updated at 1500 gives count 1 and true.
	 */
	public static boolean isSyncExportDatabase(long fromDateTime) {
		String valuesString = CacheData.getValuesByKey(DatabaseHelper.context, "KEY_FORCE_SYNC");
		if (CheckValidate.isNotEmpty(valuesString)) {
			// Deleting the key makes the forced result one-shot: a second call falls through to
			// the count.
			CacheData.deleteKey(DatabaseHelper.context, "KEY_FORCE_SYNC");
			return true;
		}
		
		boolean result = true;
		int count = 0;
		String queryString = "SELECT COUNT(note_id) as count FROM TableNote"
			+" WHERE updated_date > "+fromDateTime;
		
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);

    	try {
    		if (c.moveToFirst()) {
    			count = c.getInt(c.getColumnIndex("count"));
    			Debug.d(Utility.class.getName(), "SyncActivity - count = "+count);
            }
        } catch(Exception e){
        	count = 0;
        }

    	c.close();
    	db.close();
    	
    	if (count <= 0) {
			result = false;
		}
    	
    	return result;
	}
	
	/**
	 * Counts rows with deleted = 2, the same rows removeAllDeletedNotes purges; read errors give
	 * 0.
	 */
	public static int countPermanentlyDeletedNotes() {
		
		String queryString = "SELECT COUNT(note_id) as count FROM TableNote"
				+" WHERE deleted = 2";
		int count = 0;
		
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);

    	try {
    		if (c.moveToFirst()) {
    			count = c.getInt(c.getColumnIndex("count"));
    			Debug.d(Utility.class.getName(), "SyncActivity - count = "+count);
            }
        } catch(Exception e){
        	count = 0;
        }

    	c.close();
    	db.close();

		return count;
	}
	
	/**
	 * Every note row in table order, whatever its deleted flag.
	 */
	public static List<TableNote> getAllNotes() {
		List<TableNote> noteList = new ArrayList<TableNote>();
		
		String queryString = "SELECT * FROM TableNote";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	if (c.moveToFirst()) {
        	do {
        		TableNote tableNote = TableNote.readTableNote(c);
        		noteList.add(tableNote);
        	} while (c.moveToNext());
        }

    	c.close();
    	db.close();

		return noteList;
    }
	
	/**
	 * Notes flagged 0 or 1, newest updated_date first; rows flagged 2 are left out.
	 */
	public static List<TableNote> getAvailableNoteList() {
		List<TableNote> noteList = new ArrayList<TableNote>();
		
		String queryString = "SELECT * FROM TableNote"
			+" WHERE deleted = 0 OR deleted = 1";
		queryString += " ORDER BY updated_date DESC";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	if (c.moveToFirst()) {
        	do {
        		TableNote tableNote = TableNote.readTableNote(c);
        		noteList.add(tableNote);
        	} while (c.moveToNext());
        }

    	c.close();
    	db.close();

		return noteList;
    }
	
	/**
	 * Unchecked live notes whose reminder has passed; reminder_date 0 means no reminder and is
	 * excluded by the first condition. Latest passed reminder comes first.
	 */
	public static List<TableNote> getOverdueNoteList() {
		List<TableNote> noteList = new ArrayList<TableNote>();
		
		String queryString = "SELECT * FROM TableNote WHERE deleted = 0";
		queryString += " AND reminder_date > 0"
				+" AND reminder_date < "+System.currentTimeMillis();
		queryString += " AND is_checked = 0";
		queryString += " ORDER BY reminder_date DESC";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	if (c.moveToFirst()) {
        	do {
        		TableNote tableNote = TableNote.readTableNote(c);
        		noteList.add(tableNote);
        	} while (c.moveToNext());
        }

    	c.close();
    	db.close();

		return noteList;
    }
	
	public static List<TableNote> getTodayNoteList() {
		// delta is the time since local midnight from the Date getters, without the millisecond
		// part. Example: at 14:30:15, delta = (14*3600 + 30*60 + 15) * 1000 = 52,215,000 ms, so
		// startTime is local midnight and endTime the next midnight.
		Date date = new Date();
		long delta = (	(date.getHours()*60*60) 
				+ (date.getMinutes()*60) 
				+ (date.getSeconds())) * 1000;
		long startTime = System.currentTimeMillis() - delta;
		long endTime = startTime + DateUtils.DAY_IN_MILLIS;
		
		List<TableNote> noteList = new ArrayList<TableNote>();
		
		String queryString = "SELECT * FROM TableNote WHERE deleted = 0";
		// The lower bound is now, not startTime, so reminders already passed today belong to
		// getOverdueNoteList instead; the window runs from now up to endTime.
		queryString += " AND reminder_date > 0"
				+" AND reminder_date >= "+System.currentTimeMillis();
		queryString += " AND reminder_date < "+endTime;
		queryString += " ORDER BY reminder_date ASC";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	if (c.moveToFirst()) {
        	do {
        		TableNote tableNote = TableNote.readTableNote(c);
        		noteList.add(tableNote);
        	} while (c.moveToNext());
        }

    	c.close();
    	db.close();

		return noteList;
    }
	
	/**
	 * Same midnight arithmetic as getTodayNoteList; the window is [endTime, endTime + one day),
	 * the whole next local day.
	 */
	public static List<TableNote> getTomorrowNoteList() {
		Date date = new Date();
		long delta = (	(date.getHours()*60*60) 
				+ (date.getMinutes()*60) 
				+ (date.getSeconds())) * 1000;
		long startTime = System.currentTimeMillis() - delta;
		long endTime = startTime + DateUtils.DAY_IN_MILLIS;
		long tomorrowTime = endTime + DateUtils.DAY_IN_MILLIS;
		
		List<TableNote> noteList = new ArrayList<TableNote>();
		
		String queryString = "SELECT * FROM TableNote WHERE deleted = 0";
		queryString += " AND reminder_date > 0"
				+" AND reminder_date >= "+endTime;
		queryString += " AND reminder_date < "+tomorrowTime;
		queryString += " ORDER BY reminder_date ASC";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	if (c.moveToFirst()) {
        	do {
        		TableNote tableNote = TableNote.readTableNote(c);
        		noteList.add(tableNote);
        	} while (c.moveToNext());
        }

    	c.close();
    	db.close();

		return noteList;
    }
	
	/**
	 * Reminders from the midnight after tomorrow onward, with no upper bound, so the today,
	 * tomorrow and other lists do not overlap.
	 */
	public static List<TableNote> getOtherNoteList() {
		Date date = new Date();
		long delta = (	(date.getHours()*60*60) 
				+ (date.getMinutes()*60) 
				+ (date.getSeconds())) * 1000;
		long startTime = System.currentTimeMillis() - delta;
		long endTime = startTime + DateUtils.DAY_IN_MILLIS;
		long tommorowTime = endTime + DateUtils.DAY_IN_MILLIS;
		
		List<TableNote> noteList = new ArrayList<TableNote>();
		
		String queryString = "SELECT * FROM TableNote WHERE deleted = 0";
		queryString += " AND reminder_date > 0"
				+" AND reminder_date >= "+tommorowTime;
		queryString += " ORDER BY reminder_date ASC";
    	
    	SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    	Cursor c = db.rawQuery(queryString, null);
    	
    	if (c.moveToFirst()) {
        	do {
        		TableNote tableNote = TableNote.readTableNote(c);
        		noteList.add(tableNote);
        	} while (c.moveToNext());
        }

    	c.close();
    	db.close();

		return noteList;
    }
	
	public static List<String> getFilesFromNote(TableNote tableNote) {
		List<NoteElement> list = getObjectsFromJsonString(tableNote.getContent());
		return getFilesFromNoteElements(list, tableNote.getRecords());
	}
	
	/**
	 * Elements of type photo or more carry a file path in their content; strRecords holds further
	 * paths separated by semicolons. Example: strRecords "a.3gp;b.3gp" adds two entries after the
	 * photo paths.
	 */
	public static List<String> getFilesFromNoteElements(List<NoteElement> list, String strRecords) {
		List<String> files = new ArrayList<String>();
		
		for (NoteElement element : list) {
			if (element.getType().equals("photo") || element.getType().equals("more")) {
				files.add(element.getContent());
			}
		}
		
		if (CheckValidate.isNotEmpty(strRecords)) {
			String[] records = strRecords.split(";");
			for (int i = 0; i < records.length; i++) {
				files.add(records[i]);
			}
		}

		return files;
	}
	
	/**
	 * Builds a new list, arr1 items then arr2 items, leaving both inputs unchanged.
	 */
	public static List<String> join(List<String> arr1, List<String> arr2) {
		List<String> files = new ArrayList<String>();
		int i = 0;
		for (i = 0; i < arr1.size(); i++) {
			files.add(arr1.get(i));
		}
		for (i = 0; i < arr2.size(); i++) {
			files.add(arr2.get(i));
		}
		
		return files;
	}
	
	/**
	 * For each list item in order, it first returns the item when value contains it, then returns
	 * value when the item contains value; null means no match. Example: list ["a.jpg"] and value
	 * "/notes/a.jpg" returns "a.jpg". An empty item matches any non-empty value, because every
	 * string contains "".
	 */
	public static String contain(List<String> list, String value) {
		for (String s : list) {
			if (CheckValidate.isNotEmpty(value)) {
				if (value.contains(s)) {
					return s;
				}
			}
			if (CheckValidate.isNotEmpty(s)) {
				if (s.contains(value)) {
					return value;
				}
			}
		}
		return null;
	}
	
	/**
	 * Expects a JSON array of objects, each with content, type and index. Empty input gives an
	 * empty list; a parse error is logged and keeps the elements read before it, which are still
	 * sorted.
	 */
	public static List<NoteElement> getObjectsFromJsonString(String data) {
		List<NoteElement> datalist = new ArrayList<NoteElement>();
		
		try {
			if (CheckValidate.isEmpty(data)) {
				return datalist;
			}
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				NoteElement noteElement = new NoteElement(null, object.getString("content"), object.getString("type"), object.getInt("index"));
				datalist.add(noteElement);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sortList(datalist, true);

		return datalist;
	}
	
	/**
	 * The comparator returns 1 when the first index is at least the second, else -1, so ascending
	 * puts lower index first. Example: indices 2 and 0 give compare(2, 0) = 1, placing 0 before 2.
	 */
	private static void sortList(List<NoteElement> list, final boolean ascending) {
		Collections.sort(list, new Comparator<NoteElement>() {
			public int compare(NoteElement object1, NoteElement object2) {
				if (ascending) {
					if (object1.getIndex() >= object2.getIndex()) {
						return 1;
					}
				} else {
					if (object1.getIndex() <= object2.getIndex()) {
						return 1;
					}
				}

				return -1;
			}
		});
	}
	
	/**
	 * Builds a preview string of lines each starting with a bullet and ending in a newline; other
	 * element types are skipped.
	 */
	public static String getDisplayContentFromNoteContent(String content) {
		Debug.d(NoteAdapter.class.getName(), content);
		
		List<NoteElement> list = Utility.getObjectsFromJsonString(content);
		String result = "";

		// Only the first three text or checklist lines are shown
		for (int i = 0, count = 0; i < list.size(); i++) {
			if (list.get(i).getType().equals("txt")) {
				result += "● " + list.get(i).getOriginalContent() + "\n";
				if (++count >= 3) break;
			} else if (list.get(i).getType().equals("checklist")) {
				String txt = list.get(i).getOnlyText();
				// The checklist text is itself a JSON object whose content field is shown; if it
				// fails to parse, nothing is added, yet the element still counts toward the limit
				// of three.
				try {
					JSONObject object = new JSONObject(txt);
					result += "● "+object.getString("content") + "\n";
				} catch (Exception e) {}
				if (++count >= 3) break;
			}
		}

		return result;
	}
	
	/**
	 * Tells every placed list widget that its list view data changed so it reloads; below API 11
	 * it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void updateListWidget(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ListNoteWidgetProvider.class));
			// notifyAppWidgetViewDataChanged needs API 11, hence the version check around it.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lnwp_list_view);
		}
	}
	
	/**
	 * For each single-note widget kind (note, grid, title) this tells the collection view to
	 * reload, then broadcasts ACTION_APPWIDGET_UPDATE with that kind's ids so each instance is
	 * redrawn. It does nothing below API 11.
	 */
	public static void updateWidget(Context context) {
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			for (Class<?> provider : new Class<?>[] { NoteWidget.class, GridViewNoteWidget.class, TitleViewNoteWidget.class }) {
				Intent update = new Intent(context.getApplicationContext(), provider);
				update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				final int[] appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, provider));

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, android.R.id.list);
				}

				update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
				context.sendBroadcast(update);
			}
		}
	}
	
	/**
	 * Made once and then kept in the cache: a random number from 0 to 999, an underscore, then the
	 * current time in milliseconds. Example: a random value of 347 gives "347_" followed by the
	 * millisecond count. Later calls return the stored value.
	 */
	public static String getApplicationIMEI(Context context) {
		String imei = CacheData.getValuesByKey(context, KEY_APPLICATION_IMEI);
		if (CheckValidate.isEmpty(imei)) {
			imei = String.valueOf(System.currentTimeMillis());
			int ran = (int) (Math.random() * 1000);
			imei = String.valueOf(ran) + "_" + imei;
			CacheData.addKey(context, KEY_APPLICATION_IMEI, imei);
		}
		
		return imei;
	}
	
	/**
	 * Returns v1 + v2 when both are non-empty, v1 when only v2 is empty, and v2 unchanged, which
	 * may be null, when v1 is empty.
	 */
	public static String concat(String v1, String v2) {
		if (!CheckValidate.isEmpty(v1)) {
			if (CheckValidate.isEmpty(v2)) {
				v2 = v1;
			} else {
				v2 = v1 + v2;
			}
		}
		
		return v2;
	}
	
	/**
	 * Paths may be absolute under the base folder or relative to it. Entries are named by file
	 * name only, so two files with the same name give a duplicate entry. ZipOutputStream rejects
	 * that with a ZipException, which ends the loop; any IOException is logged and thrown on, with
	 * the streams closed.
	 */
	public static void zipFiles(List<String> files, String outZipPath) throws IOException {
		FileInputStream fis = null;
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outZipPath))) {
			String basePath = FileLocalUtil.getBaseFolderPath();
			
			for (int i = 0; i < files.size(); i++) {
				Debug.d(NoteModule.class.getName(), "Adding file: "+files.get(i));
				File file;
				// A path already starting with the base folder is used as is; any other is
				// appended to basePath by plain concatenation.
				if (files.get(i).startsWith(basePath)) {
					file = new File(files.get(i));
				} else {
					file = new File(basePath+files.get(i));
				}
				
				// Each file is copied in chunks of up to 1024 bytes; read returns -1 at end of
				// file, which ends the loop.
				byte[] buffer = new byte[1024];
				fis = new FileInputStream(file);
				
				zos.putNextEntry(new ZipEntry(FileLocalUtil.getFileName(files.get(i))));
	 
				int length;
	 
				while ((length = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, length);
				}
	 
				zos.closeEntry();
				// Closing here frees each file before the next one opens; the finally block only
				// matters when an exception left the last stream open.
				fis.close();
			}

		} catch (IOException ioe) {
			Debug.e("", ioe.getMessage());
			throw ioe;
		} finally {
			// A second close on a stream already closed in the loop has no effect.
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	/**
	 * location is joined to entry names by plain concatenation, so it must end with a path
	 * separator. Existing files are overwritten. Any exception ends extraction, leaves the files
	 * already written and is thrown on.
	 */
	public static void unZipFile(String zipFile, String location) throws IOException {
		try {
			File f = new File(location);
			if(!f.isDirectory()) {
				f.mkdirs();
			}
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try {
				// The canonical base path resolves links and .. parts, so the prefix test below
				// compares real locations.
				String basePath = f.getCanonicalPath();

				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					String path = location + ze.getName();

					// Skip entries that would be written outside the target folder; the separator
					// keeps a sibling folder sharing the name prefix out.
					if (!new File(path).getCanonicalPath().startsWith(basePath + File.separator)) {
						continue;
					}

					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if(!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					}
					else {
						FileOutputStream fout = new FileOutputStream(path, false);
						try
						{             
							// Copies the entry one byte at a time until read returns -1 at the end
							// of the current entry.
							for (int c = zin.read(); c != -1; c = zin.read()) {
								fout.write(c);
							}
							
							// closeEntry moves the stream past the entry before the next
							// getNextEntry; fout is closed in finally even when the copy fails.
							zin.closeEntry(); 
						}
						finally {
							fout.close(); 
						}                
					}
				}
			}
			finally {
				zin.close(); 
			}
		}
		catch (IOException e) {
			// The import reports a backup that could not be read whole.
			throw e;
		}
	}
	
}
