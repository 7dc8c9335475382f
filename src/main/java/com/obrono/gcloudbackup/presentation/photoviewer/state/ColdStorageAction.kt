/*
 * Lists two choices, DOWNLOAD and RESTORE, as plain enum constants.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.state

enum class ColdStorageAction {
    DOWNLOAD,
    RESTORE,
}
