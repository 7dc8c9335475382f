package com.obrono.gcloudbackup.presentation.components

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R

/**
 * Top bar with a title and a back arrow. The arrow runs onClick when given, else pops the back
 * stack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BackTopAppBar(
    @StringRes titleRes: Int,
    navController: NavController,
    showBackButton: Boolean = true,
    topBarActionsEnabled: Boolean = true,
    onClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    TopAppBar(
        title = { Text(stringResource(titleRes)) },
        navigationIcon = {
            if (showBackButton) {
                IconButton(
                    onClick = { onClick?.invoke() ?: navController.popBackStack() },
                    enabled = topBarActionsEnabled
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.cd_back)
                    )
                }
            }
        },
        actions = actions
    )
}

/**
 * Top bar whose back arrow returns to Home.
 */
@Composable
fun BackToHomeTopBar(navController: NavController) {
    BackTopAppBar(
        titleRes = R.string.nav_restore,
        navController = navController,
        onClick = {
            navController.popBackStack(
                com.obrono.gcloudbackup.presentation.navigation.Screen.Home,
                inclusive = false
            )
        }
    )
}
