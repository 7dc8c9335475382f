/*
 * Pairs a Long id with a file path that may be null.
 */
package com.obrono.gcloudbackup.data.local.dao

data class FilePathResult(val id: Long, val filePath: String?)
