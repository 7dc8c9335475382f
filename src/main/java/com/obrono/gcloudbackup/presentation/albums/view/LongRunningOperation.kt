/*
 * Kinds of long-running album operations, used to tag progress reports.
 */
package com.obrono.gcloudbackup.presentation.albums.view

internal enum class LongRunningOperation {
    DOWNLOAD,
    RESTORE,
    DELETE
}
