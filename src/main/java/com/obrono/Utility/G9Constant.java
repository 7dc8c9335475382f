/*
 * Defines the shared strings, numbers and arrays the rest of the program reads: storage keys,
 * category path ids, server and local error codes, store item codes, bit masks for earned-space
 * actions, purchase product ids, time spans and file-type lists. No method runs here. The only
 * work happens during static initialization, where several public lists are copied from private
 * arrays and the data-selection arrays are filled. The data-selection arrays are parallel, indexed
 * by the *_ORDER_DATA_SELECTION numbers, so an entry added to one needs a matching entry at the
 * same index in the others. Most fields are final compile-time constants, which the compiler
 * copies into every class that reads them; the few non-final ones are read live at run time.
 */
package com.obrono.Utility;

import com.obrono.gcloudbackup.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Declares only static fields and no methods, so it serves as a namespace. Static fields are
 * assigned in textual order when the class is first used, which is why each public list below sits
 * after the private array it copies; a simple-name reference to a field declared further down
 * would not compile.
 */
@SuppressWarnings("unused")
public class G9Constant {
    /**
     * PASSCODE_SETTINGS and PasscodeKey hold the same value, "Passcode", so both names address one
     * stored entry, and writing through either replaces what the other reads.
     */
    public static final String PASSCODE_SETTINGS = "Passcode";
    public static final String Video_Size = "VideosSize";
    public static final String NOTIFICATION_BADGE_COUNT = "NotificationCount";
    public static final String Photo_Size = "PhotosSize";
    public static final String Music_Size = "MusicSize";
    public static final String Document_Size = "FilesSize";
    public static final String Apps_Size = "AppsSize";
    public static final String Contacts_Size = "ContactsSize";
    public static final String CallLogs_Size = "CallLogSize";
    public static final String SMS_Size = "MessagesSize";
    public static final String Calendar_Size = "CalendarSize";
    public static final String SystemSettings_Size = "SettingsSize";
    public static final String Browser_Size = "BookmarksSize";
    public static final String SmartApps_Size = "SmartAppsSize";
    /**
     * Others_Size is the one size key left out of PIE_SLICES_ARRAY, which holds the other twelve
     * *_Size keys.
     */
    public static final String Others_Size = "OthersSize";
    /**
     * Sets the order of PIE_SLICES_LIST. SMS_Size comes before CallLogs_Size here, the reverse of
     * their declaration order above, so the list order follows this array and not the field order.
     */
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private static final String[] PIE_SLICES_ARRAY = {Video_Size, Photo_Size,
            Music_Size, Document_Size, Apps_Size, Contacts_Size,
            SMS_Size, CallLogs_Size, Calendar_Size,
            SystemSettings_Size, Browser_Size, SmartApps_Size};
    /**
     * Copies the array into a new, growable ArrayList, so adding or removing entries through the
     * list never touches PIE_SLICES_ARRAY. Because the list is public and mutable, a change made
     * through it is seen by every reader for the rest of the process.
     */
    public static final ArrayList<String> PIE_SLICES_LIST = new ArrayList<>(Arrays.asList(PIE_SLICES_ARRAY));
    /**
     * ***********************************************
     * Code : For Calculate to Complete Backup
     * <p/>
     */
    public static final String PhotosCountKey = "PhotosCount";
    public static final String MusicsCountKey = "MusicsCount";
    public static final String DocumentsCountKey = "DocumentsCount";
    public static final String VideosCountKey = "VideosCount";
    public static final String LAST_OPEN_STATE = "LAST_OPEN_STATE";
    /**
     * ************************************
     * Shared variables Constants : other
     */
    public static final int SUCCESS = 0;
    /**
     * 102 is also the value of SecondaryNotificationId. The two belong to different families, so
     * the number alone does not say which meaning is intended.
     */
    public static final int SOAP_ERROR = 102;
    public static final int HEADER_VIEW_CENTER1 = 1;
    public static final int HEADER_VIEW_CENTER2 = 2;
    /**
     * From FACEBOOK up to 64 the values double (4, 8, 16, 32, 64). They continue with Buy1GB
     * (128), Buy4GB (256) and the 2 << n values further down, so each sets its own bit and any set
     * of them fits in one int mask. RATE (2) and CLICK (1) take the two lowest bits.
     */
    public static final int FACEBOOK = 4;
    /**
     * INVITE is 0, so it has no bit of its own: ANDing any mask with it gives 0, and ORing it into
     * a mask changes nothing.
     */
    public static final int INVITE = 0;
    public static final int RATE = 2;
    public static final int TWITTER = 8;
    public static final int FACEBOOKLike = 16;
    public static final int FollowUsOnTwitter = 32;
    public static final int Zoolz = 64;
    /**
     * NO_ERROR shares the value -1 with PHONE_FILE_SIZE just below.
     */
    public static final int NO_ERROR = -1;
    /**
     * Every *_FILE_SIZE value is negative, so none can equal a real byte count. Storage places use
     * -1 to -3. Data kinds use -10 to -110 in steps of ten: contacts -10, call logs -20, SMS -30,
     * photos -40, videos -50, music -60, documents -70, calendars -80, settings -90, bookmarks
     * -100 and smart apps -110.
     */
    public static final int PHONE_FILE_SIZE = -1;
    public static final int SDCARD_FILE_SIZE = -2;
    public static final int APP_FILE_SIZE = -3;
    public static final int CONTACT_FILE_SIZE = -10;
    public static final int SMS_FILE_SIZE = -30;
    public static final int PHOTO_FILE_SIZE = -40;
    public static final int VIDEO_FILE_SIZE = -50;
    public static final int CALLLOG_FILE_SIZE = -20;
    public static final int MUSIC_FILE_SIZE = -60;
    public static final int DOCUMENT_FILE_SIZE = -70;
    /**
     * Index 8 in the data-selection arrays, where DATA_SELECTION_ORDER holds BACKUP_CALENDARS and
     * DATA_SELECTION_PATHS holds CALENDARS_PATH.
     */
    public static final int CALENDER_ORDER_DATA_SELECTION = 8;
    public static final int CALENDARS_FILE_SIZE = -80;
    public static final int SETTINGS_FILE_SIZE = -90;
    public static final int SETTINGS_ORDER_DATA_SELECTION = 9;
    public static final int BOOKMARK_ORDER_DATA_SELECTION = 10;
    public static final int BOOKMARK_FILE_SIZE = -100;
    public static final int SMARTAPPS_FILE_SIZE = -110;
    public static final int IS_TABLET_FLAG = 4;
    /**
     * 1024 * 1024 * 5 = 5,242,880 bytes, computed in int. DEFAULT_BUFFER_SIZE is 1024 * 32 =
     * 32,768 bytes, so the largest buffer is 160 times the default.
     */
    public static final int MAX_BUFFER_SIZE = 1024 * 1024 * 5;
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 32;
    /**************************************
     * SMS CallLogs values
     * */
    public static final String SMSSpecialCharacter = "&brc123";
    /**
     * Defines ID for CallLogs
     */
    public static final String CALLLOG_TYPE = "calllog";
    /**
     * Defines ID for JSON CallLogs
     */
    public static final String CALLLOG_JSON_TYPE = "jsoncalllog";
    /**
     * Defines ID for settings
     */
    public static final String SETTINGS_TYPE = "settings";
    /**
     * Defines ID for book marks
     */
    public static final String BOOKMARKS_TYPE = "bookmarks";
    public static final Long MAXFREEAPACITY = 9663676416L;
    /**
     * These two ids fill slots 9 and 10 of DATA_SELECTION_PATHS. Like every category id in the
     * class they are Strings of digits, so String.equals is needed to compare them.
     */
    public static final String BOOKMARK_PATH = "35";
    public static final String SETTINGS_PATH = "37";
    /**
     * The server error codes run from 1000 upward and are spread through the class. Each value is
     * distinct from every other code in that family, including codes declared further down, and a
     * new code has to avoid all of them.
     */
    public static final int TIME_OUT_ERROR = 1010;
    public static final int XMLPULL_PARSER_ERROR = 1011;
    public static final int AUTHENTICATION_ERROR = 1012;
    public static final int QUOTA_EXCEEDED_ERROR = 1015;
    public static final int IO_ERROR = 1018;
    public static final int FORCE_UPDATE = 1020;
    public static final int REQUIRED_MEMBER_NOT_SET = 1021;
    public static final String ERROR_CODE = "error_code";
    public static final String USER_MULTIPLE_DEVICES = "UserMultipleDevices";
    public static final String AOS_STATUS_CODE = "AOS_STATUS_CODE";
    public static final int AOS_ERROR = 1031;
    /**
     * AOS_YEARLY_PRODUCTID has the same value as YEARLY_PRODUCTID_OFFER, and AOS_MONTHLY_PRODUCTID
     * has the same value as MONTHLY_PRODUCTID_OFFER. A purchase matched by its product id string
     * alone cannot tell those pairs apart.
     */
    public static final String AOS_YEARLY_PRODUCTID = "com.obrono.gcloudbackup.unlimited.yearly.10";
    public static final String PRODUCTID_EARN1GB = "com.obrono.gcloudbackup.1gb.extra1.6";
    public static final String PRODUCTID_EARN4GB = "com.obrono.gcloudbackup.4gb.extra4.6";
    public static final String PRODUCTID_EARN10GB = "com.obrono.gcloudbackup.10gb.extra10.6";
    public static final String PRODUCTID_PROTECT_MORE = "com.obrono.gcloudbackup.protectdevices.others.6";
    public static final String PRODUCTID_REMOVEADS = "com.obrono.gcloudbackup.removeads.others.6";
    public static final String PRODUCTID_UNLIMITED_LIFETIME = "com.obrono.gcloudbackup.unlimited.unlimited.6";
    public static final String SUB32_YEARLY_PRODUCTID = "com.obrono.gcloudbackup.32gb.yearly.9";
    public static final String SUB100_YEARLY_PRODUCTID = "com.obrono.gcloudbackup.100gb.yearly.9";
    public static final String YEARLY_PRODUCTID = "com.obrono.gcloudbackup.unlimited.yearly.9";
    public static final String SUB32_MONTHLY_PRODUCTID = "com.obrono.gcloudbackup.32gb.monthly.9";
    public static final String MONTHLY_PRODUCTID = "com.obrono.gcloudbackup.unlimited.monthly.9";
    public static final String AOS_MONTHLY_PRODUCTID = "com.obrono.gcloudbackup.unlimited.monthly.10";
    public static final String EGIFT_PRODUCTID = "com.obrono.gcloudbackup.unlimited.yearly.gift";
    public static final String EGIFT_PRODUCTID_DISCOUNT = "com.obrono.gcloudbackup.unlimited.yearly.giftoffer";
    public static final String TERM_OF_SERVICE_URL = "http://www.vendor.example/linker/links.aspx?linkid=356&srcid=564";
    public static final String GOOGLE_PLAY_HELP_URL = "https://support.google.com/googleplay/bin/answer.py?hl=en&answer=1050566";
    public static final String SIGN_IN_TROUBLE_URL = "http://www.vendor.example/Signin_error_m.aspx";
    public static final String FORGET_EMAIL_URL = "http://wiki.app.example/index.php/i-forgot-the-email-i-have-signed-up-with-what-should-i-do/";
    public static final String FORGET_PASSWORD_URL = "http://app.example/Account/ForgetPassword";
    public static final String ZOOLZ_100GB_PAYPAL = "http://www.vendor.example/linker/links.aspx?linkid=351&srcid=564";
    public static final String ZOOLZ_100GB_CREDIT = "http://www.vendor.example/linker/links.aspx?linkid=350&srcid=564";
    public static final String ZOOLZ_500GB_PAYPAL = "http://www.vendor.example/linker/links.aspx?linkid=353&srcid=564";
    public static final String ZOOLZ_500GB_CREDIT = "http://www.vendor.example/linker/links.aspx?linkid=352&srcid=564";
    public static final String ZOOLZ_1TB_PAYPAL = "http://www.vendor.example/linker/links.aspx?linkid=355&srcid=564";
    public static final String ZOOLZ_1TB_CREDIT = "http://www.vendor.example/linker/links.aspx?linkid=354&srcid=564";
    public static final String RECOMMENDED_ZOOLZ_HOME_URL = "http://www.vendor.example/linker/links.aspx?linkid=343&srcid=564";
    public static final String RECOMMENDED_ZOOLZ_RESELLER_URL = "http://www.vendor.example/linker/links.aspx?linkid=345&srcid=564";
    public static final String RECOMMENDED_ZOOLZ_BUSSINESS_URL = "http://www.vendor.example/linker/links.aspx?linkid=344&srcid=564";
    public static final String ZOOLZFACEBOOK_PAGE_URL = "fb://page/100000000000001";
    public static final String FACEBOOK_PAGE_URL = "fb://page/100000000000002";
    public static final String TWITTER_PAGE_URL = "twitter://user?user_id=100000000000000001";
    public static final String GOOLGE_PLUS_PAGE_URL = "https://plus.google.com/100000000000000000001";
    public static final String INSTAGRAM_PAGE_URL = "http://instagram.com/_u/ExampleApp";
    public static final String ZOOLZ_VIDEO_URL = "http://www.youtube.com/watch?v=BBBBBBBBBBB";
    public static final String GCLOUD_AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=com.obrono.gcloudbackup";
    public static final String GCLOUD_GOOGLE_PLAY_URL = "http://play.google.com/store/apps/details?id=com.obrono.gcloudbackup";
    public static final String GCLOUD_ROOT_KEY_GOOGLE_PLAY_URL = "http://play.google.com/store/apps/details?id=com.obrono.gcloudbackuprootkey";
    public static final String GCLOUD_LOGIN_URL = "http://app.example/Account/Login.aspx";
    public static final String GCLOUD_VIDEO_URL = "http://www.youtube.com/watch?v=AAAAAAAAAAA";
    public static final String SERVER_ONLINE_URL = "http://app.example/";
    /**
     * The same numbers 200, 300 and 500 are also used as ADD_1GB, ADD_4GB and UNLIMITED_LIFETIME,
     * so a bare int cannot say which family it came from.
     */
    public static final int DOWNLOAD_STATUS_CANCELLED = 200;
    public static final int DOWNLOAD_STATUS_ERROR = 300;
    public static final int DOWNLOAD_STATUS_DELETED = 500;
    /**
     * This path and SERVICE_URL, RESTSERVICE_URL and PURCHASEPAGE_URL are relative and carry no
     * leading slash, while SERVER_ONLINE_URL ends in one. Plain concatenation therefore puts
     * exactly one slash between base and path.
     */
    public static final String SERVICEPAGE_URL = "Services/NewServicePage.ashx";
    /**
     * Ends at "oauth=", so whatever is appended becomes the value of that query parameter.
     */
    public static final String MOBILEWEBVIEW_URL = "Account/Mobile/Login?oauth=";
    /**
     * Holds percent-encoded slashes (%2f). If it were used as a String.format pattern, %2f would
     * be read as a float conversion with width 2 and consume an argument or throw, so it is safe
     * to use only by concatenation.
     */
    public static final String ONLINELOCATIONLINK = "&BURL=%2fAccount%2fMobile%2fDevicesLocation";
    /**
     * Ends at "q=", so text appended to it becomes the map query.
     */
    public static final String LOCATION_LINK = "http://maps.google.com/maps?q=";
    public static final String WS_NS = "Genie9";
    public static final String LICENSE_KEY_TEMP = "license_key_temp";
    public static final String GIFTPURCHASED = "GiftPurchased";
    public static final String GIFTPURCHASECOUNT = "GiftPurchaseCount";
    public static final String EXTRAPURCHASED = "ExtraPurchased";
    public static final String PENDING_FILE = "PendingFile";
    public static final String CURRENT_FILE_UPLOADED = "CurrentFile";
    public static final String UPLOADED_APPS = "UploadedApps";
    public static final String UPLOADED_FILE = "UploadedFile";
    public static final String ActivationSmsAttemptsKey = "ActivationSmsAttempts";
    public static final String SmsLocateMsgKey = "SmsLocateMsg";
    public static final String SmsRingMsgKey = "SmsRingMsg";
    public static final String SmsLocatorCoordKey = "SmsLocatorCoord";
    public static final String USER_START_BACKUP = "user_start_backup";
    public static final String HaveLicenseKey = "HaveLicenseKey";
    public static final String ONCEPURCHASED = "OncePurchased";
    public static final String SubscriptionProductID = "SubscriptionProductID";
    /**
     * *************************************************
     * Shared variables Constants : Earn Extra Storage
     */
    public static final String HIDERATE = "HideRate";
    public static final String ADVEDIOCAPACITY = "AdVedioCapacity";
    public static final String CURRENT_WATCHEDVEDIO_CAPACITY = "WatchedVedioCapacity";
    public static final String MAXWATCHEDVEDIOCAPACITY = "MaxWatchedVedioCapacity";
    public static final String INVITEFRIENDSCAPACITY = "InviteFriendsCapacity";
    public static final String MAXINVITECAPACITY = "MaxInviteCapacity";
    public static final String CURRENT_INVITE_CAPACITY = "InviteCapacity";
    public static final String LastSentLocationIsNull = "LastSentLocationIsNull";
    public static final String LastValidLocation = "LastValidLocation";
    public static final String DONTSHOWCLOUDGALLERYDIALOG = "DontShowCloudGalleryDialog";
    /**
     * These DEVICE_* keys hold different strings from the *_Size keys above ("DevicePhotoSize"
     * versus "PhotosSize"), so they name separate stored entries.
     */
    public static final String DEVICE_APPS_SIZE = "DeviceAppsSize";
    public static final String DEVICE_PHOTO_SIZE = "DevicePhotoSize";
    public static final String DEVICE_VIDEO_SIZE = "DeviceVideoSize";
    public static final String DEVICE_MUSIC_SIZE = "DeviceMusicSize";
    public static final String DEVICE_DOCUMENT_SIZE = "DeviceDocumentSize";
    public static final String GUID = "guid";
    public static final String IS_SUBSCRIBE = "IsSubscribe";
    public static final String IS_PNG_ADDED_TO_EXTENSIONS = "isPNGAddedToExtensions";
    public static final String CURRENT_DEVICE_ID = "CurrentDeviceID";
    public static final String IS_LATEST_DEVICE = "IsLatestDevice";
    /**
     * Store item codes are multiples of 100. With the codes from SUBSCRIPTION_32GB onward, the
     * family covers 100 to 1800 with no repeats.
     */
    public static final int PROTECT_MORE_DEVICEs = 800;
    public static final int REMOVE_ADs = 700;
    /**
     * 3 * 3,600,000 = 10,800,000 ms, three hours, computed in int.
     */
    public static final int BACKUP_JOB_TIME_PERIOD = 3 * 3600000;
    public static final int DEFAULT_BATTERY_LEVEL = 50;
    /**
     * The product 1000 * 60 * 60 * 24 * 14 = 1,209,600,000 is computed in int, because no operand
     * has an L suffix, and is widened to long only afterwards. It fits under Integer.MAX_VALUE
     * (2,147,483,647), but 28 days (2,419,200,000) would overflow to a negative number before
     * widening.
     */
    public static final long CLEAN_MY_ANDROID_FIRST_BACKUP_THRESHOLD = 1000 * 60 * 60 * 24 * 14;//14 days
    public static final String BATTERY_LEVEL = "BatteryLevel";
    // preference keys of the older screens and services
    public static final String BACKUP_TIME = "BackupTime";
    public static final String SCHEDULEDAYS = "ScheduleDays";
    public static final String USER_STOP = "UserStop";
    public static final String USER_NAME = "userName";
    public static final String NO_ITEMS = "NoItems";
    public static final String SPECIALOFFER_PRODUCTID = "SpecialOfferProductID";
    public static final String COUNTRY = "Country";
    public static final String SUBSCRIPTIONCHECKED = "SubscriptionChecked";
    public static final String SUBSCRIPTIONSUPPORTED = "Subscriptionsupported";
    public static final String ISALLOWEDMONTHLY = "IsAllowedMonthly";
    /**
     * The L suffix on the last factor makes the product long: 4 * 60 * 60 * 1000 = 14,400,000 ms.
     */
    public static final long LOCATION_TRACKING_INTERVAL = 4 * 60 * 60 * 1000L; //4h
    public static final String ENABLE_AUTO_UPLOAD_KEY = "enable_auto_upload";
    public static final String MEMORIES_SETTINGS_IS_ALL_KEY = "memories_settings_is_all";
    public static final String IS_START_ACTIVITY_CALLED = "isStartActivityCalled";
    public static final String BROADCAST_MESSAGE = "Broadcast_Message";
    public static final String BROADCAST_TITLE = "Broadcast_Title";

    public static final String PASSWORD_TEMP = "password_temp";
    public static final String PHONE_NUMBER_TEMP = "phone_number_temp";
    public static final String REFERRAL_CODE_TEMP = "referral_code_temp";
    public static final String COUNTRY_CODE_TEMP = "country_code_number";

    public static final String CHECKED_PERMISSIONS_KEY = "checked_permissions_";
    public static final String IS_ACTIVATED_KEY = "isAppsBackupAcivated";
    public static final String ACTIVATION_CODE_STORED_KEY = "activation_code_stored";
    public static final String ACTIVATION_SMS_WAITINGS_PAN = "activation_sms_waitings_pan";
    /**
     * Key for service Intent
     */
    public static final String TIMELINE_SERVICE = "com.obrono.GService.TimelineService";
    /**
     * These are fully qualified class names held as plain strings. Renaming or moving one of those
     * classes does not update the string, and the compiler will not catch it.
     */
    public static final String SCHEDULES_ERVICE = "com.obrono.GService.SchedulesService";
    public static final String MIGRATION_SERVICE = "com.obrono.GService.MigrationServices";
    public static final String RESTORE_SERVICE = "com.obrono.gcloudbackup.RestoreFilesService";
    public static final String UPDATE_CAPACITY_ACTION = "update_capacity_action";
    public static final String STORE_FLAGS = "STORE_FLAGS";
    public static final String QUOTA_EXCEEDED = "QuotaExceeded";
    public static final String QUOTA_WILL_EXCEEDED = "QuotaWillExceeded";
    public static final String SHOW_QUOTA_WILL_EXCEEDED = "ShowQuotaWillExceeded";
    public static final String CHANGE_CAPACITY_KEY = "change_user_capacity";
    public static final String DYNAMIC_OFFER_AVAILABLE = "Dynamic_Offer_Available";
    public static final String COUNTRY_CODE = "country_code";
    public static final String REFERRAL_SOURCE_TAG = "G9RefSource";
    public static final String REFERRAL_SOURCE_LINE = "Line";
    public static final String REFERRAL_SOURCE_NFC = "nfc";
    public static final String REFERRAL_SOURCE_SHARE = "Share";
    public static final String REFERRAL_SOURCE_EMAIL = "email";
    public static final String REFERRAL_SOURCE_SMS = "SMS";
    public static final String REFERRAL_SOURCE_WHATSAPP = "whatsapp";
    /**
     * Uses BACKUP_* keys declared far below. The G9Constant. qualifier is what makes that forward
     * reference compile. The values are present because those keys are constant variables (final
     * Strings set from literals), which the language initializes before any other static
     * initializer. If one of them were set from a non-constant expression, this array would
     * capture null at that index.
     */
    public static final String[] DATA_SELECTION_ORDER = {
            G9Constant.BACKUP_CONTACT, G9Constant.BACKUP_CALLLOG,
            G9Constant.BACKUP_SMS, G9Constant.BACKUP_PHOTO,
            G9Constant.BACKUP_VIDEO, G9Constant.BACKUP_SMARTAPPS, G9Constant.BACKUP_MUSIC,
            G9Constant.BACKUP_DOCUMENTS, G9Constant.BACKUP_CALENDARS,
            G9Constant.BACKUP_SETTINGS, G9Constant.BACKUP_BOOKMARK
    };
    /**
     * Parallel to DATA_SELECTION_ORDER: index 0 contacts "10", 1 call log "20", 2 SMS "30", 3
     * photo "50", 4 video "70", 5 smart apps "90", 6 music "60", 7 documents "40", 8 calendars
     * "80", 9 settings "37", 10 bookmarks "35". These forward references resolve only because the
     * paths are constant variables.
     */
    public static final String[] DATA_SELECTION_PATHS = {
            G9Constant.CONTACT_PATH, G9Constant.CALLLOG_PATH,
            G9Constant.SMS_PATH, G9Constant.PHOTO_PATH,
            G9Constant.VIDEO_PATH, G9Constant.SMARTAPPS_PATH, G9Constant.MUSIC_PATH,
            G9Constant.DOCUMENT_PATH, G9Constant.CALENDARS_PATH,
            G9Constant.SETTINGS_PATH, G9Constant.BOOKMARK_PATH
    };
    /**
     * Defaults by index: the first four slots (contacts, call log, SMS, photo) start selected, and
     * the remaining seven start cleared.
     */
    public static final boolean[] DATA_SELECTION_DEAFULT = {
            true, true,
            true, true,
            false,false, false,
            false, false,
            false, false
    };
    /**
     * These title and icon arrays are not final, so any code can swap the whole array at run time,
     * and every reader sees the swap. In DATA_SELECTION_ICON, index 5 is an R.raw resource while
     * the other ten are R.drawable, so that slot is a different resource type.
     */
    public static Integer[] DATA_SELECTION_TITLE = {
            R.string.setting_AddressBook, R.string.setting_CallLog,
            R.string.setting_SMS, R.string.setting_Photo,
            R.string.setting_Movie, R.string.setting_WhatsApp, R.string.setting_Music, R.string.setting_Doc, R.string.setting_Calendars,
            R.string.setting_Settings, R.string.setting_Bookmarks
    };
    public static Integer[] DATA_SELECTION_ICON = {R.drawable.ic_perm_contact_cal_grey_600_24dp, R.drawable.ic_phone_in_talk_grey_600_24dp, R.drawable.ic_message_grey_600_24dp, R.drawable.ic_photo_grey_600_24dp,
            R.drawable.ic_videocam_grey_600_24dp,R.raw.data_selection_whatsapp, R.drawable.ic_queue_music_grey_600_24dp, R.drawable.ic_insert_drive_file_grey_600_24dp,
            R.drawable.ic_event_grey_600_24dp, R.drawable.ic_settings_grey_600_24dp, R.drawable.ic_language_grey_600_24dp};

    /**
     * Only rows 3 (photo) and 4 (video) have sub-entries. Each holds an "all" key followed by a
     * "camera" key, and the empty rows keep the other indexes aligned with DATA_SELECTION_ORDER.
     */
    public static final String[][] EXPANDABLE_DATA_SELECTION_ORDER = {
            {}, {}, {},
            {G9Constant.BACKUP_ALL_PHOTO, G9Constant.BACKUP_CAMERA_PHOTO},
            {G9Constant.BACKUP_ALL_VIDEO, G9Constant.BACKUP_CAMERA_VIDEO},
            {}, {}, {}, {}, {}, {}
    };
    /**
     * Reading the defaults by row: for photos, "all" starts on and "camera" off (true, false); for
     * videos, "all" starts off and "camera" on (false, true). The array is non-final and holds
     * boxed Booleans.
     */
    public static Boolean[][] EXPANDABLE_DATA_SELECTION_DEAFULT = {{}, {}, {}, {true, false}, {false, true},{}, {}, {}, {}, {}, {}};

    /**
     * Rows 3 and 4 give the string resources for the photo and video sub-entries, in the same
     * all-then-camera order as EXPANDABLE_DATA_SELECTION_ORDER.
     */
    public static final int[][] EXPANDABLE_DATA_SELECTION_TITLE = {
            {}, {}, {},
            {R.string.setting_AllPhoto, R.string.setting_CameraPhoto},
            {R.string.setting_AllMovie, R.string.setting_CameraMovie},
            {}, {}, {}, {}, {}
    };

    public static final String ALWAYS_OPEN_GALLERY = "AlwaysOpenGallery";
    public static final String PATH_OTHERS_FILES = "/";
    /**
     * The stored strings do not follow the constant names: INSTANTBACKUP_ENABLED_WifiAndMobile
     * holds "EnableInstantBackupWIFI" and INSTANTBACKUP_ENABLED_WIFIOnly holds
     * "EnableInstantBackupON3G". Referring to the constants rather than retyping strings keeps
     * existing stored values reachable.
     */
    public static final String INSTANTBACKUP_ENABLED_WifiAndMobile = "EnableInstantBackupWIFI";
    public static final String INSTANTBACKUP_ENABLED_WIFIOnly = "EnableInstantBackupON3G";
    public static final String ENABLE_DELETE_CAMERA_PHOTO = "EnableDeleteCameraPhoto";
    public static final String DELETE_CAMERA_PHOTO_Period = "DeleteCameraPhotoPeriod";
    public static final String ENABLE_INSTANTBACKUP = "EnableInstantBackup";
    public static final int SUBSCRIPTION_32GB = 1300;
    public static final int SUBSCRIPTION_100GB = 1800;
    public static final int SUBSCRIPTION_HEDER = 1400;
    public static final int LIFE_TIME_HEDER = 1500;
    public static final int EARN_MORE_SPACE_HEDER = 1600;
    public static final int ALTERNATIVE_PAYMENT_METHOD = 1100;
    public static final int PAY_FOR_FRIENDs = 900;
    public static final String PAY_FOR_FRIEND_DISCOUNT = "pay_for_friend_discount";
    public static final int PAY_FOR_FRIENDs_DISCOUNT = 1000;
    public static final int ADD_1GB = 200;
    /**
     * Each *_COUNT equals the size of the matching STORE_ADD_* list further down: 5 one-GB flags,
     * 3 four-GB flags and 2 ten-GB flags. Changing one without the other breaks that match.
     */
    public static final int ADD_1GB_COUNT = 5;
    public static final int ADD_4GB = 300;
    public static final int ADD_4GB_COUNT = 3;
    public static final int ADD_10GB = 400;
    public static final int ADD_10GB_COUNT = 2;
    public static final int ADD_APPS_BACKUP = 600;
    public static final int UNLIMITED_PURCHASED = 100;
    public static final int UNLIMITED_LIFETIME = 500;
    public static final int EARN_MORE_SPACE = 1700;

    public static final int Buy1GB = 128;
    public static final int Buy4GB = 256;
    /**
     * A separate small mask: OFFER1, OFFER2 and OFFER3 are 1, 2 and 4, one bit each.
     */
    public static final int OFFER1 = 1;
    public static final int OFFER2 = 2;
    public static final int OFFER3 = 4;
    public static final int ZOOLZ_STORE_ID = 1200;
    /**
     * Storage places are numbered "1" internal, "2" external and "3" app data. They are Strings
     * like the category ids.
     */
    public static final String APP_DATA_PATH = "3";
    public static final String EXTERNAL_STROAGE_PATH = "2";
    public static final String INTERNAL_STORAGE_PATH = "1";
    public static final String ROOT_PATH = "";
    /**
     * Has a trailing slash, so a package name appended directly forms that package's data
     * directory path.
     */
    public static final String RootAppData = "/data/data/";
    public static final String InternalAppDataFolder = "InternalData";
    public static final String PreSDcardAppDataFolder = "PreInternalData";
    /**
     * Unlike the bare numeric ids, this value contains a slash, so it names a folder nested inside
     * the "71" folder.
     */
    public static final String VIDEO_TRANSCODE_PATH = "71/transcode";
    public static final String UNHANDLED_EXTENTION_FOLDER_PATH = "999";
    public static final String GCMSERVER_URL = "https://android.googleapis.com/gcm";
    public static final String ZOOLZ_URL = "https://www.storage.example";
    public static final String ZOOLZBUSINESS_URL = "http://www.storage.example/biz?utm_source=app&utm_medium=app&utm_campaign=bizfromapp";
    public static final String ZOOLZRESELLER_URL = "http://www.storage.example/resellers?utm_source=app&utm_medium=app&utm_campaign=resellersfromapp";
    public static final String ZOOLZDISCOUNT_URL = "https://www.storage.example/pricing?gt=true";
    public static final String SERVICE_PREV_URL = "Services/NewServices.asmx";
    public static final String SERVICE_URL = "Services/NewServicesGCloud.asmx";
    public static final String RESTSERVICE_URL = "Services/ServiceHandler.ashx";
    public static final String PURCHASEPAGE_URL = "Services/NewPurchaseRedirect.aspx";

    public static final String PasscodeAccessGrantedKey = "PasscodeAccessGranted";
    public static final String LastPasscodeInputTimeKey = "LastPasscodeInputTime";
    public static final String PasscodeKey = "Passcode";
    public static final String SMARTAPPS_PATH = "90";
    public static final String SMARTAPPS_TYPE = "smartapps";
    public static final String IsSMSMigrated = "IsSMSMigrated";
    public static final String IsContactsMigrate = "IsContactsMigrate";
    public static final String IsCallLogMigrate = "IsCallLogMigrate";
    public static final String IsMediaFilesMigrate = "IsMediaFilesMigrate";
    public static final String IsOtherFilesMigrate = "IsOtherFilesMigrate";
    public static final String IS_SAME_DEVICE = "is_same_device";
    public static final String PLANTYPE = "PlanType";
    public static final String GCloud_Experiments = "GCloudExperiments";
    public static final String PLAN_CAPACITY = "PlanCapacity";
    public static final String BACKUP_PERCENT = "BackupPercent";
    public static final String IsSuccessInsertPerformedOnDB = "IsSuccessInsert";
    public static final String QUOTA_EXCEEDED_MESSAGE = "QuotaExceededMessage";
    public static final String BUILD_NUMBER = "6.3.3.800";
    public static final String USER_ID = "UserID";
    public static final String APPNAME = "AppName";
    /**
     * Email and USER_NAME both hold "userName", so they address the same stored entry.
     */
    public static final String Email = "userName";
    public static final String USER_CAPACITY = "Capacity";
    public static final int MEDIA_NOT_MOUNTED_ERROR = 2001;
    public static final int SELECT_BACKUP_FOLDER_ERROR = 2000;
    public static final String AUTHORIZATIONTOKEN = "AuthorizationToken";
    /**
     * Notification ids are 1 and 101 to 111, all distinct. Android's NotificationManager replaces
     * an existing notification posted with the same id (and tag), so a new id has to avoid these.
     */
    public static final int PrimaryNotificationId = 101;
    public static final int SecondaryNotificationId = 102;
    public static final int SmsNotificationId = 103;
    public static final int BackupNotificationId = 1;
    public static final int LostPhoneNotificationId = 104;
    public static final int BroadCastNotificationId = 105;
    public static final int BonusGiftNotificationId = 106;
    public static final int DownloadVideoNotificationId = 107;
    public static final int CleanMyAndroidNotificationId = 108;
    public static final int FirstCleanUpNotificationId = 109;
    public static final int FirstScanCompleteNotificationId = 110;
    public static final int InstallWhatsAppNotificationId = 111;
    /**
     * A null String, so it is not a constant variable. Equality with it holds only for null:
     * token.equals(INVALID_TOKEN) is false for every non-null token, and a null check or
     * Objects.equals is needed.
     */
    public static final String INVALID_TOKEN = null;
    /**
     * The STORE_* values are boxed Longs. == on Long compares identity, which matches reliably
     * only inside the cached range -128 to 127; values such as 256L and -1000L need equals() or
     * unboxing. ArrayList.contains uses equals(), so the lists below are unaffected.
     */
    public static final Long STORE_PLAN = -1L;
    public static final Long STORE_GIFT = -2L;
    public static final Long STORE_NOTVALID = -1000L;
    /**
     * Each purchasable extra has its own bit: one-GB flags 1 to 16, four-GB flags 32 to 128,
     * ten-GB flags 256 and 512, then single bits from 1024 to 32768. The negative STORE_PLAN,
     * STORE_GIFT and STORE_NOTVALID lie outside every bit.
     */
    public static final Long STORE_ADD_1GB_1 = 1L;
    public static final Long STORE_ADD_1GB_2 = 2L;
    public static final Long STORE_ADD_1GB_3 = 4L;
    public static final Long STORE_ADD_1GB_4 = 8L;
    public static final Long STORE_ADD_1GB_5 = 16L;
    public static final Long STORE_ADD_4GB_1 = 32L;
    public static final Long STORE_ADD_4GB_2 = 64L;
    public static final Long STORE_ADD_4GB_3 = 128L;
    public static final Long STORE_ADD_10GB_1 = 256L;
    public static final Long STORE_ADD_10GB_2 = 512L;
    public static final Long STORE_APPS_BAKUP = 1024L;
    public static final Long STORE_REMOVE_ADS = 2048L;
    public static final Long STORE_PROTECT_MORE_DEVICES = 4096L;
    public static final Long STORE_UNLIMITED_LIFETIME = 8192L;
    public static final Long STORE_UNLIMITED_MONTHLY = 16384L;
    public static final Long STORE_UNLIMITED_YEARLY = 32768L;

    public static final String FROM_LOGIN = "from_login";

    /**
     * Must stay below the Long fields it reads. Boxed Longs are not constant variables, so
     * referring to them before their declaration (with a qualified name) would store null entries,
     * and a simple-name forward reference would not compile.
     */
    private static final Long[] STORE_ADD_1GB_ARRAY = {STORE_ADD_1GB_1, STORE_ADD_1GB_2, STORE_ADD_1GB_3, STORE_ADD_1GB_4, STORE_ADD_1GB_5};
    public static final ArrayList<Long> STORE_ADD_1GB_LIST = new ArrayList<>(Arrays.asList(STORE_ADD_1GB_ARRAY));
    private static final Long[] STORE_ADD_4GB_ARRAY = {STORE_ADD_4GB_1, STORE_ADD_4GB_2, STORE_ADD_4GB_3};
    public static final ArrayList<Long> STORE_ADD_4GB_LIST = new ArrayList<>(Arrays.asList(STORE_ADD_4GB_ARRAY));
    private static final Long[] STORE_ADD_10GB_ARRAY = {STORE_ADD_10GB_1, STORE_ADD_10GB_2};
    public static final ArrayList<Long> STORE_ADD_10GB_LIST = new ArrayList<>(Arrays.asList(STORE_ADD_10GB_ARRAY));
    /**
     * Holds STORE_PLAN (-1) and STORE_NOTVALID (-1000) but not STORE_GIFT (-2), so
     * contains(STORE_GIFT) on NON_CONSUMABLE_LIST is false.
     */
    private static final Long[] NON_CONSUMABLE_FLAGS = {STORE_PLAN, STORE_NOTVALID};
    public static final ArrayList<Long> NON_CONSUMABLE_LIST = new ArrayList<>(Arrays.asList(NON_CONSUMABLE_FLAGS));
    public static final String SuccessLogin = "SuccessLogin";
    public static final String REGENDDATE = "RegEndDate";

    public static final long RateCapacity = 322122547L;
    /**
     * 1024 * 1024 * 1024L = 1,073,741,824, where the L makes the multiplication long.
     * Extra4GBCapacity is 4,294,967,296, which is beyond int range, so these must stay long.
     */
    public static final long Extra1GBCapacity = 1024 * 1024 * 1024L; // 1GB
    public static final long Extra4GBCapacity = 4 * Extra1GBCapacity; // 4GB
    /**
     * Integer division truncates: 1,073,741,824 / 5 = 214,748,364 (214,748,364.8 exactly), and
     * each / 10 below gives 107,374,182.
     */
    public static final long DefaultInviteFriendsCapacity = Extra1GBCapacity / 5;
    public static final long DefaultAdVedioCapacity = Extra1GBCapacity / 10;
    public static final long FacebookCapacity = Extra1GBCapacity / 10;
    public static final long FacebookLikeCapacity = Extra1GBCapacity / 10;
    public static final long TwitterCapacity = Extra1GBCapacity / 10;
    public static final long TwitterFollowCapacity = Extra1GBCapacity / 10;
    public static final long GPlusLikeCapacity = Extra1GBCapacity / 10;
    public static final long GPlusFollowCapacity = Extra1GBCapacity / 10;
    public static final long InstagramFollowCapacity = Extra1GBCapacity / 10;
    public static final long ZoolzFollowCapacity = Extra1GBCapacity / 10;
    public static final long CloudGalleryInstallCapacity = Extra1GBCapacity / 10;
    public static final long GLockInstallCapacity = Extra1GBCapacity / 10;
    public static final long CloudGalleryRateCapacity = Extra1GBCapacity / 10;
    public static final long TapJoyRewardCapacity = Extra1GBCapacity / 10;
    /**
     * Multiplies before dividing: 3 * 1,073,741,824 = 3,221,225,472, then / 10 = 322,122,547, the
     * same value as RateCapacity. Dividing first would give 3 * 107,374,182 = 322,122,546.
     */
    public static final long ZoolzIntelligentReviewCapacity = 3 * Extra1GBCapacity / 10;
    public static final long GLockRateCapacity = Extra1GBCapacity / 10;
    public static final long ClickCapacity = Extra1GBCapacity / 10;
    /**
     * A full 1,073,741,824, ten times the / 10 rewards above.
     */
    public static final long InstallUhive_capacity = Extra1GBCapacity;
    public static final String DEVICE_ID = "deviceID";
    public static final String EXTERNAL_KEY = "ExternalID";
    public static final String REFERRAL_CODE = "ReferralCode";
    public static final String BONUSGIFT_FROMSIGNUP = "BonusGiftFromSignUp";
    public static final String WIPPED_MACHINE = "WippedMachine";
    /**
     * These status codes, 1024 and 1055 to 1057, share the number space of the server error codes,
     * so a new error code has to avoid them too.
     */
    public static final int AOS_AOSLicenceExist = 1055;
    public static final int AOS_Nolicense = 1024;
    public static final int AOS_Authorized = 1056;
    public static final int AOS_Expired = 1057;
    public static final String AOS_Nolicense_Link = "https://partner.example/information/di/";
    public static final String AOS_AOS_Expired_Link = "https://partner.example/information/ex/";
    public static final String AOS_Authorized_Link = "https://partner.example/information/li/";
    public static final String AOS_CLOUD_FLAVOR = "aoscloud";
    public static final String LOGIN_TYPE = "login_type";
    public static final String USER_SIGNED_IN = "UserSignedIn";
    public static final String UPDATE_DEVICES_LIST_ACTION = "com.obrono.gcloudbackup.update_devices_list_action";
    public static final String REQUEST_TYPE = "RequestType1";
    public static final String SMS_PATH = "30";
    /**
     * Each *_Difference_PATH is its base id plus one: SMS "30" and "31", call log "20" and "21",
     * contacts "10" and "11".
     */
    public static final String SMS_Difference_PATH = "31";
    public static final String SMS_CHANGED = "SMSChanged";
    public static final String BACKUP_RUN_START_TIME1 = "BackupRunStartTime";
    public static final String HighlightedTabTitleIdKey = "HighlightedTabTitleId";
    public static final String SHOW_RESTORE_TUTORIAL = "ShowRestoreTutorial";
    public static final String SEND_HOW_ITS_WORK = "SendHowItsWork";
    public static final String HOW_ITS_WORK = "HowItsWork";
    /**
     * A constant false, so a branch guarded only by it is known dead at compile time. Because the
     * value is inlined into the classes that read it, changing it needs every such class rebuilt.
     */
    public static final boolean IS_AMAZON = false;
    public static final String CALLLOG_PATH = "20";
    public static final String CALLLOG_Difference_PATH = "21";
    public static final String CALENDARS_PATH = "80";
    public static final String CALENDARS_TYPE = "calendars";
    public static final String CALENDARS_CHANGED = "CalendarsChanged";
    public static final String BookMark_CHANGED = "BookMarkChanged";
    public static final String Settings_CHANGED = "SettingsChanged";
    public static final String CONTACT_PATH = "10";
    public static final String CONTACT_Difference_PATH = "11";
    public static final String VIDEO_PATH = "70";
    public static final String PHOTO_PATH = "50";
    public static final String MUSIC_PATH = "60";
    public static final String DOCUMENT_PATH = "40";
    public static final String SETTINGS_DEFAUL_SELECTIONS = "<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"></Settings>";
    public static final String CONTACT_TYPE = "contacts";
    public static final String MSGS_TYPE = "messages";
    public static final String MSGS_JSON_TYPE = "jsonmessages";
    public static final String INSERT_DATA_SELECTION = "SendDataSelection";
    public static final String IS_ACCESS_GIVEN_KEY = "isAccessGiven";
    public static final String IS_EXPIRED = "isExpired";
    public static final String ACCOUNT_USED_SPACE = "UserUsedSpace";
    public static final String DEVICE_USED_SPACE = "DeviceUsedSpace";
    public static final String STORAGE_OPTION = "StorageOption";
    public static final String TOTAL_UPLOADED = "TotalUploaded";
    public static final int SPECIAL_OFFER_END_DAY = 6;
    public static final int SPECIAL_OFFER_END_MONTH = 0;
    public static final int SPECIAL_OFFER_END_YEAR = 2015;
    public static final String SPECIALOFFER_OPENED = "SpecialOffer_Opened";
    public static final String SPECIALOFFER_ENDDATE = "SpecialOffer_EndDate";
    public static final long ZoolzDiscountEndDate = 1435622400000L;
    public static final int ZOOLZ_INTELLIGENT_REVIEW = 2 << 28;
    /**
     * 2 << n equals 2 to the power n + 1, so this is 2,097,152, bit 21. Across the class the
     * shifted flags run from 2 << 8 = 512 up to 2 << 29 = 1,073,741,824, bit 30, the highest
     * positive int bit; 2 << 30 would give Integer.MIN_VALUE.
     */
    public static final int INSTAGRAMFOLLOW = 2 << 20;
    public static final int _4thOfJully = 2 << 22;
    public static final String LASTBACKUP = "LastBackup";
    public static final String LASTBACKUPCOMPLETE = "LastBackupComplete";
    public static final String LASTBACKUPRESUME = "LastBackupResume";
    public static final String NOTIFICATION_PENDING_FRIENDSCOUNT = "Notification_Pending_FriendsCount";
    public static final String NOTIFICATION_ADDEDCAPACITY = "Notification_AddedCapacity";
    public static final String EXTRACOUNT = "ExtraCount";
    public static final String ENABLE_DEBUG = "backup_EnableDebug";
    /**
     * The BACKUP_* keys are read by the data-selection arrays declared above them. They must stay
     * final and set from literals for those forward references to see their values.
     */
    public static final String BACKUP_VIDEO = "backup_Movie";
    public static final String BACKUP_PHOTO = "backup_Photo";
    public static final String BACKUP_MUSIC = "backup_Music";
    public static final String BACKUP_BOOKMARK = "backup_Bookmark";
    public static final String BACKUP_DOCUMENTS = "backup_Documents";
    public static final String BACKUP_CONTACT = "backup_AddressBook";
    public static final String BACKUP_SMS = "backup_SMS";
    public static final String BACKUP_CALLLOG = "backup_CallLog";
    public static final String BACKUP_CALENDARS = "backup_Calendars";
    public static final String BACKUP_SETTINGS = "backup_Settings";
    /**
     * The sub-selection keys used only by rows 3 and 4 of EXPANDABLE_DATA_SELECTION_ORDER.
     */
    public static final String BACKUP_ALL_PHOTO = "backup_AllPhoto";
    public static final String BACKUP_CAMERA_PHOTO = "backup_CameraPhoto";
    public static final String BACKUP_ALL_VIDEO = "backup_AllMovie";
    public static final String BACKUP_CAMERA_VIDEO = "backup_CameraMovie";
    public static final String BACKUP_SMARTAPPS = "backup_SmartApps";
    public static final String ISHTTPSSUPPORTED = "IsHttpsSupported";
    public static final String OFFER_IMAGES_PATH = "Special offer Images";
    public static final String OFFER_BANNERIMAGE_PATH = "/store_banner.png";
    public static final String OFFER_BANNERIMAGE_XLARGE_PATH = "/store_banner_xlarge.png";
    public static final String OFFER_BANNERIMAGE_LAND_PATH = "/store_banner_land.png";
    public static final String OFFER_STOREPRODUCTSIMAGE_PATH = "/store_products.png";
    public static final String IS_UPLOAD_INTERVALS_ENABLED_KEY = "is_upload_intervals_enabled";
    public static final String FIND_MY_ANDROID_SETTINGS = "FindMyAndroid";
    public static final String CURRENT_TAPJOYBONUS_CAPACITY = "TapjoyBonusCapacity";
    public static final String CURRENT_FLAGS_CAPACITY = "FlagsCapacity";
    public static final String CURRENT_BONUSGIFT_CAPACITY = "BonusGiftCapacity";
    public static final String TAPJOYREMAININGBALANCE = "TapjoyRemainingBalance";
    public static final String TAPJOYPENDINGTRANSACTION = "TapJoyPendingTransaction";
    /**
     * The stored string is "isTrail", not the constant's name. Lookups have to go through
     * IS_TRIAL.
     */
    public static final String IS_TRIAL = "isTrail";
    public static final String SHOW_FIRST_TIME_WIZARD = "ShowFirstTimeWizard";
    public static final String UpdateRootstatus = "UpdateRootstatus";
    public static final String UPLOAD_STATUS = "Status";
    public static final int RewardedPoints = 10;
    /**
     * Not final, so this key is not inlined into other classes. They read the current value, and
     * an assignment anywhere changes the key for every reader.
     */
    public static String ENABLE_INSTANT_UPLOAD = "enable_instant_upload";
    public static final String DELETE_FILE_FROM_BACKUP_STATUS1 = "DeleteFileFromBackupStatus1";
    public static final String DELETE_FILE_FROM_BACKUP_STATUS2 = "DeleteFileFromBackupStatus2";
    public static final String LAST_BOOKMARKS_EXPORT_TIME = "last_bookmarks_export_time";
    public static final String LAST_CALENDAR_EXPORT_TIME = "last_calendar_export_time";
    public static final String LAST_CONTACTS_EXPORT_TIME = "last_contacts_export_time";
    public static final String LAST_SMS_EXPORT_TIME = "last_sms_export_time";
    public static final String LAST_CALLLOGS_EXPORT_TIME = "last_calllogs_export_time";
    public static final String LAST_SETTINGS_EXPORT_TIME = "last_settings_export_time";
    public static final String FindMyAndroidFromDashKey = "FindMyAndroidFromDash";
    public static final String DeleteCacheKey = "DeleteCachedFileExceptPhoto";
    public static final String UseSmsLocatorKey = "UseSmsLocator";
    public static final String UseFindMyAndroidKey = "UseFindMyAndroid";
    public static final String UsePasscodeKey = "UsePasscode";
    public static final String LAST_SUCCESS_AUTHENTICATE = "last_success_authenticate";
    public static final String IS_LOCAL_RESUME = "IslocaleResume";
    public static final String RestorationType = "RestorationType";
    public static final String RestoredDeviceID = "restored_deviceID";
    public static final String IsAllMigrate = "IsAllMigrated";
    public static final String VERIFY_PHONE_NUMBER = "verify_phone_number";
    public static final String VERIFICATION_SMS_RECEIVED_ACTION = "com.obrono.gcloudbackup.verification_sms_received";
    public static final String MULTIPLE_DEVICE_MIGRATION = "MultipleDeviceMigration";
    public static final String PASSWORD = "password";
    public static final String CLOUD_GALLERY_CALENDAR = "CLOUD_GALLERY_CALENDAR";
    public static final String LASTTIME_APPOPENEDTIME = "LastTimeAppOpenedTime";
    public static final String IS_NOTIFICATION_CLICKED = "isNotificationClicked";
    public static final String LICENSE_KEY = "licenseKey";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String ZOOLZDISCOUNTCLOSE = "ZoolzDiscountClose";
    /**
     * These offer product ids are non-final, unlike the product ids above, so they can be
     * reassigned at run time and readers see the latest value.
     */
    public static String PRODUCTID_UNLIMITED_LIFETIME_OFFER = "com.obrono.gcloudbackup.unlimited.unlimited.10";
    public static String MONTHLY_PRODUCTID_OFFER = "com.obrono.gcloudbackup.unlimited.monthly.10";
    public static String SUB32_MONTHLY_PRODUCTID_OFFER = "com.obrono.gcloudbackup.32gb.monthly.10";
    public static String YEARLY_PRODUCTID_OFFER = "com.obrono.gcloudbackup.unlimited.yearly.10";
    public static String SUB32_YEARLY_PRODUCTID_OFFER = "com.obrono.gcloudbackup.32gb.yearly.10";
    public static String PRODUCTID_EARN4GB_OFFER = "com.obrono.gcloudbackup.6gb.extra4.6";
    public static String PRODUCTID_EARN10GB_OFFER = "com.obrono.gcloudbackup.15gb.extra10.6";
    public static String LastNotificationCenterRequest = "LastNotificationCenterRequest";
    /**
     * The action types run 0 to 3 and are non-final ints, so callers read them live instead of
     * getting inlined copies.
     */
    public static int notification_actionType_None = 0;
    public static int notification_actionType_OK = 1;
    public static int notification_actionType_Download = 2;
    public static int notification_actionType_MoreDetails = 3;

    public static final String FIND_MY_ANDROID_DONE = "FindMyAndroidDone";
    public static final String ENABLE_DEBUG_FirstTime = "enable_debug_firstTime";
    /**
     * Non-final boxed Booleans that start false. Any code can flip them at run time for the whole
     * process.
     */
    public static Boolean ENABLE_ADVANCED_LOG = false;
    public static Boolean ENABLE_DEBUG_Value = false;
    public static final int DIALOG_CANNOT_CONNECT_TO_MARKET = -1001;
    public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = -1002;
    public static final String ROOT_KEY_PKGNAME = "com.obrono.gcloudbackuprootkey";
    public static final String BigMindPkgName = "com.obrono.intelli";
    public static final String GLockPkgName = "com.obrono.glock";
    public static final String UhivePkgName = "uhiveapp.uhive.com.uhive";
    /**
     * Extensions are lowercase and carry no leading dot, so a case-sensitive comparison needs the
     * extension lowercased and stripped of its dot first. "heic" and "gif" appear only in
     * UnsupportedTypes.
     */
    public static final String[] PhotoTypes = {"jpeg", "jpg", "png"};
    public static final String[] UnsupportedTypes = {"heic" ,"gif"};
    public static final String[] VideoTypes = {"3gp", "mp4", "mkv", "avi", "ts", "webm"};
    public static final String[] MusicTypes = {"wmd", "wma", "mp2", "mp3", "aif", "aifc", "aiff", "rm", "ram", "ra", "mpga",
            "aac", "wav", "flac", "m3u", "pls", "amr"};
    public static final String[] DocTypes = {"doc", "docx", "html", "rtf", "xls", "xlsx", "ppt", "pptx", "pdf", "csv",
            "odf", "odt", "ods", "sxw", "sxc", "tsv"};
    /**
     * CLICK takes bit 0 of the earned-space mask that starts with FACEBOOK above.
     */
    public static final int CLICK = 1;
    public static final int ADCOLONY = 2 << 12;
    public static final int TWITTER_100 = 2 << 15;
    public static final int FACEBOOK_100 = 2 << 14;
    public static final int FACEBOOKLike_100 = 2 << 16;
    public static final int FollowUsOnTwitter_100 = 2 << 17;
    public static final int GPlusLike_100 = 2 << 18;
    public static final int GPlusFollow_100 = 2 << 19;
    /**
     * Photo, movie, music, then document, the same order in which PhotoTypes, VideoTypes,
     * MusicTypes and DocTypes are declared.
     */
    public static final int[] FileTypesCategory = {R.string.setting_Photo, R.string.setting_Movie, R.string.setting_Music, R.string.setting_Doc};
    public static final int TAPJOY = 2 << 13;
    public static final int GPlusFollow = 2 << 11;
    public static final int GPlusLike = 2 << 8;
    public static final int GLOCKINSTALL = 2 << 26;
    public static final int GLOCKRATE = 2 << 27;
    public static final int UHIVE_INSTALL = 2 << 29;
    public static final int CLOUDGALERYINSTALL = 2 << 23;
    public static final int CLOUDGALERYRATE = 2 << 24;
    public static final int NfcBeam = 2 << 9;
    public static final int INVITESMS = 2 << 10;
    public static final int ZOOLZFOLLOW = 2 << 21;
    public static final String TIME_SCHEDULE = "TimeSchedule";
    public static final String DONE_CHECKING = "done_checking";
    public static final String START_TIMELINE_SCANNER = "start_timeline_scanner";
    public static final String SHOW_TUTORIAL_DETAILS = "show_tutorial_details";
    private static final String[] arExcludedDirectories = {"cache", "lib"};
    public static final List<String> arlExcludedDirectories = new ArrayList<>(Arrays.asList(arExcludedDirectories));
    /**
     * Repeats the values of CONTACT_TYPE, MSGS_TYPE, MSGS_JSON_TYPE, CALLLOG_TYPE,
     * CALLLOG_JSON_TYPE, CALENDARS_TYPE, SETTINGS_TYPE and BOOKMARKS_TYPE as literals, so a change
     * to one of those constants does not reach this list. SMARTAPPS_TYPE is not in it.
     */
    private static final String[] arNonMediaType = {"contacts", "messages", "jsonmessages", "calllog", "jsoncalllog", "calendars", "settings", "bookmarks"};
    public static final List<String> arlNonMediaType = new ArrayList<>(Arrays.asList(arNonMediaType));
    /**
     * The first two entries are the package of the imported R class and ROOT_KEY_PKGNAME, written
     * out as literals rather than taken from constants.
     */
    private static final String[] arExcludedPackages = {"com.obrono.gcloudbackup", "com.obrono.gcloudbackuprootkey", "com.google.android"};
    public static final List<String> arlExcludedPackages = new ArrayList<>(Arrays.asList(arExcludedPackages));
    public static final double CLEAN_MY_ANDROID_THRESHOLD = 0.7;
    /**
     * The L makes these long: 23 hours = 82,800,000 ms, 5 days = 432,000,000 ms and 10 days =
     * 864,000,000 ms.
     */
    public static final long ALIVE_SCHEDULE_INTERVAL = 23 * 60 * 60 * 1000L;
    public static final long TIMEUNTILSTOPSCHEDULESHOWNOTIFICATION = 5 * 24 * 60 * 60 * 1000L;
    public static final long TIMEUNTILSTOPSHOWNOTIFICATION = 10 * 24 * 60 * 60 * 1000L;
    /**
     * 5 * 60 * 1000 = 300,000 ms, five minutes.
     */
    public static final long PasscodeAllowancePeriod = 5 * 60 * 1000L;
    public static final boolean ADDRATEUS = true;

    public static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    public static final String PRIMARY_VOLUME_NAME = "primary";

    /**
     * A mutable int starting at 640, so a change made anywhere applies to every later reader.
     */
    public static int TranscodedVideoFrameWidth = 640;

    public static final String[] CameraFoldersNames = new String[]{"100MEDIA", "100LGDSC", "100ANDRO"};
    /**
     * Computed in int: 24 * 60 * 60 * 1000 = 86,400,000 ms, well under Integer.MAX_VALUE.
     */
    public static final long INTERVAL_DAY = 24 * 60 * 60 * 1000;
    public static final String LAST_TIMELINE_STATUS = "0";
    /**
     * The start hour is greater than the end hour, so the window wraps past midnight. A single
     * start-to-end comparison on the hour cannot describe it; the hours 23 and 0 through 6 all lie
     * inside.
     */
    public static final int SCHEDULE_START_HOUR = 23; // 11 PM
    public static final int SCHEDULE_END_HOUR = 7; // 7 AM
    /**
     * A String "50", not an int, so a numeric use needs Integer.parseInt.
     */
    public static final String CACHE_SIZE_DEFULAT = "50";
    public static final String CACHE_SIZE_KEY ="general_cache_size";
    public static final String PREVIOUS_CACHE_SIZE_KEY = "previous_general_cache_size";
    public static final String SIZE = "Size";
    /**
     * Held as a fraction, 0.75f; on a 0 to 100 scale that is 75.
     */
    public static final float MAX_EXPORTING_PROGRESS_PERCENT = 0.75f;
    public static final String RESUME_BACKUP = "ResumeBackup";
    public static final String IS_DIR_CACHE_MOVED = "IS_DIR_CACHE_MOVED";
    public static final String IS_READ_SMS_PERMISSION_GRANTED ="isReadSMSPermissionGranted";
    public static final String IS_READ_CALL_LOG_PERMISSION_GRANTED = "isReadCallLogPermissionGranted";
    public static final String IS_READ_CONTACTS_PERMISSION_GRANTED = "isReadContactsPermissionGranted";
    public static final String NOTIFICATION_STORAGEFULL_INDEX = "Notification_StorageFull_Index";

    /**
     * 5 * 60 * 1000 = 300,000 ms, computed in int.
     */
    public static final long ActivationSmsSpan = 5 * 60 * 1000;
    public static final int ActivationSmsMaxAttempts = 3;

    public static final int EMAIL_LOGIN_PERMISSION = 1;
    public static final int FACEBOOK_LOGIN_PERMISSION = 2;
    public static final int GPLUS_LOGIN_PERMISSION = 3;

    public static final String PERMISSION_COUNTER_KEY = "PERM_COUNT";

    public static final String FIRST_BACKUP_SMS = "first_backup_sms";
    public static final String FIRST_BACKUP_CALLLOG = "first_backup_CallLog";
    public static final String SING_IN_BACKUP_SMS = "sing_in_backup_sms";
    public static final String SING_IN_BACKUP_CallLog = "sing_in_backup_calllog";

    public static final String APPRATED = "AppRated";
    public static final String LAST_ID_SMS_SAVED = "LastIdsmsSaved";
    public static final String LAST_ID_CALL_LOGS_SAVED = "LastIdCallLogsSaved";

    public static final int NEW_DEVICE = 1;//New device added.
    public static final int NOT_LATEST_DEVICE_ERROR = 1008;
    public static final int SOAP_FAULT_ERROR = 1009;
    public static final int SSL_ERROR = 1000;
    public static final int CONNECTION_ERROR = 1014;
    public static final int INTERNAL_ERROR = 1013;

    /**
     * Local error codes 100 to 102 sit apart from the server codes at 1000 and above.
     */
    public static final int NETWORK_ERROR = 100;
    public static final int GENERAL_ERROR = 101;
    public static final int REFERRAL_CODE_ERROR = 1019;
    public static final int USED_EMAIL_ERROR = 1004;

    /**
     * LOGIN_INSERT_DEVICE_PERMISSION is 2 and LOGIN_REPLACE_DEVICE_PERMISSION is 1; these numbers
     * also appear among the *_LOGIN_PERMISSION values above, which belong to a separate family.
     */
    public static final int LOGIN_INSERT_DEVICE_PERMISSION = 2;
    public static final int LOGIN_REPLACE_DEVICE_PERMISSION = 1;
    public static final int EXCEEDED_TRIALS = 1029;
    public static final String DEFAULT_SMSAPP = "Default_SMSApp";

    public static final int INVALID_EMAIL_ERROR_DELETED = 1030;
    public static final int AvangateError = 1034;
    public static final int InvalidAvangateAccount= 1033;
    public static final int AvangateInvalidLicence = 1040;
    public static final int AvangateInvalidLicenceOperation = 1041;
    public static final int AvangateerrorOther = 1042;
    public static final int INVALID_EMAIL_ERROR = 1002;
    public static final int USED_PHONE_NUMBER_ERROR = 1026;
    public static final int INVALID_PHONE_NUMBER_ERROR = 1025;
    public static final int INVALID_PASSWORD_ERROR = 1003;
    public static final int LICENCE_ERROR = 1006;
    public static final int INSERT_USER_ERROR = 1007;
    public static final int InvalidProductID = 1027;
    public static final int BLOCKED_PROVIDER = 1028;
    public static final int PLAN_ERROR = 1005;
    public static final int MISSING_PARAMETER_ERROR = 1001;
    public static final int FAILED_TO_UPDATE_PHONE_NUMBER = 1048;
    public static final int FAILED_TO_CLAIM_GIFT = 1051;
    public static final int GIFT_HAS_CLAIMED = 1050;
    public static final int INVALID_GIFT_TOKEN =1052;
    public static final int DevicesLimitExceeded = 1059;
    public static final int USERALREADYCLAIMEDBONUSGIFT = 1060;
    public static final int BONUSGIFTREACHEDMAX = 1061;
    public static final int ACCOUNT_PROBLEM_ERROR = 1017;
    public static final int SERVICE_ERROR = 1016;
    /**
     * Together with the constants below and CALENDER, SETTINGS and BOOKMARK above, the
     * *_ORDER_DATA_SELECTION values cover 0 to 10 once each, matching the indexes of
     * DATA_SELECTION_ORDER.
     */
    public static final int SMARTAPPS_ORDER_DATA_SELECTION = 5;

    public static final int CONTACT_ORDER_DATA_SELECTION = 0;
    public static final int CALLLOG_ORDER_DATA_SELECTION = 1;
    public static final int SMS_ORDER_DATA_SELECTION = 2;
    public static final int PHOTO_ORDER_DATA_SELECTION = 3;
    public static final int VIDEO_ORDER_DATA_SELECTION = 4;

    public static final int MUSIC_ORDER_DATA_SELECTION = 6;
    public static final int DOCUMENT_ORDER_DATA_SELECTION = 7;
    public static final String REMINDERCOUNT = "ReminderCount";
    public static final String LASTRATEREMINDERDATE = "LastRateReminderDate";
    public static final int DAYS_UNTIL_RATE = 10;
    /**
     * 3 * 60 * 1000 = 180,000 ms, three minutes.
     */
    public static final int DataSelectionRefreshInterval = 3 * 60 * 1000;
    public static final String UPLOAD_WHEN_CHARGING_KEY = "upload_when_charging";
    public static final String UPLOAD_REPEAT_DAYS_LIST_KEY = "upload_repeat_days_list";
    /**
     * Starts with a dot, so it needs a package prefix to become a full class name.
     */
    public static final String DEFAULT_INTENT_SERVICE_CLASS_NAME = ".GCMIntentService";
    public static final String CLICKEDITEM = "pendingItem";

    public static final String FORCE_REFRESH_DATASELECTION_KEY = "Force_Refresh_Dataselection";

    public static final String cmaWizardDoneKey = "CmaWizardDone";
    public static final String dashboardTabToOpenKey = "DashboardTabToOpen";
    public static final String StorageLastCheckKey = "StorageAlmostFullCheck";
    public static final String FirstScanCompleteStateKey = "FirstScanCompleteState";
    /**
     * Uses $, the binary-name form of a nested class that Class.forName expects; the dotted source
     * form would not resolve there.
     */
    public static final String INSTANT_BACKUP_SERVICE = "com.obrono.Utility.PhotosObserver$InstantBackupService";

    public static final String REFERRAL_TAG = "G9Ref";
    public static final String REFERRAL_SOURCE_SNOWBALLGIFT = "SnowBallGift";
    /**
     * Holds five %s placeholders, so String.format with fewer than five arguments throws
     * MissingFormatArgumentException.
     */
    public static final String REFERRAL_URL = "&referrer=%s=%s%s%s=%s";

    public static final String APP_THEME = "app_theme";
    public static final String ENABLE_CLEANUP_MY_ANDROID_KEY = "enable_cleanup_my_android";
    public static final String ENABLE_CLEANUP_MY_ANDROID_PERIODS_KEY = "enable_cleanup_my_android_period";
    public static final String BACKUP_STATUS = "BACKUP_STATUS";
    public static final String DATA_SELECTION = "DataSelection";
    /**
     * Needs three arguments for its three %s placeholders, and like the other service paths it has
     * no leading slash.
     */
    public static final String SPREADTHEWORD_URL = "spreadtheword?r=%s&l=%s&o=%s";

    public static final String DONTSHOWSMARTAPPS_INSTRUCTIONSDIALOG = "DontShowSmartAppsInstructionsDialog";

    public static final String FOLDER_DOWNLOAD = "Download";
    public static final String LAST_TIME_NOTIFICATION_SHOWED = "LastTimeNotificationShowed";

    public static final String MINIMUMBATTERYLEVEL = "MinimumBatteryLevel";
    public static final String BATTERY_IS_CHARGING = "isCharging";

    public static final String GALLERY_LAST_LEVELS = "GalleryLastLevels";
    public static final String GALLERY_LAST_DEVICE_ID = "GalleryLastDeviceID";
    public static final String IS_PASSWORD_SAVED = "is_password_save_in_smart_lock";

    public static final String TEMP_CHANGED_PASSCODE = "tempChangedPasscode";

    public static final String LOGIN_STATUS = "LoginStatus";
    public static final String LOGIN_ID = "LoginId";
    public static final String LOGIN_METHOD = "LoginMethod";
    public static final String PACKAGENAME = "PackageName";

    public static final String CopyRight_year = "2018";
    public static final String CurrentClassKey = "CurClass";
    public static final String DATABASE_RESTORED = "DataBaseRestored";
    public static final String DETAILS_INVITATIONDIALOG_SHOWN = "DetailsInvitationDialog_Shown";
    public static final String EXTRA_KEY = "extra_extra";
    public static final String ExSDCardURI = "external_sd_card_uri";
    public static final String FFMPEG_VER = "FFmpegVer";
    /**
     * Action strings are package-qualified, so a receiver must register with exactly this string
     * to get the broadcast.
     */
    public static final String FORCE_LOGOUT_BROADCAST_ACTION = "com.obrono.gcloudbackup.force_logout_broadcast_action";
    public static final String FULL_NAME = "name";
    /**
     * Starts with &, so it extends a URL that already has a query string.
     */
    public static final String GET_DURATION_TAG = "&Duration=true";
    public static final String GiftReceivedKey = "GiftReceived";
    /**
     * The key ends with a space. Reading or writing it by retyped text without that space reaches
     * a different entry.
     */
    public static final String IS_Contacts_Backup_Today = "is_contacts_backup_today ";
    /**
     * LOG_FOLDER and LOG_FOLDER_OLD are two different folder names, and LOG_ADVANCED is a file
     * name.
     */
    public static final String LOG_ADVANCED = "advanced.log";
    public static final String LOG_FOLDER = "Logs";
    public static final String LOG_FOLDER_OLD = "GCloudBackup";
    public static final String POSITION_KEY = "PositionKey";
    public static final String PURCHASETOKEN = "PurchaseToken";
    public static final String PURCHASE_BROADCAST_ACTION = "com.obrono.gcloudbackup.PurchaseDone";
    /**
     * The four schedule time keys are separate entries. The "from" and "to" keys hold the two ends
     * of one range.
     */
    public static final String SCHEDULE_TIME_AT_KEY = "schedule_time_at";
    public static final String SCHEDULE_TIME_DAILY_KEY = "schedule_time_daily";
    public static final String SCHEDULE_TIME_FROM_KEY = "schedule_time_from";
    public static final String SCHEDULE_TIME_TO_KEY = "schedule_time_to";
    public static final String SETTING_RESTORED = "Setting_restored";
    public static final String SHOW_NOTIFICATION = "ShowNotification";
    public static final String SPACE_FULL_MESSAGE = "SpaceFullMessage";
    public static final String SUBFREQ = "Subfreq";
    public static final String UPLOAD_USING_WIFI = "UploadUsingWIFI";
}
