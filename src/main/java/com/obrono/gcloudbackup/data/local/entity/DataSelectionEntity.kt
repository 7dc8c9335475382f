package com.obrono.gcloudbackup.data.local.entity

/**
 * onlyFromCamera defaults to null, which is distinct from a stored zero.
 */
data class DataSelectionEntity(
    val id: Int,
    val folderType: String,
    val isSelected: Int,      // selection flag stored as an int
    val onlyFromCamera: Int? = null
)
