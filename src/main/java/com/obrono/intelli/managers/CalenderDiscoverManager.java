/*
 * Connects a calendar listing screen to CalenderSearchManager. Ascending and descending listing
 * requests pass down with a filter, a date and a sort type, and results come back through this
 * class, which implements the search manager's listener. Start and failure events go straight to
 * the OnCalenderDiscoverDataListener on whatever thread raised them. Success events are posted
 * through a Handler made in the constructor, so they run on that thread's looper. The last filter
 * given to either request is kept for getCurrentFilter, and the grid span is read from the
 * listener once and can be changed later through setSpanCount.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

public class CalenderDiscoverManager implements CalenderSearchManager.onCalenderSearchDataListener {

    /**
     * Callbacks the owner implements: ascending and descending listings each get start, success
     * and failure events, and each event carries the fullRefresh flag and request tag it was
     * given.
     */
    public interface OnCalenderDiscoverDataListener {
        int getSpanCount();

        void onAscCalenderListingStart(boolean fullRefresh, String requestTag);

        void onAscCalenderListingSuccess(ArrayList<? extends G9DiscoverObject> fullItems, ArrayList<G9DiscoverObject> mediaFiles, boolean fullRefresh, String requestTag, boolean isLoadedFromCache, boolean hasHeaders, boolean addDataToTopOfList);

        void onAscCalenderListingFailed(ServerResponse serverResponse, boolean fullRefresh, String requestTag);

        void onDescCalenderListingStart(boolean fullRefresh, String requestTag);

        void onDescCalenderListingSuccess(ArrayList<? extends G9DiscoverObject> fullItems, ArrayList<G9DiscoverObject> mediaFiles, boolean fullRefresh, String requestTag, boolean isLoadedFromCache, boolean hasHeaders, boolean addDataToTopOfList);

        void onDescCalenderListingFailed(ServerResponse serverResponse, boolean fullRefresh, String requestTag);
    }

    /**
     * Last filter handed to either request method; it stays All_No_Folders until the first request
     * arrives.
     */
    private Enumeration.FileTypeFlags filter = Enumeration.FileTypeFlags.All_No_Folders;

    // Members
    private Context mContext;
    /**
     * Made in the constructor with no Looper argument, so it is bound to the constructing thread's
     * looper; building this object on a thread without a looper throws.
     */
    private Handler mHandler;
    private final Gson mGson;

    private CalenderSearchManager mCalenderSearchManager;

    private OnCalenderDiscoverDataListener mCalenderDiscoverDataListener;


    public CalenderDiscoverManager(Context context, OnCalenderDiscoverDataListener onDiscoverDataListener) {
        this.mContext = context;
        this.mCalenderDiscoverDataListener = onDiscoverDataListener;
        // getSpanCount is called here only once, so the listener must already be able to answer it
        // during construction; this object is registered as the search manager's callback.
        this.mCalenderSearchManager = new CalenderSearchManager(mContext, onDiscoverDataListener.getSpanCount(), this);
        this.mGson = new Gson();
        this.mHandler = new Handler();
    }

    /**
     * Sends the new grid span straight to the search manager; the listener's getSpanCount is not
     * asked again.
     */
    public void setSpanCount(int selectedSpan){
        mCalenderSearchManager.setmGridSpanFactor(selectedSpan);
    }

    public boolean stillAscCalenderHasMore() {
        return mCalenderSearchManager.stillAscCalenderHasMore();
    }


    public boolean stillDescCalenderHasMore() {
        return mCalenderSearchManager.stillDescCalenderHasMore();
    }

    /**
     * Method to get correct offset to be able to reach load more data
     */
    public int getCalenderLoadMoreOffset() {
        return mCalenderSearchManager.getCalenderLoadMoreOffset();
    }

    public Enumeration.FileTypeFlags getCurrentFilter() {
        return filter;
    }

    /**
     * The filter is stored at once, but the search call is posted with a 500 ms delay on a Handler
     * for the calling thread's looper, so the request is sent at least 500 ms later; two calls
     * inside that window send two requests.
     */
    public void requestAscCalenderDiscoverData(final boolean fullRefresh,final long selectedAscDate, Enumeration.FileTypeFlags filter, final Enumeration.SortType sortType) {
        this.filter = filter;
        final Enumeration.FileTypeFlags finalFilter = filter;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCalenderSearchManager.requestAscCalenderSearchData(fullRefresh, finalFilter, selectedAscDate, sortType);
            }
        }, 500);
    }

    public void requestDescCalenderDiscoverData(final boolean fullRefresh,final long selectedDescDate, Enumeration.FileTypeFlags filter, final Enumeration.SortType sortType) {
        this.filter = filter;
        final Enumeration.FileTypeFlags finalFilter = filter;

        // Unlike the ascending request, this runs at once on the caller's thread with no delay.
        mCalenderSearchManager.requestDescCalenderSearchData(fullRefresh, finalFilter, selectedDescDate, sortType);
    }


    @Override
    public boolean shouldHandleResponse(ServerResponse serverResponse) {
        // Returns false for every response.
        return false;
    }


    @Override
    public void onSearchAscCalenderListingSuccess(final ArrayList<? extends G9DiscoverObject> fullList, final ArrayList<G9DiscoverObject> mediaFilesList, ArrayList<String> allHeaders, boolean addHeaders, final boolean fullRefresh, final String requestTag, final boolean isLoadedFromCache, boolean addDataToTopOfList) {
        // allHeaders is handed to the private helper, but the helper never passes it on to the
        // listener.
        onAscCalenderListingSuccess(fullList, mediaFilesList, allHeaders, addHeaders, fullRefresh, requestTag, isLoadedFromCache, addDataToTopOfList);
    }

    @Override
    public void onAscListingStart(boolean fullRefresh, String requestTag) {
        // Not posted through mHandler, so the listener runs on whichever thread the search manager
        // calls this from.
        mCalenderDiscoverDataListener.onAscCalenderListingStart(fullRefresh, requestTag);
    }

    @Override
    public void onAscListingFailed(ServerResponse serverResponse, boolean fullRefresh, String requestTag) {
        mCalenderDiscoverDataListener.onAscCalenderListingFailed(serverResponse, fullRefresh, requestTag);
    }

    @Override
    public void onSearchDescCalenderListingSuccess(final ArrayList<? extends G9DiscoverObject> fullList, final ArrayList<G9DiscoverObject> mediaFilesList, ArrayList<String> allHeaders, boolean addHeaders, final boolean fullRefresh, final String requestTag, final boolean isLoadedFromCache, boolean addDataToTopOfList) {
        onDescCalenderListingSuccess(fullList, mediaFilesList, allHeaders, addHeaders, fullRefresh, requestTag, isLoadedFromCache, addDataToTopOfList);
    }

    @Override
    public void onDescListingStart(boolean fullRefresh, String requestTag) {
        mCalenderDiscoverDataListener.onDescCalenderListingStart(fullRefresh, requestTag);
    }

    @Override
    public void onDescListingFailed(ServerResponse serverResponse, boolean fullRefresh, String requestTag) {
        mCalenderDiscoverDataListener.onDescCalenderListingFailed(serverResponse, fullRefresh, requestTag);
    }

    /**
     * Posts to mHandler so the listener gets success on the constructing thread, after the current
     * call returns; addHeaders becomes the listener's hasHeaders and allHeaders is dropped.
     */
    private void onAscCalenderListingSuccess(final ArrayList<? extends G9DiscoverObject> fullList, final ArrayList<G9DiscoverObject> mediaFilesList, ArrayList<String> allHeaders, boolean addHeaders, final boolean fullRefresh, final String requestTag, final boolean isLoadedFromCache, boolean addDataToTopOfList) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCalenderDiscoverDataListener.onAscCalenderListingSuccess(fullList, mediaFilesList, fullRefresh, requestTag, isLoadedFromCache, addHeaders, addDataToTopOfList);
                Log.d("AAA", "onListingSuccess :: FINISH");
            }
        });
    }
    /**
     * Same path as the ascending helper, sent to the descending success callback.
     */
    private void onDescCalenderListingSuccess(final ArrayList<? extends G9DiscoverObject> fullList, final ArrayList<G9DiscoverObject> mediaFilesList, ArrayList<String> allHeaders, boolean addHeaders, final boolean fullRefresh, final String requestTag, final boolean isLoadedFromCache, boolean addDataToTopOfList) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCalenderDiscoverDataListener.onDescCalenderListingSuccess(fullList, mediaFilesList, fullRefresh, requestTag, isLoadedFromCache,  addHeaders, addDataToTopOfList);
                Log.d("AAA", "onListingSuccess :: FINISH");
            }
        });
    }
}
