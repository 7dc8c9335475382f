/*
 * Lays out the usage section as a row: a summary column takes the leftover width, then comes a
 * fixed gap, then a pie chart sized from the available width.
 */
package com.obrono.gcloudbackup.presentation.statistics.view

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.statistics.model.StatisticsUiState

/**
 * Runs in BoxWithConstraints scope, so maxWidth is the container width: 300dp yields a 150dp pie,
 * and 400dp or wider yields 180dp.
 */
internal fun statisticsUsageContent(context: Context, uiState: State<StatisticsUiState>): @Composable BoxWithConstraintsScope.() -> Unit = {
    // Pie chart is capped at 180dp or half the available width, whichever is smaller
    val pieSize = minOf(180.dp, maxWidth * 0.5f)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the summary all the width left after the 16dp gap and the pie.
        UsageSummaryColumn(uiState.value, Modifier.weight(1f))

        Spacer(modifier = Modifier.width(16.dp))

        UsagePieChart(uiState.value, context, pieSize)
    }
}
