/*
 * Website entry: a URL, a category defaulting to OTHER, and an optional label.
 */
package com.obrono.gcloudbackup.presentation.restore.model

data class Website(
    val url: String,
    val type: WebsiteType = WebsiteType.OTHER,
    val label: String? = null
)
