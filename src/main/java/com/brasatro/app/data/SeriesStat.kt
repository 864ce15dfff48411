/*
 * Plain record pairing a series with its label, count and sample color.
 */
package com.brasatro.app.data

data class SeriesStat(
    val series: String,
    val label: String,
    val count: Long,
    val sampleArgb: Int
)
