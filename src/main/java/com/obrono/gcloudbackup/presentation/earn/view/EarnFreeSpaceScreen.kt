package com.obrono.gcloudbackup.presentation.earn.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.format.Formatter
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.earn.viewmodel.EarnFreeSpaceEvent
import com.obrono.gcloudbackup.presentation.earn.viewmodel.EarnFreeSpaceState
import com.obrono.gcloudbackup.presentation.earn.viewmodel.EarnFreeSpaceViewModel

/**
 * Earn free space: the user's referral code to share, and the rewards (types 3 and 5 of the
 * rewards map) that can be collected once each.
 */
@Composable
fun EarnFreeSpaceScreen(
    navController: NavHostController,
    viewModel: EarnFreeSpaceViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    LaunchedEffect(Unit) {
        viewModel.onEvent(EarnFreeSpaceEvent.GetUserRewards)
    }

    Scaffold(
        topBar = { BackTopAppBar(R.string.earn_free_space_title, navController) }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center
        ) {
            when (val current = state) {
                is EarnFreeSpaceState.Initial, is EarnFreeSpaceState.Loading -> CircularProgressIndicator()
                is EarnFreeSpaceState.Error -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = current.errorInfo.message,
                        modifier = Modifier.padding(16.dp)
                    )
                    Button(onClick = { viewModel.onEvent(EarnFreeSpaceEvent.GetUserRewards) }) {
                        Text(stringResource(R.string.retry))
                    }
                }
                is EarnFreeSpaceState.Success -> EarnFreeSpaceContent(
                    state = current,
                    onCopy = { copyReferralCode(context, current.referralCode) },
                    onShare = { shareReferralCode(context, current.referralCode) },
                    onCollect = { viewModel.onEvent(EarnFreeSpaceEvent.AddRewardSpace(it)) }
                )
                else -> Unit
            }
        }
    }
}

@Composable
private fun EarnFreeSpaceContent(
    state: EarnFreeSpaceState.Success,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onCollect: (Int) -> Unit
) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = stringResource(R.string.earn_free_space_greeting, state.userName),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = stringResource(R.string.earn_free_space_referral_code),
                    style = MaterialTheme.typography.labelLarge
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = state.referralCode,
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.weight(1f)
                    )
                    OutlinedButton(onClick = onCopy, content = copyReferralCodeButtonContent)
                }
                Button(onClick = onShare, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.earn_free_space_invite))
                }
            }
        }
        state.rewardSpaceMap.forEach { (rewardType, space) ->
            val collected = state.collectedRewards?.contains(rewardType) == true
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(R.string.earn_free_space_reward, rewardType))
                        RewardLabel(Formatter.formatShortFileSize(context, space))
                    }
                    Button(onClick = { onCollect(rewardType) }, enabled = !collected) {
                        Text(
                            stringResource(
                                if (collected) R.string.earn_free_space_collected else R.string.earn_free_space_collect
                            )
                        )
                    }
                }
            }
        }
    }
}

private fun copyReferralCode(context: Context, code: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("referral_code", code))
    Toast.makeText(context, R.string.earn_free_space_code_copied, Toast.LENGTH_SHORT).show()
}

private fun shareReferralCode(context: Context, code: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, context.getString(R.string.earn_free_space_share_text, code))
    }
    context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
