/*
 * Draws the photo viewer's overlay layer from a PhotoViewerUiState and reports user or timer
 * dismissals back through onEvent as PhotoViewerEvent values. PhotoViewerOverlays stacks three
 * children in one Box: a progress banner built from the current photo operation, a "Cold" chip,
 * and the private NotificationBanner. The Box draws them in that order, so the notification is
 * drawn over the other two. NotificationBanner runs its own auto-dismiss timer, keyed on the
 * notification's key, and ends it by calling the DismissNotification callback.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.content

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Chip
import androidx.compose.material.ChipDefaults
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.home.components.CompactDownloadProgressBanner
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerAnimations
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.ViewerConstants
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerEvent
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerUiState
import com.obrono.gcloudbackup.presentation.photoviewer.state.ViewerNotification
import kotlinx.coroutines.delay

/**
 * PhotoViewerOverlays handles all overlay UI elements including progress banners,
 * notifications, and top-right cold storage chip.
 *
 * @param state Current UI state from ViewModel
 * @param onEvent Callback for events from overlays
 * @param modifier Modifier for the overlays container
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PhotoViewerOverlays(
    state: PhotoViewerUiState,
    onEvent: (PhotoViewerEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Children are placed by their own align modifiers. The notification banner has none, so it
    // takes the Box's default top-start position.
    Box(modifier = modifier) {
        // ========== Download/Upload Progress Banner (Top Start) ==========
        state.currentPhotoOperation?.let { operation ->
            val bannerState = when (operation.state) {
                // bannerState is used as a value, so this when must be exhaustive and has no else
                // branch. Any new FileDownloadState value will not compile until it gets a branch
                // here. Every branch passes a count of 1, because the viewer only tracks the
                // single current photo.
                com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState.DOWNLOADING ->
                    DownloadBannerState.Downloading(
                        count = 1,
                        isRestore = false
                    )
                // The downloading and restoring branches set isRestore from the state itself
                // rather than from operation.isRestore. RESTORING yields isRestore = true and
                // DOWNLOADING yields false.
                com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState.RESTORING ->
                    DownloadBannerState.Downloading(
                        count = 1,
                        isRestore = true
                    )
                // Only the preparing state passes operation.progress to the banner. The other
                // states show no numeric progress.
                com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState.PREPARING ->
                    DownloadBannerState.Preparing(
                        count = 1,
                        progress = operation.progress
                    )
                // The completed states take isRestore from the operation, so the banner can word
                // success or failure for a restore differently from a download.
                com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState.COMPLETED_SUCCESS ->
                    DownloadBannerState.Success(
                        count = 1,
                        isRestore = operation.isRestore
                    )
                // A null errorMessage falls back to the fixed text "Operation failed", so the
                // error banner never has empty text.
                com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState.COMPLETED_ERROR ->
                    DownloadBannerState.Error(
                        message = operation.errorMessage ?: "Operation failed",
                        isRestore = operation.isRestore
                    )
            }

            // Dismissing sends the id of state.currentPhoto, not anything stored on the operation.
            // If currentPhoto is null, tapping dismiss sends no event and the banner stays.
            CompactDownloadProgressBanner(
                state = bannerState,
                onDismiss = { state.currentPhoto?.let { onEvent(PhotoViewerEvent.DismissFileOperation(it.id)) } },
                modifier = Modifier
                    .align(Alignment.TopStart) // Top Start
                    .statusBarsPadding()
                    .padding(start = 16.dp, top = ViewerConstants.TOP_BAR_BOTTOM_OFFSET)
            )
        }

        // ========== Top-Right Cold Storage Chip ==========
        AnimatedVisibility(
            visible = state.currentPhoto?.isColdStorage == 1 && state.showControls,
            enter = ViewerAnimations.fadeIn,
            exit = ViewerAnimations.fadeOut,
            modifier = Modifier.align(Alignment.TopEnd)
        ) {
            // The chip shows only when currentPhoto is non-null, isColdStorage equals 1 and
            // showControls is true. A null photo makes the comparison false, which hides the chip.
            Chip(
                onClick = { /* no-op */ },
                colors = ChipDefaults.chipColors(
                    backgroundColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    disabledBackgroundColor = MaterialTheme.colorScheme.primary,
                    disabledContentColor = MaterialTheme.colorScheme.onPrimary,
                    disabledLeadingIconContentColor = MaterialTheme.colorScheme.onPrimary
                ),
                enabled = false,
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Default.AcUnit,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onPrimary,
                        modifier = Modifier.size(16.dp)
                    )
                }
            ) {
                // The label uses onPrimary to match the icon tint, so the text stays readable on
                // the primary-colored chip background.
                Text(
                    text = "Cold",
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.padding(start = 4.dp, end = 4.dp)
                )
            }
        }

        // ========== Notification Banner (Top) ==========
        NotificationBanner(
            notification = state.notification,
            onDismiss = { onEvent(PhotoViewerEvent.DismissNotification) }
        )
    }
}

/**
 * NotificationBanner displays temporary notifications at the top of the screen.
 * Shows success or error messages with appropriate icons and colors.
 *
 * Auto-dismisses after 3 seconds.
 *
 * @param notification Current notification to display (null hides banner)
 * @param onDismiss Callback when banner is dismissed
 * @param modifier Modifier for the banner
 */
@Composable
private fun NotificationBanner(
    notification: ViewerNotification?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Auto-dismiss after delay
    LaunchedEffect(notification?.key) {
        // The effect restarts whenever notification?.key changes, which cancels any pending delay.
        // A new notification therefore gets a fresh timer. A change to null restarts the effect,
        // which does nothing. Two notifications in a row with the same key share the first timer.
        if (notification != null) {
            // The wait is 3000 ms. If the key changes or the banner leaves composition during the
            // wait, the coroutine is cancelled and onDismiss is not called.
            delay(3000L)
            onDismiss()
        }
    }

    // Pre-fetch colors outside the AnimatedVisibility block
    val successColor = MaterialTheme.colorScheme.primary
    // Both theme colors are read on every recomposition, so the background below can be chosen
    // with a plain check on isSuccess.
    val errorColor = MaterialTheme.colorScheme.error

    // Visibility depends only on whether a notification is non-null. Clearing it through
    // DismissNotification starts the exitToTop animation.
    AnimatedVisibility(
        visible = notification != null,
        enter = ViewerAnimations.enterFromTop,
        exit = ViewerAnimations.exitToTop,
        modifier = modifier
    ) {
        // notification is nullable and is read again inside the animated content, so the null
        // guard is needed for the content to compile. When it is null, the content draws nothing.
        notification?.let { notif ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = ViewerConstants.NOTIFICATION_VERTICAL_PADDING)
            ) {
                // The row is clipped to 12 dp rounded corners before the background is drawn, so
                // the color fills the rounded shape only. Success uses the primary color and
                // failure uses the error color.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            if (notif.isSuccess) successColor else errorColor
                        )
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Icon
                    Icon(
                        imageVector = notif.icon ?: if (notif.isSuccess) {
                            // An icon set on the notification takes precedence. A check mark is
                            // the fallback only when icon is null and isSuccess is true.
                            Icons.Default.Check
                        } else {
                            // A failed notification with no icon of its own falls back to the
                            // error icon. The tint is forced to white on both colored backgrounds.
                            Icons.Default.Error
                        },
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.White
                    )

                    // Message
                    Text(
                        text = notif.message,
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
