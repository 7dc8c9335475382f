package com.obrono.Utility;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CalendarContract;
import android.provider.DocumentsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Managers.BackUpManager;
import com.obrono.Managers.UserManager;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.ResponseItem;

import org.repackage.ksoap2.transport.HttpTransportSE;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.api.Status;
import com.obrono.Api.SignInApi;
import com.obrono.UI.Dialog.AdsDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.gcloudbackup.DashboardContainerActivity;
import com.obrono.interfaces.OnMultiAccountDialogClickListener;
/**
 * The older code's shared helpers: text, Base64 and hashing, sizes and dates, the service
 * addresses, connectivity, battery, storage, permissions, special offers and broadcasts.
 */
public class GSUtilities {

    /**
     * The photo list handed from a gallery screen to the image viewer, which takes it over.
     */
    public static ArrayList<FileInfo> TempList;

    /**
     * The setting that points the older servers at another address (this machine's replacement
     * server); the app's own address is the ServerURL resource.
     */
    public static final String SERVER_URL_SETTING = "gcloud.legacy.url";

    private static final long FILETIME_EPOCH_DIFF = 11644473600000L;
    private static final String PREFS_CHECKED_PERMISSIONS = "CheckedPermissions";
    private static final String BROADCAST_TITLE = "BroadcastTitle";
    private static final String BROADCAST_MESSAGE = "BroadcastMessage";
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    // ---- text ----

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || isNullOrEmpty(value.toString());
    }

    public static String capitalizeFirstLetter(String value) {
        if (isNullOrEmpty(value)) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }

    public static void closeRes(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static void closeRes(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static String sGetFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        return dot > slash && dot >= 0 ? fileName.substring(dot + 1) : "";
    }

    public static String sGetFileExtension(File file) {
        return sGetFileExtension(file.getName());
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String formatString(long currentTime, String extension) {
        return String.format(Locale.US, "%1$d.%2$s", currentTime, extension);
    }

    // ---- Base64 and hashing ----

    public static String sEncodeBase64(String value) {
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sEncBase64(String value) {
        return sEncodeBase64(value);
    }

    public static String sDecodeBase64(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static String sStringToSHA256(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(value.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sStringToHMACMD5(String value, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            return toHex(mac.doFinal(value.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The password sent with each service call: an HMAC-SHA256 of the time stamp, keyed with the
     * user's guid (or e-mail) and the SHA-256 of the password, which the server keeps, so the password itself never travels and an old request
     * cannot be replayed with another time stamp.
     */
    public static String sGetUserPassword(String guid, String password, String timeStamp) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((guid + ":" + sStringToSHA256(password)).getBytes("UTF-8"), "HmacSHA256"));
        return toHex(mac.doFinal(timeStamp.getBytes("UTF-8")));
    }

    public static String sFileToMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            closeRes(in);
        }
    }

    public static String sCreateUUID() {
        return UUID.randomUUID().toString();
    }

    public static int getHashCode(ResponseItem item) {
        return (item.fileNameBase64 + "|" + item.modifiedDate + "|" + item.fileLength).hashCode();
    }

    // ---- sizes ----

    public static String formatSize(double size) {
        if (size <= 0) {
            return "0 B";
        }
        int unit = Math.min(SIZE_UNITS.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, unit)) + " " + SIZE_UNITS[unit];
    }

    public static String formatSize(String size) {
        try {
            return formatSize(Double.parseDouble(size));
        } catch (Exception e) {
            return formatSize(0);
        }
    }

    public static String formatSizee(String size) {
        return formatSize(size);
    }

    /**
     * A size already scaled to its unit, rounded to two decimals for display.
     */
    public static float formatSizee(float size) {
        return Math.round(size * 100) / 100f;
    }

    public static String formatSize(double size, boolean withFraction) {
        return sFormatSize(size, withFraction);
    }

    public static String formatSize(long size, boolean withFraction, boolean withUnit) {
        String formatted = sFormatSize(size, withFraction);
        return withUnit ? formatted : formatted.substring(0, formatted.indexOf(' '));
    }

    public static String sFormatSize(double size) {
        return formatSize(size);
    }

    public static String sFormatSize(double size, boolean withFraction) {
        if (withFraction) {
            return formatSize(size);
        }
        if (size <= 0) {
            return "0 B";
        }
        int unit = Math.min(SIZE_UNITS.length - 1, (int) (Math.log10(size) / Math.log10(1024)));
        return Math.round(size / Math.pow(1024, unit)) + " " + SIZE_UNITS[unit];
    }

    public static String sGetTotalStorage(G9SharedPreferences preferences) {
        return formatSize(preferences.getPreferences("UserCapacity", "0"));
    }

    public static String sGetUsedSpace(G9SharedPreferences preferences) {
        return formatSize(preferences.getPreferences("UserUsedSpace", "0"));
    }

    public static long lGetaddedCapacity(Context context, long capacity, int flag) {
        return capacity;
    }

    public static String sFormatTapjoyString(Context context) {
        return context.getString(R.string.tapjoy_space_format, formatSize(107374182L));
    }

    /**
     * The file extension of an exported data type, from the negative size code that its folder
     * carries in a listing (CALLLOG_FILE_SIZE gives "jsoncalllog"); "" for any other size.
     */
    public static String sGetExportedName(long size) {
        if (size == G9Constant.CONTACT_FILE_SIZE) return Enumeration.FolderType.Contacts.getMimiType();
        if (size == G9Constant.SMS_FILE_SIZE) return Enumeration.FolderType.SMS.getMimiType();
        if (size == G9Constant.CALLLOG_FILE_SIZE) return Enumeration.FolderType.CallLog.getMimiType();
        if (size == G9Constant.CALENDARS_FILE_SIZE) return Enumeration.FolderType.Calendars.getMimiType();
        if (size == G9Constant.SETTINGS_FILE_SIZE) return Enumeration.FolderType.Settings.getMimiType();
        if (size == G9Constant.BOOKMARK_FILE_SIZE) return Enumeration.FolderType.BookMark.getMimiType();
        return "";
    }

    // ---- dates ----

    /**
     * Now, as a Windows file time (100 ns units since 1601), the time format of the service.
     */
    public static long sGetCurrentTimeStamp() {
        return (System.currentTimeMillis() + FILETIME_EPOCH_DIFF) * 10000;
    }

    public static int nGetTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    private static long toMillis(String dateValue) {
        long value = Long.parseLong(dateValue.trim());
        // Windows file times (100 ns units since 1601) are far larger than Unix milliseconds.
        return value > 100000000000000L ? value / 10000 - FILETIME_EPOCH_DIFF : value;
    }

    public static long sGetTimeStampFromFiletime(String fileTime) {
        return toMillis(fileTime);
    }

    public static String sGetTimeFromFiletime(String fileTime) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(toMillis(fileTime)));
    }

    public static long sGetTimeStampFromFiletime(long fileTime) {
        return toMillis(String.valueOf(fileTime));
    }

    public static String sGetTimeFromFiletime(long fileTime) {
        return sGetTimeFromFiletime(String.valueOf(fileTime));
    }

    public static String sFleTimeToDate(String dateValue, int offsetMinutes) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault())
                .format(new Date(toMillis(dateValue) + offsetMinutes * 60000L));
    }

    public static String getDateTime(String dateValue, int offsetMinutes) {
        return sFleTimeToDate(dateValue, offsetMinutes);
    }

    public static String getDateTimeForName(String dateValue, int offsetMinutes) {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
                .format(new Date(toMillis(dateValue) + offsetMinutes * 60000L));
    }

    public static String sFleTimeToDate(long dateValue, int offsetMinutes) {
        return sFleTimeToDate(String.valueOf(dateValue), offsetMinutes);
    }

    public static String getDateTime(long dateValue, int offsetMinutes) {
        return sFleTimeToDate(String.valueOf(dateValue), offsetMinutes);
    }

    public static String getDateTimeForName(long dateValue, int offsetMinutes) {
        return getDateTimeForName(String.valueOf(dateValue), offsetMinutes);
    }

    public static boolean isToday(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Sunday to Saturday, as Enumeration.UploadRepeatDays lists them.
     */
    public static String[] getWeekDays(Context context) {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        return Arrays.copyOfRange(names, Calendar.SUNDAY, Calendar.SATURDAY + 1);
    }

    public static String sGetLastBackup(Context context, long lastBackupTime) {
        if (lastBackupTime <= 0) {
            return context.getString(R.string.status_NoBackupYet);
        }
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(new Date(lastBackupTime));
    }

    /**
     * The date and time of the next scheduled backup: the "At" schedule when scheduled upload is
     * on, otherwise the start of the charging window.
     */
    public static String sGetScheduleRunningTime(Context context) {
        long next;
        if (BackupSettingUtil.isScheduleUploadEnabled(context)) {
            next = ScheduleTimeUtil.getNextScheduleTimeAt(context, ScheduleTimeUtil.getScheduleRepeatDays(context));
        } else {
            next = ScheduleTimeUtil.getNextScheduleTimeFrom(context, 24 * 60 * 60 * 1000);
        }
        if (next == 0) {
            next = System.currentTimeMillis();
        }
        Date date = new Date(next);
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    public static boolean bIsScheduleEnabled(Context context) {
        return BackupSettingUtil.isScheduleUploadEnabled(context);
    }

    public static long GetDBLastModDate(Context context, String dbName) {
        return G9SharedPreferences.getInstance(context).getPreferences("DBLastModDate_" + dbName, 0L);
    }

    public static void SaveDBLastModDate(Context context, String dbName, long lastModified) {
        G9SharedPreferences.getInstance(context).setPreferences("DBLastModDate_" + dbName, lastModified);
    }

    // ---- service addresses ----

    /**
     * The older servers' root address, ending in "/".
     */
    public static String getServerUrl(Context context) {
        String url = System.getProperty(SERVER_URL_SETTING);
        if (isNullOrEmpty(url)) {
            url = context.getString(R.string.ServerURL);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static HttpTransportSE getServiceUrl(Context context) {
        return new HttpTransportSE(getServerUrl(context) + G9Constant.SERVICE_URL);
    }

    public static HttpTransportSE getServiceUrl(Context context, int timeout) {
        return new HttpTransportSE(getServerUrl(context) + G9Constant.SERVICE_URL, timeout);
    }

    public static HttpTransportSE getServiceUrlPrev(Context context) {
        return new HttpTransportSE(getServerUrl(context) + G9Constant.SERVICE_PREV_URL);
    }

    public static String getRestServiceUrl(Context context) {
        return getServerUrl(context) + G9Constant.RESTSERVICE_URL;
    }

    public static String getServicePageUrl(Context context) {
        return getServerUrl(context) + G9Constant.SERVICEPAGE_URL;
    }

    public static String getSpreadWorldUrl(Context context) {
        return getServerUrl(context) + "Referral?code=%1$s";
    }

    /**
     * The address of a file's thumbnail (type "s") or large preview (type "l").
     */
    public static String sGenerateThumbUrl(Context context, String fileNameBase64, String modificationDate, long size, String type) {
        try {
            return getServicePageUrl(context) + "?action=thumb&type=" + type
                    + "&path=" + URLEncoder.encode(fileNameBase64, "UTF-8")
                    + "&date=" + modificationDate + "&size=" + size;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getThumbFullUrl(String thumbUrl, FileInfo fileInfo) {
        if (thumbUrl == null || thumbUrl.startsWith("http") || thumbUrl.startsWith("file")) {
            return thumbUrl;
        }
        return new File(thumbUrl).exists() ? "file://" + thumbUrl : thumbUrl;
    }

    public static String readAndCloseStream(HttpURLConnection connection) {
        InputStream in = null;
        try {
            in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // called from the upload managers' IOException handlers to drain a failed connection
            return "";
        } finally {
            closeRes(in);
            connection.disconnect();
        }
    }

    public static String setParameters(Context context, String info) {
        return "[" + UserUtil.getAccountEmail(context) + "] " + info;
    }

    // ---- phone numbers and e-mail ----

    public static boolean bIsValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String sGetTrimmedPhoneNum(CharSequence phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.toString().replaceAll("[^0-9]", "");
        if (digits.startsWith("00")) {
            digits = digits.substring(2);
        } else if (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return digits;
    }

    /**
     * "countryCode-phone", the form the server stores phone numbers in.
     */
    public static String sGetFullPhoneNum(String phone, String countryCode) {
        return countryCode + "-" + sGetTrimmedPhoneNum(phone);
    }

    public static String sGetPhoneFromFullPhone(String fullPhone) {
        if (fullPhone == null) {
            return "";
        }
        int dash = fullPhone.indexOf('-');
        return dash >= 0 ? fullPhone.substring(dash + 1) : fullPhone;
    }

    public static String sGetCountryCodeFromFullPhone(String fullPhone) {
        if (fullPhone == null) {
            return "";
        }
        int dash = fullPhone.indexOf('-');
        return dash >= 0 ? fullPhone.substring(0, dash).replace("+", "") : "";
    }

    public static String sGetUserPersonalEmail(Context context) {
        return UserUtil.getAccountEmail(context);
    }

    // ---- device, connectivity, battery ----

    public static boolean isAOSFlavor() {
        return !G9FlavorConstants.PACKAGE_NAME.equals("com.obrono.gcloudbackup");
    }

    public static boolean isArabicLanguage() {
        return "ar".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isArabicOrHebrewLanguage() {
        String language = Locale.getDefault().getLanguage();
        return "ar".equals(language) || "he".equals(language) || "iw".equals(language);
    }

    public static boolean bIsTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean ISAboveKitKat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    public static boolean bDeviceHasIMEICode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean IsPrimaryDevice(Context context) {
        return DeviceInfoUtil.isMainDevice(context);
    }

    public static Enumeration.Connection IsWiFiConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Enumeration.Connection.NotConnected;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? Enumeration.Connection.WiFi : Enumeration.Connection.Mobile;
    }

    public static boolean bAnyConnectioAvialble(Context context) {
        return IsWiFiConnection(context) != Enumeration.Connection.NotConnected;
    }

    public static boolean isInternetConnectionsAvialble(Context context) {
        return bAnyConnectioAvialble(context);
    }

    public static float getBatteryLevel(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 100f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? 100f : level * 100f / scale;
    }

    /**
     * 0 when not charging, otherwise the BatteryManager plug type (AC, USB, wireless).
     */
    public static int checkChargingState(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }

    public static int iGetMinimumBatteryLevel(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(G9Constant.BATTERY_LEVEL, G9Constant.DEFAULT_BATTERY_LEVEL);
    }

    @SuppressWarnings("deprecation")
    public static boolean bIsServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppNameFromPkgName(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return String.valueOf(packageManager.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static String ReturnDefaultSMSApp(Context context) {
        return Telephony.Sms.getDefaultSmsPackage(context);
    }

    public static int getThemeAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    public static void vShowHideSoftKeyboard(Context context, boolean show, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null || view == null) {
            return;
        }
        if (show) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static View oGetMessageView(Context context, String message) {
        TextView view = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(message);
        return view;
    }

    // ---- storage ----

    public static ArrayList<String> GetStoragePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String external = StorageUtil.getExternalSdcardPath();
        if (!isNullOrEmpty(external) && !paths.contains(external)) {
            paths.add(external);
        }
        return paths;
    }

    /**
     * Whether the phone memory (or the SD card) has more free space than fileSize megabytes.
     */
    public static boolean bHasAvailableSize(double fileSize, boolean phoneMemory) {
        File root = phoneMemory || isNullOrEmpty(StorageUtil.getExternalSdcardPath())
                ? Environment.getExternalStorageDirectory() : new File(StorageUtil.getExternalSdcardPath());
        return root.getUsableSpace() / (1024.0 * 1024.0) > fileSize;
    }

    public static String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), G9FlavorConstants.RESTORED_FILES_FOLDER + "/.cache").getAbsolutePath();
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    public static File getDowloadFolder() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Creates the hidden file that marks the app's restore folder in shared storage.
     */
    public static void vCreateDummyFile() {
        File folder = new File(Environment.getExternalStorageDirectory(), G9FlavorConstants.RESTORED_FILES_FOLDER);
        try {
            if (folder.isDirectory() || folder.mkdirs()) {
                new File(folder, ".nomedia").createNewFile();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * The restored name of a file: its name, with "(n)" added when a file of that name is already
     * in the restore folder.
     */
    public static String sRepareFileNameIfNeeded(String fileName, Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), G9FlavorConstants.RESTORED_FILES_FOLDER);
        if (!new File(folder, fileName).exists()) {
            return fileName;
        }
        String extension = sGetFileExtension(fileName);
        String base = extension.length() > 0 ? fileName.substring(0, fileName.length() - extension.length() - 1) : fileName;
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + (extension.length() > 0 ? "." + extension : "");
            if (!new File(folder, candidate).exists()) {
                return candidate;
            }
        }
    }

    public static String getAlternativePath(G9File file) {
        String path = file.getAbsolutePath();
        String internal = StorageUtil.getInternalSdcardPath();
        String external = StorageUtil.getExternalSdcardPath();
        if (!isNullOrEmpty(internal) && !isNullOrEmpty(external)) {
            if (path.startsWith(internal)) {
                return external + path.substring(internal.length());
            }
            if (path.startsWith(external)) {
                return internal + path.substring(external.length());
            }
        }
        return path;
    }

    /**
     * Whether a queued file is one of the app's data exports (contacts, messages, call logs ...),
     * known by its extension as UserExtensionsUtil.isExportedFiles knows it: G9File.getExportedG9File
     * gives them the virtual path "/" + the file's name.
     */
    public static boolean isExportedFile(String virtualPath) {
        String fileType = sGetFileExtension(virtualPath);
        return fileType.equals("contacts") || fileType.equals("calllog") || fileType.equals("jsoncalllog")
                || fileType.equals("bookmarks") || fileType.equals("messages") || fileType.equals("jsonmessages")
                || fileType.equals("settings") || fileType.equals("calendars");
    }

    /**
     * Whether a file is one of the app's exported data files (contacts, messages, call logs ...),
     * which are imported on restore instead of being copied.
     */
    public static boolean isImportedFile(String fileName) {
        String extension = sGetFileExtension(fileName).toLowerCase(Locale.US);
        for (Enumeration.FolderType type : new Enumeration.FolderType[]{Enumeration.FolderType.Contacts,
                Enumeration.FolderType.SMS, Enumeration.FolderType.CallLog, Enumeration.FolderType.Calendars,
                Enumeration.FolderType.BookMark, Enumeration.FolderType.Settings}) {
            if (extension.equals(type.getMimiType())) {
                return true;
            }
        }
        return false;
    }

    public static boolean bSetGetLatestVersionForPath(String path) {
        return path != null && !path.contains("*");
    }

    public static Uri getTreeUri(Context context) {
        String uri = G9SharedPreferences.getInstance(context).getPreferences("external_sd_card_uri", "");
        return isNullOrEmpty(uri) ? null : Uri.parse(uri);
    }

    public static String getFullPathFromTreeUri(Context context, Uri treeUri) {
        if (treeUri == null) {
            return null;
        }
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        String[] parts = documentId.split(":", 2);
        String root = "primary".equalsIgnoreCase(parts[0])
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + parts[0];
        return parts.length > 1 && parts[1].length() > 0 ? root + File.separator + parts[1] : root;
    }

    public static Uri CalendarUriAsSyncAdapter(Uri uri, String accountName, String accountType) {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }

    // ---- permissions ----

    public static void addPermissionAsChecked(Context context, String permission) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_CHECKED_PERMISSIONS, Context.MODE_PRIVATE);
        Set<String> checked = new HashSet<String>(preferences.getStringSet("checked", new HashSet<String>()));
        checked.add(permission);
        preferences.edit().putStringSet("checked", checked).apply();
    }

    public static void addPermissionAsChecked(Context context, String[] permissions) {
        for (String permission : permissions) {
            addPermissionAsChecked(context, permission);
        }
    }

    /**
     * The permissions the selected backup data types need.
     */
    public static String[] getBackupSelectionPermissions(Context context) {
        List<String> permissions = new ArrayList<String>();
        List<Enumeration.FolderType> selected = BackUpManager.getFolderTypeSelected(context);
        if (selected.contains(Enumeration.FolderType.Contacts)) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }
        if (selected.contains(Enumeration.FolderType.SMS)) {
            permissions.add(Manifest.permission.READ_SMS);
        }
        if (selected.contains(Enumeration.FolderType.CallLog)) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
        }
        if (selected.contains(Enumeration.FolderType.Calendars)) {
            permissions.add(Manifest.permission.READ_CALENDAR);
        }
        if (selected.contains(Enumeration.FolderType.Photos) || selected.contains(Enumeration.FolderType.Video)
                || selected.contains(Enumeration.FolderType.Music) || selected.contains(Enumeration.FolderType.Documents)) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    // ---- special offers and broadcasts ----

    public static boolean IsSpecialOfferValid(Context context) {
        long end = G9SharedPreferences.getInstance(context).getPreferences(G9Constant.SPECIALOFFER_ENDDATE, 0L);
        return end > System.currentTimeMillis();
    }

    public static void ResetSpecialOfferTime(Context context, long durationMillis, boolean opened) {
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        preferences.setPreferences(G9Constant.SPECIALOFFER_ENDDATE, System.currentTimeMillis() + durationMillis);
        preferences.setPreferences(G9Constant.SPECIALOFFER_OPENED, opened);
    }

    public static void StopSpecialOfferValidity(Context context) {
        G9SharedPreferences.getInstance(context).setPreferences(G9Constant.SPECIALOFFER_ENDDATE, 0L);
    }

    public static void SetBroadcastMessage(Context context, String title, String message) {
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        preferences.setPreferences(BROADCAST_TITLE, title);
        preferences.setPreferences(BROADCAST_MESSAGE, message);
    }

    /**
     * Shows the broadcast message stored by SetBroadcastMessage once, then forgets it.
     */
    public static void ShowBroadCastIfExist(Context context) {
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        String message = preferences.getPreferences(BROADCAST_MESSAGE, "");
        if (isNullOrEmpty(message) || !(context instanceof Activity)) {
            return;
        }
        String title = preferences.getPreferences(BROADCAST_TITLE, "");
        preferences.removePref(BROADCAST_TITLE);
        preferences.removePref(BROADCAST_MESSAGE);
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.general_OK, null).show();
    }

    /**
     * Fetches the images of the special offer (store banners and product images) into the app's
     * files, each under its key.
     */
    public static void DownloadOfferImages(Context context, SpecialOffer offer) {
        UserManager userManager = new UserManager(context);
        for (java.util.Map<String, String> urls : Arrays.asList(offer.getStoreBannerUrls(), offer.getStoreProductsUrls())) {
            if (urls == null) {
                continue;
            }
            for (java.util.Map.Entry<String, String> entry : urls.entrySet()) {
                if (!isNullOrEmpty(entry.getValue())) {
                    userManager.DownloadSpecialOfferImage(entry.getValue(),
                            new File(context.getFilesDir(), SpecialOffer.class.getSimpleName() + "_" + entry.getKey()).getPath());
                }
            }
        }
    }

    /**
     * Tells the older status screens (and stores) the backup status, the file being uploaded and
     * the service state code, with the counts and storage they show.
     */
    public static void vFillIntentData(Context context, String status, String currentFile, String serviceStart) {
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        preferences.setPreferences(G9Constant.UPLOAD_STATUS, status);
        preferences.setPreferences(G9Constant.CURRENT_FILE_UPLOADED, currentFile);
        Intent intent = new Intent("com.obrono.gcloudbackup.UpdateUI");
        intent.setPackage(context.getPackageName());
        intent.putExtra("Status", status);
        intent.putExtra("CurrentFile", currentFile);
        intent.putExtra("ServiceStart", serviceStart);
        intent.putExtra("PendingFile", preferences.getPreferences("PendingFile", "0"));
        intent.putExtra("UploadedFile", preferences.getPreferences("UploadedFile", "0"));
        intent.putExtra("Storage", preferences.getPreferences("UserUsedSpace", "0"));
        intent.putExtra("TotalStorage", preferences.getPreferences("UserCapacity", "0"));
        context.sendBroadcast(intent);
    }

    /**
     * The number of files and apps backed up, as the status screens show it.
     */
    public static String numOfAppsAndAppFilesUploaded(Context context) {
        long files = new DataStorage(context).openDBConnection().lReadUploadedFilesCount(0);
        return String.valueOf(files + new G9Utility(context).numOfUploadedApps());
    }

    public static boolean vUploadAppIconToCloud(String packageName, Context context, DataStorage dataStorage) {
        return uploadIcon(packageName, context, dataStorage, false);
    }

    public static boolean vUploadSmartAppIconToCloud(String packageName, Context context, DataStorage dataStorage) {
        return uploadIcon(packageName, context, dataStorage, true);
    }

    private static boolean uploadIcon(String packageName, Context context, DataStorage dataStorage, boolean smartApp) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            byte[] bytes = png.toByteArray();
            return dataStorage.vUploadAppIcons(new java.io.ByteArrayInputStream(bytes), packageName, bytes.length, smartApp);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- ads ----

    /**
     * Loads the banner, unless the user bought the removal of ads: then the banner and its close
     * button are hidden.
     */
    public static void vPublishingAds(com.google.android.gms.ads.AdView adView, G9Log log, Context context, View closeButton) {
        if (new G9Utility(context).bIsRemovingAds()) {
            adView.setVisibility(View.GONE);
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }
            return;
        }
        adView.setVisibility(View.VISIBLE);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
        try {
            adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        } catch (RuntimeException e) {
            log.Log("vPublishingAds :: " + e);
        }
    }

    public static void vPublishingAds(com.google.android.gms.ads.AdView adView, G9Log log, G9SharedPreferences preferences) {
        vPublishingAds(adView, log, adView.getContext(), null);
    }

    /**
     * The older screens' banner (the standalone AdMob SDK's view), under the same rule.
     */
    public static void vPublishingAds(com.google.ads.AdView adView, G9Log log, G9SharedPreferences preferences) {
        if (new G9Utility(adView.getContext()).bIsRemovingAds()) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(new com.google.ads.AdRequest());
    }

    /**
     * Loads the full-screen ad, unless the user bought the removal of ads.
     */
    public static void vPublishingInterstitialAds(com.google.android.gms.ads.InterstitialAd interstitial, G9Log log, Context context) {
        if (new G9Utility(context).bIsRemovingAds()) {
            return;
        }
        try {
            interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        } catch (RuntimeException e) {
            log.Log("vPublishingInterstitialAds :: " + e);
        }
    }

    /**
     * Lets a screen start the given activity as it is.
     */
    public static Intent vHandleStartActivityIntent(Activity activity, Intent intent, G9SharedPreferences preferences) {
        return intent;
    }

    // ---- the older screens' sign-in with saved credentials, ads and menu ----

    /**
     * Offers to sign in with the one account that Smart Lock has saved; yes signs in with it.
     */
    public static void openOneAccountDialog(final FragmentActivity activity, final String email, final String userId,
                                            final String password, final Enumeration.LogInUsing logInUsing) {
        MaterialDialog.newInstance(activity).setTitle(R.string.login_SignInTitle).setMessage(email)
                .setPositiveAction(R.string.general_OK).setNegativeAction(R.string.general_Cancel)
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        checkPermissionAndLogin(activity, email, password, userId, logInUsing);
                    }

                    @Override
                    public void onNegativeActionClicked() {
                    }
                }).build().show();
    }

    /**
     * Several accounts are saved: yes lets the user pick one (the listener starts the picker).
     */
    public static void openMultiAccountDialog(final FragmentActivity activity, final Status status, final int requestCode,
                                              final OnMultiAccountDialogClickListener listener) {
        MaterialDialog.newInstance(activity).setTitle(R.string.login_SignInTitle).setMessage(R.string.login_ChooseSavedAccount)
                .setPositiveAction(R.string.general_OK).setNegativeAction(R.string.general_Cancel)
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        listener.onClicked(activity, status, requestCode);
                    }

                    @Override
                    public void onNegativeActionClicked() {
                    }
                }).build().show();
    }

    /**
     * Signs in with saved credentials once the phone state and storage permissions are granted;
     * otherwise asks for them (request code 1, whose answer the screen handles).
     */
    public static void checkPermissionAndLogin(FragmentActivity activity, String email, String password, String userId,
                                               Enumeration.LogInUsing logInUsing) {
        PermissionsUtil permissionsUtil = new PermissionsUtil(activity);
        String phoneStatus = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
        String storageStatus = PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName();
        if (!permissionsUtil.checkPermission(phoneStatus, 1) || !permissionsUtil.checkPermission(storageStatus, 1)) {
            return;
        }
        switch (logInUsing) {
            case FaceBook:
                SignInApi.signInWithFacebook(activity, userId, email, true);
                break;
            case GooglePlus:
                SignInApi.signInWithGoogle(activity, userId, email, true);
                break;
            default:
                SignInApi.signInWithEmail(activity, email, password, true, null);
                break;
        }
    }

    /**
     * The close button of a banner: offers the ways to remove the ads.
     */
    public static void vCloseAds(Activity activity) {
        AdsDialog.newInstance((FragmentActivity) activity).build().show();
    }

    /**
     * Closes the dashboard's sliding menu if it is open; returns whether it was.
     */
    public static boolean bIsSlidingMenuOpened(Activity activity) {
        return activity instanceof DashboardContainerActivity
                && ((DashboardContainerActivity) activity).toggleSlidingMenuIfShowing();
    }
}
