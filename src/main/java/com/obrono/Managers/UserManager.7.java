package com.obrono.Managers;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.R;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import vcard.io.ContactInviteInfo;

/**
 * Wraps account-related SOAP calls. Results are left in public fields (eAuthenticateMessage,
 * nErrorCode) that are not reset when a call starts, so read them right after the call they belong
 * to. Each call blocks until the HTTP exchange finishes.
 */
public class UserManager {
   public Enumeration.AuthenticateMessage eAuthenticateMessage;
   public int nErrorCode;
   public String errorMsg;
   private Context mContext;
   public String sDeviceLanguage;
   public String sReferralCode;
   private ParserManager oParserManager;
   private G9Utility oUtility;
   private G9Log oG9Log;



   /**
    * Sends Msg to every email key of FriendsList, with the map values as display names. Every path
    * assigns eAuthenticateMessage, and its enum name is returned, such as "Success" or
    * "NetworkErorr".
    */
   public String vInviteFriends( HashMap<String, String> FriendsList, final String Msg, final String Name) {



      final String method = "InviteNewFriends";
      final String TAG_METHOD = "UserManager : " + method;
      HttpTransportSE httpTransport;
      final String targetNamespace = this.oUtility.getTargetNS(method);
      SoapSerializationEnvelope envelope;
      this.oG9Log.Log(TAG_METHOD + " : Start");
      try {
         SoapObject request = this.oUtility.getSoapObjectWithoutDeviceID(method);
         request.addProperty("message", Msg);
         // Only line feeds are removed, so "Ann\nLee" is sent as "AnnLee" and a carriage return
         // stays. A null Name throws inside the try and ends as GeneralErorr.
         String sName = Name.replace("\n","");
         request.addProperty("name", sName);
         request.addProperty("deviceLanguage", this.sDeviceLanguage);
         // The request is logged before the email and name lists are attached, so the log shows
         // only message, name and language.
         this.oUtility.writeRequestLog(TAG_METHOD, this.oG9Log, request);

         SoapObject soapFriendsEmail = new SoapObject("Genie9", "emails");
         Collection<String> EmailKeys = FriendsList.keySet();
         for (String Email : EmailKeys) {
            soapFriendsEmail.addProperty("string", Email);
         }

         SoapObject soapFriendsName = new SoapObject("Genie9", "names");
         Collection<String> NameKeys = FriendsList.keySet();
         // This loop walks the same keySet as the email loop, so the i-th name lines up with the
         // i-th email. The map must not change between the two loops or the pairs drift apart.
         // Only the names are Base64-encoded; emails are sent as they are.
         for (String Email : NameKeys) {
            soapFriendsName.addProperty("string", GSUtilities.sEncBase64(FriendsList.get(Email)));
         }

         request.addSoapObject(soapFriendsEmail);
         request.addSoapObject(soapFriendsName);

         envelope = this.oUtility.getSoapEnvelope(request);

         httpTransport = GSUtilities.getServiceUrl(this.mContext, 1800000);
         httpTransport.call(targetNamespace, envelope);

         SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

         if (oSoapObjectResult == null) {
            this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         }
         else
         {
            // Property 0 holds the result code and must parse as an int. A non-numeric value
            // throws NumberFormatException, which the final catch turns into GeneralErorr.
            // Property 1 is an optional message; if it is missing, the log line just leaves it
            // out.
            int ResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
               String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode + " , ErrorMsg = " + ErrorMsg);
            }
            catch (Exception e)
            {
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode);
            }

            switch (ResultCode){
               case 1006:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
               break;
               case 1009:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
               break;
               case 0:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
               break;
               default:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
               break;
            }



         }

      } catch (SoapFault e) {
         // SOAP faults and I/O errors count as network errors; XML parse errors and anything else
         // count as GeneralErorr.
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (IOException e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (XmlPullParserException e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (Exception e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);
      }
      return String.valueOf(eAuthenticateMessage);
   } //end InviteFriends


   /**
    * Reports the device position, battery level and GPS state. The catch blocks here only log and
    * the switch has no default, so unlisted result codes and all failures leave
    * eAuthenticateMessage as an earlier call set it.
    */
   public void vUpdateDeviceLocation( String Lat, String Long , int Provider , String Accuracy , int BatteryLevel , Boolean vServiceEnabled) {
      final String method = "UpdateDeviceLocation";
      final String TAG_METHOD = "UserManager : vUpdateDeviceLocation";
      HttpTransportSE httpTransport;
      final String targetNamespace = oUtility.getTargetNS(method);
      SoapSerializationEnvelope envelope;
      oG9Log.Log(TAG_METHOD + " : Start");
      try {
         SoapObject request = oUtility.getSoapObjectDefault(method);
         request.addProperty("buildNumber", "6.3.3.800");
         request.addProperty("latitude", Lat);
         request.addProperty("longitude", Long);
         request.addProperty("provider", Provider);
         request.addProperty("accuracy", Accuracy);
         request.addProperty("gpsEnabled", vServiceEnabled);
         request.addProperty("batterylevel", BatteryLevel);
         oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

         envelope = oUtility.getSoapEnvelope(request);

         httpTransport = GSUtilities.getServiceUrl(mContext);
         httpTransport.call(targetNamespace, envelope);

         SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

         if (oSoapObjectResult == null) {
            this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         }else
         {
            int ResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
               String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
               oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode + " , ErrorMsg = " + ErrorMsg);
            }
            catch (Exception e)
            {
               oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode);
            }
            switch (ResultCode){
               case 0:
                  // Success is assigned before the XML is parsed, and the catches here don't touch
                  // the field, so a parse failure still leaves Success.
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                  // Property 2 carries the XML payload and is read only on result code 0.
                  String sXmlResult = oSoapObjectResult.getPropertyAsString(2);

                  oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                  oParserManager.vParseAuthenticateXML(sXmlResult);

               break;
               case 1006:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
               break;
               case 1009:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
               break;
            }


         }

      } catch (SoapFault e) {
         oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

      } catch (SocketTimeoutException e) {
         oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

      } catch (IOException e) {
         if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
            oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
         }
         else
         {
            oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
         }
      } catch (XmlPullParserException e) {
         oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

      } catch (Exception e) {
         oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);

      }
   }


   /**
    * Fetches the friends who have joined. The parsed list is read from ParserManager rather than
    * from the response.
    */
   public ArrayList<ContactInviteInfo> aGetJoinedFriends(){
      final String method = "GetUserFriends";
      final String TAG_METHOD = "UserManager : aGetJoinedFriends";
      HttpTransportSE httpTransport;
      final String targetNamespace = this.oUtility.getTargetNS(method);
      SoapSerializationEnvelope envelope;
      this.oG9Log.Log(TAG_METHOD + " : Start");
      try {
         SoapObject request = this.oUtility.getSoapObjectWithoutDeviceID(method);
         this.oUtility.writeRequestLog(TAG_METHOD, this.oG9Log, request);

         envelope = this.oUtility.getSoapEnvelope(request);

         httpTransport = GSUtilities.getServiceUrl(this.mContext);
         httpTransport.call(targetNamespace, envelope);

         SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

         if (oSoapObjectResult == null) {
            this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         }
         else
         {
            int ResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
               String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode + " , ErrorMsg = " + ErrorMsg);
            }
            catch (Exception e)
            {
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode);
            }

            switch (ResultCode){
               case 1014:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.AuthenticationError;
               break;
               case 1006:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
               break;
               case 1009:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
               break;
               case 0:
                  String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                  oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);

                  // Success is set before parsing; if vParseJoinedFriendsXML throws, the final
                  // catch replaces it with GeneralErorr.
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                  oParserManager.vParseJoinedFriendsXML(sXmlResult);
               break;
               default:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
               break;
            }



         }

      } catch (SoapFault e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (IOException e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (XmlPullParserException e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (Exception e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);
      }
      // The parser's InvitedFriends list is returned on every path, failures included, so callers
      // must check eAuthenticateMessage before using it.
      return oParserManager.InvitedFriends;
   }

   /**
    * UpdateUserGoogleDeviceID
    * This method updates FCM token to server
    *
    ***/
   public void UpdateUserGoogleDeviceID(String Token)
   {
      final String methodName = "UpdateDeviceGoogleDeviceID";
      final String TAG_METHOD = "UserManager : UpdateUserGoogleDeviceID";
      HttpTransportSE httpTransportSE;
      final String asTargetNameSpace = this.oUtility.getTargetNS(methodName);
      SoapSerializationEnvelope soapEnvelope;
      this.oG9Log.Log(TAG_METHOD + " : Start");

      try {
         SoapObject request = this.oUtility.getSoapObjectDefault(methodName);
         request.addProperty("buildNumber", "6.3.3.800");
         request.addProperty("googleDeviceID", Token);
         this.oUtility.writeRequestLog(TAG_METHOD, this.oG9Log, request);

         soapEnvelope = this.oUtility.getSoapEnvelope(request);

         httpTransportSE = GSUtilities.getServiceUrl(this.mContext, 1800000);
         httpTransportSE.call(asTargetNameSpace, soapEnvelope);

         SoapObject oSoapObjectResult = (SoapObject) soapEnvelope.getResponse();

         if (oSoapObjectResult == null) {
            this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         }
         else
         {
            int ResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
               String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode + " , ErrorMsg = " + ErrorMsg);
            }
            catch (Exception e)
            {
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode);
            }

            switch (ResultCode){
               case 1006:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
               break;
               case 1009:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
               break;
               case 0:
                  this.oG9Log.Log("Firebase FCM Token updated successfully");
                  // The token is saved locally only after the server returns 0.
                  // eAuthenticateMessage is not assigned on this path, so it keeps its earlier
                  // value.
                  SharedPrefUtil.setFCMToken(mContext, Token);

                  break;
               default:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
               break;
            }



         }

      } catch (SoapFault e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (IOException e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (XmlPullParserException e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (Exception e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);
      }
   }

   /**
    * Sends sReferralCode and reports through nErrorCode: 0 on success, 102 for an empty response,
    * 101 for an unlisted result code, otherwise the translated code from the switch. Transport and
    * parse failures are thrown as CustomExceptions, not stored. sReferralCode must be non-null:
    * its length is read before the try, so a null throws an unwrapped NullPointerException.
    */
   public void vUpdateUserReferralOrGiftCode() throws CustomExceptions {
      final String method = "UpdateUserReferralCode";
      final String TAG_METHOD = "UserManager : vUpdateUserReferralOrGiftCode";

      // The SOAP action always uses the namespace of UpdateUserReferralCode, even when the request
      // is built for UpdateGiftToken or UpdateBonusGiftCode.
      final String targetNamespace = this.oUtility.getTargetNS(method);

      String updated;
      // the code length selects the service method: 5 = gift token, 4 = bonus gift code, else referral code
      if(sReferralCode.length() == 5)
         updated = "UpdateGiftToken";
      else if(sReferralCode.length() == 4)
         updated = "UpdateBonusGiftCode";
      else
       updated = method;

      this.oG9Log.Log(TAG_METHOD + " : Start");
      try {
         SoapObject request = this.oUtility.getSoapObjectWithoutDeviceID(updated);

         if(sReferralCode.length() == 5)
            request.addProperty("giftToken", sReferralCode);
         else if (sReferralCode.length() == 4)
            request.addProperty("bonusGiftCode", sReferralCode);
          else
           request.addProperty("referralCode", sReferralCode);

         this.oUtility.writeRequestLog(TAG_METHOD, this.oG9Log, request);
         SoapSerializationEnvelope envelope = this.oUtility.getSoapEnvelope(request);

         HttpTransportSE httpTransport = GSUtilities.getServiceUrl(this.mContext, 1800000);
         httpTransport.call(targetNamespace, envelope);

         SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

         if (oSoapObjectResult == null) {
            this.nErrorCode = 102;
         } else {
            // A non-numeric result code here ends as CustomExceptions code 101.
            int ResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
               String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode + " , ErrorMsg = " + ErrorMsg);
            } catch (Exception e) {
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode);
            }

            // Server result codes become the app's own codes. For example, 1014 becomes 1002, and
            // both 1031 and 1051 become 1019. The two schemes overlap, so a number like 1014 means
            // different things before and after this switch.
            switch (ResultCode) {
               case 0:
                  // nErrorCode is set to 0 before parsing. If vParseAddUser throws, the method
                  // ends with CustomExceptions code 101 while nErrorCode still reads 0.
                  nErrorCode = 0;
                  String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                  this.oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                  oParserManager.vParseAddUser(sXmlResult);
               break;
               case 1003:
                  nErrorCode = 1016;
               break;
               case 1005:
                  nErrorCode = 1014;
               break;
               case 1006:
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
               case 1000:
                  nErrorCode = 1018;
               break;
               case 1004:
                  nErrorCode = 1015;
               break;
               case 1035: // forced update
                  nErrorCode = 1020;

                  // notify the user that a forced update is required
                  G9NotificationManager oG9NotificationManager = new G9NotificationManager(this.mContext);
                  oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
               break;
               case 1051:
               case 1031:
                  nErrorCode = 1019;
               break;
               case 1045:
                  nErrorCode = 1051;
               break;
               case 1044:
                  nErrorCode = 1050;
               break;
               case 1043:
                  nErrorCode = 1052;
               break;
               case 1047:
                  nErrorCode = 1061;
               break;
               case 1023:
                  nErrorCode = 1008;
               break;


               default:
                  nErrorCode = 101;
               break;
            }




         }

      } catch (SoapFault e) {
         throw new CustomExceptions(e, 1009, TAG_METHOD);

      } catch (SocketTimeoutException e) {
         // This catch must stay ahead of the IOException catch because SocketTimeoutException is a
         // subclass; the reverse order does not compile. Timeouts get 1010 rather than 100.
         throw new CustomExceptions(e, 1010, TAG_METHOD);

      } catch (IOException e) {
         // Only the top stack frame is checked for "ssl", ignoring case. A match gives 1000, and
         // any other I/O failure gives 100.
         if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
            throw new CustomExceptions(e, 1000, TAG_METHOD);
         }
         else
         {
            throw new CustomExceptions(e, 100, TAG_METHOD);
         }
      } catch (XmlPullParserException e) {
         throw new CustomExceptions(e, 1011, TAG_METHOD);

      } catch (Exception e) {
         throw new CustomExceptions(e, 101, TAG_METHOD);

      }
   }

   /**
    * Tells the service the device was just used, sending only the build number. Result code 1014
    * maps to AuthenticationError and unlisted codes to GeneralErorr.
    */
   public void UpdateUserDeviceLastUse()
   {
      final String method = "UpdateUserDeviceLastUse";
      final String TAG_METHOD = "UserManager : UpdateUserDeviceLastUse";
      HttpTransportSE httpTransport;
      final String targetNamespace = oUtility.getTargetNS(method);
      SoapSerializationEnvelope envelope;
      oG9Log.Log(TAG_METHOD + " : Start");
      try {
         SoapObject request = oUtility.getSoapObjectDefault(method);
         request.addProperty("buildNumber", "6.3.3.800");
         oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

         envelope = oUtility.getSoapEnvelope(request);

         httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);
         httpTransport.call(targetNamespace, envelope);

         SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

         if (oSoapObjectResult == null) {
            this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         }else
         {
            int ResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
               String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
               oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode + " , ErrorMsg = " + ErrorMsg);
            }
            catch (Exception e)
            {
               oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode);
            }
            switch (ResultCode){
               case 1014:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.AuthenticationError;
               break;
               case 0:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
               break;
               case 1006:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.InternalException;
               break;
               case 1009:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.DBError;
               break;
               default:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
               break;
            }


         }

      } catch (SoapFault e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (IOException e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.NetworkErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (XmlPullParserException e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);

      } catch (Exception e) {
         this.eAuthenticateMessage = Enumeration.AuthenticateMessage.GeneralErorr;
         oUtility.writeExceptionLog(this.oG9Log, e, TAG_METHOD);
      }
   }
}
