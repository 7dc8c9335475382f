package vcard.io;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The intelli backup of the phone's contacts: exported as one vCard file (through Contact),
 * changed when any contact's version changed, restored by adding the contacts the phone lacks.
 */
public class ContactsBackup extends ExportedDataBackup {

    public ContactsBackup(Context context) {
        super(context, Enumeration.FileType.Contacts);
    }

    /** "id:version;" for each contact in id order; any edit of a contact raises its version. */
    @Override
    protected String readVersion() {
        TreeMap<Long, Integer> versions = new TreeMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.VERSION},
                    ContactsContract.RawContacts.DELETED + "=0", null, null);
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Integer version = versions.get(id);
                versions.put(id, (version == null ? 0 : version) + cursor.getInt(1));
            }
        } catch (Exception e) {
            return "";
        } finally {
            AppUtil.closeRes(cursor);
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Long, Integer> entry : versions.entrySet()) {
            builder.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
        }
        return builder.toString();
    }

    @Override
    protected int writeRows(Writer out, ExportedTypesListener listener) throws IOException {
        Cursor cursor = resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{BaseColumns._ID}, null, null, BaseColumns._ID);
        if (cursor == null) {
            return 0;
        }
        try {
            int total = cursor.getCount();
            int index = 0;
            while (!isClosed && cursor.moveToNext()) {
                out.write(Contact.fromPhone(resolver(), cursor.getString(0)).toVCard());
                index++;
                if (listener != null) {
                    listener.onExportProgress(Enumeration.FileType.Contacts, index * 100 / total, total);
                }
            }
            return index;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected String readSavedVersion() {
        return new DataStorage(mContext).readLastUploadedContactsVersions();
    }

    @Override
    protected void writeSavedVersion(String version) {
        new DataStorage(mContext).writeLastUploadedContactsVersions(version);
    }

    @Override
    protected String exportFileName() {
        return "contacts.vcf";
    }

    public void saveContactsVersion() {
        saveVersion();
    }

    public void startImporting(RestoreService service, String path) {
        service.onImportStarted(Enumeration.FileType.Contacts);
        int total = 0;
        for (String line : readLines(path)) {
            if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) total++;
        }
        int index = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            Contact contact = new Contact();
            while (!isClosed && contact.parseVCard(reader) > 0) {
                try {
                    if (!contact.existsOnPhone(resolver())) {
                        ArrayList<ContentProviderOperation> operations = contact.toInsertOperations();
                        resolver().applyBatch(ContactsContract.AUTHORITY, operations);
                    }
                } catch (Exception ignored) {
                    // A contact the phone refuses is skipped.
                }
                index++;
                service.onImportProgress(Enumeration.FileType.Contacts, index, total);
                contact = new Contact();
            }
        } catch (IOException ignored) {
        } finally {
            AppUtil.closeRes(reader);
            service.onImportFinished(Enumeration.FileType.Contacts);
        }
    }

    private static ArrayList<String> readLines(String path) {
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) lines.add(line);
        } catch (IOException ignored) {
        } finally {
            AppUtil.closeRes(reader);
        }
        return lines;
    }
}
