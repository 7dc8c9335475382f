package com.obrono.gcloudbackup.presentation.home.components.editor

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import com.obrono.gcloudbackup.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Simple photo editor opened from the photo viewer with the extras "imageUri" (a content URI of a
 * local copy of the photo) and "photoId". Emojis can be placed on the photo, removed again with
 * the eraser, and the result is saved as a new image in the device's Pictures.
 */
class PhotoEditorActivity : ComponentActivity() {

    /** An emoji placed on the photo, at a fraction of the photo's width and height. */
    data class PlacedEmoji(val emoji: String, val x: Float, val y: Float)

    private val bitmap = mutableStateOf<Bitmap?>(null)
    private val loadFailed = mutableStateOf(false)
    private val placedEmojis = mutableStateListOf<PlacedEmoji>()
    private var photoId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoId = intent.getLongExtra("photoId", -1L)
        val imageUri = intent.getStringExtra("imageUri")?.let(Uri::parse)
        Timber.d("PhotoEditorActivity: opened for photo $photoId, uri=$imageUri")
        if (imageUri == null) {
            loadFailed.value = true
        } else {
            lifecycleScope.launch {
                val loaded = withContext(Dispatchers.IO) {
                    try {
                        contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) }
                    } catch (e: Exception) {
                        Timber.e(e, "PhotoEditorActivity: could not read $imageUri")
                        null
                    } catch (e: OutOfMemoryError) {
                        Timber.e(e, "PhotoEditorActivity: could not read $imageUri")
                        null
                    }
                }
                bitmap.value = loaded
                loadFailed.value = loaded == null
            }
        }
        setContent {
            MaterialTheme {
                EditorContent()
            }
        }
    }

    /**
     * Places the emoji in the middle of the photo; a repeated emoji is offset so both stay visible.
     */
    fun addEmoji(emoji: String) {
        val shift = (placedEmojis.size % 5) * 0.06f
        placedEmojis.add(PlacedEmoji(emoji, 0.4f + shift, 0.4f + shift))
    }

    @Composable
    private fun EditorContent() {
        val showEmojiPicker = remember { mutableStateOf(false) }
        val isEraserActive = remember { mutableStateOf(false) }
        val imageSize = remember { mutableStateOf(IntSize.Zero) }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = { finish() }) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.editor_close), tint = Color.White)
                }
                Text(
                    text = stringResource(R.string.editor_title),
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = { isEraserActive.value = !isEraserActive.value }) {
                    EraserIconContent(isEraserActive).invoke()
                }
                IconButton(onClick = { showEmojiPicker.value = !showEmojiPicker.value }) {
                    Icon(Icons.Default.EmojiEmotions, contentDescription = stringResource(R.string.editor_emoji), tint = Color.White)
                }
                IconButton(onClick = { saveEditedPhoto() }, enabled = bitmap.value != null) {
                    Icon(Icons.Default.Save, contentDescription = stringResource(R.string.editor_save), tint = Color.White)
                }
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                val current = bitmap.value
                when {
                    current != null -> Box(modifier = Modifier.onSizeChanged { imageSize.value = it }) {
                        Image(
                            bitmap = current.asImageBitmap(),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                        placedEmojis.forEachIndexed { index, placed ->
                            Text(
                                text = placed.emoji,
                                fontSize = 40.sp,
                                modifier = Modifier
                                    .offset {
                                        IntOffset(
                                            (placed.x * imageSize.value.width).toInt(),
                                            (placed.y * imageSize.value.height).toInt()
                                        )
                                    }
                                    .clickable(enabled = isEraserActive.value) {
                                        placedEmojis.removeAt(index)
                                    }
                            )
                        }
                    }
                    loadFailed.value -> Text(
                        text = stringResource(R.string.editor_load_failed),
                        color = Color.White
                    )
                    else -> CircularProgressIndicator(color = Color.White)
                }
            }

            if (showEmojiPicker.value) {
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(56.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .background(Color(0xFF202020))
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(EMOJIS.size) { index ->
                        ItemContent(EMOJIS, this@PhotoEditorActivity, showEmojiPicker).invoke(this, index)
                    }
                }
            }
        }
    }

    /**
     * Draws the placed emojis onto a copy of the photo and stores it as a new JPEG image.
     */
    private fun saveEditedPhoto() {
        val source = bitmap.value ?: return
        val emojis = placedEmojis.toList()
        lifecycleScope.launch {
            val saved = withContext(Dispatchers.IO) {
                try {
                    val edited = source.copy(Bitmap.Config.ARGB_8888, true)
                    val canvas = android.graphics.Canvas(edited)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = edited.width / 10f }
                    emojis.forEach { placed ->
                        canvas.drawText(placed.emoji, placed.x * edited.width, placed.y * edited.height + paint.textSize, paint)
                    }
                    val values = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, "edited_${photoId}_${System.currentTimeMillis()}.jpg")
                        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    }
                    val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?: return@withContext false
                    contentResolver.openOutputStream(uri)?.use { out ->
                        edited.compress(Bitmap.CompressFormat.JPEG, 95, out)
                    } ?: return@withContext false
                } catch (e: Exception) {
                    Timber.e(e, "PhotoEditorActivity: could not save the edited photo")
                    false
                } catch (e: OutOfMemoryError) {
                    Timber.e(e, "PhotoEditorActivity: could not save the edited photo")
                    false
                }
            }
            Toast.makeText(
                this@PhotoEditorActivity,
                getString(if (saved) R.string.editor_saved else R.string.editor_save_failed),
                Toast.LENGTH_SHORT
            ).show()
            if (saved) finish()
        }
    }

    private companion object {
        val EMOJIS = listOf(
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83E\uDD73", "\uD83D\uDE22",
            "\u2764\uFE0F", "\uD83D\uDC4D", "\uD83C\uDF89", "\uD83C\uDF1F", "\uD83D\uDD25", "\uD83C\uDF08"
        )
    }
}
