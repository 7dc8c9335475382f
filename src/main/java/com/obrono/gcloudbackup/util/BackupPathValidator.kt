package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.data.remote.FirebaseService
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Validates backup paths against a remote path-segment length limit.
 *
 * Both the parent path and the last path component of a backup path must stay
 * within the limit. The limit is refreshed from [FirebaseService] via
 * [refreshLimit]; lengths are measured in code points.
 */
@Singleton
class BackupPathValidator @Inject constructor(
    private val firebaseService: FirebaseService
) {

    /**
     * Volatile so that a limit written by refreshLimit on one thread is seen by checks running on
     * other threads.
     */
    @Volatile
    private var maxPathSegmentChars: Int = DEFAULT_MAX_PATH_SEGMENT_CHARS

    /** The limit applied to both the per-segment and coarse checks (chars). */
    val limitChars: Int get() = maxPathSegmentChars

    /** Minimum length used by the coarse path pre-filter (chars). */
    fun getCoarsePrefilterMinChars(): Int = maxPathSegmentChars

    /** Re-reads the limit; keeps the current value if that fails. */
    suspend fun refreshLimit() {
        try {
            // On any exception the previous value stays, so the default applies until a fetch
            // succeeds.
            maxPathSegmentChars = firebaseService.getBackupMaxPathChars()
        } catch (e: Exception) {
            Timber.e(e, "BackupPathValidator: failed to refresh limit, keeping $maxPathSegmentChars")
        }
    }

    /**
     * True if both the parent path and the name of [userBackupPath] are within
     * the limit. Null or blank paths are treated as eligible.
     */
    fun isPathEligible(userBackupPath: String?): Boolean {
        if (userBackupPath.isNullOrBlank()) return true
        // E.g. "a/b/c.jpg" gives parent "a/b" (3) and name "c.jpg" (5). A path with no '/' has an
        // empty parent and the whole path as its name.
        val parent = parentPathOf(userBackupPath)
        // Count code points, not UTF-16 units, so surrogate pairs (e.g. emoji)
        // count as one character.
        val name = userBackupPath.substringAfterLast('/')
        val parentLen = parent.codePointCount(0, parent.length)
        val nameLen = name.codePointCount(0, name.length)
        // The limit is inclusive: with the default 252, a 252-code-point name passes and a 253 one
        // fails.
        return parentLen <= maxPathSegmentChars && nameLen <= maxPathSegmentChars
    }

    /**
     * Returns an empty string when the path contains no '/'.
     */
    fun parentPathOf(userBackupPath: String): String =
        userBackupPath.substringBeforeLast('/', "")

    companion object {
        /** Fallback limit, used until a value is loaded via [refreshLimit]. */
        const val DEFAULT_MAX_PATH_SEGMENT_CHARS = 252
    }
}
