package com.obrono.timeline;

import com.obrono.Entity.FileInfo;

/**
 * Asks the timeline to load the thumbnail of a file (of a video when isVideo is set).
 */
public class LoadThumbEvent {

    public FileInfo fileInfo;
    public boolean isVideo;

    public LoadThumbEvent(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public LoadThumbEvent(FileInfo fileInfo, boolean isVideo) {
        this.fileInfo = fileInfo;
        this.isVideo = isVideo;
    }
}
