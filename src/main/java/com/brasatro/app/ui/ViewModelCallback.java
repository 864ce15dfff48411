/*
 * Routes a one-argument invoke to one of seven handlers by kind, casting p1 to the type each
 * expects. Kind 0 passes a Float download progress. Kinds 1 to 5 call view-model handlers with a
 * Uri, a Boolean or a String. Any other kind calls updateViewSize with the stored value as a y0_2.
 */
package com.brasatro.app.ui;

import android.net.Uri;

import s0.y0_2;

public final class ViewModelCallback implements g5.l_2 {
    public final int kind;
    /**
     * Typed Object because the default branch expects a y0_2 here rather than a PindouViewModel.
     */
    public final Object viewModel;

    public ViewModelCallback(int kind, Object viewModel) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (kind) {
            default:
                return ImageCropDialogKt.updateViewSize((y0_2) viewModel, (c3.l_2) p1);
            case 1:
                return ExternalImportDialogKt.onUriPicked((PindouViewModel)viewModel, (Uri) p1);
            case 2:
                return ExternalImportDialogKt.onMarkCompletedChanged((PindouViewModel)viewModel, (Boolean) p1);
            case 3:
                return ExternalImportDialogKt.onTitleChanged((PindouViewModel)viewModel, (String) p1);
            case 4:
                return BrasaTroScreenKt.onHighlightColorClick((PindouViewModel)viewModel, (String) p1);
            case 5:
                return PindouViewModel.forwardShowToast((PindouViewModel) viewModel, (String) p1);
            case 0:
                return PindouViewModel$startUpdateDownload$2$res$1.updateDownloadProgress((PindouViewModel)viewModel, (Float) p1);
        }
    }
}
