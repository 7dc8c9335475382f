/*
 * Turns a per-device key lambda into an index-based lookup; an out-of-range index throws.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice

internal class ItemKeyFunction(
    private val key: (UiDevice) -> Any,
    private val items: List<UiDevice>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
