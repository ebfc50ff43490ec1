package com.renvatec.apps.module.setting.define;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvatec.apps.framework.utility.Utility;
import com.renvatec.apps.note.R;

public class SettingUtils {

    /**
     * Opens a mail app to write to the address the About pane shows, with the app name and
     * version as the subject. The chooser also tells the user when no mail app is installed.
     */
    public static void sendMail(Activity activity) {
        String address = activity.getString(R.string.item_email_description);
        String subject = activity.getString(R.string.app_name) + " " + Utility.getVersionName(activity);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.title_feedback)));
    }
}
