/*
 * Handles incoming push data messages for a logged-in user, choosing a branch by comparing the
 * numeric "Code" field with ordinals of GCMSendType. Each branch reads its payload fields, updates
 * G9SharedPreferences keys or DataStorage caches, and usually shows a notification through one
 * G9NotificationManager built per message. Account sync, upgrade re-authentication and special
 * offer downloads run on new threads. The Promotion download then posts a message to mhandler,
 * which reads the stored offer, restarts its validity window and shows the offer notification. The
 * instance fields are reassigned at the start of every message, and the started threads and the
 * handler read them through the service.
 */
package com.obrono.fcm;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.DynamicOffer;
import com.obrono.GService.LocationUpdateIntentService;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.BroadcastItem;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration.GCMSendType;
import com.obrono.Utility.Enumeration.NotificationType;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.GiftPurchaseInfo;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.LostPhoneActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.subscribtion.PurchaseCheck;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.File;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * These fields are rebuilt at the top of each onMessageReceived call, and the anonymous
     * threads below read them through the service instance, not through copies taken when the
     * thread started.
     */
    private G9Utility mUtility;
    private G9SharedPreferences oG9SharedPreferences;
    private G9Log oG9Log;
    private DataStorage mDataStorage;
    private Context context;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // A service is itself a Context, so this instance is passed to every helper that needs
        // one.
        context = this;
        mUtility = new G9Utility(context);
        oG9Log = new G9Log();
        mDataStorage = new DataStorage(context);

        oG9SharedPreferences = G9SharedPreferences.getInstance(this);

        // Messages that arrive while no user is logged in are dropped without any log or
        // notification.
        if (mUtility.isLoggedInUser()) {

            if (remoteMessage.getData() != null) {
                // An empty data map skips every branch, so notification-only pushes do nothing
                // here.
                int size = remoteMessage.getData().size();
                String messageType;
                String Code;
                try {
                    if (size > 0) {

                        // The lowercase "message" key carries a different payload per branch: a
                        // download URL for Promotion, JSON for Broadcast, PurchaseGift and
                        // BonusGift, an invitation count for BonusGiftClaimed, and the text
                        // compared with "Gift" for CapacityIncreased.
                        messageType = remoteMessage.getData().get("message");
                        oG9Log.Log("MyFirebaseMessagingService:: onMessageReceived :: messageType :: " + messageType);

                        // "Code" selects the branch; its value is compared with GCMSendType
                        // ordinals, so the order of that enum's constants must match what the
                        // sender uses.
                        Code = remoteMessage.getData().get("Code");
                        oG9Log.Log("MyFirebaseMessagingService:: onMessageReceived :: Code :: " + Code);

                        // Ignore messages without a numeric code
                        try {
                            // A missing or non-numeric Code makes Integer.valueOf throw
                            // NumberFormatException, and the method returns; for example "abc" or
                            // null leaves before any state changes.
                            Integer.valueOf(Code);
                        } catch (Exception e) {
                            return;
                        }

                        // One manager serves every branch below; the special offer handler builds
                        // its own because it runs later on the handler's thread.
                        final G9NotificationManager oNotificationManager = new G9NotificationManager(context);
                        // Friend Installed
                        if (Integer.valueOf(Code).intValue() == GCMSendType.FriendJoined.ordinal()) {

                            // GetCapacity (Increase if not reached max)
                            Long addedCapacity = GSUtilities.lGetaddedCapacity(context, oG9SharedPreferences.getPreferences("InviteFriendsCapacity", 214748364L), 0);
                            // Capacity is changed only when GSUtilities reports a positive amount;
                            // the "InviteFriendsCapacity" preference is passed as the limit it
                            // works against.
                            if (addedCapacity > 0) {

                                // Update user Capacity (Shared Prefrence)
                                Long CurrentCapacity = Long.parseLong(oG9SharedPreferences.getPreferences("Capacity", "0"));
                                if (CurrentCapacity == 0) {
                                    addedCapacity = 0L; // no capacity is added while the stored capacity is 0
                                }

                                // Capacity is kept as a decimal string, so it is parsed, added and
                                // written back; for example "1000" plus 50 stores "1050".
                                Long NewCapacity = CurrentCapacity + addedCapacity;
                                oG9SharedPreferences.setPreferences("Capacity", String.valueOf(NewCapacity));

                                // Update Invite Capacity (Shared Prefrence)
                                Long InviteCapacity = Long.parseLong(oG9SharedPreferences.getPreferences("InviteCapacity", "0"));
                                // InviteCapacity keeps a running total of the space gained through
                                // invitations, separate from the overall Capacity.
                                oG9SharedPreferences.setPreferences("InviteCapacity", String.valueOf(InviteCapacity + addedCapacity));
                            }


                            // FriendsCount
                            int FriendsCount = oG9SharedPreferences.getPreferences("Notification_Pending_FriendsCount", 0);
                            // The pre-increment stores and later shows the new count; a stored 2
                            // becomes 3, and "3" is the value formatted into the notification
                            // text.
                            oG9SharedPreferences.setPreferences("Notification_Pending_FriendsCount", ++FriendsCount);

                            // Added Capacity
                            Long FinalAddedCapacity = Long.parseLong(oG9SharedPreferences.getPreferences("Notification_AddedCapacity", "0"));
                            FinalAddedCapacity = FinalAddedCapacity + addedCapacity;
                            oG9SharedPreferences.setPreferences("Notification_AddedCapacity", String.valueOf(FinalAddedCapacity));

                            // The pending friend count fills the placeholder of the localized
                            // invitation text.
                            String sDataToBeShown = String.format(context.getString(R.string.Notitification_inVitedFriendsContent), FriendsCount);
                            oNotificationManager.vShowNotification(NotificationType.SpaceUpdated, sDataToBeShown, "", true);

                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.EarnFreeSpaceNotification.ordinal()) {

                            // The capitalised "Message" and "Title" keys are separate from the
                            // lowercase "message" key read earlier.
                            String Message = remoteMessage.getData().get("Message");
                            String Title = remoteMessage.getData().get("Title");

                            oNotificationManager.vShowNotification(NotificationType.EarnFreeSpace, Message, Title, true);

                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.DynamicOffer.ordinal()) {
                            String DynamicOffer = remoteMessage.getData().get("DynamicOffer");
                            Gson gson = new Gson();

                            // The offer arrives as JSON in the "DynamicOffer" key and is mapped
                            // onto the DynamicOffer entity with Gson.
                            DynamicOffer oDynamicOffer = gson.fromJson(DynamicOffer, DynamicOffer.class);

                            // The availability flag is raised and the offer is cached before the
                            // notification, so the stored offer is already in place when the
                            // notification is shown.
                            oG9SharedPreferences.setPreferences("Dynamic_Offer_Available", true);
                            mDataStorage.writeDynamicOfferToCache(oDynamicOffer);

                            String Message = remoteMessage.getData().get("Message");
                            String Title = remoteMessage.getData().get("Title");

                            // After the notification, the offer image URL is passed to the image
                            // loader with no target, which only loads it ahead of time.
                            oNotificationManager.vShowNotification(NotificationType.DynamicOffer, Message, Title, true);

                            // Preload Image for Dynamic Offer
                            ImageLoaderUtil.getsImageLoader(context).loadImage(oDynamicOffer.getOfferImage(), null);
                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.CapacityIncreased.ordinal()) {

                            // Stop Special Offer validity after successful upgrade
                            if (GSUtilities.IsSpecialOfferValid(context)) {
                                // The validity is ended only while an offer is still valid, so an
                                // expired offer is left as it is.
                                GSUtilities.StopSpecialOfferValidity(context);
                            }

                            oG9SharedPreferences = G9SharedPreferences.getInstance(context);

                            // authenticateUser(true) runs on its own thread while this method goes
                            // on to show the notification; only CustomExceptions is caught there
                            // and it is only logged.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UserManager oUserManager;
                                    try {
                                        oUserManager = new UserManager(getApplicationContext());
                                        oUserManager.authenticateUser(true);
                                    } catch (CustomExceptions customExceptions) {
                                        oG9Log.Log("MyFirebaseMessagingService :: CapacityIncreased authenticateUser Exception");
                                    }
                                }
                            }).start();

                            // GiftReceived
                            if (messageType.equalsIgnoreCase("Gift")) {
                                // The comparison ignores case, so "gift" or "GIFT" also take the
                                // gift path and set the GiftReceived flag.
                                oNotificationManager.vShowNotification(NotificationType.GiftReceived, getString(R.string.Gift_Received_Msg), getString(R.string.General_Congrats));
                                oG9SharedPreferences.setPreferences("GiftReceived", true);
                            } else {
                                oNotificationManager.vShowNotification(NotificationType.CapacityIncreased, getString(R.string.Upgrade_SuccessMessage), getString(R.string.Upgrade_SuccessTitle));
                            }
                        } else if (Integer.parseInt(Code) == GCMSendType.Promotion.ordinal()) {
                            try {
                                // Cached special offer images live in this folder under the app's
                                // private files directory and are removed before a new offer is
                                // fetched.
                                String resFolder = context.getFilesDir() + "/Special offer Images";
                                File oFolder = new File(resFolder);
                                if (oFolder.exists()) {
                                    File[] fList = oFolder.listFiles();
                                    // File.delete does not remove a directory that still has
                                    // entries, so the files are deleted first and the folder last.
                                    for (File file : fList) {
                                        file.delete();
                                    }
                                    oFolder.delete();
                                }
                            } catch (Exception e) {

                            }

                            // The download runs on a new thread; messageType, the lowercase
                            // "message" value, is used as the URL of the special offer XML.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String XMLURL = messageType;

                                    UserManager oUserManager = new UserManager(context);
                                    boolean Success = oUserManager.DownloadSpecialOfferXML(XMLURL);

                                    if (Success) {
                                        // A successful download posts what 0 with the context as
                                        // obj to mhandler, which handles it on that handler's
                                        // looper thread.
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.obj = context;
                                        mhandler.sendMessage(msg);
                                    }
                                }
                            }).start();

                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.GetUserLocation.ordinal()) {
                            oG9SharedPreferences = G9SharedPreferences.getInstance(this);
                            // A location request is served only when the "UseFindMyAndroid"
                            // preference is true; otherwise the fixed values below are sent to the
                            // server instead of a location.
                            if (oG9SharedPreferences.getPreferences("UseFindMyAndroid", false)) {
                                Intent msgIntent = new Intent(getApplicationContext(), LocationUpdateIntentService.class);
                                // The extras ask LocationUpdateIntentService for a fine location
                                // and mark the request as not coming from SMS.
                                msgIntent.putExtra("isSmsLoc",false);
                                msgIntent.putExtra("isFineLoc",true);

                                // From Android O, background apps must use startForegroundService,
                                // and the started service is then expected to call startForeground
                                // soon after.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getApplicationContext().startForegroundService(msgIntent);
                                } else {
                                    getApplicationContext().startService(msgIntent);
                                }
                            } else {
                                oG9Log.Log("MyFirebaseMessagingService::onMessageReceived: Find My Android request while feature is not enabled");
                                LocationManager oLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                UserManager oUserManager = new UserManager(getApplicationContext());
                                // Besides the fixed values, the report carries whether the GPS
                                // provider is currently enabled.
                                oUserManager.vUpdateDeviceLocation("-2", "-2", 2, "0.0", 0, oLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                            }


                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.RingUserDevice.ordinal()) {
                            Intent oIntent = new Intent(context.getApplicationContext(), LostPhoneActivity.class);
                            // Starting an activity from a service context requires
                            // FLAG_ACTIVITY_NEW_TASK; the other two flags run it in its own task
                            // and keep it out of the recents list.
                            int intentFlag = Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK;
                            oIntent.setFlags(intentFlag);
                            context.getApplicationContext().startActivity(oIntent);

                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.BroadcastMessage.ordinal()) {
                            Gson gson = new Gson();
                            // Here "message" is JSON mapped onto BroadcastItem; the title and text
                            // are stored through GSUtilities before the forced notification is
                            // shown.
                            BroadcastItem Broadcast = gson.fromJson(messageType, BroadcastItem.class);
                            String BroadcastTitle = Broadcast.getTitle();
                            String BroadcastMsg = Broadcast.getMessage();
                            GSUtilities.SetBroadcastMessage(context, BroadcastTitle, BroadcastMsg);
                            oNotificationManager.vForceShowNotification(NotificationType.Broadcast, BroadcastMsg, BroadcastTitle, false);

                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.GiftClaimed.ordinal()) {

                            oNotificationManager.vShowNotification(NotificationType.GiftSent, getString(R.string.Gift_Sent_Msg), getString(R.string.Gift_Sent_Title));

                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.PurchaseGift.ordinal()) {

                            oG9SharedPreferences = G9SharedPreferences.getInstance(this);
                            oNotificationManager.vShowNotification(NotificationType.GiftPurchased, getString(R.string.notifitaction_GiftPurchased_Msg), getString(R.string.notifitaction_GiftPurchased_Title));

                            Gson gson = new Gson();
                            // Here "message" is JSON mapped onto GiftPurchaseInfo; the
                            // GiftPurchased flag is set and the info is written through a fresh
                            // DataStorage.
                            GiftPurchaseInfo oGiftInfo = gson.fromJson(messageType, GiftPurchaseInfo.class);
                            oG9SharedPreferences.setPreferences("GiftPurchased", true);
                            new DataStorage(context).WriteGiftPurchaseInfo(oGiftInfo);

                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.BonusGift.ordinal()) {
                            oG9SharedPreferences = G9SharedPreferences.getInstance(this);

                            // The login state is read again even though the outer check already
                            // required a logged-in user.
                            boolean isLoggedIn = new G9Utility(context).isLoggedInUser();
                            if (isLoggedIn) {

                                G9Utility oUtility = new G9Utility(context);

                                Gson gson = new Gson();
                                BonusGiftInfo oGiftInfo = gson.fromJson(messageType, BonusGiftInfo.class);

                                DataStorage oDataStorage = new DataStorage(context);
                                // The stored bonus gift is cleared before writing, so only the
                                // newest gift info is kept.
                                oDataStorage.ClearBonusGiftInfo();
                                oDataStorage.WriteBonusGiftInfo(oGiftInfo);

                                String Capacity = GSUtilities.formatSize(oGiftInfo.getGiftCapacity());
                                // Unlimited users get a message without a size; others get the
                                // gift capacity, formatted by GSUtilities.formatSize, filled into
                                // the text.
                                if (oUtility.IsUnlimitedUser()) {
                                    oNotificationManager.vForceShowNotification(NotificationType.BonusGift, getString(R.string.notifitaction_BonusGift_Msg_Unlimited), getString(R.string.notifitaction_BonusGift_Title), true);
                                } else {
                                    oNotificationManager.vForceShowNotification(NotificationType.BonusGift, String.format(getString(R.string.notifitaction_BonusGift_Msg), Capacity), getString(R.string.notifitaction_BonusGift_Title), true);
                                }


                            }
                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.BonusGiftClaimed.ordinal()) {

                            oG9SharedPreferences = G9SharedPreferences.getInstance(this);

                            boolean isLoggedIn = new G9Utility(context).isLoggedInUser();
                            if (isLoggedIn) {

                                DataStorage oDataStorage = new DataStorage(context);


                                BonusGiftInfo oGiftInfo = oDataStorage.ReadBonusGiftInfo();
                                // A claim with no stored bonus gift changes nothing and shows no
                                // notification.
                                if (oGiftInfo != null) {

                                    String NotificationMsg;

                                    // "message" holds how many invitations have been claimed; it
                                    // is stored on the cached gift before the remainder is worked
                                    // out.
                                    oGiftInfo.SetInvitations(Integer.valueOf(messageType));
                                    oDataStorage.WriteBonusGiftInfo(oGiftInfo);

                                    // Remaining equals total minus claimed; with 5 total, a claim
                                    // count of 4 leaves 1 and picks the singular text, while 2
                                    // leaves 3 and picks the plural "WithS" text; 0 or below also
                                    // uses the singular text.
                                    int RemainingInvitations = oGiftInfo.GetTotalInvitationCount() - Integer.valueOf(messageType);
                                    if (RemainingInvitations <= 1) {
                                        NotificationMsg = String.format(getResources().getString(R.string.BonusGift_InviteFriends_text3), String.valueOf(RemainingInvitations));
                                    } else {
                                        NotificationMsg = String.format(getResources().getString(R.string.BonusGift_InviteFriends_WithS_text3), String.valueOf(RemainingInvitations));
                                    }
                                    oNotificationManager.vForceShowNotification(NotificationType.BonusGiftClaimed, NotificationMsg, getString(R.string.notifitaction_BonusGiftClaimed_Title), true);
                                }
                            }
                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.NotificationCenterPush.ordinal()) {
                            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                            // This push only vibrates the device for 500 milliseconds and shows no
                            // notification.
                            v.vibrate(500);
                        } else if (Integer.valueOf(Code).intValue() == GCMSendType.SyncAccount.ordinal()){
                            oG9Log.Log("MyFirebaseMessagingService :: SyncAccount");
                            final G9Utility oUtility = new G9Utility(context);
                            if(oUtility.isLoggedInUser()) {
                                final UserManager oUserManager = new UserManager(context);
                                oG9SharedPreferences = G9SharedPreferences.getInstance(context);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // authenticateUser(true) runs on a new thread, and its
                                            // result is read from nErrorCode once it returns.
                                            oUserManager.authenticateUser(true);
                                            switch (oUserManager.nErrorCode) {
                                                case 0:   {   // Login completed successfully

                                                    // This broadcast action tells listeners to refresh
                                                    // the device list after a successful sync.
                                                    Intent intent = new Intent("com.obrono.gcloudbackup.update_devices_list_action");
                                                    context.sendBroadcast(intent);

                                                    String numOfUploadedFile = oG9SharedPreferences.getPreferences("UploadedFile", "0");
                                                    // TotalUploaded becomes the stored UploadedFile
                                                    // count plus the uploaded app count; for example
                                                    // "12" and 3 store "15".
                                                    oG9SharedPreferences.setPreferences("TotalUploaded", "" + (Integer.valueOf(numOfUploadedFile) + oUtility.numOfUploadedApps()));

                                                    String LicenceKey = oG9SharedPreferences.getPreferences("licenseKey","");
                                                    String ExternalID = oG9SharedPreferences.getPreferences("ExternalID","");
                                                    // Only whether a license key is set is logged, not
                                                    // the key itself.
                                                    oG9Log.Log("MyFirebaseMessagingService ::SyncAccount :: LicenceKey set = " + !LicenceKey.isEmpty() + " , ExternalID = " + ExternalID);
                                                    oG9Log.Log("MyFirebaseMessagingService ::SyncAccount :: Checking Purchase");
                                                    PurchaseCheck oPurchaseCheck = new PurchaseCheck(getApplicationContext());
                                                    // After the sync, purchases are queried again
                                                    // through PurchaseCheck with false passed.
                                                    oPurchaseCheck.QueryPurchases(false);

                                                    break;
                                                }
                                                // These four error codes log the user out; any other
                                                // nonzero code is ignored.
                                                case 1002:
                                                case 1003:
                                                case 1008:
                                                case 1012:
                                                    UserUtil.logout(context);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }catch (Exception e) {
                                            // Any exception on the sync thread is logged with the
                                            // class and message built by getErrorMessage.
                                            oG9Log.Log("MyFirebaseMessagingService : SyncAccount : Exception= " + oUtility.getErrorMessage(getClass(), e));
                                        }
                                    }
                                }).start();
                            }
                        }
                    }



                } catch (Exception e) {
                    // Failures in any branch, such as JSON that cannot be parsed, end here; the
                    // stack trace is printed and the message is dropped.
                    e.printStackTrace();
                }
            }
        }

    }

    // Shows the special offer notification once its XML has been downloaded
    Handler mhandler = new Handler() {

        // The Handler built with no arguments uses the looper of the thread that creates the
        // service, so this code runs there and not on the download thread.
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 0) {
                // The context travels in msg.obj because the handler is created as a field
                // initializer and takes no context of its own.
                Context context = (Context) msg.obj;

                DataStorage oDataStorage = new DataStorage(context);
                SpecialOffer oSpecialOffer = oDataStorage.ReadSpecialOffer();

                // A stored duration of zero or less falls back to 10; for example 0 gives 10 and
                // 30 keeps 30.
                int SpecialOfferDuration = 10;
                if (oSpecialOffer.getDuration() > 0) {
                    SpecialOfferDuration = oSpecialOffer.getDuration();
                }

                // Any running validity is stopped before it is reset, so the new offer starts a
                // fresh window of SpecialOfferDuration, with true passed to ResetSpecialOfferTime.
                GSUtilities.StopSpecialOfferValidity(context);
                GSUtilities.ResetSpecialOfferTime(context, SpecialOfferDuration, true);

                G9NotificationManager oNotificationManager = new G9NotificationManager(context);
                // The notification title and text come from the XML that was just downloaded and
                // stored, not from the push payload.
                oNotificationManager.vShowNotification(NotificationType.SpecialOffer, oSpecialOffer.getNotification_Msg(), oSpecialOffer.getNotification_Title());
            }
        }
    };

}
