package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.os.Build
import com.obrono.gcloudbackup.util.AlarmPermissionHelper

/**
 * Whether the exact-alarm dialog should be shown: only on Android 12 and
 * later, only while alarms can't be scheduled, and only if the permission
 * manager allows it.
 */
internal class ExactAlarmDialogCheck(private val viewModel: HomeViewModel) {
    /**
     * && short-circuits, so the alarm capability is checked only on Android 12+, and the
     * permission manager only when alarms can't be scheduled.
     */
    suspend operator fun invoke(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            !AlarmPermissionHelper.verifyAlarmSchedulingCapability(viewModel.context) &&
            viewModel.backupPermissionManager.shouldShowExactAlarmDialog()
}
