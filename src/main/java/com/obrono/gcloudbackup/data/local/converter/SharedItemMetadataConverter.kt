/*
 * Declares the pair of Room type converter methods that map a SharedItemMetadata to and from a
 * nullable String column value.
 */
package com.obrono.gcloudbackup.data.local.converter

import androidx.room.TypeConverter
import com.obrono.gcloudbackup.presentation.home.model.SharedItemMetadata

class SharedItemMetadataConverter {

    @TypeConverter
    fun fromSharedItemMetadata(metadata: SharedItemMetadata?): String? = null

    @TypeConverter
    fun toSharedItemMetadata(value: String?): SharedItemMetadata? = null
}
