/*
 * Login methods whose numeric value is their declaration index, EMAIL being 0.
 */
package com.obrono.gcloudbackup.data.repository

enum class LoginMethod {
    EMAIL,
    FACEBOOK,
    GOOGLE,
    APPLE_ID,
    ;

    val value: Int get() = ordinal
}
