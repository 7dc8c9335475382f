/*
 * Hosts the main post-login screen: a view pager of tab fragments, a navigation drawer whose
 * header shows storage use, the last backup and a backup start/stop button, and floating filter
 * buttons for the Discover tab. onCreate builds the drawer with initAppDrawer before
 * setupUIElements, because the pager, the drawer options and the burger icon all read the
 * NavigationView and the read-state map that initAppDrawer fills. Backup, restore and import
 * events arrive through UIBroadcastReceiverStatus callbacks. The activity updates its own drawer
 * header from the persisted BackupStatus and forwards most events to the current fragment when
 * that fragment implements the same interface. An account sync flushes pending requests, then
 * optionally syncs purchases, then requests user info, and every sync outcome rebuilds the drawer.
 * Results from child activities come back through onActivityResult and are routed by request code,
 * with early returns deciding which handlers run.
 */
package com.obrono.intelli.activities;

import com.obrono.gcloudbackup.MainActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.adapters.ServicesRecyclerAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.base.BaseViewPagerAdapter;
import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.customviews.CustomClickableSpan;
import com.obrono.intelli.customviews.CustomViewPager;
import com.obrono.intelli.customviews.FixedBottomViewBehavior;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.customviews.SpacesItemDecoration;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.entities.PendingRequestListener;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.entities.ServicesSDK.BoxUtil;
import com.obrono.intelli.entities.ServicesSDK.DropboxUtil;
import com.obrono.intelli.entities.ServicesSDK.FacebookUtil;
import com.obrono.intelli.entities.ServicesSDK.GoogleDriveUtil;
import com.obrono.intelli.entities.ServicesSDK.InstagramUtil;
import com.obrono.intelli.receivers.ConnectivityReceiver;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.AITabHighlightStatus;
import com.obrono.intelli.enumerations.Enumeration.DrawerItemsInHashMap;
import com.obrono.intelli.fragments.AIFragment;
import com.obrono.intelli.fragments.AITagsFragment;
import com.obrono.intelli.fragments.BaseDiscoverFragment;
import com.obrono.intelli.fragments.DashboardFragment;
import com.obrono.intelli.fragments.DiscoverFragment;
import com.obrono.intelli.fragments.OCRFragment;
import com.obrono.intelli.fragments.StoreContainerFragment;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.managers.PendingRequestsManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.AlarmReceiver;
import com.obrono.intelli.services.AutoDeleteService;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.DiscoverActionMode;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.ResellerInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.intelli.utility.caseview.MaterialShowcaseView;
import com.obrono.intelli.zoolz_inteli_apis.GetAndroidPurchases_API;
import com.obrono.intelli.zoolz_inteli_apis.GetGeneralStatistics_API;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.ProgressView;
import com.tag.instagramdemo.example.InstagramSdk;
import com.thair.customviews.bottommenufilters.BottomFiltersMenu;
import com.wang.avi.AVLoadingIndicatorView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.casty.Casty;

public class DashboardActivity extends BaseFragmentActivity implements UIBroadcastReceiverStatus, DiscoverActionMode.ActionModeControlsListener, BaseDiscoverFragment.RetrievingViewsListener, AIFragment.HideAITabHighlight, View.OnClickListener {

    /**
     * The value is a fragment's simple class name. getFragmentPositionByName matches it against
     * the pager's fragments, so a name that matches none falls back to position 0.
     */
    public static final String EXTRA_SELECTED_TAB_NAME = "selected_tab_name";
    /**
     * Serves as the request code for the earn-free-space screen and also as the result code that
     * settings can return. onActivityResult treats that result from REQUEST_SETTINGS as a request
     * to resync or refresh the dashboard.
     */
    private static final int REQUEST_CLAIM_EASTER_EGG = 155;
    private static final int REQUEST_BONUS_SPACE = 156;
    private static final int REQUEST_FAVORITES_ACTIVITY = 188;
    public static final int REQUEST_AI_ACTIVITY = 189;
    /**
     * Set true in onCreate only after the shouldStopActivity check passes, and cleared in
     * onDestroy. Being static, it is shared by every instance of this activity.
     */
    public static boolean isActivityRunning;
    public static final int KEYGUARD_KEY = 10010;
    /**
     * Request code for the settings screen. Its result codes 155, 200 and 201 are each handled
     * separately in onActivityResult.
     */
    private final int REQUEST_SETTINGS = 65;
    /**
     * Start/stop backup button in the drawer header. It is re-read from the current header on
     * every initAppDrawer call, and the backup status handlers restyle it.
     */
    MaterialButton btn_backupNow;
    /**
     * Text under the backup button. It shows the last backup time when idle, and initializing,
     * finalizing, or the current file name with a figure while a backup runs.
     */
    TextView dashboard_last_backup_date;
    private BaseViewPagerAdapter mDashboardPagerAdapter;
    private BottomFiltersMenu bottomMenu;
    private CoordinatorLayout mRootCoordinatorLayout;
    private AppBarLayout mAppBar;
    private Toolbar toolbar;
    private View dashboardViewerRootLayout;
    private View DashboardToolbarFrameLayout;
    private ActionBarDrawerToggle toggle;
    private DrawerLayout mNavigationDrawer;
    private NavigationView navigationView;
    /**
     * Registered in onResume and unregistered in onPause, in both cases only on API 24 and above.
     * Each connectivity change asks UIBroadcastReceiver to send a dashboard status update.
     */
    BroadcastReceiver mNetworkStateReciever;
    private DiscoverActionMode discoverActionMode;
    UIBroadcastReceiver mUIBroadcastReceiver;

    /**
     * Last file name shown during an upload. handleBackupStatus plays the flip animation only when
     * a new name differs from this one.
     */
    private String currentFileName = "";
    /**
     * Set by updateFilesAfterDelete and read back through shouldUpdateTab. This class never resets
     * it on its own.
     */
    public boolean shouldRefreshTabs = false;
    private CustomViewPager mDashboardViewPager;
    private DiscoverFragment mDiscoverFragment;
    private boolean shouldOpenAppDrawerOnResume = false;
    /**
     * Snapshot of the user flags taken in onCreate. onResume compares it with the current flags
     * and rebuilds the UI through setupUIElements when they differ.
     */
    int mUserFlags = 0;
    private View viewPagerCotnainer;
    private View detailsView;
    protected ResellerInfoUtil mResellerInfoUtil;
    /**
     * Tutorial sequence filled when the drawer first opens. onPause and onBackPressed dismiss any
     * of its steps still on screen.
     */
    IntelliShowCaseSequense sequence;
    private boolean isSyncAccountNow;
    /**
     * Local broadcast receivers registered in onResume and unregistered in onPause.
     * ServicesStatusChanged refreshes the drawer options, and FirstBackupFinished re-evaluates the
     * AI tab badge.
     */
    private BroadcastReceiver ServicesStatusChanged;

    DataStorage oDataStorage;

    private BroadcastReceiver FirstBackupFinished;
    private ImageView AITabBadge;
    /**
     * Pager index chosen when initViewPager ran. onResume moves the pager only when the index
     * computed at that moment differs from this one.
     */
    int lastSetDashboardPosition = 0;

    BoxUtil mBoxUtil;
    DropboxUtil mDropBoxUtil;
    GoogleDriveUtil mGoogleDrive;
    FacebookUtil mFacebookUtil;
    InstagramUtil mInstagramUtil;
    /** Stops a backup that finds itself on mobile data (the app-wide receiver of the intelli generation). */
    private final ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();

    private Handler handler;

    /**
     * Drawer read state. The key is a DrawerItemsInHashMap item id; the value is 1 for read and 0
     * for unread, and unread items show a badge. The map is loaded from and written back to
     * DataStorage.
     */
    private HashMap<Long, Integer> isReadHashMap;
    ResellerInfoUtil mResellerUtil;
    public MachineInfoUtil mMachineInfoUtil;

    /**
     * One-shot tab request from an intent or an activity result. getDashboardLastPosition uses it
     * in place of the saved tab and then clears it.
     */
    private String intentSelectedTabName = "";

    private boolean shouldInvalidateMenu = false;
    public boolean shouldResetStorageDialogFlag = false;

    private ImageView ivCloseAds;
    private FrameLayout llFooterAds;
    private AdView bannerAdView;
    private ImageView outBrainLogoImageView;
    private ImageView img;
    private TextView mTitle;
    private LinearLayout mOutBrainLinearLayout;
    private TextView mAdvertiser;

    /**
     * True while a date filter is active on Discover. While it holds, setToolbarHomeAsBack shows a
     * back arrow instead of the burger.
     */
    private boolean isCalenderFilterAppled = false;


    public View menu;
    public View view;
    public FloatingActionButton mFilterFloatingActionButton;

    public FloatingActionButton mCalenderFilterFloatingActionButton;
    private AVLoadingIndicatorView loadingIndicatorViewDashBoardTab;
    private ProgressView loadingIndicatorViewDiscoverTab;
    private ImageView imgNoInternetConnection;
    private Casty casty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base-class members used below, such as mContext, mPermissionUtil and mUserInfoUtil,
        // are read only after super.onCreate has run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        mResellerInfoUtil = new ResellerInfoUtil(mContext);
        mMachineInfoUtil = new MachineInfoUtil(mContext);
        oDataStorage = new DataStorage(mContext);

        // The device id is refreshed only when the storage permission group is not fully granted.
        // This runs before the shouldStopActivity check, so it happens even when the activity then
        // stops.
        if (!mPermissionUtil
                .checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION))
            AppUtil.updateDeviceId(mContext, false);

        // When the base activity sets shouldStopActivity, onCreate returns before any view is
        // bound. onResume, onPause and onAttachedToWindow check the same flag, so they never touch
        // the unbound views.
        if (shouldStopActivity) return;
        isActivityRunning = true;

        // The toolbar id is taken from the Casty library's R class, and the same view is looked up
        // on the next line for the toolbar field.
        addToolbar(pl.droidsonroids.casty.R.id.toolbar, "GCloud");
        toolbar = (Toolbar) findViewById(pl.droidsonroids.casty.R.id.toolbar);
        sequence = new IntelliShowCaseSequense(this);
        enableDoubleBackPress(true);
        mAppBar = findViewById(R.id.appbar);
        bottomMenu = findViewById(R.id.bottomMenu);
        mFilterFloatingActionButton = findViewById(R.id.fb_discover_filter);
        mCalenderFilterFloatingActionButton = findViewById(R.id.fb_calender_filter);
        llFooterAds = findViewById(R.id.llFooterAds);
        mRootCoordinatorLayout = findViewById(R.id.dashboard_root_coordinator);
        mUserFlags = mUserInfoUtil.getUsrUserFlags();
        viewPagerCotnainer = findViewById(R.id.discover_view_pager_container);
        dashboardViewerRootLayout = findViewById(R.id.dashboard_activity_viewer_root);
        DashboardToolbarFrameLayout = findViewById(R.id.DashboardToolbarFrameLayout);
        view = findViewById(R.id.mOption);
        menu = findViewById(R.id.menu);
        img = findViewById(R.id.add_imageView);
        mTitle = findViewById(R.id.ads_title);
        mOutBrainLinearLayout = findViewById(R.id.outbrain_ads);
        mAdvertiser = findViewById(R.id.ads_advertiser);
        outBrainLogoImageView = findViewById(R.id.outbrainLogo);
        detailsView = findViewById(R.id.discover_details_view);
        mResellerUtil = new ResellerInfoUtil(mContext);
        // A tab name in the launch intent overrides the last saved tab the first time
        // getDashboardLastPosition runs, which happens inside initViewPager below.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_SELECTED_TAB_NAME))
            intentSelectedTabName = getIntent().getStringExtra(EXTRA_SELECTED_TAB_NAME);

        // Launches the earn-free-space screen on top when the saved redirect flag is set. This
        // activity still finishes its own setup underneath.
        if (SharedPrefUtil.getShouldRedirectToFreeSpace(mContext))
            startActivity(new Intent(mContext, NewEarnFreeSpaceActivity.class));

        // Fires on each connectivity change once registered, and turns it into a dashboard status
        // broadcast for the tabs and the drawer header.
        mNetworkStateReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UIBroadcastReceiver.getInstance(mContext).sendDashboardStatus();
            }
        };

        // Schedules the job immediately unless OCR is enabled and its intro dialog has not yet
        // been shown. The condition reduces to: OCR is disabled, or the OCR dialog was already
        // shown.
        if (!AppUtil.isOCREnabled(mContext)
                || AppUtil.isOCREnabled(mContext) && SharedPrefUtil.wasShowOCRDialogBool(mContext))
            AppUtil.startJobScheduled(mContext, 0L);

        ServicesStatusChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                enableOrDisableDrawerOptions();
            }
        };

        FirstBackupFinished = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                highlightAITab();
            }
        };

        // initAppDrawer must run before setupUIElements. It creates navigationView, btn_backupNow
        // and isReadHashMap, which enableOrDisableDrawerOptions, the menu tweak in setupUIElements
        // and handleBurgerIcon all dereference.
        initAppDrawer(getResources().getConfiguration().orientation);
        setupUIElements();

        // Banner ads exist only in the gcloud flavor; other flavors hide the footer container
        // entirely.
        if (AppUtil.gcloudFlavor())
            initAds();
        else
            llFooterAds.setVisibility(View.GONE);

        // Removes the primary status notification each time the dashboard is created.
        mG9NotificationManager.clearNotification(G9NotificationManager.NotificationIDs.PrimaryNotificationId.getID());
        // Schedules the daily reminder alarm only when its PendingIntent does not already exist.
        checkAndUpdateDailyAlarm();
        // The bottom filter menu starts hidden; fragments reach it through getBottomFiltersMenu.
        bottomMenu.setVisibility(View.GONE);

        discoverActionMode = new DiscoverActionMode(this);

        AppUtil.checkAndHandleHuaweiProtectedApps(mContext);

        // Both checks run again from onNewIntent, so an offer or an earn-space redirect that is
        // set while the activity lives is picked up on the next intent.
        checkDynamicOffer();
        checkIsMustOpenEarnSpace();
        // These click handlers cast the current pager fragment to DiscoverFragment. The floating
        // buttons must therefore be visible only while the Discover tab is current.
        mFilterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DiscoverFragment) mDashboardPagerAdapter.getCurrentFragment()).showMenu(view);
            }
        });

        mCalenderFilterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DiscoverFragment) mDashboardPagerAdapter.getCurrentFragment()).showDatePickerDialog(view);
            }
        });

        AppUtil.getToolbarTitle(getToolBar());

        // For devices with backup already activated, marks the auto-delete showcase as shown
        // without displaying it here.
        if (!SharedPrefUtil.wasAutoDeleteShowCaseShown(mContext)
                && SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) {
            SharedPrefUtil.setAutoDeleteShowCaseShown(mContext, true);
        }

        // Only onDrawerOpened does any work: the first time the drawer opens, it queues a
        // three-step tutorial.
        mNavigationDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The flag is saved before the showcase runs, so the tutorial appears only once
                // even if the user leaves partway through the sequence.
                if (!SharedPrefUtil.wasDrawerIntroViewShown(mContext)) {
                    SharedPrefUtil.setDrawerIntroViewShown(DashboardActivity.this, true);
                    // Runs 200 ms after the open event. Menu items 4 and 3 are targeted through
                    // their action views, which addDrawerItemsToHashMap sets, so reordering the
                    // drawer menu changes what the tutorial highlights.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addViewToReqtangleSequence(btn_backupNow, getString(R.string.tutorial_backup_start), getString(R.string.tutorial_backup_start));
                            addViewToReqtangleSequence2(navigationView.getMenu().getItem(4).getActionView(), getString(R.string.tutorial_restore), "");
                            addViewToReqtangleSequence2(navigationView.getMenu().getItem(3).getActionView(), getString(R.string.tutorial_modify_data_selection), "");
                            sequence.startSequence();
                        }
                    }, 200);

                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The openPage extra routes straight to the store or to earn-free-space; any other value
        // is ignored.
        if (!AppUtil.isNullOrEmpty(getIntent()) && getIntent().hasExtra("openPage")) {
            String openPage = getIntent().getExtras().getString("openPage");
            switch (openPage) {
                case "store":
                    NewStoreActivity.activityStart(this);
                    break;
                case "earnSpace":
                    Intent intent = new Intent(mContext, NewEarnFreeSpaceActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * One-shot: the flag is cleared before the screen is launched, so the screen opens once each
     * time the flag is set.
     */
    private void checkIsMustOpenEarnSpace() {
        if (SharedPrefUtil.IsMustShowingEarnFreeSpace(mContext)) {
            SharedPrefUtil.saveIsMustShowingEarnFreeSpace(mContext, false);
            Intent intent = new Intent(mContext, NewEarnFreeSpaceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Adds a rectangle-highlight step to the shared tutorial sequence. It differs from
     * addViewToReqtangleSequence2 only in calling withRectangleShape() with no argument, where the
     * other passes true.
     */
    private void addViewToReqtangleSequence(View view, String contentText, String dismissText) {
        sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) mContext)
                .setTarget(view)
                .setMaskColour(getResources().getColor(R.color.black_semi_transparent2))
                .withRectangleShape()
                .setContentTextColor(getResources().getColor(R.color.white))
                .setContentText(contentText)
                .setDismissOnTouch(true)
                .build());
    }

    private void addViewToReqtangleSequence2(View view, String contentText, String dismissText) {
        sequence.addSequenceItem(new MaterialShowcaseView.Builder((Activity) mContext)
                .setTarget(view)
                .setMaskColour(getResources().getColor(R.color.black_semi_transparent2))
                .withRectangleShape(true)
                .setContentTextColor(getResources().getColor(R.color.white))
                .setContentText(contentText)
                .setDismissOnTouch(true)
                .build());
    }

    /**
     * An offer is live while its stored end time is at or after now. For example, if it was last
     * shown at 1,000,000 ms, it may show again from 1,000,000 + 86,400,000 = 87,400,000 ms.
     * DynamicOfferActivity's result comes back on request code 55.
     */
    private void checkDynamicOffer() {
        if (SharedPrefUtil.isDynamicOfferAvailable(mContext))
            if (SharedPrefUtil.getDynamicOfferTimePeriod(mContext) >= System.currentTimeMillis()) {
                // show the offer again at most once every 24 hours
                if (System.currentTimeMillis() >= SharedPrefUtil.getDynamicOfferLastShown(mContext) + (24 * 60 * 60 * 1000))
                    startActivityForResult(new Intent(mContext, DynamicOfferActivity.class), 55);
            } else {
                // For an expired offer, all three preferences are reset and the cached offer is
                // deleted, so isDynamicOfferAvailable reads false on the next check.
                SharedPrefUtil.setisDynamicOfferAvailable(mContext, false);
                SharedPrefUtil.setDynamicOfferTimePeriod(mContext, -1L);
                SharedPrefUtil.setDynamicOfferLastShown(mContext, -1L);
                mDataStorage.deleteDynamicOfferFromCache();
            }
    }

    /**
     * Also called after each user-info sync. Any previous banner is removed and destroyed before a
     * new one is created, so repeated calls never stack banners.
     */
    private void initAds() {
        // remove account Free Space Flag that means this account will not see any ads
        if ((mUserInfoUtil.getUsrUserFlags() & 0x800) != 0) {
            llFooterAds.setVisibility(View.GONE);
        }
        // check if is free user so we show ads
        else if (AppUtil.isFreeUser(this)) {
            llFooterAds.setVisibility(View.VISIBLE);
            if (bannerAdView != null) {
                llFooterAds.removeView(bannerAdView);
                bannerAdView.destroy();
            }
            bannerAdView = new AdView(this);
            bannerAdView.setAdSize(AdSize.BANNER);
            // Accounts whose email contains any of the three listed domain fragments get a
            // different ad unit id from all other accounts.
            if (mUserInfoUtil.getUsrEmail().contains("@studio-one") || mUserInfoUtil.getUsrEmail().contains("@studio-two") || mUserInfoUtil.getUsrEmail().contains("@studio-three"))
                bannerAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            else
                bannerAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            llFooterAds.addView(bannerAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        } else {
            llFooterAds.setVisibility(View.GONE);
        }
    }

    /**
     * The RetrievingViewsListener callbacks below give fragments the activity-owned views they
     * coordinate with.
     */
    @Override
    public View getViewPagerContainer() {
        return viewPagerCotnainer;
    }


    @Override
    public AppBarLayout getAppBarLayout() {
        return mAppBar;
    }

    @Override
    public CoordinatorLayout getRootCoordinatorLayout() {
        return mRootCoordinatorLayout;
    }

    @Override
    public View getDetailsView(){return detailsView;}

    /**
     * Delegates to the pager adapter. Callers that cast the result first need to check the type of
     * the current tab.
     */
    @Override
    public BaseFragment getCurrentFragment() {
        return mDashboardPagerAdapter.getCurrentFragment();
    }

    @Override
    public DiscoverActionMode getDiscoverActionMode() {
        return discoverActionMode;
    }

    @Override
    public BottomFiltersMenu getBottomFiltersMenu() {
        return bottomMenu;
    }

    /**
     * The enable argument only chooses the navigation icon and click handler; display-home-as-up
     * is turned on in every case. Toolbar child 0 is cast to TextView, so the toolbar layout must
     * keep its title view first.
     */
    @Override
    public void setToolbarHomeAsBack(boolean enable) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) toolbar.getChildAt(0);
        textView.setText(getResources().getString(R.string.app_name));
        // The typeface is loaded from assets on every call, so the font file must exist under
        // assets/font.
        Typeface tfRuntimes = Typeface.
                createFromAsset(getAssets(), "font/Roboto-Medium.ttf");
        textView.setTypeface(tfRuntimes);
        setSupportActionBar(toolbar);

        // With enable set to true, the back arrow forwards to the Discover fragment's own back
        // handling and does nothing on other tabs.
        if (enable) {
            getToolBar().setNavigationIcon(R.drawable.ic_baseline_arrow);
            getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getCurrentFragment() instanceof DiscoverFragment)
                        ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).onBackPressed();
                }
            });
        } else {
            // With a date filter active, a back arrow clears the filter. A tablet in landscape
            // gets no icon, since the drawer is docked there. Otherwise the burger is shown, and
            // its icon reflects unread drawer items.
            if (isCalenderFiltetrApplied()) {
                changeNavMenuIconToBackArrow(true);
            } else {
                if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
                    setTitle("");
                    getToolBar().setNavigationIcon(null);
                } else {
                    handleBurgerIcon();
                    getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mNavigationDrawer.isDrawerOpen(Gravity.START)) {
                                mNavigationDrawer.closeDrawer(Gravity.START);
                            } else {
                                mNavigationDrawer.openDrawer(Gravity.START);
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * The discover object travels as the mediaObject extra, so G9DiscoverObject must be a type
     * that Intent.putExtra accepts, either Parcelable or Serializable.
     */
    @Override
    public void openMediaPlayer(G9DiscoverObject discoverObject) {
        Intent i = new Intent(mContext, MediaPlayerActivity.class);
        i.putExtra("mediaObject", discoverObject);
        startActivity(i);
    }

    @Override
    public void searchClicked() {
        // Jumps to the Discover tab and opens its search only once the fragment has created its
        // search view.
        mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DiscoverFragment.class.getSimpleName()), true);
        if (((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).getSearchView() != null)
            ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).showSearch();
    }

    /**
     * Only records the flag; fragments read it back through shouldUpdateTab.
     */
    @Override
    public void updateFilesAfterDelete(boolean refresh) {
        shouldRefreshTabs = refresh;
    }

    @Override
    public boolean shouldUpdateTab() {
        return shouldRefreshTabs;
    }

    /**
     * Clears focus and then closes the search, only when the Discover fragment has a search view.
     */
    @Override
    public void closeSearchIfOpened() {
        if (((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).getSearchView() != null) {
            ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).getSearchView().clearFocus();
            ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).getSearchView().closeSearch();
        }
    }

    /**
     * Shows or hides the Discover tab spinner, then re-evaluates the no-connection icon, which
     * depends on that spinner's visibility.
     */
    @Override
    public void switchDiscoverAVIndicator(boolean isShowLoading) {
        if (isShowLoading) {
            loadingIndicatorViewDiscoverTab.setVisibility(View.VISIBLE);
            loadingIndicatorViewDiscoverTab.start();
        } else {
            loadingIndicatorViewDiscoverTab.stop();
            loadingIndicatorViewDiscoverTab.setVisibility(View.GONE);
        }
        showHideTabNoConnectionIcon();
    }

    @Override
    public void showHideTabNoConnectionIcon() {
        // The no-connection icon appears only when there is no connection and the spinner is gone,
        // so the two never show together.
        if (!AppUtil.isInternetConnectionsAvailble(mContext) && loadingIndicatorViewDiscoverTab.getVisibility() == View.GONE) {
            imgNoInternetConnection.setVisibility(View.VISIBLE);
        } else {
            imgNoInternetConnection.setVisibility(View.GONE);
        }
    }

    @Override
    public Casty getCasty() {
        return casty;
    }


    /**
     * Registers with the connectivity action string directly. onResume calls this only on API 24
     * and above.
     */
    private void registerConnectivityReceiver() {
        registerReceiver(mNetworkStateReciever, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Once the first backup has finished, a notHighlighted status is promoted to Highlighted
     * exactly once. The badge then shows as long as the stored status stays Highlighted. This
     * method never hides it; onHideAiTabHighlight handles that.
     */
    private void highlightAITab() {

        if (SharedPrefUtil.isFirstBackupFinished(mContext)) {
            if (SharedPrefUtil.getAITabHighlightedStatus(mContext) == AITabHighlightStatus.notHighlighted.ordinal()) {
                SharedPrefUtil.setAITabHighlightedStatus(mContext, AITabHighlightStatus.Highlighted.ordinal());
            }
        }

        if (SharedPrefUtil.getAITabHighlightedStatus(mContext) == AITabHighlightStatus.Highlighted.ordinal())
            AITabBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Lollipop and later tint the status bar with a semi-transparent color, and KitKat sets the
     * translucent-status flag. A null window or an older version is left unchanged.
     */
    @SuppressWarnings("deprecation")
    public static void setTranslucentStatusBar(Window window) {
        if (window == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatusBarLollipop(window);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBarKiKat(window);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setTranslucentStatusBarLollipop(Window window) {
        window.setStatusBarColor(window.getContext().getResources().getColor(R.color.black_semi_transparent));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatusBarKiKat(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * FLAG_NO_CREATE turns getBroadcast into a probe that returns null when no matching
     * PendingIntent exists. Matching uses the intent's component and the request code (the
     * AlarmType ordinal), not its extras. FLAG_IMMUTABLE is added only from API 23, where it first
     * exists.
     */
    private void checkAndUpdateDailyAlarm() {

        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra("AlarmType", Enumeration.AlarmType.AutoUploadReminder.ordinal());

        boolean alarmUp = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                ? PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.AutoUploadReminder.ordinal(), intent, PendingIntent.FLAG_NO_CREATE)
                : PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.AutoUploadReminder.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE
                | PendingIntent.FLAG_NO_CREATE)) != null;

        // The alarm is set only when it is absent, so repeated dashboard launches do not
        // reschedule it.
        if (!alarmUp) {
            ScheduleTimeUtil.setDailyAlarm(mContext);
        }

    }

    /**
     * The layout listener runs on every global layout pass and reapplies the toolbar padding,
     * matching initAppDrawer: 300 dp in landscape to clear the docked drawer, and none otherwise.
     * It also repaints the drawer header with the reseller's primary color.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                    getToolBar().setPadding(0, 0, 0, 0);
                else
                    getToolBar().setPadding(AppUtil.convertDPToPX(300, mContext), 0, 0, 0);

                navigationView.getHeaderView(0).setBackgroundColor(AppResUtil.getPrimaryColor(mContext));
            }
        };
        // Skipped when the activity is stopping, because navigationView was never created in that
        // case.
        if (!shouldStopActivity)
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalListener);
    }

    /**
     * Builds the pager, refreshes which drawer items are enabled and installs the toolbar
     * navigation icon. onResume calls it again when the user flags change. A machine that is not
     * Active cannot open data selection.
     */
    private void setupUIElements() {
        initViewPager();
        enableOrDisableDrawerOptions();
        setToolbarHomeAsBack(false);

        if (mMachineInfo.getMchStatus() != Enumeration.MachineStatus.Active)
            navigationView.getMenu().findItem(R.id.nav_data_selection).setEnabled(false);
    }

    /**
     * Class.isInstance returns false for a null current fragment.
     */
    public boolean isSelectedFragment(Class fragment) {
        Fragment curFrag = mDashboardPagerAdapter.getCurrentFragment();
        return fragment.isInstance(curFrag);
    }

    /**
     * Enables or disables the drawer options
     */
    public void enableOrDisableDrawerOptions() {
        // There is nothing to update until initAppDrawer has created the drawer.
        if (mNavigationDrawer == null) return;

        // Restore requires a user who is not search-only, an activated device, and an account or
        // machine that is neither expired, deleted nor suspended. All six conditions must hold.
        boolean is_restore_enabled = !mUserInfoUtil.getIsSearchOnly()
                && SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)
                && mAccountInfoUtil.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED
                && mAccountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_DELETED
                && mMachineInfo.getMchStatus() != Enumeration.MachineStatus.Suspend
                && mAccountInfoUtil.getAccountStatus() != AccountStatus.MACHINE_SUSPENDED;

        boolean canBackup = AppUtil.canBackup(mContext);
        if(canBackup){
            mPlanInfoUtil.IsCloudServicesEnabled(mContext);
        }
        boolean canPurchase = AppUtil.canPurchase(mContext);

        // Store visibility follows canPurchase. Separately, the store is enabled only once
        // BillingHelper holds SKU details, and it shows a disabled icon while that map is empty.
        navigationView.getMenu().findItem(R.id.nav_data_selection).setEnabled(canBackup);
        navigationView.getMenu().findItem(R.id.nav_restore).setEnabled(is_restore_enabled);
        if(!canPurchase){
            navigationView.getMenu().findItem(R.id.nav_store).setVisible(false);
        }else{
            navigationView.getMenu().findItem(R.id.nav_store).setVisible(true);
        }

        if (BillingHelper.skuDetailsListMap.isEmpty()) {
            navigationView.getMenu().findItem(R.id.nav_store).setEnabled(false);
            navigationView.getMenu().findItem(R.id.nav_store).setIcon(R.drawable.ic_store_disabled);
        } else {
            navigationView.getMenu().findItem(R.id.nav_store).setEnabled(true);
            navigationView.getMenu().findItem(R.id.nav_store).setIcon(R.drawable.ic_store);
        }
    }

    /**
     * Each tab view carries its own indicators. The AI badge, the Discover spinner and the
     * no-connection icon are looked up here and kept in fields for later updates.
     */
    private void initViewPager() {

        mDashboardViewPager = (CustomViewPager) findViewById(R.id.pager);
        if (mDashboardViewPager != null)
            mDashboardViewPager.setPagingEnabled(true);


        mDashboardPagerAdapter = new BaseViewPagerAdapter(mContext, getSupportFragmentManager());
// AI tabBadge
        View AITabView = getLayoutInflater().inflate(R.layout.tab_layout_with_red_badge, null);
        TextView tvTabTitle = (TextView) AITabView.findViewById(R.id.tv_tab_layout_title);
        tvTabTitle.setText(getString(R.string.title_AIPageFragment));
        AITabBadge = (ImageView) AITabView.findViewById(R.id.v_tab_layout_badge);

// Discover tab
        View DiscoverTabView = LayoutInflater.from(mContext).inflate(R.layout.discover_tab_custom_view, null);
        loadingIndicatorViewDiscoverTab = (ProgressView) DiscoverTabView.findViewById(R.id.AVLoadingIndicatorView_discover_tab);
        imgNoInternetConnection = (ImageView) DiscoverTabView.findViewById(R.id.img_no_inter_connection);
        // This method adds DiscoverFragment to the adapter. The many
        // getFragment(DiscoverFragment.class) casts elsewhere rely on finding it.
        mDiscoverFragment = new DiscoverFragment();
        mDashboardPagerAdapter.addFrag(mDiscoverFragment, DiscoverTabView);

        if (AppUtil.canPurchase(mContext)) {
            StoreContainerFragment storeContainerFragment = new StoreContainerFragment();
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.dashboard_tab_custom_view, null);
        loadingIndicatorViewDashBoardTab = (AVLoadingIndicatorView) view.findViewById(R.id.AVLoadingIndicatorView_dashboard_tab);
        // The Discover spinner starts visible and stays so until switchDiscoverAVIndicator(false)
        // hides it.
        loadingIndicatorViewDiscoverTab.setVisibility(View.VISIBLE);

        mDashboardViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                BaseFragment fragmentAtPos = (BaseFragment) mDashboardPagerAdapter.getFragmentForPosition(position);
                if (fragmentAtPos != null) {
                    boolean expand = true;
                    boolean IsDiscoverFragment = fragmentAtPos instanceof DiscoverFragment;
                    if (IsDiscoverFragment) {
                        expand = ((DiscoverFragment) fragmentAtPos).getWasAppbarExpanded();
                        mAppBar.setExpanded(expand, true);
                        switchAppBarOnOff(true);
                    } else if ((fragmentAtPos instanceof AITagsFragment)) {
                        switchAppBarOnOff(true);
                    } else {
                        mAppBar.setExpanded(true, true);
                        switchAppBarOnOff(false);

                    }
                    if (IsDiscoverFragment || fragmentAtPos instanceof DashboardFragment) {
                        navigationView.setCheckedItem(R.id.nav_home);
                    } else if (fragmentAtPos instanceof StoreContainerFragment) {
                        navigationView.setCheckedItem(R.id.nav_store);
                    }
                } else {
                    mAppBar.setExpanded(true, true);
                    switchAppBarOnOff(false);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The initial page comes from getDashboardLastPosition, which consumes any tab name from
        // the intent. The resulting index is remembered for onResume's comparison.
        mDashboardPagerAdapter.setupAdapter(mDashboardViewPager, null, getDashboardLastPosition(), 3);
        lastSetDashboardPosition = mDashboardPagerAdapter.getCurrentFragmentIndex();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The receiver instance is fetched here so that onResume, which always follows onStart,
        // can start it and onPause can stop it.
        mUIBroadcastReceiver = UIBroadcastReceiver.getInstance(mContext);

        // Acts only when the device reports an IMEI and this app's package is the current default
        // SMS package.
        if (AppUtil.bDeviceHasIMEICode(mContext) && AppUtil.getCurrentAppPackageName().equals(Telephony.Sms.getDefaultSmsPackage(mContext)))
            AppUtil.ReturnDefaultSMSApp(mContext);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: when the activity is stopping nothing was registered, so nothing is
        // unregistered.
        if (shouldStopActivity) return;
        // Paired with registerConnectivityReceiver in onResume, which uses the same API 24 gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            unregisterReceiver(mNetworkStateReciever);
        mUIBroadcastReceiver.stop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(ServicesStatusChanged);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(FirstBackupFinished);
        // Any tutorial step still on screen is dismissed when the activity pauses.
        if (sequence.isShowCaseVisibile())
            sequence.dismissAllShowCases();
    }

    /**
     * Installs a fresh AppBarLayout.Behavior whose drag callback returns the captured flag, so
     * passing false stops the user from dragging the bar itself. Tablets in landscape return at
     * once and keep their current behavior.
     */
    public void switchAppBarOnOff(boolean enable) {
        if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
            return;
        }
        if (mAppBar.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams = null;
            if (AppUtil.bIsTablet(mContext) && !AppUtil.isTabletProttait(mContext)) {
                layoutParams =
                        (CoordinatorLayout.LayoutParams) ((LinearLayout) mAppBar.getParent()).getLayoutParams();
            } else
                layoutParams =
                        (CoordinatorLayout.LayoutParams) mAppBar.getLayoutParams();
            // Without CoordinatorLayout params, the behavior is left unchanged.
            if (layoutParams == null) {
                return;
            }
            final boolean canScroll = enable;
            AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return canScroll;
                }
            });
            layoutParams.setBehavior(behavior);

        }
    }

    /**
     * Moves to the last or intent-requested tab, unless the pager already shows the
     * DashboardFragment page.
     */
    public void switchToDiscoverTab() {
        int position = mDashboardViewPager.getCurrentItem();
        if (position != mDashboardPagerAdapter.getFagmentIndex(mDashboardPagerAdapter.getFragment(DashboardFragment.class)))
            mDashboardViewPager.setCurrentItem(getDashboardLastPosition());
    }

    /**
     * Nothing happens for an unactivated device or an inactive machine. The tips dialog takes
     * priority, and the OCR dialog opens here only when the tips dialog is not shown. When the
     * tips dialog does show, its OK button or settings link opens the OCR dialog afterwards.
     */
    private void handleStartupDialog() {
        if (!SharedPrefUtil.isCurrentDeviceBackupActivated(mContext)) return;
        if (mMachineInfo.getMchStatus() != Enumeration.MachineStatus.Active) return;
        if (showTipsDialogIfNeeded()) return;
        showOCRDialog();
    }

    private boolean showTipsDialogIfNeeded() {
        // The tips dialog is shown at most once, and the shown flag is saved as soon as the dialog
        // is requested rather than when the user closes it.
        if (!SharedPrefUtil.wasTipsDialogShownOnce(mContext)) {

            onDialogListener dialogListener = new onDialogListener() {

                @Override
                public void onBuildListener(Context context, int layoutId) {
                    super.onBuildListener(context, layoutId);

                }

                @Override
                public void onBuildDoneListener(final Dialog dialog) {
                    super.onBuildDoneListener(dialog);
                    // Any failure while wiring the dialog's views is printed, and the dialog stays
                    // as built.
                    try {
                        dialog.contentMargin(0);

                        Button ok_active = (Button) dialog.findViewById(R.id.btnFirstDialogOk);
                        ok_active.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                showOCRDialog();
                            }
                        });
                        dialog.setTitle(R.string.FirstTimeWizard_Title);

                        TextView tvFirstTimeTip = (TextView) dialog.findViewById(R.id.tvFirstTimeTip);
                        tvFirstTimeTip.setMovementMethod(LinkMovementMethod.getInstance());
                        // The tip text is Text3 followed by Text4, and only the Text4 part becomes
                        // the clickable settings link. For example, a 30-character Text3 and a
                        // 12-character Text4 give a length of 42 and a link span over 30–42.
                        SpannableString ss = new SpannableString(mContext.getResources().getString(R.string.FirstTimeWizard_Text3)
                                + mContext.getResources().getString(R.string.FirstTimeWizard_Text4));

                        CustomClickableSpan clickableSpan = new CustomClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                showOCRDialog();
                                mContext.startActivity(new Intent(mContext, SettingsActivity.class));
                            }
                        };

                        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(String.format(
                                getString(R.string.FirstTimeWizard_Text1),
                                AppResUtil.getAppName(mContext)));
                        ((TextView) dialog.findViewById(R.id.dialog_will_run_on_tip)).setText(String.format(
                                getString(R.string.FirstTimeWizard_Text2),
                                AppResUtil.getAppName(mContext)));

                        //making click event on description for link settings
                        ss.setSpan(clickableSpan,
                                (ss.length() - mContext.getResources().getString(R.string.FirstTimeWizard_Text4).length()),
                                ss.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        //change the link color
                        ForegroundColorSpan spanColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.textview_color_link));
                        // Uses the same range as the click span, so the link part is drawn in the
                        // link color.
                        ss.setSpan(spanColor,
                                (ss.length() - mContext.getResources().getString(R.string.FirstTimeWizard_Text4).length()),
                                ss.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        //change the color of content before (:)
                        if (mContext.getResources().getString(R.string.FirstTimeWizard_Text3).contains(":")) {
                            ForegroundColorSpan spanWordBetweenColon = new ForegroundColorSpan(mContext.getResources().getColor(R.color.textview_color_link));
                            // When Text3 contains a colon, characters from 0 up to but not
                            // including the first colon are also colored; a colon at index 5
                            // colors characters 0–4.
                            int index = mContext.getResources().getString(R.string.FirstTimeWizard_Text3).indexOf(":");
                            ss.setSpan(spanWordBetweenColon, 0, index, 0);
                        }
                        tvFirstTimeTip.setText(ss);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            };

            ShowDialog(dialogListener, true, R.layout.dialog_firsttimewizard);

            SharedPrefUtil.setTipsDialogShownOnce(mContext, true);
            return true;

        }
        return false;
    }

    private void showOCRDialog() {
        // Shown only when OCR is enabled and its dialog has not been shown yet. An existing
        // instance under the same tag is removed first, so two copies never stack.
        if (AppUtil.isOCREnabled(mContext) && !SharedPrefUtil.wasShowOCRDialogBool(mContext)) {

            OCRFragment fragment = new OCRFragment();
            FragmentManager fm = getSupportFragmentManager();
            final Fragment prev = fm.findFragmentByTag(fragment.getClass().getName());
            if (prev != null) {
                fm.beginTransaction().remove(prev).commit();
            }
            fragment.show(fm, fragment.getClass().getName());

        }
    }

    /**
     * Takes a SHA digest of each signing certificate and Base64-encodes it with default flags,
     * which append a newline, then logs and toasts it. Failures are only logged.
     */
    public void printHashKey() {

        String TAG = "HASH HASH HASH";


        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String something = new String(Base64.encode(md.digest(), 0));
                Log.i(TAG, "printHashKey() Hash Key: " + something);
                showToast(something);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);


        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldStopActivity) return;

        // Registered here on each resume; the matching unregister happens in onDestroy.
        registerReceiver(mConnectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Starting the UI receiver here is paired with stopping it in onPause; this activity
        // receives its callbacks.
        mUIBroadcastReceiver.start(this);
        enableOrDisableDrawerOptions();

        // One-shot request: the flag is cleared, and the drawer opens 300 ms later.
        if (shouldOpenAppDrawerOnResume) {
            shouldOpenAppDrawerOnResume = false;
            if (mNavigationDrawer != null)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNavigationDrawer.openDrawer(GravityCompat.START);
                    }
                }, 300);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            registerConnectivityReceiver();

        SharedPrefUtil.setLastTimeAppOpened(mContext, System.currentTimeMillis());
        mG9NotificationManager.clearSecondaryNotifications();

        // A Dropbox util created by authenticateDropBox receives onResume here, while the other
        // service utils are driven through onActivityResult.
        if (mDropBoxUtil != null) {
            mDropBoxUtil.onResume();
        }

        // user flags changed since the UI was built, so rebuild it
        if (mUserInfoUtil.getUsrUserFlags() != mUserFlags) {
            mUserFlags = mUserInfoUtil.getUsrUserFlags();
            setupUIElements();
        } else {
            // Without a flag change, only the drawer is rebuilt, which refreshes header stats, the
            // pending count and badges on every resume.
            initAppDrawer(getResources().getConfiguration().orientation);
        }

        // The current fragment's OnUpdateView runs 300 ms after resume; a null current fragment is
        // skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragmentAtPos = (BaseFragment) mDashboardPagerAdapter.getCurrentFragment();

                if (fragmentAtPos != null) {
                    fragmentAtPos.OnUpdateView();
                }
            }
        }, 300);

        // Resets the drawer selection to home and closes the drawer if it is still open.
        if (mNavigationDrawer != null) {
            MenuItem selectedItem = getSelectedNavigationDrawerItem();
            if (selectedItem != null)
                selectedItem.setChecked(false);
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
            if (mNavigationDrawer.isDrawerOpen(GravityCompat.START)) {
                mNavigationDrawer.closeDrawer(GravityCompat.START);
            }
        }


        // Calling getDashboardLastPosition here also clears any tab name set by onNewIntent or by
        // an activity result, so that request applies only once.
        int lastTabPosition = getDashboardLastPosition();
        if (lastSetDashboardPosition != lastTabPosition) {
            mDashboardViewPager.setCurrentItem(lastTabPosition);
        }

        highlightAITab();
        // Both local receivers are registered here and unregistered in onPause.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(ServicesStatusChanged,
                new IntentFilter("services_changed_broadcast"));

        LocalBroadcastManager.getInstance(mContext).registerReceiver(FirstBackupFinished,
                new IntentFilter(BackupService.FIRST_BACKUP_FINISHED_BROADCAST));

        onUpdateAvailable();
        if (shouldInvalidateMenu)
            invalidateOptionsMenu();
        // The Dashboard tab spinner mirrors whether BackupService is running at the moment of
        // resume.
        if (BackupService.isServiceRunning()) {
            loadingIndicatorViewDashBoardTab.setVisibility(View.VISIBLE);
        } else {
            loadingIndicatorViewDashBoardTab.setVisibility(View.GONE);
        }

        // Set when settings returns 201. The sync runs once, and the flag is then cleared.
        if (isSyncAccountNow) {
            syncUserAccount();
            isSyncAccountNow = false;
        }
        // Triggers the drawer backup button's click handler once after a new device becomes
        // active, then clears the flag so it does not repeat.
        if (SharedPrefUtil.IsShouldRunBackupWhenNewDeviceActive(mContext)) {
            btn_backupNow.callOnClick();
            SharedPrefUtil.setIsShouldRunBackupWhenNewDeviceActive(mContext, false);
        }

        // When AppUtil.isLoggedInUser2 holds, old preferences are removed and the data selection
        // screen opens.
        if (AppUtil.isLoggedInUser2(this)) {
            AppUtil.removeOldPref(this);
            startActivity(new Intent(mContext, DataSelectionsActivity.class));
        }
    }

    /**
     * Scans only the top-level menu and returns the first checked item, or null if none is
     * checked.
     */
    private MenuItem getSelectedNavigationDrawerItem() {
        MenuItem item = null;
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            item = navigationView.getMenu().getItem(i);
            if (item.isChecked()) return item;
        }
        return null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That is the case when onCreate stopped early and onResume never registered
        // it.
        super.onDestroy();
        try {
            unregisterReceiver(mConnectivityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        isActivityRunning = false;
    }


    /**
     * Users signed in through social media see their social email, or "-" when it is empty; all
     * other users see the account email.
     */
    private String getDisplayUserEmail() {
        String userEmail;
        if (mUserInfoUtil.isUsrLoggedWithSocialMedia()) {
            if (!AppUtil.isNullOrEmpty(mUserInfoUtil.getUsrSocialEmail()))
                userEmail = mUserInfoUtil.getUsrSocialEmail();
            else userEmail = "-";
        } else userEmail = mUserInfoUtil.getUsrEmail();
        return userEmail;
    }

    /**
     * Falls back to the device model when the full name is the literal text "null", is empty, or
     * equals the displayed email.
     */
    private String getDisplayUserName() {
        String displayName = mUserInfoUtil.getUsrUserFullName();
        if (!displayName.equals("null") && !displayName.equals("") && !displayName.equals(getDisplayUserEmail()))
            return displayName;
        else {
            return AppUtil.getDeviceModelName();
        }
    }

    /**
     * Updates the header only on a tablet that is not in portrait. On any other device it returns
     * right after reading the name and email.
     */
    public void updateDrawerHeaderInfo() {
        String email = getDisplayUserEmail();
        String name = getDisplayUserName();

        if (!AppUtil.bIsTablet(mContext) || AppUtil.isTabletProttait(mContext)) return;
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name)).setText(name);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.user_email)).setText(email);

        TextView tvStatisticsTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.storageStatisticsTextView);
        ProgressBar progressBar = (ProgressBar) navigationView.getHeaderView(0).findViewById(R.id.storageProgressBar);

        float mhUsrAllowedCapacity = mUserInfoUtil.getUsrAllowedCapacity();
        float mhUsrAllowedColdCapacity = mUserInfoUtil.getUsrAllowedColdCapacity();
        float mhUsedCapacity = mUserInfoUtil.getUsedCapacity();
        float mhUsedColdCapacity = mUserInfoUtil.getUsedColdCapacity();

        float percent;

        // The percent is 0 unless both used and allowed are positive. For example, 2.5 GB used of
        // 10 GB gives 25, and 12 GB of 10 GB gives 120, which is later capped to 100.
        if (mhUsedCapacity <= 0 || mhUsrAllowedCapacity <= 0)
            percent = 0;
        else
            percent = (float) ((mhUsedCapacity * 100) / mhUsrAllowedCapacity);

        if (mhUsedColdCapacity > 0) {
            int compareMode = mhUsrAllowedColdCapacity < 0 ? -1 : mhUsrAllowedColdCapacity == 0 ? 0 : 1;
        }

        String allowedText = AppUtil.formatSize(mhUsrAllowedCapacity, true);
        String allowedColdText = AppUtil.formatSize(mhUsrAllowedColdCapacity, true);
        String usedText = getString(R.string.used_string) + " " + AppUtil.formatSize(mhUsedCapacity) + " / " + allowedText;
        String usedColdText = AppUtil.formatSize(mhUsedColdCapacity);
        // When allowed is at or below zero and not -1, the text is dimmed and the bar is emptied.
        // A value of -1 hides the text but still sets the bar from percent, which is 0 in that
        // case.
        if ((mhUsrAllowedCapacity <= 0) && mhUsrAllowedCapacity != -1) {
            tvStatisticsTextView.setText(usedText);
            tvStatisticsTextView.setAlpha(0.5f);
            progressBar.setProgress(0);
        } else {
            if (mhUsrAllowedCapacity == -1)
                tvStatisticsTextView.setVisibility(View.GONE);
            else
                tvStatisticsTextView.setVisibility(View.VISIBLE);
            if (percent > 100f)
                percent = 100f;

            // Math.round turns the capped percent into the bar's integer progress; 24.6 becomes
            // 25.
            progressBar.setProgress(Math.round(percent));

            tvStatisticsTextView.setText(usedText);
            tvStatisticsTextView.setAlpha(1f);
        }

        ((Button) navigationView.getHeaderView(0).findViewById(R.id.backupBtn)).setOnClickListener(this);
    }

    /**
     * Rebuilds the whole drawer: a new toggle and a new NavigationView with header, menu, listener
     * and badges, placed according to orientation. It then refills the header stats, the last
     * backup, the pending count and the backup button. Called from onCreate, onResume,
     * onConfigurationChanged and after each user-info sync.
     */
    public void initAppDrawer(int orientation) {
        String email = getDisplayUserEmail();
        String name = getDisplayUserName();

        mNavigationDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The previous toggle is removed first so that repeated calls do not stack drawer
        // listeners.
        if (toggle != null)
            mNavigationDrawer.removeDrawerListener(toggle);
        toggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mNavigationDrawer,         /* DrawerLayout object */
                getToolBar(),  /* nav drawer icon to replace 'Up' caret */
                0,
                0
        );
// Set the drawer toggle as the DrawerListener
        mNavigationDrawer.addDrawerListener(toggle);

        toggle.syncState();

        navigationView = new NavigationView(mContext);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT, Gravity.START);
        navigationView.setLayoutParams(params);
        View drawerHeaderLayout = LayoutInflater.from(mContext).inflate(R.layout.drawer_header, null);
        navigationView.addHeaderView(drawerHeaderLayout);
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        // The recommended apps item appears only in the gcloud flavor.
        if (AppUtil.gcloudFlavor())
            navigationView.getMenu().findItem(R.id.nav_recommended_apps).setVisible(true);
        else
            navigationView.getMenu().findItem(R.id.nav_recommended_apps).setVisible(false);
        navigationView.setItemIconTintList(null);
        // Earn-free-space, faces-and-things and store start hidden, and only plan, reseller or
        // purchase checks reveal them. enableOrDisableDrawerOptions later sets store visibility
        // from canPurchase.
        MenuItem earnFreeSpace = navigationView.getMenu().findItem(R.id.nav_earn_free_space);
        earnFreeSpace.setVisible(false);

        MenuItem facesThings = navigationView.getMenu().findItem(R.id.nav_faces_and_things);
        facesThings.setVisible(false);
        MenuItem storeItem = navigationView.getMenu().findItem(R.id.nav_store);
        MenuItem help = navigationView.getMenu().findItem(R.id.nav_help);

        storeItem.setVisible(false);
        // Wraps the help title in an ALIGN_NORMAL alignment span over its full length.
        SpannableString s = new SpannableString(help.getTitle().toString());
        s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), 0, s.length(), 0);
        help.setTitle(s);

        // Earn-free-space shows only for Home plans and only when the resource flag allows it.
        // addDrawerItemsToHashMap uses the same condition to mark the item unread.
        if (mPlanInfoUtil.getPlanType() == Enumeration.AccountType.Home) {
            if (getResources().getBoolean(R.bool.enable_EarnFreeSpace))
                earnFreeSpace.setVisible(true);
        }
        if (getResources().getBoolean(R.bool.enable_connect_services)
                && mPlanInfoUtil.getPlanAllowedMobiles() != -1
                && mPlanInfoUtil.getPlanAllowedMobiles() >= mAccountInfoUtil.getUsedMobilesCount())
            mPlanInfoUtil.getPlanAllowedMobiles();
        // Faces-and-things requires AI to be enabled for the reseller and at least one of labels
        // or faces to be enabled in the plan.
        if (mResellerUtil.isAi_enabled(mContext) && (!mPlanInfoUtil.IsAILabelsDisabled(mContext) || !mPlanInfoUtil.IsAIFacesDisabled(mContext)))
            facesThings.setVisible(true);

        // Must run after the menu is inflated, because it compares the menu size with the enum and
        // attaches badge views to the items.
        addDrawerItemsToHashMap();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The return value tells NavigationView whether to show the item as selected.
                // Recommended apps and unknown ids return false, so they are neither selected nor
                // marked read.
                boolean shouldCloseDrawer = true;
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DashboardFragment.class.getSimpleName()), true);
                        break;
                    case R.id.nav_data_selection:
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        startActivity(new Intent(mContext, DataSelectionsActivity.class));
                        break;
                    case R.id.nav_restore:
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        startActivity(new Intent(mContext, RestoreActivity.class));
                        break;
                    case R.id.nav_web_console:
                        AccountInfoUtil accountInfoUtil = new AccountInfoUtil(mContext);
                        WebViewUtil.show(mContext, accountInfoUtil.getSigninLink());
                        break;
                    case R.id.nav_settings:
                        startActivityForResult(new Intent(mContext, SettingsActivity.class), REQUEST_SETTINGS);
                        break;
                    case R.id.nav_help:
                        if (getResources().getBoolean(R.bool.IsResellerHasData)) {
                            WebViewUtil.show(DashboardActivity.this, mResellerUtil.getOnlineHelp());
                        } else {
                            WebViewUtil.show(DashboardActivity.this, getString(R.string.help_url));
                        }
                        break;
                    case R.id.nav_faces_and_things:
                        AIActivity.startActivity(mContext, Enumeration.AItypes.Faces);
                        break;

                    case R.id.nav_store:
                        NewStoreActivity.activityStart(DashboardActivity.this);
                        break;

                    case R.id.nav_earn_free_space:
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        // Earn-free-space opens for a result on REQUEST_CLAIM_EASTER_EGG.
                        startActivityForResult(new Intent(mContext, NewEarnFreeSpaceActivity.class), REQUEST_CLAIM_EASTER_EGG);
                        break;

                    case R.id.nav_recommended_apps:
                        String url = "https://apps.example/recommended";
                        WebViewUtil.show(DashboardActivity.this, url);
                        shouldCloseDrawer = false;
                        break;
                    case R.id.nav_privacyPolicy:
                        String privacyURL = AppUtil.gcloudFlavor() ? "https://terms.example/terms.html" : "https://eula.example/eula";
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyURL));
                        startActivity(browserIntent);
                        break;
                    default:
                        shouldCloseDrawer = false;
                }
                // Child 1 exists only when the NavigationView sits inside the DrawerLayout, which
                // is the portrait path, so the close is skipped when the drawer is docked.
                if (mNavigationDrawer.getChildAt(1) != null)
                    mNavigationDrawer.closeDrawer(Gravity.START);

                if (shouldCloseDrawer) {
                    makeItemRead(item);
                }

                return shouldCloseDrawer;
            }

        });

        // in landscape the navigation view is docked beside the content instead of sliding in

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The container is cleared first so that a NavigationView from an earlier call is
            // replaced. The sliding drawer is closed and locked so it cannot also be swiped open.
            FrameLayout fb = ((FrameLayout) findViewById(R.id.drawerLayoutContainer));
            fb.removeAllViews();

            if (mNavigationDrawer.getChildAt(1) != null) {
                mNavigationDrawer.closeDrawer(GravityCompat.START);
                mNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            fb.addView(navigationView);
            findViewById(R.id.drawerLayoutContainer).setVisibility(View.VISIBLE);

            if (getToolBar().getNavigationIcon() != null)
                getToolBar().setNavigationIcon(null);

            // Use the current theme to extract the action bar height.
            TypedValue tv = new TypedValue();
            // actionBarSize resolves to a dimension that complexToDimensionPixelSize converts to
            // pixels; for example, 56 dp at a density of 3 gives 168 px. It stays 0 if the theme
            // lacks the attribute.
            int actionBarHeight = 0;
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

            // The toolbar, and on tablets the bottom menu, are shifted 300 dp right to clear the
            // docked drawer. onAttachedToWindow reapplies the toolbar padding on layout.
            if (getToolBar() != null) {
                getToolBar().setPadding(AppUtil.convertDPToPX(300, mContext), 0, 0, 0);
            }
            if (AppUtil.bIsTablet(mContext)) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomMenu.getLayoutParams();
                layoutParams.setMarginStart(AppUtil.convertDPToPX(300, mContext));
                bottomMenu.setLayoutParams(layoutParams);
            }

            // With the behavior removed, a top margin of one action bar height places the content
            // below the bar. Scroll flags of 0 pin the toolbar.
            CoordinatorLayout.LayoutParams params1 = (CoordinatorLayout.LayoutParams) dashboardViewerRootLayout.getLayoutParams();
            params1.setBehavior(null);
            params1.setMargins(0, actionBarHeight, 0, 0);
            dashboardViewerRootLayout.setLayoutParams(params1);

            AppBarLayout.LayoutParams layoutParams1 = (AppBarLayout.LayoutParams) DashboardToolbarFrameLayout.getLayoutParams();
            layoutParams1.setScrollFlags(0);
            DashboardToolbarFrameLayout.setLayoutParams(layoutParams1);

        } else {
            // If the DrawerLayout already holds a NavigationView as child 1, the field is pointed
            // at that existing view and the one just built is not attached. The header updates
            // below then go to the existing view.
            if (!(mNavigationDrawer.getChildAt(1) instanceof NavigationView))
                mNavigationDrawer.addView(navigationView);
            else
                navigationView = (NavigationView) mNavigationDrawer.getChildAt(1);
            if (getToolBar() != null) {
                getToolBar().setPadding(0, 0, 0, 0);
            }

            findViewById(R.id.drawerLayoutContainer).setVisibility(View.GONE);

            // Portrait undoes the landscape layout. The drawer is unlocked, the content gets
            // FixedBottomViewBehavior with no margins, the bottom menu margin is reset, and the
            // toolbar scrolls off and re-enters on scroll.
            if (mNavigationDrawer != null) {
                mNavigationDrawer.closeDrawer(GravityCompat.START);
                // unlock the navigation drawer
                mNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            CoordinatorLayout.LayoutParams params1 = (CoordinatorLayout.LayoutParams) dashboardViewerRootLayout.getLayoutParams();
            params1.setBehavior(new FixedBottomViewBehavior(mContext));
            params1.setMargins(0, 0, 0, 0);
            dashboardViewerRootLayout.setLayoutParams(params1);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomMenu.getLayoutParams();
            layoutParams.setMarginStart(AppUtil.convertDPToPX(0, mContext));
            bottomMenu.setLayoutParams(layoutParams);

            AppBarLayout.LayoutParams layoutParams1 = (AppBarLayout.LayoutParams) DashboardToolbarFrameLayout.getLayoutParams();
            layoutParams1.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            DashboardToolbarFrameLayout.setLayoutParams(layoutParams1);
        }

        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name)).setText(name);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.user_email)).setText(email);

        btn_backupNow = (MaterialButton) navigationView.getHeaderView(0).findViewById(R.id.backupBtn);

        TextView tvStatisticsTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.storageStatisticsTextView);
        TextView tvStatisticsSummaryTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.storageStatisticsSummaryTextView);
        ProgressBar progressBar = (ProgressBar) navigationView.getHeaderView(0).findViewById(R.id.storageProgressBar);

        float mhUsrAllowedCapacity = mUserInfoUtil.getUsrAllowedCapacity();
        float mhUsrAllowedColdCapacity = mUserInfoUtil.getUsrAllowedColdCapacity();
        float mhUsedCapacity = mUserInfoUtil.getUsedCapacity();
        float mhUsedColdCapacity = mUserInfoUtil.getUsedColdCapacity();

        float percent;

        // The percent is 0 unless used and allowed are both positive; for example, 3 GB of 12 GB
        // gives 25.
        if (mhUsedCapacity <= 0 || mUserInfoUtil.getUsrAllowedCapacity() <= 0)
            percent = 0;
        else
            percent = (float) ((mhUsedCapacity * 100) / mhUsrAllowedCapacity);

        String allowedText = AppUtil.formatSize(mhUsrAllowedCapacity, true);
        String allowedColdText = AppUtil.formatSize(mhUsrAllowedColdCapacity, true);
        String usedText = getString(R.string.used_string) + " " + AppUtil.formatSize(mhUsedCapacity);
        String usedColdText = AppUtil.formatSize(mhUsedColdCapacity);
        // There are three cases. A negative allowed value other than -1 dims the text and empties
        // the bar. A positive allowed value shows "out of" with the bar capped at 100. A value of
        // -1 or 0 shows "out of unlimited" with the bar fixed at 20, since percent is always 0
        // there.
        if ((mhUsrAllowedCapacity <= 0) && mhUsrAllowedCapacity != -1 && mhUsrAllowedCapacity != 0) {
            tvStatisticsTextView.setText(usedText);
            tvStatisticsTextView.setAlpha(0.5f);
            tvStatisticsSummaryTextView.setText(getResources().getString(R.string.outOF) + " " + allowedText);
            progressBar.setProgress(0);
        } else {

            if (mhUsrAllowedCapacity != -1 && mhUsrAllowedCapacity != 0) {
                tvStatisticsTextView.setVisibility(View.VISIBLE);
                tvStatisticsSummaryTextView.setText(getResources().getString(R.string.outOF) + " " + allowedText);
                if (percent > 100f)
                    percent = 100f;
            } else {
                tvStatisticsTextView.setText(usedText);
                tvStatisticsSummaryTextView.setText(getResources().getString(R.string.out_of_unlimited));
                if (percent > 100f)
                    percent = 100f;
                else {
                    percent = 20f;
                }
            }

            progressBar.setProgress(Math.round(percent));

            tvStatisticsTextView.setText(usedText);
            tvStatisticsTextView.setAlpha(1f);
        }

        // The last backup time comes from the database and is formatted by
        // AppUtil.sGetLastBackupTime.
        long lastBackupDate = DBManager.getInstance(mContext).getLastBackupDate();
        dashboard_last_backup_date = (TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_last_backup_date);
        dashboard_last_backup_date.setText(getString(R.string.last_backup) + " " + AppUtil.sGetLastBackupTime(mContext, lastBackupDate));


        String pendingFilesCount;

        // The pending count line is shown only for a count greater than zero.
        if (oDataStorage.getUploadPendingFilesCount() > 0) {
            pendingFilesCount = String.valueOf(oDataStorage.getUploadPendingFilesCount());
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setVisibility(View.VISIBLE);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setText(getString(R.string.pending_files_title) + " " + pendingFilesCount);
        } else
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setVisibility(View.GONE);


        ((Button) navigationView.getHeaderView(0).findViewById(R.id.backupBtn)).setOnClickListener(this);
        // Runs after btn_backupNow and dashboard_last_backup_date are bound above, since it styles
        // both from the saved backup status.
        initBackupButton();


        int navItemColor = getResources().getColor(R.color.textColorSecondary);
        // ColorStateList picks the first state spec that matches. Checked items therefore get the
        // accent color before the enabled rule applies, disabled items get the tertiary color, and
        // other enabled items get the secondary color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{android.R.attr.state_pressed},   // pressed
                new int[]{android.R.attr.state_focused},   // focused
                new int[]{android.R.attr.state_pressed},   // pressed
        };

        int[] colors = new int[]{getResources().getColor(R.color.accent), getResources().getColor(R.color.textColorTertiary), navItemColor, navItemColor, navItemColor, navItemColor};
        ColorStateList colorStateList = new ColorStateList(states, colors);

        navigationView.setItemTextColor(colorStateList);
    }

    /**
     * Puts the drawer button into a stop-styled but disabled state with "initializing" text.
     */
    public void showStopBackupInitialization() {
        btn_backupNow.setText(mContext.getString(R.string.general_stopNow));
        btn_backupNow.setBackgroundColor(getResources().getColor(R.color.backup_stop_color2));
        btn_backupNow.setIconResource(R.drawable.ic_stop_backup);
        dashboard_last_backup_date.setText(getString(R.string.initializing));
        disableBackupButton();


    }

    /**
     * Restores button styling from the persisted status when the drawer is rebuilt. UPLOAD_STARTED
     * enables the button and then falls through into the same "stop" styling as the progress
     * states. SERVICE_STOPPED enables it with the "backup now" styling, as the Discover button's
     * own init does. Other statuses leave the button unchanged.
     */
    private void initBackupButton() {
        BackupStatus backupStatus = SharedPrefUtil.getBackupStatus(mContext);

        switch (backupStatus) {
            case UPLOAD_STARTED:
                enableBackupButton();
            case UPLOAD_PROGRESS:
            case UPLOAD_FILE_UPDATED:
                btn_backupNow.setText(mContext.getString(R.string.general_stopNow));
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.backup_stop_color2));
                btn_backupNow.setIconResource(R.drawable.ic_stop_backup);
                dashboard_last_backup_date.setText("");
                break;
            case SERVICE_STOPPED:
                dashboard_last_backup_date.setText("");
                btn_backupNow.setText(getString(R.string.general_backupNow));
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.category_Callogs));
                btn_backupNow.setIconResource(R.drawable.ic_backup_icon);
                long lastBackupDate = DBManager.getInstance(mContext).getLastBackupDate();
                enableBackupButton();
                dashboard_last_backup_date.setText(getString(R.string.last_backup) + " " + AppUtil.sGetLastBackupTime(mContext, lastBackupDate));
                handelAVLoadingIndicatorView(false);
                break;

        }
    }

    /**
     * Styles the drawer from the status saved in preferences rather than from an argument, and
     * shows the header spinner first for every status; only SERVICE_STOPPED hides it again. The
     * second argument is printed after the file name with a percent sign. Each handled case clears
     * the service's initializing flag.
     */
    private void handleBackupStatus(String fileName, long uploadProgress) {

        BackupStatus backupStatus = SharedPrefUtil.getBackupStatus(mContext);
        handelAVLoadingIndicatorView(true);
        switch (backupStatus) {
            case UPLOAD_STARTED:
                btn_backupNow.setText(mContext.getString(R.string.general_stopNow));
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.backup_stop_color2));
                btn_backupNow.setIconResource(R.drawable.ic_stop_backup);
                dashboard_last_backup_date.setText("");
                BackupService.setServiceInitializing(false);
                enableBackupButton();
                break;

            case UPLOAD_PROGRESS:
                if (fileName != null)
                    dashboard_last_backup_date.setText(fileName + " " + uploadProgress + "%");
                BackupService.setServiceInitializing(false);
                break;
            case UPLOAD_FILE_UPDATED:
                if (fileName != null) {

                    dashboard_last_backup_date.setText(fileName + " " + uploadProgress + "%");
                    // The flip animation plays only when the file name changes, so progress
                    // updates for the same file do not replay it.
                    if (!currentFileName.equals(fileName)) {
                        currentFileName = fileName;
                        YoYo.with(Techniques.FlipInX)
                                .duration(650)
                                .repeat(0)
                                .playOn(dashboard_last_backup_date);
                    }
                }
                BackupService.setServiceInitializing(false);
                break;
            // When stopped, both the drawer and Discover buttons return to idle "backup now", the
            // last backup time comes back and the Discover list refreshes.
            case SERVICE_STOPPED:
                dashboard_last_backup_date.setText("");
                btn_backupNow.setText(getString(R.string.general_backupNow));
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.category_Callogs));
                btn_backupNow.setIconResource(R.drawable.ic_backup_icon);
                BackupService.setServiceInitializing(false);
                long lastBackupDate = DBManager.getInstance(mContext).getLastBackupDate();
                enableBackupButton();
                dashboard_last_backup_date.setText(getString(R.string.last_backup) + " " + AppUtil.sGetLastBackupTime(mContext, lastBackupDate));
                handelAVLoadingIndicatorView(false);
                DiscoverFragment discoverFragment = (DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class);
                discoverFragment.handleRefresh(true);
                discoverFragment.hideIndeterminateProgressBar();
                discoverFragment.enableBackupButton();
                break;
            // When finished, "finalizing" is shown with both buttons disabled until a later
            // SERVICE_STOPPED re-enables them.
            case BACKUP_FINISHED:
                dashboard_last_backup_date.setText(getString(R.string.finalizing));
                disableBackupButton();
                btn_backupNow.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
                btn_backupNow.setIconResource(R.drawable.ic_backup_icon);
                BackupService.setServiceInitializing(false);
                DiscoverFragment discoverfragment = (DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class);
                discoverfragment.disableBackupButton();
                discoverfragment.handleRefresh(true);
                break;
        }
    }

    /**
     * Disables the drawer backup button for full, almost-full and expired accounts, and re-enables
     * it for every other status.
     */
    public void accountStatus() {
        AccountStatus accountStatus = mAccountInfoUtil.getAccountStatus();

        switch (accountStatus) {
            case STORAGE_FULL:
            case INSTANT_STORAGE_ALMOST_FULL:
            case ACCOUNT_EXPIRED:
                btn_backupNow.setAlpha(0.45f);
                btn_backupNow.setEnabled(false);
                break;
            default:
                btn_backupNow.setAlpha(1f);
                btn_backupNow.setEnabled(true);
        }
    }


    private void enableBackupButton() {
        btn_backupNow.setEnabled(true);
        btn_backupNow.setAlpha(1f);
    }

    private void disableBackupButton() {
        btn_backupNow.setAlpha(0.45f);
        btn_backupNow.setEnabled(false);
    }

    /**
     * Undoes the "stop now" state that onClick set before the mobile-data dialog, on both the
     * drawer and the Discover fragment, and refreshes Discover.
     */
    private void resetBackupButtonsAfterCancel() {
        BackupService.setServiceInitializing(false);
        btn_backupNow.setText(getString(R.string.general_backupNow));
        btn_backupNow.setBackgroundColor(getResources().getColor(R.color.category_Callogs));
        btn_backupNow.setIconResource(R.drawable.ic_backup_icon);
        enableBackupButton();
        long lastBackupDate = DBManager.getInstance(mContext).getLastBackupDate();
        dashboard_last_backup_date.setText(getString(R.string.last_backup) + " " + AppUtil.sGetLastBackupTime(mContext, lastBackupDate));
        ((BaseDiscoverFragment) mDashboardPagerAdapter.getFragment(BaseDiscoverFragment.class)).setBackupBtnText(getString(R.string.general_backupNow));
        DiscoverFragment discoverFragment = (DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class);
        discoverFragment.handleRefresh(true);
        discoverFragment.hideIndeterminateProgressBar();
        discoverFragment.enableBackupButton();
    }


    /**
     * A running service is stopped. On mobile data with Wi-Fi-only upload, the user must confirm
     * before the service starts. Otherwise the service starts at once with the initializing flag
     * set.
     */
    private void handleBackupBtnClick() {

        if (BackupService.isServiceRunning()) {
            BackupControlUtil.stopBackupService(mContext, DashboardActivity.this.getClass());
            BackupService.setServiceInitializing(false);
        } else if ((AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile)
                && BackupControlUtil.uploadOnWifiOnly(mContext)) {
            // Continue starts the backup, while cancel, neutral and dismissing the dialog all
            // reset the buttons.
            onDialogListener onDialogListener = new onDialogListener() {
                @Override
                public void onPositiveClickListener(DialogFragment dialog) {
                    super.onPositiveClickListener(dialog);
                    dialog.dismiss();
                    BackupControlUtil.setBackupStartupMode(mContext, true);
                    BackupControlUtil.startBackupService(mContext, false, DashboardActivity.this.getClass());
                }

                @Override
                public void onNegativeClickListener(DialogFragment dialog) {
                    super.onNegativeClickListener(dialog);
                    dialog.dismiss();
                    resetBackupButtonsAfterCancel();
                }

                @Override
                public void onNeutralClickListener(DialogFragment dialog) {
                    super.onNeutralClickListener(dialog);
                    dialog.dismiss();
                    resetBackupButtonsAfterCancel();
                }

                @Override
                public void onCancelListener(android.content.DialogInterface dialog) {
                    resetBackupButtonsAfterCancel();
                }
            };
            ShowDialog(getString(R.string.warning_3g_detected_title), getString(R.string.warning_uploading_on_mobile),
                    getString(R.string.continue_anyway), getString(R.string.general_Cancel), onDialogListener);

        } else {
            BackupControlUtil.setBackupStartupMode(mContext, true);
            BackupService.setServiceInitializing(true);
            ((BaseDiscoverFragment) mDashboardPagerAdapter.getFragment(BaseDiscoverFragment.class)).disableBackupButton();

            BackupControlUtil.startBackupService(mContext, false, DashboardActivity.this.getClass());
        }
    }

    /**
     * Sends the user back through the initial wizard. Registration status and device activation
     * are reset, and the dashboard is flagged to refresh, before the wizard opens.
     */
    private void handleActivateButtonClick() {
        SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
        SharedPrefUtil.setUserRegistrationStatus(mContext, Enumeration.UserRegistrationStatus.StillAtInitialWizard);
        SharedPrefUtil.setIsCurrentDeviceBackupActivated(mContext, false);
        startActivity(new Intent(mContext, InitialWizardActivity.class));

    }

    /**
     * The burger icon carries a new-items badge while any drawer entry is still unread (value 0);
     * tablets in landscape show no icon.
     */
    public void handleBurgerIcon() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (AppUtil.bIsTablet(mContext) && getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getToolBar().setNavigationIcon(null);
        } else {
            if (isReadHashMap.containsValue(0)) {
                getToolBar().setNavigationIcon(R.drawable.ic_menu_new_items);
            } else {
                getToolBar().setNavigationIcon(R.drawable.ic_menu_white_24dp);
            }

        }
    }

    /**
     * The item must map to a DrawerItemsInHashMap entry, since getMenuItemIdentifier returns null
     * otherwise. The updated map is saved before the badge view is removed.
     */
    public void makeItemRead(MenuItem item) {

        // marks it as read
        isReadHashMap.put(getMenuItemIdentifier(item).getItemId(), 1);
        // write readHashMap to disk
        mDataStorage.writeDrawerItemsToDisk(isReadHashMap);
        // remove the badge view
        item.setActionView(null);
        handleBurgerIcon();
    }

    /**
     * The menu must contain exactly as many items as the enum has values, or this throws. Saved
     * read states are kept, and only missing keys receive defaults.
     */
    public void addDrawerItemsToHashMap() {
        if (navigationView.getMenu().size() != DrawerItemsInHashMap.values().length)
            throw new RuntimeException("Dear developer, I see u. Please add the newly added drawer item to this hash map so we can handle the badge icon,");

        //read from file
        isReadHashMap = mDataStorage.readDrawerItemsToDisk();

        //add items to hashMap
        putIfNotExist(DrawerItemsInHashMap.DataSelections.getItemId(), 1);
        putIfNotExist(DrawerItemsInHashMap.Restore.getItemId(), 1);
        putIfNotExist(DrawerItemsInHashMap.RecommndedApps.getItemId(), 1);
        putIfNotExist(DrawerItemsInHashMap.WebConsole.getItemId(), 1);
        putIfNotExist(DrawerItemsInHashMap.Settings.getItemId(), 1);
        putIfNotExist(DrawerItemsInHashMap.Help.getItemId(), 1);
        putIfNotExist(DrawerItemsInHashMap.DashBoard.getItemId(), 1);
        putIfNotExist(DrawerItemsInHashMap.FacesAndThings.getItemId(), 1);
        putIfNotExist(DrawerItemsInHashMap.Store.getItemId(), 1);
        // On Home plans with earn-free-space enabled, a new key defaults to unread, so the item
        // and the burger show a badge. A key that is already saved keeps its value.
        if (getResources().getBoolean(R.bool.enable_EarnFreeSpace) && mPlanInfoUtil.getPlanType() == Enumeration.AccountType.Home)
            putIfNotExist(DrawerItemsInHashMap.EarnFreeSpace.getItemId(), 0);
        else
            putIfNotExist(DrawerItemsInHashMap.EarnFreeSpace.getItemId(), 1);


        // updates the saved hashMap
        mDataStorage.writeDrawerItemsToDisk(isReadHashMap);
        // Each saved key is mapped to a menu item, and keys that getMenuItemById cannot map are
        // skipped. Unread items get the badge layout; read ones get a plain action layout.
        for (long key : isReadHashMap.keySet()) {
            int id = (int) key;

            if (getMenuItemById(id) == null)
                continue;

            if (isReadHashMap.get(key) == 0) {
                getMenuItemById(id).setActionView(R.layout.nav_drawer_badge_icon);
            } else {
                getMenuItemById(id).setActionView(R.layout.of_action);
            }
        }
    }

    /**
     * Inserts only when the key is absent, so the user's saved read state is never overwritten by
     * defaults.
     */
    public void putIfNotExist(long key, int value) {
        if (isReadHashMap.get(key) == null) isReadHashMap.put(key, value);
    }

    /**
     * Compares the item with each known menu entry, and the last match wins. An item that matches
     * none returns null after a printed stack trace.
     */
    private DrawerItemsInHashMap getMenuItemIdentifier(MenuItem item) {
        DrawerItemsInHashMap i = null;
        if (item.equals(navigationView.getMenu().findItem(R.id.nav_data_selection))) {
            i = DrawerItemsInHashMap.DataSelections;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_restore))) {
            i = DrawerItemsInHashMap.Restore;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_web_console))) {
            i = DrawerItemsInHashMap.WebConsole;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_settings))) {
            i = DrawerItemsInHashMap.Settings;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_help))) {
            i = DrawerItemsInHashMap.Help;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_home))) {
            i = DrawerItemsInHashMap.DashBoard;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_faces_and_things))) {
            i = DrawerItemsInHashMap.FacesAndThings;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_earn_free_space))) {
            i = DrawerItemsInHashMap.EarnFreeSpace;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_store))) {
            i = DrawerItemsInHashMap.Store;
        }

        if (item.equals(navigationView.getMenu().findItem(R.id.nav_privacyPolicy))) {
            i = DrawerItemsInHashMap.PrivacyPolicy;
        }

        if (i == null) {
            try {
                throw new RuntimeException("Please add the drawer item in the enum list(DrawerItemsInHashMap)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;

    }

    /**
     * Maps stored numeric item ids to menu entries. An id not listed here yields null after a
     * printed stack trace.
     */
    private MenuItem getMenuItemById(int id) {
        MenuItem i = null;
        switch (id) {
            case 1: {
                i = navigationView.getMenu().findItem(R.id.nav_home);
                break;
            }
            case 2: {
                i = navigationView.getMenu().findItem(R.id.nav_data_selection);
                break;
            }
            case 3: {
                i = navigationView.getMenu().findItem(R.id.nav_restore);
                break;
            }
            case 4: {
                i = navigationView.getMenu().findItem(R.id.nav_store);
                break;
            }
            case 5: {
                i = navigationView.getMenu().findItem(R.id.nav_settings);
                break;
            }

            case 7: {
                i = navigationView.getMenu().findItem(R.id.nav_earn_free_space);
                break;
            }
            case 8: {
                i = navigationView.getMenu().findItem(R.id.nav_help);
                break;
            }
            case 11: {
                i = navigationView.getMenu().findItem(R.id.nav_web_console);
                break;
            }
            case 14: {
                i = navigationView.getMenu().findItem(R.id.nav_faces_and_things);
                break;
            }
        }
        if (i == null) {
            try {
                throw new RuntimeException("It seems that your are not marching the drawer item with the items in the enum list(DrawerItemsInHashMap)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }


    /**
     * Shows the Discover tab, runs a forced sync with the purchase check, and on success refreshes
     * the backup button's enabled state from the account status.
     */
    private void syncUserAccount() {
        mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DiscoverFragment.class.getSimpleName()));
        syncAccount(true, true, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                accountStatus();
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                super.onFailedResponse(response);
            }
        });
    }

    /**
     * Pending requests are flushed first. When checkGooglePurchase is set, the purchase sync runs
     * next, and user info is requested whether that sync succeeds or fails.
     */
    public void syncAccount(boolean forceSync, boolean checkGooglePurchase, ResponseListener listener) {
        PendingRequestsManager mPendingRequestsManager = new PendingRequestsManager(mContext);
        mPendingRequestsManager.handlePendingRequests(new PendingRequestListener() {
            @Override
            public void onProcessStarted() {
                // do nothing
            }

            @Override
            public void onProcessFinished() {
                if (checkGooglePurchase) {
                    GetAndroidPurchases_API getAndroidPurchases_api =
                            new GetAndroidPurchases_API(mContext);
                    getAndroidPurchases_api.useSyncHTTPClient();
                    getAndroidPurchases_api.setListener(new ResponseListener() {
                        @Override
                        public void onSuccessResponse(ServerResponse response) {
                            checkGooglePurchases(forceSync, listener);
                        }

                        @Override
                        public void onFailedResponse(ServerResponse response) {
                            super.onFailedResponse(response);
                            checkGooglePurchases(forceSync, listener);
                        }
                    }).sendRequest();
                } else
                    getUserInfoAndForceSync(forceSync, listener);
            }
        });
    }

    private void checkGooglePurchases(boolean forceSync,
                                      ResponseListener listener) {
        getUserInfoAndForceSync(forceSync, listener);
    }

    /**
     * The theme ordinal is captured before the request so that a reseller theme changed by the
     * sync restarts the app. The body runs on the UI thread through runOnUiThread, where the
     * callbacks update views.
     */
    private void getUserInfoAndForceSync(boolean forceSync, final ResponseListener listener) {

        final int currentTheme = mResellerInfoUtil.getAppThemeColor().ordinal();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without forceSync, an account whose account and user statuses are both NOT_SET
                // on an Active machine requests only the general statistics; every other case
                // fetches full user info.
                if (!forceSync && mAccountInfoUtil.getAccountStatus() == AccountStatus.NOT_SET &&
                        mMachineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Active &&
                        mUserInfoUtil.getUserStatus() == UserInfoUtil.UserStatus.NOT_SET) {
                    requestUserInfoFromServer();
                } else {
                    AppUtil.sGetUserInfo(mContext, false, new ResponseListener() {
                        @Override
                        public void onSuccessResponse(ServerResponse response) {
                            // check if theme has been changed
                            if (currentTheme != mResellerInfoUtil.getAppThemeColor().ordinal())
                                AppUtil.restartApp(mContext);

                            // The caller's listener runs before the ads are rebuilt and before the
                            // stats listener refreshes the drawer.
                            if (listener != null) listener.onSuccessResponse(response);
                            if (AppUtil.gcloudFlavor())
                                initAds();
                            else
                                llFooterAds.setVisibility(View.GONE);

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

    private void restartMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The auth header is built from the email, the password and a current timestamp, and the same
     * timestamp is sent alongside them in the header.
     */
    private void requestUserInfoFromServer() {
        String timeStamp = AppUtil.sGetFileTime32CurrentTimeStamp();

        String userAuthToken = mUserInfoUtil.sGetUserEncryptedPassword(
                mUserInfoUtil.getUsrEmail(), mUserInfoUtil.getUserPassword(), timeStamp);

        GetGeneralStatistics_API getGeneralStatistics_api = new GetGeneralStatistics_API(mContext);
        getGeneralStatistics_api.setHeaderParameters(mUserInfoUtil.getUsrEmail(), userAuthToken, timeStamp);
        getGeneralStatistics_api.setListener(mUserStatsRefreshResponseListener).sendRequest();

    }

    /**
     * Both outcomes rebuild the drawer, so the header is refilled from the locally stored account
     * figures after either result.
     */
    ResponseListener mUserStatsRefreshResponseListener = new ResponseListener() {
        @Override
        public void onSuccessResponse(ServerResponse response) {
            initAppDrawer(getResources().getConfiguration().orientation);
        }

        @Override
        public void onFailedResponse(ServerResponse response) {
            initAppDrawer(getResources().getConfiguration().orientation);
        }
    };

    /**
     * Each authenticate method creates a fresh util bound to this activity. Results come back
     * through onActivityResult (Google Drive on 1000, 1001 and 1003, Facebook, Instagram) or
     * through onResume for Dropbox.
     */
    public void authenticateBox() {
        mBoxUtil = new BoxUtil(this);
        mBoxUtil.Authenticate();
    }

    public void authenticateDropBox() {
        mDropBoxUtil = new DropboxUtil(this);
        mDropBoxUtil.Authenticate();
    }

    public void authenticateGoogleDrive() {
        mGoogleDrive = new GoogleDriveUtil(this);
        mGoogleDrive.Authenticate();
    }

    public void authenticateFacebook() {
        mFacebookUtil = new FacebookUtil(this);
        mFacebookUtil.Authenticate();
    }

    /**
     * The Instagram client credentials and callback address come from string resources.
     */
    public void authenticateInstagram() {
        mInstagramUtil = new InstagramUtil(this,
                mContext.getString(R.string.instagram_client_id),
                mContext.getString(R.string.instagram_client_secret),
                mContext.getString(R.string.instagram_callback_url));
        mInstagramUtil.Authenticate();
    }

    public void authenticateOneDrive() {
    }

    @Override
    public void onBackPressed() {
        // Before any back handling, the Discover tab's floating buttons are adjusted. Returning
        // from a details view hides the filter and calendar buttons and clears the flag; otherwise
        // the filter button reappears when no date filter is set (selectedDateFrom is 0).
        if (mDashboardPagerAdapter.getCurrentFragment() instanceof DiscoverFragment) {

            if(((DiscoverFragment) mDashboardPagerAdapter.getCurrentFragment()).isFromDetails){
                hideFilter();
                hideCalender();
                ((DiscoverFragment) mDashboardPagerAdapter.getCurrentFragment()).isFromDetails = false;
            }
            else if (((DiscoverFragment) mDashboardPagerAdapter.getCurrentFragment()).selectedDateFrom == 0)
                showFilter();
        }
        boolean handled = false;



        // An open drawer closes first and dismisses any tutorial step. Otherwise the Discover or
        // Store fragment may consume the press, and only an unhandled press reaches the default
        // behavior.
        if (mNavigationDrawer.isDrawerOpen(Gravity.START)) {
            mNavigationDrawer.closeDrawer(Gravity.START);
            handled = true;
            if (sequence.isShowCaseVisibile())
                sequence.dismissAllShowCases();
        } else if (mDashboardPagerAdapter.getCurrentFragment() instanceof DiscoverFragment)
            handled = ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).onBackPressed();
        else if (mDashboardPagerAdapter.getCurrentFragment() instanceof StoreContainerFragment)
            handled = ((StoreContainerFragment) mDashboardPagerAdapter.getFragment(StoreContainerFragment.class)).onBackPressed();

        if (handled)
            return;

        super.onBackPressed();
    }

    /**
     * After a cloud service is connected, the drawer options refresh and Discover reissues its API
     * requests.
     */
    public void serviceAdded(BasesServicesUtils.ServiceType serviceType) {
        enableOrDisableDrawerOptions();
        ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).makeAPIsRequests();
    }

    /**
     * The drawer is rebuilt for the new orientation before super is called, and the current
     * fragment refreshes 300 ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        initAppDrawer(newConfig.orientation);
        handleBurgerIcon();
        super.onConfigurationChanged(newConfig);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragmentAtPos = (BaseFragment) mDashboardPagerAdapter.getCurrentFragment();

                if (fragmentAtPos != null) {
                    fragmentAtPos.OnUpdateView();
                }
            }
        }, 300);
    }

    /**
     * Branch order matters. Several branches return early, and when mFacebookUtil exists and does
     * not consume the result, the favorites and AI handling below is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for codes 9999 and 6548, and a successful 55 from the dynamic offer, go straight
        // to the Discover fragment.
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            ((DiscoverFragment)mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 6548 && resultCode == RESULT_OK) {
            ((DiscoverFragment)mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 55 && resultCode == RESULT_OK) {
            ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Offer result 54 queues an options-menu refresh for the next resume and takes the tab
        // name returned by the offer screen for the next tab selection.
        if (requestCode == 55 && resultCode == 54) {
            shouldInvalidateMenu = true;
            intentSelectedTabName = data.getStringExtra(EXTRA_SELECTED_TAB_NAME);
        }
        // OK passes the returned code on to complete sign-in. Cancel only removes the progress
        // dialog, and any other result also reports a failed connection.
        if (mInstagramUtil != null && requestCode == InstagramSdk.instagramRequestCode)
            if (mInstagramUtil != null && requestCode == InstagramSdk.instagramRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    String code = data.getStringExtra("result");
                    mInstagramUtil.accessAuthenticateService(code);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    vRemoveProgressDialog();
                } else {
                    vRemoveProgressDialog();
                    mInstagramUtil.failedConnection();
                }
            }
        // For settings results, 155 flags a forced sync or a dashboard refresh depending on
        // account status, 200 opens the store, and 201 queues an account sync for the next
        // onResume.
        if (requestCode == REQUEST_SETTINGS) {
            if (resultCode == REQUEST_CLAIM_EASTER_EGG) {
                if (mAccountInfoUtil.accountStatusRequireSync())
                    SharedPrefUtil.setShouldForceSyncInfo(mContext, true);
                else
                    SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
                return;
            } else if (resultCode == 200) {
                NewStoreActivity.activityStart(DashboardActivity.this);

                return;
            } else if (resultCode == 201) {

                isSyncAccountNow = true;
                return;
            }
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_BONUS_SPACE) {
            if (mAccountInfoUtil.accountStatusRequireSync())
                SharedPrefUtil.setShouldForceSyncInfo(mContext, true);
            else
                SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
            return;
        }

        // Google Drive handles its own request codes only when its util has been created.
        if (mGoogleDrive != null && (requestCode == 1001
                || requestCode == 1000 || requestCode == 1003))
            mGoogleDrive.onActivityResult(requestCode, resultCode, data);
        if (mFacebookUtil != null && !mFacebookUtil.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // favorite items
        if (requestCode == REQUEST_FAVORITES_ACTIVITY && data != null && data.getExtras() != null) {
            // The favorites screen returns lists of file ids to unfavorite and to delete; empty or
            // missing lists are ignored.
            DiscoverFragment discoverFragment = ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class));

            ArrayList<String> unfavoritesList = (ArrayList<String>) data.getExtras().getSerializable("unfavoritesFilesList");
            if (unfavoritesList != null && unfavoritesList.size() > 0) discoverFragment.unFavoriteItems(unfavoritesList);
            ArrayList<String> deletedFilesList = (ArrayList<String>) data.getExtras().getSerializable("deleteFilesList");
            if (deletedFilesList != null && deletedFilesList.size() > 0) discoverFragment.deleteItems(deletedFilesList);
        }
        // handle intent data sent back from the AI activity
        if (requestCode == REQUEST_AI_ACTIVITY && data != null && data.getExtras() != null) {
            // Besides unfavorited and deleted items, the AI screen can also return newly favorited
            // items.
            DiscoverFragment discoverFragment = ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class));

            ArrayList<String> unfavoritesList =
                    (ArrayList<String>) data.getExtras().getSerializable("unfavoritesFilesList");

            if (unfavoritesList != null && unfavoritesList.size() > 0)
                discoverFragment.unFavoriteItems(unfavoritesList);

            ArrayList<String> favoritesList =
                    (ArrayList<String>) data.getExtras().getSerializable("favoritesFilesList");

            if (favoritesList != null && favoritesList.size() > 0)
                discoverFragment.favoriteItems(favoritesList);

            ArrayList<String> deletedFilesList = (ArrayList<String>) data.getExtras().getSerializable("deleteFilesList");

            if (deletedFilesList != null && deletedFilesList.size() > 0)
                discoverFragment.deleteItems(deletedFilesList);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Intent extras trigger the services dialog, the storage access request, or a forced sync plus
     * a tab request. The tab itself changes when onResume next calls getDashboardLastPosition.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("show_services_dialog"))
            showServicesDialog();

        if (intent != null && intent.hasExtra("External_Permission_needed"))
            showExternalPermissionDialog();

        if (intent != null && intent.hasExtra(EXTRA_SELECTED_TAB_NAME)) {
            syncAccount(true, true, new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {

                }
            });
            intentSelectedTabName = intent.getStringExtra(EXTRA_SELECTED_TAB_NAME);
            if (intent.hasExtra("should_reset_dialog_flag")) {
                shouldResetStorageDialogFlag = intent.getBooleanExtra("should_reset_dialog_flag", false);
            }
        }
        checkDynamicOffer();
        checkIsMustOpenEarnSpace();
    }

    /**
     * Backup-only users always land on the DashboardFragment page. For everyone else, the intent
     * tab name takes priority over the saved one and is cleared after use, so it applies only
     * once.
     */
    private int getDashboardLastPosition() {
        if (mUserInfoUtil.getIsBackupOnly())
            return getFragmentPositionByName(DashboardFragment.class.getSimpleName());

        int lastPosition = getFragmentPositionByName(AppUtil.isNullOrEmpty(intentSelectedTabName) ?
                SharedPrefUtil.getLastDashboardSelectedFragment(mContext) :
                intentSelectedTabName);
        intentSelectedTabName = "";
        return lastPosition;
    }

    /**
     * Searches linearly by simple class name and returns 0 when nothing matches, so an unknown or
     * empty name selects the first page.
     */
    private int getFragmentPositionByName(String fragmentName) {

        for (int i = 0; i < mDashboardPagerAdapter.getCount(); i++) {
            if (mDashboardPagerAdapter.getItem(i).getClass().getSimpleName().equals(fragmentName))
                return i;
        }
        return 0;
    }

    public String getFragmentNameByPosition(int position) {
        return mDashboardPagerAdapter.getItem(position).getClass().getSimpleName();
    }

    /**
     * The app bar's bottom equals its height only while its top is at 0. For example, a height of
     * 168 px scrolled up by 56 gives a bottom of 112, so 56 ≠ 0 reports collapsed even when the
     * bar is only partly scrolled.
     */
    public boolean isAppBarCollapsed() {
        return mAppBar.getHeight() - mAppBar.getBottom() != 0;
    }

    /**
     * The guard means a second start, or a second finish, of the Discover action mode is ignored.
     */
    @Override
    public void startActionMode() {
        if (!discoverActionMode.isActionsModStarted)
            discoverActionMode.start();
    }

    @Override
    public void updateActionModeText(String text) {
        discoverActionMode.setTitle(text);
    }

    @Override
    public void finishActionMode() {
        if (discoverActionMode.isActionsModStarted)
            discoverActionMode.finish();
    }

    /**
     * With the back stack, the fragment is added over the current one and tagged and stacked by
     * class name; without it, the container's content is replaced.
     */
    public void addFragment(BaseFragment fragment,
                            int containerId,
                            boolean addToBackStack) {
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            fr.add(containerId, fragment, fragment.getClass().getName());
            fr.addToBackStack(fragment.getClass().getName());
        } else fr.replace(containerId, fragment, fragment.getClass().getName());
        fr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fr.commit();
    }

    @Override
    public void showSnackBar(String msg, String actionButtonText) {
        super.showSnackBar(getRootCoordinatorLayout(), msg, actionButtonText);
    }

    @Override
    public void showSnackBar(String msg, String actionButtonText, boolean longDuration) {
        super.showSnackBar(getRootCoordinatorLayout(), msg, actionButtonText, longDuration);
    }

    public DrawerLayout getNavigationDrawer() {
        return mNavigationDrawer;
    }

    /**
     * The badge is hidden only when the stored status is not Highlighted; while the status is
     * Highlighted, it stays visible.
     */
    @Override
    public void onHideAiTabHighlight() {
        if (SharedPrefUtil.getAITabHighlightedStatus(mContext) == AITabHighlightStatus.Highlighted.ordinal())
            return;

        AITabBadge.setVisibility(View.GONE);
    }

    /**
     * Shows a three-column grid of services. Choosing one opens it in Discover if it is connected,
     * starts its sign-in if allowed capacity is above 0, or otherwise shows a toast, and then the
     * dialog closes.
     */
    public void showServicesDialog() {

        onDialogListener onDialogListener = new onDialogListener() {
            @Override
            public void onBuildDoneListener(final Dialog dialog) {
                super.onBuildDoneListener(dialog);

                ((com.rey.material.widget.LinearLayout) dialog.findViewById(R.id.services_dialog_about_services)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mContext, AboutServicesActivity.class));
                    }
                });

                ((com.rey.material.widget.LinearLayout) dialog.findViewById(R.id.services_dialog_manage_option)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The manage option opens the users page, built from the server domain, in
                        // the web view.
                        WebViewUtil.show(mContext, AppUtil.getServerDomainforWebURLs(mContext) + "/Users#users");
                    }
                });

                final RecyclerView servicesRecyclerView = (RecyclerView) dialog.findViewById(R.id.services_dialog_recycler_view);

                GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, 3);
                mGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                servicesRecyclerView.addItemDecoration(new SpacesItemDecoration(AppUtil.convertDPToPX(2,
                        mContext)));
                servicesRecyclerView.setLayoutManager(mGridLayoutManager);

                ServicesRecyclerAdapter servicesRecyclerAdapter = new ServicesRecyclerAdapter(mContext, new ServicesRecyclerAdapter.OnServiceSelectedListener() {
                    @Override
                    public void onServiceSelected(BasesServicesUtils.ServiceType serviceType) {
                        switch (serviceType) {
                            case DropBox:
                                if (BasesServicesUtils.isServiceConnected(mContext, BasesServicesUtils.ServiceType.DropBox)) {
                                    mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DiscoverFragment.class.getSimpleName()), true);
                                    ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).goToService(Enumeration.MachineSubType.DropBox);
                                } else if (mUserInfoUtil.getUsrAllowedCapacity() > 0) {
                                    authenticateDropBox();
                                } else
                                    showToast(getString(R.string.hot_storage_required));
                                break;

                            case Facebook:
                                if (BasesServicesUtils.isServiceConnected(mContext, BasesServicesUtils.ServiceType.Facebook)) {
                                    mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DiscoverFragment.class.getSimpleName()), true);
                                    ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class))
                                            .goToService(Enumeration.MachineSubType.Facebook);
                                } else if (mUserInfoUtil.getUsrAllowedCapacity() > 0) {
                                    authenticateFacebook();
                                } else
                                    showToast(getString(R.string.hot_storage_required));
                                break;

                            case Instagram:
                                if (BasesServicesUtils.isServiceConnected(mContext, BasesServicesUtils.ServiceType.Instagram)) {
                                    mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DiscoverFragment.class.getSimpleName()), true);
                                    ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).goToService(Enumeration.MachineSubType.Instagram);

                                } else if (mUserInfoUtil.getUsrAllowedCapacity() > 0)
                                    authenticateInstagram();
                                else
                                    showToast(getString(R.string.hot_storage_required));
                                break;

                            case Box:
                                if (BasesServicesUtils.isServiceConnected(mContext, BasesServicesUtils.ServiceType.Box)) {
                                    mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DiscoverFragment.class.getSimpleName()), true);
                                    ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).goToService(Enumeration.MachineSubType.Box);
                                } else if (mUserInfoUtil.getUsrAllowedCapacity() > 0) {
                                    authenticateBox();
                                } else
                                    showToast(getString(R.string.hot_storage_required));
                                break;

                            case OneDrive:
                                if (BasesServicesUtils.isServiceConnected(mContext, BasesServicesUtils.ServiceType.OneDrive)) {
                                    mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DiscoverFragment.class.getSimpleName()), true);
                                    ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).goToService(Enumeration.MachineSubType.OneDrive);
                                } else if (mUserInfoUtil.getUsrAllowedCapacity() > 0) {
                                    authenticateOneDrive();
                                } else
                                    showToast(getString(R.string.hot_storage_required));
                                break;

                            case GoogleDrive:
                                if (BasesServicesUtils.isServiceConnected(mContext, BasesServicesUtils.ServiceType.GoogleDrive)) {
                                    mDashboardViewPager.setCurrentItem(getFragmentPositionByName(DiscoverFragment.class.getSimpleName()), true);
                                    ((DiscoverFragment) mDashboardPagerAdapter.getFragment(DiscoverFragment.class)).goToService(Enumeration.MachineSubType.GoogleDrive);
                                } else if (mUserInfoUtil.getUsrAllowedCapacity() > 0) {
                                    authenticateGoogleDrive();
                                } else
                                    showToast(getString(R.string.hot_storage_required));


                                break;

                        }
                        dialog.dismiss();
                    }
                });

                servicesRecyclerView.setAdapter(servicesRecyclerAdapter);
            }
        };

        ShowDialog(onDialogListener, true, R.layout.services_dialog);

    }

    /**
     * Once storage access is granted, auto-delete starts unless a backup is running.
     */
    public void showExternalPermissionDialog() {
        documentPikerUtil.triggerStorageAccessFramework(new PermissionUtil.onPermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                if (!BackupService.isServiceRunning())
                    AutoDeleteService.startAutoDelete(mContext);
            }

            @Override
            public void onPermissionDenied() {

            }
        });
    }


    /**
     * Shows the what's-new dialog once per update by clearing the update flag right after.
     */
    private void handelWhatsNewDialog() {
        if (getResources().getBoolean(R.bool.enable_whats_new) && G9Application.isAppUpdated) {
            AppUtil.ShowWhatIsNewDialog((BaseFragmentActivity) mContext);
            G9Application.setIsAppUpdated(false);
        }
    }

    /**
     * The parameter named BackupStatus shadows the enum type, so BackupStatus.X below reads the
     * enum constants through it. handleBackupStatus reads the saved status instead of this
     * argument and receives fileIndex as its progress figure.
     */
    @Override
    public void OnBackupStatusUpdate(BackupStatus BackupStatus, Enumeration.FileType fileType, String fileName, long fileIndex, String errorMsg) {
        handleBackupStatus(fileName, fileIndex);

        // The header storage figures are recomputed only when the current tab implements
        // UIBroadcastReceiverStatus, following the same three-case rule as initAppDrawer.
        if (mDashboardPagerAdapter.getCurrentFragment() instanceof UIBroadcastReceiverStatus) {
            TextView tvStatisticsTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.storageStatisticsTextView);
            TextView tvStatisticsSummaryTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.storageStatisticsSummaryTextView);
            ProgressBar progressBar = (ProgressBar) navigationView.getHeaderView(0).findViewById(R.id.storageProgressBar);

            float mhUsrAllowedCapacity = mUserInfoUtil.getUsrAllowedCapacity();
            float mhUsrAllowedColdCapacity = mUserInfoUtil.getUsrAllowedColdCapacity();
            float mhUsedCapacity = mUserInfoUtil.getUsedCapacity();
            float mhUsedColdCapacity = mUserInfoUtil.getUsedColdCapacity();

            float percent;

            if (mhUsedCapacity <= 0 || mUserInfoUtil.getUsrAllowedCapacity() <= 0)
                percent = 0;
            else
                percent = (float) ((mhUsedCapacity * 100) / mhUsrAllowedCapacity);

            if (mhUsedColdCapacity > 0) {
                int compareMode = mhUsrAllowedColdCapacity < 0 ? -1 : mhUsrAllowedColdCapacity == 0 ? 0 : 1;
            }

            String allowedText = AppUtil.formatSize(mhUsrAllowedCapacity, true);
            String allowedColdText = AppUtil.formatSize(mhUsrAllowedColdCapacity, true);
            String usedText = getString(R.string.used_string) + " " + AppUtil.formatSize(mhUsedCapacity);
            String usedColdText = AppUtil.formatSize(mhUsedColdCapacity);
            if ((mhUsrAllowedCapacity <= 0) && mhUsrAllowedCapacity != -1 && mhUsrAllowedCapacity != 0) {
                tvStatisticsTextView.setText(usedText);
                tvStatisticsTextView.setAlpha(0.5f);
                tvStatisticsSummaryTextView.setText(getResources().getString(R.string.outOF) + " " + allowedText);
                progressBar.setProgress(0);
            } else {

                if (mhUsrAllowedCapacity != -1 && mhUsrAllowedCapacity != 0) {
                    tvStatisticsTextView.setVisibility(View.VISIBLE);
                    tvStatisticsSummaryTextView.setText(getResources().getString(R.string.outOF) + " " + allowedText);
                    if (percent > 100f)
                        percent = 100f;
                } else {
                    tvStatisticsTextView.setText(usedText);
                    tvStatisticsSummaryTextView.setText(getResources().getString(R.string.out_of_unlimited));
                    if (percent > 100f)
                        percent = 100f;
                    else {
                        percent = 20f;
                    }
                }

                progressBar.setProgress(Math.round(percent));
                tvStatisticsTextView.setText(usedText);
                tvStatisticsTextView.setAlpha(1f);
            }
        }


        // While the service runs and the status is neither SERVICE_STOPPED nor NOT_SET, the
        // pending count line and the Dashboard tab spinner are updated.
        if (BackupService.isServiceRunning() && BackupStatus != BackupStatus.SERVICE_STOPPED && BackupStatus != BackupStatus.NOT_SET) {
            String pendingFilesCount;

            if (oDataStorage.getUploadPendingFilesCount() > 0) {
                pendingFilesCount = String.valueOf(oDataStorage.getUploadPendingFilesCount());
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setVisibility(View.VISIBLE);
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setText(getString(R.string.pending_files_title) + " " + pendingFilesCount);
            } else
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setVisibility(View.GONE);

            if (BackupStatus == BackupStatus.BACKUP_STARTED || BackupService.isServiceRunning()) {
                loadingIndicatorViewDashBoardTab.setVisibility(View.VISIBLE);
            }
            if (BackupStatus == BackupStatus.SERVICE_STOPPED) {
                loadingIndicatorViewDashBoardTab.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Refreshes the header's pending count and forwards the update, both only when the current tab
     * listens for these callbacks.
     */
    @Override
    public void OnDashboardStatusUpdate() {
        if (mDashboardPagerAdapter.getCurrentFragment() instanceof UIBroadcastReceiverStatus) {
            String pendingFilesCount;

            if (oDataStorage.getUploadPendingFilesCount() > 0) {
                pendingFilesCount = String.valueOf(oDataStorage.getUploadPendingFilesCount());
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setVisibility(View.VISIBLE);
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setText(getString(R.string.pending_files_title) + " " + pendingFilesCount);
            } else
                ((TextView) navigationView.getHeaderView(0).findViewById(R.id.dashboard_pending_backedup_files_count)).setVisibility(View.GONE);

            ((UIBroadcastReceiverStatus) (mDashboardPagerAdapter.getCurrentFragment())).OnDashboardStatusUpdate();
        }
    }


    /**
     * Restore, import and force-auth events are forwarded only to a current tab that implements
     * UIBroadcastReceiverStatus; otherwise they are dropped.
     */
    @Override
    public void OnRestoreSendStats(int totalRestoredItems, int totalFailedItems, int totalRemainingItems, long restoredSpace) {
        if (mDashboardPagerAdapter.getCurrentFragment() instanceof UIBroadcastReceiverStatus)
            ((UIBroadcastReceiverStatus) (mDashboardPagerAdapter.getCurrentFragment())).OnRestoreSendStats(totalRestoredItems, totalFailedItems,
                    totalRemainingItems, restoredSpace);
    }

    @Override
    public void OnRestoreProgressUpdate() {
        if (mDashboardPagerAdapter.getCurrentFragment() instanceof UIBroadcastReceiverStatus)
            ((UIBroadcastReceiverStatus) (mDashboardPagerAdapter.getCurrentFragment())).OnRestoreProgressUpdate();
    }

    @Override
    public void onImportProgress(Enumeration.FileType importType, final int progress, final int total) {
        if (mDashboardPagerAdapter.getCurrentFragment() instanceof UIBroadcastReceiverStatus)
            ((UIBroadcastReceiverStatus) (mDashboardPagerAdapter.getCurrentFragment())).onImportProgress(importType, progress, total);
    }

    @Override
    public void OnForceAuthUserCalled() {
        if (mDashboardPagerAdapter.getCurrentFragment() instanceof UIBroadcastReceiverStatus)
            ((UIBroadcastReceiverStatus) (mDashboardPagerAdapter.getCurrentFragment())).OnForceAuthUserCalled();
    }

    /**
     * Handles the drawer backup button, flushing the database WAL before any branch. A running
     * service is stopped with "finalizing" shown. An unactivated, deleted or archived device goes
     * to upgrade or activation, and an active account starts a backup unless it is expired or
     * awaiting a storage update.
     */
    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.backupBtn) {
            btn_backupNow.setBackgroundColor(getResources().getColor(R.color.backup_stop_color));
            btn_backupNow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_backup_icon, 0, 0, 0);

            MachineInfoUtil machineInfoUtil = new MachineInfoUtil(DashboardActivity.this);
            DBManager.getInstance(DashboardActivity.this).flushWalInDB();

            if (BackupService.isServiceRunning()) {

                BaseDiscoverFragment baseDiscoverFragment =
                        (BaseDiscoverFragment) mDashboardPagerAdapter.getFragment(BaseDiscoverFragment.class);
                dashboard_last_backup_date.setText(getString(R.string.finalizing));
                baseDiscoverFragment.setCurrentStatus((getString(R.string.finalizing)));
                disableBackupButton();
                baseDiscoverFragment.disableBackupButton();
                baseDiscoverFragment.setBackupBtnText(getString(R.string.general_stopNow));
                baseDiscoverFragment.showIndeterminateProgressBar();

                BackupService.setServiceInitializing(false);
                BackupControlUtil.stopBackupService(mContext, DashboardActivity.this.getClass());
            } else if ((!mUserInfoUtil.getIsSearchOnly() && !SharedPrefUtil.isCurrentDeviceBackupActivated(mContext))
                    || (mAccountInfoUtil.getAccountStatus() == AccountStatus.MACHINE_DELETED)
                    || machineInfoUtil.getMchStatus() == Enumeration.MachineStatus.Archive) {

                // Takes the upgrade path when the plan allows no mobiles or a limited count is
                // used up. For example, 3 allowed and 3 used goes to upgrade, while -1
                // (unlimited), or 3 allowed with 2 used, goes to activation.
                if ((mPlanInfoUtil.getPlanAllowedMobiles() == 0) || (mPlanInfoUtil.getPlanAllowedMobiles() != -1 &&
                        mPlanInfoUtil.getPlanAllowedMobiles() <= mAccountInfoUtil.getUsedMobilesCount())) {
                    AppUtil.handleAccountExpiredUpgradeCases(DashboardActivity.this, mG9Log);
                    ((DashboardActivity) mContext).refreshFragmentsOnResume();
                } else {
                    handleActivateButtonClick();
                }
            } else {
                // The buttons switch to "stop now" and "initializing" before handleBackupBtnClick
                // runs, and that method resets them if the user cancels the mobile-data warning.
                if (mAccountInfoUtil.getAccountStatus() != AccountStatus.ACCOUNT_EXPIRED && mAccountInfoUtil.getAccountStatus() != AccountStatus.INSTANT_STORAGE_UPDATE) {
                    ((DashboardActivity) mContext).refreshFragmentsOnResume();
                    dashboard_last_backup_date.setText(getString(R.string.initializing));
                    BackupService.setServiceInitializing(true);
                    disableBackupButton();
                    BaseDiscoverFragment baseDiscoverFragment2 =
                            (BaseDiscoverFragment) mDashboardPagerAdapter.getFragment(BaseDiscoverFragment.class);
                    baseDiscoverFragment2.setCurrentStatus((getString(R.string.initializing)));
                    baseDiscoverFragment2.setBackupBtnText(getString(R.string.general_stopNow));
                    baseDiscoverFragment2.setAccountInfo(getString(R.string.initializing));
                    baseDiscoverFragment2.showIndeterminateProgressBar();
                    baseDiscoverFragment2.disableBackupButton();
                    btn_backupNow.setText(mContext.getString(R.string.general_stopNow));
                    handleBackupBtnClick();
                } else {
                    AppUtil.handleAccountExpiredUpgradeCases(DashboardActivity.this, mG9Log);
                    ((DashboardActivity) mContext).refreshFragmentsOnResume();
                }
            }
        }

    }

    /**
     * Shows or hides the spinner in the drawer header.
     */
    private void handelAVLoadingIndicatorView(boolean shouldShow) {

        ((AVLoadingIndicatorView) navigationView.getHeaderView(0).findViewById(R.id.AVLoadingIndicatorView)).setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The filter and calendar floating buttons are shown and hidden by the Discover tab and by
     * onBackPressed.
     */
    public void showFilter(){
        mFilterFloatingActionButton.show();
    }
    public void hideFilter(){
        mFilterFloatingActionButton.hide();
    }
    public void setFilterIcon(int res){
        mFilterFloatingActionButton.setImageResource(res);
    }

    public void setCalenderFilterIcon(int res){
        mCalenderFilterFloatingActionButton.setImageResource(res);
    }
    /**
     * setToolbarHomeAsBack reads this flag to choose the back arrow, and the arrow's click handler
     * clears it.
     */
    public boolean isCalenderFiltetrApplied(){return isCalenderFilterAppled;}
    public void setCalenderFlilterStatus(boolean status){isCalenderFilterAppled = status;}
    public void showCalender() {
        mCalenderFilterFloatingActionButton.show();
    }
    public void hideCalender() {
        mCalenderFilterFloatingActionButton.hide();
    }


    public void refreshFragmentsOnResume() {

    }

    /**
     * With true, a back arrow clears the calendar filter on Discover and resets its icon, and
     * other tabs ignore the tap. With false, a burger toggles the drawer.
     */
    public void changeNavMenuIconToBackArrow(boolean isFromDateFilter) {
        if (isFromDateFilter) {
            getToolBar().setNavigationIcon(R.drawable.ic_baseline_arrow);
            getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vew) {
                    if (getCurrentFragment() instanceof DiscoverFragment) {
                        isCalenderFilterAppled = false;
                        ((DiscoverFragment) getCurrentFragment()).resetCalenderDate();
                        setCalenderFilterIcon(R.drawable.ic_unselected_calender);
                    }
                }
            });
        } else {
            handleBurgerIcon();
            getToolBar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vew) {
                    if (mNavigationDrawer.isDrawerOpen(Gravity.START)) {
                        mNavigationDrawer.closeDrawer(Gravity.START);
                    } else {
                        mNavigationDrawer.openDrawer(Gravity.START);
                    }
                }
            });
        }

    }

    @Override
    public void fillDeletedFilesList(ArrayList<String> deletedFilesList) {


    }

    @Override
    public ArrayList<String> getDeletedFilesList() {
        return null;
    }

    @Override
    public void setSearchSuggestions(String[] searchSuggestions) {
    }
}
