/*
 * Marks a set of timeline files as deleted in the device database, optionally deletes them from
 * storage, and then starts DeleteFileService. Before the task runs, the caller supplies the files
 * through setFilesDeleted and the source flag through setIsDeleteFromSource. onPreExecute shows a
 * progress dialog. doInBackground flags each file as pending deletion, removes its store record
 * and cache, scans any files removed from storage and starts the service. onPostExecute posts
 * ExitModeEvent and dismisses the dialog. setFilesIsDeleted is a separate entry point that gives
 * the files the final Deleted flag.
 */
package com.obrono.timeline;

import android.content.Context;
import android.content.Intent;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.CustomProgressDialog;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.GService.DeleteFileService;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9FileGenerator;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.MediaScanner;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DeleteFilesTimeLine extends CustomAsyncTask {

    private Context mContext;
    private CustomProgressDialog mDialogProgressBar;
    private G9Utility mUtility;
    private G9SharedPreferences mG9SharedPreferences;
    private DataBaseHandler mDBHandler;
    private FileCacheUtility mFileCacheUtility;
    /**
     * Files to process; each non-folder entry is removed once handled, while folder entries stay
     * in the map.
     */
    private HashMap<String, FileInfo> mFilesDeleted;
    private MediaScanner mMediaScanner;
    /**
     * Paths actually removed from storage, later passed to the media scanner.
     */
    private List<String> mListFilesDeleted;
    private boolean mIsDeleteFromSource;

    public DeleteFilesTimeLine(Context c) {
        this.mContext = c;
        mUtility = new G9Utility(mContext);
        mG9SharedPreferences = G9SharedPreferences.getInstance(mContext);
        mDBHandler = new DataBaseHandler(mContext, mUtility.GetDeviceDBName());
        mFilesDeleted = new HashMap<>();
        mFileCacheUtility = FileCacheUtility.getInstance(mContext);
        mMediaScanner = new MediaScanner(mContext);
        mListFilesDeleted = new ArrayList<>();

        setDailog();
    }

    /**
     * The dialog can't be closed by back or by an outside touch, so it stays up until
     * onPostExecute dismisses it.
     */
    private void setDailog() {
        this.mDialogProgressBar = new CustomProgressDialog(mContext);
        this.mDialogProgressBar
                .setMessage(mContext
                        .getString(R.string.dataSelection_RestartServiceWait));
        this.mDialogProgressBar.setCancelable(false);
        this.mDialogProgressBar.setCanceledOnTouchOutside(false);
    }

    /**
     * Keeps the caller's map itself rather than a copy, so the removals made while processing are
     * visible to the caller.
     */
    public void setFilesDeleted(HashMap<String, FileInfo> filesDeleted) {
        this.mFilesDeleted = filesDeleted;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.mDialogProgressBar.show();
    }

    @Override
    protected void doInBackground() {
        // open database connection
        mDBHandler.vOpenDBConnection();
        // set pending deleted
        setFilesIsPendingDeleted();
        // mediascaner
        if (mIsDeleteFromSource)
            mMediaScanner.scan(mListFilesDeleted);

        // start service to update deleted files
        Intent intent = new Intent(mContext, DeleteFileService.class);
        // The service gets only the device id and the source flag, not the file list; the database
        // rows above are written before it starts.
        intent.putExtra("device_id", mUtility.getCurrentDeviceId());
        intent.putExtra("delete_source", mIsDeleteFromSource);
        mContext.startService(intent);

    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // notify listeners to leave multiselect mode
        BusProvider.getInstance().post(new ExitModeEvent(false));

        mDialogProgressBar.dismiss();
    }

    public void setFilesIsDeleted() {
        setFilesIsDeleted(true);
    }

    /**
     * Opens the connection itself because this method does not go through doInBackground. It gives
     * each non-folder entry the Deleted flag in UPLOADEDFILES, passing sync through, and removes
     * it from the map; folders are left untouched. The no-argument overload passes true.
     */
    public void setFilesIsDeleted(boolean sync) {
        mDBHandler.vOpenDBConnection();
        Set<String> keySet = new HashSet<>();
        // Looping over a copy of the keys lets the loop remove entries from mFilesDeleted without
        // ConcurrentModificationException.
        keySet.addAll(mFilesDeleted.keySet());

        for (String key : keySet) {
            FileInfo oFileInfo = mFilesDeleted.get(key);

            if (!oFileInfo.isFolder()) {
                oFileInfo.setIsFolder(false);
                oFileInfo.setIsLatestVersion(false);

                mDBHandler.nUpdateDeletedFile(oFileInfo,
                        Enumeration.FileFlags.Deleted,
                        DataBaseHandler.TableType.UPLOADEDFILES, sync);
                synchronized (mFilesDeleted) {
                    mFilesDeleted.remove(key);
                }
            }
        }
    }

    /**
     * For each non-folder file, in order: flag it PendingDeleted in UPLOADEDFILES, delete it from
     * storage if requested, remove its STOREDB row, record its lowercased path as deleted and drop
     * it from the map.
     */
    private void setFilesIsPendingDeleted() {

        Set<String> keySet = new HashSet<>();
        keySet.addAll(mFilesDeleted.keySet());

        for (String key : keySet) {
            FileInfo oFileInfo = mFilesDeleted.get(key);

            if (!oFileInfo.isFolder()) {
                oFileInfo.setIsFolder(false);
                oFileInfo.setIsLatestVersion(false);
                // mark file as pending deletion
                mDBHandler.nUpdateDeletedFile(oFileInfo,
                        Enumeration.FileFlags.PendingDeleted,
                        DataBaseHandler.TableType.UPLOADEDFILES, true);
                // delete from StoreDb and delete cache
                G9FileGenerator oGnerator = G9FileGenerator.getInstance(mContext);
                G9File oFile = oGnerator.generate(oFileInfo.getFilePath());

                // delete from source
                if (mIsDeleteFromSource && oFile.exists()){
                    // A file is deleted only when the source flag is set and it exists; its path
                    // then joins the list handed to the media scanner.
                    oFile.delete();
                    mListFilesDeleted.add(oFile.getPath());
                }

                if (mDBHandler.vDeleteFile(oFile,
                        DataBaseHandler.TableType.STOREDB) > 0) {
                    mFileCacheUtility.deleteFileCashe(oFile);
                    // The cache is cleared and the counter lowered only when a STOREDB row was
                    // actually deleted, meaning a result above zero. "PendingFile" holds the count
                    // as a string, so "7" becomes "6", and parseInt throws on a non-numeric value.
                    int nCurrenPending = Integer.parseInt(mG9SharedPreferences
                            .GetStringPreferences("PendingFile", "0"));
                    mG9SharedPreferences.SetStringPreferences("PendingFile",
                            String.valueOf(nCurrenPending - 1));
                }

                mDBHandler.vInsertItemDeleted(oFileInfo.getFilePath().toLowerCase(Locale.getDefault()));
                synchronized (mFilesDeleted) {
                    mFilesDeleted.remove(key);
                }
            }
        }
    }

    public void setIsDeleteFromSource(boolean isDeleteFromSource) {
        mIsDeleteFromSource = isDeleteFromSource;
    }
}
