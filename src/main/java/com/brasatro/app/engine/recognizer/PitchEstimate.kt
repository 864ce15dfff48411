package com.brasatro.app.engine.recognizer

/**
 * 一维高频信号上的豆距检测结果。
 *
 * @property pitch 检测到的豆距（像素）。
 * @property score 该峰的信号强度；调用方据此设阈值过滤噪声。
 */
data class PitchEstimate(
    val pitch: Float,
    val phase: Float,
    val score: Float,
    val highPass: FloatArray
)
