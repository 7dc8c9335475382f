package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

/**
 * Told about the export of contacts, messages, call logs and calendars to files before their upload.
 */
public interface ExportedTypesListener {

    void onExportStarted(Enumeration.FileType objectType);

    void onExportProgress(Enumeration.FileType objectType, int exportProgressPercentage, int itemCount);

    void onExportFinished(Enumeration.FileType objectType, long objectSize);
}
