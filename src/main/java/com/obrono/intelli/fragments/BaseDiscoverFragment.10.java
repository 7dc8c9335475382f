package com.obrono.intelli.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.adapters.DiscoverGalleryPagerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.adapters.SortDialogAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.BottomMenu.MachineFilter;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.caseview.MaterialShowcaseView;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.material.button.MaterialButton;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.casty.Casty;

public abstract class BaseDiscoverFragment extends BaseFragment implements PlayVedioLocallyInterfcae,
        CalenderDiscoverManager.OnCalenderDiscoverDataListener, SwipeRefreshLayout.OnRefreshListener, SortClickListener,
        UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack, BaseGalleryViewListener, DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener, GalleryViewAnimationListener, DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface, BottomFiltersMenu.SelectedFilterListener {

    @BindView(R.id.backup_info)
    LinearLayout backup_info;
    @BindView(R.id.account_info)
    TextView account_info;
    @BindView(R.id.backup_state)
    LinearLayout backup_state;
    @BindView(R.id.discover_file_name)
    TextView discover_file_name;
    @BindView(R.id.discover_stats_bar)
    ProgressBar discover_stats_bar;
    @BindView(R.id.whole_progress_count)
    TextView whole_progress_count;
    @BindView(R.id.backupBtn)
    MaterialButton backupBtn;
    @BindView(R.id.backupBtn2)
    MaterialButton backupBtn2;
    @BindView(R.id.backupBtn3)
    MaterialButton stopBackup;
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;
    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;
    public boolean isFilterSelected;
    public boolean isFromDevices;


    public long selectedDateFrom;
    DiscoverGalleryPagerAdapter mPagerAdapter;
    /**
     * Items deleted while the pager was open, reported once it closes
     */
    protected List<G9DiscoverObject> pendingDeleteItems;
    FullScreenDialogFragment fullScreenDialogFragment;

    protected Casty casty;
    protected IntelliShowCaseSequense sequence;
    protected RetrievingViewsListener viewsListener;
    ProgressDialog mShareProgressDialog;
    /**
     * Discovered data listing manager
     */
    DiscoverDataManager mDiscoverListingManager;
    protected DiscoverActionManager mDiscoverActionManager;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    protected MaterialSearchView searchView;
    protected SortDialogAdapter mSortAdapter;
    boolean shouldClearSearchOnBack;
    private TextView mMusic, mDocuments, mPhotos, mVideo, mAllDevices, mClearFilter;
    private int isEmptyViewVisible = View.GONE;

    long pendingFilesCount;
    DataStorage oDataStorage;
    ShareItemListener mShareListener;
    private DiscoverDataManager.ClearFilterStatus filterStatus;

    /**
     * Callback for when ViewPager has been opened
     */
    @Override
    public void onViewPagerOpened() {
        // The drawer stays locked closed while the pager is open. onViewPagerClosed unlocks it.
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getNavigationDrawer() != null)
            ((DashboardActivity) getActivity()).getNavigationDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mGalleryView.getPagerAdapter().getDataSet().size();
    }

    /**
     * Applies an extra rotation to the photo at the given pager position and refreshes the views
     */
    private void rotateItem(final int itemPosition, final int rotationAmount) {

        G9DiscoverObject obj = (G9DiscoverObject) mPagerAdapter.getDataSet().get(itemPosition);

        // Rotation accumulates on the stored value with no wrap: 270 plus 90 passes 360 to the
        // manager, and -90 from 0 passes -90.
        final int newRotation = obj.getRotation() + rotationAmount;

        // Views refresh only when the manager reports that the rotation was applied, so a failed
        // rotation leaves the pager and grid as they were.
        if (mDiscoverActionManager.applyRotationToPhoto(obj, newRotation)) {

            mGalleryView.notifyItemChanged(obj);

            mPagerAdapter.notifyDataSetChanged();
        }
    }

    private void checkAndShowDescriptionsShowCase() {
        int currentItem = mGalleryView.getViewPager().getCurrentItem();
        // The intro flag is set only when the animator is not leaving and the current page's large
        // thumbnail has loaded. The flag stops the check from passing a second time.
        if (mGalleryView.getAnimator() != null
                && !mGalleryView.getAnimator().isLeaving()
                && !SharedPrefUtil.wasAiDescriptionsIntroViewShown(mContext)
                && ((DiscoverGalleryPagerAdapter.DefaultViewHolder) mGalleryView.getPagerAdapter().getViewHolder(currentItem)).isLargeThumbLoaded()) {
            SharedPrefUtil.setAiDescriptionsIntroViewShown(mContext, true);
        }

    }

    private void showDescriptionsButtonSequence(View targetView, String text1, String dismiss) {
        // Queues one showcase step pointing at the target view and then starts the sequence.
        // Touching anywhere dismisses it.
        this.sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) mContext)
                .setTarget(targetView)
                .setDismissText(dismiss)
                .setContentText(text1)
                .setDismissOnTouch(true)
                .build());
        this.sequence.startSequence();
    }

    /**
     * Callback for when ViewPager has been closed
     */
    @Override
    public void onViewPagerClosed() {
        // The filter is shown again only when no start date is selected. The calendar comes back
        // only when neither a device nor a filter is active.
        if (selectedDateFrom == 0) {
            ((DashboardActivity) getActivity()).showFilter();
        }
        if (!isFromDevices && !isFilterSelected) {
            ((DashboardActivity) getActivity()).showCalender();
        }
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getNavigationDrawer() != null)
            ((DashboardActivity) getActivity()).getNavigationDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        ((BaseFragmentActivity) mContext).getWindow().setStatusBarColor(AppResUtil.getPrimaryColor(mContext));

        // Deletions made while the pager was open are reported once it closes. The list is then
        // cleared so they are not reported again.
        if (pendingDeleteItems != null) {
            notifyFilesDeleted(pendingDeleteItems);
            pendingDeleteItems = null;
        }
    }

    /**
     * The activity rotation is handled as soon as the pager starts to close, not after it has
     * closed.
     */
    @Override
    public void onViewPagerStartClosing() {
        ((BaseFragmentActivity) mContext).handleActivityRotation();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The voice results branch and the descriptions branch return before
        // super.onActivityResult. Every other result, including request code 55, reaches super.
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // Only the first recognition result is used. An empty list or empty text leaves the
            // search untouched.
            if ((results != null) && (results.size() > 0)) {
                String query = results.get(0);
                if (!TextUtils.isEmpty(query)) {
                    searchView.setQuery(query, false);
                    // Set so that leaving the search afterwards also clears the query that came
                    // from the voice result.
                    shouldClearSearchOnBack = true;
                    submitSearchQuery(query);
                }
            }

            return;
        } else if (requestCode == 6548 && resultCode == Activity.RESULT_OK) {
            int currentItem = mGalleryView.getViewPager().getCurrentItem();
            // The new descriptions go onto the object on the pager's current page when the result
            // arrives.
            G9DiscoverObject g9DiscoverObject = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(currentItem);
            ArrayList<String> allDescriptions = data.getStringArrayListExtra("ListDescriptions");
            g9DiscoverObject.setAIDescription(allDescriptions);

            return;
        } else if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            boolean nodata = data.getBooleanExtra("noDataBack", false);
            // A result flagged as carrying no data only resets the filter icon and clears the
            // device mode.
            if (nodata) {
                ((DashboardActivity) getActivity()).setFilterIcon(R.drawable.ic_bottom_menu_filter);
                isFromDevices = false;
            } else {
                isFromDevices = true;
                ((DashboardActivity) getActivity()).hideCalender();
                // The extra is read as a Filter and then narrowed to MachineFilter, so anything
                // else stored under "phone" throws ClassCastException.
                MachineFilter filter = (MachineFilter) (Filter) data.getSerializableExtra("phone");
                mDiscoverListingManager.setG9DiscoverMachineObject(filter.getMachineObject());
                // The file type filter is reset to All before the chosen machine's data is
                // requested.
                mDiscoverListingManager.setSearchFileTypeFilter(Enumeration.FileTypeFlags.All);
                mDiscoverListingManager.requestMachine(filter.getMachineObject());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setAllMediaAsSelected() {
        // "Media_All" must match a filter id in the bottom menu. The filter is marked selected and
        // added to the "Sub" selection group.
        viewsListener.getBottomFiltersMenu().getFilterById("Media_All").setSelectedFilter(true);
        viewsListener.getBottomFiltersMenu().addFilterToSelected("Media_All", "Sub");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openDocumentBtn:
                handleOpenDocument((G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem()));
                break;
            case R.id.view_pager_play_btn:
                G9DiscoverObject object = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
                // A video is cast only when cast devices exist and the session is connected.
                // Otherwise, including when casty is null, it plays locally.
                if (casty != null) {
                    if (Casty.isHasCastDevices() && casty.isConnected()) {
                        castVideo(object, mGalleryView.getViewPager().getCurrentItem());
                    } else {
                        playMedia(object);
                    }
                } else {
                    playMedia(object);
                }

                break;
            case R.id.tv_clear_filters:
                // filterStatus must be set before this click arrives, because switching on a null
                // enum throws NullPointerException.
                switch (filterStatus) {
                    case ClearAll:
                        // An AI tag search is left by going back instead of clearing filters in
                        // place.
                        if (mDiscoverListingManager.isSearchAITags()) {
                            getActivity().onBackPressed();
                        } else {
                            // Clears the query and all filter selection, then reloads every file
                            // type.
                            isEmptyViewVisible = View.GONE;
                            mEmptyView.setVisibility(View.GONE);
                            mDiscoverListingManager.setSearchQuery("");
                            resetFilters();

                            resetFilterIcon();
                            clearSelectedFilters();

                            setMainFilterChecks();
                            requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);
                        }
                        break;
                    case ClearFilters:
                        ((DashboardActivity) getActivity()).setFilterIcon(R.drawable.ic_bottom_menu_filter);
                        isEmptyViewVisible = View.GONE;
                        mEmptyView.setVisibility(View.GONE);
                        resetFilters();
                        mPhotos.setSelected(false);
                        mVideo.setSelected(false);
                        mMusic.setSelected(false);
                        mDocuments.setSelected(false);
                        mAllDevices.setSelected(false);
                        // Unlike a full reset, this branch leaves the clear filter entry selected
                        // after reloading every file type.
                        mClearFilter.setSelected(true);

                        requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);
                        break;
                    case GoBack:
                        onBackPressed();
                        break;
                    case ConnectService:
                        if (getActivity() instanceof DashboardActivity) {
                            ((DashboardActivity) getActivity()).showServicesDialog();
                        }
                }
                break;


        }
    }

    /**
     * Deselects every filter entry, including the clear filter entry, and marks no filter as
     * selected.
     */
    public void resetFilterIcon() {
        isFilterSelected = false;
        mPhotos.setSelected(false);
        mVideo.setSelected(false);
        mMusic.setSelected(false);
        mDocuments.setSelected(false);
        mAllDevices.setSelected(false);
        mClearFilter.setSelected(false);
    }

    protected void handleSortClick(boolean origin) {

        mSortAdapter.setSelectedState(mDiscoverListingManager.getSortType());

        // The current folder setting goes into an AtomicBoolean that is handed to the sort dialog.
        AtomicBoolean showHidden = new AtomicBoolean(mDiscoverListingManager.dontShowFolders());

        fullScreenDialogFragment = new FullScreenDialogFragment(this);
        fullScreenDialogFragment.setSortAdapter(mSortAdapter);
        fullScreenDialogFragment.setShowHidden(showHidden);
        fullScreenDialogFragment.setDiscoverListingManager(mDiscoverListingManager);
        fullScreenDialogFragment.show(getActivity().getSupportFragmentManager(), "FullSortDialog");


    }


    /**
     * Maps a grid position to the matching position in the pager data set
     *
     * @param id a position in the grid data set
     * @return the matching pager position, or 0 when the grid position is out of range
     */
    @Override
    public int getPagerPositionForId(int id) {

        // A grid position past the end maps to pager position 0. A grid item missing from the
        // pager data set gives -1 from indexOf.
        if (mGridAdapter.getDataSet().size() <= id) {
            return 0;
        }

        return mPagerAdapter.getDataSet().indexOf(mGridAdapter.getDataSet().get(id));
    }

    /**
     * Maps a pager position to the matching position in the grid data set
     *
     * @param position a position in the pager data set
     * @return the matching grid position, or 0 when the pager position is out of range
     */
    @Override
    public int getIdForPagerPosition(int position) {

        // A pager position past the end maps to grid position 0. A pager item missing from the
        // grid data set gives -1.
        if (mPagerAdapter.getDataSet().size() <= position) {
            return 0;
        }

        return mGridAdapter.getDataSet().indexOf(mPagerAdapter.getDataSet().get(position));
    }

    public void updateDiscoverItem(G9DiscoverObject discoverObject, G9RestoreObject restoreObject, boolean replacePath) {
        if (getActivity() == null) {
            return;
        }
        // The adapter changes run on the UI thread. The method returns early if the fragment is no
        // longer attached to an activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both positions are looked up before the object is changed. Each is -1 when the
                // object is absent from that data set, and that data set is then skipped.
                int position = mGalleryView.getRecyclerAdapter().getDataSet().indexOf(discoverObject);
                int pagerPosition = mGalleryView.getPagerAdapter().getDataSet().indexOf(discoverObject);
                if (replacePath) {
                    // The restored local path is turned into a file URI. Only the URL field that
                    // matches the file type is replaced, and other types keep their URLs.
                    String restorePath = "file://" + restoreObject.getLocalPath();
                    switch (discoverObject.getFileTypeEnum()) {
                        case Photos:
                            discoverObject.setLargeThumbURL(restorePath);
                            break;
                        case Video:
                            discoverObject.setTranscodedVideoSdURL(restorePath);
                            break;
                        case Documents:
                        case OCR:
                            discoverObject.setDownloadURL(restorePath);
                            break;
                        case Music:
                            discoverObject.setTranscodedAudioURL(restorePath);
                            break;
                        default:
                            break;
                    }
                }


                if (position != -1) {
                    mGalleryView.getRecyclerAdapter().getDataSet().set(position, discoverObject);
                    mGalleryView.getRecyclerAdapter().notifyItemChanged(position);
                }
                if (pagerPosition != -1) {
                    mGalleryView.getPagerAdapter().getDataSet().set(pagerPosition, discoverObject);
                }
                handleDownloadButtonView(discoverObject);
            }
        });


    }


    /**
     * on Restore Progress Update.
     */
    @Override
    public void OnRestoreProgressUpdate() {
        if (RestoreService.isPreparigForShare() || mDiscoverActionManager.isSharingFiles()) {
            ArrayList<String> progressStats = RestoreService.getProgressStats();

            // Any non-empty stats list must hold at least four entries: index 1 is read as the
            // current progress size and index 3 as the file progress. Both must parse as longs.
            long currentProgressSize = progressStats.size() <= 0 ? 0 : Long.parseLong(progressStats.get(1));
            long fileProgress = progressStats.size() <= 0 ? 0 : Long.parseLong(progressStats.get(3));

            if (mShareProgressDialog != null) {
                mShareProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                long totalProgress = fileProgress + currentProgressSize + mDiscoverActionManager.getShareFinishedSize();

                // Guards against dividing by a zero total. Finished, current and file progress
                // adding up to 30 of a 120 total gives 30 * 100 / 120 = 25 percent.
                if (totalProgress > 0 && mDiscoverActionManager.getTotalShareSize() > 0)
                    mShareProgressDialog.setProgress((int) (totalProgress * 100 / mDiscoverActionManager.getTotalShareSize()));
            }
        }
    }

    private void alertUserOfShareIfReady() {
        destroyShareDialog();

        // Checks run in order. Nothing happens without pending files or while the restore service
        // runs. A resumable restore is resumed instead of shared, and only a previous
        // RESTORE_SUCCESS hands the files to the share listener.
        if (!SharedPrefUtil.isThereFilesPendingShare(mContext)) {
            return;
        }
        if (RestoreService.isServiceRunning()) {
            return;
        }
        if (SharedPrefUtil.shouldResumeRestoreService(mContext)) {
            RestoreUtility.resumeIfNeeded(mContext);
            return;
        }
        Enumeration.RestoreResult previousResult = SharedPrefUtil.getPreviousRestoreResult(mContext);
        if (previousResult == Enumeration.RestoreResult.RESTORE_SUCCESS) {
            mDiscoverActionManager.pendingShareFilesAreReady(mShareListener);
        }

    }

    /**
     * on Restore Send Stats.
     */
    @Override
    public void OnRestoreSendStats(int percentage, int extractedPercentage, int filesTotal,
                                   long averageProgressRate) {
        // Sharing starts only when files are pending share and the restore service is still
        // preparing them.
        if (!SharedPrefUtil.isThereFilesPendingShare(mContext)) {
            return;
        }

        if (!RestoreService.isPreparigForShare()) {
            return;
        }

        // The flag is cleared before sharing starts, so a later stats callback returns early
        // instead of sharing the same paths again.
        RestoreService.setPreparigForShare(false);
        mDiscoverActionManager.shareMultipleUris(false, DataStorage.readSharePathsList(mContext), mShareListener);

    }

    @Override
    public void OnBackupStatusUpdate(BackupStatus backupStatus, Enumeration.FileType fileType, String fileName, long
            progress, String progressCount) {
        // A finished backup reloads the data only when the grid is still empty, keeping the
        // current filter.
        if (backupStatus == BackupStatus.BACKUP_FINISHED) {
            if (mGalleryView.getRecyclerAdapter().getDataSet().size() == 0)
                requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
        }
        handleBackupStatus(backupStatus, fileName, progress, progressCount);
    }

    private void initBackupButton() {
        switch (SharedPrefUtil.getBackupStatus(mContext)) {

            // UPLOAD_STARTED enables the button and then falls through into the progress branch,
            // so all three states end up showing the stop controls.
            case UPLOAD_STARTED:

                enableBackupButton();
            case UPLOAD_PROGRESS:
            case UPLOAD_FILE_UPDATED:
                backupBtn.setText(mContext.getString(R.string.general_stopNow));
                backupBtn.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
                backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_backup, 0, 0, 0);
                backupBtn.setVisibility(View.GONE);
                backupBtn2.setVisibility(View.GONE);
                stopBackup.setVisibility(View.VISIBLE);
                backup_state.setVisibility(View.VISIBLE);
                backupBtn2.setText(mContext.getString(R.string.general_stopNow));

                if (pendingFilesCount > 0) {
                    backup_info.setVisibility(View.GONE);
                    backup_state.setVisibility(View.VISIBLE);
                    discover_stats_bar.setProgress(0);
                    stopBackup.setVisibility(View.VISIBLE);
                }
                break;
            case SERVICE_STOPPED:
                backup_state.setVisibility(View.GONE);
                backup_info.setVisibility(View.VISIBLE);
                backupBtn.setText(getString(R.string.general_backupNow));
                backupBtn.setBackgroundColor(getResources().getColor(R.color.category_Callogs));
                backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_icon, 0, 0, 0);
                backupBtn2.setText(getString(R.string.general_backupNow));
                backupBtn2.setBackgroundColor(getResources().getColor(R.color.accent));
                discover_stats_bar.setProgress(0);
                stopBackup.setVisibility(View.GONE);
                accountStatus();
                enableBackupButton();
                break;
        }
    }

    private void handleBackupStatus(BackupStatus backupStatus, String fileName, long progress, String progressCount) {
        switch (backupStatus) {
            case UPLOAD_STARTED:
                backupBtn.setText(mContext.getString(R.string.general_stopNow));
                backupBtn.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
                backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_backup, 0, 0, 0);
                enableBackupButton();
                backupBtn2.setText(mContext.getString(R.string.general_stopNow));
                backupBtn2.setBackgroundColor(getResources().getColor(R.color.accent));
                if (pendingFilesCount > 0) {
                    backup_info.setVisibility(View.GONE);
                    backup_state.setVisibility(View.VISIBLE);
                    discover_stats_bar.setProgress(0);
                    stopBackup.setVisibility(View.VISIBLE);
                }
                break;
            case UPLOAD_PROGRESS:
                BackupService.setServiceInitializing(false);
                if (fileName != null) {
                    discover_file_name.setText(fileName);
                }
                if (progressCount != null) {
                    whole_progress_count.setText(progressCount);
                } else {
                    whole_progress_count.setText("");
                }
                // A progress of -1 leaves the bar and stop button untouched and only updates the
                // file name and count.
                if (progress != -1) {
                    stopBackup.setVisibility(View.VISIBLE);
                    discover_stats_bar.setVisibility(View.VISIBLE);
                    discover_stats_bar.setProgress((int) progress);
                }
                break;

            case UPLOAD_FILE_UPDATED:
                BackupService.setServiceInitializing(false);
                if (fileName != null) {
                    discover_file_name.setText(fileName);
                }
                if (progressCount != null) {
                    whole_progress_count.setText(progressCount);
                } else {
                    whole_progress_count.setText("");
                }

                if (progress != -1) {
                    stopBackup.setVisibility(View.VISIBLE);
                    discover_stats_bar.setVisibility(View.VISIBLE);
                    discover_stats_bar.setProgress((int) progress);
                }
                break;
            case SERVICE_STOPPED:

                backup_state.setVisibility(View.GONE);
                backup_info.setVisibility(View.VISIBLE);
                backupBtn.setText(getString(R.string.general_backupNow));
                backupBtn.setBackgroundColor(getResources().getColor(R.color.category_Callogs));
                backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_icon, 0, 0, 0);
                backupBtn2.setText(getString(R.string.general_backupNow));
                backupBtn2.setBackgroundColor(getResources().getColor(R.color.accent));
                enableBackupButton();
                discover_stats_bar.setProgress(0);
                stopBackup.setVisibility(View.GONE);
                accountStatus();
                break;


            case BACKUP_FINISHED:
                BackupService.setServiceInitializing(false);
                backup_state.setVisibility(View.GONE);
                backup_info.setVisibility(View.VISIBLE);
                account_info.setText(getString(R.string.finalizing));
                disableBackupButton();
                backupBtn.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
                backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_icon, 0, 0, 0);
                BackupService.setServiceInitializing(false);
                discover_stats_bar.setProgress(0);
                stopBackup.setVisibility(View.GONE);
                break;
            case SCANNER_FINISHED:
                BackupService.setServiceInitializing(false);

                // The refreshed pending count is what UPLOAD_STARTED checks before showing the
                // progress bar. With zero pending files the backup state is not revealed.
                pendingFilesCount = oDataStorage.getUploadPendingFilesCount();
                break;
        }
    }

    /**
     * on Dashboard Status Update
     */
    @Override
    public void OnDashboardStatusUpdate() {
        viewsListener.showHideTabNoConnectionIcon();
    }
}
