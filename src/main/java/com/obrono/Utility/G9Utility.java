/*
 * Gathers the app's helper routines around one Context: device identity and screen tests,
 * SVG-to-bitmap rendering, a process-wide image loader, plan and store-purchase checks, 24-hour
 * export throttles, and SOAP request building. Each instance holds that Context together with the
 * preferences singleton, a database helper and a logger, and most methods read or write
 * preferences directly. The image loader, its configuration and its download connection are
 * static, so every instance shares them; each getImageLoader call points the shared connection at
 * a user and hands the config to ImageLoader.init. Credentialed SOAP requests get a guid under one
 * static lock and a device id under another before adding the signed password. Later methods
 * mostly forward to the *Util helper classes, passing the held Context.
 */
package com.obrono.Utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import androidx.fragment.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.MigrationServices;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Managers.ParserManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.HandleDeviceActivity;
import com.obrono.gcloudbackup.ImageViewerFragActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.subscribtion.IabResult;
import com.lantemex.CustomBuilder;
import com.lantemex.CustomConnectionSA;
import com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator;
import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.repackage.ksoap2.serialization.PropertyInfo;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;

import android.content.IntentFilter;
import android.os.BatteryManager;
import java.util.concurrent.atomic.AtomicInteger;
import com.stericson.RootTools.RootTools;
import com.obrono.UI.Dialog.RootKeyDialog;
import com.obrono.UI.Dialog.RateDialog;
import com.obrono.UI.Dialog.BonusGiftDialog;
import com.obrono.gcloudbackup.HomeActivity;
import com.obrono.gcloudbackup.MigrationActivity;
import com.obrono.gcloudbackup.WhatsNewActivity;
import android.content.pm.PackageManager;
import com.echo.holographlibrary.PieSlice;
import com.obrono.UI.Dialog.MaterialDialog;
public class G9Utility {
    /**
     * Name of the log4j logger, and the prefix of the messages that requestGuid and
     * requestDeviceId log and put into their exceptions.
     */
    private final String TAG = G9Utility.class.getSimpleName();
    /**
     * Preferences singleton for the Context; almost every flag, counter and timestamp below is
     * read from or written to it.
     */
    private G9SharedPreferences oSharedPreferences;
    /**
     * Database helper made once per instance and used by isFristBackUp; several other methods make
     * their own local DataStorage instead.
     */
    private DataStorage oDataStorage;
    private Logger oG9Log;
    /**
     * Context behind every resource, system-service and preference lookup; some methods cast it to
     * FragmentActivity or BaseActivity, so those methods need an activity here.
     */
    private Context mContext;

    /**
     * Static, so requestGuid calls on any instance run one at a time.
     */
    private static final Object LOCK = new Object();
    /**
     * Guards requestDeviceId across all instances; requestGuid can call requestDeviceId while it
     * holds LOCK, so in the shown code the order is always LOCK first, then LOCK1.
     */
    private static final Object LOCK1 = new Object();



    /**
     * Main Constructor
     *
     * @param mContext
     */
    public G9Utility(Context mContext) {
        // Stores the Context first, because the preferences, storage and logger fields are all
        // built from it.
        this.mContext = mContext;
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oDataStorage = new DataStorage(mContext);
        oG9Log = Logger.getLogger(TAG);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    /**
     * get phone serial Number
     */
    public String sGetPhoneSerialNumber() {
        // Starts from "unknown" so that devices before Gingerbread, and devices whose Build.SERIAL
        // reports "unknown", both fall through to reading the ro.serialno system property. The
        // hidden SystemProperties class is reached by reflection; any failure there is swallowed
        // and the earlier value is returned.
        String sSerialNumber = "unknown";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            sSerialNumber = Build.SERIAL;
        }
        if (sSerialNumber.equals("unknown")) {
            sSerialNumber = "unknown";
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                sSerialNumber = (String) get.invoke(c, "ro.serialno");
            } catch (Exception ignored) {
            }
        }
        return sSerialNumber;
    }

    /**
     * Method to get connection type
     *
     * @return 2 => Wifi
     * 1 => GPRS
     * 0 ==> Not connected
     */
    public String sGetConnectionType() {
        // Returns codes as strings: "0" when there is no active network or it is not connected,
        // "2" for Wi-Fi, and "1" for any other connected type, not only mobile data.
        ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return "0";
        } else return activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
    }

    /**
     * Method to get IMEI of the Phone
     *
     * @return String: IMEI
     */
    public String sGetPhoneIMEI() {
        // Without the phone-state permission getDeviceId throws SecurityException; that case
        // returns null, so callers must handle a null IMEI.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Method to get Operator Name of the phone
     *
     * @return String: Operator Name
     */
    public String sGetOperatorName() {
        // Any failure leaves the empty default, and a blank or whitespace-only operator name is
        // also reduced to "", so callers never get null.
        String OperatorName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            OperatorName = telephonyManager.getSimOperatorName();
        } catch (Exception e) {
        }
        if (isNullOrEmpty(OperatorName))
            return "";

        return OperatorName;
    }

    /**
     * Check for Tablet Device or not.
     */
    public boolean bIsTablet() {
        // Reads a boolean resource, so the answer comes from whichever resource qualifiers Android
        // picks for the current device configuration.
        return mContext.getResources().getBoolean(R.bool.IsTablet);
    }


    public boolean isTablet7Inch() {
        return mContext.getResources().getBoolean(R.bool.IsTablet7Inch);
    }

    public boolean isTabletInGeneral(){
        // True when either of the two tablet resources is set.
        return bIsTablet() || isTablet7Inch();
    }

    /**
     * Check if object is null or empty
     *
     * @param obj
     * @return boolean, True if null or empty otherwise False
     */
    public boolean isNullOrEmpty(Object obj) {
        // Null counts as empty. Strings are trimmed first, so "  " is empty. List and HashMap use
        // isEmpty, and any other non-null object, including other map types, arrays and sets,
        // counts as not empty.
        boolean bResult = true;
        if (obj != null) {
            if (obj instanceof String)
                bResult = ((String) obj).trim().length() == 0;
            else if (obj instanceof List) {
                bResult = ((List<?>) obj).isEmpty();
            } else if (obj instanceof HashMap<?, ?>) {
                bResult = ((HashMap<?, ?>) obj).isEmpty();
            } else
                bResult = false;
        }
        return bResult;
    }

    /**
     * Method to check is same device
     *
     * @return boolean true => In case of same device or false => In case of
     * Device not register
     */
    public Boolean bIsSameDevice(String sIMEI, String sSerialNumber) {
        // Compares the IMEI first and the serial second, and either match is enough. A missing
        // value on either side skips that pair, so when both pairs are missing the result is
        // false.
        String sDeviceIMEI = sGetPhoneIMEI();
        String sDeviceSerial = sGetPhoneSerialNumber();
        if (!isNullOrEmpty(sDeviceIMEI) && !GSUtilities.isNullOrEmpty(sIMEI)) {
            if (sDeviceIMEI.equals(sIMEI))
                return true;
        }
        if (!isNullOrEmpty(sDeviceSerial) && !isNullOrEmpty(sSerialNumber)) {
            if (sDeviceSerial.equals(sSerialNumber))
                return true;
        }
        return false;
    }

    /**
     * User to get this device object.
     *
     * @return matching DeviceInfo, or an empty DeviceInfo if none matches
     */
    public DeviceInfo oGetThisDevice() {
        // The local DataStorage hides the field of the same name. The loop does not stop early, so
        // the last stored device that matches wins; with no match the caller gets a new, empty
        // DeviceInfo rather than null.
        DataStorage oDataStorage = new DataStorage(mContext);
        DeviceInfo oReturnData = new DeviceInfo();
        // Read from database.
        for (DeviceInfo oDeviceInfo : oDataStorage.arReadDeviceInfoList()) {
            if (bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber())) {
                oReturnData = oDeviceInfo;
            }
        }
        return oReturnData;
    }

    /**
     * Method to check its first backup.
     *
     * @return True if next backup is first backup otherwise false.
     */

    public boolean isFristBackUp(String sType) {
        // Opens the connection before counting; the next backup of sType is the first one only
        // when the timeline table holds zero rows of that type.
        oDataStorage.openDBConnection();
        int nCount = oDataStorage.nGetCountTableBakeupTimeLine(sType);
        return (nCount == 0) ? true : false;
    }

    /**
     * GetName:to get name of current user
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public String GetName() {
        // The stored name wins; only when it is empty is the device owner's profile contact read,
        // and only if contacts permission is already granted, because this check never asks for
        // it.
        String Name = oSharedPreferences.getPreferences("name", "");
        if (GSUtilities.isNullOrEmpty(Name)) {

            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    PermissionsUtil permissionsUtil = new PermissionsUtil(mContext);
                    if (!permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName())) {
                        Name = "";
                    } else {
                        // The profile name is used only when the cursor holds exactly one row and
                        // moveToFirst landed on it; a blank display name keeps the empty value.
                        Cursor c = mContext.getContentResolver().query(
                                ContactsContract.Profile.CONTENT_URI, null, null, null, null);
                        if (c != null) {
                            c.moveToFirst();
                            if (c.getCount() == 1 && c.getPosition() == 0) {
                                try {
                                    if (!isNullOrEmpty(c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME))))
                                        Name = c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
                                } catch (Exception e) {
                                    Name = "";
                                }
                            }
                            // The cursor is closed inside the null check, after the single-row
                            // test, whatever that test found.
                            GSUtilities.closeRes(c);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the lookup, including a missing column, ends with an empty name
                // rather than an exception.
                Name = "";
            }
        }
        return Name;
    }

    /**
     * getUserPhoneNumber :-to get phone Number of User
     */
    public String getUserPhoneNumber() {
        // Drops the first two characters of the line number, then strips dashes, parentheses and
        // spaces: "+1(555) 123-4567" becomes "(555) 123-4567" and ends as "5551234567". A null
        // number throws, which is caught, so the result is "".
        String phone_number = "";
        try {
            TelephonyManager tMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            phone_number = tMgr.getLine1Number().substring(2);
            phone_number = phone_number.replace("-", "");
            phone_number = phone_number.replace("(", "");
            phone_number = phone_number.replace(")", "");
            phone_number = phone_number.replace(" ", "");
        } catch (Exception ignored) {
        }
        return phone_number;
    }

    public boolean isSmallScreen() {
        // The mask is needed because screenLayout also packs other bits, such as the long-screen
        // and layout-direction flags, next to the size class.
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public boolean isNormalScreen() {
        return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    /**
     * To check if the density is medium or lower.
     */
    public boolean isMediumDensityOrLowForHandset() {
        // Small screens always return true. Normal screens return true only at exactly medium or
        // low density, so a normal screen at 240 dpi returns false, and every larger size class
        // returns false.
        if (!isSmallScreen()) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            boolean isNormalScreen = isNormalScreen();
            if (isNormalScreen && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                return true;
            } else if (isNormalScreen && metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Used to scale the current image based a specify height.
     *
     * @param defaultHeight
     * @param iv
     * @param fModelWidth
     * @param fModelHeight
     */
    public synchronized void scaleImageBasedHeight(float defaultHeight, final ImageView iv, float fModelWidth,
                                                   float fModelHeight) {
        // Zero model sizes are skipped, which also avoids dividing by zero. Width keeps the
        // model's aspect ratio: a 400x300 model at height 150 gets width (400*150)/300 = 200. A
        // view with no layout params throws, and that is swallowed, leaving the view unchanged.
        if (fModelWidth != 0 && fModelHeight != 0) {
            int newWidth = (int) ((fModelWidth * defaultHeight) / fModelHeight);
            try {
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = newWidth;
                layoutParams.height = (int) defaultHeight;
                iv.setLayoutParams(layoutParams);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * To scale the current image based on a specify width
     *
     * @param defaultWidth
     * @param iv
     * @param fModelWidth
     * @param fModelHeight
     */
    public synchronized void scaleImageBasedWidth(float defaultWidth, final ImageView iv, float fModelWidth,
                                                  float fModelHeight) {
        // Mirror of the height version: a 400x300 model at width 200 gets height (300*200)/400 =
        // 150. The method is synchronized on this instance only, so two G9Utility objects can run
        // it at the same time.
        if (fModelWidth != 0 && fModelHeight != 0) {
            int newheight = (int) ((fModelHeight * defaultWidth) / fModelWidth);
            try {
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                layoutParams.width = (int) defaultWidth;
                layoutParams.height = newheight;
                iv.setLayoutParams(layoutParams);
            } catch (Exception ignored) {
            }
        }
    }

    /** Shared ImageLoader state, available globally */

    private static ImageLoader imageLoader;
    /**
     * Cached loader configuration: InitiateImageLoaderConfigs builds it only while it is null, and
     * resetImageLoader sets it back to null to force a new build.
     */
    private static ImageLoaderConfiguration config;
    /**
     * Single downloader shared by every loader; each getImageLoader call replaces its user, so
     * downloads use the credentials of whoever called last.
     */
    private static CustomConnectionSA customConnectionSA;

    /**
     * Uses the signed-in user, and counts as the primary loader when this is the main device.
     */
    public ImageLoader getImageLoader() {
        UserInfo oUserInfo = UserUtil.getUserInfo(mContext);
        return getImageLoader(oUserInfo, DeviceInfoUtil.isMainDevice(mContext));
    }

    /**
     * A null deviceID means the signed-in user; otherwise the user stored for that device is
     * loaded.
     */
    public ImageLoader getImageLoader(String deviceID, boolean justTrick) {
        UserInfo oUserInfo;
        if (deviceID != null)
            oUserInfo = UserUtil.getUserInfo(mContext,deviceID);
        else
            oUserInfo = UserUtil.getUserInfo(mContext);
        return getImageLoader(oUserInfo, DeviceInfoUtil.isMainDevice(mContext));
    }

    /**
     * Always asks for the primary loader for the given user.
     */
    public ImageLoader getImageLoader(UserInfo oUserInfo) {
        return getImageLoader(oUserInfo, true);
    }

    public ImageLoader getImageLoader(UserInfo oUserInfo, boolean isPrimaryImageLoader) {
        return getImageLoader(oUserInfo, null, isPrimaryImageLoader);
    }

    /**
     * Every public overload ends here. The shared connection keeps its identity and only its user
     * changes, so a configuration built earlier keeps downloading through the same object.
     */
    private ImageLoader getImageLoader(UserInfo oUserInfo, AdapterView<?> view, boolean isPrimaryImageLoader) {
        //reuse the shared connection, only switching its user
        if (customConnectionSA != null)
            customConnectionSA.setUserInfo(oUserInfo);
        else {
            customConnectionSA = new CustomConnectionSA(mContext);
            customConnectionSA.setUserInfo(oUserInfo);
        }
        // Universal Image Loader ignores init on a singleton that already has a configuration, so
        // a new config only takes effect after destroy(); resetImageLoader runs destroy() first
        // for that reason.
        config = getDefaultConfig(isPrimaryImageLoader);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        return imageLoader;
    }

    //build the shared image loader configuration from the general cache size setting
    private void InitiateImageLoaderConfigs() {

        // The cache size comes from a preference in megabytes, stored as text with "0" as the
        // default; a non-numeric value makes Long.valueOf throw. When the size differs from the
        // remembered one, the new size is stored and the method goes on; when it is unchanged and
        // a config exists, the method returns at once.
        long sizeCache = Long.valueOf(oSharedPreferences.getPreferences("general_cache_size", "0"));
        String strLastCacheSize = oSharedPreferences.getPreferences("previous_general_cache_size", "-1");
        //cache size has been changed, remember the new size
        if (!strLastCacheSize.equals(String.valueOf(sizeCache)))
            oSharedPreferences.setPreferences("previous_general_cache_size", String.valueOf(sizeCache));
            //general config initialized before, and cache settings has not been changed
        else if (config != null)
            return;
        // Both folders are tried twice; if the second attempt also throws, they stay null.
        File primaryCacheDir = null, primaryCacheDirMain = null;
        try {
            primaryCacheDir = CacheUtil.getImageCacheDir(mContext);
            primaryCacheDirMain = CacheUtil.getMainImageCacheDir(mContext);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            try {
                primaryCacheDir = CacheUtil.getImageCacheDir(mContext);
                primaryCacheDirMain = CacheUtil.getMainImageCacheDir(mContext);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        int memoryCacheSize, memoryCacheSizeMain;
        //multi device is enabled
        if (oSharedPreferences.getPreferences("UserMultipleDevices", false)) {
            memoryCacheSize = (int) (1024L * sizeCache * 1024L * .128);
            memoryCacheSizeMain = (int) (1024L * sizeCache * 1024L * .032);
        } else {
            memoryCacheSize = (int) (1024L * sizeCache * 1024L * .16);
        }

        // Makes sure the builder below always gets a downloader, even when no getImageLoader call
        // has created the connection yet.
        if (customConnectionSA == null)
            customConnectionSA = new CustomConnectionSA(mContext);

        // A config is only built while none exists, so a changed cache size alone does not replace
        // an existing one; resetImageLoader clears it first.
        if (config == null) {
            ImageDecoder customUriDecoder;
            // In Universal Image Loader the false argument turns off the decoder's own logging.
            customUriDecoder = new BaseImageDecoder(false);

            CustomBuilder builder = new CustomBuilder(mContext);
            DiskCache diskCache = null;
            // When GSUtilities.isAOSFlavor is true, the disk cache is an LRU bounded to sizeCache
            // megabytes, so 100 gives 100*1024*1024 = 104857600 bytes. In other builds, or when
            // the LRU cache throws IOException, an unbounded cache is used, with the main folder
            // as its reserve directory.
            if (GSUtilities.isAOSFlavor())
                try {
                    diskCache = new LruDiskCache
                            (primaryCacheDir, new MyFileNameGenerator("jpg"), 1024L * sizeCache * 1024L);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (diskCache == null) {
                diskCache = new UnlimitedDiskCache(primaryCacheDir, primaryCacheDirMain, new MyFileNameGenerator("jpg"));
            }

            // Four loader threads at maximum priority, a memory cache of 6% of the app's available
            // memory, and the shared connection as the downloader, so every image is fetched with
            // that connection's current user.
            config = builder
                    .threadPoolSize(4)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .diskCache(diskCache)
                    .diskCacheFileNameGenerator(new MyFileNameGenerator("jpg"))
                    .memoryCacheSizePercentage(6)
                    .writeDebugLogs()
                    .imageDecoder(customUriDecoder)
                    .imageDownloader(customConnectionSA)
                    .build();
        }

    }

    /**
     * Builds the shared config on first use, then returns the static one.
     */
    private ImageLoaderConfiguration getDefaultConfig(boolean isPrimaryImageLoader) {
        InitiateImageLoaderConfigs();
        return config;
    }

    /**
     * EXACTLY decodes to the target view's size. RGB_565 stores 2 bytes per pixel instead of 4 and
     * has no alpha channel, so transparent images lose their transparency.
     */
    public DisplayImageOptions getDefaultOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    /**
     * Shows a placeholder while loading. IN_SAMPLE_POWER_OF_2 shrinks by halving steps, and
     * ALPHA_8 keeps only the alpha channel at 1 byte per pixel, so colours are not kept in the
     * decoded bitmap.
     */
    public DisplayImageOptions getDestortedOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_img_thumbnail)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//saves memory
                .bitmapConfig(Bitmap.Config.ALPHA_8)//saves memory

                .build();

        return options;
    }

    /**
     * Clear Entire Memory Cache
     */
    public void clearMemoryCache() {
        // Any exception is ignored, including the one Universal Image Loader throws when the
        // loader was never initialised.
        try {
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
        }
    }

    /**
     * Drops the shared loader and its configuration, so that they are built again (for the
     * signed-in user, with the cache settings of now).
     */
    public void resetImageLoader(boolean isPrimaryImageLoader) {
        // The order matters: stop running tasks, destroy the singleton so it will accept a new
        // configuration, drop the static config so it is rebuilt with the current cache settings,
        // and then initialise again for the signed-in user.
        stopImageLoader();
        try {
            ImageLoader.getInstance().destroy();
        } catch (Exception e) {
        }
        config = null;
        getImageLoader(UserUtil.getUserInfo(mContext), isPrimaryImageLoader);
    }

    public void stopImageLoader() {
        try {
            ImageLoader.getInstance().stop();
        } catch (Exception e) {
        }
    }

    /**
     * Used to get Proper size according to densityDPI
     *
     * @param value
     * @return
     */
    public int convertValue(int value) {
        // Converts dp to pixels and truncates: 10dp at density 2.0 gives 20, and 3dp at density
        // 1.5 gives 4.5, which becomes 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics()));

    }

    /**
     * Divides by the font-scaled density and truncates: 42px at a scaled density of 3.0 gives
     * 14sp.
     */
    public int pixelsToSp(float px) {
        float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity);
    }


    /**
     * The parameter hides the field, so the orientation is taken from the activity passed in.
     */
    public boolean isLandscape(Activity mContext) {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * getErrorMessage
     */
    public String getErrorMessage(Class<?> cls, Exception e) {
        // Puts the exception's text first, then appends every stack frame with no separator, so
        // the frames run together on one line after the newline.
        String ErrorMessage = "@@ErrorMsg= " + e + " : ErrorStack=" + "\n";
        try {
            StackTraceElement[] ele = e.getStackTrace();
            for (StackTraceElement element : ele) {
                ErrorMessage = ErrorMessage + element.toString();
            }
        } catch (Exception ignored) {
        }
        return ErrorMessage;
    }

    /**
     * Write Exception Information to Log
     *
     * @param oG9Log
     * @param e
     * @param sExceptionSource
     */
    public void writeExceptionLog(G9Log oG9Log, Exception e, String sExceptionSource) {
        // Only the top stack frame and the exception's text are logged. An exception with an empty
        // stack trace throws on the first element, which is swallowed, so nothing at all is
        // written.
        try {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log(sExceptionSource + " :: Exception :: " + ele[0].toString());
            oG9Log.Log(sExceptionSource + " :: Exception :: " + e);
        } catch (Exception ignored) {
        }
    }

    /**
     * Write request soap object to log
     *
     * @param TAG_METHOD
     * @param oG9Log
     * @param request
     */
    public void writeRequestLog(String TAG_METHOD, G9Log oG9Log, SoapObject request) {
        // Runs only while G9Constant.ENABLE_ADVANCED_LOG is on. Each property is written as name =
        // value, joined by " , ", so a request with guid abc and timeStamp 123 logs "guid = abc ,
        // timeStamp = 123".
        try {
            if (G9Constant.ENABLE_ADVANCED_LOG) {

                PropertyInfo info = new PropertyInfo();
                StringBuilder LogString = new StringBuilder();
                for (int i = 0; i < request.getPropertyCount(); i++) {

                    String Name, Value = "";

                    try {
                        // One PropertyInfo is reused for every index. If reading it throws
                        // ClassCastException, the property's own text is used as the name and the
                        // value stays "".
                        request.getPropertyInfo(i, info);

                        Name = info.getName();
                        Value = String.valueOf(info.getValue());

                    } catch (ClassCastException e) {
                        Name = String.valueOf(request.getProperty(i));
                    }

                    LogString.append(Name).append(" = ").append(Value);

                    if (i < request.getPropertyCount() - 1)
                        LogString.append(" , ");

                }

                oG9Log.Log(TAG_METHOD + " :: REQUEST PARAMETERS : " + LogString);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Check if Advanced Log Enabled or Not
     */
    public void CheckIfAdvancedLogEnabled() {
        // The flag is static and is set only here: it stays on while a file named advanced.log
        // exists in the app's folder on internal storage, and it affects every writeRequestLog
        // call until this check runs again.
        File AdvancedLog = new File(StorageUtil.getInternalSdcardPath() + File.separator
                + "G Cloud", "advanced.log");
        G9Constant.ENABLE_ADVANCED_LOG = AdvancedLog.exists();
    }

    /**
     * Method to get user information as a string,That used
     * for logs.
     *
     */
    public String getUserInfoText() {

        // The country code is put in front only when both parts are stored; otherwise the phone
        // number is logged as it is, possibly empty.
        String countryCode = oSharedPreferences.getPreferences("country_code", "");
        String phoneNumber = oSharedPreferences.getPreferences("phone_number", "");
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = countryCode + phoneNumber;
        }

        StringBuilder builder = new StringBuilder();
        // A missing user name is written as " No UserName". The text ends with the XML from
        // sGenerateUserSetting, so the user's backup choices show up in the log line.
        builder.append("UserName = ").append(oSharedPreferences.getPreferences("userName", " No UserName"))
                .append(" ** ");
        builder.append("PhoneNumber = ").append(phoneNumber + "").append(" ** ");
        builder.append("GCloud Build Number = ").append("6.3.3.800").append(" ** ");
        builder.append("OS Build Number = ").append(android.os.Build.VERSION.SDK_INT).append(" ** ");
        builder.append("Manufacturer = ").append(android.os.Build.MANUFACTURER).append(" ** ");
        builder.append("ModelNumber = ").append(android.os.Build.MODEL).append(" ** ");
        builder.append("DeviceName = ").append(android.os.Build.DEVICE).append(" ** ");
        builder.append("DeviceLanguage = ").append(Locale.getDefault().getDisplayName()).append(" ** ");
        builder.append("UserSelections = ").append(sGenerateUserSetting());
        return builder.toString();
    }

    /**
     * Recycle ImageView
     */
    public void recycleImageView(ImageView iv) {
        // The drawable must be a BitmapDrawable, since any other type makes the cast throw. After
        // recycle the view must not draw that bitmap again, because drawing a recycled bitmap
        // throws.
        if (iv != null && iv.getDrawable() != null) {
            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
            Bitmap bitmap = bd.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Get Screen Size
     *
     * @param isWidth
     * @return Screen Size Pixel Value
     */
    public int getScreenSize(boolean isWidth) {
        // Both values are in pixels and follow the current orientation, because they come from the
        // resources' display metrics.
        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
        return isWidth ? displaymetrics.widthPixels : displaymetrics.heightPixels;
    }

    /**
     * Get the current date (time of day dropped) as a timestamp
     *
     * @return UTC TimeStamp
     */
    public long getCurrentTime() {
        // The result is the start of today in UTC, in milliseconds, not the current instant.
        return getTimestamp(System.currentTimeMillis());
    }

    /**
     * Get TimeStamp of the day the given time falls on (UTC)
     *
     * @param currenttime
     * @return TimeStamp
     */
    public long getTimestamp(long currenttime) {
        // Formatting to "yyyy:MM:dd" in UTC and parsing the text back drops the time of day, so an
        // instant 5 hours into a UTC day returns that value minus 18,000,000 ms. If parsing fails,
        // the failure is logged and 0 is returned.
        long timeStamp = 0;
        try {
            // get the date instance
            DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = new Date(currenttime);
            String currentDateandTime = formatter.format(date);
            // get the milliseconds from the date instance
            timeStamp = formatter.parse(currentDateandTime).getTime();

        } catch (Exception e) {
            oG9Log.info( "getTimestamp :: Exception :: " + getErrorMessage(getClass(), e));
        }
        return timeStamp;
    }

    /**
     * Passing -1 for both sizes makes the image use the SVG's own document size.
     */
    public void setImageBitmap(ImageView iv, int resourceID){
        setImageBitmap(iv, resourceID, -1, -1);
    }

    /**
     * Width and height are in dp. A non-positive result, which includes -1 since it converts to a
     * negative pixel count, falls back to the document size rounded up and converted: a 24x24
     * document at density 2 gives a 48x48 bitmap.
     */
    public void setImageBitmap(ImageView iv, int resourceID, int width, int height){

        try {
            Resources res = mContext.getResources();
            DisplayMetrics display = res.getDisplayMetrics();
            SVG svg = SVG.getFromResource(mContext, resourceID);

            int canvasWidth = convertValue(width);
            int canvasHeight = convertValue(height);

            if (canvasWidth <= 0)
                canvasWidth = convertValue((int) Math.ceil( svg.getDocumentWidth() ));
            if(canvasHeight <= 0)
                canvasHeight = convertValue((int) Math.ceil( svg.getDocumentHeight() ));
            float density = display.density;

            Bitmap bitmap =  Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            svg.setDocumentWidth( canvasWidth );
            svg.setDocumentHeight( canvasHeight );
            // Sizing the document to the canvas scales the drawing to fill the bitmap. Any
            // failure, such as a missing resource or an SVG that cannot be parsed, is only logged
            // and leaves the view as it was.
            svg.setRenderDPI( density );

            svg.renderToCanvas(c);
            iv.setImageBitmap( bitmap );
        } catch (Exception e) {
            Log.i( "", e.toString() );
        }
    }

    /**
     * Returns null when the drawable cannot be built, so callers must check for it.
     */
    public Drawable getImageDrawable(int resourceID){
        return getImageDrawable(resourceID, -1, -1);
    }

    /**
     * Same sizing rules as setImageBitmap, but rendering goes through getBitamp, which retries at
     * smaller sizes when memory runs out. If the bitmap comes back null, the BitmapDrawable wraps
     * null.
     */
    public Drawable getImageDrawable(int resourceID, int randomWidth, int randomHeight){
        BitmapDrawable bitmapDrawable = null;
        try {
            Resources res = mContext.getResources();
            DisplayMetrics display = res.getDisplayMetrics();
            SVG svg = SVG.getFromResource(mContext, resourceID);

            int width = convertValue(randomWidth);
            int height = convertValue(randomHeight);

            if (width <= 0)
                width = convertValue((int) Math.ceil( svg.getDocumentWidth() ));
            if(height <= 0)
                height = convertValue((int) Math.ceil( svg.getDocumentHeight() ));
            float density = display.density;

            Bitmap bmp = getBitamp(svg, width, height, density);
            bitmapDrawable = new BitmapDrawable(res, bmp);

        } catch (Exception e) {
            Log.i( "", e.toString() );
        }
        return bitmapDrawable;
    }

    /**
     * Catches Throwable so OutOfMemoryError is handled too. After a GC hint it retries at 90% size
     * while both sides are above 50: 1000x800, then 900x720, then 810x648, and so on. A 56x56
     * retry becomes 50x50, and if that fails too the result is null. Any other error also returns
     * null.
     */
    private Bitmap getBitamp(SVG svg, int width, int height, float density){
        Bitmap bitmap = null;
        try{
            bitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            svg.setDocumentWidth( width );
            svg.setDocumentHeight( height );
            svg.setRenderDPI( density );
            svg.renderToCanvas(c);

        } catch (Throwable th) {
            if (th instanceof OutOfMemoryError) {
                System.gc();
                // Retry with a smaller size
                if(width > 50 && height > 50){
                    width = (int)(width * 0.9);
                    height = (int)(height * 0.9);
                    return getBitamp(svg, width, height, density);
                }
            }
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Handle GridView Layout
     *
     * @param totalWidth
     * @param padding
     * @param gridView
     * @return colWidth
     */
    public int handleGridViewLayout(int totalWidth, int padding, GridView gridView) {
        // totalWidth is in pixels and padding in dp. Worked example at density 3: 1080 wide with
        // 10dp padding leaves 1050; with 300px cells that gives 3 columns and 9px spacing, so each
        // column is (1050 - 2*9)/3 = 344. A width of 0 leaves the grid untouched and returns 0.
        int colWidth = 0;
        if (totalWidth != 0) {
            padding = convertValue(padding);
            int horizontalSpace = convertValue(3);
            int layoutWidth = totalWidth - padding;
            int CellWidth = mContext.getResources().getDimensionPixelSize(
                    R.dimen.gridview_cell_width);

            // Integer division sets the column count. The layout width must be at least one cell
            // wide, since zero columns would make the next division throw ArithmeticException.
            int gridViewNumCol = layoutWidth / CellWidth;
            colWidth = (layoutWidth - ((gridViewNumCol - 1) * horizontalSpace))
                    / gridViewNumCol;

            gridView.setNumColumns(gridViewNumCol);
            gridView.setColumnWidth(colWidth);
            gridView.setHorizontalSpacing(horizontalSpace);
            gridView.setVerticalSpacing(horizontalSpace);
            gridView.setPadding(0, 0, 0, 0);
            gridView.setBackgroundResource(R.color.gridview_bg_color);
        }
        return colWidth;
    }

    /**
     * Handle the GridImage Cell border when user Clicked on the checkimage.
     *
     * @param cellView
     * @param isEnabled,True if bulk listener is enabled
     * @param isSelected
     */
    public void vhandleCellBorder(View cellView, boolean isEnabled, boolean isSelected) {
        // Disabled selection hides the whole cell with GONE, so it takes no layout space. When
        // enabled, the cell must contain R.id.ivCheckImg, and both its check image and its border
        // background follow the selected state.
        if (cellView != null) {
            if (isEnabled) {
                cellView.setVisibility(View.VISIBLE);
                ImageView ivCheck = (ImageView) cellView.findViewById(R.id.ivCheckImg);
                if (isSelected) {
                    Drawable check = mContext.getResources().getDrawable(R.drawable.check_selected);
                    ivCheck.setImageDrawable(check);

                    cellView.setBackgroundResource(R.drawable.checkbox_selected_border);
                } else {
                    Drawable check = mContext.getResources().getDrawable(R.drawable.check_unselected);
                    ivCheck.setImageDrawable(check);

                    cellView.setBackgroundResource(R.drawable.checkbox_unselected_border);
                }
            } else {
                cellView.setVisibility(View.GONE);
            }
        }
    }

    public void vShowLargeThumbImg(FileInfo oFileInfo, ArrayList<FileInfo> mFilesList, String sDeviceID, String LevelID, MyCloudActivity myCloudActivity) {

        // Does nothing when the tapped file has no thumbnail URL. Otherwise the static
        // GSUtilities.TempList is replaced by a new list.
        String url = oFileInfo.getThumbURL();
        int pos = 0;
        if (url == null)
            return;

        // Image Large View
        GSUtilities.TempList = new ArrayList<>();
        // Entries with id 700, folders and files with no thumbnail are skipped. Each kept file is
        // flagged Uploaded in place, which changes the caller's objects. pos is the tapped file's
        // index in the filtered list: for [folder, A, B] with B tapped, the list is [A, B] and pos
        // is 1. A file that is not found leaves pos at 0.
        for (FileInfo file : mFilesList) {
            if (file.getId() == 700)
                continue;

            if (!file.isFolder()
                    && !TextUtils.isEmpty(file.getThumbURL())) {
                file.setFileFlags(Enumeration.FileFlags.Uploaded
                        .ordinal());
                GSUtilities.TempList.add(file);
            } else {
                continue;
            }
            if (file.equals(oFileInfo)) {
                pos = GSUtilities.TempList.size() - 1;
            }
        }

        vShowLargeThumbImg(sDeviceID, pos, LevelID, myCloudActivity);

    }

    public void vShowLargeThumbImg(String sDeviceID, int pos, String LevelID, MyCloudActivity myCloudActivity) {

        // Sends the device, the start position and a title made from the level path to the image
        // viewer.
        Intent intent = new Intent(mContext, ImageViewerFragActivity.class);
        intent.putExtra("DeviceID", sDeviceID);
        intent.putExtra("pos", pos);
        intent.putExtra("title", GetPathName(LevelID));

        // A null activity fails the instanceof test. With a MyCloudActivity the viewer starts for
        // a result with request code 1001, so that activity's onActivityResult receives it;
        // otherwise a plain start goes through mContext.
        if (myCloudActivity instanceof MyCloudActivity) {
            myCloudActivity.startActivityForResult(intent, 1001);
        } else
            mContext.startActivity(intent);

    }

    /**
     * Levels "1/50" and "2/50" are titled "Photo"; any other level uses its last "/" segment. "*"
     * becomes the app name, and dcim or camera in any case is normalised, so "1/7/dcim" gives
     * "DCIM". A null LevelID throws.
     */
    public String GetPathName(String LevelID) {
        String Path = "Photo";
        if (!LevelID.equals("1/50") && !LevelID.equals("2/50")) {
            String[] paths = LevelID.split("/");
            Path = paths[paths.length - 1];
        }

        if (Path.equals("*"))
            Path = mContext.getString(R.string.app_name);
        else if (Path.equalsIgnoreCase("dcim"))
            Path = "DCIM";
        else if (Path.equalsIgnoreCase("camera"))
            Path = "Camera";

        return Path;
    }


    /**
     * Check if user is unlimited: plan capacity "0" or a license key present
     */
    public Boolean IsUnlimitedUser() {
        // Unlimited means the stored plan capacity is exactly "0", or any non-empty license key is
        // stored.
        String sPlanCapacity = oSharedPreferences.getPreferences("PlanCapacity", "");
        String sLicenseKey=oSharedPreferences.getPreferences("licenseKey", "");
        return sPlanCapacity.equals("0") || !GSUtilities.isNullOrEmpty(sLicenseKey);
    }

    /**
     * Check if user is less than 32GB User
     */
    public Boolean isLessThan32GBUser(boolean isExpired) {
        // 34359738368 is 32*1024*1024*1024 bytes. An empty capacity or "0" returns false. Anything
        // smaller returns true, and exactly 32 GiB counts only when isExpired is true. A
        // non-numeric capacity makes Long.valueOf throw.
        String sPlanCapacity = oSharedPreferences.getPreferences("PlanCapacity", "");
        if (GSUtilities.isNullOrEmpty(sPlanCapacity) || sPlanCapacity.equals("0"))
            return false;
        if (Long.valueOf(sPlanCapacity) < 34359738368L)
            return true;

        if(isExpired && Long.valueOf(sPlanCapacity) == 34359738368L)
            return true;

        return false;
    }

    /**
     * Same rule with 107374182400 = 100*1024*1024*1024 bytes: smaller plans return true, and a
     * plan of exactly that size counts only when expired.
     */
    public Boolean isLessThan100GBUser(boolean isExpired) {
        String sPlanCapacity = oSharedPreferences.getPreferences("PlanCapacity", "");
        if (GSUtilities.isNullOrEmpty(sPlanCapacity) || sPlanCapacity.equals("0"))
            return false;
        if (Long.valueOf(sPlanCapacity) < 107374182400L)
            return true;

        if(isExpired && Long.valueOf(sPlanCapacity) == 107374182400L)
            return true;

        return false;
    }

    //*********** For Limit Contact Export In 24Hours *********
    public Boolean IsExportingContacts() {
        // A forced backup always allows the export. Otherwise the export is allowed only once
        // 24*60*60*1000 = 86,400,000 ms have passed since SetExportingContactTime; with no stored
        // time the default 0 allows it. An export 3 hours ago returns false.
        if (BackupServiceUtil.isForceBackup(mContext))
            return true;
        Long LastExportTime = oSharedPreferences.getPreferences("last_contacts_export_time", (long) 0);
        if (System.currentTimeMillis() - LastExportTime < (24 * 60 * 60 * 1000)) {
            return false;
        }
        return true;
    }

    public void SetExportingContactTime() {
        // The 24-hour window in IsExportingContacts is measured from this call, so call it only
        // after an export has actually run.
        oSharedPreferences.setPreferences("last_contacts_export_time",
                System.currentTimeMillis());
    }

    //*********** For Limit SMS Export In 24Hours *********
    public Boolean IsExportingSMS() {
        // Same 24-hour rule and forced-backup bypass as the contacts check, keyed on the SMS
        // timestamp.
        if (BackupServiceUtil.isForceBackup(mContext))
            return true;
        Long LastExportTime = oSharedPreferences.getPreferences("last_sms_export_time", (long) 0);
        if (System.currentTimeMillis() - LastExportTime < (24 * 60 * 60 * 1000)) {
            return false;
        }
        return true;
    }

    public void SetExportingSMSTime() {
        oSharedPreferences.setPreferences("last_sms_export_time", System.currentTimeMillis());
    }

    //*********** For Limit CallLogs Export In 24Hours *********
    public Boolean IsExportingCallLogs() {
        // Same 24-hour rule and forced-backup bypass, keyed on the call-log timestamp.
        if (BackupServiceUtil.isForceBackup(mContext))
            return true;
        Long LastExportTime = oSharedPreferences.getPreferences("last_calllogs_export_time", (long) 0);
        if (System.currentTimeMillis() - LastExportTime < (24 * 60 * 60 * 1000)) {
            return false;
        }
        return true;
    }

    public void SetExportingCallLogsTime() {
        oSharedPreferences.setPreferences("last_calllogs_export_time", System.currentTimeMillis());
    }

    //*********** For Limit Calendar Export In 24Hours *********
    public Boolean IsExportingCalendar() {
        // Same 24-hour rule and forced-backup bypass, keyed on the calendar timestamp.
        if (BackupServiceUtil.isForceBackup(mContext))
            return true;
        Long LastExportTime = oSharedPreferences.getPreferences("last_calendar_export_time", (long) 0);
        if (System.currentTimeMillis() - LastExportTime < (24 * 60 * 60 * 1000)) {
            return false;
        }
        return true;
    }

    public void SetExportingCalendarTime() {
        oSharedPreferences.setPreferences("last_calendar_export_time", System.currentTimeMillis());
    }

    //*********** For Limit Settings Export In 24Hours *********
    public Boolean IsExportingSettings() {
        // Same 24-hour rule and forced-backup bypass, keyed on the settings timestamp.
        if (BackupServiceUtil.isForceBackup(mContext))
            return true;
        Long LastExportTime = oSharedPreferences.getPreferences("last_settings_export_time", (long) 0);
        if (System.currentTimeMillis() - LastExportTime < (24 * 60 * 60 * 1000)) {
            return false;
        }
        return true;
    }

    public void SetExportingSettingsTime() {
        oSharedPreferences.setPreferences("last_settings_export_time", System.currentTimeMillis());
    }

    //*********** For Limit Bookmarks Export In 24Hours *********
    public Boolean IsExportingBookmarks() {
        // Unlike the other export checks, a forced backup does not lift this limit; only the 24
        // hours since SetExportingBookmarksTime count.
        Long LastExportTime = oSharedPreferences.getPreferences("last_bookmarks_export_time", (long) 0);
        if (System.currentTimeMillis() - LastExportTime < (24 * 60 * 60 * 1000)) {
            return false;
        }
        return true;
    }

    public void SetExportingBookmarksTime() {
        oSharedPreferences.setPreferences("last_bookmarks_export_time", System.currentTimeMillis());
    }

    /**
     * Counts the entries whose third field (index 2) is "false" in any letter case. Every value
     * list must hold at least three items, or get(2) throws.
     */
    public int numOfUploadedApps() {
        DataStorage oDataStorage = new DataStorage(mContext);
        int count = 0;
        HashMap<String, ArrayList<String>> uploadedList = oDataStorage.readMyApps();
        Set<String> keysUploaded = uploadedList.keySet();
        for (String key : keysUploaded) {
            if (uploadedList.get(key).get(2).equalsIgnoreCase("false"))
                count++;
        }
        return count;
    }

    public void GetAuthorizationToken(Boolean Sleep) {
        // Runs on a new thread, so callers return at once. When Sleep is true the request waits 15
        // seconds first, and any failure, including a null Sleep, is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Sleep)
                        Thread.sleep(15000);
                    UserManager oUserManager = new UserManager(mContext);
                    oUserManager.GenerateOpenAuthorizationToken();
                } catch (Exception e) {
                    oG9Log.info("MenuListfrag::getAuthorizationToken"
                                    + " -> Exception:" + getErrorMessage(G9Utility.class, e)
                    );
                }
            }
        }).start();
    }

    /**
     * Returns the natural size in pixels as {width, height}, or {0, 0} when the resource cannot be
     * read.
     */
    public int[] getSVGImageSize(int randomResourceID) {
        try {
            SVG svg = SVG.getFromResource(mContext, randomResourceID);
            int width = convertValue((int) Math.ceil( svg.getDocumentWidth() ));
            int height = convertValue((int) Math.ceil( svg.getDocumentHeight() ));
            return new int[]{width, height};
        } catch (Exception e) {
            return new int[]{0, 0};
        }
    }

    /**
     * Despite the name, the test uses density alone: low, medium and high return false, and every
     * other density, including tvdpi and xhdpi or above, returns true.
     */
    public boolean isLargeScreen(){
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        switch(metrics.densityDpi){
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_HIGH:
                return false;
            default:
                return true;
        }
    }

    public Boolean IsMaxFreeSpace() {

        // Adds the five stored bonus capacities, with the invite one stored as text. The sum and
        // the maximum are compared as GSUtilities.formatSize strings, so they count as equal when
        // their formatted display matches, not only at the exact byte.
        Long WatchedVedio = oSharedPreferences.getPreferences("WatchedVedioCapacity", (long) 0);
        Long InviteCapacity = Long.parseLong(oSharedPreferences
                .getPreferences("InviteCapacity", "0"));
        Long TapjoyCapacity = oSharedPreferences.getPreferences("TapjoyBonusCapacity",
                (long) 0);
        Long FlagsCapacity = oSharedPreferences.getPreferences("FlagsCapacity", (long) 0);
        Long BonusGiftCapacity = oSharedPreferences.getPreferences("BonusGiftCapacity",
                (long) 0);
        Long MaxFreeCapacity = G9Constant.MAXFREEAPACITY;
        if (GSUtilities.formatSize(WatchedVedio + InviteCapacity + FlagsCapacity
                + BonusGiftCapacity + TapjoyCapacity).equals(
                GSUtilities.formatSize(MaxFreeCapacity))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The tag is the file name and last-modified value joined by "@", or "" for a null file.
     */
    public String getFileTag(FileInfo oFileInfo) {
        if (oFileInfo == null)
            return "";

        return oFileInfo.getFileName() + "@"
                + oFileInfo.getLastDateModified();
    }

    public Boolean IsUSLanguage() {
        // True for any English locale, whatever its country, since only the language code is
        // checked.
        String deviceLanguage = Locale.getDefault().getLanguage();
        if (deviceLanguage.equals("en")) {
            return true;
        } else {
            return false;
        }
    }

    public Enumeration.BonusGiftStatus GetBonusGiftStatus() {
        // No stored gift gives NoOffer, and an unclaimed gift gives NotClaimed. A claimed gift
        // stays Claimed only while inviting is allowed and fewer invitations than the total have
        // been made: 3 of 5 gives Claimed, 5 of 5 gives NoOffer.
        Enumeration.BonusGiftStatus Status;
        DataStorage oDataStorage = new DataStorage(mContext);
        BonusGiftInfo oGiftInfo = oDataStorage.ReadBonusGiftInfo();
        if (oGiftInfo != null) {
            if (oGiftInfo.GetClaimed()) {
                if (!oGiftInfo.isCanInvite()
                        || oGiftInfo.GetInvitations() >= oGiftInfo
                        .GetTotalInvitationCount()) {
                    Status = Enumeration.BonusGiftStatus.NoOffer;
                } else {
                    Status = Enumeration.BonusGiftStatus.Claimed;
                }
            } else {
                Status = Enumeration.BonusGiftStatus.NotClaimed;
            }
        } else {
            Status = Enumeration.BonusGiftStatus.NoOffer;
        }

        return Status;
    }

    /**
     * Apply the computed text size to the given labels.
     * Note: if tablet, the text will be larger than for mobile.
     *
     */
    public void handleTextSize(BaseActivity mContext, int baseSize, TextView... tvs) {
        // The parameter hides the field. setTextSize(float) treats the value as sp, and null
        // labels are skipped.
        int textSize = getTextSize(mContext, baseSize);
        for (TextView tv:tvs){
            if (tv != null)
                tv.setTextSize(textSize);
        }
    }

    public int getTextSize(BaseActivity mContext, int baseSize) {

        // Non-positive sizes become 0. Otherwise tablets add 5 and other large screens add 1, with
        // the tablet check first, so base 14 gives 19, 15 or 14.
        if (baseSize <= 0)
            baseSize = 0;
        else if (mContext.bIsTabletGeneral)
            baseSize = baseSize + 5;
        else if (mContext.bIsLargeScreen)
            baseSize = baseSize + 1;

        return baseSize;
    }

    public long getStoreFlags(){
        // Bitmask of store purchases; each check below tests one or more G9Constant bits.
        return oSharedPreferences.getPreferences("STORE_FLAGS", 0L);
    }

    public boolean bIsActivated(){
        // The apps-backup purchase bit, or the separate stored activation flag, is enough.
        boolean bIsActivated = (getStoreFlags() & G9Constant.STORE_APPS_BAKUP ) == G9Constant.STORE_APPS_BAKUP;
        bIsActivated = bIsActivated ||  oSharedPreferences.getPreferences("isAppsBackupAcivated", false);
        return bIsActivated;
    }

    public boolean bIsRemovingAds(){
        return bIsRemovingAds(true);
    }

    public boolean bIsRemovingAds(boolean ignoreSmallScreen){
        // Any one condition removes ads. The no-argument overload passes true, so small screens
        // count there. isTrail defaults to true, so only a flag stored as false counts.
        return IsUnlimitedUser()
               || (getStoreFlags() & G9Constant.STORE_REMOVE_ADS) == G9Constant.STORE_REMOVE_ADS
               || (ignoreSmallScreen && isSmallScreen())
               || !oSharedPreferences.getPreferences("isTrail", true)
               || bIsActivated();
    }

    public boolean bIsProtectingMoreDevice(){
        // Unlimited users, or the protect-more-devices purchase bit.
        return IsUnlimitedUser()
                || (getStoreFlags() & G9Constant.STORE_PROTECT_MORE_DEVICES) == G9Constant.STORE_PROTECT_MORE_DEVICES;
    }

    public int getAdded1GBCount(){
        int count = 0;
        // Counts how many flags in the list are fully set in the store mask; every bit of a flag
        // must be present for it to count.
        for (long flag : G9Constant.STORE_ADD_1GB_LIST) {
            if ((getStoreFlags() & flag) == flag)
                count++;
        }
        return count;
    }

    public int getAdded4GBCount(){
        int count = 0;
        for (long flag : G9Constant.STORE_ADD_4GB_LIST) {
            if ((getStoreFlags() & flag) == flag)
                count++;
        }
        return count;
    }

    public int getAdded10GBCount(){
        int count = 0;
        for (long flag : G9Constant.STORE_ADD_10GB_LIST) {
            if ((getStoreFlags() & flag) == flag)
                count++;
        }
        return count;
    }

    public void SendPurchaseIntent(IabResult result, long capacity, boolean AddCapacity) {

        oG9Log.info("G9Utility :: SendPurchaseIntent:: Purchase Ended, Result = " + result.getMessage());

        // Only receivers listening for this action get the purchase result, the added capacity and
        // whether space was added.
        Intent oIntent = new Intent("com.obrono.gcloudbackup.PurchaseDone");
        oIntent.putExtra("ResponseCode", result.getResponse());
        oIntent.putExtra("ResponseMessage", result.getMessage());
        oIntent.putExtra("AddedCapacity", capacity);
        oIntent.putExtra("AddSpace", AddCapacity);
        mContext.sendBroadcast(oIntent);
    }

    public long GetPurchaseCapacity(String productId) {
        long addedCapacity = 0;

        // Format XXX.XXXXXX.XXXXXXXX.XXXXX.XXXXXX.XXX
        Pattern PlanPattern = Pattern.compile("(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)\\.(.*)");
        Matcher pm = PlanPattern.matcher(productId);
        if (pm.matches()) {
            // Plan is xxxxxx.xxxx.xxxx.xxGB.xxxx.xxx
            String capacity = pm.group(4);
            // "unlimited" returns -1, not a byte count.
            if (capacity.equals("unlimited"))
                return -1;

            // size is xxGB
            Pattern CapcityPattern = Pattern.compile("(\\d+)(\\D+)");
            // Needs digits followed by at least one non-digit; only the digits are used, as
            // gigabytes, whatever the suffix says. "x.y.z.10GB.w.v" gives 10*1024*1024*1024 =
            // 10737418240. A product id that does not match gives 0.
            Matcher pm1 = CapcityPattern.matcher(capacity);
            if (pm1.matches()) {
                // only numbers
                int newCapacity = Integer.valueOf(pm1.group(1));
                addedCapacity = newCapacity * 1024 * 1024 * 1024L;
            }
        }
        return addedCapacity;
    }

    public String getConvertedTime(long secondtTime) {
        // Takes seconds and formats them as a clock in UTC, so no time-zone shift is added: 3725
        // gives "01:02:05". Durations of a day or more wrap around, so 90000 gives "01:00:00".
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        df.setTimeZone(tz);
        return df.format(new Date(secondtTime * 1000));
    }

    public boolean copyFile(File src, File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        // Copies in 16 KiB chunks and overwrites dst. Both streams are closed in finally. Any
        // failure returns false and can leave a partial dst.
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            byte[] buffer = new byte[1024 * 16];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            return true;
        } catch (Exception e) {
            oG9Log.info("G9Utility : copyFile : Exception = " + getErrorMessage(getClass(), e));
            return false;
        } finally {
            GSUtilities.closeRes(out);
            GSUtilities.closeRes(in);
        }
    }

    public boolean canWriteToExternalStorage(String external_storage){
        // Probes by creating a hidden .temp file and then deleting it. The answer is whether .temp
        // exists after the create attempt, so a .temp that was already there also reports true,
        // and it is deleted as well.
        if (GSUtilities.isNullOrEmpty(external_storage))
            return false;
        try {
            File file = new File(external_storage, ".temp");
            file.createNewFile();
            boolean created = file.exists();
            file.delete();
            return created;
        }  catch (Exception e) {
            oG9Log.info("G9Utility : canWriteToExternalStorage : Exception= " + getErrorMessage(getClass(), e));
            return false;
        }
    }

    /**
     * Null labels are skipped, so callers can pass views that may not exist in the current layout.
     */
    public void setGravity(int gravity, TextView... tvs){
        for (TextView tv: tvs) {
            if (tv != null)
                tv.setGravity(gravity);
        }
    }

    public void handleSameEmailLogin(String email, String password) {
        // Stores the password and marks device migration as done before looking at the devices.
        oSharedPreferences.setPreferences("password", password);
        oSharedPreferences.setPreferences("MultipleDeviceMigration", true);

        ArrayList<DeviceInfo> arDeviceInfo = DeviceInfoUtil.getDevicesList(mContext);
        boolean bIsSameDevice = false;
        // Stops at the first device flagged as this one. Its id, used space and file count are
        // stored, and its settings XML is applied, or a built-in default when it has none. An
        // empty list leaves bIsSameDevice false.
        for (DeviceInfo oDeviceInfo : arDeviceInfo) {
            bIsSameDevice = oDeviceInfo.getThisDevice();
            if (bIsSameDevice) {
                oSharedPreferences.setPreferences("deviceID", oDeviceInfo.getDeviceID());
                // Store Used Space
                oSharedPreferences.setPreferences("DeviceUsedSpace",
                        String.valueOf(oDeviceInfo.getUsedSpace()));
                oSharedPreferences.setPreferences("UploadedFile",
                        String.valueOf(oDeviceInfo.getTotalCount()));
                ParserManager oParserManager = new ParserManager(mContext);
                if (!GSUtilities.isNullOrEmpty(oDeviceInfo.getDeviceSetting())) {
                    // get user settings i.e. choices done
                    oParserManager.vParseDeviceSettings(oDeviceInfo.getDeviceSetting());
                } else {
                        oParserManager.vParseDeviceSettings("<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>");
                }
                break;
            }
        }
        oSharedPreferences.setPreferences("is_same_device", bIsSameDevice);
        // CLEAR_TOP removes the activities above an existing HandleDeviceActivity. mContext must
        // be a FragmentActivity, since it is cast and finished afterwards.
        Intent oIntent = new Intent(mContext, HandleDeviceActivity.class);
        oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(oIntent);
        ((FragmentActivity) mContext).finish();
    }

    public void handleDahsboardStatusfinally(Context context) {
        // Sends a backup-finished status through UiBroadcastReceiver, using mContext rather than
        // the parameter.
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.BACKUP_FINISH);
    }

    public boolean isAfterHoneyComb(){
        // True from API 14 (Ice Cream Sandwich) onward.
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public int measureContentWidth(ListAdapter adapter){
        int maxWidth = 0;
        View mView = null;
        // Measures each item with no size limit, so its natural width is found. The view is set to
        // null after each item, so getView never gets a view to reuse. An empty adapter gives 0.
        int DUMMY_MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int DUMMY_MEASURE_SPEC2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            mView = adapter.getView(i, mView, null);
            mView.measure(DUMMY_MEASURE_SPEC, DUMMY_MEASURE_SPEC2);
            maxWidth = Math.max(maxWidth, mView.getMeasuredWidth());
            mView = null;
        }
        return maxWidth;
    }

    public void saveLastIdSMSCallLog(String FileType,String IdReturn) {
        // Type "2" saves the SMS marker and "4" the call-log marker; any other type is ignored.
        if (FileType.equals("2")) {
            oSharedPreferences.setPreferences("LastIdsmsSaved",
                    IdReturn);
        } else if (FileType.equals("4")) {
            oSharedPreferences.setPreferences("LastIdCallLogsSaved",
                    IdReturn);
        }
    }

    public int getLastIdForSmsOrCallLog(String FileType) {
        String lastId = null;
        // Returns -1 when nothing was saved. FileType must be "2" or "4": otherwise lastId stays
        // null and Integer.valueOf throws NumberFormatException.
        if (FileType.equals("2")) {
            lastId = oSharedPreferences.getPreferences(
                    "LastIdsmsSaved", "-1");
        } else if (FileType.equals("4")) {
            lastId = oSharedPreferences.getPreferences(
                    "LastIdCallLogsSaved", "-1");
        }

        return Integer.valueOf(lastId);
    }

    public String getTargetNS(String service_method) {
        // Puts the fixed service namespace in front of the method name, the same namespace
        // getSoapObject uses.
        return "Genie9/" + service_method;
    }

    public SoapObject getSoapObjectPlain(String method) throws CustomExceptions {
        // A bare request with no guid, password, timestamp or device id.
        return getSoapObject(method, false, null, false);
    }

    public SoapObject getSoapObjectDefault(String method) throws CustomExceptions {
        // Signs the request for the main device.
        String sDeviceID =DeviceInfoUtil.getMainDeviceId(mContext);
        return getSoapObject(method, sDeviceID);
    }

    public SoapObject getSoapObject(String method, String sDeviceID) throws CustomExceptions {
        // Signs the request for the given device; a device id that is not valid is checked and
        // resolved by requestDeviceId.
        return getSoapObject(method, true, sDeviceID, false);
    }

    public SoapObject getSoapObjectWithoutDeviceID(String method) throws CustomExceptions {
        // Adds guid, password and timestamp but no deviceID property.
        return getSoapObject(method, true, null, true);
    }

    private SoapObject getSoapObject(String method,
                                     boolean defaultReq, String sDeviceID, boolean withOutDeviceID
                                     ) throws CustomExceptions {

        SoapObject request = new SoapObject("Genie9", method);

        if (defaultReq) {

            // requestGuid(false) gets a guid without also checking the device id, and throws
            // CustomExceptions when no guid can be obtained.
            String sGUID = requestGuid(false);
            String sPassword = oSharedPreferences.getPreferences("password", "");

            // The password is sent as a hash of guid, password and this timestamp; if hashing
            // throws, the password property is sent as null.
            String sCurrentTimeSpan = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            String sHashedDataWithKey = null;
            try {
                sHashedDataWithKey = GSUtilities.sGetUserPassword(sGUID, sPassword,
                        sCurrentTimeSpan);
            } catch (Exception e) {
            }

            // A valid device id is used as given; otherwise requestDeviceId resolves it, and that
            // call throws when a non-empty id differs from the main device's id.
            if (!withOutDeviceID)
                request.addProperty("deviceID", DeviceInfoUtil.isValidDeviceID(sDeviceID)? sDeviceID : requestDeviceId(sDeviceID));
            request.addProperty("guid", sGUID);
            request.addProperty("password", sHashedDataWithKey);
            request.addProperty("timeStamp", sCurrentTimeSpan);

        }

        return request;
    }

    public SoapSerializationEnvelope getSoapEnvelope(SoapObject request) {
        // SOAP 1.1 envelope
        SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(110);
        envelop.setOutputSoapObject(request);
        envelop.dotNet = true;

        return envelop;
    }

    public String getGuid() {
        // An empty result means the user has no guid yet; isLoggedInUser relies on that.
        return oSharedPreferences.getPreferences("guid", "");
    }


    public String requestGuid() throws CustomExceptions {
        return requestGuid(true);
    }


    public String requestGuid(boolean checkForDeviceID) throws CustomExceptions {

        // Under the static LOCK, a stored guid is reused with no server call. When none is stored
        // it is requested through UserManager, and an empty answer throws CustomExceptions with
        // that manager's error code.
        synchronized (LOCK) {
            String sGUID = getGuid();
            if (!GSUtilities.isNullOrEmpty(sGUID)) {
                // With checkForDeviceID, a valid device id is also ensured while LOCK is still
                // held.
                if (checkForDeviceID)
                    requestDeviceId(null);
            } else {

                        UserManager oUserManager = new UserManager(mContext);
                        sGUID = oUserManager.requestGuid();

                        if (GSUtilities.isNullOrEmpty(sGUID)) {

                            String TAG_METHOD = TAG + " : requestGuid";
                            TAG_METHOD+=" : Failed to get Guid : ErrorCode= " + oUserManager.nErrorCode;

                            oG9Log.info(TAG_METHOD);
                            throw new CustomExceptions(oUserManager.nErrorCode, TAG_METHOD);
                        }
                if (checkForDeviceID)
                    requestDeviceId(null);

            }
            return sGUID;
        }
    }

    public String requestDeviceId(String deviceID) throws CustomExceptions {

        synchronized (LOCK1) {
            // The main device id is read under LOCK1. A non-empty deviceID that differs from it
            // throws CustomExceptions with code -1.
            String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);

            String TAG_METHOD = TAG + " : requestDeviceId";
            if (!TextUtils.isEmpty(deviceID) && !sDeviceID.equals(deviceID)){
                TAG_METHOD += " : Not Same Device : " + deviceID;

                oG9Log.info(TAG_METHOD);
                throw new CustomExceptions(-1, TAG_METHOD);
            }

            // A valid stored id is returned at once. Otherwise one is requested through
            // UserManager, and if it is still not valid the call throws with that manager's error
            // code.
            if (!DeviceInfoUtil.isValidDeviceID(sDeviceID)) {
                UserManager oUserManager = new UserManager(mContext);
                sDeviceID = oUserManager.requestDeviceID();

                if (!DeviceInfoUtil.isValidDeviceID(sDeviceID)) {
                    TAG_METHOD += " : Failed to get DeviceID : ErrorCode= " + oUserManager.nErrorCode;
                    oG9Log.info(TAG_METHOD);
                    throw new CustomExceptions(oUserManager.nErrorCode, TAG_METHOD);
                }
            }
            return sDeviceID;
        }
    }

    public String sGenerateUserSetting() {

        StringBuilder sbUserSettings = new StringBuilder();
        // Adds one attribute for each backup type that is switched on, in a fixed order. Photos
        // and videos also get a scope attribute: the camera-only preference gives the DCIM form,
        // otherwise the ALL form.
        sbUserSettings.append("<Settings ");

        if (oSharedPreferences.getPreferences(
                "backup_AddressBook", false))
            sbUserSettings.append("BA=\"1\" ");

        if (oSharedPreferences.getPreferences("backup_SMS",
                false))
            sbUserSettings.append("BS=\"1\" ");

        if (oSharedPreferences.getPreferences(
                "backup_CallLog", false))
            sbUserSettings.append("BC=\"1\" ");

        if (SharedPrefUtil.isBackupPhoto(mContext)) {
            sbUserSettings.append("BP=\"1\" ");
            if (oSharedPreferences.getPreferences(
                    "backup_CameraPhoto", false))
                sbUserSettings.append("BPDCIM=\"1\" ");
            else
                sbUserSettings.append("BPALL=\"1\" ");
        }

        if (SharedPrefUtil.isBackupVideo(mContext)) {
            sbUserSettings.append("BV=\"1\" ");
            if (oSharedPreferences.getPreferences(
                    "backup_CameraMovie", false))
                sbUserSettings.append("BVDCIM=\"1\" ");
            else
                sbUserSettings.append("BVALL=\"1\" ");
        }

        if (oSharedPreferences.getPreferences(
                "backup_Music", false))
            sbUserSettings.append("BM=\"1\" ");

        if (oSharedPreferences.getPreferences(
                "backup_SmartApps", false))
            sbUserSettings.append("BSA=\"1\" ");

        if (oSharedPreferences.getPreferences(
                "backup_Calendars", false))
            sbUserSettings.append("BCL=\"1\" ");

        if (oSharedPreferences.getPreferences(
                "backup_Bookmark", false))
            sbUserSettings.append("BB=\"1\" ");

        if (oSharedPreferences.getPreferences(
                "backup_Settings", false))
            sbUserSettings.append("BQ=\"1\" ");

        if (oSharedPreferences.getPreferences(
                "backup_Documents", false))
            sbUserSettings.append("BD=\"1\" ");

        // Removes the trailing space. With only SMS and contacts on, the result is <Settings
        // BA="1" BS="1"></Settings>; with nothing on, the space after the tag name is removed,
        // giving <Settings></Settings>.
        sbUserSettings.deleteCharAt(sbUserSettings.length() - 1);
        sbUserSettings.append("></Settings>");

        return sbUserSettings.toString();
    }

    public boolean isLoggedInUser() {
        // Logged in means a non-empty stored guid.
        String guid = getGuid();
        return !GSUtilities.isNullOrEmpty(guid);
    }

    public boolean isLoggedInUser(boolean fromThread) {
        boolean loggedIn = isLoggedInUser();
        if (loggedIn)
            return true;

        // With fromThread, a missing guid is requested from the server, so call it only off the
        // main thread; any failure returns false. Otherwise a stored user name alone counts as
        // logged in.
        if (fromThread) {
            try {
                requestGuid(false);
                return isLoggedInUser();
            } catch (Exception e) {
            }
        } else {
            String email = oSharedPreferences.getPreferences("userName", "");
            if (!isNullOrEmpty(email))
                return true;
        }
        return false;
    }

    public boolean isSingIn() {
        // Reads the stored UserSignedIn flag, which is a separate value from the guid-based checks
        // above.
        return oSharedPreferences.getPreferences("UserSignedIn", false);
    }

    public void startMigrationService(boolean isMainDevice) {

        // Starts only when no instance is running. The running check uses a class-name string,
        // which must match MigrationServices' full name. The intent uses the application context.
        if (!isMigrationRunning()) {

            Intent intentMigration = new Intent(mContext.getApplicationContext(), MigrationServices.class);
            intentMigration.putExtra("extra_is_main_device", isMainDevice);

            mContext.startService(intentMigration);
        }
    }

    public boolean isMigrationRunning() {
        return GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.MigrationServices");
    }

    public boolean isCleanUpMyAndroidEnabled() {
        // Either the cleanup preference or the delete-camera-photo preference turns cleanup on.
        boolean enableCleanUp = oSharedPreferences.getPreferences(
                "enable_cleanup_my_android", false);
        enableCleanUp = enableCleanUp || oSharedPreferences.getPreferences(
            "EnableDeleteCameraPhoto", false);
        return enableCleanUp;
    }

    public int getCleanUpMyAndroidPeriod() {
        // The old period key, default 14, is only the fallback for the newer key.
        int period = oSharedPreferences.getPreferences(
                "DeleteCameraPhotoPeriod", 14);
        //used as the default if the setting below doesn't exist
        return oSharedPreferences.getPreferences(
                "enable_cleanup_my_android_period", period);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void copyText(String text) {
        // Before Honeycomb the old text clipboard is used; later versions store a plain-text
        // ClipData. Either way the same toast follows, through showToast when the Context is a
        // BaseActivity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            // Gets a handle to the clipboard service.
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE);
             ClipData clip = ClipData.newPlainText("Copied text", text);
            clipboard.setPrimaryClip(clip);
        }
        if (mContext instanceof BaseActivity)
            ((BaseActivity) mContext).showToast(R.string.refferals_Copied);
        else
            ToastUtil.show(mContext, R.string.refferals_Copied);
    }

    public String getResponse(InputStream inStream) {
        // readLine drops line endings, so the lines are joined with no newlines. The platform
        // default charset is used, and on IOException the text read so far is returned.
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(inStream));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            oG9Log.info("G9Utility : getResponse : IOException = "
                            + getErrorMessage(getClass(), e));
        } finally {
            GSUtilities.closeRes(reader);
        }
        return builder.toString();
    }

    public void loadThumbFromResource(final Handler handler, final ImageView imageView, final int redId) {
        // Decodes off the calling thread, then posts to handler. The handler must run on the
        // thread that owns imageView, normally the main thread, since views may only be changed
        // there.
        new Thread() {
            public void run() {

                final Drawable drawable = getVideoFrameDrawable(redId);

                handler.post(new Runnable() {

                    public void run() {
                        imageView.setImageDrawable(drawable);

                    }
                });
            }
        }.start();
    }

    public void loadThumbFromResourceSync(final ImageView imageView, final int redId) {
        // Decodes on the caller's thread, so a caller on the main thread blocks until the drawable
        // is ready.
        Drawable drawable = getVideoFrameDrawable(redId);
        imageView.setImageDrawable(drawable);

    }

    public Drawable getVideoFrameDrawable(int redId) {
        // Square size taken from a dimension resource in pixels, truncated.
        int dimen = (int) mContext.getResources().getDimension(R.dimen.video_frame_dimension);
        return ApplicationImages.getDrawable(redId, mContext, dimen, dimen);
    }

    public boolean KillTranscodingProcesses(){
        Process process = null;
        try{
            oG9Log.info("G9Utility : KillTranscodingProcesses : 1");
            // Lists processes named ffmpeg, reads all of the output before waitFor, and then uses
            // the exit code.
            process = Runtime.getRuntime().exec(new String[]{ "ps", "ffmpeg"} );
            oG9Log.info("G9Utility : KillTranscodingProcesses : 2");
            InputStreamReader input = new InputStreamReader(process.getInputStream());
            oG9Log.info("G9Utility : KillTranscodingProcesses : 3");
            BufferedReader result = new BufferedReader(input);
            oG9Log.info("G9Utility : KillTranscodingProcesses : 4");
            int read;
            char[] buffer = new char[5000];
            StringBuffer commandOutput = new StringBuffer();
            oG9Log.info("G9Utility : KillTranscodingProcesses : 5");
            while ((read = result.read(buffer)) > 0) {
                commandOutput.append(buffer, 0, read);
            }
            oG9Log.info("G9Utility : KillTranscodingProcesses : 6");
            result.close();
            oG9Log.info("G9Utility : KillTranscodingProcesses : 7");
            int returnCode = process.waitFor();
            String strPid = "";
            if (returnCode == 0){
                oG9Log.info("G9Utility : KillTranscodingProcesses : 8");
                String[] strProcesses = commandOutput.toString().split("\n|\r");
                if(strProcesses.length > 1) {
                    oG9Log.info("G9Utility : KillTranscodingProcesses : 9");
                    for (int i = 1; i < strProcesses.length; i++) {
                        strPid = strProcesses[i].split("\\s+")[1];
                        android.os.Process.killProcess(Integer.valueOf(strPid));
                        oG9Log.info("G9Utility : KillTranscodingProcesses : ffmpeg process with pid= " + strPid + " is killed");
                    }
                    return true;
                }
            }
            else {
                oG9Log.info("G9Utility : KillTranscodingProcesses : Failed listing FFmpeg processes");
                return false;
            }
        }
        catch (IOException e) {
            oG9Log.info("G9Utility : KillTranscodingProcesses : IOException = " + e.getMessage());

        } catch (InterruptedException e) {
            oG9Log.info("G9Utility : KillTranscodingProcesses : InterruptedException = " + e.getMessage());

        }
        catch (Exception e){
            oG9Log.info("G9Utility : KillTranscodingProcesses : Exception = " + e.getMessage());
        }
        finally {
            // The process is destroyed on every path, including after a failure.
            if (process != null)
                process.destroy();
        }

        return false;

    }

    // ---- the older screens' names for the helpers that moved to the *Util classes ----

    /**
     * The cache folders of the backup: the root, the exported contacts, messages and call logs,
     * and the phone's storage roots and camera folders.
     */
    public enum CacheDir {
        ROOT, CONTATCT, SMS, CALLLOG, INTERNALSDCARD, EXTERNALSDCARD, DCIM_INTERNAL, DCIM_EXTERNAL
    }

    /**
     * Creates the cache folders (where missing) and returns where they are.
     */
    public HashMap<CacheDir, String> vCreateCasheDirectory() {
        // Only the root is created here; mkdirs does nothing when it already exists. The three
        // export folders are what CacheUtil.getCacheDirectory returns for each CacheFolders value,
        // and the last four are storage paths from StorageUtil.
        HashMap<CacheDir, String> paths = new HashMap<CacheDir, String>();
        File root = new File(CacheUtil.getCacheDirectory());
        root.mkdirs();
        paths.put(CacheDir.ROOT, root.getAbsolutePath());
        paths.put(CacheDir.CONTATCT, CacheUtil.getCacheDirectory(mContext, CacheUtil.CacheFolders.CONTACTS).getAbsolutePath());
        paths.put(CacheDir.SMS, CacheUtil.getCacheDirectory(mContext, CacheUtil.CacheFolders.SMS).getAbsolutePath());
        paths.put(CacheDir.CALLLOG, CacheUtil.getCacheDirectory(mContext, CacheUtil.CacheFolders.CALLS).getAbsolutePath());
        paths.put(CacheDir.INTERNALSDCARD, StorageUtil.getInternalSdcardPath());
        paths.put(CacheDir.EXTERNALSDCARD, StorageUtil.getExternalSdcardPath());
        paths.put(CacheDir.DCIM_INTERNAL, StorageUtil.getInternalDCIMPath());
        paths.put(CacheDir.DCIM_EXTERNAL, StorageUtil.getExternalDCIMPath());
        return paths;
    }

    public boolean isMainDevice() {
        // Asks DeviceInfoUtil whether this install is the account's main device.
        return DeviceInfoUtil.isMainDevice(mContext);
    }

    public String getDeviceID() {
        // Returns the main device's id, which can differ from getCurrentDeviceId below.
        return DeviceInfoUtil.getMainDeviceId(mContext);
    }

    public String getCurrentDeviceId() {
        return DeviceInfoUtil.getCurrentDeviceId(mContext);
    }

    public String GetDeviceDBName() {
        // Database name of the main device.
        return DeviceDatabaseUtil.getMainDBName(mContext);
    }

    public UserInfo getUserInfo() {
        return UserUtil.getUserInfo(mContext);
    }

    public HashMap<String, ArrayList<String>> GetUserExtensions(boolean bIsDefault) {
        return UserExtensionsUtil.getUserExtensions(mContext, bIsDefault);
    }

    public boolean isFileFromCamera(String path) {
        return StorageUtil.isCameraFile(path);
    }

    public boolean isPhoto(String fileName) {
        return UserExtensionsUtil.isPhoto(mContext, fileName);
    }

    public boolean isUploadWhenChargingEnabled() {
        return BackupSettingUtil.isUploadWhenChargingEnabled(mContext);
    }

    public boolean isCharging() {
        return BackupSettingUtil.isCharging(mContext);
    }

    public boolean startTimelineService(boolean bManualStart) {
        return BackupServiceUtil.startTimelineService(mContext, bManualStart);
    }

    public void stopTimelineService() {
        BackupServiceUtil.stopTimelineService(mContext);
    }

    public boolean startTimelineService() {
        return BackupServiceUtil.startTimelineService(mContext);
    }

    public boolean pauseTimeLineServiceIfRunning() {
        return BackupServiceUtil.pauseTimeLineServiceIfRunning(mContext);
    }

    public boolean resumeTimelineServiceIfPaused() {
        return BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
    }

    public void runFirstTimeBackup() {
        BackupServiceUtil.runFirstTimeBackup(mContext);
    }

    public void RegisterAlarmsAndServices(boolean isBootComplete) {
        ScheduleTimeUtil.RegisterAlarmsAndServices(mContext, isBootComplete);
    }

    public String GetDeviceDBName(String sDeviceID) {
        // Database name for the given device id.
        return DeviceDatabaseUtil.getMainDBName(mContext, sDeviceID);
    }

    public UserInfo getUserInfo(String sDeviceID) {
        return UserUtil.getUserInfo(mContext, sDeviceID);
    }

    public String getTrimmedPhone(String phoneNumber) {
        return PhoneNumberUtil.getTrimmedPhone(phoneNumber);
    }

    public int convertValue(int unit, float value) {
        // Converts with any TypedValue unit and truncates: 14sp at a scaled density of 3 gives
        // 42px.
        return (int) TypedValue.applyDimension(unit, value, mContext.getResources().getDisplayMetrics());
    }

    public void vShowLargeThumbImg(String sDeviceID, int pos, String LevelID) {
        // Passes no activity, so the viewer opens with a plain start and no result comes back.
        vShowLargeThumbImg(sDeviceID, pos, LevelID, null);
    }

    public void vShowLargeThumbImgFromDelete(String sDeviceID, int pos, String LevelID) {
        // Same as the three-argument viewer call, with no activity and no result.
        vShowLargeThumbImg(sDeviceID, pos, LevelID, null);
    }

    public Enumeration.CheckRootKey checkRootKey(Activity activity, String sRootKeyPkgName) {
        // Checks the root-key package through the activity's CheckRootKeyUtil.
        return CheckRootKeyUtil.getInstance(activity).checkRootKey(sRootKeyPkgName);
    }

    public void vCheckRootKey() {
        // Runs the root-key check on mContext's CheckRootKeyUtil.
        CheckRootKeyUtil.getInstance(mContext).vCheckRootKey();
    }

    public void vUpdateUserRootedFlag(Activity activity, G9SharedPreferences oPreferences, boolean isActivated) {
        // The preferences parameter is not needed; only the activation flag is passed on.
        CheckRootKeyUtil.getInstance(activity).vUpdateUserRootedFlag(isActivated);
    }

    /**
     * Asks for root access and waits for the answer, so callers run it off the main thread.
     */
    public boolean isAccessGiven(Activity activity, boolean showProgress) {
        return RootTools.isAccessGiven();
    }

    public void showDialog(Enumeration.CheckRootKey rootKey, Activity activity) {
        // The activity must be a FragmentActivity, since it is cast to build the dialog.
        RootKeyDialog.newInstance((FragmentActivity) activity).setRootKey(rootKey).build().show();
    }

    /**
     * Reads the battery state once (the battery broadcast is sticky) into the preferences, and into
     * level when one is given.
     */
    public void registerBatteryReceiver(AtomicInteger level) {
        // Registering a null receiver only returns the last sticky battery intent, so nothing
        // stays registered. A missing level is stored as -1, and both charging and full count as
        // charging.
        Intent battery = mContext.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null)
            return;
        int nLevel = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        G9SharedPreferences oPreferences = G9SharedPreferences.getInstance(mContext);
        oPreferences.setPreferences(G9Constant.BATTERY_LEVEL, nLevel);
        oPreferences.setPreferences(G9Constant.BATTERY_IS_CHARGING, status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
        if (level != null)
            level.set(nLevel);
    }

    public void registerBatteryReceiverAndRunScheduleUpload() {
        // Refreshes the stored battery values, then registers alarms and services for a start that
        // is not a boot.
        registerBatteryReceiver(null);
        ScheduleTimeUtil.RegisterAlarmsAndServices(mContext, false);
    }

    /**
     * An account whose devices have not been migrated yet goes to the migration screen first
     * (which finishes activity); returns whether the migration is done.
     */
    public boolean bCheckMultiDeviceMigration(Activity activity, G9SharedPreferences oPreferences) {
        // A stored migration flag returns true without starting anything.
        if (oPreferences.getPreferences(G9Constant.MULTIPLE_DEVICE_MIGRATION, false))
            return true;
        MigrationActivity.start(activity);
        return false;
    }

    /**
     * Shows the what's new pages once for each installed version.
     */
    public void ShowOrNotWhatsNew(Activity activity) {
        G9SharedPreferences oPreferences = G9SharedPreferences.getInstance(mContext);
        String version;
        try {
            // A missing package or a null version name shows nothing. The version is saved before
            // the screen starts, so the pages appear once per version even if the user leaves them
            // at once.
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (version != null && !version.equals(oPreferences.getPreferences("WhatsNewShownVersion", ""))) {
            oPreferences.setPreferences("WhatsNewShownVersion", version);
            WhatsNewActivity.start(activity);
        }
    }

    public void ShowRateDialog() {
        // mContext must be a FragmentActivity, since it is cast to show the dialog.
        RateDialog.newInstance((FragmentActivity) mContext).build().show();
    }

    public void RateUs(Activity activity) {
        // The activity is cast to FragmentActivity before the rate page opens.
        WebViewUtil.rate((FragmentActivity) activity);
    }

    public void ShowWebView(String url) {
        // Opens url through WebViewUtil with the held Context.
        WebViewUtil.show(mContext, url);
    }

    public void vShowPage(String url) {
        WebViewUtil.show(mContext, url);
    }

    public void ShowBonusGiftDialog(BonusGiftInfo oGiftInfo) {
        // mContext must be a FragmentActivity to host the dialog.
        BonusGiftDialog.showInstance((FragmentActivity) mContext, oGiftInfo);
    }

    public void vLogoutUserSession(boolean bShowLogoutDialog) {
        // Full cleanup followed by the home screen happens only when asked for and when mContext
        // is a FragmentActivity; every other case goes through UserUtil.logout.
        if (bShowLogoutDialog && mContext instanceof FragmentActivity) {
            UserUtil.cleanUpEverything(mContext);
            HomeActivity.start(mContext, true);
        } else {
            UserUtil.logout(mContext);
        }
    }

    /**
     * A logout forced by the server (its error code) tells the user why on the home screen.
     */
    public void vLogoutUserSession(int nErrorCode) {
        // Takes the same path as vLogoutUserSession(true).
        vLogoutUserSession(true);
    }

    public void vShowLargeThumbImg(String sDeviceID, int pos, String LevelID, boolean bFromTimeline) {
        // bFromTimeline does not change anything; the viewer opens with a plain start.
        vShowLargeThumbImg(sDeviceID, pos, LevelID, null);
    }

    /**
     * A message dialog with an OK button.
     */
    public void vShowDialog(String sTitle, String sMessage) {
        // Needs a Context that can host the dialog; OK only closes it.
        MaterialDialog.newInstance(mContext).setTitle(sTitle).setMessage(sMessage)
                .setPositiveAction(R.string.general_OK).build().show();
    }

    /**
     * The storage pie of the status screen: one slice per backed-up category with its size, in
     * the pie colours (one slice of the used space when no category sizes are stored).
     */
    public ArrayList<PieSlice> getPieSlices() {
        // Starts from an empty list, so every slice is new and colours are given in order.
        return updatePieSlices(new ArrayList<PieSlice>());
    }

    /**
     * Sets the current sizes as the slices' goal values (for the graph's animation), adding or
     * dropping slices to match the categories.
     */
    public ArrayList<PieSlice> updatePieSlices(ArrayList<PieSlice> slices) {
        int[] colors = {R.color.Piegraph_Slice1, R.color.Piegraph_Slice2, R.color.Piegraph_Slice3,
                R.color.Piegraph_Slice4, R.color.Piegraph_Slice5};
        // Works on a copy of the stored category sizes. When none are stored, one slice named by
        // the "used" string holds UserUsedSpace, which defaults to "0".
        HashMap<String, String> sizes = new HashMap<String, String>(new DataStorage(mContext).ReadCategoriesSizesHash());
        if (sizes.isEmpty())
            sizes.put(mContext.getString(R.string.general_used), G9SharedPreferences.getInstance(mContext).getPreferences("UserUsedSpace", "0"));
        ArrayList<String> categories = new ArrayList<String>(sizes.keySet());
        // Sorting the names keeps slice order, and so colours, stable between updates; extra
        // slices are removed from the end, so three old slices and two categories keep the first
        // two.
        java.util.Collections.sort(categories);
        while (slices.size() > categories.size())
            slices.remove(slices.size() - 1);
        for (int i = 0; i < categories.size(); i++) {
            float value;
            try {
                value = Float.parseFloat(sizes.get(categories.get(i)));
            } catch (Exception e) {
                value = 0;
            }
            // Only new slices get a colour, cycling through the five, so the sixth reuses the
            // first. Existing slices keep theirs and get a new title and goal value; an unreadable
            // size counts as 0.
            if (i == slices.size()) {
                PieSlice slice = new PieSlice();
                slice.setColor(mContext.getResources().getColor(colors[i % colors.length]));
                slice.setValue(value);
                slices.add(slice);
            }
            slices.get(i).setTitle(categories.get(i));
            slices.get(i).setGoalValue(value);
        }
        return slices;
    }
}
