/*
 * Adapts a stored g5.a_2 action to the two-argument g5.p_2 invoke and forwards it, with the
 * composer and changed value, to one of three functions chosen by kind.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.portfolio.PortfolioWorkComponentsKt;

public final class ActionIndexLambda implements g5.p_2 {
    public final int kind;
    public final g5.a_2 action;

    public ActionIndexLambda(g5.a_2 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioDialogsKt.renameDialogContent((g5.a_2) action, (s0.n_2) composer, (int) changed);
        case 1: return StudioDialogsKt.samplesLibraryButton((g5.a_2) action, (s0.n_2) composer, (int) changed);
        // Any kind other than 0 or 1 lands here; the (int) cast unboxes changed, so a null or
        // non-Integer argument throws.
        default: return PortfolioWorkComponentsKt.renameDialogActions((g5.a_2) action, (s0.n_2) composer, (int) changed);
        }
    }
}
