/*
 * Shows an error string as an animated list item. The string is wrapped in an ErrorInfo that is
 * always typed as a network error, whatever the message says.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.components.AnimatedErrorMessage
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

internal class ErrorItemContent(
    private val error: String
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The message fills the row's width with 8 dp of space above it. The null and 0.dp
        // arguments fill positional parameters of AnimatedErrorMessage.
        AnimatedErrorMessage(
            errorMessage = ErrorInfo(
                type = ErrorType.NETWORK_ERROR,
                message = error,
            ),
            null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            0.dp
        )
    }
}
