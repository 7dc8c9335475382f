/*
 * Pairs each bottom-bar tab with its Screen route, a Material icon and a string resource id for
 * its label, with entries listed in declaration order.
 */
package com.obrono.gcloudbackup.presentation.home.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Store
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.navigation.Screen

// Bottom navigation items
enum class BottomNavItem(
    val route: Screen,
    val icon: ImageVector,
    val labelRes: Int
) {
    /**
     * The Home, Albums and AI entries use their Screen values as they are, with no arguments.
     */
    Home(Screen.HomeTab, Icons.Default.Home, R.string.bottom_nav_home),
    Albums(Screen.AlbumsTab, Icons.Default.PhotoAlbum, R.string.bottom_nav_albums),
    AI(Screen.AITab, Icons.Default.SmartToy, R.string.bottom_nav_ai),
    /**
     * Only Store builds its Screen with an argument, false, once when the enum loads.
     */
    Store(Screen.Store(false), Icons.Default.Store, R.string.bottom_nav_store)
}
