/*
 * Runs a full restore from cloud backup on screen. First it builds the list of items to restore,
 * either from the stored restore list or from a database query filtered by restoration type. It
 * then pages folder contents from the server through FileListingManager. If messages are part of
 * the restore, it makes sure this app is the default SMS app. Then it starts RestoreFilesService
 * with a Messenger, and that service reports progress back to handleUI. The static listing
 * threads, the restore lists and the resume counters (start index and byte totals) are shared
 * across these steps and carried from one service start to the next. A retry, skip or abort choice
 * either restarts the service at the saved index or stops everything and clears the stored lists.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Telephony;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.GService.DownloadService;
import com.obrono.Managers.FileListingManager;
import com.obrono.UI.Dialog.ChangeSmsApp;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RootKeyDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.ServiceHandlerMessage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.PermissionsUtil.GPermissions;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.EventGeneralError;
import com.rey.material.widget.ProgressView;
import com.squareup.otto.Subscribe;
import com.stericson.RootTools.RootTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Work runs on three paths. tThread lists folders from the stored list, tThread2 builds the list
 * from the database, and RestoreFilesService performs the download. All three report back through
 * the single Handler field, whose messages end up in handleUI. The class also takes the SMS-app
 * prompt callbacks and the runtime permission result.
 */
@SuppressLint("HandlerLeak")
public class DownloadActivity extends BaseActivity implements ChangeSmsApp.ChangeSmsAppCallBack, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * These four what-codes are matched in handleUI's outer switch before the ordinal lookup, so
     * they never index ServiceHandlerMessage.values(). CHANGE_SMS_APP is sent when the restore
     * holds messages and this app is not the default SMS app.
     */
    public static final int CHANGE_SMS_APP = 2000;
    public static final int USER_NOT_AUTHORIZED = 1000;
    public static final int NOT_CONNECTED = 1001;
    public static final int EXCEPTION_HAPPENED = 1002;
    /**
     * Read in doWork with a default of true and forwarded unchanged to RestoreFilesService in
     * every start intent.
     */
    public static final String EXTRA_DOWNLOAD_TO_ORGINAL = "extra_download_to_orginal";

    /**
     * NONE means the entries came from the stored restore list. Any other value means they were
     * queried from the database by time. Most finishing paths also use it to decide whether to
     * call GSUtilities.ReturnDefaultSMSApp.
     */
    private Enumeration.RestorationType enRestorationtype = Enumeration.RestorationType.NONE;

    /**
     * Rebuilt for each app folder in vGenerateList and keyed by base64 file path, so each path
     * keeps only its newest listed version.
     */
    private HashMap<String, FileInfo> hmAppsRestoreList;
    /**
     * Counts failed listing requests for the folder being paged in vGenerateList. It is reset to 0
     * for every entry.
     */
    private int nAttempt;
    /**
     * Resume state copied from each service message in the handler. It is passed back as
     * StartIndex on every service restart.
     */
    private int nStartIndex;
    private int nSkipTotalProgress;
    /**
     * nProgress is bytes downloaded. nSkipProgress is downloaded plus skipped bytes, and it is
     * sent as TotalDownloaded when a restart skips a file.
     */
    private long nProgress, nSkipProgress;
    private boolean isDownloadToOrignal = true;
    private boolean shouldShowWaitText = true;
    private boolean isMinimize = false;
    /**
     * Set only when the intent carries the FromReviving extra. The service gets the extra only
     * when this is true.
     */
    private boolean FromReviving = false;

    private G9Log oG9Log;
    /**
     * alTempRestoreList holds the input entries, which may still be folders. alRestoreList is the
     * expanded result handed to the service. alTempRestoreListApps holds the entries with a
     * package name, set aside for app filtering.
     */
    private ArrayList<FileInfo> alRestoreList, alTempRestoreList, alTempRestoreListApps;
    private RestoreFileInfo oRestoreFileInfo;

    private String sDeviceId;
    /**
     * The what value of the last handler message. -1 means nothing is pending. onResume replays
     * whatever is stored here through handleUI.
     */
    private int errorCode = -1;

    private TextView txtCurrentDownloadingFileName, tvGeneratingTakeTime,txtTotalDownloadSize , txtRestoreFilesCount, txtImportFilesCount, txtCurrentImportingFileName;
    private ProgressView linear_loading_view, linear_Importing_loading_view, progressViewGeneratingFiles;
    private LinearLayout ll_download_importingLayout;
    /**
     * Marks which of the six permissions in mPermissions this restore needs. It must hold a key
     * for every entry of mPermissions, because the loops unbox get() directly into an if
     * condition.
     */
    private HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionsMap;
    /**
     * Tag shared by the retry and abort dialogs, so handleUI can find and dismiss the previous one
     * before showing the next.
     */
    private String errorDialogTAG = "errorDialog";
    /**
     * Set while a listing run is active, so a second vManageGetFileLists thread returns at once
     * instead of building the list twice.
     */
    private boolean gettingFilesList = false;
    /**
     * The order matters. Every mPermToCheck array has length 6 and puts the permission at the same
     * index as here, leaving null where the map says false.
     */
    final PermissionsUtil.GPermissions[] mPermissions = new PermissionsUtil.GPermissions[]{PermissionsUtil.GPermissions.STORAGE_PERMISSION,
            PermissionsUtil.GPermissions.SMS_PERMISSION,
            PermissionsUtil.GPermissions.CONTACTS_PERMISSION, PermissionsUtil.GPermissions.CALL_LOG_PERMISSION, PermissionsUtil.GPermissions.CALENDAR_PERMISSION,
            PermissionsUtil.GPermissions.GET_ACCOUNTS};
    private boolean firstTime = true;

    // Receives progress and state messages from the listing threads and the restore service
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is null for empty messages such as sendEmptyMessage(-1). In that case the resume
            // counters keep their previous values, but oRestoreFileInfo becomes null.
            oRestoreFileInfo = (RestoreFileInfo) msg.obj;
            if (oRestoreFileInfo != null) {
                nStartIndex = oRestoreFileInfo.getCurrentDownloadIndex();
                nProgress = oRestoreFileInfo.getTotalDownloaded();
                // Example: with 500 bytes downloaded and 200 skipped, nSkipProgress becomes 700. A
                // skip restart then reports 700 as already done.
                nSkipProgress = oRestoreFileInfo.getTotalDownloaded() + oRestoreFileInfo.getSkipDownloaded();
                nSkipTotalProgress = oRestoreFileInfo.getSkipNotificationbarProgress();
            }
            // A what of -1 resets errorCode, so handleUI does nothing. The listing code sends -1
            // to clear a pending state such as a replayable dialog code.
            errorCode = msg.what;
            handleUI();
        }
    };

    /**
     * Interrupting tThread wakes its wait(2000) in vGenerateList, which then throws
     * CustomExceptions. Setting tThread to null ends the paging loop and makes
     * vStartDownloadLinkService skip the start. Cancelling tThread2 stops its onPostExecute from
     * starting the plain listing.
     */
    public synchronized void vStopThread() {
        if (tThread != null) {
            try {
                tThread.interrupt();
            } catch (Exception e) {
            }
            tThread = null;
        }

        if (tThread2 != null) {
            tThread2.cancel();
            try {
                tThread2.interrupt();
            } catch (Exception e) {
            }
            tThread2 = null;
        }
    }

    /**
     * Static, so a new instance of this activity can still stop or check the threads started by an
     * earlier one. Volatile, so the null written by vStopThread is seen by the listing threads.
     */
    private static volatile Thread tThread;
    private static volatile CustomAsyncTask tThread2;

    /**
     * Dispatches on the stored errorCode. It runs for every handler message and again from
     * onResume, so each branch must be safe to repeat for the same code.
     */
    private void handleUI() {


        if (errorCode != -1) {
            // Dismissing the tagged dialog first means a replay from onResume, or a repeated
            // error, replaces the dialog rather than stacking a second one.
            if (mContext.getSupportFragmentManager().findFragmentByTag(errorDialogTAG) != null) {
                ((DialogFragment) mContext.getSupportFragmentManager().findFragmentByTag(errorDialogTAG)).dismiss();
            }
            switch (errorCode) {

                // Sent by vGenerateList when listing reports NotAuthorized or NotLatestDevice.
                case USER_NOT_AUTHORIZED:

                    UserUtil.logout(mContext);

                    break;

                case NOT_CONNECTED:

                    showNoConnectionDialog();

                    break;

                case EXCEPTION_HAPPENED:

                    // Sent when list building throws, from vManageGetAllFileLists or
                    // GettingFileLists.
                    if (enRestorationtype != Enumeration.RestorationType.NONE) {
                        vReturnToDashboard();
                    }
                    finish();
                    if (enRestorationtype == Enumeration.RestorationType.NONE) {
                        GSUtilities.ReturnDefaultSMSApp(this);
                    }


                    break;

                // Opens the prompt whose buttons call back into onChangeSmsApp or
                // onCancelChangeSmsApp.
                case CHANGE_SMS_APP:
                    ChangeSmsApp.showInstance(mContext, this);
                    break;

                default:
                    // Any other what must be a valid ordinal of ServiceHandlerMessage, because
                    // values()[errorCode] throws ArrayIndexOutOfBoundsException otherwise.
                    // GettingFileLists sends 18, which is handled here as the constant with that
                    // ordinal.
                    ServiceHandlerMessage handlerMessage = ServiceHandlerMessage.values()[errorCode];
                    if ((handlerMessage != ServiceHandlerMessage.RestoreContact)
                            || (handlerMessage != ServiceHandlerMessage.RestoreContactsProgress)
                            || (handlerMessage != ServiceHandlerMessage.RestoreSMS)
                            || (handlerMessage != ServiceHandlerMessage.RestoreSMSProgress)
                            || (handlerMessage != ServiceHandlerMessage.RestoreCallLog)
                            || (handlerMessage != ServiceHandlerMessage.RestoreCalendars)
                            || (handlerMessage != ServiceHandlerMessage.RestoreBrowser)
                            || (handlerMessage != ServiceHandlerMessage.RestoreBrowserProgress)
                            || (handlerMessage != ServiceHandlerMessage.RestoreSettings)
                            || (handlerMessage != ServiceHandlerMessage.RestoreSettingsProgress)) {
                        ll_download_importingLayout.setVisibility(View.GONE);
                    }
                    // Entries stay null for permissions the map marks false, so only the
                    // permissions this restore needs are checked.
                    GPermissions[] mPermToCheck = new GPermissions[6];
                    progressViewGeneratingFiles.setVisibility(View.INVISIBLE);
                    tvGeneratingTakeTime.setVisibility(View.INVISIBLE);
                    // Any service message clears this flag. The 20-second runnable posted in
                    // doWork then leaves the wait hint hidden.
                    shouldShowWaitText = false;
                    switch (handlerMessage) {

                        case PreInitiate:

                            // Fills in the totals before the first file. The count starts at 1,
                            // and the size uses the current nProgress.
                            vSetTotalSizeAndFilesCount(oRestoreFileInfo.getTotalFilesToSizeRestore(), oRestoreFileInfo
                                    .getTotalFilesCountToRestore());

                            break;

                        case PreDownload:
                            // errorCode is passed as nImportType so vPreDownloadingFile can
                            // compare it with the NoAccessGiven ordinal.
                            vPreDownloadingFile(oRestoreFileInfo.getPackageName(), oRestoreFileInfo.getFileName(), oRestoreFileInfo.getFileOrder(),
                                    oRestoreFileInfo.getTotalFilesCountToRestore(), errorCode);
                            break;
                        case RestoreProgress:

                            vUpdateProressValue(oRestoreFileInfo.getTotalDownloaded(), oRestoreFileInfo.getTotalFilesToSizeRestore(),
                                    oRestoreFileInfo.getTotalNotificationbarProgress());

                            break;
                        case RestoreError:

                            vShowServiceMessage(oRestoreFileInfo.getErrorHeader(), oRestoreFileInfo.getErrorMessage());

                            break;

                        case RestoreFileCompleted:
                            // Collects the permissions this restore needed. If any is still
                            // denied, the completion dialog shows the permissions message instead
                            // of the normal one.
                            for (int i = 0; i < mPermissions.length; i++) {
                                if (mPermissionsMap.get(mPermissions[i]))
                                    mPermToCheck[i] = mPermissions[i];
                            }
                            if (permissionsUtil.checkListPermissionIfDenied(mPermToCheck))
                                showRestoreComplete(oRestoreFileInfo, false, true);
                            else
                                showRestoreComplete(oRestoreFileInfo, false, false);


                            break;
                        case RestoreContact:
                        case RestoreContactsProgress:
                            // Only this case checks for null, so the other import cases expect the
                            // service to attach a RestoreFileInfo.
                            if (oRestoreFileInfo != null) {
                                showImportingProgress(getString(R.string.Download_ImportingContacts), oRestoreFileInfo.getiCountRestored(),
                                        oRestoreFileInfo.getiTotalCount(), errorCode);

                            }
                            break;

                        case RestoreSMS:
                        case RestoreSMSProgress:

                            showImportingProgress(getString(R.string.Download_ImportingSMS), oRestoreFileInfo.getiCountRestored(),
                                    oRestoreFileInfo.getiTotalCount(), errorCode);
                            break;

                        case RestoreCallLog:
                            showImportingProgress(getString(R.string.Download_ImportingCallLog), oRestoreFileInfo.getiCountRestored(),
                                    oRestoreFileInfo.getiTotalCount(), errorCode);
                            break;
                        case UpdatingThreads:
                            vUpdatingThreads(getString(R.string.Updating_Threads), oRestoreFileInfo.getFileOrder(),
                                    oRestoreFileInfo.getTotalFilesCountToRestore(), errorCode);

                            break;
                        case RestoreExternalFileCompleted:

                            for (int i = 0; i < mPermissions.length; i++) {
                                if (mPermissionsMap.get(mPermissions[i]))
                                    mPermToCheck[i] = mPermissions[i];
                            }
                            if (permissionsUtil.checkListPermissionIfDenied(mPermToCheck))
                                showRestoreComplete(oRestoreFileInfo, true, true);
                            else
                                showRestoreComplete(oRestoreFileInfo, true, false);
                            break;

                        case RestoreCalendars:
                            showImportingProgress(getString(R.string.Download_ImportingCALENDARS), oRestoreFileInfo.getiCountRestored(),
                                    oRestoreFileInfo.getiTotalCount(), errorCode);
                            break;
                        case RestoreBrowser:
                        case RestoreBrowserProgress:
                            showImportingProgress(getString(R.string.Download_ImportingBrowser), oRestoreFileInfo.getiCountRestored(),
                                    oRestoreFileInfo.getiTotalCount(), errorCode);

                            break;
                        case RestoreSettings:
                        case RestoreSettingsProgress:

                            showImportingProgress(getString(R.string.Download_ImportingSettings), oRestoreFileInfo.getiCountRestored(),
                                    oRestoreFileInfo.getiTotalCount(), errorCode);

                            break;
                        case AccountExpired:
                            // Not cancelable, so the only way out is OK, which finishes the
                            // activity.
                            final MaterialDialog dialog = MaterialDialog.newInstance(mContext).setTitle(R.string.delete_AccountExpiredTitle)
                                    .setMessage(R.string.status_AccountExpiredMessage).setCancelable(false);

                            dialog.setPositiveAction(R.string.general_OK).setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                                @Override
                                public void onPositiveActionClicked() {

                                    if (enRestorationtype != Enumeration.RestorationType.NONE) {
                                        vReturnToDashboard();
                                    }
                                    finish();
                                    if (enRestorationtype == Enumeration.RestorationType.NONE) {
                                        GSUtilities.ReturnDefaultSMSApp(DownloadActivity.this);
                                    }

                                }

                                @Override
                                public void onNegativeActionClicked() {

                                }
                            });
                            dialog.build().show(errorDialogTAG);
                            break;

                        case ConnectionFailed:

                            final MaterialDialog dialog1 = MaterialDialog.newInstance(mContext).setTitle(R.string.error_NetworkErorrTitle)
                                    .setMessage(R.string.error_NetworkErorrDescription).setCancelable(false);

                            dialog1.setPositiveAction(R.string.general_Retry).setNegativeAction(R.string.general_Abort);

                            dialog1.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                                @Override
                                public void onPositiveActionClicked() {
                                    // forceStop must be cleared first, or
                                    // vStartDownloadLinkService does nothing. Passing false for
                                    // the write flag keeps the stored list and sends IsRetry true,
                                    // so the service resumes at nStartIndex with nProgress bytes
                                    // counted.
                                    RestoreFilesService.forceStop = false;
                                    vStartDownloadLinkService(false, false);


                                }

                                @Override
                                public void onNegativeActionClicked() {

                                    if (enRestorationtype != Enumeration.RestorationType.NONE) {
                                        vReturnToDashboard();
                                    }
                                    finish();
                                    if (enRestorationtype == Enumeration.RestorationType.NONE) {
                                        GSUtilities.ReturnDefaultSMSApp(DownloadActivity.this);
                                    }
                                }
                            });
                            dialog1.build().show(errorDialogTAG);

                            break;

                        case NotEnoughSpace:

                            final MaterialDialog dialog2 = MaterialDialog.newInstance(mContext).setTitle(R.string.restore_NotEnoughSpaceTitle)
                                    .setMessage(R.string.restore_NotEnoughSpaceMessage).setCancelable(false);

                            dialog2.setPositiveAction(R.string.general_Retry).setNegativeAction(R.string.general_Abort);

                            dialog2.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                                @Override
                                public void onPositiveActionClicked() {
                                    RestoreFilesService.forceStop = false;
                                    vStartDownloadLinkService(false, false);


                                }

                                @Override
                                public void onNegativeActionClicked() {

                                    if (enRestorationtype != Enumeration.RestorationType.NONE) {
                                        vReturnToDashboard();
                                    }
                                    finish();
                                    if (enRestorationtype == Enumeration.RestorationType.NONE) {
                                        GSUtilities.ReturnDefaultSMSApp(DownloadActivity.this);
                                    }
                                }
                            });
                            dialog2.build().show(errorDialogTAG);

                            break;

                        case NoAccessGiven:
                            // Shows the root key dialog and stops the restore without finishing.
                            // With bIsBackePressed true, vReturnToDashboard is called only for a
                            // non-NONE restoration type.
                            RootKeyDialog.newInstance(mContext).setRootKey(Enumeration.CheckRootKey.CancelRestore).build().show();
                            vStopRestore(true, false);
                            break;

                        case GeneralError:

                            final MaterialDialog dialog3 = MaterialDialog.newInstance(mContext).setTitle(R.string.restore_GeneralErrorTitle)
                                    .setMessage(R.string.restore_GeneralErrorMessage).setCancelable(false);

                            dialog3.setPositiveAction(R.string.general_Retry).setNegativeAction(R.string.general_Abort);

                            dialog3.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                                @Override
                                public void onPositiveActionClicked() {
                                    RestoreFilesService.forceStop = false;
                                    vStartDownloadLinkService(false, false);


                                }

                                @Override
                                public void onNegativeActionClicked() {
                                    // Abort here skips the failing file instead of ending the
                                    // restore. Example: after a failure at index 4, the restart
                                    // begins at 5 and reports nSkipProgress, so the skipped bytes
                                    // still count as done.
                                    RestoreFilesService.forceStop = false;
                                    nStartIndex = nStartIndex + 1;
                                    vStartDownloadLinkService(false, true);
                                }
                            });
                            dialog3.build().show(errorDialogTAG);

                            break;

                        case PrepareRestore:
                            // The default branch hid this spinner just above, so PrepareRestore
                            // shows it again while the service prepares.
                            progressViewGeneratingFiles.setVisibility(View.VISIBLE);
                            txtCurrentDownloadingFileName.setText(getString(R.string.Download_Preparing));

                            break;

                        case RetryAttempts:

                            final MaterialDialog dialog4 = MaterialDialog.newInstance(mContext).setTitle(R.string.error_NetworkErorrTitle)
                                    .setMessage(R.string.error_NetworkErorrDescription).setCancelable(false);

                            dialog4.setPositiveAction(R.string.general_Retry).setNegativeAction(R.string.general_Abort);

                            dialog4.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                                @Override
                                public void onPositiveActionClicked() {
                                    // Unlike the other retry buttons, this one repeats the listing
                                    // rather than the service start. It takes the database path
                                    // when a restoration type is set, and otherwise lists the
                                    // stored entries.
                                    RestoreFilesService.forceStop = false;


                                    if (enRestorationtype != Enumeration.RestorationType.NONE) {
                                        vManageGetAllFileLists();
                                    } else {
                                        vManageGetFileLists();
                                    }


                                }

                                @Override
                                public void onNegativeActionClicked() {

                                    if (enRestorationtype != Enumeration.RestorationType.NONE) {
                                        vReturnToDashboard();
                                    }
                                    finish();
                                    if (enRestorationtype == Enumeration.RestorationType.NONE) {
                                        GSUtilities.ReturnDefaultSMSApp(DownloadActivity.this);
                                    }
                                }

                            });
                            dialog4.build().show(errorDialogTAG);

                            break;
                    }

                    break;
            }


        }


    }


    /**
     * Reads the permission map and stored list, works out the needed permissions if none were
     * passed, then either reattaches to a running restore, asks for permissions, or starts the
     * work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);


        txtCurrentDownloadingFileName = (TextView) findViewById(R.id.txtCurrentDownloadingFileName);
        txtCurrentDownloadingFileName.setSingleLine(false);

        progressViewGeneratingFiles = (ProgressView) findViewById(R.id.progress_view_generating_list);

        txtTotalDownloadSize = (TextView) findViewById(R.id.txtTotalDownloadSize);

        tvGeneratingTakeTime = (TextView) findViewById(R.id.tv_generating_take_time);

        txtRestoreFilesCount = (TextView) findViewById(R.id.txtRestoreFilesCount);

        linear_loading_view = (ProgressView) findViewById(R.id.linear_loading_view);

        txtCurrentImportingFileName = (TextView) findViewById(R.id.txtCurrentImportingFileName);

        txtImportFilesCount = (TextView) findViewById(R.id.txtImportFilesCount);

        linear_Importing_loading_view = (ProgressView) findViewById(R.id.linear_Importing_loading_view);

        ll_download_importingLayout = (LinearLayout) findViewById(R.id.ll_download_importingLayout);

        // Filled by the static start methods. It is null when the activity is launched some other
        // way, and the needs are then derived from the stored restore list.
        mPermissionsMap = (HashMap<GPermissions, Boolean>) getIntent().getSerializableExtra("PERM_MAP");

        // Read before the permission map is derived, because setRestorePermissions scans these
        // entries.
        alTempRestoreList = mDataStorage.vReadRestoreList();
        if (mPermissionsMap == null) {
            mPermissionsMap = new HashMap<>();
            // Storage is always needed. The other five start false and are switched on by the file
            // types found.
            mPermissionsMap.put(GPermissions.STORAGE_PERMISSION, true);
            mPermissionsMap.put(GPermissions.CONTACTS_PERMISSION, false);
            mPermissionsMap.put(GPermissions.CALL_LOG_PERMISSION, false);
            mPermissionsMap.put(GPermissions.CALENDAR_PERMISSION, false);
            mPermissionsMap.put(GPermissions.GET_ACCOUNTS, false);
            mPermissionsMap.put(GPermissions.SMS_PERMISSION, false);

            setRestorePermissions();
        }
        setUpToolbar();
        setBackForToolbar();
        permissionsUtil = new PermissionsUtil(mContext);

        // Before Android M, permissions are granted at install, so the work starts without a
        // runtime check.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            doWork();
        else {
            GPermissions[] mPermToCheck = new GPermissions[6];
            for (int i = 0; i < mPermissions.length; i++) {
                if (mPermissionsMap.get(mPermissions[i]))
                    mPermToCheck[i] = mPermissions[i];
            }
            // A restore is already running, for example after this screen was recreated. Putting a
            // new Messenger in the service's shared bundle sends further progress to this handler,
            // and no new listing or service start happens. doWork is not called, so
            // enRestorationtype stays NONE.
            if (RestoreFilesService.isRunning) {
                RestoreFilesService.bundle.putParcelable("com.obrono.gcloudbackup.EXTRA_MESSENGER", new Messenger(handler));
                oG9Log = new G9Log();
                oG9Log.prepareLogSession(DownloadActivity.class);
            } else if (permissionsUtil.checkListPermissionIfDenied(mPermToCheck)) {
                // The results come back in onRequestPermissionsResult, which calls doWork only if
                // everything was granted.
                permissionsUtil.requestPermissionAfterCheck(mPermToCheck);
            } else
                doWork();
        }

    }

    /**
     * Each file is checked in order as contact, SMS, calls, then calendars, and the first match
     * sets its flag and moves on. A calendar file also turns on GET_ACCOUNTS. The early exit is
     * tested only for a file that matches none of the four. Example: once all six flags are true,
     * the next unmatched file ends the scan.
     */
    private void setRestorePermissions() {
        for (FileInfo fileInfo : alTempRestoreList) {

            if (UserExtensionsUtil.isContact(mContext, fileInfo.getFileName())) {
                mPermissionsMap.put(GPermissions.CONTACTS_PERMISSION, true);
                continue;
            }
            if (UserExtensionsUtil.isSMS(mContext, fileInfo.getFileName())) {
                mPermissionsMap.put(GPermissions.SMS_PERMISSION, true);
                continue;
            }
            if (UserExtensionsUtil.isCalls(mContext, fileInfo.getFileName())) {
                mPermissionsMap.put(GPermissions.CALL_LOG_PERMISSION, true);
                continue;
            }

            if (UserExtensionsUtil.isCalendars(mContext, fileInfo.getFileName())) {
                mPermissionsMap.put(GPermissions.CALENDAR_PERMISSION, true);
                mPermissionsMap.put(GPermissions.GET_ACCOUNTS, true);
                continue;
            } else {
                boolean allPermissionAreSet = true;
                for (Boolean permissionValue : mPermissionsMap.values()) {
                    if (!permissionValue) allPermissionAreSet = false;
                }
                if (allPermissionAreSet) break;
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        GSUtilities.addPermissionAsChecked(mContext, permissions);
        if (!RestoreFilesService.isRunning) {
            if (requestCode == 1) {

                boolean anyPermissionDenied = false;
                for (int permission : grantResults) {
                    if (permission == -1)
                        anyPermissionDenied = true;

                }
                if (anyPermissionDenied) {
                    vStopRestore(true, true);
                } else
                    doWork();
            }
        }
    }

    private void doWork() {
        // Resets the force-stop flag and the resume counters, so a fresh start begins at index 0
        // with no bytes counted.
        RestoreFilesService.forceStop = false;
        nAttempt = 0;
        nStartIndex = 0;
        nProgress = 0;

        // The timeline service is paused for the length of the restore. vStopRestore and
        // showRestoreComplete resume it.
        vStopTimeBoxService();
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(DownloadActivity.class);


        Intent intent = getIntent();
        sDeviceId = intent.getStringExtra("DeviceID");
        if (intent.hasExtra("FromReviving"))
            FromReviving = intent.getBooleanExtra("FromReviving", false);
        isDownloadToOrignal = intent.getBooleanExtra(EXTRA_DOWNLOAD_TO_ORGINAL, true);
        // A missing extra gives null, which the check below turns into NONE and the plain listing
        // path.
        enRestorationtype = (Enumeration.RestorationType) intent.getSerializableExtra("RestorationType");

        // Without a device ID there is nothing to list, so the activity finishes at once.
        if (mUtility.isNullOrEmpty(sDeviceId)) {
            vReturnToDashboard();
            finish();
        } else {

            if (enRestorationtype != null && enRestorationtype != Enumeration.RestorationType.NONE) {
                vManageGetAllFileLists();

            } else {
                enRestorationtype = Enumeration.RestorationType.NONE;
                vManageGetFileLists();
            }


            // If no service message has arrived within 20 seconds, a hint is shown that list
            // generation can take a while.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shouldShowWaitText)
                        tvGeneratingTakeTime.setVisibility(View.VISIBLE);
                }
            }, 20000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cancel_restore:
                // The menu cancel passes false, so vStopRestore calls vReturnToDashboard whatever
                // the restoration type.
                showCancelDialoge(false);
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the restore list from the database for a time-based restoration type. Data files and,
     * with root access, app folders are written to the stored list, and the plain listing runs
     * after completion.
     */
    private void vManageGetAllFileLists() {
        // Cancelling the previous task makes its onPostExecute skip, so two completions cannot
        // both start the plain listing.
        if (tThread2 != null)
            tThread2.cancel();

        tThread2 = new CustomAsyncTask() {
            private boolean bIsCompleted, isActivated;
            private long lPreferedTime;

            @Override
            protected void onPreExecute() {
                oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Start Generating List");
                alRestoreList = new ArrayList<FileInfo>();
                isActivated = mUtility.bIsActivated();
                // The time bound for the database query comes from the restoration type.
                lPreferedTime = Enumeration.RestorationType.getTime(enRestorationtype);
            }

            @Override
            protected void doInBackground() {

                try {

                    // A what of -1 clears any pending errorCode before the database work starts.
                    handler.sendEmptyMessage(-1);
                    mDataStorage.openDBConnection();
                    // Replaces the entries read in onCreate with the database result. These are
                    // the entries vManageGetFileLists later expands.
                    alTempRestoreList = mDataStorage.oGetListOfFileInfoBasedOnDateFromDB(lPreferedTime);

                    oG9Log.Log("DownloadActivity::vManageGetAllFileLists::FilesList count = " + alTempRestoreList.size());
                    bIsCompleted = true;

                    if (isCanceled())
                        return;

                    vManageAllMyDataFiles();
                    // App folders are added only for an activated user with root access granted.
                    // Otherwise only the data files are written.
                    if (isActivated && !isCanceled()) {
                        boolean bIsAccessGiven = false;
                        bIsAccessGiven = RootTools.isAccessGiven();
                        if (bIsAccessGiven) {
                            vManageAllAppsFiles();
                        }
                    }
                } catch (Exception e) {
                    oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Exception = " + mUtility.getErrorMessage(getClass(), e));
                    // cancel() makes onPostExecute skip the listing after the exception message is
                    // sent.
                    handler.sendEmptyMessage(EXCEPTION_HAPPENED);
                    cancel();
                } finally {

                    oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: bIsCompleted :: " + String.valueOf(bIsCompleted));
                    oG9Log.Log("DownloadActivity ::vManageGetAllFileLists:: Finish Generating List");

                }

            }

            @Override
            protected void onPostExecute() {
                // Both checks are needed. The task must not be cancelled, and the query must have
                // finished.
                if (!isCanceled() && bIsCompleted) {
                    vManageGetFileLists();
                }
            }

        };
        tThread2.start();

    }

    /**
     * Splits the database entries. Items with a package name other than "-1" go to
     * alTempRestoreListApps for app filtering. All other items go straight into alRestoreList,
     * which is written to storage if it is not empty.
     */
    private void vManageAllMyDataFiles() {
        alTempRestoreListApps = new ArrayList<>();
        // When the phone IMEI is empty, entries with file-size markers -20 or -30 are left out.
        boolean isIMEIdisabled = GSUtilities.isNullOrEmpty(mUtility.sGetPhoneIMEI());
        for (FileInfo oFileInfo : alTempRestoreList) {
            if (isIMEIdisabled && (oFileInfo.getFileSize() == -20 || oFileInfo.getFileSize() == -30)) {
                continue;
            }
            if (oFileInfo.getPackageName() != null && !oFileInfo.getPackageName().equals("-1")) {
                alTempRestoreListApps.add(oFileInfo);
            } else {
                alRestoreList.add(oFileInfo);
            }
        }
        if (alRestoreList == null || alRestoreList.size() == 0) {
            return;
        }

        mDataStorage.vWriteRestoreList(alRestoreList);

    }

    /**
     * Turns the stored app records into one folder entry per package. A package is kept only if it
     * is backed up here, resolvable on the device, and not flagged at index 2. The folder entries
     * are appended after the data files, and the combined list overwrites the stored one.
     */
    private void vManageAllAppsFiles() {

        HashMap<String, ArrayList<String>> hmMyApps = mDataStorage.readMyApps();
        hmMyApps = getVerifiedData(hmMyApps);
        hmMyApps = getUnCorruptedApps(hmMyApps);

        for (String pkgName : hmMyApps.keySet()) {
            FileInfo oFileInfo = prepareAppFileInfo(pkgName);
            alRestoreList.add(oFileInfo);
        }
        if (alRestoreList == null || alRestoreList.size() == 0) {
            return;
        }

        mDataStorage.vWriteRestoreList(alRestoreList);

    }

    /**
     * Keeps only the records whose package appears among the backed-up app entries. Example: if
     * app entries name packages a and b but the stored records hold a and c, only a survives.
     * Repeated package names are added once.
     */
    private HashMap<String, ArrayList<String>> getVerifiedData(HashMap<String, ArrayList<String>> hmMyApps) {
        HashMap<String, ArrayList<String>> hmTemp = new HashMap<>();
        for (FileInfo info : alTempRestoreListApps) {
            String PkgName = info.getPackageName();
            if (hmTemp.get(PkgName) == null && hmMyApps.get(PkgName) != null) {
                hmTemp.put(PkgName, hmMyApps.get(PkgName));
            }
        }
        return hmTemp;
    }

    /**
     * Iterates over a snapshot array of the keys, so removing entries from the map inside the loop
     * does not throw ConcurrentModificationException. getApplicationIcon throws
     * NameNotFoundException when the package is not installed, and such a package is removed. A
     * value list shorter than three entries throws at get(2) and is removed the same way.
     */
    private HashMap<String, ArrayList<String>> getUnCorruptedApps(HashMap<String, ArrayList<String>> hmMyApps) {
        Object[] keys = hmMyApps.keySet().toArray();
        PackageManager pm = getPackageManager();

        for (Object pkgName : keys) {
            try {
                pm.getApplicationIcon(pkgName.toString());
                if (hmMyApps.get(pkgName).get(2).equals("true")) {
                    hmMyApps.remove(pkgName);
                }
            } catch (Exception e) {
                hmMyApps.remove(pkgName);
            }
        }
        return hmMyApps;
    }

    /**
     * Builds a folder entry whose path is "3/" plus the package. For package x.y the path is
     * "3/x.y", and the base64 copy is encoded from that same string.
     */
    private FileInfo prepareAppFileInfo(String pkgName) {
        FileInfo file = new FileInfo();
        file.setAppName(GSUtilities.getAppNameFromPkgName(this.getPackageManager(), pkgName));
        file.setPackageName(pkgName);
        file.setFileName(pkgName);
        file.setIsFolder(true);
        file.setFilePath("3/" + pkgName);
        file.setFilePathBase64(GSUtilities.sEncodeBase64("3/" + pkgName));
        return file;
    }

    /**
     * Expands the internal-storage entry, checks the SMS-app requirement, then bulk-lists
     * everything and starts the service. It runs on tThread, which vGenerateList requires to be
     * non-null.
     */
    private void vManageGetFileLists() {

        tThread = new Thread(new Runnable() {

            @SuppressLint("NewApi")
            @Override
            public void run() {
                Boolean HasSMS = false;
                // Stops a second overlapping listing. The flag is also cleared when the SMS-app
                // prompt is raised. The SMS callbacks call GettingFileLists directly instead of
                // coming back through here.
                if (gettingFilesList) {
                    return;
                }
                gettingFilesList = true;

                // The entry whose path is "1" is listed one level deep first, so its children
                // replace it as separate folders.
                FileInfo internalFolder = null;
                for (FileInfo fileInfo : alTempRestoreList){
                    if (fileInfo.getFilePath().equals("1")) {
                        internalFolder = fileInfo;
                        break;
                    }
                }
                if (null != internalFolder) {
                    ArrayList<FileInfo> internalList = new ArrayList<>();
                    internalList.add(internalFolder);
                    try {
                        // A ByLevel listing fills alRestoreList with the children. Each child is
                        // marked as a folder and given its latest-version flag from its path, so
                        // the bulk listing later expands each one. If the listing fails, the
                        // original entry stays in place.
                        if (vGenerateList(internalList, Enumeration.ListingFileType.ListByLevel)) {
                            alTempRestoreList.remove(internalFolder);
                            for (FileInfo fileInfo : alRestoreList) {
                                fileInfo.setIsLatestVersion(GSUtilities.bSetGetLatestVersionForPath(fileInfo.getFilePath()));
                                fileInfo.setIsFolder(true);
                            }
                            alTempRestoreList.addAll(alRestoreList);
                        }
                    } catch (CustomExceptions customExceptions) {
                        customExceptions.printStackTrace();
                    }
                }

                // The default SMS app role exists from KitKat, so older versions skip the check
                // and restore messages directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    oG9Log.Log("DownloadActivity ::CheckIFDefaulSMS:: Android Version = " + String.valueOf(Build.VERSION_CODES.KITKAT));
                    for (FileInfo fileInfo : alTempRestoreList) {

                        // Name matching ignores case against the localized SMS setting label and
                        // "jsonmessages". One match is enough to require the default-SMS step.
                        if (fileInfo.getFileName().toLowerCase().contains(getString(R.string.setting_SMS).toLowerCase())
                                || fileInfo.getFileName().toLowerCase().contains("jsonmessages")) {
                            HasSMS = true;
                            oG9Log.Log("DownloadActivity ::CheckIFDefaulSMS:: Restore has SMS = true");
                            break;
                        }
                    }
                    if (HasSMS) {
                        String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(DownloadActivity.this);
                        if (defaultSmsApp == null || !defaultSmsApp.equals(getPackageName())) {
                            // The flag is cleared before returning, so a later listing is not
                            // blocked. The SMS prompt callbacks continue through GettingFileLists.
                            handler.sendEmptyMessage(CHANGE_SMS_APP);
                            gettingFilesList = false;
                            return;
                        }
                    }
                }
                GettingFileLists(alTempRestoreList);
                gettingFilesList = false;
            }
        });
        tThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {

            if (errorCode == CHANGE_SMS_APP) {
                errorCode = -1;
            }
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean SMSChanged = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        String DefaulSMSApp = Telephony.Sms.getDefaultSmsPackage(mContext);
                        // A cancelled result still counts as success when the default SMS package
                        // already equals this app's package literal.
                        if (DefaulSMSApp != null && DefaulSMSApp.equals("com.obrono.gcloudbackup") && resultCode == Activity.RESULT_CANCELED) {
                            SMSChanged = true;
                        }
                    }
                    if (resultCode == Activity.RESULT_OK || SMSChanged) {
                        oG9Log.Log("DownloadActivity ::onActivityResult:: GCloud is now Default SMS app");
                        GettingFileLists(alTempRestoreList);

                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // Only the first entry matching the message names is removed. The break
                        // right after remove keeps the for-each iterator from advancing after the
                        // change, which would throw ConcurrentModificationException.
                        for (FileInfo fileInfo : alTempRestoreList) {
                            if (fileInfo.getFileName().toLowerCase().contains("messages") || fileInfo.getFileName().toLowerCase().contains("jsonmessages")) {
                                alTempRestoreList.remove(fileInfo);
                                oG9Log.Log("DownloadActivity ::onActivityResult:: GCloud is not the Default SMS app, Deleting the SMS from Restore");
                                break;
                            }
                        }
                        GettingFileLists(alTempRestoreList);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Bulk-lists the given entries. Success starts the service and writes the list to storage. An
     * incomplete listing sends what 18 for handleUI's ordinal lookup. An empty or interrupted
     * listing sends EXCEPTION_HAPPENED.
     */
    private void GettingFileLists(ArrayList<FileInfo> TempRestoreList) {
        try {

            oG9Log.Log("DownloadActivity ::vManageGetFileLists:: Start Generating List");
            boolean bIsCompleted = vGenerateList(TempRestoreList, Enumeration.ListingFileType.BulkListing);
            oG9Log.Log("DownloadActivity ::vManageGetFileLists:: bIsCompleted :: " + String.valueOf(bIsCompleted));
            oG9Log.Log("DownloadActivity ::vManageGetFileLists:: Finish Generating List");
            if (bIsCompleted) {
                vStartDownloadLinkService(true, false);
            }
            else{
                handler.sendEmptyMessage(18);

            }
        } catch (CustomExceptions e) {
            e.printStackTrace();
            handler.sendEmptyMessage(EXCEPTION_HAPPENED);
        }

    }

    /**
     * Rebuilds alRestoreList from the given entries. Plain files are copied as they are, and
     * folders are paged from the server. The list must not be null or empty. Nothing is listed if
     * tThread is null. Returns false when a folder still fails after its attempts run out or when
     * its connection drops.
     */
    private boolean vGenerateList(ArrayList<FileInfo> alTempRestoreListSub, Enumeration.ListingFileType type) throws CustomExceptions {
        // One manager is reused for every folder, and its query fields are reset at the start of
        // each entry.
        FileListingManager oFileListingManagerQuery = new FileListingManager(DownloadActivity.this);
        if (alTempRestoreListSub == null || alTempRestoreListSub.size() == 0) {
            throw new CustomExceptions("Faild to read RestoreList", "DownloadActivity::vGenerateList");

        }

        if (tThread != null) {
            alRestoreList = new ArrayList<FileInfo>();

            for (FileInfo oFileInfo : alTempRestoreListSub) {
                // A plain file needs no server listing, so it is copied through as it is.
                if (!oFileInfo.isFolder()) {
                    alRestoreList.add(oFileInfo);
                    nAttempt = 0;
                    continue;
                }

                oFileListingManagerQuery.enumListingFileType = type;
                oFileListingManagerQuery.mDeviceID = sDeviceId;
                oFileListingManagerQuery.sFilePath = oFileInfo.getFilePath();
                oFileListingManagerQuery.bGetLatestVersion = oFileInfo.getIsLatestVersion();

                boolean isSmartApp = false;
                // A packaged entry on a smart-app path is treated as ordinary data. Only the other
                // packaged entries count as app files, which get case-insensitive matching and
                // keep only the newest version of each file.
                if (oFileInfo.getPackageName() != null && !oFileInfo.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(oFileInfo.getFilePath())) {
                    isSmartApp = true;
                }

                boolean isAppFile = false;
                if (oFileInfo.getPackageName() != null && !oFileInfo.getPackageName().equals("-1") && !isSmartApp) {
                    isAppFile = true;
                }

                if (isAppFile) {
                    oFileListingManagerQuery.ignoreCaseSensitive = true;
                } else {
                    oFileListingManagerQuery.ignoreCaseSensitive = false;
                }

                // An empty marker starts paging from the beginning. The manager sets it to null
                // after the last page, which ends the loop.
                oFileListingManagerQuery.sNextMarker = "";
                nAttempt = 0;
                hmAppsRestoreList = new HashMap<String, FileInfo>();

                // Page through the folder listing, retrying failed requests up to three times
                while (nAttempt <= 3 && oFileListingManagerQuery.sNextMarker != null && tThread != null && !RestoreFilesService.forceStop) {

                    try {

                        // A what of -1 before each page clears any pending errorCode.
                        handler.sendEmptyMessage(-1);
                        ArrayList<FileInfo> FilesList = oFileListingManagerQuery.arListFiles(false);

                        if (oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.Success && FilesList != null) {

                            oG9Log.Log("DownloadActivity::vGenerateList::FilesList count = " + FilesList.size());

                            if (isAppFile) {
                                oG9Log.Log("DownloadActivity::vGenerateList::Filter AppFiles  LatestVersion");
                                for (FileInfo oFileInfo2 : FilesList) {
                                    FileInfo oInfo = hmAppsRestoreList.get(oFileInfo2.getFilePathBase64());

                                    // The newer modification date wins, and a tie keeps the first
                                    // one seen. Example: if the same path is listed with dates 100
                                    // and 200, the entry with 200 is kept.
                                    if (oInfo == null || oFileInfo2.getLastDateModified() > oInfo.getLastDateModified()) {

                                        hmAppsRestoreList.put(oFileInfo2.getFilePathBase64(), oFileInfo2);
                                        if (oInfo != null) {
                                            oG9Log.Log("DownloadActivity::vGenerateList:: Duplicated AppFile = " + oInfo.getFileName()
                                                    + " :: MD=" + oInfo.getLastDateModified());
                                        }
                                    } else {
                                        oG9Log.Log("DownloadActivity::vGenerateList:: Duplicated AppFile = " + oInfo.getFileName()
                                                + " :: MD=" + oInfo.getLastDateModified());
                                    }

                                }

                            } else {
                                alRestoreList.addAll(FilesList);
                            }
                        } else {
                            oG9Log.Log("DownloadActivity::vGenerateList::FilesList = null");
                        }

                        // handleUI logs the user out. The loop itself continues, and each
                        // non-success still counts as an attempt.
                        if (oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.NotAuthorized
                                || oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice) {

                            handler.sendEmptyMessage(USER_NOT_AUTHORIZED);

                        } else if (oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.NotConnected
                                || oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.SOAPError || oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.XMLParsingError) {

                            // Transient errors are NotConnected, SOAP and XML parsing. The loop
                            // clears errorCode and then waits 2 seconds on the query's monitor
                            // before the next attempt. vStopThread's interrupt ends this wait
                            // early.
                            handler.sendEmptyMessage(-1);

                            synchronized (oFileListingManagerQuery) {
                                oFileListingManagerQuery.wait(2000);
                            }
                        }
                    } catch (InterruptedException e) {

                        // An interrupt from vStopThread aborts the whole listing as a
                        // CustomExceptions, which callers log or report as EXCEPTION_HAPPENED.
                        throw new CustomExceptions("Interrupted Exception", "DownloadActivity::vGenerateList");

                    } catch (Exception e) {
                        // Other exceptions are swallowed unless the error is NotConnected. In that
                        // case NOT_CONNECTED is reported and the listing stops.
                        if (oFileListingManagerQuery.enumListingFileError == Enumeration.ListingFileError.NotConnected) {
                            handler.sendEmptyMessage(NOT_CONNECTED);
                            return false;
                        }
                    } finally {
                        // Only non-success pages count. Example: failures at nAttempt 0, 1, 2 and
                        // 3 raise it to 4, which ends the loop after four failed requests.
                        if (oFileListingManagerQuery.enumListingFileError != Enumeration.ListingFileError.Success) {
                            nAttempt++;
                        }
                    }

                }
                // Gives up on the whole list once the folder's attempts are used up and the last
                // request still failed.
                if (nAttempt > 3 && oFileListingManagerQuery.enumListingFileError != Enumeration.ListingFileError.Success) {
                    return false;
                }
                // App files are added only after the last page, so each path keeps just its newest
                // version across every page.
                if (!hmAppsRestoreList.isEmpty()) {
                    alRestoreList.addAll(hmAppsRestoreList.values());
                    hmAppsRestoreList = null;
                }
            }
        }
        return true;
    }

    /**
     * Starts only when the listing thread is alive, no force stop is set, the list is not empty
     * and the service is not already running. The first start writes the list to storage. Later
     * starts send IsRetry with the saved index and progress.
     */
    private synchronized void vStartDownloadLinkService(boolean vWriteRestoreFile, boolean bIsSkipFile) {

        oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Start");
        if (tThread != null && !RestoreFilesService.forceStop && alRestoreList != null && alRestoreList.size() > 0 &&
                !RestoreFilesService.isRunning) {
            oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Done Checking");
            boolean bRetry = false;
            if (vWriteRestoreFile) {
                mDataStorage.vWriteRestoreFileList(alRestoreList);

                oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: WriteRestoreFileList");
            } else {
                bRetry = true;
            }

            oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: Start Restore Service");

            Intent i = new Intent(this, RestoreFilesService.class);
            // The Messenger wraps this activity's handler, so service progress lands in handleUI.
            i.putExtra("com.obrono.gcloudbackup.EXTRA_MESSENGER", new Messenger(handler));

            i.putExtra("StartIndex", nStartIndex);
            i.putExtra(EXTRA_DOWNLOAD_TO_ORGINAL, isDownloadToOrignal);
            if (bIsSkipFile) {

                i.putExtra("TotalDownloaded", nSkipProgress);
            } else {
                i.putExtra("TotalDownloaded", nProgress);

            }
            i.putExtra("DeviceID", sDeviceId);
            i.putExtra("IsRetry", bRetry);
            if (FromReviving)
                i.putExtra("FromReviving", true);
            // Any service instance from an earlier attempt is stopped first, so the new one starts
            // with these extras.
            stopService(i);
            // From Android O, a background-capable service has to be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(i);
            } else {
                startService(i);
            }

        }
        oG9Log.Log("DownloadActivity :: vStartDownloadLinkService:: End");

    }

    private void showNoConnectionDialog() {

        MaterialDialog.showInfoDialog(mContext, android.R.string.dialog_alert_title, R.string.error_NetworkErorrDescription);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void vStopTimeBoxService() {

        BackupServiceUtil.pauseTimeLineServiceIfRunning(mContext);

    }

    /**
     * The count always starts at 1 of the total. The size shows nProgress, which is nonzero when
     * resuming.
     */
    public void vSetTotalSizeAndFilesCount(long lTotalFilesSizeToRestore, int nTotalFilesCountToRestore) {

        txtRestoreFilesCount.setText(String.valueOf(1) + "/" + String.valueOf(nTotalFilesCountToRestore));

        txtTotalDownloadSize.setText(GSUtilities.formatSize(nProgress) + "/"
                + GSUtilities.formatSize(lTotalFilesSizeToRestore));


    }

    public void vPreDownloadingFile(String pkgName, String sCurrentDownloadingFileName, int nCurrentDownloadingFileOrder,
                                    int nTotalFilesCountToRestore, int nImportType) {

        String sCurrentDownloadingFileName1 = GSUtilities.sRepareFileNameIfNeeded(sCurrentDownloadingFileName, this);

        // For NoAccessGiven only the name is shown. The file count and the restore notification
        // are left unchanged.
        if (nImportType == ServiceHandlerMessage.NoAccessGiven.ordinal()) {
            txtCurrentDownloadingFileName.setText(sCurrentDownloadingFileName1);

        } else {
            // The name is capitalized except in the AOS flavor.
            txtCurrentDownloadingFileName.setText(GSUtilities.isAOSFlavor() ? sCurrentDownloadingFileName1
                    : GSUtilities.capitalizeFirstLetter(sCurrentDownloadingFileName1));
            txtRestoreFilesCount.setText(String.valueOf(nCurrentDownloadingFileOrder) + "/"
                    + String.valueOf(nTotalFilesCountToRestore));
            oNotificationManager.vShowNotification(Enumeration.NotificationType.Restore,
                    String.valueOf(nCurrentDownloadingFileOrder) + getString(R.string.Download_OutOfWord)
                            + String.valueOf(nTotalFilesCountToRestore),
                    mContext.getString(R.string.notification_TitleRestore), false);
        }

    }

    private void showImportingProgress(String status, int importedCount, int totalToImport, int nImportType) {
        ll_download_importingLayout.setVisibility(View.VISIBLE);
        // A total of zero shows only the status text, which avoids dividing by zero. Example: 30
        // of 120 imported sets the bar to 0.25.
        if ((nImportType == ServiceHandlerMessage.NoAccessGiven.ordinal()) || totalToImport == 0) {
            txtCurrentImportingFileName.setText(status);
        } else {
            txtCurrentImportingFileName.setText(status);
            txtImportFilesCount.setText(importedCount + "/" + totalToImport);
            linear_Importing_loading_view.setProgress(importedCount / (float) totalToImport);
        }
    }


    public void vUpdateProressValue(long lFilesSizeToRestore, long lTotalFilesSizeToRestore,
                                    int dNotificationbarProgress) {

        // Downloaded bytes are clamped to the total. Example: 1200 of 1000 displays as 1000/1000.
        lFilesSizeToRestore = lFilesSizeToRestore > lTotalFilesSizeToRestore ? lTotalFilesSizeToRestore : lFilesSizeToRestore;
        txtTotalDownloadSize.setText(GSUtilities.formatSize(lFilesSizeToRestore) + "/"
                + GSUtilities.formatSize(lTotalFilesSizeToRestore));

        // The bar value is a fraction of 1. A zero or negative percentage still shows 0.01, and 45
        // becomes 0.45.
        if (dNotificationbarProgress <= 0)
            linear_loading_view.setProgress(0.01f);
        else
            linear_loading_view.setProgress((float) (dNotificationbarProgress / 100.0));

    }

    public void vUpdateContactsProgress(String sCurrentDownloadingFileName, int nCurrentDownloadingFileOrder,
                                        int nTotalFilesCountToRestore, int nProgressType) {

        // Shows the current name and an "order/total" count, for example "3/10".
        txtCurrentDownloadingFileName.setText(sCurrentDownloadingFileName);
        txtRestoreFilesCount.setText(String.valueOf(nCurrentDownloadingFileOrder) + "/"
                + String.valueOf(nTotalFilesCountToRestore));
    }


    public void vUpdateSMSProgress(String sCurrentDownloadingFileName, int nCurrentDownloadingFileOrder,
                                   int nTotalFilesCountToRestore, int nProgressType) {

        // Shows the current name and an "order/total" count in the same fields as the contacts
        // version.
        txtCurrentDownloadingFileName.setText(sCurrentDownloadingFileName);
        txtRestoreFilesCount.setText(String.valueOf(nCurrentDownloadingFileOrder) + "/"
                + String.valueOf(nTotalFilesCountToRestore));
    }

    public void vUpdatingThreads(String sCurrentDownloadingFileName, int nCurrentDownloadingFileOrder,
                                 int nTotalFilesCountToRestore, int nProgressType) {
        // Shows the updating-threads label and an "order/total" count.
        txtCurrentDownloadingFileName.setText(sCurrentDownloadingFileName);
        txtRestoreFilesCount.setText(String.valueOf(nCurrentDownloadingFileOrder) + "/"
                + String.valueOf(nTotalFilesCountToRestore));
    }


    public void vShowServiceMessage(String sTitle, String sMessage) {
        // The service's own error text is shown with OK only, and OK ends the restore screen.
        // Unlike the handleUI dialogs, it has no tag, so handleUI cannot dismiss it.
        final MaterialDialog dialog = MaterialDialog.newInstance(mContext).setTitle(sTitle).setMessage(sMessage)
                .setPositiveAction(R.string.general_OK).setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        if (enRestorationtype != Enumeration.RestorationType.NONE) {
                            vReturnToDashboard();
                        }
                        finish();
                        if (enRestorationtype == Enumeration.RestorationType.NONE) {
                            GSUtilities.ReturnDefaultSMSApp(DownloadActivity.this);
                        }

                    }

                    @Override
                    public void onNegativeActionClicked() {

                    }
                });
        dialog.build().show();

    }

    private void invokeMediaScanner() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The broadcast is sent only below KitKat, with ACTION_MEDIA_MOUNTED on the
                // external storage root. On newer versions the thread does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

            }
        }).start();

    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation instead of leaving, and passes true so vStopRestore treats
        // the exit as a back press.
        showCancelDialoge(true);
    }

    private void showCancelDialoge(final boolean bIsBackePressed) {

        MaterialDialog.newInstance(mContext).setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.Download_ConfirmExit).setPositiveAction(R.string.general_yes)
                .setNegativeAction(R.string.general_no).setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        // The stop is delayed by 600 ms after Yes, then runs vStopRestore with
                        // finishing enabled.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vStopRestore(bIsBackePressed, true);
                            }
                        }, 600);
                    }

                    @Override
                    public void onNegativeActionClicked() {

                    }
                }).build().show();


    }

    public void vStopRestore(boolean bIsBackePressed, boolean bFinish) {

        // Clears the app selection, stops the service and sets forceStop. The flag ends any
        // listing loop and blocks further service starts. The timeline service is resumed, the
        // threads are stopped, and the stored restore list and store are cleared.
        RestoreAppsFrag.hmCheckedApps = new HashMap<String, FileInfo>();
        stopService(new Intent(this, RestoreFilesService.class));
        RestoreFilesService.forceStop = true;

        BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);

        vStopThread();
        mDataStorage.vCleanRestoreList();
        mDataStorage.vCleanRestoreStore();
        // vReturnToDashboard runs unless the exit was a back press on a NONE restore.
        if (!bIsBackePressed || enRestorationtype != Enumeration.RestorationType.NONE) {
            vReturnToDashboard();
        }
        if (bFinish) {
            finish();
        }


        if (enRestorationtype == Enumeration.RestorationType.NONE) {
            GSUtilities.ReturnDefaultSMSApp(this);
        }

    }

    private void vReturnToDashboard() {

    }

    @Override
    protected void onDestroy() {
        // Removes the restore notification when the screen is destroyed.
        if (oNotificationManager != null)
            oNotificationManager.clearNotification();
        super.onDestroy();
    }

    @Subscribe
    public void callEventGeneralError(EventGeneralError evnt) {

        final MaterialDialog dialog3 = MaterialDialog.newInstance(mContext).setTitle(R.string.restore_GeneralErrorTitle)
                .setMessage(R.string.restore_GeneralErrorMessage);
        dialog3.setPositiveAction(R.string.general_Retry).setNegativeAction(R.string.general_Abort);
        dialog3.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
            @Override
            public void onPositiveActionClicked() {
                RestoreFilesService.forceStop = false;
                vStartDownloadLinkService(false, false);


            }

            @Override
            public void onNegativeActionClicked() {

                if (enRestorationtype != Enumeration.RestorationType.NONE) {
                    vReturnToDashboard();
                }
                finish();
                if (enRestorationtype == Enumeration.RestorationType.NONE) {
                    GSUtilities.ReturnDefaultSMSApp(DownloadActivity.this);
                }
            }
        });
        dialog3.build().show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered in onPause, so general errors are delivered only while the screen is in
        // front.
        BusProvider.getInstance().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(DownloadActivity.this);
        // Posted so the last stored errorCode is replayed after the resume completes. A dialog
        // closed while the screen was in the background is shown again.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                handleUI();
            }
        });


    }

    private void showWhatsAppInstallNotification() {
        if (alRestoreList == null)
            return;

        boolean showWhatsAppInstallNotification = false;
        // One entry on a smart-app path is enough to raise the install notification.
        for (FileInfo file : alRestoreList) {
            if (MatcherUtil.isSmartAppPath(file.getFilePath())) {
                showWhatsAppInstallNotification = true;
                break;
            }
        }

        if (showWhatsAppInstallNotification) {
            oNotificationManager.vShowNotification(
                    Enumeration.NotificationType.InstallWhatsApp,
                    mContext.getString(R.string.notification_WhatsAppInstall_Msg),
                    mContext.getString(R.string.notification_WhatsAppInstall_Title), true);
        }

    }

    private void showRestoreComplete(RestoreFileInfo restoreFileInfo, boolean isRestoreExternal, boolean isPermissionDenied) {
        // Clears this screen's notification and cancels the service's notification by its ID. The
        // timeline service resumes after 5000 ms.
        oNotificationManager.clearNotification();
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (restoreFileInfo != null) {
            notificationManager.cancel(restoreFileInfo.getmNotificationId());
        }

        BackupServiceUtil.resumeTimelineServiceIfPaused(mContext, 5000L);

        // ResumeBackup is cleared only for a restore that is not external.
        if (!isRestoreExternal)
            mContext.mSharedPreferences.setPreferences("ResumeBackup", false);

        // Without service info the screen simply finishes and runs the media scan, with no dialog.
        if (restoreFileInfo == null) {
            vReturnToDashboard();
            finish();

            invokeMediaScanner();
        } else {
            // When settings were restored, the message variant that mentions a reboot is used. The
            // flag is reset to false below, so the next restore starts clean.
            boolean isSettingRestored = mContext.mSharedPreferences.getPreferences("Setting_restored", false);

            int resMessage;

            if (isRestoreExternal) {
                resMessage = isSettingRestored ? R.string.restore_ExternalSDAndReboot : R.string.restore_ExternalSD;
            } else {
                resMessage = isSettingRestored ? R.string.Download_RestoreCompletedMessageAndReboot
                        : R.string.Download_RestoreCompletedMessage;
            }
            // Denied permissions replace the message with the permissions text, and the dialog
            // title changes to match.
            if (isPermissionDenied)
                resMessage = R.string.restore_permission;

            showWhatsAppInstallNotification();
            oNotificationManager.vShowNotification(Enumeration.NotificationType.RestoreCompleted, "",
                    mContext.getString(R.string.notification_RestoreCompleted), true);

            isMinimize = true;
            final MaterialDialog dialog = MaterialDialog.newInstance(mContext).setTitle(isPermissionDenied ?
                    R.string.permissions_denied : R.string.Download_RestoreCompleted);
            dialog.setMessage(resMessage);
            dialog.setCancelable(false);
            dialog.setPositiveAction(R.string.general_OK);
            dialog.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                @Override
                public void onPositiveActionClicked() {
                    oNotificationManager.clearNotification();
                    setResult(Activity.RESULT_OK);
                    finish();
                    if (enRestorationtype == Enumeration.RestorationType.NONE) {
                        GSUtilities.ReturnDefaultSMSApp(mContext.getApplicationContext());
                    }
                    isMinimize = false;
                }

                @Override
                public void onNegativeActionClicked() {

                }
            });
            try {
                dialog.build().show();
                // Resetting errorCode after a successful show stops onResume from showing the
                // completion again. If show throws, errorCode stays and the next onResume replays
                // it.
                errorCode = -1;
            } catch (Exception mE) {
            }

            mContext.mSharedPreferences.setPreferences("Setting_restored", false);

            invokeMediaScanner();
            stopService(new Intent(mContext, DownloadService.class));

        }
    }

    /**
     * Stores the current default SMS package under Default_SMSApp, then asks the system to make
     * this app the default. The answer arrives in onActivityResult with request code 0.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onChangeSmsApp() {
        String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(mContext);
        mContext.mSharedPreferences.setPreferences("Default_SMSApp", defaultSmsApp);

        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        startActivityForResult(intent, 0);
        // Clearing the code stops onResume from reopening the prompt while the system dialog is
        // up.
        errorCode = -1;
    }

    @Override
    public void onCancelChangeSmsApp() {
        // Declining drops the first message entry and lists the rest on a new thread. The break
        // right after remove avoids a ConcurrentModificationException from the for-each iterator.
        for (FileInfo fileInfo : alTempRestoreList) {
            if (fileInfo.getFileName().toLowerCase().contains("messages") || fileInfo.getFileName().toLowerCase().contains("jsonmessages")) {
                alTempRestoreList.remove(fileInfo);
                oG9Log.Log("DownloadActivity ::onActivityResult:: GCloud is not the Default SMS app, Deleting the SMS from Restore");
                break;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                GettingFileLists(alTempRestoreList);
            }
        }).start();
    }

    /**
     * Starts a restore that is not reviving, for the given device and permission map.
     */
    public static void start(Context context, String deviceId, HashMap<GPermissions, Boolean> map) {
        start(context, deviceId, false, map);
    }

    public static void start(Context context, String deviceId, boolean fromReviving,
                             HashMap<GPermissions, Boolean> map) {

        // The context must be a FragmentActivity, because the screen is started for a result with
        // request code 1002.
        FragmentActivity activity = (FragmentActivity) context;
        Intent intent = new Intent(context, DownloadActivity.class).putExtra("DeviceID", deviceId)
                .putExtra("FromReviving", fromReviving);
        intent.putExtra("PERM_MAP", map);
        activity.startActivityForResult(intent, 1002);
    }


}
