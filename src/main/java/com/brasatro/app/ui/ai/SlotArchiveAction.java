/*
 * Stores a subject, two shared states and two further values, and on invoke runs one of three
 * handlers chosen by kind. The callback constructor (kind 0 or 1) passes the callback and four
 * states to the settings dialog's primary or secondary action. The portfolio constructor fixes
 * kind at 2 and passes the work, the photo slot and the launcher to startSlotPhotoPick together
 * with the two states.
 */
package com.brasatro.app.ui.ai;

import com.brasatro.app.data.PortfolioWork;
import com.brasatro.app.model.PhotoSlot;
import com.brasatro.app.ui.ArchivePortfolioTabKt;

import s0.y0_2;

public final class SlotArchiveAction implements g5.a_2 {
    public final int kind;
    public final Object subject;
    public final y0_2 firstState;
    public final y0_2 secondState;
    /**
     * Holds the photo slot for kind 2 or a third state for kinds 0 and 1; fourthValue likewise
     * holds the launcher or a fourth state.
     */
    public final Object thirdValue;
    public final Object fourthValue;

    public SlotArchiveAction(PortfolioWork work, PhotoSlot slot, c.f_2 launcher, y0_2 firstState, y0_2 secondState) {
        this.kind = 2;
        this.subject = work;
        this.thirdValue = slot;
        this.fourthValue = launcher;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    /**
     * kind must be 0 or 1 here, because any other value reaches the default branch, which casts
     * the callback to PortfolioWork and fails.
     */
    public SlotArchiveAction(g5.l_2 callback, y0_2 firstState, y0_2 secondState, y0_2 thirdState, y0_2 fourthState, int kind) {
        this.kind = kind;
        this.subject = callback;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdValue = thirdState;
        this.fourthValue = fourthState;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object third = this.thirdValue;
        Object subject = this.subject;
        Object fourth = this.fourthValue;
        switch(kind) {
            case 0: {
                return AiSettingsDialogKt.onSettingsAction((g5.l_2)subject, this.firstState, this.secondState, (y0_2)third, (y0_2)fourth);
            }
            case 1: {
                return AiSettingsDialogKt.onSettingsSecondaryAction((g5.l_2)subject, this.firstState, this.secondState, (y0_2)third, (y0_2)fourth);
            }
            default: {
                return ArchivePortfolioTabKt.startSlotPhotoPick((PortfolioWork)subject, (PhotoSlot)third, (c.f_2)fourth, this.firstState, this.secondState);
            }
        }
    }
}
