/*
 * Reads one page of photos from userFileDao and returns it unchanged, logging the offset and the
 * years the page covers.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.DateTimeHelper

import timber.log.Timber

internal suspend fun getPhotosPaginated(
    repository: FileRepositoryImpl,
    page: Int,
    pageSize: Int,
): List<PhotoModel> {
    // Pages are zero-based. For example, page 2 with pageSize 50 gives offset 100, which covers
    // rows 100 to 149.
    val offset = page * pageSize
    Timber.d("FileRepositoryImpl: Getting photos page $page (offset=$offset, limit=$pageSize)")

    val photos = repository.userFileDao.getPhotosPaginated(
        limit = pageSize,
        offset = offset
    )

    // Grouped only to log which years this page covers
    val groupedByYear =
        photos.groupBy { DateTimeHelper.getYearFromTimestamp(it.modificationDate).toString() }
    Timber.d("FileRepositoryImpl: Page $page contains photos from years: ${groupedByYear.keys}")

    return photos
}
