package com.obrono.gcloudbackup.ui.theme

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.os.ConfigurationCompat
import androidx.core.text.TextUtilsCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.obrono.gcloudbackup.presentation.theme.LocalGradientColors
import com.obrono.gcloudbackup.presentation.theme.DarkThemeGradientColors
import com.obrono.gcloudbackup.presentation.theme.LightThemeGradientColors
import com.obrono.gcloudbackup.presentation.theme.Typography
import java.util.Locale

private val DarkColorScheme = darkColorScheme(
    primary = DarkPrimary,
    onPrimary = DarkOnPrimary,
    primaryContainer = DarkPrimaryContainer,
    onPrimaryContainer = DarkOnPrimary,
    background = DarkBackgroundPrimary,
    onBackground = DarkTextPrimary,
    surface = DarkSurfaceCard,
    onSurface = DarkTextPrimary,
    surfaceVariant = DarkSurfaceInput,
    onSurfaceVariant = DarkTextSecondary,
    error = ErrorRed,
    onError = Color.White,
    outline = DarkBorderLight
)

private val LightColorScheme = lightColorScheme(
    primary = LightPrimary,
    onPrimary = LightOnPrimary,
    primaryContainer = PrimaryBlueContainer,
    background = LightBackground,
    onBackground = LightOnBackground,
    surface = LightSurface,
    onSurface = TextPrimary,
    surfaceVariant = SurfaceInput,
    onSurfaceVariant = TextSecondary,
    error = ErrorRed,
    onError = Color.White,
    outline = LightOutline
)

@Composable
fun GCloudTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // Dynamic color needs Android 12 (S) or later; on older devices a true dynamicColor falls
        // through to the fixed schemes below.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Get gradient colors based on theme
    val gradientColors = if (darkTheme) {
        // Gradients follow darkTheme only, so with a dynamic scheme they keep the app's fixed
        // palette.
        DarkThemeGradientColors
    } else {
        LightThemeGradientColors
    }

    val view = LocalView.current
    // In a layout preview the view's context is not an Activity, so the cast below would fail.
    if (!view.isInEditMode) {
        // Runs after every successful composition, so bar colors and icons are re-applied whenever
        // darkTheme changes.
        SideEffect {
            // Requires the view's context to be the Activity itself; a wrapped context makes this
            // cast throw.
            val window = (view.context as Activity).window

            // Get controller for system bar appearance
            val insetsController = WindowCompat.getInsetsController(window, view)

            // Configure navigation bar (bottom)
            configureNavigationBar(window, insetsController, darkTheme)

            // Configure status bar (top)
            configureStatusBar(window, insetsController, darkTheme)
        }
    }

    // RTL Support - Check if locale is from a right-to-left script
    val configuration = LocalConfiguration.current
    val locales = ConfigurationCompat.getLocales(configuration)
    // Falls back to the default locale when the list is empty or its first entry is null.
    val locale = if (locales.isEmpty) Locale.getDefault() else locales.get(0) ?: Locale.getDefault()
    // Overrides the inherited layout direction with one taken from the first configured locale.
    val direction = if (TextUtilsCompat.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL)
        LayoutDirection.Rtl
    else
        LayoutDirection.Ltr

    // Provide gradient colors, layout direction, and Material theme to all composables
    CompositionLocalProvider(
        LocalGradientColors provides gradientColors,
        LocalLayoutDirection provides direction
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = Typography,
            content = content
        )
    }
}

// Configures navigation bar color, contrast and icon appearance for the theme
@Suppress("DEPRECATION")
private fun configureNavigationBar(
    window: Window,
    insetsController: WindowInsetsControllerCompat,
    isDarkTheme: Boolean
) {
    if (isDarkTheme) {
        window.navigationBarColor = NavigationBarDark.toArgb()
        // Turned off so the system adds no contrast scrim over the dark bar color.
        window.isNavigationBarContrastEnforced = false
    } else {
        window.navigationBarColor = NavigationBarLight.toArgb()
        window.isNavigationBarContrastEnforced = true
    }
    // True asks for dark icons, which suit the light bar; dark theme gets light icons.
    insetsController.isAppearanceLightNavigationBars = !isDarkTheme
}

// Configures status bar color and icon appearance for the theme
@Suppress("DEPRECATION")
private fun configureStatusBar(
    window: Window,
    insetsController: WindowInsetsControllerCompat,
    isDarkTheme: Boolean
) {
    window.statusBarColor = if (isDarkTheme) {
        StatusBarDark.toArgb()
    } else {
        StatusBarLight.toArgb()
    }
    // Same rule as the navigation bar: light status bar gets dark icons.
    insetsController.isAppearanceLightStatusBars = !isDarkTheme
}

/**
 * Helper function to configure the navigation bar of an activity.
 */
@Suppress("DEPRECATION")
fun configureNavigationBarForActivity(
    activity: Activity,
    isDark: Boolean,
    makeTransparent: Boolean = false
) {
    val window = activity.window
    val insetsController = WindowCompat.getInsetsController(window, window.decorView)

    if (makeTransparent) {
        // Completely transparent, content drawn behind the navigation bar
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        window.isNavigationBarContrastEnforced = false
        // Content now draws behind the bars, so layouts must handle insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    } else {
        configureNavigationBar(window, insetsController, isDark)
    }
}

/**
 * Helper function to enable edge-to-edge display with optionally transparent system bars.
 *
 * @param activity The activity to configure
 * @param isDarkTheme Whether dark theme is active
 * @param statusBarTransparent Whether to make status bar transparent (default: false)
 * @param navigationBarTransparent Whether to make navigation bar transparent (default: true)
 */
@Suppress("DEPRECATION")
fun enableEdgeToEdge(
    activity: Activity,
    isDarkTheme: Boolean,
    statusBarTransparent: Boolean = false,
    navigationBarTransparent: Boolean = true
) {
    val window = activity.window
    val insetsController = WindowCompat.getInsetsController(window, window.decorView)

    // Enable edge-to-edge display
    WindowCompat.setDecorFitsSystemWindows(window, false)

    // Configure status bar
    if (statusBarTransparent) {
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        // Keeps the system from adding a scrim that would undo the transparency.
        window.isStatusBarContrastEnforced = false
    } else {
        window.statusBarColor = if (isDarkTheme) StatusBarDark.toArgb() else StatusBarLight.toArgb()
    }

    // Configure navigation bar
    if (navigationBarTransparent) {
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        window.isNavigationBarContrastEnforced = false
    } else {
        // This also sets the navigation icon appearance, which the last line sets again to the
        // same value.
        configureNavigationBar(window, insetsController, isDarkTheme)
    }

    // Set light/dark icons based on theme
    insetsController.isAppearanceLightStatusBars = !isDarkTheme
    insetsController.isAppearanceLightNavigationBars = !isDarkTheme
}
