package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shown once the user has joined a family plan; the only way on is Home.
 */
@Composable
fun JoinSuccessScreen(onHome: () -> Unit) {
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center
        ) {
            JoinFamilyPlanScreenComposableSingletons.joinSuccessHeader(this)
            Spacer(Modifier.height(32.dp))
            Button(
                onClick = onHome,
                modifier = Modifier.fillMaxWidth(),
                content = JoinFamilyPlanScreenComposableSingletons.continueToHomeLabel
            )
        }
    }
}
