/*
 * Builds a FlowCollector that passes each NotificationEvent's message and success flag to
 * onShowNotification, with a debug log before and after the call.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.ui.graphics.vector.ImageVector

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal fun notificationCollector(onShowNotification: (String, Boolean, ImageVector?) -> Unit) =
            FlowCollector<HomeTabViewModel.NotificationEvent> { event ->
                Timber.d("HomeTabContent: Received notification event - message: '${event.message}', isSuccess: ${event.isSuccess}")
                // The icon argument is always null, so every notification from this collector
                // arrives without an ImageVector.
                onShowNotification(event.message, event.isSuccess, null)
                Timber.d("HomeTabContent: Called onShowNotification")
            }
