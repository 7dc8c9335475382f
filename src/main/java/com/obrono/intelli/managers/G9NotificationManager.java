/*
 * Builds and posts the app's Android notifications from a notification-type enum plus a loosely
 * typed payload. The public vShowNotification overloads lead into the four-argument version. Per
 * type, that version picks the title, message, icon, id, tap intent and alert flags, applies
 * time-based throttles, and calls vCreateNotification when notifications are enabled in
 * preferences or the type is marked important. vCreateNotification wraps the tap intent in a
 * PendingIntent, picks a big-picture style (composited through getLargeIcon and GenerateBitmap) or
 * a big-text style, sets the dismissal and alert flags, and posts under the chosen id. The
 * constructor registers the single notification channel on API 26 and later, which the builder
 * needs first; the "LastTimeNotificationShowed" preference is shared state, written before posting
 * and read by isShowNotification to rate-limit upload notices.
 */
package com.obrono.intelli.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.ColdJobActivity;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.gcloudbackup.MainActivity;
import com.obrono.intelli.activities.NewStoreActivity;
import com.obrono.intelli.activities.RestoreProgressActivity;
import com.obrono.intelli.activities.SettingsActivity;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.NotificationActionHandler;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.DashboardFragment;
import com.obrono.intelli.fragments.DiscoverFragment;
import com.obrono.intelli.fragments.StoreContainerFragment;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.UploadedMediaFilesThumbnailsGenerator;
import com.myapp.base.utils.MySharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the Context, system NotificationManager and preference wrapper captured at construction;
 * every posting and cancelling method goes through that same NotificationManager.
 */
public class G9NotificationManager {
    private Context mContext;
    private NotificationManager oNotificationManager;
    private MySharedPreferences oMySharedPreferences;
    /**
     * Every notification built on API 26+ is attached to this one channel id, so the channel's
     * importance and silenced sound apply to all of them.
     */
    private final String NOTIFICATION_CHANNEL_ID = "GENIESOFT_NOTIFICATION_CHANNEL";
    /**
     * Stays null below API 26; vCreateNotification reads it only behind the same version check
     * that created it.
     */
    private NotificationChannel channel;

    /**
     * Creating the channel on each construction is harmless: registering an existing channel id
     * again does not reset the importance or sound the user already set for it.
     */
    public G9NotificationManager(Context context) {
        mContext = context;
        oMySharedPreferences = MySharedPreferences.getInstance(context);
        oNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.title_notifications);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            // With the channel's sound cleared, the channel decides sound on API 26+, so the
            // DEFAULT_SOUND bit that vCreateNotification sets for playSound only makes a sound on
            // older releases.
            channel.setSound(null,null);
            oNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * No payload and id 0, which the main method replaces with PrimaryNotificationId; the notice
     * is posted.
     */
    public void vShowNotification(Enumeration.NotificationType enumNotificationType) {
        vShowNotification(enumNotificationType, null);
    }

    /**
     * Passes id 0, so a type that does not set its own id falls back to PrimaryNotificationId.
     */
    public void vShowNotification(Enumeration.NotificationType enumNotificationType, Object value) {
        vShowNotification(enumNotificationType, value, 0, true);
    }

    /**
     * The caller's id is used only by types that do not assign one in their case, such as
     * AutoUploadReminder and UploadCompleted.
     */
    public void vShowNotification(Enumeration.NotificationType enumNotificationType, Object o, int notificationId) {
        vShowNotification(enumNotificationType, o, notificationId, true);
    }

    /**
     * Returns the built Notification, or null when the type is null, a throttle suppresses it, or
     * notifications are disabled and the type is not important. With show false the Notification
     * is built and returned but not posted. The payload o must match the type: a two-string list
     * for offer-style types, a String for SMSDelivered, a Long for UploadCompleted, and a
     * positional string list for Restore and Download.
     */
    public Notification vShowNotification(Enumeration.NotificationType enumNotificationType, Object o, int notificationId, boolean show) {
        // Default icon depends on the build flavor; Restore and Download replace it with a
        // resource id parsed from their payload.
        int iIconId = R.drawable.ic_logo;
        if (AppUtil.gcloudFlavor()) {
            iIconId = R.drawable.ic_gcloud_logo;
        }
        // shown even when notifications are disabled
        boolean important = false;
        // Only Restore sets this, to true unless importing. It is passed as vCreateNotification's
        // important argument, which raises priority to MAX; it is separate from the local
        // important, which decides whether disabled notifications are still shown.
        boolean highPriority = false;
        // true becomes FLAG_AUTO_CANCEL (dismissed on tap), false becomes FLAG_NO_CLEAR (kept
        // through "clear all").
        boolean close = true;
        // -1 means no progress bar; vCreateNotification draws a bar only when progressMax is zero
        // or more, so only Restore and Download in their Progress state show one.
        int progress = -1;
        String title = "";
        String message = "";
        Boolean playSound = false;
        int progressMax = -1;
        // Stays 0 except in Download, which stores it as the intent extra "when";
        // vCreateNotification passes that extra to setWhen and otherwise uses the current time.
        long when;
        boolean hasProgressBar = false;
        // Set only when a Download finishes with the completed title, so finished downloads are
        // grouped together.
        NotificationsGroups group = null;
        // Non-null only for a Download in its Progress state, where it becomes the Cancel action.
        PendingIntent actionIntent = null;
        if (enumNotificationType == null) {
            return null;
        }
        // One stored timestamp covers both almost-full types, so showing either one suppresses
        // both for 24 hours. Example: shown at 08:00, asked again at 07:30 next day gives
        // 84,600,000 ms, which is at most 86,400,000, so null is returned; at 08:01 it gives
        // 86,460,000 and the notice proceeds.
        if ((enumNotificationType == Enumeration.NotificationType.ColdStorageAlmostFull
                || enumNotificationType == Enumeration.NotificationType.InstantStorageAlmostFull)) {
            long lastTimeStorageWasFull = SharedPrefUtil.getLastTimeAlmostFullWasShown(mContext);
            // 86,400,000 still fits in an int, so the int multiplication does not overflow before
            // widening.
            long aDayInMilliseconds = 24 * 60 * 60 * 1000;
            long now = System.currentTimeMillis();
            if (now - lastTimeStorageWasFull <= aDayInMilliseconds) {
                return null;
            }
        }
        when = 0;
        // Default tap target used by types that never replace oIntent: MachineDeleted,
        // MachineSuspended, ChangeSMSApp and UploadCompleted (which only adds a tab extra).
        Intent oIntent = new Intent();
        oIntent.setClass(mContext, DashboardActivity.class);
        oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // 0 means "no caller id"; most cases overwrite notificationId anyway, so this matters
        // mainly for AutoUploadReminder and UploadCompleted.
        if (notificationId == 0) {
            notificationId = NotificationIDs.PrimaryNotificationId.getID();
        }
        // Only UploadCompleted fills this map. An empty map makes vCreateNotification choose
        // BigTextStyle instead of a picture.
        HashMap<NotificationMediaTypes, ArrayList<Bitmap>> oBitmaps = new HashMap<>();
        // Read for every type, but only QuotaExceeded uses the count in its message.
        int uploadPendingFilesCount = new DataStorage(mContext).getUploadPendingFilesCount();
        switch (enumNotificationType) {
            // Clears the app data and restarts the app while the notice is being built; NEW_TASK
            // with CLEAR_TASK makes a tap start MainActivity in a fresh task.
            case CredintialsChanged:
                oIntent = new Intent();
                oIntent.setClass(mContext, MainActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                title = String.format(mContext.getString(R.string.login_info_changed));
                message = mContext.getString(R.string.login_info_changed_message);
                notificationId = NotificationIDs.PrimaryNotificationId.getID();
                playSound = true;

                try {
                    // Runs before the notification is built. If clearAppData throws, restartApp is
                    // skipped, but the exception is only printed and the notice is still built and
                    // returned.
                    AppUtil.clearAppData(mContext,null, Enumeration.ForceLogoutReason.MANUAL_LOGUT);
                    AppUtil.restartApp(mContext);
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }


                break;
            // Deleted and suspended machine notices keep the default Dashboard intent and the
            // primary id, so each replaces whatever primary notice is showing.
            case MachineDeleted:
                title = String.format(mContext.getString(R.string.deleted_machine_status));
                message = mContext.getString(R.string.machine_deleted_dialog_message);
                notificationId = NotificationIDs.PrimaryNotificationId.getID();
                playSound = true;
                break;

            case MachineSuspended:
                title = String.format(mContext.getString(R.string.suspended_machine_status));
                message = mContext.getString(R.string.machine_suspended_message);
                notificationId = NotificationIDs.PrimaryNotificationId.getID();
                playSound = true;
                break;

            // Suspension, expiry and offer notices share SecondaryNotificationId, so a later one
            // replaces an earlier one, and clearSecondaryNotifications removes them together.
            case UserSuspended:
                oIntent = new Intent();
                oIntent.setClass(mContext, MainActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                title = String.format(mContext.getString(R.string.nowUserSuspended));
                message = mContext.getString(R.string.user_suspended_message);
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                playSound = true;
                break;

            case AccountSuspended:
                oIntent = new Intent();
                oIntent.setClass(mContext, MainActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                title = String.format(mContext.getString(R.string.account_suspended));
                message = mContext.getString(R.string.account_suspended_message);
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                playSound = true;
                break;

            case AccountExpired:
                oIntent = new Intent();
                // Users still in the initial wizard are sent back to the wizard; all others go to
                // the store screen.
                if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.StillAtInitialWizard)
                    oIntent.setClass(mContext, InitialWizardActivity.class);
                else
                    oIntent.setClass(mContext, NewStoreActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                title = String.format(mContext.getString(R.string.nowAccountExpired));
                message = mContext.getString(R.string.upgrade_account_expired_text);
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                playSound = true;
                break;
            case DynamicOffer:
                oIntent = new Intent();
                oIntent.setClass(mContext, DashboardActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Precondition: o is a list holding the title at index 0 and the message at index
                // 1; a null or shorter payload throws out of this method.
                ArrayList<String> dynamicOfferInfo = (ArrayList<String>) o;
                title = dynamicOfferInfo.get(0);
                message = dynamicOfferInfo.get(1);
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                playSound = true;
                break;
            case OpenEarnSpace:
                oIntent = new Intent();
                oIntent.setClass(mContext, DashboardActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ArrayList<String> opencEarnSpaceInfo = (ArrayList<String>) o;
                title = opencEarnSpaceInfo.get(0);
                message = opencEarnSpaceInfo.get(1);
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                playSound = true;
                break;

            // No target class is set here. Because the title is settings_permissions_dialog_title
            // and the id is the primary one, vCreateNotification replaces the tap action with the
            // app's system settings page.
            case PermissionDenied:
                oIntent = new Intent();
                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                title = String.format(mContext.getString(R.string.settings_permissions_dialog_title));
                message = mContext.getString(R.string.some_permissions_are_denied_status);
                notificationId = NotificationIDs.PrimaryNotificationId.getID();
                playSound = true;
                break;
            // Logged-out users are sent to MainActivity. The dedicated id 114 keeps this notice
            // from being replaced by primary or secondary ones.
            case JobColdCompleted:
                oIntent = new Intent();
                if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.NotLoggedIn)
                    oIntent.setClass(mContext, MainActivity.class);
                else
                    oIntent.setClass(mContext, ColdJobActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ArrayList<String> jobColdInfo = (ArrayList<String>) o;
                title = jobColdInfo.get(0);
                message = jobColdInfo.get(1);
                notificationId = NotificationIDs.JobColdCompleted.getID();
                playSound = true;
                break;
            // The "selected_tab_name" extra carries a fragment's simple class name so the
            // Dashboard can open that tab.
            case GCloudImportFinshed:
                oIntent = new Intent();
                oIntent.setClass(mContext, DashboardActivity.class);
                oIntent.putExtra("selected_tab_name", DiscoverFragment.class.getSimpleName());
                oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ArrayList<String> googleDriveImportFinishedInfo = (ArrayList<String>) o;
                title = googleDriveImportFinishedInfo.get(0);
                message = googleDriveImportFinishedInfo.get(1);
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                playSound = true;
                break;
            // An explicit launcher intent for the system messaging app's conversation list.
            // important makes it show even when notifications are disabled.
            case SMSDelivered:
                oIntent = new Intent(Intent.ACTION_MAIN);
                oIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                oIntent.setClassName("com.android.mms", "com.android.mms.ui.ConversationList");
                title = mContext.getString(R.string.Notification_SMSRecieved_Title);
                // The payload itself is the message text and must be a String.
                message = (String) o;
                notificationId = NotificationIDs.SmsNotificationId.getID();
                important = true;

                playSound = true;

                break;
            // close is false, so the notice gets FLAG_NO_CLEAR and stays until it is cancelled by
            // id; a tap opens the default Dashboard intent.
            case ChangeSMSApp:
                title = mContext.getResources().getString(R.string.Notification_ChangeSMSApp_Title);
                message = String.format(mContext.getString(R.string.Notification_ChangeSMSApp_msg), AppResUtil.getAppName(mContext));
                notificationId = NotificationIDs.defaultSmsNotificationId.getID();
                important = true;
                playSound = true;
                close = false;
                break;
            // Payload layout: [0] state ("Progress", "Finished" or other), [1] icon resource id as
            // a decimal string, [2] title, [3] message, then for Progress [4] max and [5] current,
            // with an optional [6] importing flag. Example: ["Progress","<icon>","Restoring","3 of
            // 10","10","3","false"] gives a 3/10 bar, the secondary id, highPriority true, close
            // false, no sound and important true.
            case Restore:
                ArrayList<String> params = new ArrayList<>();
                // A null payload leaves an empty list, and params.get(0) then throws, so callers
                // must always pass the list.
                if (o != null) {
                    params = (ArrayList<String>) o;
                }
                // progressMax is parsed as a long and narrowed to int; progress is parsed directly
                // as an int.
                if (params.get(0).equals("Progress")) {
                    progressMax = (int) Long.parseLong(params.get(4));
                    progress = Integer.parseInt(params.get(5));
                    hasProgressBar = true;
                }
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                // The size check makes index 6 optional; a missing or non-"true" value means not
                // importing.
                boolean importing = params.size() > 6 && Boolean.parseBoolean(params.get(6));
                if (importing) {
                    notificationId = NotificationIDs.ImportingNotification.getID();
                }
                // Imports use their own id and stay at PRIORITY_HIGH; other restore notices are
                // raised to PRIORITY_MAX.
                highPriority = !importing;
                // Only "Finished" can be dismissed and plays a sound. Every other state is
                // important, so progress keeps showing even when the user has disabled
                // notifications.
                close = params.get(0).equals("Finished");
                playSound = close;
                important = !playSound;
                // Integer.parseInt throws on a non-numeric icon value, so [1] must always hold a
                // resource id.
                iIconId = Integer.parseInt(params.get(1));
                title = params.get(2);
                message = params.get(3);
                oIntent = new Intent();
                // Share and download notices are told apart by exact comparison with localized
                // resource strings, so callers must pass those same strings as the title.
                boolean isShare = title.equals(mContext.getString(R.string.preparing_for_share_title)) || title.equals(mContext.getString(R.string.share_prepare_failed)) || title.equals(mContext.getString(R.string.notification_share_completed));
                boolean isDownload = title.equals(mContext.getString(R.string.general_downloading)) || title.equals(mContext.getString(R.string.notification_download_completed)) || title.equals(mContext.getString(R.string.download_finished_failed_title));
                // Downloading or failed goes to Dashboard, completed tries to open the file, share
                // goes to Dashboard, and any other restore title goes to RestoreProgressActivity.
                if (isShare || isDownload) {
                    if (title.equals(mContext.getString(R.string.general_downloading)) || title.equals(mContext.getString(R.string.download_finished_failed_title))) {
                        oIntent.setClass(mContext, DashboardActivity.class);
                    }
                    if (title.equals(mContext.getString(R.string.notification_download_completed))) {
                        try {
                            // In this branch index 4 holds the downloaded file path rather than a
                            // progress maximum, because the completed state never carries
                            // progress.
                            if (params.size() > 4) {
                                String sfile = params.get(4);
                                String mimetype = "*/*";
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                if (mime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(sfile))) {
                                    mimetype = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(sfile));
                                }
                                oIntent.setAction(Intent.ACTION_VIEW);
                                File newFile;
                                Uri uri;
                                newFile = new File(sfile);
                                uri = Uri.parse(sfile);
                                oIntent.setDataAndType(uri, mimetype);
                            } else {
                                oIntent = new Intent(Intent.ACTION_VIEW);
                                oIntent.setDataAndType(Uri.parse(DataStorage.getDownloadFolder()), "resource/folder");
                            }
                            // A null result means no installed activity accepts the intent.
                            // Throwing sends control to the catch below, which falls back to
                            // Dashboard, so the tap always has a target.
                            if (oIntent.resolveActivityInfo(mContext.getPackageManager(), 0) == null) {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            // Also catches parsing or lookup failures above; any failure replaces
                            // the viewer intent with a plain Dashboard intent.
                            oIntent = new Intent();
                            oIntent.setClass(mContext, DashboardActivity.class);
                        }
                    } else if (isShare) {
                        oIntent.setClass(mContext, DashboardActivity.class);
                    }
                } else {
                    // Plain restore notices open the restore progress screen.
                    oIntent.setClass(mContext, RestoreProgressActivity.class);
                }
                // Applied after every branch so the fallback intents rebuilt in the catch blocks
                // get the same launch flags.
                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            // Payload layout: [0] state, [1] icon id, [2] title, [3] message. Progress adds [4]
            // max, [5] current and [6] job timestamp; Preparing and Finished put the timestamp at
            // [4]; a completed download may put the file path at [5]. The timestamp becomes both
            // the notification id and the job id sent on Cancel.
            case Download:
                params = new ArrayList<>();
                oIntent = new Intent();
                if (o != null) params = (ArrayList<String>) o;
                if (params.get(0).equals("Progress")) {
                    progressMax = Integer.parseInt(params.get(4));
                    progress = Integer.parseInt(params.get(5));
                    // The job timestamp identifies the download, so every progress update for one
                    // job computes the same id and replaces the previous bar in place.
                    when = Long.parseLong(params.get(6));
                    hasProgressBar = true;
                    close = false;
                    playSound = false;
                    actionIntent = null;

                    oIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The Cancel button sends a broadcast to NotificationActionHandler with the
                    // action type and the job timestamp as text, so the handler can tell which job
                    // to stop.
                    Intent actionCancel = new Intent(mContext, NotificationActionHandler.class);
                    // The button label travels as an extra on the content intent;
                    // vCreateNotification reads "actionText" back from oIntent when it adds the
                    // action.
                    oIntent.putExtra("actionText", mContext.getString(R.string.general_Cancel));
                    actionCancel.putExtra("ACTION_TYPE", "cancel_download_job");
                    actionCancel.putExtra("DOWNLOAD_EXTRA_JOB_ID", String.valueOf(when));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // each Cancel PendingIntent uses the download's own notification id as its
                        // request code with FLAG_UPDATE_CURRENT, so every Cancel button keeps its
                        // own job id. FLAG_IMMUTABLE is passed only from API 23, where it exists.
                        actionIntent = PendingIntent.getBroadcast(mContext, (int) (when % 1000000000), actionCancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        actionIntent = PendingIntent.getBroadcast(mContext, (int) (when % 1000000000), actionCancel, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                } else if (params.get(0).equals("Preparing")) {
                    when = Long.parseLong(params.get(4));
                    oIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    actionIntent = null;
                    close = false;
                    playSound = false;
                } else {
                    if (params.get(0).equals("Finished")) {
                        when = Long.parseLong(params.get(4));
                    }
                    actionIntent = null;
                    close = true;
                    playSound = true;
                }
                // Title and message are read after the state branch, so all states share indexes 1
                // to 3.
                iIconId = Integer.parseInt(params.get(1));
                title = params.get(2);
                message = params.get(3);
                if (title.equals(mContext.getString(R.string.general_downloading)) || title.equals(mContext.getString(R.string.download_finished_failed_title))) {
                    oIntent.setClass(mContext, DashboardActivity.class);
                }
                if (title.equals(mContext.getString(R.string.notification_download_completed))) {
                    // Grouping applies only to the completed title; failed and in-progress notices
                    // stay ungrouped.
                    group = NotificationsGroups.DownloadFinished;
                    try {
                        if (params.size() > 5) {
                            String sfile = params.get(5);
                            String mimetype = "*/*";
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            if (mime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(sfile))) {
                                mimetype = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(sfile));
                            }
                            oIntent.setAction(Intent.ACTION_VIEW);
                            File newFile;
                            Uri uri;
                            newFile = new File(sfile);

                            uri = Uri.fromFile(newFile);

                            oIntent.setDataAndType(uri, mimetype);
                        } else {
                            oIntent = new Intent(Intent.ACTION_VIEW);
                            oIntent.setDataAndType(Uri.parse(DataStorage.getDownloadFolder()), "resource/folder");
                        }
                        // Same rule as in Restore: no resolving activity, or any exception, falls
                        // back to opening Dashboard.
                        if (oIntent.resolveActivityInfo(mContext.getPackageManager(), 0) == null) {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        oIntent = new Intent();
                        oIntent.setClass(mContext, DashboardActivity.class);
                    }


                }
                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Re-read by vCreateNotification through getLongExtra, so the notice shows the
                // job's start time rather than the time of each update.
                oIntent.putExtra("when", when);
                // Keeps the id within int range. Example: when = 1,700,000,123,456 gives
                // 1,700,000,123,456 % 1,000,000,000 = 123,456, the same value used as the Cancel
                // PendingIntent's request code.
                notificationId = (int) (when % 1000000000);
                break;

            // The message depends on whether any selected folder is a photo or video type, and
            // switches to a count-bearing variant at 10 or more pending files. Example: photos
            // selected with 25 pending gives the Photos_count text with "25"; with 9 pending, the
            // plain photos text.
            case QuotaExceeded:
                title = mContext.getString(R.string.notification_StorageFullTitle);
                ArrayList<G9SelectionObject> selectionObjects = new ArrayList<>(new DataStorage(mContext).getCurrentDataSelections().values());
                boolean shouldHasPhotoSelectionMessage = false;
                for (G9SelectionObject selectionObject :
                        selectionObjects) {
                    // Stops at the first selected Photos or Video folder; folders that are not
                    // selected do not count.
                    if ((selectionObject.getFolderType() == Enumeration.FileType.Photos || selectionObject.getFolderType() == Enumeration.FileType.Video) && selectionObject.getSelectionStatus()) {
                        shouldHasPhotoSelectionMessage = true;
                        break;
                    }
                }
                if (shouldHasPhotoSelectionMessage) {
                    message = mContext.getString(R.string.notification_StorageFull_Photos_Message);
                    if (uploadPendingFilesCount >= 10) {
                        message = String.format(mContext.getString(R.string.notification_StorageFullTitle_Photos_count), String.valueOf(uploadPendingFilesCount));
                    }
                } else {
                    message = mContext.getString(R.string.notification_StorageFullTitle_files_Message);
                    if (uploadPendingFilesCount >= 10) {
                        message = String.format(mContext.getString(R.string.notification_StorageFullTitle_files_count), String.valueOf(uploadPendingFilesCount));
                    }
                }
                oIntent = new Intent();
                oIntent.setClass(mContext, NewStoreActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                playSound = true;
                important = true;
                close = true;
                break;

            case SpecialOffer:
                oIntent = new Intent();
                oIntent.setClass(mContext, DashboardActivity.class);
                oIntent.putExtra("selected_tab_name", StoreContainerFragment.class.getSimpleName());
                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The payload is an untyped list cast element by element; indexes 0 and 1 must be
                // Strings.
                title = (String) ((ArrayList) o).get(0);
                message = (String) ((ArrayList) o).get(1);
                notificationId = NotificationIDs.SpecialOffer.getID();
                playSound = true;
                break;
            // Uses the same title, message, intent and id as CredintialsChanged but does not clear
            // data or restart the app.
            case UpdateApp:
                oIntent = new Intent();
                oIntent.setClass(mContext, MainActivity.class);
                oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                title = String.format(mContext.getString(R.string.login_info_changed));
                message = mContext.getString(R.string.login_info_changed_message);
                notificationId = NotificationIDs.PrimaryNotificationId.getID();
                playSound = true;
                break;
            // Fires only on whole multiples of 5 days since the last backup, and never on day 0.
            // Example: 12 days gives 12 % 5 = 2, so null is returned; 15 days posts. No id is
            // assigned, so the caller's id or PrimaryNotificationId is used.
            case AutoUploadReminder:
                long lastUploadedFileTimestamp = DBManager.getInstance(mContext).getLastBackupDate();
                // Integer division floors partial days, so 4.9 days counts as 4.
                long days = (System.currentTimeMillis() - lastUploadedFileTimestamp) / (1000 * 60 * 60 * 24);
                // With auto upload off, the tap opens Settings; with it on and at least one
                // uploaded file, Settings opens on auto upload; otherwise nothing is shown.
                if (days != 0 && days % 5 == 0) {
                    if (!BackupControlUtil.isAutoUploadEnabled(mContext)) {
                        title = String.format(mContext.getResources().getString(R.string.notification_ScheduleDisabledTitle), String.valueOf(days));
                        message = mContext.getResources().getString(R.string.notification_ScheduleDisabledMessage);
                        oIntent = new Intent();
                        oIntent.setClass(mContext, SettingsActivity.class);
                        oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } else if (DataStorage.getUploadedFilesCount(mContext) > 0) {
                        title = String.format(mContext.getResources().getString(R.string.notification_PendingUploadTitle), String.valueOf(days));
                        message = mContext.getResources().getString(R.string.notification_PendingUploadMessage);
                        oIntent = new Intent();
                        oIntent.setClass(mContext, SettingsActivity.class);
                        oIntent.putExtra("openAutoUpload", true);
                        oIntent.putExtra("backToDashboard", true);
                        oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    } else {
                        return null;
                    }
                    playSound = true;
                    close = true;
                } else {
                    return null;
                }
                break;

            case BlockedIPAddress:
                oIntent = new Intent();
                title = String.format(mContext.getString(R.string.blocked_ip_address_error_title));
                message = mContext.getString(R.string.blocked_ip_address_error_msg);
                notificationId = NotificationIDs.PrimaryNotificationId.getID();
                playSound = true;
                break;

            // Adds a Discover tab extra to the default Dashboard intent; no id is assigned, so the
            // caller's id or PrimaryNotificationId is used.
            case UploadCompleted:
                oIntent.putExtra("selected_tab_name", DiscoverFragment.class.getSimpleName());
                long lastBackupDate = DBManager.getInstance(mContext).getLastBackupDate();
                if (lastBackupDate == 0) {
                    title = mContext.getResources().getString(R.string.notification_UploadCompletedTitle);
                    message = mContext.getResources().getString(R.string.notification_UploadCompletedMessage);
                } else {
                    // The deadline is 10 days after the app was last opened; 864,000,000 ms still
                    // fits in an int.
                    lastUploadedFileTimestamp = SharedPrefUtil.getLastTimeAppOpened(mContext) + (10 * 24 * 60 * 60 * 1000);
                    long now = System.currentTimeMillis();
                    if (now <= lastUploadedFileTimestamp) {
                        title = mContext.getResources().getString(R.string.notification_UploadCompletedTitle);
                        message = mContext.getResources().getString(R.string.notification_UploadCompletedMessage);
                    } else {
                        // Counts whole days past the deadline; fewer than one, or a count that is
                        // not a multiple of 5, returns null.
                        int days1 = (int) ((now - lastUploadedFileTimestamp) / (1000 * 60 * 60 * 24));
                        if (days1 <= 0 || days1 % 5 != 0) {
                            return null;
                        }
                        // Reminders alternate every 5 days. Example: 5 days past gives 5 / 5 = 1
                        // (odd), so reminder 2; 10 days gives 2 (even), so reminder 1; 15 days
                        // gives reminder 2 again.
                        if ((days1 / 5) % 2 == 0) {
                            title = mContext.getResources().getString(R.string.notification_UploadReminder1Title);
                            message = String.format(mContext.getString(R.string.notification_UploadReminder1Message), AppResUtil.getAppName(mContext));
                        } else {
                            title = mContext.getResources().getString(R.string.notification_UploadReminder2Title);
                            message = String.format(mContext.getString(R.string.notification_UploadReminder2Message), AppResUtil.getAppName(mContext));
                        }
                    }
                }

                playSound = true;

                // The (Long) cast requires the payload to be a Long or null; the result, keyed by
                // media type, becomes the thumbnails that vCreateNotification composes.
                oBitmaps = new UploadedMediaFilesThumbnailsGenerator(mContext).getUploadNotificationThumbs((Long) o, 3);
                // A notice with thumbnails always proceeds; one without thumbnails proceeds only
                // if 24 hours have passed since the last recorded notification.
                if (oBitmaps.size() == 0 && !isShowNotification())
                    return null;
                break;

            // Same title as PermissionDenied but with the secondary id, so vCreateNotification's
            // settings-page shortcut is not taken and a tap opens the Dashboard tab with a
            // permission flag.
            case ExternalPermissionNeeded:
                oIntent = new Intent();
                oIntent.setClass(mContext, DashboardActivity.class);
                oIntent.putExtra("selected_tab_name", DashboardFragment.class.getSimpleName());

                oIntent.putExtra("External_Permission_needed", 1);

                oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                title = String.format(mContext.getString(R.string.settings_permissions_dialog_title));
                message = mContext.getString(R.string.some_permissions_are_denied_status);
                notificationId = NotificationIDs.SecondaryNotificationId.getID();
                playSound = true;
                break;

            // Users who can purchase see the purchased-storage message; others get the upgrade
            // text plus a flag asking the store to reset its dialog state.
            case InstantStorageAlmostFull:
                oIntent = new Intent();
                if (AppUtil.canPurchase(mContext)) {
                    oIntent.setClass(mContext, NewStoreActivity.class);
                    oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    title = mContext.getString(R.string.instant_storage_almost_full);
                    message = mContext.getString(R.string.notification_StorageFullPurchasedMessage);
                    notificationId = NotificationIDs.SecondaryNotificationId.getID();
                    playSound = true;
                } else {
                    oIntent = new Intent();
                    oIntent.setClass(mContext, NewStoreActivity.class);
                    oIntent.putExtra("should_reset_dialog_flag", true);
                    oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    title = mContext.getString(R.string.instant_storage_almost_full);
                    message = mContext.getString(R.string.upgrade_account_expired_text);
                    notificationId = NotificationIDs.SecondaryNotificationId.getID();
                    playSound = true;
                }
                // Recorded before the enabled check below, so the 24-hour suppression starts even
                // if the notice is then not posted.
                SharedPrefUtil.setLastTimeAlmostFullWasShown(mContext, System.currentTimeMillis());
                break;
            // Mirrors InstantStorageAlmostFull but lands on Dashboard tabs instead of the store
            // screen; it shares the same timestamp and so the same 24-hour window.
            case ColdStorageAlmostFull:
                oIntent = new Intent();
                if (AppUtil.canPurchase(mContext)) {
                    oIntent.setClass(mContext, DashboardActivity.class);
                    oIntent.putExtra("selected_tab_name", StoreContainerFragment.class.getSimpleName());
                    oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    title = mContext.getString(R.string.cold_storage_almost_full);
                    message = mContext.getString(R.string.notification_StorageFullPurchasedMessage);
                    notificationId = NotificationIDs.SecondaryNotificationId.getID();
                    playSound = true;
                } else {
                    oIntent = new Intent();
                    oIntent.setClass(mContext, DashboardActivity.class);
                    oIntent.putExtra("selected_tab_name", DashboardFragment.class.getSimpleName());
                    oIntent.putExtra("should_reset_dialog_flag", true);
                    oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    title = mContext.getString(R.string.cold_storage_almost_full);
                    message = mContext.getString(R.string.upgrade_account_expired_text);
                    notificationId = NotificationIDs.SecondaryNotificationId.getID();
                    playSound = true;
                }

                SharedPrefUtil.setLastTimeAlmostFullWasShown(mContext, System.currentTimeMillis());
                break;

        }

        // important is true only for SMSDelivered, ChangeSMSApp, QuotaExceeded and unfinished
        // Restore notices; any other type, including an unlisted enum value with empty title and
        // message, needs the preference enabled.
        if (SharedPrefUtil.isNotificaitonsEnabled(mContext) || important) {
            // Written before building, so even a build with show false counts toward
            // isShowNotification's 24-hour limit.
            oMySharedPreferences.SetLongPreferences("LastTimeNotificationShowed", System.currentTimeMillis());


            // Only the progress pair passes progress values; the other pair goes through the
            // overload that supplies -1, so no bar is drawn.
            if (hasProgressBar) {
                if (actionIntent != null)
                    return vCreateNotification(title, message, notificationId, iIconId, playSound, close, oBitmaps, oIntent, null, progress, progressMax, actionIntent, highPriority, group, show);
                else
                    return vCreateNotification(title, message, notificationId, iIconId, playSound, close, oBitmaps, oIntent, null, progress, progressMax, null, highPriority, group, show);
            } else {
                if (actionIntent != null)
                    return vCreateNotification(title, message, notificationId, iIconId, playSound, close, oBitmaps, oIntent, null, actionIntent, highPriority, group, show);
                else
                    return vCreateNotification(title, message, notificationId, iIconId, playSound, close, oBitmaps, oIntent, null, null, highPriority, group, show);
            }

        }

        // Reached only when notifications are disabled and the type is not important.
        return null;
    }

    /**
     * Cancels by the integer value of that resource constant used as an id, not by any
     * NotificationIDs value.
     */
    public void vRemoveNotification() {
        if (oNotificationManager != null)
            oNotificationManager.cancel(com.wang.avi.R.string.app_name);
    }

    /**
     * Fixed ids: posting again with the same id replaces the earlier notice. Daily gift and
     * app-update notices share 106, so either one replaces the other.
     */
    public enum NotificationIDs {
        PrimaryNotificationId(101),
        SecondaryNotificationId(102),
        defaultSmsNotificationId(103),
        SmsNotificationId(105),
        DailyGiftNotificationId(106),
        FirstScanCompleteNotificationId(110),
        ImportingNotification(111),
        ServiceNotification(112),
        PushNotificationID(107),
        SpecialOffer(113),
        JobColdCompleted(114);

        int mId;

        NotificationIDs(int id) {
            mId = id;
        }

        public int getID() {
            return mId;
        }
    }

    /**
     * Keys of the thumbnail map. GenerateBitmap lays the images out in this order, and only the
     * DCIM keys are used for the large icon.
     */
    public enum NotificationMediaTypes {
        PhotosDcim,
        PhotosOthers,
        VideoDcim,
        VideoOthers
    }

    /**
     * The enum constant's name() is the group key passed to the builder.
     */
    public enum NotificationsGroups {
        DownloadFinished
    }

    /**
     * Checks only the daily-gift preference, not the general notification switch, and posts under
     * the daily-gift id with sound.
     */
    public void vShowDailyGiftNotification() {
        if (!SharedPrefUtil.isDailyGiftNotificaitonsEnabled(mContext)) {
            return;
        }

        Boolean dailyGiftNotification = true;
        int iIconId = com.tag.instagramdemo.R.drawable.ic_icon;
        int notificationId = NotificationIDs.DailyGiftNotificationId.getID();
        String title = mContext.getString(R.string.daily_bonus_title);
        String message = mContext.getString(R.string.daily_gift_notification_message);
        Intent oIntent = new Intent();
        oIntent.setClass(mContext, DashboardActivity.class);
        oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        oMySharedPreferences.SetLongPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
        // The 13-argument overload passes no bitmaps and no action, so the result is a big-text
        // notice with no progress bar.
        vCreateNotification(title, message, notificationId, iIconId, dailyGiftNotification, true, null, oIntent, null, null, false, null, true);
    }

    /**
     * Shown without any preference check, under the daily-gift id, so it replaces a pending
     * daily-gift notice.
     */
    public void vShowAppNeedsUpdateNotification() {

        Boolean showAppUpdateNotification = true;
        int iIconId = com.tag.instagramdemo.R.drawable.ic_icon;
        int notificationId = NotificationIDs.DailyGiftNotificationId.getID();
        String title = mContext.getString(R.string.update_available);
        String message = mContext.getString(R.string.new_version_update_message);
        Intent oIntent = new Intent();
        oIntent.setClass(mContext, DashboardActivity.class);
        oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        oMySharedPreferences.SetLongPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
        vCreateNotification(title, message, notificationId, iIconId, showAppUpdateNotification, true, null, oIntent, null, null, false, null, true);
    }

    /**
     * Unlike the other public posters, this does not update "LastTimeNotificationShowed", so it
     * does not count toward the upload-notice rate limit.
     */
    public void vShowPushNotification(String title, String message) {

        Boolean playSound = true;
        int iIconId = com.tag.instagramdemo.R.drawable.ic_icon;
        int notificationId = NotificationIDs.PushNotificationID.getID();

        Intent oIntent = new Intent();
        oIntent.setClass(mContext, DashboardActivity.class);
        oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        vCreateNotification(title, message, notificationId, iIconId, playSound, true, null, oIntent, null, null, false, null, true);
    }

    /**
     * Removes whichever suspension, expiry, offer or restore notice currently holds the secondary
     * id.
     */
    public void clearSecondaryNotifications() {
        if (oNotificationManager != null)
            oNotificationManager.cancel(NotificationIDs.SecondaryNotificationId.getID());
    }

    public void clearAllNotification() {
        if (oNotificationManager != null)
            oNotificationManager.cancelAll();
    }

    public void clearNotification(int id){
        if (oNotificationManager != null)
            oNotificationManager.cancel(id);
    }

    /**
     * Convenience form for notices without a bar: progress and progressMax are -1, so the progress
     * check below skips setProgress.
     */
    private Notification vCreateNotification(String title,
                                     String message,
                                     int notificationId,
                                     int iIconId,
                                     Boolean playSound,
                                     boolean close,
                                     HashMap<NotificationMediaTypes, ArrayList<Bitmap>> bitmaps,
                                     Intent oIntent,
                                     Class targetActivity,
                                     PendingIntent actionIntent,
                                     boolean important,
                                     NotificationsGroups group, boolean Notify) {
        return vCreateNotification(title, message, notificationId, iIconId, playSound, close, bitmaps, oIntent, targetActivity, -1, -1, actionIntent, important, group, Notify);
    }


    /**
     * Builds the Notification in a fixed order: tap PendingIntent, builder and base fields,
     * optional action and bar, large icon, then style, priority, group, flags and defaults. It
     * posts only when Notify is true and always returns what it built. The order matters:
     * getLargeIcon must read the thumbnails before GenerateBitmap recycles them.
     */
    public Notification vCreateNotification(String title,
                                     String message,
                                     int notificationId,
                                     int iIconId,
                                     Boolean playSound,
                                     boolean close,
                                     HashMap<NotificationMediaTypes, ArrayList<Bitmap>> bitmaps,
                                     Intent oIntent,
                                     Class targetActivity,
                                     int progress,
                                     int progressMax,
                                     PendingIntent actionIntent,
                                     boolean important,
                                     NotificationsGroups group, boolean Notify) {

        PendingIntent contentPendingIntent;
        if (targetActivity == null) {
            // A permissions notice under the primary id (PermissionDenied) opens the app's system
            // settings page instead of oIntent.
            if (title.equals(mContext.getString(R.string.settings_permissions_dialog_title)) && notificationId == NotificationIDs.PrimaryNotificationId.getID()) {
                contentPendingIntent = contentIntent(mContext);
            } else
                contentPendingIntent = PendingIntent.getActivity(mContext, 1000, oIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Every call in this class passes null for targetActivity, so this branch runs only
            // for outside callers of the public overload; it adds the target's parent activities
            // beneath oIntent.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(targetActivity);
            stackBuilder.addNextIntent(oIntent);

            // ONE_SHOT lets this PendingIntent be sent once only; later taps on the same notice do
            // nothing.
            contentPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }


        mContext.getTheme().applyStyle(AppResUtil.getAppTheme(mContext), true);
        NotificationCompat.Builder oNotificationBuilder;
        // The channel is non-null here because the constructor created it under the same version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oNotificationBuilder = new NotificationCompat.Builder(mContext, channel.getId());
        } else {
            oNotificationBuilder = new NotificationCompat.Builder(mContext);
        }
        oNotificationBuilder
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(oIntent.getLongExtra("when", System.currentTimeMillis()))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(false)
                .setContentIntent(contentPendingIntent)
                .setColor(AppResUtil.getPrimaryColor(mContext)
                )
                .setSmallIcon(iIconId);

        // The action label comes from oIntent's "actionText" extra, set only by the Download
        // Progress branch.
        if (actionIntent != null)
            oNotificationBuilder.addAction(R.drawable.ic_close_black_24dp, oIntent.getStringExtra("actionText"), actionIntent);

        // -1 skips the bar. Otherwise it is determinate; for example 10 and 3 show 30%.
        if (progressMax >= 0)
            oNotificationBuilder.setProgress(progressMax, progress, false);

        // The large icon is cropped from the first DCIM photo, or if there is none, the first DCIM
        // video with a play overlay. It is made before GenerateBitmap recycles the source bitmaps.
        Bitmap largeIcon = null;
        if (bitmaps != null && bitmaps.get(NotificationMediaTypes.PhotosDcim) != null) {
            largeIcon = getLargeIcon(bitmaps.get(NotificationMediaTypes.PhotosDcim).get(0), false);
        } else if (bitmaps != null && bitmaps.get(NotificationMediaTypes.VideoDcim) != null) {
            largeIcon = getLargeIcon(bitmaps.get(NotificationMediaTypes.VideoDcim).get(0), true);
        }
        if (largeIcon != null) {
            oNotificationBuilder.setLargeIcon(largeIcon);
        }

        // A null or empty map falls through to BigTextStyle. A non-empty one is composed into a
        // single picture.
        if (bitmaps != null && bitmaps.isEmpty() == false) {
            Bitmap aBigBitmap = GenerateBitmap(bitmaps);
            // Empties the caller's map after use; the bitmaps that were drawn have already been
            // recycled inside GenerateBitmap.
            bitmaps.clear();
            // When composing fails, no style is set at all, so the notice shows only the collapsed
            // title and text.
            if (aBigBitmap != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(aBigBitmap).setSummaryText(message);
                if (largeIcon != null) {
                    bigPictureStyle.bigLargeIcon(largeIcon);
                }

                oNotificationBuilder.setStyle(bigPictureStyle);
            }
        } else {

            // BigTextStyle lets long messages expand beyond one line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(oNotificationBuilder);
            bigTextStyle.bigText(message);
            oNotificationBuilder.setStyle(bigTextStyle);
        }

        if (important)
            oNotificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        if (group != null)
            oNotificationBuilder.setGroup(group.name());

        Notification oNotification = oNotificationBuilder.build();
        // Plain assignment, not OR, so the builder's earlier flags are dropped and exactly one of
        // AUTO_CANCEL or NO_CLEAR is kept before the bits OR-ed below.
        if (close) {
            oNotification.flags = Notification.FLAG_AUTO_CANCEL;
        } else {
            oNotification.flags = Notification.FLAG_NO_CLEAR;
        }

        // Sound and lights use the system defaults; on API 26+ the silenced channel controls
        // sound.
        if (playSound) {
            oNotification.defaults |= Notification.DEFAULT_SOUND;
            oNotification.defaults |= Notification.DEFAULT_LIGHTS;

        } else {
            // Silent notices alert only on first post, so repeated progress updates under the same
            // id do not buzz again.
            oNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        }

        // With Notify false the caller gets the built Notification but nothing is posted.
        if(Notify)
            oNotificationManager.notify(notificationId, oNotification);


        return oNotification;
    }

    /**
     * Opens this package's page in the system application-details settings; FLAG_IMMUTABLE is
     * added only on API 23 and later.
     */
    private static PendingIntent contentIntent(Context context) {
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.setData(packageUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Composes up to three thumbnails onto a 400x200 dp canvas: one fills it, two split it in
     * halves, and three or more use a wide left tile plus two stacked right tiles. Each tile is a
     * centered crop matched to its slot's aspect ratio, and video tiles get a play overlay. Drawn
     * sources are recycled, extras beyond the third are neither drawn nor recycled, and any
     * exception returns null.
     */
    private Bitmap GenerateBitmap(HashMap<NotificationMediaTypes, ArrayList<Bitmap>> bitmaps) {
        Bitmap aBigBitmap = null;
        if (bitmaps.size() == 0)
            return null;
        ArrayList<Integer> videoIndexes = new ArrayList<>();

        try {
            ArrayList<Bitmap> allBitmaps = new ArrayList<>();
            // Flattening order is DCIM photos, other photos, DCIM videos, other videos. Video
            // positions are recorded as they are added; for example, one photo and two DCIM videos
            // give [p, v, v] with video indexes [1, 2].
            if (bitmaps.get(NotificationMediaTypes.PhotosDcim) != null) {
                for (Bitmap oneBitmap :
                        bitmaps.get(NotificationMediaTypes.PhotosDcim)) {
                    allBitmaps.add(oneBitmap);
                }
            }
            if (bitmaps.get(NotificationMediaTypes.PhotosOthers) != null) {
                for (Bitmap oneBitmap :
                        bitmaps.get(NotificationMediaTypes.PhotosOthers)) {
                    allBitmaps.add(oneBitmap);
                }
            }
            if (bitmaps.get(NotificationMediaTypes.VideoDcim) != null) {
                for (Bitmap oneBitmap :
                        bitmaps.get(NotificationMediaTypes.VideoDcim)) {
                    allBitmaps.add(oneBitmap);
                    videoIndexes.add(allBitmaps.size() - 1);
                }
            }
            if (bitmaps.get(NotificationMediaTypes.VideoOthers) != null) {
                for (Bitmap oneBitmap :
                        bitmaps.get(NotificationMediaTypes.VideoOthers)) {
                    allBitmaps.add(oneBitmap);
                    videoIndexes.add(allBitmaps.size() - 1);
                }
            }

            // Both sizes come from the same dp conversion, so their pixel ratio stays about 2:1 on
            // any density.
            int aWidth = AppUtil.convertDPToPX(400, mContext);
            int aHeight = AppUtil.convertDPToPX(200, mContext);
            // RGB_565 has no alpha; uncovered areas such as the padding gaps stay black.
            aBigBitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.RGB_565);
            Canvas aCanvas = new Canvas(aBigBitmap);
            // A 1 dp gap is left on each side of the tile boundaries, so tiles are separated by
            // about 2 dp.
            int Padding = AppUtil.convertDPToPX(1, mContext);
            Drawable drawable = null;
            if (!videoIndexes.isEmpty()) {
                drawable = mContext.getResources().getDrawable(R.drawable.notification_video_frame_play);
            }
            // Single image: crop to the canvas's 2:1 shape. Example: 3000x1000 gives width 1000 x
            // 2 = 2000, so the source rectangle is (500, 0, 2500, 1000); 1000x3000 gives height
            // 500, so (0, 1250, 1000, 1750).
            if (allBitmaps.size() == 1) {
                int centerY, centerX;
                Bitmap oneBitmap = allBitmaps.get(0);
                int bitmapWidth = oneBitmap.getWidth();
                int bitmapHeight = oneBitmap.getHeight();

                if (oneBitmap.getWidth() >= oneBitmap.getHeight()) {
                    // The crop width is capped at the bitmap's own width, so an image narrower
                    // than 2:1 keeps its full width and is stretched to fit.
                    bitmapWidth = (int) (oneBitmap.getHeight() * ((double) aWidth / aHeight));
                    if (bitmapWidth > oneBitmap.getWidth()) {
                        bitmapWidth = oneBitmap.getWidth();
                    }
                } else {
                    bitmapHeight = (int) (oneBitmap.getWidth() * ((double) aHeight / aWidth));
                    if (bitmapHeight > oneBitmap.getHeight()) {
                        bitmapHeight = oneBitmap.getHeight();
                    }
                }
                centerX = oneBitmap.getWidth() / 2 - bitmapWidth / 2;
                centerY = oneBitmap.getHeight() / 2 - bitmapHeight / 2;

                Rect src = new Rect(centerX, centerY, oneBitmap.getWidth() / 2 + bitmapWidth / 2, oneBitmap.getHeight() / 2 + bitmapHeight / 2);
                Rect dst = new Rect(0, 0, aWidth, aHeight);
                aCanvas.drawBitmap(oneBitmap, src, dst, new Paint());
                // The play overlay is a square as tall as the tile, centered horizontally.
                if (videoIndexes.contains(0) && drawable != null) {
                    drawable.setBounds(dst.centerX() - dst.height() / 2, dst.top, dst.centerX() + dst.height() / 2, dst.bottom);
                    drawable.draw(aCanvas);
                }

                oneBitmap.recycle();
            }
            // Two images: each tile is half the canvas, about 200x200 dp, so each source is
            // cropped to a square; the left tile ends 1 dp before the middle and the right tile
            // starts 1 dp after it.
            if (allBitmaps.size() == 2) {
                int centerY, centerX;
                Bitmap bitmap1 = allBitmaps.get(0);
                Bitmap bitmap2 = allBitmaps.get(1);

                // window is the right tile's width; aWidth - window is the left tile's width,
                // which here is the same half.
                int window = (int) (aWidth * 0.5F);
                int bitmapWidth = bitmap1.getWidth();
                int bitmapHeight = bitmap1.getHeight();

                if (bitmap1.getWidth() >= bitmap1.getHeight()) {
                    bitmapWidth = (int) (bitmap1.getHeight() * ((double) (aWidth - window) / aHeight));
                    if (bitmapWidth > bitmap1.getWidth()) {
                        bitmapWidth = bitmap1.getWidth();
                    }
                } else {
                    bitmapHeight = (int) (bitmap1.getWidth() * ((double) aHeight / (aWidth - window)));
                    if (bitmapHeight > bitmap1.getHeight()) {
                        bitmapHeight = bitmap1.getHeight();
                    }
                }
                centerX = bitmap1.getWidth() / 2 - bitmapWidth / 2;
                centerY = bitmap1.getHeight() / 2 - bitmapHeight / 2;

                Rect src = new Rect(centerX, centerY, bitmap1.getWidth() / 2 + bitmapWidth / 2, bitmap1.getHeight() / 2 + bitmapHeight / 2);
                Rect dst = new Rect(0, 0, aWidth - window - Padding, aHeight);
                aCanvas.drawBitmap(bitmap1, src, dst, new Paint());
                if (videoIndexes.contains(0) && drawable != null) {
                    drawable.setBounds(dst.centerX() - dst.height() / 2, dst.top, dst.centerX() + dst.height() / 2, dst.bottom);
                    drawable.draw(aCanvas);
                }


                bitmapWidth = bitmap2.getWidth();
                bitmapHeight = bitmap2.getHeight();
                if (bitmap2.getWidth() >= bitmap2.getHeight()) {
                    bitmapWidth = (int) (bitmap2.getHeight() * ((double) (aWidth - window) / aHeight));
                    if (bitmapWidth > bitmap2.getWidth()) {
                        bitmapWidth = bitmap2.getWidth();
                    }
                } else {
                    bitmapHeight = (int) (bitmap2.getWidth() * ((double) aHeight / (aWidth - window)));
                    if (bitmapHeight > bitmap2.getHeight()) {
                        bitmapHeight = bitmap2.getHeight();
                    }
                }
                centerX = bitmap2.getWidth() / 2 - bitmapWidth / 2;
                centerY = bitmap2.getHeight() / 2 - bitmapHeight / 2;
                src.set(centerX, centerY, bitmap2.getWidth() / 2 + bitmapWidth / 2, bitmap2.getHeight() / 2 + bitmapHeight / 2);
                // Starts 1 dp past the midpoint and runs to the right edge, for the full height.
                dst.set(aWidth / 2 + Padding, 0, aWidth, aHeight);
                aCanvas.drawBitmap(bitmap2, src, dst, new Paint());
                if (videoIndexes.contains(1) && drawable != null) {
                    drawable.setBounds(dst.centerX() - dst.height() / 2, dst.top, dst.centerX() + dst.height() / 2, dst.bottom);
                    drawable.draw(aCanvas);
                }

                bitmap1.recycle();
                bitmap2.recycle();
            }
            // Three or more images: window is 60% of the height (about 120 dp) and sets the right
            // column's width; the left tile keeps about 280x200 dp, a 1.4 ratio. Example:
            // 2000x1000 gives crop width 1400, so the source is (300, 0, 1700, 1000).
            if (allBitmaps.size() >= 3) {
                int centerY, centerX;
                Bitmap bitmap1 = allBitmaps.get(0);
                Bitmap bitmap2 = allBitmaps.get(1);
                Bitmap bitmap3 = allBitmaps.get(2);


                // Measured from the height, not the width, so the right column is narrower than
                // half the canvas.
                int window = (int) (aHeight * 0.6F);
                int bitmapWidth = bitmap1.getWidth();
                int bitmapHeight = bitmap1.getHeight();

                if (bitmap1.getWidth() >= bitmap1.getHeight()) {
                    bitmapWidth = (int) (bitmap1.getHeight() * ((double) (aWidth - window) / aHeight));
                    if (bitmapWidth > bitmap1.getWidth()) {
                        bitmapWidth = bitmap1.getWidth();
                    }
                } else {
                    bitmapHeight = (int) (bitmap1.getWidth() * ((double) aHeight / (aWidth - window)));
                    if (bitmapHeight > bitmap1.getHeight()) {
                        bitmapHeight = bitmap1.getHeight();
                    }
                }
                centerX = bitmap1.getWidth() / 2 - bitmapWidth / 2;
                centerY = bitmap1.getHeight() / 2 - bitmapHeight / 2;

                Rect src = new Rect(centerX, centerY, bitmap1.getWidth() / 2 + bitmapWidth / 2, bitmap1.getHeight() / 2 + bitmapHeight / 2);
                Rect dst = new Rect(0, 0, aWidth - window - Padding, aHeight);
                aCanvas.drawBitmap(bitmap1, src, dst, new Paint());
                if (videoIndexes.contains(0) && drawable != null) {
                    drawable.setBounds(dst.centerX() - dst.height() / 2, dst.top, dst.centerX() + dst.height() / 2, dst.bottom);
                    drawable.draw(aCanvas);
                }


                bitmapWidth = bitmap2.getWidth();
                bitmapHeight = bitmap2.getHeight();

                if (bitmap2.getWidth() >= bitmap2.getHeight()) {
                    // Right cells are window wide and half the height tall, about 120x100 dp, a
                    // 1.2 ratio; aHeight / 2 is integer division. Example: 1200x800 gives crop
                    // width 960, so the source is (120, 0, 1080, 800).
                    bitmapWidth = (int) (bitmap2.getHeight() * ((double) window / (aHeight / 2)));
                    if (bitmapWidth > bitmap2.getWidth()) {
                        bitmapWidth = bitmap2.getWidth();
                    }
                } else {
                    bitmapHeight = (int) (bitmap2.getWidth() * ((double) (aHeight / 2) / window));
                    if (bitmapHeight > bitmap2.getHeight()) {
                        bitmapHeight = bitmap2.getHeight();
                    }
                }
                src.set(bitmap2.getWidth() / 2 - bitmapWidth / 2, bitmap2.getHeight() / 2 - bitmapHeight / 2, bitmap2.getWidth() / 2 + bitmapWidth / 2, bitmap2.getHeight() / 2 + bitmapHeight / 2);
                // Top-right cell: from 1 dp past the left tile's edge to the right border, and
                // from the top to 1 dp above the middle; the third cell mirrors this below the
                // middle.
                dst.set(aWidth - window + Padding, 0, aWidth, (aHeight / 2) - Padding);
                aCanvas.drawBitmap(bitmap2, src, dst, new Paint());
                if (videoIndexes.contains(1) && drawable != null) {
                    drawable.setBounds(dst.centerX() - dst.height() / 2, dst.top, dst.centerX() + dst.height() / 2, dst.bottom);
                    drawable.draw(aCanvas);
                }


                bitmapWidth = bitmap3.getWidth();
                bitmapHeight = bitmap3.getHeight();
                if (bitmap3.getWidth() >= bitmap3.getHeight()) {
                    bitmapWidth = (int) (bitmap3.getHeight() * ((double) window / (aHeight / 2)));
                    if (bitmapWidth > bitmap3.getWidth()) {
                        bitmapWidth = bitmap3.getWidth();
                    }
                } else {
                    bitmapHeight = (int) (bitmap3.getWidth() * ((double) (aHeight / 2) / window));
                    if (bitmapHeight > bitmap3.getHeight()) {
                        bitmapHeight = bitmap3.getHeight();
                    }
                }

                centerX = bitmap3.getWidth() / 2 - bitmapWidth / 2;
                centerY = bitmap3.getHeight() / 2 - bitmapHeight / 2;

                src.set(centerX, centerY, bitmap3.getWidth() / 2 + bitmapWidth / 2, bitmap3.getHeight() / 2 + bitmapHeight / 2);
                dst.set(aWidth - window + Padding, aHeight / 2 + Padding, aWidth, aHeight);
                aCanvas.drawBitmap(bitmap3, src, dst, new Paint());
                if (videoIndexes.contains(2) && drawable != null) {
                    drawable.setBounds(dst.centerX() - dst.height() / 2, dst.top, dst.centerX() + dst.height() / 2, dst.bottom);
                    drawable.draw(aCanvas);
                }

                // Only the three drawn sources are recycled; later bitmaps in the list are left as
                // they are.
                bitmap1.recycle();
                bitmap2.recycle();
                bitmap3.recycle();

            }
        } catch (Exception ex) {
            aBigBitmap = null;

        }
        return aBigBitmap;
    }

    /**
     * true once 24 hours have passed since "LastTimeNotificationShowed"; with no stored value the
     * default 0 makes it true. Example: last shown 23 hours ago gives false.
     */
    private boolean isShowNotification() {
        long DailyLimit = 1 * 24 * 60 * 60 * 1000;
        long Lasttime = oMySharedPreferences.GetLongPreferences("LastTimeNotificationShowed", 0);
        long now = System.currentTimeMillis();
        return now >= DailyLimit + Lasttime;
    }

    /**
     * Crops the center of the source to a 64 dp square without recycling it, because
     * GenerateBitmap draws the same bitmap afterwards. Example: 800x600 gives crop width 600, so
     * the source is (100, 0, 700, 600).
     */
    private Bitmap getLargeIcon(Bitmap originalBitmap, boolean isVideo) {
        int Width = AppUtil.convertDPToPX(64, mContext);
        int Height = AppUtil.convertDPToPX(64, mContext);
        Bitmap aBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);
        Canvas aCanvas = new Canvas(aBitmap);

        int centerY, centerX;
        Bitmap oneBitmap = originalBitmap;
        int bitmapWidth = oneBitmap.getWidth();
        int bitmapHeight = oneBitmap.getHeight();

        // The target is square, so the crop is the shorter side on both axes, centered on the
        // longer one.
        if (oneBitmap.getWidth() >= oneBitmap.getHeight()) {
            bitmapWidth = (int) (oneBitmap.getHeight() * ((double) Width / Height));
            if (bitmapWidth > oneBitmap.getWidth()) {
                bitmapWidth = oneBitmap.getWidth();
            }
        } else {
            bitmapHeight = (int) (oneBitmap.getWidth() * ((double) Height / Width));
            if (bitmapHeight > oneBitmap.getHeight()) {
                bitmapHeight = oneBitmap.getHeight();
            }
        }
        centerX = oneBitmap.getWidth() / 2 - bitmapWidth / 2;
        centerY = oneBitmap.getHeight() / 2 - bitmapHeight / 2;

        Rect src = new Rect(centerX, centerY, oneBitmap.getWidth() / 2 + bitmapWidth / 2, oneBitmap.getHeight() / 2 + bitmapHeight / 2);
        Rect dst = new Rect(0, 0, Width, Height);
        aCanvas.drawBitmap(oneBitmap, src, dst, new Paint());
        // Videos get the same play overlay as the composed tiles, sized to the full icon height.
        if (isVideo) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.notification_video_frame_play);
            drawable.setBounds(dst.centerX() - dst.height() / 2, dst.top, dst.centerX() + dst.height() / 2, dst.bottom);
            drawable.draw(aCanvas);
        }
        return aBitmap;
    }

    /**
     * Posts nothing. It returns an empty list when any of the six listed service types is already
     * connected; otherwise, on exactly day 7 or day 14 after the stored baseline date, it returns
     * the subset that AppUtil.isPackageExisted reports for the list.
     */
    public ArrayList<BasesServicesUtils.ServiceType> shouldShownServiceNotification() {
        ArrayList<BasesServicesUtils.ServiceType> preferredServices = new ArrayList<BasesServicesUtils.ServiceType>();
        ArrayList<BasesServicesUtils.ServiceType> supportedServices = new ArrayList<BasesServicesUtils.ServiceType>();
        supportedServices.add(BasesServicesUtils.ServiceType.Facebook);
        supportedServices.add(BasesServicesUtils.ServiceType.Instagram);
        supportedServices.add(BasesServicesUtils.ServiceType.GoogleDrive);
        supportedServices.add(BasesServicesUtils.ServiceType.Box);
        supportedServices.add(BasesServicesUtils.ServiceType.DropBox);
        supportedServices.add(BasesServicesUtils.ServiceType.OneDrive);

        // One connected service is enough to return the empty list, before any date is read or
        // written.
        if (BasesServicesUtils.isAnyServiceConnected(mContext, supportedServices))
            return preferredServices;

        long lastServiceNotificationShownDate = SharedPrefUtil.getLastServiceNotificationShownDate(mContext);
        // A missing baseline is set to now and the shown-before flag is reset, so the first call
        // counts 0 days and returns the empty list.
        if (lastServiceNotificationShownDate == 0) {
            SharedPrefUtil.setIsServiceNotificationShownBefore(mContext, false);
            SharedPrefUtil.setLastServiceNotificationShownDate(mContext, System.currentTimeMillis());
        }

        long difference = System.currentTimeMillis() - SharedPrefUtil.getLastServiceNotificationShownDate(mContext);
        // The long divisions truncate before Math.round runs, so 7.9 days counts as 7; only exact
        // matches on 7 or 14 produce a list.
        int days = Math.round(difference / 1000 / 60 / 60 / 24);

        // Both checks fill the result the same way; any other day count returns the empty list
        // created at the top.
        if (days == 7) {
            preferredServices = AppUtil.isPackageExisted(mContext, supportedServices);
            if (preferredServices.size() > 0) {
            }
        } else if (days == 14) {
            preferredServices = AppUtil.isPackageExisted(mContext, supportedServices);
            if (preferredServices.size() > 0) {
            }
        }
        return preferredServices;
    }

}
