package com.obrono.intelli.entities.SelectionObjects;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.PermissionUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One data type the user can choose to back up: whether it is chosen, how many items and bytes
 * the last scan found, and the permissions it needs.
 */
public class G9SelectionObject implements Serializable {

    private final Enumeration.FileType folderType;
    private boolean selectionStatus;
    private long objectCount;
    private long objectSize;
    private boolean expanded;

    public G9SelectionObject(Enumeration.FileType folderType) {
        this.folderType = folderType;
    }

    public Enumeration.FileType getFolderType() { return folderType; }
    public boolean getSelectionStatus() { return selectionStatus; }
    public void setSelectionStatus(boolean selectionStatus) { this.selectionStatus = selectionStatus; }
    public long getObjectCount() { return objectCount; }
    public void setObjectCount(long objectCount) { this.objectCount = objectCount; }
    public long getObjectSize() { return objectSize; }
    public void setObjectSize(long objectSize) { this.objectSize = objectSize; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public int getNameResID() { return folderType.getResStringId(); }
    public int getDrawableResColoredImageId() { return folderType.getResColoredImageId(); }
    public String getStringObjectCount() { return String.valueOf(objectCount); }
    public String getStringObjectSize() { return AppUtil.formatSize(objectSize); }

    /** What the app must be allowed to read this type. */
    public ArrayList<PermissionUtil.GPermissions> getObjectPermissions() {
        return PermissionUtil.getPermissionsByFileType(folderType);
    }
}
