package com.obrono.Managers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserUtil;

/** An account of the older versions on the server replacement (LaunchedApp.start() first), made as their sign-up makes it. */
public final class LegacyAccount {
    private LegacyAccount() {
    }

    /**
     * Signs up as SignUpApi does (UserManager.vAddUser, then the e-mail and password kept): this phone
     * is signed in. Returns the id of the phone's device on the server.
     */
    public static String signUp(Context context, String email, String password) throws Exception {
        freshProcess(context);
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
        return DeviceInfoUtil.getMainDeviceId(context);
    }

    /**
     * The older code as a new process starts it (a test's app is a new process, but statics outlive
     * it): its preferences, device, database, storage paths, the account it signs its requests with
     * (UserUtil) and the image loader built for that account (ImageLoaderUtil).
     */
    static void freshProcess(Context context) throws Exception {
        G9SharedPreferences.getNewInstance(context);
        DeviceInfoUtil.resetALL();
        DataBaseHandler.forceCloseDBConnections();
        StorageUtil.restAll();
        CacheUtil.restAll();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        for (Class<?> holder : new Class<?>[]{UserUtil.class, G9Utility.class, ImageLoaderUtil.class}) {
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** An account on the server only, backing up another device: this phone stays signed out. Returns that device's id. */
    public static String create(Context context, String email, String password) throws Exception {
        String device = signUp(context, email, password);
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        G9SharedPreferences.getNewInstance(context);
        DeviceInfoUtil.resetALL();
        return device;
    }
}
