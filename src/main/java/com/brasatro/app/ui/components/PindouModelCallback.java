/*
 * Routes one incoming UI value into a view model setter chosen by kind: kinds 0–4 go to
 * StudioSettingsDialogsKt, and kinds 5–12 and the default go to PhotoConvertTabKt. The value
 * arrives as a plain Object and each branch casts it, so the caller must pass a Boolean, Float or
 * Uri that matches the kind. A mismatched type throws ClassCastException, and a null Boolean or
 * Float throws NullPointerException when unboxed.
 */
package com.brasatro.app.ui.components;

import android.net.Uri;

import com.brasatro.app.ui.PindouViewModel;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

import g5.l_2;

// Single-argument UI callback; kind selects which view model setter receives the value.
public final class PindouModelCallback implements l_2 {
    public final int kind;
    public final PindouViewModel model;

    @Override
    public final Object invoke(Object value) {
        // Kinds 4, 5, 6 and 11 unbox a Float, and kind 12 casts to Uri without unboxing, so a null
        // Uri reaches setSourceUri. Every other kind unboxes a Boolean.
        switch (this.kind) {
            case 0:
                return StudioSettingsDialogsKt.updateSmoothEyes(this.model, ((Boolean) value).booleanValue());
            case 1:
                return StudioSettingsDialogsKt.updateAddOutline(this.model, ((Boolean) value).booleanValue());
            case 2:
                return StudioSettingsDialogsKt.updateSuppressGreenCast(this.model, ((Boolean) value).booleanValue());
            case 3:
                return StudioSettingsDialogsKt.updateDitherAtkinson(this.model, ((Boolean) value).booleanValue());
            case 4:
                return StudioSettingsDialogsKt.updateMaxColors(this.model, ((Float) value).floatValue());
            case 5:
                return PhotoConvertTabKt.setTargetWidth(this.model, ((Float) value).floatValue());
            case 6:
                return PhotoConvertTabKt.setMaxColors(this.model, ((Float) value).floatValue());
            case 7:
                return PhotoConvertTabKt.setSuppressGreenCast(this.model, ((Boolean) value).booleanValue());
            case 8:
                return PhotoConvertTabKt.setSmoothEyes(this.model, ((Boolean) value).booleanValue());
            case 9:
                return PhotoConvertTabKt.setAddOutline(this.model, ((Boolean) value).booleanValue());
            case 10:
                return PhotoConvertTabKt.setDitherAtkinson(this.model, ((Boolean) value).booleanValue());
            case 11:
                return PhotoConvertTabKt.setTargetHeight(this.model, ((Float) value).floatValue());
            case 12:
                return PhotoConvertTabKt.setSourceUri(this.model, (Uri) value);
            // Any kind outside 0–12, including negative values, lands here and is treated as the
            // lock-aspect toggle.
            default:
                return PhotoConvertTabKt.setLockConvertAspect(this.model, ((Boolean) value).booleanValue());
        }
    }

    public PindouModelCallback(PindouViewModel model, int kind) {
        this.kind = kind;
        this.model = model;
    }
}
