/*
 * Loads restore listings of machines, folder contents, cold-storage job files and file versions,
 * and reports each result to a RestoreListingListener. Folder listings page through ListFiles_API
 * on a worker thread. Each page is added to the static lastRequestedList, the whole list is
 * re-sorted, and the index list of photos and videos is rebuilt; the result is then posted through
 * a Handler. A root listing with exactly two entries, one with server path "1", is merged with
 * that entry's children using the merge flags. The list, the media indices and the machine GUID
 * are static, so every instance shares them until nullStatics clears them.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.RestoreListingListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserInfo_API;
import com.obrono.intelli.zoolz_inteli_apis.GetUserJobFiles_API;
import com.obrono.intelli.zoolz_inteli_apis.ListFilesVersions_API;
import com.obrono.intelli.zoolz_inteli_apis.ListFiles_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class RestoreListingManager
{
    /**
     * Passed back to the listener so it can tell which kind of listing succeeded or failed.
     */
    public enum RestoreListType { MACHINES, FILES, COLD_FILES, VERSIONS}

    /**
     * Static, so each constructor call replaces the context and listener for all instances,
     * including the callbacks of requests still running.
     */
    static Context mContext;
    private static RestoreListingListener mListener;
    private UserInfoUtil mUserInfoUtil;
    private MachineInfoUtil mMachineInfoUtil;
    private Handler mhHandler;
    private final String ROOT_PATH = "";
    /**
     * GUID sent with file and version requests; kept across instances until nullStatics resets it
     * to "".
     */
    private static String currentMachineGUID = "";
    /**
     * Result of the latest listing of any kind. File listings append to it page by page; the other
     * listings replace it.
     */
    private static ArrayList<G9RestoreObject> lastRequestedList;

    /**
     * Positions in lastRequestedList of Photos and Video entries, rebuilt after every file page;
     * machine and version listings leave it empty.
     */
    private static ArrayList<Integer> lastRequestedMediaIndexList;

    private int filesCount;
    private int folderCount;
    /**
     * Timestamp that identifies the current file listing; responses carrying another tag are
     * ignored.
     */
    private String requestTag;
    protected G9Log mG9Log;
    /**
     * Entries dropped by the filters on the current page, subtracted from the totals and then set
     * back to zero.
     */
    int filterdFoldersCount = 0;
    int filteredFilesCount = 0;

    /**
     * Page size sent with every ListFiles request.
     */
    private int fileListingLimit = 100;
    /**
     * Set by a two-entry root listing so the next call appends to the existing list instead of
     * resetting it, and keeps looping; cleared once a following page is processed.
     */
    private boolean shouldMergeNextListing = false;
    private boolean shouldMergeExportedTypesOnly = false;
    private boolean isInternalEmpty = false;


    public RestoreListingManager(Context context, RestoreListingListener listener)
    {
        mContext = context;
        mListener = listener;
        mUserInfoUtil = new UserInfoUtil(mContext);
        mMachineInfoUtil = new MachineInfoUtil(mContext);
        // A Handler built without a Looper binds to the constructing thread's Looper, so file
        // results posted from the worker thread arrive there; the constructor must run on a thread
        // that has one.
        mhHandler = new Handler();
        mG9Log=G9Log.getInstance(mContext,this.getClass());
    }

    public void setCurrentMachineGUID(String gotCurrentMachineGUID)
    {
        currentMachineGUID = gotCurrentMachineGUID;
    }

    public String getSelectedMachineGUID(){return currentMachineGUID; }

    public static ArrayList<G9RestoreObject> getLastRequestedFileList(){ return lastRequestedList; }

    public static ArrayList<Integer> getLastRequestedMediaIndexList(){ return lastRequestedMediaIndexList; }

    /**
     * Each call starts a new thread with no cancellation. The new requestTag makes an older
     * listing stop paging and post nothing once its responses no longer match the current tag.
     */
    public void listFilesForObject(final G9RestoreObject parentOFObjectBeingListed, final G9RestoreObject parentObjectToListFrom)
    {
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                listFilesForObject(parentOFObjectBeingListed, parentObjectToListFrom, 0);
            }
        });
        t.start();
    }

    private void listFilesForObject(final G9RestoreObject parentOFObjectBeingListed, final G9RestoreObject parentObjectToListFrom, int pageIndex)
    {
        final ArrayList<G9RestoreObject> objectsToFilterOut = new ArrayList<>();
        final AtomicReference<ServerResponse> oResponse = new AtomicReference<ServerResponse>();
        // Starts as GeneralError so the loop ends unless a success response is stored.
        oResponse.set(new ServerResponse().setState(ServerResponse.ResponseState.GeneralError));

        boolean loadMore=false;
        // Read once at entry so every page of a merged listing keeps only exported types.
        final boolean mergeExportedTypesOnly = shouldMergeNextListing && shouldMergeExportedTypesOnly;
        // A fresh listing clears the totals and lists; a merge continues from what the root
        // listing already stored.
        if(!shouldMergeNextListing) {
            filesCount = 0;
            folderCount = 0;
            lastRequestedList = new ArrayList<>();
            lastRequestedMediaIndexList = new ArrayList<>();
        }
        // Filtered counts start at zero for this call and are cleared after each page is counted.
        filterdFoldersCount=0;
        filteredFilesCount=0;

        requestTag = String.valueOf(java.lang.System.currentTimeMillis());
        do {
            final String parentObjectID = parentObjectToListFrom.getFileIDOnServer();
            final ListFiles_API mListFiles_API = new ListFiles_API(mContext);
            mListFiles_API.setTag(requestTag);
            mListFiles_API.setHeaderParameters(currentMachineGUID, pageIndex, fileListingLimit, parentObjectID, parentObjectToListFrom.getServerPath(), false, true);
            // The loop reads oResponse right after sendRequest, so it relies on the listener
            // having run by then.
            mListFiles_API.useSyncHTTPClient();
            mListFiles_API.setListener(new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {
                    mG9Log.Log("ListedFilesCount Success ",response.getData().toString());
                    oResponse.set(response);
                    // A response from a listing that has since been replaced is not merged into
                    // the list.
                    if (oResponse.get().getTag().equals(requestTag)) {
                        ArrayList<G9RestoreObject> fileList = mListFiles_API.getFileList();

                        // Example: the root returns two entries, one with server path "1". Both
                        // are stored, and that entry's children are then listed into the same list
                        // with only exported types kept.
                        if(parentObjectToListFrom.getServerPath().equals("")  && fileList.size() == 2)
                        {
                            shouldMergeExportedTypesOnly = true;
                            shouldMergeNextListing = true;
                            G9RestoreObject myContacts = null;
                            for(G9RestoreObject object: fileList)
                            {
                                if(object.getServerPath().equals("1"))
                                    myContacts = object;
                            }
                            if(myContacts != null)
                            {
                                lastRequestedList.addAll(fileList);
                                lastRequestedMediaIndexList.addAll(mListFiles_API.getMediaFilesIndexList());
                                filesCount += mListFiles_API.filesCount;
                                folderCount += mListFiles_API.foldersCount;
                                // Listed synchronously on the current worker thread
                                listFilesForObject(null, myContacts, 0);
                                // The nested call has already added the children and assigned a
                                // new requestTag. When the timestamps differ, this loop's tag
                                // checks then fail and only the nested call posts the result.
                                return;
                            }
                        }
                        else if(mergeExportedTypesOnly || (shouldMergeNextListing && shouldMergeExportedTypesOnly))
                        {
                            // On a merged page every entry that is not an exported type is queued
                            // for removal and counted as a dropped folder or file.
                            for(G9RestoreObject object: fileList)
                            {
                                if(!object.isExportedType())
                                {
                                    objectsToFilterOut.add(object);
                                    if(object.getFileType() == Enumeration.FileType.FOLDER)
                                        filterdFoldersCount++;
                                    else
                                        filteredFilesCount++;
                                }

                            }
                            // Flags are cleared after the first merged page so the next fresh
                            // listing resets the list; later pages of this listing use the value
                            // read at entry.
                            shouldMergeExportedTypesOnly = false;
                            shouldMergeNextListing = false;
                        } else {
                            shouldMergeExportedTypesOnly = false;
                            shouldMergeNextListing = false;
                        }

                        // When "1" is opened directly from the root, its exported-type entries are
                        // hidden, the reverse of the merge filter.
                        if(parentOFObjectBeingListed != null && parentOFObjectBeingListed.getServerPath().equals("") && parentObjectToListFrom.getServerPath().equals("1"))
                        {
                            for(G9RestoreObject object: fileList) {
                                if (object.isExportedType()) {
                                    objectsToFilterOut.add(object);
                                    if(object.getFileType() == Enumeration.FileType.FOLDER)
                                        filterdFoldersCount++;
                                    else
                                        filteredFilesCount++;
                                }

                            }
                        }

                        lastRequestedList.addAll(fileList);

                        lastRequestedList.removeAll(objectsToFilterOut);
                        // This page's counts are skipped while a merge is still pending. Example:
                        // a root with two entries, neither with path "1", leaves the flags set, so
                        // nothing is counted and the loop goes on with merge filtering.
                        if(!shouldMergeNextListing) {
                            filesCount += mListFiles_API.filesCount;
                            folderCount += mListFiles_API.foldersCount;
                        }
                        // Folder and file counts exclude entries dropped by the filters on this page.
                        folderCount = folderCount-filterdFoldersCount;
                        filesCount = filesCount-filteredFilesCount;
                        filterdFoldersCount=0;
                        filteredFilesCount=0;

                        // The whole accumulated list is re-sorted after every page, and the media
                        // indices are taken again from it, so they point at its photos and videos.
                        Collections.sort(lastRequestedList, new CustomRestoreComparator());
                        lastRequestedMediaIndexList.clear();
                        for(int i = 0; i < lastRequestedList.size(); i++)
                            if(lastRequestedList.get(i).getFileType() == Enumeration.FileType.Photos || lastRequestedList.get(i).getFileType() == Enumeration.FileType.Video)
                                lastRequestedMediaIndexList.add(i);

                    }
                    else
                    {
                        // A stale response also clears the merge flags so they cannot carry into
                        // the next listing.
                        shouldMergeExportedTypesOnly = false;
                        shouldMergeNextListing = false;
                    }
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    mG9Log.Log("ListedFilesCount Failed Responnse ",response.getData().toString());
                    mG9Log.Log("ListedFilesCount Failed Responnse ", response.getErrorMsg());

                    // The stored state is not Success, so the loop stops; the failure is posted if
                    // the tag still matches.
                    oResponse.set(response);

                }
            }).sendRequest();

            // The page index advances only for a current response; otherwise paging stops.
            if(oResponse.get().getTag().equals(requestTag)) {
                loadMore = mListFiles_API.isLoadMore();
                pageIndex++;
            } else {
                loadMore = false;
            }


        } while (oResponse.get().getState() == ServerResponse.ResponseState.Success && (loadMore || shouldMergeNextListing));

        // Only the listing that still owns requestTag reports, so a replaced listing ends
        // silently.
        if (oResponse.get().getTag().equals(requestTag)) {
            if (oResponse.get().getState() == ServerResponse.ResponseState.Success) {
                // The listener runs on the Handler's thread rather than on the worker thread.
                mhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onListingSuccess(parentObjectToListFrom, lastRequestedList, RestoreListType.FILES, filesCount, folderCount);
                    }
                });
            } else {
                mhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onListingFailed(oResponse.get(),RestoreListType.FILES);
                    }
                });
            }
        }
    }


    public void listMachines()
    {
        GetUserInfo_API userInfo = new GetUserInfo_API(mContext);
        String sDate = AppUtil.sGetFileTime32CurrentTimeStamp();
        // The same timestamp goes into the encrypted password and into the header, so the two must
        // match.
        String mUserPass = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), sDate);
        userInfo.setHeaderParameters(mUserInfoUtil.getUsrEmail(), mUserPass,sDate,false, mUserInfoUtil.getUsrSocialEmail(),mUserInfoUtil.getUsrLoginType() );
        userInfo.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                // The machines shown are read from DataStorage, not from the response. The entry
                // whose GUID equals this device's gets a suffix on its display name.
                LinkedHashMap<String,MachineRB> machineList = DataStorage.readMachineList(mContext);
                MachineRB currentMachine = machineList.get(mMachineInfoUtil.getMchGUID());
                if(currentMachine!= null)
                    currentMachine.setDisplayName(currentMachine.getDisplayName()+ " " +mContext.getString(R.string.general_this_device));
                ArrayList<MachineRB> fileList = new ArrayList<>(machineList.values());
                Collections.sort(fileList, new CustomComparator());
                // The sorted machines are copied into the shared list, stored as restore objects,
                // with no media indices.
                lastRequestedList = new ArrayList<>(fileList);
                lastRequestedMediaIndexList = new ArrayList<>();
                // Called on the thread the response listener runs on, without the Handler used for
                // file listings.
                mListener.onListingSuccess(null, lastRequestedList,RestoreListType.MACHINES, 0, 0);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                mListener.onListingFailed(response,RestoreListType.MACHINES);
            }
        }).sendRequest();
    }

    public void listCompletedColdFilesByJobID(long jobID) {
        final GetUserJobFiles_API userJobFiles_api = new GetUserJobFiles_API(mContext);
        String sDate = AppUtil.sGetFileTime32CurrentTimeStamp();
        String mUserPass = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(),mUserInfoUtil.getUserPassword(), sDate);
        // Requests the first 100 files of the job. The totals are the list size and zero folders.
        userJobFiles_api.setHeader(mUserInfoUtil.getUsrEmail(), mUserPass, sDate, 0, 100, String.valueOf(jobID)).setListener(new ResponseListener() {
            @Override public void onSuccessResponse(ServerResponse response) {
                lastRequestedList = userJobFiles_api.getRestoreObjectList();
                filesCount = userJobFiles_api.getRestoreObjectList().size();
                folderCount = 0;
                mListener.onListingSuccess(null, lastRequestedList, RestoreListType.COLD_FILES, filesCount, folderCount);
            }
            @Override public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
                mListener.onListingFailed(response, RestoreListType.COLD_FILES);
            }
        }).sendRequest();
    }

    public void listVersions(final G9RestoreObject parentObjectToListFrom)
    {
        final String parentObjectID = parentObjectToListFrom.getFileIDOnServer();
        final ListFilesVersions_API mListFiles_API = new ListFilesVersions_API(mContext);
        // One request for up to 1000 versions, with no paging.
        mListFiles_API.setHeaderParameters(currentMachineGUID, 0, 1000, parentObjectID, false);
        mListFiles_API.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                ArrayList<G9RestoreObject> fileList = mListFiles_API.getFileList();
                // The same list instance is stored and passed to the listener.
                lastRequestedList = fileList;
                lastRequestedMediaIndexList = new ArrayList<>();
                mListener.onListingSuccess(parentObjectToListFrom, fileList, RestoreListType.VERSIONS, mListFiles_API.filesCount, mListFiles_API.foldersCount);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                mListener.onListingFailed(response,RestoreListType.VERSIONS);
            }
        }).sendRequest();
    }


    /**
     * Non-service machines sort before service machines. Within the same kind, the current machine
     * sorts first; otherwise entries compare equal.
     */
    public class CustomComparator implements Comparator<MachineRB> {
        @Override
        public int compare(MachineRB machine1, MachineRB machine2) {
            if(machine1.isService() && !machine2.isService()){
                return 1;
            }
            else if(!machine1.isService() && machine2.isService()){
                return -1;
            } else if(machine1.getMachineGUID().equals(mMachineInfoUtil.getMchGUID()) && !machine2.getMachineGUID().equals(mMachineInfoUtil.getMchGUID())) {
                return -1;
            } else if(machine2.getMachineGUID().equals(mMachineInfoUtil.getMchGUID()) && !machine1.getMachineGUID().equals(mMachineInfoUtil.getMchGUID())) {
                return 1;
            } else
            {
                return 0;
            }
        }
    }

    /**
     * Resets the shared state. The static getters return null until the next listing assigns new
     * lists.
     */
    public static void nullStatics()
    {
        lastRequestedList = null;
        lastRequestedMediaIndexList = null;
        currentMachineGUID = "";
        Log.v("RestoreListingManager", "NULLING VALUES");
    }
}
