/*
 * Shows a network error as a lazy list item: both forms wrap the text in an ErrorInfo of type
 * NETWORK_ERROR and draw it with AnimatedErrorMessage at full width with 8 dp of top padding.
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

/**
 * Same output as NetworkErrorMessageItem, but called as an extension inside a LazyItemScope.
 */
@Composable
private fun LazyItemScope.ErrorMessageItem(error: String) {
    AnimatedErrorMessage(
        ErrorInfo(ErrorType.NETWORK_ERROR, error),
        null,
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        0.dp,
    )
}

// List item showing a network error in the device list
internal class NetworkErrorMessageItem(private val error: String) : @Composable (LazyItemScope) -> Unit {
    /**
     * The scope argument is there to fit the item-content function type; the body draws the same
     * message without using it.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) {
        AnimatedErrorMessage(
            ErrorInfo(
                ErrorType.NETWORK_ERROR,
                error,
            ),
            null,
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            0.dp
        )
    }
}
