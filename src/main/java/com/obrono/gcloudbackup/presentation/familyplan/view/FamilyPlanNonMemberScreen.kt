package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * For a user in no family plan: what the plan is, and the way to the store to buy one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FamilyPlanNonMemberScreen(
    onBack: () -> Unit,
    onGoToStore: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack, content = JoinFamilyPlanScreenComposableSingletons.backIcon)
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center
        ) {
            JoinFamilyPlanScreenComposableSingletons.nonMemberHeader(this)
            Spacer(Modifier.height(32.dp))
            Button(
                onClick = onGoToStore,
                modifier = Modifier.fillMaxWidth(),
                content = JoinFamilyPlanScreenComposableSingletons.goToStoreLabel
            )
        }
    }
}
