/*
 * Captures a start point, a bitmap, a scale and a set of crop state holders. When invoked with no
 * arguments, it runs ImageCropDialogKt.zoomInAnchored for kind 0 or zoomOutAnchored for any other
 * kind. Both branches receive the same fourteen values in the same order, so the two functions
 * must keep matching parameter lists for this class to stay correct.
 */
package com.brasatro.app.ui;

import android.graphics.Bitmap;

import s0.w0_2;
import s0.y0_2;

public final class CropSupplier implements g5.a_2 {
    public final int kind;
    public final float startX;
    public final float startY;
    public final w0_2 originState;
    public final Bitmap image;
    public final float scale;
    public final y0_2 state;
    public final w0_2 initialWidth;
    public final w0_2 initialHeight;
    public final w0_2 pinchState;
    public final w0_2 widthState;
    public final w0_2 heightState;
    public final w0_2 angleState;
    public final w0_2 originY;
    public final y0_2 cornerState;

    public CropSupplier(
            float startX,
            float startY,
            w0_2 originState,
            Bitmap image,
            float scale,
            y0_2 state,
            w0_2 initialWidth,
            w0_2 initialHeight,
            w0_2 pinchState,
            w0_2 widthState,
            w0_2 heightState,
            w0_2 angleState,
            w0_2 originY,
            y0_2 cornerState,
            int kind) {
        // kind arrives as the final parameter and is not range-checked. Any non-zero value selects
        // zoomOutAnchored, so passing 5 behaves exactly like passing 1.
        this.kind = kind;
        this.startX = startX;
        this.startY = startY;
        this.originState = originState;
        this.image = image;
        this.scale = scale;
        this.state = state;
        this.initialWidth = initialWidth;
        this.initialHeight = initialHeight;
        this.pinchState = pinchState;
        this.widthState = widthState;
        this.heightState = heightState;
        this.angleState = angleState;
        this.originY = originY;
        this.cornerState = cornerState;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        w0_2 originY = this.originY;
        y0_2 cornerState = this.cornerState;
        float startX = this.startX;
        float startY = this.startY;
        w0_2 originState = this.originState;
        Bitmap image = this.image;
        float scale = this.scale;
        y0_2 state = this.state;
        w0_2 initialWidth = this.initialWidth;
        w0_2 initialHeight = this.initialHeight;
        w0_2 pinchState = this.pinchState;
        w0_2 widthState = this.widthState;
        w0_2 heightState = this.heightState;
        w0_2 angleState = this.angleState;

        // The fields are copied to locals first, and the same locals feed either call, so the two
        // branches differ only in which function they invoke.
        switch (kind) {
            case 0:
                 return ImageCropDialogKt.zoomInAnchored(startX, startY, originState, image, scale, state, initialWidth, initialHeight, pinchState, widthState, heightState, angleState, originY, cornerState);

            default:
                return ImageCropDialogKt.zoomOutAnchored(startX, startY, originState, image, scale, state, initialWidth, initialHeight, pinchState, widthState, heightState, angleState, originY, cornerState);
        }
    }
}
