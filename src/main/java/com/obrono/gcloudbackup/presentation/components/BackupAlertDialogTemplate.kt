package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * How a backup alert is laid out: DIALOG is a card sized for a dialog window.
 */
enum class BackupAlertDialogType {
    DIALOG
}

/**
 * Card with an icon, a title, free content, an optional checkbox row and two buttons: the start
 * (dismissive) one and the end (confirming) one.
 */
@Composable
fun BackupAlertDialogTemplate(
    topIconPainter: Painter?,
    title: String,
    errorStartDesc: String,
    onStartClick: () -> Unit,
    okEndDesc: String,
    onOkClick: () -> Unit,
    onDismissRequest: () -> Unit,
    typeText: BackupAlertDialogType = BackupAlertDialogType.DIALOG,
    checkboxContent: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth(if (typeText == BackupAlertDialogType.DIALOG) 0.9f else 1f)
            .padding(8.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (topIconPainter != null) {
                Icon(
                    painter = topIconPainter,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.CenterHorizontally)
                )
            }
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 12.dp)
            )
            content()
            checkboxContent?.invoke(this)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedButton(onClick = onStartClick, modifier = Modifier.weight(1f)) {
                    Text(errorStartDesc)
                }
                Button(onClick = onOkClick, modifier = Modifier.weight(1f)) {
                    Text(okEndDesc)
                }
            }
        }
    }
}
