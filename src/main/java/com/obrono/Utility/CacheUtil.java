/*
 * Builds, and mostly creates, folder paths under a ".cache" folder inside StorageUtil's storage
 * folder. The root path is computed once into a static field and reused until restAll clears it.
 * Each category maps to a subfolder. Non-main devices get an "other_" prefix, and contacts, SMS
 * and call logs are nested under a "Data Exported" folder. Timestamped file names come from
 * GSUtilities.formatString, and the class also removes cached data.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.DeviceInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CacheUtil {
    /**
     * Cached root path shared by all static callers; null or empty means it must be recomputed.
     */
    private static String sCacheDirectory;
    public static final String CACHE_FOLDER = ".cache";

    /**
     * Each constant carries its on-disk folder name; DATA_EXPORTED's name is used as the parent
     * folder of CALLS, CONTACTS and SMS.
     */
    public enum CacheFolders {
        IMAGES("images"), VIDEOS("videos"), SMS("SMS"), CONTACTS("Contacts"),
        CALLS("Call Logs"), DATA_EXPORTED("Data Exported"), FILES("Files");

        private String name;

        private CacheFolders(String name){
            this.name = name;
        }

        public String getName(){
            return name;
        }
    }

    /**
     * Computed lazily without locking. A change in the storage folder is not seen until restAll
     * clears the cache.
     */
    public static String getCacheDirectory() {
        if (sCacheDirectory == null || sCacheDirectory.isEmpty()){
            File cacheDir = new File(StorageUtil
                    .getGCloudFolder(), CACHE_FOLDER);
            sCacheDirectory = cacheDir.getPath();
        }
        return sCacheDirectory;
    }

    /**
     * Clearing the field makes the next getCacheDirectory call rebuild the root from StorageUtil.
     */
    public static void restAll(){
        sCacheDirectory = null;
    }

// ------------------------>Contact Cache<<--------------------------------------

    /**
     * Get contact cache directory for Current device
     * @param context
     * @return
     */
    public static File getContactCacheDir(Context context) {
        return getCacheDirectory(context, CacheFolders.CONTACTS);
    }

    /**
     * Get contact cache directory for Current device
     * @param currentTime
     * @param context
     * @return
     */
    public static File getContactCacheDir(Context context, long currentTime) {
        // Only the parent folder is created. The returned File names a file built from the time
        // and the type's getMimiType value, and that file may not exist yet.
        String fileName = GSUtilities.formatString(currentTime, Enumeration.FolderType
                .Contacts.getMimiType());
        return new File(getCacheDirectory(context, CacheFolders
                .CONTACTS), fileName);
    }

    /**
     * Get contact cache directory for any  device
     * @param context
     * @param fileName
     * @return
     */
    public static File getContactCacheDir(Context context, String fileName){
        // Despite the "any device" wording, the folder still depends on whether the current device
        // is the main one.
        return new File(getCacheDirectory(context, CacheFolders
                .CONTACTS), fileName);
    }

// ------------------------>SMS Cache<<--------------------------------------

    /**
     * Get Sms cache directory for Current device
     * @param context
     * @return
     */
    public static File getSmsCacheDir(Context context) {
        return getCacheDirectory(context, CacheFolders.SMS);
    }

    public static File getSmsCacheDir(Context context, long currentTime) {
        String fileName = GSUtilities.formatString(currentTime, Enumeration.FolderType
                .SMS.getMimiType());
        return new File(getCacheDirectory(context, CacheFolders
                .SMS), fileName);
    }

    /**
     * Get sms cache directory for any device
     * @param context
     * @param fileName
     * @return
     */
    public static File getSmsCacheDir(Context context, String fileName){
        return new File(getCacheDirectory(context, CacheFolders
                .SMS), fileName);
    }

// ------------------------>Calls Cache<<--------------------------------------

    /**
     * Get call logs cache folder for Current device
     * @param context
     * @return
     */
    public static File getCallsCacheDir(Context context) {
        return getCacheDirectory(context, CacheFolders.CALLS);
    }
    public static File getCallsCacheDir(Context context, long currentTime) {
        String fileName = GSUtilities.formatString(currentTime, Enumeration.FolderType
                .CallLog.getMimiType());
        return new File(getCacheDirectory(context, CacheFolders
                .CALLS), fileName);
    }
    /**
     * Get Call logs cache dir for any device
     * @param context
     * @param fileName
     * @return
     */
    public static File getCallsCacheDir(Context context, String fileName){
        return new File(getCacheDirectory(context, CacheFolders
                .CALLS), fileName);
    }

// ------------------------>Image Cache<<--------------------------------------

    public static File getImageCacheDir(Context context) throws ClassNotFoundException {
        return getCacheDirectory(context, CacheFolders.IMAGES);
    }

    /**
     * context is ignored; the primary layout is always used, so the path never has the "other_"
     * prefix.
     */
    public static File getMainImageCacheDir(Context context){
        return getCacheDirectory(CacheFolders.IMAGES, true);
    }


//------------------------>Videos Cache<<--------------------------------------

    public static File getVideoCacheDir(Context context){
        return getCacheDirectory(context, CacheFolders.VIDEOS);
    }

//------------------------>Files Cache<<--------------------------------------

    public static File getFolderTypeCacheDir(Context context, Enumeration.FolderType
            folderType, long currentTime){
        // Unlike the other helpers, this places the file directly in the cache root and creates no
        // folder.
        String fileName = GSUtilities.formatString(currentTime, folderType
                .getMimiType());
        return new File(getCacheDirectory(), fileName);
    }

    public static File getCacheDirectory(Context context,  CacheFolders folder){
        boolean isPrimaryDevice = DeviceInfoUtil.isMainDevice(context);
        return getCacheDirectory(folder, isPrimaryDevice);
    }

    /**
     * Removes internal-cache files named "cachefile@" plus each known device ID. Errors are
     * printed, not rethrown.
     */
    public static void deleteFilesCachesInternal(Context context){
        try {
            ArrayList<DeviceInfo> deviceInfos = DeviceInfoUtil.getDevicesList(context);
            if (deviceInfos != null && !deviceInfos.isEmpty()) {
                for (DeviceInfo deviceInfo : deviceInfos) {
                    String sFilePath = "cachefile@" + deviceInfo.getDeviceID();
                    File file = new File(context.getCacheDir(), sFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with root /s/.cache: SMS on a non-main device gives /s/.cache/other_Data
     * Exported/SMS, and IMAGES on the main device gives /s/.cache/images.
     */
    public static File getCacheDirectory(CacheFolders folder, boolean
            isPrimaryDevice){
        String cacheDir = getCacheDirectory();
        String filePath;
        cacheDir += File.separator;
        String otherFolder = "";
        if (!isPrimaryDevice) {
            otherFolder = "other_";
        }
        switch (folder){
            case CALLS:
            case CONTACTS:
            case SMS:
                filePath = cacheDir + otherFolder + CacheFolders.DATA_EXPORTED.getName() +
                        File.separator + folder.getName();
                break;
            default:
                filePath = cacheDir + otherFolder + folder.getName();
                break;
        }
        File dirPath = new File(filePath);
        // The result of mkdirs is not checked, so the File is returned whether or not the folders
        // could be made.
        if (!dirPath.exists()){
            dirPath.mkdirs();
        }
        return dirPath;
    }

    /**
     * Deletes the whole tree recursively but keeps the cached root path; later
     * getCacheDirectory(folder, ...) calls recreate subfolders through mkdirs.
     */
    public static void deleteCacheDir() {
        try {
            File newCacheFile = new File(getCacheDirectory());
            if(newCacheFile.exists()){
                FileUtils.deleteDirectory(newCacheFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
