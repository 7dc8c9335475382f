/*
 * Packs handleMultiSelectAction into an object of type (String) -> Unit. It captures the haptic
 * handle, view model, album navigation callback, context, coroutine scope and the mutable sheet
 * and notification states once, when it is built. Each invoke then passes the action string
 * together with all of these, so the instance can stand wherever a plain action callback is
 * expected.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback

import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel

import kotlinx.coroutines.CoroutineScope

internal class HandleMultiSelectActionReference(
    private val haptic: HapticFeedback,
    private val viewModel: AISearchResultsViewModel,
    private val onNavigateToAddAlbum: (List<Long>) -> Unit,
    private val context: Context,
    private val showShareOptionsBottomSheet: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val notificationMessage: MutableState<String>,
    private val notificationIcon: MutableState<ImageVector>,
    private val showMoreOptionsBottomSheet: MutableState<Boolean>
) : (String) -> Unit {
    /**
     * Passes every captured field on by name, unchanged; which action string does what is decided
     * entirely inside handleMultiSelectAction.
     */
    override fun invoke(action: String) {
        handleMultiSelectAction(
            action = action,
            haptic = haptic,
            viewModel = viewModel,
            onNavigateToAddAlbum = onNavigateToAddAlbum,
            context = context,
            showShareOptionsBottomSheet = showShareOptionsBottomSheet,
            scope = scope,
            notificationMessage = notificationMessage,
            notificationIcon = notificationIcon,
            showMoreOptionsBottomSheet = showMoreOptionsBottomSheet
        )
    }
}
