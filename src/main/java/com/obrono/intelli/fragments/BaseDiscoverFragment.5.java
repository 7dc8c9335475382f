package com.obrono.intelli.fragments;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.adapters.DetailsViewRecyclerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryPagerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.ExpandableBottomTabBar;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelligentgallery.entities.Enumeration.LayoutType;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.widget.Button;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for the discover screens. It turns DiscoverDataManager callbacks into the visibility
 * of the gallery, empty, error and syncing views. It also runs the share flow and the backup
 * status row.
 */
public abstract class BaseDiscoverFragment extends BaseFragment
        implements PlayVedioLocallyInterfcae,
                   CalenderDiscoverManager.OnCalenderDiscoverDataListener,
                   SwipeRefreshLayout.OnRefreshListener,
                   SortClickListener,
                   UIBroadcastReceiverStatus,
                   ChangeSmsApp.ChangeSmsAppCallBack,
                   BaseGalleryViewListener,
                   DiscoverPagerAdapterListener,
                   DiscoverDataManager.OnDiscoverDataListener,
                   View.OnClickListener,
                   GalleryViewAnimationListener,
                   DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener,
                   DiscoverHeaderItemDecoration.StickyHeaderInterface,
                   BottomFiltersMenu.SelectedFilterListener
{
    protected DiscoverActionManager mDiscoverActionManager;
    protected MenuItem mMenuSortItem;
    protected MenuItem menuItemLayout;
    protected RetrievingViewsListener viewsListener;
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;
    @BindView(R.id.discover_main_pull_to_refresh)
    SwipeRefreshLayout mDiscoverPullToRefresh;
    @BindView(R.id.discover_syncing_view)
    View discover_syncing_view;
    @BindView(R.id.backup_state)
    LinearLayout backup_state;
    @BindView(R.id.backup_info)
    LinearLayout backup_info;
    @BindView(R.id.backupBtn2)
    MaterialButton backupBtn2;
    @BindView(R.id.account_info)
    TextView account_info;
    @BindView(R.id.discover_load_data_progress)
    ProgressBar discoverLoadDataProgress;
    DetailsViewRecyclerAdapter mDetailsViewAdapter;
    RecyclerView mDetailsRecycler;
    View mDetailsRootView;
    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;
    @BindView(R.id.rl_general_error_layout)
    View mErrorview;
    @BindView(R.id.no_permission_error)
    View no_permission_error;
    @BindView(R.id.btn_general_Err_retry)
    Button btn_general_Err_retry;
    @BindView(R.id.tv_general_ErrMessage)
    TextView tv_general_ErrMessage;
    DiscoverGalleryPagerAdapter mPagerAdapter;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    DiscoverDataManager mDiscoverListingManager;
    ShareItemListener mShareListener;
    ProgressDialog mShareProgressDialog;
    final Handler mHandler;
    AppBarLayout mAppBar;
    ExpandableBottomTabBar mBottomBar;
    View imgRequestDescriptions;
    View viewPagerRootView;
    /**
     * Holds the empty view's last visibility so that onResume can restore it after the view is
     * shown again.
     */
    private int isEmptyViewVisible = View.VISIBLE;
    private boolean isLoadingData;
    private boolean isTransitionTempVisible;
    private LinearLayoutManager mListManager;
    private GridLayoutManager mGridManager;
    private boolean isRefreshEnabled;
    private DiscoverHeaderItemDecoration Header;
    UIBroadcastReceiver mUIBroadcastReceiver;
    protected MaterialSearchView searchView;
    public boolean isFilterSelected;
    public boolean isFullRefresh;

    private void initListeners() {
        mShareListener = new ShareItemListener() {
            @Override
            public void onShareStarted() {
                // A start callback that arrives after cancellation must not open the dialog, and
                // an existing dialog is not created twice.
                if (!mDiscoverActionManager.wasShareCancelled()) {
                    if (mShareProgressDialog == null) {
                        mShareProgressDialog = createShareDialog();
                        mShareProgressDialog.show();
                    }
                }
            }

            @Override
            public void onShareFailed() {
                destroyShareDialog();
                vRemoveProgressDialog();
            }

            @Override
            public void onShareNoHandlingIntent() {
                destroyShareDialog();
                destroyActionMode();
                showToast(mContext.getString(R.string.share_no_app));
                vRemoveProgressDialog();
            }

            @Override
            public void onShareIntentShown() {
                destroyShareDialog();
                destroyActionMode();
                vRemoveProgressDialog();
            }

            @Override
            public void onShareCancelled() {
                SharedPrefUtil.setIsThereFilesPendingShare(mContext, false);
                // The restore service is stopped only when it was preparing this share, so a
                // restore the user started keeps running.
                if (RestoreService.isServiceRunning() && RestoreService.isPreparigForShare()) {
                    RestoreService.StopService(mContext);
                    RestoreService.setPreparigForShare(false);
                }
                ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(167);
                showToast(mContext.getString(R.string.share_cancelled));
                mDiscoverActionManager.shareHasBeenCancelled();
                vRemoveProgressDialog();
            }

            @Override
            public void onShareProgress() {
                OnRestoreProgressUpdate();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // onResume calls start2 on this receiver, so it must be fetched here first.
        mUIBroadcastReceiver = UIBroadcastReceiver.getInstance(mContext);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mEmptyView.setVisibility(isEmptyViewVisible);
        // The adapters are re-pointed at the current activity on every resume.
        if (mGridAdapter != null)
            mGridAdapter.setContext(requireActivity());
        if (mPagerAdapter != null)
            mPagerAdapter.setContext(requireActivity());
        GetUserFlags_API getUserFlags_api = new GetUserFlags_API(getActivity());
        getUserFlags_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                accountStatus();
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                accountStatus();
                super.onFailedResponse(response);
            }
        });
        getUserFlags_api.sendRequest();
        alertUserOfShareIfReady();
        mUIBroadcastReceiver.start2(this);
        // Restores the state left by a transition: hides the temporary image on the current pager
        // item and shows the description and bottom bar again. mPagerAdapter must already be set.
        if (isTransitionTempVisible) {
            hideTempImageAfterTransition(mPagerAdapter.getViewHolder(mGalleryView.getViewPager().getCurrentItem()));
            showView(imgRequestDescriptions);
            showView(mBottomBar);
            isTransitionTempVisible = false;
        }
        // The order of checks matters. A running service that is still initializing fails the
        // first test and lands in the initializing branch.
        if (BackupService.isServiceRunning() && !BackupService.isInitializing()) {
            backup_state.setVisibility(View.VISIBLE);
            backup_info.setVisibility(View.GONE);
            backupBtn2.setText(mContext.getString(R.string.general_stopNow));
            hideIndeterminateProgressBar();
        } else if (BackupService.isInitializing()) {
            ((DashboardActivity) mContext).refreshFragmentsOnResume();
            account_info.setText(getString(R.string.initializing));
            showIndeterminateProgressBar();
            backupBtn2.setText(mContext.getString(R.string.general_stopNow));
            BackupService.setServiceInitializing(true);
        } else {
            backup_state.setVisibility(View.GONE);
            backup_info.setVisibility(View.VISIBLE);
            backupBtn2.setText(getString(R.string.general_backupNow));
            hideIndeterminateProgressBar();
        }

        long lastDate = SharedPrefUtil.getCurrentTime(mContext);
        // 604800000 ms = 7 × 24 × 60 × 60 × 1000, one week.
        long timePassed = System.currentTimeMillis() - lastDate;
        // refresh free users when more than a week has passed
        if (timePassed > 604800000 && AppUtil.isFreeUser(mContext)) {
            handleRefresh(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initDetailsView(View rootView) {
        mDetailsRootView = viewsListener.getDetailsView();
        mDetailsViewAdapter = new DetailsViewRecyclerAdapter(mContext);
        mDetailsRecycler = (RecyclerView) mDetailsRootView.findViewById(R.id.details_view_recycler);
        mDetailsRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        mDetailsRecycler.setAdapter(mDetailsViewAdapter);

        ((ImageView) mDetailsRootView.findViewById(R.id.discover_details_close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetailsView();
            }
        });
    }

    /**
     * Search clears every filter first, so the query runs across all file types with a reset. The
     * search view is then closed.
     */
    protected void submitSearchQuery(String query) {
        resetFilters();
        resetFilterIcon();
        clearSelectedFilters();
        setMainFilterChecks();
        mDiscoverListingManager.setSearchQuery(query);
        requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);
        searchView.clearFocus();
        if (searchView.isSearchOpen()) searchView.closeSearch();
    }

    /**
     * The navigation stack is cleared so that the tag listing starts at the top level. shouldReset
     * is false here, unlike requestDiscoverData.
     */
    protected void requestTagData(boolean startNewLoad, boolean refreshExisting, String tags,boolean isMultipleTags) {
        //clear filters first
        resetFilterIcon();
        resetFilters();
        mDiscoverListingManager.getNavigationStack().clear();
        mDiscoverListingManager.setSearchTags(tags, false);
        mDiscoverListingManager.setTagListing(true);
        mDiscoverListingManager.setIsSearchFoMultipleTags(isMultipleTags);
        requestData(startNewLoad, refreshExisting, false, Enumeration.FileTypeFlags.All);
    }

    /**
     * Unlike tag listing, filters are not reset. The single face's index list is wrapped as the
     * only entry of the outer list, and only photos are requested.
     */
    protected void requestFaceData(boolean startNewLoad, boolean refreshExisting, AiFace face) {
        //clear filters first
        resetFilterIcon();
        mDiscoverListingManager.getNavigationStack().clear();
        List<List<String>> temp = new ArrayList<>();
        temp.add(face.getFaceDBIndex());
        mDiscoverListingManager.setFaceSciDBIDs(temp);
        requestData(startNewLoad, refreshExisting, false, Enumeration.FileTypeFlags.Photos);
    }

    /**
     * Discover requests always pass shouldReset as true.
     */
    protected void requestDiscoverData(boolean startNewLoad, boolean refreshExisting, Enumeration.FileTypeFlags fileType) {
        requestData(startNewLoad, refreshExisting, true, fileType);
    }

    private void requestData(boolean startNewLoad, boolean refreshExisting, boolean shouldReset, Enumeration.FileTypeFlags fileType) {
        discoverLoadDataProgress.setVisibility(View.VISIBLE);
        viewsListener.showHideTabNoConnectionIcon();
        // Backup-only accounts get the no-permission view and no request. isEmptyViewVisible is
        // recorded as GONE so onResume does not bring the empty view back.
        if ( mUserInfoUtil.getIsBackupOnly()) {
            isLoadingData = false;
            no_permission_error.setVisibility(View.VISIBLE);
            isEmptyViewVisible = View.GONE;
            mEmptyView.setVisibility(View.GONE);
            return;
        }
        // A load already in progress blocks further requests unless startNewLoad is set, which
        // takes over the flag.
        if (isLoadingData && !startNewLoad) return;
        if (startNewLoad) {
            isLoadingData = true;
        }
        // Filters are attached before either branch so that refreshes and new loads both honour
        // them. The refresh branch ignores startNewLoad and fileType.
        addFiltersToRequest();
        if (refreshExisting) {
            mDiscoverListingManager.refreshData(shouldReset);
        } else {
            mDiscoverListingManager.requestDiscoverData(startNewLoad, fileType);
        }
    }

    @Override
    public void onNavigationUpdate(String newToolbarTitle, boolean showToolbarBackButton) {
        // getActivity() returns null once the fragment is detached. Any exception is printed and
        // the title is left as it was.
        try {
            // skip updating title if we go back to dashboardFragment
            if (viewsListener.getCurrentFragment() instanceof DashboardFragment)
                return;
            viewsListener.setToolbarHomeAsBack(showToolbarBackButton);
            getActivity().setTitle(AppUtil.isNullOrEmpty(newToolbarTitle) ? "" : newToolbarTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListingStart(boolean shouldReset, String searchQuery) {
        // Pull-to-refresh stays disabled while a listing runs; success and failure both re-enable
        // it.
        isRefreshEnabled = false;
        mDiscoverPullToRefresh.setEnabled(false);
        isFullRefresh = shouldReset;
        mErrorview.setVisibility(View.GONE);
        isEmptyViewVisible = View.GONE;
        mEmptyView.setVisibility(isEmptyViewVisible);
        viewsListener.showHideTabNoConnectionIcon();
        mGalleryView.setLoadMoreOffset(mDiscoverListingManager.getLoadMoreOffset());
        mGalleryView.removeErrorView();
        // A reset clears the gallery, shows the syncing view and expands the app bar so the new
        // list starts from the top.
        if (shouldReset) {
            discover_syncing_view.setVisibility(View.VISIBLE);
            mGalleryView.clearData();
            mAppBar.setExpanded(true, true);
        } else {
            // The loader is added through mHandler, so it runs after this callback returns rather
            // than during it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGalleryView.addLoader();
                }
            });
        }
        removeShowNewData(shouldReset);
    }

    @Override
    public void onListingSuccess(ArrayList<? extends G9DiscoverObject> data, ArrayList<G9DiscoverObject> pagerData, boolean shouldReset, String searchQuery, boolean useSkip, boolean isADiscoverSorting, boolean addDataToTop) {
        if (!useSkip)
            discoverLoadDataProgress.setVisibility(View.GONE);
        isFullRefresh = shouldReset;
        isRefreshEnabled = true;
        mDiscoverPullToRefresh.setEnabled(true);
        mGridAdapter.setFilterSelected(isFilterSelected);
        viewsListener.showHideTabNoConnectionIcon();

        // Sorting is offered only when the navigation stack is non-empty.
        if (mDiscoverListingManager.getNavigationStack().size() == 0) {
            if (mMenuSortItem != null)
                mMenuSortItem.setVisible(false);
        } else {
            if (mMenuSortItem != null)
                mMenuSortItem.setVisible(true);
        }


        isLoadingData = false;
        if (shouldReset)
            discover_syncing_view.setVisibility(View.GONE);
        if (mDiscoverListingManager.shouldForceListView) {
            if (menuItemLayout != null) menuItemLayout.setVisible(false);
        } else if (menuItemLayout != null) menuItemLayout.setVisible(true);

        if (shouldReset) {
            if (data.size() == 0) {
                showEmptyView(false, true);
                mGalleryView.setVisibility(View.GONE);
            } else {
                isEmptyViewVisible = View.GONE;
                mEmptyView.setVisibility(isEmptyViewVisible);
                mGalleryView.setVisibility(View.VISIBLE);
                // The decoration is removed before it is added so that repeated resets never stack
                // two sticky-header decorations. It is kept only when sorting yields a header as
                // the first item.
                if (isADiscoverSorting && data.get(0) instanceof G9DiscoverHeaderObject) {
                    mGalleryView.getRecyclerView().removeItemDecoration(Header);
                    mGalleryView.getRecyclerView().addItemDecoration(Header);
                } else if (Header != null) {
                    mGalleryView.getRecyclerView().removeItemDecoration(Header);
                }
            }
        } else {
            // On a paging load the empty view shows only when both the new page and the rows
            // already shown are empty.
            if (data.size() + mGalleryView.getRecyclerDataSize() == 0) {
                showEmptyView(false, false);
                mGalleryView.setVisibility(View.GONE);
            } else {
                isEmptyViewVisible = View.GONE;
                mEmptyView.setVisibility(isEmptyViewVisible);
                mGalleryView.setVisibility(View.VISIBLE);
            }
        }
        // A skip-based reset turns the indicator on; any non-skip result turns it off; a
        // skip-based page leaves it unchanged.
        if (useSkip && shouldReset) {
            viewsListener.switchDiscoverAVIndicator(true);
        } else if (!useSkip)
            viewsListener.switchDiscoverAVIndicator(false);
        if (!useSkip) {
            // An empty page returns here before loadPhotos. That means isFullRefresh keeps the
            // value of shouldReset instead of being cleared at the end.
            if (data.size() <= 0) return;
            int firstCompletelyVisibleItemPosition;
            // Both casts assume the RecyclerView's current manager matches getLayoutManagerType;
            // the swap to the new type only happens after loadPhotos below.
            if (mDiscoverListingManager.getLayoutManagerType() == LayoutType.GRID)
                firstCompletelyVisibleItemPosition = ((GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            else
                firstCompletelyVisibleItemPosition = ((LinearLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            // If the user has scrolled away from the top (first fully visible item above 0), new
            // rows are held behind a banner by addShowNewData instead of being loaded, so the list
            // does not jump. A position of 0, or -1 when no item is fully visible, loads the rows
            // at once.
            if (!shouldReset && addDataToTop) {
                if (firstCompletelyVisibleItemPosition > 0) {
                    addShowNewData(getString(R.string.new_data_added_banner), data, pagerData, mDiscoverListingManager.stillHasMore(), shouldReset, addDataToTop, isADiscoverSorting);
                    return;
                }
            } else if (shouldReset) {
                if (firstCompletelyVisibleItemPosition > 0) {
                    addShowNewData(getString(R.string.refresh_data_banner), data, pagerData, mDiscoverListingManager.stillHasMore(), shouldReset, addDataToTop, isADiscoverSorting);
                    return;
                }
            }
        }
        loadPhotos(data, pagerData, mDiscoverListingManager.stillHasMore(), shouldReset, addDataToTop, isADiscoverSorting);
        // The cached manager for the new type is swapped in only when it differs from the current
        // one.
        if (mGalleryView.getLayoutType() != mDiscoverListingManager.getLayoutManagerType())
            mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
        isFullRefresh = false;
    }

    private RecyclerView.LayoutManager getNewLayoutMNanager(LayoutType layoutType) {
        // Anything other than LIST falls back to the grid manager.
        return layoutType == LayoutType.LIST ? mListManager : mGridManager;
    }

    /**
     * When prepending under discover sorting, the existing first header is dropped if its text
     * equals the header text of the last new item, so the group runs on without a repeated header.
     * Example: the list starts with header "May" and the new items end with "May" items, so the
     * old "May" header is removed. This needs the data set to be non-empty and to start with a
     * G9DiscoverHeaderObject, or the get/cast throws.
     */
    private void loadPhotos(List<? extends G9DiscoverObject> items, List<G9DiscoverObject> panelList, boolean stillHasMore, boolean shouldReset, boolean addDataToTop, boolean isADiscoverInit) {
        if(isADiscoverInit){
            if (addDataToTop && items.size() > 0 &&
                    ((G9DiscoverHeaderObject) mGridAdapter.getDataSet().get(0)).getHeaderText().equals(items.get(items.size() - 1).getHeaderText())) {
                mGridAdapter.getDataSet().remove(0);
                mGridAdapter.notifyItemRemoved(0);
            }
        }
        mGalleryView.loadPhotos(items, panelList, stillHasMore, shouldReset, addDataToTop);
    }

    /**
     * Same header merge as loadPhotos, then hands off to the calendar loader with the sorting
     * flag.
     */
    private void loadCalenderPhotos(List<G9DiscoverObject> items, List<G9DiscoverObject> panelList, boolean stillHasMore, boolean shouldReset, boolean addDataToTop, boolean isADiscoverInit, boolean isADiscoverSorting) {
       if(isADiscoverInit){
           if (addDataToTop && items.size() > 0 &&
                   ((G9DiscoverHeaderObject) mGridAdapter.getDataSet().get(0)).getHeaderText().equals(items.get(items.size() - 1).getHeaderText())) {
               mGridAdapter.getDataSet().remove(0);
               mGridAdapter.notifyItemRemoved(0);
           }
       }
        mGalleryView.loadCalenderPhotos(items, panelList, stillHasMore, shouldReset, addDataToTop, isADiscoverSorting);
    }

    @Override
    public void onListingFailed(ServerResponse response, boolean useSkip, String searchQuery) {
        discoverLoadDataProgress.setVisibility(View.GONE);
        isRefreshEnabled = true;
        isFullRefresh = false;
        mDiscoverPullToRefresh.setEnabled(true);
        // Refresh state is restored even when the fragment is detached. The rest needs it
        // attached, because getString requires a context.
        if (!isAdded()) return;
        isLoadingData = false;
        viewsListener.switchDiscoverAVIndicator(false);
        // With nothing shown yet, the full-screen error replaces the list. Otherwise a failed skip
        // load shows a snackbar, and a failed page swaps the loader for an inline error row.
        if (mGridAdapter.getDataSet().size() == 0) {
            discover_syncing_view.setVisibility(View.GONE);
            mErrorview.setVisibility(View.VISIBLE);
            if(response.getState() == ServerResponse.ResponseState.NetworkError){
                tv_general_ErrMessage.setText(getString(R.string.general_NetworkError_msg));
            }
        }
        else {
            if (useSkip) {
                discover_syncing_view.setVisibility(View.GONE);
                if(response.getState() == ServerResponse.ResponseState.NetworkError){
                    showSnackBar(viewPagerRootView, getString(R.string.general_NetworkError_msg), "");
                }
                else{
                    showSnackBar(viewPagerRootView, getString(R.string.general_GeneralError_msg), "");
                }
            } else {
                mErrorview.setVisibility(View.GONE);
                mGalleryView.removeLoader();
                mGalleryView.addErrorView();
            }
        }
        // 2002: the user's account has expired
        if(response.getServerErrorCode()==2002){
            tv_general_ErrMessage.setText(getString(R.string.account_expired_discover_page));
            btn_general_Err_retry.setText(getString(R.string.general_upgrade_now));
        }
    }
}
