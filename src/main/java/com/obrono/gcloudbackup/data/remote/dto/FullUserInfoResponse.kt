/*
 * Maps one JSON reply about an account and its devices into Kotlin objects that Gson fills by
 * reflection. The payload can arrive in two shapes. One is a set of top-level data, message,
 * status and IsSuccess keys. The other is a GetFullUserInfoResult wrapper whose Data has the same
 * Data type, so a caller may need to look in both places. Data then branches into one User, a
 * Machine list or single Machine, and a nested user list, with nested types reached only through
 * their parents. The only hand-written methods are User's email fallback and hashCode and
 * BonusSpaceFlag's toString.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-arg constructor and Gson
 * keeps these defaults for keys absent from the JSON. A key sent as explicit null still overwrites
 * the default with null, so every field stays nullable. Older replies spell some keys differently
 * ("Data", "Message"); those spellings are read as alternates of the same fields.
 */
data class FullUserInfoResponse(
    @SerializedName(value = "data", alternate = ["Data"])
    var data: Data? = Data(),
    @SerializedName(value = "message", alternate = ["Message"])
    var message: String? = "",
    @SerializedName("status")
    var status: Int? = 0,
    @SerializedName("IsSuccess")
    var isSuccess: Boolean? = false,
    val GetFullUserInfoResult: GetFullUserInfoResult? = null
) {
    /**
     * The "result" and "error_code" defaults of false and 0 are what callers read when the
     * response omits those keys. A reply may carry a single "machine" instead of the "machines"
     * list, or a users list under a nested "data" key, read as response.data.data.
     */
    data class Data(
        @SerializedName("error_code")
        var errorCode: Int? = 0,
        @SerializedName("machines")
        var machines: List<Machine>? = emptyList(),
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("result")
        var result: Boolean? = false,
        @SerializedName("user")
        var user: User? = User(),
        @SerializedName("machine")
        var machine: Machine? = null,
        @SerializedName("data")
        var `data`: List<User?>? = listOf()
    ) {
        /**
         * Describes one device, filled either from the single "machine" key or from each element
         * of "machines". Its status and usedSpace come from the device's own keys. Nothing here
         * sums device usage into User.usedSpace or checks the two against each other. Dates such
         * as createDate and lastUploadDT stay as raw strings with no parsing. The six version and
         * update-date strings default to null rather than an empty string, so for them an absent
         * key and an explicit null read the same. The other String fields keep an empty default
         * when their key is absent.
         */
        data class Machine(
            @SerializedName("androidVersion")
            var androidVersion: String? = "",
            @SerializedName("batteryLevel")
            var batteryLevel: Int? = 0,
            @SerializedName("buildNumber")
            var buildNumber: String? = "",
            @SerializedName("connection")
            var connection: Int? = 0,
            @SerializedName("country")
            var country: String? = "",
            @SerializedName("createDate")
            var createDate: String? = "",
            @SerializedName("deleteDate")
            var deleteDate: Any? = Any(),
            @SerializedName("deviceID")
            var deviceID: Int? = 0,
            @SerializedName("deviceSetting")
            var deviceSetting: Any? = Any(),
            @SerializedName("displayName")
            var displayName: String? = "",
            @SerializedName("externalSDCard")
            var externalSDCard: Any? = Any(),
            @SerializedName("files")
            var files: Files? = Files(),
            @SerializedName("flags")
            var flags: Flags? = Flags(),
            @SerializedName("googleDeviceID")
            var googleDeviceID: String? = "",
            @SerializedName("imei")
            var imei: String? = "",
            @SerializedName("internalSDCard")
            var internalSDCard: Any? = Any(),
            @SerializedName("ipAddress")
            var ipAddress: String? = "",
            @SerializedName("isBackUp")
            var isBackUp: Boolean? = false,
            @SerializedName("language")
            var language: String? = "",
            @SerializedName("lastActionDT")
            var lastActionDT: String? = "",
            @SerializedName("lastDownloadDT")
            var lastDownloadDT: Any? = Any(),
            @SerializedName("lastUploadDT")
            var lastUploadDT: String? = "",
            @SerializedName("manufacturer")
            var manufacturer: String? = "",
            @SerializedName("modelNo")
            var modelNo: String? = "",
            @SerializedName("nickname")
            var nickname: Any? = Any(),
            @SerializedName("promotion")
            var promotion: Promotion? = Promotion(),
            @SerializedName("promotionSendDate")
            var promotionSendDate: Any? = Any(),
            @SerializedName("retDevicePath")
            var retDevicePath: String? = "",
            @SerializedName("sn")
            var sn: String? = "",
            @SerializedName("status")
            var status: Int? = 0,
            @SerializedName("usedSpace")
            var usedSpace: Long? = 0L,
            @SerializedName("call_logs_version")
            var callLogsVersion: String? = null,
            @SerializedName("call_logs_update_date")
            var callLogsUpdateDate: String? = null,
            @SerializedName("contacts_version")
            var contactsVersion: String? = null,
            @SerializedName("contacts_update_date")
            var contactsUpdateDate: String? = null,
            @SerializedName("messages_version")
            var messagesVersion: String? = null,
            @SerializedName("messages_update_date")
            var messagesUpdateDate: String? = null
        ) {
            // Holds per-category counts and sizes for one device under the same keys as the first
            // 27 fields of FilesInfo. It has none of FilesInfo's extra file-type and SMS keys, so
            // the two types are not interchangeable even where the names match. totalCount and
            // totalSize are taken as sent. For example, photosCount 3 and videosCount 2 do not
            // force totalCount to 5, and nothing here recomputes a total from the categories.
            data class Files(
                @SerializedName("appsCount")
                var appsCount: Int? = 0,
                @SerializedName("appsSize")
                var appsSize: Long? = 0,
                @SerializedName("bookmarksCount")
                var bookmarksCount: Int? = 0,
                @SerializedName("bookmarksSize")
                var bookmarksSize: Long? = 0,
                @SerializedName("calendarCount")
                var calendarCount: Int? = 0,
                @SerializedName("calendarSize")
                var calendarSize: Long? = 0,
                @SerializedName("callLogCount")
                var callLogCount: Int? = 0,
                @SerializedName("callLogSize")
                var callLogSize: Long? = 0,
                @SerializedName("contactsCount")
                var contactsCount: Int? = 0,
                @SerializedName("contactsSize")
                var contactsSize: Long? = 0,
                @SerializedName("filesCount")
                var filesCount: Int? = 0,
                @SerializedName("filesSize")
                var filesSize: Long? = 0,
                @SerializedName("messagesCount")
                var messagesCount: Int? = 0,
                @SerializedName("messagesSize")
                var messagesSize: Long? = 0,
                @SerializedName("musicCount")
                var musicCount: Int? = 0,
                @SerializedName("musicSize")
                var musicSize: Long? = 0,
                @SerializedName("photosCount")
                var photosCount: Int? = 0,
                @SerializedName("photosSize")
                var photosSize: Long? = 0,
                @SerializedName("settingsCount")
                var settingsCount: Int? = 0,
                @SerializedName("settingsSize")
                var settingsSize: Long? = 0,
                @SerializedName("smartAppsCount")
                var smartAppsCount: Int? = 0,
                @SerializedName("smartAppsSize")
                var smartAppsSize: Long? = 0,
                @SerializedName("totalContactsPerFile")
                var totalContactsPerFile: Int? = 0,
                @SerializedName("totalCount")
                var totalCount: Int? = 0,
                @SerializedName("totalSize")
                var totalSize: Long? = 0,
                @SerializedName("videosCount")
                var videosCount: Int? = 0,
                @SerializedName("videosSize")
                var videosSize: Long? = 0
            )

            /**
             * Keys missing from the JSON keep the false/0 defaults. A key sent as explicit null
             * still overwrites the default with null, which is why each type stays nullable.
             */
            data class Flags(
                @SerializedName("flags")
                var flags: Int? = 0,
                @SerializedName("forceResync")
                var forceResync: Boolean? = false,
                @SerializedName("isAndroidDeviceMigrated")
                var isAndroidDeviceMigrated: Boolean? = false,
                @SerializedName("isAutoMigrate")
                var isAutoMigrate: Boolean? = false,
                @SerializedName("isFirstDevice")
                var isFirstDevice: Boolean? = false,
                @SerializedName("isHowItWorksLandPage")
                var isHowItWorksLandPage: Boolean? = false,
                @SerializedName("isHowItWorksSettings")
                var isHowItWorksSettings: Boolean? = false,
                @SerializedName("isIOSDeviceMigrated")
                var isIOSDeviceMigrated: Boolean? = false,
                @SerializedName("isIPhoneDevice")
                var isIPhoneDevice: Boolean? = false,
                @SerializedName("isListFromDB")
                var isListFromDB: Boolean? = false,
                @SerializedName("isMovedToGlacier")
                var isMovedToGlacier: Boolean? = false,
                @SerializedName("isNotRegistered")
                var isNotRegistered: Boolean? = false,
                @SerializedName("isTablet")
                var isTablet: Boolean? = false,
                @SerializedName("isZoolzInvitation")
                var isZoolzInvitation: Boolean? = false
            )

            // Keeps the device's promotion state as a raw flags Int beside one Boolean. Nothing
            // here derives isPromotion1 from flags, so the two values can disagree. Machine
            // defaults promotion to a fresh Promotion, so a reply without the key still yields
            // flags 0 and isPromotion1 false. An explicit null for the key leaves
            // Machine.promotion null.
            data class Promotion(
                @SerializedName("flags")
                var flags: Int? = 0,
                @SerializedName("isPromotion1")
                var isPromotion1: Boolean? = false
            )
        }

        /**
         * The SerializedName strings must match the server keys exactly, spelling included, so
         * they stay as they are even if a property is renamed. Properties typed Any? hold whatever
         * Gson builds from the JSON value: a map, a list, a String, a Boolean or a Double. Their
         * default is a bare Any(). Int and Long properties make parsing fail with an exception on
         * a fractional value or one outside their range. familyPlan is the only nested object that
         * defaults to null, so callers must handle its absence. The locale field resolves to
         * Data.Locale, a sibling type declared in Data rather than inside User.
         */
        data class User(
            @SerializedName("accountSettings")
            var accountSettings: String? = "",
            @SerializedName("adsBonusSpace")
            var adsBonusSpace: Long? = 0L,
            @SerializedName("backUpSettigns")
            var backUpSettigns: Any? = Any(),
            @SerializedName("bonusSpace")
            var bonusSpace: Long? = 0L,
            @SerializedName("bonusSpaceFlag")
            var bonusSpaceFlag: BonusSpaceFlag? = BonusSpaceFlag(),
            @SerializedName("bounsGiftCode")
            var bounsGiftCode: Any? = Any(),
            @SerializedName("buildNumber")
            var buildNumber: Any? = Any(),
            @SerializedName("canInvite")
            var canInvite: Boolean? = false,
            @SerializedName("checkedToken")
            var checkedToken: Boolean? = false,
            @SerializedName("computerName")
            var computerName: Any? = Any(),
            @SerializedName("countBonusGift")
            var countBonusGift: Int? = 0,
            @SerializedName("countExtraBonusPlan")
            var countExtraBonusPlan: Int? = 0,
            @SerializedName("countVideosBonus")
            var countVideosBonus: Int? = 0,
            @SerializedName("country")
            var country: String? = "",
            @SerializedName("countryCode")
            var countryCode: Int? = 0,
            @SerializedName("createDate")
            var createDate: String? = "",
            @SerializedName("deleteDate")
            var deleteDate: Any? = Any(),
            @SerializedName("email")
            var email: String? = "",
            @SerializedName("email2")
            var email2: String? = "",
            @SerializedName("email3")
            var email3: String? = "",
            @SerializedName("externalID")
            var externalID: Any? = Any(),
            @SerializedName("extraCapacity")
            var extraCapacity: Long? = 0L,
            @SerializedName("familyPlan")
            var familyPlan: FamilyPlan? = null,
            @SerializedName("filesInfo")
            var filesInfo: FilesInfo? = FilesInfo(),
            @SerializedName("guid")
            var guid: String? = "",
            @SerializedName("howItWorks")
            var howItWorks: HowItWorks? = HowItWorks(),
            @SerializedName("imei")
            var imei: Any? = Any(),
            @SerializedName("inviteCode")
            var inviteCode: String? = "",
            @SerializedName("inviteFriendsCount")
            var inviteFriendsCount: Int? = 0,
            @SerializedName("inviteFriendsSpace")
            var inviteFriendsSpace: Long? = 0L,
            @SerializedName("ipAddress")
            var ipAddress: String? = "",
            @SerializedName("isAccountExpired")
            var isAccountExpired: Boolean? = false,
            @SerializedName("isAccountUpgrade")
            var isAccountUpgrade: Boolean? = false,
            @SerializedName("isFirstTimeLogin")
            var isFirstTimeLogin: Boolean? = false,
            @SerializedName("isGifted")
            var isGifted: Boolean? = false,
            @SerializedName("isOffer")
            var isOffer: Boolean? = false,
            @SerializedName("isOfferExpired")
            var isOfferExpired: Boolean? = false,
            @SerializedName("isStackSocial")
            var isStackSocial: Boolean? = false,
            @SerializedName("isSubscribe")
            var isSubscribe: Boolean? = false,
            @SerializedName("isTrail")
            var isTrail: Boolean? = false,
            @SerializedName("isZoolzActivated")
            var isZoolzActivated: Boolean? = false,
            @SerializedName("lastDownloadDT")
            var lastDownloadDT: Any? = Any(),
            @SerializedName("lastLoginAttemptDT")
            var lastLoginAttemptDT: String? = "",
            @SerializedName("lastLoginTryDt")
            var lastLoginTryDt: Any? = Any(),
            @SerializedName("latestBackupDate")
            var latestBackupDate: String? = "",
            @SerializedName("licenceKey")
            var licenceKey: Any? = Any(),
            @SerializedName("loginID")
            var loginID: Any? = Any(),
            @SerializedName("loginMethod")
            var loginMethod: Int? = 0,
            @SerializedName("mobileNo")
            var mobileNo: Any? = Any(),
            @SerializedName("mobilesLimit")
            var mobilesLimit: Int? = 0,
            @SerializedName("name")
            var name: String? = "",
            @SerializedName("plan")
            var plan: Plan? = Plan(),
            @SerializedName("productID")
            var productID: String? = "",
            @SerializedName("purchaseToken")
            var purchaseToken: String? = "",
            @SerializedName("redeemed_rewards")
            var redeemedRewards: List<Int>? = emptyList(),
            @SerializedName("referralCode")
            var referralCode: String? = "",
            @SerializedName("referralCodeSource")
            var referralCodeSource: Any? = Any(),
            @SerializedName("referralsCount")
            var referralsCount: Int? = 0,
            @SerializedName("regEndDate")
            var regEndDate: String? = "",
            @SerializedName("resetBonusFlags")
            var resetBonusFlags: Boolean? = false,
            @SerializedName("rewardsSpace")
            var rewardsSpace: RewardsSpace? = RewardsSpace(),
            @SerializedName("rootedDate")
            var rootedDate: String? = "",
            @SerializedName("signinLink")
            var signinLink: String? = "",
            @SerializedName("sn")
            var sn: Any? = Any(),
            @SerializedName("state")
            var state: Int? = 0,
            @SerializedName("subscribeDate")
            var subscribeDate: Any? = Any(),
            @SerializedName("totalCapacity")
            var totalCapacity: Long? = 0L,
            @SerializedName("totalExtraBonusPlanCapacity")
            var totalExtraBonusPlanCapacity: Long? = 0L,
            @SerializedName("totalVideosBonus")
            var totalVideosBonus: Long? = 0L,
            @SerializedName("tryCounter")
            var tryCounter: Int? = 0,
            @SerializedName("usedSpace")
            var usedSpace: Long? = 0L,
            @SerializedName("userFlags")
            var userFlags: UserFlags? = UserFlags(),
            @SerializedName("userStatus")
            var userStatus: Int? = 0,
            @SerializedName("userTimeZone")
            var userTimeZone: Int? = 0,
            @SerializedName(value = "userid", alternate = ["userId"])
            var userid: Int? = 0,
            @SerializedName("winVersion")
            var winVersion: Any? = Any(),
            @SerializedName("userPass")
            var userPass: String? = null,
            @SerializedName("userName")
            var userName: String? = null,
            @SerializedName("locale")
            var locale: Locale? = null,
            @SerializedName("darkTheme")
            var darkTheme: Boolean? = null,
            @SerializedName("fullname")
            var fullName: String? = null,
            @SerializedName("isAutoRenew")
            var autoRenew: Boolean? = null,
            @SerializedName("IsAvatarUploaded")
            var isAvatarUploaded: Boolean? = null,
            @SerializedName("paypalAccountVerified")
            var paypalAccountVerified: Boolean? = null
        ) {
            // Returns the first of email, email2 and email3 that is neither null nor empty,
            // checking them in that order. When none qualifies it returns an empty string, so the
            // result is never null. Whitespace counts as content, so an email made of one space
            // wins over a real email2. Example: email null, email2 empty and email3 set yields
            // email3.
            fun getFirstNonEmptyEmail(): String {
                // Each elvis falls through only when its left side is null, and takeIf turns an
                // empty string into null. Both null and empty therefore move on to the next
                // candidate. Reordering the chain changes which address is preferred when several
                // are set.
                return email?.takeIf { it.isNotEmpty() }
                    ?: email2?.toString()?.takeIf { it.isNotEmpty() }
                    ?: email3?.toString()?.takeIf { it.isNotEmpty() }
                    ?: ""
            }

            // Replaces the data-class hashCode while equals stays generated. It folds in every
            // constructor property in declaration order, the same set the generated equals
            // compares, so equal Users get equal hashes. Every property is a var. Changing a
            // hashed field of a User already stored as a HashMap key or HashSet element changes
            // its hash, and the collection can then no longer find it.
            override fun hashCode(): Int {
                // Each step multiplies the running value by 31 and adds the next field's hash, so
                // moving a line changes the result. Int arithmetic wraps on overflow without
                // error, which is acceptable for a hash.
                var result = accountSettings?.hashCode() ?: 0
                // A null field adds 0, the same as a number field holding 0, so null and 0 hash
                // alike even though equals tells them apart. Example: if accountSettings left
                // result at 7 and adsBonusSpace is 5, this step gives 31 * 7 + 5 = 222. A Long
                // inside the Int range hashes to its own value.
                result = 31 * result + (adsBonusSpace?.hashCode() ?: 0)
                // backUpSettigns defaults to a bare Any(), whose hash and equality come from
                // object identity. Two Users built separately without this key therefore usually
                // hash differently and never compare equal, even if every other field matches. The
                // same holds for the other Any() defaults. Once Gson sets the key, the parsed
                // value's own hash applies.
                result = 31 * result + (backUpSettigns?.hashCode() ?: 0)
                result = 31 * result + (bonusSpace?.hashCode() ?: 0)
                // bonusSpaceFlag adds its own generated hashCode. A change to any of its fields,
                // including the From* wrappers inside it, changes the User hash as well.
                result = 31 * result + (bonusSpaceFlag?.hashCode() ?: 0)
                // bounsGiftCode keeps its key's spelling. Its term is the hash of whatever Gson
                // built for that key, or of the Any() default when the key is absent.
                result = 31 * result + (bounsGiftCode?.hashCode() ?: 0)
                result = 31 * result + (buildNumber?.hashCode() ?: 0)
                // A Boolean hashes to 1231 when true and 1237 when false. A canInvite of false
                // therefore still adds a non-zero term, while null adds 0.
                result = 31 * result + (canInvite?.hashCode() ?: 0)
                result = 31 * result + (checkedToken?.hashCode() ?: 0)
                result = 31 * result + (computerName?.hashCode() ?: 0)
                // An Int hashes to its own value. Example: if the running result is 10 here and
                // countBonusGift is 3, the step yields 31 * 10 + 3 = 313.
                result = 31 * result + (countBonusGift?.hashCode() ?: 0)
                result = 31 * result + (countExtraBonusPlan?.hashCode() ?: 0)
                result = 31 * result + (countVideosBonus?.hashCode() ?: 0)
                // country is a String and countryCode an Int, read from separate keys. Nothing
                // here links the two, and each adds its own term.
                result = 31 * result + (country?.hashCode() ?: 0)
                result = 31 * result + (countryCode?.hashCode() ?: 0)
                result = 31 * result + (createDate?.hashCode() ?: 0)
                // deleteDate is Any?. A JSON string hashes as that String, a number parsed by Gson
                // as a Double hashes as that Double, and a JSON object hashes as a map, from its
                // entries regardless of their order.
                result = 31 * result + (deleteDate?.hashCode() ?: 0)
                // The three email fields hash separately in this order. Swapping two addresses
                // changes the result, even when getFirstNonEmptyEmail would still return the same
                // one.
                result = 31 * result + (email?.hashCode() ?: 0)
                result = 31 * result + (email2?.hashCode() ?: 0)
                result = 31 * result + (email3?.hashCode() ?: 0)
                result = 31 * result + (externalID?.hashCode() ?: 0)
                result = 31 * result + (extraCapacity?.hashCode() ?: 0)
                // familyPlan defaults to null, so a reply without it adds 0 here. A present plan
                // adds its generated hash, which takes in its members list element by element.
                result = 31 * result + (familyPlan?.hashCode() ?: 0)
                // filesInfo adds the generated hash of all 39 of its fields. A refreshed count or
                // size in any category changes the User hash.
                result = 31 * result + (filesInfo?.hashCode() ?: 0)
                result = 31 * result + (guid?.hashCode() ?: 0)
                // howItWorks takes in its videos list. A null element in that list counts as 0
                // inside the list hash, and each Video hashes by its own fields.
                result = 31 * result + (howItWorks?.hashCode() ?: 0)
                result = 31 * result + (imei?.hashCode() ?: 0)
                result = 31 * result + (inviteCode?.hashCode() ?: 0)
                result = 31 * result + (inviteFriendsCount?.hashCode() ?: 0)
                result = 31 * result + (inviteFriendsSpace?.hashCode() ?: 0)
                result = 31 * result + (ipAddress?.hashCode() ?: 0)
                result = 31 * result + (isAccountExpired?.hashCode() ?: 0)
                result = 31 * result + (isAccountUpgrade?.hashCode() ?: 0)
                result = 31 * result + (isFirstTimeLogin?.hashCode() ?: 0)
                result = 31 * result + (isGifted?.hashCode() ?: 0)
                result = 31 * result + (isOffer?.hashCode() ?: 0)
                result = 31 * result + (isOfferExpired?.hashCode() ?: 0)
                result = 31 * result + (isStackSocial?.hashCode() ?: 0)
                result = 31 * result + (isSubscribe?.hashCode() ?: 0)
                result = 31 * result + (isTrail?.hashCode() ?: 0)
                result = 31 * result + (isZoolzActivated?.hashCode() ?: 0)
                result = 31 * result + (lastDownloadDT?.hashCode() ?: 0)
                result = 31 * result + (lastLoginAttemptDT?.hashCode() ?: 0)
                result = 31 * result + (lastLoginTryDt?.hashCode() ?: 0)
                result = 31 * result + (latestBackupDate?.hashCode() ?: 0)
                result = 31 * result + (licenceKey?.hashCode() ?: 0)
                result = 31 * result + (loginID?.hashCode() ?: 0)
                result = 31 * result + (loginMethod?.hashCode() ?: 0)
                result = 31 * result + (mobileNo?.hashCode() ?: 0)
                result = 31 * result + (mobilesLimit?.hashCode() ?: 0)
                result = 31 * result + (name?.hashCode() ?: 0)
                // plan hashes by its own fields. planId may arrive under three spellings but lands
                // in one property, so the spelling the reply used never affects the hash.
                result = 31 * result + (plan?.hashCode() ?: 0)
                result = 31 * result + (productID?.hashCode() ?: 0)
                result = 31 * result + (purchaseToken?.hashCode() ?: 0)
                // redeemedRewards is a List, whose hash depends on element order, just as list
                // equality does. Example: [1, 2] gives 31 * (31 + 1) + 2 = 994, while [2, 1] gives
                // 31 * (31 + 2) + 1 = 1024.
                result = 31 * result + (redeemedRewards?.hashCode() ?: 0)
                result = 31 * result + (referralCode?.hashCode() ?: 0)
                result = 31 * result + (referralCodeSource?.hashCode() ?: 0)
                result = 31 * result + (referralsCount?.hashCode() ?: 0)
                result = 31 * result + (regEndDate?.hashCode() ?: 0)
                result = 31 * result + (resetBonusFlags?.hashCode() ?: 0)
                // rewardsSpace brings in its numbered and ref_ values plus its applied, ready and
                // pending lists. Elements of those lists hash as whatever Gson built for them.
                result = 31 * result + (rewardsSpace?.hashCode() ?: 0)
                result = 31 * result + (rootedDate?.hashCode() ?: 0)
                result = 31 * result + (signinLink?.hashCode() ?: 0)
                // sn is Any? on User but a String on Machine, so the same key can hold different
                // types at the two levels. Here the term is the hash of whatever Gson built.
                result = 31 * result + (sn?.hashCode() ?: 0)
                result = 31 * result + (state?.hashCode() ?: 0)
                result = 31 * result + (subscribeDate?.hashCode() ?: 0)
                // A Long beyond the Int range hashes as the XOR of its high and low 32 bits.
                // Example: totalCapacity 5,000,000,000 has high part 1 and low part 705,032,704,
                // so it adds 705,032,705.
                result = 31 * result + (totalCapacity?.hashCode() ?: 0)
                result = 31 * result + (totalExtraBonusPlanCapacity?.hashCode() ?: 0)
                result = 31 * result + (totalVideosBonus?.hashCode() ?: 0)
                result = 31 * result + (tryCounter?.hashCode() ?: 0)
                result = 31 * result + (usedSpace?.hashCode() ?: 0)
                // userFlags adds the generated hash of all its Boolean and Int flags. Flipping any
                // single flag changes the User hash.
                result = 31 * result + (userFlags?.hashCode() ?: 0)
                result = 31 * result + (userStatus?.hashCode() ?: 0)
                result = 31 * result + (userTimeZone?.hashCode() ?: 0)
                // userid may come from "userid" or "userId", and both land in this one Int. The
                // hash therefore does not reveal which spelling the reply used.
                result = 31 * result + (userid?.hashCode() ?: 0)
                result = 31 * result + (winVersion?.hashCode() ?: 0)
                // userPass and the fields after it default to null, so a reply that omits them
                // adds 0 for each.
                result = 31 * result + (userPass?.hashCode() ?: 0)
                result = 31 * result + (userName?.hashCode() ?: 0)
                // locale is null by default and then adds 0. Otherwise its five fields feed in
                // through Locale's generated hashCode.
                result = 31 * result + (locale?.hashCode() ?: 0)
                result = 31 * result + (darkTheme?.hashCode() ?: 0)
                result = 31 * result + (fullName?.hashCode() ?: 0)
                result = 31 * result + (autoRenew?.hashCode() ?: 0)
                result = 31 * result + (isAvatarUploaded?.hashCode() ?: 0)
                // paypalAccountVerified is the last constructor property, so this step ends the
                // fold. A property added to the constructor needs its own step here. Without one,
                // Users that differ only in that property hash alike, which keeps the equals
                // contract but puts them in the same hash bucket.
                result = 31 * result + (paypalAccountVerified?.hashCode() ?: 0)
                return result
            }

            // Most rewards appear twice: an isX Boolean and a matching xValue Long, joined only by
            // their key names. Both come straight from the JSON, and nothing here derives one from
            // the other or checks that they agree. flags is kept as a raw Int with no decoding in
            // this class. Each From* field parses to a wrapper with a single parentObject.
            data class BonusSpaceFlag(
                @SerializedName("bonusGiftValue")
                var bonusGiftValue: Long? = 0,
                @SerializedName("clickMeValue")
                var clickMeValue: Long? = 0,
                @SerializedName("cloudGalleryInstallValue")
                var cloudGalleryInstallValue: Long? = 0,
                @SerializedName("cloudGalleryRateValue")
                var cloudGalleryRateValue: Long? = 0,
                @SerializedName("earnedSpace")
                var earnedSpace: Long? = 0,
                @SerializedName("extra4GBValue")
                var extra4GBValue: Long? = 0,
                @SerializedName("faceBookValue")
                var faceBookValue: Long? = 0,
                @SerializedName("flags")
                var flags: Int? = 0,
                @SerializedName("followusValue")
                var followusValue: Long? = 0,
                @SerializedName("forthOfJulyValue")
                var forthOfJulyValue: Long? = 0,
                @SerializedName("gLockInstallValue")
                var gLockInstallValue: Long? = 0,
                @SerializedName("gLockReviewValue")
                var gLockReviewValue: Long? = 0,
                @SerializedName("googlePlusFollowusValue")
                var googlePlusFollowusValue: Long? = 0,
                @SerializedName("googlePlusValue")
                var googlePlusValue: Long? = 0,
                @SerializedName("instagramFollowValue")
                var instagramFollowValue: Long? = 0,
                @SerializedName("is4htofJuly")
                var is4htofJuly: Boolean? = false,
                @SerializedName("isBonusGift")
                var isBonusGift: Boolean? = false,
                @SerializedName("isClickMe")
                var isClickMe: Boolean? = false,
                @SerializedName("isCloudGalleryInstall")
                var isCloudGalleryInstall: Boolean? = false,
                @SerializedName("isCloudGalleryRate")
                var isCloudGalleryRate: Boolean? = false,
                @SerializedName("isExtra4GB")
                var isExtra4GB: Boolean? = false,
                @SerializedName("isFaceBook")
                var isFaceBook: Boolean? = false,
                @SerializedName("isFollowus")
                var isFollowus: Boolean? = false,
                @SerializedName("isGLockInstall")
                var isGLockInstall: Boolean? = false,
                @SerializedName("isGLockReview")
                var isGLockReview: Boolean? = false,
                @SerializedName("isGooglePlus")
                var isGooglePlus: Boolean? = false,
                @SerializedName("isGooglePlusFollowus")
                var isGooglePlusFollowus: Boolean? = false,
                @SerializedName("isHalloweenOffer")
                var isHalloweenOffer: Boolean? = false,
                @SerializedName("isInstagramFollow")
                var isInstagramFollow: Boolean? = false,
                @SerializedName("isLikeus")
                var isLikeus: Boolean? = false,
                @SerializedName("isRate")
                var isRate: Boolean? = false,
                @SerializedName("isTwitter")
                var isTwitter: Boolean? = false,
                @SerializedName("isUHiveInstall")
                var isUHiveInstall: Boolean? = false,
                @SerializedName("isZoolzFollow")
                var isZoolzFollow: Boolean? = false,
                @SerializedName("isZoolzIntelligentReview")
                var isZoolzIntelligentReview: Boolean? = false,
                @SerializedName("likeusValue")
                var likeusValue: Long? = 0,
                @SerializedName("rateValue")
                var rateValue: Long? = 0,
                @SerializedName("twitterValue")
                var twitterValue: Long? = 0,
                @SerializedName("uHiveInstallValue")
                var uHiveInstallValue: Long? = 0,
                @SerializedName("zoolzFollowValue")
                var zoolzFollowValue: Long? = 0,
                @SerializedName("zoolzIntelligentReviewValue")
                var zoolzIntelligentReviewValue: Long? = 0,
                @SerializedName("FromAd")
                var FromAd: FromAd? = null,
                @SerializedName("FromInvitation")
                var FromInvitation: FromInvitation? = null,
                @SerializedName("FromOffers")
                var FromOffers: FromOffers? = null,
                @SerializedName("FromWheel")
                var FromWheel: FromWheel? = null,
                @SerializedName("ID")
                var ID: Int? = null,
                @SerializedName("Referer")
                var Referer: Any? = null,
                @SerializedName("UserID")
                var UserID: Int? = null,
                @SerializedName("UserIP")
                var UserIP: Any? = null,
                @SerializedName("UserMobileDeviceID")
                var UserMobileDeviceID: Any? = null,
                @SerializedName("UserPCDeviceID")
                var UserPCDeviceID: Any? = null,
                @SerializedName("Ma28MBBySettingsService")
                var Ma28MBBySettingsService: Boolean? = null,
                @SerializedName("MaSpaceFlagReset")
                var MaSpaceFlagReset: Boolean? = null,
                @SerializedName("MaFreeSpace4LoggedIn")
                var MaFreeSpace4LoggedIn: Boolean? = null,
                @SerializedName("MaSpaceFlagCheck")
                var MaSpaceFlagCheck: Boolean? = null,
                @SerializedName("MaFreeSpace4LoggedInByWeb")
                var MaFreeSpace4LoggedInByWeb: Boolean? = null
            ) {
                // Builds the same Name(key=value, ...) text that a generated data-class toString
                // would, listing each constructor property in declaration order. Because the list
                // is written out by hand, a property added to the constructor is left out of the
                // text until it is added here. The generated equals, hashCode and copy still pick
                // such a property up.
                override fun toString(): String {
                    // String templates print a null field as null. The From* wrappers print
                    // through their own generated toString, for example
                    // FromAd=FromAd(parentObject=null). With all defaults the text begins
                    // BonusSpaceFlag(bonusGiftValue=0, clickMeValue=0 and ends with
                    // MaFreeSpace4LoggedInByWeb=null). Every pair except the last ends in a comma
                    // and a space, so a new line must keep that separator.
                    return "BonusSpaceFlag(" +
                        "bonusGiftValue=$bonusGiftValue, " +
                        "clickMeValue=$clickMeValue, " +
                        "cloudGalleryInstallValue=$cloudGalleryInstallValue, " +
                        "cloudGalleryRateValue=$cloudGalleryRateValue, " +
                        "earnedSpace=$earnedSpace, " +
                        "extra4GBValue=$extra4GBValue, " +
                        "faceBookValue=$faceBookValue, " +
                        "flags=$flags, " +
                        "followusValue=$followusValue, " +
                        "forthOfJulyValue=$forthOfJulyValue, " +
                        "gLockInstallValue=$gLockInstallValue, " +
                        "gLockReviewValue=$gLockReviewValue, " +
                        "googlePlusFollowusValue=$googlePlusFollowusValue, " +
                        "googlePlusValue=$googlePlusValue, " +
                        "instagramFollowValue=$instagramFollowValue, " +
                        "is4htofJuly=$is4htofJuly, " +
                        "isBonusGift=$isBonusGift, " +
                        "isClickMe=$isClickMe, " +
                        "isCloudGalleryInstall=$isCloudGalleryInstall, " +
                        "isCloudGalleryRate=$isCloudGalleryRate, " +
                        "isExtra4GB=$isExtra4GB, " +
                        "isFaceBook=$isFaceBook, " +
                        "isFollowus=$isFollowus, " +
                        "isGLockInstall=$isGLockInstall, " +
                        "isGLockReview=$isGLockReview, " +
                        "isGooglePlus=$isGooglePlus, " +
                        "isGooglePlusFollowus=$isGooglePlusFollowus, " +
                        "isHalloweenOffer=$isHalloweenOffer, " +
                        "isInstagramFollow=$isInstagramFollow, " +
                        "isLikeus=$isLikeus, " +
                        "isRate=$isRate, " +
                        "isTwitter=$isTwitter, " +
                        "isUHiveInstall=$isUHiveInstall, " +
                        "isZoolzFollow=$isZoolzFollow, " +
                        "isZoolzIntelligentReview=$isZoolzIntelligentReview, " +
                        "likeusValue=$likeusValue, " +
                        "rateValue=$rateValue, " +
                        "twitterValue=$twitterValue, " +
                        "uHiveInstallValue=$uHiveInstallValue, " +
                        "zoolzFollowValue=$zoolzFollowValue, " +
                        "zoolzIntelligentReviewValue=$zoolzIntelligentReviewValue, " +
                        "FromAd=$FromAd, " +
                        "FromInvitation=$FromInvitation, " +
                        "FromOffers=$FromOffers, " +
                        "FromWheel=$FromWheel, " +
                        "ID=$ID, " +
                        "Referer=$Referer, " +
                        "UserID=$UserID, " +
                        "UserIP=$UserIP, " +
                        "UserMobileDeviceID=$UserMobileDeviceID, " +
                        "UserPCDeviceID=$UserPCDeviceID, " +
                        "Ma28MBBySettingsService=$Ma28MBBySettingsService, " +
                        "MaSpaceFlagReset=$MaSpaceFlagReset, " +
                        "MaFreeSpace4LoggedIn=$MaFreeSpace4LoggedIn, " +
                        "MaSpaceFlagCheck=$MaSpaceFlagCheck, " +
                        "MaFreeSpace4LoggedInByWeb=$MaFreeSpace4LoggedInByWeb" +
                        ")"
                }
            }

            /**
             * FamilyMember.userid is a Long while User.userid is an Int.
             */
            data class FamilyMember(
                @SerializedName("userid")
                var userid: Long? = 0L,
                @SerializedName("name")
                var name: String? = "",
                @SerializedName("usedSpace")
                var usedSpace: Long? = 0
            )

            // Keeps a shared plan's sizes and counts exactly as the reply sends them.
            // availableSpace is not computed from planCapacity minus familyUsedSpace, and
            // availableUsers is not checked against numberOfUsers or the members list. Example:
            // planCapacity 100, familyUsedSpace 40 and an availableSpace key of 50 still read back
            // as 50. When their keys are absent, the numeric fields default to 0, familyLink to an
            // empty string and members to an empty list. planName, planID and orderID stay null.
            // These numbers are separate from User.plan's capacity.
            data class FamilyPlan(
                @SerializedName("user_source_id")
                var userSourceId: Long? = 0,
                @SerializedName("familyUsedSpace")
                var familyUsedSpace: Long? = 0,
                @SerializedName("familyId")
                var familyId: Long? = 0,
                @SerializedName("plan_capacity")
                var planCapacity: Long? = 0,
                @SerializedName("number_of_users")
                var numberOfUsers: Int? = 0,
                @SerializedName("availableSpace")
                var availableSpace: Long? = 0,
                @SerializedName("family_link")
                var familyLink: String? = "",
                @SerializedName("availableUsers")
                var availableUsers: Int? = 0,
                @SerializedName("members")
                var members: List<FamilyMember>? = listOf(),
                @SerializedName("planName")
                var planName: String? = null,
                @SerializedName("planID")
                var planID: Int? = null,
                @SerializedName("orderID")
                var orderID: String? = null
            )

            /**
             * Each category has a Count as Int and a Size as Long. A size above 2,147,483,647
             * still parses, but a count that large would fail the parse. The "SMSSize" and
             * "SMSCount" keys map to the sMSSize and sMSCount properties.
             */
            data class FilesInfo(
                @SerializedName("appsCount")
                var appsCount: Int? = 0,
                @SerializedName("appsSize")
                var appsSize: Long? = 0L,
                @SerializedName("bookmarksCount")
                var bookmarksCount: Int? = 0,
                @SerializedName("bookmarksSize")
                var bookmarksSize: Long? = 0L,
                @SerializedName("calendarCount")
                var calendarCount: Int? = 0,
                @SerializedName("calendarSize")
                var calendarSize: Long? = 0L,
                @SerializedName("callLogCount")
                var callLogCount: Int? = 0,
                @SerializedName("callLogSize")
                var callLogSize: Long? = 0L,
                @SerializedName("contactsCount")
                var contactsCount: Int? = 0,
                @SerializedName("contactsSize")
                var contactsSize: Long? = 0L,
                @SerializedName("filesCount")
                var filesCount: Int? = 0,
                @SerializedName("filesSize")
                var filesSize: Long? = 0L,
                @SerializedName("messagesCount")
                var messagesCount: Int? = 0,
                @SerializedName("messagesSize")
                var messagesSize: Long? = 0L,
                @SerializedName("musicCount")
                var musicCount: Int? = 0,
                @SerializedName("musicSize")
                var musicSize: Long? = 0L,
                @SerializedName("photosCount")
                var photosCount: Int? = 0,
                @SerializedName("photosSize")
                var photosSize: Long? = 0L,
                @SerializedName("settingsCount")
                var settingsCount: Int? = 0,
                @SerializedName("settingsSize")
                var settingsSize: Long? = 0L,
                @SerializedName("smartAppsCount")
                var smartAppsCount: Int? = 0,
                @SerializedName("smartAppsSize")
                var smartAppsSize: Long? = 0L,
                @SerializedName("totalContactsPerFile")
                var totalContactsPerFile: Int? = 0,
                @SerializedName("totalCount")
                var totalCount: Int? = 0,
                @SerializedName("totalSize")
                var totalSize: Long? = 0L,
                @SerializedName("videosCount")
                var videosCount: Int? = 0,
                @SerializedName("videosSize")
                var videosSize: Long? = 0L,
                @SerializedName("videoFilesSize")
                var videoFilesSize: Long? = null,
                @SerializedName("photoFilesSize")
                var photoFilesSize: Long? = null,
                @SerializedName("contactSize")
                var contactSize: Long? = null,
                @SerializedName("musicFilesSize")
                var musicFilesSize: Long? = null,
                @SerializedName("documentFilesSize")
                var documentFilesSize: Long? = null,
                @SerializedName("SMSSize")
                var sMSSize: Long? = null,
                @SerializedName("videoFilesCount")
                var videoFilesCount: Int? = null,
                @SerializedName("photoFilesCount")
                var photoFilesCount: Int? = null,
                @SerializedName("contactCount")
                var contactCount: Int? = null,
                @SerializedName("musicFilesCount")
                var musicFilesCount: Int? = null,
                @SerializedName("documentFilesCount")
                var documentFilesCount: Int? = null,
                @SerializedName("SMSCount")
                var sMSCount: Int? = null
            )

            /**
             * The videos list may itself be null, and so may any element, because the JSON can
             * hold a null entry inside the array.
             */
            data class HowItWorks(
                @SerializedName("flags")
                var flags: Int? = 0,
                @SerializedName("isLandPage")
                var isLandPage: Boolean? = false,
                @SerializedName("isSettings")
                var isSettings: Boolean? = false,
                @SerializedName("IsEnabledAdd")
                var IsEnabledAdd: Int? = null,
                @SerializedName("IsEnabledStart")
                var IsEnabledStart: Int? = null,
                @SerializedName("IsEnabledUnlock")
                var IsEnabledUnlock: Int? = null,
                @SerializedName("videos")
                var videos: List<Video?>? = null
            ) {
                // The banner and video values stay as raw strings; nothing here decodes them.
                data class Video(
                    @SerializedName("isPopular")
                    var isPopular: Boolean? = null,
                    @SerializedName("canRedeem")
                    var canRedeem: Boolean? = null,
                    @SerializedName("banner2xBase64")
                    var banner2xBase64: String? = null,
                    @SerializedName("banner3xBase64")
                    var banner3xBase64: String? = null,
                    @SerializedName("bannerBase64")
                    var bannerBase64: String? = null,
                    @SerializedName("subtitle")
                    var subtitle: String? = null,
                    @SerializedName("video2xBase64")
                    var video2xBase64: String? = null,
                    @SerializedName("video3xBase64")
                    var video3xBase64: String? = null,
                    @SerializedName("videoBase64")
                    var videoBase64: String? = null,
                    @SerializedName("rewardId")
                    var rewardId: Int? = null,
                    @SerializedName("period")
                    var period: Int? = null,
                    @SerializedName("rewardSize")
                    var rewardSize: Long? = null,
                    @SerializedName("title")
                    var title: String? = null
                )
            }

            /**
             * Absent keys keep the defaults: 0, false or an empty string. An explicit null still
             * comes through as null. The plan id arrives as "planId", "planID" or "PlanID".
             */
            data class Plan(
                @SerializedName("capacity")
                var capacity: Long? = 0,
                @SerializedName("createDate")
                var createDate: String? = "",
                @SerializedName("externalId")
                var externalId: String? = "",
                @SerializedName("isFamily")
                var isFamily: Boolean? = false,
                @SerializedName("isFreePlan")
                var isFreePlan: Boolean? = false,
                @SerializedName("numberOfUsers")
                var numberOfUsers: Int? = 0,
                @SerializedName(value = "planId", alternate = ["planID", "PlanID"])
                var planId: Int? = 0,
                @SerializedName("planName")
                var planName: String? = "",
                @SerializedName("subFreq")
                var subFreq: Int? = 0,
                @SerializedName("orderID")
                var orderID: String? = null,
                @SerializedName("ID")
                var ID: Int? = null,
                @SerializedName("Name")
                var Name: String? = null,
                @SerializedName("Title")
                var Title: String? = null
            )

            /**
             * Keys "0" to "5" map to x0 to x5 because identifiers cannot start with a digit. The
             * "ref_N" keys and the applied, ready and pending lists stay null when absent.
             */
            data class RewardsSpace(
                @SerializedName("0")
                var x0: Long? = 0L,
                @SerializedName("1")
                var x1: Long? = 0L,
                @SerializedName("2")
                var x2: Long? = 0L,
                @SerializedName("3")
                var x3: Long? = 0L,
                @SerializedName("4")
                var x4: Long? = 0L,
                @SerializedName("5")
                var x5: Long? = 0L,
                @SerializedName("ref_1")
                var ref_1: Long? = null,
                @SerializedName("ref_10")
                var ref_10: Long? = null,
                @SerializedName("ref_100")
                var ref_100: Long? = null,
                @SerializedName("ref_15")
                var ref_15: Long? = null,
                @SerializedName("ref_20")
                var ref_20: Long? = null,
                @SerializedName("ref_25")
                var ref_25: Long? = null,
                @SerializedName("ref_30")
                var ref_30: Long? = null,
                @SerializedName("ref_35")
                var ref_35: Long? = null,
                @SerializedName("ref_40")
                var ref_40: Long? = null,
                @SerializedName("ref_5")
                var ref_5: Long? = null,
                @SerializedName("ref_50")
                var ref_50: Long? = null,
                @SerializedName("ref_60")
                var ref_60: Long? = null,
                @SerializedName("ref_70")
                var ref_70: Long? = null,
                @SerializedName("ref_80")
                var ref_80: Long? = null,
                @SerializedName("ref_90")
                var ref_90: Long? = null,
                @SerializedName("applied")
                var applied: List<Any?>? = null,
                @SerializedName("ready")
                var ready: List<Any?>? = null,
                @SerializedName("pending")
                var pending: List<Any?>? = null
            )

            /**
             * Absent keys stay 0 or false, but an explicit null becomes null, so read these with a
             * fallback.
             */
            data class UserFlags(
                @SerializedName("flagNumber")
                var flagNumber: Int? = 0,
                @SerializedName("isEmailConfirmed")
                var isEmailConfirmed: Boolean? = false,
                @SerializedName("isHardLimitDisabled")
                var isHardLimitDisabled: Boolean? = false,
                @SerializedName("isStoreAdd10GB_1")
                var isStoreAdd10GB1: Boolean? = false,
                @SerializedName("isStoreAdd10GB_2")
                var isStoreAdd10GB2: Boolean? = false,
                @SerializedName("isStoreAdd1GB_1")
                var isStoreAdd1GB1: Boolean? = false,
                @SerializedName("isStoreAdd1GB_2")
                var isStoreAdd1GB2: Boolean? = false,
                @SerializedName("isStoreAdd1GB_3")
                var isStoreAdd1GB3: Boolean? = false,
                @SerializedName("isStoreAdd1GB_4")
                var isStoreAdd1GB4: Boolean? = false,
                @SerializedName("isStoreAdd1GB_5")
                var isStoreAdd1GB5: Boolean? = false,
                @SerializedName("isStoreAdd4GB_1")
                var isStoreAdd4GB1: Boolean? = false,
                @SerializedName("isStoreAdd4GB_2")
                var isStoreAdd4GB2: Boolean? = false,
                @SerializedName("isStoreAdd4GB_3")
                var isStoreAdd4GB3: Boolean? = false,
                @SerializedName("isStoreAppsBakup")
                var isStoreAppsBakup: Boolean? = false,
                @SerializedName("isStoreGift")
                var isStoreGift: Boolean? = false,
                @SerializedName("isStoreNotvalid")
                var isStoreNotvalid: Boolean? = false,
                @SerializedName("isStorePlan")
                var isStorePlan: Boolean? = false,
                @SerializedName("isStoreProtectMoreDevices")
                var isStoreProtectMoreDevices: Boolean? = false,
                @SerializedName("isStoreRemoveAds")
                var isStoreRemoveAds: Boolean? = false,
                @SerializedName("isStoreUnlimitedLifeTime")
                var isStoreUnlimitedLifeTime: Boolean? = false,
                @SerializedName("isStoreUnlimitedMonthly")
                var isStoreUnlimitedMonthly: Boolean? = false,
                @SerializedName("isStoreUnlimitedYearly")
                var isStoreUnlimitedYearly: Boolean? = false,
                @SerializedName("isStripeAccount")
                var isStripeAccount: Boolean? = false,
                @SerializedName("AccountStatus")
                var AccountStatus: Int? = null,
                @SerializedName("Branch")
                var Branch: Int? = null,
                @SerializedName("Culture")
                var Culture: Int? = null,
                @SerializedName("LicenseActivation")
                var LicenseActivation: Int? = null,
                @SerializedName("LicenseVerification")
                var LicenseVerification: Int? = null,
                @SerializedName("PartnerID")
                var PartnerID: Int? = null,
                @SerializedName("Status")
                var Status: Int? = null,
                @SerializedName("life-time")
                var lifetime: Boolean? = null,
                @SerializedName("highDiscount")
                var highDiscount: Boolean? = null,
                @SerializedName("blackFriday")
                var blackFriday: Boolean? = null,
                @SerializedName("sale3500bonus")
                var sale3500bonus: Boolean? = null,
                @SerializedName("remove-ad")
                var removeAd: Boolean? = null,
                @SerializedName("spaceBonus")
                var spaceBonus: Boolean? = null,
                @SerializedName("onPause")
                var onPause: Boolean? = null
            )
        }

        /**
         * Every field here defaults to null, so a missing key and an explicit null look the same,
         * unlike most types in this reply. countryCode is a String in this type but an Int on
         * User, so the value cannot be copied across without conversion. weekFirstDay is an Int
         * with no range check here.
         */
        data class Locale(
            @SerializedName("countryCode")
            var countryCode: String? = null,
            @SerializedName("language")
            var language: String? = null,
            @SerializedName("currencyCode")
            var currencyCode: String? = null,
            @SerializedName("isRightToLeft")
            var isRightToLeft: Boolean? = null,
            @SerializedName("weekFirstDay")
            var weekFirstDay: Int? = null
        )
    }
}

/**
 * Has no SerializedName annotations and no defaults. Gson therefore matches keys to the exact
 * property names, capitals included, such as "CreationDate", "Data" and "IsSuccess". With no
 * no-arg constructor, Gson creates instances without running the constructor, and any absent key
 * leaves its property null. Data reuses FullUserInfoResponse.Data, so a payload read here has the
 * same shape as the top-level one. The success fields and the exception fields sit side by side,
 * and nothing here enforces which of them are filled.
 */
data class GetFullUserInfoResult(
    val CreationDate: String?,
    val Data: FullUserInfoResponse.Data?,
    val ExceptionMessage: String?,
    val ExceptionType: String?,
    val IsSuccess: Boolean?,
    val Message: String?,
    val StackTrace: String?,
    val SuccessMessage: String?,
    val ValidationErrors: List<Unit>?
)

/**
 * Wraps one "parentObject" value held as Any?. Gson fills it with a map for a JSON object, a list
 * for an array, or a String, Boolean or Double for a scalar. With no default, Gson skips the
 * constructor, so an absent key leaves parentObject null.
 */
data class FromAd(
    val parentObject: Any?
)

/**
 * Has the same shape as FromAd but is a separate type. The generated equals never treats a
 * FromInvitation as equal to a FromAd, even when both hold equal parentObject values.
 */
data class FromInvitation(
    val parentObject: Any?
)

/**
 * Compared and hashed by parentObject alone. Two FromOffers holding maps with the same entries are
 * equal, whatever order those entries arrived in.
 */
data class FromOffers(
    val parentObject: Any?
)

/**
 * Printed by its generated toString as FromWheel(parentObject=...), which is the text
 * BonusSpaceFlag.toString embeds for its FromWheel field. parentObject is a val, so copy is the
 * way to get a wrapper with a different value.
 */
data class FromWheel(
    val parentObject: Any?
)
