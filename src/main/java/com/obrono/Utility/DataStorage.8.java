package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Entity.SmartApp;
import com.obrono.Entity.UploadedSmartApp;
import com.obrono.Managers.ParserManager;
import com.obrono.timeline.ResponseItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Suppresses lint's SparseArray suggestion for the Integer-keyed HashMaps, such as the
 * pending-count map.
 */
@SuppressLint("UseSparseArrays")
public class DataStorage {
	/**
	 * Must be set before any method other than enumGetPhotosSources is called, because the others
	 * use it without a null check.
	 */
	public DataBaseHandler 		oDBHandler 						= null;
	
	private Context				mContext;
	private G9Log							oG9Log;
	
	/**
	 * Returns uploaded names for the table, moving old serialized data into it first. The old DB
	 * file is checked before the binary file because a readable one is renamed to "uploadedfile",
	 * so for non-store tables the binary check that follows reads the same data under its new
	 * name. For the store table the binary file is "uploadstore" and no temp file is checked.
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
				// The store table gets an empty map here. The old DB file has already been renamed
				// to "uploadedfile", so a later call for a non-store table migrates it.
				if (enumTableType == DataBaseHandler.TableType.STOREDB && lstOldUploadedFilesOldDBFile!=null){
					//no migration for the store table when the old DB file was found
					lstUploadedFilesNames = new HashMap<String, Long>();
				}
				else{
					//now let's migrate data up to date
					
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64 ... cannot read DB file ... Do migrate BEGIN ");
					
					HashMap<String, G9File> lstOldUploadedFiles = null;
					
					// When both sources were read, the binary data wins. The two maps are never
					// merged.
					if (lstOldUploadedFilesBinaryFile!=null)
						lstOldUploadedFiles = lstOldUploadedFilesBinaryFile;
					else if (lstOldUploadedFilesOldDBFile!=null)
						lstOldUploadedFiles = lstOldUploadedFilesOldDBFile;
					else{
						lstOldUploadedFiles = new HashMap<String, G9File>();
					}
					
					//first, add files to DB table
					if (oDBHandler.bAddBulkFiles(lstOldUploadedFiles,enumTableType)){
						// The old files are deleted only after a successful bulk insert. Non-store
						// tables delete "uploadedfile" and "tempuploadedfile", while the store
						// table deletes only "uploadstore". A failed delete is only logged, so the
						// same data is migrated again on the next call.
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
						lstUploadedFilesNames = oDBHandler.lstGetUploadedFilesNamesBase64(enumTableType);
						
					}
					else{
						// When the insert fails, an empty map is returned and the old files stay,
						// so migration is retried on the next call.
						lstUploadedFilesNames = new HashMap<String, Long> ();
					}
				}
		}
		
		return lstUploadedFilesNames;
	}
	
	/**
	 * Runs the same migration as lstGetUploadedFilesNAmesBase64 but returns a cursor. The cursor
	 * stays null when the store table is skipped because of the old DB file, or when the bulk
	 * insert fails, so callers must handle null.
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
		
		return cr;
	}
	
	/**
	 * Reads the default GCloudDB path as a Java-serialized map in the old format. Any failure
	 * returns null, which callers treat as nothing to migrate. This includes a missing file or one
	 * that is not a serialized stream. The file is renamed to "uploadedfile" only after a
	 * successful read, and the rename result is not checked.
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
			mapUploadedFile 	= (HashMap<String, G9File>) in.readObject();
			
			//if readable deserialized old DB file should just rename filename
			oTempFile.renameTo(new File(mContext.getFilesDir()+"/uploadedfile"));
			
		   }catch(Exception e){
			   return null;
		   }
		   finally{
			GSUtilities.closeRes(fis);
			GSUtilities.closeRes(in);
		   }
		return mapUploadedFile;
	}

	/**
	 * With bCheckTemp false only sFileName is read. With true, "tempuploadedfile" is used when it
	 * exists and holds at least one entry. An empty temp map falls back to sFileName. A temp file
	 * that fails to deserialize yields null without trying sFileName. Any failure, including a
	 * missing file, returns null.
	 */
	public  HashMap<String, G9File> lstTryLoadSerializedHashMapFromBinaryFile(String sFileName, Boolean bCheckTemp)
	{
		HashMap<String, G9File> 		mapUploadedFile 	= null;
		FileInputStream 			fis 				= null;
		ObjectInputStream 			in 					= null;
		
		mapUploadedFile = new HashMap<String, G9File>();
		
		try {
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
					// The temp stream is closed here because fis and in are reassigned below, and
					// the finally block closes only the last in.
					GSUtilities.closeRes(in);
					//check if loaded temp file is really filled with data
					if (mapUploadedFile.size()>0)
						return mapUploadedFile;
					
					//if something is wrong with temp file, to restore state, from original file 
					fis 				= mContext.openFileInput(sFileName);
					in 					= new ObjectInputStream(fis);
					mapUploadedFile 	= (HashMap<String, G9File>) in.readObject();
				}
				//if temp not exists, simply read from original file
				else{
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
	
	public void vDeleteAllFiles(DataBaseHandler.TableType enumTableType)
	{
		oDBHandler.vDeleteAllFiles(enumTableType);
	}

	public G9File getUploadedFileInfo(FileInfo fileInfo) {
		return oDBHandler.getUploadedFileInfo(fileInfo);
	}

	/**
	 * This is the only method here that tolerates a null handler. It returns DBError instead of
	 * throwing.
	 */
	public Enumeration.PhotosSources enumGetPhotosSources() {
		if (oDBHandler!=null)
			return oDBHandler.enumGetPhotosSources();
		
		return Enumeration.PhotosSources.DBError;
	}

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
	
	public interface PrivateFileName {
		public static final String LOCATION_LIST = "location_list";
	}
	
	public String sGetDBPath(){
		return sGetDBPath(null);
	}
	
	/**
	 * Null selects the plain "GCloudDB" database. Otherwise the ID is prefixed, e.g. "A1" gives
	 * "A1_GCloudDB" in the app's database directory.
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
	 * Same naming as sGetDBPath, e.g. "A1" gives "A1_GCloudDB_ExportedData".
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
	 * Matches by virtual path, last-modified date and length. The length is passed as decimal
	 * text, e.g. 2048 becomes "2048".
	 */
	public G9File CheckIfFileRootChanged(G9File oG9File){
		return this.oDBHandler.isFileUploadedByVirtualPath(oG9File.getFileVirtualPath(), oG9File.getLastDateModified(), String.valueOf(oG9File.getFileLength()));
	}

	public boolean isFileUploadedByAbsolutePath(String absolutePath,
			String fileSize) {
		 return oDBHandler.isFileUploadedByAbsolutePath(absolutePath, fileSize);
	}

	/**
	 * Lines are joined with no separator, so the XML must not depend on line breaks. If reading
	 * fails, whatever was read so far is still parsed, possibly an empty string.
	 */
	public LinkedHashMap<String,SmartApp> getSmartApps(){
		
		
		StringBuilder xml = new StringBuilder();
		try {
			    InputStream instream = mContext.getAssets().open("smart_apps.xml");
	
				BufferedReader r = new BufferedReader(new InputStreamReader(
						instream));
				String line;
	
				while ((line = r.readLine()) != null) {
					xml.append(line);
				}
	
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		ParserManager oParserManager =  new ParserManager(mContext);
		oParserManager.vParceSmartApps(xml.toString());
	

		return oParserManager.alSmartApps;
		
	}
	
	/**
	 * Replaces the whole "smartappsselected" file. An IOException is only printed, and a partly
	 * written file is later read back as an empty map.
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
    
    public HashMap<String,SmartApp> mapReadSmartAppsSelectedList()
    {
		// The class-level lock serializes these reads across all DataStorage instances. A missing
		// or unreadable file yields an empty map, never null.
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
     * Replaces the whole "smartappsuploaded" file. Write failures are ignored without a log.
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
    
    public HashMap<String,UploadedSmartApp> mapReadSmartAppsUploadedList()
    {
		// Same locking and empty-map-on-failure rule as mapReadSmartAppsSelectedList.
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
	 * Any failure yields a new empty map, never null. Unlike the smart-app list reads, this one is
	 * not synchronized.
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
	
}
