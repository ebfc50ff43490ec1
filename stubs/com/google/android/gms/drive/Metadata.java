/*
 * Stand-in for Google Play services' com.google.android.gms.drive.Metadata: the id and title of a
 * file or folder of the Drive kept by LocalDrive in a folder on this machine.
 */
package com.google.android.gms.drive;

public class Metadata {
    private final DriveId driveId;
    private final String title;

    Metadata(DriveId driveId, String title) {
        this.driveId = driveId;
        this.title = title;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }
}
