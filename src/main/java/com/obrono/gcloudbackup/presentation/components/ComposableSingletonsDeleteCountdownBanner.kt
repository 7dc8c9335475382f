package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R

/** Kotlin's checked cast takes a composable lambda for a 2-argument function; Function3 casts go through this unchecked one. */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.uncheckedLambda(): T = this as T

/**
 * The undo label is built once here and reused by every banner.
 */
object `ComposableSingletons$DeleteCountdownBannerKt` {
  // Label of the undo button in the countdown banner.
  internal val `lambda-1`: @Composable RowScope.() -> Unit = composableLambdaInstance(-1645866563,
      false,
      @Composable fun RowScope.() {
        // onError suits text on an error-colored button. The fixed 14 sp bold overrides
        // labelLarge's size and weight and keeps its other settings.
        Text(
            text = stringResource(R.string.delete_countdown_undo),
            color = MaterialTheme.colorScheme.onError,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        )
      }).uncheckedLambda<@Composable RowScope.() -> Unit>()
}
