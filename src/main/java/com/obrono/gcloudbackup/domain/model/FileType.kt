/*
 * Lists the file categories being tracked, each with an integer code. Gson writes and reads each
 * constant as its @SerializedName string, so PHOTO becomes "2", matching its value field.
 */
package com.obrono.gcloudbackup.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Represents the type of file being tracked
 */
enum class FileType(
    @SerializedName("value")
    val value: Int
) {
    @SerializedName("0")
    OTHER(0),
    @SerializedName("1")
    DOCUMENT(1),
    @SerializedName("2")
    PHOTO(2),
    @SerializedName("3")
    VIDEO(3),
    @SerializedName("4")
    AUDIO(4),
    @SerializedName("5")
    OCR(5),
    @SerializedName("6")
    FOLDERS(6),
    @SerializedName("7")
    CONTACTS(7),
    @SerializedName("8")
    MESSAGES(8),
    @SerializedName("9")
    CALL_LOGS(9),
    @SerializedName("10")
    BROWSING_DATA(10),
    @SerializedName("11")
    SYSTEM_SETTINGS(11),
    @SerializedName("12")
    CALENDARS(12),
    @SerializedName("13")
    SMART_APPS(13),
    /**
     * ALL uses -1, which is outside the 0 to 13 codes of the other categories, so it cannot be
     * mistaken for one of them.
     */
    @SerializedName("-1")
    ALL(-1)
}
