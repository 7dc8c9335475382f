package com.obrono.gcloudbackup.data.repository

private const val TAG = "DevicesRepositoryImpl"
/**
 * Kept apart from TAG so debug lines can be filtered on their own.
 */
private const val DEBUG_TAG = "DEVICES_REPOSITORY_DEBUG"
