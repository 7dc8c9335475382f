/*
 * Runs the wizard step that brings an earlier device backup of contacts, call logs and messages
 * back onto this device. Once the device database download is marked done, it asks the server for
 * the restorable objects, filters them down to the allowed types, and then either restores all of
 * them or shows a selection list. Starting a restore first checks permissions. If messages are
 * chosen on a device with an IMEI, it also asks the user to make this app the default SMS app; the
 * pending list waits in a field until onResume runs after the system dialog. Progress arrives
 * through UIBroadcastReceiver callbacks that read RestoreService's stats list, and the wizard
 * listener receives a finishing runnable when the step ends.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.InitialWizardListener;
import com.obrono.intelli.adapters.ResumingBackupSelectionAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DataSelectionsPermissionListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.MachineStatus;
import com.obrono.intelli.enumerations.Enumeration.RestoreStatus;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.PermissionUtil.GPermissions;
import com.obrono.intelli.utility.PermissionUtil.onPermissionResultListener;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetHotStorageDownloadLinks_API;
import com.github.ybq.android.spinkit.SpinKitView;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * The broadcast-receiver callbacks drive the progress display, the selection-permission callback
 * comes from the adapter, and the SMS callbacks come from the change-default-SMS dialog.
 */
public class ResumingBackupFragment extends BaseFragment implements UIBroadcastReceiverStatus, DataSelectionsPermissionListener, ChangeSmsApp.ChangeSmsAppCallBack {

    @BindView(R.id.tv_resuming_backup_hint)
    TextView tv_fragment_hint;
    @BindView(R.id.tv_resuming_device_description)
    TextView tv_fragment_description;
    @BindView(R.id.tv_resuming_device_title)
    TextView tv_fragment_title;

    @BindView(R.id.resuming_restore_selection_parent_view)
    View mRestoreSelectionView;
    @BindView(R.id.rv_resuming_backup_restore_selection)
    RecyclerView mResumeDeviceRecylcer;
    @BindView(R.id.resuming_gcloud_logo)
    ImageView mResumingGcloudLogo;
    @BindView(R.id.resuming_spinKit_view)
    SpinKitView mIndeterminateProgressView;
    @BindView(R.id.resume_progress_parent_view)
    View mRestoreProgressParentView;
    @BindView(R.id.resuming_determinite_progress_parent_view)
    View mDeterminateProgressParentView;
    @BindView(R.id.btn_resuming_backup_restore_btn)
    Button mRestoreButton;
    @BindView(R.id.btn_resuming_backup_cancel_btn)
    Button mCancelRestoreButton;
    @BindView(R.id.aor_btn_skip_backup_activation)
    Button mSkipButton;
    @BindView(R.id.fragment_restore_current_file_name)
    TextView mCurrentFileName;
    @BindView(R.id.fragment_restore_progresssize)
    TextView mCurrentProgressSize;
    @BindView(R.id.fragment_restore_progress_counter)
    TextView mCurrentProgressCounter;
    @BindView(R.id.fragment_import_progress_count)
    TextView mImportProgressCount;
    @BindView(R.id.restore_progress_percentage_text)
    TextView mRestorePercentageText;
    @BindView(R.id.restore_total_progress_bar)
    RoundCornerProgressBar mTotalProgressBar;
    @BindView(R.id.rcp_resuming_importing_progress_bar)
    RoundCornerProgressBar mImportProgressBar;
    /**
     * Looked up by hand in onCreateView rather than bound, and shown only after the download-links
     * request fails.
     */
    View mErrorView;
    UIBroadcastReceiver mUIBroadcastReceiver;
    /**
     * Caches the filtered server list, so a later refreshRestoreList reuses it instead of sending
     * the request again; a failed request clears it.
     */
    ArrayList<G9RestoreObject> mFilesThatCanBeRestored = new ArrayList<>();
    ResumingBackupSelectionAdapter mAdapter;
    /**
     * Filled in onViewCreated and consulted by filterRestoreList to drop any object whose type is
     * not listed.
     */
    ArrayList<FileType> filesThatAreAllowed = new ArrayList<>();
    /**
     * When true, checkStatusAndRestore selects every restorable object and starts restoring
     * without showing the list.
     */
    boolean forceRestore = false;
    /**
     * Set from shared preferences in onResume, or set by the first stats callback; the progress
     * bars are updated only once it is true.
     */
    boolean dbDownloadFinished;
    /**
     * Request code that lets onActivityResult recognise the return from the system
     * change-default-SMS dialog.
     */
    private int SMS_APP_CHANGED_TO_ZOOLZ = 552;
    /**
     * Holds the selection while the user is away in the SMS dialog; onResume or
     * onCancelChangeSmsApp picks it up afterwards.
     */
    private ArrayList<G9RestoreObject> filesToBeRestoredAfterSMSDefaultApp = new ArrayList<>();
    /**
     * Set in onActivityResult so that the next onResume finishes the pending restore instead of
     * running its normal reload path.
     */
    private boolean skippResumeAfterSMSDefaultApp = false;
    InitialWizardListener mWizardListener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener stays null when the host does not implement InitialWizardListener, and then
        // restoreFinished does nothing.
        if (getActivity() instanceof InitialWizardListener)
            mWizardListener = (InitialWizardListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRestore = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View resumeView = inflater.inflate(R.layout.resuming_backup_fragment, container, false);
        ButterKnife.bind(this, resumeView);

        // Plays the animated GIF from the raw resources in the logo view while the step waits.
        Glide.with(this).asGif().load(R.raw.gcloud_resume_icon).into(mResumingGcloudLogo);

        mErrorView = resumeView.findViewById(R.id.resume_backup_error_view);
        mErrorView.setVisibility(View.GONE);
        mResumingGcloudLogo.setVisibility(View.VISIBLE);
        mIndeterminateProgressView.setVisibility(View.GONE);
        mRestoreSelectionView.setVisibility(View.GONE);
        mCancelRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleResumeRestoreProcessCancellation();
            }
        });
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFinished();
            }
        });
        mRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays hidden until checkStatusAndRestore has built mAdapter and made
                // the button visible, so mAdapter is set whenever the button can be clicked. A
                // copy of the adapter's items is passed so that the list held by the adapter is
                // not the one changed later.
                handleSaveAndRestore(new ArrayList<G9RestoreObject>(mAdapter.getItemsList()));
            }
        });

        // Stays hidden until saveAndRestore starts a restore and swaps the buttons.
        mCancelRestoreButton.setVisibility(View.GONE);
        return resumeView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("ResumeFragment", "OnCreate Called");
        mRestoreButton.setVisibility(View.GONE);

        // Contacts and call logs are always allowed, and messages only on devices that report an
        // IMEI; filterRestoreList also drops call logs on devices without one.
        filesThatAreAllowed.add(FileType.Contacts);
        if (AppUtil.bDeviceHasIMEICode(mContext)) {
            filesThatAreAllowed.add(FileType.Messages);
        }
        filesThatAreAllowed.add(FileType.CallLog);

        // An active machine shows resume wording with a hint. Any other status shows retrieval
        // wording and hides the hint.
        if (mMachineInfoUtil.getMchStatus() == MachineStatus.Active) {
            tv_fragment_title.setText(getString(R.string.resuming_device_title));
            tv_fragment_description.setText(getString(R.string.resuming_device_description));
            tv_fragment_hint.setText(getString(R.string.resume_device_hint));
        } else {
            tv_fragment_title.setText(getString(R.string.retrieving_title));
            tv_fragment_description.setText(getString(R.string.retrieving_message));
            tv_fragment_hint.setVisibility(View.GONE);
        }

        // Keeps the animated logo up while the database download has not yet finished.
        if (!SharedPrefUtil.wasNewDeviceDBDownloaded(mContext)) {
            mResumingGcloudLogo.setVisibility(View.VISIBLE);
            mIndeterminateProgressView.setVisibility(View.GONE);
        }
        mDeterminateProgressParentView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must be fetched here because onResume calls start on it and onPause calls stop, which
        // limits callbacks to the visible period.
        mUIBroadcastReceiver = UIBroadcastReceiver.getInstance(mContext);
    }

    @Override
    public void onResume() {
        Log.d("ResumeFragment", "OnResume Called");
        mTracker.registerScreen("Resuming Device Screen");
        mUIBroadcastReceiver.start(this);
        // A restore already recorded as successful ends the step right away.
        if (SharedPrefUtil.getPreviousRestoreResult(mContext) == Enumeration.RestoreResult.RESTORE_SUCCESS) {
            restoreFinished();
        } else {
            // The flag is cleared first so that this path runs only once per return from the SMS
            // dialog.
            if (skippResumeAfterSMSDefaultApp) {
                skippResumeAfterSMSDefaultApp = false;
                boolean isAppDefaultSmsApp = false;

                // The app counts as the default only on KitKat or later and on an IMEI device; in
                // every other case the flag stays false and messages are left out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Get the default SMS app
                    if (AppUtil.bDeviceHasIMEICode(mContext)) {
                        String defaultSmsApp = android.provider.Telephony.Sms.getDefaultSmsPackage(mContext);
                        if (defaultSmsApp != null && defaultSmsApp.equals(AppUtil.getCurrentAppPackageName())) {
                            isAppDefaultSmsApp = true;
                        }
                    }
                }
                // Becoming the default SMS app lets the full pending list run, messages included.
                // Otherwise onCancelChangeSmsApp restores everything except messages.
                if (isAppDefaultSmsApp) {
                    saveAndRestore(filesToBeRestoredAfterSMSDefaultApp);
                } else {
                    onCancelChangeSmsApp();
                }
            } else {
                // While RestoreService is running the list is not reloaded; the progress callbacks
                // keep the screen up to date instead.
                dbDownloadFinished = SharedPrefUtil.wasNewDeviceDBDownloaded(mContext);
                if (dbDownloadFinished) {
                    if (!RestoreService.isServiceRunning()) {
                        refreshRestoreList();
                    }
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        mUIBroadcastReceiver.stop();
        super.onPause();
    }

    /**
     * Counts rows in the raw contacts table. It returns 0 for a null cursor or any exception, and
     * the finally block closes the cursor on every path.
     */
    private int getNumberOfContacts() {
        Cursor cur = null;
        try {
            cur = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
            int count = 0;
            if (cur == null)
                return count;
            count = cur.getCount();
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            AppUtil.closeRes(cur);
        }
    }

    /**
     * This callback and the next two do nothing on this screen.
     */
    @Override
    public void OnBackupStatusUpdate(BackupStatus state, FileType filetype, String action, long size, String fullPath) {
    }

    @Override
    public void OnDashboardStatusUpdate() {
    }

    @Override
    public void OnForceAuthUserCalled() {
    }

    /**
     * The runnable is passed to the wizard listener to run. It removes the progress dialog and
     * opens the dashboard unless one is already running. It then marks the user logged in, marks
     * backup as active for this device, and cancels the restore notification. With no listener
     * attached, nothing happens.
     */
    public void restoreFinished() {
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                vRemoveProgressDialog();
                if (!DashboardActivity.isActivityRunning) {
                    Intent intent = new Intent(mContext, DashboardActivity.class);
                    startActivity(intent);
                }
                SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.LoggedIn);
                SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, true);
                removeNotification();
            }
        };

        if (mWizardListener != null)
            mWizardListener.onFinishInitialWizard(true, finishRunnable);
    }

    @Override
    public void OnRestoreSendStats(int successfullyFileCount, int totalFileCount, int totalCallLogs, long newDataOnChange) {
        // The step finishes when the result is SYSTEM_RESTORE_SUCCESS, or when the result is
        // RESTORE_SUCCESS and the download was already known to be done. For example, with
        // dbDownloadFinished false and a RESTORE_SUCCESS result, the else branch runs: it marks
        // the download done, clears the local pending and cached data, and loads the restorable
        // list.
        if ((dbDownloadFinished && SharedPrefUtil.getPreviousRestoreResult(mContext) == Enumeration.RestoreResult.RESTORE_SUCCESS) || SharedPrefUtil.getPreviousRestoreResult(mContext) == Enumeration.RestoreResult.SYSTEM_RESTORE_SUCCESS) {
            restoreFinished();
        } else {
            dbDownloadFinished = true;
            DataStorage dataStorage = new DataStorage(mContext);
            dataStorage.clearUploadPendingFiles();
            dataStorage.clearRestorePendingFiles();
            dataStorage.clearFavoritsFiles();
            DataStorage.clearDiscoverCachedData(mContext, null);
            refreshRestoreList();
        }
    }

    @Override
    public void OnRestoreProgressUpdate() {
        // The stats are read by position. Index 0 is the current file name and 1 is its progress,
        // 2 its size, 3 the amount finished before it, 4 the overall total, 5 and 6 the file
        // counter and count, 7 and 8 the import progress and size, and 9 and 10 the ordinals of
        // RestoreStatus and FileType. An empty list means there is nothing to show yet.
        ArrayList<String> stats = RestoreService.getProgressStats();
        if (stats.size() <= 0)
            return;
        String currentFileName = stats.get(0);
        long progress = Long.parseLong(stats.get(1));
        long currentFileSize = Long.parseLong(stats.get(2));
        long currentTotalProgress = Long.parseLong(stats.get(3));
        long totalProgress = Long.parseLong(stats.get(4));
        int totalProgressCounter = Integer.parseInt(stats.get(5));
        int totalProgressSize = Integer.parseInt(stats.get(6));
        int importProgress = Integer.parseInt(stats.get(7));
        int importSize = Integer.parseInt(stats.get(8));
        RestoreStatus restoreStatus = RestoreStatus.values()[Integer.parseInt(stats.get(9))];
        FileType exportedType = FileType.values()[Integer.parseInt(stats.get(10))];
        if (dbDownloadFinished) {// display progress when db is downloaded finished
            // Guards the percentage division. When the total is reported as 0, it becomes 1.
            if (totalProgress == 0) {
                totalProgress = 1;
            }

            // The import widgets are hidden on each update and shown again further down only while
            // an import is in progress.
            mImportProgressCount.setVisibility(View.GONE);
            mImportProgressBar.setVisibility(View.GONE);
            mTotalProgressBar.setMax(100);

            // The long division truncates. For example, 300 finished plus 99 current out of 800
            // gives 399*100/800 = 49, so the text shows 49%.
            mTotalProgressBar.setProgress((currentTotalProgress + progress) * 100 / totalProgress);
            mRestorePercentageText.setText(String.valueOf((int) mTotalProgressBar.getProgress()) + "%");
            mCurrentFileName.setText(parseExportedTypeFileName(currentFileName));
            mCurrentProgressCounter.setText(totalProgressCounter + "/" + totalProgressSize);
            mCurrentProgressSize.setText(AppUtil.formatSize(currentTotalProgress + progress) + "/" + AppUtil.formatSize(totalProgress));
        } else {
            mResumingGcloudLogo.setVisibility(View.VISIBLE);
            mIndeterminateProgressView.setVisibility(View.GONE);
        }
        // Import progress is shown whether or not the download is done, with its own bar and text
        // set to "importing progress/size".
        if (importProgress > 0) {
            mImportProgressBar.setVisibility(View.VISIBLE);
            mImportProgressCount.setVisibility(View.VISIBLE);
            mImportProgressBar.setMax(importSize);
            mImportProgressBar.setProgress(importProgress);
            mImportProgressCount.setText(getString(R.string.general_importing) + " " + importProgress + "/" + importSize);
        }
    }

    /**
     * Shows the skip button, then either reuses the cached list or asks the server for download
     * links. The list is filtered and checked on success; on failure the error view appears or the
     * wizard ends.
     */
    public void refreshRestoreList() {
        mSkipButton.setVisibility(View.VISIBLE);
        if (mFilesThatCanBeRestored.size() > 0) {
            checkStatusAndRestore();
        } else {
            ArrayList<String> postParams = new ArrayList<>();
            postParams.add("1/10");
            postParams.add("1/30");
            postParams.add("1/20");
            postParams.add("1/80");

            final GetHotStorageDownloadLinks_API mGetDownloadLinksAPI = new GetHotStorageDownloadLinks_API(mContext);
            mGetDownloadLinksAPI.usingFileHashes(false);
            // Sends the machine GUID with the fixed post parameters built above.
            mGetDownloadLinksAPI.setHeaderParameters(mMachineInfoUtil.getMchGUID(), 0, 10000L, postParams, null);
            mGetDownloadLinksAPI.setListener(new ResponseListener() {

                @Override
                public void onSuccessResponse(ServerResponse response) {
                    // The response can come back after the fragment has been detached, so the UI
                    // work is skipped in that case.
                    if (!isAdded() || getActivity() == null)
                        return;

                    mFilesThatCanBeRestored = filterRestoreList(mGetDownloadLinksAPI.getHotFileList());
                    checkStatusAndRestore();
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    if (!isAdded() || getActivity() == null)
                        return;
                    mFilesThatCanBeRestored.clear();
                    mResumingGcloudLogo.setVisibility(View.GONE);
                    mIndeterminateProgressView.setVisibility(View.GONE);
                    // For server error code 2012, the wizard ends and goes straight to the
                    // dashboard. Unlike restoreFinished, it does not set the login or activation
                    // preferences and does not cancel the notification.
                    if (response.getServerErrorCode() == 2012) {
                        if (mWizardListener != null) {
                            final Runnable finishRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    vRemoveProgressDialog();
                                    if (!DashboardActivity.isActivityRunning) {
                                        Intent intent = new Intent(mContext, DashboardActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            };
                            mWizardListener.onFinishInitialWizard(true, finishRunnable);
                        }
                    } else {
                        handleErrorView();
                    }
                }
            }).sendRequest();
        }
    }

    /**
     * Called by the adapter when a chosen item still needs permissions. On grant, it hides the
     * activity's permission-denied view, selects the matching item and redraws the list. The host
     * has to be an InitialWizardActivity because of the casts.
     */
    @Override
    public void onPermissionRequested(final FileType exportedTypes, final GPermissions[] permissions) {
        mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false, new onPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                if (!isAdded() || getActivity() == null)
                    return;
                if (((InitialWizardActivity) getActivity()).mPermissionDeniedView != null)
                    ((InitialWizardActivity) getActivity()).mPermissionDeniedView.setVisibility(View.GONE);

                G9RestoreObject item = mAdapter.getItemsByType(exportedTypes);
                if (item != null) {
                    item.setIsSelected(true);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPermissionDenied() {
                if (!isAdded() || getActivity() == null)
                    return;
                showToast(getString(R.string.permissions_not_granted_toast_msg));
            }
        }, permissions);
    }

    /**
     * With nothing to restore the step ends. Otherwise forceRestore restores everything at once,
     * or the texts switch to restore wording and a new adapter over the cached list shows the
     * selection with the restore button.
     */
    private void checkStatusAndRestore() {
        if (mFilesThatCanBeRestored.size() > 0) {
            mResumingGcloudLogo.setVisibility(View.GONE);
            mIndeterminateProgressView.setVisibility(View.GONE);
            if (forceRestore) {
                ArrayList<G9RestoreObject> objects = new ArrayList<>();
                for (G9RestoreObject object : mFilesThatCanBeRestored) {
                    object.setIsSelected(true);
                    objects.add(object);
                }
                handleSaveAndRestore(objects);
            } else {
                tv_fragment_title.setText(getString(R.string.restore_essintial_data_title));
                tv_fragment_description.setText(getString(R.string.restore_essintial_data_desc));
                tv_fragment_hint.setText(getString(R.string.restore_essintial_data_hint));

                mAdapter = new ResumingBackupSelectionAdapter(mContext, mFilesThatCanBeRestored, this);
                mResumeDeviceRecylcer.setLayoutManager(new LinearLayoutManager(mContext));
                mResumeDeviceRecylcer.setAdapter(mAdapter);
                mRestoreSelectionView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
                mRestoreButton.setVisibility(View.VISIBLE);
            }
        } else {
            restoreFinished();
        }
    }

    /**
     * Collects the permissions needed by the selected objects only. The SMS check and restore go
     * ahead right away when all of them are granted, or after the user grants them; a denial only
     * shows a toast.
     */
    private void handleSaveAndRestore(final ArrayList<G9RestoreObject> mRestoreList) {
        ArrayList<GPermissions> permissions = new ArrayList<>();
        for (G9RestoreObject object : mRestoreList) {
            if (object.getIsSelected()) {
                permissions.addAll(object.getObjectPermissions());
            }
        }
        if (mPermissionUtil.checkIfAllPermissionsGranted(permissions)) {
            checkSMSDefaultAppAndRestore(mRestoreList);
        } else {
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), false, new onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    checkSMSDefaultAppAndRestore(mRestoreList);
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }, permissions);
        }
    }

    /**
     * The message shows no-connection text when there is no internet connection and a general
     * error otherwise. Retry hides the view and calls refreshRestoreList again, which sends the
     * request anew because the failure cleared the cached list.
     */
    private void handleErrorView() {
        final TextView messages = mErrorView.findViewById(R.id.tv_general_ErrMessage);
        final Button restoreErrorBtn = mErrorView.findViewById(R.id.btn_general_Err_retry);
        mErrorView.setBackgroundColor(getResources().getColor(R.color.login_bg_background));
        messages.setTextColor(getResources().getColor(R.color.white));
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            messages.setText(mContext.getString(R.string.connection_NoInternetConnection));
        } else {
            messages.setText(mContext.getString(R.string.general_GeneralError_msg));
        }
        restoreErrorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mErrorView.setVisibility(View.GONE);
                refreshRestoreList();
            }
        });

        mErrorView.setVisibility(View.VISIBLE);
    }

    private void checkSMSDefaultAppAndRestore(final ArrayList<G9RestoreObject> mRestoreList) {
        ArrayList<G9RestoreObject> restoreList = new ArrayList<>();
        boolean messagesAreSelected = false;
        for (G9RestoreObject object : mRestoreList) {
            if (object.getIsSelected()) {
                // The object's server path is extended with the exported file name for its type
                // before it is handed to the restore, unless an earlier attempt already did so.
                String serverPath = object.getServerPath();
                String exportedTypePath = getExportedTypePath(object);
                // For example, a Contacts object with path "/b" becomes "/b/contacts.contacts". On
                // a second pass the path already ends with "/contacts.contacts" and is left as it
                // is, rather than becoming "/b/contacts.contacts/contacts.contacts".
                if (serverPath == null || !serverPath.endsWith("/" + FilenameUtils.getName(exportedTypePath))) {
                    object.setServerPath(exportedTypePath);
                }
                restoreList.add(object);
                if (object.getFileType() == FileType.Messages) {
                    messagesAreSelected = true;
                }
            }
        }
        // The dialog detour is needed only when messages are selected on an IMEI device and this
        // app is not already the default SMS app.
        if (AppUtil.bDeviceHasIMEICode(mContext) && messagesAreSelected && !AppUtil.getCurrentAppPackageName().equals(android.provider.Telephony.Sms.getDefaultSmsPackage(mContext))) {
            //The restore will continue on onResume
            ChangeSmsApp.showInstance(getActivity(), this);
            // The pending list is stored for onResume and onCancelChangeSmsApp, which read this
            // field once the dialog or settings screen returns.
            filesToBeRestoredAfterSMSDefaultApp = restoreList;
        } else {
            saveAndRestore(restoreList);
        }
    }

    /**
     * An empty list only shows a no-selection toast. Otherwise RestoreService notifications are
     * suppressed before the restore starts, and the screen swaps the selection for the progress
     * view and the cancel button.
     */
    private void saveAndRestore(final ArrayList<G9RestoreObject> mRestoreList) {
        if (mRestoreList.size() > 0) {
            mRestoreButton.setVisibility(View.GONE);
            RestoreService.doNotShowNotifications();
            RestoreUtility.startRestore(mContext, mRestoreList, false, mMachineInfoUtil.getMchGUID(), false, false);
//		switch item to cancel button
            mCancelRestoreButton.setVisibility(View.VISIBLE);
            mSkipButton.setVisibility(View.GONE);
            mRestoreButton.setVisibility(View.GONE);
            mRestoreSelectionView.setVisibility(View.GONE);
            mDeterminateProgressParentView.setVisibility(View.VISIBLE);
        } else {
            showToast(getString(R.string.toast_no_items_selected));
        }
    }

    /**
     * Appends "/<type>.<type>" to the object's server path; for example, a CallLog path "/x"
     * becomes "/x/calllogs.calllogs". Any type outside these three yields an empty string.
     */
    private String getExportedTypePath(G9RestoreObject object) {
        String exportedTypePath = "";
        switch (object.getFileType()) {
            case Contacts:
                exportedTypePath = object.getServerPath() + "/contacts" + "." + "contacts";
                break;
            case CallLog:
                exportedTypePath = object.getServerPath() + "/calllogs" + "." + "calllogs";
                break;
            case Messages:
                exportedTypePath = object.getServerPath() + "/messages" + "." + "messages";
                break;
        }
        return exportedTypePath;
    }

    /**
     * Contacts objects of allowed types keep their order. At most one call log and one messages
     * object are kept, and only on IMEI devices; they are added at the end, call log first. For
     * each of these types the first object seen is kept, but a later one whose extension matches
     * the type name replaces it. For example, a.jsoncalllog, b.calllogs and c.jsoncalllog end with
     * b.
     */
    private ArrayList<G9RestoreObject> filterRestoreList(ArrayList<G9RestoreObject> mGetDownloadLinksAPI) {
        ArrayList<G9RestoreObject> filteredList = new ArrayList<>();
        G9RestoreObject smsObject = null;
        G9RestoreObject callLogObject = null;
        for (G9RestoreObject object : mGetDownloadLinksAPI) {
            if (filesThatAreAllowed.contains(object.getFileType())) {
                if (object.getFileType() == FileType.Messages || object.getFileType() == FileType.CallLog) {
                    if (AppUtil.bDeviceHasIMEICode(mContext)) {
                        if (object.getFileType() == FileType.Messages) {
                            // The extension is lower-cased, so "MESSAGES" and "messages" match
                            // alike.
                            if ((FilenameUtils.getExtension(object.getObjectName()).toLowerCase(Locale.getDefault()).equals("messages")) || smsObject == null) {
                                smsObject = object;
                            }
                        } else if (object.getFileType() == FileType.CallLog) {
                            if ((FilenameUtils.getExtension(object.getObjectName()).toLowerCase(Locale.getDefault()).equals("calllogs")) || callLogObject == null) {
                                callLogObject = object;
                            }
                        }
                    }
                } else {
                    filteredList.add(object);
                }
            }
        }
        if (callLogObject != null)
            filteredList.add(callLogObject);
        if (smsObject != null)
            filteredList.add(smsObject);
        return filteredList;
    }

    /**
     * Turns the exported names built by getExportedTypePath, and their json-named variants, into
     * friendly progress labels. Any other name shows as the general restoring text followed by the
     * raw name.
     */
    private String parseExportedTypeFileName(String exportedTypeName) {

        switch (exportedTypeName) {
            case "jsoncalllog.jsoncalllog":
            case "calllogs.calllogs":
                return getString(R.string.callog_resume_progress_text);
            case "jsonmessages.jsonmessages":
            case "messages.messages":
                return getString(R.string.messages_resume_progress_text);
            case "contacts.contacts":
                return getString(R.string.contacts_resume_progress_text);
            default:
                return mContext.getString(R.string.general_restoring) + " " + exportedTypeName;
        }
    }

    /**
     * Cancels the notification with id 167.
     */
    private void removeNotification() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(167);
    }

    /**
     * Import progress is shown from the stats in OnRestoreProgressUpdate, so this callback does
     * nothing.
     */
    @Override
    public void onImportProgress(FileType type, int progress, int size) {

    }

    /**
     * Saves the current default SMS package in preferences before asking the system to make this
     * app the default. The outcome is checked in onActivityResult and onResume.
     */
    @Override
    public void onChangeSmsApp() {
        String defaultSmsApp = android.provider.Telephony.Sms.getDefaultSmsPackage(mContext);
        SharedPrefUtil.setCurrentDefaultSMSApp(mContext, defaultSmsApp);
        Intent changeSmsIntent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        changeSmsIntent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mContext.getPackageName());
        startActivityForResult(changeSmsIntent, SMS_APP_CHANGED_TO_ZOOLZ);
    }

    /**
     * Also reached from onResume when the app did not become the default. If messages were the
     * only selection, the list is empty and saveAndRestore shows the no-selection toast.
     */
    @Override
    public void onCancelChangeSmsApp() {
        ArrayList<G9RestoreObject> restoreList = new ArrayList<>();
        // Restore all other items except SMS
        for (G9RestoreObject object : filesToBeRestoredAfterSMSDefaultApp) {
            if (object.getFileType() != FileType.Messages) {
                restoreList.add(object);
            }
        }
        saveAndRestore(restoreList);
    }

    /**
     * Yes stops RestoreService and ends the step through restoreFinished, while No only closes the
     * dialog.
     */
    private void handleResumeRestoreProcessCancellation() {
        ShowDialog(getString(R.string.are_you_sure), getString(R.string.end_restore_dialog), getString(R.string.general_yes), getString(R.string.general_no), new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);
                dialog.dismiss();
                RestoreService.StopService(mContext);
                restoreFinished();
            }

            @Override
            public void onNegativeClickListener(DialogFragment dialog) {
                super.onNegativeClickListener(dialog);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored here, because onResume checks the actual default SMS package
        // instead.
        if (requestCode == SMS_APP_CHANGED_TO_ZOOLZ) {
            //The resume will continue on onResume
            skippResumeAfterSMSDefaultApp = true;
        }
    }
}
