/*
 * Enumerates phone number kinds; PhoneNumber defaults its type to OTHER.
 */
package com.obrono.gcloudbackup.presentation.restore.model

/**
 * Phone number type.
 */
enum class PhoneType {
    CELL,
    WORK,
    HOME,
    MAIN,
    FAX_WORK,
    FAX_HOME,
    PAGER,
    OTHER,
    CUSTOM
}
