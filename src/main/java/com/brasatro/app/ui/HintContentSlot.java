/*
 * Chooses a label or host function by kind and passes it the payload, the composer and p2. Kind 0
 * reads the payload as an Integer for cellWidthLabel, kind 1 as an ExternalImportHint for
 * hintLabel, and any other kind as an l6 for snackbarHost.
 */
package com.brasatro.app.ui;

import com.brasatro.app.engine.ExternalImportHint;

import g5.p_2;

import p0.l6;

import s0.n_2;

public final class HintContentSlot implements p_2 {
    public final int kind;
    public final Object payload;

    public HintContentSlot(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;

        Object payload = this.payload;

        // p2 is cast straight to Integer in every branch, so a different boxed Number type would
        // throw ClassCastException.
        n_2 composer = (n_2) p1;
        switch (kind) {
            default:
                return BrasaTroScreenKt.snackbarHost((l6)payload, composer, (Integer) p2);
            case 1:
                return ExternalImportDialogKt.hintLabel((ExternalImportHint)payload, composer, (Integer) p2);
            case 0:
                return ExternalImportDialogKt.cellWidthLabel((Integer)payload, composer, (Integer) p2);
        }
    }
}
