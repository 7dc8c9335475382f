package com.obrono.gcloudbackup.util

/**
 * Specialized debouncer for tab switching
 */
open class TabSwitchDebouncer : Debouncer(200)
