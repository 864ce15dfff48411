/*
 * Captures the text, a g5.l_2 callback, an action and an index for rename dialogs, forwarding them
 * in order to the current-work variant (kind 0) or the portfolio variant (any other kind).
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.portfolio.PortfolioWorkComponentsKt;

public final class TextActionLambda implements g5.p_2 {
    public final int kind;
    public final String text;
    public final g5.l_2 label;
    public final g5.a_2 action;
    public final int index;

    public TextActionLambda(String text, g5.l_2 label, g5.a_2 action, int index, int kind) {
        this.kind = kind;
        this.text = text;
        this.label = label;
        this.action = action;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioDialogsKt.showRenameCurrentWorkDialog((String) text, (g5.l_2) label, (g5.a_2) action, index, (s0.n_2) composer, (int) changed);
        // Every kind but 0 reaches the portfolio rename content; index is passed through unchanged
        // in both branches.
        default: return PortfolioWorkComponentsKt.renameWorkDialogContent((String) text, (g5.l_2) label, (g5.a_2) action, index, (s0.n_2) composer, (int) changed);
        }
    }
}
