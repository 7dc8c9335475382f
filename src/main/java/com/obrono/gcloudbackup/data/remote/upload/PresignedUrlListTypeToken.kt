/*
 * Keeps the generic List<PresignedUrlDto> type available to Gson despite erasure.
 */
package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.data.remote.dto.PresignedUrlDto
import com.google.gson.reflect.TypeToken

class PresignedUrlListTypeToken internal constructor() : TypeToken<List<PresignedUrlDto>>()
