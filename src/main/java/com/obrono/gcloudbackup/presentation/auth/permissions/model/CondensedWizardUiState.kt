/*
 * Immutable wizard screen state; its defaults describe the WELCOME step with no permission cards,
 * nothing granted, nothing missing, and continuing disabled.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.model

data class CondensedWizardUiState(
    val currentStep: WizardStep = WizardStep.WELCOME,
    val permissions: List<PermissionCardState> = emptyList(),
    val allPermissionsGranted: Boolean = false,
    val missingCount: Int = 0,
    val isLoading: Boolean = false,
    val canContinue: Boolean = false
)
