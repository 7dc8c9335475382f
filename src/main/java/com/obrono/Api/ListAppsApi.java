/*
 * Lists one device's backed-up apps as a background task that can be cancelled, and hands them to
 * a callback sorted and filled in. For any device other than the main one, it first fetches that
 * device's apps database. It then lists the server entries for the device and keeps only those
 * found in the stored app map. Names, sizes and install state come from that map, and icon
 * download links are requested for apps that are not installed. The main device's stored map is
 * rewritten with the kept entries, or emptied when nothing is backed up. Unless cancelled, the
 * post-run hook reports success, a logout request or a failure code.
 */
package com.obrono.Api;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ListAppsApi extends CustomAsyncTask {

    public interface ListAppsApiCallBack {
        void onSuccessListApps(ArrayList<FileInfo> mAppsFilesList);

        void onFailureListApps(Enumeration.ListingFileError enumListingFileError);

        void onStartLoading();

        void onLogoutUserSession();
    }


    /**
     * Returns the started task so the caller can cancel it later.
     */
    public static ListAppsApi startInstance(Context context, String deviceId, ListAppsApiCallBack callBack) {
        ListAppsApi listAppsApi = ListAppsApi.newInstance(context)
                .setDeviceId(deviceId)
                .setCallBack(callBack);
        listAppsApi.start();
        return listAppsApi;
    }

    public static ListAppsApi newInstance(Context context) {
        return new ListAppsApi(context);
    }

    private Context mContext;
    private FileListingManager mFileListingManager;
    private DataStorage mDataStorage;
    private boolean mIsSuccess;
    private ArrayList<FileInfo> mAppsFilesList;
    private String mDeviceId;
    private ListAppsApiCallBack mCallBack;
    private boolean mIsMainDevice;
    private G9Log mLog;
    /**
     * Written by cancel and read in the background step and the post-run hook, hence volatile;
     * once set before the post-run hook, no callback after onStartLoading is made.
     */
    private volatile boolean mIsCanceled;

    public ListAppsApi(Context context) {
        mContext = context;
        mLog = new G9Log().prepareLogSession(getClass());
        mFileListingManager = new FileListingManager(mContext);
        mDataStorage = new DataStorage(mContext);
    }


    public ListAppsApi setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        // deviceId must not be null. This flag decides whether the apps database is downloaded
        // first and whether the stored app map is rewritten.
        mIsMainDevice = mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext));
        return this;
    }


    public ListAppsApi setCallBack(ListAppsApiCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    @Override
    protected void onPreExecute() {
        mCallBack.onStartLoading();
    }

    @Override
    protected void doInBackground() {
        if (!mIsMainDevice) {
            getAppsDatabase();
        }

        // A cancel during the database download skips the listing entirely; mIsSuccess stays
        // false, but onPostExecute reports nothing.
        if (!mIsCanceled) {
            mFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;

            mFileListingManager.sFilePath = "3";
            mFileListingManager.bGetLatestVersion = false;
            mFileListingManager.ignoreCaseSensitive = true;
            mFileListingManager.sNextMarker = null;
            mFileListingManager.mDeviceID = mDeviceId;

            try {
                mAppsFilesList = mFileListingManager.arListFiles(false);
            } catch (Exception e) {
                mLog.e("RestoreAppsFrag : getAppsFromServer : ", e);
                return;
            }

            mIsSuccess = mFileListingManager.enumListingFileError.isSuccess();

            // Clears the main device's stored app map when the server reports that nothing is
            // backed up.
            if (mFileListingManager.enumListingFileError.isNotBackedUp() && mIsMainDevice) {
                mDataStorage.writeMyApps(new HashMap<String, ArrayList<String>>());
            }

            if (mIsSuccess) {
                handleOnSuccess();
            }
        }
    }

    @Override
    public void cancel() {
        mIsCanceled = true;
    }

    @Override
    protected void onPostExecute() {
        if (!mIsCanceled) {
            if (mIsSuccess) {
                mCallBack.onSuccessListApps(mAppsFilesList);
            } else {
                if (mFileListingManager == null) {
                    mCallBack.onFailureListApps(Enumeration.ListingFileError.UserCancelled);
                } else {
                    switch (mFileListingManager.enumListingFileError) {
                        // These two errors end the user session instead of reaching
                        // onFailureListApps.
                        case NotAuthorized:
                        case NotLatestDevice:
                            mCallBack.onLogoutUserSession();
                            break;
                        default:
                            mCallBack.onFailureListApps(mFileListingManager.enumListingFileError);
                            break;
                    }
                }
            }
        }
    }

    private void getAppsDatabase() {
        try {
            // Deletes any local myapps file before asking for the device's myapps.db link; errors
            // are only printed and the listing still runs.
            File file = new File(mContext.getExternalFilesDir(null) + "/myapps");
            if (file.exists()) {
                file.delete();
            }
            mDataStorage.vGetAppsDatabaseLink(mDeviceId, "myapps.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleOnSuccess() {
        sortAppFilesList();
        verifiedAppData();

        // If verifiedAppData filters out every entry, the run becomes a NotBackedUp failure.
        if (mAppsFilesList.isEmpty()) {
            mIsSuccess = false;
            mFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotBackedUp;
            return;
        }

        try {
            // Runs after filtering, so icon links are only requested for apps that survived it.
            setIconUninstalledApps();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortAppFilesList() {
        // Sorts by app name, ignoring case, e.g. "apple" before "Banana"; the later filter walks
        // the sorted list, so it keeps this order.
        Collections.sort(mAppsFilesList, new Comparator<FileInfo>() {
            public int compare(FileInfo u1, FileInfo u2) {
                String str1 = u1.getAppName();
                String str2 = u2.getAppName();
                return str1.compareToIgnoreCase(str2);
            }
        });
    }

    private void verifiedAppData() {
        // Keyed by package name; each value holds the app name at index 0 and a size string at
        // index 1.
        HashMap<String, ArrayList<String>> myApps = mDataStorage.readUnCorruptedApps(mIsMainDevice);
        ArrayList<String> packagesAInstalled = AppsUtil.getPackagesAppsInstalled(mContext);
        HashMap<String, ArrayList<String>> hmNewApps = new HashMap<String, ArrayList<String>>();
        ArrayList<FileInfo> tempAppsFilesList = new ArrayList<FileInfo>();

        for (FileInfo fileInfo : mAppsFilesList) {
            ArrayList<String> list;
            String packageName = fileInfo.getPackageName();
            // Entries with no map entry are dropped. Example: the value ["Maps", "2048"] gives the
            // name Maps and a size of 2048, while an empty or null size string gives 0.
            if ((list = myApps.get(packageName)) != null) {
                fileInfo.setAppName(list.get(0));
                if (list.get(1) != null && !list.get(1).isEmpty()) {
                    fileInfo.setFileSize(Long.parseLong(list.get(1)));
                } else {
                    fileInfo.setFileSize(0L);
                }
                fileInfo.setIsAppInstalled(packagesAInstalled.contains(packageName));

                tempAppsFilesList.add(fileInfo);
                hmNewApps.put(packageName, myApps.get(packageName));
            }
        }

        // The map written back holds only packages that were also on the server, so entries
        // missing from the server leave the main device's stored map.
        mAppsFilesList = tempAppsFilesList;
        if (mIsMainDevice) {
            mDataStorage.writeMyApps(hmNewApps);
        }

    }

    private void setIconUninstalledApps() throws Exception {
        ArrayList<FileInfo> iconsList = new ArrayList<FileInfo>();
        for (FileInfo fileInfo : mAppsFilesList) {
            if (!fileInfo.isAppInstalled()) {
                // The clone, not the listed entry, is rewritten into an icon request.
                fileInfo = fileInfo.clone();
                // Example: package com.example.app becomes the path "4/com.example.app" with the
                // file name com.example.app, which is the key later used to look up its link.
                fileInfo.setFilePath("4/" + fileInfo.getPackageName());
                fileInfo.setFilePathBase64(GSUtilities.sEncBase64(fileInfo.getFilePath()));
                fileInfo.setFileName(fileInfo.getPackageName());
                fileInfo.setPackageName("icon");
                iconsList.add(fileInfo);
            }
        }

        try {
            RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext, mDeviceId);
            oRestoreFilesManager.alFileInfo.addAll(iconsList);
            // The returned entries are keyed by file name, which equals the original package name,
            // so each uninstalled app can find its link by package name.
            ArrayList<FileInfo> iconUrlList = oRestoreFilesManager.alGetExpiryDownloadLinks(iconsList);
            HashMap<String, String> hsIconUrlList = new HashMap<String, String>();
            if (hsIconUrlList != null) {
                for (FileInfo fileInfo : iconUrlList) {
                    hsIconUrlList.put(fileInfo.getFileName(), fileInfo.getExpiryLink());
                }

            }
            for (FileInfo fileInfo : mAppsFilesList) {
                if (!fileInfo.isAppInstalled()) {
                    // Apps with no returned link get a null thumbnail URL.
                    fileInfo.setThumbURL(hsIconUrlList.get(fileInfo.getPackageName()));
                }
            }
        } catch (CustomExceptions error) {
            // A CustomExceptions is only printed. Other exceptions reach handleOnSuccess, and in
            // both cases the list is still delivered without icons.
            error.printStackTrace();
        }
    }

}
