/*
 * Shows the signed-in user's backed-up devices, plus the current device, as a single-choice list
 * and lets the user disconnect the selected backed-up device after a confirmation dialog.
 * ManageDevicesScreen collects device, count, loading and error flows from ManageDevicesViewModel,
 * filters and sorts the devices, and keeps the selection as a list position. DeviceRadioItem draws
 * one row with name, status, storage and a last-backup time parsed from an ISO-style UTC string.
 * Device data is loaded when the screen is first composed, and disconnecting goes back through the
 * view model by device ID.
 */
package com.obrono.gcloudbackup.presentation.devices.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.common.formatStorageSize
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.components.ConfirmationDialog
import com.obrono.gcloudbackup.presentation.devices.viewmodel.ManageDevicesViewModel
import com.obrono.gcloudbackup.presentation.theme.gradientColors
import com.obrono.gcloudbackup.util.AnalyticsHelper
import com.obrono.gcloudbackup.util.DateTimeHelper
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Composable
fun ManageDevicesScreen(
    navController: NavController,
    model: ManageDevicesViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val devicesState = model.devices.collectAsStateWithLifecycle()
    val connectedDevicesCountState = model.connectedDevicesCount.collectAsStateWithLifecycle()
    val isLoadingState = model.isLoading.collectAsStateWithLifecycle()
    val errorState = model.error.collectAsStateWithLifecycle()
    // Holds a position in sortedDevices, not a device ID, so if the list is re-sorted or
    // refiltered the same index can point to a different device; the effect below and the guards
    // in the dialog and bottom bar keep it usable.
    val selectedDeviceIndex = remember { mutableStateOf(0) }
    val showDisconnectDialog = remember { mutableStateOf(false) }

    val maxDevicesToastMessage = stringResource(R.string.manage_devices_max_devices_toast)

    // Show only devices relevant for this screen: backed up devices and the current device.
    val sortedDevices = remember(devicesState.value) {
        val list = devicesState.value
        // isBackUp is compared as a nullable Boolean: descending order puts true before false, and
        // null (kept only for the current device) sorts below false.
        val backedUpFirst = compareByDescending<UserDeviceEntity> { it.isBackUp }
        // Ties are broken by lastActionDateTime descending, which compares strings, so timestamps
        // in one fixed ISO format come out newest first and devices with no timestamp go last.
        list
            .filter { it.isBackUp == true || it.isCurrentDevice }
            .sortedWith(backedUpFirst.thenByDescending { it.lastActionDateTime })
    }

    // Keep selectedDeviceIndex in bounds when list changes
    LaunchedEffect(sortedDevices.size) {
        // Only clamps when the list shrinks past the selection, for example 3 devices with index 2
        // shrinking to 2 devices moves the index to 1; an empty list leaves the index untouched,
        // which the later bounds checks tolerate.
        if (sortedDevices.isNotEmpty() && selectedDeviceIndex.value >= sortedDevices.size) {
            selectedDeviceIndex.value = sortedDevices.size - 1
        }
    }

    // Keyed on Unit, so the screen view is logged once each time this composable enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Manage Devices")
    }

    // Load devices when screen is first shown
    LaunchedEffect("load") {
        model.loadDevices()
    }

    // The dialog is shown only while there is at least one device to name, so an empty list hides
    // it even if the flag is still set.
    if (showDisconnectDialog.value && sortedDevices.isNotEmpty()) {
        // coerceIn guards against a stale index, since the list can change between opening the
        // dialog and this recomposition.
        val device = sortedDevices[selectedDeviceIndex.value.coerceIn(0, sortedDevices.lastIndex)]
        // Confirming disconnects the device captured above by its deviceID and closes the dialog;
        // dismissing only closes it, leaving the selection unchanged.
        ConfirmationDialog(
            title = stringResource(R.string.disconnect_device_title),
            message = stringResource(R.string.disconnect_device_message, device.displayName ?: stringResource(R.string.restore_unknown_device)),
            confirmText = stringResource(R.string.disconnect_device_confirm),
            dismissText = stringResource(R.string.button_cancel),
            onConfirm = {
                model.disconnectDevice(device.deviceID)
                showDisconnectDialog.value = false
            },
            onDismiss = { showDisconnectDialog.value = false }
        )
    }

    // The bottom bar reads the index at composition time; the button is enabled only when the
    // model reports at least one connected device and the selected row is backed up, so selecting
    // a current device that is not backed up leaves it disabled.
    Scaffold(
        topBar = { BackTopAppBar(R.string.manage_devices, navController) },
        bottomBar = {
            val index = selectedDeviceIndex.value
            // Only a connected (backed up) device can be disconnected
            val canDisconnect = connectedDevicesCountState.value > 0 &&
                    index in sortedDevices.indices &&
                    sortedDevices[index].isBackUp == true

            Button(
                onClick = {
                    if (index !in sortedDevices.indices) return@Button
                    showDisconnectDialog.value = true
                },
                enabled = canDisconnect,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                Text(
                    stringResource(R.string.disconnect_device_confirm),
                    fontWeight = FontWeight.Bold
                )
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Any error string from the view model is wrapped as UNKNOWN_ERROR, so its type does
            // not vary; dismissing asks the model to clear it, which hides the message on the next
            // emission.
            AnimatedErrorMessage(
                errorMessage = errorState.value?.let { ErrorInfo(ErrorType.UNKNOWN_ERROR, it) },
                onDismiss = { model.clearError() },
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 16.dp)
            )
            // While loading, the spinner replaces the whole device area, while the error message
            // above stays visible.
            if (isLoadingState.value) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                // Главная колонка
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                ) {
                    // Фиксированная верхняя часть
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                    ) {
                        // Warning
                        Box(
                            modifier = Modifier
                                .size(120.dp)
                                .background(
                                    color = MaterialTheme.colorScheme.error.copy(alpha = 0.1f),
                                    shape = CircleShape
                                )
                                .align(Alignment.CenterHorizontally),
                            contentAlignment = Alignment.Center
                        ) {
                            // contentDescription is null, so accessibility services treat the icon
                            // as decorative.
                            Image(
                                painter = painterResource(R.drawable.ic_error_device),
                                contentDescription = null,
                                modifier = Modifier.size(72.dp)
                            )
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // Resources are resolved here, outside buildAnnotatedString, because
                        // stringResource is composable and cannot be called inside the builder
                        // lambda.
                        val maxDevicesMessage = stringResource(R.string.manage_devices_max_devices_message)
                        val learnMoreText = stringResource(R.string.manage_devices_learn_more)
                        // The help address is a fixed literal rather than a string resource, so it
                        // does not change with locale.
                        val learnMoreUrl = "https://www.cloudhelp.example/managebackup"
                        // Builds one string made of the message, a space, then the linked text;
                        // only the appended learn-more text carries the link annotation and its
                        // styling.
                        val annotatedMessage = buildAnnotatedString {
                            append(maxDevicesMessage)
                            append(" ")
                            // A LinkAnnotation.Url span is opened by Text through the platform URI
                            // handler when tapped, so no click handler is needed here.
                            withLink(
                                link = LinkAnnotation.Url(
                                    url = learnMoreUrl,
                                    styles = TextLinkStyles(
                                        style = SpanStyle(
                                            color = MaterialTheme.colorScheme.primary,
                                            fontWeight = FontWeight.Bold,
                                            textDecoration = TextDecoration.Underline
                                        )
                                    )
                                )
                            ) {
                                append(learnMoreText)
                            }
                        }

                        // Centered text inside the fixed top column, which stays put while only
                        // the device list below scrolls.
                        Text(
                            text = annotatedMessage,
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .padding(vertical = 16.dp)
                        )
                    }


                    // Прокручиваемая часть
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 16.dp, vertical = 0.dp)
                    ) {
                        // Each row's selected state compares its position with the stored index,
                        // and tapping writes that position back, giving single selection over the
                        // sorted list.
                        sortedDevices.forEachIndexed { index, device ->
                            DeviceRadioItem(
                                device = device,
                                selected = index == selectedDeviceIndex.value,
                                onClick = { selectedDeviceIndex.value = index }
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                        }

                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
            }
        }
    }
}

/**
 * Renders one device as a radio row; the whole Row and the RadioButton both invoke the same
 * onClick, so tapping anywhere on the row selects it.
 */
@Composable
private fun DeviceRadioItem(
    device: UserDeviceEntity,
    selected: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(selectedColor = MaterialTheme.colorScheme.primary)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Строка 1: имя устройства
            Column {
                // A null displayName falls back to the localized unknown-device text, the same
                // fallback used in the disconnect dialog.
                Text(
                    text = device.displayName ?: stringResource(R.string.restore_unknown_device),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.fillMaxWidth()
                )
                // Adds a secondary line under the name only for the device this app runs on.
                if (device.isCurrentDevice) {
                    Text(
                        text = stringResource(id = R.string.manage_devices_current_device),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
            }
            // Строка 2: статус
            FlowRow(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(id = R.string.manage_devices_status) + " ",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
                // A null isBackUp counts as disconnected, matching the == true checks used for
                // filtering and for enabling the disconnect button.
                val isConnected = device.isBackUp == true
                val statusText = if (isConnected) stringResource(id = R.string.manage_devices_connected)
                else stringResource(id = R.string.manage_devices_disconnected)
                val statusColor = if (isConnected) MaterialTheme.gradientColors.successColor else MaterialTheme.colorScheme.error
                Text(
                    text = statusText,
                    color = statusColor,
                    fontSize = 14.sp
                )
            }
            // Строка 3: storage
            FlowRow(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(id = R.string.manage_devices_storage) + " ",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
                // A missing usedSpace shows the fixed text "0 KB" instead of formatting zero; in
                // the non-null branch the elvis only matters if the property reads null on the
                // second access.
                val storageText = if (device.usedSpace != null) {
                    (device.usedSpace ?: 0L).formatStorageSize()
                } else {
                    "0 KB"
                }
                Text(
                    text = storageText,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp
                )
            }
            // Строка 4: backup
            FlowRow(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = stringResource(id = R.string.manage_devices_last_backup) + " ",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
                // lastActionDateTime is expected to be an ISO-style UTC timestamp string; null is
                // shown as "-".
                val rawLastBackup = device.lastActionDateTime
                val formattedLastBackup = rawLastBackup?.let {
                    // The outer try returns the raw string if anything outside the per-format
                    // attempts throws, so a bad timestamp never breaks the row.
                    try {
                        // Try different date formats
                        val dateFormats = listOf(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            "yyyy-MM-dd'T'HH:mm:ss'Z'"
                        )
                        
                        var parsedDate: Date? = null
                        for (format in dateFormats) {
                            try {
                                // A new SimpleDateFormat is made for each attempt, so no formatter
                                // instance is shared between rows or recompositions.
                                val sdf = SimpleDateFormat(format, Locale.getDefault())
                                // 'Z' is matched as a literal character, not as a zone, so the
                                // formatter's zone must be set to UTC or the time would be read as
                                // local time.
                                sdf.timeZone = TimeZone.getTimeZone("UTC")
                                // parse throws when the text does not match, which skips the break
                                // and moves on to the next pattern; the first successful pattern
                                // ends the loop.
                                parsedDate = sdf.parse(it)
                                break
                            } catch (_: Exception) {
                                // Try next format
                            }
                        }
                        
                        // When neither pattern matches, parsedDate stays null and the unparsed
                        // string is shown as is.
                        if (parsedDate != null) {
                            // Passes epoch milliseconds, so the displayed date is converted from
                            // the UTC instant parsed above.
                            DateTimeHelper.formatLocalizedDate(parsedDate.time)
                        } else {
                            it // Return original if no format worked
                        }
                    } catch (_: Exception) {
                        it // Fallback to original string
                    }
                } ?: "-"
                Text(
                    text = formattedLastBackup,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 14.sp
                )
            }
        }
    }
}

@Composable
private fun DeviceStatusText(connected: Boolean) { }

@Composable
private fun DeviceActionButton(
    device: UserDeviceEntity,
    index: Int,
    onClick: () -> Unit,
    onAction: () -> Unit
) { }

@Composable
private fun DeviceList(
    devices: List<UserDeviceEntity>,
    selectedIndex: Int?,
    onSelect: (Int) -> Unit
) { }

@Composable
private fun DeviceInfoHeader(onClick: () -> Unit) { }
