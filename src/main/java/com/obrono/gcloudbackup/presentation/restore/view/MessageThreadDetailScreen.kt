/*
 * Shows one conversation taken from the preview view model's selected thread and lets the user
 * restore just that thread to the device's SMS store. Tapping restore runs checkAndRestore. If
 * READ_SMS is held and the app is the default SMS app, an interstitial ad is shown and the restore
 * starts once it is dismissed. If READ_SMS is held but the app is not the default, the granted
 * result goes to the view model. Otherwise the permission is requested, and its result goes back
 * through the same branch. Every dialog is driven by flags in the view model's uiState, and most
 * are also gated on a local restoreStarted flag.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionDialog
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.data_selection.view.WriteSmsPermissionTextProvider
import com.obrono.gcloudbackup.presentation.restore.model.MessageType
import com.obrono.gcloudbackup.presentation.restore.model.PreviewMessage
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessageThreadDetailAdViewModel
import com.obrono.gcloudbackup.util.DateTimeHelper
import com.obrono.gcloudbackup.util.DefaultSmsAppManager
import java.util.Calendar
import timber.log.Timber

/** Screen that displays all messages in a conversation thread */
@Composable
fun MessageThreadDetailScreen(
    navController: NavController,
    viewModel: MessagePreviewViewModel = hiltViewModel(),
    adModel: MessageThreadDetailAdViewModel = hiltViewModel(),
) {
  // The activity is null when the composition context is not an Activity; the rationale checks
  // below then treat the permission as permanently declined.
  val context = LocalContext.current
  val activity = context as? Activity
  val state by viewModel.uiState.collectAsStateWithLifecycle()
  // One ad helper from the ad view model is shared by all three restore paths, so a load started
  // here serves whichever path shows the ad first.
  val interstitialAdUtil = adModel.interstitialAdUtil

  // With no selected thread there is nothing to render, so the screen pops itself once and returns
  // before any dialog, launcher or list is composed.
  val thread =
      state.selectedThread
          ?: run {
            LaunchedEffect(Unit) { navController.popBackStack() }
            return
          }

  val listState = rememberLazyListState()
  // Uses remember, not rememberSaveable, so the flag is false on every fresh composition of this
  // screen, including after activity recreation; restore dialogs stay hidden until the user taps
  // restore here.
  var restoreStarted by remember { mutableStateOf(false) }

  // Clear restore state when entering the screen
  LaunchedEffect(Unit) { viewModel.clearRestoreState() }

  // Load interstitial ad when screen opens
  LaunchedEffect(Unit) {
    // The ad is loaded as soon as the screen opens so it has time to be ready before the user taps
    // restore.
    interstitialAdUtil.loadInterstitialAd(context)
  }

  // Receives the map from the multiple-permissions contract; a missing READ_SMS key counts as
  // denied because only an explicit true passes the check.
  fun onReadSmsPermissionResult(permissions: Map<String, Boolean>) {
    val isGranted = permissions[Manifest.permission.READ_SMS] == true
    if (isGranted) {
      // If the app is already the default SMS app, show an interstitial ad and then restore the
      // thread; otherwise let the view model handle the permission result
      if (DefaultSmsAppManager.isDefaultSmsApp(context)) {
        // The restore is started from onAdDismissed, not onAdShown, so messages are written only
        // after the user closes the ad, and a new ad is loaded first for the next restore.
        interstitialAdUtil.showInterstitialAd(
            activity = context as Activity,
            onAdShown = {
              Timber.d("Interstitial ad shown for single message thread restore")
            },
            onAdDismissed = {
              interstitialAdUtil.loadInterstitialAd(context)
              viewModel.restoreSingleThread(thread)
            },
        )
      } else {
        // The app holds READ_SMS but is not the default SMS app, so the view model decides the
        // next step, which can be the default-SMS-app dialog further down.
        viewModel.onPermissionResult(true)
      }
    } else {
      // Check if we should show rationale or if permission is permanently denied
      val shouldShowRationale =
          activity?.shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS) ?: false

      // After a request has been denied, the platform reports no rationale when the user chose not
      // to be asked again, so only that case opens the settings dialog; a plain denial with
      // rationale does nothing.
      if (!shouldShowRationale) {
        // Permission permanently denied, show dialog to go to settings
        Timber.d(
            "MessageThreadDetailScreen: SMS permission permanently denied, showing settings dialog"
        )
        // Queues READ_SMS into visiblePermissionDialogQueue, which the loop near the end of the
        // screen renders as PermissionDialog entries.
        viewModel.showPermissionDialog(Manifest.permission.READ_SMS)
      }
    }
  }

  // Although the contract accepts several permissions, every launch in this screen passes only
  // READ_SMS.
  val multiplePermissionResultLauncher =
      rememberLauncherForActivityResult(
          contract = ActivityResultContracts.RequestMultiplePermissions(),
          onResult = { perms -> onReadSmsPermissionResult(perms) },
      )

  // Launcher for setting default SMS app after permission is granted
  val setDefaultSmsAppLauncher =
      rememberLauncherForActivityResult(
          contract = ActivityResultContracts.StartActivityForResult()
      ) { _ ->
        val isDefault = DefaultSmsAppManager.isDefaultSmsApp(context)
        // The activity result code is ignored; the default-app status is queried again because the
        // user may have declined the system prompt.
        Timber.d("Default SMS app result - isDefault: $isDefault")
        // Only a confirmed switch leads to the ad and then restoreSingleThread; if the switch did
        // not happen, nothing is restored.
        if (isDefault) {
          interstitialAdUtil.showInterstitialAd(
              activity = context as Activity,
              onAdShown = {
                Timber.d("Interstitial ad shown for single message thread restore")
              },
              onAdDismissed = {
                interstitialAdUtil.loadInterstitialAd(context)
                viewModel.restoreSingleThread(thread)
              },
          )
        }
        // Runs whether or not the switch succeeded, so the request dialog never reappears on its
        // own after the system prompt returns.
        viewModel.hideDefaultSmsAppDialog()
      }

  // Launcher for restoring default SMS app after backup
  val restoreDefaultSmsAppLauncher =
      rememberLauncherForActivityResult(
          contract = ActivityResultContracts.StartActivityForResult()
      ) { _ ->
        // After user returns from dialog we just continue
        viewModel.restoreDefaultSmsApp()
      }

  // Function to launch restore default SMS app intent
  fun launchRestoreDefaultSmsApp() {
    // Builds the intent that hands the default role back to the app stored in
    // state.previousDefaultSmsApp.
    val intent =
        DefaultSmsAppManager.createRestoreDefaultSmsAppIntent(
            context,
            state.previousDefaultSmsApp,
        )
    // When the manager returns no intent, nothing is launched, so the launcher callback and its
    // restoreDefaultSmsApp call do not run on this path.
    intent?.let { restoreDefaultSmsAppLauncher.launch(it) }
    // Hiding the dialog also clears the condition that holds back the completion dialog, since
    // that dialog waits until showRestoreDefaultSmsAppDialog is false.
    viewModel.hideRestoreDefaultSmsAppDialog()
  }

  val readSmsPermission = Manifest.permission.READ_SMS

  fun checkAndRestore() {
    // Set before any permission check, so progress, error and completion dialogs can show even on
    // paths that first pass through the permission request.
    restoreStarted = true
    val permissionCheck = ContextCompat.checkSelfPermission(context, readSmsPermission)
    when (permissionCheck) {
      // The same default-app branch as in onReadSmsPermissionResult, taken here when the
      // permission is already held and no request is needed.
      PackageManager.PERMISSION_GRANTED -> {
        // Permission granted: if the app is already the default SMS app, show an interstitial ad
        // and then call viewModel.restoreSingleThread
        if (DefaultSmsAppManager.isDefaultSmsApp(context)) {
          interstitialAdUtil.showInterstitialAd(
              activity = context as Activity,
              onAdShown = {
                Timber.d("Interstitial ad shown for single message thread restore")
              },
              onAdDismissed = {
                interstitialAdUtil.loadInterstitialAd(context)
                viewModel.restoreSingleThread(thread)
              },
          )
        } else {
          // Not the default SMS app yet, let the view model handle the granted permission
          viewModel.onPermissionResult(true)
        }
      }
      else -> {
        // Any result other than PERMISSION_GRANTED sends the request to the system, and the answer
        // returns through onReadSmsPermissionResult.
        multiplePermissionResultLauncher.launch(arrayOf(Manifest.permission.READ_SMS))
      }
    }
  }

  // Show restore progress dialog
  if (restoreStarted && state.showRestoreProgressDialog && state.isRestoring) {
    // Shown only while the view model reports restoring and a progress dialog, after a restore
    // started on this screen; the empty dismiss handler keeps it open until isRestoring turns
    // false.
    AlertDialog(
        onDismissRequest = { /* Prevent dismissal during restore */ },
        title = {
          Text(
              text = stringResource(R.string.restoring_contacts_title),
              textAlign = TextAlign.Center,
              modifier = Modifier.fillMaxWidth(),
          )
        },
        text = { CircularProgressIndicator(modifier = Modifier.fillMaxWidth()) },
        confirmButton = {},
    )
  }

  // Show restore completion dialog if restore completed successfully (after SMS app dialog is
  // dismissed)
  if (restoreStarted && state.restoreCompleted && !state.showRestoreDefaultSmsAppDialog) {
    // Also requires the restore-default-SMS dialog to be closed, so the two dialogs never stack.
    // Both buttons clear restoreCompleted, which removes this dialog.
    ConfirmationDialog(
        title = stringResource(R.string.restore_complete_title),
        message = stringResource(R.string.restore_complete_message),
        confirmText = stringResource(R.string.restore_complete_change_sms),
        dismissText = stringResource(R.string.restore_complete_close),
        onConfirm = {
          // Open settings to change the SMS app
          viewModel.clearRestoreCompleted()
          try {
            // The dedicated SMS settings intent is tried first; a null result falls back to the
            // platform's default-apps settings screen.
            val fallbackIntent = DefaultSmsAppManager.createFallbackSmsSettingsIntent()
            if (fallbackIntent != null) {
              context.startActivity(fallbackIntent)
            } else {
              // If fallback is null, open the default apps settings directly
              context.startActivity(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
            }
          } catch (e: Exception) {
            // Any exception from either startActivity call, such as no activity handling the
            // intent, leads to the instructions dialog instead of a crash.
            Timber.e(e, "Failed to open SMS app settings")
            // If that fails, show instructional dialog
            viewModel.showSmsAppInstructionsDialog()
          }
        },
        onDismiss = { viewModel.clearRestoreCompleted() },
    )
  }

  // Show Restore Default SMS App Dialog (when asking if user wants to restore previous app)
  if (restoreStarted && state.showRestoreDefaultSmsAppDialog) {
    // Both choices end in restoreDefaultSmsApp: Yes reaches it through the launcher callback after
    // the system prompt returns, and Keep calls it directly after hiding the dialog.
    ConfirmationDialog(
        title = stringResource(R.string.restore_default_sms_app_title),
        message = stringResource(R.string.restore_default_sms_app_message),
        confirmText = stringResource(R.string.restore_default_sms_yes),
        dismissText = stringResource(R.string.restore_default_sms_keep),
        onConfirm = { launchRestoreDefaultSmsApp() },
        onDismiss = {
          viewModel.hideRestoreDefaultSmsAppDialog()
          viewModel.restoreDefaultSmsApp()
        },
    )
  }

  // Show Restore Error Dialog
  if (restoreStarted && state.restoreError != null) {
    // Both dismissing the dialog and pressing OK clear restoreError, which is the only condition
    // besides restoreStarted that keeps this dialog visible.
    AlertDialog(
        onDismissRequest = { viewModel.clearRestoreError() },
        confirmButton = {
          TextButton(onClick = { viewModel.clearRestoreError() }) {
            Text(stringResource(R.string.dialog_ok))
          }
        },
        icon = {
          Icon(
              imageVector = Icons.Outlined.WarningAmber,
              contentDescription = null,
              tint = MaterialTheme.colorScheme.error,
          )
        },
        title = { Text(stringResource(R.string.error_title)) },
        text = {
          Text(
              text = state.restoreError ?: "",
              style = MaterialTheme.typography.bodyMedium,
          )
        },
    )
  }

  // Show Default SMS App Dialog (required to write SMS messages)
  if (state.showDefaultSmsAppDialog) {
    // Not gated on restoreStarted, so it shows whenever the view model raises
    // showDefaultSmsAppDialog. The flag is cleared before the system prompt opens.
    ConfirmationDialog(
        title = stringResource(R.string.default_sms_app_dialog_title),
        message = stringResource(R.string.default_sms_app_dialog_message),
        confirmText = stringResource(R.string.dialog_ok),
        dismissText = stringResource(R.string.dialog_cancel),
        onConfirm = {
          Timber.d("Default SMS app dialog - User clicked OK")
          viewModel.hideDefaultSmsAppDialog()

          // Create Intent to set default SMS app
          val intent = DefaultSmsAppManager.createSetDefaultSmsAppIntent(context)

          intent?.let {
            // The launcher result returns to setDefaultSmsAppLauncher, which decides whether to
            // restore; a null intent skips the launch entirely.
            try {
              setDefaultSmsAppLauncher.launch(it)
            } catch (e: Exception) {
              // When the direct request cannot be launched, the SMS settings screen is opened
              // without a result callback, so no restore follows from that path.
              Timber.e(e, "Failed to launch SMS intent")
              // Try fallback settings intent if regular intent fails
              val fallbackIntent = DefaultSmsAppManager.createFallbackSmsSettingsIntent()
              fallbackIntent?.let { fallback ->
                try {
                  context.startActivity(fallback)
                } catch (ex: Exception) {
                  // A failure here is only logged, and the user stays on this screen with the
                  // dialog already hidden.
                  Timber.e(ex, "Failed to launch fallback SMS settings")
                }
              }
            }
          }
        },
        onDismiss = { viewModel.hideDefaultSmsAppDialog() },
    )
  }

  // Show SMS App Instructions Dialog
  if (state.showSmsAppInstructionsDialog) {
    // Opens the top-level system settings screen, not a specific page, as a fallback for changing
    // the SMS app by hand.
    ConfirmationDialog(
        title = stringResource(R.string.change_sms_app_title),
        message = stringResource(R.string.change_sms_app_message),
        confirmText = stringResource(R.string.change_sms_app_open_settings),
        dismissText = stringResource(R.string.action_close),
        onConfirm = {
          viewModel.hideSmsAppInstructionsDialog()
          try {
            // A failure to open settings is only logged; the dialog flag has already been cleared.
            context.startActivity(Intent(Settings.ACTION_SETTINGS))
          } catch (e: Exception) {
            Timber.e(e, "Failed to open settings")
          }
        },
        onDismiss = { viewModel.hideSmsAppInstructionsDialog() },
    )
  }

  // Show permission dialogs
  state.visiblePermissionDialogQueue
      .reversed()
      .forEach { permission ->
        // Create text provider for SMS write permission
        val textProvider: PermissionTextProvider = WriteSmsPermissionTextProvider(context)
        // The queue is drawn in reverse so the first queued permission is composed last and sits
        // on top. Every entry uses the write-SMS text provider, whatever the permission string,
        // and a missing activity counts as permanently declined.
        PermissionDialog(
            permissionTextProvider = textProvider,
            isPermanentlyDeclined =
                activity?.shouldShowRequestPermissionRationale(permission) != true,
            onDismiss = viewModel::dismissDialog,
            onOkClick = {
              viewModel.dismissDialog()
              multiplePermissionResultLauncher.launch(arrayOf(Manifest.permission.READ_SMS))
            },
            onGoToAppSettingsClick = {
              viewModel.dismissDialog()
              context.startActivity(
                  Intent(
                      Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                      Uri.fromParts("package", context.packageName, null),
                  )
              )
            },
        )
      }

  // MessageThreadDetailTopBar returns a composable function, which is invoked right away inside
  // the topBar slot.
  Scaffold(
      topBar = { MessageThreadDetailTopBar(thread = thread, navController = navController)() },
      content = { innerPadding ->
        LazyColumn(
            modifier =
                Modifier.fillMaxSize()
                    .padding(innerPadding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            reverseLayout = true,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
          // PreviewMessageItem returns a function of the item scope and an index; it is built once
          // per content pass and used for every row.
          val messageItem = PreviewMessageItem(thread.messages)
          // With reverseLayout the item at index 0 sits at the bottom and the list opens scrolled
          // there, so the order of thread.messages decides which message appears lowest.
          items(count = thread.messages.size) { index -> messageItem(this, index) }
        }
      },
      bottomBar = {
        MessageThreadDetailBottomBar(onRestoreClick = { checkAndRestore() })
      },
  )
}

/** Message bubble composable */
@Composable
internal fun MessageBubble(message: PreviewMessage) {
  val context = LocalContext.current
  // Only MessageType.SENT counts as outgoing; every other type is drawn as incoming, on the left.
  val isSent = message.type == MessageType.SENT

  val bubbleColor =
      if (isSent) {
        MaterialTheme.colorScheme.primaryContainer
      } else {
        MaterialTheme.colorScheme.surfaceVariant
      }

  val textColor =
      if (isSent) {
        MaterialTheme.colorScheme.onPrimaryContainer
      } else {
        MaterialTheme.colorScheme.onSurface
      }

  // The 4dp corner forms the tail and sits on the bottom corner next to the sender's edge:
  // bottom-end for sent messages, bottom-start for received ones.
  val bubbleShape =
      RoundedCornerShape(
          topStart = 16.dp,
          topEnd = 16.dp,
          bottomStart = if (isSent) 16.dp else 4.dp,
          bottomEnd = if (isSent) 4.dp else 16.dp,
      )

  val alignment = if (isSent) Alignment.End else Alignment.Start

  // Outer Column fills width and aligns bubble within it
  Column(
      modifier = Modifier.fillMaxWidth(),
      horizontalAlignment = alignment,
  ) {
    // The outer column spans the full width so the alignment can push the bubble to either edge,
    // while widthIn caps the bubble at 280dp so long messages wrap.
    Surface(
        shape = bubbleShape,
        color = bubbleColor,
        modifier = Modifier.widthIn(max = 280.dp),
    ) {
      Column(
          modifier = Modifier.padding(12.dp),
          horizontalAlignment = Alignment.Start,
      ) {
        Text(
            text = message.body,
            color = textColor,
            style =
                MaterialTheme.typography.bodyMedium.copy(
                    fontWeight = FontWeight.Normal,
                ),
        )
        Spacer(Modifier.height(4.dp))

        // Uses the context from LocalContext because formatMessageTime needs a Context to resolve
        // the string for yesterday.
        val formattedDate = formatMessageTime(message.date, context)
        Text(
            text = formattedDate,
            color = textColor, // Same as message body color
            style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp),
        )
      }
    }
  }
}

/** Helper function to format message timestamp */
private fun formatMessageTime(timestamp: Long, context: Context): String {
  // A timestamp of zero yields an empty label rather than a formatted time.
  if (timestamp == 0L) return ""

  // Compares calendar fields in the device's default time zone: today gives a time only, the
  // previous day of the same year gives the yesterday string, and other days of this year give
  // date and time.
  val date = Calendar.getInstance()
  val timestampDate =
      Calendar.getInstance().apply { timeInMillis = timestamp }

  return when {
    date.get(Calendar.DAY_OF_YEAR) == timestampDate.get(Calendar.DAY_OF_YEAR) &&
        date.get(Calendar.YEAR) == timestampDate.get(Calendar.YEAR) ->
        DateTimeHelper.formatLocalizedTime(timestamp)
    // Example: viewing on day 100 of a year, a message from day 99 of that year matches here. A
    // message from the last day of the previous year, viewed on day 1, fails the year check and
    // gets the date-only format.
    date.get(Calendar.DAY_OF_YEAR) - 1 == timestampDate.get(Calendar.DAY_OF_YEAR) &&
        date.get(Calendar.YEAR) == timestampDate.get(Calendar.YEAR) ->
        context.getString(
            R.string.yesterday_at_time,
            DateTimeHelper.formatLocalizedTime(timestamp),
        )
    // Anything from an earlier or later year falls through to the date-only format.
    date.get(Calendar.YEAR) == timestampDate.get(Calendar.YEAR) ->
        DateTimeHelper.formatLocalizedDateTime(timestamp)
    else ->
        DateTimeHelper.formatLocalizedDate(timestamp)
  }
}

/** Helper function to get consistent color for letter */
private fun getColorForLetter(letter: String): Long {
  // Fifteen fixed colors; any letter maps to one of them.
  val colors =
      listOf(
          Color(0xFFE57373),
          Color(0xFFF06292),
          Color(0xFFBA68C8),
          Color(0xFF9575CD),
          Color(0xFF7986CB),
          Color(0xFF64B5F6),
          Color(0xFF4FC3F7),
          Color(0xFF4DD0E1),
          Color(0xFF4DB6AC),
          Color(0xFF81C784),
          Color(0xFFAED581),
          Color(0xFFFFD54F),
          Color(0xFFFFB74D),
          Color(0xFFA1887F),
          Color(0xFF90A4AE),
      )

  // The first character's code modulo the list size picks the entry. For example, 'A' has code 65
  // and 65 % 15 = 5, which gives the sixth color; an empty string gives index 0.
  val index = if (letter.isNotEmpty()) letter[0].code % colors.size else 0
  // Returns the Compose Color's packed ULong value reinterpreted as a Long, not a 32-bit ARGB int.
  return colors[index].value.toLong()
}
