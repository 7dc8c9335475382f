/*
 * Holds the whole photo viewer screen state as one immutable value, plus derived getters that all
 * read the photo at currentIndex. currentPhoto uses getOrNull, so an empty list or an out-of-range
 * index makes every current-photo property fall back to null or false instead of throwing. The
 * per-photo maps are keyed by photo id rather than list position, so an entry stays with its photo
 * when the list changes.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.state

import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation

/**
 * As a data class, each change produces a new copy, and the defaults describe a viewer that is not
 * yet initialized, has no photos and has nothing open.
 */
data class PhotoViewerUiState(
    // ==================== Initialization State ====================
    val isInitialized: Boolean = false,
    
    // ==================== Photo Collection State ====================
    val photos: List<PhotoModel> = emptyList(),
    val currentIndex: Int = 0,
    
    // ==================== UI Visibility State ====================
    val showControls: Boolean = false,
    val activeSheet: ViewerSheet? = null,
    val showMoreMenu: Boolean = false,
    
    // ==================== Source Context State ====================
    val isSharedAlbum: Boolean = false,
    val sourceAlbumId: Long? = null,
    
    // ==================== Presentation-only State ====================
    val fileOperations: Map<Long, FileOperationState> = emptyMap(),
    val isDeleting: Boolean = false,
    val localFileExistence: Map<Long, Boolean> = emptyMap(),
    
    // ==================== Details and Notification State ====================
    val photoDetails: PhotoDetailsResult? = null,
    val notification: ViewerNotification? = null,
    
    // ==================== Undo Delete State ====================
    val undoOperation: UndoDeleteOperation? = null,
    val deletedPhotoForRestore: PhotoModel? = null,
    val deletedPhotoIndex: Int = 0,
    val pendingDeleteOperation: PendingDeleteOperation? = null,
    val pendingEditPhotoId: Long? = null,
    
    // ==================== Cold Storage Dialog State ====================
    val showColdStorageDialog: Boolean = false,
    val showColdStorageRestoreDialog: Boolean = false,
    val pendingColdStorageAction: ColdStorageAction = ColdStorageAction.DOWNLOAD,
    val showColdStorageRestoreInfoDialog: Boolean = false,
    
    // ==================== Ad State ====================
    val shouldShowAds: Boolean = false,
    val swipeCount: Int = 0,
    val isAdShowing: Boolean = false,

    // ==================== Delete Permission State ====================
    val pendingDeletePermission: PendingDeletePermissionRequest? = null
) {
    // ==================== Computed Properties ====================
    
    val currentPhoto: PhotoModel?
        get() = photos.getOrNull(currentIndex)
    
    /**
     * False when there is no current photo.
     */
    val isVideo: Boolean
        get() = currentPhoto?.isVideo ?: false
    
    /**
     * The flag is an Int, and only exactly 1 counts as favorite, so 0, any other value or no
     * current photo all give false.
     */
    val isFavorite: Boolean
        get() = currentPhoto?.isFavorite == 1
    
    /**
     * Uses the same Int-flag rule as isFavorite: only 1 means cold storage.
     */
    val isColdStorage: Boolean
        get() = currentPhoto?.isColdStorage == 1
    
    /**
     * Checks only the list, so it can be true while currentPhoto is null, for example with 3
     * photos and currentIndex 5.
     */
    val hasPhotos: Boolean
        get() = photos.isNotEmpty()
    
    /**
     * Null both when there is no current photo and when its id has no entry in fileOperations.
     */
    val currentPhotoOperation: FileOperationState?
        get() = currentPhoto?.let { fileOperations[it.id] }
    
    /**
     * A photo id missing from localFileExistence is treated the same as an explicit false.
     */
    val hasLocalFile: Boolean
        get() = currentPhoto?.let { localFileExistence[it.id] } ?: false
    
    /**
     * True whenever a current photo exists, without consulting fileOperations or
     * localFileExistence.
     */
    val hasServerFile: Boolean
        get() = currentPhoto != null // Server file exists if we have photo data
}
