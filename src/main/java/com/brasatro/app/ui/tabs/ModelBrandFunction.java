/*
 * Zero-argument callback that forwards the captured view model, brand and y0_2 value to
 * CanvasWorkspaceTabKt, calling selectBrandAndClosePicker when kind is 0 and selectBrandFromList
 * for every other kind, and returns whatever that call returns.
 */
package com.brasatro.app.ui.tabs;

import com.brasatro.app.model.BeadBrand;
import com.brasatro.app.ui.PindouViewModel;

import g5.a_2;

import s0.y0_2;

public final class ModelBrandFunction implements a_2 {
    public final int kind;
    public final PindouViewModel model;
    public final BeadBrand brand;
    public final y0_2 style;
    public ModelBrandFunction(PindouViewModel model, BeadBrand brand, y0_2 style, int kind) { this.kind = kind; this.model = model; this.brand = brand; this.style = style; }
    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0: return CanvasWorkspaceTabKt.selectBrandAndClosePicker(model, brand, style);
            default: return CanvasWorkspaceTabKt.selectBrandFromList(model, brand, style);
        }
    }
}
