/*
 * Names the four restore states that RestoreProgress carries: idle, running, completed, failed.
 */
package com.obrono.gcloudbackup.domain.repository

enum class RestoreStatus {
    IDLE, IN_PROGRESS, COMPLETED, ERROR
}
