/*
 * Lists a device's backed-up files from a SOAP service and returns them either as an ArrayList or
 * as a HashMap, reporting the outcome in the public enumListingFileError field. Callers first set
 * the public fields: sFilePath is required, while sNextMarker, the listing type and the flags are
 * optional. They then call a public arListFiles or arMapListFiles overload, which picks either the
 * "GetFilesList" method or the "GetImagesFolderList" method, the latter run as a bulk listing.
 * Each listing checks connectivity, builds and sends the request, maps the status code to an error
 * value and lets ParserManager fill the collection. When a "*" listing returns a single root
 * folder, it rewrites sFilePath and recurses. vCancelRequest, called from another thread,
 * disconnects the in-flight transport held in a volatile field.
 */
package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration.Connection;
import com.obrono.Utility.Enumeration.ListingFileError;
import com.obrono.Utility.Enumeration.ListingFileType;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FileListingManager {

	private final String TAG = "FileListingManager";
	/**
	 * Sent as the limit of every request; the page number sent is always 1, and the only paging
	 * state carried between calls is sNextMarker, which the parser returns.
	 */
	private final int REQUESTLIMITATION = 10000;
	/**
	 * sFilePath must be non-null before any listing, or IllegalArgumentException is thrown; a "*"
	 * listing may overwrite it with "1" or "1/50". sNextMarker is sent as nextMarker and replaced
	 * by the parser's result after a successful parse.
	 */
	public String sFilePath, sNextMarker;
	public String mDeviceID;
	/**
	 * Decides the isLevelList property; the image listings switch it to BulkListing for one call
	 * and then restore it.
	 */
	public ListingFileType enumListingFileType;
	/**
	 * Holds the status of the last listing; each call starts it at NotConnected, and it stays
	 * there for status codes the switch does not handle.
	 */
	public ListingFileError enumListingFileError;
	/**
	 * Replaced by a new list at the start of every listing; a recursive descent replaces it again,
	 * so the outer call returns the inner call's list.
	 */
	private ArrayList<FileInfo> alFileInfo = null;
	private HashMap<String, FileInfo> oMapFiles = null;
	private Context mContext = null;
	public boolean bGetLatestVersion = false;
	public boolean ignoreCaseSensitive = false;
	public boolean bRequestPhotos = false;
	private G9Utility oUtility;
	private ParserManager oParserManager;
	private G9Log oG9Log;
	private String sToken;
	/**
	 * Fixed at construction, so every token this instance passes to the parser is derived from the
	 * same time stamp.
	 */
	private String sCurrentTimeStamp;
	/**
	 * Set by vCancelRequest and read in the IOException handler, so a disconnect it caused is
	 * reported as UserCancelled rather than NotConnected.
	 */
	private volatile boolean bUserDiconnected = false;
	private boolean bGetExtraData = false;
	/**
	 * Non-null only while a request is in flight, so that vCancelRequest has a connection to
	 * close; the finally blocks clear it.
	 */
	private volatile HttpTransportSE httpTransport = null;

	public FileListingManager(Context pContext) {
		// Passing null makes the other constructor look up the main device id.
		this(pContext, null);
	}

	public FileListingManager(Context pContext, String pDeviceId) {
		mContext = pContext;
		oUtility = new G9Utility(mContext);
		oParserManager = new ParserManager(mContext);
		oG9Log = new G9Log(); 
		oG9Log.prepareLogSession(this.getClass());
		mDeviceID = pDeviceId == null ? DeviceInfoUtil
				.getMainDeviceId(mContext) : pDeviceId;

		sCurrentTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
		sFilePath = null;
		// sFilePath starts as null, so it must be set before the first listing.
		enumListingFileType = ListingFileType.ListByLevel;
	}

	/**
	 * prepare for list file operation.
	 * 
	 * @return files List
	 */
	private ArrayList<FileInfo> arListFiles() {
		String sMethod = "GetFilesList";
		return arListFiles(sMethod);
	}

	private ArrayList<FileInfo> arListImages() {
		// The listing type is switched to bulk for this call only and restored afterwards.
		ListingFileType ePreviousType = enumListingFileType;
		enumListingFileType = ListingFileType.BulkListing;
		String sMethod = "GetImagesFolderList";
		// The finally block also restores the type when arListFiles throws
		// IllegalArgumentException for a missing path.
		try {
			return arListFiles(sMethod);
		} finally {
			enumListingFileType = ePreviousType;
		}
	}

	private ArrayList<FileInfo> arListFiles(String sMethod) {

		alFileInfo = new ArrayList<FileInfo>();
		bUserDiconnected = false;
		// Preset so that unhandled status codes and the offline early return both leave
		// NotConnected.
		enumListingFileError = ListingFileError.NotConnected;

		// When offline, this returns an empty list before the path check, so a null sFilePath is
		// not reported in that case.
		if (GSUtilities.IsWiFiConnection(mContext) == Connection.NotConnected) {
			enumListingFileError = ListingFileError.NotConnected;
			return alFileInfo;
		}

		String sTag = "FileListingManager : arrListFiles";
		String sTargetNS = oUtility.getTargetNS(sMethod);
		oG9Log.Log(sTag + " : Start....");

		if (!bCheckParametersValidity()) {
			throw new IllegalArgumentException(sTag + " : make sure all required instances are set.");
		}

		try {
			SoapObject oSoapRequest = oUtility
					.getSoapObject(sMethod, mDeviceID);
			oSoapRequest.addProperty("buildNumber", "6.3.3.800");
			oSoapRequest.addProperty("filePath", sFilePath);
			oSoapRequest.addProperty("limit", REQUESTLIMITATION);
			oSoapRequest.addProperty("pageNumber", 1);
			oSoapRequest.addProperty("lang", "");
			oSoapRequest.addProperty("nextMarker", sNextMarker);
			// The two flags are sent as the strings "true"/"false", while ignoreCaseSensitive is
			// added as a boolean.
			oSoapRequest.addProperty("isLevelList", enumListingFileType == ListingFileType.ListByLevel ? "true" : "false");
			oSoapRequest.addProperty("getLatestVersion", bGetLatestVersion ? "true" : "false");
			oSoapRequest.addProperty("ignoreCaseSensitive", ignoreCaseSensitive);

			oG9Log.Log(sTag + " : filePath = " + sFilePath + " limit = " + REQUESTLIMITATION +
					" isLevelList = " + String.valueOf(enumListingFileType == ListingFileType.ListByLevel));

			oUtility.writeRequestLog(sTag, oG9Log, oSoapRequest);

			SoapSerializationEnvelope oSoapEnvelope = oUtility.getSoapEnvelope(oSoapRequest);
			httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);

			// Blocks until the service replies or vCancelRequest disconnects the connection, which
			// surfaces as an IOException.
			httpTransport.call(sTargetNS, oSoapEnvelope);
			SoapObject oSoapObjectResult = (SoapObject) oSoapEnvelope.getResponse();

			if (oSoapObjectResult == null) {
				enumListingFileError = ListingFileError.SOAPError;
				return alFileInfo;
			}

			// A status that is not a number throws NumberFormatException, which the generic
			// Exception handler maps to NotConnected.
			int iStatusCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			// The second property may be absent, so reading it for the log has its own catch and
			// only the code is logged then.
			try {
				String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(sTag + " : ErrorCode = " + iStatusCode + " , ErrorMsg = " + sErrorMsg);
			} catch (Exception e) {
				oG9Log.Log(sTag + " : ErrorCode = " + iStatusCode);	
			}

			switch (iStatusCode) 
			{
			case 0:  
			{
				String sXmlResult = oSoapObjectResult.getPropertyAsString(1);
				if (sXmlResult != null) 
				{
					// Recomputed from the same timestamp and device id on every call, so its value
					// does not change between listings.
					sToken = GSUtilities.sStringToHMACMD5(sCurrentTimeStamp, mDeviceID);
					// The parser appends entries to alFileInfo and returns the next marker, which
					// replaces sNextMarker before the path checks below.
					sNextMarker = oParserManager.vParseXMLListOfItem(sXmlResult, mDeviceID, alFileInfo, sFilePath, enumListingFileType, sToken);
					bGetExtraData = false;

					// These paths count as Success even with zero entries; the checks are
					// substring matches, so for example "2/11" also qualifies.
					if (sFilePath.equals("100"))
					{
						enumListingFileError = ListingFileError.Success;
						oG9Log.Log(sTag + " : FilePath = " + sFilePath + ", Success,  numOfFiles = " + alFileInfo.size());
					}
					else 
						if (sFilePath.contains("31") || sFilePath.contains("11") || sFilePath.contains("21"))
						{
							enumListingFileError = ListingFileError.Success;
							oG9Log.Log(sTag + " : FilePath = " + sFilePath + ", Success,  numOfFiles = " + alFileInfo.size());
						}
						else
						{
							// For any other path, an empty result means NotBackedUp.
							if (alFileInfo.size() == 0) 
							{
								enumListingFileError = ListingFileError.NotBackedUp;
								oG9Log.Log(sTag + " : FilePath = " + sFilePath + ", numOfFiles = " + alFileInfo.size());
							} 
							else 
								if (sFilePath.equals("*") && alFileInfo.size() == 1 && alFileInfo.get(0).getFilePath().equals("1")) 
								{
									// descend into the single root folder
									if (!bRequestPhotos) 
									{
										sFilePath = "1";
									} 
									else 
									{
										sFilePath = "1/50";
									}
									// The recursive request sends the marker the root parse just
									// returned, and it replaces alFileInfo and
									// enumListingFileError, so this call returns the sub-folder's
									// list and status.
									arListFiles(sMethod);
									// Set after the recursion because the inner call resets it to
									// false.
									bGetExtraData = true;
								} 
								else 
									if (sFilePath.equals("*") && alFileInfo.size() == 2) 
									{
										FileInfo AppsData = null;

										// Looks for a root entry named "3"; if several match, the
										// last one is kept.
										for (FileInfo fileInfo : alFileInfo) {
											if (fileInfo.getFileName().equals("3"))
												AppsData = fileInfo;
										}

										if (AppsData != null) 
										{
											if (!bRequestPhotos) 
											{
												sFilePath = "1";
											} 
											else 
											{
												sFilePath = "1/50";
											}

											arListFiles(sMethod);
											// The saved root entry goes to index 0 of the list the
											// recursion built; for a root of [A, "3"], the result
											// is "3" followed by the sub-folder's entries.
											alFileInfo.add(0, AppsData);
											bGetExtraData = true;
										} 
										else 
										{
											// Two root entries with none named "3" end here as
											// Success without descending.
											enumListingFileError = ListingFileError.Success;
										}
									}
									else if (alFileInfo.size() != 0)
									{
										enumListingFileError = ListingFileError.Success;
										oG9Log.Log(sTag + " : FilePath = " + sFilePath + ", numOfFiles = " + alFileInfo.size());
									}
						}
				}
				break;
			}	
			case 1036:
				// Only the list variant clears the marker for this code.
				sNextMarker = null;
				enumListingFileError = ListingFileError.NotBackedUp;
				break;
			case 1023:
				enumListingFileError = ListingFileError.NotLatestDevice;
				break;
			case 1007:
			// All three codes map to NotAuthorized.
			case 1014:
			case 1015:
				enumListingFileError = ListingFileError.NotAuthorized;
				break;
			case 1029:
				enumListingFileError = ListingFileError.PendingMigration;
				break;
			}
		} catch (SoapFault e) {
			enumListingFileError = ListingFileError.SOAPError;
		} catch (ConnectException e) {
			enumListingFileError = ListingFileError.NotConnected;
		} catch (IOException e) {
			if (bUserDiconnected) {
				enumListingFileError = ListingFileError.UserCancelled;
			} else {
				enumListingFileError = ListingFileError.NotConnected;
			}
		} catch (XmlPullParserException e) {
			enumListingFileError = ListingFileError.XMLParsingError;
		} catch (Exception e) {
			enumListingFileError = ListingFileError.NotConnected;
		} finally {
			// Cleared even on an early return, so a later vCancelRequest finds nothing to
			// disconnect.
			httpTransport = null;
		}

		return alFileInfo;
	}
	
	private HashMap<String, FileInfo> arMapListFiles() {
		String sMethod = "GetFilesList";
		return arMapListFiles(sMethod);
	}

	private HashMap<String, FileInfo> arMapListImages() {
		ListingFileType ePreviousType = enumListingFileType;
		enumListingFileType = ListingFileType.BulkListing;
		String sMethod = "GetImagesFolderList";
		try {
			return arMapListFiles(sMethod);
		} finally {
			enumListingFileType = ePreviousType;
		}
	}

	/**
	 * Same request and status handling as the list variant, but entries go into a HashMap filled
	 * by the parser, there is no two-entry "3" case, and code 1036 leaves sNextMarker as it is.
	 */
	private HashMap<String, FileInfo> arMapListFiles(String sMethod) {

		// A recursive descent replaces this map, so the outer call returns the inner call's map.
		oMapFiles = new HashMap<String, FileInfo>();
		bUserDiconnected = false;
		enumListingFileError = ListingFileError.NotConnected;

		if (GSUtilities.IsWiFiConnection(mContext) == Connection.NotConnected) {
			enumListingFileError = ListingFileError.NotConnected;
			return oMapFiles;
		}

		String sTag = "FileListingManager : arMapListFiles";
		String sTargetNS = oUtility.getTargetNS(sMethod);

		if (!bCheckParametersValidity()) {
			throw new IllegalArgumentException(sTag + " : make sure all required instances are set.");
		}
		oG9Log.Log(sTag + " : Start....");

		try {

			SoapObject oSoapRequest = oUtility
					.getSoapObject(sMethod, mDeviceID);
			oSoapRequest.addProperty("buildNumber", "6.3.3.800");
			oSoapRequest.addProperty("filePath", sFilePath);
			oSoapRequest.addProperty("limit", REQUESTLIMITATION);
			oSoapRequest.addProperty("pageNumber", 1);
			oSoapRequest.addProperty("lang", "");
			oSoapRequest.addProperty("nextMarker", sNextMarker);
			oSoapRequest.addProperty("isLevelList", enumListingFileType == ListingFileType.ListByLevel ? "true" : "false");
			oSoapRequest.addProperty("getLatestVersion", bGetLatestVersion ? "true" : "false");
			oSoapRequest.addProperty("ignoreCaseSensitive", ignoreCaseSensitive);

			oG9Log.Log(sTag + " : filePath = " + sFilePath + " limit = " + REQUESTLIMITATION + " isLevelList = " + String.valueOf(enumListingFileType == ListingFileType.ListByLevel));

			oUtility.writeRequestLog(sTag, oG9Log, oSoapRequest);

			SoapSerializationEnvelope oSoapEnvelope = oUtility
					.getSoapEnvelope(oSoapRequest);
			httpTransport = GSUtilities.getServiceUrl(mContext,
					1800000);

			httpTransport.call(sTargetNS, oSoapEnvelope);
			SoapObject oSoapObjectResult = (SoapObject) oSoapEnvelope
					.getResponse();

			if (oSoapObjectResult == null) {
				enumListingFileError = ListingFileError.SOAPError;
				return oMapFiles;
			}

			int iStatusCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
			try {
				String sErrorMsg = oSoapObjectResult.getPropertyAsString(1);
				oG9Log.Log(sTag + " : ErrorCode = " + iStatusCode + " , ErrorMsg = " + sErrorMsg);
			} catch (Exception e) {
				oG9Log.Log(sTag + " : ErrorCode = " + iStatusCode);	
			}

			switch (iStatusCode) {
			case 1036:
				enumListingFileError = ListingFileError.NotBackedUp;
				break;
			case 1023:
				enumListingFileError = ListingFileError.NotLatestDevice;
				break;
			case 1007:
			case 1014:
			case 1015:
				enumListingFileError = ListingFileError.NotAuthorized;
				break;
			case 1029:
				enumListingFileError = ListingFileError.PendingMigration;
				break;
			case 0:

				String sXmlResult = oSoapObjectResult.getPropertyAsString(1);
				if (sXmlResult != null) {
					sToken = GSUtilities.sStringToHMACMD5(sCurrentTimeStamp,
							mDeviceID);
					
					sNextMarker = oParserManager.vParseXMLListOfItemToMap(sXmlResult, mDeviceID, oMapFiles, sFilePath, enumListingFileType, sToken);
					bGetExtraData = false;

					if (sFilePath.equals("100")) {
						enumListingFileError = ListingFileError.Success;
						oG9Log.Log(sTag + " : FilePath = " + sFilePath
								+ ", Success,  numOfFiles = " + oMapFiles.size());
					} else if (sFilePath.contains("31")
							|| sFilePath.contains("11")
							|| sFilePath.contains("21")) {
						enumListingFileError = ListingFileError.Success;
						oG9Log.Log(sTag + " : FilePath = " + sFilePath
								+ ", Success,  numOfFiles = " + oMapFiles.size());
					} else {
						if (oMapFiles.size() == 0) {
							enumListingFileError = ListingFileError.NotBackedUp;
							oG9Log.Log(sTag + " : FilePath = " + sFilePath
									+ ", numOfFiles = " + oMapFiles.size());
						} else if (sFilePath.equals("*")
								&& oMapFiles.size() == 1
								&& oMapFiles.values().iterator().next().getFilePath().equals("1")) {
							// descend into the single root folder
							if (!bRequestPhotos) {
								sFilePath = "1";
							} else {
								sFilePath = "1/50";
							}
							// The inner call overwrites oMapFiles and enumListingFileError, which
							// the outer call then returns.
							arMapListFiles(sMethod);
							bGetExtraData = true;
						} else if (oMapFiles.size() != 0) {
							enumListingFileError = ListingFileError.Success;
							oG9Log.Log(sTag + " : FilePath = " + sFilePath
									+ ", numOfFiles = " + oMapFiles.size());
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (SoapFault e) {
			enumListingFileError = ListingFileError.SOAPError;
		} catch (ConnectException e) {
			enumListingFileError = ListingFileError.NotConnected;
		} catch (IOException e) {
			if (bUserDiconnected) {
				enumListingFileError = ListingFileError.UserCancelled;
			} else {
				enumListingFileError = ListingFileError.NotConnected;
			}
		} catch (XmlPullParserException e) {
			enumListingFileError = ListingFileError.XMLParsingError;
		} catch (Exception e) {
			enumListingFileError = ListingFileError.NotConnected;
		} finally {
			httpTransport = null;
		}

		return oMapFiles;
	}

	// Smart Method
	public ArrayList<FileInfo> arListFiles(boolean isPhotoPathNotRoot) {
		// false lists files; true lists images in bulk mode.
		if (!isPhotoPathNotRoot) {
			return arListFiles();
		} else {
			return arListImages();
		}
	}
	
	// Smart Method for iOS
		public ArrayList<FileInfo> arListFiles(boolean isPhotoPathNotRoot,
				boolean isIOS) {
			// Images are listed unless both flags are false: (false, true) gives images and
			// (false, false) gives files.
			if (isPhotoPathNotRoot) {
				return arListImages();
			} else {
				
				if (isIOS)
					return arListImages();
				else
					return arListFiles();
			}
		}
		
		// Smart Method for iOS
				public HashMap<String, FileInfo> arMapListFiles(boolean isPhotoPathNotRoot,
						boolean isIOS) {
					// Same choice as the list overload, but the result comes back as a map.
					if (isPhotoPathNotRoot) {
						return arMapListImages();
					} else {
						
						if (isIOS)
							return arMapListImages();
						else
							return arMapListFiles();
					}
				}
	
	/**
	 * Only a null path fails, so an empty string is sent as is.
	 */
	private Boolean bCheckParametersValidity() {

		if (sFilePath == null) {
			return false;
		} else {
			return true;
		}
	}    

	public void vCancelRequest() {
		// Copies the volatile field once, because the listing's finally block can null it between
		// the check and the disconnect.
		HttpTransportSE oTransport = httpTransport;
		if (oTransport != null) {
			try {
				// Set before disconnecting so the IOException in the listing thread sees it; when
				// no request is in flight, nothing is set and the call does nothing.
				bUserDiconnected = true;
				oTransport.getConnection().disconnect();
			} catch (Exception e) {
			}
		}
	}
}
