/*
 * Zero-argument callback that passes the captured UI state and view model to one of four actions
 * chosen by kind: undoIfAvailable or redoIfAvailable in CanvasWorkspaceTabKt, or runAiRedraw or
 * applyPatternToCanvas in PhotoConvertTabKt.
 */
package com.brasatro.app.ui.tabs;

import com.brasatro.app.ui.PindouUiState;
import com.brasatro.app.ui.PindouViewModel;

import g5.a_2;

/**
 * Zero-argument action on the UI state and view model, selected by {@code kind}.
 */
public final class TabActionAdapter implements a_2  {
    public final int kind;
    public final PindouUiState state;
    public final PindouViewModel model;
    /**
     * Fixes kind to 3, so instances built through this constructor always reach
     * applyPatternToCanvas through the default branch.
     */
    public TabActionAdapter(PindouUiState state, PindouViewModel model) { this.kind = 3; this.model = model; this.state = state; }
    @Override public Object invoke() {
        switch (this.kind) {
            case 0: return CanvasWorkspaceTabKt.undoIfAvailable(this.state, this.model);
            case 1: return CanvasWorkspaceTabKt.redoIfAvailable(this.state, this.model);
            case 2: return PhotoConvertTabKt.runAiRedraw(this.state, this.model);
            // Any kind outside 0 to 2 lands here, not only 3.
            default: return PhotoConvertTabKt.applyPatternToCanvas(this.state, this.model);
        }
    }
    public TabActionAdapter(int kind, PindouUiState state, PindouViewModel model) { this.kind = kind; this.state = state; this.model = model; }
}
