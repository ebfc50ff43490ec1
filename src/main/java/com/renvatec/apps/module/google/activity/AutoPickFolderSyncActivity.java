/*
 * Finds or creates a Drive folder named DEFAULT_FOLDER_NAME in the root of the signed-in user's
 * Drive, stores its id and title, then asks GoogleModule to export the database. Once the base
 * class has connected the client, onConnected lists the root's children a single time.
 * metadataResult scans that listing for a folder with that title, matched ignoring case; when none
 * is found it creates one, and folderCreatedCallback receives the result. Both paths end in
 * onComplete, which writes two cache keys, casts the export request and finishes; a failed Drive
 * call shows a network-error toast and finishes instead.
 */
package com.renvatec.apps.module.google.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.google.GoogleModule;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.note.R;

public class AutoPickFolderSyncActivity extends BaseGoogleDriverActivity {
    private static final String DEFAULT_FOLDER_NAME = "Note Everything";
    /**
     * Keeps the root from being listed more than once: onConnected can fire again after a later
     * connect, such as the one in onResume or after a resolution.
     */
    private boolean isRetrieveFolder = false;
    private ResultCallback<DriveApi.MetadataBufferResult> metadataResult = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {
            if (result.getStatus().isSuccess()) {
                Debug.d(AutoPickFolderSyncActivity.class.getName(), "metadataResult execute...");
                // The first matching entry wins and returns at once, so later folders with the
                // same title are ignored. A file with that title fails the resource-type check and
                // is skipped.
                for (Metadata m : result.getMetadataBuffer()) {
                    DriveId driveId = m.getDriveId();

                    String filename = m.getTitle();
                    if (CheckValidate.isNotEmpty(filename) && filename.equalsIgnoreCase
                            (DEFAULT_FOLDER_NAME) && driveId.getResourceType() == DriveId.RESOURCE_TYPE_FOLDER) {
                        onComplete(driveId, filename);
                        return;
                    }

                    Debug.d(AutoPickFolderSyncActivity.class.getName(), "list filename = " + filename);
                }

                // No existing sync folder in the root, so create one
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle
                        (DEFAULT_FOLDER_NAME).build();
                // Reached only when the loop found no match. An empty root, for example, lists
                // nothing and comes straight here to create the folder.
                Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(
                        getGoogleApiClient(), changeSet).setResultCallback(folderCreatedCallback);
            } else {
                Debug.d(AutoPickFolderSyncActivity.class.getName(), "metadataResult failed...");
                showToast(R.string.msg_network_error);
                finish();
            }
        }
    };
    ResultCallback<DriveFolder.DriveFolderResult> folderCreatedCallback = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Debug.d(AutoPickFolderSyncActivity.class.getName(), "metadataResult failed...");
                        showToast(R.string.msg_network_error);
                        finish();
                    } else {
                        // Passes DEFAULT_FOLDER_NAME rather than reading a title back from the new
                        // folder, so the cached name always equals the constant on this path.
                        onComplete(result.getDriveFolder().getDriveId(), DEFAULT_FOLDER_NAME);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setProgressBarMessage(R.string.item_sync_ing);
        // This window receives no touch events while the sync message shows, so the user cannot
        // interact with it during the search.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    protected void setContentView() {
        // This replaces the base layout, so the base method's text setup is skipped.
        // setProgressBarMessage in onCreate still looks up gda_textview, so this layout must
        // contain that id.
        setContentView(R.layout.sync_google_driver_actiivty);
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
        Debug.d(SyncActivity.class.getName(), "onConnected()...");

        // getAppFolder returns the Drive root folder, so the search covers the root's direct
        // children only, not subfolders.
        final DriveFolder folder = getAppFolder();
        if (folder == null) {
            showToast(R.string.profile_login_failed);
            finish();
        } else {
            if (!isRetrieveFolder) {
                isRetrieveFolder = true;
                folder.listChildren(getGoogleApiClient()).setResultCallback(metadataResult);
            }
        }
    }


    private DriveFolder getAppFolder() {
        return Drive.DriveApi.getRootFolder(getGoogleApiClient());
    }

    /**
     * Stores the DriveId encoded as a string together with the folder title, then builds a
     * GoogleModel carrying the export request code. That model is handed to GoogleModule through
     * uniqueCast, followed by onFinish, before the screen closes.
     */
    private void onComplete(DriveId driveId, String filename) {
        CacheData.addKey(this, "KEY_SYNC_FOLDER_DRIVE_ID", driveId
                .encodeToString());
        CacheData.addKey(this, "KEY_SYNC_FOLDER_NAME", filename);
        GoogleModel googleModel = new GoogleModel(this, null);
        googleModel.setRequestCode(GoogleModel.REQUEST_EXPORT_DATABASE_TO_GOOGLE_DRIVER);
        GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule
                .class);
        module.uniqueCast(googleModel);
        module.onFinish();
        finish();
    }


}
