/*
 * Colour arithmetic for the converter, working on ARGB ints whose channels sit at bit offsets 24,
 * 16, 8 and 0. Byte channels become linear light through a 2.2-gamma lookup table, and
 * linearAvgToRgb averages summed linear values and re-encodes them into an opaque RGB int. The
 * percentile helpers read order statistics from sorted copies. Palette matching converts RGB to
 * Lab through PaletteRepository and keeps the closest entry. The only shared state is the table,
 * which is filled once when the class loads.
 */
package com.brasatro.app.engine.converter;

import com.brasatro.app.data.PaletteRepository;
import com.brasatro.app.model.PaletteColor;

import numeric.FloatMathUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class ConverterModelsKt {
    // sRGB byte value to linear light, using a plain 2.2 gamma
    private static final double[] srgbToLin;

    static {
        // The index is the byte value, so entry 0 is 0.0 and entry 255 is 1.0; sums of these
        // values stay within the 0..count range that linearAvgToRgb clamps to.
        double[] table = new double[256];
        for (int i = 0; i < 256; i++) {
            table[i] = Math.pow(i / 255.0d, 2.2d);
        }
        srgbToLin = table;
    }

    public static final int argbAlpha(int argb) {
        return (argb >>> 24) & 255;
    }

    public static final int argbBlue(int argb) {
        return argb & 255;
    }

    public static final int argbGreen(int argb) {
        return (argb >>> 8) & 255;
    }

    public static final int argbRed(int argb) {
        return (argb >>> 16) & 255;
    }

    public static final double[] getSrgbToLin() {
        return srgbToLin;
    }

    // Averages summed linear channels over count and converts back with gamma 1/2.2
    public static final int linearAvgToRgb(double sumR, double sumG, double sumB, int count) {
        // A count of zero or less is treated as one, which avoids dividing by zero and makes the
        // sums themselves act as the means.
        double scale = 1.0d / Math.max(1, count);
        // For each channel the mean is clamped to 0..1, raised to 1/2.2, scaled to 255, rounded
        // and clamped. Example: a red sum of 2.0 over a count of 4 gives 0.5; 0.5 to the power
        // 0.4545 is about 0.730, and times 255 that is 186.1, so red becomes 186.
        return packRgb(FloatMathUtils.clampInt(FloatMathUtils.roundDouble(Math.pow(FloatMathUtils.clampDouble(sumR * scale, 0.0d, 1.0d), 0.45454545454545453d) * 255.0d), 0, 255), FloatMathUtils.clampInt(FloatMathUtils.roundDouble(Math.pow(FloatMathUtils.clampDouble(sumG * scale, 0.0d, 1.0d), 0.45454545454545453d) * 255.0d), 0, 255), FloatMathUtils.clampInt(FloatMathUtils.roundDouble(Math.pow(FloatMathUtils.clampDouble(scale * sumB, 0.0d, 1.0d), 0.45454545454545453d) * 255.0d), 0, 255));
    }

    public static final int packArgb(int alpha, int red, int green, int blue) {
        // Each argument is masked to its low byte first, so an out-of-range value wraps instead of
        // spilling into the neighbouring channel.
        return ((alpha & 255) << 24) | ((red & 255) << 16) | ((green & 255) << 8) | (blue & 255);
    }

    public static final int packRgb(int red, int green, int blue) {
        // Alpha is fixed at 255, so every packed result is fully opaque.
        return packArgb(255, red, green, blue);
    }

    public static final double percentileDouble(double[] values, double fraction) {
        if (values.length == 0) {
            return 0.0d;
        }
        // Sorting works on a copy, so the caller's array keeps its original order.
        double[] sorted = Arrays.copyOf(values, values.length);
        if (sorted.length > 1) {
            Arrays.sort(sorted);
        }
        // The index is (n-1) * fraction rounded and clamped to the array, so fractions outside
        // 0..1 pick the end values. Example: with 5 values, fraction 0.5 gives index 2 (the
        // median) and fraction 1.0 gives index 4 (the maximum).
        return sorted[FloatMathUtils.clampInt(FloatMathUtils.roundDouble((sorted.length - 1) * fraction), 0, sorted.length - 1)];
    }

    public static final float percentileFloat(float[] values, float fraction) {
        if (values.length == 0) {
            return 0.0f;
        }
        float[] sorted = Arrays.copyOf(values, values.length);
        if (sorted.length > 1) {
            Arrays.sort(sorted);
        }
        // Uses the same index rule as percentileDouble, computed in float.
        return sorted[FloatMathUtils.clampInt(FloatMathUtils.roundFloat((sorted.length - 1) * fraction), 0, sorted.length - 1)];
    }

    public static final String pickNearestCode(int red, int green, int blue, List<PaletteColor> palette, Set<String> usedCodes) {
        double[] lab = PaletteRepository.Companion.rgbToLab(red, green, blue);
        // The first palette entry is the starting answer, so the palette must not be empty;
        // List.get(0) throws on an empty list.
        String code = palette.get(0).getCode();
        double bestDist = Double.MAX_VALUE;
        for (PaletteColor color : palette) {
            double labDist = PaletteRepository.Companion.labDist(lab[0], lab[1], lab[2], color.getLabL(), color.getLabA(), color.getLabB());
            // Codes already in use are favoured by a fixed distance bonus
            if (usedCodes.contains(color.getCode())) {
                labDist -= 2.4d;
            }
            // The comparison is strict, so on equal distances the earlier palette entry wins.
            if (labDist < bestDist) {
                code = color.getCode();
                bestDist = labDist;
            }
        }
        return code;
    }
}
