/*
 * Asks the server for account-wide statistics with a POST and copies the XML reply into the user,
 * account and machine info objects inherited from the base class. setHeaderParameters adds the
 * default headers and then a fixed machine and flag header set. After a successful response,
 * parseData reads the IsAdmin flag, and parseGeneralStats walks the root's direct children: each
 * category element gives a size and a count, and the Storage element is split into account, user
 * and machine child nodes. setAllowedCapacity runs last because it chooses between the values
 * those parsers have just stored.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.AccountStatus;
import com.obrono.Utility.G9Log;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetGeneralStatistics_API extends BaseZoolzAPIs {
	Context mContext;
	private G9Log oLog;

	/**
	 * Registers the "GetGeneralStatistics" endpoint with no response broadcast and switches the
	 * request to POST; the context is kept for the logger that setHeaderParameters creates.
	 */
	public GetGeneralStatistics_API(Context context) {
		super(context, "GetGeneralStatistics",
				RequestManager.SendResponseBroadcast.FALSE);
		mContext = context;
		this.apiRequestType = RequestTypes.POST;
	}

	public GetGeneralStatistics_API setHeaderParameters(String mchGUID, String mobileNo, String skipAuthicateUserType) {
		// A LinkedHashMap keeps insertion order, so the headers are added and logged in the order
		// they are put.
		LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();
		addDefaultHeaders();
		headersMap.put("MachineGUID", mMachineInfo.getMchGUID());
		headersMap.put("MobileNo", "");
		headersMap.put("SkipAuthicateUserType", "true");
		headersMap.put("IsNew","true");
		addToHeaders(headersMap);

		// The logger is created here rather than in the constructor, so oLog stays null until this
		// method has run.
		oLog = G9Log.getInstance(mContext, GetGeneralStatistics_API.class);
		oLog.Log("GetGeneralStatistics_API_header ", headersMap.toString());
		return this;
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
		// The payload is parsed into the shared info objects, and the same response object is
		// returned unchanged, so callers read the results from those objects.
		String responseBody = serverResponse.getData().toString();
		parseData(responseBody);
		return serverResponse;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
		return super.handleFailedResponse(serverResponse);
	}

	private void parseData(String body) {
		try {
			Document xmlParse = parserManager.parseXML(body);

			// A null document skips every update, including the capacity step.
			if (xmlParse != null) {
				final Element root = xmlParse.getDocumentElement();
				// Boolean.valueOf yields true only for "true" in any letter case, so a missing or
				// other value marks the user as not an admin.
				mUserInfo.setUsrIsAdmin(Boolean.valueOf(parserManager
						.getValue(root, "IsAdmin")));
				parseGeneralStats(root);
				// This must follow parseGeneralStats because it reads the machine, user and
				// account capacities that the Storage node has just set.
				setAllowedCapacity();
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private void parseGeneralStats(Element root) {
		// Size and count are taken by attribute position, the first attribute and then the second,
		// not by name; for example <photos x="2048" y="5"/> stores a photos size of 2048 and a
		// count of 5.
		for (int i = 0; i < root.getChildNodes().getLength(); i++) {
			String tagName = root.getChildNodes().item(i).getNodeName();
			int length = root.getChildNodes().item(i).getAttributes()
					.getLength();
			long size = 0;
			long count = 0;
			// An element with no attributes leaves size and count at 0, so its category is written
			// as zero.
			if (length > 0) {
				size = Long.valueOf(root.getChildNodes().item(i)
						.getAttributes().item(0).getNodeValue());
				count = Long.valueOf(root.getChildNodes().item(i)
						.getAttributes().item(1).getNodeValue());
			}

			// Tag names are matched case-sensitively, and tags not listed are ignored.
			switch (tagName) {
			case "audio":
				mAccountInfo.setaccMusicSize(size);
				mAccountInfo.setaccMusicCount(count);
				break;
			case "documents":
				mAccountInfo.setaccDocumentsSize(size);
				mAccountInfo.setaccDocumentsCount(count);
				break;
			case "photos":
				mAccountInfo.setaccPhotosSize(size);
				mAccountInfo.setaccPhotosCount(count);
				break;
			case "videos":
				mAccountInfo.setaccVideoSize(size);
				mAccountInfo.setaccVideoCount(count);
				break;
			case "ocr":
				mAccountInfo.setaccOCRSize(size);
				mAccountInfo.setaccOCRCount(count);
				break;
			case "other":
				mAccountInfo.setaccOthersSize(size);
				mAccountInfo.setaccOthersCount(count);
				break;
			// The Storage children are read by position: the first is the account node, the second
			// the user node and the third the machine node.
			case "Storage":
				parseAccountNode((Element) root.getChildNodes().item(i)
						.getChildNodes().item(0));
				parseUserNode((Element) root.getChildNodes().item(i)
						.getChildNodes().item(1));
				parseMachineNode((Element) root.getChildNodes().item(i)
						.getChildNodes().item(2));
				break;
			}
		}
	}
	
	private void setAllowedCapacity() {
		// Hot capacity is taken from the machine if set, else from the user, else from the plan
		// plus the bonus space; -1 means not set. Example: machine -1 and user 10000 with 4000
		// used gives allowed 10000 and used 4000.
		if (mMachineInfo.getMchCapacity() != -1){
			mUserInfo.setUsrAllowedCapacity(mMachineInfo.getMchCapacity());
			mUserInfo.setUsedCapacity(mMachineInfo.getMchUsedSpace());
		}else if (mUserInfo.getUsrCapacity() != -1) {
			mUserInfo.setUsrAllowedCapacity(mUserInfo.getUsrCapacity());
			mUserInfo.setUsedCapacity(mUserInfo.getUsrUsedSpace());
		}else {
			mUserInfo.setUsrAllowedCapacity(mPlanInfoUtil.getPlanCapacity()
					+ mAccountInfo.getAccBonusSpace());
			mUserInfo.setUsedCapacity(mAccountInfo.getAccUsedSpace());
		}
		// Cold capacity follows the same machine, user, then plan-plus-bonus precedence, again
		// with -1 meaning not set.
		if (mMachineInfo.getMchColdCapacity() != -1) {
			mUserInfo.setUsrAllowedColdCapacity(mMachineInfo
					.getMchColdCapacity());
			mUserInfo.setUsedColdCapacity(mMachineInfo.getMchColdUsedSpace());
		}else if (mUserInfo.getUsrColdCapacity() != -1) {
			mUserInfo.setUsrAllowedColdCapacity(mUserInfo
					.getUsrColdCapacity());
			mUserInfo.setUsedColdCapacity(mUserInfo.getUsrColdUsedSpace());
		} else {
			mUserInfo
					.setUsrAllowedColdCapacity(mPlanInfoUtil
							.getPlanColdCapacity()
							+ mAccountInfo.getAccBonusColdSpace());
			mUserInfo.setUsedColdCapacity(mAccountInfo
					.getUsrColdUsedSpace());
		}
		
		// A STORAGE_FULL status is cleared to NOT_SET only when allowed hot capacity is strictly
		// greater than used; equal values keep it full.
		if (mUserInfo.getUsrAllowedCapacity() > mUserInfo.getUsedCapacity()	&& mAccountInfo.getAccountStatus() == AccountStatus.STORAGE_FULL) {
			mAccountInfo.setAccountStatus(AccountStatus.NOT_SET);
		}
	}

	private void parseUserNode(Element userNode) {
		// The values are parsed in order and the first failure ends the block silently, so the
		// fields before it keep their new values and the later ones keep their old values.
		try {
			mUserInfo.setUsrCapacity(Long.parseLong(parserManager.getValue(
					userNode, "HotCapacity")));
			mUserInfo.setUsrUsedSpace(Long.parseLong(parserManager.getValue(
					userNode, "HotUsedSpace")));

			mUserInfo.setUsrColdCapacity(Long.parseLong(parserManager
					.getValue(userNode, "ColdCapacity")));

			mUserInfo.setUsrColdUsedSpace(Long.parseLong(parserManager
					.getValue(userNode, "ColdUsedSpace")));

		} catch (Exception ex) {

		}
	}

	private void parseAccountNode(Element accountNode) {
		// As with the user node, a missing or non-numeric value stops the remaining assignments
		// without any error reaching the caller.
		try {
			mAccountInfo.setAccUsedSpace(Long.parseLong(parserManager.getValue(
					accountNode, "HotUsedSpace")));
			mAccountInfo.setUsrColdUsedSpace(Long.parseLong(parserManager
					.getValue(accountNode, "ColdUsedSpace")));

			mAccountInfo.setAccBonusSpace(Long.parseLong(parserManager.getValue(
					accountNode, "HotBonusSpace")));
			mAccountInfo.setAccBonusColdSpace(Long.parseLong(parserManager
					.getValue(accountNode, "ColdBonusSpace")));
		} catch (Exception ex) {
		}
	}

	private void parseMachineNode(Element machineNode) {
		// There is no catch here, so a missing or non-numeric value throws NumberFormatException
		// out through parseData.
		mMachineInfo.setMchCapacity(Long.parseLong(parserManager.getValue(
				machineNode, "HotCapacity")));
		mMachineInfo.setMchColdCapacity(Long.parseLong(parserManager.getValue(
				machineNode, "ColdCapacity")));

		mMachineInfo.setMchUsedSpace(Long.parseLong(parserManager.getValue(
				machineNode, "HotUsedSpace")));
		mMachineInfo.setMchColdUsedSpace(Long.parseLong(parserManager.getValue(
				machineNode, "ColdUsedSpace")));
	}
}
