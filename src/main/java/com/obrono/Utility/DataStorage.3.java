package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.DynamicOffer;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores data in the app's private files, moves it to and from the service over HTTP, and restores
 * single files or databases through the listing and restore managers.
 */
@SuppressLint("UseSparseArrays")
public class DataStorage {

	private Context mContext;
	private G9Log oG9Log;
	private G9SharedPreferences oSharedPreferences;

	public boolean vUploadAppIcons(ByteArrayInputStream byteInputStram, String packageName, int size, boolean isSmartApp) {

		try {
			URL oURL = new URL(GSUtilities.getServicePageUrl(mContext));
			HttpURLConnection oHttpURLConnection = (HttpURLConnection) oURL.openConnection();
			oHttpURLConnection.setDoInput(true);
			oHttpURLConnection.setDoOutput(true);
			oHttpURLConnection.setUseCaches(false);
			G9Utility oUtility = new G9Utility(mContext);

			String sGuid = oUtility.requestGuid();
			String sUserPassword = oSharedPreferences.getPreferences("password", "");
			String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
			String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			
			// Smart apps use the "/5/" prefix instead of "/4/". The path is Base64-encoded before
			// it is sent in the FileName header.
			String FileName = GSUtilities.sEncodeBase64("/4/" + packageName);

			if (isSmartApp)
				FileName = GSUtilities.sEncodeBase64("/5/" + packageName);

			oHttpURLConnection.setRequestMethod("POST");
			oHttpURLConnection.setRequestProperty("Action", "0");
			oHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			oHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data");
			oHttpURLConnection.setRequestProperty("Content-Length", String.valueOf(size));

			oHttpURLConnection.setRequestProperty("Guid", sGuid);
			// The password header is derived from the guid, the stored password and sTimeStamp, so
			// the TimeStamp header must carry this same value for the two to match.
			oHttpURLConnection.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, sUserPassword, sTimeStamp));
			oHttpURLConnection.setRequestProperty("TimeStamp", sTimeStamp);
			oHttpURLConnection.setRequestProperty("DeviceID", sDeviceID);
			oHttpURLConnection.setRequestProperty("FileName", FileName);
			oHttpURLConnection.setRequestProperty("FileSize", String.valueOf(size));
			oHttpURLConnection.setRequestProperty("isLast", "True");
			oHttpURLConnection.setRequestProperty("isSystemFile", "True");
			oHttpURLConnection.setRequestProperty("isAppFile", "True");
			oHttpURLConnection.setRequestProperty("isSmartAppFile", isSmartApp? "true" : "false");
			
			oHttpURLConnection.setRequestProperty("ChunkOffset", "0");
			oHttpURLConnection.setRequestProperty("ChunkSize", "5242880");
			oHttpURLConnection.setRequestProperty("ModificationDate", "1339919617000");

			oHttpURLConnection.setRequestProperty("Count", "0");
			oHttpURLConnection.setRequestProperty("UploadID", "");
			oHttpURLConnection.setRequestProperty("CaseSensitive", "True");

			DataOutputStream oOutputStream = new DataOutputStream(oHttpURLConnection.getOutputStream());

			int bytesRead = 0;

			int bytesAvailable;
			int bufferSize;
			int maxBufferSize = 1000;
			bytesAvailable = size;
			bufferSize = bytesAvailable;
			byte[] buffer = new byte[bufferSize];
			// The first read asks for all size bytes at once. Later reads take at most 1000 bytes,
			// and a read of length 0 returns 0, so the loop ends once available() reports nothing
			// left.
			bytesRead = byteInputStram.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				oOutputStream.write(buffer, 0, bufferSize);
				bytesAvailable = Math.min(byteInputStram.available(), maxBufferSize);
				bufferSize = bytesAvailable;
				bytesRead = byteInputStram.read(buffer, 0, bufferSize);
			}

			// Reading a response header sends the request and waits for the reply. Only an
			// errorCode of "0" makes the method return true; a missing header or any other code
			// returns false.
			String sErrorCode = oHttpURLConnection.getHeaderField("errorCode");
			if (!GSUtilities.isNullOrEmpty(sErrorCode)) {

				oOutputStream.flush();

				GSUtilities.closeRes(byteInputStram);
				GSUtilities.closeRes(oOutputStream);

				oG9Log.Log("DataStorage::vUploadAppIcons::errorCode = " + sErrorCode);

				if (sErrorCode.equals("0"))
					return true;

			} else
				oG9Log.Log("DataStorage::vUploadAppIcons::errorCode = " + sErrorCode);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			oG9Log.Log("DataStorage::vUploadAppIcons::MalformedURLException ... " + e.toString());
		} catch (IOException ioe) {
			oG9Log.Log("DataStorage::vUploadAppIcons::IOException ... " + ioe.toString());
		} catch (Exception ioe) {
			oG9Log.Log("DataStorage::vUploadAppIcons::Exception ... " + ioe.toString());
		}
		return false;
	}

	public boolean vGetUploadedStoreLink(String filePath, Enumeration.ListingFileType type, boolean isLatestVersion) throws Exception {
		boolean isSuccessful = false;
		ArrayList<FileInfo> alFileObject = new ArrayList<FileInfo>();
		try {

			RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext);
			oRestoreFilesManager.bSingleFileRequested = true;
			
			FileListingManager oFileListingManager = new FileListingManager(mContext);
			oFileListingManager.enumListingFileType = type;
			oFileListingManager.sFilePath = filePath;
			oFileListingManager.bGetLatestVersion = isLatestVersion;
			alFileObject = oFileListingManager.arListFiles(false);

			Enumeration.ListingFileError errorCode = oFileListingManager.enumListingFileError;

			// NotBackedUp is accepted alongside Success. CustomExceptions are logged, while any
			// other exception reaches the caller.
			if (errorCode == Enumeration.ListingFileError.Success || errorCode == Enumeration.ListingFileError.NotBackedUp) {
				// In this overload an empty listing still counts as success. The overload taking a
				// device id treats it as failure.
				if (alFileObject.isEmpty() == true) {
					isSuccessful = true;
				} else {
					oRestoreFilesManager.alFileInfo.addAll(alFileObject);
					oRestoreFilesManager.vRestoreDBToSDCard();
					isSuccessful = true; 
				}
				
			}

		} catch (CustomExceptions exception) {
			StackTraceElement ele[] = exception.getStackTrace();
			oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:" + ele[0].toString());
			oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:" + exception);

		}
		return isSuccessful;
	}

	public ArrayList<FileInfo> vGetUrlFile(String sDeviceID, String fileName, String filePath, Enumeration.ListingFileType type, boolean isLatestVersion) throws Exception {

		ArrayList<FileInfo> alFileObject = new ArrayList<FileInfo>();
		try {
			RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
			oRestoreFilesManager.bSingleFileRequested = true;

			FileListingManager oFileListingManager = new FileListingManager(mContext, sDeviceID);
			oFileListingManager.enumListingFileType = type;
			oFileListingManager.sFilePath = filePath;
			oFileListingManager.bGetLatestVersion = isLatestVersion;
			alFileObject = oFileListingManager.arListFiles(false);

			// If arListFiles or the link lookup throws CustomExceptions, the caller gets whatever
			// alFileObject held at that point.
			oRestoreFilesManager.alFileInfo = alFileObject;
			alFileObject = oRestoreFilesManager.alGetExpiryDownloadLinks(alFileObject);

		} catch (CustomExceptions exception) {

			StackTraceElement ele[] = exception.getStackTrace();

			oG9Log.Log("DataStorage::vGetUrlFile:: Exception error:" + ele[0].toString());
			oG9Log.Log("DataStorage::vGetUrlFile:: Exception error:" + exception);

		}

		return alFileObject;

	}

	public boolean vGetUploadedStoreLink(String sDeviceID, String fileName, String filePath, Enumeration.ListingFileType type, boolean isLatestVersion) throws Exception {
		ArrayList<FileInfo> alFileObject = new ArrayList<FileInfo>();
		boolean isSuccessful = false;
		try {
			RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
			oRestoreFilesManager.bSingleFileRequested = true;

			FileListingManager oFileListingManager = new FileListingManager(mContext, sDeviceID);
			oFileListingManager.enumListingFileType = type;
			oFileListingManager.sFilePath = filePath;
			oFileListingManager.bGetLatestVersion = isLatestVersion;
			
			alFileObject = oFileListingManager.arListFiles(false);

			Enumeration.ListingFileError errorCode = oFileListingManager.enumListingFileError;

			if (errorCode == Enumeration.ListingFileError.Success || errorCode == Enumeration.ListingFileError.NotBackedUp) {
				// Unlike the overload without a device id, an empty listing is a failure here.
				if (alFileObject.isEmpty() == true) 
					isSuccessful = false;
				else {
					oRestoreFilesManager.alFileInfo.addAll(alFileObject);
					oRestoreFilesManager.vRestoreDBToSDCard();
					isSuccessful = true;
				}
			}
		} catch (CustomExceptions exception) {
			StackTraceElement ele[] = exception.getStackTrace();
			oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:" + ele[0].toString());
			oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:" + exception);
		}
		return isSuccessful;
	}

	public boolean vGetAppsDatabaseLink(String sDeviceID, String DB_name) {
		boolean isSuccessful = true;
		ArrayList<FileInfo> alFileObject = new ArrayList<FileInfo>();
		try {
			RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
			oRestoreFilesManager.bSingleFileRequested = true;

			FileListingManager oFileListingManager = new FileListingManager(mContext, sDeviceID);
			oFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
			oFileListingManager.sFilePath = "100";
			oFileListingManager.bGetLatestVersion = false;
			
			alFileObject = oFileListingManager.arListFiles(false);

			if (alFileObject != null) {
				ArrayList<FileInfo> alFileObj = null;
				
				// Only the first entry whose name equals DB_name is restored.
				for (FileInfo fInfo : alFileObject) {
					if (fInfo.getFileName().equals(DB_name)) {
						alFileObj = new ArrayList<FileInfo>();
						alFileObj.add(fInfo);
						break;
					}

				}
				// A database name missing from the listing still returns true. Only a null listing
				// or an exception returns false.
				if (alFileObj == null) // File not found
					return isSuccessful;

				oRestoreFilesManager.alFileInfo.addAll(alFileObj);
				// The database is restored into the app's external files directory. If that
				// directory is unavailable, getExternalFilesDir returns null and the exception
				// handler returns false.
				oRestoreFilesManager.vRestoreDBToSDCard(mContext.getExternalFilesDir(null).getPath());
			} else
				isSuccessful = false;

		} catch (Exception exception) {
			StackTraceElement ele[] = exception.getStackTrace();
			oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:" + ele[0].toString());
			oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:" + exception);
			isSuccessful = false;
		}
		return isSuccessful;
	}
	
	

	public void vDownloadUploadedStore(String sExpiryLink, String toFilePath, boolean bISMainDevice, AtomicBoolean isCanceled, long dbSize) throws Exception {

		HttpURLConnection oConnection = null;
		InputStream isFile = null;
		FileOutputStream fosFile = null;
		File fRestoredFile = new File(toFilePath);
		// Parent directories are created up front so the FileOutputStream below can open the file.
		fRestoredFile.getParentFile().mkdirs();
		byte buffer[] = new byte[32768];
		int nBytesRead;
		String errorMsg = "";
		int errorCode = 0;

		try {
			URL oUrl = null;

			try {
				oUrl = new URL(sExpiryLink);
			} catch (Exception ex) {
				throw ex;
			}

			try {
				oConnection = (HttpURLConnection) oUrl.openConnection();
				oConnection.setRequestProperty("Connection", "Keep-Alive");
				oConnection.connect();

				errorCode = oConnection.getResponseCode();
				errorMsg = oConnection.getResponseMessage();
				oG9Log.Log("DataStorage : vDownloadUploadedStore :  Response Error = " + errorCode + ", Response Msg = " + errorMsg);
				
				// Cancelling is checked before the output stream is opened, because opening it
				// with append false truncates any existing file at toFilePath.
				if(isCanceled.get()) return;
				fosFile = new FileOutputStream(fRestoredFile, false);
			} catch (Exception ex) {
				throw ex;
			}

			try {
				isFile = oConnection.getInputStream();
				// read returns -1 at end of stream, which ends the loop. Cancelling is checked
				// before each chunk is written.
				while ((nBytesRead = isFile.read(buffer)) > 0) {
				
					 if(isCanceled.get()) {
						 return;
					 }
					fosFile.write(buffer, 0, nBytesRead);
				}

				fosFile.flush();

				// The UserSignedIn flag is set only for the main device, and only after the whole
				// body has been copied and flushed.
				if (bISMainDevice) {
					oSharedPreferences.setPreferences("UserSignedIn", true);
				}

			} catch (Exception ex) {
				throw ex;
			}

		} finally {

			if (oConnection != null) {
				oConnection.disconnect();
			}
			GSUtilities.closeRes(isFile);
			GSUtilities.closeRes(fosFile);
			
			// A cancelled download leaves no file behind, whether it stopped before writing or
			// partway through.
			if(isCanceled.get()){
				if( fRestoredFile.exists() )
					fRestoredFile.delete();	
			}
			
			// A dbSize of -1 turns this check off. Any other value deletes the file when its
			// length differs, which also covers a copy cut short by an exception.
			if(dbSize != -1 && dbSize != fRestoredFile.length()){
				fRestoredFile.delete();
			}
		}
	}

	public void writeDynamicOfferToCache(DynamicOffer objectToWrite)
	{
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try
		{
			String fileName = "DynamicOffer";

			// MODE_PRIVATE replaces any earlier "DynamicOffer" file. Closing the
			// ObjectOutputStream also closes fos.
			fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);


			out.writeObject(objectToWrite);

		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			GSUtilities.closeRes(out);
		}
	}

	public DynamicOffer readDynamicOfferFromCache()
	{
		FileInputStream fis = null;
		ObjectInputStream in = null;
		DynamicOffer recoveredObject = new DynamicOffer();
		try
		{
			String fileName = "DynamicOffer";

			fis = mContext.openFileInput(fileName);
			in = new ObjectInputStream(fis);
			// A missing file, a stream that cannot be deserialized or a cast failure all return a
			// new DynamicOffer instead.
			recoveredObject = (DynamicOffer)in.readObject();
		} catch (Exception e) {
			return new DynamicOffer();
		}finally
		{
			GSUtilities.closeRes(in);
		}

		return recoveredObject;
	}

	/***************** RESTORE ITEMS ****************************/
	public void vWriteRestoreList(ArrayList<FileInfo> alRestoreList) {

		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			String sXMLURLFormat = "restorelist";

			fos = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);

			out.writeObject(alRestoreList);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/***************** RESTORE ITEMS ****************************/
	@SuppressWarnings("unchecked")
	public ArrayList<FileInfo> vReadRestoreList() {

		FileInputStream fis = null;
		ObjectInputStream in = null;
		ArrayList<FileInfo> recoveredList = new ArrayList<FileInfo>();
		try {
			String sXMLURLFormat = "restorelist";

			fis = mContext.openFileInput(sXMLURLFormat);
			in = new ObjectInputStream(fis);
			// The cast is unchecked, so a file that deserializes to a list of another element type
			// is only detected when its elements are used. Any failure returns an empty list.
			recoveredList = (ArrayList<FileInfo>) in.readObject();
		} catch (Exception e) {
			return new ArrayList<FileInfo>();
		} finally {
			GSUtilities.closeRes(in);
		}

		return recoveredList;
	}

	public void vCleanRestoreList() {
		// An empty list is written rather than the file being removed, so vReadRestoreList reads
		// back an empty list.
		vWriteRestoreList(new ArrayList<FileInfo>());
	}

	public void vWriteContatcsVersions(String sContatcsVersions) {

		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			String sXMLURLFormat = "contatcsversions";

			fos = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);

			// The versions string is stored as a serialized object, so it has to be read back with
			// an ObjectInputStream.
			out.writeObject(sContatcsVersions);

		} catch (IOException e) {

			StackTraceElement ele[] = e.getStackTrace();
			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + ele[0].toString());
			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + e);

		} finally {
			GSUtilities.closeRes(out);
		}
	}

}
