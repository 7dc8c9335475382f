/*
 * Defines one bundle of background, text and accent colors per theme, with a light and a dark
 * instance built from shared palette constants. In both instances, primary and secondary each
 * repeat a single color four times, so a gradient built from either list shows one flat color. In
 * the dark set, textSecondary is the same color as textPrimary. Composables can reach a bundle in
 * two independent ways: through the static composition local, or by picking one directly from a
 * dark-theme flag.
 */
package com.obrono.gcloudbackup.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.obrono.gcloudbackup.ui.theme.AccentTeal
import com.obrono.gcloudbackup.ui.theme.BackgroundPrimary
import com.obrono.gcloudbackup.ui.theme.BackgroundSecondary
import com.obrono.gcloudbackup.ui.theme.DarkBackground
import com.obrono.gcloudbackup.ui.theme.DarkOnBackground
import com.obrono.gcloudbackup.ui.theme.DarkPrimary
import com.obrono.gcloudbackup.ui.theme.DarkPrimaryLight
import com.obrono.gcloudbackup.ui.theme.DarkSurface
import com.obrono.gcloudbackup.ui.theme.PrimaryBlue
import com.obrono.gcloudbackup.ui.theme.SuccessGreenDark
import com.obrono.gcloudbackup.ui.theme.SuccessGreenLight
import com.obrono.gcloudbackup.ui.theme.TextPrimary
import com.obrono.gcloudbackup.ui.theme.TextSecondary

// Class for all gradient combinations
data class GradientColors(
    val primary: List<Color>,
    val secondary: List<Color>,
    val cardBackground: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val accentColor: Color,
    val customColor: Color,
    val successColor: Color
)

// Light theme gradients and color values
val LightThemeGradientColors = GradientColors(
    primary = listOf(
        BackgroundPrimary,  
        BackgroundPrimary,  
        BackgroundPrimary,  
        BackgroundPrimary   
    ),
    secondary = listOf(
        BackgroundSecondary, 
        BackgroundSecondary,  
        BackgroundSecondary,  
        BackgroundSecondary   
    ),
    cardBackground = BackgroundPrimary,    
    textPrimary = TextPrimary,          
    textSecondary = TextSecondary,           
    accentColor = PrimaryBlue,              
    customColor = AccentTeal,                
    successColor = SuccessGreenLight           
)

// Dark theme gradients and color values
val DarkThemeGradientColors = GradientColors(
    primary = listOf(
        DarkBackground,  
        DarkBackground,  
        DarkBackground,  
        DarkBackground   
    ),
    secondary = listOf(
        DarkSurface, 
        DarkSurface,  
        DarkSurface,  
        DarkSurface   
    ),
    cardBackground = DarkSurface,    
    textPrimary = DarkOnBackground,          
    textSecondary = DarkOnBackground,    
    accentColor = DarkPrimary,               
    customColor = DarkPrimaryLight,                
    successColor = SuccessGreenDark            
)

// Local composition for gradient colors
val LocalGradientColors = staticCompositionLocalOf { LightThemeGradientColors }

// Extension to easily access gradients from MaterialTheme
val MaterialTheme.gradientColors: GradientColors
    /**
     * This returns whatever the nearest provider of LocalGradientColors supplied. With no provider
     * above the caller, it falls back to the light set given as the local's default. Because the
     * local is static, changing the provided value recomposes the whole subtree below the
     * provider.
     */
    @Composable get() = LocalGradientColors.current

// Function to get appropriate gradient colors based on theme
@Composable
fun gradientColors(darkTheme: Boolean = isSystemInDarkTheme()): GradientColors {
    // This picks purely from the flag and never reads LocalGradientColors. It can therefore return
    // a different set than MaterialTheme.gradientColors when a provider supplies the other set.
    // The flag defaults to the system dark-mode setting.
    return if (darkTheme) DarkThemeGradientColors else LightThemeGradientColors
}
