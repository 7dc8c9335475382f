package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.ai.components.SelectablePersonAvatar
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesUiState

/** Retry label of the unmerge screen's error state. */
@Composable
internal fun UnmergeFacesButtonLabel(accentColor: Long) {
    Text(text = stringResource(R.string.ai_chat_retry), color = Color(accentColor))
}

/** Pull-to-refresh indicator in the screen's accent colour. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun androidx.compose.foundation.layout.BoxScope.UnmergeFacesIndicator(
    state: PullToRefreshState,
    accentColor: Long,
    uiState: State<UnmergeFacesUiState>
) {
    PullToRefreshDefaults.Indicator(
        state = state,
        isRefreshing = uiState.value.isRefreshing,
        modifier = Modifier.align(Alignment.TopCenter),
        color = Color(accentColor)
    )
}

/** The primary face of the group with its name above the merged faces. */
@Composable
internal fun UnmergeFacesHeader(isDark: Boolean, accentColor: Long, uiState: State<UnmergeFacesUiState>) {
    val primary = uiState.value.primaryFace ?: return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.size(88.dp)) {
            SelectablePersonAvatar(person = primary, isSelectionMode = false, isSelected = false, onClick = {}, onLongClick = {})
        }
        Text(
            text = primary.displayName.ifEmpty { stringResource(R.string.person_unnamed) },
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (isDark) Color.White else MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}

/** Explains that the selected faces will be separated from this person. */
@Composable
internal fun UnmergeFacesInfoBanner(infoBgColor: Long, infoTextColor: Long) {
    Text(
        text = stringResource(R.string.unmerge_faces_info),
        color = Color(infoTextColor),
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color(infoBgColor))
            .padding(12.dp)
    )
}

/** Progress row shown while the next page of faces loads. */
@Composable
internal fun UnmergeFacesLoadingItem(accentColor: Long) {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color(accentColor))
    }
}
