package com.obrono.intelli.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.FaceEntitiy;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.zoolz_inteli_apis.AIFaces_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages AI Faces from the API on a worker thread and posts results to the constructing thread;
 * responses of superseded requests are dropped by tag.
 */
public class AiFacesManager {

    /**
     * The default number of items to include in each page of the request.
     */
    private int DEFAULT_PAGE_LIMIT = 25;
    /**
     * Used by getLoadMoreOffset: a 27-item page gives 27 * 0.75 = 20.25, truncated to 20.
     */
    private float loadMoreRemainingPercent = 0.75f;
    /**
     * Number of columns for grid
     * <p>
     * 3 MEDIUM GRID: phone portrait and landscape
     * 5 LARGE GRID : tablet portrait
     * 6 LARGE GRID : tablet landscape
     */
    private int GRID_SPAN_COUNT = 3;

    /**
     * Offset of the next page to request.
     */
    private int mPageFrom = 0;

    /**
     * The number of items to retrieve in each page.
     */
    private int mPageLimit = DEFAULT_PAGE_LIMIT;

    /**
     * Indicates whether Hidden Faces should display
     */
    private boolean showHiddenFaces = false;

    /**
     * Defines sorting type of grid
     */
    private Enumeration.FaceSortOrder selectedSortType = Enumeration.FaceSortOrder.CountDescending;

    /**
     * A copy of recently sent request-tag, to validate a request response.
     */
    private String lastRequestTag = "";

    /**
     * A helper object to communicate with AI Faces API.
     */
    private AIFaces_API aiFaces_api;

    /**
     * A list of already retrieved AI Faces,
     * we store them as when we load more data it is important
     * to know which AI Faces are already fetched to be skipped from retrieval.
     */
    private List<FaceEntitiy> AllowedFacesDBIDs;

    /**
     * Indicates whether there is more data to retrieve or not.
     */
    private boolean stillHasMore;

    /**
     * When this is enabled, only the top Faces will get retrieved.
     */
    private boolean showTopOnly = false;

    /**
     * A listener to communicate with the component that instantiates this class.
     */
    private AiFacesListener aiFacesListener;
    private Context mContext;

    /**
     * Using this object to lock sections from being executed at the same moment
     * and avoid any threading issues and retrieve unexpected values
     */
    private Object lockRequest;

    /**
     * Handler to be created in the main thread, used to deliver responses
     * from HTTP requests running on a worker thread back to the UI
     * <p>
     * This happens in {@link AiFacesManager#requestAIFaces(boolean)} Runnable
     */
    private final Handler mhHandler;


    // -----------[CONSTRUCTORS]-----------

    public AiFacesManager(Context context, AiFacesListener listener) {
        mContext = context;
        aiFaces_api = new AIFaces_API(context);
        // A no-argument Handler binds to the current thread's Looper, so the manager must be built
        // on a Looper thread (normally the main thread).
        mhHandler = new Handler();
        aiFacesListener = listener;
        lockRequest = new Object();
    }


    // -----------[METHODS]-----------

    /**
     * A concrete request from AI Faces Api which is sent from a separate thread.
     */
    public void requestAIFaces(final boolean fullRefresh) {

        // Millisecond tags collide if two requests start in the same millisecond; both responses
        // would then be accepted.
        final String requestTag = String.valueOf(System.currentTimeMillis());

        aiFacesListener.onRequestAIFacesStarted(fullRefresh);

        // Set before the thread starts so any response to an earlier request is rejected from here
        // on.
        lastRequestTag = requestTag;
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Shares the lock with the success handler, which advances mPageFrom, so a reset
                // cannot interleave with an update.
                synchronized (lockRequest) {
                    if (fullRefresh) {
                        mPageFrom = 0;
                    }
                    // Recomputed on every request so a changed grid span applies from the next
                    // page.
                    mPageLimit = getPageItemsLimit();
                }

                synchronized (aiFaces_api) {
                aiFaces_api.setHeaderParameters("");
                aiFaces_api.setPageFrom(mPageFrom);
                aiFaces_api.setPageLimit(mPageLimit);
                aiFaces_api.setSortOrder(selectedSortType);
                // A full refresh sends an empty list so faces already shown are not excluded from
                // the first page.
                if (!fullRefresh)
                    aiFaces_api.setAllowedFacesDBIDs(getAllowedFacesDBIDs()); // only attach allowed faces if we need to load next page
                else aiFaces_api.setAllowedFacesDBIDs(new ArrayList<FaceEntitiy>());
                aiFaces_api.setTag(requestTag);
                aiFaces_api.setSearchHiddenFaces(showHiddenFaces);
                aiFaces_api.showTopOnly(showTopOnly);
                aiFaces_api.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(final ServerResponse response) {
                        final boolean isLast = aiFaces_api.isLast();
                        final List<AiFace> aiFacesList = new ArrayList<AiFace>(aiFaces_api.getAiFacesList());
                        final List<FaceEntitiy> allowedFacesDBIDs = aiFaces_api.getAllowedFacesSciDBIDs();
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                synchronized (lockRequest) {

                                    // should we handle the response,
                                    // or a later request has been sent so it should be skipped
                                    if (!shouldHandleResponse(response))
                                        return;

                                    // The offset advances by the count actually returned, not by
                                    // the requested limit.
                                    stillHasMore = !isLast;
                                    mPageFrom += aiFacesList.size();
                                    setAllowedFacesDBIDs(allowedFacesDBIDs);

                                    aiFacesListener.onRequestAIFacesSuccess(aiFacesList, fullRefresh);

                                }
                            }

                        });
                    }

                    // Paging state is left unchanged on failure, so the next load-more retries the
                    // same offset.
                    @Override
                    public void onFailedResponse(final ServerResponse response) {
                        super.onFailedResponse(response);
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // should we handle the response,
                                // or a later request has been sent so it should be skipped
                                if (!shouldHandleResponse(response))
                                    return;

                                aiFacesListener.onRequestAIFacesFailed(response, fullRefresh);
                            }
                        });

                    }
                }).sendRequest();
                }
            }
        }).start();


    }


    /**
     * The IDs stay on the shared API object; this class never clears them, so later requests keep
     * sending them.
     */
    public void requestRelativeFaces(List<List<String>> sciDBIDs) {
        aiFaces_api.setFaceSciDBIDs(sciDBIDs);
        requestAIFaces(true);
    }


    // --------[ HELPERS ]--------
    /**
     * Checks whether the received response from AI Faces Api is handled or not.
     * Only the last request has the valid response.
     *
     * @param response to be checked
     */
    private boolean shouldHandleResponse(ServerResponse response) {
        // lastRequestTag starts empty, so a response only matches once a request has been sent.
        return lastRequestTag.equals(response.getTag());
    }

    /**
     * Goes out through LocalBroadcastManager, so only in-process receivers of "serverErrorIntent"
     * get it.
     */
    public void sendNetworkErrorBroadcast() {
        ServerResponse response = new ServerResponse();
        response.setState(ServerResponse.ResponseState.NetworkError);
        sendMessage(response);
    }

    // [Getters & Setters]----------------------------------
    public List<FaceEntitiy> getAllowedFacesDBIDs() {
        return aiFaces_api.getAllowedFacesSciDBIDs();
    }

    public List<FaceEntitiy> getRelatedFacesDBIDs() {
        return aiFaces_api.getRelatedFacesDBIDs();
    }

    public void setAllowedFacesDBIDs(List<FaceEntitiy> mCurrentFacesDBIDsList) {
        this.AllowedFacesDBIDs = mCurrentFacesDBIDsList;
    }

    public boolean stillHasMore() {
        return stillHasMore;
    }

    public void setStillHasMore(boolean stillHasMore) {
        this.stillHasMore = stillHasMore;
    }

    /**
     * Uses the page limit of the last request, or the default before any request.
     */
    public int getLoadMoreOffset() {
        return (int) (mPageLimit * loadMoreRemainingPercent);
    }

    public int getPageItemsLimit() {
        // Rounds up to fill whole rows: 25 with span 3 gives 25 + (3 - 1) = 27. An exact multiple
        // still gains a full row: 25 with span 5 gives 30.
        return DEFAULT_PAGE_LIMIT + (GRID_SPAN_COUNT - (DEFAULT_PAGE_LIMIT % GRID_SPAN_COUNT));
    }

    /**
     * On a phone the current value is returned unchanged; on a tablet it is recomputed for the
     * current orientation.
     */
    public int getGridSpanCount() {
        if (AppUtil.bIsTablet(mContext)) {
            setTabletGridSpanCount();
        }

        return GRID_SPAN_COUNT;
    }

    public void setTabletGridSpanCount() {
        if (AppUtil.bIsTablet(mContext)) {
            if (AppUtil.isTabletProttait(mContext)) {
                GRID_SPAN_COUNT = 5;

            } else {
                GRID_SPAN_COUNT = 6;
            }
        } else {
            GRID_SPAN_COUNT = 3;
        }
    }

    /**
     * Returns this for chaining; takes effect when the next request recomputes the page limit.
     */
    public AiFacesManager setDEFAULT_PAGE_LIMIT(int DEFAULT_PAGE_LIMIT) {
        this.DEFAULT_PAGE_LIMIT = DEFAULT_PAGE_LIMIT;
        return this;
    }

    public void setShowHiddenFaces(boolean showHiddenFaces) {
        this.showHiddenFaces = showHiddenFaces;
    }


    public Enumeration.FaceSortOrder getSortType() {
        return selectedSortType;
    }

    public void setSortFilter(Enumeration.FaceSortOrder sortFilter) {
        this.selectedSortType = sortFilter;
    }

    public interface AiFacesListener {
        void onRequestAIFacesStarted(final boolean fullRefresh);

        void onRequestAIFacesSuccess(List<AiFace> aiFacesList, final boolean fullRefresh);

        void onRequestAIFacesFailed(final ServerResponse response, final boolean fullRefresh);
    }

    public void setShowTopOnly(boolean showTopOnly) {
        this.showTopOnly = showTopOnly;
    }


    // ------------------------------[ ANDROID INTERNAL ]------------------------------
    private void sendMessage(ServerResponse response) {
        // Receivers must register for this exact action string and read the "response" extra.
        Intent intent = new Intent("serverErrorIntent");
        intent.putExtra("response", response);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
