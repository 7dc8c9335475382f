/*
 * Wraps the account, device, purchase and notification calls the app makes to a SOAP web service,
 * plus a few plain HTTP downloads. Nearly every public method follows one pattern: build a
 * SoapObject through G9Utility, add properties taken from the public fields or the arguments, log
 * it, send it through the HttpTransportSE returned by GSUtilities, then read property 0 of the
 * response as an integer status code. That status is translated into nErrorCode or
 * eAuthenticateMessage, which callers read after the call returns, so an instance carries its last
 * result as shared mutable state rather than as a return value. Success paths usually hand an XML
 * or JSON payload to ParserManager or DataStorage and write flags into G9SharedPreferences.
 * Callers must fill fields such as LoginUserMethod, sEmailAddress and sPassword before the
 * registration and authentication methods. Network failures either become CustomExceptions
 * carrying a code or are only logged, depending on the method.
 */
package com.obrono.Managers;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.gcloudbackup.R;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;
import android.os.Build;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration.AuthenticateMessage;
import com.obrono.Utility.Enumeration.NotificationType;
import java.util.HashMap;
import com.obrono.Utility.GiftPurchaseInfo;
import com.obrono.subscribtion.IabHelper.PurchaseState;
import java.util.ArrayList;
import java.util.Collection;
import vcard.io.ContactInviteInfo;
import android.os.SystemClock;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.UserUtil;
import com.obrono.timeline.PendingItem;
import com.obrono.timeline.ResponseItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Every request method overwrites nErrorCode or eAuthenticateMessage on the instance, so if two
 * calls overlap on one UserManager the fields hold whichever result was written last; give each
 * concurrent task its own instance.
 */
public class UserManager {
	/**
	 * Prefix for log lines; only some methods build TAG_METHOD from it, while the rest hard-code
	 * the same "UserManager : " text.
	 */
	private final String TAG = "UserManager";
	/**
	 * Set from context.getApplicationContext() in the constructor, so a long-lived manager does
	 * not keep an Activity reachable through this reference; it is used for resources,
	 * preferences, notifications and transports.
	 */
	private Context mContext;
	/**
	 * Holds the login kind as text. Each check compares it with
	 * String.valueOf(Enumeration.LogInUsing.Email.ordinal()): equal means an email login, anything
	 * else selects the social service methods and the socialId property. Several methods call
	 * equals on it directly, so it must be non-null before vAddUserOLD, authenticateAccount,
	 * authenticateAccountForAOS and the 1014 branch of retrieveNotificationCenterItems.
	 * requestGuid fills it from the "LoginMethod" preference.
	 */
	public String LoginUserMethod;
	/**
	 * Social account identifier. It is sent as socialId, and for social logins it replaces the
	 * email or phone as the identifier mixed into the hashed password.
	 */
	public String LoginUserID;
	/**
	 * Result channel for delete, purchase, invite, location, friends and token calls. No method
	 * resets it at the start of a call, so a path that assigns nothing leaves the previous outcome
	 * in place.
	 */
	public Enumeration.AuthenticateMessage eAuthenticateMessage;
	/**
	 * Result channel for most other calls. 0 means success and 102 means the response body was
	 * null; 101 usually means an unmatched server code or an unexpected exception. Like
	 * eAuthenticateMessage it is never reset at entry: vGetAccountDevices, for instance, changes
	 * it only on a null response or status 0.
	 */
	public int nErrorCode;
	/**
	 * Only vUpdateUserEmail assigns this field, with the server message from property 1. Other
	 * methods declare a local with the same name that hides it.
	 */
	public String errorMsg;
	private G9SharedPreferences oSharedPreferences;
	/**
	 * Written only when UpgradeAvangate or SendPurchaseLinkByEmail takes the 1034 branch with the
	 * INVALID_LICENCE secondary code, taking its text from response property 4. Otherwise it keeps
	 * its previous value, starting from "".
	 */
	public String ErrorMSG = "";
	public String sDeviceID;
	/**
	 * Sent as "name" by both registration methods. When it is null or empty, oUtility.GetName()
	 * supplies the value instead.
	 */
	public String sFullName;
	/**
	 * Sent as "email" by registration and authentication. When it is null or empty, authentication
	 * hashes the phone number instead. requestGuid loads it from the "userName" preference.
	 */
	public String sEmailAddress;
	/**
	 * Raw password entered by the user. Registration sends its SHA-256 digest. Authentication
	 * sends GSUtilities.sGetUserPassword of identifier, password and timestamp, so the field
	 * itself is never placed in a request.
	 */
	public String sPassword;
	public String sCountryCode;
	/**
	 * Used as the hash identifier when no email is set, and sent as mobileNo for email logins.
	 * requestGuid sets it to "+" followed by country code and number when there is no email, and
	 * to null when an email exists.
	 */
	public String sPhoneNumber;
	/**
	 * Sent as "timezone" only by the two registration methods.
	 */
	public String sTimeZone;
	/**
	 * Sent as "androidVersion". vAddUser and insertDevice prefix it with "Android " in the AOS
	 * flavor; vAddUserOLD, replaceDevice, vCloneDevice and vCopyDevice send it unchanged.
	 */
	public String sAndroidVersion;
	/**
	 * The device detail fields from here to sDeviceLanguage are copied verbatim into the
	 * registration and device requests. Nothing in this class fills them, so the caller must set
	 * them before those calls or nulls are sent.
	 */
	public String sIMEI;
	public String sSerialNumber;
	public String sModelNumber;
	public String sManufacturer;
	public String sConnectionType;
	/**
	 * Sent as "licenceKey" (spelled that way on the wire) by both registration methods.
	 */
	public String sLicenseKey;
	public String sBatteryLevel;
	/**
	 * Also sent by vInviteFriends, so the server receives the language along with the invitation
	 * message.
	 */
	public String sDeviceLanguage;
	public String sGUID;
	/**
	 * Read by vAddUser and vAddUserOLD and by vUpdateUserReferralOrGiftCode. The latter calls
	 * length() on it, so it must be non-null there, and its length selects the service method.
	 */
	public String sReferralCode;
	public String sReferralCodeSource;
	/**
	 * Shared parser whose public results (arDeviceInfo, InvitedFriends) are read straight after
	 * parse calls. Those lists therefore reflect the most recent parse made through this instance,
	 * whichever method ran it.
	 */
	private ParserManager oParserManager;
	private final String Authenticate1 = "authenticateUser";
    private final String Authenticate3 = "vMigrateUser";
	/**
	 * Local store behind the pending-request hash, the more-space item hash, gift purchase info,
	 * the device list, special offers and pending timeline items.
	 */
	private DataStorage oDataStorage;
	/**
	 * Builds the SoapObject variants (with a given device ID, without one, "plain" and "default"),
	 * envelopes, target namespaces, request and exception logs, and user settings XML.
	 */
	private G9Utility oUtility;
	private G9Log oG9Log;

	/**
	 * The constructor creates every collaborator eagerly. It calls prepareLogSession before any
	 * method logs, so oG9Log is ready as soon as construction ends.
	 */
	public UserManager(Context context){
		mContext = context.getApplicationContext();
		oSharedPreferences = G9SharedPreferences.getInstance(this.mContext);
		oParserManager = new ParserManager(mContext);
		oDataStorage = new DataStorage(mContext);
		oUtility = new G9Utility(mContext);
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(this.getClass());
	}

	/**
	 * Update user name.
	 * @param sName Name
	 */
	public void UpdateUserName(final String sName) {
		int nReturnValue = 0;
		String sMethodName = "UpdateUserName";
		String TAG_METHOD = TAG + " : " + sMethodName;
		SoapObject oSoapObjectReturn;
		String sPropertyName = "";
		String sPropertyData = "";
		// The namespace from getTargetNS is passed as the SOAP action to call, so it must be
		// derived from the same method name the request object was built with.
		String targetNS = oUtility.getTargetNS(sMethodName);

		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			// Uses the without-device-ID builder with a single "name" property. The account-level
			// calls below use the same builder, while device-level calls such as vSaveUserSettings
			// use getSoapObjectDefault.
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(sMethodName);

			sPropertyName = "name";
			sPropertyData = sName;
			request.addProperty(sPropertyName, sPropertyData);

			oUtility.writeRequestLog(TAG_METHOD,oG9Log,request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
			HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext);
			// HttpTransportSE.call performs the HTTP exchange synchronously and blocks until the
			// response arrives. This method must therefore run off the Android main thread, where
			// network access is rejected.
			androidHttpTransport.call(targetNS , envelope);
			// The cast assumes a structured response. A primitive result would raise
			// ClassCastException, which the generic catch turns into 101.
			oSoapObjectReturn = (SoapObject) envelope.getResponse();

			if (oSoapObjectReturn == null) {
				nErrorCode = 102;
			} else {
				// Property 0 is the status code. A non-numeric value throws NumberFormatException,
				// which reaches the generic handler and becomes 101.
				nReturnValue = Integer.parseInt(oSoapObjectReturn
						.getPropertyAsString(0));
				// Property 1 is an optional message that is only logged. If reading it fails, the
				// log line is written without it and processing continues.
				try {
					String tempErrorMsg = oSoapObjectReturn.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nReturnValue + " , ErrorMsg = " + tempErrorMsg);
				} catch (Exception e) {
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nReturnValue);
				}
				// Server codes are renumbered into app codes rather than passed through; for
				// example, server 1005 becomes app code 1014 and server 1023 becomes 1008.
				switch (nReturnValue) {
					case 0: // Success
						nErrorCode = 0;
						// The name is written to the "name" preference only after status 0, so the
						// stored name changes only once the server has accepted it.
						oSharedPreferences.setPreferences("name", sName);
						break;
					// Server 1000 maps to 1018, the same code this method uses for an IOException.
					case 1000:
						nErrorCode = 1018;
						break;
					case 1003:// Wrong Encrypted Data
						nErrorCode = 1016;
						break;
					case 1004:// File not found
						nErrorCode = 1015;
						break;
					case 1005:// Name is Empty or small
						nErrorCode = 1014;
						break;
					case 1006:// Phone is Empty or short
						nErrorCode = 1013;
						break;
					case 1007:// E-Mail is Empty or short
						nErrorCode = 1012;
						break;
					case 1014:// Please Update (For Force update)
						nErrorCode = 1002;
						break;
					case 1015:// Publish Update (For Force update)
						nErrorCode = 1003;
						break;
					case 1023:// Country Code Problem SubString...
						nErrorCode = 1008;
						break;
					case 1035:// TIC_FORCE_UPDATE_ERROR
						nErrorCode = 1020;
						// Besides setting 1020, status 1035 posts a force-update notification
						// whose message and title come from string resources.
						G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
						oG9NotificationManager.vShowNotification(
								Enumeration.NotificationType.ForceUpdate,
								mContext.getString(R.string.Notification_ForceUpdate_msg),
								mContext.getString(R.string.Notification_ForceUpdate_Title));
						break;
					default:// Just in Case...
						nErrorCode = 101;
						break;
				}
			}
		} catch (SoapFault e) {
			// Failures are logged and not rethrown, so the caller sees only nErrorCode.
			// SocketTimeoutException is a subclass of IOException and lands in the 1018 branch
			// here, whereas vAddUser reports timeouts as 1010.
			nErrorCode = 1009;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (IOException e) {
			nErrorCode = 1018;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (XmlPullParserException e) {
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (Exception e) {
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}

	/**
	 * New way to authenticate with the server.
	 * The most important part being register the new user,
	 * but it could also be used to authenticate a user even if he has logged out
	 * @throws CustomExceptions HAndles errors
	 */
    public void vAddUser() throws CustomExceptions {
        // Registers a new account or re-authenticates an existing one through the single
        // "AddAccount" method. Unlike vAddUserOLD, it sends socialId and socialMethod on every
        // request, even for email logins.
        int nReturnValue;
        String sMethodName = "AddAccount";
        String TAG_METHOD = TAG + " : " + sMethodName;
        SoapObject oSoapObjectReturn;
        String sPropertyName;
        String sPropertyData;
        String targetNS = oUtility.getTargetNS(sMethodName);

        String sXmlResult;

        oG9Log.Log(TAG_METHOD + " : Start");
        try {
            // Built with the "plain" builder, the same one used by vAddUserOLD and both
            // authenticateAccount methods.
            SoapObject request = oUtility.getSoapObjectPlain(sMethodName);

            sPropertyName = "licenceKey";
            sPropertyData = sLicenseKey;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "name";
            // isNullOrEmpty covers both null and "", so either case makes oUtility.GetName()
            // provide the name.
            if (!GSUtilities.isNullOrEmpty(sFullName)) {
                sPropertyData = sFullName;
            } else {
                sPropertyData = oUtility.GetName();
            }
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "email";
            sPropertyData = sEmailAddress;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "socialId";
            sPropertyData = LoginUserID;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "socialMethod";
            sPropertyData = LoginUserMethod;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "password";
            // Only the SHA-256 digest of sPassword goes into the request. vUpdateUserPassword
            // hashes its argument the same way, so both must keep using one digest function.
            sPropertyData = GSUtilities.sStringToSHA256(sPassword);
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "timezone";
            sPropertyData = sTimeZone;
            request.addProperty(sPropertyName, sPropertyData);


			sPropertyName = "buildNumber";
			// The build number is a literal repeated in many methods of this class; changing it
			// means updating every occurrence.
			sPropertyData = "6.3.3.800";
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "androidVersion";
            // In the AOS flavor the version is sent as "Android " plus sAndroidVersion; other
            // flavors send the field as-is.
            if (GSUtilities.isAOSFlavor()) {
            	sPropertyData = "Android " + sAndroidVersion;
			} else {
				sPropertyData = sAndroidVersion;
			}
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "imei";
            sPropertyData = sIMEI;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "sn";
            sPropertyData = sSerialNumber;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "modelNo";
            sPropertyData = sModelNumber;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "manufacturer";
            sPropertyData = sManufacturer;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "batteryLevel";
            sPropertyData = sBatteryLevel;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "connectionType";
            sPropertyData = sConnectionType;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "internalSDCard";
            // Both SD card paths are queried from StorageUtil at request time rather than cached
            // in fields.
            sPropertyData = StorageUtil.getInternalSdcardPath();
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "externalSDCard";
            sPropertyData = StorageUtil.getExternalSdcardPath();
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "deviceLanguage";
            sPropertyData = sDeviceLanguage;
            request.addProperty(sPropertyName, sPropertyData);

            //There is no google device ID being used anymore
            sPropertyName = "googleDeviceID";
            sPropertyData = "";
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "isTablet";
            // isTablet is sent as a boxed Boolean from oUtility.isTabletInGeneral.
            request.addProperty(sPropertyName, Boolean.valueOf(oUtility.isTabletInGeneral()));

            sPropertyName = "referralCode";
            sPropertyData = sReferralCode;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "referralCodeSource";
            sPropertyData = sReferralCodeSource;
            request.addProperty(sPropertyName, sPropertyData);

            // The request is logged before sending, which includes the hashed password and the
            // device identifiers.
            oUtility.writeRequestLog(TAG_METHOD,oG9Log,request);
            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext);
            androidHttpTransport.call(targetNS, envelope);
            oSoapObjectReturn = (SoapObject) envelope.getResponse();

            if (oSoapObjectReturn == null) {
                nErrorCode = 102;
            } else {
                nReturnValue = Integer.parseInt(oSoapObjectReturn
                        .getPropertyAsString(0));
                try {
                    String tempErrorMsg = oSoapObjectReturn.getPropertyAsString(1);
                    oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nReturnValue + " , ErrorMsg = " + tempErrorMsg);
                } catch (Exception e) {
                    oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nReturnValue);
                }
                // Statuses 0, 9, 11, 12, 13, 16 and 1056 share one block that ends by parsing the
                // XML in property 2. The only exception is the non-AOS handling of 16, which
                // leaves the switch early.
                switch (nReturnValue) {
                    // Account error handling
                    case 0: // Success
                    case 9://SavedAy1
                    case 11://SavedAy7
                	case 12://SavedAy14
                	case 13://SavedAy30
                	case 16://AosTime
                	case 1056://AOS expired
                        // Proceed even if AOS is expired
                		if (nReturnValue != 0 && nReturnValue != 1056) {
                			if (nReturnValue == 9) {
                				nErrorCode = 1019;
							} else if (nReturnValue == 11) {
								nErrorCode = 1050;
							} else if (nReturnValue == 12) {
								nErrorCode = 1051;
							} else if (nReturnValue == 13) {
								nErrorCode = 1061;
							} else if (nReturnValue == 16) {
								// This break exits the whole switch, not just the if, which is why
								// the XML parse below is skipped for this case.
								if (!GSUtilities.isAOSFlavor()) {
									// Outside the AOS flavor this is a license error; the XML is not parsed
									nErrorCode = 1006;
									// The server message is saved through
									// SharedPrefUtil.setAOSLicenseError. If reading it fails, the
									// stack trace is printed and nErrorCode stays 1006.
									try {
										String tempErrorMsg = oSoapObjectReturn.getPropertyAsString(1);
										SharedPrefUtil.setAOSLicenseError(mContext, tempErrorMsg);
									} catch (Exception ex){
										ex.printStackTrace();
									}
									break;
								} else {
									// In the AOS flavor, status 16 is recorded as AOS_STATUS_CODE
									// 1057 with isExpired true, and nErrorCode becomes 0.
									// eAuthenticateMessage is not set to Success on this path.
									oSharedPreferences.setPreferences(
											"AOS_STATUS_CODE",
											1057);
									oSharedPreferences.setPreferences(
											"isExpired",
											true);
									nErrorCode = 0;
								}
							}
                        } else {
							// Trace for 1056: nErrorCode 0, Success, and AOS_STATUS_CODE 1056;
							// isExpired is not touched. For status 0 no AOS preference is written,
							// so a previously stored AOS_STATUS_CODE stays.
							if (nReturnValue == 1056) { // AOS is expired
								oSharedPreferences.setPreferences(
										"AOS_STATUS_CODE",
										1056);
							}
							nErrorCode = 0;
							eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                		}

						// getProperty(2).toString() takes the account XML, which vParseAddUser
						// handles for every code that reaches this point, including the non-zero 9
						// to 13.
						sXmlResult = oSoapObjectReturn.getProperty(2).toString();
						oG9Log.Log(TAG_METHOD + " : Authenticating XML");
						oParserManager.vParseAddUser(sXmlResult);
						oG9Log.Log(TAG_METHOD + " : Authenticating XML :Done");

                        break;
                    case 1:// LicenseKey is null
                        nErrorCode = 1001;
                        break;
                    case 2:// Please Update (For Force update)
                        nErrorCode = 1002;
                        break;
                    case 3:// Publish Update (For Force update)
                        nErrorCode = 1003;
                        break;
                    case 4:// Email is null or Used
                    case 14:// E-mail is Empty or Bad
                    case 15:// already exists
                    case 17:// had standart account
                        // Statuses 4, 14, 15 and 17 all become 1004, except 14, which becomes
                        // 1026. These responses still carry XML, parsed with vParseAuthenticateXML
                        // rather than vParseAddUser.
                        nErrorCode = 1004;
                        if (nReturnValue == 14) {
                            nErrorCode = 1026;
                        }
                        sXmlResult = oSoapObjectReturn.getProperty(2).toString();
                        oG9Log.Log(TAG_METHOD + " : USED_EMAIL_ERROR :: sXmlResult = " + sXmlResult);
                        oParserManager.vParseAuthenticateXML(sXmlResult);
                        oG9Log.Log(TAG_METHOD + " : USED_EMAIL_ERROR :: sXmlResult = Done");
                        break;
                    case 5:// Password is null or short or Bad
                        nErrorCode = 1005;
                        break;
                    case 6:// License Is Full
                        // Status 6 becomes 1006, and the server message is stored as the AOS
                        // license error. A failure to read that message is printed and otherwise
                        // ignored.
                        nErrorCode = 1006;
                        try {
							String tempErrorMsg = oSoapObjectReturn.getPropertyAsString(1);
							SharedPrefUtil.setAOSLicenseError(mContext, tempErrorMsg);
						} catch (Exception ex){
							ex.printStackTrace();
						}
                        break;
                    case 7:// CountryCode is null or Bad
                        nErrorCode = 1007;
                        break;
                    case 10:// Please Update (For Force update)
                        // Status 10 becomes 1020 and posts the force-update notification, as 1035
                        // does in other methods.
                        nErrorCode = 1020;

                        G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
                        oG9NotificationManager.vShowNotification(
                                Enumeration.NotificationType.ForceUpdate,
                                mContext.getString(R.string.Notification_ForceUpdate_msg),
                                mContext.getString(R.string.Notification_ForceUpdate_Title));
                        break;
                    case 20:// LicenceKeyTempPassword
                        // Status 20 becomes 1029, the same app code authenticateAccount uses for
                        // server 1054.
                        nErrorCode = 1029;
                        break;
                    default:// Just in Case...
                        nErrorCode = 101;
                        break;
                }
            }

        } catch (SoapFault e) {
            // In this method the catch blocks only throw and never set nErrorCode, so callers must
            // take the code from the CustomExceptions. A stale nErrorCode from an earlier call
            // remains on the instance.
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException must be caught before IOException because it is a subclass.
            // Swapping the order would make this catch unreachable, which the compiler rejects.
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        } catch (IOException e) {
            // Classifies I/O failures by the text of the top stack frame. If it contains "ssl"
            // after Locale.US lowercasing, the code is 1000, otherwise 100. Other methods
            // lowercase with the default locale or inspect only the frame's class name.
            if (e.getStackTrace()[0].toString().toLowerCase(Locale.US).contains("ssl".toLowerCase(Locale.US))) {
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            } else{
                throw new CustomExceptions(e, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException e) {
            throw new CustomExceptions(e, 1011, TAG_METHOD);
        } catch (Exception e) {
            throw new CustomExceptions(e, 101, TAG_METHOD);
        }
    }

	/**
	 * OLD way to authenticate with the server.
	 * The most important part being register the new user,
	 * but it could also be used to authenticate a user even if he has logged out
	 * @throws CustomExceptions HAndles errors
	 */
	public void vAddUserOLD() throws CustomExceptions {
		int nReturnValue = 0;

		// The service method depends on the login kind: an email login calls "AddUser", any other
		// value calls "AddUserSocial". LoginUserMethod must be non-null here.
		String sMethodName = "AddUser";
		if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
			sMethodName = "AddUserSocial";

		String TAG_METHOD = TAG + " : " + sMethodName;

		SoapObject oSoapObjectReturn;
		String sPropertyName = "";
		String sPropertyData = "";
		String targetNS = oUtility.getTargetNS(sMethodName);

		String sXmlResult;

		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			SoapObject request = oUtility.getSoapObjectPlain(sMethodName);

			sPropertyName = "licenceKey";
			sPropertyData = sLicenseKey;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "name";
			if (!GSUtilities.isNullOrEmpty(sFullName)) {
				sPropertyData = sFullName;
			} else {
				sPropertyData = oUtility.GetName();
			}
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "email";
			sPropertyData = sEmailAddress;
			request.addProperty(sPropertyName, sPropertyData);

			// socialId and socialMethod are added only for non-email logins, matching the method
			// name chosen above.
			if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
				sPropertyName = "socialId";
				sPropertyData = LoginUserID;
				request.addProperty(sPropertyName, sPropertyData);

				sPropertyName = "socialMethod";
				sPropertyData = LoginUserMethod;
				request.addProperty(sPropertyName, sPropertyData);
			}

			sPropertyName = "password";
			sPropertyData = GSUtilities.sStringToSHA256(sPassword);
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "timezone";
			sPropertyData = sTimeZone;
			request.addProperty(sPropertyName, sPropertyData);


			sPropertyName = "buildNumber";
			sPropertyData = "6.3.3.800";
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "androidVersion";
			// Here the version is sent without the AOS "Android " prefix that vAddUser adds.
			sPropertyData = sAndroidVersion;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "imei";
			sPropertyData = sIMEI;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "sn";
			sPropertyData = sSerialNumber;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "modelNo";
			sPropertyData = sModelNumber;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "manufacturer";
			sPropertyData = sManufacturer;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "batteryLevel";
			sPropertyData = sBatteryLevel;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "connectionType";
			sPropertyData = sConnectionType;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "internalSDCard";
			sPropertyData = StorageUtil.getInternalSdcardPath();
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "externalSDCard";
			sPropertyData = StorageUtil.getExternalSdcardPath();
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "deviceLanguage";
			sPropertyData = sDeviceLanguage;
			request.addProperty(sPropertyName, sPropertyData);

			//There is no google device ID being used anymore
			sPropertyName = "googleDeviceID";
			sPropertyData = "";
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "isTablet";
			request.addProperty(sPropertyName, Boolean.valueOf(oUtility.isTabletInGeneral()));

			sPropertyName = "referralCode";
			sPropertyData = sReferralCode;
			request.addProperty(sPropertyName, sPropertyData);

			sPropertyName = "referralCodeSource";
			sPropertyData = sReferralCodeSource;
			request.addProperty(sPropertyName, sPropertyData);


			oUtility.writeRequestLog(TAG_METHOD,oG9Log,request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
			HttpTransportSE androidHttpTransport;
			if (LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
				// Email registration goes to the previous service
				androidHttpTransport = GSUtilities.getServiceUrlPrev(mContext);
			} else {
				// Social logins go to the current service
				androidHttpTransport = GSUtilities.getServiceUrl(mContext);
			}
			// The transport selected just above differs by login kind, while the namespace was
			// derived from the chosen method name.
			androidHttpTransport.call(targetNS, envelope);
			oSoapObjectReturn = (SoapObject) envelope.getResponse();

			if (oSoapObjectReturn == null) {
				nErrorCode = 102;
			} else {
				nReturnValue = Integer.parseInt(oSoapObjectReturn
						.getPropertyAsString(0));
				try {
					String tempErrorMsg = oSoapObjectReturn.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nReturnValue + " , ErrorMsg = " + tempErrorMsg);
				} catch (Exception e) {
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nReturnValue);
				}
				// Compared with vAddUser, this success group lacks 16 and 1056, and statuses 15,
				// 17 and 20 fall to the default 101.
				switch (nReturnValue) {
				// Account error handling
					case 0: // Success
					case 9://SavedAy1
					case 11://SavedAy7
					case 12://SavedAy14
					case 13://SavedAy30
						// Trace: 0 sets nErrorCode 0 and Success; 9 sets 1019, 11 sets 1050, 12
						// sets 1051 and 13 sets 1061. All five still parse the returned XML.
						if (nReturnValue == 0) {
							nErrorCode = 0;
							eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
						} else if (nReturnValue == 9) {
							nErrorCode = 1019;
						} else if (nReturnValue == 11) {
							nErrorCode = 1050;
						} else if (nReturnValue == 12) {
							nErrorCode = 1051;
						} else if (nReturnValue == 13) {
							nErrorCode = 1061;
						}

						sXmlResult = oSoapObjectReturn.getProperty(2).toString();
						oG9Log.Log(TAG_METHOD + " : Authenticating XML");
						oParserManager.vParseAddUser(sXmlResult);
						oG9Log.Log(TAG_METHOD + " : Authenticating XML :Done");
						break;
					case 1:// LicenseKey is null
						nErrorCode = 1001;
						break;
					case 2:// Please Update (For Force update)
						nErrorCode = 1002;
						break;
					case 3:// Publish Update (For Force update)
						nErrorCode = 1003;
						break;
					case 4:// Email is null or Used
					case 14:// E-mail is Empty or Bad
						nErrorCode = 1004;
						// 4 and 14 parse the XML with vParseAuthenticateXML. Only 14 turns 1004
						// into 1026.
						if (nReturnValue == 14) {
							nErrorCode = 1026;
						}
						sXmlResult = oSoapObjectReturn.getProperty(2).toString();
						oG9Log.Log(TAG_METHOD + " : USED_EMAIL_ERROR :: sXmlResult = " + sXmlResult);
						oParserManager.vParseAuthenticateXML(sXmlResult);
						oG9Log.Log(TAG_METHOD + " : USED_EMAIL_ERROR :: sXmlResult = Done");
						break;
					case 5:// Password is null or short or Bad
						nErrorCode = 1005;
						break;
					case 6:// License Is Full
						nErrorCode = 1006;
						try {
							String tempErrorMsg = oSoapObjectReturn.getPropertyAsString(1);
							SharedPrefUtil.setAOSLicenseError(mContext, tempErrorMsg);
						} catch (Exception ex){
							ex.printStackTrace();
						}
						break;
					case 7:// CountryCode is null or Bad
						nErrorCode = 1007;
						break;
					case 10:// Please Update (For Force update)
						nErrorCode = 1020;

						G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
						oG9NotificationManager.vShowNotification(
								Enumeration.NotificationType.ForceUpdate,
								this.mContext.getString(R.string.Notification_ForceUpdate_msg),
								this.mContext.getString(R.string.Notification_ForceUpdate_Title));
						break;
					default:// Just in Case...
						nErrorCode = 101;
						break;
				}
			}
		} catch (SoapFault e) {
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			// Same "ssl" stack-frame test as vAddUser, but lowercasing uses the default locale.
			if (e
					.getStackTrace()[0].toString().toLowerCase().contains(
						"ssl".toLowerCase())){
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			}
			else{
				throw new CustomExceptions(e, 100, TAG_METHOD);
			}
		} catch (XmlPullParserException e) {
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

    // region AOS SpecialAuthentication
    public void authenticateAccountForAOS() throws CustomExceptions {
        // Authenticates while also sending device details. Email logins call
        // "AuthenticateAccountWithDeviceInfoNew", others call "AuthenticateAccountSocial".
        String method = "AuthenticateAccountWithDeviceInfoNew";
        if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
            method = "AuthenticateAccountSocial";
        }
        // The tag is the same literal used by authenticateAccount, so log lines from both read
        // "authenticateAccount".
        String TAG_METHOD = "UserManager : authenticateAccount";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : Start");
        try {
            // One timestamp is captured and used for both the hash and the "timeStamp" property,
            // so the two values sent always match.
            String sCurrentTimeSpan = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            String sHashedDataWithKey = "";
            // Picks the identifier mixed into the password: the phone number when the email is
            // null or empty, otherwise the email. For a non-email login, the next block replaces
            // that choice with LoginUserID regardless of the email.
            if (GSUtilities.isNullOrEmpty(sEmailAddress)) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sPhoneNumber, sPassword, sCurrentTimeSpan);
            } else {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sEmailAddress, sPassword, sCurrentTimeSpan);
            }
            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(LoginUserID, sPassword, sCurrentTimeSpan);
            }

            SoapObject request = oUtility.getSoapObjectPlain(method);
            // Social logins send socialId; email logins send mobileNo, which requestGuid sets to
            // null whenever an email is stored.
            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                request.addProperty("socialId", LoginUserID);
            } else {
                request.addProperty("mobileNo", sPhoneNumber);
            }
            request.addProperty("email", sEmailAddress);
            request.addProperty("password", sHashedDataWithKey);
            request.addProperty("timeStamp", sCurrentTimeSpan);

            // device details sent along with the credentials
            request.addProperty("sn", oUtility.sGetPhoneSerialNumber());
            request.addProperty("modelNo", android.os.Build.MODEL);
            request.addProperty("buildNumber", "6.3.3.800");
            if (GSUtilities.isAOSFlavor()) {
                request.addProperty("deviceSystemVersion", "Android " + android.os.Build.VERSION.RELEASE);
            } else {
                request.addProperty("deviceSystemVersion", android.os.Build.VERSION.RELEASE);
            }

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext);
            httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
            // A null response sets 102 and returns without throwing, so callers must check
            // nErrorCode even when no exception occurs.
            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }
            int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode);
            }
            // map the service status code to the app's error code
            switch (errorCode) {
                // 0, 1024, 1056 and 1057 all count as success. The three non-zero codes are stored
                // as AOS_STATUS_CODE, and 1057 also sets isExpired. Status 0 writes neither,
                // leaving any earlier AOS status in place.
                case 0:
                case 1024:
                case 1056:
                case 1057:
                    if (errorCode == 1024) {
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1024);
                    } else if (errorCode == 1056) {
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
                    } else if (errorCode == 1057) {
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
                        oSharedPreferences.setPreferences("isExpired", true);
                    }

                    nErrorCode = 0;
                    // Property 2 holds the account XML. After parsing, an empty arDeviceInfo
                    // downgrades the result to 1008 even though the server returned success.
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    if (oParserManager.arDeviceInfo.size() == 0) {
                        nErrorCode = 1008;
                    }
                    // UserMultipleDevices becomes true only when the parsed list has more than one
                    // device; one or zero devices store false.
                    if (oParserManager.arDeviceInfo.size() > 1) {
                        oSharedPreferences.setPreferences("UserMultipleDevices", true);
                    } else {
                        oSharedPreferences.setPreferences("UserMultipleDevices", false);
                    }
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
                    nErrorCode = 1013;
                    break;
                case 1007:
                    nErrorCode = 1012;
                    break;
                // Trace for 1014: the start is 1002; with no email it becomes 1025. If the message
                // contains "deleted", or the login is not email, it becomes 1030 and overrides
                // both. For example, a social login with an email still ends at 1030.
                case 1014:
                    nErrorCode = 1002;
                    if (GSUtilities.isNullOrEmpty(sEmailAddress))
                        nErrorCode = 1025;

                    // Here reading the message is guarded, so a missing property 1 keeps 1002 or
                    // 1025 instead of failing the whole call.
                    try {
                        String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                        if (errorMsg.toLowerCase().contains("deleted") || !LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                            nErrorCode = 1030;
                        }

                        oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + errorMsg);
                    } catch (Exception e) {
                        oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode);
                    }
                    break;
                case 1015:
                    nErrorCode = 1003;
                    break;
                case 1023:
                    nErrorCode = 1008;
                    break;
                case 1025:
                    // Status 1025 becomes 1006, and the server message is saved as the AOS license
                    // error.
                    nErrorCode = 1006;
                    try {
                        String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                        SharedPrefUtil.setAOSLicenseError(mContext, errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1035:
                    nErrorCode = 1020;
                    G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
                    oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;
                case 1054:
                    // Server 1054 becomes 1029, and server 1055 is passed through unchanged and
                    // also stored as AOS_STATUS_CODE.
                    nErrorCode = 1029;
                    break;
                case 1055:
                    oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1055);
                    nErrorCode = 1055;
                    break;
                default:
                    nErrorCode = 101;
                    break;
            }

        } catch (SoapFault e) {
            // Each handler sets nErrorCode and throws. The two can differ: a timeout leaves
            // nErrorCode 100 while the exception carries 1010, and an SSL failure leaves 100 while
            // the exception carries 1000.
            nErrorCode = 1009;
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        } catch (SocketTimeoutException e) {
            nErrorCode = 100;
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        } catch (IOException e) {
            if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            } else {
                nErrorCode = 100;
                throw new CustomExceptions(e, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException e) {
            nErrorCode = 1011;
            throw new CustomExceptions(e, 1011, TAG_METHOD);
        } catch (Exception e) {
            nErrorCode = 101;
            throw new CustomExceptions(e, 101, TAG_METHOD);
        }
    }
    // endRegion AOS SpecialAuthentication

    public void authenticateAccount() throws CustomExceptions {

        // only the aoscloud flavour authenticates with device info
        if ("gcloudbackup".equals("aoscloud")) {
            authenticateAccountForAOS();
            return;
        }

        // Without the device-info flavor, email logins call "AuthenticateAccount" and send only
        // identity, hash and timestamp, with no device details.
        String method = "AuthenticateAccount";
        if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
            method = "AuthenticateAccountSocial";
        }
        String TAG_METHOD = "UserManager : authenticateAccount";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : Start");
        try {
            String sCurrentTimeSpan = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            String sHashedDataWithKey = "";
            if (GSUtilities.isNullOrEmpty(sEmailAddress)) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sPhoneNumber, sPassword, sCurrentTimeSpan);
            } else {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sEmailAddress, sPassword, sCurrentTimeSpan);
            }
            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(LoginUserID, sPassword, sCurrentTimeSpan);
            }

            // The request carries the same identity properties as authenticateAccountForAOS, minus
            // the device detail block.
            SoapObject request = oUtility.getSoapObjectPlain(method);

            if (!LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal()))) {
                request.addProperty("socialId", LoginUserID);
            } else {
                request.addProperty("mobileNo", sPhoneNumber);
            }
            request.addProperty("email", sEmailAddress);
            request.addProperty("password", sHashedDataWithKey);
            request.addProperty("timeStamp", sCurrentTimeSpan);

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext);
            httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }
            int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode);
            }
            // map the service status code to the app's error code
            switch (errorCode) {
                // Only status 0 succeeds here. 1024, 1056 and 1057 are not listed and therefore
                // fall to the default 101.
                case 0:
                    nErrorCode = 0;
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    // Success with an empty device list is reported as 1008, and the
                    // multiple-devices flag is still written.
                    if (oParserManager.arDeviceInfo.size() == 0) {
                        nErrorCode = 1008;
                    }
                    if (oParserManager.arDeviceInfo.size() > 1) {
                        oSharedPreferences.setPreferences("UserMultipleDevices", true);
                    } else {
                        oSharedPreferences.setPreferences("UserMultipleDevices", false);
                    }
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
                    nErrorCode = 1013;
                    break;
                case 1007:
                    nErrorCode = 1012;
                    break;
                case 1014:
                    nErrorCode = 1002;
                    if (GSUtilities.isNullOrEmpty(sEmailAddress))
                        nErrorCode = 1025;

                    // Unlike the AOS variant, the message is read without a guard. If property 1
                    // is missing, the exception goes to the generic catch and the call throws a
                    // CustomExceptions with 101.
                    if (oSoapObjectResult.getPropertyAsString(1).toLowerCase().contains("deleted")
                            || !LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
                        nErrorCode = 1030;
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
                    oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
                    break;
                case 1054:
                    nErrorCode = 1029;
                    break;
                default:
                    nErrorCode = 101;
                    break;
            }

        } catch (SoapFault e) {
            // As in the AOS variant, nErrorCode and the thrown code may differ: a timeout stores
            // 100 but throws 1010.
            nErrorCode = 1009;
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        } catch (SocketTimeoutException e) {
            nErrorCode = 100;
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        } catch (IOException e) {
            if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            } else {
                nErrorCode = 100;
                throw new CustomExceptions(e, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException e) {
            nErrorCode = 1011;
            throw new CustomExceptions(e, 1011, TAG_METHOD);
        } catch (Exception e) {
            nErrorCode = 101;
            throw new CustomExceptions(e, 101, TAG_METHOD);
        }

    }

    /**
     * Convenience overload that respects the once-a-day skip.
     */
    public void authenticateUser() throws CustomExceptions {
        authenticateUser(false);
    }

    /**
     * Refreshes the account's device list and account data unless a successful authentication
     * happened recently. force_sync bypasses that skip.
     */
    public void authenticateUser(boolean force_sync) throws CustomExceptions {

        // Trace: a last success at time T followed by a call at T plus 23 hours returns 0 with no
        // network traffic; at T plus 25 hours both server calls run. The 0L default means an
        // account that never succeeded always goes to the network.
        long curTime = System.currentTimeMillis();
        long lastSuccessAuthenticate = oSharedPreferences.getPreferences("last_success_authenticate", 0L);

        // skip the server round trip within a day of the last successful authentication
        if (!force_sync && curTime <= lastSuccessAuthenticate + 86400000L) {
            // The skip reports success through nErrorCode without checking that the device is
            // still active.
            nErrorCode = 0;
            return;
        }
        // vGetAccountDevices logs its own failures and does not throw. Its nErrorCode is then
        // overwritten, because every path of the following call assigns nErrorCode.
        this.vGetAccountDevices();
        this.authenticateUser("authenticateUser");
    }

    /**
     * Runs the account fetch with the normal parser but discards any exception, so callers must
     * rely on nErrorCode alone.
     */
    public void vAuthenticateChart() {
        try {
            // The caller name "authenticateUser" selects vParseAuthenticateXML and lets a
            // successful check update last_success_authenticate.
            this.authenticateUser("authenticateUser");
        } catch (Exception e) {
        }
    }

    /**
     * Like vAuthenticateChart, but the "vMigrateUser" name selects vParseMigrateXML and never
     * updates the one-day timestamp.
     */
    public void vMigrateUser() {
        try {
            // Exceptions are swallowed here as well; the outcome is available only in nErrorCode.
            this.authenticateUser("vMigrateUser");
        } catch (Exception e) {
        }
    }
	
	/**
	 * Fetches the full account XML through "GetAccountInfoXML". sCallerMethodName is more than a
	 * log label: it chooses the parser and decides whether the success timestamp is stored.
	 */
	private void authenticateUser(String sCallerMethodName) throws CustomExceptions
	{
		 	    	String method = "GetAccountInfoXML";
			    	final String TAG_METHOD = "UserManager : " + sCallerMethodName; 
			        final String targetNamespace = oUtility.getTargetNS(method);
			        oG9Log.Log(TAG_METHOD + " : Start....");

			        try
			        {
			            SoapObject request;
			            // The AOS flavor uses the default builder plus IsNew "true"; other flavors
			            // use the builder without a device ID.
			            if (GSUtilities.isAOSFlavor()) // AOS UseCases
			            {
			                request = oUtility.getSoapObjectDefault(method);
			                request.addProperty("IsNew", "true");
			            }
			            else
			                request = oUtility.getSoapObjectWithoutDeviceID(method);
			            
			            request.addProperty("buildNumber", "6.3.3.800");
			            // getAllDevices is always true, so the response lists every device, which
			            // the active-device check below depends on.
			            request.addProperty("getAllDevices", true);
			            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
			            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			            HttpTransportSE httpTransport =  GSUtilities.getServiceUrl(mContext);
				    	
				    	httpTransport.call(targetNamespace, envelope);
			            SoapObject oSoapObjectResult = (SoapObject)envelope.getResponse();

			            if (oSoapObjectResult == null)
			                nErrorCode = 102;
			            else
			            {
			                //We have Response. Now let's parse returning data
			                int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			                try { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + oSoapObjectResult.getPropertyAsString(1)); }
			                catch (Exception ex) { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode); }
			                // Map the server status code to the app error code
			                switch (errorCode)
			                {
			                    // The same four success codes as authenticateAccountForAOS, with
			                    // the same AOS_STATUS_CODE and isExpired writes.
			                    case 0:
			                    case 1024:
			                    case 1056:
			                    case 1057:
			                        if (errorCode == 1024) {
			                            oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1024);
			                        }
			                        else if(errorCode == 1056){
			                        	oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
			                        }
			                        else if(errorCode == 1057){
			                        	oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
			                        	oSharedPreferences.setPreferences("isExpired", true);
			                        }

			                        // nErrorCode is set to 0 before parsing; the device check
			                        // below may still change it to 1008.
			                        nErrorCode = 0;
			                        String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
			                        oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);

			                        //Parse the returned user data
			                        if (sCallerMethodName.equals("authenticateUser"))
			                        {
			                            // A caller name other than the two handled here parses
			                            // nothing, yet the device check below still runs against
			                            // whatever arDeviceInfo already holds.
			                            oParserManager.vParseAuthenticateXML(sXmlResult);
			                        }
			                        else if (sCallerMethodName.equals("vMigrateUser"))
			                            oParserManager.vParseMigrateXML(sXmlResult);

			                        oG9Log.Log(TAG_METHOD + " : sXmlResult = Done");

			                        //Check if current device is active or not
			                        String sCurrentDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
			                        // Starts false, so a device list without an entry for the
			                        // current device yields 1008.
			                        boolean isCurrentDeviceActive = false;
			                        if (oParserManager.arDeviceInfo != null)
			                        {
			                            // Walks the parsed devices looking for the ID from
			                            // DeviceInfoUtil.getMainDeviceId and stops at the first
			                            // match. Only a matching entry whose status is
			                            // Enumeration.DeviceStatus.Active sets the flag; a
			                            // matching but inactive entry also ends the search.
			                            for (DeviceInfo currentDevice:oParserManager.arDeviceInfo)
			                            {
			                                if (currentDevice.getDeviceID().equals(sCurrentDeviceID))
			                                {
			                                    if (currentDevice.getDeviceStatus() == Enumeration.DeviceStatus.Active)
			                                        isCurrentDeviceActive = true;
			                                    // The break sits inside the ID match, not the status
			                                    // test, so only the first entry with this ID is
			                                    // considered.
			                                    break;
			                                }
			                            }
			                        }

			                        //Read device list
			                        DeviceInfoUtil.readDevicesList(mContext);

			                        // Trace: status 0, but the current device appears as inactive
			                        // → 1008. Status 0, current device active, caller
			                        // "authenticateUser" → nErrorCode stays 0 and
			                        // last_success_authenticate is set to now, which starts the
			                        // one-day skip.
			                        if (!isCurrentDeviceActive)
			                            nErrorCode = 1008;
			                        else if (sCallerMethodName.equals("authenticateUser"))
			                            oSharedPreferences.setPreferences("last_success_authenticate", System.currentTimeMillis());

			                        // The multiple-devices flag is written on every success path,
			                        // including the 1008 downgrade.
			                        if (oParserManager.arDeviceInfo.size()>1)
			                            oSharedPreferences.setPreferences("UserMultipleDevices", true);
			                        else
			                            oSharedPreferences.setPreferences("UserMultipleDevices", false);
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
									oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
											mContext.getString(R.string.Notification_ForceUpdate_msg),
											mContext.getString(R.string.Notification_ForceUpdate_Title));

			                        break;
			                    default:
			                        nErrorCode = 101;
			                        // Unmatched server codes become 101, as in the other
			                        // authentication paths.
			                        break;
			                }
			            }

			        }
			        catch (SoapFault e)
			        {
			            nErrorCode = 1009;
			            throw new CustomExceptions(e, 1009, TAG_METHOD);
			        }
			        catch (SocketTimeoutException e)
			        {
			        	 // A timeout stores 100 in nErrorCode while the thrown exception carries
			        	 // 1010.
			        	 nErrorCode = 100;
			            throw new CustomExceptions(e, 1010, TAG_METHOD);

			        }
			        catch (IOException e)
			        {
			            if (e.getStackTrace()[0].toString().toLowerCase().contains("ssl"))
			            {
			                nErrorCode = 100;
			                throw new CustomExceptions(e, 1000, TAG_METHOD);
			            }
			            else
			            {
			                nErrorCode = 100;
			                throw new CustomExceptions(e, 100, TAG_METHOD);
			            }
			        }
			        catch (XmlPullParserException e)
			        {
			            nErrorCode = 1011;
			            throw new CustomExceptions(e, 1011, TAG_METHOD);
			        }
			        catch (Exception e)
			        {
			            // Some errors raised while parsing are stored as an error code instead of thrown
			            if (e instanceof CustomExceptions)
			            {
			                // Trace: a CustomExceptions with code 1025 raised during parsing sets
			                // nErrorCode 1012 and returns normally, so the caller sees no
			                // exception. A code not listed here, such as 1011, falls through to
			                // 101 and is rethrown.
			                CustomExceptions cex = (CustomExceptions)e;
			                switch (cex.getErrorCode())
			                {
			                    case 1002:
			                    case 1003:
			                    case 1008:
			                    case 1012:
			                    case 1025:
			                    case 1029:
			                        nErrorCode = 1012;
			                        return;
			                }
			            }

			            nErrorCode = 101;
			            throw new CustomExceptions(e, 101, TAG_METHOD);
			        }
			    
		
    }
	/**
	 * Registers this phone as a new device on the account. On success the server's new device ID
	 * is stored and the local used-space counter starts again at "0".
	 */
	public void insertDevice() throws CustomExceptions
    {
        String method = "InsertDevice";
        final String TAG_METHOD = "UserManager : insertDevice";
        final String targetNamespace = oUtility.getTargetNS(method);

        oG9Log.Log(TAG_METHOD + " : Start");

        try
        {
            //Make request
            SoapObject request = oUtility.getSoapObjectWithoutDeviceID(method);
            request.addProperty("buildNumber", "6.3.3.800");
            // The AOS flavor prefixes the version with "Android ", as vAddUser does.
            if (GSUtilities.isAOSFlavor())
                request.addProperty("androidVersion", "Android " + sAndroidVersion);
            else
                request.addProperty("androidVersion", sAndroidVersion);

            request.addProperty("imei", sIMEI);
            request.addProperty("sn", sSerialNumber);
            request.addProperty("modelNo", sModelNumber);
            request.addProperty("manufacturer", sManufacturer);
            request.addProperty("deviceLanguage", sDeviceLanguage);
            // googleDeviceID is sent empty, as in the registration calls.
            request.addProperty("googleDeviceID", "");

            request.addProperty("batteryLevel", sBatteryLevel);
            request.addProperty("connectionType", sConnectionType);
            request.addProperty("isTablet", oUtility.isTabletInGeneral());
            request.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
            request.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());

            //Request sent to WS
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            
            HttpTransportSE httpTransport =  GSUtilities.getServiceUrl(mContext);
	    	
	    	httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject)envelope.getResponse();

            if (oSoapObjectResult == null)
                nErrorCode = 102;
            else
            {
                //We have Response. Now let's parse returning data
                int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                // Property 1 is read without a guard here, so a response with only a status goes
                // to the generic catch and throws 101.
                String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                // Property 2 is optional. With only two properties, sDeviceID stays "" and that is
                // the value case 0 stores under "deviceID".
                String sDeviceID = "";
                if (oSoapObjectResult.getPropertyCount()>2)
                    sDeviceID = oSoapObjectResult.getPropertyAsString(2);

                try { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + sErrorMsg + " , DeviceID = " + sDeviceID); }
                catch (Exception ex) { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode); }

                // Map the server status code to the app error code
                switch (errorCode)
                {
                    // Success stores the new device ID and resets DeviceUsedSpace to the string
                    // "0".
                    case 0:
                        nErrorCode = 0;

                        //Save device id in shared preference
                        oSharedPreferences.setPreferences("deviceID", sDeviceID);

                        //Reset device used space
                        oSharedPreferences.setPreferences("DeviceUsedSpace", "0");

                        break;
                    // Statuses 1 to 7, 9 and 14 use the same numbering as vAddUser, for example 5
                    // → 1005, 9 → 1019 and 14 → 1026.
                    case 1:
                        nErrorCode = 1001;
                        break;
                    case 2:
                        nErrorCode = 1002;
                        break;
                    case 3:
                        nErrorCode = 1003;
                        break;
                    case 4:
                        nErrorCode = 1004;
                        break;
                    case 5:
                        nErrorCode = 1005;
                        break;
                    case 6:
                        nErrorCode = 1006;
                        try
                        {
                            sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                            SharedPrefUtil.setAOSLicenseError(mContext, sErrorMsg);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    case 7:
                        nErrorCode = 1007;
                        break;
                    case 9:
                        nErrorCode = 1019;
                        break;
                    case 14:
                        nErrorCode = 1026;
                        break;
                    case 1035:
                        nErrorCode = 1020;
                        G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
						oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
								mContext.getString(R.string.Notification_ForceUpdate_msg),
								mContext.getString(R.string.Notification_ForceUpdate_Title));
                        break;
                    case 1059:
                        // Status 1059 is passed through unchanged as the app code.
                        nErrorCode = 1059;
                        break;
                    default:
                        nErrorCode = 101;
                        break;
                }
            }

        }
        catch (SoapFault e)
        {
            // None of these handlers set nErrorCode; the code travels only in the thrown
            // exception.
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        }
        catch (SocketTimeoutException e)
        {
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        }
        catch (IOException e)
        {
            // This variant tests only the class name of the top frame for "ssl", not the full
            // frame text that vAddUser checks.
            if (e.getStackTrace()[0].getClassName().toLowerCase().contains("ssl"))
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            else
                throw new CustomExceptions(e, 100, TAG_METHOD);
        }
        catch (XmlPullParserException e)
        {
            throw new CustomExceptions(e, 1011, TAG_METHOD);
        }
        catch (Exception e)
        {
            throw new CustomExceptions(e, 101, TAG_METHOD);
        }
    }

	/**
	 * Moves an existing server device record, identified by oDeviceInfo, onto this phone through
	 * "ReplaceDeviceNew". On success it copies that record's usage counters and settings into
	 * local storage.
	 */
	public void replaceDevice(DeviceInfo oDeviceInfo) throws CustomExceptions
    {
        String method = "ReplaceDeviceNew";
        final String TAG_METHOD = "UserManager : replaceDevice";
        final String targetNamespace = oUtility.getTargetNS(method);

        oG9Log.Log(TAG_METHOD + " : Start");

        try
        {
            //Make request
            SoapObject request = oUtility.getSoapObject(method, oDeviceInfo.getDeviceID());
            request.addProperty("buildNumber", "6.3.3.800");
            // The version is sent without the AOS prefix, unlike insertDevice.
            request.addProperty("androidVersion", sAndroidVersion);
            request.addProperty("imei", sIMEI);
            request.addProperty("sn", sSerialNumber);
            request.addProperty("modelNo", sModelNumber);
            request.addProperty("manufacturer", sManufacturer);
            request.addProperty("deviceLanguage", sDeviceLanguage);
            request.addProperty("googleDeviceID", "");

            request.addProperty("batteryLevel", sBatteryLevel);
            request.addProperty("connectionType", sConnectionType);

            request.addProperty("isTablet", oUtility.isTabletInGeneral());
            request.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
            request.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());

            //Request sent to WS
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
    	
            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            
            HttpTransportSE httpTransport =  GSUtilities.getServiceUrl(mContext);
	    	
	    	httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject)envelope.getResponse();

            if (oSoapObjectResult == null)
                nErrorCode = 102;
            else
            {
                //We have Response. Now let's parse returning data
                int errorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
                String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                // Property 2 is read unconditionally; a shorter response throws and becomes a
                // CustomExceptions with 101.
                String sDeviceID = oSoapObjectResult.getPropertyAsString(2);

                try { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode + " , ErrorMsg = " + sErrorMsg + " , DeviceID = " + sDeviceID); }
                catch (Exception ex) { oG9Log.Log(TAG_METHOD + " : ErrorCode = " + errorCode); }

                // Map the server status code to the app error code
                switch (errorCode)
                {
                    case 0:
                        // Success still requires a non-empty device ID. Without one, nErrorCode is
                        // set to 101 and nothing is stored.
                        nErrorCode = 0;

                        //A device id is required
                        if (GSUtilities.isNullOrEmpty(sDeviceID))
                        {
                            // This break leaves the switch, so the preference writes and settings
                            // parse below are skipped.
                            nErrorCode = 101;
                            break;
                        }

                        //Save device id in shared preference
                        oSharedPreferences.setPreferences("deviceID", sDeviceID);

                        //Take over used space and uploaded files of the replaced device
                        oSharedPreferences.setPreferences("DeviceUsedSpace", String.valueOf(oDeviceInfo.getUsedSpace()));
                        // Unlike insertDevice, used space and the uploaded-file count are taken
                        // from the replaced record rather than reset, both stored as strings.
                        oSharedPreferences.setPreferences("UploadedFile", String.valueOf(oDeviceInfo.getTotalCount()));

                        //Save device setting information
                        if (!GSUtilities.isNullOrEmpty(oDeviceInfo.getDeviceSetting()))
                            oParserManager.vParseDeviceSettings(oDeviceInfo.getDeviceSetting());
                        else
                            oParserManager.vParseDeviceSettings("<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>");

                        // Before this break the record's settings XML is parsed; when it is empty,
                        // a fixed default settings XML is parsed instead, so local settings are
                        // always rewritten on success.
                        break;
                    case 1:
                        nErrorCode = 1001;
                        break;
                    case 2:
                        nErrorCode = 1002;
                        break;
                    case 3:
                        nErrorCode = 1003;
                        break;
                    case 4:
                        nErrorCode = 1004;
                        break;
                    case 5:
                        nErrorCode = 1005;
                        break;
                    case 6:
                        nErrorCode = 1006;
                        try
                        {
                            sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
                            SharedPrefUtil.setAOSLicenseError(mContext, sErrorMsg);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                    case 7:
                        nErrorCode = 1007;
                        break;
                    case 9:
                        nErrorCode = 1019;
                        break;
                    case 14:
                        nErrorCode = 1026;
                        break;
                    case 1035:
                        nErrorCode = 1020;
                        G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
						oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate,
								mContext.getString(R.string.Notification_ForceUpdate_msg),
								mContext.getString(R.string.Notification_ForceUpdate_Title));
                        break;
                    default:
                        nErrorCode = 101;
                        break;
                }
            }
        }
        catch (SoapFault e)
        {
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        }
        catch (SocketTimeoutException e)
        {
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        }
        catch (IOException e)
        {
            if (e.getStackTrace()[0].getClassName().toLowerCase().contains("ssl"))
                throw new CustomExceptions(e, 1000, TAG_METHOD);
            else
                throw new CustomExceptions(e, 100, TAG_METHOD);
        }
        catch (XmlPullParserException e)
        {
            throw new CustomExceptions(e, 1011, TAG_METHOD);
        }
        catch (Exception e)
        {
            throw new CustomExceptions(e, 101, TAG_METHOD);
        }
    }


	/**
	 * 
	 * A Method to Clone Device Info on the server
	 * 
	 * @throws CustomExceptions
	 * 
	 */
	public void vCloneDevice(String sDeviceID) throws CustomExceptions
	{
		// Clones the server data of the device sDeviceID into a new record for this phone. The
		// request carries the source device's ID.
		String method = "CloneDevice";
		String TAG_METHOD = "UserManager : vCloneDevice";
		SoapObject request;
		SoapSerializationEnvelope envelope;
		Integer nResultCode;
		String sResult,sNewDeviceID;
		String sBuildNumber="6.3.3.800";
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try
		{
			// Unlike vCopyDevice, the request is tied to the given source device ID.
			request = oUtility.getSoapObject(method, sDeviceID);

			request.addProperty("buildNumber", sBuildNumber);
			request.addProperty("androidVersion", sAndroidVersion);
			request.addProperty("imei", sIMEI);
			request.addProperty("sn", sSerialNumber);
			request.addProperty("modelNo", sModelNumber);
			request.addProperty("manufacturer", sManufacturer);
			request.addProperty("deviceLanguage", sDeviceLanguage);
			request.addProperty("googleDeviceID", "");
			request.addProperty("batteryLevel", sBatteryLevel);
			request.addProperty("connectionType", sConnectionType);
			request.addProperty("isTablet", oUtility.isTabletInGeneral());
			request.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
			request.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;
			oSoapObjectResult = (SoapObject) envelope.getResponse();
			
			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {
				/** Result Info *****/
				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				// Properties 1 and 2 are both read unguarded, so a response with fewer properties
				// throws and becomes 101.
				sResult = oSoapObjectResult.getPropertyAsString(1);
				sNewDeviceID = oSoapObjectResult.getPropertyAsString(2);
				try
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult + " , DeviceID = " + sDeviceID);
				}catch(Exception e){
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}

				switch(nResultCode)
				{
				case 0:
					/** Success *******/
					nErrorCode = 0;
					// Stores the new device ID from property 2 and resets DeviceUsedSpace to "0";
					// replaceDevice instead keeps the old counters.
					oSharedPreferences.setPreferences("deviceID", sNewDeviceID);
					oSharedPreferences.setPreferences("DeviceUsedSpace", "0");
					break;
				case 1:
					nErrorCode = 1001;
					break;
				case 2:
					nErrorCode = 1002;
					break;
				case 3:
					nErrorCode = 1003;
					break;
				case 4:
					nErrorCode = 1004;
					break;
				case 5:
					nErrorCode = 1005;
					break;
				case 6:
					nErrorCode = 1006;
					try {
						String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
						SharedPrefUtil.setAOSLicenseError(mContext, sErrorMsg);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case 7:
					nErrorCode = 1007;
					break;
				case 9:
					nErrorCode = 1019;
					break;
				case 14:
					nErrorCode = 1026;
					break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					// The default is the last label, so its missing break cannot fall into another
					// case.
					nErrorCode = 101;
				}
			}

		} catch (SoapFault e) {
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			String err_msg = e.getStackTrace()[0].getClassName().toLowerCase();
			if (err_msg.contains("ssl"))
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			else
				throw new CustomExceptions(e, 100, TAG_METHOD);
		} catch (XmlPullParserException e) {
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	/**
	 * 
	 * 
	 * A Method to Copy Device Info on the server
	 * 
	 * @throws CustomExceptions
	 * 
	 */
	public void vCopyDevice() throws CustomExceptions
	{
		// Same request as vCloneDevice, but built without a device ID, so no source device is
		// named.
		String method = "CopyDevice";
		String TAG_METHOD = "UserManager : vCopyDevice";
		SoapObject request;
		SoapSerializationEnvelope envelope;
		Integer nResultCode;
		String sResult;
		String sNewDeviceID;
		String sBuildNumber="6.3.3.800";
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try
		{
			request = oUtility.getSoapObjectWithoutDeviceID(method);

			request.addProperty("buildNumber", sBuildNumber);
			request.addProperty("androidVersion", sAndroidVersion);
			request.addProperty("imei", sIMEI);
			request.addProperty("sn", sSerialNumber);
			request.addProperty("modelNo", sModelNumber);
			request.addProperty("manufacturer", sManufacturer);
			request.addProperty("deviceLanguage", sDeviceLanguage);
			request.addProperty("googleDeviceID", "");
			request.addProperty("batteryLevel", sBatteryLevel);
			request.addProperty("connectionType", sConnectionType);
			request.addProperty("isTablet", oUtility.isTabletInGeneral());
			request.addProperty("internalSDCard", StorageUtil.getInternalSdcardPath());
			request.addProperty("externalSDCard", StorageUtil.getExternalSdcardPath());

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;
			oSoapObjectResult = (SoapObject) envelope.getResponse();
			
			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {

				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				sResult = oSoapObjectResult.getPropertyAsString(1);
				sNewDeviceID = oSoapObjectResult.getPropertyAsString(2);
				try
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult + " , DeviceID = " + sNewDeviceID);
				}catch(Exception e){
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}
				switch(nResultCode)
				{
				case 0:
					/** Success *******/
					nErrorCode = 0;
					// Success stores the ID the server returned and resets used space, exactly
					// like vCloneDevice.
					oSharedPreferences.setPreferences("deviceID", sNewDeviceID);
					oSharedPreferences.setPreferences("DeviceUsedSpace", "0");
					break;
				case 1:
					nErrorCode = 1001;
					break;
				case 2:
					nErrorCode = 1002;
					break;
				case 3:
					nErrorCode = 1003;
					break;
				case 4:
					nErrorCode = 1004;
					break;
				case 5:
					nErrorCode = 1005;
					break;
				case 6:
					nErrorCode = 1006;
					try {
						String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
						SharedPrefUtil.setAOSLicenseError(mContext, sErrorMsg);
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case 7:
					nErrorCode = 1007;
					break;
				case 9:
					nErrorCode = 1019;
					break;
				case 14:
					nErrorCode = 1026;
					break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
				}
			}

		} catch (SoapFault e) {
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			String err_msg = e.getStackTrace()[0].getClassName().toLowerCase();
			if (err_msg.contains("ssl"))
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			else
				throw new CustomExceptions(e, 100, TAG_METHOD);
		} catch (XmlPullParserException e) {
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	/**
	 * Fetches the account's gifts. On status 0 the XML in property 2 goes to vParseGiftXML, and
	 * other codes use the account-level mapping table.
	 */
	public void vGetAccountGiftsXML() throws CustomExceptions {
		String method = "GetAccountGiftsXML";
		String TAG_METHOD = "UserManager : vGetAccountGiftsXML";
		SoapObject request;
		SoapSerializationEnvelope envelope;

		Integer nResultCode;
		String sResult, sXmlResult;
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			// Only the builder's own properties are sent; no extra arguments are added.
			request = oUtility.getSoapObjectWithoutDeviceID(method);
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;
			oSoapObjectResult = (SoapObject) envelope.getResponse();

			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {

				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				try
				{
					sResult = oSoapObjectResult.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult);
				}catch(Exception e)
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}
				switch (nResultCode) {
					case 0:
						/** Success ******* */
						nErrorCode = 0;
						// Property 2 holds the gifts XML. The parser is the only consumer, and
						// this method keeps nothing itself.
						sXmlResult = oSoapObjectResult.getPropertyAsString(2);
						oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
						oParserManager.vParseGiftXML(sXmlResult);
						oG9Log.Log(TAG_METHOD + " : sXmlResult = " + "Done");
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
						oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
						break;
					default:
						nErrorCode = 101;
				}
			}

		} catch (SoapFault e) {
			// Handlers set nErrorCode before throwing; timeouts store 100 while the exception
			// carries 1010.
			nErrorCode = 1009;
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			nErrorCode = 100;
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			String err_msg = e.getStackTrace()[0].toString().toLowerCase();
			if (err_msg.contains("ssl")) {
				nErrorCode = 100;
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			}
			else {
				nErrorCode = 100;
				throw new CustomExceptions(e, 100, TAG_METHOD);
			}
		} catch (XmlPullParserException e) {
			nErrorCode = 1011;
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			nErrorCode = 101;
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	/**
	 * 
	 * A Method to send the device data selections to the server
	 */
	public void vInsertDataSelections(String sDeviceID, String sXmlDataSelections) throws CustomExceptions
	{
		// Uploads the user's data selection XML for sDeviceID through "InsertDeviceSelections".
		String method = "InsertDeviceSelections";
		String TAG_METHOD = "UserManager : vInsertDataSelections";
		SoapObject request;
		SoapSerializationEnvelope envelope;
		Integer nResultCode;
		String sResult;
		String sBuildNumber="6.3.3.800";
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try
		{
			request = oUtility.getSoapObject(method, sDeviceID);

			request.addProperty("buildNumber", sBuildNumber);
			// The selection XML is Base64-encoded by GSUtilities before being added as
			// "selections".
			request.addProperty("selections", GSUtilities.sEncodeBase64(sXmlDataSelections));
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;
			oSoapObjectResult = (SoapObject) envelope.getResponse();
			
			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {

				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				try
				{
					sResult = oSoapObjectResult.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult);
				}catch(Exception e)
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}
				switch (nResultCode) {
					// Only status 0 acts: it sets SendDataSelection to false and clears the stored
					// selection. Any other status leaves both in place. This method never assigns
					// nErrorCode from the response.
					case 0:
						/** Success ******* */
						oSharedPreferences.setPreferences("SendDataSelection", false);
						/*** Clean the stored user data selection ******/
						oDataStorage.vCleanUserDataSelection();
						break;
					default:
						break;
				}
			}

		} catch (SoapFault e) {
			throw new CustomExceptions(e, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			String err_msg = e.getStackTrace()[0].getClassName().toLowerCase();
			if (err_msg.contains("ssl"))
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			else
				throw new CustomExceptions(e, 100, TAG_METHOD);
		} catch (XmlPullParserException e) {
			throw new CustomExceptions(e, 1011, TAG_METHOD);
		} catch (Exception e) {
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	/**
	 * Sends the subscribe choice and mirrors it into the "IsSubscribe" preference only after the
	 * server confirms it.
	 */
	public void vUpdateUserSubscribe(boolean isSubscribe)
	{
		String method = "UpdateUserSubscribeType";
		String TAG_METHOD = "UserManager : vUpdateUserSubscribe";
		SoapObject request;
		SoapSerializationEnvelope envelope;
		Integer nResultCode;
		String sResult;
		String targetNS;

		targetNS = oUtility.getTargetNS(method);
		oG9Log.Log(TAG_METHOD + " : Start");
		try
		{
			request = oUtility.getSoapObjectWithoutDeviceID(method);
			// isSubscribe is sent as a boolean property.
			request.addProperty("isSubscribe", isSubscribe);

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
			envelope = oUtility.getSoapEnvelope(request);

			GSUtilities.getServiceUrl(mContext).call(targetNS, envelope);

			SoapObject oSoapObjectResult = null;

			oSoapObjectResult = (SoapObject) envelope.getResponse();
			
			if(oSoapObjectResult == null){
				nErrorCode = 102;
			} else {

				nResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
				try
				{
					sResult = oSoapObjectResult.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode + " , ErrorMsg = " + sResult);
				}catch(Exception e)
				{
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nResultCode);
				}
				switch(nResultCode)
				{
				case 0:
					/** Success *******/
					nErrorCode = 0;
					// The local preference changes only on status 0, so a failed call leaves the
					// previous choice stored.
					oSharedPreferences.setPreferences("IsSubscribe", isSubscribe);	
					break;
				// Here server 1014 becomes 1012, while most other methods map 1014 to 1002.
				case 1014:
					nErrorCode = 1012;
					break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				default:
					nErrorCode = 101;
				}
			}

		} catch (SoapFault e) {
			// Nothing is rethrown. A SOAP fault becomes 100 here rather than 1009, and a timeout
			// is caught as an IOException, also 100.
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (IOException e) {
			nErrorCode = 100;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (XmlPullParserException e) {
			nErrorCode = 1011;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		} catch (Exception e) {
			nErrorCode = 101;
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}

	/**
	 * Sends the current device settings to the server through "InsertDeviceSettings".
	 */
	public void vSaveUserSettings()
	{

		String TAG_METHOD = "UserManager : vSaveUserSettings";

		String method = "InsertDeviceSettings";

		String targetNamespace = oUtility.getTargetNS(method);

		oG9Log.Log(TAG_METHOD + " : Start");

		try
		{

			// Uses the default builder, unlike the account-level calls that use the
			// without-device-ID builder.
			SoapObject request = oUtility
					.getSoapObjectDefault(method);

			request.addProperty("buildNumber", "6.3.3.800");

			// The settings XML is generated by oUtility.sGenerateUserSetting at call time, so it
			// reflects whatever settings are stored locally at that moment.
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
				// Only status 0 gives 0; other codes use the shared table.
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

				// Both 1006 and 1009 map to 1013 here.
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
			// The catch blocks set eAuthenticateMessage. Only the SOAP fault and I/O branches also
			// set nErrorCode; XML and general failures leave nErrorCode as it was.
			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			nErrorCode = 1009;

			oUtility.writeExceptionLog(oG9Log, s, TAG_METHOD);

		} catch (IOException io)
		{

			eAuthenticateMessage = AuthenticateMessage.NetworkErorr;
			nErrorCode = 100;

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

	
	/**
	 * Asks the server to grant the bonus for categoryIndex. On success the category is marked in
	 * the locally stored more-space item map.
	 */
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

			// categoryIndex is sent as "bonusType" and is later also used as the local map key.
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
					
					// Read-modify-write of the stored map. For example, with {1=1} stored and
					// categoryIndex 3, the result {1=1, 3=1} is written back. Two overlapping
					// calls can each read the old map, and the later write can drop the other's
					// key.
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
			// Each handler sets nErrorCode and throws it with the exception. A timeout is an
			// IOException here, so it becomes 1018.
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

	/**
	 * Same flow as UpdateBonusSpace, but no bonus type is sent. categoryIndex is used only as the
	 * local map key marked on success.
	 */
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

					// Success marks categoryIndex with 1 in the stored more-space map, as
					// UpdateBonusSpace does.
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

	/**
	 * Reports added bonus space to "UpdateUserAdsSpace". On failure the amount is accumulated in a
	 * local preference; on success the server total replaces it.
	 */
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

			// AddedCapacity is sent as a long under "adsBonusSpace".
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
			// Trace on failure: with 100 stored and AddedCapacity 50, the preference becomes 150.
			// Here property 1 is a message, while on success property 1 carries the capacity.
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
					// On success, property 1 is parsed as a long and overwrites the stored
					// capacity, discarding any locally accumulated amount. A non-numeric value
					// becomes a CustomExceptions with 101.
					Long Current_Tapjoy_Capacity = Long.parseLong(oSoapObjectResult.getPropertyAsString(1));
					nErrorCode = 0;
					oSharedPreferences.setPreferences("TapjoyBonusCapacity", Current_Tapjoy_Capacity.longValue());
					// The matching pending transaction entry is removed only on success; failures
					// leave it in the pending-request hash.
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

	/**
	 * Reports the rooted flag. On success it clears any pending copy of the flag and forces a full
	 * re-authentication.
	 */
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

			// The parameter isActivated is sent under the name "isRooted".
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
					// Success first removes the pending entry keyed by the method name, then calls
					// authenticateUser(true). That call overwrites nErrorCode, and its exceptions
					// are only logged.
					HashMap< String, Object > PendingRequests = oDataStorage.sReadPendingRequestsHash();
					if (PendingRequests.containsKey("vUpdateUserRootedFlag"))
					{
						PendingRequests.remove("vUpdateUserRootedFlag");
						oDataStorage.vWritePendingRequestsHash(PendingRequests);
						oG9Log.Log(TAG_METHOD + " : Pending Request Removed");
					}
					try
					{
						authenticateUser(true);
					}
					catch (CustomExceptions e)
					{
						oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
					}
					break;
				case 1035:
					nErrorCode = 1020;
					G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
					oG9NotificationManager.vShowNotification(NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
					break;
				// Any other status does nothing: no pending entry is stored and nErrorCode is
				// untouched.
				default:
					break;
			}

		} catch (Exception exp)
		{
			// keep the flag as a pending request so it can be sent again later
            HashMap< String, Object > PendingRequests = oDataStorage.sReadPendingRequestsHash();
            // Only an exception stores the flag for later sending. It is keyed by the method name,
            // so a later failure overwrites the earlier value rather than adding a second entry.
            PendingRequests.put("vUpdateUserRootedFlag" , isActivated);
            oDataStorage.vWritePendingRequestsHash(PendingRequests);
			oUtility.writeExceptionLog(oG9Log, exp, TAG_METHOD);

		} finally
		{

		}
	}

	/**
	 * Deletes the account through "DeleteUser". The outcome goes only to eAuthenticateMessage;
	 * nErrorCode is never touched.
	 */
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
				// A null response is reported as GeneralErorr, since this method does not use the
				// 102 convention.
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
				// Server 1015 and 1007 both map to AuthenticationError; 1023 maps to
				// NotLatestDevice.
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
				default:
					eAuthenticateMessage = AuthenticateMessage.GeneralErorr;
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

	/**
	 * Reports a bonus-plan purchase. On success it parses the returned account XML and clears the
	 * "InsertExtraBonusPlanTransaction" pending entry.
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
			// Order ID, product ID, purchase time and token are sent as received; the purchase
			// state parameter is not placed in the request.
			request.addProperty("orderID", orderId);
			request.addProperty("productID", productID);
			request.addProperty("transactionDate", purchaseDateTime);
			request.addProperty("purchaseToken", PurchaseToken);

			// --> write request log
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);

			SoapSerializationEnvelope envelope = oUtility
					.getSoapEnvelope(request);

			// The two-argument getServiceUrl is passed 1800000, the same value other methods write
			// as 30 * 60 * 1000.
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

				switch (iResult) {
				case 0:
					// Property 2 holds the account XML, which is parsed after eAuthenticateMessage
					// is set to Success. A parse exception later changes it to GeneralErorr
					// through the generic catch.
					String sXmlResult = soapObject_result
							.getProperty(2).toString();
					oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
					eAuthenticateMessage = AuthenticateMessage.Success;
					oParserManager.vParseAuthenticateXML(sXmlResult);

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

				// 1009 maps to DBError and 1006 to InternalException. Other codes become
				// GeneralErorr, and the pending entry is kept.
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
	 * Reports a store purchase through "UpgradeUserAccount". When isAmazon is true the method name
	 * is prefixed and purchaseToken is omitted from the request.
	 */
	public void UpgradeUserAccount(String orderId, String productID,
			long purchaseDateTime, PurchaseState enumPurchaseState,
			String accountEmail, String PurchaseToken, int ProductType,
			boolean isAmazon) {

		SoapObject soapObject_result;
		HashMap<String, Object> PendingRequests;

		String sMethodName = "UpgradeUserAccount";
		// The prefix changes both the request name and the namespace derived from it; TAG_METHOD
		// below stays unprefixed.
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

				// The pending hash is read once here for every status, even those that do not
				// change it.
				PendingRequests = oDataStorage.sReadPendingRequestsHash();

				switch (iResult) {
				// Success parses the account XML and removes the "vUpdateUserTransactionStatus"
				// pending entry.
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
				
				// 1041 and 1042 count as already processed. The token is saved under
				// "PurchaseToken" and the pending entry is removed, so the purchase is not resent.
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
	 * Like UpgradeUserAccount, but it also sends flag, capacity, request status and type. The
	 * pending entry it clears is keyed by the flag's text.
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
			// Flag and Capacity are sent as longs, RequestStatus and ProductType as ints.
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

					// The pending key is String.valueOf(Flag); for example, Flag 8 clears the
					// entry "8".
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
				
				// Duplicates remove the same flag-keyed entry. Unlike UpgradeUserAccount, no token
				// is saved here.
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
	 * Buys a gift plan through "PurchaseGift" (prefixed when isAmazon is true). On success the
	 * gift URL and token are saved through DataStorage.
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

				try {

					String errorMsg = soapObject_result.getPropertyAsString(1);

					// Properties 2 and 3 are read here only for the log. A failure just shortens
					// the log line, but case 0 reads them again without that guard.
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

					// The gift token comes from property 3 and the URL from property 2, and both
					// are written as one GiftPurchaseInfo.
					GiftPurchaseInfo oGiftPurchaseInfo = new GiftPurchaseInfo();
					oGiftPurchaseInfo.SetGiftToken(soapObject_result
							.getProperty(3).toString());
					oGiftPurchaseInfo.SetGiftUrl(soapObject_result
							.getProperty(2).toString());
					oDataStorage.WriteGiftPurchaseInfo(oGiftPurchaseInfo);

					// On success the pending entry is keyed by the method name
					// "UpgradeUserAccountGiftPlan".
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
				// 1041 is reported as DuplicateTransaction and 1042 as DuplicateToken; both also
				// remove the pending entry.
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



   /**
    * Sends invitations for the emails in FriendsList, whose keys are emails and values names.
    * Every completed path assigns eAuthenticateMessage, so the returned text is the name of the
    * outcome just computed.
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
         // Newlines are removed from the sender name before it is sent.
         String sName = Name.replace("\n","");
         request.addProperty("name", sName);
         request.addProperty("deviceLanguage", this.sDeviceLanguage);
         // The request is logged before the email and name lists are attached, so the log does not
         // show the recipients.
         this.oUtility.writeRequestLog(TAG_METHOD, this.oG9Log, request);

         // The nested "emails" object gets one "string" property per map key.
         SoapObject soapFriendsEmail = new SoapObject("Genie9", "emails");
         // The names loop below walks the same keySet, so the n-th name is paired with the n-th
         // email by position.
         Collection<String> EmailKeys = FriendsList.keySet();
         for (String Email : EmailKeys) {
            soapFriendsEmail.addProperty("string", Email);
         }

         SoapObject soapFriendsName = new SoapObject("Genie9", "names");
         Collection<String> NameKeys = FriendsList.keySet();
         for (String Email : NameKeys) {
            // Each friend's name is Base64-encoded with sEncBase64; the emails are sent in plain
            // text.
            soapFriendsName.addProperty("string", GSUtilities.sEncBase64(FriendsList.get(Email)));
         }

         request.addSoapObject(soapFriendsEmail);
         request.addSoapObject(soapFriendsName);

         envelope = this.oUtility.getSoapEnvelope(request);

         // The longer transport argument (1800000) is used here, as in the purchase calls.
         httpTransport = GSUtilities.getServiceUrl(this.mContext, 1800000);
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

            // Only 0, 1006 and 1009 get specific outcomes; every other code becomes GeneralErorr.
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
    * Sends a location fix with battery and service state through the default builder. Inside this
    * method the parameter named Long hides java.lang.Long, so that class must be written with its
    * full name here.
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
         // Latitude, longitude and accuracy are sent as the strings given; provider and battery
         // level are sent as ints.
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
            // There is no default case, so codes other than 0, 1006 and 1009 leave
            // eAuthenticateMessage unchanged.
            switch (ResultCode){
               case 0:
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                  String sXmlResult = oSoapObjectResult.getPropertyAsString(2);

                  oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                  // Success parses the returned account XML, so a location update also refreshes
                  // the parser's account data.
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
         // Every exception is only logged; neither result field changes on these paths.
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
    * Fetches friends who have joined and returns oParserManager.InvitedFriends. That list is
    * refreshed only on status 0, so any failure returns whatever the parser held before.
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
               // Server 1014 maps to AuthenticationError here.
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

                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                  // vParseJoinedFriendsXML fills the list that the method returns.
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
      return oParserManager.InvitedFriends;
   }

   /**
    * UpdateUserGoogleDeviceID
    * This method updates FCM token to server
    *
    ***/
   public void UpdateUserGoogleDeviceID(String Token)
   {
      // Sends a new push token with the default builder and a longer transport argument;
      // eAuthenticateMessage carries the result.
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
                  this.eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                  // Because the token is saved only after status 0, a failed call leaves the old
                  // token stored.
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
    * Redeems a gift token, bonus gift code or referral code held in sReferralCode. On success the
    * returned XML goes to vParseAddUser and nErrorCode carries the result.
    */
   public void vUpdateUserReferralOrGiftCode() throws CustomExceptions {
      final String method = "UpdateUserReferralCode";
      final String TAG_METHOD = "UserManager : vUpdateUserReferralOrGiftCode";

      // Holds the service method actually called, which can differ from the constant method name
      // used only for the log tag.
      String updated;
      // the code length selects the service method: 5 = gift token, 4 = bonus gift code, else referral code
      if(sReferralCode.length() == 5)
         updated = "UpdateGiftToken";
      else if(sReferralCode.length() == 4)
         updated = "UpdateBonusGiftCode";
      else
       updated = method;

      // The SOAP action uses the namespace of the method the request is built for.
      final String targetNamespace = this.oUtility.getTargetNS(updated);

      this.oG9Log.Log(TAG_METHOD + " : Start");
      try {
         // The property name uses the same length test: five characters send giftToken, four send
         // bonusGiftCode, and any other length sends referralCode.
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
            int ResultCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
               String ErrorMsg = oSoapObjectResult.getPropertyAsString(1);
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode + " , ErrorMsg = " + ErrorMsg);
            } catch (Exception e) {
               this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ResultCode);
            }

            switch (ResultCode) {
               case 0:
                  nErrorCode = 0;
                  String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                  this.oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                  // A successful redemption returns account XML that vParseAddUser handles, the
                  // same parser used for registration.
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
               // Server 1051 and 1031 both map to 1019, while app code 1051 comes from server
               // 1045. Do not read server and app numbers as the same scale.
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
         // Failures are thrown with codes, and nErrorCode is not set in these handlers.
         throw new CustomExceptions(e, 1009, TAG_METHOD);

      } catch (SocketTimeoutException e) {
         throw new CustomExceptions(e, 1010, TAG_METHOD);

      } catch (IOException e) {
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
    * Reports that the device was used. The outcome goes to eAuthenticateMessage; 1014 maps to
    * AuthenticationError.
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

    /**
     * Upgrades the account for product mSku. It returns the raw server status, or -1 when the
     * response was null, and also sets nErrorCode from the mapping table.
     */
    public int UpgradeAvangate(String mSku) throws CustomExceptions
    {
        String method = "UpgradeAvangateAccount";
        String TAG_METHOD = "UserManager : UpgradeAvangate";
        String targetNamespace = oUtility.getTargetNS(method);
        int ServerErrorCode = -1;
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);

            oSoapObjectSend.addProperty("productID", mSku);
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return ServerErrorCode;
            }

            // ServerErrorCode is captured before the switch, so the return value stays the
            // top-level status even when the 1034 branch reads a secondary code into ErrorCode.
            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            ServerErrorCode = ErrorCode;

            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    break;
                case 1003:
                    nErrorCode = 1016;
                    break;
                case 1005:
                    nErrorCode = 1014;
                    break;
                case 1004:
                    nErrorCode = 1015;
                    break;
                case 1000:
                    nErrorCode = 1018;
                    break;
                case 1014:
                    nErrorCode = 1002;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1007:
                    nErrorCode = 1012;
                    break;
                case 1015:
                    nErrorCode = 1003;
                    break;
                case 1023:
                    nErrorCode = 1008;
                    break;
                case 1027:
                    // 1027 and 1033 are passed through unchanged as app codes.
                    nErrorCode = 1027;
                    break;
                case 1033:
                    nErrorCode = 1033;
                    break;
                case 1034:
                    nErrorCode = 1034;

                    // For 1034 with more than three properties, property 3 is compared with the
                    // ordinals of INVALID_LICENCE and INVALID_LICENCE_OPERATION. A match gives
                    // 1040 (with ErrorMSG from property 4) or 1041; any other value keeps 1034.
                    if (oSoapObjectResult.getPropertyCount() > 3) // Check Avangate Error Code
                    {
                        ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(3));
                        if (ErrorCode == Enumeration.AvangateErrorCode.INVALID_LICENCE.ordinal()) {
                            nErrorCode = 1040;
                            ErrorMSG = oSoapObjectResult.getPropertyAsString(4);
                        } else if (ErrorCode == Enumeration.AvangateErrorCode.INVALID_LICENCE_OPERATION.ordinal())
                            nErrorCode = 1041;
                    }
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            // Handlers set nErrorCode and throw, so the method returns a value only when a
            // response was handled.
            nErrorCode = 1009;
            throw new CustomExceptions(ex, 1009, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            nErrorCode = 100;
            throw new CustomExceptions(ex, 1010, TAG_METHOD);
        } catch (IOException ex) {

            if (ex.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 1000, TAG_METHOD);
            } else {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;
            throw new CustomExceptions(ex, 1011, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;
            throw new CustomExceptions(ex, 101, TAG_METHOD);
        }

        return ServerErrorCode;
    }

    /**
     * Asks the server to email a purchase link for mSku to emailTo. It returns the raw status, or
     * -1 on a null response.
     */
    public int SendPurchaseLinkByEmail(String mSku, String emailTo) throws CustomExceptions
    {
        String method = "SendPurchaseLinkByEmail";
        String TAG_METHOD = "UserManager : SendPurchaseLinkByEmail";
        String targetNamespace = oUtility.getTargetNS(method);
        int ServerErrorCode = -1;
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);

            oSoapObjectSend.addProperty("productID", mSku);
            // paymentType is always the literal "CREDIT".
            oSoapObjectSend.addProperty("paymentType", "CREDIT");
            oSoapObjectSend.addProperty("emailTO", emailTo);
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return ServerErrorCode;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            ServerErrorCode = ErrorCode;
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    break;
                case 1003:
                    nErrorCode = 1016;
                    break;
                case 1005:
                    nErrorCode = 1014;
                    break;
                case 1004:
                    nErrorCode = 1015;
                    break;
                case 1000:
                    nErrorCode = 1018;
                    break;
                case 1014:
                    nErrorCode = 1002;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1007:
                    nErrorCode = 1012;
                    break;
                case 1015:
                    nErrorCode = 1003;
                    break;
                case 1023:
                    nErrorCode = 1008;
                    break;
                case 1027:
                    nErrorCode = 1027;
                    break;
                case 1033:
                    nErrorCode = 1033;
                    break;
                case 1034:
                    nErrorCode = 1034;
                    // Same secondary-code check as UpgradeAvangate, but it reads with
                    // getProperty(n).toString() instead of getPropertyAsString.
                    if (oSoapObjectResult.getPropertyCount() > 3) // Check Avangate Error Code
                    {
                        ErrorCode = Integer.parseInt(oSoapObjectResult.getProperty(3).toString());
                        if (ErrorCode == Enumeration.AvangateErrorCode.INVALID_LICENCE.ordinal()) {
                            nErrorCode = 1040;
                            ErrorMSG = oSoapObjectResult.getProperty(4).toString();
                        } else if (ErrorCode == Enumeration.AvangateErrorCode.INVALID_LICENCE_OPERATION.ordinal())
                            nErrorCode = 1041;
                    }
                    break;
                default:
                    nErrorCode = 101;
                    break;
            }
        } catch (SoapFault ex) {
            nErrorCode = 1009;
            throw new CustomExceptions(ex, 1009, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            nErrorCode = 100;
            throw new CustomExceptions(ex, 1010, TAG_METHOD);
        } catch (IOException ex) {
            if (ex.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 1000, TAG_METHOD);
            } else {
                nErrorCode = 100;
                throw new CustomExceptions(ex, 100, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;
            throw new CustomExceptions(ex, 1011, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;
            throw new CustomExceptions(ex, 101, TAG_METHOD);
        }

        return ServerErrorCode;
    }

    /**
     * Requests an authorization token. It returns "" on a null response, a non-zero status or any
     * exception, and never throws.
     */
    public String GenerateOpenAuthorizationToken() {
        String method = "GenerateOpenAuthorizationToken";
        String TAG_METHOD = "UserManager : GenerateOpenAuthorizationToken";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        String AuthToken = "";
        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectDefault(method);
            oSoapObjectSend.addProperty("buildNumber", "6.3.3.800");

            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return AuthToken;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    // Property 2 holds the token, which is also stored under "AuthorizationToken"
                    // for later use.
                    AuthToken = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : " + "AuthToken received");
                    oSharedPreferences.setPreferences("AuthorizationToken", AuthToken);
                    break;
                // Non-zero statuses return "" without setting nErrorCode; only a null response
                // sets 102.
                default:
                    break;
            }
        } catch (Exception ex) {
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }

        return AuthToken;
    }

    /**
     * Claims a bonus gift and parses the returned account XML. Status 1046 is treated as success,
     * the same as 0.
     */
    public void vClaimBonusGift() {
        String method = "ClaimBonusGift";
        String TAG_METHOD = "UserManager : vClaimBonusGift";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                case 1046:
                    nErrorCode = 0;
                    String sXmlResult = oSoapObjectResult.getPropertyAsString(2);
                    oG9Log.Log(TAG_METHOD + " : " + "sXmlResult = " + sXmlResult);
                    oParserManager.vParseAuthenticateXML(sXmlResult);
                    break;
                case 1009:
                    // 1009 and 1006 both map to 1013.
                    nErrorCode = 1013;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            // Failures are only logged. Unlike the throwing methods, the SSL case stores 1000
            // directly in nErrorCode.
            nErrorCode = 1009;
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (SocketTimeoutException ex) {
            nErrorCode = 100;
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (IOException ex) {
            if (ex.getStackTrace()[0].toString().toLowerCase().contains("ssl")) {
                nErrorCode = 1000;
                oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
            } else {
                nErrorCode = 100;
                oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
            }
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;
            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }
    }

    /**
     * The parameters hide the fields of the same name, so the sPhoneNumber and sCountryCode fields
     * are neither read nor changed.
     */
    public void vUpdateMobileNumber(String sPhoneNumber, String sCountryCode) {
        String method = "UpdateMobileNo";
        String TAG_METHOD = "UserManager : vUpdateMobileNumber";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);
            // GSUtilities.sGetFullPhoneNum combines number and country code into the single
            // mobileNo value.
            oSoapObjectSend.addProperty("mobileNo", GSUtilities.sGetFullPhoneNum(sPhoneNumber, sCountryCode));
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1009:
                    nErrorCode = 1013;
                    break;
                case 1021:
                    // 1021 and 1048 are passed through unchanged.
                    nErrorCode = 1021;
                    break;
                case 1048:
                    nErrorCode = 1048;
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (IOException ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }
    }

    /**
     * Changes the account email. Server 1050 maps to 1004 and 1025 to 1031; the server message is
     * kept in the errorMsg field.
     */
    public void vUpdateUserEmail(String sNewEmail) {
        String method = "UpdateUserEmail";
        String TAG_METHOD = "UserManager : vUpdateUserEmail";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);
            oSoapObjectSend.addProperty("newEmail", sNewEmail);
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                // This assigns the errorMsg field rather than a local, so the message stays
                // readable after the call.
                errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    break;
                case 1009:
                    nErrorCode = 1013;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1050:
                    nErrorCode = 1004;
                    break;
                case 1025:
                    nErrorCode = 1031;
                    break;
                case 1021:
                    nErrorCode = 1021;
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (IOException ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }
    }

    /**
     * Changes the password. The new value is hashed with the same SHA-256 helper vAddUser uses, so
     * later authentication hashes must match it.
     */
    public void vUpdateUserPassword(String sNewPassword) {
        String method = "UpdateUserPassword";
        String TAG_METHOD = "UserManager : vUpdateUserPassword";
        String targetNamespace = oUtility.getTargetNS(method);
        oG9Log.Log(TAG_METHOD + " : " + "Start");

        try {
            SoapObject oSoapObjectSend = oUtility.getSoapObjectWithoutDeviceID(method);
            oSoapObjectSend.addProperty("newPassword", GSUtilities.sStringToSHA256(sNewPassword));
            oUtility.writeRequestLog(TAG_METHOD, oG9Log, oSoapObjectSend);

            SoapSerializationEnvelope oSoapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObjectSend);
            GSUtilities.getServiceUrl(mContext, 30 * 60 * 1000).call(targetNamespace, oSoapSerializationEnvelope);
            SoapObject oSoapObjectResult = (SoapObject) oSoapSerializationEnvelope.getResponse();

            if (oSoapObjectResult == null) {
                nErrorCode = 102;
                return;
            }

            Integer ErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            try {
                String errorMsg = oSoapObjectResult.getPropertyAsString(1);
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode + " , ErrorMsg = " + errorMsg);
            } catch (Exception e) {
                oG9Log.Log(TAG_METHOD + " : ErrorCode = " + ErrorCode);
            }

            switch (ErrorCode) {
                case 0:
                    nErrorCode = 0;
                    break;
                case 1006:
                    nErrorCode = 1013;
                    break;
                case 1009:
                    nErrorCode = 1013;
                    break;
                case 1021:
                    nErrorCode = 1021;
                    break;
                default:
                    nErrorCode = 101;
                    break;

            }
        } catch (SoapFault ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (IOException ex) {
            nErrorCode = 100;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (XmlPullParserException ex) {
            nErrorCode = 1011;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        } catch (Exception ex) {
            nErrorCode = 101;

            oUtility.writeExceptionLog(oG9Log, ex, TAG_METHOD);
        }
    }
		
	
	/**
	 * Rebuilds the login fields from preferences, authenticates, and returns oUtility.getGuid()
	 * only when nErrorCode is 0; otherwise it returns "".
	 */
	public String requestGuid() {
		String TAG_METHOD = "UserManager : requestGuid";
		oG9Log.Log(TAG_METHOD + " : Start");
		String sGuid = "";
		try {
			// The default is the Email ordinal's text, so a missing "LoginMethod" preference is
			// treated as an email login.
			LoginUserMethod = oSharedPreferences.getPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal()));
			String email = oSharedPreferences.getPreferences("userName", "");
			String phone = oSharedPreferences.getPreferences("phone_number", "");
			String code = oSharedPreferences.getPreferences("country_code", "");
			String password = oSharedPreferences.getPreferences("password", "");
			// A stored literal "null" is treated as no phone number.
			if(phone == null || phone.isEmpty() || phone.equals("null")) phone = "";

			// Compares against the literal "0". This agrees with the ordinal-based checks
			// elsewhere only while Email is the first LogInUsing constant.
			if (!LoginUserMethod.equals("0")) {
				LoginUserID = oSharedPreferences.getPreferences("LoginId", "0");
			} else {
				// Trace: no email, country code "44" and phone "7700" gives sPhoneNumber
				// "+447700"; with an email set, the phone becomes null and authentication hashes
				// the email.
				if (GSUtilities.isNullOrEmpty(email)) {
					// No email: authenticate with the full phone number
					phone = "+" + code + phone;
				}
				else{
					// Email is used, so no phone number
                    phone = null;
                }
			}
			// These assignments overwrite the instance fields, so after this call the manager's
			// identity fields match the stored login.
			sEmailAddress = email;
			sPhoneNumber = phone;
			sPassword = password;

			// Authenticate User
			authenticateAccount();

			// A thrown CustomExceptions from authenticateAccount is caught below and logged, and
			// sGuid stays "".
			if (nErrorCode == 0) {
                sGuid = oUtility.getGuid();
			}
		} catch (Exception e) {
			oG9Log.Log(TAG_METHOD + " : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
		}
		oG9Log.Log(TAG_METHOD + " : End");
		return sGuid;
	}

	/**
	 * Forces a full account refresh. On success it returns the main device ID and reapplies that
	 * device's stored settings.
	 */
	public String requestDeviceID() {
		String TAG_METHOD = "UserManager : requestDeviceID";
		oG9Log.Log(TAG_METHOD + " : Start");
		String sDeviceID = "";
		try {

			// force_sync true skips the one-day shortcut, so the server is always contacted.
			authenticateUser(true);

			if (nErrorCode == 0) {
				// The ID is returned whenever nErrorCode is 0, even if no stored record is flagged
				// as this device.
				sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
				ArrayList<DeviceInfo> arDeviceInfo = oDataStorage.arReadDeviceInfoList();
				for (DeviceInfo oDeviceInfo : arDeviceInfo) {
					if (oDeviceInfo.getThisDevice()) {
						// A fresh ParserManager is used here; the local name hides the field, so
						// the shared parser's lists are left untouched.
						ParserManager oParserManager = new ParserManager(mContext);
						if (!GSUtilities.isNullOrEmpty(oDeviceInfo.getDeviceSetting()))
							oParserManager.vParseDeviceSettings(oDeviceInfo.getDeviceSetting());
						else
							oParserManager.vParseDeviceSettings("<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>");
						break;
					}
				}
			}
		} catch (Exception e) {
			oG9Log.Log(TAG_METHOD + " : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
		}
		oG9Log.Log(TAG_METHOD + " : End");
		return sDeviceID;
	}

	/**
	 * Retries getAllDevicesPaths while it reports 102, up to ten attempts. Trace: ten 102 results
	 * mean ten 30-second sleeps, about five minutes of blocking, after which null is returned.
	 */
	public ArrayList<ResponseItem> getAllDevicesPath() {
		int nTry = 1;
		ArrayList<ResponseItem> list = null;
		boolean bTryAgain = true;
		while (bTryAgain && nTry <= 10) {
			list = getAllDevicesPaths();
			switch (nErrorCode) {
			case 102:
				bTryAgain = true;
				// SystemClock.sleep blocks the calling thread and does not react to interrupts, so
				// this must run on a background thread.
				SystemClock.sleep(30000L);
				++nTry;
				break;
			// 1008 and 1012 end the loop and log the user out through UserUtil.logout; every other
			// code ends it without logging out.
			case 1008:
			case 1012:
				bTryAgain = false;
				// Logout user from application
				UserUtil.logout(mContext);
				break;
			default:
				bTryAgain = false;
			}
		}
		// The list from the last attempt is returned, which is null unless the server answered 0.
		return list;
	}
	
	/**
	 * [GetAllDevicesPath] This method fetches the paths of all devices associated with current account
	 */
	private ArrayList<ResponseItem> getAllDevicesPaths() {
		// Fetches the path list for every device on the account as JSON. The nErrorCode it sets is
		// what getAllDevicesPath uses to decide between retrying and logging out.
		ArrayList<ResponseItem> list = null;
		final String METHOD_NAME = "GetAllDevicesPath";
		final String TAG_METHOD = "UserManager : " + METHOD_NAME;
		String SOAP_ACTION = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			// Create request
			SoapObject oRequest = oUtility.getSoapObject(METHOD_NAME, oSharedPreferences.getPreferences("CurrentDeviceID", DeviceInfoUtil.getMainDeviceId(mContext)));
			// The request is built for the "CurrentDeviceID" preference, which defaults to the
			// main device ID.
			oRequest.addProperty("buildNumber", "6.3.3.800");
			
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, oRequest);

			// Create envelope
			SoapSerializationEnvelope oEnvelope = oUtility.getSoapEnvelope(oRequest);

			// Prepare transport
			HttpTransportSE oTransport = GSUtilities.getServiceUrl(mContext, 1800 * 1000);

			// Make web service call
			oTransport.call(SOAP_ACTION, oEnvelope);

			// Get response
			SoapObject oSoapObjectResult = (SoapObject) oEnvelope.getResponse();
			// A null response maps to 102, which the caller retries.
			if (oSoapObjectResult == null) {
				nErrorCode = 102;
				return null;
			}

			// This response uses a different layout: property 1 holds the JSON list and property 2
			// the message, when present.
			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			String sErrMsg = "";
			if (oSoapObjectResult.getPropertyCount() >= 3) {
				sErrMsg = oSoapObjectResult.getPropertyAsString(2);
			}
			if (GSUtilities.isNullOrEmpty(sErrMsg))
				sErrMsg = "";
			oG9Log.Log(TAG_METHOD + " :: FAILED :: Error Code: " + result + ", ErrorMessage: " + sErrMsg);

			// Map the server result code to a local error code
			switch (result) {
			case 0:
				nErrorCode = 0;
				// The anonymous TypeToken subclass keeps the generic type ArrayList<ResponseItem>,
				// which a class literal cannot express because of erasure, so Gson builds
				// ResponseItem objects rather than maps.
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ResponseItem>>() {
				}
				.getType();
				String sResp = oSoapObjectResult.getPropertyAsString(1);
				list = gson.fromJson(sResp, listType);
				oG9Log.Log(TAG_METHOD + " :: SUCCESS :: ListPathSize= " + list.size());
				break;
				
			// 1006, 1039 and 1051 map to 102 so the outer loop retries them; 1014 and 1015 map to
			// 1012 so the outer loop logs out.
			case 1006:
				nErrorCode = 102;
				break;
				
			case 1014:
				nErrorCode = 1012;
				break;
				
			case 1015:
				nErrorCode = 1012;
				break;
				
			case 1020:
				nErrorCode = 1017;
				break;
				
			case 1023:
				nErrorCode = 1008;
				break;
				
			case 1035:
				nErrorCode = 1020;
				G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
				oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
				break;
				
			case 1039:
				nErrorCode = 102;
				break;
				
			case 1051:
				nErrorCode = 102;
				break;
				
			default:
				nErrorCode = 101;
			}
		} catch (Exception e) {
			// Any exception becomes 102, which is retried, unless it is a CustomExceptions with
			// one of the listed codes, which becomes 1012 and leads to logout.
			nErrorCode = 102;
			if (e instanceof CustomExceptions) {
				switch (((CustomExceptions) e).getErrorCode()) {
				case 1002:
				case 1003:
				case 1008:
				case 1012:
				case 1025:
					nErrorCode = 1012;
					break;
				}
			}
			oG9Log.Log(TAG_METHOD + " : " + oUtility.getErrorMessage(this.getClass(), e));
		}
		return list;
	}
	
	/**
	 * Downloads the special offer XML from Url. It returns true only when the body is non-empty,
	 * parses, and DataStorage then returns a SpecialOffer, whose images are downloaded as well.
	 */
	public boolean DownloadSpecialOfferXML(String Url) {
		boolean status = false;
		ByteArrayInputStream input = downloadFile(Url);
		if (input == null)
			return status;

		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		String line = "", sXMLResult = "";
		StringBuilder sbXMLResponse = new StringBuilder();
		try {
			inputStreamReader = new InputStreamReader(input);
			bufferedReader = new BufferedReader(inputStreamReader);
			// readLine drops line terminators and the lines are joined with nothing between them,
			// so the parser sees the XML on a single line.
			while ((line = bufferedReader.readLine()) != null) {
				sbXMLResponse.append(line);
			}
			sXMLResult = sbXMLResponse.toString();

			if (!GSUtilities.isNullOrEmpty(sXMLResult)) {
				// The parser stores the offer, and the next line reads it back from DataStorage. A
				// stale stored offer from an earlier download would therefore also count as
				// success.
				oParserManager.vParseSpecialOfferXML(sXMLResult);
				SpecialOffer Offer = oDataStorage.ReadSpecialOffer();
				if (Offer != null) {
					status = true;
					// download the offer images
					GSUtilities.DownloadOfferImages(mContext, Offer);
				}
			}
		} catch (Exception ex) {
			
		} finally {
			// Only the byte stream is closed; the readers wrap an in-memory stream and hold
			// nothing else.
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
		}
		return status;
	}
	
	/**
	 * Writes the bytes downloaded from Url to the file at Path. Failures are only printed, and
	 * nothing is returned.
	 */
	public void DownloadSpecialOfferImage(String Url, String Path) {
		ByteArrayInputStream input = downloadFile(Url);
		if (input == null)
			return;

		OutputStream out = null;
		try {
			out = new FileOutputStream(Path);
			byte[] buf = new byte[1024];
			int len;
			// The loop stops when read returns -1 at the end of the in-memory stream.
			while ((len = input.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			input.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes out again, covering the paths where an exception skipped
			// the close in the try.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) { }
			}
		}
	}
	
	/**
	 * Downloads the whole response body into memory with a GET request. It returns null on a
	 * non-200 status or on any exception, and always disconnects the connection.
	 */
	public ByteArrayInputStream downloadFile(String expiryLink) {
		ByteArrayInputStream in = null;
		HttpURLConnection oConnection = null;
		ByteArrayOutputStream out = null;

		byte[] buffer = new byte[1024];
		try {
			int nBytesRead;
			URL oUrl = new URL(expiryLink);

			oConnection = (HttpURLConnection) oUrl.openConnection();
			oConnection.setRequestMethod("GET");
			// The Keep-Alive header is sent, but disconnect in the finally block still ends the
			// connection.
			oConnection.setRequestProperty("Connection", "Keep-Alive");
			oConnection.connect();

			// Only HTTP 200 produces a stream; redirects or other statuses return null with
			// nothing logged.
			if (oConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				out = new ByteArrayOutputStream();

				InputStream is = new DataInputStream(oConnection.getInputStream());

				// Copies 1024-byte chunks until read returns -1 at the end of the body.
				while ((nBytesRead = is.read(buffer)) > 0) {
					out.write(buffer, 0, nBytesRead);
				}

				out.flush();
				in = new ByteArrayInputStream(out.toByteArray());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oConnection != null) {
				oConnection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) { }
			}
		}
		return in;
	}
	
	/**
	 * [GetAccountDevices] This method fetches all devices data associated with current account and stores in db
	 */
	public void vGetAccountDevices(){
		// Fetches every device on the account. On status 0 the XML in property 1 is parsed and the
		// local device list is reread. Errors are only logged, and nErrorCode changes only on a
		// null response or success.
		final String METHOD_NAME = "GetAccountDevices";
		final String TAG_METHOD = "UserManager : vGetAccountDevices";

		String SOAP_ACTION = oUtility.getTargetNS(METHOD_NAME);
		
		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			// Create request
			SoapObject oRequest = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);

			// Built without a device ID, since the call is account-wide.
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, oRequest);

			// Create envelope
			SoapSerializationEnvelope oEnvelope = oUtility.getSoapEnvelope(oRequest);

			// Prepare transport
			HttpTransportSE oTransport = GSUtilities.getServiceUrl(mContext, 1800 * 1000);

			// Make web service call
			oTransport.call(SOAP_ACTION, oEnvelope);

			// Get response
			SoapObject oSoapObjectResult = (SoapObject) oEnvelope.getResponse();
			// Any status other than 0 leaves nErrorCode as it was, so authenticateUser's next call
			// decides the final result.
			if (oSoapObjectResult == null) {
				nErrorCode = 102;
				return;
			}

			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try {
				String sErrMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = " + sErrMsg);
			} catch (Exception e) {
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}
			switch (result) {
			case 0:
				// Property 1 carries the devices XML here and is also what the log line above
				// prints as the message.
				oParserManager.vParseAllDevicesXML(oSoapObjectResult.getPropertyAsString(1));
				DeviceInfoUtil.readDevicesList(mContext);
				nErrorCode = 0;
				break;
			}
		} catch (SoapFault oSoapFault) {
			oUtility.writeExceptionLog(oG9Log, oSoapFault, TAG_METHOD);
		} catch (IOException oIOException) {
			oUtility.writeExceptionLog(oG9Log, oIOException, TAG_METHOD);
		} catch (XmlPullParserException oXmlPullParserException) {
			oUtility.writeExceptionLog(oG9Log, oXmlPullParserException, TAG_METHOD);
		} catch (Exception e) {
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}
	
	/**
	 * Retrieve notification center items
	 * 
	 * @throws CustomExceptions
	 */
	public void retrieveNotificationCenterItems() throws CustomExceptions {

		// Fetches notification center items newer than the stored last-request time, then advances
		// that time on success.
		final String METHOD_NAME = "GetNotifications";
		final String TAG_METHOD = "UserManager : " + METHOD_NAME;
		String SOAP_ACTION = oUtility.getTargetNS(METHOD_NAME);
		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			// Getting the current system time stamp and last execution time stamp
			String sCurrentTimeSpan = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			// Create request
			SoapObject oRequest = oUtility.getSoapObjectWithoutDeviceID(METHOD_NAME);
			// With no stored value, the preference read falls back to the current timestamp, so
			// the first request carries the present time.
			oRequest.addProperty("lastNotificationDT",
					oSharedPreferences.getPreferences(G9Constant.LastNotificationCenterRequest, sCurrentTimeSpan));

			oUtility.writeRequestLog(TAG_METHOD, oG9Log, oRequest);

			// Create envelope
			SoapSerializationEnvelope oEnvelope = oUtility.getSoapEnvelope(oRequest);
			// Prepare transport
			HttpTransportSE oTransport = GSUtilities.getServiceUrl(mContext);
			// Make web service call
			oTransport.call(SOAP_ACTION, oEnvelope);
			// Get response
			SoapObject oSoapObjectResult = (SoapObject) oEnvelope.getResponse();
			// A null response sets 102 and returns without advancing the stored timestamp.
			if (oSoapObjectResult == null) {
				nErrorCode = 102;
				return;
			}

			int result = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try {
				String sErrMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result + " , ErrorMsg = " + sErrMsg);
			} catch (Exception e) {
				oG9Log.Log(TAG_METHOD + " : ErrorCode = " + result);
			}
			String sXmlResult = "";
			// Map the server result code to a local error code
			switch (result) {
			case 0:
				nErrorCode = 0;
				sXmlResult = oSoapObjectResult.getPropertyAsString(2);
				oG9Log.Log(TAG_METHOD + " : sXmlResult = " + sXmlResult);
				oParserManager.vParseNotificationCenterXML(sXmlResult);
				// The stored time is the one captured before the request was sent, so the next
				// request starts from that moment rather than from when the response arrived.
				oSharedPreferences.setPreferences(G9Constant.LastNotificationCenterRequest, sCurrentTimeSpan);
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
				nErrorCode = 1013;
				break;
			case 1007:
				nErrorCode = 1012;
				break;
			case 1014:
				nErrorCode = 1002;
				// The same 1014 logic as authenticateAccount: 1002, or 1025 without an email, or
				// 1030 when the message contains "deleted" or the login is not email.
				if (GSUtilities.isNullOrEmpty(sEmailAddress))
					nErrorCode = 1025;

				if (oSoapObjectResult.getPropertyAsString(1).toLowerCase().contains("deleted") || !LoginUserMethod.equals(String.valueOf(Enumeration.LogInUsing.Email.ordinal())))
					nErrorCode = 1030;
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
				oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
				break;
			case 1054:
				nErrorCode = 1029;
				break;
			default:
				nErrorCode = 101;
				break;
			}
		} catch (SoapFault oSoapFault) {
			// Handlers set nErrorCode and throw; a timeout stores 100 while the exception carries
			// 1010.
			nErrorCode = 1009;
			throw new CustomExceptions(oSoapFault, 1009, TAG_METHOD);
		} catch (SocketTimeoutException e) {
			// Exception: Connection Timed Out
			nErrorCode = 100;
			throw new CustomExceptions(e, 1010, TAG_METHOD);
		} catch (IOException e) {
			String eStackTrace = e.getStackTrace()[0].toString();
			if (eStackTrace.toLowerCase().contains("ssl")) {
				nErrorCode = 100;
				throw new CustomExceptions(e, 1000, TAG_METHOD);
			}
			nErrorCode = 100;
			throw new CustomExceptions(e, 100, TAG_METHOD);
		} catch (XmlPullParserException oXmlPullParserException) {
			// Exception: XML Error
			nErrorCode = 1011;
			throw new CustomExceptions(oXmlPullParserException, 1011, TAG_METHOD);
		} catch (Exception e) {
			// Exception: Unknown
			nErrorCode = 101;
			throw new CustomExceptions(e, 101, TAG_METHOD);
		}
	}

	/**
	 * Tells the server that a backed-up video needs no transcoded copy (its original plays as it
	 * is), then takes it off the pending items.
	 */
	public void addTranscodedVideo(PendingItem item) {
		final String methodName = "AddTranscodedVideo";
		final String TAG_METHOD = "UserManager : " + methodName;
		try {
			// Uses the default builder; the file is identified by its Base64-encoded absolute
			// path, modification date and size.
			SoapObject request = oUtility.getSoapObjectDefault(methodName);
			request.addProperty("filePath", GSUtilities.sEncodeBase64(item.getAbsolutePath()));
			request.addProperty("modificationDate", item.getModificationDate());
			request.addProperty("fileSize", item.getFileSize());
			oUtility.writeRequestLog(TAG_METHOD, oG9Log, request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
			GSUtilities.getServiceUrl(mContext).call(oUtility.getTargetNS(methodName), envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			// The pending item is deleted only when the response is non-null with status 0; any
			// other outcome keeps it in the database.
			if (result != null && Integer.parseInt(result.getPropertyAsString(0)) == 0) {
				oDataStorage.openDBConnection().vDeletePendingItem(item);
			}
		} catch (Exception e) {
			// Every failure, including a non-numeric status, is only logged, so the caller gets no
			// result signal.
			oUtility.writeExceptionLog(oG9Log, e, TAG_METHOD);
		}
	}
}
