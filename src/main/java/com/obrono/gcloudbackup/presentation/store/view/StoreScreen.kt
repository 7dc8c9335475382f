package com.obrono.gcloudbackup.presentation.store.view

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreViewModel

/**
 * The store: subscription plans by billing period, bought through Play Billing. Data (cache,
 * products, user info) is loaded each time the screen resumes.
 */
@Composable
fun StoreScreen(
    navController: NavController,
    showBackButton: Boolean = false,
    fromLeftMenu: Boolean = false,
    viewModel: StoreViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val activity = context as? Activity
    val coroutineScope = rememberCoroutineScope()
    val colorScheme = MaterialTheme.colorScheme
    val showBottomBar = remember { mutableStateOf(true) }
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.onScreenResume()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        OnDisposeObserverRemover(lifecycleOwner, observer)
    }

    val content = remember(showBackButton, viewModel, coroutineScope, context, fromLeftMenu, activity, colorScheme) {
        StoreScreenPaddingContent(
            showTopBar = showBackButton,
            uiState = uiState,
            colorScheme = colorScheme,
            viewModel = viewModel,
            coroutineScope = coroutineScope,
            context = context,
            fromLeftMenu = fromLeftMenu,
            activity = activity,
            showBottomBar = showBottomBar
        )
    }

    Scaffold(
        topBar = {
            if (showBackButton) BackTopAppBar(R.string.store_title, navController)
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            content.invoke(paddingValues)
            uiState.value.error?.let { error ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = error.messageResId?.let { stringResource(it) } ?: error.message,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    Button(onClick = viewModel::retry, modifier = Modifier.padding(top = 16.dp)) {
                        Text(stringResource(R.string.store_retry))
                    }
                }
            }
        }
    }
}
