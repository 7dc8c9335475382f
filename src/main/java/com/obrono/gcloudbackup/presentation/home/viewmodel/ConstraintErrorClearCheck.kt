/*
 * Decides whether a constraint error can be cleared. It reads the WiFi-only preference (default
 * true) and the charging-only preference (default false) once each, then tests them against the
 * connection and charging flags given at construction.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.first

internal class ConstraintErrorClearCheck(
    private val model: HomeTabViewModel,
    private val isNetworkConnected: Boolean,
    private val isCharging: Boolean
) {
    suspend fun shouldClearError(): Boolean {
        val wifiOnly = model.getPreferenceUseCase(
            "wifi_only_backup",
            true
        ).first()
        val chargingOnly = model.getPreferenceUseCase(
            "charging_only_backup",
            false
        ).first()

        // With WiFi-only on, the device must be connected and report type "wifi"; for example, a
        // mobile-data connection yields false.
        val networkOk = !wifiOnly || (
            isNetworkConnected && model.networkConnectivityManager.connectionType == "wifi"
        )
        val chargingOk = !chargingOnly || isCharging

        return networkOk && chargingOk
    }
}
