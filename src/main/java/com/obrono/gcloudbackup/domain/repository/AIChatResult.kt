/*
 * Carries one AI chat reply: type, text and optional search criteria.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.domain.model.ai.SearchCriteria

data class AIChatResult(
    val responseType: String,
    val message: String,
    val searchCriteria: SearchCriteria?
)
