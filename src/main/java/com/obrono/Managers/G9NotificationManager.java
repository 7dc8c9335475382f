/*
 * Builds and posts Android status-bar notifications for backup, restore, storage, gift, offer, SMS
 * and lost-phone events. Each public show method maps a NotificationType to a target activity and
 * a notification id, and stores a PendingIntent in the oPendingIntent field. It then calls
 * vCreateNotification, which reads that field and bRemoveable to build and post the notification.
 * Because these are instance fields written before the build, overlapping calls on one instance
 * could mix one call's text with another's tap target. vShowMemoriesNotifications can also pass
 * media thumbnails: GenerateBitmap tiles them into a collage and getLargeIcon crops one into an
 * icon, while a stored timestamp limits some types to one post per 24 hours.
 */
package com.obrono.Managers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.gcloudbackup.EarnMoreSpaceActivity;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.AddStorageActivity;
import com.obrono.gcloudbackup.BonusGiftActivity;
import com.obrono.gcloudbackup.CleanMyAndroidActivity;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.LostPhoneActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.SettingsActivity;
import com.obrono.gcloudbackup.StorageStatusActivity;
import com.obrono.gcloudbackup.UploadedFilesActivity;
import com.obrono.timeline.ThumbnailsMediaGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds the notification manager, preferences and database handles for the life of one instance.
 * The show methods share the pending-intent, removable and request-code fields with
 * vCreateNotification, so every show path writes them first and reads them in that final call.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class G9NotificationManager
{
	/**
	 * Used to build intents, read resources and create the bitmaps' drawables.
	 */
	private Context			mContext;

	/**
	 * System service used to post, replace and cancel notifications by id.
	 */
	private NotificationManager	oNotificationManager;

	/**
	 * Last notification built. It is overwritten on every post and is only touched inside
	 * vCreateNotification.
	 */
	private Notification		oNotification;

	/**
	 * Tap target handed to the builder and to the collage actions. Each show branch that handles a
	 * type assigns it just before vCreateNotification reads it.
	 */
	private PendingIntent		oPendingIntent;

	/**
	 * Backs the ShowNotification toggle, the 24-hour stamp, the storage-full alternation index and
	 * the backup and app-open times read below.
	 */
	private G9SharedPreferences	oG9SharedPreferences	= null;

	 public static boolean	skipPasscodeCheck;

	/**
	 * Chooses between FLAG_AUTO_CANCEL and FLAG_NO_CLEAR when posting. vRemoveNotification also
	 * reads it, so it reflects the latest show call on this instance.
	 */
	private Boolean				bRemoveable				= false;

	/**
	 * Request code for each PendingIntent, set to whole seconds since the epoch. Android treats
	 * PendingIntents with different request codes as distinct, so posts made in different seconds
	 * do not overwrite each other's extras. Two calls within the same second share a code, and
	 * FLAG_UPDATE_CURRENT then updates the earlier one's extras.
	 */
	private int					RequestCode           = -1;

	/**
	 * Id of the most recent post, cancelled by vRemoveNotification. A fresh instance holds 0.
	 */
	private int					nLastNotificationID   = 0;

	/**
	 * Reads the count of files still waiting to upload, used in the storage-full and
	 * daily-reminder messages.
	 */
	private DataBaseHandler		oDBHandler				= null;
	/**
	 * Its convertValue sizes the collage and large-icon bitmaps.
	 */
	G9Utility					oUtility;

	/**
	 * Android keys channels by id, so changing this string creates a separate channel, and
	 * settings the user made on the old one do not carry over.
	 */
	private final String NOTIFICATION_CHANNEL_ID  = "GENIESOFT_NOTIFICATION_CHANNEL";
	/**
	 * Set only on Android O and later. It stays null below O.
	 */
	private NotificationChannel channel;

	/**
	 * Creates the channel before any post can happen, because on O and later vCreateNotification
	 * builds with channel.getId() and would fail on a null channel.
	 */
	public G9NotificationManager(Context xContext){
		this.mContext = xContext;
		oG9SharedPreferences=G9SharedPreferences.getInstance(this.mContext);
		oNotificationManager = ((NotificationManager) xContext.getSystemService(Context.NOTIFICATION_SERVICE));
		oUtility = new G9Utility(xContext);
		oDBHandler = new DataBaseHandler(xContext);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			initNotificationsChannle();
		}
	}

	/**
	 * Each call returns a new instance, so the last id, removable flag and pending intent are
	 * never shared between instances.
	 */
	public static G9NotificationManager newInstance(Context context)
	{
		return new G9NotificationManager(context);
	}

	/**
	 * Returns null below Android O, where the constructor creates no channel.
	 */
	public NotificationChannel getNotificationsChannle() {
		return channel;
	}

	/**
	 * Registers a high-importance channel with sound and vibration off, so posts can appear as
	 * heads-up without noise. Re-registering an existing id does not reset settings the user has
	 * changed on that channel.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void initNotificationsChannle(){
		CharSequence name = mContext.getString(R.string.noti_title);
		int importance = NotificationManager.IMPORTANCE_HIGH;
		channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

		/* setSound to null so no sound would play while creating notification*/
		channel.setSound(null, null);
		/* pattern to null so no vibration would occur once notification is posted*/
		channel.setVibrationPattern(null);
		channel.enableVibration(false);

		oNotificationManager.createNotificationChannel(channel);

	}


	/**
	 * Posts without checking the ShowNotification preference, unlike the four-argument
	 * vShowNotification. Each branch picks a target and an id. A type not listed here leaves the
	 * id at 0 and assigns no new pending intent. PlaySound becomes true only for SMSDelivered.
	 */
	public void vForceShowNotification(Enumeration.NotificationType enumNotificationType, String sDataToBeShown, String sNotificationTitle, Boolean isRemoveable){
		
		bRemoveable = isRemoveable;
		Boolean PlaySound = false;

		int nNotificationID = 0;
		
		RequestCode = (int)(new Date().getTime()/1000);
		
		Intent oIntent = new Intent();
		// Only intents built from oIntent carry this extra. The SMS branch builds its own intent,
		// which lacks it.
		oIntent.putExtra("isNotificationClicked", true);
		
		if (enumNotificationType == Enumeration.NotificationType.LostPhone)
		{
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent.setClass(mContext, LostPhoneActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			
			nNotificationID = G9Constant.LostPhoneNotificationId;
		}
		else if (enumNotificationType == Enumeration.NotificationType.SMSDelivered)
		{
			// Opens the conversation list of the com.android.mms package through an explicit
			// component. Where that component is absent, the tap cannot start it.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("com.android.mms", "com.android.mms.ui.ConversationList");
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,intent , PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The caller's title is ignored for this type and replaced by a resource string.
			sNotificationTitle = mContext.getString(R.string.Notification_SMSRecieved_Title);
			
			nNotificationID = G9Constant.SmsNotificationId;
			PlaySound = true;
		}
		else if (enumNotificationType == Enumeration.NotificationType.Broadcast)
		{
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			// SINGLE_TOP with REORDER_TO_FRONT brings a running dashboard forward instead of
			// stacking another copy on top.
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			nNotificationID = G9Constant.BroadCastNotificationId;
		}
		else if (enumNotificationType == Enumeration.NotificationType.BonusGift)
		{
			oIntent.setClass(mContext, BonusGiftActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			nNotificationID = G9Constant.BonusGiftNotificationId;
		}
		else if (enumNotificationType == Enumeration.NotificationType.BonusGiftClaimed)
		{
			// Shares BonusGiftNotificationId with BonusGift, so the claimed message replaces the
			// gift notification in place.
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			
			nNotificationID = G9Constant.BonusGiftNotificationId;
		}
		else if(enumNotificationType == Enumeration.NotificationType.InternalStorageAlmostFull){			
			oIntent.setClass(mContext, CleanMyAndroidActivity.class);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			nNotificationID = G9Constant.CleanMyAndroidNotificationId;
		}
		else if (enumNotificationType == Enumeration.NotificationType.FirstCleanUpComplete)
		{
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Marks the dashboard launch as coming from this notification. PermissionNeeded sets
			// the same extra.
			oIntent.putExtra("isFromCmaNotification", true);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			nNotificationID = G9Constant.FirstCleanUpNotificationId;
		}
		else if(enumNotificationType == Enumeration.NotificationType.FirstScanComplete)
		{
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			nNotificationID = G9Constant.PrimaryNotificationId;
		}
		else if(enumNotificationType == Enumeration.NotificationType.PermissionNeeded)
		{
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			oIntent.putExtra("isFromCmaNotification", true);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			nNotificationID = G9Constant.PrimaryNotificationId;
			
			// Passes error=true, which reaches the seven-argument builder as QoutaExceded and
			// selects the quota small icon. The early return skips the generic post below.
			vCreateNotification(sNotificationTitle, sDataToBeShown, nNotificationID, false, PlaySound, true);
			return;
		}
		
		// Every other branch posts with no thumbnails and the default icons, so SpecialOffer is
		// always false here.
		vCreateNotification(sNotificationTitle, sDataToBeShown, nNotificationID, false, PlaySound);
	}
	
	/**
	 * Posts only when the ShowNotification preference is on (default true), and never for Upload.
	 * The id is PrimaryNotificationId except for the store-install type. A type with no branch
	 * here posts with whatever pending intent this instance held before.
	 */
	public void vShowNotification(Enumeration.NotificationType enumNotificationType, String sDataToBeShown, String sNotificationTitle, Boolean isRemoveable){
		
		bRemoveable = isRemoveable;
		Boolean PlaySound = false;
		RequestCode = (int)(new Date().getTime()/1000);
		int nID = G9Constant.PrimaryNotificationId;

		Intent oIntent = new Intent();
		oIntent.putExtra("isNotificationClicked", true);
		
		if (oG9SharedPreferences.getPreferences("ShowNotification", true) && (enumNotificationType != Enumeration.NotificationType.Upload))
		{			
			if (enumNotificationType == Enumeration.NotificationType.Restore)
			{
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent.setClass(mContext, DownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if (enumNotificationType == Enumeration.NotificationType.CloudRestore)
			{
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent.setClass(mContext, MyCloudActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if (enumNotificationType == Enumeration.NotificationType.UploadCompleted)
			{
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent.setClass(mContext, UploadedFilesActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if (enumNotificationType == Enumeration.NotificationType.RestoreCompleted)
			{
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent.setClass(mContext, DownloadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if (enumNotificationType == Enumeration.NotificationType.InstallWhatsApp)
			{
				nID = G9Constant.InstallWhatsAppNotificationId;
				
				Intent intent = new Intent();
                // The intent carries only a market: URI and no explicit action or component, so
                // the system resolves which app handles it.
                intent.setData(Uri.parse("market://details?id=com.whatsapp"));
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if (enumNotificationType == Enumeration.NotificationType.AccountExpired)
			{
				// Limited to one post per 24 hours. The stamp is written before posting, so the
				// next AccountExpired call waits a full day even if this post is dismissed.
				if (!isShowNotification())
				{
					return;
				}
				
				oG9SharedPreferences.setPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
				
				oIntent.setClass(mContext, StorageStatusActivity.class);
				oIntent.putExtra("isFull", true);
				
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if(enumNotificationType == Enumeration.NotificationType.SpaceUpdated){
				oIntent.setClass(mContext, DashboardContainerActivity.class);
				oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Stored as a string, so Long.parseLong throws NumberFormatException if the saved
				// value is not numeric.
				Long addedCapacity = Long.parseLong(oG9SharedPreferences.getPreferences("Notification_AddedCapacity", "0"));
				Long StringAddedCapacity = addedCapacity;
				// Values below 1073741824 (2^30) are divided by 1.024 before formatting. For
				// example, 524288000 becomes 512000000, while 2^30 and above pass through
				// unchanged.
				if(addedCapacity<1073741824L){
					StringAddedCapacity = (long) (StringAddedCapacity/1.024);
				}
				// InviteCapacity is read as a string and MaxInviteCapacity as a long. The
				// per-invite title is used only while capacity is under the maximum and something
				// was added. Otherwise the maximum title is shown with the fixed "6 GB" text.
				if(Long.parseLong(oG9SharedPreferences.getPreferences("InviteCapacity", "0")) < (oG9SharedPreferences.getPreferences("MaxInviteCapacity", 0L)) && addedCapacity != 0)
				{
					sNotificationTitle = String.format(mContext.getString(R.string.Notitification_inVitedFriendsTitle),GSUtilities.formatSize(StringAddedCapacity));
				}
				else
				{
					sNotificationTitle = String.format(mContext.getString(R.string.Notitification_inVitedFriendsTitleMax),"6 GB");
				}
				
			}else if(enumNotificationType == Enumeration.NotificationType.DynamicOffer){
				oIntent.setClass(mContext, DashboardContainerActivity.class);
				oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else if(enumNotificationType == Enumeration.NotificationType.EarnFreeSpace)
			{
				oIntent.setClass(mContext, EarnMoreSpaceActivity.class);
				oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			vCreateNotification(sNotificationTitle, sDataToBeShown, nID, false, PlaySound);
		}
		
	}
	
	/**
	 * Always posts on SecondaryNotificationId with bRemoveable forced true, and ignores the
	 * ShowNotification preference. QuotaExceeded and DevicesLimitExceeded assign no new pending
	 * intent. Only SpecialOffer changes the small icon.
	 */
	public void vShowNotification(Enumeration.NotificationType enumNotificationType, String sDataToBeShown, String sNotificationTitle)
	{		
		Boolean IsSpecialOffer = false;
		Boolean PlaySound = false;
		Intent oIntent = new Intent();
		oIntent.putExtra("isNotificationClicked", true);
		
		RequestCode = (int)(new Date().getTime()/1000);
		
		if (enumNotificationType == Enumeration.NotificationType.QuotaExceeded)
		{
		}
		else if (enumNotificationType == Enumeration.NotificationType.CapacityIncreased)
		{
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else if (enumNotificationType == Enumeration.NotificationType.SpecialOffer)
		{			
			oIntent.setClass(mContext, AddStorageActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			IsSpecialOffer = true;
		}
		else if (enumNotificationType == Enumeration.NotificationType.ChangeSMSApp)
		{
			Intent intent = new Intent(mContext, DashboardContainerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,intent , PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else if(enumNotificationType == Enumeration.NotificationType.ForceUpdate){
			// ACTION_VIEW on a market: URI opens this app's store listing in whichever app handles
			// that scheme.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obrono.gcloudbackup"));
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else if (enumNotificationType == Enumeration.NotificationType.GiftReceived)
		{
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else if (enumNotificationType == Enumeration.NotificationType.GiftSent)
		{
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else if (enumNotificationType == Enumeration.NotificationType.GiftPurchased)
		{
			oIntent.setClass(mContext, DashboardContainerActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			oPendingIntent = PendingIntent.getActivity(mContext, RequestCode,oIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else if (enumNotificationType == Enumeration.NotificationType.DevicesLimitExceeded)
		{
		}
		
		// Set after the branches and before vCreateNotification, so every post from this overload
		// is swipe-dismissable and auto-cancels on tap.
		bRemoveable = true;
		vCreateNotification(sNotificationTitle, sDataToBeShown, G9Constant.SecondaryNotificationId, IsSpecialOffer, PlaySound);
	}
		
	/**
	 * Chooses title, message and target per type and decides whether to show. For UploadCompleted
	 * and MigrationFinished it gathers thumbnails, then applies the 24-hour limit to the types
	 * that need it, stamps the time and posts on PrimaryNotificationId. Nothing happens while the
	 * ShowNotification preference is off.
	 */
	public void vShowMemoriesNotifications(Enumeration.NotificationType Type, int UploadedFilesCount){

		if (oG9SharedPreferences.getPreferences("ShowNotification", true)){

		// Opened up front because the storage-full and daily branches query the pending-upload
		// count.
		oDBHandler.openDBConnection();
		
		bRemoveable = true;
		Boolean PlaySound = false;
		RequestCode = (int)(new Date().getTime()/1000);
		int nID = G9Constant.PrimaryNotificationId;
		boolean SpecialOffer = false;
		boolean ShowNotification = false;
		boolean qoutaExceded = false;
		Intent oIntent = new Intent();
		oIntent.putExtra("isNotificationClicked", true);

		String NotificationTitle="";
		String NotificationMessage="";
		// Passed to getMediaThumbs, but thumbnails are fetched only for UploadCompleted and
		// MigrationFinished. The -1 set by other branches is never used for a fetch.
		long BitmapTime=0;
		int DaysCount =0;

		switch(Type){

			//UploadCompletedNotification
			case UploadCompleted: 

				oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				oPendingIntent = PendingIntent.getActivity(mContext,
						RequestCode,
						oIntent.setClass(mContext,
								UploadedFilesActivity.class),
								PendingIntent.FLAG_UPDATE_CURRENT);

				// When no backup time is stored yet, prepares the first-run text, shown only if
				// files were uploaded. The blocks below can overwrite it.
				if(oG9SharedPreferences.getPreferences("LastBackup", 0L) == 0)
				{
					NotificationTitle = mContext.getResources().getString(R.string.notification_FirstRunUploadCompletedTitle);
					NotificationMessage = mContext.getResources().getString(R.string.notification_FirstRunUploadCompletedMessage);
					BitmapTime = oG9SharedPreferences.getPreferences("LastBackup", 0L);
					if(UploadedFilesCount != 0) ShowNotification = true;
				}
				// reminders start 10 days after the app was last opened, counted in days
				if(System.currentTimeMillis() > oG9SharedPreferences.getPreferences("LastTimeAppOpenedTime",System.currentTimeMillis())+864000000L){
					// Counts whole days past the 10-day mark. For example, if the app was last
					// opened 20 days ago, this gives 10. Because the default is the current time,
					// a missing value never passes the check above.
					DaysCount = (int)((System.currentTimeMillis()-(oG9SharedPreferences.getPreferences("LastTimeAppOpenedTime",System.currentTimeMillis())+864000000L))/(86400000L));
					// Fires every fifth day past the mark. The DaysCount>0 test skips the first
					// day.
					if(DaysCount>0 && DaysCount%5 == 0)
					{
						// Alternates the two reminder texts. DaysCount 5 gives 5/5=1, which is
						// odd, so reminder 2; DaysCount 10 gives 2, which is even, so reminder 1.
						if (((DaysCount/5)%2)==0){
							NotificationTitle = mContext.getResources().getString(R.string.notification_UploadReminder1Title);
							NotificationMessage = mContext.getResources().getString(R.string.notification_UploadReminder1Message);
						}
						else
						{
							NotificationTitle = mContext.getResources().getString(R.string.notification_UploadReminder2Title);
							NotificationMessage = mContext.getResources().getString(R.string.notification_UploadReminder2Message);
						}
						BitmapTime = oG9SharedPreferences.getPreferences("LastBackup", 0L);
						ShowNotification = true;
					}
				}
				else{					
					// Within 10 days of the last app open, the first-run text is used again and
					// shown only when files were uploaded.
					NotificationTitle = mContext.getResources().getString(R.string.notification_FirstRunUploadCompletedTitle);
					NotificationMessage = mContext.getResources().getString(R.string.notification_FirstRunUploadCompletedMessage);
					BitmapTime = oG9SharedPreferences.getPreferences("LastBackup", 0L);
					if(UploadedFilesCount != 0) ShowNotification = true;
				}
				break;

				case QuotaExceeded:{

					int PendingUploadCount = (int)oDBHandler.lGetUploadStoreFilesCount();
					// Alternates between two texts: a stored 1 shows text 1 and saves 2, and a
					// stored 2 shows text 2 and saves 1, starting from 2 when nothing is stored.
					// The index flips before the 24-hour check, so a suppressed post still
					// advances the alternation.
					int notificationIndex = oG9SharedPreferences.getPreferences("Notification_StorageFull_Index",2);
					if(notificationIndex == 1){
						oG9SharedPreferences.setPreferences("Notification_StorageFull_Index", 2);
						NotificationTitle = String.format(mContext.getResources().getString(R.string.notification_StorageFull1Title),String.valueOf(PendingUploadCount));
						NotificationMessage = mContext.getResources().getString(R.string.notification_StorageFull1Message);
						// Only text 1 passes StorageOption=1 to the add-storage screen.
						oIntent.putExtra("StorageOption", 1);
					}
					else  if(notificationIndex == 2){
						oG9SharedPreferences.setPreferences("Notification_StorageFull_Index", 1);
						NotificationTitle = String.format(mContext.getResources().getString(R.string.notification_StorageFull2Title),String.valueOf(PendingUploadCount));
						NotificationMessage = mContext.getResources().getString(R.string.notification_StorageFull2Message);
					}
						oPendingIntent = PendingIntent.getActivity(mContext,
								RequestCode,
								oIntent.setClass(mContext,
										AddStorageActivity.class),
										PendingIntent.FLAG_UPDATE_CURRENT);
									
									BitmapTime = -1;
									ShowNotification = true;
									// Selects the quota small icon in vCreateNotification.
									qoutaExceded = true;
									break;
								}

				case QuotaExceededPurchased:{

					int PendingUploadCount = (int)oDBHandler.lGetUploadStoreFilesCount();
					NotificationTitle = String.format(mContext.getResources().getString(R.string.notification_StorageFullPurchasedTitle),String.valueOf(PendingUploadCount));
					NotificationMessage = mContext.getResources().getString(R.string.notification_StorageFullPurchasedMessage);

					// Tells the add-storage screen which option to present for accounts that have
					// already purchased storage.
					oIntent.putExtra("StorageOption", 0);
					oPendingIntent = PendingIntent.getActivity(mContext,
							RequestCode,
							oIntent.setClass(mContext,
									AddStorageActivity.class),
									PendingIntent.FLAG_UPDATE_CURRENT);

										BitmapTime = -1;
										ShowNotification = true;
										qoutaExceded = true;
										break;
									}
				case AccountExpired:{
					
					// Builds nothing when isAOSFlavor() is true, and ShowNotification stays false.
					if(GSUtilities.isAOSFlavor()){
						ShowNotification = false;
						break;
					}
					NotificationTitle = mContext.getResources().getString(R.string.delete_AccountExpiredTitle);
					// The title is the account-expired string, but the message reuses the
					// purchased storage-full message.
					NotificationMessage = mContext.getResources().getString(R.string.notification_StorageFullPurchasedMessage);
					oIntent.putExtra("isFull", true);

					oPendingIntent = PendingIntent.getActivity(mContext,
							RequestCode,
							oIntent.setClass(mContext,
									AddStorageActivity.class),
									PendingIntent.FLAG_UPDATE_CURRENT);

							BitmapTime = -1;
							ShowNotification = true;
							qoutaExceded = true;
							break;
					}			
  		//MigrationFinishedNotification

				case MigrationFinished:
					NotificationTitle = mContext.getResources().getString(R.string.notification_MigrationFinishedTitle);
					NotificationMessage = mContext.getResources().getString(R.string.notification_MigrationFinishedMessage);

					// NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task, finishing any
					// activities already in it.
					oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					oPendingIntent = PendingIntent.getActivity(mContext,
							RequestCode,
							oIntent.setClass(mContext,
									DashboardContainerActivity.class),
									PendingIntent.FLAG_UPDATE_CURRENT);

				BitmapTime = 0;
				ShowNotification = true;
				break;

  		//NotificationEveryFiveDays

		case DailyNotifications:
			// starts 5 days after the last backup, counted in days
			if(System.currentTimeMillis() >= oG9SharedPreferences.getPreferences("LastBackup", System.currentTimeMillis())+432000000L)
			{
				// Counts whole days past the point 5 days after the last backup. As in the
				// app-open check, a missing value defaults to now and never passes.
				DaysCount = (int)((System.currentTimeMillis()-(oG9SharedPreferences.getPreferences("LastBackup", System.currentTimeMillis())+432000000L))/(86400000L));
				// There is no DaysCount>0 test here, so it fires on the fifth day itself and every
				// 5 days after. For example, a backup 15 days ago gives DaysCount 10, which
				// passes, and the title shows 10+5=15 days.
				if(DaysCount%5 == 0)
				{
					// With auto-upload off, the reminder opens settings. With it on, a reminder is
					// posted only when files are still pending.
					if(!BackupSettingUtil.isAutoUploadEnabled(mContext)){
						NotificationTitle = String.format(mContext.getResources().getString(R.string.notification_ScheduleDisabledTitle),String.valueOf(DaysCount+5));
						NotificationMessage = mContext.getResources().getString(R.string.notification_ScheduleDisabledMessage);
						oPendingIntent = PendingIntent.getActivity(mContext,
								RequestCode,
								oIntent.setClass(mContext,
										SettingsActivity.class),
										PendingIntent.FLAG_UPDATE_CURRENT);
						
						BitmapTime = -1;
						ShowNotification = true;
					}
					else{
						long PendingUploadCount = oDBHandler.lGetUploadStoreFilesCount();
						if (PendingUploadCount > 0)
						{
							NotificationTitle = String.format(mContext.getResources().getString(R.string.notification_PendingUploadTitle),String.valueOf(DaysCount+5));
							NotificationMessage = mContext.getResources().getString(R.string.notification_PendingUploadMessage);
							
							// Asks the dashboard to open its backup prompt when the tap brings it
							// forward.
							oIntent.putExtra("showBackupNowDialog", true);
							oIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							oPendingIntent = PendingIntent.getActivity(mContext,
									RequestCode,
									oIntent.setClass(mContext,
											DashboardContainerActivity.class),
											PendingIntent.FLAG_UPDATE_CURRENT);
							
							BitmapTime = -1;
							ShowNotification = true;
						}
	
					}
				}
			}
			break;

			default:
				break;
			}

			if(ShowNotification){

				// Starts empty so the size checks below work for types that fetch no thumbnails.
				// An empty map later gives no large icon and no collage.
				HashMap<NotificationMediaTypes, ArrayList<Bitmap>> Bitmaps = new HashMap<>();
				if(Type == Enumeration.NotificationType.UploadCompleted || Type == Enumeration.NotificationType.MigrationFinished)
				{
					ThumbnailsMediaGenerator ThumbGenerator = new ThumbnailsMediaGenerator(mContext);
					Bitmaps = ThumbGenerator.getMediaThumbs(BitmapTime);
				}
				// An UploadCompleted post with thumbnails ignores the 24-hour limit. Without
				// thumbnails it is held to one post per day.
				if(Type == Enumeration.NotificationType.UploadCompleted && Bitmaps.size() == 0 && !isShowNotification()) ShowNotification = false;
				
				// quota notifications are shown at most once a day
				if((Type == Enumeration.NotificationType.QuotaExceeded || Type == Enumeration.NotificationType.QuotaExceededPurchased) && !isShowNotification()) ShowNotification = false;

				if(ShowNotification){
					// The stamp is written just before posting, so it also throttles
					// AccountExpired posts from the four-argument vShowNotification, which share
					// the same key.
					oG9SharedPreferences.setPreferences("LastTimeNotificationShowed", System.currentTimeMillis());
					vCreateNotification(NotificationTitle, NotificationMessage, nID, SpecialOffer, PlaySound,Bitmaps,qoutaExceded);
				}
			}
		}
	}
	
	/**
	 * Cancels the last posted id only when that post was not removable, that is, when it carried
	 * FLAG_NO_CLEAR. On a fresh instance it cancels id 0.
	 */
	public void vRemoveNotification()
	{
		if (oNotificationManager != null && !bRemoveable)
        {
        	oNotificationManager.cancel(nLastNotificationID);
        }
	}
	
	/**
	 * Cancels four fixed ids. Posts on the broadcast, bonus gift, cleanup, first-cleanup and
	 * store-install ids stay visible.
	 */
	public void clearNotification()
	{
		if (oNotificationManager != null)
        {
			oNotificationManager.cancel(G9Constant.PrimaryNotificationId);
			oNotificationManager.cancel(G9Constant.SecondaryNotificationId);
			oNotificationManager.cancel(G9Constant.SmsNotificationId);
			oNotificationManager.cancel(G9Constant.LostPhoneNotificationId);
			
        }
	}
	
	public void clearNotification(int notificationId)
	{
		if (oNotificationManager != null)
        {
			oNotificationManager.cancel(notificationId);
			
        }
	}
	
	
	/**
	 * Forwards error as QoutaExceded, so true selects the quota small icon.
	 */
	private void vCreateNotification(String sNotificationTitle,String sDataToBeShown, int nID, Boolean SpecialOffer, Boolean PlaySound, boolean error)
	{
		vCreateNotification(sNotificationTitle, sDataToBeShown, nID, SpecialOffer, PlaySound, null, error);
	}
	
	private void vCreateNotification(String sNotificationTitle,String sDataToBeShown, int nID, Boolean SpecialOffer, Boolean PlaySound)
	{
		vCreateNotification(sNotificationTitle, sDataToBeShown, nID, SpecialOffer, PlaySound, null, false);
	}
	
	/**
	 * Builds the notification, picks icons, optionally attaches a thumbnail collage, then sets the
	 * flags and posts. Posting on an id already in use replaces that notification.
	 */
	@SuppressWarnings("deprecation")
	private void vCreateNotification(String sNotificationTitle,String sDataToBeShown, int nID, Boolean SpecialOffer, Boolean PlaySound, HashMap<NotificationMediaTypes, ArrayList<Bitmap>> Bitmaps, boolean QoutaExceded)
	{
		NotificationCompat.Builder builder;
		// The channel is non-null on O and later because the constructor created it.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			builder = new NotificationCompat.Builder(mContext, channel.getId());
		else
			builder = new NotificationCompat.Builder(mContext);
		builder.setContentTitle(sNotificationTitle)
				.setContentText(sDataToBeShown)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(oPendingIntent)
				.setAutoCancel(false);
		// Lets long text expand by default. It is replaced by the picture style below when a
		// collage is built.
		builder.setStyle(new NotificationCompat.BigTextStyle());

		// Icon priority is special offer first, then quota, then the store-install id, then the
		// logo with an optional thumbnail large icon.
		if (SpecialOffer)
		{
			builder.setSmallIcon(R.drawable.notification_special);
		}else if(QoutaExceded) {
			
			builder.setSmallIcon(R.drawable.notification_qouta);
		}else if(nID == G9Constant.InstallWhatsAppNotificationId){
			
			builder.setSmallIcon(R.drawable.notification_whatsapp);
		}
		else{
			
			// Only camera-folder media become the large icon, with photos preferred over videos.
			// This has to run before GenerateBitmap, which recycles the source thumbnails it
			// draws.
			if(Bitmaps != null && Bitmaps.get(NotificationMediaTypes.PhotosDcim) != null)
				builder.setLargeIcon(getLargeIcon(Bitmaps.get(NotificationMediaTypes.PhotosDcim).get(0),false));
			else if(Bitmaps != null && Bitmaps.get(NotificationMediaTypes.VideoDcim) != null)
				builder.setLargeIcon(getLargeIcon(Bitmaps.get(NotificationMediaTypes.VideoDcim).get(0),true));
			
			builder.setSmallIcon(R.drawable.notification_logo);
		}
		
		
		if(Bitmaps != null && !Bitmaps.isEmpty()){
			Bitmap NotificationBitmap = GenerateBitmap(Bitmaps);
			// Releases the map's references after the collage is drawn. Up to three of these
			// bitmaps were already recycled inside GenerateBitmap.
			Bitmaps.clear();
			
			if(NotificationBitmap != null){
				Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_logo);
				builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(NotificationBitmap)
						.setSummaryText(sDataToBeShown)
						.bigLargeIcon(largeIcon));
				// Both actions fire the same pending intent as a tap on the body.
				builder.addAction(R.drawable.share_icon, mContext.getResources().getString(R.string.share), oPendingIntent);
				builder.addAction(R.drawable.notification_show_all, mContext.getResources().getString(R.string.General_ShowAll), oPendingIntent);
			}
		}
		oNotification = builder.build();

		if (bRemoveable)
		{
			// Plain assignment discards any flags the builder set, so exactly one of AUTO_CANCEL
			// or NO_CLEAR is present before the OR below.
			oNotification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		else
		{
			oNotification.flags = Notification.FLAG_NO_CLEAR;
		}		
        
		// Only SMSDelivered passes true. On O and later the silent channel governs alerting, so
		// these defaults matter only below O.
		if(PlaySound)
		{
			oNotification.defaults |= Notification.DEFAULT_LIGHTS;
			oNotification.defaults |= Notification.DEFAULT_SOUND;
		}
		else
		{
			// Reposting on the same id updates the content without sounding or vibrating again.
			oNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		}
    	        
		// Recorded before notify so vRemoveNotification can cancel this post.
		nLastNotificationID = nID;
		oNotificationManager.notify(nID, oNotification);
	}
	
	/**
	 * Merges the thumbnails in the order camera photos, other photos, camera videos, other videos.
	 * It draws one, two or three centre-cropped tiles on one canvas and overlays a play frame on
	 * video tiles. Items after the third are ignored. Any exception returns null, and the
	 * notification then keeps the text style.
	 */
	private Bitmap GenerateBitmap(HashMap<NotificationMediaTypes, ArrayList<Bitmap>> Bitmaps){

		Bitmap ResultBitmap = null;
		if(Bitmaps.size() == 0)
			return ResultBitmap;
		
		// Positions in AllBitmaps that hold videos. Videos are appended after all photos, so these
		// indices come last.
		ArrayList<Integer> VedioIndex = new ArrayList<>();
		try{

			ArrayList<Bitmap> AllBitmaps = new ArrayList<>();

			if(Bitmaps.get(NotificationMediaTypes.PhotosDcim) != null)
				for(Bitmap photo : Bitmaps.get(NotificationMediaTypes.PhotosDcim))
					AllBitmaps.add(photo);

			if(Bitmaps.get(NotificationMediaTypes.PhotosOthers) != null)
				for(Bitmap photo : Bitmaps.get(NotificationMediaTypes.PhotosOthers))
					AllBitmaps.add(photo);

			if(Bitmaps.get(NotificationMediaTypes.VideoDcim) != null)
				for(Bitmap video : Bitmaps.get(NotificationMediaTypes.VideoDcim)){
					AllBitmaps.add(video);
					VedioIndex.add(AllBitmaps.size()-1);
				}

			if(Bitmaps.get(NotificationMediaTypes.VideoOthers) != null)
				for(Bitmap video : Bitmaps.get(NotificationMediaTypes.VideoOthers)){
					AllBitmaps.add(video);
					VedioIndex.add(AllBitmaps.size()-1);
				}

			int ScreenWidth = oUtility.convertValue(400);
			int ScreenHeight = oUtility.convertValue(200);


			// RGB_565 has no alpha channel, so any transparent areas in the tiles render opaque.
			ResultBitmap = Bitmap.createBitmap(ScreenWidth, ScreenHeight, Bitmap.Config.RGB_565);

			Canvas c = new Canvas(ResultBitmap);


			// Gap left between adjacent tiles.
			int margin = oUtility.convertValue(1);

			Drawable videoDrawable = null;
			if(!VedioIndex.isEmpty())
				videoDrawable = mContext.getResources().getDrawable(R.drawable.notification_video_frame_play);

			if(AllBitmaps.size() == 1){
				Bitmap bitmap1 = AllBitmaps.get(0);
				int ImageWidth = bitmap1.getWidth();
				int ImageHeight = bitmap1.getHeight();
				if(bitmap1.getWidth() >= bitmap1.getHeight()){
					// Crops the source to the canvas ratio, centred. With a 400 by 200 canvas, a
					// 1200 by 400 image gets width 800, so src becomes (200,0,1000,400). A 300 by
					// 900 image gets height 150, so src becomes (0,375,300,525).
					ImageWidth = (int)(bitmap1.getHeight()*(((double)ScreenWidth)/ScreenHeight));
					if(ImageWidth > bitmap1.getWidth()) ImageWidth = bitmap1.getWidth();
				}
				else{
					ImageHeight = (int)(bitmap1.getWidth()*(((double)ScreenHeight)/ScreenWidth));
					if(ImageHeight > bitmap1.getHeight()) ImageHeight = bitmap1.getHeight();
				}

				Rect src = new Rect(bitmap1.getWidth()/2 - ImageWidth/2,
						bitmap1.getHeight()/2 - ImageHeight/2,
						bitmap1.getWidth()/2 + ImageWidth/2,
						bitmap1.getHeight()/2 + ImageHeight/2);
				Rect dst = new Rect(0, 0, ScreenWidth, ScreenHeight);
				c.drawBitmap(bitmap1, src, dst,  new Paint());
				if(VedioIndex.contains(0)&&videoDrawable!=null) {
					// The play frame is a square as tall as the tile, centred horizontally.
					videoDrawable.setBounds(dst.centerX()-(dst.height()/2), dst.top, dst.centerX()+(dst.height()/2), dst.bottom);
					videoDrawable.draw(c);
				}
				// The source bitmap is unusable after this, so nothing later may draw from it.
				bitmap1.recycle();
			}


			if(AllBitmaps.size() == 2){
				Bitmap bitmap1 = AllBitmaps.get(0);
				Bitmap bitmap2 = AllBitmaps.get(1);
				// Splits the canvas into two halves. The crop ratio is (400-200)/200=1, so a
				// square crop: an 800 by 600 image gives src (100,0,700,600).
				int ImageWidth = (int)(ScreenWidth*0.5f);
				int srcWidth = bitmap1.getWidth();
				int srcHeight = bitmap1.getHeight();
				if(bitmap1.getWidth() >= bitmap1.getHeight()){
					srcWidth = (int)(bitmap1.getHeight()*(((double)(ScreenWidth - ImageWidth)/ScreenHeight)));
					if(srcWidth > bitmap1.getWidth()) srcWidth = bitmap1.getWidth();
				}
				else{
					srcHeight = (int)(bitmap1.getWidth()*(((double)ScreenHeight/(ScreenWidth - ImageWidth))));
					if(srcHeight > bitmap1.getHeight()) srcHeight = bitmap1.getHeight();
				}

				Rect src = new Rect(bitmap1.getWidth()/2 - srcWidth/2,
						bitmap1.getHeight()/2 - srcHeight/2,
						bitmap1.getWidth()/2 + srcWidth/2,
						bitmap1.getHeight()/2 + srcHeight/2);
				Rect dst = new Rect(0, 0, ScreenWidth - ImageWidth - margin, ScreenHeight);
				c.drawBitmap(bitmap1, src, dst,  new Paint());
				if(VedioIndex.contains(0)&&videoDrawable!=null) {
					videoDrawable.setBounds(dst.centerX()-(dst.height()/2), dst.top, dst.centerX()+(dst.height()/2), dst.bottom);
					videoDrawable.draw(c);
				}

				srcWidth = bitmap2.getWidth();
				srcHeight = bitmap2.getHeight();
				if(bitmap2.getWidth() >= bitmap2.getHeight()){
					srcWidth = (int)(bitmap2.getHeight()*(((double)(ScreenWidth - ImageWidth)/ScreenHeight)));
					if(srcWidth > bitmap2.getWidth()) srcWidth = bitmap2.getWidth();
				}
				else{
					srcHeight = (int)(bitmap2.getWidth()*(((double)ScreenHeight/(ScreenWidth - ImageWidth))));
					if(srcHeight > bitmap2.getHeight()) srcHeight = bitmap2.getHeight();
				}

				src.set(bitmap2.getWidth()/2 - srcWidth/2,
						bitmap2.getHeight()/2 - srcHeight/2,
						bitmap2.getWidth()/2 + srcWidth/2,
						bitmap2.getHeight()/2 + srcHeight/2);
				// The right tile starts at the midpoint plus the margin, so the gap is two margins
				// wide.
				dst.set(ScreenWidth/2 + margin, 0, ScreenWidth, ScreenHeight);
				c.drawBitmap(bitmap2, src, dst,  new Paint());
				if(VedioIndex.contains(1)&&videoDrawable!=null) {
					videoDrawable.setBounds(dst.centerX()-(dst.height()/2), dst.top, dst.centerX()+(dst.height()/2), dst.bottom);
					videoDrawable.draw(c);
				}
				bitmap1.recycle();
				bitmap2.recycle();
			}

			if(AllBitmaps.size() >= 3){
				Bitmap bitmap1 = AllBitmaps.get(0);
				Bitmap bitmap2 = AllBitmaps.get(1);
				Bitmap bitmap3 = AllBitmaps.get(2);

				// With a 200-high canvas, this gives a 120-wide right column. The left tile is
				// 400-120-margin wide and is cropped at (400-120)/200=1.4.
				int ImageWidth = (int)(ScreenHeight*0.6f);
				int srcWidth = bitmap1.getWidth();
				int srcHeight = bitmap1.getHeight();
				if(bitmap1.getWidth() >= bitmap1.getHeight()){
					srcWidth = (int)(bitmap1.getHeight()*(((double)(ScreenWidth - ImageWidth)/ScreenHeight)));
					if(srcWidth > bitmap1.getWidth()) srcWidth = bitmap1.getWidth();
				}
				else{
					srcHeight = (int)(bitmap1.getWidth()*(((double)ScreenHeight/(ScreenWidth - ImageWidth))));
					if(srcHeight > bitmap1.getHeight()) srcHeight = bitmap1.getHeight();
				}

				Rect src = new Rect(bitmap1.getWidth()/2 - srcWidth/2,
						bitmap1.getHeight()/2 - srcHeight/2,
						bitmap1.getWidth()/2 + srcWidth/2,
						bitmap1.getHeight()/2 + srcHeight/2);
				Rect dst = new Rect(0, 0, ScreenWidth - ImageWidth - margin, ScreenHeight);
				c.drawBitmap(bitmap1, src, dst,  new Paint());
				if(VedioIndex.contains(0)&&videoDrawable!=null) {
					videoDrawable.setBounds(dst.centerX()-(dst.height()/2), dst.top, dst.centerX()+(dst.height()/2), dst.bottom);
					videoDrawable.draw(c);
				}

				srcWidth = bitmap2.getWidth();
				srcHeight = bitmap2.getHeight();
				if(bitmap2.getWidth() >= bitmap2.getHeight()){
					// Each right tile is 120 by 100, so the crop ratio is 120/100=1.2. A 1000 by
					// 500 image gives srcWidth 600 and src (200,0,800,500). ScreenHeight/2 uses
					// integer division.
					srcWidth = (int)(bitmap2.getHeight()*(((double)ImageWidth/(ScreenHeight/2))));
					if(srcWidth > bitmap2.getWidth()) srcWidth = bitmap2.getWidth();
				}
				else{
					srcHeight = (int)(bitmap2.getWidth()*(((double)(ScreenHeight/2)/ImageWidth)));
					if(srcHeight > bitmap2.getHeight()) srcHeight = bitmap2.getHeight();
				}

				src.set(bitmap2.getWidth()/2 - srcWidth/2,
						bitmap2.getHeight()/2 - srcHeight/2,
						bitmap2.getWidth()/2 + srcWidth/2,
						bitmap2.getHeight()/2 + srcHeight/2);
				// Top right tile. It ends one margin above the midline, and the next tile starts
				// one margin below it.
				dst.set(ScreenWidth - ImageWidth + margin, 0, ScreenWidth, ScreenHeight/2 - margin);
				c.drawBitmap(bitmap2, src, dst,  new Paint());
				if(VedioIndex.contains(1)&&videoDrawable!=null) {
					videoDrawable.setBounds(dst.centerX()-(dst.height()/2), dst.top, dst.centerX()+(dst.height()/2), dst.bottom);
					videoDrawable.draw(c);
				}

				srcWidth = bitmap3.getWidth();
				srcHeight = bitmap3.getHeight();
				if(bitmap3.getWidth() >= bitmap3.getHeight()){
					srcWidth = (int)(bitmap3.getHeight()*(((double)ImageWidth/(ScreenHeight/2))));
					if(srcWidth > bitmap3.getWidth()) srcWidth = bitmap3.getWidth();
				}
				else{
					srcHeight = (int)(bitmap3.getWidth()*(((double)(ScreenHeight/2)/ImageWidth)));
					if(srcHeight > bitmap3.getHeight()) srcHeight = bitmap3.getHeight();
				}

				src.set(bitmap3.getWidth()/2 - srcWidth/2,
						bitmap3.getHeight()/2 - srcHeight/2,
						bitmap3.getWidth()/2 + srcWidth/2,
						bitmap3.getHeight()/2 + srcHeight/2);
				dst.set(ScreenWidth - ImageWidth + margin, ScreenHeight/2+margin, ScreenWidth, ScreenHeight);
				c.drawBitmap(bitmap3, src, dst,  new Paint());
				if(VedioIndex.contains(2)&&videoDrawable!=null) {
					videoDrawable.setBounds(dst.centerX()-(dst.height()/2), dst.top, dst.centerX()+(dst.height()/2), dst.bottom);
					videoDrawable.draw(c);
				}
				bitmap1.recycle();
				bitmap2.recycle();
				bitmap3.recycle();
			}

		}catch(Exception e){
			// Any failure during drawing, such as drawing from a recycled bitmap, yields no
			// collage rather than a crash.
			ResultBitmap = null;
		}
		
		return ResultBitmap;
	}

	/**
	 * True once 86400000 ms (24 hours) have passed since the stored stamp. The default of 0 lets
	 * the very first call pass.
	 */
	private boolean isShowNotification(){
		// at most one notification per 24 hours
		return (System.currentTimeMillis() >= oG9SharedPreferences.getPreferences("LastTimeNotificationShowed", 0L) + 86400000L);
	}
	
	/**
	 * Centre-crops a square from the thumbnail onto a 64 by 64 canvas, adding the play frame for
	 * videos. A 300 by 200 image gets width 200, so src becomes (50,0,250,200). The input bitmap
	 * is not recycled here.
	 */
	private Bitmap getLargeIcon(Bitmap bitmap,boolean isVideo)
	{
		int ScreenWidth = oUtility.convertValue(64);
		int ScreenHeight = oUtility.convertValue(64);
		Bitmap ResultBitmap = Bitmap.createBitmap(ScreenWidth, ScreenHeight, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(ResultBitmap);
		
		int ImageWidth = bitmap.getWidth();
		int ImageHeight = bitmap.getHeight();
		if(bitmap.getWidth() >= bitmap.getHeight()){
			ImageWidth = (int)(bitmap.getHeight()*(((double)ScreenWidth)/ScreenHeight));
			if(ImageWidth > bitmap.getWidth()) ImageWidth = bitmap.getWidth();
		}
		else{
			ImageHeight = (int)(bitmap.getWidth()*(((double)ScreenHeight)/ScreenWidth));
			if(ImageHeight > bitmap.getHeight()) ImageHeight = bitmap.getHeight();
		}

		Rect src = new Rect(bitmap.getWidth()/2 - ImageWidth/2,
				bitmap.getHeight()/2 - ImageHeight/2,
				bitmap.getWidth()/2 + ImageWidth/2,
				bitmap.getHeight()/2 + ImageHeight/2);
		Rect dst = new Rect(0, 0, ScreenWidth, ScreenHeight);
		c.drawBitmap(bitmap, src, dst,  new Paint());
		if(isVideo) {
			Drawable videoDrawable = mContext.getResources().getDrawable(R.drawable.notification_video_frame_play);
			videoDrawable.setBounds(dst.centerX() - (dst.height() / 2), dst.top, dst.centerX() + (dst.height() / 2), dst.bottom);
			videoDrawable.draw(c);
		}

        return ResultBitmap;
	}
	
	
	/**
	 * Keys of the thumbnail map. GenerateBitmap tiles them in this declaration order, and only the
	 * two camera-folder keys can supply the large icon.
	 */
	public enum NotificationMediaTypes
	{
		PhotosDcim,
		PhotosOthers,
		VideoDcim,
		VideoOthers
	}
}
