package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.SuggestedPrompt
import com.obrono.gcloudbackup.domain.model.ai.WelcomeData
import com.obrono.gcloudbackup.presentation.ai.chat.components.DynamicFacesRow
import com.obrono.gcloudbackup.util.toLocaleString

/**
 * Welcome view of the AI tab: greeting, library counts, the people row and the suggested prompts.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WelcomeSection(
    welcomeData: WelcomeData,
    persons: List<Person>,
    isLoading: Boolean,
    isRefreshing: Boolean,
    onPromptClick: (SuggestedPrompt) -> Unit,
    onPersonClick: (Person) -> Unit,
    onViewAllPeopleClick: () -> Unit,
    onRefreshSuggestions: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (welcomeData.userName.isNotBlank()) {
            Text(
                text = stringResource(R.string.ai_welcome_hello, welcomeData.userName),
                style = MaterialTheme.typography.headlineSmall
            )
        }
        Text(text = welcomeData.greeting, style = MaterialTheme.typography.bodyLarge)
        Text(
            text = stringResource(
                R.string.ai_welcome_stats,
                welcomeData.stats.totalPhotos.toLocaleString(),
                welcomeData.stats.totalVideos.toLocaleString()
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        if (persons.isNotEmpty()) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.people_title),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )
                TextButton(onClick = onViewAllPeopleClick) {
                    Text(text = stringResource(R.string.ai_welcome_view_all_people))
                }
            }
            DynamicFacesRow(
                faces = persons,
                maxFaces = persons.size,
                onFaceClick = onPersonClick,
                onOverflowClick = onViewAllPeopleClick
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.ai_welcome_suggestions),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f)
            )
            if (isRefreshing || isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                IconButton(onClick = onRefreshSuggestions) {
                    Icon(imageVector = Icons.Default.Refresh, contentDescription = stringResource(R.string.ai_welcome_refresh_suggestions))
                }
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            welcomeData.suggestedPrompts.forEach { prompt ->
                SuggestionChip(
                    onClick = { onPromptClick(prompt) },
                    label = { Text(text = "${prompt.emoji} ${prompt.text}".trim()) }
                )
            }
        }
    }
}
