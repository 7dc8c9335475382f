/*
 * Supplies a lazy-list item lambda that draws a SectionHeader titled with the localized phonetic
 * section string resource.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R

internal val PhoneticSectionHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.contact_detail_section_phonetic))
}
