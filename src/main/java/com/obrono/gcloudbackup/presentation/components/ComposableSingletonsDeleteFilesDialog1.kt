package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

object `ComposableSingletons$DeleteFilesDialogKt` {
  /**
   * The 32×4 dp box has no color of its own. The Surface in `dragHandle` paints it.
   */
  internal val dragHandleBar: @Composable () -> Unit = composableLambdaInstance(1965945657,
      false,
      @Composable { Box(Modifier.size(32.dp, 4.dp)) }) as (@Composable () -> Unit)

  // Drag handle shown at the top of the sheet.
  internal val dragHandle: @Composable () -> Unit = composableLambdaInstance(-1015798498,
      false,
      @Composable {
        // A 16 dp corner is more than half the 4 dp height, so both ends come out fully round. At
        // 40% alpha the handle stays subdued.
        Surface(
            modifier = Modifier.padding(vertical = 8.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
            content = dragHandleBar
        )
      }) as (@Composable () -> Unit)

  internal val permanentDeleteWarning: @Composable () -> Unit =
      composableLambdaInstance(259698689, false, @Composable {
        // The symbol and a space are added outside the string resource, so translations must not
        // include their own.
        Text(
            text = "\u26a0\ufe0f " + stringResource(R.string.delete_permanent_warning),
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.error,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
        )
      }) as (@Composable () -> Unit)

  // The button rows' contents take a receiver: the compiler makes each a composable lambda already;
  // wrapped once more (composableLambdaInstance), the outer one's call cast the inner one to a
  // 3-argument function, which Kotlin's cast check refuses for a composable lambda.
  internal val backLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        Text(stringResource(R.string.action_back))
      }

  internal val confirmLabel: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        // Fixed white ignores the theme, so the confirm button needs a dark background in every
        // theme for this text to stay readable.
        Text(
            text = stringResource(R.string.delete_dialog_confirm),
            color = Color.White,
            fontWeight = FontWeight.SemiBold
        )
      }
}
