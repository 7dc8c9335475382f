package com.obrono.gcloudbackup.presentation.navigation

import com.obrono.gcloudbackup.ai.model.AIModelManager
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import com.obrono.gcloudbackup.domain.usecase.migration.CheckFlutterLoginUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import kotlinx.coroutines.flow.first
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Cache-aware navigation helper that determines the appropriate starting screen
 * based on authentication status and available cached data.
 */
@Singleton
class CacheAwareNavigator @Inject constructor(
    private val authRepository: AuthRepository,
    private val cacheRepository: UserInfoCacheRepository,
    private val connectivityManager: NetworkConnectivityManager,
    private val checkFlutterLoginUseCase: CheckFlutterLoginUseCase,
    private val dataSelectionRepository: DataSelectionRepository,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val userFileDao: UserFileDao,
    private val aiModelManager: AIModelManager
) {

    companion object {
        private const val TAG = "CacheAwareNavigator"
    }

    /**
     * Check if user has already completed data selection setup
     */
    private suspend fun hasCompletedDataSelection(): Boolean {
        val hasCompleted = getPreferenceUseCase("data_selection_completed", false).first()
        if (hasCompleted) {
            Timber.d("$TAG: Data selection completed flag is set")
            return true
        }

        // Backward compatibility: check if user has uploaded files
        Timber.d("$TAG: Flag not set, checking for uploaded files for backward compatibility")
        // Reached only when the flag is unset. Installs that uploaded files before the flag
        // existed are treated as having finished setup.
        val uploadedFileCount = userFileDao.getUploadedFileCount()
        Timber.d("$TAG: Found $uploadedFileCount uploaded files in database")

        if (uploadedFileCount > 0) {
            Timber.d("$TAG: Existing user detected (has uploaded files) - setting data selection completed flag")
            // Set the flag for future reference
            setPreferenceUseCase("data_selection_completed", true)
            return true
        }

        Timber.d("$TAG: No uploaded files found - new user needs to complete setup")
        return false
    }

    suspend fun determineStartDestination(): Screen {
        val startTime = System.currentTimeMillis()
        Timber.d("$TAG: ⏱️ START determineStartDestination at $startTime")
        
        // Debug info to understand navigation flow - can be filtered with: adb logcat | grep "APP UPDATE DEBUG"
        Timber.d("🔍 APP UPDATE DEBUG: CacheAwareNavigator.determineStartDestination() called")
        
        val authCheckStart = System.currentTimeMillis()
        val isAuthenticated = authRepository.isAuthenticated()
        val authCheckTime = System.currentTimeMillis() - authCheckStart
        Timber.d("$TAG: ⏱️ Auth check took ${authCheckTime}ms - Is authenticated: $isAuthenticated")
        Timber.d("🔍 APP UPDATE DEBUG: Auth status: $isAuthenticated")
        
        // If not authenticated, check Flutter migration as fallback
        if (!isAuthenticated) {
            Timber.d("$TAG: User not authenticated, checking Flutter migration as fallback")
            val flutterCheckStart = System.currentTimeMillis()
            // A stored Flutter login lets an unauthenticated user go on to the same setup, model
            // and cache checks as an authenticated one. Only when both checks fail is Login
            // returned.
            val hasFlutterLogin = checkFlutterLoginUseCase()
            val flutterCheckTime = System.currentTimeMillis() - flutterCheckStart
            Timber.d("$TAG: ⏱️ Flutter migration check took ${flutterCheckTime}ms")
            if (!hasFlutterLogin) {
                val totalTime = System.currentTimeMillis() - startTime
                Timber.d("$TAG: ⏱️ TOTAL determineStartDestination took ${totalTime}ms - Returning Login screen")
                Timber.d("$TAG: No valid Flutter data found, user needs manual login")
                return Screen.Login
            }
        }

        // Check if user has completed data selection setup
        val dataSelectionCheckStart = System.currentTimeMillis()
        // Setup is checked before models, so a user who has not finished data selection goes to
        // the loading screen even when the models are missing.
        val hasCompletedSetup = hasCompletedDataSelection()
        val dataSelectionCheckTime = System.currentTimeMillis() - dataSelectionCheckStart
        Timber.d("$TAG: ⏱️ Data selection check took ${dataSelectionCheckTime}ms - Has completed: $hasCompletedSetup")

        val cacheCheckStart = System.currentTimeMillis()
        val cachedUserInfo = cacheRepository.getCachedUserInfo()
        // A null cache and a cache without essential data both count as no cached data.
        val hasCachedData = cachedUserInfo?.hasEssentialData() == true
        // This reads the current connectivity value once. A connection that comes up after this
        // call does not change the destination.
        val isConnected = connectivityManager.isConnected.value
        val cacheCheckTime = System.currentTimeMillis() - cacheCheckStart
        Timber.d("$TAG: ⏱️ Cache check took ${cacheCheckTime}ms")
        Timber.d("$TAG: Has cached data: $hasCachedData, Is connected: $isConnected")

        // Check if model downloads are completed
        val modelCheckStart = System.currentTimeMillis()
        val modelsFlagSet = aiModelManager.hasCompletedModelDownload()
        val modelsFilesExist = aiModelManager.areOnnxModelsReady()
        // Both must hold. If the flag is set but the model files are gone, the user is sent back
        // to ModelDownload.
        val modelsReady = modelsFlagSet && modelsFilesExist  // Check both flag and files
        val modelCheckTime = System.currentTimeMillis() - modelCheckStart
        Timber.d("$TAG: ⏱️ Model download check took ${modelCheckTime}ms - Flag: $modelsFlagSet, Files exist: $modelsFilesExist, Final: $modelsReady")

        // Navigation logic:
        return when {
            // 1. If data selection not completed (new user or incomplete setup), show loading screen
            !hasCompletedSetup -> {
                Timber.d("$TAG: Data selection not completed - showing Loading screen to complete setup")
                Screen.LoadingScreen(showDataSelectionAndSyncControls = false)
            }

            // 2. If setup complete BUT models not downloaded, show ModelDownload screen
            hasCompletedSetup && !modelsReady -> {
                Timber.d("$TAG: Setup complete BUT models not downloaded - showing ModelDownload screen")
                Screen.ModelDownload
            }

            // 3. If setup complete + models downloaded + cached data, show AdGate
            hasCompletedSetup && modelsReady && hasCachedData -> {
                Timber.d("🔍 NAVIGATION DEBUG: CacheAwareNavigator - Setup complete + models downloaded + cached data, going to AdGate")
                Timber.d("🔍 CACHED DATA: ${cachedUserInfo?.userInfo?.data?.user?.email}")
                Screen.AdGate
            }

            // 4. If setup complete + models downloaded + no cached data + no internet, show loading screen
            hasCompletedSetup && modelsReady && !hasCachedData && !isConnected -> {
                Timber.d("$TAG: Setup complete + models downloaded + no cache + no internet - showing Loading screen")
                Screen.LoadingScreen(showDataSelectionAndSyncControls = false)
            }

            // 5. If setup complete + models downloaded + no cached data + has internet, show loading screen
            hasCompletedSetup && modelsReady && !hasCachedData && isConnected -> {
                Timber.d("$TAG: Setup complete + models downloaded + no cache + has internet - showing Loading screen")
                Screen.LoadingScreen(showDataSelectionAndSyncControls = false)
            }

            else -> {
                Timber.w("$TAG: Unexpected state - defaulting to Loading screen")
                Screen.LoadingScreen(showDataSelectionAndSyncControls = false)
            }
        }.also { destination ->
            val totalTime = System.currentTimeMillis() - startTime
            Timber.d("$TAG: ⏱️ TOTAL determineStartDestination took ${totalTime}ms - Returning: $destination")
        }
    }

    /**
     * Check if loading screen should be shown (no cache or cache lacks essential data)
     */
    suspend fun shouldShowLoadingScreen(): Boolean {
        val isAuthenticated = authRepository.isAuthenticated()
        // Unlike determineStartDestination, this does not check for a Flutter login. Any
        // unauthenticated user gets false.
        if (!isAuthenticated) return false

        val cachedUserInfo = cacheRepository.getCachedUserInfo()
        // A missing cache needs the loading screen just as much as a cache that lacks essential
        // data.
        return cachedUserInfo == null || !cachedUserInfo.hasEssentialData()
    }

    /**
     * Check if we should show the data selection screen (no data selections exist in database)
     */
    private suspend fun shouldShowDataSelectionScreen(): Boolean {
        return try {
            // Only the first value the flow emits is used. Later changes to the selections are not
            // observed.
            val dataSelections = dataSelectionRepository.getDataSelectionsFromDatabase().first()
            val shouldShow = dataSelections.isEmpty()

            Timber.d("$TAG: Found ${dataSelections.size} data selections in database, shouldShowDataSelection: $shouldShow")
            shouldShow
        } catch (e: Exception) {
            // Any failure is treated the same as having no selections, so the data selection
            // screen is shown rather than skipped.
            Timber.w(e, "$TAG: Error checking data selections, defaulting to show data selection screen")
            // If we can't check database, default to showing data selection
            true
        }
    }
}
