/*
 * Handles GCM push callbacks for registration, errors and incoming messages. onRegistered saves a
 * changed registration id and sends it to the backend on a new thread through RegisterOnG9Server.
 * onMessage reads the "Code" extra as an integer and matches it against Enumeration.GCMSendType
 * ordinals. The matching branch then updates preferences or DataStorage, shows a notification,
 * starts a service or activity, or re-authenticates the user. The "message" extra carries each
 * branch's payload, which is a word, URL, JSON or number depending on the code. The Promotion
 * branch downloads on a worker thread and finishes through mhandler.
 */
package com.obrono.gcm;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.GService.LocationUpdateIntentService;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.BroadcastItem;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.GiftPurchaseInfo;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.LostPhoneActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.subscribtion.PurchaseCheck;
import com.google.gson.Gson;

import java.io.File;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Not set by the constructor. Each branch that needs it assigns it, and so does
	 * RegisterOnG9Server's constructor. The SyncAccount worker thread also reads it, so it is
	 * shared state across callbacks.
	 */
	G9SharedPreferences oG9SharedPreferences;
	G9Log oG9Log;

	/**
	 * Prepares one log session per service instance, so every callback and worker thread logs
	 * through the same oG9Log.
	 */
	public GCMIntentService() {
		super();
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(GCMIntentService.class);
	}

	@Override
	protected String[] getSenderIds(Context context) {
		// The sender id comes from a string resource, so changing the sender means changing that
		// resource, not this code.
		return new String[] { context.getString(R.string.sendeR_id) };
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		// A null or empty regId does nothing. A new id is stored, the server flag is cleared, and
		// the upload starts. An unchanged id is re-uploaded only while the server flag is false.
		String OldregId = GCMRegistrar.getRegistrationId(context);
		oG9Log.Log("GCMIntentService:: onRegistered :: RegID =" + regId);
		if (!GSUtilities.isNullOrEmpty(regId)) {
			if (!OldregId.equals(regId)) {

				GCMRegistrar.setRegistrationId(context, regId);
				oG9Log.Log("ServerUtilities:: register on Google:: Registered in Google, RegID ="
						+ regId);
				// The flag is cleared before the upload thread starts. A later call with the same
				// id therefore takes the else branch's re-upload path unless the flag is set true
				// in the meantime.
				GCMRegistrar.setRegisteredOnServer(context, false);

				// The upload runs on its own thread so the callback returns without waiting on the
				// network.
				Runnable r = new RegisterOnG9Server(context, regId);
				Thread mThread = new Thread(r);
				mThread.start();

			} else {

				oG9Log.Log("GCMIntentService:: onRegistered :: New RegId and old RegId are the same");
				if (!GCMRegistrar.isRegisteredOnServer(context)) {
					Runnable r = new RegisterOnG9Server(context, regId);
					Thread mThread = new Thread(r);
					mThread.start();
				}
			}
		}

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

		oG9Log.Log("GCMIntentService:: onUnregistered :: Device unregistered");

	}

	@Override
	protected void onError(Context context, String error) {
		oG9Log.Log("GCMIntentService:: onError :: Error = " + error);
	}

	@Override
	protected void onMessage(Context messageContext, Intent intent) {
		// Despite its name, this holds the branch payload: "Gift", an XML URL, JSON, or an
		// invitation count.
		String messageType = intent.getStringExtra("message");

		oG9Log.Log("GCMIntentService:: onMessage :: messageType :: "
				+ messageType);
		String Code = intent.getStringExtra("Code");
		oG9Log.Log("GCMIntentService:: onMessage :: Code :: " + Code);

		// A Code that is missing or not an integer makes Integer.valueOf throw, so the message is
		// dropped before any branch runs.
		try {
			Integer.valueOf(Code);
		} catch (Exception ex) {
			return;
		}

		final Context context = messageContext;

		final G9NotificationManager oNotificationManager = new G9NotificationManager(
				context);

		// Branches compare against enum ordinals, so the server's numeric codes depend on the
		// declaration order of GCMSendType. Reordering that enum changes which branch handles each
		// code.
		if (Integer.valueOf(Code) == Enumeration.GCMSendType.FriendJoined
				.ordinal()) {

			oG9SharedPreferences = G9SharedPreferences.getInstance(this);
			// The capacity to add is computed by GSUtilities from the stored InviteFriendsCapacity
			// preference, with a fallback default when it is absent.
			Long addedCapacity = GSUtilities
					.lGetaddedCapacity(context, oG9SharedPreferences
							.getPreferences("InviteFriendsCapacity",
									214748364L), 0);
			if (addedCapacity > 0) {
				Long CurrentCapacity = Long.parseLong(oG9SharedPreferences
						.getPreferences("Capacity", "0"));

				// An account whose current capacity is 0 gets nothing added. For example, Capacity
				// "0" with 500 added stays 0, and the zeroed value also flows into InviteCapacity
				// and Notification_AddedCapacity. With Capacity "1000", Capacity becomes "1500"
				// and InviteCapacity rises by 500.
				if (CurrentCapacity == 0) {
					addedCapacity = 0L;
				}

				Long NewCapacity = CurrentCapacity + addedCapacity;

				oG9SharedPreferences.setPreferences("Capacity",
						String.valueOf(NewCapacity));

				Long InviteCapacity = Long.parseLong(oG9SharedPreferences
						.getPreferences("InviteCapacity", "0"));

				oG9SharedPreferences.setPreferences("InviteCapacity", String
						.valueOf(InviteCapacity + addedCapacity));

			}

			// The pre-increment stores and displays the new count. A stored 2 becomes 3, and 3 is
			// formatted into the notification text.
			int FriendsCount = oG9SharedPreferences.getPreferences(
					"Notification_Pending_FriendsCount", 0);
			oG9SharedPreferences.setPreferences(
					"Notification_Pending_FriendsCount", ++FriendsCount);

			// This adds to the total added capacity already awaiting display. It runs even when
			// the block above was skipped, in which case addedCapacity is at most 0.
			Long FinalAddedCapacity = Long.parseLong(oG9SharedPreferences
					.getPreferences("Notification_AddedCapacity", "0"))
					+ addedCapacity;
			oG9SharedPreferences.setPreferences("Notification_AddedCapacity",
					String.valueOf(FinalAddedCapacity));
			String sDataToBeShown = String.format(context.getString(R.string.Notitification_inVitedFriendsContent), FriendsCount);

			oNotificationManager.vShowNotification(
					Enumeration.NotificationType.SpaceUpdated,
					sDataToBeShown,"", true);

		} else

		if (Integer.valueOf(Code) == Enumeration.GCMSendType.CapacityIncreased
				.ordinal()) {

			// Any running special offer is ended before the account data is refreshed.
			if(GSUtilities.IsSpecialOfferValid(context)){
				GSUtilities.StopSpecialOfferValidity(context);
			}


			oG9SharedPreferences = G9SharedPreferences.getInstance(context);


			// update user information
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						UserManager oUser = new UserManager(
								getApplicationContext());
						oUser.authenticateUser(true);
					} catch (CustomExceptions e) {
						oG9Log.Log("GCMIntentService :: CapacityIncreased authenticateUser Exception");
					}
				}
			}).start();

			// A payload equal to "Gift" in any letter case shows the gift notification and sets
			// GiftReceived. Any other payload shows the upgrade notification.
			if (messageType.equalsIgnoreCase("Gift")) {


				oNotificationManager.vShowNotification(
						Enumeration.NotificationType.GiftReceived,
						getString(R.string.Gift_Received_Msg),
						getString(R.string.General_Congrats));

				oG9SharedPreferences.setPreferences("GiftReceived", true);
			} else {

				oNotificationManager.vShowNotification(
						Enumeration.NotificationType.CapacityIncreased,
						getString(R.string.Upgrade_SuccessMessage),
						getString(R.string.Upgrade_SuccessTitle));
			}

		} else

		if (Integer.valueOf(Code) == Enumeration.GCMSendType.Promotion.ordinal()) {

			// Cached special offer images are deleted before the new offer is fetched. Exceptions
			// are swallowed so a failed delete never blocks the download.
			try {

				String resFolder = context.getFilesDir()+"/Special offer Images";
				File ImagesFolder = new File(resFolder);
				if(ImagesFolder.exists()){
				File[] files = ImagesFolder.listFiles();

		        for (File file : files){
		            file.delete();
		        }

		        ImagesFolder.delete();
				}
			}catch (Exception e) {
			}

			// The payload is the offer XML URL. Only a successful download posts what=0 with the
			// context to mhandler, which reads the saved offer and notifies.
			new Thread(new Runnable() {

				@Override
				public void run() {
					String XMLURL = messageType;
					UserManager oUserManager = new UserManager(context);
					boolean Success = oUserManager.DownloadSpecialOfferXML(XMLURL);
					if(Success){
						Message msg = new Message();
						msg.what = 0;
						msg.obj = context;
						mhandler.sendMessage(msg);
					}

				}
			}).start();


		} else

		if (Integer.valueOf(Code) == Enumeration.GCMSendType.GetUserLocation.ordinal()) {

			oG9SharedPreferences = G9SharedPreferences.getInstance(this);
			// With Find My Android enabled, LocationUpdateIntentService is asked for a fine,
			// non-SMS location. Otherwise the server receives fixed values instead of a position,
			// along with whether the GPS provider is currently enabled.
			if(oG9SharedPreferences.getPreferences("UseFindMyAndroid", false)){

				Intent msgIntent = new Intent(getApplicationContext(),
						LocationUpdateIntentService.class);

				msgIntent.putExtra("isSmsLoc", false);
				msgIntent.putExtra("isFineLoc", true);
				getApplicationContext().startService(msgIntent);
			}else{
				oG9Log.Log("GCMIntentService::onMessage: Find My Android request while feature is not enabled");
				//send no GPS , no network to server
				LocationManager oLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				UserManager oUserManager = new UserManager(getApplicationContext());


					oUserManager.vUpdateDeviceLocation(  "-2", "-2" ,
							2, "0.0",0, oLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

			}

		} else

		if (Integer.valueOf(Code) == Enumeration.GCMSendType.RingUserDevice.ordinal()) {
			// FLAG_ACTIVITY_NEW_TASK is required because the activity starts from the application
			// context, not from an Activity.
			Intent oIntent = new Intent(context.getApplicationContext(),
					LostPhoneActivity.class);
			oIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.getApplicationContext().startActivity(oIntent);
		} else

		if (Integer.valueOf(Code) == Enumeration.GCMSendType.BroadcastMessage.ordinal()) {

			// The JSON payload becomes a BroadcastItem. Its title and message are stored through
			// GSUtilities and then shown with the forced notification call.
			Gson gson = new Gson();
			BroadcastItem Broadcast = gson.fromJson(messageType, BroadcastItem.class);
			String NotificationTitle = Broadcast
					.getTitle();
			String Message = Broadcast
					.getMessage();

			GSUtilities.SetBroadcastMessage(context, NotificationTitle, Message);

			//add notification
			oNotificationManager.vForceShowNotification(Enumeration.NotificationType.Broadcast,
						Message, NotificationTitle,false);


		} else

		if (Integer.valueOf(Code) == Enumeration.GCMSendType.GiftClaimed
				.ordinal()) {

			// A claimed gift only triggers a notification; no state is written.
			oNotificationManager.vShowNotification(
					Enumeration.NotificationType.GiftSent,
					getString(R.string.Gift_Sent_Msg),
					getString(R.string.Gift_Sent_Title));

		} else

			// ========   PurchaseGift   ====================
		if (Integer.valueOf(Code) == Enumeration.GCMSendType.PurchaseGift
				.ordinal()) {
			// The notification is shown before the JSON payload is parsed. After parsing, the
			// GiftPurchased flag is set and the parsed info is saved.
			oG9SharedPreferences = G9SharedPreferences.getInstance(this);

			oNotificationManager.vShowNotification(
					Enumeration.NotificationType.GiftPurchased,
					getString(R.string.notifitaction_GiftPurchased_Msg),
					getString(R.string.notifitaction_GiftPurchased_Title));

			// GiftPurchased

			Gson gson = new Gson();
			GiftPurchaseInfo oGiftInfo = gson.fromJson(messageType,
					GiftPurchaseInfo.class);

			oG9SharedPreferences.setPreferences("GiftPurchased", true);
			DataStorage oDataStorage = new DataStorage(context);
			oDataStorage.WriteGiftPurchaseInfo(oGiftInfo);
		} else

		// ======== BonusGift ====================
		if (Integer.valueOf(Code) == Enumeration.GCMSendType.BonusGift.ordinal()) {

			oG9SharedPreferences = G9SharedPreferences.getInstance(this);

			// Only a logged-in user gets a bonus gift. The previous record is cleared before the
			// new one is written, so one bonus gift is stored at a time.
			G9Utility utility = new G9Utility(context);
			if (utility.isLoggedInUser()) {

				G9Utility oUtility = new G9Utility(context);
				Gson gson = new Gson();
				BonusGiftInfo oGiftInfo = gson.fromJson(messageType,
						BonusGiftInfo.class);

				DataStorage oDataStorage = new DataStorage(context);

				oDataStorage.ClearBonusGiftInfo();
				oDataStorage.WriteBonusGiftInfo(oGiftInfo);

				String Capacity = GSUtilities.formatSize(oGiftInfo.getGiftCapacity());


				// Unlimited users get a message without an amount. Everyone else sees the gift
				// capacity as formatted by GSUtilities.formatSize.
				if (oUtility.IsUnlimitedUser()) {

					// Notification
					oNotificationManager
							.vForceShowNotification(
									Enumeration.NotificationType.BonusGift,
									getString(R.string.notifitaction_BonusGift_Msg_Unlimited),
									getString(R.string.notifitaction_BonusGift_Title),true);
				} else {

					// Notification
					oNotificationManager
							.vForceShowNotification(
									Enumeration.NotificationType.BonusGift,
									String.format(
											getString(R.string.notifitaction_BonusGift_Msg),
											Capacity),
									getString(R.string.notifitaction_BonusGift_Title),true);

				}
			}
		} else

		// ======== BonusGiftClaimed ====================
		if (Integer.valueOf(Code) == Enumeration.GCMSendType.BonusGiftClaimed
				.ordinal()) {
			// Here the payload is an invitation count that replaces the stored one. Nothing
			// happens unless a bonus gift record exists.
			oG9SharedPreferences = G9SharedPreferences.getInstance(this);

			G9Utility utility = new G9Utility(context);
			if (utility.isLoggedInUser()) {

				DataStorage oDataStorage = new DataStorage(context);
				BonusGiftInfo oGiftInfo = oDataStorage.ReadBonusGiftInfo();

				if (oGiftInfo != null) {
					oGiftInfo.SetInvitations(Integer.valueOf(messageType));
					oDataStorage.WriteBonusGiftInfo(oGiftInfo);

					// Notification

					String NotificationMsg;
					// The remaining count picks the singular or plural text. With a total of 5,
					// payload 3 leaves 2 and uses the plural string. Payload 4 leaves 1 and uses
					// the singular string, as do 0 and negative results.
					int RemainingInvitations = oGiftInfo
							.GetTotalInvitationCount()
							- Integer.valueOf(messageType);

					if (RemainingInvitations <= 1) {
						NotificationMsg = String.format(
								getResources().getString(
										R.string.BonusGift_InviteFriends_text3),
								String.valueOf(RemainingInvitations));
					} else {
						NotificationMsg = String
								.format(getResources()
										.getString(
												R.string.BonusGift_InviteFriends_WithS_text3),
										String.valueOf(RemainingInvitations));

					}

					oNotificationManager.vForceShowNotification(
							Enumeration.NotificationType.BonusGiftClaimed,
							NotificationMsg,
							getString(R.string.notifitaction_BonusGiftClaimed_Title),true);
				}

			}
		} else

		if (Integer.valueOf(Code) == Enumeration.GCMSendType.NotificationCenterPush
				.ordinal()) {
			// This push only vibrates the device and shows nothing.
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			 // Vibrate for 500 milliseconds
			 v.vibrate(500);
		} else

		// ======== SyncAccount  ====================
		if (Integer.valueOf(Code) == Enumeration.GCMSendType.SyncAccount.ordinal()) {
			oG9Log.Log("GCMIntentService :: SyncAccount");
			final G9Utility oUtility = new G9Utility(context);

			if (oUtility.isLoggedInUser()) {
				final UserManager oUserManager = new UserManager(context);

				oG9SharedPreferences = G9SharedPreferences.getInstance(context);
				new Thread(new Runnable() {
					@Override
					public void run() {

					try {
						oUserManager.authenticateUser(true);
						switch(oUserManager.nErrorCode){
						case 0:

							// Ask listeners to refresh the devices list
							Intent intent = new Intent("com.obrono.gcloudbackup.update_devices_list_action");
							// Listeners registered for this action reload their device lists.
							context.sendBroadcast(intent);

							String numOfUploadedFile = oG9SharedPreferences.getPreferences("UploadedFile","0");
							// The total is the stored upload count plus the app count. For
							// example, "12" plus 3 apps stores "15".
							oG9SharedPreferences.setPreferences("TotalUploaded",String.valueOf(Integer.valueOf(numOfUploadedFile) + oUtility.numOfUploadedApps()));



							String LicenceKey = oG9SharedPreferences.getPreferences("licenseKey", "");
							String ExternalID = oG9SharedPreferences.getPreferences("ExternalID",	"");
							// Only whether a license key exists is logged, never its value.
							oG9Log.Log("GCMIntentService ::SyncAccount :: LicenceKey present = "+!GSUtilities.isNullOrEmpty(LicenceKey)+" , ExternalID = "+ExternalID);

							oG9Log.Log("GCMIntentService ::SyncAccount :: Checking Purchase");
							PurchaseCheck oPurchaseCheck = new PurchaseCheck(getApplicationContext());
							// Checks purchases again once authentication has succeeded.
							oPurchaseCheck.QueryPurchases(false);

							break;
						case 1002:
						case 1003:
						case 1008:
						case 1012:
							// Log out
							UserUtil.logout(context);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						oG9Log.Log("GCMIntentService : SyncAccount : Exception= "+ oUtility.getErrorMessage(getClass(), e));
					}

					}
				}).start();
			}
		}

	}

	/**
	 * Only what=0 is handled, which is posted by the Promotion branch after a successful download.
	 */
	Handler mhandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				final Context context = (Context) msg.obj;
				DataStorage oDataStorage = new DataStorage(context);
				// A stored duration that is not positive falls back to 10. A stored 0 uses 10; a
				// stored 24 uses 24.
				int SpecialOfferDuration = 10;
				SpecialOffer oSpecialOffer = oDataStorage
						.ReadSpecialOffer();
				if(oSpecialOffer.getDuration() > 0){
					SpecialOfferDuration = oSpecialOffer.getDuration();

				}

				// The old validity is stopped before being reset, so the new offer's timer starts
				// fresh with the chosen duration.
				GSUtilities.StopSpecialOfferValidity(context);
				GSUtilities.ResetSpecialOfferTime(context,
						SpecialOfferDuration,true);

				G9NotificationManager oNotificationManager = new G9NotificationManager(context);
				// Title and text come from the offer just saved by DownloadSpecialOfferXML.
				oNotificationManager.vShowNotification(
						Enumeration.NotificationType.SpecialOffer,
						oSpecialOffer.getNotification_Msg(),
						oSpecialOffer.getNotification_Title());

			}
		}

	};

	@Override
	protected void onDeletedMessages(Context context, int total) {

		// Only logs; no state changes when the server reports deleted messages.
		Log.i("GCMBaseIntentService", "Received deleted messages notification");


	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i("GCMBaseIntentService", "Received recoverable error: " + errorId);
		// The return value is left to the base class; this override only adds logging.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * The constructor runs on the calling thread, building the UserManager and assigning the outer
	 * oG9SharedPreferences field. run then sends the id to the backend on the new thread.
	 */
	class RegisterOnG9Server implements Runnable {
		UserManager oUserManager;
		String RegId;

		RegisterOnG9Server(Context mContext, String regId) {
			oUserManager = new UserManager(mContext);
			oG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
			RegId = regId;
		}

		@Override
		public void run() {
			oUserManager.UpdateUserGoogleDeviceID(RegId);

		}

	}

}
