/*
 * Provides a composition-wide scrolling flag that is false unless a provider overrides it.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.compositionLocalOf

val LocalIsScrolling = compositionLocalOf { false }
