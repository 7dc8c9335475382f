/*
 * Builds a "GetUserFlags" request and applies the server's reply to local state. The headers
 * identify the machine, and the XML body, carrying the app's build number, is assembled as a
 * string in xmlBody by small tag helpers, so tags must be opened and closed in nesting order. On
 * success, the response body is read first for storage-capacity warnings, then the response
 * headers for user and bonus flags. The flags can trigger a mandatory-update local broadcast, a
 * backup start, rescheduling of the daily gift alarm, a claimed easter egg, and recorded bonus
 * space.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetUserFlags_API extends BaseZoolzAPIs {

    DataStorage dataStorage;
    Context mContext;
    String xmlBody = "";
    private G9Log oLog;
    /**
     * Gates the backup start in parseData; it starts true in the constructor and only
     * setCanStartBackup clears it.
     */
    private boolean canStartBackup;

    public GetUserFlags_API(Context context) {
        super(context, "GetUserFlags", RequestManager.SendResponseBroadcast.FALSE);
        mContext = context;
        // Runs after mContext is assigned, because building the body reads the app version name
        // from it.
        this.setHeaderParameters();
        dataStorage = new DataStorage(mContext);
        canStartBackup = true;
    }

    public GetUserFlags_API setHeaderParameters(){
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        String sTimeStamp = AppUtil.sGetFileTime32TimeStamp(System.currentTimeMillis()).toString();
        // Cleared first so that a repeated call does not append a second Root block after the
        // previous body.
        xmlBody = "";

        addDefaultHeaders();

        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("MachineGUID", mMachineInfo.getMchGUID());

        addToHeaders("MobileNo", "");

        // The finished body reads
        // <Root><Settings><BuildNumber>versionName</BuildNumber></Settings></Root>, with each
        // close matching the most recent open.
        initParentBodyTag("Root");
        initParentBodyTag("Settings");
        addToBody("BuildNumber", AppUtil.getAppVersionName(mContext));
        closeBodyTag("Settings");
        closeBodyTag("Root");

        addToHeaders(headers);
        oLog = G9Log.getInstance(mContext, GetUserFlags_API.class);
        oLog.Log("GetUserFlags_API_Header ", String.valueOf(headers));
        oLog.Log("GetUserFlags_API_Request_Body ", xmlBody);

        setXmlBody(xmlBody);
        return this;
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        // The body is handled before the headers, so an exception thrown while parsing the body
        // leaves every header flag unapplied.
        parseBodyData(response.getData().toString());
        parseData(response.getHeaders());
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    private void parseBodyData(String bodyData) {
        try {

            Document xmlCouldToDevice = parserManager.parseXML(bodyData);
            if (xmlCouldToDevice != null) {
                Element rootTag = xmlCouldToDevice.getDocumentElement();

                // Boolean.parseBoolean yields true only for "true" in any case, so a missing tag
                // or any other text counts as not almost full.
                boolean isStorageAlmostFull = Boolean.parseBoolean(parserManager.getValue(rootTag, "IsCapacityAlmostFull"));
                boolean isColdStorageAlmostFull = Boolean.parseBoolean(parserManager.getValue(rootTag, "IsColdCapacityAlmostFull"));

                handleStorageAlmostFull(isStorageAlmostFull,isColdStorageAlmostFull);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    private void handleStorageAlmostFull(boolean isInstantStorageAlmostFull, boolean isColdStorageAlmostFull) {
        // The status changes only while it is still NOT_SET, and instant storage wins over cold
        // storage when both are almost full.
        if (mAccountInfo.getAccountStatus() == AccountStatus.NOT_SET) {
            if (isInstantStorageAlmostFull) {
                mAccountInfo.setAccountStatus(AccountStatus.INSTANT_STORAGE_ALMOST_FULL);
            } else if (isColdStorageAlmostFull) {
                mAccountInfo.setAccountStatus(AccountStatus.COLD_STORAGE_ALMOST_FULL);
            }
        }
    }

    private void parseData(LinkedHashMap<String, String> headers) {
        // Integer.parseInt throws NumberFormatException when the Flags header is absent or not
        // numeric, which stops all later flag handling.
        int customUserFlags = Integer.parseInt(headers.get("Flags"));
        mUserInfo.setCustomUserFlags(customUserFlags);
        if (mUserInfo.getIsMandatoryUpdate()) {
            Intent intentMandatory = new Intent("EXTRA_USER_FLAGS_RECEIVER");
            intentMandatory.putExtra("EXTRA_CHANGE_TYPE", "EXTRA_UPDATE_AVAILABLE");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentMandatory);
        }

        // Both the server flag and canStartBackup must be true; the startup mode is set before the
        // backup service is started.
        if (mUserInfo.getIsStartBackup() && canStartBackup) {
            BackupControlUtil.setBackupStartupMode(mContext, true);
            BackupControlUtil.startBackupService(mContext, true, this.getClass());

        }
        int bonusFlags = Integer.parseInt(headers.get("BonusFlags"));

        // Each bonus test masks bonusFlags with the type's value and requires every bit of that
        // value to be set; for example, a value of 4 against bonusFlags 6 gives 6 & 4 = 4, a
        // match.
        if ((bonusFlags & Enumeration.BonusSpaceType.DailyBonusSpace.getOrdinal()) == Enumeration.BonusSpaceType.DailyBonusSpace.getOrdinal()) {
            /*Check if user is free and user got a new bonus, if is true we cancel all daily gift alarms and schedule new.*/
            if (AppUtil.isFreeUser(mContext) && mContext.getResources().getBoolean(R.bool.enable_DailyGift) && headers.get("LastBonusDate") != null) {

                // LastBonusDate arrives as a file time and is converted before storing. The old
                // DailyGift alarm is cancelled before a new one is set from that time, so the
                // schedule restarts from the server's last bonus.
                long timestampFromServer = AppUtil.convertFileTimeToTimeStamp(Long.parseLong(headers.get("LastBonusDate")));
                SharedPrefUtil.setLastTimeDailyGiftRequest(mContext, timestampFromServer);
                ScheduleTimeUtil.cancelDailyAlarm(mContext, Enumeration.AlarmType.DailyGift);
                ScheduleTimeUtil.setDailyAlarm(mContext, Enumeration.AlarmType.DailyGift, timestampFromServer);
            }
        }

        if ((bonusFlags & Enumeration.BonusSpaceType.EasterEgg.getOrdinal()) == Enumeration.BonusSpaceType.EasterEgg.getOrdinal()) {
            SharedPrefUtil.setEasterEggClaimed(mContext, true);
        }

        if ((bonusFlags & Enumeration.BonusSpaceType.WriteAReview.getOrdinal()) == Enumeration.BonusSpaceType.WriteAReview.getOrdinal()) {
            // Recorded under the enum constant's name with status ApprovedByServer, as are the
            // FacebookLike and TwitterFollow bonuses below.
            dataStorage.addEarnedBonusSpace(mContext, Enumeration.BonusSpaceType.WriteAReview.name(), Enumeration.EarnFreeSpaceUsageStatuses.ApprovedByServer);
        }

        if ((bonusFlags & Enumeration.BonusSpaceType.FacebookLike.getOrdinal()) == Enumeration.BonusSpaceType.FacebookLike.getOrdinal()) {
            dataStorage.addEarnedBonusSpace(mContext, Enumeration.BonusSpaceType.FacebookLike.name(), Enumeration.EarnFreeSpaceUsageStatuses.ApprovedByServer);
        }


        if ((bonusFlags & Enumeration.BonusSpaceType.TwitterFollow.getOrdinal()) == Enumeration.BonusSpaceType.TwitterFollow.getOrdinal()) {
            dataStorage.addEarnedBonusSpace(mContext, Enumeration.BonusSpaceType.TwitterFollow.name(), Enumeration.EarnFreeSpaceUsageStatuses.ApprovedByServer);
        }
    }

    /**
     * Appends one leaf element; actual is concatenated as given, so it must already be valid XML
     * text.
     */
    private void addToBody(String destTag, String actual) {
        xmlBody += "<" + destTag + ">" + actual + "</" + destTag + ">";
    }

    private void initParentBodyTag(String parentTag) {
        xmlBody += "<" + parentTag + ">";
    }

    private void closeBodyTag(String parentTag) {
        xmlBody += "</" + parentTag + ">";
    }

    private void addToBodyWithDataTag(String destTag, String actual) {
        xmlBody += "<" + destTag + ">" + actual + "</" + destTag + ">";
    }

    /**
     * Takes effect only if called before the success response is handled; false skips just the
     * backup start, and all other flags are still applied.
     */
    public void setCanStartBackup(boolean canStartBackup) {
        this.canStartBackup = canStartBackup;
    }
}
