package com.obrono.gcloudbackup.presentation.data_selection.view

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionAdViewModel
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel
import com.obrono.gcloudbackup.presentation.navigation.Screen
import timber.log.Timber

/**
 * Lets the user choose which data types are backed up. Reached from sign-up (isFromAuth, no back
 * arrow) and from the home drawer (showBack). Saving closes the screen: back to where it was opened
 * from, or on to Home at the end of sign-up.
 */
@Composable
fun DataSelectionScreen(
    navController: NavController,
    isFromAuth: Boolean = false,
    showBack: Boolean = true,
    viewModel: DataSelectionViewModel = hiltViewModel(),
    adViewModel: DataSelectionAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val view = LocalView.current
    val activity = remember(context) { context.findComponentActivity() }
    val lifecycleOwner = LocalLifecycleOwner.current
    val scrollState = rememberScrollState()
    val uiState = viewModel.uiState.collectAsState()
    val adState = adViewModel.adState.collectAsState()
    val shouldShowAds = AdsConfig.shouldShowAdsFlow.collectAsState()
    val showBottomBar = remember { mutableStateOf(true) }

    // A denied request goes to the in-app dialog once the system stops offering a rationale;
    // otherwise the queue moves on to the next permission.
    val onResult: (String, Boolean) -> Unit = { permission, granted ->
        if (!granted) {
            if (activity?.shouldShowRequestPermissionRationale(permission) == false) {
                viewModel.showPermissionDialog(permission)
            } else {
                viewModel.onPermissionDeniedNotPermanent()
            }
        }
        viewModel.onPermissionResult(permission, granted)
    }

    val contactsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        onResult(Manifest.permission.READ_CONTACTS, results[Manifest.permission.READ_CONTACTS] == true)
    }
    val callLogsPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        results[Manifest.permission.READ_CONTACTS]?.let { onResult(Manifest.permission.READ_CONTACTS, it) }
        onResult(Manifest.permission.READ_CALL_LOG, results[Manifest.permission.READ_CALL_LOG] == true)
    }
    val callLogsSinglePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        onResult(Manifest.permission.READ_CALL_LOG, granted)
    }
    val messagesPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        onResult(Manifest.permission.READ_SMS, granted)
    }

    LaunchedEffect(isFromAuth) {
        viewModel.setFromAuthFlow(isFromAuth)
    }

    // The ad shown after saving is only used outside the sign-up flow.
    LaunchedEffect(showBack, activity) {
        if (showBack && activity != null) {
            adViewModel.loadInterstitialAd(activity)
        }
    }

    // Permissions and counts are re-read whenever the screen comes back to the foreground.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.onResume()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    // The trial drawer opens once the list has scrolled back to the top.
    LaunchedEffect(uiState.value.shouldScrollToTop) {
        if (uiState.value.shouldScrollToTop) {
            scrollState.animateScrollTo(0)
            viewModel.onScrollToTopComplete()
        }
    }

    LaunchedEffect(uiState.value.shouldCloseScreen) {
        if (uiState.value.shouldCloseScreen) {
            Timber.d("DataSelection: Selections saved, closing screen (isFromAuth=$isFromAuth)")
            if (isFromAuth || !navController.popBackStack()) {
                navController.navigate(Screen.Home) {
                    popUpTo(Screen.DataSelection::class) { inclusive = true }
                    launchSingleTop = true
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopBarContent(
                navController = navController,
                showBack = showBack,
                uiState = uiState,
                view = view,
                viewModel = viewModel
            ).invoke()
        },
        content = { innerPadding -> DataSelectionScreenContent(
            viewModel = viewModel,
            scrollState = scrollState,
            showBack = showBack,
            contactsPermissionLauncher = contactsPermissionLauncher,
            callLogsPermissionLauncher = callLogsPermissionLauncher,
            callLogsSinglePermissionLauncher = callLogsSinglePermissionLauncher,
            messagesPermissionLauncher = messagesPermissionLauncher,
            activity = activity,
            uiState = uiState,
            view = view,
            context = context,
            adState = adState,
            adViewModel = adViewModel,
            showBottomBar = showBottomBar,
            shouldShowAds = shouldShowAds
        )(innerPadding) }
    )
}

private tailrec fun Context.findComponentActivity(): ComponentActivity? = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext.findComponentActivity()
    else -> null
}
