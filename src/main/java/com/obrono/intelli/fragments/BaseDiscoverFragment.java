package com.obrono.intelli.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.InterstitialAds;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.adapters.DetailsViewRecyclerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryPagerAdapter;
import com.obrono.intelli.adapters.DiscoverGalleryRecyclerAdapter;
import com.obrono.intelli.adapters.SortDialogAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.DiscoverHeaderItemDecoration;
import com.obrono.intelli.customviews.ExpandableBottomTabBar;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DiscoverPagerAdapterListener;
import com.obrono.intelli.entities.ShareItemListener;
import com.obrono.intelli.entities.SortClickListener;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.PlayVedioLocallyInterfcae;
import com.obrono.intelli.managers.CalenderDiscoverManager;
import com.obrono.intelli.managers.DiscoverActionManager;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ChangeSmsApp;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelligentgallery.entities.ErrorViewObject;
import com.obrono.intelligentgallery.entities.LoadingViewObject;
import com.obrono.intelligentgallery.listeners.BaseGalleryViewListener;
import com.obrono.intelligentgallery.listeners.GalleryViewAnimationListener;
import com.obrono.intelligentgallery.views.GalleryView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.casty.Casty;

/**
 * Base fragment for the discover gallery screens.
 */
public abstract class BaseDiscoverFragment extends BaseFragment implements PlayVedioLocallyInterfcae,
        CalenderDiscoverManager.OnCalenderDiscoverDataListener, SwipeRefreshLayout.OnRefreshListener,
        SortClickListener, UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack, BaseGalleryViewListener, DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener, GalleryViewAnimationListener,
        DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface, BottomFiltersMenu.SelectedFilterListener {


    @BindView(R.id.scrollToTop)
    FloatingActionButton scrollToTopFloatingActionButton;
    protected MenuItem menuItemLayout;
    @BindView(R.id.pull_down_TextView)
    TextView pull_down_TextView;
    @BindView(R.id.restore_menu_action_TextView)
    TextView restore_menu_action_TextView;
    @BindView(R.id.account_info)
    TextView account_info;
    @BindView(R.id.discover_syncing_view)
    View discover_syncing_view;
    public MenuItem Searchitem;
    @BindView(R.id.no_permission_error)
    View no_permission_error;
    private TextView mVideo;
    private TextView mMusic;
    private TextView mPhotos;
    private TextView mDocuments;
    private TextView mAllDevices;
    private TextView mClearFilter;
    private ImageView accountIcon;
    @BindView(R.id.discover_file_name)
    TextView discover_file_name;
    /**
     * Receives the ids of items whose favorite status changed, one list per direction.
     */
    public static interface OnUpdateFavoriteStatusInActivityListener {
        void OnFavoriteItems(ArrayList<String> FavoriteItemsIds);

        void OnUnFavoriteItems(ArrayList<String> UnFavoriteItemsIds);
    }

    /**
     * IsCancelDeleting tells the receiver whether the given objects are being added to the pending
     * delete list or taken off it.
     */
    public static interface OnAddOrDeleteItemsToDeleteListInActivityListener {
        void OnAddOrDeleteItemsToDeleteListInActivity(ArrayList<G9DiscoverObject> DiscoverObjectList, boolean IsCancelDeleting);
    }

    /**
     * The text is applied after 500 ms on the looper of the calling thread, which must have one.
     * Calls made in sequence apply in order, so the last value stays.
     */
    public void setAccountInfo(final String info) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may be unbound by the time the delayed task runs, so a null field is
                // skipped.
                if (account_info != null) {
                    account_info.setText(info);
                }
            }
        }, 500);
    }

    public void setOnUpdateFavoriteStatusInActivityListener(OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener) {
        this.onUpdateFavoriteStatusInActivityListener = onUpdateFavoriteStatusInActivityListener;
    }

    public void setOnAddOrDeleteItemsToDeleteListInActivityListener(OnAddOrDeleteItemsToDeleteListInActivityListener onAddOrDeleteItemsToDeleteListInActivityListener) {
        this.onAddOrDeleteItemsToDeleteListInActivityListener = onAddOrDeleteItemsToDeleteListInActivityListener;
    }

    private DiscoverHeaderItemDecoration Header;
    @BindView(R.id.whole_progress_count)
    TextView whole_progress_count;
    @BindView(R.id.discover_stats_bar)
    ProgressBar discover_stats_bar;
    @BindView(R.id.layout_additional_header_view)
    ViewGroup layoutAdditionalHeaderView;
    @BindView(R.id.discover_stats_bar_indeterminate)
    ProgressBar discover_stats_bar_indeterminate;
    @BindView(R.id.backupBtn)
    MaterialButton backupBtn;
    @BindView(R.id.backupBtn2)
    MaterialButton backupBtn2;
    @BindView(R.id.backupBtn3)
    MaterialButton stopBackup;
    @BindView(R.id.backup_info)
    LinearLayout backup_info;
    @BindView(R.id.backup_state)
    LinearLayout backup_state;
    @BindView(R.id.tv_clear_filters)
    MaterialButton tvClearAllFilters;

    @BindView(R.id.newDataBanner)
    TextView tvNewData;
    @BindView(R.id.layout_new_data_found)
    View newDataBanner;
    @BindView(R.id.discover_main_pull_to_refresh)
    SwipeRefreshLayout mDiscoverPullToRefresh;
    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;
    private int isEmptyViewVisible = 0;
    @BindView(R.id.rl_general_error_layout)
    View mErrorview;
    @BindView(R.id.tv_general_ErrMessage)
    TextView tv_general_ErrMessage;
    @BindView(R.id.discover_load_data_progress)
    ProgressBar discoverLoadDataProgress;
    @BindView(R.id.btn_general_Err_retry)
    Button btn_general_Err_retry;
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;

    DetailsViewRecyclerAdapter mDetailsViewAdapter;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    DiscoverGalleryPagerAdapter mPagerAdapter;
    RecyclerView mDetailsRecycler;
    View mDetailsRootView;

    ExpandableBottomTabBar mBottomBar;
    protected MaterialSearchView searchView;

    private GridLayoutManager mGridManager;
    private LinearLayoutManager mListManager;

    RecyclerView mSortRecycler;
    Dialog mSortDialog;
    protected SortDialogAdapter mSortAdapter;

    AppBarLayout mAppBar;
    FrameLayout frameLayout;
    private ViewPager viewPager;
    View viewPagerRootView;
    private View view;
    View imgRequestDescriptions;
    View mDocumentButton;
    FullScreenDialogFragment fullScreenDialogFragment;

    UIBroadcastReceiver mUIBroadcastReceiver;
    DiscoverDataManager mDiscoverListingManager;
    private CalenderDiscoverManager mCalenderDiscoverDateManeger;
    ShareItemListener mShareListener;
    DataStorage oDataStorage;
    /**
     * One InterstitialAds instance per fragment, created when the fragment is constructed.
     */
    InterstitialAds ads = new InterstitialAds();

    private Snackbar snackbar;
    private int width;

    private Filter oldSelectedFilter;
    private DiscoverDataManager.ClearFilterStatus filterStatus;

    /**
     * The host activity supplies these views and callbacks; onAttach enforces that it implements
     * this interface.
     */
    public interface RetrievingViewsListener {
        View getDetailsView();

        View getViewPagerContainer();

        CoordinatorLayout getRootCoordinatorLayout();

        BaseFragment getCurrentFragment();

        AppBarLayout getAppBarLayout();

        boolean shouldUpdateTab();

        void fillDeletedFilesList(ArrayList<String> deletedFilesList);

        ArrayList<String> getDeletedFilesList();

        DiscoverActionMode getDiscoverActionMode();

        void setSearchSuggestions(String[] strings);

        void closeSearchIfOpened();

        void updateFilesAfterDelete(boolean userChoseToDelete);

        void switchDiscoverAVIndicator(boolean onlyScanning);

        void showHideTabNoConnectionIcon();

        void searchClicked();

        void openMediaPlayer(G9DiscoverObject currentlyPlayingVideo);


        BottomFiltersMenu getBottomFiltersMenu();

        void setToolbarHomeAsBack(boolean isBackButton);

        Casty getCasty();
    }

    protected RetrievingViewsListener viewsListener;

    private final String IS_VIDEO_PLAYING = "is_video_playing";

    private DiscoverActionMode.ActionModeControlsListener actionModeControlsListener;
    protected DiscoverActionManager mDiscoverActionManager;
    private boolean wasAppBarExpanded = true;
    Toolbar mPagerToolbar;
    View mPagerBackButton;
    /**
     * Listing starts sorted by date modified, ascending, until another sort type is chosen.
     */
    protected Enumeration.SortType mCurrentSortType = Enumeration.SortType.DateModifiedAscending;
    View mPlayButton;
    ProgressDialog mShareProgressDialog = null;

    private boolean isLoadingData = false;
    private PopupWindow popupWindow;
    protected OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener;
    protected OnAddOrDeleteItemsToDeleteListInActivityListener onAddOrDeleteItemsToDeleteListInActivityListener;
    View mComponentsViewContainer;

    boolean shouldClearSearchOnBack = false;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it.
     */
    final Handler mHandler = new Handler();

    private boolean shouldLoadData = false;
    private int mPreviousListSize = 0;
    private boolean isExportedTypesDialogShowing = false;
    private boolean isTransitionTempVisible = false;

    protected List<G9DiscoverObject> pendingDeleteItems = null;
    private Long currentCastedId = -1L;
    private HashMap<Long, Boolean> deleteStatues;
    long pendingFilesCount;

    protected DBManager dbManager;
    protected IntelliShowCaseSequense sequence;

    protected MenuItem mMenuSortItem;
    protected MenuItem mMenuDownloadItem;
    protected View mDownloadOption = null;
    protected Casty casty;
    private boolean stayInDeleteLoop = true;
    private boolean isDeleting = false;
    private boolean isRefreshMode = false;
    private boolean isRefreshEnabled = true;
    public boolean isFromDetails = false;
    public boolean isFilterSelected = false;
    public long selectedDateFrom = 0;
    public boolean isFromDevices = false;
    public boolean handledBackListing = false;
    public boolean isFullRefresh = false;

    private int lastUploadedFilesCount;

    /**
     * The progress dialog opened on connect is removed both when streaming starts and when the
     * session is suspended, so it does not outlive either event.
     */
    Casty.OnStreamChangeListener onStreamChangeListener = new Casty.OnStreamChangeListener() {
        @Override
        public void onConnectToStream() {
            vShowProgressDialog(getString(R.string.general_please_wait), false);
        }

        @Override
        public void onStartStreaming() {
            vRemoveProgressDialog();
        }

        @Override
        public void onSessionSuspended(int reason) {
            vRemoveProgressDialog();
            // Only reason code 2 also shows the connection error dialog; other reasons only
            // dismiss the progress dialog.
            if (reason == 2) {
                ShowDialog(getString(R.string.general_GeneralError),
                        getString(R.string.Unable_Connect_Chromecast),
                        getString(R.string.general_OK));
            }
        }
    };

    /**
     * Rows that are not plain media items (loading, error, header and the three card view types)
     * span the full grid width; every other row takes a single span.
     */
    GridLayoutManager.SpanSizeLookup spanLockup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            if (mGalleryView.getRecyclerAdapter().getDataSet().size() > 0) {
                // Loading, error, header and card rows take the whole row
                if (!(mGalleryView.getRecyclerAdapter().getItem(position) instanceof LoadingViewObject)
                        && !(mGalleryView.getRecyclerAdapter().getItem(position) instanceof ErrorViewObject)
                        && !(mGalleryView.getRecyclerAdapter().getItem(position) instanceof G9DiscoverHeaderObject)
                        && mGalleryView.getRecyclerAdapter().getItemViewType(position) != mGridAdapter.exclusiveLimitedTimeOffer
                        && mGalleryView.getRecyclerAdapter().getItemViewType(position) != mGridAdapter.polarbackupCard
                        && mGalleryView.getRecyclerAdapter().getItemViewType(position) != mGridAdapter.seedersCard) {
                    return 1;
                }
                // This cast holds only while the recycler uses a GridLayoutManager; under any
                // other layout manager it throws ClassCastException.
                return ((GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).getSpanCount();
            }
            // With an empty data set no item is looked up, so positions asked for before data
            // arrives get one span.
            return 1;
        }
    };

    public BaseDiscoverFragment() {
    }


    /**
     * The host activity must implement both ActionModeControlsListener and
     * RetrievingViewsListener; otherwise attaching fails with IllegalStateException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            actionModeControlsListener = (DiscoverActionMode.ActionModeControlsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement ActionModeControlsListener");
        }
        try {
            viewsListener = (RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement RetrievingViewsListener");
        }
    }

    /**
     * Relies on onAttach having already set viewsListener, because getCasty() is called on it
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the managers, adapters and handler
        // threads created below are built once, not per rotation.
        setRetainInstance(true);

        oDataStorage = new DataStorage(mContext);
        mDiscoverActionManager = new DiscoverActionManager((BaseFragmentActivity) getActivity());

        mCalenderDiscoverDateManeger = new CalenderDiscoverManager(getActivity(), this);
        // The host activity may have no Casty; the stream listener is attached only when it does.
        casty = viewsListener.getCasty();
        if (casty != null)
            casty.setOnStreamChangeListener(onStreamChangeListener);
        mGridAdapter = new DiscoverGalleryRecyclerAdapter(mContext, this);
        mPagerAdapter = new DiscoverGalleryPagerAdapter(mContext, this);
        mPagerAdapter.setPlayVedioLocallyInterfcae(this);
        mDiscoverListingManager = new DiscoverDataManager(mContext, this);
        mSortAdapter = new SortDialogAdapter(this, mContext);
        shouldLoadData = true;
        deleteStatues = new HashMap<>();
        sequence = new IntelliShowCaseSequense(getActivity());
        dbManager = DBManager.getInstance(mContext);

        // Both adapters start their handler threads here, once per retained instance, right after
        // the adapters are created.
        mGridAdapter.startHandlerThread();
        mPagerAdapter.startHandlerThread();
        Header = new DiscoverHeaderItemDecoration(this);
        // Baseline count of uploaded media, read once when the fragment is created.
        lastUploadedFilesCount = dbManager.getUploadedMediaCount();
    }

    /**
     * A null ad only logs; a non-null ad is shown on the current activity.
     */
    public void showAd_BACKUP(final InterstitialAd mInterstitialAd) {
        Log.d("in show backup", "in try");
        if (mInterstitialAd != null) {
            Log.d("ad != null", "in try");
            mInterstitialAd.show(getActivity());
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * The button toggles on service state: while the backup service runs it stops it and
     * re-enables the button; otherwise it starts a backup.
     */
    private void handleBackupBtnClick() {
        if (BackupService.isServiceRunning()) {
            enableBackupButton();
            BackupControlUtil.stopBackupService(mContext, getClass());

        } else {
            // On a mobile connection with Wi-Fi-only uploads set, the backup starts only after the
            // user confirms the warning dialog.
            if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile && BackupControlUtil.uploadOnWifiOnly(mContext)) {
                onDialogListener dialogListener = new onDialogListener() {

                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                        super.onPositiveClickListener(dialogFragment);
                        dialogFragment.dismiss();
                        // The startup mode is set before the service starts, the same order as the
                        // direct start path below.
                        BackupControlUtil.setBackupStartupMode(mContext, true);
                        BackupControlUtil.startBackupService(mContext, false, getClass());

                    }

                    // Cancel and neutral only dismiss the dialog; the backup is not started.
                    @Override
                    public void onNegativeClickListener(DialogFragment dialogFragment) {
                        super.onNegativeClickListener(dialogFragment);
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onNeutralClickListener(DialogFragment dialogFragment) {
                        super.onNeutralClickListener(dialogFragment);
                        dialogFragment.dismiss();
                    }
                };
                ShowDialog(getString(R.string.warning_3g_detected_title), getString(R.string.warning_uploading_on_mobile),
                        getString(R.string.continue_anyway), getString(R.string.general_Cancel), dialogListener);


            } else {
                // The button is disabled before the service starts and is enabled again by the
                // stop branch above.
                BackupControlUtil.setBackupStartupMode(mContext, true);
                disableBackupButton();
                BackupControlUtil.startBackupService(mContext, false, getClass());
            }
        }
    }

    /**
     * Bound views are null outside the bound view lifetime, so both toggles do nothing then.
     */
    public void enableBackupButton() {
        if (backupBtn2 != null) {
            backupBtn2.setEnabled(true);
            backupBtn2.setAlpha((float) 1.0);
        }
    }

    public void disableBackupButton() {
        if (backupBtn2 != null) {
            backupBtn2.setEnabled(false);
            // Alpha 0.45 dims the disabled button; enableBackupButton restores it to 1.0.
            backupBtn2.setAlpha((float) 0.45);
        }
    }


    /**
     * The stored state is reset to the initial wizard with backup deactivated, and the dashboard
     * is flagged for refresh, all before the wizard activity is launched.
     */
    private void handleActivateButtonClick() {
        SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, false);
        startActivity(new Intent(mContext, InitialWizardActivity.class));

    }
}
