/*
 * Bundles the arguments of one of three composable calls into a single two-argument function
 * object and picks the call by kind. The first constructor fixes kind at 2 and stores the values
 * that the default branch passes to y_2.b. The second constructor takes kind from its caller and
 * stores the dialog states, the AiStudioState and the callbacks for the settings dialog's text
 * slot (kind 0) or confirm slot (kind 1). invoke receives the composer and a boxed changed-flags
 * Integer, casts each stored field back to the type its constructor took, and forwards everything
 * in one call.
 */
package com.brasatro.app.ui.ai;

import com.brasatro.app.engine.ai.AiStudioState;

import g1.r;

import g5.p_2;

import q.k_2;

import s0.s_2;
import s0.y0_2;

import u.k1_2;

import v2.y_2;

import x.w_2;

public final class AiSettingsDialogAction implements p_2 {
    /**
     * Selects the branch of invoke: 0 is the text slot, 1 is the confirm slot, and any other value
     * is the y_2.b call; only the second constructor can produce 0 or 1.
     */
    public final int kind;
    /**
     * The value fields mean different things depending on which constructor filled them, so each
     * branch must cast them to the types that constructor stored; a kind that does not match its
     * constructor ends in a ClassCastException.
     */
    public final Object firstValue;
    public final Object secondValue;
    public final Object thirdValue;
    public final Object sixthValue;
    public final Object seventhValue;
    public final Object fourthValue;
    public final Object fifthValue;
    public final boolean flag;
    public final Object extraValue;
    public final g5.l_2 callback;

    /**
     * kind is fixed at 2 here, so objects built this way always take the default branch of invoke.
     */
    public AiSettingsDialogAction(x.a_2 first, r modifier, w_2 third, k1_2 sixth, u.g_2 seventh, u.e_2 fourth, k_2 fifth, boolean flag, o.h_2 extra, g5.l_2 callback, int unusedMarker) {
        this.kind = 2;
        this.firstValue = first;
        this.secondValue = modifier;
        this.thirdValue = third;
        this.sixthValue = sixth;
        this.seventhValue = seventh;
        this.fourthValue = fourth;
        this.fifthValue = fifth;
        this.flag = flag;
        this.extraValue = extra;
        this.callback = callback;
    }

    /**
     * The two slot branches read callback and extraValue as separate callbacks, so the order of
     * the last two g5.l_2 parameters here must match the order that settingsDialogTextSlot and
     * settingsDialogConfirmSlot expect.
     */
    public AiSettingsDialogAction(boolean flag, y0_2 firstState, y0_2 secondState, y0_2 thirdState, AiStudioState state, g5.a_2 action, y0_2 sixthState, y0_2 seventhState,
            g5.l_2 callback, g5.l_2 extraCallback, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.firstValue = firstState;
        this.secondValue = secondState;
        this.thirdValue = thirdState;
        this.fourthValue = state;
        this.fifthValue = action;
        this.sixthValue = sixthState;
        this.seventhValue = seventhState;
        this.callback = callback;
        this.extraValue = extraCallback;
    }

    @Override
    public final Object invoke(Object composerValue, Object changedValue) {
        switch (kind) {
            case 0: {
                y0_2 firstState = (y0_2) this.firstValue;
                y0_2 secondState = (y0_2) this.secondValue;
                y0_2 thirdState = (y0_2) this.thirdValue;
                AiStudioState state = (AiStudioState) this.fourthValue;
                g5.a_2 action = (g5.a_2) this.fifthValue;
                y0_2 sixthState = (y0_2) this.sixthValue;
                y0_2 seventhState = (y0_2) this.seventhValue;
                g5.l_2 extraCallback = (g5.l_2) this.extraValue;
                s0.n_2 composer = (s0.n_2) composerValue;
                // Unboxing the changed flags throws a NullPointerException if changedValue is
                // null.
                int intValue = (Integer) changedValue;
                return AiSettingsDialogKt.settingsDialogTextSlot(flag, firstState, secondState, thirdState, state, action, sixthState, seventhState, callback, extraCallback, composer, intValue);
            }
            case 1: {
                y0_2 firstState = (y0_2) this.firstValue;
                y0_2 secondState = (y0_2) this.secondValue;
                y0_2 thirdState = (y0_2) this.thirdValue;
                AiStudioState state = (AiStudioState) this.fourthValue;
                g5.a_2 action = (g5.a_2) this.fifthValue;
                y0_2 sixthState = (y0_2) this.sixthValue;
                y0_2 seventhState = (y0_2) this.seventhValue;
                g5.l_2 extraCallback = (g5.l_2) this.extraValue;
                s0.n_2 composer = (s0.n_2) composerValue;
                int intValue = (Integer) changedValue;
                return AiSettingsDialogKt.settingsDialogConfirmSlot(flag, firstState, secondState, thirdState, state, action, sixthState, seventhState, callback, extraCallback, composer, intValue);
            }
            default: {
                s0.n_2 composer = (s0.n_2) composerValue;
                x.a_2 first = (x.a_2) this.firstValue;
                r modifier = (r) this.secondValue;
                w_2 third = (w_2) this.thirdValue;
                k1_2 sixth = (k1_2) this.sixthValue;
                u.g_2 seventh = (u.g_2) this.seventhValue;
                u.e_2 fourth = (u.e_2) this.fourthValue;
                k_2 fifth = (k_2) this.fifthValue;
                boolean enabled = this.flag;
                o.h_2 extra = (o.h_2) this.extraValue;
                g5.l_2 onResult = this.callback;
                ((Integer) changedValue).getClass();
                y_2.b(first, modifier, third, sixth, seventh, fourth, fifth, enabled, extra, onResult, composer, s_2.F(1769473));
                // Returns the shared t4.l_2.a instance, not any result of the call above.
                return t4.l_2.a;
            }
        }
    }
}
