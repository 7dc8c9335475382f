/*
 * Rectangle given as integer x and y position plus width and height.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class Boundaries(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
)
