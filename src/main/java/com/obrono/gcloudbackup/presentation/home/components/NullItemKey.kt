/*
 * Ignores its argument and always yields null as a grid item key.
 */
package com.obrono.gcloudbackup.presentation.home.components

val NullGridItemKeyFactory: (Any?) -> Any? = { null }
