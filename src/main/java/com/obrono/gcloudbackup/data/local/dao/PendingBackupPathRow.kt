/*
 * Pairs a row id with its nullable userBackupPath as one query result.
 */
package com.obrono.gcloudbackup.data.local.dao

data class PendingBackupPathRow(
    val id: Long,
    val userBackupPath: String?
)
