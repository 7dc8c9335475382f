/*
 * Shows the user's saved data selections in a list and saves the edited selections when the save
 * button is pressed. The counts and sizes are kept current by a ScannerManager scan, started on a
 * new thread on every resume and on each tap of the refresh menu item. The selection map loaded in
 * onCreateView is shared with the scanner, and isCurrentlyScanning stops a second scan from
 * starting until onScanFinished clears it. Scanner callbacks are posted through a Handler before
 * they touch any view. Saving stops the backup service, waits for it, clears pending upload files
 * and marks the user logged in. It then either finishes the initial wizard or opens the dashboard
 * and finishes the activity.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.DataSelectionsActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.activities.InitialWizardListener;
import com.obrono.intelli.adapters.DataSelectionFragmentAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DataSelectionsPermissionListener;
import com.obrono.intelli.entities.ScannerManagerStatus;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.UserRegistrationStatus;
import com.obrono.intelli.managers.ScannerManager;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.PermissionUtil.GPermissions;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DataSelectionsFragment extends BaseFragment implements ScannerManagerStatus, View.OnClickListener, DataSelectionsPermissionListener
{
    /**
     * Assigned by DataSelectionsFragment_ViewBinding when ButterKnife.bind runs in onCreateView.
     * It has no access modifier so that binding class, in the same package, can set it directly.
     */
    @BindView(R.id.btn_ds_save)
    Button btn_ds_save;

    private RecyclerView mDataSelectionsRecyclerView;
    private DataSelectionFragmentAdapter mDataSelectionAdapter;
    /**
     * Set by a refresh tap and by a permission request. rescanSelections clears it and scans when
     * either this flag or mRescanAllItemsAgain is set.
     */
    private boolean mForceCalculateItems = false;
    boolean mRescanAllItemsAgain = false; // Needed when we refresh data selection on resume and after pausing.
    /**
     * Loaded from DataStorage in onCreateView and handed to ScannerManager. rescanSelections
     * zeroes its entries in place. The adapter's first list holds these same object references, in
     * the map's insertion order.
     */
    private LinkedHashMap<FileType, G9SelectionObject> mDataSelectionItems;

    /**
     * Posts scanner callbacks to the UI thread
     */
    private Handler handler;
    /**
     * Created lazily in onResume once storage permission is granted. While it is null, the scan
     * thread does nothing.
     */
    private ScannerManager scannerManager;
    /**
     * Throttle mark for onScanUpdate. Its starting value of 0 lets the first update through at
     * once.
     */
    private long lastUpdateTime = 0;
    /**
     * Set when refresh or resume starts a scan and cleared only in onScanFinished, so refresh taps
     * and resumes during a scan do not start another.
     */
    private boolean isCurrentlyScanning = false;

    /**
     * Created in onCreate. It must exist before onCreateView reads the saved selections from it.
     */
    private DataStorage oDataStorage;

    /**
     * Borrowed from the host activity in onCreateView. It stays null for hosts other than the two
     * checked there, so every use is null-guarded.
     */
    ProgressView mToolBarProgress;
    /**
     * Non-null only when the host implements InitialWizardListener. On save, it decides between
     * finishing the wizard and opening the dashboard while finishing the activity.
     */
    InitialWizardListener mWizardListener = null;

    /**
     * Hidden during a scan and shown again when the scan finishes. It is null until the menu has
     * been created.
     */
    MenuItem mRefreshMenuItem = null;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (getActivity() instanceof InitialWizardListener)
            mWizardListener = (InitialWizardListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        oDataStorage = new DataStorage(mContext);

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so posts from the scan thread run on the UI thread.
        handler = new Handler();
        mRescanAllItemsAgain = true;
        SharedPrefUtil.setCheckPermissionOnDashboard(mContext, false); //so the data selection fragment stop its duty

        // Ask for the missing permissions
        if (!mPermissionUtil.checkIfAllPermissionsGranted(
                PermissionUtil.GPermissions.STORAGE_PERMISSION,
                PermissionUtil.GPermissions.CONTACTS_PERMISSION,
                PermissionUtil.GPermissions.CALL_LOG_PERMISSION,
                PermissionUtil.GPermissions.SMS_PERMISSION))
        {
            // On grant, the saved selected flags are re-applied to the adapter's live items. The
            // adapter may not exist yet if the result arrives before onCreateView, hence the null
            // check.
            mPermissionUtil.grantPermissionDataSelection((BaseFragmentActivity) getActivity(), new PermissionUtil.onPermissionResultListener()
            {
                @Override
                public void onPermissionGranted() {
                    LinkedHashMap<FileType, G9SelectionObject> oSavedDataSelections = oDataStorage.getCurrentDataSelections();
                    if (oSavedDataSelections != null) {
                        if (mDataSelectionAdapter != null) {
                            //for each saved selection, check for each selection object the type, and by type
                            // get the selection corresponding.
                            G9SelectionObject oSelection = null;
                            for (G9SelectionObject object : oSavedDataSelections.values()) {
                                // Only saved entries marked as selected are copied. Each is
                                // matched to the adapter item of the same folder type, and types
                                // missing from the adapter are skipped.
                                if (object.getSelectionStatus())
                                    // Get the live g9 data selection object first, and then get its status, as the live data may have changed
                                    // when the user gave permission to the data source.
                                    if ((oSelection = mDataSelectionAdapter.getItemsByType(object.getFolderType())) != null)
                                        oSelection.setSelectionStatus(true);
                            }
                            mDataSelectionAdapter.notifyDataSetChanged(); //always update after the loop
                        }
                    }
                }

                @Override
                public void onPermissionDenied() {
                    //ignore
                }
            },
            PermissionUtil.GPermissions.STORAGE_PERMISSION,
            PermissionUtil.GPermissions.CONTACTS_PERMISSION,
            PermissionUtil.GPermissions.CALL_LOG_PERMISSION,
            PermissionUtil.GPermissions.SMS_PERMISSION
            );
        }
        // Without this call, onCreateOptionsMenu would not run and the refresh item would never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View oView = inflater.inflate(R.layout.fragment_data_selections_no_app_bar, container, false);
        ButterKnife.bind(this, oView);

        mDataSelectionsRecyclerView = (RecyclerView) oView.findViewById(R.id.data_selections_list);
        mDataSelectionsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mDataSelectionItems = oDataStorage.getCurrentDataSelections();
        // The list holds the map's values in insertion order. Because it is a new list, later
        // changes to the map's keys do not change the adapter's list.
        ArrayList<G9SelectionObject> oItemsList = new ArrayList<>(mDataSelectionItems.values());

        mDataSelectionAdapter = new DataSelectionFragmentAdapter(mContext, oItemsList, this);
        mDataSelectionsRecyclerView.setAdapter(mDataSelectionAdapter);

        // mContext is checked against both known hosts to find a toolbar progress view.
        if(mContext instanceof  DataSelectionsActivity)
        {
            mToolBarProgress = ((DataSelectionsActivity)mContext).mToolBarProgress;
        }else if(mContext instanceof InitialWizardActivity){
            mToolBarProgress = ((InitialWizardActivity)mContext).mToolBarProgress;
        }

        // Assign Save event handler
        btn_ds_save.setOnClickListener(this);

        return oView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items already in the menu, so only this fragment's menu is shown.
        menu.clear();

        inflater.inflate(R.menu.data_selections_menu, menu);
        mRefreshMenuItem = menu.findItem(R.id.menu_data_selections_refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_data_selections_refresh:
                // A tap during a running scan is consumed and ignored.
                if (isCurrentlyScanning)
                    return true;

                isCurrentlyScanning = true;
                // Both flags are set so that rescanSelections zeroes the counts and scans again.
                mForceCalculateItems = true;
                mRescanAllItemsAgain = true;
                rescanSelections();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() instanceof InitialWizardActivity) {

            getActivity().setTitle(getString(R.string.title_data_selections_initial_wizard));
            mTracker.registerScreen("Data Selections - InitialWizard Screen");
        }
        else
            mTracker.registerScreen("Data Selections Screen");

        // If storage permission is still missing, no scanner is created, and the next resume tries
        // again.
        if (scannerManager == null && mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION))
            scannerManager = new ScannerManager(mContext, this, mDataSelectionItems, false, false, false, null);

        // Every resume does a full rescan, unless a scan is still running.
        if (!isCurrentlyScanning)
        {
            // Marked as scanning only when a scanner exists. With no scanner, the counts are still
            // zeroed but the thread does nothing, and the flag stays false so that a later resume
            // retries.
            isCurrentlyScanning = scannerManager != null;
            mRescanAllItemsAgain = true;
            rescanSelections();
        }
    }

    private void rescanSelections()
    {
        // Every shown caller sets one of these flags just before calling, so a scan is started on
        // each call.
        if (mForceCalculateItems || mRescanAllItemsAgain)
        {
            mForceCalculateItems = false;

            if (mRescanAllItemsAgain)
            {
                // Stores the time of this full rescan in preferences.
                SharedPrefUtil.setLastTimeSelectionsScanned(mContext, System.currentTimeMillis());
                // The totals are zeroed so the scan rebuilds them from scratch. The casts below
                // assume the Photos and Video entries are Photos and Videos objects, which also
                // carry DCIM count and size.
                for (FileType fileType : mDataSelectionItems.keySet())
                {
                    mDataSelectionItems.get(fileType).setObjectCount(0);
                    mDataSelectionItems.get(fileType).setObjectSize(0);
                    if (fileType == FileType.Photos)
                    {
                        ((Photos) mDataSelectionItems.get(fileType)).setDCIMCount(0);
                        ((Photos) mDataSelectionItems.get(fileType)).setDCIMsize(0);
                    }
                    if (fileType == FileType.Video)
                    {
                        ((Videos) mDataSelectionItems.get(fileType)).setDCIMCount(0);
                        ((Videos) mDataSelectionItems.get(fileType)).setDCIMsize(0);
                    }
                }
            }
            initCalculatingItemsTask();
        }
    }

    private void initCalculatingItemsTask()
    {
        // A new thread is started for each call, so the scanner's work, and the callbacks it makes
        // from that thread, begin off the UI thread.
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // scannerManager is read when the thread runs, not when it is created.
                    if (scannerManager != null)
                        scannerManager.startScan(mRescanAllItemsAgain);
                }
            }
        ).start();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.btn_ds_save)
        {
            // Disable selections fragment until saving is finished, or we get an error
            mDataSelectionsRecyclerView.setEnabled(false);
            // The button and list stay disabled for the whole save. They are re-enabled below only
            // if saving fails.
            btn_ds_save.setEnabled(false);
            mDataSelectionsRecyclerView.setClickable(false);

            // saveDataSelections returns false only when the adapter has no list.
            if (saveDataSelections())
            {
                vShowProgressDialog(getString(R.string.general_please_wait), getString(R.string.saving_your_selections), false);

                // The loop below waits for the service to stop before the pending files are
                // cleared.
                BackupControlUtil.stopBackupService(mContext, getClass());
                // The activity is captured on the UI thread, because getActivity can return null
                // once the fragment is detached while the worker thread runs.
                final Activity activity = getActivity();

                // Wait for the Backup engine to stop (up to about 10 seconds), then finish saving.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // index counts the milliseconds slept. The loop ends when the service
                        // stops, or when index passes 10000. Trace: 101 sleeps of 100 ms bring
                        // index from 0 to 10100, about 10.1 seconds. An interrupted sleep is only
                        // logged, and waiting continues.
                        for (int index = 0; BackupService.isServiceRunning(); index += 100)
                        {
                            if (index > 10000)
                                break;

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Clear pending map files
                        oDataStorage.clearUploadPendingFiles();

                        // These preference writes run on the worker thread after the wait, whether
                        // or not the service actually stopped.
                        SharedPrefUtil.setUserRegistrationStatus(mContext, UserRegistrationStatus.LoggedIn);
                        SharedPrefUtil.setIsShouldRunBackupWhenNewDeviceActive(mContext, true);

                        // Wizard host: the listener is told the wizard finished and is given
                        // endAction. This code does not run endAction itself, nor does it finish
                        // the activity.
                        if (mWizardListener != null)
                        {
                            final Runnable endAction = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    vRemoveProgressDialog();

                                    // Stores DashboardFragment's simple name as the last selected
                                    // dashboard fragment.
                                    SharedPrefUtil.setLastDashboardSelectedFragment(mContext, DashboardFragment.class.getSimpleName());
                                    // The dashboard is started only when it is not already
                                    // running.
                                    if (!DashboardActivity.isActivityRunning)
                                    {
                                        Intent intent = new Intent(mContext, DashboardActivity.class);
                                        activity.startActivity(intent);
                                    }
                                }
                            };

                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mWizardListener.onFinishInitialWizard(true, endAction);
                                }
                            });
                        }
                        else
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    vRemoveProgressDialog();
                                    SharedPrefUtil.setLastDashboardSelectedFragment(mContext, DashboardFragment.class.getSimpleName());
                                    if (!DashboardActivity.isActivityRunning)
                                    {
                                        Intent intent = new Intent(mContext, DashboardActivity.class);
                                        activity.startActivity(intent);
                                    }
                                    // Non-wizard host: this activity is finished after the
                                    // dashboard is handled.
                                    activity.finish();
                                }
                            });
                        }
                    }
                }).start();
            }
            else // we got some error, so enable again current selections fragment
            {
                mDataSelectionsRecyclerView.setEnabled(true);
                btn_ds_save.setEnabled(true);
                mDataSelectionsRecyclerView.setClickable(true);
            }
        }
    }

    private boolean saveDataSelections()
    {
        // A null list shows a toast and fails the save. An empty non-null list is still saved.
        List<G9SelectionObject> oItemsList = mDataSelectionAdapter.getItemsList();
        if (oItemsList == null)
        {
            showToast(getString(R.string.toast_no_items_selected));
            return false;
        }

        // Save new selections
        oDataStorage.saveNewDataSelections(oItemsList);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the next rescan a full one.
        mRescanAllItemsAgain = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onScanStarted()
    {
        // Hides refresh and shows the toolbar progress on the UI thread.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(mRefreshMenuItem != null)
                {
                    mRefreshMenuItem.setVisible(false);
                }

                if(mToolBarProgress != null)
                {
                    mToolBarProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onScanUpdate(final LinkedHashMap mBackupObjectMap)
    {
        // Shows at most one update per 2000 ms. Trace: calls at t=5000, 5500 and 7100 ms show the
        // first and the third, and the one at 5500 is dropped. The final state always arrives
        // through onScanFinished.
        if (System.currentTimeMillis() - lastUpdateTime >= 2000)
        {
            lastUpdateTime = System.currentTimeMillis();

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The map is copied when the post runs, so the list reflects the map at that
                    // moment, not at the callback.
                    ArrayList<G9SelectionObject> oItemsList = new ArrayList<>(mBackupObjectMap.values());
                    mDataSelectionAdapter.updateData(oItemsList);
                }
            });
        }
    }

    @Override
    public void onScanFinished(LinkedHashMap mBackupObjectMap)
    {
        // The values are copied at once on the callback thread. They are applied to the UI after a
        // 1000 ms delay, and the scanning flag is cleared only then, so refresh taps in that
        // second are ignored.
        final ArrayList<G9SelectionObject> oItemsList = new ArrayList<>(mBackupObjectMap.values());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mDataSelectionAdapter.updateData(oItemsList);

                if(mToolBarProgress != null)
                {
                    mToolBarProgress.setVisibility(View.GONE);
                }

                if(mRefreshMenuItem !=  null)
                {
                    mRefreshMenuItem.setVisible(true);
                }

                isCurrentlyScanning = false;
            }
        }, 1000);
    }

    // DATA SELECTIONS STATUS CALLBACK
    @Override
    public void onPermissionRequested(final FileType oFileType, final GPermissions[] permissions)
    {
        // Requests the given permissions for a data source. Both this line and the grant callback
        // set the force flag, which is read by the next rescanSelections call.
        mForceCalculateItems = true;
        mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener()
        {
            @Override
            public void onPermissionGranted()
            {
                // On grant, the adapter item for this file type is marked as selected, if one
                // exists.
                G9SelectionObject object = mDataSelectionAdapter.getItemsByType(oFileType);
                if (object != null) {
                    object.setSelectionStatus(true);
                    mDataSelectionAdapter.notifyDataSetChanged();
                }
                mForceCalculateItems = true;
            }

            @Override
            public void onPermissionDenied() {
                // Not needed to do something specific.
            }
        }, permissions);
    }

    @Override
    public void onDestroy() {
        // Stops the scanner when the fragment is destroyed. If storage permission was never
        // granted, no scanner exists.
        if (scannerManager != null)
            scannerManager.stopScanner();

        super.onDestroy();
    }
}
