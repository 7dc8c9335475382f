/*
 * Lists ALL plus seven call-log categories a filter can select.
 */
package com.obrono.gcloudbackup.presentation.restore.view

enum class CallLogFilter {
    ALL,
    INCOMING,
    OUTGOING,
    MISSED,
    CANCELLED,
    VOICEMAIL,
    BLOCKED,
    ANSWERED_EXTERNALLY
}
