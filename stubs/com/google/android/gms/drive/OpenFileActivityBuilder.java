/*
 * Stand-in for Google Play services' com.google.android.gms.drive.OpenFileActivityBuilder: builds
 * the IntentSender that opens the device's Drive picker. The picker is the device's part (a test
 * plays it): the IntentSender wraps a PendingIntent for an activity Intent with action
 * ACTION_PICK whose extras say what the picker offers: the MIME type filter and the matching
 * files or folders of the local Drive (ids and titles, in the same order). The picker answers
 * RESULT_OK with the chosen DriveId under EXTRA_RESPONSE_DRIVE_ID.
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class OpenFileActivityBuilder {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    /** Action of the picker Intent. */
    public static final String ACTION_PICK = "com.google.android.gms.drive.action.PICK";
    /** String[]: the MIME types asked for. */
    public static final String EXTRA_MIME_TYPES = "mime_types";
    /** ArrayList of DriveId: what the picker offers. */
    public static final String EXTRA_DRIVE_IDS = "drive_ids";
    /** ArrayList of String: the titles of EXTRA_DRIVE_IDS, in the same order. */
    public static final String EXTRA_TITLES = "titles";

    private String[] mimeTypes;

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        List<Metadata> offered = LocalDrive.findByMimeType(client, mimeTypes);
        ArrayList<DriveId> ids = new ArrayList<DriveId>();
        ArrayList<String> titles = new ArrayList<String>();
        for (Metadata metadata : offered) {
            ids.add(metadata.getDriveId());
            titles.add(metadata.getTitle());
        }
        Intent intent = new Intent(ACTION_PICK);
        intent.putExtra(EXTRA_MIME_TYPES, mimeTypes);
        intent.putParcelableArrayListExtra(EXTRA_DRIVE_IDS, ids);
        intent.putStringArrayListExtra(EXTRA_TITLES, titles);
        PendingIntent pendingIntent = PendingIntent.getActivity(client.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent.getIntentSender();
    }
}
