/*
 * Holds a BeadBrand and a flag and, on each two-argument invoke, passes both plus the composer and
 * changed value to one of three label functions picked by kind.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.model.BeadBrand;

public final class BrandFlagLambda implements g5.p_2 {
    public final int kind;
    public final BeadBrand brand;
    public final boolean enabled;

    public BrandFlagLambda(BeadBrand brand, boolean enabled, int kind) {
        this.kind = kind;
        this.brand = brand;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioCommonComponentsKt.brandLabel(brand, enabled, (s0.n_2) composer, (int) changed);
        case 1: return StudioSettingsDialogsKt.brandChipLabel(brand, enabled, (s0.n_2) composer, (int) changed);
        // Every kind other than 0 and 1 reaches onboardingBrandLabel; enabled is passed through
        // unchanged in all three branches.
        default: return StudioSettingsDialogsKt.onboardingBrandLabel(brand, enabled, (s0.n_2) composer, (int) changed);
        }
    }
}
