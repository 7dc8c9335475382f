package com.obrono.Utility;

import SystemBackup.WifiConfigSerializable;

import android.annotation.SuppressLint;
import android.content.Context;
import com.obrono.Entity.FileInfo;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps single values in app-private files, one Java-serialized object per file name. Each writer
 * and its reader must use the same file name. Readers never throw and return an empty value
 * instead, so callers cannot tell a missing file from a stored empty value.
 */
@SuppressLint("UseSparseArrays")
public class DataStorage {
	private G9Log oG9Log;
	private Context	mContext;
	
	/**
	 * Returns an empty string when the file is missing or unreadable, or holds a non-String
	 * object.
	 */
	@SuppressWarnings("resource")
	public String sReadTempCallLogLastID(){
		final String sFileName = "TempCallLogLastID";
		ObjectInputStream oObIn = null;
		
		try {
			FileInputStream fIn = mContext.openFileInput(sFileName);
			oObIn = new ObjectInputStream(fIn);
			
			// A stored object of another type throws ClassCastException here, and the catch below
			// turns that into the empty-string result.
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
	 * MODE_PRIVATE replaces the file instead of appending, so each call overwrites the earlier
	 * value. Only IOException is caught; other exceptions reach the caller.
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
	 * Returns an empty string on any failure, including before vWriteMessagesDates has stored
	 * anything.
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
	 * Same layout as vWriteMessagesDates but a separate file, so the temporary dates and the saved
	 * dates are kept apart.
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
	 * Starts from "" so a failed read returns an empty selection. Null comes back only if null was
	 * written.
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
	
	
	/**
	 * Stores an empty string instead of deleting the file, so later reads return "" without going
	 * through the exception path.
	 */
	public void vCleanUserDataSelection(){
		vWriteUserDataSelection("");
	}


	/**
	 * Serializes the whole map, so FileInfo and everything it references must be Serializable.
	 * Otherwise writeObject throws NotSerializableException, an IOException that is only printed.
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
	 * The generic cast is unchecked: only the HashMap type is checked here. A map with other key
	 * or value types fails later, where the caller uses it. Any failure gives a new empty map.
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
	 * Writes an empty map instead of deleting the file, so hmReadvRestoreStore returns an empty
	 * map.
	 */
	public void vCleanRestoreStore (){
		vWriteRestoreStore(new HashMap<String, FileInfo>());
	}
	
	
	/**
	 * Unlike most writers here, this one catches every Exception, so no failure reaches the
	 * caller.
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
	 * The unchecked cast checks only for ArrayList; element types are checked only when the caller
	 * uses the elements.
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
	 * The list is serialized as is, so WifiConfigSerializable must stay serializable and
	 * compatible with what sReadWifiSettings reads back.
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
	 * Replaces any previously stored checksum with this one.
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
}
