/*
 * Exposes shared preferences and several database-backed listings to other components through
 * content URIs under the authority string resource. onCreate maps each path to an integer code in
 * a UriMatcher and creates the preference and database helpers. Each CRUD method switches on that
 * code. query serves preference reads and listing cursors, update and delete target two tables by
 * name, and insert either adds a row to DeletedItems or writes a typed preference. Query arguments
 * travel in the projection array rather than in selection, so callers must pass positional strings
 * in the order each case parses them.
 */
package com.obrono.gcloudbackup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.obrono.Utility.ContentProviderDBHandler;
import com.obrono.Utility.G9SharedPreferences;

import java.util.ArrayList;

public class GCloudContentProvider extends ContentProvider {
//Main Items
private UriMatcher sURIMatcher;
/**
 * Static, so every provider instance in the process shares the context captured in onCreate.
 */
private static Context mContext;

G9SharedPreferences oSharedPref;
ContentProviderDBHandler oDbHandler;
// =================UriMatcherCodes==============================
//--------Uploaded Store-------------------------
private static final int FILE_UPLOADEDSTORE=1;
private static final int FILE_UPLOADEDFILES=2;
private static final int FILE_DELETEDITEMS=3;

/**
 * These codes only need to be distinct from one another inside sURIMatcher; the numbers themselves
 * carry no meaning.
 */
private static final int GALLERY_LISTING=20;
private static final int GALLERY_DATES=21;
private static final int GALLERY_FOLDERS=22;

private static final int COPY_DEVICESLIST=23;

private static final int LOCATION_LISTING=24;
private static final int SHARE_PREF=10;

@Override
public String getType(Uri uri) {
	return null;
}

@Override
public boolean onCreate() {
	mContext = getContext();
	// The matcher is built only here, so query, update, delete and insert rely on onCreate having
	// run first.
	sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "SharePref", SHARE_PREF);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "Gallery_Listing", GALLERY_LISTING);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "Gallery_GetDates", GALLERY_DATES);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "uploadstore", FILE_UPLOADEDSTORE);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "uploadedfile", FILE_UPLOADEDFILES);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "DeletedItems", FILE_DELETEDITEMS);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "Gallery_GetFolders", GALLERY_FOLDERS);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "CopyDevicesList", COPY_DEVICESLIST);
	sURIMatcher.addURI(mContext.getString(R.string.AUTHORITY), "Location_Listing", LOCATION_LISTING);
	
	
	
	oSharedPref=G9SharedPreferences.getInstance(mContext);
	oDbHandler=new ContentProviderDBHandler(mContext);
	return true;
}

@Override
public Cursor query(Uri uri, String[] projection, String selection,
		String[] selectionArgs, String sortOrder) {
		try
		{

			// The helpers are recreated lazily in case a query arrives with them unset;
			// sURIMatcher gets no such fallback.
			if(mContext==null)mContext=getContext();

			if(oSharedPref==null)oSharedPref=G9SharedPreferences.getInstance(mContext);
			if(oDbHandler==null)oDbHandler=new ContentProviderDBHandler(mContext);

		Log.d("ContentProvider", uri.toString());
		Log.d("ContentProvider", " Matcher value : " + sURIMatcher.match(uri));

		
		switch (sURIMatcher.match(uri)) {
		
		//======SHARE_PREF==============key in projection[0], type in projection[1]=======================
		case SHARE_PREF:
			// One row is returned, and both columns carry the same value. The type name in
			// projection[1] picks the getter and its default: "" for String, 0 for Long and Int,
			// false for Boolean.
			MatrixCursor mCursor=new MatrixCursor(new String[] { "Key", "Value" });
			switch(projection[1])
			{
			case "String":
		        String sResult=oSharedPref.getPreferences(projection[0], "");
		        mCursor.addRow(new String[] { sResult, sResult });
				break;
			case "Long":
		        long lresult=oSharedPref.getPreferences(projection[0], 0L);
				mCursor.addRow(new Long[] { lresult, lresult });
				break;
			case "Int":
				int result=oSharedPref.getPreferences(projection[0], 0);
		        mCursor.addRow(new Integer[] { result, result });
				break;
			// Booleans are returned as the strings "true" or "false" rather than as numbers.
			case "Boolean":
					boolean bresult=oSharedPref.getPreferences(projection[0],false);
					if(bresult){
			        mCursor.addRow(new String[] { "true", "true" });
					}else{
			        mCursor.addRow(new String[] { "false", "false" });
					}
				break;
			}
			 // With an unknown type name no row is added, so the cursor is empty and this move
			 // fails.
			 mCursor.moveToNext();
			return mCursor;
		case FILE_UPLOADEDFILES:
			// Each database case opens the handler's connection before asking it for a cursor.
			oDbHandler.mDBHandler.openDBConnection();
			return oDbHandler.Provider_GetDeletedFilesList();
		//========GALLERY_LISTING==================================================
		case GALLERY_LISTING:
			oDbHandler.mDBHandler.openDBConnection();
			
			// projection[0] is parsed as Long and projection[1] as Integer. A non-numeric string
			// throws NumberFormatException, which the catches below do not intercept. Flags use
			// parseBoolean, so anything but "true" in any case reads as false.
			return oDbHandler.Provider_getGalleryFiles
					(Long.valueOf(projection[0]), Integer.valueOf(projection[1]),projection[2], Boolean.parseBoolean(projection[3]), Boolean.parseBoolean(projection[4]));
		
		//========GALLERY_DATES==================================================
			case GALLERY_DATES:
				oDbHandler.mDBHandler.openDBConnection();
				return oDbHandler.Provider_getGalleryDate(projection[0], Integer.valueOf(projection[1]),projection[2], Boolean.parseBoolean(projection[3]), Boolean.parseBoolean(projection[4]));
		//=======GALLERYFOLDER LISTING===========================================
			case GALLERY_FOLDERS:
				oDbHandler.mDBHandler.openDBConnection();
				return oDbHandler.Provider_getGalleryFolders();
			//=======Copy Devices List===========================================	
				case COPY_DEVICESLIST:
					oDbHandler.mDBHandler.openDBConnection();
					return oDbHandler.Provider_CopyDevicesList(projection[0], projection[1]);
		  //=======LOCATION_LISTING===========================================
					case LOCATION_LISTING:
						oDbHandler.mDBHandler.openDBConnection();
						return oDbHandler.Provider_getLocationsList(Long.valueOf(projection[0]), Integer.valueOf(projection[1]),projection[2], Boolean.parseBoolean(projection[3]));
						
				//====Default==============================================
			default:
				return null;
		}
		} catch (NullPointerException e) {
			// The rethrown exception is of the same type, with the original frames copied into its
			// message text.
			throw new NullPointerException(getStacktrace(e));
		} catch (IllegalStateException e) {
			throw new IllegalStateException(getStacktrace(e));
		} catch (ClassCastException e) {
			throw new ClassCastException(getStacktrace(e));
		}
	}
	  /**
	   * Joins each stack frame's text with a trailing newline. An empty frame array yields "".
	   */
	  private String getStacktrace(Exception e) {
	        String stacktrace = "";
	        StackTraceElement[] elements = e.getStackTrace();
	        for (StackTraceElement s : elements) {
	            stacktrace = stacktrace + s.toString() + "\n";
	        }
	        return stacktrace;
	    }
@Override
public int update(Uri uri, ContentValues values, String selection,
		String[] selectionArgs) {
	Log.d("ContentProvider", uri.toString());
	Log.d("ContentProvider", " Matcher value : " + sURIMatcher.match(uri));
	
	String tableName;
		// Only the two upload tables can be updated. Every other URI returns 0 rows changed.
		switch (sURIMatcher.match(uri)) {
		case FILE_UPLOADEDSTORE:
			 tableName = "uploadstore";
			return oDbHandler.Provider_UpdateFile
					(tableName, values, selection, selectionArgs);
		case FILE_UPLOADEDFILES:
			 tableName="uploadedfile";
			return oDbHandler.Provider_UpdateFile
		(tableName, values, selection, selectionArgs);
		
		//====Default==============================================
		default:
			return 0;
		}
	}

@Override
public int delete(Uri uri, String selection, String[] selectionArgs) {
	Log.d("ContentProvider", uri.toString());
	Log.d("ContentProvider", " Matcher value : " + sURIMatcher.match(uri));
	
	
	String tableName;
	// The same two upload tables are the only deletable targets; any other URI returns 0.
	switch (sURIMatcher.match(uri)) {
	case FILE_UPLOADEDSTORE:
		 tableName="uploadstore";
		return oDbHandler.Provider_DeleteFile(tableName, selection, selectionArgs);
	case FILE_UPLOADEDFILES:
		 tableName="uploadedfile";
		return oDbHandler.Provider_DeleteFile(tableName, selection, selectionArgs);
	
	//====Default==============================================
	default:
		return 0;
	}
	
}

@Override
public Uri insert(Uri uri, ContentValues values) {
	String tableName; long insertResult;
	switch (sURIMatcher.match(uri)) {
	case FILE_DELETEDITEMS:
		 tableName="DeletedItems";
		 insertResult=oDbHandler.Provider_InsertFile(tableName, values);
		 Uri.Builder builderDeleteItems = new Uri.Builder();
		 builderDeleteItems.scheme("content");
		 builderDeleteItems.authority(mContext.getString(R.string.AUTHORITY));
		 builderDeleteItems.path("Gallery_GetDates_"+insertResult);
			return builderDeleteItems.build();
//---------SharedPrefference--------type can ==[---String,Int,Long,Boolean----]
	case SHARE_PREF:
		// The key is taken from the first entry of the value set, so callers pass exactly one key
		// per insert.
		ArrayList<String> lst =new ArrayList<String>(values.keySet());
		String key = lst.get(0);
		// The type comes from the SharedPrefType query parameter. If it is absent, the string
		// switch throws NullPointerException. An unrecognised type leaves the code at -1, and
		// nothing is written.
		String type = uri.getQueryParameter("SharedPrefType");
		int typeofPref=-1;
		switch (type) {
		case "String":
			typeofPref = 3;
			break;
		case "Long":
			typeofPref = 2;
			break;
		case "Int":
			typeofPref = 0;
			break;
		case "Boolean":
			typeofPref = 1;
			break;
		}
	
		// The codes from the switch above select the typed getter on ContentValues, so the stored
		// value keeps the requested type.
		switch (typeofPref) {
		
		case 3:
			oSharedPref.setPreferences(key, values.getAsString(key));
			break;
		case 2:
			oSharedPref.setPreferences(key, values.getAsLong(key));
			break;
		case 1:
			oSharedPref.setPreferences(key, values.getAsBoolean(key));
			break;
		case 0:
			oSharedPref.setPreferences(key, values.getAsInteger(key));
			break;
		}
		// Preference writes return null rather than a URI, as do URIs that match no insert case.
		return null;
		
	}
	return null;
}


}
