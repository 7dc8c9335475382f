/*
 * Runs the setup wizard: it sends search-only users straight to the dashboard, requires storage
 * permission, and fetches user info from the server before choosing a wizard fragment. Control
 * starts in onCreate and comes back into checkAndRefresh from onResume, from retry and grant
 * buttons, and from the permission callback. Once user info arrives, refreshUI reads the stored
 * machine list and counts active machines. It then shows data selection, resumes this device
 * (first restoring its database if needed), offers replace-or-add, activates the device, or skips
 * to the dashboard. Fragments end the wizard through onFinishInitialWizard, which may re-sync user
 * info before it runs the caller's action and finishes.
 */
package com.obrono.intelli.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.ActivateDeviceBackupFragment;
import com.obrono.intelli.fragments.DataSelectionsFragment;
import com.obrono.intelli.fragments.ReplaceDeviceFragment;
import com.obrono.intelli.fragments.ReplaceOrAddDeviceFragment;
import com.obrono.intelli.fragments.ResumingBackupFragment;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetAndroidPurchases_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class InitialWizardActivity extends BaseFragmentActivity implements InitialWizardListener{

    /**
     * Incremented in refreshUI for each machine whose status is Active; any value above zero sends
     * an unmatched device to the replace-or-add screen.
     */
    int mMachinesCount;
    View mErrorView;
    private View mLoadingView;
    public View mPermissionDeniedView;
    /**
     * Set only by deviceAlreadyExists when a stored machine matches this device, and read only on
     * the branch where that method returned true.
     */
    MachineRB mCurrentMachineObject;
    public ProgressView mToolBarProgress;
    /**
     * Class-name string of the last fragment passed to replaceFragment; onBackPressed compares it
     * against fragment class names to choose where back goes.
     */
    String currentFragmentTag = "";
    LinkedHashMap<String, MachineRB> mUserMachineList = new LinkedHashMap<>();
    /**
     * Passed to RestoreUtility.startRestore; it holds the current machine entry that describes the
     * database to fetch.
     */
    ArrayList<G9RestoreObject> mRestoreList = new ArrayList<>();
    /**
     * Limits the system permission prompt to one automatic request; only the grant button resets
     * it, which allows another prompt.
     */
    boolean weRequestedPermissionsOnce = false;
    private boolean checkingPurchase;

    //using these boolean variables to check if user refused permissions and went to app settings screen.
    private boolean refreshOnResume = false;

    public InitialWizardActivity() {
        super();
        mMachinesCount = 0;
        checkingPurchase = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the loading view starts visible; checkAndRefresh decides whether the error or
        // permission view replaces it.
        super.onCreate(savedInstanceState);
        Log.d("InitialWizard", "OnCreate Called");
        setContentView(R.layout.activity_initial_wizard);
        mErrorView = findViewById(R.id.initial_wizard_error_view);
        mPermissionDeniedView = findViewById(R.id.initial_wizard_permission_denied_view);
        mLoadingView = findViewById(R.id.initial_wizard_loading_view);
        mErrorView.setVisibility(View.GONE);
        mPermissionDeniedView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        checkAndRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("InitialWizard", "OnResume Called");
        // handlePermissionDenied sets refreshOnResume when it shows the prompt. Returning from the
        // prompt or from app settings then re-runs every check once, and the flag is cleared first
        // so later resumes do nothing.
        if (refreshOnResume) {
//      we requested permissions once
            refreshOnResume = false;
            checkAndRefresh();
        }

    }

    /**
     * Both outcomes continue into checkGooglePurchases, so a failed purchase request does not stop
     * the wizard from going on to checkAndRefresh.
     */
    private void checkUserPurchases() {
        checkingPurchase = true;
        new GetAndroidPurchases_API(mContext).setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                checkGooglePurchases();
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                checkGooglePurchases();
            }
        }).sendRequest();
    }

    private void checkGooglePurchases() {
        // checkAndRefresh only navigates or starts asynchronous work, so the flag is cleared as
        // soon as that call returns.
        checkAndRefresh();
        checkingPurchase = false;
    }

    /**
     * The gates run in order, and each ends with a return: a search-only user leaves for the
     * dashboard whatever the permissions, then missing storage permission stops the flow, and only
     * then is the server asked for user info.
     */
    private void checkAndRefresh() {

        if (mUserInfoUtil.getIsSearchOnly()) {
            Intent intent = new Intent(mContext, DashboardActivity.class);
            startActivity(intent);
            SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.LoggedIn);
            finish();
            return;
        }

        if (!mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
            handlePermissionDenied();
            return;
        }

        requestUserInfoFromServer();
    }

    private void requestUserInfoFromServer() {
        // Resets to the loading state, so a retry from the error or permission view never leaves
        // an old panel showing.
        mPermissionDeniedView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);

        AppUtil.sGetUserInfo(this, null, null, null, null, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                refreshUI();
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // this server error code is still handled as a successful response
                if (response.getServerErrorCode() == 2015) {
                    // Running the success handler directly means refreshUI runs and the loading
                    // view is hidden exactly as on a real success.
                    onSuccessResponse(response);
                    return;
                }
                // The error view is filled and shown before the loading view is hidden, so one of
                // the two panels is always visible.
                handleErrorView();
                mLoadingView.setVisibility(View.GONE);
            }
        }, false, true, false, false, null);

    }

    private void refreshUI() {

        // The toolbar progress view is looked up on every refresh and may be missing from the
        // layout, hence the null check.
        mToolBarProgress = (ProgressView) findViewById(R.id.toolbar_progress_bar);
        if (mToolBarProgress != null) {
            mToolBarProgress.setVisibility(View.GONE);
        }
        //Get list of added machines from DB
        mUserMachineList = DataStorage.readMachineList(mContext);

        // Only Active machines count. For example, a list with one Active, one Deleted and one
        // Archive machine adds 1.
        for (MachineRB machine : mUserMachineList.values()) {
            if (machine.getStatus() == Enumeration.MachineStatus.Active) {
                    mMachinesCount += 1;
            }
        }

        // A device whose backup is already activated goes straight to data selection; every other
        // case is decided in handleDeviceResumeOrActivate.
        if (SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {
            replaceFragment(new DataSelectionsFragment());
        } else {
            handleDeviceResumeOrActivate();
        }
    }

    /**
     * Clears the toolbar and records the fragment's class. Only the data-selection fragment gets a
     * titled, visible toolbar; every other fragment hides it. The fragment is then added or
     * swapped into the wizard container.
     */
    public void replaceFragment(BaseFragment fragment) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null)
            toolbar.removeAllViews();

        currentFragmentTag = fragment.getClass().toString();
        if (fragment instanceof DataSelectionsFragment) {
            addToolbar(R.id.toolbar, getString(R.string.title_data_selections_initial_wizard), false);
            Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
            if(toolbar2 != null)
                toolbar2.setVisibility(View.VISIBLE);
        } else {
            if(toolbar != null)
                toolbar.setVisibility(View.GONE);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The first fragment is added and later ones replace it, so the container holds one wizard
        // fragment at a time.
        if (getSupportFragmentManager().findFragmentById(R.id.initial_wizard_container) != null) {
            transaction.replace(R.id.initial_wizard_container, fragment);
        } else {
            transaction.add(R.id.initial_wizard_container, fragment);
        }
        // This is reached from asynchronous server callbacks that may arrive after state is saved,
        // so the commit allows state loss and is skipped once the activity is finishing or
        // destroyed.
        if (!isFinishing() && !isDestroyed()) {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Returns true early when backup is activated and the new-device database was downloaded.
     * Otherwise it scans for the first machine that matches this device's generated key or IMEI
     * and that is neither Deleted nor Archive, on an account not marked MACHINE_DELETED. The
     * match's properties are copied into machine info, and the match becomes
     * mCurrentMachineObject.
     */
    private boolean deviceAlreadyExists(LinkedHashMap<String, MachineRB> mUserMachineList) {
        boolean alreadyExists = false;
        boolean mIsCurrentMachineExist = SharedPrefUtil.isCurrentDeviceBackupActivated(mContext);
        boolean popUpWasDissmissed = SharedPrefUtil.wasNewDeviceDBDownloaded(mContext);

        // The early return leaves mCurrentMachineObject untouched. The caller reads that object
        // only when the download flag is false, and the flag was just seen true.
        if (mIsCurrentMachineExist && popUpWasDissmissed) {
            return true;
        }
        String sMachineKey = AppUtil.generateMachineKey(mContext);
        String sMachineIMEI = AppUtil.sGetPhoneIMEI(mContext);
        MachineInfoUtil mMachineInfo = new MachineInfoUtil(mContext);

        for (MachineRB mach : mUserMachineList.values()) {
            // The account-wide status is checked inside the loop, so a MACHINE_DELETED account
            // matches no machine at all.
            boolean accountStatus = mAccountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_DELETED
                    && mach.getStatus() != Enumeration.MachineStatus.Deleted && mach.getStatus() != Enumeration.MachineStatus.Archive;
            if ((sMachineKey.equals(mach.getMachineIdentifier()) || sMachineIMEI.equals(mach.getIMEI())) && accountStatus) {
                //if machine found on database that is our current user, we add all properties to MachineInfo .Utils and make the current setup go on
                mMachineInfo.setMchBuildNo("10.4.8");
                mMachineInfo.setMchID(String.valueOf(mach.getmMachineID()));
                mMachineInfo.setMchGUID(mach.getMachineGUID());
                mMachineInfo.setMachineIMEI(mach.getIMEI());
                mMachineInfo.setMchSystemAccount(mach.getmSystemAccount());
                mMachineInfo.setMchComputerName(mach.getmComputerName());
                mMachineInfo.setMchNickName(mach.getMachineNickName());
                mMachineInfo.setMchCapacity(mach.getCapacity());
                mMachineInfo.setMchColdCapacity(mach.getColdCapacity());
                mMachineInfo.setMchUsedSpace(mach.getUsedSpace());
                mMachineInfo.setMchColdUsedSpace(mach.getColdUsedSpace());
                mMachineInfo.setMchStatus(mach.getStatus());
                mMachineInfo.setMchType(mach.getType());
                mMachineInfo.setMchSubType(mach.getSubType());
                mMachineInfo.setMchEncryptionPass(mach.getEncryptionPass());
                mMachineInfo.setMchFlags(mach.getFlags());
                mMachineInfo.setMchComputerType(mach.getComputerType());
                mMachineInfo.setMchLastActivityDate(mach.getlastActivityDate());
                mMachineInfo.setMchCreateDate(mach.getCreateDate());
                mMachineInfo.setDBFilePath(mach.getMachineDBFilePath());

                alreadyExists = true;
                mCurrentMachineObject = mach;
                // The server path is set to the machine's database file path so that the restore
                // entry points at that file.
                mCurrentMachineObject.setServerPath(mach.getMachineDBFilePath());
                break;
            }
        }

        return alreadyExists;
    }

    private void handleDeviceResumeOrActivate() {
        // If the local uploadPending table is missing, the downloaded flag is cleared, which
        // forces the restore branch below to fetch the database again.
        if (!DBManager.getInstance(mContext).isTableExists("uploadPending")) {
            SharedPrefUtil.setNewDeviceDBDownloaded(this, false);
        }
        SharedPrefUtil.setCheckPermissionOnDashboard(mContext, true);
        if (deviceAlreadyExists(mUserMachineList)) {
            //devices activated and will continue fetching db & filters on Initial wizard
            boolean wasNewDeviceDBDownloaded = SharedPrefUtil.wasNewDeviceDBDownloaded(mContext);
            // The database restore starts only when it has not been downloaded yet; either way the
            // resuming fragment is shown next.
            if (!wasNewDeviceDBDownloaded) {
                mCurrentMachineObject.setSystemFile(true);
                mG9Log.Log("GCloud10 : InitialWizardActivity :: handleDeviceResumeOrActivate :: mCurrentMachineObject.getFlags" + mCurrentMachineObject.getFlags());
                mG9Log.Log("GCloud10 : InitialWizardActivity :: handleDeviceResumeOrActivate :: ((mCurrentMachineObject.getFlags() & 2048) == 0)" + ((mCurrentMachineObject.getFlags() & 2048) == 0));
                mG9Log.Log("GCloud10 : InitialWizardActivity :: handleDeviceResumeOrActivate :: !DBManager.getInstance(mContext).isTableExists" + !DBManager.getInstance(mContext).isTableExists("uploadPending"));

                // The current database is used only when flag bit 2048 is set and uploadPending
                // exists locally. Flags 2049 give 2049 & 2048 = 2048, which is not zero, so a
                // local table selects the current path, link and name. Flags 1 give 0, which
                // selects the old path, old link and a fixed file name.
                if (((mCurrentMachineObject.getFlags() & 2048) != 0) && DBManager.getInstance(mContext).isTableExists("uploadPending")) {
                    mCurrentMachineObject.setLocalPath(DataStorage.getDBPath(mContext));
                    mCurrentMachineObject.setDownloadLink(mCurrentMachineObject.getMachineDBFilePath());
                    mCurrentMachineObject.setObjectName(DataStorage.getDBName(mContext));

                } else {
                    mCurrentMachineObject.setLocalPath(DataStorage.getOldDBPath(mContext));
                    mCurrentMachineObject.setDownloadLink(mCurrentMachineObject.getOldMachineDBFilePath());
                    mCurrentMachineObject.setObjectName("GCloudDB.db");
                }
                // The entry is marked selected and given size 0. The local database connection is
                // closed before the restore is started against the local path set above.
                mCurrentMachineObject.setIsSelected(true);
                mCurrentMachineObject.setObjectSize(0L);
                DataStorage.closeDBConnection(mContext);
                mRestoreList.add(mCurrentMachineObject);
                RestoreService.doNotShowNotifications();
                // The restore runs without notifications and in the background; this method does
                // not wait for it before swapping fragments.
                RestoreUtility.startRestore(mContext, mRestoreList, false, mMachineInfo.getMchGUID(), false, false);
            }
            replaceFragment(new ResumingBackupFragment());
        } else {
            // The plan check is skipped when the allowed count is -1. Otherwise the wizard is
            // skipped when the allowed count is zero or less, or below the used count: allowed 2
            // with used 3 skips, while allowed 2 with used 2 activates.
            if (mMachinesCount > 0) {
                //other active devices exist, offer replacing one or adding this device
                replaceFragment(new ReplaceOrAddDeviceFragment());
            } else if (mPlanInfoUtil.getPlanAllowedMobiles() != -1 && (mPlanInfoUtil.getPlanAllowedMobiles() < mAccountInfoUtil.getUsedMobilesCount() || mPlanInfoUtil.getPlanAllowedMobiles() <= 0)) {
                //no mobile device allowed by the plan, skip the wizard
                handleWizardSkipBtn();
            } else {
                //activate backup for this new device
                replaceFragment(new ActivateDeviceBackupFragment());
            }
        }
    }

    //shows the error view after a failed user info request
    private void handleErrorView() {
        // The sign-out button starts hidden and appears only for an expired account. The cases are
        // tried in order: no connection, then expired account, then a general error. Both retry
        // paths re-run checkAndRefresh, which re-checks every gate.
        TextView errorText = (TextView) mErrorView.findViewById(R.id.tv_general_ErrMessage);
        Button retryBtn = (Button) mErrorView.findViewById(R.id.btn_general_Err_retry);
        Button signoutBtn = (Button) mErrorView.findViewById(R.id.btn_signout);
        signoutBtn.setVisibility(View.GONE);
        retryBtn.setText(getString(R.string.general_retry));
        mErrorView.setBackgroundColor(getResources().getColor(R.color.login_bg_background));
        errorText.setTextColor(getResources().getColor(R.color.white));
        if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
            errorText.setText(mContext.getString(R.string.connection_NoInternetConnection));
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndRefresh();
                }
            });
        } else if (mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) {
            errorText.setText(mContext.getString(R.string.account_expired_discover_page));
            // For an expired account the retry button becomes an upgrade button, and retrying user
            // info is no longer offered.
            retryBtn.setText(getString(R.string.general_upgrade_now));
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.handleAccountExpiredUpgradeCases(InitialWizardActivity.this, mG9Log);
                }
            });

            signoutBtn.setVisibility(View.VISIBLE);
            signoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signing out clears app data, so the user must confirm in a dialog first;
                    // cancelling only dismisses it.
                    ShowDialog(getString(R.string.signout), getString(R.string.are_you_sure_signout_no_backup), getString(R.string.signout), getString(R.string.general_Cancel), new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialog) {
                            super.onPositiveClickListener(dialog);
                            dialog.dismiss();
                            handleSignout();
                        }

                        @Override
                        public void onNegativeClickListener(DialogFragment dialog) {
                            super.onNegativeClickListener(dialog);
                            dialog.dismiss();
                        }
                    });
                }
            });

        } else {
            errorText.setText(mContext.getString(R.string.general_GeneralError_msg));
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndRefresh();
                }
            });
        }

        // The view is shown only after its text and listeners are set for the chosen case.
        mErrorView.setVisibility(View.VISIBLE);

    }

    private void handleWizardSkipBtn() {
        //Directly Skip wizard and go to dashboard
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.LoggedIn);
        // The dashboard is started only if it is not already running, so skipping from the wizard
        // does not open a second copy; the wizard finishes either way.
        if(!DashboardActivity.isActivityRunning) {
            Intent intent = new Intent(mContext, DashboardActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Shows the permission-denied panel. The skip button gets a listener but stays hidden. The
     * system prompt is requested automatically only the first time; later denials leave the user
     * on this panel until they tap grant.
     */
    public void handlePermissionDenied() {

        //Hide other pages
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);

        //do setup
        mPermissionDeniedView.setBackgroundColor(getResources().getColor(R.color.login_bg_background));
        TextView errorText = (TextView) mPermissionDeniedView.findViewById(R.id.tv_general_PermissionDenied);
        Button grantPermissionBtn = (Button) mPermissionDeniedView.findViewById(R.id.btn_general_Permission_grant);
        Button skipPermissions = (Button) mPermissionDeniedView.findViewById(R.id.btn_skip_permissions);
        skipPermissions.setBackgroundColor(getResources().getColor(R.color.Transparent));
        skipPermissions.setVisibility(View.GONE);
        errorText.setTextColor(getResources().getColor(R.color.white));

        grantPermissionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Next time we check permissions, we allow sending permission dialog :
                weRequestedPermissionsOnce = false;
                checkAndRefresh();
            }
        });

        skipPermissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleWizardSkipBtn();
            }
        });

        //set visible
        mPermissionDeniedView.setVisibility(View.VISIBLE);

        // First denial: the prompt opens and refreshOnResume is set. If the user refuses, the
        // resume runs checkAndRefresh, which comes back here with the flag already true, so no
        // second prompt appears.
        if (!weRequestedPermissionsOnce) {
            weRequestedPermissionsOnce = true;
            refreshOnResume = true;
            mPermissionUtil.grantPermission(this, false, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    // The resume refresh is cancelled because this callback already runs
                    // checkAndRefresh, which would otherwise run twice.
                    refreshOnResume = false;
                    checkAndRefresh();
                }

                @Override
                public void onPermissionDenied() {
                    showToast(getString(R.string.permissions_not_granted_toast_msg));
                }
            }, PermissionUtil.GPermissions.STORAGE_PERMISSION);
        }
    }

    private void handleSignout() {
        try {
            mG9Log.Log("Signout Requested");
            vShowProgressDialog(getString(R.string.signing_out_title), getString(R.string.signing_out_message), false);
            // Backup and restore services are stopped before app data is cleared, and the app
            // restarts afterwards. An exception is only logged.
            if (BackupService.isServiceRunning()) {
                BackupControlUtil.stopBackupService(mContext, getClass());
            }
            if (RestoreService.isServiceRunning()) {
                RestoreService.StopService(mContext);
            }
            AppUtil.clearAppData(mContext, mG9Log, Enumeration.ForceLogoutReason.MANUAL_LOGUT);
            vRemoveProgressDialog();
            mG9Log.Log("Signout Completed, Restarting App");
            AppUtil.restartApp(mContext);
        } catch (Exception e) {
            mG9Log.Log("Signout Error: " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // From the replace-device screen, back returns to the replace-or-add choice instead of
        // leaving the wizard.
        if (currentFragmentTag.equals(ReplaceDeviceFragment.class.toString())) {
            replaceFragment(new ReplaceOrAddDeviceFragment());
        } else if (currentFragmentTag.equals(ReplaceOrAddDeviceFragment.class.toString())) {
            // On replace-or-add, back first hides the exceeded-devices error and shows the choice
            // view again; only a second back leaves.
            if (findViewById(R.id.exceeded_devices_error_view).getVisibility() == View.VISIBLE) {
                findViewById(R.id.exceeded_devices_error_view).setVisibility(View.GONE);
                findViewById(R.id.replace_or_add_device_view).setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFinishInitialWizard(boolean needsSync, final Runnable mEndAction) {
        // Shows the loading view while the wizard closes. When needsSync is set, user info is
        // fetched again behind a progress dialog, and success and failure end the same way. The
        // end action goes through runOnUiThread, which runs at once on the UI thread and is posted
        // otherwise, and the activity then finishes.
        mLoadingView.setVisibility(View.VISIBLE);

        if (needsSync) {
            // Any dialog still showing is removed first, so the sync dialog is not stacked on top
            // of another.
            vRemoveProgressDialog();
            vShowProgressDialog(getString(R.string.dialog_sync_title),
                    String.format(getString(R.string.dialog_sync_message), AppResUtil.getAppName(mContext)), false);

            AppUtil.sGetUserInfo(this, null, null, null, null, new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {
                    vRemoveProgressDialog();
                    if (mEndAction != null) {
                        runOnUiThread(mEndAction);
                    }
                    finish();
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    vRemoveProgressDialog();
                    if (mEndAction != null) {
                        runOnUiThread(mEndAction);
                    }
                    finish();
                }
            }, false, true, false, false, null);
        } else {
            if (mEndAction != null) {
                runOnUiThread(mEndAction);
            }
            finish();
        }
    }
}
