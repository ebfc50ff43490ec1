package com.renvatec.apps.module.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.framework.utility.FileLocalUtil;
import com.renvatec.apps.module.media.model.MediaModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture (request 0), takes a photo (request 2) or picks a file (request 3) through the
 * system's picker or camera, and answers with uniqueCast of the model carrying the file's path.
 * A cancelled pick answers nothing. Pictures copied into the app folder are named
 * "<millis>.wrap"; when the model asks not to copy, the answer is the picked picture's own path.
 * A picked file is answered with its own path, which the settings' import tests by name.
 */
public class MediaModule extends BaseMod {
    // Distinct from the other modules' codes, since every module sees every activity result.
    private static final int REQUEST_PICK_PHOTO = 3100;
    private static final int REQUEST_TAKE_PHOTO = 3102;
    private static final int REQUEST_PICK_FILE = 3103;
    // Authority suffix of the FileProvider (res/xml/media_file_paths.xml) declared in the manifest.
    private static final String FILE_PROVIDER = ".fileprovider";

    private MediaModel cacheModel;
    private String cameraFilePath;

    public MediaModule(String modName) {
        super(modName);
    }

    @Override
    protected void onCreate(BaseModel baseModel) {
        if (!(baseModel instanceof MediaModel)) {
            return;
        }
        cacheModel = (MediaModel) baseModel;
        Activity activity = cacheModel.getActivity();
        try {
            switch (cacheModel.getRequestCode()) {
                case MediaModel.REQUEST_PICK_PHOTO:
                    Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                    pickPhoto.setType("image/*");
                    pickPhoto.addCategory(Intent.CATEGORY_OPENABLE);
                    activity.startActivityForResult(pickPhoto, REQUEST_PICK_PHOTO);
                    break;
                case MediaModel.REQUEST_TAKE_PHOTO:
                    File photo = new File(FileLocalUtil.getApplicationFolderPath(), System.currentTimeMillis() + ".wrap");
                    photo.createNewFile();
                    cameraFilePath = photo.getAbsolutePath();
                    // The camera is another app: it writes through this app's FileProvider, allowed
                    // by the grant that goes with the ClipData.
                    Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER, photo);
                    Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, output);
                    if (Build.VERSION.SDK_INT >= 16) {
                        takePhoto.setClipData(ClipData.newRawUri("", output));
                    }
                    takePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivityForResult(takePhoto, REQUEST_TAKE_PHOTO);
                    break;
                case MediaModel.REQUEST_PICK_FILE:
                    Intent pickFile = new Intent(Intent.ACTION_GET_CONTENT);
                    pickFile.setType("*/*");
                    pickFile.addCategory(Intent.CATEGORY_OPENABLE);
                    activity.startActivityForResult(pickFile, REQUEST_PICK_FILE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // No picker or camera on the device: nothing to answer.
            Debug.e(MediaModule.class.getName(), "start media request failed: " + e);
            deleteCameraFile();
            onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        cacheModel = null;
        cameraFilePath = null;
    }

    @Override
    public void onReceiver(String modName, BaseModel baseModel) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (cacheModel == null) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        boolean picked = resultCode == Activity.RESULT_OK && uri != null;
        String path = null;
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                if (picked) {
                    path = cacheModel.isCoppyToAppFolder() ? copyToAppFolder(uri, ".wrap") : getOwnPath(uri, ".wrap");
                }
                break;
            case REQUEST_TAKE_PHOTO:
                File photo = cameraFilePath != null ? new File(cameraFilePath) : null;
                if (resultCode == Activity.RESULT_OK && photo != null && photo.length() > 0) {
                    path = cameraFilePath;
                } else {
                    deleteCameraFile();
                }
                break;
            case REQUEST_PICK_FILE:
                if (picked) {
                    path = getOwnPath(uri, getExtension(uri));
                }
                break;
            default:
                // Another module's result.
                return;
        }
        if (path != null) {
            cacheModel.setPhotoPath(path);
            uniqueCast(cacheModel);
        }
        onFinish();
    }

    private void deleteCameraFile() {
        if (cameraFilePath != null) {
            new File(cameraFilePath).delete();
            cameraFilePath = null;
        }
    }

    /**
     * The picked file's own path: a file Uri's path, or the MediaStore DATA path of a content Uri.
     * A content Uri without a readable path is copied into the app folder instead.
     */
    private String getOwnPath(Uri uri, String extension) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = cacheModel.getActivity().getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // Providers without a DATA column end up in the copy below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToAppFolder(uri, extension);
    }

    /**
     * Copies the Uri's contents into the app folder as "<current millis><extension>". Returns null
     * when the contents cannot be read.
     */
    private String copyToAppFolder(Uri uri, String extension) {
        File file = new File(FileLocalUtil.getApplicationFolderPath(), System.currentTimeMillis() + extension);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = cacheModel.getActivity().getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Debug.e(MediaModule.class.getName(), "copy failed: " + e);
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The picked file's extension with its dot (for example ".pdf"), taken from its name or else
     * from its MIME type; empty when neither gives one.
     */
    private String getExtension(Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = cacheModel.getActivity().getContentResolver().query(uri,
                        new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            name = uri.getLastPathSegment();
        }
        if (name != null && name.lastIndexOf('.') > 0) {
            return name.substring(name.lastIndexOf('.'));
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
                cacheModel.getActivity().getContentResolver().getType(uri));
        return extension != null ? "." + extension : "";
    }
}
