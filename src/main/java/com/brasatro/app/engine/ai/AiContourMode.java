/*
 * Three contour styles, ranging from hue-matched soft edges through a one-bead black outline to no
 * outline, each with Chinese and English labels.
 */
package com.brasatro.app.engine.ai;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AiContourMode {
    SOFT_TINTED("深色色相柔边", "Hue-Matched Contour"),
    BLACK_1PX("经典 1 格深黑轮廓", "Classic 1-Bead Black"),
    NONE("无轮廓纯色块", "Lineless Flat Blocks");

    /**
     * Built once from values(); getEntries keeps declaration order, with NONE last.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String labelEn;

    AiContourMode(String label, String labelEn) {
        this.label = label;
        this.labelEn = labelEn;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return label;
    }

    public final String getLabelEn() {
        return labelEn;
    }
}
