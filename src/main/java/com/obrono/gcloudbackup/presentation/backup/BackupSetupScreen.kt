/*
 * Shows a setup screen where three feature lines and then a button pair fade in one after another,
 * logs one screen view on entry, and moves on to the permissions screen. A single remembered flag
 * starts false and is set true by an effect after the first composition. That change from false to
 * true is what lets every AnimatedVisibility run its enter animation.
 */
package com.obrono.gcloudbackup.presentation.backup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.util.AnalyticsHelper

@Composable
fun BackupSetupScreen(
    navController: NavController,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Starting at false means the first frame shows nothing, so the later switch to true plays
    // each enter animation. remember keeps the value across recompositions.
    var isVisible by remember { mutableStateOf(false) }

    // A Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsHelper.logScreenView(context, "Screen Backup Setup")
    }
    
    // The constant key also runs once. Setting the flag here, after the first composition, makes
    // the items animate in instead of showing at once.
    LaunchedEffect("visibility") {
        isVisible = true
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(48.dp))

        // Animated checklist
        AnimatedVisibility(
            visible = isVisible,
            enter = fadeIn(animationSpec = tween(500)) +
                    slideInVertically(animationSpec = tween(500))
        ) {
            FeatureItem(text = "Upload your photos and videos")
        }

        // The delays stagger the items: 0, 300, 500 and 700 ms, each running 500 ms, so the
        // buttons are fully shown at 1200 ms.
        AnimatedVisibility(
            visible = isVisible,
            enter = fadeIn(animationSpec = tween(500, delayMillis = 300))
        ) {
            FeatureItem(text = "Backup your contacts")
        }

        AnimatedVisibility(
            visible = isVisible,
            enter = fadeIn(animationSpec = tween(500, delayMillis = 500))
        ) {
            FeatureItem(text = "Access your data anytime")
        }

        // The weight takes up the leftover height and pushes the buttons toward the bottom.
        Spacer(modifier = Modifier.weight(1f))

        AnimatedVisibility(
            visible = isVisible,
            enter = fadeIn(animationSpec = tween(500, delayMillis = 700))
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Button(
                    onClick = {
                        navController.navigate(Screen.Permissions) {
                            // This pops back-stack entries above Welcome before Permissions opens,
                            // so this setup screen is not left under it. Welcome stays because
                            // inclusive is not set.
                            popUpTo(Screen.Welcome)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                ) {
                    Text("Start Select Files")
                }

                TextButton(
                    onClick = { },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("How it works")
                }

            }
        }

        Spacer(modifier = Modifier.height(32.dp))
    }
}
