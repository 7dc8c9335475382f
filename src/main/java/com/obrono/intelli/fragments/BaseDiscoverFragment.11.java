package com.obrono.intelli.fragments;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.adapters.SortDialogAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.BottomMenu.EmojiFilter;
import com.obrono.intelli.customviews.BottomMenu.FacesFilter;
import com.obrono.intelli.customviews.BottomMenu.MachineFilter;
import com.obrono.intelli.customviews.BottomMenu.MachineGroupFilter;
import com.obrono.intelli.customviews.BottomMenu.MainFilter;
import com.obrono.intelli.customviews.BottomMenu.MediaTypeFilter;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverDownloadObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverObjects.TranscodedFlag;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.SortItem;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.zoolz_inteli_apis.GetDownloadLinks_API;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.appbar.AppBarLayout;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;

public abstract class BaseDiscoverFragment extends BaseFragment implements
        PlayVedioLocallyInterfcae,
        CalenderDiscoverManager.OnCalenderDiscoverDataListener,
        SwipeRefreshLayout.OnRefreshListener,
        SortClickListener,
        UIBroadcastReceiverStatus,
        ChangeSmsApp.ChangeSmsAppCallBack,
        BaseGalleryViewListener,
        DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener,
        View.OnClickListener,
        GalleryViewAnimationListener,
        DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener,
        DiscoverHeaderItemDecoration.StickyHeaderInterface,
        BottomFiltersMenu.SelectedFilterListener {

    //region SortView
    RecyclerView mSortRecycler;
    protected SortDialogAdapter mSortAdapter;
    //endregion

    //region ClearAndLimitClear
    protected RetrievingViewsListener viewsListener;
    //endregion

    //region EmptyView
    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;
    /**
     * Tracks the visibility last set on mEmptyView.
     */
    private int isEmptyViewVisible = View.VISIBLE;
    @BindView(R.id.rl_general_error_layout)
    View mErrorview;
    //endregion

    //region newDataBanner
    @BindView(R.id.layout_new_data_found)
    View newDataBanner;
    @BindView(R.id.newDataBanner)
    TextView tvNewData;
    //endregion

    //region SwipRefresh
    @BindView(R.id.discover_main_pull_to_refresh)
    SwipeRefreshLayout mDiscoverPullToRefresh;
    @BindView(R.id.discover_syncing_view)
    View discover_syncing_view;
    //endregion

    //region GalleryView
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;
    //endregion

    //region Manager
    DiscoverDataManager mDiscoverListingManager;
    //endregion

    //region variables
    AppBarLayout mAppBar;
    private DiscoverHeaderItemDecoration Header;
    private boolean isLoadingData;
    protected Casty casty;
    //endregion

    //region Paging
    private CalenderDiscoverManager mCalenderDiscoverDateManeger;
    /**
     * Mirrors the pull-to-refresh enabled state: false while a listing loads, true after it
     * succeeds.
     */
    private boolean isRefreshEnabled;
    boolean shouldClearSearchOnBack;
    //endregion

    //region MainMenuVisibility
    public boolean isFilterSelected;
    //endregion

    final Handler mHandler;

    public long selectedDateFrom;

    @Override
    public void onSortItemClick(View view) {
        // The clicked view is a child of the row, so its parent gives the adapter position.
        final int pos = mSortRecycler.getChildAdapterPosition((View) view.getParent());
        // This is set before the early return, so picking the already active sort still marks a
        // filter as selected.
        isFilterSelected = true;
        Enumeration.SortType selctedSortOption;
        // The first state view maps to state index 0; any other view maps to index 1.
        if (view.getId() == R.id.item_state_1_view) {
            selctedSortOption = (Enumeration.SortType) ((SortItem) mSortAdapter.getDataSet().get(pos)).getStateList().get(0);
        } else {
            selctedSortOption = (Enumeration.SortType) ((SortItem) mSortAdapter.getDataSet().get(pos)).getStateList().get(1);
        }

        // Choosing the active sort again neither reloads nor closes the dialog.
        if (selctedSortOption == mDiscoverListingManager.getSortType())
            return;
        mSortAdapter.setSelectedState(selctedSortOption);
        mSortAdapter.notifyDataSetChanged();
        mDiscoverListingManager.setSortFilter(selctedSortOption);

        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
        hideSortDialog();
        // Analitics
        mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), getString(selctedSortOption.getmResourceText()));

    }

    private void playMedia(G9DiscoverObject obj) {
        viewsListener.openMediaPlayer(obj);
    }

    public void goToService(Enumeration.MachineSubType machineSubType) {
        mDiscoverListingManager.requestService(machineSubType);
    }

    /**
     * Clears the machine, face and tag listings, the navigation stack and the file type. It does
     * not touch the search query or request data.
     */
    public void resetFilters() {
        isFilterSelected = false;
        if (mDiscoverListingManager.getG9DiscoverMachineObject() != null) {
            mDiscoverListingManager.setG9DiscoverMachineObject(null);
            mDiscoverListingManager.removeSearchAsBrowse();
        }
        if (mDiscoverListingManager.getIsFacesListing()) {
            mDiscoverListingManager.removeFaceSciDBIDs();
        }
        if (mDiscoverListingManager.isTagListing()) {
            mDiscoverListingManager.setTagListing(false);
            mDiscoverListingManager.removeSearchAITags();
        }
        mDiscoverListingManager.getNavigationStack().clear();
        mDiscoverListingManager.setSearchFileTypeFilter(Enumeration.FileTypeFlags.All);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        destroyActionMode();
        shouldClearSearchOnBack = true;

        // Any filter other than the main and machine-group filters drops the current search text.
        if (!(filter instanceof MainFilter) && !(filter instanceof MachineGroupFilter))
            if (!AppUtil.isNullOrEmpty(mDiscoverListingManager.getSearchQuery()))
                mDiscoverListingManager.setSearchQuery("");

        if (filter instanceof MediaTypeFilter) {
            Enumeration.FileTypeFlags fileTypeFlags = ((MediaTypeFilter) filter).getFileTypeFlags();

            // "All", or leaving a faces or tag listing, clears every other filter before the file
            // type is applied. isFilterSelected is set again because resetFilters clears it.
            if (fileTypeFlags == Enumeration.FileTypeFlags.All || mDiscoverListingManager.getIsFacesListing() || mDiscoverListingManager.isTagListing()) {
                resetFilters();
                isFilterSelected = true;
                ((DashboardActivity) getActivity()).showCalender();
            }
            // Data is requested with the chosen file type whether or not the filters were reset.
            requestDiscoverData(true, false, fileTypeFlags);
        } else if (filter instanceof MachineFilter) {
            MachineFilter machineFilter = (MachineFilter) filter;
            // The connect-services entry is skipped here and changes no filter.
            if (!machineFilter.getId().equals("machine_connect_services")) {
                resetFilters();
                mDiscoverListingManager.setG9DiscoverMachineObject(machineFilter.getMachineObject());
                mDiscoverListingManager.requestMachine(machineFilter.getMachineObject());
            }
        } else if (filter instanceof FacesFilter) {
            // The see-more entry is skipped here and changes no filter.
            if (!filter.getId().equals("Face_see_more")) {
                resetFilters();
                FacesFilter facesFilter = (FacesFilter) filter;
                mDiscoverListingManager.setAiFace(facesFilter.getFaceObject());
                requestFaceData(true, false, facesFilter.getFaceObject());
            }
        } else if (filter instanceof EmojiFilter) {
            EmojiFilter emojiFilter = (EmojiFilter) filter;

            if (!emojiFilter.getIsSearchFilter()) {
                // The title falls back to the first tag when the display name is empty.
                if (!emojiFilter.getLifeEmojiObject().getDisplayName().isEmpty())
                    mDiscoverListingManager.setEmojiTitle(emojiFilter.getLifeEmojiObject().getDisplayName());
                else mDiscoverListingManager.setEmojiTitle(emojiFilter.getLifeEmojiObject().getTags().get(0));
                // All tags are sent as one comma-separated string, e.g. ["a","b"] becomes "a,b".
                requestTagData(true, false, AppUtil.arrayToCommaSeparated(emojiFilter.getLifeEmojiObject().getTags()), true);
            }
        }
    }

    private static MediaData buildVideoToCast(String videoUrl, String videoType, String videoImageURL, String fileName) {
        // The content type is built from the file extension, e.g. "mp4" gives "video/mp4".
        return new MediaData.Builder(videoUrl)
                .setStreamType(1)
                .setContentType("video/" + videoType)
                .setMediaType(1)
                .setTitle(fileName)
                .addPhotoUrl(videoImageURL)
                .build();
    }

    private static MediaData buildImageToCast(String imageURL, String imageType, String fileName) {
        return new MediaData.Builder(imageURL)
                .setStreamType(1)
                .setContentType("image/" + imageType)
                .setAutoPlay(false)
                .setMediaType(4)
                .setTitle(fileName)
                .build();

    }

    public String getVideoCastUrl(G9DiscoverObject g9DiscoverObject) {
        return g9DiscoverObject.getTranscodedVideoSdURL();
    }

    public String getLargeThumbCastUrl(G9DiscoverObject g9DiscoverObject) {
        if (g9DiscoverObject.isContentUri()) {
            // Local content-URI files use the server thumbnail URL with the "_l0" suffix.
            return AppUtil.generateServerThumURL(mContext, g9DiscoverObject) + "_l0";
        } else
            return g9DiscoverObject.getLargeThumbURL();
    }

    private void castVideo(final G9DiscoverObject g9DiscoverObject, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String finalLargThumbURL = getLargeThumbCastUrl(g9DiscoverObject);
                final String finalVideoThumbURL;
                // HD files ask the server for the HD link and fall back to the SD URL if that
                // request fails; other files cast the SD URL directly.
                if (new TranscodedFlag(g9DiscoverObject.getTranscodedFlag()).isHD())
                    finalVideoThumbURL = getUri(g9DiscoverObject,
                            Enumeration.TranscodedFlagsKeys.TranscodedHD,
                            g9DiscoverObject.getTranscodedVideoSdURL());
                else
                    finalVideoThumbURL = getVideoCastUrl(g9DiscoverObject);
                // Casting and analytics must run on the UI thread; only the URL lookup runs on the
                // worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty URL means there is nothing to cast, so the video plays in the
                        // local gallery instead.
                        if (finalVideoThumbURL.equals("")) {
                            playVideo(position, g9DiscoverObject);
                        } else {
                            mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), "Cast Opened");
                            if (!casty.getPlayer().loadMediaAndPlay(buildVideoToCast(finalVideoThumbURL, g9DiscoverObject.getExtension(), finalLargThumbURL, g9DiscoverObject.getDisplayName()), getActivity())) {
                                showToast(getString(R.string.Unable_To_Cast));
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void playVideo(int position, G9DiscoverObject g9DiscoverObject) {
        mGalleryView.animationStart(position);
        animateStatusBarColor(true);
    }

    private void castImage(final G9DiscoverObject g9DiscoverObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String largThumbURL;
                // Processed files cast the large thumbnail; unprocessed ones request a download
                // link for the original.
                if (g9DiscoverObject.getIsFileProcessed()) {
                    largThumbURL = getLargeThumbCastUrl(g9DiscoverObject);
                } else {
                    largThumbURL = getUri(g9DiscoverObject, Enumeration.TranscodedFlagsKeys.Original, "");
                }
                String finalLargThumbURL = largThumbURL;
                if (g9DiscoverObject.getRotation() != 0) {
                    int item = g9DiscoverObject.getRotation();
                    Enumeration.ImageRotation rotationItem = Enumeration.ImageRotation.Rotate90.getRotationItem(item);
                    // The value sent is the enum ordinal, so reordering ImageRotation constants
                    // changes what the server receives. The rotation is appended before the SDT
                    // parameter.
                    finalLargThumbURL += "&RotateFlip=" + rotationItem.ordinal();
                }
                // The device type is also sent as an ordinal, of StatisticsDeviceType.ChromeCast.
                finalLargThumbURL += "&SDT=" + Enumeration.StatisticsDeviceType.ChromeCast.ordinal();
                // This copy exists because finalLargThumbURL is reassigned above and cannot be
                // captured by the inner Runnable.
                String finalLargThumbURL1 = finalLargThumbURL;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), "Cast Opened");

                        if (!casty.getPlayer().loadMediaAndPlay(buildImageToCast(finalLargThumbURL1, g9DiscoverObject.getExtension(), g9DiscoverObject.getDisplayName()), getActivity())) {
                            showToast(getString(R.string.Unable_To_Cast));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Holds the loaded data until the banner is tapped. A newer banner replaces the click
     * listener, so only the latest captured data is loaded.
     */
    private void addShowNewData(String displayName, final ArrayList<? extends G9DiscoverObject> mItems, final List<G9DiscoverObject> mPagerItems, final boolean stillHasMore, final boolean fullRefresh, final boolean addDataToTopOfList, final boolean hasHeaders) {
        newDataBanner.setVisibility(View.VISIBLE);
        tvNewData.setText(displayName);
        newDataBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDataBanner.setVisibility(View.GONE);
                loadPhotos(mItems, mPagerItems, stillHasMore, fullRefresh, addDataToTopOfList, hasHeaders);
                if (mGalleryView.getLayoutType() != mDiscoverListingManager.getLayoutManagerType()) {
                    mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
                }
                mGalleryView.getRecyclerView().getLayoutManager().smoothScrollToPosition(mGalleryView.getRecyclerView(), new RecyclerView.State(), 0);
            }
        });
    }

    /**
     * Hides the banner only when true is passed; false leaves it as it is.
     */
    public void removeShowNewData(boolean show) {
        if (show)
            newDataBanner.setVisibility(View.GONE);
    }

    public boolean isInNavigationInFirstDashboard() {
        return mDiscoverListingManager.isInNavigationInFirstDashboard();
    }

    public boolean isInNavigationInFirstDiscover() {
        return mDiscoverListingManager.isInNavigationInFirsDiscover();
    }

    @Override
    protected void OnTabReselected() {
        super.OnTabReselected();
        // Scrolls to the top only when the current fragment is a DiscoverFragment.
        if (viewsListener.getCurrentFragment() instanceof DiscoverFragment)
            mGalleryView.getRecyclerView().getLayoutManager().smoothScrollToPosition(mGalleryView.getRecyclerView(), new RecyclerView.State(), 0);
    }

    /**
     * Blocks until the link request finishes and returns its result. The value is read right after
     * sendRequest, so it holds a link only if the listener has already run by then, which is why
     * useSyncHTTPClient is set. Call it off the UI thread, as castVideo and castImage do. If
     * neither callback runs, the result is the initial "".
     */
    private String getUri(final G9DiscoverObject g9DiscoverObject, Enumeration.TranscodedFlagsKeys transcodedFlagKey, String defaultURI) {
        // An AtomicReference is used because the anonymous listener cannot assign a local
        // variable; it only serves as a mutable holder.
        final AtomicReference<String> returnURL = new AtomicReference<>("");
        ArrayList<G9DiscoverDownloadObject> fileObjects = new ArrayList<>();
        G9DiscoverDownloadObject header = new G9DiscoverDownloadObject();
        header.setFileGuid(g9DiscoverObject.getGUID());
        header.setFileHashPath(g9DiscoverObject.getFileHashPath());
        header.setTranscodedFlag(transcodedFlagKey);
        fileObjects.add(header);

        RequestManager reuestManager = new GetDownloadLinks_API(mContext, RequestManager.SendResponseBroadcast.FALSE);
        ((GetDownloadLinks_API) reuestManager).setHeaderParameters(fileObjects);
        reuestManager.useSyncHTTPClient();
        reuestManager.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                HashMap<String, G9DiscoverDownloadObject> responseHashMap = (HashMap<String, G9DiscoverDownloadObject>) response.getData();
                G9DiscoverDownloadObject o = responseHashMap.get(g9DiscoverObject.getFileHashPath());
                returnURL.set(o.getDownloadLink());
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // On failure the caller's fallback is returned: the SD URL for HD video, or "" for
                // an unprocessed image.
                returnURL.set(defaultURI);
            }
        }).sendRequest();

        return returnURL.get();

    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // Any failure, such as a position outside the data set, leaves the header text unchanged.
        try {
            TextView tvHeader = header.findViewById(R.id.discover_item_header);
            G9DiscoverObject item = (G9DiscoverObject) mGalleryView.getRecyclerAdapter().getDataSet().get(headerPosition);
            tvHeader.setText(item.getHeaderText());
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // -1 is RecyclerView's "no position" and never counts as a header.
        if (itemPosition == -1) {
            return false;
        }
        // Position 0 is always treated as a header, even when the first item is not a header
        // object.
        if (itemPosition == 0) {
            return true;
        }
        return mGalleryView.getRecyclerAdapter().getDataSet().get(itemPosition) instanceof G9DiscoverHeaderObject;
    }

    private void sendNetworkErrorBroadcast() {
        ServerResponse response = new ServerResponse();
        response.setState(ServerResponse.ResponseState.NetworkError);
        sendMessage(response);
    }

    private void sendMessage(ServerResponse response) {
        // Reports errors through a local broadcast with the action "serverErrorIntent" and the
        // response under the "response" extra.
        Intent intent = new Intent("serverErrorIntent");
        intent.putExtra("response", response);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    public void intializeSortRecycler(RecyclerView rcSort) {
        mSortRecycler = rcSort;
    }

    //region CalednerDiscoverData
    @Override
    public void onAscCalenderListingStart(boolean showRefresh, String sessionTag) {
        // Pull-to-refresh stays disabled while a listing is loading; onAscCalenderListingSuccess
        // enables it again.
        isRefreshEnabled = false;
        mDiscoverPullToRefresh.setEnabled(false);

        mErrorview.setVisibility(View.GONE);
        isEmptyViewVisible = View.GONE;
        mEmptyView.setVisibility(View.GONE);
        viewsListener.showHideTabNoConnectionIcon();
        mGalleryView.setCalenderLoadMoreOffset(mCalenderDiscoverDateManeger.getCalenderLoadMoreOffset());
        mGalleryView.removeErrorView();

        // load more
        if (!showRefresh) {
            // Posted rather than called directly, so the loader is added after this callback
            // returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGalleryView.addLoader();
                }
            });
        } else {
            // A refresh clears the current calendar data and expands the app bar so the list
            // restarts at the top.
            discover_syncing_view.setVisibility(View.VISIBLE);

            mGalleryView.clearCalenderData();

            mAppBar.setExpanded(true, true);
        }
        // The new-data banner is hidden only for a refresh; a load-more keeps a pending banner
        // visible.
        removeShowNewData(showRefresh);
    }

    @Override
    public void onAscCalenderListingSuccess(ArrayList<? extends G9DiscoverObject> response, ArrayList<G9DiscoverObject> mCurrentPagerList, boolean isRefresh, String sessionTag, boolean appendData, boolean hasHeaders, boolean addDataToTopOfList) {
        isRefreshEnabled = true;
        mDiscoverPullToRefresh.setEnabled(true);
        viewsListener.showHideTabNoConnectionIcon();

        isLoadingData = false;
        if (isRefresh)
            discover_syncing_view.setVisibility(View.GONE);

        if (isRefresh) {
            // An empty refresh shows the empty view and then requests the descending calendar
            // listing from selectedDateFrom, newest first.
            if (response.size() == 0) {
                showEmptyView(false, true);
                mCalenderDiscoverDateManeger.requestDescCalenderDiscoverData(false, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedDescending);
                mGalleryView.setVisibility(View.GONE);
            } else {
                isEmptyViewVisible = View.GONE;
                mEmptyView.setVisibility(View.GONE);
                mGalleryView.setVisibility(View.VISIBLE);

                if (hasHeaders && response.get(0) instanceof G9DiscoverHeaderObject) {
                    // The decoration is removed before it is added, so repeated refreshes never
                    // stack a second sticky header.
                    mGalleryView.getRecyclerView().removeItemDecoration(Header);
                    mGalleryView.getRecyclerView().addItemDecoration(Header);
                } else if (Header != null) {
                    mGalleryView.getRecyclerView().removeItemDecoration(Header);
                }
            }
        } else {
            // For a page load, the empty view appears only when both the new page and the data
            // already shown are empty.
            if (response.size() + mGalleryView.getRecyclerDataSize() == 0) {
                showEmptyView(false, false);
                mGalleryView.setVisibility(View.GONE);
            } else {
                isEmptyViewVisible = View.GONE;
                mEmptyView.setVisibility(View.GONE);
                mGalleryView.setVisibility(View.VISIBLE);
            }
        }

        // A refresh switches the indicator on, a non-append load switches it off, and an append
        // leaves it unchanged.
        if (isRefresh) {
            viewsListener.switchDiscoverAVIndicator(true);
        } else if (!appendData) {
            viewsListener.switchDiscoverAVIndicator(false);
        }

        // Only a fresh (non-append) load can be held back behind the banner. Appended pages always
        // go straight to loadCalenderPhotos. An empty non-append response stops here without
        // loading anything.
        if (!appendData) {
            if (response.size() <= 0) {
                return;

            } else {
                int positionOfFirstCompeltelyVisableItem = 0;
                // The layout manager is cast by the type the manager reports, so that type must
                // match what the RecyclerView actually holds.
                if (mDiscoverListingManager.getLayoutManagerType() == com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID) {
                    positionOfFirstCompeltelyVisableItem = ((GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else {
                    positionOfFirstCompeltelyVisableItem = ((LinearLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }

                // If the user has scrolled away from the top (first fully visible position > 0),
                // new or refreshed data is not inserted under them. A banner is shown instead, and
                // the data loads when it is tapped.
                if (!isRefresh && addDataToTopOfList) {
                    if (positionOfFirstCompeltelyVisableItem > 0) {
                        addShowNewData(getString(R.string.new_data_added_banner), response, mCurrentPagerList, mDiscoverListingManager.stillHasMore(), isRefresh, addDataToTopOfList, hasHeaders);
                        return;
                    }
                } else if (isRefresh && positionOfFirstCompeltelyVisableItem > 0) {
                    addShowNewData(getString(R.string.refresh_data_banner), response, mCurrentPagerList, mDiscoverListingManager.stillHasMore(), isRefresh, addDataToTopOfList, hasHeaders);
                    return;
                }
            }
        }
        loadCalenderPhotos((List<G9DiscoverObject>) response, mCurrentPagerList, mCalenderDiscoverDateManeger.stillAscCalenderHasMore(), isRefresh, addDataToTopOfList, hasHeaders, false);

        // The layout is swapped after loading, so the new data is laid out with the manager's
        // current layout type.
        if (mGalleryView.getLayoutType() != mDiscoverListingManager.getLayoutManagerType()) {
            mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
        }
    }

}
