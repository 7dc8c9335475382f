package com.obrono.gcloudbackup.ai.processors

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber

@Singleton
class TextRecognizer @Inject constructor() {

    /**
     * Created on first access, so the client is not built until recognition, isAvailable or close
     * touches it.
     */
    private val recognizer: com.google.mlkit.vision.text.TextRecognizer by lazy {
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    companion object {
        private const val TAG = "AI_TEXT"
        private const val TARGET_SIZE = 1920
    }

    /**
     * Recognize text in an image file using ML Kit.
     * Diagnostic logging version for debugging.
     *
     * For optimal accuracy, uses a larger image size (1920px).
     *
     * @param imagePath Path to the image file
     * @return Extracted text, or null if no text detected or error
     */
    suspend fun recognizeText(imagePath: String): String? = withContext(Dispatchers.Default) {
        // Declared outside try so the finally block can recycle it on every exit path, including
        // the early null return.
        var bitmap: Bitmap? = null
        return@withContext try {
            Timber.tag(TAG).d("→ recognizeText() called for: $imagePath")

            val startTotal = System.currentTimeMillis()

            // Load bitmap with larger target size for text recognition
            Timber.tag(TAG).d("  Loading image (target=${TARGET_SIZE}px)...")
            val startLoad = System.currentTimeMillis()
            bitmap = loadImageForTextRecognition(imagePath)
            val elapsedLoad = System.currentTimeMillis() - startLoad

            if (bitmap == null) {
                Timber.tag(TAG).w("  ⚠️ Failed to load image")
                return@withContext null
            }
            Timber.tag(TAG).d("  Image loaded in ${elapsedLoad}ms: ${bitmap.width}x${bitmap.height}")

            // Run text recognition
            Timber.tag(TAG).d("  Running MLKit text recognition...")
            val startMLKit = System.currentTimeMillis()
            // This overload catches its own errors and returns null for blank text, so recognition
            // failures never reach the outer catch.
            val text = recognizeText(bitmap)
            val elapsedMLKit = System.currentTimeMillis() - startMLKit
            Timber.tag(TAG).d("  MLKit completed in ${elapsedMLKit}ms")

            val elapsedTotal = System.currentTimeMillis() - startTotal
            Timber.tag(TAG).d("  Text found: ${text?.length ?: 0} chars")
            if (!text.isNullOrEmpty()) {
                // Newlines are escaped to keep the preview on one log line.
                val preview = text.take(100).replace("\n", "\\n")
                Timber.tag(TAG).d("  Preview: \"$preview${if (text.length > 100) "..." else ""}\"")
            }
            Timber.tag(TAG).d("← recognizeText() returning in ${elapsedTotal}ms")

            text
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "❌ Text recognition failed for: $imagePath")
            null
        } finally {
            // Always recycle bitmap to free its memory
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
                Timber.tag(TAG).v("  Bitmap recycled in finally block")
            }
        }
    }

    /**
     * Recognize text in a Bitmap.
     *
     * @param bitmap The bitmap to analyze
     * @return Extracted text, or null if no text detected or error
     */
    suspend fun recognizeText(bitmap: Bitmap): String? = withContext(Dispatchers.Default) {
        try {
            // Rotation 0 means ML Kit reads the bitmap exactly as decoded.
            val image = InputImage.fromBitmap(bitmap, 0)
            val result = recognizer.process(image).await()

            val text = result.text.trim()
            if (text.isEmpty()) null else text
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Text recognition failed")
            null
        }
    }

    /**
     * Load image from path for text recognition.
     * Uses larger target size (1920px) for better text recognition accuracy.
     */
    private fun loadImageForTextRecognition(imagePath: String): Bitmap? {
        return try {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds only the dimensions are read into options and no pixels are
            // allocated; an unreadable file leaves them negative, so inSampleSize stays 1 and the
            // second decode returns null.
            BitmapFactory.decodeFile(imagePath, options)

            val imageSize = maxOf(options.outWidth, options.outHeight)
            val inSampleSize = if (imageSize > TARGET_SIZE) {
                // Integer division then highestOneBit gives a power-of-two factor that never
                // overshoots, so the longest side stays at or above TARGET_SIZE and can approach
                // twice it: 4000px gives 4000/1920 = 2, decoding 2000px, and 3800px gives 1,
                // decoding full size.
                Integer.highestOneBit(imageSize / TARGET_SIZE)
            } else {
                1
            }

            options.apply {
                inJustDecodeBounds = false
                this.inSampleSize = inSampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }

            BitmapFactory.decodeFile(imagePath, options)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to load image for text recognition: $imagePath")
            null
        }
    }

    /**
     * Check if the ML Kit text recognizer can be created.
     */
    fun isAvailable(): Boolean {
        return try {
            // Reading the lazy property creates the client on first use, so a failure in getClient
            // shows up here as false.
            recognizer != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Close the recognizer to free resources.
     */
    fun close() {
        try {
            recognizer.close()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to close text recognizer")
        }
    }
}
