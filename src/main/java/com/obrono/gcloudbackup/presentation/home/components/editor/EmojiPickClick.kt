package com.obrono.gcloudbackup.presentation.home.components.editor

import androidx.compose.runtime.MutableState

/**
 * Click on one emoji of the picker: places the emoji on the photo and closes the picker.
 */
internal class EmojiPickClick(
    private val activity: PhotoEditorActivity,
    private val emoji: String,
    private val showEmojiPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        activity.addEmoji(emoji)
        showEmojiPicker.value = false
    }
}
