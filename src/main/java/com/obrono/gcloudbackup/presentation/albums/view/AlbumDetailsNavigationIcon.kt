/*
 * Draws the top bar's back arrow. Its click either leaves multi-select mode through the view model
 * or calls the supplied navigation callback.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel

internal class AlbumDetailsNavigationIcon(
    private val isMultiSelectMode: State<Boolean>,
    private val viewModel: AlbumDetailsViewModel,
    private val onNavigateBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {

        // Back leaves multi-select mode first, otherwise navigates back
        val onClick =
            remember(isMultiSelectMode, viewModel, onNavigateBack) {
                {
                    // The State is read when the click happens, not when the lambda is remembered.
                    // So keying remember on the State holder, not on its value, still sees the
                    // current mode.
                    if (isMultiSelectMode.value) {
                        viewModel.disableMultiSelectMode()
                    } else {
                        onNavigateBack()
                    }
                }
            }
        // One tap never both clears the selection and navigates, so leaving the screen from
        // multi-select mode takes two taps.
        IconButton(onClick = onClick) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.cd_navigate_back),
            )
        }
    }
}
