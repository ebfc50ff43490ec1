/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveFolder: a folder of the
 * Drive kept by LocalDrive in a folder on this machine. Lists its children and creates folders
 * and files (with the bytes written to a DriveContents) in it.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.List;

public class DriveFolder extends DriveResource {

    public static final class DriveFolderResult implements Result {
        private final Status status;
        private final DriveFolder driveFolder;

        DriveFolderResult(Status status, DriveFolder driveFolder) {
            this.status = status;
            this.driveFolder = driveFolder;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return driveFolder;
        }
    }

    /**
     * Unlike Play services, whose result also gives the created file through getDriveFile(), this
     * stub's result carries only the Status.
     */
    public static final class DriveFileResult implements Result {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    DriveFolder(DriveId driveId) {
        super(driveId);
    }

    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        List<Metadata> children = LocalDrive.listChildren(client, driveId);
        Status status = children != null ? LocalDrive.success() : LocalDrive.notAvailable(driveId);
        return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(status,
                new MetadataBuffer(children)));
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        Status status;
        DriveFolder folder = null;
        try {
            DriveId id = LocalDrive.create(client, driveId, changeSet, null, true);
            status = id != null ? LocalDrive.success() : LocalDrive.notAvailable(driveId);
            folder = id != null ? new DriveFolder(id) : null;
        } catch (IOException e) {
            status = new Status(LocalDrive.INTERNAL_ERROR, e.getMessage());
        }
        return new PendingResult<DriveFolderResult>(new DriveFolderResult(status, folder));
    }

    /**
     * The new file takes the bytes written to driveContents (which can no longer be used), or is
     * empty when driveContents is null.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents driveContents) {
        Status status;
        try {
            DriveId id = LocalDrive.create(client, driveId, changeSet, driveContents, false);
            status = id != null ? LocalDrive.success() : LocalDrive.notAvailable(driveId);
        } catch (IOException e) {
            status = new Status(LocalDrive.INTERNAL_ERROR, e.getMessage());
        }
        if (!status.isSuccess() && driveContents != null) {
            driveContents.discard(client);
        }
        return new PendingResult<DriveFileResult>(new DriveFileResult(status));
    }
}
