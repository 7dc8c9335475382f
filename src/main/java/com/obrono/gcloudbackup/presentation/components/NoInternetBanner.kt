/*
 * Shows a full-width card with a cloud-off icon and a no-internet message that expands in and
 * shrinks out vertically as `visible` changes. It holds no state of its own, so the caller must
 * observe connectivity and pass the current value on each recomposition.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

@Composable
fun NoInternetBanner(
  visible: Boolean,
  modifier: Modifier = Modifier
) {
  // When `visible` turns false, the card stays on screen until the shrink animation ends and then
  // leaves composition. The caller's modifier sizes and places this animated wrapper, not the card
  // inside it.
  AnimatedVisibility(
    visible = visible,
    modifier = modifier,
    enter = expandVertically(),
    exit = shrinkVertically()
  ) {
    Card(
      modifier = Modifier
        .fillMaxWidth()
        .background(MaterialTheme.colorScheme.tertiaryContainer)
    ) {
      Row(
        modifier = Modifier
          .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
      ) {
        // The icon has a null content description because the text beside it already says the same
        // thing to screen readers.
        Icon(
          painter = painterResource(R.drawable.cloud_off),
          contentDescription = null,
          tint = MaterialTheme.colorScheme.onTertiaryContainer,
          modifier = Modifier.size(20.dp)
        )
       Spacer(Modifier.width(8.dp))
        // The message is drawn in the theme's error color, while the icon uses
        // onTertiaryContainer.
        Text(
          text = stringResource(R.string.no_internet_connection),
          style = MaterialTheme.typography.bodyMedium,
          color = MaterialTheme.colorScheme.error
        )
      }
    }
  }
}
