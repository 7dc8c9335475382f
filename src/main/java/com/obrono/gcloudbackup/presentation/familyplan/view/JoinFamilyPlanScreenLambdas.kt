package com.obrono.gcloudbackup.presentation.familyplan.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R

// Slot contents of the family plan screens, held once in JoinFamilyPlanScreenComposableSingletons.

// Top bar title of the join screen
internal val JoinFamilyPlanTitleContent: @Composable () -> Unit = {
    Text(text = stringResource(R.string.join_family_plan_title), fontWeight = FontWeight.Bold)
}

// Label of the error state's back button
internal val JoinFamilyPlanErrorBackLabelContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.back),
        modifier = Modifier.padding(vertical = 8.dp),
        style = MaterialTheme.typography.bodyLarge
    )
}

// Title of the contact-owner dialog
internal val JoinFamilyPlanContactOwnerTitleContent: @Composable () -> Unit = {
    Text(text = stringResource(R.string.join_family_plan_contact_owner_title))
}

// Confirm label of the contact-owner dialog
internal val JoinFamilyPlanContactOwnerConfirmContent: @Composable () -> Unit = {
    Text(text = stringResource(R.string.dialog_ok))
}

// Header of the owner warning when the owner's plan has members
internal val JoinFamilyPlanOwnerWithMembersHeaderContent: @Composable ColumnScope.() -> Unit = {
    WarningHeader(stringResource(R.string.join_family_plan_owner_with_members_title))
}

// Header of the owner warning when the owner's plan has no members
internal val JoinFamilyPlanOwnerWithoutMembersHeaderContent: @Composable ColumnScope.() -> Unit = {
    WarningHeader(stringResource(R.string.join_family_plan_owner_without_members_title))
}

// Label of the button that keeps the current plan
internal val JoinFamilyPlanKeepCurrentLabelContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.join_family_plan_keep_current),
        modifier = Modifier.padding(vertical = 8.dp),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyLarge
    )
}

// Label of the button that leaves the owner warning without switching
internal val JoinFamilyPlanOwnerWarningCancelLabelContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.dialog_cancel),
        modifier = Modifier.padding(vertical = 8.dp),
        style = MaterialTheme.typography.bodyLarge
    )
}

// Header of the join success screen
internal val JoinFamilyPlanSuccessHeaderContent: @Composable ColumnScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.CheckCircle,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
        modifier = Modifier
            .size(96.dp)
            .align(Alignment.CenterHorizontally)
    )
    Spacer(Modifier.height(16.dp))
    Text(
        text = stringResource(R.string.join_family_plan_success_title),
        style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
    Spacer(Modifier.height(8.dp))
    Text(
        text = stringResource(R.string.join_family_plan_success_message),
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
}

// Header of the family plan screen for users outside any plan
internal val FamilyPlanNonMemberHeaderContent: @Composable ColumnScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.FamilyRestroom,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
        modifier = Modifier
            .size(96.dp)
            .align(Alignment.CenterHorizontally)
    )
    Spacer(Modifier.height(16.dp))
    Text(
        text = stringResource(R.string.family_plan_non_member_title),
        style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
    Spacer(Modifier.height(8.dp))
    Text(
        text = stringResource(R.string.family_plan_non_member_message),
        style = MaterialTheme.typography.bodyLarge,
        textAlign = TextAlign.Center,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
}

// Label of the go-to-store button
internal val FamilyPlanGoToStoreLabelContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.family_plan_go_to_store),
        modifier = Modifier.padding(vertical = 8.dp),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyLarge
    )
}

@Composable
private fun ColumnScope.WarningHeader(title: String) {
    Icon(
        imageVector = Icons.Default.Warning,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
        modifier = Modifier
            .size(64.dp)
            .align(Alignment.CenterHorizontally)
    )
    Spacer(Modifier.height(16.dp))
    Text(
        text = title,
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier.align(Alignment.CenterHorizontally)
    )
}
