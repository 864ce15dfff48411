/*
 * Wraps one of two three-argument content functions, chosen by kind. Kind 0 is built from a state
 * holder and forwards its row-scope receiver and composer to settingsToggleContent. Kind 1 is
 * built from an action and derives a new modifier from the receiver. It does this through an
 * n0.g_2 remembered in the composer, keyed on the current value read through g1_2.a, the action
 * and the flag.
 */
package com.brasatro.app.ui.ai;

import g1.r;

import n0.f1_2;
import n0.g1_2;

import s0.y0_2;

import u.s1_2;

public final class AiSettingsSlotFunction implements g5.q_2 {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public AiSettingsSlotFunction(g5.a_2 action, boolean z) {
        this.kind = 1;
        this.target = action;
        this.flag = z;
    }

    public AiSettingsSlotFunction(y0_2 state, boolean z) {
        this.kind = 0;
        this.flag = z;
        this.target = state;
    }

    @Override
    public final Object invoke(Object receiver, Object composerValue, Object changedValue) {
        int i = this.kind;
        Object target = this.target;
        boolean z = this.flag;
        switch (i) {
            case 0: {
                y0_2 state = (y0_2) target;
                s1_2 rowScope = (s1_2) receiver;
                s0.n_2 composer = (s0.n_2) composerValue;
                int intValue = ((Integer) changedValue).intValue();
                return AiSettingsDialogKt.settingsToggleContent(z, state, rowScope, composer, intValue);
            }
            default: {
                g5.a_2 action = (g5.a_2) target;
                r modifier = (r) receiver;
                s0.n_2 composer = (s0.n_2) composerValue;
                ((Integer) changedValue).intValue();
                s0.r composerImpl = (s0.r) composer;
                // The a0 group opened here is closed by p(false) before returning, so the two
                // calls must stay paired on every path.
                composerImpl.a0(-196777734);
                long currentValue = ((f1_2) composerImpl.j(g1_2.a)).a;
                // The non-short-circuit | makes all three comparisons run, so the composer records
                // each key on every pass even when an earlier key has already changed.
                boolean changed = composerImpl.e(currentValue) | composerImpl.f(action) | composerImpl.g(z);
                Object remembered = composerImpl.P();
                // A new object is built and stored only when the slot still holds the m_2.a marker
                // or when any key differs; otherwise the remembered instance is reused.
                if (changed || remembered == s0.m_2.a) {
                    remembered = new n0.g_2(currentValue, action, z);
                    composerImpl.k0(remembered);
                }
                r result = k1.g_2.d(modifier, (g5.l_2) remembered);
                composerImpl.p(false);
                return result;
            }
        }
    }
}
