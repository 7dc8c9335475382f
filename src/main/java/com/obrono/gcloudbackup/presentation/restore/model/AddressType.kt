/*
 * Four address categories; Address uses OTHER when no type is given.
 */
package com.obrono.gcloudbackup.presentation.restore.model

enum class AddressType {
    HOME,
    WORK,
    OTHER,
    CUSTOM,
}
