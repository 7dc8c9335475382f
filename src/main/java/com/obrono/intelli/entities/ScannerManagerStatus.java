package com.obrono.intelli.entities;

import java.util.LinkedHashMap;

/**
 * Told about the progress of the phone scan. The maps hold each data type's G9UploadObject (or,
 * for a data selection scan, its G9SelectionObject) keyed by type.
 */
public interface ScannerManagerStatus {

    void onScanStarted();

    void onScanUpdate(LinkedHashMap lhmPendingUploadFiles);

    void onScanFinished(LinkedHashMap lhmPendingUploadFiles);
}
