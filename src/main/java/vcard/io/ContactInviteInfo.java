package vcard.io;

import java.io.Serializable;

/**
 * A contact with an e-mail address, as offered on the invite friends list: whether the user has
 * invited them and whether they have joined.
 */
public class ContactInviteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contactName = "";
    private String contactEmail = "";
    private boolean isInvited;
    private boolean isJoined;

    public String sGetContactName() {
        return contactName;
    }

    public void vSetContactName(String name) {
        contactName = name;
    }

    public String sGetContactEmail() {
        return contactEmail;
    }

    public void vSetContactEmail(String email) {
        contactEmail = email;
    }

    public boolean bGetIsInvited() {
        return isInvited;
    }

    public void vSetIsInvited(boolean invited) {
        isInvited = invited;
    }

    public boolean bGetIsJoined() {
        return isJoined;
    }

    public void vSetIsJoined(boolean joined) {
        isJoined = joined;
    }
}
