/*
 * Two-argument composable callback that receives a composer and a changed-flags Integer and
 * forwards them, together with captured values, to a screen-building function. Kinds 0 and 1 call
 * the onboarding layout and the onboarding content in StudioSettingsDialogsKt, and any other kind
 * calls BrasaTroScreenKt.mainPageContent. owner and extra are stored as Object and cast back
 * inside invoke, so their runtime types must match the branch that the kind selects.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.BrasaTroScreenKt;
import com.brasatro.app.ui.PindouViewModel;

import g5.p_2;
import g5.s_2;
import s0.n_2;
import s0.t2_2;
import s0.x0_2;
import s0.y0_2;

public final class ScreenContentLambda implements p_2 {
    public final int kind;
    public final Object owner;
    public final boolean flag;
    public final y0_2 firstState;
    public final Object extra;
    public final y0_2 secondState;

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return StudioSettingsDialogsKt.onboardingLayout(this.flag, (x0_2) this.owner, this.firstState, this.secondState, (s_2) this.extra, (n_2) composer, ((Integer) changed).intValue());
            case 1:
                return StudioSettingsDialogsKt.onboardingContent(this.flag, (x0_2) this.owner, this.firstState, this.secondState, (s_2) this.extra, (n_2) composer, ((Integer) changed).intValue());
            default:
                return BrasaTroScreenKt.mainPageContent((PindouViewModel) this.owner, this.flag, this.firstState, (t2_2) this.extra, this.secondState, (n_2) composer, ((Integer) changed).intValue());
        }
    }

    /**
     * Always sets kind 2, so owner holds a PindouViewModel and extra holds a t2_2, which matches
     * the casts in the mainPageContent branch.
     */
    public ScreenContentLambda(PindouViewModel model, y0_2 firstState, y0_2 secondState, t2_2 extra, boolean flag) {
        this.kind = 2;
        this.owner = model;
        this.flag = flag;
        this.firstState = firstState;
        this.extra = extra;
        this.secondState = secondState;
    }

    /**
     * The kind is supplied by the caller; 0 or 1 selects an onboarding branch, whose casts to x0_2
     * and s_2 match these parameter types.
     */
    public ScreenContentLambda(boolean flag, x0_2 owner, y0_2 firstState, y0_2 secondState, s_2 extra, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.owner = owner;
        this.firstState = firstState;
        this.secondState = secondState;
        this.extra = extra;
    }
}
