/*
 * Builds the notifications top bar: a back app bar titled with the notifications string and given
 * the nav controller.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar

@Composable
internal fun NotificationTopBar(
    navController: NavController
) {
    BackTopAppBar(R.string.notifications, navController)
}
