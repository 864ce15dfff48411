/*
 * Runs one of two actions on the captured view model and integer id when invoked. Kind 0 calls
 * ExternalImportDialogKt.onCraftColorSelected and any other kind calls
 * PhotoConvertTabKt.selectLongestEdge; both receive the id unchanged.
 */
package com.brasatro.app.ui;

import com.brasatro.app.ui.tabs.PhotoConvertTabKt;

public final class ViewModelSupplier implements g5.a_2 {
    public final int kind;
    public final PindouViewModel viewModel;
    public final int id;

    public ViewModelSupplier(PindouViewModel viewModel, int id, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.id = id;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        PindouViewModel viewModel = this.viewModel;
        int id = this.id;

        switch (kind) {
            default:
                return PhotoConvertTabKt.selectLongestEdge(viewModel, id);

            case 0:
                return ExternalImportDialogKt.onCraftColorSelected(viewModel, id);
        }
    }
}
