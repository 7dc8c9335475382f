/*
 * Carries a download's file path, its progress percent and, from the three-argument constructor,
 * its FileInfo; the two-argument constructor leaves mFileInfo null. Status groups integer codes
 * for download states, which this class never assigns itself.
 */
package com.obrono.timeline;

import com.obrono.Entity.FileInfo;

public class DownloadMusicEvent {
    public String filePath;
    public FileInfo mFileInfo;
    public int progress = 0;
    public DownloadMusicEvent(String filePath, int percent) {
        this.filePath = filePath;
        this.progress = percent;
    }
    public DownloadMusicEvent(String filePath,int percent,FileInfo fileInfo) {
        this.filePath=filePath;
        this.progress =percent;
        this.mFileInfo =fileInfo;
    }
    public class Status
    {
        public static final int DOWNLOADING=1;
        public static final int PENDING=2;
        public static final int DOWNLOADED=3;
        public static final int CANCELLED=4;
        public static final int DOWNLOADED_ERROR=5;
    }
}
