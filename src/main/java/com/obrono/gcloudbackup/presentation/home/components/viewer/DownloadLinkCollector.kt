/*
 * Maps each request state for a download link onto two Compose states that the viewer reads: a
 * success swaps the shown image source for the returned URL, and every state sets the loading
 * flag.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.ImageSource
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class DownloadLinkCollector(
    private val imageSourceState: MutableState<ImageSource>,
    private val isLoadingDownloadLink: MutableState<Boolean>
) : FlowCollector<RequestState<String>> {

    override suspend fun emit(value: RequestState<String>) {
        when (value) {
            is RequestState.Success -> {
                // Only success replaces the source, so on error the previous source stays in
                // place.
                imageSourceState.value = ImageSource.RemoteUrl(value.data)
                isLoadingDownloadLink.value = false
            }

            is RequestState.Error -> {
                // Errors are only logged; clearing the flag still ends the loading indicator.
                Timber.e("Error getting video download link: ${value.message}")
                isLoadingDownloadLink.value = false
            }

            is RequestState.Loading -> {
                isLoadingDownloadLink.value = true
            }

            is RequestState.Idle -> {
                isLoadingDownloadLink.value = false
            }
        }
    }
}
