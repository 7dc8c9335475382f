package com.obrono.gcloudbackup.ai.util

import java.io.File
import timber.log.Timber

/**
 * Utility functions for validating AI processing data.
 *
 * These validations ensure:
 * - File paths exist and are accessible
 * - Bounding boxes are within image bounds and have valid dimensions
 * - Confidence scores are in valid ranges
 * - Labels are not empty or null
 */
object ValidationUtils {

    private const val TAG = "AI_VALID"

    // ============ FILE VALIDATION ============

    /**
     * Validates that a file path is not empty and the file exists.
     *
     * @param path The file path to validate (can be null)
     * @return ValidationResult indicating success or specific failure reason
     */
    fun validateFilePath(path: String?): FileValidationResult {
        if (path.isNullOrBlank()) {
            Timber.tag(TAG).w("│ File validation failed: Empty or blank path")
            // A null path is reported as an empty string, since the result's path is non-null.
            return FileValidationResult.InvalidPath(path ?: "", "Path is empty or blank")
        }

        val file = File(path)

        // Order matters: File.length() also returns 0 for a missing path, so existence is tested
        // first to keep NotFound apart from EmptyFile. Each result reports only the first failing
        // check.
        if (!file.exists()) {
            Timber.tag(TAG).w("│ File validation failed: File not found - $path")
            return FileValidationResult.NotFound(path)
        }

        if (!file.isFile) {
            Timber.tag(TAG).w("│ File validation failed: Not a file - $path")
            return FileValidationResult.NotAFile(path)
        }

        if (!file.canRead()) {
            Timber.tag(TAG).w("│ File validation failed: No read permission - $path")
            return FileValidationResult.NoReadPermission(path)
        }

        if (file.length() == 0L) {
            Timber.tag(TAG).w("│ File validation failed: Empty file - $path")
            return FileValidationResult.EmptyFile(path)
        }

        Timber.tag(TAG).v("│ File validation passed: $path (${file.length()} bytes)")
        return FileValidationResult.Valid
    }

    /**
     * Quick check if file path is valid.
     *
     * @param path The file path to validate
     * @return true if the path points to an existing, readable, non-empty file
     */
    fun isValidFilePath(path: String?): Boolean {
        return validateFilePath(path).isValid
    }

    // ============ BOUNDING BOX VALIDATION ============

    /**
     * Validates bounding box coordinates and dimensions.
     *
     * Checks that:
     * - x and y are >= 0 (top-left is not negative)
     * - width and height are > 0 (box has positive size)
     * - width and height are at least minSize
     * - x + width <= imageWidth (right edge within image)
     * - y + height <= imageHeight (bottom edge within image)
     *
     * @param x Left X coordinate
     * @param y Top Y coordinate
     * @param width Box width in pixels
     * @param height Box height in pixels
     * @param imageWidth Source image width
     * @param imageHeight Source image height
     * @param minSize Minimum allowed dimension (default: 10 pixels)
     * @return BoundingBoxValidationResult with success/failure and details
     */
    fun validateBoundingBox(
        x: Int,
        y: Int,
        width: Int,
        height: Int,
        imageWidth: Int,
        imageHeight: Int,
        minSize: Int = 10
    ): BoundingBoxValidationResult {
        // Every check runs and appends, with no early return, so the caller sees all failures at
        // once rather than just the first.
        val errors = mutableListOf<String>()

        // Check non-negative coordinates
        if (x < 0) {
            errors.add("X coordinate is negative: $x")
        }
        if (y < 0) {
            errors.add("Y coordinate is negative: $y")
        }

        // Check positive dimensions
        if (width <= 0) {
            errors.add("Width is not positive: $width")
        }
        if (height <= 0) {
            errors.add("Height is not positive: $height")
        }

        // Check minimum size
        if (width > 0 && width < minSize) {
            errors.add("Width too small: $width (minimum: $minSize)")
        }
        if (height > 0 && height < minSize) {
            errors.add("Height too small: $height (minimum: $minSize)")
        }

        // Check bounds
        if (x >= 0 && width > 0) {
            val right = x + width
            if (right > imageWidth) {
                errors.add("Right edge exceeds image width: $right > $imageWidth")
            }
        }

        if (y >= 0 && height > 0) {
            val bottom = y + height
            if (bottom > imageHeight) {
                errors.add("Bottom edge exceeds image height: $bottom > $imageHeight")
            }
        }

        if (errors.isNotEmpty()) {
            Timber.tag(TAG).w("│ Bounding box validation failed: ${errors.joinToString(", ")}")
        }

        return BoundingBoxValidationResult(
            isValid = errors.isEmpty(),
            errors = errors
        )
    }

    // ============ CONFIDENCE VALIDATION ============

    /**
     * Validates that a confidence score is in valid range.
     *
     * @param confidence The confidence score to validate
     * @param minConfidence Minimum allowed (default: 0.0)
     * @param maxConfidence Maximum allowed (default: 1.0)
     * @return true if confidence is valid
     */
    fun isValidConfidence(
        confidence: Float,
        minConfidence: Float = 0.0f,
        maxConfidence: Float = 1.0f
    ): Boolean {
        // NaN would fail the range test anyway, but this gives it its own log message. It also
        // rejects infinity even when a caller passes an infinite bound.
        if (confidence.isNaN() || confidence.isInfinite()) {
            Timber.tag(TAG).w("│ Confidence validation failed: NaN or Infinite value")
            return false
        }

        // Both bounds are inclusive, so exactly 0.0 and 1.0 pass with the defaults.
        val isValid = confidence >= minConfidence && confidence <= maxConfidence
        if (!isValid) {
            Timber.tag(TAG).w("│ Confidence validation failed: $confidence not in [$minConfidence, $maxConfidence]")
        }

        return isValid
    }

    /**
     * Validates a map of label confidences.
     *
     * @param confidences Map of label -> confidence
     * @return Pair of (valid count, list of invalid labels)
     */
    fun validateLabelConfidences(
        confidences: Map<String, Float>
    ): Pair<Int, List<String>> {
        val invalidLabels = mutableListOf<String>()
        var validCount = 0

        // Each entry is checked against the default 0..1 range. The valid count plus the invalid
        // list size always equals the map size, and an empty map gives (0, empty) without logging.
        confidences.forEach { (label, confidence) ->
            if (isValidConfidence(confidence)) {
                validCount++
            } else {
                // Invalid entries are kept as "label: confidence" text, not as bare labels.
                invalidLabels.add("$label: $confidence")
            }
        }

        if (invalidLabels.isNotEmpty()) {
            Timber.tag(TAG).w("│ Label confidence validation: ${invalidLabels.size} invalid out of ${confidences.size}")
        }

        return Pair(validCount, invalidLabels)
    }

    // ============ JPEG DATA VALIDATION ============

    /**
     * Validates JPEG data bytes.
     *
     * Checks:
     * - Not null or empty
     * - Minimum size
     * - JPEG magic bytes (FF D8 FF)
     *
     * @param jpegBytes JPEG byte data
     * @return true if data appears to be valid JPEG
     */
    fun isValidJpegData(jpegBytes: ByteArray?): Boolean {
        if (jpegBytes == null || jpegBytes.isEmpty()) {
            Timber.tag(TAG).w("│ JPEG validation failed: Null or empty data")
            return false
        }

        // Minimum JPEG size (header + minimal data)
        if (jpegBytes.size < MIN_JPEG_SIZE) {
            Timber.tag(TAG).w("│ JPEG validation failed: Too small (${jpegBytes.size} bytes, min: 100)")
            return false
        }

        // Check JPEG magic bytes (FF D8 FF)
        if (jpegBytes.size >= 3) {
            // Kotlin bytes are signed, so the constant is built with toByte() to make 0xFF compare
            // equal to -1. Only the first three bytes are inspected.
            if (jpegBytes[0] != JPEG_MAGIC_BYTES[0] ||
                jpegBytes[1] != JPEG_MAGIC_BYTES[1] ||
                jpegBytes[2] != JPEG_MAGIC_BYTES[2]) {
                Timber.tag(TAG).w("│ JPEG validation failed: Invalid magic bytes (expected FF D8 FF)")
                return false
            }
        }

        Timber.tag(TAG).v("│ JPEG validation passed: ${jpegBytes.size} bytes")
        return true
    }

    /**
     * Validates a RAW file's embedded thumbnail byte array.
     * The thumbnail must pass the JPEG data validation.
     *
     * @param thumbnailBytes Thumbnail byte data
     * @return true if data appears to be valid thumbnail
     */
    fun isValidRawThumbnail(thumbnailBytes: ByteArray?): Boolean {
        // This check returns before the JPEG check so missing data gets a thumbnail-specific
        // message. When non-null data fails, both the JPEG and the thumbnail warnings are logged.
        if (thumbnailBytes == null || thumbnailBytes.isEmpty()) {
            Timber.tag(TAG).w("│ RAW thumbnail validation failed: No thumbnail data")
            return false
        }

        val isValid = isValidJpegData(thumbnailBytes)
        if (!isValid) {
            Timber.tag(TAG).w("│ RAW thumbnail validation failed: Not valid JPEG thumbnail")
        }

        return isValid
    }

    // ============ LABEL VALIDATION ============

    /**
     * Validates a label string.
     *
     * @param label The label to validate
     * @return true if label is valid (not null, not blank, reasonable length)
     */
    fun isValidLabel(label: String?): Boolean {
        // Null or blank labels are rejected without logging, unlike the length failure below.
        if (label.isNullOrBlank()) {
            return false
        }

        // Check reasonable length
        if (label.length > MAX_LABEL_LENGTH) {
            Timber.tag(TAG).w("│ Label validation failed: Too long (${label.length} chars, max: $MAX_LABEL_LENGTH)")
            return false
        }

        return true
    }

    // ============ CONSTANTS ============

    /** JPEG file start marker bytes (Start of Image) */
    private val JPEG_MAGIC_BYTES = byteArrayOf(
        0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte()
    )

    /** Maximum allowed label length */
    private const val MAX_LABEL_LENGTH = 100

    /** Minimum JPEG size in bytes */
    private const val MIN_JPEG_SIZE = 100

    // ============ RESULT DATA CLASSES ============

    /**
     * Result of file path validation.
     */
    sealed class FileValidationResult {
        object Valid : FileValidationResult()
        data class NotFound(val path: String) : FileValidationResult()
        data class NotAFile(val path: String) : FileValidationResult()
        data class NoReadPermission(val path: String) : FileValidationResult()
        data class EmptyFile(val path: String) : FileValidationResult()
        data class InvalidPath(val path: String, val reason: String) : FileValidationResult()

        /**
         * This is true only for Valid, so any failure subtype reads as invalid.
         */
        val isValid: Boolean get() = this is Valid
    }

    /**
     * Result of bounding box validation.
     */
    data class BoundingBoxValidationResult(
        val isValid: Boolean,
        val errors: List<String>
    )

}
