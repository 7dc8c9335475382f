/*
 * Lists the states an AI model row can hold in its status column.
 */
package com.obrono.gcloudbackup.data.local.entity

enum class AIModelStatus {
    NOT_DOWNLOADED,
    DOWNLOADING,
    READY,
    FAILED,
    OUTDATED
}
