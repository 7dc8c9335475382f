/*
 * Holds one year together with an integer photo count.
 */
package com.obrono.gcloudbackup.data.local.dao

data class YearPhotoCount(
    val year: Int,
    val photoCount: Int
)
