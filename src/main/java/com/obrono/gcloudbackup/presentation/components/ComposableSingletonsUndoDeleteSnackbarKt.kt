/*
 * Holds prebuilt composable content for UndoDeleteSnackbar previews, with each field wrapping one
 * layout in a composable lambda instance that is created once with the object and then reused. The
 * first four fields each render one snackbar with a different message, no-op undo and dismiss
 * callbacks, and the default auto-dismiss delay. The last two stack a heading and three snackbars
 * in a full-size padded column, with dismissal pushed out to Long.MAX_VALUE. No state is shared
 * between fields, and nothing here reacts to undo or dismiss.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The suppression covers the cast at the end of every field, from the composable block to
 * Function2<Composer, Int, Unit>.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$UndoDeleteSnackbarKt` {
    /**
     * Each field passes its own integer to composableLambdaInstance as the group key, and no two
     * fields share a key. The empty onUndo and onDismiss lambdas mean that tapping undo or
     * dismissing changes nothing.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1650723466,
            false
        ) @Composable {
            UndoDeleteSnackbar(
                message = "Photo deleted from device and cloud backup",
                onUndo = {},
                onDismiss = {}
            )
        } as Function2<Composer, Int, Unit>

    /**
     * The message states a count, and autoDismissMillis is left at the snackbar's default, unlike
     * in lambda_5 and lambda_6.
     */
    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1096075741,
            false
        ) @Composable {
            UndoDeleteSnackbar(
                message = "8 videos deleted",
                onUndo = {},
                onDismiss = {}
            )
        } as Function2<Composer, Int, Unit>

    /**
     * This is the longest message of the four single-snackbar fields, with the same no-op
     * callbacks.
     */
    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            143933758,
            false
        ) @Composable {
            UndoDeleteSnackbar(
                message = "25 photos and videos deleted from device",
                onUndo = {},
                onDismiss = {}
            )
        } as Function2<Composer, Int, Unit>

    /**
     * This is a generic message with no item count.
     */
    internal val lambda_4: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1098967062,
            false
        ) @Composable {
            UndoDeleteSnackbar(
                message = "Items deleted successfully",
                onUndo = {},
                onDismiss = {}
            )
        } as Function2<Composer, Int, Unit>

    /**
     * The column fills the screen and paints the theme background behind the snackbars. It pads
     * 16.dp on every side, keeps 16.dp between children and aligns them to the start edge.
     */
    internal val lambda_5: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1966504038,
            false
        ) @Composable {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = MaterialTheme.colorScheme.background)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // No explicit color is given, so the heading takes its color from the style and
                // surrounding defaults rather than from onBackground as in lambda_6.
                Text(
                    text = "Various Undo Snackbar States",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )

                // Long.MAX_VALUE keeps the snackbars on screen for the preview
                UndoDeleteSnackbar(
                    message = "Deleted 1 photo",
                    onUndo = {},
                    onDismiss = {},
                    autoDismissMillis = Long.MAX_VALUE
                )

                UndoDeleteSnackbar(
                    message = "Deleted 8 videos from device",
                    onUndo = {},
                    onDismiss = {},
                    autoDismissMillis = Long.MAX_VALUE
                )

                // This message names both device and cloud backup, and it has the same callbacks
                // and non-expiring timeout as the two snackbars above it.
                UndoDeleteSnackbar(
                    message = "Deleted 25 photos and videos from device and cloud backup",
                    onUndo = {},
                    onDismiss = {},
                    autoDismissMillis = Long.MAX_VALUE
                )
            }
        } as Function2<Composer, Int, Unit>

    /**
     * The layout and messages are the same as lambda_5; in code, only the heading text and its
     * explicit color differ. Whether dark colors appear depends on the theme the caller wraps this
     * in.
     */
    internal val lambda_6: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            2118863792,
            false
        ) @Composable {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = MaterialTheme.colorScheme.background)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // onBackground is paired with the background color painted on the column, so the
                // heading contrasts with it under whichever color scheme is active.
                Text(
                    text = "Dark Mode Undo Snackbar States",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground
                )

                UndoDeleteSnackbar(
                    message = "Deleted 1 photo",
                    onUndo = {},
                    onDismiss = {},
                    autoDismissMillis = Long.MAX_VALUE
                )

                UndoDeleteSnackbar(
                    message = "Deleted 8 videos from device",
                    onUndo = {},
                    onDismiss = {},
                    autoDismissMillis = Long.MAX_VALUE
                )

                UndoDeleteSnackbar(
                    message = "Deleted 25 photos and videos from device and cloud backup",
                    onUndo = {},
                    onDismiss = {},
                    autoDismissMillis = Long.MAX_VALUE
                )
            }
        } as Function2<Composer, Int, Unit>
}
