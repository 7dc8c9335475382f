/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is stored and reported, and each
 * data message is turned into a PushType from its numeric SendType, then routed to a notification,
 * a cached offer or a backup start. The data map supplies Title and Message for notifications,
 * plus type-specific fields such as the DynamicOffer JSON. mContext and g9NotificationManager are
 * reassigned on each message and then used by the handlers, so onMessageReceived must run before
 * handleSpecialOffer touches them. A message with an empty data map produces an update-app
 * notification.
 */
package com.obrono.intelli.fcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.entities.DynamicOffer;
import com.obrono.Utility.SpecialOffer;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Service receives message from FCM
 * Show Push Notification
 * Take action base on push type
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private Context mContext;
    private G9NotificationManager g9NotificationManager;

    /**
     * Constant order is the wire mapping: SendType n selects values()[n], so 5 means DynamicOffer
     * and 8 means StartBackup. Inserting or reordering constants changes how every incoming number
     * is read.
     */
    public enum PushType {
        SyncAccount,
        ClaimInviteeBonus,
        ClaimInviterBonus,
        UpgradeAccount,
        BackupReminder,
        DynamicOffer,
        GCloudImportFinshed,
        SpecialOffer,
        StartBackup,
        EarnSpace,
        JobColdCompleted
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stores the new token locally, then queues the device-ID update on the main looper so it
        // runs on the main thread, not on the thread delivering this callback.
        SharedPrefUtil.saveFCmToken(this, token);
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                AppUtil.updatePushDeviceID(getApplicationContext(), true);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both fields are rebuilt for every message, with this service as the notification
        // manager's context.
        mContext = this;
        final G9Log logger = G9Log.getInstance(this, getClass());
        g9NotificationManager = new G9NotificationManager(mContext);
        logger.Log("MyFirebaseMessagingService :: onMessageReceived :: push recieved!");
        if (!remoteMessage.getData().isEmpty()) {
            try {
                PushType pushType;
                // SendType 69 maps to JobColdCompleted, which also sits at ordinal 10; any other
                // value indexes PushType by ordinal. A missing or non-numeric SendType, or any
                // value outside 0 to 10 other than 69, throws and ends in the catch below.
                if (Integer.parseInt(remoteMessage.getData().get("SendType")) == 69)
                    pushType = PushType.JobColdCompleted;
                else
                    pushType = PushType.values()[Integer.parseInt(remoteMessage.getData().get("SendType"))];
                logger.Log("MyFirebaseMessagingService :: onMessageReceived :: pushType: " + pushType.toString());
                // Types with no case here, such as SyncAccount, UpgradeAccount, BackupReminder and
                // SpecialOffer, are only logged.
                switch (pushType) {
                    case ClaimInviteeBonus:
                        g9NotificationManager.vShowPushNotification(remoteMessage.getData().get("Title"), remoteMessage.getData().get("Message"));
                        break;
                    case DynamicOffer: {
                        // The offer is processed only for logged-in users; for anyone else the
                        // message is dropped without a notification.
                        if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
                            final String dynamicOffers = remoteMessage.getData().get("DynamicOffer");
                            Gson gson = new Gson();
                            DynamicOffer dynamicOffer = gson.fromJson(dynamicOffers, DynamicOffer.class);
                            SharedPrefUtil.setisDynamicOfferAvailable(mContext, true);
                            SharedPrefUtil.setDynamicOfferLastShown(mContext, -1);
                            // This holds the offer's end time in epoch milliseconds: now plus the
                            // validity period in hours, e.g. 48 hours ahead for a validity of 48.
                            long currentTime = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(dynamicOffer.getValidityPeriod());
                            SharedPrefUtil.setDynamicOfferTimePeriod(mContext, currentTime);
                            Calendar calendar = Calendar.getInstance();
                            // Adds the validity hours to the calendar's hour field. The lenient
                            // default Calendar carries overflow into the date, so 30 hours from
                            // 22:00 lands on 04:00 two days later, and that instant becomes the
                            // offer's expiry.
                            calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + dynamicOffer.getValidityPeriod());
                            dynamicOffer.setExpiryDate(calendar.getTime().getTime());
                            new DataStorage(mContext).writeDynamicOfferToCache(dynamicOffer);
                            ArrayList<String> content = new ArrayList<String>();
                            content.add(remoteMessage.getData().get("Title"));
                            content.add(remoteMessage.getData().get("Message"));
                            // The image goes to a fixed path on external storage, and no listener
                            // is passed, so nothing here waits on that download.
                            final String filePath = "/storage/emulated/0/offer.jpg";
                            downloadRelatedFile(dynamicOffer.getOfferImage(), filePath, null);
                            // Both branches leave the stored count one higher (0 becomes 1, 2
                            // becomes 3). The offer JSON is then saved at count minus one, which
                            // appends it after earlier offers.
                            if (SharedPrefUtil.getDynamicOfferListSize(mContext) == 0)
                                SharedPrefUtil.saveDynamicOfferListSize(mContext, 1);
                            else
                                SharedPrefUtil.saveDynamicOfferListSize(mContext, SharedPrefUtil.getDynamicOfferListSize(mContext) + 1);
                            SharedPrefUtil.saveDynamicOfferListObject(mContext, SharedPrefUtil.getDynamicOfferListSize(mContext) - 1, gson.toJson(dynamicOffer).toString());
                            // The notification is shown right after caching, independent of the
                            // image download.
                            g9NotificationManager.vShowNotification(Enumeration.NotificationType.DynamicOffer, content, 0);
                        }
                        break;
                    }
                    case ClaimInviterBonus:
                        g9NotificationManager.vShowPushNotification(remoteMessage.getData().get("Title"), remoteMessage.getData().get("Message"));
                        break;

                    case EarnSpace: {
                        // Records that the earn-free-space prompt must be shown, then notifies
                        // with the pushed title and message.
                        SharedPrefUtil.saveIsMustShowingEarnFreeSpace(mContext, true);
                        ArrayList<String> content = new ArrayList<String>();
                        content.add(remoteMessage.getData().get("Title"));
                        content.add(remoteMessage.getData().get("Message"));

                        g9NotificationManager.vShowNotification(Enumeration.NotificationType.OpenEarnSpace, content, 0);
                        break;
                    }

                    case GCloudImportFinshed: {
                        ArrayList<String> content = new ArrayList<String>();
                        content.add(remoteMessage.getData().get("Title"));
                        content.add(remoteMessage.getData().get("Message"));
                        g9NotificationManager.vShowNotification(Enumeration.NotificationType.GCloudImportFinshed, content, 0);
                        break;
                    }

                    case StartBackup: {
                        // On mobile data with the Wi-Fi-only upload setting on, the method returns
                        // and no backup starts; on any other connection it falls through.
                        if (AppUtil.getInternetConnectionType(mContext) == Enumeration.Connection.Mobile) {
                            if (BackupControlUtil.uploadOnWifiOnly(mContext))
                                return;
                        }

                        // The startup mode flag is set first, then the backup service is started
                        // with this class passed as the caller.
                        BackupControlUtil.setBackupStartupMode(mContext, true);
                        BackupControlUtil.startBackupService(mContext, false, getClass());
                        break;
                    }
                    case JobColdCompleted:
                        // Title and message go at fixed indexes 0 and 1, the order every case here
                        // uses; this case calls the two-argument vShowNotification overload.
                        ArrayList<String> content = new ArrayList<String>();
                        content.add(0, remoteMessage.getData().get("Title"));
                        content.add(1, remoteMessage.getData().get("Message"));
                        g9NotificationManager.vShowNotification(Enumeration.NotificationType.JobColdCompleted, content);
                        break;
                }

            } catch (Exception e) {
                // Any parsing or handling failure stops processing of this message with no
                // notification.
                e.printStackTrace();
            }
        } else {
            // An empty data map, as with a notification-only message, leads to the update-app
            // notification with no text content.
            ArrayList<String> content = new ArrayList<String>();
            g9NotificationManager.vShowNotification(Enumeration.NotificationType.UpdateApp, content, 0);
        }
    }

    /**
     * Downloads the offer JSON named by FileURL into the special-offer folder as jsonFile.json.
     * When the listener reports success, the file is parsed, stored and announced with the pushed
     * title and message. Only logged-in users are handled, and mContext and g9NotificationManager
     * must already be set by onMessageReceived.
     */
    private void handleSpecialOffer(final RemoteMessage remoteMessage) {
        if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
            final String samplefileDownloadURL = remoteMessage.getData().get("FileURL");
            final String jsonFileDirectoryPath = AppConstants.getSpecialOfferFolderPath(this);
            final File jsonFile = new File(jsonFileDirectoryPath, "jsonFile.json");

            downloadRelatedFile(samplefileDownloadURL, jsonFile.getPath(), new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse serverResponse) {
                    SpecialOffer specialOffer = parseSpecialOfferFile(jsonFile);
                    // A null result means the file was unreadable, empty or lacked a SpecialOffer
                    // object, so nothing is stored or shown.
                    if (specialOffer != null) {
                        DataStorage dataStorage = new DataStorage(mContext);
                        dataStorage.writeSpecialOfferObject(specialOffer);
                        ArrayList<String> content = new ArrayList<String>();
                        content.add(remoteMessage.getData().get("Title"));
                        content.add(remoteMessage.getData().get("Message"));
                        g9NotificationManager.vShowNotification(Enumeration.NotificationType.SpecialOffer, content, 0);
                    }
                }

                @Override
                public void onFailedResponse(ServerResponse errorResponse) {
                    super.onFailedResponse(errorResponse);
                }
            });
        }
    }

    private void downloadRelatedFile(String downloadURL, String downloadPath, final ResponseListener listener) {

    }


    /**
     * Reads the whole file into one string with a line separator after each line, then extracts
     * the SpecialOffer object and maps it with Gson. Returns null on an empty or missing file or
     * invalid JSON. It also returns null when the SpecialOffer key is absent, since optJSONObject
     * yields null, toString then throws, and the catch below absorbs it.
     */
    private SpecialOffer parseSpecialOfferFile(File sampleFile) {
        SpecialOffer specialOffer = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(sampleFile));
            String json = "";
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();
                while (line != null) {
                    sb.append(line);
                    sb.append(System.lineSeparator());
                    line = br.readLine();
                }
                json = sb.toString();
            } finally {
                // Closed in finally so the reader is released even when reading throws.
                br.close();
            }
            if (!AppUtil.isNullOrEmpty(json)) {
                Gson gson = new Gson();
                Type specialOfferType = new TypeToken<SpecialOffer>() {
                }.getType();
                specialOffer = gson.fromJson(new JSONObject(json).optJSONObject("SpecialOffer").toString(), specialOfferType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return specialOffer;
    }
}
