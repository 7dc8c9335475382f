package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

/**
 * Told about the progress of the uploads of a backup run.
 */
public interface UploadStatus {

    void onUploadStarted();

    void onUploadFinished();

    void onCategoryUploadStarted(Enumeration.FileType objectType);

    void onCategoryUploadFinished(Enumeration.FileType objectType);

    void onSingleFileUploadStarted(String fileName, Enumeration.FileType objectType, long fileSize);

    void onSingleFileUploadProgress(String fileName, Enumeration.FileType objectType, long bytesUploaded, long totalBytes);

    void onSingleFileUploadFinished(String fileName, Enumeration.FileType objectType, long fileSize);
}
