package com.obrono.gcloudbackup.domain.entity

/**
 * Data types that can be backed up
 */
enum class DataType {
    /**
     * Only the first three entries report hasTimeRestriction as true.
     */
    CONTACTS,
    MESSAGES,
    CALL_LOGS,
    PHOTOS,
    VIDEOS,
    DOCUMENTS,
    MUSIC,
    AUDIO;
    
    /**
     * Whether this data type has a time restriction
     */
    val hasTimeRestriction: Boolean
        get() = this in listOf(CONTACTS, MESSAGES, CALL_LOGS)
}
