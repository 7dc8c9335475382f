package com.obrono.intelli.entities.UploadObjects;

import com.obrono.intelli.enumerations.Enumeration;

/**
 * The videos of a backup run; with DCIM only set, only the camera's videos are backed up.
 */
public class VideosUB extends G9UploadObject {

    private final boolean dcimOnly;

    public VideosUB(int sortOrder, boolean dcimOnly) {
        super(Enumeration.FileType.Video, sortOrder);
        this.dcimOnly = dcimOnly;
    }

    public boolean getDCIMOnly() {
        return dcimOnly;
    }
}
