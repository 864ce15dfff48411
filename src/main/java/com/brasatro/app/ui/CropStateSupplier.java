/*
 * Runs one of two actions on a captured x0_2 holder when invoked: kind 0 calls
 * ImageCropDialogKt.rotateCropBy90, and any other kind calls
 * BrasaTroScreenKt.incrementCanvasIndex.
 */
package com.brasatro.app.ui;

import s0.x0_2;

public final class CropStateSupplier implements g5.a_2 {
    public final int kind;
    public final x0_2 state;

    public CropStateSupplier(int kind, x0_2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        return switch (kind) {
            case 0 -> ImageCropDialogKt.rotateCropBy90(state);
            default -> BrasaTroScreenKt.incrementCanvasIndex(state);
        };
    }
}
