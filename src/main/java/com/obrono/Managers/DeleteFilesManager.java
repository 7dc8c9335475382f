/*
 * Deletes a set of backed-up files from the server with one SOAP DeleteFile call, then mirrors the
 * deletion in local storage. The caller fills alFileInfo, which must not be empty, and may also
 * fill alFileInfoApp and pendingAppsforDelete before calling vDeleteFiles. Results come back
 * through enumDeleteFiles, nStatus and the delete response set on each item. vInvokeDeleteService
 * builds parallel request arrays and maps the server report back onto the items; on a full success
 * it also refreshes usage counters and the stored app list. validateResponseOnSuccess then flags
 * matching uploaded-files rows as deleted and drops their cache, while a separate server-time call
 * decides whether local deletion should happen today.
 */
package com.obrono.Managers;

import android.content.Context;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.subscribtion.PurchaseCheck;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.repackage.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each instance holds one delete request and opens a DataStorage database connection when it is
 * built. vDeleteFiles reads the public lists below and sets values on their items, and in one case
 * overwrites an item's path.
 */
public class DeleteFilesManager 
{	
	/**
	 * Class that Handle all administration that needed to invoke DeleteFile 
	 * service in the server
	 */
	
	private final String TAG="DeleteFilesManager";
	
	/**
	 * public members for delete request
	 */
	public ArrayList<G9File> 			alFileInfoApp;
	/**
	 * Files and folders to delete; vDeleteFiles throws when this is null or empty. Each item gets
	 * its delete response set in place. A non-folder file whose extension is in the non-media list
	 * has its path replaced by that extension during the local update.
	 */
	public ArrayList<FileInfo> 			alFileInfo;
	/**
	 * Device whose files are deleted and which authorizes the request. It comes from the
	 * constructor argument, or from the main device id when that argument is null or empty. It
	 * also prefixes app paths and any path whose FileInfo has no device id.
	 */
	public String						sDeviceID;
	/**
	 * Last result code from any server call made here; the server-time and app-list calls
	 * overwrite it as well.
	 */
	public int 							nStatus;
	/**
	 * Outcome of vDeleteFiles. It starts at Failed on each call and becomes Success for codes 0 or
	 * 1000, Expired for 1020 with an expired account, and NotConnected when there is no network or
	 * an I/O error.
	 */
	public Enumeration.DeleteFilesError enumDeleteFiles;
	/**
	 * When null or empty, a full success also stores the app count and total upload count in
	 * preferences; otherwise those two counters stay as they are.
	 */
	public String 						sCurruntDeviceID;
	/**
	 * private members for delete request
	 */
	private Context 	  mContext			=null;
	private G9Utility 	  oUtility;
	private ParserManager oParserManager;
	private G9Log         oG9Log;
	private DataStorage   oDataStorage;
	/**
	 * Report indices that belong to the extra entries added for app and smart-app items.
	 * validateResponse removes them so the report lines up with the items again, then clears this
	 * list.
	 */
	private ArrayList<Integer>	alSkippedDeleteResponse;
	private FileCacheUtility mFileCacheUtility;
    private G9SharedPreferences oSharedPreferences;
	/**
	 * Package names to remove from the uploaded-files table and the stored app list; only
	 * DeleteAppsFromDB reads them, and only on a full success.
	 */
	public ArrayList<String>  pendingAppsforDelete;
	public boolean ignoreCaseSensitive=false;
	
	/**
	 * Uses the main device id as sDeviceID.
	 */
	public DeleteFilesManager(Context oContext) throws CustomExceptions
	{
		InitDeleteFilesManager(oContext, null);
	}
	
	public DeleteFilesManager(Context oContext, String deviceId) throws CustomExceptions
	{
		InitDeleteFilesManager(oContext, deviceId);
	}
	
	/**
	 * initializes the DeleteFilesManager Object with the context of the
	 * calling activity
	 * 
	 * @param oContext - context that need to be passed
	 * @param deviceId - device id, the main device id is used when empty
	 * 
	 * @throws CustomExceptions
	 */
	private void InitDeleteFilesManager(Context oContext, String deviceId) throws CustomExceptions
	{
		// A null context is rejected before any helper is built, since every helper below is
		// created from it.
		if (oContext == null)
		{
			throw new CustomExceptions("Activity Context must be passed to the constructor.", "DeleteFilesManager::DeleteFilesManager");
		}

		mContext = oContext;
		
		oUtility 		        = new G9Utility(mContext);
		oParserManager	        = new ParserManager(mContext);
        oSharedPreferences		= G9SharedPreferences.getInstance(mContext);
		oG9Log 		            = new G9Log();
		oG9Log.prepareLogSession(this.getClass());
		oDataStorage  = new DataStorage(mContext);
		oDataStorage.openDBConnection();
		mFileCacheUtility = FileCacheUtility.getInstance(mContext);
		
		alFileInfo          = new ArrayList<FileInfo>();
		alFileInfoApp        = new ArrayList<G9File>();
		alSkippedDeleteResponse = new ArrayList<Integer>();
		pendingAppsforDelete=new ArrayList<String>();
		// Both null and empty fall back to the main device id.
		if (GSUtilities.isNullOrEmpty(deviceId)){
			sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
		}else{
			sDeviceID = deviceId;
		}
		
	}
	
	/**
	 * public method that invokes the DeleteFile service in the server,
	 * updates the local database and uploads it to the cloud
	 * @throws  CustomExceptions when there is no connection or no files to delete
	 * 
	 */
	public void vDeleteFiles() throws CustomExceptions
	{
		// Reset on every call so an earlier result is never reported; any path that sets nothing
		// else ends as Failed.
		enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
		
		// Only NotConnected stops the call here; any other connection type proceeds.
		if (GSUtilities.IsWiFiConnection(mContext) == Enumeration.Connection.NotConnected)
		{
			enumDeleteFiles = Enumeration.DeleteFilesError.NotConnected;
			throw new CustomExceptions("No internet connection found.", "DeleteFilesManager::vDeleteFiles");
		}
		
		// Only alFileInfo is checked, so a request holding only alFileInfoApp entries is refused.
		if (!bCheckParametersValidity())
		{		
			throw new CustomExceptions("make sure all required instances are set", "DeleteFilesManager::vDeleteFiles");
		}
		
		// vInvokeDeleteService reports errors through enumDeleteFiles and nStatus rather than by
		// throwing. The local update and upload below therefore run only when it reports Success.
		vInvokeDeleteService();
		
		if (enumDeleteFiles != Enumeration.DeleteFilesError.Success)
		{
			return;
		}
		
		// This runs only after a Success status, so rows are flagged as deleted only when the
		// server accepted the request.
		validateResponseOnSuccess();
		
		try{
			// Writes this device's cache file with an empty map; any failure is ignored so the
			// database upload below still runs.
			oDataStorage.vWriteCacheFile(new HashMap<String, ArrayList<FileInfo>>(), sDeviceID);
			
		}catch(Exception e){
			
		}
		oG9Log.Log("DeleteFilesManager : vDeleteFiles : Upload Main Database ");
		oDataStorage.vUploadStoreToCloud("uploadedfile", "upload_version5.db");
	}
	
	
	/**
	 * private method to check if the required instances are null or not
	 * @return boolean
	 */
	private Boolean bCheckParametersValidity()
	{	
		// False for a null or empty alFileInfo; alFileInfoApp is not considered.
		return (alFileInfo != null && alFileInfo.size()!=0) ?true : false;
	}
	
	
	
	/**
	 * private method to invoke DeleteFile service in the server
	 * @throws CustomExceptions
	 */

	private void vInvokeDeleteService() throws CustomExceptions
	{
		// Builds six parallel arrays (path, date, size, folder flag, case flag, smart-app flag);
		// index i of each describes the same request entry. All of them go out in one DeleteFile
		// call, and the result code is mapped to enumDeleteFiles. Server and network failures are
		// not thrown: every exception is caught and turned into a status.
		String				sMethodName		= "DeleteFile";
		String				sTagMethod 	= TAG + " : vInvokeDeleteService";
		String 				sSoapAction 	= oUtility.getTargetNS(sMethodName);
		HttpTransportSE	oTransportSE 	= null;
		
		oG9Log.Log(sTagMethod + " : Start....");

		try
		{
			//create soap request			
			SoapObject _request	         = oUtility.getSoapObjectWithoutDeviceID(sMethodName);
			
			//add the metadata properties to the soap request object
			_request.addProperty("buildNumber","6.3.3.800");
			_request.addProperty("authDeviceID",sDeviceID);
			SoapObject _localPathes			= new SoapObject("Genie9", "filePath");
			SoapObject _dates				= new SoapObject("Genie9", "modificationDate");
			SoapObject _size				= new SoapObject("Genie9", "fileCost");
			SoapObject _isFolder			= new SoapObject("Genie9", "isFolder");
			SoapObject _ignoreCaseSensitive	= new SoapObject("Genie9", "ignoreCaseSensitive");
			SoapObject _isSmartApps	= new SoapObject("Genie9", "isSmartApps");
			
			String filePath;
			// Counts the request entries made from alFileInfo so far, so the index of each extra
			// entry can be recorded for validateResponse.
			int position=0;
			for(FileInfo oFileInfo : alFileInfo)
			{
					// App files always use this manager's device id; other files use their own
					// device id when it is set. The path is sent as deviceId|base64path, for
					// example devA|<base64 of the path>.
					if(oFileInfo.isAppFile())
					{						
						filePath=sDeviceID + "|" + oFileInfo.getFilePathBase64();
					}else
					{
						if(!GSUtilities.isNullOrEmpty(oFileInfo.getDeviceId())){
							filePath=oFileInfo.getDeviceId() + "|" + oFileInfo.getFilePathBase64();
						}else{
						
							filePath=sDeviceID + "|" + oFileInfo.getFilePathBase64();
						}
						
					}
					boolean isSmartApps= MatcherUtil.isSmartAppPath(oFileInfo.getFilePath());
					      // The main entry's path, date, size and folder flag are added here for
					      // every item, and its two boolean flags in the branch below, so all six
					      // arrays grow to the same length.
					      _localPathes  .addProperty("string", filePath);
					_dates.addProperty("string", String.valueOf(oFileInfo.getLastDateModified()));
					_size.addProperty ("string", String.valueOf(oFileInfo.getFileSize()));
					_isFolder.addProperty("string", oFileInfo.isFolder() ? "true" : "false");
					// apps send an extra entry whose response position is skipped later
					if(oFileInfo.isAppFile()&&!isSmartApps)
					{							
						oG9Log.Log("DeleteFilesManager : vInvokeDeleteService : PendingDeleteApp= "+oFileInfo.getPackageName());							
						_ignoreCaseSensitive.addProperty("boolean",true);		
						_isSmartApps.addProperty("boolean",false);
						position++;
						_localPathes  .addProperty("string", GSUtilities.sEncBase64("4/"+oFileInfo.getPackageName()));
						_dates.addProperty("string", "2000000");
						_size.addProperty ("string", String.valueOf(oFileInfo.getFileSize()));
						_isFolder.addProperty("string", "false");	
						_ignoreCaseSensitive.addProperty("boolean",true);
						_isSmartApps.addProperty("boolean",false);
						// Records the extra entry's index, which equals position before the
						// increment that follows.
						alSkippedDeleteResponse.add(position);
						position++;		
						
					}else if(isSmartApps)
					{
						// Any smart-app path takes this branch whether or not it is an app file.
						// It adds one extra entry with a fixed package name and both flags true,
						// and that index is skipped as well.
						oG9Log.Log("DeleteFilesManager : vInvokeDeleteService : PendingDeleteSmartApp= com.whatsapp");														
							_ignoreCaseSensitive.addProperty("boolean",true);		
							_isSmartApps.addProperty("boolean",true);
							position++;
							_localPathes  .addProperty("string", GSUtilities.sEncBase64("5/"+"com.whatsapp"));
							_dates.addProperty("string", "2000000");
							_size.addProperty ("string", String.valueOf(oFileInfo.getFileSize()));
							_isFolder.addProperty("string", "false");	
							_ignoreCaseSensitive.addProperty("boolean",true);
							_isSmartApps.addProperty("boolean",true);
							alSkippedDeleteResponse.add(position);
							position++;	

					}
					else
					{
						// A plain file adds a single entry with both flags false and records no
						// skipped index.
						oG9Log.Log("DeleteFilesManager : vInvokeDeleteService : PendingDeleteNormal= "+oFileInfo.getFileName());
						_ignoreCaseSensitive.addProperty("boolean",false);
						_isSmartApps.addProperty("boolean",false);
						position++;
					}
				
				
			}
			// These entries follow every alFileInfo entry, use their encoded name without a device
			// prefix and record no skipped index. After filtering, their responses therefore come
			// right after the alFileInfo responses, in the same order.
			for (G9File g9file : alFileInfoApp) {
				_localPathes.addProperty("string", g9file.getFileNameBase64());
				_dates.addProperty("string", "2000000");
				_size.addProperty("string", String.valueOf(g9file.getFileLength()));
				_isFolder.addProperty("string", "" + g9file.getIsFolder());
				_ignoreCaseSensitive.addProperty("boolean", true);
				_isSmartApps.addProperty("boolean",g9file.isSmartAppFile());
			}
	        //add object of properties to the soap request
			_request.addSoapObject(_localPathes);
			_request.addSoapObject(_dates);
			_request.addSoapObject(_size);
			_request.addSoapObject(_isFolder);
			_request.addSoapObject(_ignoreCaseSensitive);
			_request.addSoapObject(_isSmartApps);
			
			oG9Log.Log(sTagMethod + " : params: buildNumber :" + "6.3.3.800");			
			oG9Log.Log(sTagMethod + " : params: ignoreCaseSensitive :" + ignoreCaseSensitive);		
			oG9Log.Log(sTagMethod + " : params: authDeviceID :" + sDeviceID);
			oG9Log.Log(sTagMethod + " : params: guid :" + _request.getPropertyAsString("guid"));	
			oG9Log.Log(sTagMethod + " : params: password :" + "****");	
			oG9Log.Log(sTagMethod + " : params: timeStamp :" + _request.getPropertyAsString("timeStamp"));
			for(int i=0;i<_ignoreCaseSensitive.getPropertyCount();i++){
				oG9Log.Log(sTagMethod + " : params: ignoreCaseSensitive :[" +i+"]"+ _ignoreCaseSensitive.getProperty(i));
			}	
			for(int i=0;i<_isSmartApps.getPropertyCount();i++){
				oG9Log.Log(sTagMethod + " : params: ignoreCaseSensitive :[" +i+"]"+ _isSmartApps.getProperty(i));
			}
			for(int i=0;i<_localPathes.getPropertyCount();i++){
				oG9Log.Log(sTagMethod + " : params: filePath : [" +i+"]"+ _localPathes.getProperty(i));
			}
			for(int i=0;i<_dates.getPropertyCount();i++){
				oG9Log.Log(sTagMethod + " : params: modificationDate :[" +i+"]"+ _dates.getProperty(i));
			}
			for(int i=0;i<_size.getPropertyCount();i++){
				oG9Log.Log(sTagMethod + " : params: fileCost :[" +i+"]"+ _size.getProperty(i));
			}
			for(int i=0;i<_isFolder.getPropertyCount();i++){
				oG9Log.Log(sTagMethod + " : params: isFolder :[" +i+"]"+ _isFolder.getProperty(i));
			}
			oUtility.writeRequestLog(sTagMethod, oG9Log, _request);
			
			//create soap envelope with soap request toi execute
			SoapSerializationEnvelope _envelope = oUtility.getSoapEnvelope(_request);
			
			//get httpTransport
			oTransportSE = GSUtilities.getServiceUrl(mContext,  1800000);			
		
			//execute soap action with call method
			oTransportSE.call(sSoapAction, _envelope);
			
			// The cast expects a SoapObject body; anything else throws and the general catch turns
			// the status into Failed.
			SoapObject _resultRequestSOAP = (SoapObject)_envelope.getResponse();
			
			if (_resultRequestSOAP == null)
			{
				enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			}
			else
			{
				// Index 0 holds the result code; a non-numeric value throws and ends as Failed.
				// Index 1 may hold a message, which is only logged.
				int nResult = Integer.parseInt(_resultRequestSOAP.getPropertyAsString(0));

				try
				{
					String sTemp = _resultRequestSOAP.getPropertyAsString(1);
					
					oG9Log.Log(sTagMethod + " : ErrorCode = " + nResult + " , ErrorMsg = " + sTemp);
				}
				catch(Exception e)
				{
					oG9Log.Log(sTagMethod + " : ErrorCode = " + nResult);
				}
				
				nStatus = nResult;
				
				switch (nStatus)
				{
					// Both 0 and 1000 count as Success. Code 0 comes with a per-entry report at
					// index 2, while code 1000 gives every item the response 1000 directly.
					case 0: 
					case 1000:
									enumDeleteFiles = Enumeration.DeleteFilesError.Success;
							
								if (nResult == 0)
								{
									oG9Log.Log(sTagMethod + " : Result= 0 Success");
									//fetch delete response string 
									try
									{ 
										String _sResultResponse = "";
									
										//success result the parm at index 2 in the response
										//contain the report that need to be parced
										_sResultResponse = _resultRequestSOAP.getProperty(2).toString();
										oG9Log.Log(sTagMethod + " : ResultResponse= " + _sResultResponse);
										// The parser fills alDeleteResponse with one code per
										// request entry, in request order. validateResponse must
										// run before the indexing below, or app items would pick
										// up the responses of their extra entries.
										oParserManager.vParceDeletedFilesResponse(_sResultResponse);									
										validateResponse();
										// App and smart-app paths are also removed from the
										// uploaded-files table here. Every file then gets its
										// response from the parsed report.
										int nResponseIndex = 0;
										// nResponseIndex walks the filtered report through
										// alFileInfo first, then alFileInfoApp, matching the order
										// in which the entries were sent.
										for (FileInfo oFileInfo : alFileInfo) {
											if(oFileInfo.isAppFile()||MatcherUtil.isSmartAppPath(oFileInfo.getFilePath()))
											{
												oDataStorage.vDeleteSmartApp(oFileInfo.getFilePath(),DataBaseHandler.TableType.UPLOADEDFILES);
											}
											oFileInfo.setDeleteResponse(oParserManager.alDeleteResponse.get(nResponseIndex++));
										}
										for (G9File g9file : alFileInfoApp ) {
											g9file.setDeleteResponse(oParserManager.alDeleteResponse.get(nResponseIndex++));
										}									
									}
									catch(Exception e)
									{
										
									}
								}
								else
								{
									oG9Log.Log(sTagMethod + " : Result= 1000 Success");
									for (FileInfo oFileInfo : alFileInfo) {
										oFileInfo.setDeleteResponse(1000);
									}
									for (G9File g9file : alFileInfoApp) {
										g9file.setDeleteResponse(1000);
									}
								}
								// With && binding tighter than ||, this reads (alFileInfoApp
								// non-empty) || nStatus != 0. Counters and the app list are
								// therefore refreshed only for code 0 with no alFileInfoApp
								// entries.
								if(alFileInfoApp!=null&&alFileInfoApp.size()>0||nStatus!=0)
								{
									break;
								}	
								String sCurrentTotalSize = "";
								String sCurrentDeviceUsedSpace = "";
								String sCurrentTotalCount = "";
					
								// Properties 3, 5 and 6 are stored as received under the three
								// preference keys below; index 4 is not read.
								sCurrentTotalSize = _resultRequestSOAP.getProperty(3).toString();
								sCurrentDeviceUsedSpace = _resultRequestSOAP.getProperty(5).toString();
								sCurrentTotalCount = _resultRequestSOAP.getProperty(6).toString();

								oSharedPreferences.setPreferences("UserUsedSpace",  sCurrentTotalSize);
								oSharedPreferences.setPreferences("DeviceUsedSpace", sCurrentDeviceUsedSpace);
								oSharedPreferences.setPreferences("UploadedFile",     sCurrentTotalCount);
								
								
								// DeleteAppsFromDB also removes the pending apps and may call the
								// server again. Its count is added to the file count, so 120 files
								// and 4 apps give 124. A non-numeric count throws, and the general
								// catch then sets Failed.
								int numberOfApps = DeleteAppsFromDB();
								int numberOfFile=Integer.valueOf(sCurrentTotalCount) + numberOfApps;
								if(GSUtilities.isNullOrEmpty(sCurruntDeviceID))
								{
									oSharedPreferences.setPreferences("UploadedApps",String.valueOf(numberOfApps));
									oSharedPreferences.setPreferences("TotalUploaded",String.valueOf(numberOfFile));
								}
								break;
											
					// Purchases are queried again, and the isExpired preference is read right
					// after. Only when it is true is isTrail set and the status made Expired;
					// otherwise the status stays Failed.
					case 1020:
									oG9Log.Log(sTagMethod + " : AccountExpired:: Checking Purchase");				
									PurchaseCheck purchaseCheck = new PurchaseCheck (mContext);
							        purchaseCheck.QueryPurchases(true);
									if(oSharedPreferences.getPreferences("isExpired",false)){
										oSharedPreferences.setPreferences("isTrail",true);
										oG9Log.Log(sTagMethod + " : AccountExpired:: IS_TRIAL = "+String.valueOf(oSharedPreferences.getPreferences("isTrail", true)));
										enumDeleteFiles=Enumeration.DeleteFilesError.Expired;
									}
									break;
									
					// Any other code leaves enumDeleteFiles at Failed while nStatus keeps the
					// code.
					default:
									break;
				}
			}
		}
		catch (SoapFault e)
		{
			// SoapFault is caught ahead of the IOException clause, so a server fault maps to
			// Failed rather than NotConnected.
			enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			oG9Log.Log(sTagMethod + " : Exception = " + oUtility.getErrorMessage(this.getClass(), e));
						
		}
		catch (IOException e)
		{
			enumDeleteFiles = Enumeration.DeleteFilesError.NotConnected;
			oG9Log.Log(sTagMethod + " : Exception = " + oUtility.getErrorMessage(this.getClass(), e));
		}
		catch (XmlPullParserException e)
		{
			enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			oG9Log.Log(sTagMethod + " : Exception = " + oUtility.getErrorMessage(this.getClass(), e));
		}			 
		catch (Exception e)
		{
			enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			oG9Log.Log(sTagMethod + " : Exception = " + oUtility.getErrorMessage(this.getClass(), e));
		}
	}
	
	// drops the responses of the extra app entries so responses match alFileInfo
	private void validateResponse()
	{
		
		// Builds a new list keeping the report entries whose index is not recorded; the int index
		// is boxed, so contains compares by value. Clearing the list afterwards means a second
		// call leaves the report untouched.
		if(!alSkippedDeleteResponse.isEmpty()){
			ArrayList<Integer> temp=new ArrayList<Integer>();
			for(int i=0;i<oParserManager.alDeleteResponse.size();i++){
				if(!alSkippedDeleteResponse.contains(i)){
					temp.add(oParserManager.alDeleteResponse.get(i));
				}
			}
			oParserManager.alDeleteResponse=new ArrayList<Integer>(temp);
			alSkippedDeleteResponse.clear();
		}
	}
	
	/**
	 * Returns the uploaded-app count after removing pendingAppsforDelete; with nothing pending it
	 * returns the stored UploadedApps value unchanged. Otherwise it deletes the uploaded-files
	 * rows of those packages and lowers the stored count for each package whose stored entry has
	 * "false" as its third value. It then rewrites the app list, and deletes the server copy when
	 * the list is empty or uploads it otherwise. Example: stored 5, pending a (false) and b
	 * (true), returns 4.
	 */
	private int DeleteAppsFromDB(){
        int numberOfApps=0;
        if(pendingAppsforDelete==null||pendingAppsforDelete.isEmpty())
    	{
        	numberOfApps	=	Integer.valueOf(oSharedPreferences.getPreferences("UploadedApps","0"));
    	}else
    	{
	    	// Recreates the storage if the field was cleared, since the reads below need an open
	    	// connection.
	    	if(oDataStorage==null){
			oDataStorage = new DataStorage(mContext);	
			oDataStorage.openDBConnection();
			}
			
	    	
	    	HashMap<String, G9File> mapUploadedFile;
			try {
				// A read failure falls back to an empty map; no rows are deleted, but the count
				// and app list are still updated.
				mapUploadedFile = oDataStorage.vReadDataBase();
			} catch (CustomExceptions e) {
				e.printStackTrace();
				mapUploadedFile = new HashMap<String, G9File>();
			}
			
	
			HashMap<String,ArrayList<String>> myApps=oDataStorage.readMyApps();
			
			 
			 // Keys are copied to an array first, so entries can be removed from the map inside
			 // the loop without a ConcurrentModificationException.
			 Object[] keyArray=mapUploadedFile.keySet().toArray();
		        for(Object	key :	keyArray){
		               String pkgName=mapUploadedFile.get(key).getPackageName();
		              
		               if(pendingAppsforDelete.contains(pkgName))
		               {
		                  G9File removedFile = mapUploadedFile.remove(key);
		                  oDataStorage.vDeleteItem(removedFile, DataBaseHandler.TableType.UPLOADEDFILES);
		               }
		            
		               
		        }
		        
		        
		        
			numberOfApps	=	Integer.valueOf(oSharedPreferences.getPreferences("UploadedApps","0"));
			for (String pkgName : pendingAppsforDelete) {
				ArrayList<String> obj=myApps.get(pkgName);
				// A package that is missing from myApps leaves the count alone; its remove below
				// then does nothing.
				if(obj!=null&&obj.get(2).equals("false")){
				numberOfApps--;
				}
				 myApps.remove(pkgName);
			
			}
		
			
			
			oDataStorage.writeMyApps(myApps);
			// An empty list is deleted from the server instead of being uploaded empty.
			if(myApps.isEmpty())
			{
				deleteMyAppsXML();
			}else
			{
				oDataStorage.vUploadMyAppsXMLToCloud("myapps.xml");
			}
    	}
		return numberOfApps;
	}

	/**
	 * Sends a one-entry DeleteFile request for the fixed app-list path, with the device id in the
	 * base request and ignoreFileSize set. It only logs the outcome, but it overwrites nStatus,
	 * and a null response sets enumDeleteFiles to Failed. Since it runs inside the success branch
	 * of vInvokeDeleteService, that makes vDeleteFiles skip the local update; all exceptions are
	 * swallowed.
	 */
	private void deleteMyAppsXML()
	{
		String				sMethodName		= "DeleteFile";
		String				sTagMethod 	= TAG + " : deleteMyAppsXML";
		String 				sSoapAction 	= oUtility.getTargetNS(sMethodName);
		HttpTransportSE	oTransportSE 	= null;
		
		oG9Log.Log(sTagMethod + " : Start....");

		try
		{
			//create soap request			
			SoapObject _request	         = oUtility.getSoapObject(sMethodName,sDeviceID);
			
			//add the metadata properties to the soap request object
			
			_request.addProperty("buildNumber","6.3.3.800");
			_request.addProperty("ignoreFileSize",true);
			SoapObject _localPathes			= new SoapObject("Genie9", "filePath");
			SoapObject _dates				= new SoapObject("Genie9", "modificationDate");
			SoapObject _size				= new SoapObject("Genie9", "fileCost");
			SoapObject _isFolder			= new SoapObject("Genie9", "isFolder");
			SoapObject _ignoreCaseSensitive	= new SoapObject("Genie9", "ignoreCaseSensitive");
			SoapObject _isSmartApps	= new SoapObject("Genie9", "isSmartApps");
			
			_localPathes.addProperty("string", GSUtilities.sEncodeBase64("100/myapps.xml"));
			_dates.addProperty("string", "1000000");
			_size.addProperty ("string",  "0");
			_isFolder.addProperty("string", "false");
			_ignoreCaseSensitive.addProperty("boolean",false);
		    _isSmartApps.addProperty("boolean",false);
	        //add object of properties to the soap request
			_request.addSoapObject(_localPathes);
			_request.addSoapObject(_dates);
			_request.addSoapObject(_size);
			_request.addSoapObject(_isFolder);
			_request.addSoapObject(_ignoreCaseSensitive);
			_request.addSoapObject(_isSmartApps);
			
			oUtility.writeRequestLog(sTagMethod, oG9Log, _request);
			
			//create soap envelope with soap request toi execute
			SoapSerializationEnvelope _envelope = oUtility.getSoapEnvelope(_request);
			
			//get httpTransport
			oTransportSE = GSUtilities.getServiceUrl(mContext,  1800000);			
		
			//execute soap action with call method
			oTransportSE.call(sSoapAction, _envelope);
			
			SoapObject _resultRequestSOAP = (SoapObject)_envelope.getResponse();
			
			if (_resultRequestSOAP == null)
			{
				enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			}
			else
			{
				int nResult = Integer.parseInt(_resultRequestSOAP.getPropertyAsString(0));

				try
				{
					String sTemp = _resultRequestSOAP.getPropertyAsString(1);
					
					oG9Log.Log(sTagMethod + " : ErrorCode = " + nResult + " , ErrorMsg = " + sTemp);
				}
				catch(Exception e)
				{
					oG9Log.Log(sTagMethod + " : ErrorCode = " + nResult);
				}
				
				nStatus = nResult;
				
				if(nStatus==0)
				{
					oG9Log.Log(sTagMethod + " : Success Delete");
				}else
				{
					oG9Log.Log(sTagMethod + " : UnSuccess Delete");
				}
			}
		}
		catch(Exception e)
		{
			oG9Log.Log(sTagMethod + " : UnSuccess Delete");
		}
	}
	
	/**
	 * True only when the cleanup setting is on and the device date has the same year and day of
	 * year as the server time, both read in the device's default time zone. A failed server call
	 * yields 0, an epoch date that does not match the current date, so the result is false.
	 */
	public boolean bShouldDeleteFromLocalPath(){
		
		boolean shouldDeleteLocally=false;
		if(oUtility.isCleanUpMyAndroidEnabled()){
			
			Calendar 	calLocalDateTime	= Calendar.getInstance();
			Calendar	calServerDateTime	= Calendar.getInstance();
		
			calLocalDateTime.	setTimeInMillis(System.currentTimeMillis());
			calServerDateTime.	setTimeInMillis(lGetServerCurrentDateTime());	
			// Year is compared as well because day-of-year numbers repeat every year.
			shouldDeleteLocally=(calLocalDateTime.get(Calendar.YEAR) == calServerDateTime.get(Calendar.YEAR) && 
			   			   		 calLocalDateTime.get(Calendar.DAY_OF_YEAR) == calServerDateTime.get(Calendar.DAY_OF_YEAR)) ? true:false;
		
		}
		return shouldDeleteLocally;
	}
	
	/**
	 * Calls GetCurrentServerTime and returns the value at response index 2, which the caller
	 * treats as milliseconds. It returns 0 on a null response, a nonzero code or any exception.
	 * Like the other calls, it overwrites nStatus and sets enumDeleteFiles to Failed on a null
	 * response.
	 */
	private long lGetServerCurrentDateTime()
	{
		long nSVRDate = 0;
		
		String				sMethodName		= "GetCurrentServerTime";
		String				sTagMethod 	= TAG + " : lGetServerCurrentDateTime";
		String 				sSoapAction 	= oUtility.getTargetNS(sMethodName);
		HttpTransportSE	oTransportSE 	= null;
		
		oG9Log.Log(sTagMethod + " : Start....");

		try
		{
			//create soap request			
			SoapObject _request	= oUtility.getSoapObjectPlain(sMethodName);
			
			oUtility.writeRequestLog(sTagMethod, oG9Log, _request);
			
			//create soap envelope with soap request toi execute
			SoapSerializationEnvelope _envelope = oUtility.getSoapEnvelope(_request);
			
			//get httpTransport
			oTransportSE = GSUtilities.getServiceUrl(mContext,  1800000);
			
			//execute soap action with call method
			oTransportSE.call(sSoapAction, _envelope);
			
			SoapObject _resultRequestSOAP = (SoapObject)_envelope.getResponse();
			
			if (_resultRequestSOAP == null)
			{
				enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
			}
			else
			{
				int nResult = Integer.parseInt(_resultRequestSOAP.getPropertyAsString(0));

				try
				{
					String sTemp = _resultRequestSOAP.getPropertyAsString(1);
					
					oG9Log.Log(sTagMethod + " : ErrorCode = " + nResult + " , ErrorMsg = " + sTemp);
				}
				catch(Exception e)
				{
					oG9Log.Log(sTagMethod + " : ErrorCode = " + nResult);
				}
				
				nStatus = nResult;
				
				if (nStatus == 0)
				{
					String sTemp = _resultRequestSOAP.getPropertyAsString(2);
					
					oG9Log.Log(sTagMethod + " : Success ... Server Time : " + sTemp);
					
					// Parsed as a double and truncated toward zero, so text in exponent form or
					// with a fraction is still accepted.
					nSVRDate = (long) Double.parseDouble(sTemp);
				}
			}
		}
		catch (Exception e)
		{
			oG9Log.Log(sTagMethod + " : Ex.Message : " + e.getMessage());
		}
		
		return nSVRDate;
	}
	
	/**
	 * Mirrors a successful delete in the local uploaded-files table. Each alFileInfo item is
	 * sorted into packages, folder paths, exported types or single files, and single files and
	 * non-media files are flagged at once. When any package, folder or exported type was
	 * collected, every uploaded row is then checked against them, and each match is flagged and
	 * its cache dropped.
	 */
	private void validateResponseOnSuccess() {
		
		oDataStorage.openDBConnection();
		ArrayList<String> alPackages=new ArrayList<String>();
		ArrayList<String> alFolder=new ArrayList<String>();
		ArrayList<String> alExportedFolder=new ArrayList<String>();
		ArrayList<FileInfo> alSingleFiles = new ArrayList<FileInfo>();
	
		
		for (FileInfo oFileInfo : alFileInfo) {
			String PN=oFileInfo.getPackageName();
			// A package name other than null or "-1" marks an app item, which is matched later by
			// package name only, not by path.
			if(PN!=null&&!(PN).equals("-1")){
				alPackages.add(PN);
			}else
			{
				if(oFileInfo.isFolder())
				{
					long size=oFileInfo.getFileSize();
					// A negative folder size is a type code, not a size. -1 and -2 are treated as
					// folder paths, and -1 also adds every non-media extension as exported. -40 to
					// -70 are folder paths, and any other negative value names an exported type
					// and removes its backup item.
					if(size < 0)
					{
						if(size == -1 || size ==-2)
						{
							alFolder.add(oFileInfo.getFilePath());
							if(size==-1)
							{
								alExportedFolder.addAll(G9Constant.arlNonMediaType);
							}
							
						}else if(size <= -40 && size >= -70)
						{
							alFolder.add(oFileInfo.getFilePath());
						}
						else{
							alExportedFolder.add(GSUtilities.sGetExportedName(size));
							deleteFromDataExported(oFileInfo);
					
						}
					}else
					{
						// Non-negative sizes are plain folders, matched by path below.
						alFolder.add(oFileInfo.getFilePath());
					}
				}else
				{
					File mFile = new File(oFileInfo.getFilePath());
					// The extension comes from the name lower-cased with Locale.US, so the check
					// does not depend on the device locale.
					String sFileExtention = GSUtilities.sGetFileExtension(mFile.getName().toLowerCase(Locale.US));
					if(G9Constant.arlNonMediaType.contains(sFileExtention)){
						// Overwrites the caller's item path with the extension, which is what the
						// exported-file update matches on.
						oFileInfo.setFilePath(sFileExtention);
						oDataStorage.nUpdateDeletedItemForExportedFiles(sDeviceID, oFileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES);
					}else
					{
						// Other files are flagged directly and kept for the cache cleanup below.
						oDataStorage.nUpdateDeletedItem(sDeviceID, oFileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES,false);
						alSingleFiles.add(oFileInfo);	
					}
				}
			}
		}
		
		if (alSingleFiles.size() > 0) {
			for (FileInfo deletedFile : alSingleFiles) {
				// Looks up the uploaded row for each flagged file; no cache is deleted when none
				// is found.
				G9File oFile = oDataStorage.getUploadedFileInfo(deletedFile);
				if (oFile != null)
					mFileCacheUtility.deleteFileCashe(oFile);
			}
		}

		// The full table is read only when a package, folder or exported type needs matching.
		if(!alPackages.isEmpty()||!alExportedFolder.isEmpty()||!alFolder.isEmpty()){
				HashMap<String, G9File> mapUploadedFile ;
			
			try {
				mapUploadedFile = oDataStorage.vReadDataBase();
			} catch (Exception e) {
				// A read failure falls back to an empty map, which skips the scan.
				mapUploadedFile = new HashMap<String, G9File>();
			}
			
				Collection<G9File>	alUploadedFile = mapUploadedFile.values();	
			
				for (G9File	oFile : alUploadedFile)
				{
					boolean exist=false;
					String sFilePath = oFile.getFileNameBase64();
									
					// The first character of the decoded path is dropped before comparing, and the
					// match on whole path segments ignores case.
					sFilePath  = GSUtilities.sDecodeBase64(sFilePath).substring(1);
					
					// Example: folder /sdcard/DCIM becomes the prefix /sdcard/dcim/. It matches
					// /sdcard/DCIM/a.jpg and /sdcard/dcim itself, but not /sdcard/DCIMX/b.jpg.
					for (String path : alFolder) {
						String sFolder = path.toLowerCase();
						if (!sFolder.endsWith("/")) sFolder += "/";
						if(sFilePath.toLowerCase().equals(path.toLowerCase()) || sFilePath.toLowerCase().startsWith(sFolder))
						{
							exist=true;
							break;
						}
					}
					
					// Rows outside every folder are matched first by extension against the
					// exported types, and only otherwise by package name.
					if(!exist)
					{
						String name =oFile.getName();	
						String sFileExtention = GSUtilities.sGetFileExtension(name.toLowerCase(Locale.US));
						if(alExportedFolder.contains(sFileExtention))
						{
							// A fresh FileInfo carries just the extension and the row's date for
							// the exported-file update; exist stays false, so no cache is deleted
							// on this path.
							FileInfo oFileInfo = new FileInfo();
							oFileInfo.setFilePath(sFileExtention);
							oFileInfo.setLastDateModified(Long.valueOf(oFile.getLastDateModified()));
							oDataStorage.nUpdateDeletedItemForExportedFiles(sDeviceID, oFileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES);
						}else
						{
							String PN = oFile.getPackageName();
							if (PN != null && alPackages.contains(PN)) {
								exist = true;
							}
						}
					}
					// A folder or package match flags the row by its decoded path, date and size,
					// then drops its cache.
					if(exist){
						FileInfo oFileInfo = new FileInfo();
						oFileInfo.setFilePath(sFilePath);
						oFileInfo.setLastDateModified(Long.valueOf(oFile.getLastDateModified()));
						oFileInfo.setFileSize(oFile.getFileLength());
						oDataStorage.nUpdateDeletedItem(sDeviceID, oFileInfo, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, false);
						mFileCacheUtility.deleteFileCashe(oFile);
					}
				}
				
			
			}

}

	/**
	 * Sets the contact, sms and call-log flags by comparing the item path with three fixed
	 * strings, at most one of which can match, and passes them to vDeleteBackItem. A path that
	 * matches none passes three false flags.
	 */
	private void deleteFromDataExported(FileInfo fileInfo) {
		boolean contact=false;
		boolean sms=false;
		boolean calllog=false;
		
		contact=fileInfo.getFilePath().equals("1/10");
		sms		=fileInfo.getFilePath().equals("1/30");
		calllog	=fileInfo.getFilePath().equals("1/20");
	
		oDataStorage.vDeleteBackItem(contact, sms, calllog);
		
	}


	
}
