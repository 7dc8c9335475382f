/*
 * Stops sharing an item by routing on its type: albums are unshared through the album repository's
 * flow-based call, and share links through the share link repository. Both branches reduce their
 * differing payloads to RequestState<Unit>, so callers only learn whether it succeeded or failed.
 * One ID check guards both paths. Each branch logs its outcome and maps errors, keeping an
 * existing ErrorInfo when there is one.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

import javax.inject.Inject

import kotlinx.coroutines.flow.toList

import timber.log.Timber

/**
 * Deactivates a shared item based on its type.
 * - ALBUM: Calls shareAlbum(albumId, false)
 * - SHARE_LINK: Calls deactivateShareLink(shareLinkId)
 */
class DeactivateSharedItemUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository,
    private val albumRepository: AlbumRepository
) {
    suspend operator fun invoke(
        itemId: Long,
        itemType: SharedItemType
    ): RequestState<Unit> {
        // A non-positive ID fails before either repository is called, whatever the type.
        if (itemId <= 0) {
            Timber.w("DeactivateSharedItemUseCase: Invalid item ID: $itemId")
            return RequestState.Error(
                ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = "Invalid shared item ID"
                )
            )
        }

        Timber.d("DeactivateSharedItemUseCase: Deactivating item ID=$itemId, type=$itemType")

        // The when covers every SharedItemType value with no else branch, so adding a new type
        // forces a new branch here.
        return when (itemType) {
            SharedItemType.ALBUM -> deactivateAlbumSharing(itemId)
            SharedItemType.SHARE_LINK -> deactivateShareLink(itemId)
        }
    }

    /**
     * Passes false to shareAlbum to switch sharing off; the flow must complete before any result
     * is read, since toList gathers every emission.
     */
    private suspend fun deactivateAlbumSharing(albumId: Long): RequestState<Unit> {
        Timber.d("DeactivateSharedItemUseCase: Disabling sharing for album ID=$albumId")

        // Collect the whole flow and use its first emission
        val result = albumRepository.shareAlbum(albumId, false)
            .toList()
            .firstOrNull()

        // Only the first emission counts: if it is Loading or Idle, or the flow emitted nothing so
        // the result is null, the else branch reports a failure.
        return when (result) {
            is RequestState.Success -> {
                Timber.d("DeactivateSharedItemUseCase: Album sharing disabled successfully")
                RequestState.Success(Unit)
            }
            is RequestState.Error -> {
                Timber.e("DeactivateSharedItemUseCase: Failed to disable album sharing: ${result.message}")
                // A repository-supplied ErrorInfo is kept; otherwise one is built from the error
                // message with type UNKNOWN_ERROR.
                RequestState.Error(
                    result.errorInfo ?: ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = result.message
                    )
                )
            }
            else -> {
                Timber.e("DeactivateSharedItemUseCase: Unexpected state or null result")
                RequestState.Error(
                    ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = "Failed to disable album sharing"
                    )
                )
            }
        }
    }

    /**
     * Discards the DefaultResponse body on success, and passes Loading and Idle through instead of
     * turning them into errors as the album path does.
     */
    private suspend fun deactivateShareLink(shareLinkId: Long): RequestState<Unit> {
        Timber.d("DeactivateSharedItemUseCase: Deactivating share link ID=$shareLinkId")

        val result = shareLinkRepository.deactivateShareLink(shareLinkId)

        return when (result) {
            is RequestState.Success -> {
                Timber.d("DeactivateSharedItemUseCase: Share link deactivated successfully")
                RequestState.Success(Unit)
            }
            is RequestState.Error -> {
                Timber.e("DeactivateSharedItemUseCase: Failed to deactivate share link: ${result.message}")
                RequestState.Error(
                    result.errorInfo ?: ErrorInfo(
                        type = ErrorType.UNKNOWN_ERROR,
                        message = result.message
                    )
                )
            }
            is RequestState.Loading -> RequestState.Loading
            is RequestState.Idle -> RequestState.Idle
        }
    }
}
