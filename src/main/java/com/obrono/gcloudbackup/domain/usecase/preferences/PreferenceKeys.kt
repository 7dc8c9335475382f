/*
 * Holds the string names under which DataStore preferences are stored, grouped by feature into
 * nested objects, plus three ready-made typed keys for the sync hashes. Most entries are bare
 * names, so each caller wraps a name in a typed key such as booleanPreferencesKey and picks the
 * value type itself. For example, ResetThisRunPreferencesUseCase wraps the three home-screen "this
 * run" names as Boolean keys and writes false to each in a single edit. Nested objects only group
 * the names in code, and every name lands in one shared store. Every stored string must therefore
 * stay unique across all groups, and renaming a string loses the value saved under the old one.
 */
package com.obrono.gcloudbackup.domain.usecase.preferences

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Centralized preference keys for DataStore operations.
 */
object PreferenceKeys {

    // App Core
    const val IS_FIRST_LAUNCH = "is_first_launch"
    /**
     * Its stored string differs from IS_FIRST_LAUNCH, so the two are separate entries in storage.
     */
    const val FIRST_TIME_LAUNCH = "first_time_launch"
    const val FIRST_SESSION_AFTER_WIZARD = "first_session_after_wizard"
    const val APP_INIT_VERSION = "app_initialization_version"
    const val APP_INIT_COMPLETE = "app_initialization_complete"
    const val WORKMANAGER_MIGRATION_V1_COMPLETED = "workmanager_migration_v1_completed"

    // Permissions
    const val PERMISSION_WIZARD_COMPLETED = "permission_wizard_completed"

    // Home Screen
    const val HOME_NOTIFICATION_PERMISSION_DONT_SHOW_AGAIN = "home_notification_permission_dont_show_again"
    /**
     * ResetThisRunPreferencesUseCase writes false under this name as a Boolean, so other readers
     * and writers must also use a Boolean key for it.
     */
    const val HOME_NOTIFICATION_PERMISSION_DONT_SHOW_AGAIN_THIS_RUN = "home_notification_permission_dont_show_again_this_run"
    const val HOME_EXACT_ALARM_DONT_SHOW_AGAIN = "home_exact_alarm_dont_show_again"
    /**
     * This name is reset to false together with the other two "this run" names in one edit, so the
     * three always clear as a group.
     */
    const val HOME_EXACT_ALARM_DONT_SHOW_AGAIN_THIS_RUN = "home_exact_alarm_dont_show_again_this_run"
    const val HOME_BATTERY_OPT_DONT_SHOW_AGAIN = "home_battery_opt_dont_show_again"
    /**
     * Unlike this one, the persistent battery flag above it is not touched by that reset.
     */
    const val HOME_BATTERY_OPT_DONT_SHOW_AGAIN_THIS_RUN = "home_battery_opt_dont_show_again_this_run"

    // Sync Data
    const val CONTACTS_HASH = "contacts_hash"
    /**
     * The typed key contactsHashKey at the bottom of this object is built from this name, and the
     * names for call logs and messages follow the same pattern.
     */
    const val CALL_LOGS_HASH = "call_logs_hash"
    const val MESSAGES_HASH = "messages_hash"
    const val SYNC_NEXT_MARKER = "sync_next_marker"
    const val SYNC_HIGHEST_ID = "sync_highest_id"
    const val SHARE_LINKS_NEXT_MARKER = "share_links_next_marker"
    const val ALBUMS_NEXT_MARKER = "albums_next_marker"
    const val ALBUM_CHANGES_NEXT_MARKER = "album_changes_next_marker"
    const val FILES_CHANGES_NEXT_MARKER = "files_changes_next_marker"
    const val SHARED_ITEMS_NEXT_MARKER = "shared_items_next_marker"
    const val SYNC_BY_ID_MARKER = "sync_by_id_marker"
    /**
     * The stored string ends in "_time", which the constant name leaves out, so search by the
     * string when matching saved data.
     */
    const val SYNC_BY_ID_LAST_SYNC = "sync_by_id_last_sync_time"
    const val LAST_SYNC_TIMESTAMP = "last_sync_timestamp"

    // Server Version Tracking
    const val SERVER_CONTACTS_VERSION = "server_contacts_version"
    const val SERVER_CALL_LOGS_VERSION = "server_call_logs_version"
    const val SERVER_MESSAGES_VERSION = "server_messages_version"

    // Last Backup Times
    const val LAST_CONTACTS_BACKUP_TIME = "last_contacts_backup_time"
    const val LAST_CALL_LOGS_BACKUP_TIME = "last_call_logs_backup_time"
    const val LAST_MESSAGES_BACKUP_TIME = "last_messages_backup_time"

    // Pending force resync
    const val PENDING_FORCE_RESYNC_DEVICE_ID = "pending_force_resync_device_id"
    const val PENDING_FORCE_RESYNC_FLAG_RESET = "pending_force_resync_flag_reset"

    // Backup Settings
    const val BACKUP_NOTIFICATIONS_ENABLED = "backup_notifications_enabled"
    const val SCHEDULED_BACKUP_ENABLED = "scheduled_backup_enabled"
    const val SCHEDULED_BACKUP_HOUR = "scheduled_backup_hour"
    const val SCHEDULED_BACKUP_MINUTE = "scheduled_backup_minute"
    const val BACKUP_FREQUENCY = "backup_frequency"
    const val CUSTOM_BACKUP_TIME_HOUR = "custom_backup_time_hour"
    const val CUSTOM_BACKUP_TIME_MINUTE = "custom_backup_time_minute"
    const val CUSTOM_BACKUP_DAYS = "custom_backup_days"
    /**
     * Its stored string differs from Settings.WIFI_ONLY_BACKUP ("wifi_only_backup"), so the two
     * are separate entries that do not share a value.
     */
    const val BACKUP_ON_WIFI_ONLY = "backup_on_wifi_only"
    const val BACKUP_WHILE_CHARGING = "backup_while_charging"
    /**
     * It has the same constant name as Settings.LAST_BACKUP_TIME, but the stored strings differ,
     * so the object qualifier decides which entry a caller reads.
     */
    const val LAST_BACKUP_TIME = "last_backup_time"

    // Installation Referrer
    const val INSTALL_REFERRER_PROCESSED = "install_referrer_processed"

    // Data Selection and Smart Backup
    const val DATA_SELECTION_COMPLETED = "data_selection_completed"
    const val SMART_BACKUP_ENABLED = "smart_backup_enabled"

    // Data Browser Settings
    const val SYNC_SORTING_FIELD = "sync_sorting_field"
    const val SYNC_SORTING_OPTION = "sync_sorting_option"

    // Checkpoint keys
    object Checkpoint {
        /**
         * Each of the three checkpoint names below begins with this prefix, so a prefix match over
         * stored names would include all of them.
         */
        const val CHECKPOINT_PREFIX = "checkpoint_"
        const val CHECKPOINT_USER_BACKUP = "checkpoint_user_backup"
        const val CHECKPOINT_SCHEDULED_BACKUP = "checkpoint_scheduled_backup"
        const val CHECKPOINT_SMART_BACKUP = "checkpoint_smart_backup"
    }

    // Upload preferences
    object Upload {
        const val LAST_SESSION_ID = "upload_last_session_id"
        const val LAST_UPLOAD_TIME = "upload_last_upload_time"
        const val USE_DIRECT_S3_UPLOAD = "upload_use_direct_s3"
    }

    // Authentication
    object Auth {
        /**
         * Unlike the Settings, Upload, StoreCache and Scanner groups, these stored strings carry
         * no group prefix, so they must not collide with any bare name elsewhere.
         */
        const val USER_ID = "user_id"
        const val REFRESH_TOKEN = "refresh_token"
        const val ACCESS_TOKEN = "access_token"
        const val API_KEY = "api_key"
    }

    // App Settings
    object Settings {
        const val USER_DATA = "settings_user_data"

        const val DEVICE_ID = "settings_device_id"

        const val USER_DEVICES = "settings_user_devices"

        // URLs
        const val ACCOUNT_SETTINGS_URL = "settings_account_url"
        const val WEB_CONSOLE_URL = "settings_web_console_url"

        // Family plan data
        const val FAMILY_PLAN_DATA = "settings_family_plan_data"
        const val FAMILY_PLAN_DETAILS = "settings_family_plan_details"

        // Account flags
        const val SHOW_ADS = "settings_show_ads"
        const val HAS_FAMILY_PLAN = "settings_has_family_plan"
        const val IS_FAMILY_PLAN_OWNER = "settings_is_family_plan_owner"
        const val FAMILY_PLAN_REFERRAL_CODE = "settings_family_plan_referral_code"
        const val HAS_COLD_STORAGE = "settings_has_cold_storage"
        const val IS_ACCOUNT_EXPIRED = "settings_is_account_expired"
        const val TOTAL_CAPACITY = "settings_total_capacity"

        // Backup Preferences (user settings)
        const val AUTO_BACKUP_ENABLED = "settings_auto_backup_enabled"
        /**
         * This name and CHARGING_ONLY_BACKUP lack the "settings_" prefix used by the other entries
         * in this object.
         */
        const val WIFI_ONLY_BACKUP = "wifi_only_backup"
        const val CHARGING_ONLY_BACKUP = "charging_only_backup"
        const val NOTIFICATIONS_ENABLED = "settings_notifications_enabled"
        const val LAST_BACKUP_TIME = "settings_last_backup_time"

        // App Preferences
        const val APP_LANGUAGE = "settings_app_language"
        const val THEME_MODE = "settings_theme_mode"
    }

    // Store Cache
    object StoreCache {
        // Cached Products Keys
        const val CACHED_COMPLETE_PRODUCTS = "store_cached_complete_products"
        const val CACHED_MONTHLY_PRODUCTS = "store_cached_monthly_products"
        const val CACHED_YEARLY_PRODUCTS = "store_cached_yearly_products"
        const val CACHED_BILLING_PRODUCTS = "store_cached_billing_products"
        /**
         * It is kept separate from USER_INFO_CACHE_TIMESTAMP, so the product and user-info caches
         * are timestamped independently.
         */
        const val PRODUCTS_CACHE_TIMESTAMP = "store_products_cache_timestamp"

        // User Info Timestamp
        const val USER_INFO_CACHE_TIMESTAMP = "store_user_info_cache_timestamp"
    }

    // File Scanner
    object Scanner {
        // Flag for pending files cleanup
        const val PENDING_FILES_CLEANUP_NEEDED = "scanner_pending_files_cleanup_needed"
    }

    // Type-safe keys for dynamic data
    val contactsHashKey: Preferences.Key<String> = stringPreferencesKey(CONTACTS_HASH)
    /**
     * stringPreferencesKey ties the name to the String type, so values stored under these hash
     * names must be written as Strings for these keys to read them back.
     */
    val callLogsHashKey: Preferences.Key<String> = stringPreferencesKey(CALL_LOGS_HASH)
    val messagesHashKey: Preferences.Key<String> = stringPreferencesKey(MESSAGES_HASH)
}
