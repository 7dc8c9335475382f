/*
 * Reads the exact-alarm "don't show again" preference once, with false as the default.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.first

suspend fun HomeViewModel.exactAlarmDontShow(): Boolean =
    getPreferenceUseCase("home_exact_alarm_dont_show_again", false).first()
