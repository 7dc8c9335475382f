/*
 * Holds four shared composable lambdas for the home app bar: two icons and two fixed samples of
 * the whole bar. Each one is built once with the object, and every caller reuses that same
 * instance.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

// Composable lambdas hoisted out of HomeAppBar.kt
object `ComposableSingletons$HomeAppBarKt` {
    internal val `lambda-1` = composableLambdaInstance(-984342407, false) @Composable {
        // AutoMirrored flips the arrow in right-to-left layouts, and its spoken label comes from
        // the cd_exit_selection string resource.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.cd_exit_selection),
            tint = MaterialTheme.colorScheme.primary
        )
    } as @Composable () -> Unit

    internal val `lambda-2` = composableLambdaInstance(-1496218352, false) @Composable {
        // No tint is set, so Icon falls back to the surrounding content color rather than the
        // primary color the back arrow uses.
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = stringResource(R.string.cd_menu)
        )
    } as @Composable () -> Unit

    internal val `lambda-3` = composableLambdaInstance(-117812875, false) @Composable {
        // No-op callbacks and zero photos give a fixed bar state that reacts to nothing.
        HomeAppBar(
            onMenuClick = {},
            onCloseSelectionMode = {},
            totalPhotos = 0
        )
    } as @Composable () -> Unit

    internal val `lambda-4` = composableLambdaInstance(1881649296, false) @Composable {
        // This is identical to lambda-3 but is a separate instance, so editing one sample leaves
        // the other unchanged.
        HomeAppBar(
            onMenuClick = {},
            onCloseSelectionMode = {},
            totalPhotos = 0
        )
    } as @Composable () -> Unit
}
