/*
 * Wraps composable content in the app theme by passing one u0_2 scheme built from ColorKt values,
 * TypeKt's typography and the content to c2_2.b. Theme combines the caller's $changed bits with a
 * check on content to choose between that call and V(). Afterwards it attaches an a_2 built from
 * the original $changed and the content to the object returned by t(), if one is returned.
 */
package com.brasatro.app.ui.theme;

import app.anim.a_2;

import g5.p_2;

import n1.y_2;

import p0.c2_2;
import p0.u0_2;
import p0.v0_2;

import s0.n_2;
import s0.r;
import s0.r1_2;
import s0.s_2;

import t4.l_2;

/**
 * App theme: applies the colour scheme built from {@link ColorKt} and the app typography.
 */
public final class ThemeKt {
    /**
     * Built once at class load; two slots use the same long literal as ColorKt's CraftSurface
     * instead of calling the getter, and the last int is passed through as given.
     */
    private static final u0_2 CraftDeskScheme =
            v0_2.e(
                    ColorKt.getTerracottaAccent(),
                    y_2.d(4294966777L),
                    ColorKt.getTerracottaSoft(),
                    ColorKt.getTerracottaAccent(),
                    ColorKt.getSageCompletion(),
                    y_2.d(4294966777L),
                    ColorKt.getSageSoft(),
                    ColorKt.getSageCompletion(),
                    ColorKt.getParchmentBg(),
                    ColorKt.getInkCharcoal(),
                    ColorKt.getCraftSurface(),
                    ColorKt.getInkCharcoal(),
                    ColorKt.getWarmMutedBg(),
                    ColorKt.getInkMuted(),
                    ColorKt.getHairlineBorder(),
                    -67625456
                    );

    public static final void Theme(p_2 content, n_2 composer, int $changed) {
        r composerImpl = (r) composer;
        composerImpl.b0(-1573057119);
        int $dirty = $changed;
        // The result of h(content) picks 4 or 2 only when the caller left bits 2 and 4 clear.
        if ((($changed & 6) == 0)) {
            $dirty |= composerImpl.h(content) ? 4 : 2;
        }
        if (composerImpl.S($dirty & 1, ($dirty & 3) != 2)) {
            // Content's bits are shifted left by 9 into the 0x1c00 range; for example a $dirty of
            // 4 gives 2048, and OR-ing in 6 and 384 yields 2438.
            c2_2.b(
                    CraftDeskScheme,
                    null,
                    TypeKt.getTypography(),
                    content, composerImpl, ($dirty << 9) & 0x1c00 | 6 | 384
            );
        } else {
            composerImpl.V();
        }
        r1_2 _r = composerImpl.t(); if (_r != null) _r.d = new a_2($changed, 2, content);
    }

    private static final l_2 themeLambda(p_2 content, int $changed, n_2 $composer, int $default) {
        // Sets the lowest bit of $changed before passing it through s_2.F to Theme.
        Theme(content, $composer, s_2.F($changed | 1));
        return l_2.a;
    }

    public static l_2 themeContent(p_2 content, int $changed, n_2 $composer, int $default) {
        return themeLambda(content, $changed, $composer, $default);
    }
}
