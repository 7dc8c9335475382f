/*
 * Holds two shared composable lambdas that draw localized text labels inside row-scoped slots: one
 * for the refresh action and one for the close action.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

// Composable lambdas hoisted out of HomeTabContent.kt
object `ComposableSingletons$HomeTabContentKt` {
    /**
     * The RowScope receiver is unused, so the slot gets only the refresh string.
     */
    internal val `lambda-1` = composableLambdaInstance(-416026608, false) @Composable { _: RowScope ->
        Text(stringResource(R.string.action_refresh))
    } as @Composable RowScope.() -> Unit

    /**
     * This has the same shape as lambda-1 but resolves the close string instead.
     */
    internal val `lambda-2` = composableLambdaInstance(1943018830, false) @Composable { _: RowScope ->
        Text(stringResource(R.string.action_close))
    } as @Composable RowScope.() -> Unit
}
