package com.obrono.gcloudbackup.presentation.restore.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.PreviewContact
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel
import com.obrono.gcloudbackup.util.InterstitialAdUtil

@Composable
internal fun ContactDetailNavigationIcon(navController: NavController) {
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back)
        )
    }
}

/**
 * The detail screen's restore button: restores this one contact, asking for the contacts
 * permissions first when they are missing.
 */
@Composable
internal fun ContactDetailBottomBar(
    context: Context,
    interstitialAdUtil: InterstitialAdUtil,
    model: ContactPreviewViewModel,
    contact: PreviewContact,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>
) {
    Surface(color = MaterialTheme.colorScheme.background) {
        Button(
            onClick = { checkAndRestore(context, interstitialAdUtil, permissionLauncher, model, contact) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .height(52.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(stringResource(R.string.contact_detail_restore_button))
        }
    }
}

/**
 * Call, message and copy for a contact whose name is a phone number; copy alone otherwise.
 */
@Composable
internal fun ContactActionRow(
    phoneNumber: String,
    context: Context,
    isPhoneNumber: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly
    ) {
        if (isPhoneNumber) {
            ContactAction(Icons.Default.Call, stringResource(R.string.contact_detail_action_call)) {
                startActivity(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
            }
            ContactAction(Icons.AutoMirrored.Filled.Message, stringResource(R.string.contact_detail_action_message)) {
                startActivity(context, Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNumber")))
            }
        }
        ContactAction(Icons.Default.ContentCopy, stringResource(R.string.contact_detail_action_copy)) {
            context.copyToClipboard(phoneNumber)
        }
    }
}

@Composable
private fun ContactAction(icon: ImageVector, label: String, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(onClick = onClick) {
            Icon(imageVector = icon, contentDescription = label, tint = MaterialTheme.colorScheme.primary)
        }
        Text(text = label, style = MaterialTheme.typography.labelSmall)
    }
}

private fun startActivity(context: Context, intent: Intent) {
    try {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        // No app on the device handles this action.
    }
}
