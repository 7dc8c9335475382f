/*
 * Collects the app's enumerations as nested types of one holder class that has no state of its
 * own. Many of the enums store a fixed int or long code per constant and return it from a getter,
 * so the code stays the same when constants are reordered. Several of them hold bit masks that are
 * meant to be combined with bitwise OR. Others carry Android resource ids (R.string, R.drawable)
 * that screens use to show a label or icon. A few static lookups turn a stored code, name or
 * position back into a constant and fall back to a default when nothing matches. TopBannerStatuses
 * is the one enum whose stored values can be changed at run time.
 */
package com.obrono.intelli.enumerations;

import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.utility.AppUtil;

import java.io.Serializable;

/**
 * Holder with no fields or methods of its own; every member is a nested enum, which is implicitly
 * static, so callers write Enumeration.X.Y without any instance.
 */
public class Enumeration {

    public enum ColdJobDialogType {
        NONE,
        NEW,
        EXIST
    }

    public enum RestoreFileStatus {
        Pending,
        Completed,
        Failed
    }

    public enum RestoreType {
        HOT_RESTORE,
        COLD_RESTORE
    }

    public enum IconColdJobType {
        COMPLETED,
        NOT_READY,
        NO_ICON
    }

    public enum ColdJobType {
        FromClient,
        FromWeb
    }

    public enum ColdJobStatus {
        Initiated,
        Ready,
        Working,
        Completed,
        Failed
    }

    public enum DatabaseCachingSortType {
        FileNameAscending,
        FileNameDescending,
        DateModifiedAscending,
        DateModifiedDescending,
        SizeAscending,
        SizeDescending,
        BackupDateAscending,
        BackupDateDescending
    }

    /**
     * Gives each language a fixed numeric id: Unknown is 0 and the others run from 1 to 20 in
     * declaration order. getId() returns the stored value rather than ordinal(), so moving a
     * constant does not change its id, but editing a number does.
     */
    public enum LanguagesEnum {
        Unknown(0),
        Arabic(1), // العربية
        Brazilian(2),
        Danish(3),
        German(4),
        English(5),
        Spanish(6),// Español
        Finnish(7), // suomalainen, finsk
        French(8),
        Hebrew(9),// עברית
        Hindi(10),
        Italian(11),
        Japanese(12),//日本語
        Korean(13),
        Dutch(14),
        Norwegian(15),//Norsk
        Portuguese(16),
        Russian(17),
        Swedish(18),//Svenska
        Turkish(19),
        Chinese(20);

        /**
         * Stored boxed as Integer. The static getId(String) unboxes it to int on return.
         */
        private Integer id;

        private LanguagesEnum(Integer id) {
            this.id = id;
        }

        public Integer getId() {
            return this.id;
        }

        /**
         * Maps a constant name to its id. The name must match exactly, because Enum.valueOf is
         * case-sensitive: "French" gives 8, while "french", "Klingon" or null give Unknown's 0.
         * The instance getId() and this static getId(String) are overloads that share one name.
         */
        public static int getId(String lng) {
            Integer id;
            try {
                // valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException for null. The catch below turns either one into the Unknown
                // id instead of letting it reach the caller.
                id = LanguagesEnum.valueOf(lng).getId();
            } catch (Exception ex) {
                id = LanguagesEnum.Unknown.getId();
            }
            return id;
        }

    }

    /**
     * Assigns each drawer entry a fixed id that does not follow declaration order (RecommndedApps
     * is 13 but sits fourth). The codes 6, 9 and 10 belong to no entry, so look up by getItemId()
     * rather than by ordinal().
     */
    public enum DrawerItemsInHashMap {
        DashBoard(1),
        DataSelections(2),
        Restore(3),
        RecommndedApps(13),
        Store(4),
        Settings(5),
        Help(8),
        FacesAndThings(14),
        WebConsole(11),
        EarnFreeSpace(7),
        PrivacyPolicy(12);

        /**
         * The constructor takes an int and widens it to long here, so getItemId() always returns a
         * long even though every code fits in an int.
         */
        long _ID;

        DrawerItemsInHashMap(int _ID) {
            this._ID = _ID;
        }

        public long getItemId() {
            return _ID;
        }
    }

    /**
     * Each action type carries a fixed numeric code (99, 100, 101, 112) that getActiontype
     * returns. The codes do not depend on declaration order.
     */
    public enum AuditActionTypes {

        StartSQLBackup(99),
        EndSQLBackup(100),
        UploadSQLFile(101),
        Signout(112);

        int mActiontype;

        AuditActionTypes(int actiontype) {
            this.mActiontype = actiontype;
        }

        public int getActiontype() {
            return mActiontype;
        }
    }

    public enum ReportStatusType {
        BackupStarted,
        BackupStopped,
        BackupPaused,
        BackupResumed,
        RestoreStarted,
        RestoreCompleted,
        ThrottlingStart,
        ThrottlingEnd
    }


    /**
     * Holds the three quarter-turn angles in degrees. There is no constant for 0, so an unrotated
     * image has no matching constant.
     */
    public enum ImageRotation {

        Rotate90(90),
        Rotate180(180),
        Rotate270(270);

        int mValue;

        private ImageRotation(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Finds the constant whose degree value equals the argument and returns null when none
         * does, so 180 gives Rotate180 while 0 or 45 give null. This is an instance method, so it
         * has to be called on some constant, but the receiver has no effect on the result.
         */
        public ImageRotation getRotationItem(int value) {
            ImageRotation rotationItem = null;
            ImageRotation[] rotations = ImageRotation.values();

            for (int i = 0; i < rotations.length; i++) {

                // The loop does not break, so the last match would win. Since the three values are
                // distinct, at most one constant ever matches.
                if (value == rotations[i].getValue())
                    rotationItem = rotations[i];
            }

            return rotationItem;
        }
    }

    public enum StatisticsDeviceType {

        ChromeCast;
    }

    public enum PlanAuditType {

        None,
        Basic,
        LifeTime,
        Free
    }

    public enum PlanBackupType {

        ComputersAndMobiles,
        ComputersOnly,
        MobilesOnly
    }

    public enum ResellerType {

        Reseller,
        Partner,
        BrandedPartner

    }

    public enum AppThemeColors {

        DEFAULT,
        Gray,
        Cyan,
        Orange,
        Charcoal,
        Blue,
        Pink,
        Purple,
        Teal
    }

    public enum DownloadStatus {
        NotDownloadedYet,
        Downloading,
        Downloaded
    }

    /**
     * Sort options for faces. The value equals the declaration index (0 to 3). The two Count
     * entries share one icon and label, as do the two Date entries, so only the value tells
     * direction apart.
     */
    public enum FaceSortOrder {
        CountAscending(0, R.drawable.ic_faces_relevance, R.string.faces_relevance, true),
        CountDescending(1, R.drawable.ic_faces_relevance, R.string.faces_relevance, true),
        DateAscending(2, R.drawable.ic_update_white_24dp, R.string.general_date, false),
        DateDescending(3, R.drawable.ic_update_white_24dp, R.string.general_date, false);

        int mValue;
        int mResourceImage;
        int mResourceText;
        /**
         * True for the two Count entries and false for the two Date entries; IsToggle() returns
         * it.
         */
        boolean mIsToggleOption;

        private FaceSortOrder(int value, int resourceImage, int resourceText, boolean isToggle) {
            this.mValue = value;
            this.mResourceImage = resourceImage;
            this.mResourceText = resourceText;
            this.mIsToggleOption = isToggle;
        }

        public int getValue() {
            return mValue;
        }

        public int getmResourceImage() {
            return mResourceImage;
        }

        public int getmResourceText() {
            return mResourceText;
        }

        public boolean IsToggle() {
            return mIsToggleOption;
        }

    }

    public enum PendingRequestType {
        BonusSpace,
        DeleteFiles,
        UpdateFavorite
    }

    @Deprecated
    public enum ApiClassType {
        DailyGift,
        EasterEgg
    }

    /**
     * Each flag is a distinct power of two, so a set of flags packs into one int with bitwise OR.
     * For example, IsPolicyUpdated | IsStartBackup is 1 | 8192 = 8193, and a flag is present when
     * (flags & getFlagValue()) != 0. The bits 256 and 4096 belong to no constant.
     */
    public enum userFlags {
        IsPolicyUpdated(1),
        IsAccountUpdated(2),
        IsSoftwareUpdated(4),
        IsHashDeleted(8),
        SendLogsForceBackup(16),
        SendLogsNoBackup(32),
        SendLogsAfterDay(64),
        IsRemoteRestore(128),
        HasMissingFiles(512),
        IsUrgentUpdate(1024),
        IsMandatoryUpdate(2048),
        IsStartBackup(8192);

        /**
         * A stored single-bit mask; getFlagValue returns it unchanged.
         */
        int mFlagValue;

        userFlags(int flagValue) {
            this.mFlagValue = flagValue;
        }

        public int getFlagValue() {
            return mFlagValue;
        }
    }

    /**
     * Storage codes Hot 0 and Cold 1. They happen to equal the ordinals, but getValue reads the
     * stored field.
     */
    public enum BonusSpaceStorageType {
        Hot(0),
        Cold(1);

        int value;

        BonusSpaceStorageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each bonus type carries a numeric code (first argument), a reward size in bytes, and
     * description and icon resource ids. Constructor arguments are passed in the order code, size,
     * description, icon.
     */
    public enum BonusSpaceType {
        /**
         * The reward is 5% of AppConstants._1_GB_In_Bytes; the cast truncates the double product
         * to a whole byte count.
         */
        DailyBonusSpace(1, (long) (AppConstants._1_GB_In_Bytes * 0.05), R.string.dgd_subtitle_amount_text, R.drawable.ic_gift),
        /**
         * Zero is passed for both resource ids, and 0 is never a valid Android resource id, so
         * this type has no description text or icon.
         */
        EasterEgg(2, AppConstants._1_GB_In_Bytes, 0, 0),
        /**
         * The 300L literal is a long, so the product is computed in long arithmetic and cannot
         * wrap around at int range whatever the type of the MB constant. The entries below use
         * 100L and 1000L for the same reason.
         */
        WriteAReview(2, 300L * AppConstants._1_MB_In_Bytes, R.string.review_zoolz_des, R.drawable.if_5345___google_play_1313571),
        FacebookLike(4, 100L * AppConstants._1_MB_In_Bytes, R.string.facebook_like_desc, R.drawable.if_square_facebook_317727),
        TwitterFollow(8, 100L * AppConstants._1_MB_In_Bytes, R.string.twitter_follow_desc, R.drawable.if_twitter_317720),
        InstallUhive(1073741824, 1000L * AppConstants._1_MB_In_Bytes, R.string.uhive_install_desc, R.drawable.ic_uhive),
        LikeUhive(131072, 100L * AppConstants._1_MB_In_Bytes, R.string.uhive_like_desc, R.drawable.ic_uhive),
        FollowZoolzLinkedIn(4194304, 100L * AppConstants._1_MB_In_Bytes, R.string.zoolz_follow_linkedIn_desc, R.drawable.linkedin_icon),
        FollowPolarBackup(32, 100L * AppConstants._1_MB_In_Bytes, R.string.polarbackup_follow_twitter, R.drawable.if_twitter_317720);

        /**
         * The field named ordinal holds the custom code passed to the constructor. It is unrelated
         * to Enum.ordinal(), which still returns the declaration position.
         */
        int ordinal, mDescResID, mIconResID;
        long rewardSize;

        private BonusSpaceType(int value, long spaceSize, int descResourceID, int iconResourceID) {
            this.rewardSize = spaceSize;
            this.ordinal = value;
            this.mDescResID = descResourceID;
            this.mIconResID = iconResourceID;
        }

        public int getmDescResID() {
            return mDescResID;
        }

        public int getmIconResID() {
            return mIconResID;
        }

        /**
         * Returns the custom code, not the declaration position; for example, DailyBonusSpace
         * returns 1 here while its ordinal() is 0.
         */
        public int getOrdinal() {
            return this.ordinal;
        }

        public long getRewardSize() {
            return this.rewardSize;
        }

        /**
         * Searches declaration order for the first constant whose custom code equals the argument.
         * It stops at that first match, so when several constants share a code the one declared
         * earliest is returned. A code with no match, such as 99, returns DailyBonusSpace, so the
         * result is never null.
         */
        public static BonusSpaceType getTypeByordinal(int EarnFreeSpaceUsageStatusesOrdinal) {
            BonusSpaceType result = DailyBonusSpace;
            BonusSpaceType[] items = BonusSpaceType.values();

            // values() returns a fresh copy on each call; items already holds one, and the loop
            // bound only needs its length.
            for (int i = 0; i < BonusSpaceType.values().length; i++) {
                if (items[i].getOrdinal() == EarnFreeSpaceUsageStatusesOrdinal) {
                    result = items[i];
                    break;
                }
            }
            return result;
        }

    }

    public enum SaasAuthStatusType {

        Pending,
        Synced,
        ForceSync,
        Syncing,
        AuthError,
        Unlinked
    }

    public enum FacesVisibility {

        Hide, Show
    }

    public enum AItypes {
        Faces,
        Tags
    }

    /**
     * Each banner state bundles title, message, icon and full-description resource ids. These
     * fields are not final, so they can be changed at run time.
     */
    public enum TopBannerStatuses {
        /**
         * All four ids are 0, so NONE has no text or icon to show.
         */
        NONE(0, 0, 0, 0),
        OfflineMode(R.string.offline_mode, R.string.offline_mode_view_text, R.drawable.ic_offline_mode, R.string.offline_mode_help),
        ProcessingFiles(R.string.proccessing_banner_title, R.string.proccessing_banner_text, R.drawable.ic_settings_white_24dp, R.string.processing_full_desc);
        int titleResID, msgResID, iconResID, descResID;

        private TopBannerStatuses(int titleResID, int msgResID, int iconResID, int descResID) {
            this.titleResID = titleResID;
            this.msgResID = msgResID;
            this.iconResID = iconResID;
            this.descResID = descResID;
        }

        public int getTitleResID() {
            return titleResID;
        }

        /**
         * This setter and the three below it change the field on the shared enum constant itself.
         * Every holder of that constant sees the new id until it is set again. Each one returns
         * the constant, so calls can be chained.
         */
        public TopBannerStatuses setTitleResID(int titleResID) {
            this.titleResID = titleResID;
            return this;
        }

        public int getMsgResID() {
            return msgResID;
        }

        public TopBannerStatuses setMsgResID(int msgResID) {
            this.msgResID = msgResID;
            return this;
        }

        public int getIconResID() {
            return iconResID;
        }

        public TopBannerStatuses setIconResID(int iconResID) {
            this.iconResID = iconResID;
            return this;
        }

        public int getDescResID() {
            return descResID;
        }

        public TopBannerStatuses setDescResID(int descResID) {
            this.descResID = descResID;
            return this;
        }
    }

    public enum TagsType {

        AllTag, AITags, UserTags, SocialTags
    }

    public enum ExtrasTypes {

        Rotation
    }

    public enum OCRTypeKeysAggregation {

        JPG(0),
        PDF(1),
        TIFF(2),
        Other(3);

        int mValue;

        OCRTypeKeysAggregation(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Document category codes 0 to 5. They are the same numbers as DocType.
     */
    public enum DocumnetTypeKeysAggregation {

        WordAndText(0),
        Presentation(1),
        Spreadsheets(2),
        PDF(3),
        Ebook(4),
        Other(5);

        int mValue;

        DocumnetTypeKeysAggregation(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Photo dimension codes with None at -1. Code 9 belongs to no constant and Custom is 10. Small
     * is 0 and Medium is 1 here, whereas ImageDimensionKeys has no Small and gives Medium 0.
     */
    public enum PhotosDimensionKeysAggregation {

        None(-1),
        Small(0),
        Medium(1),
        Large(2),
        Exact400_300(3),
        Exact640_480(4),
        Exact800_600(5),
        Exact1024_768(6),
        Exact1600_1200(7),
        Exact2272_1704(8),
        Custom(10);

        int mValue;

        PhotosDimensionKeysAggregation(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Video dimension codes -1 to 5. They are the same numbers, constant by constant, as
     * VideoDimensionKeys.
     */
    public enum VideoDimensionKeysAggregation {

        None(-1),
        SD(0),
        HD(1),
        FHD(2),
        QHD(3),
        UHD(4),
        Custom(5);

        int mValue;

        VideoDimensionKeysAggregation(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Duration bucket codes 0 to 5. VideoDurationFilterKeys and AudioDurationFilterKeys use the
     * same numbers for the same buckets and add None (-1) and Custom (6).
     */
    public enum DurationKeysAggregation {

        LessMin(0),
        OneToTen(1),
        TenToThirty(2),
        ThirtyToHour(3),
        HourToTwo(4),
        MoreThanTwo(5);

        int mValue;

        DurationKeysAggregation(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum ProcessKeysAggregation {

        Processed(0),
        UnProcessed(1);

        int mValue;

        ProcessKeysAggregation(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum DateKeysAggregation {//Ordered from old to new

        Old(0),
        LastYear(1),
        LastMonth(2),
        LastWeek(3),
        Last24(4);

        int mValue;

        DateKeysAggregation(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Size bucket codes 0 to 4. SizeRangeFilterKeys uses the same numbers for the matching ranges
     * and adds None (-1) and Custom (5).
     */
    public enum SizeKeysAggregation {

        ZeroToMB(0),
        MbTo5MB(1),
        FmbTo100MB(2),
        HmbTo1GB(3),
        LargerBG(4);

        int mValue;

        SizeKeysAggregation(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Category codes with All at -1 and the concrete categories at 0 to 6. These are plain
     * sequential numbers, not bit flags, so they cannot be combined.
     */
    public enum CategoryFileType {

        All(-1),
        Other(0),
        Document(1),
        Photo(2),
        Video(3),
        Audio(4),
        OCR(5),
        Folders(6);


        int mValue;

        CategoryFileType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

    }

    /**
     * SD and HD occupy separate bits (1 and 2), so both together are 3. VideoType uses the same
     * two values.
     */
    public enum TranscodedFlags {

        SD(0x1),
        HD(0x2);

        int mValue;

        TranscodedFlags(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

    }

    public enum TranscodedFlagsKeys {

        Original,
        SmallThumb,
        MediumThumb,
        CroppedThumb,
        LargeThumb,
        TranscodedAudio,
        TranscodedSD,
        TranscodedHD,
        TranscodedFHD

    }

    /**
     * Search file-type bit masks. All is 0 and carries no bit, so it cannot be tested by masking.
     * All_No_Folder is its own bit (0x80) rather than the OR of the other types. For example,
     * Documents | Photos gives 0x3.
     */
    public enum ElasticFileTypeFlags {

        All(0),
        Documents(0x1),
        Photos(0x2),
        Videos(0x4),
        Audio(0x8),
        OCR(0x10),
        Other(0x20),
        Folders(0x40),
        All_No_Folder(0x80);

        int mValue;

        ElasticFileTypeFlags(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

    }

    /**
     * Tag type bit masks; AllTags is a separate bit (0x08), not the OR of the other three (0x07).
     */
    public enum ElasticTagTypes {

        UserTags(0x01),
        SmartTags(0x02),
        SocialTags(0x04),
        AllTags(0x08);

        int mValue;

        ElasticTagTypes(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

    }

    public enum SearchModeEnum {

        Search(0),
        Favorites(1),
        Deleted(2),
        Shares(3),
        Browse(4);


        int mValue;

        SearchModeEnum(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Sort codes are not sequential: each Descending entry has an even code and its Ascending
     * partner that code plus one, for example 4 and 5 for date modified. Both entries of a pair
     * share a label but use different icons.
     */
    public enum SortType {


        DateModifiedAscending(5, R.drawable.ic_accending_date, R.string.sort_date_modified),
        DateModifiedDescending(4, R.drawable.ic_disacending_date, R.string.sort_date_modified),
        SizeAscending(7, R.drawable.ic_accending_size, R.string.sort_size),
        SizeDescending(6, R.drawable.ic_disacending_size, R.string.sort_size),
        BackupDateAscending(11, R.drawable.ic_accending_backup, R.string.sort_backup_date),
        BackupDateDescending(10, R.drawable.ic_disacending_backup, R.string.sort_backup_date);


        int mValue;
        int mResourceImage;
        int mResourceText;

        SortType(int value, int resourceImage, int resourceText) {
            this.mValue = value;
            this.mResourceImage = resourceImage;
            this.mResourceText = resourceText;
        }

        public int getValue() {
            return mValue;
        }

        public int getmResourceImage() {
            return mResourceImage;
        }

        public int getmResourceText() {
            return mResourceText;
        }
    }

    /**
     * Same bit layout as ElasticFileTypeFlags, but the values are held as long.
     */
    public enum FileTypeFlags {

        All(0),
        Documents(0x1),
        Photos(0x2),
        Videos(0x4),
        Audio(0x8),
        OCR(0x10),
        Other(0x20),
        Folders(0x40),
        All_No_Folders(0x80);

        /**
         * The initializer to 0 runs before the constructor body, which always overwrites it, so
         * every constant ends up with its declared value.
         */
        long mFlagValue = 0;

        FileTypeFlags(long value) {
            this.mFlagValue = value;
        }

        public long getFlagValue() {
            return mFlagValue;
        }
    }

    /**
     * Color filter codes with None at -1. Code 13 belongs to no constant, and MultiColor is 14.
     */
    public enum PicColorsFilter {
        None(-1),
        Red(0),
        Cyan(1),
        White(2),
        Yellow(3),
        Blue(4),
        Brown(5),
        Gray(6),
        Green(7),
        Black(8),
        Orange(9),
        Pink(10),
        Purple(11),
        BlacknWhite(12),
        MultiColor(14);

        int mValue;

        PicColorsFilter(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Image dimension codes. This set has no Small, Medium is 0, and code 1 belongs to no
     * constant.
     */
    public enum ImageDimensionKeys {

        None(-1),
        Medium(0),
        Large(2),
        Exact400_300(3),
        Exact640_480(4),
        Exact800_600(5),
        Exact1024_768(6),
        Exact1600_1200(7),
        Exact2272_1704(8),
        Custom(10);

        int mValue;

        ImageDimensionKeys(int newValue) {
            this.mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum VideoDimensionKeys {

        None(-1),
        SD(0),
        HD(1),
        FHD(2),
        QHD(3),
        UHD(4),
        Custom(5);

        int mValue;

        VideoDimensionKeys(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

    }

    /**
     * Adds None (-1) and Custom (6) around the same 0 to 5 buckets as DurationKeysAggregation.
     * AudioDurationFilterKeys below has identical constants and codes.
     */
    public enum VideoDurationFilterKeys {

        None(-1),
        LessThanMin(0),
        MinuteToTen(1),
        TenToThirty(2),
        ThirtyToHour(3),
        HourToTwo(4),
        MoreThanTwo(5),
        Custom(6);
        int mValue;

        VideoDurationFilterKeys(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum AudioDurationFilterKeys {

        None(-1),
        LessThanMin(0),
        MinuteToTen(1),
        TenToThirty(2),
        ThirtyToHour(3),
        HourToTwo(4),
        MoreThanTwo(5),
        Custom(6);
        int mValue;

        AudioDurationFilterKeys(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * OCR source codes 0 to 3. They are the same numbers as OCRTypeKeysAggregation.
     */
    public enum OCRType {

        JPG(0),
        PDF(1),
        TIFF(2),
        Other(3);

        int mValue;

        OCRType(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Bit values 1 and 2, the same as TranscodedFlags.
     */
    public enum VideoType {
        SD(0x1),
        HD(0x2);

        int mValue;

        VideoType(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum DocType {

        WordAndText(0),
        Presentation(1),
        Spreadsheets(2),
        PDF(3),
        Ebook(4),
        Other(5);

        int mValue;

        DocType(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }

    }

    /**
     * Codes run from the most recent range (Past24Hours, 0) to the oldest (OlderThanYear, 5). That
     * is the reverse of DateKeysAggregation, where 0 is Old and 4 is Last24.
     */
    public enum DateRangeFilterKeys {

        None(-1),
        Past24Hours(0),
        PastWeek(1),
        Past2Weeks(2),
        PastMonth(3),
        PastYear(4),
        OlderThanYear(5),
        Custom(6);

        int mValue;

        DateRangeFilterKeys(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * None (-1) and Custom (5) surround the size ranges 0 to 4.
     */
    public enum SizeRangeFilterKeys {

        None(-1),
        LessThanMB(0),
        MBToFiveMB(1),
        FiveMBToHundredMB(2),
        HundredMBToGB(3),
        MoreThanGB(4),
        Custom(5);

        int mValue;

        SizeRangeFilterKeys(int newValue) {
            mValue = newValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum DiscoverItemTypes {

        NOT_SET,
        PHOTO,
        VIDEO,
        DOCUMENT,
        Audio,
        LoadMore

    }

    /**
     * File attribute bit masks. The highest bits reach 0x400000000, beyond 32 bits, so values are
     * held in a long. A file's flags combine with bitwise OR and are tested with (flags &
     * getFlagValue()) != 0. The bit 0x10 belongs to no constant.
     */
    public enum FileFlags {
        /**
         * Flat is 0 and carries no bit, so masking with it always yields zero. It can only mean
         * that no other flag is set.
         */
        Flat(0x00),
        Folder(0x01),
        Compressed(0x02),
        Encrypted(0x04),
        ClientDeleted(0x08),
        WebDeleted(0x20),
        BlockLevel(0x40),
        HasThumb(0x80),
        SmallThumb(0x100),
        LargeThumb(0x200),


        BlockSource(0x400),
        CalVersion(0x800),
        Desktop(0x1000),
        Music(0x2000),
        Videos(0x4000),
        Pictures(0x8000),
        Documents(0x10000),
        Network(0x20000),
        ColdStorage(0x40000),
        S3Storage(0x80000),


        WebUpload(0x100000),
        CESP(0x200000),
        HybridEnabled(0x400000),
        RSyncDelta(0x800000),

        MissingFile(0x1000000),
        HasTranscode(0x2000000),
        OCR(0x4000000),
        MediumThumb(0x8000000),
        TranscodingPending(0x10000000),
        CroppedThumb(0x20000000),
        HDTranscoding(0x40000000),
        /**
         * Without the L suffix, 0x80000000 is a negative int, and widening it to long would
         * sign-extend it to 0xFFFFFFFF80000000, setting every upper bit. The suffix keeps it a
         * single bit, and the larger literals below need it because they do not fit in an int at
         * all.
         */
        FHDTranscoding(0x80000000L),
        PermanentDeleted(0x100000000L),
        VirusRenameFile(0x200000000L),
        FreeOCR(0x400000000L);

        /**
         * A single-bit mask; getFlagValue returns it unchanged.
         */
        long value = 0;

        FileFlags(long value) {
            this.value = value;
        }

        public long getFlagValue() {
            return value;
        }

    }

    public enum AITabHighlightStatus {
        notHighlighted, Highlighted, Clicked
    }

    public enum LoginType {
        Email, FaceBook, GooglePlus
    }

    public enum PlanSubFreq {
        Trial,
        Free,
        Monthly,
        Yearly,
        SixMonths,
        TwoYears,
        ThreeYears,
        FiveYears,
        Lifetime
    }

    public enum UploadedFileStatus {
        Exists_Identical,
        Exists_Size_Changed,
        Exists_DateModifiedChanged,
        DOES_NOT_EXISTS
    }

    public enum AutoUploadStatus {
        On_Charging,
        On_Schedule
    }

    /**
     * Maps each logout reason to the string resource shown in its dialog.
     */
    public enum ForceLogoutReason {
        /**
         * NOT_SET and MANUAL_LOGUT both store 0, meaning no message resource.
         */
        NOT_SET(0),
        MANUAL_LOGUT(0),
        ACCOUNT_EXPIRED(R.string.status_AccountExpiredMessage),
        ACCOUNT_SUSPENDED(R.string.account_suspended_message),
        ACCOUNT_UNCOMFIRMED(R.string.unconfirmed_account_error_msg),
        USER_SUSPENDED(R.string.user_suspended_message),
        DELETED_ACCOUNT(R.string.account_deleted_message),
        DELETED_USER(R.string.user_deleted_message),
        INVALID_EMAIL(R.string.login_info_changed_message),
        BlockedIPAddress(R.string.blocked_ip_address_error_msg);

        private int dialogMessage = 0;

        ForceLogoutReason(int message) {
            this.dialogMessage = message;
        }

        public int getMessageResID() {
            return this.dialogMessage;
        }


    }

    public enum VideoStreamingQuality {
        NOT_SET, SD, HD
    }

    public enum EarnFreeSpaceUsageStatuses {
        NotUsed,
        PendingApproval,
        ApprovedByServer,
    }


    public enum ScannerType {
        MEDIA,
        EXPORTED;
    }

    public enum UploadObjectStatus {
        PRE_SCAN,
        BEING_SCANNED,
        SCAN_FINISHED,
        PRE_UPLOAD,
        BEING_UPLOADED,
        UPLOAD_FINISHED,
        PRE_EXPORTING,
        BEING_EXPORTED,
        NO_CHANGE,
        FINISHED_EXPORTING;
    }

    public enum RestoreResult {
        NOT_SET,
        RESTORE_FAILED,
        RESTORE_NETWORK,
        RESTORE_SUCCESS,
        SYSTEM_RESTORE_SUCCESS,
        SYSTEM_RESTIRE_FAILED;
    }

    public enum RestoreStatus {
        RESTORE_STARTED,
        RESTORE_PROGRESS_UPDATE,
        RESTORE_FINISHED,
        RESTORE_SENDING_STATS,
        RETRYING,
        NO_INTERNET_CONNECTION;
    }

    /**
     * Each plan carries a fixed label that getStoreName returns. NOT_SET's label is its own name,
     * while the other two differ from their constant names in case.
     */
    public enum PlanType {
        NOT_SET("NOT_SET"),
        MONTHLY("Monthly"),
        YEARLY("Yearly");

        private final String storeName;

        private PlanType(String s) {
            storeName = s;
        }

        public String getStoreName() {
            return storeName;
        }
    }

    public enum UserRegistrationStatus {

        NotLoggedIn, StillAtInitialWizard, LoggedIn, Resuming
    }

    public enum NotificationType {

        Restore,
        UploadCompleted,
        AccountExpired,
        AccountSuspended,
        UserSuspended,
        QuotaExceeded,
        SMSDelivered,
        ChangeSMSApp,
        AutoUploadReminder,
        PermissionDenied,
        MachineDeleted,
        MachineSuspended,
        CredintialsChanged,
        InstantStorageAlmostFull,
        Download,
        ColdStorageAlmostFull,
        ServiceNotification,
        SpecialOffer,
        DynamicOffer,
        ExternalPermissionNeeded,
        GCloudImportFinshed, BlockedIPAddress,
        UpdateApp, OpenEarnSpace, JobColdCompleted;
    }

    /**
     * Weekday tags for upload schedules; getTAG and getDay round-trip through the constant name,
     * so getDay(getTAG(MON)) is MON.
     */
    public enum UploadRepeatDays {
        SUN,
        MON,
        TUE,
        WED,
        THU,
        FRI,
        SAT;

        /**
         * Returns the element at index x of the array from AppUtil.getWeekDays. An index outside
         * that array throws ArrayIndexOutOfBoundsException.
         */
        public static String toString(Context context, int x) {
            return AppUtil.getWeekDays(context)[x];
        }

        public static String getTAG(UploadRepeatDays day) {
            return day.name();
        }

        /**
         * Uses Enum.valueOf, so the tag must match a constant name exactly. Anything else throws
         * IllegalArgumentException, and null throws NullPointerException.
         */
        public static UploadRepeatDays getDay(String day_tag) {
            return UploadRepeatDays.valueOf(day_tag);
        }
    }

    public enum AlarmType {
        BackupSchedule,
        AutoUploadReminder,
        DailyGift,
        SpecialOffer;
    }

    public enum Connection {
        Unknown,
        Mobile,
        WiFi,
        NotConnected;
    }

    /**
     * Device status decoded from its declaration position. The mapping is 0 Active, 1 Suspend, 2
     * Archive, 3 PendingDeleted, 4 Deleted and 5 FileFlags, so reordering constants changes how
     * stored numbers decode.
     */
    public enum DeviceStatus {
        Active, Suspend, Archive, PendingDeleted, Deleted, FileFlags;

        public static DeviceStatus getDeviceStatusEnum(String x) {
            // Integer.valueOf throws NumberFormatException for text that is not a decimal int,
            // including null. A number like "2" gives Archive.
            return getDeviceStatusEnum(Integer.valueOf(x).intValue());
        }

        /**
         * Returns the constant whose ordinal() equals x.
         */
        public static DeviceStatus getDeviceStatusEnum(int x) {
            DeviceStatus[] list = DeviceStatus.values();
            for (DeviceStatus d : list) {
                if (d.ordinal() == x)
                    return d;
            }
            // Any position outside 0 to 5, for example -1 or 9, falls back to Deleted instead of
            // throwing.
            return Deleted;
        }
    }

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
        NotLatestDevice, InvalidLicenceKey, LicenceKeyError, ExpiredUser, InvalidProductID, InvalidTransStatus, PendingMigration, CertificateError, DuplicateToken, DuplicateTransaction;

    }

    public enum PurchaseRequestStatus {

        Add, Remove, Equal
    }

    public enum PurchaseType {

        Plan_sub

    }

    public enum FileTypesCategory {

        Photo,
        Video,
        Music,
        Documnet
    }

    public enum AccountType {

        Home,
        Business,
        MSP,
        Reseller,
        BusinessPackage,
        BusinessPackageCS,
        BusinessPackageIS,
        HomeLifeTime,
        HomeLifeTimeSpecial,
        BusinessStarter,
        BusinessBasic,
        BusinessStarterNew,
        BusinessStandard,
        BusinessPremium,
        BusinessSmartArchive,
        BusinessAffiliatesPhotographic;
    }

    public enum FirstRefresh {
        NotSet,
        True,
        False;
    }

    public enum MachineSubType {
        Desktop,
        Laptop,
        Vault,
        ColdVault,
        Android,
        IPhone,
        DropBox,
        Box,
        Facebook,
        GCloud,
        GoogleDrive,
        OneDrive,
        Instagram,
        SQLServer,
        S3;
    }

    /**
     * Machine type codes with AllTypes at -1. The instance getMachineType() returns the code, and
     * the static getMachineType(int) overload turns a code back into a constant.
     */
    public enum MachineType {
        AllTypes(-1),
        PC(0),
        Vault(1),
        Mobile(2),
        Services(3),
        Imports(4),
        SQL(5);
        private final int mMachineType;

        MachineType(int machineType) {
            this.mMachineType = machineType;
        }

        public int getMachineType() {
            return this.mMachineType;
        }

        /**
         * Scans for the first constant whose code equals the argument. For example, 2 gives
         * Mobile, while an unmatched code such as 7 returns AllTypes, so the result is never null.
         */
        public static MachineType getMachineType(int machineType) {
            MachineType currentMachineType = MachineType.AllTypes;

            MachineType[] allMachineTypes = MachineType.values();

            for (int i = 0; i < allMachineTypes.length; i++) {
                if (allMachineTypes[i].getMachineType() == machineType) {
                    currentMachineType = allMachineTypes[i];
                    break;
                }
            }
            return currentMachineType;
        }
    }

    public enum MachineStatus {
        Active,
        Suspend,
        Archive,
        PendingActivate,
        PendingDelete,
        Deleted
    }

    /**
     * Data types offered for backup and selection. Each carries a label string resource, a plain
     * icon and a colored icon.
     */
    public enum FileType implements Serializable {
        Contacts(R.string.dataType_contacts,
                R.drawable.ic_perm_contact_calendar_grey_600_24dp,
                R.drawable.ic_contact),
        Messages(R.string.dataType_Messages,
                R.drawable.ic_message_grey_600_24dp,
                R.drawable.ic_message),
        CallLog(R.string.dataType_CallLogs,
                R.drawable.ic_phone_in_talk_grey_600_24dp,
                R.drawable.ic_call_log),
        Calendars(R.string.dataType_calender,
                R.drawable.ic_event_grey_600_24dp,
                R.drawable.ic_calendar),
        Photos(R.string.dataType_Photos,
                R.drawable.ic_photo_grey_600_24dp,
                R.drawable.ic_photo_2),
        Music(R.string.dataType_Music,
                R.drawable.ic_queue_music_grey_600_24dp,
                R.drawable.ic_music_2),
        Documents(R.string.dataType_Documents,
                R.drawable.ic_insert_drive_file_24dp,
                R.drawable.ic_document),
        Video(R.string.dataType_Videos,
                R.drawable.ic_videocam_grey_600_24dp,
                R.drawable.ic_video),
        FOLDER(R.string.data_Selections_folder,
                R.drawable.ic_folder_grey_24dp,
                R.drawable.ic_folder_pl_24dp),
        MACHINE(R.string.data_Selections_folder,
                R.drawable.ic_phone_android_white_24dp,
                R.drawable.ic_smartphone),
        NotSet(R.string.dataType_Others,
                R.drawable.ic_phone_android_white_24dp,
                R.drawable.ic_smartphone),
        Other(R.string.dataType_Others,
                R.drawable.ic_phone_android_white_24dp,
                R.drawable.ic_smartphone),
        OCR(R.string.data_Selections_folder,
                R.drawable.system_ocr_icon_white,
                R.drawable.system_ocr_icon_pl),
        /**
         * All three resource ids are 0, so Unknown has no label or icon.
         */
        Unknown(0, 0, 0);

        private int resStringId, resImageId, resColoredImageId;
        /**
         * Filled once from values() when the class initializes. Enum constants are created before
         * static fields run, so the array holds every constant in declaration order.
         */
        public static FileType[] allValues = FileType.values();

        private FileType() {
            this(0, 0, 0);
        }

        private FileType(int resStringId, int resImageId, int resColoredImageId) {
            this.resStringId = resStringId;
            this.resImageId = resImageId;
            this.resColoredImageId = resColoredImageId;

        }

        /**
         * Returns a lowercase type tag for the eight data kinds listed in the switch (contacts,
         * messages, call logs, calendars, photos, music, videos, documents). Its tags are not the
         * constant names: CallLog gives "calllogs" and Documents gives "document".
         */
        public String getItemType() {
            switch (this) {

                case Contacts:
                    return "contacts";
                case Messages:
                    return "messages";
                case CallLog:
                    return "calllogs";
                case Calendars:
                    return "calendar";
                case Photos:
                    return "photos";
                case Music:
                    return "music";
                case Video:
                    return "videos";
                case Documents:
                    return "document";
            }
            // FOLDER, MACHINE, NotSet, Other, OCR and Unknown reach here and get an empty string.
            return "";
        }

        /**
         * Picks a constant by declaration position, the inverse of ordinal(): 0 is Contacts and 4
         * is Photos. A negative or too-large index throws ArrayIndexOutOfBoundsException.
         */
        public static FileType getType(int i) {
            return allValues[i];
        }

        public int getResStringId() {
            return resStringId;
        }

        public int getResImageId() {
            return resImageId;
        }

        public int getResColoredImageId() {
            return resColoredImageId;
        }

        /**
         * This and the predicates below compare by identity with a single constant, which is
         * enough because each enum constant exists exactly once.
         */
        public boolean isMusic() {
            return this == Music;
        }

        public boolean isVideo() {
            return this == Video;
        }

        public boolean isPhotos() {
            return this == Photos;
        }

        public boolean isDocuments() {
            return this == Documents;
        }

        public boolean isContacts() {
            return this == Contacts;
        }

        public boolean isMessages() {
            return this == Messages;
        }

    }
}
