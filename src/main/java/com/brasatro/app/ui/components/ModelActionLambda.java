/*
 * Gives a PindouViewModel a zero-argument g5.a_2 invoke and maps kind to one of nine view-model
 * actions, covering update checks, repository links, guided-row stepping and photo or pixel-art
 * import dialogs.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.PindouViewModel;
import com.brasatro.app.ui.tabs.CanvasWorkspaceTabKt;
import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

public final class ModelActionLambda implements g5.a_2 {
    /**
     * Final and set once, so a given instance calls the same action on every invoke.
     */
    public final int kind;
    public final PindouViewModel viewModel;

    public ModelActionLambda(PindouViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
        case 0: return StudioDialogsKt.checkForUpdateAction((PindouViewModel) viewModel);
        case 1: return StudioDialogsKt.openGitHubRepoFromAbout((PindouViewModel) viewModel);
        case 2: return StudioDialogsKt.openGitHubRepoFromUpdate((PindouViewModel) viewModel);
        case 3: return CanvasWorkspaceTabKt.stepGuidedRowBack((PindouViewModel) viewModel);
        case 4: return CanvasWorkspaceTabKt.stepGuidedRowForward((PindouViewModel) viewModel);
        case 5: return PhotoConvertTabKt.openPixelArtImportDialog((PindouViewModel) viewModel);
        case 6: return PhotoConvertTabKt.openImportDialog((PindouViewModel) viewModel);
        case 7: return PhotoConvertTabKt.openPixelImageDialog((PindouViewModel) viewModel);
        // Kinds 0 to 7 each map to their own case; 8 and any value outside that range open the
        // crop dialog.
        default: return PhotoConvertTabKt.openCropDialog((PindouViewModel) viewModel);
        }
    }
}
