/*
 * Provides a string-only preference store over the default SharedPreferences, encrypting names and
 * values through BaseUtils and caching decrypted values in a map keyed by the plain name. Names
 * use the fixed-key mode so one name always maps to one stored key, while each value write gets a
 * fresh passphrase and IV. Long, int, boolean and list values are converted to and from text
 * around the two string methods.
 */
package com.myapp.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MySharedPreferences{

    private static MySharedPreferences instance;
    private SharedPreferences oSharedPreferences;
    private SharedPreferences.Editor oEditor;
    /**
     * Setters skip storage when the cached value is unchanged, and clearPreference empties this
     * map along with the file.
     */
    private static HashMap<String,Object> sharedPrefOnMemory;

    public static synchronized MySharedPreferences getInstance(Context context) {
        if (instance == null) { instance = new MySharedPreferences(context.getApplicationContext()); }
        return instance;
    }

    private static Context mContext;
    private MySharedPreferences(Context context) {
        oSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        oEditor=oSharedPreferences.edit();
        oEditor.commit();
        sharedPrefOnMemory = new HashMap<String,Object>();
        mContext=context;
    }

    public void clearPreference(){
        oEditor.clear().commit();
        sharedPrefOnMemory.clear();
    }

    /**
     * On a miss the default itself is encrypted as the fallback, so an absent key still goes
     * through getData, yields the default and caches it; any failure returns the default uncached.
     */
    public String GetStringPreferences(String Key, String defaultValue){
        if(sharedPrefOnMemory.get(Key)!=null){
            return (String) sharedPrefOnMemory.get(Key);
        }else{
            String sResponse = "";
            try{
                sResponse = oSharedPreferences.getString(BaseUtils.setData(mContext,Key,true),
                        BaseUtils.setData(mContext,String.valueOf(defaultValue),false));
                sResponse = BaseUtils.getData(mContext,sResponse);
                sharedPrefOnMemory.put(Key,sResponse);
            }catch (Exception ex){
                ex.printStackTrace();
                sResponse = defaultValue;
            }
            return sResponse;
        }
    }

    public long GetLongPreferences(String Key, long defaultValue){
        // Stored text that is not a whole number throws NumberFormatException to the caller, while
        // the boolean getter reads anything but "true" (any case) as false.
        return Long.valueOf(GetStringPreferences(Key,String.valueOf(defaultValue)));
    }

    public boolean GetBooleanPreferences(String Key, boolean defaultValue){
        return Boolean.valueOf(GetStringPreferences(Key,String.valueOf(defaultValue)));
    }

    public int GetIntPreferences(String Key, int defaultValue){
        return Integer.valueOf(GetStringPreferences(Key,String.valueOf(defaultValue)));
    }

    public ArrayList<String> GetStringArrayPreferences(String Key, ArrayList<String> defaultValue){
        String sGetValue = GetStringPreferences(Key, String.valueOf(defaultValue));
        // Drops the brackets of the toString form, so "[a, b]" becomes "a, b" and "[]" gives an
        // empty list.
        sGetValue = sGetValue.substring(1, sGetValue.length() - 1);
        if(sGetValue.isEmpty()) {
            return new ArrayList<String>();
        }else{
            return new ArrayList<String>(Arrays.asList(sGetValue.split(", ")));
        }
    }

   public void SetStringPreferences(String Key, String Value){
       // Writes only when the name is uncached or its cached value differs, comparing null-safely;
       // apply makes the disk write asynchronous.
       if((sharedPrefOnMemory.containsKey(Key)==false) || (sharedPrefOnMemory.get(Key)==null ? Value!=null : sharedPrefOnMemory.get(Key).equals(Value)==false)) {
           oEditor.putString(BaseUtils.setData(mContext, Key, true),
                   BaseUtils.setData(mContext, String.valueOf(Value), false)).apply();
           sharedPrefOnMemory.put(Key, Value);
       }
   }
    public void SetLongPreferences(String Key, long Value){
        SetStringPreferences(Key, String.valueOf(Value));
    }

    public void SetBooleanPreferences(String Key, boolean Value){
        SetStringPreferences(Key, String.valueOf(Value));
    }

    public void SetIntPreferences(String Key, int Value){
        SetStringPreferences(Key, String.valueOf(Value));
    }

    public void SetStringArrayPreferences(String key, ArrayList<String> Value){
        SetStringPreferences(key, Value.toString());
    }


}
