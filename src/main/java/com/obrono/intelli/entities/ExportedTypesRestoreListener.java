package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

/**
 * Told about the import of restored contacts, messages, call logs and calendars.
 */
public interface ExportedTypesRestoreListener {

    void onImportStarted(Enumeration.FileType fileType);

    void onImportProgress(Enumeration.FileType fileType, int progress, int total);

    void onImportFinished(Enumeration.FileType fileType);
}
