/*
 * Shares one g5.p_2 invoke between an update download dialog and an inline node builder. Kind 0
 * casts its four slots to summary, manifest, view model and ui state and forwards them. Any other
 * kind reads the slots as modifier, state, content and overlay. It caches a v1_2 over the state
 * for the modifier, writes the node, runs the content, then obtains a second cached f0_2 over the
 * same state and hands it to the overlay. Unlike ComposeBodyLambda's inline path, the overlay
 * action is not supplied by the caller; it is built here from the state.
 */
package com.brasatro.app.ui.components;

import app.anim.f0_2;
import app.anim.v1_2;

import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;
import com.brasatro.app.update.MergedUpdateSummary;
import com.brasatro.app.update.UpdateManifest;

import d2.q0_2;

import s0.m_2;
import s0.y0_2;

public final class UpdateSummaryLambda implements g5.p_2 {
    public final int kind;
    /**
     * The four slots are Object because kind 0 stores update data in them while other kinds store
     * modifier, state, content and overlay.
     */
    public final Object summary;
    public final Object manifest;
    public final Object viewModel;
    public final Object uiState;

    public UpdateSummaryLambda(Object summary, Object manifest, Object viewModel, Object uiState, int kind) {
        this.kind = kind;
        this.summary = summary;
        this.manifest = manifest;
        this.viewModel = viewModel;
        this.uiState = uiState;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
        case 0: return StudioDialogsKt.updateDownloadContent((MergedUpdateSummary) summary, (UpdateManifest) manifest, (PindouViewModel) viewModel, (PindouUiState) uiState, (s0.n_2) composer, (int) changed);
        default: {
            g1.r modifier = (g1.r) summary;
            y0_2 state = (y0_2) manifest;
            a1.k_2 content = (a1.k_2) viewModel;
            j0.c_2 overlay = (j0.c_2) uiState;
            int flags = (int) changed;
            // shouldCompose is false only when the low two bits equal 2. For example, flags 6
            // gives false, while flags 5 gives true with forced 1.
            boolean shouldCompose = (flags & 3) != 2;
            int forced = flags & 1;
            s0.r composerImpl = (s0.r) composer;
            if (composerImpl.S(forced, shouldCompose)) {
                Object callback = composerImpl.P();
                // The m_2.a object is read once and compared twice: for the modifier callback and
                // for the overlay action.
                s0.f_2 empty = m_2.a;
                // A v1_2 is created and passed to k0 only when P() returns m_2.a; otherwise the
                // object returned by P() is reused.
                if (callback == empty) {
                    callback = new v1_2(state, 9);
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
                // This S is a boolean field, distinct from the S method called above; it decides
                // between k(nodeFactory) and n0().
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
                // Content runs with changed 0 before the overlay action is fetched, so the second
                // P() call comes after anything the content does with the composer.
                content.invoke(composerImpl, Integer.valueOf(0));
                Object overlayAction = composerImpl.P();
                // As with the callback, an f0_2 over the same state is created and stored through
                // k0 only when P() returns m_2.a.
                if (overlayAction == empty) {
                    overlayAction = new f0_2(state, 10);
                    composerImpl.k0(overlayAction);
                }
                // The overlay gets the cached action with a fixed 6, still before p(true) closes
                // the span opened by d0.
                overlay.b((g5.a_2) overlayAction, composerImpl, 6);
                composerImpl.p(true);
            } else {
                // When S returns false, neither the callback nor the overlay action is fetched or
                // created.
                composerImpl.V();
            }
            return t4.l_2.a;
        }
        }
    }
}
