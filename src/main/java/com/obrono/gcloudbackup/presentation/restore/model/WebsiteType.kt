/*
 * Categories a Website can take; Website defaults to OTHER.
 */
package com.obrono.gcloudbackup.presentation.restore.model

enum class WebsiteType {
    HOMEPAGE,
    WORK,
    HOME,
    OTHER,
    CUSTOM
}
