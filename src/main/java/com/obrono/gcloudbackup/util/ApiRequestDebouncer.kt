/*
 * Passes delayMs = 1000 to Debouncer; declared open so subclasses can extend it.
 */
package com.obrono.gcloudbackup.util

open class ApiRequestDebouncer : Debouncer(delayMs = 1000)
