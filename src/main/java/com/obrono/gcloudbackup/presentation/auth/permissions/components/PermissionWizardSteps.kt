package com.obrono.gcloudbackup.presentation.auth.permissions.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.permissions.model.PermissionCardState
import com.obrono.gcloudbackup.presentation.auth.permissions.model.PermissionType
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2

/**
 * The wizard's first page: what it is for, and Continue.
 */
@Composable
fun WelcomeStep(onContinue: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(getNewGcloudLogo2(), contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(96.dp))
        Spacer(Modifier.height(24.dp))
        Text(
            stringResource(R.string.permission_wizard_welcome_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(R.string.permission_wizard_welcome_subtitle),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(32.dp))
        Button(onClick = onContinue, modifier = Modifier.fillMaxWidth().height(56.dp)) {
            Text(stringResource(R.string.permission_wizard_continue))
        }
    }
}

/**
 * One permission: what it is for, and either "allowed" or the button that asks for it. A card
 * that is being checked shows a spinner; a coupled or disabled card cannot be tapped.
 */
@Composable
internal fun PermissionCardItem(
    state: PermissionCardState,
    context: Context,
    onPermissionRequested: (PermissionType) -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(state.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(state.title, style = MaterialTheme.typography.titleMedium)
                Text(state.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.width(8.dp))
            when {
                state.isChecking -> CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                state.isGranted -> Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, tint = Color(0xFF0F7938))
                    Text(state.enabledText, style = MaterialTheme.typography.labelMedium)
                }
                else -> OutlinedButton(
                    onClick = { onPermissionRequested(state.type) },
                    enabled = !state.isInteractionDisabled && !state.isCoupledWithBattery
                ) { Text(state.actionText) }
            }
        }
    }
}

/**
 * Continue when every permission is allowed, else Skip; a spinner while loading.
 */
@Composable
internal fun RowScope.AllPermissionsButtonContent(isLoading: Boolean, canContinue: Boolean) {
    if (isLoading) {
        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
    } else {
        Text(
            stringResource(if (canContinue) R.string.permission_wizard_continue else R.string.permission_wizard_skip),
            fontWeight = FontWeight.Bold
        )
    }
}
