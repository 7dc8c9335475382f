/*
 * Lets the user pick one of their backed-up devices, then shows that device's backed-up apps so
 * installed ones can be selected and missing ones installed from the store. The shared
 * MyCloudFrag's mDeviceId picks the mode: when empty, the single ListView shows devices; otherwise
 * it shows apps. LoadUserApplicationTask lists the apps folder on the server and filters the
 * stored app map against that listing. It then sorts the packages by app name, sorts them into
 * installed and uninstalled, and posts to hUpdateGUI to build the adapter. GetAppsIconTask then
 * fetches icon download links for the uninstalled packages, and resume-time checks move packages
 * between the installed and uninstalled maps under the fragment's lock.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.AppsDataDeleteAdapter;
import com.obrono.Adapter.DeviceAdapter;
import com.obrono.AsyncTasks.CheckRootAccessAsyncTask;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.CheckingAppDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RootKeyDialog;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as both the device list and the app list, switching on _RestoreInstance.mDeviceId, and
 * handles row taps, button clicks and the root-access result.
 */
public class RestoreAppsFrag extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, CheckRootAccessAsyncTask.AccessGivenCallBack {
    /**
     * Selected packages mapped to the folder descriptor built by getFileInfo; only installed
     * packages are ever added, and onDestroy sets it to null.
     */
    public static HashMap<String, FileInfo> hmCheckedApps;
    /**
     * Package name to launcher icon, with a null value for packages not installed on this phone.
     */
    public static HashMap<String, Drawable> hmMyAppsImg;
    /**
     * When bPreventRefresh is false and a device is selected, the next resume reloads the app
     * list; showing a list sets it back to true. When bDeleteSuccessfully is set, the next resume
     * clears the selected device and returns to the device list.
     */
    public static boolean bPreventRefresh, bDeleteSuccessfully;
    /**
     * First path segment for listing the apps folder and for the paths built in getFileInfo.
     */
    public static final String APPSROOT = "3";
    /**
     * First path segment for the icon files whose download links GetAppsIconTask requests.
     */
    public static final String ICONROOT = "4";
    private ListView listView;
    /**
     * bIsSuccessGetingData is true only after a listing returned Success. bGetAppsDatabase asks
     * the next load to download the app database first; it is set for devices other than the main
     * one.
     */
    private boolean bIsSuccessGetingData, bGetAppsDatabase;
    /**
     * Server listing of the apps folder; getVerifiedData keeps only the stored entries whose
     * package appears here.
     */
    private ArrayList<FileInfo> alTempRestoreList;
    private FileListingManager oFileListingManager;
    private PackageManager PM;
    private TextView txtRestoreHints, txtErroDescription;
    private String sDeviceText;
    private String sStorageText;

    private BaseFragmentActivity mContext;

    /**
     * File name to expiring download link for the icons of uninstalled apps, filled by
     * GetAppsIconTask and handed to the adapter.
     */
    private HashMap<String, String> packageExp;

    private Button btnRestore;
    private CheckBox cbAll;
    private ImageButton btnRefresh;
    private View contentView, errorView;
    private RelativeLayout vParentView;
    /**
     * Package names in list order (sorted by app name), so in app mode a row position indexes
     * straight into this array.
     */
    private Object[] keys;
    private ArrayList<FileInfo> iconsList, iconsListExp;

    private AppsDataDeleteAdapter adapter;

    private DeviceAdapter oDeviceAdapter;
    private ArrayList<DeviceInfo> alDeviceList;
    /**
     * Package name to stored string values: index 0 is the app name used for sorting, and an index
     * 2 value of "true" removes the entry.
     */
    private HashMap<String, ArrayList<String>> hmMyApps;
    /**
     * Packages found installed; only the key set and its size matter, and the size is compared
     * with hmCheckedApps to drive the select-all box.
     */
    private HashMap<String, Boolean> hmInstalledApp;
    /**
     * Packages not installed, valued "install" until the store was opened for them, then "check"
     * so the next tap verifies the install.
     */
    private HashMap<String, String> hmUnInstalledApp;
    private LoadUserApplicationTask oUserApplicationTask;
    private GetAppsIconTask oAppsIconTask;
    private MaterialDialog mMaterialDialog;
    private G9Log oG9Log;
    /**
     * bCheck lets checkRoot ask for root access at most once per fragment instance.
     */
    private boolean bCheck, bIsAccessGiven;
    /**
     * Its mDeviceId being empty means device-list mode; it is set from onItemClick and cleared on
     * back or after a delete.
     */
    private MyCloudFrag _RestoreInstance;
    /**
     * Background thread reading the device list; a new load interrupts the previous one.
     */
    private Thread tThread;
    private ImageView ivErrorImage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = (BaseFragmentActivity) activity;
        oFileListingManager = new FileListingManager(mContext.getApplicationContext());
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        PM = mContext.getPackageManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stacks the content and error layouts in one RelativeLayout, so vPrepareRestore and
        // vPrepareErrorView only swap their visibility.
        vParentView = new RelativeLayout(mContext);
        contentView = inflater.inflate(R.layout.restore_file_apps, vParentView, false);
        errorView = inflater.inflate(R.layout.restore_empty_file_row, vParentView, false);
        vParentView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vParentView.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        txtRestoreHints = (TextView) contentView.findViewById(R.id.txtRestoreHints);
        listView = (ListView) contentView.findViewById(R.id.listRestore);
        btnRestore = (Button) contentView.findViewById(R.id.btnRestore);

        cbAll = (CheckBox) contentView.findViewById(R.id.cbAll_restore);

        btnRefresh = (ImageButton) contentView.findViewById(R.id.btnRefresh);
        mContext.mUtility.setImageBitmap(btnRefresh, R.raw.refresh_blue);

        cbAll.setVisibility(View.VISIBLE);
        cbAll.setOnClickListener(this);
        btnRestore.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        btnRestore.setVisibility(View.VISIBLE);

        ivErrorImage = ((ImageView) errorView.findViewById(R.id.ivErrIcon));
        txtErroDescription = ((TextView) errorView.findViewById(R.id.tvFileName));
        txtErroDescription.setSingleLine(false);
        // Tapping the error view retries the same way the refresh button does.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vTabToRefresh();
            }
        });
        // Starts with the content layout visible and the error layout hidden.
        vPrepareRestore();
        return vParentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets the per-creation state before the first onResume can use it.
        handleOnCreate();
    }

    private void handleOnCreate() {
        sStorageText = getString(R.string.restore_SelectStorageToRestoreApp);
        sDeviceText = getString(R.string.dataSelection_RestoreGuideMessage);

        alDeviceList = new ArrayList<DeviceInfo>();
        hmInstalledApp = new HashMap<String, Boolean>();
        hmUnInstalledApp = new HashMap<String, String>();
        hmCheckedApps = new HashMap<String, FileInfo>();
        alTempRestoreList = new ArrayList<FileInfo>();
        iconsList = new ArrayList<FileInfo>();
        iconsListExp = new ArrayList<FileInfo>();

        // An empty array, not null, so select-all loops zero times before any apps are loaded.
        keys = new Object[0];
        bPreventRefresh = true;
        bDeleteSuccessfully = false;
        bCheck = true;

        bGetAppsDatabase = false;
        // The phone-data tab's fragment, whose device id and level stack this tab shares.
        _RestoreInstance = (MyCloudFrag) mContext.getSupportFragmentManager().findFragmentByTag(RestoreTabsFrag.RESTORE_ORDINARY_TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        startTrack(getResources().getString(R.string.Analytics_Restore_root));
        handleOnResume();
    }

    /**
     * Runs only when isCurrentFragment(4) holds. With no device selected, it loads devices unless
     * some are already loaded. After a delete, it resets the shared device and level state and
     * goes back to devices. When bPreventRefresh is false, it reloads apps. Otherwise an existing
     * adapter keeps its data, with scroll, select-all and install state refreshed. Without an
     * adapter, it checks root and loads apps.
     */
    private void handleOnResume() {
        if (mContext.isCurrentFragment(4)) {
            if (!mContext.mUtility.isLoggedInUser(false)) {
                UserUtil.logout(mContext);
            } else {
                vManageRestorePanel();
                if (GSUtilities.isNullOrEmpty(_RestoreInstance.mDeviceId)) {
                    if (alDeviceList.isEmpty()) {
                        vLoadUserDevices();
                    }
                } else if (bDeleteSuccessfully) {
                    bDeleteSuccessfully = false;
                    _RestoreInstance.mDeviceId = "";
                    _RestoreInstance.mCurrentLevelId = "";
                    _RestoreInstance.mLevelIdsList.clear();
                    _RestoreInstance.mLevelIdsList.add("");
                    vLoadUserDevices();
                } else if (!bPreventRefresh) {
                    vLoadUserApplication();
                } else {
                    if (adapter != null) {
                        vManageTabHeaderVisibility(true);
                        // Saves the first visible row and its pixel offset, then reapplies them so
                        // the user stays at the same place.
                        int xPos = listView.getFirstVisiblePosition();
                        int yPos = 0;
                        if (listView.getChildAt(0) != null) {
                            yPos = listView.getChildAt(0).getTop();
                        }
                        listView.setSelectionFromTop(xPos, yPos);

                        // Select-all is checked only when every installed app is selected and
                        // there is at least one, so 3 installed and 3 checked gives true, while 0
                        // and 0 gives false.
                        if (hmCheckedApps != null && hmInstalledApp.size() == hmCheckedApps.size() && hmInstalledApp.size() > 0) {
                            cbAll.setChecked(true);
                        } else if (hmCheckedApps != null) {
                            cbAll.setChecked(false);
                        }
                        vCheckingUninstalledApps();
                    } else {
                        checkRoot();
                        vLoadUserApplication();
                    }
                }
            }
        }
    }

    /**
     * The bCheck guard means later resumes skip the root query.
     */
    private void checkRoot() {
        if (bCheck) {
            bCheck = false;
            CheckRootKeyUtil.getInstance(mContext).isAccessGiven(false, this);
        }
    }

    @Override
    public void onFinishCheckRoot(boolean isAccessGiven) {
        // Without root access, a dialog reports it; the flag is stored either way.
        bIsAccessGiven = isAccessGiven;
        if (!bIsAccessGiven) {
            RootKeyDialog.newInstance(mContext).setRootKey(Enumeration.CheckRootKey.NoRootAccess2).build().show();
        }
    }

    /**
     * Cancelling only raises the old task's flag, so when the old task finishes it just hides the
     * dialog and leaves the new task's results alone.
     */
    public void vLoadUserApplication() {
        cbAll.setVisibility(View.VISIBLE);
        if (oUserApplicationTask != null) {
            oUserApplicationTask.cancel();
            oUserApplicationTask = null;
        }
        oUserApplicationTask = new LoadUserApplicationTask();
        oUserApplicationTask.start();
    }

    private void vLoadUserDevices() {
        vLoadUserDevices(false);
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then reads the stored device list on a new
     * thread and posts message 5. With force_update, it authenticates again first; any failure
     * there is ignored, so the stored list is still read.
     */
    private void vLoadUserDevices(final boolean force_update) {
        vManageDialogVisibility(true, false);
        if (tThread != null) {
            tThread.interrupt();
            tThread = null;
        }
        tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (force_update) {
                        new UserManager(mContext).authenticateUser(true);
                    }
                } catch (Exception e) {
                }
                alDeviceList = mContext.mDataStorage.arReadDeviceInfoList();
                hUpdateGUI.sendEmptyMessage(5);
            }
        });
        tThread.start();
    }

    private void vManageTabHeaderVisibility(boolean bShow) {
        // Passes the header visibility to the first RestoreTabsFrag found among the activity's
        // fragments.
        List<Fragment> list = mContext.getSupportFragmentManager().getFragments();
        for (Fragment fragment : list) {
            if (fragment != null && fragment instanceof RestoreTabsFrag) {
                ((RestoreTabsFrag) fragment).vManageTabHeaderVisibility(bShow);
                break;
            }
        }
    }

    private void resetObjects() {
        // Replaces the maps with new instances rather than clearing them, so any adapter still
        // holding the old maps keeps its old contents.
        hmInstalledApp = new HashMap<String, Boolean>();
        hmUnInstalledApp = new HashMap<String, String>();
        hmCheckedApps = new HashMap<String, FileInfo>();
        alTempRestoreList = new ArrayList<FileInfo>();
        iconsList = new ArrayList<FileInfo>();
        iconsListExp = new ArrayList<FileInfo>();
    }

    /**
     * doInBackground lists the device's apps folder, and onPostExecute turns the result into
     * either an error view or the sorted app list posted as message 1.
     */
    private class LoadUserApplicationTask extends CustomAsyncTask {
        /**
         * Set only by cancel; checked before listing and again in onPostExecute.
         */
        private boolean canceled;

        @Override
        protected void onPreExecute() {
            // The dialog is cancelable here, and cancelling it calls onCancelAdd, which cancels
            // this task.
            vManageDialogVisibility(true, true);
            if (cbAll != null) {
                cbAll.setChecked(false);
            }
        }

        @Override
        protected void doInBackground() {
            // For a device other than the main one, the app database is downloaded first so
            // readMyAppsFromExternal has data.
            if (bGetAppsDatabase) {
                vGetAppsDatabase();
            }
            bIsSuccessGetingData = false;
            if (!canceled) {
                // List the backed-up apps folder of the selected device
                oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
                oFileListingManager.sFilePath = APPSROOT;
                oFileListingManager.bGetLatestVersion = false;
                oFileListingManager.ignoreCaseSensitive = true;
                // Cleared so the listing does not carry over an earlier marker.
                oFileListingManager.sNextMarker = null;
                oFileListingManager.mDeviceID = _RestoreInstance.mDeviceId;
                try {
                    // A failure is logged and the task marks itself cancelled, so onPostExecute
                    // only hides the dialog.
                    alTempRestoreList = oFileListingManager.arListFiles(false);
                } catch (Exception e) {
                    oG9Log.Log("RestoreAppsFrag : getAppsFromServer : Exception = " + mContext.mUtility.getErrorMessage(getClass(), e));
                    bIsSuccessGetingData = false;
                    cancel();
                }
            }
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        protected void onPostExecute() {
            if (canceled) {
                vManageDialogVisibility(false, true);
            } else {
                // Success marks the data as usable; the other handled errors show a message and
                // image in the error view. NotAuthorized and NotLatestDevice log the user out
                // through message 3. Any other value leaves bIsSuccessGetingData false, so the
                // maps are reset and message 2 hides the dialog.
                switch (oFileListingManager.enumListingFileError) {
                    case Success:
                        bIsSuccessGetingData = true;
                        alTempRestoreList = sort(alTempRestoreList);
                        break;
                    case NotConnected:
                        vPrepareErrorView();
                        txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
                        mContext.mUtility.setImageBitmap(ivErrorImage, R.raw.no_connection, 145, 160);
                        break;
                    case PendingMigration:
                        vPrepareErrorView();
                        txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
                        mContext.mUtility.setImageBitmap(ivErrorImage, R.raw.not_migration, 145, 160);
                        break;
                    case NotBackedUp:
                        vPrepareErrorView();
                        txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
                        mContext.mUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
                        // For the main device, the locally stored app map is replaced with an
                        // empty one, because nothing is backed up.
                        if (_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
                            mContext.mDataStorage.writeMyApps(new HashMap<String, ArrayList<String>>());
                        }
                        break;
                    case NotAuthorized:
                    case NotLatestDevice:
                        hUpdateGUI.sendEmptyMessage(3);
                        break;
                }
                if (!bIsSuccessGetingData) {
                    resetObjects();
                    hUpdateGUI.sendEmptyMessage(2);
                } else {
                    // New maps for each successful load, so getAppsIcon starts from empty
                    // installed and uninstalled sets.
                    hmCheckedApps = new HashMap<String, FileInfo>();
                    hmInstalledApp = new HashMap<String, Boolean>();
                    hmUnInstalledApp = new HashMap<String, String>();
                    // The main device's app map comes from local storage; any other device's comes
                    // from the external copy downloaded by vGetAppsDatabase.
                    if (_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
                        hmMyApps = mContext.mDataStorage.readMyApps();
                    } else {
                        hmMyApps = mContext.mDataStorage.readMyAppsFromExternal();
                    }
                    // First keeps only the packages the server listed, then drops the entries
                    // flagged in index 2; an empty result is shown as not backed up.
                    hmMyApps = getVerifiedData(hmMyApps);
                    hmMyApps = getUnCorruptedApps(hmMyApps);
                    if (hmMyApps.size() == 0) {
                        vPrepareErrorView();
                        txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
                        mContext.mUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
                        hUpdateGUI.sendEmptyMessage(2);
                    } else {
                        // Sorts the keys before getAppsIcon, which fills the installed and
                        // uninstalled maps the adapter needs. checkAppsIcon then requests icon
                        // links for the uninstalled packages.
                        keys = getSortedList(hmMyApps, keys);
                        hmMyAppsImg = getAppsIcon(keys);
                        hUpdateGUI.sendEmptyMessage(1);
                        checkAppsIcon();
                    }
                }
            }
        }

        /**
         * Pairs each package with its app name (list index 0, so every list must be non-empty),
         * sorts the pairs by name ignoring case, and returns only the package names. For example,
         * {"a.b": ["Zoo"], "c.d": ["apple"]} gives ["c.d", "a.b"].
         */
        private Object[] getSortedList(HashMap<String, ArrayList<String>> hmMyApps, Object[] keys) {
            ArrayList<String[]> newKey = new ArrayList<String[]>();
            Set<String> keyss = hmMyApps.keySet();
            for (Iterator<String> iterator = keyss.iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                ArrayList<String> list = hmMyApps.get(key);
                String[] arr = {key, list.get(0)};
                newKey.add(arr);
            }
            Collections.sort(newKey, new Comparator<String[]>() {
                @Override
                public int compare(String[] o1, String[] o2) {
                    return o1[1].compareToIgnoreCase(o2[1]);
                }
            });
            Object[] os = new Object[newKey.size()];
            for (int i = 0; i < newKey.size(); i++) {
                os[i] = newKey.get(i)[0];
            }
            return os;
        }
    }

    // Applies the results of the background tasks to the UI
    private Handler hUpdateGUI = new Handler() {
        // Message codes: 1 shows the app list, 2 only hides the progress dialog, 3 logs out, 4
        // keeps the scroll position after the icon links arrive, and 5 shows the device list.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    vPrepareRestore();
                    // The adapter receives the fragment's map instances themselves, so later
                    // changes followed by notifyDataSetChanged show up in the rows.
                    adapter = new AppsDataDeleteAdapter(mContext, hmMyApps, hmMyAppsImg, keys, hmCheckedApps, hmInstalledApp, hmUnInstalledApp, packageExp);
                    listView.setAdapter(adapter);
                    vManageTabHeaderVisibility(true);
                    vManageDialogVisibility(false, true);
                    vManageRestorePanel();
                    vManageSelectStorage();
                    bPreventRefresh = true;
                    break;
                case 2:
                    vManageTabHeaderVisibility(true);
                    vManageDialogVisibility(false, true);
                    break;
                case 3:
                    vManageDialogVisibility(false, true);
                    UserUtil.logout(mContext);
                    break;
                case 4:    //Apps Icon
                    // Reads the current first visible row and offset and applies them again, so
                    // the list keeps its place.
                    int xPos = 0, yPos = 0;
                    if (listView != null) {
                        xPos = listView.getFirstVisiblePosition();
                    }
                    if (listView != null && listView.getChildAt(0) != null) {
                        yPos = listView.getChildAt(0).getTop();
                    }
                    listView.setSelectionFromTop(xPos, yPos);
                    vManageTabHeaderVisibility(true);
                    break;
                case 5:
                    vPrepareRestore();
                    // In device mode there is nothing to select, so select-all is hidden along
                    // with the tab header.
                    cbAll.setVisibility(View.GONE);
                    oDeviceAdapter = new DeviceAdapter(mContext, alDeviceList);
                    listView.setAdapter(oDeviceAdapter);
                    vManageTabHeaderVisibility(false);
                    vManageDialogVisibility(false, true);
                    vManageRestorePanel();
                    vManageSelectStorage();
                    bPreventRefresh = true;
                    break;
            }
        }
    };

    /**
     * Deletes the local myapps file, then fetches the selected device's database. The request flag
     * is cleared only on success, so a failed fetch is retried on the next load.
     */
    private void vGetAppsDatabase() {
        try {
            File file = new File(mContext.getExternalFilesDir(null) + "/myapps");
            if (file.exists()) {
                file.delete();
            }
            boolean success = mContext.mDataStorage.vGetAppsDatabaseLink(_RestoreInstance.mDeviceId, "myapps.db");
            if (success) {
                bGetAppsDatabase = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the stored entries whose package appears in the server listing. For example,
     * stored {a, b, c} with listed {b, c, d} gives {b, c}. For the main device, the filtered map
     * is also written back to storage.
     */
    private HashMap<String, ArrayList<String>> getVerifiedData(HashMap<String, ArrayList<String>> hmMyApps) {
        HashMap<String, ArrayList<String>> hmTemp = new HashMap<String, ArrayList<String>>();
        for (FileInfo info : alTempRestoreList) {
            String PkgName = info.getPackageName();
            if (hmMyApps.get(PkgName) != null) {
                hmTemp.put(PkgName, hmMyApps.get(PkgName));
            }
        }
        hmMyApps = hmTemp;
        if (_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
            mContext.mDataStorage.writeMyApps(hmMyApps);
        }
        return hmMyApps;
    }

    /**
     * Removes every entry whose value at index 2 is "true". It loops over a copy of the key set,
     * so removing entries during the loop is allowed; the same map is changed and returned.
     */
    private HashMap<String, ArrayList<String>> getUnCorruptedApps(HashMap<String, ArrayList<String>> hmMyApps) {
        Object[] keys = hmMyApps.keySet().toArray();
        for (Object pkgName : keys) {
            if (hmMyApps.get(pkgName).get(2).equals("true")) {
                hmMyApps.remove(pkgName);
            }
        }
        return hmMyApps;
    }

    /**
     * Hiding dismisses the dialog if one exists. Showing creates the progress dialog once, shows
     * it if hidden, and sets whether the user may cancel it; cancelling stops the app-loading
     * task.
     */
    private void vManageDialogVisibility(boolean isShowDialog, boolean isCancalable) {
        if (!isShowDialog && mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        } else if (isShowDialog) {
            if (mMaterialDialog == null) {
                mMaterialDialog = MaterialDialog.getProgressDialog(mContext);
            }
            if (!mMaterialDialog.isShowing()) {
                mMaterialDialog.show();
            }
            // The dialog itself is built once its fragment is added; until then it keeps the
            // progress dialog's own settings (not cancelable).
            if (mMaterialDialog.getDialog() == null) return;
            mMaterialDialog.getDialog().setCancelable(isCancalable);
            mMaterialDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelAdd();
                }
            });
        }
    }

    /**
     * Shows the list layout and hides the error layout.
     */
    private void vPrepareRestore() {
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the error layout in place of the list.
     */
    private void vPrepareErrorView() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void onCancelAdd() {
        // Only the app-loading task is cancelled; a running device-list thread is not affected.
        if (oUserApplicationTask != null) oUserApplicationTask.cancel();
    }

    private void vRestoreSelected() {

    }

    /**
     * With no device selected, it reloads devices after authenticating again. Otherwise it reloads
     * apps, and for a device other than the main one it downloads the app database again first.
     */
    private void vTabToRefresh() {
        if (GSUtilities.isNullOrEmpty(_RestoreInstance.mDeviceId)) {
            vLoadUserDevices(true);
        } else {
            if (!_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
                bGetAppsDatabase = true;
            }
            vLoadUserApplication();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // In device mode, the tapped device becomes the selected one and its apps are loaded.
        if (GSUtilities.isNullOrEmpty(_RestoreInstance.mDeviceId)) {
            _RestoreInstance.mDeviceId = alDeviceList.get(pos).getDeviceID();
            if (!_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
                bGetAppsDatabase = true;
            }
            vLoadUserApplication();
        } else {
            // In app mode, only installed apps can be toggled; taps on uninstalled rows do
            // nothing. Unchecking always clears select-all, and checking the last installed app
            // sets it.
            final String pkgname = keys[pos].toString();
            if (hmInstalledApp.get(pkgname) != null) {
                final CheckBox cb = (CheckBox) view.findViewById(R.id.cbSelectionGeneric);
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    hmCheckedApps.remove(pkgname);
                    cbAll.setChecked(false);
                } else {
                    cb.setChecked(true);
                    FileInfo fileInfo = getFileInfo(pkgname);
                    hmCheckedApps.put(pkgname, fileInfo);
                }
                if (hmInstalledApp.size() == hmCheckedApps.size()) {
                    cbAll.setChecked(true);
                }
                vManageRestorePanel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        FileInfo fileInfo;
        switch (v.getId()) {
            case R.id.btnRefresh:
                vTabToRefresh();
                break;
            case R.id.cbAll_restore:
                // Select-all fills hmCheckedApps with every installed package, or empties it. Only
                // the row views currently attached to the list have their checkboxes changed, and
                // only rows whose install button is hidden are ticked.
                if (keys == null) {
                    vManageRestorePanel();
                    break;
                }
                if (cbAll.isChecked()) {
                    for (int i = 0; i < keys.length; i++) {
                        String pkgname = keys[i].toString();
                        fileInfo = getFileInfo(pkgname);
                        if (cbAll.isChecked()) {
                            if (hmInstalledApp.get(pkgname) != null) {
                                hmCheckedApps.put(pkgname, fileInfo);
                            }
                        }
                        if (listView.getChildAt(i) != null && listView.getChildAt(i).getVisibility() == View.VISIBLE) {
                            View rowView = listView.getChildAt(i);
                            Button btInstallApp = (Button) rowView.findViewById(R.id.btnCheckApp);
                            if (btInstallApp != null && btInstallApp.getVisibility() != View.VISIBLE) {
                                CheckBox cb = (CheckBox) rowView.findViewById(R.id.cbSelectionGeneric);
                                cb.setChecked(true);
                            }
                        }
                    }
                } else {
                    hmCheckedApps.clear();
                    for (int x = 0; x < keys.length; x++) {
                        View rowView = listView.getChildAt(x);
                        if (rowView != null) {
                            CheckBox cb = (CheckBox) rowView.findViewById(R.id.cbSelectionGeneric);
                            cb.setChecked(false);
                        }
                    }
                }
                vManageRestorePanel();
                break;
            case R.id.btnRestore:
                vRestoreSelected();
                break;
        }
    }

    /**
     * Called with a row's install button, whose R.id.btnCheckApp tag holds the package name. With
     * state "check", it asks the package manager: if found, the app moves to installed; if not, a
     * dialog is shown. With no state or "install", it opens the store page, falling back to the
     * web URL if the market link fails to launch, and then switches the row to "check".
     */
    public synchronized void vInstallOrCheckApp(View v) {
        Button checkApp = (Button)v;
        String pkgName = (String)v.getTag(R.id.btnCheckApp);
        String tag = hmUnInstalledApp.get(pkgName);
        if (tag != null && !tag.equals("install")) {
            try {
                Drawable appIcon = PM.getApplicationIcon(pkgName);
                hmMyAppsImg.put(pkgName, appIcon);
                hmInstalledApp.put(pkgName, true);
                hmUnInstalledApp.remove(pkgName);
                cbAll.setChecked(false);
                adapter.notifyDataSetChanged();
            } catch (PackageManager.NameNotFoundException e) {
                showCheckingAppDialog(pkgName);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                intent.setData(Uri.parse("market://details?id=" + pkgName));
                startActivity(intent);
            } catch (Exception e) {
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));
                startActivity(intent);
            }
            hmUnInstalledApp.put(pkgName, "check");
            checkApp.setText(getString(R.string.check_app));
        }
    }

    /**
     * On a new thread, under the fragment's lock, moves apps that are now installed out of the
     * uninstalled map, then runs vCheckingInstalledApps to catch removed ones. UI updates go
     * through runOnUiThread. Icon links are requested again after the lock is released.
     */
    private synchronized void vCheckingUninstalledApps() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (RestoreAppsFrag.this) {
                if (hmUnInstalledApp.size() > 0) {
                    // Iterates over a copy of the keys because entries are removed inside the
                    // loop.
                    ArrayList<String> keys = new ArrayList<String>(hmUnInstalledApp.keySet());
                    for (final String key : keys) {
                        try {
                            Drawable appIcon = PM.getApplicationIcon(key);
                            hmMyAppsImg.put(key, appIcon);
                            hmInstalledApp.put(key, true);
                            hmUnInstalledApp.remove(key);
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cbAll.setChecked(false);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }
                if (hmInstalledApp.size() > 0) {
                    vCheckingInstalledApps();
                }
                }
                checkAppsIcon();
            }
        };
        new Thread(run).start();
    }

    /**
     * Cancels any running icon task so only the newest one posts message 4.
     */
    private void checkAppsIcon() {
        if (oAppsIconTask != null) {
            oAppsIconTask.cancel();
        }
        oAppsIconTask = new GetAppsIconTask();
        oAppsIconTask.setHandler(hUpdateGUI);
        oAppsIconTask.start();
    }

    /**
     * Any app in the installed set that the package manager no longer finds is marked "install"
     * with a null icon. On the UI thread, it is dropped from the selection and select-all is
     * recomputed.
     */
    private synchronized void vCheckingInstalledApps() {
        if (hmInstalledApp.size() > 0) {
            ArrayList<String> keys = new ArrayList<String>(hmInstalledApp.keySet());
            for (final String key : keys) {
                try {
                    PM.getApplicationIcon(key);
                } catch (PackageManager.NameNotFoundException e) {
                    hmMyAppsImg.put(key, null);
                    hmInstalledApp.remove(key);
                    hmUnInstalledApp.put(key, "install");
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hmCheckedApps.remove(key);
                            vManageRestorePanel();
                            if (hmCheckedApps != null && hmInstalledApp.size() == hmCheckedApps.size() && hmInstalledApp.size() > 0) {
                                cbAll.setChecked(true);
                            } else if (hmCheckedApps != null) {
                                cbAll.setChecked(false);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Always shows the restore button.
     */
    public void vManageRestorePanel() {
        btnRestore.setVisibility(View.VISIBLE);
    }

    /**
     * The hint asks the user to pick a device while none is selected, otherwise to pick storage.
     */
    public void vManageSelectStorage() {
        try {
            if (txtRestoreHints != null) {
                if (_RestoreInstance.mDeviceId.equals("")) {
                    txtRestoreHints.setText(sDeviceText);
                } else {
                    txtRestoreHints.setText(sStorageText);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the folder descriptor for a backed-up app, with its path under APPSROOT; for "com.x"
     * the path is "3/com.x", and the Base64 form of that path is stored alongside.
     */
    private FileInfo getFileInfo(String pkgName) {
        FileInfo file = new FileInfo();
        file.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgName));
        file.setPackageName(pkgName);
        file.setFileName(pkgName);
        file.setIsFolder(true);
        file.setFilePath(APPSROOT + "/" + pkgName);
        file.setFilePathBase64(GSUtilities.sEncodeBase64(APPSROOT + "/" + pkgName));
        return file;
    }

    /**
     * Each key whose icon can be loaded is recorded as installed; otherwise it gets a null icon
     * and the "install" state. The installed and uninstalled maps are not cleared here, so callers
     * start from new ones.
     */
    public synchronized HashMap<String, Drawable> getAppsIcon(Object[] keys) {
        HashMap<String, Drawable> appImg = new HashMap<String, Drawable>();
        for (Object pkgName : keys) {
            try {
                Drawable appIcon = PM.getApplicationIcon(pkgName.toString());
                appImg.put(pkgName.toString(), appIcon);
                hmInstalledApp.put(pkgName.toString(), true);
            } catch (PackageManager.NameNotFoundException e) {
                appImg.put(pkgName.toString(), null);
                hmUnInstalledApp.put(pkgName.toString(), "install");
            }
        }
        return appImg;
    }

    /**
     * Sorts the list in place by app name, ignoring case, and returns the same list.
     */
    public ArrayList<FileInfo> sort(ArrayList<FileInfo> list) {
        Collections.sort(list, new Comparator<FileInfo>() {
            public int compare(FileInfo obj1, FileInfo obj2) {
                String sAppName1 = obj1.getAppName();
                String sAppName2 = obj2.getAppName();
                return sAppName1.compareToIgnoreCase(sAppName2);
            }
        });
        return list;
    }

    public void showCheckingAppDialog(String pkgName) {
        CheckingAppDialog.newInstance(mContext).build().show();
    }

    /**
     * Always clears the selection. When the sliding menu is closed, in app mode it stops the icon
     * task and clears the shared device and level state to go back to devices. In device mode it
     * allows a refresh on the next resume and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        hmCheckedApps = new HashMap<String, FileInfo>();
        if (!GSUtilities.bIsSlidingMenuOpened(mContext)) {
            if (!_RestoreInstance.mDeviceId.equals("")) {
                if (oAppsIconTask != null) {
                    oAppsIconTask.cancel();
                }
                _RestoreInstance.mDeviceId = "";
                _RestoreInstance.mCurrentLevelId = "";
                _RestoreInstance.mLevelIdsList.clear();
                _RestoreInstance.mLevelIdsList.add("");
                vLoadUserDevices();
            } else {
                bPreventRefresh = false;
                mContext.finish();
            }
        }
    }

    public AdapterView<?> getAdpterView() {
        return listView;
    }

    /**
     * For each uninstalled package, builds an icon entry under ICONROOT and asks
     * RestoreFilesManager for expiring download links. It stores them by file name in packageExp
     * and posts message 4 unless cancelled. With no uninstalled apps, it leaves an empty map and
     * cancels, so no message is sent.
     */
    private class GetAppsIconTask extends CustomAsyncTask {
        private FileInfo ftest;
        private String path;

        @Override
        protected void doInBackground() {
            if (hmUnInstalledApp.size() > 0) {
                packageExp = new HashMap<String, String>();
                if (iconsListExp != null) {
                    iconsListExp.clear();
                    iconsList.clear();
                }
                // Reads the uninstalled set under the fragment's lock, because the resume-time
                // checks change it from another thread.
                synchronized (RestoreAppsFrag.this) {
                Set<String> keys = hmUnInstalledApp.keySet();
                for (String key : keys) {
                    ftest = new FileInfo();
                    path = ICONROOT + "/" + key;
                    ftest.setFilePath(path);
                    ftest.setFilePathBase64(GSUtilities.sEncBase64(path));
                    ftest.setFileName(key);
                    ftest.setPackageName("icon");
                    iconsList.add(ftest);
                }
                }
                try {
                    RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext.getApplicationContext(), _RestoreInstance.mDeviceId);
                    oRestoreFilesManager.alFileInfo.addAll(iconsList);
                    iconsListExp = oRestoreFilesManager.alGetExpiryDownloadLinks(iconsList);
                    for (FileInfo oInfo : iconsListExp) {
                        packageExp.put(oInfo.getFileName(), oInfo.getExpiryLink());
                    }
                } catch (CustomExceptions exceptions) {
                    // A download-link failure cancels the task, so message 4 is not sent.
                    cancel();
                }
            } else {
                packageExp = new HashMap<String, String>();
                cancel();
            }
        }

        @Override
        protected void onPostExecute() {
            if (!isCanceled()) {
                hUpdateGUI.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The static maps are set to null; code that reads them later must allow for null.
        hmCheckedApps = null;
        hmMyAppsImg = null;
        super.onDestroy();
    }

    @Override
    public void updateView(Bundle extra) {
        handleOnResume();
    }

}
