/*
 * Turns a flow of nullable job states into UI values, where a null state gives an empty message
 * and false.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.tracker.BackupJobTracker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<BackupJobTracker.JobState?>.messages(): Flow<String> =
    map { it?.message.orEmpty() }

internal fun Flow<BackupJobTracker.JobState?>.activeStates(): Flow<Boolean> =
    map { it?.isActive == true }
