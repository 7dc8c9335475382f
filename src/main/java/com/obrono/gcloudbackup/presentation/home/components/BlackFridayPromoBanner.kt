/*
 * Decides whether the promo should still show, and draws a clickable, gently pulsing promo banner.
 * The composable does no date check itself, so the banner only stays time-limited when
 * shouldShowBlackFridayPromo is checked before showing it. The banner picks its colours from the
 * system theme and shows a localized string.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.AutoSizeText
import java.time.LocalDate
import java.time.ZoneId

/**
 * Returns true only on days strictly before the end date, counted in the device's default time
 * zone; on the end date and afterwards it returns false.
 */
fun shouldShowBlackFridayPromo(): Boolean {
    return try {
        val zoneId = ZoneId.systemDefault()
        val currentDate = LocalDate.now(zoneId)
        val endDate = LocalDate.of(2025, 12, 4)
        currentDate.isBefore(endDate)
    } catch (e: Exception) {
        false
    }
}

@Composable
fun BlackFridayPromoBanner(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isDarkTheme = isSystemInDarkTheme()

    // Subtle pulsing animation
    val infiniteTransition = rememberInfiniteTransition(label = "promo-pulse")
    // The scale runs from 1 to 1.02 over 1200 ms, then reverses, so one full grow-and-shrink cycle
    // takes 2400 ms.
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.02f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200),
            repeatMode = RepeatMode.Reverse
        ),
        label = "promo-scale"
    )

    // Each colour has a separate value for dark and light theme, chosen from isDarkTheme.
    val backgroundColor = if (isDarkTheme) Color(0xFFF59E0B) else Color(0xFF1F2937)
    val contentColor = if (isDarkTheme) Color(0xFF111827) else Color(0xFFFFFFFF)
    val accentColor = if (isDarkTheme) Color(0xFF7C2D12) else Color(0xFFFBBF24)
    val borderColor = if (isDarkTheme) Color(0xFFD97706) else Color(0xFFFBBF24)

    // Modifier order matters here: the clip keeps the background inside the rounded corners.
    // Because padding comes after clickable, the padded area also responds to taps.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .border(
                width = 2.dp,
                color = borderColor,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The font size stays between 8 sp and 14 sp.
        AutoSizeText(
            text = stringResource(R.string.promo_black_friday),
            modifier = Modifier.fillMaxWidth(),
            fontWeight = FontWeight.Bold,
            color = contentColor,
            maxFontSize = 14.sp,
            minFontSize = 8.sp,
            textAlign = TextAlign.Center,
            letterSpacing = 0.2.sp
        )
    }
}
