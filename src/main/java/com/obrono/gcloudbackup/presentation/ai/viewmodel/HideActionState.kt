package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * Hide/Unhide action state for multi-select
 */
enum class HideActionState {
    /**
     * The three cases cover every non-empty selection without overlap.
     */
    HIDE,      // All selected items are visible
    UNHIDE,    // All selected items are hidden
    MIXED      // Mix of hidden and visible
}
