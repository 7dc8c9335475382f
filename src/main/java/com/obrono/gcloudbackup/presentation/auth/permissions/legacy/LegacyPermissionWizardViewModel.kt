package com.obrono.gcloudbackup.presentation.auth.permissions.legacy

import android.content.Context
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.presentation.auth.permissions.PermissionWizardViewModel
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The legacy wizard's view model: the same steps and rules as [PermissionWizardViewModel].
 */
@HiltViewModel
class LegacyPermissionWizardViewModel @Inject constructor(
    @ApplicationContext context: Context,
    setPreferenceUseCase: SetPreferenceUseCase,
    getPreferenceUseCase: GetPreferenceUseCase,
    backupPermissionManager: BackupPermissionManager
) : PermissionWizardViewModel(context, setPreferenceUseCase, getPreferenceUseCase, backupPermissionManager)
