package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class DataSelectionViewModel @Inject constructor(
    private val accountDao: AccountDao,
    private val gson: Gson,
    private val fileSizeProvider: FileSizeProvider,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    val billingManager: BillingManager,
    private val userFileDao: com.obrono.gcloudbackup.data.local.dao.UserFileDao,
    private val fileTypeCountDao: com.obrono.gcloudbackup.data.local.dao.FileTypeCountDao,
    private val totalDataSizeDao: com.obrono.gcloudbackup.data.local.dao.TotalDataSizeDao,
    private val scheduledJobDao: com.obrono.gcloudbackup.data.local.dao.ScheduledJobDao,
    private val scheduledJobRepository: ScheduledJobRepository,
    backupRepository: BackupRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(DataSelectionUiState())

    // Track if capacity was already exceeded before recalculation

    private var previouslyExceededCapacity = false

    private fun loadTrialOfferAvailability() {
        viewModelScope.launch {
            try {
                // Check if trial offer is available from billingManager
                // A trial is available if any offer starts with a pricing phase with priceAmountMicros == 0
                val trialOfferAvailable = billingManager.products.value.any { product ->
                    product.subscriptionOfferDetails?.any { offer ->
                        val phases = offer.pricingPhases.pricingPhaseList
                        // Check if there's at least 2 phases and the first phase is free
                        phases.size >= 2 && phases[0].priceAmountMicros == 0L
                    } == true
                }
                _uiState.update { it.copy(trialOfferAvailable = trialOfferAvailable) }
                Timber.d("Trial offer availability: $trialOfferAvailable (checking for priceAmountMicros == 0)")

                // Debug: Log product offer details
                billingManager.products.value.forEach { product ->
                    product.subscriptionOfferDetails?.forEach { offer ->
                        val phases = offer.pricingPhases.pricingPhaseList
                        if (phases.isNotEmpty()) {
                            Timber.d("Product ${product.productId}: First phase price = ${phases[0].priceAmountMicros} (${phases[0].formattedPrice})")
                        }
                    }
                }

                // If trial offer became available and user has already exceeded capacity, show drawer again
                if (trialOfferAvailable && _uiState.value.hasExceededCapacity) {
                    Timber.d("Trial offer just became available and capacity already exceeded - showing drawer")
                    // This path skips the transition check in calculateNewlySelectedSize, so the
                    // drawer can show here while capacity was already exceeded.
                    showTrialDrawerIfNeeded()
                }
            } catch (e: Exception) {
                Timber.e(e, "Error loading trial offer availability")
                // On any failure, the trial is treated as unavailable.
                _uiState.update { it.copy(trialOfferAvailable = false) }
            }
        }
    }

    /**
     * Loads the total cloud usage from stored user data and the backed-up size per category, then
     * recalculates the newly selected size.
     */
    private fun calculateBackedUpDataSize() {
        viewModelScope.launch {
            try {
                // Get user info from preferences
                val userDataJson = getPreferenceUseCase("settings_user_data", "").first()
                var cloudUsedBytes = 0L

                if (userDataJson.isNotEmpty()) {
                    // A parse failure is caught here, so the cloud total stays 0 and the
                    // per-category sizes still load.
                    try {
                        val userData = gson.fromJson(userDataJson, FullUserInfoResponse.Data.User::class.java)
                        // A null usedSpace counts as 0 bytes.
                        cloudUsedBytes = userData.usedSpace ?: 0L
                    } catch (e: Exception) {
                        Timber.e(e, "Error parsing user data for backed up size")
                    }
                }

                // Get backed up sizes per category
                val photosBackedUp = userFileDao.getBackedUpSizeByFileType(
                    com.obrono.gcloudbackup.domain.model.FileType.PHOTO.value
                )
                val videosBackedUp = userFileDao.getBackedUpSizeByFileType(
                    com.obrono.gcloudbackup.domain.model.FileType.VIDEO.value
                )
                val musicBackedUp = userFileDao.getBackedUpSizeByFileType(
                    com.obrono.gcloudbackup.domain.model.FileType.AUDIO.value
                )
                val documentsBackedUp = userFileDao.getBackedUpSizeByFileType(
                    com.obrono.gcloudbackup.domain.model.FileType.DOCUMENT.value
                )

                // The backed-up sizes must be in state before the recalculation below, because it
                // reads them from _uiState.
                _uiState.update {
                    it.copy(
                        backedUpDataSize = cloudUsedBytes,
                        photosBackedUpSize = photosBackedUp,
                        videosBackedUpSize = videosBackedUp,
                        musicBackedUpSize = musicBackedUp,
                        documentsBackedUpSize = documentsBackedUp
                    )
                }

                // Calculate newly selected size after backed up size is loaded
                calculateNewlySelectedSize()

                Timber.d(
                    "Backed up data size - Total: $cloudUsedBytes bytes, Photos: $photosBackedUp, " +
                    "Videos: $videosBackedUp, Music: $musicBackedUp, Documents: $documentsBackedUp"
                )
            } catch (e: Exception) {
                // On failure, the earlier state is kept and the newly selected size is not
                // recalculated.
                Timber.e(e, "Error calculating backed up data size")
            }
        }
    }

    /**
     * Sums, for each checked category, how much more is selected on the phone than is already
     * backed up, then triggers the trial drawer if capacity has just been exceeded.
     */
    private fun calculateNewlySelectedSize() {
        // All categories are computed from this one snapshot, not from state re-read
        // mid-calculation.
        val currentState = _uiState.value

        // Calculate newly selected size per category: MAX(sizeInPhone - sizeInCloud, 0)
        var newlySelectedSize = 0L

        // Photos
        if (currentState.photosChecked) {
            // Camera-only limits the photo total to the camera subset. Videos follow the same
            // rule, while music and documents have no such option.
            val photosToBackup = if (currentState.photosCameraOnly) {
                currentState.photosCameraSize
            } else {
                currentState.photosSize
            }
            // Clamping each category on its own keeps a category with more in the cloud from
            // offsetting another. For example, 5 GB of photos on the phone with 7 GB backed up
            // adds 0, not -2 GB.
            val newPhotos = (photosToBackup - currentState.photosBackedUpSize).coerceAtLeast(0L)
            newlySelectedSize += newPhotos
        }

        // Videos
        if (currentState.videosChecked) {
            val videosToBackup = if (currentState.videosCameraOnly) {
                currentState.videosCameraSize
            } else {
                currentState.videosSize
            }
            val newVideos = (videosToBackup - currentState.videosBackedUpSize).coerceAtLeast(0L)
            newlySelectedSize += newVideos
        }

        // Music
        if (currentState.musicChecked) {
            val newMusic = (currentState.musicSize - currentState.musicBackedUpSize).coerceAtLeast(0L)
            newlySelectedSize += newMusic
        }

        // Documents
        if (currentState.documentsChecked) {
            val newDocuments = (currentState.documentsSize - currentState.documentsBackedUpSize).coerceAtLeast(0L)
            newlySelectedSize += newDocuments
        }

        _uiState.update {
            it.copy(newlySelectedSize = newlySelectedSize)
        }

        // These logged per-category figures are unclamped and use the full sizes even when
        // camera-only is set, so they can be negative and need not add up to the total.
        Timber.d(
            "Newly selected size: $newlySelectedSize bytes (Photos: ${currentState.photosSize - currentState.photosBackedUpSize}, " +
            "Videos: ${currentState.videosSize - currentState.videosBackedUpSize}, " +
            "Music: ${currentState.musicSize - currentState.musicBackedUpSize}, " +
            "Documents: ${currentState.documentsSize - currentState.documentsBackedUpSize})"
        )

        // Check if capacity was just exceeded and trigger auto-drawer
        val nowExceedsCapacity = _uiState.value.hasExceededCapacity
        Timber.d("calculateNewlySelectedSize - nowExceedsCapacity: $nowExceedsCapacity, previouslyExceededCapacity: $previouslyExceededCapacity, isFreePlan: ${_uiState.value.isFreePlan}, trialOfferAvailable: ${_uiState.value.trialOfferAvailable}")
        // The drawer fires only on the transition from not exceeded to exceeded, so later
        // recalculations that stay over capacity do not show it again.
        if (!previouslyExceededCapacity && nowExceedsCapacity) {
            Timber.d("Capacity just exceeded - auto-showing trial drawer")
            showTrialDrawerIfNeeded()
        }
        // This is stored after the check, so the next call compares against this result.
        previouslyExceededCapacity = nowExceedsCapacity
    }

    fun setFromAuthFlow(fromAuthFlow: Boolean) {
        _uiState.update { it.copy(fromAuthFlow = fromAuthFlow) }
    }
}
