/*
 * Reads the exact-alarm "don't show again this run" preference once, with false as the default.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.first

suspend fun HomeViewModel.exactAlarmDontShowThisRun(): Boolean =
    getPreferenceUseCase("home_exact_alarm_dont_show_again_this_run", false).first()
