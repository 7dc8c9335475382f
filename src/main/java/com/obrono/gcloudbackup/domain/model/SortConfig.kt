package com.obrono.gcloudbackup.domain.model

/**
 * Simple config for sorting.
 * 
 * Handles conversion to API values via the [toApiValue] converters.
 * 
 * @param field The field type to sort by (BY_ID, BY_SIZE, BY_DATE)
 * @param direction The sorting direction (ASCENDING or DESCENDING)
 * 
 */
data class SortConfig(
    val field: SortingFieldType = SortingFieldType.BY_DATE,
    val direction: SortingOptionType = SortingOptionType.DESCENDING
) {
    /**
     * Returns map with API parameter names and values for sorting.
     * 
     * @return Map with keys:
     * - "sorting_field": Int matching [SortingFieldType.value]
     * - "sorting_option": Int matching [SortingOptionType.value]
     */
    fun toApiMap(): Map<String, Int> {
        // Both keys are always present. With the defaults this gives {sorting_field=3,
        // sorting_option=1}, meaning BY_DATE and DESCENDING, so callers need no fallback.
        return mapOf(
            "sorting_field" to field.toApiValue(),
            "sorting_option" to direction.toApiValue()
        )
    }
}
