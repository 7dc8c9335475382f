/*
 * Bundles animation defaults: 100 ms stagger delay, slide distance 300, 300 ms fade.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.model

data class AnimationConfig(
    val staggerDelayMs: Long = 100L,
    val slideDistance: Int = 300,
    val fadeDurationMs: Int = 300
)
