/*
 * Carries out one-shot app services chosen by the type of model passed to onCreate. A
 * CommonModel's request code selects sharing the app, opening the store, fan page or website, the
 * rating prompt, or showing and hiding the pinned quick-note notification. An AlarmModel sets or
 * cancels an alarm, a NotificationModel posts a notification, a CalendarModel opens a date-time
 * picker, and a ShortcutModel creates a shortcut. The rating prompt keeps its state in CacheData
 * under two keys, and the quick-note show and hide paths share one notification id.
 */
package com.renvatec.apps.module.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.common.model.AlarmModel;
import com.renvatec.apps.module.common.model.CalendarModel;
import com.renvatec.apps.module.common.model.CommonModel;
import com.renvatec.apps.module.common.model.NotificationModel;
import com.renvatec.apps.module.common.model.ShortcutModel;
import com.renvatec.apps.module.common.view.CommonAlarmManager;
import com.renvatec.apps.module.common.view.CommonNotification;
import com.renvatec.apps.module.common.view.CommonShortcut;
import com.renvatec.apps.module.common.view.DefaultDateTimePicker;
import com.renvatec.apps.module.note.activity.QuickActivity;
import com.renvatec.apps.note.R;

/**
 * Description : common module <BR>
 *
 */
public class CommonModule extends BaseMod {
    /**
     * Cache keys for the rating prompt: the status last chosen and, after a decline, the time of
     * that decline in milliseconds.
     */
    private static final String RATING_STATUS = "rating_status";
    private static final String LAST_RATING_TIME = "last_rating_time";
    /**
     * Stored status values: RATING_ME suppresses the prompt for good, while NOT_NOW suppresses it
     * only for a few days.
     */
    private static final int RATING_ME = 1;
    private static final int NOT_NOW = 0;

    /**
     * Constructor
     *
     * @param modName : modName
     */
    public CommonModule(String modName) {
        super(modName);
    }

    /**
     * Implementation of this abstract method provides a custom chunk of code
     * associated to the creation phase of the module.
     */
    protected void onCreate(BaseModel model) {
        // Models are told apart by runtime type, so a model matching none of these branches is
        // ignored and the module is not finished.
        if (model instanceof CommonModel) {
            CommonModel commonModel = (CommonModel) model;
            switch (commonModel.getRequestCode()) {
                case CommonModel.REQUEST_SHARE_APPLICATION:
                    shareApplication(commonModel.getActivity());
                    break;
                case CommonModel.REQUEST_SHOW_QUICK_NOTE:
                    showQuickNote(commonModel.getActivity());
                    break;
                case CommonModel.REQUEST_HIDE_QUICK_NOTE:
                    hideQuickNote(commonModel.getActivity());
                    break;
                case CommonModel.REQUEST_APP_ON_GOOGLE_PLAY:
                    showApplication(commonModel.getActivity());
                    break;
                case CommonModel.REQUEST_FANPAGE:
                    showFanpage(commonModel.getActivity());
                    break;
                case CommonModel.REQUEST_RATING:
                    showDialogRating(model.getActivity());
                    break;
                case CommonModel.REQUEST_SHOW_APPLICATION_LIST:
                    showApplicationList(commonModel.getActivity());
                    break;
                case CommonModel.REQUEST_WEBSITE:
                    showWebsite(commonModel.getActivity());
                    break;
                default:
                    break;
            }
            // Each request is handled by a single call, so the module is finished right after it,
            // including for unknown request codes.
            onFinish();
        } else if (model instanceof AlarmModel) {
            AlarmModel alarmModel = (AlarmModel) model;
            // A new alarm manager wrapper is built for each request from the model's context; any
            // status other than STATUS_INVOKE cancels the alarm.
            CommonAlarmManager alarmManager = new CommonAlarmManager(alarmModel.getContext());
            if (alarmModel.getStatus() == AlarmModel.STATUS_INVOKE) {
                alarmManager.invokeAlarm(alarmModel);
            } else {
                alarmManager.cancelAlarm(alarmModel);
            }
            onFinish();
        } else if (model instanceof NotificationModel) {
            NotificationModel notificationModel = (NotificationModel) model;
            CommonNotification.displayNotificationOne(notificationModel.getContext(), notificationModel);
            onFinish();
        } else if (model instanceof CalendarModel) {
            CalendarModel calendarModel = (CalendarModel) model;
            // Unlike the branches above, the picker and shortcut paths do not call onFinish, so
            // the module stays started after them.
            DefaultDateTimePicker dateTimePicker = new DefaultDateTimePicker(calendarModel.getActivity(),
                    calendarModel.getTimeInMillis(),
                    calendarModel.getDayList(), calendarModel.isRepeatWeekly(), calendarModel.getRingTone());
            dateTimePicker.show();
        } else if (model instanceof ShortcutModel) {
            ShortcutModel shortcutModel = (ShortcutModel) model;
            CommonShortcut.createShortCut(shortcutModel);
        }
    }

    /**
     * Decides from cached state whether to prompt. A stored RATING_ME means never, NOT_NOW means
     * only once more than three whole days have passed since the decline, and any other stored
     * value prompts at once.
     */
    private void showDialogRating(final Activity activity) {
        int status = CacheData.getValuesIntByKey(activity, RATING_STATUS);
        if (status != RATING_ME) {
            if (status == NOT_NOW) {
                long lastRatingTime = CacheData.getValuesLongByKey(activity, LAST_RATING_TIME);
                long currentTime = System.currentTimeMillis();
                // Integer division counts whole days only. For example, 3 days and 23 hours gives
                // 3, which still returns, while 4 days gives 4 and shows the dialog, so the wait
                // is at least four full days.
                long countday = (currentTime - lastRatingTime) / (24 * 60 * 60 * 1000);
                if (countday <= 3)
                    return;
            }
            // The custom layout holds the rating bar looked up below; it is inflated with no
            // parent because the dialog attaches it through setView.
            LayoutInflater li = LayoutInflater.from(activity);
            View promptsView = li.inflate(R.layout.rating_view, null);
            // set rating_view to alertdialog builder
            AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(activity);
            alertDialogBuilder.setView(promptsView);
            // The dialog cannot be closed by back or an outside touch, so it closes only through a
            // button or the rating bar.
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Rate Me!!!",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // RATING_ME is recorded before the store page opens, so the
                                    // prompt is not shown again; the page is opened by starting
                                    // this same module with a new CommonModel.
                                    CacheData.addKey(activity, RATING_STATUS, RATING_ME);
                                    CommonModel app = new CommonModel(activity, null);
                                    app.setRequestCode(CommonModel.REQUEST_APP_ON_GOOGLE_PLAY);
                                    ModMgr.getInstance().startModule(null, CommonModule.class, app);
                                }
                            })
                    .setNegativeButton("Not now",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Storing the decline time restarts the three-day wait checked
                                    // at the top of this method.
                                    CacheData.addKey(activity, RATING_STATUS, NOT_NOW);
                                    CacheData.addKey(activity, LAST_RATING_TIME, System.currentTimeMillis());
                                    dialog.dismiss();
                                }
                            });
            // The dialog is created before the rating bar listener is set so that the listener can
            // dismiss it.
            final AlertDialog alertDialog = alertDialogBuilder.create();

            RatingBar rate = (RatingBar) promptsView.findViewById(R.id.rating_bar);
            // Any change to the rating, whatever its value, counts as agreeing to rate: the status
            // is saved and the store page is opened, as with the positive button.
            rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    CacheData.addKey(activity, RATING_STATUS, RATING_ME);
                    CommonModel app = new CommonModel(activity, null);
                    app.setRequestCode(CommonModel.REQUEST_APP_ON_GOOGLE_PLAY);
                    ModMgr.getInstance().startModule(null, CommonModule.class, app);
                    alertDialog.dismiss();
                }
            });
            try {
                alertDialog.show();
            } catch (Exception e) {
                // failures while showing the dialog are ignored
            }
        }
    }

    /**
     * Implementation of this abstract method provides a custom chunk of code
     * associated to the destruction phase of the module.
     */
    protected void onDestroy() {

    }

    /**
     * Handle data for this module
     */
    public void onReceiver(String action, BaseModel arg) {

    }

    /**
     * Description : share application
     *
     * @param activity : activity
     */
    private void shareApplication(Activity activity) {
        // The store link is the configured URL prefix followed by this app's package name, so it
        // points at this app's own page.
        String applicationsUrl = activity.getResources().getString(R.string.common_google_play_url);
        applicationsUrl = applicationsUrl + activity.getPackageName();
        String content = activity.getResources().getString(R.string.common_share_application);
        content = content + applicationsUrl;
        String title = activity.getResources().getString(R.string.common_share_application_title);
        // A plain-text ACTION_SEND wrapped in a chooser lets the user pick the sharing app, with
        // the title string as the chooser heading.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, title));
        Debug.d(CommonModule.class.getName(), "title = " + title);
        Debug.d(CommonModule.class.getName(), "content = " + content);
    }

    /**
     * Description : show list applications at GooglePlay
     *
     * @param activity : activity
     */
    private void showApplicationList(Activity activity) {
        // Opens a fixed developer listing through ACTION_VIEW, leaving the system to choose which
        // app handles the address.
        String applicationsUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationsUrl));
        activity.startActivity(browserIntent);
        Debug.d(CommonModule.class.getName(), "applicationsUrl = " + applicationsUrl);
    }

    /**
     * Description : show current application at GooglePlay
     *
     * @param activity : activity
     */
    private void showApplication(Activity activity) {
        // Builds the same link as shareApplication but opens it for viewing instead of sharing it.
        String applicationsUrl = activity.getResources().getString(R.string.common_google_play_url);
        applicationsUrl = applicationsUrl + activity.getPackageName();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationsUrl));
        activity.startActivity(browserIntent);
        Debug.d(CommonModule.class.getName(), "applicationsUrl = " + applicationsUrl);
    }

    /**
     * Description : show FanPage at Facebook
     *
     * @param activity : activity
     */
    private void showFanpage(Activity activity) {
        String applicationsUrl = "https://www.facebook.com/example.page/";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationsUrl));
        activity.startActivity(browserIntent);
        Debug.d(CommonModule.class.getName(), "applicationsUrl = " + applicationsUrl);
    }

    /**
     * Description : showWebsite
     *
     * @param activity : activity
     */
    private void showWebsite(Activity activity) {
        String applicationsUrl = "https://app.example";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationsUrl));
        activity.startActivity(browserIntent);
        Debug.d(CommonModule.class.getName(), "applicationsUrl = " + applicationsUrl);
    }

    /**
     * Description : showQuickNote
     *
     * @param activity : activity
     */
    public static void showQuickNote(Context activity) {
        // Static and taking a plain Context, so it can be called from outside the module as well
        // as through onCreate.
        NotificationManager myNotificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(activity)
                        .setSmallIcon(R.drawable.ic_quick_note)
                        .setContentTitle(activity.getResources().getString(R.string.item_add_note))
                        .setContentText(activity.getResources().getString(R.string.item_description_note))
                        .setPriority(NotificationCompat.PRIORITY_MIN);
        // Minimum priority and a hidden timestamp keep the entry unobtrusive in the notification
        // shade.
        mBuilder.setShowWhen(false);

        Intent clickIntent = new Intent(activity, QuickActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an activity,
        // and starting an activity from such a context requires a new task.
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and no flags, calling this again reuses the same pending intent for
        // the same target.
        PendingIntent pi = PendingIntent.getActivity(activity, 0, clickIntent, 0);
        mBuilder.setContentIntent(pi);
        mBuilder.setAutoCancel(false);
        Notification notif = mBuilder.build();
        // The ongoing and no-clear flags keep the quick note in the shade against swipes and
        // clear-all, so it goes away only through hideQuickNote.
        notif.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Id 10000 is shared with hideQuickNote; posting again replaces the existing entry instead
        // of adding a second one.
        myNotificationManager.notify(10000, notif);
    }

    /**
     * Description : hideQuickNote
     *
     * @param activity : activity
     */
    private void hideQuickNote(Activity activity) {
        NotificationManager myNotificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Cancels by the same id 10000 used when showing, which removes the ongoing entry; if none
        // is shown, the call changes nothing.
        myNotificationManager.cancel(10000);
    }
}
