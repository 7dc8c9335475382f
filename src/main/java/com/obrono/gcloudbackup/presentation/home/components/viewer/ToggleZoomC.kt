/*
 * Hands the centroid and a fixed target scale of 3 to the zoom state's scale toggle and suspends
 * until done.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import androidx.compose.ui.geometry.Offset
import net.engawapg.lib.zoomable.ZoomState
import net.engawapg.lib.zoomable.toggleScale

suspend fun toggleZoomC(zoomState: ZoomState, centroid: Offset) {
    zoomState.toggleScale(
        targetScale = 3f,
        position = centroid
    )
}
