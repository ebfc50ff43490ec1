/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveFile: a file of the Drive
 * kept by LocalDrive in a folder on this machine. open() gives its contents for reading.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile extends DriveResource {
    /** Play services' value (ParcelFileDescriptor.MODE_READ_ONLY). */
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    DriveFile(DriveId driveId) {
        super(driveId);
    }

    /**
     * Only MODE_READ_ONLY is served. Fails with DRIVE_RESOURCE_NOT_AVAILABLE when the id is not an
     * existing file. The local copy is complete at once, so the listener hears of it once.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        if (mode != MODE_READ_ONLY) {
            throw new IllegalArgumentException("Only MODE_READ_ONLY is served by this stand-in");
        }
        File file = LocalDrive.getFile(client, driveId);
        if (file == null) {
            return new PendingResult<DriveApi.DriveContentsResult>(
                    new DriveApi.DriveContentsResult(LocalDrive.notAvailable(driveId), null));
        }
        if (listener != null) {
            listener.onProgress(file.length(), file.length());
        }
        return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult(
                LocalDrive.success(), new DriveContents(file, mode, false)));
    }
}
