/*
 * Closed set of two logout signals, so a when can be exhaustive.
 */
package com.obrono.gcloudbackup.util

sealed class LogoutEvent {
    data object LogoutRequired : LogoutEvent()
    data object AccountError : LogoutEvent()
}
