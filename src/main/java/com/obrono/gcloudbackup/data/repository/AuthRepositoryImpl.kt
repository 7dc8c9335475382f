package com.obrono.gcloudbackup.data.repository

/**
 * Private to this file, so only code here can use this tag.
 */
private const val TAG = "AuthRepositoryImpl"
