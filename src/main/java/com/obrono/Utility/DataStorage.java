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

/**
 * Facade over the app's local storage: Kryo cache files in the cache directory, Java-serialized
 * files in the internal files directory, shared preferences, and the table operations delegated to
 * oDBHandler. The UseSparseArrays suppression covers the Integer-keyed HashMap returned by
 * vGetSimpleForPathBackUp.
 */
@SuppressLint("UseSparseArrays")
public class DataStorage 
{	
	/**
	 * These strings are on-disk file, database and preference names, misspellings included.
	 * Changing a value means existing data stored under the old name is no longer found.
	 */
	private static final String sSETTINGS_MD5_CHECK_SUM = "SettingsMD5CheckSum";	
	private static final String sMD5_CHECK_SUM = "MD5CheckSum";	
	public static final String sCacheFile = "cachefile";
	public static final String sMultpleDeviceDeletedCacheFile = "MultpleDeviceDeletedFiles";
	public static final String sUploadedFile = "uploadedfile";
	public static final String sTempUploadedFile = "tempuploadedfile";
	public static final String sUploadStore = "uploadstore";
	public static final String sRestoreList = "restorelist";
	private static final String sRESTORESTORE =  "restorestore";	
	private static final String sUSER_DATA_SELECTION= "userDataSelection";
	
	
	public static final String ContactsInfoFile = "contatcsinfo";
	
	private static final String sCALL_LOG_LAST_ID = "CallLogLastID";
	private static final String sTemp_CALL_LOG_LAST_ID = "TempCallLogLastID";
	public static final String sBonusGiftInfo = "bonusgiftinfo";
	public static final String sGiftInfo = "giftinfo";
	public static final String sGiftTokenList = "gifttokenlist";
	public static final String SmartAppsSelected = "smartappsselected";
	public static final String SmartAppsUploaded = "smartappsuploaded";
	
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
	private Context mContext;
	private G9Log oG9Log;
	private G9SharedPreferences oSharedPreferences;
	
	/**
	 * Stays null until a caller assigns it. Every delegating method except vCleanUploadedFile
	 * dereferences it, so it must be set before they are called.
	 */
	public DataBaseHandler oDBHandler = null;
	public DataStorage(Context context)
	{
		// Holds the application context so this object does not keep an Activity alive.
		mContext = context.getApplicationContext();
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(this.getClass());
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
	}

	public List<String> sGetTableList()
	{
		return oDBHandler.sGetTableList();
	}

	public HashMap<String,ArrayList<FileInfo>> vReadCacheFile(String sDeviceID)
	{
		// String literals are interned, so every DataStorage instance locks the same object. Reads
		// and writes of all device cache files are serialized across instances.
		synchronized (sCacheFile)
		{
			Input input = null;
			HashMap<String,ArrayList<FileInfo>> dicCache = null;			
			try
			{
				Log.d("CloudGalleryRead", "BEGIN vReadCacheFile");
				// There is one cache file per device, named "cachefile@" plus the device ID, e.g.
				// "cachefile@abc123".
				String sFilePath = sCacheFile +"@"+sDeviceID;
				File path = new File(mContext.getCacheDir(), sFilePath);				
				Kryo kryo = new Kryo();			
				kryo.setAsmEnabled(true);
				kryo.setAutoReset(true);
				// Read and write must register the same classes in the same order, or Kryo cannot
				// decode the stored map.
				kryo.register(FileInfo.class);					
				input = new Input(new FileInputStream(path));				
				dicCache = kryo.readObject(input, HashMap.class);
				Log.d("CloudGalleryRead", "end vReadCacheFile");	
			}
			catch(Exception e)
			{				
				Log.d("CloudGalleryRead", " vReadCacheFile ... Exception ::: "+e);
			}
			finally
			{
				GSUtilities.closeRes(input);
			}
				
			// A missing, empty or unreadable file yields an empty map and never null or an
			// exception, so callers cannot tell "no cache" from a failed read.
			return (dicCache!=null) ? dicCache : new HashMap<String,ArrayList<FileInfo>>();
		}
	}
	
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
				// FileOutputStream truncates any existing file. A failure after this point can
				// leave a partial file, which a later read reports as an empty map.
				output = new Output(new FileOutputStream(path));
				kryo.writeObject(output, dicCache);				
				Log.d("CloudGalleryWrite", "END vWriteCacheFile");				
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
	public int nGetCountTableBakeupTimeLine(String sTableName){
		return oDBHandler.nGetCountTableBakeupTimeLine(sTableName);
	}

	public void vCleanCacheFile(String sDeviceID)
	{	
		// Clearing writes an empty map instead of deleting, so the file always exists afterwards.
		vWriteCacheFile(new HashMap<String, ArrayList<FileInfo>>(),sDeviceID);
	}
	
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
			// Unlike vReadCacheFile, this read takes no lock.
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
	
	public void vWriteMulipleDeviceDeleteCacheFile(HashMap<String,ArrayList<FileInfo>> dicCache)
	{
		// The lock is the caller's map, which keeps it from changing while it is serialized. It
		// excludes only code that synchronizes on that same map instance. A fresh map, as in
		// vCleanMulipleDeviceDeleteCacheFile, shares no lock with anyone.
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
	
	public void vCleanMulipleDeviceDeleteCacheFile()
	{	
		HashMap<String,ArrayList<FileInfo>> dicCache = new HashMap<String,ArrayList<FileInfo>>();
		vWriteMulipleDeviceDeleteCacheFile(dicCache);
	}
	
	// Write DataBase File	
	public void vWriteUploadedFile(HashMap<String,G9File> mapUploadedFile)
	{
		ObjectOutputStream out = null;
		try
		{			
			String sXMLURLFormat = sUploadedFile;
			// MODE_PRIVATE replaces the whole file on each write. IO errors are printed and
			// otherwise swallowed.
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
	 * Retry is not consulted. The result always comes from the UPLOADEDFILES table.
	 */
	public HashMap<String,G9File> vReadUploadedFile(Boolean Retry){
		return lstGetAllFiles(DataBaseHandler.TableType.UPLOADEDFILES);
	}

	// Delete DataBase File	
	public void vCleanUploadedFile()
	{
		// Unlike the other delegates, this is a silent no-op when no handler is set.
		if (oDBHandler != null) {
			oDBHandler.vDeleteAllFiles(DataBaseHandler.TableType.UPLOADEDFILES);
		}
	}	
	
	// Write Temp DataBase File
	@SuppressWarnings("unused")
	public void vWriteTempUploadedFile(HashMap<String,G9File> mapUploadedFile)
	{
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
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try
		{
			String sXMLURLFormat = sTempUploadedFile;
			fis = mContext.openFileInput(sXMLURLFormat);
			in = new ObjectInputStream(fis);			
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
		
		// Any failure, including a missing file or a class mismatch during deserialization,
		// returns an empty map.
		return (new HashMap<String, G9File>());
	}
	
	// Delete Temp DataBase File	
   	public void vCleanTempUploadedFile()
	{
		// getFilesDir is where openFileOutput put the file. delete() returns false without error
		// if it is absent.
		File fRestoredFile = new File(mContext.getFilesDir()+"/"+DataStorage.sTempUploadedFile);
		fRestoredFile.delete();
	}	
	
	// If the counters show uploaded files but the local table is empty, restore the listing from the server
	public HashMap<String, G9File> vReadDataBase() throws CustomExceptions
	{
		
		oG9Log.Log("DataStorage::vReadDataBase::Start");
		
		HashMap<String, G9File> mapUploadedFile = vReadUploadedFile(true);
		// TotalUploaded is preferred, and UploadedFile is used only when it is 0. A non-numeric
		// stored value makes parseInt or valueOf throw NumberFormatException out of this method.
		int UploadedFiles = Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0"));
		
		if(UploadedFiles==0)
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("UploadedFile", "0"));
		else
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0"));
		
		
		
		// The listing is restored from the server only when the counters say something was
		// uploaded but the local table is empty. Otherwise the local map is returned as is, even
		// when it is empty.
		if (UploadedFiles > 0 && mapUploadedFile.size() == 0) {
			boolean bDBRetriveResult = false;
			
			try {
				oG9Log.Log("DataStorage::vReadDataBase::Download Database from server");
				
				// On success the table is expected to be refilled, so the map is read again below.
				bDBRetriveResult = vGetUploadedStoreLink("100",Enumeration.ListingFileType.BulkListing,false);
				
				if (bDBRetriveResult) {
					oSharedPreferences.setPreferences("DataBaseRestored", true);

					oG9Log.Log("DataStorage::vReadDataBase::Download Database from server :: SUCCESS");

					mapUploadedFile = vReadUploadedFile(false);
					oG9Log.Log("DataStorage::vReadDataBase::Database Size = "
							+ String.valueOf(mapUploadedFile.size()));				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			// Both a false result and an exception raised during retrieval end here as error 400.
			// The caller never receives the empty map in that case.
			if (bDBRetriveResult == false) {
				throw new CustomExceptions(400,
						"Could not prepare DB from server");
			}
			
		}
		
		return mapUploadedFile;
	}	
	
	
	public HashMap<String, Long> vReadUploadedFilesNames() throws CustomExceptions {

		oG9Log.Log("DataStorage::vReadUploadedFilesNames::Start");
		
		HashMap<String, Long> UploadedFile = lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType.UPLOADEDFILES);
		
		int	UploadedFiles = Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0"));

		if(UploadedFiles==0)
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("UploadedFile", "0"));
		else
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0"));

		// Same restore rule as vReadDataBase, applied to the name-to-long map.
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
				throw new CustomExceptions(400, "Could not prepare DB from server");
			}

		}

		return UploadedFile;
	}

	public Cursor vGetDataBaseCursor() throws CustomExceptions
	{
		
		oG9Log.Log("DataStorage::vReadDataBase::Start");
		
		// The caller receives the returned cursor and is responsible for closing it.
		Cursor cursor = oDBHandler.GetUploadedFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES);
		
		int	UploadedFiles = Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0"));
	
		if(UploadedFiles==0)
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("UploadedFile", "0"));
		else
			UploadedFiles = Integer.valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0"));
		
		
		
		// A null cursor skips the restore, and null is returned.
		if (UploadedFiles > 0 && cursor != null && cursor.getCount() == 0) {
			boolean bDBRetriveResult = false;
			
			try {
				
				oG9Log.Log("DataStorage::vReadDataBase::Download Database from server");
				
				bDBRetriveResult = vGetUploadedStoreLink("100",Enumeration.ListingFileType.BulkListing,false);
				
				if (bDBRetriveResult) {
					oSharedPreferences.setPreferences("DataBaseRestored", true);

					oG9Log.Log("DataStorage::vReadDataBase::Download Database from server :: SUCCESS");

					// After a successful restore the cursor is re-queried, so the returned cursor
					// reflects the downloaded rows.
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




}
