/*
 * Enumerates the four rendering styles offered for conversion. Each style holds a Chinese label
 * and description and their English counterparts. The enum stores only this display text, and
 * getEntries returns the constants in declaration order.
 */
package com.brasatro.app.model;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ConvertStyle {
    /**
     * The descriptions name the techniques each style advertises; choosing between them is done by
     * code that reads these constants, not by the enum itself.
     */
    PIXEL_ART_CEL("像素画风精绘", "OKLab 区域平坦化 + 洁净色块 + 特征边缘保护 · 最接近手绘像素画", "Cel Pixel Art", "OKLab flat shading + feature edge protection · clean hand-pixelled feel"),
    PHOTO_REFINED("写真双边精修", "OKLab边缘感知平滑 + 双阶CIEDE2000 + 保色相柔和光影", "Studio Photo", "OKLab edge-preserving bilateral + dual CIEDE2000 palette mapping"),
    SLIC_ABSTRACTION("超像素贴边抽象", "Gerstner耦合SLIC超像素 · 边缘零混色泥晕 · 块面干净", "Superpixel Block", "Edge-coupled SLIC regions · zero muddying along contours"),
    CARTOON_MODE("动漫锐利众数", "Lab梯度加权众数 + 1px暗线连续性保护 · 描边眼神锐利", "Sharp Cartoon", "Gradient-weighted mode filter + sharp 1-bead outline preservation");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String desc;
    private final String labelEn;
    private final String descEn;

    ConvertStyle(String label, String desc, String labelEn, String descEn) {
        this.label = label;
        this.desc = desc;
        this.labelEn = labelEn;
        this.descEn = descEn;
    }

    public static EnumEntries<ConvertStyle> getEntries() {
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
