/*
 * Zero-argument callback that passes a bead brand and a shared state holder to
 * StudioSettingsDialogsKt. Kind 0 calls setPrimaryBrand and any other kind calls
 * setSecondaryBrand, and invoke returns that call's result.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.model.BeadBrand;

import g5.a_2;
import s0.y0_2;

public final class BrandStateAction implements a_2 {
    public final int kind;
    public final BeadBrand brand;
    public final y0_2 state;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return StudioSettingsDialogsKt.setPrimaryBrand(this.brand, this.state);
            default:
                return StudioSettingsDialogsKt.setSecondaryBrand(this.brand, this.state);
        }
    }

    public BrandStateAction(BeadBrand brand, y0_2 state, int kind) {
        this.kind = kind;
        this.brand = brand;
        this.state = state;
    }
}
