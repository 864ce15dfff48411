/*
 * Pairs a g5.a_2 action with a PindouViewModel and passes both, in that order, to one of five
 * functions on a zero-argument invoke. Those functions create blank patterns, check for updates,
 * or open the AI settings or the about and update dialog.
 */
package com.brasatro.app.ui.components;

import com.brasatro.app.ui.PindouViewModel;

public final class NestedActionLambda implements g5.a_2 {
    public final int kind;
    public final PindouViewModel viewModel;
    public final g5.a_2 action;

    /**
     * The action comes first in the arguments but is stored alongside the view model; kind only
     * chooses which function receives them.
     */
    public NestedActionLambda(g5.a_2 action, PindouViewModel viewModel, int kind) {
        this.kind = kind;
        this.action = action;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
        case 0: return StudioDialogsKt.createSmallBlankPattern((g5.a_2) action, (PindouViewModel) viewModel);
        case 1: return StudioDialogsKt.createLargeBlankPattern((g5.a_2) action, (PindouViewModel) viewModel);
        case 2: return StudioDialogsKt.checkUpdateFromSamples((g5.a_2) action, (PindouViewModel) viewModel);
        case 3: return StudioSettingsDialogsKt.openAiSettings((g5.a_2) action, (PindouViewModel) viewModel);
        // Kinds 4 and above, and negatives, all open the about and update dialog.
        default: return StudioSettingsDialogsKt.openAboutUpdate((g5.a_2) action, (PindouViewModel) viewModel);
        }
    }
}
