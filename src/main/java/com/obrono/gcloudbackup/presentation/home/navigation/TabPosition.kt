/*
 * Gives each of the four tabs a fixed order index from 0 to 3.
 */
package com.obrono.gcloudbackup.presentation.home.navigation

internal enum class TabPosition(val order: Int) {
    HOME(0), ALBUMS(1), AI(2), STORE(3)
}
