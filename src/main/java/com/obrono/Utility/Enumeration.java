/*
 * Holds the app's shared enumerations: backup and restore states, result and error codes,
 * notification and push kinds, purchase types and data categories. A few of them carry behaviour.
 * UploadRepeatDays turns days into localized names and string tags, DeviceStatus decodes a numeric
 * status, and RestorationType turns a restore range into a start timestamp. CheckRootKey,
 * DeleteFilesError and FolderType attach Android string or drawable resource ids to their
 * constants. Several lookups go by ordinal, so the order in which constants are declared decides
 * which number maps to which constant, and reordering or inserting constants changes that mapping.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.gcloudbackup.R;

import java.util.Date;

public class Enumeration {


    public enum PhotoType {
        THUMB, LARGE
    }

    public enum FirstTimeScanState {
        NotSet, ScanComplete, NotificationHandled
    }

    public enum LogInUsing {
        Email, FaceBook, GooglePlus;
    }

    public enum UploadRepeatDays {
        SUN, MON, TUE, WED, THU, FRI, SAT;
        /**
         * Indexes the array from GSUtilities.getWeekDays by ordinal, so that array needs at least
         * seven entries in Sunday-first order; for example, WED has ordinal 3 and takes the fourth
         * entry.
         */
        public static String toString(UploadRepeatDays day, Context mContext) {
            return GSUtilities.getWeekDays(mContext)[day.ordinal()];
        }

        /**
         * getTAG and getDay are inverses through the constant's name, so MON becomes "MON" and
         * "MON" comes back as MON.
         */
        public static String getTAG(UploadRepeatDays day) {
            return day.name();
        }

        /**
         * valueOf is exact and case-sensitive: "mon" or any unknown tag throws
         * IllegalArgumentException, and null throws NullPointerException.
         */
        public static UploadRepeatDays getDay(String tag) {
            return UploadRepeatDays.valueOf(tag);
        }
    }

    /***
     * Used to check for device active status
     */
    public enum DeviceStatus {
        Active, Suspend, Archive, PendingDeleted, Deleted;
        /**
         * Integer.valueOf throws NumberFormatException for null or non-numeric text such as "abc";
         * a number that parses but is out of range does not throw and is handled by the int
         * overload.
         */
        public static DeviceStatus getDeviceStatusEnum(String sEnum) {
            int nEnum = Integer.valueOf(sEnum);
            return getDeviceStatusEnum(nEnum);
        }

        /**
         * Searches for the constant whose ordinal equals the number (Active is 0, Deleted is 4);
         * any other value, such as 7 or -1, falls through to Deleted.
         */
        public static DeviceStatus getDeviceStatusEnum(int nEnum) {
            for (DeviceStatus status : DeviceStatus.values()) {
                if (status.ordinal() == nEnum)
                    return status;
            }
            return DeviceStatus.Deleted;
        }

    }

    public enum RestorationType {

        LastWeek, LastTwoWeek, LastMonth, LastThreeMonth, EveryThings, NONE;

        /**
         * 7 days is 604,800,000 ms and one day is 86,400,000 ms, both within int range, but 28
         * days is 2,419,200,000 ms, which exceeds Integer.MAX_VALUE, so oneMonth needs the 28L
         * literal to be computed in long arithmetic; a "month" here is always exactly 28 days.
         */
        final static long oneWeek = 7 * 24 * 60 * 60 * 1000;
        final static long oneMonth = 28L * 24 * 60 * 60 * 1000;
        final static long oneDay = 24 * 60 * 60 * 1000;

        /**
         * Start of the restore period, counted back from the beginning of today.
         */
        public static long getTime(RestorationType type) {
            Date curDate = new Date();
            // The deprecated year/month/day constructor builds local midnight of today in the
            // default time zone, dropping the current time of day.
            Date curDate1 = new Date(curDate.getYear(), curDate.getMonth(),
                    curDate.getDate());
            // Each range subtracts its periods from today's midnight and then adds back one day,
            // so today counts as one of the days; LastWeek yields midnight six days ago (seven
            // calendar days), and LastThreeMonth yields 84 minus 1, that is 83 days before today's
            // midnight.
            switch (type) {
                case LastWeek:
                    curDate = new Date((curDate1.getTime() - oneWeek)
                            + oneDay);
                    return curDate.getTime();
                case LastTwoWeek:
                    curDate = new Date((curDate1.getTime() - 2 * oneWeek)
                            + oneDay);
                    return curDate.getTime();
                case LastMonth:
                    curDate = new Date((curDate1.getTime() - oneMonth)
                            + oneDay);
                    return curDate.getTime();
                case LastThreeMonth:
                    curDate = new Date((curDate1.getTime() - 3 * oneMonth)
                            + oneDay);
                    return curDate.getTime();
                case EveryThings:
                    // Zero is the epoch, so every file timestamp falls on or after this start.
                    return 0;
                default:
                    // Only NONE reaches here, and it returns the current instant, so the period
                    // begins now rather than at a midnight.
                    return System.currentTimeMillis();
            }

        }

    }

    public enum BonusGiftStatus {
        NoOffer, NotClaimed, Claimed
    }

    public enum ProductType {
        Subscription, InApp_Managed;
    }

    public enum FileFlags {
        Notset, PendingDeleted, Deleted, Uploaded, NotUploaded, RootChanged
    }

    public enum AlarmType {
        BackupSchedulePre, GetLocationAlarm, IsAliveAlarm, BackupScheduleBetween,
        BackupScheduleAt, BackupScheduleDaily,TimelineScanner
    }

    public enum PhotosSources {
        NoPhotos, Internal, External, Internal_External, DBError;
    }

    public enum AvangateErrorCode {
        INVALID_LICENCE, INVALID_LICENCE_OPERATION, Other
    }

    public enum HandleDataCount {
        Both, OrdinaryFiles, ExportedFiles, SmartAppsFiles, None;
    }


    public enum RequestProductType {
        NotSet, Subscription, Managed
    }

    public enum PurchaseRequestStatus {
        Add, Remove, Equal
    }

    public enum PurchaseType {
        Plan, Extra, Once, Gift, Extra1, Extra4, Extra10, Other
    }

    public enum FileTypesCategory {
        Photo, Video, Music, Documnet
    }

    /**
     * Pairs each root-key check result with a title and a message string resource id for the
     * dialog that reports it.
     */
    public enum CheckRootKey {

        /**
         * Constants declared without arguments (ValidKey, UninstalledKey, FirstTimeWizard) keep
         * both ids at 0, which Android never assigns as a resource id, so a caller looking up
         * these ids needs to skip those constants.
         */
        ValidKey,

        /**
         * InValidKey and UnAcivated share the same title resource and differ only in their
         * message.
         */
        InValidKey(R.string.check_app_backup_title1,
                R.string.check_appbackup_body7),

        MissingKey(R.string.check_app_backup_title8,
                R.string.check_appbackup_body8),

        Acivated(R.string.check_app_backup_title2,
                R.string.check_appbackup_body2),

        UnAcivated(R.string.check_app_backup_title1,
                R.string.check_appbackup_body1),

        NoRootAccess(R.string.check_app_backup_title3,
                R.string.check_appbackup_body3),

        NoRootAccess2(R.string.check_app_backup_title5,
                R.string.check_appbackup_body5),

        UninstalledKey,

        CancelRestore(R.string.check_app_backup_title6,
                R.string.check_appbackup_body6),

        FirstTimeWizard;

        private int resTitle;
        private int resMessage;

        /**
         * Leaves resTitle and resMessage at their default of 0.
         */
        CheckRootKey() {

        }

        CheckRootKey(int resTitle, int resMessage) {
            this.resTitle = resTitle;
            this.resMessage = resMessage;

        }

        public int getResMessage() {
            return resMessage;
        }

        public int getResTitle() {
            return resTitle;
        }
    }

    public enum GCMSendType {
        FriendJoined,
        CapacityIncreased,
        SpecialOffer,
        GetUserLocation,
        RingUserDevice,
        Promotion,
        BroadcastMessage,
        GiftClaimed,
        PurchaseGift,
        BonusGift,
        BonusGiftClaimed,
        SyncAccount,
        NotificationCenterPush,
        DynamicOffer,
        EarnFreeSpaceNotification
    }

    public enum SubFreq {
        Monthly, Yearly, Unlimited
    }

    /**
     * The empty parentheses call the implicit no-argument constructor, so these constants are the
     * same as the bare EarnFreeSpace.
     */
    public enum NotificationType {
        Upload(),
        Restore(),
        UploadCompleted(),
        RestoreCompleted(),
        AccountExpired(),
        SpaceUpdated(),
        Deleting(),
        QuotaExceeded(),
        QuotaExceededPurchased(),
        CapacityIncreased(),
        SpecialOffer(),
        CyberMondayOffer(),
        LostPhone(),
        SMSDelivered(),
        ChangeSMSApp(),
        ForceUpdate(),
        Broadcast(),
        GiftReceived(),
        GiftSent(),
        GiftPurchased(),
        BonusGift(),
        BonusGiftClaimed(),
        DailyNotifications(),
        MigrationFinished(),
        QuotaAlmostExceeded(),
        InternalStorageAlmostFull(),
        FirstCleanUpComplete(),
        FirstScanComplete(),
        InstallWhatsApp(),
        CloudRestore(),
        PermissionNeeded(),
        DevicesLimitExceeded(),
        DynamicOffer(),
        EarnFreeSpace
    }


    public enum CustomError {

        GeneralError,

        NetworkError,

        MissingParameters,

        InvalidEmail,

        InvalidPassword,

        LicenceError,

        UsedEmail,

        PlanError,

        InsertUserError,

        NotLatestDevice,

        SelectBackupFolder,

        MemoryNotMounted,

    }


    /**
     * Overlaps ErrorMessage in many names, but it is a separate type, so converting between the
     * two by name with valueOf fails for constants that only one of them has, such as NewDevice or
     * AmazonException.
     */
    public enum AuthenticateMessage {

        Success,

        NewDevice,

        IoError,

        MisMatchOffset,

        AccountProblem,

        ServiceError,

        QuotaExceeded,

        ConnectionError,

        InternalException,

        AuthenticationError,

        InvalidXml,

        DBError,

        LogError,

        InvalidDataType,

        DangerousRquest,

        InvalidUsername,

        InvalidPassword,

        AccountQuotaExceeded,

        AccountDeleted,

        MisMatchChunkSize,

        InvalidTimeStamp,

        AccountExpired,

        RequiredMemberNotSent,

        GeneralErorr,

        NetworkErorr,

        NotLatestDevice,

        InvalidLicenceKey,

        LicenceKeyError,

        ExpiredUser,

        InvalidProductID,

        InvalidTransStatus,

        PendingMigration,

        CertificateError,

        DuplicateToken,

        DuplicateTransaction

    }

    public enum ServiceHandlerMessage {
        PreInitiate,
        PreDownload,
        RestoreProgress,
        RestoreError,
        RestoreFileCompleted,
        RestoreContact,
        RestoreSMS,
        RestoreCallLog,
        RestoreContactsProgress,
        RestoreSMSProgress,
        UpdatingThreads,
        RestoreConnectionLost,
        RestoreExternalFileCompleted,
        RestoreBrowser,
        RestoreBrowserProgress,
        RestoreSettings,
        RestoreSettingsProgress,
        PrepareRestore,
        RetryAttempts,
        AccountExpired,
        ConnectionFailed,
        NotEnoughSpace,
        NoAccessGiven,
        RestoreCalendars,
        GeneralError,
    }


    /**
     * Maps each delete outcome to the title and message string resources shown for it; all four
     * constants supply both ids.
     */
    public enum DeleteFilesError {

        NotConnected(R.string.delete_ConnectionDeleteTitle,
                R.string.delete_ConnectionDeleteMessage),

        Success(R.string.delete_SuccessfulDeleteTitle,
                R.string.delete_SuccessfulDeleteMessage),

        Failed(R.string.delete_FailedDeleteTitle,
                R.string.delete_FailedDeleteMessage),

        Expired(R.string.delete_AccountExpiredTitle,
                R.string.status_AccountExpiredMessage);

        private int resTitle;
        private int resMessage;

        DeleteFilesError() {

        }

        DeleteFilesError(int resTitle, int resMessage) {
            this.resTitle = resTitle;
            this.resMessage = resMessage;
        }

        public int getResTitle() {
            return resTitle;
        }

        public int getResMessage() {

            return resMessage;
        }
    }


    public enum DownloadStatus {
        NotSet, GeneralError, NotConnected, Success, Expired, EOF, NotEnoughSpace
    }


    public enum GenerateExpiryLinks {
        NotSet, GeneralError, NotConnected, Success, TargetIsEmpty, Failed,
        Expired, SOAPError, NotExist, XMLParsingError
    }


    public enum BrowseRequestType {
        RETRIVE, Refresh
    }

    public enum ListingFileType {
        ListByLevel, BulkListing
    }

    /**
     * These are enum singletons, so the helper predicates below can compare with == instead of
     * equals.
     */
    public enum ListingFileError {
        Success, TargetIsEmpty, NotConnected, NotAuthorized, NotLatestDevice,
        PendingMigration, NotBackedUp, SOAPError, XMLParsingError, UserCancelled;

        public boolean isSuccess() {
            return this == Success;
        }

        public boolean isNotLatestDevice() {
            return this == NotLatestDevice;
        }

        public boolean isNotBackedUp() {
            return this == NotBackedUp;
        }
    }

    public enum ErrorMessage {

        Success,

        IoError,

        MisMatchOffset,

        AccountProblem,

        ServiceError,

        QuotaExceeded,

        ConnectionError,

        InternalException,

        AuthenticationError,

        InvalidXml,

        DBError,

        LogError,

        InvalidDataType,

        DangerousRquest,

        AmazonException,

        InvalidUsername,

        InvalidPassword,

        AccountQuotaExceeded,

        AccountDeleted,

        MisMatchChunkSize,

        InvalidTimeStamp,

        AccountExpired,

        RequiredMemberNotSent,

        GeneralError,

        NetworkError,

        Completed,

        NotSet,

        WifiError,

        MissingChunk,

        NotLatestDevice,

        FileNotFound,

        NoRootAccess,

        FileNotFoundAccess,

        ForceUpdate,

        NullResponce,

        FileRemoved,

        SDNotMount
    }


    /**
     * What a scan looks for: one data type, or (AllSet) everything selected.
     */
    public enum FolderQueryType {
        Contacts, CallLog, SMS, Calendars, Photos, Music, Video, Documents, BookMark, Settings, SmartApps, AllSet
    }

    public enum Connection {
        WiFi, Mobile, NotConnected
    }


    /**
     * Each data category carries a label string id and an icon drawable id for display.
     */
    public enum FolderType {

        Contacts(R.string.setting_AddressBook,
                R.drawable.ic_perm_contact_cal_grey_600_24dp),

        SMS(R.string.setting_SMS,
                R.drawable.ic_message_grey_600_24dp),

        CallLog(R.string.setting_CallLog,
                R.drawable.ic_phone_in_talk_grey_600_24dp),

        Calendars(R.string.setting_Calendars,
                R.drawable.ic_event_grey_600_24dp),

        Photos(R.string.setting_Photo,
                R.drawable.ic_photo_grey_600_24dp),

        Music(R.string.setting_Music,
                R.drawable.ic_queue_music_grey_600_24dp),

        Documents(R.string.setting_Doc,
                R.drawable.ic_insert_drive_file_grey_600_24dp),

        Video(R.string.setting_Movie,
                R.drawable.ic_videocam_grey_600_24dp),

        BookMark(R.string.setting_Bookmarks,
                R.drawable.ic_language_grey_600_24dp),

        Settings(R.string.setting_Settings,
                R.drawable.ic_settings_grey_600_24dp),

        /**
         * NotSet and AllSet use the no-argument constructor, so both of their resource ids are 0.
         */
        NotSet,

        AllSet,

        SmartApps(R.string.setting_WhatsApp,
                R.drawable.notification_whatsapp),

        Apps(R.string.Apps_Data,
                R.drawable.ic_play_install_black_24dp);

        private int resStringId;
        private int resImageId;
        /**
         * values() returns a fresh copy of the array on every call, so the array is cached once;
         * enum static fields are initialized after all constants exist, so the array is complete
         * by then.
         */
        private static FolderType[] allValues = values();

        /**
         * Delegates with zero ids so that both fields are set through the same constructor.
         */
        FolderType() {
            this(0, 0);
        }

        FolderType(int resStringId, int resImageId) {
            this.resStringId = resStringId;
            this.resImageId = resImageId;
        }

        /**
         * Only the six record-based categories (Contacts, SMS, CallLog, Calendars, BookMark,
         * Settings) have a type tag; the media kinds, NotSet, AllSet, SmartApps and Apps return
         * the empty string.
         */
        public String getMimiType() {
            switch (this) {
                case Contacts:
                    return "contacts";
                case SMS:
                    return "jsonmessages";
                case CallLog:
                    return "jsoncalllog";
                case Calendars:
                    return "calendars";
                case BookMark:
                    return "bookmarks";
                case Settings:
                    return "settings";
                default:
                    return "";
            }
        }

        /**
         * Indexes directly by ordinal over the 14 constants, so getType(10) is NotSet and any
         * value outside 0 to 13 throws ArrayIndexOutOfBoundsException instead of falling back as
         * DeviceStatus does.
         */
        public static FolderType getType(int value) {
            return allValues[value];
        }

        public int getResStringId() {
            return resStringId;
        }

        public int getResImageId() {
            return resImageId;
        }

        /**
         * Each of these predicates checks one media category by identity, so all other constants,
         * including AllSet, return false.
         */
        public boolean isMusic() {
            return this == FolderType.Music;
        }

        public boolean isVideo() {
            return this == FolderType.Video;
        }

        public boolean isPhotos() {
            return this == FolderType.Photos;
        }

        public boolean isDocuments() {
            return this == FolderType.Documents;
        }
    }


}
