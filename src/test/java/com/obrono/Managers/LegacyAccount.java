package com.obrono.Managers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9SharedPreferences;

/** An account of the older versions on the server replacement (LaunchedApp.start() first), made as their sign-up makes it. */
public final class LegacyAccount {
    private LegacyAccount() {
    }

    /** Signs up as SignUpApi does (UserManager.vAddUser, then the e-mail and password kept): this phone is signed in. */
    public static void signUp(Context context, String email, String password) throws Exception {
        // a fresh app each test: the older code keeps its preferences and device in statics
        G9SharedPreferences.getNewInstance(context);
        DeviceInfoUtil.resetALL();
        UserManager manager = new UserManager(context);
        manager.LoginUserMethod = "0";
        manager.sFullName = "Ann Example";
        manager.sEmailAddress = email;
        manager.sPassword = password;
        manager.sModelNumber = Build.MODEL;
        manager.sManufacturer = Build.BRAND;
        manager.sAndroidVersion = Build.VERSION.RELEASE;
        manager.vAddUser();
        assertEquals(0, manager.nErrorCode);
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        preferences.setPreferences("userName", email);
        preferences.setPreferences("password", password);
        preferences.setPreferences("name", manager.sFullName);
        preferences.setPreferences("DataBaseRestored", false);
        preferences.setPreferences("MultipleDeviceMigration", true);
    }

    /** An account on the server only: this phone stays signed out. */
    public static void create(Context context, String email, String password) throws Exception {
        signUp(context, email, password);
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        G9SharedPreferences.getNewInstance(context);
        DeviceInfoUtil.resetALL();
    }
}
