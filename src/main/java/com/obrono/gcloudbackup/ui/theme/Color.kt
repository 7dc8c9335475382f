/*
 * Defines the app's Compose colors as top-level vals in Color(0xAARRGGBB) form. A light palette
 * comes first, then a dark one, then screen-specific pairs ending in Light or Dark. Many entries
 * alias earlier vals instead of holding new literals, so one literal can feed a chain of names,
 * and editing it recolors every name that resolves to it. File-level vals initialize top to
 * bottom, and each alias here names a val declared above it, so new aliases should keep that
 * order.
 */
package com.obrono.gcloudbackup.ui.theme

import androidx.compose.ui.graphics.Color

// ============================================================
// Light Theme Palette
// ============================================================

// Primary Colors
val PrimaryBlue = Color(0xFF528CDA)
val PrimaryBlueLight = Color(0xFF7BA5E1)
val PrimaryBlueDark = Color(0xFF3D6BB3)
val PrimaryBlueDisabled = Color(0xFF9EBCE6)
val PrimaryBlueContainer = Color(0xFFD6E4F7)

// Background Colors
val BackgroundPrimary = Color(0xFFFFFFFF)
val BackgroundSecondary = Color(0xFFFAFAFA)
val BackgroundTertiary = Color(0xFFF5F5F5)

// Foreground Colors
val TextPrimary = Color(0xFF111827)
val TextSecondary = Color(0xFF6B7280)
val TextTertiary = Color(0xFF9CA3AF)
val TextOnPrimary = Color(0xFFFFFFFF)
val TextDisabled = Color(0xFFD1D5DB)

// Button Colors
val ButtonPrimary = PrimaryBlue
val ButtonSecondary = Color(0xFFF3F4F6)
/**
 * ButtonSuccess, ButtonDanger and ButtonWarning repeat the literals of SuccessGreen, ErrorRed and
 * WarningAmber below instead of aliasing them, so changing one side leaves the other as it was.
 */
val ButtonSuccess = Color(0xFF10B981)
val ButtonDanger = Color(0xFFEF4444)
val ButtonWarning = Color(0xFFF59E0B)

// Accent Colors
val AccentPurple = Color(0xFF8B5CF6)
val AccentPink = Color(0xFFEC4899)
val AccentTeal = Color(0xFF06B6D4)
val AccentOrange = Color(0xFFFF6B35)
val AccentLime = Color(0xFF84CC16)

// Status Colors
val SuccessGreen = Color(0xFF10B981)
val SuccessGreenLight = Color(0xFF0F7938)
val SuccessGreenDark = Color(0xFF4ADE80)
val ErrorRed = Color(0xFFEF4444)
val ErrorRedLight = Color(0xFFDC2626)
val ErrorRedDark = Color(0xFFB91C1C)
val WarningAmber = Color(0xFFF59E0B)
val FavoriteAmber = Color(0xFFFF8F00)
val InfoBlue = Color(0xFF5B94E3)

// Border Colors
val BorderLight = Color(0xFFE5E7EB)
val BorderMedium = Color(0xFFD1D5DB)
val BorderDark = Color(0xFF9CA3AF)
/**
 * BorderFocus starts a chain: ToggleActive, ProgressFill, GCloudBlue and LightPrimary all resolve
 * through it to ButtonPrimary and so to PrimaryBlue, 0xFF528CDA. Changing PrimaryBlue moves focus
 * borders, active toggles, progress fills and the light primary together.
 */
val BorderFocus = ButtonPrimary

// Surface Colors
val SurfaceElevated = Color(0xFFFFFFFF)
val SurfaceCard = Color(0xFFFFFFFF)
val SurfaceInput = Color(0xFFF9FAFB)
val SurfaceHover = Color(0xFFF3F4F6)

// Icon Colors
val IconPrimary = Color(0xFF374151)
val IconSecondary = Color(0xFF6B7280)
val IconTertiary = Color(0xFF9CA3AF)
val IconOnPrimary = Color(0xFFFFFFFF)

// Toggle Colors
val ToggleActive = BorderFocus
/**
 * Inactive toggles reuse the disabled text gray, so an edit to TextDisabled also restyles them.
 */
val ToggleInactive = TextDisabled

// Progress Colors
val ProgressFill = ToggleActive
val ProgressBackground = BorderLight

// Additional UI Colors
val Separator = BorderLight
val Overlay = Color(0x80000000)  // Semi-transparent overlay (50% black)

// Aliases
val GCloudBlue = ProgressFill
/**
 * GCloudBlue reads ProgressFill, itself an alias, and so lands on PrimaryBlue; the next two lines
 * alias the light and dark blue variants directly.
 */
val GCloudLightBlue = PrimaryBlueLight
val GCloudDarkBlue = PrimaryBlueDark

// ============================================================
// Dark Theme Palette
// ============================================================

// Dark Background Colors
val DarkBackgroundPrimary = Color(0xFF121212)
val DarkBackgroundSecondary = Color(0xFF1E1E1E)
val DarkBackgroundTertiary = Color(0xFF2D2D2D)

// Dark Foreground Colors
val DarkTextPrimary = Color(0xFFE5E5E5)
val DarkTextSecondary = Color(0xFFB3B3B3)
val DarkTextTertiary = Color(0xFF8A8A8A)
val DarkTextOnPrimary = Color(0xFFFFFFFF)
val DarkTextDisabled = Color(0xFF5A5A5A)

// Dark Surface Colors
val DarkSurfaceElevated = Color(0xFF2D2D2D)
val DarkSurfaceCard = Color(0xFF1E1E1E)
val DarkSurfaceInput = Color(0xFF2D2D2D)
val DarkSurfaceHover = Color(0xFF3A3A3A)

// Dark Border Colors
val DarkBorderLight = Color(0xFF3A3A3A)
val DarkBorderMedium = Color(0xFF4A4A4A)
val DarkBorderDark = Color(0xFF5A5A5A)

// Dark Icon Colors
val DarkIconPrimary = Color(0xFFE5E5E5)          // same as DarkTextPrimary
/**
 * These repeat the dark text literals rather than aliasing DarkTextPrimary and its siblings, so a
 * change to dark text must be copied here by hand.
 */
val DarkIconSecondary = Color(0xFFB3B3B3)        // same as DarkTextSecondary
val DarkIconTertiary = Color(0xFF8A8A8A)         // same as DarkTextTertiary

// Dark Toggle Colors
val DarkToggleInactive = Color(0xFF4A4A4A)

// Dark Progress Colors
val DarkProgressBackground = Color(0xFF3A3A3A)

// Dark Divider
val DarkDivider = Color(0xFF3A3A3A)

// ============================================================
// Semantic Colors for easy mapping
// ============================================================

// Light theme mappings
val LightPrimary = GCloudBlue
/**
 * These light mappings only rename earlier vals; LightPrimary resolves through GCloudBlue to
 * PrimaryBlue.
 */
val LightBackground = BackgroundPrimary
val LightSurface = SurfaceCard
val LightOnPrimary = TextOnPrimary
val LightOnBackground = TextPrimary
val LightOutline = BorderLight

// Light theme Image Colors
val LightImagePlaceholder = SurfaceInput
val LightImageError = Color(0xFFFEE2E2)
val LightImageErrorText = ErrorRed
val LightImageLoading = Color(0xFFEFF6FF)

// Dark theme mappings
val DarkPrimary = Color(0xFF665FD1)
/**
 * DarkPrimary and these variants are separate literals, not derived from PrimaryBlue, so edits to
 * the light primary never reach the dark theme.
 */
val DarkPrimaryLight = Color(0xFF8B7FE8)
val DarkPrimaryDark = Color(0xFF4F47B8)
val DarkPrimaryDisabled = Color(0xFF9B94D6)
val DarkPrimaryContainer = Color(0xFF3D3875)
val DarkBackground = DarkBackgroundPrimary
val DarkSurface = DarkSurfaceCard
val DarkOnPrimary = Color(0xFFFFFFFF)
val DarkOnBackground = DarkTextPrimary
val DarkOutline = DarkBorderLight

// Dark theme Image Colors
val DarkImagePlaceholder = DarkSurfaceInput
val DarkImageError = Color(0xFF450A0A)
val DarkImageErrorText = Color(0xFFFCA5A5)
val DarkImageLoading = Color(0xFF1E3A8A)

// Store screen specific colors
val StoreItemSelectedLight = Color(0xFFDEE5FC)
/**
 * Each pair from here on holds one literal per theme with no shared base, so both halves of a pair
 * need editing together.
 */
val StoreItemSelectedDark = Color(0xFF2A2438)

// Status bar theme colors
val StatusBarLight = LightBackground
/**
 * Status bars follow the theme backgrounds: light resolves via LightBackground to
 * BackgroundPrimary, dark via DarkBackground to DarkBackgroundPrimary.
 */
val StatusBarDark = DarkBackground

// Navigation bar theme colors
val NavigationBarLight = StatusBarLight
/**
 * The light navigation bar follows StatusBarLight, while the dark one is its own literal and does
 * not follow StatusBarDark.
 */
val NavigationBarDark = Color(0xFF1B1B1B)

// Device error screen colors
val DeviceErrorBorderLight = Color(0xFFFF9800)
val DeviceErrorBorderDark = Color(0xFFE65100)
val DeviceErrorBackgroundLight = Color(0xFFFFF8E1)
val DeviceErrorBackgroundDark = Color(0xFF2A2418)
val DeviceErrorTextLight = Color(0xFFF57C00)
val DeviceErrorTextDark = Color(0xFFFFB74D)

// Critical error screen colors
val CriticalErrorBorderLight = Color(0xFFF44336)
val CriticalErrorBorderDark = Color(0xFFB71C1C)
val CriticalErrorBackgroundLight = Color(0xFFFFF5F5)
val CriticalErrorBackgroundDark = Color(0xFF3D1414)
val CriticalErrorTextLight = Color(0xFFD32F2F)
val CriticalErrorTextDark = Color(0xFFFF6B6B)

// Family Plan Screen colors
val FamilyPlanOwnerBlue = Color(0xFF2196F3)
/**
 * The owner color and the four member colors have no Light or Dark variant in this file.
 */
val FamilyPlanMemberOrange = Color(0xFFFF9800)
val FamilyPlanMemberPurple = Color(0xFF9C27B0)
val FamilyPlanMemberGreen = Color(0xFF4CAF50)
val FamilyPlanMemberPink = Color(0xFFE91E63)
