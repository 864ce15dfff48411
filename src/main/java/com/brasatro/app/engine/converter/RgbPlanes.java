/*
 * Holds three parallel float arrays, one each for red, green and blue, exactly as they were passed
 * in; the getters return those same arrays.
 */
package com.brasatro.app.engine.converter;

public final class RgbPlanes {
    public static final int $stable = 8;
    private final float[] r;
    private final float[] g;
    private final float[] b;

    public RgbPlanes(float[] r, float[] g, float[] b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public final float[] getB() {
        return this.b;
    }

    public final float[] getG() {
        return this.g;
    }

    public final float[] getR() {
        return this.r;
    }
}
