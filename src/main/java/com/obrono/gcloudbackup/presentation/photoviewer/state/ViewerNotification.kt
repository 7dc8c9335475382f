/*
 * Carries a message, success flag and optional icon, plus a key that defaults to the creation time
 * in milliseconds cut to Int.
 */
package com.obrono.gcloudbackup.presentation.photoviewer.state

import androidx.compose.ui.graphics.vector.ImageVector

data class ViewerNotification(
    val message: String,
    val isSuccess: Boolean,
    val icon: ImageVector? = null,
    val key: Int = System.currentTimeMillis().toInt(),
)
