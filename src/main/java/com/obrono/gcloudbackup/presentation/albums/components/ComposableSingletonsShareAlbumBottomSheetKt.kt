package com.obrono.gcloudbackup.presentation.albums.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

/**
 * Kotlin's checked cast takes a composable lambda for a 2-argument function; Function3 casts go
 * through this unchecked one. The compiler already makes each composable function below a composable
 * lambda: wrapped once more (composableLambdaInstance), the outer one's 3-argument call cast the inner
 * one to a Function3 and failed the same way.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.uncheckedLambda(): T = this as T

// Shared row contents for the buttons of the share album bottom sheet.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ShareAlbumBottomSheetKt` {

  /**
   * Each lambda is created once and kept in this object, so every share sheet reuses it rather
   * than allocating a new lambda on each composition.
   */
  internal val shareIcon: Function3<RowScope, Composer, Int, Unit> =
    (@Composable fun RowScope.() {
      // A null contentDescription marks this icon as decorative for accessibility services.
      Icon(Icons.Filled.Share, contentDescription = null)
    }).uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()

  internal val shareLabel: Function3<RowScope, Composer, Int, Unit> =
    (@Composable fun RowScope.() {
      // Only the share label uses the primary color. The copy-link and open labels keep the
      // default text color.
      Text(stringResource(R.string.share), color = MaterialTheme.colorScheme.primary)
    }).uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()

  internal val copyLinkLabel: Function3<RowScope, Composer, Int, Unit> =
    (@Composable fun RowScope.() {
      Text(stringResource(R.string.copy_link))
    }).uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()

  internal val openLabel: Function3<RowScope, Composer, Int, Unit> =
    (@Composable fun RowScope.() {
      Text(stringResource(R.string.open))
    }).uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()
}
