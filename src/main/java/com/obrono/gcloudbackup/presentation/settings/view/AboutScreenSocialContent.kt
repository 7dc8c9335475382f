/*
 * Passes the social media list to its section; the receiver means it can only be called inside an
 * AnimatedVisibility content block.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal class AboutScreenSocialContent(
    private val socialMedias: List<SocialMedia>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        SocialMediaSection(socialMedias)
    }
}
