/*
 * Restores the uploaded-files database on a worker thread and then opens the next screen. A
 * loading view shows while the work runs, and a tap-to-retry error view replaces it on failure.
 * onCreate reads the device ID and calls vGetDataBase, whose worker reports through handler with
 * message 0 on success or 2 on failure. For message 0 the handler starts a second worker that
 * queries purchases, records the restore in shared preferences and launches either the dashboard
 * or the per-device screen. The static tThread field ties these steps together: vStopThread nulls
 * it under the activity lock, and the worker rechecks it under that lock before writing
 * preferences or navigating, so a back press cancels any step still to come.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Utility.CheckAppVersion;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.InstantBackupManager;
import com.obrono.gcm.GCM;
import com.obrono.subscribtion.PurchaseCheck;

public class DatabaseRestore extends BaseActivity
{
    /**
     * Static and volatile so the workers, which compare it with Thread.currentThread, see the
     * thread last assigned on the main thread; null means the work has been stopped.
     */
    private static volatile Thread tThread;
    private G9Log oG9Log;
    private PurchaseCheck Check;
    private String sDeviceID;
    private View loadingView, errorView;
    private TextView txtErroDescription;
    private ImageView ivErrorImage;
    private RelativeLayout vParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both views are stacked full size in one RelativeLayout; showLoadingView and
        // showErrorView switch between them by visibility alone, so neither is ever removed.
        vParentView = new RelativeLayout(mContext);

        loadingView = inflater.inflate(R.layout.login_loading, vParentView, false);
        errorView = inflater.inflate(R.layout.restore_empty_file_row, vParentView, false);


        vParentView.addView(loadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vParentView.addView(errorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        setContentView(vParentView);

        if (!bIsTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.oG9Log = new G9Log();
        oG9Log.PrepareLogSession(this.getClass());

        ((BaseActivity) mContext).oUtility.registerBatteryReceiver(null);

        // Without extras the ID becomes an empty string, which the later isNullOrEmpty checks
        // route to the dashboard path instead of HandleDeviceActivity.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            sDeviceID = extras.getString("DeviceID");
        }
        else
            sDeviceID = "";

        CheckAppVersion app = CheckAppVersion.getInstance(this);
        Boolean Updated = app.checkIfUpdate(true);
        GCM gcm = new GCM(mContext);
        gcm.vRegister(Updated);

        oSharedPreferences.removePref("LoginStatus");

        // The fetch starts only at the end of onCreate, after both views exist, because
        // vGetDataBase shows the loading view at once.
        this.vGetDataBase();
    }

    /**
     * Shows the loading view and starts a worker that fetches the uploaded store link, using the
     * overload without a device ID when none was given. A true result posts message 0, while false
     * or any exception posts 2. The same method serves as the retry action of the error view,
     * replacing tThread with the new worker.
     */
    public void vGetDataBase()
    {
        this.showLoadingView();

        tThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    boolean bIsSuccess;

                    if (GSUtilities.isNullOrEmpty(sDeviceID))
                    {
                        bIsSuccess = oDataStorage.vGetUploadedStoreLink("100", Enumeration.ListingFileType.BulkListing, false);
                    }
                    else
                        bIsSuccess = oDataStorage.vGetUploadedStoreLink(sDeviceID, null, "100", Enumeration.ListingFileType.BulkListing, false);

                    if (bIsSuccess) handler.sendEmptyMessage(0);
                    else handler.sendEmptyMessage(2);
                }
                catch (Exception e)
                {
                    handler.sendEmptyMessage(2);
                }
            }
        });
        tThread.start();
    }

    private void showLoadingView()
    {

        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorView()
    {
        // A null txtErroDescription serves as a first-time flag: the error row's views are looked
        // up, filled and given the retry listener only once, and later failures just flip
        // visibility.
        if (txtErroDescription == null)
        {
            txtErroDescription = (TextView) errorView.findViewById(R.id.tvFileName);
            ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrIcon);

            txtErroDescription.setSingleLine(false);
            txtErroDescription.setText(getString(R.string.restore_ConnectionLost));

            ((BaseActivity) mContext).oUtility.setImageBitmap(ivErrorImage, R.raw.no_connection, 145, 160);

            // Tapping anywhere on the error row retries the whole fetch from the loading state.
            errorView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v) {
                    vGetDataBase();
                }
            });
        }

        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            if (tThread != null)
            {// null once the thread has been stopped
                // The purchase query and navigation run on a new worker that also replaces
                // tThread, so the identity checks below test against this worker.
                if (msg.what == 0)
                {
                    tThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            oG9Log.Log("DatabaseRestore:: hSignInHandler::Checking Purchase");
                            Check = new PurchaseCheck(mContext);
                            Check.QueryPurchases(false);

                            // Holding the same lock as vStopThread makes this check and the
                            // preference writes atomic with respect to a back press: once tThread
                            // is nulled or replaced, this worker returns before marking the
                            // database restored.
                            synchronized (DatabaseRestore.this)
                            {
                                if (tThread != Thread.currentThread()) return;
                                oSharedPreferences.SetStringPreferences("TotalUploaded", GSUtilities.numOfAppsAndAppFilesUploaded(mContext));
                                oSharedPreferences.SetBooleanPreferences("DataBaseRestored", true);
                            }

                            Intent oIntent;
                            oG9Log.Log("DatabaseRestore::hSignInHandler:: Starting DashBoard Activity");

                            if (GSUtilities.isNullOrEmpty(sDeviceID))
                            {
                                DataBaseHandler.forceCloseDBConnections();
                                oIntent = new Intent(mContext, DashboardContainerActivity.class);
                            }
                            else
                            {
                                oIntent = new Intent(mContext, HandleDeviceActivity.class);
                                oIntent.putExtra("LoginStatus", 3);
                                oIntent.putExtra("deviceID", sDeviceID);
                            }

                            // Checked again because the purchase query and intent building ran
                            // outside the lock; a back press during that window stops the launch.
                            synchronized (DatabaseRestore.this)
                            {
                                if (tThread != Thread.currentThread()) return;
                                startActivity(oIntent);
                                finish();
                            }
                        }
                    });
                    tThread.start();

                }
                else if (msg.what == 1)
                {
                    tThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            oG9Log.Log("DatabaseRestore:: hSignInHandler::Checking Purchase");
                            Check = new PurchaseCheck(mContext);
                            Check.QueryPurchases(false);

                            Intent oIntent;
                            oG9Log.Log("DatabaseRestore::hSignInHandler:: Starting DashBoard Activity");

                            if (GSUtilities.isNullOrEmpty(sDeviceID))
                            {
                                ((BaseActivity) mContext).oUtility.runFirstTimeBackup();
                                oIntent = new Intent(mContext, DashboardContainerActivity.class);
                            }
                            else
                            {
                                oIntent = new Intent(mContext, HandleDeviceActivity.class);
                                oIntent.putExtra("LoginStatus", 3);
                                oIntent.putExtra("deviceID", sDeviceID);
                            }
                            startActivity(oIntent);
                            finish();
                        }
                    });
                    tThread.start();
                }
                else if (msg.what == 2)
                {
                    // Failure only swaps in the error view; nothing retries until the user taps
                    // it.
                    showErrorView();
                }
            }
        }
    };


    /**
     * Stops thread
     */
    public synchronized void vStopThread()
    {
        // The local copy lets the worker be interrupted after tThread is cleared, but the workers
        // shown here never test the interrupt flag and stop through the tThread comparison
        // instead.
        if (tThread != null)
        {
            final Thread moribund = tThread;
            tThread = null;
            moribund.interrupt();
        }
    }

    /**
     * Stops the restore and closes the screen
     */

    @Override
    public void onBackPressed()
    {
        // Stopping first matters: after vStopThread no worker can pass its lock-checked write, so
        // the false written next stays the final DataBaseRestored value.
        vStopThread();
        this.oSharedPreferences.SetBooleanPreferences("DataBaseRestored", false);
        finish();
    }

    /*
     * Enables/Disables Instance Backup based on last values of Photo/Video
     * Backup
     */
    private void setInstanceBackupEnable()
    {
        // If neither backup_Photo nor backup_Movie is set, the photo observer is closed and
        // EnableInstantBackup is turned off; if either is set, the observer is started and the
        // flag is turned on. Exceptions are swallowed.
        try
        {
            InstantBackupManager oInstantBackupManager = new InstantBackupManager(mContext);
            boolean isPhotoChecked = oSharedPreferences.GetBooleanPreferences("backup_Photo", false);
            boolean isVideoChecked = oSharedPreferences.GetBooleanPreferences("backup_Movie", false);

            if (!isPhotoChecked && !isVideoChecked)
            {
                oInstantBackupManager.closePhotoesObserver();
                oSharedPreferences.SetBooleanPreferences("EnableInstantBackup", false);
            }
            else
            {
                oInstantBackupManager.vInitiatePhotoesObserver(false);
                oSharedPreferences.SetBooleanPreferences("EnableInstantBackup", true);
            }
        }
        catch (Exception e)
        {

        }
    }
}
