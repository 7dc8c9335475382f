/*
 * Hosts the main screen: a TabHost whose three tabs are embedded activities run through a
 * LocalActivityManager, plus a menu fragment shown as a left drawer on phones or as a fixed side
 * panel on tablets. onCreate builds the views and then, only if the migration check passes, adds
 * the tabs, takes a one-shot battery reading, registers four content observers and opens follow-up
 * screens chosen by saved preferences. Lifecycle calls are passed on to the embedded tabs through
 * the manager. onResume acts on preference flags for forced sign-out, gift dialogs and rebuilding
 * the menu. Back presses close the drawer first.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.Settings;
import androidx.fragment.app.FragmentManager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obrono.Adapter.ShareAdapter;
import com.obrono.Entity.BookMarkResolver;
import com.obrono.Entity.CalendarsObserver;
import com.obrono.Entity.CustomDialog;
import com.obrono.Entity.SMSResolver;
import com.obrono.Entity.SettingsResolver;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.GiftPurchaseInfo;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.List;

/**
 * Main screen hosting three tabs:
 * 
 * 1) DashBoard -> {@link StatusActivity}
 * 
 * 2) Data -> {@link DataSelectionActivity} or {@link AppsOrDataSelectionActivity}
 * 
 * 3) Restore -> {@link RestoreActivity} or {@link RestoreTabsActivity}
 */

public class DashboardActivity extends BaseFragmentActivity implements AdListener, View.OnClickListener
{

    private G9Log oG9Log;
    private G9SharedPreferences oSharedPreferences;
    private Context mContext;
    private TabWidget tabWidget;
    public TabHost tabHost;
    private DataStorage oDataStorage;
    private boolean isSmallScreen;
    RelativeLayout rlHeader;
    /**
     * Stays null on small screens, where the footer ad area is hidden; every later use checks for
     * null.
     */
    private AdView adView;
    private G9Utility oUtility;
    /**
     * Owns the tab activities; setTabs hands it to the TabHost, and onResume, onPause and
     * onDestroy forward lifecycle events through it so the embedded tabs follow this activity.
     */
    private LocalActivityManager mlam;
    public FragmentManager FM;
    private boolean bIsTablet;
    private DrawerLayout mDrawerLayout;
    private List<ResolveInfo> activityList;
    /**
     * Close button for the footer ad; like adView it is only looked up on screens that are not
     * small, so it may be null.
     */
    private ImageView ivCloseAds;
    private ImageButton ivSettings;

    /**
     * Last computed battery percentage; -1 means no valid reading yet, and that value is still
     * stored if the first broadcast lacks usable level or scale extras.
     */
    private int level=-1;
    /**
     * The four observers are kept in fields so onDestroy can unregister them; they stay null when
     * onCreate finishes early, and vUnregisterObserver skips null ones.
     */
    private ContentObserver oCalendarObserver;
    private ContentObserver oSMSObserver;
    private ContentObserver oBookmarkObserver;
    private ContentObserver oSettingsObserver;
    G9NotificationManager oG9NotificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_container);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        ivSettings=(ImageButton) findViewById(R.id.ivSettings);
        mContext = this;

        oUtility = new G9Utility(mContext);
        oSharedPreferences = new G9SharedPreferences(mContext);
        oG9Log = new G9Log();
        oDataStorage = new DataStorage(mContext);
        oG9Log.PrepareLogSession(this.getClass()); // log activation

        // Must be assigned before initSlidingMenu, which uses FM on phones to place the menu
        // fragment.
        FM = getSupportFragmentManager();
        oG9NotificationManager = new G9NotificationManager(mContext);

        isSmallScreen = oUtility.isSmallScreen();


        initSlidingMenu();

        // The manager must exist and have received dispatchCreate before setTabs calls
        // tabHost.setup with it.
        mlam = new LocalActivityManager(this, true);
        mlam.dispatchCreate(savedInstanceState);

        oUtility.setImageBitmap(ivSettings,R.raw.menu_slider_icon,20,Color.WHITE);
        ivSettings.setOnClickListener(this);
        // Small screens drop the footer ads entirely; other screens wire this activity as the ad
        // listener so onReceiveAd and onFailedToReceiveAd can toggle the close button.
        if (oUtility.isSmallScreen()) {
            LinearLayout llFooterAds = (LinearLayout) findViewById(R.id.llFooterAds);
            llFooterAds.setVisibility(View.GONE);

        } else {
            adView = (AdView) findViewById(R.id.adView);
            ivCloseAds = (ImageView) findViewById(R.id.btnCloseImg);
            adView.setAdListener(this);
        }
        if(!oUtility.bIsTablet())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // One-time reset: when the first-time flag is set, debug mode is switched off in memory
        // and in preferences, and the flag is cleared so later launches skip this block.
        if (oSharedPreferences.GetBooleanPreferences(
                G9Constant.ENABLE_DEBUG_FirstTime, false)) {
            G9Constant.ENABLE_DEBUG_Value = false;
            oSharedPreferences.SetBooleanPreferences(G9Constant.ENABLE_DEBUG,
                    false);
            oSharedPreferences.SetBooleanPreferences(
                    G9Constant.ENABLE_DEBUG_FirstTime, false);
        }

        boolean bMigrated = oUtility.bCheckMultiDeviceMigration(this,
                oSharedPreferences);
        // When the migration check returns false the activity finishes without building tabs or
        // registering observers, which is why onDestroy must cope with null observers.
        if (!bMigrated) {
            finish();
        } else {
            setTabs();
            FrameLayout flStaticMenu = (FrameLayout) findViewById(R.id.flStaticMenu);
            bIsTablet = getResources().getBoolean(R.bool.IsTablet);
            if (bIsTablet)
            {
                // Tablets accept an optional tab index in the launch intent; -1, the default when
                // the extra is absent, keeps the TabHost's default tab.
                int tabToOpen = getIntent().getIntExtra(G9Constant.dashboardTabToOpenKey, -1);
                if (tabToOpen != -1) {
                    tabHost.setCurrentTab(tabToOpen);
                }
                rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
                rlHeader.setVisibility(View.GONE);
                // The tag given here must match the lookup in the tab listener and the replace in
                // onResume, or the side menu is no longer found and its highlight stops updating.
                FM.beginTransaction()
                        .replace(R.id.flStaticMenu, new MenuListFrag(), "Dashboard_Frg_Id")
                        .commitAllowingStateLoss();
                flStaticMenu.setVisibility(View.VISIBLE);
                // Tab ids are built in addTab as "tab" plus the label, so each branch rebuilds the
                // same string, stores which menu entry to highlight and reloads the side menu.
                tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        MenuListFrag oMenuListFrag = (MenuListFrag) FM.findFragmentByTag("Dashboard_Frg_Id");
                        if (oMenuListFrag != null) {
                            if (tabId.equals("tab" + getString(R.string.dashBoard_Dashboard))) {
                                oSharedPreferences.SetIntPreferences(G9Constant.HighlightedTabTitleIdKey, R.string.sliding_menu_dashboard);
                                oMenuListFrag.reloadSlidingMenu();
                            } else if (tabId.equals("tab" + getString(R.string.dashboard_data))) {

                                oSharedPreferences.SetIntPreferences(G9Constant.HighlightedTabTitleIdKey, R.string.sliding_menu_data);
                                oMenuListFrag.reloadSlidingMenu();
                            } else if (tabId.equals("tab"+ getString(R.string.dashBoard_Restore))) {

                                oSharedPreferences.SetIntPreferences(G9Constant.HighlightedTabTitleIdKey, R.string.sliding_menu_restore);
                                oMenuListFrag.reloadSlidingMenu();
                            }
                        }
                    }
                });
            } else {
                //to hide the strip of the selected tab
                tabWidget.setStripEnabled(false);
                flStaticMenu.setVisibility(View.GONE);
            }

            // These steps run only after a successful migration check; the battery receiver
            // unregisters itself, while the observers stay registered until onDestroy.
            vBatteryLevel();
            vRegisterSMSResolver();
            vRegisterCalendarObserver();
            vRegisterBookmarkResolver();
            vRegisterSettingsResolver();
            GSUtilities.ReturnDefaultSMSApp(this);


            // Index 2 is the Restore tab, the third tab added in setTabs, so a device flagged as
            // wiped opens straight on restore.
            if (oSharedPreferences.GetBooleanPreferences(G9Constant.WIPPED_MACHINE, false)) {
                tabHost.setCurrentTab(2);
            }

            //Start Earn more space activity when an item is pending
            if (oSharedPreferences.GetIntPreferences("pendingItem",0)!=0) {
                // A nonzero pendingItem count means an earn-more-space item is still pending; 0 is
                // treated as nothing pending and nothing is opened.
                oG9Log.Log("DashBoard :: OnCreate :: EarnMoreSpaceActivity:: Start ----------------------------- CLICKEDITEM = " + String.valueOf(oSharedPreferences.GetIntPreferences("pendingItem",0)));
                Intent oIntent = new Intent(DashboardActivity.this, EarnMoreSpaceActivity.class);
                startActivity(oIntent);
            }
            oUtility.resetImageLoader(true);

            //Start Cloud Gallery activity after login if the user chose to always open it
            boolean bAlwaysOpenGallery = oSharedPreferences.GetBooleanPreferences(G9Constant.ALWAYS_OPEN_GALLERY, false);
            boolean bFromLogin = getIntent().getBooleanExtra("FromLogin",false);
            // The gallery opens only when both hold: the user chose to always open it and this
            // launch came with the FromLogin extra set to true.
            if(bAlwaysOpenGallery && bFromLogin){
                Intent oIntent=new Intent(DashboardActivity.this, CloudGalleryActivity.class);
                startActivity(oIntent);
            }

            // Show WhatsNew if needed
            oUtility.ShowOrNotWhatsNew(this);

            oUtility.GetAuthorizationToken(false);
            oUtility.ShowRateDialog();

            // An empty or missing authorization token in preferences triggers the broadcast check.
            if(GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(G9Constant.AUTHORIZATIONTOKEN,""))) {
                GSUtilities.ShowBroadCastIfExist(mContext);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu); 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * InitSlidingMenu for dashboard screen
     */
    public void initSlidingMenu() {

        bIsTablet = getResources().getBoolean(R.bool.IsTablet);

        if(bIsTablet)
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else
        {
            mDrawerLayout.setDrawerShadow(R.drawable.shadow, Gravity.LEFT);
            FM.beginTransaction().replace(R.id.LeftFrame, new MenuListFrag()).commitAllowingStateLoss();
        }
    }

    private void vRegisterCalendarObserver() {

        oCalendarObserver = new CalendarsObserver(this);
        // The second argument true also delivers changes for any URI below the calendar authority,
        // not just the root; the other observers are registered the same way.
        this.getContentResolver().registerContentObserver(
                Uri.parse("content://com.android.calendar/"), true,
                oCalendarObserver);

    }

    @Override
    public void onResume() {

        // The embedded tab activities are resumed through the manager before this activity's own
        // resume work.
        mlam.dispatchResume();
        super.onResume();
        // A forced sign-out takes priority: the session is logged out and none of the ad, gift or
        // menu handling below runs on this resume.
        if (oSharedPreferences.GetBooleanPreferences(
                "ForcedSignout", false)) {

            oUtility.vLogoutUserSession(false);

        } else {
            if (adView!=null) {
                GSUtilities.vPublishingAds(adView,oG9Log,oSharedPreferences);
            }
            if (oSharedPreferences.GetBooleanPreferences("GiftPurchased",false)) {
                ShowGiftShareDialog();
            }
            // The flag is cleared only in the OK handler, so the congratulations dialog appears
            // again on every resume until the user confirms it, which also clears the matching
            // notification.
            if(oSharedPreferences.GetBooleanPreferences(G9Constant.GiftReceivedKey,false))
            {
                CustomDialog giftReceivedDialog = new CustomDialog(mContext);
                giftReceivedDialog.setTitle(R.string.General_Congrats);
                giftReceivedDialog.setMessage(R.string.Gift_Received_Dialog_Msg);
                giftReceivedDialog.setPositiveButton(R.string.general_OK, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        oSharedPreferences.SetBooleanPreferences(G9Constant.GiftReceivedKey, false);
                        oG9NotificationManager.clearNotification(G9Constant.SecondaryNotificationId);
                    }
                });
                giftReceivedDialog.show();
            }

            //Re-creating Slider menu when requested.
            if (oSharedPreferences.GetBooleanPreferences("HideRateInSlider",false))
            {
                oSharedPreferences.SetBooleanPreferences("HideRateInSlider", false);
                if(bIsTablet) {
                    FM.beginTransaction()
                            .replace(R.id.flStaticMenu, new MenuListFrag(), "Dashboard_Frg_Id")
                            .commitAllowingStateLoss();
                }
                else
                    initSlidingMenu();
            }
        }
    }


    @Override
    protected void onPause()
    {
        // isFinishing tells the manager whether the embedded tabs are pausing for good.
        mlam.dispatchPause(isFinishing());
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only on tablets and only while the Status tab is showing, that tab's onCreate(null) and
        // onResume are called directly so it rebuilds its layout for the new configuration instead
        // of being recreated.
        if (bIsTablet && mlam.getCurrentActivity() instanceof StatusActivity) {
            ((StatusActivity)(mlam.getCurrentActivity())).onCreate(null);
            ((StatusActivity)(mlam.getCurrentActivity())).onResume();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the left drawer holding the menu fragment that initSlidingMenu placed.
            case R.id.ivSettings:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;

            default:
                break;
        }
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state at
     * once; the receiver unregisters itself in finally, making this a single reading rather than
     * continuous tracking.
     */
    private void vBatteryLevel() {
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int rawlevel = intent.getIntExtra("level", -1);
                    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    // Only AC or USB power counts as charging; any other plug value, including -1
                    // when the extra is missing, stores false.
                    boolean isCharging = chargePlug == BatteryManager.BATTERY_PLUGGED_AC || chargePlug == BatteryManager.BATTERY_PLUGGED_USB;

                    int scale = intent.getIntExtra("scale", -1);
                    // The level is scaled to a percentage with integer division, for example raw 3
                    // on scale 4 gives 300 / 4 = 75; a negative level or a scale of 0 or below
                    // leaves the previous value unchanged, avoiding a divide by zero.
                    if (rawlevel >= 0 && scale > 0) {
                        level = (rawlevel * 100) / scale;
                    }
                    oSharedPreferences.SetIntPreferences(G9Constant.BATTERY_LEVEL, level);
                    oSharedPreferences.SetBooleanPreferences(G9Constant.BATTERY_IS_CHARGING, isCharging);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();

                } finally {
                    try {
                        // Unregistering throws IllegalArgumentException if the receiver is no
                        // longer registered, so that case is ignored.
                        mContext.unregisterReceiver(this);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }


    private void vRegisterSMSResolver() {

        oSMSObserver = new SMSResolver(this);
        getContentResolver().registerContentObserver(
                Uri.parse("content://mms-sms/conversations"), true,
                oSMSObserver);

    }

    private void vRegisterBookmarkResolver() {

        oBookmarkObserver = new BookMarkResolver(this);
        getContentResolver().registerContentObserver(
                Browser.BOOKMARKS_URI, true,
                oBookmarkObserver);

    }

    private void vRegisterSettingsResolver() {

        oSettingsObserver = new SettingsResolver(this);
        getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                oSettingsObserver);

    }

    /**
     * Add tabs to this tab host
     */
    private void setTabs() {
        // The TabHost must be set up with the activity manager before tabs with intent content are
        // added.
        tabHost.setup(this.mlam);

        addTab(getString(R.string.dashBoard_Dashboard), 0, StatusActivity.class);

        // Tabs are added in a fixed order, Dashboard at 0, Data at 1, Restore at 2, which the
        // index 2 jump in onCreate and the switch to tab 0 in handleBackpressedForChild rely on;
        // the preference only picks which Data and Restore activities are used.
        if (oSharedPreferences.GetBooleanPreferences("isAppsBackupAcivated", false)) {
            addTab(getString(R.string.dashboard_data), 0, AppsOrDataSelectionActivity.class);
            addTab(getString(R.string.dashBoard_Restore), 0, RestoreTabsActivity.class);
        } else {
            addTab(getString(R.string.dashboard_data), 0, DataSelectionActivity.class);
            addTab(getString(R.string.dashBoard_Restore), 0, RestoreActivity.class);
        }
    }

    /**
     * labelId is the visible label text, not a resource id; it also forms the tab id "tab" plus
     * label that onCreate's tab listener compares against. drawableId is not read.
     */
    private void addTab(String labelId, int drawableId, Class<?> c) {
        Intent intent = new Intent(this, c);
        intent.putExtra("RegistrationDataSelection", false);
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

        // Inflating against tabWidget with attachToRoot false gives the indicator correct layout
        // params without attaching it; addTab attaches it through the spec.
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator_layout, tabWidget, false);

        TextView title = (TextView) tabIndicator.findViewById(R.id.txtTabTitle);
        title.setText(labelId);
        //if it is small screen reduce the text size
        if (isSmallScreen) {
            // setTextSize with a bare number uses scaled pixels, so small screens get 13sp labels.
            title.setTextSize(13);
        }
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

    public void vCloseAds(View view) {
        GSUtilities.vCloseAds(this);
    }

    @Override
    public void onDismissScreen(Ad arg0) {
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
    }

    @Override
    public void onPresentScreen(Ad arg0) {
    }


    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        // On a failed ad load the close button is hidden so it does not sit over an empty ad area.
        if (ivCloseAds != null) {
            ivCloseAds.setVisibility(View.GONE);
        }

    }

    @Override
    public void onReceiveAd(Ad arg0)
    {
        boolean needRedrawing = false;
        LinearLayout llAds = (LinearLayout) findViewById(R.id.llFooterAds);

        // A footer height of 0 means the ad area had no space before this ad arrived, so the
        // Status tab may need to recompute its storage text to fit the reduced height.
        if (llAds.getHeight() == 0) {
            needRedrawing = true;
        }
        if (ivCloseAds != null) {
            ivCloseAds.setVisibility(View.VISIBLE);
        }
        if (needRedrawing) {
            Activity currentLoadedTab = mlam.getCurrentActivity();
            if( currentLoadedTab instanceof StatusActivity){
                // The resize is skipped only for a tablet in portrait; phones and tablets in
                // landscape get it.
                if (!bIsTablet || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                    ((StatusActivity)currentLoadedTab).resizeStorageText();
                }

            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy()
    {
        // Any exception from destroying the ad view is swallowed so the observer and tab cleanup
        // below still run.
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
        vUnregisterObserver(oCalendarObserver);
        vUnregisterObserver(oSMSObserver);
        vUnregisterObserver(oBookmarkObserver);
        vUnregisterObserver(oSettingsObserver);
        // The embedded tabs are destroyed through the manager before this activity's own
        // super.onDestroy.
        mlam.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    private void vUnregisterObserver(ContentObserver observer)
    {
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * For tab activities handling back: an open drawer is closed first, otherwise the host
     * switches to the Dashboard tab at index 0 instead of leaving the screen.
     */
    public void handleBackpressedForChild()
    {
        if(!toggleSlidingMenuIfShowing())
        {
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * Returns true only when the left drawer was open and has just been closed, so callers know
     * the back press was consumed; a null drawer layout gives false.
     */
    public boolean toggleSlidingMenuIfShowing()
    {
        boolean ret   = false;
        if(mDrawerLayout!=null) {
            boolean isDrawerOpened  = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
            if (isDrawerOpened)
            {
                mDrawerLayout.closeDrawers();
                ret   = true;
            }
        }
        return ret;
    }
    @Override
    public void onBackPressed()
    {
        if(!toggleSlidingMenuIfShowing()) {
            super.onBackPressed();
        }
    }

    /**
     * Info dialog with a single OK button; the null listener means OK only dismisses it.
     */
    private void vShowDialog(String Title, String Msg)
    {
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle(Title);
        dialog.setMessage(Msg);
        dialog.setPositiveButton(R.string.general_OK, null);
        dialog.show();
    }
    private void ShowGiftShareDialog() {
        // With no stored purchase info nothing is shown and the GiftPurchased flag stays set, so
        // onResume tries again next time.
        GiftPurchaseInfo oGiftPurchaseInfo = oDataStorage.ReadGiftPurchaseInfo();
        if (oGiftPurchaseInfo != null) {
            String GiftToken = oGiftPurchaseInfo.GetGiftToken();
            final String Url = oGiftPurchaseInfo.GetGiftUrl();

            final CustomDialog dialog = new CustomDialog(this.mContext);
            dialog.setContentView(R.layout.dialog_gift_share);
            dialog.setTitle(R.string.General_Payment_Success);
            getWindowManager().getDefaultDisplay();
            // set the custom dialog components - text and buttons
            TextView tvGiftShare_Coupon = (TextView) dialog.findViewById(R.id.tvGiftShare_Coupon);
            tvGiftShare_Coupon.setText(GiftToken);


            Button btnGiftShare = (Button) dialog.findViewById(R.id.btnGiftShare);
            Button btnCloseGiftShare = (Button) dialog.findViewById(R.id.btnCloseGiftShare);

            TextView tvCoupon = (TextView) dialog.findViewById(R.id.tvCoupon);
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) tvCoupon.getLayoutParams();

            // For Arabic or Hebrew the coupon label is placed to the right of the coupon text,
            // otherwise to the left, to match reading direction.
            if (GSUtilities.isArabicOrHebrewLanguage()) {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.tvGiftShare_Coupon);
            } else {
                params.addRule(RelativeLayout.LEFT_OF, R.id.tvGiftShare_Coupon);
            }

            //Click on Share Button
            btnGiftShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The purchase flag is cleared as soon as Share is tapped, whether or not a
                    // share then succeeds; the gift dialog itself stays open, since only the close
                    // button dismisses it.
                    oSharedPreferences.SetBooleanPreferences("GiftPurchased", false);

                    try {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        PackageManager pm = getPackageManager();
                        // The resolved list is kept in a field because the item click handler
                        // indexes it by position; the adapter is built from the same list, so
                        // positions line up.
                        activityList = pm.queryIntentActivities(shareIntent, 0);
                        final CustomDialog ShareDialog = new CustomDialog(mContext);
                        ShareDialog.setTitle(R.string.GiftShare_Dialog_ButtonText);

                        ListView lvShareList = new ListView(mContext);

                        lvShareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                ShareDialog.dismiss();

                                try {
                                    // Each tap builds a fresh send intent aimed at the chosen
                                    // app's component.
                                    final ActivityInfo activity = activityList.get(pos).activityInfo;
                                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    // A subject line is added only when the chosen activity's
                                    // class name contains "mail"; the body is the share message
                                    // with the gift URL formatted in.
                                    if (activity.name.contains("mail")) {
                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareGift_Title));
                                    }

                                    shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.ShareGift_Msg), Url));

                                    // For this one activity name found in the row's tag, the
                                    // intent is addressed to the package instead of the exact
                                    // component, letting that package choose which of its
                                    // activities handles it.
                                    if (view.getTag().toString().equals("com.google.android.apps.plus.phone.SignOnActivity")) {
                                        shareIntent.setPackage("com.google.android.apps.plus");
                                    } else {
                                        shareIntent.setComponent(name);
                                    }

                                    startActivity(shareIntent);
                                } catch (Exception e1) {
                                    vShowDialog(getString(R.string.error_AppError_Title), String.format(getString(R.string.error_AppError_Msg), getString(R.string.error_SharingAppError)));
                                }
                            }
                        });

                        // A color hint of 0 is transparent, so the list is not drawn against a
                        // solid color while scrolling over the dialog background.
                        lvShareList.setCacheColorHint(0);
                        lvShareList.setAdapter(new ShareAdapter(DashboardActivity.this, activityList));

                        ShareDialog.setContentView(lvShareList);
                        ShareDialog.show();

                    } catch (Exception e) {
                        vShowDialog(getString(R.string.error_AppError_Title), String.format(getString(R.string.error_AppError_Msg), getString(R.string.error_SharingAppError)));
                    }

                }
            });

            //Click on Close Button
            btnCloseGiftShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing also clears the purchase flag, so the gift dialog is not shown again
                    // on later resumes.
                    oSharedPreferences.SetBooleanPreferences("GiftPurchased", false);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
