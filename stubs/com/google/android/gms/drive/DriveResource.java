/*
 * Stand-in for Google Play services' com.google.android.gms.drive.DriveResource: a file or folder
 * of the Drive kept by LocalDrive in a folder on this machine. delete() removes it (a folder with
 * everything in it); getMetadata() reads its title.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class DriveResource {

    public interface MetadataResult extends Result {
        Metadata getMetadata();
    }

    final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public PendingResult<Status> delete(GoogleApiClient client) {
        Status status;
        try {
            status = LocalDrive.delete(client, driveId) ? LocalDrive.success() : LocalDrive.notAvailable(driveId);
        } catch (IOException e) {
            status = new Status(LocalDrive.INTERNAL_ERROR, e.getMessage());
        }
        return new PendingResult<Status>(status);
    }

    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        final Metadata metadata = LocalDrive.getMetadata(client, driveId);
        final Status status = metadata != null ? LocalDrive.success() : LocalDrive.notAvailable(driveId);
        return new PendingResult<MetadataResult>(new MetadataResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Metadata getMetadata() {
                return metadata;
            }
        });
    }
}
