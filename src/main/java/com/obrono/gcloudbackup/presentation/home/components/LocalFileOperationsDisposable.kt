/*
 * Clears the shared per-file operation-state map when its Compose DisposableEffect leaves
 * composition or restarts, so no entry outlives the effect that owned it.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState

class LocalFileOperationsDisposable(
    private val localFileOperations: SnapshotStateMap<Long, FileOperationState>
) : DisposableEffectResult {
    override fun dispose() {
        localFileOperations.clear()
    }
}
