/*
 * Drives the backup dashboard screen: two storage usage rings, a per-file-type usage bar and grid,
 * a status header, the backup button and the auto-delete switch. Setup runs onCreate, then
 * initUIElements, which either asks the server for general statistics on the first load or redraws
 * at once through handleUI. handleUI resets every view to a default state, evaluates storage
 * limits, redraws the usage figures and then lets refreshDashboardElement pick one status branch:
 * backup running, account, user or normal. Backup-service callbacks, pull-to-refresh syncs, gift
 * and purchase results all end in handleUI. Storage-full and special-offer dialogs are limited by
 * isStorageDialogShown and by shared-preference timestamps.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.DynamicOfferActivity;
import com.obrono.intelli.activities.EarnFreeSpaceActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.adapters.DashboardStatsGridLayoutAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.customviews.CustomCircularProgressView;
import com.obrono.intelli.customviews.CustomSeekBar;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DailyGiftManagerListener;
import com.obrono.intelli.entities.DashboardStatProgressItem;
import com.obrono.intelli.entities.DashboardStatus;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.G9UIObject;
import com.obrono.intelli.entities.PendingRequestListener;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.updateAutoDeleteText;
import com.obrono.intelli.managers.DailyGiftManager;
import com.obrono.intelli.managers.PendingRequestsManager;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.services.AutoDeleteService;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.StorePlans;
import com.obrono.intelli.utility.caseview.MaterialShowcaseView;
import com.obrono.intelli.zoolz_inteli_apis.GetAndroidPurchases_API;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import me.grantland.widget.AutofitTextView;

/**
 * The host activity must implement BaseDiscoverFragment.RetrievingViewsListener; onAttach enforces
 * this. The fragment also receives backup and restore status callbacks, daily gift results,
 * auto-delete switch changes and results from the asynchronous auto-delete size calculation.
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener, UIBroadcastReceiverStatus, DailyGiftManagerListener, CompoundButton.OnCheckedChangeListener, updateAutoDeleteText {

    public boolean shouldForceSync = false;
    /**
     * Source of pending upload counts and of the current per-type data selections, which decide
     * which permissions the dashboard checks.
     */
    DataStorage oDataStorage;
    DashboardStatsGridLayoutAdapter mStatsGridAdapter;
    /**
     * Insertion order is Photos, Video, Music, Documents, Calendars, then NotSet, as filled by
     * initBottomStatsBar. The bar takes the values and the grid takes the keys from this one map,
     * so both show the categories in the same order.
     */
    LinkedHashMap<Enumeration.FileType, DashboardStatProgressItem> mStatsValues;
    protected ResellerInfoUtil mResellerInfoUtil;

    @BindView(R.id.stats_grid_layout)
    RecyclerView mStatsGridLayout;

    @BindView(R.id.dashboard_get_more_space_btn)
    Button mGetMoreSpaceButton;

    @BindView(R.id.dashboard_fragment_root)
    View dashboardFragmentRoot;
    @BindView(R.id.btn_dashboard_backupNow)
    Button btn_backupNow;
    @BindView(R.id.btn_dashboard_Upgrade)
    Button btn_Upgrade;
    @BindView(R.id.dashboard_auto_delete_switch)
    SwitchCompat switch_Auto_Delete;
    @BindView(R.id.dashboard_progress_instant)
    CustomCircularProgressView dashboard_progress_instant;
    @BindView(R.id.dashboard_progress_instant_text)
    TextView dashboard_progress_instant_text;
    @BindView(R.id.dashboard_instant_percentage)
    TextView dashboard_instant_percentage;
    @BindView(R.id.dashboard_progress_cold)
    CustomCircularProgressView dashboard_progress_cold;
    @BindView(R.id.dashboard_progress_cold_text)
    TextView dashboard_progress_cold_text;
    @BindView(R.id.dashboard_cold_percentage)
    TextView dashboard_cold_percentage;
    @BindView(R.id.cold_storage_progress_view)
    View cold_storage_progress_block;
    @BindView(R.id.hot_storage_progress_view)
    View hot_storage_progress_block;
    @BindView(R.id.dashboard_backedup_files_count)
    TextView dashboard_backedup_files_count;
    @BindView(R.id.dashboard_last_backup_date)
    TextView dashboard_last_backup_date;
    /**
     * Display-only segmented bar; initUIElements disables it and initBottomStatsBar hides its
     * thumb.
     */
    @BindView(R.id.dashboard_stats_bar)
    CustomSeekBar dashboard_stats_bar;
    @BindView(R.id.dashboard_status_header)
    View dashboard_status_header;
    @BindView(R.id.dashboard_status_text_label)
    AutofitTextView dashboard_status_text_label;
    @BindView(R.id.dashboard_status_txt)
    AutofitTextView dashboard_status_txt;
    @BindView(R.id.dashboard_schedule_icon)
    ImageView dashboard_schedule_icon;
    @BindView(R.id.dashboard_pull_to_refresh)
    PullToRefreshView mPullToRefreshView;
    /**
     * Per-file upload progress; it is shown only while a backup reports a progress value other
     * than -1.
     */
    @BindView(R.id.horizontal_progressBar)
    NumberProgressBar horizontal_progressBar;
    @BindView(R.id.dashboard_counters_parent)
    LinearLayout dashboard_counters_parent;
    @BindView(R.id.errorView)
    View errorView;
    @BindView(R.id.dashboard_not_activated_view)
    View dashboard_not_activated_view;
    @BindView(R.id.dashboard_no_mobiles_view)
    View dashboard_no_mobiles_view;
    @BindView(R.id.backedup_check_icon)
    ImageView dashboard_backedup_check_icon;
    @BindView(R.id.no_permission_error)
    View no_permission_error;
    @BindView(R.id.dashboard_syncing_view)
    View dashboard_syncing_view;
    @BindView(R.id.AVLoadingIndicatorView)
    AVLoadingIndicatorView AVLoadingIndicatorView;
    @BindView(R.id.dashboard_root_view)
    View dashboard_root_view;
    @BindView(R.id.backed_up_title)
    TextView backed_up_title;
    @BindView(R.id.backup_date_title_text)
    TextView pendning_backup_title;
    @BindView(R.id.tv_protect_this_device_desc_nomobile)
    TextView tv_NoMobileText;
    @BindView(R.id.dashboard_activate_text_title_nomobile)
    TextView tv_NoMobileTitle;
    @BindView(R.id.dashboard_auto_delete_layout)
    RelativeLayout autoDeleteLayout;
    @BindView(R.id.tv_auto_delete_text)
    TextView tv_AutoDeleteText;
    @BindView(R.id.v_emptyFooter)
    TextView v_emptyFooter;
    protected IntelliShowCaseSequense sequence;
    /**
     * Set when the special-offer or full-storage dialog is built; PurchaseReceiver dismisses it
     * after a successful purchase.
     */
    private DialogFragment currentDialog;
    private IntentFilter PurchaseFilter;
    /**
     * Set by the server response listener so that a later OnUpdateView redraws; cleared by
     * handleUI and by requestUserInfoFromServer.
     */
    private boolean shouldUpdateUI = false;
    /**
     * True only after onCreate. Because the instance is retained, the first view creation consumes
     * it and sends a server request, and later view recreations redraw from cached values instead.
     */
    private boolean shouldLoadData = false;
    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;
    int mUserFlags = 0;
    private Animation scaleInAnim;
    private Animation scaleUpAnim;
    /**
     * Used by the backup button to choose between retry, shaking the permission header and
     * starting a backup. handleNormalCases resets it to Not_SET, and the offline check in
     * OnUpdateView switches it only when it differs.
     */
    private DashboardStatus currentDashboardStatus;
    /**
     * Remembers the last uploaded file name so that the flip animation plays only when the name
     * changes.
     */
    private String currentFileName = "";
    /**
     * Keeps handleUI from reopening a storage dialog on every redraw. The activity's
     * shouldResetStorageDialogFlag, or a backup stop that happens while another fragment is
     * showing, clears it again.
     */
    private boolean isStorageDialogShown = false;
    /**
     * Cached by updateAutoDeleteSizeText and read when the auto-delete confirmation dialog builds
     * its title.
     */
    private long autoDeleteSize = 0L;
    private boolean containsExternalData = false;
    /**
     * Handed to AppUtil.calculateAutoDeleteSize together with this fragment, which receives the
     * result in updateAutoDeleteSizeText.
     */
    private Handler mHandler = new Handler();

    /**
     * Success and failure are handled alike: the dashboard is redrawn from whatever values are
     * stored. The isAdded and getActivity checks stop a late response from touching views or
     * resources after the fragment has detached.
     */
    ResponseListener mUserStatsRefreshResponseListener = new ResponseListener() {
        @Override
        public void onSuccessResponse(ServerResponse response) {
            if (isAdded() && getActivity() != null) {
                shouldUpdateUI = true;
                handleUI();
            }
        }

        @Override
        public void onFailedResponse(ServerResponse response) {
            if (isAdded() && getActivity() != null) {
                shouldUpdateUI = true;
                handleUI();
            }
        }
    };
    private ReadWriteLock rwl;

    /**
     * A ClassCastException from the cast is rethrown as IllegalStateException that names the
     * activity, so a wrong host fails as soon as the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement RetrievingViewsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields, including shouldLoadData, through configuration
        // changes, so a rotation does not trigger another server request.
        setRetainInstance(true);
        shouldLoadData = true;
        oDataStorage = new DataStorage(mContext);
        rwl = new ReentrantReadWriteLock();
        PurchaseFilter = new IntentFilter(AppConstants.PURCHASE_BROADCAST_ACTION);
        mStatsValues = new LinkedHashMap<>();
        // The map was just created, so the adapter starts with an empty key list;
        // initBottomStatsBar fills it later through refreshViews.
        mStatsGridAdapter = new DashboardStatsGridLayoutAdapter(mContext, new ArrayList<>(mStatsValues.keySet()));
        scaleInAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale_in);
        scaleUpAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_up);
        sequence = new IntelliShowCaseSequense(getActivity());
        mResellerInfoUtil = new ResellerInfoUtil(mContext);

        // The prompt appears only while the preference flag is set and some permission of the
        // selected types is missing. Either answer clears the flag, so the user is asked once; a
        // grant also redraws the dashboard.
        if (SharedPrefUtil.getCheckPermissionOnDashboard(mContext) && !mPermissionUtil.checkIfAllPermissionsGranted(getSelectedTypesPermissions())) {
            mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                @Override
                public void onPermissionGranted() {
                    SharedPrefUtil.setCheckPermissionOnDashboard(mContext, false);
                    handleUI();
                }

                @Override
                public void onPermissionDenied() {
                    SharedPrefUtil.setCheckPermissionOnDashboard(mContext, false);
                }
            }, getSelectedTypesPermissions());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. Only the not-activated description is filled
        // here, with the app name; every other view is bound later in initUIElements.
        View dashBoard = inflater.inflate(R.layout.fragment_dashboard, null);
        TextView textView = (TextView) dashBoard.findViewById(R.id.tv_protect_this_device_desc);
        textView.setText(String.format(getString(R.string.not_activated_text), AppResUtil.getAppName(mContext)));
        // Turns on the options menu so that onCreateOptionsMenu runs and can add the gift and
        // search actions.
        setHasOptionsMenu(true);
        return dashBoard;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound and populated here rather than in onCreateView, so ButterKnife fields
        // exist before any tablet layout adjustment reads them.
        initUIElements(view);

        if (AppUtil.bIsTablet(mContext)) {
            resetLayoutForTablet(mContext.getResources().getConfiguration());
        }
    }

    /**
     * ButterKnife.bind must run first: every view field used below, and in handleUI, is null until
     * it does.
     */
    private void initUIElements(View dashBoard) {
        ButterKnife.bind(this, dashBoard);
        mStatsGridLayout.setAdapter(mStatsGridAdapter);
        // The per-type legend is a three-column grid.
        mStatsGridLayout.setLayoutManager(new GridLayoutManager(mContext, 3));
        mStatsGridLayout.setClickable(false);
        // The grid and the stats bar only display data, so touch and click are turned off.
        mStatsGridLayout.setEnabled(false);
        dashboard_stats_bar.setClickable(false);
        dashboard_stats_bar.setEnabled(false);
        mPullToRefreshView.setEnabled(false);
        mGetMoreSpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
            }
        });
        // The get-more-space button stays visible only when the earn-free-space feature is enabled
        // and the plan is a home plan. handleProgressLayout reserves height for it under the same
        // two conditions.
        if (!getResources().getBoolean(R.bool.enable_EarnFreeSpace) || !AppUtil.isHomePlan(mContext)) {
            mGetMoreSpaceButton.setVisibility(View.GONE);
        }
        mUserFlags = mUserInfoUtil.getUsrUserFlags();

        ViewCompat.setNestedScrollingEnabled(dashboard_root_view, false);
        //set pull to refresh listener
        mPullToRefreshView.setOnRefreshListener(mPullToRefreshListener);

        btn_backupNow.setOnClickListener(DashboardFragment.this);
        btn_Upgrade.setOnClickListener(DashboardFragment.this);
        // While the device's backup is activated the switch starts disabled; handleNormalCases
        // re-enables it when no account or backup status applies.
        if (SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {
            switch_Auto_Delete.setEnabled(false);
        }

        // The stored state is applied before the listener is attached, so restoring a checked
        // switch does not open the confirmation dialog.
        switch_Auto_Delete.setChecked(SharedPrefUtil.isAutoDeleteEnabled(mContext));

        switch_Auto_Delete.setOnCheckedChangeListener(this);


        // Tablet landscape drops the empty footer at bind time; resetLayoutForTablet repeats this
        // on later orientation changes.
        if (AppUtil.bIsTablet(mContext) && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v_emptyFooter.setVisibility(View.GONE);
        }

        // While the backup service runs, the dashboard redraws from local state rather than
        // contacting the server. Otherwise only the first view creation sends a request; later
        // creations redraw from cached values.
        if (!BackupService.isServiceRunning()) {
            if (shouldLoadData) {
                shouldLoadData = false;
                requestUserInfoFromServer();
            } else {
                handleUI();
            }
        } else {
            handleUI();
        }
        // With auto-delete enabled, the generic label is shown. With it disabled, an asynchronous
        // size calculation starts and later fills the label.
        handleAutoDeleteText(SharedPrefUtil.isAutoDeleteEnabled(mContext));

    }

    /**
     * Queues one rectangle-shaped showcase step around the view. It is dismissed on touch and runs
     * when sequence.startSequence() is called. mContext must be an Activity for the cast to hold.
     */
    private void addViewToReqtangleSequence(View view, String text, String dismissText) {

        sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) mContext)
                .setTarget(view)
                .withRectangleShape()
                .setDismissText(dismissText)
                .setContentText(text)
                .setDismissOnTouch(true)
                .build());

    }

    /**
     * Shows the syncing view and hides the backup button until mUserStatsRefreshResponseListener
     * redraws through handleUI. The header carries the email, an encrypted password token and the
     * timestamp the token was built from.
     */
    private void requestUserInfoFromServer() {

        btn_backupNow.setVisibility(View.GONE);
        dashboard_syncing_view.setVisibility(View.VISIBLE);
        dashboard_status_txt.setText(getString(R.string.syncing_stats));

        // One timestamp feeds both the token and the header, so the two stay consistent within a
        // single request.
        String timestamp = AppUtil.sGetFileTime32CurrentTimeStamp();
        String passwordToken = mUserInfoUtil.sGetUserEncryptedPassword(mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), timestamp);

        GetGeneralStatistics_API getGeneralStatistics_API = new GetGeneralStatistics_API(mContext);
        getGeneralStatistics_API.setHeaderParameters(mUserInfoUtil.getUsrEmail(), passwordToken, timestamp);
        getGeneralStatistics_API.setListener(mUserStatsRefreshResponseListener).sendRequest();

        // Cleared so that OnUpdateView does not redraw with old data before the response has set
        // the flag again.
        shouldUpdateUI = false;

    }


    @Override
    public void OnUpdateView() {
        // While a backup runs, the status area and the drawer options are refreshed so that they
        // match the running service.
        super.OnUpdateView();
        if (BackupService.isServiceRunning()) {
            refreshDashboardElement();

            // update menu items in backup case
            ((DashboardActivity) getActivity()).enableOrDisableDrawerOptions();
        }
        // One-shot preference, set by handleActivateButtonClick before the setup wizard opens; it
        // is consumed here so the dashboard redraws once on return.
        if (SharedPrefUtil.shouldRefreshDashboard(mContext)) {
            handleUI();
            SharedPrefUtil.setshouldRefreshDashboard(mContext, false);
        }
        //show connection warning when offline
        if (!AppUtil.isInternetConnectionsAvailble(mContext) && currentDashboardStatus != DashboardStatus.NO_INTERNET_CONNECTION) {
            currentDashboardStatus = DashboardStatus.NO_INTERNET_CONNECTION;
            if (!BackupService.isServiceRunning()) {
                handleNoInternetStatus(currentDashboardStatus);
            }
        }

        // Resets the shared toolbar state other screens may have changed: the filter menu is
        // hidden and an active discover action mode is finished with its callback removed.
        viewsListener.getBottomFiltersMenu().setVisibility(View.GONE);
        if (viewsListener.getDiscoverActionMode().isActionsModStarted) {
            viewsListener.getDiscoverActionMode().setCallBack(null);
            viewsListener.getDiscoverActionMode().finish();
        }
        viewsListener.setToolbarHomeAsBack(false);
        getActivity().setTitle("");
        mTracker.registerScreen("Dashboard Page");
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard left open by the previous screen; this needs the fragment's view for
        // the window token.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        // Catches a server response that arrived while the fragment was not the visible page.
        if (shouldUpdateUI)
            handleUI();

        ((BaseFragmentActivity) mContext).showToolbar();

        // The auto-delete showcase appears once, after device backup is activated. The flag is
        // saved before the delayed post, so a second call within 200 ms does not queue the step
        // twice.
        if (!SharedPrefUtil.wasAutoDeleteShowCaseShown(mContext) && SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {
            SharedPrefUtil.setAutoDeleteShowCaseShown(mContext, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addViewToReqtangleSequence(autoDeleteLayout, getString(R.string.auto_delete_showcase), getString(R.string.showcase_ok));
                    sequence.startSequence();
                }
            }, 200);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending force-sync request stored in preferences is handled on resume;
        // OnForceAuthUserCalled clears the flag before it sends.
        if (SharedPrefUtil.shouldForceSyncInfo(mContext)) {
            OnForceAuthUserCalled();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The purchase receiver is unregistered only when the fragment is being removed. It is
        // registered only after a buy click, so unregistering otherwise throws; that exception is
        // ignored.
        if (isRemoving()) {
            try {
                mContext.unregisterReceiver(PurchaseReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every view is first reset to its default: syncing hidden, button visible and enabled with
     * the accent color, errors and empty states hidden, loader off. The branch methods called
     * below change only what differs from that default.
     */
    private void handleUI() {
        mPullToRefreshView.setEnabled(false);
        mPullToRefreshView.setRefreshing(false);
        dashboard_root_view.setVisibility(View.VISIBLE);
        dashboard_syncing_view.setVisibility(View.GONE);
        btn_Upgrade.setVisibility(View.GONE);
        // Keeps the root at its current height as a minimum while its content is replaced.
        dashboard_root_view.setMinimumHeight(dashboard_root_view.getHeight());
        dashboard_root_view.setAlpha(1f);
        btn_backupNow.setVisibility(View.VISIBLE);
        btn_backupNow.setEnabled(true);
        btn_backupNow.setBackgroundColor(AppResUtil.getAccentColor(mContext));
        btn_backupNow.setText(getString(R.string.general_backupNow));
        dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.text_black));
        errorView.setVisibility(View.GONE);
        horizontal_progressBar.setVisibility(View.INVISIBLE);
        horizontal_progressBar.setProgress(0);
        dashboard_status_text_label.setText(mContext.getString(R.string.general_status));
        handelAVLoadingIndicatorView(false);
        dashboard_status_header.setVisibility(View.VISIBLE);
        dashboard_not_activated_view.setVisibility(View.GONE);
        dashboard_no_mobiles_view.setVisibility(View.GONE);

        // Must run before refreshDashboardElement, because it can set the account status to
        // STORAGE_FULL or INSTANT_STORAGE_UPDATE, which handleAccountStatus then reads.
        handleStorageStatusIfNeeded();

        refreshAccountStats();

        refreshDashboardElement();

        shouldUpdateUI = false;
        ((DashboardActivity) getActivity()).updateDrawerHeaderInfo();
        ((DashboardActivity) getActivity()).enableOrDisableDrawerOptions();

        // Ring sizes are recomputed after the other views may have changed visibility and size.
        handleProgressLayout();
    }

    /**
     * Sizes both storage progress blocks to fit the counters area after a short delay
     */
    public void handleProgressLayout() {

        // Posted with a 200 ms delay so that the parent's width and height are read after a layout
        // pass rather than while they may still be zero.
        dashboard_counters_parent.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The blocks sit side by side, so each gets 95% of half the parent width. Example:
                // a width of 600 px gives 285. With a height of 400 and 70 px reserved for the
                // get-more-space button, the height budget is 330.
                int parentHalfWidth = (int) ((dashboard_counters_parent.getWidth() / 2) * 0.95);
                int freeSpaceHeight = getResources().getBoolean(R.bool.enable_EarnFreeSpace) && AppUtil.isHomePlan(mContext) ? AppUtil.convertDPToPX(35, mContext) : 0;
                int parentHeight = dashboard_counters_parent.getHeight() - freeSpaceHeight;
                // The smaller of the two budgets wins, and both blocks become squares of that
                // size; in the example, 285 by 285.
                int progressSize = ((parentHalfWidth - 0) > (parentHeight - 0)) ? parentHeight - 0 : parentHalfWidth - 0;

                LinearLayout.LayoutParams progressLayoutparams = (LinearLayout.LayoutParams) cold_storage_progress_block.getLayoutParams();
                progressLayoutparams.height = progressSize;
                progressLayoutparams.width = progressSize;
                cold_storage_progress_block.setLayoutParams(progressLayoutparams);

                progressLayoutparams = (LinearLayout.LayoutParams) hot_storage_progress_block.getLayoutParams();
                progressLayoutparams.height = progressSize;
                progressLayoutparams.width = progressSize;
                hot_storage_progress_block.setLayoutParams(progressLayoutparams);

            }
        }, 200);
    }

    private void refreshAccountStats() {
        // Animations play only on API 23 or later; the running-backup path calls the flag form
        // with false.
        refreshAccountStats(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    private void refreshAccountStats(boolean animate) {

        // Capacities are read as floats here. handleStorageStatusIfNeeded reads the same values as
        // longs and uses integer percentages.
        float allowedMaxSize = mUserInfoUtil.getUsrAllowedCapacity();
        float allowedMaxColdSize = mUserInfoUtil.getUsrAllowedColdCapacity();
        float instCurrentSize = mUserInfoUtil.getUsedCapacity();
        float coldCurrentSize = mUserInfoUtil.getUsedColdCapacity();

        hot_storage_progress_block.setVisibility(View.VISIBLE);

        float instProgressVal = 0;
        float coldProgressVal = 0;

        // Zero capacity or zero usage leaves the value at 0 and avoids division by zero. Example:
        // 30 of 120 units gives 25.0.
        if (instCurrentSize > 0 && allowedMaxSize > 0)
            instProgressVal = (instCurrentSize * 100) / allowedMaxSize;

        if (coldCurrentSize > 0 && allowedMaxColdSize > 0)
            coldProgressVal = (coldCurrentSize * 100) / allowedMaxColdSize;

        String allowedSpace = AppUtil.formatSize(allowedMaxSize, true);
        String allowedColdSpaceSpace = AppUtil.formatSize(allowedMaxColdSize, true);
        String instUsageTitleText = AppUtil.formatSize(instCurrentSize) + " / " + allowedSpace;
        String coldUsageTitleText = AppUtil.formatSize(coldCurrentSize) + " / " + allowedColdSpaceSpace;

        // A non-positive instant capacity dims the ring to half opacity and shows the
        // not-available texts instead of a percentage.
        if (allowedMaxSize <= 0) {
            dashboard_progress_instant.setAlpha(0.5f);
            dashboard_progress_instant.setProgress(0);
            dashboard_progress_instant.setBottomText(getString(R.string.not_available));
            dashboard_instant_percentage.setText(getString(R.string.nowNotAvailable));
            dashboard_instant_percentage.setAlpha(0.5f);
        } else {
            // Usage above the limit is capped for display. Example: 130 of 120 gives 108.3, shown
            // as 100.0% with the ring at 100.
            if (instProgressVal > 100)
                instProgressVal = 100;
            dashboard_progress_instant.setProgress(Math.round(instProgressVal));
            dashboard_progress_instant.setBottomText(instUsageTitleText);
            // String.format uses the default locale, so the decimal separator follows the device
            // language.
            String instPercentage = String.format("%.1f", instProgressVal) + "%";
            dashboard_instant_percentage.setText(instPercentage);
            dashboard_progress_instant.setAlpha(1f);
            dashboard_instant_percentage.setAlpha(1f);
            hot_storage_progress_block.setVisibility(View.VISIBLE);
        }


        // Without cold capacity the cold block is removed from the layout, and the instant ring is
        // relabelled with the generic storage text instead of hot storage.
        if (allowedMaxColdSize <= 0) {
            dashboard_progress_cold.setAlpha(0.5f);
            dashboard_cold_percentage.setAlpha(0.5f);
            dashboard_progress_cold.setProgress(0);
            dashboard_progress_cold.setBottomText(getString(R.string.not_available));
            dashboard_cold_percentage.setText(getString(R.string.nowNotAvailable));
            cold_storage_progress_block.setVisibility(View.GONE);
            dashboard_progress_instant_text.setText(getString(R.string.general_text_storage));
        } else {
            if (coldProgressVal > 100)
                coldProgressVal = 100;

            String coldPercentage = String.format("%.1f", coldProgressVal) + "%";
            dashboard_cold_percentage.setText(coldPercentage);
            dashboard_progress_cold.setProgress(Math.round(coldProgressVal));
            dashboard_progress_cold.setBottomText(coldUsageTitleText);
            dashboard_progress_cold.setAlpha(1f);
            dashboard_cold_percentage.setAlpha(1f);
            dashboard_progress_instant_text.setText(getString(R.string.hot_storage));
            cold_storage_progress_block.setVisibility(View.VISIBLE);
        }


        if (animate) {
            dashboard_progress_instant.startAnimation(scaleInAnim);
            dashboard_progress_cold.startAnimation(scaleInAnim);
        }

        // The last backup date is shown only when nothing is pending; otherwise that row shows the
        // pending count under the pending-files title.
        long uploadTime = DBManager.getInstance(mContext).getLastBackupDate();
        dashboard_backedup_files_count.setText(DataStorage.getUploadedFilesCount(mContext) + " " + getString(R.string.general_files));

        // pending files
        long pendingFilesCount = oDataStorage.getUploadPendingFilesCount();
        String pendingFilesCountText = "";
        if (pendingFilesCount > 0) {
            // Singular wording is used for exactly one file; 0 takes the last-backup branch.
            if (pendingFilesCount == 1)
                pendingFilesCountText = pendingFilesCount + " " + getString(R.string.general_file);
            else
                pendingFilesCountText = pendingFilesCount + " " + getString(R.string.general_files);

            pendning_backup_title.setText(getString(R.string.pending_files_title));
            dashboard_last_backup_date.setText(pendingFilesCountText);
        } else {
            pendning_backup_title.setText(getString(R.string.last_backup));
            dashboard_last_backup_date.setText(AppUtil.sGetLastBackupTime(mContext, uploadTime));
        }
        dashboard_schedule_icon.setColorFilter(mContext.getResources().getColor(R.color.blue));

        dashboard_backedup_check_icon.setColorFilter(mContext.getResources().getColor(R.color.blue));

        // The same animate flag controls whether the type bar plays its scale animation.
        initBottomStatsBar(animate);

    }

    /**
     * Branch priority: an active backup with a real status wins, then any account status, then any
     * user status, then the normal cases. An account status is handled directly only for an
     * activated device that is not search-only; otherwise the normal cases decide.
     */
    private void refreshDashboardElement(String currUploadFileName, long fileProgress) {
        BackupStatus serviceStatus = SharedPrefUtil.getBackupStatus(mContext);

        if (BackupService.isServiceRunning() && serviceStatus != BackupStatus.SERVICE_STOPPED && serviceStatus != BackupStatus.NOT_SET) {
            handleBackupStatus(serviceStatus, currUploadFileName, fileProgress);
            // No animation here, because this path runs on every progress callback from the backup
            // service.
            refreshAccountStats(false);
        } else if (mAccountInfoUtil.getAccountStatus() != AccountStatus.NOT_SET) {
            if (!mUserInfoUtil.getIsSearchOnly() && SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {
                handleAccountStatus();
            } else {
                handleNormalCases();
            }
        } else if (mUserInfoUtil.getUserStatus() != UserInfoUtil.UserStatus.NOT_SET) {
            handleUserStatus();
        } else {
            handleNormalCases();
        }
    }

    private void refreshDashboardElement() {
        // A null name and -1 progress mean there is no per-file data, so handleBackupStatus leaves
        // the status text and progress bar unchanged.
        refreshDashboardElement(null, -1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Other screens' items are cleared first. Backup-only users keep an empty menu.
        menu.clear();
        if (mUserInfoUtil.getIsBackupOnly())
            return;

        inflater.inflate(R.menu.dashboard_action_menu, menu);

        menu.findItem(R.id.action_daily_gift);

        menu.findItem(R.id.action_dynamic_gift);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only daily gift and search are reported to the tracker; the dynamic gift opens its
        // activity without tracking.
        String selectedAction = null;
        switch (item.getItemId()) {
            case R.id.action_daily_gift:
                DailyGiftManager dgdManager = new DailyGiftManager((BaseFragmentActivity) getActivity(), this);
                dgdManager.showDialog();
                selectedAction = getString(R.string.dgd_subtitle_amount_text);
                break;

            case R.id.action_dynamic_gift:
                Intent dynamicGiftIntent = new Intent(mContext, DynamicOfferActivity.class);
                // Launched through the activity, so the result with request code 55 goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(dynamicGiftIntent, 55);
                break;

            case R.id.action_search:
                viewsListener.searchClicked();
                selectedAction = getString(R.string.search_hint);
                break;
        }


        if (selectedAction != null)
            mTracker.registerActionPerformed("DashBoard", selectedAction);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Get current account status and handle it
     */
    private void handleAccountStatus() {
        // The status text comes from the status's own string resource. Each case then changes only
        // what differs from handleUI's defaults: dim root, button text and color, and the
        // auto-delete switch disabled.
        if (mAccountInfoUtil.getAccountStatus() != AccountStatus.NOT_SET) {
            dashboard_status_txt.setText(getString(mAccountInfoUtil.getAccountStatus().getResText()));
        }
        switch (mAccountInfoUtil.getAccountStatus()) {
            case NOT_SET:
                break;
            // For a suspended machine the backup button is removed, leaving no action on the
            // dashboard.
            case MACHINE_SUSPENDED:
                dashboard_root_view.setAlpha(0.5f);
                mPullToRefreshView.setRefreshing(false);
                btn_backupNow.setVisibility(View.GONE);
                switch_Auto_Delete.setEnabled(false);
                break;
            case MACHINE_DELETED:
                dashboard_root_view.setAlpha(0.5f);
                mPullToRefreshView.setRefreshing(false);
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.background_red_color));
                btn_backupNow.setText(getString(R.string.start_new_backup));
                switch_Auto_Delete.setEnabled(false);
                break;
            case ACCOUNT_EXPIRED:
                dashboard_root_view.setAlpha(0.5f);
                btn_backupNow.setEnabled(true);
                mPullToRefreshView.setRefreshing(false);
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.background_red_color));
                btn_backupNow.setText(getString(R.string.general_upgrade_now));
                switch_Auto_Delete.setEnabled(false);
                break;
            case Account_Suspended:
                dashboard_root_view.setAlpha(0.5f);
                btn_backupNow.setEnabled(false);
                mPullToRefreshView.setRefreshing(false);
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.grey_light));
                btn_backupNow.setText(getString(R.string.account_suspended));
                switch_Auto_Delete.setEnabled(false);
                break;
            // The bold get-more-space text is appended to the status text just set above, and the
            // upgrade button is revealed.
            case STORAGE_FULL:
                dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.background_red_color));
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString strGetMoreSpace = new SpannableString(getString(R.string.Get_more_Space));
                strGetMoreSpace.setSpan(new StyleSpan(Typeface.BOLD), 0, strGetMoreSpace.length(), 0);
                builder.append(dashboard_status_txt.getText());
                builder.append(" ");
                builder.append(strGetMoreSpace);
                dashboard_status_txt.setText(builder);
                btn_Upgrade.setVisibility(View.VISIBLE);
                // The click listener stays attached after the status changes, so it checks again
                // that storage is still full before opening the upgrade flow.
                dashboard_status_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mAccountInfoUtil.getAccountStatus() == AccountStatus.STORAGE_FULL)
                            AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                    }
                });
                break;
            case INSTANT_STORAGE_UPDATE:
                // Only the label changes here; onClick routes both this status and ACCOUNT_EXPIRED
                // to the upgrade flow.
                btn_backupNow.setText(getString(R.string.general_upgrade_now));
                break;
        }

    }


    /**
     * Called only when the account status is NOT_SET. The three quota-exceeded statuses turn the
     * text red; other user statuses show only their text.
     */
    private void handleUserStatus() {


        dashboard_status_txt.setText(getString(mUserInfoUtil.getUserStatus().getResText()));
        switch (mUserInfoUtil.getUserStatus()) {
            case UserColdQuotaExceeded:
            case UserQuotaExceeded:
            case UserOCRQuotaExceeded:
                dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.background_red_color));
                btn_backupNow.setText(getString(R.string.general_backupNow));
                break;
        }

    }

    /**
     * Reached when nothing more specific applies. It clears currentDashboardStatus and re-enables
     * the auto-delete switch, then picks one layout: search-only error, archived device, suspended
     * device, not activated, or the regular status view.
     */
    private void handleNormalCases() {

        // enable auto delete switch when no other status
        currentDashboardStatus = DashboardStatus.Not_SET;
        switch_Auto_Delete.setEnabled(true);

        if (mUserInfoUtil.getIsSearchOnly()) {

            dashboard_status_header.setVisibility(View.GONE);
            no_permission_error.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
            dashboard_root_view.setVisibility(View.GONE);
            dashboard_not_activated_view.setVisibility(View.GONE);
            dashboard_no_mobiles_view.setVisibility(View.GONE);
            btn_backupNow.setText(mContext.getString(R.string.general_refresh));
        } else if (mMachineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Archive) {
            dashboard_root_view.setAlpha(0.5f);
            mPullToRefreshView.setRefreshing(false);
            dashboard_status_txt.setText(getString(R.string.device_archived_status));
            btn_backupNow.setText(getString(R.string.start_new_backup));
        } else if (mMachineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Suspend) {
            dashboard_root_view.setAlpha(0.5f);
            mPullToRefreshView.setRefreshing(false);
            btn_backupNow.setBackgroundColor(getResources().getColor(R.color.background_red_color));
            dashboard_status_txt.setText(mContext.getString(R.string.suspended_machine_status));
            btn_backupNow.setVisibility(View.GONE);
        } else if (!SharedPrefUtil.isCurrentDeviceBackupActivated(mContext) && mAccountInfoUtil.getAccountStatus() != AccountStatus.Account_Suspended) {
            // A new device can be activated when the plan allows a non-zero number of mobiles and
            // either the value is -1, which passes regardless of usage, or it is above the used
            // count. Example: 3 allowed and 2 used opens activation; 3 and 3, or 0 allowed, shows
            // the no-mobiles view.
            if (mPlanInfoUtil.getPlanAllowedMobiles() != 0 && (mPlanInfoUtil.getPlanAllowedMobiles() == -1 || (mPlanInfoUtil.getPlanAllowedMobiles() > mAccountInfoUtil.getUsedMobilesCount()))) {
                mPullToRefreshView.setEnabled(false);
                dashboard_status_header.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                dashboard_root_view.setVisibility(View.GONE);
                dashboard_not_activated_view.setVisibility(View.VISIBLE);
                btn_backupNow.setText(mContext.getString(R.string.btn_activate_backup));
            } else {
                mPullToRefreshView.setEnabled(false);
                dashboard_status_header.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                dashboard_root_view.setVisibility(View.GONE);
                dashboard_no_mobiles_view.setVisibility(View.VISIBLE);
                btn_backupNow.setText(getString(R.string.general_upgrade_now));
                // A plan with zero mobiles gets its own title and text in the no-mobiles view.
                if (mPlanInfoUtil.getPlanAllowedMobiles() == 0) {
                    tv_NoMobileTitle.setText(R.string.no_mobile_in_plan_title);
                    tv_NoMobileText.setText(R.string.no_mobile_in_plan_text);
                }
            }

        } else {
            dashboard_status_header.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            dashboard_root_view.setVisibility(View.VISIBLE);
            dashboard_not_activated_view.setVisibility(View.GONE);
            dashboard_no_mobiles_view.setVisibility(View.GONE);
            // Checks run in order: offline, then missing permissions for selected types or
            // storage, then the auto-upload state. So an offline device shows the retry look even
            // if permissions are also missing.
            if (!AppUtil.isInternetConnectionsAvailble(mContext)) {
                currentDashboardStatus = DashboardStatus.NO_INTERNET_CONNECTION;
                handleNoInternetStatus(currentDashboardStatus);
            } else if (!mPermissionUtil.checkIfAllPermissionsGranted(getSelectedTypesPermissions()) || !mPermissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                currentDashboardStatus = DashboardStatus.SOME_PERMISSIONS_DENIED;
                handlePermissionDeniedStatus();
            } else {
                // get auto status title and message
                String autouploadStatus = BackupControlUtil.isAutoUploadEnabled(mContext) ?
                        oDataStorage.getUploadPendingFilesCount() > 0 ?
                                BackupControlUtil.getAutoUploadStatus(mContext) == Enumeration.AutoUploadStatus.On_Charging ?
                                        BackupControlUtil.isUploadIntervalEnabled(mContext) ?
                                                BackupControlUtil.isCurrentTimeWithinUploadIntervalTime(mContext) ?
                                                        !AppUtil.isDevicePluggedIn(mContext) ?
                                                                getString(DashboardStatus.PLUG_CHARGER.getResText()) :
                                                                getString(DashboardStatus.WAITING_TO_PROTECT.getResText()) :
                                                        getString(DashboardStatus.WAITING_FOR_NEXT_SCHEDULE.getResText()) + AppUtil.sGetScheduleRunningTime(mContext) :  //not within the schedule
                                                !AppUtil.isDevicePluggedIn(mContext) ?
                                                        getString(DashboardStatus.PLUG_CHARGER.getResText()) :
                                                        getString(DashboardStatus.WAITING_TO_PROTECT.getResText()) :

                                        AppUtil.getBatteryLevel(mContext) < BackupControlUtil.getMinimumBatteryLevel(mContext) &&
                                                !AppUtil.isDevicePluggedIn(mContext) && BackupControlUtil.shouldResumeBackup(mContext) ?
                                                getString(DashboardStatus.LOW_BATTERY.getResText()) :
                                                getString(DashboardStatus.WAITING_FOR_NEXT_SCHEDULE.getResText()) + AppUtil.sGetScheduleRunningTime(mContext) :
                                getString(DashboardStatus.FULLY_PROTECTED.getResText()) :
                        getString(DashboardStatus.SCHEDULE_DISABLED.getResText());

                // The nested conditions above resolve as follows. Auto-upload off gives schedule
                // disabled; nothing pending gives fully protected. In charging mode an unplugged
                // device gives plug charger, and outside the upload interval the next schedule
                // time is shown. In other modes low battery appears only when below minimum,
                // unplugged and resumable; otherwise the next schedule time is shown.
                dashboard_status_txt.setText(autouploadStatus);
                // With no backup ever recorded in the database, the first-backup text replaces
                // whatever status was chosen.
                if (DBManager.getInstance(mContext).getLastBackupDate() == 0) {
                    dashboard_status_txt.setText(R.string.first_backup_not_ran_yet);
                }
                btn_backupNow.setText(R.string.general_backupNow);
            }
        }
    }

    /**
     * Sync user info on pull to refresh
     */
    public PullToRefreshView.OnRefreshListener mPullToRefreshListener = new PullToRefreshView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A manual refresh neither forces a full sync nor checks purchases, and passes no
            // extra listener.
            DashboardFragment.this.syncAccount(false, false, null);
        }
    };


    /**
     * Pending requests are handled first, with the syncing view shown meanwhile. When they finish,
     * purchases are optionally fetched. Both outcomes of the purchase request continue to the user
     * info step, so a failed purchase fetch does not stop the sync.
     */
    public void syncAccount(final boolean forceSync, final boolean checkPurchase, final ResponseListener responseListener) {
        new PendingRequestsManager(mContext).handlePendingRequests(new PendingRequestListener() {
            @Override
            public void onProcessStarted() {
                dashboard_syncing_view.setVisibility(View.VISIBLE);
                btn_backupNow.setVisibility(View.GONE);
            }

            @Override
            public void onProcessFinished() {

                if (checkPurchase) {
                    GetAndroidPurchases_API getAndroidPurchases_api = new GetAndroidPurchases_API(mContext);
                    // Switches the purchases request to the synchronous HTTP client variant before
                    // it is sent.
                    getAndroidPurchases_api.useSyncHTTPClient();
                    getAndroidPurchases_api.setListener(new ResponseListener() {
                        @Override
                        public void onSuccessResponse(ServerResponse response) {
                            checkGooglePurchases(forceSync, responseListener);
                        }

                        @Override
                        public void onFailedResponse(ServerResponse response) {
                            super.onFailedResponse(response);
                            checkGooglePurchases(forceSync, responseListener);
                        }
                    }).sendRequest();
                } else {
                    getUserInfoAndForceSync(forceSync, responseListener);
                }
            }
        });
    }

    private void getUserInfoAndForceSync(final boolean forceSync, final ResponseListener responseListener) {
        // The theme is captured before the request, so a theme change delivered by the server can
        // be detected afterwards.
        final int currentTheme = mResellerInfoUtil.getAppThemeColor().ordinal();

        // Runs on the UI thread because both branches touch views, and the pending-requests
        // callback that leads here may run elsewhere.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When not forced and the account, machine and user statuses are all clear and
                // active, the lighter statistics request is enough. Otherwise the full user info
                // is fetched.
                if (!forceSync && mAccountInfoUtil.getAccountStatus() == AccountStatus.NOT_SET && mMachineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Active && mUserInfoUtil.getUserStatus() == UserInfoUtil.UserStatus.NOT_SET) {
                    requestUserInfoFromServer();
                } else {
                    AppUtil.sGetUserInfo(mContext, false, new ResponseListener() {
                        @Override
                        public void onSuccessResponse(ServerResponse response) {

                            // A changed theme restarts the app so the new colors take effect.
                            if (currentTheme != mResellerInfoUtil.getAppThemeColor().ordinal()) {
                                AppUtil.restartApp(mContext);
                            }

                            // On success, the caller's listener is told before the dashboard
                            // redraws; on failure only the dashboard's own listener is told.
                            if (responseListener != null) {
                                responseListener.onSuccessResponse(response);
                            }
                            mUserStatsRefreshResponseListener.onSuccessResponse(response);
                        }

                        @Override
                        public void onFailedResponse(ServerResponse response) {
                            super.onFailedResponse(response);
                            mUserStatsRefreshResponseListener.onFailedResponse(response);
                        }
                    });
                }
            }
        });
    }

    /**
     * Forwards directly to the user info step with the same arguments.
     */
    private void checkGooglePurchases(final boolean forceSync, final ResponseListener responseListener) {
        getUserInfoAndForceSync(forceSync, responseListener);
    }

    private void handleBackupStatus(BackupStatus serviceStatus, final String currUploadFileName, final long fileProgress) {

        // The label shows the service status while the text below shows the file name or is blank.
        // The button becomes a stop button while the backup runs.
        dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.text_black));
        dashboard_status_text_label.setText(mContext.getString(serviceStatus.getResText()));
        mPullToRefreshView.setEnabled(false);
        btn_backupNow.setText(mContext.getString(R.string.general_stopNow));
        handelAVLoadingIndicatorView(true);

        switch (serviceStatus) {
            case BACKUP_STARTED:
                dashboard_status_txt.setText("");
                break;
            case SCANNER_STARTED:
                dashboard_status_txt.setText("");
                break;
            // While finalizing, the button is disabled and grey. The auto-delete size is
            // recalculated only when the switch is off, because that is the only state in which
            // its label shows a size.
            case BACKUP_FINISHED:
                pendning_backup_title.setText(getString(R.string.last_backup));
                horizontal_progressBar.setVisibility(View.INVISIBLE);
                horizontal_progressBar.setProgress(0);
                dashboard_status_txt.setText("");
                btn_backupNow.setEnabled(false);
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.grey_light));
                btn_backupNow.setText(mContext.getString(R.string.finalizing));
                if (!switch_Auto_Delete.isChecked())
                    AppUtil.calculateAutoDeleteSize(mContext, this, mHandler);
                break;
            case UPLOAD_FILE_UPDATED:
                if (currUploadFileName != null) {
                    dashboard_status_txt.setText(currUploadFileName);
                    // Repeated updates for the same file only replace the text. Example: three
                    // updates for one file animate once, and the next file animates again.
                    if (!this.currentFileName.equals(currUploadFileName)) {
                        this.currentFileName = currUploadFileName;
                        YoYo.with(Techniques.FlipInX).duration(650).repeat(0).
                                playOn(dashboard_status_txt);
                    }

                    // -1 means no progress value; anything else is cast to int for the bar.
                    if (fileProgress != -1) {
                        horizontal_progressBar.setVisibility(View.VISIBLE);
                        horizontal_progressBar.setProgress((int) fileProgress);
                    }
                }
                break;
            case UPLOAD_PROGRESS:
                if (currUploadFileName != null) {
                    dashboard_status_txt.setText(currUploadFileName);
                }
                if (fileProgress != -1) {
                    horizontal_progressBar.setVisibility(View.VISIBLE);
                    horizontal_progressBar.setProgress((int) fileProgress);
                }
                break;

        }
    }

    @Override
    public void OnBackupStatusUpdate(BackupStatus backupStatusType, Enumeration.FileType backupFileType, String currUploadFileName,
                                     long fileProgress, String progressExtraInfo) {
        // On stop, the progress UI is cleared and fresh statistics are requested. handleUI then
        // redraws at once from cached values, and the response redraws again.
        if (backupStatusType == BackupStatus.SERVICE_STOPPED) {
            horizontal_progressBar.setVisibility(View.INVISIBLE);
            horizontal_progressBar.setProgress(0);
            dashboard_status_text_label.setText(mContext.getString(R.string.general_status));
            requestUserInfoFromServer();
            handleUI();

            // A storage-full dialog opens only when the dashboard is the current fragment.
            // Otherwise the guard is cleared, so the next handleUI on the dashboard shows it.
            if (mAccountInfoUtil.getAccountStatus() == AccountStatus.STORAGE_FULL) {
                if (((DashboardActivity) getActivity()).getCurrentFragment() instanceof DashboardFragment)
                    handelDialogs();
                else
                    isStorageDialogShown = false;
            }
        } else {
            refreshDashboardElement(currUploadFileName, fileProgress);
        }
    }

    @Override
    public void OnRestoreProgressUpdate() {

    }

    @Override
    public void OnDashboardStatusUpdate() {
        handleUI();
    }

    @Override
    public void OnForceAuthUserCalled() {
        // The account status is cleared so that the server response sets it fresh. The preference
        // is cleared before the request, so onResume does not repeat it.
        mAccountInfoUtil.setAccountStatus(AccountStatus.NOT_SET);
        SharedPrefUtil.setShouldForceSyncInfo(mContext, false);
        AppUtil.sGetUserInfo(mContext, false, mUserStatsRefreshResponseListener);
    }

    @Override
    public void OnRestoreSendStats(int successCount, int failedCount, int totalCount, long totalSize) {

    }

    /**
     * Returns true in every case.
     */
    public boolean getWasAppbarExpanded() {
        return true;
    }

    /**
     * Each category with positive size becomes an entry whose percentage is its share of hot plus
     * cold used space. Example: photos at 2 of 8 units gives 25. Categories of size 0 are left out
     * of both bar and grid.
     */
    private void initBottomStatsBar(boolean animate) {
        // calculate total used space
        float allUsed = mAccountInfoUtil.getAccUsedSpace() + mAccountInfoUtil.getUsrColdUsedSpace();
        float accPhotoSpace = mAccountInfoUtil.getaccPhotosSize();
        float accVideoSpace = mAccountInfoUtil.getaccVideoSize();
        float accMusicSpace = mAccountInfoUtil.getaccMusicSize();
        float accDocSpace = mAccountInfoUtil.getaccDocumentsSize();
        float accOCRSpace = mAccountInfoUtil.getaccOCRSize();
        float accOthersSpace = mAccountInfoUtil.getaccOthersSize();

        ArrayList<Float> arrayList = new ArrayList<>();

        mStatsValues.clear();
        if (accPhotoSpace > 0) {
            DashboardStatProgressItem dashboardStatProgressItem = new DashboardStatProgressItem();
            dashboardStatProgressItem.progressItemPercentage = (accPhotoSpace / allUsed) * 100;
            dashboardStatProgressItem.color = R.color.category_Photos;
            mStatsValues.put(Enumeration.FileType.Photos, dashboardStatProgressItem);
        }
        if (accVideoSpace > 0) {
            DashboardStatProgressItem dashboardStatProgressItem = new DashboardStatProgressItem();
            dashboardStatProgressItem.progressItemPercentage = (accVideoSpace / allUsed) * 100;
            dashboardStatProgressItem.color = R.color.category_Videos;
            mStatsValues.put(Enumeration.FileType.Video, dashboardStatProgressItem);
        }
        if (accMusicSpace > 0) {
            DashboardStatProgressItem dashboardStatProgressItem = new DashboardStatProgressItem();
            dashboardStatProgressItem.progressItemPercentage = (accMusicSpace / allUsed) * 100;
            dashboardStatProgressItem.color = R.color.category_Music;
            mStatsValues.put(Enumeration.FileType.Music, dashboardStatProgressItem);
        }
        if (accDocSpace > 0) {
            DashboardStatProgressItem dashboardStatProgressItem = new DashboardStatProgressItem();
            dashboardStatProgressItem.progressItemPercentage = (accDocSpace / allUsed) * 100;
            dashboardStatProgressItem.color = R.color.category_Documents;
            mStatsValues.put(Enumeration.FileType.Documents, dashboardStatProgressItem);
        }
        if (accOCRSpace > 0) {
            DashboardStatProgressItem dashboardStatProgressItem = new DashboardStatProgressItem();
            dashboardStatProgressItem.progressItemPercentage = (accOCRSpace / allUsed) * 100;
            // OCR space is stored under the Calendars key with the calendars color, and other
            // space under NotSet.
            dashboardStatProgressItem.color = R.color.category_Calenders;
            mStatsValues.put(Enumeration.FileType.Calendars, dashboardStatProgressItem);
        }
        if (accOthersSpace > 0) {
            DashboardStatProgressItem dashboardStatProgressItem = new DashboardStatProgressItem();
            dashboardStatProgressItem.progressItemPercentage = (accOthersSpace / allUsed) * 100;
            dashboardStatProgressItem.color = R.color.category_Other;
            mStatsValues.put(Enumeration.FileType.NotSet, dashboardStatProgressItem);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // mutate() gives this bar its own drawable state, so making the thumb fully
            // transparent does not affect other views sharing that drawable.
            dashboard_stats_bar.getThumb().mutate().setAlpha(0);
        }

        if (animate)
            dashboard_stats_bar.startAnimation(scaleUpAnim);

        // Values and keys come from the same map, so bar segments and grid cells stay aligned.
        dashboard_stats_bar.initData(new ArrayList<>(mStatsValues.values()));

        dashboard_stats_bar.invalidate();
        mStatsGridAdapter.refreshViews(new ArrayList<>(mStatsValues.keySet()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dashboard_backupNow:
                // The database WAL is flushed on every backup-button press before any other
                // action.
                DBManager.getInstance(requireContext()).flushWalInDB();
                if (BackupService.isServiceRunning())
                    BackupControlUtil.stopBackupService(mContext, getClass());
                else {
                    // Backup actions apply only to search-only users or an activated device that
                    // is neither deleted nor archived. Otherwise the press means activate or
                    // upgrade.
                    if ((mUserInfoUtil.getIsSearchOnly() || SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) && mAccountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_DELETED && mMachineInfoUtil.getMchStatus() != Enumeration.MachineStatus.Archive) {

                        if (mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED || mAccountInfoUtil.getAccountStatus() == AccountStatus.INSTANT_STORAGE_UPDATE) {
                            AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                            ((DashboardActivity) mContext).refreshFragmentsOnResume();
                            // Leaves the switch, so an expired account or INSTANT_STORAGE_UPDATE
                            // opens only the upgrade flow and never reaches handleBackupBtnClick.
                            break;
                        } else {
                            ((DashboardActivity) mContext).refreshFragmentsOnResume();
                        }

                        handleBackupBtnClick();

                    } else {
                        // Same mobile-slot rule as handleNormalCases: a free slot starts
                        // activation, otherwise the upgrade flow opens.
                        if (mPlanInfoUtil.getPlanAllowedMobiles() != 0 && (mPlanInfoUtil.getPlanAllowedMobiles() == -1 || (mPlanInfoUtil.getPlanAllowedMobiles() > mAccountInfoUtil.getUsedMobilesCount()))) {
                            handleActivateButtonClick();
                        } else {
                            AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                            ((DashboardActivity) mContext).refreshFragmentsOnResume();
                        }
                    }
                }
                break;
            case R.id.btn_dashboard_Upgrade:
                AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) getActivity(), mG9Log);
                ((DashboardActivity) mContext).refreshFragmentsOnResume();
                break;
        }
    }

    /**
     * The dashboard is marked for a redraw on return, registration goes back to the initial wizard
     * stage, and activation is cleared before the wizard opens.
     */
    private void handleActivateButtonClick() {
        SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, false);
        startActivity(new Intent(mContext, InitialWizardActivity.class));
    }

    /**
     * What the button does depends on state. Search-only or offline runs the pull-to-refresh sync
     * as a retry. An archived device stops a backup or reactivates. Missing permissions shake the
     * header. Otherwise the backup starts or stops.
     */
    private void handleBackupBtnClick() {

        if (mUserInfoUtil.getIsSearchOnly() || currentDashboardStatus == DashboardStatus.NO_INTERNET_CONNECTION) {
            mPullToRefreshListener.onRefresh();
        } else if (mMachineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Archive) {
            if (BackupService.isServiceRunning()) {
                BackupControlUtil.stopBackupService(mContext, getClass());
            } else {
                handleActivateButtonClick();
            }
        } else if (currentDashboardStatus == DashboardStatus.SOME_PERMISSIONS_DENIED) {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.shake);
            dashboard_status_header.startAnimation(anim);
        } else {
            if (BackupService.isServiceRunning()) {
                BackupControlUtil.stopBackupService(mContext, getClass());

            } else {

                // On mobile data with Wi-Fi-only uploads set, the backup starts only after the
                // user confirms; cancel and neutral just dismiss.
                if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile &&
                        BackupControlUtil.uploadOnWifiOnly(mContext)) {

                    onDialogListener dialogListener = new onDialogListener() {
                        @Override
                        public void onPositiveClickListener(DialogFragment dialog) {
                            super.onPositiveClickListener(dialog);
                            dialog.dismiss();
                            BackupControlUtil.setBackupStartupMode(mContext, true);
                            BackupControlUtil.startBackupService(DashboardFragment.this.mContext, false, getClass());
                        }

                        @Override
                        public void onNegativeClickListener(DialogFragment dialog) {
                            super.onNegativeClickListener(dialog);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNeutralClickListener(DialogFragment dialog) {
                            super.onNeutralClickListener(dialog);
                            dialog.dismiss();
                        }
                    };

                    ShowDialog(getString(R.string.warning_3g_detected_title),
                            getString(R.string.warning_uploading_on_mobile),
                            getString(R.string.continue_anyway),
                            getString(R.string.general_Cancel), dialogListener);

                } else {

                    // Both start paths set the startup mode before starting the service.
                    BackupControlUtil.setBackupStartupMode(mContext, true);
                    BackupControlUtil.startBackupService(mContext, false, getClass());
                }
            }
        }
    }

    private void handleNoInternetStatus(DashboardStatus dashboardStatus) {
        // Only dimming, status text and a red retry label are set; handleBackupBtnClick reads
        // currentDashboardStatus to turn a press into a sync.
        dashboard_root_view.setAlpha(0.5f);

        dashboard_status_txt.setText(getString(dashboardStatus.getResText()));
        btn_backupNow.setBackgroundColor(getResources().getColor(R.color.background_red_color));
        btn_backupNow.setText(getString(R.string.general_retry));
    }

    /**
     * Collects the permissions of every selected data type into one list. Duplicates are kept, and
     * nothing selected yields an empty list.
     */
    private ArrayList<PermissionUtil.GPermissions> getSelectedTypesPermissions() {
        ArrayList<PermissionUtil.GPermissions> selectedTypes = new ArrayList<>();
        for (G9SelectionObject object : oDataStorage.getCurrentDataSelections().values()) {
            if (object.getSelectionStatus())
                selectedTypes.addAll(object.getObjectPermissions());
        }
        return selectedTypes;
    }

    private void handlePermissionDeniedStatus() {

        dashboard_status_txt.setTextColor(mContext.getResources().getColor(R.color.background_red_color));
        dashboard_status_txt.setText(getString(DashboardStatus.SOME_PERMISSIONS_DENIED.getResText()));
        // Tapping the header asks for the missing permissions; either answer redraws, so the
        // status follows the new permission state.
        dashboard_status_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermissionUtil.grantPermission((BaseFragmentActivity) getActivity(), true, new PermissionUtil.onPermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        handleUI();
                    }

                    @Override
                    public void onPermissionDenied() {
                        handleUI();
                    }
                }, getSelectedTypesPermissions());
            }
        });
    }

    public void ShowSpecialOfferDialog() {
        ShowDialog(null, null, new onDialogListener() {
            @Override
            public void onBuildDoneListener(final Dialog dialog) {
                super.onBuildDoneListener(dialog);
                mTracker.registerScreen("Special Offer Dialog");
                dialog.contentMargin(0, 0, 0, 0);
                currentDialog = ((BaseFragmentActivity) mContext).getDialogFragment();
                final TextView planPrice = (TextView) dialog.findViewById(R.id.Special_Offer_Price_TextView);
                final android.widget.Button btnBuy = (android.widget.Button) dialog.findViewById(R.id.Special_Offer_BuyMore_Button);
                final TickerView tvTime = (TickerView) dialog.findViewById(R.id.Special_Offer_dgd_timer);
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.SpecialOffer_Dismiss_Icon);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                String pricetText;
                // The plan's built-in yearly price is the fallback; the store price replaces it
                // once SKU details have loaded and the list is non-empty.
                String OGPlanPrice = StorePlans.Plans.PLAN_100GB.getPlanYearlyPrice();

                if (G9Application.isRequestSkuDetailsFinished && G9Application.skuDetailsList.size() > 0) {
                    OGPlanPrice = G9Application.skuDetailsList.get(StorePlans.Plans.PLAN_100GB.getYearlySKU()).getPrice();
                }
                final SpannableStringBuilder builder = new SpannableStringBuilder();
                final SpannableString sBuyText1 = new SpannableString(getString(R.string.Special_Offer_Dialog_ButtonText1));
                final SpannableString sBuyText2 = new SpannableString(getString(R.string.Special_Offer_Dialog_ButtonText2));
                final SpannableString sBuyText3 = new SpannableString(getString(R.string.Special_Offer_Dialog_ButtonText3));
                sBuyText1.setSpan(new StyleSpan(Typeface.BOLD), 0, sBuyText1.length(), 0);
                builder.append(sBuyText1);
                sBuyText2.setSpan(new RelativeSizeSpan(0.60f), 0, sBuyText2.length(), 0);
                builder.append(sBuyText2);
                sBuyText3.setSpan(new StyleSpan(Typeface.BOLD), 0, sBuyText3.length(), 0);
                builder.append(sBuyText3);
                btnBuy.setText(builder);
                pricetText = String.format(getString(R.string.Charge_With_Normal_Price2), OGPlanPrice);
                Spannable wordtoSpan = new SpannableString(pricetText);
                // The colored span starts where the price appears inside the formatted sentence.
                wordtoSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.light_blue)), pricetText.indexOf(OGPlanPrice), (pricetText.indexOf(OGPlanPrice) + OGPlanPrice.length() + 5), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                planPrice.setText(wordtoSpan);
                tvTime.setCharacterLists(TickerUtils.provideNumberList());
                // Counts down to 24 hours after the stored offer date. Example: an offer stored 6
                // hours ago leaves 18 hours, ticking each second, and the dialog closes when the
                // time runs out.
                new CountDownTimer(86400000 - (System.currentTimeMillis() - SharedPrefUtil.getLastSpecialOfferDialogShownDate(mContext)), 1000) { // 24h
                    public void onTick(long millisUntilFinished) {

                        tvTime.setText(AppUtil.getMillisInTime(millisUntilFinished));

                    }

                    public void onFinish() {
                        dialog.dismiss();
                    }
                }.start();
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vShowProgressDialog(getString(R.string.general_please_wait), false);
                        // The receiver is registered only here. onReceive unregisters it, and
                        // onPause does so when the fragment is removed.
                        mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
                        mTracker.registerActionPerformed("Purchase", "Special Offer");
                    }
                });
            }

        }, false, R.layout.special_offer_dialog);
    }

    /**
     * Both buttons use a bold first line and a second line at 60% size, separated by the system
     * line separator. Buy-more opens the upgrade flow; get-free opens EarnFreeSpaceActivity.
     */
    public void ShowAlmostFullStorageDialog() {
        ShowDialog(null, null, new onDialogListener() {
            @Override
            public void onBuildDoneListener(final Dialog dialog) {
                super.onBuildDoneListener(dialog);
                mTracker.registerScreen("Almost Full Storage Dialog");
                dialog.contentMargin(0, 0, 0, 0);
                final android.widget.Button btnBuyMore = (android.widget.Button) dialog.findViewById(R.id.Almost_Full_Space_BuyMore_Button);
                final android.widget.Button btnGetFree = (android.widget.Button) dialog.findViewById(R.id.Almost_Full_Space_GetFree_Button);
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.AlmostFullStorage_Dismiss_Icon);
                final SpannableStringBuilder builderBuyMore = new SpannableStringBuilder();
                final SpannableString sBuyMoreText1 = new SpannableString(getString(R.string.Storage_Dialog_Buy_More_Space));
                final SpannableString sBuyMoreText2 = new SpannableString(getString(R.string.Storage_Dialog_Amazing_Low_Price));
                sBuyMoreText1.setSpan(new StyleSpan(Typeface.BOLD), 0, sBuyMoreText1.length(), 0);
                builderBuyMore.append(sBuyMoreText1);
                builderBuyMore.append(System.getProperty("line.separator"));
                sBuyMoreText2.setSpan(new RelativeSizeSpan(0.60f), 0, sBuyMoreText2.length(), 0);
                builderBuyMore.append(sBuyMoreText2);
                btnBuyMore.setText(builderBuyMore);

                final SpannableStringBuilder builderGetFree = new SpannableStringBuilder();
                final SpannableString sGetFreeText1 = new SpannableString(getString(R.string.Storage_Dialog_Get_FREE_Space));
                final SpannableString sGetFreeText2 = new SpannableString(getString(R.string.Storage_Dialog_invite));
                sGetFreeText1.setSpan(new StyleSpan(Typeface.BOLD), 0, sGetFreeText1.length(), 0);
                builderGetFree.append(sGetFreeText1);
                builderGetFree.append(System.getProperty("line.separator"));
                sGetFreeText2.setSpan(new RelativeSizeSpan(0.60f), 0, sGetFreeText2.length(), 0);
                builderGetFree.append(sGetFreeText2);
                btnGetFree.setText(builderGetFree);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnBuyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) mContext, mG9Log);
                    }
                });

                btnGetFree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        mContext.startActivity(new Intent(mContext, EarnFreeSpaceActivity.class));
                    }
                });
            }

        }, false, R.layout.almost_full_dialog);
    }

    /**
     * Same layout approach as the instant dialog, but only the dismiss icon and buy-more button
     * get listeners.
     */
    public void ShowColdStorageAlmostFullDialog() {
        ShowDialog(null, null, new onDialogListener() {
            @Override
            public void onBuildDoneListener(final Dialog dialog) {
                super.onBuildDoneListener(dialog);
                mTracker.registerScreen("Almost Full Storage Dialog");
                dialog.contentMargin(0, 0, 0, 0);
                final android.widget.Button btnBuyMore = (android.widget.Button) dialog.findViewById(R.id.Almost_Full_Space_BuyMore_Button);
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.AlmostFullStorage_Dismiss_Icon);
                final SpannableStringBuilder builderBuyMore = new SpannableStringBuilder();
                final SpannableString sBuyMoreText1 = new SpannableString(getString(R.string.Storage_Dialog_Buy_More_Space));
                final SpannableString sBuyMoreText2 = new SpannableString(getString(R.string.Storage_Dialog_Amazing_Low_Price));
                sBuyMoreText1.setSpan(new StyleSpan(Typeface.BOLD), 0, sBuyMoreText1.length(), 0);
                builderBuyMore.append(sBuyMoreText1);
                builderBuyMore.append(System.getProperty("line.separator"));
                sBuyMoreText2.setSpan(new RelativeSizeSpan(0.60f), 0, sBuyMoreText2.length(), 0);
                builderBuyMore.append(sBuyMoreText2);
                btnBuyMore.setText(builderBuyMore);

                final SpannableStringBuilder builderGetFree = new SpannableStringBuilder();
                final SpannableString sGetFreeText1 = new SpannableString(getString(R.string.Storage_Dialog_Get_FREE_Space));
                final SpannableString sGetFreeText2 = new SpannableString(getString(R.string.Storage_Dialog_invite));
                sGetFreeText1.setSpan(new StyleSpan(Typeface.BOLD), 0, sGetFreeText1.length(), 0);
                builderGetFree.append(sGetFreeText1);
                builderGetFree.append(System.getProperty("line.separator"));
                sGetFreeText2.setSpan(new RelativeSizeSpan(0.60f), 0, sGetFreeText2.length(), 0);
                builderGetFree.append(sGetFreeText2);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnBuyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) mContext, mG9Log);
                    }
                });


            }

        }, false, R.layout.cold_storage_almost_full_dialog);
    }

    public void ShowFullStorageDialog() {
        ShowDialog(null, null, new onDialogListener() {
            @Override
            public void onBuildDoneListener(final Dialog dialog) {
                super.onBuildDoneListener(dialog);
                // Kept so that a purchase result can close this dialog as well.
                currentDialog = ((BaseFragmentActivity) mContext).getDialogFragment();
                mTracker.registerScreen("Full Storage Dialog");
                dialog.contentMargin(0, 0, 0, 0);
                final android.widget.Button btnBuyMore = (android.widget.Button) dialog.findViewById(R.id.Full_Space_BuyMore_Button);
                final android.widget.Button btnGetFree = (android.widget.Button) dialog.findViewById(R.id.Full_Space_GetFree_Button);
                ImageView btnCancel = (ImageView) dialog.findViewById(R.id.FullStorage_Dismiss_Icon);
                final SpannableStringBuilder builderBuyMore = new SpannableStringBuilder();
                final SpannableString sBuyMoreText1 = new SpannableString(getString(R.string.Storage_Dialog_Buy_More_Space));
                final SpannableString sBuyMoreText2 = new SpannableString(getString(R.string.Storage_Dialog_Amazing_Low_Price));
                sBuyMoreText1.setSpan(new StyleSpan(Typeface.BOLD), 0, sBuyMoreText1.length(), 0);
                builderBuyMore.append(sBuyMoreText1);
                builderBuyMore.append(System.getProperty("line.separator"));
                sBuyMoreText2.setSpan(new RelativeSizeSpan(0.60f), 0, sBuyMoreText2.length(), 0);
                builderBuyMore.append(sBuyMoreText2);
                btnBuyMore.setText(builderBuyMore);

                final SpannableStringBuilder builderGetFree = new SpannableStringBuilder();
                final SpannableString sGetFreeText1 = new SpannableString(getString(R.string.Storage_Dialog_Get_FREE_Space));
                final SpannableString sGetFreeText2 = new SpannableString(getString(R.string.Storage_Dialog_invite));
                sGetFreeText1.setSpan(new StyleSpan(Typeface.BOLD), 0, sGetFreeText1.length(), 0);
                builderGetFree.append(sGetFreeText1);
                builderGetFree.append(System.getProperty("line.separator"));
                sGetFreeText2.setSpan(new RelativeSizeSpan(0.60f), 0, sGetFreeText2.length(), 0);
                builderGetFree.append(sGetFreeText2);
                btnGetFree.setText(builderGetFree);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnBuyMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppUtil.handleAccountExpiredUpgradeCases((BaseFragmentActivity) mContext, mG9Log);
                    }
                });

                btnGetFree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        mContext.startActivity(new Intent(mContext, EarnFreeSpaceActivity.class));
                    }
                });
            }

        }, false, R.layout.full_space_dialog);
    }

    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mC, Intent mI) {

            // The response code defaults to 6 when the extra is missing. The progress dialog is
            // removed before the outcome is handled.
            int resp = mI.getIntExtra("ResponseCode", 6);
            IabResult result = new IabResult(resp);

            vRemoveProgressDialog();

            if (result.isFailure()) {
                // Failures show an error dialog with the result message, except response -1005,
                // which shows none.
                if (result.getResponse() != -1005) {
                    ShowDialog(getString(R.string.billing_not_supported_title), String.format(mContext.getResources().getString(R.string.PurchaseError_msg), result.getMessage()), getString(R.string.general_OK));

                }
            } else if (result.isSuccess()) {
                // On success the offer or full-storage dialog is closed and a forced sync runs
                // without a purchase check.
                currentDialog.dismiss();
                syncAccount(true, false, null);
            }
            // Unregistered after every result, so one buy click handles one broadcast.
            mContext.unregisterReceiver(PurchaseReceiver);
        }
    };

    @Override
    public void onGiftGiven() {
        // A gift that changes the account status needs a forced server sync; otherwise a local
        // redraw is enough.
        if (mAccountInfoUtil.accountStatusRequireSync()) {
            OnForceAuthUserCalled();
        } else {
            handleUI();
        }
    }

    @Override
    public void onImportProgress(Enumeration.FileType fileType, int progress, int total) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.dashboard_auto_delete_switch:
                // Turning on only opens the confirmation dialog; the preference is saved by its
                // positive button. Turning off saves at once and recalculates the size text.
                if (isChecked) {
                    showAutoDeleteConfirmationDialog();
                    mTracker.registerSettingChanged("Auto Delete Setting", 1l);
                } else {
                    handleAutoDeleteText(isChecked);
                    SharedPrefUtil.setAutoDeleteEnabled(mContext, isChecked);
                    mTracker.registerSettingChanged("Auto Delete Setting", 0l);
                }
                break;
        }
    }

    @Override
    public void updateAutoDeleteSizeText(Context context, long size, boolean containsDocs) {

        // The size and external-data flag are cached before the isAdded check, so the confirmation
        // dialog can use them even if the result arrived while detached.
        this.autoDeleteSize = size;
        this.containsExternalData = containsDocs;
        if(!isAdded())
            return;

        // Sizes of at least 50 MB are shown with one decimal; smaller ones use the generic space
        // text. Example: 120 MB shows the size, and 30 MB does not.
        if (size >= AppConstants._1_MB_In_Bytes * 50) {
            tv_AutoDeleteText.setText((String.format(getActivity().getString(R.string.auto_delete_text),
                    AppUtil.formatSize(size, false, true, 1))));
        } else {
            tv_AutoDeleteText.setText((String.format(getActivity().getString(R.string.auto_delete_text),
                    getString(R.string.auto_delete_text_space))));
        }
    }

    private void handleStorageStatusIfNeeded() {
        long instantMaxSize = mUserInfoUtil.getUsrAllowedCapacity();
        long coldMaxSize = mUserInfoUtil.getUsrAllowedColdCapacity();
        long instantUsed = mUserInfoUtil.getUsedCapacity();
        long coldUsed = mUserInfoUtil.getUsedColdCapacity();

        // Zero instant capacity marks INSTANT_STORAGE_UPDATE and returns, skipping both the
        // percentage checks and the storage dialogs.
        if (instantMaxSize == 0) {
            mAccountInfoUtil.setAccountStatus(AccountStatus.INSTANT_STORAGE_UPDATE);
            return;
        }
        float instantUsagePercentage = 0;
        float coldUsagePercentage = 0;
        // Unused space is floored at 0 when usage exceeds the limit.
        float instantUnusedSpace = Math.max(instantMaxSize - instantUsed, 0);
        float coldUnusedSpace = Math.max(coldMaxSize - coldUsed, 0);

        // Long arithmetic truncates. Example: 989 of 1000 gives 98, and 995 of 1000 gives 99.
        if (instantUsed > 0 && instantMaxSize > 0)
            instantUsagePercentage = (instantUsed * 100) / instantMaxSize;

        if (coldUsed > 0 && coldMaxSize > 0)
            coldUsagePercentage = (coldUsed * 100) / coldMaxSize;

        // With whole-number percentages, the almost-full notification covers 91 to 98, and only
        // while the account status is NOT_SET.
        if (instantUsagePercentage > 90 && instantUsagePercentage < 99) {
            if (mAccountInfoUtil.getAccountStatus() == AccountStatus.NOT_SET)
                mNotificationManager.vShowNotification(Enumeration.NotificationType.InstantStorageAlmostFull);

        }else if((coldUsagePercentage > 90 && coldUsagePercentage < 99)) {
            // cold storage almost full is not flagged here
        } else if ((instantUsagePercentage >= 99 || coldUsagePercentage >= 99 )&& instantUnusedSpace <= 8 * 1024 * 1024f) //8MB
        {
            // Storage counts as full when either store is at 99% or more and at most 8 MB of
            // instant space is left. Example: 99% instant usage with 20 MB free is not full.
            mAccountInfoUtil.setAccountStatus(AccountStatus.STORAGE_FULL);
        }

        // The activity can request that storage dialogs show again; the flag is consumed here.
        if (((DashboardActivity) getActivity()).shouldResetStorageDialogFlag) {
            ((DashboardActivity) getActivity()).shouldResetStorageDialogFlag = false;
            isStorageDialogShown = false;
        }

        if (!isStorageDialogShown)
            handelDialogs();
    }

    private void copyDbToExternal() {
        try {
            File sd = Environment.getExternalStorageDirectory();

            String currentDBPath = "/data/user/0/com.obrono.intelli/databases/upload_version10.db";
            File currentDB = mContext.getDatabasePath(currentDBPath);
            File backupDB = new File(sd, "test111.db");

            backupDB.createNewFile();
            FileInputStream inputStream = new FileInputStream(currentDB);
            FileOutputStream outputStream = new FileOutputStream(backupDB);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();


        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Tablets resize the footer and auto-delete area before the base class handles the change.
        if (AppUtil.bIsTablet(mContext)) {
            resetLayoutForTablet(newConfig);
        }

        super.onConfigurationChanged(newConfig);
    }

    private void handelAVLoadingIndicatorView(boolean enable) {
        if (enable) {
            // The fade-in plays only when the loader is not already visible, so repeated progress
            // updates do not restart it; the fade-out runs on each disable.
            if (AVLoadingIndicatorView.getVisibility() != View.VISIBLE) {
                YoYo.with(Techniques.FadeIn).duration(2000).repeat(0).
                        playOn(AVLoadingIndicatorView);
                AVLoadingIndicatorView.show();
            }
        } else {
            YoYo.with(Techniques.FadeOut).duration(2000).repeat(0).
                    playOn(AVLoadingIndicatorView);
            AVLoadingIndicatorView.hide();
        }
    }

    private void handelDialogs() {

        // No storage dialogs appear when both purchasing and earn-free-space are turned off.
        if (!getResources().getBoolean(R.bool.enable_Google_Purchase) && !getResources().getBoolean(R.bool.enable_EarnFreeSpace))
            return;

        if (mAccountInfoUtil.getAccountStatus() == AccountStatus.NOT_SET) {
            // A clear account status resets both timestamps to -1, so the next storage-full
            // episode starts its timing again.
            SharedPrefUtil.setLastSpecialOfferDialogShownDate(mContext, -1);
            SharedPrefUtil.setLastFullSpaceDialogShownDate(mContext, -1);
        } else if (mAccountInfoUtil.getAccountStatus() == AccountStatus.INSTANT_STORAGE_ALMOST_FULL) {
            ShowAlmostFullStorageDialog();
            isStorageDialogShown = true;
        } else if (mAccountInfoUtil.getAccountStatus() == AccountStatus.COLD_STORAGE_ALMOST_FULL) {
            ShowColdStorageAlmostFullDialog();
            isStorageDialogShown = true;

        } else if (mAccountInfoUtil.getAccountStatus() == AccountStatus.STORAGE_FULL) {
            boolean shouldShowSpecialOffer = false;

            // The first full-storage dialog records when storage was first found full.
            if (SharedPrefUtil.getLastFullSpaceDialogShownDate(mContext) == -1) {
                SharedPrefUtil.setLastFullSpaceDialogShownDate(mContext, System.currentTimeMillis());
            }

            // The special offer applies only to home plans on trial or free subscriptions, and
            // only when the offer resource flag is on.
            if (mPlanInfoUtil.getPlanType() == Enumeration.AccountType.Home && (mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Trial || mPlanInfoUtil.getPlanSubFreq() == Enumeration.PlanSubFreq.Free) && getResources().getBoolean(R.bool.enable_StorageFull_SpecialOffer)) {

                if (SharedPrefUtil.getLastSpecialOfferDialogShownDate(mContext) == -1) {
                    // The offer starts 24 hours (86400000 ms) after the first full dialog; a
                    // 4-hour (14400000 ms) alarm is scheduled from that time. Example: 30 hours
                    // after the first full dialog the offer begins, and for 24 hours it replaces
                    // the full-storage dialog.
                    if (System.currentTimeMillis() - SharedPrefUtil.getLastFullSpaceDialogShownDate(mContext) >= 86400000L) {
                        SharedPrefUtil.setLastSpecialOfferDialogShownDate(mContext, System.currentTimeMillis());
                        ScheduleTimeUtil.setSpecialOfferAlarm(mContext, Enumeration.AlarmType.SpecialOffer, SharedPrefUtil.getLastSpecialOfferDialogShownDate(mContext), 14400000L, "4Hours");
                        shouldShowSpecialOffer = true;
                    }
                } else {
                    if (System.currentTimeMillis() - SharedPrefUtil.getLastSpecialOfferDialogShownDate(mContext) <= 86400000L) {
                        shouldShowSpecialOffer = true;
                    }
                }
            }

            if (shouldShowSpecialOffer) {
                ShowSpecialOfferDialog();
                isStorageDialogShown = true;
            } else {
                ShowFullStorageDialog();
                isStorageDialogShown = true;
            }
        }
    }

    private void showAutoDeleteConfirmationDialog() {

        // The title includes the cached size from 50 MB upward, else the generic title.
        final String autoDeleteSizeText = autoDeleteSize >= AppConstants._1_MB_In_Bytes * 50 ? String.format(getString(R.string.auto_delete_confirm_title),
                AppUtil.formatSize(autoDeleteSize, false, true, 1)) : getString(R.string.auto_delete_confirm_title_with_no_space);
        ShowDialog(getString(R.string.auto_delete_confirm_title_with_no_space), getString(R.string.cancel_label), new onDialogListener() {
            @Override
            public void onBuildDoneListener(Dialog dialog) {
                super.onBuildDoneListener(dialog);

                dialog.contentMargin(0, 0, 0, 0);

                TextView tvSaveSpaceText = (TextView) dialog.findViewById(R.id.tv_save_space_text);

                TextView tvSaveSpaceTitle = (TextView) dialog.findViewById(R.id.Save_Space_Title_TextView);
                tvSaveSpaceTitle.setText(autoDeleteSizeText);

                tvSaveSpaceText.setText(String.format((getResources()).getString(R.string.auto_delete_confirm_dialog), getString(R.string.app_name)));
            }

            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);

                // Auto-delete is saved as enabled before permissions are checked. A denied
                // storage-access request unchecks the switch, and onCheckedChanged then saves it
                // as disabled again.
                SharedPrefUtil.setAutoDeleteEnabled(mContext, true);
                mTracker.registerSettingChanged("Auto Delete Dialog confirmed", 1l);
                handleAutoDeleteText(true);
                if (containsExternalData) {
                    if (!AppUtil.hasExternalPermission(mContext)) {
                        documentPikerUtil.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Auto-delete starts only when no backup is running, in all three
                                // paths.
                                if (!BackupService.isServiceRunning())
                                    AutoDeleteService.startAutoDelete(mContext);
                            }

                            @Override
                            public void onPermissionDenied() {
                                switch_Auto_Delete.setChecked(false);
                            }
                        });
                    } else if (!BackupService.isServiceRunning())
                        AutoDeleteService.startAutoDelete(mContext);
                } else {
                    if (!BackupService.isServiceRunning())
                        AutoDeleteService.startAutoDelete(mContext);
                }
                dialog.dismiss();
            }

            @Override
            public void onNegativeClickListener(DialogFragment dialog) {
                super.onNegativeClickListener(dialog);
                // Unchecking triggers onCheckedChanged, which saves the disabled state and
                // recalculates the size label.
                switch_Auto_Delete.setChecked(false);
                dialog.dismiss();
            }
        }, false, R.layout.save_space_dialog);
    }

    /**
     * True shows the generic label at once. False starts an asynchronous calculation whose result
     * arrives in updateAutoDeleteSizeText.
     */
    private void handleAutoDeleteText(boolean shouldShowSizeValue) {
        if (shouldShowSizeValue) {
            tv_AutoDeleteText.setText((String.format(getString(R.string.auto_delete_text),
                    getString(R.string.auto_delete_text_space))));
        } else {
            AppUtil.calculateAutoDeleteSize(mContext, this, mHandler);
        }

    }

    /**
     * Objects whose status is NO_CHANGE sort after all others; within each group, ascending object
     * order decides. Example: a changed object with order 5 comes before an unchanged one with
     * order 1.
     */
    public static class CustomComparator implements Comparator<G9UIObject> {

        @Override
        public int compare(G9UIObject g9UIObject, G9UIObject t1) {

            if (g9UIObject.getObjectStatus() == Enumeration.UploadObjectStatus.NO_CHANGE && t1.getObjectStatus() != Enumeration.UploadObjectStatus.NO_CHANGE)
                return 1;
            else if (g9UIObject.getObjectStatus() != Enumeration.UploadObjectStatus.NO_CHANGE && t1.getObjectStatus() == Enumeration.UploadObjectStatus.NO_CHANGE)
                return -1;

            if (g9UIObject.getObjectOrder() > t1.getObjectOrder())
                return 1;
            else if (g9UIObject.getObjectOrder() < t1.getObjectOrder())
                return -1;
            else
                return 0;
        }
    }


    private void resetLayoutForTablet(Configuration newConfig) {

        // Landscape hides the footer and shrinks the auto-delete area from a dimension resource.
        // Portrait shows the footer and uses the larger dimension.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // set footer to gone if mode is land scape
            v_emptyFooter.setVisibility(View.GONE);

            // make auto delete smaller
            ViewGroup.LayoutParams layoutParams = autoDeleteLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.dashboard_AutoDelete_size_land);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // show footer if mode is portrait
            v_emptyFooter.setVisibility(View.VISIBLE);

            // increase auto delete size
            ViewGroup.LayoutParams layoutParams = autoDeleteLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.dashboard_AutoDelete_size_large);
        }

        // reset refresh style after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Delayed by 200 ms and skipped if the fragment has been detached in the meantime.
                if (isAdded())
                    mPullToRefreshView.setRefreshStyle(0);
            }
        }, 200);

        // Ring sizes are recomputed, since the footer and auto-delete area changed.
        handleProgressLayout();
    }
}
