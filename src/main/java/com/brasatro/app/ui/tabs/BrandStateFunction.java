/*
 * Two-argument callback that casts its inputs to an n_2 and an int and passes them, with the
 * brand, flag and state captured at construction, to CanvasWorkspaceTabKt.brandListItem when kind
 * is 0 and to brandLabelContent for any other kind.
 */
package com.brasatro.app.ui.tabs;

import com.brasatro.app.model.BeadBrand;
import com.brasatro.app.ui.PindouUiState;

import g5.p_2;

import s0.n_2;

public final class BrandStateFunction implements p_2 {
    public final int kind;
    public final BeadBrand brand;
    public final boolean flag;
    public final PindouUiState state;
    public BrandStateFunction(BeadBrand brand, boolean flag, PindouUiState state, int kind) { this.kind = kind; this.brand = brand; this.flag = flag; this.state = state; }
    @Override
    public Object invoke(Object c, Object changedArg) {
        n_2 composer = (n_2) c;
        int bm = (Integer) changedArg;
        switch (this.kind) {
            case 0: return CanvasWorkspaceTabKt.brandListItem(brand, flag, state, composer, bm);
            default: return CanvasWorkspaceTabKt.brandLabelContent(brand, flag, state, composer, bm);
        }
    }
}
