/*
 * One-argument callback that forwards its argument, with the captured view model and UI state, to
 * PhotoConvertTabKt: kinds 0 and 1 treat it as a Uri for importAiPixelBitmap or
 * importAiBitmapFromUri, and other kinds treat it as Stage2FreedomOptions for updateStage2Options.
 */
package com.brasatro.app.ui.tabs;

import android.net.Uri;

import com.brasatro.app.engine.ai.Stage2FreedomOptions;
import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;

import g5.l_2;

public final class UriHandlerFunction implements l_2 {
    public final int kind;
    public final PindouViewModel model;
    public final PindouUiState state;
    public UriHandlerFunction(int mode, PindouUiState state, PindouViewModel model) { this.kind = mode; this.model = model; this.state = state; }
    @Override
    public Object invoke(Object arg) {
        switch (this.kind) {
            case 0: return PhotoConvertTabKt.importAiPixelBitmap(this.model, this.state, (Uri) arg);
            case 1: return PhotoConvertTabKt.importAiBitmapFromUri(this.model, this.state, (Uri) arg);
            // The cast depends on kind alone, so passing a Uri to an instance of kind 2 or higher
            // throws ClassCastException.
            default: return PhotoConvertTabKt.updateStage2Options(this.model, this.state, (Stage2FreedomOptions) arg);
        }
    }
}
