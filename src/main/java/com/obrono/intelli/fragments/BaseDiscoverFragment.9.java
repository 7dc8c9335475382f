package com.obrono.intelli.fragments;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.ImageDescriptionActivity;
import com.obrono.intelli.adapters.DiscoverGalleryPagerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.CustomSmallProcessingView;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.ExpandableBottomTabBar;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.appbar.AppBarLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.casty.Casty;

public abstract class BaseDiscoverFragment extends BaseFragment implements  PlayVedioLocallyInterfcae, CalenderDiscoverManager.OnCalenderDiscoverDataListener, SwipeRefreshLayout.OnRefreshListener, SortClickListener, UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack,
        BaseGalleryViewListener, DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener, GalleryViewAnimationListener, DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface, BottomFiltersMenu.SelectedFilterListener {

    private static final int IMG_DESCRIPTION_REQ_CODE = 6548;
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;
    public boolean isFilterSelected;
    public long selectedDateFrom;
    public boolean isFromDevices;
    protected RetrievingViewsListener viewsListener;
    boolean shouldClearSearchOnBack;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    DiscoverGalleryPagerAdapter mPagerAdapter;
    Toolbar mPagerToolbar;
    /**
     * PBST Bottom tab bar
     */
    ExpandableBottomTabBar mBottomBar;
    AppBarLayout mAppBar;
    /**
     * Video Play button
     */
    View mPlayButton, mDocumentButton, mDetailsRootView, imgRequestDescriptions, viewPagerRootView;
    DiscoverDataManager mDiscoverListingManager;
    protected IntelliShowCaseSequense sequence;
    protected MaterialSearchView searchView;
    private View view;
    private boolean isTransitionTempVisible;
    private Long currentCastedId;
    protected Casty casty;
    protected View mDownloadOption;
    private boolean stayInDeleteLoop;
    private boolean isDeleting;
    private CalenderDiscoverManager mCalenderDiscoverDateManeger;

    /**
     * Moves the folders, contacts, messages and call logs of a selection into "folders"
     * and returns their file IDs as a comma separated string
     *
     * @param selectedItemsToDelete : selected items, the moved ones are removed from it
     * @return fileIDs
     */
    private String deleteFoldersAndReturnIDs(ArrayList<G9DiscoverObject> selectedItemsToDelete, ArrayList<G9DiscoverObject> folders) {
        // Folder-like IDs are joined with a trailing comma, e.g. IDs 3 and 7 give "3,7,". An empty
        // selection, or one with no folder-like items, returns "".
        String fileIDs = "";

        // Matches are collected first and removed after the loop, because removing from
        // selectedItemsToDelete while iterating it would throw ConcurrentModificationException.
        ArrayList<G9DiscoverObject> removeList = new ArrayList<>();

        for (G9DiscoverObject item : selectedItemsToDelete) {
            // Contacts, messages and call logs are treated like folders here, so they leave the
            // item list and go into "folders" together.
            if (item.getFileTypeEnum() == Enumeration.FileType.FOLDER || item.getFileTypeEnum() == Enumeration.FileType.Contacts || item.getFileTypeEnum() == Enumeration.FileType.Messages || item.getFileTypeEnum() == Enumeration.FileType.CallLog) {
                fileIDs += item.getFileID() + ",";
                folders.add(item);
                removeList.add(item);
            }
        }
        //remove folders from the items list
        selectedItemsToDelete.removeAll(removeList);
        return fileIDs;
    }

    private void removeColdStorageFilesFromList(ArrayList<G9DiscoverObject> selectedItemsToDuplicate, ArrayList<Integer> gridPositions, ArrayList<Integer> pagerPositions) {
        ArrayList<G9DiscoverObject> deleteList = new ArrayList<>();
        deleteList.addAll(selectedItemsToDuplicate);

        for (int i = 0; i < deleteList.size(); i++) {
            if (deleteList.get(i) instanceof G9DiscoverHeaderObject) {
                gridPositions.add(mGridAdapter.getDataSet().indexOf(deleteList.get(i)));
                pagerPositions.add(-1);
            } else {
                gridPositions.add(mGridAdapter.getDataSet().indexOf(deleteList.get(i)));
                pagerPositions.add(mPagerAdapter.getDataSet().indexOf(deleteList.get(i)));
            }
        }
        deleteList.clear();

    }

    /**
     * removes "items" from galleries' data sets & notifies their adapters of data change,
     * shows the empty view when nothing is left
     */
    protected void notifyFilesDeleted(List<G9DiscoverObject> items) {
        // Items are removed from the grid and pager data sets together so the two adapters stay
        // aligned, and onAdaptersUpdated runs only after both have changed.
        mGalleryView.removeItemsFromDataSets((List) items);
        onAdaptersUpdated();
        // The empty view is checked against the grid count after removal, so deleting the last
        // item switches straight to the empty state.
        if (mGalleryView.getRecyclerAdapter().getItemCount() == 0) {
            showEmptyView(true, false);
        }
    }

    /**
     * adds "items" in galleries' data set & notifies their adapters of data change
     */
    protected void notifyFilesAdded(ArrayList<G9DiscoverObject> items, ArrayList<Integer> insertedGridItemsPositions, ArrayList<Integer> insertedPagerItemsPositions) {
        // The position lists are passed through unchanged; each entry lines up with the item at
        // the same index in "items".
        mGalleryView.addItemsToDataSets((ArrayList) items, insertedGridItemsPositions, insertedPagerItemsPositions);
        onAdaptersUpdated();
    }

    @Override
    public void onLoadMoreThresholdReached() {
        // A selectedDateFrom of 0 means no calendar date is applied, so paging goes through the
        // normal listing manager. Otherwise the next ascending page is requested from the calendar
        // manager.
        if (selectedDateFrom == 0) {
            requestDiscoverData(false, false, mDiscoverListingManager.getCurrentFilter());
        } else {
            // The calendar request runs one second later on the calling thread's looper, not
            // straight from the threshold callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(false, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedAscending);
                }
            }, 1000);
        }
    }//end onLoadMoreThresholdReached

    @Override
    public void onCalenderUpperLoadMoreThresholdReached() {
        // Scrolling past the upper threshold in calendar mode loads older items in descending
        // order from the same start date. The lower threshold loads in ascending order.
        mCalenderDiscoverDateManeger.requestDescCalenderDiscoverData(false, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedDescending);
    }

    @Override
    public void onLargeThumbCompleted() {
        // The current page index can be stale after items are removed, so it is checked against
        // the data set size before use.
        int vid = mPagerAdapter.getCurrentPage();
        if (mPagerAdapter.getDataSet().size() > 0 && mPagerAdapter.getDataSet().size() > vid) {

            G9DiscoverObject document = (G9DiscoverObject) mPagerAdapter.getDataSet().get(vid);

            // The description button is shown only for processed photos when the
            // enable_AI_Description flag is on. Every other listed type hides it.
            switch (document.getFileTypeEnum()) {
                case Photos:
                    if (document.getIsFileProcessed()) {
                        if (mContext.getResources().getBoolean(R.bool.enable_AI_Description)) {
                            showView(imgRequestDescriptions);
                        } else {
                            hideView(imgRequestDescriptions);
                        }
                    } else {
                        hideView(imgRequestDescriptions);
                    }
                    break;
                case Video:
                case OCR:
                case Documents:
                case Music:
                case NotSet:
                    hideView(imgRequestDescriptions);
                    break;
            }

            // isAdded() guards getResources(), which throws once the fragment is detached.
            if (isAdded() && document.getIsFileProcessed() && getResources().getBoolean(R.bool.enable_AI_Description)) {
                checkAndShowDescriptionsShowCase();
            }
        }
    }

    /**
     * Downloads the given video.
     */
    @Override
    public void onDownloadVideo(G9DiscoverObject document) {
        // A single video goes through the same path as a multi-item download by being wrapped in a
        // one-item selection.
        ArrayList<G9DiscoverObject> selection = new ArrayList<>();
        selection.add(document);
        downloadSelectedItems(selection);
    }

    @Override
    public void downloadButton(G9DiscoverObject item) {
        downloadButtonAction(item);
    }

    @Override
    public void onItemInPagerScrolled(int position) {
        final G9DiscoverObject document = (G9DiscoverObject) mPagerAdapter.getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
        // Casting follows the pager only when it settles (position 0) on a photo. The image is
        // sent again only when its file ID differs from the last one cast.
        if (position == 0 && document.getFileTypeEnum() == Enumeration.FileType.Photos) {
            Long currentId = document.getFileID();
            if (!currentCastedId.equals(currentId)) {
                currentCastedId = currentId;
                // All three cast checks must pass; a missing Casty instance or no connected device
                // skips casting but still records the ID.
                if (casty != null && Casty.isHasCastDevices() && casty.isConnected()) {
                    castImage(document);
                }
            }
        }
    }

    @Override
    public void onItemInPagerSelected(final int position) {

        // Nothing is updated for a position outside the pager data set, which can happen after
        // items are removed.
        if (mPagerAdapter.getDataSet().size() > 0 && mPagerAdapter.getDataSet().size() > position) {
            // The description button starts hidden for every page and is shown again only once the
            // large thumbnail has loaded.
            hideView(imgRequestDescriptions);
            View rotateButton = mBottomBar.findViewById(R.id.bst_rotate);
            View printButton = mBottomBar.findViewById(R.id.bst_print);
            // mDownloadOption is kept in a field so it can be reached outside this method; the
            // other buttons are looked up again on each selection.
            mDownloadOption = mBottomBar.findViewById(R.id.bst_download);
            View shareButton = mBottomBar.findViewById(R.id.bst_share);
            View deleteButton = mBottomBar.findViewById(R.id.bst_delete);
            final G9DiscoverObject document = (G9DiscoverObject) mPagerAdapter.getDataSet().get(position);
            RecyclePagerAdapter.ViewHolder vh = mGalleryView.getPagerAdapter().getViewHolder(position);
            CustomSmallProcessingView processing_indicator = (CustomSmallProcessingView) viewPagerRootView.findViewById(R.id.processing_indicator);

            handlePlayButtonVisibility(document);

            switch (document.getFileTypeEnum()) {
                case Photos:
                    showView(mDownloadOption);
                    showView(shareButton);
                    showView(rotateButton);
                    showView(printButton);
                    hideView(mDocumentButton);
                    if (document.getIsFileProcessed()) {
                        hideView(processing_indicator);
                        processing_indicator.Cancel();
                        if (mContext.getResources().getBoolean(R.bool.enable_AI_Description)) {
                            showView(imgRequestDescriptions);
                        } else {
                            hideView(imgRequestDescriptions);
                        }
                    } else {
                        showView(processing_indicator);
                        processing_indicator.Start();
                    }
                    // Cold-storage photos keep download and share but lose delete.
                    if (document.getFileFlag().isColdStorage()) {
                        hideView(deleteButton);
                    } else {
                        showView(deleteButton);
                    }

                    // The preview-error toast is checked 200 ms after selection, looking the
                    // holder up again by position. A holder that has been recycled or not yet
                    // created (null) shows no toast.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DiscoverGalleryPagerAdapter.DefaultViewHolder h = (DiscoverGalleryPagerAdapter.DefaultViewHolder) mPagerAdapter.getViewHolder(position);
                            if (h != null && h.getShowToastError()) {
                                Toast.makeText(mContext, R.string.No_Preview_Available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 200);

                    /* we do this to show the icons in overflow menu*/
                    mPagerToolbar.getMenu().clear();
                    if (mPagerToolbar.getMenu() instanceof MenuBuilder) {
                        MenuBuilder m = (MenuBuilder) mPagerToolbar.getMenu();
                        m.setOptionalIconsVisible(true);
                    }
                    break;
                // Video has no break, so it also runs the Music branch below and ends up with
                // download, share and delete button states identical to music.
                case Video:
                    if (!document.getIsFileProcessed()) {
                        showView(processing_indicator);
                        processing_indicator.Start();
                    } else {
                        hideView(processing_indicator);
                        processing_indicator.Cancel();
                    }
                    hideView(printButton);

                    /* we do this to show the icons in overflow menu*/
                    mPagerToolbar.getMenu().clear();
                    if (mPagerToolbar.getMenu() instanceof MenuBuilder) {
                        MenuBuilder m = (MenuBuilder) mPagerToolbar.getMenu();
                        m.setOptionalIconsVisible(true);
                    }
                    // falls through to the handling shared with music
                case Music:
                    showView(mDownloadOption);
                    showView(shareButton);
                    hideView(mDocumentButton);
                    hideView(rotateButton);
                    hideView(processing_indicator);
                    processing_indicator.Cancel();

                    if (document.getFileFlag().isColdStorage()) {
                        hideView(deleteButton);
                    } else {
                        showView(deleteButton);
                    }
                    hideView(printButton);

                    /* we do this to show the icons in overflow menu*/
                    mPagerToolbar.getMenu().clear();
                    if (mPagerToolbar.getMenu() instanceof MenuBuilder) {
                        MenuBuilder m = (MenuBuilder) mPagerToolbar.getMenu();
                        m.setOptionalIconsVisible(true);
                    }
                    break;
                case OCR:
                    hideView(mDocumentButton);
                    hideView(rotateButton);
                    hideView(printButton);

                    hideView(processing_indicator);
                    processing_indicator.Cancel();

                    // Cold-storage OCR items hide download, share and delete together, unlike
                    // photos and media, which keep download and share.
                    if (document.getFileFlag().isColdStorage()) {
                        hideView(mDownloadOption);
                        hideView(deleteButton);
                        hideView(shareButton);
                    } else {
                        showView(mDownloadOption);
                        showView(deleteButton);
                        showView(shareButton);
                    }
                    AppUtil.aosCloudFlavor();

                    /* we do this to show the icons in overflow menu*/
                    mPagerToolbar.getMenu().clear();
                    if (mPagerToolbar.getMenu() instanceof MenuBuilder) {
                        MenuBuilder m = (MenuBuilder) mPagerToolbar.getMenu();
                        m.setOptionalIconsVisible(true);
                    }
                    break;
                case Documents:
                    hideView(rotateButton);
                    hideView(printButton);

                    hideView(processing_indicator);
                    processing_indicator.Cancel();

                    // Cold-storage documents also lose the document button, so no action is left
                    // in the bottom bar.
                    if (document.getFileFlag().isColdStorage()) {
                        hideView(mDocumentButton);
                        hideView(mDownloadOption);
                        hideView(deleteButton);
                        hideView(shareButton);
                    } else {
                        showView(mDocumentButton);
                        showView(mDownloadOption);
                        showView(deleteButton);
                        showView(shareButton);
                    }
                    AppUtil.aosCloudFlavor();

                    /* we do this to show the icons in overflow menu*/
                    mPagerToolbar.getMenu().clear();
                    if (mPagerToolbar.getMenu() instanceof MenuBuilder) {
                        MenuBuilder m = (MenuBuilder) mPagerToolbar.getMenu();
                        m.setOptionalIconsVisible(true);
                    }
                    break;
                // Unknown types keep the share, rotate and print states from the previous page;
                // only document, download, delete and the indicator are hidden.
                case NotSet:
                default:
                    hideView(mDocumentButton);
                    hideView(mDownloadOption);
                    hideView(deleteButton);
                    hideView(processing_indicator);
                    processing_indicator.Cancel();

                    /* we do this to show the icons in overflow menu*/
                    mPagerToolbar.getMenu().clear();
                    if (mPagerToolbar.getMenu() instanceof MenuBuilder) {
                        MenuBuilder m = (MenuBuilder) mPagerToolbar.getMenu();
                        m.setOptionalIconsVisible(true);
                    }
                    break;
            }
            try {
                handlePlayButtonVisibility(document);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the large thumbnail is already loaded, onLargeThumbCompleted will not fire again
            // for this page, so it is called directly here to restore the description button.
            if (vh != null && ((DiscoverGalleryPagerAdapter.DefaultViewHolder) vh).isLargeThumbLoaded()) {
                onLargeThumbCompleted();
            } else {
                hideView(imgRequestDescriptions);
            }

        }// endif
    }

    private void handlePlayButtonVisibility(G9DiscoverObject document) {

        switch (document.getFileTypeEnum()) {
            case Video:
            case Music:
                if (document.getTranscodedAudioURL() != null && !document.getTranscodedAudioURL().isEmpty()) {
                    showView(mPlayButton);
                } else {
                    hideView(mPlayButton);
                }
                break;
            case Photos:
            case OCR:
            case Documents:
            case NotSet:
            default:
                if (document.getTranscodedVideoSdURL() != null && !document.getTranscodedVideoSdURL().isEmpty()) {
                    showView(mPlayButton);
                } else {
                    hideView(mPlayButton);
                }
                break;
        }
    }

    public void hideView(View view) {
        // A null view is ignored, so callers can pass buttons whose lookup found nothing in the
        // current layout.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onLoadErrorViewClicked() {
        requestDiscoverData(false, false, mDiscoverListingManager.getCurrentFilter());
    }

    /**
     * Only the "Sub" and "Level3" filter groups are counted; the main file-type filter is not.
     */
    public boolean isAnyFilterSelected() {
        List<String> s2 = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
        List<String> s3 = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Level3");
        return s2.size() > 0 || s3.size() > 0;
    }

    @Override
    public boolean onBackPressed() {

        // Back is consumed by the first layer that is open, in this order: show case, details
        // page, full-screen gallery, filter menu, grid selection, search, then active search or
        // filter, and last the listing and calendar state.
        if (sequence.isShowCaseVisibile()) {
            sequence.dismissAllShowCases();
            return true;
        }

        // We first check if the details page is open and close it before doing anything else
        if (mDetailsRootView != null && mDetailsRootView.getVisibility() == View.VISIBLE) {
            hideDetailsView();
            return true;
        }

        // Check if Gallery is open and close it before doing anything else
        if (mGalleryView != null && !mGalleryView.getAnimator().isLeaving()) {
            mGalleryView.animationExit();
            animateStatusBarColor(false);
            return true;
        }

        if (viewsListener.getBottomFiltersMenu() != null && viewsListener.getBottomFiltersMenu().isMenuFiltersOpened()) {
            // The selection is read before the menu closes. With no sub filters selected, closing
            // the menu consumes the back press; otherwise handling continues so the filters can be
            // reset below.
            boolean isFilterSelected = isAnyFilterSelected();
            viewsListener.getBottomFiltersMenu().closeMenu();
            if (!isFilterSelected) {
                return true;
            }
        }

        if (mGridAdapter != null && mGridAdapter.isSelectionEnabled()) {
            // The action mode is finished before the selection is cleared so its UI does not
            // outlive the selection.
            if (viewsListener.getDiscoverActionMode().isActionsModStarted) {
                viewsListener.getDiscoverActionMode().finish();
            }
            mGridAdapter.clearSelectedItems();
            return true;
        }

        if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch();
            return true;
        }

        // A pending search or any main filter other than All resets search and filters and reloads
        // everything. This branch always consumes the back press.
        if (shouldClearSearchOnBack || mDiscoverListingManager.getCurrentFilter() != Enumeration.FileTypeFlags.All) {

            shouldClearSearchOnBack = false;
            mDiscoverListingManager.setSearchQuery("");

            resetFilters();
            resetFilterIcon();
            clearSelectedFilters();
            setMainFilterChecks();

            requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);

            if (isFromDevices || isFilterSelected) {
                // When arriving from devices or a selected filter, the calendar comes back only
                // inside the first discover level, and isFromDevices is cleared only then.
                if (isInNavigationInFirstDiscover()) {
                    ((DashboardActivity) getActivity()).showCalender();
                    isFromDevices = false;
                }
            } else {
                ((DashboardActivity) getActivity()).showCalender();
            }

        } else {
            // Navigation inside the listing, such as a folder, is undone before the calendar or
            // the fragment itself is touched.
            if (mDiscoverListingManager.handleBackPress()) {
                handleBackPressed();
                return true;
            } else {
                // Leaving calendar mode resets selectedDateFrom to 0, which also switches paging
                // in onLoadMoreThresholdReached back to the normal listing.
                if (selectedDateFrom != 0) {
                    ((DashboardActivity) getActivity()).setCalenderFlilterStatus(false);
                    selectedDateFrom = 0;
                    mGridAdapter.setCalenderApplied(false);
                    ((DashboardActivity) getActivity()).setCalenderFilterIcon(R.drawable.ic_unselected_calender);
                    requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
                    ((DashboardActivity) getActivity()).showFilter();
                    setHasOptionsMenu(true);
                    ((DashboardActivity) getActivity()).changeNavMenuIconToBackArrow(false);
                }
                // The app bar is expanded and the grid scrolled to the top before the back press
                // is passed up to the base fragment.
                mAppBar.setExpanded(true, true);
                mGalleryView.getRecyclerView().getLayoutManager().smoothScrollToPosition(mGalleryView.getRecyclerView(), new RecyclerView.State(), 0);
                return super.onBackPressed();
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Clearing these flags on view teardown stops any delete loop that checks them from
        // continuing against a destroyed view.
        stayInDeleteLoop = false;
        isDeleting = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Both adapters' handler threads are stopped before super.onDestroy(); the adapters must
        // still be set at this point.
        mGridAdapter.stopHandlerThread();
        mPagerAdapter.stopHandlerThread();
        super.onDestroy();
    }

    private void showTempImageForTransition(RecyclePagerAdapter.ViewHolder vh) {
        // The real pager image is hidden and its bitmap copied into a placeholder that acts as the
        // shared element. This requires the image drawable to be a BitmapDrawable, or the cast
        // throws.
        mPagerAdapter.getImage(vh).setVisibility(View.INVISIBLE);

        Bitmap bitmap = ((BitmapDrawable) mPagerAdapter.getImage(vh).getDrawable()).getBitmap();
        ImageView placeHolder = mPagerAdapter.getTempTransitionImage(vh);
        placeHolder.setImageBitmap(bitmap);
        placeHolder.setVisibility(View.VISIBLE);
        isTransitionTempVisible = true;
    }

    private void hideTempImageAfterTransition(RecyclePagerAdapter.ViewHolder vh) {
        mPagerAdapter.getTempTransitionImage(vh).setVisibility(View.GONE);
        mPagerAdapter.getImage(vh).setVisibility(View.VISIBLE);
        isTransitionTempVisible = false;
    }

    /**
     * Bottom bar and description button are hidden before the transition so they do not appear in
     * the shared-element animation.
     */
    private void startDescriptionsActivity(RecyclePagerAdapter.ViewHolder vh, G9DiscoverObject document) {
        hideView(imgRequestDescriptions);
        hideView(mBottomBar);
        showTempImageForTransition(vh);
        Intent intent = new Intent(getActivity(), ImageDescriptionActivity.class);
        intent.putExtra("AI Descriptions", document);
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                        mPagerAdapter.getTempTransitionImage(vh),
                        getString(R.string.activity_transition_descriptions)
                );
        // The activity is started from the host activity, so IMG_DESCRIPTION_REQ_CODE comes back
        // through the activity's onActivityResult, not the fragment's.
        getActivity().startActivityForResult(intent, IMG_DESCRIPTION_REQ_CODE, options.toBundle());
    }

    @Override
    public void onPageClicked(View view) {


        int pos = mGalleryView.getViewPager().getCurrentItem();
        G9DiscoverObject document = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(pos);
        RecyclePagerAdapter.ViewHolder vh = mGalleryView.getPagerAdapter().getViewHolder(pos);

        switch (view.getId()) {
            default:
                // Any alpha above 0 counts as shown, so a tap during a fade-out fades the bar back
                // in. GONE is set only when the fade-out ends, and VISIBLE is set before the
                // fade-in starts so that fade can be seen.
                if (mBottomBar.getAlpha() > 0) {
                    mBottomBar.animate().alpha(0.0f).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mBottomBar.setVisibility(View.GONE);
                        }
                    }).start();
                } else {
                    mBottomBar.setVisibility(View.VISIBLE);
                    mBottomBar.animate().alpha(1.0f).setDuration(200).start();
                }

                if (mPagerToolbar.getAlpha() > 0) {
                    mPagerToolbar.animate().alpha(0.0f).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mPagerToolbar.setVisibility(View.GONE);
                        }
                    }).start();
                } else {
                    mPagerToolbar.setVisibility(View.VISIBLE);
                    mPagerToolbar.animate().alpha(1.0f).setDuration(200).start();
                }
                break;
        }
    }

    @Override
    public void onPageRotated(int position, int rotation) {
        rotateItem(position, rotation);
    }
}//end BaseDiscoverFragment
