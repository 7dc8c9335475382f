package com.obrono.Managers;

import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the add-user XML response and stores the results in preferences and storage.
 */
public class ParserManager {
    /**
     * Bonus item flags keyed by item number, each value 1 when the response marks the item true
     * and 0 otherwise. Loaded at the TotalBonusSpace start tag and written back at its end tag.
     */
    private HashMap<Integer, Integer> MoreSpaceItems;
    /**
     * Replaced by a new list at every Devices start tag, so only the last Devices block is kept
     * here.
     */
    public ArrayList<DeviceInfo> arDeviceInfo;

    // Flags
    private boolean bStoringCharacters;
    private BonusGiftInfo oBonusGiftInfo;

    // Current Strings
    private StringBuffer sbCurrentString;
    /**
     * Boxed sum of the bonus amounts for the true items inside TotalBonusSpace. It stays null
     * until a TotalBonusSpace start tag sets it to 0, so the += below unboxes null and throws if a
     * bonus tag comes first.
     */
    private Long FlagsCapacity;
    private G9SharedPreferences oSharedPreferences;
    private DataStorage oDataStorage;
    private G9Utility oUtility;


    /**
     * Parses sXMLResult and writes each recognised element to preferences or storage as its tag
     * closes. All state lives in the outer fields, so two parses on one instance at the same time
     * would overwrite each other's buffer and flags.
     */
    public void vParseAddUser(String sXMLResult) {
        DefaultHandler handler = new DefaultHandler() {
            DeviceInfo oDeviceInfo;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
                // Cleared on every start tag so text inside unlisted or container elements is
                // never appended to the buffer. Each capturing element turns it back on and starts
                // a fresh buffer.
                bStoringCharacters = false;

                if (localName.equals("UserID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Guid")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Country")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalCapacity")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SocialId")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SocialMethod")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalBonusSpace")) {
                    // Starts from the stored map and a zero total. Items missing from this
                    // response keep their stored 0/1 value, while the total counts only items
                    // listed here.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                    FlagsCapacity = 0L;
                } else if (localName.equals("ClickMe")) {
                    // Reads the first attribute by position, whatever its name. Boolean.valueOf
                    // gives true only for "true" in any case, so a missing value or any other text
                    // stores 0 and adds nothing.
                    MoreSpaceItems.put(1, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        // Example: ClickMe and RateUs both true give 107374182 + 322122547 =
                        // 429496729.
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("RateUs")) {
                    MoreSpaceItems.put(2, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 322122547;
                    }
                } else if (localName.equals("FacebookLike")) {
                    MoreSpaceItems.put(16, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("FacebookShare")) {
                    MoreSpaceItems.put(4, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("TwitterFollow")) {
                    MoreSpaceItems.put(32, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("TwitterTweet")) {
                    MoreSpaceItems.put(8, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("InstagramTweet")) {
                    MoreSpaceItems.put(2097152, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("ZoolzLike")) {
                    MoreSpaceItems.put(4194304, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("CloudGalleryInstall")) {
                    MoreSpaceItems.put(16777216, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("CloudGalleryRate")) {
                    MoreSpaceItems.put(33554432, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("GLockInstall")) {
                    MoreSpaceItems.put(134217728, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("GLockRate")) {
                    MoreSpaceItems.put(268435456, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("ZoolzIntelligentReview")) {
                    MoreSpaceItems.put(536870912, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 322122547;
                    }
                } else if (localName.equals(1073741824)) {
                    MoreSpaceItems.put(1073741824, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 1073741824;
                    }
                } else if (localName.equals("GooglePlusFollow")) {
                    MoreSpaceItems.put(4096, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("GooglePlus1")) {
                    MoreSpaceItems.put(512, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("Extra4GB")) {
                    // Only records the flag and adds nothing to FlagsCapacity.
                    MoreSpaceItems.put(256, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                } else if (localName.equals("Extra1GB")) {
                    //Count
                    int Count = Integer.valueOf(attributes.getValue(0));
                    oSharedPreferences.setPreferences("ExtraCount", Count);
                    // Key 128 is set only when the count is exactly 3. This reads and writes
                    // storage directly through a local map that hides the field of the same name.
                    if (Count == 3) {
                        HashMap<Integer, Integer> MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                        MoreSpaceItems.put(128, 1);
                        oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    }
                } else if (localName.equals("InviteFriends")) {
                    //MaxInviteCapacity
                    oSharedPreferences.setPreferences("MaxInviteCapacity", Long.valueOf(attributes.getValue(0)));
                    //InvitationCapacity
                    oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.valueOf(attributes.getValue(3)));
                    // Reads attributes by position 0 and 3 and skips the others. The element's
                    // text is saved separately, as a string, at its end tag.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("WatchedVideos")) {
                    //MaxWatchedVedioCapacity
                    oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.valueOf(attributes.getValue(0)));
                    //AdVedioCapacity
                    oSharedPreferences.setPreferences("AdVedioCapacity", Long.valueOf(attributes.getValue(2)));
                    // Reads attributes by position 0 and 2. The text is parsed as a Long at the
                    // end tag, so empty text throws.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AdsBonusSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("BonusGBGift")) {
                    // Attribute 4 is the claimed flag. A new gift object is built only when it is
                    // true, and the end tag writes the gift only when the field holds an object.
                    Boolean BonusClaimed = Boolean.valueOf(attributes.getValue(4));
                    if (BonusClaimed) {
                        oBonusGiftInfo = new BonusGiftInfo();
                        oBonusGiftInfo.SetCanInvite(Boolean.valueOf(attributes.getValue(2)));
                        oBonusGiftInfo.SetClaimed(BonusClaimed);
                        oBonusGiftInfo.SetCode(String.valueOf(attributes.getValue(3)));
                        oBonusGiftInfo.SetInvitations(Integer.valueOf(attributes.getValue(1)));
                        oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf(attributes.getValue(0)));
                    }
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Capacity")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SubFreq")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsTrial")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsAccountExpired")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ProductID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PurchaseToken")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("LicenceKey")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Devices")) {
                    // Device tags must sit inside Devices. Otherwise the list is null when a
                    // Device closes and the add throws.
                    arDeviceInfo = new ArrayList<DeviceInfo>();
                } else if (localName.equals("Device")) {
                    // Status, DeviceID, Flags and the other device tags set fields on this object,
                    // so they must appear inside a Device. Before the first Device, oDeviceInfo is
                    // null.
                    oDeviceInfo = new DeviceInfo();
                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Flags")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AndroidVersion")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IMEI")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SN")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ModelNo")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Manufacturer")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CreateDate")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("LastActionDT")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DisplayName")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("OldDeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {

                if (localName.equals("UserID")) {
                    // UserID
                    oSharedPreferences.setPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("Guid")) {
                    // Guid
                    oSharedPreferences.setPreferences("guid", sbCurrentString.toString());
                } else if (localName.equals("Country")) {
                    // Country
                    oSharedPreferences.setPreferences("Country", sbCurrentString.toString());
                } else if (localName.equals("TotalCapacity")) {
                    // TotalCapacity
                    oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());
                } else if (localName.equals("SocialId")) {
                    // SocialId
                    oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());
                } else if (localName.equals("SocialMethod")) {
                    // SocialMethod
                    oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());

                } else if (localName.equals("Capacity")) {
                    // Capacity
                    oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());
                } else if (localName.equals("SubFreq")) {
                    // SubFreq
                    int SubFreq = Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setPreferences("Subfreq", SubFreq);
                } else if (localName.equals("IsTrial")) {
                    // IsTrial
                    oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("IsAccountExpired")) {
                    // IsAccountExpired
                    if (Boolean.valueOf(sbCurrentString.toString())) {
                        // The status code is stored only on the expired branch. The other branch
                        // leaves any earlier code in place.
                        oSharedPreferences.setPreferences("isExpired", true);
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
                    } else {
                        // Writes false only when the stored value is true, so an unexpired
                        // response never adds the key.
                        if (oSharedPreferences.getPreferences("isExpired", false)) {
                            oSharedPreferences.setPreferences("isExpired", false);
                        }
                    }
                } else if (localName.equals("ProductID")) {
                    // ProductID
                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
                } else if (localName.equals("PurchaseToken")) {
                    // PurchaseToken
                    oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
                } else if (localName.equals("InviteFriends")) {
                    //InviteCapacity
                    oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());
                } else if (localName.equals("WatchedVideos")) {
                    //WatchedVedioCapacity
                    oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("AdsBonusSpace")) {
                    //TapjoyBonusCapacity
                    oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("BonusGBGift")) {
                    // Both writes parse the same text with Long.valueOf, so empty or non-numeric
                    // text throws before the preference flags are set.
                    if (oBonusGiftInfo != null) {
                        oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                        oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);

                        oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()));
                        oSharedPreferences.setPreferences("BonusGiftFromSignUp", true);
                    }
                } else if (localName.equals("TotalBonusSpace")) {
                    // FlagsCapacity
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity);
                } else if (localName.equals("Devices")) {
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals("Device")) {
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals("Status")) {
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals("DeviceID")) {
                    // DeviceID
                    oSharedPreferences.setPreferences("deviceID", sbCurrentString.toString());
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                } else if (localName.equals("Flags")) {
                    // Flags; bit 4 marks a tablet
                    int device_flags = Integer.parseInt(sbCurrentString.toString());
                    oDeviceInfo.setFlags(device_flags);
                    // Example: flags 6 gives 6 & 4 = 4, a tablet. Flags 3 gives 0, not a tablet.
                    if ((device_flags & 4) == 4) {
                        oDeviceInfo.setIsTablet(true);
                    } else {
                        oDeviceInfo.setIsTablet(false);
                    }
                } else if (localName.equals("AndroidVersion")) {
                    // AndroidVersion
                    oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                } else if (localName.equals("IMEI")) {
                    // IMEI
                    oDeviceInfo.setIMEI(sbCurrentString.toString());
                } else if (localName.equals("SN")) {
                    // SerialNumber and this device
                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());
                    // Uses the IMEI already set on this object, so IMEI must come before SN inside
                    // a Device. Otherwise the comparison runs with whatever IMEI the object held
                    // before.
                    oDeviceInfo.setThisDevice(oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber()));

                } else if (localName.equals("ModelNo")) {
                    // Model Number
                    oDeviceInfo.setModelNumber(sbCurrentString.toString());

                } else if (localName.equals("Manufacturer")) {
                    // Manufacturer
                    oDeviceInfo.setManufacturer(sbCurrentString.toString());
                } else if (localName.equals("CreateDate")) {
                    // CreatedDate
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("LastActionDT")) {
                    // LastActionDT
                    if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString())) {
                        // Empty text is skipped here. CreateDate has no such check, so an empty
                        // CreateDate throws from Long.parseLong.
                        oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                    }
                } else if (localName.equals("DisplayName")) {
                    // DisplayName
                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals("OldDeviceID")) {
                    // OldDeviceID
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                } else if (localName.equals("LicenceKey")) {
                    // LicenseKey
                    oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
                    // Checks the value read back from preferences rather than the buffer. The
                    // status code is set only when a non-empty key was stored, and an empty key
                    // leaves the existing code unchanged.
                    if (!GSUtilities.isNullOrEmpty(oSharedPreferences.getPreferences("licenseKey", ""))) {
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
                    }
                }

                // Also cleared on every end tag, so whitespace between a closing tag and the next
                // start tag is not captured.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    // A parser may deliver one element's text in several calls, so the pieces are
                    // appended rather than assigned.
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        parseXml(sXMLResult, handler, "ParserManager : vParseAddUser");
    }

}
