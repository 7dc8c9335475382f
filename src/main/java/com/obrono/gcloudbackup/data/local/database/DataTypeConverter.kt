package com.obrono.gcloudbackup.data.local.database

import androidx.room.TypeConverter
import com.obrono.gcloudbackup.domain.entity.DataType

/**
 * Stores a DataType as its constant name.
 */
class DataTypeConverter {
    @TypeConverter
    fun fromDataType(type: DataType?): String? = type?.name

    @TypeConverter
    fun toDataType(name: String?): DataType? = name?.let { DataType.valueOf(it) }
}
