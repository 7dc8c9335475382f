package com.obrono.intelli.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Editable;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.obrono.gcloudbackup.MainActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.activities.NewStoreActivity;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.ServicesSDK.BasesServicesUtils;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.updateAutoDeleteText;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.BaseZoolzAPIs;
import com.obrono.intelli.zoolz_inteli_apis.GetUserInfo_API;
import com.obrono.intelli.zoolz_inteli_apis.RenameFace_API;
import com.obrono.intelli.zoolz_inteli_apis.UpdateDeviceID_API;
import com.obrono.intelli.zoolz_inteli_apis.UpdateMigratedDB_API;
import com.obrono.Utility.WebViewUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.utils.MySharedPreferences;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the intelli screens, services and service calls: the signed-in state and the
 * server's user info, sizes and dates (the server's dates are Windows file times: 100 ns ticks
 * since 1601), server paths ("storage/category/path": storage 1 is the phone's own storage, 2 its
 * SD card), dialogs and snack bars, and the device's state (connection, battery, charging).
 */
public final class AppUtil {

    /** Milliseconds between 1601-01-01 (Windows file time) and 1970-01-01 (Java time). */
    private static final long FILETIME_EPOCH_DIFF_MS = 11644473600000L;
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** The second segment of a server path: the category folder of what was backed up. */
    private static final String CONTACTS_FOLDER = "10";
    private static final String CALLLOG_FOLDER = "20";
    private static final String MESSAGES_FOLDER = "30";
    private static final String DOCUMENTS_FOLDER = "40";
    private static final String PHOTOS_FOLDER = "50";
    private static final String MUSIC_FOLDER = "60";
    private static final String VIDEOS_FOLDER = "70";
    private static final String CALENDARS_FOLDER = "80";

    private AppUtil() {
    }

    // region empty checks

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Object value) {
        return value == null;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static String arrayToCommaSeparated(ArrayList<String> items) {
        StringBuilder out = new StringBuilder();
        for (String item : items) {
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(item);
        }
        return out.toString();
    }

    public static void closeRes(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeRes(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    // endregion

    // region sizes, dates and text

    public static String formatSize(long size) {
        return formatSize(size, false, false, 2);
    }

    public static String formatSize(Long size) {
        return formatSize(size == null ? 0L : size);
    }

    public static String formatSize(float size) {
        return formatSize((long) size);
    }

    /** With isCapacity, a negative capacity is an unlimited one. */
    public static String formatSize(float size, boolean isCapacity) {
        if (isCapacity && size < 0) {
            return "∞";
        }
        return formatSize((long) size);
    }

    /**
     * Bytes in the largest unit that keeps the number at least 1 (B, KB, MB, GB, TB), with up to
     * decimals digits; shortUnit leaves out the space before the unit.
     */
    public static String formatSize(long size, boolean isCapacity, boolean shortUnit, int decimals) {
        if (isCapacity && size < 0) {
            return "∞";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = Math.max(0, size);
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('#');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value) + (shortUnit ? "" : " ") + units[unit];
    }

    /** The Windows file time (100 ns ticks since 1601) of a Java time in milliseconds. */
    public static Long sGetFileTime32TimeStamp(long millis) {
        return (millis + FILETIME_EPOCH_DIFF_MS) * 10000L;
    }

    public static String sGetFileTime32CurrentTimeStamp() {
        return String.valueOf(sGetFileTime32TimeStamp(System.currentTimeMillis()));
    }

    /** The Java time in milliseconds of a Windows file time; values already in Java time are kept. */
    public static long convertFileTimeToTimeStamp(long fileTime) {
        if (fileTime < FILETIME_EPOCH_DIFF_MS * 10000L) {
            return fileTime;
        }
        return fileTime / 10000L - FILETIME_EPOCH_DIFF_MS;
    }

    public static long convertFileTimeToTimeStamp(Long fileTime) {
        return convertFileTimeToTimeStamp(fileTime == null ? 0L : fileTime);
    }

    public static String getCurrentTimezoneOffset() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.valueOf(offsetMinutes);
    }

    public static long getDaysInMillis(long millis) {
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    public static long getHoursInMille(long millis) {
        return TimeUnit.MILLISECONDS.toHours(millis);
    }

    /** A countdown as hh:mm:ss. */
    public static String getMillisInTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /** The last backup's date, or "never" when there has been none. */
    public static String sGetLastBackupTime(Context context, long lastBackupDate) {
        if (lastBackupDate <= 0) {
            return context.getString(R.string.never);
        }
        long millis = convertFileTimeToTimeStamp(lastBackupDate);
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** The start and end of the backup schedule, as the user set them. */
    public static String sGetScheduleRunningTime(Context context) {
        String start = SharedPrefUtil.getAutoBackupScheduleTime(context);
        String end = SharedPrefUtil.getAutoBackupScheduleEndTime(context);
        if (isNullOrEmpty(start)) {
            return "";
        }
        return " " + start + (isNullOrEmpty(end) ? "" : " - " + end);
    }

    public static String[] getWeekDays(Context context) {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        String[] days = new String[7];
        System.arraycopy(names, 1, days, 0, 7);
        return days;
    }

    public static String createResponseLogMessage(ServerResponse.ResponseState state, int errorCode, String errorMessage) {
        return "State = " + state + ", ErrorCode = " + errorCode + ", ErrorMessage = " + errorMessage;
    }

    public static String setParameters(Context context, String message) {
        return message + " , User = " + new UserInfoUtil(context).getUsrEmail()
                + " , Machine = " + new MachineInfoUtil(context).getMchGUID();
    }

    public static String getErrorMessage(Class<?> cls, Exception e) {
        return cls.getSimpleName() + " : " + G9Log.getErrorMessage(e);
    }

    public static boolean bIsValidEmail(CharSequence email) {
        return email != null && EMAIL.matcher(email.toString().trim()).matches();
    }

    /** A password of at least 6 characters with no leading or trailing space. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.trim().equals(password);
    }

    public static String sEncBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String sDecodeBase64(String value) {
        if (value == null) {
            return "";
        }
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * The password sent with each service call: the HMAC-SHA256 (hex) of the lower-case email and
     * the time stamp sent beside it, keyed with the user's password, so the password itself is not
     * sent and an old signature does not fit another time stamp.
     */
    public static String sGetUserPassword(String email, String password, String timeStamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((password == null ? "" : password).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(((email == null ? "" : email.trim().toLowerCase(Locale.ROOT)) + ":" + timeStamp)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region files and server paths

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String sGetFileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String removeFilePrefix(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path;
    }

    private static String categoryOf(String serverPath) {
        if (serverPath == null) {
            return "";
        }
        String[] parts = serverPath.replaceFirst("^/", "").split("/");
        return parts.length > 1 ? parts[1] : "";
    }

    /** The data type a server path's category folder holds. */
    public static Enumeration.FileType getFileTypeByServerPath(String serverPath) {
        switch (categoryOf(serverPath)) {
            case CONTACTS_FOLDER:
                return Enumeration.FileType.Contacts;
            case CALLLOG_FOLDER:
                return Enumeration.FileType.CallLog;
            case MESSAGES_FOLDER:
                return Enumeration.FileType.Messages;
            case DOCUMENTS_FOLDER:
                return Enumeration.FileType.Documents;
            case PHOTOS_FOLDER:
                return Enumeration.FileType.Photos;
            case MUSIC_FOLDER:
                return Enumeration.FileType.Music;
            case VIDEOS_FOLDER:
                return Enumeration.FileType.Video;
            case CALENDARS_FOLDER:
                return Enumeration.FileType.Calendars;
            default:
                return serverPath == null || serverPath.isEmpty() ? Enumeration.FileType.Unknown : Enumeration.FileType.Other;
        }
    }

    /** Contacts, messages, call logs and calendars are backed up as exported files. */
    public static boolean isExportedType(Enumeration.FileType type) {
        return type == Enumeration.FileType.Contacts || type == Enumeration.FileType.Messages
                || type == Enumeration.FileType.CallLog || type == Enumeration.FileType.Calendars;
    }

    public static boolean isExportedTypeByServerPath(String serverPath) {
        return isExportedType(getFileTypeByServerPath(serverPath));
    }

    public static boolean isExportedServerPath(String serverPath) {
        return isExportedTypeByServerPath(serverPath);
    }

    public static boolean isSmsRestoreObject(String serverPath) {
        return getFileTypeByServerPath(serverPath) == Enumeration.FileType.Messages;
    }

    public static ArrayList<PermissionUtil.GPermissions> getPermissionByFileType(Enumeration.FileType type) {
        return PermissionUtil.getPermissionsByFileType(type);
    }

    public static ArrayList<PermissionUtil.GPermissions> getPermissionsByServerPath(String serverPath) {
        return PermissionUtil.getPermissionsByFileType(getFileTypeByServerPath(serverPath));
    }

    /**
     * Where a backed-up file goes back on this phone: the path after the storage and category
     * segments, under the phone's own storage (storage 1) or its SD card (storage 2).
     */
    public static String convertServerFilePathToLocalFilePath(Context context, String serverPath, boolean isServerPath) {
        if (serverPath == null) {
            return "";
        }
        if (!isServerPath) {
            return serverPath;
        }
        String path = serverPath.replaceFirst("^/", "");
        int second = path.indexOf('/', path.indexOf('/') + 1);
        String relative = second < 0 ? "" : path.substring(second);
        String root = path.startsWith("2/") && !isNullOrEmpty(DataStorage.getExternalSdcardPath(context))
                ? DataStorage.getExternalSdcardPath(context) : DataStorage.getInternalSdcardPath(context);
        return root + relative;
    }

    /** The URL of a backed-up file's thumbnails on the server; a size suffix picks one. */
    public static String generateServerThumURL(Context context, G9DiscoverObject object) {
        return BaseZoolzAPIs.getRootUrl() + "/Services/Thumb.ashx?machine=" + Uri.encode(String.valueOf(object.getMachineGUID()))
                + "&path=" + Uri.encode(String.valueOf(object.getFilePath()));
    }

    /** Fills a listed file's name to show and the thumbnail links that the server left empty. */
    public static void generateDiscoverObject(Context context, G9DiscoverObject object) {
        if (isNullOrEmpty(object.getDisplayName())) object.setDisplayName(object.getFileName());
        if (object.getFileTypeEnum() != Enumeration.FileType.Photos && object.getFileTypeEnum() != Enumeration.FileType.Video) {
            return;
        }
        String base = generateServerThumURL(context, object);
        if (isNullOrEmpty(object.getSmallThumbURL())) {
            object.setSmallThumbURL(base + "_s0");
        }
        if (isNullOrEmpty(object.getMeduimThumbURL())) {
            object.setMeduimThumbURL(base + "_m0");
        }
        if (isNullOrEmpty(object.getLargeThumbURL())) {
            object.setLargeThumbURL(base + "_l0");
        }
    }

    /**
     * A listed photo or video that is still on this phone (same path, same size) shows from the
     * phone's copy.
     */
    public static G9DiscoverObject applyLocalFileChecksIfNeeded(Context context, G9DiscoverObject object) {
        if (object == null || object instanceof G9DiscoverHeaderObject) {
            return object;
        }
        if (object.getFileTypeEnum() != Enumeration.FileType.Photos && object.getFileTypeEnum() != Enumeration.FileType.Video) {
            return object;
        }
        File local = new File(object.getFileLocalPath(context));
        if (local.isFile() && object.getFileSize() != null && local.length() == object.getFileSize()) {
            String uri = "file://" + local.getPath();
            object.setSmallThumbURL(uri);
            object.setMeduimThumbURL(uri);
            object.setLargeThumbURL(uri);
        }
        return object;
    }

    /**
     * Puts a section header before object when its section (its month for date sorts, its size
     * band for size sorts) is not yet in headers.
     */
    public static void addHeader(G9DiscoverObject object, ArrayList<G9DiscoverObject> list, Enumeration.SortType sortType,
                                 ArrayList<String> headers, Context context, Enumeration.FileTypeFlags filter) {
        String headerText;
        switch (sortType) {
            case SizeAscending:
            case SizeDescending:
                long size = object.getFileSize() == null ? 0 : object.getFileSize();
                headerText = size < 1024L * 1024 ? "< 1 MB" : size < 10L * 1024 * 1024 ? "1 - 10 MB"
                        : size < 100L * 1024 * 1024 ? "10 - 100 MB" : "> 100 MB";
                break;
            case BackupDateAscending:
            case BackupDateDescending:
                headerText = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date(object.getBackupDate()));
                break;
            default:
                headerText = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date(object.getModificationDate()));
                break;
        }
        object.setHeaderText(headerText);
        if (!headers.contains(headerText)) {
            headers.add(headerText);
            G9DiscoverHeaderObject header = new G9DiscoverHeaderObject();
            header.setHeaderText(headerText);
            header.setFileName(headerText);
            list.add(header);
        }
    }

    public static Enumeration.DatabaseCachingSortType getCachingSortType(Enumeration.SortType sortType) {
        return Enumeration.DatabaseCachingSortType.valueOf(sortType.name());
    }

    public static G9RestoreObject generateRestoreObject(Context context, Enumeration.FileType type, String name, long size,
                                                        String localPath, String serverPath, String downloadLink,
                                                        long modificationDate, String fileIDOnServer, String largeThumbURL,
                                                        String mediumThumbURL, int versionNo, long fileFlags, boolean isFavorite,
                                                        String videoThumbUrl) {
        G9RestoreObject object = new G9RestoreObject();
        object.setFileType(type);
        object.setObjectName(name);
        object.setDisplayName(name);
        object.setObjectSize(size);
        object.setLocalPath(localPath);
        object.setServerPath(serverPath);
        object.setDownloadLink(downloadLink);
        object.setModificationDate(modificationDate);
        object.setFileIDOnServer(fileIDOnServer);
        object.setLargeThumbURL(largeThumbURL);
        object.setMediumThumbURL(mediumThumbURL);
        object.setVersionNo(versionNo);
        object.setFileFlags(fileFlags);
        object.setFavorite(isFavorite);
        object.setVedioThumbUrl(videoThumbUrl);
        object.setIsExportedType(isExportedType(type));
        return object;
    }

    /** A favorite's path as the database keeps it, turned back into its full path on the phone. */
    public static String replaceFavoriteDBPrefix(Context context, String dbPath, boolean isThumb) {
        if (dbPath == null) {
            return "";
        }
        if (dbPath.startsWith(DataStorage.FAVORITES_DB_PREFIX)) {
            return DataStorage.getFavoritesRoot(context, isThumb) + dbPath.substring(DataStorage.FAVORITES_DB_PREFIX.length());
        }
        return removeFilePrefix(dbPath);
    }

    /** The room given to favorites by default: a tenth of the free space where they are kept. */
    public static long createFavoritesLimit(Context context, boolean onSdCard) {
        File root = onSdCard && !isNullOrEmpty(DataStorage.getExternalSdcardPath(context))
                ? new File(DataStorage.getExternalSdcardPath(context)) : new File(DataStorage.getInternalSdcardPath(context));
        long limit = root.getUsableSpace() / 10;
        SharedPrefUtil.setFavoritesSize(context, limit);
        return limit;
    }

    public static void deleteFavFromDisk(Context context, long hashID) {
        DBManager dbManager = DBManager.getInstance(context);
        G9DiscoverObject favorite = dbManager.getFavDiskUrlAndDownloadUrl(hashID);
        if (favorite != null) {
            new File(removeFilePrefix(favorite.getFileLocalPath(context))).delete();
        }
        String path = dbManager.getFavDestinationPath(String.valueOf(hashID));
        if (!isNullOrEmpty(path)) {
            new File(replaceFavoriteDBPrefix(context, path, false)).delete();
        }
    }

    public static boolean writeBitmapToDisk(Context context, String path, Bitmap bitmap) {
        File file = new File(removeFilePrefix(path));
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeRes(out);
        }
    }

    /** Copies in to out, telling listener the bytes copied; false on a failure. Both are closed. */
    public static boolean copyFile(OutputStream out, InputStream in, DataStorage.OnCopyListener listener) {
        try {
            if (listener != null) {
                listener.onCopyStarted();
            }
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                copied += read;
                if (listener != null) {
                    listener.onUpdateProgress(copied);
                }
            }
            out.flush();
            if (listener != null) {
                listener.onCopySuccess();
            }
            return true;
        } catch (Exception e) {
            if (listener != null) {
                listener.onCopyFailed();
            }
            return false;
        } finally {
            closeRes(in);
            closeRes(out);
        }
    }

    public static Uri getTreeUri(Context context) {
        return Uri.parse(SharedPrefUtil.getExternalSDCardURI(context));
    }

    public static boolean hasExternalPermission(Context context) {
        String uri = SharedPrefUtil.getExternalSDCardURI(context);
        if (isNullOrEmpty(uri)) {
            return false;
        }
        for (android.content.UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().equals(uri) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes from the phone the photos and videos that are backed up from it (auto delete), and
     * marks them deleted in the uploaded table.
     */
    public static void AutoDelete(Context context) {
        if (!SharedPrefUtil.isAutoDeleteEnabled(context)) {
            return;
        }
        DBManager dbManager = DBManager.getInstance(context);
        Cursor cursor = dbManager.getUploadedFilesForDelete();
        try {
            while (cursor != null && cursor.moveToNext()) {
                FileInfo info = new FileInfo();
                info.setFilePath(cursor.getString(cursor.getColumnIndex(DBManager.UploadedFiles.Columns.filePath)));
                info.setFileSize(cursor.getLong(cursor.getColumnIndex(DBManager.UploadedFiles.Columns.FileSize)));
                info.setFileType(Enumeration.FileType.values()[cursor.getInt(cursor.getColumnIndex(DBManager.UploadedFiles.Columns.fileType))]);
                info.setServerPathBase64(cursor.getString(cursor.getColumnIndex(DBManager.UploadedFiles.Columns.serverPathBase64)));
                deleteUploadedLocalFile(dbManager, info);
            }
        } finally {
            closeRes(cursor);
        }
    }

    /** Auto delete of one file just uploaded. */
    public static void AutoDelete(Context context, FileInfo info) {
        if (!SharedPrefUtil.isAutoDeleteEnabled(context)) {
            return;
        }
        if (info.getFileType() != Enumeration.FileType.Photos && info.getFileType() != Enumeration.FileType.Video) {
            return;
        }
        deleteUploadedLocalFile(DBManager.getInstance(context), info);
    }

    private static void deleteUploadedLocalFile(DBManager dbManager, FileInfo info) {
        File file = new File(info.getFilePath());
        // Only the same file that went up (same size) is deleted.
        if (file.isFile() && file.length() == info.getFileSize() && file.delete()) {
            dbManager.updateFileUploadDeletedStatus(info);
        }
    }

    /** Sums the size of the backed-up photos and videos still on the phone, in the background. */
    public static void calculateAutoDeleteSize(final Context context, final updateAutoDeleteText listener, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                Cursor cursor = DBManager.getInstance(context).getUploadedFilesForDelete();
                try {
                    while (cursor != null && cursor.moveToNext()) {
                        File file = new File(cursor.getString(cursor.getColumnIndex(DBManager.UploadedFiles.Columns.filePath)));
                        if (file.isFile()) {
                            size += file.length();
                        }
                    }
                } finally {
                    closeRes(cursor);
                }
                final long total = size;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.updateAutoDeleteSizeText(context, total, false);
                    }
                });
            }
        }).start();
    }

    // endregion

    // region device

    public static String getCurrentAppPackageName() {
        return "com.obrono.gcloudbackup";
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        return model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT)) ? model : manufacturer + " " + model;
    }

    public static String getDeviceAndroidBuild() {
        return "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The key that tells this phone apart among the account's devices. */
    public static String generateMachineKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(((androidId == null ? "" : androidId) + ":" + Build.MODEL).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02X", hash[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(androidId);
        }
    }

    /** Apps may no longer read the phone's IMEI; the machine key stands in for it. */
    public static String sGetPhoneIMEI(Context context) {
        return generateMachineKey(context);
    }

    public static String sGetPhoneSerialNumber() {
        return Build.UNKNOWN;
    }

    public static boolean bDeviceHasIMEICode(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean bIsTablet(Context context) {
        return context.getResources().getBoolean(R.bool.IsTablet);
    }

    public static boolean isTabletInGeneral(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletProttait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int convertDPToPX(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public static int getCategoryColor(Enumeration.FileType type) {
        switch (type) {
            case Photos:
                return R.color.category_Photos;
            case Video:
                return R.color.category_Videos;
            case Music:
                return R.color.category_Music;
            case Documents:
                return R.color.category_Documents;
            case OCR:
                return R.color.category_OCR;
            default:
                return R.color.category_Others;
        }
    }

    public static void setGravity(int gravity, TextView... views) {
        for (TextView view : views) {
            view.setGravity(gravity);
        }
    }

    /** The text view that shows the toolbar's title; null when there is no title shown. */
    public static TextView getToolbarTitle(Toolbar toolbar) {
        if (toolbar == null || toolbar.getTitle() == null) {
            return null;
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && toolbar.getTitle().equals(((TextView) child).getText())) {
                return (TextView) child;
            }
        }
        return null;
    }

    public static boolean isInternetConnectionsAvailble(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Enumeration.Connection getInternetConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Enumeration.Connection.NotConnected;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Enumeration.Connection.WiFi;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return Enumeration.Connection.Mobile;
        }
        return Enumeration.Connection.Unknown;
    }

    /** When the connection comes back, a backup that waits for one starts. */
    public static void handleConnectivityChanges(Context context, Class<?> caller) {
        if (isInternetConnectionsAvailble(context) && BackupControlUtil.areAutoUploadConditionsMet(context)) {
            BackupControlUtil.startBackupService(context, true, caller);
        }
    }

    private static Intent batteryStatus(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static int getBatteryLevel(Context context) {
        Intent status = batteryStatus(context);
        if (status == null) {
            return 100;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? 100 : level * 100 / scale;
    }

    public static boolean isDevicePluggedIn(Context context) {
        Intent status = batteryStatus(context);
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public static boolean checkIfAppAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Of the given services, those whose app is installed on the phone. */
    public static ArrayList<BasesServicesUtils.ServiceType> isPackageExisted(Context context, ArrayList<BasesServicesUtils.ServiceType> services) {
        ArrayList<BasesServicesUtils.ServiceType> installed = new ArrayList<>();
        for (BasesServicesUtils.ServiceType service : services) {
            String packageName = servicePackage(service);
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                installed.add(service);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return installed;
    }

    private static String servicePackage(BasesServicesUtils.ServiceType service) {
        switch (service) {
            case DropBox:
                return "com.dropbox.android";
            case Box:
                return "com.box.android";
            case Facebook:
                return "com.facebook.katana";
            case Instagram:
                return "com.instagram.android";
            case OneDrive:
                return "com.microsoft.skydrive";
            default:
                return "com.google.android.apps.docs";
        }
    }

    public static String getServiceNameByType(Context context, BasesServicesUtils.ServiceType type) {
        switch (type) {
            case DropBox:
                return context.getString(R.string.name_drop_box);
            case Box:
                return context.getString(R.string.name_box);
            case Facebook:
                return context.getString(R.string.name_facebook);
            case Instagram:
                return context.getString(R.string.name_instagram);
            case OneDrive:
                return context.getString(R.string.name_one_drive);
            default:
                return context.getString(R.string.GoogleDrive);
        }
    }

    /**
     * Huawei phones stop background apps that are not on their protected list: once, such a phone
     * opens that list so the user can add the app.
     */
    public static void checkAndHandleHuaweiProtectedApps(Context context) {
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER) || SharedPrefUtil.getIsHuaweiMsgShowed(context)) {
            return;
        }
        Intent intent = new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        if (checkIfAppAvailable(context, intent)) {
            SharedPrefUtil.setHuaweiMsgShowed(context, true);
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Gives the messages app role back to the app that had it before a messages restore. */
    public static void ReturnDefaultSMSApp(Context context) {
        String previous = SharedPrefUtil.getCurrentDefaultSMSApp(context);
        if (isNullOrEmpty(previous) || previous.equals(getCurrentAppPackageName())) {
            return;
        }
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, previous)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkIfAppAvailable(context, intent)) {
            context.startActivity(intent);
        }
    }

    // endregion

    // region flavors, plans and the signed-in user

    /** This app is the GCloud flavor of the product. */
    public static boolean gcloudFlavor() {
        return true;
    }

    public static boolean aosCloudFlavor() {
        return false;
    }

    public static boolean isLoggedInUser(Context context) {
        return SharedPrefUtil.getUserRegistrationStatus(context) != Enumeration.UserRegistrationStatus.NotLoggedIn
                && !isNullOrEmpty(new UserInfoUtil(context).getUsrEmail());
    }

    /** A user signed in with an older version, whose settings are still in its preferences. */
    public static boolean isLoggedInUser2(Context context) {
        return MySharedPreferences.getInstance(context).GetBooleanPreferences("isLoggedIn", false);
    }

    public static void removeOldPref(Context context) {
        MySharedPreferences.getInstance(context).SetBooleanPreferences("isLoggedIn", false);
    }

    public static boolean isFreeUser(Context context) {
        PlanInfoUtil plan = new PlanInfoUtil(context);
        return plan.getPlanSubFreq() == Enumeration.PlanSubFreq.Free || plan.getPlanSubFreq() == Enumeration.PlanSubFreq.Trial;
    }

    public static boolean isHomePlan(Context context) {
        return new PlanInfoUtil(context).getPlanType() == Enumeration.AccountType.Home;
    }

    public static boolean isOCREnabled(Context context) {
        return context.getResources().getBoolean(R.bool.enable_OCR) && SharedPrefUtil.isEnablePhotoTextSearch(context);
    }

    /** The plan allows backing up mobiles and the device is not suspended or deleted. */
    public static boolean canBackup(Context context) {
        MachineInfoUtil machine = new MachineInfoUtil(context);
        return machine.getMchStatus() == Enumeration.MachineStatus.Active
                && new AccountInfoUtil(context).getAccountStatus() != com.obrono.intelli.entities.AccountStatus.ACCOUNT_EXPIRED;
    }

    /** Purchases are made in the app only for home plans of users not sold by a reseller. */
    public static boolean canPurchase(Context context) {
        return context.getResources().getBoolean(R.bool.enable_Google_Purchase) && isHomePlan(context)
                && !new AccountInfoUtil(context).getIsResellerUser();
    }

    /** The hot storage a store SKU buys, in bytes; -1 for unlimited, 0 when the SKU names none. */
    public static long GetPurchaseHotCapacity(String sku) {
        if (sku == null) {
            return 0;
        }
        String lower = sku.toLowerCase(Locale.ROOT);
        if (lower.contains("unlimited")) {
            return -1;
        }
        java.util.regex.Matcher m = Pattern.compile("(\\d+)(gb|tb)").matcher(lower);
        if (m.find()) {
            long amount = Long.parseLong(m.group(1));
            return amount * 1024L * 1024L * 1024L * (m.group(2).equals("tb") ? 1024L : 1L);
        }
        return 0;
    }

    /** Tells the store screens how a purchase ended. */
    public static void SendPurchaseIntent(IabResult result, long capacity, boolean pending, Context context) {
        Intent intent = new Intent(AppConstants.PURCHASE_BROADCAST_ACTION)
                .setPackage(context.getPackageName())
                .putExtra("ResponseCode", result.getResponse())
                .putExtra("ResponseMessage", result.getMessage())
                .putExtra("Capacity", capacity)
                .putExtra("Pending", pending);
        context.sendBroadcast(intent);
    }

    /** An expired account is upgraded in the store when purchases are made here, else on the web. */
    public static void handleAccountExpiredUpgradeCases(Activity activity, G9Log log) {
        if (log != null) {
            log.Log("handleAccountExpiredUpgradeCases :: canPurchase = " + canPurchase(activity));
        }
        if (canPurchase(activity)) {
            activity.startActivity(new Intent(activity, NewStoreActivity.class));
        } else {
            WebViewUtil.show((Context) activity, getServerDomainforWebURLs(activity) + "/signin");
        }
    }

    public static void handleExceededMobileDevicesUpgrade(Activity activity, G9Log log) {
        handleAccountExpiredUpgradeCases(activity, log);
    }

    /** The web site of the user's server, as GetUserServerURL told it. */
    public static String getServerDomainforWebURLs(Context context) {
        String url = MySharedPreferences.getInstance(context).GetStringPreferences(SharedPrefUtil.SERVER_URL, "");
        return isNullOrEmpty(url) ? BaseZoolzAPIs.getRootUrl() : url.replaceAll("/+$", "");
    }

    /**
     * Fetches the user's info (user, account, plan and devices) with the stored sign in, and runs
     * listener with the result.
     */
    public static void sGetUserInfo(Context context, boolean useSync) {
        sGetUserInfo(context, useSync, null);
    }

    public static void sGetUserInfo(Context context, boolean useSync, ResponseListener listener) {
        sGetUserInfo(context, null, null, null, null, listener, false, false, useSync, null);
    }

    public static void sGetUserInfo(Context context, boolean useSync, boolean sendBroadcast, ResponseListener listener) {
        sGetUserInfo(context, null, null, null, null, listener, false, sendBroadcast, useSync, null);
    }

    public static void sGetUserInfo(Context context, String email, String encryptedPassword, String socialEmail, String timeStamp,
                                    ResponseListener listener, boolean isLogin, boolean sendBroadcast, boolean useSync, boolean restartOnChange,
                                    Enumeration.LoginType loginType) {
        sGetUserInfo(context, email, encryptedPassword, socialEmail, timeStamp, listener, isLogin, sendBroadcast, useSync, loginType);
    }

    /**
     * With no email, the stored user signs the call with a new time stamp; a sign in passes the
     * email and the password signed for timeStamp.
     */
    public static void sGetUserInfo(Context context, String email, String encryptedPassword, String socialEmail, String timeStamp,
                                    ResponseListener listener, boolean isLogin, boolean sendBroadcast, boolean useSync,
                                    Enumeration.LoginType loginType) {
        UserInfoUtil user = new UserInfoUtil(context);
        if (email == null) {
            email = user.getUsrEmail();
            timeStamp = sGetFileTime32CurrentTimeStamp();
            encryptedPassword = sGetUserPassword(email, user.getUserPassword(), timeStamp);
            socialEmail = user.getUsrSocialEmail();
            loginType = user.getUsrLoginType();
        }
        GetUserInfo_API api = new GetUserInfo_API(context, sendBroadcast ? RequestManager.SendResponseBroadcast.TRUE
                : RequestManager.SendResponseBroadcast.FALSE);
        api.setHeaderParameters(email, encryptedPassword, timeStamp, isLogin, socialEmail, loginType);
        api.setListener(listener);
        if (useSync) {
            api.useSyncHTTPClient();
        }
        api.sendRequest();
    }

    /** Tells the server this device's serial number and IMEI stand-in. */
    public static void updateDeviceId(Context context, boolean useSync) {
        if (!isLoggedInUser(context)) {
            return;
        }
        UpdateDeviceID_API api = new UpdateDeviceID_API(context);
        api.setHeaderParameters(sGetPhoneSerialNumber(), sGetPhoneIMEI(context));
        if (useSync) {
            api.useSyncHTTPClient();
        }
        api.sendRequest();
    }

    /** Tells the server this device's messaging token, when there is a signed-in user. */
    public static void updatePushDeviceID(Context context, boolean useSync) {
        if (!isLoggedInUser(context) || isNullOrEmpty(SharedPrefUtil.getFCmToken(context))) {
            return;
        }
        updateDeviceId(context, useSync);
    }

    /** Records that the old database's files were moved to this version's database. */
    public static void updateMigratedDB(Context context, boolean migrated) {
        MySharedPreferences.getInstance(context).SetBooleanPreferences("DBMigrated", migrated);
        if (migrated && isLoggedInUser(context)) {
            new UpdateMigratedDB_API(context).setHeaderParameters().sendRequest();
        }
    }

    /**
     * Starts the backup after delay ms, under the auto upload conditions (network, charging);
     * without force only while auto upload is on. AlarmReceiver's daily reminder stays as set.
     */
    public static void startJobScheduled(Context context, long delay) {
        startJobScheduled(context, delay, false);
    }

    public static void startJobScheduled(Context context, long delay, boolean force) {
        if (!force && !BackupControlUtil.isAutoUploadEnabled(context)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> BackupControlUtil.startBackupService(context, true, AppUtil.class), delay);
    }

    /**
     * Signs the user out: stops backups and restores, empties the database and the stored
     * session, and records why.
     */
    public static void clearAppData(Context context, G9Log log, Enumeration.ForceLogoutReason reason) {
        if (log != null) {
            log.Log("clearAppData :: reason = " + reason);
        }
        BackupControlUtil.stopBackupService(context, AppUtil.class);
        context.stopService(new Intent(context, RestoreService.class));
        DBManager.getInstance(context).clearAllDBTables();
        MySharedPreferences.getInstance(context).clearPreference();
        SharedPrefUtil.setUserRegistrationStatus(context, Enumeration.UserRegistrationStatus.NotLoggedIn);
        SharedPrefUtil.setLogoutReason(context, reason);
        SharedPrefUtil.setForceSignOut(context, reason != Enumeration.ForceLogoutReason.MANUAL_LOGUT);
    }

    /** Starts the app again from its start, in a new task. */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    // endregion

    // region dialogs

    /**
     * Shows a dialog with the given texts and buttons (a null text leaves that part out), or with
     * the layout / view as its content, and routes its clicks and build steps to listener.
     */
    public static DialogFragment ShowDialog(FragmentManager fragmentManager, String title, String message, String positive,
                                            String negative, String neutral, final onDialogListener listener,
                                            boolean cancelable, final int layoutId, final View customView) {
        final onDialogListener callbacks = listener != null ? listener : new onDialogListener() {
        };
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected Dialog onBuild(Context context, int styleId) {
                if (layoutId != -1000) {
                    callbacks.onBuildListener(context, layoutId);
                }
                return super.onBuild(context, styleId);
            }

            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                if (customView != null) {
                    dialog.contentView(customView);
                }
                callbacks.onBuildDoneListener(dialog);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                callbacks.onPositiveClickListener(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                callbacks.onNegativeClickListener(fragment);
            }

            @Override
            public void onNeutralActionClicked(DialogFragment fragment) {
                callbacks.onNeutralClickListener(fragment);
            }

            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                super.onCancel(dialog);
                callbacks.onCancelListener(dialog);
            }
        };
        if (layoutId != -1000) {
            builder.contentView(layoutId);
        }
        if (title != null) {
            builder.title(title);
        }
        if (message != null) {
            builder.message(message);
        }
        if (positive != null) {
            builder.positiveAction(positive);
        }
        if (negative != null) {
            builder.negativeAction(negative);
        }
        if (neutral != null) {
            builder.neutralAction(neutral);
        }
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.setCancelable(cancelable);
        fragment.show(fragmentManager, null);
        return fragment;
    }

    public static Snackbar showSnackBar(Activity activity, View parent, String message, String actionText, int duration,
                                        int anchor, View.OnClickListener listener) {
        View view = parent != null ? parent : activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(view, message, duration);
        if (!isNullOrEmpty(actionText)) {
            snackbar.setAction(actionText, listener != null ? listener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // An id that names no view (a caller's duration, say) leaves the bar unanchored.
        View anchorView = anchor != 0 ? view.getRootView().findViewById(anchor) : null;
        if (anchorView != null) {
            snackbar.setAnchorView(anchorView);
        }
        snackbar.show();
        return snackbar;
    }

    /** What is new in this version, once after an update. */
    public static void ShowWhatIsNewDialog(BaseFragmentActivity activity) {
        activity.ShowDialog(activity.getString(R.string.whats_new_title), activity.getString(R.string.whats_new_message),
                activity.getString(R.string.general_OK));
    }

    /** Asks for a face's name and saves it on the server (RenameFaces); listener gets the result. */
    public static void showEditNameDialog(final Fragment fragment, int position, final AiFace face, final ResponseListener listener) {
        final Context context = fragment.requireContext();
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setText(face.getFaceName());
        ShowDialog(fragment.getChildFragmentManager(), context.getString(R.string.edit_face_name), null,
                context.getString(R.string.general_save), context.getString(R.string.general_cancel), null,
                new onDialogListener() {
                    @Override
                    public void onPositiveClickListener(DialogFragment dialog) {
                        super.onPositiveClickListener(dialog);
                        final String name = input.getText().toString().trim();
                        if (name.isEmpty()) {
                            return;
                        }
                        new RenameFace_API(context).setHeaderParameters(face, name).setListener(new ResponseListener() {
                            @Override
                            public void onSuccessResponse(ServerResponse response) {
                                response.setData(name);
                                if (listener != null) {
                                    listener.onSuccessResponse(response);
                                }
                            }

                            @Override
                            public void onFailedResponse(ServerResponse response) {
                                if (listener != null) {
                                    listener.onFailedResponse(response);
                                }
                            }
                        }).sendRequest();
                    }
                }, true, -1000, input);
    }

    // endregion

    /** Empties the image loader's memory and disk caches (thumbnails are fetched again). */
    public static void clearImageLoaderCache(Context context) {
        ImageLoadingUtility.getLoaderInstance(context).clearMemoryCache();
        ImageLoadingUtility.getLoaderInstance(context).clearDiskCache();
    }

    // region Backup files

    /** A store SKU's billing period: "yearly" or "monthly" as its name tells, "" when it names none. */
    public static String GetCurrentPlanSubFrequency(String sku) {
        if (sku == null) {
            return "";
        }
        String lower = sku.toLowerCase(Locale.ROOT);
        if (lower.contains("year") || lower.contains("annual")) {
            return "yearly";
        }
        if (lower.contains("month")) {
            return "monthly";
        }
        return "";
    }

    private static final String EXPORTED_FILES_FOLDER = "intelli_exported";

    /** Where contacts, messages, call logs and calendars are written before their upload. */
    public static File getExportedFilesDir(Context context) {
        File dir = new File(context.getFilesDir(), EXPORTED_FILES_FOLDER);
        dir.mkdirs();
        return dir;
    }

    /** A file the app exported for upload (not one of the user's own files). */
    public static boolean isExportedFile(String path) {
        return path != null && path.contains("/" + EXPORTED_FILES_FOLDER + "/");
    }

    private static String serverFolderOf(Enumeration.FileType type) {
        switch (type) {
            case Contacts:
                return CONTACTS_FOLDER;
            case CallLog:
                return CALLLOG_FOLDER;
            case Messages:
                return MESSAGES_FOLDER;
            case Documents:
                return DOCUMENTS_FOLDER;
            case Photos:
                return PHOTOS_FOLDER;
            case Music:
                return MUSIC_FOLDER;
            case Video:
                return VIDEOS_FOLDER;
            case Calendars:
                return CALENDARS_FOLDER;
            default:
                return DOCUMENTS_FOLDER;
        }
    }

    /**
     * A phone file's path on the server, the inverse of convertServerFilePathToLocalFilePath:
     * storage 1 (the phone) or 2 (its SD card), the type's category folder, then the path under
     * the storage root, in lower case. Exported files go straight under their category.
     */
    public static String getServerPath(Context context, String localPath, Enumeration.FileType type) {
        String storage = "1";
        String relative;
        String sdcard = DataStorage.getExternalSdcardPath(context);
        String internal = DataStorage.getInternalSdcardPath(context);
        if (isExportedFile(localPath)) {
            relative = "/" + getFileName(localPath);
        } else if (!isNullOrEmpty(sdcard) && localPath.startsWith(sdcard)) {
            storage = "2";
            relative = localPath.substring(sdcard.length());
        } else if (localPath.startsWith(internal)) {
            relative = localPath.substring(internal.length());
        } else {
            relative = localPath;
        }
        if (!relative.startsWith("/")) {
            relative = "/" + relative;
        }
        return (storage + "/" + serverFolderOf(type) + relative).toLowerCase(Locale.ROOT);
    }

    /** The hex MD5 of a file's bytes; "" when it can't be read. */
    public static String getFileMD5(File file) {
        java.io.InputStream in = null;
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            in = new java.io.FileInputStream(file);
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        } finally {
            closeRes(in);
        }
    }

    /** The upload record of a phone file: its names, server path, size, date and MD5. */
    public static FileInfo createFileInfo(Context context, File file, Enumeration.FileType type) {
        FileInfo info = new FileInfo();
        String path = file.getAbsolutePath();
        String serverPath = getServerPath(context, path, type);
        info.setFileName(file.getName());
        info.setFilePath(path);
        info.setFileType(type);
        info.setFileParentDirectory(file.getParent());
        info.setServerPath(serverPath);
        info.setServerPathBase64(sEncBase64(serverPath));
        info.setFileSize(file.length());
        info.setLastDateModified(file.lastModified());
        info.setFileGUID(getFileMD5(file));
        // Not on the server yet: no id, links or thumbnails (the pending table keeps them as "").
        info.setFileIDOnServer("");
        info.setDownloadURL("");
        info.setLargeThumbURL("");
        info.setMeduimThumbURL("");
        return info;
    }

    // endregion
}
