package com.obrono.timeline;

import com.obrono.Entity.FileInfo;

/**
 * Carries the duration found for a video file, to be stored and shown.
 */
public class DurationVideoEvent {

    public FileInfo fileInfo;
    public String duration;

    public DurationVideoEvent(FileInfo fileInfo, String duration) {
        this.fileInfo = fileInfo;
        this.duration = duration;
    }
}
