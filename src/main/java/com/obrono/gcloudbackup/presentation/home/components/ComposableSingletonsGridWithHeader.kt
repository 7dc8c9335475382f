/*
 * Supplies the grid's loading-more footer as one shared composable lambda.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas hoisted out of GridWithHeader.kt
object `ComposableSingletons$GridWithHeaderKt` {
    /**
     * The LazyGridItemScope receiver is ignored, so the footer looks the same wherever the grid
     * places it.
     */
    internal val `lambda-1` = composableLambdaInstance(388686117, false) @Composable { _: LazyGridItemScope ->
        LoadingMorePhotosFooter()
    } as @Composable LazyGridItemScope.() -> Unit
}
