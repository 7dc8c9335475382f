/*
 * Fetches pages of discover objects on either side of a selected date. Descending requests cover
 * the selected date up to now, and ascending requests cover everything up to the selected date.
 * Each request starts a new thread that configures the shared DiscoverPageSearch_API under
 * lockRequest and sends it. The response listener parses the JSON "Files" array into
 * G9DiscoverObject lists, passing each item through AppUtil.addHeader with the shared
 * headersItems. It then reports to the onCalenderSearchDataListener, advances that direction's
 * page offset and sets its has-more flag, which callers check before asking for the next page.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.zoolz_inteli_apis.DiscoverPageSearch_API;
import com.google.gson.Gson;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderSearchManager {
    /**
     * Offset of the next ascending page. handleSuccess advances it by each page's raw item count,
     * and an ascending full refresh resets it to 0.
     */
    private int mPageFromCount = 0;
    /**
     * Page size for ascending requests and for getCalenderLoadMoreOffset. The first descending
     * request rounds it up to a multiple of mGridSpanFactor if it is not one already.
     */
    private int mPageItemLimit = 63;
    /**
     * Offset of the next descending page. handleDescSuccess advances it, and a full refresh in
     * either direction resets it to 0.
     */
    private int mPageUpperFromCount = 0;
    private float loadMoreRemainingPercent = 0.85f;
    private onCalenderSearchDataListener mListener;
    final DiscoverPageSearch_API mDiscoverAPI;
    private int mGridSpanFactor;
    private final Handler mhHandler;
    private final DBManager mDBManager;
    private Gson mGson;
    /**
     * Tag of the latest request. Later requests without fullRefresh reuse it, so their responses
     * carry the same listing tag.
     */
    private String serverRequestTag = null;
    private static G9Log oLog;
    private Context mContext;
    /**
     * Header keys already emitted, shared by both directions and across pages. It is cleared when
     * a full-refresh response arrives, before parsing.
     */
    private ArrayList<String> headersItems = new ArrayList<>();
    /**
     * An item whose HashID is in this list goes only into the full lists, never into the new-item
     * lists.
     */
    private ArrayList<Long> loadedDataIDs = new ArrayList<>();
    /**
     * Set by handleSuccess when the last ascending page came back full.
     */
    private boolean enableAscLoadMore = false;
    /**
     * Set by handleDescSuccess when the last descending page held 63 or more items.
     */
    private boolean enableDescLoadMore = false;
    /**
     * Descending pages accumulate here, and each page is inserted at the front.
     */
    private ArrayList<G9DiscoverObject> allUpperLoadData = new ArrayList<>();

    /**
     * Serializes the configuration and send of the shared mDiscoverAPI between the two request
     * methods.
     */
    private Object lockRequest;

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be constructed on
     * a thread that has one. Failure callbacks are later posted to that thread.
     */
    public CalenderSearchManager(Context mContext, int spanFactor, onCalenderSearchDataListener mSearchDataListener) {
        this.mContext = mContext;
        this.mListener = mSearchDataListener;
        mhHandler = new Handler();
        mDiscoverAPI = new DiscoverPageSearch_API(mContext);
        mDBManager = DBManager.getInstance(mContext);
        mGson = new Gson();
        mGridSpanFactor = spanFactor;
        lockRequest = new Object();
    }

    /**
     * Only stores the span. mPageItemLimit is re-rounded to it on the next descending request, and
     * only when it is not already a multiple.
     */
    public void setmGridSpanFactor(int mGridSpanFactor) {
        this.mGridSpanFactor = mGridSpanFactor;
        this.getPageItemsLimit();
    }

    public boolean stillAscCalenderHasMore(){
        return enableAscLoadMore;
    }

    public boolean stillDescCalenderHasMore(){
        return enableDescLoadMore;
    }

    /**
     * The item count derived as a fraction of a page, truncated. For example, with a limit of 63,
     * 63 * 0.85 = 53.55 gives 53.
     */
    public int getCalenderLoadMoreOffset(){
        return (int) (mPageItemLimit * loadMoreRemainingPercent);
    }

    /**
     * Rounds up to the next multiple of the span, so 63 with span 4 becomes 63 + (4 - 3) = 64. On
     * an exact multiple it adds a whole span (63 with span 3 gives 66), so callers must check the
     * remainder first.
     */
    private int getPageItemsLimit() {
        return mPageItemLimit + (mGridSpanFactor - (mPageItemLimit % mGridSpanFactor));
    }

    /**
     * onDescListingStart fires synchronously on the caller's thread before the worker starts. A
     * new tag is created on a full refresh or when no request has been made yet.
     */
    public void requestDescCalenderSearchData(final boolean fullRefresh, Enumeration.FileTypeFlags filter,long selectedDate, Enumeration.SortType sortType) {
        final String requestTag = fullRefresh || serverRequestTag == null ? String.valueOf(System.currentTimeMillis()) : serverRequestTag;
        mListener.onDescListingStart(fullRefresh, requestTag);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Ascending and descending requests share mDiscoverAPI and the page counters. Only
                // this configuration block and the send are serialized by lockRequest.
                synchronized (lockRequest) {

                    // Guards the rounding so that a limit which is already a multiple is not grown
                    // by a full span.
                    if (mPageItemLimit % mGridSpanFactor != 0) mPageItemLimit = getPageItemsLimit();

                    // A descending refresh resets only the upper offset and leaves the ascending
                    // offset as it is.
                    if (fullRefresh) {
                        mPageUpperFromCount = 0;
                    }

                    serverRequestTag = requestTag;

                    mDiscoverAPI.setFileTypeFilter(filter);
                    mDiscoverAPI.setPageFrom(mPageUpperFromCount);
                    // The descending page size is fixed at 63 regardless of mPageItemLimit.
                    mDiscoverAPI.setPageLimit(63);
                    mDiscoverAPI.setSortType(sortType);
                    mDiscoverAPI.setTag(requestTag);
                    // The range runs from the selected instant to the current time.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedDate);
                    calendar.set(Calendar.DAY_OF_WEEK, calendar.get(Calendar.DAY_OF_WEEK));
                    mDiscoverAPI.setCustomDateModifiedFrom(calendar.getTime().getTime());
                    mDiscoverAPI.setCustomDateModifiedTo(Calendar.getInstance().getTime().getTime());
                mDiscoverAPI.setHeaderParameters().setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(final ServerResponse response) {
                        ArrayList<G9DiscoverObject> mFileList = new ArrayList<>();
                        ArrayList<G9DiscoverObject> mMediaFileList = new ArrayList<>();
                        ArrayList<G9DiscoverObject> mNewFileList = new ArrayList<>();
                        ArrayList<G9DiscoverObject> mNewMediaFileList = new ArrayList<>();
                        ArrayList<String> fileHashPaths = new ArrayList<>();
                        oLog = G9Log.getInstance(mContext,SearchDataManager.class);
                        oLog.Log("GetDiscoverData onSearchListingSuccess ",response.getData().toString());
                        Log.d("onSearchListingSuccess", "mFileList Count = " + mFileList.size());

                        int mFileListCount;
                        // On a full refresh, headers restart with this page.
                        if (fullRefresh) {
                            headersItems.clear();
                        }
                        // parseDescData walks "Files" back to front, so mFileList is in reversed
                        // server order. A value of -1 means the body was not valid JSON, and it is
                        // routed to onFailedResponse so the listener sees a failure.
                        mFileListCount = parseDescData(response.getData().toString(), mFileList, mMediaFileList, mNewFileList, mNewMediaFileList, fileHashPaths, true);
                        if (mFileListCount < 0) {
                            onFailedResponse(response);
                            return;
                        }
                        Log.d("onSearchListingSuccess", "finish");
                        boolean hasHeaders = headersItems.size() > 0;

                        if (mNewFileList.size() > 0) {
                            for (int i = 0; i < mNewFileList.size(); i++) {
                                if (!mNewFileList.get(i).equals(mFileList.get(i))) {
                                    break;
                                }
                            }
                        }
                        // Inserting at index 0 keeps earlier descending pages after the newer one.
                        allUpperLoadData.addAll(0,mFileList);
                        // The raw "Files" length is passed, not mFileList's size, so the offset
                        // moves by server items. For example, 63 files with 2 unparseable still
                        // advance the offset by 63.
                        handleDescSuccess(mFileList, mMediaFileList, fileHashPaths, mFileListCount, hasHeaders, fullRefresh, response.getTag(),false, false, true);
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse response) {
                        // Lets the base listener handle the failure before it is logged and
                        // forwarded.
                        super.onFailedResponse(response);
                        oLog = G9Log.getInstance(mContext, CalenderDiscoverManager.class);
                        oLog.Log("GetDiscoverData onSearchDescCalenderListingonFailedResponse ",response.getErrorMsg());
                        oLog.Log("GetDiscoverData onSearchListingonFailedResponseFull ",new Gson().toJson(response));
                        final Object object = new Object();
                        // Failures are delivered on the Handler's thread. shouldHandleResponse
                        // lets the listener drop responses it no longer wants.
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mListener.shouldHandleResponse(response)) return;
                                mListener.onDescListingFailed(response, true, response.getTag());
                            }
                        });
                    }
                }).sendRequest();
                }
            }
        }).start();
    }

    /**
     * Asks for items modified from time 0 up to selectedDate, using mPageItemLimit as the page
     * size. onAscListingStart fires synchronously before the worker thread starts.
     */
    public void requestAscCalenderSearchData(final boolean fullRefresh, Enumeration.FileTypeFlags filter, long selectedDate, Enumeration.SortType sortType) {
        final String requestTag = fullRefresh || serverRequestTag == null ? String.valueOf(System.currentTimeMillis()) : serverRequestTag;
        mListener.onAscListingStart(fullRefresh, requestTag);
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (lockRequest) {
                    // An ascending refresh resets both offsets, unlike a descending one.
                    if (fullRefresh) {
                        mPageFromCount = 0;
                        mPageUpperFromCount = 0;
                    }

                    serverRequestTag = requestTag;

                    mDiscoverAPI.setFileTypeFilter(filter);
                    mDiscoverAPI.setPageFrom(mPageFromCount);
                    mDiscoverAPI.setPageLimit(mPageItemLimit);
                    mDiscoverAPI.setSortType(sortType);
                    mDiscoverAPI.setTag(requestTag);
                    mDiscoverAPI.setCustomDateModifiedFrom(0L);
                    mDiscoverAPI.setCustomDateModifiedTo(selectedDate);
                mDiscoverAPI.setHeaderParameters().setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(final ServerResponse response) {
                        ArrayList<G9DiscoverObject> mFileList = new ArrayList<>();
                        ArrayList<G9DiscoverObject> mMediaFileList = new ArrayList<>();
                        ArrayList<G9DiscoverObject> mNewFileList = new ArrayList<>();
                        ArrayList<G9DiscoverObject> mNewMediaFileList = new ArrayList<>();
                        ArrayList<String> fileHashPaths = new ArrayList<>();
                        oLog = G9Log.getInstance(mContext,SearchDataManager.class);
                        oLog.Log("GetDiscoverData onSearchListingSuccess ",response.getData().toString());
                        Log.d("onSearchListingSuccess", "mFileList Count = " + mFileList.size());

                        int mFileListCount;
                        // As in the descending path, headers restart on a full refresh.
                        if (fullRefresh)
                            headersItems.clear();
                        // parseData keeps server order. A result of -1 is treated as a failed
                        // response.
                        mFileListCount = parseData(response.getData().toString(), mFileList, mMediaFileList, mNewFileList, mNewMediaFileList, fileHashPaths, true);
                        if (mFileListCount < 0) {
                            onFailedResponse(response);
                            return;
                        }
                        Log.d("onSearchListingSuccess", "finish");
                        boolean hasHeaders = headersItems.size() > 0;

                        if (mNewFileList.size() > 0) {
                            for (int i = 0; i < mNewFileList.size(); i++) {
                                if (!mNewFileList.get(i).equals(mFileList.get(i))) {
                                    break;
                                }
                            }
                        }

                        // The raw "Files" count drives mPageFromCount and the has-more check in
                        // handleSuccess.
                        handleSuccess(mFileList, mMediaFileList, fileHashPaths, mFileListCount, hasHeaders, fullRefresh, response.getTag(),false, false, true);
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse response) {
                        super.onFailedResponse(response);
                        // Logs the error, then posts to mhHandler like the descending failure
                        // path.
                        oLog = G9Log.getInstance(mContext, CalenderDiscoverManager.class);
                        oLog.Log("GetDiscoverData onSearchCalenderAscListingonFailedResponse ",response.getErrorMsg());
                        oLog.Log("GetDiscoverData onSearchCalenderAscListingoonFailedResponseFull ",new Gson().toJson(response));
                        final Object object = new Object();
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener can discard a stale failure here before
                                // onAscListingFailed is called.
                                if (!mListener.shouldHandleResponse(response)) return;
                                mListener.onAscListingFailed(response, true, response.getTag());
                            }
                        });
                    }
                }).sendRequest();
                }
            }
        }).start();
    }

    /**
     * Parses files in server order and returns the length of the Files array, or -1 for a
     * malformed body.
     */
    private int parseData(String responseJson, ArrayList<G9DiscoverObject> mDataList, ArrayList<G9DiscoverObject> mUniqueDataList, ArrayList<G9DiscoverObject> mNewDataList, ArrayList<G9DiscoverObject> mNewUniqueDataList, ArrayList<String> mHashPathsList, boolean isIntelli) {
        // Stays 0 when "Files" is empty, which handleSuccess reads as a short page with no more to
        // load.
        int listCount = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONArray jsonArray = jsonObject.optJSONArray("Files");
            listCount = jsonArray.length();
            for (int i = 0; i < jsonArray.length(); i++) {
                parseFileNode(jsonArray.get(i).toString(), mDataList, mUniqueDataList, mNewDataList, mNewUniqueDataList, mHashPathsList, isIntelli);
            }
            // Rebuilds the new-items list through AppUtil.addHeader using an empty local header
            // set. Its headers then depend only on this page, not on headersItems, and
            // applyFileExtras runs again on each entry.
            if (mNewDataList.size() > 0) {
                ArrayList<String> headersTemp = new ArrayList<>();
                ArrayList<G9DiscoverObject> mNewDataList2 = new ArrayList<>();
                for (G9DiscoverObject mObject : mNewDataList) {
                    AppUtil.addHeader(mObject, mNewDataList2, Enumeration.SortType.DateModifiedDescending, headersTemp, mContext, mDiscoverAPI.getFilterType());
                    mObject = mDBManager.applyFileExtras(mObject);
                    mNewDataList2.add(mObject);
                }
                mNewDataList.clear();
                mNewDataList.addAll(mNewDataList2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listCount = -1;
        }
        return listCount;
    }

    /**
     * Same as parseData but iterates "Files" from last to first, so [a, b, c] is parsed as c, b,
     * a.
     */
    private int parseDescData(String responseJson, ArrayList<G9DiscoverObject> mDataList, ArrayList<G9DiscoverObject> mUniqueDataList, ArrayList<G9DiscoverObject> mNewDataList, ArrayList<G9DiscoverObject> mNewUniqueDataList, ArrayList<String> mHashPathsList, boolean isIntelli) {
        int listCount = 0;
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONArray jsonArray = jsonObject.optJSONArray("Files");
            listCount = jsonArray.length();
            // Reverse order also decides which item each header from AppUtil.addHeader is placed
            // next to.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                parseFileNode(jsonArray.get(i).toString(), mDataList, mUniqueDataList, mNewDataList, mNewUniqueDataList, mHashPathsList, isIntelli);
            }
            if (mNewDataList.size() > 0) {
                ArrayList<String> headersTemp = new ArrayList<>();
                ArrayList<G9DiscoverObject> mNewDataList2 = new ArrayList<>();
                for (G9DiscoverObject mObject : mNewDataList) {
                    AppUtil.addHeader(mObject, mNewDataList2, Enumeration.SortType.DateModifiedDescending, headersTemp, mContext, mDiscoverAPI.getFilterType());
                    mObject = mDBManager.applyFileExtras(mObject);
                    mNewDataList2.add(mObject);
                }
                mNewDataList.clear();
                mNewDataList.addAll(mNewDataList2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listCount = -1;
        }
        return listCount;
    }

    /**
     * Deserializes one file, maps its numeric type to a FileType, converts its dates and appends
     * it to the full, new, media and hash-path lists as applicable. Any exception drops only this
     * item.
     */
    private void parseFileNode(String jsonString, ArrayList<G9DiscoverObject> mDataList, ArrayList<G9DiscoverObject> mUniqueDataList, ArrayList<G9DiscoverObject> mNewDataList, ArrayList<G9DiscoverObject> mNewUniqueDataList, ArrayList<String> mHashPathsList, boolean isIntelli) {
        try {
            G9DiscoverObject mObject = mGson.fromJson(jsonString, G9DiscoverObject.class);
            Enumeration.CategoryFileType fileType = Enumeration.CategoryFileType.Other;
            mObject.setBackupDate(AppUtil.convertFileTimeToTimeStamp(mObject.getBackupDate()));
            // Linear search over CategoryFileType values. An unmatched code keeps the default
            // Other.
            for (Enumeration.CategoryFileType t : Enumeration.CategoryFileType.values()) {
                if (t.getValue() == mObject.getFileType()) {

                    fileType = t;
                    break;
                }
            }

            // CategoryFileType values without a case here fall to NotSet.
            switch (fileType) {
                case Photo:
                    mObject.setFileTypeEnum(Enumeration.FileType.Photos);
                    break;
                case Video:
                    mObject.setFileTypeEnum(Enumeration.FileType.Video);
                    break;
                case Audio:
                    mObject.setFileTypeEnum(Enumeration.FileType.Music);
                    break;
                case Document:
                    mObject.setFileTypeEnum(Enumeration.FileType.Documents);
                    break;
                case OCR:
                    mObject.setFileTypeEnum(Enumeration.FileType.OCR);
                    break;
                case Folders:
                    mObject.setFileTypeEnum(Enumeration.FileType.FOLDER);
                    break;
                case Other:
                    mObject.setFileTypeEnum(Enumeration.FileType.Other);
                    break;
                default:
                    mObject.setFileTypeEnum(Enumeration.FileType.NotSet);
                    break;
            }

            //Folders and unknown types fall back to the type derived from the server path
            if (mObject.getFileTypeEnum() == Enumeration.FileType.FOLDER || mObject.getFileTypeEnum() == Enumeration.FileType.NotSet) {
                mObject.setFileTypeEnum(AppUtil.getFileTypeByServerPath(mObject.getFilePath()));
            }
            
            // Exported types are marked processed, which sends them toward the media list rather
            // than the hash-path list.
            if (AppUtil.isExportedType(mObject.getFileTypeEnum())) {
                mObject.setIsFileProcessed(true);
            }
            mObject.setModificationDate(AppUtil.convertFileTimeToTimeStamp(mObject.getModificationDate()));
            AppUtil.generateDiscoverObject(mContext, mObject);
            if (isIntelli)
                AppUtil.addHeader(mObject, mDataList, Enumeration.SortType.DateModifiedDescending, headersItems, mContext, mDiscoverAPI.getFilterType());
            // The list gets applyFileExtras' result, while mObject itself goes on to the checks
            // below.
            mDataList.add(mDBManager.applyFileExtras(mObject));
            //Adds the item to the new list if it was not loaded yet
            if (!loadedDataIDs.contains(mObject.getHashID())) {
                if (isIntelli)
                    AppUtil.addHeader(mObject, mNewDataList, Enumeration.SortType.DateModifiedDescending, headersItems, mContext, mDiscoverAPI.getFilterType());
                mNewDataList.add(mDBManager.applyFileExtras(mObject));
            }

            // The returned object replaces mObject, so the processed, content-URI and type checks
            // below use it.
            mObject = AppUtil.applyLocalFileChecksIfNeeded(mContext, mObject);
            // Unprocessed items that are neither content URIs nor folders have their hash path
            // collected.
            if (!mObject.getIsFileProcessed() && (!mObject.isContentUri()) && (!(mObject.getFileTypeEnum() == Enumeration.FileType.FOLDER))) {
                mHashPathsList.add(mObject.getFileHashPath());

            }
            // The media list takes only processed or content-URI items whose type is in
            // DiscoverDataManager.mMediaFileTypes.
            if ((mObject.getIsFileProcessed() || mObject.isContentUri()) && DiscoverDataManager.mMediaFileTypes.contains(mObject.getFileTypeEnum())) {
                //media items
                mUniqueDataList.add(mObject);
                //Adds the item to unique list
                if (!loadedDataIDs.contains(mObject.getHashID())) {
                    mNewUniqueDataList.add(mObject);
                }
                if (mObject.getFileTypeEnum() == Enumeration.FileType.Video) {
                    Log.i("Video Thumb: ", mObject.getMeduimThumbURL());
                    Log.i("Video URL: ", mObject.getTranscodedVideoSdURL());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on whatever thread delivers the response, not through mhHandler. The listener is
     * notified before the flag and offset change. A page counts as full only when its count equals
     * mPageItemLimit: 64 items with a limit of 64 allow more, 40 do not.
     */
    private void handleSuccess(ArrayList<? extends G9DiscoverObject> mFileList, ArrayList<G9DiscoverObject> mMediaFileList,
                               ArrayList<String> mFileHashesList, int mFileListCount, boolean hasHeader, boolean fullRefresh, String tag, boolean isLocal, boolean isCached, boolean updateDateFilter) {
        mListener.onSearchAscCalenderListingSuccess(mFileList, mMediaFileList, mFileHashesList, hasHeader, fullRefresh, tag, isLocal, isCached);
        enableAscLoadMore = mFileListCount == mPageItemLimit;
        if (updateDateFilter) {
            mPageFromCount += mFileListCount;
        }
    }

    private void handleDescSuccess(ArrayList<? extends G9DiscoverObject> mFileList, ArrayList<G9DiscoverObject> mMediaFileList,
                               ArrayList<String> mFileHashesList, int mFileListCount, boolean hasHeader, boolean fullRefresh, String tag, boolean isLocal, boolean isCached, boolean updateDateFilter) {

        mListener.onSearchDescCalenderListingSuccess(mFileList, mMediaFileList, mFileHashesList, hasHeader, fullRefresh, tag, isLocal, isCached);

        // The descending threshold is the fixed request size of 63, not mPageItemLimit.
        enableDescLoadMore = mFileListCount >= 63;
        // Callers in this file always pass true, so every successful page advances the upper
        // offset.
        if (updateDateFilter) {
            mPageUpperFromCount += mFileListCount;
        }
    }

    /**
     * Success callbacks arrive on the response thread, while failure callbacks are posted through
     * mhHandler after shouldHandleResponse approves them.
     */
    public interface onCalenderSearchDataListener {
        void onSearchDescCalenderListingSuccess(ArrayList<? extends G9DiscoverObject> mFileList, ArrayList<G9DiscoverObject> mMediaFileList, ArrayList<String> mFileHashesList, boolean hasHeader, boolean fullRefresh, String tag, boolean isLocal, boolean isCached);

        void onSearchAscCalenderListingSuccess(ArrayList<? extends G9DiscoverObject> mFileList, ArrayList<G9DiscoverObject> mMediaFileList, ArrayList<String> mFileHashesList, boolean hasHeader, boolean fullRefresh, String tag, boolean isLocal, boolean isCached);

        void onDescListingFailed(ServerResponse response, boolean fullRefresh, String tag);

        void onAscListingFailed(ServerResponse response, boolean fullRefresh, String tag);

        void onAscListingStart(boolean fullRefresh, String tag);

        void onDescListingStart(boolean fullRefresh, String tag);

        /**
         * Consulted only on the failure paths.
         */
        boolean shouldHandleResponse(ServerResponse response);

    }
}
