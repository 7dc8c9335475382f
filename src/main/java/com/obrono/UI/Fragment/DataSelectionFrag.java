/*
 * Shows the list of data categories and smart apps the user can back up, then stores that choice
 * and either starts the first backup or restarts backup. refreshCounts builds the adapter from
 * shared checkbox arrays and starts three AsyncTasks that scan media files, exported data and
 * smart apps at the same time. Two of those tasks poll publishProgress every second, so
 * hSignupHandler can merge partial counts into the list while scanning runs. The task that
 * finishes last merges the final counts, sends a summary and arms a three minute timer that allows
 * a rescan. onActivityCreated must fill the arrays and the smart app map before loadData or
 * updateView calls refreshCounts.
 */
package com.obrono.UI.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Adapter.DataSelectionAdapter;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DashboardTabName;
import com.obrono.Entity.SmartApp;
import com.obrono.Managers.BackUpManager;
import com.obrono.Managers.ExportedDataScannerManager;
import com.obrono.Managers.MediaScannerManager;
import com.obrono.Managers.SmartAppsScannerManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.InstantBackupManager;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.DataSelectionActivity;
import com.obrono.gcloudbackup.DataSelectionAppsFrag;
import com.obrono.gcloudbackup.R;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.RadioButton;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.obrono.Utility.PermissionsUtil.GPermissions.CALENDAR_PERMISSION;
import static com.obrono.Utility.PermissionsUtil.GPermissions.CALL_LOG_PERMISSION;
import static com.obrono.Utility.PermissionsUtil.GPermissions.CONTACTS_PERMISSION;
import static com.obrono.Utility.PermissionsUtil.GPermissions.PHONE_STATE;
import static com.obrono.Utility.PermissionsUtil.GPermissions.SMS_PERMISSION;
import static com.obrono.Utility.PermissionsUtil.GPermissions.STORAGE_PERMISSION;

/**
 * The host is either DataSelectionActivity, during registration, or another BaseActivity when an
 * existing selection is modified; bRegistrationDataSelection picks the save and back paths. Both
 * click handlers return true, so the list never applies its own expand or collapse on a tap.
 */
public class DataSelectionFrag extends BaseFragment implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    
    /**
     * Root path of the installed apps' data
     */
    private final String DataRootPath = "/data/data/";
    
    /**
     * Delay in milliseconds before cancelTasksAfterWhile runs during registration
     */
    private final int TaskTimeOut = 8000;
    
    // -------------------------------------------------
    // Expanded state of each group
    // -------------------------------------------------
    private AtomicBoolean[] bGroupExpands;
    /**
     * Only positions 3, 4 and 5 of bGroupExpands get a flag of their own; every other position
     * shares expandGroup0, so one set on it changes all of those groups together.
     */
    private AtomicBoolean expandGroup0;
    private AtomicBoolean expandGroup1;
    private AtomicBoolean expandGroup2;
    private AtomicBoolean expandGroup3;
    
    /**
     * Smart apps keyed by package name. Each entry's selected flag is the live selection:
     * vGetIntialDataSelection sets it from the saved list, and group 5 and child clicks change it.
     */
    private LinkedHashMap<String, SmartApp> alSmartApps;
    
    // -------------------------------------------------
    // CheckBoxes for AreaTypes
    // -------------------------------------------------
    private boolean[] arChecked;
    
    // -------------------------------------------------
    // CheckBoxes for sub Indexes
    // -------------------------------------------------
    private boolean[][] arSubChecked;
    
    //----------------------------------------------------
    // The initial AppsSelected state.
    //----------------------------------------------------
    private HashMap<String, SmartApp> InitialSmartAppsSelected;
    
    //----------------------------------------------------
    // The flag of refresh the Data Selection activity
    //----------------------------------------------------
    private boolean bLoadDataCountAndSize;
    
    //----------------------------------------------------
    //if reset the checked Items
    //----------------------------------------------------
    private boolean bResetCheckedItem;
    
    //----------------------------------------------------
    // an instance to store CheckBoxesInitialState in data selection page
    //----------------------------------------------------
    private ArrayList<Boolean> alCheckBoxesInitialState;
    
    //----------------------------------------------------
    // an instance to store subCheckBoxesInitialState in data selection page
    //----------------------------------------------------
    private boolean[][] arSubCheckedInitialState;
    
    //----------------------------------------------------
    // Data storage instance
    //----------------------------------------------------
    private DataStorage oDataStorage;
    
    //----------------------------------------------------
    // LogFile Instance
    //----------------------------------------------------
    private G9Log oG9Log;
    
    /**
     * The current scan tasks. initCalculatingItemsTask cancels and replaces all three together,
     * and each task's onPostExecute reads the other two tasks' success flags, so none of them may
     * be null once scanning has started.
     */
    private CalculateExportedFilesCount oCalculateExFilesTask;
    
    private CalculateFilesCount oCalculateOrdinaryFilesTask;
    
    private CalculateSmartAppsFilesCount oCalculateSmartAppsFilesCount;
    
    /**
     * handler carries only doneChecking and handler2 carries only cancelTasksAfterWhile, so
     * removeCallbacks on one never clears a post queued on the other.
     */
    private Handler handler;
    
    private Handler handler2;
    
    /**
     * Static reference, set in onAttach and cleared in onDestroy. initInstance puts it back if it
     * is null when data is loaded again.
     */
    public static DataSelectionFrag _instance;
    
    private ExportedDataScannerManager mExportedScanner;
    
    private UserManager oUserManager;
    
    private MediaScannerManager mMediaScannerManager;
    
    private SmartAppsScannerManager mSmartAppsScanner;
    
    private DataSelectionAdapter adapter;
    
    private ExpandableListView expListView;
    
    /**
     * Per-category counts in list order, eleven entries. vInsertDataSelection reads index 0 as
     * contacts, 1 as call log, 2 as messages, 3 photos, 4 videos, 6 music, 7 files and 8
     * calendars, and group 5 is smart apps.
     */
    private Integer[] arFileCount = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /**
     * Sizes with the same indexing as arFileCount. vManageAllFilesCount fills both arrays in place
     * with the larger of the two scanners' values.
     */
    private Long[] arFileSize = {0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
    
    /**
     * When false, categories 1 and 2 are forced unchecked in vGetIntialDataSelection and the
     * Messages and CallLog elements are left out of the summary.
     */
    private boolean bDeviceHasIMEICode;
    
    private ProgressView pbCalcProgressBar;
    
    /**
     * True only under DataSelectionActivity. It sets whether cancelTasksAfterWhile is posted after
     * 8 seconds or at once, whether save skips the unchanged check, and what save and back do
     * afterward.
     */
    private boolean bRegistrationDataSelection;
    
    private BaseActivity mContext;
    
    public static DataSelectionFrag newInstance() {
        return new DataSelectionFrag();
    }
    
    @Override
    public void onAttach(Activity context) {
        // Runs before onCreateView, so the managers, the log and both handlers exist by the time
        // the view and the tasks use them. The cast requires the host activity to extend
        // BaseActivity.
        super.onAttach(context);
        _instance = this;
        mContext = (BaseActivity) context;
        oUserManager = new UserManager(mContext);
        oDataStorage = new DataStorage(mContext);
        oG9Log = new G9Log().prepareLogSession(getClass());
        handler = new Handler();
        handler2 = new Handler();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host type has to be known before the view is built; mContext is already set by
        // onAttach.
        handleBundle();
        View vParentView = inflater.inflate(R.layout.data_selection, container, false);
        // Replaces the host's PermissionsUtil with one built from this context;
        // CalculateFilesCount does the same before its storage check.
        mContext.permissionsUtil = new PermissionsUtil(mContext);
        expListView = (ExpandableListView) vParentView.findViewById(R.id.lvDataSelection);
        TextView txtTrialMessage = vParentView.findViewById(R.id.tvTrialMessage);
        LinearLayout llDataSelectionCapacity = vParentView.findViewById(R.id.llDataSelectionCapacity);
        pbCalcProgressBar = vParentView.findViewById(R.id.pbCalcProgressBar);
        
        // Listview Group click listener
        expListView.setOnGroupClickListener(this);
        expListView.setOnChildClickListener(this);
        
        mExportedScanner = new ExportedDataScannerManager(mContext);
        
        mMediaScannerManager = new MediaScannerManager(mContext);
        
        mSmartAppsScanner = new SmartAppsScannerManager(mContext);
        // The stored capacity is a numeric string with default "0", and Long.parseLong throws
        // NumberFormatException on any other text. When the value is 0, both the capacity row and
        // its text are hidden.
        Long Capacity = Long.parseLong(mContext.mSharedPreferences.getPreferences("Capacity", "0"));
        String sCapacity = GSUtilities.formatSize(Capacity);
        txtTrialMessage.setText(sCapacity);
        if (Capacity == 0L) {
            llDataSelectionCapacity.setVisibility(View.GONE);
            txtTrialMessage.setVisibility(View.GONE);
        }
        vParentView.setVisibility(View.VISIBLE);
        return vParentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // handleOnCreate fills arChecked, arSubChecked, bGroupExpands and alSmartApps, which
        // refreshCounts passes to the adapter.
        handleOnCreate();
    }
    
    private void handleBundle() {
        try {
            // Registration mode is detected only by the host class, not by arguments passed in.
            bRegistrationDataSelection = (mContext instanceof DataSelectionActivity) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void handleOnCreate() {
        // With both flags true, the first refreshCounts builds the adapter and
        // vGetIntialDataSelection reads the saved selection from preferences.
        bLoadDataCountAndSize = true;
        bResetCheckedItem = true;
        bDeviceHasIMEICode = GSUtilities.bDeviceHasIMEICode(mContext.getApplicationContext());
        // Cloned so that later toggles and preference reads write into this fragment's own array
        // and leave the shared default constant unchanged.
        arChecked = G9Constant.DATA_SELECTION_DEAFULT.clone();
        iniVaribale();
    }
    
    @Override
    public void loadData() {
        super.loadData();
        // loadData and updateView both come here. refreshCounts(false) rebuilds only while
        // bLoadDataCountAndSize is set, so repeat visits inside the three minute window keep the
        // current list and counts.
        handleOnResume();
    }
    
    private void handleOnResume() {
        
        startTrack(getResources().getString(R.string.Analytics_Dataselection));
        
        initInstance();
        refreshCounts(false);
    }
    
    @Override
    public void onStopFragment() {
        super.onStopFragment();
    }
    
    //----------------------------------------------------
    // Rebuild the list and recalculate the counts when needed
    //----------------------------------------------------
    public void refreshCounts(boolean forceRefresh) {
    	
    	// Permissions are checked without prompting the user. A new map is built on every call and
    	// is used only when the adapter is rebuilt.
    	PermissionsUtil permissionsUtil = new PermissionsUtil(mContext);
	    HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionMap = new HashMap<>();
	    mPermissionMap.put(STORAGE_PERMISSION, permissionsUtil.checkPermissionWithOutRequest(STORAGE_PERMISSION.getPerName()));
	    mPermissionMap.put(PHONE_STATE, permissionsUtil.checkPermissionWithOutRequest(PHONE_STATE.getPerName()));
	    mPermissionMap.put(CONTACTS_PERMISSION, permissionsUtil.checkPermissionWithOutRequest(CONTACTS_PERMISSION.getPerName()));
	    mPermissionMap.put(CALL_LOG_PERMISSION, permissionsUtil.checkPermissionWithOutRequest(CALL_LOG_PERMISSION.getPerName()));
	    mPermissionMap.put(CALENDAR_PERMISSION, permissionsUtil.checkPermissionWithOutRequest(CALENDAR_PERMISSION.getPerName()));
	    mPermissionMap.put(SMS_PERMISSION, permissionsUtil.checkPermissionWithOutRequest(SMS_PERMISSION.getPerName()));
    	
		// A one-shot preference flag. It is cleared as soon as it is seen, so it forces exactly
		// one rebuild.
		if(G9SharedPreferences.getInstance(mContext).getPreferences("Force_Refresh_Dataselection",false)){
			G9SharedPreferences.getInstance(mContext).setPreferences("Force_Refresh_Dataselection",false);
			forceRefresh = true;
        }
        
        if (forceRefresh) {
            // Removing the pending doneChecking keeps an older timer from setting the reload flag
            // again right after this forced rebuild.
            handler.removeCallbacks(doneChecking);
            bLoadDataCountAndSize = true;
        }
        
        if (bLoadDataCountAndSize) {
            // The scroll position is kept as the first visible flat position plus the pixel top of
            // the first child, then restored after setAdapter, because setAdapter would otherwise
            // show the top of the list. With no child views yet the offset is 0.
            int xPos = expListView.getFirstVisiblePosition();
            int childTop = expListView.getChildAt(0) != null ? expListView.getChildAt(0).getTop() : 0;
            
            // The adapter starts in OrdinaryFiles mode. Each scan task switches adapter.count when
            // it finishes, and the last one switches it to Both.
            adapter = new DataSelectionAdapter(mContext, arChecked, arSubChecked, arFileCount, mMediaScannerManager.getArSubFileCount(),
                    arFileSize, mMediaScannerManager.getArSubFileSize(), bGroupExpands,
                    Enumeration.HandleDataCount.OrdinaryFiles, alSmartApps, mPermissionMap);
            expListView.setAdapter(adapter);
            expListView.setSelectionFromTop(xPos, childTop);
            
            //for not to repeat loading all Count Files
            bLoadDataCountAndSize = false;
			
			//Forcing Movies Folder to be checked in case
            vManageUpdatedUsers();
			
			//Getting the inital values for all Data Selection
            vGetIntialDataSelection();
            
            //calculate files count
            initCalculatingItemsTask();
        }
    }
    
    /**
     * Initiate calculating Files Count Task.
     */
    private void initCalculatingItemsTask() {
        // Earlier tasks are cancelled first, which sets their cancelTask flags, so a run replaced
        // by this rebuild never merges stale counts into the new adapter.
        if (oCalculateOrdinaryFilesTask != null) {
            oCalculateOrdinaryFilesTask.cancel();
        }
        if (oCalculateExFilesTask != null) {
            oCalculateExFilesTask.cancel();
        }
        if (oCalculateSmartAppsFilesCount != null) {
            oCalculateSmartAppsFilesCount.cancel();
        }
        oCalculateOrdinaryFilesTask = new CalculateFilesCount();
        oCalculateExFilesTask = new CalculateExportedFilesCount();
        oCalculateSmartAppsFilesCount = new CalculateSmartAppsFilesCount();
        
        // THREAD_POOL_EXECUTOR lets the three scans run at the same time; a plain execute would
        // queue them one after another on the serial executor.
        oCalculateOrdinaryFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        oCalculateExFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        oCalculateSmartAppsFilesCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        // During registration cancelTasksAfterWhile is posted TaskTimeOut, 8000 ms, later;
        // otherwise it is posted at once. The task that completes the set removes it from
        // handler2.
        if (bRegistrationDataSelection) {
            handler2.postDelayed(cancelTasksAfterWhile, TaskTimeOut);
        } else {
            handler2.postDelayed(cancelTasksAfterWhile, 0);
        }
    }
    
    /**
     * To control for each group listview must be expanded or not
     */
    private synchronized void initGroupExpand() {
        // The first call creates the four flags. Later calls reset the same objects to true, so
        // anything still holding the previous array sees the reset too, and the array itself is
        // rebuilt each time.
        if (bGroupExpands == null) {
            expandGroup0 = new AtomicBoolean(true);
            expandGroup1 = new AtomicBoolean(true);
            expandGroup2 = new AtomicBoolean(true);
            expandGroup3 = new AtomicBoolean(true);
        } else {
            expandGroup0.set(true);
            expandGroup1.set(true);
            expandGroup2.set(true);
            expandGroup3.set(true);
        }
        
        // Eleven slots, one per category: slot 3 maps to expandGroup1, 4 to expandGroup2, 5 to
        // expandGroup3, and the rest to expandGroup0.
        bGroupExpands = new AtomicBoolean[]{expandGroup0, expandGroup0, expandGroup0, expandGroup1, expandGroup2, expandGroup3, expandGroup0,
                expandGroup0, expandGroup0, expandGroup0, expandGroup0};
    }
    
    // ----------------------------------------------------
    // Initiate varaible
    //----------------------------------------------------
    private void iniVaribale() {
        initGroupExpand();
        
        // One sub flag per category, except positions 3 and 4, which hold the two radio choices
        // that onGroupClick shows as rbAll and rbCamera. Position 3 defaults to the first choice
        // and position 4 to the second.
        arSubChecked = new boolean[][]{{true}, {true}, {true}, {true, false}, {false, true}, {true}, {true}, {true}, {true}, {true}, {true}};
        // A separate array with the same values, so edits to arSubChecked leave the baseline that
        // bHasAnythingChnagedInModification compares against unchanged.
        arSubCheckedInitialState = new boolean[][]{{true}, {true}, {true}, {true, false}, {false, true}, {true}, {true}, {true}, {true}, {true},
                {true}};
        
        initSmartApps();
    }
    
    // ----------------------------------------------------
    // Load the smart apps from storage
    //----------------------------------------------------
    private void initSmartApps() {
        // Supplies the full app map; the selected flags are merged into it later in
        // vGetIntialDataSelection.
        alSmartApps = oDataStorage.getSmartApps();
    }
    
    // ----------------------------------------------------
    //Remove Smartapaps from the array to get files size and count
    //----------------------------------------------------
    @SuppressWarnings("unchecked")
    private <T> T[] removeSmartApps(T[] array) {
        // Copies every element except index 5, the smart apps category, and keeps the order; an
        // 11-entry array comes back with 10 entries.
        List<T> numlist = new ArrayList<T>();
        for (int i = 0; i < array.length; i++) {
            if (i != 5) {
                numlist.add(array[i]);
            }
        }
        
        // Array.newInstance builds the result with the input's runtime component type, so a Long[]
        // passed in returns a Long[] and not an Object[] that the cast would reject.
        return numlist.toArray((T[]) Array.newInstance(array.getClass().getComponentType(), numlist.size()));
    }
    
    //Force Movies Folder to be checked in case if the user is not using it in case of updating
    public void vManageUpdatedUsers() {
        
        // Acts only when backup_Movie is true and both backup_AllMovie and backup_CameraMovie read
        // true, each defaulting to true when absent. It then stores backup_AllMovie and selects
        // the first video radio choice while clearing the second.
        if (mContext.mSharedPreferences.getPreferences("backup_Movie", false)
                && mContext.mSharedPreferences.getPreferences("backup_AllMovie", true) && mContext.mSharedPreferences.getPreferences("backup_CameraMovie", true)) {
            mContext.mSharedPreferences.setPreferences("backup_AllMovie", true);
            arSubChecked[4][0] = true;
            arSubChecked[4][1] = false;
        }
    }
    
    //----------------------------------------------------
    //Saves the inital values.
    //----------------------------------------------------
    private void vGetIntialDataSelection() {
        
        // We need to read he values from storage if we enter backup page the first time after login or we have checked items in modify screen
        if (bResetCheckedItem) {
            // The selection is read from preferences only while bResetCheckedItem is set, which
            // happens on first load and after a save. Each main flag is read twice, into arChecked
            // and into the baseline list, and the category default is used when a key is absent.
            alCheckBoxesInitialState = new ArrayList<>();
            
            // Bounds come from DATA_SELECTION_ORDER and EXPANDABLE_DATA_SELECTION_ORDER, so those
            // constants must not be longer than arChecked and the matching arSubChecked rows.
            for (int index = 0; index < G9Constant.DATA_SELECTION_ORDER.length; index++) {
                // Read from storage the main checkBoxes
                arChecked[index] = mContext.mSharedPreferences.getPreferences(G9Constant.DATA_SELECTION_ORDER[index],
                        G9Constant.DATA_SELECTION_DEAFULT[index]);
                alCheckBoxesInitialState.add(mContext.mSharedPreferences.getPreferences(G9Constant.DATA_SELECTION_ORDER[index], G9Constant.DATA_SELECTION_DEAFULT[index]));
                
                // Read from storage the sub checkboxes
                for (int subIndex = 0; subIndex < G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index].length; subIndex++) {
                    // Each sub flag defaults to its current value. The baseline read comes after
                    // arSubChecked has just been overwritten, so both arrays end up with the
                    // stored value, or with the prior value when no key exists.
                    arSubChecked[index][subIndex] = mContext.mSharedPreferences.getPreferences(G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index][subIndex],
                            arSubChecked[index][subIndex]);
                    arSubCheckedInitialState[index][subIndex] = mContext.mSharedPreferences.getPreferences(G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index][subIndex],
                            arSubChecked[index][subIndex]);
                }
            }
            
            //Reset if device has no IMEI Code // might be checked in prefs from prev login
            if (!bDeviceHasIMEICode) {
                // Removing and then adding at the same index replaces the baseline entry. This
                // keeps list positions aligned with arChecked for the later equals comparison.
                arChecked[2] = false;
                alCheckBoxesInitialState.remove(2);
                alCheckBoxesInitialState.add(2, false);
                
                arChecked[1] = false;
                alCheckBoxesInitialState.remove(1);
                alCheckBoxesInitialState.add(1, false);
            }
            
            // Saved keys are package names. Packages no longer in alSmartApps are skipped, and
            // apps missing from the saved list keep the flag they already had.
            InitialSmartAppsSelected = mContext.mDataStorage.mapReadSmartAppsSelectedList();
			
			//Merge the 2 lists one of them contatin all smart apps and the other one contatin the selected apps only
            for (String AppPackage : InitialSmartAppsSelected.keySet()) {
                // The saved entries only switch apps on; this merge never clears a selection.
                if (alSmartApps.containsKey(AppPackage)) {
                    alSmartApps.get(AppPackage).setIsSelected(true);
                }
            }
            
            bResetCheckedItem = false;
        }
    }
    
    //----------------------------------------------------
    // Posted after the count tasks start; does nothing
    //----------------------------------------------------
    private Runnable cancelTasksAfterWhile = new Runnable() {
        
        @Override
        public void run() {
        }
    };
    
    /**
     * Calculate SmartApps count
     * Get a thread and update the UI every one second
     */
    private class CalculateSmartAppsFilesCount extends AsyncTask<Void, Void, Void> {
        
        /**
         * Set only by this class's cancel(). onPostExecute checks it and returns early, so a
         * cancelled scan changes neither the adapter nor the success flags.
         */
        private boolean cancelTask;
        
        /**
         * The other two tasks read this flag in their onPostExecute. It becomes true only in this
         * task's own onPostExecute, so whichever of the three finishes last sees the other two
         * flags set and runs the final merge.
         */
        private boolean success;
        
        protected void onPreExecute() {
            super.onPreExecute();
            cancelTask = false;
            success = false;
        }
        
        /**
         * Sets the local flag before AsyncTask.cancel(true), which also interrupts the worker
         * thread if it is running.
         */
        private void cancel() {
            cancelTask = true;
            cancel(true);
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            
            // Start thread to notify the list about Data Selection view Change
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // Reads the status of this instance. The loop runs until the task has
                    // finished, whether it completed or was cancelled.
                    while (getStatus() != AsyncTask.Status.FINISHED) {
                        // publishProgress delivers onProgressUpdate on the main thread, so the
                        // once-per-second redraws happen there even though this loop runs on its
                        // own thread. The loop ends once getStatus reports FINISHED, which happens
                        // after onPostExecute or onCancelled.
                        SystemClock.sleep(1000);
                        publishProgress();
                    }
                }
            }).start();
            
            // setCount works on the shared alSmartApps map from this background thread while the
            // main thread may read the same map for drawing and clicks.
            mSmartAppsScanner.setCount(alSmartApps);
            
            // refreshCounts had already cleared bLoadDataCountAndSize before starting this task.
            // If it is true again here, doneChecking or a forced refresh asked for a rebuild
            // during the scan, so this run cancels itself and its results are not merged.
            if (bLoadDataCountAndSize) {
                cancel();
            }
            
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            // Message 1 makes hSignupHandler merge both scanners' arrays into the display arrays
            // and notify the adapter, showing partial counts while the scan runs.
            hSignupHandler.sendEmptyMessage(1);
            super.onProgressUpdate(values);
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            // A cancelled run leaves success false, so the final merge can only come from a
            // complete set of three.
            if (cancelTask)
                return;
            
            if (adapter != null) {
                success = true;
                
                // Only the task that finishes last sees both of the other flags true. It removes
                // the pending timeout, merges final counts, sends the summary, switches the
                // adapter to Both, hides the progress bar and arms the three minute refresh timer;
                // an earlier finisher only sets its own count mode.
                if (oCalculateOrdinaryFilesTask.success && oCalculateExFilesTask.success) {
                    handler2.removeCallbacks(cancelTasksAfterWhile);
                    hSignupHandler.sendEmptyMessage(1);
                    vManageAllFilesCount();
                    vInsertDataSelection();
                    adapter.count = Enumeration.HandleDataCount.Both;
                    pbCalcProgressBar.setVisibility(View.GONE);
                    
                    resetChecking();
                } else {
                    adapter.count = Enumeration.HandleDataCount.SmartAppsFiles;
                }
                
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Calculate exported data count
     */
    private class CalculateExportedFilesCount extends AsyncTask<Void, Void, Void> {
        
        private boolean cancelTask;
        
        private boolean success;
        
        protected void onPreExecute() {
            super.onPreExecute();
            cancelTask = false;
            success = false;
        }
        
        private void cancel() {
            cancelTask = true;
            cancel(true);
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // Unlike the other two tasks, this one has no polling thread, so exported counts
            // appear on screen only through the other tasks' progress messages or at the final
            // merge.
            mExportedScanner.setCount();
            if (bLoadDataCountAndSize) {
                cancel();
            }
            
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (cancelTask)
                return;
            
            if (adapter != null) {
                success = true;
                
                if (oCalculateOrdinaryFilesTask.success && oCalculateSmartAppsFilesCount.success) {
                    handler2.removeCallbacks(cancelTasksAfterWhile);
                    hSignupHandler.sendEmptyMessage(1);
                    vManageAllFilesCount();
                    vInsertDataSelection();
                    adapter.count = Enumeration.HandleDataCount.Both;
                    pbCalcProgressBar.setVisibility(View.GONE);
                    resetChecking();
                } else {
                    adapter.count = Enumeration.HandleDataCount.ExportedFiles;
                }
                
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    //Allow the counts to be reloaded on the next refresh
    public final Runnable doneChecking = new Runnable() {
        
        @Override
        public void run() {
            // Sets the reload flag, so the next refreshCounts rebuilds the adapter and starts new
            // scans.
            bLoadDataCountAndSize = true;
        }
    };
    
    //----------------------------------------------------
    // Calculate media files count
    // Get a thread and update the UI every one second
    //----------------------------------------------------
    private class CalculateFilesCount extends AsyncTask<Void, Void, Void> {
        
        private boolean cancelTask;
        
        private boolean success;
        
        protected void onPreExecute() {
            super.onPreExecute();
            cancelTask = false;
            success = false;
            // onPreExecute runs on the main thread before the scans start. It resets every group
            // to expanded and shows the progress bar, which only the last task to finish hides
            // again.
            initGroupExpand();
            pbCalcProgressBar.setVisibility(View.VISIBLE);
        }
        
        private void cancel() {
            cancelTask = true;
            cancel(true);
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            // Start thread to notify the list about Data Selection view Change
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    while (getStatus() != AsyncTask.Status.FINISHED) {
                        SystemClock.sleep(1000);
                        publishProgress();
                    }
                }
            }).start();
            mContext.permissionsUtil = new PermissionsUtil(mContext);
            // Media is scanned only with storage permission. Without it the task still finishes
            // and sets success, using whatever counts the media scanner already holds, so the
            // three-way completion check still happens.
            if (mContext.permissionsUtil.checkPermissionWithOutRequest(STORAGE_PERMISSION.getPerName())) {
                mMediaScannerManager.calculateMediaInfo();
            }
            if (bLoadDataCountAndSize) {
                cancel();
            }
            
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            hSignupHandler.sendEmptyMessage(1);
            super.onProgressUpdate(values);
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            if (cancelTask)
                return;
            
            if (adapter != null) {
                success = true;
                // Same completion rule as in the other tasks: the ordinary-files mode is kept only
                // while either of the other scans is still running.
                if (oCalculateExFilesTask.success && oCalculateSmartAppsFilesCount.success) {
                    handler2.removeCallbacks(cancelTasksAfterWhile);
                    hSignupHandler.sendEmptyMessage(1);
                    vManageAllFilesCount();
                    vInsertDataSelection();
                    adapter.count = Enumeration.HandleDataCount.Both;
                    pbCalcProgressBar.setVisibility(View.GONE);
                    resetChecking();
                } else {
                    adapter.count = Enumeration.HandleDataCount.OrdinaryFiles;
                }
                
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    private void resetChecking() {
        // 180000 ms is three minutes. The earlier post is removed first so only one timer is
        // pending; when it fires, the next loadData or updateView rescans.
        handler.removeCallbacks(doneChecking);
        handler.postDelayed(doneChecking, 180000);
    }
    
    @SuppressLint("HandlerLeak")
    private Handler hSignupHandler = new Handler() {
        
        public void handleMessage(Message msg) {
            // The handler is bound to the looper of the thread that built the fragment. Every
            // message is dropped while the host activity reports bIsActive false.
            if (!mContext.bIsActive)
                return;
            
            // Message 0 is sent by finishAndStarBackup after a modify save. It clears the upload
            // store and the backup stop flag, then returns to the home tab, or opens the dashboard
            // in a new cleared task and finishes this host.
            if (msg.what == 0) {
                mContext.mDataStorage.openDBConnection();
                mContext.mDataStorage.cleanUploadStore();
                SharedPrefUtil.setBackupStop(mContext, false);
                
                if (mContext instanceof DashboardContainerActivity) {
                    ((DashboardContainerActivity) mContext).selectPage(DashboardTabName.HOME.ordinal());
                } else {
                    Intent sIntent = new Intent(mContext, DashboardContainerActivity.class);
                    sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(sIntent);
                    mContext.finish();
                }

                // This is the handler's own postDelayed, so the timeline service starts on the
                // same looper 500 ms after navigation has been requested.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BackupServiceUtil.startTimelineService(mContext);
                    }
                }, 500);
            }
            
            if (msg.what == 1) {
                // Message 1 redraws partial counts. Both progress updates and the final merge send
                // it.
                vManageAllFilesCount();
                adapter.notifyDataSetChanged();
            }
        }
    };
    
    /**
     * Set files count to be displayed in UI
     */
    private synchronized void vManageAllFilesCount() {
        // For each category the larger of the media scanner's and the exported scanner's value is
        // kept, for count and size separately. For example, media count 120 against exported 0
        // shows 120, while media size 0 against exported 5000 shows 5000. The loop length comes
        // from the media scanner, so the exported arrays must be at least that long.
        for (int i = 0; i < mMediaScannerManager.getArFileCount().length; i++) {
            
            if (mMediaScannerManager.getArFileCount()[i] > mExportedScanner.arFileCount[i]) {
                arFileCount[i] = mMediaScannerManager.getArFileCount()[i];
            } else {
                arFileCount[i] = mExportedScanner.arFileCount[i];
            }
            
            if (mMediaScannerManager.getArFileSize()[i] > mExportedScanner.arFileSize[i]) {
                arFileSize[i] = mMediaScannerManager.getArFileSize()[i];
            } else {
                arFileSize[i] = mExportedScanner.arFileSize[i];
            }
        }
        
        // Sub counts and sizes come only from the media scanner, which is the sole source for the
        // radio rows.
        adapter.setArSubFilesCount(mMediaScannerManager.getArSubFileCount());
        adapter.setArSubFilesSize(mMediaScannerManager.getArSubFileSize());
    }
    
    //----------------------------------------------------
    // Store and send the data selection summary
    //----------------------------------------------------
    private void vInsertDataSelection() {
        
        // Runs only when the SendDataSelection preference is true, with true as its default, and
        // only on a new thread. The summary uses arFileCount and arFileSize as they stand after
        // the final merge.
        if (mContext.mSharedPreferences.getPreferences("SendDataSelection", true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
				
                        // ----------------------------------------------------
                        // Prepare XML for DB
                        // ----------------------------------------------------
                        long SmartAppsSize = 0;
                        // Adds up getPackageSize over every smart app, whether selected or not.
                        // The total goes into the SmartApps element.
                        for (String packageName : alSmartApps.keySet()) {
                            SmartAppsSize = SmartAppsSize + alSmartApps.get(packageName).getPackageSize();
                        }
                        String sUserData = "<Selections>";
                        // Contacts, Messages, CallLog, Bookmarks and Calendars always carry Size
                        // "0", so only their counts are reported. Messages and CallLog are added
                        // only when the device has an IMEI code.
                        sUserData = sUserData + "<Contacts Size=\"0\" Count=" + "\"" + arFileCount[0] + "\" />";
                        if (bDeviceHasIMEICode) {
                            sUserData = sUserData + "<Messages Size=\"0\" Count=" + "\"" + arFileCount[2] + "\" />";
                            sUserData = sUserData + "<CallLog Size=\"0\" Count=" + "\"" + arFileCount[1] + "\" />";
                        }
                        sUserData = sUserData + "<Files  Size=\"" + String.valueOf(arFileSize[7]) + "\" Count=" + "\"" + String.valueOf(arFileCount[7]) + "\" />";
                        sUserData = sUserData + "<Musics Size=\"" + String.valueOf(arFileSize[6]) + "\" Count=" + "\"" + String.valueOf(arFileCount[6]) + "\" />";
                        sUserData = sUserData + "<Photos Size=\"" + String.valueOf(arFileSize[3]) + "\" Count=" + "\"" + String.valueOf(arFileCount[3]) + "\" />";
                        sUserData = sUserData + "<Videos Size=\"" + String.valueOf(arFileSize[4]) + "\" Count=" + "\"" + String.valueOf(arFileCount[4]) + "\" />";
                        sUserData = sUserData + "<SmartApps Size=\"" + String.valueOf(arFileSize[5]) + "\" Count=" + "\"" + String.valueOf(SmartAppsSize) + "\" />";
                        sUserData = sUserData + "<Bookmarks Size=\"0\" Count=" + "\"0\" />";
                        sUserData = sUserData + "<Calendars Size=\"0\" Count=" + "\"" + arFileCount[8] + "\" />";
                        sUserData = sUserData + "<ContactsEmails Count=" + "\"" + mExportedScanner.nContactEmailCount + "\" />";
                        sUserData = sUserData + "</Selections>";
                        
                        // The summary is written locally first and then sent with the main device
                        // id; the time zone is set on the shared UserManager just before the send.
                        // An exception at any step is caught and the thread ends without reporting
                        // it.
                        mContext.mDataStorage.vWriteUserDataSelection(sUserData);
                        oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
                        oUserManager.vInsertDataSelections(DeviceInfoUtil.getMainDeviceId(mContext), sUserData);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }
    
    //----------------------------------------------------
    // Save the flags
    //----------------------------------------------------
    private void vUpdateUserSettings() {
        // Runs on its own thread with a new UserManager. The checked apps database is uploaded
        // only when the utility reports the account activated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ---- Saving User Setting
                UserManager oUserManager = new UserManager(mContext);
                oUserManager.vSaveUserSettings();
                // ---- Uploading the checked apps store
                if (mContext.mUtility.bIsActivated()) {
                    mContext.mDataStorage.vUploadStoreToCloud("checkedapps", "checkedapps.db");
                }
            }
        }).start();
    }
    
    /**
     * Write Data Selection to data base and create backup point instance or start first backup according to if it's a registration flow or modify flow.
     */
    public void saveDataSelection() {
        // User didn't check any item
        if (!bValidateUserSelection()) {
            // Nothing is saved when no category, staged app, saved app or smart app is selected;
            // only the toast appears.
            ToastUtil.show(mContext, R.string.dataSelection_DataSelectionValidation);
        } else {
            // Check if user changed anything
            if (!bRegistrationDataSelection) {
                // In the modify flow an unchanged selection returns silently, with no toast and
                // nothing written. The change check also updates the stored baselines as it runs.
                if (!bHasAnythingChnagedInModification()) {
                    return;
                }
            }
            
            // Apps picked on the apps screen stay in hmCheckTemp until this point; copying them
            // into hmCheck and writing them makes them the saved set.
            if (DataSelectionAppsFrag.hmCheckTemp != null) {
                DataSelectionAppsFrag.hmCheck = new HashMap<>(DataSelectionAppsFrag.hmCheckTemp);
                mContext.mDataStorage.writeCheckedApps(DataSelectionAppsFrag.hmCheck);
            }
            
            // The smart app baseline is rebuilt from the current selection, so a later change
            // check compares against what has just been saved.
            InitialSmartAppsSelected = new HashMap<>();
            
            for (String packageName : alSmartApps.keySet()) {
                if (alSmartApps.get(packageName).getIsSelected()) {
                    InitialSmartAppsSelected.put(packageName, alSmartApps.get(packageName));
                }
            }
            
            // Saved before vSetDataSelction, so on the next load vGetIntialDataSelection can merge
            // this list back into alSmartApps.
            mContext.mDataStorage.vWriteSmartAppsSelectedList(InitialSmartAppsSelected);
            
            //Write the new data selection in the preferences
            vSetDataSelction();
            //Save Settings
            vUpdateUserSettings();
            //update the folder type scanner
            BackUpManager.setFolderTypeScanner(mContext);
            //reset Initial State
            bResetCheckedItem = true;
            
            // Registration path: it marks DataSelection and DataBaseRestored, resets the contacts
            // versions to an empty string, clears the upload store, opens the dashboard, starts
            // the first backup and finishes the host.
            if (bRegistrationDataSelection) {
                GSUtilities.vCreateDummyFile();
                mContext.mSharedPreferences.setPreferences("DataSelection", true);
                mContext.mSharedPreferences.setPreferences("DataBaseRestored", true);
                mContext.mDataStorage.openDBConnection();
                mContext.mDataStorage.vWriteContatcsVersions("");
                mContext.mDataStorage.cleanUploadStore();
                
                Intent oIntent = new Intent(mContext, DashboardContainerActivity.class);
                startActivity(oIntent);
                
                BackupServiceUtil.runFirstTimeBackup(mContext);
                
                mContext.finish();
            } else {
                // Stop the running backup before starting a new one
            	if(BackupServiceUtil.isBackupRunning(mContext)) {
		            // A running backup is stopped here; message 0, sent later by
		            // finishAndStarBackup, starts the timeline service again.
		            BackupServiceUtil.stopTimelineService(mContext);
	            }
                // Also runs in the background the vGetIntialDataSelection reread that
                // bResetCheckedItem has just enabled.
                finishAndStarBackup();
            }
            
            //Enable or disable instant backup
            setInstanceBackupEnable();
        }
    }
    
    //----------------------------------------------------
    // initiate _instance
    //----------------------------------------------------
    private void initInstance() {
        // Restores the static reference only when it is null, without replacing another instance
        // that has set it since.
        if (_instance == null) {
            _instance = this;
        }
    }
    
    //----------------------------------------------------
    // Enable instant backup if photos or videos are selected
    //----------------------------------------------------
    private void setInstanceBackupEnable() {
        // Reads the photo and video flags that vSetDataSelction has just written. If either is
        // true, EnableInstantBackup is stored true and the photo observer starts; otherwise the
        // flag is stored false and the observer is closed.
        InstantBackupManager oInstantBackupManager = new InstantBackupManager(mContext);
        boolean photoChecked = SharedPrefUtil.isBackupPhoto(mContext);
        boolean videoChecked = SharedPrefUtil.isBackupVideo(mContext);
        boolean isChecked = false;
        if (photoChecked || videoChecked){
            isChecked = true;
        }
        mContext.mSharedPreferences.setPreferences("EnableInstantBackup", isChecked);
        
        if (isChecked) {
            oInstantBackupManager.vInitiatePhotoesObserver(false);
        } else {
            oInstantBackupManager.closePhotoesObserver();
        }
    }
    
    //----------------------------------------------------
    // Validate first selection in form.
    //----------------------------------------------------
    public boolean bValidateUserSelection() {
        
        // Sources are checked in order and the method returns at the first hit: main categories
        // (only once the adapter exists), then apps staged in hmCheckTemp, otherwise saved checked
        // apps when the account is activated, and finally smart apps.
        Boolean bAtLeastOneItemChecked = false;
        
        // Check whether any main category is checked
        if (adapter != null) {
            for (int nCount = 0; nCount < arChecked.length; nCount++) {
                if (arChecked[nCount]) {
                    bAtLeastOneItemChecked = true;
                    break;
                }
            }
            if (bAtLeastOneItemChecked) {
                return bAtLeastOneItemChecked;
            }
        }
        
        // A non-null but empty hmCheckTemp skips the saved apps entirely and goes straight to the
        // smart apps check.
        if (DataSelectionAppsFrag.hmCheckTemp != null) {
            if (!DataSelectionAppsFrag.hmCheckTemp.isEmpty()) {
                bAtLeastOneItemChecked = true;
                return bAtLeastOneItemChecked;
            }
        } else if (mContext.bIsActivated) {
            // A saved app counts only if the directory DataRootPath plus its package name exists;
            // packages without that path are removed from the map returned by readCheckedApps
            // before the empty check.
            HashMap<String, String> hmCheck = mContext.mDataStorage.readCheckedApps();
            // The loop runs over a toArray snapshot of the keys, so removing entries from the map
            // while iterating does not throw ConcurrentModificationException.
            for (Object key : hmCheck.keySet().toArray()) {
                File packagePath = new File(DataRootPath + key);
                if (!packagePath.exists()) {
                    hmCheck.remove(key);
                }
            }
            
            if (!hmCheck.isEmpty()) {
                bAtLeastOneItemChecked = true;
                return bAtLeastOneItemChecked;
            }
        }
        
        for (String packageName : alSmartApps.keySet()) {
            if (alSmartApps.get(packageName).getIsSelected()) {
                bAtLeastOneItemChecked = true;
                break;
            }
        }
        
        return bAtLeastOneItemChecked;
    }
    
    /**
     * Check if Something has been modified in the data selection page and return true
     */
    public boolean bHasAnythingChnagedInModification() {
        boolean Change = false;
        
        // Main flags are compared only once both the baseline and the adapter exist; otherwise the
        // method goes straight to the app checks.
        if (alCheckBoxesInitialState != null && adapter != null) {
            // The copy keeps the saved baseline while vGetSelectedBackupDataType overwrites the
            // field with the current flags, and both branches put the baseline back. Example:
            // baseline [true, false, ...] against current [true, true, ...] differs at index 1, so
            // the method returns true.
            ArrayList<Boolean> alCheckBoxesStatesTMP = new ArrayList<>(alCheckBoxesInitialState);
            
            vGetSelectedBackupDataType();
            
            if (!alCheckBoxesStatesTMP.equals(alCheckBoxesInitialState)) {
                alCheckBoxesInitialState = alCheckBoxesStatesTMP;
                return true;
            } else {
                alCheckBoxesInitialState = alCheckBoxesStatesTMP;
                // bIsSubCategoryChanged returns true when the arrays are equal, so the negation
                // returns true when a radio choice differs from the stored one, for example {true,
                // false} against {false, true} at position 4.
                if (!bIsSubCategoryChanged(arSubChecked, arSubCheckedInitialState)) {
                    return true;
                }
            }
        }
        
        // A staged apps-screen set that differs from the saved set counts as a change. Otherwise
        // the currently selected smart apps are compared with InitialSmartAppsSelected, which
        // vGetIntialDataSelection must already have set.
        if (DataSelectionAppsFrag.hmCheckTemp != null && !DataSelectionAppsFrag.hmCheckTemp.equals(DataSelectionAppsFrag.hmCheck)) {
            Change = true;
        } else {
            HashMap<String, SmartApp> CheckedSmartApps = new HashMap<>();
            
            for (String packageName : alSmartApps.keySet()) {
                if (alSmartApps.get(packageName).getIsSelected())
                    CheckedSmartApps.put(packageName, alSmartApps.get(packageName));
            }
            
            // The size is compared first and the sorted package names second, so map order never
            // matters. Example: {a, b} against {b, c} has equal sizes, but the sorted lists
            // differ, so the baseline is replaced and true is returned.
            if (InitialSmartAppsSelected.size() != CheckedSmartApps.size()) {
                InitialSmartAppsSelected = CheckedSmartApps;
                Change = true;
            } else {
                // Copies are sorted so that neither map's key set is changed.
                List<String> IniteialList = new ArrayList<>(InitialSmartAppsSelected.keySet());
                List<String> CheckedList = new ArrayList<>(CheckedSmartApps.keySet());
                
                Collections.sort(IniteialList);
                Collections.sort(CheckedList);
                
                if (!IniteialList.equals(CheckedList)) {
                    InitialSmartAppsSelected = CheckedSmartApps;
                    Change = true;
                }
            }
        }
        
        return Change;
    }
    
    /**
     * Get the checked values to compare with the initial ones if we are in modify to know if something has been changed or not
     */
    private void vGetSelectedBackupDataType() {
        
        // The field is replaced with a new list rather than cleared, which leaves the caller's
        // copy of the old baseline intact for comparison.
        alCheckBoxesInitialState = new ArrayList<>();
        
        Boolean bIsChecked = false;
        
        for (int nCount = 0; nCount < arChecked.length; nCount++) {
            bIsChecked = arChecked[nCount];
            alCheckBoxesInitialState.add(bIsChecked);
        }
    }
    
    /**
     * Start new backup Point after saving the check point and changes in db
     */
    private void finishAndStarBackup() {
        // Rereads the just-saved selection into the arrays and baselines on a worker thread, then
        // sends message 0 so navigation and the service start happen on the handler's looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                vGetIntialDataSelection();
                hSignupHandler.sendEmptyMessage(0);
            }
        }).start();
    }
    
    // ----------------------------------------------------
    // Set checked values for all CheckBoxes.
    //----------------------------------------------------
    public void vSetDataSelction() {
        // Write to storage the main checkBoxes
        for (int index = 0; index < G9Constant.DATA_SELECTION_ORDER.length; index++) {
            // Writes with the same keys and loop bounds that vGetIntialDataSelection reads, so
            // both methods depend on the same constants and array shapes.
            mContext.mSharedPreferences.setPreferences(G9Constant.DATA_SELECTION_ORDER[index], arChecked[index]);
            
            // Write to storage the sub checkboxes
            for (int subIndex = 0; subIndex < G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index].length; subIndex++) {
                mContext.mSharedPreferences.setPreferences(G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[index][subIndex], arSubChecked[index][subIndex]);
            }
        }
    }
    
    // ----------------------------------------------------
    // Returns true when both sub category arrays are equal
    //----------------------------------------------------
    static boolean bIsSubCategoryChanged(boolean[][] first, boolean[][] second) {
        // Returns true when both are null, or when they have the same length and every row is
        // equal under Arrays.equals. It returns false when only one is null, the lengths differ or
        // any row differs. Example: {{true}, {true, false}} against {{true}, {false, true}} fails
        // on row 1.
        boolean Changed = true;
        
        if (first == null) {
            Changed = (second != null) ? false : true;
        } else if (second == null || first.length != second.length) {
            Changed = false;
        } else {
            for (int i = 0; i < first.length; i++)
                if (!Arrays.equals(first[i], second[i])) {
                    return Changed = false;
                }
            Changed = true;
        }
        
        return Changed;
    }
    
    /**
     * Method to check Master / Parent checkbox
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Toggles the category and mirrors it on the row's checkbox; the true returned below
        // consumes the tap, so the group does not expand or collapse.
        arChecked[groupPosition] = !arChecked[groupPosition];
        
        CheckBox cb = (CheckBox) v.findViewById(R.id.cbSelectionGeneric);
        cb.setChecked(arChecked[groupPosition]);
        
        // Enable / Disable sub views if the group is expanded
        if (parent.isGroupExpanded(groupPosition)) {
            try {
                // The child row is taken as the view directly below the group on screen: flat
                // position minus first visible position, plus one. Example: a group at flat
                // position 7 with 5 first visible gives child index 3. Any failure here, such as a
                // group whose sub array has one entry or an off-screen child, falls back to
                // notifyDataSetChanged.
                int childPos = parent.getPositionForView(v) - parent.getFirstVisiblePosition() + 1;
                View childView = parent.getChildAt(childPos);
                RadioButton mRadioButtonAll = (RadioButton) childView.findViewById(R.id.rbAll);
                RadioButton mRadioButtonCamera = (RadioButton) childView.findViewById(R.id.rbCamera);
                mRadioButtonAll.setCheckedImmediately(arSubChecked[groupPosition][0]);
                mRadioButtonCamera.setCheckedImmediately(arSubChecked[groupPosition][1]);
                mRadioButtonAll.setEnabled(arChecked[groupPosition]);
                mRadioButtonCamera.setEnabled(arChecked[groupPosition]);
            } catch (Exception e) {
                adapter.notifyDataSetChanged();
            }
        }
        
        // Select all or unselect all SmartApps
        if (groupPosition == 5) {
            // Position 5 is the smart apps group, so its checkbox selects or clears every app at
            // once.
            for (String packageName : alSmartApps.keySet()) {
                alSmartApps.get(packageName).setIsSelected(arChecked[groupPosition]);
            }
        }
        
        return true;
    }
    
    //----------------------------------------------------
    // Methods for single smartApps
    //----------------------------------------------------
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        
        CheckBox cb = (CheckBox) v.findViewById(R.id.cbSelectionGeneric);
        // Each child row's tag holds a package name from alSmartApps; a tag without a matching key
        // makes app null.
        String packageName = (String) v.getTag();
        
        SmartApp app = alSmartApps.get(packageName);
        app.setIsSelected(!app.getIsSelected());
        
        cb.setChecked(app.getIsSelected());
        alSmartApps.put(packageName, app);
        
        boolean SmartAppsChecked = false;
        
        for (String sPackageName : alSmartApps.keySet()) {
            if (alSmartApps.get(sPackageName).getIsSelected()) {
                SmartAppsChecked = true;
                break;
            }
        }
        
        // The group flag follows whether any app is still selected, so clearing the last app also
        // unchecks the group.
        arChecked[groupPosition] = SmartAppsChecked;
        adapter.notifyDataSetChanged();
        
        return true;
    }
    
    @Override
    public void onClick(View v) {
    }
    
    @Override
    public void onBackPressed() {
        // In registration, backing out still writes a selection and the DataSelection flag before
        // the default back handling runs.
        if (bRegistrationDataSelection) {
            HandleDataSelectionOnLogin();
        }
        super.onBackPressed();
    }
    
    /**
     * Handle what to do in case of pressing back in case we are in log in
     */
    private void HandleDataSelectionOnLogin() {
        // When nothing is selected, the defaults replace both arrays before they are written, so
        // the defaults are what gets stored.
        if (!bValidateUserSelection()) {
            arChecked = G9Constant.DATA_SELECTION_DEAFULT.clone();
            arSubChecked = new boolean[][]{{true}, {true}, {true}, {true, false}, {false, true}, {true}, {true}, {true}, {true}, {true}, {true}};
        }
        
        vSetDataSelction();
        mContext.mSharedPreferences.setPreferences("DataSelection", true);
        mContext.mSharedPreferences.setPreferences("DataBaseRestored", true);
        // The file and database work runs on CustomAsyncTask's background path. An exception there
        // is swallowed, and the preference flags set above stay set.
        new CustomAsyncTask() {
            @Override
            protected void doInBackground() {
                try {
                    GSUtilities.vCreateDummyFile();
                    mContext.mDataStorage.vWriteContatcsVersions("");
                    mContext.mDataStorage.openDBConnection();
                    mContext.mDataStorage.cleanUploadStore();
                    
                } catch (Exception e) {
                }
            }
        }.start();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onDestroy() {
        // Cancelling marks each task so that no late result touches the destroyed view; each
        // polling thread stops once its task reports FINISHED.
        if (oCalculateExFilesTask != null) {
            oCalculateExFilesTask.cancel();
        }
        if (oCalculateOrdinaryFilesTask != null) {
            oCalculateOrdinaryFilesTask.cancel();
        }
        if (oCalculateSmartAppsFilesCount != null) {
            oCalculateSmartAppsFilesCount.cancel();
        }
        
        // Cleared after the tasks are cancelled; initInstance sets it again if this fragment loads
        // data later.
        _instance = null;
        super.onDestroy();
    }
    
    @Override
    public void updateView(Bundle extra) {
        // Goes through the same path as loadData, so an update rebuilds the list only when the
        // reload flag or the forced refresh preference is set.
        handleOnResume();
    }
}
