package com.obrono.gcloudbackup.data.remote.upload

import java.io.IOException

/** Thrown when S3 returns 403 Forbidden for an upload part. */
class S3ForbiddenException(
    val partNumber: Int,
    message: String
) : IOException(message)
