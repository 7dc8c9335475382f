/*
 * Plain serializable holder for one app entry: a display name, a package name, a size kept as a
 * long, a list of path strings and a selection flag, each read and written through a getter and
 * setter pair.
 */
package com.obrono.Entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SmartApp implements Serializable {
    private String Name;
    private String PackageName;
    private long PackageSize;
    private ArrayList<String> BackupPaths;
    private boolean isSelected;

    public SmartApp() {

    }

    /**
     * Stores the caller's list object itself, and getBackupPaths hands back that same object, so
     * changes made through either side show in this entry.
     */
    public SmartApp(String packageName, String name, ArrayList<String> backupPaths) {
        this.PackageName = packageName;
        this.Name = name;
        this.BackupPaths = backupPaths;
    }


    public String getName() {
        return this.Name;
    }

    public String getPackageName() {
        return this.PackageName;
    }

    public ArrayList<String> getBackupPaths() {
        return this.BackupPaths;
    }

    public boolean getIsSelected() {
        return this.isSelected;
    }

    /**
     * Returns the primitive boxed as a Long; an entry built by either constructor reports 0 until
     * setPackageSize is called.
     */
    public Long getPackageSize() {
        return this.PackageSize;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public void setPackageName(String packageName) {
        this.PackageName = packageName;
    }

    public void setBackupPaths(ArrayList<String> backupPaths) {
        this.BackupPaths = backupPaths;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setPackageSize(long packageSize) {
        this.PackageSize = packageSize;
    }
}
