/*
 * Lists email categories; Email uses OTHER when no type is given.
 */
package com.obrono.gcloudbackup.presentation.restore.model

enum class EmailType {
    HOME, WORK, OTHER, CUSTOM
}
