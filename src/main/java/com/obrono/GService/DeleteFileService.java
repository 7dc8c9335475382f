package com.obrono.GService;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.RequeryCursorEvent;

import java.util.ArrayList;

/**
 * Deletes from the cloud the files the timeline marked as pending deletion (extra "device_id":
 * the device they belong to), then marks them deleted and asks the timeline to reload.
 */
public class DeleteFileService extends IntentService {

    public DeleteFileService() {
        super("DeleteFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        G9Log log = new G9Log().prepareLogSession(DeleteFileService.class);
        String deviceId = intent == null ? null : intent.getStringExtra("device_id");
        DataBaseHandler database = new DataBaseHandler(this).openDBConnection();
        ArrayList<FileInfo> pending = database.getFilesPendingDeleted();
        if (pending.isEmpty()) {
            return;
        }
        try {
            DeleteFilesManager manager = new DeleteFilesManager(this, deviceId);
            manager.alFileInfo = pending;
            manager.vDeleteFiles();
            if (manager.enumDeleteFiles == Enumeration.DeleteFilesError.Success) {
                for (FileInfo file : pending) {
                    database.nUpdateDeletedFile(file, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, true);
                }
            }
        } catch (CustomExceptions e) {
            log.Log("onHandleIntent :: " + e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new RequeryCursorEvent());
            }
        });
    }
}
