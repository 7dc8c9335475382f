/*
 * Carries a video path with its download progress and, optionally, the file's FileInfo, to report
 * download state.
 */
package com.obrono.timeline;

import com.obrono.Entity.FileInfo;

public class DownloadVideoEvent {

    public String sVideoPath;
    public int progress = 0;
    public FileInfo mFileInfo;

    public DownloadVideoEvent(String sVideoPath, int progress){
        this.sVideoPath = sVideoPath;
        this.progress = progress;
    }

    public DownloadVideoEvent(String sVideoPath, int progress, FileInfo fileInfo){
        this.sVideoPath = sVideoPath;
        this.progress = progress;
        this.mFileInfo = fileInfo;
    }

    /**
     * Plain int codes for a download's state, 1 to 5; the event itself stores no status field.
     */
    public class Status {
        public static final int DOWNLOADING = 1;
        public static final int PENDING = 2;
        public static final int DOWNLOADED = 3;
        public static final int CANCELLED = 4;
        public static final int DOWNLOADED_ERROR = 5;
    }

}
