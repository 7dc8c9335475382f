/*
 * Shows the user's backed-up apps so that they can pick which ones to delete.
 * LoadUserApplicationTask lists the apps folder on the server and keeps only the locally stored
 * app entries that the listing still contains. It then orders them by label, looks up local icons
 * and posts message 1 to hUpdateGUI, which builds the list. For packages with no local icon,
 * GetAppsIconTask asks RestoreFilesManager for expiry download links and posts message 4, which
 * rebuilds the adapter and keeps the scroll position. The selection lives in the static
 * hmCheckedApps, and the delete itself is passed to DeleteMyDataActivity's shared instance.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Adapter.AppsDataRestoreAdapter;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/**
 * Lint's HandlerLeak warning is suppressed for the anonymous hUpdateGUI handler, which holds this
 * activity until its queued messages are handled.
 */
@SuppressLint("HandlerLeak")
public class DeleteAppsActivity extends BaseChildTabActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private G9Utility oUtility;
    private G9Log oLog;
    private G9SharedPreferences oSharedPreferences;
    private DataStorage oDataStorage;
    private FileListingManager oFileListingManager;

    private TextView txtErroDescription;
    private ImageView ivErrorImage;
    private TextView txtHints;
    private String sStorageText;
    private Button btnDelete;
    private ListView listView;
    private Activity parentActivity;

    private CheckBox cbAll;
    boolean bCheck;
    boolean bIsAccessGiven;
    /**
     * Reset on the background thread at the start of each load and set true in onPostExecute only
     * for a Success listing. It decides whether the list is built or only the dialog is hidden.
     */
    private boolean bIsSuccessGetingData;
    /**
     * Package name mapped to a string list from DataStorage. The list's first element is the sort
     * label that getSortedList uses.
     */
    private HashMap<String, ArrayList<String>> hmMyApps;
    /**
     * Icons by package name, holding null for packages the PackageManager does not know. It is
     * static and nulled in onDestroy.
     */
    public static HashMap<String, Drawable> hmMyAppsImg;
    /**
     * Packages whose icon lookup failed. A non-empty map is what makes GetAppsIconTask fetch
     * remote icon links.
     */
    private HashMap<String, String> hmUnInstalledApp;
    /**
     * Packages that rows may select. getAppsIcon adds every key to it, whether or not the icon was
     * found.
     */
    private HashMap<String, Boolean> hmInstalledApp;
    /**
     * Package names in display order. List position i in onItemClick and onClick maps to keys[i],
     * so the adapter must use the same order.
     */
    private Object[] keys;
    /**
     * Server folder for app backups. It is used as the listing path and as the prefix of each
     * selected app's file path.
     */
    private final String APPSROOT = "3";
    /**
     * Server folder prefix for app icon files.
     */
    private final String ICONROOT = "4";
    /**
     * Selected packages mapped to the FileInfo that describes each one's backup folder. It is
     * static, so other classes can reach it while this activity lives.
     */
    public static HashMap<String, FileInfo> hmCheckedApps;
    private PackageManager pkgm;
    /**
     * Result of the last server listing. On failure the previous contents are kept.
     */
    private ArrayList<FileInfo> alTempRestoreList;
    private AppsDataRestoreAdapter adapter;
    private CustomProgressDialog pLoadingDialog;
    private GetAppsIconTask oAppsIconTask;
    private LoadUserApplicationTask oUserApplicationTask;
    /**
     * When true, the next onResume reloads once and clears the flag.
     */
    public static boolean bDeleteSuccessfully = false;
    /**
     * While true, onResume reloads only if no adapter exists yet.
     */
    public static boolean bPreventRefresh = false;
    private ArrayList<FileInfo> iconsList;
    private ArrayList<FileInfo> iconsListExp;
    /**
     * Icon file name (the package name) mapped to its expiry download link, filled by
     * GetAppsIconTask.
     */
    private HashMap<String, String> packageExp;

    private DeleteMyDataActivity _DeleteInstance = null;



    //>>====================IMPLEMENTATION PART STARTS HERE======================<<//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_file_apps);

        oUtility = new G9Utility(this);
        oSharedPreferences = new G9SharedPreferences(this);
        oDataStorage = new DataStorage(this);
        oFileListingManager = new FileListingManager(this);

        oLog = new G9Log();
        oLog.PrepareLogSession(getClass());

        //If there is mobile then set orientation for portrait only
        if(!oUtility.bIsTablet()){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Inside a tab host getParent() returns the host. Dialogs are created on the host, or on
        // this activity when it stands alone.
        parentActivity = getParent();
        if (parentActivity == null) {
            parentActivity = this;
        }

        // Read at creation, and again by vDeleteSelected while still null; vDeleteSelected and
        // vManageRestorePanel both go through this reference.
        _DeleteInstance = DeleteMyDataActivity._instance;
        pkgm = this.getPackageManager();
        hmInstalledApp = new HashMap<String, Boolean>();
        hmUnInstalledApp = new HashMap<String, String>();
        hmCheckedApps = new HashMap<String, FileInfo>();
        alTempRestoreList = new ArrayList<FileInfo>();
        iconsList = new ArrayList<FileInfo>();
        iconsListExp = new ArrayList<FileInfo>();

        // With this flag set and adapter still null, the first onResume starts exactly one load.
        bPreventRefresh = true;
        bDeleteSuccessfully = false;
        bCheck = true;

        // Binds the views now, because the cbAll call that follows and vManageRestorePanel in
        // onResume need them.
        vPrepareRestore();
        cbAll.setVisibility(View.VISIBLE);

    }//onCreate


    @Override
    protected void onResume() {
        super.onResume();
        // Without a stored user name there is no session, so the screen closes instead of loading.
        if (oSharedPreferences != null && !GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, ""))) {
            vManageRestorePanel();
            // The three branches reload after a successful delete, after a reset flag, or when
            // nothing has loaded yet. Otherwise the current list is kept.
            if (bDeleteSuccessfully) {
                bDeleteSuccessfully = false;
                vLoadUserApplication();
            } else if (!bPreventRefresh) {
                vLoadUserApplication();
            } else {
                if (adapter == null) {
                    vLoadUserApplication();
                }
            }

        } else {
            finish();
        }
    }//onResume


    /**
     * Only one load runs at a time. A running task is cancelled before a new one starts, so its
     * results never overwrite the newer load.
     */
    public void vLoadUserApplication() {
        if (oUserApplicationTask == null) {
            oUserApplicationTask = new LoadUserApplicationTask();
            oUserApplicationTask.execute();
        } else {
            oUserApplicationTask.cancel();
            oUserApplicationTask = new LoadUserApplicationTask();
            oUserApplicationTask.execute();
        }
    }

    /**
     * Same replace-and-restart pattern as vLoadUserApplication, here for the icon-link task.
     */
    private void checkAppsIcon() {
        if (oAppsIconTask == null) {
            oAppsIconTask = new GetAppsIconTask();
            oAppsIconTask.execute();
        } else {
            oAppsIconTask.cancel();
            oAppsIconTask = new GetAppsIconTask();
            oAppsIconTask.execute();
        }
    }


    /*
     * load User Backed up Applications from Server And make connection with HashMap.
     * And send message to adapter where you set data to Appllication RowView.
     */
    private class LoadUserApplicationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by cancel() or after a listing exception. The listing exception path leaves the task
         * uncancelled, so onPostExecute still runs and sees the flag.
         */
        private boolean canceled;

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // canceled is set from the dialog or after a listing exception; then only the
            // loading dialog is hidden.
            if (canceled) {
                vManageDialogeVisibility(false);
            } else {
                // The listing manager records why listing ended. Every case other than Success
                // leaves bIsSuccessGetingData false, which sends message 2 below.
                switch (oFileListingManager.enumListingFileError) {
                    case Success:
                        bIsSuccessGetingData = true;

                        // Orders the listed entries by app name, ignoring case.
                        alTempRestoreList = sort(alTempRestoreList);
                        break;

                    case NotConnected:
                        // Replaces the whole layout with a single error row. Message 1 later calls
                        // vPrepareRestore to restore the list layout.
                        setContentView(R.layout.restore_empty_file_row);
                        txtErroDescription = (TextView) DeleteAppsActivity.this.findViewById(R.id.tvFileName);
                        txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
                        txtErroDescription.setSingleLine(false);
                        ivErrorImage = (ImageView) findViewById(R.id.ivErrIcon);
                        oUtility.setImageBitmap(ivErrorImage, R.raw.no_connection, 145, 160);
                        break;

                    case PendingMigration:
                        setContentView(R.layout.restore_empty_file_row);
                        txtErroDescription = (TextView) findViewById(R.id.tvFileName);
                        txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
                        txtErroDescription.setSingleLine(false);
                        ivErrorImage = (ImageView) findViewById(R.id.ivErrIcon);
                        oUtility.setImageBitmap(ivErrorImage, R.raw.not_migration, 145, 160);
                        break;

                    case NotBackedUp:
                        setContentView(R.layout.restore_empty_file_row);
                        txtErroDescription = (TextView) findViewById(R.id.tvFileName);
                        txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
                        txtErroDescription.setSingleLine(false);
                        ivErrorImage = (ImageView) findViewById(R.id.ivErrIcon);
                        oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
                        // Clears the local store so that earlier app entries are not shown. The
                        // empty adapter stops onResume from reloading while bPreventRefresh is
                        // set.
                        oDataStorage.writeMyApps(new HashMap<String, ArrayList<String>>());
                        adapter = new AppsDataRestoreAdapter();
                        break;

                    case NotAuthorized:
                    case NotLatestDevice:
                        // Message 3 hides the dialog and ends the user session.
                        hUpdateGUI.sendEmptyMessage(3);
                        break;

                    default:
                        break;
                }//switch(oFileListingManager.enumListingFileError)

                if (!bIsSuccessGetingData) {
                    hUpdateGUI.sendEmptyMessage(2);
                } else {
                    // New maps per load, so selections and install states from an earlier load do
                    // not carry over.
                    hmCheckedApps = new HashMap<String, FileInfo>();
                    hmInstalledApp = new HashMap<String, Boolean>();
                    hmUnInstalledApp = new HashMap<String, String>();

                    hmMyApps = oDataStorage.readMyApps();

                    // Drops stored apps that the server listing no longer contains, and saves the
                    // filtered map.
                    hmMyApps = getVerifiedData(hmMyApps);//get verified Data

                    // After filtering nothing is left, so the same empty-backup screen as
                    // NotBackedUp is shown.
                    if (hmMyApps.size() == 0) { //No application available
                        setContentView(R.layout.restore_empty_file_row);
                        txtErroDescription = (TextView) DeleteAppsActivity.this.findViewById(R.id.tvFileName);
                        txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
                        txtErroDescription.setSingleLine(false);
                        ivErrorImage = (ImageView) DeleteAppsActivity.this.findViewById(R.id.ivErrIcon);
                        oUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
                        hUpdateGUI.sendEmptyMessage(2);
                        adapter = new AppsDataRestoreAdapter();
                    } else {
                        keys = getSortedList(hmMyApps, keys);

                        // Must run before message 1 is handled, because it fills hmInstalledApp
                        // and hmUnInstalledApp, which the adapter and GetAppsIconTask read.
                        hmMyAppsImg = getAppsIcon(keys);
                        // The message is queued and handled on the main thread after this method
                        // returns.
                        hUpdateGUI.sendEmptyMessage(1);
                        checkAppsIcon();
                    }
                }//else of if (!bIsSuccessGetingData)
            }//else if (canceled)
        }//onPostExecute

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            vManageDialogeVisibility(true);
        }//onPreExecute

        @Override
        protected Void doInBackground(Void... params) {
            // Each run starts as failed until onPostExecute sees a Success result.
            bIsSuccessGetingData = false;

            // Sets up a level listing of the apps folder, case-insensitive and without latest
            // versions. The null marker keeps a marker from an earlier listing from carrying over.
            oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
            oFileListingManager.sFilePath = APPSROOT;
            oFileListingManager.bGetLatestVersion = false;
            oFileListingManager.ignoreCaseSensitive = true;
            oFileListingManager.sNextMarker = null;

            try {//get List
                // On an exception the previous list is kept and the task marks itself canceled.
                alTempRestoreList = oFileListingManager.arrListFilesByLevel();
            } catch (Exception e) {
                oLog.Log("RestoreAppsDataActivity : getAppsFromServer : Exception = " + oUtility.getErrorMessage(getClass(), e));
                bIsSuccessGetingData = false;
                canceled = true;
            }

            return null;
        }

        /**
         * Sets the flag before AsyncTask.cancel(true). cancel(true) may interrupt the worker and
         * routes completion to onCancelled instead of onPostExecute.
         */
        public void cancel() {
            this.canceled = true;
            this.cancel(true);
        }

        /**
         * Orders package names by the first string in each one's list, ignoring case. For example,
         * {p1:[beta], p2:[Alpha]} gives [p2, p1]. Every list must hold at least one element, or
         * get(0) throws IndexOutOfBoundsException.
         */
        private Object[] getSortedList(HashMap<String, ArrayList<String>> hmMyApps, Object[] keys2) {
            ArrayList<String[]> newKey = new ArrayList<String[]>();
            Set<String> keyss = hmMyApps.keySet();
            for (String key : keyss) {
                ArrayList<String> list = hmMyApps.get(key);
                String[] arr = {key, list.get(0)};
                newKey.add(arr);
            }

            Collections.sort(newKey, new Comparator<String[]>() {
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
    }//class LoadUserApplicationTask


    /*
     * get Expired Link of Apps Icon files.
     * send message to adapter.
     */

    private class GetAppsIconTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by cancel(). It keeps onPostExecute from posting the refresh message.
         */
        private boolean canceled;
        private FileInfo ftest;
        private String path;

        public void cancel() {
            this.canceled = true;
            this.cancel(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Remote icons are needed only for packages that have no local icon. With none, the
            // task ends without a refresh.
            if (hmUnInstalledApp.size() > 0) {
                HashMap<String, String> expLinks = new HashMap<String, String>();
                // The lists are reused across runs, so they are emptied before being rebuilt.
                if (iconsListExp != null) {
                    iconsListExp.clear();
                    iconsList.clear();
                }

                Set<String> keys = hmUnInstalledApp.keySet();
                // Builds one FileInfo per package, pointing at its icon path. For package p1 the
                // path is ICONROOT + "/p1", and the base64 form of that path is also stored.
                for (String key : keys) {

                    ftest = new FileInfo();
                    path = ICONROOT + "/" + key;
                    ftest.setFilePath(path);
                    ftest.setFilePathBase64(GSUtilities.sEncBase64(path));
                    ftest.setFileName(key);
                    ftest.setPackageName("icon");
                    iconsList.add(ftest);

                }

                try {
                    // The manager gets the same entries twice, in alFileInfo and as the argument.
                    // Its result supplies the expiry link for each icon file.
                    RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(DeleteAppsActivity.this);
                    oRestoreFilesManager.alFileInfo.addAll(iconsList);
                    iconsListExp = oRestoreFilesManager.alGetExpiryDownloadLinks(iconsList);

                    for (FileInfo oInfo : iconsListExp) {
                        // Keyed by file name, which was set to the package name above, so the
                        // adapter can find the link by package.
                        expLinks.put(oInfo.getFileName(), oInfo.getExpiryLink());
                    }
                } catch (CustomExceptions exceptions) {
                    // On failure the refresh is suppressed. packageExp still receives whatever
                    // links were collected before the exception.
                    cancel();
                }
                packageExp = expLinks;

            } else {
                // An empty map keeps packageExp non-null for the adapter built in message 1.
                packageExp = new HashMap<String, String>();
                cancel();
            }

            return null;
        }//doInBackground


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Posts message 4 only if the task finished without being cancelled.
            if (!canceled) {
                hUpdateGUI.sendEmptyMessage(4);
            }
        }//onPostExecute
    }


    //send Various Message For Do Change UIStructure According to the UserReceive Message
    private Handler hUpdateGUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The codes are 1 for building the list, 2 for hiding the dialog after failure or an
            // empty result, 3 for logging out, and 4 for rebuilding once icon links arrive.
            switch (msg.what) {
                case 1: //set Items
                    // Restores the list layout, which an error case may have replaced, and rebinds
                    // every view before the adapter is attached.
                    vPrepareRestore();
                    adapter = new AppsDataRestoreAdapter(DeleteAppsActivity.this, hmMyApps, hmMyAppsImg, keys, hmCheckedApps, hmInstalledApp, hmUnInstalledApp, packageExp);
                    listView.setAdapter(adapter);
                    vManageDialogeVisibility(false);
                    vManageRestorePanel();
                    vManageSelectStorage();
                    bPreventRefresh = true;
                    break;

                case 2: //listing failed or no application available
                    vManageDialogeVisibility(false);
                    break;

                case 3: //Not Authorized or Not Latest Device
                    vManageDialogeVisibility(false);
                    // Passes true only when the listing ended with NotLatestDevice, and false for
                    // NotAuthorized.
                    oUtility.vLogoutUserSession((oFileListingManager.enumListingFileError == Enumeration.ListingFileError.NotLatestDevice) ? true : false);
                    break;

                case 4:
                    adapter.notifyDataSetChanged();
                    // Saves the first visible position and its row's pixel offset, for example
                    // position 5 at top -20.
                    int xPos = listView != null ? listView.getFirstVisiblePosition() : 0;
                    int i = 0;
                    if (listView != null && listView.getChildAt(0) != null) {
                        i = listView.getChildAt(0).getTop();
                    }

                    // A new adapter is built so that it receives the filled packageExp.
                    // setSelectionFromTop(5, -20) then puts the user back where they were.
                    adapter = new AppsDataRestoreAdapter(DeleteAppsActivity.this, hmMyApps, hmMyAppsImg, keys, hmCheckedApps, hmInstalledApp, hmUnInstalledApp, packageExp);
                    listView.setAdapter(adapter);
                    listView.setSelectionFromTop(xPos, i);
                    break;

                default:
                    break;
            }//switch(msg.what)
        }//handleMessage
    };//Handler hUpdateGUI


    /**
     * One progress dialog is reused across loads, and it is created on parentActivity. Cancelling
     * it stops the running load through onCancelAdd.
     */
    private void vManageDialogeVisibility(boolean bShowDialoge) {
        if (bShowDialoge) { //if is showing Dialoge for prevent user Operation
            if (pLoadingDialog == null) {
                pLoadingDialog = new CustomProgressDialog(parentActivity);
            }

            pLoadingDialog.setMessage(getString(R.string.dataSelection_RestartServiceWait));
            pLoadingDialog.setCancelable(true);
            pLoadingDialog.setCanceledOnTouchOutside(false);
            // Calls show() only when the dialog is not already showing, so repeated loads do not
            // show it twice.
            if (!pLoadingDialog.isShowing()) {
                pLoadingDialog.show();
            }
            pLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelAdd();
                }
            });
        } else { //when hide Dialoge for Perform User Operation
            if (pLoadingDialog != null) {
                pLoadingDialog.dismiss();
            }
        } //else of if
    }


    /*
     * Compare Server side One and previous local one
     * because maybe user can remove some application from his local device
     * then your server can send data which is as delete application.
     * so this is for better result. 
     */

    private HashMap<String, ArrayList<String>> getVerifiedData(HashMap<String, ArrayList<String>> hmMyApps) {
        // Keeps only the stored entries whose package name appears in the server listing, then
        // writes the result back. For example, stored {a, b, c} with a listing of a and c gives
        // {a, c}. Listed packages that are not stored are not added.
        HashMap<String, ArrayList<String>> hmTemp = new HashMap<String, ArrayList<String>>();

        for (FileInfo info : alTempRestoreList) {
            String PkgName = info.getPackageName();

            if (hmMyApps.get(PkgName) != null) {
                hmTemp.put(PkgName, hmMyApps.get(PkgName));
            }
        }

        hmMyApps = hmTemp;
        oDataStorage.writeMyApps(hmMyApps);
        return hmMyApps;
    }


    /**
     * Inflates the list layout and rebinds all views and listeners. Any code that uses listView,
     * cbAll or btnDelete after a layout swap needs this first.
     */
    public void vPrepareRestore() {

        setContentView(R.layout.restore_file_apps);

        txtHints = (TextView) findViewById(R.id.txtRestoreHints);
        listView = (ListView) findViewById(R.id.listRestore);
        btnDelete = (Button) findViewById(R.id.btnDelete);

        cbAll = (CheckBox) findViewById(R.id.cbAll_restore);
        cbAll.setVisibility(View.VISIBLE);
        cbAll.setOnClickListener(this);

        listView.setOnItemClickListener(this);

        btnDelete.setVisibility(View.VISIBLE);
        setTitle(getString(R.string.setting_DeleteBackedUpData));

        // Saved here and shown later by vManageSelectStorage.
        sStorageText = getString(R.string.restore_SelectStorageToDeleteApp);
    }


    /**
     * Called when the user cancels the loading dialog. It stops the load and hides the dialog.
     */
    private void onCancelAdd() {

        if (oUserApplicationTask != null) {
            oUserApplicationTask.cancel();
        }
        vManageDialogeVisibility(false);
    }

    /**
     * Reloads the list even when bPreventRefresh is set.
     */
    public void vTabToRefresh(View view) {
        cbAll.setVisibility(View.VISIBLE);
        vLoadUserApplication();
    }

    /**
     * Reads the shared instance again if it was null at creation. If it is still null, nothing is
     * deleted.
     */
    public void vDeleteSelected(View v) {
        if (_DeleteInstance == null) {
            _DeleteInstance = DeleteMyDataActivity._instance;
        }
        if (_DeleteInstance != null) {
            _DeleteInstance.vDeleteSelected(v);
        }
    }

    /**
     * pos indexes keys, so the adapter rows must follow keys' order. Rows whose package is missing
     * from hmInstalledApp ignore taps.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

        String pkgname = keys[pos].toString(); //get Selected restore package Name
        if (hmInstalledApp.get(pkgname) != null) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.cbSelectionGeneric);
            if (cb.isChecked()) {
                cb.setChecked(false);
                hmCheckedApps.remove(pkgname);
                // Unchecking any row clears select-all.
                cbAll.setChecked(false);
            } else {
                cb.setChecked(true);
                FileInfo fileInfo = getFileInfo(pkgname);
                hmCheckedApps.put(pkgname, fileInfo);
            }
            // For example, with 3 selectable packages and 2 checked, checking the third makes both
            // sizes 3, so select-all is checked.
            if (hmInstalledApp.size() == hmCheckedApps.size()) {
                cbAll.setChecked(true);
            }

            vManageRestorePanel();
        }
    }


    /*
     * Handle All View Click Here
     */
    @Override
    public void onClick(View v) {
        // Only the select-all box is handled. Row taps go through onItemClick.
        switch (v.getId()) {
            case R.id.cbAll_restore:
                if (cbAll.isChecked()) {
                    // Adds every package that is in hmInstalledApp. Row check boxes change only
                    // for row views that are currently attached.
                    for (int i = 0; i < keys.length; i++) {
                        String pkgname = keys[i].toString();
                        FileInfo fileInfo = getFileInfo(pkgname);
                        if (cbAll.isChecked()) {
                            if (hmInstalledApp.get(pkgname) != null) {
                                hmCheckedApps.put(pkgname, fileInfo);
                            }
                        }

                        // getChildAt(i) counts the attached row views from the first visible row.
                        // Rows not attached are left as they are.
                        if (listView.getChildAt(i) != null && listView.getChildAt(i).getVisibility() == View.VISIBLE) {
                            View rowView = listView.getChildAt(i);
                            Button btInstallApp = (Button) rowView.findViewById(R.id.btnCheckApp);
                            // Rows whose install button is visible keep their check box unchanged.
                            if (btInstallApp != null && btInstallApp.getVisibility() != View.VISIBLE) {
                                ((CheckBox) rowView.findViewById(R.id.cbSelectionGeneric)).setChecked(true);
                            }
                        }
                    }//for
                } else {
                    // Empties the selection and unchecks every attached row.
                    hmCheckedApps.clear();
                    for (int x = 0; x < keys.length; x++) {
                        View rowView = listView.getChildAt(x);
                        if (rowView != null) {
                            ((CheckBox) rowView.findViewById(R.id.cbSelectionGeneric)).setChecked(false);
                        }
                    }
                }//else of if (cbAll.isChecked())

                vManageRestorePanel();
                break;

            default:
                break;
        }//switch(v.getId())
    }


    /**
     * The button stays visible. It is enabled when this screen or DeleteMyDataActivity's shared
     * instance has at least one selection.
     */
    public void vManageRestorePanel() {

        btnDelete.setVisibility(View.VISIBLE);

        if (hmCheckedApps.size() <= 0 && (_DeleteInstance == null || _DeleteInstance.alSelected.size() <= 0)) {
            btnDelete.setEnabled(false);
            btnDelete.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));
        } else {
            btnDelete.setEnabled(true);
            btnDelete.setTextColor(mContext.getResources().getColor(R.color.ButtonText_color));
        }
    }

    /**
     * Shows the hint text saved by vPrepareRestore, and ignores any exception this throws.
     */
    public void vManageSelectStorage() {
        try {
            if (txtHints != null) {
                txtHints.setText(sStorageText);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Describes a selected app's backup folder. For package p1 the path is APPSROOT + "/p1", and
     * its base64 form is stored too. The app name comes from the PackageManager.
     */
    private FileInfo getFileInfo(String pkgName) {
        FileInfo file = new FileInfo();
        file.setAppName(GSUtilities.getAppNameFromPkgName(this.getPackageManager(), pkgName));
        file.setPackageName(pkgName);
        file.setFileName(pkgName);
        file.setIsFolder(true);
        file.setFilePath(APPSROOT + "/" + pkgName);
        file.setFilePathBase64(GSUtilities.sEncodeBase64(APPSROOT + "/" + pkgName));

        return file;
    }


    /**
     * Looks each package up in the PackageManager. A found package stores its icon. A missing
     * package stores a null icon and is marked "install" in hmUnInstalledApp. Every key is added
     * to hmInstalledApp either way.
     */
    public HashMap<String, Drawable> getAppsIcon(Object[] keys) {
        Drawable appIcon;
        HashMap<String, Drawable> appImg = new HashMap<String, Drawable>();
        for (Object pkgName : keys) {
            try {
                appIcon = pkgm.getApplicationIcon(pkgName.toString());
                appImg.put(pkgName.toString(), appIcon);
                hmInstalledApp.put(pkgName.toString(), true);
            } catch (PackageManager.NameNotFoundException e) {
                appImg.put(pkgName.toString(), null);
                hmUnInstalledApp.put(pkgName.toString(), "install");
                hmInstalledApp.put(pkgName.toString(), true);
            }
        }
        return appImg;
    }

    /**
     * Sorts the given list in place, ignoring case, and returns the same list. An entry with a
     * null app name makes compareToIgnoreCase throw NullPointerException.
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


    /**
     * Offers to open the store page for a package that is not installed. If starting the
     * market-scheme intent throws, the same intent is retried with the web store address.
     */
    public void showCheckingAppDialog(final String pkgName) {
        CustomDialog dialog = new CustomDialog(parentActivity);
        dialog.setTitle(R.string.app_not_installed);
        dialog.setMessage(R.string.app_not_installed_content);
        dialog.setPositiveButton(R.string.install_app, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    intent.setData(Uri.parse("market://details?id=" + pkgName));
                    startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));
                    startActivity(intent);
                }
            }

        });
        dialog.show();

    }

    /**
     * Lets other classes reach this screen's list view.
     */
    public AdapterView<?> getAdpterView() {
        return listView;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The static maps outlive the activity, so they are nulled here to release the selection and
     * icon drawables.
     */
    @Override
    protected void onDestroy() {
        hmCheckedApps = null;
        hmMyAppsImg = null;
        super.onDestroy();

    }
}//class DeleteAppsActivity
