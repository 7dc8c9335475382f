/*
 * Runs a step-by-step permission wizard whose current step, busy flag and collected results come
 * from view-model flows observed as Compose state. Each step's allow action calls a view-model
 * request method and passes it a lambda. That lambda opens the matching permission dialog or
 * system settings screen through an activity result launcher. Skip actions go straight to the view
 * model. The launcher callbacks only log, so this screen never reads grant outcomes itself. Step
 * changes slide horizontally, with the direction set by whether the step number rose or fell. A
 * hint overlay can appear above everything while hibernation settings are open.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.IntentCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.permissions.components.AppHibernationStep
import com.obrono.gcloudbackup.presentation.auth.permissions.components.BatteryOptimizationStep
import com.obrono.gcloudbackup.presentation.auth.permissions.components.CompletionStep
import com.obrono.gcloudbackup.presentation.auth.permissions.components.ExactAlarmPermissionStep
import com.obrono.gcloudbackup.presentation.auth.permissions.components.NotificationPermissionStep
import com.obrono.gcloudbackup.presentation.auth.permissions.components.WelcomeStep
import com.obrono.gcloudbackup.presentation.components.SlideInNotification
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The onComplete callback runs only from the final step, after completeWizard has run in the same
 * coroutine.
 */
@Composable
fun PermissionWizardScreen(
    onComplete: () -> Unit,
    fromSettings: Boolean = false,
    viewModel: PermissionWizardViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Each collected value recomposes the screen whenever the view model changes step, busy flag
    // or results.
    val currentStep by viewModel.currentStep.collectAsState()
    val isChecking by viewModel.isCheckingPermission.collectAsState()
    val permissionResults by viewModel.permissionResults.collectAsState()

    // Keyed on Unit, so the screen view is logged once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Permission Wizard")
    }
    // Remembered across recompositions. True shows the overlay hint. It is cleared by the
    // five-second timer below, by the notification's dismiss callback, or when the screen is
    // recreated.
    var showHibernationHint by remember { mutableStateOf(false) }

    // Launchers
    val notificationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        Timber.d("PermissionWizardScreen: Notification permission result: $granted")
    }

    // The settings-screen launchers use StartActivityForResult because those screens return no
    // grant value. The result object is ignored.
    val exactAlarmLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Timber.d("PermissionWizardScreen: Returned from exact alarm settings")
    }

    val batteryOptimizationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Timber.d("PermissionWizardScreen: Returned from battery optimization settings")
    }

    val hibernationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Timber.d("PermissionWizardScreen: Returned from hibernation settings")
    }

    // The Box stacks its children, so the notification declared after the Scaffold is drawn above
    // the wizard content.
    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.fillMaxSize()) {

        Scaffold(containerColor = MaterialTheme.colorScheme.background) { paddingValues ->
            AnimatedContent(
                targetState = currentStep,
                transitionSpec = {
                    if (targetState > initialState) {
                        // Moving forward, for example from step 1 to step 2, the new step enters
                        // from the right (offset +width) while the old one leaves to the left
                        // (offset -width).
                        slideInHorizontally { width -> width } + fadeIn() togetherWith
                                slideOutHorizontally { width -> -width } + fadeOut()
                    } else {
                        // Moving back, for example from step 3 to step 2, the offsets are
                        // mirrored. SizeTransform with clip false lets the sliding content draw
                        // outside its bounds during the transition.
                        slideInHorizontally { width -> -width } + fadeIn() togetherWith
                                slideOutHorizontally { width -> width } + fadeOut()
                    }.using(SizeTransform(clip = false))
                },
                label = "wizard_step",
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) { currentStep ->
                when (currentStep) {
                    // This when has no else branch, so a step value outside 0 to 5 renders an
                    // empty screen.
                    0 -> WelcomeStep(
                        onContinue = { viewModel.nextStep() }
                    )
                    1 -> NotificationPermissionStep(
                        onAllow = {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // POST_NOTIFICATIONS is a runtime permission only from API 33
                                // (TIRAMISU). Older versions have nothing to request, so the
                                // wizard simply advances.
                                viewModel.requestNotificationPermission {
                                    notificationLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                                }
                            } else {
                                viewModel.nextStep()
                            }
                        },
                        onSkip = {
                            viewModel.skipNotificationPermission()
                        },
                        isChecking = isChecking
                    )
                    2 -> BatteryOptimizationStep(
                        onAllow = {
                            viewModel.requestBatteryOptimization(context) {
                                // The package URI tells the system which app to exempt from
                                // battery optimizations.
                                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                                    data = Uri.parse("package:${context.packageName}")
                                }
                                batteryOptimizationLauncher.launch(intent)
                            }
                        },
                        onSkip = {
                            viewModel.skipBatteryOptimization()
                        },
                        isChecking = isChecking
                    )
                    3 -> ExactAlarmPermissionStep(
                        onAllow = {
                            viewModel.requestExactAlarmPermission(context) {
                                // ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists only from API 31 (S).
                                // Below that the lambda does nothing, so no screen opens for this
                                // step.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                                        data = Uri.parse("package:${context.packageName}")
                                    }
                                    exactAlarmLauncher.launch(intent)
                                }
                            }
                        },
                        onSkip = {
                            viewModel.skipExactAlarmPermission()
                        },
                        isChecking = isChecking
                    )
                    4 -> AppHibernationStep(
                        onAllow = {
                            viewModel.requestHibernationPrevention(context) {
                               // The hint is raised as part of opening hibernation settings. It is
                               // scheduled to turn off after 5000 ms, the same duration as the
                               // notification's own timeout.
                               showHibernationHint = true
                                // Launched in the composition-bound scope, so the timer is
                                // cancelled if the wizard leaves composition before the delay
                                // ends.
                                scope.launch {
                                    delay(5000L)
                                    showHibernationHint = false
                                }

                                try {
                                    // If creating or launching this intent throws, the catch logs
                                    // the error and opens the app's details settings page for the
                                    // same package instead.
                                    val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(context, context.packageName)
                                    hibernationLauncher.launch(intent)
                                } catch (e: Exception) {
                                    Timber.e(e, "PermissionWizardScreen: Failed to open hibernation settings")
                                    val fallbackIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                        data = Uri.parse("package:${context.packageName}")
                                    }
                                    hibernationLauncher.launch(fallbackIntent)
                                }
                            }
                        },
                        onSkip = {
                            viewModel.skipHibernationPrevention()
                        },
                        isChecking = isChecking
                    )
                    // Shown after the last permission step, displaying the results the view model
                    // gathered during the earlier steps.
                    5 -> CompletionStep(
                        results = permissionResults,
                        onFinish = {
                            scope.launch {
                                // Inside one coroutine, completeWizard finishes before onComplete
                                // is called. This ordering means navigation happens only after the
                                // view model has finished its completion work.
                                viewModel.completeWizard()
                                onComplete()
                            }
                        }
                    )
                }
            }
        }
        // Visibility is driven by the same flag as the timer above. Either the five-second timeout
        // or a manual dismiss sets that flag back to false.
        SlideInNotification(
            message = stringResource(R.string.permission_pause_app_activity_instruction),
            isVisible = showHibernationHint,
            onDismiss = { showHibernationHint = false },
            timeout = 5000
        )

    }
}
