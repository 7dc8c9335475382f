/*
 * Holds four composable lambdas, each showing one localized Text label with a RowScope receiver.
 * Because they are vals, the same lambda instances are reused wherever they are referenced.
 */
package com.obrono.gcloudbackup.presentation.backup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

object `ComposableSingletons$BackupServiceTestScreenKt` {
    /**
     * Each label gets its text through stringResource, so the text follows the current locale when
     * it is composed.
     */
    internal val lambda1: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.backup_test_start)) }

    internal val lambda2: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.backup_test_stop)) }

    internal val lambda3: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.backup_test_pause)) }

    internal val lambda4: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.backup_test_resume)) }
}
