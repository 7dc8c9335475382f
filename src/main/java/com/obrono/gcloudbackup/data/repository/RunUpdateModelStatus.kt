/*
 * Logs and writes a new status for one model row through the DAO, with no existence check.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import timber.log.Timber

internal suspend fun AIModelRepositoryImpl.runUpdateModelStatus(modelId: Int, status: AIModelStatus) {
    Timber.tag("AI_REPO").d("→ updateModelStatus($modelId) → $status")
    dao.updateStatus(modelId, status)
}
