/*
 * Holds the whole immutable state of the screen for choosing which data categories to back up. It
 * stores checkbox selections, item counts and byte sizes per category, permission grants and
 * in-progress checks, plan capacity figures, trial-offer and purchase status, and one-shot flags
 * such as closing the screen, scrolling, or starting a permission request. Every property has a
 * default, so a fresh instance has nothing selected, zero sizes and the free plan. Three computed
 * properties derive capacity and permission conditions from the stored values.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

/**
 * As a data class, equality, hashCode and copy cover only the constructor properties, so the three
 * computed getters below are recalculated on each access and never stored.
 */
data class DataSelectionUiState(
    val photosChecked: Boolean = false,
    val photosCameraOnly: Boolean = false,
    val videosChecked: Boolean = false,
    val videosCameraOnly: Boolean = false,
    val musicChecked: Boolean = false,
    val documentsChecked: Boolean = false,
    val contactsChecked: Boolean = false,
    val callLogsChecked: Boolean = false,
    val messagesChecked: Boolean = false,

    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val isInitialized: Boolean = false,

    val photosCount: Int = 0,
    val photosSize: Long = 0L,
    val photosCameraCount: Int = 0,
    val photosCameraSize: Long = 0L,
    val videosCount: Int = 0,
    val videosSize: Long = 0L,
    val videosCameraCount: Int = 0,
    val videosCameraSize: Long = 0L,
    val musicCount: Int = 0,
    val musicSize: Long = 0L,
    val documentsCount: Int = 0,
    val documentsSize: Long = 0L,
    val contactsCount: Int = 0,
    val callLogsCount: Int = 0,
    val messagesCount: Int = 0,

    val shouldCloseScreen: Boolean = false,

    val contactsPermissionGranted: Boolean = false,
    val callLogsPermissionGranted: Boolean = false,
    val callLogsContactsPermissionGranted: Boolean = false,
    val messagesPermissionGranted: Boolean = false,
    val photosPermissionGranted: Boolean = false,
    val videosPermissionGranted: Boolean = false,
    val musicPermissionGranted: Boolean = false,
    val documentsPermissionGranted: Boolean = false,
    val visiblePermissionDialogQueue: List<String> = emptyList(),
    val shouldRequestStoragePermission: Boolean = false,

    val userPlanSize: Long = 0L,
    val totalSelectedSize: Long = 0L,
    val alreadyBackedUpSize: Long = 0L,
    val newlySelectedSize: Long = 0L,

    // Per-category already-backed-up sizes
    val photosBackedUpSize: Long = 0L,
    val videosBackedUpSize: Long = 0L,
    val musicBackedUpSize: Long = 0L,
    val documentsBackedUpSize: Long = 0L,

    // Plan info
    val isFreePlan: Boolean = true,
    val planType: String = "Free",

    // Trial offer state
    val trialOfferAvailable: Boolean = false,
    val showTrialDrawer: Boolean = false,
    val isPurchaseLoading: Boolean = false,
    val purchaseError: String? = null,

    // Flow & loading control
    val isFromAuthFlow: Boolean = false,
    val contactsPermissionChecking: Boolean = false,
    val callLogsPermissionChecking: Boolean = false,
    val messagesPermissionChecking: Boolean = false,
    val photosPermissionChecking: Boolean = false,
    val videosPermissionChecking: Boolean = false,
    val musicPermissionChecking: Boolean = false,
    val documentsPermissionChecking: Boolean = false,

    // Permission request triggers
    val shouldTriggerContactsPermission: Boolean = false,
    val shouldTriggerCallLogsPermission: Boolean = false,
    val shouldTriggerMessagesPermission: Boolean = false,
    val shouldTriggerMediaPermission: Boolean = false,
    val mediaPermissionDataType: String? = null,

    val shouldScrollToTop: Boolean = false,

    val permissionWizardCompleted: Boolean = false
) {
    // A plan size of zero turns the banner off whatever is selected. With a plan of 5000 and a
    // selection of 6000 it shows, but with equal sizes it does not, because the comparison is
    // strict.
    val showPlanLimitBanner: Boolean
        get() = userPlanSize > 0L && totalSelectedSize > userPlanSize

    // Call logs count as fully permitted only when the call log permission and the separate
    // contacts grant for call logs are both true.
    val callLogsFullPermissionGranted: Boolean
        get() = callLogsPermissionGranted && callLogsContactsPermissionGranted

    // Unlike showPlanLimitBanner, this adds the already backed-up size to the newly selected size.
    // With a plan of 10000, 7000 backed up and 4000 new, the sum of 11000 exceeds the plan, so it
    // is true. A zero plan size again gives false.
    val hasExceededCapacity: Boolean
        get() = userPlanSize > 0L && (alreadyBackedUpSize + newlySelectedSize) > userPlanSize
}
