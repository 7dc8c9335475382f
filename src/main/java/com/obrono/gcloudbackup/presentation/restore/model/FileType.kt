/*
 * Pairs a type string with a display flag and an Int icon.
 */
package com.obrono.gcloudbackup.presentation.restore.model

data class FileType(val type: String, val display: Boolean, val icon: Int)
