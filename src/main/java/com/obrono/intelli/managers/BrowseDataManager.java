/*
 * Lists the contents of a folder one page at a time: requestBrowseData configures the browse API
 * on a new thread, the response JSON is parsed into discover objects, and the results go to an
 * onBrowseDataListener. Paging state is the item offset mPageFromCount, the enableLoadMore flag
 * and a next marker kept in shared preferences. A full refresh resets all three, and each handled
 * response advances them. The listener decides by tag which responses are current, so responses to
 * older requests are dropped. The page size is rounded up using the grid span factor.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.OnInternalDiscoverDataListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.DiscoverPageBrowse_API;
import com.google.gson.Gson;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseDataManager {

    private Context mContext;
    private DiscoverPageBrowse_API mBrowseApi;
    /**
     * Starting page size only; the constructor replaces it with getPageItemsLimit(), so the
     * effective value depends on the span factor.
     */
    private int mPageItemLimit = 60;
    private float loadMoreRemainingPercent = 0.75f;
    private int mGridSpanFactor;
    /**
     * Number of pages handled since the last full refresh.
     */
    private int mReachedPage = 0;
    /**
     * Offset of the next page, advanced by the raw node count of each handled response.
     */
    private int mPageFromCount = 0;
    /**
     * True when the last handled page returned exactly mPageItemLimit nodes.
     */
    private boolean enableLoadMore = false;
    private onBrowseDataListener mBrowseDataListener;
    /**
     * Guards the paging counters between the request thread and the success callback.
     */
    private Object lockRequest = new Object();
    private MachineInfoUtil mMachineInfoUtil;

    /**
     * Created on the constructing thread, so failure callbacks posted to it run on that thread's
     * looper.
     */
    private final Handler mhHandler;
    private final DBManager mDBManager;
    private final Gson mGson;

    public BrowseDataManager(Context context, int spanFactor, onBrowseDataListener browseDataListener) {
        mContext = context;
        mBrowseDataListener = browseDataListener;
        mGridSpanFactor = spanFactor;
        mBrowseApi = new DiscoverPageBrowse_API(context);
        mMachineInfoUtil = new MachineInfoUtil(context);
        mhHandler = new Handler();
        // Must run after mGridSpanFactor is assigned, because the rounding divides by it; a span
        // factor of zero throws ArithmeticException.
        mPageItemLimit = getPageItemsLimit();
        mGson = new Gson();
        mDBManager = DBManager.getInstance(context);
    }

    /**
     * The tag is the current time in milliseconds and is given to the listener before the thread
     * starts, so the listener can match it against response tags later.
     */
    public void requestBrowseData(final boolean fullRefresh, final G9DiscoverObject parentOnj, final Enumeration.FileTypeFlags filter, final long sortKey) {
        final String requestTag = String.valueOf(System.currentTimeMillis());
        mBrowseDataListener.onListingStart(fullRefresh, requestTag);
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (lockRequest) {
                    // The reset happens before the API is configured; otherwise a full refresh
                    // would reuse the previous offset and marker.
                    if (fullRefresh) {
                        mReachedPage = 0;
                        mPageFromCount = 0;
                        SharedPrefUtil.setNextMarker(mContext, "");

                    }
                }

                mBrowseApi.setPageFrom(mPageFromCount);
                mBrowseApi.setPageLimit(mPageItemLimit);
                mBrowseApi.setFilterPath(parentOnj.getFilePath());
                mBrowseApi.setTag(requestTag);
                // Read after a possible reset, so a full refresh sends an empty marker and later
                // pages send the marker saved by parseData.
                mBrowseApi.setNextMarker(SharedPrefUtil.getNextMarker(mContext));
                mBrowseApi.setHeaderParameters(parentOnj.getMachineGUID(), filter).setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(final ServerResponse response) {

                        synchronized (lockRequest) {

                            // should we handle the response,
                            // or a later request has been sent so it should be skipped
                            if (!mBrowseDataListener.shouldHandleResponse(response))
                                return;
                            mReachedPage = mReachedPage + 1;

                            ArrayList<G9DiscoverObject> discoverObjects = new ArrayList<>();
                            ArrayList<G9DiscoverObject> mediaObjects = new ArrayList<>();
                            ArrayList<String> mMetaDataPathList = new ArrayList<>();
                            // parseData fills the three lists and returns the total node count,
                            // including skipped nodes.
                            int size = parseData(response.getData().toString(), discoverObjects, mediaObjects, mMetaDataPathList);
                            mBrowseDataListener.onBrowseListingSuccess(discoverObjects, mediaObjects, mMetaDataPathList, fullRefresh, response.getTag());
                            // Updated after the listener callback, so stillHasMore() called inside
                            // onBrowseListingSuccess still reports the previous page. With a limit
                            // of 63, a page of 63 nodes enables load more and moves the offset
                            // from 0 to 63; a page of 40 disables it.
                            enableLoadMore = size == mPageItemLimit;
                            mPageFromCount += size;

                        }
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse response) {
                        super.onFailedResponse(response);

                        // Failures are posted to mhHandler before the tag check and listener call,
                        // while successes are handled directly in the callback.
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // should we handle the response,
                                // or a later request has been sent so it should be skipped
                                if (!mBrowseDataListener.shouldHandleResponse(response))
                                    return;

                                mBrowseDataListener.onListingFailed(response, fullRefresh, requestTag);
                            }
                        });

                    }
                }).sendRequest();
            }
        }).start();


    }

    /**
     * Returns the length of the Files array, or zero when that array is missing or the root is not
     * valid JSON. A JSON error part-way through leaves the lists holding only the nodes parsed so
     * far.
     */
    private int parseData(String response, ArrayList<G9DiscoverObject> discoverObjects, ArrayList<G9DiscoverObject> mediaObjects, ArrayList<String> metaDataPathList) {
        JSONArray fileNodes = null;
        int size = 0;
        try {
            JSONObject rootNode = new JSONObject(response);
            fileNodes = rootNode.optJSONArray("Files");
            // Saved before the Files check, so even a page without files replaces the stored
            // marker; optString yields an empty string when NextMarker is absent.
            SharedPrefUtil.setNextMarker(mContext, rootNode.optString("NextMarker"));
            if (fileNodes == null)
                return size;
            size = fileNodes.length();
            for (int i = 0; i < fileNodes.length(); i++) {
                // Each node is decoded here only to test its name, then decoded again in
                // parseFileNode; skipped nodes still count toward size.
                G9DiscoverObject mDiscoverObject = mGson.fromJson(fileNodes.get(i).toString(), G9DiscoverObject.class);
                // nodes with these names are skipped
                if (mDiscoverObject.getFileName().equalsIgnoreCase("35") ||
                        mDiscoverObject.getFileName().equalsIgnoreCase("37") ||
                        mDiscoverObject.getFileName().equalsIgnoreCase("90") ||
                        mDiscoverObject.getFileName().equalsIgnoreCase("80") ||
                        mDiscoverObject.getFileName().equalsIgnoreCase("100")) {

                } else
                    parseFileNode(fileNodes.get(i).toString(), discoverObjects, mediaObjects, metaDataPathList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Builds one G9DiscoverObject from a node and adds it to discoverObjects. It also adds the
     * object to mediaObjects when it is a ready media file, and adds its hash path to the metadata
     * list when it still needs processing. Any exception drops only this node.
     */
    private void parseFileNode(String nodeString, ArrayList<G9DiscoverObject> discoverObjects
            , ArrayList<G9DiscoverObject> mediaObjects, ArrayList<String> mMetaDataPathList) {
        try {
            G9DiscoverObject mDiscoverObj = mGson.fromJson(nodeString, G9DiscoverObject.class);
            Enumeration.CategoryFileType mCategoryFileType = Enumeration.CategoryFileType.Other;

            mDiscoverObj.setBackupDate(AppUtil.convertFileTimeToTimeStamp(mDiscoverObj.getBackupDate()));
            // The numeric file type from the server selects a CategoryFileType; with no match the
            // category stays Other.
            for (Enumeration.CategoryFileType fType : Enumeration.CategoryFileType.values()) {
                if (fType.getValue() == mDiscoverObj.getFileType()) {
                    mCategoryFileType = fType;
                    break;
                }
            }

            switch (mCategoryFileType) {

                case Photo:
                    mDiscoverObj.setFileTypeEnum(Enumeration.FileType.Photos);
                    break;
                case Audio:
                    mDiscoverObj.setFileTypeEnum(Enumeration.FileType.Music);
                    break;
                case Video:
                    mDiscoverObj.setFileTypeEnum(Enumeration.FileType.Video);
                    break;
                case Document:
                    mDiscoverObj.setFileTypeEnum(Enumeration.FileType.Documents);
                    break;
                case OCR:
                    mDiscoverObj.setFileTypeEnum(Enumeration.FileType.OCR);
                    break;
                case Folders:
                    mDiscoverObj.setFileTypeEnum(Enumeration.FileType.FOLDER);
                    break;
                case Other:
                    mDiscoverObj.setFileTypeEnum(Enumeration.FileType.Other);
                    break;
                default:
                    mDiscoverObj.setFileTypeEnum(Enumeration.FileType.NotSet);
                    break;
            }
            // Folders and unset types are re-typed from the server path.
            if (mDiscoverObj.getFileTypeEnum() == Enumeration.FileType.FOLDER || mDiscoverObj.getFileTypeEnum() == Enumeration.FileType.NotSet) {
                mDiscoverObj.setFileTypeEnum(AppUtil.getFileTypeByServerPath(mDiscoverObj.getFilePath()));
            }
            // Exported types are marked processed, which keeps them off the metadata list.
            if (AppUtil.isExportedType(mDiscoverObj.getFileTypeEnum()))
                mDiscoverObj.setIsFileProcessed(true);

            mDiscoverObj.setModificationDate(AppUtil.convertFileTimeToTimeStamp(mDiscoverObj.getModificationDate()));
            AppUtil.generateDiscoverObject(mContext, mDiscoverObj);
            // The list receives the object returned by applyFileExtras, while the later checks use
            // the object from applyLocalFileChecksIfNeeded.
            discoverObjects.add(mDBManager.applyFileExtras(mDiscoverObj));
            G9DiscoverObject mobj = AppUtil.applyLocalFileChecksIfNeeded(mContext, mDiscoverObj);
            // Hash paths are queued for metadata only for unprocessed files that are neither
            // content URIs nor folders.
            if (!mobj.getIsFileProcessed() && !mobj.isContentUri()
                    && mobj.getFileTypeEnum() != Enumeration.FileType.FOLDER)
                mMetaDataPathList.add(mobj.getFileHashPath());
            // An object counts as media only if it is processed or a content URI and its type is
            // in DiscoverDataManager.mMediaFileTypes.
            if ((mobj.getIsFileProcessed() || mobj.isContentUri()) && DiscoverDataManager.mMediaFileTypes.contains(mobj.getFileTypeEnum())) {
                mediaObjects.add(mobj);
                if (mobj.getFileTypeEnum() == Enumeration.FileType.Video) {
                    Log.i("Video Thumb: ", mobj.getMeduimThumbURL());
                    Log.i("Video URL: ", mobj.getTranscodedVideoSdURL());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Recomputes the page size only when the current one is not a multiple of the new span factor.
     */
    public void setmGridSpanFactor(int spanFactor) {
        mGridSpanFactor = spanFactor;
        if (mPageItemLimit % mGridSpanFactor != 0) mPageItemLimit = getPageItemsLimit();
    }


    /**
     * Adds the success callback; the start, failure and response-check calls used above come from
     * the extended interface.
     */
    public interface onBrowseDataListener extends OnInternalDiscoverDataListener {
        void onBrowseListingSuccess(ArrayList<? extends G9DiscoverObject> discoverObjects
                , ArrayList<G9DiscoverObject> mediaObjects, ArrayList<String> metataPaths
                , boolean fullRefresh, String requestTag);
    }

    /**
     * Adds the gap to the next multiple of the span factor. For 60 items and a span of 7, 60 % 7
     * is 4, giving 60 + 3 = 63. For 60 items and a span of 3 the remainder is 0, so a whole span
     * is added, also giving 63.
     */
    private int getPageItemsLimit() {
        return mPageItemLimit + (mGridSpanFactor - (mPageItemLimit % mGridSpanFactor));
    }

    /**
     * Returns 75% of the page size, truncated toward zero; for 63 items that is 47.
     */
    public int getLoadMoreOffset() {
        return (int) (mPageItemLimit * loadMoreRemainingPercent);
    }

    public boolean stillHasMore() {
        return enableLoadMore;
    }

    /**
     * Stored on the API object, so it applies from the next request sent.
     */
    public void setSortFilter(Enumeration.SortType ordering) {
        mBrowseApi.setSortType(ordering);

    }
}
