/*
 * Lists the supported bead brands, each with a stored key, a default label and an overseas flag.
 * It picks display text per language: detailLabel adds size notes for the overseas brands,
 * otherwise defers to localizedLabel, which in turn falls back to label.
 */
package com.brasatro.app.model

enum class BeadBrand(
    val key: String,
    val label: String,
    val isOverseas: Boolean = false,
) {
    MARD("MARD", "MARD", false),
    COCO("COCO", "COCO", false),
    MANMAN("漫漫", "漫漫", false),
    PANPAN("盼盼", "盼盼", false),
    MIXIAOWO("咪小窝", "咪小窝", false),
    PERLER("PERLER", "Perler", true),
    HAMA("HAMA", "Hama", true),
    ARTKAL_C("ARTKAL_C", "Artkal-C", true),
    ARTKAL_S("ARTKAL_S", "Artkal-S", true),
    ;

    /**
     * Overseas brands return the same Latin name in both languages, and MARD and COCO fall through
     * to label, so COCO gives "COCO" either way.
     */
    fun localizedLabel(english: Boolean): String =
        when (this) {
            PERLER -> "Perler"
            HAMA -> "Hama"
            ARTKAL_C -> "Artkal-C"
            ARTKAL_S -> "Artkal-S"
            MANMAN -> if (english) "Manman" else "漫漫"
            PANPAN -> if (english) "Panpan" else "盼盼"
            MIXIAOWO -> if (english) "Mixiaowo" else "咪小窝"
            else -> label
        }

    fun detailLabel(english: Boolean): String =
        when (this) {
            PERLER -> if (english) "Perler (US 5mm · 103)" else "Perler 美规 (5mm)"
            HAMA -> if (english) "Hama Midi (EU 5mm · 92)" else "Hama 欧规 (5mm)"
            ARTKAL_C -> if (english) "Artkal-C (2.6mm Mini · 174)" else "Artkal-C (2.6mm)"
            ARTKAL_S -> if (english) "Artkal-S (5.0mm Midi · 199)" else "Artkal-S (5.0mm)"
            else -> localizedLabel(english)
        }
}
