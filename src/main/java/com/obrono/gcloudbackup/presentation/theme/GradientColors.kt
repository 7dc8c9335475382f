package com.obrono.gcloudbackup.presentation.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import com.obrono.gcloudbackup.ui.theme.accentTeal
import com.obrono.gcloudbackup.ui.theme.backgroundPrimary
import com.obrono.gcloudbackup.ui.theme.backgroundSecondary
import com.obrono.gcloudbackup.ui.theme.darkBackground
import com.obrono.gcloudbackup.ui.theme.darkOnBackground
import com.obrono.gcloudbackup.ui.theme.darkPrimary
import com.obrono.gcloudbackup.ui.theme.darkPrimaryLight
import com.obrono.gcloudbackup.ui.theme.darkSurface
import com.obrono.gcloudbackup.ui.theme.primaryBlue
import com.obrono.gcloudbackup.ui.theme.successGreenDark
import com.obrono.gcloudbackup.ui.theme.successGreenLight
import com.obrono.gcloudbackup.ui.theme.textPrimary
import com.obrono.gcloudbackup.ui.theme.textSecondary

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
        backgroundPrimary,  
        backgroundPrimary,  
        backgroundPrimary,  
        backgroundPrimary   
    ),
    secondary = listOf(
        backgroundSecondary, 
        backgroundSecondary,  
        backgroundSecondary,  
        backgroundSecondary   
    ),
    cardBackground = backgroundPrimary,    
    textPrimary = textPrimary,          
    textSecondary = textSecondary,           
    accentColor = primaryBlue,              
    customColor = accentTeal,                
    successColor = successGreenLight           
)

// Dark theme gradients and color values
val DarkThemeGradientColors = GradientColors(
    primary = listOf(
        darkBackground,  
        darkBackground,  
        darkBackground,  
        darkBackground   
    ),
    secondary = listOf(
        darkSurface, 
        darkSurface,  
        darkSurface,  
        darkSurface   
    ),
    cardBackground = darkSurface,    
    textPrimary = darkOnBackground,          
    textSecondary = darkOnBackground,    
    accentColor = darkPrimary,               
    customColor = darkPrimaryLight,                
    successColor = successGreenDark            
)

// Local composition for gradient colors
val LocalGradientColors = staticCompositionLocalOf { LightThemeGradientColors }

// Extension to easily access gradients from MaterialTheme
val MaterialTheme.gradientColors: GradientColors
    /**
     * Returns the value set by the nearest provider of LocalGradientColors. With no provider it
     * falls back to the light set, even when the system is in dark mode. Because this is a
     * staticCompositionLocalOf, changing the provided value recomposes the whole provided subtree,
     * not only the places that read it.
     */
    @Composable get() = LocalGradientColors.current

// Function to get appropriate gradient colors based on theme
@Composable
fun gradientColors(darkTheme: Boolean = isSystemInDarkTheme()): GradientColors {
    // Unlike MaterialTheme.gradientColors, this ignores LocalGradientColors and chooses only by
    // the flag. The default follows the system setting, so an in-app theme choice has to be passed
    // in explicitly.
    return if (darkTheme) DarkThemeGradientColors else LightThemeGradientColors
}
