/*
 * Lists four sheet kinds, INFO, DOWNLOAD, DELETE and SHARE, as plain constants.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.state

enum class ViewerSheet {
    INFO,
    DOWNLOAD,
    DELETE,
    SHARE,
}
