package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

import timber.log.Timber

/**
 * Writes only the number of photos to the debug log, not their contents.
 */
internal suspend fun logEmittedFiles(list: List<PhotoModel>) {
    Timber.d("FileRepositoryImpl: Emitting ${list.size} files from database")
}
