/*
 * Lets the user pick a zip or database file from Google Drive, copies it into the local temp
 * folder and hands it to NoteModule for import. onConnected opens the Drive picker, and
 * onActivityResult keeps the chosen DriveId and starts RetrieveDriveFileAsyncTask to download the
 * file. Back on the UI thread, importDataBase asks for an import type and starts NoteModule with
 * request code 11 on a worker thread. onReceiver then either reports success through
 * callbackModule or ends through finishWithoutImport, and finish() clears this class's NoteModule
 * listeners.
 */
package com.renvatec.apps.module.google.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.renvatec.apps.common.listener.OnItemClickListener;
import com.renvatec.apps.common.utils.DialogUtils;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.note.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PickFileWithOpenerActivity extends BaseGoogleDriverActivity implements OnReceiverListener {
	private static final String TAG = PickFileWithOpenerActivity.class.getSimpleName();
	/**
	 * Serves both as the picker's request code and as the NoteModel request code, so onReceiver
	 * can pick out the import this activity started.
	 */
	private static final int REQUEST_CODE_OPENER = 11;
	
	/**
	 * Set before the picker launches, so a second onConnected call, for example after a reconnect,
	 * does not open it again.
	 */
	private boolean isPickedFile = false;
	private DriveId driveId;
	/**
	 * Written by the download task on its background thread and read on the UI thread; an empty
	 * value means no usable copy exists.
	 */
	private String absoluteFilePath = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NoteModule mod = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
		if (mod != null) {
			mod.clearListenerByClassName(this);
		}
    }
	
	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		
		if (!isPickedFile) {
			isPickedFile = true;
			// The picker lists only files whose MIME type matches one of these entries.
			IntentSender intentSender = Drive.DriveApi
				.newOpenFileActivityBuilder()
				.setMimeType(new String[] {
					"application/zip, application/octet-stream",
					"application/zip",
					"application/db",
					"application/octet-stream"
				})
				.build(getGoogleApiClient());

			try {
				startIntentSenderForResult(intentSender, REQUEST_CODE_OPENER, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
				case REQUEST_CODE_OPENER:
					if (resultCode == RESULT_OK) {
						// The picker returns the chosen file's DriveId under this extra key.
						driveId = data.getParcelableExtra(
							"response_drive_id"
						);
						
						// The download runs off the UI thread because it blocks on await().
						new RetrieveDriveFileAsyncTask().execute();
					} else {
						// A cancelled or failed pick ends GoogleModule with no result.
						finishWithoutImport();
					}
					break;
		
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void onReceiver(String moduleClsName, BaseModel model) {
		if (model instanceof NoteModel) {
			// Only the import started by this activity carries request code 11, so other NoteModel
			// results are ignored. A failed import comes back without a zip path and reports none.
			if (((NoteModel) model).getRequestCode() == REQUEST_CODE_OPENER) {
				if (CheckValidate.isNotEmpty(((NoteModel) model).getZipFilePath())) {
					// Success is reported with a null local path, so the GoogleModel carries only
					// the DriveId.
					callbackModule(null);
				} else {
					finishWithoutImport();
				}
			}
		}
	}
	
	/* * * * * * * * * * * * * * * * *
	 * IMPORT DATABASE
	 * * * * * * * * * * * * * * * * */
	private void importDataBase(final String absoluteFilePath) {
		// A negative selectedIndex from the dialog finishes the activity without telling
		// GoogleModule. Otherwise the index becomes the NoteModel's imported type.
		DialogUtils.showDialog(PickFileWithOpenerActivity.this, new OnItemClickListener() {
			
			@Override
			public void onItemClick(int selectedIndex) {
				if(selectedIndex >= 0){
					final int selectedIndexFinal = selectedIndex;
					// The NoteModule import is started on a new thread, not the UI thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							setProgressBarMessage(R.string.msg_import);
							NoteModel noteModel = new NoteModel(PickFileWithOpenerActivity.this, null);
							noteModel.setRequestCode(REQUEST_CODE_OPENER);
							noteModel.setZipFilePath(absoluteFilePath);
							noteModel.setImportedType(selectedIndexFinal);
							ModMgr.getInstance().startModule(PickFileWithOpenerActivity.this, NoteModule.class, noteModel);
						}
					}).start();
				}else finish();
			}
		}, DialogUtils.TYPE_IMPORT_DATABASE);
	}

	/**
	 * Nothing was imported, so GoogleModule ends without a result.
	 */
	private void finishWithoutImport() {
		GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
		module.onFinish();

		finish();
	}

	private void callbackModule(String localFilePath) {
		GoogleModel googleModel = new GoogleModel(null, null);
		googleModel.setRequestCode(GoogleModel.REQUEST_IMPORT_DATABASE_FROM_GOOGLE_DRIVER);
		googleModel.setDriveId(driveId);
		googleModel.setLocalFilePath(localFilePath);

		GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
		
		// NoteModule is asked to reload before GoogleModule receives the import result.
		NoteModel noteModel = new NoteModel(PickFileWithOpenerActivity.this, null);
		noteModel.setRequestCode(NoteModel.REQUEST_RELOAD_MODULE);
		ModMgr.getInstance().startModule(null, NoteModule.class, noteModel);
		
		// The result is cast to GoogleModule only if it is registered; the activity finishes
		// either way.
		if(module != null) {
			module.uniqueCast(googleModel);
			module.onFinish();
		}

		finish();
	}
	
	@Override
	public void finish() {

		NoteModule mod = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
		if (mod != null) {
			mod.clearListenerByClassName(this);
		}

		super.finish();
	}
	
	/* * * * * * * * * * * * * * * * * * * *
	 * ASYNC TASK to retrieve file
	 * * * * * * * * * * * * * * * * * * * */
	final private class RetrieveDriveFileAsyncTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			setProgressBarMessage(R.string.msg_download);
			DriveFile file = driveId.asDriveFile();

			// await() blocks this background thread until Drive returns the contents or a failed
			// status.
			DriveApi.DriveContentsResult driveContentsResult =
				file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();
			
			if (!driveContentsResult.getStatus().isSuccess()) {
				showToast(R.string.msg_download_failed);
				// Runs on the background thread, unlike the later outcome check, which is posted
				// to the UI thread.
				finishWithoutImport();
			} else {
				DriveContents driveContents = driveContentsResult.getDriveContents();
				InputStream reader = driveContents.getInputStream();
				
				String zipFileName = "IMP_" + FileLocalUtil.generateZipFileName();
				
				// The copy is written to the temp folder path plus "IMP_" and the generated zip
				// name.
				absoluteFilePath = FileLocalUtil.getBaseFolderTempPath() + zipFileName;
				FileOutputStream writer = null;
				try {
					writer = new FileOutputStream(absoluteFilePath);
					
					byte[] buffer = new byte[1024];
					int bytesRead;
					// Copies up to 1024 bytes per pass until read() stops returning a positive
					// count.
					while ((bytesRead = reader.read(buffer)) > 0) {
						writer.write(buffer, 0, bytesRead);
					}

					writer.close();
					
					showToast(R.string.msg_download_success);
				} catch (Exception e) {
					// A partial copy is not imported.
					absoluteFilePath = "";
					showToast(R.string.msg_download_failed);
					try {
						if (writer != null) writer.close();
					} catch (IOException e1) {
					}
				}

				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The contents were only read, so they are discarded rather than committed.
				driveContents.discard(mGoogleApiClient);
				// The import dialog must be shown on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(CheckValidate.isNotEmpty(absoluteFilePath))
							importDataBase(absoluteFilePath);
						else
							finishWithoutImport();
					}
				});
			}
			return null;
		}
	}
}
