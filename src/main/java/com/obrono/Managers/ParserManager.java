/*
 * Turns XML replies from the server into app state. Each public method builds an anonymous SAX
 * DefaultHandler and passes it, with the reply text, to parseXml, which runs a namespace-aware SAX
 * parser over it. The handlers share two instance fields, bStoringCharacters and sbCurrentString.
 * A start tag for a wanted text element replaces the buffer and opens the flag, characters()
 * appends while the flag is open, and the end tag reads the buffer and closes the flag. Most
 * results are written to G9SharedPreferences and DataStorage as each end tag arrives. A few
 * methods instead fill public fields (alDeleteResponse, alSmartApps, arDeviceInfo, InvitedFriends)
 * or collections the caller supplies. Any Exception raised during a parse stops it and is only
 * logged, so writes made before it stay in place.
 */
package com.obrono.Managers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.NotificationCenterItems;
import com.obrono.Entity.SmartApp;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import vcard.io.ContactInviteInfo;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import android.text.TextUtils;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Entity.FileInfo;
import com.obrono.gcloudbackup.R;
import java.util.Locale;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.StorageUtil;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;

/**
 * One instance can run many parses one after another. The private fields below carry state between
 * the callbacks of one handler, and the public ones hand results back to the caller after a parse
 * method returns.
 */
public class ParserManager {

	/**
	 * Prefix for the log tag that vParseNotificationCenterXML passes to parseXml. The other parse
	 * methods pass their own literal tags.
	 */
	private final String TAG = ParserManager.class.getSimpleName();
	private static final String CHARSET_NAME = "UTF-8";

	/**
	 * Flag indicating if current node is being processed.<br />
	 * When set to true signals that the next characters that are read become the node value(s)<br />
	 * When set to false signals that the characters are not important.
	 * */
	private boolean bStoringCharacters;

	/**
	 * Used to accumulate the text of the current node
	 */
	private StringBuffer sbCurrentString;

	/**
	 * Continuation marker of the last listing reply. vParseXMLListOfItem sets it to null before
	 * parsing and returns it afterwards. An empty NextMarker element also gives null there, so
	 * null means the reply signalled no further page.
	 */
	private String sNextMarker = null;


	/**
	 * Used to store more space items
	 */
	private HashMap<Integer, Integer> MoreSpaceItems;

	/*
	 * Used to store flags capacity
	 */
	private Long FlagsCapacity = (long) 0;

	/**
	 * Result of vParceDeletedFilesResponse. It holds one entry per File element, in document
	 * order: the element's integer text, or 1000 where that text does not parse. A new list
	 * replaces it on each call, before parsing starts.
	 */
	public ArrayList<Integer> alDeleteResponse;

	/**
	 * Result of vParceSmartApps, keyed by package name. The map keeps insertion order, and it
	 * receives only apps for which GSUtilities.isPackageInstalled reported true at the App start
	 * tag.
	 */
	public LinkedHashMap<String, SmartApp> alSmartApps;
	/**
	 * Scratch list for the BackupPaths element in progress. vParceSmartApps creates a new one at
	 * each BackupPaths start and gives that same list to the current SmartApp at the matching end
	 * tag.
	 */
	private ArrayList<String> alBackupPaths;
	/**
	 * Device list built by the add-user, authenticate, migrate and all-devices parses. Each
	 * Devices start creates a new list, each Device end appends one DeviceInfo, and the Devices
	 * end passes the list to DataStorage. The list stays readable after the parse.
	 */
	public ArrayList<DeviceInfo> arDeviceInfo;
	/**
	 * Result of vParseJoinedFriendsXML, created at the Friends start tag. A reply with no Friends
	 * element leaves the list from an earlier call in place.
	 */
	public ArrayList<ContactInviteInfo> InvitedFriends;

	/**
	 * Gift details from the last BonusGBGift element whose fifth attribute read true. The end tag
	 * adds the capacity and writes the object out. The field is never set back to null, so one
	 * instance may still hold a gift object from an earlier reply.
	 */
	private BonusGiftInfo oBonusGiftInfo;
	/**
	 * SmartApp being assembled between an App start tag and its end tag in vParceSmartApps. The
	 * Name and BackupPaths handling writes into whichever object this field holds at that moment.
	 */
	private SmartApp App;

	/**
	 * Set at each App start from the installed check, and read at the App end to decide whether
	 * the assembled SmartApp enters alSmartApps.
	 */
	private boolean addPackage;

	/**
	 * Element names of the user part of the account replies. The handlers below compare localName
	 * against string literals with the same text, so a renamed element must be changed in both
	 * places.
	 */
	private final String USER_ID = "UserID";
	private final String COUNTRY = "Country";
	private final String GUID = "Guid";
	private final String NAME = "Name";
	private final String EMAIL = "Email";
	private final String PHONE_NUMBER = "MobileNo";
	private final String COUNTRY_CODE = "CountryCode";
	private final String LICENCE_KEY = "LicenceKey";

	/**
	 * Element whose text the authenticate and migrate handlers store under the preference key
	 * ReferralCode.
	 */
	private final String REFERRAL_CODE = "ReferralCode";

	/**
	 * Element names for the plan part of the account replies. TotalCapacity and Capacity land in
	 * different preferences: Capacity and PlanCapacity respectively.
	 */
	private final String TOTAL_CAPACITY = "TotalCapacity";
	private final String CAPACITY = "Capacity";
	private final String USED_SPACE = "UsedSpace";
	private final String SUB_FREQ = "SubFreq";
	private final String IS_TRIAL = "IsTrial";
	/**
	 * Element text read with Boolean.valueOf; the handlers store it under the preference
	 * isAppsBackupAcivated.
	 */
	private final String IS_ROOT = "IsRooted";
	private final String IS_SUBSCRIBE = "IsSubscribe";

	/**
	 * Element names for subscription and expiry data. IsAccountExpired drives the isExpired
	 * preference and, when true, a status code.
	 */
	private final String EXTERNAL_KEY = "ExternalID";
	private final String PRODUCT_ID = "ProductID";
	private final String PLANNAME = "PlanName";
	private final String PURCHASE_TOKEN = "PurchaseToken";
	private final String REG_END_DATE = "RegEndDate";
	private final String IS_ACCOUNT_EXPIRED = "IsAccountExpired";
	/**
	 * Element read only by the migrate handler. Its boolean text marks whether the following
	 * DeviceID belongs to this device.
	 */
	private final String AUTO_MIGRATION = "AutoMigration";

	/**
	 * Element names for the sign-in identity, stored as the preferences LoginId and LoginMethod.
	 */
	private final String SOCIALID = "SocialId";
	private final String SOCIALMETHOD = "SocialMethod";

	/**
	 * Element names of the account-wide statistics. Their texts are joined into one
	 * attribute-style string and, in the authenticate handler, the sizes are also kept in a map.
	 */
	private final String VIDEO_COUNT = "VideosCount";
	private final String PHOTO_COUNT = "PhotosCount";
	private final String FILE_COUNT = "FilesCount";
	private final String MUSIC_COUNT = "MusicCount";
	private final String APPS_COUNT = "AppsCount";
	private final String VIDEO_SIZE = "VideosSize";
	private final String PHOTO_SIZE = "PhotosSize";
	private final String FILE_SIZE = "FilesSize";
	private final String MUSIC_SIZE = "MusicSize";
	private final String APPS_SIZE = "AppsSize";
	private final String CALLLOG_SIZE = "CallLogSize";
	private final String CONTACT_SIZE = "ContactsSize";
	private final String MESSAGE_SIZE = "MessagesSize";
	private final String BOOKMARK_SIZE = "BookmarksSize";
	private final String SETTING_SIZE = "SettingsSize";
	private final String CALENDAR_SIZE = "CalendarSize";
	private final String SMARTAPPS_SIZE = "SmartAppsSize";

	/**
	 * Container of the statistics elements. At its start the authenticate handler creates the
	 * string builder and the sizes map, and at its end it writes the map.
	 */
	private final String ACCOUNT_STATISTICS = "AccountStatistics";
	private final String TOTAL_COUNT = "TotalCount";

	/**
	 * Element names of the per-device records. Device opens and closes one DeviceInfo, and Devices
	 * opens and closes the list.
	 */
	private final String DEVICES = "Devices";
	private final String DEVICE = "Device";
	private final String DEVICE_STATUS = "Status";
	private final String DEVICE_ANDROID_VERSION = "AndroidVersion";
	private final String DEVICE_ID = "DeviceID";
	/**
	 * Device element whose text the handlers copy into DeviceInfo.setGoogleDeviceID.
	 */
	private final String DEVICE_GOOGLE_ID = "GoogleDeviceID";
	private final String DEVICE_USED_SPACE = "DeviceUsedSpace";
	private final String DEVICE_FLAGS = "Flags";
	/**
	 * Element read from its attributes rather than its text. The handlers rebuild it into an XML
	 * fragment string for DeviceInfo.setDeviceSetting.
	 */
	private final String DEVICE_SETTING = "Settings";
	private final String DEVICE_IMEI = "IMEI";
	private final String DEVICE_SN = "SN"; 
	private final String DEVICE_MODEL_NO = "ModelNo";
	private final String DEVICE_MANUFACTURER = "Manufacturer";

	/**
	 * Per-device counts and sizes. Most go only into the DeviceInfo; a few are also copied to
	 * preferences when the record is this device.
	 */
	private final String DEVICE_OLD_DEVICE_ID = "OldDeviceID";
	private final String DEVICE_VIDEO_COUNT = "DeviceVideosCount";
	private final String DEVIC_PHOTO_COUNT = "DevicePhotosCount";
	private final String DEVICE_FILE_COUNT = "DeviceFilesCount";
	private final String DEVICE_MUSIC_COUNT = "DeviceMusicCount";
	private final String DEVICE_APPS_COUNT = "DeviceAppsCount";
	private final String DEVICE_VIDEO_SIZE = "DeviceVideosSize";
	private final String DEVICE_PHOTO_SIZE = "DevicePhotosSize";
	private final String DEVICE_FILE_SIZE = "DeviceFilesSize";
	private final String DEVICE_MUSIC_SIZE = "DeviceMusicSize";
	private final String DEVICE_APPS_SIZE = "DeviceAppsSize";
	private final String DEVICE_CALLLOG_SIZE = "DeviceCallLogSize";
	private final String DEVICE_CONTACT_SIZE = "DeviceContactsSize";
	private final String DEVICE_MESSAGE_SIZE = "DeviceMessagesSize";
	private final String DEVICE_BOOKMARK_SIZE = "DeviceBookmarksSize";
	private final String DEVICE_SETTING_SIZE = "DeviceSettingsSize";
	private final String DEVICE_TOTAL_COUNT = "DeviceTotalCount";

	/**
	 * Per-device dates and names. CreateDate and LastActionDT are parsed as long values, and
	 * DevicePath is read only by vParseAllDevicesXML.
	 */
	private final String DEVICE_CREATE_DATE = "CreateDate";
	private final String DEVICE_LAST_ACTIVITY_DATE = "LastActionDT";
	private final String DEVICE_DISPLAYNAME = "DisplayName";
	private final String DEVICE_DATABASE_PATH = "DevicePath";

	/**
	 * Element names of the bonus-space section. Each child carries its state in the first
	 * attribute, and the handlers map it to a fixed integer key of the more-space map.
	 */
	private final String TOTALBONUSSPACE = "TotalBonusSpace";
	private final String CLICKME = "ClickMe";
	private final String RATEUS = "RateUs";
	private final String FACEBOOKLIKE = "FacebookLike";
	private final String FACEBOOKSHARE = "FacebookShare";
	private final String TWITTERFOLLOW = "TwitterFollow";
	private final String TWITTERTWEET = "TwitterTweet";
	/**
	 * Holds the text InstagramTweet, which is the element the bonus handlers match for map key
	 * 2097152.
	 */
	private final String INSTAGRAMFOLLOW = "InstagramTweet";
	private final String ZOOLZLIKE = "ZoolzLike";
	private final String CLOUDGALLERYINSTALL = "CloudGalleryInstall";
	private final String CLOUDGALLERYRATE = "CloudGalleryRate";
	private final String GLOCKINSTALL = "GLockInstall";
	private final String GLOCKRATE = "GLockRate";
	private final String ZOOLZ_INTELLIGENT_REVIEW = "ZoolzIntelligentReview";
	private final String GOOGLEPLUSFOLLOW = "GooglePlusFollow";
	private final String GOOGLEPLUS1 = "GooglePlus1";
	/**
	 * Extra1GB carries a count in its first attribute, and Extra4GB a boolean. Neither adds to the
	 * running capacity total.
	 */
	private final String EXTRA1GB = "Extra1GB";
	private final String EXTRA4GB = "Extra4GB";
	/**
	 * InviteFriends and WatchedVideos carry capacities both in positional attributes and in their
	 * text; the handlers store each one under its own preference.
	 */
	private final String INVITEFRIENDS = "InviteFriends";
	private final String WATCHEDVIDEOS = "WatchedVideos";
	/**
	 * Holds the text AdsBonusSpace, whose text the handlers store as a long under the preference
	 * TapjoyBonusCapacity.
	 */
	private final String TAPJOYBONUSSPACE = "AdsBonusSpace";
	private final String BONUSGIFT = "BonusGBGift";
	private final String ISALLOWMONTHLYPLAN = "IsAllowMonthlyPlan";
	/**
	 * Holds the text UserFlags, whose text is stored as a long under the preference key
	 * STORE_FLAGS.
	 */
	private final String STORE_FLAGS = "UserFlags";

	/**
	 * Element names of the gift-token reply read by vParseGiftXML.
	 */
	private final String GIFTS = "Gifts";
	private final String GIFTTOKEN = "GiftToken";

	/**
	 * Element names of the joined-friends reply. Status here is a number from 0 to 2 that sets the
	 * invited and joined flags.
	 */
	private final String FRIENDS = "Friends";
	private final String FRIEND = "Friend";
	/**
	 * The same text as the device status element, so each handler's context decides which meaning
	 * applies.
	 */
	private final String STATUS = "Status";

	/* Retrieve folder content */
	private final String File = "File";
	/**
	 * Element names of a folder listing. Item carries its data in attributes such as Name, Path,
	 * Size, IsFolder, ModificationDate and ThumbURL.
	 */
	private final String ITEM = "Item";
	private final String NEXTMARKER = "NextMarker";
	/**
	 * Read as an attribute of Item, not as an element of its own.
	 */
	private final String ITEMNAME = "Name";
	private final String MODIFICATIONDATE = "ModificationDate";
	private final String SIZE = "Size";
	private final String ISFOLDER = "IsFolder";
	/**
	 * ThumbURL is read as an Item attribute and joined with the URL and Prefix texts into a full
	 * thumbnail address.
	 */
	@SuppressWarnings("unused")
	private final String THUMBURL = "ThumbURL";

	/* Retrieve folder tree */
	private final String PATH = "Path";
	/**
	 * Prefix and URL are text elements of a listing. The listing handlers keep them for building
	 * thumbnail addresses for the Items that follow.
	 */
	private final String PREFIX = "Prefix";
	private final String URL = "URL";

	/**
	 * The listing handlers compare each item name, lower-cased with Locale.US, against this text
	 * and upper-case any match.
	 */
	private final String DCIM = "dcim";

	/**
	 * Element names of the special-offer reply. Products holds Product elements with positional
	 * attributes, and each URL list holds Url elements.
	 */
	private final String SPECIALOFFER = "SpecialOffer";
	private final String OFFERTITLE = "OfferTitle";
	/**
	 * The element whose text vParseSpecialOfferXML parses as an int duration.
	 */
	private final String OFFERDUTATION = "OfferDutation";
	private final String OFFER_NOTIFICATION_TITLE = "Notification_Title";
	private final String OFFER_NOTIFICATION_MSG = "Notification_Msg";
	private final String OFFER_PRODUCTS = "Products";
	private final String OFFER_PRODUCT = "Product";
	private final String OFFER_STOREBANNERURLS = "StoreBannerURLs";
	private final String OFFER_STOREPRODUCTSURLS = "StoreProductsURLs";
	private final String OFFER_IMAGEURL = "Url";

	/**
	 * Element names of the smart-apps reply. App carries the package name as its first attribute,
	 * and Path carries a boolean and a relative path.
	 */
	private final String APP = "App";
	private final String BACKUPPATHS = "BackupPaths";

	// Tags for Notification Center

	private final String NC_Notifications = "Notifications";
	/**
	 * Element names of the notification list. Each Notification holds ID, Title, IconURL,
	 * Description, Action, ActionData and CreateDate texts.
	 */
	private final String NC_Notification = "Notification";
	private final String NC_ID = "ID";
	private final String NC_Title = "Title";
	private final String NC_IconURL = "IconURL";

	private final String NC_Description = "Description";
	private final String NC_Action = "Action";
	private final String NC_CreateDate = "CreateDate";
	private final String NC_ActionData = "ActionData";
	/**
	 * Preference store that most end tags write into, obtained through getInstance with the
	 * application context.
	 */
	private G9SharedPreferences oSharedPreferences;
	/**
	 * Storage helper for lists and maps that are larger than single preferences: devices, bonus
	 * flags, category sizes, gifts and offers.
	 */
	private DataStorage oDataStorage;
	/**
	 * Package manager used by the listing handlers to turn a package name into an app label.
	 */
	private PackageManager PM;
	/**
	 * Helper that decides whether an IMEI and serial pair is this device, and that formats
	 * exceptions for the log.
	 */
	private G9Utility oUtility;
	/**
	 * Application context, used for string resources, package checks and the SharedPrefUtil calls.
	 */
	private Context mContext;
	/**
	 * Logger for parse failures and for device ids that fail validation.
	 */
	private G9Log oG9Log;

	/**
	 * Keeps the application context instead of the one passed in, so the parser holds nothing tied
	 * to a shorter-lived caller. It then builds every helper, so any parse method can run straight
	 * after construction.
	 */
	public ParserManager(Context context) {
		mContext = context.getApplicationContext();
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		oDataStorage = new DataStorage(mContext);
		oUtility = new G9Utility(mContext);
		PM = mContext.getPackageManager();
		oG9Log = new G9Log();
		// Opens the logger's session under this class before any parse can log through it.
		oG9Log.prepareLogSession(getClass());
	}

	/**
	 * Reads a notification list into NotificationCenterItems objects. At the closing Notifications
	 * tag it hands the whole list to DataBaseHandler.checkIfNeedUpdateOrInsert. If that closing
	 * tag is never reached, for example because the parse failed earlier, nothing goes to the
	 * database.
	 */
	public void vParseNotificationCenterXML(String sXMLResult) {

		// The handler keeps the list and the current item in its own fields, while the text buffer
		// and the flag are the instance-wide ones.
		DefaultHandler saxHandler = new DefaultHandler() {

			// Created at the Notifications start tag, so Notification elements must sit inside a
			// Notifications element for the add at their end tag to find a list.
			ArrayList<NotificationCenterItems> NotificationsList;
			// A new object at each Notification start, so fields of one notification never carry
			// over into the next.
			NotificationCenterItems NotificationItem;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

				// Cleared first, so container tags and any element not named below collect no
				// text.
				bStoringCharacters = false;

				if (localName.equals(NC_Notifications)) {
					bStoringCharacters = false;
					// A new list per Notifications element, so two replies parsed in turn never
					// mix their items.
					NotificationsList = new ArrayList<NotificationCenterItems>();

				} else if (localName.equals(NC_Notification)) {
					bStoringCharacters = false;
					// Replaces the previous item. That item is already referenced by the list,
					// provided its end tag was seen.
					NotificationItem = new NotificationCenterItems();

				} else if (localName.equals(NC_ID)) {
					// The ID text becomes the item's id at the end tag. A new buffer per element
					// means the id holds only this element's text, for example "7" rather than
					// text left over from a previous field.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_Title)) {
					// The Title text goes to setTitle at the end tag.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_Description)) {
					// The Description text goes to setContent at the end tag.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_IconURL)) {
					// The IconURL text goes to setImgUrl at the end tag, which also marks the item
					// as having an image.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_Action)) {
					// The Action text is stored as read. Its meaning is left to the code that
					// consumes the item.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_ActionData)) {
					// The ActionData text goes to setActionData, unchanged.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_CreateDate)) {
					// The CreateDate text is kept as a string; no date parsing happens here.
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {

				// Each leaf end tag copies the buffer into the current item. The flag was opened
				// only by the matching start tag, so the buffer holds just that element's text.
				if (localName.equals(NC_CreateDate)) {
					NotificationItem.setCreationDate(sbCurrentString.toString());
				} else if (localName.equals(NC_ActionData)) {
					NotificationItem.setActionData(sbCurrentString.toString());
				} else if (localName.equals(NC_Action)) {
					NotificationItem.setAction(sbCurrentString.toString());
				} else if (localName.equals(NC_IconURL)) {
					NotificationItem.setImgUrl(sbCurrentString.toString());
					// The marker "1" is set only when an IconURL element appears. Items without
					// one keep whatever default NotificationCenterItems gives them.
					NotificationItem.setHasImage("1");
				} else if (localName.equals(NC_Description)) {
					NotificationItem.setContent(sbCurrentString.toString());
				} else if (localName.equals(NC_Title)) {
					NotificationItem.setTitle(sbCurrentString.toString());
				} else if (localName.equals(NC_ID)) {
					NotificationItem.setId(sbCurrentString.toString());
				}

				else if (localName.equals(NC_Notification)) {
					// The finished item joins the list only at its own end tag, after all of its
					// leaf elements have been copied in.
					NotificationsList.add(NotificationItem);
				}

				// A separate check from the chain above. Notifications matches none of those
				// names, so this runs after the leaf handling with the same effect either way.
				if (localName.equals(NC_Notifications)) {
					// An empty list skips the database entirely, so a reply with no notifications
					// leaves the stored ones untouched.
					if (!NotificationsList.isEmpty()) {
						// A new handler and connection for each non-empty reply.
						// checkIfNeedUpdateOrInsert receives every item of this reply in one call.
						DataBaseHandler DBHandler = new DataBaseHandler(mContext);
						DBHandler.openDBConnection();
						DBHandler.checkIfNeedUpdateOrInsert(NotificationsList);
					}

				}
				// Closing the flag at every end tag drops the whitespace and line breaks that sit
				// between elements.
				bStoringCharacters = false;
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {

				if (bStoringCharacters) {

					// SAX may deliver one text node in several pieces. Appending joins them, so
					// "Hel" followed by "lo" is read as "Hello".
					sbCurrentString.append(ch, start, length);
				}
			}
		};

		// Parsing runs synchronously, so the database call above has finished, or the failure has
		// been logged, by the time this method returns.
		parseXml(sXMLResult, saxHandler, TAG + " : vParseNotificationCenterXML");
	}


    /**
     * Reads the reply to creating an account. Identity, plan and subscription values go to
     * preferences. Bonus flags are merged into the stored more-space map while a running capacity
     * total is kept. Each Device becomes a DeviceInfo, and the list is saved at the Devices end.
     * Values are written as their end tags arrive, so a failure partway through keeps the earlier
     * writes.
     */
    public void vParseAddUser(String sXMLResult) {
        DefaultHandler handler = new DefaultHandler() {
            // Current device record, created at each Device start. The per-device end tags below
            // write into it, so they must sit inside a Device element.
            DeviceInfo oDeviceInfo;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException {
                // Closed first at every start tag; only the branches below that collect text
                // reopen it.
                bStoringCharacters = false;

                if (localName.equals("UserID")) {
                    // The UserID text is parsed with Integer.parseInt at the end tag. Text that is
                    // not a number throws, and the whole parse stops in parseXml.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Guid")) {
                    // The Guid text is stored under the lower-case key guid.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Country")) {
                    // The Country text is stored unchanged under the key Country.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalCapacity")) {
                    // The TotalCapacity text is stored as a string under the key Capacity, not
                    // under a key named TotalCapacity.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SocialId")) {
                    // The SocialId text is stored under LoginId.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SocialMethod")) {
                    // The SocialMethod text is stored under LoginMethod.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalBonusSpace")) {
                    // Starts from the stored flag map, so keys this reply does not mention keep
                    // their stored values. The bonus children below need this to run first;
                    // without it MoreSpaceItems is null on a new instance.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                    // The total restarts at zero for each TotalBonusSpace element and is saved at
                    // its end tag. For example, ClickMe and RateUs true with every other flag
                    // false gives 107374182 + 322122547 = 429496729.
                    FlagsCapacity = 0L;
                } else if (localName.equals("ClickMe")) {
                    // Each bonus child reads its first attribute. Boolean.valueOf is true only for
                    // "true" in any letter case, so "1" or a missing attribute counts as false.
                    // Key 1 then holds 1 or 0.
                    MoreSpaceItems.put(1, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        // Added only when the flag is true; a false flag adds nothing, and no
                        // existing amount is ever subtracted.
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("RateUs")) {
                    // Key 2 follows the same 1-or-0 rule. The amount added for this flag,
                    // 322122547, differs from the 107374182 used by most other flags.
                    MoreSpaceItems.put(2, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 322122547;
                    }
                } else if (localName.equals("FacebookLike")) {
                    // Key 16 holds this flag. The keys are single powers of two, one per bonus, so
                    // each bonus has its own 0 or 1 entry.
                    MoreSpaceItems.put(16, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("FacebookShare")) {
                    // Key 4, with the same rule and the same amount as ClickMe.
                    MoreSpaceItems.put(4, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("TwitterFollow")) {
                    // Key 32.
                    MoreSpaceItems.put(32, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("TwitterTweet")) {
                    // Key 8.
                    MoreSpaceItems.put(8, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("InstagramTweet")) {
                    // Key 2097152. The element matched is InstagramTweet.
                    MoreSpaceItems.put(2097152, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("ZoolzLike")) {
                    // Key 4194304.
                    MoreSpaceItems.put(4194304, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("CloudGalleryInstall")) {
                    // Key 16777216.
                    MoreSpaceItems.put(16777216, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("CloudGalleryRate")) {
                    // Key 33554432.
                    MoreSpaceItems.put(33554432, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("GLockInstall")) {
                    // Key 134217728.
                    MoreSpaceItems.put(134217728, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("GLockRate")) {
                    // Key 268435456.
                    MoreSpaceItems.put(268435456, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("ZoolzIntelligentReview")) {
                    // Key 536870912. Like RateUs, this flag adds 322122547 when true.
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
                    // Key 4096.
                    MoreSpaceItems.put(4096, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("GooglePlus1")) {
                    // Key 512.
                    MoreSpaceItems.put(512, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                    if (Boolean.valueOf(attributes.getValue(0))) {
                        FlagsCapacity += 107374182;
                    }
                } else if (localName.equals("Extra4GB")) {
                    // Only the map entry is set, key 256; the capacity total is left as it is.
                    MoreSpaceItems.put(256, Boolean.valueOf(attributes.getValue(0)) == true ? 1 : 0);
                } else if (localName.equals("Extra1GB")) {
                    //Count
                    int Count = Integer.valueOf(attributes.getValue(0));
                    // The count from the first attribute is stored as an int preference. An
                    // attribute that is not a number throws in Integer.valueOf and ends the parse.
                    oSharedPreferences.setPreferences("ExtraCount", Count);
                    // Only a count of exactly 3 touches the map. Other counts change nothing there
                    // and do not clear a stored 1 for key 128.
                    if (Count == 3) {
                        // This local map hides the field of the same name. The write below goes
                        // straight to storage and leaves the field's copy, which is written at the
                        // TotalBonusSpace end, unchanged.
                        HashMap<Integer, Integer> MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                        MoreSpaceItems.put(128, 1);
                        oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    }
                } else if (localName.equals("InviteFriends")) {
                    //MaxInviteCapacity
                    oSharedPreferences.setPreferences("MaxInviteCapacity", Long.valueOf(attributes.getValue(0)));
                    //InvitationCapacity
                    oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.valueOf(attributes.getValue(3)));
                    // Attributes are taken by position (first and fourth), so the reply must
                    // deliver them in that order. The element text is also collected and saved at
                    // the end tag as the string preference InviteCapacity.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("WatchedVideos")) {
                    //MaxWatchedVedioCapacity
                    oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.valueOf(attributes.getValue(0)));
                    //AdVedioCapacity
                    oSharedPreferences.setPreferences("AdVedioCapacity", Long.valueOf(attributes.getValue(2)));
                    // Positions 0 and 2 hold the maximum and the per-video amount, both parsed as
                    // long. The text is collected as WatchedVedioCapacity, also parsed as long at
                    // the end tag.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AdsBonusSpace")) {
                    // The text is parsed as long at the end tag and stored as TapjoyBonusCapacity.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("BonusGBGift")) {
                    // Position 4 decides whether a gift object is built. Any text other than
                    // "true", or a missing attribute, skips it.
                    Boolean BonusClaimed = Boolean.valueOf(attributes.getValue(4));
                    if (BonusClaimed) {
                        // Positions 2, 3, 1 and 0 fill the gift's invite flag, code, invitation
                        // count and total. String.valueOf turns a missing code attribute into the
                        // text "null".
                        oBonusGiftInfo = new BonusGiftInfo();
                        oBonusGiftInfo.SetCanInvite(Boolean.valueOf(attributes.getValue(2)));
                        oBonusGiftInfo.SetClaimed(BonusClaimed);
                        oBonusGiftInfo.SetCode(String.valueOf(attributes.getValue(3)));
                        oBonusGiftInfo.SetInvitations(Integer.valueOf(attributes.getValue(1)));
                        oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf(attributes.getValue(0)));
                    }
                    // The text is collected whether or not the gift was claimed. The end tag uses
                    // it only when a gift object exists.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Capacity")) {
                    // The Capacity text is stored as PlanCapacity, separately from the
                    // TotalCapacity value.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SubFreq")) {
                    // The SubFreq text is parsed as int at the end tag.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsTrial")) {
                    // The IsTrial text is stored as a boolean under the key isTrail.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IsAccountExpired")) {
                    // The IsAccountExpired text decides at the end tag between setting the expiry
                    // markers and clearing them.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ProductID")) {
                    // The ProductID text is stored as SubscriptionProductID.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("PurchaseToken")) {
                    // The PurchaseToken text is stored under PurchaseToken.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("LicenceKey")) {
                    // The LicenceKey text is stored as licenseKey; a non-empty key also sets a
                    // status code.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Devices")) {
                    // A new list per Devices element, so a second list in the same reply replaces
                    // the first rather than growing it.
                    arDeviceInfo = new ArrayList<DeviceInfo>();
                } else if (localName.equals("Device")) {
                    // A new record per Device. Its fields come from the leaf elements that follow,
                    // up to the Device end tag.
                    oDeviceInfo = new DeviceInfo();
                } else if (localName.equals("Status")) {
                    // The Status text becomes a DeviceStatus value through getDeviceStatusEnum at
                    // the end tag.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DeviceID")) {
                    // The DeviceID text goes both into the record and into the deviceID
                    // preference, for every device.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Flags")) {
                    // The Flags text is parsed as int at the end tag, and the tablet marker is
                    // derived from it.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("AndroidVersion")) {
                    // The AndroidVersion text is stored on the record as a string.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("IMEI")) {
                    // The IMEI text must arrive before SN in the same Device, because the SN end
                    // tag compares both values.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("SN")) {
                    // The SN end tag also decides whether this record is the running device.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("ModelNo")) {
                    // The ModelNo text goes to setModelNumber.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Manufacturer")) {
                    // The Manufacturer text goes to setManufacturer.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("CreateDate")) {
                    // The CreateDate text is parsed with Long.parseLong. Empty text throws and
                    // ends the parse, unlike LastActionDT.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("LastActionDT")) {
                    // The LastActionDT text may be empty; the end tag then leaves the record's
                    // last-activity date unset.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("DisplayName")) {
                    // The DisplayName text is stored as the record's nickname.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("OldDeviceID")) {
                    // The OldDeviceID text is stored on the record, unchanged.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {

                // Each branch reads the buffer collected since the matching start tag. Elements
                // that were not collected never reach these branches with fresh text.
                if (localName.equals("UserID")) {
                    // UserID
                    oSharedPreferences.setPreferences("UserID", Integer.parseInt(sbCurrentString.toString()));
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
                    // The key is spelled Subfreq; other code must read the same spelling.
                    oSharedPreferences.setPreferences("Subfreq", SubFreq);
                } else if (localName.equals("IsTrial")) {
                    // IsTrial
                    oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                } else if (localName.equals("IsAccountExpired")) {
                    // IsAccountExpired
                    if (Boolean.valueOf(sbCurrentString.toString())) {
                        // A true value sets both isExpired and AOS_STATUS_CODE 1057.
                        oSharedPreferences.setPreferences("isExpired", true);
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
                    } else {
                        // isExpired is written only when it was true before, so a false reply on a
                        // fresh install leaves the key absent rather than storing false.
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
                    // The gift object exists only if some BonusGBGift start reported it claimed,
                    // so an unclaimed gift writes nothing here.
                    if (oBonusGiftInfo != null) {
                        // The element text is the gift size, parsed as long. Text that is not a
                        // number throws before anything is written.
                        oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                        oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);

                        oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()));
                        // Marks that the stored gift came from this sign-up reply; the
                        // authenticate and migrate handlers do not set this key.
                        oSharedPreferences.setPreferences("BonusGiftFromSignUp", true);
                    }
                } else if (localName.equals("TotalBonusSpace")) {
                    // FlagsCapacity
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    // Stored as the boxed Long total built since the TotalBonusSpace start,
                    // together with the merged flag map written just before.
                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity);
                } else if (localName.equals("Devices")) {
                    // The whole list goes to storage at once, after every Device end has appended
                    // its record.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals("Device")) {
                    // The record joins the list only after all of its leaf elements, so storage
                    // receives complete records.
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals("Status")) {
                    // Status text is mapped by getDeviceStatusEnum, and only the mapped value is
                    // kept on the record.
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals("DeviceID")) {
                    // DeviceID
                    oSharedPreferences.setPreferences("deviceID", sbCurrentString.toString());
                    // With several devices, the preference ends up holding the id from the last
                    // DeviceID element in the reply.
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                } else if (localName.equals("Flags")) {
                    // Flags; bit 4 marks a tablet
                    int device_flags = Integer.parseInt(sbCurrentString.toString());
                    // The raw flag value is kept as well, so other bits remain available to
                    // readers of DeviceInfo.
                    oDeviceInfo.setFlags(device_flags);
                    // Tests the bit with value 4. For example, flags 6 gives 6 & 4 = 4, a tablet;
                    // flags 3 gives 0, not a tablet.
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
                    // Compares the IMEI read earlier in this Device with this serial number. An
                    // IMEI element that comes later in the record is not considered.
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
                        // Parsed only when the text is non-empty. Non-numeric text still throws
                        // and stops the parse.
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
                    // Reads back the value just written. Any non-empty key sets AOS_STATUS_CODE
                    // 1056; an empty one leaves the previous code in place.
                    if (!GSUtilities.isNullOrEmpty(oSharedPreferences.getPreferences("licenseKey", ""))) {
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
                    }
                }

                // Closing the flag here keeps the text between this end tag and the next start tag
                // out of the buffer.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    // Joins text pieces the parser may split, for example a long token delivered
                    // in two calls.
                    sbCurrentString.append(ch, start, length);
                }
            }
        };
        // Results live only in preferences, DataStorage and arDeviceInfo; nothing is returned.
        parseXml(sXMLResult, handler, "ParserManager : vParseAddUser");
    }

    /**
     * Reads the sign-in reply. It stores user, plan, bonus and subscription values like the
     * add-user parse, and adds name, email, phone, referral, usage, monthly-plan and statistics
     * values. Devices are built as DeviceInfo records, and when a record matches this device its
     * id, used space, category sizes and upload count go to preferences.
     */
    public void  vParseAuthenticateXML(String sXMLResult){
        DefaultHandler dhandler = new DefaultHandler() {
            // Built up by the statistics end tags. It is created at the IsSubscribe, ExternalID
            // and AccountStatistics start tags, so one of these must come before the first count
            // element.
            StringBuilder sbAccountStatistic;
            // Category sizes keyed by element name. It is created at the AccountStatistics start
            // and written to DataStorage at its end, so size elements outside that section have no
            // map to go into.
            HashMap<String,String>		CategoriesSizes;
            //Device
            DeviceInfo 	oDeviceInfo;

            // Not annotated, but it overrides DefaultHandler.startElement by signature, so the
            // parser calls it for every start tag.
            public void startElement(String uri, String localName,
                                     String qName, Attributes attributes)
                    throws SAXException {

                // Reset at every start tag. Container elements such as Devices or TotalBonusSpace
                // therefore never collect text.
                bStoringCharacters = false;

                // Authenticate xml
                if ( localName.equals("UserID")){

                    // The UserID text is parsed as int at the end tag; non-numeric text stops the
                    // parse.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("Guid")){

                    // The Guid text is stored as guid.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("Country")){

                    // The Country text is stored under Country.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("Name")){

                    // The Name text is stored under the key name.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("Email")){
                    // The Email text is stored under userName.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("MobileNo")){
                    // The MobileNo text is split into country code and local number at the end
                    // tag.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("CountryCode")){
                    // The CountryCode text is stored as country_code. If it appears before
                    // MobileNo, the phone split uses this value.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("LicenceKey")){
                    // The LicenceKey text is stored as licenseKey, and a status code is set when
                    // it is non-empty.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("ReferralCode")){
                    // The ReferralCode text is stored under ReferralCode.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }else if ( localName.equals("TotalCapacity")){
                    // The TotalCapacity text is stored as Capacity.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("SocialId")){
                    // The SocialId text is stored as LoginId.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("SocialMethod")){
                    // The SocialMethod text is stored as LoginMethod.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("Capacity")){
                    // The Capacity text is stored as PlanCapacity.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("RegEndDate")){
                    // The RegEndDate text is stored as a string; no date parsing is done.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }

                else if ( localName.equals("TotalBonusSpace")){

                    // Starts from the stored flag map, so flags missing from this reply keep their
                    // stored value. The bonus children below need this to run first.
                    MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
                    // Restarts the total. For example, three 107374182 flags true and the rest
                    // false give 322122546 at the end tag.
                    FlagsCapacity = 0L;

                }
                else if ( localName.equals("ClickMe")){

                    // Key 1 receives 1 only when the first attribute reads "true" in any letter
                    // case.
                    MoreSpaceItems.put(1, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("RateUs")){

                    // Key 2, same rule.
                    MoreSpaceItems.put(2, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)))
                    {
                        // AppRated is only ever set to true here; a false RateUs leaves an earlier
                        // true in place.
                        oSharedPreferences.setPreferences("AppRated", true);
                        FlagsCapacity += 322122547;
                    }

                }
                else if ( localName.equals("FacebookLike")){

                    // Key 16.
                    MoreSpaceItems.put(16, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("FacebookShare")){

                    // Key 4.
                    MoreSpaceItems.put(4, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("TwitterFollow")){

                    // Key 32.
                    MoreSpaceItems.put(32, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("TwitterTweet")){

                    // Key 8.
                    MoreSpaceItems.put(8, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("InstagramTweet")){

                    // Key 2097152, from the element named InstagramTweet.
                    MoreSpaceItems.put(2097152, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("ZoolzLike")){

                    // Key 4194304.
                    MoreSpaceItems.put(4194304, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("CloudGalleryInstall")){

                    // Key 16777216.
                    MoreSpaceItems.put(16777216, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("CloudGalleryRate")){

                    // Key 33554432.
                    MoreSpaceItems.put(33554432, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("GLockInstall")){

                    // Key 134217728.
                    MoreSpaceItems.put(134217728, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("GLockRate")){

                    // Key 268435456.
                    MoreSpaceItems.put(268435456, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                } else if (localName.equals("ZoolzIntelligentReview")) {

                    // Key 536870912, with the larger amount 322122547 added when true.
                    MoreSpaceItems.put(536870912, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 322122547;

                } else if (localName.equals(1073741824)) {

                    MoreSpaceItems.put(1073741824, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 1073741824;

                }
                else if ( localName.equals("GooglePlusFollow")){

                    // Key 4096.
                    MoreSpaceItems.put(4096, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("GooglePlus1")){

                    // Key 512.
                    MoreSpaceItems.put(512, (Boolean.valueOf(attributes.getValue(0)) ) ? 1: 0);
                    if (Boolean.valueOf(attributes.getValue(0)) )
                        FlagsCapacity += 107374182;

                }
                else if ( localName.equals("UserFlags")){
                    // The UserFlags text is parsed as long at the end tag and stored under
                    // STORE_FLAGS.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("InviteFriends")){
                    // The first and fourth attributes, by position, become MaxInviteCapacity and
                    // InviteFriendsCapacity. A missing one gives null to Long.valueOf, which
                    // throws and ends the parse.
                    oSharedPreferences.setPreferences("MaxInviteCapacity", Long.valueOf(attributes.getValue(0)));
                    oSharedPreferences.setPreferences("InviteFriendsCapacity", Long.valueOf(attributes.getValue(3)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("WatchedVideos")){
                    // The first and third attributes become MaxWatchedVedioCapacity and
                    // AdVedioCapacity.
                    oSharedPreferences.setPreferences("MaxWatchedVedioCapacity", Long.valueOf(attributes.getValue(0)));
                    oSharedPreferences.setPreferences("AdVedioCapacity", Long.valueOf(attributes.getValue(2)));
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("AdsBonusSpace")){
                    // The AdsBonusSpace text is parsed as long into TapjoyBonusCapacity.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("BonusGBGift")){
                    // Only "true" at position 4 builds a new gift object. Otherwise the field
                    // keeps whatever an earlier parse left in it.
                    Boolean BonusClaimed = Boolean.valueOf(attributes.getValue(4));

                    if(BonusClaimed){
                        // Positions 0 to 3 fill the totals, invitations, invite flag and code of
                        // the gift.
                        oBonusGiftInfo = new BonusGiftInfo();
                        oBonusGiftInfo.SetCanInvite(Boolean.valueOf(attributes.getValue(2)));
                        oBonusGiftInfo.SetClaimed(BonusClaimed);
                        oBonusGiftInfo.SetCode(String.valueOf(attributes.getValue(3)));
                        oBonusGiftInfo.SetInvitations(Integer.valueOf(attributes.getValue(1)));
                        oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf(attributes.getValue(0)));
                    }

                    // The gift size arrives as the element text and is applied at the end tag.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("UsedSpace")){
                    // The UsedSpace text is stored as the string UserUsedSpace.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("ProductID")){
                    // The ProductID text is stored as SubscriptionProductID.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("PurchaseToken")){
                    // The PurchaseToken text is stored as PurchaseToken.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("SubFreq")){
                    // The SubFreq text is parsed as int into Subfreq.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("IsTrial")){
                    // The IsTrial text is stored as the boolean isTrail.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("IsAccountExpired")){
                    // The IsAccountExpired text sets or clears the expiry markers.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("IsAllowMonthlyPlan")){
                    // The IsAllowMonthlyPlan text is stored as the boolean IsAllowedMonthly.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("PlanName")){
                    // The PlanName text is stored as PlanType.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                }
                else if ( localName.equals("IsRooted")){
                    // The IsRooted text is stored as isAppsBackupAcivated.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("IsSubscribe")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    // Starts a fresh statistics string. Text built from an earlier section is
                    // dropped at this point.
                    sbAccountStatistic = new StringBuilder();

                } else if (localName.equals("ExternalID")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    // Starts a fresh statistics string as well. The statistics elements must
                    // therefore follow the last of IsSubscribe, ExternalID and AccountStatistics.
                    sbAccountStatistic = new StringBuilder();

                } else if (localName.equals("AccountStatistics")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                    // The builder that the count and size end tags extend; its text is saved at
                    // the SmartAppsSize end.
                    sbAccountStatistic = new StringBuilder();
                    // A new map per statistics section. The size end tags put into it, and the
                    // section end writes it.
                    CategoriesSizes = new HashMap<String, String>();

                } else if (localName.equals("VideosCount")) {
                    // The VideosCount text opens the statistics string and is also stored as the
                    // int VideosCount.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("PhotosCount")) {
                    // The PhotosCount text is appended and also stored as the int PhotosCount.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("FilesCount")) {
                    // The FilesCount text is appended as DocumentCount and stored as the int
                    // DocumentsCount.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("MusicCount")) {
                    // The MusicCount text is appended and stored as the int MusicsCount.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("AppsCount")) {
                    // The AppsCount text is only appended to the statistics string.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("VideosSize")) {
                    // The VideosSize text is appended and also kept in the sizes map under
                    // VideosSize.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("PhotosSize")) {
                    // Each size element from here to SmartAppsSize is both appended and put into
                    // the sizes map under its own element name.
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
                    // The CalendarSize text is appended with a closing marker and mapped.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("SmartAppsSize")) {
                    bStoringCharacters = true;
                    // The SmartAppsSize text is appended last, and at its end tag the whole string
                    // is saved as UserStatistic.
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("TotalCount")) {
                    bStoringCharacters = true;
                    // TotalCount text is collected, but its end tag stores nothing.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("Devices")) {
                    // A new device list per Devices element.
                    arDeviceInfo = new ArrayList<DeviceInfo>();

                } else if (localName.equals("Device")) {
                    // A new record per Device. The leaf elements below fill it.
                    oDeviceInfo = new DeviceInfo();

                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    // The Status text is mapped to a DeviceStatus at the end tag.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceID")) {
                    bStoringCharacters = true;
                    // The DeviceID text is stored on the record. It reaches the preference only if
                    // the SN end tag finds a match with this device.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("GoogleDeviceID")) {
                    bStoringCharacters = true;
                    // The GoogleDeviceID text is stored on the record.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceUsedSpace")) {
                    bStoringCharacters = true;
                    // The DeviceUsedSpace text is stored on the record. It must come before SN for
                    // this device's value to reach the DeviceUsedSpace preference.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("Flags")) {
                    bStoringCharacters = true;
                    // The Flags text is parsed as int; the bit with value 4 sets the tablet
                    // marker.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("Settings")) {
                    // rebuild the device settings element from its attributes
                    String sDeviceSettings = "<Settings ";
                    // Rebuilds the element from all of its attributes in the order the parser
                    // reports them. For example, BP="1" and BM="1" give <Settings BP="1" BM="1"
                    // />.
                    for (int i = 0; i < attributes.getLength(); i++) {
                        sDeviceSettings += attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\" ";
                    }
                    // Appending " />" after the trailing space of the last attribute leaves two
                    // spaces before the slash. With no attributes the result is "<Settings  />".
                    sDeviceSettings = sDeviceSettings + " />";
                    // Needs a Device start before it, since the record is created there.
                    oDeviceInfo.setDeviceSetting(sDeviceSettings);

                } else if (localName.equals("AndroidVersion")) {
                    bStoringCharacters = true;
                    // The AndroidVersion text is stored on the record.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("IMEI")) {
                    bStoringCharacters = true;
                    // The IMEI text must precede SN in the record for the same-device check.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("SN")) {
                    bStoringCharacters = true;
                    // The SN text triggers the same-device check at its end tag, and on a match
                    // the preference writes.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("ModelNo")) {
                    bStoringCharacters = true;
                    // The ModelNo text goes to setModelNumber.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("Manufacturer")) {
                    bStoringCharacters = true;
                    // The Manufacturer text goes to setManufacturer.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DeviceVideosCount")) {
                    bStoringCharacters = true;
                    // The per-device counts here and below are kept on the record as strings,
                    // without parsing.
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
                    // The per-device sizes are kept as strings. Five of them are also copied to
                    // preferences when the record is this device.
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
                    // The call-log, contacts, messages, bookmarks and settings sizes are kept only
                    // on the record.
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
                    // The DeviceTotalCount text is stored on the record. For this device it is
                    // also stored as UploadedFile.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("CreateDate")) {
                    bStoringCharacters = true;
                    // The CreateDate text is parsed as long; empty text throws.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("LastActionDT")) {
                    bStoringCharacters = true;
                    // The LastActionDT text is parsed only when non-empty.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("DisplayName")) {
                    bStoringCharacters = true;
                    // The DisplayName text is stored as the record's nickname.
                    sbCurrentString = new StringBuffer("");

                } else if (localName.equals("OldDeviceID")) {
                    bStoringCharacters = true;
                    // The OldDeviceID text is stored on the record.
                    sbCurrentString = new StringBuffer("");
                }
            }

            // Dispatches on the element name alone. The same name in another section, for example
            // Status, takes the same branch wherever it appears.
            public void endElement(String uri, String localName, String qName)
                    throws SAXException {

                if ( localName.equals("UserID")){

                    // Integer.parseInt rejects surrounding whitespace, so " 12" would stop the
                    // parse.
                    oSharedPreferences.setPreferences("UserID", Integer.parseInt(sbCurrentString.toString()));
                }
                else if ( localName.equals("Guid")){
                    oSharedPreferences.setPreferences("guid", sbCurrentString.toString());
                }
                else if ( localName.equals("Country")){

                    oSharedPreferences.setPreferences("Country", sbCurrentString.toString());

                }
                else if ( localName.equals("Name")){
                    // The preference key is name in lower case.
                    oSharedPreferences.setPreferences("name", sbCurrentString.toString());
                }
                else if ( localName.equals("Email")){
                    // The email is stored under userName.
                    oSharedPreferences.setPreferences("userName", sbCurrentString.toString());
                }
                else if ( localName.equals("CountryCode")){
                    // Written before MobileNo only if the reply lists CountryCode first; the phone
                    // branch reads this key.
                    oSharedPreferences.setPreferences("country_code", sbCurrentString.toString());
                }
                else if ( localName.equals("MobileNo")) {

                    // The full number as sent, country code included.
                    String phone_number = sbCurrentString.toString();
                    // Empty text leaves both phone preferences as they were.
                    if (!TextUtils.isEmpty(phone_number)) {

                        // Reads the code stored by this reply or by an earlier one.
                        String sCountryCode = oSharedPreferences.getPreferences("country_code", "");
                        // With a known code, only its length is used: that many leading characters
                        // are dropped from the number.
                        if (!TextUtils.isEmpty(sCountryCode)) {

                            // The cut counts characters of the stored code and does not compare
                            // them with the number's start.
                            int fIndex = sCountryCode.length();
                            // For example, code "1" and number "15550001234" give "5550001234". A
                            // number shorter than the code makes substring throw, which ends the
                            // parse.
                            phone_number = phone_number.substring(fIndex, phone_number.length());

                        } else {

                            // Without a stored code, GSUtilities splits the full number into code
                            // and local part, and the code is then saved for later replies.
                            sCountryCode = GSUtilities.sGetCountryCodeFromFullPhone(phone_number);
                            phone_number = GSUtilities.sGetPhoneFromFullPhone(phone_number);
                            oSharedPreferences.setPreferences("country_code", sCountryCode);
                        }

                        // Stores only the local part, whichever branch produced it.
                        oSharedPreferences.setPreferences("phone_number", phone_number);
                    }
                }
                else if ( localName.equals("LicenceKey")) {
                    // Written before the check below, which reads it back.
                    oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());
                    // Any non-empty key sets AOS_STATUS_CODE 1056. An empty key stores "" and
                    // leaves the code unchanged.
                    if (!GSUtilities.isNullOrEmpty(oSharedPreferences.getPreferences("licenseKey",""))){
                            oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1056);
                    }
                }
                else if ( localName.equals("ReferralCode")) {

                    // The ReferralCode text is stored unchanged.
                    oSharedPreferences.setPreferences("ReferralCode", sbCurrentString.toString());

                }
                else if ( localName.equals("TotalCapacity")) {

                    // TotalCapacity text is stored as the string Capacity.
                    oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());

                }
                else if ( localName.equals("SocialId")) {

                    // Sign-in identity, under LoginId.
                    oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());

                }
                else if ( localName.equals("SocialMethod")) {

                    // Sign-in method, under LoginMethod.
                    oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());

                }
                else if ( localName.equals("Capacity")) {

                    // Plan capacity, under PlanCapacity, as text.
                    oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());

                }
                else if ( localName.equals("RegEndDate")) {

                    // The registration end date, stored as text.
                    oSharedPreferences.setPreferences("RegEndDate", sbCurrentString.toString());

                }
                else if ( localName.equals("InviteFriends")) {

                    // The text of InviteFriends, stored as a string, separately from its attribute
                    // values stored at the start tag.
                    oSharedPreferences.setPreferences("InviteCapacity", sbCurrentString.toString());

                }
                else if ( localName.equals("WatchedVideos")) {

                    // Parsed as long. Non-numeric text throws before the write.
                    oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()));
                }
                else if ( localName.equals("AdsBonusSpace")) {

                    // Parsed as long into TapjoyBonusCapacity.
                    oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()));

                }
                else if ( localName.equals("BonusGBGift")) {

                    // A gift object exists only if a claimed BonusGBGift start built one.
                    if(oBonusGiftInfo != null){
                        // The gift size from the text, parsed as long, completes the object before
                        // it is written.
                        oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                        oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);
                        // The same size is also kept as a plain preference.
                        oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()));
                    }

                }
                else if	( localName.equals("TotalBonusSpace")) {

                    // The merged flag map, including keys this reply did not mention, replaces the
                    // stored one.
                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                    // The total built from the true flags of this reply only.
                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity);

                }
                else if ( localName.equals("UserFlags")) {

                    // Parsed as long; empty text throws.
                    oSharedPreferences.setPreferences("STORE_FLAGS", Long.valueOf(sbCurrentString.toString()));

                }
                else if ( localName.equals("UsedSpace")) {
                    // Used space is stored as text under UserUsedSpace.
                    oSharedPreferences.setPreferences("UserUsedSpace", sbCurrentString.toString());
                }
                else if ( localName.equals("ProductID")) {
                    // Product id under SubscriptionProductID.
                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());
                }
                else if ( localName.equals("PurchaseToken")) {
                    // Purchase token under PurchaseToken.
                    oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());
                }
                else if ( localName.equals("SubFreq")) {
                    // SubFreq must be an int; anything else stops the parse.
                    int SubFreq =Integer.parseInt(sbCurrentString.toString());
                    oSharedPreferences.setPreferences("Subfreq", SubFreq);
                }
                else if ( localName.equals("IsTrial")) {
                    // Stored under the key spelled isTrail.
                    oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));
                }
                else if ( localName.equals("IsAccountExpired")) {
                    // False, or any text other than "true", clears isExpired, and only if it was
                    // set.
                    if(!Boolean.valueOf(sbCurrentString.toString()))
                    {
                        if (oSharedPreferences.getPreferences("isExpired", false)){
                            oSharedPreferences.setPreferences("isExpired", false);
                        }
                    }else{
                        // True sets both isExpired and AOS_STATUS_CODE 1057.
                        oSharedPreferences.setPreferences("isExpired", true);
                        oSharedPreferences.setPreferences("AOS_STATUS_CODE", 1057);
                    }
                }
                else if ( localName.equals("IsAllowMonthlyPlan")) {
                    // Stored under IsAllowedMonthly.
                    oSharedPreferences.setPreferences("IsAllowedMonthly", Boolean.valueOf(sbCurrentString.toString()));
                }
                else if ( localName.equals("PlanName")) {
                    // The plan name is stored as PlanType.
                    oSharedPreferences.setPreferences("PlanType", sbCurrentString.toString());
                }
                else if ( localName.equals("IsRooted")) {
                    // The IsRooted value is stored as isAppsBackupAcivated.
                    oSharedPreferences.setPreferences("isAppsBackupAcivated", Boolean.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("IsSubscribe")) {
                    // Subscription state, as a boolean.
                    oSharedPreferences.setPreferences("IsSubscribe", Boolean.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("ExternalID")) {
                    // The external id, stored as text.
                    oSharedPreferences.setPreferences("ExternalID", sbCurrentString.toString());
                } else if (localName.equals("VideosCount")) {

                    // Starts the attribute-style statistics string. For example, 3 videos and 5
                    // photos build UserData VideoCount="3" PhotoCount="5".
                    sbAccountStatistic.append("UserData VideoCount=\"" + sbCurrentString.toString() + "\"");
                    // Integer.valueOf on the same text, so a non-numeric count stops the parse.
                    oSharedPreferences.setPreferences("VideosCount", Integer.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("PhotosCount")) {

                    // Appended after VideosCount. The string follows document order, not a fixed
                    // order.
                    sbAccountStatistic.append(" PhotoCount=\"" + sbCurrentString.toString() + "\"");
                    oSharedPreferences.setPreferences("PhotosCount", Integer.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("FilesCount")) {

                    // The attribute name is DocumentCount, and the preference is DocumentsCount.
                    sbAccountStatistic.append(" DocumentCount=\"" + sbCurrentString.toString() + "\"");
                    // Files are stored under DocumentsCount.
                    oSharedPreferences.setPreferences("DocumentsCount", Integer.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("MusicCount")) {

                    // Music count, appended and stored under MusicsCount.
                    sbAccountStatistic.append(" MusicCount=\"" + sbCurrentString.toString() + "\"");
                    // Note the key spelling MusicsCount.
                    oSharedPreferences.setPreferences("MusicsCount", Integer.valueOf(sbCurrentString.toString()));

                } else if (localName.equals("AppsCount")) {

                    // Apps count goes only into the string.
                    sbAccountStatistic.append(" AppsCount=\"" + sbCurrentString.toString() + "\"");
                } else if (localName.equals("VideosSize")) {

                    // Sizes are appended unchanged, as text; no unit conversion is done.
                    sbAccountStatistic.append(" VideoSize=\"" + sbCurrentString.toString() + "\"");
                    // Keyed by the element name, so readers of the map use VideosSize, PhotosSize
                    // and so on.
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

                    // Appends the setting size with a closing marker and maps it under
                    // SettingsSize.
                    sbAccountStatistic.append(" SettingSize=\"" + sbCurrentString.toString() + "\"/>");
                    CategoriesSizes.put("SettingsSize", sbCurrentString.toString());

                } else if (localName.equals("CalendarSize")) {

                    // Appends the calendar size with a closing marker and maps it under
                    // CalendarSize.
                    sbAccountStatistic.append(" CalendarSize=\"" + sbCurrentString.toString() + "\"/>");
                    CategoriesSizes.put("CalendarSize", sbCurrentString.toString());

                } else if (localName.equals("SmartAppsSize")) {

                    // The last statistics element, so the string is complete once this is
                    // appended.
                    sbAccountStatistic.append(" SmartAppsSize=\"" + sbCurrentString.toString() + "\"/>");
                    // Saved only here. A reply without SmartAppsSize stores no UserStatistic.
                    oSharedPreferences.setPreferences("UserStatistic", sbAccountStatistic.toString());
                    CategoriesSizes.put("SmartAppsSize", sbCurrentString.toString());
                } else if (localName.equals("AccountStatistics")) {

                    // Written once, at the end of the section, with every size collected inside
                    // it.
                    oDataStorage.vWriteCategoriesSizesHash(CategoriesSizes);
                } else if (localName.equals("TotalCount")) {
                    // the total count is read but not stored

                } else if (localName.equals("Devices")) {

                    // Saves all parsed records together through vWriteDeviceInfoList.
                    oDataStorage.vWriteDeviceInfoList(arDeviceInfo);
                } else if (localName.equals("Device")) {

                    // Adds the finished record to the list.
                    arDeviceInfo.add(oDeviceInfo);
                } else if (localName.equals("Status")) {

                    // Maps the status text to the enum.
                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
                } else if (localName.equals("DeviceID")) {

                    // Only the record receives the id here; the preference is written at the SN
                    // end when the record is this device.
                    oDeviceInfo.setDeviceID(sbCurrentString.toString());
                } else if (localName.equals("GoogleDeviceID")) {

                    // Stores the Google id on the record.
                    oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
                } else if (localName.equals("DeviceUsedSpace")) {

                    // Used space on the record. The SN end tag copies it to preferences for this
                    // device.
                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());
                } else if (localName.equals("Flags")) {
                    // Integer.parseInt on the flags text; non-numeric text stops the parse.
                    int device_flags = Integer.parseInt(sbCurrentString.toString());
                    oDeviceInfo.setFlags(device_flags);
                    // flag bit 4 marks a tablet
                    if ((device_flags & 4) == 4) {
                        oDeviceInfo.setIsTablet(true);
                    } else {
                        oDeviceInfo.setIsTablet(false);
                    }

                } else if (localName.equals("AndroidVersion")) {

                    // Android version, as text.
                    oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
                } else if (localName.equals("IMEI")) {

                    // The IMEI must be set before the SN check below.
                    oDeviceInfo.setIMEI(sbCurrentString.toString());
                } else if (localName.equals("SN")) {

                    // The serial number, then the same-device check.
                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());
                    // The comparison uses the IMEI and serial number stored on this record.
                    boolean isSameDevice = oUtility
                            .bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber());
                    // The marker is read by later end tags in the same record, such as the sizes
                    // and the total count.
                    oDeviceInfo.setThisDevice(isSameDevice);
                    // Only the record for this device writes preferences.
                    if (isSameDevice) {
                        // The DeviceID element must come before SN in the record, or this value is
                        // still unset.
                        String deviceId = oDeviceInfo.getDeviceID();
                        // An id that fails DeviceInfoUtil.isValidDeviceID is logged instead, and
                        // the preference keeps its previous value.
                        if (DeviceInfoUtil.isValidDeviceID(deviceId)) {
                            // Stores the checked id under deviceID.
                            oSharedPreferences.setPreferences("deviceID", deviceId);
                        } else {
                            // The logged line includes the rejected value, for example DeviceId =
                            // null when the element was missing.
                            oG9Log.Log("ParserManager : vParseAuthenticateXML : DeviceId = " + deviceId);
                        }
                        // The used space read earlier in this record, under DeviceUsedSpace.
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

                    // Stores the videos size on the record.
                    oDeviceInfo.setVideosSize(sbCurrentString.toString());
                    // The marker set at SN decides the copy, so size elements placed before SN are
                    // never copied.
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

                    // Apps size on the record.
                    oDeviceInfo.setAppsSize(sbCurrentString.toString());

                    if (oDeviceInfo.getThisDevice())
                        oSharedPreferences.setPreferences("DeviceAppsSize", sbCurrentString.toString());
                } else if (localName.equals("DeviceCallLogSize")) {

                    // Call-log, contacts, messages, bookmarks and settings sizes stay on the
                    // record only.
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

                    // Stores the total count on the record.
                    oDeviceInfo.setTotalCount(sbCurrentString.toString());
                    // Copied for this device only, as the string UploadedFile.
                    if (oDeviceInfo.getThisDevice()) {

                        String numOfUploadedFile = sbCurrentString.toString();
                        oSharedPreferences.setPreferences("UploadedFile", numOfUploadedFile);
                    }
                } else if (localName.equals("CreateDate")) {

                    // Parsed as long; empty text throws.
                    oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("LastActionDT")) {

                    // Empty text is skipped and the date stays unset.
                    if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
                        oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
                } else if (localName.equals("DisplayName")) {

                    // The display name becomes the nickname.
                    oDeviceInfo.setNickName(sbCurrentString.toString());
                } else if (localName.equals("OldDeviceID")) {
                    oDeviceInfo.setOldDeviceId(sbCurrentString.toString());
                }

                // Closed here so that text between elements is ignored.
                bStoringCharacters = false;
            }
            // Not annotated, but it overrides DefaultHandler.characters by signature.
            public void characters(char ch[], int start, int length)
                    throws SAXException {

                if ( bStoringCharacters ){
                    // Joins split text pieces into one value.
                    sbCurrentString.append(ch, start, length);
                }
            }
        };

        // Synchronous. Preferences and storage reflect the reply, or the part read before a
        // failure, when this returns.
        parseXml(sXMLResult, dhandler, "ParserManager : vParseAuthenticateXML");
    }


	/**
	 * Reads the reply to moving an account to this device. It stores user, plan, bonus,
	 * subscription and statistics values like the sign-in parse. Here the device that takes over
	 * is marked by the AutoMigration element rather than by comparing IMEI and serial. The
	 * statistics string is saved at SettingsSize, and no category-size map is kept.
	 */
	public void vParseMigrateXML(String sXMLResult) {

		DefaultHandler defaultHandler = new DefaultHandler()
		{

			// Current device record, created at each Device start.
			DeviceInfo oDeviceInfo;
			// Set from the AutoMigration text and read at the DeviceID and DeviceTotalCount ends.
			// It is not reset at Device, so it keeps the last value seen until another
			// AutoMigration element arrives.
			Boolean bThisDevice = false;
			// Created at the VideosCount start, so VideosCount must be the first statistics
			// element for the later appends to have a builder.
			StringBuilder sbAccountStatistic;

			// Each text element below replaces the buffer and opens the flag. The nested else-if
			// chain matches at most one name per start tag.
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				//Reset for Characters
				bStoringCharacters = false;

	            // User info part.
				if(localName.equals("UserID"))
				{
					// The UserID text is parsed as int at the end tag.
					bStoringCharacters = true;
					sbCurrentString  = new StringBuffer("");

				}else
					if(localName.equals("Guid"))
					{
						// The Guid text is stored as guid.
						bStoringCharacters = true;
						sbCurrentString  = new StringBuffer("");

					}else
						if(localName.equals("Country"))
						{
							// The Country text is stored under Country.
							bStoringCharacters = true;
							sbCurrentString  = new StringBuffer("");

						}else
							if(localName.equals("Name"))
							{
								// The Name text is stored as name.
								bStoringCharacters = true;
								sbCurrentString  = new StringBuffer("");

							}else
								if(localName.equals("Email"))
								{
									// The Email text is stored as userName.
									bStoringCharacters = true;
									sbCurrentString  = new StringBuffer("");

								}else
									if(localName.equals("MobileNo"))
									{
										// The MobileNo text is split at the end tag using the
										// stored country code.
										bStoringCharacters = true;
										sbCurrentString  = new StringBuffer("");

									}else
										if(localName.equals("CountryCode"))
										{
											// The CountryCode text is stored as country_code.
											bStoringCharacters = true;
											sbCurrentString  = new StringBuffer("");

										}else
											if(localName.equals("LicenceKey"))
											{
												// The LicenceKey text is stored as licenseKey.
												// Unlike the add-user and sign-in parses, no status
												// code is set here.
												bStoringCharacters = true;
												sbCurrentString  = new StringBuffer("");

											}else
												if(localName.equals("ReferralCode"))
												{
													// The ReferralCode text is stored under
													// ReferralCode.
													bStoringCharacters = true;
													sbCurrentString  = new StringBuffer("");

												}else
													if(localName.equals("TotalCapacity"))
													{
														// The TotalCapacity text is stored as Capacity.
														bStoringCharacters = true;
														sbCurrentString  = new StringBuffer("");

													}else
														if(localName.equals("SocialId"))
														{
															// The SocialId text is stored as LoginId.
															bStoringCharacters = true;
															sbCurrentString  = new StringBuffer("");

														}else
															if(localName.equals("SocialMethod"))
															{
																// The SocialMethod text is stored as LoginMethod.
																bStoringCharacters = true;
																sbCurrentString  = new StringBuffer("");

															}else
																if(localName.equals("Capacity"))
																{
																	// The Capacity text is stored as PlanCapacity.
																	bStoringCharacters = true;
																	sbCurrentString  = new StringBuffer("");

																}else
																	// This `FlagsCapacity` is total bonus space which obtains from MoreSpace module's items.
																	if(localName.equals("TotalBonusSpace"))
																	{
																		// Merges into the stored map, so unmentioned keys
																		// keep their value. The bonus children below need
																		// this to run first.
																		MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
																		// Zero before the flags; the end tag saves the sum.
																		FlagsCapacity = 0L;
																	}else
																		if (localName.equals("ClickMe")) // 100MB
																		{
																			// Key 1, 1 or 0 depending on whether the first
																			// attribute reads "true".
																			MoreSpaceItems.put(1,Boolean.valueOf(attributes.getValue(0))? 1:0);
																			if(Boolean.valueOf(attributes.getValue(0)))
																			{
																				// The long literal keeps the addition in long
																				// arithmetic. It matches the int addition of the
																				// other handlers for these sizes.
																				FlagsCapacity = FlagsCapacity +  107374182L;
																			}

																		}
																		else
																			if (localName.equals("RateUs")) // 300MB
																			{
																				// Key 2.
																				MoreSpaceItems.put(2,Boolean.valueOf(attributes.getValue(0))? 1:0);
																				if(Boolean.valueOf(attributes.getValue(0)))
																				{
																					FlagsCapacity = FlagsCapacity + 322122547L;
																				}

																			}
																			else
																				if (localName.equals("FacebookLike")) //  100MB
																				{
																					// Key 16.
																					MoreSpaceItems.put(16,Boolean.valueOf(attributes.getValue(0))? 1:0);
																					if(Boolean.valueOf(attributes.getValue(0)))
																					{
																						FlagsCapacity = FlagsCapacity + 107374182L;
																					}

																				}
																				else
																					if (localName.equals("FacebookShare")) // 100MB
																					{
																						// Key 4.
																						MoreSpaceItems.put(4,Boolean.valueOf(attributes.getValue(0))? 1:0);
																						if(Boolean.valueOf(attributes.getValue(0)))
																						{
																							FlagsCapacity = FlagsCapacity + 107374182L;
																						}

																					}
																					else
																						if (localName.equals("TwitterFollow")) // 100MB
																						{
																							// Key 32.
																							MoreSpaceItems.put(32,Boolean.valueOf(attributes.getValue(0))? 1:0);
																							if(Boolean.valueOf(attributes.getValue(0)))
																							{
																								FlagsCapacity = FlagsCapacity + 107374182L;
																							}

																						}
																						else
																							if (localName.equals("TwitterTweet")) // 100MB
																							{
																								// Key 8.
																								MoreSpaceItems.put(8, Boolean.valueOf(attributes.getValue(0))? 1:0);
																								if(Boolean.valueOf(attributes.getValue(0)))
																								{
																									FlagsCapacity = FlagsCapacity + 107374182L;
																								}

																							}
																							else
																								if (localName.equals("InstagramTweet")) //100MB
																								{
																									// Key 2097152.
																									MoreSpaceItems.put(2097152, Boolean.valueOf(attributes.getValue(0))? 1:0);
																									if(Boolean.valueOf(attributes.getValue(0)))
																									{
																										FlagsCapacity = FlagsCapacity + 107374182L;
																									}
																								}
																								else
																									if (localName.equals("ZoolzLike")) // 100MB
																									{
																										// Key 4194304.
																										MoreSpaceItems.put(4194304, Boolean.valueOf(attributes.getValue(0))? 1:0);
																										if(Boolean.valueOf(attributes.getValue(0)))
																										{
																											FlagsCapacity = FlagsCapacity + 107374182L;
																										}
																									}
																									else
																										if (localName.equals("CloudGalleryInstall")) // 100MB
																										{
																											// Key 16777216.
																											MoreSpaceItems.put(16777216, Boolean.valueOf(attributes.getValue(0))? 1:0);
																											if(Boolean.valueOf(attributes.getValue(0)))
																											{
																												FlagsCapacity = FlagsCapacity + 107374182L;
																											}
																										}
																										else
																											if (localName.equals("CloudGalleryRate")) // 100MB
																											{
																												// Key 33554432.
																												MoreSpaceItems.put(33554432, Boolean.valueOf(attributes.getValue(0))? 1:0);
																												if(Boolean.valueOf(attributes.getValue(0)))
																												{
																													FlagsCapacity = FlagsCapacity + 107374182L;
																												}
																											}
																											else
																												if (localName.equals("GLockInstall")) // 100MB
																												{
																													// Key 134217728.
																													MoreSpaceItems.put(134217728, Boolean.valueOf(attributes.getValue(0))? 1:0);
																													if(Boolean.valueOf(attributes.getValue(0)))
																													{
																														FlagsCapacity = FlagsCapacity + 107374182L;
																													}
																												}
																												else
																													if (localName.equals("GLockRate")) // 100MB
																													{
																														// Key 268435456.
																														MoreSpaceItems.put(268435456, Boolean.valueOf(attributes.getValue(0))? 1:0);
																														if(Boolean.valueOf(attributes.getValue(0)))
																														{
																															FlagsCapacity = FlagsCapacity + 107374182L;
																														}
																													}
																													else
																														if (localName.equals("ZoolzIntelligentReview")) // 300MB
																														{
																															// Key 536870912.
																															MoreSpaceItems.put(536870912, Boolean.valueOf(attributes.getValue(0))? 1:0);
																															if(Boolean.valueOf(attributes.getValue(0)))
																															{
																																FlagsCapacity = FlagsCapacity + 322122547L;
																															}
																														}
																														else
																															if (localName.equals(1073741824)) // 1GB
																															{
																																MoreSpaceItems.put(1073741824, Boolean.valueOf(attributes.getValue(0))? 1:0);
																																if(Boolean.valueOf(attributes.getValue(0)))
																																{
																																	FlagsCapacity = FlagsCapacity + 1073741824L;
																																}

																															}
																															else
																																if (localName.equals("GooglePlusFollow")) // 100MB
																																{
																																	// Key 4096.
																																	MoreSpaceItems.put(4096, Boolean.valueOf(attributes.getValue(0))? 1:0);
																																	if(Boolean.valueOf(attributes.getValue(0)))
																																	{
																																		FlagsCapacity = FlagsCapacity + 107374182L;
																																	}

																																}
																																else
																																	if (localName.equals("GooglePlus1")) // 100MB
																																	{
																																		// Key 512.
																																		MoreSpaceItems.put(512, Boolean.valueOf(attributes.getValue(0))? 1:0);
																																		if(Boolean.valueOf(attributes.getValue(0)))
																																		{
																																			FlagsCapacity = FlagsCapacity + 107374182L;
																																		}
																																	}


                                                                else
                                                                    if(localName.equals("UserFlags"))
                                                                    {
                                                                        // The UserFlags text is parsed as long into
                                                                        // STORE_FLAGS.
                                                                        bStoringCharacters = true;
                                                                        sbCurrentString  = new StringBuffer("");

                                                                    }else
                                                                        if (localName.equals("InviteFriends"))
                                                                        {
                                                                            // longValue unboxes the parsed Long. A missing first
                                                                            // attribute makes Long.valueOf throw.
                                                                            oSharedPreferences.setPreferences("MaxInviteCapacity",Long.valueOf(attributes.getValue(0)).longValue());
                                                                            oSharedPreferences.setPreferences("InviteFriendsCapacity",Long.valueOf(attributes.getValue(3)).longValue());
                                                                            bStoringCharacters = true;
                                                                            sbCurrentString  = new StringBuffer("");

                                                                        }else
                                                                            if (localName.equals("WatchedVideos"))
                                                                            {
                                                                                // Positions 0 and 2, as in the other account
                                                                                // handlers.
                                                                                oSharedPreferences.setPreferences("MaxWatchedVedioCapacity",Long.valueOf(attributes.getValue(0)).longValue());
                                                                                oSharedPreferences.setPreferences("AdVedioCapacity",Long.valueOf(attributes.getValue(2)).longValue());
                                                                                bStoringCharacters = true;
                                                                                sbCurrentString  = new StringBuffer("");

                                                                            }else
                                                                                if(localName.equals("AdsBonusSpace"))
                                                                                {
                                                                                    // The AdsBonusSpace text is parsed as long into
                                                                                    // TapjoyBonusCapacity.
                                                                                    bStoringCharacters = true;
                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                }else
                                                                                    if(localName.equals("BonusGBGift"))
                                                                                    {
                                                                                        // Only "true" at position 4 builds a gift object.
                                                                                        Boolean BonusClaimed = Boolean.valueOf(attributes.getValue(4));

                                                                                        if(BonusClaimed)
                                                                                        {
                                                                                            // Replaces any gift object left by an earlier parse
                                                                                            // on this instance.
                                                                                            oBonusGiftInfo = new BonusGiftInfo();
                                                                                            oBonusGiftInfo.SetCanInvite(Boolean.valueOf(attributes.getValue(2)));
                                                                                            oBonusGiftInfo.SetClaimed(BonusClaimed);
                                                                                            oBonusGiftInfo.SetCode(String.valueOf(attributes.getValue(3)));
                                                                                            oBonusGiftInfo.SetInvitations(Integer.valueOf(attributes.getValue(1)));
                                                                                            oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf(attributes.getValue(0)));
                                                                                        }


                                                                                        // The gift size comes from the text and is applied
                                                                                        // at the end tag.
                                                                                        bStoringCharacters = true;
                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                    }else
                                                                                        if(localName.equals("UsedSpace"))
                                                                                        {
                                                                                            // The UsedSpace text is stored as UserUsedSpace.
                                                                                            bStoringCharacters = true;
                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                        }
                                                                                        else
                                                                                            if(localName.equals("ProductID"))// Product id
                                                                                            {
                                                                                                // The ProductID text is stored as
                                                                                                // SubscriptionProductID.
                                                                                                bStoringCharacters = true;
                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                            }else
                                                                                                if(localName.equals("PurchaseToken"))// Purchase token
                                                                                                {
                                                                                                    // The PurchaseToken text is stored as PurchaseToken.
                                                                                                    bStoringCharacters = true;
                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                }else
                                                                                                    if(localName.equals("SubFreq"))// sub freq
                                                                                                    {
                                                                                                        // The SubFreq text is parsed as int into Subfreq.
                                                                                                        bStoringCharacters = true;
                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                    }else
                                                                                                        if(localName.equals("IsTrial"))// is trial
                                                                                                        {
                                                                                                            // The IsTrial text is stored as isTrail.
                                                                                                            bStoringCharacters = true;
                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                        }else
                                                                                                            if(localName.equals("PlanName"))// PlanName
                                                                                                            {
                                                                                                                // The PlanName text is stored as PlanType.
                                                                                                                bStoringCharacters = true;
                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                            }else
                                                                                                                if(localName.equals("IsRooted"))
                                                                                                                {
                                                                                                                    // The IsRooted text is stored as
                                                                                                                    // isAppsBackupAcivated.
                                                                                                                    bStoringCharacters = true;
                                                                                                                    sbCurrentString  = new StringBuffer("");
                                                                                                                }else
                                                                                                                    if(localName.equals("VideosCount"))
                                                                                                                    {
                                                                                                                        // The VideosCount text opens the statistics string.
                                                                                                                        bStoringCharacters = true;
                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                        // The only place this handler creates the builder.
                                                                                                                        sbAccountStatistic = new StringBuilder();

                                                                                                                    }else
                                                                                                                        if(localName.equals("PhotosCount"))
                                                                                                                        {
                                                                                                                            // From here on, each count and size end tag appends
                                                                                                                            // one attribute to the builder.
                                                                                                                            bStoringCharacters = true;
                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                        }else
                                                                                                                            if(localName.equals("FilesCount"))
                                                                                                                            {
                                                                                                                                bStoringCharacters = true;
                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                            }else
                                                                                                                                if(localName.equals("MusicCount"))
                                                                                                                                {
                                                                                                                                    bStoringCharacters = true;
                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                }else
                                                                                                                                    if(localName.equals("AppsCount"))
                                                                                                                                    {
                                                                                                                                        bStoringCharacters = true;
                                                                                                                                        sbCurrentString  = new StringBuffer("");
                                                                                                                                    }else
                                                                                                                                        if(localName.equals("VideosSize"))
                                                                                                                                        {
                                                                                                                                            bStoringCharacters = true;
                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                        }else
                                                                                                                                            if(localName.equals("PhotosSize"))
                                                                                                                                            {
                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                            }else
                                                                                                                                                if(localName.equals("FilesSize"))
                                                                                                                                                {
                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                }else
                                                                                                                                                    if(localName.equals("MusicSize"))
                                                                                                                                                    {
                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                    }else
                                                                                                                                                        if(localName.equals("AppsSize"))
                                                                                                                                                        {
                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                        }else
                                                                                                                                                            if(localName.equals("CallLogSize"))
                                                                                                                                                            {
                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                            }else
                                                                                                                                                                if(localName.equals("ContactsSize"))
                                                                                                                                                                {
                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                }else
                                                                                                                                                                    if(localName.equals("MessagesSize"))
                                                                                                                                                                    {
                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                    }else
                                                                                                                                                                        if(localName.equals("BookmarksSize"))
                                                                                                                                                                        {
                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                        }else
                                                                                                                                                                            if(localName.equals("SettingsSize"))
                                                                                                                                                                            {
                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                // The SettingsSize end tag closes the string and
                                                                                                                                                                                // saves it as UserStatistic.
                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                            }else
                                                                                                                                                                                if(localName.equals("TotalCount"))
                                                                                                                                                                                {
                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                    // TotalCount text is collected, but its end tag does
                                                                                                                                                                                    // nothing.
                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                }else// Devices
                                                                                                                                                                                    if(localName.equals("Devices"))
                                                                                                                                                                                    {
                                                                                                                                                                                        // A new device list.
                                                                                                                                                                                        arDeviceInfo = new ArrayList<DeviceInfo>();

                                                                                                                                                                                    }else
                                                                                                                                                                                        if(localName.equals("Device"))
                                                                                                                                                                                        {
                                                                                                                                                                                            // A new device record.
                                                                                                                                                                                            oDeviceInfo = new DeviceInfo();

                                                                                                                                                                                        }else
                                                                                                                                                                                            if(localName.equals("Status"))
                                                                                                                                                                                            {
                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                // The Status text is mapped to the enum at the end
                                                                                                                                                                                                // tag.
                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                            }else
                                                                                                                                                                                                if(localName.equals("AutoMigration"))
                                                                                                                                                                                                {
                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                    // The AutoMigration text is read as a boolean into
                                                                                                                                                                                                    // bThisDevice. It must precede DeviceID and
                                                                                                                                                                                                    // DeviceTotalCount in the record to affect them.
                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                }else
                                                                                                                                                                                                    if(localName.equals("DeviceID"))
                                                                                                                                                                                                    {
                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                        // The DeviceID text goes to the record, and for the
                                                                                                                                                                                                        // migrated device also to preferences.
                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                    }else
                                                                                                                                                                                                        if(localName.equals("GoogleDeviceID"))
                                                                                                                                                                                                        {
                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                            // The GoogleDeviceID text is stored on the record.
                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                        }else
                                                                                                                                                                                                            if(localName.equals("DeviceUsedSpace"))
                                                                                                                                                                                                            {
                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                // The DeviceUsedSpace text is stored on the record
                                                                                                                                                                                                                // only.
                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                            }else
                                                                                                                                                                                                                if(localName.equals("Flags"))
                                                                                                                                                                                                                {
                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                    // The Flags text is parsed as int; the bit with
                                                                                                                                                                                                                    // value 4 sets the tablet marker.
                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                }else
                                                                                                                                                                                                                    if(localName.equals("Settings"))
                                                                                                                                                                                                                    {
                                                                                                                                                                                                                        // Rebuilt from the attributes, for example BV="1"
                                                                                                                                                                                                                        // gives <Settings BV="1"  />.
                                                                                                                                                                                                                        String sDeviceSettings = "<Settings ";
                                                                                                                                                                                                                        for(int i = 0; i < attributes.getLength(); i++)
                                                                                                                                                                                                                        {
                                                                                                                                                                                                                            sDeviceSettings += attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\" ";
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                        // The same closing text as in the other device
                                                                                                                                                                                                                        // handlers.
                                                                                                                                                                                                                        sDeviceSettings += " />";

                                                                                                                                                                                                                        // Needs the Device start first, which created the
                                                                                                                                                                                                                        // record.
                                                                                                                                                                                                                        oDeviceInfo.setDeviceSetting(sDeviceSettings);

                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                        if(localName.equals("AndroidVersion"))
                                                                                                                                                                                                                        {
                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                            // The AndroidVersion text is stored on the record.
                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                            if(localName.equals("IMEI"))
                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                // The IMEI text is stored on the record.
                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                if(localName.equals("SN"))
                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                    // The SN text sets the this-device marker on the
                                                                                                                                                                                                                                    // record, but this handler's preference writes use
                                                                                                                                                                                                                                    // bThisDevice instead.
                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                    if(localName.equals("ModelNo"))
                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                        // The ModelNo text is stored on the record.
                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                        if(localName.equals("Manufacturer"))
                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                            // The Manufacturer text is stored on the record.
                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                            if(localName.equals("DeviceVideosCount"))
                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                // The per-device counts and sizes here and below are
                                                                                                                                                                                                                                                // stored on the record as text, with no preference
                                                                                                                                                                                                                                                // copies.
                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                if(localName.equals("DevicePhotosCount"))
                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                    if(localName.equals("DeviceFilesCount"))
                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                        if(localName.equals("DeviceMusicCount"))
                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                            if(localName.equals("DeviceAppsCount"))
                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                if(localName.equals("DeviceVideosSize"))
                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                    if(localName.equals("DevicePhotosSize"))
                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                        if(localName.equals("DeviceFilesSize"))
                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                            if(localName.equals("DeviceMusicSize"))
                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                if(localName.equals("DeviceAppsSize"))
                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                    if(localName.equals("DeviceCallLogSize"))
                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                        if(localName.equals("DeviceContactsSize"))
                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                                            if(localName.equals("DeviceMessagesSize"))
                                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                                if(localName.equals("DeviceBookmarksSize"))
                                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                                    if(localName.equals("DeviceSettingsSize"))
                                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                                        if(localName.equals("DeviceTotalCount"))
                                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                            // The DeviceTotalCount text goes to the record and,
                                                                                                                                                                                                                                                                                                            // for the migrated device, to UploadedFile.
                                                                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                                                            if(localName.equals("CreateDate"))
                                                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                                // The CreateDate text is parsed as long.
                                                                                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                                                if(localName.equals("LastActionDT"))
                                                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                                    // The LastActionDT text is parsed only when
                                                                                                                                                                                                                                                                                                                    // non-empty.
                                                                                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                                                    if(localName.equals("DisplayName"))
                                                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                                        // The DisplayName text is stored as the nickname.
                                                                                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                                                        if(localName.equals("OldDeviceID"))
                                                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                                            // The OldDeviceID text is stored on the record.
                                                                                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                                                        }
			}

			// Each branch reads the buffer the matching start tag opened. The chain stops at the
			// first matching name.
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException
			{
				//End UserID
				//User info part.
				if (localName.equals("UserID"))
				{
					// Integer.valueOf then intValue. Non-numeric text throws and ends the parse.
					oSharedPreferences.setPreferences("UserID" , Integer.valueOf(sbCurrentString.toString()).intValue());

				}else //End GUID
					if (localName.equals("Guid"))
					{
						// Stored as guid.
						oSharedPreferences.setPreferences("guid", sbCurrentString.toString());

					}else //End Country
						if (localName.equals("Country"))
						{
							// Stored as Country.
							oSharedPreferences.setPreferences("Country", sbCurrentString.toString());

						}else //End Name
							if (localName.equals("Name"))
							{
								// Stored as name.
								oSharedPreferences.setPreferences("name", sbCurrentString.toString());

							}else //End Email
								if (localName.equals("Email"))
								{
									// Stored as userName.
									oSharedPreferences.setPreferences("userName", sbCurrentString.toString());

								}else //End Country code
									if (localName.equals("CountryCode"))
									{
										// Must come before MobileNo in the reply for the phone
										// split to use it.
										oSharedPreferences.setPreferences("country_code", sbCurrentString.toString());

									}else //End Mobile number
										if (localName.equals("MobileNo"))
										{
											// The full number as sent.
											String phone_number = sbCurrentString.toString();
											if (!TextUtils.isEmpty(phone_number))
											{
												// The code from this reply or from an earlier stored
												// one.
												String sCountryCode = oSharedPreferences.getPreferences("country_code", "");
												if (!TextUtils.isEmpty(sCountryCode))
												{

													// Only the code's length is used for the cut.
													int fIndex = sCountryCode.length();

													// For example, code "1" and number "15550001234"
													// leave "5550001234".
													phone_number = phone_number.substring(fIndex, phone_number.length());
												}
												else
												{
													// With no stored code, GSUtilities splits the
													// number, and the code found is saved.
													sCountryCode          = GSUtilities.sGetCountryCodeFromFullPhone(phone_number);
													phone_number          = GSUtilities.sGetPhoneFromFullPhone(phone_number);
													oSharedPreferences.setPreferences("country_code", sCountryCode);
												}
												// Only the local part is stored as phone_number.
												oSharedPreferences.setPreferences("phone_number", phone_number);
											}
										}else //End LicenceKey
											if (localName.equals("LicenceKey"))
											{
												// The key is stored without the status-code step of
												// the other account parses.
												oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());

											}else //End ReferralCode
												if (localName.equals("ReferralCode"))
												{
													// Stored as ReferralCode.
													oSharedPreferences.setPreferences("ReferralCode", sbCurrentString.toString());

												}else //End TotalCapacity
													if (localName.equals("TotalCapacity"))
													{
														// Stored as Capacity.
														oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());

													}else
														//End SocialId
														if (localName.equals("SocialId"))
														{
															// Stored as LoginId.
															oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());

														}else //End SocialMethod
															if (localName.equals("SocialMethod"))
															{
																// Stored as LoginMethod.
																oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());

															}else //End Bonus space part
																if (localName.equals("InviteFriends"))
																{
																	// The invite capacity, stored as a string.
																	oSharedPreferences.setPreferences("InviteCapacity",  sbCurrentString.toString());

																}else //End WatchedVideos bonus space
																	if (localName.equals("WatchedVideos"))
																	{
																		// Parsed as long.
																		oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()).longValue());

																	}else
																		if (localName.equals("AdsBonusSpace"))
																		{
																			// Parsed as long into TapjoyBonusCapacity.
																			oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()).longValue());

                                                                        }else
                                                                            if (localName.equals("BonusGBGift"))
                                                                            {
                                                                                // Present only if a claimed gift start built one.
                                                                                if(oBonusGiftInfo != null)
                                                                                {
                                                                                    // The gift size from the text, then the whole object
                                                                                    // is written.
                                                                                    oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                                                                                    oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);

                                                                                    // The gift size is also kept as a plain long
                                                                                    // preference.
                                                                                    oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()).longValue());

                                                                                }

                                                                            }else
                                                                                if(localName.equals("TotalBonusSpace"))
                                                                                {
                                                                                    // The merged flag map replaces the stored one.
                                                                                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                                                                                    // The sum of the true flags of this reply, unboxed.
                                                                                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity.longValue());

                                                                                }else
                                                                                    if(localName.equals("UserFlags"))
                                                                                    {
                                                                                        // Parsed as long into STORE_FLAGS.
                                                                                        oSharedPreferences.setPreferences("STORE_FLAGS",Long.valueOf(sbCurrentString.toString()).longValue());

                                                                                    }else//End capacity part
                                                                                        if (localName.equals("Capacity"))
                                                                                        {
                                                                                            // Stored as PlanCapacity.
                                                                                            oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());

                                                                                        }else //End UsedSpace part
                                                                                            if (localName.equals("UsedSpace"))
                                                                                            {
                                                                                                // Stored as UserUsedSpace.
                                                                                                oSharedPreferences.setPreferences("UserUsedSpace", sbCurrentString.toString());

                                                                                            } // User Subscription informatin is written into SharedPrefrence.
                                                                                            else
                                                                                                if (localName.equals("ProductID"))// Product id
                                                                                                {
                                                                                                    // Stored as SubscriptionProductID.
                                                                                                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());

                                                                                                } else
                                                                                                    if (localName.equals("PurchaseToken"))// Purchase token
                                                                                                    {
                                                                                                        // Stored as PurchaseToken.
                                                                                                        oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());

                                                                                                    } else
                                                                                                        if (localName.equals("SubFreq"))// sub freq
                                                                                                        {
                                                                                                            // Must be an int, or the parse stops.
                                                                                                            int SubFreq = Integer.parseInt(sbCurrentString.toString());
                                                                                                            oSharedPreferences.setPreferences("Subfreq", SubFreq);

                                                                                                        } else
                                                                                                            if (localName.equals("IsTrial"))// is trial
                                                                                                            {
                                                                                                                // Stored as isTrail.
                                                                                                                oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));

                                                                                                            } else
                                                                                                                if (localName.equals("PlanName"))// plan name
                                                                                                                {
                                                                                                                    // Stored as PlanType.
                                                                                                                    oSharedPreferences.setPreferences("PlanType", sbCurrentString.toString());

                                                                                                                } else
                                                                                                                    if (localName.equals("IsRooted"))
                                                                                                                        oSharedPreferences.setPreferences("isAppsBackupAcivated",Boolean.valueOf(sbCurrentString.toString()).booleanValue());
                                                                                                                    else //User statistics part is written as string into SharedPrefrence
                                                                                                                        if (localName.equals("VideosCount"))
                                                                                                                        {
                                                                                                                            // Opens the string. For example, 4 videos give
                                                                                                                            // UserData VideoCount="4".
                                                                                                                            sbAccountStatistic.append("UserData VideoCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                        }else
                                                                                                                            if (localName.equals("PhotosCount"))
                                                                                                                            {
                                                                                                                                // Attributes follow in document order.
                                                                                                                                sbAccountStatistic.append(" PhotoCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                            }else
                                                                                                                                if (localName.equals("FilesCount"))
                                                                                                                                {
                                                                                                                                    // Files appear as DocumentCount.
                                                                                                                                    sbAccountStatistic.append(" DocumentCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                }else
                                                                                                                                    if (localName.equals("MusicCount"))
                                                                                                                                    {
                                                                                                                                        sbAccountStatistic.append(" MusicCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                    }else
                                                                                                                                        if (localName.equals("AppsCount"))
                                                                                                                                        {
                                                                                                                                            // Apps count. Unlike the sign-in parse, no count
                                                                                                                                            // here is also stored as its own preference.
                                                                                                                                            sbAccountStatistic.append(" AppsCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                        }else
                                                                                                                                            if (localName.equals("VideosSize"))
                                                                                                                                            {
                                                                                                                                                // Sizes are appended as text.
                                                                                                                                                sbAccountStatistic.append(" VideoSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                            }else
                                                                                                                                                if (localName.equals("PhotosSize"))
                                                                                                                                                {
                                                                                                                                                    sbAccountStatistic.append(" PhotoSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                }else
                                                                                                                                                    if (localName.equals("FilesSize"))
                                                                                                                                                    {
                                                                                                                                                        sbAccountStatistic.append(" FileSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                    }else
                                                                                                                                                        if (localName.equals("MusicSize"))
                                                                                                                                                        {
                                                                                                                                                            sbAccountStatistic.append(" MusicSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                        }else
                                                                                                                                                            if (localName.equals("AppsSize"))
                                                                                                                                                            {
                                                                                                                                                                sbAccountStatistic.append(" AppsSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                            }else
                                                                                                                                                                if (localName.equals("CallLogSize"))
                                                                                                                                                                {
                                                                                                                                                                    // Call-log, contacts, messages and bookmarks sizes
                                                                                                                                                                    // follow the same pattern.
                                                                                                                                                                    sbAccountStatistic.append(" CallLogSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                                }else
                                                                                                                                                                    if (localName.equals("ContactsSize"))
                                                                                                                                                                    {
                                                                                                                                                                        sbAccountStatistic.append(" ContactSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                                    }else
                                                                                                                                                                        if (localName.equals("MessagesSize"))
                                                                                                                                                                        {
                                                                                                                                                                            sbAccountStatistic.append(" MessageSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                                        }else
                                                                                                                                                                            if (localName.equals("BookmarksSize"))
                                                                                                                                                                            {
                                                                                                                                                                                sbAccountStatistic.append(" BookmarkSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                                            }else
                                                                                                                                                                                if (localName.equals("SettingsSize"))
                                                                                                                                                                                {
                                                                                                                                                                                    // Closes the attribute list with "/>".
                                                                                                                                                                                    sbAccountStatistic.append(" SettingSize=\"").append(sbCurrentString.toString()).append("\"/>");

                                                                                                                                                                                    // Saved at SettingsSize, so any statistics element
                                                                                                                                                                                    // after it is appended but never stored.
                                                                                                                                                                                    oSharedPreferences.setPreferences("UserStatistic" , sbAccountStatistic.toString());
                                                                                                                                                                                }else //Device part
                                                                                                                                                                                    if (localName.equals("TotalCount"))
                                                                                                                                                                                    {

                                                                                                                                                                                    }else
                                                                                                                                                                                        if (localName.equals("Devices"))
                                                                                                                                                                                        {
                                                                                                                                                                                            // Saves every record through vWriteDeviceInfoList.
                                                                                                                                                                                            oDataStorage.vWriteDeviceInfoList(arDeviceInfo);

                                                                                                                                                                                        }else
                                                                                                                                                                                            if (localName.equals("Device"))
                                                                                                                                                                                            {
                                                                                                                                                                                                // Adds the finished record to the list.
                                                                                                                                                                                                arDeviceInfo.add(oDeviceInfo);

                                                                                                                                                                                            }else
                                                                                                                                                                                                if (localName.equals("Status"))
                                                                                                                                                                                                {
                                                                                                                                                                                                    // Maps the status text to the enum.
                                                                                                                                                                                                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));

                                                                                                                                                                                                }else
                                                                                                                                                                                                    if (localName.equals("AutoMigration"))
                                                                                                                                                                                                    {
                                                                                                                                                                                                        // Boolean.parseBoolean gives false for anything
                                                                                                                                                                                                        // other than "true" in any letter case.
                                                                                                                                                                                                        bThisDevice = Boolean.parseBoolean(sbCurrentString.toString());

                                                                                                                                                                                                    }else
                                                                                                                                                                                                        if (localName.equals("DeviceID"))
                                                                                                                                                                                                        {
                                                                                                                                                                                                            // Uses the AutoMigration value seen last, which may
                                                                                                                                                                                                            // belong to an earlier Device if this one has none.
                                                                                                                                                                                                            if(bThisDevice)
                                                                                                                                                                                                            {
                                                                                                                                                                                                                // Adopts this record's id as the device id of the
                                                                                                                                                                                                                // running app.
                                                                                                                                                                                                                oSharedPreferences.setPreferences("deviceID" , sbCurrentString.toString());
                                                                                                                                                                                                                // Set to true only; a reply where no device is
                                                                                                                                                                                                                // marked leaves it unchanged.
                                                                                                                                                                                                                oSharedPreferences.setPreferences("MultipleDeviceMigration", true);
                                                                                                                                                                                                            }

                                                                                                                                                                                                            // The record receives the id in either case.
                                                                                                                                                                                                            oDeviceInfo.setDeviceID(sbCurrentString.toString());

                                                                                                                                                                                                        }else
                                                                                                                                                                                                            if (localName.equals("GoogleDeviceID"))
                                                                                                                                                                                                            {
                                                                                                                                                                                                                // Stores the Google id on the record.
                                                                                                                                                                                                                oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());

                                                                                                                                                                                                            } else
                                                                                                                                                                                                                if (localName.equals("DeviceUsedSpace"))
                                                                                                                                                                                                                {
                                                                                                                                                                                                                    // Stores the used space on the record.
                                                                                                                                                                                                                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());

                                                                                                                                                                                                                }else
                                                                                                                                                                                                                    if (localName.equals("Flags"))
                                                                                                                                                                                                                    {
                                                                                                                                                                                                                        // Integer.parseInt on the flags text.
                                                                                                                                                                                                                        int device_flags = Integer.parseInt(sbCurrentString.toString());

                                                                                                                                                                                                                        oDeviceInfo.setFlags(device_flags);

                                                                                                                                                                                                                        // For example, flags 12 gives 12 & 4 = 4, a tablet;
                                                                                                                                                                                                                        // flags 8 gives 0.
                                                                                                                                                                                                                        if((device_flags&4) == 4)
                                                                                                                                                                                                                            oDeviceInfo.setIsTablet(true);
                                                                                                                                                                                                                        else
                                                                                                                                                                                                                            oDeviceInfo.setIsTablet(false);

                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                        if (localName.equals("AndroidVersion"))
                                                                                                                                                                                                                        {
                                                                                                                                                                                                                            // Stores the Android version.
                                                                                                                                                                                                                            oDeviceInfo.setAndroidVersion(sbCurrentString.toString());

                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                            if (localName.equals("IMEI"))
                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                // Stores the IMEI; it is read again by the SN check.
                                                                                                                                                                                                                                oDeviceInfo.setIMEI(sbCurrentString.toString());

                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                if (localName.equals("SN"))
                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                    // Stores the serial number.
                                                                                                                                                                                                                                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());
                                                                                                                                                                                                                                    // Sets the record's own marker for readers of the
                                                                                                                                                                                                                                    // stored list, independently of bThisDevice.
                                                                                                                                                                                                                                    oDeviceInfo.setThisDevice(oUtility.bIsSameDevice(oDeviceInfo.getIMEI(),oDeviceInfo.getSerialNumber()));

                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                    if (localName.equals("ModelNo"))
                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                        // Stores the model number.
                                                                                                                                                                                                                                        oDeviceInfo.setModelNumber(sbCurrentString.toString());

                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                        if (localName.equals("Manufacturer"))
                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                            // Stores the manufacturer.
                                                                                                                                                                                                                                            oDeviceInfo.setManufacturer(sbCurrentString.toString());

                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                            if (localName.equals("DeviceVideosCount"))
                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                // The counts and sizes below go to the record only.
                                                                                                                                                                                                                                                oDeviceInfo.setVideosCount(sbCurrentString.toString());

                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                if (localName.equals("DevicePhotosCount"))
                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                    oDeviceInfo.setPhotosCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                    if (localName.equals("DeviceFilesCount"))
                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                        oDeviceInfo.setDocumentsCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                        if (localName.equals("DeviceMusicCount"))
                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                            oDeviceInfo.setMusicCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                            if (localName.equals("DeviceAppsCount"))
                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                oDeviceInfo.setAppsCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                if (localName.equals("DeviceVideosSize"))
                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                    // No preference copy for this device, unlike the
                                                                                                                                                                                                                                                                    // sign-in and all-devices parses.
                                                                                                                                                                                                                                                                    oDeviceInfo.setVideosSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                    if (localName.equals("DevicePhotosSize"))
                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                        oDeviceInfo.setPhotosSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                        if (localName.equals("DeviceFilesSize"))
                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                            oDeviceInfo.setDocumentsSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                            if (localName.equals("DeviceMusicSize"))
                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                oDeviceInfo.setMusicSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                if (localName.equals("DeviceAppsSize"))
                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                    oDeviceInfo.setAppsSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                    if (localName.equals("DeviceCallLogSize"))
                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                        oDeviceInfo.setCallLogSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                        if (localName.equals("DeviceContactsSize"))
                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                            oDeviceInfo.setContactsSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                                            if (localName.equals("DeviceMessagesSize"))
                                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                                oDeviceInfo.setMessagesSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                                if (localName.equals("DeviceBookmarksSize"))
                                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                                    oDeviceInfo.setBookmarksSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                                    if (localName.equals("DeviceSettingsSize"))
                                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                                        oDeviceInfo.setSettingsSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                                        if (localName.equals("DeviceTotalCount"))
                                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                                            // Copied to UploadedFile only for the migrated
                                                                                                                                                                                                                                                                                                            // device.
                                                                                                                                                                                                                                                                                                            if(bThisDevice)
                                                                                                                                                                                                                                                                                                                oSharedPreferences.setPreferences("UploadedFile",sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                            // Stored on the record for every device.
                                                                                                                                                                                                                                                                                                            oDeviceInfo.setTotalCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                                                            if (localName.equals("CreateDate"))
                                                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                                                // Parsed as long; empty text throws.
                                                                                                                                                                                                                                                                                                                oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));

                                                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                                                if (localName.equals("LastActionDT"))
                                                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                                                    // Empty text is skipped. The number is stored
                                                                                                                                                                                                                                                                                                                    // without conversion.
                                                                                                                                                                                                                                                                                                                    if (!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
                                                                                                                                                                                                                                                                                                                        oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));

                                                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                                                    if (localName.equals("DisplayName"))
                                                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                                                        // Stores the display name as the nickname.
                                                                                                                                                                                                                                                                                                                        oDeviceInfo.setNickName(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                                                        if (localName.equals("OldDeviceID"))
                                                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                                                            // Stores the old id on the record.
                                                                                                                                                                                                                                                                                                                            oDeviceInfo.setOldDeviceId(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                                        }

				// Closes text collection until the next start tag that opens it.
				bStoringCharacters = false;
			}

			@Override
			public void characters(char ch[], int start, int length) throws SAXException
			{
				if (bStoringCharacters)
				{
					// Joins split text pieces.
					sbCurrentString.append(ch, start, length);
				}
			}
		};

		// Runs synchronously; state written before any failure stays.
		parseXml(sXMLResult, defaultHandler, "ParserManager : vParseMigrateXML");
	}

	/**
	 * Turns a Settings element's attributes into backup choices. Each choice depends only on
	 * whether a named attribute is present, not on its value, so BM="0" still selects music.
	 * Nothing is collected from element text, so the end and characters callbacks do nothing.
	 */
	public void vParseDeviceSettings (String sXMLResult)
	{
        DefaultHandler defaultHandler = new DefaultHandler()
		{
			// Only the Settings element matters; the flag and buffer shared by the other handlers
			// are not touched here.
			public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				// Any other element is ignored, and so are nested Settings elements beyond their
				// own attributes.
				if (localName.equals("Settings"))
				{
					//Settings
					if(attributes.getValue("BP") != null)
					{
                        // With BP present, photo backup is on and both the all-photos and
                        // camera-photos choices start off. The BPALL and BPDCIM checks below may
                        // turn them on.
                        SharedPrefUtil.setBackupPhoto(mContext, true);
                        SharedPrefUtil.setBackupAllPhoto(mContext, false);
                        SharedPrefUtil.setBackupPhotoCamera(mContext, false);
					}
					else
					{
                        // Without BP, photo backup is off and the all-photos choice is on through
                        // SharedPrefUtil.
                        SharedPrefUtil.setBackupPhoto(mContext, false);
                        SharedPrefUtil.setBackupAllPhoto(mContext, true);
                        SharedPrefUtil.setBackupPhotoCamera(mContext, false);

                    }
					// Presence sets backup_CameraPhoto true. Absence never writes false, so an
					// earlier true stays.
					if(attributes.getValue("BPDCIM") != null)
						oSharedPreferences.setPreferences("backup_CameraPhoto", true);
					// Same rule for backup_AllPhoto: true on presence, untouched otherwise.
					if(attributes.getValue("BPALL") != null)
						oSharedPreferences.setPreferences("backup_AllPhoto", true);

					// Videos follow a different default from photos. BV present starts with all
					// and camera off; BV absent starts with camera on.
					if(attributes.getValue("BV") != null)
					{
						// For example, BV with BVALL gives Movie true, AllMovie false then true,
						// CameraMovie false.
						oSharedPreferences.setPreferences("backup_Movie", true);
						
						oSharedPreferences.setPreferences("backup_AllMovie", false);
						
						oSharedPreferences.setPreferences("backup_CameraMovie", false);
					}
					else
					{
						// For example, no BV and no BVDCIM still leaves backup_CameraMovie true
						// from the default set in this branch.
						oSharedPreferences.setPreferences("backup_Movie", false);
						
						oSharedPreferences.setPreferences("backup_AllMovie", false);
						
						oSharedPreferences.setPreferences("backup_CameraMovie", true);
					}
					// Sets camera movies to true again, which has an effect only after the BV
					// branch cleared it.
					if(attributes.getValue("BVDCIM") != null)
						oSharedPreferences.setPreferences("backup_CameraMovie", true);
					// BVALL turns all-movie backup on, whichever branch ran.
					if(attributes.getValue("BVALL") != null)
						oSharedPreferences.setPreferences("backup_AllMovie", true);
					
					// Reused for each category below, reset to false before each test, so every
					// one of these keys is written on every parse.
					boolean bSelected = false;
					
					if(attributes.getValue("BM") != null)
						bSelected = true;
					// backup_Music is true exactly when BM is present.
					oSharedPreferences.setPreferences("backup_Music", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BD") != null)
						bSelected = true;
					// BD decides backup_Documents.
					oSharedPreferences.setPreferences("backup_Documents", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BA") != null)
						bSelected = true;
					// BA decides backup_AddressBook.
					oSharedPreferences.setPreferences("backup_AddressBook", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BS") != null)
						bSelected = true;
					// BS decides backup_SMS.
					oSharedPreferences.setPreferences("backup_SMS", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BC") != null)
						bSelected = true;
					// BC decides backup_CallLog.
					oSharedPreferences.setPreferences("backup_CallLog", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BB") != null)
						bSelected = true;
					// BB decides backup_Bookmark.
					oSharedPreferences.setPreferences("backup_Bookmark", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BQ") != null)
						bSelected = true;
					// BQ decides backup_Settings.
					oSharedPreferences.setPreferences("backup_Settings", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BCL") != null)
						bSelected = true;
					// BCL decides backup_Calendars.
					oSharedPreferences.setPreferences("backup_Calendars", bSelected);
					
					// Marks that a selection was loaded, written after all the choices above.
					oSharedPreferences.setPreferences("DataSelection", true);
				}
			}
			
			// No-op; this handler collects no element text.
			public void endElement (String uri, String name, String qName) throws SAXException
			{
				
			}
			
			// No-op; text content is ignored.
			public void characters(char ch[], int start, int length) throws SAXException{
				
			}
		}; //End of DefaultHandler
		
		// A reply without a Settings element changes no preference.
		parseXml(sXMLResult, defaultHandler, "ParserManager : vParseDeviceSettings");
	}
	
	/**
	 * Reads the full device list into DeviceInfo records, including each device's path, and saves
	 * it through vWriteAllDevicesInfoList. For the record the IMEI and serial check marks as this
	 * device, it also updates the device id, used space, several category sizes and the upload
	 * count in preferences.
	 */
	public void vParseAllDevicesXML (String sAllDeviceXML)
	{
		//Parsing xml
		DefaultHandler defaultHandler = new DefaultHandler()
		{
			// Current record, created at each Device start.
			DeviceInfo oDeviceInfo;
			StringBuilder sbAccountStatistic;
			
			// The existing comments below explain the reset. Each text element then opens the
			// buffer for its end tag.
			public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				bStoringCharacters = false; //For each tag, we can assume that we don't have to store the information at the beginning.
				//Whatever information is extracted between tags, it will be lost.
				//Then we have to turn bStoringCharacters to true to let character function know that it is allowed to store the information.
				
				if (localName.equals("Devices"))
				{
					// A new list per Devices element.
					arDeviceInfo = new ArrayList<DeviceInfo>();
				}
				else if (localName.equals("Device"))
				{
					// A new record per Device.
					oDeviceInfo = new DeviceInfo();
				}
				else if (localName.equals("Status"))
				{
					bStoringCharacters = true;
					// The Status text is mapped to the enum at the end tag.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DevicePath"))
				{
					bStoringCharacters = true;
					// The DevicePath text is read only by this handler, into
					// setDeviceDatabasePath.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceID"))
				{
					bStoringCharacters = true;
					// The DeviceID text is stored on the record, and reaches preferences only at
					// the SN end for this device.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("GoogleDeviceID"))
				{
					bStoringCharacters = true;
					// The GoogleDeviceID text is stored on the record.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceUsedSpace"))
				{
					bStoringCharacters = true;
					// The DeviceUsedSpace text must precede SN for this device's value to be
					// copied.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("Flags"))
				{
					bStoringCharacters = true;
					// The Flags text is parsed as int.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("Settings"))
				{
					// Rebuilt from attributes into one tag string kept on the record.
					String sDeviceSettings = "<Settings ";
					
					for(int i = 0; i < attributes.getLength(); i ++)
					{
						// For example, BP="1" gives BP="1" followed by a space, and the closing
						// text is added after the loop.
						sDeviceSettings += attributes.getQName(i) + "=" + "\"" + attributes.getValue(i) + "\"" + " ";
					}
					
					sDeviceSettings += " />";
					
					// Needs the record created at the Device start.
					oDeviceInfo.setDeviceSetting(sDeviceSettings);
				}
				else if (localName.equals("AndroidVersion"))
				{
					bStoringCharacters = true;
					// The AndroidVersion text is stored on the record.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("IMEI"))
				{
					bStoringCharacters = true;
					// The IMEI text must come before SN for the match check.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("SN"))
				{
					bStoringCharacters = true;
					// The SN text triggers the same-device check and the preference copies.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("ModelNo"))
				{
					bStoringCharacters = true;
					// The ModelNo text is stored on the record.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("Manufacturer"))
				{
					bStoringCharacters = true;
					// The Manufacturer text is stored on the record.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceVideosCount"))
				{
					bStoringCharacters = true;
					// The count and size texts below are kept as strings on the record.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DevicePhotosCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceFilesCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceMusicCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceAppsCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceVideosSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DevicePhotosSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceFilesSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceMusicSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceAppsSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceCallLogSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceContactsSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceMessagesSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceBookmarksSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceSettingsSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("DeviceTotalCount"))
				{
					bStoringCharacters = true;
					// The DeviceTotalCount text goes to the record and, for this device, to
					// UploadedFile.
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("CreateDate"))
				{
					bStoringCharacters = true;
					// The CreateDate text is parsed as long.
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("LastActionDT"))
				{
					bStoringCharacters = true;
					// The LastActionDT text is parsed only when non-empty.
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("DisplayName"))
				{
					bStoringCharacters = true;
					// The DisplayName text becomes the nickname.
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("OldDeviceID"))
				{
					bStoringCharacters = true;
					// The OldDeviceID text is stored on the record.
					sbCurrentString = new StringBuffer("");
				}
			}
			
			public void endElement (String uri, String localName, String qName) throws SAXException
			{
				if (localName.equals("Devices"))
				{
					// Saves through vWriteAllDevicesInfoList, a different store from the
					// vWriteDeviceInfoList used by the account parses.
					oDataStorage.vWriteAllDevicesInfoList(arDeviceInfo);
				}
				else if (localName.equals("Device"))
				{
					//Store the finished Device Info in the list
					arDeviceInfo.add(oDeviceInfo);
				}
				else if (localName.equals("Status"))
				{
					// Maps the status text.
					oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
				}
				else if (localName.equals("DevicePath"))
				{
					// Stores the device path on the record.
					oDeviceInfo.setDeviceDatabasePath(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceID"))
				{
					// Stores the id on the record.
					oDeviceInfo.setDeviceID(sbCurrentString.toString());
				}
				else if (localName.equals("GoogleDeviceID"))
				{
					// Stores the Google id.
					oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceUsedSpace"))
				{
					// Stores the used space.
					oDeviceInfo.setUsedSpace(sbCurrentString.toString());
				}
				else if (localName.equals("Flags"))
				{
					// Non-numeric flags text stops the parse.
					int iFlag = Integer.parseInt(sbCurrentString.toString());
					// The raw value is kept alongside the derived tablet marker.
					oDeviceInfo.setFlags(iFlag);
					
					//Set If the device is a tablet or phone
					if((iFlag & 4) == 4)
					{
						oDeviceInfo.setIsTablet(true);
					}
					else
					{
						oDeviceInfo.setIsTablet(false);
					}
				}
				else if (localName.equals("AndroidVersion"))
				{
					// Stores the Android version.
					oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
				}
				else if (localName.equals("IMEI"))
				{
					// Stores the IMEI, which the SN check compares.
					oDeviceInfo.setIMEI(sbCurrentString.toString());
				}
				else if (localName.equals("SN"))
				{
					oDeviceInfo.setSerialNumber(sbCurrentString.toString());
					
					// Compares the IMEI read earlier in this record with this serial.
					boolean bThisDevice = oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber());
					
					// Later end tags in this record read the marker.
					oDeviceInfo.setThisDevice(bThisDevice);
					
					// Only the matching record writes preferences.
					if(bThisDevice)
					{
						//Validation DeviceID
                        String str_deviceID = oDeviceInfo.getDeviceID();

                        // Ids that fail validation are logged and leave the stored deviceID
                        // unchanged.
                        if(DeviceInfoUtil.isValidDeviceID(str_deviceID))
                        {
                            oSharedPreferences.setPreferences("deviceID", str_deviceID);
                        }
                        else
                        {
                            oG9Log.Log("ParserManager : vParseAllDevicesXML : DeviceId = " + str_deviceID);
                        }

						// The used space read earlier in this record.
						oSharedPreferences.setPreferences("DeviceUsedSpace", oDeviceInfo.getUsedSpace());	//Store used space to shared preference
					}
				}
				else if (localName.equals("ModelNo"))
				{
					oDeviceInfo.setModelNumber(sbCurrentString.toString());
				}
				else if (localName.equals("Manufacturer"))
				{
					oDeviceInfo.setManufacturer(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceVideosCount"))
				{
					oDeviceInfo.setVideosCount(sbCurrentString.toString());
				}
				else if (localName.equals("DevicePhotosCount"))
				{
					oDeviceInfo.setPhotosCount(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceFilesCount"))
				{
					oDeviceInfo.setDocumentsCount(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceMusicCount"))
				{
					oDeviceInfo.setMusicCount(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceAppsCount"))
				{
					oDeviceInfo.setAppsCount(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceVideosSize"))
				{
					// Stores the videos size.
					oDeviceInfo.setVideosSize(sbCurrentString.toString());
					
					// The marker set at SN; size elements before SN are not copied.
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DeviceVideoSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DevicePhotosSize"))
				{
					// Photos size, copied as DevicePhotoSize for this device.
					oDeviceInfo.setPhotosSize(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DevicePhotoSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DeviceFilesSize"))
				{
					// Files size, copied as DeviceDocumentSize.
					oDeviceInfo.setDocumentsSize(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DeviceDocumentSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DeviceMusicSize"))
				{
					// Music size, copied as DeviceMusicSize.
					oDeviceInfo.setMusicSize(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DeviceMusicSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DeviceAppsSize"))
				{
					// Apps size, copied as DeviceAppsSize.
					oDeviceInfo.setAppsSize(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DeviceAppsSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DeviceCallLogSize"))
				{
					// The remaining sizes stay on the record only.
					oDeviceInfo.setCallLogSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceContactsSize"))
				{
					oDeviceInfo.setContactsSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceMessagesSize"))
				{
					oDeviceInfo.setMessagesSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceBookmarksSize"))
				{
					oDeviceInfo.setBookmarksSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceSettingsSize"))
				{
					oDeviceInfo.setSettingsSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceTotalCount"))
				{
					// Stores the total count on the record.
					oDeviceInfo.setTotalCount(sbCurrentString.toString());
					
					// Copied as UploadedFile only for this device.
					if(oDeviceInfo.getThisDevice())
					{
						String str_NumOfUploadFile = sbCurrentString.toString();
						oSharedPreferences.setPreferences("UploadedFile", str_NumOfUploadFile);
					}
				}
				else if (localName.equals("CreateDate"))
				{
					// Parsed as long; empty text throws.
					oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
				}
				else if (localName.equals("LastActionDT"))
				{
					// Skipped when empty.
					if(!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
						oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
				}
				else if (localName.equals("DisplayName"))
				{
					// Stores the display name as the nickname.
					oDeviceInfo.setNickName(sbCurrentString.toString());
				}
				else if (localName.equals("OldDeviceID"))
				{
					// Stores the old id on the record.
					oDeviceInfo.setOldDeviceId((sbCurrentString.toString()));
				}

				bStoringCharacters = false;	//Since it is not in the middle of any tag ,we can assume that we
				//don't have any characters to store at the moment
			}
			
			public void characters(char ch[], int start, int length) throws SAXException{
				if (bStoringCharacters)
				{
					// Joins split text pieces.
					sbCurrentString.append(ch, start, length);
				}
			}
		}; //End of DefaultHandler

		// Synchronous; arDeviceInfo holds the parsed records afterwards.
		parseXml(sAllDeviceXML, defaultHandler, "ParserManager : vParseAllDevicesXML");
	}

    /**
     * Collects gift purchase tokens into a map and, at the Gifts end, writes the map and its size.
     * The token text is the map key, so a token repeated in the reply is stored and counted once:
     * tokens A, B, A give a count of 2.
     */
    public void vParseGiftXML(String sXMLResult) {
        DefaultHandler myhandler = new DefaultHandler() {
            // Created at the Gifts start, so GiftToken elements must sit inside Gifts.
            HashMap<String, Boolean> GiftsTokenList;

            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                // Closed at each start so only GiftToken text is collected.
                bStoringCharacters = false;
                if (localName.equals("Gifts")) {
                    // A new map per Gifts element, so each reply replaces the stored tokens rather
                    // than adding to them.
                    GiftsTokenList = new HashMap<String, Boolean>();

                } else if (localName.equals("GiftToken")) {
                    bStoringCharacters = true;
                    // The token text is read at the end tag as the map key.
                    sbCurrentString = new StringBuffer("");
                }
            }

            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("Gifts")) {
                    // The whole map is handed to DataStorage once, after all tokens.
                    oDataStorage.WriteGiftPurchaseTokenList(GiftsTokenList);
                    // store the number of gift tokens received
                    oSharedPreferences.setPreferences("GiftPurchaseCount", GiftsTokenList.size());

                } else if (localName.equals("GiftToken")) {
                    // Key is the token text. The value comes from Boolean.valueOf on the element
                    // name.
                    GiftsTokenList.put(sbCurrentString.toString(), Boolean.valueOf(localName));
                }
                // Closed after each end tag.
                bStoringCharacters = false;
            }

            public void characters(char ch[], int start, int length) throws SAXException {
                // Joins split token text.
                if (bStoringCharacters)
                    sbCurrentString.append(ch, start, length);
            }

        };
        // Synchronous; nothing is returned.
        parseXml(sXMLResult, myhandler, "ParserManager : vParseGiftXML");
    }

    /**
     * Builds InvitedFriends from Friend elements: the name, the email, and a status number from 0
     * to 2 that sets the invited and joined flags. Unlike most handlers here, startElement does
     * not close the text flag; it relies on every end tag closing it.
     */
    public void vParseJoinedFriendsXML(String sXMLResult) {
        DefaultHandler myhandler = new DefaultHandler() {
            // Current friend, created at each Friend start.
            ContactInviteInfo inVitedInfo;

            // Only the three text elements open collection. Other start tags leave the flag as the
            // last end tag set it, which is closed.
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                if (localName.equals("Friends")) {
                    // A new list per Friends element.
                    InvitedFriends = new ArrayList<ContactInviteInfo>();

                } else if (localName.equals("Friend")) {
                    // A new friend per Friend element.
                    inVitedInfo = new ContactInviteInfo();
                } else if (localName.equals("Name")) {
                    bStoringCharacters = true;
                    // The Name, Email and Status texts each get a new buffer.
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Email")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("Name")) {
                    // The name as sent.
                    String name = sbCurrentString.toString();
                    // String.valueOf on a String returns text with the same content.
                    inVitedInfo.vSetContactName(String.valueOf(name));
                } else if (localName.equals("Email")) {
                    String email = sbCurrentString.toString();
                    // The email as sent.
                    inVitedInfo.vSetContactEmail(String.valueOf(email));

                } else if (localName.equals("Status")) {
                    // Integer.valueOf unboxed for the switch. Non-numeric text throws and stops
                    // the parse.
                    switch (Integer.valueOf(sbCurrentString.toString())) {

                        // 0: neither invited nor joined.
                        case 0:
                            inVitedInfo.vSetIsInvited(false);
                            inVitedInfo.vSetIsJoined(false);
                            break;
                        // 1: invited, not yet joined.
                        case 1:
                            inVitedInfo.vSetIsInvited(true);
                            inVitedInfo.vSetIsJoined(false);
                            break;
                        // 2: invited and joined. As the last case it needs no break. Any other
                        // number leaves both flags as the new object holds them.
                        case 2:
                            inVitedInfo.vSetIsInvited(true);
                            inVitedInfo.vSetIsJoined(true);
                    }

                } else if (localName.equals("Friend")) {
                    // Appended at the Friend end, after its fields.
                    InvitedFriends.add(inVitedInfo);
                }
                // Closed after every end tag, which the start handling relies on.
                bStoringCharacters = false;
            }

            public void characters(char ch[], int start, int length) throws SAXException {
                // Joins split text.
                if (bStoringCharacters)
                    sbCurrentString.append(ch, start, length);
            }

        };
        // Synchronous; InvitedFriends holds the result afterwards.
        parseXml(sXMLResult, myhandler, "ParserManager : vParseJoinedFriendsXML");
    }

    /**
     * Turns a delete reply into a list of integer codes, one per File element, in document order.
     * For example, File texts 2 and x give [2, 1000].
     */
    public void vParceDeletedFilesResponse(String xmlResponse) {
        // Created before parsing, so the caller always finds a list, empty if the reply has no
        // File elements or parsing fails at once.
        alDeleteResponse = new ArrayList<Integer>();
        DefaultHandler myhandler = new DefaultHandler() {

            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                    throws SAXException {
                bStoringCharacters = false;
                // Only File collects text.
                if (localName.equals("File")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Each File end adds exactly one entry, even when the text is unusable.
                if (localName.equals("File")) {
                    String savedFlag = sbCurrentString.toString();
                    // Integer.valueOf rejects surrounding whitespace or signs other than a leading
                    // minus, so " 2" falls into the catch.
                    try {
                        alDeleteResponse.add(Integer.valueOf(savedFlag));
                    } catch (Exception e) {
                        // 1000 stands in for any text that does not parse, keeping the list the
                        // same length as the File elements.
                        alDeleteResponse.add(Integer.valueOf(1000));
                    }
                }
                // Closed after each end tag.
                bStoringCharacters = false;
            }

            public void characters(char ch[], int start, int length) throws SAXException {
                if (bStoringCharacters)
                    sbCurrentString.append(ch, start, length);
            }
        };
        // Synchronous; alDeleteResponse is complete once this returns, unless parsing failed.
        parseXml(xmlResponse, myhandler, "ParserManager : vParceDeletedFilesResponse");
    }

    /**
     * Parses a folder listing into FileInfo objects appended to alFileInfo. It builds paths,
     * base64 paths, thumbnail URLs and app names from each Item's attributes and the listed folder
     * path. Fixed codes under the phone, SD card and root folders become localized category
     * entries. The return value is the continuation marker, or null when there is none.
     */
    public String vParseXMLListOfItem(String sXMLResult, final String sDeviceID, final ArrayList<FileInfo> alFileInfo,
                                      final String sFilePath, final Enumeration.ListingFileType enumListingFileType, final String sToken) {
        // Cleared first, so a reply without NextMarker returns null instead of the marker from an
        // earlier call.
        sNextMarker = null;
        DefaultHandler myhandler = new DefaultHandler() {
            // Item being built. It is set back to null at each Item end, so the end check skips
            // Items that never created one.
            FileInfo oFileInfo = null;
            // The folder path that means the root listing, where each Item's own Path attribute is
            // taken as its path.
            private final String ROOTPATH = "*";
            // Non-root favorite path, for example folder "1" and name "20" give "1/20".
            String sSDCardPathWithFormat = "%1$s/%2$s";
            // Root favorite path: the name alone, for example "20".
            String sRootPathWithFormat = "%1$s";
            // Set from the Prefix element. It must come before the Items whose thumbnails use it,
            // or the text "null" appears in their URLs.
            String sThumbPrefix;
            // Set from the URL element, with the same ordering rule as the prefix.
            String sBaseURL;
            String sFileName = "";
            String sThumbURL = "";

            // Items are read from attributes only. The text elements NextMarker, URL and Prefix
            // use the shared buffer.
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("Item")) {
                    // An Item without attributes creates no entry.
                    if (atts.getLength() != 0) {
                        // A missing Name attribute creates no new FileInfo.
                        sFileName = atts.getValue("Name");
                        if (sFileName != null) {
                            oFileInfo = new FileInfo();
                            // Always an empty device id here; sDeviceID is not applied.
                            oFileInfo.setDeviceId("");
                            // Locale.US keeps the case comparison independent of the device
                            // language. For example, "Dcim" and "dcim" both become "DCIM".
                            if (sFileName.toLowerCase(Locale.US).equals("dcim")) {
                                sFileName = sFileName.toUpperCase(Locale.US);
                            }
                            oFileInfo.setFileName(sFileName);

                            // For the root listing or a bulk listing, the server's Path attribute
                            // is the path. Otherwise the path is the parent path plus "/" plus the
                            // name.
                            if (sFilePath.equals(ROOTPATH) || enumListingFileType == Enumeration.ListingFileType.BulkListing) {
                                oFileInfo.setFilePath(atts.getValue("Path"));
                            } else {
                                // For example, folder "1/Music" and name "a.mp3" give
                                // "1/Music/a.mp3".
                                oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                            }
                            // The base64 form is computed here and again whenever a favorite
                            // rewrites the path.
                            oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                            // Inside the phone or SD card top folder in a by-level listing, fixed
                            // codes become category entries.
                            if (((enumListingFileType == Enumeration.ListingFileType.ListByLevel) && (sFilePath.equals("1") || sFilePath.equals("2"))))   // for favorites for phone or SDcard
                            {
                                vFillFavoritObjectOfName(sFileName, false);
                            }

                            // At the root in a by-level listing, the codes map to root-level paths
                            // such as "50".
                            if ((enumListingFileType == Enumeration.ListingFileType.ListByLevel) && (sFilePath.equals(ROOTPATH)))   // for favorites first folder
                            {
                                vFillFavoritObjectOfName(sFileName, true);
                            }
                        }

                        // IsFolder is true only for the text "1"; any other value sets false.
                        if (atts.getValue("IsFolder") != null) {
                            oFileInfo.setIsFolder(atts.getValue("IsFolder").equals("1"));
                        }
                        // A missing or empty date is skipped. Non-numeric text throws and stops
                        // the parse.
                        if ((atts.getValue("ModificationDate") != null) && (!atts.getValue("ModificationDate").equals(""))) {
                            long lLastDateModified = Long.parseLong(atts.getValue("ModificationDate"));
                            oFileInfo.setLastDateModified(lLastDateModified);
                        }
                        // A Size attribute is applied after the favorite handling, so it replaces
                        // a negative marker set there.
                        if ((atts.getValue("Size") != null) && (!atts.getValue("Size").toString().equals(""))) {
                            long lFileSize = Long.parseLong(atts.getValue("Size"));
                            oFileInfo.setFileSize(lFileSize);
                        }
                        if ((atts.getValue("ThumbURL") != null)) {
                            // For example, base B, prefix P, ThumbURL a.jpg and token T give
                            // B?path=P/a.jpg&id=1111111&token=T&type=s. The id part is fixed.
                            sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL, sThumbPrefix, atts.getValue("ThumbURL"), "1111111", sToken);
                            oFileInfo.setThumbURL(sThumbURL);
                        }

                        // In the apps folder "3", the package name is the item path after "3/".
                        // For example, "3/com.a.b" gives "com.a.b".
                        if (sFilePath.equalsIgnoreCase("3")) {
                            String pkgNAme = oFileInfo.getFilePath().substring(2);
                            oFileInfo.setPackageName(pkgNAme);
                            // GSUtilities turns the package into an app label through the package
                            // manager.
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                        } else if (sFilePath.startsWith("3")) {
                            String pkgNAme = sFilePath.substring(2);
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                        }

                        // In folder 90 of the phone or SD card, the package name is the item path
                        // after the first five characters.
                        if (sFilePath.equalsIgnoreCase("1/90") || sFilePath.equalsIgnoreCase("2/90")) {
                            // For example, "1/90/com.a.b" gives "com.a.b".
                            String pkgNAme = oFileInfo.getFilePath().substring(5);
                            // For a file, the name is cut at the first "/", so "com.a.b/x.db"
                            // gives "com.a.b".
                            if (!oFileInfo.isFolder()) {
                                pkgNAme = pkgNAme.substring(0, pkgNAme.indexOf("/"));
                            }
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                        } else if (sFilePath.startsWith("1/90") || sFilePath.startsWith("2/90")) {
                            String pkgNAme = sFilePath.substring(5);
                            if (!oFileInfo.isFolder()) {
                                pkgNAme = pkgNAme.substring(0, pkgNAme.indexOf("/"));
                            }
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                        }
                    }
                } else if (localName.equals("NextMarker")) {
                    // The marker text is read at the end tag; empty text becomes null.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("URL")) {
                    // The URL text becomes the base of the thumbnail URLs.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Prefix")) {
                    // The Prefix text becomes the path prefix of the thumbnail URLs.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            public void endElement(String uri, String localName, String qName) throws SAXException {
                // The null check skips Items that created no FileInfo.
                if (localName.equals("Item") && oFileInfo != null) {
                    bStoringCharacters = false;
                    // Items named "100", "4" or "5" are dropped. The check uses the name after
                    // favorite renaming, so renamed entries always pass.
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFileName().equals("4") && !oFileInfo.getFileName().equals("5"))
                        alFileInfo.add(oFileInfo);
                    // Cleared so the next Item starts without this one.
                    oFileInfo = null;
                } else if (localName.equals("NextMarker")) {
                    // Empty marker text returns null from the method.
                    sNextMarker = (sbCurrentString.toString().equals("")) ? null : sbCurrentString.toString();
                } else if (localName.equals("URL")) {
                    // Used by every later Item's thumbnail.
                    sBaseURL = sbCurrentString.toString();
                } else if (localName.equals("Prefix")) {
                    // Used by every later Item's thumbnail.
                    sThumbPrefix = sbCurrentString.toString();
                }
                // Closed after each end tag.
                bStoringCharacters = false;
            }

            public void characters(char ch[], int start, int length) throws SAXException {
                // Joins split text, which matters for long URLs.
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }

            // Renames an Item whose name is a fixed code to a localized category and sets a
            // negative size marker for it. It also rewrites the path and base64 path: the code
            // alone at the root, or parent/code below it.
            private void vFillFavoritObjectOfName(String sFileName, boolean bIsRoot) {
                // For example, root "*" and name "10" give the address-book name, size -10 and
                // path "10".
                if (sFileName.equals("10")) {
                    // The negative size marks the category; a Size attribute on the Item later
                    // replaces it.
                    oFileInfo.setFileSize(-10);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    // The display name comes from string resources, so it follows the device
                    // language.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_AddressBook));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("20")) {
                    // Code 20 becomes the call-log category with size -20.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_CallLog));
                    oFileInfo.setFileSize(-20);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("30")) {
                    // Code 30 becomes the SMS category with size -30.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SMS));
                    oFileInfo.setFileSize(-30);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("80")) {
                    // Code 80 becomes the calendars category with size -80.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Calendars));
                    oFileInfo.setFileSize(-80);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("35")) {
                    // Code 35 becomes the bookmarks category. Its marker is -100, which does not
                    // follow the code.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Bookmarks));
                    oFileInfo.setFileSize(-100);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("37")) {
                    // Code 37 becomes the settings category with marker -90.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Settings));
                    oFileInfo.setFileSize(-90);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("40")) {
                    // Code 40 becomes the documents category with marker -70.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Doc));
                    oFileInfo.setFileSize(-70);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("50")) {
                    // Code 50 becomes the photos category with marker -40.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Photo));
                    oFileInfo.setFileSize(-40);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("60")) {
                    // Code 60 becomes the music category with marker -60.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Music));
                    oFileInfo.setFileSize(-60);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("70")) {
                    // Code 70 becomes the movies category with marker -50.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Movie));
                    oFileInfo.setFileSize(-50);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("90")) {
                    // Code 90 becomes a named app folder with marker -110.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_WhatsApp));
                    oFileInfo.setFileSize(-110);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("1")) {
                    // Code 1 becomes the phone-memory entry. Its path is "1" whether listed at the
                    // root or not.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_PhoneMemory));
                    oFileInfo.setFileSize(-1);
                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("2")) {
                    // Code 2 becomes the SD-card entry, with path "2".
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SDCardMemory));
                    oFileInfo.setFileSize(-2);
                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
            }
        };

        // Fills alFileInfo in place, in document order.
        parseXml(sXMLResult, myhandler, "ParserManager : vParseXMLListOfItem");
        // Set by the NextMarker end tag, or still null.
        return sNextMarker;
    }

    /**
     * Parse a listing XML and fill the given map with the listed items.
     *
     * @param sXMLResult          the xml string to parse
     * @param sDeviceID           device id
     * @param oMapFiles           the output dictionary to fill
     * @param sFilePath           path of the listed folder
     * @param enumListingFileType what listing type was asked for
     * @param sToken              token put into thumbnail URLs
     * @return                    always null
     */
    public String vParseXMLListOfItemToMap(String sXMLResult, final String sDeviceID, final HashMap<String , FileInfo> oMapFiles, final String sFilePath, final Enumeration.ListingFileType enumListingFileType, final String sToken) {
        // Cleared before parsing, like the list variant.
        sNextMarker = null;
        // Nothing assigns it before it is returned.
        String ret = null;
        // Same attribute handling as vParseXMLListOfItem, without the folder-90 package lookup.
        // Results go into a map keyed by base64 path.
        DefaultHandler defaultHandler = new DefaultHandler() {
            FileInfo oFileInfo = null;
            // Marks the root listing, where Items carry their own Path.
            private final String ROOTPATH = "*";
            String sBaseURL, sThumbPrefix;
            String sSDCardPathWithFormat = "%1$s/%2$s";
            String sRootPathWithFormat = "%1$s";
            
            // Items are read from attributes; NextMarker, URL and Prefix are read from text.
            @Override
            public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
                // Closed at each start.
                bStoringCharacters = false;
            // Only Items with attributes are read. An Item without them falls through to the
            // text-element checks, which it does not match.
            if (localName.equals("Item") == true && attributes.getLength() != 0) {
                // Without a Name attribute no new FileInfo is created.
                String sFileName = attributes.getValue("Name");
                if (sFileName != null) {
                    // A new object per named Item.
                    oFileInfo = new FileInfo();
                    oFileInfo.setDeviceId("");
                    // Locale.US keeps the case mapping fixed. For example, "Dcim" becomes "DCIM".
                    if (sFileName.toLowerCase(Locale.US).equals("dcim") == true) {
                        sFileName = sFileName.toUpperCase(Locale.US);
                    }
                    oFileInfo.setFileName(sFileName);
                    //If full root folder listing then file path is path attribute of XML
                    //else build full path from current file path
                    if (!sFilePath.equals(ROOTPATH) && enumListingFileType != Enumeration.ListingFileType.BulkListing)
                            oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                        else
                            oFileInfo.setFilePath(attributes.getValue("Path"));

                    // The base64 path becomes the map key at the Item end, so two Items with the
                    // same path leave only the later one.
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                    // Fixed codes inside the phone or SD card top folder, for by-level listings.
                    if ((sFilePath.equals("1") || sFilePath.equals("2")) && enumListingFileType == Enumeration.ListingFileType.ListByLevel)
                        vFillFavoritObjectOfName(sFileName, false);
                    // Fixed codes at the root, for by-level listings.
                    if (sFilePath.equals("*") && enumListingFileType == Enumeration.ListingFileType.ListByLevel)
                        vFillFavoritObjectOfName(sFileName, true);
                }

                if (attributes.getValue("IsFolder") != null)
                        oFileInfo.setIsFolder(attributes.getValue("IsFolder").equals("1"));
                    // Missing or empty dates are skipped.
                    if (attributes.getValue("ModificationDate") != null && !attributes.getValue("ModificationDate").equals("")) {
                        long lLastDateModified = Long.parseLong(attributes.getValue("ModificationDate"));
                        oFileInfo.setLastDateModified(lLastDateModified);
                    }
                    // A Size attribute overrides a favorite's negative marker.
                    if (attributes.getValue("Size") != null && !attributes.getValue("Size").toString().equals("")) {
                        long lFileSize = Long.parseLong(attributes.getValue("Size"));
                        oFileInfo.setFileSize(lFileSize);
                    }
                    if(attributes.getValue("ThumbURL") != null )
                    {
                        // For example, base B, prefix P, ThumbURL t.jpg and token T give
                        // B?path=P/t.jpg&id=1111111&token=T&type=s.
                        String sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL, sThumbPrefix, attributes.getValue("ThumbURL"), "1111111" ,sToken);
                        oFileInfo.setThumbURL(sThumbURL);
                    }

                    // Apps folder "3": the package is the item path after "3/".
                    if(sFilePath.equalsIgnoreCase("3"))
                    {
                        String pkgNAme = oFileInfo.getFilePath().substring(2);
                        oFileInfo.setPackageName(pkgNAme);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                    }
                    else if(sFilePath.startsWith("3"))
                    {
                        // Deeper folders starting with "3": the package comes from the folder path
                        // after two characters.
                        String pkgNAme = sFilePath.substring(2);
                        oFileInfo.setPackageName(pkgNAme);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                    }
                } 
                else if (localName.equals("NextMarker")) {
                    // The marker text is read at the end tag.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals("URL")) {
                // The URL text becomes the base of the thumbnail URLs.
                bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals("Prefix")) {
                    // The Prefix text becomes the path prefix of the thumbnail URLs.
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // Skips Items that created no FileInfo.
                if (localName.equals("Item") && oFileInfo != null) {
                    bStoringCharacters = false;
                    // Names "100", "3" and "4" are left out of the map, a different set from the
                    // "100", "4" and "5" of the list variant.
                    if (oFileInfo.getFileName().equals("100") || oFileInfo.getFileName().equals("3") || oFileInfo.getFileName().equals("4")); //do not add those files
                    else
                        oMapFiles.put(oFileInfo.getFilePathBase64(), oFileInfo);
                    // Cleared for the next Item.
                    oFileInfo = null;
                }
                else if (localName.equals("NextMarker")) {
                    sNextMarker = sbCurrentString.toString() != "" ? sbCurrentString.toString() : null;
                }
                else if (localName.equals("URL")) {
                    // Used by later thumbnails.
                    sBaseURL = sbCurrentString.toString();
                }
                else if (localName.equals("Prefix")) {
                    // Used by later thumbnails.
                    sThumbPrefix = sbCurrentString.toString();
                }
                // Closed after each end tag.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                
                if (bStoringCharacters) {
                    // Joins split text.
                    sbCurrentString.append(ch, start, length);
                }
            }  
            // Same codes, names, markers and paths as the list variant's helper. For example,
            // folder "2" and name "60" give the music name, size -60 and path "2/60".
            private void vFillFavoritObjectOfName(String sFileName, boolean bIsRoot) 
            { 
                 // Code 10 becomes the address-book category with marker -10.
                 if (sFileName.equals("10")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_AddressBook));
                     oFileInfo.setFileSize(-10);
                     if(bIsRoot) 
                     {
                         oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));   
                     }
                     else
                     { 
                         oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                     }
                     oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("20")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_CallLog)); 
                     oFileInfo.setFileSize(-20);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                    	oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("30")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_SMS)); 
                     oFileInfo.setFileSize(-30);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("80")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_Calendars)); 
                     oFileInfo.setFileSize(-80);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("35")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_Bookmarks)); 
                     // Code 35 carries marker -100 here too.
                     oFileInfo.setFileSize(-100);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName)); 
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("37")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_Settings)); 
                     oFileInfo.setFileSize(-90);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } 
                else if (sFileName.equals("40")) 
                {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Doc));
                    oFileInfo.setFileSize(-70);
                    if(bIsRoot) 
                    { 
                    oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } 
                else if (sFileName.equals("50")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Photo)); 
                    oFileInfo.setFileSize(-40);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("60")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Music));
                    oFileInfo.setFileSize(-60);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("70")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Movie)); 
                    oFileInfo.setFileSize(-50);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("90")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_WhatsApp)); 
                    // Code 90 carries marker -110.
                    oFileInfo.setFileSize(-110);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("1")) 
                { 
                    // Code 1 keeps path "1" whether listed at the root or not.
                    oFileInfo.setFileName(mContext.getString(R.string.setting_PhoneMemory)); 
                    oFileInfo.setFileSize(-1); 
                    oFileInfo.setFilePath(sFileName); 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("2")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SDCardMemory)); 
                    oFileInfo.setFileSize(-2);
                    oFileInfo.setFilePath(sFileName); 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } 
            }
        };

        // Fills oMapFiles in place.
        parseXml(sXMLResult, defaultHandler,"ParserManager : vParseXMLListOfItemToMap");
        // Cleared after parsing, so the marker this reply set is not left for the next caller.
        sNextMarker = null;
        return ret;
    }
    
    /**
     * Builds one SpecialOffer from a reply: title, duration and notification texts, products keyed
     * by an id attribute, and two URL maps. The offer is written to DataStorage only at the
     * SpecialOffer end tag. Product and Url elements are read from their attributes by position.
     */
    public void vParseSpecialOfferXML(String sXMLResult) {

        DefaultHandler defaultHandler = new DefaultHandler() {
            // Created at the SpecialOffer start. Product elements need it to exist, because items
            // are built as inner objects of it.
            SpecialOffer Offer;
            // Created at the Products start and handed to the offer at its end.
            HashMap<Integer, SpecialOffer.SpecialOfferItem> Products;
            // One map per URL list. It is replaced at each StoreProductsURLs or StoreBannerURLs
            // start, so each list gets its own map.
            HashMap<String, String> Offer_Urls;

            @Override
            public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
                // Closed at each start.
                bStoringCharacters = false;

                if (localName.equals("SpecialOffer")) {
                    // A new offer per SpecialOffer element.
                    Offer = new SpecialOffer();
                } else if (localName.equals("OfferTitle")) {
                    bStoringCharacters = true;
                    // The OfferTitle text becomes the title.
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("OfferDutation")) {
                    bStoringCharacters = true;
                    // The OfferDutation text is parsed with Integer.valueOf into the duration;
                    // non-numeric text stops the parse.
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Notification_Title")) {
                    bStoringCharacters = true;
                    // The Notification_Title text is stored as the notification title.
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Notification_Msg")) {
                    bStoringCharacters = true;
                    // The Notification_Msg text is stored as the notification message.
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Products")) {
                    // Product elements must follow this start, or there is no map to put them in.
                    Products = new HashMap<Integer, SpecialOffer.SpecialOfferItem>();
                } else if (localName.equals("Product")) {
                    // With four attributes, the third and fourth become the item, keyed by the
                    // second parsed as an Integer.
                    if (attributes.getLength() == 4) {
                        // An inner-class instance of the current offer.
                        SpecialOffer.SpecialOfferItem Item = Offer.new SpecialOfferItem(attributes.getValue(2),
                        		attributes.getValue(3));
                        // A repeated id replaces the earlier item.
                        Products.put(Integer.valueOf(attributes.getValue(1)), Item);
                    }
                    // With five attributes, positions 3, 2 and 4 feed the three-argument
                    // constructor, a different order from the four-attribute case. Products with
                    // any other attribute count are skipped.
                    if (attributes.getLength() == 5) {
                        SpecialOffer.SpecialOfferItem Item = Offer.new SpecialOfferItem(attributes.getValue(3),
                        		attributes.getValue(2), attributes.getValue(4));
                        Products.put(Integer.valueOf(attributes.getValue(1)), Item);
                    }
                } else if (localName.equals("StoreProductsURLs")) {
                    // A new map for the products URL list.
                    Offer_Urls = new HashMap<String, String>();
                } else if (localName.equals("StoreBannerURLs")) {
                    // A new map for the banner URL list.
                    Offer_Urls = new HashMap<String, String>();
                } else if (localName.equals("Url")) {
                    // First attribute as key, second as value. A repeated key keeps the last
                    // value.
                    Offer_Urls.put(attributes.getValue(0), attributes.getValue(1));
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {

                if (localName.equals("OfferTitle")) {
                    // Sets the title text.
                    Offer.setTitle(sbCurrentString.toString());
                } else if (localName.equals("OfferDutation")) {
                    // Integer.valueOf on the duration text.
                    Offer.setDuration(Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("Notification_Title")) {
                    Offer.setNotification_Title(sbCurrentString.toString());
                } else if (localName.equals("Notification_Msg")) {
                    Offer.setNotification_Msg(sbCurrentString.toString());
                } else if (localName.equals("Products")) {
                    // The products map is handed over once it is complete.
                    Offer.setProducts(Products);
                } else if (localName.equals("StoreProductsURLs")) {
                    // The map filled since the matching start.
                    Offer.setStoreProductsUrls(Offer_Urls);
                } else if (localName.equals("StoreBannerURLs")) {
                    // The banner map filled since its start.
                    Offer.setStoreBannerUrls(Offer_Urls);
                } else if (localName.equals("SpecialOffer")) {
                    // Written only here, so a reply cut short before this end tag stores no offer.
                    oDataStorage.vWriteSpecialOffer(Offer);
                }
                // Closed after each end tag.
                bStoringCharacters = false;
                
            }

            @Override
            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                if (bStoringCharacters) {
                    // Joins split text.
                    sbCurrentString.append(ch, start, length);
                }
            }

        };
        // Synchronous; the offer is in DataStorage afterwards if the end tag was reached.
        parseXml(sXMLResult, defaultHandler,"ParserManager : vParseSpecialOfferXML");
    }
    /**
     * Reads a list of apps with backup paths into alSmartApps and keeps only the apps installed on
     * this device. The element checks are separate ifs rather than an else-if chain, but each
     * element name matches at most one of them.
     */
    public void vParceSmartApps(String xml)
    {
    	// A new map per call, so apps from an earlier reply do not remain.
    	alSmartApps = new LinkedHashMap<String, SmartApp>();
    	
    	// Uses the shared fields App, addPackage and alBackupPaths for the app in progress.
    	DefaultHandler defaultHandler = new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException 
			{
				// Closed at each start.
				bStoringCharacters = false;
				if(localName.equals("App"))
				{
					// Checked at the start tag, so the decision is made before the app's children
					// are read.
					addPackage = GSUtilities.isPackageInstalled(mContext,attributes.getValue(0));
					// A new app object even when the package is not installed; it is built but not
					// added.
					App = new SmartApp();
					// The first attribute is the package name.
					App.setPackageName(attributes.getValue(0));
				}
				if(localName.equals("Name"))
				{
					bStoringCharacters = true;
					// The Name text becomes the app name at the end tag.
					sbCurrentString = new StringBuffer("");
				}
				if(localName.equals("BackupPaths"))
				{
					// A new list per BackupPaths element, handed to the app at its end.
					alBackupPaths = new ArrayList<String>();
				}
				if(localName.equals("Path"))
				{
					// Internal storage is the default root.
					String path = StorageUtil.getInternalSdcardPath();
					// The first attribute false selects the external storage root, but only when
					// StorageUtil reports a non-empty external path; otherwise internal storage
					// stays.
					if(!Boolean.valueOf(attributes.getValue(0))  && 
					   !GSUtilities.isNullOrEmpty(StorageUtil.getExternalSdcardPath()))
						path = StorageUtil.getExternalSdcardPath();
					// Adds a separator only when the relative path lacks one. For example, root X
					// and "Music" give "X/Music", and root X and "/Music" give "X/Music".
					if(!attributes.getValue(1).startsWith("/"))
						path = path+"/";
					// Paths are stored absolute, in document order.
					alBackupPaths.add(path+attributes.getValue(1));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)throws SAXException 
			{
				// Uses the addPackage value from this App's start tag.
				if(localName.equals("App")&& addPackage)
				{
					// Keyed by package name. A repeated package replaces the value but keeps its
					// first position.
					alSmartApps.put(App.getPackageName(), App);
				}
				if(localName.equals("Name"))
				{
					// Sets the name on the current app.
					App.setName(sbCurrentString.toString());
				}
				if(localName.equals("BackupPaths"))
				{
					// Hands the list to the current app. Later paths in the same list would still
					// reach it, since the list object is shared.
					App.setBackupPaths(alBackupPaths);
				}
				// Closed after each end tag.
				bStoringCharacters = false;
			}

			@Override
			public void characters(char[] ch, int start, int length)throws SAXException
			{
				// Joins split text.
				if(bStoringCharacters)
					sbCurrentString.append(ch,start,length);
			}
    		
    	};
    	
    	// Synchronous; alSmartApps holds the installed apps once this returns.
    	parseXml(xml, defaultHandler,"ParserManager : vParceSmartApps");
    }
    /**
     * Runs one SAX parse of the given text with the given handler. Every Exception, including a
     * null or malformed input, is caught and logged under tag_method. Callers get no signal of
     * failure beyond the state the handler left behind.
     */
    private void parseXml(String xml, DefaultHandler defaultHandler, String tag_method)
    {
    	try {
            // A new factory per call, so no parser state carries over between parses.
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // the handlers match on localName, which a parser fills only with namespaces on (Android's default, not a JVM's)
            saxParserFactory.setNamespaceAware(true);
            // The inner try keeps a parser that rejects these features from ending the parse
            // before it starts.
            try {
                // Turns off loading of external general entities, so a reply's external entity
                // references are not fetched.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // Turns off external parameter entities, the DTD counterpart of the feature above.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser may not support these features
            }
            // The parser is created after the features are set, so it takes them on.
            SAXParser saxParser = saxParserFactory.newSAXParser();
            // Encoding to bytes and decoding them again with the same charset hands the parser the
            // same characters as the string.
            InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            // The reader decodes the bytes as UTF-8.
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            // The source carries a character stream, so the parser reads characters from it rather
            // than bytes, and an encoding named in the XML declaration does not change decoding.
            InputSource isReader = new InputSource(reader);
            // Sets the encoding on the source as well; with a character stream supplied, that
            // stream is still what the parser reads.
            isReader.setEncoding("UTF-8");
            // Callbacks run on the calling thread and finish before this returns.
            saxParser.parse(isReader, defaultHandler);
        } 
        catch (Exception e) {oG9Log.Log(tag_method + " : Exception = " + oUtility.getErrorMessage(getClass(), e));}
    }

}
