package com.obrono.Entity;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;

/**
 * Watches the phone's system settings: a change marks them changed (G9Constant.Settings_CHANGED), so the next backup takes
 * them again.
 */
public class SettingsResolver extends ContentObserver {

    private final Context mContext;

    public SettingsResolver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        G9SharedPreferences.getInstance(mContext).setPreferences(G9Constant.Settings_CHANGED, true);
    }
}
