/*
 * Bus event carrying one FileInfo; DownloadMusicJob posts it for files flagged PendingDeleted.
 */
package com.obrono.timeline;

import com.obrono.Entity.FileInfo;

public class LoadMusicEvent {
    public FileInfo fileInfo;
    public LoadMusicEvent(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

}
