/*
 * Pairs one primary person id with a list of secondary person ids.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class CombinePersonsRequest(
    val primaryPersonId: Long,
    val secondaryPersonIds: List<Long>
)
