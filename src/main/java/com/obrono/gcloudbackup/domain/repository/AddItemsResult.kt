/*
 * Reports which file IDs an album add accepted or skipped, with counts.
 */
package com.obrono.gcloudbackup.domain.repository

data class AddItemsResult(
    val addedCount: Int,
    val skippedCount: Int,
    val addedItems: List<Long>,
    val skippedItems: List<Long>,
    val albumId: Long,
    val albumName: String
)
