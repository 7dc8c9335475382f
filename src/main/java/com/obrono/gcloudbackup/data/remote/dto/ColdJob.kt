/*
 * Gson-mapped job record holding IDs, path, status, type, date, two emails, file count and name.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin emits a no-arg constructor and Gson leaves missing
 * JSON keys null.
 */
data class ColdJob(
    @SerializedName("jobId") val jobId: Int? = null,
    @SerializedName("userId") val userId: Int? = null,
    @SerializedName("deviceId") val deviceId: Int? = null,
    @SerializedName("devicePath") val devicePath: String? = null,
    @SerializedName("jobStatus") val jobStatus: Int? = null,
    @SerializedName("createDate") val createDate: String? = null,
    @SerializedName("jobType") val jobType: Int? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("email3") val email3: String? = null,
    @SerializedName("filesCount") val filesCount: Int? = null,
    @SerializedName("fileName") val fileName: String? = null,
)
