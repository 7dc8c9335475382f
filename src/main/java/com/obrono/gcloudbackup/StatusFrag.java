/*
 * Dashboard status screen: shows whether a backup is running, how many files are backed up, when
 * the last backup ran and a storage pie graph, with buttons to start or stop backup, open storage,
 * bonus or settings screens and refresh the graph. Backup state comes either from the
 * "com.obrono.gcloudbackup.UpdateUI" broadcast or is rebuilt from shared preferences, and both
 * paths end in vUpdateUI(Intent). Worker threads hand results back through the handler with
 * message 0 (bonus gift) or 1 (graph refresh finished). The order is onAttach (host and helpers),
 * onCreateView (views), onActivityCreated (login and first-run checks), then onResume, which
 * registers the receiver; onStop or doOnStop unregisters it.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dd.CircularProgressButton;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomDialog;
import com.obrono.GService.TimelineService;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.FolderQueryType;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MediaObserver;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.gaTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class StatusFrag extends BaseFragment implements OnClickListener {
	private final Logger	log				= Logger.getLogger("StatusFrag");

	/**
	 * Host activity, set in onAttach; every preference, storage and utility call in this class
	 * goes through it, so it is null before attach.
	 */
	private DashboardContainerActivity	mContext;
	private LinearLayout	llUpgrade, llEarnFreeSpace, llBackupToggle, llSettingsOrGallery;
	private TextView		txtBackedUpCount, txtLastBackup, txtBackedupFixed, txtFixed5;
	private TextView		tvBackupBtn, tvEarnBtn, tvStoreBtn, tvSettingsBtn;
	private CircularProgressButton	btnStatusRefresh;
	private PieGraph		pieGraph;
	private View			vParentView;
	/**
	 * Read again on every resume; decides what a tap on the earn-space button opens. Until the
	 * first resume it stays NoOffer.
	 */
	private Enumeration.BonusGiftStatus	BonusStatus		= Enumeration.BonusGiftStatus.NoOffer;
	private ImageView		ImgBackupRunning;
	private ImageView		ImgBackupState;
	private UserManager		oUserManager;
	private G9Log			oG9Log;
	/**
	 * Set to true the first time FindMyAndroid is launched from resume and never reset here, so
	 * one fragment instance launches it at most once even if the "FindMyAndroidDone" preference
	 * stays false.
	 */
	private Boolean 		FindMyAndroidLock		= false;

	/**
	 * Rotation for the running indicator. While animate is true no rotation has been started; it
	 * turns false when one starts and back to true when the view stops or backup stops.
	 */
	private Animation 		anim 					= null;
	private boolean			animate					= true;

	private gaTracker 			tracker			= null;
	/**
	 * Analytics category passed with every button press logged in onClick.
	 */
	private String 				Category 		= "";

	/**
	 * Kept between draws so a refresh can pass the previous slices to updatePieSlices instead of
	 * building new ones.
	 */
	ArrayList<PieSlice>	PiesSlices;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the fragment can only be hosted by DashboardContainerActivity; any other
		// host throws ClassCastException here.
		this.mContext = (DashboardContainerActivity) activity;

		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(this.getClass());

		oUserManager = new UserManager(mContext);
		// Loaded once per attach with the application context and reused for every start of the
		// running indicator.
		anim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.infinite_rotation);

		tracker = new gaTracker(mContext);
		Category = getString(R.string.DashboardCategory);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the returned view itself.
		vParentView = inflater.inflate(R.layout.status_new, container, false);
		// Must run after inflation because it looks up every view inside vParentView.
		initContentView();
		return vParentView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		handleOnCreate();
	}

	private void handleOnCreate() {
		// The database is opened before ReadSpecialOffer and the bonus gift lookup in the handler
		// read from it.
		mContext.oDataStorage.vOpenDBConnection();
		// A user who is not logged in is logged out, and none of the first-run, offer or bonus
		// steps run.
		if (!mContext.oUtility.isLoggedInUser(false)) {
			mContext.oUtility.vLogoutUserSession(false);
		} else {
			// Defaults to true, and vShowFirstTimeWizard writes false, so the wizard appears only
			// on the first dashboard visit.
			if (mContext.oSharedPreferences.GetBooleanPreferences("ShowFirstTimeWizard", true))
				vShowFirstTimeWizard();

			boolean isSpecialOfferValid = GSUtilities.IsSpecialOfferValid(mContext);
			// When an offer is valid but has not been opened yet, its timer restarts with the
			// stored duration.
			if (isSpecialOfferValid && !((DashboardContainerActivity) mContext).oSharedPreferences.GetBooleanPreferences("SpecialOffer_Opened", false)) {
				SpecialOffer SpecialOffer = mContext.oDataStorage.ReadSpecialOffer();
				GSUtilities.ResetSpecialOfferTime(mContext,SpecialOffer.getDuration(),true);
			}

			vUpdateBackupRunningStatus();

			// For sign-up bonuses a worker waits one second and then posts message 0; the handler
			// reads the gift info and shows the dialog on the main thread.
			if (mContext.oSharedPreferences.GetBooleanPreferences("BonusGiftFromSignUp", false)) {
				Thread GetBonusInfoThread = new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1000);
							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}});
				GetBonusInfoThread.start();
			}
		}
	}

	private void initContentView() {
		pieGraph = (PieGraph) vParentView.findViewById(R.id.piegraph);

		llUpgrade 			= (LinearLayout) vParentView.findViewById(R.id.llBuyMoreSpace);
		llEarnFreeSpace 	= (LinearLayout) vParentView.findViewById(R.id.llEarnFreeSpace);
		llBackupToggle 		= (LinearLayout) vParentView.findViewById(R.id.llBackupToggle);
		llSettingsOrGallery = (LinearLayout) vParentView.findViewById(R.id.llSettingsOrGallery);
		btnStatusRefresh 	= (CircularProgressButton) vParentView.findViewById(R.id.btnStatusRefresh);
		ImgBackupRunning 	= (ImageView) vParentView.findViewById(R.id.ImgBackupRunning);
		ImgBackupState 		= (ImageView) vParentView.findViewById(R.id.ImgBackupState);
		tvBackupBtn 		= (TextView) vParentView.findViewById(R.id.tvBackupBtn);
		tvEarnBtn 			= (TextView) vParentView.findViewById(R.id.tvEarnBtn);
		tvStoreBtn 			= (TextView) vParentView.findViewById(R.id.tvStoreBtn);
		tvSettingsBtn 		= (TextView) vParentView.findViewById(R.id.tvSettingsBtn);
		txtBackedUpCount 	= (TextView) vParentView.findViewById(R.id.txtBackedUpCount);
		txtLastBackup 		= (TextView) vParentView.findViewById(R.id.txtLastBackup);
		txtBackedupFixed 	= (TextView) vParentView.findViewById(R.id.txtBackedupFixed);
		txtFixed5 			= (TextView) vParentView.findViewById(R.id.txtFixed5);

		txtBackedUpCount.setSingleLine(true);
		txtLastBackup.setSingleLine(true);

		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

		// At or below medium density (160 dpi) texts get 12 sp, above that and at or below high
		// density (240 dpi) 14 sp; denser screens keep the layout's sizes.
		if (displayMetrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
		    // Adjust StatusFrag's bottom buttons' text size based on screen density
			tvBackupBtn.setTextSize(12);
			tvEarnBtn.setTextSize(12);
			tvStoreBtn.setTextSize(12);
			tvSettingsBtn.setTextSize(12);
			txtBackedupFixed.setTextSize(12);
			txtFixed5.setTextSize(12);
		} else if (displayMetrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
			tvBackupBtn.setTextSize(14);
			tvEarnBtn.setTextSize(14);
			tvStoreBtn.setTextSize(14);
			tvSettingsBtn.setTextSize(14);
			txtBackedupFixed.setTextSize(14);
			txtFixed5.setTextSize(14);
		}

		// All five controls share onClick, which switches on the view id.
		llUpgrade.setOnClickListener(this);
		llEarnFreeSpace.setOnClickListener(this);
		llBackupToggle.setOnClickListener(this);
		llSettingsOrGallery.setOnClickListener(this);
		btnStatusRefresh.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so a gift claimed or sent in another activity changes the
		// button's action.
		BonusStatus = mContext.oUtility.GetBonusGiftStatus();
		handleOnResume();
	}

	private void handleOnResume() {
		// Resume work happens only when the container reports index 1 as its current fragment;
		// otherwise nothing here changes.
		if (mContext.isCurrentFragment(1)) {
			startTrack(getString(R.string.Analytics_StatusFrag));
			vUpdateBackupRunningStatus();

			if (!mContext.oUtility.isLoggedInUser(false))
				mContext.oUtility.vLogoutUserSession(false);
			else {
				// Launches FindMyAndroid until its preference is set; the lock keeps repeated
				// resumes from stacking that activity.
				if (!mContext.oSharedPreferences.GetBooleanPreferences("FindMyAndroidDone", false) && !FindMyAndroidLock) {
					FindMyAndroidLock = true;
					Intent oIntent = new Intent(mContext, FindMyAndroid.class);
					oIntent.putExtra("FindMyAndroidFromDash", true);
					startActivity(oIntent);
				}
				// Register broadcast receiver to receive update from backup service
				try {
					// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; any
					// registration exception is ignored.
					ContextCompat.registerReceiver(mContext, broadcastReceiver, new IntentFilter("com.obrono.gcloudbackup.UpdateUI"), ContextCompat.RECEIVER_NOT_EXPORTED);
				}catch(Exception e){}

				// Order matters: status text first, then the trial log, then the refresh button is
				// re-enabled and the graph is rebuilt from scratch.
				vUpdateStatus();
				vHandleTrialUser();

				stopRefresh();

				vUpdatePieGraph(false);
			}
		}
	}

	/**
	 * With refresh false the graph is reset and redrawn at once from getPieSlices. With refresh
	 * true a worker waits 500 ms, re-authenticates ignoring CustomExceptions, and posts message 1,
	 * so the redraw happens on the main thread.
	 */
	private void vUpdatePieGraph(final boolean refresh) {
		if (pieGraph != null && !refresh) pieGraph.ResetGraph();
		if (!refresh) {
			drawGraph(refresh);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() { SystemClock.sleep(500);
					try {oUserManager.authenticateUser(true);} catch (CustomExceptions e) {}
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	private void drawGraph(boolean refresh) {
		if (!refresh) {
			PiesSlices = mContext.oUtility.getPieSlices();
		} else {
			PiesSlices = mContext.oUtility.updatePieSlices(PiesSlices);
		}

		String sTotalStorage = GSUtilities.sGetTotalStorage(mContext.oSharedPreferences);
		// A total of "0byte" or "0 byte", in any letter case, selects the unlimited-plan text; any
		// other total is passed as the argument of status_StorageTotUsedOf.
		if (!sTotalStorage.toLowerCase().equals("0byte") && !sTotalStorage.toLowerCase().equals("0 byte"))
			sTotalStorage = getString(R.string.status_StorageTotUsedOf, sTotalStorage);
		else
			sTotalStorage = getString(R.string.status_StorageTotUsedOf_Unlimited);

		pieGraph.setStorageTextColor(this.getResources().getColor(R.color.Piegraph_Text));
		// UserUsedSpace is stored as a numeric string with "0" as default; a non-numeric value
		// makes parseDouble throw NumberFormatException.
		pieGraph.setStorageText(GSUtilities.sFormatSize(Double.parseDouble(mContext.oSharedPreferences.GetStringPreferences("UserUsedSpace","0")), false));
		pieGraph.setPLanCapacityText(sTotalStorage);
		// initSlices is used on a full draw and updateSlices on a refresh, matching how PiesSlices
		// was produced above.
		if (!refresh) {
			pieGraph.initSlices(PiesSlices);
		} else {
			pieGraph.updateSlices(PiesSlices);
		}
	}

	// This method is used to update UI Status when backup is doing
	public void vUpdateBackupRunningStatus() {
		// The service is looked up by class name; running maps to code "1" and stopped to "0",
		// passed through the same path a broadcast takes.
		boolean bServiceRunning = GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService"); 

		if (bServiceRunning)
			vUpdateUI("1");
		else
			vUpdateUI("0");
	}

	/**
	 * Runs on the main thread and hands the intent straight to vUpdateUI, so broadcasts and local
	 * updates share one path.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {vUpdateUI(intent);}
	};

	// This method is used to update UI Status when backup is in running / stop mode
	private void vUpdateUI(Intent oIntent) {
		try {
			// A missing ServiceStart extra makes the equals call below throw; the generic catch
			// logs it, but the count set on the next line has already been applied.
			String	sServiceStart	= oIntent.getStringExtra("ServiceStart");
			txtBackedUpCount.setText(oIntent.getStringExtra("UploadedFile"));

			// On "ForcedSignout" the Status extra is parsed as an integer error code for logout; a
			// non-numeric value lands in the NumberFormatException catch.
			if (sServiceStart.equals("ForcedSignout")) {
				int		nErrorCode		= Integer.parseInt(oIntent.getStringExtra("Status"));
				mContext.oUtility.vLogoutUserSession(nErrorCode);
			} else if (sServiceStart.equals("0") || sServiceStart.equals("1") || sServiceStart.equals("7")) {

				if (sServiceStart.equals("0")) {
					// Last backup time uses LastBackupComplete, falls back to LastBackup, and
					// finally to 0.
					txtLastBackup.setText(GSUtilities.sGetLastBackup(mContext.getApplicationContext(), mContext.oSharedPreferences.GetLongPreferences("LastBackupComplete", mContext.oSharedPreferences.GetLongPreferences("LastBackup", 0L))));
					ImgBackupState.setImageDrawable(getResources().getDrawable(R.drawable.dashboard_play_circle_icon));
					tvBackupBtn.setText(R.string.nowStart);

					ImgBackupRunning.setVisibility(View.GONE);
					// Reset so the next running update starts the rotation again.
					animate = true;
					ImgBackupRunning.clearAnimation();
				} else if (sServiceStart.equals("1") || sServiceStart.equals("7")) {

					txtLastBackup.setText(R.string.nowRunning);
					ImgBackupState.setImageDrawable(getResources().getDrawable(R.drawable.dashboard_stop));
					tvBackupBtn.setText(R.string.nowStop);
					ImgBackupRunning.setVisibility(View.VISIBLE);
					// Prevents each running broadcast from restarting the rotation from its first
					// frame.
					if(animate) {
						animate = false;
						ImgBackupRunning.startAnimation(anim);
					}
				}
			}
		} catch (NumberFormatException e) {
			log.info("StatusFrag vUpdateUI : NumberFormatException : " + mContext.oUtility.getErrorMessage(this.getClass(), e));
		} catch (Exception e) {
			log.info("StatusFrag vUpdateUI : " + mContext.oUtility.getErrorMessage(this.getClass(), e));
		}
	}

	// This method is used to update UI Status when backup is in running / stop mode
	private void vUpdateUI(String sServiceStart) {
		// Builds from preferences the same extras the broadcast carries; vUpdateUI(Intent) reads
		// only ServiceStart, UploadedFile and, for ForcedSignout, Status.
		String	sTextStatus		= mContext.oSharedPreferences.GetStringPreferences("Status", ""); 
		String	sUsedSpace		= GSUtilities.sGetUsedSpace(mContext.oSharedPreferences);
		String 	sTotalStorage 	= GSUtilities.sGetTotalStorage(mContext.oSharedPreferences);
		String	sPendingFiles	= mContext.oSharedPreferences.GetStringPreferences("PendingFile", "0");
		String	sBackedUpFile;
		// TotalUploaded wins unless it is "0". Example: TotalUploaded "0" and UploadedFile "12"
		// show 12; TotalUploaded "30" shows 30 whatever UploadedFile holds.
		if (mContext.oSharedPreferences.GetStringPreferences("TotalUploaded","0").equals("0")) {
			sBackedUpFile = mContext.oSharedPreferences.GetStringPreferences("UploadedFile", "0");
		} else {
			sBackedUpFile = mContext.oSharedPreferences.GetStringPreferences("TotalUploaded", "0");
		}
		String 	sCurrentFile	= mContext.oSharedPreferences.GetStringPreferences("CurrentFile", "");

		Intent	intent = new Intent();
		intent.putExtra("Status", sTextStatus);
		intent.putExtra("Storage", sUsedSpace);
		intent.putExtra("TotalStorage", sTotalStorage);
		intent.putExtra("PendingFile", sPendingFiles);
		intent.putExtra("UploadedFile", sBackedUpFile);
		intent.putExtra("ServiceStart", sServiceStart);
		intent.putExtra("CurrentFile",sCurrentFile);
		vUpdateUI(intent);
	}
	
	/**
	 * Builds the first-run dialog, makes the trailing tip text a link to settings, and records
	 * that the wizard was shown.
	 */
	private void vShowFirstTimeWizard() {
		View dialogView = mContext.getLayoutInflater().inflate(R.layout.dialog_firsttimewizard, null);
		TextView tvFirstTimeBattery = (TextView) dialogView.findViewById(R.id.tvFirstTimeBattery);
		tvFirstTimeBattery.setCompoundDrawablesWithIntrinsicBounds(mContext.oUtility.getImageDrawable(R.raw.congrats_battery), null, null, null);
		TextView tvFirstTimeWIFI = (TextView) dialogView.findViewById(R.id.tvFirstTimeWIFI);
		tvFirstTimeWIFI.setCompoundDrawablesWithIntrinsicBounds(mContext.oUtility.getImageDrawable(R.raw.congrats_wifi), null, null, null);
		TextView tvFirstTimeTip = (TextView) dialogView.findViewById(R.id.tvFirstTimeTip);

		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setTitle(R.string.FirstTimeWizard_Title);
		dialog.setContentView(dialogView);
		dialog.show();

		Button btnFirstDialogOk = (Button) dialogView.findViewById(R.id.btnFirstDialogOk);
		btnFirstDialogOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {dialog.dismiss();}
		});

		// The link covers only the Text4 part. Example: if Text3 has 20 characters and Text4 has
		// 8, the text has 28, so the span runs from 20 to 28.
		SpannableString Spanabletext = new SpannableString(getResources().getString(R.string.FirstTimeWizard_Text3) + getResources().getString(R.string.FirstTimeWizard_Text4));
		ClickableSpan clickableSpan = new ClickableSpan() {
		    @Override
		    public void onClick(View textView) {
		        dialog.dismiss();
		        startActivity(new Intent(mContext, SettingsActivity.class));
		    }
		};

		int EndIndex = Spanabletext.length();
		int StartIndex = EndIndex - getResources().getString(R.string.FirstTimeWizard_Text4).length();
		Spanabletext.setSpan(clickableSpan, StartIndex, EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Spanabletext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_color_link)), StartIndex, EndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// When Text3 contains a colon, the part before it is drawn in the link color too, without
		// being clickable.
		if (getResources().getString(R.string.FirstTimeWizard_Text3).indexOf(":") != -1)
			Spanabletext.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_color_link)), 0, getResources().getString(R.string.FirstTimeWizard_Text3).indexOf(":"), 0);
		
		tvFirstTimeTip.setText(Spanabletext);
		// Without LinkMovementMethod taps on the ClickableSpan would not reach it.
		tvFirstTimeTip.setMovementMethod(LinkMovementMethod.getInstance());

		// Written right after showing, so the wizard does not return even if the dialog is closed
		// some other way.
		mContext.oSharedPreferences.SetBooleanPreferences("ShowFirstTimeWizard", false);
	}

	// This method logs the trial and expiry state of the user
	private void vHandleTrialUser() {
		try {
			oG9Log.Log("StatusActivity ::vHandleTrialUser::IS_TRIAL = " + ((DashboardContainerActivity) mContext).oSharedPreferences.GetBooleanPreferences("isTrail", true));
			oG9Log.Log("StatusActivity ::vHandleTrialUser::IS_EXPIRED = " + ((DashboardContainerActivity) mContext).oSharedPreferences.GetBooleanPreferences("isExpired", false));
		} catch (NumberFormatException e) {
			log.info("StatusFrag : vHandleTrialUser : NumberFormatException : " + ((DashboardContainerActivity) mContext).oUtility.getErrorMessage(this.getClass(), e));
		} catch (Exception e) {
			log.info("StatusFrag : vHandleTrialUser : " + ((DashboardContainerActivity) mContext).oUtility.getErrorMessage(this.getClass(), e));
		}
	}
	
	@Override
	public void onClick(View v) {
		String btnName = "";
		// An unknown id leaves btnName empty, and the tracker is still called with it.
		switch (v.getId()) {
			case R.id.llBuyMoreSpace:
				vBuyMoreSpace();
				btnName = getString(R.string.Dashboard_Store);
				break;
			case R.id.llEarnFreeSpace:
				// NoOffer opens earn-space, NotClaimed clears the bonus notification before
				// opening the claim screen, Claimed opens the send-gift screen.
				switch (BonusStatus) {
					case NoOffer: vEarnSpace(); break;
					case NotClaimed:
						mContext.oNotificationManager.clearNotification(G9Constant.BonusGiftNotificationId);
						vClaimBonusGift(); break;
					case Claimed: vSendBonusGift(); break;

					default: break;
				}
				btnName = getString(R.string.Dashboard_EarnfreeSpace);
				break;
			case R.id.llBackupToggle:
				vManageBackUpStatus();
				btnName = getString(R.string.Dashboard_StartBackup);
				break;
			case R.id.llSettingsOrGallery:
				vShowSettings();
				btnName = getString(R.string.Dashboard_Settings);
				break;
			case R.id.btnStatusRefresh:
				// The button is disabled first and stays so until message 1 arrives and
				// stopRefresh runs.
				startRefresh();
				vUpdatePieGraph(true);
				btnName = getString(R.string.Dashboard_Refresh);
				break;

			default: break;
		}
		tracker.ButtonPressed(Category, btnName);
	}

	// This method is used to show user messages once quota has been reached
	private void vShowQuotaExceededMessageBox(String sTitle, String sDescription, final boolean bSpaceIsFull) {
		// Shows a cancelable info dialog; "Upgrade now" navigates the same way as vBuyMoreSpace,
		// and "No thanks" only closes it.
		CustomDialog dialog = new CustomDialog(mContext);

		dialog.setTitle(sTitle);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setCancelable(true);
		dialog.setMessage(sDescription);
		dialog.setPositiveButton(R.string.general_UpgradeNow, new OnClickListener() {
			@Override
			public void onClick(View view) {
				AddStorageFrag.FORCE_UPDATE = true;
				mContext.showFragment(3, 0, false);
			}
		});

		dialog.setNegativeButton(R.string.general_NoThanks, new OnClickListener() {
			@Override
			public void onClick(View view) {}
		});
		dialog.show();
	}

	/**
	 * Returns true once the dialog is shown and false if building or showing it throws; the first
	 * stack frame and the exception are logged.
	 */
	private Boolean ShowRefundDialog(){
		try {
			CustomDialog dialog = new CustomDialog(mContext);
			dialog.setTitle(R.string.Upgrade_FailedTitle);
			dialog.setMessage(R.string.Account_Refunded);
			dialog.setPositiveButton(R.string.general_OK, null);
			dialog.show();

			return true;
		}
		catch(Exception e){
			StackTraceElement[] ele = e.getStackTrace();
			oG9Log.Log("StatusFrag::ShowRefundDialog:: Exception error:" + ele[0].toString());
			oG9Log.Log("StatusFrag::ShowRefundDialog:: Exception error:" +e);
		}

		return false;
	}

	// This method is used to validate user before starting backup.
	// Check if any category is enabled for backup.
	private boolean bValidateUserSelection() {
		// Returns false only when no backup category is enabled and, for an activated user, no
		// checked app has a folder under /data/data; in that case UserStop is also reset to false.
		boolean bIsSelect = true;

		Enumeration.FolderQueryType[] arrEnumFolderType = vPrepareScanType();
		if (arrEnumFolderType.length == 0) {
			boolean bIsInstalled = false;
			// Extra check for Activated Application
			if (mContext.bIsActivated) {
				HashMap<String, String> htActivatedApps = mContext.oDataStorage.readCheckedApps();
				Object[] arrKeys = htActivatedApps.keySet().toArray();
				for (Object sKey : arrKeys) {
					// An app counts as installed when its package folder under /data/data exists.
					File file = new File("/data/data/" + sKey);
					if (file.exists()) {
						bIsInstalled = true;
						break;
					}
				}
			}

			if (!bIsInstalled) {
				mContext.oSharedPreferences.SetBooleanPreferences("UserStop", false);
				bIsSelect = false;
			}
		}

		return bIsSelect;
	}

	// This method is used to prepare the list of categories selected for backup.
	private FolderQueryType[] vPrepareScanType() {
		// The empty array gives toArray its element type. Categories are added in a fixed order,
		// so two enabled flags always give a two-element array in that order.
		FolderQueryType[] arrEnumFolderType = {};
		ArrayList<FolderQueryType> alEnumFolderType = new ArrayList<FolderQueryType>();				

		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_AddressBook", false))
			alEnumFolderType.add(FolderQueryType.Contacts);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_CallLog", false))
			alEnumFolderType.add(FolderQueryType.CallLog);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_SMS", false))
			alEnumFolderType.add(FolderQueryType.SMS);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_Photo", false))
			alEnumFolderType.add(FolderQueryType.Photos);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_Calendars", false))
			alEnumFolderType.add(FolderQueryType.Calendars);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_Music", false))
			alEnumFolderType.add(FolderQueryType.Music);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_Movie", false))
			alEnumFolderType.add(FolderQueryType.Video);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_Documents", false))
			alEnumFolderType.add(FolderQueryType.Documents);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_Bookmark", false))
			alEnumFolderType.add(FolderQueryType.BookMark);
		if (mContext.oSharedPreferences.GetBooleanPreferences("backup_Settings", false))
			alEnumFolderType.add(FolderQueryType.Settings);

		arrEnumFolderType = alEnumFolderType.toArray(arrEnumFolderType);

		return arrEnumFolderType;
	}

	// This method is used to update UI Status before backup
	private void vUpdateStatus() {
		// Not expired with instant upload on: shows running only while CurrentFile is non-empty.
		// Not expired otherwise: the utility sets the final status unless the scanner is running
		// or the status is the reviving text. Expired: running shown only while CurrentFile is
		// non-empty.
		if (!((DashboardContainerActivity) mContext).oSharedPreferences.GetBooleanPreferences("isExpired", false)) {

			if(((DashboardContainerActivity)mContext).oSharedPreferences.GetBooleanPreferences(G9Constant.ENABLE_INSTANT_UPLOAD, false)) {
				String sCurrentFile	= ((DashboardContainerActivity) mContext).oSharedPreferences.GetStringPreferences("CurrentFile", "");
				if(!GSUtilities.isNullOrEmpty(sCurrentFile)) {
					vUpdateUI("1");					
				}
			} else {
				// The empty branch deliberately leaves the status untouched while a scan runs or
				// the status is the reviving text.
				if (TimelineService.isScannerIsRunning(mContext) ||
						((DashboardContainerActivity) mContext).oSharedPreferences.GetStringPreferences("Status", "").equals(mContext.getString(R.string.nowReviving)))
					;
				else
					((DashboardContainerActivity) mContext).oUtility.handleDahsboardStatusfinally(mContext);
			}
		} else {
			String sCurrentFile = ((DashboardContainerActivity) mContext).oSharedPreferences.GetStringPreferences("CurrentFile", "");
			if(!GSUtilities.isNullOrEmpty(sCurrentFile)) {
				vUpdateUI("1");
			}
		}
	}

	public void vBuyMoreSpace() {
		// Sets the storage fragment's static flag before switching, so the flag is in place when
		// that fragment is shown.
		AddStorageFrag.FORCE_UPDATE = true;
		mContext.showFragment(3, 0, false);
	}

	public void vAccountInfo() {
		Intent oIntent = new Intent(mContext, AccountSettingActivity.class);
		startActivity(oIntent);
	}

	public void vEarnSpace() {
		AddStorageFrag.FORCE_UPDATE = true;
		mContext.showFragment(3, 1, false);
	}

	public void vClaimBonusGift() {
		Intent oIntent = new Intent(mContext, BonusGiftActivity.class);
		startActivity(oIntent);
	}

	public void vSendBonusGift() {
		Intent oIntent = new Intent(mContext, SendBonusGiftActivity.class);
		startActivity(oIntent);
	}

	public void vShowSettings() {
		Intent intent = new Intent(mContext, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * Three cases: the timeline service runs, so stop it; only instant backup runs, so kill its
	 * upload thread; nothing runs, so validate the selection and start the service.
	 */
	private void vManageBackUpStatus() {
		oG9Log.Log("StatusFrag:: vManageBackUpStatus ::Start");
		if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
			oG9Log.Log("StatusFrag:: vManageBackUpStatus ::TIMELINE_SERVICE is running = true");
			// Marks the backup as stopped by the user, sets the status to the next scheduled run,
			// and clears the current file and notification before stopping the service.
			mContext.oSharedPreferences.SetBooleanPreferences("backup_Running", false);
			mContext.oSharedPreferences.SetBooleanPreferences("UserStop", true);
			mContext.oSharedPreferences.SetStringPreferences("Status", (getString(R.string.status_NextBackupRun) + GSUtilities.sGetScheduleRunningTime(mContext.getApplicationContext())));
			mContext.oSharedPreferences.SetStringPreferences("CurrentFile","");
			mContext.oNotificationManager.clearNotification();
			mContext.oUtility.stopTimelineService();
			if(MediaObserver.bIsInstantebackupRunning) {
				try {
					MediaObserver.vKillUploadThread(true);
				} catch (InterruptedException e) {e.printStackTrace();}
			}
			// The view switches to stopped right away instead of waiting for a broadcast.
			vUpdateUI("0");
		} else {
			// If instant backup is running
			if(MediaObserver.bIsInstantebackupRunning) {
				try {
					MediaObserver.vKillUploadThread(true);
				} catch (InterruptedException e) {e.printStackTrace();}
				
				mContext.oSharedPreferences.SetBooleanPreferences("backup_Running", false);
				mContext.oSharedPreferences.SetBooleanPreferences("scanning_files", false);
				mContext.oSharedPreferences.SetBooleanPreferences("UserStop", true);
				mContext.oSharedPreferences.SetStringPreferences("Status", (getString(R.string.status_NextBackupRun) + GSUtilities.sGetScheduleRunningTime(mContext.getApplicationContext())));
				mContext.oSharedPreferences.SetStringPreferences("CurrentFile","");
				mContext.oNotificationManager.clearNotification();			

				vUpdateUI("0");
				
			} else {
				oG9Log.Log("StatusFrag:: vManageBackUpStatus ::TIMELINE_SERVICE is running = false");
				// Without any selected category a "select folder" status with code "0" is sent and
				// no service starts.
				if (!bValidateUserSelection()) {
					GSUtilities.vFillIntentData(mContext.getApplicationContext(), getString(R.string.status_SelectBackupFolder), "", "0");

				} else if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
					mContext.oSharedPreferences.SetBooleanPreferences("UserStop", false);
					GSUtilities.vFillIntentData(mContext.getApplicationContext(), getString(R.string.status_ScanningFile), "", "4");
					// Started on a worker thread so the click handler returns at once.
					new Thread(new Runnable() {
						public void run() {
							mContext.oUtility.startTimelineService(true);
						}}).start();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A full graph redraw followed by the resume logic, so sizes and texts follow the new
		// configuration.
		vUpdatePieGraph(false);
		handleOnResume();
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the fragment.
	 * Message 1 is ignored once the fragment is no longer added, since the refresh worker can
	 * finish after detach.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 0) {
				BonusGiftInfo oGiftInfo = mContext.oDataStorage.ReadBonusGiftInfo();
				if(oGiftInfo !=null)
					mContext.oUtility.ShowBonusGiftDialog(oGiftInfo);
			}

			if(msg.what==1 && isAdded()) {
				drawGraph(true);
				stopRefresh();
			}
		}
	};

	@Override
	public void onStop() {
		// onStop and doOnStop share one cleanup; a second unregister throws and is swallowed
		// there.
		super.onStop();
		handleOnStop();
	}
	@Override
	public void doOnStop() {
		super.doOnStop();
		handleOnStop();
	}

	private void handleOnStop() {
		try {
			//stop the running animation
			if (ImgBackupRunning != null) {
				animate = true;
				ImgBackupRunning.clearAnimation();
			}
			// Throws if the receiver is not registered; the empty catch absorbs it.
			mContext.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {}
	}

	@Override
	public void updateView(Bundle extra){
		// The container asks for a refresh, which reruns the full resume logic.
		handleOnResume();
	}

	@Override
	public void onBackPressed(){

		if(mContext instanceof DashboardContainerActivity) {
			// Back presses are handed to the container so it can decide which child to show.
			mContext.handleBackpressedForChild();
		} else {
			mContext.finish();
		}
	}

	/**
	 * Newer API levels get an indeterminate spinner, older ones a dimmed text color; disabling the
	 * button prevents overlapping refreshes.
	 */
	private void startRefresh(){
		if (mContext.oUtility.isAfterHoneyComb()) {
			btnStatusRefresh.setIndeterminateProgressMode(true);
			btnStatusRefresh.setProgress(50);
		}else {
			btnStatusRefresh.setTextColor(getResources().getColor(R.color.textview_dimmed));
		}

		btnStatusRefresh.setEnabled(false);
	}

	private void stopRefresh(){
		if (mContext.oUtility.isAfterHoneyComb()) {
			btnStatusRefresh.setIndeterminateProgressMode(false);
			// Progress 100 puts the button in its finished state; the button is enabled again
			// below.
			btnStatusRefresh.setProgress(100);
		}else{
			btnStatusRefresh.setTextColor(getResources().getColor(R.color.Button_Default_Unpressed));
		}

		btnStatusRefresh.setEnabled(true);
	}
}
