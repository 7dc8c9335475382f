package vcard.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.Telephony;

import com.obrono.Entity.RestoreFileInfo;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ObjectSerializer;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.timeline.ContactsGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backs up and restores the phone's contacts (as a vCard file), messages and call logs (as JSON,
 * through CursorToMessage and ObjectSerializer) and calendars (as JSON rows of the calendar
 * tables), in the file given to the constructor. After an export it holds what was found: the
 * counts, the contacts' versions and the file's MD5, the messages' dates and the last call's id,
 * which tell the next run what changed.
 */
public class ContactBackUp {

    private static final String CALENDARS_CHANGED = "CalendarsChanged";
    private static final String CALENDAR_TABLE = "Calender_Table";

    private final Context mContext;
    private final String mFilePath;
    private final DataStorage mDataStorage;
    private final G9Log mLog;

    public int nContactsCount;
    public int nCountSMS;
    public int nCountLog;
    public int nCalendarsCount;
    public int calendarsCount;
    public String sCurrentMD5 = "";
    public String sCurrentVersion = "";
    public String sCurrentMessagesDates = "";
    public String sCurrentCallLogId = "";
    public boolean IsMD5Different;

    public ContactBackUp(Context context, String filePath) {
        mContext = context;
        mFilePath = filePath;
        mDataStorage = new DataStorage(context);
        mLog = new G9Log().prepareLogSession(ContactBackUp.class);
    }

    private ContentResolver resolver() {
        return mContext.getContentResolver();
    }

    // ---- contacts ----

    /**
     * The contacts' ids with their versions, "id:version;" for each contact in id order. Any edit
     * of a contact raises its version, so a different string means the contacts changed.
     */
    private String readContactsVersions() {
        TreeMap<Long, Integer> versions = new TreeMap<Long, Integer>();
        Cursor cursor = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.VERSION},
                ContactsContract.RawContacts.DELETED + "=0", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    Integer version = versions.get(id);
                    versions.put(id, (version == null ? 0 : version) + cursor.getInt(1));
                }
            } finally {
                cursor.close();
            }
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Long, Integer> entry : versions.entrySet()) {
            builder.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
        }
        return builder.toString();
    }

    public boolean contactsChanged() {
        return !readContactsVersions().equals(mDataStorage.sReadContatcsVersions());
    }

    public ContactBackUp vExportContact(boolean countOnly, UploadDataChangedListener listener) {
        return vExportContact(countOnly, false, listener);
    }

    public ContactBackUp vExportContact(boolean countOnly, boolean isMigration) {
        return vExportContact(countOnly, isMigration, null);
    }

    /**
     * Counts the contacts; unless countOnly, writes them all as one vCard file (not during a
     * migration, which only builds the timeline) and hands the new and changed ones to the
     * timeline.
     */
    public ContactBackUp vExportContact(boolean countOnly, boolean isMigration, UploadDataChangedListener listener) {
        Cursor cursor = resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{BaseColumns._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER},
                null, null, BaseColumns._ID);
        if (cursor == null) {
            return this;
        }
        OutputStream out = null;
        boolean failed = false;
        try {
            nContactsCount = cursor.getCount();
            if (countOnly) {
                return this;
            }
            String currentVersions = readContactsVersions();
            Map<String, String> versions = parseVersions(currentVersions);
            ContactsGenerator timeline = new ContactsGenerator(mContext);
            timeline.initializeComponents();
            if (!isMigration) {
                out = new FileOutputStream(mFilePath, false);
            }
            int index = 0;
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                Contact contact = Contact.fromPhone(resolver(), id);
                String vCard = contact.toVCard();
                if (out != null) {
                    out.write(vCard.getBytes("UTF-8"));
                }
                String version = versions.containsKey(id) ? versions.get(id) : "0";
                timeline.compare(id, version, cursor.getInt(2) > 0);
                timeline.saveVCard(id, new StringBuilder(vCard), cursor.getString(1));
                if (listener != null) {
                    listener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.Contacts, ++index);
                }
            }
            timeline.exportFile();
            timeline.saveVCards();
            sCurrentVersion = currentVersions;
        } catch (IOException e) {
            mLog.Log("vExportContact :: " + G9Log.getErrorMessage(e));
            failed = true;
            IsMD5Different = false;
        } finally {
            GSUtilities.closeRes(out);
            cursor.close();
        }
        if (!isMigration && !failed) {
            sCurrentMD5 = GSUtilities.sFileToMD5(new File(mFilePath));
            IsMD5Different = !sCurrentMD5.equals(mDataStorage.sReadMD5FileChecksum());
        }
        return this;
    }

    private static Map<String, String> parseVersions(String versions) {
        Map<String, String> map = new TreeMap<String, String>();
        for (String entry : versions.split(";")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                map.put(entry.substring(0, colon), entry.substring(colon + 1));
            }
        }
        return map;
    }

    /**
     * Adds the contacts of the vCard file to the phone, except those it already holds, reporting
     * the progress to the restore service.
     */
    public void vImportContact(RestoreFilesService service, RestoreFileInfo restoreFileInfo, Bundle bundle) {
        int total = countVCards();
        int restored = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mFilePath));
            Contact contact = new Contact();
            while (!RestoreFilesService.forceStop && contact.parseVCard(reader) > 0) {
                try {
                    if (!contact.existsOnPhone(resolver())) {
                        ArrayList<ContentProviderOperation> operations = contact.toInsertOperations();
                        resolver().applyBatch(ContactsContract.AUTHORITY, operations);
                    }
                } catch (Exception e) {
                    mLog.Log("vImportContact :: contact " + contact.displayName + " :: " + e);
                }
                restored++;
                if (service != null) {
                    service.UpdateProgress(restoreFileInfo, bundle, restored, total,
                            Enumeration.ServiceHandlerMessage.RestoreContactsProgress);
                }
            }
        } catch (IOException e) {
            mLog.Log("vImportContact :: " + G9Log.getErrorMessage(e));
        } finally {
            GSUtilities.closeRes(reader);
        }
    }

    private int countVCards() {
        int count = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mFilePath));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                    count++;
                }
            }
        } catch (IOException e) {
            mLog.Log("countVCards :: " + e);
        } finally {
            GSUtilities.closeRes(reader);
        }
        return count;
    }

    /**
     * The contacts that have an e-mail address, one entry per address.
     */
    public ArrayList<ContactInviteInfo> getEmails() {
        ArrayList<ContactInviteInfo> list = new ArrayList<ContactInviteInfo>();
        Cursor cursor = resolver().query(Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, Email.ADDRESS}, null, null,
                ContactsContract.Contacts.DISPLAY_NAME);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getString(1);
                if (GSUtilities.isNullOrEmpty(address)) {
                    continue;
                }
                ContactInviteInfo info = new ContactInviteInfo();
                String name = cursor.getString(0);
                info.vSetContactName(name == null ? address : name);
                info.vSetContactEmail(address);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public int GetEmailsCount(Context context) {
        Cursor cursor = context.getContentResolver().query(Email.CONTENT_URI, new String[]{BaseColumns._ID}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    // ---- messages ----

    /**
     * "count;newest date" of the messages in the cursor; the cursor is read oldest first.
     */
    private static String messagesDates(Cursor cursor) {
        long newest = 0;
        int dateColumn = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE);
        if (dateColumn >= 0 && cursor.moveToLast()) {
            newest = cursor.getLong(dateColumn);
        }
        cursor.moveToPosition(-1);
        return cursor.getCount() + ";" + newest;
    }

    public boolean smsChanged() {
        Cursor cursor = new CursorToMessage(mContext).getSmsItemsToSync(-1);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0 && !messagesDates(cursor).equals(mDataStorage.sReadMessagesDates());
        } finally {
            cursor.close();
        }
    }

    public ContactBackUp vExportSMS(boolean countOnly) {
        return vExportSMS(countOnly, null);
    }

    public ContactBackUp vExportSMS(boolean countOnly, UploadDataChangedListener listener) {
        CursorToMessage converter = new CursorToMessage(mContext);
        Cursor cursor = converter.getSmsItemsToSync(-1);
        if (cursor == null) {
            return this;
        }
        try {
            nCountSMS = cursor.getCount();
            if (countOnly || nCountSMS == 0) {
                return this;
            }
            sCurrentMessagesDates = messagesDates(cursor);
            ObjectSerializer serializer = new ObjectSerializer(mContext, mFilePath);
            serializer.serialize("Count:" + nCountSMS + "\n\r", CursorToMessage.DataType.SMS, false);
            converter.cursorToMessages(cursor, nCountSMS, CursorToMessage.DataType.SMS, serializer, false, listener);
        } finally {
            cursor.close();
        }
        return this;
    }

    public void vImportSMS(RestoreFilesService service, RestoreFileInfo restoreFileInfo, Bundle bundle) {
        importJson(service, restoreFileInfo, bundle, CursorToMessage.DataType.SMS, new CursorToMessage(mContext));
    }

    // ---- call logs ----

    private static String lastCallId(Cursor cursor) {
        String last = "";
        int idColumn = cursor.getColumnIndex(BaseColumns._ID);
        if (idColumn >= 0) {
            long max = -1;
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                max = Math.max(max, cursor.getLong(idColumn));
            }
            if (max >= 0) {
                last = String.valueOf(max);
            }
        }
        cursor.moveToPosition(-1);
        return last;
    }

    public boolean callLogsChanged(Cursor cursor) {
        return !lastCallId(cursor).equals(mDataStorage.sReadCallLogLastID());
    }

    public ContactBackUp vExportCallLog(boolean countOnly) {
        return exportCallLog(countOnly, null);
    }

    public ContactBackUp exportCallLog(boolean countOnly, UploadDataChangedListener listener) {
        CursorToMessage converter = new CursorToMessage(mContext);
        Cursor cursor = converter.getCallLogItemsToSync(-1);
        if (cursor == null) {
            return this;
        }
        try {
            nCountLog = cursor.getCount();
            if (countOnly || nCountLog == 0) {
                return this;
            }
            sCurrentCallLogId = lastCallId(cursor);
            ObjectSerializer serializer = new ObjectSerializer(mContext, mFilePath);
            serializer.serialize("Count:" + nCountLog + "\n\r", CursorToMessage.DataType.CALLLOG, false);
            converter.cursorToMessages(cursor, nCountLog, CursorToMessage.DataType.CALLLOG, serializer, false, listener);
        } finally {
            cursor.close();
        }
        return this;
    }

    public void vImportCallLog(RestoreFilesService service, Bundle bundle, RestoreFileInfo restoreFileInfo) {
        importJson(service, restoreFileInfo, bundle, CursorToMessage.DataType.CALLLOG, new CursorToMessage(mContext));
    }

    // ---- calendars ----

    public boolean calendarChanged() {
        return G9SharedPreferences.getInstance(mContext).getPreferences(CALENDARS_CHANGED, true);
    }

    public ContactBackUp vExportCalender(boolean countOnly) {
        return exportCalender(countOnly, null);
    }

    /**
     * Writes the rows of the calendar tables (calendars, their events, reminders and attendees)
     * as one JSON array, each row with its table's name.
     */
    public ContactBackUp exportCalender(boolean countOnly, UploadDataChangedListener listener) {
        JSONArray rows = new JSONArray();
        try {
            int calendars = addRows(rows, CalendarContract.Calendars.CONTENT_URI, "calendars", countOnly);
            nCalendarsCount = addRows(rows, CalendarContract.Events.CONTENT_URI, "events", countOnly);
            calendarsCount = nCalendarsCount;
            if (countOnly || calendars == 0) {
                return this;
            }
            addRows(rows, CalendarContract.Reminders.CONTENT_URI, "reminders", false);
            addRows(rows, CalendarContract.Attendees.CONTENT_URI, "attendees", false);
            if (listener != null) {
                listener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.Calendars, nCalendarsCount);
            }
            ObjectSerializer serializer = new ObjectSerializer(mContext, mFilePath);
            serializer.serialize("Count:" + rows.length() + "\n\r", CursorToMessage.DataType.CALENDARS, false);
            serializer.serialize(rows.toString(), CursorToMessage.DataType.CALENDARS, true);
        } catch (RuntimeException e) {
            mLog.Log("exportCalender :: " + G9Log.getErrorMessage(e));
        }
        return this;
    }

    private int addRows(JSONArray rows, android.net.Uri uri, String table, boolean countOnly) {
        Cursor cursor = resolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            if (countOnly) {
                return cursor.getCount();
            }
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                try {
                    row.put(CALENDAR_TABLE, table);
                    for (int i = 0; i < columns.length; i++) {
                        if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB && !cursor.isNull(i)) {
                            row.put(columns[i], cursor.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    continue;
                }
                rows.put(row);
            }
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public void vImportCalendars(RestoreFilesService service, RestoreFileInfo restoreFileInfo, Bundle bundle) {
        importJson(service, restoreFileInfo, bundle, CursorToMessage.DataType.CALENDARS, null);
    }

    private void importJson(RestoreFilesService service, RestoreFileInfo restoreFileInfo, Bundle bundle,
                            CursorToMessage.DataType type, CursorToMessage converter) {
        try {
            new ObjectSerializer(mContext, mFilePath).deserializeAndImport(service, restoreFileInfo, bundle, converter, mLog, type);
        } catch (Exception e) {
            mLog.Log("import " + type + " :: " + G9Log.getErrorMessage(e));
        }
    }
}
