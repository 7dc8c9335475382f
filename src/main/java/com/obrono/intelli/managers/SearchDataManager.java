/*
 * Drives paged search listings for a discover screen. Each request runs on a background thread,
 * sizes the page to a multiple of the grid span, sends a search request, parses the JSON "Files"
 * array into discover objects and reports them to a listener. Paging state (page counter, item
 * offset, IDs already delivered, header labels) is shared between the request thread, the response
 * callbacks and the handler thread, and lockRequest guards the reset and the response parsing. For
 * a plain, unfiltered listing, delivered pages are also written to a database cache. A network
 * failure on a full refresh in offline mode falls back to that cache. Callers set filters and the
 * query through the setters before calling requestSearchData.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.OnInternalDiscoverDataListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.zoolz_inteli_apis.DiscoverPageSearch_API;
import com.google.gson.Gson;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataManager {

    private Context mContext;
    private onSearchDataListener mListener;

    /**
     * mPageItemLimit is the number of items asked for per page. The constructor rounds its start
     * value of 20, and every request rewrites it to 60 or 80 and rounds that up to the grid span.
     */
    private int mPageItemLimit = 20, mGridSpanFactor;
    /**
     * Fraction of a page used by getLoadMoreOffset. Each request resets it: 0.9 for the first
     * page, 0.85 for later ones.
     */
    private float loadMoreRemainingPercent = .85f;
    /**
     * Counts responses the listener accepted since the last full refresh. While it is 0, the
     * request asks for the larger first-page size.
     */
    private int mReachedPage = 0;
    /**
     * Offset of the next page sent to the server. handleSuccess advances it by the number of items
     * in each delivered page when asked to.
     */
    private int mPageFromCount = 0;
    /**
     * True only when the last delivered page held exactly mPageItemLimit items.
     */
    private boolean enableLoadMore = false;
    private boolean isSearchTags = false;
    private String searchQuery = "";
    private static G9Log oLog;
    /**
     * Hash IDs already delivered. parseFileNode uses them to split out new items, and
     * handleSuccess adds to them only while caching applies.
     */
    private ArrayList<Long> loadedDataIDs = new ArrayList<>();

    private Enumeration.SortType sortType = Enumeration.SortType.DateModifiedDescending;

    /**
     * Header labels already placed in the listing. AppUtil.addHeader receives this list so that,
     * across pages, each header is inserted once. A full refresh clears it, and hasHeaders is
     * derived from its size.
     */
    private ArrayList<String> headersItems = new ArrayList<>();

    /**
     * Set to true only by the offline cache fallback. A new request and clearCachedData both reset
     * it.
     */
    private boolean dataLoadedFromCache = false;
    /**
     * Tag of the latest request. A load-more reuses it, so its responses carry the tag of the
     * refresh that started the listing.
     */
    private String serverRequestTag = null;
    private boolean isFacesListing = false;

    public interface onSearchDataListener extends OnInternalDiscoverDataListener {
        void onSearchListingSuccess(ArrayList<? extends G9DiscoverObject> dataList, ArrayList<G9DiscoverObject> mediaList, ArrayList<String> hashCodeList,
                                    boolean hasHeaders, boolean isRefresh, String requestTag, boolean fromCache, boolean needsCacheReset);
    }

    final DiscoverPageSearch_API mDiscoverAPI;
    private Gson mGson;
    private final DBManager mDBManager;
    private final Handler mhHandler;
    /**
     * Guards the paging reset and the parsing of each response, so overlapping requests don't
     * interleave their changes to the shared lists and counters.
     */
    private Object lockRequest;

    public boolean isFacesListing() {
        return isFacesListing;
    }

    public void setFacesListing(boolean facesListing) {
        isFacesListing = facesListing;
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be built on a
     * thread that has one. Failure callbacks and the cache fallback are posted to that thread. The
     * page limit is rounded at once; with a span of 3, 20 becomes 20 + (3 - 20 % 3) = 21. A span
     * of 0 would throw ArithmeticException in the modulo.
     */
    public SearchDataManager(Context context, int gridSpamFactor, onSearchDataListener listener) {
        mContext = context;
        mListener = listener;
        mGridSpanFactor = gridSpamFactor;
        mhHandler = new Handler();
        mDiscoverAPI = new DiscoverPageSearch_API(mContext);
        mPageItemLimit = getPageItemsLimit();
        lockRequest = new Object();
        mGson = new Gson();
        mDBManager = DBManager.getInstance(mContext);
    }

    /**
     * Switches the API into browse mode and then starts a search request with the given
     * cache-clean flag, online.
     */
    public void searchAsBrowse(boolean bCleanCache){
        mDiscoverAPI.setIsSearchAsBrowse();
        requestSearchData(bCleanCache, false);
    }

    public void removeSearchAsBrowse(){
        mDiscoverAPI.removeIsSearchAsBrowse();
    }

    /**
     * Rounds up to the next multiple of the span, and adds a whole span when the value is already
     * a multiple. With a span of 3, 80 becomes 80 + (3 - 2) = 81 and 60 becomes 60 + 3 = 63.
     */
    private int getPageItemsLimit() {
        return mPageItemLimit + (mGridSpanFactor - (mPageItemLimit % mGridSpanFactor));
    }

    public void setmGridSpanFactor(int mGridSpanFactor) {
        this.mGridSpanFactor = mGridSpanFactor;
        getPageItemsLimit();
    }

    /**
     * Number of items into the current page at which the listing can ask for more. With a span of
     * 3 the first page gives (int)(63 * 0.9) = 56, and later pages give (int)(81 * 0.85) = 68.
     */
    public int getLoadMoreOffset() {
        return (int) (mPageItemLimit * loadMoreRemainingPercent);
    }

    /**
     * A full refresh or the very first call gets a fresh timestamp tag; otherwise the previous tag
     * is reused. onListingStart runs on the caller's thread before the worker starts. Page setup
     * and the request itself then happen on a new thread.
     */
    public void requestSearchData(final boolean bCleanDiscover, final boolean isOfflineMode) {
        String requestTag = serverRequestTag;
        if (bCleanDiscover || requestTag == null) {
            requestTag = String.valueOf(System.currentTimeMillis());
        }
        mListener.onListingStart(bCleanDiscover, requestTag);

        final String finalRequestTag = requestTag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lockRequest) {

                    // A full refresh restarts paging from offset 0 and forgets delivered IDs and
                    // headers, so the next parse treats every item as new.
                    if (bCleanDiscover) {
                        mReachedPage = 0;
                        mPageFromCount = 0;
                        loadedDataIDs.clear();
                        headersItems.clear();
                    }

                    // mReachedPage is 0 here unless negative, so the first page uses a percent of
                    // 0.9 and asks for 60 items rounded to the span.
                    if (mReachedPage < 1) {
                        mPageItemLimit = 60;
                        loadMoreRemainingPercent = (mReachedPage + 1) * 0.9f;
                        mPageItemLimit = getPageItemsLimit();
                    } else {
                        mPageItemLimit = 80;
                        loadMoreRemainingPercent = .85f;
                        mPageItemLimit = getPageItemsLimit();
                    }
                }

                // The offset, limit and tag are read and sent after the lock is released.
                mDiscoverAPI.setPageFrom(mPageFromCount);
                mDiscoverAPI.setPageLimit(mPageItemLimit);
                mDiscoverAPI.setTag(finalRequestTag);
                serverRequestTag = finalRequestTag;
                dataLoadedFromCache = false;
                if (shouldLoadFromCache() && !isOfflineMode) {
                    ArrayList<G9DiscoverObject> fileList = new ArrayList<>();
                    ArrayList<G9DiscoverObject> mediaList = new ArrayList<>();
                    ArrayList<String> hashPaths = new ArrayList<>();
                    headersItems.size();
                }
                // The listener is attached before sendRequest, so every response of this request
                // goes through these callbacks.
                mDiscoverAPI.setHeaderParameters().setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse response) {
                        synchronized (lockRequest) {
                            if(bCleanDiscover){
                                Log.d("BulkInsert", "fullRefresh");
                            }
                            else{
                                Log.d("BulkInsert", "not fullRefresh");
                            }
                            // If the listener rejects the response, nothing is changed, not even
                            // the page counter.
                            if (!mListener.shouldHandleResponse(response))
                                return;

                            mReachedPage++;

                            ArrayList<G9DiscoverObject> fileList = new ArrayList<>();
                            ArrayList<G9DiscoverObject> mediaList = new ArrayList<>();
                            ArrayList<G9DiscoverObject> newItems = new ArrayList<>();
                            ArrayList<G9DiscoverObject> newMedia = new ArrayList<>();
                            ArrayList<String> hashPaths = new ArrayList<>();

                            // Log
                            oLog = G9Log.getInstance(mContext, SearchDataManager.class);
                            oLog.Log("GetDiscoverData onSearchListingSuccess ", response.getData().toString());
                            Log.d("onSearchListingSuccess", "mFileList Count = " + fileList.size());

                            // Headers are cleared again under the lock, so a full refresh rebuilds
                            // them from this response alone.
                            if (bCleanDiscover) {
                                headersItems.clear();
                            }

                            // fileList receives the whole page with headers, and newItems only the
                            // entries whose hash ID wasn't delivered before. The returned count is
                            // the raw length of "Files", including entries that failed to parse.
                            int loadedDataCount = parseData(response.getData().toString(), fileList, mediaList, newItems, newMedia, hashPaths, true);
                            Log.d("onSearchListingSuccess", "finish");
                            boolean hasHeaders = headersItems.size() > 0;
                            // isSame stays true only when each element of newItems equals the
                            // fileList element at the same index.
                            boolean isSame = true;
                            if (newItems.size() > 0) {
                                isSame = true;
                                for (int i = 0; i < newItems.size(); i++) {
                                    if (!newItems.get(i).equals(fileList.get(i))) {
                                        isSame = false;
                                        break;
                                    }
                                }
                            }

                            // A successful full refresh in offline mode drops the whole cache
                            // before the new page is stored.
                            if (isOfflineMode && shouldLoadFromCache() && bCleanDiscover) {
                                clearCachedData();
                            }

                            // Cache path. A load-more delivers only the new items and advances the
                            // offset. On a full refresh, if fewer than 70% of the page is new and
                            // the new items match the start of the page, the new items are
                            // delivered with needsCacheReset set and the offset is kept. For
                            // example, 40 new of 63: 40 < 44.1. Otherwise the cache for this sort
                            // is cleared and the whole page is delivered from offset 0.
                            if (dataLoadedFromCache) {

                                if (!bCleanDiscover) {
                                    // load more
                                    handleSuccess(newItems, newMedia, hashPaths, loadedDataCount, hasHeaders, false, finalRequestTag, false, false, true);
                                    return;
                                }

                                if (newItems.size() < fileList.size() * 0.7 && isSame) {
                                    // data are not changes
                                    handleSuccess(newItems, newMedia, hashPaths, loadedDataCount, hasHeaders, false, finalRequestTag, false, true, false);
                                } else {
                                    // clean database and get fresh data
                                    clearCachedData(AppUtil.getCachingSortType(sortType));
                                    //clean showed data and insert
                                    mPageFromCount = 0;
                                    handleSuccess(fileList, mediaList, hashPaths, loadedDataCount, hasHeaders, bCleanDiscover, response.getTag(), false, false, true);
                                }
                            } else {
                                // not data in database. insert them then send the actions that load the data in listview
                                handleSuccess(fileList, mediaList, hashPaths, loadedDataCount, hasHeaders, bCleanDiscover, response.getTag(), false, false, true);
                            }


                        }
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse response) {
                        super.onFailedResponse(response);

                        // Log
                        oLog = G9Log.getInstance(mContext, SearchDataManager.class);
                        oLog.Log("GetDiscoverData onSearchListingonFailedResponse ", response.getErrorMsg());
                        oLog.Log("GetDiscoverData onSearchListingonFailedResponseFull ", new Gson().toJson(response));

                        // Lets this callback thread block until the posted fallback has finished.
                        // A one-element array is used because the anonymous Runnable can only
                        // capture final locals.
                        final Object lock = new Object();
                        final boolean[] done = new boolean[1];

                        // The cache fallback is used only when every condition holds: a full
                        // refresh, a network error, offline mode and a listing that caching
                        // applies to. Every other failure is handled in this branch.
                        if (!bCleanDiscover || response.getState() != ServerResponse.ResponseState.NetworkError || !isOfflineMode || !shouldLoadFromCache()) {

                            // Server error code 2002 is routed into the success path, which parses
                            // the response data as a normal page.
                            if (response.getServerErrorCode() == 2002) {
                                onSuccessResponse(response);
                                return;
                            }

                            // The failure goes to the listener on the handler's thread, and only
                            // if the listener accepts the response.
                            mhHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (!mListener.shouldHandleResponse(response))
                                        return;

                                    mListener.onListingFailed(response, bCleanDiscover, response.getTag());
                                }
                            });

                            return;
                        }
                        // Network failure on a full refresh: fall back to the cached data and wait until it is delivered
                        Runnable fallback = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ArrayList<G9DiscoverObject> fileList = new ArrayList<>();
                                    ArrayList<G9DiscoverObject> mediaList = new ArrayList<>();
                                    ArrayList<String> hashPaths = new ArrayList<>();

                                    // The fallback runs only on a full refresh, which reset
                                    // mPageFromCount to 0, so this reads the first cached page of
                                    // up to mPageItemLimit rows.
                                    int cachedCount = getCachedData(fileList, mediaList, hashPaths, mPageFromCount, mPageItemLimit);

                                    // Cached rows are delivered with fromCache set. With no rows,
                                    // the original failure is reported instead.
                                    if (cachedCount > 0) {
                                        dataLoadedFromCache = true;
                                        handleSuccess(fileList, mediaList, hashPaths, cachedCount, headersItems.size() > 0, bCleanDiscover, finalRequestTag, true, false, true);
                                    } else if (mListener.shouldHandleResponse(response)) {
                                        mListener.onListingFailed(response, bCleanDiscover, response.getTag());
                                    }
                                } finally {
                                    synchronized (lock) {
                                        done[0] = true;
                                        lock.notifyAll();
                                    }
                                }
                            }
                        };

                        // If this callback already runs on the handler's thread, posting and then
                        // waiting would block the very thread that must run the fallback, so it
                        // runs inline instead.
                        if (Looper.myLooper() == mhHandler.getLooper()) {
                            fallback.run();
                            return;
                        }
                        mhHandler.post(fallback);

                        synchronized (lock) {
                            try {
                                // The loop re-checks done after each wake-up. An interrupt ends
                                // the wait early and is only printed.
                                while (!done[0]) {
                                    lock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).sendRequest();

            }
        }).start();
    }

    /**
     * Clears the cache without passing a caching sort type.
     */
    public void clearCachedData() {
        clearCachedData(null);
    }

    /**
     * Resetting the cached flag and the delivered IDs makes the next parsed page count as all new.
     */
    public void clearCachedData(Enumeration.DatabaseCachingSortType enumCachingSort) {
        dataLoadedFromCache = false;
        loadedDataIDs.clear();
        DataStorage.clearDiscoverCachedData(mContext, enumCachingSort);
    }

    /**
     * Reads one page of the local cache in the current sort order and splits it the same way
     * parseFileNode does: fileList with headers (filtered as All_No_Folders), media that can be
     * shown, and hash paths of items still unprocessed. Returns the cursor's row count even if a
     * row fails to parse and ends the loop early. A null cursor gives 0. The cursor is closed in
     * every case.
     */
    public int getCachedData(ArrayList<G9DiscoverObject> fileList, ArrayList<G9DiscoverObject> mediaList, ArrayList<String> hashPaths, int discoverPageFrom, int pageLimit) {

        Cursor cachedCursor = mDBManager.getCachedDiscoverCursor(sortType, discoverPageFrom, pageLimit);
        int cachedCount = 0;
        if (cachedCursor != null) {
            cachedCount = cachedCursor.getCount();

            try {
                if (cachedCursor.moveToFirst()) {
                    do {

                        G9DiscoverObject dObject = mDBManager.parseCachedDiscoverObject(cachedCursor);
                        AppUtil.addHeader(dObject, fileList, sortType, headersItems, mContext, Enumeration.FileTypeFlags.All_No_Folders);
                        fileList.add(dObject);
                        // Media are items that are processed or come from a content URI and whose
                        // type is in DiscoverDataManager.mMediaFileTypes.
                        if ((dObject.getIsFileProcessed() || dObject.isContentUri()) && DiscoverDataManager.mMediaFileTypes.contains(dObject.getFileTypeEnum())) {
                            mediaList.add(dObject);
                        }
                        // Unprocessed, non-content-URI, non-folder items are listed by hash path.
                        if (!dObject.getIsFileProcessed() && !dObject.isContentUri() && dObject.getFileTypeEnum() != Enumeration.FileType.FOLDER) {
                            hashPaths.add(dObject.getFileHashPath());
                        }

                    } while (cachedCursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AppUtil.closeRes(cachedCursor);
            }
        }
        return cachedCount;
    }

    /**
     * Notifies the listener first and then updates paging. With a limit of 63, a page of 63 items
     * keeps load-more on and a page of 50 turns it off. While caching applies, the IDs are
     * recorded. The page is written to the database only when hasHeaders is true and the sort maps
     * to a caching sort type, because the inner check also requires hasHeaders.
     */
    private void handleSuccess(ArrayList<? extends G9DiscoverObject> fileList, ArrayList<G9DiscoverObject> mediaList, ArrayList<String> hashPaths, int dataItems,
                               boolean hasHeaders, boolean bCleanDiscover, String requestTag, boolean isFromCache, boolean isNeedsCacheReset, boolean shouldIncreasePageFrom) {
        mListener.onSearchListingSuccess(fileList, mediaList, hashPaths, hasHeaders, bCleanDiscover, requestTag, isFromCache, isNeedsCacheReset);
        enableLoadMore = (dataItems == mPageItemLimit);
        if (shouldIncreasePageFrom)
            mPageFromCount += dataItems;
        if (shouldLoadFromCache()) {

            for (G9DiscoverObject item : fileList) {
                loadedDataIDs.add(item.getHashID());
            }

            if (hasHeaders || dataItems >= mPageItemLimit) {
                Enumeration.DatabaseCachingSortType sortType = AppUtil.getCachingSortType(this.sortType);
                if (sortType != null && hasHeaders) {
                    // The cast is unchecked; every element is a G9DiscoverObject, since that is
                    // the bound of the list's wildcard.
                    mDBManager.bulkInsertOrUpdateDiscoverCache(sortType, (ArrayList<G9DiscoverObject>) fileList);
                }
            }
        }
    }

    /**
     * The local sort order drives the headers and the cache queries, and the API's sort order
     * drives the server request.
     */
    public void setSortFilter(Enumeration.SortType sortType) {
        this.sortType = sortType;
        mDiscoverAPI.setSortType(sortType);

    }

    public void setFileTypeFilter(Enumeration.FileTypeFlags filterFileType) {
        mDiscoverAPI.setFileTypeFilter(filterFileType);
    }

    public void setFaceSciDBIDs(List<List<String>> ids) {
        mDiscoverAPI.setFaceSciDBIDs(ids);
    }

    public void removeFaceSciDBIDs() {
        mDiscoverAPI.removeFaceSciDBIDs();
    }

    public void removeSearchTags() {
        mDiscoverAPI.setSearchQuery("");
        mDiscoverAPI.setSearchTags(false);
        this.searchQuery = "";
        this.isSearchTags = false;
    }

    /**
     * Switches the API into tag search. The suggested-tags flag is passed on only when it is true.
     */
    public void setSearchTags(String searchQuery, boolean bTagsSuggested) {
        this.searchQuery = searchQuery;
        mDiscoverAPI.setSearchQuery(searchQuery);
        if (bTagsSuggested) {
            mDiscoverAPI.setSearchTagsWithTagSuggested(true, bTagsSuggested);
        }
        mDiscoverAPI.setSearchTags(true);
        this.isSearchTags = true;
    }

    public void setIsSearchFoMultipleTags(boolean bSearchWithOROperind) {
        mDiscoverAPI.setIsSearchFoMultipleTags(bSearchWithOROperind);
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public boolean stillHasMore() {
        return enableLoadMore;
    }

    /**
     * Sets a plain text search and turns tag search off on both this object and the API.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        mDiscoverAPI.setSearchQuery(searchQuery);
        mDiscoverAPI.setSearchTags(false);
        this.isSearchTags = false;
    }

    /**
     * True only when the API is in tag-search mode and the query is not empty.
     */
    public boolean isSearchAITags() {
        return (mDiscoverAPI.isSearchTags() && !getSearchQuery().equals(""));
    }

    public void setMachineObject(G9DiscoverMachineObject machineObj) {
        mDiscoverAPI.setMachineObject(machineObj);
    }

    /**
     * A response without "Files" counts as an empty page. JSON that fails to parse as a whole
     * returns 0. Each entry is serialized back to a string and parsed on its own by parseFileNode.
     */
    private int parseData(String responseBody, ArrayList<G9DiscoverObject> fileList, ArrayList<G9DiscoverObject> mediaList, ArrayList<G9DiscoverObject> newItems, ArrayList<G9DiscoverObject> newMedia, ArrayList<String> hashPaths, boolean bWithHeaders) {
        int loadedItems = 0;
        try {
            JSONObject finalData = new JSONObject(responseBody);
            JSONArray finalFilesList = finalData.optJSONArray("Files");
            if (finalFilesList == null) {
                finalFilesList = new JSONArray();
            }
            loadedItems = finalFilesList.length();
            for (int j = 0; j < finalFilesList.length(); j++) {
                String fileString = finalFilesList.get(j).toString();
                parseFileNode(fileString, fileList, mediaList, newItems, newMedia, hashPaths, bWithHeaders);
            }
            // Rebuild the new items with their own set of headers
            if (newItems.size() > 0) {
                // New items get their own header set, so the list of only new entries carries
                // headers even when those headers were already shown in earlier pages.
                ArrayList<String> headersHelper = new ArrayList<>();
                ArrayList<G9DiscoverObject> newItemsWithHeaders = new ArrayList<>();
                for (G9DiscoverObject item : newItems) {
                    AppUtil.addHeader(item, newItemsWithHeaders, sortType, headersHelper, mContext, mDiscoverAPI.getFilterType());
                    newItemsWithHeaders.add(mDBManager.applyFileExtras(item));
                }
                newItems.clear();

                newItems.addAll(newItemsWithHeaders);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loadedItems;
    }

    /**
     * Decodes one file entry with Gson, converts its backup and modification dates, maps the
     * server's numeric category to a FileType and files the object into the output lists. Any
     * exception, such as a null file type, skips the entry; parseData still counts it.
     */
    private void parseFileNode(String fileString, ArrayList<G9DiscoverObject> fileList, ArrayList<G9DiscoverObject> mediaList, ArrayList<G9DiscoverObject> newItems, ArrayList<G9DiscoverObject> newMedia, ArrayList<String> hashPaths, boolean bWithHeaders) {
        try {
            G9DiscoverObject oD = mGson.fromJson(fileString, G9DiscoverObject.class);

            Enumeration.CategoryFileType oFileType = Enumeration.CategoryFileType.Other;

            oD.setBackupDate(AppUtil.convertFileTimeToTimeStamp(oD.getBackupDate()));

            // A value that matches no category stays Other.
            for (Enumeration.CategoryFileType loopType : Enumeration.CategoryFileType.values()) {
                if (loopType.getValue() == oD.getFileType().intValue()) {
                    oFileType = loopType;
                    break;
                }
            }

            switch (oFileType) {
                case Photo:
                    oD.setFileTypeEnum(Enumeration.FileType.Photos);
                    break;
                case Video:
                    oD.setFileTypeEnum(Enumeration.FileType.Video);
                    break;
                case Document:
                    oD.setFileTypeEnum(Enumeration.FileType.Documents);
                    break;
                case OCR:
                    oD.setFileTypeEnum(Enumeration.FileType.OCR);
                    break;
                case Audio:
                    oD.setFileTypeEnum(Enumeration.FileType.Music);
                    break;
                case Folders:
                    oD.setFileTypeEnum(Enumeration.FileType.FOLDER);
                    break;
                case Other:
                    oD.setFileTypeEnum(Enumeration.FileType.Other);
                    break;
                // Reached only for a category constant not listed above.
                default:
                    oD.setFileTypeEnum(Enumeration.FileType.NotSet);
                    break;
            }

            // Folders and unset types get their type again from the server path.
            if (oD.getFileTypeEnum() == Enumeration.FileType.FOLDER || oD.getFileTypeEnum() == Enumeration.FileType.NotSet) {
                oD.setFileTypeEnum(AppUtil.getFileTypeByServerPath(oD.getFilePath()));
            }

            // Exported types are treated as already processed, so they count as media and are not
            // added to the hash paths.
            if (AppUtil.isExportedType(oD.getFileTypeEnum())) {
                oD.setIsFileProcessed(true);
            }

            oD.setModificationDate(AppUtil.convertFileTimeToTimeStamp(oD.getModificationDate()));
            AppUtil.generateDiscoverObject(mContext, oD);

            // The header is added before the item, so it comes first in the list.
            if (bWithHeaders)
                AppUtil.addHeader(oD, fileList, sortType, headersItems, mContext, mDiscoverAPI.getFilterType());
            fileList.add(mDBManager.applyFileExtras(oD));

            // An entry counts as new only if its hash ID hasn't been delivered before.
            if (!loadedDataIDs.contains(oD.getHashID())) {
                if (bWithHeaders)
                    AppUtil.addHeader(oD, newItems, sortType, headersItems, mContext, mDiscoverAPI.getFilterType());
                newItems.add(mDBManager.applyFileExtras(oD));
            }

            // The media and hash-path checks below use the object this call returns, which may
            // carry local file details.
            oD = AppUtil.applyLocalFileChecksIfNeeded(mContext, oD);

            if (!oD.getIsFileProcessed() && !oD.isContentUri() && oD.getFileTypeEnum() != Enumeration.FileType.FOLDER) {
                hashPaths.add(oD.getFileHashPath());
            }

            if ((oD.getIsFileProcessed() || oD.isContentUri()) && DiscoverDataManager.mMediaFileTypes.contains(oD.getFileTypeEnum())) {
                mediaList.add(oD);
                if (!loadedDataIDs.contains(oD.getHashID())) {
                    newMedia.add(oD);
                }
                if (oD.getFileTypeEnum() == Enumeration.FileType.Video) {
                    Log.i("Video Thumb: ", oD.getMeduimThumbURL());
                    Log.i("Video URL: ", oD.getTranscodedVideoSdURL());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Caching applies only to a plain listing: not a faces listing, no machine selected, no tag
     * search, an empty query, and a filter of All or All_No_Folders.
     */
    public boolean shouldLoadFromCache() {
        return !isFacesListing() && mDiscoverAPI.getMachineObject() == null && !isSearchAITags() && getSearchQuery().isEmpty()
                && (mDiscoverAPI.getFilterType() == Enumeration.FileTypeFlags.All || mDiscoverAPI.getFilterType() == Enumeration.FileTypeFlags.All_No_Folders);

    }
}
