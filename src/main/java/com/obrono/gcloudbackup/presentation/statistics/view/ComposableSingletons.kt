package com.obrono.gcloudbackup.presentation.statistics.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R

// Label shown inside the "buy storage" button
internal val buyStorageButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(id = R.string.buy_storage),
        color = MaterialTheme.colorScheme.onPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
}
