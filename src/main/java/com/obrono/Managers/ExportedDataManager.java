/*
 * Turns each selected data type (contacts, SMS, call log, calendars, settings, bookmarks) into an
 * export file at the path of a given G9File, using ContactBackUp or SettingsBackup and passing on
 * the optional listener. Each export method runs only when BackUpManager reports the type as
 * selected and BackupService is running, and it checks the service again after the export. On
 * success it rebuilds the G9File from the same path and attaches whatever count or MD5 the
 * exporter gives. For three types it also stores a version, date or last-ID value in DataStorage.
 * It deletes the file when it came out empty. When either check fails, the argument is returned as
 * given.
 */
package com.obrono.Managers;

import SystemBackup.SettingsBackup;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.interfaces.UploadDataChangedListener;

import org.apache.commons.io.FileUtils;

import vcard.io.ContactBackUp;

public class ExportedDataManager {
    private DataStorage mDataStorage;
    private Context mContext;
    private UploadDataChangedListener mListener;
    private G9Log oG9Log;

    /**
     * Delegates with a null listener, so exports made through this instance report no progress.
     */
    public ExportedDataManager(Context mContext) {
        this(mContext, null);
    }

    public ExportedDataManager(Context mContext, @Nullable UploadDataChangedListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
        mDataStorage = new DataStorage(this.mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
    }

    /**
     * Exports contacts to g9File's path. Besides the empty case, the file is also deleted when the
     * exporter reports an unchanged MD5, so an unchanged address book leaves no file behind; the
     * contacts versions are written to DataStorage before that decision either way.
     */
    public G9File exportContacts(G9File g9File) {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Contacts)
                && BackupService.isServiceRunning()) {
            ContactBackUp oContactBackUp = new ContactBackUp(mContext,
                    g9File.getPath())
                    .vExportContact(false, mListener);
            // The export can take long, so the service is checked again; if it stopped meanwhile,
            // the passed G9File comes back untouched and nothing is written to DataStorage.
            if (BackupService.isServiceRunning()) {
                g9File = G9File.getExportedG9File(mContext, g9File.getPath());
                g9File.setFileCount(oContactBackUp.nContactsCount);
                g9File.setFileMD5(oContactBackUp.sCurrentMD5);
                mDataStorage.vWriteTempContatcsVersions(oContactBackUp.sCurrentVersion);
                if (g9File.isEmpty() || !oContactBackUp.IsMD5Different) {
                    FileUtils.deleteQuietly(g9File);
                    // Rebuilt from the same path after deletion, with count and MD5 set again, so
                    // the returned object describes the removed file but still carries the
                    // exporter's count and MD5.
                    g9File = G9File.getExportedG9File(mContext, g9File.getPath());
                    g9File.setFileCount(oContactBackUp.nContactsCount);
                    g9File.setFileMD5(oContactBackUp.sCurrentMD5);
                }
            }
        }
        return g9File;
    }

    public G9File exportSms(G9File g9File) {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.SMS)
                && BackupService.isServiceRunning()) {
            ContactBackUp oContactBackUp = new ContactBackUp(mContext,
                    g9File.getPath())
                    .vExportSMS(false, mListener);
            if (BackupService.isServiceRunning()) {
                g9File = G9File.getExportedG9File(mContext, g9File.getPath());
                g9File.setFileCount(oContactBackUp.nCountSMS);
                // Written before the empty check, so the message dates are stored even when the
                // file is deleted right after.
                mDataStorage.vWriteTempMessagesDates(oContactBackUp.sCurrentMessagesDates);
                if (g9File.isEmpty()) {
                    FileUtils.deleteQuietly(g9File);
                }
            }
        }
        return g9File;
    }

    /**
     * Same flow as exportSms, with the call-log count and the last call-log ID in place of the SMS
     * values.
     */
    public G9File exportCalls(G9File g9File) {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.CallLog)
                && BackupService.isServiceRunning()) {
            ContactBackUp oContactBackUp = new ContactBackUp(mContext,
                    g9File.getPath())
                    .exportCallLog(false, mListener);
            if (BackupService.isServiceRunning()) {
                g9File = G9File.getExportedG9File(mContext, g9File.getPath());
                g9File.setFileCount(oContactBackUp.nCountLog);
                mDataStorage.vWriteTempCallLogLastID(oContactBackUp.sCurrentCallLogId);
                if (g9File.isEmpty()) {
                    FileUtils.deleteQuietly(g9File);
                }
            }
        }
        return g9File;
    }

    /**
     * The exporter's return value is not kept, so a calendar G9File gets neither a count nor an
     * MD5.
     */
    public G9File exportCalendars(G9File g9File) {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Calendars)
                && BackupService.isServiceRunning()) {
            new ContactBackUp(mContext, g9File.getPath())
                    .exportCalender(false, mListener);
            if (BackupService.isServiceRunning()) {
                g9File = G9File.getExportedG9File(mContext, g9File.getPath());
                if (g9File.isEmpty()) {
                    FileUtils.deleteQuietly(g9File);
                }
            }
        }
        return g9File;
    }

    public G9File exportSetting(G9File g9File) {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Settings)
                && BackupService.isServiceRunning()) {
            SettingsBackup oSetting = new SettingsBackup(mContext, g9File.getPath())
                    .exportSettings(false, mListener);
            if (BackupService.isServiceRunning()) {
                g9File = G9File.getExportedG9File(mContext, g9File.getPath());
                // The count is fixed at 0 for settings; only the MD5 comes from the exporter.
                g9File.setFileCount(0);
                g9File.setFileMD5(oSetting.sCurrentMD5);
                if (g9File.isEmpty()) {
                    FileUtils.deleteQuietly(g9File);
                }
            }
        }
        return g9File;
    }

    public G9File exportBookmarks(G9File g9File) {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.BookMark)
                && BackupService.isServiceRunning()) {
            SettingsBackup oSetting = new SettingsBackup(mContext, g9File.getPath())
                    .vExportBrowser(false, mListener);
            if (BackupService.isServiceRunning()) {
                g9File = G9File.getExportedG9File(mContext, g9File.getPath());
                // The count comes from the browser export; no MD5 is set and nothing is written to
                // DataStorage.
                g9File.setFileCount(oSetting.nBrowserCount);
                if (g9File.isEmpty()) {
                    FileUtils.deleteQuietly(g9File);
                }
            }
        }
        return g9File;
    }
}
