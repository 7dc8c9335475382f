/*
 * Draws the multi-select action bar as a full-width, padded, rounded and shadowed card. The class
 * captures every input the bar needs: callbacks, the view model, the selected photos, favourite
 * counts and three shared mutable states. Its invoke places the card and hands all of these,
 * unchanged, to MultiSelectActionBarSurfaceContent, which holds the bar's actual contents.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.ErrorInfo
import kotlinx.coroutines.CoroutineScope

/**
 * All inputs are read-only vals fixed at construction, so changed counts, selection or callbacks
 * need a new instance; only the three MutableState holders can change what a given instance shows.
 */
internal class MultiSelectActionBarAnimatedContent(
    private val hapticFeedback: HapticFeedback,
    private val onActionStarted: (String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val selectedPhotos: List<PhotoModel>,
    private val viewModel: HomeTabViewModel,
    private val onActionError: (String, ErrorInfo?) -> Unit,
    private val context: Context,
    private val onActionCompleted: (String, Boolean) -> Unit,
    private val onShowNotification: (String, Boolean, ImageVector?) -> Unit,
    private val favoriteActionText: String,
    private val favCount: Int,
    private val totalCount: Int,
    private val unfavCount: Int,
    private val processingActionState: MutableState<String?>,
    private val deleteSkipToConfirmationState: MutableState<DeleteOption?>,
    private val showDeleteBottomSheetState: MutableState<Boolean>
) {
    /**
     * Because invoke is an operator, a caller can use an instance like a composable function, for
     * example content(scope), inside an animated-visibility block.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The outer Box adds 16dp of side margin and 12dp above and below, and pins the card to
        // the top-start corner.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // With 28dp corners, the theme surface colour and 8dp of shadow, the bar stands out
            // above whatever is drawn beneath it.
            Surface(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 8.dp
            ) {
                // Each argument is passed under the same name. The MutableState objects are the
                // caller's own instances, so any write made inside is seen by every other reader
                // of that state.
                MultiSelectActionBarSurfaceContent(
                    hapticFeedback = hapticFeedback,
                    onActionStarted = onActionStarted,
                    coroutineScope = coroutineScope,
                    selectedPhotos = selectedPhotos,
                    viewModel = viewModel,
                    onActionError = onActionError,
                    context = context,
                    onActionCompleted = onActionCompleted,
                    onShowNotification = onShowNotification,
                    favoriteActionText = favoriteActionText,
                    favCount = favCount,
                    totalCount = totalCount,
                    unfavCount = unfavCount,
                    processingActionState = processingActionState,
                    deleteSkipToConfirmationState = deleteSkipToConfirmationState,
                    showDeleteBottomSheetState = showDeleteBottomSheetState
                )
            }
        }
    }
}
