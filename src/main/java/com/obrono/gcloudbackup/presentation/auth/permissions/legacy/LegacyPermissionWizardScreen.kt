/*
 * Renders a permission wizard whose visible step is the integer index held by the view model's
 * currentStep flow, animated by AnimatedContent. Each step's Allow callback passes a lambda to the
 * matching view model method, and that lambda opens the system dialog or settings screen through
 * an activity result launcher. Skip callbacks and advancing between steps are left to the view
 * model. The launchers' result callbacks only log, so returning from a system screen changes
 * nothing here. The last step awaits completeWizard and then calls onComplete.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.legacy

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.IntentCompat
import androidx.core.net.toUri
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.presentation.auth.permissions.legacy.components.AppHibernationStep
import com.obrono.gcloudbackup.presentation.auth.permissions.legacy.components.BatteryOptimizationStep
import com.obrono.gcloudbackup.presentation.auth.permissions.legacy.components.ExactAlarmPermissionStep
import com.obrono.gcloudbackup.presentation.auth.permissions.legacy.components.LegacyCompletionStep
import com.obrono.gcloudbackup.presentation.auth.permissions.legacy.components.NotificationPermissionStep
import com.obrono.gcloudbackup.presentation.auth.permissions.legacy.components.WelcomeStep
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Shows whichever step the view model reports, and calls onComplete once, after completeWizard has
 * finished on the final step.
 */
@Composable
fun LegacyPermissionWizardScreen(
    onComplete: () -> Unit,
    enabled: Boolean = false,
    viewModel: LegacyPermissionWizardViewModel = hiltViewModel()
) {
    // The context supplies the package name for the settings intents and is handed to several view
    // model request methods.
    val context = LocalContext.current
    // The scope belongs to this composition, so leaving the screen cancels a completion that is
    // still running, and onComplete is then not called.
    val coroutineScope = rememberCoroutineScope()

    // The value is expected to be 0 to 5. The when below has no else branch, so any other value
    // renders an empty screen.
    val currentStep by viewModel.currentStep.collectAsState()
    val isCheckingPermission by viewModel.isCheckingPermission.collectAsState()
    val permissionResults by viewModel.permissionResults.collectAsState() // Results shown on the completion screen

    // Track screen view
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit logs the view once each time the screen enters composition,
        // not on every recomposition.
        AnalyticsHelper.logScreenView(context, "Screen Permission Wizard Legacy")
    }

    // Permission launchers
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        Timber.d("PermissionWizardScreen: Notification permission result: $granted")
    }

    // None of the launcher callbacks passes its outcome to the view model or moves to the next
    // step, so those updates must come from the view model's own handling.
    val exactAlarmSettingsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        Timber.d("PermissionWizardScreen: Returned from exact alarm settings")
    }

    val batteryOptimizationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        Timber.d("PermissionWizardScreen: Returned from battery optimization settings")
    }

    val hibernationSettingsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        Timber.d("PermissionWizardScreen: Returned from hibernation settings")
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        AnimatedContent(
            targetState = currentStep,
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            transitionSpec = {
                if (targetState > initialState) {
                    // Forward navigation
                    slideInHorizontally { it } + fadeIn() togetherWith
                            // Steps are Ints, so moving from step 1 to 2 counts as forward. The
                            // new step enters from a full width to the right while the old one
                            // leaves to the left. SizeTransform with clip off lets content draw
                            // past the bounds while the size changes.
                            slideOutHorizontally { -it } + fadeOut()
                } else {
                    // Backward navigation
                    slideInHorizontally { -it } + fadeIn() togetherWith
                            // Moving back, for example from 3 to 2, mirrors this: the new step
                            // enters from the left and the old one exits to the right.
                            slideOutHorizontally { it } + fadeOut()
                }.using(SizeTransform(clip = false))
            },
            label = "wizard_step"
        ) { step ->
            when (step) {
                0 -> {
                    WelcomeStep(onNext = { viewModel.nextStep() })
                }

                1 -> {
                    NotificationPermissionStep(
                        onAllow = {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // From API 33, POST_NOTIFICATIONS is a runtime permission. The
                                // view model receives the launch as a lambda, so it can decide
                                // whether the system prompt is actually shown.
                                viewModel.requestNotificationPermission {
                                    notificationPermissionLauncher.launch(
                                        Manifest.permission.POST_NOTIFICATIONS
                                    )
                                }
                            } else {
                                // Before API 33 there is no runtime notification permission to ask
                                // for, so Allow simply advances.
                                viewModel.nextStep()
                            }
                        },
                        onSkip = { viewModel.skipNotificationPermission() },
                        isChecking = isCheckingPermission
                    )
                }

                2 -> {
                    BatteryOptimizationStep(
                        onAllow = {
                            viewModel.requestBatteryOptimization(context) {
                                // The package URI points the battery optimization request at this
                                // app, for example "package:" followed by context.packageName.
                                val intent = android.content.Intent(
                                    android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                                ).apply {
                                    data = "package:${context.packageName}".toUri()
                                }
                                batteryOptimizationLauncher.launch(intent)
                            }
                        },
                        onSkip = { viewModel.skipBatteryOptimization() },
                        isChecking = isCheckingPermission
                    )
                }

                3 -> {
                    ExactAlarmPermissionStep(
                        onAllow = {
                            viewModel.requestExactAlarmPermission(context) {
                                // This settings action exists only from API 31. On older versions
                                // the lambda does nothing, so no screen opens and the step stays
                                // where it is.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    val intent = android.content.Intent(
                                        android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                                    ).apply {
                                        data = "package:${context.packageName}".toUri()
                                    }
                                    exactAlarmSettingsLauncher.launch(intent)
                                }
                            }
                        },
                        onSkip = { viewModel.skipExactAlarmPermission() },
                        isChecking = isCheckingPermission
                    )
                }

                4 -> {
                    AppHibernationStep(
                        onAllow = {
                            viewModel.requestHibernationPrevention(context) {
                                try {
                                    // Building or launching this intent can throw on devices
                                    // without unused-app restriction support. The catch below
                                    // routes those cases to the app details page.
                                    val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(context, context.packageName)
                                    hibernationSettingsLauncher.launch(intent)
                                } catch (e: Exception) {
                                    Timber.e(e, "PermissionWizardScreen: Failed to open hibernation settings")
                                    // Fallback to app info
                                    val fallbackIntent = android.content.Intent(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    ).apply {
                                        data = "package:${context.packageName}".toUri()
                                    }
                                    // The fallback launch sits outside the try, so an exception
                                    // thrown here is not caught in this composable.
                                    hibernationSettingsLauncher.launch(fallbackIntent)
                                }
                            }
                        },
                        onSkip = { viewModel.skipHibernationPrevention() },
                        isChecking = isCheckingPermission
                    )
                }

                // This completion step shows the results the view model collected across the
                // earlier steps.
                5 -> {
                    // Pass the collected results to the completion screen
                    LegacyCompletionStep(
                        permissionResults = permissionResults,
                        onComplete = {
                            coroutineScope.launch {
                                // completeWizard is awaited before onComplete runs, so the caller
                                // navigates away only after the view model has finished its
                                // completion work.
                                viewModel.completeWizard()
                                onComplete()
                            }
                        }
                    )
                }
            }
        }
    }
}
