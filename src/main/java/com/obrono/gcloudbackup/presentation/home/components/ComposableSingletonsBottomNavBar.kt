/*
 * Holds a single shared composable lambda for drawing a fixed sample of the bottom navigation bar;
 * the object creates it once.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem

// Composable lambdas hoisted out of BottomNavBar.kt
object `ComposableSingletons$BottomNavBarKt` {
    internal val `lambda-1` = composableLambdaInstance(266455841, false) @Composable {
        // Home is selected and the empty callback ignores every tap, so the highlighted item never
        // changes.
        BottomNavBar(
            selectedItem = BottomNavItem.Home,
            onItemSelected = {}
        )
    } as @Composable () -> Unit
}
