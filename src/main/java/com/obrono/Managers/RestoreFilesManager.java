/*
 * Gets time-limited download links from a SOAP service for backed-up files and restores those
 * files to the device. Callers fill alFileInfo, and optionally bSingleFileRequested, before
 * calling vRestoreFilesToSDCard or a vRestoreDBToSDCard overload. Regular files get their links
 * and are written as a map to a restore store. Database files get links one by one and are
 * downloaded to local paths. Each restore run holds a partial wake lock and releases it in
 * finally, and each service call leaves its outcome in the public enumGenerateExpiryLinks field,
 * which callers read afterwards.
 */
package com.obrono.Managers;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.PurchaseCheck;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RestoreFilesManager {

	/***Members**************************/
	private final String TAG = "RestoreFilesManager";
	/**
	 * Holds the application context, not the caller's context, so this manager does not keep an
	 * Activity alive.
	 */
	private Context mContext;
	private PowerManager oPowerManager;
	/**
	 * Created once in the constructor and shared by every restore run; handleWakeLock is the only
	 * code that acquires or releases it.
	 */
	private PowerManager.WakeLock oWakeLock;
	/**
	 * Link value that oGetExpiryDownloadLinks stores on a file when the server reports it deleted
	 * (code 1036).
	 */
	public static final String FILE_DELETED = "deleted";

	private String sDeviceID;
	/**
	 * Input list that callers must fill before a restore; vRestoreFilesToSDCard replaces it with
	 * the list that comes back from the service call.
	 */
	public ArrayList<FileInfo> alFileInfo;
	private HashMap<String, FileInfo> hmStoredList;

	/**
	 * Result of the most recent service call; each network method overwrites it, and callers check
	 * it after a call returns.
	 */
	public Enumeration.GenerateExpiryLinks enumGenerateExpiryLinks;

    private G9Utility oUtility;
	private DataStorage oDataStorage;
	private G9SharedPreferences oSharedPreferences;
    /**
     * When true, vRestoreFilesToSDCard still fetches links but does not write the restore store.
     */
    public Boolean bSingleFileRequested = false;

    private G9Log oG9Log;
	/***Members**************************/



	/***Constructor**************************/
	public RestoreFilesManager(Context context, String deviceID)
	{
		this.mContext = context.getApplicationContext();
        this.oUtility = new G9Utility(mContext);
		this.oDataStorage = new DataStorage(mContext);
		this.oSharedPreferences = G9SharedPreferences.getInstance(mContext);

        this.oG9Log = new G9Log();
        this.oG9Log.prepareLogSession(this.getClass());

		oPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		oWakeLock = oPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RestoreFilesManager");

        // A null deviceID falls back to the main device ID, so the one-argument constructor and an
        // explicit null behave the same.
        this.sDeviceID = deviceID != null ? deviceID : DeviceInfoUtil.getMainDeviceId(mContext);
		this.alFileInfo = new ArrayList<FileInfo>();

        // Stays Failed until a service call or the connectivity check writes another state.
        this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Failed;
	}

	/**
	 * Default Constructor.<br>
	 * Uses the main device ID.<br>
	 */
	public RestoreFilesManager(Context context)
	{
		this(context, null);
	}

	/***Constructor**************************/




	/**
	 * Mehtod that restore the specified files into SDCard
	 * @throws CustomExceptions
	 */
	public void vRestoreFilesToSDCard() throws CustomExceptions
	{
		try
		{
			// The lock keeps the CPU running during the network call and is released in the
			// finally block, on success or failure.
			handleWakeLock(true);

			// Only records NotConnected and does not stop the run; the service call below then
			// overwrites the state with its own result.
			if (!GSUtilities.isInternetConnectionsAvialble(mContext)) {
                this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
            }

			// An empty or null list fails this check. The exception is absorbed by the empty catch
			// below, so the method returns normally and leaves the state as it was.
			if (!bCheckParametersValidity())//check parameters instances
				throw new CustomExceptions("make sure all required instances are set", "RestoreFilesManager::vRestoreFilesToSDCard");

			// The returned list is empty on any error and null when the account is confirmed
			// expired, so the checks below skip the store in both cases.
			if(alFileInfo != null && alFileInfo.size() != 0)
				alFileInfo = alGetExpiryDownloadLinks(alFileInfo);

			if(alFileInfo != null && alFileInfo.size() != 0 && !bSingleFileRequested)
			{
                // The map is keyed by the Base64 file path; if two entries share a path, the later
                // one replaces the earlier.
                hmStoredList = new HashMap<String, FileInfo>();
                for(FileInfo oInfo : alFileInfo)
                    this.hmStoredList.put(oInfo.getFilePathBase64(), oInfo);

                oDataStorage.vWriteRestoreStore(hmStoredList);

                // Drops the reference once the map has been handed to DataStorage.
                hmStoredList = null;

			}
		}
		catch (Exception e)
		{
		}finally{
			handleWakeLock(false);
		}
	}

    /**
     * Sends one request for all files as four parallel arrays in list order, and matches the
     * returned links back to files by position. It returns an empty list on any error and null on
     * confirmed expiry; otherwise it returns the same list with links and paths changed in place.
     */
    public ArrayList<FileInfo> alGetExpiryDownloadLinks(ArrayList<FileInfo> arFilesToGenerate) throws CustomExceptions {
        final String method = "GenerateExpiryDownloadLinks";
        final String TAG_METHOD = TAG + " : alGetExpiryDownloadLinks(List)";
        final String targetNamespace = oUtility.getTargetNS(method);

        this.oG9Log.Log(TAG_METHOD + " : Start....");
        this.oG9Log.Log(TAG_METHOD + " : Files Size = " + arFilesToGenerate.size());

        try {
            SoapObject request = oUtility.getSoapObjectWithoutDeviceID(method);

            // The base request is built without a device ID, so the ID is added here under the
            // authDeviceID name.
            request.addProperty("authDeviceID", sDeviceID);
            request.addProperty("buildNumber", "6.3.3.800");

            SoapObject soapPathes = new SoapObject("Genie9", "keys");
            SoapObject soapFileSizes = new SoapObject("Genie9", "fileSizes");
            SoapObject soapFileModificationDate = new SoapObject("Genie9", "modificationDate");
            SoapObject soapIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");

            // Every file adds exactly one item to each of the four arrays, so position n in every
            // array describes file n.
            for (FileInfo oFileInfo : arFilesToGenerate) {
                soapPathes.addProperty("string", oFileInfo.getDeviceId() + '|' + oFileInfo.getFilePathBase64());
                // Files with a package name other than "-1" send a fixed modification-date string
                // and ignoreCaseSensitive true. Every other file sends its own date and false.
                if(oFileInfo.getPackageName()!=null && !oFileInfo.getPackageName().equals("-1"))
                {
                    soapIgnoreCaseSensitive.addProperty("boolean",
                            true);
                    soapFileSizes.addProperty("string", oFileInfo.getFileSize());
                    soapFileModificationDate.addProperty("string", "2000000");
                }
                else
                {
                    soapIgnoreCaseSensitive.addProperty("boolean",
                            false);
                    soapFileSizes.addProperty("string", oFileInfo.getFileSize());
                    soapFileModificationDate.addProperty("string", oFileInfo.getLastDateModified());
                }

            }

            request.addSoapObject(soapPathes);
            request.addSoapObject(soapFileSizes);
            request.addSoapObject(soapFileModificationDate);
            request.addSoapObject(soapIgnoreCaseSensitive);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            // Uses a much larger value than the 10000 that the single-file variant passes to
            // getServiceUrl.
            HttpTransportSE httpTransport = GSUtilities.getServiceUrl(this.mContext, 3600000);
            httpTransport.call(targetNamespace, envelope);
            SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();

            // An empty response is treated as a SOAP error and yields an empty list, not the input
            // list.
            if (oSoapObjectResult == null) {
                this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
                return new ArrayList<FileInfo>();
            }

            //<int>To check ErrorCode here</int>
            int nErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nErrorCode);

            // Property 0 of the response is the error code; a non-numeric value throws and ends in
            // the GeneralError catch. Codes other than 0 and 1020 return the input list unchanged,
            // with no links set, and leave the state as it was.
            switch (nErrorCode) {
                case 0: {//The call succeeded!
                    this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Success;

                    // Property 1 holds the links in the same order as the keys that were sent.
                    SoapObject oInnerSoapObject = (SoapObject) oSoapObjectResult.getProperty(1);

                    String sExpiryLink = null;
                    String sFilePath = null;
                    this.oG9Log.Log(TAG_METHOD + " : Number of Requested files : " + arFilesToGenerate.size());
                    this.oG9Log.Log(TAG_METHOD + " : Number of recieved Links: " + oInnerSoapObject.getPropertyCount());

                    // The loop runs over the number of links received. If that number is larger
                    // than the number of files, get(nIndex) throws and the method falls through to
                    // GeneralError with an empty list.
                    for (int nIndex = 0; nIndex < oInnerSoapObject.getPropertyCount(); nIndex++) {
                        sExpiryLink = oInnerSoapObject.getPropertyAsString(nIndex);
                        arFilesToGenerate.get(nIndex).setExpiryLink(sExpiryLink);

                        // Paths that begin with "1/" or "3/" are marked as phone memory; all other
                        // paths are not.
                        if(arFilesToGenerate.get(nIndex).getFilePath().startsWith("1/") || arFilesToGenerate.get(nIndex).getFilePath().startsWith("3/"))
                            arFilesToGenerate.get(nIndex).setIsPhoneMemory(true);
                        else
                            arFilesToGenerate.get(nIndex).setIsPhoneMemory(false);

                        // A "3/" path loses two characters, so "3/DCIM/a.jpg" becomes
                        // "DCIM/a.jpg". Every other path, including "1/" paths, loses five
                        // characters, so "1/ab/c.txt" becomes "c.txt".
                        if(arFilesToGenerate.get(nIndex).getFilePath().startsWith("3/"))
                            sFilePath = arFilesToGenerate.get(nIndex).getFilePath().substring(2);
                        else
                            sFilePath = arFilesToGenerate.get(nIndex).getFilePath().substring(5);
                        arFilesToGenerate.get(nIndex).setFilePath(sFilePath);
                        this.oG9Log.Log(TAG_METHOD + " : " + nIndex + " : " + sExpiryLink + " | " + arFilesToGenerate.get(nIndex).getFileName());
                    }
                    break;
                }
                // Refreshes purchase state before deciding. Only when the isExpired preference is
                // true after the query does the method set isTrail, report Expired and return
                // null. Otherwise the list is returned unchanged and the state keeps its earlier
                // value.
                case 1020: {//Account expired
                    this.oG9Log.Log(TAG_METHOD + " : AccountExpired :: Checking Purchase");
                    PurchaseCheck check = new PurchaseCheck(mContext);
                    check.QueryPurchases(true);
                    // After check we must read here
                    if (oSharedPreferences.getPreferences("isExpired", false)) {
                        oSharedPreferences.setPreferences("isTrail", true);
                        this.oG9Log.Log(TAG_METHOD + " : AccountExpired:: IS_TRIAL = " + String.valueOf(oSharedPreferences.getPreferences("isTrail", true)));
                        this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Expired;
                        arFilesToGenerate = null;
                    }
                    break;
                }
            }

            return arFilesToGenerate;

        } catch (SoapFault e) {
            this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
        } catch (IOException e) {
            this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
        } catch (XmlPullParserException e) {
            this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.XMLParsingError;
        } catch (Exception e) {
            this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.GeneralError;
        }
        // Every caught exception maps to a state and ends here with an empty list, so this path
        // never returns null.
        return new ArrayList<FileInfo>();
    }

    /**
     * Same service call as the list variant, for a single file. It always returns the object it
     * was given, changed in place, and never null; the outcome is reported only through
     * enumGenerateExpiryLinks.
     */
    public FileInfo oGetExpiryDownloadLinks(FileInfo oFilesToGenerate) {
        final String method = "GenerateExpiryDownloadLinks";
        final String TAG_METHOD = TAG + " : oGetExpiryDownloadLinks";
        final String targetNamespace = oUtility.getTargetNS(method);

        this.oG9Log.Log(TAG_METHOD + " : Start....");

        try {
            SoapObject request = oUtility.getSoapObjectWithoutDeviceID(method);

            request.addProperty("authDeviceID", sDeviceID);
            request.addProperty("buildNumber", "6.3.3.800");

            SoapObject soapPathes = new SoapObject("Genie9", "keys");
            SoapObject soapFileSizes = new SoapObject("Genie9", "fileSizes");
            SoapObject soapFileModificationDate = new SoapObject("Genie9", "modificationDate");
            SoapObject soapIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");

            soapPathes.addProperty("string", oFilesToGenerate.getDeviceId() + '|' + oFilesToGenerate.getFilePathBase64());

            if (oFilesToGenerate.getPackageName() != null && !oFilesToGenerate.getPackageName().equals("-1")) {
                soapIgnoreCaseSensitive.addProperty("boolean", true);
                soapFileSizes.addProperty("string", oFilesToGenerate.getFileSize());
                soapFileModificationDate.addProperty("string", "2000000");
            } else {
                soapIgnoreCaseSensitive.addProperty("boolean", false);
                soapFileSizes.addProperty("string", oFilesToGenerate.getFileSize());
                soapFileModificationDate.addProperty("string", oFilesToGenerate.getLastDateModified());
            }

            request.addSoapObject(soapPathes);
            request.addSoapObject(soapFileSizes);
            request.addSoapObject(soapFileModificationDate);
            request.addSoapObject(soapIgnoreCaseSensitive);

            SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);
            // The value passed to getServiceUrl is smaller than the one the list variant uses.
            HttpTransportSE httpTransport = GSUtilities.getServiceUrl(this.mContext, 10000);
            httpTransport.call(targetNamespace, envelope);

            SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
            // On an empty response the file is returned without a new link.
            if (oSoapObjectResult == null) {
                this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
                return oFilesToGenerate;
            }

            //<int>To check ErrorCode here</int>
            int nErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nErrorCode);
            // Also writes the code to the Android log, in addition to the session log.
            Log.e("ErrorCode" + "ErrorCode", "ErrorCode = " + nErrorCode);

            switch (nErrorCode) {
                case 0: {//The call succeeded!
                    this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Success;
                    SoapObject oInnerSoapObject = (SoapObject) oSoapObjectResult.getProperty(1);
                    String sExpiryLink = null;

                    this.oG9Log.Log(TAG_METHOD + " : Number of recieved Links: " + oInnerSoapObject.getPropertyCount());

                    // Each received link overwrites the previous one, so when several links come
                    // back the file keeps the last one.
                    for (int nIndex = 0; nIndex < oInnerSoapObject.getPropertyCount(); nIndex++) {
                        // If reading the property as a string throws, the raw property's toString
                        // is used as the link instead.
                        try {
                            sExpiryLink = oInnerSoapObject.getPropertyAsString(nIndex);
                        } catch (Exception e) {
                            sExpiryLink = oInnerSoapObject.getProperty(nIndex).toString();
                        }
                        oFilesToGenerate.setExpiryLink(sExpiryLink);

                        this.oG9Log.Log(TAG_METHOD + " : " + nIndex + " : " + sExpiryLink + " | " + oFilesToGenerate.getFileName());
                    }
                    break;
                }
                // The file is tagged with the FILE_DELETED link and the PendingDeleted flag
                // ordinal, so callers can recognise a file that was removed on the server.
                case 1036: {//File deleted on the server
                    oFilesToGenerate.setExpiryLink(FILE_DELETED);
                    oFilesToGenerate.setFileFlags(Enumeration.FileFlags.PendingDeleted.ordinal());
                    this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotExist;
                    break;
                }
                // Unlike the list variant, the file is still returned when the account is expired;
                // callers must check for the Expired state.
                case 1020: {//Account expired
                    this.oG9Log.Log(TAG_METHOD + " : AccountExpired :: Checking Purchase");
                    PurchaseCheck check = new PurchaseCheck(mContext);
                    check.QueryPurchases(true);
                    // After check we must read here
                    if (oSharedPreferences.getPreferences("isExpired", false)) {
                        this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Expired;
                        oSharedPreferences.setPreferences("isTrail", true);
                        this.oG9Log.Log(TAG_METHOD + " : AccountExpired:: IS_TRIAL = " + String.valueOf(oSharedPreferences.getPreferences("isTrail", true)));
                        this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Expired;
                    }
                    break;
                }
            }

        } catch (SoapFault e) {
            this.oG9Log.Log(TAG_METHOD + " : SoapFault :" + oUtility.getErrorMessage(getClass(), e));
            this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
        } catch (XmlPullParserException e) {
            this.oG9Log.Log(TAG_METHOD + " : XmlPullParserException :" + oUtility.getErrorMessage(getClass(), e));
            this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.XMLParsingError;
        } catch (IOException e) {
            this.oG9Log.Log(TAG_METHOD + " : IOException :" + oUtility.getErrorMessage(getClass(), e));
            this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
        } catch (Exception e) {
            this.oG9Log.Log(TAG_METHOD + " : Exception :" + oUtility.getErrorMessage(getClass(), e));
            this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.GeneralError;
        }
        return oFilesToGenerate;
    }


    /**
	 * Method that restore DataBase files from server to SDCard
	 * @throws Exception
	 */
	public void vRestoreDBToSDCard() throws Exception
	{
		// Restores into the default locations as the main device, with a cancel flag that is never
		// set.
		vRestoreDBToSDCard(null);
	}
	/**
	 * Method that restore DataBase files from server to SDCard
	 * @throws Exception
	 */
	public void vRestoreDBToSDCard(String dist_dir) throws Exception
	{
		// Defaults to the main device and a fresh cancel flag that starts as false.
		vRestoreDBToSDCard(dist_dir, true, new AtomicBoolean(false));
	}

	/**
	 * Method that restore DataBase files from server to SDCard
	 * @throws Exception
	 */
	public void vRestoreDBToSDCard(boolean isMainDevice, AtomicBoolean isCanceled) throws Exception
	{
		// Uses the default locations; dist_dir is null.
		vRestoreDBToSDCard(null, isMainDevice, isCanceled);
	}

/**
 * Requests a link for each database file in turn, maps its server name to a local name, and
 * downloads it, stopping when isCanceled becomes true. Unlike vRestoreFilesToSDCard, exceptions
 * here reach the caller, after the wake lock is released.
 */
public void vRestoreDBToSDCard(String dist_dir, boolean isMainDevice, AtomicBoolean isCanceled) throws Exception
	{
		String sExpiryLink, sFileName;

		try {
			handleWakeLock(true);

			if (!GSUtilities.isInternetConnectionsAvialble(mContext))
                this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;

			// This exception propagates, because the catch below rethrows it.
			if (!bCheckParametersValidity())//check parameters instances
				throw new CustomExceptions("make sure all required instances are set", "RestoreFilesManager : vRestoreDBToSDCard");

			if(alFileInfo != null)
			{
				// Filtering must run before the loop so that only one of the two upload databases
				// is requested.
				vFilterDataBases();

				//Get Expired Download links
				for (FileInfo file : alFileInfo) {
					// The size stays -1 unless the file is a secondary device's uploaded database.
					long dbSize = -1L;
					boolean bSaveDBDate = false;
					// Null means the link request failed; that file is skipped silently and the
					// reason is left in enumGenerateExpiryLinks.
					file = alGetDBExpiryDownloadLinks(file);

					if(file != null)
					{
						sExpiryLink = file.getExpiryLink();
						// Forces the download link to use HTTPS.
						sExpiryLink = sExpiryLink.replace("http://", "https://");
						sFileName = file.getFileName();

						// Maps each known server file name to a local name. Any other name becomes
						// null, and such a file is skipped, unless its link is empty, in which
						// case the method throws below.
						if(sFileName.equals("upload_version5.db".toLowerCase()) || sFileName.equals("upload.db".toLowerCase()))
							sFileName = "uploadedfile";
						else if(sFileName.equals("checkedapps.db"))
							sFileName = "checkedapps";
						else if(sFileName.equals("myapps.db"))
							sFileName = "myapps";
						else if(sFileName.equals("filetypes.db"))
							sFileName = "filetypes";
						else if(sFileName.equals("dataexported.db"))
							sFileName = "GCloudDB_ExportedData";
						else if(sFileName.equals("contatcsinfo"))
							sFileName = "contatcsinfo";
						else if(sFileName.equals("smtartapps.db"))
							sFileName = "smartappsuploaded";
						else if(sFileName.equals("selectedsmtartapps.db"))
							sFileName = "smartappsselected";
                        else
                            sFileName = null;

						if (!GSUtilities.isNullOrEmpty(sExpiryLink) && sFileName != null)
						{
                            // A destination directory overrides every location rule below,
                            // including the secondary-device date check, so those files are always
                            // downloaded.
                            if (!GSUtilities.isNullOrEmpty(dist_dir))
                            {
                                sFileName = dist_dir + "/" + sFileName;
                            }
							else if(sFileName.equals("uploadedfile"))
							{
								// The main device's upload database goes to the default DB path;
								// another device's goes to a path derived from its device ID.
								if(isMainDevice) {
									sFileName = oDataStorage.sGetDBPath();
								}
								else {
									sFileName = oDataStorage.sGetDBPath(sDeviceID);

                                    // get the last downloaded date of the database in server
                                    File currDB = new File(sFileName);
                                    // The current date stays 0 when no local copy exists. A stored
                                    // date of 0 means none was saved, so the local file's
                                    // timestamp is used instead.
                                    long currDBDate = 0;
                                    if (currDB.exists()) {
										long lastModifiedDate1 = GSUtilities.GetDBLastModDate(mContext, sDeviceID + "_GCloudDB");
										if (lastModifiedDate1 == 0)
                                            currDBDate = currDB.lastModified();
										else
											currDBDate = lastModifiedDate1;
                                    }

                                    // For a secondary device the download is skipped when the
                                    // server date equals the stored date. The stored date falls
                                    // back to the file's own timestamp when none was saved. The
                                    // new date is saved after the download runs.
                                    if (file.getLastDateModified() == currDBDate)
                                        continue;
                                    // Marks the server date to be saved after the download, so an
                                    // unchanged database is skipped on the next run.
                                    bSaveDBDate = true;

									DataBaseHandler.isSecondaryDBModified = true;// inform backup service that the secondary database changed
									// The expected size is passed only for a secondary device's
									// uploaded database.
									dbSize = file.getFileSize();
								}
							}
							else if(sFileName.equals("GCloudDB_ExportedData"))
							{
								if(isMainDevice)
									sFileName = oDataStorage.sGetDBDataExportedPath();
								else
									sFileName = oDataStorage.sGetDBDataExportedPath(sDeviceID);
							} else {
                                // Any other mapped name is stored in the app's internal files
                                // directory.
                                sFileName = mContext.getFilesDir() + "/" + sFileName;
                            }

							// The flag is checked before each download. break ends the whole loop,
							// so the remaining files are not fetched.
							if (isCanceled.get())
								break;

							oDataStorage.vDownloadUploadedStore(sExpiryLink, sFileName, isMainDevice, isCanceled, dbSize);
							// The date is saved only if the download finished without being
							// canceled, so an interrupted download is retried on the next run.
							if (bSaveDBDate && !isCanceled.get())
								GSUtilities.SaveDBLastModDate(mContext, sDeviceID + "_GCloudDB", file.getLastDateModified());
						}
						else if(GSUtilities.isNullOrEmpty(sExpiryLink))
						{
							 // An empty link stops the whole restore; files later in the list are
							 // not processed.
							 throw new Exception("The Expiry Link for "+file.getFileName()+" is Empty");
						}
					 }//end if
				 }//end for loop
			 }//end if list is null
		}
        catch (Exception e) {
			throw e;
		} finally{
			handleWakeLock(false);
		}
	}

	// drops upload.db from the list when upload_version5.db is present
	private void vFilterDataBases(){
		boolean bVersion5Exists = false;
		// First pass only notes whether upload_version5.db is in the list.
		for (FileInfo file : alFileInfo){
			if(file.getFileName().equals("upload_version5.db"))
				bVersion5Exists = true;
		}
		Object[] oArray = alFileInfo.toArray();
		for (int i = 0; i<oArray.length; i++){
			FileInfo ofile = (FileInfo)oArray[i];
			if(ofile.getFileName().equals("upload.db") && bVersion5Exists)
				alFileInfo.remove(i);
		}
	}

	/**
	 * Requests the expiry download link of a database file
	 * @return the file with its link set, or null on failure
	 */
	private FileInfo alGetDBExpiryDownloadLinks(FileInfo file)
	{
		final String method = "GenerateExpiryDownloadLinksDB";
		final String TAG_METHOD = TAG + " : alGetDBExpiryDownloadLinks";
		final String targetNamespace = oUtility.getTargetNS(method);

		this.oG9Log.Log(TAG_METHOD + " : Start....");

		try
		{
			long fixedModDate = 1000000L;
			SoapObject request = oUtility.getSoapObject(method, sDeviceID);
			request.addProperty("buildNumber", "6.3.3.800");
			request.addProperty("key", file.getFilePathBase64());
			request.addProperty("fileSizes", file.getFileSize());
			request.addProperty("modificationDate", fixedModDate);
			SoapSerializationEnvelope envelope = oUtility.getSoapEnvelope(request);

			// Uses a different value for getServiceUrl than the file-link calls.
			HttpTransportSE httpTransport = GSUtilities.getServiceUrl(mContext, 1800000);
			httpTransport.call(targetNamespace, envelope);

			// log the request parameters
			try {
				this.oG9Log.Log("Method to call : "+method);
                this.oG9Log.Log(TAG_METHOD + " : params: buildNumber :" + "6.3.3.800");
                this.oG9Log.Log(TAG_METHOD + " : params: key :" + file.getFilePathBase64());
                this.oG9Log.Log(TAG_METHOD + " : params: fileSizes :" + file.getFileSize());
                this.oG9Log.Log(TAG_METHOD + " : params: modificationDate :" + fixedModDate);
                this.oG9Log.Log(TAG_METHOD + " : params: deviceID :" + request.getPropertyAsString("deviceID"));
                this.oG9Log.Log(TAG_METHOD + " : params: guid :" + request.getPropertyAsString("guid"));
                this.oG9Log.Log(TAG_METHOD + " : params: password :" + "****");
                this.oG9Log.Log(TAG_METHOD + " : params: timeStamp :" + request.getPropertyAsString("timeStamp"));
			} catch (Exception e) {}

			SoapObject oSoapObjectResult = (SoapObject) envelope.getResponse();
			// A null response sets SOAPError. Every exception below returns null after setting
			// enumGenerateExpiryLinks.
			if (oSoapObjectResult == null)
			{
                this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
				return null;
			}

			//<int>To check ErrorCode here</int>
			int nErrorCode = Integer.parseInt(oSoapObjectResult.getPropertyAsString(0));
            this.oG9Log.Log(TAG_METHOD + " : ErrorCode = " + nErrorCode);

			// Any code other than 0 returns the file with its previous link and path, and leaves
			// the state unchanged.
			switch (nErrorCode)
			{
				case 0: {//The call succeeded!
                    this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.Success;
					SoapObject oInnerSoapObject = (SoapObject) oSoapObjectResult.getProperty(1);

					// When no link comes back, the file is returned unchanged.
					if(oInnerSoapObject.getPropertyCount()>0)
					{
						String sExpiryLink = "";
						String sFilePath = null;

						try {
							// If the link cannot be read it stays an empty string, and
							// vRestoreDBToSDCard then throws its "Expiry Link ... is Empty"
							// exception.
							sExpiryLink = oInnerSoapObject.getPropertyAsString(0);
						} catch (Exception e) {}

						file.setExpiryLink(sExpiryLink);
						// Drops the first four characters of the path, so "abcdname.db" becomes
						// "name.db".
						sFilePath = file.getFilePath().substring(4);
						file.setFilePath(sFilePath);
					}


					break;
				}
			}

			return file;

		} catch (SoapFault e) {
			e.printStackTrace();
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.SOAPError;
		} catch (IOException e) {
			e.printStackTrace();
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.NotConnected;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.XMLParsingError;
		} catch (Exception e) {
			e.printStackTrace();
			this.enumGenerateExpiryLinks = Enumeration.GenerateExpiryLinks.GeneralError;
		}

		return null;
	}


	private Boolean bCheckParametersValidity()
	{
		// True only when the list exists and holds at least one file.
		return (alFileInfo != null && alFileInfo.size() !=0) ? true : false;
	}

	/**
	 * Acquires only when not held and releases only when held, so the try/finally pairs in the
	 * restore methods stay balanced. Synchronizing on the lock object keeps concurrent calls on
	 * the same instance from acquiring it twice.
	 */
	private void handleWakeLock(boolean acquire){
		if(oWakeLock != null)
		{
			synchronized (oWakeLock) {
				if(oWakeLock != null)
				{
					if(acquire)
					{
						if(!oWakeLock.isHeld())
							oWakeLock.acquire();
					}
					else
					{
						if(oWakeLock.isHeld())
							oWakeLock.release();
					}
				}
			}
		}
	}
}
