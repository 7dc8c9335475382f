/*
 * Holds composable lambdas as singletons inside one object, so each is built once when the object
 * is first accessed. Each field wraps a content block with composableLambdaInstance and casts the
 * result to a plain function taking a Composer and an Int of flags. Fields 2 to 6 also take
 * RowScope as receiver. Properties initialize in declaration order, so the private button contents
 * must stay above the fields that wrap them.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

@Suppress("ClassName", "UNCHECKED_CAST")
object `ComposableSingletons$UploadStatusCardKt` {
    /**
     * The integer is the key passed to composableLambdaInstance and false is its tracked flag;
     * lambdas 1 to 4 each wrap the INSTANCE singleton named in the call.
     */
    internal val `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -699743812, false, `ComposableSingletons$UploadStatusCardKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>

    /**
     * The RowScope receiver lets this content be placed in a Row-based slot, such as the content
     * of a Material 3 button.
     */
    internal val `lambda-2`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1791536346, false, `ComposableSingletons$UploadStatusCardKt$2`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda-3`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1400928035, false, `ComposableSingletons$UploadStatusCardKt$3`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda-4`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1842410914, false, `ComposableSingletons$UploadStatusCardKt$4`.INSTANCE
    ) as Function3<RowScope, Composer, Int, Unit>

    // Retry button content: refresh icon followed by the retry label.
    private val retryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.upload_action_retry), style = MaterialTheme.typography.labelMedium)
    }

    // New upload button content: add icon followed by the new-upload label.
    private val newUploadButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.upload_action_new), style = MaterialTheme.typography.labelMedium)
    }

    /**
     * Depends on retryButtonContent being declared above, because object properties initialize top
     * to bottom.
     */
    internal val `lambda-5`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        2011073503, false, retryButtonContent
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The same ordering rule holds for newUploadButtonContent, which pairs a 16 dp add icon with
     * the new-upload label.
     */
    internal val `lambda-6`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        1569590624, false, newUploadButtonContent
    ) as Function3<RowScope, Composer, Int, Unit>

}
