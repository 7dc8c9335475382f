/*
 * Converts album and album-change network objects into local entities, one at a time or a whole
 * list at once. Album timestamps arrive as ISO-8601 text and are turned into epoch milliseconds
 * here, while change records are copied field for field.
 */
package com.obrono.gcloudbackup.data.remote.dto.album

import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

fun AlbumDto.toEntity(): AlbumEntity {
    // Arguments are positional, so their order must match the AlbumEntity constructor; a null
    // shareCreatedAt stays null.
    return AlbumEntity(
        id,
        userId,
        null,
        name,
        description,
        coverFileId,
        photosCount,
        videosCount,
        totalSize,
        parseIso8601ToMillis(createdDate),
        parseIso8601ToMillis(lastModifiedDate),
        isShared,
        shareToken,
        shareCreatedAt?.let { parseIso8601ToMillis(it) }
    )
}

fun AlbumChangeDto.toEntity(): AlbumChangeEntity {
    return AlbumChangeEntity(
        id = id,
        albumId = albumId,
        userId = userId,
        action = action,
        createDate = createDate,
        fileIds = fileIDs
    )
}

/**
 * Input the pattern cannot parse falls back to the current time, for example seconds followed by
 * ".123Z".
 */
private fun parseIso8601ToMillis(iso8601: String): Long {
    return try {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        format.parse(iso8601)?.time ?: System.currentTimeMillis()
    } catch (e: Exception) {
        System.currentTimeMillis()
    }
}

fun List<AlbumDto>.toEntityList(): List<AlbumEntity> = map { it.toEntity() }

fun List<AlbumChangeDto>.toChangeEntityList(): List<AlbumChangeEntity> = map { it.toEntity() }
