package com.obrono.gcloudbackup.data.repository

/**
 * Types of user info data
 * 0 = All data
 * 1 = User only data
 * 2 = Specific device data
 */
enum class UserInfoType(val value: Int) {
    /**
     * Codes are set explicitly, so reordering entries keeps each value.
     */
    ALL(0),
    USER_ONLY(1),
    SPECIFIC_DEVICE(2)
}
