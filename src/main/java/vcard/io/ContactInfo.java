package vcard.io;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;

/**
 * What the timeline shows of a backed-up contact: its names, photo, first e-mail and a phone
 * number of each kind.
 */
public class ContactInfo {

    public String syncId;
    public String displayName;
    public String firstName;
    public String lastname;
    public byte[] photo;
    public String email;
    public String mobilePhone;
    public String homePhone;
    public String workPhone;
    public String faxNumberHome;
    public String faxNumberWork;

    public ContactInfo() {
    }

    public ContactInfo(String syncId, String displayName, String firstName, String lastName, byte[] photo,
                       List<Contact.RowData> phones) {
        this.syncId = syncId;
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastname = lastName;
        this.photo = photo;
        if (phones != null) {
            String otherPhone = null;
            for (Contact.RowData phone : phones) {
                switch (phone.getType()) {
                    case Phone.TYPE_MOBILE:
                        if (mobilePhone == null) mobilePhone = phone.getData();
                        break;
                    case Phone.TYPE_HOME:
                        if (homePhone == null) homePhone = phone.getData();
                        break;
                    case Phone.TYPE_WORK:
                        if (workPhone == null) workPhone = phone.getData();
                        break;
                    case Phone.TYPE_FAX_HOME:
                        if (faxNumberHome == null) faxNumberHome = phone.getData();
                        break;
                    case Phone.TYPE_FAX_WORK:
                        if (faxNumberWork == null) faxNumberWork = phone.getData();
                        break;
                    default:
                        if (otherPhone == null) otherPhone = phone.getData();
                        break;
                }
            }
            if (mobilePhone == null) mobilePhone = otherPhone;
        }
    }
}
