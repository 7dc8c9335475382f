/*
 * Lists every action the photo viewer screen can receive, as a sealed set of events. Events that
 * need data carry it as fields: a page index, a photo id, a file path, a delete option, a
 * permission result, a sheet or a video player. The rest are data objects, so each of them is a
 * single shared instance.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.state

import androidx.media3.exoplayer.ExoPlayer
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption

/**
 * Because the interface is sealed, a `when` over it without an else branch must name every event,
 * so adding an event here makes such a `when` fail to compile until it is handled.
 */
sealed interface PhotoViewerEvent {
    data object Back : PhotoViewerEvent

    data class PageChanged(val index: Int) : PhotoViewerEvent

    data object ToggleControls : PhotoViewerEvent
    data object HideControls : PhotoViewerEvent
    data object RestartAutoHideTimer : PhotoViewerEvent

    data object EditClicked : PhotoViewerEvent
    /**
     * Carries the photo id and a file path together, so whoever receives it gets both without a
     * further lookup.
     */
    data class EditReady(val photoId: Long, val filePath: String) : PhotoViewerEvent

    data object ShowColdStorageRestoreDialog : PhotoViewerEvent
    data object DismissColdStorageRestoreDialog : PhotoViewerEvent
    data object ConfirmColdStorageRestore : PhotoViewerEvent
    data object ShowColdStorageRestoreInfoDialog : PhotoViewerEvent
    data object DismissColdStorageRestoreInfoDialog : PhotoViewerEvent

    data object ShareClicked : PhotoViewerEvent
    data object ShareLinkClicked : PhotoViewerEvent
    data object ShareFilesClicked : PhotoViewerEvent

    data object DownloadClicked : PhotoViewerEvent
    data object DownloadToDeviceClicked : PhotoViewerEvent

    data object ShowInfoClicked : PhotoViewerEvent

    data object ShowMoreMenu : PhotoViewerEvent
    data object DismissMoreMenu : PhotoViewerEvent

    data object ToggleFavorite : PhotoViewerEvent
    data object AddToAlbumClicked : PhotoViewerEvent
    data object RestoreOriginalClicked : PhotoViewerEvent
    data object ShowColdStorageDialog : PhotoViewerEvent
    data object DismissColdStorageDialog : PhotoViewerEvent

    data object DeleteClicked : PhotoViewerEvent
    /**
     * The chosen DeleteOption travels with the confirmation.
     */
    data class ConfirmDelete(val option: DeleteOption) : PhotoViewerEvent
    data object UndoDelete : PhotoViewerEvent
    data object CancelPendingDelete : PhotoViewerEvent
    data object ExecutePendingDelete : PhotoViewerEvent
    /**
     * Carries only the yes or no result of a permission request, as one Boolean.
     */
    data class DeletePermissionResult(val granted: Boolean) : PhotoViewerEvent
    data object ClearDeletePermissionRequest : PhotoViewerEvent

    data object DismissNotification : PhotoViewerEvent

    data object DismissUndo : PhotoViewerEvent

    data class ShowSheet(val sheet: ViewerSheet) : PhotoViewerEvent
    data object DismissSheet : PhotoViewerEvent

    /**
     * Keyed by photo id, so a dismissal applies only to the operation for that photo.
     */
    data class DismissFileOperation(val photoId: Long) : PhotoViewerEvent

    /**
     * The player is nullable, so this event can arrive without a player instance.
     */
    data class VideoPlayerReady(val photoId: Long, val player: ExoPlayer?) : PhotoViewerEvent
    /**
     * Uses the same photo id as VideoPlayerReady, which lets a release be matched to its ready
     * event.
     */
    data class VideoPlayerReleased(val photoId: Long) : PhotoViewerEvent

    data object AdShowing : PhotoViewerEvent
    data object AdDismissed : PhotoViewerEvent
}
