/*
 * Three eye-style presets, each holding a Chinese label, an English label and an English shortHint
 * sentence; only shortHint describes the look in prose, while the two labels are short names.
 */
package com.brasatro.app.engine.ai;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AiEyeStylePreset {
    SPARKLING_ANIME(
            "水灵动漫大眼 + 高光",
            "Sparkling Anime Eyes",
            "Expressive dark anime pixel eyes with sharp 1-block pure-white corneal catchlights"
    ),
    NATURAL_OPTICAL(
            "自然贴实原眼神态",
            "Natural Faithful Eyes",
            "Keep natural iris tint and subtle life-like glint faithful to the subject"
    ),
    CUTE_BEAD_DOT(
            "极简豆豆黑圆瞳",
            "Minimal Dot Eyes",
            "Clean minimalist round pure-black bead eyes without clutter"
    );

    /**
     * Read-only list of the three presets in declaration order, built once from values().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String label;
    private final String labelEn;
    /**
     * A full English phrase rather than a name; for example, CUTE_BEAD_DOT's hint asks for round
     * pure-black eyes without clutter.
     */
    private final String shortHint;

    AiEyeStylePreset(String label, String labelEn, String shortHint) {
        this.label = label;
        this.labelEn = labelEn;
        this.shortHint = shortHint;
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

    public final String getShortHint() {
        return shortHint;
    }
}
