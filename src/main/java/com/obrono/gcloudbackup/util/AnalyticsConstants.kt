/*
 * Holds the fixed string names that the app records for analytics: screen views in Screens, user
 * actions in ButtonClicks and other app events in Events. Each value is a Kotlin const val inside
 * a nested object, so it is a compile-time constant that is copied into every place that uses it.
 * Changing a value therefore needs the callers to be rebuilt, and the new string is recorded as a
 * different name from the old one. Most click names are built from a Screens value, then " -
 * action - ", then the action, which lets one screen's clicks be grouped by their shared leading
 * text.
 */
package com.obrono.gcloudbackup.util

/**
 * Constants for analytics screen, action and event names.
 * Uses "Screen X - action - Y" format where applicable, with "Dialog", "Overlay" and
 * "Bottom Sheet" prefixes for those kinds of screens.
 */
object AnalyticsConstants {

    /**
     * Screen view names
     */
    object Screens {
        /**
         * Each value here is the full name of one screen view. For most entries the same text is
         * also the leading part of that screen's ButtonClicks strings. This first value starts
         * with "Splash" and not with one of the kind prefixes described above.
         */
        const val SPLASH = "Splash Login"
        const val WELCOME = "Screen Welcome"
        const val LOGIN = "Screen Login"
        const val MAIN = "Screen Main"
        const val HOME = "Screen Home"
        const val LEFT_MENU = "Screen Left Menu"
        const val STORE = "Screen Store"
        /**
         * Sheets use the "Bottom Sheet" prefix rather than "Screen", so a filter on names that
         * start with "Screen" will not include these three-part sheet names.
         */
        const val MULTI_SELECT_OPTIONS_SHEET = "Bottom Sheet Multi Select Options"
        const val SHARE_OPTIONS_SHEET = "Bottom Sheet Share Options"
        const val DOWNLOAD_OPTIONS_SHEET = "Bottom Sheet Download Options"
        const val PHOTO_INFO_BOTTOM_SHEET = "Bottom Sheet Photo Info"
        const val LOADING = "Screen Loading"
        const val SHARED_LINKS_SCREEN = "Screen Shared Links"
        const val SHARED_LINK_FILES_SCREEN = "Screen Shared Link Files"
        /**
         * Dialogs use the "Dialog" prefix. Their click names below keep the same prefix, as in
         * "Dialog Delete Files - action - Cancel".
         */
        const val APP_HIBERNATION_DIALOG = "Dialog App Hibernation"
        const val ALBUMS = "Screen Albums"
        const val REGISTER = "Screen Register"
        const val FORGET_PASSWORD = "Screen Forget Password"
        const val VERIFICATION = "Screen Verification"
        const val NEW_PASSWORD = "Screen New Password"
        const val RESET_PASSWORD = "Screen Reset Password"
        const val PASSWORD_RESET_SUCCESS = "Screen Password Reset Success"
        /**
         * Overlays use the "Overlay" prefix. ACCOUNT_ERROR_LOGIN and FORCE_UPDATE_UPDATE in
         * ButtonClicks begin with the matching overlay names.
         */
        const val FORCE_UPDATE_OVERLAY = "Overlay Force Update"
        const val SIGNUP = "Screen SignUp"
        const val ACCOUNT_ERROR_OVERLAY = "Overlay Account Error"
        const val MANAGE_DEVICES = "Screen Manage Devices"
        const val FAMILY_PLAN = "Screen Family Plan"
        const val FAMILY_PLAN_MEMBER = "Screen Family Plan Member"
        const val FAMILY_PLAN_NON_MEMBER = "Screen Family Plan Non Member"
        const val JOIN_FAMILY_PLAN = "Screen Join Family Plan"
        /**
         * "Screen Statistics" is also the leading part of ButtonClicks.STATISTICS_REFRESH, even
         * though that constant is listed under the Left Menu heading.
         */
        const val STATISTICS = "Screen Statistics"
        const val COLD_JOBS_DETAILS = "Screen Cold Jobs Details"
        const val ARCHIVE = "Screen Archive"
        const val BACKUP_SETUP = "Screen Backup Setup"
        const val BACKUP_SCHEDULE = "Screen Backup Schedule"
        const val EARN_FREE_SPACE = "Screen Earn Free Space"
        const val ALBUM_COVER_PICKER = "Screen Album Cover Picker"
        const val CREATE_ALBUM = "Screen Create Album"
        const val ALBUM_DETAILS = "Screen Album Details"
        const val MEDIA_VIEWER = "Screen Media Viewer"
        const val ABOUT = "Screen About"
        /**
         * This dialog name is the leading part of the four ABOUT_GCLOUD_* click names, for example
         * "Dialog About GCloud - action - OK".
         */
        const val ABOUT_GCLOUD_DIALOG = "Dialog About GCloud"
        const val FAVORITES_MEDIA = "Screen Favorites Media"
        const val EDIT_ALBUM = "Screen Edit Album"
        const val AI = "Screen AI"
        const val AI_SEARCH_RESULTS = "Screen AI Search Results"
        const val SETTINGS = "Screen Settings"
        const val DATA_SELECTION = "Screen Data Selection"
        const val PERMISSION_MANAGEMENT = "Screen Permission Management"
        const val MESSAGES_RESTORE = "Screen Messages Restore"
        const val CALL_LOGS_RESTORE = "Screen Call Logs Restore"
        const val CONTACTS_RESTORE = "Screen Contacts Restore"
        const val RESTORE = "Screen Restore"
        const val STORAGE_PERMISSION = "Screen Storage Permission"
        /**
         * The leading part of DELETE_FILES_CANCEL and DELETE_FILES_CONFIRM. A change here has to
         * be repeated there, because the click strings are written out in full rather than built
         * from this constant.
         */
        const val DELETE_FILES_DIALOG = "Dialog Delete Files"
        /**
         * The leading part of every BOTTOM_ACTIONS_* click name, which are the actions recorded
         * while items are selected.
         */
        const val BOTTOM_ACTIONS = "Screen Bottom Actions"
        const val DOCUMENTS_RESTORE = "Screen Documents Restore"
        const val MUSIC_RESTORE = "Screen Music Restore"
        const val DELETE_ACCOUNT = "Screen Delete Account"
        /**
         * This dialog's name starts with "Screen" and ends with "Dialog". The CHOOSE_DEVICE_*
         * clicks use this whole text, "Screen Choose Backup Device Dialog", as their screen part.
         */
        const val CHOOSE_BACKUP_DEVICE_DIALOG = "Screen Choose Backup Device Dialog"
        /**
         * Each of the three wizard variants has its own name, so its views are counted apart. The
         * PERMISSION_WIZARD_* clicks below carry only the plain "Screen Permission Wizard" screen
         * part.
         */
        const val PERMISSION_WIZARD = "Screen Permission Wizard"
        const val PERMISSION_WIZARD_CONDENSED = "Screen Permission Wizard Condensed"
        const val PERMISSION_WIZARD_LEGACY = "Screen Permission Wizard Legacy"
        const val ESSENTIAL_PERMISSION = "Screen Essential Permission"
        const val BACKUP_SETTINGS = "Screen Backup Settings"
        const val NOTIFICATIONS = "Screen Notifications"
        const val NOTIFICATION_DETAILS = "Screen Notification Details"
        const val REDEEM_CODE_DIALOG = "Dialog Redeem Code"
        const val EXACT_ALARM_PERMISSION_DIALOG = "Dialog Exact Alarm Permission"
        const val BATTERY_OPTIMIZATION_DIALOG = "Dialog Battery Optimization"
        const val PASSWORD_CONFIRMATION_DIALOG = "Dialog Password Confirmation"
        const val CONFIRMATION_DIALOG = "Dialog Confirmation"
        /**
         * Last screen name. A new screen added here also needs its click strings in ButtonClicks
         * to repeat this exact text if they are to group with it.
         */
        const val NOTIFICATION_PERMISSION_DIALOG = "Dialog Notification Permission"
    }

    /**
     * Button click events, named "Screen X - action - Y"
     */
    object ButtonClicks {
        // Auto login
        const val FLUTTER_AUTO_LOGIN_SUCCESS = "Flutter Auto Login - Success"
        /**
         * The two auto-login outcomes have no " - action - " part. They are named "Flutter Auto
         * Login - " followed by the result, Success or Failed.
         */
        const val FLUTTER_AUTO_LOGIN_FAILED = "Flutter Auto Login - Failed"

        // Welcome screen
        const val WELCOME_GET_STARTED = "Screen Welcome - action - Get Started"
        /**
         * Splitting this value on " - action - " gives "Screen Welcome", which equals
         * Screens.WELCOME, and the action "Login".
         */
        const val WELCOME_LOGIN = "Screen Welcome - action - Login"
        const val WELCOME_TERMS_OF_SERVICE = "Screen Welcome - action - Terms of Service"
        const val WELCOME_PRIVACY_POLICY = "Screen Welcome - action - Privacy Policy"

        // Login screen
        const val LOGIN_EMAIL = "Screen Login - action - login by Email"
        /**
         * The action text is stored exactly as written, with mixed letter case across these login
         * entries, for example "login by google" next to "Signup".
         */
        const val LOGIN_GOOGLE = "Screen Login - action - login by google"
        const val LOGIN_FACEBOOK = "Screen Login - action - login by facebook"
        const val LOGIN_FORGOT_PASSWORD = "Screen Login - action - forgot password"
        const val LOGIN_REGISTER = "Screen Login - action - register"
        const val LOGIN_SIGNUP = "Screen Login - action - Signup"

        // Home screen
        const val HOME_MENU = "Screen Home - action - Menu"
        const val HOME_NOTIFICATION = "Screen Home - action - Notification"
        const val HOME_BLACK_FRIDAY_PROMO = "Screen Home - action - Black Friday Promo Click"
        const val HOME_EXIT_MULTI_SELECT = "Screen Home - action - Exit Multi Select"
        /**
         * The tab filters add one more " - " segment. Splitting "Screen Home - action - Tab Filter
         * - Images" on " - action - " yields "Screen Home" and the action "Tab Filter - Images".
         */
        const val TAB_FILTER_ALL = "Screen Home - action - Tab Filter - All"
        const val TAB_FILTER_IMAGES = "Screen Home - action - Tab Filter - Images"
        const val TAB_FILTER_VIDEOS = "Screen Home - action - Tab Filter - Videos"
        const val TAB_FILTER_OTHERS = "Screen Home - action - Tab Filter - Others"
        const val TAB_FILTER_FAVORITES = "Screen Home - action - Tab Filter - Favorites"
        /**
         * These four sit under the Home heading, but their screen part is "Screen AI", which
         * matches Screens.AI and not Screens.HOME.
         */
        const val AI_BACK = "Screen AI - action - Back"
        const val AI_CLEAR_CHAT = "Screen AI - action - Clear Chat"
        const val AI_SEND_MESSAGE = "Screen AI - action - Send Message"
        const val AI_SUGGESTION_CLICK = "Screen AI - action - Suggestion Click"
        const val BACKUP_NOW = "Screen Home - action - Backup Now"
        const val BACKUP_STOP = "Screen Home - action - Stop Backup"
        const val BACKUP_PAUSE = "Screen Home - action - Pause Backup"
        const val BACKUP_RESUME = "Screen Home - action - Resume Backup"
        /**
         * The bottom bar clicks are recorded against the Home screen, with "Bottom Bar - " as the
         * first part of each action.
         */
        const val BOTTOM_NAV_HOME = "Screen Home - action - Bottom Bar - Home"
        const val BOTTOM_NAV_AI = "Screen Home - action - Bottom Bar - AI"
        const val BOTTOM_NAV_STORE = "Screen Home - action - Bottom Bar - Store"
        const val BOTTOM_NAV_ALBUMS = "Screen Home - action - Bottom Bar - Albums"

        // Left Menu screen
        const val LEFT_MENU_BACKUP_NOW = "Screen Left Menu - action - Backup now"
        const val LEFT_MENU_LOGOUT = "Screen Left Menu - action - Sign Out"
        const val LEFT_MENU_WEB_CONSOLE = "Screen Left Menu - action - Open Web Console"
        const val LEFT_MENU_DATA_SELECTION = "Screen Left Menu - action - Data Selection"
        const val LEFT_MENU_HELP = "Screen Left Menu - action - Help"
        const val LEFT_MENU_FEEDBACK = "Screen Left Menu - action - FeedBack"
        const val LEFT_MENU_PRIVACY_POLICY = "Screen Left Menu - action - Privacy Policy"
        /**
         * The line break after "=" is only layout. The value is still a single string literal.
         */
        const val LEFT_MENU_ARCHIVE_RESTORE =
            "Screen Left Menu - action - Archive Restore"
        const val LEFT_MENU_FAMILY_PLAN =
            "Screen Left Menu - action - Family Plan"
        const val LEFT_MENU_STORE =
            "Screen Left Menu - action - Store"
        const val LEFT_MENU_EXCLUSIVE_OFFERS =
            "Screen Left Menu - action - Exclusive Offers"
        const val LEFT_MENU_STATISTICS =
            "Screen Left Menu - action - Statistics"
        const val LEFT_MENU_SHARED_LINKS = "Screen Left Menu - action - Shared Links"
        const val LEFT_MENU_NYGMA = "Screen Left Menu - action - Nygma Secure Folder"
        const val LEFT_MENU_SETTINGS = "Screen Left Menu - action - Settings"
        /**
         * Listed in this group, but the value names the Statistics screen as its source.
         */
        const val STATISTICS_REFRESH = "Screen Statistics - action - Refresh"

        // Bottom Action Buttons (when items are selected)
        const val BOTTOM_ACTIONS_CANCEL =
            "Screen Bottom Actions - action - Cancel"

        // Account Error Overlay
        const val ACCOUNT_ERROR_LOGIN =
            "Overlay Account Error - action - Login Again"

        /**
         * Continues the Bottom Actions names started with BOTTOM_ACTIONS_CANCEL. All six share the
         * "Screen Bottom Actions" screen part.
         */
        const val BOTTOM_ACTIONS_SHARE =
            "Screen Bottom Actions - action - Share"
        const val BOTTOM_ACTIONS_DOWNLOAD =
            "Screen Bottom Actions - action - Download"
        const val BOTTOM_ACTIONS_FAVORITE =
            "Screen Bottom Actions - action - Favorite"
        const val BOTTOM_ACTIONS_FILE_INFO =
            "Screen Bottom Actions - action - File Info"
        const val BOTTOM_ACTIONS_ADD_TO_ALBUM =
            "Screen Bottom Actions - action - Add to Album"
        const val BOTTOM_ACTIONS_RESTORE =
            "Screen Bottom Actions - action - Restore"
        const val BOTTOM_ACTIONS_DELETE =
            "Screen Bottom Actions - action - Delete"

        // Settings screen
        const val SETTINGS_DELETE_ACCOUNT =
            "Screen Settings - action - DeleteAccount"
        const val SETTINGS_LANGUAGE =
            "Screen Settings - action - Language"
        const val SETTINGS_BACKUP_SCHEDULE =
            "Screen Settings - action - Backup Schedule"
        const val SETTINGS_PERMISSION_MANAGEMENT =
            "Screen Settings - action - Permission Management"
        const val SETTINGS_WHATS_NEW =
            "Screen Settings - action - Whats New"
        const val SETTINGS_ABOUT =
            "Screen Settings - action - about"
        const val SETTINGS_SEND_LOGS =
            "Screen Settings - action - Send Logs"
        const val SETTINGS_ACCOUNT_INFO =
            "Screen Settings - action - Account Info"
        /**
         * SETTINGS_SIGN_OUT and LEFT_MENU_LOGOUT both use the action "Sign Out", but their screen
         * parts keep the two entry points apart.
         */
        const val SETTINGS_SIGN_OUT = "Screen Settings - action - Sign Out"

        // Data Selection screen
        const val DATA_SELECTION_REFRESH = "Screen Data Selection - action - Refresh Data"
        const val DATA_SELECTION_SAVE = "Screen Data Selection - action - Save Data Selection"
        const val DATA_SELECTION_PHOTOS_UNSELECTED = "Screen Data Selection - action - Photos Unselected"
        const val DATA_SELECTION_PHOTOS_SELECTED = "Screen Data Selection - action - Photos selected"
        const val DATA_SELECTION_VIDEOS_UNSELECTED = "Screen Data Selection - action - Videos Unselected"
        const val DATA_SELECTION_VIDEOS_SELECTED = "Screen Data Selection - action - Videos selected"
        const val DATA_SELECTION_MUSIC_UNSELECTED = "Screen Data Selection - action - Music Unselected"
        const val DATA_SELECTION_MUSIC_SELECTED = "Screen Data Selection - action - Music selected"
        const val DATA_SELECTION_MESSAGES_UNSELECTED = "Screen Data Selection - action - Messages Unselected"
        const val DATA_SELECTION_MESSAGES_SELECTED = "Screen Data Selection - action - Messages selected"
        const val DATA_SELECTION_CALL_LOGS_UNSELECTED = "Screen Data Selection - action - CallLogs Unselected"
        const val DATA_SELECTION_CALL_LOGS_SELECTED = "Screen Data Selection - action - CallLogs selected"
        const val DATA_SELECTION_CONTACTS_UNSELECTED = "Screen Data Selection - action - Contacts Unselected"
        const val DATA_SELECTION_CONTACTS_SELECTED = "Screen Data Selection - action - Contacts selected"
        const val DATA_SELECTION_DOCUMENTS_UNSELECTED = "Screen Data Selection - action - Documents Unselected"
        const val DATA_SELECTION_DOCUMENTS_SELECTED = "Screen Data Selection - action - Documents selected"

        // Restore screen
        const val RESTORE_CALL_LOG = "Screen Restore - action - Call log"
        const val RESTORE_CONTACT = "Screen Restore - action - Contact"
        const val RESTORE_DOCUMENTS = "Screen Restore - action - Documents"
        const val RESTORE_MESSAGES = "Screen Restore - action - Messages"
        const val RESTORE_MUSIC = "Screen Restore - action - Music"

        // Messages Restore screen
        const val MESSAGES_RESTORE_SELECT_ALL =
            "Screen Messages Restore - action - Select All"
        const val MESSAGES_RESTORE_DESELECT_ALL =
            "Screen Messages Restore - action - Deselect All"
        const val MESSAGES_RESTORE_RESTORE =
            "Screen Messages Restore - action - Restore"

        // Call Logs Restore screen
        const val CALL_LOGS_RESTORE_SELECT_ALL =
            "Screen Call Logs Restore - action - Select All"
        const val CALL_LOGS_RESTORE_DESELECT_ALL =
            "Screen Call Logs Restore - action - Deselect All"
        const val CALL_LOGS_RESTORE_RESTORE =
            "Screen Call Logs Restore - action - Restore"

        // Contacts Restore screen
        const val CONTACTS_RESTORE_SELECT_ALL =
            "Screen Contacts Restore - action - Select All"
        const val CONTACTS_RESTORE_DESELECT_ALL =
            "Screen Contacts Restore - action - Deselect All"
        const val CONTACTS_RESTORE_RESTORE =
            "Screen Contacts Restore - action - Restore"

        // Choose Backup Device dialog
        const val CHOOSE_DEVICE_KEEP_OLD = "Screen Choose Backup Device Dialog - action - Keep Old Device"
        const val CHOOSE_DEVICE_SWITCH = "Screen Choose Backup Device Dialog - action - Switch to This Device"

        // Notifications screen
        const val NOTIFICATION_DELETE = "Screen Notifications - action - Delete"
        const val NOTIFICATION_MARK_READ = "Screen Notifications - action - Mark as Read"

        // Backup Schedule screen
        const val BACKUP_SCHEDULE_SCHEDULED = "Screen Backup Schedule - action - Scheduled Backup"
        const val BACKUP_SCHEDULE_SMART = "Screen Backup Schedule - action - Smart Backup"
        const val BACKUP_SCHEDULE_MANUAL = "Screen Backup Schedule - action - Manual Backup"

        // Delete Files dialog
        const val DELETE_FILES_CANCEL = "Dialog Delete Files - action - Cancel"
        const val DELETE_FILES_CONFIRM = "Dialog Delete Files - action - Confirm Delete"

        // Earn Free Space screen
        const val EARN_FREE_SPACE_SHARE =
            "Screen Earn Free Space - action - Share"
        const val EARN_FREE_SPACE_INVITE =
            "Screen Earn Free Space - action - Invite Friends"

        // Manage Devices screen
        const val MANAGE_DEVICES_REMOVE =
            "Screen Manage Devices - action - Remove Device"

        // Store screen
        const val STORE_SUBSCRIBE_MONTHLY =
            "Screen Store - action - Subscribe Monthly"
        const val STORE_SUBSCRIBE_YEARLY =
            "Screen Store - action - Subscribe Yearly"
        const val STORE_SUBSCRIBE =
            "Screen Store - action - Subscribe"

        // Albums screen
        const val ALBUMS_CREATE =
            "Screen Albums - action - Create Album"
        const val ALBUMS_ITEM_CLICK =
            "Screen Albums - action - Album Item Click"
        const val ALBUMS_ITEM_LONG_PRESS =
            "Screen Albums - action - Album Item Long Press"
        const val ALBUMS_ADD_PHOTOS =
            "Screen Albums - action - Add Photos"
        const val ALBUMS_DELETE =
            "Screen Albums - action - Delete Album"
        const val ALBUMS_RENAME =
            "Screen Albums - action - Rename Album"

        // Media Viewer screen
        const val MEDIA_VIEWER_BACK = "Screen Media Viewer - action - Back"
        const val MEDIA_VIEWER_EDIT = "Screen Media Viewer - action - Edit"
        const val MEDIA_VIEWER_DOWNLOAD = "Screen Media Viewer - action - Download"
        const val MEDIA_VIEWER_SHARE = "Screen Media Viewer - action - Share"
        const val MEDIA_VIEWER_FAVORITE = "Screen Media Viewer - action - Favorite"
        const val MEDIA_VIEWER_ADD_TO_ALBUM = "Screen Media Viewer - action - Add to Album"
        const val MEDIA_VIEWER_RESTORE = "Screen Media Viewer - action - Restore"
        const val MEDIA_VIEWER_DELETE = "Screen Media Viewer - action - Delete"
        const val MEDIA_VIEWER_MORE = "Screen Media Viewer - action - More"

        // About GCloud dialog buttons
        const val ABOUT_GCLOUD_FACEBOOK =
            "Dialog About GCloud - action - Facebook"
        const val ABOUT_GCLOUD_TWITTER =
            "Dialog About GCloud - action - Twitter"
        const val ABOUT_GCLOUD_INSTAGRAM =
            "Dialog About GCloud - action - Instagram"
        const val ABOUT_GCLOUD_OK = "Dialog About GCloud - action - OK"

        // Favorites screen
        const val FAVORITES_ADD_MEDIA =
            "Screen Favorites Media - action - Add media to Favorites"

        // Forget Password screen
        const val FORGET_PASSWORD_BACK = "Screen Forget Password - action - Back to Login"
        const val FORGET_PASSWORD_SEND = "Screen Forget Password - action - Send Code"

        // Verification screen
        const val VERIFICATION_RESEND_CODE = "Screen Verification - action - Resend Code"
        const val VERIFICATION_CHANGE_EMAIL = "Screen Verification - action - Change Email"
        const val VERIFICATION_SUBMIT = "Screen Verification - action - Submit Code"

        // New Password screen
        const val NEW_PASSWORD_PASSWORD_VISIBILITY = "Screen New Password - action - Password Visibility"
        const val NEW_PASSWORD_CONFIRM_VISIBILITY = "Screen New Password - action - Confirm Password Visibility"
        const val NEW_PASSWORD_SUBMIT = "Screen New Password - action - Submit New Password"

        // Reset Password screen
        const val RESET_PASSWORD_PASSWORD_VISIBILITY = "Screen Reset Password - action - Password Visibility"
        const val RESET_PASSWORD_CONFIRM_VISIBILITY = "Screen Reset Password - action - Confirm Password Visibility"
        const val RESET_PASSWORD_SUBMIT = "Screen Reset Password - action - Reset Password"

        // SignUp screen
        const val SIGNUP_PASSWORD_VISIBILITY = "Screen SignUp - action - Password Visibility Toggle"
        const val SIGNUP_CONFIRM_PASSWORD_VISIBILITY =
            "Screen SignUp - action - Confirm Password Visibility Toggle"
        const val SIGNUP_BUTTON = "Screen SignUp - action - Sign Up"
        const val SIGNUP_INVITATION_CODE = "Screen SignUp - action - Invitation Code"
        const val SIGNUP_LOGIN_REDIRECT = "Screen SignUp - action - Login Redirect"

        // Password Reset Success screen
        const val PASSWORD_RESET_SUCCESS_LOGIN = "Screen Password Reset Success - action - Go to Login"

        // Force Update overlay
        const val FORCE_UPDATE_UPDATE = "Overlay Force Update - action - Update"

        // Confirmation dialogs
        const val PASSWORD_CONFIRMATION_SUBMIT =
            "Dialog Password Confirmation - action - Submit"
        const val PASSWORD_CONFIRMATION_CANCEL =
            "Dialog Password Confirmation - action - Cancel"
        const val CONFIRMATION_DIALOG_CONFIRM =
            "Dialog Confirmation - action - Confirm"
        const val CONFIRMATION_DIALOG_CANCEL =
            "Dialog Confirmation - action - Cancel"

        // Redeem Code Dialog
        const val REDEEM_CODE_SUBMIT = "Dialog Redeem Code - action - Submit"
        const val REDEEM_CODE_DIALOG_CLOSE = "Dialog Redeem Code - action - Close"

        // Exact Alarm Permission Dialog
        const val EXACT_ALARM_OPEN_SETTINGS = "Dialog Exact Alarm Permission - action - Open Settings"
        const val EXACT_ALARM_NOT_NOW = "Dialog Exact Alarm Permission - action - Not Now"
        const val EXACT_ALARM_DONT_SHOW_AGAIN = "Dialog Exact Alarm Permission - action - Don't Show Again"
        const val EXACT_ALARM_CHECKBOX = "Dialog Exact Alarm Permission - action - Checkbox Toggle"
        const val EXACT_ALARM_CLOSE = "Dialog Exact Alarm Permission - action - Close"

        // Battery Optimization Dialog
        const val BATTERY_OPTIMIZATION_OPEN_SETTINGS = "Dialog Battery Optimization - action - Open Settings"
        const val BATTERY_OPTIMIZATION_NOT_NOW = "Dialog Battery Optimization - action - Not Now"
        const val BATTERY_OPTIMIZATION_DONT_SHOW_AGAIN = "Dialog Battery Optimization - action - Don't Show Again"
        const val BATTERY_OPTIMIZATION_CHECKBOX = "Dialog Battery Optimization - action - Checkbox Toggle"
        const val BATTERY_OPTIMIZATION_CLOSE = "Dialog Battery Optimization - action - Close"

        // Notification Permission Dialog
        const val NOTIFICATION_PERMISSION_ALLOW =
            "Dialog Notification Permission - action - Allow"
        const val NOTIFICATION_PERMISSION_DENY =
            "Dialog Notification Permission - action - Deny"

        // Storage Permission screen
        const val STORAGE_PERMISSION_CLOSE = "Screen Storage Permission - action - Close"
        const val STORAGE_PERMISSION_GRANT = "Screen Storage Permission - action - Grant Permission"

        // Permission Wizard screen
        const val PERMISSION_WIZARD_BACK = "Screen Permission Wizard - action - Back"
        const val PERMISSION_WIZARD_FINISH = "Screen Permission Wizard - action - Finish"
        const val PERMISSION_WIZARD_GRANT = "Screen Permission Wizard - action - Grant Permission"
        const val PERMISSION_WIZARD_NEXT = "Screen Permission Wizard - action - Next"
        const val PERMISSION_WIZARD_SKIP = "Screen Permission Wizard - action - Skip"

        // Family Plan screens
        const val FAMILY_PLAN_INVITE = "Screen Family Plan - action - Invite Member"
        const val FAMILY_PLAN_REMOVE_MEMBER = "Screen Family Plan - action - Remove Member"
        const val JOIN_FAMILY_PLAN_AUTO_NAVIGATE = "Screen Join Family Plan - action - Auto Navigate to Family Plan"
        const val JOIN_FAMILY_PLAN_CONTINUE_HOME = "Screen Join Family Plan - action - Continue to Home"
        const val JOIN_FAMILY_PLAN_JOIN = "Screen Join Family Plan - action - Join Plan"
        const val JOIN_FAMILY_PLAN_DECLINE = "Screen Join Family Plan - action - Decline"
        const val JOIN_FAMILY_PLAN_RETRY = "Screen Join Family Plan - action - Retry"
        const val JOIN_FAMILY_PLAN_CONTACT_OWNER_OK =
            "Screen Join Family Plan - action - Contact Owner OK"
        /**
         * The two upgrade sizes are separate names, so a choice of 2TB or 6TB is recorded as a
         * distinct action.
         */
        const val FAMILY_PLAN_NON_MEMBER_UPGRADE_2TB =
            "Screen Family Plan Non Member - action - Upgrade 2TB"
        const val FAMILY_PLAN_NON_MEMBER_UPGRADE_6TB =
            "Screen Family Plan Non Member - action - Upgrade 6TB"
        const val FAMILY_PLAN_MEMBER_RETRY = "Screen Family Plan Member - action - Retry"
        const val FAMILY_PLAN_UPGRADE = "Screen Family Plan - action - Upgrade Plan"
        const val FAMILY_PLAN_RETRY = "Screen Family Plan - action - Retry Load"
        /**
         * The action text is "Proceeds", stored exactly as written.
         */
        const val ESSENTIAL_PERMISSION_PROCEED =
            "Screen Essential Permission - action - Proceeds"
    }

    /**
     * Custom events for specific app behavior
     */
    object Events {
        /**
         * Events names use lowercase words joined by underscores, unlike the spaced and dashed
         * names above, so they will not group under any screen prefix.
         */
        const val BACKUP_PATH_SKIPPED = "backup_path_skipped"
    }
}
