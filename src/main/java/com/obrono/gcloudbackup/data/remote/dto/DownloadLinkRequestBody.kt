/*
 * Gson request body carrying device and job IDs, the wanted files and a nextMarker string.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DownloadLinkRequestBody(
	@SerializedName("deviceID") var deviceID: Int = 0,
	@SerializedName("files") var files: List<File> = listOf(),
	@SerializedName("jobID") var jobID: Int = 0,
	@SerializedName("nextMarker") var nextMarker: String = ""
){
	/**
	 * Identifies one wanted file by its own device ID plus its file ID.
	 */
	data class File (
		@SerializedName("fileDeviceID") var fileDeviceID: Int = 0,
		@SerializedName("fileId") var fileId: Int = 0
	)
}
