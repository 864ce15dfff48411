/*
 * Describes a named board size by id, label, width and height.
 */
package com.brasatro.app.model

data class BoardPreset(
    val id: String,
    val label: String,
    val width: Int,
    val height: Int,
)
