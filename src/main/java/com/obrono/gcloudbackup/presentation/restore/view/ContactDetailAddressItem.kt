/*
 * Renders one contact address row for a lazy list. It takes the element at the row index from the
 * captured items as a ContactAddress, picks a label from its type, and shows a DetailItem whose
 * click runs CopyAddressAction, followed by a faint, inset divider.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.model.ContactAddress
import com.obrono.gcloudbackup.presentation.restore.model.AddressType

/**
 * Compose internals: item content lambdas for [LazyListScope.items].
 */
internal class ContactDetailAddressItem(
    private val items: List<Any?>,
    private val context: Context,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the element at this index is not a ContactAddress, so this lambda
        // must only be paired with a list of addresses.
        val address = items[index] as ContactAddress
        val label = when (address.type) {
            AddressType.HOME -> stringResource(R.string.contact_detail_address_home)
            AddressType.WORK -> stringResource(R.string.contact_detail_address_work)
            AddressType.OTHER -> stringResource(R.string.contact_detail_address_other)
            // A CUSTOM address shows its own label, and a null label falls back to the same string
            // that OTHER uses.
            AddressType.CUSTOM -> address.label ?: stringResource(R.string.contact_detail_address_other)
        }
        // Because remember is keyed on context and address, the click handler is rebuilt only when
        // one of them changes, so recompositions keep the same lambda.
        DetailItem(
            icon = Icons.Default.LocationOn,
            label = label,
            value = address.fullAddress,
            onClick = remember(context, address) { CopyAddressAction(context, address)::invoke },
        )
        HorizontalDivider(
            modifier = Modifier.padding(start = 72.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
        )
    }
}
