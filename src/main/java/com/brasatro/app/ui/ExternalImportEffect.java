/*
 * Serves two unrelated one-argument callbacks selected by kind, and they share six Object fields
 * whose meaning depends on which constructor filled them. Kind 0 casts the fields back to a
 * PindouUiState, a PindouViewModel, a c.f_2 and three y0_2 holders, then passes them, the expanded
 * flag and the p_2 argument to ArchivePortfolioTabKt.portfolioList. Kind 1 treats the argument as
 * a z_2 receiver. Only while expanded is true, it registers labelled action entries on that
 * receiver according to values read from the f5_2 object's c field. It then returns t4.l_2.a.
 */
package com.brasatro.app.ui;

import com.brasatro.app.ui.portfolio.PortfolioActionAdapter;

import n2.x_2;
import n2.z_2;

import p0.f5_2;
import p0.g5_2;
import p0.z2;

import s0.y0_2;

import w.p_2;

public final class ExternalImportEffect implements g5.l_2 {
    public final int kind;
    public final Object viewModel;
    public final Object uiState;
    public final boolean expanded;
    public final Object stateA;
    public final Object stateB;
    public final Object stateC;
    public final Object stateD;

    public ExternalImportEffect(
            PindouUiState uiState,
            PindouViewModel viewModel,
            boolean expanded,
            c.f_2 stateA,
            y0_2 stateB,
            y0_2 stateC,
            y0_2 stateD) {
        this.kind = 0;
        this.uiState = uiState;
        this.viewModel = viewModel;
        this.expanded = expanded;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
    }

    /**
     * Kind 1 reuses the Object fields with different contents: uiState holds the f5_2, viewModel
     * holds the first string, stateA the second, stateB the third, stateC the g5.a_2 callback and
     * stateD the q5.u_2 value.
     */
    public ExternalImportEffect(
            boolean expanded,
            f5_2 stateA,
            String stateB,
            String stateC,
            String stateD,
            g5.a_2 stateE,
            q5.u_2 stateF) {
        this.kind = 1;
        this.expanded = expanded;
        this.uiState = stateA;
        this.viewModel = stateB;
        this.stateA = stateC;
        this.stateB = stateD;
        this.stateC = stateE;
        this.stateD = stateF;
    }

    @Override
    public final Object invoke(Object p1) {
        int kind = this.kind;
        Object primaryLabel = this.stateD;
        Object onPrimaryClick = this.stateC;
        Object secondaryLabel = this.stateB;
        Object tertiaryLabel = this.stateA;
        Object onSecondaryClick = this.viewModel;
        Object onTertiaryClick = this.uiState;

        switch (kind){
            case 0: {
                PindouUiState uiState = (PindouUiState) onTertiaryClick;
                PindouViewModel viewModel = (PindouViewModel) onSecondaryClick;
                c.f_2 stateA = (c.f_2) tertiaryLabel;
                y0_2 stateB = (y0_2) secondaryLabel;
                y0_2 stateC = (y0_2) onPrimaryClick;
                y0_2 stateD = (y0_2) primaryLabel;
                p_2 scope = (p_2) p1;
                return ArchivePortfolioTabKt.portfolioList(uiState, viewModel, expanded, stateA, stateB, stateC, stateD, scope);
            }

            default: {
                f5_2 stateA = (f5_2) onTertiaryClick;
                q0.o_2 anchoredDraggableState = stateA.c;
                // Each of the three strings labels one entry below: the first goes with the
                // n2.m_2.v entry, the second with n2.m_2.t and the third with n2.m_2.u.
                String onSecondaryClick1 = (String) onSecondaryClick;
                String tertiaryLabel1 = (String) tertiaryLabel;
                String secondaryLabel1 = (String) secondaryLabel;
                g5.a_2 onTertiaryClick1 = (g5.a_2) onPrimaryClick;
                q5.u_2 onPrimaryClick1 = (q5.u_2) primaryLabel;
                z_2 receiver = (z_2) p1;

                // Register the sheet's semantics actions for its current state
                if (expanded) {
                    // The v entry is added on every expanded call. Its action wraps the g5.a_2
                    // callback in a PortfolioActionAdapter built with 2 as its second argument.
                    PortfolioActionAdapter fn = new PortfolioActionAdapter(onTertiaryClick1, 2);

                    m5.f_2[] delegatedProperties = x_2.a;

                    n2.a_2 semanticsEntry = new n2.a_2(onSecondaryClick1, fn);
                    receiver.a(n2.m_2.v, semanticsEntry);

                    // At most one more entry follows. If the current value of g is
                    // PartiallyExpanded, the t entry is added. Otherwise the u entry is added, but
                    // only when PartiallyExpanded is a key of d().a. For example, an expanded call
                    // whose value is PartiallyExpanded registers v and t, so each call registers
                    // one or two entries.
                    g5_2 targetValue = (g5_2) anchoredDraggableState.g.getValue();
                    if (targetValue == g5_2.PartiallyExpanded) {
                        a1.b_2 expandAction = new a1.b_2(stateA, onPrimaryClick1, stateA, 7);

                        n2.a_2 entry2 = new n2.a_2(tertiaryLabel1, expandAction);
                        receiver.a(n2.m_2.t, entry2);

                    } else {
                        if (anchoredDraggableState.d().a.containsKey(g5_2.PartiallyExpanded)) {
                            z2 partialExpandAction = new z2(0, stateA, onPrimaryClick1);

                            n2.a_2 tertiaryEntry = new n2.a_2(secondaryLabel1, partialExpandAction);
                            receiver.a(n2.m_2.u, tertiaryEntry);
                        }
                    }
                }
                // Returned on both paths; when expanded is false, no entries are registered at
                // all.
                return t4.l_2.a;
            }

        }
    }
}
