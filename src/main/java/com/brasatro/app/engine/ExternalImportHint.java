/*
 * Four import hints, each pairing a short Chinese label with a longer Chinese description; AUTO's
 * description covers the three more specific hints that follow it.
 */
package com.brasatro.app.engine;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ExternalImportHint {
    AUTO("智能判断", "自动区分外部图纸网格、AI 无网格像素图与实物成品照"),
    PIXEL_ART("AI/像素画对齐", "FFT 自动识别无网格像素画与 AI 重绘图原生格数"),
    CHART("外部拼豆图纸", "小红书/其他生成器导出的网格色号图"),
    CRAFT("拼好/烫好成品照", "抠除桌面反光与豆孔阴影还原像素格");

    /**
     * Shared read-only list of the constants in declaration order, so AUTO is always first.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String desc;

    ExternalImportHint(String label, String desc) {
        this.label = label;
        this.desc = desc;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getDesc() {
        return desc;
    }

    public final String getLabel() {
        return label;
    }
}
