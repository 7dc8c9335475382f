package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * Top-level and private, so only code in this file can see it.
 */
private const val VIDEO_TYPE = 2
