package com.obrono.gcloudbackup.presentation.ai.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Placeholder photo tiles shown while a person's photos load.
 */
@Composable
fun PersonDetailSkeletonLoader(
    modifier: Modifier = Modifier,
    itemCount: Int = 18
) {
    val placeholder = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier.padding(4.dp),
        userScrollEnabled = false
    ) {
        items(itemCount) {
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .padding(2.dp)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(4.dp))
                    .background(placeholder)
            )
        }
    }
}
