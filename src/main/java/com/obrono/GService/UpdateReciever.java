/*
 * Runs a fixed chain of one-off maintenance on a background thread when it receives a broadcast
 * whose data string contains this app's package name. The worker thread first builds the shared
 * fields (context, utility, preferences, storage, log) that every helper reads, so helpers may
 * only run after that setup. It then checks the GUID and device ID and starts migration, cancels
 * schedule alarms, queries purchases, adds png to the photo extensions and records app rating.
 * Afterwards it re-arms the keep-alive alarm and job and moves the cache directory. Preference
 * flags make the png addition and the cache move happen once.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.Managers.MediaScannerManager;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.subscribtion.PurchaseCheck;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class UpdateReciever extends BroadcastReceiver {
    private static final String TAG = "UpdateReciever";
    private final Logger log = Logger.getLogger(TAG);

    /**
     * These fields are assigned inside the worker thread, not in a constructor, and stay null
     * until onReceive starts it.
     */
    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    private G9Log oG9Log;
    private DataStorage mDataStorage;

    private Context mContext;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null && intent.getDataString().contains(context.getPackageName())) {
            // onReceive runs on the main thread, so the file, database and network work is moved
            // to a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mContext = context;
                    oUtility = new G9Utility(mContext);
                    oSharedPreferences = G9SharedPreferences.getInstance(mContext);
                    mDataStorage = new DataStorage(mContext);
                    oG9Log = new G9Log();
                    oG9Log.initilizeLogFile();

                    boolean ENABLE_DEBUG_Value = oSharedPreferences.getPreferences("backup_EnableDebug", false);
                    log.info("UpdateReciever : onReceive :  ENABLE_DEBUG_Value= " + ENABLE_DEBUG_Value);

                    checkGuidAndDeviceID();
                    vCancelAlarmManager();
                    SendToken();
                    addPNGtoPhotosExtensions();
                    checkAppRating();

                    ScheduleTimeUtil.vSetIsAliveAlarm(mContext);

                    AppsUtil.startJobScheduled(context, 1000L);

                    // The move runs while holding the lock on the returned cache-directory object,
                    // so it is serialized with other code that synchronizes on that same object.
                    synchronized (CacheUtil.getCacheDirectory()) {
                        moveCacheDirectory();
                    }
                }
            }).start();
        }
    }

    private void moveCacheDirectory() {
        // The flag is set only after the move and rename finish. An exception leaves it false, so
        // the move is tried again on the next broadcast.
        boolean IS_DIR_CACHE_MOVED = oSharedPreferences.getPreferences("IS_DIR_CACHE_MOVED", false);
        if (!IS_DIR_CACHE_MOVED) {
            try {
                log.info(TAG + " : moveCacheDirectory :: Start");
                File oldCacheFile = StorageUtils.getCacheDirectory(mContext);
                File newCacheFile = new File(CacheUtil.getCacheDirectory());

                if (newCacheFile.exists()) {
                    // Deleting an existing destination first lets the move succeed instead of
                    // failing on a directory already present.
                    FileUtils.deleteDirectory(newCacheFile);
                    log.info(TAG + " : moveCacheDirectory :: deleteDirectory :: cache folder before moved");
                }

                File destDir = newCacheFile.getParentFile();
                // Passing true creates the parent directory if it is missing.
                FileUtils.moveDirectoryToDirectory(oldCacheFile, destDir, true);
                log.info(TAG + " : moveCacheDirectory :: move :: Success");

                String newPath = newCacheFile.getPath();
                // Every '.' in the whole path is removed, for example /data/dir/.c becomes
                // /data/dir/c. The folder at that dot-free path is then renamed back to the dotted
                // path.
                String oldPath = newPath.replace(".", "");
                File oldFile = new File(oldPath);
                File newFile = new File(newPath);
                boolean success = oldFile.renameTo(newFile);

                log.info(TAG + " : moveCacheDirectory :: rename File ::" + success);
                log.info(TAG + " : moveCacheDirectory :: End");
                oSharedPreferences.setPreferences("IS_DIR_CACHE_MOVED", true);
            } catch (Exception ex) {
                log.info(TAG + " : moveCacheDirectory :: Exception :: " + oUtility.getErrorMessage(getClass(), ex));
            }
        }
    }

    private void startMigration() {
        mDataStorage.openDBConnection();
        // Defaults to true, so a missing key means no migration.
        boolean isNotAllMigrated = !oSharedPreferences.getPreferences("IsAllMigrated", true);
        if (isNotAllMigrated) {
            log.info(TAG + " : startMigration");
            MigrationServices.start(mContext, true);
        }
    }

    private void checkGuidAndDeviceID() {
        boolean bMigrationStarted = false;
        // A logged-in user with a valid main device ID goes straight to migration. Otherwise a
        // GUID and a device ID are requested first, and if either request throws, migration is
        // skipped without notice.
        if (oUtility.isLoggedInUser()) {
            if (DeviceInfoUtil.isValidDeviceID(DeviceInfoUtil.getMainDeviceId(mContext))) {
                startMigration();
                bMigrationStarted = true;
            }
        }
        if (!bMigrationStarted) {
            try {
                oUtility.requestGuid(false);
                oUtility.requestDeviceId(null);
                startMigration();
            } catch (Exception ignore) {
            }
        }
    }

    private void checkAppRating() {
        DataStorage oDataStorage = new DataStorage(mContext);
        HashMap<Integer, Integer> MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
        if (MoreSpaceItems != null && !MoreSpaceItems.isEmpty()) {
            // A positive count under key 2 marks the app as rated.
            if (MoreSpaceItems.get(2) > 0)
                oSharedPreferences.setPreferences("AppRated", true);
        }
    }

    private void SendToken() {
        // Purchases are queried only while no purchase token is stored.
        if (GSUtilities.isNullOrEmpty(oSharedPreferences.getPreferences("PurchaseToken", ""))) {
            PurchaseCheck Check = new PurchaseCheck(mContext);
            Check.QueryPurchases(false);
        }
    }

    //Cancel All Alarm Manager
    public void vCancelAlarmManager() {
        ScheduleTimeUtil.cancelScheduleAlarms(mContext);
    }

    private void addPNGtoPhotosExtensions() {
        HashMap<String, ArrayList<String>> extensions = UserExtensionsUtil.getUserExtensions(mContext);
        ArrayList<String> photosExtensions = extensions.get(Enumeration.FileTypesCategory.Photo.name());
        // The flag is also set in the else branch, so once it is true, png is never added again,
        // even if it later disappears from the list.
        if (!photosExtensions.contains("png") && !oSharedPreferences.getPreferences("isPNGAddedToExtensions", false)) {
            photosExtensions.add("png");
            try {
                JSONObject jsObj = new JSONObject();
                for (String category : extensions.keySet()) {
                    // Each category's list is stored as its toString text, for example "[jpg,
                    // png]".
                    jsObj.put(category, extensions.get(category).toString());
                }
                mDataStorage.vWriteFileTypes(jsObj.toString());
                // After the write, the user extensions are reloaded and the scanner mode is reset
                // so the new png entry takes effect.
                UserExtensionsUtil.setUserExtensions(mContext);
                MediaScannerManager.setScannerMode(mContext);
                oSharedPreferences.setPreferences("isPNGAddedToExtensions", true);
            } catch (Exception ignore) {}
        } else {
            oSharedPreferences.setPreferences("isPNGAddedToExtensions", true);
        }
    }
}
