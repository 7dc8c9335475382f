package com.obrono.timeline;

/**
 * Posted by the scanner when it starts, when it has added items of one kind, and when it ends.
 */
public class ScannerEvent {

    public enum ScannerType {
        Start,
        FilesMediaAdded,
        ContactsAdded,
        MessageAdded,
        CallLogsAdded,
        CalendarsAdded,
        BookmarkAdded,
        SettingsAdded,
        AppsAdded,
        SmartAppsAdded,
        Finish
    }

    private final ScannerType mScannerType;

    public ScannerEvent(ScannerType scannerType) {
        this.mScannerType = scannerType;
    }

    public ScannerType getmScannerType() {
        return mScannerType;
    }
}
