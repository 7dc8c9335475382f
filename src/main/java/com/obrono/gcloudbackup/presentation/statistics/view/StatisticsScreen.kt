package com.obrono.gcloudbackup.presentation.statistics.view

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.components.GenericErrorStateView
import com.obrono.gcloudbackup.presentation.statistics.model.StatisticsUiState
import com.obrono.gcloudbackup.presentation.statistics.viewmodel.StatisticsViewModel

/**
 * How the account's storage is used: used and total space, and a pie of the categories.
 * onNavigate leads to the store to buy more storage.
 */
@Composable
fun StatisticsScreen(
    navHostController: NavHostController,
    onNavigate: () -> Unit,
    viewModel: StatisticsViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    LaunchedEffect(Unit, reloadStatistics(viewModel))

    Scaffold(topBar = statisticsAppBar(navHostController)) { padding ->
        val state = uiState.value
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            when {
                state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                state.error != null && state.categories.isEmpty() -> GenericErrorStateView(
                    info = state.error,
                    onRetry = { viewModel.loadStatistics() }
                )
                else -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    BoxWithConstraints(
                        modifier = Modifier.fillMaxWidth(),
                        content = statisticsUsageContent(context, uiState)
                    )
                    state.categories.forEach { category ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier
                                    .size(12.dp)
                                    .background(Color(category.color), CircleShape)
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(stringResource(category.name), modifier = Modifier.weight(1f))
                            Text("${category.count} · ${Formatter.formatShortFileSize(context, category.size)}")
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Button(
                        onClick = onNavigate,
                        modifier = Modifier.fillMaxWidth(),
                        content = buyStorageButtonLabel
                    )
                }
            }
        }
    }
}

/**
 * Used and total space, and the number of files.
 */
@Composable
internal fun UsageSummaryColumn(uiState: StatisticsUiState, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            text = Formatter.formatShortFileSize(context, uiState.totalUsed),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "/ " + Formatter.formatShortFileSize(context, uiState.totalCapacity),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(text = "${uiState.totalFiles}", style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A ring with one arc per category, sized by its share of the used space.
 */
@Composable
internal fun UsagePieChart(uiState: StatisticsUiState, context: Context, size: Dp) {
    val total = uiState.categories.sumOf { it.size.coerceAtLeast(0L) }
    val track = MaterialTheme.colorScheme.surfaceVariant
    Canvas(modifier = Modifier.size(size)) {
        val stroke = Stroke(width = this.size.minDimension * 0.18f)
        val inset = stroke.width / 2
        val arcSize = Size(this.size.width - stroke.width, this.size.height - stroke.width)
        val topLeft = androidx.compose.ui.geometry.Offset(inset, inset)
        drawArc(track, 0f, 360f, false, topLeft, arcSize, style = stroke)
        if (total > 0) {
            var start = -90f
            uiState.categories.forEach { category ->
                val sweep = 360f * category.size.coerceAtLeast(0L) / total
                if (sweep > 0f) {
                    drawArc(Color(category.color), start, sweep, false, topLeft, arcSize, style = stroke)
                    start += sweep
                }
            }
        }
    }
}
