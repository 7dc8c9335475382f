/*
 * Migrates a device's backup records once: it exports contacts, SMS and call log, reconciles the
 * media files found on the device with those already stored in the local database, and then
 * reports completion. Callers run initializeValues first, which opens the database, acquires a
 * partial wake lock and reloads the per-category done flags from preferences. Then start runs each
 * step in a fixed order, and killLockOnService releases the lock. On the main device each
 * category's flag is saved after its step, so a failed category is retried on the next run while
 * finished ones are skipped. Progress, no-internet, finish and error states are posted as events
 * to a bus on the main thread.
 */
package com.obrono.timeline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.obrono.Entity.G9File;
import com.obrono.GService.LocationUpdateIntentService;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceDatabaseUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserExtensionsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import vcard.io.ContactBackUp;

public class MigrationManager {

    private final String TAG = "MigrationManager";
    /**
     * Ten minutes in milliseconds (600000). This is the longest checkInternetConnection waits for
     * a connection before giving up on the media step.
     */
    private static final long TIME_OUT = 1000 * 60 * 10;
    /**
     * Pause between connectivity checks, 10000 ms; with TIME_OUT this allows at most 60 waits.
     */
    private static final long TIME_SLEEP_WAITING_INTERNT_CONNECTION = 1000 * 10;

    private DataStorage mDataStorage;
    private ContactBackUp mContactBackUp;
    private G9Utility mUtility;
    private G9SharedPreferences mSharedPreferences;
    private CursorToMessage mCursorToMessage;
    private G9MediaDetails mMediaDetails;
    private Context mContext;
    private UserManager mManager;
    private PowerManager.WakeLock oWakeLock;
    private Logger mLog;

    /**
     * Ordinals of the folder types present in the database, filled by start; null until then.
     */
    private List<Integer> mAllFilesTypes;
    /**
     * The four media folder type ordinals whose files are reconciled and whose entries are checked
     * for a missing device id.
     */
    private List<Integer> mListTypeFiles;

    private boolean mIsLocationSet;
    private boolean mIsAllMigrate;
    private String mLocation;
    private boolean mIsMigratedMediaFiles;
    private boolean mIsMigratedContacts;
    private boolean mIsMigratedSms;
    private boolean mIsMigratedCallLog;
    /**
     * Bound to the main looper, so bus events are delivered on the main thread whatever thread
     * runs the migration.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //Set true for migration data on device id main, in other device set false
    public boolean mIsMainDevice = true;
    /**
     * Set when no connection appears within TIME_OUT; the media step then does nothing and its
     * flag stays false.
     */
    public boolean mIsTimeoutMigrationMedia = false;

    public MigrationManager(Context context) {
        this.mContext = context;
        this.mDataStorage = new DataStorage(context);
        this.mUtility = new G9Utility(context);
        this.mMediaDetails = G9MediaDetails.getInstance(context);
        this.mSharedPreferences = G9SharedPreferences.getInstance(context);
        this.mCursorToMessage = new CursorToMessage(context);
        this.mContactBackUp = new ContactBackUp(context, "");
        this.mManager = new UserManager(context);
        this.mLog = Logger.getLogger(TAG);
        // A partial wake lock keeps the CPU running while the screen is off; initializeValues
        // acquires it and killLockOnService releases it.
        this.oWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    public void initializeValues() {
        // Must run before start, which reads file types and stored files through this connection.
        mDataStorage.openDBConnection(DeviceDatabaseUtil.getCurrentDb(mContext));
        mLocation = "";
        mIsLocationSet = false;
        handleWakeLock(true);

        // Off the main device these reads all return false without touching preferences.
        mIsMigratedMediaFiles = GetBooleanSharedPreference("IsMediaFilesMigrate", false);
        mIsMigratedContacts = GetBooleanSharedPreference("IsContactsMigrate", false);
        mIsMigratedSms = GetBooleanSharedPreference("IsSMSMigrated", false);
        mIsMigratedCallLog = GetBooleanSharedPreference("IsCallLogMigrate", false);

        log("initializeValues ::  mIsMigratedContacts :: " + mIsMigratedContacts);
        log("initializeValues :: mIsMigratedSms :: " + mIsMigratedSms);
        log("initializeValues :: mIsMigratedCallLog :: " + mIsMigratedCallLog);
        log("initializeValues :: mIsMigratedMediaFiles :: " + mIsMigratedMediaFiles);
    }

    /**
     * Expects initializeValues to have run first. It can block for up to ten minutes in
     * checkInternetConnection plus the export work, so calling it on the main thread stalls that
     * thread. Order matters: media reconciliation runs before setFinishMigration reads every flag,
     * and export times are stamped last.
     */
    public void start() throws Exception {
        log("start :: Start");

        //file types stored in DB and media file types to migrate
        mAllFilesTypes = mDataStorage.getFileTypesinDB();
        mListTypeFiles = new ArrayList<Integer>();
        mListTypeFiles.add(Enumeration.FolderType.Photos.ordinal());
        mListTypeFiles.add(Enumeration.FolderType.Music.ordinal());
        mListTypeFiles.add(Enumeration.FolderType.Video.ordinal());
        mListTypeFiles.add(Enumeration.FolderType.Documents.ordinal());

        //run MigrationDataExported
        setMigrationDataExported();

        //run MigrationMediaFiles
        setMigrationMediaFiles();

        //run deleteFilesNotSetDeviceId
        deleteFilesNotSetDeviceId();

        //run setFinishMigration
        setFinishMigration();

        //run setExportingTimeForData
        setExportingTimeForData();
    }

    /**
     * Each category runs only when its type exists in the database, it is not yet done and this is
     * the main device; otherwise it is marked done. So on another device all three become true
     * without exporting, and a category with no data in the database counts as migrated.
     */
    private void setMigrationDataExported() {
        //migration contacts
        if (mAllFilesTypes.contains(Enumeration.FolderType.Contacts.ordinal())
                && !mIsMigratedContacts && mIsMainDevice) {
            // A false result is saved and makes the next run try again.
            mIsMigratedContacts = setMigrateContacts();
        } else mIsMigratedContacts = true;
        SetBooleanSharedPreference("IsContactsMigrate", mIsMigratedContacts);

        //migration sms
        if ((mAllFilesTypes.contains(Enumeration.FolderType.SMS.ordinal())
                || mAllFilesTypes.contains(Enumeration.FolderType.NotSet.ordinal()))
                && !mIsMigratedSms && mIsMainDevice) {
            mIsMigratedSms = setMigrateSms();
        } else mIsMigratedSms = true;
        SetBooleanSharedPreference("IsSMSMigrated", mIsMigratedSms);

        //migration calllog
        if (mAllFilesTypes.contains(Enumeration.FolderType.CallLog.ordinal())
                && !mIsMigratedCallLog && mIsMainDevice) {
            mIsMigratedCallLog = setMigrateCallLog();
        } else mIsMigratedCallLog = true;
        SetBooleanSharedPreference("IsCallLogMigrate", mIsMigratedCallLog);
    }

    /**
     * Returns true only when the export call returns without throwing. The indeterminate event is
     * sent first because no count is known.
     */
    private boolean setMigrateContacts() {
        sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.CONTACTS_INDETERMINATE));
        boolean isMigration = false;
        try {
            log("setMigrationContacts :: Start");
            mContactBackUp.vExportContact(false, true, null);
            isMigration = true;
            log("setMigrationContacts :: Done");
        } catch (Exception e) {
            log("setMigrationContacts :: Failed");
        }
        return isMigration;
    }

    private boolean setMigrateSms() {
        boolean isMigration = false;
        try {
            log("setMigrationSms :: Start");
            // When this check is false, no export happens but the step still reports success.
            if (mUtility.isFristBackUp("2")) {
                // Rows come sorted by date ascending. The cursor is closed in finally even if
                // conversion throws, and any exception makes the method return false.
                Cursor smsCursor = mContext.getContentResolver().query(CursorToMessage.SMS_PROVIDER, null, null, null,
                        "date");
                try {
                    if (smsCursor.getCount() > 0) {
                        mCursorToMessage.cursorToMessages(smsCursor, smsCursor.getCount(), CursorToMessage.DataType.SMS, null, true, null);
                    }
                } finally {
                    if (smsCursor != null) smsCursor.close();
                }
            }
            isMigration = true;
            log("setMigrationSms :: Done");
        } catch (Exception e) {
            log("setMigrationSms :: Failed");
        }
        return isMigration;
    }

    /**
     * Same flow as setMigrateSms, with the "4" first-backup check and the call log provider.
     */
    private boolean setMigrateCallLog() {
        boolean isMigration = false;
        try {
            log("setMigrationCallLog :: Start");
            if (mUtility.isFristBackUp("4")) {
                Cursor callLogCursor = mContext.getContentResolver().query(CursorToMessage.CALLLOG_PROVIDER, null,
                        null, null, "date");
                try {
                    if (callLogCursor.getCount() > 0) {
                        mCursorToMessage.cursorToMessages(callLogCursor, callLogCursor.getCount(), CursorToMessage.DataType.CALLLOG, null, true, null);
                    }
                } finally {
                    if (callLogCursor != null) callLogCursor.close();
                }
            }
            isMigration = true;
            log("setMigrationCallLog :: Done");
        } catch (Exception e) {
            log("setMigrationCallLog :: Failed");
        }
        return isMigration;
    }

    /**
     * FINISH is sent only when all four flags are true. Any false flag, including a media step
     * skipped after a connectivity timeout, sends ERROR. The result is stored under IsAllMigrated
     * on the main device only.
     */
    private void setFinishMigration() {
        mIsAllMigrate = mIsMigratedMediaFiles && mIsMigratedContacts
                && mIsMigratedSms && mIsMigratedCallLog && mIsMigratedCallLog;

        if (mIsAllMigrate) {
            log("setFinishMigration :: Done");
            sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.FINISH, 0, 0));
        } else {
            log("setFinishMigration :: Failed");
            sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.ERROR, 0, 0));
        }
        log("setFinishMigration :: mIsAllMigrate :: " + mIsAllMigrate);
        SetBooleanSharedPreference("IsAllMigrated", mIsAllMigrate);
    }

    @SuppressWarnings("unused")
    private void startServiceGetLocation() {
        mSharedPreferences.setPreferences("SmsLocatorCoord", "");
        Intent msgIntent = new Intent(mContext, LocationUpdateIntentService.class);
        msgIntent.putExtra("isSmsLoc", true);
        msgIntent.putExtra("isFineLoc", false);
        mContext.startService(msgIntent);
    }

    @SuppressWarnings("unused")
    private void setNetworkLocation() {
        log("MigrationManager ::NetworkLocation::start Service to get location");
        int totalTime = 0;
        int timeout = 60 * 1000;
        int sleepTime = 500;
        while (!mIsLocationSet && totalTime < timeout) {
            SystemClock.sleep(sleepTime);
            totalTime += sleepTime;
        }
        if (totalTime >= timeout) {
            log("NetworkLocation :: Timeout ");
        }
        mLocation = mSharedPreferences.getPreferences("SmsLocatorCoord", "");
    }

    /**
     * Posts through mHandler so the bus sees the event on the main thread; the call returns before
     * delivery.
     */
    public void sendMigrationEvent(final MigrationEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }

    /**
     * Same main-thread posting as sendMigrationEvent, for start events.
     */
    public void sendMigrationStartEvent(final MigrationStartEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }

    @SuppressWarnings("unused")
    public void vLocationReceived(LocationSetEvent event) {
        mIsLocationSet = true;
        mLocation = mSharedPreferences.getPreferences("SmsLocatorCoord", "");
        log("MigrationManager ::vLocationReceived::Location:: " + mLocation);
    }

    /**
     * Set Boolean key in Preference if is main device
     *
     * @param key   KEY
     * @param value VALUE
     */
    private void SetBooleanSharedPreference(String key, boolean value) {
        // Writes are skipped off the main device, so flags there live only in this instance.
        if (mIsMainDevice) {
            mSharedPreferences.setPreferences(key, value);
        }
    }

    /**
     * Get Boolean KEY in Preference if is main device
     *
     * @param key          KEY
     * @param defaultValue VALUE
     * @return boolean
     */
    private boolean GetBooleanSharedPreference(String key, boolean defaultValue) {
        // Always false off the main device, so migration state is never carried between runs
        // there.
        return (mIsMainDevice) ? mSharedPreferences.getPreferences(key, defaultValue) : false;
    }

    /**
     * Set exporting time is now for document files in mAllFilesType
     */
    private void setExportingTimeForData() {
        // Stamps an export time for every type found in the database, whether or not its migration
        // step ran or succeeded; types without a case here are ignored.
        for (Integer value : mAllFilesTypes) {
            Enumeration.FolderType item = Enumeration.FolderType.getType(value);
            switch (item) {
                case Contacts:
                    mUtility.SetExportingContactTime();
                    break;
                case BookMark:
                    mUtility.SetExportingBookmarksTime();
                    break;
                case CallLog:
                    mUtility.SetExportingCallLogsTime();
                    break;
                case Calendars:
                    mUtility.SetExportingCalendarTime();
                    break;
                case Settings:
                    mUtility.SetExportingSettingsTime();
                    break;
                case SMS:
                    mUtility.SetExportingSMSTime();
                    break;
                // NotSet shares the SMS stamp, mirroring the SMS condition in
                // setMigrationDataExported.
                case NotSet:
                    mUtility.SetExportingSMSTime();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set Migration for Media files
     */
    private void setMigrationMediaFiles() {
        log("setMigrationMediaFiles :: start");
        // Not gated by mIsMainDevice, so this step also runs on other devices, where the flag
        // always starts false.
        if (mIsMigratedMediaFiles) {
            log("setMigrationMediaFiles :: Already migrated");
        } else {
            //Get files stored in DB
            SparseArray<ResponseItem> itemsStored = mDataStorage.getFilesDetials(mListTypeFiles, DataBaseHandler.TableType.UPLOADEDFILES);
            log("setMigrationMediaFiles :: itemsStored size: " + itemsStored.size());
            // Blocks until online or timed out; a timeout leaves the flag false so the next run
            // retries.
            checkInternetConnection(TIME_SLEEP_WAITING_INTERNT_CONNECTION);
            if (!mIsTimeoutMigrationMedia) {
                //Notify indeterminate progress
                sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.MEDIA_FILE_INDETERMINATE));
                //Get files on device mached with files types in list
                log("setMigrationMediaFiles :: getAllDevicesPath :: START_SCANNER");
                ArrayList<ResponseItem> itemsReceived = mManager.getAllDevicesPath();
                // A null result ends the step without changing the flag.
                if (itemsReceived == null) {
                    log("setMigrationMediaFiles :: getAllDevicesPath :: FAILED ");
                } else {
                    log("setMigrationMediaFiles :: itemsReceived size " + itemsReceived.size());
                    //Prepare items before migration to update and add

                    log("setMigrationMediaFiles :: prepareItemsBeforMigration :: Start");
                    List<G9File> itemsAdded = new ArrayList<G9File>();
                    // Afterwards itemsStored holds the received data for matched files, and
                    // itemsAdded holds the unmatched ones as G9File.
                    prepareItemsBeforMigration(itemsReceived, itemsStored, itemsAdded);
                    log("setMigrationMediaFiles :: prepareItemsBeforMigration :: Done");
                    //Call doMigrationUpdateFiles
                    log("setMigrationMediaFiles :: doMigrationUpdateFiles :: Start");
                    sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.MEDIA_FILE_INDETERMINATE));
                    // Stored entries that matched no received item keep their old data and are
                    // still passed here.
                    boolean isUpdated = mDataStorage.doMigrationUpdateFiles(itemsStored);
                    log("setMigrationMediaFiles :: doMigrationUpdateFiles :: END :: isUpdated= " + isUpdated);
                    //Call bAddBulkFiles
                    log("setMigrationMediaFiles :: bAddBulkFiles :: Start");
                    boolean isAdded = true;
                    if (itemsAdded.size() > 0) {
                        isAdded = mDataStorage.bAddBulkFiles(itemsAdded);
                    }
                    log("setMigrationMediaFiles :: bAddBulkFiles :: END :: isAdded= " + isAdded);
                    // The migration counts as done only if both steps succeeded. When there is
                    // nothing new to add, isAdded stays true, so the flag follows the result of
                    // doMigrationUpdateFiles.
                    mIsMigratedMediaFiles = isAdded && isUpdated;
                    SetBooleanSharedPreference("IsMediaFilesMigrate", mIsMigratedMediaFiles);
                }
            }
        }
    }

    /**
     * For each received item, a key match replaces the stored entry with the received item,
     * carrying over the stored absolutePath and a fresh duration. No match turns it into a G9File
     * appended to itemsToAdded. Unmatched items are not put into itemsStored, so two received
     * items with the same key are both added. Progress events count from 0 to n-1 of n; three
     * items send 0/3, 1/3 and 2/3.
     */
    private void prepareItemsBeforMigration(ArrayList<ResponseItem> itemsReceived, SparseArray<ResponseItem> itemsStored, List<G9File> itemsToAdded) {
        int index = 0;
        for (ResponseItem itemReceived : itemsReceived) {
            //add responseItem to List G9File if itemFound is null and converting item from responseItem to G9File
            int keyItemReceived = GSUtilities.getHashCode(itemReceived);
            ResponseItem itemStored = itemsStored.get(keyItemReceived);
            if (itemsStored.get(keyItemReceived) == null) {
                //get file info from database
                G9File file = getFileNotFoundInDb(itemReceived);
                itemsToAdded.add(file);
            } else {
                // The stored path replaces the received one before the duration is read from it.
                itemReceived.absolutePath = itemStored.absolutePath;

                //get duration if the stored file is music
                itemReceived.duration = getDuration(itemStored.absolutePath);

                //Replace the stored item with the received one
                itemsStored.put(keyItemReceived, itemReceived);
            }

            sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.MEDIA_FILE, index++, itemsReceived.size()));
        }
    }

    /**
     * If the database already has a row for this encoded name, the row is refreshed with the
     * received date, device id and length, plus a duration read from its path. Otherwise a new
     * G9File is named from the decoded name and gets no duration.
     */
    private G9File getFileNotFoundInDb(ResponseItem item) {
        G9File file = mDataStorage.oGetFileInfoFromDB(item.fileNameBase64, DataBaseHandler.TableType.UPLOADEDFILES);
        if (file != null) {
            file.setLastDateModified(item.modifiedDate);
            file.setDeviceId(item.deviceId);
            file.setFileLength(Long.valueOf(item.fileLength));
            // getDuration returns "0" for files that are not music, so this is 0 unless the file
            // is music.
            file.setDuration(Long.valueOf(getDuration(file.getPath())));
        } else {
            file = new G9File(GSUtilities.getFileName(GSUtilities.sDecodeBase64(item.fileNameBase64)));
            file.setFileNameBase64(item.fileNameBase64);
            file.setLastDateModified(item.modifiedDate);
            file.setDeviceId(item.deviceId);
            file.setFileLength(Long.valueOf(item.fileLength));
        }
        return file;
    }

    /**
     * Checks once before waiting, so an online device returns at once. Each failed check posts
     * NO_INTERNET, sleeps for time and adds it; with 10000 ms the loop stops after 60 sleeps, at
     * 600000 ms.
     */
    private void checkInternetConnection(long time) {
        long totalTime = 0;
        boolean isConnected = GSUtilities.isInternetConnectionsAvialble(mContext);
        while (!isConnected && totalTime < TIME_OUT) {
            sendMigrationEvent(new MigrationEvent(MigrationEvent.MigrationType.NO_INTERNET));
            SystemClock.sleep(time);
            totalTime += time;
            isConnected = GSUtilities.isInternetConnectionsAvialble(mContext);
        }
        if (!isConnected) {
            mIsTimeoutMigrationMedia = true;
            log("checkInternetConnection :: Timeout");
        }
        log("checkInternetConnection :: Done");
    }

    /**
     * Returns the duration as text, "0" unless the file name counts as music. The shared
     * mMediaDetails instance must get setFile before getDuration is called.
     */
    private String getDuration(String path) {
        String duration = "0";
        if (UserExtensionsUtil.isMusic(mContext, GSUtilities.getFileName(path))) {
            mMediaDetails.setFile(path);
            duration = String.valueOf(mMediaDetails.getDuration());
        }
        return duration;
    }

    /**
     * Collects the media-type entries that have no device id and passes them to
     * updateFilesNotSetDeviceId.
     */
    private void deleteFilesNotSetDeviceId() {
        List<String> items = mDataStorage.getItemNotSetDeviceId(mListTypeFiles);
        mDataStorage.updateFilesNotSetDeviceId(items);
    }

    /**
     * Release the wake lock
     */
    public void killLockOnService() {
        // Setting the lock to null after releasing it makes later handleWakeLock calls do nothing,
        // including the one in initializeValues.
        handleWakeLock(false);
        oWakeLock = null;
    }

    /**
     * Acquire or release the wake lock
     *
     * @param acquire true to acquire, false to release
     */
    private void handleWakeLock(boolean acquire) {
        // Acquires only when not held and releases only when held, so repeated calls with the same
        // argument leave the lock unchanged.
        if (oWakeLock != null)
            synchronized (oWakeLock) {
                // Checked again inside the block because killLockOnService can clear the field.
                if (oWakeLock != null) {
                    if (acquire) {
                        if (!oWakeLock.isHeld()) oWakeLock.acquire();
                    } else {
                        if (oWakeLock.isHeld()) oWakeLock.release();
                    }
                    log("handleWakeLock ::  acquire :: " + acquire);
                }
            }
    }

    private void log(String message) {
        // Messages are logged at info level as "MigrationManager :: <message>".
        this.mLog.info(TAG + " :: " + message);
    }
}
