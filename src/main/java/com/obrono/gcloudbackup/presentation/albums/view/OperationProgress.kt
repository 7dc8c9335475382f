/*
 * Pairs an operation kind with the number of items it covers.
 */
package com.obrono.gcloudbackup.presentation.albums.view

internal data class OperationProgress(
    val operation: LongRunningOperation,
    val itemCount: Int
)
