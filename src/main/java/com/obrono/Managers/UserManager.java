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

/**
 * Requests are built from the public fields, which callers fill in before calling. Results come
 * back through nErrorCode, eAuthenticateMessage and shared preferences rather than return values,
 * so a caller must read nErrorCode after each call.
 */
public class UserManager {
	private final String TAG = "UserManager";
	private Context mContext;
	public String LoginUserMethod;
	public String LoginUserID;
	public Enumeration.AuthenticateMessage eAuthenticateMessage;
	public int nErrorCode;
	public String errorMsg;
	private G9SharedPreferences oSharedPreferences;
	public String ErrorMSG = "";
	public String sDeviceID;
	public String sFullName;
	public String sEmailAddress;
	public String sPassword;
	public String sCountryCode;
	public String sPhoneNumber;
	public String sTimeZone;
	public String sAndroidVersion;
	public String sIMEI;
	public String sSerialNumber;
	public String sModelNumber;
	public String sManufacturer;
	public String sConnectionType;
	public String sLicenseKey;
	public String sBatteryLevel;
	public String sDeviceLanguage;
	public String sGUID;
	public String sReferralCode;
	public String sReferralCodeSource;
	private ParserManager oParserManager;
	private final String Authenticate1 = "authenticateUser";
    private final String Authenticate3 = "vMigrateUser";
	private DataStorage oDataStorage;
	private G9Utility oUtility;
	private G9Log oG9Log;

	/**
	 * The application context is kept instead of the given one, so a long-lived manager does not
	 * hold on to an Activity.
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
		String targetNS = oUtility.getTargetNS(sMethodName);

		oG9Log.Log(TAG_METHOD + " : Start");
		try {
			SoapObject request = oUtility.getSoapObjectWithoutDeviceID(sMethodName);

			sPropertyName = "name";
			sPropertyData = sName;
			request.addProperty(sPropertyName, sPropertyData);

			oUtility.writeRequestLog(TAG_METHOD,oG9Log,request);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
			HttpTransportSE androidHttpTransport = GSUtilities.getServiceUrl(mContext);
			androidHttpTransport.call(targetNS , envelope);
			oSoapObjectReturn = (SoapObject) envelope.getResponse();

			// A response without a SOAP body object is reported as 102 and leaves all stored state
			// untouched.
			if (oSoapObjectReturn == null) {
				nErrorCode = 102;
			} else {
				// A non-numeric property 0 throws NumberFormatException. The generic catch turns
				// that into nErrorCode 101.
				nReturnValue = Integer.parseInt(oSoapObjectReturn
						.getPropertyAsString(0));
				// Property 1 is optional. If it is missing, only the log line changes and the
				// result code is unaffected.
				try {
					String tempErrorMsg = oSoapObjectReturn.getPropertyAsString(1);
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nReturnValue + " , ErrorMsg = " + tempErrorMsg);
				} catch (Exception e) {
					oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nReturnValue);
				}
				switch (nReturnValue) {
					case 0: // Success
						nErrorCode = 0;
						// The name is saved locally only after the server returns 0, so a failed
						// update leaves the stored name as it was.
						oSharedPreferences.setPreferences("name", sName);
						break;
					case 1000:
						// Server code 1000 maps to 1018, the same app code an IOException
						// produces.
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
			// SoapFault comes before IOException for the same subclass reason as in vAddUser.
			// Unlike vAddUser, this method never throws: every failure ends up only in nErrorCode.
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
        // Transport and parsing failures are thrown as CustomExceptions. Server-side result codes
        // are only stored in nErrorCode. eAuthenticateMessage is set to Success only for codes 0
        // and 1056; for all other codes it keeps whatever value it had before.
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

            sPropertyName = "socialId";
            sPropertyData = LoginUserID;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "socialMethod";
            sPropertyData = LoginUserMethod;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "password";
            // The server receives the output of GSUtilities.sStringToSHA256, never sPassword as it
            // stands.
            sPropertyData = GSUtilities.sStringToSHA256(sPassword);
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "timezone";
            sPropertyData = sTimeZone;
            request.addProperty(sPropertyName, sPropertyData);


			sPropertyName = "buildNumber";
			sPropertyData = "6.3.3.800";
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "androidVersion";
            // In the AOS flavor the version is prefixed. For example, an sAndroidVersion of "9" is
            // sent as "Android 9"; other flavors send "9".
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
            // isTablet is added as a Boolean object rather than a string, so it is serialised with
            // a boolean type.
            request.addProperty(sPropertyName, Boolean.valueOf(oUtility.isTabletInGeneral()));

            sPropertyName = "referralCode";
            sPropertyData = sReferralCode;
            request.addProperty(sPropertyName, sPropertyData);

            sPropertyName = "referralCodeSource";
            sPropertyData = sReferralCodeSource;
            request.addProperty(sPropertyName, sPropertyData);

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
								if (!GSUtilities.isAOSFlavor()) {
									// Outside the AOS flavor this is a license error; the XML is not parsed
									nErrorCode = 1006;
									try {
										String tempErrorMsg = oSoapObjectReturn.getPropertyAsString(1);
										SharedPrefUtil.setAOSLicenseError(mContext, tempErrorMsg);
									} catch (Exception ex){
										ex.printStackTrace();
									}
									// This break leaves the switch before the XML parse, so the
									// account data in property 2 is not read for this case.
									break;
								} else {
									// In the AOS flavor, code 16 is stored as status 1057 with
									// isExpired set and nErrorCode 0. It still does not set
									// eAuthenticateMessage to Success.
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
							if (nReturnValue == 1056) { // AOS is expired
								// An expired AOS account is recorded as status 1056 but otherwise
								// continues exactly like code 0, including parsing the account
								// XML.
								oSharedPreferences.setPreferences(
										"AOS_STATUS_CODE",
										1056);
							}
							nErrorCode = 0;
							eAuthenticateMessage = Enumeration.AuthenticateMessage.Success;
                		}

						// Every success-like code needs property 2. If the response lacks it, the
						// exception lands in the generic catch and is rethrown as 101, even though
						// nErrorCode was already set above.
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
                    // Codes 4, 14, 15 and 17 all parse the account XML in property 2 with
                    // vParseAuthenticateXML. Code 14 reports 1026 and the other three report 1004.
                    case 4:// Email is null or Used
                    case 14:// E-mail is Empty or Bad
                    case 15:// already exists
                    case 17:// had standart account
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
                        nErrorCode = 1006;
                        // Property 1 carries the license error text. If it is missing, the error
                        // is only printed and nErrorCode stays 1006.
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
                        // Server code 10 also posts a force-update notification, in addition to
                        // setting 1020.
                        nErrorCode = 1020;

                        G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
                        oG9NotificationManager.vShowNotification(
                                Enumeration.NotificationType.ForceUpdate,
                                mContext.getString(R.string.Notification_ForceUpdate_msg),
                                mContext.getString(R.string.Notification_ForceUpdate_Title));
                        break;
                    case 20:// LicenceKeyTempPassword
                        nErrorCode = 1029;
                        break;
                    default:// Just in Case...
                        nErrorCode = 101;
                        break;
                }
            }

        } catch (SoapFault e) {
            // SoapFault must stay above the IOException catch. In ksoap2 it extends IOException,
            // so moving it lower would report server faults as 100 or 1000 instead of 1009.
            throw new CustomExceptions(e, 1009, TAG_METHOD);
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException subclass, so it has to be caught before the
            // IOException branch to keep its own code 1010.
            throw new CustomExceptions(e, 1010, TAG_METHOD);
        } catch (IOException e) {
            // SSL failures are recognised only by "ssl" appearing in the text of the top stack
            // frame; they get 1000, and every other I/O failure gets 100. Locale.US keeps the
            // lowercasing independent of the device language.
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

		String sMethodName = "AddUser";
		// This comparison runs before the try block. A null LoginUserMethod therefore throws a
		// NullPointerException straight to the caller, not wrapped in CustomExceptions. The email
		// method is matched against the string form of Enumeration.LogInUsing.Email's ordinal, so
		// reordering that enum changes which service method is called.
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

			// The social id and method are sent only for non-email logins. Email registration
			// omits both properties.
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
			// Unlike vAddUser, the version is sent without the AOS prefix.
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
				switch (nReturnValue) {
				// Account error handling
					case 0: // Success
					case 9://SavedAy1
					case 11://SavedAy7
					case 12://SavedAy14
					case 13://SavedAy30
						// This older mapping has no case for 16 or 1056, so those codes fall to
						// the default 101 here.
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
					// Codes 15 and 17 are not handled in this method and end up as 101.
					case 4:// Email is null or Used
					case 14:// E-mail is Empty or Bad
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
			// This lowercasing uses the device's default locale, whereas vAddUser uses Locale.US.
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
}
