/*
 * Opens Drive export and import, login, map and folder-picking screens for a GoogleModel request,
 * and runs a note sync against a remote server. The sync merges category and note lists by id and
 * updated time, then calls sync on each chosen record. It then uploads to Cloudinary the local
 * ".wrap" files the server does not list, and reports each upload with a PUT_FILE request.
 * UrlDownloadContentHelper calls back into downloadSuccess or downloadFail and asks
 * getNameValuePair for request fields. The googleModel field supplies the activity to every later
 * step, while putFileList, uploadList and the cached "mapping_photo" JSON carry state between
 * upload steps.
 */
package com.renvatec.apps.module.google;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.framework.network.http.IUrlDownload;
import com.renvatec.apps.framework.network.http.UrlDownloadContentHelper;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.framework.utility.UtilNetwork;
import com.renvatec.apps.module.google.activity.AutoPickFolderSyncActivity;
import com.renvatec.apps.module.google.activity.GoogleMapScreenShotActivity;
import com.renvatec.apps.module.google.activity.NoteLoginActivity;
import com.renvatec.apps.module.google.activity.PickFileWithOpenerActivity;
import com.renvatec.apps.module.google.activity.PickFolderWithOpenerActivity;
import com.renvatec.apps.module.google.activity.SyncActivity;
import com.renvatec.apps.module.google.model.GoogleModel;
import com.renvatec.apps.module.note.activity.PremiumActivity;
import com.renvatec.apps.module.note.database.TableCategory;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Utility;
import com.renvatec.apps.note.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives the cloud sync flow as one chain of HTTP calls. Each response in downloadSuccess starts
 * the next request in this order: CHECK_SYNC, categories, notes, upload check, file list, then one
 * PUT_FILE per uploaded file. Request code 8 is never handled in onCreate; it is only broadcast
 * through uniqueCast when the flow stops early, a request fails or its note phase ends.
 */
public class GoogleModule extends BaseMod implements IUrlDownload {
    /**
     * Assigned only by an online onCreate. Every response handler, callback and the upload thread
     * reads its activity, so a model must have been set before any request completes.
     */
    GoogleModel googleModel = null;
    /**
     * downloadSuccess picks the step by comparing the response's url with these strings ignoring
     * case, so every step's URL has to differ from the others.
     */
    private static String CHECK_SYNC_CATEGORIES_URL = "https://sync.example/sync/check_sync_categories";
    private static String CHECK_SYNC_NOTES_URL = "https://sync.example/sync/check_sync_notes";
    private static String CHECK_UPLOAD_FILE = "https://sync.example/sync/check_upload_files";
    private static String GET_ALL_FILES = "https://sync.example/sync/get_all_files";
    private static String PUT_FILE = "https://sync.example/sync/put_file";
    private static String CHECK_SYNC = "https://sync.example/sync/check_sync";

    /**
     * Static, so MediaManager.init runs once per process. Later changes to cloudName from the
     * server do not reach the cloud name already configured.
     */
    private static boolean isInitCloudinary = false;
    /**
     * Overwritten from the upload-check response, then copied as text into each PutFile built
     * after that.
     */
    int cloudinary_id = 1;
    // Cloudinary cloud name and unsigned upload preset; replaced by the server's values
    String cloudName = "YOUR_CLOUD_NAME";
    String uploadPreset = "YOUR_UPLOAD_PRESET";

    /**
     * Queue filled by upload success callbacks and drained one entry per PUT_FILE request in
     * getNameValuePair, oldest first.
     */
    List<PutFile> putFileList = new ArrayList<>();

    public GoogleModule(String modName)
    {
        super(modName);
    }

    protected void onCreate(BaseModel baseModel)
    {
        // Offline, this returns before googleModel is assigned, so the field keeps the model from
        // the previous call, or null. A sync (4 or 5) answers code 8 as a failed request does.
        if (!UtilNetwork.checkInternet(baseModel.getActivity())) {
            int requestCode = ((GoogleModel) baseModel).getRequestCode();
            if (requestCode == GoogleModel.REQUEST_SYNC || requestCode == GoogleModel.REQUEST_AUTO_SYNC) {
                GoogleModel failed = new GoogleModel(baseModel.getActivity(), null);
                failed.setRequestCode(GoogleModel.REQUEST_FINISH_SYNC);
                uniqueCast(failed);
            }
            return;
        }
        googleModel = (GoogleModel) baseModel;

        // Request codes not listed here, such as the finish code, reach no case and do nothing.
        switch (googleModel.getRequestCode()) {
            case GoogleModel.REQUEST_EXPORT_DATABASE_TO_GOOGLE_DRIVER:
                Intent intent = new Intent(googleModel.getActivity(), PickFolderWithOpenerActivity.class);
                intent.putExtra("zipFilePath", googleModel.getLocalFilePath());
                intent.putExtra("isSelectSyncFolderDriveId", googleModel.isSelectSyncFolderDriveId());
                googleModel.getActivity().startActivity(intent);
                break;
            case GoogleModel.REQUEST_IMPORT_DATABASE_FROM_GOOGLE_DRIVER:
                googleModel.getActivity().startActivity(new Intent(googleModel.getActivity(), PickFileWithOpenerActivity.class));
                break;
            // Login and logout open the same screen; the "status" extra tells it which of the two
            // codes was asked for.
            case GoogleModel.REQUEST_LOGIN:
            case GoogleModel.REQUEST_LOGOUT:
                Intent loginIntent = new Intent(googleModel.getActivity(), NoteLoginActivity.class);
                Debug.d(GoogleModule.class.getName(), "status : " + googleModel.getRequestCode());
                loginIntent.putExtra("status", googleModel.getRequestCode());
                googleModel.getActivity().startActivity(loginIntent);
                break;
            case GoogleModel.REQUEST_SYNC:
                processSync(googleModel);
                break;
            case GoogleModel.REQUEST_AUTO_SYNC:
                // Auto sync runs only when the "kcgd" cache value is non-empty and "KEY_AUTO_SYNC"
                // is exactly "on". Otherwise it returns without a request and without a finish
                // broadcast.
                String value = CacheData.getValuesByKey(baseModel.getActivity(), "KEY_AUTO_SYNC");
                boolean isLogin = isConnectedGoogleDriver(baseModel.getActivity());
                if (isLogin && CheckValidate.isNotEmpty(value) && "on".equals(value)) {
                    processSync(googleModel);
                }
                break;
            case GoogleModel.REQUEST_GOOGLE_MAP:
                baseModel.getActivity().startActivity(new Intent(baseModel.getActivity(), GoogleMapScreenShotActivity.class));
                break;
            case GoogleModel.REQUEST_AUTO_PICK_FOLDER:
                googleModel.getActivity().startActivity(new Intent(googleModel.getActivity(), AutoPickFolderSyncActivity.class));
                break;
        }
    }

    /**
     * Builds a themed, cancelable dialog whose OK button opens PremiumActivity. Any exception from
     * show is caught and dropped, so the sync still ends without the dialog.
     */
    private void showFeatureLockDialog() {
        AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(googleModel.getActivity());
        alertDialogBuilder
                .setCancelable(true)
                .setTitle(R.string.title_lock_func)
                .setMessage(R.string.msg_lock_func)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(googleModel.getActivity(), PremiumActivity.class);
                                googleModel.getActivity().startActivity(intent);
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The premium check runs only when the "kgdun" cache value is non-null and non-empty. With no
     * value cached, the sync goes straight to CHECK_SYNC. A non-premium user gets request code 8
     * written into the caller's model, which is broadcast through the module ModMgr holds for this
     * class. The lock dialog is then shown and no request is made.
     */
    private void processSync(GoogleModel googleModel) {
        String fullname = CacheData.getValuesByKey(googleModel.getActivity(), "kgdun");
        Debug.d(Utility.class.getName(), "U Step 1");
        if (fullname != null && !fullname.isEmpty()) {
            Debug.d(Utility.class.getName(), "U Step 2");
            if (!com.renvatec.apps.framework.utility.Utility.isPremium(googleModel.getActivity(), true)) {
                Debug.d(Utility.class.getName(), "U Step 3");
                googleModel.setRequestCode(8);
                GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
                module.uniqueCast(googleModel);

                showFeatureLockDialog();
                return;
            }
        }

        Debug.d(Utility.class.getName(), "U Step 4");
        Debug.d(GoogleModule.class.getName(), "processSync ... : "+CHECK_SYNC);
        UrlDownloadContentHelper.download(googleModel.getActivity(), this, CHECK_SYNC);
    }

    /**
     * Any non-empty "kcgd" cache value counts as connected; the value itself is not checked
     * further.
     */
    private boolean isConnectedGoogleDriver(Context context) {
        String value = CacheData.getValuesByKey(context, "kcgd");
        return CheckValidate.isNotEmpty(value);
    }

    protected void onDestroy()
    {
    }

    /**
     * Only GoogleModel broadcasts carrying the export code are acted on, and these open
     * SyncActivity; every other code is ignored.
     */
    public void onReceiver(String modName, BaseModel baseModel) {
        if (baseModel instanceof GoogleModel) {
            if (((GoogleModel) baseModel).getRequestCode() == GoogleModel.REQUEST_EXPORT_DATABASE_TO_GOOGLE_DRIVER) {
                Intent i = new Intent(baseModel.getActivity(), SyncActivity.class);
                baseModel.getActivity().startActivity(i);
            }
        }
    }

    @Override
    public void downloadSuccess(String url, String content) {
        Debug.d(GoogleModule.class.getName(), "url >> " + url);

        // The response must be a JSON object with a boolean "status": true moves on to categories,
        // false broadcasts the finish code and ends the sync.
        if (url.equalsIgnoreCase(CHECK_SYNC)) {
            try
            {
                JSONObject obj = new JSONObject(content);
                boolean status = obj.getBoolean("status");
                if (status) {
                    UrlDownloadContentHelper.download(googleModel.getActivity(), this, CHECK_SYNC_CATEGORIES_URL);
                } else {
                    // The local model shadows the field, so the activity is taken from
                    // this.googleModel explicitly.
                    GoogleModel googleModel = new GoogleModel(this.googleModel.getActivity(), null);
                    googleModel.setRequestCode(GoogleModel.REQUEST_FINISH_SYNC);
                    GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
                    module.uniqueCast(googleModel);
                }
            }
            catch (Exception ex) {
                // On unparsable content or a missing "status", the field's request code becomes
                // login and the module is started again with it, which opens the login screen
                // through onCreate. The finish code is broadcast after that. The cast requires the
                // activity to implement OnReceiverListener.
                ex.printStackTrace();
                googleModel.setRequestCode(GoogleModel.REQUEST_LOGIN);
                ModMgr.getInstance().startModule((OnReceiverListener) googleModel.getActivity(), GoogleModule.class, googleModel);

                GoogleModel googleModel = new GoogleModel(this.googleModel.getActivity(), null);
                googleModel.setRequestCode(GoogleModel.REQUEST_FINISH_SYNC);
                GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
                module.uniqueCast(googleModel);
            }
        }
        else if(url.equalsIgnoreCase(CHECK_SYNC_CATEGORIES_URL)) {
            // Makes the notes request itself, but only when the category merge completes.
            processSyncCategories(content);
        }
        else if(url.equalsIgnoreCase(CHECK_SYNC_NOTES_URL)) {
            Debug.d(GoogleModule.class.getName(), "notes >> " + url);
            // Stored as epoch milliseconds, only when the notes were synced.
            if (processSyncNotes(content))
                CacheData.addKey(googleModel.getActivity(), "KEY_SYNC_DATE", String.valueOf(System.currentTimeMillis()));
            // The upload check is requested whether or not the notes merged. The finish code is
            // broadcast straight after the request is sent, so it marks the end of the note phase,
            // not of the uploads.
            UrlDownloadContentHelper.download(googleModel.getActivity(), this, CHECK_UPLOAD_FILE);

            try {
                GoogleModel googleModel = new GoogleModel(this.googleModel.getActivity(), null);
                googleModel.setRequestCode(GoogleModel.REQUEST_FINISH_SYNC);
                GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
                module.uniqueCast(googleModel);
            }
            catch (Exception ex) {}
        }
        else if (url.equalsIgnoreCase(CHECK_UPLOAD_FILE)) {
            try {
                // All four fields are read before "status" is tested, so a missing field throws
                // into the empty catch and the sync stops silently. The Cloudinary values are
                // stored even when "status" is false.
                JSONObject obj = new JSONObject(content);
                boolean status = obj.getBoolean("status");
                cloudinary_id = obj.getInt("cloudinary_id");
                cloudName = obj.getString("url_upload");
                uploadPreset = obj.getString("hash_key");

                if (status) {
                    UrlDownloadContentHelper.download(googleModel.getActivity(), this, GET_ALL_FILES);
                }
            }
            catch (Exception ex) {}
        }
        else if (url.equalsIgnoreCase(GET_ALL_FILES)) {
            // The last step that a response drives; from here the upload thread keeps the chain
            // going.
            uploadFilesToServer(content);
        }
    }

    List<String> currentFiles;
    List<String> uploadList;

    /**
     * Expects a JSON array of objects with a "hashkey", and caches the raw array as
     * "mapping_photo" before comparing. A local name matching any hashkey ignoring case counts as
     * present. An unmatched name is queued only if it ends in lowercase ".wrap". Example: local
     * ["n1.wrap", "n2.wrap", "p.jpg", "Q.WRAP"], server hashkeys ["N1.WRAP"] gives uploadList
     * ["n2.wrap"].
     */
    private void uploadFilesToServer(String content) {
        Debug.d(GoogleModule.class.getName(), "uploadFilesToServer + "+content);
        try {
            JSONArray array = new JSONArray(content);
            CacheData.addKey(googleModel.getActivity(), "mapping_photo", content);

            // These names are later joined to getBaseFolderPath() to form full paths, and are also
            // sent as each file's hashkey.
            currentFiles = FileLocalUtil.getApplicationFiles();
            uploadList = new ArrayList<>();

            for(String filename : currentFiles) {
                boolean isFind = false;

                for(int i = 0; i < array.length(); i++) {
                    String hashkey = array.getJSONObject(i).getString("hashkey");
                    if (filename.equalsIgnoreCase(hashkey)) {
                        isFind = true;
                        break;
                    }
                }

                if (isFind == false) {
                    if (filename.endsWith(".wrap")) {
                        Debug.d(GoogleModule.class.getName(), "filename : " + filename);
                        uploadList.add(filename);
                    }
                }
            }

            // Clearing here stops entries left from an earlier run from being sent with this run's
            // PUT_FILE requests.
            putFileList.clear();
            startUploadFiles();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uploads one file per call. Each call starts a thread that takes the head of uploadList and
     * dispatches an unsigned upload. The success and error callbacks call back in, so files go one
     * after another until the list is empty, which only logs. onReschedule does not call back in.
     * An exception inside the thread is printed and no further call follows, so any files still
     * queued are not uploaded.
     */
    private void startUploadFiles() {
        if (uploadList.size() != 0)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The static flag is set before init, so whichever module instance uploads
                        // first fixes the cloud name for the whole process.
                        if (!isInitCloudinary) {
                            isInitCloudinary = true;

                            Map config = new HashMap();
                            config.put("cloud_name", cloudName);
                            MediaManager.init(googleModel.getActivity(), config);
                        }

                        // Removing before the upload means a file that fails is not retried in
                        // this run.
                        final String uploadFilePath = uploadList.remove(0);
                        // Base path and name are joined directly, with no separator inserted.
                        final String filePath = FileLocalUtil.getBaseFolderPath() + uploadFilePath;
                        MediaManager.get().upload(filePath).callback(new UploadCallback() {
                            @Override
                            public void onStart(String requestId) {
                            }

                            @Override
                            public void onProgress(String requestId, long bytes, long totalBytes) {

                            }

                            @Override
                            public void onSuccess(String requestId, Map resultData) {
                                Debug.d(GoogleModule.class.getName(), "resultData : "+resultData.toString());
                                // The URL comes from the "url" entry of the result map, while the
                                // size is measured from the local file, in bytes.
                                String url = (String)resultData.get("url");
                                File file = new File(filePath);
                                long bytes = file.length();

                                PutFile putFile = new PutFile();
                                putFile.capacity = String.valueOf(bytes);
                                putFile.cloudinary_id = String.valueOf(cloudinary_id);
                                putFile.hashkey = uploadFilePath;
                                putFile.local_photo = filePath;
                                putFile.url_photo = url;
                                putFileList.add(putFile);
                                // One PUT_FILE request per successful upload; its fields are built
                                // later by getNameValuePair from the head of putFileList.
                                UrlDownloadContentHelper.download(googleModel.getActivity(), GoogleModule.this, PUT_FILE);

                                // The next upload starts right after the PUT_FILE request is sent,
                                // without waiting for its response.
                                startUploadFiles();
                            }

                            @Override
                            public void onError(String requestId, ErrorInfo error) {
                                Debug.e(GoogleModule.class.getName(), error.toString());
                                // Moves on to the next file, so one failed upload does not stop
                                // the rest.
                                startUploadFiles();
                            }

                            @Override
                            public void onReschedule(String requestId, ErrorInfo error) {

                            }
                        }).unsigned(uploadPreset).dispatch();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        else {
            Debug.d(GoogleModule.class.getName(), "finish upload");
        }
    }

    /**
     * Server entries carry only "category_id" and "updated_at". For an id on both sides, the newer
     * side is queued, and equal times queue nothing. Ids found on only one side are always queued.
     * The second loop repeats the shared-id comparisons, so the same winner can be queued twice;
     * the pass at 431 keeps the first entry per id. Example: client {1:100, 2:50}, server {1:200,
     * 3:10} queues [s1, c2, s1, s3], and sync is called on s1, c2 and s3.
     */
    private void processSyncCategories(String content) {
        try {
            Debug.d(GoogleModule.class.getName(), content);

            List<TableCategory> categoriesClient = Utility.getAllCategories();
            List<TableCategory> categoriesServer = new ArrayList<>();
            List<TableCategory> categoriesSync = new ArrayList<>();
            JSONArray array = new JSONArray(content);

            for(int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int category_id = obj.getInt("category_id");
                long updated_at = obj.getLong("updated_at");

                TableCategory category = new TableCategory(category_id, updated_at);
                categoriesServer.add(category);
            }

            for(TableCategory client : categoriesClient) {
                boolean isFind = false;

                for(TableCategory server : categoriesServer) {
                    if (client.getCategory_id() == server.getCategory_id()) {
                        long updated_at = client.getUpdated_at();
                        Debug.d(GoogleModule.class.getName(), "client update_at : " + updated_at + ", server updated_at : " + server.getUpdated_at() + ", category_id : " + client.getCategory_id());

                        if (updated_at > server.getUpdated_at()) {
                            categoriesSync.add(client);
                        }
                        else if (updated_at < server.getUpdated_at()) {
                            // Cleared only on a server record whose id also exists on the client.
                            // A server-only record keeps whatever its constructor set.
                            server.isInsert = false;
                            categoriesSync.add(server);
                        }
                        isFind = true;
                        break;
                    }
                }

                if (!isFind)
                    categoriesSync.add(client);
            }

            for(TableCategory server : categoriesServer) {
                boolean isFind = false;

                for(TableCategory client : categoriesClient) {
                    if (client.getCategory_id() == server.getCategory_id()) {
                        long updated_at = client.getUpdated_at();
                        Debug.d(GoogleModule.class.getName(), "client update_at : " + updated_at + ", server updated_at : " + server.getUpdated_at() + ", note_id : " + client.getCategory_id());

                        if (updated_at > server.getUpdated_at()) {
                            categoriesSync.add(client);
                        }
                        else if (updated_at < server.getUpdated_at()) {
                            server.isInsert = false;
                            categoriesSync.add(server);
                        }
                        isFind = true;
                        break;
                    }
                }

                if (!isFind)
                    categoriesSync.add(server);
            }


            // Linear scan over ids already handled, so each category id is synced at most once per
            // run, in first-queued order.
            List<Integer> list = new ArrayList<>();
            for(TableCategory syncCategory : categoriesSync) {
                boolean isFind = false;

                for(int id : list) {
                    if (id == syncCategory.getCategory_id()) {
                        isFind = true;
                        break;
                    }
                }

                if (!isFind) {
                    list.add(syncCategory.getCategory_id());
                    Debug.e(GoogleModule.class.getName(), "start sync : " + syncCategory.getCategory_id());
                    syncCategory.sync(googleModel.getActivity());
                }
            }

            // Reached only when every category sync returned without throwing; an exception skips
            // the notes request and goes to the catch.
            UrlDownloadContentHelper.download(googleModel.getActivity(), this, CHECK_SYNC_NOTES_URL);
        }
        catch (Exception ex) {
            // Any failure, including a bad response or an exception from a sync call, broadcasts
            // the finish code and opens the login screen with the login status.
            GoogleModel googleModel = new GoogleModel(this.googleModel.getActivity(), null);
            googleModel.setRequestCode(GoogleModel.REQUEST_FINISH_SYNC);
            GoogleModule module = (GoogleModule) ModMgr.getInstance().getModule(GoogleModule.class);
            module.uniqueCast(googleModel);

            Intent loginIntent = new Intent(googleModel.getActivity(), NoteLoginActivity.class);
            loginIntent.putExtra("status", GoogleModel.REQUEST_LOGIN);
            googleModel.getActivity().startActivity(loginIntent);
        }

        // Logged on both the success and the failure path.
        Debug.e(GoogleModule.class.getName(), "finish sync : category");
    }

    /**
     * Same merge as processSyncCategories, except an entry found on only one side is synced only
     * if its deleted flag is 0. Returns false on any error, so the caller records no sync date; it
     * still moves on to the upload check.
     */
    private boolean processSyncNotes(String content) {
        try {
            Debug.d(GoogleModule.class.getName(), content);

            List<TableNote> noteClient = Utility.getAllNotes();
            List<TableNote> noteServer = new ArrayList<>();
            List<TableNote> noteSync = new ArrayList<>();
            JSONArray array = new JSONArray(content);

            for(int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int note_id = obj.getInt("note_id");
                long updated_at = obj.getLong("updated_at");

                // Only the id and updated time are read from the server, so a server-only note
                // passes the deleted test at 538 according to whatever getDeleted returns for a
                // record built this way.
                TableNote note = new TableNote(note_id, updated_at);
                noteServer.add(note);
            }

            for(TableNote client : noteClient) {
                boolean isFind = false;

                for(TableNote server : noteServer) {
                    if (client.getNote_id() == server.getNote_id()) {
                        long updated_at = client.getUpdated_date();
                        Debug.d(GoogleModule.class.getName(), "client update_at : " + updated_at + ", server updated_at : " + server.getUpdated_date() + ", note_id : " + client.getNote_id());

                        if (updated_at > server.getUpdated_date()) {
                            Debug.e(GoogleModule.class.getName(), "note_id : " + client.getNote_id());
                            noteSync.add(client);
                        }
                        else if (updated_at < server.getUpdated_date()) {
                            Debug.e(GoogleModule.class.getName(), "note_id : " + client.getNote_id());
                            server.isInsert = false;
                            noteSync.add(server);
                        }
                        isFind = true;
                        break;
                    }
                }

                // A client-only note marked deleted is not queued; a deleted note found on both
                // sides still goes through the time comparison.
                if (!isFind && client.getDeleted() == 0) {
                    Debug.e(GoogleModule.class.getName(), "note_id : " + client.getNote_id());
                    noteSync.add(client);
                }
            }

            for(TableNote server : noteServer) {
                boolean isFind = false;

                for(TableNote client : noteClient) {
                    if (client.getNote_id() == server.getNote_id()) {
                        long updated_at = client.getUpdated_date();
                        Debug.d(GoogleModule.class.getName(), "client update_at : " + updated_at + ", server updated_at : " + server.getUpdated_date() + ", note_id : " + client.getNote_id());

                        if (updated_at > server.getUpdated_date()) {
                            Debug.e(GoogleModule.class.getName(), "note_id : " + client.getNote_id());
                            noteSync.add(client);
                        }
                        else if (updated_at < server.getUpdated_date()) {
                            server.isInsert = false;
                            Debug.e(GoogleModule.class.getName(), "note_id : " + client.getNote_id());
                            noteSync.add(server);
                        }
                        isFind = true;
                        break;
                    }
                }

                if (!isFind && server.getDeleted() == 0) {
                    Debug.e(GoogleModule.class.getName(), "note_id : " + server.getNote_id());
                    noteSync.add(server);
                }
            }

            // Same first-entry-wins pass over ids as for categories.
            List<Integer> list = new ArrayList<>();
            for(TableNote syncNote : noteSync) {
                boolean isFind = false;

                for(int id : list) {
                    if (id == syncNote.getNote_id()) {
                        isFind = true;
                        break;
                    }
                }

                if (!isFind) {
                    list.add(syncNote.getNote_id());
                    Debug.e(GoogleModule.class.getName(), "start sync : " + syncNote.getNote_id());
                    syncNote.sync(googleModel.getActivity());
                }
            }

        }
        catch (Exception ex) {
            // Notes synced before the exception stay synced; only the sync date is skipped.
            return false;
        }

        Debug.e(GoogleModule.class.getName(), "finish sync : category");
        return true;
    }

    @Override
    public void downloadFail(String url) {
        // The next request is started only from downloadSuccess, so a failed chain step stops the
        // sync here; a failed PUT_FILE does not stop the upload thread.
        Debug.d(GoogleModule.class.getName(), "download failed >> " + url);
        // A failed request ends the sync display too.
        GoogleModel googleModel = new GoogleModel(this.googleModel.getActivity(), null);
        googleModel.setRequestCode(GoogleModel.REQUEST_FINISH_SYNC);
        uniqueCast(googleModel);
    }

    @Override
    public boolean allowCache()
    {
        return false;
    }

    /**
     * For PUT_FILE, each call takes one entry from putFileList, so calls must match successful
     * uploads one to one and in the same order. The entry's url, local path and hashkey are
     * appended to the cached "mapping_photo" array; capacity and cloudinary_id are not stored
     * there. If the cache does not parse as an array, only that update is skipped. Other URLs and
     * an empty queue get an empty list.
     */
    public List<NameValuePair> getNameValuePair(String url) {
        if (url.equalsIgnoreCase(PUT_FILE)) {
            if (putFileList.size() == 0) return new ArrayList<>();

            try {
                PutFile putFile = putFileList.remove(0);
                List<NameValuePair> nameValuePairs = new ArrayList<>();

                String mapping_photo = CacheData.getValuesByKey(googleModel.getActivity(), "mapping_photo");
                try {
                    JSONArray arr = new JSONArray(mapping_photo);
                    JSONObject obj = new JSONObject();
                    obj.put("url_photo", putFile.url_photo);
                    obj.put("local_photo", putFile.local_photo);
                    obj.put("hashkey", putFile.hashkey);

                    arr.put(obj);
                    CacheData.addKey(googleModel.getActivity(), "mapping_photo", arr.toString());
                }
                catch (Exception ex) {}

                nameValuePairs.add(new BasicNameValuePair ("hashkey", putFile.hashkey));
                nameValuePairs.add(new BasicNameValuePair ("local_photo", putFile.local_photo));
                nameValuePairs.add(new BasicNameValuePair ("url_photo", putFile.url_photo));
                nameValuePairs.add(new BasicNameValuePair ("capacity", putFile.capacity));
                nameValuePairs.add(new BasicNameValuePair("cloudinary_id", putFile.cloudinary_id));

                return nameValuePairs;
            }
            catch (Exception ex) {}
        }
        return new ArrayList<>();
    }

    /**
     * Fields of one uploaded file, all held as strings because they are sent as form values;
     * capacity is the local file size in bytes.
     */
    class PutFile {
        public String hashkey;
        public String local_photo;
        public String url_photo;
        public String capacity;
        public String cloudinary_id;
    }
}
