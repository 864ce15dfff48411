/*
 * Turns a stored c.f_2 launcher into a no-argument action that starts one of three pickers: kind 0
 * starts the AI studio picker, kind 1 the convert tab picker, and any other kind the alternate
 * convert picker.
 */
package com.brasatro.app.ui.ai;

import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

public final class PhotoConvertAction implements g5.a_2 {
    public final int kind;
    public final c.f_2 launcher;

    public PhotoConvertAction(c.f_2 launcher, int i) {
        this.kind = i;
        this.launcher = launcher;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        c.f_2 launcher = this.launcher;
        switch (i) {
            case 0:
                return AiStudioCardsKt.launchStudioPicker(launcher);
            case 1:
                return PhotoConvertTabKt.launchConvertPicker(launcher);
            default:
                return PhotoConvertTabKt.launchConvertAltPicker(launcher);
        }
    }
}
