/*
 * Deletes a model's downloaded file from disk when its row records a local path, then removes the
 * row itself through the DAO.
 */
package com.obrono.gcloudbackup.data.repository

import java.io.File
import timber.log.Timber

internal suspend fun AIModelRepositoryImpl.runDeleteModel(modelId: Int) {
    Timber.tag("AI_REPO").d("→ deleteModel($modelId)")

    val model = dao.getModelById(modelId)
    if (model != null && model.localPath != null) {
        val file = File(model.localPath)
        if (file.exists()) {
            file.delete()
            Timber.tag("AI_REPO").d("   ├─ 🗑️ Deleted file: ${model.localPath}")
        }
    }

    // Runs even when no row or file was found.
    dao.deleteModel(modelId)

    Timber.tag("AI_REPO").d("← deleteModel() ✅ Model $modelId removed")
}
