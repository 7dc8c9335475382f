package com.obrono.gcloudbackup.util

/**
 * Enumeration of possible error types that can occur during API calls or exceptions
 */
@Suppress("unused")
enum class ErrorType{
    // Network-related errors
    NO_INTERNET,
    NETWORK_TIMEOUT,
    NETWORK_ERROR,

    // Authentication specific errors
    INVALID_EMAIL,
    INVALID_PASSWORD,
    RATE_LIMITED,
    /**
     * valueOf() is case-sensitive, so string lookups must use this exact mixed-case name.
     */
    Not_FOUND,

    // Internal errors
    SCAN_ERROR,
    CANCELLED,

    // Others
    ACCOUNT_DELETED,
    SOCIAL_ACCOUNT_EXISTS,
    UPGRADE_YOUR_ACCOUNT,
    QUOTA_EXCEEDED,
    LOW_BATTERY,

    // Authentication / Registration
    EMAIL_ALREADY_EXISTS,
    INVALID_REFERRAL,
    INVALID_VERIFICATION_CODE,
    VERIFICATION_ATTEMPTS_EXCEEDED ,
    EMAIL_NOT_FOUND,
    SOCIAL_ACCOUNT_PASSWORD_RESET,

    // Family Plan
    FAMILY_PLAN_OWNER_CANNOT_REMOVE_SELF,
    FAMILY_PLAN_INVALID_REFERRAL_CODE,
    FAMILY_PLAN_EXPIRED_REFERRAL_CODE,
    FAMILY_PLAN_LIMIT_EXCEEDED_MEMBERS,
    FAMILY_PLAN_ALREADY_IN_ANOTHER,
    FAMILY_PLAN_UNAUTHORIZED,
    FAMILY_PLAN_INACTIVE,

    // Server errors
    SERVER_ERROR,
    BAD_GATEWAY,
    GATEWAY_TIMEOUT,
    TOO_MANY_REQUESTS,

    // Not Found errors
    USER_NOT_FOUND,
    FILE_NOT_FOUND,
    FACE_NOT_FOUND,

    // Invalid requests
    INVALID_DEVICE_ID,

    AUTH_CONFLICT,
    DELETED_DEVICE,
    DEVICE_NOT_BACKUP,

    NOTIFICATION_NOT_FOUND,

    // Upload specific error subtypes
    UPLOAD_FILE_NOT_FOUND,
    UPLOAD_FILE_TOO_LARGE,
    UPLOAD_STORAGE_FULL,
    UPLOAD_TIMEOUT,
    UPLOAD_CHUNK_FAILED,
    UPLOAD_QUOTA_EXCEEDED,
    BACKUP_SCAN_FAILED,
    BACKUP_INTERRUPTED,
    UPLOAD_PERMISSION_DENIED,
    UPLOAD_NETWORK_UNSTABLE,
    UPLOAD_SERVER_ERROR,
    UPLOAD_INVALID_FILE_TYPE,
    UPLOAD_FILE_ALREADY_EXISTS,
    INVALID_MULTIPART_UPLOAD_ID,
    UPLOAD_PATH_TOO_LONG,

    // Shared links
    SHARE_LINK_INVALID,
    SHARE_LINK_NOT_FOUND,

    // Albums
    ALBUM_NOT_FOUND,

    // Billing
    BILLING_ERROR,

    TIMEOUT,
    UNKNOWN_ERROR,
    /**
     * ordinal() follows declaration order. Adding entries anywhere but the end shifts the ordinal
     * of every later entry, which matters if ordinals are stored or compared.
     */
    HTTP_ERROR;
}
