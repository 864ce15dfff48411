/*
 * Builds one typography value at class load from a single m0_2 base style with font family k_2.f,
 * size 16, line height 24 and letter spacing 0.5, then wraps it in the j8 returned by
 * getTypography.
 */
package com.brasatro.app.ui.theme;

import i5.b_2;

import p0.j8;

import q2.m0_2;

import u2.k_2;

/**
 * App typography, built from a single base text style.
 */
public final class TypeKt {
    private static final j8 Typography;

    public static final j8 getTypography() {
        return Typography;
    }

    static {
        k_2 fontFamily =
                k_2.f;

        long fontSize = b_2.G(16);
        long lineHeight = b_2.G(24);
        long letterSpacing = b_2.F(0.5);
        TextStyleHolder: {
        }
        m0_2 base = new m0_2(0L, fontSize, fontFamily, letterSpacing, 0, lineHeight, 16645977);
        Typography =
                new j8(base, 32255);
    }
}
