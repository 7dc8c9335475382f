package com.obrono.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceDatabaseUtil;
import com.obrono.gcloudbackup.RestoreFilesService;

import java.util.ArrayList;

/**
 * Brings back to the phone the data that this device's backup exported (contacts, messages, call
 * logs, calendars, settings, bookmarks): the exported files it lists are handed to the restore
 * service, which reports its progress and end to the handler (Enumeration.ServiceHandlerMessage
 * ordinals).
 */
public class RestoreExportedData {

    /** Whether the restore is part of a migration, which the restore service then starts. */
    public boolean isStartMigration;

    private final Context mContext;
    private final String mDeviceId;
    private final Handler mHandler;

    public RestoreExportedData(Context context, String deviceId, Handler handler) {
        mContext = context;
        mDeviceId = deviceId;
        mHandler = handler;
    }

    public void StartRestore() {
        ArrayList<FileInfo> exportedFiles = new ArrayList<FileInfo>();
        DataBaseHandler dbHandler = new DataBaseHandler(mContext.getApplicationContext(),
                DeviceDatabaseUtil.getMainDBName(mContext, mDeviceId));
        dbHandler.openDBConnection();
        try {
            // Regular files are all older than the latest time, so only the exported ones remain.
            exportedFiles.addAll(dbHandler.oGetListOfFileInfoBasedOnDateFromDB(Long.MAX_VALUE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RestoreFilesService.startRestoreServiceForMigration(mContext, exportedFiles, isStartMigration, mHandler);
    }

    /**
     * The answer to the request to become the default SMS app (needed to write the messages back):
     * the restore runs again with that answer.
     */
    public void onActivityResult(int resultCode, Intent data) {
        StartRestore();
    }
}
