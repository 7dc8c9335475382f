/*
 * Gates face detection on an image's labels. Each label is lowercased and trimmed, then looked up
 * by exact match in three fixed label sets, and any hit means faces should be processed. The
 * confidence-aware variant also requires a minimum score for each tier, with a higher bar for
 * tiers 2 and 3, and logs the matches under the AI_FILTER tag. Two helpers report the first tier a
 * label list hits and which labels fell into which tier. The object holds only immutable sets, so
 * calls share no mutable state and need no particular order.
 */
package com.obrono.gcloudbackup.ai.filters

import timber.log.Timber

/**
 * Decides whether on-device face detection should run for an image, based on its labels.
 */
object FaceDetectionLabelFilter {

    private const val TAG = "AI_FILTER"

    /**
     * Matching is exact after normalization, so entries must be lowercase with single spaces; a
     * label like "smiling" will not hit "smile".
     */
    private val TIER_1_LABELS = setOf(
        "person", "people", "human", "man", "woman", "boy", "girl", "child", "baby", "toddler",
        "adult", "teen", "teenager", "athlete", "player", "model", "celebrity", "actor", "singer",
        "face", "head", "hair", "beard", "mouth", "smile", "ear", "eyelash", "eye", "nose",
        "cheek", "chin", "forehead", "eyebrow", "moustache", "mustache", "glasses", "eyeglasses",
        "sunglasses", "lip", "lips", "teeth", "wrinkle", "freckle",
        "team", "crowd", "group", "audience", "congregation",
        "sitting", "standing", "walking", "running", "posing", "dancing"
    )

    /**
     * In the confidence-aware check these labels need a score of at least 0.65, against 0.50 for
     * the first set.
     */
    private val TIER_2_LABELS = setOf(
        "portrait", "selfie", "photograph", "photo", "picture", "headshot", "profile",
        "friend", "friends", "friendship", "family", "couple", "love", "romance", "kiss", "hug", "embrace",
        "party", "celebration", "event", "gathering", "meeting", "conference",
        "fun", "entertainment", "performance", "concert", "show",
        "sports", "game", "competition", "match",
        "travel", "vacation", "tourism", "tourist",
        "jacket", "outerwear", "blazer", "coat", "dress", "shirt", "pants", "jeans", "shorts",
        "suit", "tuxedo", "gown", "skirt", "blouse", "uniform", "costume", "jersey",
        "hat", "cap", "scarf", "tie", "bow tie",
        "shoe", "shoes", "sneaker", "sneakers", "boot", "boots", "heel", "heels"
    )

    /**
     * These need at least 0.75 in the confidence-aware check, the strictest of the three
     * thresholds.
     */
    private val TIER_3_LABELS = setOf(
        "wedding", "wedding dress", "bride", "groom", "marriage", "ceremony",
        "graduation", "birthday", "anniversary", "reception",
        "banquet", "dinner", "lunch", "brunch",
        "restaurant", "cafe", "bar",
        "church", "temple", "mosque", "synagogue", "worship", "prayer",
        "office", "desk", "computer", "laptop", "meeting room", "presentation",
        "monochrome", "black and white", "fashion", "style",
        "snapshot", "candid", "street photography"
    )

    /**
     * Returns true as soon as any normalized label is found in any of the three sets; no
     * confidence is considered here.
     */
    fun shouldProcessFaces(labels: List<String>): Boolean {
        // An empty label list leads to running detection rather than skipping it.
        if (labels.isEmpty()) {
            return true
        }

        val normalizedLabels = labels.map { it.lowercase().trim() }

        return normalizedLabels.any {
            TIER_1_LABELS.contains(it) ||
                    TIER_2_LABELS.contains(it) ||
                    TIER_3_LABELS.contains(it)
        }
    }

    /**
     * Each pair is a label and its score, and a label counts only if its score meets its tier's
     * threshold, inclusive. For example, ("smile", 0.55) passes the 0.50 bar and returns true,
     * while ("wedding", 0.70) falls short of 0.75 and on its own returns false.
     */
    fun shouldProcessFacesWithConfidence(labels: List<Pair<String, Float>>): Boolean {
        Timber.tag(TAG).d("→ shouldProcessFacesWithConfidence() called")
        Timber.tag(TAG).d("  Input labels: ${labels.size}")

        if (labels.isEmpty()) {
            Timber.tag(TAG).d("← No labels, returning true (conservative)")
            return true
        }

        val tier1Matches = mutableListOf<String>()
        val tier2Matches = mutableListOf<String>()
        val tier3Matches = mutableListOf<String>()

        // Each label is checked against all three sets independently; the match lists serve the
        // log, and the decision only needs one of them to be non-empty.
        labels.forEach { (label, confidence) ->
            val normalizedLabel = label.lowercase().trim()

            if (normalizedLabel in TIER_1_LABELS) {
                if (confidence >= 0.50f) {
                    // String.format without a locale uses the default one, so the decimal
                    // separator in the log may vary by device.
                    tier1Matches.add("$normalizedLabel (${String.format("%.2f", confidence)})")
                }
            }

            if (normalizedLabel in TIER_2_LABELS) {
                if (confidence >= 0.65f) {
                    tier2Matches.add("$normalizedLabel (${String.format("%.2f", confidence)})")
                }
            }

            if (normalizedLabel in TIER_3_LABELS) {
                if (confidence >= 0.75f) {
                    tier3Matches.add("$normalizedLabel (${String.format("%.2f", confidence)})")
                }
            }
        }

        Timber.tag(TAG).d("  Tier 1 matches (≥0.50): ${tier1Matches.ifEmpty { listOf("none") }}")
        Timber.tag(TAG).d("  Tier 2 matches (≥0.65): ${tier2Matches.ifEmpty { listOf("none") }}")
        Timber.tag(TAG).d("  Tier 3 matches (≥0.75): ${tier3Matches.ifEmpty { listOf("none") }}")

        val shouldProcess = tier1Matches.isNotEmpty() ||
                tier2Matches.isNotEmpty() ||
                tier3Matches.isNotEmpty()

        // Log which tier triggered face-related processing
        val matchedTier = when {
            // Picks the lowest-numbered tier that matched, for the log line only; 0 means no label
            // passed its threshold.
            tier1Matches.isNotEmpty() -> 1
            tier2Matches.isNotEmpty() -> 2
            tier3Matches.isNotEmpty() -> 3
            else -> 0
        }
        Timber.tag(TAG).d("← shouldProcessFaces = $shouldProcess (tier: $matchedTier)")

        return shouldProcess
    }

    /**
     * Get the highest tier matched by the labels.
     *
     * @param labels List of label strings
     * @return Lowest matching tier number (1-3), or 0 if no match found
     */
    fun getHighestTierMatch(labels: List<String>): Int {
        // Without scores, one tier-1 label outranks any number of tier-2 or tier-3 labels; an
        // empty list yields 0.
        val normalizedLabels = labels.map { it.lowercase().trim() }

        return when {
            normalizedLabels.any { it in TIER_1_LABELS } -> 1
            normalizedLabels.any { it in TIER_2_LABELS } -> 2
            normalizedLabels.any { it in TIER_3_LABELS } -> 3
            else -> 0
        }
    }

    /**
     * Get which labels matched which tier.
     *
     * @param labels List of label strings
     * @return Map with tier numbers (1-3) as keys and lists of matched labels as values
     */
    fun getMatchedLabels(labels: List<String>): Map<Int, List<String>> {
        val normalizedLabels = labels.map { it.lowercase().trim() }
        val result = mutableMapOf<Int, MutableList<String>>()

        // Each label goes under the first set it appears in, checked in tier order. Unmatched
        // labels are dropped and duplicates are kept, so ["Face", "face"] gives {1=[face, face]}.
        // A tier with no matches gets no key at all.
        for (label in normalizedLabels) {
            when {
                label in TIER_1_LABELS -> result.getOrPut(1) { mutableListOf() }.add(label)
                label in TIER_2_LABELS -> result.getOrPut(2) { mutableListOf() }.add(label)
                label in TIER_3_LABELS -> result.getOrPut(3) { mutableListOf() }.add(label)
            }
        }
        return result
    }
}
