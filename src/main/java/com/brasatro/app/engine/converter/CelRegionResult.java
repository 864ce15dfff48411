/*
 * Immutable carrier for six arrays handed over together: integer region ids and region sizes,
 * three float planes named L, A and B, and packed RGB ints. The constructor keeps the caller's
 * array references, and each getter returns that same reference, so a write through a getter
 * changes what every holder sees.
 */
package com.brasatro.app.engine.converter;

public final class CelRegionResult {
    public static final int $stable = 8;
    private final int[] regionIds;
    private final int[] regionSizes;
    private final float[] flatL;
    private final float[] flatA;
    private final float[] flatB;
    private final int[] flatRgb;

    /**
     * No lengths or nulls are checked here, so keeping the six arrays consistent with each other
     * is the caller's job.
     */
    public CelRegionResult(int[] regionIds, int[] regionSizes, float[] flatL, float[] flatA, float[] flatB, int[] flatRgb) {
        this.regionIds = regionIds;
        this.regionSizes = regionSizes;
        this.flatL = flatL;
        this.flatA = flatA;
        this.flatB = flatB;
        this.flatRgb = flatRgb;
    }

    public final float[] getFlatA() {
        return this.flatA;
    }

    public final float[] getFlatB() {
        return this.flatB;
    }

    public final float[] getFlatL() {
        return this.flatL;
    }

    public final int[] getFlatRgb() {
        return this.flatRgb;
    }

    public final int[] getRegionIds() {
        return this.regionIds;
    }

    public final int[] getRegionSizes() {
        return this.regionSizes;
    }
}
