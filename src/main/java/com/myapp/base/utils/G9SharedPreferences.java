/*
 * Provides an encrypted key-value store over the app's default SharedPreferences, held as one
 * process-wide instance built from the application context. Every write stores under the
 * Wrapper-encrypted key name: string and JSON object values are encrypted too, while long, int and
 * boolean values are stored raw. Each typed getter first looks under the plain name; a non-default
 * value found there is rewritten under the encrypted name and the plain entry deleted, so older
 * data moves on first read. All writes share one Editor and are applied asynchronously by default.
 */
package com.myapp.base.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class G9SharedPreferences {

	/**
	 * One lock per value type: calls for the same type serialize, while different types, and
	 * removePref, contains and clear, share no lock.
	 */
	private static final Object oStringLock = new Object();
	private static final Object oObjectLock = new Object();
	private static final Object oLongLock = new Object();
	private static final Object oBooleanLock = new Object();
	private static final Object oIntLock = new Object();
	private static G9SharedPreferences oG9SharedPreferences = null;
	private SharedPreferences oSharedPreferences;
	private SharedPreferences.Editor oEditor;
	private Context mContext;

	/**
	 * Commits an empty edit once; the Editor created here is reused by every later write.
	 */
	private G9SharedPreferences(Context context) {
		mContext = context;
		oSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		oEditor = oSharedPreferences.edit();
		oEditor.commit();
	}

	/**
	 * The first caller's application context is kept, and later context arguments are ignored
	 * until getNewInstance drops the cached object.
	 */
	public synchronized static G9SharedPreferences getInstance(Context context) {
		if (oG9SharedPreferences == null) {
			Context oContext = context.getApplicationContext();
			oG9SharedPreferences = new G9SharedPreferences(oContext);
		}
		return oG9SharedPreferences;
	}

	/**
	 * Callers still holding the old object keep using it and its own Editor.
	 */
	public synchronized static G9SharedPreferences getNewInstance(Context context) {
		oG9SharedPreferences = null;// reset
		return getInstance(context);
	}

	/**
	 * Parameters: str - String to check for emptiness.
	 * 
	 * @param str
	 * @return Boolean.TRUE: when the String parameter is either null or has
	 *         length 0. Boolean.FALSE: when it contains any characters.
	 */

	public static boolean isNullOrEmpty(String str) {
		// Whitespace-only strings also count as empty, since the length is taken after trim.
		return (str == null || str.trim().length() == 0);
	}

	public String getPreferences(String sKey, String sDefaultValue) {
		synchronized (oStringLock) {
			String sValue = oSharedPreferences.getString(sKey, sDefaultValue);
			// Migration path: a non-empty plain value that differs from the default is copied to
			// the encrypted name, its plain entry removed, and that value returned. A plain value
			// equal to the default is left in place and ignored.
			if (!isNullOrEmpty(sValue) && !sValue.equals(sDefaultValue)) {
				// if normal String we will encrypted it and put it into the
				// SharedPreferences
				SetStringPreferencesAsync(sKey, sValue);
				removePref(sKey, false);
			} else {
				// A missing entry falls back to the encrypted default, which decrypts back to the
				// default. Null or empty strings pass through Wrapper unchanged, so a default of
				// "" returns "".
				String sEncryptedValue = oSharedPreferences.getString(encrypt(sKey), encrypt(sDefaultValue));
				try {
					sValue = decrypt(sEncryptedValue);
				} catch (IllegalStateException ex) {
					// Value could not be decrypted, fall back to the default
					sValue = sDefaultValue;
				}
			}
			return sValue;
		}
	}

	public Object getPreferences(String sKey, Object sDefaultObjectValue) {
		synchronized (oObjectLock) {
			Object objValue = null;
			Gson oGson = new Gson();
			// An absent entry yields "", which decrypts to "" and parses to null, so the default
			// comes back. The default's runtime class picks the Gson target type; a null default
			// ends up in the catch and is returned as null.
			String sEncryptedValue = oSharedPreferences.getString(encrypt(sKey), "");
			try {
				objValue = oGson.fromJson(decrypt(sEncryptedValue), sDefaultObjectValue.getClass());
			} catch (Exception ex) {
				objValue = null;
			}
			if (objValue != null) {
				sDefaultObjectValue = objValue;
			}
			return sDefaultObjectValue;
		}
	}

	public long getPreferences(String sKey, long nDefaultValue) {
		synchronized (oLongLock) {
			long nValue = oSharedPreferences.getLong(sKey, nDefaultValue);
			// A plain value equal to the default cannot be told from a missing one, so only
			// non-default plain values are migrated; the encrypted name holds the raw long.
			if (nValue != nDefaultValue) {
				// if normal long we will encrypted it and put it into the
				// SharedPreferences
				SetLongPreferencesAsync(sKey, nValue);
				removePref(sKey, false);
			} else {
				nValue = oSharedPreferences.getLong(encrypt(sKey), nDefaultValue);
			}
			return nValue;
		}
	}

	public boolean getPreferences(String sKey, boolean sDefaultValue) {
		synchronized (oBooleanLock) {
			Boolean sValue = oSharedPreferences.getBoolean(sKey, sDefaultValue);
			// Same migration rule as the long getter; the comparison unboxes sValue.
			if (sValue != sDefaultValue) {
				// if normal boolean we will encrypted it and put it into the
				// SharedPreferences
				SetBooleanPreferencesAsync(sKey, sValue);
				removePref(sKey, false);
			} else {
				sValue = oSharedPreferences.getBoolean(encrypt(sKey), sDefaultValue);
			}
			return sValue;
		}
	}

	public int getPreferences(String sKey, int nDefaultValue) {
		synchronized (oIntLock) {
			int nValue = oSharedPreferences.getInt(sKey, nDefaultValue);
			// With a default of 0, a plain 5 is moved and returned, while a plain 0 stays under
			// the plain name.
			if (nValue != nDefaultValue) {
				// if normal int we will encrypted it and put it into the
				// SharedPreferences
				SetIntPreferencesAsync(sKey, nValue);
				removePref(sKey, false);
			} else {
				nValue = oSharedPreferences.getInt(encrypt(sKey), nDefaultValue);
			}
			return nValue;
		}
	}

	/**
	 * Takes no lock of its own; the string getter it calls does the locking and decryption.
	 */
	public ArrayList<String> getPreferences(String sKey, ArrayList<String> sDefaultArrStringValue) {
		String strDefault = "";

		ArrayList<String> arrValue = sDefaultArrStringValue;
		String sEncryptedValue = getPreferences(sKey, strDefault);

		// "[a, b]" becomes "a, b" and then [a, b]; "[]" or a missing value (length at most 2)
		// returns the caller's default, and an element that itself contains ", " comes back as
		// two.
		if (sEncryptedValue.length() > 2) {
			String sGetValue = sEncryptedValue.toString().substring(1, sEncryptedValue.length() - 1);

			arrValue = new ArrayList<String>(Arrays.asList(sGetValue.split(", ")));
		}
		return arrValue;

	}


	public void setPreferences(String sKey, String sValue) {
		synchronized (oStringLock) {
			SetStringPreferencesAsync(sKey, sValue);
		}
	}

	/**
	 * Runs on the calling thread; only the final write to disk may be deferred.
	 */
	private void SetStringPreferencesAsync(String sKey, String sValue) {
		// encrypted all string and put it into the SharedPreferences
		oEditor.putString(encrypt(sKey), encrypt(sValue));
		commit();
	}

	public void setPreferences(String sKey, Object objValue) {
		synchronized (oObjectLock) {
			SetObjectPreferencesAsync(sKey, objValue);
		}
	}

	private void SetObjectPreferencesAsync(String sKey, Object objValue) {
		Gson oGson = new Gson();
		// The object is stored as JSON, so reading it back needs a default of the same class.
		String sInitialValue = oGson.toJson(objValue);
		oEditor.putString(encrypt(sKey), encrypt(sInitialValue));
		commit();
	}

	public void setPreferences(String sKey, long nValue) {
		synchronized (oLongLock) {
			SetLongPreferencesAsync(sKey, nValue);
		}
	}

	private void SetLongPreferencesAsync(String sKey, long nValue) {
		oEditor.putLong(encrypt(sKey), nValue);
		commit();
	}

	public void setPreferences(String sKey, boolean blnValue) {
		synchronized (oBooleanLock) {
			SetBooleanPreferencesAsync(sKey, blnValue);
		}
	}

	private void SetBooleanPreferencesAsync(String sKey, boolean blnValue) {
		oEditor.putBoolean(encrypt(sKey), blnValue);
		commit();
	}

	public void setPreferences(String sKey, int nValue) {
		synchronized (oIntLock) {
			SetIntPreferencesAsync(sKey, nValue);
		}
	}

	private void SetIntPreferencesAsync(String sKey, int nValue) {
		oEditor.putInt(encrypt(sKey), nValue);
		commit();
	}

	public void setPreferences(String sKey, ArrayList<String> arrObjectValue) {
		if (arrObjectValue == null) {
			arrObjectValue = new ArrayList<String>();
		}
		// Stored as the list's toString text, so a null list is saved as "[]".
		setPreferences(sKey, arrObjectValue.toString());

	}

	public void removePref(String strKey) {
		removePref(strKey, true);
	}

	/**
	 * With false only the plain entry is removed, as the migration paths need; with true the
	 * encrypted entry goes as well.
	 */
	public void removePref(String sKey, boolean blnRemoveEncryptedKey) {
		oEditor.remove(sKey);
		if (blnRemoveEncryptedKey) {
			oEditor.remove(encrypt(sKey));
		}
		commit();
	}

	public boolean contains(String sKey) {
		// Checks the encrypted name first, then the plain one, so entries not yet migrated still
		// count.
		boolean blnContainsKey = oSharedPreferences.contains(encrypt(sKey));
		if (!blnContainsKey) {
			blnContainsKey = oSharedPreferences.contains(sKey);
		}
		return blnContainsKey;
	}

	public void clearAllSharedPreference() {
		oEditor.clear();
		commit();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)//9 overcome error lint
	private void commit() { commit(false); }
	/**
	 * true forces a synchronous commit on the calling thread; otherwise apply updates memory at
	 * once and writes to disk later.
	 */
	public void commit(boolean blnCommitOnCurrentThread){
		if (blnCommitOnCurrentThread || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			oEditor.commit();
		}else {// method required min sdk 9 (2.3) and more
			oEditor.apply();
		}
	}

	// tries up to three times, recreating the wrapper after each failure
	private String encrypt(String strValue) {
		// Reads find an encrypted entry only when this returns the same hex for a key as it did
		// when the value was written.
		String strEncryptedValue = "";
		int cnt = 3;
		while (true) {
			try {
				strEncryptedValue = Wrapper.getInstance(mContext).yy(strValue);
				break;
			} catch (IllegalStateException ex) {
				// cnt counts attempts 3, 2, 1; the third failure reaches the caller.
				if (cnt <= 1) {
					throw ex;
				} else {
					cnt--;
					Wrapper.resetInstance(mContext);
				}
			}
		}
		return strEncryptedValue;
	}

	/**
	 * After three failed attempts the IllegalStateException propagates; the string getter turns it
	 * into its default, and the object getter catches it and returns its default.
	 */
	private String decrypt(String strValue) {
		String strEncryptedValue = "";
		int cnt = 3;
		while (true) {
			try {
				strEncryptedValue=Wrapper.getInstance(mContext).xx(strValue);
				break;
			} catch (IllegalStateException ex) {
				if (cnt <= 1) {
					throw ex;
				} else {
					cnt--;
					Wrapper.resetInstance(mContext);
				}
			}
		}
		return strEncryptedValue;
	}

}
