package com.obrono.gcloudbackup.presentation.albums.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

/** Kotlin's checked cast takes a composable lambda for a 2-argument function; Function3 casts go through this unchecked one. */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.uncheckedLambda(): T = this as T

// Shared row contents for the buttons of the share album bottom sheet.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ShareAlbumBottomSheetKt` {

  /**
   * Each lambda is created once and kept in this object, so every share sheet reuses it rather
   * than allocating a new lambda on each composition.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    1912304898,
    false,
    (@Composable fun RowScope.() {
      // A null contentDescription marks this icon as decorative for accessibility services.
      Icon(Icons.Filled.Share, contentDescription = null)
    })
  ).uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()

  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    66939072,
    false,
    (@Composable fun RowScope.() {
      // Only the share label uses the primary color. The copy-link and open labels keep the
      // default text color.
      Text(stringResource(R.string.share), color = MaterialTheme.colorScheme.primary)
    })
  ).uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()

  internal val lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    -1853513301,
    false,
    (@Composable fun RowScope.() {
      Text(stringResource(R.string.copy_link))
    })
  ).uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()

  internal val lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
    354966242,
    false,
    (@Composable fun RowScope.() {
      Text(stringResource(R.string.open))
    })
  ).uncheckedLambda<Function3<RowScope, Composer, Int, Unit>>()
}
