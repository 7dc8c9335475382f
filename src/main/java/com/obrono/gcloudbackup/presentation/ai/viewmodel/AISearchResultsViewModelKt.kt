package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * Media type constant for video
 */
private const val VIDEO_TYPE = 2
