package com.obrono.gcloudbackup.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Watches the device's connectivity through a ConnectivityManager network callback and publishes
 * whether a validated internet connection is available. Lost and changed events are not taken
 * at face value: each one is confirmed by a fresh check after a short debounce and again after a
 * fallback delay, and only the latest event publishes.
 */
@Singleton
class NetworkConnectivityManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    internal val DEBOUNCE_DELAY = 500L

    @Volatile
    internal var lastConnectivityChange = 0L

    internal val _isConnected = MutableStateFlow(checkActualConnectivity())
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    @Volatile
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    init {
        startMonitoring()
    }

    /** The same connectivity state as [isConnected], for callers that ask for it as a call. */
    @JvmName("isConnectedFlow")
    fun isConnected(): StateFlow<Boolean> = isConnected

    /** "wifi", "cellular", "ethernet", "other" or "none", from the active network's transports. */
    val connectionType: String
        get() {
            val capabilities = activeCapabilities() ?: return "none"
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        }

    fun isCurrentlyConnected(): Boolean {
        val connected = checkActualConnectivity()
        if (_isConnected.value != connected) _isConnected.value = connected
        return connected
    }

    fun isConnectedToWifi(): Boolean =
        activeCapabilities()?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    fun isNetworkUnmetered(): Boolean =
        activeCapabilities()?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) == true

    fun isActiveNetworkMetered(): Boolean = connectivityManager.isActiveNetworkMetered

    fun isMonitoringActive(): Boolean = networkCallback != null

    fun getDetailedConnectivityStatus(): String =
        "connected=${checkActualConnectivity()}, published=${_isConnected.value}, " +
            "type=$connectionType, unmetered=${isNetworkUnmetered()}, monitoring=${isMonitoringActive()}"

    /** Publishes the current state right away. */
    fun refreshConnectivity() {
        lastConnectivityChange = System.currentTimeMillis()
        _isConnected.value = checkActualConnectivity()
    }

    /** Publishes the current state right away, and confirms it again after the debounce delay. */
    fun checkConnectivityImmediately() {
        refreshConnectivity()
        val timestamp = lastConnectivityChange
        scope.launch { capabilitiesDebounceCheck(timestamp) }
    }

    fun stopMonitoring() {
        val callback = networkCallback ?: return
        networkCallback = null
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (e: Exception) {
            Timber.w(e, "NetworkConnectivityManager: Failed to unregister network callback")
        }
        Timber.d("NetworkConnectivityManager: Monitoring stopped")
    }

    fun restartMonitoring() {
        stopMonitoring()
        startMonitoring()
        refreshConnectivity()
    }

    private fun startMonitoring() {
        if (networkCallback != null) return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                lastConnectivityChange = System.currentTimeMillis()
                val timestamp = lastConnectivityChange
                scope.launch { capabilitiesDebounceCheck(timestamp) }
                scope.launch { capabilitiesFallbackCheck(timestamp) }
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                lastConnectivityChange = System.currentTimeMillis()
                val timestamp = lastConnectivityChange
                scope.launch { capabilitiesDebounceCheck(timestamp) }
                scope.launch { capabilitiesFallbackCheck(timestamp) }
            }

            override fun onLost(network: Network) {
                lastConnectivityChange = System.currentTimeMillis()
                val timestamp = lastConnectivityChange
                scope.launch { lostDebounceCheck(timestamp) }
                scope.launch { lostFallbackCheck(timestamp) }
            }
        }
        try {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, callback)
            networkCallback = callback
            Timber.d("NetworkConnectivityManager: Monitoring started")
        } catch (e: Exception) {
            Timber.e(e, "NetworkConnectivityManager: Failed to register network callback")
        }
    }

    /** True when the active network has internet access that the system has validated. */
    internal fun checkActualConnectivity(): Boolean {
        val capabilities = activeCapabilities() ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    private fun activeCapabilities(): NetworkCapabilities? {
        val network = connectivityManager.activeNetwork ?: return null
        return connectivityManager.getNetworkCapabilities(network)
    }
}
