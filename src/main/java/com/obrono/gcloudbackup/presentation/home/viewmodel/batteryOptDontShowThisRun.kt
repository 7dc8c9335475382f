/*
 * Reads the battery-optimization "don't show again this run" preference once, with false as the
 * default.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.first

suspend fun HomeViewModel.batteryOptDontShowThisRun(): Boolean =
    getPreferenceUseCase("home_battery_opt_dont_show_again_this_run", false).first()
