package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.billing.BillingManager
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.scanner.CallLogScanner
import com.obrono.gcloudbackup.data.scanner.ContactScanner
import com.obrono.gcloudbackup.data.scanner.DocumentScanner
import com.obrono.gcloudbackup.data.scanner.ImageScanner
import com.obrono.gcloudbackup.data.scanner.MessageScanner
import com.obrono.gcloudbackup.data.scanner.MusicScanner
import com.obrono.gcloudbackup.data.scanner.VideoScanner
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetDataSelectionsFromDatabaseUseCase
import com.obrono.gcloudbackup.domain.usecase.dataselection.SaveDataSelectionsUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class DataSelectionViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val getDataSelectionsFromDatabaseUseCase: GetDataSelectionsFromDatabaseUseCase,
    private val saveDataSelectionsUseCase: SaveDataSelectionsUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val dataSelectionRepository: DataSelectionRepository,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val imageScanner: ImageScanner,
    private val videoScanner: VideoScanner,
    private val musicScanner: MusicScanner,
    private val documentScanner: DocumentScanner,
    private val contactScanner: ContactScanner,
    private val callLogScanner: CallLogScanner,
    private val messageScanner: MessageScanner,
    private val backupServiceManager: BackupServiceManager,
    val billingManager: BillingManager,
    private val userFileDao: UserFileDao,
    private val storeDataCoordinator: StoreDataCoordinator
) : ViewModel() {

    private var hasUserDismissedTrialDrawer = false  // Track if user manually closed drawer for current trial
    private var previouslyExceededCapacity = false  // Track if user was previously over capacity
    private var _currentPermissionDataType: String? = null
    private var _currentProcessingPermission: String? = null

    private var _isProcessingPermissionQueue = false
    private val _uiState = MutableStateFlow(DataSelectionUiState())
    val uiState: StateFlow<DataSelectionUiState> = _uiState.asStateFlow()

    /**
     * Held in a snapshot state list so that Compose recomposes when dialogs are added or removed.
     */
    private val _visiblePermissionDialogQueue: SnapshotStateList<String> =
        mutableStateListOf()

    private val _pendingPermissionQueue = mutableListOf<Pair<String, String>>()
    private val _requestedPermissionsThisSession = mutableSetOf<String>()

    internal val gson = Gson()

    init {
        checkPermissions()
        loadDataSelections()
        loadMediaCounts(isInitialLoad = true)
        loadUserPlanInfo()
        calculateBackedUpDataSize()
        queryBillingProducts()
        loadPermissionWizardStatus()

        // Launched separately so that waiting for loading does not hold up the billing collection
        // below.
        viewModelScope.launch {
            // Suspends until the first state with isLoading false, so the missing-permission check
            // runs only after loading finishes. If loading never finishes, the check never runs.
            _uiState.first { it.isLoading == false }
            checkAndRequestMissingPermissions()
        }

        // Collect billing products
        viewModelScope.launch {
            billingManager.products.collect { products ->
                val basicPlan = products.find { it.productId == "basic20gb" }
                val proPlan = products.find { it.productId == "pro200gb" }

                // The price shown is the formatted price of the first pricing phase of the first
                // offer. If the product or any step in that chain is missing, the price becomes an
                // empty string.
                _uiState.update { it.copy(basicPlanPrice = basicPlan?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: "") }
                _uiState.update { it.copy(proPlanPrice = proPlan?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: "") }
            }
        }
    }

    private fun loadPermissionWizardStatus() {
        viewModelScope.launch {
            // Reads the preference once, with false if it was never set. Later changes are not
            // picked up by this view model.
            val isCompleted = getPreferenceUseCase(
                "permission_wizard_completed",
                false
            ).first()

            _uiState.update {
                it.copy(isPermissionWizardCompleted = isCompleted)
            }

            Timber.d("DataSelectionViewModel: Permission wizard completed = $isCompleted")
        }
    }


    /**
     * Check if all permissions required by the wizard are granted.
     */
    fun areAllWizardPermissionsGranted(): Boolean {
        // Check storage permission
        val hasStorage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later both image and video read permissions must be granted. Audio
            // is not part of this check.
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and 12 the storage check needs all-files access; the
            // READ_EXTERNAL_STORAGE runtime grant alone is not enough here.
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

        // Check notification permission
        val hasNotification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            true // Not required below Android 13
        }

        // Check battery optimization
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        // True only when the app is exempt from battery optimizations for this package.
        val hasBatteryOptimization = powerManager.isIgnoringBatteryOptimizations(context.packageName)

        // Check exact alarms (Android 12+)
        val hasExactAlarms = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
            // canScheduleExactAlarms exists only from Android 12, so older versions count as
            // granted.
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }

        val hasHibernation = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Any exception from the hibernation query counts as granted, so this check never
            // blocks the result on its own.
            try {
                !context.packageManager.isAutoRevokeWhitelisted
            } catch (e: Exception) {
                true
            }
        } else {
            true
        }

        Timber.d("DataSelectionViewModel: Wizard permissions check - Storage: $hasStorage, Notification: $hasNotification, Battery: $hasBatteryOptimization, ExactAlarms: $hasExactAlarms, Hibernation: $hasHibernation")

        // The wizard counts as complete only when all five checks pass. A single false gives
        // false.
        return hasStorage && hasNotification && hasBatteryOptimization && hasExactAlarms && hasHibernation
    }

}
