/*
 * Enumerates the two ways a picture can be turned into a pattern. Each constant holds a Chinese
 * label and description and their English counterparts; the constants carry text only and no
 * conversion logic.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ConvertMode {
    /**
     * The texts describe the two options: keep the whole cropped frame, or remove the outer
     * backdrop and add a one-bead dark outline.
     */
    PHOTO_FUSION("原图精修（保留完整背景）", "保留裁剪框内全部画面 · 演播室调色 + 灵动大眼优化", "Full Frame Photo", "Keep cropped frame · Studio tone + crisp eye catchlights"),
    CUTOUT_OUTLINE("异形抠图描边（自动去底）", "去除外围背景 + 1格 H5 描边 · 适合做挂件/贴纸", "Cutout + Outline", "Remove outer backdrop + 1-bead dark contour for keychains");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String desc;
    private final String labelEn;
    private final String descEn;

    ConvertMode(String label, String desc, String labelEn, String descEn) {
        this.label = label;
        this.desc = desc;
        this.labelEn = labelEn;
        this.descEn = descEn;
    }

    public static EnumEntries<ConvertMode> getEntries() {
        return $ENTRIES;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final String getDescEn() {
        return this.descEn;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLabelEn() {
        return this.labelEn;
    }
}
