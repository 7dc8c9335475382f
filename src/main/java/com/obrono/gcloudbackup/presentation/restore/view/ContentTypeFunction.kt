/*
 * Turns a per-device content-type lambda into an index-based lookup over a fixed device list.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice

internal class ContentTypeFunction(
    private val contentType: (UiDevice) -> Any?,
    private val items: List<UiDevice>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
