/*
 * Defines three delete choices, each pairing title and description string resource IDs with an
 * icon and a destructive flag; getTitle and getDescription resolve those IDs through a Context
 * each time they are called.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles.model

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Devices
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R

enum class DeleteOption(
    val titleResId: Int,
    val descriptionResId: Int,
    val icon: ImageVector,
    val isDestructive: Boolean = true,
) {

    LOCAL_ONLY(
        titleResId = R.string.delete_option_local_title,
        descriptionResId = R.string.delete_option_local_desc,
        icon = Icons.Filled.Devices,
        isDestructive = false
    ),

    SERVER_ONLY(
        titleResId = R.string.delete_option_cloud_title,
        descriptionResId = R.string.delete_option_cloud_desc,
        icon = Icons.Filled.Cloud
    ),

    BOTH(
        titleResId = R.string.delete_option_both_title,
        descriptionResId = R.string.delete_option_both_desc,
        icon = Icons.Filled.DeleteSweep
    );

    /**
     * Resolves on every call, so the text follows the given Context's current resources.
     */
    fun getTitle(context: Context): String = context.getString(titleResId)

    fun getDescription(context: Context): String = context.getString(descriptionResId)
}
