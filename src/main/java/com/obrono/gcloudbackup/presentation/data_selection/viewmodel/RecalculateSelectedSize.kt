/*
 * Calls calculateTotalSelectedSize and adds no logic of its own.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

internal suspend fun DataSelectionViewModel.recalculateSelectedSize() {
    calculateTotalSelectedSize()
}
