/*
 * Draws the photo viewer's bottom control bar as a translucent dark card and hands all of its
 * behaviour to PhotoControlsBottomBarCardContent. The class only stores the values it is built
 * with, and invoking it inside composition emits the card and forwards each stored value
 * unchanged. The MutableState flags for sheets and dialogs, and the localFileOperations map, are
 * shared objects, so anything the card content writes to them is seen by the code that created
 * this instance. Callbacks such as onShowNotification and onNavigateToAddToAlbum carry actions
 * back out to the caller.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.app.Activity
import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Constructor values are fixed for the instance's lifetime, so a caller that needs new values,
 * such as a different photo, must build a new instance rather than expect this one to update.
 * localFileOperations is keyed by photo id, which matches how the share helpers remove entries
 * with photo.id.
 */
class PhotoControlsBottomBarAnimatedContent(
    private val context: Context,
    private val photo: PhotoModel,
    private val isSharedAlbum: Boolean,
    private val isColdStorageRestricted: Boolean,
    private val canUseThumbnailFallback: Boolean,
    private val triggerShareFilesWithAd: () -> Unit,
    private val showShareOptionsSheet: MutableState<Boolean>,
    private val onNavigateToAddToAlbum: (List<Long>, Long) -> Unit,
    private val sourceAlbumId: Long?,
    private val onShowTopBar: () -> Unit,
    private val localFileOperations: MutableMap<Long, FileOperationState>,
    private val scope: CoroutineScope,
    private val albumDetailsViewModel: AlbumDetailsViewModel,
    private val sharedFilesViewModel: SharedFilesViewModel,
    private val viewModel: HomeTabViewModel,
    private val onFileExistenceUpdate: (Long) -> Unit,
    private val onShowNotification: (message: String, isError: Boolean, icon: ImageVector) -> Unit,
    private val adMobManager: AdMobManager,
    private val shouldShowAds: Boolean,
    private val activity: Activity,
    private val onPendingEditPhotoIdChange: (Long?) -> Unit,
    private val showPhotoInfo: MutableState<Boolean>,
    private val showMoreActionsSheet: MutableState<Boolean>,
    private val showColdStorageViewerDialog: MutableState<Boolean>,
    private val showColdStorageDownloadDialog: MutableState<Boolean>,
    private val showColdStorageRestoreDialog: MutableState<Boolean>,
) {
    /**
     * Because invoke is an operator, an instance is called like a composable function, for example
     * content(scope), from inside an animated visibility block that supplies the
     * AnimatedVisibilityScope.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // wrapContentSize lets the card shrink to its content instead of taking the parent's size.
        // Black at 0.8 alpha keeps the photo faintly visible behind the controls.
        Card(
            modifier = Modifier
                .wrapContentSize(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.Black.copy(alpha = 0.8f)
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
        ) {
            // Each argument is passed under the same name it was stored with, so adding a control
            // input means changing both the constructor and this call.
            PhotoControlsBottomBarCardContent(
                context = context,
                photo = photo,
                isSharedAlbum = isSharedAlbum,
                isColdStorageRestricted = isColdStorageRestricted,
                canUseThumbnailFallback = canUseThumbnailFallback,
                triggerShareFilesWithAd = triggerShareFilesWithAd,
                showShareOptionsSheet = showShareOptionsSheet,
                onNavigateToAddToAlbum = onNavigateToAddToAlbum,
                sourceAlbumId = sourceAlbumId,
                onShowTopBar = onShowTopBar,
                localFileOperations = localFileOperations,
                scope = scope,
                albumDetailsViewModel = albumDetailsViewModel,
                sharedFilesViewModel = sharedFilesViewModel,
                viewModel = viewModel,
                onFileExistenceUpdate = onFileExistenceUpdate,
                onShowNotification = onShowNotification,
                adMobManager = adMobManager,
                shouldShowAds = shouldShowAds,
                activity = activity,
                onPendingEditPhotoIdChange = onPendingEditPhotoIdChange,
                showPhotoInfo = showPhotoInfo,
                showMoreActionsSheet = showMoreActionsSheet,
                showColdStorageViewerDialog = showColdStorageViewerDialog,
                showColdStorageDownloadDialog = showColdStorageDownloadDialog,
                showColdStorageRestoreDialog = showColdStorageRestoreDialog,
            )
        }
    }
}
