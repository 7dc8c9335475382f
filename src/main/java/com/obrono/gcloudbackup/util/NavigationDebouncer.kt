package com.obrono.gcloudbackup.util

/**
 * Navigation-specific debouncer with a 500 ms delay to prevent rapid navigation events.
 */
open class NavigationDebouncer : Debouncer(500L)
