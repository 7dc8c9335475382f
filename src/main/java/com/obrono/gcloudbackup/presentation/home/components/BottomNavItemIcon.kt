/*
 * Draws a bottom navigation item's icon at 26 dp, using the label text as its content description,
 * and logs its measured pixel size through Timber each time that size changes.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.home.navigation.BottomNavItem
import timber.log.Timber

class BottomNavItemIcon(
    private val item: BottomNavItem,
    private val labelText: String
) {
    @Composable
    operator fun invoke() {
        // DEBUG: Log icon measured size
        val onIconSizeChanged = remember(labelText) {
            { size: IntSize ->
                Timber.d("BottomNavBar DEBUG: Icon '$labelText' size = ${size.width}px x ${size.height}px")
            }
        }

        Icon(
            imageVector = item.icon,
            contentDescription = labelText,
            modifier = Modifier
                .size(26.dp)
                .onSizeChanged(onIconSizeChanged)
        )
    }
}
