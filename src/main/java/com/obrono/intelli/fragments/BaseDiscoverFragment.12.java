package com.obrono.intelli.fragments;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.appbar.AppBarLayout;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.widget.Button;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.casty.Casty;

/**
 * Base for the discover tabs. It reacts to calendar listing callbacks by switching between the
 * gallery, the empty view, the full-screen error and inline loaders, and it hands host-level work
 * to viewsListener.
 */
public abstract class BaseDiscoverFragment extends BaseFragment
        implements PlayVedioLocallyInterfcae, CalenderDiscoverManager.OnCalenderDiscoverDataListener,
        SwipeRefreshLayout.OnRefreshListener, SortClickListener,
         UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack,
        BaseGalleryViewListener, DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener,
        GalleryViewAnimationListener, DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface,
        BottomFiltersMenu.SelectedFilterListener {

    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;

    @BindView(R.id.btn_general_Err_retry)
    Button btn_general_Err_retry;

    @BindView(R.id.discover_main_pull_to_refresh)
    SwipeRefreshLayout mDiscoverPullToRefresh;

    @BindView(R.id.discover_syncing_view)
    View discover_syncing_view;

    @BindView(R.id.rl_general_error_layout)
    View mErrorview;

    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;

    @BindView(R.id.tv_general_ErrMessage)
    TextView tv_general_ErrMessage;

    DiscoverDataManager mDiscoverListingManager;

    DiscoverGalleryRecyclerAdapter mGridAdapter;

    View viewPagerRootView;

    protected RetrievingViewsListener viewsListener;
    /**
     * Holds a View visibility constant (VISIBLE or GONE), not a boolean, so it can be applied to a
     * view as is.
     */
    private int isEmptyViewVisible = View.VISIBLE;

    private boolean isLoadingData;

    final Handler mHandler;

    private CalenderDiscoverManager mCalenderDiscoverDateManeger;
    private boolean isRefreshEnabled;

    /**
     * When set, the next onDescCalenderListingSuccess is dropped once and the flag is cleared. The
     * method's isFullRefresh parameter is a different value.
     */
    public boolean isFullRefresh;

    @Override
    public void onAscCalenderListingFailed(ServerResponse response, boolean isRefreshForAddedDataEnabled, String tag) {
        // Pull-to-refresh is turned back on before the isAdded check, so it is re-enabled even
        // when the fragment is detached.
        isRefreshEnabled = true;
        mDiscoverPullToRefresh.setEnabled(true);
        // getString needs an attached context, so all view and text updates wait until the
        // fragment is added.
        if (isAdded()) {
            isLoadingData = false;
            viewsListener.switchDiscoverAVIndicator(false);
            // With nothing loaded, the full-screen error replaces the list. Otherwise the loaded
            // items stay and the failure is reported inside the list or in a snackbar.
            if (mGridAdapter.getDataSet().size() == 0) {
                discover_syncing_view.setVisibility(View.GONE);
                mErrorview.setVisibility(View.VISIBLE);
                if (response.getState() == ServerResponse.ResponseState.NetworkError) {
                    tv_general_ErrMessage.setText(getString(R.string.general_NetworkError_msg));
                }
            } else {
                if (isRefreshForAddedDataEnabled) {
                    discover_syncing_view.setVisibility(View.GONE);
                    if (response.getState() == ServerResponse.ResponseState.NetworkError) {
                        showSnackBar(viewPagerRootView, getString(R.string.general_NetworkError_msg), "");
                    } else
                        showSnackBar(viewPagerRootView, getString(R.string.general_GeneralError_msg), "");
                } else {
                    mErrorview.setVisibility(View.GONE);
                    mGalleryView.removeLoader();
                    mGalleryView.addErrorView();
                }
            }
            // This runs after the network-error text is set, so for code 2002 the account-expired
            // message and the upgrade button text always win.
            if (response.getServerErrorCode() == 2002) {
                tv_general_ErrMessage.setText(getString(R.string.account_expired_discover_page));
                btn_general_Err_retry.setText(getString(R.string.general_upgrade_now));
            }

        }
    }

    @Override
    public void onDescCalenderListingStart(boolean isRefreshForAddedDataEnabled, String tag) {
        // Pull-to-refresh stays off while a request is in flight. Each success and failure path
        // turns it back on.
        isRefreshEnabled = false;
        mDiscoverPullToRefresh.setEnabled(false);
        mErrorview.setVisibility(View.GONE);
        isEmptyViewVisible = View.GONE;
        mEmptyView.setVisibility(View.GONE);

        viewsListener.showHideTabNoConnectionIcon();
        // The load-more offset is handed to the gallery before the upper loader is added.
        mGalleryView.setCalenderLoadMoreOffset(mCalenderDiscoverDateManeger.getCalenderLoadMoreOffset());
        mGalleryView.removeErrorView();
        // Queued on mHandler rather than run inline. Handler.post never runs the task before it
        // returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mGalleryView.addUpperLoader();
            }
        });
        removeShowNewData(isRefreshForAddedDataEnabled);
    }

    /**
     * @param mItems                         The new ArrayListArray fetched from the Server
     * @param isFullRefresh                  True, will be a full page refresh, False is we will load more items to the list
     * @param skipTopPositionToBeVisibleTest True, will be used to skip checking for the first Position to be visible before adding data
     */
    @Override
    public void onDescCalenderListingSuccess(final ArrayList<? extends G9DiscoverObject> mItems, final ArrayList<G9DiscoverObject> mPagerItems, boolean isFullRefresh, String tag, boolean skipTopPositionToBeVisibleTest, boolean isRefreshForAddedDataEnabled, boolean hasHeaders) {

        // Refers to the field, not the parameter of the same name.
        if (this.isFullRefresh) {
            this.isFullRefresh = false;
            // this response is skipped once after the flag was set
            return;
        }
        //to solve duplicated catagory
        HashMap<String, Integer> currentDataHeaders = new HashMap<>();
        for (int i = 0; i < mGridAdapter.getDataSet().size(); i++) {
            if (mGridAdapter.getDataSet().get(i) instanceof G9DiscoverHeaderObject) {
                currentDataHeaders.put(((G9DiscoverHeaderObject) mGridAdapter.getDataSet().get(i)).getHeaderText(), i);
            }
        }


        // Same map for the incoming items. It is updated below as adapter headers are moved in.
        HashMap<String, Integer> newArrayListHeaders = new HashMap<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof G9DiscoverHeaderObject) {
                newArrayListHeaders.put(((G9DiscoverHeaderObject) mItems.get(i)).getHeaderText(), i);
            }
        }


        // For each incoming item whose header text has no header object in the new list, the
        // matching header is taken out of the adapter and inserted into mItems, so the category is
        // not shown twice. Inserting grows mItems while the loop is running.
        if (!currentDataHeaders.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                String header = mItems.get(i).getHeaderText();
                if (!newArrayListHeaders.containsKey(header)) {
                    // move the existing header from the adapter into the new list
                    int currentIndex = currentDataHeaders.get(header);
                    // At position 0 the header goes first. Otherwise it is placed one slot before
                    // the current item.
                    if (i == 0) {
                        if (mGridAdapter.getDataSet().get(currentIndex) instanceof G9DiscoverHeaderObject) {
                            ((ArrayList<G9DiscoverObject>) mItems).add(i, (G9DiscoverHeaderObject) mGridAdapter.getDataSet().get(currentIndex));
                            mGridAdapter.removeItem(currentIndex);
                            if (!newArrayListHeaders.containsKey(header)) {
                                // Recording the header means later items with the same text do not
                                // move it again.
                                newArrayListHeaders.put(header, i);
                            }
                        }
                    } else {
                        if (mGridAdapter.getDataSet().get(currentIndex) instanceof G9DiscoverHeaderObject) {
                            ((ArrayList<G9DiscoverObject>) mItems).add(i - 1, (G9DiscoverHeaderObject) mGridAdapter.getItem(currentIndex));
                            mGridAdapter.removeItem(currentIndex);
                            if (!newArrayListHeaders.containsKey(header)) {
                                newArrayListHeaders.put(header, i);
                            }
                        }
                    }
                }
            }
        }

        isRefreshEnabled = true;
        mDiscoverPullToRefresh.setEnabled(true);

        viewsListener.showHideTabNoConnectionIcon();

        isLoadingData = false;
        // The empty view shows only when neither the response nor the existing gallery has any
        // items.
        if ((mItems.size() + mGalleryView.getRecyclerDataSize()) == 0) {
            showEmptyView(false, false);
            mGalleryView.setVisibility(View.GONE);
        } else {
            isEmptyViewVisible = View.GONE;
            mEmptyView.setVisibility(View.GONE);
            mGalleryView.setVisibility(View.VISIBLE);
        }
        viewsListener.switchDiscoverAVIndicator(false);
        // When the user has scrolled away from the top, the items go to a banner through
        // addShowNewData and are not inserted, so the list does not jump.
        // skipTopPositionToBeVisibleTest or an empty response bypasses this.
        if (!skipTopPositionToBeVisibleTest && (mItems.size() > 0)) {
            // when the top of the list is not visible, show a banner instead of adding the items directly
            int firstVisibleItemPosition;
            // The cast must match the manager the RecyclerView actually holds. The type comes from
            // mDiscoverListingManager, not from the view.
            if (mDiscoverListingManager.getLayoutManagerType() == com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID) {
                firstVisibleItemPosition = ((GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            } else {
                firstVisibleItemPosition = ((LinearLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }

            if (!isFullRefresh && isRefreshForAddedDataEnabled) {
                // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible.
                // That is not above 0, so in that case the items are loaded directly.
                if (firstVisibleItemPosition > 0) {
                    addShowNewData(getString(R.string.new_data_added_banner), mItems, mPagerItems, mDiscoverListingManager.stillHasMore(), isFullRefresh, isRefreshForAddedDataEnabled, hasHeaders);
                    return;
                }
            } else if (isFullRefresh) {
                if (firstVisibleItemPosition > 0) {
                    addShowNewData(getString(R.string.refresh_data_banner), mItems, mPagerItems, mDiscoverListingManager.stillHasMore(), isFullRefresh, isRefreshForAddedDataEnabled, hasHeaders);
                    return;
                }
            }
        }

        loadCalenderPhotos((List<G9DiscoverObject>) mItems, mPagerItems, mCalenderDiscoverDateManeger.stillDescCalenderHasMore(), isFullRefresh, isRefreshForAddedDataEnabled, hasHeaders, true);
        // The layout manager is swapped after loading, and only when the gallery's type differs
        // from the listing manager's type.
        if (mGalleryView.getLayoutType() != mDiscoverListingManager.getLayoutManagerType()) {
            mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
        }

    }

    @Override
    public void onDescCalenderListingFailed(ServerResponse response, boolean isRefreshForAddedDataEnabled, String tag) {
        isRefreshEnabled = true;
        mDiscoverPullToRefresh.setEnabled(true);
        if (isAdded()) {
            isLoadingData = false;
            viewsListener.switchDiscoverAVIndicator(false);
            if (mGridAdapter.getDataSet().size() == 0) {
                discover_syncing_view.setVisibility(View.GONE);
                mErrorview.setVisibility(View.VISIBLE);
                if (response.getState() == ServerResponse.ResponseState.NetworkError) {
                    tv_general_ErrMessage.setText(getString(R.string.general_NetworkError_msg));
                }
            } else {
                // Unlike the ascending failure, the upper loader is removed here, since descending
                // loads add it at the top.
                mErrorview.setVisibility(View.GONE);
                mGalleryView.removeUpperLoader();
                mGalleryView.addErrorView();

            }
            if (response.getServerErrorCode() == 2002) {
                tv_general_ErrMessage.setText(getString(R.string.account_expired_discover_page));
                btn_general_Err_retry.setText(getString(R.string.general_upgrade_now));
            }
        }
    }


    private void animateStatusBarColor(boolean animate) {
    }

    @Override
    public void onImportProgress(Enumeration.FileType type, int progress, int total) {
    }


    protected void fullRefresh() {
    }


    public void clearSelectedFilters() {

    }

    protected abstract void addFiltersToRequest();


    /**
     * Callbacks that the host (the screen holding the view pager) provides for toolbar, tabs,
     * search, casting, deletion and action-mode state.
     */
    public interface RetrievingViewsListener {

        void setSearchSuggestions(String[] suggestions);

        BottomFiltersMenu getBottomFiltersMenu();

        void showHideTabNoConnectionIcon();

        void setToolbarHomeAsBack(boolean homeAsBack);

        View getViewPagerContainer();

        ArrayList<String> getDeletedFilesList();

        void fillDeletedFilesList(ArrayList<String> deletedFilesList);

        View getDetailsView();

        boolean shouldUpdateTab();

        void switchDiscoverAVIndicator(boolean keepDrawingAv);

        Casty getCasty();

        void openMediaPlayer(G9DiscoverObject discoverObject);

        void closeSearchIfOpened();

        AppBarLayout getAppBarLayout();

        CoordinatorLayout getRootCoordinatorLayout();

        DiscoverActionMode getDiscoverActionMode();

        void updateFilesAfterDelete(boolean resetMainFilter);

        void searchClicked();

        BaseFragment getCurrentFragment();
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.discover_item_header;
    }

    @Override
    public void afterOnBindView(RecyclerView.ViewHolder holder, int pos, G9DiscoverObject mItem) {

    }

    /**
     * Each item position is used as its own header position.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        return itemPosition;
    }


    public void setMainFilterChecks() {
    }
    protected abstract void handleBackPressed();

    protected void handleDownloadButtonView(G9DiscoverObject discoverFolderItem) {
    }

    @Override
    public void onItemRemoved(int position) {


    }

    @Override
    public void onPageLongClicked(View view) {
    }

    @Override
    public void onSelectionLimitReached() {
    }

    @Override
    public void onAdaptersUpdated() {
    }

    protected abstract List<Filter> initFilters();

    protected void deleteFavFromRecycler(G9DiscoverObject itemSelected) {

    }


    protected abstract View getAdditionalHeaderContentView();

    /**
     * null by default. Subclasses return their page name for analytics.
     */
    public String getAnalyticsCurrentPageName() {
        return null;
    }

    public String getAnalyticsCurrentPageCategory() {
        return null;
    }

    @Override
    public void OnForceAuthUserCalled() {

    }

    @Override
    public void onChangeSmsApp() {
    }

    @Override
    public void onCancelChangeSmsApp() {
    }


    public interface OnUpdateFavoriteStatusInActivityListener {
        void OnFavoriteItems(ArrayList<String> itemCloudId);

        void OnUnFavoriteItems(ArrayList<String> itemCloudId);
    }

    public interface OnAddOrDeleteItemsToDeleteListInActivityListener {
        void OnAddOrDeleteItemsToDeleteListInActivity(ArrayList<G9DiscoverObject> discoverFolderItems, boolean isAddAction);
    }
}
