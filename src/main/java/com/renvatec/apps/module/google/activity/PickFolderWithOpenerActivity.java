/*
 * Lets the user pick a Google Drive folder and then either records it as the sync folder or
 * uploads a local zip into it. onCreate reads the "zipFilePath" and "isSelectSyncFolderDriveId"
 * extras, and onConnected opens the folder picker. In sync-folder mode, onActivityResult caches
 * the folder's id, and metadataRetrievedCallback caches its name and tells GoogleModule.
 * Otherwise, with no zip path, exportDatabase has NoteModule build one, and onReceiver picks up
 * its path. Both upload paths request new Drive contents. driveContentsCallback copies the zip
 * into them on a worker thread and creates the file in the folder, and fileCallback reports to
 * GoogleModule.
 */
package com.renvatec.apps.module.google.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PickFolderWithOpenerActivity extends BaseGoogleDriverActivity implements OnReceiverListener {
	private static final String TAG = PickFolderWithOpenerActivity.class.getSimpleName();
	/**
	 * Differs from the file picker's code 11.
	 */
	private static final int REQUEST_CODE_OPENER = 10;

	private boolean isPickedFolder = false;
	private boolean isSelectSyncFolderDriveId = false;
	private DriveId driveId;
	/**
	 * Comes from the intent or from the export result, and is read by the upload thread in
	 * driveContentsCallback.
	 */
	private String zipFilePath;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NoteModule mod = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
		if (mod != null) {
			mod.clearListenerByClassName(this);
		}
		
		// A missing extra leaves this null, which counts as empty, so the activity exports first.
		zipFilePath = getIntent().getStringExtra("zipFilePath");
		// In sync-folder mode the picked folder's id and name are only stored; no export or upload
		// happens.
		isSelectSyncFolderDriveId = getIntent().getBooleanExtra("isSelectSyncFolderDriveId", false);
    }

	@Override
	public void onConnected(Bundle connectionHint) {
		super.onConnected(connectionHint);
		
		if (!isPickedFolder) {
			isPickedFolder = true;
			IntentSender intentSender = Drive.DriveApi
				.newOpenFileActivityBuilder()
				.setMimeType(new String[] {
					"application/vnd.google-apps.folder"
				})
				.build(getGoogleApiClient());

			try {
				startIntentSenderForResult(intentSender, REQUEST_CODE_OPENER, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) { }
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
				case REQUEST_CODE_OPENER:
					Debug.d(PickFolderWithOpenerActivity.class.getName() , "isSelectSyncFolderDriveId = " + isSelectSyncFolderDriveId +"; resultCode = -1");
					if (resultCode == RESULT_OK) {
						driveId = data.getParcelableExtra(
							"response_drive_id"
						);
						
						if(isSelectSyncFolderDriveId) {
							// Stores the folder id in its encoded string form, which
							// DriveId.decodeFromString can turn back into a DriveId.
							CacheData.addKey(this, "KEY_SYNC_FOLDER_DRIVE_ID", driveId.encodeToString());
							Debug.d(PickFolderWithOpenerActivity.class.getName() , "callback driveId.encodeToString() = " + driveId.encodeToString());
							// The folder's name is saved and GoogleModule told in metadataRetrievedCallback.
							driveId.asDriveFolder().getMetadata(mGoogleApiClient).setResultCallback(metadataRetrievedCallback);
						}else{

							// With no zip given, the export runs first, and the upload starts when
							// onReceiver gets the export result.
							if (CheckValidate.isEmpty(zipFilePath)) {
								exportDatabase();
							} else {
								try {
									// The new empty contents are delivered to
									// driveContentsCallback, which fills and uploads them.
									Drive.DriveApi.newDriveContents(mGoogleApiClient)
											.setResultCallback(driveContentsCallback);
								} catch (Exception e) {
									showToast(R.string.msg_upload_failed);
									callbackModule();
								}
							}
						}
							

					} else {
						// A cancelled pick ends GoogleModule without casting a result.
						GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
						module.onFinish();
		
						finish();
					}
					break;
		
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} catch (Exception e) {}
	}
	
	/* * * * * * * * * * * * * * * * * * * *
	 * EXPORT DATABASE
	 * * * * * * * * * * * * * * * * * * * */
	private void exportDatabase() {
		setProgressBarMessage(R.string.msg_export);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				NoteModel noteModel = new NoteModel(PickFolderWithOpenerActivity.this, null);
				// NoteModule builds the export zip, and the result comes back through onReceiver.
				noteModel.setRequestCode(NoteModel.REQUEST_EXPORT_GOOGLE_DRIVER);
				ModMgr.getInstance().startModule(PickFolderWithOpenerActivity.this, NoteModule.class, noteModel);
			}
		}).start();
	}
	
	private void callbackModule() {
		GoogleModel googleModel = new GoogleModel(null, null);
		// The model carries the picked folder's DriveId, not the id of the uploaded file.
		googleModel.setRequestCode(GoogleModel.REQUEST_EXPORT_DATABASE_TO_GOOGLE_DRIVER);
		googleModel.setDriveId(driveId);

		GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
		module.uniqueCast(googleModel);
		module.onFinish();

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
	 * R E C E I V E R
	 * * * * * * * * * * * * * * * * * * * */
	@Override
	public void onReceiver(String moduleClsName, BaseModel model) {
		if(model instanceof NoteModel) {
			NoteModel noteModel = (NoteModel) model;
			// Any NoteModel result is treated as the export result, and its zip path, even if
			// empty, is used for the upload.
			zipFilePath = noteModel.getZipFilePath();
			
			try {
				Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(driveContentsCallback);
			} catch (Exception e) {
				showToast(R.string.msg_upload_failed);
				callbackModule();
			}
		}
	}
	
	
	ResultCallback<DriveResource.MetadataResult> metadataRetrievedCallback = new ResultCallback<DriveResource.MetadataResult>() {
		
		@Override
		public void onResult(DriveResource.MetadataResult result) {
			// The folder name is cached only when the metadata call succeeds. GoogleModule is told
			// in either case, with the sync-folder flag set on the model.
			if (result.getStatus().isSuccess()) {
				Metadata metadata = result.getMetadata();
				String filename = metadata.getTitle();
				CacheData.addKey(PickFolderWithOpenerActivity.this, "KEY_SYNC_FOLDER_NAME", filename);
				Debug.d(PickFolderWithOpenerActivity.class.getName() , "drive id - filename = "+filename);
			}
			
			GoogleModel model = new GoogleModel(PickFolderWithOpenerActivity.this, null);
			model.setRequestCode(GoogleModel.REQUEST_EXPORT_DATABASE_TO_GOOGLE_DRIVER);
			model.setSelectSyncFolderDriveId(isSelectSyncFolderDriveId);
			GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
			module.uniqueCast(model);
			module.onFinish();
			finish();
		}
	};
	
	private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback =
		new ResultCallback<DriveApi.DriveContentsResult>() {
			
			@Override
			public void onResult(DriveApi.DriveContentsResult result) {
				// If Drive cannot supply new contents, GoogleModule ends without a result and
				// nothing is uploaded.
				if (!result.getStatus().isSuccess()) {
					GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
					module.onFinish();
	
					finish();
					return;
				}
				
				setProgressBarMessage(R.string.msg_upload);
				
				final DriveContents driveContents = result.getDriveContents();
				// Perform I/O off the UI thread.
				new Thread() {
					
					@Override
					public void run() {
						// The zip's bytes are copied into the contents' output stream in chunks of
						// up to 1024 bytes.
						OutputStream outputStream = driveContents.getOutputStream();
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(zipFilePath);

							byte[] buffer = new byte[1024];
							int bytesRead;
							while ((bytesRead = fis.read(buffer)) > 0)
								outputStream.write(buffer, 0, bytesRead);

							fis.close();
							outputStream.close();
						} catch (IOException e) {
							// An unread zip (the export failed) is not created on the drive.
							try {
								// On a read or write failure, the contents are discarded and the
								// activity ends without calling callbackModule.
								if (fis != null) fis.close();
							} catch (IOException e1) { }
							driveContents.discard(mGoogleApiClient);
							showToast(R.string.msg_upload_failed);
							GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
							module.onFinish();
							finish();
							return;
						}
	
						// The Drive file is titled with the zip's file name and marked as starred.
						MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
							.setTitle(FileLocalUtil.getFileName(zipFilePath))
							.setMimeType("application/zip, application/octet-stream")
							.setStarred(true).build();
	
						// create a file on selected folder
						DriveFolder folder = driveId.asDriveFolder();
						// Creates the file from the filled contents inside the picked folder, and
						// the result goes to fileCallback.
						folder.createFile(mGoogleApiClient, metadataChangeSet, driveContents)
							  .setResultCallback(fileCallback);
					}
	
				}.start();
			}
		};
	
	private ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {

		@Override
		public void onResult(DriveFolder.DriveFileResult result) {
			// GoogleModule gets the export result and the activity finishes before the status is
			// checked, so the same result is sent whether or not the upload succeeded.
			callbackModule();

			if (!result.getStatus().isSuccess()) {
					showToast(R.string.msg_upload_failed);
				Debug.d(PickFolderWithOpenerActivity.class.getName() , "error message...");
			}else {
				showToast(R.string.msg_upload_success);
				Debug.d(PickFolderWithOpenerActivity.class.getName() , "success message...");
			}
		}
	};
}
