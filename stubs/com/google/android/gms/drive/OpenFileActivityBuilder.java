/*
 * Stand-in for Google Play services' com.google.android.gms.drive.OpenFileActivityBuilder: builds
 * the IntentSender that opens the device's Drive picker. The picker is the device's part (a test
 * plays it): the IntentSender wraps a PendingIntent for an activity Intent with action
 * "com.google.android.gms.drive.action.PICK" that carries the MIME types asked for. The picker
 * answers RESULT_OK with the chosen DriveId as the extra "response_drive_id", as Play services does.
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class OpenFileActivityBuilder {
    private static final String ACTION_PICK = "com.google.android.gms.drive.action.PICK";
    private static final String EXTRA_MIME_TYPES = "mime_types";

    private String[] mimeTypes;

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        LocalDrive.getFolder(client);
        Intent intent = new Intent(ACTION_PICK);
        intent.putExtra(EXTRA_MIME_TYPES, mimeTypes);
        PendingIntent pendingIntent = PendingIntent.getActivity(client.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent.getIntentSender();
    }
}
