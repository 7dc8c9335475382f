/*
 * Shows a waiting screen while the user's data is migrated through UserManager on a background
 * thread, then opens the dashboard. Each onResume checks the storage permission. If it is granted,
 * the worker starts once. If it is denied, the permission is requested again. If it is blocked,
 * the text becomes a red link to the settings page. The worker, rMigrate, signals failure by
 * setting bError and posting rPrepareUI to a Handler made on the main thread, which swaps in an
 * error layout. vTabToRefresh restarts the worker.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;

import java.util.Locale;

public class MigrationActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private UserManager oUserManager;
    /**
     * Created in doWork on the thread that calls it (the main thread, via onResume), so runnables
     * posted from the worker run on the UI thread.
     */
    private Handler handler;
    /**
     * Null means no worker has been started; handlePermissionCheck relies on this to avoid a
     * second migration.
     */
    private Thread tThread;
    /**
     * Set by the worker before it posts rPrepareUI, and read there to choose between the error
     * layout and the loading layout.
     */
    private boolean bError;
    private TextView txtText;
    /**
     * The three values returned by PermissionsUtil.getPermissionStatus.
     */
    private final int GRANTED = 0;
    private final int DENIED = 1;
    private final int BLOCKED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_selection_loading);
        permissionsUtil = new PermissionsUtil(mContext);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!bIsTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtText = (TextView) findViewById(R.id.txtCalculating);
        txtText.setText(R.string.restore_PendingMigrationMessageTitle);
    }


    /**
     * Runs on every resume, so coming back from the settings page re-checks the permission and can
     * start the migration then.
     */
    private void handlePermissionCheck() {
        int permissionStatus = permissionsUtil.getPermissionStatus(mContext, PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName());

        // Undoes any blocked-state styling left from an earlier resume: gray text, no click
        // listener and the waiting message.
        if (permissionStatus == GRANTED) {
            txtText.setTextColor(Color.GRAY);
            txtText.setOnClickListener(null);
            txtText.setText(R.string.restore_PendingMigrationMessageTitle);
            // Only the first granted resume starts work; later resumes see a non-null thread.
            if (tThread == null)
                doWork();
        } else if (permissionStatus == DENIED) {
            permissionsUtil.checkPermission(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName());
        } else if (permissionStatus == BLOCKED) {
            txtText.setText(R.string.permissions_denied);
            txtText.setTextColor(Color.RED);
            txtText.setClickable(true);
            txtText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionsUtil.openPermissionSettingPage();
                }
            });
        }
    }

    /**
     * UserManager and the Handler must exist before rMigrate runs, because the worker reads
     * oUserManager and posts through handler.
     */
    private void doWork() {

        oUserManager = new UserManager(mContext);
        handler = new Handler();

        tThread = new Thread(rMigrate);
        tThread.start();
    }

    /**
     * Fills device and environment fields on oUserManager, which rMigrate does just before
     * vCopyDevice. The battery level is -1 when no "BatteryLevel" preference is stored.
     */
    private void vPrepareLogin() {

        oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
        oUserManager.sManufacturer = Build.BRAND;
        oUserManager.sModelNumber = Build.MODEL;
        oUserManager.sIMEI = mUtility.sGetPhoneIMEI();
        oUserManager.sSerialNumber = mUtility.sGetPhoneSerialNumber();
        oUserManager.sConnectionType = mUtility.sGetConnectionType();
        oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
        oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        oUserManager.sBatteryLevel = String.valueOf(mSharedPreferences.getPreferences("BatteryLevel", -1));

    }

    /**
     * Retry action from the error screen. Clearing bError first makes the posted rPrepareUI
     * restore the loading layout, then any old worker is interrupted and a new one started.
     */
    public void vTabToRefresh(View v) {
        bError = false;
        handler.post(rPrepareUI);
        if (tThread != null) {
            tThread.interrupt();
            tThread = null;
        }
        tThread = new Thread(rMigrate);
        tThread.start();
    }

    /**
     * Called from the worker thread on success; opens the dashboard on top of a cleared stack and
     * closes this screen.
     */
    private void vPrepareDashboard() {
        mUtility.handleDahsboardStatusfinally(mContext);
        Intent oIntent = new Intent(this, DashboardContainerActivity.class);
        oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(oIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        try {
            if (tThread != null) {
                tThread.interrupt();
                tThread = null;
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * The context must be a FragmentActivity or the cast throws. The new task flags make this
     * screen the root of a fresh task, and the caller is finished.
     */
    public static void start(Context context) {
        final FragmentActivity act = (FragmentActivity) context;
        Intent oIntent = new Intent(context, MigrationActivity.class);
        oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(oIntent);
        act.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handlePermissionCheck();
    }

    /**
     * Runs off the main thread. Code 0 from vMigrateUser is success. Code 1008 takes a second
     * route through vPrepareLogin and vCopyDevice, which also needs code 0 to succeed. Every other
     * code, or a CustomExceptions throw on that second route, ends in the error screen.
     */
    private Runnable rMigrate = new Runnable() {

        @Override
        public void run() {

            oUserManager.vMigrateUser();

            if (oUserManager.nErrorCode == 0) {
                // The flag is stored before vAuthenticateChart and the dashboard launch, so it is
                // set even if those later steps fail.
                mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
                oUserManager.vAuthenticateChart();
                vPrepareDashboard();
            } else if (oUserManager.nErrorCode == 1008) {
                try {
                    vPrepareLogin();
                    oUserManager.vCopyDevice();
                    if (oUserManager.nErrorCode == 0) {
                        mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
                        oUserManager.vAuthenticateChart();
                        vPrepareDashboard();
                    } else {
                        bError = true;
                        handler.post(rPrepareUI);
                    }
                } catch (CustomExceptions oException) {
                    bError = true;
                    handler.post(rPrepareUI);
                }
            } else {
                bError = true;
                handler.post(rPrepareUI);
            }
        }
    };

    /**
     * Runs on the main thread via handler.
     */
    private Runnable rPrepareUI = new Runnable() {

        @Override
        public void run() {

            if (bError) {
                // The error view reuses a file-row layout whose name field carries the
                // connection-lost text.
                setContentView(R.layout.restore_empty_file_row);
                TextView txtErroDescription = (TextView) findViewById(R.id.tvFileName);
                txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
                txtErroDescription.setSingleLine(false);
                ImageView iErrorImage = (ImageView) findViewById(R.id.ivErrIcon);
                mUtility.setImageBitmap(iErrorImage, R.raw.no_connection, 145, 160);
            } else {
                // setContentView replaces every view, so txtText must be looked up again.
                setContentView(R.layout.data_selection_loading);
                txtText = (TextView) findViewById(R.id.txtCalculating);
                txtText.setText(R.string.restore_PendingMigrationMessageTitle);
            }
        }
    };
}
