/*
 * Finds files and exported phone data to back up and queues them as G9File entries in an in-memory
 * upload store. The store is flushed in bulk to the STOREDB table, and a ScannerEvent is posted on
 * the main thread after each stage. vInitializeScanner must run first: it opens the database and
 * loads two maps, the already-uploaded files and the pending store. It also fills the skip and
 * extension lists that the later stages read. After it, vScannerMediaFiles, vScannerExportedData,
 * vScannerApps and vScannerSmartApps each walk folders or run exporters into mapUploadStore. A
 * separate counting path (vPrepareDatabase, vCalculateFilesCount, vCalculateExportedData) fills
 * the public count and size arrays instead of queueing files.
 */
package com.obrono.Managers;

import SystemBackup.SettingsBackup;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.G9File;
import com.obrono.Entity.SmartApp;
import com.obrono.GService.TimelineService;
import com.obrono.Utility.DataBaseHandler.TableType;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.FileFlags;
import com.obrono.Utility.Enumeration.FileTypesCategory;
import com.obrono.Utility.Enumeration.FolderQueryType;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.G9MediaDetails;
import com.obrono.timeline.ScannerEvent;
import com.obrono.timeline.ThumbnailsMediaGenerator;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import vcard.io.ContactBackUp;

/**
 * Holds the scan state shared by every stage: both file maps, the extension lists, the per-app
 * name and size being accumulated, and the public counters. One instance is therefore meant to
 * drive one scan sequence from a single thread of calls.
 */
public class SDCardManager {
    /**
     * Job types chosen from preferences by vPrepareScanType during vInitializeScanner; while
     * empty, the media and exported-data stages find no job and do nothing.
     */
    private Enumeration.FolderQueryType[] arrEnumFolderQueryType = {};
    private Context mContext;
    /**
     * Stamped onto every G9File created here; addFileToUploadStore replaces it with a photo's own
     * location when media details supply one.
     */
    private String mLocation = "";
    /**
     * Pending files keyed by base64 file name, loaded from the store in vInitializeScanner; scans
     * add to it, flushes write it to STOREDB and clear it, and vCalculateFilesCount sets it to
     * null.
     */
    private HashMap<String, G9File> mapUploadStore;
    /**
     * Files already uploaded, keyed by base64 file name; the scans compare against it to skip
     * files whose MD5, date or length still match.
     */
    private HashMap<String, G9File> mapUploadedFile;
    /**
     * Passed to every exporter and gates the writing of count preferences; the calculate methods
     * set it true and nothing in this class sets it back, so later exports on the same instance
     * also run in count-only mode.
     */
    private Boolean bGetCountOnly = false;
    /**
     * Cache-directory paths filled in the constructor: the three exporter outputs plus the
     * internal and external storage roots.
     */
    private String sPathContactFile = "",
            sPathSmsFile = "",
            sPathFileCallLog = "",
            sPathExternalSdCard = "",
            sPathInternalSdCard = "",
            sCachDirectoy = "";

    private String BOOKMARK_FILE_PATH = "";
    private String SETTINGS_FILE_PATH = "";
    private String CALENDAR_FILE_PATH = "";

    /**
     * Number of contact emails, set only by vCalculateExportedData.
     */
    public int nContactEmailCount;
    private String sPathDCIMInternal = "", sPathDCIMExternal = "";
    /**
     * Eleven slots indexed by category: vCalculateExportedData writes 0 contacts, 1 call log, 2
     * SMS, 8 calendars and 10 bookmarks; vScanFileCount adds to 3 photo, 4 video, 6 music and 7
     * for every other accepted extension.
     */
    public Integer[] arFileCount = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Byte totals per slot, using the same index as arFileCount.
     */
    public Long[] arFileSize = {0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l};
    /**
     * Per slot, [0] counts every accepted file and [1] only those under one of the two DCIM paths.
     */
    public Integer[][] arSubFileCount = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    public Long[][] arSubFileSize = {{0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}};
    /**
     * Bytes of files that are not in the uploaded map or whose recorded length differs; [0] is all
     * such files and [1] the DCIM subset.
     */
    public Long[][] arNewlyAddedFileSize = {{0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}};
    private G9SharedPreferences oSharedPreferences;
    /**
     * Union of the extensions for the requested categories; rebuilt from scratch before each media
     * scan or count so it never carries entries over from an earlier call.
     */
    private ArrayList<String> alAcceptedExtensions = null;
    private ArrayList<String> alPhotoExtensions = null;
    private ArrayList<String> alVideoExtensions = null;
    /**
     * Directory names, not paths, that the walks refuse to descend into at any depth.
     */
    private ArrayList<String> alSkipedDirectories = null;
    /**
     * Category name to list of extensions, loaded once in the constructor; every category test in
     * this class reads it.
     */
    private HashMap<String, ArrayList<String>> hmUserExtensions;
    private DataStorage oDataStorage;
    private ThumbnailsMediaGenerator mMediaThumbGenerator;
    private static final String THUMBNAILS = ".thumbnails";
    private static final String DOT_NO_MEDIA = ".nomedia";
    private static final String ANDROID = "Android";
    private G9MediaDetails oMediaDetails;
    private G9Log oG9Log;
    private G9Utility oUtility;
    /**
     * Root of private app data; reading below it relies on the root chmod calls in
     * vScanSelectedPackage.
     */
    private String RootPathForAppData = "/data/data/";
    /**
     * Appended to the internal storage path to reach the per-app folders that sit one level below
     * it.
     */
    private String RootPathForAppDataInternal = "/" + ANDROID + "/";
    /**
     * Bound to the main looper so bus events are always posted from the main thread, whatever
     * thread runs the scan.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Package name to display name for the apps the user checked, read at the start of
     * vScannerApps.
     */
    private HashMap<String, String> al_checked_apps;
    /**
     * Package name to total bytes as a string; written out in full after each app is scanned.
     */
    private HashMap<String, String> packages_sizes;
    private HashMap<String, String> MyApps_packages_sizes;
    /**
     * Package name to a folder directly under internal storage that is also scanned for that app.
     */
    private HashMap<String, String> mapPackage_SDcardFolder;
    /**
     * sPackageName, sAppName and packageSize are set per app by the app scanners and read or added
     * to inside the package walkers, so they must be set before each walk.
     */
    private String sPackageName;
    private String sAppName;
    private long packageSize;

    /**
     * Builds the helpers and reads the user's extension map, then derives every cache path. Each
     * exported file is named "<cache>/<timestamp>.<suffix>", and its suffixes match the names
     * sAppendFolderTypeAccordingToExt tests.
     */
    public SDCardManager(Context mContext) {
        this.mContext = mContext;
        this.oDataStorage = new DataStorage(this.mContext);
        this.oSharedPreferences = G9SharedPreferences.getInstance(this.mContext);
        this.oUtility = new G9Utility(this.mContext);
        this.mMediaThumbGenerator = new ThumbnailsMediaGenerator(this.mContext);
        this.oG9Log = new G9Log();
        this.oG9Log.PrepareLogSession(this.getClass());
        this.hmUserExtensions = this.oUtility.GetUserExtensions(false);
        this.oMediaDetails = G9MediaDetails.getInstance(this.mContext);
        // Read once, so every exported file of this instance shares one timestamp; a new instance
        // gets new file names.
        String sCurrentTimeSpan = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
        // Creates the cache folders and returns their paths by key; the DCIM paths taken from it
        // decide the camera-only rules and the [1] sub-counters.
        HashMap<G9Utility.CacheDir, String> mapFilesPath = this.oUtility.vCreateCasheDirectory();
        this.sCachDirectoy = mapFilesPath.get(G9Utility.CacheDir.ROOT);
        // Example: with a cache root C and timestamp T this gives "C/T.contacts"; the suffix later
        // maps this file to folder type 10.
        this.sPathContactFile = String.format(this.sCachDirectoy + "/%1$s.%2$s", new Object[]{sCurrentTimeSpan, "contacts"});
        this.sPathSmsFile = String.format(this.sCachDirectoy + "/%1$s.%2$s", new Object[]{sCurrentTimeSpan, "jsonmessages"});
        this.sPathFileCallLog = String.format(this.sCachDirectoy + "/%1$s.%2$s", new Object[]{sCurrentTimeSpan, "jsoncalllog"});
        this.sPathDCIMInternal = mapFilesPath.get(G9Utility.CacheDir.DCIM_INTERNAL);
        this.sPathDCIMExternal = mapFilesPath.get(G9Utility.CacheDir.DCIM_EXTERNAL);
        this.sPathInternalSdCard = mapFilesPath.get(G9Utility.CacheDir.INTERNALSDCARD);
        this.sPathExternalSdCard = mapFilesPath.get(G9Utility.CacheDir.EXTERNALSDCARD);
        this.CALENDAR_FILE_PATH = String.format(this.sCachDirectoy + "/%1$s.%2$s", new Object[]{sCurrentTimeSpan,
                "calendars"});
        this.BOOKMARK_FILE_PATH = String.format(this.sCachDirectoy + "/%1$s.%2$s", new Object[]{sCurrentTimeSpan,
        "bookmarks"});
        this.SETTINGS_FILE_PATH =  String.format(this.sCachDirectoy + "/%1$s.%2$s", new Object[]{sCurrentTimeSpan,
                "settings"});

        oG9Log.Log("SDCardManager::onCreate::InternalSdCardPath = " + sPathInternalSdCard);
        oG9Log.Log("SDCardManager::onCreate::ExternalSdCardPath = " + sPathExternalSdCard);
    }

    /**
     * Two packages keep data in a fixed folder under internal storage; vScannerApps scans that
     * folder as location 2 when it exists.
     */
    private void initializePreSDcardFolder() {
        mapPackage_SDcardFolder = new HashMap<String, String>();
        mapPackage_SDcardFolder.put("com.whatsapp", "WhatsApp");
        mapPackage_SDcardFolder.put("com.sygic.aura", "Sygic");

    }

    /**
     * Does nothing unless external storage is mounted, which leaves both maps null. The connection
     * is opened before the store is cleaned and read, and the store is cleaned before it is read.
     * The skip and extension lists filled here are needed by vScanSelectedPath and
     * bGetIsAcceptedFilePath.
     */
    public void vInitializeScanner() throws CustomExceptions {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            startEventScanner(ScannerEvent.ScannerType.Start);
            this.arrEnumFolderQueryType = vPrepareScanType();
            this.oDataStorage.vOpenDBConnection();
            this.oDataStorage.vCleanUploadStore();
            this.mapUploadedFile = this.oDataStorage.vReadDataBase();
            this.mapUploadStore = this.oDataStorage.vReadUploadStore();
            this.oG9Log.Log("SDCardManager:alGetFilesRecursiveInDirectory : UploadedFiles=" + this.mapUploadedFile.size());
            this.oG9Log.Log("SDCardManager:alGetFilesRecursiveInDirectory : PendingFiles=" + this.mapUploadStore.size());
            vFillSkippedDirectories();
            vFillMediaExtentions();

            // The scanning status is reported only while the timeline service still counts the
            // scanner as running.
            if (TimelineService.isScannerIsRunning(mContext))
                GSUtilities.vFillIntentData(this.mContext, this.mContext.getString(R.string.status_ScanningFile), "", "1");
        }
    }

    /**
     * The photo, music, video and documents jobs each add their extensions. When at least one is
     * present, internal storage is walked and then external storage, the latter only if its path
     * is set. addFileToUploadStore already flushes whenever the store grows past ten entries, so
     * the flush here writes the remainder and posts FilesMediaAdded.
     */
    public void vScannerMediaFiles() {
        boolean bJobsContainseMediaType = false;
        this.alAcceptedExtensions = new ArrayList<String>();
        for (FolderQueryType enumQueryType : arrEnumFolderQueryType) {
            if (bJobContainsMedia(enumQueryType)) {
                bJobsContainseMediaType = true;
                vExtensionAccordingToType(enumQueryType);
            }
        }
        if (bJobsContainseMediaType) {
            // Internal storage is marked with bIdInternal true, which becomes the "1" storage
            // digit in each file's virtual folder.
            vScanSelectedPath(sPathInternalSdCard, true);
        }
        if (bJobsContainseMediaType && !oUtility.isNullOrEmpty(sPathExternalSdCard))
            vScanSelectedPath(sPathExternalSdCard, false);

        if (TimelineService.isScannerIsRunning(mContext) && mapUploadStore != null) {
            // The flush and the clear happen under one lock so nothing lands in the map between
            // writing and clearing.
            synchronized (mapUploadStore){
            oDataStorage.bAddBulkFiles(mapUploadStore, TableType.STOREDB);
            mapUploadStore.clear();
            startEventScanner(ScannerEvent.ScannerType.FilesMediaAdded);
            }
        }
    }

    /**
     * One exported job type is enough to run vExportFile, which then checks each preference on its
     * own. The Finish event is posted only when something is pending. The size test must come
     * before the clear, which would otherwise always leave it at zero.
     */
    public void vScannerExportedData() {
        Boolean bJobsContainseExportedType = false;
        for (FolderQueryType enumQueryType : arrEnumFolderQueryType) {
            if (bJobContainsExportedFiles(enumQueryType)) {
                bJobsContainseExportedType = true;
                break;
            }
        }
        if (bJobsContainseExportedType) {
            vExportFile();
            if (TimelineService.isScannerIsRunning(mContext) && mapUploadStore != null) {
                synchronized (mapUploadStore) {
                    if (mapUploadStore.size() > 0) {
                        startEventScanner(ScannerEvent.ScannerType.Finish);
                    }
                    oDataStorage.bAddBulkFiles(mapUploadStore, TableType.STOREDB);
                    mapUploadStore.clear();
                }
            }
        }
    }

    /**
     * Runs only for an activated install with at least one checked app. Each app that has a
     * private data folder is walked in up to three places: the data folder itself as location 0,
     * each "<internal>/Android/<sub>/<package>" as location 1, and any known storage folder as
     * location 2. The loop stops as soon as the scanner stops running.
     */
    public void vScannerApps() {
        Boolean bJobsContainseAppData = false;
        boolean bIsAcivated = oUtility.bIsActivated();
        al_checked_apps = oDataStorage.readCheckedApps();
        if (!al_checked_apps.isEmpty()&&bIsAcivated) {
            bJobsContainseAppData = true;
        }
        if (bJobsContainseAppData) {
            this.packages_sizes = new HashMap<String, String>();
            initializePreSDcardFolder();
            for (String packageName : al_checked_apps.keySet()) {
                if (TimelineService.isScannerIsRunning(mContext)) {
                    sPackageName = packageName;
                    sAppName = al_checked_apps.get(sPackageName);
                    // An app without a private data folder is skipped completely, including its
                    // folders on storage.
                    File pacakgeApp = new File(RootPathForAppData + sPackageName);
                    if (pacakgeApp.exists()) {
                        // Reset before each app because the walkers only add to this field.
                        this.packageSize = 0;
                        vScanSelectedPackage(RootPathForAppData + sPackageName, 0);
                        File AppDataInternalData = new File(sPathInternalSdCard + RootPathForAppDataInternal);
                        // list() returns null when the folder is missing or unreadable, hence the
                        // guard below.
                        String[] appDataFolders = AppDataInternalData.list();

                        if (appDataFolders != null)
                            for (String name : appDataFolders) {
                                File appdataFolder = new File(AppDataInternalData, name);
                                // For example, a listed subfolder named data leads to checking
                                // "<internal>/Android/data/<package>"; the subfolder names come
                                // only from the listing.
                                File fappInternal = new File(appdataFolder.getAbsolutePath(), sPackageName);
                                if (fappInternal.exists()) {
                                    vScanSelectedPackage(fappInternal.getAbsolutePath(), 1);
                                }
                            }
                        // Apps that keep their data in a known folder on the sdcard
                        if (mapPackage_SDcardFolder.containsKey(sPackageName)) {
                            File preSDFolder = new File(sPathInternalSdCard + File.separator + mapPackage_SDcardFolder.get(sPackageName));
                            if (preSDFolder.exists()) {
                                vScanSelectedPackage(preSDFolder.getAbsolutePath(), 2);

                            }

                        }
                        //storing package size into hash map then writing the sizes out
                        String packagename = sPackageName;
                        this.packages_sizes.put(packagename, String.valueOf(this.packageSize));
                        // The whole map is written after every app, so sizes of finished apps are
                        // saved even if the scan stops part way through.
                        oDataStorage.writePackagesSizes(this.packages_sizes);
                    }
                } else {
                    break;
                }
            }
            if (TimelineService.isScannerIsRunning(mContext) && mapUploadStore != null) {
                synchronized (mapUploadStore) {
                    if (mapUploadStore.size() > 0) {
                        startEventScanner(ScannerEvent.ScannerType.AppsAdded);
                    }
                    oDataStorage.bAddBulkFiles(mapUploadStore, TableType.STOREDB);
                    mapUploadStore.clear();
                }
            }
        }
    }

    /**
     * For each selected app, every listed backup path that exists is walked as internal or
     * external according to its prefix. The app's byte total is then recorded and the size map
     * written. Unlike the other stages, SmartAppsAdded is posted after the flush even when nothing
     * was pending.
     */
    public void vScannerSmartApps() {
        Boolean bJobsContainseSmartAppData = false;
        //Reads the packages selected as smart apps.
        HashMap<String ,SmartApp> mapSmartAppsSelected = oDataStorage.mapReadSmartAppsSelectedList();
        if (!mapSmartAppsSelected.isEmpty()) {
            bJobsContainseSmartAppData = true;
        }
        if (bJobsContainseSmartAppData) {
            this.MyApps_packages_sizes = new HashMap<String, String>();
            for (String packageName : mapSmartAppsSelected.keySet()) {
                // Reset before the running check, so an app skipped by a stop does not keep the
                // previous app's total.
                this.packageSize = 0;
                if (TimelineService.isScannerIsRunning(mContext)) {
                    SmartApp app = mapSmartAppsSelected.get(packageName);
                    ArrayList<String> alPackagePaths = app.getBackupPaths();
                    sPackageName = packageName;
                    sAppName = app.getName();

                    for (String path: alPackagePaths)
                    {
                        File fPath = new File(path);
                        if (fPath.exists()){
                            // A path that starts with the internal storage root counts as
                            // internal; any other existing path is treated as external.
                            boolean bIsInternal = path.startsWith(sPathInternalSdCard)? true:false;
                            vScanSelectedSmartPackage(packageName,path, bIsInternal);
                        }
                    }
                    this.MyApps_packages_sizes.put(sPackageName, String.valueOf(this.packageSize));
                    oDataStorage.writeSmartAppsPackagesSizes(this.MyApps_packages_sizes);

                } else {
                    break;
                }
            }
            if (TimelineService.isScannerIsRunning(mContext) && mapUploadStore != null) {
                synchronized (mapUploadStore) {
                    oDataStorage.bAddBulkFiles(mapUploadStore, TableType.STOREDB);
                    mapUploadStore.clear();
                    startEventScanner(ScannerEvent.ScannerType.SmartAppsAdded);
                }
            }
        }
    }


    /**
     * Turns each backup_* boolean preference (false when absent) into a job type in a fixed order;
     * with none set the result is an empty array. AllSet is never added here and is used only by
     * vCalculateFilesCount.
     */
    private FolderQueryType[] vPrepareScanType() {
        FolderQueryType[] arrEnumFolderType = {};
        ArrayList<FolderQueryType> alEnumFolderType = new ArrayList<FolderQueryType>();

        if (this.oSharedPreferences.GetBooleanPreferences("backup_AddressBook", false)) {
            alEnumFolderType.add(FolderQueryType.Contacts);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_CallLog", false)) {
            alEnumFolderType.add(FolderQueryType.CallLog);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_SMS", false)) {
            alEnumFolderType.add(FolderQueryType.SMS);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Photo", false)) {
            alEnumFolderType.add(FolderQueryType.Photos);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Music", false)) {
            alEnumFolderType.add(FolderQueryType.Music);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Movie", false)) {
            alEnumFolderType.add(FolderQueryType.Video);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Calendars", false)) {
            alEnumFolderType.add(FolderQueryType.Calendars);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Documents", false)) {
            alEnumFolderType.add(FolderQueryType.Documents);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Bookmark", false)) {
            alEnumFolderType.add(FolderQueryType.BookMark);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Settings", false)) {
            alEnumFolderType.add(FolderQueryType.Settings);
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_SmartApps", false)) {
            alEnumFolderType.add(FolderQueryType.SmartApps);
        }
        // Passing the empty array lets toArray allocate a correctly sized FolderQueryType array.
        return alEnumFolderType.toArray(arrEnumFolderType);
    }

    // Wraps a path in single quotes so the root shell takes it literally
    private static String sQuoteShellArg(String sPath) {
        // Every embedded quote closes the quoting, adds an escaped quote and reopens it: /a/b'c
        // becomes '/a/b'\''c', which the shell reads back as /a/b'c.
        return "'" + sPath.replace("'", "'\\''") + "'";
    }

    /**
     * Walks a folder tree depth-first with an explicit stack, using root chmod to open folders and
     * files the app cannot read. It skips hidden names, entries in
     * G9Constant.arlExcludedDirectories and any folder holding .nomedia. Each readable file is
     * counted into packageSize. It is either refreshed in the uploaded table, when its name and
     * MD5 match an uploaded entry, or queued in mapUploadStore. AppInternalLocation is passed to
     * each G9File unchanged.
     */
    private void vScanSelectedPackage(String sDirectoryPath, int AppInternalLocation) {
        Stack<String> DirStack = new Stack<String>();
        // A do-while, so the starting path is handled even though the stack begins empty; later
        // rounds pop pushed folders.
        do {
            if (DirStack.size() > 0)
                sDirectoryPath = DirStack.pop();
            File f = new File(sDirectoryPath);
            try {
                if (!f.canRead()) {
                    // Read is needed to list the folder and execute to reach its entries; the path
                    // is quoted so spaces or quotes in names stay one argument.
                    CommandCapture command = new CommandCapture(0, "chmod o+rx " + sQuoteShellArg(f.getAbsolutePath()));
                    // waitForFinish blocks until chmod has run, so the list() below already sees
                    // the new permissions.
                    RootTools.getShell(true).add(command).waitForFinish();
                }
                String[] arrfFolders = f.list();
                if (arrfFolders != null && arrfFolders.length != 0) {
                    // A .nomedia folder is skipped with its whole subtree, because none of its
                    // subfolders are pushed.
                    if (!isContainNoMediaFile(f)) {
                        if (TimelineService.isScannerIsRunning(mContext)) {
                            for (String name : arrfFolders) {
                                File fGeneric = new File(f, name);
                                // Checked again per entry so a stop takes effect part way through
                                // a folder; folders still on the stack are then popped but not
                                // walked, because the check above fails for them.
                                if (TimelineService.isScannerIsRunning(mContext)) {
                                    if ((fGeneric != null)
                                            && (!G9Constant.arlExcludedDirectories.contains(fGeneric.getName()))
                                            && !fGeneric.getName().startsWith(".")) {
                                        if (fGeneric.isDirectory()) {
                                            DirStack.push(fGeneric.getAbsolutePath());
                                        } else {
                                            // The file gets read permission only; if it is still
                                            // unreadable afterwards, the canRead test below skips
                                            // it.
                                            if (!fGeneric.canRead()) {
                                                CommandCapture command = new CommandCapture(0, "chmod o+r " + sQuoteShellArg(fGeneric.getAbsolutePath()));
                                                RootTools.getShell(true).add(command).waitForFinish();
                                            }
                                            if (fGeneric.canRead()) {
                                                G9File oG9File = new G9File(fGeneric,
                                                        this.sAppName, this.sPackageName, false, fGeneric.length(), AppInternalLocation, true, this.sPathInternalSdCard, this.sPathExternalSdCard);
                                                oG9File.setIsProcessed(true);
                                                oG9File.setDeviceId(this.oUtility.getDeviceID());
                                                oG9File.setLocation(this.mLocation);
                                                /*cache checking for apps*/
                                                if (mapUploadedFile.containsKey(oG9File.getFileNameBase64())) {
                                                    if (mapUploadedFile.get(oG9File.getFileNameBase64()).getFileMD5().equals(oG9File.getFileMD5())) {
                                                        oDataStorage.vDeleteItem(oG9File, TableType.UPLOADEDFILES);
                                                        oDataStorage.vAddItem(oG9File, TableType.UPLOADEDFILES, -99);
                                                        packageSize = packageSize + oG9File.length();
                                                        continue;
                                                    }
                                                }
                                                // A file with the same base64 name replaces the
                                                // earlier pending entry; its size is added either
                                                // way, so packageSize covers every readable file.
                                                mapUploadStore.put(oG9File.getFileNameBase64(), oG9File);
                                                packageSize = packageSize + oG9File.length();
                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                oG9Log.Log("SDCardManager :: vScanSelectedPackage :: error in scaning packages");
                oG9Log.Log("SDCardManager :: vScanSelectedPackage :: " + e.getMessage());
            }
        } while (!DirStack.empty());
    }

    /**
     * Works like vScanSelectedPackage but without chmod, the .nomedia test or the
     * excluded-directory list; it skips only hidden names. Files get location 3 and the given
     * internal flag. The parameter sPackageName shadows the field of that name and is what goes
     * into each G9File, while the app name comes from the field sAppName.
     */
    private void vScanSelectedSmartPackage(String sPackageName, String sBackupPath, boolean bIdInternal) {
        Stack<String> DirStack = new Stack<String>();
        do {
            if (DirStack.size() > 0)
                sBackupPath = DirStack.pop();
            File f = new File(sBackupPath);
            try {
                String[] arrfFolders = f.list();
                if (arrfFolders != null && arrfFolders.length != 0) {
                    if (TimelineService.isScannerIsRunning(mContext)) {
                        for (String name : arrfFolders) {
                            File fGeneric = new File(f, name);
                            if (TimelineService.isScannerIsRunning(mContext)) {
                                if ((fGeneric != null)
                                        && !fGeneric.getName().startsWith(".")) {
                                    if (fGeneric.isDirectory()) {
                                        DirStack.push(fGeneric.getAbsolutePath());
                                    } else {
                                        // Unreadable files are skipped here, since this walker
                                        // makes no attempt to change permissions.
                                        if (fGeneric.canRead()) {
                                            G9File oG9File = new G9File(fGeneric,
                                                    sAppName, sPackageName, false, fGeneric.length(), 3, bIdInternal, this.sPathInternalSdCard, this.sPathExternalSdCard);
                                            oG9File.setIsProcessed(true);
                                            oG9File.setDeviceId(this.oUtility.getDeviceID());
                                            oG9File.setLocation(this.mLocation);

                                            /*cache checking for apps*/
                                            if (mapUploadedFile.containsKey(oG9File.getFileNameBase64())) {
                                                if (mapUploadedFile.get(oG9File.getFileNameBase64()).getFileMD5().equals(oG9File.getFileMD5())) {
                                                    oDataStorage.vDeleteItem(oG9File, TableType.UPLOADEDFILES);
                                                    oDataStorage.vAddItem(oG9File, TableType.UPLOADEDFILES, -99);
                                                    packageSize = packageSize + oG9File.length();
                                                    continue;
                                                }
                                            }
                                            mapUploadStore.put(oG9File.getFileNameBase64(), oG9File);
                                            packageSize = packageSize + oG9File.length();
                                        }
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                oG9Log.Log("SDCardManager :: vScanSelectedSmartPackage :: error in scaning packages");
                oG9Log.Log("SDCardManager :: vScanSelectedSmartPackage :: " + e.getMessage());
            }
        } while (!DirStack.empty());
    }

    /**
     * Walks one storage root for media. It queues files whose extension is accepted, whose length
     * is non-zero and which pass bGetIsAcceptedFilePath, unless the pending or uploaded records
     * show they are unchanged. Hidden names, skipped folder names, .nomedia folders and the
     * external root are not walked.
     */
    private void vScanSelectedPath(String sDirectoryPath, boolean bIdInternal) {
        // Opened again here because vCalculateFilesCount, or other work on this instance, may run
        // between initialization and the media scan.
        oDataStorage.vOpenDBConnection();
        Stack<String> DirStack = new Stack<String>();
        do {
            if (DirStack.size() > 0)
                sDirectoryPath = DirStack.pop();
            File f = new File(sDirectoryPath);
            String[] arrfFolders = f.list();
            if (arrfFolders != null && arrfFolders.length != 0) {
                if (!isContainNoMediaFile(f)) {
                    if (TimelineService.isScannerIsRunning(mContext)) {
                        for (String name : arrfFolders) {
                            File fGeneric = new File(f, name);
                            if (TimelineService.isScannerIsRunning(mContext)) {
                                if (!fGeneric.getName().startsWith(".")) {
                                    if (fGeneric.isDirectory()) {
                                        // If the external card's root turns up as a subfolder
                                        // during the internal walk, it is not pushed, so it is
                                        // walked only by its own call with the external flag.
                                        if (!alSkipedDirectories.contains(fGeneric.getName()) && !fGeneric.getAbsolutePath().equals(this.sPathExternalSdCard))
                                            DirStack.push(fGeneric.getAbsolutePath());
                                    } else {
                                        // The extension is lower-cased with the default locale to
                                        // match the lists, which are compared as given.
                                        String sExtension = GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault());
                                        if (alAcceptedExtensions.contains(sExtension))
                                            if (fGeneric.length() != 0)
                                                if (bGetIsAcceptedFilePath(fGeneric, sExtension)) {
                                                    // The virtual folder is "/<1 or 2>/<type code>"; for
                                                    // example, an internal file whose extension is in
                                                    // the photo list gets "/1/50".
                                                    G9File oG9File = new G9File(fGeneric, sAppendFolderTypeAccordingToExt(bIdInternal, GSUtilities.sGetFileExtension(fGeneric.getName().toLowerCase(Locale.getDefault()))), bIdInternal, this.sPathExternalSdCard, this.sPathInternalSdCard);

                                                    // Builds the key the same file would have on the
                                                    // other storage root, assuming the decoded name
                                                    // starts with "/<digit>".
                                                    String newFileName = GSUtilities.sDecodeBase64(oG9File.getFileNameBase64());
                                                    String sAlternativeFilePath = newFileName.substring(1);

                                                    // Example: decoded "/1/50/a.jpg" loses its first
                                                    // character to give "1/50/a.jpg"; it starts with
                                                    // '1', so the result is "/2" plus "/50/a.jpg", that
                                                    // is "/2/50/a.jpg", which is then re-encoded.
                                                    if (sAlternativeFilePath.charAt(0) == '1')
                                                        sAlternativeFilePath = "/2" + sAlternativeFilePath.substring(1);
                                                    else
                                                        sAlternativeFilePath = "/1" + sAlternativeFilePath.substring(1);
                                                    sAlternativeFilePath = GSUtilities.sEncodeBase64(sAlternativeFilePath);

                                                    // A pending entry with the same key and the same
                                                    // last-modified time means nothing changed. A
                                                    // different time removes the stale entry from the
                                                    // map and STOREDB, and the file goes on to the
                                                    // uploaded checks so it can be queued again.
                                                    if (mapUploadStore.containsKey(oG9File.getFileNameBase64())) {
                                                        if (mapUploadStore.get(oG9File.getFileNameBase64()).lastModified() == oG9File.lastModified())
                                                            continue;
                                                        else {
                                                            this.mapUploadStore.remove(oG9File.getFileNameBase64());
                                                            this.oDataStorage.vDeleteItem(oG9File, TableType.STOREDB);
                                                        }
                                                    } else if (mapUploadStore.containsKey(sAlternativeFilePath)) {
                                                        if (oG9File.length() == mapUploadStore.get(sAlternativeFilePath).getFileLength()) {
                                                            this.oDataStorage.vDeleteItem(mapUploadStore.get(sAlternativeFilePath), TableType.STOREDB);
                                                            this.mapUploadStore.remove(sAlternativeFilePath);
                                                        }
                                                    }
                                                    // An uploaded entry under the other storage digit
                                                    // already flagged RootChanged makes the file skip.
                                                    // If its virtual path and length match, a clone
                                                    // flagged RootChanged replaces it in the uploaded
                                                    // table and the file is not queued.
                                                    if (mapUploadedFile.containsKey(sAlternativeFilePath)) {
                                                        if (mapUploadedFile.get(sAlternativeFilePath).getFileFlags() == FileFlags.RootChanged.ordinal())
                                                            continue;
                                                        else if (oG9File.getFileVirtualPath().equals(mapUploadedFile.get(sAlternativeFilePath).getFileVirtualPath()) && oG9File.length() == mapUploadedFile.get(sAlternativeFilePath).getFileLength()) {
                                                            G9File newFile = mapUploadedFile.get(sAlternativeFilePath).clone();
                                                            newFile.setFileFlags(FileFlags.RootChanged.ordinal());
                                                            oDataStorage.vUpdateItem(mapUploadedFile.get(sAlternativeFilePath), newFile, TableType.UPLOADEDFILES);
                                                            continue;
                                                        }
                                                    }

                                                    if (mapUploadedFile.containsKey(oG9File.getFileNameBase64())) {
                                                        Log.d("test", mapUploadedFile.get(oG9File.getFileNameBase64()).getLastDateModified() + " vs " + String.valueOf(oG9File.lastModified()));
                                                        //fixing size if its zero without changing date modified :
                                                        G9File tempFile = mapUploadedFile.get(oG9File.getFileNameBase64());
                                                        if (tempFile.getFileLength() == 0) {
                                                            tempFile.setFileLength(oG9File.getFileLength());
                                                            oDataStorage.vUpdateItem(oG9File, tempFile, TableType.UPLOADEDFILES);
                                                        }
                                                        // The file is skipped when either the recorded
                                                        // modified date or the recorded length still
                                                        // matches; only when both differ is it queued again.
                                                        if (mapUploadedFile.get(oG9File.getFileNameBase64()).getLastDateModified().equals(String.valueOf(oG9File.lastModified()))
                                                                || mapUploadedFile.get(oG9File.getFileNameBase64()).getFileLength() == oG9File.length())
                                                            continue;
                                                    }
                                                    // Reached only by files not already pending
                                                    // unchanged and not matched by any uploaded record.
                                                    addFileToUploadStore(oG9File);
                                                }
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        } while (!DirStack.empty());
    }

    /**
     * Paths in the delete table, compared in lower case, are never queued. For the rest it
     * generates a thumbnail and fills device ID, duration, creation date, camera flag and
     * location, using a photo's own location when media details return one. Once the store holds
     * more than ten entries, that is at eleven, it is flushed to STOREDB, cleared and announced.
     * Any exception is printed and the file is dropped if it has not yet been put.
     */
    private void addFileToUploadStore(G9File oFile) {
        if (!oDataStorage.isFileExistInDeleteTable(oFile.getPath().toLowerCase(Locale.getDefault()))) {
            try {
                this.mMediaThumbGenerator.generate(oFile, true);
                oMediaDetails.setFile(oFile);
                oFile.setDeviceId(this.oUtility.getDeviceID());
                oFile.setDuration(oMediaDetails.getDuration());
                // The creation date is parsed from the modified-date string; a value that is not a
                // number throws, and the file is then not queued.
                oFile.setDateCreated(Long.valueOf(oFile.getLastDateModified()));
                oFile.setIsCamera(this.oUtility.isFileFromCamera(oFile.getPath()));
                oFile.setLocation(this.mLocation);
                if (oUtility.isPhoto(oFile.getName())) {
                    String location = this.oMediaDetails.getLocation();
                    if (location != null)
                        oFile.setLocation(location);
                }
                mapUploadStore.put(oFile.getFileNameBase64(), oFile);
                if(mapUploadStore.size() > 10){
                    oDataStorage.bAddBulkFiles(mapUploadStore, TableType.STOREDB);
                    mapUploadStore.clear();
                    startEventScanner(ScannerEvent.ScannerType.FilesMediaAdded);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Bus delivery happens on the main looper; the calling scan thread returns at once and the
     * event arrives later, in post order.
     */
    private void startEventScanner(final ScannerEvent.ScannerType type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("Bus Registration", " BUS POST... ");
                    BusProvider.getInstance().post(new ScannerEvent(type));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * && binds tighter than ||. A photo passes with backup_AllPhoto, or with backup_CameraPhoto
     * when its path starts with a DCIM path. Any other file passes unless it is a video, and a
     * video needs backup_AllMovie, or backup_CameraMovie plus a DCIM path. Example: a video
     * outside DCIM with only backup_CameraMovie on is rejected, while a music file always passes
     * here.
     */
    private boolean bGetIsAcceptedFilePath(File oFile, String Extension) {
        return (alPhotoExtensions.contains(Extension) ? (oSharedPreferences.GetBooleanPreferences("backup_AllPhoto", false)
                || oSharedPreferences.GetBooleanPreferences("backup_CameraPhoto", false)
                && ((oFile.getAbsoluteFile().toString().startsWith(sPathDCIMInternal) || oFile.getAbsoluteFile().toString().startsWith(sPathDCIMExternal)) ? true : false)) : (!alVideoExtensions
                .contains(Extension) || oSharedPreferences.GetBooleanPreferences("backup_AllMovie", false)
                || oSharedPreferences.GetBooleanPreferences("backup_CameraMovie", false)
                && ((oFile.getAbsoluteFile().toString().startsWith(sPathDCIMInternal) || oFile.getAbsoluteFile().toString().startsWith(sPathDCIMExternal)) ? true : false))) ? true : false;
    }

    /**
     * Adds the chosen category's extensions to the accepted list; AllSet adds all four categories,
     * and any other job type adds nothing.
     */
    private void vExtensionAccordingToType(FolderQueryType enumFolderQueryType) {
        switch (enumFolderQueryType) {
            case Photos:
                alAcceptedExtensions.addAll(hmUserExtensions.get(FileTypesCategory.Photo.name()));
                break;

            case Music:
                alAcceptedExtensions.addAll(hmUserExtensions.get(FileTypesCategory.Music.name()));
                break;


            case Video:
                alAcceptedExtensions.addAll(hmUserExtensions.get(FileTypesCategory.Video.name()));
                break;

            case Documents:
                alAcceptedExtensions.addAll(hmUserExtensions.get(FileTypesCategory.Documnet.name()));
                break;

            case AllSet:
                alAcceptedExtensions.addAll(hmUserExtensions.get(FileTypesCategory.Photo.name()));
                alAcceptedExtensions.addAll(hmUserExtensions.get(FileTypesCategory.Music.name()));
                alAcceptedExtensions.addAll(hmUserExtensions.get(FileTypesCategory.Video.name()));
                alAcceptedExtensions.addAll(hmUserExtensions.get(FileTypesCategory.Documnet.name()));
                break;

            default:
                break;
        }
    }

    /**
     * The third entry is the given string without its leading slash. Names are matched against
     * each folder's own name, so a folder with one of these names is skipped wherever it appears.
     */
    private void vFillSkippedDirectories() {
        this.alSkipedDirectories = new ArrayList<String>();
        this.alSkipedDirectories.add("Android");
        this.alSkipedDirectories.add(".thumbnails");
        this.alSkipedDirectories.add("/G Cloud".substring(1));
    }

    /**
     * bGetIsAcceptedFilePath reads these lists, so they must be filled before a media scan;
     * vScanFileCount does not use them.
     */
    private void vFillMediaExtentions() {
        this.alPhotoExtensions = new ArrayList<String>();
        this.alVideoExtensions = new ArrayList<String>();
        alPhotoExtensions.addAll(this.hmUserExtensions.get(FileTypesCategory.Photo.name()));
        alVideoExtensions.addAll(this.hmUserExtensions.get(FileTypesCategory.Video.name()));
    }

    /**
     * Documents counts as a media job, so it starts the storage walk with its extensions.
     */
    private Boolean bJobContainsMedia(FolderQueryType enumQueryType) {
        return (enumQueryType == FolderQueryType.Music) || (enumQueryType == FolderQueryType.Video)
                || (enumQueryType == FolderQueryType.Photos) || (enumQueryType == FolderQueryType.Documents) ? true : false;
    }

    /**
     * These six types are produced by exporters rather than found on storage; SmartApps and AllSet
     * belong to neither group.
     */
    private Boolean bJobContainsExportedFiles(FolderQueryType enumQueryType) {
        return (enumQueryType == FolderQueryType.SMS) || (enumQueryType == FolderQueryType.Calendars)
                || (enumQueryType == FolderQueryType.Contacts) || (enumQueryType == FolderQueryType.BookMark)
                || (enumQueryType == FolderQueryType.Settings) || (enumQueryType == FolderQueryType.CallLog) ? true : false;
    }

    /**
     * Runs one block per exported type, each gated by its preference and the running flag. Each
     * block writes a cache file and wraps it with folder type "/1/<code>", always as internal. It
     * then queues the file and posts that type's event. The running flag is checked again after
     * each export, so a stop during an export skips the queueing and the event. Contacts and
     * settings are queued only when non-empty and their MD5 differs, otherwise the file is
     * deleted. The other four are queued whenever non-empty.
     */
    private void vExportFile() {
        if (this.oSharedPreferences.GetBooleanPreferences("backup_AddressBook", false) && TimelineService.isScannerIsRunning(mContext)) {
            ContactBackUp oContactBackUp = new ContactBackUp(this.mContext, this.sPathContactFile);
            oContactBackUp.vExportContact(bGetCountOnly, false);
            if (TimelineService.isScannerIsRunning(mContext)) {
                File oFile = new File(this.sPathContactFile);
                G9File oG9File = new G9File(oFile, sAppendFolderTypeAccordingToExt(true,
                        GSUtilities.sGetFileExtension(oFile.getName().toLowerCase())), this.sCachDirectoy);
                oG9File.setFileCount(oContactBackUp.nContactsCount);
                oG9File.setFileMD5(oContactBackUp.sCurrentMD5);
                oG9File.setLocation(this.mLocation);
                oG9File.setDeviceId(this.oUtility.getDeviceID());
                // The current contacts version is written before the queue decision, so it is
                // stored even when the file is dropped.
                this.oDataStorage.vWriteTempContatcsVersions(oContactBackUp.sCurrentVersion);
                if ((oG9File.length() > 0) && (oContactBackUp.IsMD5Different)) {
                    mapUploadStore.put(oG9File.getFileNameBase64(), oG9File);
                    // Count preferences are written only on a real run, never in count-only mode.
                    if (!bGetCountOnly)
                        this.oSharedPreferences.SetIntPreferences("ContactsCount", oContactBackUp.nContactsCount);
                } else {
                    if (oFile.exists())
                        oFile.delete();
                }
                startEventScanner(ScannerEvent.ScannerType.ContactsAdded);
            }
        }

        if (this.oSharedPreferences.GetBooleanPreferences("backup_SMS", false) && TimelineService.isScannerIsRunning(mContext)) {
            ContactBackUp oContactBackUp = new ContactBackUp(this.mContext, this.sPathSmsFile);
            oContactBackUp.vExportSMS(bGetCountOnly);
            if (TimelineService.isScannerIsRunning(mContext)) {
                File oFile = new File(this.sPathSmsFile);
                G9File oG9File = new G9File(oFile,
                        sAppendFolderTypeAccordingToExt(true, GSUtilities.sGetFileExtension(oFile.getName().toLowerCase())),
                        this.sCachDirectoy);
                oG9File.setFileCount(oContactBackUp.nCountSMS);
                oG9File.setLocation(this.mLocation);
                oG9File.setDeviceId(this.oUtility.getDeviceID());
                // The current message dates are stored whether or not the file ends up queued.
                oDataStorage.vWriteTempMessagesDates(oContactBackUp.sCurrentMessagesDates);
                if (oG9File.length() > 0) {
                    mapUploadStore.put(oG9File.getFileNameBase64(), oG9File);
                    if (!bGetCountOnly) {
                        this.oSharedPreferences.SetIntPreferences("MessagesCount", oContactBackUp.nCountSMS);
                    }
                }
                startEventScanner(ScannerEvent.ScannerType.MessageAdded);
            }
        }

        if (this.oSharedPreferences.GetBooleanPreferences("backup_CallLog", false) && TimelineService.isScannerIsRunning(mContext)) {
            ContactBackUp oContactBackUp = new ContactBackUp(this.mContext, this.sPathFileCallLog);
            oContactBackUp.vExportCallLog(bGetCountOnly);
            if (TimelineService.isScannerIsRunning(mContext)) {
                File oFile = new File(this.sPathFileCallLog);
                G9File oG9File = new G9File(oFile,
                        sAppendFolderTypeAccordingToExt(true, GSUtilities.sGetFileExtension(oFile.getName().toLowerCase())),
                        this.sCachDirectoy);
                oG9File.setFileCount(oContactBackUp.nCountLog);
                oG9File.setLocation(this.mLocation);
                oG9File.setDeviceId(this.oUtility.getDeviceID());
                // The last call-log ID is stored whether or not the file ends up queued.
                oDataStorage.vWriteTempCallLogLastID(oContactBackUp.sCurrentCallLogId);
                if (oG9File.length() > 0) {
                    mapUploadStore.put(oG9File.getFileNameBase64(), oG9File);
                    if (!bGetCountOnly)
                        this.oSharedPreferences.SetIntPreferences("CallLogCount", oContactBackUp.nCountLog);
                }
                startEventScanner(ScannerEvent.ScannerType.CallLogsAdded);
            }
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Calendars", false) && TimelineService.isScannerIsRunning(mContext)) {
            ContactBackUp oContactBackUp = new ContactBackUp(this.mContext, this.CALENDAR_FILE_PATH);
            oContactBackUp.vExportCalender(bGetCountOnly);
            if (TimelineService.isScannerIsRunning(mContext)) {
                File oFile = new File(this.CALENDAR_FILE_PATH);
                G9File oG9File = new G9File(oFile,
                        sAppendFolderTypeAccordingToExt(true, GSUtilities.sGetFileExtension(oFile.getName().toLowerCase())),
                        this.sCachDirectoy);
                oG9File.setFileCount(oContactBackUp.nCalendarsCount);
                oG9File.setLocation(this.mLocation);
                oG9File.setDeviceId(this.oUtility.getDeviceID());
                if (oG9File.length() > 0)
                    mapUploadStore.put(oG9File.getFileNameBase64(), oG9File);
                startEventScanner(ScannerEvent.ScannerType.CalendarsAdded);
            }
        }
        if (this.oSharedPreferences.GetBooleanPreferences("backup_Bookmark", false) && TimelineService.isScannerIsRunning(mContext)) {
            SettingsBackup oSettingsBackup = new SettingsBackup(this.mContext, this.BOOKMARK_FILE_PATH);
            oSettingsBackup.vExportBrowser(bGetCountOnly);
            if (TimelineService.isScannerIsRunning(mContext)) {
                File oFile = new File(this.BOOKMARK_FILE_PATH);
                G9File oG9File = new G9File(oFile,
                        sAppendFolderTypeAccordingToExt(true, GSUtilities.sGetFileExtension(oFile.getName().toLowerCase())),
                        this.sCachDirectoy);
                oG9File.setFileCount(oSettingsBackup.nBrowserCount);
                oG9File.setLocation(this.mLocation);
                oG9File.setDeviceId(this.oUtility.getDeviceID());
                if (oG9File.length() > 0) {
                    mapUploadStore.put(oG9File.getFileNameBase64(), oG9File);
                    if (!bGetCountOnly)
                        this.oSharedPreferences.SetIntPreferences("BrowserCount", oSettingsBackup.nBrowserCount);
                }
                startEventScanner(ScannerEvent.ScannerType.BookmarkAdded);
            }
        }

        if (this.oSharedPreferences.GetBooleanPreferences("backup_Settings", false) && TimelineService.isScannerIsRunning(mContext)) {
            SettingsBackup oSettingsBackup = new SettingsBackup(this.mContext, this.SETTINGS_FILE_PATH);
            oSettingsBackup.vExportSettings(bGetCountOnly);
            if (TimelineService.isScannerIsRunning(mContext)) {
                File oFile = new File(this.SETTINGS_FILE_PATH);
                G9File oG9File = new G9File(oFile,
                        sAppendFolderTypeAccordingToExt(true, GSUtilities.sGetFileExtension(oFile.getName().toLowerCase())),
                        this.sCachDirectoy);
                // Settings carry no item count, so 0 is stored.
                oG9File.setFileCount(0);
                oG9File.setFileMD5(oSettingsBackup.sCurrentMD5);
                oG9File.setLocation(this.mLocation);
                oG9File.setDeviceId(this.oUtility.getDeviceID());
                if ((oG9File.length() > 0) && (oSettingsBackup.IsSettingsMD5Different))
                    mapUploadStore.put(oG9File.getFileNameBase64(), oG9File);
                else {
                    // An unchanged or empty settings export is deleted so it does not remain in
                    // the cache.
                    if (oFile.exists())
                        oFile.delete();
                }
                startEventScanner(ScannerEvent.ScannerType.SettingsAdded);
            }
        }

    }

    /**
     * Counts accepted files without queueing anything. The walk matches vScanSelectedPath, but
     * there are no running checks and no camera-only filter. Each file adds to the counters at its
     * category index, and it is counted as newly added when missing from the uploaded map or when
     * the stored value and its current length compare unequal. Example: a 2 MB jpg under DCIM that
     * is not uploaded, with jpg in the photo list, adds 2 MB to arNewlyAddedFileSize[3][0] and
     * [3][1] and 1 to arFileCount[3], arSubFileCount[3][0] and [3][1].
     */
    private void vScanFileCount(HashMap<String, Long> UploadedFilesNames, String sDirectoryPath, Boolean IsInternal) {
        Stack<String> DirStack = new Stack<String>();
        do {
            if (DirStack.size() > 0)
                sDirectoryPath = DirStack.pop();
            File f = new File(sDirectoryPath);
            String[] arrfFolders = f.list();
            if (arrfFolders != null && arrfFolders.length != 0) {
                if (!isContainNoMediaFile(f)) {
                    for (String name : arrfFolders) {
                        File fGeneric = new File(f, name);
                        if (fGeneric.getName().startsWith(".")) {
                            continue;
                        }
                        if (fGeneric.isDirectory()) {
                            if (!alSkipedDirectories.contains(fGeneric.getName()) && !fGeneric.getAbsolutePath().equals(this.sPathExternalSdCard))
                                DirStack.push(fGeneric.getAbsolutePath());
                        } else {
                            if (alAcceptedExtensions.contains(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault())))
                                if (fGeneric.length() != 0) {
                                    G9File oG9File = new G9File(fGeneric,
                                            sAppendFolderTypeAccordingToExt(IsInternal, GSUtilities.sGetFileExtension(fGeneric.getName().toLowerCase(Locale.getDefault())))
                                            , IsInternal, this.sPathExternalSdCard, this.sPathInternalSdCard);
                                    // The key is the same base64 name that vPrepareDatabase
                                    // loaded, so the lookup matches on the name and its storage
                                    // digit.
                                    if (!UploadedFilesNames.containsKey(oG9File.getFileNameBase64())) {
                                        arNewlyAddedFileSize[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))][0] += fGeneric.length();
                                        if (fGeneric.getAbsolutePath().startsWith(this.sPathDCIMInternal) || fGeneric.getAbsolutePath().startsWith(this.sPathDCIMExternal))
                                            arNewlyAddedFileSize[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))][1] += fGeneric
                                                    .length();
                                    } else {
                                        if (UploadedFilesNames.get(oG9File.getFileNameBase64()) != oG9File.getFileLength()) {
                                            arNewlyAddedFileSize[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))][0] += fGeneric.length();
                                            if (fGeneric.getAbsolutePath().startsWith(this.sPathDCIMInternal) || fGeneric.getAbsolutePath().startsWith(this.sPathDCIMExternal))
                                                arNewlyAddedFileSize[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))][1] += fGeneric
                                                        .length();
                                        }
                                    }

                                    arFileCount[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))] += 1;
                                    arFileSize[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))] += fGeneric.length();
                                    arSubFileCount[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))][0] += 1;
                                    arSubFileSize[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))][0] += fGeneric.length();
                                    // The [1] sub-counters take only files whose absolute path
                                    // starts with one of the two DCIM paths.
                                    if (fGeneric.getAbsolutePath().startsWith(this.sPathDCIMInternal) || fGeneric.getAbsolutePath().startsWith(this.sPathDCIMExternal)) {
                                        arSubFileCount[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))][1] += 1;
                                        arSubFileSize[nGetIndexOfType(GSUtilities.sGetFileExtension(fGeneric.getName()).toLowerCase(Locale.getDefault()))][1] += fGeneric.length();
                                    }
                                }
                        }
                    }
                }
            }
        } while (!DirStack.empty());
    }

    /**
     * Runs the exporters in count-only mode and stores their totals in fixed slots: 0 contacts, 10
     * bookmarks, 8 calendars, plus 2 SMS and 1 call log only when the flag is true. Otherwise
     * those two slots keep their earlier values. It also leaves bGetCountOnly true for this
     * instance.
     */
    public void vCalculateExportedData(boolean bDeviceHasIMEICode) {
        bGetCountOnly = true;
        oG9Log.Log("SDCardManager::vCalculateExportedData:: Start");
        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Contacts");
        ContactBackUp oContactBackUp = new ContactBackUp(this.mContext, this.sPathContactFile);
        oContactBackUp.vExportContact(bGetCountOnly, false);
        arFileCount[0] = oContactBackUp.nContactsCount;
        nContactEmailCount = oContactBackUp.GetEmailsCount(mContext);

        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating BookMarks");
        SettingsBackup oSettingsBackup = new SettingsBackup(this.mContext, this.BOOKMARK_FILE_PATH);
        oSettingsBackup.vExportBrowser(bGetCountOnly);
        arFileCount[10] = oSettingsBackup.nBrowserCount;

        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Calendars");
        ContactBackUp oCalendarBackUp = new ContactBackUp(this.mContext, this.CALENDAR_FILE_PATH);
        oCalendarBackUp.vExportCalender(bGetCountOnly);
        arFileCount[8] = oCalendarBackUp.nCalendarsCount;

        if (bDeviceHasIMEICode) {
            oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating SMS");
            ContactBackUp oSmsBackUp = new ContactBackUp(this.mContext, this.sPathSmsFile);
            oSmsBackUp.vExportSMS(bGetCountOnly);
            arFileCount[2] = oSmsBackUp.nCountSMS;

            oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating CallLog");
            ContactBackUp oCallLogBackUp = new ContactBackUp(this.mContext, this.sPathFileCallLog);
            oCallLogBackUp.vExportCallLog(bGetCountOnly);
            arFileCount[1] = oCallLogBackUp.nCountLog;
        }
        oG9Log.Log("SDCardManager::vCalculateExportedData:: End ");
    }

    /**
     * Counts all four media categories on both storage roots using a fresh skip list and extension
     * list. Nothing here resets the public arrays, so a second call on the same instance adds onto
     * the first totals. Afterwards the caller's map is emptied and mapUploadStore is dropped to
     * null; the scanner stages skip their flush while it is null, until vInitializeScanner reloads
     * it.
     */
    public void vCalculateFilesCount(HashMap<String, Long> UploadedFilesNames) {
        oG9Log.Log("SDCardManager::vCalculateFilesCount:: Start");
        bGetCountOnly = true;

        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Files");
        vFillSkippedDirectories();
        this.alAcceptedExtensions = new ArrayList<String>();
        vExtensionAccordingToType(FolderQueryType.AllSet);

        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Internal path, Path = " + this.sPathInternalSdCard);
        vScanFileCount(UploadedFilesNames, this.sPathInternalSdCard, true);
        if (!oUtility.isNullOrEmpty(this.sPathExternalSdCard)) {
            oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating External path, Path = " + this.sPathExternalSdCard);
            vScanFileCount(UploadedFilesNames, this.sPathExternalSdCard, false);
        }

        if (UploadedFilesNames != null) {
            UploadedFilesNames.clear();
        }
        if (mapUploadStore != null) {
            mapUploadStore.clear();
            mapUploadStore = null;
        }
        oG9Log.Log("SDCardManager::vCalculateFilesCount:: End");
    }

    /**
     * Replaces each entry with its size-updated SmartApp. Putting to an existing key during keySet
     * iteration is not a structural change to the HashMap, so iteration continues. The same map is
     * returned.
     */
    public HashMap<String, SmartApp> vScanSmartAppsFilesCount(HashMap<String, SmartApp> SmartApps) {
        for (String packageName : SmartApps.keySet()) {
            SmartApp app = SmartApps.get(packageName);
            app = vScanSmartAppsFilesCount(packageName, app);
            SmartApps.put(packageName, app);
        }
        return SmartApps;
    }

    /**
     * Walks every existing backup path and adds up the bytes of readable files, hidden ones
     * included, skipping only the external root as a subfolder; only the byte total is stored,
     * through setPackageSize. The stack is shared across paths, but each do-while leaves it empty
     * before the next path starts.
     */
    private SmartApp vScanSmartAppsFilesCount(String packageName, SmartApp smartApp) {
        Stack<String> DirStack = new Stack<String>();
        long FilesCount = 0;
        long FilesSize = 0;
        for (String path : smartApp.getBackupPaths()) {
            String sDirectoryPath = path;
            File f = new File(sDirectoryPath);
            if (f.exists()) {
                do {
                    // The first round of each path uses the path itself; later rounds pop folders
                    // pushed from it.
                    if (DirStack.size() > 0)
                        sDirectoryPath = DirStack.pop();
                    File f1 = new File(sDirectoryPath);
                    String[] arrfFolders = f1.list();
                    if (arrfFolders != null && arrfFolders.length != 0) {
                        for (String name : arrfFolders) {
                            File fGeneric = new File(f1, name);
                            if (fGeneric.isDirectory()) {
                                if (!fGeneric.getAbsolutePath().equals(this.sPathExternalSdCard))
                                    DirStack.push(fGeneric.getAbsolutePath());
                            } else {
                                if (fGeneric.exists()) {
                                    if (fGeneric.canRead()) {
                                        FilesSize += fGeneric.length();
                                        FilesCount++;
                                    }
                                }
                            }
                        }
                    }
                } while (!DirStack.empty());
            }
        }
        smartApp.setPackageSize(FilesSize);
        return smartApp;
    }

    /**
     * Maps an extension to a counter slot: photo 3, music 6, video 4, anything else 7. Photo is
     * tested first, so an extension that sits in several lists takes the earlier slot.
     */
    private int nGetIndexOfType(String sFileExtension) {
        return this.hmUserExtensions.get(FileTypesCategory.Photo.name()).contains(sFileExtension.toLowerCase()) ? 3 : this.hmUserExtensions.get(FileTypesCategory.Music.name()).contains(sFileExtension.toLowerCase()) ? 6 :
                this.hmUserExtensions.get(FileTypesCategory.Video.name()).contains(sFileExtension.toLowerCase()) ? 4 : 7;
    }

    /**
     * Returns the uploaded base64 names with the Long values that vScanFileCount compares to file
     * lengths. On a CustomExceptions failure it returns an empty map, so every file then counts as
     * newly added.
     */
    public HashMap<String, Long> vPrepareDatabase() {
        this.oDataStorage.vOpenDBConnection();
        HashMap<String, Long> UploadedFilesbase64Names = null;
        try {
            this.oDataStorage.sGetTableList();
            UploadedFilesbase64Names = this.oDataStorage.vReadUploadedFilesNames();
        } catch (CustomExceptions e) {
            e.printStackTrace();
            UploadedFilesbase64Names = new HashMap<String, Long>();
        }

        return UploadedFilesbase64Names;
    }

    /**
     * Lists the folder again; for an unreadable folder list() gives null, Arrays.asList throws,
     * and the catch leaves the result false.
     */
    private boolean isContainNoMediaFile(File dir) {
        boolean bContain = false;
        try {
            ArrayList<String> files = new ArrayList<String>(Arrays.asList(dir.list()));
            if (files.contains(DOT_NO_MEDIA))
                bContain = true;
        } catch (Exception e) {
        }
        return bContain;
    }

    /**
     * Builds "/<1 internal or 2 external>/<code>". Fixed exporter names are tested first, then the
     * photo, music, document and video lists, then bookmarks, settings or wallpaper, and
     * smartapps; anything else gets 999. Example: an internal "mp3" in the music list gives
     * "/1/60"; an extension in several lists takes the first matching code in that order.
     */
    private String sAppendFolderTypeAccordingToExt(boolean bIsInternalMemory, String sExtensionName) {
        String sStoragePath = (bIsInternalMemory) ? "1" : "2", sFolderType = "";

        if(sExtensionName.equals("contacts")){
            sFolderType = "10";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if(sExtensionName.equals("messages") || sExtensionName.equals("jsonmessages")){
            sFolderType = "20";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if(sExtensionName.equals("calendars")){
            sFolderType = "80";
            return String.format("/%1$s/%2$s",sStoragePath, sFolderType);
        }

        if(sExtensionName.equals("calllog") || sExtensionName.equals("jsoncalllog")){
            sFolderType = "30";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if( hmUserExtensions.get(FileTypesCategory.Photo.name()).contains(sExtensionName.toLowerCase())){
            sFolderType = "50";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if( hmUserExtensions.get(FileTypesCategory.Music.name()).contains(sExtensionName.toLowerCase())){
            sFolderType = "60";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if( hmUserExtensions.get(FileTypesCategory.Documnet.name()).contains(sExtensionName.toLowerCase())){
            sFolderType = "40";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if( hmUserExtensions.get(FileTypesCategory.Video.name()).contains(sExtensionName.toLowerCase())){
            sFolderType = "70";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if(sExtensionName.equals("bookmarks")){
            sFolderType = "35";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if(sExtensionName.equals("settings") || sExtensionName.equals("wallpaper")) {
            sFolderType = "37";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        if(sExtensionName.equals("smartapps")){
            sFolderType = "90";
            return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
        }

        sFolderType = "999";
        return String.format("/%1$s/%2$s", sStoragePath, sFolderType);
    }

    /**
     * Both maps must be non-null, so this works only after vInitializeScanner has loaded them and
     * before vCalculateFilesCount drops the upload store; otherwise a NullPointerException is
     * thrown.
     */
    public void ClearMaps() {
        this.mapUploadedFile.clear();
        this.mapUploadStore.clear();
    }
}
