/*
 * Serializable record for an uploaded app entry, holding a name, a package name, a size kept as
 * text, and two flags for photo upload and corruption, all read and written through accessor
 * pairs.
 */
package com.obrono.Entity;

import java.io.Serializable;

public class UploadedSmartApp implements Serializable{
    private String Name;
    private String PackageName;
    /**
     * The size is a String here, unlike the long in SmartApp, so callers format or parse it
     * themselves.
     */
    private String PackageSize;
    private boolean isPhotoUploaded;
    /**
     * Starts true, so an entry from either constructor counts as corrupted until
     * setIsCorrupted(false) is called.
     */
    private boolean iscorrupted=true;

    public UploadedSmartApp(){

    }

    public UploadedSmartApp(String packageName, String name) {
        this.PackageName = packageName;
        this.Name = name;
    }

    public String getName() {
        return this.Name;
    }

    public String getPackageName() {
        return this.PackageName;
    }

    public boolean getIsPhotoUploaded(){return this.isPhotoUploaded;}

    public String getPackageSize() {
        return this.PackageSize;
    }

    public boolean getIsCorrupted(){return this.iscorrupted;}

    public void setName(String name) {
        this.Name = name;
    }

    public void setPackageName(String packageName) {
        this.PackageName = packageName;
    }
    public void setIsPhotoUploaded(boolean isPhotoUploaded){this.isPhotoUploaded=isPhotoUploaded;}

    public void setPackageSize(String packageSize) {
        this.PackageSize = packageSize ;
    }

    public void setIsCorrupted(boolean isCorrupted){this.iscorrupted=isCorrupted;}
}
