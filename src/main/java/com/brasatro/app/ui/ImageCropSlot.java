/*
 * Captures the full set of crop-dialog inputs. When invoked with a composer and an integer, it
 * passes them all to ImageCropDialogKt.renderCropDialogBody for kind 0 or renderCropDialogContent
 * for kind 1. The two constructors take the same values but place the y0_2 and t2_2 holders in
 * different positions, and that placement is what fixes kind. Each branch of invoke reproduces its
 * own constructor's argument order and appends the composer and integer at the end.
 */
package com.brasatro.app.ui;

import android.graphics.Bitmap;

import g5.p_2;

import n1.a0_2;

import s0.n_2;
import s0.t2_2;
import s0.w0_2;
import s0.x0_2;
import s0.y0_2;

public final class ImageCropSlot implements p_2 {
    public final int kind;
    public final Bitmap bitmap;
    public final w0_2 uiState;
    public final w0_2 viewModel;
    public final w0_2 stateA;
    public final w0_2 stateB;
    public final float scale;
    public final w0_2 stateC;
    public final w0_2 widthState;
    public final w0_2 offsetState;
    public final float topState;
    public final y0_2 modeState;
    /**
     * Both this field and overlayState are declared as t2_2, but they hold y0_2 values when the
     * kind 0 constructor ran. invoke relies on that when it casts them back to y0_2.
     */
    public final t2_2 cropRectState;
    public final float alpha;
    public final t2_2 overlayState;
    public final g5.a_2 onDone;
    public final x0_2 shape;
    public final Bitmap sourceBitmap;
    public final String label;
    public final int code;
    public final int count;
    public final y0_2 flagState;
    public final a0_2 matrix;
    public final g5.a_2 onCancel;
    public final g5.l_2 content;


    /**
     * Kind 0 order: flagState comes twelfth, right after modeState, then cropRectState fourteenth
     * and overlayState twenty-first, all as y0_2. Storing the last two in t2_2 fields compiles
     * only while y0_2 is assignable to t2_2.
     */
    public ImageCropSlot(
            Bitmap bitmap,
            w0_2 uiState,
            w0_2 viewModel,
            w0_2 stateA,
            w0_2 stateB,
            float scale,
            w0_2 stateC,
            w0_2 widthState,
            w0_2 offsetState,
            float topState,
            y0_2 modeState,
            y0_2 flagState,
            float alpha,
            y0_2 cropRectState,
            g5.a_2 onDone,
            x0_2 shape,
            Bitmap sourceBitmap,
            String label,
            int code,
            int count,
            y0_2 overlayState,
            a0_2 matrix,
            g5.a_2 onCancel,
            g5.l_2 content) {
        kind = 0;
        this.bitmap = bitmap;
        this.uiState = uiState;
        this.viewModel = viewModel;
        this.stateA = stateA;
        this.stateB = stateB;
        this.scale = scale;
        this.stateC = stateC;
        this.widthState = widthState;
        this.offsetState = offsetState;
        this.topState = topState;
        this.modeState = modeState;
        this.flagState = flagState;
        this.alpha = alpha;
        this.cropRectState = cropRectState;
        this.onDone = onDone;
        this.shape = shape;
        this.sourceBitmap = sourceBitmap;
        this.label = label;
        this.code = code;
        this.count = count;
        this.overlayState = overlayState;
        this.matrix = matrix;
        this.onCancel = onCancel;
        this.content = content;
    }

    /**
     * Kind 1 order swaps those slots: cropRectState (t2_2) is twelfth, overlayState (t2_2)
     * fourteenth and flagState twenty-first. The types in those positions therefore decide which
     * constructor a call resolves to.
     */
    public ImageCropSlot(
            Bitmap bitmap,
            w0_2 uiState,
            w0_2 viewModel,
            w0_2 stateA,
            w0_2 stateB,
            float scale,
            w0_2 stateC,
            w0_2 widthState,
            w0_2 offsetState,
            float topState,
            y0_2 modeState,
            t2_2 cropRectState,
            float alpha,
            t2_2 overlayState,
            g5.a_2 onDone,
            x0_2 shape,
            Bitmap sourceBitmap,
            String label,
            int code,
            int count,
            y0_2 flagState,
            a0_2 matrix,
            g5.a_2 onCancel,
            g5.l_2 content) {
        this.kind = 1;
        this.bitmap = bitmap;
        this.uiState = uiState;
        this.viewModel = viewModel;
        this.stateA = stateA;
        this.stateB = stateB;
        this.scale = scale;
        this.stateC = stateC;
        this.widthState = widthState;
        this.offsetState = offsetState;
        this.topState = topState;
        this.modeState = modeState;
        this.cropRectState = cropRectState;
        this.alpha = alpha;
        this.overlayState = overlayState;
        this.onDone = onDone;
        this.shape = shape;
        this.sourceBitmap = sourceBitmap;
        this.label = label;
        this.code = code;
        this.count = count;
        this.flagState = flagState;
        this.matrix = matrix;
        this.onCancel = onCancel;
        this.content = content;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        n_2 composer = (n_2) p0;
        // p1 is read through Number.intValue, so any boxed numeric type is accepted; the result
        // goes in as the final argument of either call.
        int intValue = ((Number) p1).intValue();

        int kind = this.kind;
        switch (kind) {
            case 0:
                // These casts hold because kind 0 is set only by the constructor that stored y0_2
                // values in both fields. rectState and boundsState then return to the fourteenth
                // and twenty-first argument slots.
                y0_2 rectState = (y0_2) cropRectState;
                y0_2 boundsState = (y0_2) overlayState;

                return ImageCropDialogKt.renderCropDialogBody(bitmap, uiState, viewModel, stateA, stateB, scale, stateC, widthState, offsetState, topState, modeState, flagState, alpha, rectState, onDone, shape, sourceBitmap, label, code, count, boundsState, matrix, onCancel, content, composer, intValue);
            default:
                // Kind 1 passes the t2_2 fields without casting and keeps flagState in the
                // twenty-first slot, mirroring its constructor.
                return ImageCropDialogKt.renderCropDialogContent(bitmap, uiState, viewModel, stateA, stateB, scale, stateC, widthState, offsetState, topState, modeState, cropRectState, alpha, overlayState, onDone, shape, sourceBitmap, label, code, count, flagState, matrix, onCancel, content, composer, intValue);
        }
    }
}
