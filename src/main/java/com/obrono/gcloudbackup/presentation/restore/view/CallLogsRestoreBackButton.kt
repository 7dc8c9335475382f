/*
 * Draws a back icon button that pops the navigation back stack when tapped.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R

internal class CallLogsRestoreBackButton(
    private val navController: NavController,
) {
    @Composable
    fun Content() {
        // Keying remember on navController keeps one click handler across recompositions and
        // rebuilds it only for a different controller.
        val goBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        IconButton(onClick = goBack) {
            // Color.Unspecified leaves the drawable's own colours untinted.
            Icon(
                painter = painterResource(id = R.drawable.ic_back),
                contentDescription = "Back",
                tint = Color.Unspecified
            )
        }
    }
}
