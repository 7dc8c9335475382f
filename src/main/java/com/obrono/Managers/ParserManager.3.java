package com.obrono.Managers;

import android.text.TextUtils;

import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the parse state shared between SAX callbacks. These fields live on this object, so
 * arDeviceInfo, MoreSpaceItems and FlagsCapacity keep their last values after a parse returns,
 * until the next parse overwrites them.
 */
public class ParserManager {
    public ArrayList<DeviceInfo> arDeviceInfo;

    /**
     * True only between the start of an element whose text is wanted and the next start or end
     * event. characters() appends only while it is set.
     */
    private boolean bStoringCharacters;

    /**
     * Text of the current element. It is replaced with a fresh buffer at each wanted start tag, so
     * it never carries text from an earlier element.
     */
    private StringBuffer	sbCurrentString;
    /**
     * Maps a distinct power-of-two item value to 1 or 0, for whether that item's attribute was
     * true. It is loaded and saved as a whole around the TotalBonusSpace block.
     */
    private HashMap<Integer, Integer>		MoreSpaceItems;
    /**
     * Running total added for each true bonus item. It is boxed, so it must be set to 0 before the
     * first += or unboxing throws NullPointerException.
     */
    private Long FlagsCapacity;

    private BonusGiftInfo oBonusGiftInfo;

    private G9SharedPreferences oSharedPreferences;
    private DataStorage	oDataStorage;
    private G9Utility oUtility;
	private G9Log oG9Log;

    /**
     * Parses the authenticate response and writes each recognised value to preferences or storage
     * as its element closes. Values already written stay written if a later element throws.
     */
    public void  vParseAuthenticateXML(String sXMLResult){
        DefaultHandler dhandler = new DefaultHandler() {
            // Built up across the statistics elements. It is recreated at the start of
            // IsSubscribe, ExternalID and AccountStatistics, so those must come before VideosCount
            // or the collected text is lost.
            StringBuilder sbAccountStatistic;
            // Exists only after AccountStatistics starts, and every size element under it depends
            // on that.
            HashMap<String,String>		CategoriesSizes;
            //Device
            DeviceInfo 	oDeviceInfo;

            // Decides for each element whether its text is collected. Elements whose data sits in
            // attributes are handled here, because endElement does not receive attributes.
            public void startElement(String uri, String localName,
                                     String qName, Attributes attributes)
                    throws SAXException {

                // Cleared first so that container elements and unknown tags collect no text,
                // including whitespace between child elements.
                bStoringCharacters = false;

                // Authenticate xml
                if ( localName.equals("UserID")){

                    bStoringCharacters = true;
                    // SAX may deliver one element's text over several characters() calls, so a
                    // fresh buffer is started here and then appended to.
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("Guid")){

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("Country")){

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("Name")){

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("Email")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("MobileNo")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("CountryCode")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("LicenceKey")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("ReferralCode")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("TotalCapacity")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("SocialId")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("SocialMethod")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("Capacity")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("RegEndDate")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }

                else if ( localName.equals("TotalBonusSpace")){

                    // Starts from the stored map, so items not listed in this response keep their
                    // saved state. The total restarts at 0 each time.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                    FlagsCapacity = 0L;

                }
                else if ( localName.equals("ClickMe")){

                    // Relies on TotalBonusSpace having opened first; otherwise MoreSpaceItems and
                    // FlagsCapacity may be null. Only the first attribute is read, and
                    // Boolean.valueOf gives false for a missing value or anything other than
                    // "true" ignoring case. Example: ClickMe and RateUs both true add 107374182 +
                    // 322122547 = 429496729.
                    MoreSpaceItems.put(1, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("RateUs")){

                    MoreSpaceItems.put(2, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                    {
                        // A true RateUs also marks the app as rated. Nothing in this method sets
                        // it back to false.
                        oSharedPreferences.setPreferences("AppRated", true);
                        FlagsCapacity += 322122547;
                    }

                }
                else if ( localName.equals("FacebookLike")){

                    MoreSpaceItems.put(16, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("FacebookShare")){

                    MoreSpaceItems.put(4, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("TwitterFollow")){

                    MoreSpaceItems.put(32, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("TwitterTweet")){

                    MoreSpaceItems.put(8, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("InstagramTweet")){

                    MoreSpaceItems.put(2097152, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("ZoolzLike")){

                    MoreSpaceItems.put(4194304, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("CloudGalleryInstall")){

                    MoreSpaceItems.put(16777216, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("CloudGalleryRate")){

                    MoreSpaceItems.put(33554432, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("GLockInstall")){

                    MoreSpaceItems.put(134217728, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("GLockRate")){

                    MoreSpaceItems.put(268435456, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                } else if (localName.equals("ZoolzIntelligentReview")) {

                    // Adds the larger amount, the same as RateUs.
                    MoreSpaceItems.put(536870912, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 322122547;

                } else if (localName.equals(1073741824)) {

                    MoreSpaceItems.put(1073741824, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 1073741824;

                }
                else if ( localName.equals("GooglePlusFollow")){

                    MoreSpaceItems.put(4096, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("GooglePlus1")){

                    MoreSpaceItems.put(512, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("UserFlags")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("InviteFriends")){
                    // Attributes are read by position, not by name, so their order in the response
                    // matters. A missing or non-numeric value makes Long.valueOf throw
                    // NumberFormatException.
                    oSharedPreferences.setPreferences("MaxInviteCapacity", Long.valueOf(attributes.getValue(0)));
                    oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.valueOf(attributes.getValue(3)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("WatchedVideos")){
                    // Uses positions 0 and 2, unlike InviteFriends, which uses 0 and 3.
                    oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.valueOf(attributes.getValue(0)));
                    oSharedPreferences.setPreferences("AdVedioCapacity", Long.valueOf(attributes.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("AdsBonusSpace")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("BonusGBGift")){
                    // Position 4 is the claimed flag. The gift object is built only when it is
                    // "true", but the element text is collected either way.
                    Boolean BonusClaimed = Boolean.valueOf(attributes.getValue(4));

                    if(BonusClaimed){
                        oBonusGiftInfo = new BonusGiftInfo();
                        oBonusGiftInfo.SetCanInvite(Boolean.valueOf(attributes.getValue(2)));
                        oBonusGiftInfo.SetClaimed(BonusClaimed);
                        oBonusGiftInfo.SetCode(String.valueOf(attributes.getValue(3)));
                        oBonusGiftInfo.SetInvitations(Integer.valueOf(attributes.getValue(1)));
                        oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf(attributes.getValue(0)));
                    }

                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("UsedSpace")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("ProductID")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("PurchaseToken")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("SubFreq")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("IsTrial")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("IsAccountExpired")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("IsAllowMonthlyPlan")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("PlanName")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("IsRooted")){
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("IsSubscribe")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();

                } else if (localName.equals("ExternalID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();

                } else if (localName.equals("AccountStatistics")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    sbAccountStatistic = new StringBuilder();
                    CategoriesSizes = new HashMap<String, String>();

                } else if (localName.equals("VideosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("PhotosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("FilesCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("MusicCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("AppsCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("VideosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("PhotosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("FilesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("MusicSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("AppsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CallLogSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("ContactsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("MessagesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("BookmarksSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("SettingsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("CalendarSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("SmartAppsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("Devices")) {
                    // A new list is created for each Devices block; Device elements outside one
                    // would add to a null or earlier list.
                    arDeviceInfo = new ArrayList<DeviceInfo>();

                } else if (localName.equals("Device")) {
                    oDeviceInfo = new DeviceInfo();

                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("GoogleDeviceID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceUsedSpace")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("Flags")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("Settings")) {
                    // rebuild the device settings element from its attributes
                    String sDeviceSettings = "<Settings ";
                    for (int i = 0; i < attributes.getLength(); i++) {
                        // Names come from getQName and values are inserted as received. Example:
                        // attributes a="1" and b="2" give <Settings a="1" b="2"  /> with two
                        // spaces before the close.
                        sDeviceSettings += attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\" ";
                    }
                    sDeviceSettings = sDeviceSettings + " />";
                    // Needs a Device to be open. The result replaces any earlier Settings for the
                    // same device.
                    oDeviceInfo.setDeviceSetting(sDeviceSettings);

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

                } else if (localName.equals("DeviceVideosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DevicePhotosCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceFilesCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceMusicCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceAppsCount")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceVideosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DevicePhotosSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceFilesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceMusicSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceAppsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceCallLogSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceContactsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceMessagesSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceBookmarksSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceSettingsSize")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceTotalCount")) {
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

            // Stores collected text under preference keys that often differ from the element name.
            // Email goes to "userName", TotalCapacity to "Capacity" and Capacity to
            // "PlanCapacity", so readers must use these keys.
            public void endElement(String uri, String localName, String qName)
                    throws SAXException {

                if ( localName.equals("UserID")){

                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text.
                    oSharedPreferences.setPreferences("UserID", Integer.valueOf(sbCurrentString.toString()));
                }
                else if ( localName.equals("Guid")){
                    oSharedPreferences.setPreferences("guid", sbCurrentString.toString());
                }
                else if ( localName.equals("Country")){

                    oSharedPreferences.setPreferences("Country", sbCurrentString.toString());

                }
                else if ( localName.equals("Name")){
                    oSharedPreferences.setPreferences("name", sbCurrentString.toString());
                }
                else if ( localName.equals("Email")){
                    oSharedPreferences.setPreferences("userName", sbCurrentString.toString());
                }
                else if ( localName.equals("CountryCode")){
                    oSharedPreferences.setPreferences("country_code", sbCurrentString.toString());
                }
                else if ( localName.equals("MobileNo")) {

                    // An empty number is skipped, and the stored phone number is left as it was.
                    String phone_number = sbCurrentString.toString();
                    if (!TextUtils.isEmpty(phone_number)) {

                        // Reads the stored code. This is this response's CountryCode only if that
                        // element closed before MobileNo; otherwise it is a value saved earlier.
                        String sCountryCode = oSharedPreferences.getPreferences("country_code", "");
                        if (!TextUtils.isEmpty(sCountryCode)) {

                            int fIndex = sCountryCode.length();
                            // Only the length of the code is used; its digits are not compared.
                            // Example: code "12" and text "12345678" store "345678". Text shorter
                            // than the code throws StringIndexOutOfBoundsException.
                            phone_number = phone_number.substring(fIndex, phone_number.length());

                        } else {

                            // With no stored code, the code is split out of the full number and
                            // saved for later use.
                            sCountryCode = GSUtilities.sGetCountryCodeFromFullPhone(phone_number);
                            phone_number = GSUtilities.sGetPhoneFromFullPhone(phone_number);
                            oSharedPreferences.setPreferences("country_code", sCountryCode);
                        }

                        oSharedPreferences.setPreferences("phone_number", phone_number);
                    }
                }
                else if ( localName.equals("LicenceKey")) {
                    oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
                    // Re-reads the value just written; a non-empty key sets status code 1056.
                    if (!GSUtilities.isNullOrEmpty(oSharedPreferences.getPreferences("licenseKey",""))){
                            oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
                    }
                }
                else if ( localName.equals("ReferralCode")) {

                    oSharedPreferences.setPreferences("ReferralCode", sbCurrentString.toString());

                }
                else if ( localName.equals("TotalCapacity")) {

                    oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());

                }
                else if ( localName.equals("SocialId")) {

                    oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());

                }
                else if ( localName.equals("SocialMethod")) {

                    oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());

                }
                else if ( localName.equals("Capacity")) {

                    oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());

                }
                else if ( localName.equals("RegEndDate")) {

                    oSharedPreferences.setPreferences("RegEndDate", sbCurrentString.toString());

                }
                else if ( localName.equals("InviteFriends")) {

                    // Saved as a string, whereas WatchedVideos and AdsBonusSpace are saved as
                    // Long. Readers must use the matching type.
                    oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());

                }
                else if ( localName.equals("WatchedVideos")) {

                    oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()));
                }
                else if ( localName.equals("AdsBonusSpace")) {

                    oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()));

                }
                else if ( localName.equals("BonusGBGift")) {

                    // Set only when the BonusGBGift start tag saw a claimed gift.
                    if(oBonusGiftInfo != null){
                        oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                        oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);
                        oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()));
                    }

                }
                else if	( localName.equals("TotalBonusSpace")) {

                    // Written once the whole bonus block has closed, so the map and total reflect
                    // every item inside it.
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity);

                }
                else if ( localName.equals("UserFlags")) {

                    oSharedPreferences.setPreferences("STORE_FLAGS", Long.valueOf(sbCurrentString.toString()));

                }
                else if ( localName.equals("UsedSpace")) {
                    oSharedPreferences.setPreferences("UserUsedSpace", sbCurrentString.toString());
                }
                else if ( localName.equals("ProductID")) {
                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
                }
                else if ( localName.equals("PurchaseToken")) {
                    oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
                }
                else if ( localName.equals("SubFreq")) {
                    // parseInt throws NumberFormatException on empty or non-numeric text.
                    int SubFreq =Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setPreferences("Subfreq", SubFreq);
                }
                else if ( localName.equals("IsTrial")) {
                    oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                }
                else if ( localName.equals("IsAccountExpired")) {
                    // A false value clears the flag only if it was set, and a true value also sets
                    // status code 1057. Anything other than "true" ignoring case counts as false.
                    if(!Boolean.valueOf(sbCurrentString.toString()))
                    {
                        if (oSharedPreferences.getPreferences("isExpired", false)){
                            oSharedPreferences.setPreferences("isExpired", false);
                        }
                    }else{
                        oSharedPreferences.setPreferences("isExpired", true);
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
                    }
                }
                else if ( localName.equals("IsAllowMonthlyPlan")) {
                    oSharedPreferences.setPreferences("IsAllowedMonthly", Boolean.valueOf(sbCurrentString.toString()));
                }
                else if ( localName.equals("PlanName")) {
                    oSharedPreferences.setPreferences("PlanType", sbCurrentString.toString());
                }
                else if ( localName.equals("IsRooted")) {
                    oSharedPreferences.setPreferences("isAppsBackupAcivated", Boolean.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("IsSubscribe")) {
                    oSharedPreferences.setPreferences("IsSubscribe", Boolean.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("ExternalID")) {
                    oSharedPreferences.setPreferences("ExternalID", sbCurrentString.toString());
                } else if (localName.equals("VideosCount")) {

                    // Starts the statistics text with no leading "<". Example: VideosCount 3 then
                    // PhotosCount 5 give UserData VideoCount="3" PhotoCount="5".
                    sbAccountStatistic.append("UserData VideoCount=\"" + sbCurrentString.toString() + "\"");
                    oSharedPreferences.setPreferences("VideosCount", Integer.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("PhotosCount")) {

                    sbAccountStatistic.append(" PhotoCount=\"" + sbCurrentString.toString() + "\"");
                    oSharedPreferences.setPreferences("PhotosCount", Integer.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("FilesCount")) {

                    sbAccountStatistic.append(" DocumentCount=\"" + sbCurrentString.toString() + "\"");
                    oSharedPreferences.setPreferences("DocumentsCount", Integer.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("MusicCount")) {

                    sbAccountStatistic.append(" MusicCount=\"" + sbCurrentString.toString() + "\"");
                    oSharedPreferences.setPreferences("MusicsCount", Integer.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("AppsCount")) {

                    // The apps count goes into the statistics text only; no preference is written
                    // for it.
                    sbAccountStatistic.append(" AppsCount=\"" + sbCurrentString.toString() + "\"");
                } else if (localName.equals("VideosSize")) {

                    sbAccountStatistic.append(" VideoSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("VideosSize", sbCurrentString.toString());

                } else if (localName.equals("PhotosSize")) {

                    sbAccountStatistic.append(" PhotoSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("PhotosSize", sbCurrentString.toString());

                } else if (localName.equals("FilesSize")) {

                    sbAccountStatistic.append(" FileSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("FilesSize", sbCurrentString.toString());
                } else if (localName.equals("MusicSize")) {

                    sbAccountStatistic.append(" MusicSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("MusicSize", sbCurrentString.toString());

                } else if (localName.equals("AppsSize")) {

                    sbAccountStatistic.append(" AppsSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("AppsSize", sbCurrentString.toString());
                } else if (localName.equals("CallLogSize")) {

                    sbAccountStatistic.append(" CallLogSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("CallLogSize", sbCurrentString.toString());

                } else if (localName.equals("ContactsSize")) {

                    sbAccountStatistic.append(" ContactSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("ContactsSize", sbCurrentString.toString());

                } else if (localName.equals("MessagesSize")) {

                    sbAccountStatistic.append(" MessageSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("MessagesSize", sbCurrentString.toString());

                } else if (localName.equals("BookmarksSize")) {

                    sbAccountStatistic.append(" BookmarkSize=\"" + sbCurrentString.toString() + "\"");
                    CategoriesSizes.put("BookmarksSize", sbCurrentString.toString());

                } else if (localName.equals("SettingsSize")) {

                    // SettingsSize, CalendarSize and SmartAppsSize each append "/>" after their
                    // attribute.
                    sbAccountStatistic.append(" SettingSize=\"" + sbCurrentString.toString() + "\"/>");
                    CategoriesSizes.put("SettingsSize", sbCurrentString.toString());

                } else if (localName.equals("CalendarSize")) {

                    sbAccountStatistic.append(" CalendarSize=\"" + sbCurrentString.toString() + "\"/>");
                    CategoriesSizes.put("CalendarSize", sbCurrentString.toString());

                } else if (localName.equals("SmartAppsSize")) {

                    sbAccountStatistic.append(" SmartAppsSize=\"" + sbCurrentString.toString() + "\"/>");
                    // The statistics text is saved only here. It is stored only if SmartAppsSize
                    // appears, and it holds whatever was appended before that element.
                    oSharedPreferences.setPreferences("UserStatistic", sbAccountStatistic.toString());
                    CategoriesSizes.put("SmartAppsSize", sbCurrentString.toString());
                } else if (localName.equals("AccountStatistics")) {

                    // Saved at the end of the container, after every size inside it has been put.
                    oDataStorage.vWriteCategoriesSizesHash(CategoriesSizes);
                } else if (localName.equals("TotalCount")) {
                    // the total count is read but not stored

                } else if (localName.equals("Devices")) {

                    // Saved once all Device entries have been added.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals("Device")) {

                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals("Status")) {

                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals("DeviceID")) {

                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                } else if (localName.equals("GoogleDeviceID")) {

                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                } else if (localName.equals("DeviceUsedSpace")) {

                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                } else if (localName.equals("Flags")) {
                    // parseInt throws NumberFormatException on empty or non-numeric text.
                    int device_flags = Integer.parseInt(sbCurrentString.toString());
                    oDeviceInfo.setFlags(device_flags);
                    // flag bit 4 marks a tablet
                    if ((device_flags & 4) == 4) {
                        oDeviceInfo.setIsTablet(true);
                    } else {
                        oDeviceInfo.setIsTablet(false);
                    }

                } else if (localName.equals("AndroidVersion")) {

                    oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                } else if (localName.equals("IMEI")) {

                    oDeviceInfo.setIMEI(sbCurrentString.toString());
                } else if (localName.equals("SN")) {

                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());
                    // Compares against the IMEI already set on this device, so IMEI must close
                    // before SN within a Device. Otherwise the comparison uses a null value.
                    boolean isSameDevice = oUtility
                            .bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber());
                    oDeviceInfo.setThisDevice(isSameDevice);
                    // Only this device's ID and used space go to preferences. DeviceUsedSpace must
                    // close before SN to be included.
                    if (isSameDevice) {
                        String deviceId = oDeviceInfo.getDeviceID();
                        if (DeviceInfoUtil.isValidDeviceID(deviceId)) {
                            oSharedPreferences.setPreferences("deviceID", deviceId);
                        } else {
                            // An invalid ID is logged, and the stored deviceID is left unchanged.
                            oG9Log.Log("ParserManager : vParseAuthenticateXML : DeviceId = " + deviceId);
                        }
                        oSharedPreferences.setPreferences("DeviceUsedSpace", oDeviceInfo.getUsedSpace());
                    }
                } else if (localName.equals("ModelNo")) {

                    oDeviceInfo.setModelNumber(sbCurrentString.toString());
                } else if (localName.equals("Manufacturer")) {

                    oDeviceInfo.setManufacturer(sbCurrentString.toString());
                } else if (localName.equals("DeviceVideosCount")) {

                    oDeviceInfo.setVideosCount(sbCurrentString.toString());
                } else if (localName.equals("DevicePhotosCount")) {

                    oDeviceInfo.setPhotosCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceFilesCount")) {

                    oDeviceInfo.setDocumentsCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceMusicCount")) {

                    oDeviceInfo.setMusicCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceAppsCount")) {

                    oDeviceInfo.setAppsCount(sbCurrentString.toString());
                } else if (localName.equals("DeviceVideosSize")) {

                    oDeviceInfo.setVideosSize(sbCurrentString.toString());
                    // getThisDevice is set when SN closes, so these sizes are copied to
                    // preferences only when they follow SN within the same Device.
                    if (oDeviceInfo.getThisDevice())
                        oSharedPreferences.setPreferences("DeviceVideoSize", sbCurrentString.toString());
                } else if (localName.equals("DevicePhotosSize")) {

                    oDeviceInfo.setPhotosSize(sbCurrentString.toString());
                    if (oDeviceInfo.getThisDevice())
                        oSharedPreferences.setPreferences("DevicePhotoSize", sbCurrentString.toString());
                } else if (localName.equals("DeviceFilesSize")) {

                    oDeviceInfo.setDocumentsSize(sbCurrentString.toString());
                    if (oDeviceInfo.getThisDevice())
                        oSharedPreferences.setPreferences("DeviceDocumentSize", sbCurrentString.toString());
                } else if (localName.equals("DeviceMusicSize")) {

                    oDeviceInfo.setMusicSize(sbCurrentString.toString());
                    if (oDeviceInfo.getThisDevice())
                        oSharedPreferences.setPreferences("DeviceMusicSize", sbCurrentString.toString());
                } else if (localName.equals("DeviceAppsSize")) {

                    oDeviceInfo.setAppsSize(sbCurrentString.toString());

                    if (oDeviceInfo.getThisDevice())
                        oSharedPreferences.setPreferences("DeviceAppsSize", sbCurrentString.toString());
                } else if (localName.equals("DeviceCallLogSize")) {

                    oDeviceInfo.setCallLogSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceContactsSize")) {

                    oDeviceInfo.setContactsSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceMessagesSize")) {

                    oDeviceInfo.setMessagesSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceBookmarksSize")) {

                    oDeviceInfo.setBookmarksSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceSettingsSize")) {

                    oDeviceInfo.setSettingsSize(sbCurrentString.toString());
                } else if (localName.equals("DeviceTotalCount")) {

                    oDeviceInfo.setTotalCount(sbCurrentString.toString());
                    // The count is copied to "UploadedFile" only for the current device.
                    if (oDeviceInfo.getThisDevice()) {

                        String numOfUploadedFile = sbCurrentString.toString();
                        oSharedPreferences.setPreferences("UploadedFile", numOfUploadedFile);
                    }
                } else if (localName.equals("CreateDate")) {

                    // parseLong throws NumberFormatException on empty text, unlike LastActionDT,
                    // which skips empty values.
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("LastActionDT")) {

                    if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
                        oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("DisplayName")) {

                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals("OldDeviceID")) {
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }

                // Stops collecting, so text between this end tag and the next start tag is not
                // appended.
                bStoringCharacters = false;
            }
            // Collects text only for elements chosen in startElement, appending each chunk as it
            // arrives.
            public void characters(char ch[], int start, int length)
                    throws SAXException {

                if ( bStoringCharacters ){
                    sbCurrentString.append(ch, start, length);
                }
            }
        };

        parseXml(sXMLResult, dhandler, "ParserManager : vParseAuthenticateXML");
    }

}
