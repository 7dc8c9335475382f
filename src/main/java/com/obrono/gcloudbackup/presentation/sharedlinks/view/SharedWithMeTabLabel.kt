/*
 * Renders the label for the second tab of the shared-links tab row, colored as selected only while
 * the tab index state holds 1.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

internal class SharedWithMeTabLabel(
    private val selectedTextColor: Color,
    private val unselectedTextColor: Color,
    private val selectedTabIndex: MutableIntState,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = stringResource(R.string.shared_links_tab_shared_with_me),
            style = MaterialTheme.typography.labelLarge,
            color = if (selectedTabIndex.intValue == 1) selectedTextColor else unselectedTextColor,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
        )
    }
}
