package com.obrono.gcloudbackup.util

/**
 * Debouncer for search input with an 800ms delay.
 */
open class SearchDebouncer : Debouncer(800)
