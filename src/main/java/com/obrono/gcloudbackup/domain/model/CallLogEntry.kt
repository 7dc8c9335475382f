package com.obrono.gcloudbackup.domain.model

/**
 * One call of a call logs backup. type is the CallLog.Calls type (1 incoming, 2 outgoing,
 * 3 missed ...); date is in epoch milliseconds and duration in seconds.
 */
data class CallLogEntry(
    val number: String,
    val name: String?,
    val date: Long,
    val duration: Long,
    val type: Int
)
