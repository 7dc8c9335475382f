/*
 * Shows a gallery of backed-up files with backup controls above it. Listing requests go to
 * DiscoverDataManager, or to CalenderDiscoverManager while selectedDateFrom is non-zero, and their
 * start, success and failure callbacks drive a GalleryView that pairs a grid or list RecyclerView
 * with a full-screen ViewPager. onAttach requires the host to implement RetrievingViewsListener
 * and DiscoverActionMode.ActionModeControlsListener, and many handlers also cast it to
 * DashboardActivity. Item actions go through DiscoverActionManager; deletes leave the lists at
 * once and reach the server after a ten-second undo wait on a worker thread. Backup and restore
 * broadcasts update the backup panel.
 */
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import butterknife.ButterKnife;
import com.alexvasilkov.android.commons.utils.Views;
import com.obrono.intelli.activities.RestoreActivity;
import com.obrono.intelli.customviews.BottomMenu.MyFilterFactory;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.FadeInAnimator;
import com.obrono.intelli.utility.AppResUtil;
import android.util.DisplayMetrics;
import android.view.Gravity;
import com.obrono.intelli.activities.AllDevicesActivity;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.customviews.spinner_data_picker.DatePicker;
import com.obrono.intelli.customviews.spinner_data_picker.DatePickerDialog;
import com.obrono.intelli.customviews.spinner_data_picker.SpinnerDatePickerDialogBuilder;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obrono.intelli.activities.NewStoreActivity;
import com.obrono.intelli.customviews.CustomClickableSpan;
import com.obrono.intelli.entities.DownloadJob;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelligentgallery.adapters.RecyclePagerAdapter;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import android.app.NotificationManager;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelligentgallery.entities.Enumeration.LayoutType;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import com.obrono.intelli.activities.DynamicOfferActivity;
import com.obrono.intelli.entities.DailyGiftManagerListener;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.managers.DailyGiftManager;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import java.util.concurrent.atomic.AtomicBoolean;
import com.obrono.intelli.entities.DetailsItemModel;
import com.obrono.intelli.entities.DownloadItemListener;
import com.obrono.intelli.entities.OpenFileListener;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import androidx.appcompat.view.ActionMode;
import com.obrono.intelli.base.RequestServerHandler;
import com.obrono.intelli.entities.ActionModeCallBack;
import com.obrono.intelli.managers.DeleteFilesManager;
import com.obrono.intelli.zoolz_inteli_apis.DeleteFolders_API;
import android.app.ActivityOptions;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;
import com.obrono.intelli.activities.ImageDescriptionActivity;
import com.obrono.intelli.customviews.CustomSmallProcessingView;
import android.app.Activity;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import com.obrono.intelli.customviews.BottomMenu.MachineFilter;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.caseview.MaterialShowcaseView;
import com.obrono.intelli.customviews.BottomMenu.EmojiFilter;
import com.obrono.intelli.customviews.BottomMenu.FacesFilter;
import com.obrono.intelli.customviews.BottomMenu.MachineGroupFilter;
import com.obrono.intelli.customviews.BottomMenu.MainFilter;
import com.obrono.intelli.customviews.BottomMenu.MediaTypeFilter;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverDownloadObject;
import com.obrono.intelli.entities.DiscoverObjects.TranscodedFlag;
import com.obrono.intelli.entities.SortItem;
import com.obrono.intelli.zoolz_inteli_apis.GetDownloadLinks_API;
import com.myapp.base.server_requests.RequestManager;
import java.util.concurrent.atomic.AtomicReference;
import pl.droidsonroids.casty.MediaData;

/**
 * Base fragment for the discover gallery screens.
 */
public abstract class BaseDiscoverFragment extends BaseFragment implements PlayVedioLocallyInterfcae,
        CalenderDiscoverManager.OnCalenderDiscoverDataListener, SwipeRefreshLayout.OnRefreshListener,
        SortClickListener, UIBroadcastReceiverStatus, ChangeSmsApp.ChangeSmsAppCallBack, BaseGalleryViewListener, DiscoverPagerAdapterListener, DiscoverDataManager.OnDiscoverDataListener, View.OnClickListener, GalleryViewAnimationListener,
        DiscoverGalleryRecyclerAdapter.AfterOnBindViewListener, DiscoverHeaderItemDecoration.StickyHeaderInterface, BottomFiltersMenu.SelectedFilterListener {


    /**
     * Button that returns the list to the top. The scroll listener in onCreateView shows it while
     * the first visible position is past 4 and the user scrolls upward, and hides it otherwise.
     */
    @BindView(R.id.scrollToTop)
    FloatingActionButton scrollToTopFloatingActionButton;
    /**
     * Grid/list switch item from the options menu. It is null until onCreateOptionsMenu runs, so
     * onListingSuccess checks it before hiding it for listings that force list view.
     */
    protected MenuItem menuItemLayout;
    /**
     * Hint text in the empty view. onCreateView appends a tappable restore-menu link to it, and
     * showEmptyView hides it when the browsed device connected recently.
     */
    @BindView(R.id.pull_down_TextView)
    TextView pull_down_TextView;
    @BindView(R.id.restore_menu_action_TextView)
    TextView restore_menu_action_TextView;
    /**
     * Status line of the backup panel. accountStatus, setAccountInfo, setCurrentStatus and the
     * backup status handlers write it: last backup time, initializing, finalizing and storage
     * warnings.
     */
    @BindView(R.id.account_info)
    TextView account_info;
    /**
     * Shown while a listing that resets the gallery runs. The matching success or failure callback
     * hides it again.
     */
    @BindView(R.id.discover_syncing_view)
    View discover_syncing_view;
    /**
     * Search action item looked up in onCreateOptionsMenu. A click on its image-button action view
     * is sent back through onOptionsItemSelected, so both entry points open the search view the
     * same way.
     */
    public MenuItem Searchitem;
    /**
     * Shown by requestData in place of a load when the user is backup-only.
     */
    @BindView(R.id.no_permission_error)
    View no_permission_error;
    /**
     * Entries of the filter popup built in setFilterPopupMenu. A click selects the tapped entry
     * and deselects the other five; resetFilterIcon deselects them all.
     */
    private TextView mVideo;
    private TextView mMusic;
    private TextView mPhotos;
    private TextView mDocuments;
    private TextView mAllDevices;
    private TextView mClearFilter;
    /**
     * Icon beside account_info. accountStatus shows an alert or info image for expired or nearly
     * full accounts and makes it invisible in the default state.
     */
    private ImageView accountIcon;
    /**
     * Name of the file being uploaded, taken from UPLOAD_PROGRESS and UPLOAD_FILE_UPDATED
     * broadcasts.
     */
    @BindView(R.id.discover_file_name)
    TextView discover_file_name;
    /**
     * Callback for favorite changes that carries lists of item ids. It is registered through
     * setOnUpdateFavoriteStatusInActivityListener.
     */
    public static interface OnUpdateFavoriteStatusInActivityListener {
        void OnFavoriteItems(ArrayList<String> FavoriteItemsIds);

        void OnUnFavoriteItems(ArrayList<String> UnFavoriteItemsIds);
    }

    /**
     * Tells the activity about items removed by deleteMultipleItems. It is called with true as the
     * items leave the lists, and again with false when the undo snackbar puts them back.
     */
    public static interface OnAddOrDeleteItemsToDeleteListInActivityListener {
        void OnAddOrDeleteItemsToDeleteListInActivity(ArrayList<G9DiscoverObject> DiscoverObjectList, boolean IsCancelDeleting);
    }

    /**
     * Updates the status line half a second later. The Handler is bound to the calling thread's
     * Looper, so the text is written on that thread, and the null check skips the write while the
     * view field is unbound.
     */
    public void setAccountInfo(final String info) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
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

    /**
     * Sticky header decoration. The success callbacks remove it and then add it back just when a
     * sorted result starts with a header object, so repeated results do not attach it twice.
     */
    private DiscoverHeaderItemDecoration Header;
    /**
     * Overall progress count text from the backup broadcasts. It is set to empty when a broadcast
     * carries none.
     */
    @BindView(R.id.whole_progress_count)
    TextView whole_progress_count;
    /**
     * Determinate upload progress. It is reset to 0 when the backup stops or finishes.
     */
    @BindView(R.id.discover_stats_bar)
    ProgressBar discover_stats_bar;
    /**
     * Container for the optional view returned by getAdditionalHeaderContentView.
     */
    @BindView(R.id.layout_additional_header_view)
    ViewGroup layoutAdditionalHeaderView;
    /**
     * Spinner shown while a backup is starting. showIndeterminateProgressBar and
     * hideIndeterminateProgressBar toggle it after 500 ms and disable or enable backupBtn2 along
     * with it.
     */
    @BindView(R.id.discover_stats_bar_indeterminate)
    ProgressBar discover_stats_bar_indeterminate;
    /**
     * Backup button inside the empty view. showEmptyView wires its click, and initBackupButton and
     * handleBackupStatus change its label, color and icon with the service state.
     */
    @BindView(R.id.backupBtn)
    MaterialButton backupBtn;
    /**
     * Main button of the backup panel. accountStatus rebinds its action for the account state
     * (renew, upgrade or back up now), and enableBackupButton / disableBackupButton change its
     * enabled flag and opacity.
     */
    @BindView(R.id.backupBtn2)
    MaterialButton backupBtn2;
    /**
     * Stop button shown while an upload is in progress. Its click is set in the default branch of
     * accountStatus.
     */
    @BindView(R.id.backupBtn3)
    MaterialButton stopBackup;
    /**
     * backup_info holds the status line and button while idle, and backup_state holds the progress
     * views while uploading. The handlers make one VISIBLE and the other GONE.
     */
    @BindView(R.id.backup_info)
    LinearLayout backup_info;
    @BindView(R.id.backup_state)
    LinearLayout backup_state;
    /**
     * Empty-view button. Its click in onClick does what filterStatus says: clear the search, clear
     * filters, go back or open services.
     */
    @BindView(R.id.tv_clear_filters)
    MaterialButton tvClearAllFilters;

    /**
     * Banner text and container used by addShowNewData to hold a result set back until the user
     * taps. This keeps the list from jumping while the user is scrolled down.
     */
    @BindView(R.id.newDataBanner)
    TextView tvNewData;
    @BindView(R.id.layout_new_data_found)
    View newDataBanner;
    /**
     * Pull-to-refresh layout. The listing callbacks disable it while a load runs and enable it
     * again on success or failure.
     */
    @BindView(R.id.discover_main_pull_to_refresh)
    SwipeRefreshLayout mDiscoverPullToRefresh;
    /**
     * Empty-state layout. Its visibility is mirrored in isEmptyViewVisible so that a recreated
     * view can get it back.
     */
    @BindView(R.id.replacedevice_empty_layout)
    View mEmptyView;
    /**
     * Visibility value last chosen for mEmptyView, kept so onResume and OnUpdateView can apply it
     * again to a recreated view. The initial 0 equals View.VISIBLE.
     */
    private int isEmptyViewVisible = 0;
    /**
     * Full-screen error layout. It is shown when a listing fails and the grid has no items; its
     * retry button is wired in onViewCreated.
     */
    @BindView(R.id.rl_general_error_layout)
    View mErrorview;
    @BindView(R.id.tv_general_ErrMessage)
    TextView tv_general_ErrMessage;
    /**
     * Top progress bar. requestData shows it, and it is hidden when a listing finishes (except for
     * useSkip successes) or fails.
     */
    @BindView(R.id.discover_load_data_progress)
    ProgressBar discoverLoadDataProgress;
    @BindView(R.id.btn_general_Err_retry)
    Button btn_general_Err_retry;
    /**
     * Gallery widget that holds the grid RecyclerView, the full-screen ViewPager and the animator
     * between them. Data changes in this class go through it or its two adapters.
     */
    @BindView(R.id.discover_gallery_view)
    public GalleryView mGalleryView;

    /**
     * Adapters built once in onCreate and kept by the retained instance. The grid adapter holds
     * header rows and items, the pager adapter holds the items shown full screen, and
     * getPagerPositionForId / getIdForPagerPosition translate between their positions.
     */
    DetailsViewRecyclerAdapter mDetailsViewAdapter;
    DiscoverGalleryRecyclerAdapter mGridAdapter;
    DiscoverGalleryPagerAdapter mPagerAdapter;
    RecyclerView mDetailsRecycler;
    View mDetailsRootView;

    /**
     * Action bar under the full-screen pager. onItemInPagerSelected shows or hides its buttons by
     * file type, and initBottomBar routes its taps.
     */
    ExpandableBottomTabBar mBottomBar;
    protected MaterialSearchView searchView;

    /**
     * Two layout managers, created with each view and reused. getNewLayoutMNanager returns one of
     * them for the LayoutType held by the listing manager, and mGridManager carries spanLockup.
     */
    private GridLayoutManager mGridManager;
    private LinearLayoutManager mListManager;

    /**
     * Sort list inside the sort dialog. showSortDialog or intializeSortRecycler sets it, and
     * onSortItemClick reads adapter positions from it.
     */
    RecyclerView mSortRecycler;
    Dialog mSortDialog;
    protected SortDialogAdapter mSortAdapter;

    AppBarLayout mAppBar;
    /**
     * Container for an ad placeholder. It is made visible for half a second after a backup or a
     * single download starts, and hidden just before the interstitial ad is shown.
     */
    FrameLayout frameLayout;
    private ViewPager viewPager;
    /**
     * Pager container from the activity, holding the pager, its toolbar, bottom bar and play/open
     * buttons. It is also the anchor for snackbars from deletes and failed loads.
     */
    View viewPagerRootView;
    /**
     * Root of the filter popup. showMenu measures it to place the popup above its anchor.
     */
    private View view;
    View imgRequestDescriptions;
    View mDocumentButton;
    /**
     * Full-screen sort dialog. handleSortClick creates it, and hideSortDialog dismisses it after a
     * sort choice.
     */
    FullScreenDialogFragment fullScreenDialogFragment;

    /**
     * Shared broadcast receiver. It is obtained in onStart and started with this fragment in
     * onResume, after which the backup and restore callbacks below arrive.
     */
    UIBroadcastReceiver mUIBroadcastReceiver;
    /**
     * Listing source while no calendar date is chosen. Results come back through onListingStart,
     * onListingSuccess and onListingFailed.
     */
    DiscoverDataManager mDiscoverListingManager;
    /**
     * Listing source while selectedDateFrom is non-zero. Ascending requests page downward, and
     * descending requests fill the top of the list through the upper loader.
     */
    private CalenderDiscoverManager mCalenderDiscoverDateManeger;
    /**
     * Share progress and result listener. initListeners builds it, and it is passed to the share
     * calls in this class.
     */
    ShareItemListener mShareListener;
    DataStorage oDataStorage;
    /**
     * Interstitial ad holder. getAd is read half a second after a backup or single download starts
     * and is handed to showAd_BACKUP.
     */
    InterstitialAds ads = new InterstitialAds();

    /**
     * Last undo snackbar shown by deleteMultipleItems.
     */
    private Snackbar snackbar;
    /**
     * Screen width in pixels, read in setFilterPopupMenu. The popup is half of it, and showMenu
     * uses it for the horizontal offset.
     */
    private int width;

    private Filter oldSelectedFilter;
    /**
     * Action chosen by showEmptyView for tvClearAllFilters. It is null until showEmptyView first
     * runs.
     */
    private DiscoverDataManager.ClearFilterStatus filterStatus;

    /**
     * Contract the host activity must meet, checked in onAttach. It supplies views that live
     * outside this fragment's layout (details panel, pager container, app bar, filter menu), the
     * shared action mode, the Casty instance, and toolbar and tab updates.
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

    /**
     * Host activity as RetrievingViewsListener, set in onAttach before onCreate runs.
     */
    protected RetrievingViewsListener viewsListener;

    private final String IS_VIDEO_PLAYING = "is_video_playing";

    /**
     * Host activity as action-mode controller, set in onAttach. It is used to finish or restart
     * the action mode on refresh and on view updates.
     */
    private DiscoverActionMode.ActionModeControlsListener actionModeControlsListener;
    /**
     * Runs share, download, print, rotate, open and delete for items. It is created in onCreate
     * with the host activity.
     */
    protected DiscoverActionManager mDiscoverActionManager;
    private boolean wasAppBarExpanded = true;
    /**
     * Toolbar over the full-screen pager. Its menu items and the bottom bar lead to the same
     * actions.
     */
    Toolbar mPagerToolbar;
    View mPagerBackButton;
    /**
     * Sort order handed to the listing manager when the view is created.
     */
    protected Enumeration.SortType mCurrentSortType = Enumeration.SortType.DateModifiedAscending;
    View mPlayButton;
    /**
     * Share progress dialog. onShareStarted creates it when null and destroyShareDialog clears it,
     * so one dialog serves one share.
     */
    ProgressDialog mShareProgressDialog = null;

    /**
     * True while a new listing load runs. requestData drops paging requests (startNewLoad false)
     * while it is set, and the success and failure callbacks clear it.
     */
    private boolean isLoadingData = false;
    /**
     * Filter popup created in setFilterPopupMenu and shown by showMenu. The entry click handlers
     * dismiss it.
     */
    private PopupWindow popupWindow;
    protected OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener;
    protected OnAddOrDeleteItemsToDeleteListInActivityListener onAddOrDeleteItemsToDeleteListInActivityListener;
    /**
     * Container of the full-view components inside the pager root.
     */
    View mComponentsViewContainer;

    /**
     * Set after a voice search or a bottom-menu filter. The next back press then clears search and
     * filters and reloads FileTypeFlags.All instead of navigating.
     */
    boolean shouldClearSearchOnBack = false;

    /**
     * Handler created with the fragment. The delete worker and the listing callbacks post UI work
     * to it.
     */
    final Handler mHandler = new Handler();

    /**
     * Set in onCreate and cleared by the first onCreateView, so a retained instance whose view is
     * recreated does not load its data again.
     */
    private boolean shouldLoadData = false;
    private int mPreviousListSize = 0;
    /**
     * Set while the exported-type dialog is open, so a second tap on the same grid item does not
     * open another one. The dialog's OK clears it.
     */
    private boolean isExportedTypesDialogShowing = false;
    /**
     * Set while a placeholder image stands in for the pager image during the transition to the
     * descriptions screen. onResume swaps the real image back.
     */
    private boolean isTransitionTempVisible = false;

    /**
     * Items to drop from the galleries when the pager closes. onViewPagerClosed removes them and
     * sets this back to null.
     */
    protected List<G9DiscoverObject> pendingDeleteItems = null;
    /**
     * File id of the photo last sent to the cast device. It starts at -1 so the first photo is
     * sent, and later pager scrolls on the same photo do not resend it.
     */
    private Long currentCastedId = -1L;
    /**
     * Pending deletes keyed by their start time in milliseconds. True means the delete should
     * still be sent; the undo action sets false so the worker skips the server call.
     */
    private HashMap<Long, Boolean> deleteStatues;
    /**
     * Number of files waiting for upload, refreshed on SCANNER_FINISHED. When it is above zero, a
     * starting upload switches the panel to the progress view.
     */
    long pendingFilesCount;

    /**
     * Local database singleton, used for the uploaded-media count, the discover cache and
     * favorites.
     */
    protected DBManager dbManager;
    /**
     * Showcase sequence. onBackPressed dismisses its showcases before anything else.
     */
    protected IntelliShowCaseSequense sequence;

    /**
     * Sort item. After a listing it is hidden when the navigation stack is empty and shown
     * otherwise; it is null-checked before use.
     */
    protected MenuItem mMenuSortItem;
    /**
     * Download item of the action mode. showActionMode captures it when downloads are allowed for
     * the selection.
     */
    protected MenuItem mMenuDownloadItem;
    /**
     * Download button of the pager bottom bar, looked up in onItemInPagerSelected.
     */
    protected View mDownloadOption = null;
    /**
     * Cast helper from the activity; it may be null. Casting paths check it and fall back to local
     * playback.
     */
    protected Casty casty;
    /**
     * Keeps the delete worker waiting out the undo period. handleRefresh and onDestroyView set it
     * to false so the wait ends early.
     */
    private boolean stayInDeleteLoop = true;
    /**
     * True from the removal of deleted items until the server or undo outcome is handled.
     * handleRefresh postpones its reload while it is set.
     */
    private boolean isDeleting = false;
    /**
     * Records a refresh requested during a delete. The delete outcome handlers clear it and run
     * the reload.
     */
    private boolean isRefreshMode = false;
    /**
     * False while a listing is loading. The refresh menu action is ignored while it is false.
     */
    private boolean isRefreshEnabled = true;
    /**
     * Set when the details panel is opened from the pager bottom bar.
     */
    public boolean isFromDetails = false;
    /**
     * Whether a type or device filter is applied. The grid adapter receives it on successful
     * listings, and back handling and pager closing use it to decide whether to show the calendar
     * button.
     */
    public boolean isFilterSelected = false;
    /**
     * Time in milliseconds of the date picked in the calendar dialog. 0 means no calendar filter;
     * a non-zero value sends listing requests to the calendar manager.
     */
    public long selectedDateFrom = 0;
    /**
     * Set when a device was picked in the devices screen. It keeps the calendar button hidden
     * while that device is browsed.
     */
    public boolean isFromDevices = false;
    public boolean handledBackListing = false;
    /**
     * Mirrors the reset flag of the latest discover listing. It is cleared once that data is
     * loaded or the load fails; while it is true, onDescCalenderListingSuccess drops one response.
     */
    public boolean isFullRefresh = false;

    /**
     * Uploaded-media count when last checked. OnUpdateView reloads when the database count differs
     * from it.
     */
    private int lastUploadedFilesCount;

    /**
     * Cast session callbacks. A wait dialog shows while connecting and is removed when streaming
     * starts or the session is suspended; suspension reason 2 also shows a connection error
     * dialog.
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
            if (reason == 2) {
                ShowDialog(getString(R.string.general_GeneralError),
                        getString(R.string.Unable_Connect_Chromecast),
                        getString(R.string.general_OK));
            }
        }
    };

    /**
     * Gives the grid span for a position: 1 column for an ordinary item, the full span count
     * otherwise. Example with a phone's 3 columns: a header at 0 returns 3 and the photo at 1
     * returns 1. An empty data set returns 1.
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
                return ((GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).getSpanCount();
            }
            return 1;
        }
    };

    /**
     * Public no-argument constructor the framework needs to re-create the fragment.
     */
    public BaseDiscoverFragment() {
    }


    /**
     * Resolves both activity contracts once. A host lacking one fails here with an
     * IllegalStateException naming the activity, rather than with a ClassCastException later.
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
     * Builds the managers, adapters and handler threads once per instance. setRetainInstance(true)
     * keeps this object across configuration changes, so they are not rebuilt with the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        oDataStorage = new DataStorage(mContext);
        mDiscoverActionManager = new DiscoverActionManager((BaseFragmentActivity) getActivity());

        mCalenderDiscoverDateManeger = new CalenderDiscoverManager(getActivity(), this);
        // viewsListener was set in onAttach, which runs before onCreate, so the Casty instance can
        // be read here. A null instance leaves casting off.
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

        // Adapter worker threads started here are stopped in onDestroy.
        mGridAdapter.startHandlerThread();
        mPagerAdapter.startHandlerThread();
        Header = new DiscoverHeaderItemDecoration(this);
        // Baseline for the reload check in OnUpdateView.
        lastUploadedFilesCount = dbManager.getUploadedMediaCount();
    }

    /**
     * Shows the given interstitial if one was loaded; a null ad is just logged.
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
     * Starts or stops the backup service. A running service is stopped and the panel button
     * re-enabled. Otherwise, on a mobile connection with upload-on-wifi-only set, a dialog asks
     * first and its positive button starts the service. Without that setting the service starts at
     * once, and the button stays disabled until a status update re-enables it.
     */
    private void handleBackupBtnClick() {
        if (BackupService.isServiceRunning()) {
            enableBackupButton();
            BackupControlUtil.stopBackupService(mContext, getClass());

        } else {
            if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile && BackupControlUtil.uploadOnWifiOnly(mContext)) {
                onDialogListener dialogListener = new onDialogListener() {

                    @Override
                    public void onPositiveClickListener(DialogFragment dialogFragment) {
                        super.onPositiveClickListener(dialogFragment);
                        dialogFragment.dismiss();
                        BackupControlUtil.setBackupStartupMode(mContext, true);
                        BackupControlUtil.startBackupService(mContext, false, getClass());

                    }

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
                BackupControlUtil.setBackupStartupMode(mContext, true);
                disableBackupButton();
                BackupControlUtil.startBackupService(mContext, false, getClass());
            }
        }
    }

    /**
     * Reverses disableBackupButton. The null checks cover calls made before the views are bound.
     */
    public void enableBackupButton() {
        if (backupBtn2 != null) {
            backupBtn2.setEnabled(true);
            backupBtn2.setAlpha((float) 1.0);
        }
    }

    /**
     * Disables the panel button and dims it to 45% opacity.
     */
    public void disableBackupButton() {
        if (backupBtn2 != null) {
            backupBtn2.setEnabled(false);
            backupBtn2.setAlpha((float) 0.45);
        }
    }


    /**
     * Sets the registration status back to the initial wizard with device backup off, flags the
     * dashboard for refresh, and opens the wizard.
     */
    private void handleActivateButtonClick() {
        SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, false);
        startActivity(new Intent(mContext, InitialWizardActivity.class));

    }

    /**
     * Inflates and binds the layout, then wires the gallery to its adapters and layout managers,
     * the pager views that live in the activity, the pager toolbar menu and the bottom filter
     * menu. On the first view of this instance it also starts the initial load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);

        // Binding must come first, since the fields below are read right after.
        ButterKnife.bind(this, rootView);
        frameLayout = rootView.findViewById(R.id.Layout_ad);

        restore_menu_action_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RestoreActivity.class);
                startActivity(intent);
            }
        });
        // The grid adapter needs the gallery view before the gallery is initialized with it.
        mGridAdapter.setGalleryView(mGalleryView);
        mGridManager = new GridLayoutManager(mContext, getSpanCount());
        mListManager = new LinearLayoutManager(mContext);
        // Gives the listing manager the default sort before the first request below.
        mDiscoverListingManager.setSortFilter(mCurrentSortType);
        mGalleryView.setListener(this);
        mGalleryView.setAnimationListener(this);
        mGalleryView.setToolbar(((BaseFragmentActivity) getActivity()).getToolBar());

        // Change animations are off so that item updates such as rotate or favorite redraw in
        // place. The 300 ms remove time also sets how long deleteMultipleItems waits before
        // finishing the action mode.
        FadeInAnimator animator = new FadeInAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setAddDuration(300L);
        animator.setRemoveDuration(300L);
        mGalleryView.setItemAnimator(animator);
        String s = getString(R.string.contacts_and_call_logs_are_available_in_the_restore_menu);
        String clickableText = getString(R.string.restore_menu_click);
        // Example: a 40-character message plus a space plus a 12-character link gives a
        // 53-character string, whose clickable span runs from 40 to 53.
        SpannableString spannableString = new SpannableString(s + " " + clickableText);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RestoreActivity.class);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        // the clickable part covers the separating space and the restore menu text
        spannableString.setSpan(clickableSpan, s.length(), s.length() + " ".length() + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pull_down_TextView.setText(spannableString);
        // make it clickable
        pull_down_TextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Color 0 is transparent, so tapping the link leaves no highlight box.
        pull_down_TextView.setHighlightColor(0);
        // The pager container and the app bar belong to the activity, so the pager views are
        // looked up there and not in rootView.
        viewPagerRootView = viewsListener.getViewPagerContainer();
        // The pager's full-view components stay hidden until an item is opened.
        viewPagerRootView.findViewById(R.id.discover_full_view_components).setVisibility(View.GONE);
        mDocumentButton = viewPagerRootView.findViewById(R.id.openDocumentBtn);
        mPlayButton = viewPagerRootView.findViewById(R.id.view_pager_play_btn);
        initDetailsView(viewPagerRootView);
        mPagerToolbar = viewPagerRootView.findViewById(R.id.discover_pager_toolbar);
        mBottomBar = viewPagerRootView.findViewById(R.id.discover_bottom_bar);
        mAppBar = viewsListener.getAppBarLayout();
        getActivity().setTitle(R.string.app_name);
        // The span lookup is attached before the gallery is initialized with this layout manager.
        mGridManager.setSpanSizeLookup(spanLockup);
        viewPager = viewPagerRootView.findViewById(R.id.discover_view_pager);
        mGalleryView.setCustomViewPager(viewPager, viewPagerRootView.findViewById(R.id.discover_pager_background));
        mGalleryView.setComponentsView(viewPagerRootView.findViewById(R.id.discover_full_view_components));
        // Wires the gallery once: adapters, the load-more offset from the manager, and the layout
        // manager that matches the stored layout type.
        mGalleryView
                .setRecyclerAdapter(mGridAdapter)
                .setPagerAdapter(mPagerAdapter)
                .setLoadMoreOffset(mDiscoverListingManager.getLoadMoreOffset())
                .setLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()))
                .init();



        mComponentsViewContainer = viewPagerRootView.findViewById(R.id.discover_full_view_components);
        mGalleryView.getViewPager().setClickable(true);
        mPagerToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        accountIcon = rootView.findViewById(R.id.account_icon_info);
        // MenuBuilder is appcompat's menu class; turning on optional icons makes overflow items
        // show their icons.
        if (mPagerToolbar.getMenu() instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) mPagerToolbar.getMenu();
            menuBuilder.setOptionalIconsVisible(true);
        }

        mPagerToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Ignores a pager position beyond the pager data, such as while the data set is
                // being replaced.
                if (mGalleryView.getViewPager().getCurrentItem() >= mGalleryView.getPagerAdapter().getDataSet().size())
                    return false;
                G9DiscoverObject mCurrentItem = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
                if (item.getItemId() == R.id.bst_download) {
                    downloadButtonAction(mCurrentItem);
                } else if (item.getItemId() == R.id.bst_share) {
                    mDiscoverActionManager.shareSingle(mCurrentItem, mShareListener);
                } else if (item.getItemId() == R.id.bst_details) {
                    showDetailsView(mCurrentItem);
                } else if (item.getItemId() == R.id.bst_rotate) {
                    int currentItem = mGalleryView.getViewPager().getCurrentItem();
                    rotateItem(currentItem, 90);
                } else if (item.getItemId() == R.id.bst_print) {
                    mDiscoverActionManager.print(mCurrentItem);
                } else if (item.getItemId() == R.id.bst_delete) {
                    deleteSingleItem(mCurrentItem);
                }

                // Returning false leaves the event for other handlers; the action has already run.
                return false;
            }
        });

        // Makes the host call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // The filter menu belongs to the activity. It is built with the subclass's filters,
        // attached to the grid, and kept hidden.
        BottomFiltersMenu view = viewsListener.getBottomFiltersMenu();
        if (view != null) {
            view.createViews(new MyFilterFactory(), AppResUtil.getPrimaryColor(mContext));
            view.setMainFiltersList(initFilters());
            view.setDataRecyclerView(mGalleryView.getRecyclerView());
            view.setSelectedFilterListener(this);
            view.setVisibility(View.GONE);
        }
        // The search view lives in the activity layout.
        searchView = Views.find(getActivity(), R.id.search_view);

        // On the first view of this instance, cached results are shown and then fresh data is
        // requested with the current filter.
        if (shouldLoadData) {
            shouldLoadData = false;
            getCachedData();
            requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
        }


        if (getAdditionalHeaderContentView() != null) {
            layoutAdditionalHeaderView.addView(getAdditionalHeaderContentView());
        }

        // Shows the scroll-to-top button while the user scrolls up (dy below 0) with the first
        // visible position past 4. For example, at position 10 scrolling up shows it and scrolling
        // down hides it.
        mGalleryView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItemPosition = 0;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                } else {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                }
                if (firstVisibleItemPosition > 4 && (dy < 0)) {
                    scrollToTopFloatingActionButton.show();
                } else {
                    scrollToTopFloatingActionButton.hide();
                }
            }
        });

        scrollToTopFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGalleryView.getRecyclerView().scrollToPosition(0);
            }
        });

        return rootView;
    }

    /**
     * Asks the listing manager to load its cached listing into three new lists.
     */
    private void getCachedData() {
        ArrayList<G9DiscoverObject> cachedFinalList = new ArrayList<>();
        ArrayList<G9DiscoverObject> finalListSms = new ArrayList<>();
        ArrayList<String> maxDates = new ArrayList<>();
        mDiscoverListingManager.getCachedData(cachedFinalList, finalListSms, maxDates);
    }

    /**
     * Second setup step after onCreateView: bottom bar, share listener, pull-to-refresh, retry,
     * pager back arrow, button clicks, filter popup and the backup panel state.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initBottomBar();
        initListeners();

        mDiscoverPullToRefresh.setOnRefreshListener(this);
        // Requires a 350 px drag before a refresh starts.
        mDiscoverPullToRefresh.setDistanceToTriggerSync(350);
        mErrorview.findViewById(R.id.btn_general_Err_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Expired accounts get the upgrade flow and a panel update instead of a retry.
                // Other accounts reload without resetting the list.
                if (mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) {
                    AppUtil.handleAccountExpiredUpgradeCases(((BaseFragmentActivity) getActivity()), mG9Log);
                    accountStatus();
                } else {
                    mDiscoverListingManager.refreshData(false);
                }
            }
        });

        // The back arrow over the pager goes through the activity, so onBackPressed can close the
        // pager.
        mPagerToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mDocumentButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);

        tvClearAllFilters.setOnClickListener(this);

        setFilterPopupMenu();


        // Applies the stored backup status to the panel buttons.
        initBackupButton();
    }

    /**
     * Builds the filter popup with entries for photos, videos, music, documents, devices and
     * clear. Type entries clear the selection and action mode, then request that type: from the
     * calendar manager when a date is picked, from the listing manager otherwise. The popup is
     * half the screen wide and focusable, so a tap outside dismisses it.
     */
    public void setFilterPopupMenu(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.filter_popup_menu, null);

        mPhotos = view.findViewById(R.id.mPhotos);
        mVideo = view.findViewById(R.id.mVideo);
        mMusic = view.findViewById(R.id.mMusic);
        mDocuments = view.findViewById(R.id.mDocuments);
        mAllDevices = view.findViewById(R.id.mAllDevices);
        mClearFilter = view.findViewById(R.id.mClearFilter);

        mPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).hideCalender();
                ((DashboardActivity) getActivity()).setFilterIcon(R.drawable.ic_photos);
                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();
                mPhotos.setSelected(true);
                mVideo.setSelected(false);
                mMusic.setSelected(false);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(false);

                // With a date picked, the calendar manager reloads ascending from that date for
                // photos. Otherwise the listing manager reloads photos with a reset.
                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.Photos, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false,Enumeration.FileTypeFlags.Photos);

                }

                popupWindow.dismiss();
            }
        });

        mVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).hideCalender();
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_vedios);

                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();

                mPhotos.setSelected(false);
                mVideo.setSelected(true);
                mMusic.setSelected(false);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(false);

                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.Videos, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false,Enumeration.FileTypeFlags.Videos);

                }
                popupWindow.dismiss();
            }
        });

        mMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).hideCalender();
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_music);

                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();

                mPhotos.setSelected(false);
                mVideo.setSelected(false);
                mMusic.setSelected(true);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(false);

                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.Audio, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false,Enumeration.FileTypeFlags.Audio);

                }
                popupWindow.dismiss();
            }
        });

        mDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).hideCalender();
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_documents);

                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();

                mPhotos.setSelected(false);
                mVideo.setSelected(false);
                mMusic.setSelected(false);
                mDocuments.setSelected(true);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(false);

                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.Documents, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false,Enumeration.FileTypeFlags.Documents);

                }
                popupWindow.dismiss();
            }
        });

        // Opens the devices screen with the device filters of the current DiscoverFragment. The
        // screen is started from the activity with request code 55, and onActivityResult reads the
        // chosen device.
        mAllDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_smartphone);
                isFilterSelected = true;
                mGridAdapter.clearSelectedItems();
                destroyActionMode();
                mPhotos.setSelected(false);
                mVideo.setSelected(false);
                mMusic.setSelected(false);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(true);
                mClearFilter.setSelected(false);

                popupWindow.dismiss();
                ArrayList<Filter> myList;
                myList = (ArrayList<Filter>) (
                        (DiscoverFragment) viewsListener.getCurrentFragment())
                        .getSmartPhonesFilter()
                        .getListFilters();

                Intent intent = new Intent(getActivity(), AllDevicesActivity.class);
                intent.putExtra("phones", myList);
                // requireNonNull throws at once if the fragment is no longer attached.
                Objects.requireNonNull(getActivity()).startActivityForResult(intent, 55);

            }
        });


        // Clears the type filter, shows the calendar button again and reloads. With a date picked
        // the calendar manager gets All_No_Folders; otherwise the listing manager gets
        // FileTypeFlags.All.
        mClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDevices = false;
                ((DashboardActivity) getActivity()).showCalender();
                ((DashboardActivity)getActivity()).setFilterIcon(R.drawable.ic_bottom_menu_filter);
                mGridAdapter.clearSelectedItems();
                destroyActionMode();
                isFilterSelected = false;

                mPhotos.setSelected(false);
                mVideo.setSelected(false);
                mMusic.setSelected(false);
                mDocuments.setSelected(false);
                mAllDevices.setSelected(false);
                mClearFilter.setSelected(true);

                popupWindow.dismiss();

                resetFilters();
                if (selectedDateFrom != 0){
                    mGridAdapter.setCalenderApplied(true);
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, Enumeration.FileTypeFlags.All_No_Folders, Enumeration.SortType.DateModifiedAscending);

                }else {
                    requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);
                }

            }
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        width = displaymetrics.widthPixels;
        // Width is half the screen and height wraps the content; the last argument makes the popup
        // focusable.
        popupWindow = new PopupWindow(view, width/2, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    }




    /**
     * Shows the popup above and to the left of the anchor, after measuring its content
     * unconstrained so its height is known. Example: a 1080 px screen gives a 540 px popup and an
     * x offset of -524; a 48 px anchor and a 400 px popup give a y offset of -432, so the popup's
     * bottom overlaps the anchor's top by 16 px.
     */
    public void showMenu(View v){
        view.measure(View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // place the popup above the anchor view
        popupWindow.showAsDropDown(v, -(width/2 -16), -v.getHeight()-view.getMeasuredHeight()+16, Gravity.TOP | Gravity.START);
    }


    /**
     * Shows a spinner date picker whose latest date is one day before today and whose default is
     * today. Picking a date sets selectedDateFrom, marks the calendar filter, hides the type
     * filter and the options menu, and loads ascending from that date through the calendar
     * manager. The negative button becomes a clear action that undoes these steps.
     */
    public void showDatePickerDialog(final View view) {

        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new SpinnerDatePickerDialogBuilder()
                .context(getActivity())
                .spinnerTheme(R.style.MySpinnerDatePickerStyle)
                .callback(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        ((DashboardActivity) getActivity()).setCalenderFlilterStatus(true);
                        Calendar calendar = Calendar.getInstance();
                        // set(year, month, day) keeps the time of day from getInstance, so
                        // selectedDateFrom is the picked day at the moment of picking.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        Date date = calendar.getTime();
                        selectedDateFrom = date.getTime();
                        mGridAdapter.setCalenderApplied(true);
                        ((DashboardActivity) getActivity()).setCalenderFilterIcon(R.drawable.ic_selected_calender);
                        mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedAscending);
                        ((DashboardActivity) getActivity()).hideFilter();
                        // The options menu stays off while a date filter is active; clearing the
                        // date or pressing back turns it on again.
                        setHasOptionsMenu(false);
                        ((DashboardActivity) getActivity()).changeNavMenuIconToBackArrow(true);
                    }
                })
                .showTitle(true)
                .showDaySpinner(true)
                .maxDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), (calendar.get(Calendar.DAY_OF_MONTH) - 1))
                .defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .build();

        datePickerDialog.show();

        datePickerDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setText(getString(R.string.clear_calender_dialog));
        datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).setCalenderFlilterStatus(false);
                // Clearing returns to the listing manager with a refresh of the current filter,
                // and restores the filter button and options menu.
                selectedDateFrom = 0;
                mGridAdapter.setCalenderApplied(false);
                ((DashboardActivity) getActivity()).setCalenderFilterIcon(R.drawable.ic_unselected_calender);
                datePickerDialog.dismiss();
                requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
                ((DashboardActivity) getActivity()).showFilter();
                setHasOptionsMenu(true);
                ((DashboardActivity) getActivity()).changeNavMenuIconToBackArrow(false);
            }
        });

        // The clear button is hidden when no date is picked.
        if (selectedDateFrom == 0){
            datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        }else {
            datePickerDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets the backup panel from the account status. Expired shows a renew button, storage full
     * hides the button, nearly full shows an upgrade button unless a backup runs, and the default
     * state shows the last backup time with a back-up-now button. The branches other than storage
     * full also tell DashboardActivity to update its own status.
     */
    public void accountStatus() {

        // getActivity is null once the fragment is detached, and another activity (favorites)
        // is no DashboardActivity. Each branch below casts it to DashboardActivity, so the method
        // stops here instead.
        if (!(getActivity() instanceof DashboardActivity))
            return;

        switch (mAccountInfoUtil.getAccountStatus()) {
            case ACCOUNT_EXPIRED:
                account_info.setText(R.string.your_account_has_expired);
                account_info.setTextColor(getResources().getColor(R.color.red));
                backup_info.setVisibility(View.VISIBLE);
                backupBtn2.setVisibility(View.VISIBLE);
                backupBtn2.setBackgroundColor(getResources().getColor(R.color.green));
                backupBtn2.setText(R.string.renew);
                accountIcon.setVisibility(View.VISIBLE);
                backup_state.setVisibility(View.GONE);
                accountIcon.setImageResource(R.drawable.ic_alert);
                // isAdded guards the store launch when the click arrives after the fragment is
                // detached.
                backupBtn2.setOnClickListener(view -> {
                    if (isAdded())
                        NewStoreActivity.activityStart(getActivity());
                });
                ((DashboardActivity) getActivity()).accountStatus();
                break;

            case STORAGE_FULL:
                account_info.setText(mContext.getString(R.string.nowNoStorage));
                backup_info.setVisibility(View.VISIBLE);

                backupBtn2.setVisibility(View.GONE);

                break;
            case INSTANT_STORAGE_ALMOST_FULL:
                // While a backup runs, the progress panel stays in place of the storage warning.
                if (BackupService.IsRunning) {
                    backup_state.setVisibility(View.VISIBLE);
                    backup_info.setVisibility(View.GONE);

                } else {
                    account_info.setText(R.string.your_account_is_running_out_of_storage);
                    account_info.setTextColor(getResources().getColor(R.color.color_text_space));
                    backup_info.setVisibility(View.VISIBLE);
                    backupBtn2.setVisibility(View.VISIBLE);
                    backupBtn2.setBackgroundColor(getResources().getColor(R.color.fayrozy));
                    backupBtn2.setText(R.string.general_upgrade_now);
                    accountIcon.setVisibility(View.VISIBLE);
                    accountIcon.setImageResource(R.drawable.ic_info_gray);
                }

                backupBtn2.setOnClickListener(view -> NewStoreActivity.activityStart(getActivity()));

                ((DashboardActivity) getActivity()).accountStatus();


                break;
            default:

                ((DashboardActivity) getActivity()).accountStatus();


                // The button is rebound just while no backup runs; the stop button below is wired
                // in the default state regardless.
                if (!BackupService.IsRunning) {
                    backupBtn2.setVisibility(View.VISIBLE);
                    backupBtn2.setBackgroundColor(getResources().getColor(R.color.accent));
                    backupBtn2.setText(getResources().getString(R.string.general_backupNow));

                    backup_info.setVisibility(mEmptyView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                    DBManager mDBManager = DBManager.getInstance(mContext);

                    long nLastBackupDate = mDBManager.getLastBackupDate();

                    backup_info.setVisibility(View.VISIBLE);

                    accountIcon.setVisibility(View.INVISIBLE);

                    account_info.setTextColor(getResources().getColor(R.color.color_text_space));
                    discover_stats_bar_indeterminate.setVisibility(View.GONE);

                    // Example text: the last-backup label, a space, and the formatted time of the
                    // database's last backup date.
                    account_info.setText(getString(R.string.last_backup) +" "+AppUtil.sGetLastBackupTime(mContext, nLastBackupDate) );

                    // Back-up-now tap: shows the spinner and ad placeholder, shows an interstitial
                    // half a second later, then picks an action. A running service is stopped; an
                    // unactivated device or a deleted or archived machine is upgraded or activated
                    // depending on plan slots; an expired or instant-storage-update account is
                    // upgraded; otherwise the panel is marked initializing and the backup starts.
                    backupBtn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            discover_stats_bar_indeterminate.setVisibility(View.VISIBLE);
                            frameLayout.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    frameLayout.setVisibility(View.GONE);
                                    try {
                                        InterstitialAd ad1 = ads.getAd();
                                        showAd_BACKUP(ad1);
                                    } catch (Exception e) {
                                        Log.d("e.get", e.getMessage());
                                    }
                                }
                            }, 500);



                            final MachineInfoUtil mMahineInfoUtil = new MachineInfoUtil(getActivity());
                            DBManager.getInstance(getActivity()).flushWalInDB();
                            if (BackupService.isServiceRunning()) {
                                BackupControlUtil.stopBackupService(mContext, this.getClass());

                            } else if (((!mUserInfoUtil.getIsSearchOnly() && SharedPrefUtil.isCurrentDeviceBackupActivated(mContext) == false) || mAccountInfoUtil.getAccountStatus() == AccountStatus.MACHINE_DELETED) ||
                                    mMahineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Archive) {

                                // Upgrades when the plan allows no mobiles, or when it has a limit
                                // (a value other than -1) that used mobiles have reached. Example:
                                // allowed 3 and used 3 upgrades, allowed -1 activates, allowed 0
                                // upgrades.
                                if (mPlanInfoUtil.getPlanAllowedMobiles() == 0 ||
                                        (mPlanInfoUtil.getPlanAllowedMobiles() != -1  &&
                                                mPlanInfoUtil.getPlanAllowedMobiles()  <= mAccountInfoUtil.getUsedMobilesCount())) {
                                    //call upgrade screen
                                    AppUtil.handleAccountExpiredUpgradeCases( (BaseFragmentActivity) getActivity(), mG9Log);
                                    ((DashboardActivity) mContext).refreshFragmentsOnResume();

                                } else {
                                    handleActivateButtonClick();
                                }
                            } else if ((mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) || (mAccountInfoUtil.getAccountStatus() == AccountStatus.INSTANT_STORAGE_UPDATE)) {

                                AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                                ((DashboardActivity) mContext).refreshFragmentsOnResume();


                            } else {
                                ((DashboardActivity) mContext).refreshFragmentsOnResume();
                                // Shows the starting state before the service is asked to start.
                                // BackupService.setServiceInitializing lets onResume restore this
                                // state if the view is rebuilt.
                                account_info.setText(getString(R.string.initializing));
                                backupBtn2.setText(mContext.getString(R.string.general_stopNow));
                                ((DashboardActivity) mContext).showStopBackupInitialization();
                                BackupService.setServiceInitializing(true);
                                handleBackupBtnClick();

                            }

                        }
                    });

                }

                // Stop tap: shows the finalizing text, resets the progress views and stops the
                // service. backupBtn2 stays disabled until a status update re-enables it.
                stopBackup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backup_state.setVisibility(View.GONE);
                        backup_info.setVisibility(View.VISIBLE);
                        account_info.setText(getString(R.string.finalizing));
                        disableBackupButton();
                        backupBtn.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
                        backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_icon, 0, 0, 0);
                        BackupService.setServiceInitializing(false);
                        discover_stats_bar.setProgress(0); // reset the progress bar
                        stopBackup.setVisibility(View.GONE);
                        BackupControlUtil.stopBackupService(mContext, this.getClass());

                    }
                });
                break;
        }
    }

    /**
     * After 500 ms hides the starting spinner and re-enables the panel button; the null check
     * covers an unbound view.
     */
    public void hideIndeterminateProgressBar() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (discover_stats_bar_indeterminate != null) {
                    discover_stats_bar_indeterminate.setVisibility(View.GONE);
                    enableBackupButton();
                }
            }
        }, 500);

    }

    /**
     * After 500 ms shows the starting spinner and disables the panel button.
     */
    public void showIndeterminateProgressBar() {


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                if (discover_stats_bar_indeterminate != null) {
                    discover_stats_bar_indeterminate.setVisibility(View.VISIBLE);
                    disableBackupButton();
                }
            }
        }, 500);

    }


    public void setCurrentStatus(String status) {


        if (account_info != null)
            account_info.setText(status);


    }

    public void setBackupBtnText(String text) {
        if (backupBtn2 != null) {
            backupBtn2.setText(text);
        }
    }

    /**
     * Explains the descriptions feature with a tappable link on the wiki-page words; OK starts the
     * descriptions screen for the item. The link covers the first occurrence of those words: for
     * example, start 20 and length 9 give the range 20 to 29.
     */
    private void showDescriptionsDialog(final G9DiscoverObject mItem, final RecyclePagerAdapter.ViewHolder mHolder) {

        onDialogListener dialogListener = new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);
                // Back does not cancel the dialog, but a tap outside does.
                dialog.cancelable(false);
                dialog.canceledOnTouchOutside(true);

                TextView text = (TextView) dialog.findViewById(R.id.tv_descriptions_dialog_text);
                text.setMovementMethod(LinkMovementMethod.getInstance());
                final String fullText = getString(R.string.ai_descriptions_dialog, getString(R.string.wiki_page));
                SpannableString spannableString = new SpannableString(fullText);
                CustomClickableSpan clickableSpan = new CustomClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewUtil.show(mContext, mContext.getString(R.string.description_wiki_page_url));

                    }
                };
                int startIndex = fullText.indexOf(getString(R.string.wiki_page));
                int endIndex = startIndex + (getString(R.string.wiki_page).length());
                spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.light_blue)),
                        startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setText(spannableString);
            }

            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);
                dialog.dismiss();
                startDescriptionsActivity(mHolder, mItem);
            }

        };

        ShowDialog(getString(R.string.ai_descriptions_dialog_title),
                getString(R.string.showcase_ok),
                dialogListener,
                R.layout.image_descriptions_dialog);
    }

    /**
     * Grid columns: 4 on a tablet in portrait, 5 on a tablet in landscape, 3 on a phone.
     */
    @Override
    public int getSpanCount() {
        int nResult = AppUtil.bIsTablet(mContext) ? (AppUtil.isTabletProttait(mContext) ? 4 : 5) : 3;

        return nResult;
    }

    /**
     * Recomputes the columns after rotation and passes the count to the grid and to both listing
     * managers.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mGridManager.setSpanCount(getSpanCount());
        //setSpanCount for all listing manager
        mDiscoverListingManager.setSpanCount(getSpanCount());
        mCalenderDiscoverDateManeger.setSpanCount(getSpanCount());
    }


    /**
     * Handles pull-to-refresh and menu refresh. It stops the spinner and clears the selection.
     * Offline with items on screen, it keeps them and broadcasts a network error. During a delete
     * it records the request for later. Otherwise it reloads with a reset, from the calendar
     * manager when a date is picked or from the listing manager with cleaningUpDirs.
     */
    public void handleRefresh(boolean cleaningUpDirs) {
        mDiscoverPullToRefresh.setRefreshing(false);
        mGridAdapter.clearSelectedItems();
        destroyActionMode();
        // With nothing on screen an offline refresh still runs, so the listing failure path can
        // show its error view.
        if (!AppUtil.isInternetConnectionsAvailble(mContext) && mGalleryView.getRecyclerAdapter().getItemCount() > 0) {
            sendNetworkErrorBroadcast();
            return;
        }
        actionModeControlsListener.finishActionMode();
        // Ending the delete wait makes the worker send the delete now; the reload then runs after
        // the outcome through isRefreshMode.
        if (isDeleting) {
            stayInDeleteLoop = false;
            isRefreshMode = true;
        } else {
            if (selectedDateFrom != 0) {
                mGridAdapter.setCalenderApplied(true);
                mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(true, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedAscending);
            } else {
                requestData(true, true, cleaningUpDirs, mDiscoverListingManager.getCurrentFilter());
            }
        }
    }

    /**
     * Refreshes the account flags in the background and updates the panel on either outcome. The
     * listing refresh starts at once without waiting for it.
     */
    @Override
    public void onRefresh() {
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
        handleRefresh(true);


    }

    /**
     * Share progress dialog with a horizontal bar. Its one button is labeled cancel and reports
     * onShareCancelled; back and outside taps do not cancel it.
     */
    private ProgressDialog createShareDialog() {

        // Create dialog
        ProgressDialog localDialog = new ProgressDialog(getActivity());
        localDialog.setTitle(mContext.getString(R.string.preparing_for_share_title));
        localDialog.setMessage(mContext.getString(R.string.preparing_for_share_msg));
        localDialog.setCancelable(false);
        localDialog.setProgress(0);
        localDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Set cancel button.
        localDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
                mContext.getString(R.string.general_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mShareListener.onShareCancelled();
                    }
                });

        return localDialog;
    }

    /**
     * Progress dialog for opening a document. Its cancel button broadcasts the download-job cancel
     * action with the suffix -1.
     */
    private ProgressDialog createOpenFileDialog() {

        // Create dialog
        ProgressDialog localDialog = new ProgressDialog(getActivity());
        localDialog.setTitle(mContext.getString(R.string.retrieving_media_url_message));
        localDialog.setCancelable(false);
        localDialog.setProgress(0);
        localDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Set cancel button.
        localDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
                mContext.getString(R.string.general_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(DownloadJob.jobCancelReceiverFilter + "-1"));
                    }
                });

        return localDialog;

    }

    /**
     * Fills the share bar, then dismisses and clears the dialog 200 ms later so the full bar is
     * seen. runOnUiThread lets other threads call it, and the second null check covers the dialog
     * being cleared between the two steps.
     */
    private void destroyShareDialog() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mShareProgressDialog != null) {
                    mShareProgressDialog.setProgress(100);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mShareProgressDialog != null) {
                                mShareProgressDialog.dismiss();
                                mShareProgressDialog = null;
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Same fill-then-dismiss sequence for the document dialog passed in. No field refers to that
     * dialog, so nothing is cleared.
     */
    private void destroyOpenDocDialog(final ProgressDialog mOpenDialog) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mOpenDialog != null) {
                    mOpenDialog.setProgress(100);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            if (mOpenDialog != null) {
                                mOpenDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Builds the share listener. A start shows the progress dialog unless the share was already
     * cancelled, failure or completion closes the dialogs and action mode, cancel stops a restore
     * that was preparing the share, and progress updates the bar.
     */
    private void initListeners() {
        mShareListener = new ShareItemListener() {
            @Override
            public void onShareStarted() {
                // A start that arrives after the user cancelled does not reopen the dialog.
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
                // A share is prepared by the restore service; cancelling stops it and clears its
                // preparing flag.
                if (RestoreService.isServiceRunning() && RestoreService.isPreparigForShare()) {
                    RestoreService.StopService(mContext);
                    RestoreService.setPreparigForShare(false);
                }
                ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(167);
                showToast(mContext.getString(R.string.share_cancelled));
                // Tells the action manager, so a late start callback finds the share cancelled.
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
        // The receiver is a shared instance; onResume starts it with this fragment as listener.
        mUIBroadcastReceiver = UIBroadcastReceiver.getInstance(mContext);
    }

    /**
     * Applies the empty-view state again, gives the adapters the current activity, refreshes
     * account flags and the panel, resumes a pending share, starts the status callbacks and
     * restores the backup panel from the service state. Free users whose stored time is more than
     * a week old also get a refresh.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mEmptyView.setVisibility(isEmptyViewVisible);
        // The retained adapters outlive the activity, so they receive the current one on resume.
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
        // On return from the descriptions screen, the real pager image replaces the transition
        // placeholder and the hidden buttons come back.
        if (isTransitionTempVisible) {
            hideTempImageAfterTransition(mPagerAdapter.getViewHolder(mGalleryView.getViewPager().getCurrentItem()));
            showView(imgRequestDescriptions);
            showView(mBottomBar);
            isTransitionTempVisible = false;
        }
        // Three panel states: uploading shows progress, initializing shows the starting text and
        // spinner, and idle shows the back-up-now button.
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

        // Example: a stored time 8 days ago gives 691200000 ms, above the 604800000 limit, so a
        // free user gets a refresh.
        long lastDate = SharedPrefUtil.getCurrentTime(mContext);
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

    /**
     * Attaches the activity's details panel to a list adapter and wires its close button.
     */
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
     * Runs a text search over FileTypeFlags.All after clearing filters, tags, faces and selected
     * filter chips. The search view then loses focus and closes.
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
     * Lists items that match the given tags. It clears filters and the navigation stack, sets tag
     * listing mode and requests FileTypeFlags.All. shouldReset is false here, so a refreshExisting
     * call refreshes without a reset.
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
     * Lists photos of one face. It clears the filter icons and the navigation stack and sets the
     * face's index list as the one face filter. Unlike requestTagData, it does not call
     * resetFilters.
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
     * Listing request that resets the list when refreshExisting is true.
     */
    protected void requestDiscoverData(boolean startNewLoad, boolean refreshExisting, Enumeration.FileTypeFlags fileType) {
        requestData(startNewLoad, refreshExisting, true, fileType);
    }

    /**
     * Common entry for discover listings. Backup-only users get the permission view and no
     * request. A paging call (startNewLoad false) returns while a load runs, and a new load marks
     * loading. Subclass filters are applied, then the existing listing is refreshed (fileType is
     * not read on that path) or a listing for fileType is requested.
     */
    private void requestData(boolean startNewLoad, boolean refreshExisting, boolean shouldReset, Enumeration.FileTypeFlags fileType) {
        discoverLoadDataProgress.setVisibility(View.VISIBLE);
        viewsListener.showHideTabNoConnectionIcon();
        if ( mUserInfoUtil.getIsBackupOnly()) {
            isLoadingData = false;
            no_permission_error.setVisibility(View.VISIBLE);
            isEmptyViewVisible = View.GONE;
            mEmptyView.setVisibility(View.GONE);
            return;
        }
        // Example: a load-more from scrolling during a fresh load is dropped here, but another new
        // load is not.
        if (isLoadingData && !startNewLoad) return;
        if (startNewLoad) {
            isLoadingData = true;
        }
        // Subclasses put their filters on the listing manager before the request is built.
        addFiltersToRequest();
        if (refreshExisting) {
            mDiscoverListingManager.refreshData(shouldReset);
        } else {
            mDiscoverListingManager.requestDiscoverData(startNewLoad, fileType);
        }
    }

    /**
     * Shows the title and back arrow from the listing manager's navigation state. Exceptions, such
     * as from a missing activity, are printed and ignored.
     */
    @Override
    public void onNavigationUpdate(String newToolbarTitle, boolean showToolbarBackButton) {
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

    /**
     * Start of a discover listing. It disables refresh, hides the error and empty views, updates
     * the load-more offset and removes an inline error row. A reset clears the gallery, shows the
     * syncing view and expands the app bar, while a page load adds a loader row through the
     * handler. A reset also hides the new-data banner.
     */
    @Override
    public void onListingStart(boolean shouldReset, String searchQuery) {
        isRefreshEnabled = false;
        mDiscoverPullToRefresh.setEnabled(false);
        isFullRefresh = shouldReset;
        mErrorview.setVisibility(View.GONE);
        isEmptyViewVisible = View.GONE;
        mEmptyView.setVisibility(isEmptyViewVisible);
        viewsListener.showHideTabNoConnectionIcon();
        mGalleryView.setLoadMoreOffset(mDiscoverListingManager.getLoadMoreOffset());
        mGalleryView.removeErrorView();
        if (shouldReset) {
            discover_syncing_view.setVisibility(View.VISIBLE);
            mGalleryView.clearData();
            mAppBar.setExpanded(true, true);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGalleryView.addLoader();
                }
            });
        }
        removeShowNewData(shouldReset);
    }

    /**
     * Applies a discover listing result. It updates refresh and sort visibility, shows the empty
     * view or the gallery, and attaches the sticky header when sorted data starts with a header.
     * Data meant for the top (a reset or a prepend) waits in the new-data banner when the list is
     * not at its top; otherwise it is loaded and the layout manager swapped if the type changed.
     */
    @Override
    public void onListingSuccess(ArrayList<? extends G9DiscoverObject> data, ArrayList<G9DiscoverObject> pagerData, boolean shouldReset, String searchQuery, boolean useSkip, boolean isADiscoverSorting, boolean addDataToTop) {
        // With useSkip the top progress bar is left as it is.
        if (!useSkip)
            discoverLoadDataProgress.setVisibility(View.GONE);
        isFullRefresh = shouldReset;
        isRefreshEnabled = true;
        mDiscoverPullToRefresh.setEnabled(true);
        mGridAdapter.setFilterSelected(isFilterSelected);
        viewsListener.showHideTabNoConnectionIcon();

        // The sort item appears while browsing inside the navigation stack and is hidden at its
        // root.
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

        // The empty test uses the new data alone for a reset, and adds the rows already shown for
        // a page. Example: a page of 0 items with 40 rows shown keeps the gallery; 0 with 0 shows
        // the empty view.
        if (shouldReset) {
            if (data.size() == 0) {
                showEmptyView(false, true);
                mGalleryView.setVisibility(View.GONE);
            } else {
                isEmptyViewVisible = View.GONE;
                mEmptyView.setVisibility(isEmptyViewVisible);
                mGalleryView.setVisibility(View.VISIBLE);
                if (isADiscoverSorting && data.get(0) instanceof G9DiscoverHeaderObject) {
                    mGalleryView.getRecyclerView().removeItemDecoration(Header);
                    mGalleryView.getRecyclerView().addItemDecoration(Header);
                } else if (Header != null) {
                    mGalleryView.getRecyclerView().removeItemDecoration(Header);
                }
            }
        } else {
            if (data.size() + mGalleryView.getRecyclerDataSize() == 0) {
                showEmptyView(false, false);
                mGalleryView.setVisibility(View.GONE);
            } else {
                isEmptyViewVisible = View.GONE;
                mEmptyView.setVisibility(isEmptyViewVisible);
                mGalleryView.setVisibility(View.VISIBLE);
            }
        }
        // The activity's indicator switches to scanning mode for a useSkip reset and back for
        // results without useSkip.
        if (useSkip && shouldReset) {
            viewsListener.switchDiscoverAVIndicator(true);
        } else if (!useSkip)
            viewsListener.switchDiscoverAVIndicator(false);
        if (!useSkip) {
            if (data.size() <= 0) return;
            int firstCompletelyVisibleItemPosition;
            if (mDiscoverListingManager.getLayoutManagerType() == LayoutType.GRID)
                firstCompletelyVisibleItemPosition = ((GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            else
                firstCompletelyVisibleItemPosition = ((LinearLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            // Example: a prepended page arrives while position 12 is the first fully visible item,
            // so it waits in the banner; at position 0 it would be inserted at once.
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
        // The layout manager follows the type the listing manager chose for this result.
        if (mGalleryView.getLayoutType() != mDiscoverListingManager.getLayoutManagerType())
            mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
        // Reaching here means the data was loaded, so the full-refresh flag is cleared; the banner
        // paths return earlier and leave it set.
        isFullRefresh = false;
    }

    /**
     * LIST maps to the linear manager and other types to the grid manager.
     */
    private RecyclerView.LayoutManager getNewLayoutMNanager(LayoutType layoutType) {
        return layoutType == LayoutType.LIST ? mListManager : mGridManager;
    }

    /**
     * Passes data to the gallery. When sorted data with headers is prepended, a leading grid
     * header whose text equals the header text of the last new item is removed first. Example: the
     * grid starts with header "May" and the new page ends in May items, so the old header is
     * removed before the page is added above it.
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
     * Calendar variant of loadPhotos; isADiscoverSorting is passed on to the gallery.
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

    /**
     * Failure of a discover listing. Refresh is re-enabled before the isAdded check. After it, an
     * empty grid gets the full error view, a useSkip load on a filled grid gets a snackbar, and a
     * page load gets an inline error row in place of its loader. Server code 2002 switches the
     * error text and retry label to the upgrade ones.
     */
    @Override
    public void onListingFailed(ServerResponse response, boolean useSkip, String searchQuery) {
        discoverLoadDataProgress.setVisibility(View.GONE);
        isRefreshEnabled = true;
        isFullRefresh = false;
        mDiscoverPullToRefresh.setEnabled(true);
        if (!isAdded()) return;
        isLoadingData = false;
        viewsListener.switchDiscoverAVIndicator(false);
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


	/**
	 * Shows the empty view and picks its button. Search results, or a blank search-API listing of
	 * FileTypeFlags.All, get the backup button; other cases get the clear button, whose action
	 * filterStatus sets: ClearFilters for a type filter, GoBack when browsing outside the search
	 * API, ClearAll otherwise. The panel is then refreshed from the account status.
	 */
	public void showEmptyView(boolean isFromSearch, boolean isTags) {

		if (!isAdded()) return;
		mDiscoverListingManager.getCurrentFilterIcon();
		mDiscoverListingManager.getCurrentFilter();
		Enumeration.FileTypeFlags filter = Enumeration.FileTypeFlags.All;
		filterStatus = DiscoverDataManager.ClearFilterStatus.ClearAll;

		if(isFromSearch ||  (mDiscoverListingManager.isSearchAPI() &&
				mDiscoverListingManager.getSearchQuery().equals("") && mDiscoverListingManager.getCurrentFilter() == Enumeration.FileTypeFlags.All)) {

			tvClearAllFilters.setVisibility(View.GONE);
			backupBtn.setVisibility(View.VISIBLE);

			// Empty-view backup tap. A running service is stopped. For an activated device that is
			// not deleted or archived, an expired account is upgraded or else the backup starts.
			// Otherwise the device is activated when the plan has free mobile slots (-1 skips the
			// count check), and upgraded when it has none.
			backupBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					discover_stats_bar_indeterminate.setVisibility(View.VISIBLE);
					backupBtn.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
					backupBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_icon, 0, 0, 0);
					MachineInfoUtil machineInfoUtil = new MachineInfoUtil(getActivity());
					final DBManager dbManager = DBManager.getInstance(getActivity());
					dbManager.flushWalInDB();

					if (BackupService.isServiceRunning()) {
						BackupControlUtil.stopBackupService(mContext, getClass());
					} else {
						if ((mUserInfoUtil.getIsSearchOnly() || SharedPrefUtil.isCurrentDeviceBackupActivated(mContext))
								&& mAccountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_DELETED
								&& machineInfoUtil.getMchStatus() != Enumeration.MachineStatus.Archive) {
							//That check is for ACCOUNT_EXPIRE notice
							if ((mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED) ||
									(mAccountInfoUtil.getAccountStatus() == AccountStatus.INSTANT_STORAGE_UPDATE)) {
								AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
								((DashboardActivity) mContext).refreshFragmentsOnResume();
							} else {
								((DashboardActivity) mContext).refreshFragmentsOnResume();
								backupBtn2.setText(mContext.getString(R.string.general_stopNow));
								BackupService.setServiceInitializing(true);
								backupBtn.setText(getString(R.string.initializing));
								handleBackupBtnClick();
							}
						} else if (mPlanInfoUtil.getPlanAllowedMobiles() != 0 && (mPlanInfoUtil.getPlanAllowedMobiles() == -1
								|| mPlanInfoUtil.getPlanAllowedMobiles() > mAccountInfoUtil.getUsedMobilesCount())) {
							handleActivateButtonClick();
						} else {
							AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
							((DashboardActivity) mContext).refreshFragmentsOnResume();
						}
					}
				}
			});

		} else {
			backupBtn.setVisibility(View.GONE);
			tvClearAllFilters.setVisibility(View.VISIBLE);
		}

		if (mDiscoverListingManager.getCurrentFilter() != Enumeration.FileTypeFlags.All) {
			filterStatus = DiscoverDataManager.ClearFilterStatus.ClearFilters;
		}
		else if (!mDiscoverListingManager.isSearchAPI() &&  mDiscoverListingManager.getCurrentFilter() == Enumeration.FileTypeFlags.All) {
			// GoBack peeks at the top of the navigation stack, so this branch expects it to be
			// non-empty. Example: a connection 5 minutes ago gives 300000 ms, under 1200000, so
			// the restore hint is hidden.
			filterStatus = DiscoverDataManager.ClearFilterStatus.GoBack;
			tvClearAllFilters.setText(getString(R.string.boxsdk_Go_back));

			// connected within the last 20 minutes
			boolean isDeviceConnected = (System.currentTimeMillis() - SharedPrefUtil.getLastServiceConnectedDate(mContext, ((G9DiscoverObject) mDiscoverListingManager.getNavigationStack().peek())
					.getDisplayName())) < 1200000L;

			if (isDeviceConnected) {
				pull_down_TextView.setVisibility(View.GONE);
			}
		}

		// Tag searches relabel the button with the view-tags string; ClearAll then goes back
		// instead of clearing.
		if( mDiscoverListingManager.isSearchAITags())
			tvClearAllFilters.setText(R.string.view_all_tags);

		// The empty view's visibility is recorded so a recreated view shows it again.
		isEmptyViewVisible = View.VISIBLE;
		mEmptyView.setVisibility(View.VISIBLE);
		// check for account expire case
		accountStatus();
	}

public boolean getWasAppbarExpanded() {
	return wasAppBarExpanded;
}
//==============================================================================================//

//=============================================Menu=============================================//
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	super.onCreateOptionsMenu(menu, inflater);
	// The menu is cleared first, so repeated setHasOptionsMenu calls rebuild it instead of
	// stacking items.
	menu.clear();

	// Solve problem with PopupMenu icons didn't show
	if (menu instanceof MenuBuilder) {
		MenuBuilder menuBuilder = (MenuBuilder) menu;
		menuBuilder.setOptionalIconsVisible(true);
	}

	// Backup-only users get an empty menu.
	if(mUserInfoUtil.getIsBackupOnly()) return;

	// Both layout types inflate the same menu resource.
	if (mGalleryView.getLayoutType() == com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID){
		inflater.inflate(R.menu.discover_action_menu2, menu);
	}
	else
		inflater.inflate(R.menu.discover_action_menu2, menu);
	Searchitem = menu.findItem(R.id.action_search);

	// The search item can carry an image-button action view; its click is forwarded to
	// onOptionsItemSelected.
	ImageButton imageButton = (ImageButton) Searchitem.getActionView();

	if(imageButton != null){

		imageButton.setBackground(getResources().getDrawable(R.drawable.ic_action_action_search));
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(Searchitem);
			}
		});
	}

	searchView.setMenuItem(Searchitem);
	menuItemLayout = menu.findItem(R.id.action_view_switch);
	// The notification item is shown when AppUtil.gcloudFlavor() is true and hidden otherwise.
	if (AppUtil.gcloudFlavor()) {
		MenuItem menuItemNotification = menu.findItem(R.id.action_notification);
		menuItemNotification.setVisible(true);
	} else {
		MenuItem menuItemNotification = menu.findItem(R.id.action_notification);
		menuItemNotification.setVisible(false);
	}
}

public MaterialSearchView getSearchView() {
	return searchView;
}

//==================================Menu Callbacks==============================================//

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Handles the top menu: daily gift dialog, dynamic offer screen, refresh while enabled, search
	// with the current query, and the grid/list switch. An analytics action is logged just for the
	// daily gift.
	String action = null;
	switch (item.getItemId()) {
	case R.id.action_daily_gift:
		DailyGiftManager dailyGiftManager = new DailyGiftManager((BaseFragmentActivity) getActivity(), new DailyGiftManagerListener() {
			@Override
			public void onGiftGiven() {
				// If the account status needs a sync, the gift forces one; otherwise the dashboard
				// is flagged for refresh.
				if (mAccountInfoUtil.accountStatusRequireSync()) {
					SharedPrefUtil.setShouldForceSyncInfo(mContext, true);
					return;
				}
				SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
			}
		});
		// Hides the item's badge and keeps the item visible.
		ActionItemBadge.hide(item);
		item.setVisible(true);
		dailyGiftManager.showDialog();
		action = getString(R.string.dgd_subtitle_amount_text);
		break;
	case R.id.action_dynamic_gift:
		// Request code 55 is shared with the devices screen; onActivityResult reads its noDataBack
		// and phone extras.
		getActivity().startActivityForResult(new Intent(mContext, DynamicOfferActivity.class), 55);
		break;
	// A refresh tap during a running load is ignored.
	case R.id.action_refresh:
		if (isRefreshEnabled) {
			handleRefresh(true);
		}
		break;
	case R.id.action_search:
		searchView.showSearch();
		// The search view opens with the query already in use, without submitting it.
		searchView.setQuery(mDiscoverListingManager.getSearchQuery(), false);
		break;
	case R.id.action_view_switch:
		if (mGalleryView.getLayoutType() == com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID)
			mDiscoverListingManager.setLayoutManagerType(com.obrono.intelligentgallery.entities.Enumeration.LayoutType.LIST);
		else
			mDiscoverListingManager.setLayoutManagerType(com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID);
		// Swaps the layout, then asks for a menu rebuild.
		mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
		setHasOptionsMenu(true);
		break;
	default:
		break;
	}
	if (action != null) {
		mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), action);
	}
	return super.onOptionsItemSelected(item);
}

/**
 * Flips the item title between the grid and list strings.
 */
private void updateSwitchViewTitle(MenuItem item) {
	if (item.getTitle().equals(getString(R.string.general_grid)))
		item.setTitle(getString(R.string.general_list));
	else
		item.setTitle(getString(R.string.general_grid));
}

//============================================================================================//

/**
 * <p>
 * Shows available Sort options
 * </p>
 * 
 * @param showFoldersOption
 */
private void showSortDialog(boolean showFoldersOption) {

	// Sort dialog. The current sort is highlighted, and the hidden-folders choice lives in an
	// AtomicBoolean that the checkbox listener can change. Cancelling applies it with a reload
	// when it differs from the manager's value.
	mSortAdapter.setSelectedState(mDiscoverListingManager.getSortType());
	final AtomicBoolean showHiddenFolders = new AtomicBoolean(mDiscoverListingManager.dontShowFolders());
	ShowDialog(new onDialogListener() {

		@Override
		public void onCancelListener(DialogInterface dialog) {
			super.onCancelListener(dialog);
			// Example: the manager holds false and the box was checked, so cancel sees true,
			// stores it and reloads.
			if (mDiscoverListingManager.dontShowFolders() != showHiddenFolders.get()) {
				mDiscoverListingManager.setDontShowFolders(showHiddenFolders.get());
				requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
			}
		}

		@Override
		public void onBuildDoneListener(Dialog fragment) {
			super.onBuildDoneListener(fragment);
			try {
				fragment.contentMargin(0);
				fragment.setTitle(R.string.sort_title);
				mSortRecycler = (RecyclerView) fragment.findViewById(R.id.sort_recycler_view);

				mSortRecycler.setAdapter(mSortAdapter);

				// Three sort cells per row.
				mSortRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));

				CheckBox cb_showHiddenFolders = (CheckBox) fragment.findViewById(R.id.sort_dialog_show_folders_cb);
				View dividerView = fragment.findViewById(R.id.sort_divider);
				/*
				 * Show cb if is Alpha API or under a MachineNode
				 */
				if ((showFoldersOption && mDiscoverListingManager.getNavigationStack().isEmpty()) || (mDiscoverListingManager.isSearchAPI()
						&& !mDiscoverListingManager.getNavigationStack().isEmpty() && !(mDiscoverListingManager.getNavigationStack().peek() instanceof G9DiscoverMachineObject))) {
					// The checkbox appears at the navigation root when showFoldersOption is set,
					// or inside a non-machine node of a search-API listing; otherwise it and its
					// divider are hidden.
					cb_showHiddenFolders.setChecked(showHiddenFolders.get());
					cb_showHiddenFolders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							showHiddenFolders.set(isChecked);
						}
					});
				} else {
					dividerView.setVisibility(View.GONE);
					cb_showHiddenFolders.setVisibility(View.GONE);
				}
				mSortDialog = fragment;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}, true, R.layout.sort_grid_view);

}

/**
 * Dismisses the sort dialog created by handleSortClick.
 */
public void hideSortDialog() {
	fullScreenDialogFragment.dismiss();
}


// ============================================UI Methods====================================//

@Override
public void OnUpdateView() {
	super.OnUpdateView();

	//keep the current empty view visibility state
	//in case view is recreated by ui, set its visibility
	mEmptyView.setVisibility(isEmptyViewVisible);

	// With the list showing, the grid is rebound after the view is recreated.
	if(isEmptyViewVisible == View.GONE){

		if(mGridAdapter != null) {
			mGridAdapter.notifyDataSetChanged();
		}
	}

	mTracker.registerScreen(getAnalyticsCurrentPageName());
	// Nested scrolling is turned back on here and turned off in OnViewRemoved.
	mGalleryView.getRecyclerView().setNestedScrollingEnabled(true);
	viewsListener.showHideTabNoConnectionIcon();

	// set view pager adapter when view recreated
	if (mGalleryView.getViewPager().getAdapter() != mPagerAdapter) {
		mGalleryView.setPagerAdapter(mPagerAdapter);
		mGalleryView.init();
	}

	// set action mode callbacks
	setActionModeCallBack();

	//check if any selected item
	if (mGridAdapter.getSelectedItemsCount() > 0) {
		// A selection survives view recreation in the retained adapter, so action mode is
		// restarted with its count.
		actionModeControlsListener.startActionMode();
		actionModeControlsListener.updateActionModeText(String.valueOf(mGridAdapter.getSelectedItemsCount()));
		mGridAdapter.notifyDataSetChanged();
	}
	else {
		// Without a selection, action mode is closed and the title restored from the navigation
		// state.
		actionModeControlsListener.finishActionMode();
		onNavigationUpdate(mDiscoverListingManager.getToolbarTitle(),
				mDiscoverListingManager.isNavigationBackEnabled());

		// reload data when the uploaded media count has changed
		int freshUploadedFilesCount = this.dbManager.getUploadedMediaCount();
		// Example: 120 uploads at the last check and 125 now triggers a refresh of the current
		// filter; the new count is stored in both cases.
		if (this.lastUploadedFilesCount != freshUploadedFilesCount) {
			requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
		}

		this.lastUploadedFilesCount = freshUploadedFilesCount;
	}

}

@Override
public void OnViewRemoved() {
	super.OnViewRemoved();
	// Stops the hidden list from taking part in nested scrolling and closes an open search.
	mGalleryView.getRecyclerView().setNestedScrollingEnabled(false);
	if (searchView != null && searchView.isSearchOpen()) {
		searchView.closeSearch();
	}
}

//============================================================================================//

public void downloadButtonAction(final G9DiscoverObject mCurrentItem) {
	// Starts a single download; a cold-storage video asks for confirmation first. The grid
	// selection is cleared once the download is started.
	ArrayList<G9DiscoverObject> arrayList = new ArrayList<G9DiscoverObject>();
	arrayList.add(mCurrentItem);
	if (containVideoColdFile(arrayList)) {
		ShowDialog(getString(R.string.request_cold_files_label),
				getString(R.string.request_cold_files),
				getString(R.string.confirm),
				getString(R.string.cancel_label),
				new onDialogListener() {
					@Override
					public void onPositiveClickListener(
							DialogFragment fragment) {
						super.onPositiveClickListener(fragment);
						downloadSingleFileImpl(mCurrentItem);
						mGridAdapter.clearSelectedItems();
						fragment.dismiss();
					}

					@Override
					public void onNegativeClickListener(
							DialogFragment fragment) {
						super.onNegativeClickListener(fragment);
						fragment.dismiss();
					}
				});
	} else {
		downloadSingleFileImpl(mCurrentItem);
		mGridAdapter.clearSelectedItems();
	}
}

/**
 * Routes bottom-bar taps to the action for the pager's current item.
 */
private void initBottomBar() {
	// Tab Selection
	mBottomBar.setOnTabClickedListener(new ExpandableBottomTabBar.OnTabClickedListener() {

		@Override
		public void onTabClicked(View tab, int position) {
			// A pager position beyond the pager data is ignored.
			if(mGalleryView.getViewPager().getCurrentItem()>= mGalleryView.getPagerAdapter().getDataSet().size()) return;
			final G9DiscoverObject mCurrentItem = (G9DiscoverObject)mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
			switch (tab.getId()) {

			case R.id.bst_delete:
				deleteSingleItem(mCurrentItem);

				break;
			case R.id.bst_details:

				// Marks that details were opened from the pager.
				isFromDetails = true;
				showDetailsView(mCurrentItem);
				break;
			case R.id.bst_download:
                downloadButtonAction(mCurrentItem);
				break;
			case R.id.bst_rotate:
				int position1 = mGalleryView.getViewPager().getCurrentItem();
				rotateItem(position1, 90);
				break;
			case R.id.bst_share:
				mDiscoverActionManager.shareSingle(mCurrentItem,mShareListener);
				break;
			case R.id.bst_print:
				mDiscoverActionManager.print(mCurrentItem);
				break;
			default:
				break;
			}
		}
	});


}

    /**
     * Grid tap. It hides the filter and calendar buttons, ignores rows not laid out, retries from
     * an error row and refuses unprocessed files. It then opens by type: music plays, video casts
     * or opens the pager, photos and documents open the pager, and exported types, folders and
     * machines browse. Browse types get the filter and calendar buttons back afterward.
     */
    @Override
    public void onGridItemClicked(final View v) {
        mPagerToolbar.setVisibility(View.VISIBLE);
        mPagerToolbar.animate().alpha(1).setDuration(200).start();
        ((DashboardActivity) getActivity()).hideFilter();
        ((DashboardActivity) getActivity()).hideCalender();

        int position = mGalleryView.getRecyclerView().getChildAdapterPosition(v);
        RecyclerView.ViewHolder vh = mGalleryView.getRecyclerView().findViewHolderForAdapterPosition(position);

        // No view holder means the row is not laid out, so the tap is ignored.
        if (vh == null) return;

        if (vh instanceof DiscoverGalleryRecyclerAdapter.ErrorViewHolder) {
            mGalleryView.onLoadErrorViewClicked();
            return;
        }

        if (vh instanceof DiscoverGalleryRecyclerAdapter.GridViewHolder || vh instanceof DiscoverGalleryRecyclerAdapter.ListViewHolder) {

            //--- click on un-processed item

            G9DiscoverObject item = (G9DiscoverObject) mGalleryView.getRecyclerAdapter().getItem(position);

            if (item == null) return;

            // Machine list rows, folders and content-URI items skip the processing check.
            if (!(vh instanceof DiscoverGalleryRecyclerAdapter.ListMachineItemViewHolder) && item.getFileTypeEnum() != Enumeration.FileType.FOLDER && !item.getIsFileProcessed() && !item.isContentUri()) {
                showToast(mContext.getResources().getString(R.string.still_proccessing));
                return;

            }

            switch (item.getFileTypeEnum()) {

                case Music:
                    mGalleryView.animationStart(position);
                    playMedia(item);
                    break;
                case Video:
                    // Casting needs a cast device and a connected session; otherwise the pager
                    // opens.
                    if (casty != null) {
                        if (Casty.isHasCastDevices() && casty.isConnected()) {
                            G9DiscoverObject obj = (G9DiscoverObject) mGridAdapter.getItem(position);
                            if (obj.getIsFileProcessed()) {
                                castVideo(obj, position);
                            } else {
                                showToast(mContext.getResources().getString(R.string.still_proccessing));
                            }
                        } else {
                            playVideo(position, item);
                        }
                    } else {
                        playVideo(position, item);
                    }
                    break;
                case Photos:
                    mGalleryView.animationStart(position);
                    break;
                case OCR:
                case Documents:
                    mGalleryView.animationStart(position);
                    break;
                // Exported types share the browse path. Offline shows a toast and an exported
                // server path shows a dialog; otherwise execution falls through to NotSet and
                // MACHINE and browses into the item.
                case Messages:
                case Contacts:
                case CallLog:
                case Calendars:
                case FOLDER:

                    //prevent if 2nd dialog pop-up due to 2times click
                    if (isExportedTypesDialogShowing) break;

                    if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                        showToast(getString(R.string.connection_NoInternetConnection));
                        break;
                    }

                    if (AppUtil.isExportedServerPath(item.getFilePath())) {
                        isExportedTypesDialogShowing = true;
                        ShowDialog("", String.format(getString(R.string.msg_dialog_exported_types), item.getDisplayName()), getString(R.string.general_OK), false, new onDialogListener() {
                            @Override
                            public void onPositiveClickListener(DialogFragment dialogFragment) {
                                super.onPositiveClickListener(dialogFragment);
                                isExportedTypesDialogShowing = false;
                                dialogFragment.dismiss();
                            }
                        });
                        break;
                    }
                // Reached directly for NotSet and MACHINE, or by fall-through from the exported
                // types above.
                case NotSet:
                case MACHINE:
                    mDiscoverListingManager.requestBrowseData(true, item, true);
                    break;

                default:
                    break;
            }

            // Browse types bring back the filter button when no date is picked, and the calendar
            // button unless a device was chosen.
            switch (item.getFileTypeEnum()) {
                case Messages:
                case Contacts:
                case CallLog:
                case Calendars:
                case FOLDER:
                case NotSet:
                case MACHINE:
                    if (selectedDateFrom == 0) {
                        ((DashboardActivity) getActivity()).showFilter();
                    }
                    if (!isFromDevices) {
                        ((DashboardActivity) getActivity()).showCalender();
                    }
                    break;
                default:

                    break;


            }
        }

    }

    /**
     * Opens the pager at the given grid position.
     */
    public void showItemInGalleryPager(int position) {

        //switch to gallery pager
        mGalleryView.getPagerAdapter().setActivated(true);
        mGalleryView.getAnimator().enter(position, false);
    }



    /**
     * Long press toggles selection. Refused: cold-storage files other than photos, videos and
     * music; unprocessed files; machines; and calendars that are offline or on exported paths. A
     * non-empty selection starts action mode, without download for folders, contacts, messages and
     * call logs; an empty selection ends it.
     */
    @Override
    public void onGridItemLongClicked(View v) {

        int position = mGalleryView.getRecyclerView().getChildAdapterPosition(v);

        G9DiscoverObject obj = (G9DiscoverObject) mGalleryView.getRecyclerAdapter().getItem(position);

        if (obj == null) return;


        //handle cold files flag
        boolean ismedia = obj.getFileTypeEnum() == Enumeration.FileType.Photos
                || obj.getFileTypeEnum() == Enumeration.FileType.Video
                || obj.getFileTypeEnum() == Enumeration.FileType.Music;

        if (obj.getFileFlag().isColdStorage() && !ismedia) {
            showToast(mContext.getString(R.string.only_photos_and_videos_are_available_from_cold), true);
            return;
        }

        if (!obj.getIsFileProcessed() && !obj.isContentUri()) {
            showToast(mContext.getResources().getString(R.string.still_proccessing));
            return;
        }
        if (obj instanceof G9DiscoverMachineObject) return;


        switch (obj.getFileTypeEnum()) {
            case Calendars:

                if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                    showToast(getString(R.string.connection_NoInternetConnection));
                    return;
                }

                if (AppUtil.isExportedServerPath(obj.getFilePath())) {
                    ShowDialog("", String.format(getString(R.string.msg_dialog_exported_types), obj.getDisplayName()), getString(R.string.general_OK));
                    return;
                }

                break;
        }

        final RecyclerView.ViewHolder vh = mGalleryView.getRecyclerView().findViewHolderForAdapterPosition(position);

        // Toggling needs the view holder to redraw the row's selected state.
        mGridAdapter.toggleItemSelection(obj, vh, position);

        // The download choice follows the type of the item just toggled.
        if (mGridAdapter.getSelectedItemsCount() > 0) {

            if (obj.getFileTypeEnum() == Enumeration.FileType.FOLDER || obj.getFileTypeEnum() == Enumeration.FileType.Contacts || obj.getFileTypeEnum() == Enumeration.FileType.Messages
                    || obj.getFileTypeEnum() == Enumeration.FileType.CallLog
            ) {
                showActionMode(false);
            } else {
                showActionMode(true);

            }
        } else {
            viewsListener.getDiscoverActionMode().finish();
        }


    }

    /**
     * Starts the download with a listener. NEW and EXIST cold-job types get their own dialogs and
     * other types a snackbar; the ad placeholder shows for half a second before the interstitial.
     */
    private void downloadSingleFileImpl(G9DiscoverObject object) {
        mDiscoverActionManager.downloadSingleFile((BaseFragmentActivity) getActivity(), object, new DownloadItemListener() {
            @Override
            public void onDownloadStarted(Enumeration.ColdJobDialogType coldJobDialogType) {

                if (coldJobDialogType == Enumeration.ColdJobDialogType.NEW) {
                    ShowDialog(null, getString(R.string.request_cold_sent_successfully), getString(R.string.confirm), null, new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialogFragment) {
                            super.onPositiveClickListener(dialogFragment);
                            dialogFragment.dismiss();
                        }
                    });
                } else if (coldJobDialogType == Enumeration.ColdJobDialogType.EXIST) {
                    ShowDialog(null, getString(R.string.request_cold_already_sent), getString(R.string.confirm), null, new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialogFragment) {
                            super.onPositiveClickListener(dialogFragment);
                            dialogFragment.dismiss();
                        }
                    });
                } else {
                    showSnackBar(Objects.requireNonNull(getView()).getRootView(), getString(R.string.download_started), "");
                }
                frameLayout.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("downloadButtonAction", "downloadButtonAction");
                            frameLayout.setVisibility(View.GONE);
                            InterstitialAd interstitialAd = ads.getAd();
                            showAd_BACKUP(interstitialAd);


                        } catch (Exception ex) {
                            Log.d("e.get", ex.getMessage());
                        }

                    }
                }, 500);
            }

            @Override
            public void onDownloadFailed() {
                ShowDialog(mContext.getString(R.string.download_finished_failed_title), mContext.getString(R.string.download_finished_failed_msg), mContext.getString(R.string.general_OK));
            }
        }, false, true);
    }

    /**
     * Drops grid items whose file path is in itemsID; the data set is iterated as
     * G9DiscoverObject.
     */
    public void deleteItems(ArrayList<String> itemsID) {


        ArrayList<Object> Items = new ArrayList<>();

        for (G9DiscoverObject obj : (ArrayList<G9DiscoverObject>) mGalleryView.getRecyclerAdapter().getDataSet()) {
            if (itemsID.contains(obj.getFilePath())) {
                Items.add(obj);
            }
        }
        mGalleryView.removeItemsFromDataSets(Items);
    }

    /**
     * Sets the favorite flag on matching items in both the grid and pager sets, matched by file
     * path, then redraws both.
     */
    public void favoriteItems(ArrayList<String> itemsID) {
        ArrayList<G9DiscoverObject> discoverItems = mGalleryView.getRecyclerAdapter().getDataSet(), pinchedItems = mGalleryView.getPagerAdapter().getDataSet();

        for (G9DiscoverObject item : discoverItems) {
            if (itemsID.contains(item.getFilePath()))
                item.setIsFavoriteFile(true);
        }


        for (G9DiscoverObject item : pinchedItems) {
            if (itemsID.contains(item.getFilePath()))
                item.setIsFavoriteFile(true);
        }

        mGalleryView.getRecyclerAdapter().notifyDataSetChanged();
        mGalleryView.getPagerAdapter().notifyDataSetChanged();
    }

    /**
     * Clears the favorite flag the same way favoriteItems sets it.
     */
    public void unFavoriteItems(ArrayList<String> itemsID) {
        ArrayList<G9DiscoverObject> discoverItems = mGalleryView.getRecyclerAdapter().getDataSet(), pinchedItems = mGalleryView.getPagerAdapter().getDataSet();

        for (G9DiscoverObject item : discoverItems) {
            if (itemsID.contains(item.getFilePath()))
                item.setIsFavoriteFile(false);
        }


        for (G9DiscoverObject item : pinchedItems) {
            if (itemsID.contains(item.getFilePath()))
                item.setIsFavoriteFile(false);
        }

        mGalleryView.getRecyclerAdapter().notifyDataSetChanged();
        mGalleryView.getPagerAdapter().notifyDataSetChanged();
    }

    /**
     * Redraws the first grid row whose hash id matches.
     */
    protected void updateItem(G9DiscoverObject itemToUpdate) {
        ArrayList<G9DiscoverObject> discoverItems = mGalleryView.getRecyclerAdapter().getDataSet();
        for (int i = 0; i < discoverItems.size(); i++)
            if (discoverItems.get(i).getHashID() == itemToUpdate.getHashID()) {
                mGridAdapter.notifyItemChanged(i);
                break;
            }

    }


    /**
     * Opens a document through the action manager, with a target path under the app's
     * downloadCache folder and a progress dialog. Callbacks move to the UI thread: failure,
     * success and retrieve failure close the dialog, and failure also shows a toast with the
     * extension that no app handles.
     */
    protected void handleOpenDocument(G9DiscoverObject mCurrentItem) {


        final ProgressDialog mOpenDocDialog = createOpenFileDialog();
        mOpenDocDialog.setMax(100);
        mOpenDocDialog.setProgress(0);
        mOpenDocDialog.show();
        // The path joins a fixed prefix, the app folder, /downloadCache/ and the file name.
        mDiscoverActionManager.openDocument(mCurrentItem, "", "1/40" + DataStorage.getZoolzIntelliFolder(mContext) + "/downloadCache/" + mCurrentItem.getFileName(), new OpenFileListener() {

            @Override
            public void onOpenFailure() {
                final G9DiscoverObject item = mCurrentItem;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroyOpenDocDialog(mOpenDocDialog);
                        showToast(mContext.getString(R.string.no_app_to_handle_file) + item.getExtension());
                    }
                });

            }

            @Override
            public void onOpenSuccess() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroyOpenDocDialog(mOpenDocDialog);
                    }
                });

            }

            @Override
            public void onOpenProgress(final long current, final long total) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Example: 250 of 1000 gives 25. A total of 0 throws
                            // ArithmeticException, which the catch swallows.
                            int percent = (int) (current * 100 / total);
                            mOpenDocDialog.setProgress(percent);
                        } catch (Exception e) {

                        }
                    }
                });

            }

            @Override
            public void onRetrieveFailure() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destroyOpenDocDialog(mOpenDocDialog);
                    }
                });
            }

        });
    }


    /**
     * Fades the details panel out over 500 ms and then removes it; the pager bar and toolbar fade
     * back in.
     */
    private void hideDetailsView() {
        mDetailsRootView.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mDetailsRootView.setVisibility(View.GONE);
            }
        }).start();
        mBottomBar.setVisibility(View.VISIBLE);
        mPagerToolbar.setVisibility(View.VISIBLE);

        mBottomBar.animate().alpha(1).setDuration(500).start();
        mPagerToolbar.animate().alpha(1).setDuration(500).start();
    }

    /**
     * Fills the details panel for one item: name, modified date, backup date, size when non-zero,
     * type when the extension is not empty, and path. Server paths (starting with 1 or 2) are
     * converted to local form; the path is prefixed with the device name.
     */
    private void showDetailsView(final G9DiscoverObject item) {

        ArrayList<DetailsItemModel> items = new ArrayList<>();

        items.add(new DetailsItemModel(mContext.getString(R.string.details_name), item.getFileName()));
        items.add(new DetailsItemModel(mContext.getString(R.string.details_date), AppDateAndTimeUtil.getFormattedDateAndTime(item.getModificationDate())));
        items.add(new DetailsItemModel(mContext.getString(R.string.details_backup_date), AppDateAndTimeUtil.getFormattedDateAndTime(item.getBackupDate())));

        if (item.getFileSize() != 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.details_size), AppUtil.formatSize(item.getFileSize())));
        if (!item.getExtension().isEmpty())
            items.add(new DetailsItemModel(mContext.getString(R.string.details_type), item.getExtension()));

        boolean isServerPath = false;

        String devNam;
        // A path equal to the file name gets no slash after the device name; other paths get one.
        if (item.getFilePath().replace(item.getFileName(), "").equals(""))
            devNam = item.getDeviceName();
        else
            devNam = item.getDeviceName() + "/";
        if (item.getFilePath().startsWith("1") || item.getFilePath().startsWith("2")) {
            isServerPath = true;
        }
        items.add(new DetailsItemModel(mContext.getString(R.string.details_path), devNam + ((isServerPath) ? AppUtil.convertServerFilePathToLocalFilePath(mContext, item.getFilePath(), true) : item.getFilePath())));

        mDetailsRecycler.setAdapter(mDetailsViewAdapter);

        mDetailsViewAdapter.refreshDataSet(items);

        // Opening details clears the selection and action mode. destroyActionMode also hides this
        // panel, so the panel is made visible after that call.
        isFilterSelected = true;
        mGridAdapter.clearSelectedItems();
        destroyActionMode();
        mDetailsRootView.setAlpha(0);
        mDetailsRootView.setVisibility(View.VISIBLE);
        mDetailsRootView.animate().alpha(1).setDuration(500).start();
        mBottomBar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mBottomBar.setVisibility(View.GONE);
            }
        }).start();

        mPagerToolbar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mPagerToolbar.setVisibility(View.GONE);
            }
        }).start();

    }

    /**
     * Summarizes a multi-item selection: count, total size when non-zero, and per-type counts
     * shown just when above zero. Example: 2 photos, 1 song and 1 folder give total 4, images 2,
     * music 1 and others 1. A single item uses the one-item panel.
     */
    private void showDetailsViewForMutipleFiles(ArrayList<G9DiscoverObject> allObjects) {
        if (allObjects.size() == 1) {
            showDetailsView(allObjects.get(0));
            return;
        }
        int count = allObjects.size();
        long size = 0;
        int images = 0, videos = 0, documents = 0, music = 0, others = 0;
        for (int i = 0; i < allObjects.size(); i++) {
            size += allObjects.get(i).getFileSize();
            switch (allObjects.get(i).getFileTypeEnum()) {
                case Photos:
                    images++;
                    break;
                case Video:
                    videos++;
                    break;
                case Documents:
                case OCR:
                    documents++;
                    break;
                case Music:
                    music++;
                    break;
                default:
                    others++;
                    break;
            }
        }
        ArrayList<DetailsItemModel> items = new ArrayList<>();


        items.add(new DetailsItemModel(mContext.getString(R.string.total_files_count), String.valueOf(count)));
        if (size != 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.total_files_size), AppUtil.formatSize(size)));
        if (images > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_images), String.valueOf(images)));
        if (videos > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_videos), String.valueOf(videos)));
        if (documents > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_documents), String.valueOf(documents)));
        if (music > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_music), String.valueOf(music)));
        if (others > 0)
            items.add(new DetailsItemModel(mContext.getString(R.string.title_others), String.valueOf(others)));


        mDetailsRecycler.setAdapter(mDetailsViewAdapter);

        mDetailsViewAdapter.refreshDataSet(items);
        mDetailsRootView.setAlpha(0);
        mDetailsRootView.setVisibility(View.VISIBLE);
        mDetailsRootView.animate().alpha(1).setDuration(500).start();

        mPagerToolbar.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                mPagerToolbar.setVisibility(View.GONE);
            }
        }).start();

    }

    /**
     * Starts the shared action mode if it is not running and sets its title to the selection
     * count. Download stays visible for media selections and is hidden otherwise.
     */
    protected void showActionMode(boolean download) {
        setActionModeCallBack();
        DiscoverActionMode discoverActionMode = viewsListener.getDiscoverActionMode();
        if (!discoverActionMode.isActionsModStarted) {
            discoverActionMode.start();
            if (download) {
                mMenuDownloadItem = discoverActionMode.findMenuItemById(R.id.action_download);
            } else {
                discoverActionMode.findMenuItemById(R.id.action_download).setVisible(false);
            }
        }
        discoverActionMode.setTitle(String.valueOf(mGridAdapter.getSelectedItemsCount()));
    }

    protected void setActionModeCallBack() {
        viewsListener.getDiscoverActionMode().setCallBack(new ActionModeCallBack() {

            @Override
            public void onActionItemClicked(ActionMode mode, final MenuItem item) {
                // While a selected item is still processing, actions other than details show the
                // explanation dialog.
                if (mGridAdapter.getSelectedYetProccessingCount() > 0 && item.getItemId() != R.id.action_details) {
                    showActionModeDeniedRationale();
                    return;
                }
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Delete: over the adapter's limit shows a toast, a non-empty selection
                        // asks for confirmation, and an empty one shows the no-selection toast.
                        if (mGridAdapter.getSelectedFilesList().size() > mGridAdapter.getDeleteLimitSize()) {
                            showToast(mContext.getString(R.string.delete_limit_reached, String.valueOf(mGridAdapter.getDeleteLimitSize())), false);
                        } else {
                            if (mGridAdapter.getSelectedFilesList().size() > 0) {
                                ShowDialog(BaseDiscoverFragment.this.getString(R.string.deleted_selected_title), getString(R.string.deleted_selected), getString(R.string.general_OK), getString(R.string.general_Cancel), new onDialogListener() {
                                    @Override
                                    public void onPositiveClickListener(DialogFragment dialog) {
                                        dialog.dismiss();
                                        deleteMultipleItems(mGridAdapter.getSelectedFilesList());
                                        super.onPositiveClickListener(dialog);
                                    }

                                    @Override
                                    public void onNegativeClickListener(DialogFragment dialog) {
                                        dialog.dismiss();
                                        super.onNegativeClickListener(dialog);
                                    }
                                });
                            } else
                                showToast(getString(R.string.toast_no_items_selected));
                        }
                        break;

                    case R.id.action_download:
                        if (mGridAdapter.getSelectedItemsCount() == 0) {
                            showToast(mContext.getString(R.string.toast_no_items_selected));
                        } else {
                            downloadSelectedItems(mGridAdapter.getSelectedFilesList());
                            destroyActionMode();
                        }
                        break;
                    case R.id.action_details:
                        if (mGridAdapter.getSelectedItemsCount() == 0) {
                            showToast(mContext.getString(R.string.toast_no_items_selected));
                        } else {
                            showDetailsViewForMutipleFiles(mGridAdapter.getSelectedFilesList());
                        }
                        break;

                    // Share checks the limit and the count, then shares one or several items and
                    // closes the action mode.
                    case R.id.action_share:
                        if (mGridAdapter.getSelectedFilesList().size() > mGridAdapter.getShareLimitSize()) {
                            showToast(mContext.getString(R.string.share_limit_reached, String.valueOf(mGridAdapter.getShareLimitSize())), false);
                        } else if (mGridAdapter.getSelectedItemsCount() == 0) {
                            showToast(mContext.getString(R.string.toast_no_items_selected));
                        } else {
                            if (mGridAdapter.getSelectedItemsCount() > 1) {
                                mDiscoverActionManager.shareMultiple(mGridAdapter.getSelectedFilesList(), mShareListener);
                            } else {
                                mDiscoverActionManager.shareSingle(mGridAdapter.getSelectedFilesList().get(0), mShareListener);
                            }
                            destroyActionMode();
                        }
                        break;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                super.onDestroyActionMode(mode);
                // Closing action mode from the system clears the selection and restores the title.
                BaseDiscoverFragment.this.destroyActionMode();
                onNavigationUpdate(mDiscoverListingManager.getToolbarTitle(), mDiscoverListingManager.isNavigationBackEnabled());
            }
        });
    }

    private void showActionModeDeniedRationale() {
        ShowDialog(mContext.getString(R.string.proccessing_banner_title), mContext.getString(R.string.some_actions_disabled_processing), mContext.getString(R.string.general_OK));
    }

    /**
     * Hides the details panel, ends the shared action mode and clears a selection if there is one.
     */
    private void destroyActionMode() {
        mDetailsRootView.setVisibility(View.GONE);
        viewsListener.getDiscoverActionMode().finish();
        if (mGridAdapter.getSelectedItemsCount() > 0)
            mGridAdapter.clearSelectedItems();
    }

    /**
     * Asks before downloading a selection that holds a cold-storage video; otherwise downloads at
     * once.
     */
    private void downloadSelectedItems(final ArrayList<G9DiscoverObject> itemToDownload) {
        if (containVideoColdFile(itemToDownload)) {
            ShowDialog(getString(R.string.request_cold_files_label), getString(R.string.request_cold_files), getString(R.string.confirm), getString(R.string.cancel_label), new onDialogListener() {
                @Override
                public void onPositiveClickListener(DialogFragment dialog) {
                    super.onPositiveClickListener(dialog);
                    downloadMultipleFilesImpl(itemToDownload);
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClickListener(DialogFragment dialog) {
                    super.onNegativeClickListener(dialog);
                    dialog.dismiss();
                }
            });
        } else {
            downloadMultipleFilesImpl(itemToDownload);
        }
    }

    /**
     * Starts the multi-download and clears the selection right away; results come back through the
     * listener.
     */
    private void downloadMultipleFilesImpl(ArrayList<G9DiscoverObject> list) {
        mDiscoverActionManager.downloadMultipleFiles((BaseFragmentActivity) getActivity(), list, new DownloadItemListener() {

            @Override
            public void onDownloadStarted(Enumeration.ColdJobDialogType type) {
                if (type == Enumeration.ColdJobDialogType.NEW) {
                    BaseDiscoverFragment.this.ShowDialog(null, getString(R.string.request_cold_sent_successfully), getString(R.string.confirm), null, new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialog) {
                            super.onPositiveClickListener(dialog);
                            dialog.dismiss();
                        }
                    });
                } else if (type == Enumeration.ColdJobDialogType.EXIST) {
                    BaseDiscoverFragment.this.ShowDialog(null, getString(R.string.request_cold_already_sent), getString(R.string.confirm), null, new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialog) {
                            super.onPositiveClickListener(dialog);
                            dialog.dismiss();
                        }
                    });
                } else
                    showSnackBar(viewsListener.getRootCoordinatorLayout(), getString(R.string.download_started), "");
            }

            @Override
            public void onDownloadFailed() {
                ShowDialog(mContext.getString(R.string.download_finished_failed_title), mContext.getString(R.string.download_finished_failed_msg), mContext.getString(R.string.general_OK));
            }
        }, false, true);
        mGridAdapter.clearSelectedItems();
    }

    /**
     * True if the list holds a cold-storage video; the loop stops at the first one.
     */
    private boolean containVideoColdFile(ArrayList<G9DiscoverObject> downloadItems) {
        boolean containsCold = false;
        for (int i = 0; i < downloadItems.size(); i++) {
            if (downloadItems.get(i).getFileFlag().isColdStorage() && downloadItems.get(i).getFileTypeEnum() == Enumeration.FileType.Video) {
                containsCold = true;
                break;
            }
        }
        return containsCold;
    }

    /**
     * Clears the selected flag on the given items.
     */
    private void deSelectFileList(ArrayList<G9DiscoverObject> files) {
        for (int i = 0; i < files.size(); i++)
            files.get(i).setSelected(false);
    }

    /**
     * Wraps one item so it goes through the undoable multi-delete.
     */
    private void deleteSingleItem(G9DiscoverObject item) {
        ArrayList<G9DiscoverObject> list = new ArrayList<>();
        list.add(item);
        deleteMultipleItems(list);
    }

    /**
     * Deletes with undo. Folder-type items move to a separate list, fully selected headers join
     * the files, and grid and pager positions are recorded for undo. Items leave the galleries at
     * once, a 10-second undo snackbar shows, and a worker waits. Without undo, and with the user
     * logged in, files go to DeleteFilesManager and folders to DeleteFolders_API. File deletes
     * failing with a service error put the items back.
     */
    protected void deleteMultipleItems(final ArrayList<G9DiscoverObject> listToDelete) {
        stayInDeleteLoop = true;
        // The start time identifies this delete in deleteStatues, so its undo affects this delete
        // alone.
        final long deleteID = System.currentTimeMillis();
        deleteStatues.put(deleteID, true);
        final ArrayList<Integer> listOfSelectedPos = new ArrayList<>();
        final ArrayList<Integer> listOfPagerPos = new ArrayList<>();
        final ArrayList<G9DiscoverObject> folderListToDelete = new ArrayList<>();
        final ArrayList<Object> headerKeysList = new ArrayList<>(mGridAdapter.getHeadersHashMap().keySet());
        // Runs before positions are recorded, since it moves folder-type items out of
        // listToDelete.
        String finalFoldersIDs = deleteFoldersAndReturnIDs(listToDelete, folderListToDelete);
        // A header whose items are all selected is deleted along with them
        for (int i = 0; i < headerKeysList.size(); i++) {
            if (((G9DiscoverHeaderObject) mGridAdapter.getHeadersHashMap().get(headerKeysList.get(i)))
                    .getSelectedItemsCount() > 0 &&
                    ((G9DiscoverHeaderObject) mGridAdapter.getHeadersHashMap().get(headerKeysList.get(i))).getItemsCount() ==
                            ((G9DiscoverHeaderObject) mGridAdapter.getHeadersHashMap().get(headerKeysList.get(i)))
                                    .getSelectedItemsCount())
                listToDelete.add((G9DiscoverObject) mGridAdapter.getHeadersHashMap().get(headerKeysList.get(i)));
        }

        // Receives the position lists that undo later passes to notifyFilesAdded to put items back
        // where they were: the files' positions first, then the folders'.
        removeColdStorageFilesFromList(listToDelete, listOfSelectedPos, listOfPagerPos);
        removeColdStorageFilesFromList(folderListToDelete, listOfSelectedPos, listOfPagerPos);
        // While the pager is open, the grid position of the first item is appended once more.
        if (mGalleryView.getAnimator() != null && !mGalleryView.getAnimator().isLeaving() && !listToDelete.isEmpty())
            listOfSelectedPos.add(mGridAdapter.getDataSet().indexOf(listToDelete.get(0)));
        // An empty selection just closes the action mode.
        if (listToDelete.size() != 0 || folderListToDelete.size() != 0) {
            deSelectFileList(listToDelete);
            deSelectFileList(folderListToDelete);
            mGridAdapter.clearSelectedItems(false);
            notifyFilesDeleted(listToDelete);
            if (!folderListToDelete.isEmpty())
                notifyFilesDeleted(folderListToDelete);
            // Action mode ends after the remove animation, so rows animate out first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewsListener.getDiscoverActionMode().finish();
                }
            }, mGalleryView.getmItemAnimator().getRemoveDuration());
            // The activity is told about files first, then folders.
            if (onAddOrDeleteItemsToDeleteListInActivityListener != null) {
                onAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(listToDelete, true);
                onAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(folderListToDelete, true);
            }
            isDeleting = true;
            // The snackbar lasts 10000 ms; the worker's wait below runs a little longer.
            final Snackbar undoSnackbar = snackbar = showSnackBar(viewPagerRootView, getString(R.string.undo_massage_discover_text)
                    , getString(R.string.undoDelete_button_text), 10000, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (onAddOrDeleteItemsToDeleteListInActivityListener != null) {
                            onAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(listToDelete, false);
                            onAddOrDeleteItemsToDeleteListInActivityListener.OnAddOrDeleteItemsToDeleteListInActivity(folderListToDelete, false);
                        }
                        // Files and folders go back in one pass, so each lands at its original
                        // position.
                        ArrayList<G9DiscoverObject> restored = new ArrayList<>(listToDelete);
                        restored.addAll(folderListToDelete);
                        notifyFilesAdded(restored, listOfSelectedPos, listOfPagerPos);
                        isEmptyViewVisible = View.GONE;
                        mEmptyView.setVisibility(isEmptyViewVisible);
                        // Marking this delete as undone makes the worker skip the server call.
                        deleteStatues.put(deleteID, false);
                    } catch (Exception e) {
                        mG9Log.Log(e.getMessage());
                    }
                }
            });

            // Wait example: i runs 0, 100, … 10100, which is 102 sleeps of 100 ms, about 10.2 s,
            // unless stayInDeleteLoop turns false first.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Wait out the undo period before sending the delete to the server
                    for (int i = 0; stayInDeleteLoop && i <= 10100; i += 100) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The snackbar is dismissed once the wait ends, whether by timeout or early
                    // exit.
                    undoSnackbar.dismiss();
                    // Server calls are skipped when undo cleared this delete's flag or the user is
                    // not logged in.
                    if (deleteStatues.get(deleteID) && SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
                        if (listToDelete.size() > 0)
                            mDiscoverActionManager.deleteFilesList((BaseFragmentActivity) getActivity(), listToDelete, true, new DeleteFilesManager.OnDeleteFilesListener() {
                                @Override
                                public void onDeletingFilesStart() {
                                }

                                @Override
                                public void onDeleteFilesSuccess(List<String> deletedItems) {

                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Server success also clears the local discover cache
                                            // and the stored favorite copies of deleted favorites.
                                            dbManager.bulkDeleteFromDiscoverCache(listToDelete);
                                            for (G9DiscoverObject item : listToDelete) {
                                                if (item.getIsFavoriteFile()) {
                                                    AppUtil.deleteFavFromDisk(mContext, item.getHashID());
                                                    dbManager.deleteFromFavoritesTable(String.valueOf(item.getHashID()));
                                                }
                                            }

                                            // A refresh requested during the delete runs now.
                                            if (isRefreshMode) {
                                                isRefreshMode = false;
                                                BaseDiscoverFragment.this.requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
                                            }
                                            isDeleting = false;
                                        }
                                    });
                                }

                                @Override
                                public void onDeleteFilesFailed(final ServerResponse response) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            isDeleting = false;
                                            // Service errors go to the shared error handler, and
                                            // the files return to the grid at their recorded
                                            // positions.
                                            if (response.getState() == ServerResponse.ResponseState.ServiceError) {
                                                new RequestServerHandler((BaseFragmentActivity) getActivity()).handleRequestErrors(response);
                                                notifyFilesAdded(listToDelete, listOfSelectedPos, listOfPagerPos);
                                            }
                                        }
                                    });

                                }
                            });
                        // Folders use a separate API with the machine of the first folder and the
                        // comma list of ids; the sync client runs the request on this worker
                        // thread.
                        if (folderListToDelete.size() > 0) {
                            Log.i("DeleteFolders_API", "deletefolder");
                            DeleteFolders_API deleteFolders_api = new DeleteFolders_API(mContext);
                            deleteFolders_api.setHeaderParameters(folderListToDelete.get(0).getMachineGUID(), finalFoldersIDs);
                            deleteFolders_api.setListener(new ResponseListener() {
                                @Override
                                public void onSuccessResponse(ServerResponse serverResponse) {
                                    folderListToDelete.clear();
                                    // Folder deletion success shows a dialog; isDeleting is
                                    // cleared when it is confirmed.
                                    ShowDialog(getString(R.string.delete_time_title), getString(R.string.delete_time_description), getString(R.string.confirm), false, new onDialogListener() {
                                        @Override
                                        public void onPositiveClickListener(DialogFragment dialog) {
                                            super.onPositiveClickListener(dialog);
                                            dialog.dismiss();
                                            isDeleting = false;
                                        }
                                    });
                                }

                                @Override
                                public void onFailedResponse(ServerResponse serverResponse) {
                                    super.onFailedResponse(serverResponse);
                                    Log.i("DeleteFolders_API", "onFailure : " + serverResponse.getErrorMsg());
                                    isDeleting = false;
                                }
                            });
                            deleteFolders_api.useSyncHTTPClient();
                            deleteFolders_api.sendRequest();
                        }
                    } else {
                        // Undone or logged-out delete: clear the flag and run a deferred refresh.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isDeleting = false;
                                if (isRefreshMode) {
                                    isRefreshMode = false;
                                    BaseDiscoverFragment.this.requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
                                }
                            }
                        });
                    }
                }
            }).start();
        } else destroyActionMode();
    }

    /**
     * Request code for the descriptions screen; onActivityResult stores the returned descriptions
     * on the current pager item.
     */
    private static final int IMG_DESCRIPTION_REQ_CODE = 6548;

    /**
     * Moves the folders, contacts, messages and call logs of a selection into "folders"
     * and returns their file IDs as a comma separated string
     *
     * @param selectedItemsToDelete : selected items, the moved ones are removed from it
     * @return fileIDs
     */
    private String deleteFoldersAndReturnIDs(ArrayList<G9DiscoverObject> selectedItemsToDelete, ArrayList<G9DiscoverObject> folders) {
        // Example: folders with ids 11 and 12 give "11,12," with a trailing comma.
        String fileIDs = "";

        ArrayList<G9DiscoverObject> removeList = new ArrayList<>();

        for (G9DiscoverObject item : selectedItemsToDelete) {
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

    /**
     * Removes nothing from the list. It appends, in list order, the item's grid position and its
     * pager position (or -1 for headers) to the given lists; an item missing from a set gives -1
     * there.
     */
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
        // Removes the items from both adapters, lets the subclass react, and shows the empty view
        // when the grid ends up empty.
        mGalleryView.removeItemsFromDataSets((List) items);
        onAdaptersUpdated();
        if (mGalleryView.getRecyclerAdapter().getItemCount() == 0) {
            showEmptyView(true, false);
        }
    }

    /**
     * adds "items" in galleries' data set & notifies their adapters of data change
     */
    protected void notifyFilesAdded(ArrayList<G9DiscoverObject> items, ArrayList<Integer> insertedGridItemsPositions, ArrayList<Integer> insertedPagerItemsPositions) {
        // Puts items back at the given grid and pager positions.
        mGalleryView.addItemsToDataSets((ArrayList) items, insertedGridItemsPositions, insertedPagerItemsPositions);
        onAdaptersUpdated();
    }

    /**
     * Paging. The listing manager loads the next page at once; in calendar mode the next ascending
     * page is requested after a 1-second delay.
     */
    @Override
    public void onLoadMoreThresholdReached() {
        if (selectedDateFrom == 0) {
            requestDiscoverData(false, false, mDiscoverListingManager.getCurrentFilter());
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCalenderDiscoverDateManeger.requestAscCalenderDiscoverData(false, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedAscending);
                }
            }, 1000);
        }
    }//end onLoadMoreThresholdReached

    /**
     * When the top of a calendar list is reached, the descending page is requested to fill the
     * list above.
     */
    @Override
    public void onCalenderUpperLoadMoreThresholdReached() {
        mCalenderDiscoverDateManeger.requestDescCalenderDiscoverData(false, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedDescending);
    }

    /**
     * After a large preview finishes, shows the descriptions button for processed photos when the
     * feature is on, and runs the intro check.
     */
    @Override
    public void onLargeThumbCompleted() {
        int vid = mPagerAdapter.getCurrentPage();
        // Guards against a current page index beyond the pager data.
        if (mPagerAdapter.getDataSet().size() > 0 && mPagerAdapter.getDataSet().size() > vid) {

            G9DiscoverObject document = (G9DiscoverObject) mPagerAdapter.getDataSet().get(vid);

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
        ArrayList<G9DiscoverObject> selection = new ArrayList<>();
        selection.add(document);
        downloadSelectedItems(selection);
    }

    @Override
    public void downloadButton(G9DiscoverObject item) {
        downloadButtonAction(item);
    }

    /**
     * When called with position 0 and the current item is a photo, casts it if its id differs from
     * the one last cast.
     */
    @Override
    public void onItemInPagerScrolled(int position) {
        final G9DiscoverObject document = (G9DiscoverObject) mPagerAdapter.getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
        if (position == 0 && document.getFileTypeEnum() == Enumeration.FileType.Photos) {
            Long currentId = document.getFileID();
            if (!currentCastedId.equals(currentId)) {
                currentCastedId = currentId;
                if (casty != null && Casty.isHasCastDevices() && casty.isConnected()) {
                    castImage(document);
                }
            }
        }
    }

    /**
     * Adjusts the pager chrome for the selected item: play button, processing indicator,
     * descriptions button and bottom-bar buttons by type. Cold-storage items lose delete
     * (documents also lose open, download and share). The toolbar menu is cleared and set to show
     * icons.
     */
    @Override
    public void onItemInPagerSelected(final int position) {

        // Positions beyond the pager data are ignored.
        if (mPagerAdapter.getDataSet().size() > 0 && mPagerAdapter.getDataSet().size() > position) {
            hideView(imgRequestDescriptions);
            View rotateButton = mBottomBar.findViewById(R.id.bst_rotate);
            View printButton = mBottomBar.findViewById(R.id.bst_print);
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
                    if (document.getFileFlag().isColdStorage()) {
                        hideView(deleteButton);
                    } else {
                        showView(deleteButton);
                    }

                    // 200 ms later the page's holder is checked for a preview error, and a toast
                    // shows if it is set.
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
                // Video sets the processing indicator and then falls through to Music's handling,
                // which hides and cancels the indicator.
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
                // OCR items hide open, rotate and print; cold-storage ones also hide download,
                // delete and share.
                case OCR:
                    hideView(mDocumentButton);
                    hideView(rotateButton);
                    hideView(printButton);

                    hideView(processing_indicator);
                    processing_indicator.Cancel();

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
                // Unknown types hide open, download, delete and the indicator.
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

            // If the large preview is already loaded, the completion handler runs now instead of
            // waiting for it.
            if (vh != null && ((DiscoverGalleryPagerAdapter.DefaultViewHolder) vh).isLargeThumbLoaded()) {
                onLargeThumbCompleted();
            } else {
                hideView(imgRequestDescriptions);
            }

        }// endif
    }

    /**
     * Video and music show the play button when they have a transcoded audio URL; other types when
     * they have a transcoded SD video URL.
     */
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

    /**
     * Null-safe hide.
     */
    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe show.
     */
    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Retry from the inline error row requests the next page.
     */
    @Override
    public void onLoadErrorViewClicked() {
        requestDiscoverData(false, false, mDiscoverListingManager.getCurrentFilter());
    }

    /**
     * True when sub or level-3 filter ids are selected in the bottom menu.
     */
    public boolean isAnyFilterSelected() {
        List<String> subFilterIds = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Sub");
        List<String> level3FilterIds = viewsListener.getBottomFiltersMenu().getSelectedFiltersIds("Level3");
        return subFilterIds.size() > 0 || level3FilterIds.size() > 0;
    }

    /**
     * Back handling closes one layer at a time: showcase, details, open pager, filter menu,
     * selection, search. Next, an active search or type filter resets to FileTypeFlags.All.
     * Otherwise the navigation stack is popped through the subclass; at its root a calendar filter
     * is cleared, the list scrolls to the top and the base class decides.
     */
    @Override
    public boolean onBackPressed() {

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

        // Closing the filter menu consumes back when no filter is selected; with a filter
        // selected, handling continues to the reset below.
        if (viewsListener.getBottomFiltersMenu() != null && viewsListener.getBottomFiltersMenu().isMenuFiltersOpened()) {
            boolean isFilterSelected = isAnyFilterSelected();
            viewsListener.getBottomFiltersMenu().closeMenu();
            if (!isFilterSelected) {
                return true;
            }
        }

        if (mGridAdapter != null && mGridAdapter.isSelectionEnabled()) {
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

        if (shouldClearSearchOnBack || mDiscoverListingManager.getCurrentFilter() != Enumeration.FileTypeFlags.All) {

            shouldClearSearchOnBack = false;
            mDiscoverListingManager.setSearchQuery("");

            resetFilters();
            resetFilterIcon();
            clearSelectedFilters();
            setMainFilterChecks();

            requestDiscoverData(true, false, Enumeration.FileTypeFlags.All);

            // The calendar button returns when neither a device nor a filter was chosen, or when
            // the listing is at the first discover level.
            if (isFromDevices || isFilterSelected) {
                if (isInNavigationInFirstDiscover()) {
                    ((DashboardActivity) getActivity()).showCalender();
                    isFromDevices = false;
                }
            } else {
                ((DashboardActivity) getActivity()).showCalender();
            }

        } else {
            // The subclass handles a successful pop of the navigation stack.
            if (mDiscoverListingManager.handleBackPress()) {
                handleBackPressed();
                return true;
            } else {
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
                mAppBar.setExpanded(true, true);
                // Scrolls to the top before the base class handles back.
                mGalleryView.getRecyclerView().getLayoutManager().smoothScrollToPosition(mGalleryView.getRecyclerView(), new RecyclerView.State(), 0);
                return super.onBackPressed();
            }
        }
        // Reset paths consume the back press.
        return true;
    }

    @Override
    public void onDestroyView() {
        // Ends the undo wait so the delete worker proceeds; a delete that was not undone is then
        // sent.
        stayInDeleteLoop = false;
        isDeleting = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the threads started in onCreate.
        mGridAdapter.stopHandlerThread();
        mPagerAdapter.stopHandlerThread();
        super.onDestroy();
    }

    /**
     * Copies the pager image's bitmap into the placeholder used as the shared element. The
     * drawable must be a BitmapDrawable for the cast to succeed.
     */
    private void showTempImageForTransition(RecyclePagerAdapter.ViewHolder vh) {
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
     * Hides the pager controls, swaps in the placeholder and starts the descriptions screen with a
     * shared-element transition on it. The result arrives with IMG_DESCRIPTION_REQ_CODE.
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
        getActivity().startActivityForResult(intent, IMG_DESCRIPTION_REQ_CODE, options.toBundle());
    }

    /**
     * A tap on a page toggles the bottom bar and toolbar. An alpha above 0 counts as visible and
     * fades out over 200 ms; otherwise the view fades back in.
     */
    @Override
    public void onPageClicked(View view) {


        int pos = mGalleryView.getViewPager().getCurrentItem();
        G9DiscoverObject document = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(pos);
        RecyclePagerAdapter.ViewHolder vh = mGalleryView.getPagerAdapter().getViewHolder(pos);

        switch (view.getId()) {
            default:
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

    /**
     * Callback for when ViewPager has been opened
     */
    @Override
    public void onViewPagerOpened() {
        // Locks the navigation drawer closed while the pager is open; onViewPagerClosed unlocks
        // it.
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getNavigationDrawer() != null)
            ((DashboardActivity) getActivity()).getNavigationDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mGalleryView.getPagerAdapter().getDataSet().size();
    }

    /**
     * Applies an extra rotation to the photo at the given pager position and refreshes the views
     */
    private void rotateItem(final int itemPosition, final int rotationAmount) {

        G9DiscoverObject obj = (G9DiscoverObject) mPagerAdapter.getDataSet().get(itemPosition);

        // Example: a photo at 270 plus 90 asks for 360; no wrapping is applied here. The views
        // refresh only if the action manager accepts the rotation.
        final int newRotation = obj.getRotation() + rotationAmount;

        if (mDiscoverActionManager.applyRotationToPhoto(obj, newRotation)) {

            mGalleryView.notifyItemChanged(obj);

            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the descriptions intro as shown when the pager is open, the intro is unseen and the
     * current page's large preview is loaded.
     */
    private void checkAndShowDescriptionsShowCase() {
        int currentItem = mGalleryView.getViewPager().getCurrentItem();
        if (mGalleryView.getAnimator() != null
                && !mGalleryView.getAnimator().isLeaving()
                && !SharedPrefUtil.wasAiDescriptionsIntroViewShown(mContext)
                && ((DiscoverGalleryPagerAdapter.DefaultViewHolder) mGalleryView.getPagerAdapter().getViewHolder(currentItem)).isLargeThumbLoaded()) {
            SharedPrefUtil.setAiDescriptionsIntroViewShown(mContext, true);
        }

    }

    /**
     * Queues a showcase on the target that dismisses on touch, then starts the sequence.
     */
    private void showDescriptionsButtonSequence(View targetView, String text1, String dismiss) {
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
        // Brings back the filter button (when no date is picked) and the calendar button (when no
        // device or filter is chosen), unlocks the drawer, resets the status bar color and applies
        // deletes held while the pager was open.
        if (selectedDateFrom == 0) {
            ((DashboardActivity) getActivity()).showFilter();
        }
        if (!isFromDevices && !isFilterSelected) {
            ((DashboardActivity) getActivity()).showCalender();
        }
        if (getActivity() instanceof DashboardActivity && ((DashboardActivity) getActivity()).getNavigationDrawer() != null)
            ((DashboardActivity) getActivity()).getNavigationDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        ((BaseFragmentActivity) mContext).getWindow().setStatusBarColor(AppResUtil.getPrimaryColor(mContext));

        if (pendingDeleteItems != null) {
            notifyFilesDeleted(pendingDeleteItems);
            pendingDeleteItems = null;
        }
    }

    @Override
    public void onViewPagerStartClosing() {
        ((BaseFragmentActivity) mContext).handleActivityRotation();

    }

    /**
     * Handles results. 9999 runs a voice search with the first recognized phrase. The descriptions
     * code saves descriptions on the current pager item. 55 applies the picked device, or resets
     * the filter icon when none came back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if ((results != null) && (results.size() > 0)) {
                String query = results.get(0);
                if (!TextUtils.isEmpty(query)) {
                    searchView.setQuery(query, false);
                    // Marks the search for clearing on back, as for typed filters.
                    shouldClearSearchOnBack = true;
                    submitSearchQuery(query);
                }
            }

            return;
        } else if (requestCode == IMG_DESCRIPTION_REQ_CODE && resultCode == Activity.RESULT_OK) {
            int currentItem = mGalleryView.getViewPager().getCurrentItem();
            G9DiscoverObject g9DiscoverObject = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(currentItem);
            ArrayList<String> allDescriptions = data.getStringArrayListExtra("ListDescriptions");
            g9DiscoverObject.setAIDescription(allDescriptions);

            return;
        } else if (requestCode == 55 && resultCode == Activity.RESULT_OK) {
            boolean nodata = data.getBooleanExtra("noDataBack", false);
            if (nodata) {
                ((DashboardActivity) getActivity()).setFilterIcon(R.drawable.ic_bottom_menu_filter);
                isFromDevices = false;
            } else {
                isFromDevices = true;
                ((DashboardActivity) getActivity()).hideCalender();
                // Browses the picked device with FileTypeFlags.All and hides the calendar.
                MachineFilter filter = (MachineFilter) (Filter) data.getSerializableExtra("phone");
                mDiscoverListingManager.setG9DiscoverMachineObject(filter.getMachineObject());
                mDiscoverListingManager.setSearchFileTypeFilter(Enumeration.FileTypeFlags.All);
                mDiscoverListingManager.requestMachine(filter.getMachineObject());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks Media_All selected in the Sub level of the bottom menu.
     */
    public void setAllMediaAsSelected() {
        viewsListener.getBottomFiltersMenu().getFilterById("Media_All").setSelectedFilter(true);
        viewsListener.getBottomFiltersMenu().addFilterToSelected("Media_All", "Sub");
    }

    /**
     * Routes the pager open and play buttons and the empty-view clear button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openDocumentBtn:
                handleOpenDocument((G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem()));
                break;
            case R.id.view_pager_play_btn:
                G9DiscoverObject object = (G9DiscoverObject) mGalleryView.getPagerAdapter().getDataSet().get(mGalleryView.getViewPager().getCurrentItem());
                // Play casts when a cast device is connected, and otherwise opens the media
                // player.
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
                // Acts on the filterStatus set by showEmptyView. ClearAll clears search and
                // filters, or goes back for a tag search. ClearFilters resets the type filter and
                // icon. GoBack runs back handling. ConnectService opens the services dialog when
                // the host is a DashboardActivity.
                switch (filterStatus) {
                    case ClearAll:
                        if (mDiscoverListingManager.isSearchAITags()) {
                            getActivity().onBackPressed();
                        } else {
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
     * Clears the filter flag and the popup selection without reloading.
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

    /**
     * Opens the full-screen sort dialog with the sort adapter, the current hidden-folders value
     * and the listing manager.
     */
    protected void handleSortClick(boolean origin) {

        mSortAdapter.setSelectedState(mDiscoverListingManager.getSortType());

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

        if (mGridAdapter.getDataSet().size() <= id) {
            return 0;
        }

        // indexOf returns -1 when the grid item is absent from the pager set.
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

        if (mPagerAdapter.getDataSet().size() <= position) {
            return 0;
        }

        // indexOf returns -1 when the pager item is absent from the grid set.
        return mGridAdapter.getDataSet().indexOf(mPagerAdapter.getDataSet().get(position));
    }

    public void updateDiscoverItem(G9DiscoverObject discoverObject, G9RestoreObject restoreObject, boolean replacePath) {
        // A detached fragment has no activity to run the update on.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = mGalleryView.getRecyclerAdapter().getDataSet().indexOf(discoverObject);
                int pagerPosition = mGalleryView.getPagerAdapter().getDataSet().indexOf(discoverObject);
                if (replacePath) {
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
        // Share progress while the restore service prepares files or files are being shared. Stats
        // entries 1 and 3 are parsed as sizes, and the percent is (file + current + finished) *
        // 100 / total. Example: 10 + 20 + 20 of 100 gives 50. An empty stats list counts as 0.
        if (RestoreService.isPreparigForShare() || mDiscoverActionManager.isSharingFiles()) {
            ArrayList<String> progressStats = RestoreService.getProgressStats();

            long currentProgressSize = progressStats.size() <= 0 ? 0 : Long.parseLong(progressStats.get(1));
            long fileProgress = progressStats.size() <= 0 ? 0 : Long.parseLong(progressStats.get(3));

            if (mShareProgressDialog != null) {
                mShareProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                long totalProgress = fileProgress + currentProgressSize + mDiscoverActionManager.getShareFinishedSize();

                if (totalProgress > 0 && mDiscoverActionManager.getTotalShareSize() > 0)
                    mShareProgressDialog.setProgress((int) (totalProgress * 100 / mDiscoverActionManager.getTotalShareSize()));
            }
        }
    }

    /**
     * On resume, closes a stale share dialog. Then, with files pending share and no restore
     * running, it either resumes the restore or, after a successful restore, hands the ready files
     * to the share.
     */
    private void alertUserOfShareIfReady() {
        destroyShareDialog();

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
        // When the restore has finished preparing a share, clears the preparing flag and shares
        // the saved paths.
        if (!SharedPrefUtil.isThereFilesPendingShare(mContext)) {
            return;
        }

        if (!RestoreService.isPreparigForShare()) {
            return;
        }

        RestoreService.setPreparigForShare(false);
        mDiscoverActionManager.shareMultipleUris(false, DataStorage.readSharePathsList(mContext), mShareListener);

    }

    /**
     * Backup broadcast: a finished backup with an empty grid triggers a reload, then the panel is
     * updated.
     */
    @Override
    public void OnBackupStatusUpdate(BackupStatus backupStatus, Enumeration.FileType fileType, String fileName, long
            progress, String progressCount) {
        if (backupStatus == BackupStatus.BACKUP_FINISHED) {
            if (mGalleryView.getRecyclerAdapter().getDataSet().size() == 0)
                requestDiscoverData(true, true, mDiscoverListingManager.getCurrentFilter());
        }
        handleBackupStatus(backupStatus, fileName, progress, progressCount);
    }

    /**
     * Sets the panel from the stored status. UPLOAD_STARTED enables the button and falls through
     * to the uploading layout.
     */
    private void initBackupButton() {
        switch (SharedPrefUtil.getBackupStatus(mContext)) {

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

                // With files waiting, the progress panel shows at 0.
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

    /**
     * Applies one backup broadcast to the panel. Start switches to stop labels; progress and file
     * updates fill the name, count and bar, and progress -1 leaves the bar alone; stop returns to
     * back-up-now; finish shows finalizing; scanner finish reads the pending count.
     */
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

                // This count decides whether a later UPLOAD_STARTED shows the progress panel.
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

    /**
     * Sort cell tap. The cell's parent gives the row, and the first or second state of that
     * SortItem is the chosen order. Picking the current order does nothing; otherwise the listing
     * reloads and the dialog closes.
     */
    @Override
    public void onSortItemClick(View view) {
        final int pos = mSortRecycler.getChildAdapterPosition((View) view.getParent());
        isFilterSelected = true;
        Enumeration.SortType selctedSortOption;
        if (view.getId() == R.id.item_state_1_view) {
            selctedSortOption = (Enumeration.SortType) ((SortItem) mSortAdapter.getDataSet().get(pos)).getStateList().get(0);
        } else {
            selctedSortOption = (Enumeration.SortType) ((SortItem) mSortAdapter.getDataSet().get(pos)).getStateList().get(1);
        }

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

    /**
     * Opens the activity's media player.
     */
    private void playMedia(G9DiscoverObject obj) {
        viewsListener.openMediaPlayer(obj);
    }

    public void goToService(Enumeration.MachineSubType machineSubType) {
        mDiscoverListingManager.requestService(machineSubType);
    }

    /**
     * Clears device, face and tag listing modes, the navigation stack and the type filter, without
     * requesting data.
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

    /**
     * Bottom-menu filter chosen. It ends action mode, makes back reset the filters, and clears a
     * text search for filters other than main and machine-group ones. Media types request their
     * type (FileTypeFlags.All, or a face or tag listing, resets filters first), machines browse
     * the device, faces list the face's photos, and emoji filters list their tags.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        destroyActionMode();
        shouldClearSearchOnBack = true;

        if (!(filter instanceof MainFilter) && !(filter instanceof MachineGroupFilter))
            if (!AppUtil.isNullOrEmpty(mDiscoverListingManager.getSearchQuery()))
                mDiscoverListingManager.setSearchQuery("");

        if (filter instanceof MediaTypeFilter) {
            Enumeration.FileTypeFlags fileTypeFlags = ((MediaTypeFilter) filter).getFileTypeFlags();

            if (fileTypeFlags == Enumeration.FileTypeFlags.All || mDiscoverListingManager.getIsFacesListing() || mDiscoverListingManager.isTagListing()) {
                resetFilters();
                isFilterSelected = true;
                ((DashboardActivity) getActivity()).showCalender();
            }
            requestDiscoverData(true, false, fileTypeFlags);
        } else if (filter instanceof MachineFilter) {
            MachineFilter machineFilter = (MachineFilter) filter;
            // The connect-services entry is not a device and does not browse.
            if (!machineFilter.getId().equals("machine_connect_services")) {
                resetFilters();
                mDiscoverListingManager.setG9DiscoverMachineObject(machineFilter.getMachineObject());
                mDiscoverListingManager.requestMachine(machineFilter.getMachineObject());
            }
        } else if (filter instanceof FacesFilter) {
            if (!filter.getId().equals("Face_see_more")) {
                resetFilters();
                FacesFilter facesFilter = (FacesFilter) filter;
                mDiscoverListingManager.setAiFace(facesFilter.getFaceObject());
                requestFaceData(true, false, facesFilter.getFaceObject());
            }
        } else if (filter instanceof EmojiFilter) {
            EmojiFilter emojiFilter = (EmojiFilter) filter;

            if (!emojiFilter.getIsSearchFilter()) {
                // The title is the display name, or the first tag when the name is empty.
                if (!emojiFilter.getLifeEmojiObject().getDisplayName().isEmpty())
                    mDiscoverListingManager.setEmojiTitle(emojiFilter.getLifeEmojiObject().getDisplayName());
                else mDiscoverListingManager.setEmojiTitle(emojiFilter.getLifeEmojiObject().getTags().get(0));
                requestTagData(true, false, AppUtil.arrayToCommaSeparated(emojiFilter.getLifeEmojiObject().getTags()), true);
            }
        }
    }

    /**
     * Cast data for a video: content type from the extension (mp4 gives video/mp4), the thumbnail
     * as its image, and fixed stream and media type values.
     */
    private static MediaData buildVideoToCast(String videoUrl, String videoType, String videoImageURL, String fileName) {
        return new MediaData.Builder(videoUrl)
                .setStreamType(1)
                .setContentType("video/" + videoType)
                .setMediaType(1)
                .setTitle(fileName)
                .addPhotoUrl(videoImageURL)
                .build();
    }

    /**
     * Cast data for an image, with autoplay off.
     */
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

    /**
     * Content-URI items get a server thumbnail URL with the _l0 suffix; other items use their
     * stored large thumbnail URL.
     */
    public String getLargeThumbCastUrl(G9DiscoverObject g9DiscoverObject) {
        if (g9DiscoverObject.isContentUri()) {
            return AppUtil.generateServerThumURL(mContext, g9DiscoverObject) + "_l0";
        } else
            return g9DiscoverObject.getLargeThumbURL();
    }

    /**
     * Resolves URLs on a worker thread, since getUri waits for its request. HD-transcoded videos
     * ask the server for the HD link, with the SD URL as fallback; others use the SD URL. An empty
     * URL opens the pager instead, and a failed cast load shows a toast.
     */
    private void castVideo(final G9DiscoverObject g9DiscoverObject, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String finalLargThumbURL = getLargeThumbCastUrl(g9DiscoverObject);
                final String finalVideoThumbURL;
                if (new TranscodedFlag(g9DiscoverObject.getTranscodedFlag()).isHD())
                    finalVideoThumbURL = getUri(g9DiscoverObject,
                            Enumeration.TranscodedFlagsKeys.TranscodedHD,
                            g9DiscoverObject.getTranscodedVideoSdURL());
                else
                    finalVideoThumbURL = getVideoCastUrl(g9DiscoverObject);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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

    /**
     * Casts a photo. Processed photos use the large thumbnail and others the original link from
     * the server; rotation and device type are appended as query values.
     */
    private void castImage(final G9DiscoverObject g9DiscoverObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String largThumbURL;
                if (g9DiscoverObject.getIsFileProcessed()) {
                    largThumbURL = getLargeThumbCastUrl(g9DiscoverObject);
                } else {
                    largThumbURL = getUri(g9DiscoverObject, Enumeration.TranscodedFlagsKeys.Original, "");
                }
                String finalLargThumbURL = largThumbURL;
                if (g9DiscoverObject.getRotation() != 0) {
                    int item = g9DiscoverObject.getRotation();
                    Enumeration.ImageRotation rotationItem = Enumeration.ImageRotation.Rotate90.getRotationItem(item);
                    finalLargThumbURL += "&RotateFlip=" + rotationItem.ordinal();
                }
                finalLargThumbURL += "&SDT=" + Enumeration.StatisticsDeviceType.ChromeCast.ordinal();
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
     * Shows the banner and keeps the data until it is tapped. The tap loads the data, fixes the
     * layout type and scrolls to the top.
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
     * Hides the banner when show is true; false leaves it as it is.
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

    /**
     * Reselecting the tab scrolls the discover list to the top.
     */
    @Override
    protected void OnTabReselected() {
        super.OnTabReselected();
        if (viewsListener.getCurrentFragment() instanceof DiscoverFragment)
            mGalleryView.getRecyclerView().getLayoutManager().smoothScrollToPosition(mGalleryView.getRecyclerView(), new RecyclerView.State(), 0);
    }

    /**
     * Asks the server for one file's download link of the given transcoding kind. With the
     * synchronous client the listener runs before sendRequest returns, so the result is set by
     * then. Failure returns defaultURI, and no callback leaves an empty string.
     */
    private String getUri(final G9DiscoverObject g9DiscoverObject, Enumeration.TranscodedFlagsKeys transcodedFlagKey, String defaultURI) {
        final AtomicReference<String> returnURL = new AtomicReference<>("");
        ArrayList<G9DiscoverDownloadObject> fileObjects = new ArrayList<>();
        G9DiscoverDownloadObject header = new G9DiscoverDownloadObject();
        header.setFileGuid(g9DiscoverObject.getGUID());
        header.setFileHashPath(g9DiscoverObject.getFileHashPath());
        header.setTranscodedFlag(transcodedFlagKey);
        fileObjects.add(header);

        GetDownloadLinks_API reuestManager = new GetDownloadLinks_API(mContext, RequestManager.SendResponseBroadcast.FALSE);
        reuestManager.setHeaderParameters(fileObjects);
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
                returnURL.set(defaultURI);
            }
        }).sendRequest();

        return returnURL.get();

    }

    /**
     * Sets the sticky header text from the item at headerPosition; errors are ignored.
     */
    @Override
    public void bindHeaderData(View header, int headerPosition) {
        try {
            TextView tvHeader = header.findViewById(R.id.discover_item_header);
            G9DiscoverObject item = (G9DiscoverObject) mGalleryView.getRecyclerAdapter().getDataSet().get(headerPosition);
            tvHeader.setText(item.getHeaderText());
        } catch (Exception ignored) {
        }
    }

    /**
     * -1 is not a header, position 0 counts as one, and other positions are tested by type.
     */
    @Override
    public boolean isHeader(int itemPosition) {
        if (itemPosition == -1) {
            return false;
        }
        if (itemPosition == 0) {
            return true;
        }
        return mGalleryView.getRecyclerAdapter().getDataSet().get(itemPosition) instanceof G9DiscoverHeaderObject;
    }

    /**
     * Broadcasts a network-error ServerResponse locally on serverErrorIntent.
     */
    private void sendNetworkErrorBroadcast() {
        ServerResponse response = new ServerResponse();
        response.setState(ServerResponse.ResponseState.NetworkError);
        sendMessage(response);
    }

    private void sendMessage(ServerResponse response) {
        Intent intent = new Intent("serverErrorIntent");
        intent.putExtra("response", response);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    /**
     * Lets the sort dialog hand over its list, so onSortItemClick can read positions.
     */
    public void intializeSortRecycler(RecyclerView rcSort) {
        mSortRecycler = rcSort;
    }

    //region CalednerDiscoverData
    @Override
    public void onAscCalenderListingStart(boolean showRefresh, String sessionTag) {
        // Start of an ascending calendar load, handled like onListingStart; showRefresh chooses
        // between clearing the calendar data and adding a loader.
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
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGalleryView.addLoader();
                }
            });
        } else {
            discover_syncing_view.setVisibility(View.VISIBLE);

            mGalleryView.clearCalenderData();

            mAppBar.setExpanded(true, true);
        }
        removeShowNewData(showRefresh);
    }

    /**
     * Applies an ascending calendar page the way onListingSuccess applies a discover page. An
     * empty refresh also asks for the descending page.
     */
    @Override
    public void onAscCalenderListingSuccess(ArrayList<? extends G9DiscoverObject> response, ArrayList<G9DiscoverObject> mCurrentPagerList, boolean isRefresh, String sessionTag, boolean appendData, boolean hasHeaders, boolean addDataToTopOfList) {
        isRefreshEnabled = true;
        mDiscoverPullToRefresh.setEnabled(true);
        viewsListener.showHideTabNoConnectionIcon();

        isLoadingData = false;
        if (isRefresh)
            discover_syncing_view.setVisibility(View.GONE);

        if (isRefresh) {
            if (response.size() == 0) {
                showEmptyView(false, true);
                mCalenderDiscoverDateManeger.requestDescCalenderDiscoverData(false, selectedDateFrom, mCalenderDiscoverDateManeger.getCurrentFilter(), Enumeration.SortType.DateModifiedDescending);
                mGalleryView.setVisibility(View.GONE);
            } else {
                isEmptyViewVisible = View.GONE;
                mEmptyView.setVisibility(View.GONE);
                mGalleryView.setVisibility(View.VISIBLE);

                if (hasHeaders && response.get(0) instanceof G9DiscoverHeaderObject) {
                    mGalleryView.getRecyclerView().removeItemDecoration(Header);
                    mGalleryView.getRecyclerView().addItemDecoration(Header);
                } else if (Header != null) {
                    mGalleryView.getRecyclerView().removeItemDecoration(Header);
                }
            }
        } else {
            if (response.size() + mGalleryView.getRecyclerDataSize() == 0) {
                showEmptyView(false, false);
                mGalleryView.setVisibility(View.GONE);
            } else {
                isEmptyViewVisible = View.GONE;
                mEmptyView.setVisibility(View.GONE);
                mGalleryView.setVisibility(View.VISIBLE);
            }
        }

        if (isRefresh) {
            viewsListener.switchDiscoverAVIndicator(true);
        } else if (!appendData) {
            viewsListener.switchDiscoverAVIndicator(false);
        }

        if (!appendData) {
            if (response.size() <= 0) {
                return;

            } else {
                int positionOfFirstCompeltelyVisableItem = 0;
                if (mDiscoverListingManager.getLayoutManagerType() == com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID) {
                    positionOfFirstCompeltelyVisableItem = ((GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                } else {
                    positionOfFirstCompeltelyVisableItem = ((LinearLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }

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
        // Loaded with the calendar manager's ascending has-more flag.
        loadCalenderPhotos((List<G9DiscoverObject>) response, mCurrentPagerList, mCalenderDiscoverDateManeger.stillAscCalenderHasMore(), isRefresh, addDataToTopOfList, hasHeaders, false);

        if (mGalleryView.getLayoutType() != mDiscoverListingManager.getLayoutManagerType()) {
            mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
        }
    }

    /**
     * Same failure handling as onListingFailed, except that the top progress bar is left alone.
     */
    @Override
    public void onAscCalenderListingFailed(ServerResponse response, boolean isRefreshForAddedDataEnabled, String tag) {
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
            if (response.getServerErrorCode() == 2002) {
                tv_general_ErrMessage.setText(getString(R.string.account_expired_discover_page));
                btn_general_Err_retry.setText(getString(R.string.general_upgrade_now));
            }

        }
    }

    /**
     * Start of a descending calendar load: an upper loader row appears at the top.
     */
    @Override
    public void onDescCalenderListingStart(boolean isRefreshForAddedDataEnabled, String tag) {
        isRefreshEnabled = false;
        mDiscoverPullToRefresh.setEnabled(false);
        mErrorview.setVisibility(View.GONE);
        isEmptyViewVisible = View.GONE;
        mEmptyView.setVisibility(View.GONE);

        viewsListener.showHideTabNoConnectionIcon();
        mGalleryView.setCalenderLoadMoreOffset(mCalenderDiscoverDateManeger.getCalenderLoadMoreOffset());
        mGalleryView.removeErrorView();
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

        // The field this.isFullRefresh stays true while a reset listing is running or after one
        // ended in the banner; the bare name below is the parameter.
        if (this.isFullRefresh) {
            this.isFullRefresh = false;
            // this response is skipped once after the flag was set
            return;
        }
        //to solve duplicated catagory
        HashMap<String, Integer> currentDataHeaders = new HashMap<>();
        // Maps header text to index for the headers already in the grid, and then for those in the
        // new items.
        for (int i = 0; i < mGridAdapter.getDataSet().size(); i++) {
            if (mGridAdapter.getDataSet().get(i) instanceof G9DiscoverHeaderObject) {
                currentDataHeaders.put(((G9DiscoverHeaderObject) mGridAdapter.getDataSet().get(i)).getHeaderText(), i);
            }
        }


        HashMap<String, Integer> newArrayListHeaders = new HashMap<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof G9DiscoverHeaderObject) {
                newArrayListHeaders.put(((G9DiscoverHeaderObject) mItems.get(i)).getHeaderText(), i);
            }
        }


        // Example: the grid holds header "May" at 0, and the first new item is a May item with no
        // May header in the page. The grid header moves to index 0 of the page and leaves the
        // grid, and May is recorded so later May items skip this step.
        if (!currentDataHeaders.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                String header = mItems.get(i).getHeaderText();
                if (!newArrayListHeaders.containsKey(header)) {
                    // move the existing header from the adapter into the new list
                    int currentIndex = currentDataHeaders.get(header);
                    if (i == 0) {
                        if (mGridAdapter.getDataSet().get(currentIndex) instanceof G9DiscoverHeaderObject) {
                            ((ArrayList<G9DiscoverObject>) mItems).add(i, (G9DiscoverHeaderObject) mGridAdapter.getDataSet().get(currentIndex));
                            mGridAdapter.removeItem(currentIndex);
                            if (!newArrayListHeaders.containsKey(header)) {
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
        // Empty view when neither the page nor the grid has rows.
        if ((mItems.size() + mGalleryView.getRecyclerDataSize()) == 0) {
            showEmptyView(false, false);
            mGalleryView.setVisibility(View.GONE);
        } else {
            isEmptyViewVisible = View.GONE;
            mEmptyView.setVisibility(View.GONE);
            mGalleryView.setVisibility(View.VISIBLE);
        }
        viewsListener.switchDiscoverAVIndicator(false);
        // As in onListingSuccess, a page that is not skipped waits in the banner when the list is
        // not at its top.
        if (!skipTopPositionToBeVisibleTest && (mItems.size() > 0)) {
            // when the top of the list is not visible, show a banner instead of adding the items directly
            int firstVisibleItemPosition;
            if (mDiscoverListingManager.getLayoutManagerType() == com.obrono.intelligentgallery.entities.Enumeration.LayoutType.GRID) {
                firstVisibleItemPosition = ((GridLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            } else {
                firstVisibleItemPosition = ((LinearLayoutManager) mGalleryView.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }

            if (!isFullRefresh && isRefreshForAddedDataEnabled) {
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

        // Loaded with the descending has-more flag.
        loadCalenderPhotos((List<G9DiscoverObject>) mItems, mPagerItems, mCalenderDiscoverDateManeger.stillDescCalenderHasMore(), isFullRefresh, isRefreshForAddedDataEnabled, hasHeaders, true);
        if (mGalleryView.getLayoutType() != mDiscoverListingManager.getLayoutManagerType()) {
            mGalleryView.swapLayoutManager(getNewLayoutMNanager(mDiscoverListingManager.getLayoutManagerType()));
        }

    }

    /**
     * Descending failure: when the grid has items, an inline error row replaces the upper loader.
     */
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

    /**
     * Subclass hook run by requestData before a request, to put its filters on the listing
     * manager.
     */
    protected abstract void addFiltersToRequest();

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.discover_item_header;
    }

    @Override
    public void afterOnBindView(RecyclerView.ViewHolder holder, int pos, G9DiscoverObject mItem) {

    }

    /**
     * Items are their own header position.
     */
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        return itemPosition;
    }


    public void setMainFilterChecks() {
    }
    /**
     * Called when the listing manager pops its navigation stack on back.
     */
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

    /**
     * Bottom filter menu entries, read when the view is created.
     */
    protected abstract List<Filter> initFilters();

    protected void deleteFavFromRecycler(G9DiscoverObject itemSelected) {

    }


    /**
     * Extra view placed above the gallery; null adds none.
     */
    protected abstract View getAdditionalHeaderContentView();

    /**
     * Analytics page names; null by default.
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
}
