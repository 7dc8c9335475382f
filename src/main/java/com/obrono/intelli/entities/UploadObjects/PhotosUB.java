package com.obrono.intelli.entities.UploadObjects;

import com.obrono.intelli.enumerations.Enumeration;

/**
 * The photos of a backup run; with DCIM only set, only the camera's photos are backed up.
 */
public class PhotosUB extends G9UploadObject {

    private final boolean dcimOnly;

    public PhotosUB(int sortOrder, boolean dcimOnly) {
        super(Enumeration.FileType.Photos, sortOrder);
        this.dcimOnly = dcimOnly;
    }

    public boolean getDCIMOnly() {
        return dcimOnly;
    }
}
