package vcard.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** Restore of contacts from a backed-up vCard file: each card read in turn and added as one raw contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void backedUpContactIsRestoredWithItsNameNumbersAndEmails() throws Exception {
        Contact saved = new Contact();
        saved.firstName = "Ana";
        saved.lastName = "Ruiz; Gil";
        saved.displayName = "Ana Ruiz; Gil";
        saved.phones.add(new Contact.RowData(Phone.TYPE_MOBILE, "+34 600 111 222", true));
        saved.phones.add(new Contact.RowData(Phone.TYPE_FAX_WORK, "915550000", false));
        saved.emails.add(new Contact.RowData(Email.TYPE_WORK, "ana@work.test", false));
        saved.note = "line one\nline two";
        String file = saved.toVCard()
                // a card written by another phone: folded line, TYPE= parameters, no FN
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John;;;\r\nTEL;TYPE=HOME,VOICE:555\r\n 0101\r\nEND:VCARD\r\n";
        BufferedReader reader = new BufferedReader(new StringReader(file));

        Contact restored = new Contact();
        assertEquals(1, restored.parseVCard(reader));
        List<ContentValues> rows = values(restored.toInsertOperations());
        assertEquals(6, rows.size()); // raw contact, name, two phones, one e-mail, note
        ContentValues name = rows.get(1);
        assertEquals(42L, (long) name.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        assertEquals(StructuredName.CONTENT_ITEM_TYPE, name.getAsString(ContactsContract.Data.MIMETYPE));
        assertEquals("Ana Ruiz; Gil", name.getAsString(StructuredName.DISPLAY_NAME));
        assertEquals("Ruiz; Gil", name.getAsString(StructuredName.FAMILY_NAME));
        assertEquals("+34 600 111 222", rows.get(2).getAsString(Phone.NUMBER));
        assertEquals(Phone.TYPE_MOBILE, (int) rows.get(2).getAsInteger(Phone.TYPE));
        assertEquals(1, (int) rows.get(2).getAsInteger(ContactsContract.Data.IS_PRIMARY));
        assertEquals(Phone.TYPE_FAX_WORK, (int) rows.get(3).getAsInteger(Phone.TYPE));
        assertEquals("ana@work.test", rows.get(4).getAsString(Email.ADDRESS));
        assertEquals(Email.TYPE_WORK, (int) rows.get(4).getAsInteger(Email.TYPE));
        assertEquals("line one\nline two", restored.note);

        assertEquals(1, restored.parseVCard(reader));
        assertEquals("John Doe", restored.displayName);
        assertEquals(1, restored.phones.size());
        assertEquals("5550101", restored.phones.get(0).getData());
        assertEquals(Phone.TYPE_HOME, restored.phones.get(0).getType());
        assertNull(restored.note);

        assertEquals(-1, restored.parseVCard(reader));
    }

    /** The values each operation writes, with the raw contact (the batch's first insert) given id 42. */
    private static List<ContentValues> values(ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] results = {
                new ContentProviderResult(Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, "42"))};
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < operations.size(); i++) {
            rows.add(operations.get(i).resolveValueBackReferences(results, i == 0 ? 0 : 1));
        }
        return rows;
    }
}
