/*
 * Calls one of two ExternalImportDialogKt functions with the same captured state, holder and view
 * model, plus the composer and integer it is given: renderDialogContent for kind 0 and
 * renderDialogSurface for any other kind. p2 is cast directly to Integer, so it must be boxed as
 * Integer rather than as another Number type.
 */
package com.brasatro.app.ui;

import s0.n_2;

public final class ImportDialogSlot implements g5.p_2 {
    public final int kind;
    public final PindouUiState state;
    public final c.f_2 holder;
    public final PindouViewModel viewModel;

    public ImportDialogSlot(PindouUiState state, c.f_2 holder, PindouViewModel viewModel, int kind) {
        this.kind = kind;
        this.state = state;
        this.holder = holder;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        PindouUiState state = this.state;
        c.f_2 holder = this.holder;
        PindouViewModel viewModel = this.viewModel;

        switch (kind) {
            case 0:
                return ExternalImportDialogKt.renderDialogContent(state, holder, viewModel, (n_2) p1, (Integer) p2);
            default:
                return ExternalImportDialogKt.renderDialogSurface(state, holder, viewModel, (n_2) p1, (Integer) p2);

        }
    }
}
