package com.obrono.gcloudbackup.presentation.settings.view

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.settings.viewmodel.LanguageSelectionViewModel

/**
 * The app's languages; picking one asks for confirmation, saves it and restarts the screen in it.
 */
@Composable
fun LanguageSelectionScreen(
    navHostController: NavHostController,
    viewModel: LanguageSelectionViewModel = hiltViewModel()
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val activity = LocalContext.current as? Activity
    Scaffold(topBar = { BackTopAppBar(R.string.settings_app_language, navHostController) }) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(uiState.availableLanguages) { language ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.onLanguageSelected(language) }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(language.flag, style = MaterialTheme.typography.titleLarge)
                        Spacer(Modifier.width(16.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(language.nativeName, style = MaterialTheme.typography.bodyLarge)
                            Text(
                                language.englishName,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        RadioButton(
                            selected = language.tag == uiState.currentLanguage,
                            onClick = { viewModel.onLanguageSelected(language) }
                        )
                    }
                }
            }
            if (uiState.isChangingLanguage) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
    }
    val pending = uiState.selectedLanguageForConfirmation
    if (uiState.showConfirmationDialog && pending != null) {
        ConfirmationDialog(
            title = pending.nativeName,
            message = stringResource(R.string.language_restart_message, pending.englishName),
            onConfirm = { activity?.let { viewModel.confirmLanguageChange(it) } },
            onDismiss = { viewModel.dismissConfirmationDialog() }
        )
    }
}
