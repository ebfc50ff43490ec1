/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveApi (reached as
 * Drive.DriveApi): the entry to the Drive kept by LocalDrive in a folder on this machine.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class DriveApi {

    public static final class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer metadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            this.status = status;
            this.metadataBuffer = metadataBuffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return metadataBuffer;
        }
    }

    public static final class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents driveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            this.status = status;
            this.driveContents = driveContents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return driveContents;
        }
    }

    DriveApi() {
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        LocalDrive.getFolder(client);
        return new DriveFolder(new DriveId("", DriveId.RESOURCE_TYPE_FOLDER));
    }

    /** Empty contents to write, for DriveFolder.createFile. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        DriveContentsResult result;
        try {
            result = new DriveContentsResult(LocalDrive.success(),
                    new DriveContents(LocalDrive.newContentsFile(client), DriveContents.MODE_WRITE_ONLY, true));
        } catch (IOException e) {
            result = new DriveContentsResult(new Status(LocalDrive.INTERNAL_ERROR, e.getMessage()), null);
        }
        return new PendingResult<DriveContentsResult>(result);
    }

    /**
     * The local Drive has nothing to fetch: succeeds while its folder is there, fails with
     * DRIVE_RESOURCE_NOT_AVAILABLE when it is gone.
     */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        // Play services can refuse sync requests made too often, but this stub never limits them
        // and checks only that the Drive folder is available.
        Status status = LocalDrive.isAvailable(client) ? LocalDrive.success()
                : new Status(LocalDrive.DRIVE_RESOURCE_NOT_AVAILABLE, "Drive folder not available");
        return new PendingResult<Status>(status);
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }
}
