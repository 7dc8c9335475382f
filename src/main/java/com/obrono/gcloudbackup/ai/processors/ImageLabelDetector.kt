package com.obrono.gcloudbackup.ai.processors

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.label.ImageLabeler
import com.google.mlkit.vision.label.ImageLabeling
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * IMAGE LABELING DETECTOR
 * 
 * Uses ML Kit's Image Labeling API to automatically identify objects, scenes, and concepts in images.
 * Examples: "Sunset", "Mountain", "Dog", "Car", "Building", "Food", "Person"
 */
@Singleton
class ImageLabelDetector @Inject constructor() {
    
    companion object {
        private const val TAG = "AI_LABELS"
        private const val CONFIDENCE_THRESHOLD = 0.7f  // 70% confidence
        private const val TARGET_SIZE = 1024
    }
    
    // ML Kit Image Labeler instance (lazy initialized)
    private val labeler: ImageLabeler by lazy {
        // ML Kit drops labels below 0.7 confidence, so an image can yield no labels at all.
        val options = ImageLabelerOptions.Builder()
            .setConfidenceThreshold(CONFIDENCE_THRESHOLD)
            .build()
        ImageLabeling.getClient(options)
    }

    /**
     * Detect and classify image labels
     * Optimized for performance with proper memory management
     * 
     * @param imagePath Absolute path to the image file
     * @return List of detected labels with confidence scores
     */
    suspend fun detectLabels(imagePath: String): List<DetectedLabel> = withContext(Dispatchers.Default) {
        var bitmap: Bitmap? = null
        
        try {
            Timber.tag(TAG).d("→ detectLabels() called for: $imagePath")
            val startTime = System.currentTimeMillis()
            
            // Step 1: Load and preprocess image (optimized for labeling)
            Timber.tag(TAG).d("  Loading image...")
            val loadStartTime = System.currentTimeMillis()
            bitmap = loadImageForLabeling(imagePath)
            val loadTime = System.currentTimeMillis() - loadStartTime
            // This is null when the file is missing or can't be decoded. That case yields an empty
            // list, not an exception.
            bitmap ?: run {
                Timber.tag(TAG).w("  \u26a0\ufe0f Failed to load image")
                return@withContext emptyList()
            }
            
            Timber.tag(TAG).d("  Image loaded in ${loadTime}ms: ${bitmap.width}x${bitmap.height}, ${bitmap.byteCount} bytes")
            
            Timber.tag(TAG).d("  Creating InputImage...")
            
            // Step 2: Process image to get labels
            Timber.tag(TAG).d("  Running MLKit labeler (threshold=${CONFIDENCE_THRESHOLD})...")
            val mlkitStartTime = System.currentTimeMillis()
            val labels = detectLabels(bitmap)
            val mlkitTime = System.currentTimeMillis() - mlkitStartTime
            Timber.tag(TAG).d("  MLKit completed in ${mlkitTime}ms")
            
            val totalTime = System.currentTimeMillis() - startTime
            Timber.tag(TAG).d("  Raw labels found: ${labels.size}")
            labels.forEachIndexed { idx, label ->
                Timber.tag(TAG).d("    [$idx] ${label.label}: ${String.format("%.2f", label.confidence)} (${label.category})")
            }
            Timber.tag(TAG).d("← detectLabels() returning ${labels.size} labels in ${totalTime}ms")
            
            return@withContext labels
            
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "❌ Label detection failed for: $imagePath")
            return@withContext emptyList()
        } finally {
            // Aggressive cleanup to prevent memory leaks
            bitmap?.let {
                if (!it.isRecycled) {
                    it.recycle()
                    Timber.tag(TAG).v("  Bitmap recycled in finally block")
                }
            }
        }
    }
    
    /**
     * Run image labeling on a bitmap
     */
    suspend fun detectLabels(bitmap: Bitmap): List<DetectedLabel> = withContext(Dispatchers.Default) {
        try {
            // Rotation 0 means the pixels are labeled exactly as decoded, with no orientation
            // correction. This overload never recycles the bitmap; the caller keeps ownership of
            // it.
            val image = InputImage.fromBitmap(bitmap, 0)
            
            val labels = labeler.process(image).await()
            
            labels.map { label ->
                DetectedLabel(
                    label = label.text,
                    confidence = label.confidence,
                    category = categorizeLabel(label.text)
                )
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Label detection failed")
            emptyList()
        }
    }
    
    /**
     * Load image and scale to optimal size for labeling
     * Optimized to reduce memory usage and processing time
     */
    private fun loadImageForLabeling(imagePath: String): Bitmap? {
        return try {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, this returns null and only fills outWidth/outHeight, so
            // no pixel memory is allocated. If the file can't be read, both stay -1 and the code
            // below falls through to a sample size of 1.
            BitmapFactory.decodeFile(imagePath, options)
            
            // Target size for labeling: ~1024px max
            val maxDimension = max(options.outWidth, options.outHeight)
            val sampleSize = if (maxDimension > TARGET_SIZE) {
                // Integer division then highestOneBit gives a power-of-two sample size, so the
                // decoded long side can reach almost twice TARGET_SIZE. For example, 4000px gives
                // 4000/1024 = 3, which becomes 2 and decodes at 2000px. A 2047px image gives ratio
                // 1 and is not downsampled.
                val ratio = maxDimension / TARGET_SIZE
                Integer.highestOneBit(ratio)
            } else {
                1
            }
            
            options.apply {
                // The same options object is reused, so this must be reset. Left true, the second
                // decode would return null with no pixels.
                inJustDecodeBounds = false
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            
            BitmapFactory.decodeFile(imagePath, options)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to load image for labeling: $imagePath")
            null
        }
    }
    
    /**
     * Categorize labels into broader categories
     */
    private fun categorizeLabel(label: String): String {
        val lowercaseLabel = label.lowercase()
        
        val sceneKeywords = setOf(
            // Nature & Outdoor
            "outdoor", "indoor", "daytime", "nighttime",
            "sunset", "sunrise", "beach", "mountain", "forest",
            "desert", "ocean", "sea", "lake", "river",
            "sky", "cloud", "rain", "snow", "fog", "storm",
            // Urban & Structures
            "city", "urban", "rural", "suburban", "landscape",
            "nature", "garden", "park", "street", "road",
            "highway", "building", "interior", "exterior",
            // Rooms & Spaces
            "room", "kitchen", "bedroom", "bathroom", "living room",
            "office", "restaurant", "cafe", "store", "shop",
            // Events & Activities
            "stadium", "arena", "concert", "event", "party", "wedding", "vacation",
            "travel", "tourism", "summer", "winter", "spring",
            "autumn"
        )
        
        // Colors are checked first, so a color name never becomes a scene. The scene test also
        // matches substrings, so "Skyscraper" is a scene because it contains "sky".
        return when {
            // Colors (should be in separate category)
            lowercaseLabel in setOf("red", "blue", "green", "yellow", "orange", 
                                    "purple", "pink", "brown", "black", "white", 
                                    "gray", "grey", "gold", "silver", "beige",
                                    "teal", "cyan", "magenta", "turquoise", "violet",
                                    "maroon", "navy", "olive", "coral", "peach",
                                    "lavender") -> "colors"
            
            // Exact or partial match on a scene keyword
            lowercaseLabel in sceneKeywords ||
                sceneKeywords.any { lowercaseLabel.contains(it) } -> "scenes"
            
            // Default
            else -> "objects"
        }
    }
    
    /**
     * Check if label detection is available
     */
    fun isAvailable(): Boolean {
        return try {
            // Reading labeler forces the lazy client creation. An exception thrown there is
            // reported as unavailable.
            labeler != null
        } catch (e: Exception) {
            false
        }
    }
    
    /** Labelling runs in progress; close() waits for the last one to end. */
    private val keepAliveCount = AtomicInteger(0)

    @Volatile
    private var closeRequested = false

    /**
     * Keeps the labeler open until the matching endKeepAlive, even if close() is called meanwhile.
     * Returns the handle to pass to endKeepAlive.
     */
    fun beginKeepAlive(): Int = keepAliveCount.incrementAndGet()

    fun endKeepAlive(handle: Int) {
        Timber.tag(TAG).v("Keep-alive $handle ended")
        synchronized(this) {
            if (keepAliveCount.decrementAndGet() == 0 && closeRequested) {
                close()
            }
        }
    }

    /**
     * Close and release resources
     */
    @Synchronized
    fun close() {
        if (keepAliveCount.get() > 0) {
            closeRequested = true
            return
        }
        closeRequested = false
        try {
            // If labeler was never used, this line creates the client only to close it.
            labeler.close()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to close labeler")
        }
    }
}
