package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R

/**
 * The undo label is built once here and reused by every banner.
 */
object `ComposableSingletons$DeleteCountdownBannerKt` {
  // Label of the undo button in the countdown banner.
  // The compiler makes it a composable lambda already: wrapped once more (composableLambdaInstance),
  // the outer one's call cast it to a 3-argument function, which Kotlin's cast check refuses.
  internal val undoLabel: @Composable RowScope.() -> Unit =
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
      }
}
