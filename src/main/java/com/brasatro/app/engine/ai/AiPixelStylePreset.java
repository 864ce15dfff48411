/*
 * Five pixel-art style presets, each pairing a Chinese label and description with an English label
 * and description. The constructor takes them in the order label, desc, labelEn, descEn, which
 * differs from the alphabetical order of the getters, so new constants must follow the
 * constructor's order.
 */
package com.brasatro.app.engine.ai;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AiPixelStylePreset {
    CHIBI_CUTE(
            "Q版萌化",
            "圆润萌系比例 + 灵动亮晶大眼 · 最讨喜",
            "Chibi Cute",
            "Adorable rounded mascot proportions + sparkling eyes"
    ),
    FAITHFUL_PIXEL(
            "写实忠实像素",
            "保留原图透视、神态与文字招牌细节",
            "Faithful Pixel",
            "Preserve exact framing, pose, colors & details"
    ),
    RETRO_8BIT(
            "复古 8-bit 硬朗",
            "高对比色块 + 利落 1 格深色轮廓",
            "Retro 8-bit",
            "High-contrast console sprite planes + crisp 1-bead lines"
    ),
    CEL_SOFT(
            "扁平赛璐珞",
            "洁净明暗分阶大色面 · 温和无重黑边",
            "Flat Anime Cel",
            "Clean soft-toned anime planes with gentle borders"
    ),
    /**
     * Its English description asks for a pure #FFFFFF backdrop, the same colour named in
     * AiBgStrategy.PURE_WHITE's English label.
     */
    STICKER_BADGE(
            "白底挂件贴纸",
            "自动剥离杂乱背景 · 适合做挂件徽章",
            "Sticker / Keychain",
            "Clean isolated sprite on pure #FFFFFF backdrop"
    );

    /**
     * Built once; getEntries returns these five in declaration order, with CHIBI_CUTE first.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String desc;
    private final String labelEn;
    private final String descEn;

    AiPixelStylePreset(String label, String desc, String labelEn, String descEn) {
        this.label = label;
        this.desc = desc;
        this.labelEn = labelEn;
        this.descEn = descEn;
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getDesc() {
        return desc;
    }

    public final String getDescEn() {
        return descEn;
    }

    public final String getLabel() {
        return label;
    }

    public final String getLabelEn() {
        return labelEn;
    }
}
