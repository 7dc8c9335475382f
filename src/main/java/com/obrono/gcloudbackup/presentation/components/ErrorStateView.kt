/*
 * Two composables draw an error screen as a full-width, padded, centered column: an illustration,
 * a title, an optional message and an optional retry button. ErrorStateView takes a drawable
 * resource, and each of its texts can be a literal string or a string resource.
 * GenericErrorStateView picks its icon from the type in an ErrorInfo and falls back to a general
 * title resource. Neither keeps any state, so the caller owns the retry action and any change to
 * what is shown.
 */
package com.obrono.gcloudbackup.presentation.components

import android.util.Log
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

/**
 * Reusable error state view component with retry button
 * Displays centered error message with illustration and optional retry action
 */
@Composable
fun ErrorStateView(
    @DrawableRes iconRes: Int,
    message: String? = null,
    @StringRes titleRes: Int? = null,
    subtitle: String? = null,
    @StringRes subtitleRes: Int? = null,
    showRetry: Boolean = false,
    retryText: String? = null,
    @StringRes retryTextRes: Int? = null,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The 32dp padding is applied after fillMaxWidth, so it insets the content inside the full
    // width rather than shrinking the width the column takes.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Error illustration
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = "Error state",
            modifier = Modifier.size(200.dp),
            contentScale = ContentScale.Fit
        )

        // This spacer is always drawn, even when titleRes is null, so the gap below the image
        // stays the same whether or not a title is shown.
        Spacer(modifier = Modifier.height(24.dp))

        // Error title
        titleRes?.let { titleResId ->
            Text(
                text = stringResource(titleResId),
                style = MaterialTheme.typography.headlineSmall.copy(
                    fontWeight = FontWeight.SemiBold
                ),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center
            )
        }

        // This 8dp gap is also unconditional, so with no title and no message, 32dp of empty space
        // still sits below the image.
        Spacer(modifier = Modifier.height(8.dp))

        // Error message
        message?.let { msg ->
            Text(
                text = msg,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 24.sp
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }

        // Optional subtitle; a literal subtitle takes precedence over subtitleRes
        (subtitle ?: subtitleRes?.let { stringResource(it) })?.let { sub ->
            Spacer(modifier = Modifier.height(8.dp))
            // The spacer is inside the let, so the extra 8dp only appears when a subtitle string
            // was resolved.
            Text(
                text = sub,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }

        // Optional retry button
        if (showRetry && onRetry != null) {
            // This is reached only when showRetry is true and onRetry is non-null, so passing
            // showRetry = true without a callback shows no button.
            Spacer(modifier = Modifier.height(24.dp))
            // The label is chosen in order: literal retryText, then retryTextRes, then "Retry".
            // For example, with retryText null and retryTextRes set, the resource string is used.
            val displayRetryText = retryText
                ?: retryTextRes?.let { stringResource(it) }
                ?: "Retry"
            Button(
                onClick = onRetry,
                modifier = Modifier.wrapContentWidth()
            ) {
                Text(text = displayRetryText)
            }
        }
    }
}

/**
 * Unlike ErrorStateView, this view always shows a title, and its retry button depends only on
 * onRetry being non-null.
 */
@Composable
fun GenericErrorStateView(
    info: ErrorInfo? = null,
    message: String? = null,
    title: String? = null,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // This runs on every recomposition, so the same ErrorInfo may be logged many times, null
    // included.
    Log.d("GenericErrorStateView", "ErrorInfo: $info")
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // When info is null, info?.type is null and the else branch draws the warning icon.
        when(info?.type) {
            ErrorType.SHARE_LINK_NOT_FOUND -> {
                Icon(
                    painter = painterResource(id = R.drawable.link_icon),
                    contentDescription = "Error state",
                    modifier = Modifier.size(200.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            // The album icon is drawn at 140dp, smaller than the 200dp used by every other branch.
            ErrorType.ALBUM_NOT_FOUND -> {
                Icon(
                    imageVector = Icons.Default.PhotoAlbum,
                    contentDescription = "Album unavailable",
                    modifier = Modifier.size(140.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            // Network and unknown errors are tinted with the error color at 70% alpha, while link
            // and album errors use the primary color.
            ErrorType.NO_INTERNET -> {
                Icon(
                    imageVector = Icons.Default.CloudOff,
                    contentDescription = "Error state",
                    modifier = Modifier.size(200.dp),
                    tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7F)
                )
            }
            else -> {
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = "Error state",
                    modifier = Modifier.size(200.dp),
                    tint = MaterialTheme.colorScheme.error.copy(alpha = 0.7F)
                )
            }
        }


        Spacer(modifier = Modifier.height(24.dp))

        // A null title falls back to the general_error_title resource, so this heading is never
        // empty.
        Text(
            text = title ?: stringResource(R.string.general_error_title),
            style = MaterialTheme.typography.headlineSmall.copy(
                fontWeight = FontWeight.SemiBold
            ),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(8.dp))

        message?.let { msg ->
            Text(
                text = msg,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontSize = 24.sp
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }

        // Any non-null callback shows the button, and its label is always the fixed "Retry" text,
        // unlike ErrorStateView's configurable label.
        onRetry?.let {
            Spacer(modifier = Modifier.height(24.dp))
            Button(
                onClick = it,
                modifier = Modifier.wrapContentWidth()
            ) {
                Text("Retry")
            }
        }
    }
}
