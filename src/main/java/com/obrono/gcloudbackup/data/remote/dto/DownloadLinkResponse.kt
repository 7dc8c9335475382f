/*
 * Gson-mapped reply carrying a result flag with an error code and message, the job ID, a URL for
 * each file, a nextMarker string and a Long totalFileSize.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DownloadLinkResponse(
	@SerializedName("error_code") var errorCode: Int = 0,
	@SerializedName("files") var files: List<File> = listOf(),
	@SerializedName("jobID") var jobID: Int = 0,
	@SerializedName("message") var message: String = "",
	@SerializedName("nextMarker") var nextMarker: String = "",
	@SerializedName("result") var result: Boolean = false,
	@SerializedName("totalFileSize") var totalFileSize: Long = 0
){
	/**
	 * Pairs a Long file ID, read from the JSON key fileID, with its URL.
	 */
	data class File (
		@SerializedName("fileID") var fileID: Long = 0,
		@SerializedName("url") var url: String = ""
	)
}
