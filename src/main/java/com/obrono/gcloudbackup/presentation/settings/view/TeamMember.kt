/*
 * Groups a member's name, role and initial with a list of Compose colors for a gradient.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.ui.graphics.Color

data class TeamMember(
    val name: String,
    val role: String,
    val initial: String,
    val gradient: List<Color>
)
