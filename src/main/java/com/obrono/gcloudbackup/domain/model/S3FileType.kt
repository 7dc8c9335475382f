/*
 * Gson reads and writes these entries as the strings "0" and "1", which match each value.
 */
package com.obrono.gcloudbackup.domain.model

import com.google.gson.annotations.SerializedName

enum class S3FileType(@field:SerializedName("value") val value: Int) {
    @SerializedName("0")
    FOLDER(0),

    @SerializedName("1")
    FILE(1),
}
