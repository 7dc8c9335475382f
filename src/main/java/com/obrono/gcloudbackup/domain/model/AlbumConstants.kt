package com.obrono.gcloudbackup.domain.model

object AlbumConstants {
    // File Types
    const val FILE_TYPE_IMAGE = 2
    const val FILE_TYPE_VIDEO = 3
    
    const val MAX_MULTI_SELECT_COUNT = 200 // Maximum files for multi-select operations
    
    // Album Name Validation
    const val MAX_ALBUM_NAME_LENGTH = 255 // Maximum length for album name
    /**
     * With a minimum of 1, an empty album name falls outside the allowed range.
     */
    const val MIN_ALBUM_NAME_LENGTH = 1 // Minimum length for album name
    
    // Album Description Validation
    const val MAX_ALBUM_DESCRIPTION_LENGTH = 500 // Maximum length for album description
    
    // Pagination
    const val DEFAULT_PAGE_SIZE = 1000 // Default page size
    /**
     * Album lists page at 50, separate from the 1000 of DEFAULT_PAGE_SIZE.
     */
    const val ALBUM_LIST_PAGE_SIZE = 50 // Default page size for album list
    
    // Cache Duration
    const val USER_SESSION_CACHE_DURATION_MS = 60_000L // 60 seconds - user session cache duration
}
