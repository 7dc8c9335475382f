package com.obrono.gcloudbackup.domain.model

/**
 * Converts SortingFieldType to API integer value.
 */
fun SortingFieldType.toApiValue(): Int {
    // Returns the enum's own value unchanged, so API codes live in the enum.
    return this.value
}

/**
 * Converts SortingOptionType to API integer value.
 */
fun SortingOptionType.toApiValue(): Int {
    return this.value
}
