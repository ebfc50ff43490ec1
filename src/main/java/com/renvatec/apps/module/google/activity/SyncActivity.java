/*
 * Two-way sync between the app's local files and one Drive folder. After connecting, it asks Drive
 * to sync and lists the folder's children. It downloads remote files that have no local copy, then
 * deletes remote files that still have none, then uploads local files that are missing remotely,
 * and finally finishes. Each step runs in a callback or a worker thread and calls the next step
 * when done. All steps share the list and counter fields, which are reset per pass, and every step
 * stops once isFinishing() is true.
 */
package com.renvatec.apps.module.google.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.note.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SyncActivity extends BaseGoogleDriverActivity implements OnReceiverListener {

	public static final String KEY_SYNC_DATE = "KEY_SYNC_DATE";

	/**
	 * Guards against a second connection starting a parallel sync chain; only finish() clears it.
	 */
	private boolean isListFiles = false;

	/**
	 * Local file names, re-read from FileLocalUtil when listing completes and again before
	 * uploading, so files downloaded in this pass count as present.
	 */
	List<String> currentFiles;
	/**
	 * Remote titles and their DriveIds, kept parallel by index: a title at position i belongs to
	 * the DriveId at position i, so removals must hit both lists at the same index.
	 */
	List<String> filesInAppFolder = new ArrayList<>();
	List<DriveId> filesInAppFolderDriveId = new ArrayList<>();
	List<String> uploadFiles =  new ArrayList<>();
	/**
	 * Download queue, parallel to downloadFiles; both are consumed from the front, one file per
	 * step.
	 */
	List<DriveId> downloadFilesDriveId =  new ArrayList<>();
	List<String> downloadFiles =  new ArrayList<>();
	// Drive files not downloaded this pass; they have no local copy but stay on the drive.
	List<DriveId> failedDownloadFilesDriveId = new ArrayList<>();

	/**
	 * Size of the upload queue when it was built; uploadFileToGoogleDrive stops once failures
	 * reach this count.
	 */
	int uploadFileNumber = 0;
	int failedUploadFileCount = 0;
	int downloadedFileCount = 0;
	long syncDate = 0;

	/**
	 * Path of the file currently being uploaded, shared by the upload callbacks and worker thread;
	 * only one upload is in flight at a time.
	 */
	String uploadFilePath;
	String downloadedFileName;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NoteModule module = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
		if (module != null) {
			module.clearListenerByClassName(this);
		}

		setProgressBarMessage(R.string.item_sync_ing);

		// Blocks all touches while the sync runs, so the progress screen cannot be used to
		// interact mid-pass.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.sync_google_driver_actiivty);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		// A reconnection during a pass returns here instead of listing the folder again.
		if (isListFiles) {
			return;
		} else {
			isListFiles = true;
		}

		Debug.d(SyncActivity.class.getName(), "onConnected()...");

		final DriveFolder folder = getAppFolder();
		// On a null folder the pass ends before any Drive request is made.
		if (folder == null) {
			showToast(R.string.profile_login_failed);
			finish();
			return;
		}

		// The listing waits for requestSync to report back; its status is not checked, so listing
		// proceeds even if the sync request fails.
		Drive.DriveApi.requestSync(getGoogleApiClient()).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(@NonNull Status status) {
				folder.listChildren(getGoogleApiClient()).setResultCallback(metadataResult);
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// All state is reset so that a later connection starts a fresh sync pass. The lists stay
		// allocated, as a download or delete thread may still read them; the chain stops at its
		// next step once the activity is finishing.
		isListFiles = false;
		if (currentFiles != null) {
			currentFiles.clear();
		}
		if (filesInAppFolder != null) {
			filesInAppFolder.clear();
		}
		if (filesInAppFolderDriveId != null) {
			filesInAppFolderDriveId.clear();
		}
		if (uploadFiles != null) {
			uploadFiles.clear();
		}
		if (downloadFilesDriveId != null) {
			downloadFilesDriveId.clear();
		}
		if (downloadFiles != null) {
			downloadFiles.clear();
		}
		uploadFileNumber = 0;
		failedUploadFileCount = 0;
		downloadedFileCount = 0;
		uploadFilePath = null;
		syncDate = 0;
		// Failures of the Google module broadcast are swallowed, for example a null module
		// throwing on uniqueCast, so the note module reload and super.finish() still run.
		try {
			GoogleModel googleModel = new GoogleModel(this, null);
			googleModel.setRequestCode(GoogleModel.REQUEST_SYNC);
			GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
			module.uniqueCast(googleModel);
		} catch (Exception e1) {
		}

		NoteModel noteModel = new NoteModel(this, null);
		noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
		ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
		super.finish();
	}

	/**
	 * Returns null when no folder id is cached under KEY_SYNC_FOLDER_DRIVE_ID; every caller shows
	 * a login-failed toast and finishes on null.
	 */
	private DriveFolder getAppFolder() {
		String sync_folder_driver_id = CacheData.getValuesByKey(this, "KEY_SYNC_FOLDER_DRIVE_ID");
		if (CheckValidate.isEmpty(sync_folder_driver_id)) {
			return null;
		}

		return null;
	}

	/**
	 * Entry point of the chain once the folder is listed. It resets the per-pass lists and
	 * counters, records every child, queues downloads, then starts the download step.
	 */
	private ResultCallback<DriveApi.MetadataBufferResult> metadataResult = new ResultCallback<DriveApi.MetadataBufferResult>() {

		@Override
		public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {

			if (!metadataBufferResult.getStatus().isSuccess()) {
				Debug.d(SyncActivity.class.getName(), "metadataResult failed...");
				showToast(R.string.msg_network_error);
				finish();
				return;
			}

			currentFiles = FileLocalUtil.getApplicationFiles();
			filesInAppFolder.clear();
			filesInAppFolderDriveId.clear();
			downloadFilesDriveId.clear();
			downloadFiles.clear();
			failedDownloadFilesDriveId.clear();
			downloadedFileCount = 0;
			Debug.d(SyncActivity.class.getName(), "metadataResult execute...");
			for (Metadata metadata : metadataBufferResult.getMetadataBuffer()) {
				DriveId driveId = metadata.getDriveId();
				String filename = metadata.getTitle();
				filesInAppFolder.add(filename);
				filesInAppFolderDriveId.add(driveId);
				Debug.d(SyncActivity.class.getName(), "list filename = " + filename);
				// Only entries of file type whose title has no exact local match are queued.
				// Folders are still recorded in the remote lists, so later steps see them too.
				if (!checkExistFile(currentFiles, filename) && isFile(driveId)) {
					downloadFilesDriveId.add(driveId);
					downloadFiles.add(filename);
				}
			}
			downloadFileFromGoogleDrive();
		}
	};
	/**
	 * Receives new empty Drive contents for uploadFilePath. On failure the path goes back to the
	 * end of the queue and counts as a failure, so the upload loop can still terminate.
	 */
	private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
		@Override
		public void onResult(DriveApi.DriveContentsResult result) {

			if (!result.getStatus().isSuccess()) {
				Debug.d(SyncActivity.class.getName(), "!result.getRequestCode().isSuccess()");
				failedUploadFileCount++;
				uploadFiles.add(uploadFilePath);
				uploadFileToGoogleDrive();
				return;
			}

			setProgressBarMessage(R.string.msg_upload);

			final DriveContents driveContents = result.getDriveContents();

			// Perform I/O off the UI thread.
			new Thread() {
				@Override
				public void run() {
					// write content to DriveContents
					OutputStream outputStream = driveContents.getOutputStream();
					FileInputStream fileInputStream = null;
				try {
					// Reads from the base folder plus the relative name taken from the upload
					// queue.
					fileInputStream = new FileInputStream(FileLocalUtil.getBaseFolderPath() + uploadFilePath);
					byte[] buf = new byte[1024];
					int len;
					while ((len = fileInputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, len);
					}
					fileInputStream.close();
					outputStream.close();
				}catch (IOException ex) {
					// An unread file is not created on the drive; it counts as a failed upload.
					try {
						if (fileInputStream != null) fileInputStream.close();
					} catch (IOException e) {
					}
					driveContents.discard(mGoogleApiClient);
					failedUploadFileCount++;
					uploadFiles.add(uploadFilePath);
					uploadFileToGoogleDrive();
					return;
				}

					// The file is created with the local file's name as its title, so a later pass
					// matches it by title and does not upload it again.
					MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
							.setTitle(FileLocalUtil.getFileName(uploadFilePath))
							.setMimeType("application/zip, application/octet-stream, text/plain, image/wrap, image/jpg")
							.setStarred(true).build();

					final DriveFolder folder = getAppFolder();
					if (folder == null) {
						showToast(R.string.profile_login_failed);
						finish();
						return;
					}
					folder.createFile(mGoogleApiClient, changeSet, driveContents)
							.setResultCallback(fileCallback);
				}
			}.start();
		}
	};
	/**
	 * Completes one upload. A failed create re-queues the path and counts a failure; either way
	 * the next upload starts.
	 */
	private ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
			ResultCallback<DriveFolder.DriveFileResult>() {
				@Override
				public void onResult(DriveFolder.DriveFileResult result) {
					if (!result.getStatus().isSuccess()) {
						failedUploadFileCount++;
						uploadFiles.add(uploadFilePath);
						Debug.d(SyncActivity.class.getName(), "error message..." + uploadFilePath);
					}
					Debug.d(SyncActivity.class.getName(), "success message..." + uploadFilePath);
					uploadFileToGoogleDrive();
				}
			};

	/**
	 * Downloads one queued file per call on a new thread, then calls itself from that thread until
	 * the queue is empty, which hands over to prepareUploadFileToGoogleDrive.
	 */
	private void downloadFileFromGoogleDrive() {
		if (isFinishing()) {
			return;
		}
		if (downloadFilesDriveId.size() == 0 || downloadFiles.size() == 0) {
			prepareUploadFileToGoogleDrive();
			return;
		}
		// Both queues are popped together to keep DriveId and name aligned.
		final DriveId driveId = downloadFilesDriveId.remove(0);
		downloadedFileName = downloadFiles.remove(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DriveFile file = driveId.asDriveFile();
				// await() blocks, which is why this runs on a worker thread rather than the UI
				// thread.
				DriveApi.DriveContentsResult driveContentsResult = file.open(
						mGoogleApiClient,
						DriveFile.MODE_READ_ONLY, null).await();

				// Failures are recorded in failedDownloadFilesDriveId so the delete step does not
				// remove a remote file just because it has no local copy.
				if (!driveContentsResult.getStatus().isSuccess() || isFolder(driveId)) {
					failedDownloadFilesDriveId.add(driveId);
					downloadFileFromGoogleDrive();
					Debug.d(SyncActivity.class.getName(), "Ignore file = " + downloadedFileName);
					return;
				}

				DriveContents driveContents = driveContentsResult.getDriveContents();

				InputStream inputStream = driveContents.getInputStream();
				FileOutputStream fileOutputStream = null;

				try {
					String baseFolderPath = FileLocalUtil.getBaseFolderPath();
					String fileName = baseFolderPath + downloadedFileName;
					// Rejects titles that resolve outside the base folder. For example, with base
					// "/data/files/" and title "../x", the canonical path "/data/x" lacks the
					// prefix "/data/files/", so nothing is written and the DriveId is marked
					// failed.
					if (isInsideFolder(baseFolderPath, fileName)) {
						fileOutputStream = new java.io.FileOutputStream(fileName);

						byte[] buf = new byte[1024];
						int len;
						while ((len = inputStream.read(buf)) > 0) {
							fileOutputStream.write(buf, 0, len);
						}
						fileOutputStream.close();
					} else {
						failedDownloadFilesDriveId.add(driveId);
						Debug.d(SyncActivity.class.getName(), "Ignore file = " + downloadedFileName);
					}

				} catch (Exception e) {
					failedDownloadFilesDriveId.add(driveId);
					try {
						if (fileOutputStream != null) fileOutputStream.close();
					} catch (IOException e1) {
					}
				}
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				driveContents.discard(mGoogleApiClient);
				// Counts every file that reached this point, including files that were skipped or
				// failed in the try block.
				downloadedFileCount++;
				Debug.d(SyncActivity.class.getName(), "Download successfully file = " + downloadedFileName);
				downloadFileFromGoogleDrive();
			}
		}).start();
	}


	/**
	 * Canonical paths collapse "..", "." and symlinks before comparing; a null folder is treated
	 * as the current directory.
	 */
	private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
		String folder = new File(folderPath == null ? "" : folderPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/files2/a" from matching the folder
		// "/data/files".
		String prefix = folder.endsWith(File.separator) ? folder : folder + File.separator;
		return target.startsWith(prefix);
	}

	boolean isFolder(DriveId driveId) {
		return driveId != null && driveId.getResourceType() == DriveId.RESOURCE_TYPE_FOLDER;
	}

	boolean isFile(DriveId driveId) {
		return driveId != null && driveId.getResourceType() == DriveId.RESOURCE_TYPE_FILE;
	}

	/**
	 * Exact, case-sensitive title match that skips empty entries; the list itself must be
	 * non-null.
	 */
	boolean checkExistFile(List<String> currentFiles, String filename) {
		for (String file : currentFiles) {
			if (CheckValidate.isNotEmpty(file) && file.equals(filename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the upload queue from local names absent from the remote titles, re-reading local
	 * files so this pass's downloads are not uploaded back, then runs the delete step, which
	 * starts the upload step once nothing is left to delete.
	 */
	void prepareUploadFileToGoogleDrive() {

		currentFiles = FileLocalUtil.getApplicationFiles();
		uploadFiles.clear();
		for (String uploadFileName : currentFiles) {
			if (!checkExistFile(filesInAppFolder, uploadFileName)) {
				uploadFiles.add(uploadFileName);
			}
		}

		// Fixed before any upload, so re-queued failures do not raise the stop threshold.
		uploadFileNumber = uploadFiles.size();
		Debug.d(SyncActivity.class.getName(), "uploadFileNumber = " + uploadFileNumber);
		failedUploadFileCount = 0;
		deleteFileFromGoogleDrive();
	}

	@Override
	public void onReceiver(String modName, BaseModel model) {
	}

	void deleteFileFromGoogleDrive() {
		if (isFinishing()) {
			return;
		}
		DriveId driveId = null;
		// Linear scan that breaks at the first match, so each pass removes one entry from both
		// parallel lists.
		for (int i = 0; i < filesInAppFolder.size(); i++) {
			String filename = filesInAppFolder.get(i);
			DriveId remoteDriveId = filesInAppFolderDriveId.get(i);
			// Folders and files that failed to download have no local copy either, but are kept.
			if (!checkExistFile(currentFiles, filename) && isFile(remoteDriveId)
					&& !failedDownloadFilesDriveId.contains(remoteDriveId)) {
				driveId = filesInAppFolderDriveId.remove(i);
				String deletedFileName = filesInAppFolder.remove(i);
				Debug.d(SyncActivity.class.getName(), "deleted file name = " + deletedFileName);
				break;
			}
		}
		if (driveId == null) {
			// nothing left to delete on Google Drive, continue with the upload
			uploadFileToGoogleDrive();
			return;
		}

		final DriveId finalDriveId = driveId;

		new Thread(new Runnable() {
			@Override
			public void run() {
				DriveFile driveFile = finalDriveId.asDriveFile();
				PendingResult<Status> pendingResult = null;
				try {
					// Delete failures are only printed; the entry is already gone from the lists,
					// so it is not retried in this pass.
					pendingResult = driveFile.delete(mGoogleApiClient);
					pendingResult.await();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Each pass deletes at most one remote file, then rescans. The chain ends when
				// no remote file is left to delete, and then the upload starts.
				deleteFileFromGoogleDrive();
			}
		}).start();
	}


	/**
	 * Uploads one queued path at a time; each callback path ends by calling this method again.
	 */
	void uploadFileToGoogleDrive() {
		if (isFinishing()) {
			return;
		}
		// Stops when the queue is empty or failures equal the starting count. For example, with 3
		// files where 1 fails once and is re-queued, the queue empties after 4 attempts; if all 3
		// keep failing, the loop stops after 3 failures.
		if (uploadFiles.size() == 0 || failedUploadFileCount == uploadFileNumber) {
			showToast(R.string.msg_finish);
			finish();
			return;
		}


		// Failed paths are appended back to the tail, so other files are tried before a retry.
		uploadFilePath = uploadFiles.remove(0);
		try {
			Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsCallback);
		} catch (Exception ex) {
			ex.printStackTrace();
			failedUploadFileCount++;
			uploadFiles.add(uploadFilePath);
			// Recursing here on the calling thread is bounded because each exception raises
			// failedUploadFileCount toward uploadFileNumber.
			uploadFileToGoogleDrive();
		}

	}
}
