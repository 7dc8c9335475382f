/*
 * Full-screen step that, once the storage permission is granted, downloads the user's database and
 * then opens the dashboard. onResume calls handlePermissionCheck, which either opens the settings
 * page or requests the permission. A grant, immediate or through onRequestPermissionsResult, leads
 * to doWork, which clears the login status preference, registers the FCM token if needed and calls
 * getDataBase. DownloadDatabaseApi reports through oStart, onSuccess and onFailure, which switch
 * LoadDataLayout between progress, error and no-internet views, and the layout's retry callbacks
 * restart the matching step. Two flags keep resumes from starting the check or the download a
 * second time.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.obrono.Api.DownloadDatabaseApi;
import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.UI.Activity.CustomAppCompatActivity;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.CustomView.LoadDataLayout;
import com.obrono.UI.Util.TabletUtil;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;

public class DatabaseRestoreActivity extends CustomAppCompatActivity implements DownloadDatabaseApi.DownloadDatabaseApiCallBack, LoadDataLayout.LoadDataCallBack {
    private LoadDataLayout mLoadDataLayout;

    private PermissionsUtil permissionsUtil;

    /**
     * Set once a permission result has been handled, so the onResume that follows the permission
     * dialog skips the check.
     */
    private boolean resumeFromPermission = false;

    /**
     * Set once the download work has been started, so later resumes do not start it again.
     */
    private boolean workStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_database);
        permissionsUtil = new PermissionsUtil(mContext);
        mLoadDataLayout = (LoadDataLayout) findViewById(R.id.ly_load_data);
        mLoadDataLayout.setLoadDataCallBack(this);

        DeviceInfoUtil.forceSetMainDeviceId(mContext);


        // Phones are locked to portrait; on tablets the orientation is left unchanged.
        if (!TabletUtil.isTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void handlePermissionCheck() {
        PermissionsUtil permissionsUtil = new PermissionsUtil(this);
        String perName = PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName();

        int permissionStatus = permissionsUtil.getPermissionStatus(this, perName);

        // A status of 2 opens the permission settings page instead of asking. Otherwise the
        // storage permission is requested with request code 1, the code onRequestPermissionsResult
        // checks for, and work starts here only if the permission is already granted.
        if (permissionStatus == 2) {
            permissionsUtil.openPermissionSettingPage();
        } else {
            boolean granted = permissionsUtil.checkPermission(perName, 1);
            if (granted) {
                doWork();
            }
        }
    }

    private void doWork() {
        workStarted = true;
        init();
        getDataBase();
    }

    private void init() {
        getIntent().getExtras();
        G9SharedPreferences.getInstance(mContext).removePref("LoginStatus");
        AppsUtil.registerFCMTokenOnG9ServerIfNeeded(this);
    }


    public void getDataBase() {
        Enumeration.Connection wifiState = GSUtilities.IsWiFiConnection(mContext);
        // Without any connection the no-internet view is shown and nothing is downloaded; the
        // layout's retry calls this method again through onTryAgain.
        if (wifiState == Enumeration.Connection.NotConnected) {
            mLoadDataLayout.showNoInternetView();
        } else {
            DownloadDatabaseApi
                    .newInstance(mContext)
                    .setDeviceId("")
                    .setCallBack(this)
                    .start();
        }
    }

    @Override
    public void onTryAgain() {
        getDataBase();
    }

    @Override
    public void oStart() {
        mLoadDataLayout.showProgress();
    }

    @Override
    public void onSuccess() {
        // Database connections are closed before the dashboard opens, and finish removes this
        // screen so back does not return to it.
        DataBaseHandler.forceCloseDBConnections();
        Intent intent = new Intent(mContext, DashboardContainerActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure() {
        mLoadDataLayout.showErrorView();
    }

    /**
     * Back presses are ignored, so the user cannot leave while the restore is in progress.
     */
    @Override
    public void onBackPressed() {
    }

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * With setNextBackup, the first-time wizard flag is cleared, backup is marked stopped and a
     * BACKUP_FINISH status is broadcast before the restore screen starts. The intent clears the
     * existing task, and context must be a FragmentActivity because it is cast and finished.
     */
    public static void start(Context context, boolean setNextBackup) {
        if (setNextBackup == true) {
            G9SharedPreferences.getInstance(context).setPreferences("ShowFirstTimeWizard", false);
            SharedPrefUtil.setBackupStop(context, true);
            UiBroadcastReceiver.vFillIntentData(context, BackupStatus.BACKUP_FINISH);
        }
        Intent intent = new Intent(context, DatabaseRestoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((FragmentActivity) context).finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset on every resume, so only the one resume after a handled permission
        // result is skipped.
        if (!resumeFromPermission && !workStarted)
            handlePermissionCheck();
        resumeFromPermission = false;
    }

    @Override
    public void onPermissionRetry() {
        handlePermissionCheck();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            GSUtilities.addPermissionAsChecked(mContext, permissions);
            // i is pre-incremented, so it is 2 for the first result and 7 for the sixth. Only the
            // first five results are checked, and a denial among any of them sets allPerDenied.
            int i = 1;
            boolean allPerDenied = false;
            for (int grantResult : grantResults) {
                if (++i > 6)
                    continue;
                if (grantResult == PackageManager.PERMISSION_DENIED)
                    allPerDenied = true;
            }
            StorageUtil.restAll();
            CacheUtil.restAll();
            if (allPerDenied) {
                mLoadDataLayout.showErrorViewForPermission(permissionsUtil);
                // Both branches set the flag, so the onResume that follows the dialog does not run
                // the check again.
                resumeFromPermission = true;
            } else {
                resumeFromPermission = true;
                doWork();
            }
        }
    }

}
