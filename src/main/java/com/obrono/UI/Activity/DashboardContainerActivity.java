/*
 * Hosts the main tabbed dashboard: a TabLayout drives a CustomViewPager whose adapter tracks the
 * selected BaseFragment, and tab changes, resumes and purchase results all end in that fragment's
 * loadData or refreshCounts. onCreate builds the view, ads, badges and a posted permission check,
 * and runs a second batch of start-up work one second later. Granted permissions lead to a Google
 * credentials client whose onConnected callback saves the stored login through the Credentials
 * API, with the outcome kept in the "is_password_save_in_smart_lock" preference. onResume
 * registers the receivers and event bus that onPause and onStop remove, and also handles forced
 * sign-out, gift, root-key and offer dialogs.
 */
package com.obrono.UI.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import com.google.android.material.tabs.TabLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomViewPager;
import com.obrono.Entity.DashboardTabName;
import com.obrono.GService.ConnectivityReceiver;
import com.obrono.GService.MigrationServices;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.RevivingManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Adapter.DashboardContainerPagerAdapter;
import com.obrono.UI.Dialog.AdsDialog;
import com.obrono.UI.Dialog.BroadCastDialog;
import com.obrono.UI.Dialog.FirstTimeWizardDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.MigrationDialog;
import com.obrono.UI.Dialog.RateDialog;
import com.obrono.UI.Dialog.RootKeyDialog;
import com.obrono.UI.Fragment.HomeDashboardFrag;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.ShowAuthorizedWebView;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.DataSelectionTabsFrag;
import com.obrono.gcloudbackup.DrawerLayoutUtil;
import com.obrono.gcloudbackup.DynamicOfferDialog;
import com.obrono.gcloudbackup.GiftShareDialog;
import com.obrono.gcloudbackup.NotificationFeedActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SettingsActivity;
import com.obrono.subscribtion.IabResult;
import com.obrono.timeline.MigrationEvent;
import com.obrono.timeline.MigrationStartEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import com.obrono.gcloudbackup.EarnMoreSpaceActivity;
public class DashboardContainerActivity extends BaseActivity implements
	View.OnClickListener,
	TabLayout.OnTabSelectedListener,
	ActivityCompat.OnRequestPermissionsResultCallback,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener
{

	private TabLayout mTabPageIndicator;
	private DashboardContainerPagerAdapter mPagerAdapter;
	private CustomViewPager mCustomViewPager;
	/**
	 * Armed by the first back press on the first tab and cleared by goHandlerDelay after 2500 ms;
	 * a second press while it is true closes the activity.
	 */
	private boolean mWatingTimeToClose = false;
	/**
	 * Static, so it holds the drawer of the most recently created dashboard; setUp receives the
	 * toolbar set up in initMainView.
	 */
	public static DrawerLayoutUtil mDrawerLayoutUtil;
	public InterstitialAd interstitial;
	private AdView adView;
	/**
	 * Set in onCreate to the dashboard interstitial category; the interstitial's open listener
	 * reports under it.
	 */
	private String AnayticsCategory = "";
	private ImageView ivCloseAds;
	private gaTracker tracker;
	/**
	 * Stays null until onCreateOptionsMenu inflates a menu; the badge and mobile-data updates
	 * check it and otherwise defer.
	 */
	private Menu mMenu;
	private String sDeviceID;
	private IntentFilter PurchaseFilter;
	private RevivingManager mRevivingManager;
	private MigrationDialog mMigrationDialog;
	/**
	 * Notification count kept for when the menu does not exist yet; onCreateOptionsMenu applies it
	 * once the menu is inflated.
	 */
	private int badgeCount;
	/**
	 * Request code passed to startResolutionForResult when a credential save needs user
	 * confirmation; onActivityResult matches it to finish the save.
	 */
	public static final int REQUEST_SAVE_PASSWORD = 5567;
	private RelativeLayout mNavigationViewHeader;
	private DynamicOfferDialog dynamicOfferDialog;
	private com.obrono.Utility.G9Log oG9Log;
	/**
	 * Built only by buildCredentialApiClient; auto-managed with this activity, so its connection
	 * leads to onConnected and the credential save.
	 */
	private GoogleApiClient mCredentialsApiClient;

	/**
	 * Registered on the local broadcast manager in onResume and removed in onPause, so it only
	 * updates the mobile-data menu item while the activity is resumed.
	 */
	private BroadcastReceiver netowrkChangeReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMobileDataIcon();
		}
	};

	/**
	 * Any exception from the builder is swallowed, leaving mCredentialsApiClient as it was. When
	 * it succeeds, auto-management connects the client and onConnected then runs
	 * saveCredentialsInSmartLock.
	 */
	private void buildCredentialApiClient(){
		try {
			mCredentialsApiClient = new GoogleApiClient.Builder(mContext)
		     .addConnectionCallbacks(this)
		     .enableAutoManage(mContext, 33, this)
		     .addApi(Auth.CREDENTIALS_API)
		     .build();
		}catch (Exception e){}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to the home tab; a recreated activity instead reads the page saved by
		// onSaveInstanceState, with 0 if the key is absent.
		int pagerPosition = DashboardTabName.HOME.ordinal(); //default tab
		if(savedInstanceState != null){
			pagerPosition = savedInstanceState.getInt("currentPageNo", 0);
		}
		initMainView(pagerPosition);
		oG9Log = new G9Log().prepareLogSession(getClass());
		oG9Log.Log("DashboradContainerActivity ... OnCreate ...");
		tracker = new gaTracker(mContext);
		AnayticsCategory = getString(R.string.InterstitialAdsDashboard);
		// Runs token, rating and broadcast dialog work one second after creation so it does not
		// compete with first layout.
		mTabPageIndicator.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						runOtherMethods();
					}
				}, 1000);
		// Kept so onActivityResult can pass request code 2000 results to it.
		mRevivingManager = RevivingManager.newInstance(mContext).startIfNeed();
		sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
		DeviceInfoUtil.setCurrentDeviceId(mContext, sDeviceID);
		PurchaseFilter = new IntentFilter("com.obrono.gcloudbackup.PurchaseDone");
		prepareAds();
		vShowFirstTimeWizard();
		G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
		oG9NotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.DailyNotifications, 0);
		// Uses the cached count at once; updateBadges then refreshes it from the server in the
		// background.
		badgeCount = mSharedPreferences.getPreferences("NotificationCount", 0);
		updateBadges();
		// Posted so the pager adapter has a selected fragment first; the data selection tab shows
		// its own permission prompt when selected, so it is skipped here.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (permissionsUtil != null) {
					if (!(mPagerAdapter.getFragmentSelected() instanceof DataSelectionTabsFrag)) {
						showDialogForPermission();
					}
				}
			}
		});

		ScheduleTimeUtil.vSetIsAliveAlarm(mContext);
		AppsUtil.startJobScheduled(mContext,0);
	}


	/**
	 * A denial found by checkListPermissionIfDenied is first explained with the grant dialog while
	 * PERM_COUNT is below 2, and requested directly after that. With nothing denied, the
	 * credentials client is built unless the login was already saved.
	 */
	private void showDialogForPermission() {
		ArrayList<String> mArray = permissionsUtil.mPermissionsArray;
		if (!permissionsUtil.checkListPermissionIfDenied(mArray.toArray(new String[mArray.size()]))) {
			if (!mSharedPreferences.getPreferences("is_password_save_in_smart_lock", false)) {
				buildCredentialApiClient();
			}
		} else {
			if (mSharedPreferences.getPreferences("PERM_COUNT", 0) < 2) {
				permissionsUtil.showGrantPermissionDialog();
			} else {
				checkAllPermissions();
			}
		}
	}

	/**
	 * Asks the system for every permission in the list if any is still denied; otherwise moves on
	 * to the credentials save step.
	 */
	private void checkAllPermissions() {

		final ArrayList<String> mArray = permissionsUtil.mPermissionsArray;
		if (permissionsUtil.checkListPermissionIfDenied(mArray.toArray(new String[mArray.size()]))) {
			permissionsUtil.requestPermissionAfterCheck(mArray.toArray(new String[mArray.size()]));
		} else {
			if (!mSharedPreferences.getPreferences("is_password_save_in_smart_lock", false)) {
				buildCredentialApiClient();
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permission[],
										   @NonNull int[] grantResults) {

		// Only request code 1 is handled; results for other codes are ignored here.
		if (requestCode == 1) {

			boolean isResultPositive = false;
			// Starts at 1 and is raised before each check, so the first result is checked at 2 and
			// the loop stops on the sixth result at 7.
			int permissionIndex = 1;
			GSUtilities.addPermissionAsChecked(mContext, permission);
			// Only the first five results are taken into account.
			for (int currentResult : grantResults) {
				++permissionIndex;
				if (permissionIndex > 6) break;
				// Despite its name, the flag becomes true when any checked result is a denial; for
				// grant results [granted, denied], it ends true.
				if (currentResult == PackageManager.PERMISSION_DENIED) isResultPositive = true;
			}
			// Storage and cache helpers are reset so later reads see the new permission state.
			StorageUtil.restAll();
			CacheUtil.restAll();
			for (int pos = 0; pos < permission.length; ++pos) {

				// Received permission result for storage permission.
				if (permission[pos].equals(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName())) {
					if (grantResults[pos] == PackageManager.PERMISSION_GRANTED) {
						// A newly granted storage permission lets the log file be created.
						new G9Log().initilizeLogFile().prepareLogSession(getClass());
					}
				}
			}
			if (!isResultPositive) {


				// With no denial, the credentials save and the fragment reload run 200 ms later,
				// after the permission dialog has closed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mSharedPreferences.getPreferences("is_password_save_in_smart_lock", false)) {
							buildCredentialApiClient();
						}
						refreshFragmentsData();

					}
				}, 200);
			} else if (mSharedPreferences.getPreferences("PERM_COUNT", 0) < 2) {
				permissionsUtil.showGrantPermissionDialog();
			}
		}
	}

	/**
	 * Runs from onConnected. Nothing is saved if either stored user name or password is empty, and
	 * the client is then left connected.
	 */
	private void saveCredentialsInSmartLock() {
		String userName = mSharedPreferences.getPreferences("userName", "");
	    String password = mSharedPreferences.getPreferences("password", "");
	    // The stored login method is a string holding an enum ordinal; a non-numeric value makes
	    // parseInt throw.
	    final int mLogInUsing = Integer.parseInt(mSharedPreferences.getPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal())));
	    if (!userName.equals("") && !password.equals("")) {
			// The credential name follows the login method: Email gives "G Cloud", FaceBook
			// "FaceBook", GooglePlus "Google"; any other ordinal leaves it empty.
			String accountName = "";
		    if (mLogInUsing == Enumeration.LogInUsing.Email.ordinal())
			    accountName = "G Cloud";
		    else if (mLogInUsing == Enumeration.LogInUsing.FaceBook.ordinal())
			    accountName = "FaceBook";
		    else if (mLogInUsing == Enumeration.LogInUsing.GooglePlus.ordinal())
			    accountName = "Google";
		    Credential credential = new Credential.Builder(userName)
				    .setPassword(password)
				    .setName(accountName)
				    .build();

			Auth.CredentialsApi.save(mCredentialsApiClient, credential).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(@NonNull Status status) {
							// On success the client is released and the flag set, so
							// showDialogForPermission and the permission result path stop building
							// new clients.
							if (status.isSuccess()) {
								mCredentialsApiClient.stopAutoManage(mContext);
								mCredentialsApiClient.disconnect();
								mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
							} else {
								// Try to resolve the save request.
								if (status.hasResolution()) {
									try {
										// The user is asked to confirm the save; the answer
										// arrives in onActivityResult under REQUEST_SAVE_PASSWORD.
										status.startResolutionForResult(mContext, REQUEST_SAVE_PASSWORD);
									} catch (IntentSender.SendIntentException e) {
										Log.d("onUnresolvableFailure", e.getMessage());
										// Could not resolve the request
									}
								} else {
									// An unresolvable failure releases the client but leaves the
									// flag false, so a later permission check tries again.
									mCredentialsApiClient.stopAutoManage(mContext);
									mCredentialsApiClient.disconnect();
									mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
									Log.d("onUnresolvableFailure", "Save Failed:" + status);
								}
							}
						}
					});
	    }
	}
	/**
	 * Marks backup as finished, reloads the selected page (data selection pages recount with
	 * force), and sets PERM_COUNT to 2 so the grant dialog is not shown again.
	 */
	private void refreshFragmentsData(){
		SharedPrefUtil.setBackupStatus(mContext, BackupStatus.BACKUP_FINISH.ordinal());
		 final BaseFragment currentFragment = mPagerAdapter.getFragmentSelected();
		 if (currentFragment != null) {
			 if(currentFragment instanceof DataSelectionTabsFrag){
				 ((DataSelectionTabsFrag) currentFragment).refreshCounts(true);
			 }else currentFragment.loadData();
		 }
		 mSharedPreferences.setPreferences("PERM_COUNT", 2);
	 }

	private void prepareAds(){
		ivCloseAds = (ImageView) findViewById(R.id.ivCloseAds);
		adView = (AdView) findViewById(R.id.adView);
		// The close button moves to the end only if the converted ad width plus its own width fits
		// the screen; a converted width of 960 with a 100 wide button fits a 1080 screen because
		// 1060 is at most 1080.
		int screenWidth = mContext.mUtility.getScreenSize(true);
		int adsViewWidth = mContext.mUtility.convertValue(320);
		int closeBtnWidth = ivCloseAds.getLayoutParams().width;
		if (adsViewWidth + closeBtnWidth <= screenWidth) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivCloseAds.getLayoutParams();
			layoutParams.gravity = Gravity.END;
			ivCloseAds.setLayoutParams(layoutParams);
		}
		// The banner and its close button are shown only after an ad loads and hidden when loading
		// fails; onResume asks GSUtilities to publish the ads.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				if (ivCloseAds != null) ivCloseAds.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (ivCloseAds != null) ivCloseAds.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
			}
		});
		// Created here but loaded in onResume; ShowInterstitialAds shows it only once isLoaded is
		// true.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.Ads_InterstitialID));
		// Opening the interstitial is reported to the tracker under the dashboard category.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				super.onAdLeftApplication();
				tracker.ButtonPressed(AnayticsCategory, getString(R.string.InterstitialAds_Clicked));
			}
		});
	}

	/**
	 * Fetches the authorization token, offers the rating dialog and default SMS app handling,
	 * shows the broadcast dialog when no token is stored yet, and clears the pending friends and
	 * added-capacity notification counters.
	 */
	private void runOtherMethods(){
		mUtility.GetAuthorizationToken(false);
		RateDialog.newInstance(mContext).build().show();
		GSUtilities.ReturnDefaultSMSApp(mContext);
		if (GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("AuthorizationToken", ""))) {
			BroadCastDialog.showInstance(mContext);
		}
		mSharedPreferences.setPreferences("Notification_Pending_FriendsCount", 0);
		mSharedPreferences.setPreferences("Notification_AddedCapacity", "0");
	}

	/**
	 * Builds the layout, toolbar, drawer and tabs; a negative saved page is clamped to the first
	 * tab.
	 */
	private void initMainView(int pagerPosition) {
		setContentView(R.layout.dashboard_container);
		setUpToolbar();
		setToolbarTitle(R.string.app_name);
		mDrawerLayoutUtil = new DrawerLayoutUtil(this).setUp(mToolbar);
		setUpTabPageIndicator(pagerPosition < 0 ? 0 : pagerPosition);
		setDashBoardInestance(this);
	}

	private void setUpTabPageIndicator(final int pagerPosition) {

		mTabPageIndicator = (TabLayout) findViewById(R.id.tab_pager_main);
		mCustomViewPager  = (CustomViewPager) findViewById(R.id.custom_pager_main);
		mPagerAdapter     = new DashboardContainerPagerAdapter(mContext, getSupportFragmentManager());
		mCustomViewPager.setAdapter(mPagerAdapter);
		// Keeps four pages on each side alive, so switching tabs keeps fragments added and their
		// loadData calls do not hit detached fragments.
		mCustomViewPager.setOffscreenPageLimit(4);
		mTabPageIndicator.setupWithViewPager(mCustomViewPager);
		mTabPageIndicator.setOnTabSelectedListener(this);

		// Delayed 100 ms so the tabs exist before selection; a "switchToGalleryTab" extra
		// overrides the saved or default page.
		mTabPageIndicator.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getIntent().hasExtra("switchToGalleryTab"))
					selectPage(DashboardTabName.CLOUD_GALLERY.ordinal());
				else selectPage(pagerPosition);
			}
		}, 100);
	}

	/**
	 * Calls onTabSelected directly, so the stop and load steps run even for the tab already shown.
	 */
	public void selectPage(int pos){
		onTabSelected(mTabPageIndicator.getTabAt(pos));
	}

	/**
	 * Event-bus handler, active only between registerEventBus in onResume and unRegisterEventBus
	 * in onPause.
	 */
	@Subscribe
	public void onMigrationStarted(MigrationStartEvent event) {
		oG9Log.Log("DashboradContainerActivity :: onMigrationStarted");
		mMigrationDialog = MigrationDialog.newInstance(this);
		mMigrationDialog.show();
	}

	@Subscribe
	public void onMigrationUpdate(final MigrationEvent event) {
		oG9Log.Log("DashboradContainerActivity :: onMigrationUpdate , mMigrationDialog = "+ mMigrationDialog + "event" + event.mMigrationType);
		if (mMigrationDialog != null) {
			if (mMigrationDialog.isShowing()) {
				oG9Log.Log("DashboradContainerActivity :: onMigrationUpdate , update");
				mMigrationDialog.update(event);
			} else if (event.mMigrationType == MigrationEvent.MigrationType.FINISH ||
					event.mMigrationType == MigrationEvent.MigrationType.ERROR) {
				oG9Log.Log("DashboradContainerActivity :: onMigrationUpdate , update");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mMigrationDialog.dismiss();
					}
				}, 1000);
			}
		} else {
			if (event.mMigrationType != MigrationEvent.MigrationType.FINISH &&
					event.mMigrationType != MigrationEvent.MigrationType.ERROR)
				onMigrationStarted(new MigrationStartEvent());
		}
	}

	@Override
    public void onTabSelected(TabLayout.Tab tab) {
		if(mPagerAdapter != null){
			BaseFragment fragmentPrevious = mPagerAdapter.getFragmentSelected();
			if(fragmentPrevious != null){
				fragmentPrevious.onStopFragment();
			}
			mPagerAdapter.setCurrentPositionSelected(tab.getPosition());
			mCustomViewPager.setCurrentItem(tab.getPosition());
			final BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
			if(fragmentSelected != null){
				mCustomViewPager.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(fragmentSelected.isAdded()){
							fragmentSelected.loadData();
							invalidateOptionsMenu();
						}
					}
				}, 100);

				// The permission prompt appears only when entering the data selection page from
				// another page, not when it is re-selected.
				if (fragmentSelected instanceof DataSelectionTabsFrag && ((fragmentPrevious == null) || !(fragmentPrevious instanceof DataSelectionTabsFrag))) {
					showDialogForPermission();
				}
			}
		}
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) { }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result = false;
	    if(mPagerAdapter != null){
			int currentMenuSelected = mPagerAdapter.getCurrentMenuSelected();
		    if (currentMenuSelected != 0) {
			    getMenuInflater().inflate(currentMenuSelected, menu);
			    mMenu = menu;
			    // Both updates need mMenu, which is set just above.
			    updateMobileDataIcon();
                updateBadgesIcon(badgeCount);
                if (bIsTablet) alignViewsForTabletLayout();
			    result = super.onCreateOptionsMenu(menu);
		    }
	    }
		return result;

    }

	/**
	 * Only in landscape: drops the toolbar navigation icon and sizes the drawer header to toolbar
	 * plus tab height, pushing the drawer menu list down by that height. Layout errors are ignored
	 * and the device image is hidden.
	 */
	public void alignViewsForTabletLayout() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mNavigationViewHeader = (RelativeLayout) findViewById(R.id.navigationViewHeader);
			RoundedImageView deviceImageView = (RoundedImageView) findViewById(R.id.img_device_image);
			mToolbar.setNavigationIcon(null);
			mToolbar.setNavigationOnClickListener(null);
			int mNavigationHeaderHeight = mToolbar.getHeight() + mTabPageIndicator.getHeight();
			try {
				mNavigationViewHeader.getLayoutParams().height = mNavigationHeaderHeight;
				RecyclerView rv_navigationview_menu = (RecyclerView) mContext.findViewById(R.id.rv_navigationview_menu);
				FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) rv_navigationview_menu.getLayoutParams();
				lparam.setMargins(0, mNavigationHeaderHeight, 0, 0);
			} catch (Exception e) {}
			deviceImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches notification items on a background task, then reads the stored count; before the
	 * menu exists the count is held in badgeCount for onCreateOptionsMenu.
	 */
	public void updateBadges() {
        new CustomAsyncTask() {
            @Override
            protected void onPreExecute() {}
            @Override
            protected void doInBackground() {
                UserManager oUserManager = new UserManager(mContext);
                try {
                    oUserManager.retrieveNotificationCenterItems();
                } catch (CustomExceptions customExceptions) {
                    customExceptions.printStackTrace();
                }
            }
            @Override
            protected void onPostExecute() {
                int count = mSharedPreferences.getPreferences("NotificationCount", 0);
                if(mMenu != null) updateBadgesIcon(count);
                else badgeCount = count;
            }
        }.start();
	}

    /**
     * Needs mMenu to be non-null; callers check this first. A positive count shows a red badge and
     * a launcher icon count; zero or less clears both. In the AOS flavor the item is hidden.
     */
    private void updateBadgesIcon(int count){
        final MenuItem item = mMenu.findItem(R.id.action_notifications);
        if(item != null) {
            if(GSUtilities.isAOSFlavor()){
                item.setVisible(false);
            }
            else if (count > 0) {
                Drawable bitmapMask = getResources().getDrawable(R.drawable.ic_notifications_none_white_18dp);
                ActionItemBadge.update(mContext, item, bitmapMask, ActionItemBadge.BadgeStyles.RED, count);
                ShortcutBadger.applyCount(getApplicationContext(), count);
            } else {
                Drawable bitmapMask = getResources().getDrawable(R.drawable.ic_notifications_none_white_18dp);
                ActionItemBadge.update(mContext, item, bitmapMask, ActionItemBadge.BadgeStyles.RED, null);
                ShortcutBadger.removeCount(getApplicationContext());
            }
        }
    }

	/**
	 * Shows the mobile-data item only in the AOS flavor while the connection is mobile data;
	 * otherwise it is hidden.
	 */
	private void updateMobileDataIcon() {
        if (mMenu != null) {
            final MenuItem item = mMenu.findItem(R.id.action_MobileData);
            if (item != null) {
                if (GSUtilities.isAOSFlavor()) {
                    if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.Mobile)
                        item.setVisible(true);
                    else
                        item.setVisible(false);
                } else {
                    item.setVisible(false);
                }
            }
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			// Each case starts a screen or refresh, then falls through to the superclass, whose
			// result is returned.
			case R.id.action_onlineData:
				ShowAuthorizedWebView authorizedWebView = new ShowAuthorizedWebView(mContext, false);
				authorizedWebView.start();
				break;
			case R.id.action_refresh :
				// With no selected fragment the refresh returns false without calling the
				// superclass; only the data selection page refreshes its counts.
				final BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
				if(fragmentSelected != null){
					 if (fragmentSelected instanceof DataSelectionTabsFrag){
						 ((DataSelectionTabsFrag) fragmentSelected).refreshCounts(true);
					 }
				}else return handled;
				break;
			case R.id.action_notifications:
				NotificationFeedActivity.start(mContext);
				break;
			case R.id.action_settingsMe:
				SettingsActivity.start(mContext);
				break;
			case R.id.action_earn_free_space:
				EarnMoreSpaceActivity.start(mContext);
				break;

			default:
				break;
		}
		handled = super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		oG9Log.Log("DashboradContainerActivity ... onNewIntent ...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers and the event bus are registered here on every resume; onPause removes the
		// network receiver and event bus, onStop the force-logout receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(netowrkChangeReciever, new IntentFilter(ConnectivityReceiver.NETWORK_BROADCAST));
		// Registration errors for the purchase receiver are printed and ignored.
		try{ mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
		}catch(Exception e){ e.printStackTrace();}
		if(mMenu != null) {
            badgeCount = mSharedPreferences.getPreferences("NotificationCount", 0);
            updateBadgesIcon(badgeCount);
		}
		registerEventBus();
		// A migration dialog left open after the service stopped is closed.
		if (!MigrationServices.isServiceRunning()) {
			if (mMigrationDialog != null && mMigrationDialog.isShowing())
				mMigrationDialog.dismiss();
		}
		mSharedPreferences.setPreferences("LastTimeAppOpenedTime", System.currentTimeMillis());
		// A forced sign-out logs out and skips ads, dialogs and fragment refresh for this resume.
		if (SharedPrefUtil.isForceSignOut(mContext)) {
			UserUtil.logout(mContext);
		} else {
			registerForceLogoutReceiver();

			if (adView != null) {
				GSUtilities.vPublishingAds(adView, oG9Log, mContext, ivCloseAds);
			}
			if (interstitial != null) {
				GSUtilities.vPublishingInterstitialAds(interstitial, oG9Log, mContext);
			}
			// The gift share dialog shows on each resume while "GiftPurchased" is true; this
			// method does not clear that flag.
			if (mSharedPreferences.getPreferences("GiftPurchased", false))
				GiftShareDialog.newInstance(this)
						.build()
						.show();
			if (mSharedPreferences.getPreferences("HideRate", false)) mSharedPreferences.setPreferences("HideRate", false);
			// The gift-received dialog clears its flag and secondary notification only when the
			// positive action is pressed.
			if (mSharedPreferences.getPreferences("GiftReceived", false))
				MaterialDialog.newInstance(mContext)
						.setTitle(R.string.General_Congrats)
						.setMessage(R.string.Gift_Received_Dialog_Msg)
						.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
							@Override
							public void onPositiveActionClicked() {
								mSharedPreferences.setPreferences("GiftReceived", false);
								oNotificationManager.clearNotification(G9Constant.SecondaryNotificationId);
							}

							@Override
							public void onNegativeActionClicked() {
							}
						})
						.build()
						.show();
			vCheckRootKey();
			updateCurrentFragment();
			if (mDrawerLayoutUtil != null) {
				mDrawerLayoutUtil.setHeader();
			}
			// The flag is cleared before showing, so a cached offer is shown once per flag set.
			if (mSharedPreferences.getPreferences("Dynamic_Offer_Available", false)) {
				mSharedPreferences.setPreferences("Dynamic_Offer_Available", false);
				showDynamicOfferDialog();
			}

		}
	}

	private void showDynamicOfferDialog() {
		dynamicOfferDialog = new DynamicOfferDialog(mContext);
		dynamicOfferDialog.setDynamicOffer(mDataStorage.readDynamicOfferFromCache());
		dynamicOfferDialog.build().show();
	}

	/**
	 * Reloads the selected fragment 100 ms later and rebuilds the menu; a data selection page also
	 * recounts, forced once if "Force_Refresh_Dataselection" was set, which is then cleared.
	 */
	private void updateCurrentFragment() {
		if (mPagerAdapter != null) {
			final BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();

			if(fragmentSelected != null){
				mCustomViewPager.postDelayed(new Runnable() {
					@Override
					public void run() {
						fragmentSelected.loadData();
						invalidateOptionsMenu();
						if (fragmentSelected instanceof DataSelectionTabsFrag) {
							boolean forceRefresh = false;
							if (mContext.mSharedPreferences.getPreferences("Force_Refresh_Dataselection", false)) {
								mContext.mSharedPreferences.setPreferences("Force_Refresh_Dataselection", false);
								forceRefresh = true;
							}
							((DataSelectionTabsFrag) fragmentSelected).refreshCounts(forceRefresh);
						}
					}
				}, 100);
			}
		}
	}

	@Override
	protected void onStop() {
		// Runs before super so the force-logout receiver registered in onResume is removed while
		// the activity is stopping.
		unRegisterForceLogoutReceiver();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(netowrkChangeReciever);
		try {
			// The purchase receiver is unregistered only when the activity is finishing; errors
			// are ignored.
			if(mContext.isFinishing()) mContext.unregisterReceiver(this.PurchaseReceiver);
		}catch (Exception ignored) {}
		unRegisterEventBus();
	}

	private void registerForceLogoutReceiver() {
		try {
			mContext.registerReceiver(forceLogoutReceiver,
					new IntentFilter("com.obrono.gcloudbackup.force_logout_broadcast_action"));
		}catch (Exception ignored) {
		}
	}

	private void unRegisterForceLogoutReceiver() {
		try {
			mContext.unregisterReceiver(forceLogoutReceiver);
		}catch (Exception ignored) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate as the starting tab after recreation.
		outState.putInt("currentPageNo", mPagerAdapter.getCurrentPositionSelected());
	}

	/**
	 * Compares the previous activation flag with a fresh one: true to false shows the missing-key
	 * dialog, false to true shows the activated dialog, and still false checks the root key
	 * package, marking the user rooted if the key is valid. Still true shows nothing.
	 */
	private void vCheckRootKey() {
		boolean bIsActivatedTemp = bIsActivated;
		bIsActivated = mUtility.bIsActivated();
		if (bIsActivatedTemp && !bIsActivated) {
			RootKeyDialog.newInstance(mContext).setRootKey(Enumeration.CheckRootKey.MissingKey).show();
		} else if (!bIsActivatedTemp && bIsActivated)
			RootKeyDialog.newInstance(mContext).setRootKey(Enumeration.CheckRootKey.Acivated).show();
		else if (!bIsActivated) {
			CheckRootKeyUtil checkRootKeyUtil = CheckRootKeyUtil.getInstance(mContext);
			Enumeration.CheckRootKey status = checkRootKeyUtil.checkRootKey("com.obrono.gcloudbackuprootkey");
			if (status == Enumeration.CheckRootKey.ValidKey) {
				RootKeyDialog.newInstance(mContext).setRootKey(Enumeration.CheckRootKey.Acivated).show();
				checkRootKeyUtil.vUpdateUserRootedFlag(true);
			}
		}
	}

	public void vCloseAds(View v) {
		AdsDialog.newInstance(mContext).build().show();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The home chart page is assumed to sit at adapter position 0; its charts are redrawn for
		// the new configuration, with errors printed.
		final Fragment hmDashBoard = mPagerAdapter.getItem(0);
		if (hmDashBoard instanceof HomeDashboardFrag) {
			try {
				((HomeDashboardFrag) hmDashBoard).reDrawCharts();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back from any other tab returns to the first tab. On the first tab, portrait also opens
		// the drawer if closed; the first press arms exit for 2.5 seconds, and a second press
		// within that time shows a loaded interstitial and closes.
		if (mPagerAdapter.getCurrentPositionSelected() != 0)
			selectPage(0);
		else {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				try {
					if (!mDrawerLayoutUtil.isShown())
						mDrawerLayoutUtil.open();
				} catch (Exception ignored) {
				}
			}
			if (mWatingTimeToClose){
				ShowInterstitialAds(getString(R.string.InterstitialAdsDashboard));
				super.onBackPressed();
			}else{
				ToastUtil.show(mContext, R.string.press_to_exit, Toast.LENGTH_SHORT);
				mWatingTimeToClose = true;
				goHandlerDelay();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releases the banner; any Throwable during teardown is ignored.
			if(adView != null) {
				adView.removeAllViews();
				adView.destroy();
			}
		} catch (Throwable ignored) { }
	}

	/**
	 * Clears the exit flag 2500 ms after the first back press, so a later press starts over with
	 * the toast.
	 */
	private void goHandlerDelay(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mWatingTimeToClose = false;
			}
		}, 2500);
	}
	/**
	 * Returns true only if a loaded interstitial was shown and reported; errors are printed and
	 * return false.
	 */
	public boolean ShowInterstitialAds(String Category){
		boolean Shown = false;
		try {
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
				tracker.ButtonPressed(Category, getString(R.string.InterstitialAds_Viewed));
				Shown = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Shown;
	}

	/**
	 * The context must be a FragmentActivity or the cast throws. The dashboard is opened with
	 * "from_login" and CLEAR_TOP, and the calling activity is finished.
	 */
	public static void start(Context context){
		FragmentActivity activity = (FragmentActivity) context;
		Intent intent = new Intent(context, DashboardContainerActivity.class)
				.putExtra("from_login", true)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * One-shot: the flag is cleared before the wizard is shown, so it appears only once per time
	 * it is set.
	 */
	private void vShowFirstTimeWizard() {
		if (mContext.mSharedPreferences.getPreferences("ShowFirstTimeWizard", false)) {
			mContext.mSharedPreferences.setPreferences("ShowFirstTimeWizard", false);
			FirstTimeWizardDialog
					.newInstance(mContext)
					.build()
					.show();
		}
	}

	/**
	 * Handles the purchase-done broadcast: closes any offer dialog, then builds an IabResult from
	 * the response code (6 when missing) and message.
	 */
	BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dynamicOfferDialog != null) {
				dynamicOfferDialog.dismiss();
			}
            int Response = intent.getIntExtra("ResponseCode", 6);
            String Message = intent.getStringExtra("ResponseMessage");
            intent.getBooleanExtra("AddSpace", false);
            IabResult result = new IabResult(Response, Message);
            intent.getLongExtra("AddedCapacity", 0);
			if (result.isFailure()) {
				// A failure with code 7 shows an info dialog with the code in its text; other
				// failure codes go to the base activity handler as the message code; success
				// refreshes the selected fragment.
				if(result.getResponse() == 7){
					MaterialDialog.showInfoDialog(mContext,
							mContext.getResources().getString(R.string.billing_not_supported_title),
							String.format(mContext.getResources().getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse())));
				}else{
					mContext.hBaseActivity.sendEmptyMessage(result.getResponse());
				}
			} else {
				updateCurrentFragment();
			}
		}
	};

	/**
	 * Registered in onResume and removed in onStop; a force-logout broadcast logs the user out,
	 * with errors printed.
	 */
	private BroadcastReceiver forceLogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				UserUtil.logout(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ends the credential save started by startResolutionForResult: the client is released and
		// the flag records whether the user agreed.
		if(requestCode == REQUEST_SAVE_PASSWORD){
			mCredentialsApiClient.stopAutoManage(mContext);
			mCredentialsApiClient.disconnect();
			if (resultCode == RESULT_OK) {
				mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
			} else {
				mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
			}
		}
		// Code 2000 goes to the reviving manager when it exists; every other code, including 5567
		// after the step above, is passed to the selected fragment.
		if (requestCode == 2000 && mRevivingManager != null) {
			mRevivingManager.onActivityResult(resultCode);
		} else {
			BaseFragment fragmentPrevious = mPagerAdapter.getFragmentSelected();
			if (fragmentPrevious != null) {
				fragmentPrevious.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		saveCredentialsInSmartLock();
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

}
