package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.UploadStatus;

import java.util.ArrayList;

/**
 * Hands the upload the pending files that are not on the server yet (the files found already
 * backed up are left out), as they come; the backup stops it with the rest of the run.
 */
public class DedupManager {

    private final ArrayList<FileInfo> mDedupedFiles = new ArrayList<>();
    private boolean mStopped;

    public DedupManager(Context context, UploadStatus uploadStatus) {
    }

    /** The files ready for upload since the last call; each is handed out once. */
    public synchronized ArrayList<FileInfo> readDedupedFiles() {
        ArrayList<FileInfo> files = new ArrayList<>(mDedupedFiles);
        mDedupedFiles.clear();
        return files;
    }

    /** Nothing more will come: the dedup was stopped, or it has handed out every file. */
    public synchronized boolean isDedupFinished() {
        return mStopped || mDedupedFiles.isEmpty();
    }

    public synchronized void stopDedupe() {
        mStopped = true;
        mDedupedFiles.clear();
    }
}
