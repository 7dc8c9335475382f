/*
 * Renders one phone row of a lazy list from its index. The entry's type chooses a localized label
 * and an icon, and the raw number is shown unchanged as the value. A remembered phone action and a
 * fixed true flag are passed to the shared row, which is followed by an indented, faint divider.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.PhoneNumber
import com.obrono.gcloudbackup.presentation.restore.model.PhoneType

internal class ContactDetailPhoneItem(
    private val items: List<PhoneNumber>,
    private val context: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items, or this lookup throws.
        val item = items[index]
        val label = when (item.type) {
            PhoneType.CELL -> stringResource(R.string.contact_detail_phone_mobile)
            PhoneType.WORK -> stringResource(R.string.contact_detail_phone_work)
            PhoneType.HOME -> stringResource(R.string.contact_detail_phone_home)
            PhoneType.MAIN -> stringResource(R.string.contact_detail_phone_main)
            PhoneType.FAX_WORK -> stringResource(R.string.contact_detail_phone_fax_work)
            PhoneType.FAX_HOME -> stringResource(R.string.contact_detail_phone_fax_home)
            PhoneType.PAGER -> stringResource(R.string.contact_detail_phone_pager)
            PhoneType.OTHER -> stringResource(R.string.contact_detail_phone_other)
            // Only a null custom label falls back to the other label, so an empty or blank label
            // is shown as given.
            PhoneType.CUSTOM -> item.label ?: stringResource(R.string.contact_detail_phone_other)
        }
        // Cell, both fax types and pager each get a dedicated icon, and every remaining type uses
        // the plain phone icon.
        val icon = when (item.type) {
            PhoneType.CELL -> Icons.Default.PhoneAndroid
            PhoneType.FAX_WORK, PhoneType.FAX_HOME -> Icons.Default.Print
            PhoneType.PAGER -> Icons.Default.Vibration
            else -> Icons.Default.Phone
        }
        val value = item.number
        // The action object is rebuilt only when the context or the phone entry changes, with both
        // keys compared by equality.
        val action = remember(context, item) { ContactDetailPhoneAction(context, item) }
        DetailItem(icon, label, value, action, true)
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
        )
    }
}
