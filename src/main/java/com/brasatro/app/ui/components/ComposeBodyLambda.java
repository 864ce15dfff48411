/*
 * Serves two unrelated bodies behind one g5.p_2 invoke, using five untyped slots whose meaning
 * depends on kind. Kind 0 casts them to ui state, colour, two strings and view model and forwards
 * them to colorSubstituteContent. Any other kind treats them as modifier, state, content, overlay
 * and action and builds a node inline: it caches a v1_2 callback over the state, attaches it to
 * the modifier, writes the node's values, then runs the content and the overlay. Callers must fill
 * the slots in the order the chosen kind expects, since every read is a cast that throws on a
 * mismatch.
 */
package com.brasatro.app.ui.components;

import app.anim.v1_2;

import com.brasatro.app.model.PaletteColor;
import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;

import d2.q0_2;

import s0.m_2;
import s0.y0_2;

public final class ComposeBodyLambda implements g5.p_2 {
    public final int kind;
    /**
     * The five slots are typed Object because kind 0 stores ui state, colour and strings in them
     * while other kinds store modifier, state, content, overlay and action.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public ComposeBodyLambda(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioDialogsKt.colorSubstituteContent((PindouUiState) first, (PaletteColor) second, (String) third, (String) fourth, (PindouViewModel) fifth, (s0.n_2) composer, (int) changed);
        default: {
            g1.r modifier = (g1.r) first;
            y0_2 state = (y0_2) second;
            a1.k_2 content = (a1.k_2) third;
            j0.c_2 overlay = (j0.c_2) fourth;
            g5.a_2 action = (g5.a_2) fifth;
            int flags = (int) changed;
            // Only a value whose low two bits are exactly 2 clears shouldCompose. Flags 2 gives
            // false with forced 0, flags 3 gives true with forced 1, and flags 0 gives true with
            // forced 0.
            boolean shouldCompose = (flags & 3) != 2;
            int forced = flags & 1;
            s0.r composerImpl = (s0.r) composer;
            // S here is a method; the S read below is a separate boolean field of the same class,
            // which Java allows.
            if (composerImpl.S(forced, shouldCompose)) {
                Object callback = composerImpl.P();
                // A new v1_2 is built and handed to k0 only when P() returns the m_2.a object; any
                // other returned object is used as the callback unchanged.
                if (callback == m_2.a) {
                    callback = new v1_2(state, 8);
                    composerImpl.k0(callback);
                }
                g1.r trackedModifier = d2.x_2.m(modifier, (g5.l_2) callback);
                q0_2 measurePolicy = u.n_2.d(g1.c_2.d, true);
                int keyHash = Long.hashCode(composerImpl.T);
                a1.o_2 locals = composerImpl.l();
                g1.r materialized = g1.a_2.c(trackedModifier, composerImpl);
                f2.g_2.a_3.getClass();
                f2.e_2 nodeFactory = f2.f_2.b;
                // emit the layout node inline, then its content and the overlay
                composerImpl.d0();
                // The node factory is passed to k only when the S field is true; otherwise n0 runs
                // and nodeFactory goes unused.
                if (composerImpl.S) {
                    composerImpl.k(nodeFactory);
                } else {
                    composerImpl.n0();
                }
                s0.s_2.C(f2.f_2.f, measurePolicy, composerImpl);
                s0.s_2.C(f2.f_2.e, locals, composerImpl);
                s0.s_2.t(composerImpl, keyHash, f2.f_2.g);
                s0.s_2.y(composerImpl, f2.f_2.h);
                s0.s_2.C(f2.f_2.d, materialized, composerImpl);
                // Content receives 0 as its changed value, and the overlay then gets the stored
                // action with a fixed 6. Both run before p(true), so they fall between the d0 and
                // p calls.
                content.invoke(composerImpl, Integer.valueOf(0));
                overlay.b(action, composerImpl, 6);
                composerImpl.p(true);
            } else {
                // When S returns false, nothing above runs: no callback is cached and no node is
                // written.
                composerImpl.V();
            }
            // Both branches return the same t4.l_2.a value.
            return t4.l_2.a;
        }
        }
    }
}
