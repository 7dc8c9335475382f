/*
 * Pairs a Long id with a local file path that may be null.
 */
package com.obrono.gcloudbackup.data.local.dao

data class LocalFilePathResult(val id: Long, val localFilePath: String?)
