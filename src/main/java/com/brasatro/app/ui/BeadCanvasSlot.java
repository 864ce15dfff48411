/*
 * Dispatches a three-argument invoke by kind, casting the stored payload and the arguments for
 * each handler. Kind 0 forwards a cell tap with two Integers and a Boolean, kind 1 builds a crop
 * button label from a PindouUiState, and any other value applies a pattern, bitmap and string to a
 * PindouViewModel. A payload that does not match its kind is not caught at construction; it fails
 * with ClassCastException only when invoke runs.
 */
package com.brasatro.app.ui;

import android.graphics.Bitmap;

import com.brasatro.app.model.BeadPattern;

import g5.p_2;

import s0.n_2;

import u.s1_2;

public final class BeadCanvasSlot implements g5.q_2 {
    public final int kind;
    public final Object payload;

    public BeadCanvasSlot(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        switch (kind) {
            case 0:
                return BeadCanvasViewKt.invokeCellTap((p_2) payload,
                        (Integer)p0, (Integer) p1, (Boolean) p2);
            case 1:
                return ExternalImportDialogKt.cropButtonLabel((PindouUiState) payload, (s1_2)p0, (n_2) p1, (Integer) p2);
            default:
                return PindouViewModel.forwardApplyNewPattern(
                        (PindouViewModel)payload, (BeadPattern)p0, (Bitmap)p1, (String)p2);

        }
    }
}
