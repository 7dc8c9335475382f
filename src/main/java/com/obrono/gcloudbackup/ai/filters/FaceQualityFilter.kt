package com.obrono.gcloudbackup.ai.filters

import android.graphics.Bitmap
import com.obrono.gcloudbackup.ai.processors.DetectedFace
import com.obrono.gcloudbackup.ai.processors.FaceLandmarks
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.min
import kotlin.math.pow
import timber.log.Timber

/**
 * Filters out poor quality face crops before they enter the embedding pipeline.
 *
 * Hard gates (confidence, IOD, yaw, landmark ordering) reject a face outright.
 * The remaining factors are combined with a weighted geometric mean, so a single
 * factor at 0 zeros the score.
 */
object FaceQualityFilter {

    private const val TAG = "AI_QUALITY"

    /**
     * Minimum interocular distance in pixels.
     */
    private const val MIN_IOD_PIXELS = 18f

    /**
     * Minimum quality score (weighted geometric mean of all factors) to pass.
     * Range 0.0–1.0. Below 0.5 = rejected.
     */
    private const val MIN_QUALITY_SCORE = 0.5f

    /**
     * Minimum detector confidence score. Below this, likely a false detection.
     */
    private const val MIN_CONFIDENCE = 0.50f

    // ── Factor Weights ──────────────────────────────────────────────────
    // Used as exponents in weighted geometric mean: score = ∏(factor_i ^ weight_i)
    // Normalized to sum = 1.0 before use so the score stays in [0, 1].
    //
    // Any factor at 0 zeros the entire score. Any factor at 1.0 has no effect (1^w = 1).
    // Higher weight = that factor has more influence on the final score.

    /** Pose front-ness. Landmarks only — neutral 0.5 without landmarks. */
    private const val POSE_WEIGHT = 0.35f

    /**
     * Image sharpness (Laplacian variance).
     */
    private const val SHARPNESS_WEIGHT = 0.30f

    /**
     * Face size via IOD. Landmarks when available, bbox proxy as fallback.
     */
    private const val SIZE_WEIGHT = 0.25f

    /**
     * Boundary proximity.
     */
    private const val BOUNDARY_WEIGHT = 0.10f

    /**
     * Overall exposure.
     */
    private const val EXPOSURE_WEIGHT = 0.10f

    /**
     * Maximum allowed yaw offset ratio. If nose is too far from eye center
     * relative to IOD, the face is a pure side profile.
     */
    private const val MAX_YAW_OFFSET = 0.75f

    /**
     * This returns only the pass/fail flag. Score and reason go to the debug log.
     */
    fun passes(face: DetectedFace, originalBitmap: Bitmap): Boolean {
        val result = assess(face, originalBitmap)
        if (!result.passed) {
            Timber.tag(TAG).d("│ │ ⛔ Quality filter rejected: ${result.rejectReason} (score: ${"%.2f".format(result.qualityScore)})")
        } else {
            Timber.tag(TAG).d("│ │ ✅ Quality filter passed (score: ${"%.2f".format(result.qualityScore)})")
        }
        return result.passed
    }

    private fun assess(face: DetectedFace, originalBitmap: Bitmap): QualityResult {
        val bbox = face.boundingBox
        val lm = face.landmarks
        val imgWidth = originalBitmap.width
        val imgHeight = originalBitmap.height

        // ── Hard gates (instant reject) ─────────

        // Gate 1: Confidence
        if (face.confidence < MIN_CONFIDENCE) {
            return rejected("Low confidence: ${"%.2f".format(face.confidence)}")
        }

        // Gate 2 & 3: IOD + yaw need landmarks.
        // When landmarks are missing, these gates are skipped entirely.
        // The size score then falls back to the bbox in the same pass.
        if (lm != null) {
            // Gate 2: IOD (face size)
            val iod = computeIOD(lm)
            if (iod < MIN_IOD_PIXELS) {
                return rejected("IOD too small: ${"%.1f".format(iod)}px")
            }
            // Gate 3: Extreme yaw
            val yawOffset = computeYawOffset(lm)
            if (yawOffset > MAX_YAW_OFFSET) {
                return rejected("Extreme yaw: ${"%.2f".format(yawOffset)}")
            }
            // Sanity: landmarks must be in valid ordering
            val eyeY = (lm.leftEye.y + lm.rightEye.y) / 2f
            val mouthY = (lm.leftMouth.y + lm.rightMouth.y) / 2f
            // Bitmap y grows downward, so the nose must lie between eye height and mouth height.
            // An upside-down or scrambled landmark set fails here.
            if (lm.nose.y < eyeY || lm.nose.y > mouthY) {
                return rejected("Invalid landmark ordering")
            }
        }

        // ── Weighted geometric mean scoring ─────────────────────────
        val poseScore = if (lm != null) computePoseScore(lm) else 0.5f
        val sharpness = computeSharpnessScore(originalBitmap, bbox.x, bbox.y, bbox.width, bbox.height)
        val sizeScore = if (lm != null) {
            computeSizeScore(computeIOD(lm))
        } else {
            computeSizeScoreFromBox(bbox.width, bbox.height)
        }
        val boundaryScore = computeBoundaryScore(
            bbox.x, bbox.y, bbox.width, bbox.height,
            imgWidth, imgHeight
        )
        val exposure = computeExposureScore(originalBitmap, bbox.x, bbox.y, bbox.width, bbox.height)

        // Weighted geometric mean: each score is raised to its weight exponent,
        // then multiplied together. Any score near 0 still zeros the total.
        val scores = floatArrayOf(poseScore, sharpness, sizeScore, boundaryScore, exposure)
        // Weights sum to 1.10, not 1.0, so each is divided by 1.10 before use. For example, pose
        // becomes 0.35 / 1.10 ≈ 0.318 and boundary becomes ≈ 0.091.
        val weightSum = POSE_WEIGHT + SHARPNESS_WEIGHT + SIZE_WEIGHT + BOUNDARY_WEIGHT + EXPOSURE_WEIGHT
        val weights = floatArrayOf(
            POSE_WEIGHT / weightSum,
            SHARPNESS_WEIGHT / weightSum,
            SIZE_WEIGHT / weightSum,
            BOUNDARY_WEIGHT / weightSum,
            EXPOSURE_WEIGHT / weightSum
        )
        val finalScore = weightedGeometricMean(scores, weights)

        val passed = finalScore >= MIN_QUALITY_SCORE
        val reason = if (!passed) {
            "Low quality: ${"%.2f".format(finalScore)}"
        } else null

        return QualityResult(finalScore, passed, reason)
    }

    // ── Metric Computations ─────────────────────────────────────────

    /**
     * Interocular distance — Euclidean distance between left and right eye landmarks.
     */
    private fun computeIOD(lm: FaceLandmarks): Float {
        val dx = lm.leftEye.x - lm.rightEye.x
        val dy = lm.leftEye.y - lm.rightEye.y
        return kotlin.math.sqrt(dx * dx + dy * dy)
    }

    /**
     * Yaw offset ratio: horizontal distance between nose.x and eye_center.x,
     * normalized by IOD. 0 = frontal; above MAX_YAW_OFFSET the face is
     * rejected as a profile.
     */
    private fun computeYawOffset(lm: FaceLandmarks): Float {
        val eyeCenterX = (lm.leftEye.x + lm.rightEye.x) / 2f
        val iod = computeIOD(lm)
        // This returns 1, which exceeds MAX_YAW_OFFSET, so a degenerate eye pair counts as a
        // profile. From assess, Gate 2 has already ensured IOD ≥ 18.
        if (iod < 1f) return 1f // Division guard
        return abs(lm.nose.x - eyeCenterX) / iod
    }

    /**
     * Pose score from eyes + nose (yaw) and eye roll.
     * Mouth landmarks are not used. Yaw weighs 0.75, roll 0.25.
     */
    private fun computePoseScore(lm: FaceLandmarks): Float {
        val yawOffset = computeYawOffset(lm)
        // The divisor 0.65 is below the 0.75 gate. An offset between 0.65 and 0.75 passes Gate 3
        // with yawScore 0, leaving only roll's 0.25 share. An offset of 0.325 gives 0.5.
        val yawScore = (1f - yawOffset / 0.65f).coerceIn(0f, 1f)

        val rollDx = lm.rightEye.x - lm.leftEye.x
        val rollDy = lm.rightEye.y - lm.leftEye.y
        val rollAngle = atan2(rollDy, rollDx) * 180f / PI.toFloat()
        val rollScore = (1f - abs(rollAngle) / 40f).coerceIn(0f, 1f)

        return yawScore * 0.75f + rollScore * 0.25f
    }

    /**
     * Sharpness score using Laplacian variance in normalized [0, 1] range.
     */
    private fun computeSharpnessScore(
        bitmap: Bitmap, bx: Float, by: Float, bw: Float, bh: Float
    ): Float {
        val crop = cropRegion(bitmap, bx, by, bw, bh) ?: return 0.5f
        val variance = computeLaplacianVariance(crop)
        if (crop !== bitmap) crop.recycle()
        // Normalize: 15 = very blurry (→ 0.0), 250+ = sharp (→ 1.0)
        return ((variance - 15f) / 235f).coerceIn(0f, 1f)
    }

    /** Compute Laplacian variance on grayscale 112x112. */
    private fun computeLaplacianVariance(bitmap: Bitmap): Float {
        // Faces are resampled to one fixed size so variance is comparable across face sizes. The
        // 1px border is skipped, giving 110 × 110 = 12100 Laplacian samples.
        val target = 112
        val resized = if (bitmap.width != target || bitmap.height != target) {
            Bitmap.createScaledBitmap(bitmap, target, target, true)
        } else bitmap

        val w = resized.width
        val h = resized.height
        val pixels = IntArray(w * h)
        resized.getPixels(pixels, 0, w, 0, 0, w, h)

        val gray = FloatArray(w * h) { i ->
            val p = pixels[i]
            0.299f * ((p shr 16) and 0xFF) +
                    0.587f * ((p shr 8) and 0xFF) +
                    0.114f * (p and 0xFF)
        }

        var sum = 0.0
        var sumSq = 0.0
        var count = 0

        for (y in 1 until h - 1) {
            for (x in 1 until w - 1) {
                val idx = y * w + x
                val lap = gray[idx - w] + gray[idx + w] +
                        gray[idx - 1] + gray[idx + 1] -
                        4f * gray[idx]
                sum += lap
                sumSq += lap * lap
                count++
            }
        }

        // Only the scaled copy is recycled here. The input crop belongs to the caller, which
        // recycles it.
        if (resized !== bitmap) resized.recycle()

        if (count == 0) return 0f
        val mean = sum / count
        // E[x²] − mean² can dip slightly below 0 from rounding, hence the clamp below.
        val variance = (sumSq / count) - (mean * mean)
        return variance.toFloat().coerceAtLeast(0f)
    }

    /**
     * Face size from IOD. Maps IOD range [18, 45] → [0.0, 1.0].
     */
    private fun computeSizeScore(iod: Float): Float {
        // IOD 31.5 gives 0.5. IOD exactly 18 passes Gate 2 but scores 0 here, which zeros the
        // final score.
        return ((iod - MIN_IOD_PIXELS) / (45f - MIN_IOD_PIXELS)).coerceIn(0f, 1f)
    }

    /**
     * Face size proxy from bbox dimensions when landmarks are missing.
     *
     * Estimates IOD as 0.4 × bbox width, giving a size score on the same
     * 0-1 scale as computeSizeScore(IOD).
     */
    private fun computeSizeScoreFromBox(bboxWidth: Float, bboxHeight: Float): Float {
        // A box 45px wide estimates IOD 18 and scores 0. A box 112.5px or wider scores 1.0.
        val estimatedIOD = bboxWidth * 0.4f
        return computeSizeScore(estimatedIOD)
    }

    /**
     * Boundary proximity score: distance from the bbox to the nearest image edge,
     * relative to the smaller bbox dimension. Reaches 1.0 at 5% of that dimension.
     */
    private fun computeBoundaryScore(
        bx: Float, by: Float, bw: Float, bh: Float,
        imgW: Int, imgH: Int
    ): Float {
        // Standard frame overflow check
        val distances = floatArrayOf(
            bx,
            by,
            imgW - (bx + bw),
            imgH - (by + bh)
        )
        // A bbox crossing an edge gives a negative distance. That clamps to 0 and so zeros the
        // whole score. For a 100px-wide box, 5px from the edge gives 1.0 and 2.5px gives 0.5.
        val minDist = distances.min()
        val minDimension = min(bw, bh)
        if (minDimension <= 0f) return 0f
        val ratio = minDist / minDimension
        return (ratio / 0.05f).coerceIn(0f, 1f)
    }

    /**
     * Exposure score — penalizes crops that are too dark, too bright, or flat.
     *
     * Uses mean luminance (brightness) + standard deviation (contrast):
     * - Mean luminance < 50: too dark
     * - Mean luminance > 200: blown out highlights
     * - Std deviation < 10: flat, no usable contrast
     */
    private fun computeExposureScore(
        bitmap: Bitmap, bx: Float, by: Float, bw: Float, bh: Float
    ): Float {
        val crop = cropRegion(bitmap, bx, by, bw, bh) ?: return 0.5f
        val w = crop.width
        val h = crop.height
        val pixels = IntArray(w * h)
        crop.getPixels(pixels, 0, w, 0, 0, w, h)
        // The pixels were already copied into the array, so the crop can be freed before the loop.
        if (crop !== bitmap) crop.recycle()

        var sum = 0.0
        var sumSq = 0.0
        val count = pixels.size.toDouble()

        for (p in pixels) {
            val luminance = 0.299 * ((p shr 16) and 0xFF) +
                    0.587 * ((p shr 8) and 0xFF) +
                    0.114 * (p and 0xFF)
            sum += luminance
            sumSq += luminance * luminance
        }

        val meanLum = (sum / count).toFloat()
        val stdDev = kotlin.math.sqrt((sumSq / count) - (sum / count) * (sum / count)).toFloat()

        // Brightness score: 0-1, 1 inside [50, 200], falls off toward 0 and 255
        val brightnessScore = when {
            // A mean of 25 gives 0.5, and a mean of 227.5 gives (255 − 227.5) / 55 = 0.5.
            meanLum < 50f -> meanLum / 50f           // too dark → 0-1
            meanLum > 200f -> (255f - meanLum) / 55f  // too bright → 0-1
            else -> 1f                                 // 50-200 = good range
        }.coerceIn(0f, 1f)

        // Contrast score: 0-1, std dev 10 = flat (0), 45+ = good contrast (1)
        val contrastScore = ((stdDev - 10f) / 35f).coerceIn(0f, 1f)

        // Equal weight
        return brightnessScore * 0.5f + contrastScore * 0.5f
    }

    // ── Helpers ──────────────────────────────────────────────────────

    private fun cropRegion(
        bitmap: Bitmap, bx: Float, by: Float, bw: Float, bh: Float
    ): Bitmap? {
        // Clamping keeps the origin inside the bitmap and the size at least 1px. A box lying
        // wholly outside still yields a 1px edge crop rather than failing.
        val x = bx.toInt().coerceIn(0, bitmap.width - 1)
        val y = by.toInt().coerceIn(0, bitmap.height - 1)
        val w = bw.toInt().coerceAtMost(bitmap.width - x).coerceAtLeast(1)
        val h = bh.toInt().coerceAtMost(bitmap.height - y).coerceAtLeast(1)
        return try {
            Bitmap.createBitmap(bitmap, x, y, w, h)
        } catch (e: Exception) {
            // On failure the callers fall back to a neutral 0.5 instead of rejecting the face.
            null
        }
    }

    /**
     * Weighted geometric mean: ∏(scores[i] ^ weights[i]).
     * If any score is 0 → result is 0 regardless of weight.
     * Scores are 0.0–1.0, result stays in 0.0–1.0.
     */
    private fun weightedGeometricMean(scores: FloatArray, weights: FloatArray): Float {
        // If any score is 0, return 0 immediately
        for (s in scores) {
            // This also keeps a negative score away from pow, where a fractional exponent would
            // give NaN.
            if (s <= 0f) return 0f
        }
        var product = 1.0
        for (i in scores.indices) {
            product *= scores[i].toDouble().pow(weights[i].toDouble())
        }
        // The clamp absorbs floating-point rounding. With scores in (0, 1] and normalized weights,
        // the product is already within [0, 1].
        return product.toFloat().coerceIn(0f, 1f)
    }

    /**
     * Hard-gate rejections report score 0. The logged score then shows no partial quality.
     */
    private fun rejected(reason: String) = QualityResult(0f, false, reason)

    private data class QualityResult(
        val qualityScore: Float,
        val passed: Boolean,
        val rejectReason: String? = null
    )
}
