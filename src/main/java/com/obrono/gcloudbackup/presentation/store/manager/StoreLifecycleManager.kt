/*
 * Tracks the Store screen's three long-running coroutine jobs and two debouncers, one for resume
 * actions and one for tab-switch actions. Callers launch each job themselves and hand it in
 * through a start method, which cancels the job previously held in that slot, so each slot keeps
 * at most one live job. Pause cancels everything but keeps the references, while onCleared also
 * drops them. The fields are plain vars with no synchronization.
 */
package com.obrono.gcloudbackup.presentation.store.manager

import com.obrono.gcloudbackup.util.NavigationDebouncer
import com.obrono.gcloudbackup.util.TabSwitchDebouncer
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import timber.log.Timber

/**
 * Manages Store screen lifecycle operations
 */
@Singleton
class StoreLifecycleManager @Inject constructor() {

    companion object {
        private const val TAG = "StoreLifecycleManager"
    }
    
    // Debouncers for Store-specific operations
    private val navigationDebouncer = NavigationDebouncer()
    private val tabSwitchDebouncer = TabSwitchDebouncer()
    
    // Store-specific jobs
    private var backgroundRefreshJob: Job? = null
    /**
     * Each slot holds the latest job passed to its start method, or null before any start and
     * after its cancel method or onCleared.
     */
    private var dataLoadingJob: Job? = null
    private var userInfoLoadingJob: Job? = null
    
    /**
     * Handle screen resume with debouncing
     */
    fun onScreenResume(scope: CoroutineScope, action: suspend () -> Unit) {
        Timber.tag(TAG).d("Screen resume requested")
        // The action goes to the debouncer with the caller's scope, and the debouncer decides
        // whether and when it runs.
        navigationDebouncer.debounce(scope, action)
    }
    
    /**
     * Handle tab switch with debouncing
     */
    fun onTabSwitch(scope: CoroutineScope, action: suspend () -> Unit) {
        Timber.tag(TAG).d("Tab switch requested")
        tabSwitchDebouncer.debounce(scope, action)
    }
    
    /**
     * Start data loading job
     */
    fun startDataLoadingJob(job: Job) {
        // Cancelling the previous job first means a repeated start, such as a second load during a
        // running one, leaves only the newest job alive. Cancelling an already finished job has no
        // effect.
        dataLoadingJob?.cancel()
        dataLoadingJob = job
        Timber.tag(TAG).d("Data loading job started")
    }
    
    /**
     * Start user info loading job
     */
    fun startUserInfoLoadingJob(job: Job) {
        userInfoLoadingJob?.cancel()
        userInfoLoadingJob = job
        Timber.tag(TAG).d("User info loading job started")
    }
    
    /**
     * Start background refresh job
     */
    fun startBackgroundRefreshJob(job: Job) {
        backgroundRefreshJob?.cancel()
        backgroundRefreshJob = job
        Timber.tag(TAG).d("Background refresh job started")
    }
    
    /**
     * Cancel data loading
     */
    fun cancelDataLoading() {
        // Nulling after cancel makes status checks read this slot as false without keeping the old
        // job referenced.
        dataLoadingJob?.cancel()
        dataLoadingJob = null
        Timber.tag(TAG).d("Data loading job cancelled")
    }
    
    /**
     * Cancel user info loading
     */
    fun cancelUserInfoLoading() {
        userInfoLoadingJob?.cancel()
        userInfoLoadingJob = null
        Timber.tag(TAG).d("User info loading job cancelled")
    }
    
    /**
     * Cancel background refresh
     */
    fun cancelBackgroundRefresh() {
        backgroundRefreshJob?.cancel()
        backgroundRefreshJob = null
        Timber.tag(TAG).d("Background refresh job cancelled")
    }
    
    /**
     * Handle screen pause (cancel all operations)
     */
    fun onScreenPause() {
        Timber.tag(TAG).d("Screen pause - cancelling operations")
        // References are kept here, but a cancelled job's isActive is false, so
        // hasActiveOperations still reports these slots as idle.
        dataLoadingJob?.cancel()
        userInfoLoadingJob?.cancel()
        backgroundRefreshJob?.cancel()
        navigationDebouncer.cancel()
        tabSwitchDebouncer.cancel()
    }
    
    /**
     * Final cleanup: cancel all operations and release the jobs
     */
    fun onCleared() {
        Timber.tag(TAG).d("Lifecycle manager cleared")
        dataLoadingJob?.cancel()
        userInfoLoadingJob?.cancel()
        backgroundRefreshJob?.cancel()
        navigationDebouncer.cancel()
        tabSwitchDebouncer.cancel()
        
        // Unlike onScreenPause, the jobs are released here, so the manager holds no references
        // after clearing.
        dataLoadingJob = null
        userInfoLoadingJob = null
        backgroundRefreshJob = null
    }
    
    /**
     * Check if any operations are active
     */
    fun hasActiveOperations(): Boolean {
        // A null slot counts as idle because null == true evaluates to false.
        return dataLoadingJob?.isActive == true ||
               userInfoLoadingJob?.isActive == true ||
               backgroundRefreshJob?.isActive == true ||
               navigationDebouncer.hasPending() ||
               tabSwitchDebouncer.hasPending()
    }
    
    /**
     * Get operation status
     */
    fun getOperationStatus(): String {
        // Reports the same five checks as hasActiveOperations, for logging, e.g. "Operations
        // Status: DataLoading=true, UserInfo=false, ...".
        return buildString {
            append("Operations Status: ")
            append("DataLoading=${dataLoadingJob?.isActive == true}, ")
            append("UserInfo=${userInfoLoadingJob?.isActive == true}, ")
            append("BackgroundRefresh=${backgroundRefreshJob?.isActive == true}, ")
            append("NavigationPending=${navigationDebouncer.hasPending()}, ")
            append("TabSwitchPending=${tabSwitchDebouncer.hasPending()}")
        }
    }
}
