package com.brasatro.app.model

/** 物料清单的一行。 */
data class BomItem(
    /** 主 MARD 编码。 */
    val mardCode: String,
    /** 显示编码。 */
    val displayCode: String,
    val color: PaletteColor,
    val count: Int,
    val spareCount: Int,
    /** 该行合并的全部 MARD 编码，默认仅含主编码。 */
    val mergedMardCodes: List<String> = listOf(mardCode),
)
