/*
 * Bundles three required strings: a title, a description and a url.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class HelpLink(
    val title: String,
    val description: String,
    val url: String,
)
