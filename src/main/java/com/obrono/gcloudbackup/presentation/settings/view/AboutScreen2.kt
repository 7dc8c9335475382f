package com.obrono.gcloudbackup.presentation.settings.view

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2
import kotlinx.coroutines.delay

private val blueGradient = listOf(Color(0xFF528CDA), Color(0xFF3D6BB3))
private val tealGradient = listOf(Color(0xFF06B6D4), Color(0xFF0E7490))
private val purpleGradient = listOf(Color(0xFF8B5CF6), Color(0xFF6D28D9))

/**
 * About the app: what it does, a few numbers, its main features, the team, and where to follow
 * it.
 */
@Composable
fun AboutScreen2() {
    val context = LocalContext.current
    val isVisible = remember { mutableStateOf(false) }
    val activeFeatureIndex = remember { mutableIntStateOf(0) }
    val features = remember {
        listOf(
            FeatureItem({ Icon(Icons.Default.Backup, null, tint = Color.White) }, "Automatic backup", "Photos, videos, contacts and messages are backed up on their own.", blueGradient),
            FeatureItem({ Icon(Icons.Default.Restore, null, tint = Color.White) }, "Easy restore", "Bring your data back to this or a new phone.", tealGradient),
            FeatureItem({ Icon(Icons.Default.PhotoLibrary, null, tint = Color.White) }, "Smart gallery", "Find your photos by people, places and things.", purpleGradient)
        )
    }
    val stats = remember {
        listOf(StatItem("8", "Kinds of data", "📁"), StatItem("24/7", "Protection", "🛡️"), StatItem("1", "App for all", "📱"))
    }
    val team = remember {
        listOf(
            TeamMember("Engineering", "Builds the app", "E", blueGradient),
            TeamMember("Design", "Shapes the experience", "D", purpleGradient),
            TeamMember("Support", "Helps our users", "S", tealGradient)
        )
    }
    val socials = remember {
        listOf(
            SocialMedia("Facebook", "https://www.facebook.com/ExampleApp", { Text("f", color = Color.White, fontWeight = FontWeight.Bold) }, listOf(Color(0xFF1877F2), Color(0xFF0C5DC7))),
            SocialMedia("X", "https://x.com/ExampleApp", { Text("X", color = Color.White, fontWeight = FontWeight.Bold) }, listOf(Color(0xFF000000), Color(0xFF333333))),
            SocialMedia("Instagram", "https://www.instagram.com/exampleapp/", { Text("ig", color = Color.White, fontWeight = FontWeight.Bold) }, listOf(Color(0xFFE1306C), Color(0xFFF77737)))
        )
    }
    val links = remember {
        listOf(
            LinkItem(Icons.Default.PrivacyTip, "Privacy policy") {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacy")))
            },
            LinkItem(Icons.Default.Description, "Terms of service") {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/terms")))
            }
        )
    }
    val buildInfo = remember {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        BuildInfo(info.versionName ?: "", info.versionCode.toString(), "")
    }

    LaunchedEffect(Unit) {
        isVisible.value = true
        while (true) {
            delay(3000)
            activeFeatureIndex.intValue = (activeFeatureIndex.intValue + 1) % features.size
        }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        item { with(AboutScreenIntroItem(isVisible)) { invoke() } }
        item { with(AboutScreenStatsItem(isVisible, stats)) { invoke() } }
        item { with(AboutScreenFeaturesItem(isVisible, features, activeFeatureIndex)) { invoke() } }
        item { with(AboutScreenTeamItem(isVisible, team)) { invoke() } }
        item {
            AnimatedVisibility(visible = isVisible.value, enter = fadeIn(tween(1000, 900))) {
                with(AboutScreenSocialContent(socials)) { invoke() }
            }
        }
        item {
            Column {
                links.forEach { link ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = link.onClick)
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(link.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(16.dp))
                        Text(link.title)
                    }
                }
                Text(
                    text = "Version ${buildInfo.version} (${buildInfo.buildNumber})",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@Composable
private fun GradientBadge(gradient: List<Color>, size: Int, content: @Composable () -> Unit) {
    Box(
        modifier = Modifier
            .size(size.dp)
            .background(Brush.linearGradient(gradient), CircleShape),
        contentAlignment = Alignment.Center
    ) { content() }
}

@Composable
internal fun IntroSection() {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(getNewGcloudLogo2(), contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(72.dp))
        Text("GCloud Backup", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Your phone's memories and data, kept safe in the cloud.",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
internal fun StatsSection(stats: List<StatItem>) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        stats.forEach { stat ->
            Card(modifier = Modifier.weight(1f)) {
                Column(modifier = Modifier.padding(12.dp).fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stat.emoji)
                    Text(stat.number, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text(stat.label, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
                }
            }
        }
    }
}

@Composable
internal fun FeaturesSection(features: List<FeatureItem>, activeIndex: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        features.forEachIndexed { index, feature ->
            val active = index == activeIndex
            Card(
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (active) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                Row(modifier = Modifier.padding(16.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    GradientBadge(feature.gradient, 40) { feature.icon() }
                    Spacer(Modifier.width(16.dp))
                    Column {
                        Text(feature.title, style = MaterialTheme.typography.titleMedium)
                        Text(feature.description, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

@Composable
internal fun TeamSection(teamMembers: List<TeamMember>) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
        teamMembers.forEach { member ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                GradientBadge(member.gradient, 56) {
                    Text(member.initial, color = Color.White, fontWeight = FontWeight.Bold)
                }
                Text(member.name, style = MaterialTheme.typography.labelLarge)
                Text(member.role, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

@Composable
internal fun SocialMediaSection(socialMedias: List<SocialMedia>) {
    val context = LocalContext.current
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
        socialMedias.forEach { social ->
            Box(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(social.url))) }
            ) {
                GradientBadge(social.gradient, 48) { social.icon() }
            }
        }
    }
}
