/*
 * Sends an AddBonusSpace request whose content travels in headers, then updates local bonus state
 * from the server's answer. setHeaderParameters must run first, because it records the bonus type
 * that both response handlers switch on and take the reward size from. On success, or on server
 * error 2026, a daily bonus takes the server's LastBonusDate as the new daily-gift time and
 * reschedules the alarm. Every outcome removes the reward from the user's temporary bonus space,
 * and other failures add the request to the pending requests.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class BonusSpace_Api extends BaseZoolzAPIs {

	String xmlBody = "";
	Context mContext;
	DataStorage dataStorage;
	Enumeration.BonusSpaceType bonusType;

	public BonusSpace_Api(Context context) {
		super(context, "AddBonusSpace", RequestManager.SendResponseBroadcast.FALSE);
		
		mContext = context;
		dataStorage = new DataStorage(context);
	}

	/**
	 * Stores bonusType for the response handlers; if this never runs, bonusType stays null and the
	 * switch in either handler throws NullPointerException.
	 */
	public BonusSpace_Api setHeaderParameters(Enumeration.BonusSpaceType bonusType, Enumeration.BonusSpaceStorageType bonusSpaceStorageType) {
		this.bonusType = bonusType;

		LinkedHashMap<String, String> Headers = new LinkedHashMap<String, String>();

		addToHeaders("MachineGUID", mMachineInfo.getMchGUID());
	
		xmlBody = "";

		addDefaultHeaders();
		
		// Reward size, enum ordinal and storage-type value are sent as decimal strings, e.g. a
		// reward size of 250 becomes the header value "250".
		addToHeaders("BonusSpace", String.valueOf(bonusType.getRewardSize()));
		addToHeaders("BonusSpaceType", String.valueOf(bonusType.getOrdinal()));
		addToHeaders("BonusStorageType", String.valueOf(bonusSpaceStorageType.getValue()));
		addToHeaders(Headers);
		setXmlBody(xmlBody);
		
		return this;
	}
    

    @Override
	protected ServerResponse handleSuccessResponse(ServerResponse response) {
		switch (bonusType) {
			case DailyBonusSpace: {
				// LastBonusDate is read as a file-time number and converted to a timestamp; a
				// missing or non-numeric header makes Long.parseLong throw NumberFormatException.
				long timeStamp = AppUtil.convertFileTimeToTimeStamp(Long.parseLong(response.getHeaders().get("LastBonusDate")));
				// save to shared preference the actual time when daily gift is earned
				SharedPrefUtil.setLastTimeDailyGiftRequest(mContext, timeStamp);
				setGiftAlarm(timeStamp);
				break;
			}
		}
		// Releases the reward held in temporary bonus space, then adds it to the allowed capacity
		// only when that capacity is already positive; e.g. capacity 1000 and reward 250 gives
		// 1250, while capacity 0 stays 0.
		mUserInfo.removeFromTempBonusSpace(bonusType.getRewardSize());
		if(mUserInfo.getUsrAllowedCapacity()>0) {
			mUserInfo.setUsrAllowedCapacity(mUserInfo.getUsrAllowedCapacity() + bonusType.getRewardSize());
		}
		// Records the bonus under its enum name with the ApprovedByServer status.
		dataStorage.addEarnedBonusSpace(mContext, bonusType.name(), Enumeration.EarnFreeSpaceUsageStatuses.ApprovedByServer);
		return response;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
		// On error code 2026 the daily-gift time is still taken from the response and the
		// temporary reward is released, but the request is not added to the pending requests.
		if (serverResponse.getServerErrorCode() == 2026){
			long timeStamp;
			switch (bonusType) {
				case DailyBonusSpace: {
					timeStamp = AppUtil.convertFileTimeToTimeStamp(Long.parseLong(serverResponse.getHeaders().get("LastBonusDate")));
					// save to shared preference the actual time when daily gift is earned
					SharedPrefUtil.setLastTimeDailyGiftRequest(mContext, timeStamp);
					setGiftAlarm(timeStamp);
					break;
				}
			}
			mUserInfo.removeFromTempBonusSpace(bonusType.getRewardSize());
		}
		else {
			// Any other failure releases the temporary reward and stores the body as a pending
			// BonusSpace request.
			mUserInfo.removeFromTempBonusSpace(bonusType.getRewardSize());
			addToPendingRequests(Enumeration.PendingRequestType.BonusSpace, xmlBody);
		}
		return super.handleFailedResponse(serverResponse);
	}
    
	private void setGiftAlarm(long timeStamp) {
		// Cancels the existing DailyGift alarm before scheduling it again from the new timestamp.
		ScheduleTimeUtil.cancelDailyAlarm(mContext, Enumeration.AlarmType.DailyGift);
		ScheduleTimeUtil.setDailyAlarm(mContext, Enumeration.AlarmType.DailyGift, timeStamp);
	}
	
	private void addToBody(String tagName, String value) {
		xmlBody += "<" + tagName + ">" + value + "</" + tagName + ">";
	}

	private void initParentBodyTag(String tagName) {
		xmlBody += "<" + tagName + ">";
	}

	private void closeBodyTag(String tagName) {
		xmlBody += "</" + tagName + ">";
	}
	
	private void addToBodyWithDataTag(String tagName, String value) {
		xmlBody += "<" + tagName + ">" + value + "</" + tagName + ">";
	}
	
}
