/*
 * Groups three display strings describing a build; every value is required.
 */
package com.obrono.gcloudbackup.presentation.settings.view

data class BuildInfo(
    val version: String,
    val buildNumber: String,
    val releaseDate: String
)
