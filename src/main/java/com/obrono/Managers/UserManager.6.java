package com.obrono.Managers;

import android.content.Context;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration.AuthenticateMessage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.GiftPurchaseInfo;
import com.obrono.subscribtion.IabHelper.PurchaseState;
import java.io.IOException;
import java.util.HashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends in-app purchase upgrades to the SOAP service and maps its numeric result codes to
 * AuthenticateMessage. It clears matching entries from the persisted pending-request map once the
 * server has accepted the request or reports it as a duplicate.
 */
public class UserManager {
	private G9Log oG9Log;
	private G9Utility oUtility;
	private Context mContext;
	private DataStorage oDataStorage;
	private ParserManager oParserManager;
	private G9SharedPreferences oSharedPreferences;

	/**
	 * This is the result channel for callers, read after each call returns. Every result code and
	 * every caught exception sets it, so it always reflects the most recent call.
	 */
	public AuthenticateMessage eAuthenticateMessage = null;
	public String errorMsg;

	/**
	 * Reports a bonus-plan purchase. Only a success result clears the queued
	 * "InsertExtraBonusPlanTransaction" entry.
	 */
	public void UpgradeUserAccountBonusPlan(String orderId, String productID,
			long purchaseDateTime, PurchaseState enumPurchaseState,
			String accountEmail, String PurchaseToken) {
		SoapObject soapObject_result;
		HashMap<String, Object> PendingRequests;
		String TAG_METHOD = "UserManager : UpgradeUserAccountBonusPlan";
		String sMethodName = "UpgradeUserAccountBonusPlan";

		String TAG_TARGETNS = oUtility.getTargetNS(sMethodName);

		oG9Log.Log(TAG_METHOD + " : Start....");
		try {

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(sMethodName);

			// --> Add Properties
			request.addProperty("accountEmail", accountEmail);
			request.addProperty("orderID", orderId);
			request.addProperty("productID", productID);
			request.addProperty("transactionDate", purchaseDateTime);
			request.addProperty("purchaseToken", PurchaseToken);

			// --> write request log
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);

			GSUtilities
					.getServiceUrl(mContext,
							1800000).call(
							TAG_TARGETNS, envelope);

			soapObject_result = (SoapObject) envelope.getResponse();

			if (soapObject_result != null) {
				// Property 0 carries the result code. A non-numeric value throws
				// NumberFormatException, which the generic catch maps to GeneralErorr.
				int iResult = Integer.parseInt(soapObject_result
						.getPropertyAsString(0));

				// The message in property 1 is optional. If it is absent, only the code is logged.
				// This local shadows the public errorMsg field, which is left unchanged.
				try {
					String errorMsg = soapObject_result.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + iResult
							+ " , ErrorMsg = " + errorMsg);
				} catch (Exception ex) {
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + iResult);
				}

				switch (iResult) {
				case 0:
					String sXmlResult = soapObject_result
							.getProperty(2).toString();
					oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
					// Success is set before parsing, so a parse failure is caught below and
					// overwrites it with GeneralErorr. The pending entry is then kept and the
					// request can be retried.
					eAuthenticateMessage = AuthenticateMessage.Success;
					oParserManager.vParseAuthenticateXML(sXmlResult);

					// The bonus-plan entry is queued under a key unlike this method's name. Only
					// that key is cleared, and only on success.
					PendingRequests = oDataStorage.sReadPendingRequestsHash();

					if (PendingRequests
							.containsKey("InsertExtraBonusPlanTransaction")) {
						PendingRequests
								.remove("InsertExtraBonusPlanTransaction");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD
								+ " : Pending Request Removed");
					}

					break;

				case 1009:
					eAuthenticateMessage = AuthenticateMessage.DBError;
					break;

				case 1006:
					eAuthenticateMessage = AuthenticateMessage.InternalException;
					break;

				default:
					eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
					break;

				}

			} else {
				eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			}

		} catch (SoapFault e) {
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (IOException e) {
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

		} catch (XmlPullParserException e) {
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}

		catch (Exception e) {
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

		}
	}

	/**
	 * Reports a standard upgrade. Success and both duplicate codes clear the queued
	 * "vUpdateUserTransactionStatus" entry.
	 */
	public void UpgradeUserAccount(String orderId, String productID,
			long purchaseDateTime, PurchaseState enumPurchaseState,
			String accountEmail, String PurchaseToken, int ProductType,
			boolean isAmazon) {

		SoapObject soapObject_result;
		HashMap<String, Object> PendingRequests;

		String sMethodName = "UpgradeUserAccount";
		// The Amazon variant uses a prefixed SOAP method name, which also changes the target
		// namespace derived from it. TAG_METHOD keeps the plain name so log lines stay grouped.
		if (isAmazon) {
			sMethodName = "Amazon" + sMethodName;
		}
		String TAG_METHOD = "UserManager : UpgradeUserAccount";

		String TAG_TARGETNS = oUtility.getTargetNS(sMethodName);

		oG9Log.Log(TAG_METHOD + " : Start....");

		try {

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(sMethodName);

			// --> Add Properties
			request.addProperty("accountEmail", accountEmail);
			request.addProperty("orderID", orderId);
			request.addProperty("productID", productID);
			request.addProperty("transactionDate", purchaseDateTime);
			// Amazon requests carry no purchase token. Only the store-side request sends it.
			if (!isAmazon) {
				request.addProperty("purchaseToken", PurchaseToken);
			}
			request.addProperty("type", ProductType);

			// --> write request log
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);

			GSUtilities
					.getServiceUrl(mContext,
							1800000).call(
							TAG_TARGETNS, envelope);

			soapObject_result = (SoapObject) envelope.getResponse();

			if (soapObject_result != null) {
				int iResult = Integer.parseInt(soapObject_result
						.getPropertyAsString(0));

				try {
					String errorMsg = soapObject_result.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + iResult
							+ " , ErrorMsg = " + errorMsg);
				} catch (Exception ex) {
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + iResult);
				}

				// The queue is read for every result code, but it is rewritten only on success or
				// a duplicate. On 1009, 1006 and unknown codes the entry stays for a later retry.
				PendingRequests = oDataStorage.sReadPendingRequestsHash();

				switch (iResult) {
				case 0:
					String sXmlResult = soapObject_result
							.getPropertyAsString(2);
					oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
					eAuthenticateMessage = AuthenticateMessage.Success;
					oParserManager.vParseAuthenticateXML(sXmlResult);

					if (PendingRequests
							.containsKey("vUpdateUserTransactionStatus")) {
						PendingRequests.remove("vUpdateUserTransactionStatus");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD
								+ " : Pending Request Removed");
					}

					break;

				case 1009:
					eAuthenticateMessage = AuthenticateMessage.DBError;
					break;
				
				// Codes 1041 and 1042 both map to DuplicateToken here. The token is stored and the
				// queued entry dropped so the same purchase is not resent. For Amazon the token is
				// stored even though it was never sent.
				case 1041:
				case 1042:
					eAuthenticateMessage = AuthenticateMessage.DuplicateToken;
					oSharedPreferences.setPreferences("PurchaseToken", PurchaseToken); 
					if (PendingRequests
							.containsKey("vUpdateUserTransactionStatus")) {
						PendingRequests.remove("vUpdateUserTransactionStatus");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD
								+ " : Pending Request Removed");
					}
					break;
				

				case 1006:
					eAuthenticateMessage = AuthenticateMessage.InternalException;
					break;

				default:
					eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
					break;

				}

			} else {
				eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			}

		} catch (SoapFault e) {
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (IOException e) {
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

		} catch (XmlPullParserException e) {
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}

		catch (Exception e) {
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}

	/**
	 * Reports a flag or capacity upgrade. The queued entry is keyed by the flag value, so each
	 * flag retries independently.
	 */
	public void UpgradeUserAccountFlags(long Flag, long Capacity,
			int RequestStatus, String orderId, String productID,
			long purchaseDateTime, PurchaseState enumPurchaseState,
			String accountEmail, String PurchaseToken, int ProductType,
			boolean isAmazon) {

		SoapObject soapObject_result;
		HashMap<String, Object> PendingRequests;

		String sMethodName = "UpgradeUserAccountFlags";
		if (isAmazon) {
			sMethodName = "Amazon" + sMethodName;
		}
		String TAG_METHOD = "UserManager : UpgradeUserAccountFlags";

		String TAG_TARGETNS = oUtility.getTargetNS(sMethodName);

		oG9Log.Log(TAG_METHOD + " : Start....");

		try {

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(sMethodName);

			// --> Add Properties
			request.addProperty("accountEmail", accountEmail);
			request.addProperty("orderID", orderId);
			request.addProperty("productID", productID);
			request.addProperty("transactionDate", purchaseDateTime);
			if (!isAmazon) {
				request.addProperty("purchaseToken", PurchaseToken);
			}
			request.addProperty("flag", Flag);
			request.addProperty("capacity", Capacity);
			request.addProperty("requeststatus", RequestStatus);
			request.addProperty("type", ProductType);

			// --> write request log
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);

			GSUtilities
					.getServiceUrl(mContext,
							1800000).call(
							TAG_TARGETNS, envelope);

			soapObject_result = (SoapObject) envelope.getResponse();

			if (soapObject_result != null) {
				int iResult = Integer.parseInt(soapObject_result
						.getPropertyAsString(0));

				try {

					String errorMsg = soapObject_result.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + iResult
							+ " , ErrorMsg = " + errorMsg);
				} catch (Exception ex) {
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + iResult);
				}

				PendingRequests = oDataStorage.sReadPendingRequestsHash();

				switch (iResult) {
				case 0:
					String sXmlResult = "";
					sXmlResult = soapObject_result.getProperty(2).toString();

					oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);

					eAuthenticateMessage = AuthenticateMessage.Success;
					oParserManager.vParseAuthenticateXML(sXmlResult);

					// Flag requests are queued under the flag's decimal text, so Flag 4 clears key
					// "4". Other flag entries stay queued.
					if (PendingRequests.containsKey(String.valueOf(Flag))) {
						PendingRequests.remove(String.valueOf(Flag));
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD
								+ " : Pending Request Removed");
					}

					break;

				case 1009:
					eAuthenticateMessage = AuthenticateMessage.DBError;
					break;
				
				// Both duplicate codes count as already handled on the server, so the queued flag
				// entry is dropped like on success. It is not stored as a new purchase token.
				case 1041:
				case 1042:
					eAuthenticateMessage = AuthenticateMessage.DuplicateToken;
					if (PendingRequests.containsKey(String.valueOf(Flag))) {
						PendingRequests.remove(String.valueOf(Flag));
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD
								+ " : Pending Request Removed");
					}
					break;

				case 1006:
					eAuthenticateMessage = AuthenticateMessage.InternalException;
					break;

				default:
					eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
					break;

				}

			} else {
				eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			}

		} catch (SoapFault e) {
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (IOException e) {
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

		} catch (XmlPullParserException e) {
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}

		catch (Exception e) {
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}

	/**
	 * Reports a gift purchase through the "PurchaseGift" method. On success the returned gift URL
	 * and token are persisted before the queued entry is cleared.
	 */
	public void UpgradeUserAccountGiftPlan(String orderId, String productID,
			long purchaseDateTime, PurchaseState enumPurchaseState,
			String accountEmail, String PurchaseToken, int ProductType,
			boolean isAmazon) {

		SoapObject soapObject_result;
		HashMap<String, Object> PendingRequests;

		String sMethodName = "PurchaseGift";
		if (isAmazon) {
			sMethodName = "Amazon" + sMethodName;
		}
		String TAG_METHOD = "UserManager : UpgradeUserAccountGiftPlan";

		String TAG_TARGETNS = oUtility.getTargetNS(sMethodName);

		oG9Log.Log(TAG_METHOD + " : Start....");
		try {

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(sMethodName);

			// --> Add Properties
			request.addProperty("accountEmail", accountEmail);
			request.addProperty("orderID", orderId);
			request.addProperty("productID", productID);
			request.addProperty("transactionDate", purchaseDateTime);
			if (!isAmazon) {
				request.addProperty("purchaseToken", PurchaseToken);
			}

			// --> write request log
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);

			GSUtilities
					.getServiceUrl(mContext,
							1800000).call(
							TAG_TARGETNS, envelope);

			soapObject_result = (SoapObject) envelope.getResponse();
			if (soapObject_result != null) {
				int iResult = Integer.parseInt(soapObject_result
						.getPropertyAsString(0));

				// Message, URL and token are read only for logging. A missing property falls back
				// to logging just the code and does not change the outcome.
				try {

					String errorMsg = soapObject_result.getPropertyAsString(1);

					String GiftUrl = soapObject_result.getProperty(2)
							.toString();
					String GiftToken = soapObject_result.getProperty(3)
							.toString();

					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + iResult
							+ " , ErrorMsg = " + errorMsg + " , GiftURL = "
							+ GiftUrl + " , GiftToken = " + GiftToken);
				} catch (Exception ex) {
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + iResult);
				}

				PendingRequests = oDataStorage.sReadPendingRequestsHash();

				switch (iResult) {

				case 0:
					eAuthenticateMessage = AuthenticateMessage.Success;

					GiftPurchaseInfo oGiftPurchaseInfo = new GiftPurchaseInfo();
					// Properties 2 and 3 are read again without a guard. If either is missing, the
					// generic catch overwrites Success with GeneralErorr and the queued entry
					// stays.
					oGiftPurchaseInfo.SetGiftToken(soapObject_result
							.getProperty(3).toString());
					oGiftPurchaseInfo.SetGiftUrl(soapObject_result
							.getProperty(2).toString());
					oDataStorage.WriteGiftPurchaseInfo(oGiftPurchaseInfo);

					if (PendingRequests.containsKey("UpgradeUserAccountGiftPlan")) {
						PendingRequests.remove("UpgradeUserAccountGiftPlan");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD
								+ " : Pending Request Removed");
					}

					break;

				case 1009:
					eAuthenticateMessage = AuthenticateMessage.DBError;
					break;

				case 1006:
					eAuthenticateMessage = AuthenticateMessage.InternalException;
					break;
				// Unlike the other upgrade calls, the gift call tells 1041 (DuplicateTransaction)
				// apart from 1042 (DuplicateToken). Both still drop the queued gift entry.
				case 1041:
					eAuthenticateMessage = AuthenticateMessage.DuplicateTransaction;
					if (PendingRequests.containsKey("UpgradeUserAccountGiftPlan")) {
						PendingRequests.remove("UpgradeUserAccountGiftPlan");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD
								+ " : Pending Request Removed");
					}
					
					break;

				case 1042:
					eAuthenticateMessage = AuthenticateMessage.DuplicateToken;
					if (PendingRequests.containsKey("UpgradeUserAccountGiftPlan")) {
						PendingRequests.remove("UpgradeUserAccountGiftPlan");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD
								+ " : Pending Request Removed");
					}
					break;

				default:
					eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
					break;

				}

			} else {
				eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			}

		} catch (SoapFault e) {
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (IOException e) {
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

		} catch (XmlPullParserException e) {
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}

		catch (Exception e) {
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}

}
