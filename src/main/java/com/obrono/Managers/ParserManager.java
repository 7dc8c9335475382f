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

/**
 * Turns XML responses into entities through SAX handlers. The text-collection state
 * (bStoringCharacters, sbCurrentString) lives on the instance and every handler shares it, so one
 * instance should run only one parse at a time.
 */
public class ParserManager {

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

	private String sNextMarker = null;


	/**
	 * Used to store more space items
	 */
	private HashMap<Integer, Integer> MoreSpaceItems;

	/*
	 * Used to store flags capacity
	 */
	private Long FlagsCapacity = (long) 0;

	public ArrayList<Integer> alDeleteResponse;

	public LinkedHashMap<String, SmartApp> alSmartApps;
	private ArrayList<String> alBackupPaths;
	public ArrayList<DeviceInfo> arDeviceInfo;
	public ArrayList<ContactInviteInfo> InvitedFriends;

	private BonusGiftInfo oBonusGiftInfo;
	private SmartApp App;

	private boolean addPackage;

	private final String USER_ID = "UserID";
	private final String COUNTRY = "Country";
	private final String GUID = "Guid";
	private final String NAME = "Name";
	private final String EMAIL = "Email";
	private final String PHONE_NUMBER = "MobileNo";
	private final String COUNTRY_CODE = "CountryCode";
	private final String LICENCE_KEY = "LicenceKey";

	private final String REFERRAL_CODE = "ReferralCode";

	private final String TOTAL_CAPACITY = "TotalCapacity";
	private final String CAPACITY = "Capacity";
	private final String USED_SPACE = "UsedSpace";
	private final String SUB_FREQ = "SubFreq";
	private final String IS_TRIAL = "IsTrial";
	private final String IS_ROOT = "IsRooted";
	private final String IS_SUBSCRIBE = "IsSubscribe";

	private final String EXTERNAL_KEY = "ExternalID";
	private final String PRODUCT_ID = "ProductID";
	private final String PLANNAME = "PlanName";
	private final String PURCHASE_TOKEN = "PurchaseToken";
	private final String REG_END_DATE = "RegEndDate";
	private final String IS_ACCOUNT_EXPIRED = "IsAccountExpired";
	private final String AUTO_MIGRATION = "AutoMigration";

	private final String SOCIALID = "SocialId";
	private final String SOCIALMETHOD = "SocialMethod";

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

	private final String ACCOUNT_STATISTICS = "AccountStatistics";
	private final String TOTAL_COUNT = "TotalCount";

	private final String DEVICES = "Devices";
	private final String DEVICE = "Device";
	private final String DEVICE_STATUS = "Status";
	private final String DEVICE_ANDROID_VERSION = "AndroidVersion";
	private final String DEVICE_ID = "DeviceID";
	private final String DEVICE_GOOGLE_ID = "GoogleDeviceID";
	private final String DEVICE_USED_SPACE = "DeviceUsedSpace";
	private final String DEVICE_FLAGS = "Flags";
	private final String DEVICE_SETTING = "Settings";
	private final String DEVICE_IMEI = "IMEI";
	private final String DEVICE_SN = "SN"; 
	private final String DEVICE_MODEL_NO = "ModelNo";
	private final String DEVICE_MANUFACTURER = "Manufacturer";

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

	private final String DEVICE_CREATE_DATE = "CreateDate";
	private final String DEVICE_LAST_ACTIVITY_DATE = "LastActionDT";
	private final String DEVICE_DISPLAYNAME = "DisplayName";
	private final String DEVICE_DATABASE_PATH = "DevicePath";

	private final String TOTALBONUSSPACE = "TotalBonusSpace";
	private final String CLICKME = "ClickMe";
	private final String RATEUS = "RateUs";
	private final String FACEBOOKLIKE = "FacebookLike";
	private final String FACEBOOKSHARE = "FacebookShare";
	private final String TWITTERFOLLOW = "TwitterFollow";
	private final String TWITTERTWEET = "TwitterTweet";
	private final String INSTAGRAMFOLLOW = "InstagramTweet";
	private final String ZOOLZLIKE = "ZoolzLike";
	private final String CLOUDGALLERYINSTALL = "CloudGalleryInstall";
	private final String CLOUDGALLERYRATE = "CloudGalleryRate";
	private final String GLOCKINSTALL = "GLockInstall";
	private final String GLOCKRATE = "GLockRate";
	private final String ZOOLZ_INTELLIGENT_REVIEW = "ZoolzIntelligentReview";
	private final String GOOGLEPLUSFOLLOW = "GooglePlusFollow";
	private final String GOOGLEPLUS1 = "GooglePlus1";
	private final String EXTRA1GB = "Extra1GB";
	private final String EXTRA4GB = "Extra4GB";
	private final String INVITEFRIENDS = "InviteFriends";
	private final String WATCHEDVIDEOS = "WatchedVideos";
	private final String TAPJOYBONUSSPACE = "AdsBonusSpace";
	private final String BONUSGIFT = "BonusGBGift";
	private final String ISALLOWMONTHLYPLAN = "IsAllowMonthlyPlan";
	private final String STORE_FLAGS = "UserFlags";

	private final String GIFTS = "Gifts";
	private final String GIFTTOKEN = "GiftToken";

	private final String FRIENDS = "Friends";
	private final String FRIEND = "Friend";
	/**
	 * Uses the same tag string as DEVICE_STATUS. Tags are matched by local name alone, so which
	 * field a value lands in depends only on which handler is parsing.
	 */
	private final String STATUS = "Status";

	/* Retrieve folder content */
	private final String File = "File";
	private final String ITEM = "Item";
	private final String NEXTMARKER = "NextMarker";
	private final String ITEMNAME = "Name";
	private final String MODIFICATIONDATE = "ModificationDate";
	private final String SIZE = "Size";
	private final String ISFOLDER = "IsFolder";
	@SuppressWarnings("unused")
	private final String THUMBURL = "ThumbURL";

	/* Retrieve folder tree */
	private final String PATH = "Path";
	private final String PREFIX = "Prefix";
	private final String URL = "URL";

	private final String DCIM = "dcim";

	private final String SPECIALOFFER = "SpecialOffer";
	private final String OFFERTITLE = "OfferTitle";
	private final String OFFERDUTATION = "OfferDutation";
	private final String OFFER_NOTIFICATION_TITLE = "Notification_Title";
	private final String OFFER_NOTIFICATION_MSG = "Notification_Msg";
	private final String OFFER_PRODUCTS = "Products";
	private final String OFFER_PRODUCT = "Product";
	private final String OFFER_STOREBANNERURLS = "StoreBannerURLs";
	private final String OFFER_STOREPRODUCTSURLS = "StoreProductsURLs";
	private final String OFFER_IMAGEURL = "Url";

	private final String APP = "App";
	private final String BACKUPPATHS = "BackupPaths";

	// Tags for Notification Center

	private final String NC_Notifications = "Notifications";
	private final String NC_Notification = "Notification";
	private final String NC_ID = "ID";
	private final String NC_Title = "Title";
	private final String NC_IconURL = "IconURL";

	private final String NC_Description = "Description";
	private final String NC_Action = "Action";
	/**
	 * Uses the same string as DEVICE_CREATE_DATE. Only the notification handler reads it, so the
	 * two never meet in one parse.
	 */
	private final String NC_CreateDate = "CreateDate";
	private final String NC_ActionData = "ActionData";
	private G9SharedPreferences oSharedPreferences;
	private DataStorage oDataStorage;
	private PackageManager PM;
	private G9Utility oUtility;
	private Context mContext;
	private G9Log oG9Log;

	/**
	 * Keeps the application context instead of the caller's, so a parser that outlives an Activity
	 * does not hold that Activity.
	 */
	public ParserManager(Context context) {
		mContext = context.getApplicationContext();
		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		oDataStorage = new DataStorage(mContext);
		oUtility = new G9Utility(mContext);
		PM = mContext.getPackageManager();
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());
	}

	/**
	 * Parses the notification center response and hands all notifications to the database in one
	 * batch when the closing Notifications tag arrives. Nothing is stored if the list is empty or
	 * the closing tag is never reached.
	 */
	public void vParseNotificationCenterXML(String sXMLResult) {

		DefaultHandler saxHandler = new DefaultHandler() {

			// Created once per call, unlike the outer text buffer, so notifications from an
			// earlier parse never carry over.
			ArrayList<NotificationCenterItems> NotificationsList;
			NotificationCenterItems NotificationItem;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

				// Reset on every start tag so that text is gathered only for the leaf tags below.
				// Container tags and unknown tags switch collection off.
				bStoringCharacters = false;

				if (localName.equals(NC_Notifications)) {
					bStoringCharacters = false;
					// The list exists only after this tag, so a Notification outside a
					// Notifications element has no list to join.
					NotificationsList = new ArrayList<NotificationCenterItems>();

				} else if (localName.equals(NC_Notification)) {
					bStoringCharacters = false;
					// The leaf values below are written into this item, so leaf tags are expected
					// inside a Notification element.
					NotificationItem = new NotificationCenterItems();

				} else if (localName.equals(NC_ID)) {
					bStoringCharacters = true;
					// A fresh buffer for each leaf keeps the previous field's text from being
					// prefixed to this one.
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_Title)) {
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_Description)) {
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_IconURL)) {
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_Action)) {
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_ActionData)) {
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				} else if (localName.equals(NC_CreateDate)) {
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");

				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {

				if (localName.equals(NC_CreateDate)) {
					// The leaf branches are exclusive, so each end tag sets at most one field,
					// taken from the buffer filled since its start tag.
					NotificationItem.setCreationDate(sbCurrentString.toString());
				} else if (localName.equals(NC_ActionData)) {
					NotificationItem.setActionData(sbCurrentString.toString());
				} else if (localName.equals(NC_Action)) {
					NotificationItem.setAction(sbCurrentString.toString());
				} else if (localName.equals(NC_IconURL)) {
					NotificationItem.setImgUrl(sbCurrentString.toString());
					// Flagged only when an IconURL tag is present. Items without one keep the
					// entity's own value.
					NotificationItem.setHasImage("1");
				} else if (localName.equals(NC_Description)) {
					NotificationItem.setContent(sbCurrentString.toString());
				} else if (localName.equals(NC_Title)) {
					NotificationItem.setTitle(sbCurrentString.toString());
				} else if (localName.equals(NC_ID)) {
					NotificationItem.setId(sbCurrentString.toString());
				}

				else if (localName.equals(NC_Notification)) {
					// Added on its end tag whichever fields were present, so a notification
					// without an ID or Title is still stored with those unset.
					NotificationsList.add(NotificationItem);
				}

				// This check sits outside the chain above. No leaf tag uses this name, so the two
				// never match on the same end tag.
				if (localName.equals(NC_Notifications)) {
					// An empty response never opens the database.
					if (!NotificationsList.isEmpty()) {
						DataBaseHandler DBHandler = new DataBaseHandler(mContext);
						DBHandler.openDBConnection();
						DBHandler.checkIfNeedUpdateOrInsert(NotificationsList);
					}

				}
				// Cleared after every end tag so that whitespace between elements is not appended
				// to the last buffer.
				bStoringCharacters = false;
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {

				if (bStoringCharacters) {

					// SAX may deliver one element's text in several chunks, so the text is
					// appended instead of assigned.
					sbCurrentString.append(ch, start, length);
				}
			}
		};

		// The third argument labels this parse with TAG and the method name.
		parseXml(sXMLResult, saxHandler, TAG + " : vParseNotificationCenterXML");
	}

}
