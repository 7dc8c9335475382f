/*
 * Shows a repeating still-processing toast while an operation with more than 10 items runs. The
 * loop ends after its last reminder or when its coroutine is cancelled during a delay.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.R
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun longOperationReminder(
    currentOperation: MutableState<OperationProgress?>,
    context: Context
) {
    // The operation is read once at the start, so clearing currentOperation later does not stop
    // the loop; only cancellation does.
    currentOperation.value?.let { operation ->
        if (operation.itemCount > 10) {
            Timber.d("AlbumDetailsScreen: Started long operation - ${operation.operation} with ${operation.itemCount} items")
            // Remind the user up to 20 times, every 17 seconds
            repeat(20) { index ->
                delay(17000L)
                // At most 20 toasts over 340 seconds (20 × 17 s), the first after 17 seconds.
                Toast.makeText(context, context.getString(R.string.progress_still_processing), Toast.LENGTH_SHORT).show()
                Timber.d("AlbumDetailsScreen: Still processing ${operation.operation} - reminder ${index + 1}")
            }
        }
    }
}
