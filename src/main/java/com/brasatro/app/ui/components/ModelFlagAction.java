/*
 * Zero-argument callback that passes a view model and a captured boolean to
 * StudioSettingsDialogsKt. Kind 0 calls toggleLanguageIfOn and every other kind calls
 * toggleLanguageIfOff, and invoke returns that call's result unchanged.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.PindouViewModel;

import g5.a_2;

public final class ModelFlagAction implements a_2 {
    public final int kind;
    public final boolean flag;
    public final PindouViewModel model;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return StudioSettingsDialogsKt.toggleLanguageIfOn(this.model, this.flag);
            default:
                return StudioSettingsDialogsKt.toggleLanguageIfOff(this.model, this.flag);
        }
    }

    public ModelFlagAction(boolean flag, PindouViewModel model, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.model = model;
    }
}
