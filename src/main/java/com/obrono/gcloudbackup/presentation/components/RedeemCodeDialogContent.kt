package com.obrono.gcloudbackup.presentation.components

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

/**
 * The text shown under the code field for a validation state; null when there is nothing to say.
 */
internal fun referralCodeStateMessage(state: ReferralCodeValidationState): String? = when (state) {
    ReferralCodeValidationState.EMPTY, ReferralCodeValidationState.LOADING -> null
    ReferralCodeValidationState.VALID -> "Code accepted"
    ReferralCodeValidationState.INVALID -> "This code is not valid"
    ReferralCodeValidationState.USED_CODE -> "This code has already been used"
    ReferralCodeValidationState.NO_INTERNET -> "No internet connection"
    ReferralCodeValidationState.RATE_LIMITED -> "Too many attempts. Please try again later"
    ReferralCodeValidationState.SERVER_ERROR -> "Something went wrong. Please try again"
}

/**
 * Card of the redeem code dialog: the code field, the validation message and the buttons.
 */
@Composable
internal fun RedeemCodeDialogContent(
    focusRequester: FocusRequester,
    context: Context,
    onDismiss: () -> Unit,
    modifier: Modifier,
    inputText: String,
    onInputTextChange: (String) -> Unit,
    isButtonPressed: MutableState<Boolean>,
    buttonScale: State<Float>,
    onCodeChange: (String) -> Unit,
    state: ReferralCodeValidationState,
    onRedeemCode: (String) -> Unit
) {
    Card(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp)) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Redeem code", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(
                value = inputText,
                onValueChange = {
                    onInputTextChange(it)
                    onCodeChange(it)
                },
                singleLine = true,
                isError = state != ReferralCodeValidationState.EMPTY &&
                    state != ReferralCodeValidationState.LOADING &&
                    state != ReferralCodeValidationState.VALID,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
            )
            referralCodeStateMessage(state)?.let { message ->
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (state == ReferralCodeValidationState.VALID) Color(0xFF0F7938) else MaterialTheme.colorScheme.error
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) }
                Button(
                    onClick = {
                        isButtonPressed.value = true
                        onRedeemCode(inputText.trim())
                    },
                    enabled = inputText.isNotBlank() && state != ReferralCodeValidationState.LOADING,
                    modifier = Modifier.scale(buttonScale.value)
                ) {
                    if (state == ReferralCodeValidationState.LOADING) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Text("Redeem")
                    }
                }
            }
        }
    }
}
