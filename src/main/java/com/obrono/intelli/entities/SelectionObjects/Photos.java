package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;

/**
 * The photos selection, with the count and size of the camera's (DCIM) photos and whether only
 * those are backed up.
 */
public class Photos extends G9SelectionObject {

    private boolean dcimOnly;
    private long dcimCount;
    private long dcimSize;

    public Photos() {
        super(Enumeration.FileType.Photos);
    }

    public boolean getDCIMOnly() { return dcimOnly; }
    public void setDCIMOnly(boolean dcimOnly) { this.dcimOnly = dcimOnly; }
    public long getDCIMCount() { return dcimCount; }
    public void setDCIMCount(long dcimCount) { this.dcimCount = dcimCount; }
    public long getDCIMsize() { return dcimSize; }
    public void setDCIMsize(long dcimSize) { this.dcimSize = dcimSize; }
}
