/*
 * Lists the wizard's three stages, declared in order: welcome, all permissions, completion.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.model

enum class WizardStep {
    WELCOME,
    ALL_PERMISSIONS,
    COMPLETION
}
