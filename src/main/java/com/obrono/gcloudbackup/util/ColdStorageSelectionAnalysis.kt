/*
 * Holds counts from a cold storage selection check and derives yes-or-no flags from them.
 */
package com.obrono.gcloudbackup.util

/**
 * Analysis result for cold storage selection
 */
data class ColdStorageSelectionAnalysis(
    val total: Int,
    val available: Int,
    val restricted: Int,
    val thumbnailFallback: Int
) {
    val hasRestrictions: Boolean get() = restricted > 0
    val hasAnyAvailable: Boolean get() = available > 0
    /**
     * An empty selection (total 0) gives false here, even though nothing is available.
     */
    val allRestricted: Boolean get() = available == 0 && total > 0
}
