/*
 * Routes note-module requests by request code. It attaches and refreshes cached category, note,
 * to-do and other views, opens the note editor, and runs export, import, sync and clean-up jobs on
 * the local note data. Export writes every category and note as base64 strings into a JSON file
 * named by DATABASE_IMPORT_EXPORT_FILE_NAME and zips it with the application files. Import reads
 * that file back, merges categories by hash key first, remaps each note's category id through the
 * resulting id list, renames clashing attachments with an IMP_ prefix and then merges the notes.
 * The noteModel field is replaced on each onCreate call and is later read by the import, export
 * and toast helpers, so they act on the request being handled.
 */
package com.renvatec.apps.module.note;

import android.content.Intent;
import android.widget.Toast;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.data.NoteElement;
import com.renvatec.apps.module.note.database.DatabaseHelper;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Constant;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.module.note.model.CategoryModel;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.module.note.view.CategoryView;
import com.renvatec.apps.module.note.view.NoteView;
import com.renvatec.apps.module.note.view.OtherView;
import com.renvatec.apps.module.note.view.TodoListView;
import com.renvatec.apps.note.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteModule extends BaseMod {
	/**
	 * Set only by REQUEST_SHOW_NOTE_LIST and holds the model of the last note-list request, while
	 * noteModel below is replaced on every call.
	 */
	private NoteModel mNoteModel;
	private NoteModel noteModel;
	/**
	 * Views are created on their first request and reused afterwards; later requests such as
	 * reload, delete or merge do nothing while the matching view is still null.
	 */
	private CategoryView categoryView;
	private NoteView noteView;
	private TodoListView todoListView;
	private OtherView other;
	/**
	 * Name of the JSON data file inside exports and in the base folder; importData also uses it to
	 * tell a bare data-file path from a zip path.
	 */
	public static final String DATABASE_IMPORT_EXPORT_FILE_NAME = "note_everything.db";

	public NoteModule(String modName) {
		super(modName);
	}

	@Override
	protected void onCreate(BaseModel baseModel) {
		// Stored before dispatch because importData, export and showToast read this field instead
		// of taking the model as a parameter.
		this.noteModel = (NoteModel) baseModel;
		switch (this.noteModel.getRequestCode()) {
		case NoteModel.REQUEST_SHOW_CATEGORIES:
			if (categoryView == null) {
				categoryView = new CategoryView(noteModel.getActivity());
			}
			categoryView.addParent(noteModel.getContainerLayout());
			CategoryModel categoryModel = categoryView.getCategoryModelFirst();
			// The first category is passed on only when it has a name, so an empty category list
			// produces no uniqueCast.
			if (CheckValidate.isNotEmpty(categoryModel.getCategoryName())) {
				uniqueCast(categoryModel);
			}

			break;
		case NoteModel.REQUEST_SHOW_NOTE_LIST:
			mNoteModel = (NoteModel) baseModel;
			// -102 is the to-do list category
			if (mNoteModel.getCategoryId() == Constant.ID_TODO) {
				if (noteView != null) {
					noteView.removeParent();
				}
				if (todoListView == null) {
					todoListView = new TodoListView(
							mNoteModel.getActivity());
				}

				todoListView.addParent(noteModel.getContainerLayout());
				todoListView.loadReminders();
			} else {
				if (todoListView != null) {
					todoListView.removeParent();
				}
				// The note view must match the cached KEY_VIEW mode: when the value is "vgv" a
				// non-grid view is discarded, otherwise a grid view is discarded, and the null
				// check below then builds a fresh one.
				String value = CacheData.getValuesByKey(
						baseModel.getActivity(), "KEY_VIEW");
				// recreate the note view when the stored view mode differs
				if ("vgv".equals(value)) {
					if (noteView != null && !noteView.isShowGridView()) {
						noteView.removeParent();
						noteView = null;
					}
				} else {
					if (noteView != null && noteView.isShowGridView()) {
						noteView.removeParent();
						noteView = null;
					}
				}

				if (noteView == null) {
					noteView = new NoteView(noteModel.getActivity());
				}

				noteView.addParent(noteModel.getContainerLayout());
				noteView.setInvokedByWidget(noteModel.isInvokedByWidget());
				noteView.loadNotes(noteModel.getCategoryId(),
						noteModel.getSearchText());
			}

			break;
		case NoteModel.REQUEST_ADD_NEW_NOTE:
		case NoteModel.REQUEST_MODIFIED_NOTE:
			// Add and modify share the editor; the note id and category id are passed as the "kni"
			// and "kci" extras.
			Intent intent = new Intent(noteModel.getActivity(),
					NoteEditorActivity.class);
			intent.putExtra("kni", noteModel.getNoteId());
			intent.putExtra("kci", noteModel.getCategoryId());
			noteModel.getActivity().startActivity(intent);

			break;
		case NoteModel.REQUEST_SHOW_OTHER:
			if (other == null) {
				other = new OtherView(noteModel.getActivity());
			}
			other.addParent(noteModel.getContainerLayout());

			break;
		case NoteModel.REQUEST_CLEAR_UP_MEMORY:
			// Clean-up requests report back by passing the same model to uniqueCast once the work
			// is done.
			clearUpMemory();
			uniqueCast(baseModel);
			break;

		case NoteModel.REQUEST_CLEAR_UP_DATABASE:
			clearUpDatabase();
			uniqueCast(baseModel);
			break;
		case NoteModel.REQUEST_EXPORT_MEMORY:
		case NoteModel.REQUEST_EXPORT_GOOGLE_DRIVER:
			// Deleted rows are purged before unreferenced files are removed, and both happen
			// before zipping, so the export runs on the data left after both clean-ups; an empty
			// path is what the caller receives when export fails.
			clearUpDatabase();
			clearUpMemory();

			noteModel.setZipFilePath(export());
			uniqueCast(noteModel);
			break;
		case NoteModel.REQUEST_IMPORT_MEMORY:
		case NoteModel.REQUEST_IMPORT_GOOGLE_DRIVER: {
			// Before the merge, the current data is zipped once more; for an import request export
			// picks the temp folder, and the returned path is not kept. Clean-up runs only after
			// the merge.
			export();
			this.importData();
			clearUpDatabase();
			clearUpMemory();

			uniqueCast(noteModel);
			break;
		}
		case NoteModel.REQUEST_RELOAD_MODULE: {
			// Notes changed: placed widgets show the change too.
			Utility.updateWidget(DatabaseHelper.context);
			Utility.updateListWidget(DatabaseHelper.context);
			if (categoryView != null
					&& categoryView.getActivity() != null) {
				// Each refresh is posted to the UI thread of its own view's activity, and only for
				// views that already exist.
				categoryView.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						categoryView.initializeCategories();
					}
				});
			}

			if (noteView != null && noteView.getActivity() != null) {
				noteView.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						noteView.reloadNotes();
					}
				});
			}
		}
		break;
		case NoteModel.REQUEST_DELETE_NOTES: {
			if (noteView != null) {
				noteView.deleteSelectedNotes();
			}

			break;
		}
		case NoteModel.REQUEST_RELOAD_CATEGORY: {
			if (categoryView != null) {
				categoryView.initializeCategories();
			}

			break;
		}
		case NoteModel.REQUEST_RESET_LONG_PRESS_ITEMS: {
			if (noteView != null) {
				noteView.resetAllLongPressedItem();
			}
			break;
		}
		case NoteModel.REQUEST_CLEAR_ALL: {
			clearUpDatabase();
			clearUpMemory();
			uniqueCast(baseModel);
			break;
		}
		case NoteModel.REQUEST_EXPORT_SYNC: {
			clearUpMemory();
			try {
				// Passing true lets exportDataBase skip writing when a stored sync date is present
				// and Utility.isSyncExportDatabase rejects it.
				exportDataBase(true);
			} catch (IOException e) {
				// The sync export answers as before: its model has no field for a failure.
			}
			uniqueCast(noteModel);
			break;
		}
		case NoteModel.REQUEST_IMPORT_SYNC: {
			importSyncDataBase();
			uniqueCast(baseModel);
			break;
		}
		case NoteModel.REQUEST_MERGE_NOTE: {
			if (noteView != null) {
				noteModel = (NoteModel) baseModel;
				noteView.mergeNotes(noteModel.isDeleteNotesAfterMerge());
			}
			break;
		}
		case NoteModel.REQUEST_ORIENTATION_CHANGED: {
			if (noteView != null) {
				noteView.onConfigurationChanged();
			}
			break;
		}
		case NoteModel.REQUEST_SHOW_NOTES: {
			// Resets the category view and sends the first named category again; both views must
			// exist for anything to happen.
			if (noteView != null && categoryView != null) {
				CategoryModel firstCategoryModel = categoryView
						.getCategoryModelFirst();
				if (CheckValidate.isNotEmpty(firstCategoryModel.getCategoryName())) {
					categoryView.resetDefault();
					uniqueCast(firstCategoryModel);
				}
			}

			break;
		}
		case NoteModel.REQUEST_SELECT_ALL: {
			if (noteView != null) {
				noteView.requestSelectAll();
			}

			break;
		}
		default:
		}
	}

	/**
	 * Merges the sync database file from the base folder into the local data. It returns silently
	 * when that file is absent, shows a failure toast when the merge stops partway, always keeps
	 * the later change for existing notes and copies no attachments.
	 */
	private void importSyncDataBase() {
		// The sync file is read directly from the base folder, with no unzip step.
		String database = FileLocalUtil.getBaseFolderPath()
				+ NoteModule.DATABASE_IMPORT_EXPORT_FILE_NAME;

		File file = new File(database);
		if (!file.exists() || !file.isFile()) {
			return;
		}

		try {

			String content = FileLocalUtil.getContentFromFile(database);

			Debug.d(NoteModule.class.getName(), "content = " + content.length());
			// create a JSONObject from the JSON data
			JSONObject object = new JSONObject(content);

			// fetch the category and note arrays
			JSONArray catArr = object
					.getJSONArray("category");
			JSONArray noteArr = object.getJSONArray("note");

			/*
			 * parse array categories to list categories
			 */
			List<TableCategory> categories = new ArrayList<TableCategory>();
			List<Integer> newCategoryIds = new ArrayList<Integer>();
			// Entries that fail base64 decoding come back null and are dropped, so categories can
			// be shorter than catArr.
			for (int i = 0; i < catArr.length(); i++) {
				Object c = catArr.get(i);
				TableCategory tableCategory = TableCategory
						.convertBase64ToTableCategory(c.toString());
				if (tableCategory != null) {
					categories.add(tableCategory);
				}
				Debug.d(NoteModule.class.getName(), "category + count");
			}
			Debug.d(NoteModule.class.getName(),
					"categories.length = " + categories.size());
			/*
			 * parse array notes to list notes
			 */
			List<TableNote> notes = new ArrayList<TableNote>();
			for (int i = 0; i < noteArr.length(); i++) {
				Object n = noteArr.get(i);
				TableNote tableNote = TableNote.convertBase64ToTableNote(n
						.toString());
				if (tableNote != null) {
					notes.add(tableNote);
				}
			}
			Debug.d(NoteModule.class.getName(), "notes.length = " + notes.size());
			// Each iteration appends exactly one id to newCategoryIds in every branch, keeping it
			// index-aligned with categories for getNewCategoryId.
			for (int i = 0; i < categories.size(); i++) {
				String hash_key = categories.get(i).getHash_key();
				Debug.d(NoteModule.class.getName(),
						"newTableCategory ...hash_key = " + hash_key);
				if (CheckValidate.isNotEmpty(hash_key)) {
					TableCategory tableCategory = TableCategory.find(hash_key);
					if (tableCategory != null
							&& CheckValidate.isNotEmpty(tableCategory.getName())) {
						newCategoryIds.add(tableCategory.getCategory_id());
						// A deletion on either side wins: the existing row is marked deleted and
						// saved. Otherwise differing names are combined with Utility.concat.
						if (tableCategory.getDeleted() == TableCategory.STATUS_DELETED
								|| categories.get(i).getDeleted() == TableCategory.STATUS_DELETED) {
							tableCategory.setDeleted(TableCategory.STATUS_DELETED);
							tableCategory.updateAt();
							tableCategory.save();
						} else {
							Debug.d(NoteModule.class.getName(),
									"newTableCategory ...AAA = " + hash_key);
							if (CheckValidate.isNotEmpty(tableCategory.getName())
									&& !tableCategory.getName().equals(
											categories.get(i).getName())) {
								tableCategory.setName(Utility.concat(
										tableCategory.getName(),
										categories.get(i).getName()));
								tableCategory.updateAt();
								tableCategory.save();
							}
						}
					} else {
						// The file's id is reset to 0 for the save, and the stored row is looked
						// up again by hash key to learn the id it was saved under. The old id is
						// then put back on the in-memory object so notes that still refer to it
						// can be matched.
						int oldCatId = categories.get(i).getCategory_id();
						// not exist this hashId in database
						// insert new category
						categories.get(i).setCategory_id(0);
						categories.get(i).updateAt();
						categories.get(i).save();
						TableCategory newTableCategory = TableCategory
								.find(categories.get(i).getHash_key());
						if (newTableCategory != null) {
							Debug.d(NoteModule.class.getName(),
									"before = " + oldCatId + "; after = "
											+ newTableCategory.getCategory_id());
						} else {
							Debug.d(NoteModule.class.getName(),
									"newTableCategory ...");
						}
						newCategoryIds.add(newTableCategory.getCategory_id());
						categories.get(i).setCategory_id(oldCatId);
					}

				} else {
					// error
					newCategoryIds.add(categories.get(i).getCategory_id());
					Debug.d(NoteModule.class.getName(), "data error : "
							+ categories.get(i).toString());
				}
			}
			Debug.d(NoteModule.class.getName(), "import success categories");
			for (int i = 0; i < newCategoryIds.size(); i++) {
				Debug.d(NoteModule.class.getName(),
						"newCatId = "
								+ String.valueOf(newCategoryIds.get(i)));
			}
			// Rewrites each note's category id from the file's numbering to the local one. For
			// example, with file ids [5, 9] and newCategoryIds [12, 3], a note in 9 moves to 3 and
			// a note in 7 falls back to Constant.ID_NOTES.
			for (int i = 0; i < notes.size(); i++) {
				int newCategoryId = getNewCategoryId(categories,
						newCategoryIds, notes.get(i).getCategory_id());
				Debug.d(NoteModule.class.getName(),
						"oldCatId = " + notes.get(i).getCategory_id()
								+ "; newCatId = " + newCategoryId);
				notes.get(i).setCategory_id(newCategoryId);
			}
			Debug.d(NoteModule.class.getName(),
					"fixed success category_id of notes");
			// category was fixed category_id

			// 2. notes
			for (int i = 0; i < notes.size(); i++) {
				TableNote importedNote = notes.get(i);
				String hash_key = importedNote.getHash_key();
				if (CheckValidate.isNotEmpty(hash_key)) {
					// find or update
					TableNote tableNote = TableNote.find(hash_key);
					// An existing note with a non-empty hash key is always updated through
					// latestUpdatedDate, whatever the import type; otherwise the decoded note is
					// inserted with id 0.
					if (tableNote != null
							&& CheckValidate.isNotEmpty(tableNote.getHash_key())) {
						// update latest changed date
						tableNote.latestUpdatedDate(importedNote);
						tableNote.save();
					} else {
						importedNote
								.setNote_id(0);
						importedNote.save();
					}
				} else {
					// error
					Debug.d(NoteModule.class.getName(),
							"data error : " + importedNote.toString());
				}
			}

		} catch (Exception e) {
			showToast(R.string.msg_import_failed);
		}
	}

	/**
	 * Imports categories, notes and attachments from a zip or a database file at the model's zip
	 * path, merging by hash key according to the imported type. Any failure ends the import in the
	 * catch with a failure toast and clears the model's zip path, leaving whatever was already saved.
	 */
	private void importData() {
		Debug.d(NoteModule.class.getName(), "requestCode = "
				+ noteModel.getRequestCode());
		try {

			String zipFilePath = noteModel.getZipFilePath();

			/*
			 * unzip to folder temp
			 */
			String tempFolderPath = "";
			// A path that contains the data file name is taken as an already-extracted folder, so
			// "/x/note_everything.db" gives "/x/". Any other path is unzipped into a newly
			// generated folder.
			if (!zipFilePath.contains(DATABASE_IMPORT_EXPORT_FILE_NAME)) {
				showToast(R.string.msg_unzip);
				tempFolderPath = FileLocalUtil.generateUnzipFolderPath();
				Debug.d(NoteModule.class.getName(), "zipFilePath = "
						+ zipFilePath);
				Debug.d(NoteModule.class.getName(), "tempFolderPath = "
						+ tempFolderPath);
				Utility.unZipFile(zipFilePath, tempFolderPath);
			} else {
				tempFolderPath = zipFilePath.replace(
						DATABASE_IMPORT_EXPORT_FILE_NAME, "");
			}

			/*
			 * read the database file from temp folder
			 */
			String database = tempFolderPath + DATABASE_IMPORT_EXPORT_FILE_NAME;
			// Whichever branch ran, the JSON file is read from tempFolderPath, which must end with
			// a separator for this concatenation to name the file.
			String content = FileLocalUtil.getContentFromFile(database);

			Debug.d(NoteModule.class.getName(), "content = " + content.length());
			// create a JSONObject from the JSON data
			JSONObject object = new JSONObject(content);

			// fetch the category and note arrays
			JSONArray catArr = object
					.getJSONArray("category");
			JSONArray noteArr = object.getJSONArray("note");

			/*
			 * parse array categories to list categories
			 */
			List<TableCategory> categories = new ArrayList<TableCategory>();
			List<Integer> newCategoryIds = new ArrayList<Integer>();
			for (int i = 0; i < catArr.length(); i++) {
				Object c = catArr.get(i);
				TableCategory tableCategory = TableCategory
						.convertBase64ToTableCategory(c.toString());
				if (tableCategory != null) {
					categories.add(tableCategory);
				}
				Debug.d(NoteModule.class.getName(), "category + count");
			}
			Debug.d(NoteModule.class.getName(),
					"categories.length = " + categories.size());
			/*
			 * parse array notes to list notes
			 */
			List<TableNote> notes = new ArrayList<TableNote>();
			for (int i = 0; i < noteArr.length(); i++) {
				Object n = noteArr.get(i);
				TableNote tableNote = TableNote.convertBase64ToTableNote(n
						.toString());
				if (tableNote != null) {
					notes.add(tableNote);
				}
			}
			Debug.d(NoteModule.class.getName(), "notes.length = " + notes.size());

			// 1. category
			// assume that data have been right format
			for (int i = 0; i < categories.size(); i++) {
				String hash_key = categories.get(i).getHash_key();
				Debug.d(NoteModule.class.getName(),
						"newTableCategory ...hash_key = " + hash_key);
				if (CheckValidate.isNotEmpty(hash_key)) {
					// find or update
					TableCategory tableCategory = TableCategory.find(hash_key);
					if (tableCategory != null
							&& CheckValidate.isNotEmpty(tableCategory.getName())) {
						newCategoryIds.add(tableCategory.getCategory_id());
						Debug.d(NoteModule.class.getName(),
								"newTableCategory ...AAA = " + hash_key);
						// exist this hashId in database
						// update category

						// Only modify category when the category name was
						// different
						if (CheckValidate.isNotEmpty(tableCategory.getName())
								&& !tableCategory.getName().equals(
										categories.get(i).getName())) {
							// override category name in database
							switch (noteModel.getImportedType()) {
							case NoteModel.TYPE_IMPORT_JOIN:
								tableCategory.setName(Utility.concat(
										tableCategory.getName(), categories
												.get(i).getName()));
								break;
							case NoteModel.TYPE_IMPORT_LATEST_UPDATED_RECORD:
								tableCategory.setName(Utility.concat(
										tableCategory.getName(), categories
												.get(i).getName()));
								break;
							case NoteModel.TYPE_IMPORT_FROM_IMPORTED_FILE:
								tableCategory.setName(categories.get(i)
										.getName());
								break;
							}
							Debug.d(NoteModule.class.getName(),
									"newTableCategory ...XXX");
							tableCategory.updateAt();
							tableCategory.save();
						}

					} else {
						int oldCatId = categories.get(i).getCategory_id();
						// not exist this hashId in database
						// insert new category
						categories.get(i).setCategory_id(0);
						categories.get(i).updateAt();
						categories.get(i).save();
						TableCategory newTableCategory = TableCategory
								.find(categories.get(i).getHash_key());
						if (newTableCategory != null) {
							Debug.d(NoteModule.class.getName(),
									"before = " + oldCatId + "; after = "
											+ newTableCategory.getCategory_id());
						} else {
							Debug.d(NoteModule.class.getName(),
									"newTableCategory ...");
						}
						newCategoryIds.add(newTableCategory.getCategory_id());
						categories.get(i).setCategory_id(oldCatId);
					}

				} else {
					// error
					newCategoryIds.add(categories.get(i).getCategory_id());
					Debug.d(NoteModule.class.getName(), "data error : "
							+ categories.get(i).toString());
				}
			}

			Debug.d(NoteModule.class.getName(),
					"import success categories");
			for (int i = 0; i < newCategoryIds.size(); i++) {
				Debug.d(NoteModule.class.getName(),
						"newCatId = "
								+ String.valueOf(newCategoryIds.get(i)));
			}

			for (int i = 0; i < notes.size(); i++) {
				int newCategoryId = getNewCategoryId(categories,
						newCategoryIds, notes.get(i).getCategory_id());
				Debug.d(NoteModule.class.getName(),
						"oldCatId = " + notes.get(i).getCategory_id()
								+ "; newCatId = " + newCategoryId);
				notes.get(i).setCategory_id(newCategoryId);
			}
			Debug.d(NoteModule.class.getName(),
					"fixed success category_id of notes");

			// 2. resolve duplicate of the attach files
			duplicateFileTime = System.currentTimeMillis();
			duplicateFileCount = 0;
			List<String> currentFiles = FileLocalUtil.getApplicationFiles();
			List<String> duplicateFiles = new ArrayList<String>();

			for (TableNote tableNote : notes) {
				// duplicate attach files will be added to duplicateFiles
				// tablenote will update to append prefix of duplicate file
				List<String> list = getDuplicateFiles(tableNote, currentFiles);
				duplicateFiles = Utility.join(duplicateFiles, list);
			}

			Debug.d(NoteModule.class.getName(),
					"fixed duplicate files duplicateFiles.size() = "
							+ duplicateFiles.size());

			// 3. notes
			for (int i = 0; i < notes.size(); i++) {
				TableNote importedNote = notes.get(i);
				String hash_key = importedNote.getHash_key();
				if (CheckValidate.isNotEmpty(hash_key)) {
					// find or update
					TableNote tableNote = TableNote.find(hash_key);
					if (tableNote != null
							&& CheckValidate.isNotEmpty(tableNote.getHash_key())) {
						// override note in database
						switch (noteModel.getImportedType()) {
						case NoteModel.TYPE_IMPORT_JOIN:
							tableNote.join(importedNote);
							tableNote.save();
							break;
						case NoteModel.TYPE_IMPORT_LATEST_UPDATED_RECORD:
							// update latest changed date
							tableNote.latestUpdatedDate(importedNote);
							tableNote.save();
							break;
						case NoteModel.TYPE_IMPORT_FROM_IMPORTED_FILE:
							// override all
							tableNote.clone(importedNote);
							tableNote.save();
							break;
						}

					} else {
						// not exist this hashId in database
						// insert new note
						importedNote.setNote_id(0);
						importedNote.save();
					}

				} else {
					// error
					Debug.d(NoteModule.class.getName(),
							"data error : " + importedNote.toString());
				}
			}

			Debug.d(NoteModule.class.getName(),
					"import success notes");

			// Clashing photos are copied under IMP_ plus duplicateFileTime plus a counter that
			// advances only for names without .3gp. This matches the numbering getDuplicateFiles
			// used when entries come in the same order, while .3gp records just gain the IMP_
			// prefix. For example, with time 1000, clashing a.jpg, b.jpg and r.3gp become
			// IMP_1000.wrap, IMP_1001.wrap and IMP_r.3gp.
			int index = 0;
			for (int i = 0; i < duplicateFiles.size(); i++) {
				String newFileName = PREFIX_DUPLICATE_FILE
						+ String.valueOf(duplicateFileTime + index) + ".wrap";
				if (duplicateFiles.get(i).contains(".3gp")) {
					newFileName = PREFIX_DUPLICATE_FILE + duplicateFiles.get(i);
				} else {
					index++;
				}
				Debug.d(NoteModule.class.getName(),
						tempFolderPath + duplicateFiles.get(i) + "; "
								+ FileLocalUtil.getBaseFolderPath()
								+ newFileName);
				// Source and target are both checked by canonical path: an entry whose name leads
				// outside its folder is skipped, while a failed copy aborts the import through the
				// catch.
				if (!isInsideFolder(tempFolderPath,
						tempFolderPath + duplicateFiles.get(i))
						|| !isInsideFolder(FileLocalUtil.getBaseFolderPath(),
								FileLocalUtil.getBaseFolderPath() + newFileName)) {
					continue;
				}
				if (!FileLocalUtil.copyFile(tempFolderPath + duplicateFiles.get(i),
						FileLocalUtil.getBaseFolderPath() + newFileName)) {
					throw new IOException("copy failed: " + duplicateFiles.get(i));
				}
			}

			// move file to note folder
			List<String> files = FileLocalUtil
					.getFilesFromFolder(tempFolderPath);
			// Every other file in the extracted folder is copied under its own name, except names
			// already handled as duplicates and names that resolve outside either folder.
			for (int i = 0; i < files.size(); i++) {
				/*
				 * copy files that are not duplicated
				 */
				Debug.d(NoteModule.class.getName(),
						"move = " + tempFolderPath + files.get(i));
				if (CheckValidate
						.isEmpty(Utility.contain(duplicateFiles, files.get(i)))
						&& isInsideFolder(tempFolderPath,
								tempFolderPath + files.get(i))
						&& isInsideFolder(FileLocalUtil.getBaseFolderPath(),
								FileLocalUtil.getBaseFolderPath() + files.get(i))) {
					if (!FileLocalUtil.copyFile(tempFolderPath + files.get(i),
							FileLocalUtil.getBaseFolderPath() + files.get(i))) {
						throw new IOException("copy failed: " + files.get(i));
					}
				}

			}

			Debug.d(NoteModule.class.getName(), "finish");
			showToast(R.string.msg_finish);
		} catch (Exception e) {
			// The model goes back without a path, so callers record no import.
			noteModel.setZipFilePath("");
			showToast(R.string.msg_import_failed);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; "/data/tmp/../f"
	 * becomes "/data/f" and fails. The separator is appended so that a sibling such as
	 * "/data/tmpx/f" does not count as inside "/data/tmp".
	 */
	private static boolean isInsideFolder(String folderPath, String filePath)
			throws IOException {
		String folder = new File(folderPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(folder.endsWith(File.separator) ? folder
				: folder + File.separator);
	}

	/**
	 * Shared between importData and getDuplicateFiles: the prefix for renamed attachments, plus
	 * the base time and running counter used for .wrap names.
	 */
	private String PREFIX_DUPLICATE_FILE = "IMP_";
	private long duplicateFileTime = 0;
	private int duplicateFileCount = 0;

	/**
	 * Finds the attachments of one imported note whose names already exist locally, returns them,
	 * and rewrites the note so it points to the new names.
	 */
	public List<String> getDuplicateFiles(TableNote tableNote,
			List<String> currentFiles) {
		List<String> files = new ArrayList<String>();

		/*
		 * change photo path in blocks
		 */
		List<NoteElement> list = Utility
				.getObjectsFromJsonString(tableNote.getContent());
		JSONArray array = new JSONArray();

		String thumbnail = "";
		for (NoteElement element : list) {
			// For a photo whose content Utility.contain finds among the current files, the matched
			// name is recorded. The file name inside the element's original content is then
			// swapped for IMP_ plus base time plus counter plus .wrap.
			if (element.getType().equals("photo")) {
				// if duplicate, new name will be IMP_XXX.wrap
				String result = Utility.contain(currentFiles,
						element.getContent());
				if (CheckValidate.isNotEmpty(result)) {
					files.add(result);
					String oldfilename = FileLocalUtil.getFileName(result);
					String fileRename = String.valueOf(duplicateFileTime
							+ duplicateFileCount++);
					// replace file name
					element.setOriginalContent(element.getOriginalContent()
							.replace(oldfilename,
									PREFIX_DUPLICATE_FILE + fileRename + ".wrap"));

				}
				// The thumbnail becomes the first photo element's content, whether or not that
				// photo clashed.
				if (CheckValidate.isEmpty(thumbnail)) {
					thumbnail = element.getContent();
				}

			}
			array.put(element.getJsonObject());
		}
		// Content and thumbnail are rewritten only when at least one photo clashed; every element,
		// changed or not, is serialized again into the array.
		if (files.size() > 0) {
			tableNote.setThumbnail(thumbnail);
			tableNote.setContent(array.toString(), false);
		}

		if (CheckValidate.isNotEmpty(tableNote.getRecords())) {
			// Records form a semicolon list. Clashing entries gain the IMP_ prefix and the list is
			// rebuilt with single separators, so "a.3gp;b.3gp" with b.3gp present locally becomes
			// "a.3gp;IMP_b.3gp".
			String[] records = tableNote.getRecords().split(";");
			String newRecord = "";
			for (int i = 0; i < records.length; i++) {
				if (CheckValidate.isNotEmpty(Utility.contain(currentFiles,
						records[i]))) {
					files.add(records[i]);
					if (CheckValidate.isNotEmpty(newRecord)) {
						newRecord += ";";
					}
					newRecord += PREFIX_DUPLICATE_FILE + records[i];
				} else {
					if (CheckValidate.isNotEmpty(newRecord)) {
						newRecord += ";";
					}
					newRecord += records[i];
				}
			}
			tableNote.setRecords(newRecord);
		}
		return files;
	}

	/**
	 * Finds the position of catId among the file's category ids and returns the id at the same
	 * position in newCategoryId. The first match wins for repeated ids, and an unknown id falls
	 * back to Constant.ID_NOTES.
	 */
	private int getNewCategoryId(List<TableCategory> categories,
			List<Integer> newCategoryId, int catId) {
		int index = -1;
		for (int i = 0; i < categories.size(); i++) {

			if (categories.get(i).getCategory_id() == catId) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			return newCategoryId.get(index);
		}
		return Constant.ID_NOTES;
	}

	/**
	 * Writes every category and note as base64 strings into the data file, under the "category"
	 * and "note" keys.
	 */
	private void exportDataBase(boolean isSyncFeature) throws IOException {
		try {
			if (isSyncFeature) {
				// A sync date that is not a number throws inside the try and lands in the generic
				// catch, so nothing is written and no error reaches the caller.
				String syncDateStr = CacheData.getValuesByKey(
						DatabaseHelper.context, "KEY_SYNC_DATE");
				if (CheckValidate.isNotEmpty(syncDateStr)) {
					if (!Utility.isSyncExportDatabase(Long.parseLong(syncDateStr))) {
						// don't export database
						return;
					}
				}
			}
			List<TableCategory> categories = Utility.getAllCategories();
			JSONArray catArr = new JSONArray();
			for (TableCategory tableCategory : categories) {
				String value = tableCategory.getCategoryBase64();
				// Entries whose base64 form is empty are left out of the array.
				if (CheckValidate.isNotEmpty(value)) {
					catArr.put(value);
				}
			}

			List<TableNote> notes = Utility.getAllNotes();
			JSONArray noteArr = new JSONArray();
			for (TableNote tableNote : notes) {
				String value = tableNote.getNoteBase64();
				if (CheckValidate.isNotEmpty(value)) {
					noteArr.put(value);
				}
			}

			/*
			 * Do not write the database file to local folder if there are no
			 * notes
			 */
			if (notes.size() == 0) {
				// With no notes nothing is written, even when categories exist, so any earlier
				// file is left as it was.
				return;
			}

			JSONObject object = new JSONObject();
			object.put("category", catArr);
			object.put("note", noteArr);
			FileLocalUtil.saveDataIntoLocalFile(object.toString(), DATABASE_IMPORT_EXPORT_FILE_NAME);
		} catch (IOException e) {
			// A database file that could not be written ends the export that needs it.
			throw e;
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the path of the zip built from the application files, or an empty string on any
	 * failure; the export requests store this on the model.
	 */
	private String export() {
		String result = "";
		try {
			// Write the database file into local folder
			exportDataBase(false);

			List<String> files = FileLocalUtil.getApplicationFiles();
			String zipFilePath = FileLocalUtil.generateZipFileName();

			// Export requests put the archive in the backup folder; any other caller, such as the
			// import path, uses the temp folder.
			if (noteModel.getRequestCode() == NoteModel.REQUEST_EXPORT_GOOGLE_DRIVER
					|| noteModel.getRequestCode() == NoteModel.REQUEST_EXPORT_MEMORY) {
				result = FileLocalUtil.getBaseFolderBackupPath() + zipFilePath;
			} else {
				result = FileLocalUtil.getBaseFolderTempPath() + zipFilePath;
			}

			Utility.zipFiles(files, result);

		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Deletes application files that are not referenced by any available
	 * note.
	 */
	private void clearUpMemory() {
		// Every file referenced by an available note is collected first. An application file is
		// deleted only when Utility.contain does not find its name in that list.
		List<TableNote> noteList = Utility.getAvailableNoteList();
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < noteList.size(); i++) {
			files = Utility.join(files, Utility.getFilesFromNote(noteList.get(i)));
		}

		// files not referenced by an available note will be deleted
		List<String> allfiles = FileLocalUtil.getApplicationFiles();
		int deletedCount = 0;
		for (int i = 0; i < allfiles.size(); i++) {
			String filename = allfiles.get(i);
			if (CheckValidate.isEmpty(Utility.contain(files, filename))) {
				deletedCount++;
				Debug.d(NoteModule.class.getName(),
						"SyncActivity deleted file = " + filename);
				FileLocalUtil.deleteFile(filename);
			}
		}

		Debug.d(NoteModule.class.getName(),
				"SyncActivity total = " + allfiles.size() + "; deletedCount = "
						+ deletedCount);
		return;
	}

	/**
	 * Removes categories and notes that are marked as deleted.
	 */
	private void clearUpDatabase() {
		Utility.removeAllDeletedCategories();
		Utility.removeAllDeletedNotes();
		return;
	}

	/**
	 * Shows the provided message as toast on the screen.
	 * 
	 * @param resId
	 */
	private void showToast(int resId) {
		// Does nothing without a model or an activity. The toast is posted to the UI thread, so
		// callers do not need to be on it.
		if (noteModel != null && noteModel.getActivity() != null) {
			noteModel.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(noteModel.getActivity(), resId,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
	}

	/**
	 * Messages from other modules are ignored.
	 */
	@Override
	public void onReceiver(String modName, BaseModel baseModel) {
	}

}
