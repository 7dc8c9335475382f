package com.obrono.interfaces;

import com.obrono.Entity.BackupStatus;
import com.obrono.Utility.Enumeration;

/**
 * Told by the scanners, exporters and the upload manager how a backup run goes: the run's status,
 * each data type's status, and the counts and sizes scanned and uploaded so far.
 */
public interface UploadDataChangedListener {

    void OnStatusChanged(BackupStatus status);

    void OnScanningCountChanged(Enumeration.FolderType type, int scanCount);

    void OnTotalUploadSizeChanged(Enumeration.FolderType type, long totalUploadSize);

    void OnUploadingCountChanged(Enumeration.FolderType type, int uploadCount, long fileSize);

    void OnUploadingCurrentFileSizeChanged(Enumeration.FolderType type, long uploadedSize);

    void OnDataTypeStatusChanged(Enumeration.FolderType type, BackupStatus status);
}
