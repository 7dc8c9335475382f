package com.obrono.Managers;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration.AuthenticateMessage;
import com.obrono.Utility.Enumeration.NotificationType;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import java.io.IOException;
import java.util.HashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class UserManager
{

	private DataStorage oDataStorage;
	private G9SharedPreferences oSharedPreferences;
	private Context mContext;
	public int nErrorCode;
	public String errorMsg;
	private G9Log oG9Log;
	private G9Utility oUtility;
	public AuthenticateMessage eAuthenticateMessage;

	public void vSaveUserSettings()
	{

		String TAG_METHOD = "UserManager : vSaveUserSettings";

		String method = "InsertDeviceSettings";

		String targetNamespace = oUtility.getTargetNS(method);

		oG9Log.Log(TAG_METHOD + " : Start");

		try
		{

			SoapObject request = oUtility
					.getSoapObjectDefault(method);

			request.addProperty("buildNumber", "6.3.3.800");

			request.addProperty("deviceSettings", oUtility
					.sGenerateUserSetting());

			oUtility.writeRequestLog(TAG_METHOD,oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			HttpTransportSE oHttpTransportSE = GSUtilities.getServiceUrl(mContext);
			oHttpTransportSE.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

			if (oSoapObjectResult == null)
			{
				nErrorCode = 102;
				return;
			}
			
			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try{
				String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = "+ErrorMsg);
			}catch(Exception e)
			{
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}
			

			switch (result)
			{
				case 0:
					nErrorCode = 0;
					break;
				case 1000:
					nErrorCode = 1018;
					break;
				case 1003:
					nErrorCode = 1016;
					break;
				case 1004:
					nErrorCode = 1015;
					break;
				case 1005:
					nErrorCode = 1014;
					break;

				case 1006:
				case 1009:
					nErrorCode = 1013;
					break;
				case 1007:
					nErrorCode = 1012;
					break;
				case 1014:
					nErrorCode = 1002;
					break;
				case 1015:
					nErrorCode = 1003;
					break;
				case 1023:
					nErrorCode = 1008;
					break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;

				default:
					nErrorCode = 101;
			}

		} catch (SoapFault s)
		{
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;

			oUtility.writeExceptionLog(oG9Log, s, TAG_METHOD);

		} catch (IOException io)
		{

			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;

			oUtility.writeExceptionLog(oG9Log, io, TAG_METHOD);

		} catch (XmlPullParserException XmlE)
		{

			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;

			oUtility.writeExceptionLog(oG9Log, XmlE, TAG_METHOD);

		} catch (Exception exp)
		{
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;

			oUtility.writeExceptionLog(oG9Log, exp, TAG_METHOD);
		} finally
		{
		}
	}

	
	public void UpdateBonusSpace(final int categoryIndex) throws CustomExceptions
	{
		String TAG_METHOD = "UserManager : UpdateBonusSpace";

		String method = "UpdateBonusSpace";

		String targetNamespace = oUtility.getTargetNS(method);

		oG9Log.Log(TAG_METHOD + " : Start .......");

		try
		{

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(method);

			request.addProperty("bonusType",
					categoryIndex);

			oUtility.writeRequestLog(TAG_METHOD,oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			HttpTransportSE oHttpTransportSE = GSUtilities.getServiceUrl(mContext);
			oHttpTransportSE.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

			if (oSoapObjectResult == null)
			{
				nErrorCode = 102;
				return;
			}
			
			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try{
				String ErrorMsg  = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = "+ErrorMsg);
			}catch(Exception e)
			{
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}
			

			switch (result)
			{
				case 0:
				{
					oG9Log.Log(TAG_METHOD + " : SUCCESS ....");
					nErrorCode = 0;
					
					HashMap<Integer,Integer> MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
					
					MoreSpaceItems.put(categoryIndex, 1);
					
					oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
				}
				break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
			}

		} catch (SoapFault s)
		{
			nErrorCode = 1009;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: SOAP_FAULT_ERROR");
			throw new CustomExceptions(s, nErrorCode, TAG_METHOD);

		} catch (IOException io)
		{
			nErrorCode = 1018;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: IO_ERROR");
			throw new CustomExceptions(io, nErrorCode, TAG_METHOD);

		} catch (XmlPullParserException XmlE)
		{
			nErrorCode = 1011;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: XMLPULL_PARSER_ERROR");
			throw new CustomExceptions(XmlE, nErrorCode, TAG_METHOD);

		} catch (Exception exp)
		{
			nErrorCode = 101;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: GENERAL_ERROR");
			throw new CustomExceptions(exp, nErrorCode, TAG_METHOD);
		} finally
		{
		}
	}

	public void UpdateVideosBonus(final int categoryIndex) throws CustomExceptions
	{
		String TAG_METHOD = "UserManager : UpdateVideosBonus";

		String method = "UpdateVideosBonus";

		String targetNamespace = oUtility.getTargetNS(method);

		oG9Log.Log(TAG_METHOD + " : Start .......");

		try
		{

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(method);

			oUtility.writeRequestLog(TAG_METHOD,oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			HttpTransportSE oHttpTransportSE = GSUtilities.getServiceUrl(mContext);
			oHttpTransportSE.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

			if (oSoapObjectResult == null)
			{
				nErrorCode = 102;
				return;
			}
			
			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try{
				String ErrorMsg  = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = "+ErrorMsg);
			} catch (Exception e)
			{
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}
			

			switch (result)
			{
				case 0:
				{
					oG9Log.Log(TAG_METHOD + " : SUCCESS ....");
					nErrorCode = 0;

					HashMap<Integer,Integer> MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
					MoreSpaceItems.put(categoryIndex, 1);
					oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
				}
				break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
			}

		} catch (SoapFault s)
		{
			nErrorCode = 1009;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: SOAP_FAULT_ERROR");
			throw new CustomExceptions(s, nErrorCode, TAG_METHOD);

		} catch (IOException io)
		{
			nErrorCode = 1018;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: IO_ERROR");
			throw new CustomExceptions(io, nErrorCode, TAG_METHOD);

		} catch (XmlPullParserException XmlE)
		{
			nErrorCode = 1011;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: XMLPULL_PARSER_ERROR");
			throw new CustomExceptions(XmlE, nErrorCode, TAG_METHOD);

		} catch (Exception exp)
		{
			nErrorCode = 101;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: GENERAL_ERROR");
			throw new CustomExceptions(exp, nErrorCode, TAG_METHOD);
		} finally
		{
		}
	}

	public void UpdateTapjoyBonusSpace(final long AddedCapacity)
			throws CustomExceptions
	{
		String TAG_METHOD = "UserManager : UpdateTapjoyBonusSpace";

		String method = "UpdateUserAdsSpace";

		String targetNamespace = oUtility.getTargetNS(method);

		oG9Log.Log(TAG_METHOD + " : Start .......");

		try
		{

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(method);

			request.addProperty("adsBonusSpace", AddedCapacity);
			
			oUtility.writeRequestLog(TAG_METHOD,oG9Log, request);
			
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			HttpTransportSE oHttpTransportSE = GSUtilities
					.getServiceUrl(mContext);
			oHttpTransportSE.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

			if (oSoapObjectResult == null)
			{
				nErrorCode = 102;
				return;
			}

			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			String ErrorMsg = "Success";
			if (result != 0)
			{
				// the server did not take the bonus, so it is added to the locally kept capacity
				ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
				Long TapjoyCapacity = oSharedPreferences.getPreferences("TapjoyBonusCapacity", 0L);
				oSharedPreferences.setPreferences("TapjoyBonusCapacity", TapjoyCapacity.longValue() + AddedCapacity);
				oG9Log.Log(TAG_METHOD + " : TapJoyCapacity = " + oSharedPreferences.getPreferences("TapjoyBonusCapacity", 0L));
			}
			oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result
					+ " , ErrorMsg = " + ErrorMsg);

			switch (result)
			{
				case 0:
				{
					Long Current_Tapjoy_Capacity = Long.parseLong(oSoapObjectResult.getPropertyAsString(1));
					nErrorCode = 0;
					oSharedPreferences.setPreferences("TapjoyBonusCapacity", Current_Tapjoy_Capacity.longValue());
					HashMap< String, Object > PendingRequests = oDataStorage.sReadPendingRequestsHash();
					if (PendingRequests.containsKey("TapJoyPendingTransaction"))
					{
						PendingRequests.remove("TapJoyPendingTransaction");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD + " : Pending Request Removed");
					}
				}
				break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
			}

		} catch (SoapFault s)
		{
			nErrorCode = 1009;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: SOAP_FAULT_ERROR");
			throw new CustomExceptions(s, nErrorCode, TAG_METHOD);

		} catch (IOException io)
		{
			nErrorCode = 1018;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: IO_ERROR");
			throw new CustomExceptions(io, nErrorCode, TAG_METHOD);

		} catch (XmlPullParserException XmlE)
		{
			nErrorCode = 1011;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: XMLPULL_PARSER_ERROR");
			throw new CustomExceptions(XmlE, nErrorCode, TAG_METHOD);

		} catch (Exception exp)
		{
			nErrorCode = 101;
			oG9Log.Log(TAG_METHOD + " : EXCEPTION:: GENERAL_ERROR");
			throw new CustomExceptions(exp, nErrorCode, TAG_METHOD);
		} finally
		{
		}
	}

	public void vUpdateUserRootedFlag(final boolean isActivated)
	{

		String TAG_METHOD = "UserManager : vUpdateUserRootedFlag";
		String method = "UpdateUserRootedFlag";

		String targetNamespace = oUtility.getTargetNS(method);

		oG9Log.Log(TAG_METHOD + " : Start");

		try
		{

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(method);

			request.addProperty("isRooted", isActivated);

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			HttpTransportSE oHttpTransportSE = GSUtilities.getServiceUrl(mContext);
			oHttpTransportSE.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

			if (oSoapObjectResult == null)
			{
				nErrorCode = 102;
				return;
			}

			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try{
				String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = "+ErrorMsg);
			}catch(Exception e)
			{
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}

			switch (result)
			{

				case 0:
					HashMap< String, Object > PendingRequests = oDataStorage.sReadPendingRequestsHash();
					if (PendingRequests.containsKey("vUpdateUserRootedFlag"))
					{
						PendingRequests.remove("vUpdateUserRootedFlag");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD + " : Pending Request Removed");
					}
					authenticateUser(true);
					break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					break;
			}

		} catch (Exception exp)
		{
			// keep the flag as a pending request so it can be sent again later
            HashMap< String, Object > PendingRequests = oDataStorage.sReadPendingRequestsHash();
            PendingRequests.put("vUpdateUserRootedFlag" , isActivated);
            oDataStorage.vWritePendingRequestsHash(PendingRequests);
			oUtility.writeExceptionLog(oG9Log, exp, TAG_METHOD);

		} finally
		{

		}
	}

	public void vDeleteUser()
	{

		String TAG_METHOD = "UserManager : vDeleteUser";
		String method = "DeleteUser";

		String targetNamespace = oUtility.getTargetNS(method);

		oG9Log.Log(TAG_METHOD + " : Start");

		try
		{

			SoapObject request = oUtility
					.getSoapObjectWithoutDeviceID(method);

			oUtility.writeRequestLog(TAG_METHOD,oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			HttpTransportSE oHttpTransportSE = GSUtilities.getServiceUrl(mContext);
			oHttpTransportSE.call(targetNamespace, envelope);

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

			if (oSoapObjectResult == null)
			{
				eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
				return;
			}
			
			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try{
				String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = "+ErrorMsg);
			}catch(Exception e){
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}
			
			switch (result)
			{
				case 0:
					eAuthenticateMessage = AuthenticateMessage.Success;
					break;
				case 1015:
				case 1007:
					eAuthenticateMessage = AuthenticateMessage.AuthenticationError;
					break;
				case 1006:
					eAuthenticateMessage = AuthenticateMessage.InternalException;
					break;
				case 1023:
					eAuthenticateMessage = AuthenticateMessage.NotLatestDevice;
					break;

			}

		} catch (SoapFault s)
		{
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			oUtility.writeExceptionLog(oG9Log, s, TAG_METHOD);

		} catch (IOException io)
		{

			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;

			oUtility.writeExceptionLog(oG9Log, io, TAG_METHOD);

		} catch (XmlPullParserException XmlE)
		{

			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;

			oUtility.writeExceptionLog(oG9Log, XmlE, TAG_METHOD);

		} catch (Exception exp)
		{
			eAuthenticateMessage = AuthenticateMessage.GeneralErorr;

			oUtility.writeExceptionLog(oG9Log, exp, TAG_METHOD);
		} finally
		{

		}
	}
}
