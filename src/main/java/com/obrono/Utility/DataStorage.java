/*
 * Keeps the app's local state and moves it to and from the cloud service. Small values, lists and
 * maps are Java-serialized into named files in the app's private files directory, per-device file
 * caches are Kryo-serialized into the cache directory, and table work is passed to the
 * DataBaseHandler held in oDBHandler, which openDBConnection must create before any method that
 * uses it. Reads of the uploaded-files and upload-store tables first fold any older serialized
 * maps into the database and delete those files. Uploads go to the service page as authenticated
 * POST requests, large files in 5 MiB chunks linked by a server upload ID, while restores list a
 * server folder and hand the found files to RestoreFilesManager. Most readers swallow errors and
 * return an empty or default value instead of throwing.
 */
package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.timeline.BackupItem;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.text.TextUtils;
import com.obrono.Entity.UploadedSmartApp;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import com.obrono.Entity.DynamicOffer;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.concurrent.atomic.AtomicBoolean;
import SystemBackup.WifiConfigSerializable;
import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import vcard.io.ContactInviteInfo;
import com.obrono.Entity.DeviceInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import android.util.SparseArray;
import com.obrono.Entity.SmartApp;
import com.obrono.Managers.ParserManager;
import com.obrono.timeline.PendingItem;
import com.obrono.timeline.ResponseItem;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

/**
 * Silences Android lint's "UseSparseArrays" hint, because several maps below are HashMaps keyed by
 * Integer (for example the more-space item counts) and are Java-serialized as HashMap, so
 * switching them to SparseArray would change the stored format.
 */
@SuppressLint("UseSparseArrays")
public class DataStorage 
{	
	/**
	 * File names for the private files. Most methods below spell the same names again as string
	 * literals, so renaming a stored file means changing both the constant and every literal that
	 * repeats it, or old data will no longer be found.
	 */
	private static final String sSETTINGS_MD5_CHECK_SUM = "SettingsMD5CheckSum";	
	private static final String sMD5_CHECK_SUM = "MD5CheckSum";	
	/**
	 * Prefix of the per-device Kryo cache in the cache directory, stored as
	 * "cachefile@<deviceID>". The constant itself is also the lock object for vReadCacheFile and
	 * vWriteCacheFile; since string literals are interned, any code synchronizing on the same
	 * literal shares that lock.
	 */
	public static final String sCacheFile = "cachefile";
	/**
	 * One cache file shared by all devices (no device suffix), holding deleted files grouped by
	 * key.
	 */
	public static final String sMultpleDeviceDeletedCacheFile = "MultpleDeviceDeletedFiles";
	/**
	 * Legacy serialized map of uploaded files. When this file exists, lstGetAllFiles and its
	 * siblings treat it as data still to be moved into the UPLOADEDFILES table and delete it after
	 * a successful move.
	 */
	public static final String sUploadedFile = "uploadedfile";
	/**
	 * Temporary copy of the uploaded-files map. During migration it is read in preference to
	 * "uploadedfile" whenever it exists and holds at least one entry, and it is deleted together
	 * with it.
	 */
	public static final String sTempUploadedFile = "tempuploadedfile";
	/**
	 * Legacy serialized upload-store map, migrated into the STOREDB table on the next store read.
	 */
	public static final String sUploadStore = "uploadstore";
	public static final String sRestoreList = "restorelist";
	private static final String sRESTORESTORE =  "restorestore";	
	private static final String sUSER_DATA_SELECTION= "userDataSelection";
	
	
	/**
	 * Private file uploaded by vUploadContactsInfo to the server path "/100/contatcsinfo".
	 */
	public static final String ContactsInfoFile = "contatcsinfo";
	
	private static final String sCALL_LOG_LAST_ID = "CallLogLastID";
	private static final String sTemp_CALL_LOG_LAST_ID = "TempCallLogLastID";
	public static final String sBonusGiftInfo = "bonusgiftinfo";
	public static final String sGiftInfo = "giftinfo";
	public static final String sGiftTokenList = "gifttokenlist";
	public static final String SmartAppsSelected = "smartappsselected";
	public static final String SmartAppsUploaded = "smartappsuploaded";
	
	/**
	 * Used as the file name by vWriteSpecialOffer and ReadSpecialOffer. The identifier also names
	 * the SpecialOffer type in those signatures; Java picks the field where an expression is
	 * expected and the type where a type is expected.
	 */
	public static final String SpecialOffer = "Promotion";
	
	public static final String sMyAppsXML = "myapps.xml";
	public static final String sMyApps = "myapps";
	public static final String sSmartAppsXML = "smartapps.xml";	
	public static final String sPackagesSizes = "packagessizes";
	public static final String sSmartAppsPackagesSizes = "smartappspackagessizes";
	

	public static final String sCheckedApp = "checkedapps";
	public static final String sFileTypes = "filetypes";	
	private static final String sCONTATCSVERSIONS = "contatcsversions";
	private static final String sTempCONTATCSVERSIONS = "tempcontatcsversions";
	private static final String sThumnailTemp = "ImagesThumbtemp";
	/**
	 * Database file names. "upload_version5.db" is one of the two names vUploadStoreToCloud maps
	 * onto the main GCloudDB database path instead of the private files directory.
	 */
	public static final String sMyAppsDatabase = "myapps.db";
	public static final String sSmartAppsDatabase = "smtartapps.db";
	public static final String sSelectedSmartAppsDatabase = "selectedsmtartapps.db";
	public static final String sCheckedAppDatabase = "checkedapps.db";
	public static final String sFileTypesDatabase = "filetypes.db";
	public static final String sUploadedDatabase = "upload_version5.db";
	public static final String sUploadedDatabaseVersion4 = "upload.db";;	
	public static final String sDataExportedDatabase = "dataexported.db";
	
	private static final String sUPLOADEDFILESNAMES2 = "uploadedfilesnames";
	private static final String sWIFI_SETTINGS =  "WifiSettings";
	private static final String sAPPLICATION_VERSION =  "ApplicationVersion";	
	private static final String sEMAILS_LIST =  "EmailsList";
	
	private static final String sLastImageCapturedID = "LastCapturedImageID";
	private static final String sLastVideoCapturedID = "LastCapturedVideoID";
	private static final String sMESSAGES_DATES = "MessagesDates";
	private static final String sTempMESSAGES_DATES = "TempMessagesDates";
	private static final String sInstantServiceStartTime = "InstantServiceStartTime";
	private static final String sMORE_SPACE_ITEMS = "MoreSpaceItems";
	public static final String sCheckedFilesDatabase = "checkedFiles.db";
	/**
	 * Always the application context, so this object holds the application rather than the
	 * component that created it.
	 */
	private Context mContext;
	/**
	 * Log session prepared once in the constructor for this class; every log call below writes
	 * through it.
	 */
	private G9Log oG9Log;
	/**
	 * Shared-preferences wrapper; the upload counters, the password used for request
	 * authentication and several one-shot flags are read from it.
	 */
	private G9SharedPreferences oSharedPreferences;
	
	/**
	 * Null until openDBConnection or openDBConnection(String) runs. Most pass-through methods
	 * dereference it without a check and throw NullPointerException if called first; only a few
	 * (vCleanUploadedFile, cleanUploadStore, vResetSuessInsert, vReadUploadedFilesNames(long),
	 * lReadUploadedFilesCount, enumGetPhotosSources, vCloseDBConnection) test it for null.
	 */
	public DataBaseHandler oDBHandler = null;
	/**
	 * Only prepares context, log and preferences; no file or database is opened here.
	 */
	public DataStorage(Context context)
	{
		mContext = context.getApplicationContext();
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(this.getClass());
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
	}

	/**
	 * Like the other one-line pass-throughs below, this forwards to oDBHandler and requires an
	 * open connection.
	 */
	public List<String> sGetTableList()
	{
		return oDBHandler.sGetTableList();
	}

	/**
	 * Loads the Kryo cache for one device. The result is never null: a missing, unreadable or
	 * differently registered file yields an empty map.
	 */
	public HashMap<String,ArrayList<FileInfo>> vReadCacheFile(String sDeviceID)
	{
		// Serializes with vWriteCacheFile so a read never sees a half-written file from another
		// thread of this process.
		synchronized (sCacheFile)
		{
			Input input = null;
			HashMap<String,ArrayList<FileInfo>> dicCache = null;			
			try
			{
				Log.d("CloudGalleryRead", "BEGIN vReadCacheFile");
				// For device ID "DEV1" this is "cachefile@DEV1" inside getCacheDir(), the same
				// name vWriteCacheFile builds.
				String sFilePath = sCacheFile +"@"+sDeviceID;
				File path = new File(mContext.getCacheDir(), sFilePath);				
				// A fresh Kryo per call, configured exactly like the writer; registering FileInfo
				// on both sides keeps its class ID consistent between write and read.
				Kryo kryo = new Kryo();			
				kryo.setAsmEnabled(true);
				kryo.setAutoReset(true);
				kryo.register(FileInfo.class);					
				input = new Input(new FileInputStream(path));				
				// Reads the top-level map as HashMap; entries come back with whatever element
				// types Kryo recorded when writing.
				dicCache = kryo.readObject(input, HashMap.class);
				Log.d("CloudGalleryRead", "end vReadCacheFile");	
			}
			catch(Exception e)
			{				
				// The first read on a device normally lands here because the file does not yet
				// exist.
				Log.d("CloudGalleryRead", " vReadCacheFile ... Exception ::: "+e);
			}
			finally
			{
				GSUtilities.closeRes(input);
			}
				
			// Callers can use the result directly without a null check.
			return (dicCache!=null) ? dicCache : new HashMap<String,ArrayList<FileInfo>>();
		}
	}
	
	/**
	 * Overwrites the device's cache file with the given map under the same lock as the reader.
	 * Failures are only logged, so the caller gets no signal that the cache was not saved.
	 */
	public void vWriteCacheFile(HashMap<String,ArrayList<FileInfo>> dicCache,String sDeviceID)
	{
		
		synchronized (sCacheFile)
		{
			Output output = null;
			try
			{
				Log.d("CloudGalleryWrite", "BEGIN vWriteCacheFile");
				String sFilePath = sCacheFile +"@"+sDeviceID;
				File path = new File(mContext.getCacheDir(), sFilePath);
				Kryo kryo = new Kryo();					
				kryo.setAsmEnabled(true);
				kryo.setAutoReset(true);
				kryo.register(FileInfo.class);
				// FileOutputStream without append truncates any earlier cache before Kryo writes.
				output = new Output(new FileOutputStream(path));
				kryo.writeObject(output, dicCache);				
				Log.d("CloudGalleryWrite", "END vWriteCacheFile");				
				// Logs the size as it stands before closeRes runs in finally, so buffered bytes
				// still held by the Output may not be counted yet.
				Log.d("CloudGalleryWrite", "CacheFileSize = "+path.length());
			} 		
			catch (Exception ex)
			{
				Log.d("CloudGalleryWrite", " vWriteCacheFile ... Exception ::: "+ex.getMessage());
			}
			finally
			{
				GSUtilities.closeRes(output);
			}
			
		}
	}	
	
	/**
	 * Forwards to oDBHandler; requires an open connection.
	 */
	public void insertUpdateItems(List<BackupItem> listBackupItems) {
		oDBHandler.insertUpdateItems(listBackupItems);
	}
	
	public void vAddBackupItem(BackupItem item){	
		oDBHandler.vInsertBackItem(item);
	}
	
	public void vUpdateBackItemPath(long time, String itemID,  String path){
		oDBHandler.vUpdateBackItemPath(time, itemID,  path);
	}
	
	public boolean bAddBulkBackUpItems(List<BackupItem> list){
		return oDBHandler.bAddBulkBackUpItems(list);
	}

	public HashMap<Integer, String> vGetSimpleForPathBackUp(long lBackupDate) {
		return oDBHandler.getSimpleForPathBackUp(lBackupDate);
	}

	public List<String> getDifferentFiles() {
		return oDBHandler.getDifferentFiles();
	}

	public BackupItem sGetCountsBackupItemForCurrentDay(long lBackupDate, String sFileType) {
		return oDBHandler.sGetCountsBackupItemForCurrentDay(lBackupDate, sFileType);
	}
	public void setFileBackItemUploaded(String sPath){
		oDBHandler.setFileBackItemUploaded(sPath);
	}
	/**
	 * Count comes straight from the named table through oDBHandler.
	 */
	public int nGetCountTableBakeupTimeLine(String sTableName){
		return oDBHandler.nGetCountTableBakeupTimeLine(sTableName);
	}

	/**
	 * Writes an empty map instead of deleting, so the file remains and later reads return an empty
	 * map rather than going through the exception path.
	 */
	public void vCleanCacheFile(String sDeviceID)
	{	
		vWriteCacheFile(new HashMap<String, ArrayList<FileInfo>>(),sDeviceID);
	}
	
	/**
	 * Two overloads record a deleted item by path, with or without its file name; the matching
	 * isFileExistInDeleteTable overloads query the same table.
	 */
	public void vInsertItemDeleted(String sPath)
	{
		oDBHandler.vInsertItemDeleted(sPath);
	}

	public void vInsertItemDeleted(String sPath,String sFileName)
	{
		oDBHandler.vInsertItemDeleted(sPath,sFileName);
	}
	
	public boolean isFileExistInDeleteTable(String sPath)
	{
		return oDBHandler.isFileExistInDeleteTable(sPath);
	}
	
	public  boolean isFileExistInDeleteTable(String sFileName,String sPath)
	{
		return oDBHandler.isFileExistInDeleteTable(sFileName,sPath);		
	}	

	/**
	 * Reads the shared multi-device deleted-files cache with the same Kryo setup as its writer,
	 * returning an empty map on any failure. No lock is taken around this read.
	 */
	@SuppressWarnings("unchecked")	
	public HashMap<String, ArrayList<FileInfo>> vReadMulipleDeviceDeleteCacheFile()
	{		
		Input input = null;
		HashMap<String, ArrayList<FileInfo>> dicCache = null;			
		try
		{
			Log.d("CloudGalleryRead", "BEGIN vReadMulipleDeviceDeleteCacheFile");
			String sFilePath = sMultpleDeviceDeletedCacheFile;
			File path = new File(mContext.getCacheDir(), sFilePath);
			Kryo kryo = new Kryo();			
			kryo.setAsmEnabled(true);
			kryo.setAutoReset(true);
			kryo.register(FileInfo.class);				
			input = new Input(new FileInputStream(path));
			// Unchecked cast: entries are whatever the writer stored under this class
			// registration.
			dicCache = (HashMap<String, ArrayList<FileInfo>>) kryo.readObject(input, HashMap.class);
			Log.d("CloudGalleryRead", "end vReadMulipleDeviceDeleteCacheFile");	
		}
		catch(Exception e)
		{
			e.printStackTrace();			
			Log.d("CloudGalleryRead", " vReadMulipleDeviceDeleteCacheFile ... Exception ::: "+e.getMessage());
		}
		finally
		{
			GSUtilities.closeRes(input);
		}
		return (dicCache!=null) ? dicCache : new HashMap<String,ArrayList<FileInfo>>();		
	}
	
	/**
	 * Writes the shared multi-device cache. The lock is the map being written, so it only keeps
	 * other code that synchronizes on that same map instance from changing it during
	 * serialization.
	 */
	public void vWriteMulipleDeviceDeleteCacheFile(HashMap<String,ArrayList<FileInfo>> dicCache)
	{
		synchronized (dicCache)
		{
			Output output = null;
			try
			{
				Log.d("CloudGalleryWrite", "BEGIN vWriteMulipleDeviceDeleteCacheFile");
				String sFilePath = DataStorage.sMultpleDeviceDeletedCacheFile;
				File path = new File(mContext.getCacheDir(), sFilePath);
				Kryo kryo = new Kryo();					
				kryo.setAsmEnabled(true);
				kryo.setAutoReset(true);
				kryo.register(FileInfo.class);
				output = new Output(new FileOutputStream(path));
				kryo.writeObject(output, dicCache);				
				Log.d("CloudGalleryWrite", "END vWriteMulipleDeviceDeleteCacheFile");	
				Log.d("CloudGalleryWrite", "vWriteMulipleDeviceDeleteCacheFile = "+path.length());
			} 		
			catch (Exception ex)
			{
				Log.d("CloudGalleryWrite", " vWriteMulipleDeviceDeleteCacheFile ... Exception ::: "+ex.getMessage());
			}
			finally
			{
				GSUtilities.closeRes(output);
			}
			
		}
	}
	
	/**
	 * Clears the shared cache by writing an empty map through the normal writer.
	 */
	public void vCleanMulipleDeviceDeleteCacheFile()
	{	
		HashMap<String,ArrayList<FileInfo>> dicCache = new HashMap<String,ArrayList<FileInfo>>();
		vWriteMulipleDeviceDeleteCacheFile(dicCache);
	}
	
	// Write DataBase File	
	public void vWriteUploadedFile(HashMap<String,G9File> mapUploadedFile)
	{
		// Java-serializes the map into files/uploadedfile. That file is read as legacy data: the
		// next lstGetAllFiles or lstGetUploadedFilesNAmesBase64 call for UPLOADEDFILES moves its
		// entries into the table and deletes it.
		ObjectOutputStream out = null;
		try
		{			
			String sXMLURLFormat = sUploadedFile;
			// MODE_PRIVATE creates the file, or replaces an existing one, in the app's private
			// files directory.
			FileOutputStream fos = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(mapUploadedFile);			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			GSUtilities.closeRes(out);
		}
	}
	
	/**
	 * Returns the UPLOADEDFILES table through lstGetAllFiles, so this read can first migrate and
	 * delete the legacy serialized files.
	 */
	public HashMap<String,G9File> vReadUploadedFile(Boolean Retry){
		return lstGetAllFiles(DataBaseHandler.TableType.UPLOADEDFILES);
	}

	// Delete DataBase File	
	public void vCleanUploadedFile()
	{
		// Guarded so it is harmless before a connection has been opened.
		if (oDBHandler != null) {
			oDBHandler.vDeleteAllFiles(DataBaseHandler.TableType.UPLOADEDFILES);
		}
	}	
	
	// Write Temp DataBase File
	@SuppressWarnings("unused")
	public void vWriteTempUploadedFile(HashMap<String,G9File> mapUploadedFile)
	{
		// Java-serializes the map into files/tempuploadedfile; during migration this copy wins
		// over "uploadedfile" whenever it holds at least one entry.
		ObjectOutputStream out = null;
		try
		{
			String sXMLURLFormat = sTempUploadedFile;
			FileOutputStream fos = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(mapUploadedFile);			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			GSUtilities.closeRes(out);
		}
	}
	
	// Read Temp DataBase File
	@SuppressWarnings("unchecked")
	public HashMap<String,G9File> vReadTempUploadedFile()
	{
		// Reads the temporary map back, returning an empty map when the file is missing or cannot
		// be deserialized.
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try
		{
			String sXMLURLFormat = sTempUploadedFile;
			fis = mContext.openFileInput(sXMLURLFormat);
			in = new ObjectInputStream(fis);			
			// Returning from inside try still runs the finally block, so both streams get closed.
			return (HashMap<String, G9File>)in.readObject();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
        {
			GSUtilities.closeRes(fis);
			GSUtilities.closeRes(in);
        }
		
		return (new HashMap<String, G9File>());
	}
	
	// Delete Temp DataBase File	
   	public void vCleanTempUploadedFile()
	{
		// The result of delete is ignored; a missing file is simply left missing.
		File fRestoredFile = new File(mContext.getFilesDir()+"/"+DataStorage.sTempUploadedFile);
		fRestoredFile.delete();
	}	
	
	// If the counters show uploaded files but the local table is empty, restore the listing from the server
	public HashMap<String, G9File> vReadDataBase() throws CustomExceptions
	{
		
		oG9Log.Log("DataStorage::vReadDataBase::Start");
		
		// This read may migrate legacy files into the table before returning.
		HashMap<String, G9File> mapUploadedFile = vReadUploadedFile(true);
		// The stored counter must be numeric text; Integer.parseInt throws NumberFormatException
		// otherwise. When "TotalUploaded" is "0" the "UploadedFile" counter is used instead, for
		// example "0" and "12" give 12; otherwise "TotalUploaded" is read again.
		int UploadedFiles = Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0"));
		
		if(UploadedFiles==0)
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("UploadedFile", "0"));
		else
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0"));
		
		
		
		// A positive counter with an empty local table means the local listing was lost, so it is
		// rebuilt from the server before returning. With a counter of 0 an empty map is returned
		// as is.
		if (UploadedFiles > 0 && mapUploadedFile.size() == 0) {
			boolean bDBRetriveResult = false;
			
			try {
				oG9Log.Log("DataStorage::vReadDataBase::Download Database from server");
				
				// Lists server folder "100" in bulk and restores the database files found there;
				// any exception is caught below and leaves the result false.
				bDBRetriveResult = vGetUploadedStoreLink("100",Enumeration.ListingFileType.BulkListing,false);
				
				if (bDBRetriveResult) {
					// Marks that the local listing came from the server.
					oSharedPreferences.setPreferences("DataBaseRestored", true);

					oG9Log.Log("DataStorage::vReadDataBase::Download Database from server :: SUCCESS");

					// Reads again so the restored rows are returned.
					mapUploadedFile = vReadUploadedFile(false);
					oG9Log.Log("DataStorage::vReadDataBase::Database Size = "
							+ String.valueOf(mapUploadedFile.size()));				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			// A failed restore is reported as CustomExceptions with code 400 rather than returning
			// an empty map that would look like "nothing uploaded".
			if (bDBRetriveResult == false) {
				throw new CustomExceptions(400,
						"Could not prepare DB from server");
			}
			
		}
		
		return mapUploadedFile;
	}	
	
	
	/**
	 * Same recovery flow as vReadDataBase, but returns the uploaded file names mapped to Long
	 * values from lstGetUploadedFilesNAmesBase64, which may also migrate legacy files first.
	 */
	public HashMap<String, Long> vReadUploadedFilesNames() throws CustomExceptions {

		oG9Log.Log("DataStorage::vReadUploadedFilesNames::Start");
		
		HashMap<String, Long> UploadedFile = lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType.UPLOADEDFILES);
		
		int	UploadedFiles = Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0"));

		if(UploadedFiles==0)
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("UploadedFile", "0"));
		else
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0"));

		// Restore only when the counters say files were uploaded but the names map is empty.
		if (UploadedFiles > 0 && UploadedFile.size() == 0) {
			boolean bDBRetriveResult = false;

			try {
				oG9Log.Log("DataStorage::vReadUploadedFilesNames::Download Database from server");

				bDBRetriveResult = vGetUploadedStoreLink("100", Enumeration.ListingFileType.BulkListing, false);

				if (bDBRetriveResult) {
					oSharedPreferences.setPreferences("DataBaseRestored", true);

					oG9Log.Log("DataStorage::vReadUploadedFilesNames::Download Database from server :: SUCCESS");

					UploadedFile = lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType.UPLOADEDFILES);
					oG9Log.Log("DataStorage::vReadUploadedFilesNames::Database Size = " + String.valueOf(UploadedFile.size()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bDBRetriveResult == false) {
				// Throws rather than return an empty map when the server restore did not succeed.
				throw new CustomExceptions(400, "Could not prepare DB from server");
			}

		}

		return UploadedFile;
	}

	/**
	 * Cursor form of vReadDataBase. It asks oDBHandler directly and so skips the legacy-file
	 * migration that GetUploadedFilesCursor performs. The caller owns the returned cursor and must
	 * close it.
	 */
	public Cursor vGetDataBaseCursor() throws CustomExceptions
	{
		
		oG9Log.Log("DataStorage::vReadDataBase::Start");
		
		Cursor cursor = oDBHandler.GetUploadedFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES);
		
		int	UploadedFiles = Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0"));
	
		if(UploadedFiles==0)
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("UploadedFile", "0"));
		else
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0"));
		
		
		
		// A null cursor skips the restore entirely and is returned as null.
		if (UploadedFiles > 0 && cursor != null && cursor.getCount() == 0) {
			boolean bDBRetriveResult = false;
			
			try {
				
				oG9Log.Log("DataStorage::vReadDataBase::Download Database from server");
				
				bDBRetriveResult = vGetUploadedStoreLink("100",Enumeration.ListingFileType.BulkListing,false);
				
				if (bDBRetriveResult) {
					oSharedPreferences.setPreferences("DataBaseRestored", true);

					oG9Log.Log("DataStorage::vReadDataBase::Download Database from server :: SUCCESS");

					// The empty cursor is closed before a new one is taken over the restored rows,
					// so only one cursor leaves this method.
					cursor.close();
					cursor = oDBHandler.GetUploadedFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES);
					oG9Log.Log("DataStorage::vReadDataBase::Database Size = "
							+ String.valueOf(cursor.getCount()));				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			if (bDBRetriveResult == false) {
				throw new CustomExceptions(400,
						"Could not prepare DB from server");
			}
			
		}
		
		return cursor;
	}

	/**
	 * Writes the given upload store map to the private "uploadstore" file.
	 * 
	 * @param mapUploadStore
	 *            - Upload store entries to save
	 */
	public void vWriteUploadStore(HashMap<String, G9File> mapUploadStore)
	{
		oG9Log.Log("BEGIN ---  Remove from Upload Store ");
		FileOutputStream oFileOutputStream = null;
		ObjectOutputStream oObjectOutputStream = null;

		try
		{
			// Same name as sUploadStore; the file is read as legacy data and moved into STOREDB on
			// the next readUploadStore, after which it is deleted.
			oFileOutputStream = mContext.openFileOutput("uploadstore", Context.MODE_PRIVATE);
			oObjectOutputStream = new ObjectOutputStream(oFileOutputStream);
			oObjectOutputStream.writeObject(mapUploadStore);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the file stream before the object stream; both are passed to closeRes
			// regardless of which one failed.
			GSUtilities.closeRes(oFileOutputStream);
			GSUtilities.closeRes(oObjectOutputStream);
			oG9Log.Log("END ---  Remove from Upload Store ");
		}
	}
	
	/**
	 * Called to read all saved G9File entries from the upload store table.
	 */
	public HashMap<String, G9File> readUploadStore()
	{
		// Can migrate and delete the legacy "uploadstore" file before returning the table
		// contents.
		return lstGetAllFiles(DataBaseHandler.TableType.STOREDB);
	}

	public int vReadUploadStoreCount()
	{
		// Counts table rows directly, without the migration step readUploadStore performs.
		int iUploadStoreCount = oDBHandler.iGetAllFilesCount(DataBaseHandler.TableType.STOREDB);
		
		return iUploadStoreCount;
	}
	
	/**
	 * This will clean/remove all the data from the upload store table.
	 */
	public void cleanUploadStore()
	{
		// Guarded so it can be called before a connection is open.
		if(oDBHandler != null)
		{
			oDBHandler.vDeleteAllFiles(DataBaseHandler.TableType.STOREDB);
		}
	}
	

	/**
	 * Delete the myapps and checkedapps files.
	 */
	public void vCleanCheckedApps()
	{
		// Deletes both files under getFilesDir(); delete results are ignored, so missing files are
		// not an error.
		File file = new File(mContext.getFilesDir() + "/myapps");
		file.delete();
		file = new File(mContext.getFilesDir() + "/checkedapps");
		file.delete();
	}

	/**
	 * Upload the saved contacts info file to the cloud
	 */
	public void vUploadContactsInfo()
	{
		// The preference key ends with a space; any code that sets this flag must use the
		// identical key.
		if (oSharedPreferences.getPreferences("is_contacts_backup_today ", false))
		{
			FileInputStream fileInputStream = null;
			try
			{
				// If opening fails, the stream stays null and the exception raised by the first
				// use below is caught by the outer catch.
				fileInputStream = mContext.openFileInput("contatcsinfo");
			}
			catch (Exception ex)
			{
				System.out.print("vWriteContatcsHashMap");
			}

			HttpURLConnection httpUrlConnection = null;
			DataOutputStream dos = null;

			try
			{
				// Builds the authenticated POST inline rather than through getConnection, with the
				// same header set plus a Content-Length.
				URL url = new URL(GSUtilities.getServicePageUrl(mContext));
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.setUseCaches(false);
				G9Utility oUtility = new G9Utility(mContext);
				// A new GUID and timestamp go into each request, and the Password header is
				// derived from them together with the stored password.
				String sGuid = oUtility.requestGuid();
				String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
				String sUserPassword = oSharedPreferences.getPreferences("password", "");
				String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
				
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Action", "0");
				httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
				httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data");
				// Length is taken from available(), which this code treats as the whole file size;
				// FileSize below uses the same value.
				httpUrlConnection.setRequestProperty("Content-Length", "" + fileInputStream.available());
				// Headers
				httpUrlConnection.setRequestProperty("Guid", sGuid);
				httpUrlConnection.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, sUserPassword, sTimeStamp));
				httpUrlConnection.setRequestProperty("DeviceID", sDeviceID);
				httpUrlConnection.setRequestProperty("TimeStamp", sTimeStamp);
				httpUrlConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/contatcsinfo"));
				httpUrlConnection.setRequestProperty("FileSize", "" + fileInputStream.available());

				httpUrlConnection.setRequestProperty("isLast", "True");
				httpUrlConnection.setRequestProperty("isSystemFile", "True");
				httpUrlConnection.setRequestProperty("isAppFile", "False");

				httpUrlConnection.setRequestProperty("ChunkOffset", "0");
				// 5242880 is 5 × 1024 × 1024; the whole file goes in one request marked isLast
				// with offset 0.
				httpUrlConnection.setRequestProperty("ChunkSize", "5242880");

				httpUrlConnection.setRequestProperty("ModificationDate", "1339919617" + "000");

				// to send file information with each Chunk to server
				httpUrlConnection.setRequestProperty("Count", "0");
				httpUrlConnection.setRequestProperty("UploadID", "");

				// Uploading the file to server
				dos = new DataOutputStream(httpUrlConnection.getOutputStream());

				// 2 create buffer to carry all bytes
				int bytesAvailable = fileInputStream.available();
				int maxBufferSize = 1000;
				// The buffer is sized to the entire available length, so the first read normally
				// takes the whole file.
				byte[] buffer = new byte[bytesAvailable];

				// 3 pick buffer from data with length limitation (maxBufferSize) and maximum length (bytesAvailable)
				int bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);

				// 4 reading other left parts, so we use a while loop here
				while (bytesRead > 0)
				{
					// 5 send buffer to server
					dos.write(buffer, 0, bytesAvailable);
					// Later reads are capped at 1000 bytes. With a 3000-byte file the first read
					// takes all 3000 bytes, available() then gives 0, the zero-length read returns
					// 0 and the loop ends.
					bytesAvailable = fileInputStream.available();
					bytesAvailable = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bytesAvailable);
				}

				// Asking for a response header makes HttpURLConnection finish sending the body and
				// wait for the server's reply.
				String sErrorCode = httpUrlConnection.getHeaderField("errorCode");

				if (sErrorCode.equals("0"))
				{
				}
				else if (!GSUtilities.isNullOrEmpty(sErrorCode))
				{
				}

				// close streams
				fileInputStream.close();
				dos.flush();
				dos.close();
			}
			catch (Exception ex)
			{
				oG9Log.Log("ThumbsGeneratorThread :: vUploadImage :: " + ex.getMessage());
			}
			finally
			{
				GSUtilities.closeRes(fileInputStream);
				GSUtilities.closeRes(dos);
				if (httpUrlConnection != null)
				{
					httpUrlConnection.disconnect();
				}
			}
			
			// Cleared after the attempt whether or not the upload worked, because all exceptions
			// are caught above.
			oSharedPreferences.setPreferences("is_contacts_backup_today ", false);
			
		}

	}

	/**
	 * Builds an <Apps> XML list of the uploaded smart apps that are not marked corrupted and
	 * uploads it as toFile under "/100/".
	 */
	public void vUploadSmartAppsXMLToCloud(String toFile)
	{

		String sMyAppData = "<Apps>";
		String PackageName;
		String AppName;
		String Size;

		HashMap<String, UploadedSmartApp> myApps = mapReadSmartAppsUploadedList();
		myApps.keySet().toArray();
		for (String key : myApps.keySet())
		{
			// Corrupted entries are left out of the list.
			if (!myApps.get(key).getIsCorrupted())
			{
				PackageName = key;
				try
				{
					// Escapes the app name for an XML attribute; if encoding throws, the raw name
					// is used.
					AppName = TextUtils.htmlEncode(myApps.get(key).getName());
				}
				catch (Exception e)
				{
					AppName = myApps.get(key).getName();
				}
				Size = myApps.get(key).getPackageSize();
				// For key "com.example.app", name "A&B" and size "1200" this appends <Item
				// PackageName="com.example.app" AppName="A&amp;B" Size="1200" />; package name and
				// size are inserted unescaped.
				sMyAppData += "\n<Item PackageName=\"" + PackageName + "\" AppName=\"" + AppName + "\" Size=\"" + Size + "\" />";
			}
		}
		sMyAppData += "\n</Apps>";

		UploadAppsXML(sMyAppData, toFile);
	}

	/**
	 * Same XML format built from readMyApps, whose value lists hold the name at index 0, the size
	 * at index 1 and a corruption flag at index 2.
	 */
	public void vUploadMyAppsXMLToCloud(String toFile)
	{
		String sMyAppData = "<Apps>";
		String PackageName;
		String AppName;
		String Size;

		HashMap<String, ArrayList<String>> myApps = readMyApps();

		// Iterates over a copied key array.
		final Object[] keys = myApps.keySet().toArray();
		for (Object key : keys)
		{
			// Each value list needs at least three elements, or get(2) throws; the flag "true" in
			// any letter case skips the app.
			if (!myApps.get(key).get(2).equalsIgnoreCase("true"))
			{
				PackageName = key.toString();
				try
				{
					AppName = TextUtils.htmlEncode(myApps.get(key).get(0));
				}
				catch (Exception ex)
				{
					AppName = myApps.get(key).get(0);
				}
				Size = myApps.get(key).get(1);
				sMyAppData += "\n<Item PackageName=\"" + PackageName + "\" AppName=\"" + AppName + "\" Size=\"" + Size + "\" />";
			}

		}
		sMyAppData += "\n</Apps>";

		UploadAppsXML(sMyAppData, toFile);

	}

	/**
	 * Posts an XML string as a single system-file request to "/100/" plus toFile. All exceptions
	 * are swallowed, so callers cannot tell whether the upload worked.
	 */
	private void UploadAppsXML(final String Xml, final String toFile)
	{
		HttpURLConnection httpUrlConnection = null;
		DataOutputStream dos = null;
		try
		{
			URL url = new URL(GSUtilities.getServicePageUrl(mContext));
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setUseCaches(false);

			G9Utility oUtility = new G9Utility(mContext);
			String sGuid = oUtility.requestGuid();
			String sUserPassword = oSharedPreferences.getPreferences("password", "");
			String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
			String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("Action", "0");
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data");
			// Content-Length and FileSize are both the byte count of Xml.getBytes(), which uses
			// the platform default charset, matching the bytes written below.
			httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(Xml.getBytes().length));
			// Headers
			httpUrlConnection.setRequestProperty("Guid", sGuid);
			httpUrlConnection.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, sUserPassword, sTimeStamp));
			httpUrlConnection.setRequestProperty("TimeStamp", sTimeStamp);
			httpUrlConnection.setRequestProperty("DeviceID", sDeviceID);
			// The server path is sent Base64-encoded through GSUtilities.sEncodeBase64.
			httpUrlConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/" + toFile));
			httpUrlConnection.setRequestProperty("FileSize", String.valueOf(Xml.getBytes().length));

			httpUrlConnection.setRequestProperty("isLast", "True");
			httpUrlConnection.setRequestProperty("isSystemFile", "True");
			httpUrlConnection.setRequestProperty("isAppFile", "False");

			httpUrlConnection.setRequestProperty("ChunkOffset", "0");
			httpUrlConnection.setRequestProperty("ChunkSize", "5242880");

			httpUrlConnection.setRequestProperty("ModificationDate", "" + 1000000L);

			// to send file information with each Chunk to server
			httpUrlConnection.setRequestProperty("Count", "0");
			httpUrlConnection.setRequestProperty("UploadID", "");

			// Uploading the file to server
			dos = new DataOutputStream(httpUrlConnection.getOutputStream());

			// The whole document goes in one write; no chunking is needed since the request is
			// marked last with offset 0.
			dos.write(Xml.getBytes());

			// Reading this header completes the exchange before the stream is flushed and closed.
			String sErrorCode = httpUrlConnection.getHeaderField("errorCode");
			if (!GSUtilities.isNullOrEmpty(sErrorCode))
			{
			}
			dos.flush();
			GSUtilities.closeRes(dos);

			if (httpUrlConnection != null)
			{
				httpUrlConnection.disconnect();
			}
		}
		catch (Exception ex)
		{
		}
		finally
		{
			GSUtilities.closeRes(dos);
			if (httpUrlConnection != null)
			{
				httpUrlConnection.disconnect();
			}

		}
	}

	/**
	 * This Method uploads a cached store (database) file to the server chunk by chunk, stopping at the first chunk that fails.
	 * 
	 * @param fromFile
	 *            Local source database name
	 * @param toFile
	 *            Target file name on the server
	 * @return True if the last attempted chunk was uploaded successfully
	 */
	public boolean vUploadStoreToCloud(String fromFile,String toFile)
	{
		boolean bIsUploaded = false;

		try
		{
			File file;
			// Chooses where fromFile lives: "GCloudDB_ExportedData" resolves in the databases
			// directory, "uploadedfile" or "upload_version5.db" (either case) map to the main
			// GCloudDB path from sGetDBPath, and any other name is looked up in the private files
			// directory.
			if(fromFile.equals("GCloudDB_ExportedData"))
			{
				String sfromFile = mContext.getApplicationContext().getDatabasePath(fromFile).getAbsolutePath();
				file = new File(sfromFile);
			}
			else if(fromFile.equalsIgnoreCase("uploadedfile") || fromFile.equalsIgnoreCase("upload_version5.db"))
			{
				String sDatabasePath = sGetDBPath();
				file = new File(sDatabasePath);
			}
			else
			{
				file = mContext.getFileStreamPath(fromFile);
			}
			
		
			// A missing source counts as a failed upload and returns false without contacting the
			// server.
			if (!file.exists())
			{
				return bIsUploaded;
			}

            long lFileSize = file.length();
            // The chunk count comes from G9File.getNumberOfIteration; the loop treats index count
            // - 1 as the last chunk and a count of 0 as a single whole-file chunk.
            int chunksCount = G9File.getNumberOfIteration(lFileSize);
			// Shared across all chunks of this file: each chunk sends the current ID and
			// uploadFile stores the ID the server returns, so the chunks belong to one upload.
			AtomicReference<String> uploadID = new AtomicReference<String>("");

            // No loop condition; the loop always ends through the break below, after the last
            // chunk or the first failed one.
            for (int nChunk = 0; ; nChunk++)
			{
                boolean isLast = false;
                long nChunkSize = 5242880L;

                if (nChunk == (chunksCount - 1))
				{
                    // Last chunk takes the remainder. If the count is 3 for a 12582912-byte file,
                    // chunks 0 and 1 send 5242880 bytes and chunk 2 sends 12582912 - 10485760 =
                    // 2097152. The product is int arithmetic, so it stays exact only while nChunk
                    // is at most 409.
                    nChunkSize = lFileSize - (5242880 * nChunk);
                    isLast = true;
                }
				else if (chunksCount == 0)
				{
                    // A count of 0 sends the whole file as the single, last chunk.
                    nChunkSize = lFileSize;
                    isLast = true;
                }

                // Uses the overload that prefixes "/100/" to the server name.
                bIsUploaded = uploadFile(file, toFile, lFileSize, nChunk, nChunkSize, isLast, uploadID);

				//Forcing to upload all chunk serially, if any chunck fails, it will break the loop.
				if (!bIsUploaded || isLast)
				{
					break;
				}
            }
		}
		catch (Exception ex)
		{

		}
		
		// Logs the outcome of the last chunk attempted, which is also the returned value.
		oG9Log.Log("DataStorage : vUploadStoreToCloud : FileName=" + fromFile + " : Success=" + bIsUploaded);
		return bIsUploaded;
	}
	
	/**
	 * This method will upload one chunk of the given file and report whether the chunk was successfully uploaded on the server.
	 * 
	 * @param file 			File to upload
	 * @param lFileSize		Full length of the File
	 * @param nChunk		Current Chunk Number (Goes from 0 to Count(default Size is 5MB)
	 * @param nChunkSize	Current Chunk Size in bytes(default size is 5MB)
	 * @param isLast		is last Chunk
	 * @param uploadID		Upload id returned by the server, sent back with the next chunk
	 * @return if chunk will be uploaded successfully then returns True
	 */
    private boolean uploadFile(File file, String fileUrl, long lFileSize,  long nChunk, long nChunkSize, boolean isLast,
                               AtomicReference<String> uploadID)
	{
        // Defaults isDatabase to true, so the server name gets the "/100/" prefix.
        return uploadFile(file, fileUrl, lFileSize, nChunk, nChunkSize, isLast, uploadID, true);
    }

    private boolean uploadFile(File file, String fileUrl, long lFileSize,  long nChunk, long nChunkSize, boolean isLast,
                               AtomicReference<String> uploadID, boolean isDatabase)
	{
		boolean bIsUploaded = false;
		HttpURLConnection httpUrlConnection = null;
		FileInputStream fileInputStream = null;
		DataOutputStream dataOutputStream = null;
		
		try
		{
			// Byte offset of the chunk, computed in long; chunk 2 starts at 10485760.
			long chunkOffset = nChunk * 5242880L;
			// getConnection supplies the authentication and system-file headers; only the
			// per-chunk headers are added here.
			httpUrlConnection = getConnection();
			httpUrlConnection.setRequestProperty("FileSize", String.valueOf(lFileSize));
            // Database files go under "/100/"; other callers pass a full server path that is
            // encoded unchanged.
            if(isDatabase)
            {
                httpUrlConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/" + fileUrl));
            }
            else
            {
                httpUrlConnection.setRequestProperty("FileName", GSUtilities.sEncodeBase64(fileUrl));
            }
            httpUrlConnection.setRequestProperty("isLast", (isLast ? "True" : "False"));
			httpUrlConnection.setRequestProperty("ChunkOffset", String.valueOf(chunkOffset));
			httpUrlConnection.setRequestProperty("ChunkSize", String.valueOf(nChunkSize));
			httpUrlConnection.setRequestProperty("UploadID", uploadID.get());
			// Chunk sizes up to 5 MiB fit in int, which setFixedLengthStreamingMode needs.
			int nNumberOfChunk = (int) nChunkSize;

            // Fixed-length streaming sends the body without buffering it and requires exactly this
            // many bytes to be written, or the connection reports an error.
            httpUrlConnection.setFixedLengthStreamingMode(nNumberOfChunk);
			httpUrlConnection.connect();

			dataOutputStream = new DataOutputStream(httpUrlConnection.getOutputStream());

            fileInputStream = new FileInputStream(file);

            // Reads in blocks of at most 32768 bytes, smaller when the whole chunk is smaller.
            final int BUFFER_SIZE = (nNumberOfChunk > 32768) ? 32768 : nNumberOfChunk;
            byte buffer[] = new byte[BUFFER_SIZE];
            //Skip file until it reaches to starting position of chunk from where its uploading
            fileInputStream.skip(chunkOffset);
            // The stream was moved to chunkOffset by skip just above, so this first read starts at
            // the chunk's first byte.
            int bufferRead = fileInputStream.read(buffer);

            // For a 70000-byte chunk: reads of 32768 leave 37232, then 4464; the buffer shrinks to
            // 4464, then to length 0, a zero-length read returns 0 and the loop stops at exactly
            // the chunk size without reading into the next chunk.
            while (bufferRead > 0) {
                // 5 send buffer to server
                dataOutputStream.write(buffer, 0, bufferRead);
                dataOutputStream.flush();
                nNumberOfChunk -= bufferRead;
                // Shrinking the buffer to the remaining count is what keeps the read from passing
                // the chunk boundary.
                buffer = new byte[(nNumberOfChunk > BUFFER_SIZE)? BUFFER_SIZE : nNumberOfChunk];
                bufferRead = fileInputStream.read(buffer);
            }
            

			// Forces the request to complete and the response headers to arrive before they are
			// read.
			httpUrlConnection.getResponseCode();

            String sErrorCode = httpUrlConnection.getHeaderField("errorCode");
            oG9Log.Log("DataStorage : uploadFile : FileName=" + fileUrl + " : ErrorCode= " + sErrorCode);
			// Success needs an "errorCode" header equal to "0"; a missing header leaves the result
			// false.
			if (!GSUtilities.isNullOrEmpty(sErrorCode))
			{
				if (sErrorCode.equals("0"))
				{
					bIsUploaded = true;
				}
                // Saved for the next chunk even when the code is non-zero, as long as an errorCode
                // header came back.
                uploadID.set(httpUrlConnection.getHeaderField("UploadID"));
			}

		}
        catch (Exception ex)
        {
            // Any exception, including a write that does not match the fixed length, is logged and
            // reported as false.
            G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
            oG9Log.Log("DataStorage : uploadFile : Exception= " + oUtility.getErrorMessage(getClass(), ex));
        }
		finally
		{
			GSUtilities.closeRes(fileInputStream);
			GSUtilities.closeRes(dataOutputStream);

			if (httpUrlConnection != null)
			{
				httpUrlConnection.disconnect();
			}
		}

		return bIsUploaded;
	}
	/**
	 * This will create a connection which will return an HttpURLConnection for  the calls 
	 * 
	 * @throws Exception
	 */
	private HttpURLConnection getConnection() throws Exception
	{
		// Creates an unconnected POST with the headers every chunk needs: a fresh GUID, device ID,
		// timestamp and a password derived from them. Callers add FileName, FileSize, chunk
		// headers and UploadID before connecting.
		G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
		String sGUID = oUtility.requestGuid();
		String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
		String sUserPassword = oSharedPreferences.getPreferences("password", "");
		String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
		
		String sUrl = GSUtilities.getServicePageUrl(mContext);
		URL url = new URL(sUrl);
		// openConnection does not contact the server yet; that happens on connect or when the
		// output stream is first used.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);

		connection.setRequestMethod("POST");
		connection.setRequestProperty("Action", "0");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", "multipart/form-data");
		connection.setRequestProperty("Guid", sGUID);
		connection.setRequestProperty("DeviceID", sDeviceID);
		connection.setRequestProperty("TimeStamp", sTimeStamp);
		// The stored password is combined with this request's GUID and timestamp, so the header
		// differs on every call.
		connection.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGUID, sUserPassword, sTimeStamp));

		connection.setRequestProperty("ModificationDate", "" + 1000000L);

		connection.setRequestProperty("isSystemFile", "True");
		connection.setRequestProperty("isAppFile", "False");
		return connection;
	}
	
	/**
	 * Upload the file at the passed filepath to the Cloud in chunks. It backups contacts/logs/sms on the cloud
	 * 
	 * @param filePath
	 *            The filepath to upload
	 */

	public void vUploadDifferenceFiles(String filePath) throws Exception
	{
		try
		{
            String fileUrl = "";
            File file = new File(filePath);
            // Takes everything after the first dot of the name: "backup.contacts" gives "contacts"
            // and folder "11", while "a.b.contacts" gives "b.contacts", matches nothing and leaves
            // the folder empty.
            String extinationFile = file.getName().substring(file.getName().indexOf(".") + 1);
            if (extinationFile.equals("contacts"))
            {
                fileUrl = "11";
            }
            else if (extinationFile.equals("jsonmessages"))
            {
                fileUrl = "31";
            }
            else if (extinationFile.equals("jsoncalllog"))
            {
                fileUrl = "21";
            }
            // "backup.contacts" becomes "/11/backup.contacts"; an unmatched name becomes "//"
            // followed by the name.
            fileUrl = "/" + fileUrl + "/" + file.getName();

            // A missing file does nothing and reports nothing.
            if (file.exists())
            {
                oG9Log.Log("DataStorage : vUploadDifferenceFiles :: File Path :: " + filePath);

                long lFileSize = file.length();
                int chunksCount = G9File.getNumberOfIteration(lFileSize);
                AtomicReference<String> uploadID = new AtomicReference<String>("");

                for (int nChunk = 0; ; nChunk++)
                {
                    boolean isLast = false;
                    long nChunkSize = 5242880L;

                    if (nChunk == (chunksCount - 1))
                    {
                        nChunkSize = lFileSize - (5242880 * nChunk);
                        isLast = true;
                    }
                    else if (chunksCount == 0)
                    {
                        nChunkSize = lFileSize;
                        isLast = true;
                    }

                    // isDatabase false sends fileUrl as built, without the "/100/" prefix.
                    boolean bIsUploaded = uploadFile(file, fileUrl, lFileSize, nChunk, nChunkSize, isLast, uploadID, false);

                    //Forcing to upload all chunk serially, if any chunk fails, it will break the loop.
                    if (!bIsUploaded || isLast)
                    {
                        break;
                    }
                }
            }

		}
		catch (Exception ex)
		{
			// Errors are logged here and not rethrown, despite the throws clause.
			oG9Log.Log("DataStorage : vUploadDifferenceFiles :: Exception :: " + ex.getMessage());
		}
	}

	/**
	 * Uploads one app icon from an in-memory stream of size bytes under "/4/" or, for smart apps,
	 * "/5/" plus the package name. Returns true only when the server answers with errorCode "0".
	 */
	public boolean vUploadAppIcons(ByteArrayInputStream byteInputStram, String packageName, int size, boolean isSmartApp) {

		HttpURLConnection oHttpURLConnection = null;
		DataOutputStream oOutputStream = null;
		try {
			URL oURL = new URL(GSUtilities.getServicePageUrl(mContext));
			oHttpURLConnection = (HttpURLConnection) oURL.openConnection();
			oHttpURLConnection.setDoInput(true);
			oHttpURLConnection.setDoOutput(true);
			oHttpURLConnection.setUseCaches(false);
			G9Utility oUtility = new G9Utility(mContext);

			String sGuid = oUtility.requestGuid();
			String sUserPassword = oSharedPreferences.getPreferences("password", "");
			String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
			String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
			
			String FileName = GSUtilities.sEncodeBase64("/4/" + packageName);

			if (isSmartApp)
				FileName = GSUtilities.sEncodeBase64("/5/" + packageName);

			oHttpURLConnection.setRequestMethod("POST");
			oHttpURLConnection.setRequestProperty("Action", "0");
			oHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			oHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data");
			// Both Content-Length and FileSize trust the caller's size, which must equal the
			// stream's byte count.
			oHttpURLConnection.setRequestProperty("Content-Length", String.valueOf(size));

			oHttpURLConnection.setRequestProperty("Guid", sGuid);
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
			// Only this upload asks the server to treat the name case-sensitively.
			oHttpURLConnection.setRequestProperty("CaseSensitive", "True");

			oOutputStream = new DataOutputStream(oHttpURLConnection.getOutputStream());

			int bytesRead = 0;

			int bytesAvailable;
			int bufferSize;
			int maxBufferSize = 1000;
			// The first read asks for all size bytes; with a ByteArrayInputStream holding exactly
			// that many, the next read asks for min(available(), 1000) = 0 bytes, returns no data
			// and ends the loop.
			bytesAvailable = size;
			bufferSize = bytesAvailable;
			byte[] buffer = new byte[bufferSize];
			bytesRead = byteInputStram.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				oOutputStream.write(buffer, 0, bufferSize);
				bytesAvailable = Math.min(byteInputStram.available(), maxBufferSize);
				bufferSize = bytesAvailable;
				bytesRead = byteInputStram.read(buffer, 0, bufferSize);
			}

			String sErrorCode = oHttpURLConnection.getHeaderField("errorCode");
			// The caller's stream is closed here only when the server answered with an errorCode
			// header.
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
		} finally {
			GSUtilities.closeRes(oOutputStream);
			if (oHttpURLConnection != null) {
				oHttpURLConnection.disconnect();
			}
		}
		// Reached for a non-zero code, a missing header or any exception.
		return false;
	}

	/**
	 * Lists the server folder filePath and restores the files found through RestoreFilesManager.
	 * Success and NotBackedUp listings count as success, including an empty listing with nothing
	 * to restore. Only CustomExceptions are caught; other exceptions reach the caller.
	 */
	public boolean vGetUploadedStoreLink(String filePath, Enumeration.ListingFileType type, boolean isLatestVersion) throws Exception {
		boolean isSuccessful = false;
		ArrayList<FileInfo> alFileObject = new ArrayList<FileInfo>();
		try {

			RestoreFilesManager oRestoreFilesManager = new RestoreFilesManager(mContext);
			// Single-file mode is set before the listing result is handed over for restore.
			oRestoreFilesManager.bSingleFileRequested = true;
			
			FileListingManager oFileListingManager = new FileListingManager(mContext);
			oFileListingManager.enumListingFileType = type;
			oFileListingManager.sFilePath = filePath;
			oFileListingManager.bGetLatestVersion = isLatestVersion;
			// After this call the listing manager's error field holds the outcome that decides
			// success below.
			alFileObject = oFileListingManager.arListFiles(false);

			Enumeration.ListingFileError errorCode = oFileListingManager.enumListingFileError;

			if (errorCode == Enumeration.ListingFileError.Success || errorCode == Enumeration.ListingFileError.NotBackedUp) {
				if (alFileObject.isEmpty() == true) {
					isSuccessful = true;
				} else {
					oRestoreFilesManager.alFileInfo.addAll(alFileObject);
					// Restores the listed database files to their default location.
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

	/**
	 * Lists a folder for another device and returns the entries converted to expiring download
	 * links. On CustomExceptions it returns whatever list was built before the failure, possibly
	 * empty.
	 */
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

			oRestoreFilesManager.alFileInfo = alFileObject;
			// The result replaces the plain listing, so callers receive the link form.
			alFileObject = oRestoreFilesManager.alGetExpiryDownloadLinks(alFileObject);

		} catch (CustomExceptions exception) {

			StackTraceElement ele[] = exception.getStackTrace();

			oG9Log.Log("DataStorage::vGetUrlFile:: Exception error:" + ele[0].toString());
			oG9Log.Log("DataStorage::vGetUrlFile:: Exception error:" + exception);

		}

		return alFileObject;

	}

	/**
	 * Device-specific restore. Unlike the three-argument form, an empty listing counts as failure
	 * here.
	 */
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

	/**
	 * Finds one named database in server folder "100" for a device and restores it into the app's
	 * external files directory. A name absent from the listing counts as success with nothing
	 * done; a null listing or any exception gives false.
	 */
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
				
				// The first entry whose file name equals DB_name exactly is taken.
				for (FileInfo fInfo : alFileObject) {
					if (fInfo.getFileName().equals(DB_name)) {
						alFileObj = new ArrayList<FileInfo>();
						alFileObj.add(fInfo);
						break;
					}

				}
				if (alFileObj == null) // File not found
					return isSuccessful;

				oRestoreFilesManager.alFileInfo.addAll(alFileObj);
				// getExternalFilesDir can return null when external storage is unavailable; the
				// resulting exception is caught below and turns the result false.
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
	
	

	/**
	 * Streams a download link into toFilePath in 32 KiB reads, stopping early when isCanceled is
	 * set. A dbSize other than -1 is the expected length: any mismatch deletes the file.
	 * Exceptions, including the one getInputStream throws for an error status, reach the caller
	 * after cleanup.
	 */
	public void vDownloadUploadedStore(String sExpiryLink, String toFilePath, boolean bISMainDevice, AtomicBoolean isCanceled, long dbSize) throws Exception {

		HttpURLConnection oConnection = null;
		InputStream isFile = null;
		FileOutputStream fosFile = null;
		File fRestoredFile = new File(toFilePath);
		// Creates missing parent folders so the output stream can be opened.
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

				// The status is logged, not checked; an error status surfaces as an exception from
				// getInputStream below.
				errorCode = oConnection.getResponseCode();
				errorMsg = oConnection.getResponseMessage();
				oG9Log.Log("DataStorage : vDownloadUploadedStore :  Response Error = " + errorCode + ", Response Msg = " + errorMsg);
				
				// Returning here still runs the finally block, which deletes any file already at
				// toFilePath because the flag is set.
				if(isCanceled.get()) return;
				// Opened without append, so an older file at this path is truncated.
				fosFile = new FileOutputStream(fRestoredFile, false);
			} catch (Exception ex) {
				throw ex;
			}

			try {
				isFile = oConnection.getInputStream();
				// The cancel flag is checked after every read, so cancellation takes effect within
				// one 32 KiB block.
				while ((nBytesRead = isFile.read(buffer)) > 0) {
				
					 if(isCanceled.get()) {
						 return;
					 }
					fosFile.write(buffer, 0, nBytesRead);
				}

				fosFile.flush();

				// Only a main-device download marks the user as signed in, and only after the
				// whole body was written.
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
			
			// A canceled download never leaves a partial file behind.
			if(isCanceled.get()){
				if( fRestoredFile.exists() )
					fRestoredFile.delete();	
			}
			
			// With dbSize 1048576 and 1000000 bytes written the file is deleted; -1 turns the size
			// check off.
			if(dbSize != -1 && dbSize != fRestoredFile.length()){
				fRestoredFile.delete();
			}
		}
	}

	/**
	 * Java-serializes the offer into the private file "DynamicOffer", replacing the previous one.
	 */
	public void writeDynamicOfferToCache(DynamicOffer objectToWrite)
	{
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try
		{
			String fileName = "DynamicOffer";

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

	/**
	 * Returns a new, default DynamicOffer whenever the file is missing or unreadable, never null.
	 */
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

		// Replaces the private "restorelist" file with the given list, the literal matching
		// sRestoreList.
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

		// Returns an empty list when the file is missing or cannot be deserialized.
		FileInputStream fis = null;
		ObjectInputStream in = null;
		ArrayList<FileInfo> recoveredList = new ArrayList<FileInfo>();
		try {
			String sXMLURLFormat = "restorelist";

			fis = mContext.openFileInput(sXMLURLFormat);
			in = new ObjectInputStream(fis);
			recoveredList = (ArrayList<FileInfo>) in.readObject();
		} catch (Exception e) {
			return new ArrayList<FileInfo>();
		} finally {
			GSUtilities.closeRes(in);
		}

		return recoveredList;
	}

	/**
	 * Writes an empty list rather than deleting the file.
	 */
	public void vCleanRestoreList() {
		vWriteRestoreList(new ArrayList<FileInfo>());
	}

	/**
	 * Stores the contacts version string in "contatcsversions"; failures are logged with the first
	 * stack frame.
	 */
	public void vWriteContatcsVersions(String sContatcsVersions) {

		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			String sXMLURLFormat = "contatcsversions";

			fos = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);

			out.writeObject(sContatcsVersions);

		} catch (IOException e) {

			StackTraceElement ele[] = e.getStackTrace();
			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + ele[0].toString());
			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + e);

		} finally {
			GSUtilities.closeRes(out);
		}
	}

    /**
     * Returns an empty string when nothing was stored or the read fails.
     */
    public String sReadContatcsVersions() {
        String sXMLURLFormat = "contatcsversions";
        ObjectInputStream oin = null;
        FileInputStream fin = null;
        String XMLURLFormat = new String();

        try {
            fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            XMLURLFormat = (String) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadContatcsVersions:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::sReadContatcsVersions:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oin);
            GSUtilities.closeRes(fin);
        }
        return XMLURLFormat;
    }

    /**
     * Temporary counterpart of the contacts versions, kept in its own file so the committed value
     * stays untouched until overwritten.
     */
    public void vWriteTempContatcsVersions(String sContatcsVersions) {
        String sXMLURLFormat = "tempcontatcsversions";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(sContatcsVersions);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempContatcsVersions:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteTempContatcsVersions:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oout);
        }
    }

    /**
     * Same empty-string fallback as sReadContatcsVersions.
     */
    public String sReadTempContatcsVersions() {
        String sXMLURLFormat = "tempcontatcsversions";
        ObjectInputStream oin = null;
        String XMLURLFormat = new String();

        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            XMLURLFormat = (String) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadTempContatcsVersions:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::sReadTempContatcsVersions:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oin);
        }
        return XMLURLFormat;
    }

    /**
     * The long is autoboxed and serialized as a Long, which is what the reader casts back to.
     */
    public void vWriteLastImageCapturedID(long ID) {
        String sXMLURLFormat = "LastCapturedImageID";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(ID);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oout);
        }
    }

    /**
     * Video counterpart; the stream is closed only after a successful write.
     */
    public void vWriteLastVideoCapturedID(long ID) {
        String sXMLURLFormat = "LastCapturedVideoID";

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            ObjectOutputStream oout = new ObjectOutputStream(fout);
            oout.writeObject(ID);
            GSUtilities.closeRes(oout);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + e);
        }
    }

    /**
     * Stored as a serialized Long in its own file.
     */
    public void vWriteInstantServiceStartTime(long StartTime) {
        String sXMLURLFormat = "InstantServiceStartTime";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(StartTime);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteInstantServiceStartTime:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteInstantServiceStartTime:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oout);
        }
    }

    /**
     * Returns 0 when nothing was stored or the read fails, so callers cannot tell "never stored"
     * from a stored 0.
     */
    public long nReadLastImageCapturedID() {
        String sXMLURLFormat = "LastCapturedImageID";
        ObjectInputStream oin = null;
        long ID = 0;

        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            ID = (Long) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oin);
        }
        return ID;
    }

    /**
     * Same 0 fallback for the video ID.
     */
    public long nReadLastVideoCapturedID() {
        String sXMLURLFormat = "LastCapturedVideoID";
        long ID = 0;
        FileInputStream fin = null;
        ObjectInputStream oin = null;
        try {
            fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            ID = (Long) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oin);
            GSUtilities.closeRes(fin);
        }
        return ID;
    }

    /**
     * Returns 0 when the start time was never written.
     */
    public long nReadInstantServiceStartTime() {
        String sXMLURLFormat = "InstantServiceStartTime";
        ObjectInputStream oin = null;
        long ID = 0;

        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            ID = (Long) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadInstantServiceStartTime:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::nReadInstantServiceStartTime:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oin);
        }
        return ID;
    }

    /**
     * Stores the checksum text in "MD5CheckSum".
     */
    public void vWriteMD5FileChecksum(String MD5Checksum) {
        String sXMLURLFormat = "MD5CheckSum";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(MD5Checksum);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oout);
        }
    }

    /**
     * Returns an empty string when no checksum was stored.
     */
    public String sReadMD5FileChecksum() {
        String sXMLURLFormat = "MD5CheckSum";
        ObjectInputStream oin = null;
        String XMLURLFormat = new String();
        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            XMLURLFormat = (String) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(oin);
        }
        return XMLURLFormat;
    }
    
    /**
     * The call-log ID is kept as a String, not a number.
     */
    public void vWriteCallLogLastID(String CallLogLastID) {
        String sXMLURLFormat = "CallLogLastID";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(CallLogLastID);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteCallLogLastID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(oout);
        }
    }

    /**
     * Empty string when no ID was stored yet.
     */
    public String sReadCallLogLastID() {
        String sXMLURLFormat = "CallLogLastID";
        ObjectInputStream oin = null;
        String XMLURLFormat = new String();
        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            XMLURLFormat = (String) oin.readObject();
        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadCallLogLastID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::sReadCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(oin);
        }
        return XMLURLFormat;
    }

    /**
     * Temporary call-log ID kept beside the committed one in its own file.
     */
    public void vWriteTempCallLogLastID(String CallLogLastID) {
        String sXMLURLFormat = "TempCallLogLastID";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(CallLogLastID);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempCallLogLastID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteTempCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(oout);
        }
    }
	
	/**
	 * Returns the stored string or, on any failure, an empty string.
	 */
	@SuppressWarnings("resource")
	public String sReadTempCallLogLastID(){
		final String sFileName = "TempCallLogLastID";
		ObjectInputStream oObIn = null;
		
		try {
			FileInputStream fIn = mContext.openFileInput(sFileName);
			oObIn = new ObjectInputStream(fIn);
			
			return (String) oObIn.readObject();
		} catch (Exception e) {
            /////////////////// Debug ///////////////////
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::sReadTempCallLogLastID:: Exception error:" + stackTraceElements[0].toString());
            oG9Log.Log("DataStorage::sReadTempCallLogLastID:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObIn);
		}
		
		return new String();
	}

	
	/**
	 * Stores the messages date text in "MessagesDates".
	 */
	@SuppressWarnings("resource")
	public void vWriteMessagesDates (String sMessagesDate){
		String sFileName = "MessagesDates";
		ObjectOutputStream oObOut = null;
		
		try {
			FileOutputStream fOut = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);
			oObOut = new ObjectOutputStream(fOut);
			oObOut.writeObject(sMessagesDate);
			
		} catch (IOException e) {
            /////////////////// Debug ///////////////////
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::vWriteMessagesDates:: Exception error:" + stackTraceElements[0].toString());
            oG9Log.Log("DataStorage::vWriteMessagesDates:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObOut);
		}
	}
	
	
	/**
	 * Returns from inside try; the finally block still closes the stream.
	 */
	@SuppressWarnings("resource")
	public String sReadMessagesDates (){
		String sFileName = "MessagesDates";
		ObjectInputStream oObIn = null;
		
		try {
			FileInputStream fIn = mContext.openFileInput(sFileName);
			oObIn = new ObjectInputStream(fIn);
			String sMessagesDate = (String)oObIn.readObject();
			
			return sMessagesDate;
		} catch (Exception e) {
            /////////////////// Debug ///////////////////
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::sReadMessagesDates:: Exception error:" + stackTraceElements[0].toString());
            oG9Log.Log("DataStorage::sReadMessagesDates:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObIn);
		}
		
		return new String();
	}

	
	/**
	 * Temporary messages dates in their own file, beside the committed value.
	 */
	@SuppressWarnings("resource")
	public void vWriteTempMessagesDates (String sMessagesDate){
		String sFileName = "TempMessagesDates";
		ObjectOutputStream oObOut = null;
		
		try {
			FileOutputStream fOut = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);
			oObOut = new ObjectOutputStream(fOut);
			oObOut.writeObject(sMessagesDate);
			
		} catch (IOException e) {
            /////////////////// Debug ///////////////////
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::vWriteTempMessagesDates:: Exception error:" + stackTraceElements[0].toString());
            oG9Log.Log("DataStorage::vWriteTempMessagesDates:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObOut);
		}
	}
	
	
	/**
	 * Empty string when no temporary dates are stored.
	 */
	@SuppressWarnings("resource")
	public String sReadTempMessagesDates (){
		String sFileName = "TempMessagesDates";
		ObjectInputStream oObIn = null;
		
		try {
			FileInputStream fIn = mContext.openFileInput(sFileName);
			oObIn = new ObjectInputStream(fIn);
			String sMessagesDate = (String)oObIn.readObject();
			
			return sMessagesDate;
		} catch (Exception e) {
            /////////////////// Debug ///////////////////
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::sReadTempMessagesDates:: Exception error:" + stackTraceElements[0].toString());
            oG9Log.Log("DataStorage::sReadTempMessagesDates:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObIn);
		}
		
		return new String();
	}

	
	/**
	 * Stores the user's data selection; write errors are swallowed without logging.
	 */
	@SuppressWarnings("resource")
	public void vWriteUserDataSelection(String sDataSelection){
		String sFileName = "userDataSelection";
		ObjectOutputStream oObOut = null;
		
		try {
			FileOutputStream fOut = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);
			oObOut = new ObjectOutputStream(fOut);
			oObOut.writeObject(sDataSelection);
		
		}catch(IOException e){
		
		}finally{
			GSUtilities.closeRes( oObOut);			
		}
	}
	
	
	/**
	 * Returns an empty string when nothing is stored, the same value vCleanUserDataSelection
	 * writes.
	 */
	@SuppressWarnings("resource")
	public String vReadUserDataSelection() {
		String sFileName = "userDataSelection";
		ObjectInputStream oObIn = null;
		String sDataSelection = "";
		
		try {
			FileInputStream fIn = mContext.openFileInput(sFileName);
			oObIn = new ObjectInputStream(fIn);
			sDataSelection = (String) oObIn.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(oObIn);
		}
		
		return sDataSelection;
	}
	
	
	public void vCleanUserDataSelection(){
		vWriteUserDataSelection("");
	}


	/**
	 * Replaces "restorestore" with the given map of paths to restore.
	 */
	@SuppressWarnings("resource")
	public void vWriteRestoreStore(HashMap<String, FileInfo> hmListToRestore){
		final String sFileName = "restorestore";
		ObjectOutputStream oObOut = null;
		
		try {
		    FileOutputStream oFOut = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);
			oObOut = new ObjectOutputStream(oFOut);
			oObOut.writeObject(hmListToRestore);
		
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
	        GSUtilities.closeRes(oObOut);
		}
	}
	
	
	/**
	 * Returns an empty map on any failure.
	 */
	@SuppressWarnings({"unchecked", "resource"})
	public HashMap<String, FileInfo> hmReadvRestoreStore (){
		String sFileName = "restorestore";
		ObjectInputStream oObIn = null;
		
		try {
			FileInputStream oFIn = mContext.openFileInput(sFileName);
			oObIn = new ObjectInputStream(oFIn);

			return (HashMap<String, FileInfo>)oObIn.readObject();
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
	        GSUtilities.closeRes(oObIn);
		}
    
		return new HashMap<String, FileInfo>();
	}
	
	
	/**
	 * Writes an empty map rather than deleting the file.
	 */
	public void vCleanRestoreStore (){
		vWriteRestoreStore(new HashMap<String, FileInfo>());
	}
	
	
	/**
	 * Stores the application version string in its own file.
	 */
	@SuppressWarnings("resource")
	public void vWriteApplicationVersion (String ApplicationVersion){
		final String sFileName = "ApplicationVersion";
		ObjectOutputStream oObOut = null;
		
		try {
			FileOutputStream oFOut = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);
			oObOut = new ObjectOutputStream(oFOut);
			oObOut.writeObject(ApplicationVersion);
		
		} catch(Exception e) {
            /////////////////// Debug ///////////////////
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::vWriteApplicationVersion:: Exception error:" + stackTraceElements[0].toString());
            oG9Log.Log("DataStorage::vWriteApplicationVersion:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObOut);
		}
	}
	
	
	/**
	 * Empty string when no version was stored.
	 */
	@SuppressWarnings("resource")
	public String sReadApplicationVersion(){
		final String sFileName = "ApplicationVersion";
		ObjectInputStream oObIn = null;
		
		try {
			FileInputStream oFIn = mContext.openFileInput(sFileName);
			oObIn = new ObjectInputStream(oFIn);

			return (String)oObIn.readObject();
		} catch(Exception e) {
            /////////////////// Debug ///////////////////
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::sReadApplicationVersion:: Exception error:" + stackTraceElements[0].toString());
            oG9Log.Log("DataStorage::sReadApplicationVersion:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObIn);
		}
		
		return new String();
	}
	
	
	/**
	 * Unchecked cast of the stored Wi-Fi list; an empty list comes back on any failure.
	 */
	public ArrayList<WifiConfigSerializable> sReadWifiSettings(){
		final String sFileName = "WifiSettings";
		ObjectInputStream oObIn = null;
		
		try {
			FileInputStream oFIn = mContext.openFileInput(sFileName);
			oObIn = new ObjectInputStream(oFIn);

			return (ArrayList<WifiConfigSerializable>) oObIn.readObject();
		} catch(Exception e) {
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::sReadWifiSettings:: Exception error:" + stackTraceElements[0].toString());
			oG9Log.Log("DataStorage::sReadWifiSettings:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObIn);
		}
		
		return new ArrayList<WifiConfigSerializable>();
	}

	/**
	 * Replaces the stored Wi-Fi list; every element must be serializable.
	 */
	public void vWriteWifiSettings (ArrayList<WifiConfigSerializable> WifiSettings){
		final String sFileName = "WifiSettings";
		ObjectOutputStream oObOut = null;
		
		try {
			FileOutputStream oFOut = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);
			oObOut = new ObjectOutputStream(oFOut);
			oObOut.writeObject(WifiSettings);
		
		} catch(IOException e) {
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + stackTraceElements[0].toString());
			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(oObOut);
		}
	}
	

	/**
	 * Settings checksum kept separate from the file checksum in "MD5CheckSum".
	 */
	public void vWriteSettingsMD5FileChecksum (String MD5Checksum) {
		final String sFileName = "SettingsMD5CheckSum";
		ObjectOutputStream objOut = null;
		
		try {
			FileOutputStream oFOut = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);
			objOut = new ObjectOutputStream(oFOut);
			objOut.writeObject(MD5Checksum);
		
		} catch(IOException e) {
            /////////////////// Debug ///////////////////
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + stackTraceElements[0].toString());
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + e);
			
		} finally {
			GSUtilities.closeRes(objOut);
		}
	}

    /**
     * Every value in the map must be serializable; otherwise writeObject throws, and the failure
     * is only logged.
     */
    public void vWritePendingRequestsHash(HashMap<String, Object> PendingRequests)
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;


        try {

            String sFileName = "PendingRequests";
            fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);


            oos = new ObjectOutputStream(fos);
            oos.writeObject(PendingRequests);

        } catch (Exception ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::vWritePendingRequestsHash:: Exception error:" + ste[0].toString());
            oG9Log.Log("DataStorage::vWritePendingRequestsHash:: Exception error:" + ex);
        }finally {
            GSUtilities.closeRes(oos);
        }

        return;

    }

    /**
     * Returns an empty map when the file is missing or unreadable.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> sReadPendingRequestsHash()
    {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;
        HashMap<String, Object> hmPendingRequests = new HashMap<String, Object>();
        try {


            String sFileName = "PendingRequests";
            fis = mContext.openFileInput(sFileName);


            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            hmPendingRequests = (HashMap<String, Object>) obj;

        } catch (Exception ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::sReadPendingRequestsHash:: Exception error:" + ste[0].toString());
            oG9Log.Log("DataStorage::sReadPendingRequestsHash:: Exception error:" + ex);
        }finally {
            GSUtilities.closeRes(ois);
            }

        return hmPendingRequests;

    }

    /**
     * Replaces "uploadedfilesnames" with the given list; any failure is swallowed.
     */
    public void vWriteUploadedFilesNames(ArrayList<G9File> UploadedFilesNames) {
        oG9Log.Log("DataStorage::vWriteUploadedFilesNames:: BEGIN");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {

            String sFileName = "uploadedfilesnames";
            fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);

            oos = new ObjectOutputStream(fos);
            oos.writeObject(UploadedFilesNames);


        } catch (Exception ex) {


        }
        finally {
            GSUtilities.closeRes(oos);
            oG9Log.Log("DataStorage::vWriteUploadedFilesNames:: END");
        }

        return;

    }


    /**
     * Clears the handler's insert-success flag; does nothing before a connection is open.
     */
    public void vResetSuessInsert() {
        if(oDBHandler!=null)
            oDBHandler.bSuccessInsert=false;
    }

    /**
     * Returns rows newer than lCurrentBackupDate only while the "IsSuccessInsert" preference is
     * true; otherwise, or with no connection, an empty list.
     */
    public ArrayList<G9File> vReadUploadedFilesNames(long lCurrentBackupDate) {
        if(oDBHandler!=null) {
            boolean isSuccessInsert = oSharedPreferences.getPreferences("IsSuccessInsert", false);
            return isSuccessInsert ? oDBHandler.lstGetNewlyBackedUpFiles(lCurrentBackupDate) : new ArrayList<G9File>();
        }
        else
        return new ArrayList<G9File>();
    }

    /**
     * Same two conditions as vReadUploadedFilesNames(long), returning 0 when either fails.
     */
    public long lReadUploadedFilesCount(long lCurrentBackupDate) {
        return oDBHandler!=null&&oSharedPreferences.getPreferences("IsSuccessInsert", false) ? oDBHandler.lGetNewlyBackedUpFilesCount(lCurrentBackupDate) : 0;
    }

    /**
     * Writes an empty list to the names file.
     */
    public void vCleanUploadedFilesNames() {
        vWriteUploadedFilesNames(new ArrayList<G9File>());
    }

    /**
     * Replaces the stored contact invite list; IO errors are swallowed.
     */
    public void vWriteEmailsList(ArrayList<ContactInviteInfo> emailsListFile) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            String sFileName = "EmailsList";
            fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);

            oos = new ObjectOutputStream(fos);
            oos.writeObject(emailsListFile);


        } catch (IOException ex) {
        }
        finally{
            GSUtilities.closeRes(oos);

        }

        return;

    }

    /**
     * Returns an empty list on any failure.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ContactInviteInfo> vReadEmailsListFile() {

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        ArrayList<ContactInviteInfo> EmilsListFile = new ArrayList<ContactInviteInfo>();
        try {

            String sFileName = "EmailsList";
            fis = mContext.openFileInput(sFileName);

            ois = new ObjectInputStream(fis);
            EmilsListFile = (ArrayList<ContactInviteInfo>) ois.readObject();

        } catch (Exception ex) {

        }finally {
            GSUtilities.closeRes(ois);
            }

        return EmilsListFile;

    }

    /**
     * Resets every more-space count to 0 for the same 25 keys that sReadMoreSpaceItemHash
     * guarantees, so a reader always sees each key.
     */
    public void CleanMoreSpaceItems()
    {
        HashMap<Integer,Integer> MoreSpaceItems = new HashMap<Integer, Integer>();

        MoreSpaceItems.put(1,0);
        MoreSpaceItems.put(2,0);
        MoreSpaceItems.put(4,0);
        MoreSpaceItems.put(8,0);
        MoreSpaceItems.put(0,0);
        MoreSpaceItems.put(16,0);
        MoreSpaceItems.put(32,0);
        MoreSpaceItems.put(2097152,0);
        MoreSpaceItems.put(4194304,0);
        MoreSpaceItems.put(64,0);
        MoreSpaceItems.put(512,0);
        MoreSpaceItems.put(1024,0);
        MoreSpaceItems.put(128,0);
        MoreSpaceItems.put(256,0);
        MoreSpaceItems.put(2048,0);
        MoreSpaceItems.put(4096,0);
        MoreSpaceItems.put(8192,0);
        MoreSpaceItems.put(16384,0);
        MoreSpaceItems.put(8388608, 0);
        MoreSpaceItems.put(16777216, 0);

        MoreSpaceItems.put(33554432, 0);
        MoreSpaceItems.put(134217728, 0);
        MoreSpaceItems.put(268435456, 0);
        MoreSpaceItems.put(536870912, 0);
        MoreSpaceItems.put(1073741824, 0);

        vWriteMoreSpaceItemHash(MoreSpaceItems);

    }


    /**
     * Replaces the stored counts map; failures are logged.
     */
    public void vWriteMoreSpaceItemHash(HashMap<Integer,Integer> MoreSpaceItems)
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {


            String sFileName = "MoreSpaceItems";
            fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);

            oos = new ObjectOutputStream(fos);
            oos.writeObject(MoreSpaceItems);

        } catch (IOException ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::vWriteMoreSpaceItemHash:: Exception error:" + ste[0].toString());
            oG9Log.Log("DataStorage::vWriteMoreSpaceItemHash:: Exception error:" + ex);
        }
        finally {
            GSUtilities.closeRes(oos);

        }

        return;

    }

    /**
     * Always returns a map holding all 25 keys: missing keys are added with 0, and a null object
     * or a failed read gives a fresh map of zeros.
     */
    @SuppressWarnings("unchecked")
    public HashMap<Integer,Integer> sReadMoreSpaceItemHash()
    {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;
        HashMap<Integer, Integer> hmMoreSpaceItem = new HashMap<Integer, Integer>();
        try {


            String sFileName = "MoreSpaceItems";
            fis = mContext.openFileInput(sFileName);


            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            // A stored map can lack keys, so each missing key is added with count 0 below.
            if(obj!=null)
            {
                hmMoreSpaceItem =   (HashMap<Integer,Integer>)obj;

                // Add any item keys missing from the stored map with a count of 0
                if (!(hmMoreSpaceItem.get(1) != null))
                    hmMoreSpaceItem.put(1,0);
                if (!(hmMoreSpaceItem.get(2)!=null))
                    hmMoreSpaceItem.put(2,0);
                if (!(hmMoreSpaceItem.get(0)!=null))
                    hmMoreSpaceItem.put(0,0);
                if (!(hmMoreSpaceItem.get(4)!=null))
                    hmMoreSpaceItem.put(4,0);
                if (!(hmMoreSpaceItem.get(16)!=null))
                    hmMoreSpaceItem.put(16,0);
                if (!(hmMoreSpaceItem.get(8)!=null))
                    hmMoreSpaceItem.put(8,0);
                if (!(hmMoreSpaceItem.get(32)!=null))
                    hmMoreSpaceItem.put(32,0);
                if (!(hmMoreSpaceItem.get(64)!=null))
                    hmMoreSpaceItem.put(64,0);
                if (!(hmMoreSpaceItem.get(128)!=null))
                    hmMoreSpaceItem.put(128,0);
                if (!(hmMoreSpaceItem.get(256)!=null))
                    hmMoreSpaceItem.put(256,0);
                if (!(hmMoreSpaceItem.get(512)!=null))
                    hmMoreSpaceItem.put(512,0);
                if (!(hmMoreSpaceItem.get(1024)!=null))
                    hmMoreSpaceItem.put(1024,0);
                if (!(hmMoreSpaceItem.get(2048)!=null))
                    hmMoreSpaceItem.put(2048,0);
                if (!(hmMoreSpaceItem.get(4096)!=null))
                    hmMoreSpaceItem.put(4096,0);
                if (!(hmMoreSpaceItem.get(8192)!=null))
                    hmMoreSpaceItem.put(8192,0);
                if (!(hmMoreSpaceItem.get(16384)!=null))
                    hmMoreSpaceItem.put(16384,0);
                if (!(hmMoreSpaceItem.get(2097152)!=null))
                    hmMoreSpaceItem.put(2097152,0);
                if (!(hmMoreSpaceItem.get(4194304)!=null))
                    hmMoreSpaceItem.put(4194304,0);
                if (!(hmMoreSpaceItem.get(8388608)!=null))
                    hmMoreSpaceItem.put(8388608,0);
                if (!(hmMoreSpaceItem.get(16777216)!=null))
                    hmMoreSpaceItem.put(16777216,0);
                if (!(hmMoreSpaceItem.get(33554432)!=null))
                    hmMoreSpaceItem.put(33554432,0);
                if (!(hmMoreSpaceItem.get(134217728)!=null))
                    hmMoreSpaceItem.put(134217728,0);
                if (!(hmMoreSpaceItem.get(268435456)!=null))
                    hmMoreSpaceItem.put(268435456,0);
                if (!(hmMoreSpaceItem.get(536870912)!=null))
                    hmMoreSpaceItem.put(536870912,0);
                if (!(hmMoreSpaceItem.get(1073741824)!=null))
                    hmMoreSpaceItem.put(1073741824,0);

            }
            else
            {
                // A stored null is replaced by the full zero map.
                hmMoreSpaceItem = new HashMap<Integer,Integer>();
                hmMoreSpaceItem.put(1,0);
                hmMoreSpaceItem.put(2,0);
                hmMoreSpaceItem.put(0,0);
                hmMoreSpaceItem.put(4,0);
                hmMoreSpaceItem.put(16,0);
                hmMoreSpaceItem.put(8,0);
                hmMoreSpaceItem.put(32,0);
                hmMoreSpaceItem.put(64,0);
                hmMoreSpaceItem.put(512,0);
                hmMoreSpaceItem.put(1024,0);
                hmMoreSpaceItem.put(128,0);
                hmMoreSpaceItem.put(256,0);
                hmMoreSpaceItem.put(2048,0);
                hmMoreSpaceItem.put(4096,0);
                hmMoreSpaceItem.put(8192,0);
                hmMoreSpaceItem.put(16384,0);
                hmMoreSpaceItem.put(2097152,0);
                hmMoreSpaceItem.put(4194304,0);
                hmMoreSpaceItem.put(8388608,0);
                hmMoreSpaceItem.put(16777216,0);
                hmMoreSpaceItem.put(33554432,0);
                hmMoreSpaceItem.put(134217728,0);
                hmMoreSpaceItem.put(268435456,0);
                hmMoreSpaceItem.put(536870912,0);
                hmMoreSpaceItem.put(1073741824,0);

            }
        } catch (Exception ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::sReadMoreSpaceItemHash:: Exception : " + ste[0].toString());
            oG9Log.Log("DataStorage::sReadMoreSpaceItemHash:: Exception : " + ex);
            // Any read failure, including a missing file, also gives the full zero map.
            hmMoreSpaceItem = new HashMap<Integer,Integer>();
            hmMoreSpaceItem.put(1,0);
            hmMoreSpaceItem.put(2,0);
            hmMoreSpaceItem.put(0,0);
            hmMoreSpaceItem.put(4,0);
            hmMoreSpaceItem.put(16,0);
            hmMoreSpaceItem.put(8,0);
            hmMoreSpaceItem.put(32,0);
            hmMoreSpaceItem.put(64,0);
            hmMoreSpaceItem.put(512,0);
            hmMoreSpaceItem.put(1024,0);
            hmMoreSpaceItem.put(128,0);
            hmMoreSpaceItem.put(256,0);
            hmMoreSpaceItem.put(2048,0);
            hmMoreSpaceItem.put(4096,0);
            hmMoreSpaceItem.put(8192,0);
            hmMoreSpaceItem.put(16384,0);
            hmMoreSpaceItem.put(2097152,0);
            hmMoreSpaceItem.put(4194304,0);
            hmMoreSpaceItem.put(8388608,0);
            hmMoreSpaceItem.put(16777216,0);
            hmMoreSpaceItem.put(33554432,0);
            hmMoreSpaceItem.put(134217728,0);
            hmMoreSpaceItem.put(268435456,0);
            hmMoreSpaceItem.put(536870912,0);
            hmMoreSpaceItem.put(1073741824,0);
        }finally {
            GSUtilities.closeRes(ois);
            }

        return hmMoreSpaceItem;

    }

    /**
     * Returns an empty string when no settings checksum was stored.
     */
    public String sReadSettingsMD5FileChecksum()
    {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        String sSettingsMd5Checksum = "";
        try {


            String sFileName = "SettingsMD5CheckSum";
            fis = mContext.openFileInput(sFileName);


            ois = new ObjectInputStream(fis);
            sSettingsMd5Checksum = (String)ois.readObject();


        } catch (Exception ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + ste[0].toString());
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + ex);
            return  new String();
        }finally {
            GSUtilities.closeRes(ois);
            }

        return sSettingsMd5Checksum;

    }

    /**
     * Main devices read the private myapps file; other devices read the copy in the external files
     * directory.
     */
    public HashMap<String, ArrayList<String>> readUnCorruptedApps(boolean isMainDevice) {
        HashMap<String, ArrayList<String>> myapp = isMainDevice ? readMyApps() : readMyAppsFromExternal();
        myapp = removeUnCorruptedApps(myapp);
        return myapp;
    }

    /**
     * Removes, from the passed map itself, every entry whose list has exactly "true" at index 2
     * and returns the same map; the match is case-sensitive, unlike the equalsIgnoreCase test in
     * vUploadMyAppsXMLToCloud.
     */
    public HashMap<String, ArrayList<String>> removeUnCorruptedApps(HashMap<String, ArrayList<String>> myapp) {
        // Iterating a copied key array lets entries be removed inside the loop without
        // ConcurrentModificationException.
        String[] myapps = myapp.keySet().toArray(new String[myapp.size()]);
        for (String strpackage : myapps) {
            boolean isCorrupted = myapp.get(strpackage).get(2).equals("true");
            if (isCorrupted)
                myapp.remove(strpackage);
        }
        return myapp;
    }

    /**
     * Returns an empty map when the file is missing or unreadable.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, ArrayList<String>> readMyApps() {
        // Locks on the interned "myapps" literal, shared with readMyAppsFromExternal and
        // writeMyApps, so reads and writes of either copy never overlap within this process.
        synchronized ("myapps") {
            HashMap<String, ArrayList<String>> ListofObjects;
            ObjectInputStream ois = null;
            try {
                FileInputStream fis = mContext.openFileInput("myapps");


                ois = new ObjectInputStream(fis);
                ListofObjects = (HashMap<String, ArrayList<String>>) ois.readObject();
            } catch (Exception ex) {

                ListofObjects = new HashMap<String, ArrayList<String>>();
            }finally {
                GSUtilities.closeRes(ois);
                }

            return ListofObjects;
        }
    }

    /**
     * Reads the external-storage copy through openMyAppsStream, so only the expected classes are
     * accepted.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, ArrayList<String>> readMyAppsFromExternal() {
        synchronized ("myapps") {
            HashMap<String, ArrayList<String>> ListofObjects;
            ObjectInputStream ois = null;
            try {
                // Path is getExternalFilesDir(null) plus "/myapps".
                FileInputStream fis = new FileInputStream(mContext.getExternalFilesDir(null) + "/myapps");
                ois = openMyAppsStream(fis);
                ListofObjects = (HashMap<String, ArrayList<String>>) ois.readObject();
            } catch (Exception ex) {
                ListofObjects = new HashMap<String, ArrayList<String>>();
            }finally {
                GSUtilities.closeRes(ois);
            }

            return ListofObjects;
        }
    }

    /**
     * ObjectInputStream that resolves only HashMap, ArrayList and String by exact class name. Any
     * other class named in the stream makes readObject throw InvalidClassException, which the
     * caller turns into an empty map.
     */
    private static ObjectInputStream openMyAppsStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashMap.class.getName().equals(name)
                        && !ArrayList.class.getName().equals(name)
                        && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in myapps data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Replaces the private myapps file under the shared "myapps" lock; failures are swallowed.
     */
    public void writeMyApps(HashMap<String, ArrayList<String>> ListofObjects) {
        synchronized ("myapps") {
            FileOutputStream fos;

            ObjectOutputStream oos = null;
            try {
                fos = mContext.openFileOutput("myapps", Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(ListofObjects);
            } catch (Exception ex) {

            }finally {
                GSUtilities.closeRes(oos);
                }
        }
    }

    /**
     * Package sizes by name; an empty map on any failure.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> readPackagesSizes() {
        ObjectInputStream ois = null;
        try {
            FileInputStream fis = mContext.openFileInput("packagessizes");

            ois = new ObjectInputStream(fis);
            return (HashMap<String, String>) ois.readObject();
        } catch (Exception ex) {
            return new HashMap<String, String>();
        }finally {
            GSUtilities.closeRes(ois);
            }


    }

    /**
     * Replaces the package sizes file; errors are swallowed.
     */
    public void writePackagesSizes(HashMap<String, String> ListofObjects) {
        FileOutputStream fos;

        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("packagessizes", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ListofObjects);
        } catch (Exception ex) {

        }finally {
            GSUtilities.closeRes(oos);
            }
    }


	/**
	 * Unchecked cast; an empty map when the file is missing or unreadable.
	 */
	public HashMap<String, String> readCheckedApps() {

		ObjectInputStream in = null;

		try {

			FileInputStream fis = mContext.openFileInput("checkedapps");
			in = new ObjectInputStream(fis);
			return (HashMap<String, String>) in.readObject();
		} catch (Exception ex) {
			return new HashMap<String, String>();
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	/**
	 * Replaces "checkedapps", the same file vCleanCheckedApps deletes.
	 */
	public void writeCheckedApps(HashMap<String, String> ListofObjects) {
		ObjectOutputStream output = null;

		try {
			FileOutputStream fos = mContext.openFileOutput("checkedapps",
					Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(ListofObjects);
		} catch (Exception ignored) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}



	/**
	 * Purchase tokens mapped to a flag; an empty map on failure.
	 */
	public HashMap<String, Boolean> ReadGiftPurchaseTokenList() {
		ObjectInputStream in = null;

		try {

			FileInputStream fis = mContext.openFileInput("gifttokenlist");
			in = new ObjectInputStream(fis);
			return (HashMap<String, Boolean>) in.readObject();
		} catch (Exception ex) {
			return new HashMap<String, Boolean>();
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	public void WriteGiftPurchaseTokenList(
			HashMap<String, Boolean> ListofObjects) {
		ObjectOutputStream output = null;

		try {
			FileOutputStream fos = mContext.openFileOutput("gifttokenlist",
					Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(ListofObjects);
		} catch (Exception ignored) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}

	/**
	 * Returns null when no gift info is stored, so callers must check for null.
	 */
	public GiftPurchaseInfo ReadGiftPurchaseInfo() {
		ObjectInputStream in = null;

		try {

			FileInputStream fis = mContext.openFileInput("giftinfo");
			in = new ObjectInputStream(fis);
			return (GiftPurchaseInfo) in.readObject();
		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	public void WriteGiftPurchaseInfo(GiftPurchaseInfo GiftInfo) {
		ObjectOutputStream output = null;

		try {
			FileOutputStream fos = mContext.openFileOutput(
					"giftinfo", Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(GiftInfo);
		} catch (Exception ignored) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}

	/**
	 * Deletes the gift info file; a missing file is not an error.
	 */
	public void ClearGiftPurchaseInfo() {
		File file;
		try {
			file = new File(mContext.getFilesDir()
					+ "/giftinfo");
			file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("giftinfo", "Cannot perform delete.");
		}
	}

	/**
	 * Returns null when nothing is stored or the read fails; the stream is closed explicitly and
	 * again in finally.
	 */
	public BonusGiftInfo ReadBonusGiftInfo() {
		ObjectInputStream in = null;
		BonusGiftInfo oBonusGiftlist;
		try {

			FileInputStream fis = mContext.openFileInput("bonusgiftinfo");
			in = new ObjectInputStream(fis);
			oBonusGiftlist = (BonusGiftInfo) in.readObject();
			in.close();
			return oBonusGiftlist;
		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	/**
	 * Logs success only after the write and close both return.
	 */
	public void WriteBonusGiftInfo(BonusGiftInfo GiftInfo) {
		ObjectOutputStream output = null;

		try {
			FileOutputStream fos = mContext.openFileOutput("bonusgiftinfo",
					Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(GiftInfo);
			output.close();
			Log.i("bonusgiftinfo", "writed success");
		} catch (Exception ignored) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}

	/**
	 * Deletes the bonus gift file so ReadBonusGiftInfo returns null afterwards.
	 */
	public void ClearBonusGiftInfo() {
		File file;
		try {
			file = new File(mContext.getFilesDir()
					+ "/bonusgiftinfo");
			file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("bonusgiftinfo", "Cannot perform delete.");
		}
	}

	/**
	 * Replaces "RestoreFileList", a separate file from "restorelist".
	 */
	public void vWriteRestoreFileList(
			ArrayList<FileInfo> arRestoreFileList) {
		ObjectOutputStream out = null;
		try {

			FileOutputStream fos = mContext.openFileOutput("RestoreFileList",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arRestoreFileList);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns an empty list on any failure.
	 */
	public ArrayList<FileInfo> arReadRestoreFileList() {
		ObjectInputStream in = null;

		try {

			FileInputStream fis = mContext.openFileInput("RestoreFileList");
			in = new ObjectInputStream(fis);
			return (ArrayList<FileInfo>) in.readObject();
		} catch (Exception ex) {
			return new ArrayList<FileInfo>();
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	public void vCleanRestoreFileList() {
		vWriteRestoreFileList(new ArrayList<FileInfo>());
	}

	/**
	 * Replaces the device list; the writer takes no lock, only the reader locks on
	 * DataStorage.class.
	 */
	public void vWriteDeviceInfoList(
			ArrayList<DeviceInfo> arDeviceInfoList) {
		ObjectOutputStream out = null;
		try {

			FileOutputStream fos = mContext.openFileOutput("DeviceInfoList",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arDeviceInfoList);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Locks on DataStorage.class, the same monitor as the other class-locked readers, so these
	 * reads never run at the same time in this process.
	 */
	public ArrayList<DeviceInfo> arReadDeviceInfoList() {
		synchronized (DataStorage.class) {
			ObjectInputStream in = null;

			try {

				FileInputStream fis = mContext.openFileInput("DeviceInfoList");
				in = new ObjectInputStream(fis);
				return (ArrayList<DeviceInfo>) in.readObject();
			} catch (Exception ex) {
				return new ArrayList<DeviceInfo>();
			} finally {
				GSUtilities.closeRes(in);
			}
		}
	}

	/**
	 * Stores the list of all devices in a file separate from DeviceInfoList.
	 */
	public void vWriteAllDevicesInfoList(
			ArrayList<DeviceInfo> arDeviceInfoList) {
		ObjectOutputStream out = null;
		try {

			FileOutputStream fos = mContext.openFileOutput("AllDevicesInfoList",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arDeviceInfoList);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public ArrayList<DeviceInfo> arReadAllDevicesInfoList() {
		synchronized (DataStorage.class) {
			ObjectInputStream in = null;

			try {

				FileInputStream fis = mContext
						.openFileInput("AllDevicesInfoList");
				in = new ObjectInputStream(fis);
				return (ArrayList<DeviceInfo>) in.readObject();
			} catch (Exception ex) {
				return new ArrayList<DeviceInfo>();
			} finally {
				GSUtilities.closeRes(in);
			}
		}
	}

	/**
	 * Reads a text file as a JSON list with Gson. Lines are joined without separators, so a value
	 * split across lines loses the newline between its parts. IO errors return an empty list; a
	 * malformed JSON exception is not caught here.
	 */
	public List<?> readListFromDesk(File fileName) {
		List<?> list = new ArrayList<Object>();
		String line = "";
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;
		Gson gson = new Gson();
		// The element type is a wildcard, so Gson builds its default types (maps, lists, numbers,
		// strings) rather than app objects.
		Type type = new TypeToken<List<?>>() {}.getType();

		try {
			br = new BufferedReader(new FileReader(fileName));

			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			list = (List<?>) gson.fromJson(text.toString(), type);

		} catch (IOException e) {
			System.out.print(e.getMessage());
		} finally {
			GSUtilities.closeRes(br);
		}

		return list;
	}

	/**
	 * Saves the offer under the file name in the SpecialOffer constant.
	 */
	public void vWriteSpecialOffer(SpecialOffer oSpeciaOffer) {
		ObjectOutputStream out = null;
		try {
			FileOutputStream fos = mContext.openFileOutput(SpecialOffer,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(oSpeciaOffer);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}

	}


	/**
	 * Returns null when no offer is stored.
	 */
	public SpecialOffer ReadSpecialOffer() {

		ObjectInputStream in = null;
		try {
			FileInputStream fis = mContext.openFileInput(SpecialOffer);
			in = new ObjectInputStream(fis);
			return (SpecialOffer) in.readObject();
		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	/**
	 * Replaces the category sizes map; errors are swallowed.
	 */
	public void vWriteCategoriesSizesHash(HashMap<String, String> CategoriesSizes) {
		ObjectOutputStream out = null;
		try {
			FileOutputStream fos = mContext.openFileOutput("CategoriesSizes",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(CategoriesSizes);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Class-locked read; an empty map on failure.
	 */
	public HashMap<String, String> ReadCategoriesSizesHash() {
		synchronized (DataStorage.class) {
			ObjectInputStream in = null;
			try {
				FileInputStream fis = mContext.openFileInput("CategoriesSizes");
				in = new ObjectInputStream(fis);
				return (HashMap<String, String>) in.readObject();
			} catch (Exception ex) {
				return new HashMap<String, String>();
			} finally {
				GSUtilities.closeRes(in);
			}
		}
	}

	/**
	 * Stored in a private file named "Info".
	 */
	public void vWriteSocialUserInfo(SocialUserInfo userInfo) {
		ObjectOutputStream out = null;
		try {

			FileOutputStream fos = mContext.openFileOutput(
					"Info", Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(userInfo);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	/**
	 * Returns null when no user info is stored.
	 */
	public SocialUserInfo ReadSocialUserInfo() {
		synchronized (DataStorage.class) {
			ObjectInputStream in = null;
			try {
				FileInputStream fis = mContext.openFileInput("Info");

				in = new ObjectInputStream(fis);
				return (SocialUserInfo) in.readObject();

			} catch (Exception ex) {
				return null;
			} finally {
				GSUtilities.closeRes(in);
			}
		}
	}

	/**
	 * Reads the file types JSON as raw bytes rather than a serialized object, returning an empty
	 * string on failure.
	 */
	public String sReadFileTypes() {
		synchronized ("filetypes") {
			String sJsonBytes = "";
			FileInputStream in = null;

			try {

				in = mContext.openFileInput("filetypes");
				// An empty file gives a zero-length buffer; the read then returns 0 and the loop
				// ends, yielding "".
				byte[] bArray = new byte[Math.min(in.available(),8192)];
				StringBuilder sb = new StringBuilder();
				int nRead = -1;

				// Each block is decoded with the platform default charset and appended.
				while((nRead = in.read(bArray)) > 0){
					sb.append(new String(bArray, 0, nRead));
				}

				sJsonBytes = sb.toString();

			} catch (Exception ignored) {
			} finally {
				GSUtilities.closeRes(in);
			}

			return sJsonBytes;
		}
	}

	/**
	 * Writes the JSON as raw default-charset bytes under the same interned "filetypes" lock as the
	 * reader.
	 */
	public void vWriteFileTypes(String sTypesJson) {
		synchronized ("filetypes") {
			OutputStream out = null;
			try {
				out = mContext.openFileOutput("filetypes",
						Context.MODE_PRIVATE);

				byte[] bBytes = sTypesJson.getBytes();
				out.write(bBytes);

			} catch (Exception ignored) {


			} finally {
				GSUtilities.closeRes(out);
			}
		}
	}

	/**
	 * Replaces the stored device info list with an empty one
	 */
	public void vCleanDeviceInfoList() {
		vWriteDeviceInfoList(new ArrayList<DeviceInfo>());
	}

	/**
	 * This method open database add file database handler.
	 */
	public DataStorage openDBConnection() {
		// Replaces oDBHandler with a handler for the default database and opens it; returning this
		// allows chaining a call on the result.
		oDBHandler = new DataBaseHandler(mContext);
		oDBHandler.openDBConnection();
		return this;
	}

	/**
	 * This method open database user database handler
	 */
	public void openDBConnection(String dbName) {
		// Opens a handler for the named database; later pass-through calls go to that database
		// until another open replaces it.
		oDBHandler = new DataBaseHandler(mContext, dbName);
		oDBHandler.openDBConnection();

	}

	/**
	 * This method closed connection with database
	 */
	public void vCloseDBConnection() {
		// Safe to call when no connection was ever opened.
		if (oDBHandler != null)
			oDBHandler.vCloseDBConnection();

	}

	/**
	 * Inserts one file row into the given table with a highlight flag.
	 */
	public void vAddItem(G9File oFile, DataBaseHandler.TableType enumTableType, int HightlightFlag) {
		oDBHandler.vAddFile(oFile, enumTableType, HightlightFlag);
	}

	/**
	 * Returns the handler's integer result for the update of a deleted file in the given table.
	 */
	public int nUpdateDeletedItem(String deviceID, FileInfo oFile,
			Enumeration.FileFlags enumFlags, DataBaseHandler.TableType enumTableType, boolean bIgnoreMDate) {

		return oDBHandler.nUpdateDeletedFile(deviceID, oFile, enumFlags,
				enumTableType, bIgnoreMDate);
	}

	public int nUpdateDeletedItemForExportedFiles(String deviceId,
			FileInfo oFile, Enumeration.FileFlags enumFlags,
			DataBaseHandler.TableType enumTableType) {

		return oDBHandler.nUpdateDeletedItemForExportedFiles(deviceId, oFile,
				enumFlags, enumTableType);
	}

	public ArrayList<String> alGetDeletedFiles()
	{
		return oDBHandler.lstGetDeletedFiles();
	}

	public void vDeleteItem(G9File oFile, DataBaseHandler.TableType enumTableType) {
		oDBHandler.vDeleteFile(oFile, enumTableType);
	}

	public void vDeleteItem(FileInfo oFile, DataBaseHandler.TableType enumTableType) {
		oDBHandler.vDeleteFile(oFile, enumTableType);
	}

	/**
	 * Deletes every file found under the virtual path from the given table, one at a time.
	 */
	public void vDeleteSmartApp(String VirtualPath, DataBaseHandler.TableType enumTableType) {
		List<G9File> lstFile = oDBHandler.getFilesinVirtualPath(VirtualPath);
		for (G9File f : lstFile) {
			oDBHandler.vDeleteFile(f, enumTableType);
		}
	}

	/**
	 * The handler's returned count is discarded.
	 */
	public void vUpdateItem(G9File oOldFile, G9File oNewFile,
			DataBaseHandler.TableType enumTableType) {
		oDBHandler.nUpdateFile(oOldFile, oNewFile, enumTableType);

	}

	public void vResetAllProcessdToFalse() {
		oDBHandler.vResetAllProcessedToFalse();

	}

	/**
	 * Looks a file up by its Base64 path.
	 */
	public G9File oGetFileInfoFromDB(String sBase64Path,
			DataBaseHandler.TableType enumType) {
		return oDBHandler.oGetFileInfoFromDB(sBase64Path, enumType);

	}

	public G9File oGetFileInfoFromDBLastVersion(String sBase64Path,
			DataBaseHandler.TableType enumType) {
		return oDBHandler.oGetFileInfoFromDBLastVersion(sBase64Path, enumType);

	}

	public List<G9File> getFiles(long time1, long time2) {
		return oDBHandler.getFiles(time1, time2);
	}

	/**
	 * Returns all files of the given table. Older serialized file maps, when
	 * present, are first migrated into the database and their files deleted.
	 *
	 * @param enumTable
	 * @return
	 */
	public HashMap<String, G9File> lstGetAllFiles(DataBaseHandler.TableType enumTable) {
		// init hashtable
		HashMap<String, G9File> uploadedFilesHashMap = null;
		// bCheckTemp is true for every table except STOREDB, which turns on the tempuploadedfile
		// preference in the binary loader.
		Boolean bCheckTemp = false;
		// The table name is replaced just below by a legacy file name: "uploadstore" for STOREDB,
		// "uploadedfile" otherwise.
		String filename = enumTable.getTableName();
		if (enumTable == DataBaseHandler.TableType.STOREDB){
			filename = "uploadstore";
		}else{
			filename = "uploadedfile";
			bCheckTemp = true;
		}

		//Checking if we have old files to migrate
		Boolean bShouldMigrate = false;
		// The DB-file loader renames a readable legacy GCloudDB file to files/uploadedfile as a
		// side effect, so it runs before the binary loader, which can then find it.
		HashMap<String, G9File> mapTestDBFiles = lstTryLoadSerializedHashMapFromDBFile();
		HashMap<String, G9File> mapTestBinaryFiles = lstTryLoadSerializedHashMapFromBinaryFile(filename, bCheckTemp);

		// Either legacy source switches this call into migration.
		if (mapTestBinaryFiles != null || mapTestDBFiles != null){
			bShouldMigrate = true;
		}

		if (!bShouldMigrate){
			// Normal path once no legacy data remains.
			uploadedFilesHashMap = oDBHandler.lstGetAllFiles(enumTable);
		}else{
			// STOREDB does not migrate data from the legacy DB file and returns an empty map; the
			// renamed file stays at files/uploadedfile for a later UPLOADEDFILES read to migrate.
			if (enumTable == DataBaseHandler.TableType.STOREDB && mapTestDBFiles != null){
				uploadedFilesHashMap = new HashMap<>();
			}else {
				oG9Log.Log("DataStorage ... lstGetAllFiles ... cannot read DB file ... Do migrate BEGIN ");

				// The binary map is preferred; after the rename above both loaders can return the
				// same data.
				if (mapTestBinaryFiles != null) {
					uploadedFilesHashMap = mapTestBinaryFiles;
				} else if (mapTestDBFiles != null) {
					uploadedFilesHashMap = mapTestDBFiles;
				} else {
					uploadedFilesHashMap = new HashMap<String, G9File>();
				}

				// Write the objects into the database
				if (oDBHandler.bAddBulkFiles(uploadedFilesHashMap, enumTable)) {
					// STOREDB with only its binary file: delete files/uploadstore.
					if (!bCheckTemp && mapTestDBFiles == null) {
						File file = new File(mContext.getFilesDir() + "/" + filename);
						boolean deleted = file.delete();
						if (deleted) {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File ");
						} else {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file");
						}
					}else{
						// Every other migration deletes files/uploadedfile and tempuploadedfile.
						if ( mapTestDBFiles != null ) {
							filename = "uploadedfile";
						}

						File file = new File(mContext.getFilesDir() + "/" + filename);
						boolean UploadedFilesdeleted = file.delete();

						if (UploadedFilesdeleted) {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File  ::: " + filename);
						} else {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file ::: " + filename);
						}

						// more over , if tempuploadedfile exists we should remove it
						File Tempfile = new File(mContext.getFilesDir() + "/tempuploadedfile");
						boolean TempFiledeleted = Tempfile.delete();

						if (TempFiledeleted) {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
						} else {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
						}
					}

					//get the object created from DB
					uploadedFilesHashMap = oDBHandler.lstGetAllFiles(enumTable);
				}
			}
		}
        // Rows come from the table after a successful migration, or the legacy map after a failed
        // bulk insert.
        return uploadedFilesHashMap;
	}
	
	/**
	 * Same legacy detection and migration as lstGetAllFiles, but returns Base64 file names mapped
	 * to Long values, and an empty map when the bulk insert fails.
	 */
	public  HashMap<String, Long> lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType enumTableType){
		
		String  sTableType 			= enumTableType.getTableName();
		String  sBinaryFile 		= "uploadedfile";
		Boolean bCheckTemp 			= true;
		
		HashMap<String, Long> lstUploadedFilesNames = null;
		
		if (enumTableType == DataBaseHandler.TableType.STOREDB)
		{
			sBinaryFile = "uploadstore";
			bCheckTemp 	= false;
		}
		
		Boolean     bDoMigrate 				= false;
		
		//check if there is DB file from old version
		HashMap<String, G9File> lstOldUploadedFilesOldDBFile = lstTryLoadSerializedHashMapFromDBFile();
		//check if there is binary file from old version
		HashMap<String, G9File> lstOldUploadedFilesBinaryFile = lstTryLoadSerializedHashMapFromBinaryFile(sBinaryFile, bCheckTemp);
		
		//should do migration if files from older version are found
		if ( (lstOldUploadedFilesBinaryFile != null) ||
			 (lstOldUploadedFilesOldDBFile  != null) ){
			
			bDoMigrate = true;
		}
		
		//first check if there is need of do migrate
		if (!bDoMigrate) {
			lstUploadedFilesNames = oDBHandler.lstGetUploadedFilesNamesBase64(enumTableType);
		} else {
				// STOREDB returns an empty map when the legacy DB file was found, leaving that
				// data unmigrated.
				if (enumTableType == DataBaseHandler.TableType.STOREDB && lstOldUploadedFilesOldDBFile!=null){
					//no migration for the store table when the old DB file was found
					lstUploadedFilesNames = new HashMap<String, Long>();
				}
				else{
					//now let's migrate data up to date
					
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64 ... cannot read DB file ... Do migrate BEGIN ");
					
					HashMap<String, G9File> lstOldUploadedFiles = null;
					
					if (lstOldUploadedFilesBinaryFile!=null)
						lstOldUploadedFiles = lstOldUploadedFilesBinaryFile;
					else if (lstOldUploadedFilesOldDBFile!=null)
						lstOldUploadedFiles = lstOldUploadedFilesOldDBFile;
					else{
						lstOldUploadedFiles = new HashMap<String, G9File>();
					}
					
					//first, add files to DB table
					if (oDBHandler.bAddBulkFiles(lstOldUploadedFiles,enumTableType)){
						// Deleting the legacy files follows the same rules as in lstGetAllFiles.
						File oBinaryFileForDelete;
						//if everything goes ok, immediately should remove old DB file
						if (bCheckTemp || lstOldUploadedFilesOldDBFile!=null){ // skip for store db table
							
							// A map loaded from the legacy DB file was renamed to uploadedfile, so
							// that is the name to delete.
							if (lstOldUploadedFilesOldDBFile!=null)
								sBinaryFile = "uploadedfile";
							
							oBinaryFileForDelete =  new File(mContext.getFilesDir()+"/"+sBinaryFile);
							boolean deleted = oBinaryFileForDelete.delete();
							if(deleted)
								oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: "+sBinaryFile);
							else
							    oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: "+sBinaryFile);
							
								// The temp file is deleted whether or not it existed.
								oBinaryFileForDelete =  new File(mContext.getFilesDir()+"/tempuploadedfile");
								deleted = oBinaryFileForDelete.delete();
								if(deleted)
									oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
								else
								    oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
						}
						else{
							
							// Reached only for STOREDB with just its binary file: deletes
							// files/uploadstore.
							oBinaryFileForDelete =  new File(mContext.getFilesDir()+"/"+sBinaryFile);
							boolean deleted = oBinaryFileForDelete.delete();
							if(deleted)
								oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File ");
							else
							    oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file");
						}
						
						//at the end, load new data
						lstUploadedFilesNames = oDBHandler.lstGetUploadedFilesNamesBase64(enumTableType);
						
					}
					else{
						// After a failed bulk insert the legacy files are kept, so the next call
						// tries again.
						lstUploadedFilesNames = new HashMap<String, Long> ();
					}
				}
		}
		
		return lstUploadedFilesNames;
	}
	
	/**
	 * Cursor form of the same migration. Returns null for STOREDB when the legacy DB file was
	 * found and whenever the bulk insert fails; otherwise the caller owns and must close the
	 * cursor.
	 */
	public  Cursor GetUploadedFilesCursor(DataBaseHandler.TableType enumTableType){
		

		String  sTableType 			= enumTableType.getTableName();
		String  sBinaryFile 		= "uploadedfile";
		Boolean bCheckTemp 			= true;
		

		Cursor cr = null;
		
		if (enumTableType == DataBaseHandler.TableType.STOREDB)
		{
			sBinaryFile = "uploadstore";
			bCheckTemp 	= false;
		}
		
		Boolean     bDoMigrate 				= false;
		
		//check if there is DB file from old version
		HashMap<String, G9File> lstOldUploadedFilesOldDBFile = lstTryLoadSerializedHashMapFromDBFile();
		//check if there is binary file from old version
		HashMap<String, G9File> lstOldUploadedFilesBinaryFile = lstTryLoadSerializedHashMapFromBinaryFile(sBinaryFile, bCheckTemp);
		
		//should do migration if files from older version are found
		if ( (lstOldUploadedFilesBinaryFile != null) ||
			 (lstOldUploadedFilesOldDBFile  != null) ){
			
			bDoMigrate = true;
		}
		
		//first check if there is need of do migrate
		if (!bDoMigrate) {
			cr = oDBHandler.GetUploadedFilesCursor(enumTableType);
		} else {
				// No cursor is produced on this branch, so null is returned.
				if (enumTableType == DataBaseHandler.TableType.STOREDB && lstOldUploadedFilesOldDBFile!=null){
					//no migration for the store table when the old DB file was found
				}
				else{
					//now let's migrate data up to date
					
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64 ... cannot read DB file ... Do migrate BEGIN ");
					
					HashMap<String, G9File> lstOldUploadedFiles = null;
					
					if (lstOldUploadedFilesBinaryFile!=null)
						lstOldUploadedFiles = lstOldUploadedFilesBinaryFile;
					else if (lstOldUploadedFilesOldDBFile!=null)
						lstOldUploadedFiles = lstOldUploadedFilesOldDBFile;
					else{
						lstOldUploadedFiles = new HashMap<String, G9File>();
					}
					
					//first, add files to DB table
					if (oDBHandler.bAddBulkFiles(lstOldUploadedFiles,enumTableType)){
						File oBinaryFileForDelete;
						//if everything goes ok, immediately should remove old DB file
						if (bCheckTemp || lstOldUploadedFilesOldDBFile!=null){ // skip for store db table
							
							if (lstOldUploadedFilesOldDBFile!=null)
								sBinaryFile = "uploadedfile";
							
							oBinaryFileForDelete =  new File(mContext.getFilesDir()+"/"+sBinaryFile);
							boolean deleted = oBinaryFileForDelete.delete();
							if(deleted)
								oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: "+sBinaryFile);
							else
							    oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: "+sBinaryFile);
							
								oBinaryFileForDelete =  new File(mContext.getFilesDir()+"/tempuploadedfile");
								deleted = oBinaryFileForDelete.delete();
								if(deleted)
									oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
								else
								    oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
							
						}
						else{
							
							oBinaryFileForDelete =  new File(mContext.getFilesDir()+"/"+sBinaryFile);
							boolean deleted = oBinaryFileForDelete.delete();
							if(deleted)
								oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File ");
							else
							    oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file");
						}
						
						//at the end, load new data					
						cr = oDBHandler.GetUploadedFilesCursor(enumTableType);
					}
				}
		}
		
		// May be null, as described above.
		return cr;
	}
	
	/**
	 * Tries to read the main database path as a Java-serialized map. When the path holds anything
	 * else, such as a SQLite file, the stream throws and null is returned, which means no legacy
	 * DB file.
	 */
	public  HashMap<String, G9File> lstTryLoadSerializedHashMapFromDBFile()
	{
		HashMap<String, G9File> 		mapUploadedFile 	= null;
		FileInputStream 			fis 				= null;
		ObjectInputStream 			in 					= null;
		
		mapUploadedFile = new HashMap<String, G9File>();
		
		try {
			File oTempFile = new File(this.sGetDBPath());
			fis 				= new FileInputStream(oTempFile);
			in 					= new ObjectInputStream(fis);
			// Only a successful read reaches the rename to files/uploadedfile just below.
			mapUploadedFile 	= (HashMap<String, G9File>) in.readObject();
			
			//if readable deserialized old DB file should just rename filename
			oTempFile.renameTo(new File(mContext.getFilesDir()+"/uploadedfile"));
			
		   }catch(Exception e){
			   // null means "nothing to migrate", unlike an empty map.
			   return null;
		   }
		   finally{
			GSUtilities.closeRes(fis);
			GSUtilities.closeRes(in);
		   }
		return mapUploadedFile;
	}

	/**
	 * Loads a legacy serialized map from the private files directory. With bCheckTemp, a non-empty
	 * tempuploadedfile wins; an empty temp falls back to sFileName. Any failure, including a
	 * missing file, returns null.
	 */
	public  HashMap<String, G9File> lstTryLoadSerializedHashMapFromBinaryFile(String sFileName, Boolean bCheckTemp)
	{
		HashMap<String, G9File> 		mapUploadedFile 	= null;
		FileInputStream 			fis 				= null;
		ObjectInputStream 			in 					= null;
		
		mapUploadedFile = new HashMap<String, G9File>();
		
		try {
			// Store path: reads sFileName directly with no temp file involved.
			if (!bCheckTemp){
				fis 				= mContext.openFileInput(sFileName);
				in 					= new ObjectInputStream(fis);
				mapUploadedFile 	= (HashMap<String, G9File>) in.readObject();
			}
			else{
				File oTempFile = new File(mContext.getFilesDir()+"/"+"tempuploadedfile");
				//first try read from temp file
				if (oTempFile.exists()){
					fis 				= mContext.openFileInput("tempuploadedfile");
					in 					= new ObjectInputStream(fis);
					mapUploadedFile 	= (HashMap<String, G9File>) in.readObject();
					// The temp stream is closed before the original file is opened over the same
					// variables.
					GSUtilities.closeRes(in);
					//check if loaded temp file is really filled with data
					if (mapUploadedFile.size()>0)
						return mapUploadedFile;
					
					//if something is wrong with temp file, to restore state, from original file 
					fis 				= mContext.openFileInput(sFileName);
					in 					= new ObjectInputStream(fis);
					// An empty temp file is ignored and the original file decides the result.
					mapUploadedFile 	= (HashMap<String, G9File>) in.readObject();
				}
				//if temp not exists, simply read from original file
				else{
					// No temp file: read the original directly.
					fis 				= mContext.openFileInput(sFileName);
					in 					= new ObjectInputStream(fis);
					mapUploadedFile 	= (HashMap<String, G9File>) in.readObject();
				}
				
				//if readable deserialized old file should just be deleted but that will be done outside of this method
			}
			
		   }catch(Exception e){
			   return null;
		   }
		   finally{
			GSUtilities.closeRes(in);
		}
		return mapUploadedFile;
	}
	
	/**
	 * Empties the given table without touching legacy files.
	 */
	public void vDeleteAllFiles(DataBaseHandler.TableType enumTableType)
	{
		oDBHandler.vDeleteAllFiles(enumTableType);
	}

	public G9File getUploadedFileInfo(FileInfo fileInfo) {
		return oDBHandler.getUploadedFileInfo(fileInfo);
	}

	/**
	 * Without a connection DBError is returned instead of throwing.
	 */
	public Enumeration.PhotosSources enumGetPhotosSources() {
		if (oDBHandler!=null)
			return oDBHandler.enumGetPhotosSources();
		
		return Enumeration.PhotosSources.DBError;
	}

	/**
	 * Bulk insert of a map into the given table; the same call the migrations above use.
	 */
	public boolean bAddBulkFiles(HashMap<String, G9File> hsMapList,DataBaseHandler.TableType enumTableType) {
		return oDBHandler.bAddBulkFiles(hsMapList,enumTableType);
	}

	public boolean bAddBulkFiles(List<G9File> list) {
		return oDBHandler.bAddBulkFiles(list);
	}
	
	public boolean bOnMigration(List<G9File> filesMedia) {
		return oDBHandler.bOnMigration(filesMedia);
	}
	
	public boolean setLocationForFiles(	HashMap<String,String> list) {
		return oDBHandler.setLocationForFiles(list);
	}

	public boolean doMigrationUpdateFiles(SparseArray<ResponseItem> list) {
		return oDBHandler.doMigrationUpdateFiles(list);
	}
	
	public ArrayList<FileInfo> oGetListOfFileInfoBasedOnDateFromDB(long lPreferedTime) throws Exception {
		return oDBHandler.oGetListOfFileInfoBasedOnDateFromDB(lPreferedTime);
	}
	
	/**
	 * Holds the name of the private location list file.
	 */
	public interface PrivateFileName {
		public static final String LOCATION_LIST = "location_list";
	}
	
	/**
	 * Path of the default "GCloudDB" database in the app's databases directory.
	 */
	public String sGetDBPath(){
		return sGetDBPath(null);
	}
	
	/**
	 * Device ID "abc" gives the databases-directory path ending in "abc_GCloudDB"; null gives the
	 * default "GCloudDB".
	 */
	public String sGetDBPath(String sDeviceID){
		String sFullPath ="";
		if (sDeviceID == null)
			sFullPath = mContext.getApplicationContext().getDatabasePath("GCloudDB").getAbsolutePath();
		else
			sFullPath = mContext.getApplicationContext().getDatabasePath(sDeviceID+"_"+"GCloudDB").getAbsolutePath();
		return sFullPath;
	}
	
	public String sGetDBDataExportedPath(){
		return sGetDBDataExportedPath(null);
	}
	
	/**
	 * Same naming rule for the exported-data database: null gives "GCloudDB_ExportedData",
	 * otherwise the device ID and "_" are prefixed.
	 */
	public String sGetDBDataExportedPath(String sDeviceID){
		String sFullPath ="";
		if (sDeviceID == null)
			sFullPath= mContext.getApplicationContext().getDatabasePath("GCloudDB_ExportedData").getAbsolutePath();
		else
			sFullPath= mContext.getApplicationContext().getDatabasePath(sDeviceID+"_"+"GCloudDB_ExportedData").getAbsolutePath();
		
		return sFullPath;
	}

	public SparseArray<ResponseItem> getFilesDetials(List<Integer> mFilesType,
			DataBaseHandler.TableType enumTableType) 
	{
		return oDBHandler.getFilesDetials(mFilesType, enumTableType);
	}

    public List<String> getItemNotSetDeviceId(List<Integer> mFilesType) {
        return oDBHandler.getItemNotSetDeviceId(mFilesType);
    }
    public boolean updateFilesNotSetDeviceId(List<String> pathsBase64) {
        return oDBHandler.updateFilesNotSetDeviceId(pathsBase64);
    }


	public List<String> getPendingFilesPathForStatus(int nfileType,
			int nCount) 
	{
		return oDBHandler.getPendingFilesPathForStatus(nfileType, nCount);
	}
	public HashMap<Integer, Integer>  getPendingFilesCount() 
	{
		return oDBHandler.getPendingFilesCount();
	}
	
	public List<Integer> getFileTypesinDB()
	{
		return oDBHandler.getFileTypesinDB();
	}

	public int vDeleteBackItem(boolean isContacts, boolean isSms,
			boolean isCalllog) 
	{
		return oDBHandler.vDeleteBackItem( isContacts,  isSms, isCalllog);
	}

	public long getUploadStoreFilesCount() {
		return oDBHandler.lGetUploadStoreFilesCount();
	}
	
	/**
	 * Looks the file up by virtual path, last-modified date and length (passed as text), returning
	 * the handler's match.
	 */
	public G9File CheckIfFileRootChanged(G9File oG9File){
		return this.oDBHandler.isFileUploadedByVirtualPath(oG9File.getFileVirtualPath(), oG9File.getLastDateModified(), String.valueOf(oG9File.getFileLength()));
	}

	public boolean isFileUploadedByAbsolutePath(String absolutePath,
			String fileSize) {
		 return oDBHandler.isFileUploadedByAbsolutePath(absolutePath, fileSize);
	}

	/**
	 * Parses the bundled "smart_apps.xml" asset into an ordered map. Lines are joined without
	 * newlines before parsing; if reading fails, the text collected so far, possibly empty, is
	 * parsed.
	 */
	public LinkedHashMap<String,SmartApp> getSmartApps(){
		
		
		StringBuilder xml = new StringBuilder();
		BufferedReader r = null;
		try {
			    InputStream instream = mContext.getAssets().open("smart_apps.xml");
	
				r = new BufferedReader(new InputStreamReader(
						instream));
				String line;
	
				while ((line = r.readLine()) != null) {
					xml.append(line);
				}
	
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				GSUtilities.closeRes(r);
			}
		
		ParserManager oParserManager =  new ParserManager(mContext);
		// The parser fills alSmartApps, which is returned directly.
		oParserManager.vParceSmartApps(xml.toString());
	

		return oParserManager.alSmartApps;
		
	}
	
	/**
	 * Replaces "smartappsselected" with the given map; errors are printed, not rethrown.
	 */
	public void vWriteSmartAppsSelectedList( HashMap<String,SmartApp> mapSmartAppsSelected) 
    {
    	
    	FileOutputStream fos = null;			// File output stream
    	ObjectOutputStream out = null;			// Stream for writing the selected smart apps
    	
    	try
    	{
    	
    		String 		sFileName 		= "smartappsselected";
			fos 						= mContext.openFileOutput (sFileName, Context.MODE_PRIVATE);
			out 						= new ObjectOutputStream (fos);
			out 						.writeObject 			(mapSmartAppsSelected);
		}catch (IOException e1){
			e1.printStackTrace();
		}finally {
			GSUtilities.closeRes(out);
		}
    }
    
    /**
     * Class-locked read that returns an empty map on any failure.
     */
    public HashMap<String,SmartApp> mapReadSmartAppsSelectedList()
    {
		synchronized (DataStorage.class) 
		{

			HashMap<String,SmartApp> mapSmartAppsSelected			   	= new HashMap<String,SmartApp>();

			FileInputStream 	fis 				= null;
			ObjectInputStream 	in 					= null;
			try 
			{
				String sFileName = "smartappsselected";
				fis = mContext.openFileInput(sFileName);

				in = new ObjectInputStream(fis);

				mapSmartAppsSelected = (HashMap <String, SmartApp>) in.readObject();

			}catch(Exception e){		
			}
			finally{
				GSUtilities.closeRes(fis);
				GSUtilities.closeRes(in);
			}
			
			return mapSmartAppsSelected;
		}
	}
    
    /**
     * Replaces "smartappsuploaded", the file vUploadSmartAppsXMLToCloud reads through
     * mapReadSmartAppsUploadedList; errors are swallowed.
     */
    public void vWriteSmartAppsUploadedList( HashMap<String,UploadedSmartApp> mapSmartAppsUploaded) 
    {
    	
    	FileOutputStream 	fos 	= null;			// File output stream
    	ObjectOutputStream 	out 	= null;			// Stream for writing the uploaded smart apps
    	
    	try
    	{
    	
    		String 		sFileName 		= "smartappsuploaded";
			fos 						= mContext.openFileOutput (sFileName, Context.MODE_PRIVATE);
			out 						= new ObjectOutputStream (fos);
			out 						.writeObject 			(mapSmartAppsUploaded);
		}catch (IOException e1){
			
		}finally {
			GSUtilities.closeRes(out);
		}
    }
    
    /**
     * Returns an empty map when the file is missing, so the uploaded XML then lists no apps.
     */
    public HashMap<String,UploadedSmartApp> mapReadSmartAppsUploadedList()
    {
		synchronized (DataStorage.class) 
		{

			HashMap<String,UploadedSmartApp> mapSmartAppsUploaded			   	= new HashMap<String,UploadedSmartApp>();

			FileInputStream 	fis 				= null;
			ObjectInputStream 	in 					= null;
			try 
			{
				String sFileName 	= "smartappsuploaded";
				fis 				= mContext.openFileInput(sFileName);

				in 					= new ObjectInputStream(fis);

				mapSmartAppsUploaded = (HashMap <String, UploadedSmartApp>) in.readObject();

			}catch(Exception e){		
			}
			finally{
				GSUtilities.closeRes(fis);
				GSUtilities.closeRes(in);
			}
			
			return mapSmartAppsUploaded;
		}
	}
    
	/**
	 * Returns an empty map on any failure.
	 */
	public HashMap<String,String> readSmartAppsPackagesSizes(){
		
		FileInputStream 			fis 				= null;
		ObjectInputStream 			input 				= null;
		
		try 
		{
			String sFileName = "smartappspackagessizes";
			fis = mContext.openFileInput(sFileName);

			input = new ObjectInputStream(fis);

			return (HashMap <String, String>) input.readObject();

		}catch(Exception e){		
		}
		finally{
			GSUtilities.closeRes(fis);
			GSUtilities.closeRes(input);
		}
		
		return new HashMap <String, String> (); 
	}

	/**
	 * Replaces the smart-app package sizes file; errors are swallowed.
	 */
	public void writeSmartAppsPackagesSizes(HashMap<String, String> ListofObjects){
		
		FileOutputStream 			fos 				= null;
		ObjectOutputStream 			output 				= null;
		
		try 
		{
			String sFileName = "smartappspackagessizes";
			fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);
			output = new ObjectOutputStream (fos);
			output.writeObject(ListofObjects);

		}catch(Exception e){		
		}
		finally{
			GSUtilities.closeRes(output);
		}
	}

	// ---- the older callers' names, and the video items waiting for their thumbnail upload ----

	public void vOpenDBConnection() {
		// Same as openDBConnection(), without returning this.
		openDBConnection();
	}

	/**
	 * Can migrate the legacy "uploadstore" file before returning.
	 */
	public HashMap<String, G9File> vReadUploadStore() {
		return readUploadStore();
	}

	public void vCleanUploadStore() {
		cleanUploadStore();
	}

	/**
	 * Pending items are read from the database through oDBHandler.
	 */
	public List<PendingItem> getPendingItems() {
		return oDBHandler.getPendingItems();
	}

	public void AddPendingItem(PendingItem item) {
		oDBHandler.insertPendingItem(item);
	}

	public void vDeletePendingItem(PendingItem item) {
		oDBHandler.deletePendingItem(item);
	}

	/** Forgets every pending thumbnail upload. */
	public void vCleanThumbPending() {
		// Takes the list once and deletes each item in turn; items added meanwhile by other code
		// are not removed.
		for (PendingItem item : oDBHandler.getPendingItems())
			oDBHandler.deletePendingItem(item);
	}
}
