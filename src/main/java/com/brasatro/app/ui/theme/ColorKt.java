/*
 * Holds the app's fixed palette: eleven colour values, each produced once by passing a packed long
 * to y_2.d and stored as a long, with one static getter per value that returns the stored result
 * unchanged.
 */
package com.brasatro.app.ui.theme;

import n1.y_2;

/**
 * Colour palette used by the app theme, built from ARGB values.
 */
public final class ColorKt {
    /**
     * Static finals are computed in declaration order when the class initialises, so every getter
     * returns the same long on every call and nothing recomputes them.
     */
    private static final long ParchmentBg = y_2.d(4294308330L);
    private static final long CraftSurface = y_2.d(4294966777L);
    private static final long LinenTray = y_2.d(4293583831L);
    private static final long WarmMutedBg = y_2.d(4293978590L);
    private static final long InkCharcoal = y_2.d(4280491805L);
    private static final long InkMuted = y_2.d(4285227611L);
    private static final long HairlineBorder = y_2.d(4293122765L);
    private static final long TerracottaAccent = y_2.d(4291386172L);
    private static final long TerracottaSoft = y_2.d(4294765798L);
    private static final long SageCompletion = y_2.d(4282350936L);
    private static final long SageSoft = y_2.d(4293325547L);

    /**
     * ThemeKt reads these getters while building its colour scheme, so changing a value here also
     * changes the theme.
     */
    public static final long getCraftSurface() {
        return CraftSurface;
    }

    public static final long getHairlineBorder() {
        return HairlineBorder;
    }

    public static final long getInkCharcoal() {
        return InkCharcoal;
    }

    public static final long getInkMuted() {
        return InkMuted;
    }

    public static final long getLinenTray() {
        return LinenTray;
    }

    public static final long getParchmentBg() {
        return ParchmentBg;
    }

    public static final long getSageCompletion() {
        return SageCompletion;
    }

    public static final long getSageSoft() {
        return SageSoft;
    }

    public static final long getTerracottaAccent() {
        return TerracottaAccent;
    }

    public static final long getTerracottaSoft() {
        return TerracottaSoft;
    }

    public static final long getWarmMutedBg() {
        return WarmMutedBg;
    }
}
