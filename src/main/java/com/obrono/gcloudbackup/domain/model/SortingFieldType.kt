package com.obrono.gcloudbackup.domain.model

/**
 * Field type for sorting.
 * 
 */
enum class SortingFieldType(val value: Int) {
    BY_ID(1),
    BY_SIZE(2),
    BY_DATE(3);
    
    companion object {
        /**
         * Converts integer value to SortingFieldType.
         * 
         * @param value Integer value (1, 2, or 3)
         * @return Corresponding SortingFieldType, or BY_DATE as default
         */
        fun fromInt(value: Int?): SortingFieldType {
            // Null or unmatched input, such as 0 or 4, falls back to BY_DATE instead of throwing.
            return values().find { it.value == value } ?: BY_DATE
        }
    }
}
