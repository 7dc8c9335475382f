/*
 * Lists the album filter choices, each carrying the string resource used as its label.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import androidx.annotation.StringRes
import com.obrono.gcloudbackup.R

enum class AlbumFilter(@param:StringRes val labelRes: Int) {
    ALL(R.string.filter_all),
    IMAGES(R.string.filter_images),
    VIDEOS(R.string.filter_videos),
}
