package com.obrono.gcloudbackup.domain.model

/**
 * Direction for sorting.
 * 
 * Used to determine if the sort order is ascending or descending.
 * 
 */
enum class SortingOptionType(val value: Int) {
    ASCENDING(0),
    DESCENDING(1);
    
    companion object {
        /**
         * Converts integer value to SortingOptionType.
         * 
         * @param value Integer value (0 or 1)
         * @return Corresponding SortingOptionType, or DESCENDING as default
         */
        fun fromInt(value: Int?): SortingOptionType {
            // Null or any value other than 0 or 1 yields DESCENDING, which matches SortConfig's
            // default direction, instead of throwing.
            return values().find { it.value == value } ?: DESCENDING
        }
    }
}
