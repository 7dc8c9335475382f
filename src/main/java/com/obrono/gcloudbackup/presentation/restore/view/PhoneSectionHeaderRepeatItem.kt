/*
 * Builds the same phone section header as PhoneSectionHeaderItem, but as a separate item lambda
 * that callers can place again.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal val PhoneSectionHeaderRepeatItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.contact_detail_section_phone))
}
