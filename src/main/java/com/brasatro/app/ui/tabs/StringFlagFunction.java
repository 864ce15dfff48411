/*
 * Three-argument callback that casts its inputs to v_2, n_2 and int and hands them, with the
 * captured flag and label, to PhotoConvertTabKt.sizePresetLabel for kind 0 or to modeOptionLabel
 * for any other kind.
 */
package com.brasatro.app.ui.tabs;

import g5.q_2;

import s0.n_2;

import u.v_2;

public final class StringFlagFunction implements q_2 {
    public final int kind;
    public final boolean flag;
    public final String label;
    /**
     * Parameters arrive as label, kind, flag, which is not the order the fields are declared in.
     */
    public StringFlagFunction(String label, int kind, boolean flag) { this.kind = kind; this.flag = flag; this.label = label; }
    @Override
    public Object invoke(Object c, Object composerArg, Object changedArg) {
        v_2 mod = (v_2) c;
        n_2 composer = (n_2) composerArg;
        int bm = (Integer) changedArg;
        switch (this.kind) {
            case 0: return PhotoConvertTabKt.sizePresetLabel(flag, label, mod, composer, bm);
            default: return PhotoConvertTabKt.modeOptionLabel(flag, label, mod, composer, bm);
        }
    }
}
