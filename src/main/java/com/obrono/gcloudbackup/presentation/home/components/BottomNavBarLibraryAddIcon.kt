/*
 * Renders the add-to-album action as a 26 dp filled Material icon for the home bottom bar,
 * coloured by an enabled flag held in the instance. Calling the instance invokes the composable
 * operator, which must happen inside composition because it reads theme colors and string
 * resources.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.R

private class BottomNavBarLibraryAddIcon(private val isEnabled: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Filled.LibraryAdd,
            contentDescription = stringResource(R.string.action_add_to_album),
            modifier = Modifier.size(26.dp),
            tint = if (isEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface.copy(
                alpha = 0.38f
            )
        )
    }
}
