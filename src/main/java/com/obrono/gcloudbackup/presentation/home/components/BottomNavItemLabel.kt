package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.presentation.components.AutoSizeText

class BottomNavItemLabel(
    private val labelText: String
) {
    /**
     * With maxLines = 1 the label never wraps. Long text shrinks toward the 11sp floor instead.
     */
    @Composable
    operator fun invoke() {
        // Single-line label whose font size shrinks between 14sp and 11sp to fit the width
        AutoSizeText(
            text = labelText,
            maxFontSize = 14.sp,
            minFontSize = 11.sp,
            maxLines = 1,
            textAlign = TextAlign.Center,
        )
    }
}
