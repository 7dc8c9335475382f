package com.obrono.intelli.utility;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrono.Utility.SpecialOffer;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.DynamicOffer;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.FileRestoreInfo;
import com.obrono.intelli.entities.PendingRequestObject;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.entities.RestoreObjects.MachineRB;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.SelectionObjects.Photos;
import com.obrono.intelli.entities.SelectionObjects.Videos;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.entities.UploadObjects.PhotosUB;
import com.obrono.intelli.entities.UploadObjects.VideosUB;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.purchase.PurchasedItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The app's stored data: the database's tables (through DBManager) as the screens and services
 * use them, the objects kept in the app's files (the account's devices, the data selections'
 * extras, pending requests, purchases, earned bonus space, the drawer's read marks, offers), and
 * the folders the app writes to on the phone.
 */
public class DataStorage {

    /** The start of a favorite's path as the database keeps it: the favorites folder, relative. */
    public static final String FAVORITES_DB_PREFIX = "fav://";

    /** The data types a user can choose to back up, in their order on screen. */
    private static final Enumeration.FileType[] SELECTION_TYPES = {
            Enumeration.FileType.Photos, Enumeration.FileType.Video, Enumeration.FileType.Contacts,
            Enumeration.FileType.Messages, Enumeration.FileType.CallLog, Enumeration.FileType.Music,
            Enumeration.FileType.Documents};

    private static final Gson GSON = new Gson();
    private static ArrayList<String> sStoragePaths;

    private final Context mContext;

    public interface OnCopyListener {
        void onCopyStarted();

        void onUpdateProgress(long copiedDataSize);

        void onCopySuccess();

        void onCopyFailed();
    }

    public DataStorage(Context context) {
        mContext = context.getApplicationContext();
    }

    // region objects kept in the app's files

    private static File objectFile(Context context, String name) {
        return new File(context.getFilesDir(), "intelli_" + name);
    }

    private static synchronized void writeObject(Context context, String name, Object value) {
        File file = objectFile(context, name);
        if (value == null) {
            file.delete();
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T readObject(Context context, String name, T defaultValue) {
        File file = objectFile(context, name);
        if (!file.isFile()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    private static synchronized void writeJson(Context context, String name, Object value, Type type) {
        try (FileOutputStream out = new FileOutputStream(objectFile(context, name))) {
            out.write(GSON.toJson(value, type).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized <T> T readJson(Context context, String name, Type type, T defaultValue) {
        File file = objectFile(context, name);
        if (!file.isFile()) {
            return defaultValue;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            T value = GSON.fromJson(new String(bytes, 0, read, StandardCharsets.UTF_8), type);
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /** The account's devices, by machine GUID, as GetUserMachinesInfo listed them. */
    public static LinkedHashMap<String, MachineRB> readMachineList(Context context) {
        return readJson(context, "machines.json", new TypeToken<LinkedHashMap<String, MachineRB>>() {
        }.getType(), new LinkedHashMap<String, MachineRB>());
    }

    public static void saveMachineList(Context context, LinkedHashMap<String, MachineRB> machines) {
        writeJson(context, "machines.json", machines, new TypeToken<LinkedHashMap<String, MachineRB>>() {
        }.getType());
    }

    public void addPendingRequest(Context context, PendingRequestObject request) {
        synchronized (DataStorage.class) {
            ArrayList<PendingRequestObject> requests = readPendingRequests();
            requests.add(request);
            writeObject(mContext, "pending_requests", requests);
        }
    }

    public ArrayList<PendingRequestObject> readPendingRequests() {
        return readObject(mContext, "pending_requests", new ArrayList<PendingRequestObject>());
    }

    public void writePendingRequests(ArrayList<PendingRequestObject> requests) {
        writeObject(mContext, "pending_requests", requests);
    }

    public HashMap<String, PurchasedItem> readPurchasedItems() {
        return readObject(mContext, "purchased_items", new HashMap<String, PurchasedItem>());
    }

    public void writePurchasedItems(HashMap<String, PurchasedItem> items) {
        writeObject(mContext, "purchased_items", items);
    }

    /** The bonus space the user earned, by bonus type, with its EarnFreeSpaceUsageStatuses ordinal. */
    public HashMap<String, Integer> readEarnedBonusSpace() {
        return readObject(mContext, "earned_bonus_space", new HashMap<String, Integer>());
    }

    public void addEarnedBonusSpace(Context context, String bonusType, Enumeration.EarnFreeSpaceUsageStatuses status) {
        HashMap<String, Integer> earned = readEarnedBonusSpace();
        earned.put(bonusType, status.ordinal());
        writeObject(mContext, "earned_bonus_space", earned);
    }

    public HashMap<Long, Integer> readDrawerItemsToDisk() {
        return readObject(mContext, "drawer_items", new HashMap<Long, Integer>());
    }

    public void writeDrawerItemsToDisk(HashMap<Long, Integer> items) {
        writeObject(mContext, "drawer_items", items);
    }

    public DynamicOffer readDynamicOfferFromCache() {
        return readObject(mContext, "dynamic_offer", (DynamicOffer) null);
    }

    public void writeDynamicOfferToCache(DynamicOffer offer) {
        writeObject(mContext, "dynamic_offer", offer);
    }

    public void deleteDynamicOfferFromCache() {
        writeObject(mContext, "dynamic_offer", null);
    }

    public void writeSpecialOfferObject(SpecialOffer offer) {
        writeObject(mContext, "special_offer", offer);
    }

    public void writeLastUploadedContactsVersions(String versions) {
        SharedPrefUtil.setLastContactBackupTime(mContext, versions.isEmpty() ? 0L : System.currentTimeMillis());
        writeObject(mContext, "contacts_versions", versions);
    }

    public String readLastUploadedContactsVersions() {
        return readObject(mContext, "contacts_versions", "");
    }

    public String readLastUploadedSMSVersions() {
        return readObject(mContext, "sms_versions", "");
    }

    public void writeLastUploadedSMSVersions(String versions) {
        SharedPrefUtil.setLastSMSBackupTime(mContext, versions.isEmpty() ? 0L : System.currentTimeMillis());
        writeObject(mContext, "sms_versions", versions);
    }

    public static ArrayList<G9DiscoverObject> readSharePathsList(Context context) {
        return readObject(context, "share_list", new ArrayList<G9DiscoverObject>());
    }

    public static void saveSharePathsList(Context context, ArrayList<G9DiscoverObject> objects) {
        writeObject(context, "share_list", objects);
    }

    // endregion

    // region data selections and uploads

    /**
     * Every data type the user can choose, with what the last saved selection says of it (chosen
     * or not, its counts, and for photos and videos their camera-only choice).
     */
    public LinkedHashMap<Enumeration.FileType, G9SelectionObject> getCurrentDataSelections() {
        LinkedHashMap<Enumeration.FileType, G9SelectionObject> selections = new LinkedHashMap<>();
        for (Enumeration.FileType type : SELECTION_TYPES) {
            selections.put(type, type == Enumeration.FileType.Photos ? new Photos()
                    : type == Enumeration.FileType.Video ? new Videos() : new G9SelectionObject(type));
        }
        DBManager dbManager = DBManager.getInstance(mContext);
        Cursor cursor = dbManager.getDataSelections();
        try {
            while (cursor != null && cursor.moveToNext()) {
                int ordinal = cursor.getInt(cursor.getColumnIndex(DBManager.DataSelections.Columns.folder_type));
                G9SelectionObject selection = selections.get(Enumeration.FileType.values()[ordinal]);
                if (selection == null) {
                    continue;
                }
                selection.setSelectionStatus(cursor.getInt(cursor.getColumnIndex(DBManager.DataSelections.Columns.isSelected)) == 1);
                selection.setObjectCount(cursor.getLong(cursor.getColumnIndex(DBManager.DataSelections.Columns.objectCount)));
                selection.setObjectSize(cursor.getLong(cursor.getColumnIndex(DBManager.DataSelections.Columns.objectSize)));
                // only photos and videos are saved with special fields (the others with "")
                if (selection instanceof Photos) {
                    HashMap<String, String> fields = dbManager.parseSpecialFields(
                            cursor.getString(cursor.getColumnIndex(DBManager.DataSelections.Columns.specialFields)));
                    Photos photos = (Photos) selection;
                    photos.setDCIMOnly(Boolean.parseBoolean(fields.get("dcimOnly")));
                    photos.setDCIMCount(parseLong(fields.get("dcimCount")));
                    photos.setDCIMsize(parseLong(fields.get("dcimSize")));
                } else if (selection instanceof Videos) {
                    HashMap<String, String> fields = dbManager.parseSpecialFields(
                            cursor.getString(cursor.getColumnIndex(DBManager.DataSelections.Columns.specialFields)));
                    Videos videos = (Videos) selection;
                    videos.setDCIMOnly(Boolean.parseBoolean(fields.get("dcimOnly")));
                    videos.setDCIMCount(parseLong(fields.get("dcimCount")));
                    videos.setDCIMsize(parseLong(fields.get("dcimSize")));
                }
            }
        } finally {
            AppUtil.closeRes(cursor);
        }
        return selections;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void saveNewDataSelections(java.util.List<G9SelectionObject> selections) {
        DBManager.getInstance(mContext).saveDataSelections(selections);
    }

    /** The chosen data types as a backup run's upload objects, in their order on screen. */
    public LinkedHashMap<Enumeration.FileType, G9UploadObject> getUploadObjectsMap() {
        LinkedHashMap<Enumeration.FileType, G9UploadObject> objects = new LinkedHashMap<>();
        int order = 0;
        for (G9SelectionObject selection : getCurrentDataSelections().values()) {
            if (!selection.getSelectionStatus()) {
                continue;
            }
            G9UploadObject object;
            if (selection instanceof Photos) {
                object = new PhotosUB(order, ((Photos) selection).getDCIMOnly());
            } else if (selection instanceof Videos) {
                object = new VideosUB(order, ((Videos) selection).getDCIMOnly());
            } else {
                object = new G9UploadObject(selection.getFolderType(), order);
            }
            order++;
            objects.put(selection.getFolderType(), object);
        }
        return objects;
    }

    /** The files waiting to be uploaded, as the scanner left them. */
    public ArrayList<FileInfo> getUploadPendingFiles() {
        ArrayList<FileInfo> files = new ArrayList<>();
        Cursor cursor = DBManager.getInstance(mContext).getUploadPendingFiles();
        try {
            while (cursor != null && cursor.moveToNext()) {
                files.add(readFileInfo(cursor, false));
            }
        } finally {
            AppUtil.closeRes(cursor);
        }
        return files;
    }

    public int getUploadPendingFilesCount() {
        Cursor cursor = DBManager.getInstance(mContext).getUploadPendingFiles();
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            AppUtil.closeRes(cursor);
        }
    }

    /** Drops one file (by its server path in Base64) from the files waiting for upload. */
    public void deleteFileFromPendingTable(String serverPathBase64) {
        DBManager.getInstance(mContext).deletePendingItem(serverPathBase64);
    }

    public void clearUploadPendingFiles() {
        DBManager.getInstance(mContext).clearUploadPendingFiles();
    }

    public void addFileToUploadedTable(FileInfo info) {
        DBManager.getInstance(mContext).addFileToUploadedTable(info);
    }

    public void updatePendingFileStatus(FileInfo info) {
        DBManager.getInstance(mContext).updatePendingFileStatus(info);
    }

    /** Every file backed up from the phone. */
    public static ArrayList<FileInfo> getUploadedFiles(Context context) {
        ArrayList<FileInfo> files = new ArrayList<>();
        Cursor cursor = DBManager.getInstance(context).getUploadedFiles();
        try {
            while (cursor != null && cursor.moveToNext()) {
                files.add(readFileInfo(cursor, true));
            }
        } finally {
            AppUtil.closeRes(cursor);
        }
        return files;
    }

    private static FileInfo readFileInfo(Cursor cursor, boolean uploaded) {
        FileInfo info = new FileInfo();
        info.setFileName(string(cursor, DBManager.UploadedFiles.Columns.fileName));
        info.setFilePath(string(cursor, DBManager.UploadedFiles.Columns.filePath));
        int type = cursor.getColumnIndex(DBManager.UploadedFiles.Columns.fileType);
        if (type >= 0) {
            info.setFileType(Enumeration.FileType.values()[cursor.getInt(type)]);
        }
        info.setServerPath(string(cursor, DBManager.UploadedFiles.Columns.serverPath));
        info.setServerPathBase64(string(cursor, DBManager.UploadedFiles.Columns.serverPathBase64));
        info.setFileParentDirectory(string(cursor, DBManager.UploadedFiles.Columns.fileParentDirectory));
        info.setFileSize(number(cursor, DBManager.UploadedFiles.Columns.FileSize));
        info.setLastDateModified(number(cursor, DBManager.UploadedFiles.Columns.LastDateModified));
        info.setFileGUID(string(cursor, DBManager.UploadedFiles.Columns.fileMD5));
        info.setDuplicateOnServer(number(cursor, DBManager.UploadedFiles.Columns.isDuplicatEOnServer) == 1);
        info.setFileIDOnServer(string(cursor, DBManager.UploadedFiles.Columns.fileIDOnServer));
        info.setDownloadURL(string(cursor, DBManager.UploadedFiles.Columns.downloadURL));
        info.setLargeThumbURL(string(cursor, DBManager.UploadedFiles.Columns.largeThumbURL));
        info.setMeduimThumbURL(string(cursor, DBManager.UploadedFiles.Columns.mediumThumbURL));
        info.setFileFlags(number(cursor, DBManager.UploadedFiles.Columns.FileFlags));
        info.setFileAndroidFlags(number(cursor, DBManager.UploadedFiles.Columns.FileAndroidFlags));
        if (!uploaded) {
            info.setCurrentChunkOffset((int) number(cursor, DBManager.UploadPending.Columns.currentChunkOffset));
        }
        return info;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        return cursor.getString(index);
    }

    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return 0;
        }
        return cursor.getLong(index);
    }

    public static int getUploadedFilesCount(Context context) {
        return DBManager.getInstance(context).getUploadedFilesCount();
    }

    /** Files uploaded by the backup run that started at backupRunDate. */
    public static int getUploadedFilesCount(Context context, long backupRunDate) {
        Cursor cursor = DBManager.getInstance(context).getUploadedFiles(backupRunDate);
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            AppUtil.closeRes(cursor);
        }
    }

    public static int getUploadedMediaFilesCount(Context context, Enumeration.FileType type) {
        Cursor cursor = DBManager.getInstance(context).getUploadedFiles(type, 0);
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            AppUtil.closeRes(cursor);
        }
    }

    // endregion

    // region restores and downloads

    private static ArrayList<G9RestoreObject> readRestoreObjects(Cursor cursor) {
        ArrayList<G9RestoreObject> objects = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                G9RestoreObject object = new G9RestoreObject();
                object.setObjectName(string(cursor, DBManager.RestorePending.Columns.fileName));
                object.setLocalPath(string(cursor, DBManager.RestorePending.Columns.filePath));
                object.setFileType(Enumeration.FileType.values()[(int) number(cursor, DBManager.RestorePending.Columns.fileType)]);
                object.setServerPath(string(cursor, DBManager.RestorePending.Columns.serverPath));
                object.setDisplayName(string(cursor, DBManager.RestorePending.Columns.displayName));
                object.setObjectSize(number(cursor, DBManager.RestorePending.Columns.FileSize));
                object.setModificationDate(number(cursor, DBManager.RestorePending.Columns.LastDateModified));
                object.setFileIDOnServer(string(cursor, DBManager.RestorePending.Columns.fileIDOnServer));
                object.setDownloadLink(string(cursor, DBManager.RestorePending.Columns.downloadURL));
                object.setLargeThumbURL(string(cursor, DBManager.RestorePending.Columns.largeThumbURL));
                object.setMediumThumbURL(string(cursor, DBManager.RestorePending.Columns.mediumThumbURL));
                object.setSystemFile(Boolean.parseBoolean(string(cursor, DBManager.RestorePending.Columns.isSystemFile)));
                object.setVersionNo((int) parseLong(string(cursor, DBManager.RestorePending.Columns.versionNo)));
                object.setFileFlags(parseLong(string(cursor, DBManager.RestorePending.Columns.fileFlags)));
                object.setFavorite(Boolean.parseBoolean(string(cursor, DBManager.RestorePending.Columns.isFavorites)));
                object.setExtraData(string(cursor, DBManager.RestorePending.Columns.extraData));
                // a download's job (DownloadJob takes only its own job's objects; other lists have none)
                object.setRestoreJobDate(number(cursor, DBManager.DownloadPending.Columns.DownloadJobDate));
                object.setIsExportedType(AppUtil.isExportedType(object.getFileType()));
                object.setIsSelected(true);
                objects.add(object);
            }
        } finally {
            AppUtil.closeRes(cursor);
        }
        return objects;
    }

    public static ArrayList<G9RestoreObject> getRestorePendingFilesWithDownloadURL(Context context) {
        return readRestoreObjects(DBManager.getInstance(context).getRestorePendingFilesWithDownloadURL());
    }

    public static Cursor getRestorePendingFileWithVersions(Context context) {
        return DBManager.getInstance(context).getRestorePendingFileWithVersions();
    }

    public static ArrayList<String> getRestorePendingFileIDsOnServer(Context context) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = DBManager.getInstance(context).getRestorePendingFileIDsOnServer();
        try {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            AppUtil.closeRes(cursor);
        }
        return ids;
    }

    public static ArrayList<FileRestoreInfo> getRestorePendingFileInfoOnServer(Context context) {
        ArrayList<FileRestoreInfo> infos = new ArrayList<>();
        Cursor cursor = DBManager.getInstance(context).getRestorePendingFileInfoOnServer();
        try {
            while (cursor != null && cursor.moveToNext()) {
                FileRestoreInfo info = new FileRestoreInfo();
                info.setFileId(cursor.getString(0));
                info.setFileSize(cursor.getString(1));
                info.setModificationDate(cursor.getString(2));
                infos.add(info);
            }
        } finally {
            AppUtil.closeRes(cursor);
        }
        return infos;
    }

    public void clearRestorePendingFiles() {
        DBManager.getInstance(mContext).clearRestorePendingFiles();
    }

    public static ArrayList<G9RestoreObject> getDownloadPendingFiles(Context context, long jobID) {
        return readRestoreObjects(DBManager.getInstance(context).getDownloadPendingFiles(jobID));
    }

    public static void clearDownloadPendingFilesForJobID(Context context, long jobID) {
        DBManager.getInstance(context).clearDownloadPendingFilesForJobID(jobID);
    }

    public static void clearDownloadPendingFiles(Context context) {
        DBManager.getInstance(context).clearDownloadPendingFiles();
    }

    // endregion

    // region discover cache and favorites

    /** Empties the discover page's cache of one sort, or of all sorts when cachingSort is null. */
    public static void clearDiscoverCachedData(Context context, Enumeration.DatabaseCachingSortType cachingSort) {
        DBManager.getInstance(context).clearDiscoverCache(cachingSort);
    }

    public void clearFavoritsFiles() {
        DBManager.getInstance(mContext).clearFavoritesFiles();
    }

    /** Where favorites are kept on the phone: their thumbnails, or the files themselves. */
    public static String getFavoritesRoot(Context context, boolean isThumb) {
        String base = SharedPrefUtil.getFavoritesPath(context);
        if (AppUtil.isNullOrEmpty(base)) {
            base = getZoolzIntelliFolder(context) + "/" + SharedPrefUtil.getFavoritesFolder(context);
        }
        return base + (isThumb ? "/.thumbs" : "");
    }

    private static String favoriteName(G9DiscoverObject object) {
        return object.getHashID() + "_" + object.getFileName();
    }

    public static String generateFavoriteFilePath(Context context, G9DiscoverObject object) {
        return generateFavoriteFilePath(context, object, false);
    }

    public static String generateFavoriteFilePath(Context context, G9DiscoverObject object, boolean alreadyOnPhone) {
        if (alreadyOnPhone) {
            return object.getFileLocalPath(context);
        }
        return getFavoritesRoot(context, false) + "/" + favoriteName(object);
    }

    public static String generateFavoriteThumbFilePath(Context context, G9DiscoverObject object) {
        return generateFavoriteThumbFilePath(context, object, false);
    }

    public static String generateFavoriteThumbFilePath(Context context, G9DiscoverObject object, boolean alreadyOnPhone) {
        return getFavoritesRoot(context, true) + "/" + favoriteName(object);
    }

    /** A favorite's path as the database keeps it, relative to the favorites folder when it is there. */
    public static String generateFavoriteFileDBPath(Context context, G9DiscoverObject object, boolean inFavoritesFolder) {
        return inFavoritesFolder ? FAVORITES_DB_PREFIX + "/" + favoriteName(object) : object.getFileLocalPath(context);
    }

    public static String generateFavoriteThumbFileDBPath(Context context, G9DiscoverObject object, boolean inFavoritesFolder) {
        return FAVORITES_DB_PREFIX + "/" + favoriteName(object);
    }

    // endregion

    // region folders and the database file

    /** The app's own folder on the phone's shared storage. */
    public static String getZoolzIntelliFolder(Context context) {
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        return folder.getPath();
    }

    public static String getDownloadFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    /** The roots of the phone's storage: its own storage first, then its SD card if any. */
    public static synchronized ArrayList<String> getStoragePaths(Context context) {
        if (sStoragePaths == null) {
            sStoragePaths = new ArrayList<>();
            sStoragePaths.add(Environment.getExternalStorageDirectory().getPath());
            File[] dirs = context.getExternalFilesDirs(null);
            for (int i = 1; dirs != null && i < dirs.length; i++) {
                if (dirs[i] != null) {
                    String path = dirs[i].getPath();
                    int android = path.indexOf("/Android/");
                    sStoragePaths.add(android > 0 ? path.substring(0, android) : path);
                }
            }
        }
        return sStoragePaths;
    }

    /** A card was mounted or removed: the roots are found again on next use. */
    public static synchronized void resetStoragePathes() {
        sStoragePaths = null;
    }

    public static String getInternalSdcardPath(Context context) {
        return getStoragePaths(context).get(0);
    }

    public static String getExternalSdcardPath(Context context) {
        ArrayList<String> paths = getStoragePaths(context);
        return paths.size() > 1 ? paths.get(1) : "";
    }

    public static String getDBPath(Context context) {
        return context.getDatabasePath(getDBName(context)).getPath();
    }

    public static String getDBName(Context context) {
        return DBManager.getInstance(context).getDataBaseFileName();
    }

    /** Where the older version kept its database. */
    public static String getOldDBPath(Context context) {
        return context.getDatabasePath("GCloudDB.db").getPath();
    }

    public static void closeDBConnection(Context context) {
        DBManager.getInstance(context).closeDBConnection();
    }

    // endregion
}
