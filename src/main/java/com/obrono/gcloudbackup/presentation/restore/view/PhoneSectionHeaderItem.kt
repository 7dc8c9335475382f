/*
 * Supplies a lazy-list item lambda that draws a SectionHeader titled with the localized phone
 * section string.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal val PhoneSectionHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.contact_detail_section_phone))
}
