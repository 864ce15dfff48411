/*
 * Plain record naming one sample by id, title, subtitle and file.
 */
package com.brasatro.app.model

data class SampleEntry(
    val id: String,
    val title: String,
    val subtitle: String,
    val file: String,
)
