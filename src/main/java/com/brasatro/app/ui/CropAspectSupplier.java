/*
 * Holds the inputs for one of two crop-dialog actions and runs that action when invoke is called
 * with no arguments. The constructor used fixes kind. The one taking a CropAspectRatio first sets
 * kind 0 and leads to ImageCropDialogKt.selectAspectRatio. The one taking a Bitmap and an x0_2
 * sets kind 1 and leads to resetCropState. Both constructors fill the same fields, so kind is the
 * only record of which payload type aspectRatio holds.
 */
package com.brasatro.app.ui;

import android.graphics.Bitmap;

import s0.w0_2;
import s0.x0_2;
import s0.y0_2;

public final class CropAspectSupplier implements g5.a_2 {
    public final int kind;
    /**
     * Typed Object because it holds a CropAspectRatio for kind 0 and an x0_2 for kind 1; invoke
     * casts it back according to kind.
     */
    public final Object aspectRatio;
    public final Bitmap bitmap;
    public final y0_2 stateA;
    public final w0_2 stateC;
    public final w0_2 stateD;
    public final w0_2 stateE;
    public final y0_2 stateB;
    public final float scale;
    public final w0_2 stateF;
    public final w0_2 stateG;
    public final w0_2 stateH;
    public final w0_2 stateI;

    public CropAspectSupplier(
            CropAspectRatio aspectRatio,
            Bitmap bitmap,
            y0_2 stateA,
            y0_2 stateB,
            w0_2 stateC,
            w0_2 stateD,
            w0_2 stateE,
            float scale,
            w0_2 stateF,
            w0_2 stateG,
            w0_2 stateH,
            w0_2 stateI) {
        this.kind = 0;
        this.aspectRatio = aspectRatio;
        this.bitmap = bitmap;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
        this.stateE = stateE;
        this.scale = scale;
        this.stateF = stateF;
        this.stateG = stateG;
        this.stateH = stateH;
        this.stateI = stateI;
    }

    /**
     * This constructor's parameter order differs from the first one: bitmap comes first and stateB
     * follows stateE. The kind 1 call in invoke repeats exactly this order.
     */
    public CropAspectSupplier(
            Bitmap bitmap,
            x0_2 aspectRatio,
            y0_2 stateA,
            w0_2 stateC,
            w0_2 stateD,
            w0_2 stateE,
            y0_2 stateB,
            float scale,
            w0_2 stateF,
            w0_2 stateG,
            w0_2 stateH,
            w0_2 stateI) {
        this.kind = 1;
        this.bitmap = bitmap;
        this.aspectRatio = aspectRatio;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
        this.stateE = stateE;
        this.scale = scale;
        this.stateF = stateF;
        this.stateG = stateG;
        this.stateH = stateH;
        this.stateI = stateI;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object payload = this.aspectRatio;
        Bitmap bitmap = this.bitmap;
        y0_2 stateA = this.stateA;
        y0_2 stateB = this.stateB;
        w0_2 stateC = this.stateC;
        w0_2 stateD = this.stateD;
        w0_2 stateE = this.stateE;
        float scale = this.scale;
        w0_2 stateF = this.stateF;
        w0_2 stateG = this.stateG;
        w0_2 stateH = this.stateH;
        w0_2 stateI = this.stateI;
        // Only 0 and 1 can reach this switch, because kind is set only by the two constructors.
        switch (kind){
            case 0:
                CropAspectRatio aspectRatio = (CropAspectRatio) payload;
                return ImageCropDialogKt.selectAspectRatio(aspectRatio, bitmap, stateA, stateB, stateC, stateD, stateE, scale, stateF, stateG, stateH, stateI);

            default:
                x0_2 mutableIntState = (x0_2) payload;
                return ImageCropDialogKt.resetCropState(bitmap, mutableIntState, stateA, stateC, stateD, stateE, stateB, scale, stateF, stateG, stateH, stateI);

        }
    }
}
