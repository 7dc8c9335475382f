package vcard.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One contact as a vCard (version 2.1): read from the phone's contacts, written as vCard text,
 * parsed back from vCard text, and added to the phone's contacts.
 */
public class Contact {

    /**
     * One value of a contact (a phone number, an e-mail address, an address ...) with its kind
     * (the ContactsContract type constant).
     */
    public static class RowData {
        private final int type;
        private final String data;
        private final boolean preferred;

        public RowData(int type, String data, boolean preferred) {
            this.type = type;
            this.data = data;
            this.preferred = preferred;
        }

        public int getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        public boolean isPreferred() {
            return preferred;
        }
    }

    public String syncid;
    public String displayName;
    public String firstName;
    public String lastName;
    public String middleName;
    public String organization;
    public String jobTitle;
    public String note;
    public byte[] photo;
    public List<RowData> phones = new ArrayList<RowData>();
    public List<RowData> emails = new ArrayList<RowData>();
    public List<RowData> addresses = new ArrayList<RowData>();

    public List<RowData> getEmails() {
        return emails;
    }

    private void reset() {
        syncid = null;
        displayName = null;
        firstName = null;
        lastName = null;
        middleName = null;
        organization = null;
        jobTitle = null;
        note = null;
        photo = null;
        phones = new ArrayList<RowData>();
        emails = new ArrayList<RowData>();
        addresses = new ArrayList<RowData>();
    }

    // ---- reading from the phone ----

    /**
     * Reads the contact with the given id from the phone's contacts.
     */
    public static Contact fromPhone(ContentResolver resolver, String contactId) {
        Contact contact = new Contact();
        contact.syncid = contactId;
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                        ContactsContract.Data.DATA3, ContactsContract.Data.DATA5, ContactsContract.Data.DATA4,
                        ContactsContract.Data.IS_PRIMARY, ContactsContract.Data.DATA15, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Data.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (cursor == null) {
            return contact;
        }
        try {
            while (cursor.moveToNext()) {
                String mime = cursor.getString(0);
                if (contact.displayName == null) {
                    contact.displayName = cursor.getString(8);
                }
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.displayName = valueOr(cursor.getString(1), contact.displayName);
                    contact.firstName = cursor.getString(2);
                    contact.lastName = cursor.getString(3);
                    contact.middleName = cursor.getString(4);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.phones.add(new RowData(cursor.getInt(2), cursor.getString(1), cursor.getInt(6) != 0));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.emails.add(new RowData(cursor.getInt(2), cursor.getString(1), cursor.getInt(6) != 0));
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.addresses.add(new RowData(cursor.getInt(2), cursor.getString(1), cursor.getInt(6) != 0));
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.organization = cursor.getString(1);
                    contact.jobTitle = cursor.getString(5);
                } else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.note = cursor.getString(1);
                } else if (Photo.CONTENT_ITEM_TYPE.equals(mime)) {
                    contact.photo = cursor.getBlob(7);
                }
            }
        } finally {
            cursor.close();
        }
        return contact;
    }

    private static String valueOr(String value, String fallback) {
        return value == null || value.length() == 0 ? fallback : value;
    }

    // ---- vCard text ----

    public String toVCard() {
        StringBuilder card = new StringBuilder();
        card.append("BEGIN:VCARD\r\n").append("VERSION:2.1\r\n");
        if (syncid != null) {
            card.append("X-ANDROID-ID:").append(escape(syncid)).append("\r\n");
        }
        card.append("N:").append(escape(lastName)).append(';').append(escape(firstName)).append(';')
                .append(escape(middleName)).append(";;\r\n");
        if (displayName != null) {
            card.append("FN:").append(escape(displayName)).append("\r\n");
        }
        for (RowData phone : phones) {
            card.append("TEL").append(phoneType(phone.getType())).append(phone.isPreferred() ? ";PREF" : "")
                    .append(':').append(escape(phone.getData())).append("\r\n");
        }
        for (RowData email : emails) {
            card.append("EMAIL;INTERNET").append(emailType(email.getType())).append(email.isPreferred() ? ";PREF" : "")
                    .append(':').append(escape(email.getData())).append("\r\n");
        }
        for (RowData address : addresses) {
            card.append("LABEL").append(addressType(address.getType())).append(':').append(escape(address.getData())).append("\r\n");
        }
        if (organization != null) {
            card.append("ORG:").append(escape(organization)).append("\r\n");
        }
        if (jobTitle != null) {
            card.append("TITLE:").append(escape(jobTitle)).append("\r\n");
        }
        if (note != null) {
            card.append("NOTE:").append(escape(note)).append("\r\n");
        }
        if (photo != null && photo.length > 0) {
            card.append("PHOTO;ENCODING=BASE64;JPEG:");
            String encoded = Base64.encodeToString(photo, Base64.NO_WRAP);
            for (int i = 0; i < encoded.length(); i += 72) {
                if (i > 0) {
                    card.append("\r\n ");
                }
                card.append(encoded, i, Math.min(encoded.length(), i + 72));
            }
            card.append("\r\n\r\n");
        }
        card.append("END:VCARD\r\n");
        return card.toString();
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Splits at the separator, but not where it is escaped with a backslash.
     */
    private static List<String> split(String value, char separator) {
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                current.append(c).append(value.charAt(++i));
            } else if (c == separator) {
                parts.add(unescape(current.toString()));
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        parts.add(unescape(current.toString()));
        return parts;
    }

    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME: return ";HOME;VOICE";
            case Phone.TYPE_WORK: return ";WORK;VOICE";
            case Phone.TYPE_FAX_HOME: return ";HOME;FAX";
            case Phone.TYPE_FAX_WORK: return ";WORK;FAX";
            case Phone.TYPE_PAGER: return ";PAGER";
            case Phone.TYPE_MOBILE: return ";CELL";
            default: return ";VOICE";
        }
    }

    private static int phoneType(List<String> params) {
        boolean home = params.contains("HOME"), work = params.contains("WORK"), fax = params.contains("FAX");
        if (fax) return work ? Phone.TYPE_FAX_WORK : Phone.TYPE_FAX_HOME;
        if (params.contains("CELL")) return Phone.TYPE_MOBILE;
        if (params.contains("PAGER")) return Phone.TYPE_PAGER;
        if (home) return Phone.TYPE_HOME;
        if (work) return Phone.TYPE_WORK;
        return Phone.TYPE_OTHER;
    }

    private static String emailType(int type) {
        switch (type) {
            case Email.TYPE_HOME: return ";HOME";
            case Email.TYPE_WORK: return ";WORK";
            default: return "";
        }
    }

    private static int emailType(List<String> params) {
        if (params.contains("HOME")) return Email.TYPE_HOME;
        if (params.contains("WORK")) return Email.TYPE_WORK;
        return Email.TYPE_OTHER;
    }

    private static String addressType(int type) {
        return type == StructuredPostal.TYPE_WORK ? ";WORK" : type == StructuredPostal.TYPE_HOME ? ";HOME" : "";
    }

    private static int addressType(List<String> params) {
        if (params.contains("HOME")) return StructuredPostal.TYPE_HOME;
        if (params.contains("WORK")) return StructuredPostal.TYPE_WORK;
        return StructuredPostal.TYPE_OTHER;
    }

    /**
     * Reads the next vCard from the reader into this contact.
     *
     * @return 1 when a contact was read, -1 when the input held no further vCard
     */
    public long parseVCard(BufferedReader reader) throws IOException {
        reset();
        String line;
        boolean inCard = false;
        StringBuilder pending = null;
        while ((line = reader.readLine()) != null) {
            if (!inCard) {
                if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                    inCard = true;
                }
                continue;
            }
            if (pending != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                pending.append(line.trim());
                continue;
            }
            if (pending != null) {
                readProperty(pending.toString());
                pending = null;
            }
            if (line.trim().equalsIgnoreCase("END:VCARD")) {
                return 1;
            }
            if (line.trim().length() > 0) {
                pending = new StringBuilder(line);
            }
        }
        return -1;
    }

    private void readProperty(String line) {
        int colon = -1;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == ':') {
                colon = i;
                break;
            }
        }
        if (colon < 0) {
            return;
        }
        String[] head = line.substring(0, colon).split(";");
        String name = head[0].toUpperCase(Locale.US);
        int group = name.indexOf('.');
        if (group >= 0) {
            name = name.substring(group + 1);
        }
        List<String> params = new ArrayList<String>();
        for (int i = 1; i < head.length; i++) {
            String param = head[i].toUpperCase(Locale.US);
            if (param.startsWith("TYPE=")) {
                for (String t : param.substring(5).split(",")) {
                    params.add(t);
                }
            } else {
                params.add(param);
            }
        }
        String value = line.substring(colon + 1);
        if ("N".equals(name)) {
            List<String> parts = split(value, ';');
            lastName = emptyToNull(parts.get(0));
            firstName = parts.size() > 1 ? emptyToNull(parts.get(1)) : null;
            middleName = parts.size() > 2 ? emptyToNull(parts.get(2)) : null;
        } else if ("FN".equals(name)) {
            displayName = emptyToNull(unescape(value));
        } else if ("TEL".equals(name)) {
            phones.add(new RowData(phoneType(params), unescape(value), params.contains("PREF")));
        } else if ("EMAIL".equals(name)) {
            emails.add(new RowData(emailType(params), unescape(value), params.contains("PREF")));
        } else if ("LABEL".equals(name) || "ADR".equals(name)) {
            String address = "ADR".equals(name) ? join(split(value, ';')) : unescape(value);
            addresses.add(new RowData(addressType(params), address, params.contains("PREF")));
        } else if ("ORG".equals(name)) {
            organization = emptyToNull(join(split(value, ';')));
        } else if ("TITLE".equals(name)) {
            jobTitle = emptyToNull(unescape(value));
        } else if ("NOTE".equals(name)) {
            note = emptyToNull(unescape(value));
        } else if ("PHOTO".equals(name) && (params.contains("ENCODING=BASE64") || params.contains("ENCODING=B"))) {
            try {
                photo = Base64.decode(value, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                photo = null;
            }
        } else if ("X-ANDROID-ID".equals(name) || "UID".equals(name)) {
            syncid = unescape(value);
        }
        if (displayName == null && (firstName != null || lastName != null)) {
            displayName = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }
    }

    private static String emptyToNull(String value) {
        return value == null || value.length() == 0 ? null : value;
    }

    private static String join(List<String> parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.length() > 0) {
                if (out.length() > 0) {
                    out.append(' ');
                }
                out.append(part);
            }
        }
        return out.toString();
    }

    // ---- adding to the phone ----

    /**
     * The operations that add this contact to the phone's contacts as a new raw contact.
     */
    public ArrayList<ContentProviderOperation> toInsertOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, displayName)
                .withValue(StructuredName.GIVEN_NAME, firstName)
                .withValue(StructuredName.FAMILY_NAME, lastName)
                .withValue(StructuredName.MIDDLE_NAME, middleName)
                .build());
        for (RowData phone : phones) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, phone.getData())
                    .withValue(Phone.TYPE, phone.getType())
                    .withValue(ContactsContract.Data.IS_PRIMARY, phone.isPreferred() ? 1 : 0)
                    .build());
        }
        for (RowData email : emails) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email.getData())
                    .withValue(Email.TYPE, email.getType())
                    .withValue(ContactsContract.Data.IS_PRIMARY, email.isPreferred() ? 1 : 0)
                    .build());
        }
        for (RowData address : addresses) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, address.getData())
                    .withValue(StructuredPostal.TYPE, address.getType())
                    .build());
        }
        if (organization != null || jobTitle != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, organization)
                    .withValue(Organization.TITLE, jobTitle)
                    .build());
        }
        if (note != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                    .withValue(Note.NOTE, note)
                    .build());
        }
        if (photo != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, photo)
                    .build());
        }
        return operations;
    }

    /**
     * Whether the phone already holds a contact of this name with the same first phone number (or,
     * without numbers, of this name), so that a restore does not add it twice.
     */
    public boolean existsOnPhone(ContentResolver resolver) {
        String name = displayName;
        if (name == null) {
            return false;
        }
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID},
                ContactsContract.Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, name}, null);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                if (phones.isEmpty()) {
                    return true;
                }
                Contact stored = fromPhone(resolver, cursor.getString(0));
                for (RowData phone : stored.phones) {
                    if (phone.getData() != null && phone.getData().equals(phones.get(0).getData())) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
