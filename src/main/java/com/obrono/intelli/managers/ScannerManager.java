package com.obrono.intelli.managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.obrono.Utility.G9Log;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.ScannerManagerStatus;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.UserExtensionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import vcard.io.CalendarBackup;
import vcard.io.CallLogsBackup;
import vcard.io.ContactsBackup;
import vcard.io.MessagesBackup;

/**
 * Scans the phone for the items of each data type in the map it is given, on its own thread.
 * For a backup (G9UploadObject values) it lists each type's files that are not backed up yet
 * (or changed since) into the object's pending list and the pending table; contacts, messages,
 * call logs and calendars get one pending entry when they changed since their last upload, and
 * are exported by the upload. For the data selections (G9SelectionObject values) it counts each
 * type's items and bytes.
 */
public class ScannerManager {

    private final Context mContext;
    private final ScannerManagerStatus mListener;
    private final LinkedHashMap mObjectsMap;
    private final boolean isBackup;
    private final boolean photosDCIMOnly;
    private final boolean videosDCIMOnly;
    private final ExportedTypesListener mExportedTypesListener;
    private final G9Log mG9Log;
    private volatile boolean isStopped;
    private Thread mScanThread;

    public ScannerManager(Context context, ScannerManagerStatus listener, LinkedHashMap objectsMap, boolean isBackup,
                          boolean photosDCIMOnly, boolean videosDCIMOnly, ExportedTypesListener exportedTypesListener) {
        mContext = context;
        mListener = listener;
        mObjectsMap = objectsMap;
        this.isBackup = isBackup;
        this.photosDCIMOnly = photosDCIMOnly;
        this.videosDCIMOnly = videosDCIMOnly;
        mExportedTypesListener = exportedTypesListener;
        mG9Log = G9Log.getInstance(context, getClass());
    }

    /** The listener the upload reports the export of contacts, messages, call logs and calendars to. */
    public ExportedTypesListener getExportedScannerListener() {
        return mExportedTypesListener;
    }

    /**
     * Starts a scan unless one is running. rescanAll false (data selections only) leaves the
     * types that were counted already.
     */
    public synchronized void startScan(final boolean rescanAll) {
        if (mScanThread != null && mScanThread.isAlive()) {
            return;
        }
        isStopped = false;
        mScanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                scan(rescanAll);
            }
        });
        mScanThread.start();
    }

    public void stopScanner() {
        isStopped = true;
    }

    private void scan(boolean rescanAll) {
        mListener.onScanStarted();
        Map<Enumeration.FileType, ArrayList<File>> files = null;
        for (Object key : new ArrayList<Object>(mObjectsMap.keySet())) {
            if (isStopped) {
                break;
            }
            Enumeration.FileType type = (Enumeration.FileType) key;
            Object object = mObjectsMap.get(key);
            try {
                if (!AppUtil.isExportedType(type) && files == null) {
                    files = listPhoneFiles();
                }
                if (object instanceof G9UploadObject) {
                    scanForBackup(type, (G9UploadObject) object, files);
                } else if (object instanceof G9SelectionObject) {
                    G9SelectionObject selection = (G9SelectionObject) object;
                    if (rescanAll || selection.getObjectCount() == 0) {
                        countForSelection(type, selection, files);
                    }
                }
            } catch (Exception e) {
                mG9Log.Log("ScannerManager :: " + type + " :: " + e);
            }
            mListener.onScanUpdate(mObjectsMap);
        }
        mListener.onScanFinished(mObjectsMap);
    }

    private void scanForBackup(Enumeration.FileType type, G9UploadObject object, Map<Enumeration.FileType, ArrayList<File>> files) {
        object.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_SCANNED);
        ArrayList<FileInfo> pending = new ArrayList<>();
        PermissionUtil permissionUtil = new PermissionUtil(mContext);
        if (permissionUtil.checkIfAllPermissionsGranted(AppUtil.getPermissionByFileType(type))) {
            if (AppUtil.isExportedType(type)) {
                if (isExportedTypeChanged(type)) {
                    FileInfo info = new FileInfo();
                    info.setFileType(type);
                    info.setFileName(type.getItemType());
                    info.setFilePath("");
                    pending.add(info);
                }
            } else {
                Map<String, FileInfo> stored = new HashMap<>();
                for (FileInfo info : new DataStorage(mContext).getUploadPendingFiles()) {
                    stored.put(info.getFilePath(), info);
                }
                DBManager dbManager = DBManager.getInstance(mContext);
                long size = 0;
                for (File file : files.get(type)) {
                    if (isStopped) {
                        break;
                    }
                    FileInfo info = stored.get(file.getAbsolutePath());
                    if (info == null || info.getLastDateModified() != file.lastModified()) {
                        info = AppUtil.createFileInfo(mContext, file, type);
                    }
                    info = dbManager.checkFileInfoAndModifyIfRequired(info);
                    if (info != null) {
                        pending.add(info);
                        size += info.getFileSize();
                    }
                }
                dbManager.insertPendingUploadFile(pending);
                object.setObjectSize(size);
            }
        }
        object.setPendingFileList(pending);
        object.setObjectCount(pending.size());
        object.setCurrentStatus(Enumeration.UploadObjectStatus.SCAN_FINISHED);
    }

    private boolean isExportedTypeChanged(Enumeration.FileType type) {
        switch (type) {
            case Contacts:
                return new ContactsBackup(mContext).isChanged();
            case Messages:
                return new MessagesBackup(mContext).isChanged();
            case CallLog:
                return new CallLogsBackup(mContext).isChanged();
            case Calendars:
                return new CalendarBackup(mContext).isChanged();
            default:
                return false;
        }
    }

    private void countForSelection(Enumeration.FileType type, G9SelectionObject selection, Map<Enumeration.FileType, ArrayList<File>> files) {
        if (!new PermissionUtil(mContext).checkIfAllPermissionsGranted(AppUtil.getPermissionByFileType(type))) {
            return;
        }
        if (AppUtil.isExportedType(type)) {
            selection.setObjectCount(countRows(exportedTypeUri(type)));
            return;
        }
        ArrayList<File> typeFiles = files.get(type);
        long size = 0;
        for (File file : typeFiles) {
            size += file.length();
        }
        selection.setObjectCount(typeFiles.size());
        selection.setObjectSize(size);
    }

    private Uri exportedTypeUri(Enumeration.FileType type) {
        switch (type) {
            case Contacts:
                return ContactsContract.Contacts.CONTENT_URI;
            case Messages:
                return Telephony.Sms.CONTENT_URI;
            case CallLog:
                return CallLog.Calls.CONTENT_URI;
            default:
                return CalendarContract.Events.CONTENT_URI;
        }
    }

    private int countRows(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            AppUtil.closeRes(cursor);
        }
    }

    /**
     * The user's files on the phone and its SD card by data type, leaving out hidden folders and
     * the apps' own "Android" folder; photos and videos only from DCIM when so chosen.
     */
    private Map<Enumeration.FileType, ArrayList<File>> listPhoneFiles() {
        Map<Enumeration.FileType, ArrayList<File>> files = new HashMap<>();
        files.put(Enumeration.FileType.Photos, new ArrayList<File>());
        files.put(Enumeration.FileType.Video, new ArrayList<File>());
        files.put(Enumeration.FileType.Music, new ArrayList<File>());
        files.put(Enumeration.FileType.Documents, new ArrayList<File>());
        ArrayList<String> roots = new ArrayList<>();
        roots.add(DataStorage.getInternalSdcardPath(mContext));
        if (!AppUtil.isNullOrEmpty(DataStorage.getExternalSdcardPath(mContext))) {
            roots.add(DataStorage.getExternalSdcardPath(mContext));
        }
        for (String root : roots) {
            File rootDir = new File(root);
            File[] children = rootDir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.getName().equals("Android")) {
                    continue;
                }
                walk(child, new File(rootDir, "DCIM"), files);
            }
        }
        return files;
    }

    private void walk(File file, File dcim, Map<Enumeration.FileType, ArrayList<File>> files) {
        if (isStopped || file.getName().startsWith(".")) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    walk(child, dcim, files);
                }
            }
            return;
        }
        Enumeration.FileType type = UserExtensionsUtil.getFileType(mContext, file.getName());
        ArrayList<File> list = files.get(type);
        if (list == null) {
            return;
        }
        boolean inDcim = file.getAbsolutePath().startsWith(dcim.getAbsolutePath() + File.separator);
        if ((type == Enumeration.FileType.Photos && photosDCIMOnly && !inDcim)
                || (type == Enumeration.FileType.Video && videosDCIMOnly && !inDcim)) {
            return;
        }
        list.add(file);
    }
}
