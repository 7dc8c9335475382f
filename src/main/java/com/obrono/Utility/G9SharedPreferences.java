/*
 * Wraps the default SharedPreferences and stores every entry under a key passed through Wrapper's
 * yy. String and object values are passed through it too, and they are read back through xx. The
 * string, long, boolean and int readers first look at the plain key. If that key holds a
 * non-default value, they copy it under the encoded key and remove the plain entry. Each value
 * type has its own lock, but all writes go through one shared editor. That editor is applied
 * asynchronously unless commit(true) is called. String lists are stored as their toString text and
 * split back on ", ".
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.myapp.base.utils.Wrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class G9SharedPreferences {
	/**
	 * One lock per value type, so calls for different types do not block each other even though
	 * they share oEditor.
	 */
	private static final Object oStringLock = new Object();
	private static final Object oObjectLock = new Object();
    private static final Object oLongLock = new Object();
    private static final Object oBooleanLock = new Object();
    private static final Object oIntLock = new Object();
    private static G9SharedPreferences oG9SharedPreferences = null;
    private SharedPreferences oSharedPreferences;
    /**
     * Kept for the instance's lifetime; every put and remove goes into it and is flushed by
     * commit().
     */
    private SharedPreferences.Editor oEditor;
	private Context mContext;

    public G9SharedPreferences(Context context) {
    	mContext = context;
        oSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        oEditor = oSharedPreferences.edit();
        oEditor.commit();
    }

    public synchronized static G9SharedPreferences getInstance(Context context) {
        if (oG9SharedPreferences == null) {
            // The application context is stored so the singleton does not hold the caller's
            // activity.
            oG9SharedPreferences = new G9SharedPreferences(context.getApplicationContext());
        }
        return oG9SharedPreferences;
    }
    
	public synchronized static G9SharedPreferences getNewInstance(Context context) {
        // Dropping the cached instance makes the next getInstance build a fresh preferences/editor
        // pair.
        oG9SharedPreferences = null;
        return getInstance(context);
    }

    public String getPreferences(String Key, String sDefaultValue) {
        synchronized (oStringLock) {
        	String RRes = oSharedPreferences.getString(Key, sDefaultValue);
            // A non-default value under the plain key is rewritten under the encoded key with an
            // encoded value. removePref(Key, false) then deletes only the plain entry, so later
            // reads take the branch below.
            if(!GSUtilities.isNullOrEmpty(RRes) && !RRes.equals(sDefaultValue)){
            	SetStringPreferencesAsync(Key, RRes);
            	removePref(Key, false);
            }else{
            	// The default goes through encrypt as well, so a missing key gives decrypt the
            	// same kind of input as a stored value. If decrypt still throws
            	// IllegalStateException after its retries, sDefaultValue is returned.
            	RRes = oSharedPreferences.getString(encrypt(Key), encrypt(sDefaultValue));
            	try {
            		RRes = decrypt(RRes);
            	} catch (IllegalStateException e) {
            		RRes = sDefaultValue;
            	}
            }
            return RRes;
        }
    }
    
	public Object getPreferences(String Key, Object sDefaultValue){
        synchronized (oObjectLock) {
	        Object obj = null;
	        Gson gson = new Gson();
	        // A missing key yields "", which is decoded like any stored string. Any exception from
	        // decoding or Gson, or a null result, falls back to sDefaultValue. The default's
	        // runtime class is the Gson target type, so a null default fails inside the try and
	        // null is returned.
	        String RRes = oSharedPreferences.getString(encrypt(Key), "");
            try {
            	RRes = decrypt(RRes);
                obj = gson.fromJson(RRes, sDefaultValue.getClass());
            } catch (Exception e) {
            }
	        if(obj == null){
	        	return sDefaultValue;
	        }else{
	        	return obj;
	        }
        }
    }
    
    public long getPreferences(String Key, long sDefaultValue) {
        synchronized (oLongLock) {
        	long RRes = oSharedPreferences.getLong(Key, sDefaultValue);
            // A stored value equal to the default cannot be told apart from a missing one, so such
            // a plain entry is left alone and the encoded key is read. Example: the default is 0
            // and the plain key holds 5; 5 is written under the encoded key, the plain entry is
            // removed, and 5 is returned.
            if(RRes != sDefaultValue){
            	SetLongPreferencesAsync(Key, RRes);
            	removePref(Key, false);
            }else{
            	RRes = oSharedPreferences.getLong(encrypt(Key), sDefaultValue);
            }
            return RRes;
        }
    }

    public boolean getPreferences(String Key, boolean sDefaultValue) {
        synchronized (oBooleanLock) {
        	// Comparing the boxed Boolean with the primitive unboxes it, so != compares values,
        	// not references.
        	Boolean RRes = oSharedPreferences.getBoolean(Key, sDefaultValue);
            if(RRes != sDefaultValue){
            	SetBooleanPreferencesAsync(Key, RRes);
            	removePref(Key, false);
            }else{
            	RRes = oSharedPreferences.getBoolean(encrypt(Key), sDefaultValue);
            }
            return RRes;
        }
    }
    
    public int getPreferences(String Key, int sDefaultValue) {
        synchronized (oIntLock) {
        	int RRes = oSharedPreferences.getInt(Key, sDefaultValue);
            if(RRes != sDefaultValue){
            	SetIntPreferencesAsync(Key, RRes);
            	removePref(Key, false);
            }else{
            	RRes = oSharedPreferences.getInt(encrypt(Key), sDefaultValue);
            }
            return RRes;
        }
    }
    
    public ArrayList<String> getPreferences(String Key, ArrayList<String> value) {
        String arrayStr = getPreferences(Key, "");
        // Lists are saved as ArrayList.toString text, e.g. "[a, b]". Stripping the brackets gives
        // "a, b", and splitting on ", " gives [a, b]. With 2 characters or fewer ("[]" or "") the
        // caller's list is returned unchanged, and an element that itself contains ", " comes back
        // split.
        if (arrayStr.length() > 2) {
            arrayStr = arrayStr.substring(1, arrayStr.length() - 1);
            List<String> tmpList = Arrays.asList(arrayStr.split(", "));
            value = new ArrayList<String>(tmpList);
        }
        return value;
    }
    
    public void setPreferences(String Key, String sValue) {
        synchronized (oStringLock) {
        	SetStringPreferencesAsync(Key, sValue);
        }
    }

    /**
     * Runs inside the caller's lock; both the key and the value are encoded.
     */
    private void SetStringPreferencesAsync(String Key, String sValue){
    	oEditor.putString(encrypt(Key), encrypt(sValue));
        commit();
    }
    
    public void setPreferences(String Key, Object sValue) {
        synchronized (oObjectLock) {
        	SetObjectPreferencesAsync(Key, sValue);
        }
    }
    
    private void SetObjectPreferencesAsync(String Key, Object sValue){
    	Gson gson = new Gson();
        String json = gson.toJson(sValue);
        oEditor.putString(encrypt(Key), encrypt(json));
        commit();
    }

    public void setPreferences(String Key, long sValue) {
        synchronized (oLongLock) {
        	SetLongPreferencesAsync(Key, sValue);
        }
    }

    private void SetLongPreferencesAsync(String Key, long sValue){
    	// Only the key is encoded for long, boolean and int; their values are stored as they are.
    	oEditor.putLong(encrypt(Key), sValue);
        commit();
    }

    public void setPreferences(String Key, boolean sValue) {
        synchronized (oBooleanLock) {
        	SetBooleanPreferencesAsync(Key, sValue);
        }
    }

    private void SetBooleanPreferencesAsync(String Key, boolean sValue){
    	oEditor.putBoolean(encrypt(Key), sValue);
        commit();
    }
    
    public void setPreferences(String Key, int sValue) {
        synchronized (oIntLock) {
            SetIntPreferencesAsync(Key, sValue);
        }
	}
    
    private void SetIntPreferencesAsync(String Key, int sValue){
    	oEditor.putInt(encrypt(Key), sValue);
        commit();
    }
    
    public void setPreferences(String Key, ArrayList<String> value) {
    	// A null list is stored as "[]", which reads back as the caller's default.
    	if(value == null)
    		value = new ArrayList<String>();
        setPreferences(Key, value.toString());
    }

    // the older screens' names for the accessors above
    public String GetStringPreferences(String Key, String sDefaultValue) { return getPreferences(Key, sDefaultValue); }
    public boolean GetBooleanPreferences(String Key, boolean sDefaultValue) { return getPreferences(Key, sDefaultValue); }
    public int GetIntPreferences(String Key, int sDefaultValue) { return getPreferences(Key, sDefaultValue); }
    public long GetLongPreferences(String Key, long sDefaultValue) { return getPreferences(Key, sDefaultValue); }
    public Object GetObjectPreferences(String Key, Object sDefaultValue) { return getPreferences(Key, sDefaultValue); }
    public void SetStringPreferences(String Key, String sValue) { setPreferences(Key, sValue); }
    public void SetBooleanPreferences(String Key, boolean sValue) { setPreferences(Key, sValue); }
    public void SetIntPreferences(String Key, int sValue) { setPreferences(Key, sValue); }
    public void SetLongPreferences(String Key, long sValue) { setPreferences(Key, sValue); }
    public void SetObjectPreferences(String Key, Object sValue) { setPreferences(Key, sValue); }
    public ArrayList<String> GetStringArrayPreferences(String Key, ArrayList<String> value) { return getPreferences(Key, value); }
    public void SetStringArrayPreferences(String Key, ArrayList<String> value) { setPreferences(Key, value); }

    public void removePref(String sKey) {
    	removePref(sKey, true);
    }

    public void removePref(String sKey, boolean encryptKey) {
    	// With encryptKey false only the plain key is removed, as the migrating readers need; with
    	// true both forms go.
    	oEditor.remove(sKey);
    	if(encryptKey)
    		oEditor.remove(encrypt(sKey));
        commit();
    }
    
    public boolean contains(String sKey){
    	// The encoded key is checked first, then the plain key, for entries not yet migrated.
    	boolean RRes = oSharedPreferences.contains(encrypt(sKey));
    	if(!RRes){
    		RRes = oSharedPreferences.contains(sKey);
    	}
    	return RRes;
    }
    
    public void clearAllSharedPreference(){
    	// Removes every entry in the default preferences file, not only those written through this
    	// class.
    	oEditor.clear();
        commit();
    }
    
    private void commit(){
        commit(false);
    }

    public void commit(boolean wait){
        // commit writes synchronously; apply queues the write and exists only from GINGERBREAD on,
        // so older SDKs always commit.
        if (wait || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            oEditor.commit();
        } else {
            oEditor.apply();
        }
    }
    
    private String encrypt(String s){
		int i = 3; //up to 3 tries, resetting the Wrapper instance after each failure
		while(true){
			try {
				// Attempts: i=3 fails, reset, i=2; fails, reset, i=1; the third failure rethrows.
				// Only the string reader catches it.
				return Wrapper.getInstance(mContext).yy(s);
			} catch (IllegalStateException e) {
				if(i <= 1)
					throw e;
				else{
					i--;
					Wrapper.resetInstance(mContext);
				}
			}
		}
    }
    
    private String decrypt(String s){
		int i = 3; //up to 3 tries, resetting the Wrapper instance after each failure
		while(true){
			try {
				return Wrapper.getInstance(mContext).xx(s);
			} catch (IllegalStateException e) {
				if(i <= 1)
					throw e;
				else{
					i--;
					Wrapper.resetInstance(mContext);
				}
			}
		}
    }
}
