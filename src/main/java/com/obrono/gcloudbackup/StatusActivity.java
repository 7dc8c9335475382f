/*
 * Shows the backup status screen: used and total storage, pending and backed-up file counts, last
 * backup time, and a button that starts or stops the backup service. Both data paths end in
 * vUpdateUI(Intent). The first reads the stored state from shared preferences into an Intent
 * through vUpdateUI(String). The second is the "com.obrono.gcloudbackup.UpdateUI" broadcast, which
 * is received only between HandleOnResume and onStop. onCreate builds the helpers, opens the
 * database and lays out the views, and it skips all view setup when no user name is stored.
 * onResume refreshes account, quota and root-key state. The storage numbers are auto-sized by a
 * global layout listener once the containers have real dimensions.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrono.Entity.CustomDialog;
import com.obrono.GService.TimelineService;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PhotosObserver;
import com.obrono.Utility.SpecialOfferItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

import com.obrono.Utility.SharedPrefUtil;
/**
 * Child screen hosted inside a parent activity (getParent()). The parent is used as the owner of
 * its dialogs, for the root-key check and for back navigation.
 */
public class StatusActivity extends BaseChildTabActivity implements
		View.OnClickListener {

	// Objects for dealing with DB, Log and SharedPreference
	private DataStorage oDataStorage;
	/**
	 * The activity itself, used as the Context for helpers and Intents.
	 */
	private Activity mContext;
	/**
	 * Parent activity from getParent(). CustomDialogs are built on it, and onBackPressed forwards
	 * to it when it is a DashboardActivity.
	 */
	private Activity mParentContext;
	private G9SharedPreferences oSharedPreferences;
	private G9NotificationManager oNotificationManager;
	private G9Utility oUtility;
	private G9Log oG9Log;

	private LinearLayout txtUsedSpaceContainer;
	private LinearLayout txtTotalStorageContainer;
	private TextView txtStatus;
	private TextView txtPendingCount;
	private TextView txtBackedUpCount;
	private TextView txtLastBackup;
	private TextView txtUploadedFiles;
	private TextView txtStorageFixed;
	private TextView txtStatusFixed;
	private TextView txtFixed5;
	private TextView txtPendingFixed;
	private TextView txtBackedupFixed;
	private Button btnDetails;
	private Button btnUpgrade;
	private Button btnBackupToggle;
	private Button btnEarnFreeSpace;
	/**
	 * Observer of txtUsedSpaceContainer, reassigned on every resizeStorageText call.
	 */
	public ViewTreeObserver storageTextContainerObserver;

	private LinearLayout llStatsLastBackup;
	private TextView txtUsedSpace;
	private TextView txtTotalStorage;

	private ProgressBar pbLoading;
	private Button btnGallery;
	private ImageView ivSaleImage;

	/**
	 * Read from the R.bool.IsTablet resource. It picks icon sizes, text sizes, the layout
	 * rearrangement and which chart activity opens.
	 */
	private boolean isTablet;
	/**
	 * Cached copy of the "isAppsBackupAcivated" preference. vCheckRootKey compares it with the
	 * current preference value to detect activation changes between resumes.
	 */
	private boolean isActivated;
	/**
	 * Orientation seen at the last onCreate. onResume rebuilds the screen when the current
	 * orientation differs from it.
	 */
	private int currentOrientation;
	/**
	 * Set when the UpdateUI receiver is registered, so onStop unregisters it only once.
	 */
	private boolean isReceiverRegistered;

	// Variables for modifying Storage text
	private int counter;
	/**
	 * Width and height passed to getImageDrawable for the four main button icons, chosen from
	 * tablet flag and screen density in initContentView.
	 */
	private int imageSize;
	private boolean isLanguageRightToLeft;

	private final Logger log = Logger.getLogger("StatusActivity");
	/**
	 * Refreshed from GetBonusGiftStatus on every onResume. It decides both the earn-free-space
	 * button label in vHandleTrialUser and what that button opens in onClick.
	 */
	Enumeration.BonusGiftStatus BonusStatus = Enumeration.BonusGiftStatus.NoOffer;
	/**
	 * Both toggle icons are built once so vUpdateUI can swap them as the service state changes
	 * without reloading resources.
	 */
	private Drawable backupNowButtonDrawable;
	private Drawable stopBackupNowButtonDrawable;

	/**
	 * Created during activity construction, so it handles messages on that thread's looper.
	 * Message 0 comes from the delayed thread in onCreate; it reads the stored bonus gift and
	 * shows its dialog, and does nothing when none is stored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				BonusGiftInfo oGiftInfo = oDataStorage.ReadBonusGiftInfo();
				if (oGiftInfo != null) {
					oUtility.ShowBonusGiftDialog(oGiftInfo);
				}
			}
		}
	};

	/**
	 * Helpers are created and the database opened before any read. With no stored user name the
	 * session is logged out and initContentView is never reached, so the view fields stay unset.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_new);
		// Initialize values
		mParentContext = StatusActivity.this.getParent();
		mContext = StatusActivity.this;
		oNotificationManager = new G9NotificationManager(mContext);
		oSharedPreferences = new G9SharedPreferences(mContext);
		oDataStorage = new DataStorage(mContext);
		oUtility = new G9Utility(mContext);
		oG9Log = new G9Log();

		// Starts this class's log session before any oG9Log.Log call in the methods below.
		oG9Log.PrepareLogSession(StatusActivity.class);
		// Opens the database connection that ReadSpecialOfferItem, ReadBonusGiftInfo,
		// readCheckedApps and lReadUploadedFilesCount read through later.
		oDataStorage.vOpenDBConnection();
		isActivated = oSharedPreferences.GetBooleanPreferences(
				"isAppsBackupAcivated", false);
		isTablet = getResources().getBoolean(R.bool.IsTablet);
		isLanguageRightToLeft = GSUtilities.isArabicOrHebrewLanguage();
		// Saved so onResume can tell that the device was rotated while this screen was away.
		currentOrientation = getResources().getConfiguration().orientation;
		// An empty or missing user name is treated as "no signed-in account".
		if (GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(
				G9Constant.USER_NAME, ""))) {
			vLogoutUserSession(false);
		} else {
			// Local helper on the application context, shadowing the field, used only to register
			// alarms and services with argument false.
			G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
			oUtility.RegisterAlarmsAndServices(false);
			// Defaults to true, so the wizard appears on first launch; vShowFirstTimeWizard stores
			// false afterwards.
			if (oSharedPreferences.GetBooleanPreferences(
					G9Constant.SHOW_FIRST_TIME_WIZARD, true)) {
				vShowFirstTimeWizard();
			}

			// A valid special offer that has not been opened yet gets its timer reset to the
			// duration of the stored offer item.
			if (GSUtilities.IsSpecialOfferValid(mContext)
					&& !oSharedPreferences.GetBooleanPreferences(
							G9Constant.SPECIALOFFER_OPENED, false)) {
				SpecialOfferItem SpecialOffer = oDataStorage
						.ReadSpecialOfferItem();
				GSUtilities.ResetSpecialOfferTime(mContext,
						SpecialOffer.getDuration(), true);
			}

			// Views must be bound before vUpdateBackupRunningStatus, because vUpdateUI writes
			// straight into them.
			initContentView();
			vUpdateBackupRunningStatus();
			// After a sign-up with a bonus gift, a worker thread waits one second and then posts
			// message 0. The handler, not the worker, shows the dialog.
			if (oSharedPreferences.GetBooleanPreferences(
					G9Constant.BONUSGIFT_FROMSIGNUP, false)) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							java.lang.Thread.sleep(1000);
							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			}
		}

	}

	/**
	 * Binds every view, attaches this as click listener, and sets line modes and icons. On tablets
	 * it also enlarges the text and rearranges the weighted layout for the current orientation.
	 */
	private void initContentView() {

		txtStatus = (TextView) this.findViewById(R.id.txtStatus);
		txtPendingCount = (TextView) this.findViewById(R.id.txtPendingCount);
		txtBackedUpCount = (TextView) this.findViewById(R.id.txtBackedUpCount);
		txtLastBackup = (TextView) this.findViewById(R.id.txtLastBackup);
		txtUploadedFiles = (TextView) this.findViewById(R.id.txtUploadedFiles);
		txtFixed5 = (TextView) this.findViewById(R.id.txtFixed5);
		txtStatusFixed = (TextView) this.findViewById(R.id.txtStatusFixed);
		txtStorageFixed = (TextView) this.findViewById(R.id.txtStorageFixed);
		txtPendingFixed = (TextView) this.findViewById(R.id.txtPendingFixed);
		txtBackedupFixed = (TextView) this.findViewById(R.id.txtBackedupFixed);

		txtUsedSpace = (TextView) this.findViewById(R.id.txtUsedSpace);
		txtTotalStorage = (TextView) this.findViewById(R.id.txtTotalStorage);
		txtUsedSpaceContainer = (LinearLayout) this
				.findViewById(R.id.txtUsedSpaceContainer);
		txtTotalStorageContainer = (LinearLayout) this
				.findViewById(R.id.txtTotalStorageContainer);

		btnDetails = (Button) this.findViewById(R.id.btnDetails);
		btnUpgrade = (Button) this.findViewById(R.id.btnBuyMoreSpace);
		btnEarnFreeSpace = (Button) this.findViewById(R.id.btnEarnFreeSpace);

		btnBackupToggle = (Button) this.findViewById(R.id.btnBackupToggle);
		btnGallery = (Button) this.findViewById(R.id.btnGallery);
		llStatsLastBackup = (LinearLayout) this
				.findViewById(R.id.llStatsLastBackup);
		pbLoading = (ProgressBar) this.findViewById(R.id.pbLoading);

		ivSaleImage = (ImageView) this.findViewById(R.id.ivSaleImage);

		btnDetails.setOnClickListener(this);
		btnUpgrade.setOnClickListener(this);
		btnEarnFreeSpace.setOnClickListener(this);
		btnBackupToggle.setOnClickListener(this);
		btnGallery.setOnClickListener(this);
		llStatsLastBackup.setOnClickListener(this);

		// Turn simgleLine effect on for all TextViews but txtStatus
		txtStatus.setSingleLine(false);
		// txtStatus alone may wrap, to at most 3 lines, because it can hold a status message or a
		// file name. The other labels are forced onto one line.
		txtStatus.setMaxLines(3);
		txtPendingCount.setSingleLine(true);
		txtBackedUpCount.setSingleLine(true);
		txtLastBackup.setSingleLine(true);
		txtUploadedFiles.setSingleLine(true);
		txtStatusFixed.setSingleLine(true);
		txtStorageFixed.setSingleLine(true);
		txtPendingFixed.setSingleLine(true);
		txtBackedupFixed.setSingleLine(true);
		txtFixed5.setSingleLine(true);
		txtUsedSpace.setSingleLine(true);
		txtTotalStorage.setSingleLine(true);

		// The underline flag is OR-ed into the existing paint flags so other flags are kept.
		txtUploadedFiles.setPaintFlags(txtUploadedFiles.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		// Only registers a listener. The actual fitting runs after the views have been laid out
		// and have non-zero sizes.
		resizeStorageText();

		// Define Image Size for buttons
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		// Icon size by device: any tablet 60; phone at 160 dpi or less 25; exactly 240 dpi 30; any
		// other density, such as 213 or 320, 40.
		if (isTablet) {
			imageSize = 60;
		} else {

			if (metrics.densityDpi <= 160) {
				imageSize = 25;
			} else {
				if (metrics.densityDpi == 240) {
					imageSize = 30;
				} else
					imageSize = 40;
			}
		}

		// Drawable for the toggle in its "backup now" state. It is also reused by vUpdateUI when
		// the service stops.
		backupNowButtonDrawable = oUtility.getImageDrawable(
				R.raw.backup_now_button_icon, imageSize, imageSize);
		btnBackupToggle.setCompoundDrawablesWithIntrinsicBounds(null,
				backupNowButtonDrawable, null, null);

		stopBackupNowButtonDrawable = oUtility.getImageDrawable(
				R.raw.stop_backup_button_icon, imageSize, imageSize);

		Drawable upgradeButtonDrawable = oUtility.getImageDrawable(
				R.raw.upgrade_button_icon, imageSize, imageSize);
		btnUpgrade.setCompoundDrawablesWithIntrinsicBounds(null,
				upgradeButtonDrawable, null, null);

		Drawable earnSpaceButtonDrawable = oUtility.getImageDrawable(
				R.raw.earn_free_space_button_icon, imageSize, imageSize);
		btnEarnFreeSpace.setCompoundDrawablesWithIntrinsicBounds(null,
				earnSpaceButtonDrawable, null, null);

		Drawable cloudGalleryButtonDrawable = oUtility.getImageDrawable(
				R.raw.cloud_gallery_button_icon, imageSize, imageSize);
		btnGallery.setCompoundDrawablesWithIntrinsicBounds(null,
				cloudGalleryButtonDrawable, null, null);

		// The chart icon keeps its own size while the arrow is fixed at 17×17, placed left and
		// right of the details text.
		Drawable pieChart = oUtility
				.getImageDrawable(R.raw.chart_button_icon);
		Drawable rightArrow = oUtility.getImageDrawable(
				R.raw.more_info_arrow_right_gray, 17, 17);
		btnDetails.setCompoundDrawablesWithIntrinsicBounds(pieChart, null,
				rightArrow, null);

		// Set TextView's text size if the device is Tablet
		if (isTablet) {
			// setTextSize(float) takes scaled-pixel units, so these sizes still follow the user's
			// font scale.
			txtStorageFixed.setTextSize(30.0f);
			txtStatusFixed.setTextSize(24.0f);
			txtStatus.setTextSize(20.0f);
			btnDetails.setTextSize(20.0f);
			txtPendingFixed.setTextSize(20.0f);
			txtPendingCount.setTextSize(28.0f);
			txtBackedupFixed.setTextSize(20.0f);
			txtBackedUpCount.setTextSize(28.0f);
			txtFixed5.setTextSize(20.0f);
			txtLastBackup.setTextSize(24.0f);
			txtUploadedFiles.setTextSize(20.0f);

			// Tablet landscape: the outer container turns horizontal so status/storage and
			// statistics sit side by side. Each block gets width 1 plus a weight, so leftover
			// width is split by weight: 5 against 1.5 gives the status block about 77%.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				LinearLayout tmpLinearLayout;
				LinearLayout.LayoutParams params;
				View tmpView;

				LinearLayout llSub1AndStatsContainer = (LinearLayout) findViewById(R.id.llSub1AndStatsContainer);
				llSub1AndStatsContainer.setOrientation(LinearLayout.HORIZONTAL);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llStatusAndStorageContainer);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = LinearLayout.LayoutParams.FILL_PARENT;
				params.width = 1;
				params.weight = 5.0f;
				params.topMargin = 20;
				params.bottomMargin = 40;
				params.leftMargin = 20;
				params.rightMargin = 20;
				tmpLinearLayout.setLayoutParams(params);

				// The separator between the two halves becomes a 2-pixel vertical line filling the
				// height.
				tmpView = (View) findViewById(R.id.vSub1AndStatsSeperator);
				params = new LinearLayout.LayoutParams(
						tmpView.getLayoutParams());
				params.height = LinearLayout.LayoutParams.FILL_PARENT;
				params.width = 2;
				params.topMargin = 20;
				params.bottomMargin = 20;
				params.leftMargin = 5;
				params.rightMargin = 5;
				tmpView.setLayoutParams(params);

				// The statistics block stacks its rows vertically. Each row gets height 1 plus a
				// weight, so rows share the height in proportion.
				tmpLinearLayout = (LinearLayout) findViewById(R.id.llStatisticsBlock);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = LinearLayout.LayoutParams.FILL_PARENT;
				params.width = 1;
				params.weight = 1.5f;
				params.topMargin = 10;
				params.bottomMargin = 10;
				params.leftMargin = 10;
				params.rightMargin = 10;
				tmpLinearLayout.setLayoutParams(params);
				tmpLinearLayout.setOrientation(LinearLayout.VERTICAL);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llFirstTwoContainer);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 2f;
				tmpLinearLayout.setLayoutParams(params);
				tmpLinearLayout.setOrientation(LinearLayout.VERTICAL);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llStatsPending);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 1f;
				tmpLinearLayout.setLayoutParams(params);

				// With stacked rows, each vertical divider is hidden and its horizontal
				// counterpart shown.
				tmpView = (View) findViewById(R.id.vSeperator1Ver);
				tmpView.setVisibility(View.GONE);

				tmpView = (View) findViewById(R.id.vSeperator1Hor);
				tmpView.setVisibility(View.VISIBLE);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llStatsBackedUp);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 1f;
				tmpLinearLayout.setLayoutParams(params);

				tmpView = (View) findViewById(R.id.vSeperator2Ver);
				tmpView.setVisibility(View.GONE);

				tmpView = (View) findViewById(R.id.vSeperator2Hor);
				tmpView.setVisibility(View.VISIBLE);

				params = new LinearLayout.LayoutParams(
						llStatsLastBackup.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 1f;
				llStatsLastBackup.setLayoutParams(params);

				// Buttons turn into one horizontal row split into two equal halves, each half
				// holding two buttons.
				tmpLinearLayout = (LinearLayout) findViewById(R.id.llButtonsBlock);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 0.5f;
				tmpLinearLayout.setLayoutParams(params);
				tmpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llFirst2Buttons);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = LinearLayout.LayoutParams.FILL_PARENT;
				params.width = 1;
				params.weight = 1f;
				tmpLinearLayout.setLayoutParams(params);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llSecond2Buttons);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = LinearLayout.LayoutParams.FILL_PARENT;
				params.width = 1;
				params.weight = 1f;
				params.leftMargin = 0;
				tmpLinearLayout.setLayoutParams(params);

				RelativeLayout tmpRelativeLayout;
				// LinearLayout params are built for rlUpgrade, so its parent has to be a
				// LinearLayout for the weight to apply.
				tmpRelativeLayout = (RelativeLayout) findViewById(R.id.rlUpgrade);
				params = new LinearLayout.LayoutParams(
						tmpRelativeLayout.getLayoutParams());
				params.height = LinearLayout.LayoutParams.FILL_PARENT;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 1.0f;
				params.leftMargin = 0;
				params.rightMargin = 2;
				tmpRelativeLayout.setLayoutParams(params);

			} else {
				LinearLayout tmpLinearLayout;
				LinearLayout.LayoutParams params;
				tmpLinearLayout = (LinearLayout) findViewById(R.id.llStatusAndStorageContainer);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 4.0f;
				params.bottomMargin = 10;
				tmpLinearLayout.setLayoutParams(params);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llStatisticsBlock);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 2f;
				params.leftMargin = 10;
				params.rightMargin = 10;
				tmpLinearLayout.setLayoutParams(params);
				tmpLinearLayout.setOrientation(LinearLayout.VERTICAL);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llFirstTwoContainer);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 1.5f;
				tmpLinearLayout.setLayoutParams(params);
				tmpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

				View tmpView;
				tmpView = (View) findViewById(R.id.vSeperator2Ver);
				tmpView.setVisibility(View.GONE);

				tmpView = (View) findViewById(R.id.vSeperator2Hor);
				params = new LinearLayout.LayoutParams(
						tmpView.getLayoutParams());
				params.height = 2;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.topMargin = 5;
				params.bottomMargin = 5;
				params.leftMargin = 10;
				params.rightMargin = 10;
				tmpView.setLayoutParams(params);
				tmpView.setVisibility(View.VISIBLE);

				params = new LinearLayout.LayoutParams(
						llStatsLastBackup.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 1.5f;
				llStatsLastBackup.setLayoutParams(params);

				tmpLinearLayout = (LinearLayout) findViewById(R.id.llButtonsBlock);
				params = new LinearLayout.LayoutParams(
						tmpLinearLayout.getLayoutParams());
				params.height = 1;
				params.width = LinearLayout.LayoutParams.FILL_PARENT;
				params.weight = 0.8f;
				tmpLinearLayout.setLayoutParams(params);

			}
		}
	}

	/**
	 * Add an onGlobalLayoutListener to set it's size in Pixels after it's
	 * layout is finished
	 */

	public void resizeStorageText() {
		// Sets the pass budget before adding the listener. Each layout pass re-fits both storage
		// texts and decrements counter, and the listener removes itself once counter reaches zero.
		if (isTablet) {
			counter = 3;
		} else {
			counter = 1;
		}
		// The observer is stored in the public field. Removal below asks the container for its
		// current observer instead.
		storageTextContainerObserver = txtUsedSpaceContainer.getViewTreeObserver();
		storageTextContainerObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				SetStorageTextViewsSize();
				counter--;
				if (counter <= 0) {
					txtUsedSpaceContainer.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
			}

		});
	}

	/**
	 * 
	 * Change the text size using text and container size;
	 * 
	 * 
	 * @param textView
	 *            [TextView] text view to be reduced
	 * @param container
	 *            [Linear Layout] container that stores the text view
	 * 
	 * 
	 */
	private void SetFillTextView(TextView textView, LinearLayout container) {
		// Grows the text until it would overflow the container. The loop uses the glyph ascent
		// against 120% of the container height and the measured width against the container width,
		// then steps back one size.
		float textSize;
		int[] ret;
		int textHeight;
		int textWidth;

		textSize = 1;
		// Container dimensions are only meaningful after layout, which is why this runs from the
		// global layout listener.
		int txtContainerHeight = container.getHeight();
		int txtContainerWidth = container.getWidth();
		CharSequence originalText = textView.getText();

		// Measure the used space with a fixed sample text
		if (textView.getId() == R.id.txtUsedSpace) {
			// Used space is always measured with a fixed sample, so its font size does not change
			// as the number changes. The real text is restored at the end.
			textView.setText("33.33MB");
		}

		// Short texts, and the total-storage text in any case, get a space on each side, so the
		// fitted size leaves a small horizontal margin.
		if (textView.getText().length() <= 7
				|| textView.getId() == R.id.txtTotalStorage) {
			textView.setText(" " + textView.getText() + " ");
		}

		ret = getTextSize(textView, textSize);
		textHeight = ret[0];
		textWidth = ret[1];
		// Height limit is 1.2 × container height. For example, a 100-pixel container allows an
		// ascent of up to 120.
		double txtContainerMaxHeight = txtContainerHeight
				+ (txtContainerHeight * 0.2);
		// Sizes step 1 → 20 → 22 → 24 …, because max(size+2, 20) jumps straight to 20 on the first
		// pass. The loop stops at the first size that exceeds either limit, and that size minus 2
		// is then applied. If size 1 already fails, as with a zero-sized container, the applied
		// size is -1.
		while (textHeight < (int) txtContainerMaxHeight
				&& textWidth < txtContainerWidth) {

			textSize = (float) Math.max(textSize + 2, 20.0f);

			ret = getTextSize(textView, textSize);
			textHeight = ret[0];
			textWidth = ret[1];
		}

		// For pulling some pixels out of top and bottom even when the text is
		// smaller than the
		// container;
		textView.setTextSize(textSize - 2);

		// The text view is stretched to fill its container, and its top margin shifts the glyphs
		// vertically to hide the font's internal top padding.
		LinearLayout.LayoutParams tempTextViewParams = new LinearLayout.LayoutParams(
				textView.getLayoutParams());
		tempTextViewParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		tempTextViewParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		// if the text is smaller than the container
		if (textHeight < txtContainerHeight) {
			// Pull the top of text up
			tempTextViewParams.topMargin = -(int) (textHeight * ((textHeight / txtContainerMaxHeight) * 0.2))
					+ ((txtContainerHeight - textHeight) / 2);
		} else {
			// Pull out some pixels out of top and buttom
			tempTextViewParams.topMargin = -(int) (textHeight * 0.2);
		}

		// Margin example with container height 100, limit 120 and last ascent 90: -(int)(90 × 0.75
		// × 0.2) = -13, plus (100-90)/2 = 5, gives -8. When the ascent reaches 100 or more, the
		// margin is -(ascent × 0.2); for example 125 gives -25.
		textView.setLayoutParams(tempTextViewParams);
		// Only the measuring text is undone. The font size and layout params set here stay on the
		// view.
		textView.setText(originalText);
	}

	/**
	 * 
	 * Set both Text view's text in Used Space and Total Storage block
	 */
	public void SetStorageTextViewsSize() {
		// Both storage texts are fitted independently, each against its own container.
		oG9Log.Log("StatusActivity ::SetStorageTextViewsSize::Changing Text Size");
		SetFillTextView(txtUsedSpace, txtUsedSpaceContainer);
		SetFillTextView(txtTotalStorage, txtTotalStorageContainer);
	}

	/**
	 * Applies the size to the view as a side effect and measures with width capped at the screen
	 * width. It returns {|ascent|, measured width}, so the height excludes descent.
	 */
	private int[] getTextSize(TextView textView, float textSize) {
		textView.setTextSize(textSize);
		DisplayMetrics metrics;
		metrics = mContext.getResources().getDisplayMetrics();
		final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				metrics.widthPixels, View.MeasureSpec.AT_MOST);
		final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		textView.measure(widthMeasureSpec, heightMeasureSpec);

		Paint paint;
		Paint.FontMetricsInt fontMetrics;

		paint = textView.getPaint();
		fontMetrics = paint.getFontMetricsInt();
		int[] ret = { Math.abs(fontMetrics.ascent), textView.getMeasuredWidth() };
		return ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On tablets the parent is cast to DashboardActivity, so this screen must be hosted there
		// on those devices.
		boolean isTablet = this.getResources().getBoolean(R.bool.IsTablet);

		if (hasFocus == true && isTablet) {
			DashboardActivity parent = (DashboardActivity) this.getParent();
			// When the dashboard menu fragment exists, the dashboard title is stored as the
			// highlighted tab and the sliding menu is reloaded to show it.
			MenuListFrag oMenuListFrag = (MenuListFrag) parent.FM
					.findFragmentByTag("Dashboard_Frg_Id");

			if (oMenuListFrag != null) {
				oSharedPreferences.SetIntPreferences(
						G9Constant.HighlightedTabTitleIdKey,
						R.string.sliding_menu_dashboard);
				oMenuListFrag.reloadSlidingMenu();
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Refreshed before HandleOnResume so vHandleTrialUser and onClick see the current gift
		// state.
		BonusStatus = oUtility.GetBonusGiftStatus();
		// A changed orientation reruns onCreate(null), which reloads the layout and records the
		// new orientation before the resume work.
		if (currentOrientation != this.getResources().getConfiguration().orientation) {
			onCreate(null);
			HandleOnResume();

		} else {
			currentOrientation = this.getResources().getConfiguration().orientation;
			HandleOnResume();
		}

	}

	/**
	 * Initialze Values that should be changed on resume
	 * 
	 * 
	 */
	private void HandleOnResume() {
		// Until FIND_MY_ANDROID_DONE is true, every resume launches FindMyAndroid with the
		// dashboard flag set.
		if (!oSharedPreferences.GetBooleanPreferences(G9Constant.FIND_MY_ANDROID_DONE, false)) {
			Intent oIntent = new Intent(mContext, FindMyAndroid.class);
			oIntent.putExtra(G9Constant.FindMyAndroidFromDashKey, true);
			startActivity(oIntent);
		}
	
		// Same no-account check as onCreate. Logged-out users skip all refresh work.
		if (GSUtilities.isNullOrEmpty(oSharedPreferences.GetStringPreferences(
				G9Constant.USER_NAME, ""))) {
			vLogoutUserSession(false);
		} else {
			// getTextSize() is in pixels. Text of 20 pixels or less is taken as not yet fitted, so
			// a new resize pass is scheduled.
			if (txtUsedSpace.getTextSize() <= 20) {
				resizeStorageText();
			}
			isLanguageRightToLeft = GSUtilities.isArabicOrHebrewLanguage();
			// Registered without export, so only broadcasts from this app reach the receiver. It
			// is paired with the unregister in onStop through isReceiverRegistered.
			ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter(
					"com.obrono.gcloudbackup.UpdateUI"), ContextCompat.RECEIVER_NOT_EXPORTED);
			isReceiverRegistered = true;
			// Refresh order: status text, quota prompt, account-dependent buttons, storage figures
			// from preferences, then the root-key check against the parent activity.
			vUpdateStatus();
			vQuotaExceeded();
			vHandleTrialUser();
			vUpdateStorage(GSUtilities.sGetUsedSpace(oSharedPreferences),
					GSUtilities.sGetTotalStorage(oSharedPreferences));
			vCheckRootKey(mParentContext, "com.obrono.gcloudbackuprootkey");

		}
	}

	/**
	 * Broadcast to handle service informations
	 * 
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every UpdateUI broadcast is rendered by the same method that handles locally built
			// Intents.
			vUpdateUI(intent);
		}
	};

	/**
	 * Update Used Space and Total Storage
	 * 
	 */

	private void vUpdateStorage(String sUsedSpace, String sTotalStorage) {

		// check Unlimited
		boolean ischanged = false;
		// Spaces are stripped before the check, so "0 Byte" becomes "0byte" in lower case and
		// shows the unlimited label. Any other total, such as "5 GB", is formatted as "5GB".
		String sTotalStorageTrimmed = sTotalStorage.replace(" ", "");
		String sStorageText;
		if (sTotalStorageTrimmed.toLowerCase().equals("0byte") || sTotalStorageTrimmed.toLowerCase().equals("0 byte")) {
			sStorageText = getString(R.string.status_StorageTotUsedOf_Unlimited);
		}
		else {
			sStorageText = getString(R.string.status_StorageTotUsedOf,
					sTotalStorageTrimmed);
		}
		// Only a change in the length of the total text triggers re-fitting. Used space is always
		// fitted against the "33.33MB" sample, so its changes never need it.
		if (txtTotalStorage.getText().length() != sStorageText.length()) {
			ischanged = true;
		}
		txtTotalStorage.setText(sStorageText);
		txtUsedSpace.setText(sUsedSpace);
		if (ischanged) {
			resizeStorageText();
		}

	}

	private void vLogoutUserSession(boolean isNotLastDevice) {
		// Delegates to the utility. The flag is passed through unchanged.
		oUtility.vLogoutUserSession(isNotLastDevice);
	}

	public void vUpdateBackupRunningStatus() {
		// Maps the service state to toggle codes: "1" if TimelineService is running, otherwise
		// "0".
		if (GSUtilities.bIsServiceRunning(this, G9Constant.TIMELINE_SERVICE)) {
			vUpdateUI("1");
		} else {
			vUpdateUI("0");
		}
	}

	/**
	 * Update Status UI
	 * 
	 * 
	 */
	private void vUpdateUI(Intent intent) {

		// Reads Status, PendingFile, UploadedFile, Storage, TotalStorage, ServiceStart and
		// CurrentFile. Any exception, for example a missing ServiceStart, is logged and leaves the
		// partial reset in place.
		try {

			String sServiceStart;
			String sCurrentFile;
			long dwLastRunBackupTime;
			long lNewUploadedFilesCount;

			txtStatus.setText(intent.getStringExtra("Status"));
			txtPendingCount.setText(intent.getStringExtra("PendingFile"));
			txtBackedUpCount.setText(intent.getStringExtra("UploadedFile"));
			vUpdateStorage(intent.getStringExtra("Storage"),
					intent.getStringExtra("TotalStorage"));
			// Resets to the "backing up now" look: multi-line label, last-backup text and
			// uploaded-files link hidden, underline and link colour removed. The branches below
			// restore what applies.
			txtFixed5.setText(R.string.status_activity_backingupnow);
			txtFixed5.setSingleLine(false);
			txtStatusFixed.setText(R.string.status_activity_status_fixed);
			txtUploadedFiles.setVisibility(View.GONE);
			txtLastBackup.setPaintFlags((txtLastBackup.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG));
			txtLastBackup.setTextColor(getResources().getColor(
					R.color.textview_color_primary));
			txtLastBackup.setVisibility(View.GONE);
			sServiceStart = intent.getStringExtra("ServiceStart");

			// "ForcedSignout" logs out and reuses Status as the flag. Boolean.valueOf gives true
			// only for "true" in any case.
			if (sServiceStart.equals("ForcedSignout")) {
				vLogoutUserSession(Boolean.valueOf(intent.getStringExtra("Status")));
			} else {
				// Codes "0" and "1" enable the toggle. "0" shows backup-now with no spinner; "1"
				// shows stop with the spinner.
				if (sServiceStart.equals("0") || sServiceStart.equals("1")) {
					btnBackupToggle.setEnabled(true);
					btnBackupToggle
							.setTextColor(Color.WHITE);
					if (sServiceStart.equals("0")) {
						btnBackupToggle
								.setText(R.string.status_activity_backupnow_fixed);
						btnBackupToggle.setCompoundDrawablesWithIntrinsicBounds(
								null, backupNowButtonDrawable, null, null);
						pbLoading.setVisibility(View.GONE);
					} else if (sServiceStart.equals("1")) {
						btnBackupToggle
								.setText(R.string.status_activity_stopbackup_fixed);
						btnBackupToggle.setCompoundDrawablesWithIntrinsicBounds(
								null, stopBackupNowButtonDrawable, null, null);
						pbLoading.setVisibility(View.VISIBLE);
					}
				} else {
					// Any other code disables the toggle. "2" shows the backup-now label, "3" the
					// stop label, both without spinner. "4" shows the spinner and keeps the
					// current label, and the icon is unchanged in all of them.
					btnBackupToggle.setEnabled(false);
					if (sServiceStart.equals("2")) {
						btnBackupToggle
								.setText(R.string.status_activity_backupnow_fixed);
						pbLoading.setVisibility(View.GONE);
					} else if (sServiceStart.equals("3")) {
						btnBackupToggle
								.setText(R.string.status_activity_stopbackup_fixed);
						pbLoading.setVisibility(View.GONE);
					} else if (sServiceStart.equals("4")) {
						pbLoading.setVisibility(View.VISIBLE);
					}
				}
				sCurrentFile = intent.getStringExtra("CurrentFile");
				// A non-empty current file means an upload is in progress: the file name replaces
				// the status text. Otherwise the last-backup row is shown.
				if (!GSUtilities.isNullOrEmpty(sCurrentFile)) {
					txtStatus.setText(sCurrentFile);
					txtStatusFixed
							.setText(R.string.status_activity_backingup);
				} else {
					txtFixed5
					.setText(getString(R.string.status_activity_lastbackup_fixed));
					txtFixed5.setSingleLine(true);
					txtLastBackup.setVisibility(View.VISIBLE);
					txtLastBackup.setText(GSUtilities
							.sGetLastBackup(StatusActivity.this));

					// With no stored run start time, the current time is used as the lower bound
					// for counting newly uploaded files.
					dwLastRunBackupTime = oSharedPreferences.GetLongPreferences(
							G9Constant.BACKUP_RUN_START_TIME1,new Date().getTime());
					lNewUploadedFilesCount = oDataStorage
							.lReadUploadedFilesCount(dwLastRunBackupTime);

					// The uploaded-files hint is hidden when no backup exists or nothing was
					// uploaded since the run start.
					if (txtLastBackup.getText().equals(getString(R.string.NoBackup))
							|| lNewUploadedFilesCount == 0){
						txtUploadedFiles.setVisibility(View.GONE);
					}else{
						DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
						// Phones at 240 dpi or less mark the last-backup text itself as a link.
						// Other devices show the separate txtUploadedFiles label instead.
						if (metrics.densityDpi <= 240 && !isTablet) {
							txtLastBackup.setPaintFlags((txtLastBackup.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG));
							txtLastBackup.setTextColor(getResources().getColor(R.color.textview_color_link));
						} else{
							txtUploadedFiles.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			log.info("StatusActivity vUpdateUI : NumberFormatException : "
					+ oUtility.getErrorMessage(getClass(), e));
		} catch (Exception e) {
			log.info("StatusActivity vUpdateUI : "
					+ oUtility.getErrorMessage(getClass(), e));
		}
	}

	/**
	 * Builds the same Intent that broadcasts carry, filled from shared preferences, so one
	 * renderer handles both sources.
	 */
	private void vUpdateUI(String serviceStatus) {
		String sTextStatus;
		String sUsedSpace;
		String sTotalStorage;
		String sPendingFiles;
		String sBackedUpFile;
		String sCurrentFile;

		sTextStatus = oSharedPreferences
				.GetStringPreferences(G9Constant.UPLOAD_STATUS, "");
		sUsedSpace = GSUtilities.sGetUsedSpace(oSharedPreferences);
		sTotalStorage = GSUtilities.sGetTotalStorage(oSharedPreferences);
		sPendingFiles = oSharedPreferences.GetStringPreferences(
				G9Constant.PENDING_FILE, "0");
		// A stored TOTAL_UPLOADED of "0" falls back to UPLOADED_FILE. For example, TOTAL "0" with
		// UPLOADED "12" gives "12", while TOTAL "40" gives "40".
		if (oSharedPreferences.GetStringPreferences(
				G9Constant.TOTAL_UPLOADED, "0").equals("0")) {
			sBackedUpFile = oSharedPreferences.GetStringPreferences(
					G9Constant.UPLOADED_FILE, "0");
		} else {
			sBackedUpFile = oSharedPreferences.GetStringPreferences(
					G9Constant.TOTAL_UPLOADED, "0");
		}

		sCurrentFile = oSharedPreferences.GetStringPreferences(
				G9Constant.CURRENT_FILE_UPLOADED, "");
		Intent intent = new Intent();
		intent.putExtra("Status", sTextStatus);
		intent.putExtra("Storage", sUsedSpace);
		intent.putExtra("TotalStorage", sTotalStorage);
		intent.putExtra("PendingFile", sPendingFiles);
		intent.putExtra("UploadedFile", sBackedUpFile);
		intent.putExtra("ServiceStart", serviceStatus);
		intent.putExtra("CurrentFile", sCurrentFile);
		vUpdateUI(intent);
	}

	/**
	 * 
	 * Shows First Time Wrazard
	 * 
	 * 
	 */
	private void vShowFirstTimeWizard() {

		// Inflate the Custom Dialog Layout
		View FirstTimeWizardView = getLayoutInflater().inflate(
				R.layout.dialog_firsttimewizard, null);
		// Add Drawable Image
		TextView tvFirstTimeTimeSchedule = (TextView) FirstTimeWizardView
				.findViewById(R.id.tvFirstTimeTimeSchedule);
		// Each wizard line gets its icon on the left at intrinsic size.
		tvFirstTimeTimeSchedule.setCompoundDrawablesWithIntrinsicBounds(
				oUtility.getImageDrawable(R.raw.congrats_time), null, null,
				null);

		TextView tvFirstTimeWIFI = (TextView) FirstTimeWizardView
				.findViewById(R.id.tvFirstTimeWIFI);
		tvFirstTimeWIFI.setCompoundDrawablesWithIntrinsicBounds(
				oUtility.getImageDrawable(R.raw.congrats_wifi), null, null,
				null);

		TextView tvFirstTimeBattery = (TextView) FirstTimeWizardView
				.findViewById(R.id.tvFirstTimeBattery);
		tvFirstTimeBattery.setCompoundDrawablesWithIntrinsicBounds(
				oUtility.getImageDrawable(R.raw.congrats_battery), null, null,
				null);

		// Create Spannable String
		TextView tvFirstTimeTip = (TextView) FirstTimeWizardView
				.findViewById(R.id.tvFirstTimeTip);

		// Write the Backup Time in Status Screen.
		java.util.Date BackupDate = new java.util.Date(
				oSharedPreferences.GetLongPreferences(
						G9Constant.BACKUP_TIME,
						new Date().getTime()));
		// 12-hour format with zero-padded minutes from BACKUP_TIME, or the current time if unset.
		// 13:05 becomes "1:05 PM", 0:07 becomes "12:07 AM", 9:30 becomes "9:30 AM", and 12:00
		// falls to the hours==12 case as "12:00 PM".
		String BackupTime = "";
		int hours = BackupDate.getHours();
		String minutes = (BackupDate.getMinutes() < 10 ? "0" : "")
				+ BackupDate.getMinutes();
		if (hours > 12) {

			hours = hours - 12;
			BackupTime = String.valueOf(hours) + ":"
					+ minutes + " PM";
		} else if (hours < 12) {
			BackupTime = String.valueOf(hours == 0 ? 12 : hours) + ":"
					+ minutes + " AM";
		}
		if (hours == 24) {

			hours = hours - 12;
			BackupTime = String.valueOf(hours) + ":"
					+ minutes + " AM";
		}
		if (hours == 12) {
			BackupTime = String.valueOf(hours) + ":"
					+ minutes + " PM";
		}
		// The bold span starts one character before the template's first '%' and runs to the end
		// of the formatted text. The template therefore needs a '%' that is not its first
		// character.
		SpannableString time = new SpannableString(String.format(this
				.getResources()
				.getString(R.string.FirstTimeWizard_ScheduleTime), BackupTime));
		time.setSpan(
				new StyleSpan(android.graphics.Typeface.BOLD),
				this.getResources()
						.getString(R.string.FirstTimeWizard_ScheduleTime)
						.indexOf("%") - 1, time.length(), 0);

		tvFirstTimeTimeSchedule.setText(time);
		// Create the Dialog and Add Custom View as the it's layout
		final CustomDialog dialog = new CustomDialog(mParentContext);
		// The dialog is owned by the parent activity and shown at once. The tip text set
		// afterwards still appears because the view is already its content.
		dialog.setTitle(R.string.FirstTimeWizard_Title);
		dialog.setContentView(FirstTimeWizardView);
		dialog.setPositiveButton(R.string.general_OK, null);
		dialog.show();

		// Make hyperlink
		SpannableString Spanabletext = new SpannableString(this.getResources()
				.getString(R.string.FirstTimeWizard_Text3)
				+ this.getResources().getString(
						R.string.FirstTimeWizard_Text4));
		// The tip is Text3 followed by Text4, with only the Text4 tail clickable. It dismisses the
		// dialog and opens SettingsActivity; for example, lengths 30 and 8 give span 30–38.
		ClickableSpan clickableSpan = new ClickableSpan() {
			public void onClick(View textView) {
				dialog.dismiss();
				Intent oIntent = new Intent(StatusActivity.this,
						SettingsActivity.class);
				StatusActivity.this.startActivity(oIntent);
			}
		};
		int EndIndex = Spanabletext.length();
		int StartIndex = EndIndex
				- this.getResources().getString(
						R.string.FirstTimeWizard_Text4).length();
		Spanabletext.setSpan(clickableSpan, StartIndex, EndIndex,
				Spanabletext.SPAN_EXCLUSIVE_EXCLUSIVE);
		Spanabletext.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.textview_color_link)), StartIndex, EndIndex,
				Spanabletext.SPAN_EXCLUSIVE_EXCLUSIVE);
		// If Text3 contains ':', the part of Text3 before the first colon is also link-coloured.
		if (this.getResources().getString(R.string.FirstTimeWizard_Text3)
				.indexOf(":") != -1) {
			Spanabletext.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.textview_color_link)),
					0,
					this.getResources().getString(
							R.string.FirstTimeWizard_Text3).indexOf(":"), 0);
		}
		tvFirstTimeTip.setText(Spanabletext);
		// LinkMovementMethod is what lets the ClickableSpan receive taps.
		tvFirstTimeTip.setMovementMethod(LinkMovementMethod.getInstance());
		// Stored false so the wizard is shown only until this point is reached once.
		oSharedPreferences.SetBooleanPreferences(
				G9Constant.SHOW_FIRST_TIME_WIZARD, false);
	}

	/**
	 * Update the upgrade and earn free space buttons for the user's account
	 */

	private void vHandleTrialUser() {
		try {

			oG9Log.Log("StatusActivity ::vHandleTrialUser::IS_TRIAL = "
					+ oSharedPreferences.GetBooleanPreferences(
							G9Constant.IS_TRIAL, true));
			oG9Log.Log("StatusActivity ::vHandleTrialUser::IS_EXPIRED = "
					+ oSharedPreferences.GetBooleanPreferences(
							G9Constant.IS_EXPIRED, true));
			// Unlimited accounts that are not expired get an account-info button and an
			// invite-friends label. The same condition in onClick makes that button open account
			// settings instead of the purchase screen.
			if (oUtility.IsUnlimitedUser() && !oSharedPreferences.GetBooleanPreferences(G9Constant.IS_EXPIRED, false)) {
				//Account Info
				btnUpgrade.setText(getResources().getString(
						R.string.status_activity_accountinfo));
				Drawable accountInfoButtonDrawable = oUtility
						.getImageDrawable(R.raw.account_info_button_icon,
								imageSize, imageSize);
				btnUpgrade.setCompoundDrawablesWithIntrinsicBounds(null,
						accountInfoButtonDrawable, null, null);

				//Earn Free Space
				btnEarnFreeSpace.setText(getResources().getString(
						R.string.status_activity_invitefriends));
			} else {
				//Upgrade now
				btnUpgrade.setText(getResources().getString(
						R.string.status_activity_upgradenow_fixed));
				Drawable accountInfoButtonDrawable = oUtility
						.getImageDrawable(R.raw.upgrade_button_icon, imageSize,
								imageSize);
				btnUpgrade.setCompoundDrawablesWithIntrinsicBounds(null,
						accountInfoButtonDrawable, null, null);

				// The sale badge shows only for non-unlimited or expired accounts while a special
				// offer is valid.
				if (GSUtilities.IsSpecialOfferValid(mContext)) {
					ivSaleImage.setVisibility(View.VISIBLE);
				} else {
					ivSaleImage.setVisibility(View.GONE);
				}

			}

			// Any bonus gift state other than NoOffer overrides the earn button. NotClaimed shows
			// the claim label, and every other state the send-gift label.
			if (BonusStatus != Enumeration.BonusGiftStatus.NoOffer) {
				if (BonusStatus == Enumeration.BonusGiftStatus.NotClaimed) {
					Drawable earnSpaceNotClaimedDrawable = oUtility.getImageDrawable(R.raw.send_invitation_button_icon, imageSize, imageSize);
					btnEarnFreeSpace.setCompoundDrawablesWithIntrinsicBounds(null, earnSpaceNotClaimedDrawable , null, null);
					btnEarnFreeSpace.setText(getResources().getString(R.string.BonusGift_ClaimGift));
				} else{
					Drawable earnSpaceClaimedDrawable = oUtility.getImageDrawable(R.raw.claim_gift_button_icon, imageSize, imageSize);
					btnEarnFreeSpace.setCompoundDrawablesWithIntrinsicBounds(null, earnSpaceClaimedDrawable , null, null);

					btnEarnFreeSpace.setText(getResources().getString(R.string.BonusGift_SendGift));
				}
			}
		} catch (NumberFormatException e) {
			log.info("StatusActivity : vHandleTrialUser : NumberFormatException : "
					+ oUtility.getErrorMessage(getClass(), e));

		} catch (Exception e) {
			log.info("StatusActivity : vHandleTrialUser : "
					+ oUtility.getErrorMessage(getClass(), e));
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches by view id. The upgrade and earn buttons repeat the account and gift checks
		// used to label them, so each action matches its label.
		switch (v.getId()) {
		case R.id.btnBuyMoreSpace:
			if (oUtility.IsUnlimitedUser() && !oSharedPreferences.GetBooleanPreferences(G9Constant.IS_EXPIRED, false)) {
				vAccountInfo();
			} else {
				vBuyMoreSpace();
			}
			break;
		case R.id.btnEarnFreeSpace:
			// NotClaimed first clears the bonus gift notification, then opens the claim screen.
			switch (BonusStatus) {
			case NoOffer:
				vEarnSpace();
				break;
			case NotClaimed:
				oNotificationManager
						.clearNotification(G9Constant.BonusGiftNotificationId);
				vClaimBonusGift();
				break;
			case Claimed:
				vSendBonusGift();
				break;
			default:
				break;
			}
			break;
		case R.id.btnBackupToggle:
			vManageBackUpStatus();
			break;
		case R.id.btnGallery:
			vCloudGallery();
			break;
		case R.id.llStatsLastBackup:
			vShowUploadedFiles();
			break;
		case R.id.btnDetails:
			vShowStorageDetails();
			break;

		default:
			break;

		}
	}

	@SuppressWarnings("deprecation")
	private void vQuotaExceeded() {
		// Only trial accounts (IS_TRIAL defaults to true) are checked. QUOTA_WILL_EXCEEDED 1 means
		// running out of space and 2 means full, and each has its own "already shown" flag.
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.IS_TRIAL, true)) {
			final int nQuotaStatus;
			nQuotaStatus = oSharedPreferences.GetIntPreferences(
					G9Constant.QUOTA_WILL_EXCEEDED, 0);

			switch (nQuotaStatus) {
			case 1: // QUOTA_WILL_EXCEEDED_MESSAGE
				if (!oSharedPreferences.GetBooleanPreferences(
						G9Constant.QUOTA_EXCEEDED_MESSAGE, false)) {
					vShowQuotaExceededMessageBox(
							getString(R.string.notification_RunningOutOfSpace),
							getString(R.string.status_QuotaWillExceededMessage),
							false);
				}
				break;
			case 2: // SPACE_FULL_MESSAGE
				if (!oSharedPreferences.GetBooleanPreferences(
						G9Constant.SPACE_FULL_MESSAGE, false)) {
					vShowQuotaExceededMessageBox(
							getString(R.string.notification_SpaceIsFull),
							getString(R.string.status_QuotaWillExceededMessage),
							true);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Non-cancelable prompt. Either button sets the flag for its case, so the prompt is not
	 * repeated on later resumes; Upgrade also opens BuyMoreSpaceActivity.
	 */
	private void vShowQuotaExceededMessageBox(String sTitle,
			String sDescription, final boolean bSpaceIsFull) {

		CustomDialog dialog = new CustomDialog(mParentContext);
		dialog.setTitle(sTitle);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setCancelable(false);
		dialog.setMessage(sDescription);
		dialog.setPositiveButton(R.string.general_UpgradeNow,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bSpaceIsFull) {
							if (!oSharedPreferences.GetBooleanPreferences(
									G9Constant.SPACE_FULL_MESSAGE, false)) {
								oSharedPreferences.SetBooleanPreferences(
										G9Constant.SPACE_FULL_MESSAGE, true);
							}
						} else {
							if (!oSharedPreferences.GetBooleanPreferences(
									G9Constant.QUOTA_EXCEEDED_MESSAGE, false)) {
								oSharedPreferences.SetBooleanPreferences(
										G9Constant.QUOTA_EXCEEDED_MESSAGE, true);
							}
						}
						Intent oIntent = new Intent(mContext,
								BuyMoreSpaceActivity.class);
						StatusActivity.this.startActivity(oIntent);
					}
				});
		dialog.setNegativeButton(R.string.general_NoThanks,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (bSpaceIsFull) {
							oSharedPreferences.SetBooleanPreferences(
									G9Constant.SPACE_FULL_MESSAGE, true);
						} else {
							oSharedPreferences.SetBooleanPreferences(
									G9Constant.QUOTA_EXCEEDED_MESSAGE, true);
						}
					}
				});
		dialog.show();

	}

	/**
	 * Show Refund reason Dialog
	 * 
	 * 
	 */
	private Boolean ShowRefundDialog() {
		// Returns true once the refund dialog is shown. On an exception it logs the first stack
		// frame and the exception and returns false.
		try {
			// Display Refund Dialog Message
			Boolean result = null;
			CustomDialog dialog = new CustomDialog(mParentContext);
			dialog.setTitle(R.string.Upgrade_FailedTitle);
			dialog.setMessage(R.string.Account_Refunded);
			dialog.setPositiveButton(R.string.general_OK, null);
			dialog.show();
			result = true;
			return result;
		} catch (Exception e) {
			Boolean result = null;
			StackTraceElement[] ele = e.getStackTrace();
			oG9Log.Log("StatusActivity::ShowRefundDialog:: Exception error:"
					+ ele[0].toString());
			oG9Log.Log("StatusActivity::ShowRefundDialog:: Exception error:"
					+ e);
			result = false;
			return result;
		}
	}

	/**
	 * bValidateUserSelection
	 * 
	 * @return boolean
	 */
	private boolean bValidateUserSelection() {
		// Fails only when no data category is selected and either apps backup is not activated, or
		// none of the checked app keys exists as a path under RootAppData. An empty checked-apps
		// map also fails; on failure USER_STOP is cleared.
		boolean bIsRequiredFolderSelected = true;
		Enumeration.FolderQueryType[] arrEnumFolderType = vPrepareScanType();
		if (arrEnumFolderType.length == 0) {
			if (!isActivated) {
				bIsRequiredFolderSelected = false;
				oSharedPreferences.SetBooleanPreferences(G9Constant.USER_STOP,
						false);
			}else{
				HashMap<String, String> hmCheck = oDataStorage.readCheckedApps();
				Object[] keys = hmCheck.keySet().toArray();
				boolean isFileExist = false;
				for (Object key : keys) {
					String sRootAppData = G9Constant.RootAppData;
					File packagePath = new File(sRootAppData + key);
					if(packagePath.exists()){
						isFileExist = true;
						break;
					}
				}
				if(!isFileExist){
					bIsRequiredFolderSelected = false;
					oSharedPreferences.SetBooleanPreferences(G9Constant.USER_STOP,
							false);
				}
			}
		}
		return bIsRequiredFolderSelected;
	}

	/**
	 * vPrepareScanType
	 */
	private Enumeration.FolderQueryType[] vPrepareScanType() {
		// Collects the enabled backup categories in a fixed order, each preference defaulting to
		// false. toArray with the empty array returns a new array sized to the list.
		Enumeration.FolderQueryType[] arrEnumFolderType = new Enumeration.FolderQueryType[0];
		ArrayList<Enumeration.FolderQueryType> alEnumFolderType = new ArrayList<Enumeration.FolderQueryType>();

		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_CONTACT, false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.Contacts);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_CALLLOG, false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.CallLog);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_SMS, false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.SMS);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_PHOTO,false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.Photos);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_CALENDARS, false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.Calendars);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_MUSIC,false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.Music);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_VIDEO,false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.Video);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_DOCUMENTS, false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.Documents);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_BOOKMARK, false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.BookMark);
		}
		if (oSharedPreferences.GetBooleanPreferences(G9Constant.BACKUP_SETTINGS, false)) {
			alEnumFolderType.add(Enumeration.FolderQueryType.Settings);
		}
		arrEnumFolderType = alEnumFolderType.toArray(arrEnumFolderType);
		return arrEnumFolderType;
	}

	/**
	 * vUpdateStatus
	 */
	private void vUpdateStatus() {
		// Only when the service is idle and the account is not expired: the status is set to the
		// next scheduled run, or "schedule disabled", with service code "0".
		if (!GSUtilities.bIsServiceRunning(this, G9Constant.TIMELINE_SERVICE)
				&& !oSharedPreferences.GetBooleanPreferences(G9Constant.IS_EXPIRED, false)) {
			boolean bIsScheduleEnabled = GSUtilities.bIsScheduleEnabled(this);
			if (bIsScheduleEnabled) {
				String sNextScheduledRun = getString(R.string.status_NextBackupRun)
						+ GSUtilities.sGetScheduleRunningTime(this);
				GSUtilities.vFillIntentData(StatusActivity.this,
						sNextScheduledRun, "", "0");
			} else {
				GSUtilities.vFillIntentData(StatusActivity.this,
						getString(R.string.setting_ScheduleDisabled), "", "0");
			}
		}
	}

	/*
	 * Show User Activited the Apps Backup
	 * 
	 * 
	 */
	private void vCheckRootKey(Activity mContext, String RootKeyPkgName) {
		// Compares the cached flag with the stored preference. A true→false change shows the
		// missing-key dialog and false→true the activated dialog. With no change, the key is
		// checked again, and a valid key on a non-activated install turns activation on.
		boolean isActivatedTemp = isActivated;
		isActivated = oSharedPreferences.GetBooleanPreferences(
				"isAppsBackupAcivated", false);
		if (isActivatedTemp && !isActivated) {
			oUtility.showDialog(
					Enumeration.CheckRootKey.MissingKey, mContext);
		} else if (!isActivatedTemp && isActivated) {
			oUtility.showDialog(
					Enumeration.CheckRootKey.Acivated, mContext);
		} else {
			if (isActivated) {
				Enumeration.CheckRootKey status = oUtility.checkRootKey(mContext,
						RootKeyPkgName);
			} else {
				Enumeration.CheckRootKey status = oUtility.checkRootKey(mContext,
						RootKeyPkgName);
				if (status == Enumeration.CheckRootKey.ValidKey) {
					oSharedPreferences.SetBooleanPreferences(
							"isAppsBackupAcivated", true);
					oUtility.showDialog(
							Enumeration.CheckRootKey.Acivated, mContext);
					oUtility.vUpdateUserRootedFlag(mContext, oSharedPreferences, true);
				}
			}
		}
	}

	/**
	 * vShowStorageDetails
	 */
	private void vShowStorageDetails() {
		// Tablets get the large chart activity, phones the standard one.
		if (isTablet) {
			Intent i = new Intent(mContext, ChartActivityLarge.class);
			this.startActivity(i);
		} else {
			Intent intent = new Intent(mContext, ChartActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * vBuyMoreSpace
	 */
	public void vBuyMoreSpace() {
		Intent oIntent = new Intent(mContext, BuyMoreSpaceActivity.class);
		this.startActivity(oIntent);
	}


	/**
	 * vAccountInfo
	 */
	public void vAccountInfo() {
		Intent oIntent = new Intent(mContext, AccountSettingActivity.class);
		this.startActivity(oIntent);
	}

	/**
	 * vEarnSpace
	 */
	public void vEarnSpace() {
		Intent oIntent = new Intent(mContext, EarnMoreSpaceActivity.class);
		this.startActivity(oIntent);
	}

	public void vClaimBonusGift() {
		Intent oIntent = new Intent(mContext, BonusGiftActivity.class);
		this.startActivity(oIntent);
	}

	public void vSendBonusGift() {
		Intent oIntent = new Intent(mContext, SendBonusGiftActivity.class);
		this.startActivity(oIntent);
	}

	/**
	 * vShowUploadedFiles return void; Shows the uploaded files list during
	 * backup in a list activity.
	 */
	private void vShowUploadedFiles() {
		// Counts uploads since the stored run start, or since now if unset. The list opens only
		// when that count is non-zero and the scanner is not running.
		long lNewUploadedFilesCount = oDataStorage.lReadUploadedFilesCount(
				oSharedPreferences.GetLongPreferences(
						G9Constant.BACKUP_RUN_START_TIME1, new Date().getTime()));

		if (lNewUploadedFilesCount == 0 || TimelineService.bScannerIsRunning) {
			return;
		}
		
		Intent oIntent = new Intent(mContext, UploadedFilesActivity.class);
		this.startActivity(oIntent);
	}

	public void vCloudGallery() {
		Intent oIntent = new Intent(mContext, CloudGalleryActivity.class);
		this.startActivity(oIntent);
	}

	
	/**
	 * Implement ManageBackup Status on Status Screen
	 * 
	 * 
	 */
	private void vManageBackUpStatus() {
		// Three paths: stop a running TimelineService, stop an instant photo upload when the
		// service is idle, or start a backup after validating the selection.
		oG9Log.Log("StatusActivity:: vManageBackUpStatus ::Start");
		if (GSUtilities.bIsServiceRunning(mContext,
				G9Constant.TIMELINE_SERVICE)) {
			oG9Log.Log("StatusActivity:: vManageBackUpStatus ::TIMELINE_SERVICE is running = true");
			// Stop state is written to preferences before the service is stopped: not running,
			// user-stopped, next-run status text and no current file.
			oSharedPreferences.SetBooleanPreferences(SharedPrefUtil.BACKUP_RUNNING,
					false);
			oSharedPreferences.SetBooleanPreferences(G9Constant.USER_STOP, true);
			oSharedPreferences.SetStringPreferences(
					G9Constant.UPLOAD_STATUS,
					getString(R.string.status_NextBackupRun)
							+ GSUtilities.sGetScheduleRunningTime(this));
			oSharedPreferences
					.SetStringPreferences(G9Constant.CURRENT_FILE_UPLOADED, "");
			oNotificationManager.clearNotification();
			Intent oIntent = new Intent(mContext, TimelineService.class);
			stopService(oIntent);
			// A running instant upload thread is also killed. Its InterruptedException is only
			// printed.
			if (PhotosObserver.bIsInstantebackupRunning) {
				try {
					PhotosObserver.vKillUploadThread(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			vUpdateUI("0");
		} else {
			// With no service running, an active instant upload is stopped with the same
			// preference writes, minus stopService.
			if (PhotosObserver.bIsInstantebackupRunning) {
				try {
					PhotosObserver.vKillUploadThread(true);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				oSharedPreferences.SetBooleanPreferences(
						SharedPrefUtil.BACKUP_RUNNING, false);
				oSharedPreferences.SetBooleanPreferences(G9Constant.USER_STOP, true);
				oSharedPreferences.SetStringPreferences(
						G9Constant.UPLOAD_STATUS,
						getString(R.string.status_NextBackupRun)
								+ GSUtilities.sGetScheduleRunningTime(this));
				oSharedPreferences.SetStringPreferences(
						G9Constant.CURRENT_FILE_UPLOADED, "");
				oNotificationManager.clearNotification();
			
				vUpdateUI("0");
			} else {
				oG9Log.Log("StatusActivity:: vManageBackUpStatus ::TIMELINE_SERVICE is running = false");
				// An invalid selection only shows the select-folder message with code "0" and
				// starts nothing.
				if (!bValidateUserSelection()) {
					GSUtilities.vFillIntentData(StatusActivity.this,
							getString(R.string.status_SelectBackupFolder), "",
							"0");
				} else {
					oSharedPreferences.SetBooleanPreferences(G9Constant.USER_STOP, false);
					// Code "4" disables the toggle and shows the spinner. After 3 seconds off the
					// UI thread, USER_START_BACKUP is set and TimelineService is started.
					GSUtilities.vFillIntentData(StatusActivity.this,
							getString(R.string.status_ScanningFile), "", "4");
					Thread waitScanning = new Thread(new Runnable() {
						public void run() {
							SystemClock.sleep(3000);
							oSharedPreferences.SetBooleanPreferences(G9Constant.USER_START_BACKUP,
									true);
				
							Intent oIntent = new Intent(mContext, TimelineService.class);
							StatusActivity.this.startService(oIntent);
						}
					});
					waitScanning.start();
				}
			}	
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates. Orientation changes are detected through currentOrientation in onResume.
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onStop() {
		// The flag guards unregisterReceiver, which throws IllegalArgumentException for a receiver
		// that is not registered.
		if (isReceiverRegistered) {
			super.unregisterReceiver(broadcastReceiver);
			isReceiverRegistered = false;
		}
		super.onStop();
	}

    @Override
    public void onBackPressed() {
        // Inside the dashboard, back is handled by the parent container instead of finishing this
        // child screen.
        if(mParentContext instanceof DashboardActivity){
            mParentContext.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
