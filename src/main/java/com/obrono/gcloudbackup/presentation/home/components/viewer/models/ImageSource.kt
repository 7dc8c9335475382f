/*
 * Marks whether a viewer image is read from a local file or a URL.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer.models

import java.io.File

sealed class ImageSource {
    data class LocalFile(val file: File) : ImageSource()
    data class RemoteUrl(val url: String) : ImageSource()
}
