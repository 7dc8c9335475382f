package com.obrono.gcloudbackup.domain.usecase.preferences

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Reads the backup settings the web account keeps for the user's devices (each machine's
 * deviceSetting object: wifi_only, low_battery_guard) and compares wifi_only with the phone's
 * Wi-Fi-only preference. It is handed no preference writer, so it returns the web values that
 * differ from the phone's, keyed by the phone's preference names.
 */
class SyncUserSettingsUseCase(
    private val userDataRepository: UserDataRepository,
    private val getPreferenceUseCase: GetPreferenceUseCase
) {
    suspend operator fun invoke(): Map<String, Boolean> {
        val info = userDataRepository.getUserInfo() as? RequestState.Success ?: return emptyMap()
        val webSettings = info.data.data?.machines.orEmpty()
            .mapNotNull { it?.deviceSetting as? Map<*, *> }
            .firstOrNull { it.containsKey("wifi_only") } ?: return emptyMap()
        val webWifiOnly = webSettings["wifi_only"] as? Boolean ?: return emptyMap()
        val localWifiOnly = getPreferenceUseCase(PreferenceKeys.Settings.WIFI_ONLY_BACKUP, true).first()
        Timber.d("SyncUserSettings: web wifi_only=$webWifiOnly, low_battery_guard=${webSettings["low_battery_guard"]}, phone=$localWifiOnly")
        return if (webWifiOnly != localWifiOnly) mapOf(PreferenceKeys.Settings.WIFI_ONLY_BACKUP to webWifiOnly) else emptyMap()
    }
}
