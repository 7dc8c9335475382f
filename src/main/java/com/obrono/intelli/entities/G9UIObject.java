/*
 * Mutable holder for one item's backup display state: file type, name, progress percentage, status
 * text, icon, sort order, upload status and a finished flag. Each setter returns this so calls can
 * be chained, e.g. new G9UIObject(type).setObjectName(n).setProgressPercentage(50f), while the
 * file type is fixed by the constructor and has no setter.
 */
package com.obrono.intelli.entities;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;

public class G9UIObject {
    /**
     * These defaults hold until a setter runs: no progress, empty status text, the photo
     * placeholder icon, order 0, PRE_SCAN status and not finished.
     */
    float progressPercentage = 0.0f;
    String statusStringText = "";
    String objectName;
    int imageResId = R.drawable.ic_photo_pl_24dp;
    int objectOrder = 0;
    Enumeration.UploadObjectStatus objectStatus = Enumeration.UploadObjectStatus.PRE_SCAN;
    Enumeration.FileType type = Enumeration.FileType.Photos;
    boolean objectBackupFinished = false;

    /**
     * The given type replaces the Photos default, and the name starts as an empty string rather
     * than null.
     */
    public G9UIObject(Enumeration.FileType fileType) {
        type = fileType;
        objectName = "";
    }

    public String getObjectName() {
        return objectName;
    }

    public G9UIObject setObjectName(String objectName) {
        this.objectName = objectName;
        return this;
    }

    public float getProgressPercentage() {
        return progressPercentage;

    }

    public G9UIObject setProgressPercentage(float progressPercentage) {
        this.progressPercentage = progressPercentage;
        return this;

    }

    public String getStatusStringText() {
        return statusStringText;

    }

    public G9UIObject setStatusStringText(String statusStringText) {
        this.statusStringText = statusStringText;
        return this;

    }

    public int getImageResId() {
        return imageResId;

    }

    public G9UIObject setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;

    }

    public int getObjectOrder() {
        return objectOrder;

    }

    public G9UIObject setObjectOrder(int objectOrder) {
        this.objectOrder = objectOrder;
        return this;

    }

    public Enumeration.UploadObjectStatus getObjectStatus() {
        return objectStatus;

    }

    public G9UIObject setObjectStatus(Enumeration.UploadObjectStatus objectStatus) {
        this.objectStatus = objectStatus;
        return this;

    }

    public Enumeration.FileType getType() {
        return type;

    }

    public boolean isObjectBackupFinished() {
        return objectBackupFinished;
    }

    public G9UIObject setObjectBackupFinished(boolean objectBackupFinished) {
        this.objectBackupFinished = objectBackupFinished;
        return this;
    }
}
