/*
 * Re-lists one cached level from the server in the background, replaces its cache entry, and
 * reports only the files that were not in the earlier cached listing. The task is configured with
 * chained setters and shares MyCloudFrag.mCachedList with ListFilesApi, which starts it after
 * serving a photo path from the cache. doInBackgroundRefresh fetches a map of files, filters out
 * pending deletions, sorts, stores and persists the new listing. It then strips the map of deleted
 * files and of files the old list already had, leaving only new files. onPostExecute hands those
 * to onSuccessSilentlyListFiles, and any other outcome, cancellation included, to
 * onFailureSilentlyListFiles.
 */
package com.obrono.Api;

import android.content.Context;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RefreshSilentlyApi extends CustomAsyncTask {

    private int retryCount;
    private Context mContext;
    private UserManager mUserManager;
    private FileListingManager mFileListingManager;
    private ArrayList<FileInfo> mTempList;
    private ArrayList<DeviceInfo> mDevicesList;
    private DataStorage mDataStorage;
    private G9SharedPreferences mSharedPreferences;
    private HashMap<String, ArrayList<FileInfo>> mMultipleDeviceDeleteList;
    private ListFilesApi.ListFilesApiCallBack mCallBack;
    public String mLevelID;
    private String mDeviceId;
    private boolean mIsRootPath;
    private boolean fromCache;
    private boolean isIOS;

    public RefreshSilentlyApi(Context context) {
        this.mContext = context;
        mUserManager = new UserManager(mContext);
        mFileListingManager = new FileListingManager(mContext);
        mDataStorage = new DataStorage(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mMultipleDeviceDeleteList = mDataStorage.vReadMulipleDeviceDeleteCacheFile();
        mDataStorage.openDBConnection();
    }

    /* Init Session Parameters */
    public RefreshSilentlyApi setIsIOSDevice(boolean isIOS) {
        this.isIOS = isIOS;
        return this;
    }

    public RefreshSilentlyApi setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
        return this;
    }

    public RefreshSilentlyApi setLevelId(String levelId) {
        this.mLevelID = levelId;
        this.mIsRootPath = GSUtilities.isNullOrEmpty(mLevelID);
        return this;
    }

    public RefreshSilentlyApi setCallBack(ListFilesApi.ListFilesApiCallBack callBack) {
        this.mCallBack = callBack;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        retryCount = 0;
        // Tells the listener that a background refresh began, without the full loading state that
        // ListFilesApi shows.
        mCallBack.onStartLoadingSilently();
    }

    @Override
    protected void doInBackground() {
        try {
            doInBackgroundRefresh();
        } catch (CustomExceptions customExceptions) {
            // A listing exception after cancellation leaves the error as it was; onPostExecute
            // reports failure for canceled tasks anyway.
            if (!isCanceled()) {
                mFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotConnected;
            }
        }
    }

    private void doInBackgroundRefresh() throws CustomExceptions {
        try {
            mFileListingManager.mDeviceID = mDeviceId;
            mFileListingManager.sFilePath = mLevelID;
            mFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
            mFileListingManager.bGetLatestVersion = false;
            mFileListingManager.sNextMarker = null;
            // Unlike ListFilesApi, the iOS flag is passed as it stands, whatever the level.
            HashMap<String, FileInfo> tempMap = mFileListingManager.arMapListFiles(MatcherUtil.isPhotoPathNotRoot(mLevelID), isIOS);

            if (isCanceled()) {
                return;
            } else if (mFileListingManager.enumListingFileError == Enumeration.ListingFileError.Success) {
                mTempList = new ArrayList<>(tempMap.values());
                mTempList = alFilterDeleteditems(mTempList);
                Collections.sort(mTempList, FileInfo.DATE_ORDER);
                // The old list must be read before setInCache overwrites it; the level is expected
                // to be cached already. With no entry, the loop below throws, and the catch
                // reports NotConnected.
                ArrayList<FileInfo> alOldList = getFromCache(mLevelID);
                // The cache keeps its own copy of the filtered, date-sorted listing, and the whole
                // map is persisted for this device.
                setInCache(mLevelID, new ArrayList<>(mTempList));
                mDataStorage.vWriteCacheFile(MyCloudFrag.mCachedList, mDeviceId);
                // Removing through the values view drops map entries whose files were filtered out
                // as pending deletion, using FileInfo equality.
                tempMap.values().retainAll(mTempList);
                // From here mTempList holds only the new files that will be reported.
                mTempList = new ArrayList<>();

                for (int i = 0; i < alOldList.size(); i++) {
                    //if current thread is canceled
                    if (isCanceled()) {
                        return;
                    }

                    FileInfo oFileInfo = alOldList.get(i);

                    // Old entries are matched by base64 path. For example, old {A, B} and server
                    // {A, B, C} leave only C in the map.
                    if (tempMap.get(oFileInfo.getFilePathBase64()) != null) {
                        tempMap.remove(oFileInfo.getFilePathBase64());
                    }
                }

                //add the files that were not in the old list
                if (!isCanceled()) {
                    // The reported files follow the map's iteration order, not the date order used
                    // for the cache.
                    mTempList.addAll(tempMap.values());
                }
            }
        } catch (Exception e) {
            // Any failure while refreshing, including a missing cache entry, is reported as
            // NotConnected.
            mFileListingManager.enumListingFileError = Enumeration.ListingFileError.NotConnected;
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        if (isCanceled()) {
            // A canceled refresh still reports failure, so the listener can leave its silent
            // loading state.
            mCallBack.onFailureSilentlyListFiles();
            return;
        }
        try {

            switch (mFileListingManager.enumListingFileError) {
                case Success:
                    // Sends only the files added since the cached listing; an empty list means
                    // nothing new.
                    mCallBack.onSuccessSilentlyListFiles(mTempList);
                    break;

                default:
                    mCallBack.onFailureSilentlyListFiles();
                    break;
            }

        } catch (Exception e) {
            return;
        } finally {
            mTempList = null;
        }

    }

    private ArrayList<FileInfo> getFromCache(String sLevelID) {
        return MyCloudFrag.mCachedList.get(sLevelID);
    }

    //overwrites the existing file information with the new information
    private void setInCache(String sLevelID, ArrayList<FileInfo> lstFiles) {
        MyCloudFrag.mCachedList.put(sLevelID, lstFiles);
    }

    //skips files that are pending deletion, otherwise adds them into the result list
    private ArrayList<FileInfo> alFilterDeleteditems(ArrayList<FileInfo> alServerlist) {

        // On an exception this returns whatever was collected so far, whereas ListFilesApi returns
        // the unfiltered input.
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
}
