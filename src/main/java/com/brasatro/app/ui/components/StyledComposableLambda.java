/*
 * Two-argument composable callback in which each of the three constructors fixes kind and decides
 * what primary and secondary hold. The pairs are a label with a change callback, a g1.r with a
 * g5.a_2, or a b3.j_2 with an n0.y0_2, and invoke casts them back for the matching branch.
 */
package com.brasatro.app.ui.components;

import g5.l_2;
import g5.p_2;
import n0.c0_2;
import n0.y0_2;
import s0.n_2;
import s0.s_2;

public final class StyledComposableLambda implements p_2 {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final boolean flag;
    public final int changedFlags;

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                // Kind 0 passes both the captured changedFlags and the incoming changed Integer to
                // showSettingSwitchRow and returns that call's result.
                return StudioSettingsDialogsKt.showSettingSwitchRow((String) this.primary, this.flag, (l_2) this.secondary, this.changedFlags, (n_2) composer, ((Integer) changed).intValue());
            case 1:
                // Kinds 1 and 2 ignore the incoming changed value, pass changedFlags | 1 through
                // s_2.F instead, and return t4.l_2.a rather than a callee result.
                a.a_2.h((g1.r) this.primary, (g5.a_2) this.secondary, this.flag, (n_2) composer, s_2.F(this.changedFlags | 1));
                return t4.l_2.a;
            default:
                ((Integer) changed).intValue();
                c0_2.a(this.flag, (b3.j_2) this.primary, (y0_2) this.secondary, (n_2) composer, s_2.F(this.changedFlags | 1));
                return t4.l_2.a;
        }
    }

    public StyledComposableLambda(String label, boolean flag, l_2 onChange, int changedFlags) {
        this.kind = 0;
        this.primary = label;
        this.flag = flag;
        this.secondary = onChange;
        this.changedFlags = changedFlags;
    }

    public StyledComposableLambda(g1.r target, g5.a_2 action, boolean flag, int changedFlags) {
        this.kind = 1;
        this.primary = target;
        this.secondary = action;
        this.flag = flag;
        this.changedFlags = changedFlags;
    }

    public StyledComposableLambda(boolean flag, b3.j_2 source, y0_2 state, int changedFlags) {
        this.kind = 2;
        this.flag = flag;
        this.primary = source;
        this.secondary = state;
        this.changedFlags = changedFlags;
    }
}
