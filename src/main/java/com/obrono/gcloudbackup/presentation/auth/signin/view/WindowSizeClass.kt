/*
 * Three window size categories, declared in order from COMPACT to EXPANDED.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.view

enum class WindowSizeClass {
    COMPACT,
    MEDIUM,
    EXPANDED
}
