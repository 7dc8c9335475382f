/*
 * Sets up the process when the Android application starts and holds state shared across the whole
 * process. attachBaseContext installs MultiDex first; onCreate then chains an analytics crash
 * reporter in front of the previous uncaught-exception handler. onCreate next stores the
 * application context and a G9Utility, sizes the cache from preferences and loads the debug flag.
 * Download job maps, the two lazily built job queues and a static memo of drawables keyed by raw
 * resource id are all static. The static drawable helpers can therefore run before onCreate has
 * set mContext and oUtility; in that case they first fill those fields from the context they are
 * given.
 */
package com.obrono.Entity;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDex;
import android.widget.ImageView;

import com.obrono.Managers.CacheManager;
import com.obrono.Utility.AnalyticsExceptionParser;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.StorageUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.DownloadMusicJob;
import com.obrono.timeline.DownloadVideoJob;

import java.util.HashMap;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import com.path.android.jobqueue.JobManager;
public class ApplicationImages extends Application {
	/**
	 * Shared by every static drawable helper. It is set in onCreate, or lazily by a public helper
	 * if one runs while it is still null.
	 */
	private static G9Utility oUtility;
	/**
	 * Always the application context, never the caller's own context, so this static field does
	 * not keep an activity alive.
	 */
	private static Context mContext;
	private G9SharedPreferences mSharedPreferences;
	private CacheManager mCacheManager;
	/**
	 * Kept only in memory, so it reads false again in each new process until
	 * setDataSelectionHasChanged(true) is called.
	 */
	private boolean mDataSelectionHasChanged = false;

	/**
	 * Passed as both width and height when a caller gives no size. How -1 is treated is decided by
	 * G9Utility.getImageDrawable.
	 */
	public static final int DEFAULT_SIZE = -1;

	/**
	 * The music and video downloads in progress, by file path. Process-wide, since the running
	 * application object is not always this class.
	 */
	public static final HashMap<String, DownloadMusicJob> mDownloadingMusicJobs = new HashMap<String, DownloadMusicJob>();
	public static final HashMap<String, DownloadVideoJob> mDownloadingVideosJobs = new HashMap<String, DownloadVideoJob>();

	/** The queues of the timeline's video and music downloads, process-wide like the maps above. */
	private static JobManager sVideoJobManager;
	private static JobManager sMusicJobManager;

	/**
	 * Builds the video queue on first use and returns that same queue afterwards. The lock is on
	 * this application instance while the field is static, so every caller in the process shares
	 * one "video_jobs" queue.
	 */
	public synchronized JobManager getVideoJobManager() {
		if (sVideoJobManager == null)
			sVideoJobManager = new JobManager(this, "video_jobs");
		return sVideoJobManager;
	}

	/**
	 * Same lazy pattern as getVideoJobManager, but it builds a separate queue named "music_jobs",
	 * so music and video downloads are queued apart.
	 */
	public synchronized JobManager getMusicJobManager() {
		if (sMusicJobManager == null)
			sMusicJobManager = new JobManager(this, "music_jobs");
		return sMusicJobManager;
	}

	/**
	 * Reports whether a caller marked the data selection as changed. Nothing in this class sets or
	 * clears the flag by itself.
	 */
	public boolean isDataSelectionHasChanged() {
		return mDataSelectionHasChanged;
	}

	public void setDataSelectionHasChanged(boolean dataSelectionHasChanged) {
		mDataSelectionHasChanged = dataSelectionHasChanged;
	}

	/**
	 * MultiDex.install must run here, right after the base context is attached and before
	 * onCreate. Otherwise classes kept in secondary dex files could not be loaded during onCreate.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		// The steps below run in a fixed order. The crash reporter goes in first, so a failure
		// during the rest of startup is still reported. mContext, oUtility and mSharedPreferences
		// are then set before cacheConfiguration and enableLog, which read them.
		super.onCreate();

		mContext = getApplicationContext();
		// ExceptionReporter reports the crash through the tracker and then hands the exception to
		// the handler that was the default before. The usual crash handling therefore still runs.
		// Calling getTracker here creates the tracker on first use.
		Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(getTracker(), Thread.getDefaultUncaughtExceptionHandler(), mContext);

		// Make myHandler the new default uncaught exception handler.
		ExceptionReporter handler = (ExceptionReporter) myHandler;
		// The cast only exposes setExceptionParser; myHandler was created as an ExceptionReporter
		// just above. AnalyticsExceptionParser decides the description text sent with each crash
		// report.
		handler.setExceptionParser(new AnalyticsExceptionParser());
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

		oUtility = new G9Utility(mContext);
		mSharedPreferences = G9SharedPreferences.getInstance(mContext);


		cacheConfiguration();
		enableLog();
	}


	private void enableLog() {

		// "enable_debug_firstTime" acts as a one-shot reset: when it is true, debug logging is
		// stored as off and the flag is cleared, so later launches skip this branch. If the key
		// was never written, its default of false also skips the branch.
		if (mSharedPreferences.getPreferences("enable_debug_firstTime", false)) {
			G9Constant.ENABLE_DEBUG_Value = false;
			mSharedPreferences.setPreferences("backup_EnableDebug", false);
			mSharedPreferences.setPreferences("enable_debug_firstTime", false);
		}

		// Copies the stored setting, or false when none is stored, into the global
		// G9Constant.ENABLE_DEBUG_Value, which is set on every launch.
		G9Constant.ENABLE_DEBUG_Value = mSharedPreferences.getPreferences("backup_EnableDebug", false);

		oUtility.CheckIfAdvancedLogEnabled();
	}

	/**
	 * The size is stored as a string preference, and "-1" means no size has been chosen yet.
	 * Long.valueOf throws NumberFormatException if the stored text is not a whole number, so
	 * anything that writes "general_cache_size" must store digits.
	 */
	private void cacheConfiguration() {
		long cacheSize = Long.valueOf(mSharedPreferences.getPreferences("general_cache_size", "-1"));

		if (cacheSize == -1L) {

			// default to 20% of the free space, clamped to [50, 1024]
			cacheSize = (long) (StorageUtil.getFreeSpaceAvailable() * 0.2);

			long maxAllowed = 1024;
			if (cacheSize > maxAllowed)
				cacheSize = maxAllowed;
			else if (cacheSize < 50)
				cacheSize = 50;

			// The computed value is saved, so later launches read it back and skip the
			// calculation. A user-chosen value never reaches this block.
			mSharedPreferences.setPreferences("general_cache_size", String.valueOf(cacheSize));
		}

		// The CacheManager singleton is configured on every launch, using either the stored size
		// or the one just computed.
		mCacheManager = CacheManager.getInstatance(mContext);
		mCacheManager.setupConfiguration(cacheSize);

	}

	/**
	 * Public entry point that can run before onCreate, or after the static fields were lost.
	 * context must not be null whenever mContext or oUtility is still null, because its
	 * application context is used to build them.
	 */
	public static void setImageBitmap(ImageView iv, int resDrawable, Context context) {
		if ((mContext == null) || (oUtility == null)) {
			mContext = context.getApplicationContext();
			oUtility = new G9Utility(mContext);
		}

		setImageBitmap(iv, resDrawable);
	}

	/**
	 * Assumes oUtility is already set, which is why only the public overload that does the setup
	 * can reach it. The image loads at DEFAULT_SIZE for both width and height.
	 */
	private static void setImageBitmap(ImageView iv, int resDrawable) {
		iv.setImageDrawable(getDrawable(resDrawable, DEFAULT_SIZE, DEFAULT_SIZE));
	}

	/**
	 * Does the same lazy setup as setImageBitmap, then passes the requested size on. For an id
	 * that is memoized below, that size only matters on the first request for that id.
	 */
	public static Drawable getDrawable(int resDrawable, Context context, int iWidth, int iHeight) {
		if ((mContext == null) || (oUtility == null)) {
			mContext = context.getApplicationContext();
			oUtility = new G9Utility(mContext);
		}

		return getDrawable(resDrawable, iWidth, iHeight);
	}

	/**
	 * Same as the sized overload, but with DEFAULT_SIZE for width and height.
	 */
	public static Drawable getDrawable(int resDrawable, Context context) {
		if ((mContext == null) || (oUtility == null)) {
			mContext = context.getApplicationContext();
			oUtility = new G9Utility(mContext);
		}

		return getDrawable(resDrawable, DEFAULT_SIZE, DEFAULT_SIZE);
	}

	/**
	 * Each field below memoizes one raw resource id handled in the switch of getDrawable. It is
	 * filled on the first request and then returned to every later caller. The width and height of
	 * that first request fix the cached drawable, and later requests with other sizes get the same
	 * object. Every view that uses one of these ids is handed the same Drawable instance.
	 */
	private static Drawable dMenuDashboard;
	private static Drawable dMenuUserIcon;
	private static Drawable dMenuHomeIcon;
	private static Drawable dMenuDataSelection;
	private static Drawable dMenuFindMyAndroid;
	private static Drawable dMenuEarnMoreIcon;
	private static Drawable dMenuRateUsIcon;
	private static Drawable dMenuSpreadWorldIcon;
	private static Drawable dMenuRestore;
	private static Drawable dMenuHelp;
	private static Drawable dMenuSettings;
	private static Drawable dMenuMemories;
	private static Drawable dMenuOnlineBackup;
	private static Drawable dMenuEGiftIcon;
	private static Drawable dMenuOtherProduct;
	private static Drawable dUpgradeIcon;
	private static Drawable dStopBackupIcon;
	private static Drawable dBackUpNowIcon;
	private static Drawable dEarnFreeSpaceIcon;
	private static Drawable dCloudGalleryIcon;
	private static Drawable dSettingsIcon;
	//data selection
	private static Drawable dDataSelectionContact;
	private static Drawable dDataSelectionMessages;
	private static Drawable dDataSelectionCalendar;
	private static Drawable dDataSelectionCallLog;
	private static Drawable dDataSelectionSettings;
	private static Drawable dDataSelectionBrowser;
	private static Drawable dDataSelectionDoc;
	private static Drawable dDataSelectionPhoto;
	private static Drawable dDataSelectionMusic;
	private static Drawable dDataSelectionvideo;
	private static Drawable dDataSelectionFolder;
	private static Drawable dDataSelectionArrowRight;
	private static Drawable dDataSelectionArrowDown;
	private static Drawable dDataSelectionArrowUp;
	private static Drawable dDataSelectionApps;
	private static Drawable dDataSelectionPhone;
	private static Drawable dDataSelectionTablet;
	private static Drawable dDataSelectionExternalSDcard;
	private static Drawable dDataSelectionInternalSDcard;
	private static Drawable dDataSelectionPhoneSelected;
	private static Drawable dDataSelectionTabletSelected;
	//store
	private static Drawable dStoreAdd1GB;
	private static Drawable dStoreAdd4GB;
	private static Drawable dStoreAdd10GB;
	private static Drawable dStoreProtect3Device;
	private static Drawable dStorePayForFriends;
	private static Drawable dStoreRemoveAds;
	private static Drawable dStoreAppsBackup;
	private static Drawable dStoreUnlimitedLifetime;
	private static Drawable dStoreUnlimitedMonthly;
	private static Drawable dAlternativePayment;
	private static Drawable dZoolzPurchase;
	//cloud gallery
	private static Drawable dCloudGalleryFolder;
	//videos
	private static Drawable dVideoFrameDownload;
	private static Drawable dVideoFramePending;
	private static Drawable dVideoFramePlay;
	private static Drawable dVideoFrameStop;


	/**
	 * For each id listed in the switch, getImageDrawable is called only while the matching field
	 * is null. If that call returns null, the field stays null and the next request tries again.
	 * Ids not listed fall through to default, are never memoized, and are decoded on every call.
	 * Adding a new memoized icon means adding both a static field and a case here.
	 */
	private static Drawable getDrawable(int resDrawable, int iWidth, int iHeight) {
		Drawable image = null;
		switch (resDrawable) {
		// Menu and dashboard icons come first. Each case follows the same check-load-assign
		// pattern.
		case R.raw.menu_dashboard_blue_icon:
			if (dMenuDashboard == null) {
				dMenuDashboard = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuDashboard;
			break;

		case R.raw.user_icon:
			if (dMenuUserIcon == null) {
				dMenuUserIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuUserIcon;
			break;
		case R.raw.home_icon:
			if (dMenuHomeIcon == null) {
				dMenuHomeIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuHomeIcon;
			break;
		case R.raw.menu_data_selection_blue_icon:
			if (dMenuDataSelection == null) {
				dMenuDataSelection = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuDataSelection;
			break;

		case R.raw.menu_find_android_blue_icon:
			if (dMenuFindMyAndroid == null) {
				dMenuFindMyAndroid = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuFindMyAndroid;
			break;
		case R.raw.menu_egift_blue_icon:
			if (dMenuEGiftIcon == null) {
				dMenuEGiftIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuEGiftIcon;
			break;

		case R.raw.menu_earn_more_blue_icon:
			if (dMenuEarnMoreIcon == null) {
				dMenuEarnMoreIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuEarnMoreIcon;
			break;
		case R.raw.menu_rate_us_blue_icon:
			if (dMenuRateUsIcon == null) {
				dMenuRateUsIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image = dMenuRateUsIcon;
			break;
		case R.raw.menu_memories_blue_icon:
			if (dMenuMemories == null) {
				dMenuMemories = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuMemories;
			break;
		case R.raw.menu_spread_word_blue_icon:
			if (dMenuSpreadWorldIcon == null) {
				dMenuSpreadWorldIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuSpreadWorldIcon;
			break;

		case R.raw.menu_help_blue_icon:
			if (dMenuHelp == null) {
				dMenuHelp = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuHelp;
			break;

		case R.raw.menu_settings_blue_icon:
			if (dMenuSettings == null) {
				dMenuSettings = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuSettings;
			break;
		case R.raw.stop_backup_button_icon:
			if (dStopBackupIcon == null) {
				dStopBackupIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image = dStopBackupIcon;
			break;

		case R.raw.backup_now_button_icon:
			if (dBackUpNowIcon == null) {
				dBackUpNowIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image = dBackUpNowIcon;
			break;
		case R.raw.earn_free_space_button_icon:
			if (dEarnFreeSpaceIcon == null) {
				dEarnFreeSpaceIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image = dEarnFreeSpaceIcon;
			break;
		case R.raw.cloud_gallery_button_icon:
			if (dCloudGalleryIcon == null) {
				dCloudGalleryIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image = dCloudGalleryIcon;
			break;
		case R.raw.menu_upgrade_blue_icon:
			if (dUpgradeIcon == null) {
				dUpgradeIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dUpgradeIcon;
			break;
		case R.raw.menu_restore_blue_icon:
			if (dMenuRestore == null) {
				dMenuRestore = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuRestore;
			break;
		case R.raw.menu_online_backup_blue_icon:
			if (dMenuOnlineBackup == null) {
				dMenuOnlineBackup = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image = dMenuOnlineBackup;
			break;
		case R.raw.settings_dashboard_icon:
			if (dSettingsIcon == null) {
				dSettingsIcon = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image = dSettingsIcon;
			break;
		case R.raw.other_products_icon:
			if (dMenuOtherProduct == null) {
				dMenuOtherProduct = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dMenuOtherProduct;
			break;
			//data selection
		case R.raw.data_selection_contacts:
			if (dDataSelectionContact == null) {
				dDataSelectionContact = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionContact;
			break;
		case R.raw.data_selection_messages:
			if (dDataSelectionMessages == null) {
				dDataSelectionMessages = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionMessages;
			break;
		case R.raw.data_selection_calendar:
			if (dDataSelectionCalendar == null) {
				dDataSelectionCalendar = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionCalendar;
			break;
		case R.raw.data_selection_call_log:
			if (dDataSelectionCallLog == null) {
				dDataSelectionCallLog = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionCallLog;
			break;
		case R.raw.data_selection_settings:
			if (dDataSelectionSettings == null) {
				dDataSelectionSettings = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionSettings;
			break;
		case R.raw.data_selection_browser:
			if (dDataSelectionBrowser == null) {
				dDataSelectionBrowser = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionBrowser;
			break;
		case R.raw.data_selection_documents:
			if (dDataSelectionDoc == null) {
				dDataSelectionDoc = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionDoc;
			break;
		case R.raw.data_selection_photos:
			if (dDataSelectionPhoto == null) {
				dDataSelectionPhoto = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionPhoto;
			break;
		case R.raw.data_selection_music:
			if (dDataSelectionMusic == null) {
				dDataSelectionMusic = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionMusic;
			break;
		case R.raw.data_selection_video:
			if (dDataSelectionvideo == null) {
				dDataSelectionvideo = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionvideo;
			break;
		case R.raw.data_selection_folder:
			if (dDataSelectionFolder == null) {
				dDataSelectionFolder = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionFolder;
			break;
		case R.raw.data_selection_arrow_right:
			if (dDataSelectionArrowRight == null) {
				dDataSelectionArrowRight = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionArrowRight;
			break;
		case R.raw.data_selection_arrow_down:
			if (dDataSelectionArrowDown == null) {
				dDataSelectionArrowDown = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionArrowDown;
			break;
		case R.raw.data_selection_arrow_up:
			if (dDataSelectionArrowUp == null) {
				dDataSelectionArrowUp = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionArrowUp;
			break;
		case R.raw.data_selection_app_icon:
			if (dDataSelectionApps == null) {
				dDataSelectionApps = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionApps;
			break;
		case R.raw.data_selection_phone:
			if (dDataSelectionPhone == null) {
				dDataSelectionPhone = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionPhone;
			break;
		case R.raw.data_selection_tablet:
			if (dDataSelectionTablet == null) {
				dDataSelectionTablet = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionTablet;
			break;
		case R.raw.data_selection_phone_selected:
			if (dDataSelectionPhoneSelected == null) {
				dDataSelectionPhoneSelected = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionPhoneSelected;
			break;
		case R.raw.data_selection_tablet_selected:
			if (dDataSelectionTabletSelected == null) {
				dDataSelectionTabletSelected = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionTabletSelected;
			break;
		case R.raw.data_selection_sdcard_memory:
			if (dDataSelectionExternalSDcard == null) {
				dDataSelectionExternalSDcard = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionExternalSDcard;
			break;
		case R.raw.data_selection_internal_memory:
			if (dDataSelectionInternalSDcard == null) {
				dDataSelectionInternalSDcard = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}

			image = dDataSelectionInternalSDcard;
			break;
		//store
		case R.raw.store_1gb_icon:
			if (dStoreAdd1GB == null) {
				dStoreAdd1GB = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStoreAdd1GB;
			break;
		case R.raw.store_4gb_icon:
			if (dStoreAdd4GB == null) {
				dStoreAdd4GB = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStoreAdd4GB;
			break;
		case R.raw.store_10gb_icon:
			if (dStoreAdd10GB == null) {
				dStoreAdd10GB = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStoreAdd10GB;
			break;
		case R.raw.store_3_devices_icon:
			if (dStoreProtect3Device == null) {
				dStoreProtect3Device = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStoreProtect3Device;
			break;
		case R.raw.store_gift_friend_icon:
			if (dStorePayForFriends == null) {
				dStorePayForFriends = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStorePayForFriends;
			break;
		case R.raw.store_remove_ad_icon:
			if (dStoreRemoveAds == null) {
				dStoreRemoveAds = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStoreRemoveAds;
			break;
		case R.raw.store_app_backup_icon:
			if (dStoreAppsBackup == null) {
				dStoreAppsBackup = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStoreAppsBackup;
			break;
		case R.raw.store_unlimited_lifetime_icon:
			if (dStoreUnlimitedLifetime == null) {
				dStoreUnlimitedLifetime = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStoreUnlimitedLifetime;
			break;
		case R.raw.store_unlimited_monthly_icon:
			if (dStoreUnlimitedMonthly == null) {
				dStoreUnlimitedMonthly = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dStoreUnlimitedMonthly;
			break;
		case R.raw.store_alternative_payment_icon:
			if (dAlternativePayment == null) {
				dAlternativePayment = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dAlternativePayment;
			break;
		case R.raw.store_zoolz_icon:
			if (dZoolzPurchase == null) {
				dZoolzPurchase = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dZoolzPurchase;
			break;
		case R.raw.cloud_gallery_folder:
			if (dCloudGalleryFolder == null) {
				dCloudGalleryFolder = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image = dCloudGalleryFolder;
			break;
		// Video frame state icons. The four ids each get their own memoized field.
		case R.raw.video_frame_download:
			if (dVideoFrameDownload == null) {
				dVideoFrameDownload = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dVideoFrameDownload;
			break;
			case R.raw.video_frame_pending:
			if (dVideoFramePending == null) {
				dVideoFramePending = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dVideoFramePending;
			break;
		case R.raw.video_frame_play:
			if (dVideoFramePlay == null) {
				dVideoFramePlay = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dVideoFramePlay;
			break;
		case R.raw.video_frame_stop:
			if (dVideoFrameStop == null) {
				dVideoFrameStop = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			}
			image= dVideoFrameStop;
			break;
		// Uncached path: each call builds a fresh drawable at the requested size, so repeated
		// calls with unlisted ids repeat the decoding work.
		default:
			image = oUtility.getImageDrawable(resDrawable, iWidth, iHeight);
			break;
		}

		return image;
	}

	/**
	 * Creates the tracker once, on first use; onCreate is the first caller. Later calls return the
	 * same tracker. Its settings come from the analytics_config XML resource, and advertising-id
	 * collection is switched on when it is created.
	 */
	synchronized public Tracker getTracker() {
		if (gaTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			gaTracker = analytics.newTracker(R.xml.analytics_config);
			gaTracker.enableAdvertisingIdCollection(true);
		}
		return gaTracker;
	}

	/**
	 * Only getTracker writes this field, and it writes it while holding the instance lock.
	 */
	private com.google.android.gms.analytics.Tracker gaTracker;
}
