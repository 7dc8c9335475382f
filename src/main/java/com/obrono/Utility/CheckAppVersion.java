/*
 * Compares the version string saved through DataStorage with the installed package's versionName
 * and can save the new one.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckAppVersion {
	private Context mContext;
	private DataStorage oDataStorage;
	
	/**
	 * Each call builds a fresh instance; nothing is cached between calls.
	 */
	public static CheckAppVersion getInstance(Context context){
		return new CheckAppVersion(context);
	}
	
	private CheckAppVersion(Context context){
		this.mContext = context;
	}

	/**
	 * Returns true when the stored and current versions differ. With reset, the current version is
	 * saved, so the next check returns false. sGetAppVersion must run first because it creates
	 * oDataStorage, which the write uses.
	 */
	public Boolean checkIfUpdate(boolean reset){
		String sOldVersion = sGetAppVersion();
		String sCurrentVersion = sGetCurrentAppVersion();
		Boolean b;
		if (sOldVersion.equals(sCurrentVersion)) {
			b = false;
		} else {
			if(reset) {
				oDataStorage.vWriteApplicationVersion(sCurrentVersion);
			}
			b = true;
		}
		return b;
		
	}
	
	private String sGetAppVersion() {
		if(oDataStorage == null){
			oDataStorage = new DataStorage(mContext);
		}
		return(oDataStorage.sReadApplicationVersion());
	}

    private String sGetCurrentAppVersion() {
        // "?" is returned when the package is not found, and it is then compared like any other
        // version.
        String mVersionNumber = "?";
        try {
            String pkg = "com.obrono.gcloudbackup";
            mVersionNumber = mContext.getPackageManager().
                    getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        return(mVersionNumber);
    }
}
