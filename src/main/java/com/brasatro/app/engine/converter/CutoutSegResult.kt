/*
 * Data-class equality here compares the array fields by reference, not element-wise.
 */
package com.brasatro.app.engine.converter

data class CutoutSegResult(
    val fg: BooleanArray,
    val domBgClusters: List<FloatArray>,
    val sw: Int,
    val sh: Int,
)
