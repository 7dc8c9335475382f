/*
 * Loads one level of a device's file listing, or the device list when no level is given, on a
 * background task and reports the outcome through a ListFilesApiCallBack. A caller sets the
 * session with the chained setters; then onPreExecute signals loading, doInBackground picks the
 * retrieve or refresh path from browseType, and onPostExecute maps the FileListingManager's
 * enumListingFileError to a callback. Retrieve serves a level from the shared
 * MyCloudFrag.mCachedList when it holds that level; otherwise it lists from the manager, as
 * refresh always does. Both paths drop files pending deletion and sort by date. Fresh listings are
 * written back to the cache, while cached photo paths start a RefreshSilentlyApi that reports
 * through the same callback.
 */
package com.obrono.Api;

import android.content.Context;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.BackupService;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ListFilesApi extends CustomAsyncTask {

    /**
     * Static, so the XML parsing retry count is shared by every instance and survives from one
     * task to the next; only a Success or NotBackedUp outcome resets it.
     */
    private static int retryCount;
    private Context mContext;
    private UserManager mUserManager;
    private FileListingManager mFileListingManager;
    private ArrayList<FileInfo> mTempList;
    private ArrayList<DeviceInfo> mDevicesList;
    private DataStorage mDataStorage;
    private G9SharedPreferences mSharedPreferences;
    /**
     * Files pending deletion, keyed by device id; read once in the constructor, so deletions
     * recorded later are not seen by this instance.
     */
    private HashMap<String, ArrayList<FileInfo>> mMultipleDeviceDeleteList;
    private RefreshSilentlyApi mRefreshSilentlyApi;
    private ListFilesApiCallBack mCallBack;
    /**
     * Must be set before the task runs, because doInBackground switches on it to choose retrieve
     * or refresh.
     */
    private Enumeration.BrowseRequestType browseType;
    private boolean resetCache;
    public String mLevelID;
    private String mDeviceId;
    private boolean mIsRootPath;
    /**
     * Set only when retrieve found the level in the cache; onPostExecute then starts a silent
     * refresh instead of writing the list back to the cache.
     */
    private boolean fromCache;
    private boolean isIOS;

    public ListFilesApi(Context context) {
        this.mContext = context;
        mUserManager = new UserManager(mContext);
        mFileListingManager = new FileListingManager(mContext);
        mDataStorage = new DataStorage(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mMultipleDeviceDeleteList = mDataStorage.vReadMulipleDeviceDeleteCacheFile();
        mDataStorage.openDBConnection();
    }

    /* Init Session Parameters */
    public ListFilesApi setIsIOSDevice(boolean isIOS) {
        this.isIOS = isIOS;
        return this;
    }

    /* Reload the cache from file on retrieve, write it back to file on refresh */
    public ListFilesApi isResetCache(boolean resetCache) {
        this.resetCache = resetCache;
        return this;
    }

    public ListFilesApi setBrowseType(Enumeration.BrowseRequestType browseType) {
        this.browseType = browseType;
        return this;
    }

    public ListFilesApi setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
        return this;
    }

    public ListFilesApi setLevelId(String levelId) {
        this.mLevelID = levelId;
        // A null or empty level means the root, so setLevelId("") makes onPostExecute report the
        // device list instead of files.
        this.mIsRootPath = GSUtilities.isNullOrEmpty(mLevelID);
        return this;
    }

    public ListFilesApi setCallBack(ListFilesApiCallBack callBack) {
        this.mCallBack = callBack;
        return this;
    }

    /**
     * Returns the session fields to their defaults and reopens the database connection, so the
     * same instance can be configured again.
     */
    private void resetParameters() {
        mTempList = new ArrayList<>();
        resetCache = false;
        browseType = null;
        mDeviceId = "";
        mLevelID = "";
        mIsRootPath = false;
        mCallBack = null;
        mDataStorage.openDBConnection();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The callback must be set before start, since it is called here without a null check.
        mCallBack.onStartLoading();
    }

    @Override
    protected void doInBackground() {
        try {
            switch (browseType) {
                case RETRIVE:
                    doInBackgroundRetrieve();
                    break;

                case Refresh:
                    doInBackgroundRefresh();
                    // Refresh does not read the cache; resetCache only makes it persist the shared
                    // map for this device after listing.
                    if (resetCache) {
                        mDataStorage.vWriteCacheFile(MyCloudFrag.mCachedList, mDeviceId);
                    }
                    break;
            }
        } catch (CustomExceptions customExceptions) {
            // On a listing exception that was not caused by cancellation, retrieve at the root
            // still succeeds when devices are known. For example, two devices at the root gives
            // Success; any non-root level or an empty device list gives NotConnected.
            if (!isCanceled()) {
                switch (browseType) {
                    case RETRIVE:
                        mDevicesList = DeviceInfoUtil.getDevicesList(mContext);
                        mFileListingManager.enumListingFileError = (mDevicesList.isEmpty() || !mIsRootPath) ? Enumeration.ListingFileError.NotConnected
                                : Enumeration.ListingFileError.Success;
                        break;

                    case Refresh:
                        mFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotConnected;
                        break;
                }
            }
        }
    }

    /**
     * Without a device id this re-authenticates and reloads the devices; otherwise it always asks
     * the manager for the level, ignoring the cache.
     */
    private void doInBackgroundRefresh() throws CustomExceptions {
        if (GSUtilities.isNullOrEmpty(mDeviceId)) {
            mUserManager.authenticateUser(true);
            mFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
            mDevicesList = DeviceInfoUtil.getDevicesList(mContext);
        } else {
            mFileListingManager.mDeviceID = mDeviceId;
            mFileListingManager.sFilePath = mLevelID;
            mFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
            mFileListingManager.bGetLatestVersion = false;
            mFileListingManager.sNextMarker = null;
            // On iOS a second flag tells the manager whether the level is a photo path.
            if (isIOS) {
                mTempList = mFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID), MatcherUtil.isPhotoPath(mLevelID) && isIOS);
            } else {
                mTempList = mFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID));
            }

            // A canceled task keeps no list; onPostExecute returns early on cancellation, so the
            // null is never read.
            if (isCanceled()) {
                mTempList = null;
            } else {
                if (mFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success) {
                    mTempList = alFilterDeleteditems(mTempList);
                }
                Collections.sort(mTempList, FileInfo.DATE_ORDER);
            }
        }
    }

    //this method will retrieve the list of files and folders from the cache or the server and store it in an arraylist
    private void doInBackgroundRetrieve() throws CustomExceptions {

        // An empty device id means the root, where only the device list is needed.
        if (GSUtilities.isNullOrEmpty(mDeviceId)) {
            mUserManager.authenticateUser();
            mFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
            mDevicesList = DeviceInfoUtil.getDevicesList(mContext);
        } else {
            if (!isCanceled()) {

                //Reload the cache from file.
                if (resetCache) {
                    // Replaces the whole shared cache with the copy stored on file for this
                    // device.
                    MyCloudFrag.mCachedList = mDataStorage.vReadCacheFile(mDeviceId);
                }

                boolean isBackupRunning = BackupService.isServiceRunning();
                // One-shot flag: when set, and the level is not a photo path, the device is the
                // main device and no backup runs, every non-photo cache entry is dropped. The file
                // is rewritten if anything was removed, and the flag is cleared.
                boolean bRemoveCache = mSharedPreferences.getPreferences("DeleteCachedFileExceptPhoto", false);

                boolean bSameDevice = DeviceInfoUtil.getMainDeviceId(mContext).equals(mDeviceId);
                boolean isPhotoPath = MatcherUtil.isPhotoPath(mLevelID);

                if (bRemoveCache && !isPhotoPath && bSameDevice && !isBackupRunning) {

                    boolean bNeedUpdate = false;
                    // Iterates over a copy of the keys so entries can be removed from the map
                    // during the loop.
                    ArrayList<String> arKeys = new ArrayList<String>(MyCloudFrag.mCachedList.keySet());

                    for (String sKey : arKeys) {
                        if (!MatcherUtil.isPhotoPath(sKey)) {
                            MyCloudFrag.mCachedList.remove(sKey);
                            bNeedUpdate = true;
                        }
                    }
                    if (bNeedUpdate) {
                        mDataStorage.vWriteCacheFile(MyCloudFrag.mCachedList, mDeviceId);
                    }
                    mSharedPreferences.setPreferences("DeleteCachedFileExceptPhoto", false);
                }

                // A cache hit is copied so the filtering and sorting below leave the cached list
                // itself untouched.
                if (MyCloudFrag.mCachedList.containsKey(mLevelID)) {
                    mTempList = new ArrayList<>(getFromCache(mLevelID));
                    mFileListingManager.enumListingFileError = Enumeration.ListingFileError.Success;
                    fromCache = true;
                } else {
                    mFileListingManager.mDeviceID = mDeviceId;
                    mFileListingManager.sFilePath = mLevelID;
                    mFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
                    mFileListingManager.bGetLatestVersion = false;
                    mFileListingManager.sNextMarker = null;
                    if (isIOS) {
                        mTempList = mFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID), MatcherUtil.isPhotoPath(mLevelID) && isIOS);
                    } else {
                        mTempList = mFileListingManager.arListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID));
                    }

                    if (isCanceled()) {
                        mTempList = null;
                        return;
                    }
                }

                // Cached entries are filtered again, so files marked for deletion after caching
                // are still hidden.
                if (mFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success) {
                    mTempList = alFilterDeleteditems(mTempList);
                }
                Collections.sort(mTempList, FileInfo.DATE_ORDER);
            }
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (isCanceled()) {
            return;
        }
        try {
            // Success and NotBackedUp show results; PendingMigration and NotConnected report
            // failure; NotAuthorized and NotLatestDevice end the session; an XML parsing error
            // asks the caller to refresh.
            switch (mFileListingManager.enumListingFileError) {
                case Success:
                case NotBackedUp:
                    retryCount = 0;
                    if (mIsRootPath) {
                        mCallBack.onSuccessListDevices(mDevicesList);
                    } else {
                        // The callback gets its own copy, separate from the list stored in the
                        // cache.
                        mCallBack.onSuccessListFiles(new ArrayList<>(mTempList));
                        // Cached results are shown at once; for photo paths a silent refresh then
                        // fetches the server state, and non-photo cached levels are not refreshed.
                        if (fromCache) {
                            //start refresh silently task
                            if (MatcherUtil.isPhotoPath(mLevelID)) {
                                startRefreshSilentlyTask();
                            }
                            mTempList = null;
                        } else {
                            // A listing fetched from the server is stored under its level as a
                            // separate copy, and the whole map is persisted for this device.
                            ArrayList<FileInfo> tempList = new ArrayList<>(mTempList);
                            setInCache(mLevelID, tempList);
                            mDataStorage.vWriteCacheFile(MyCloudFrag.mCachedList, mDeviceId);
                        }
                    }
                    break;

                case PendingMigration:
                case NotConnected:
                    if (mIsRootPath) {
                        mCallBack.onFailureListDevices();
                    } else {
                        mCallBack.onFailureListFiles(mFileListingManager.enumListingFileError);
                    }
                    break;

                case NotAuthorized:
                case NotLatestDevice:
                    mCallBack.onLogoutUserSession();
                    break;

                case XMLParsingError:
                    // retryCount is reset to 0 after a successful listing. Until then refreshFiles is
                    // requested only at counts 1 and 2.
                    retryCount++;
                    if (retryCount < 3) {
                        mCallBack.refreshFiles();
                    }
                    break;
            }
        } catch (Exception e) {
            // A result that could not be handled is reported as a failure, so the caller leaves
            // its loading state.
            if (mIsRootPath) {
                mCallBack.onFailureListDevices();
            } else {
                mCallBack.onFailureListFiles(Enumeration.ListingFileError.NotConnected);
            }
            return;
        } finally {
            // Runs after every outcome, including the early return from the catch.
            mTempList = null;
        }

    }

    /**
     * Returns the cached list itself, not a copy, so callers copy it before changing it.
     */
    private ArrayList<FileInfo> getFromCache(String sLevelID) {
        return MyCloudFrag.mCachedList.get(sLevelID);
    }

    private void setInCache(String sLevelID, ArrayList<FileInfo> lstFiles) {
        MyCloudFrag.mCachedList.put(sLevelID, lstFiles);
    }

    /**
     * A file is dropped when the local deleted-files list holds the key deviceId|base64 path with
     * leading slash@last modified, or when the multi-device list matches. For example, device
     * "d1", path "/abc" and modified "100" give the key "d1|/abc@100". If anything throws, the
     * unfiltered input is returned.
     */
    private ArrayList<FileInfo> alFilterDeleteditems(ArrayList<FileInfo> alServerlist) {

        ArrayList<FileInfo> alResult = new ArrayList<FileInfo>();
        try {
            ArrayList<String> alDeleteFiles = mDataStorage.alGetDeletedFiles();

            for (FileInfo ofileInfo : alServerlist) {

                if (alDeleteFiles.contains(mDeviceId + "|" + ofileInfo.getFilePathBase64WithFirstSlash() + "@" + ofileInfo.getLastDateModified())
                        || bfileExistsOnMultipleDeviceDelete(ofileInfo.getFilePath() + "@" + ofileInfo.getLastDateModified())) {
                    Log.d("cloudGallery", "File exists on pending delete  ... skip it ");
                } else {
                    alResult.add(ofileInfo);
                }
            }
        } catch (Exception e) {
            alResult = alServerlist;
        }
        return alResult;
    }

    /**
     * Only entries stored under the current device id count, compared case-insensitively as
     * path@last modified; a null map or an unknown device gives false.
     */
    private boolean bfileExistsOnMultipleDeviceDelete(String sFile) {
        boolean bIsExist = false;

        if (mMultipleDeviceDeleteList != null) {

            if (mMultipleDeviceDeleteList.containsKey(mDeviceId)) {

                ArrayList<FileInfo> alDeviceInfo = mMultipleDeviceDeleteList.get(mDeviceId);

                for (FileInfo ofileInfo : alDeviceInfo) {
                    String sFileAndVersion = ofileInfo.getFilePath() + "@" + ofileInfo.getLastDateModified();

                    if (sFileAndVersion.equalsIgnoreCase(sFile)) {
                        bIsExist = true;
                        break;
                    }
                }
            }
        }
        return bIsExist;
    }

    //Call RefreshSilently
    private void startRefreshSilentlyTask() {
        mRefreshSilentlyApi = new RefreshSilentlyApi(mContext)
                .setDeviceId(mDeviceId)
                .setLevelId(mLevelID)
                .setIsIOSDevice(isIOS)
                .setCallBack(mCallBack);
        mRefreshSilentlyApi.start();
    }

    @Override
    public void cancel() {
        super.cancel();
        if (mRefreshSilentlyApi != null) {
            mRefreshSilentlyApi.cancel();
            mRefreshSilentlyApi = null;
        }
    }

    /**
     * The first group serves this task; onStartLoadingSilently, onSuccessSilentlyListFiles and
     * onFailureSilentlyListFiles are called by RefreshSilentlyApi.
     */
    public interface ListFilesApiCallBack {
        void onStartLoading();

        void onSuccessListFiles(ArrayList<FileInfo> lstFiles);

        void onSuccessListDevices(ArrayList<DeviceInfo> lstDevices);

        void onFailureListFiles(Enumeration.ListingFileError fileError);

        void onFailureListDevices();

        void onLogoutUserSession();

        void refreshFiles();

        void onStartLoadingSilently();

        void onSuccessSilentlyListFiles(ArrayList<FileInfo> lstFiles);

        void onFailureSilentlyListFiles();
    }
}
