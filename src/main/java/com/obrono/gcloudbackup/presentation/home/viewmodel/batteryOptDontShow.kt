/*
 * Reads the current battery-optimization "don't show again" preference once, with false as the
 * default.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.first

suspend fun HomeViewModel.batteryOptDontShow(): Boolean =
    getPreferenceUseCase("home_battery_opt_dont_show_again", false).first()
